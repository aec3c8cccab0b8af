/*
 * Holds one USB device together with the state the manager tracks for it: its Android UsbDevice,
 * context, USB type, product type, permission request time, open connection, tag and port. The
 * constructor is package-private, so instances are created within the manager package. The
 * remaining fields are set afterwards through their setters and read back unchanged.
 */
package com.api.stream.manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public class DtUsbDevice {

    private UsbDevice mUsbDevice;
    private Context mContext;

    /**
     * Zero until setRequestTimestamp is called; the class only stores this value.
     */
    private long mRequestTimestamp;

    /**
     * Starts as ATTACHED for every new instance; only setState changes it.
     */
    private DeviceState mState = DeviceState.ATTACHED;// 外接USB设备状态
    private UsbType mUsbType = UsbType.UNDEFINE;
    private UsbMapTable.ProductType mProductType = UsbMapTable.ProductType.UNDEFINE;// 产品型号
    private String devPort;

    DtUsbDevice(Context context, UsbDevice usbDevice, UsbType usbType, UsbMapTable.ProductType productType) {
        this.mContext = context;
        this.mUsbDevice = usbDevice;
        this.mUsbType = usbType;
        this.mProductType = productType;
    }

    /**
     * Null until setUsbDeviceConnection is called, so getUsbDeviceConnection may return null.
     */
    private UsbDeviceConnection usbDeviceConnection;
    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }


    public String getTag() {
        return tag;
    }

    public long getRequestTimestamp() {
        return mRequestTimestamp;
    }

    public void setRequestTimestamp(long requestTimestamp) {
        this.mRequestTimestamp = requestTimestamp;
    }

    public DeviceState getState() {
        return mState;
    }

    public void setState(DeviceState state) {
        this.mState = state;
    }

    /**
     * Reads the id from the wrapped UsbDevice on each call, so it throws NullPointerException if
     * setUsbDevice was given null.
     */
    int getProductId() {
        return mUsbDevice.getProductId();
    }

    public UsbType getDeviceType() {
        return mUsbType;
    }

    public UsbMapTable.ProductType getProductType() {
        return mProductType;
    }

    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbDeviceConnection;
    }

    public void setUsbDeviceConnection(UsbDeviceConnection usbDeviceConnection) {
        this.usbDeviceConnection = usbDeviceConnection;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        mUsbDevice = usbDevice;
    }

    public String getDevPort() {
        return devPort;
    }

    public void setDevPort(String devPort) {
        this.devPort = devPort;
    }

    @Override
    public String toString() {
        // Includes the context but leaves out the tag and the connection.
        return new StringBuilder("DtUsbDevice{mUsbDevice=").append(mUsbDevice)
                .append(", mContext=").append(mContext)
                .append(", mRequsetTimestamp=").append(mRequestTimestamp)
                .append(", mState=").append(mState)
                .append(", mUsbType=").append(mUsbType)
                .append(", mProductType=").append(mProductType)
                .append(", devPort='").append(devPort).append('\'')
                .append('}')
                .toString();
    }
}
