/*
 * Holds the integer error codes returned across the stream classes, grouped into ranges by prefix.
 * Small consecutive values are common results, 0x0002xxxx blocks cover stream, device, file,
 * algorithm and test failures, and codes from 0x00042019 upward include one that
 * StreamImpl.getFrames returns itself. getMsg turns a code into readable text, but only for kOk
 * and kUnknownError.
 */
package com.api.stream;

/**
 * 错误码定义
 */
public class ErrorCode {
    //公共错误码
    public static final int kOk = 0;
    /**
     * Callers such as StreamImpl.start and PhoneCameraPalmManager.phonePalmClose treat kOk as
     * success and any other value as failure.
     */
    public static final int kUnknownError = 1;
    public static final int kNotImplemented = 2;
    public static final int kInvalidArguments = 3;
    public static final int kNotSupported = 4;
    public static final int kFailedToAllocateMemory = 5;
    public static final int kInvalidPictureType = 6;

    //流错误码段
    public static final int kTransferFailed = 0x00020010;
    public static final int kConfigFileNotExist = 0x00020012;


    //设备操作错误码
    public static final int kFailedToFindDevices = 0x00021001;
    public static final int kAccessToNullPointer = 0x00021002;
    public static final int kFailedToOpenCamera = 0x00021003;
    public static final int kFailedToCloseCamera = 0x00021004;
    public static final int kFailedToStartStream = 0x00021005;
    public static final int kFailedToSetOrGetData = 0x00021006;
    public static final int kFailedToCheckData = 0x00021007;
    public static final int kFailedToOpenIrCamera = 0x00021008;
    public static final int kFailedToOpenRgbCamera = 0x00021009;
    public static final int kFailedToGetUsbSerialNumber = 0x0002100A;
    public static final int kCameraNotRunning = 0x0002100B;
    public static final int kCameraNotOpened = 0x0002100C;
    public static final int kDriverError = 0x0002100D;
    public static final int kCameraNotConfigured = 0x0002100E;

    //流错误码段
    public static final int kDataSizeError = 0x00022001;
    public static final int kDataNotReady = 0x00022002;
    public static final int kUnsupportedCameraMode = 0x00022004;
    public static final int kTimeout = 0x00022010;
    public static final int kScanModeNotSet = 0x00022011;

    //文件操作错误码
    public static final int kFileNotExist = 0x00022100;
    public static final int kFailedToOperateFile = 0x00022101;
    public static final int kFailedToMatchRgbData = 0x00022102;
    public static final int kUpgradeVersionNotChanged = 0x00022103;
    public static final int kDeviceIsUpgrading = 0x00022104;

    //算法错误码
    public static final int kFailedToInitLiveAlgorithm = 0x00023001;
    public static final int kFailedToInitDepthAlgorithm = 0x00023002;
    public static final int kInvalidCalibrationSize = 0x00023003;
    public static final int kFailedToReadFlash = 0x00023004;
    public static final int kFailedToGetCalibration = 0x00023005;
    public static final int kInvalidPath = 0x00023006;
    public static final int kErrorOccured = 0x00023007;
    public static final int kFailedToGetLicense = 0x00023008;
    public static final int kFailedToInitPalmAlgorithm = 0x00023009;

    //测试使用错误码
    public static final int kNoSuchCameraComponent = 0x00024001;
    public static final int kFailedToGetPreviewFrame = 0x00024002;
    public static final int kFailedToGetIRframe = 0x00024003;
    public static final int kCapturing = 0x00024004;
    public static final int kPreviewOpenFailed = 0x00024005;
    public static final int KPreviewReadFailed = 0x00024006;


    /**
     * These values sit above every 0x0002xxxx range, so they cannot clash with the native-style
     * codes.
     */
    public static final int DEVICE_NOT_INIT_COMPLETE = 0x00042019;

    public static final int NOT_ENABLE_DIM_PALM = 0x00042021;

    /**
     * StreamImpl.getFrames returns this without calling native code until start has returned kOk.
     */
    public static final int NOT_START_STREAM = 0x00042023;
    public static final int IS_NOT_CAPTURE = 0x00042024;
    // 传参错误
    public static final int JAVA_INVALID_ARGUMENT = 0x00042025;


    /**
     * Only two codes have their own text. For example, kTimeout (0x00022010) falls to the default
     * branch and yields the generic unknown-error message, the same text as a code that is not
     * defined at all.
     */
    public static String getMsg(int errorCode) {
        String msg = "";
        switch (errorCode) {
            case ErrorCode.kOk:
                msg = "成功";
                break;
            case ErrorCode.kUnknownError:
                msg = "通用的未知错误";
                break;
            default:
                msg = "未知错误";
                break;
        }
        return msg;
    }
}
