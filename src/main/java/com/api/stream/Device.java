/*
 * Static facade that connects Android USB events to device objects. create fetches the UsbManager
 * and builds, or re-initializes, one DeviceAssistant, which registers a DtUsbManager receiver with
 * itself as both callback listeners. On attach the assistant requests permission for IR and RGB
 * devices. On grant it records the device in Cache and, for listed product IDs, passes it to
 * BaseDeviceImpl.doCreateDevice with the caller's DeviceListener; on detach it closes every
 * running device. The static helpers parse bus and device numbers from the USB device name and
 * open the file descriptor used by device code.
 */
package com.api.stream;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.api.stream.manager.DeviceState;
import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.DtUsbManager;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.manager.UsbType;

import java.util.Collection;
import java.util.Map;

/**
 * 公用类方法
 * ---端口获取，文件描述符
 */
public class Device {

    private static final String TAG = "Device";

    /**
     * Callbacks the caller receives about device objects: creation success with the running map,
     * creation failure, and destruction through close.
     */
    public interface DeviceListener {
        void onDeviceCreatedSuccess(IDevice device, int runningCount, Map<Long, IDevice> running, UsbMapTable.DeviceType currentType);

        /**
         * 连接或创建设备失败回调
         *
         * @param device IDevice接口，提供close方法
         */
        void onDeviceCreateFailed(IDevice device);

        void onDeviceDestroy(IDevice device);
    }

    /**
     * Set once by initUsbManager from the application context, then reused by getFd and
     * getDeviceCount.
     */
    protected static UsbManager mUsbManager;
    /**
     * A single assistant kept across create calls; close and removeDeviceListener dereference it,
     * so create must run first.
     */
    private static DeviceAssistant mDeviceAssistant;

    /**
     * @param deviceListener 用于关联设备的监听
     */
    public static void create(@NonNull Context context, @NonNull DeviceListener deviceListener, DtUsbManager.DeviceStateListener deviceStateListener) {
        // mUsbManager must exist before the assistant registers for USB events.
        initUsbManager(context);
        Log.d(TAG, "Device->create");
        // A second create reuses the assistant, swapping its listeners and registering the
        // receiver again.
        if (mDeviceAssistant == null) {
            mDeviceAssistant = new DeviceAssistant(context, deviceListener, deviceStateListener);
        } else {
            mDeviceAssistant.init(context, deviceListener, deviceStateListener);
        }
    }

    private static void initUsbManager(Context context) {
        if (mUsbManager == null) {
            mUsbManager = (UsbManager) context.getApplicationContext().getSystemService(Context.USB_SERVICE);
        }
    }

    /**
     * 关闭
     *
     * @param device IDevice接口
     */
    public static void close(IDevice device) {
        Log.d(TAG, "----------Device start close------------");
        if (device != null) {
            device.close();
        }
        // The destroy callback runs whenever a listener is set, even for a null device.
        if (mDeviceAssistant.mDeviceListener != null) {
            mDeviceAssistant.mDeviceListener.onDeviceDestroy(device);
        }
        Log.d(TAG, "----------Device end close------------");
    }

    public static void removeDeviceListener() {
        mDeviceAssistant.unregisterReceiver();
    }

