/*
 * Java view of a natively allocated calibration record. The constructor creates the native object,
 * then wraps its IR intrinsic, RGB intrinsic and extrinsic parts in objects built from
 * sub-handles. BaseDeviceImpl passes getHandle to native code to fill the record.
 */
package com.api.stream;

public class CameraCalibrationParameters {
	private long mHandle = 0;
	public Intrinsic mIrIntrinsic = null;
	public Intrinsic mRgbIntrinsic = null;
	public Extrinsic mExtrinsic = null;

	private native long nativeCreate();
	private native long nativeGetIrIntrinsicHandle(long cameraCalibrationParametersHandle);
	private native long nativeGetRgbIntrinsicHandle(long cameraCalibrationParametersHandle);
	private native long nativeGetExtrinsicHandle(long cameraCalibrationParametersHandle);

	public CameraCalibrationParameters() {
		// The native record must exist before its sub-handles can be requested, which fixes this
		// order.
		mHandle = nativeCreate();
		mIrIntrinsic = new Intrinsic(nativeGetIrIntrinsicHandle(mHandle));
		mRgbIntrinsic = new Intrinsic(nativeGetRgbIntrinsicHandle(mHandle));
		mExtrinsic = new Extrinsic(nativeGetExtrinsicHandle(mHandle));
	}

	protected long getHandle() {
		return mHandle;
	}

	public Intrinsic getIrIntrinsic() {
		return mIrIntrinsic;
	}

	public Intrinsic getRgbIntrinsic() {
		return mRgbIntrinsic;
	}

	public Extrinsic getExtrinsic() {
		return mExtrinsic;
	}
}
