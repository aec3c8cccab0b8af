/*
 * Pairs an RGB or IR USB camera with companion devices of the opposite type held in the shared
 * Cache, and declares three native hooks. matchDevice reads the cached companion list, filters it
 * by product type, bus number and open state, then orders the survivors so that one whose device
 * number is adjacent to the input's comes first.
 */
package com.api.stream;

import android.text.TextUtils;
import android.util.Log;

import com.api.stream.manager.DeviceState;
import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.UsbType;

import java.util.LinkedList;
import java.util.List;

public class Utility {

    private static final String TAG = Utility.class.getSimpleName();

    /**
     * Returns a new list, never null; it is empty when nothing qualifies or the type is neither
     * RGB nor IR. A candidate must share product type and bus number and must not be OPENED.
     * Example: input devNum 5 on bus 2, with items devNum 9 then 4 on bus 2 whose ports compare
     * equal, gives [devNum 4, devNum 9].
     */
    protected static List<DtUsbDevice> matchDevice(DtUsbDevice device) {
        int busNum = Device.getBusNum(device.getUsbDevice());
        int devNum = Device.getDevNum(device.getUsbDevice());
        LinkedList<DtUsbDevice> deviceList = new LinkedList<>();
        DtUsbDevice usbDevice = null;
        Log.d(TAG, new StringBuilder("matchDevice search...")
                .append("mIrDeviceList.length=").append(Cache.getInstance().getIrDeviceListSize())
                .append("\tmRgbDeviceList.length=").append(Cache.getInstance().getRgbDeviceListSize())
                .toString());
        // Each branch searches the companion's list: an RGB device is matched against IR entries
        // and an IR device against RGB entries. Other types fall through with an empty result.
        switch (device.getDeviceType()) {
            case RGB:
                for (DtUsbDevice item : Cache.getInstance().getIrDeviceList()) {
                    if (device.getProductType() == item.getProductType()
                            && item.getDeviceType() == UsbType.IR) {
                        if (busNum == Device.getBusNum(item.getUsbDevice()) && item.getState() != DeviceState.OPENED) {
                            if (CommonUtil.comparePort(device, item)) {
                                Log.d(TAG, "matchDevice search...rgbUsbDevice success");
                                // Adjacent means the device numbers differ by exactly 1. Only the
                                // last adjacent item seen is kept here, and it is not also
                                // appended to the list.
                                if (Math.abs(devNum - Device.getDevNum(item.getUsbDevice())) == 1) {
                                    usbDevice = item;
                                } else {
                                    // 匹配成功
                                    deviceList.add(item);
                                }
                            } else if (TextUtils.isEmpty(device.getDevPort())) {
                                Log.e(TAG, " port is null try add to list");
                                deviceList.add(item);
                            }
                        }
                    }
                }
                break;
            case IR:
                for (DtUsbDevice item : Cache.getInstance().getRgbDeviceList()) {
                    if (device.getProductType() == item.getProductType()
                            && item.getDeviceType() == UsbType.RGB) {
                        if (busNum == Device.getBusNum(item.getUsbDevice()) && item.getState() != DeviceState.OPENED) {
                            if (CommonUtil.comparePort(device, item)) {
                                Log.d(TAG, "matchDevice search...irUsbDevice success");
                                if (Math.abs(devNum - Device.getDevNum(item.getUsbDevice())) == 1) {
                                    usbDevice = item;
                                } else {
                                    // 匹配成功
                                    deviceList.add(item);
                                }
                            } else if (TextUtils.isEmpty(device.getDevPort())) {
                                Log.e(TAG, " port is null try add to list");
                                deviceList.add(item);
                            }
                        }
                    }
                }
                break;
        }
        // Prepending puts the adjacent match at index 0, ahead of every other candidate.
        if (usbDevice != null) {
            deviceList.add(0, usbDevice);
        }
        if (deviceList.size() == 0) {
            Log.d(TAG, "matchDeviceList size==0");
        }
        return deviceList;
    }

    /**
     * 启用内存泄露检测，在程序中调用
     */
    public static native void startMonitoringAllThreads();

    /**
     * This method is native like its neighbours, so calling it before the library that implements
     * it is loaded throws UnsatisfiedLinkError.
     */
    public static native void saveData(byte[] data);

    /**
     * 一个快照采集对所有有内存泄漏的线程进行检测
     */
    public static native void writeLeaksToFile(String threadType);
}
