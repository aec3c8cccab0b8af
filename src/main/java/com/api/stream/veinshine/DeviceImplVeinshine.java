package com.api.stream.veinshine;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.api.stream.BaseDeviceImpl;
import com.api.stream.ErrorCode;
import com.api.stream.ICapturePalmCallback;
import com.api.stream.IHeartbeatListener;
import com.api.stream.INativeUpdateEventListener;
import com.api.stream.INativeUpdateProgressListener;
import com.api.stream.ISaveFailedCallback;
import com.api.stream.IUpgradeListener;
import com.api.stream.bean.CameraTemperature;
import com.api.stream.bean.CaptureFrame;
import com.api.stream.bean.ClientPalmOutput;
import com.api.stream.bean.CompareOutput;
import com.api.stream.bean.DeviceInfo;
import com.api.stream.bean.ExtraFrameInfo;
import com.api.stream.bean.ExtractOutput;
import com.api.stream.bean.HeartbeatParam;
import com.api.stream.bean.ImageInstance;
import com.api.stream.bean.PalmRegisterOutput;
import com.api.stream.enumclass.EnumRecognitionType;
import com.api.stream.enumclass.Hint;
import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.LogManager;
import com.api.stream.manager.UsbMapTable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Device wrapper for the palm capture hardware. Most calls guard on mDeviceHandle == 0 and return
 * kCameraNotOpened before reaching native code, and the palm calls also require enableDimPalm,
 * returning NOT_ENABLE_DIM_PALM when it is false.
 */
public class DeviceImplVeinshine extends BaseDeviceImpl implements IVeinshine {
    private static final String TAG = "DeviceImplVeinshine";

    private IHeartbeatListener mIHeartbeatListener;
    /**
     * Each device keeps its own callback; native capture threads read it, so it is volatile.
     */
    private volatile ICapturePalmCallback mICapturePalmCallback;
    private INativeUpdateProgressListener mNativeUpdateProgressListener;
    private INativeUpdateEventListener mNativeUpdateEventListener;
    private FirmwareUpdate mFirmwareUpdate;
    /**
     * Set only by enableDimPalm or phonePalmInitAlgorithm, from whether the native call returned
     * 0. A failed call clears it even if an earlier call had set it.
     */
    private boolean enableDimPalm = false;

    /**
     * Holds the result of the last createPalmClient call; nothing shown here reads it.
     */
    private boolean isCreateClient = false;

    public DeviceImplVeinshine(DtUsbDevice irUsbDevice, DtUsbDevice rgbUsbDevice, UsbMapTable.ProductType productType) {
        super(irUsbDevice, rgbUsbDevice, productType);
    }

    /**
     * update progress
     *
     * @param progress progress value
     */
    private void onUpdateProgress(int progress) {
        // Called from native code during nativeUpgrade. The listener is whichever one doUpgrade
        // stored last, and these events are dropped if none has been stored.
        if (mNativeUpdateProgressListener != null) {
            mNativeUpdateProgressListener.onUpdateProgress(progress);
        }
    }

    /**
     * update event
     *
     * @param event Update event
     */
    private void onUpdateEvent(int event) {
        if (mNativeUpdateEventListener != null) {
            mNativeUpdateEventListener.onUpdateEvent(event);
        }
    }


    /**
     * The native layer receives this BaseDeviceImpl, which it can use to invoke the callback
     * methods defined in this class.
     */
    public native int nativeCreateIr(String productName, String port, int vendorId, int productId, int fd,
                                  int busNum, int devNum, String usbFs, String serialNumber, BaseDeviceImpl baseDeviceImpl, int deviceType, int deviceIndex);

    protected native DeviceInfo nativeGetDeviceDescription(long deviceHandle, int deviceIndex);

    protected native String nativeGetIspNumber(long deviceHandle, int deviceIndex);

    protected native int nativeSetPsensorDistanceThreshold(long deviceHandle, int deviceIndex, int thresholdMin, int thresholdMax);

    protected native int nativeSetLedMode(long deviceHandle, int deviceIndex, int ledMode);

    public native CompareOutput nativeCompareFeatureScore(byte[] feature1, byte[] feature2, byte[] feature3, byte[] feature4);

