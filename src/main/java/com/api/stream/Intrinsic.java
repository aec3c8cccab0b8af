/*
 * Wraps a native camera-intrinsics handle given to the constructor. Each getter passes that handle
 * to a native call that returns rows, cols, principal point, focal length or distortion
 * coefficients. The handle is released in finalize, so the native object stays alive until the
 * garbage collector finalizes this wrapper.
 */
package com.api.stream;

/**
 * 相机内参信息
 */

public class Intrinsic {

    //对象句柄
    private long mIntrinsicHandle = 0;

    //native函数
    private native long nativeCreate();

    private native int nativeGetRows(long nativeHandle);

    private native int nativeGetCols(long nativeHandle);

    private native float[] nativeGetPrincipalPoint(long nativeHandle);

    private native float[] nativeGetFocalLength(long nativeHandle);

    private native float[] nativeGetDistortionCoeffs(long nativeHandle);

    private native void nativeDestory(long nativeHandle);

    protected Intrinsic(long intrinsicHandle) {
        mIntrinsicHandle = intrinsicHandle;
    }

    /**
     * 获取图像高度
     */
    public int getRows() {
        return nativeGetRows(mIntrinsicHandle);
    }

    /**
     * 获取图像宽度
     */
    public int getCols() {
        return nativeGetCols(mIntrinsicHandle);
    }

    /**
     * 获取光心坐标
     */
    public float[] getPrincipalPoint() {
        return nativeGetPrincipalPoint(mIntrinsicHandle);
    }

    /**
     * 获取焦距
     */
    public float[] getFocalLength() {
        return nativeGetFocalLength(mIntrinsicHandle);
    }

    /**
     * 获取畸变矩阵
     */
    public float[] getDistortionCoeffs() {
        return nativeGetDistortionCoeffs(mIntrinsicHandle);
    }

    /**
     * 获取对象句柄
     */
    public long getHandle() {
        return mIntrinsicHandle;
    }

    @Override
    protected void finalize() throws Throwable {
        // A zero handle means there is nothing to free. Zeroing it afterwards keeps a repeated
        // call from passing the old handle to nativeDestory.
        if (mIntrinsicHandle != 0)
            nativeDestory(mIntrinsicHandle);
        mIntrinsicHandle = 0;
        super.finalize();
    }

}
