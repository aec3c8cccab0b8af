/*
 * Wraps a USB depth camera as an IDevice. A synchronized static factory accepts only a granted
 * structured-light IR device with one of a fixed set of product IDs and no RGB partner, builds a
 * DeviceImplVeinshine for it and creates it natively. Instance methods then forward open, stream,
 * calibration, reboot and close calls to native code, passing the device handle and index each
 * time. mDeviceHandle is the shared state: zero means the device was never created or is already
 * closed, and open, close, reboot and the stream-type query check it before calling native code.
 * The process-wide Cache holds the running-device map, the index seed and the grant and attach
 * records; creation fills them and a successful close releases them.
 */
package com.api.stream;

import android.util.Log;

import com.api.stream.manager.DeviceState;
import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.veinshine.DeviceImplVeinshine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseDeviceImpl implements IDevice {
    private static final String TAG = BaseDeviceImpl.class.getSimpleName();
    /**
     * Native device handle. It is also the key under which Cache records this running device, so
     * it must still be set when destroyResource runs.
     */
    protected long mDeviceHandle = 0;
    /**
     * Index drawn from Cache's seed at creation; every native call receives it together with the
     * handle.
     */
    protected int mDeviceIndex;
    /**
     * DeviceType code chosen from the product ID at creation; it is passed to nativeOpen and to
     * each StreamImpl.
     */
    protected int mDeviceType;

    /**
     * The one stream this device tracks. It is volatile so that threads calling close see the
     * latest value; createStream replaces it and destroyStream clears it.
     */
    protected volatile StreamImpl mStreamImpl = null;
    /**
     * USB devices this object was built from; destroyResource releases their connections and Cache
     * entries. doCreateDevice always passes null for rgbDevice.
     */
    private DtUsbDevice irDevice;
    private DtUsbDevice rgbDevice;
    private UsbMapTable.ProductType productType;

    public BaseDeviceImpl(DtUsbDevice irDevice, DtUsbDevice rgbDevice, UsbMapTable.ProductType productType) {
        this.irDevice = irDevice;
        this.rgbDevice = rgbDevice;
        this.productType = productType;
    }

    /**
     * With this constructor both USB devices stay null, so destroyResource and reboot skip their
     * per-device Cache clean-up.
     */
    public BaseDeviceImpl() {

    }


    /**
     * Returns the native creation status, or -1 when the devices do not match. Locking on the
     * class makes concurrent callers draw indices and register handles one at a time.
     */
    protected static int doCreateDevice(DtUsbDevice irDevice, DtUsbDevice rgbDevice, Device.DeviceListener deviceListener, Map<Long, IDevice> deviceRunning) {
        synchronized (BaseDeviceImpl.class) {
            BaseDeviceImpl baseDeviceImpl = null;
            int ret = -1;

            // Every nested test must pass: the IR device is present, its product type is
            // STRUCTURED_LIGHT, its state is GRANTED and its product ID is in the list. If any
            // test fails, control reaches the wait-match log and -1 is returned.
            if (irDevice != null) {
                if (irDevice.getProductType() == UsbMapTable.ProductType.STRUCTURED_LIGHT) {
                    if (irDevice.getState() == DeviceState.GRANTED) {
                        if (
                                irDevice.getUsbDevice().getProductId() == 0x3100
                                        || irDevice.getUsbDevice().getProductId() == 0x3101
                                        || irDevice.getUsbDevice().getProductId() == 0x3102
                                        || irDevice.getUsbDevice().getProductId() == 0x6204
                                        || irDevice.getUsbDevice().getProductId() == 0x6205
                                        || irDevice.getUsbDevice().getProductId() == 0x2009
                                        || irDevice.getUsbDevice().getProductId() == 0x1009
                                        || irDevice.getUsbDevice().getProductId() == 0x3130
                                        || irDevice.getUsbDevice().getProductId() == 0x3150) {
                            // A non-null rgbDevice also falls through to the wait-match path,
                            // because only IR-only devices are built here.
                            if (rgbDevice == null) {
                                Log.d(TAG, "--------------------match success kVeinshine 系列 ...");
                                // kHpV1 is only the initial value; every product ID admitted above
                                // has its own case. For example, 0x6205 selects kVeinshine02, and
                                // that type's code later becomes mDeviceType.
                                UsbMapTable.DeviceType type = UsbMapTable.DeviceType.kHpV1;
                                switch (irDevice.getUsbDevice().getProductId()) {
                                    case 0x3100:
                                        type = UsbMapTable.DeviceType.kHpV1;
                                        break;
                                    case 0x3101:
                                        type = UsbMapTable.DeviceType.kHpV2;
                                        break;
                                    case 0x3102:
                                        type = UsbMapTable.DeviceType.kHpV3;
                                        break;
                                    case 0x6204:
                                        type = UsbMapTable.DeviceType.kVeinshine01;
                                        break;
                                    case 0x6205:
                                        type = UsbMapTable.DeviceType.kVeinshine02;
                                        break;
                                    case 0x1009:
                                        type = UsbMapTable.DeviceType.kVeinshine01_vs;
                                        break;
                                    case 0x2009:
                                        type = UsbMapTable.DeviceType.kVeinshine02_vs;
                                        break;
                                    case 0x3130:
                                        type = UsbMapTable.DeviceType.kVeinshine01_vs_;
                                        break;
                                    case 0x3150:
                                        type = UsbMapTable.DeviceType.kVeinshine01_vs_1_;
                                        break;
                                }
                                baseDeviceImpl = new DeviceImplVeinshine(irDevice, null, UsbMapTable.ProductType.STRUCTURED_LIGHT);
                                // The index is drawn before native creation because nativeCreateIr
                                // takes it as its last argument.
                                baseDeviceImpl.setDeviceIndex(Cache.getInstance().incrementDeviceIndex());
                                String productName = irDevice.getUsbDevice().getProductName();
                                String port = Device.getName(irDevice.getUsbDevice());
                                int fd = Device.getFd(irDevice);
                                // Native creation receives the USB identity (product name, port
                                // name, vendor and product IDs, file descriptor, bus and device
                                // numbers, the getUsbFs value and serial number), the Java object
                                // itself and the type code.
                                ret = ((DeviceImplVeinshine) baseDeviceImpl).nativeCreateIr(productName, port, irDevice.getUsbDevice().getVendorId(), irDevice.getUsbDevice().getProductId(), fd,
                                        Device.getBusNum(irDevice.getUsbDevice()), Device.getDevNum(irDevice.getUsbDevice()), Device.getUsbFs(irDevice.getUsbDevice()),
                                        Device.getSerialNumber(irDevice.getUsbDevice()), baseDeviceImpl, type.code, baseDeviceImpl.getDeviceIndex());
                                // The type code is stored here, before any open, because
                                // nativeOpen reads mDeviceType.
                                baseDeviceImpl.setDeviceType(type.code);
                                Log.d(TAG, "-------------------nativeCreate ret:" + ret + " deviceHandle:" + baseDeviceImpl.getHandle() + "\tdevice_index:" + baseDeviceImpl.getDeviceIndex()
                                );
                                // On success the device is marked OPENED and registered by handle
                                // before the listener runs, so the listener can look it up in
                                // Cache. deviceRunning.size() is read at the moment of the
                                // callback.
                                if (ret == 0) {
                                    irDevice.setState(DeviceState.OPENED);
                                    Cache.getInstance().putDeviceHandle(baseDeviceImpl.getHandle(), baseDeviceImpl);
                                    deviceListener.onDeviceCreatedSuccess(baseDeviceImpl, deviceRunning.size(), deviceRunning, type);
                                } else {
                                    // On failure the listener is told first. The device is then
                                    // closed, all Cache state is cleared and the handle is zeroed,
                                    // so later calls on this object return kCameraNotOpened.
                                    deviceListener.onDeviceCreateFailed(baseDeviceImpl);
                                    Device.close(baseDeviceImpl);
                                    Cache.getInstance().reset();
                                    baseDeviceImpl.mDeviceHandle = 0L;
                                }
                                return ret;
                            }
                        }
                    }
                }
            }
            // Reached whenever matching fails, with ret still -1. The log lists the states of
            // whichever devices are present.
            String errorLog = "------------------------------wait match----------------------------";
            if (irDevice != null) {
                errorLog += "\n irDevice.state=" + irDevice.getState();
            }
            if (rgbDevice != null) {
                errorLog += "\n rgbDevice.state=" + rgbDevice.getState();
            }
            Log.d(TAG, errorLog);

            return ret;
        }
    }


    /**
     * Releases Cache state in this order: the running-handle entry, then for each USB device its
     * connection, grant record, attach record and device-count entry. The IR device-count entry is
     * removed only for the product IDs listed.
     */
    private void destroyResource() {
        Cache.getInstance().removeDeviceHandle(mDeviceHandle);
        if (this.irDevice != null) {
            Device.closeUsbDeviceConnection(this.irDevice);
            Cache.getInstance().removeGrant(this.irDevice.getUsbDevice());
            Cache.getInstance().removeAttach(this.irDevice);
            if (this.irDevice.getUsbDevice().getProductId() == 0x1900
                    || this.irDevice.getUsbDevice().getProductId() == 0x1910
                    || this.irDevice.getUsbDevice().getProductId() == 0x3100
                    || this.irDevice.getUsbDevice().getProductId() == 0x3101
                    || this.irDevice.getUsbDevice().getProductId() == 0x3102
                    || this.irDevice.getUsbDevice().getProductId() == 0x1009
                    || this.irDevice.getUsbDevice().getProductId() == 0x6204
                    || this.irDevice.getUsbDevice().getProductId() == 0x3150
                    || this.irDevice.getUsbDevice().getProductId() == 0x3130
                    || this.irDevice.getUsbDevice().getProductId() == 0x2009
                    || this.irDevice.getUsbDevice().getProductId() == 0x6205) {
                Cache.getInstance().removeDeviceCount(this.irDevice.getUsbDevice());

            }
        }
        if (this.rgbDevice != null) {
            Device.closeUsbDeviceConnection(this.rgbDevice);
            Cache.getInstance().removeGrant(this.rgbDevice.getUsbDevice());
            Cache.getInstance().removeAttach(this.rgbDevice);
            Cache.getInstance().removeDeviceCount(this.rgbDevice.getUsbDevice());
        }
        // resetDeviceIndex wipes all of Cache, index seed included, only when no device-count
        // entries remain. While another device is still counted, nothing more is cleared.
        Cache.getInstance().resetDeviceIndex();
        Cache.getInstance().print();
    }


    protected void setDeviceIndex(int deviceIndex) {
        this.mDeviceIndex = deviceIndex;
        Log.d(TAG, "setDeviceIndex to " + deviceIndex);
    }

    protected int getDeviceIndex() {
        return mDeviceIndex;
    }

    protected void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    /**
     * Native entry points; each addresses one device through the handle plus index pair.
     */
    protected native int nativeReboot(long handle, int device_index);

    protected native int[] nativeGetDeviceSupportedStreamType(long deviceHandle, int device_index);

    protected native long nativeCreateStream(int stream_type, long deviceHandle, int device_index);

    protected native void nativeDestroyStream(long streamHandle, long deviceHandle, int device_index);

    protected native int nativeOpen(IOpenCallback openCallback, long deviceHandle, int deviceType, int device_index);

    protected native int nativeClose(long deviceHandle, int device_index);

    protected native int nativeGetCameraParameters(long cameraCalibrationParametersHandle, long deviceHandle, int device_index);

    protected long getHandle() {
        return this.mDeviceHandle;
    }

    @Override
    public int open(IOpenCallback openCallback) {
        // A zero handle means the device was never created, or it has already been closed. In that
        // case kCameraNotOpened is returned without calling native code.
        if (mDeviceHandle == 0) return ErrorCode.kCameraNotOpened;
        // A nonzero status is passed to onOpenFail and also returned, and the log prints it in
        // hex. This method sends no callback on success.
        int ret = nativeOpen(openCallback, mDeviceHandle, mDeviceType, mDeviceIndex);
        Log.d(TAG, "----------------------nativeOpen ret:" + Integer.toHexString(ret) + " device_index" + mDeviceIndex);
        if (ret != 0) {
            openCallback.onOpenFail(ret);
        }
        return ret;
    }

    @Override
    public List<StreamType> getDeviceSupportStreamType() {
        List<StreamType> resultList = new ArrayList<>();
        // Returns an empty list when no device exists. Otherwise each native int is taken as a
        // StreamType ordinal, so it must lie within the enum; for example, [0, 2] yields the first
        // and third constants.
        if (mDeviceHandle == 0) return resultList;
        int[] result = nativeGetDeviceSupportedStreamType(mDeviceHandle, mDeviceIndex);
        if (result != null && result.length > 0) {
            for (int i : result) {
                resultList.add(StreamType.values()[i]);
            }
        }
        return resultList;
    }

    @Override
    public StreamImpl createStream(StreamType streamType) {
        long handle;
        // RGB_IR is sent to native code as stream type 5 whatever its ordinal is; every other type
        // is sent as its ordinal.
        if (streamType == StreamType.RGB_IR) {
            handle = nativeCreateStream(5, mDeviceHandle, mDeviceIndex);
        } else {
            handle = nativeCreateStream(streamType.ordinal(), mDeviceHandle, mDeviceIndex);
        }
        // A native handle of -1 means failure: the stored stream is cleared and null is returned,
        // so callers must check the result.
        if (handle == -1) {
            mStreamImpl = null;
        } else {
            mStreamImpl = new StreamImpl(handle, streamType, mDeviceType, mDeviceIndex);
        }
        return mStreamImpl;
    }

    @Override
    public void destroyStream(IStream streamObj) {
        // The argument must be a StreamImpl because of the cast. Its native stream is destroyed
        // under this device's handle and index, and the stored stream is cleared whichever stream
        // was passed.
        nativeDestroyStream(((StreamImpl) streamObj).getStreamHandle(), mDeviceHandle, mDeviceIndex);
        mStreamImpl = null;
    }

    @Override
    public CameraCalibrationParameters getCameraParameters() {
        // The constructor allocates the native record and takes its sub-handles; the native call
        // fills that record through paramsObj's handle, and the returned status is not used here.
        CameraCalibrationParameters paramsObj = new CameraCalibrationParameters();
        nativeGetCameraParameters(paramsObj.getHandle(), getHandle(), mDeviceIndex);
        return paramsObj;
    }

    @Override
    public int close() {
        int ret = 0;
        if (mDeviceHandle == 0) {
            Log.e(TAG, " DEVICE_NOT_OPEN when close");
            return ErrorCode.kCameraNotOpened;
        }
        // The stream is stopped and destroyed before nativeClose, while the device handle is still
        // valid.
        if (mStreamImpl != null) {
            mStreamImpl.stop();
            destroyStream(mStreamImpl);
        }
        ret = nativeClose(mDeviceHandle, mDeviceIndex);
        // The handle is zeroed even if nativeClose fails, but cached resources are released only
        // on success, while the handle still names this device's cache entry.
        if (ret == 0) {
            destroyResource();
        }
        this.mDeviceHandle = 0L;

        return ret;
    }

    /**
     * Closes natively without stopping the stream or touching Cache. Unlike close, it zeroes the
     * handle only on success, so after a failure the handle stays set and the call can be
     * repeated.
     */
    public int phonePalmClose() {
        int ret = 0;
        if (mDeviceHandle == 0) {
            Log.e(TAG, " DEVICE_NOT_OPEN when close");
            return ErrorCode.kCameraNotOpened;
        }
        ret = nativeClose(mDeviceHandle, mDeviceIndex);
        if (ret == 0)
            this.mDeviceHandle = 0L;
        return ret;
    }

    @Override
    public long getDeviceHandle() {
        return getHandle();
    }

    @Override
    public int reboot() {
        if (mDeviceHandle == 0) {
            return ErrorCode.kCameraNotOpened;
        }
        int ret = nativeReboot(mDeviceHandle, mDeviceIndex);
        // After a successful reboot only the IR grant record is dropped from Cache; the
        // running-device and attach entries stay.
        if (ret == 0) {
            if (this.irDevice != null) {
                Cache.getInstance().removeGrant(this.irDevice.getUsbDevice());
            }
        }
        return ret;
    }


    /**
     * Null for instances built with the no-argument constructor.
     */
    public DtUsbDevice getIrDevice() {
        return irDevice;
    }
}
