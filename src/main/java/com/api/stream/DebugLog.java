/*
 * Sends a debug message to Log.d in successive 1024-character pieces, the last piece holding the
 * remainder.
 */
package com.api.stream;

import android.util.Log;

public class DebugLog {

    public static void d(String tag,String msg){
        while (msg.length()>1024){
            String sub = msg.substring(0, 1024);
            Log.d(tag, sub);
            msg = msg.substring(1024);
        }
        Log.d(tag, msg);
    }
}