    /**
     * Opens the USB device and returns its file descriptor, or -1 when openDevice returns null or
     * throws. The connection is stored on the DtUsbDevice, even when it is null, so
     * closeUsbDeviceConnection can release it later.
     */
    public static int getFd(DtUsbDevice device) {
        UsbDeviceConnection usbDeviceConnection = null;
        int fd = -1;
        try {
            usbDeviceConnection = mUsbManager.openDevice(device.getUsbDevice());
            if (usbDeviceConnection != null) {
                fd = usbDeviceConnection.getFileDescriptor();
            }
            device.setUsbDeviceConnection(usbDeviceConnection);
            Log.e(TAG, "Device.mUsbManager.openDevice(" + device.getUsbDevice().getDeviceName() + ") to fd:" + fd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fd;
    }

    /**
     * Closes the stored connection and clears it, so a second call does nothing.
     */
    protected static void closeUsbDeviceConnection(DtUsbDevice dtUsbDevice) {
        if (dtUsbDevice == null) {
            return;
        }
        try {
            if (dtUsbDevice.getUsbDeviceConnection() != null) {
                dtUsbDevice.getUsbDeviceConnection().close();
                Log.d(TAG, "device.getUsbDeviceConnection().close()");
                dtUsbDevice.setUsbDeviceConnection(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the bus number from the second-to-last part of the device name: "/dev/bus/usb/001/002"
     * splits into six parts and gives 1. A name with two or fewer parts gives 0.
     */
    public static int getBusNum(UsbDevice device) {
        String deviceName = "";
        if (!TextUtils.isEmpty(device.getDeviceName())) {
            deviceName = device.getDeviceName();
        }
        String[] data = null;
        if (!TextUtils.isEmpty(deviceName)) {
            data = deviceName.split("/");
        }
        return (data != null && data.length > 2) ? Integer.parseInt(data[data.length - 2]) : 0;
    }

    public static String getName(UsbDevice device) {
        return device.getProductName();
    }

    /**
     * Parses the same way as getBusNum but takes the last part: "/dev/bus/usb/001/002" gives 2.
     */
    public static int getDevNum(UsbDevice device) {
        String deviceName = "";
        if (!TextUtils.isEmpty(device.getDeviceName())) {
            deviceName = device.getDeviceName();
        }
        String[] data = null;
        if (!TextUtils.isEmpty(deviceName)) {
            data = deviceName.split("/");
        }
        return (data != null && data.length > 2) ? Integer.parseInt(data[data.length - 1]) : 0;
    }

    @Deprecated
    public static String getPort(UsbDevice device) {
        String deviceName = "";
        if (!TextUtils.isEmpty(device.getDeviceName())) {
            deviceName = device.getDeviceName();
        }
        String[] data = null;
        if (!TextUtils.isEmpty(deviceName)) {
            data = deviceName.split("/");
        }
        int devPath = (data != null && data.length > 2) ? Integer.parseInt(data[data.length - 1]) : 0;
        int busNum = (data != null && data.length > 2) ? Integer.parseInt(data[data.length - 2]) : 0;
        return CommonUtil.getInputDevicePort(busNum + "", devPath + "", device.getProductId());
    }

    public static String getUsbFs(UsbDevice device) {
        return device.getDeviceName();
    }

    /**
     * Replaces a null serial number with an empty string.
     */
    public static String getSerialNumber(UsbDevice device) {
        String serialNumber = device.getSerialNumber();
        if (serialNumber == null) {
            serialNumber = "";
        }
        return serialNumber;
    }

    /**
     * Counts attached USB devices that UsbMapTable classifies as IR; devices of other types are
     * ignored.
     */
    public static int getDeviceCount(Context context) {
        if (mUsbManager == null) {
            initUsbManager(context);
        }
        Collection<UsbDevice> usbDevices = mUsbManager.getDeviceList().values();
        int count = 0;
        for (UsbDevice device : usbDevices) {
            if (UsbMapTable.getInstance().queryDeviceType(device) == UsbType.IR) {
                count++;
            }
        }
        return count;
    }

    public static native void nativeSaveBitmap(byte[] data, int w, int h, int angle, String path);

    /**
     * Receives DtUsbManager callbacks and moves each DtUsbDevice through its states: attached,
     * granted or denied, and detached. Selected events are also forwarded to the caller's
     * DeviceStateListener.
     */
    static class DeviceAssistant implements DtUsbManager.DeviceStateListener, IInternalListener {
        private static final String TAG = "DeviceAssistant";
        private volatile DtUsbManager mDtUsbManager;
        private DtUsbManager.DeviceStateListener mDeviceStateListener;
        public DeviceListener mDeviceListener;

        /**
         * The receiver is registered as soon as the assistant is built, with this object as both
         * state listener and internal listener.
         */
        public DeviceAssistant(Context context, DeviceListener deviceListener, DtUsbManager.DeviceStateListener listener) {
            mDeviceListener = deviceListener;
            mDeviceStateListener = listener;
            mDtUsbManager = new DtUsbManager();
            mDtUsbManager.init(context, this, this);
            mDtUsbManager.registerReceiver();
        }

        /**
         * Marks the device granted and records it in Cache by type before the product check. A
         * granted IR or RGB device with an unlisted product ID is therefore recorded, but no
         * device object is created for it.
         */
        private void tryCreateDevice(DtUsbDevice device) {
            device.setState(DeviceState.GRANTED);
            if (device.getDeviceType() == UsbType.IR) {
                Cache.getInstance().recordIr(device);
            } else if (device.getDeviceType() == UsbType.RGB) {
                Cache.getInstance().recordRgb(device);
            }
            // 仅对支持的产品 ID 创建设备
            if (device.getUsbDevice().getProductId() == UsbMapTable.DeviceType.kHpV1.code
                    || device.getUsbDevice().getProductId() == UsbMapTable.DeviceType.kHpV2.code
                    || device.getUsbDevice().getProductId() == UsbMapTable.DeviceType.kHpV3.code
                    || device.getUsbDevice().getProductId() == UsbMapTable.DeviceType.kVeinshine01.code
                    || device.getUsbDevice().getProductId() == UsbMapTable.DeviceType.kVeinshine02.code
                    || device.getUsbDevice().getProductId() == UsbMapTable.DeviceType.kVeinshine02_vs.code
                    || device.getUsbDevice().getProductId() == UsbMapTable.DeviceType.kVeinshine01_vs.code
                    || device.getUsbDevice().getProductId() == UsbMapTable.DeviceType.kVeinshine01_vs_.code
                    || device.getUsbDevice().getProductId() == UsbMapTable.DeviceType.kVeinshine01_vs_1_.code
            ) {
                BaseDeviceImpl.doCreateDevice(device, null, mDeviceListener, Cache.getInstance().getDeviceRunning());
            }
        }

        /**
         * Points both listeners at the new ones, re-initializes the existing manager with this
         * context, and registers the receiver again.
         */
        public void init(Context context, DeviceListener deviceListener, DtUsbManager.DeviceStateListener listener) {
            mDeviceListener = deviceListener;
            mDeviceStateListener = listener;
            if (mDtUsbManager == null) {
                mDtUsbManager = new DtUsbManager();
            }
            if (mDtUsbManager != null) {
                mDtUsbManager.init(context, this, this);
            }
            mDtUsbManager.registerReceiver();
        }

        /**
         * Stops the search before unregistering; any exception is printed and swallowed.
         */
        public void unregisterReceiver() {
            try {
                if (mDtUsbManager != null) {
                    mDtUsbManager.stopSearch();
                    mDtUsbManager.unregisterReceiver();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDevicePermissionGranted(DtUsbDevice device) {
            if (device.getState() == DeviceState.ON_REQUESTING) {
                onDevicePermissionDenied(device);
            } else {
                tryCreateDevice(device);
            }
        }

        @Override
        public void onDevicePermissionDenied(DtUsbDevice device) {
            device.setState(DeviceState.DENIED);
        }

        @Override
        public void onAttached(DtUsbDevice device) {
            Log.d(TAG, "onAttached: start pid:0x" + Integer.toHexString(device.getUsbDevice().getProductId())
                    + " state:" + device.getState()
                    + " devNum:" + Device.getDevNum(device.getUsbDevice()));
            device.setState(DeviceState.ATTACHED);
            // The caller's listener hears about an attach only for devices tagged "1".
            if (mDeviceStateListener != null && "1".equals(device.getTag())) {
                mDeviceStateListener.onAttached(device);
            }

            // 避免重复提权
            if (device.getState() == DeviceState.ON_REQUESTING) {
                if (System.currentTimeMillis() - device.getRequestTimestamp() > 3000) {
                    device.setState(DeviceState.ATTACHED);
                    mDtUsbManager.requestDevicePermission(device);
                    Log.d(TAG, "onAttached: end device requestDevicePermission .");
                }
                Log.d(TAG, "onAttached: end device requesting .");
            } else {
                // Only IR and RGB devices get a permission request; other types are logged and
                // left attached.
                if (device.getDeviceType() == UsbType.IR || device.getDeviceType() == UsbType.RGB) {
                    mDtUsbManager.requestDevicePermission(device);
                } else {
                    Log.d(TAG, "onAttached: end pid:0x" + Integer.toHexString(device.getUsbDevice().getProductId()) + " 其他类型");
                }
            }
        }

        @Override
        public void onDetached(DtUsbDevice device) {
            if (device == null) {
                if (mDeviceStateListener != null) {
                    mDeviceStateListener.onDetached(null);
                }
                return;
            }
            device.setState(DeviceState.DETACHED);
            if (mDeviceStateListener != null) {
                mDeviceStateListener.onDetached(device);
            }
            Collection<IDevice> devices = Cache.getInstance().getDeviceRunning().values();
            for (IDevice tmpDevice : devices) {
                Device.close(tmpDevice);
            }
        }

        @Override
        public void onDeviceCreateFailExist(DtUsbDevice irDevice) {
            Map<Long, IDevice> devices = Cache.getInstance().getDeviceRunning();
            Log.i(TAG, "onCreateDeviceFailed find the same device ");
            for (IDevice device : devices.values()) {
                if (((BaseDeviceImpl) device).getIrDevice() == irDevice) {
                    mDeviceListener.onDeviceCreateFailed(device);
                    Device.close(device);
                    Cache.getInstance().reset();
                    ((BaseDeviceImpl) device).mDeviceHandle = 0;
                }
            }
        }
    }

}
