/*
 * Shows a toast with the given text. The duration goes to Toast.makeText unchanged, for example
 * Toast.LENGTH_SHORT.
 */
package com.weldaria.weldaria.Helper;

import android.content.Context;
import android.widget.Toast;

public class AppUtils {

    public static void errorToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