    @Override
    public DeviceInfo getDeviceInfo() {
        // A closed device returns null rather than an error code, so callers must null-check the
        // result.
        if (mDeviceHandle == 0) {
            return null;
        }
        DeviceInfo deviceInfo = nativeGetDeviceDescription(mDeviceHandle, mDeviceIndex);
        // When the native description has no name, a fallback label is chosen from mDeviceType. A
        // type that matches none of the listed codes keeps the empty name.
        if (TextUtils.isEmpty(deviceInfo.getDevice_name())) {
            if (mDeviceType == UsbMapTable.DeviceType.kHpV1.code) {
                deviceInfo.setDevice_name("HPV1");
            } else if (mDeviceType == UsbMapTable.DeviceType.kHpV2.code) {
                deviceInfo.setDevice_name("HPV2");
            } else if (mDeviceType == UsbMapTable.DeviceType.kHpV3.code) {
                deviceInfo.setDevice_name("HPV3");
            } else if (mDeviceType == UsbMapTable.DeviceType.kVeinshine01.code || mDeviceType == UsbMapTable.DeviceType.kVeinshine02.code || mDeviceType == UsbMapTable.DeviceType.kVeinshine01_vs_.code || mDeviceType == UsbMapTable.DeviceType.kVeinshine01_vs.code) {
                deviceInfo.setDevice_name("Veinshine");
            }
        }
        return deviceInfo;
    }

    /**
     * @return ISP number
     * @description Gets the ISP number
     */
    @Override
    public String getIspNumber() {
        // Unlike its siblings, this does not check for a zero handle, so the native call receives
        // 0 when the device is not open.
        return nativeGetIspNumber(mDeviceHandle, mDeviceIndex);
    }

