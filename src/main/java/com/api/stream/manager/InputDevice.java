/*
 * Holds the identity and location of one input device: vendor and product IDs, names, sysfs and
 * device paths, bus and device numbers and port, all public and unset until filled.
 */
package com.api.stream.manager;

public class InputDevice {
    public int vendorId;
    public int productId;
    public String name;
    public String phys;
    public String sysfs;
    public String busNum;
    public String devNum;
    public String devPath;
    public String port;

    @Override
    public String toString() {
        return "InputDevice{" +
                "vendorId=" + Integer.toHexString(vendorId) +
                ", productId=" + Integer.toHexString(productId) +
                ", name='" + name + '\'' +
                ", phys='" + phys + '\'' +
                ", sysfs='" + sysfs + '\'' +
                ", busNum='" + busNum + '\'' +
                ", devNum='" + devNum + '\'' +
                ", devPath='" + devPath + '\'' +
                ", port='" + port + '\'' +
                '}';
    }
}
