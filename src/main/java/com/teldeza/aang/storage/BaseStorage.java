/*
 * Persists one entity of type T as a JSON string in the app's private SharedPreferences, under a
 * key each subclass supplies through getKeyName. store serialises with the inherited toJsonString
 * and commits; getFromStorage reads the string back and converts it with toObject into
 * typeParameterClass. All subclasses share one preferences file named after the package, so
 * clearOutEverythingFromStorage wipes every subclass's data at once.
 */
package com.teldeza.aang.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.teldeza.aang.Serializer;

abstract class BaseStorage<T> extends Serializer {
    private transient Activity activityContext;
    /**
     * Needed because the generic type is erased at runtime and toObject needs a concrete class.
     */
    private final Class<T> typeParameterClass;

    BaseStorage(Activity activityContext, Class<T> typeParameterClass) {
        this.activityContext = activityContext;
        this.typeParameterClass = typeParameterClass;
    }

    SharedPreferences getSharedPreferencesInstance() {
        return activityContext.getSharedPreferences(activityContext.getApplication().getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean store(T entity) {
        String serializedInstance = toJsonString(entity);
        return storeSerializedInstance(getKeyName(), serializedInstance);
    }

    private boolean storeSerializedInstance(String storageKey, String serializedInstance) {
        // commit writes synchronously and returns whether the write succeeded, which store passes
        // on to its caller.
        return getSharedPreferencesInstance().edit().putString(storageKey, serializedInstance).commit();
    }

    public T getFromStorage() {
        String serializedInstance = getSharedPreferencesInstance().getString(getKeyName(), null);

        // A missing key gives null rather than a default instance.
        if (serializedInstance == null) {
            return null;
        }

        return toObject(serializedInstance, typeParameterClass);
    }

    public boolean clearOutEverythingFromStorage() {
        return getSharedPreferencesInstance().edit().clear().commit();
    }

    protected abstract String getKeyName();
}