    /**
     * @param thresholdMin threshold minimum
     * @param thresholdMax threshold maximum
     * @return 0 for success, other for failure
     * @description Threshold for sensor distance
     */
    @Override
    public int setPsensorDistanceThreshold(int thresholdMin, int thresholdMax) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        return nativeSetPsensorDistanceThreshold(mDeviceHandle, mDeviceIndex, thresholdMin, thresholdMax);
    }

    /**
     * @param ledMode led mode
     * @return 0 for success, other for failure
     * @description Sets the LED mode
     */
    @Override
    public int setLedMode(int ledMode) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        return nativeSetLedMode(mDeviceHandle, mDeviceIndex, ledMode);
    }

    /**
     * Upgrade
     *
     * @param filePath File path
     * @param listener Upgrade listener
     * @return 0 for success, other for failure
     * @description start upgrade
     */
    @Override
    public int upgrade(@NonNull String filePath, @NonNull IUpgradeListener listener) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        // The FirmwareUpdate helper is created lazily and reused on later upgrades of this
        // instance.
        if (mFirmwareUpdate == null) {
            mFirmwareUpdate = new FirmwareUpdate();
        }
        // The upgrade runs asynchronously. The helper is expected to call back into doUpgrade with
        // its own listeners.
        return mFirmwareUpdate.startFwUpgradeAsync(this, filePath, listener);
    }

    /**
     * do upgrade
     *
     * @param filePath             File path
     * @param progressListener     Update progress listener
     * @param nativeUpdateListener Update status listener
     * @return 0 for success, other for failure
     */
    protected int doUpgrade(String filePath, INativeUpdateProgressListener progressListener, INativeUpdateEventListener nativeUpdateListener) {
        // The listeners must be stored before nativeUpgrade starts, because the native side
        // reports progress and events through onUpdateProgress and onUpdateEvent while it runs.
        mNativeUpdateProgressListener = progressListener;
        mNativeUpdateEventListener = nativeUpdateListener;
        return nativeUpgrade(mDeviceHandle, mDeviceIndex, filePath);
    }

    private native int nativeUpgrade(long deviceHandle, int deviceIndex, String filePath);

    private native int nativeStartHeartbeat(long deviceHandle, int deviceIndex, HeartbeatParam heartbeatParam);

    private native int nativeStopHeartbeat(long deviceHandle, int deviceIndex);

    private native String nativeGetCameraModel(long deviceHandle, int deviceIndex);

    private native int nativeGetCameraTemperature(long deviceHandle, int deviceIndex, CameraTemperature cameraTemperature);

    private native int nativeWriteLicense(long deviceHandle, int deviceIndex, byte[] content);

    private native String nativeReadLicense(long deviceHandle, int deviceIndex);

    private native int nativeEnableDimPalm(long deviceHandle, int deviceIndex, String path);

    private native int nativeSetLivenessConfig(long deviceHandle, int deviceIndex, int enableMoveCheck, int enableMoveFaceCheck);

    private native String nativeGetAlgorithmVersion(long deviceHandle, int deviceIndex);

    private native int nativeCapturePalmOnce(long deviceHandle, int deviceIndex, int timeout, boolean isCompress);

    private native int nativeCapturePalm(long deviceHandle, int deviceIndex, int timeout, boolean isCompress);

    private native int nativeStopPalmCapture(long deviceHandle, int deviceIndex);

    private native float nativeGetRecognitionThreshold(long deviceHandle, int deviceIndex, int recognitionType);

    private native int nativeStartSavePicture(long deviceHandle, int deviceIndex, String color, int debugFlag, int mockFlag, ISaveFailedCallback callback);

    private native int nativeStopSavePicture(long deviceHandle, int deviceIndex);

    private native PalmRegisterOutput nativeRegisterPalm(long deviceHandle, int deviceIndex, ImageInstance colorImg, ImageInstance grayImg, ExtraFrameInfo extraFrameInfo);

    private native ExtractOutput nativeExtractPalmFeaturesFromImg(long deviceHandle, int deviceIndex, ImageInstance colorImg, ImageInstance grayImg);

    private native boolean nativeCreatePalmClient(long deviceHandle, int deviceIndex, String ip, String port, String accessKey, String applSn, String deviceId);

    private native ClientPalmOutput nativeRegisterToServer(long deviceHandle, int deviceIndex, ImageInstance colorImg, byte[] colorFeatures, ImageInstance grayImg, byte[] grayFeatures);

    private native int nativeDeleteId(long deviceHandle, int deviceIndex, int id);

    private native ClientPalmOutput nativeQueryFeatureIdFromServer(long deviceHandle, int deviceIndex, ImageInstance colorImg, byte[] colorFeatures, ImageInstance grayImg, byte[] grayFeatures);

    private native String nativeGetLicenseFromServer(long deviceHandle, int deviceIndex);


    private native int nativePhonePalmInitAlgorithm(int deviceIndex, String license);
    /**
     * @param heartbeatParam heartbeat parameters
     * @param listener       heartbeat listener
     * @return 0 for success, other for failure
     * @description heartbeat packet
     */
    @Override
    public int startHeartbeat(@NonNull HeartbeatParam heartbeatParam, @NonNull IHeartbeatListener listener) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        // The listener is stored before the heartbeat starts, so a callback arriving immediately
        // can reach it. A failed start still leaves it stored until stopHeartbeat.
        this.mIHeartbeatListener = listener;
        return nativeStartHeartbeat(mDeviceHandle, mDeviceIndex, heartbeatParam);
    }

    /**
     * heartbeat result callback
     *
     * @param result true or false
     */
    protected void onHeartbeatCallback(boolean result) {
        // Invoked from native code. A missing listener is logged rather than thrown, because it
        // may have been cleared by stopHeartbeat.
        if (mIHeartbeatListener != null) {
            mIHeartbeatListener.onHeartbeatResult(result);
        } else {
            LogManager.e(TAG, "onHeartbeatCallback mIHeartbeatListener == null");
        }
    }

    /**
     * @return 0 for success, other for failure
     * @description Stop packet
     */
    @Override
    public int stopHeartbeat() {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        int result = nativeStopHeartbeat(mDeviceHandle, mDeviceIndex);
        // The listener is cleared whether or not the native stop succeeded.
        if (mIHeartbeatListener != null) {
            mIHeartbeatListener = null;
        }
        return result;
    }

    /**
     * @return Camera Model, "" if the device is not open
     * @description Gets the Model for the camera
     */
    @Override
    public String getCameraModel() {
        if (mDeviceHandle == 0) {
            return "";
        }
        return nativeGetCameraModel(mDeviceHandle, mDeviceIndex);
    }

    /**
     * @param cameraTemperature Camera Temperature
     * @return 0 for success, other for failure
     * @description Get camera Temperature
     */
    @Override
    public int getCameraTemperature(@NonNull CameraTemperature cameraTemperature) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        return nativeGetCameraTemperature(mDeviceHandle, mDeviceIndex, cameraTemperature);
    }

    /**
     * @param content Write content
     * @return 0 for success, other for failure
     * @description writes a license to a device
     */
    @Override
    public int writeLicense(String content) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        // ISO-8859-1 maps each char 0–255 to exactly one byte, so the byte count equals
        // content.length(). For example, "AB" becomes two bytes, 0x41 and 0x42. A null content
        // throws before the native call.
        return nativeWriteLicense(mDeviceHandle, mDeviceIndex, content.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * @return license, "" if the device is not open
     * @description Retrieves the license for the incoming device
     */
    @Override
    public String readLicense() {
        if (mDeviceHandle == 0) {
            return "";
        }
        return nativeReadLicense(mDeviceHandle, mDeviceIndex);
    }

    /**
     * @param path path
     * @return 0 sucess,other failed
     * @description enable the 3D palm precondition, then can use the other 3D palm api
     */
    @Override
    public int enableDimPalm(String path) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        int ret = nativeEnableDimPalm(mDeviceHandle, mDeviceIndex, path);
        // The flag mirrors only the latest result, so a second failed call disables the palm APIs
        // that an earlier success had enabled.
        if (ret == 0) {
            enableDimPalm = true;
        } else {
            enableDimPalm = false;
        }
        // The handle is checked again after the native call returns. If it became 0 meanwhile,
        // kCameraNotOpened is returned instead of the native result, though the flag has already
        // been updated.
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        return ret;
    }

    /**
     * @return 0 sucess,other failed
     * @description setLivenessConfig with both values 0
     */
    public int setLivenessConfig() {
        // Both liveness options are passed as 0.
        return setLivenessConfig(0, 0);
    }

    /**
     * @param liveFlag liveFlag
     * @param angle    angle
     * @return 0 sucess,other failed
     * @description setLivenessConfig
     */
    public int setLivenessConfig(int liveFlag, int angle) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        if (!enableDimPalm) {
            return ErrorCode.NOT_ENABLE_DIM_PALM;
        }
        return nativeSetLivenessConfig(mDeviceHandle, mDeviceIndex, liveFlag, angle);
    }

    /**
     * @return algorithm version,if failed,return ""
     * @description get the current algorithm version
     */
    @Override
    public String getAlgorithmVersion() {
        if (mDeviceHandle == 0) {
            return "";
        }
        if (!enableDimPalm) {
            return "";
        }
        return nativeGetAlgorithmVersion(mDeviceHandle, mDeviceIndex);
    }

    /**
     * @param cb callback
     * @param timeout timeout
     * @param resultWithImage resultWithImage
     * @return 0-capture success; other for failure
     * @description palm capture
     */
    @Override
    public int capturePalm(@NonNull ICapturePalmCallback cb, int timeout, boolean resultWithImage) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        if (!enableDimPalm) {
            return ErrorCode.NOT_ENABLE_DIM_PALM;
        }
        // Capture requires a running stream. If none is running, NOT_START_STREAM is returned
        // before the callback is replaced.
        if (mStreamImpl == null || !mStreamImpl.hasStartStream()) {
            return ErrorCode.NOT_START_STREAM;
        }
        LogManager.i(TAG, "capturePalm");
        // The callback is stored before the native start so that frames and hints arriving right
        // away are delivered. It stays stored even when the native start fails.
        mICapturePalmCallback = cb;
        int ret = nativeCapturePalm(mDeviceHandle, mDeviceIndex, timeout, resultWithImage);
        if (ret == 0) {
            LogManager.i(TAG, "capturePalm success");
        } else {
            LogManager.e(TAG, "capturePalm fail ret = " + ret);
        }
        return ret;
    }

    /**
     * @param cb callback
     * @param timeout timeout
     * @param resultWithImage resultWithImage
     * @return 0-capture success; other for failure
     * @description palm capture once
     */
    @Override
    public int capturePalmOnce(@NonNull ICapturePalmCallback cb, int timeout, boolean resultWithImage) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        if (!enableDimPalm) {
            return ErrorCode.NOT_ENABLE_DIM_PALM;
        }
        if (mStreamImpl == null || !mStreamImpl.hasStartStream()) {
            return ErrorCode.NOT_START_STREAM;
        }
        LogManager.i(TAG, "capturePalmOnce");
        // The callback is stored before the native call for the same reason as in capturePalm:
        // native callbacks can arrive immediately.
        mICapturePalmCallback = cb;
        int ret = nativeCapturePalmOnce(mDeviceHandle, mDeviceIndex, timeout, resultWithImage);
        if (ret == 0) {
            LogManager.i(TAG, "capturePalmOnce success");
        } else {
            LogManager.e(TAG, "capturePalmOnce fail ret = " + ret);
        }
        return ret;
    }

    /**
     * @param captureFrame captureFrame
     * @return void
     * @description callback from jni
     */
    protected void captureFrameCallback(CaptureFrame captureFrame) {
        LogManager.i(TAG, "captureFrameCallback");
        // Invoked from native code. Frames arriving after stopPalmCapture find a null callback and
        // are only logged.
        if (mICapturePalmCallback != null) {
            mICapturePalmCallback.onCaptureFrame(captureFrame);
        } else {
            LogManager.e(TAG, "mICapturePalmCallback is null");
        }
    }

    /**
     * @param hint hint
     * @param data data
     * @return void
     * @description callback from jni
     */
    protected void onCapturePalmHintCallback(int hint, HashMap<Integer, Float> data) {
        // The raw int is converted before the null check, so the conversion runs even when the
        // hint will be dropped.
        Hint hint1 = Hint.fromValue(hint);
        if (mICapturePalmCallback != null) {
            mICapturePalmCallback.onCapturePalmHint(hint1, data);
        } else {
            LogManager.e(TAG, "mICapturePalmCallback is null");
        }
    }

    /**
     * @return 0 for success, other for failure
     * @description stop palm capture
     */
    @Override
    public int stopPalmCapture() {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        if (!enableDimPalm) {
            return ErrorCode.NOT_ENABLE_DIM_PALM;
        }
        if (mStreamImpl == null || !mStreamImpl.hasStartStream()) {
            return ErrorCode.NOT_START_STREAM;
        }
        LogManager.i(TAG, "stopPalmCapture");
        // The callback is cleared before the native stop, so frames still in flight are logged and
        // dropped. It is cleared even if the stop then fails.
        mICapturePalmCallback = null;
        int ret = nativeStopPalmCapture(mDeviceHandle, mDeviceIndex);
        if (ret == 0) {
            LogManager.i(TAG, "stopPalmCapture success");
        } else {
            LogManager.e(TAG, "stopPalmCapture fail ret = " + ret);
        }
        return ret;

    }

    /**
     * @param recognitionType recognitionType
     * @return threshold value, or  error code
     * @description get the recognition threshold
     */
    @Override
    public float getRecognitionThreshold(@NonNull EnumRecognitionType recognitionType) {
        // Error codes come back as floats in the same channel as the threshold. Callers cannot
        // tell kCameraNotOpened or NOT_ENABLE_DIM_PALM from a real threshold unless they know the
        // valid range.
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        if (!enableDimPalm) {
            return ErrorCode.NOT_ENABLE_DIM_PALM;
        }
        // The enum's ordinal is sent to native code, so reordering the EnumRecognitionType
        // constants changes which threshold is requested.
        return nativeGetRecognitionThreshold(mDeviceHandle, mDeviceIndex, recognitionType.ordinal());
    }

    /**
     * @param color     color
     * @param debugFlag debugFlag
     * @param mockFlag  mockFlag
     * @return 0, successful. Other value. Failed.
     * @description start save picture
     */
    @Override
    public int startSavePicture(@NonNull String color, int debugFlag, int mockFlag) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        if (!enableDimPalm) {
            return ErrorCode.NOT_ENABLE_DIM_PALM;
        }
        // A null callback is passed here, meaning no save-failure notification is registered.
        return nativeStartSavePicture(mDeviceHandle, mDeviceIndex, color,debugFlag,mockFlag,null);
    }
    @Override
    public int startSavePicture(@NonNull String color,int debugFlag, int mockFlag,ISaveFailedCallback callback) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        if (!enableDimPalm) {
            return ErrorCode.NOT_ENABLE_DIM_PALM;
        }
        return nativeStartSavePicture(mDeviceHandle, mDeviceIndex, color,debugFlag,mockFlag,callback);
    }

    /**
     * @return 0, successful. Other for failure
     * @description stop Save Picture
     */
    @Override
    public int stopSavePicture() {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        if (!enableDimPalm) {
            return ErrorCode.NOT_ENABLE_DIM_PALM;
        }
        return nativeStopSavePicture(mDeviceHandle, mDeviceIndex);
    }


    /**
     * @param colorImg   color image
     * @param grayImg    gray image
     * @param extraFrame extra frame
     * @return palm register output
     * @description palm register
     */
    @Override
    public PalmRegisterOutput registerPalm(ImageInstance colorImg, @NonNull ImageInstance grayImg, ExtraFrameInfo extraFrame) {
        // This method has no handle or enableDimPalm check; only the image arguments are validated
        // before the native call.
        PalmRegisterOutput palmRegisterOutput = new PalmRegisterOutput();
        if (grayImg == null) {
            palmRegisterOutput.result = ErrorCode.JAVA_INVALID_ARGUMENT;
            return palmRegisterOutput;
        }
        // The color image is optional, but if it is present it must be 3-channel 8-bit. The gray
        // image is required and must be 1-channel 8-bit. Any other combination yields
        // JAVA_INVALID_ARGUMENT.
        if ((null != colorImg && colorImg.format != ImageInstance.ImageFormat.IMG_3C8BIT)
                || grayImg.format != ImageInstance.ImageFormat.IMG_1C8BIT) {
            palmRegisterOutput.result = ErrorCode.JAVA_INVALID_ARGUMENT;
            return palmRegisterOutput;
        }
        return nativeRegisterPalm(mDeviceHandle, mDeviceIndex, colorImg, grayImg, extraFrame);
    }

    /**
     * @param colorImg color image
     * @param grayImg  gray image
     * @return extract output
     * @description extract palm features from image
     */
    @Override
    public ExtractOutput extractPalmFeaturesFromImg(ImageInstance colorImg, ImageInstance grayImg) {
        // Either image may be null, but not both. No format check is made here.
        if (colorImg == null && grayImg == null) {
            ExtractOutput extractOutput = new ExtractOutput();
            extractOutput.result = ErrorCode.JAVA_INVALID_ARGUMENT;
            return extractOutput;
        }
        return nativeExtractPalmFeaturesFromImg(mDeviceHandle, mDeviceIndex, colorImg, grayImg);
    }

    /**
     * @param feature1 feature
     * @param feature2 feature
     * @param feature3 feature
     * @param feature4 feature
     * @return compare output
     * @description compare the feature score
     */
    public CompareOutput compareFeatureScore(byte[] feature1, byte[] feature2, byte[] feature3, byte[] feature4) {
        return nativeCompareFeatureScore(feature1, feature2, feature3, feature4);
    }

    /**
     * @param ip       ip
     * @param port     port
     * @param clientId clientId
     * @param ofd      ofd
     * @param idc      idc
     * @return true success
     * @description palm create pvk client
     */
    @Override
    public boolean createPalmClient(@NonNull String ip, @NonNull String port, @NonNull String clientId, @NonNull String ofd, String idc) {
        if (mDeviceHandle == 0) {
            return false;
        }
        isCreateClient = nativeCreatePalmClient(mDeviceHandle, mDeviceIndex, ip, port, clientId, ofd, idc);
        return isCreateClient;
    }

    /**
     * @param colorImg      color image
     * @param colorFeatures color feature
     * @param grayImg       gray image
     * @param grayFeatures  gray feature
     * @return pvk model
     * @description register palm to pvk server
     */
    @Override
    public ClientPalmOutput registerToServer(ImageInstance colorImg, byte[] colorFeatures, ImageInstance grayImg, byte[] grayFeatures) {
        // A closed device returns kCameraNotOpened before getDeviceInfo, which would return null.
        // The device info is a native call every time this method runs.
        if (mDeviceHandle == 0) {
            return clientPalmOutput(ErrorCode.kCameraNotOpened);
        }
        if (getDeviceInfo().pid == UsbMapTable.DeviceType.kVeinshine02_vs.code) {
            // On the 0x2009 device, only the gray path is used. A missing grayImg yields
            // kInvalidArguments, and any color input is ignored because nulls are passed in its
            // place.
            if (grayImg == null || grayImg.format != ImageInstance.ImageFormat.IMG_1C8BIT) {
                return clientPalmOutput(ErrorCode.kInvalidArguments);
            }
            return nativeRegisterToServer(mDeviceHandle, mDeviceIndex, null, null, grayImg, grayFeatures);
        } else {
            // On other devices, each image is optional, but any image that is present must have
            // the matching format, and at least one image must be present. Failures return
            // kInvalidArguments, a different code from the JAVA_INVALID_ARGUMENT of the local methods.
            if (((null != colorImg && colorImg.format != ImageInstance.ImageFormat.IMG_3C8BIT)) || (null != grayImg && grayImg.format != ImageInstance.ImageFormat.IMG_1C8BIT)||(null == colorImg && null == grayImg)) {
                return clientPalmOutput(ErrorCode.kInvalidArguments);
            }
            return nativeRegisterToServer(mDeviceHandle, mDeviceIndex, colorImg, colorFeatures, grayImg, grayFeatures);
        }
    }

    /**
     * The result of a server call refused before it reaches native code.
     */
    private static ClientPalmOutput clientPalmOutput(int resultCode) {
        ClientPalmOutput output = new ClientPalmOutput();
        output.resultCode = resultCode;
        return output;
    }

    /**
     * @param id id
     * @return 0 sucess,other failed
     * @description palm delete id
     */
    @Override
    public int deleteId(int id) {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        return nativeDeleteId(mDeviceHandle, mDeviceIndex, id);
    }

    /**
     * @param colorImg      color image
     * @param colorFeatures color feature
     * @param grayImg       gray image
     * @param grayFeatures  gray feature
     * @return pvk model
     * @description query the feature id from pvk server
     */
    @Override
    public ClientPalmOutput queryFeatureIdFromServer(ImageInstance colorImg, byte[] colorFeatures, ImageInstance grayImg, byte[] grayFeatures) {
        // The same closed-device result, device split and validation as in registerToServer apply
        // here.
        if (mDeviceHandle == 0) {
            return clientPalmOutput(ErrorCode.kCameraNotOpened);
        }
        if (getDeviceInfo().pid == UsbMapTable.DeviceType.kVeinshine02_vs.code) {
            if (grayImg == null || grayImg.format != ImageInstance.ImageFormat.IMG_1C8BIT) {
                return clientPalmOutput(ErrorCode.kInvalidArguments);
            }
            return nativeQueryFeatureIdFromServer(mDeviceHandle, mDeviceIndex, null, null, grayImg, grayFeatures);
        } else {
            if (((null != colorImg && colorImg.format != ImageInstance.ImageFormat.IMG_3C8BIT)) || (null != grayImg && grayImg.format != ImageInstance.ImageFormat.IMG_1C8BIT)||(null == colorImg && null == grayImg)) {
                return clientPalmOutput(ErrorCode.kInvalidArguments);
            }
            return nativeQueryFeatureIdFromServer(mDeviceHandle, mDeviceIndex, colorImg, colorFeatures, grayImg, grayFeatures);
        }
    }

    /**
     * @return license, "" if the device is not open
     * @description Retrieves the license from the server
     */
    @Override
    public String getLicenseFromServer() {
        if (mDeviceHandle == 0) {
            return "";
        }
        return nativeGetLicenseFromServer(mDeviceHandle, mDeviceIndex);
    }
    /**
     * This is the counterpart of enableDimPalm. It sets the same flag from the native result, but
     * the native call receives only the device index, not the handle.
     */
    public int phonePalmInitAlgorithm(String license) {
        if (this.mDeviceHandle == 0L) {
            // The log text says "when close", but this branch is simply the not-open case of an
            // init call.
            Log.e(TAG, " DEVICE_NOT_OPEN when close");
            return ErrorCode.kCameraNotOpened;
        } else {
            int ret = this.nativePhonePalmInitAlgorithm(this.mDeviceIndex, license);
            if (ret == 0) {
                this.enableDimPalm = true;
            } else {
                this.enableDimPalm = false;
            }

            // The handle is checked again after the native call, as in enableDimPalm. The flag has
            // already been updated by then.
            if (this.mDeviceHandle == 0L) {
                return ErrorCode.kCameraNotOpened;
            } else {
                return ret;
            }
        }
    }
}
