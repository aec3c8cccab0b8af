/*
 * Declares a single native initializer that receives a path string.
 */
package com.api.stream;

public class BreakPad {

    public static native void BreakPadInit(String path);
}
