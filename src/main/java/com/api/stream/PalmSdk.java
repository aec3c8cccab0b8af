/*
 * Static-only class. initialize loads the stream_jni native library, which must be done before any
 * native method is called.
 */
package com.api.stream;

/**
 * <p>
 * 算法库中jni库加载类，sdk使用前需要调用此类的initialize方法，第一次加载jni库
 */
public class PalmSdk {

    //禁止构造
    private PalmSdk() {
    }

    /**
     * 加载jni库，需要在使用sdk其他功能前调用
     */
    public static void initialize() {
        System.loadLibrary("stream_jni");
    }

    /**
     * 获取sdk版本号
     *
     * @return 返回sdk版本号
     */
    public static String getSdkVersion() {
        return "v1.3.32";
    }
}
