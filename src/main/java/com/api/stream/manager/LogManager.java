/*
 * Wraps android.util.Log and forwards only while the static isLog flag is true; e() frames the
 * text with dashes so errors stand out.
 */
package com.api.stream.manager;

import android.util.Log;

public class LogManager {
    private static boolean isLog = true;

    public static void i(String Tag, String text) {
        if (isLog)
            Log.i(Tag, text);
    }

    public static void d(String Tag, String text) {
        if (isLog)
            Log.d(Tag, text);
    }

    public static void e(String Tag, String text) {

        if (isLog)
            Log.e(Tag, "-------------------------------- | Error:" + text + " |--------------------------------");
    }

}
