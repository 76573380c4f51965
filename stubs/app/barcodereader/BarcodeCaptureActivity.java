package barcodereader;

import android.app.Activity;

/**
 * Stand-in for the camera scanning screen, which needs a camera device: it scans nothing. The
 * real screen answers EventActivity with CommonStatusCodes.SUCCESS and a
 * com.google.android.gms.vision.barcode.Barcode in the extra "Barcode"; under Robolectric a run
 * delivers that result to EventActivity itself.
 */
public class BarcodeCaptureActivity extends Activity {
}
