/* Stand-in for the Logy logger (not served here): forwards to android.util.Log when enabled. */
package co.balrampandey.logy;

import android.util.Log;

public class Logy {
    private static boolean enabled;

    public static void setEnable(boolean enable) {
        enabled = enable;
    }

    public static void i(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }
}
