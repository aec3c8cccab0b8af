/*
 * Wraps a native extrinsic-parameter handle stored by the constructor. Each getter passes that
 * handle to a native call that returns the rotation matrix or the translation vector as a float
 * array.
 */
package com.api.stream;

public class Extrinsic {

    /**
     * 对象句柄
     */
    private long mExtrinsicHandle = 0;

    /**
     * native函数
     */
    private native long nativeCreate();

    private native float[] nativeGetRotationMatrix(long nativeHandle);

    private native float[] nativeGetTranslationVector(long nativeHandle);

    /**
     * 构造函数
     */
    protected Extrinsic(long extrinsicHandle) {
        mExtrinsicHandle = extrinsicHandle;
    }

    /**
     * @brief 获取旋转矩阵
     */
    public float[] getRotationMatrix() {
        return nativeGetRotationMatrix(mExtrinsicHandle);
    }

    /**
     * @brief 获取平移矩阵
     */
    public float[] getTranslationVector() {
        return nativeGetTranslationVector(mExtrinsicHandle);
    }

    /**
     * @brief 获取C中对应的Handle
     */
    public long getHandle() {
        return mExtrinsicHandle;
    }
}
