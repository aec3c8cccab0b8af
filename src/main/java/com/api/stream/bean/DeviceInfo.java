/*
 * Describes one device with four string fields and two int ids, exposed both as public fields and
 * through plain getters and setters. The setters do no validation or null checks. toString gives a
 * log line built from the string fields.
 */
package com.api.stream.bean;

public class DeviceInfo {

    /**
     * 设备名称
     */
    public String device_name;
    /**
     * 序列号
     */
    public String serial_num;

    /**
     * 请求范例使用的sdk的版本
     */
    public String palm_sdk_version;

    /**
     * 硬件固件版本号
     */
    public String firmware_version;
    /**
     * pid and vid default to 0 until set.
     */
    public int pid;
    public int vid;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getSerial_num() {
        return serial_num;
    }

    public void setSerial_num(String serial_num) {
        this.serial_num = serial_num;
    }

    public String getPalm_sdk_version() {
        return palm_sdk_version;
    }

    public void setPalm_sdk_version(String palm_sdk_version) {
        this.palm_sdk_version = palm_sdk_version;
    }

    public String getFirmware_version() {
        return firmware_version;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }


    @Override
    public String toString() {
        // The header reads DeviceVersionInfo rather than the class name, and pid and vid are left
        // out, so two devices differing only in ids log identically.
        return new StringBuilder("DeviceVersionInfo{")
                .append("device_name='").append(device_name).append('\'')
                .append(", serial_num='").append(serial_num).append('\'')
                .append(", palm_sdk_version='").append(palm_sdk_version).append('\'')
                .append(", firmware_version='").append(firmware_version).append('\'')
                .append('}')
                .toString();
    }
}
