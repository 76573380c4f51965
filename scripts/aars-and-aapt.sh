#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to <target>/aars, puts its classes into <target>/classes and
# runs Debian's aapt over the app's and the libraries' resources: R sources and the resource apk.
# Test-scope AARs (Robolectric's androidx.test ones) are unpacked too: nothing else puts them on a
# class path.
set -euo pipefail
target=$1
app=$(cd "$target/.." && pwd)/src/main
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for classes in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$classes" ] && (cd "$target/classes" && jar xf "$classes")
    done
    # androidx resources clash with support-compat's attributes; the support library's are used.
    case "$name" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf "$target/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" -S "$app/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
