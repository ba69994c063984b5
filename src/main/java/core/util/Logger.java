/*
 * Static wrappers over android.util.Log that write every message under one fixed tag at debug,
 * info or error level, plus a formatter that shows a code in both decimal and hex.
 */
package core.util;

import android.util.Log;

/**
 * Writes the app's log to android.util.Log under one tag.
 */
public class Logger
{
    private static final String TAG = "aioDigital";

    public static void log(String message)
    {
        Log.d(TAG, message);
    }

    public static void info(String message)
    {
        Log.i(TAG, message);
    }

    public static void error(String message)
    {
        Log.e(TAG, message);
    }

    public static void logException(String message, Exception e)
    {
        Log.e(TAG, message, e);
    }

    public static void logThrowable(Throwable t)
    {
        // String.valueOf turns a missing message into the text null.
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    /**
     * A code in decimal and hex, such as "2049 (0x801)".
     */
    public static String codeToString(int code)
    {
        return code + " (0x" + Integer.toHexString(code) + ")";
    }
}
