package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the support library's ActivityCompat: the served support-v4 r7 lacks
 * startActivityForResult(Activity, Intent, int, Bundle). Hands on to the framework's own method.
 */
public class ActivityCompat {

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        // Needs API 16; the library drops options on older versions.
        activity.startActivityForResult(intent, requestCode, options);
    }
}
