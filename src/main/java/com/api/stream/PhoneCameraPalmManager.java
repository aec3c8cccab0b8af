/*
 * Lazily creates one manager backed by a single native device object in IR mode. All palm work is
 * forwarded to that device: algorithm setup, version lookup, server client creation, feature
 * extraction and comparison, server registration and query, and id deletion. The device sits in a
 * static field shared by every caller, so a Create call must succeed before any instance method is
 * used. phonePalmClose clears the singleton only when the native close reports kOk.
 */
package com.api.stream;

import android.util.Log;

import androidx.annotation.NonNull;

import com.api.stream.bean.ClientPalmOutput;
import com.api.stream.bean.CompareOutput;
import com.api.stream.bean.ExtractOutput;
import com.api.stream.bean.ImageInstance;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.veinshine.DeviceImplVeinshine;

public class PhoneCameraPalmManager {

    private final static String TAG = "PhoneCameraPalmManager";

    /**
     * Volatile so that the unsynchronized first check in Create sees a fully constructed instance.
     */
    private static volatile PhoneCameraPalmManager INSTANCE;

    /**
     * Shared by every manager that is returned. Each creation attempt replaces it with a new
     * device object.
     */
    private static DeviceImplVeinshine mDeviceImpl;

    /**
     * Fixed index 1, set on every device this class creates.
     */
    private static final int mDeviceIndex = 1;

    private PhoneCameraPalmManager() {

    }

    public static PhoneCameraPalmManager Create() {
        if (INSTANCE == null) {
            synchronized (PhoneCameraPalmManager.class) {
                if (INSTANCE == null) {
                    // The instance is published only once its device exists. A failed creation
                    // still yields an instance, whose device handle is zero, but it is not kept,
                    // so a later Create tries again.
                    PhoneCameraPalmManager manager = new PhoneCameraPalmManager();
                    if (phonePalmCreateDevice() != 0) {
                        return manager;
                    }
                    INSTANCE = manager;
                }
            }
        }
        return INSTANCE;
    }


    private static int phonePalmCreateDevice() {
        mDeviceImpl = new DeviceImplVeinshine(null, null, UsbMapTable.ProductType.UNDEFINE);
        mDeviceImpl.setDeviceIndex(mDeviceIndex);
        // Creates the native device with empty strings and zeros for the USB-related arguments and
        // passes the Java device object itself. A nonzero return is an error code.
        int ret = mDeviceImpl.nativeCreateIr("", "", 0, UsbMapTable.DeviceType.kVeinshine01_vs.code, 0, 0, 0, "", "", mDeviceImpl, 0, 1);
        Log.d(TAG, "-------------------phonePalmCreate ret:" + ret + " deviceHandle:" + mDeviceImpl.getHandle());
        if (ret != 0) {
            Log.e(TAG, "phonePalmCreateDevice error ret:" + ret);
            mDeviceImpl.mDeviceHandle = 0;
            mDeviceImpl.phonePalmClose();
        }
        return ret;
    }

    public int phoneEnablePalm(String path) {
        return mDeviceImpl.phonePalmInitAlgorithm(path);
    }


    public String getPhonePalmAlgorithmVersion() {
        return mDeviceImpl.getAlgorithmVersion();
    }

    public boolean createPhonePalmClient(@NonNull String algoHost, @NonNull String algoPort, @NonNull String useKey, @NonNull String password, String otherConfig) {
        return mDeviceImpl.createPalmClient(algoHost, algoPort, useKey, password, otherConfig);
    }

    public ExtractOutput extractPhonePalmFeaturesFromImg(ImageInstance irImg) {
        // A null image is rejected before reaching native code, with kInvalidArguments in the
        // result.
        if (irImg == null) {
            ExtractOutput extractOutput = new ExtractOutput();
            extractOutput.result = ErrorCode.kInvalidArguments;
            return extractOutput;
        }
        return mDeviceImpl.extractPalmFeaturesFromImg(irImg, null);
    }


    /**
     * @param features1 features1
     * @param features2 features2
     * @param features3 features3
     * @param features4 features4
     * @return 比对结果
     */
    public CompareOutput compareFeatureScore(byte[] features1, byte[] features2, byte[] features3, byte[] features4) {
        return mDeviceImpl.compareFeatureScore(features1, features2, features3, features4);
    }

    public ClientPalmOutput phonePalmRegisterToServer(ImageInstance irImage, byte[] facial) {
        // Only the IR image and the facial bytes are supplied, and the last two inputs are null.
        return mDeviceImpl.registerToServer(irImage, facial, null, null);
    }

    public ClientPalmOutput phonePalmQueryFeatureIdFromServer(ImageInstance irImage, byte[] facial) {
        return mDeviceImpl.queryFeatureIdFromServer(irImage, facial, null, null);
    }

    public int phonePalmDeleteId(int targetId) {
        return mDeviceImpl.deleteId(targetId);
    }

    public int phonePalmClose() {
        int ret = mDeviceImpl.phonePalmClose();
        // On failure INSTANCE is kept, so the same manager and device remain and close can be
        // tried again. On success, the next Create builds a new device.
        if (ret == ErrorCode.kOk) {
            INSTANCE = null;
        }
        return ret;
    }

}
