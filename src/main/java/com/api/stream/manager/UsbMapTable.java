/*
 * Classifies USB devices by product ID. Four tables map product IDs to names, split by structured
 * light versus TOF and by IR versus RGB. queryDeviceType and queryProductType test only key
 * membership in them and never read the names. A lazily created singleton builds the tables once
 * in its constructor. DeviceType lists product codes as constants, and DtUsbManager compares
 * product IDs with its kAurora900 and kAurora910 codes.
 */
package com.api.stream.manager;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;
import java.util.Map;

public final class UsbMapTable {
    /**
     * Each key is a USB product ID and each value a display name; only the keys affect
     * classification.
     */
    private Map<Integer, String> mStructLightIRMap;
    private Map<Integer, String> mStructLightRGBMap;
    private Map<Integer, String> mTofIRMap;
    private Map<Integer, String> mTofRGBMap;
    public static UsbMapTable mUsbMamTableInstance;

    /**
     * Locks on the class for every call, so only one instance is built even if the main and search
     * threads race on the first call.
     */
    public static UsbMapTable getInstance() {
        synchronized (UsbMapTable.class) {
            if (mUsbMamTableInstance == null) {
                mUsbMamTableInstance = new UsbMapTable();
            }
        }
        return mUsbMamTableInstance;
    }

    /**
     * 构造方法：在这个方法中初始化Map；
     */
    private UsbMapTable() {
        // initRgbMap fills both RGB tables, so all four exist before any query.
        initStructLightIRMap();
        initRgbMap();
        initTofIRMap();
    }


    /**
     * 构建结构光表
     */
    private void initStructLightIRMap() {
        mStructLightIRMap = new HashMap<>(16);
        // 阿拉丁
        mStructLightIRMap.put(4865, "Aurora 300i");
        mStructLightIRMap.put(5377, "Aurora 500i");
        mStructLightIRMap.put(4864, "Aurora 300");
        mStructLightIRMap.put(5376, "Aurora 500");
        mStructLightIRMap.put(5378, "Aurora 500f");

        // 阿拉丁第二代
        mStructLightIRMap.put(6400, "Aurora 900");
        mStructLightIRMap.put(6416, "Aurora 910");
        // The key is present, so queryDeviceType reports this product ID as IR and
        // queryProductType as structured light despite the name.
        mStructLightIRMap.put(2848, "Aurora UNDEFINE");

        // 海沃德峡谷
        mStructLightIRMap.put(12544, "HP V1");
        mStructLightIRMap.put(12545, "HP V2");
        mStructLightIRMap.put(12546, "HP V3");

        //血峡谷
        mStructLightIRMap.put(25092, "Veinshine01");
        mStructLightIRMap.put(25093, "Veinshine02");
        mStructLightIRMap.put(4105, "Veinshine01 vs");
        mStructLightIRMap.put(12592, "Veinshine01 vs_");
        mStructLightIRMap.put(12624, "Veinshine01 vs_1_");
        mStructLightIRMap.put(8201, "Veinshine02 vs");
    }


    /**
     * 构建TOF表
     */
    private void initTofIRMap() {
        mTofIRMap = new HashMap<>(4);
        // These four IDs are classified as IR and TOF.
        mTofIRMap.put(8705, "Stellar 200i");
        mTofIRMap.put(8704, "Stellar 200");
        mTofIRMap.put(9216, "Stellar 400");
        mTofIRMap.put(9248, "Stellar 420");
    }

    private void initRgbMap() {
        this.mStructLightRGBMap = new HashMap<>(4);
        this.mTofRGBMap = new HashMap<>(4);
        // 结构光
        mStructLightRGBMap.put(16, "AR0230");
        // TOF
        mTofRGBMap.put(32, "HM2131");
        mTofRGBMap.put(48, "OV9712");
        mTofRGBMap.put(64, "SC2310");
    }

    @Deprecated
    public static boolean isMatchSameDeviceType(ProductType productType, int RGBPID, int IRPID) {
        if (productType == ProductType.STRUCTURED_LIGHT) {
            if (RGBPID == 0x0010 && IRPID == 0x1300
                    || RGBPID == 0x1300 && IRPID == 0x0010)
                return true;
        } else if (productType == ProductType.TOF) {
            // OV9712
            if (RGBPID == 0x0030 && IRPID == 0x2200
                    ||
                    // SC2310
                    RGBPID == 0x0040 && IRPID == 0x2400
                    ||
                    // SC2310
                    RGBPID == 0x0040 && IRPID == 0x2420
                    ||
                    RGBPID == 0x2200 && IRPID == 0x0030
                    ||
                    RGBPID == 0x2400 && IRPID == 0x0040
                    ||
                    RGBPID == 0x2420 && IRPID == 0x0040)
                return true;
        }
        return false;
    }

    /**
     * Returned by queryProductType; UNDEFINE means the product ID is in none of the four tables.
     */
    public enum ProductType {
        /**
         * 结构光
         */
        STRUCTURED_LIGHT,
        /**
         * Tof
         */
        TOF,
        UNDEFINE
    }

    /**
     * Product-ID constants, many matching keys in the tables above.
     */
    public enum DeviceType {
        Unspecified(0x0000, "未知类型"),
        kHpV1(12544, "HPV1"),
        kHpV2(12545, "HPV2"),
        kHpV3(12546, "HPV3"),

        /**
         * 血峡谷
         */
        kVeinshine01(25092, "Veinshine01"),// 0x6204
        kVeinshine02(25093, "Veinshine02"),
        kVeinshine01_vs(4105, "Veinshine01_vs"),// 0x1009
        kVeinshine01_vs_(12592, "Veinshine01_vs_"),// 0x3130
        kVeinshine01_vs_1_(12624, "Veinshine01_vs_1_"),// 0x3150
        kVeinshine02_vs(8201, "Veinshine02_vs"),// 0x2009

        //阿拉丁
        kAurora300(4864, "Aurora300"),
        kAurora500(5376, "Aurora500"),
        kAurora700(5888, "Aurora700"),
        kAurora710(5904, "Aurora710"),
        kAurora900(6400, "Aurora900"),
        kAurora910(6416, "Aurora910"),

        //星辰
        kStellar200(8704, "Stellar200"),
        kStellar400(9216, "Stellar400"),
        kStellar420(9248, "Stellar420"),

        kIceberg(0xFFB, "Iceberg"),
        kStof(0xFFC, "Stof");

        /**
         * The product ID that callers compare with UsbDevice.getProductId().
         */
        public int code;
        private String name;

        DeviceType(int code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    /**
     * 确认该设备是否有定义，UsbType
     *
     * @param device 检查的对象
     * @return
     */
    public UsbType queryDeviceType(UsbDevice device) {
        // The IR tables are checked before the RGB tables, so an ID present in both would count as
        // IR. For example, 8705 gives IR, 16 gives RGB, and an unlisted ID gives UNDEFINE.
        UsbType type = UsbType.UNDEFINE;
        int devicePID = device.getProductId();

        // 查询是否在结构光IR中
        // the map is '<PID,deviceType>' so get key will be Product ID
        // the value is deviceType: such as "Aurora 300i", "HP V1", "Stellar 200i","AR0230"
        if (mStructLightIRMap.containsKey(devicePID)
                ||
                // 查询Tof IR表中
                mTofIRMap.containsKey(devicePID)) {
            type = UsbType.IR;
        }

        // 查询是否在tof的RGB表中
        else if (mTofRGBMap.containsKey(devicePID)
                ||
                // 查询结构光RGB表中
                mStructLightRGBMap.containsKey(devicePID)) {
            type = UsbType.RGB;
        }
        return type;
    }

    /**
     * 确认该设备是否有定义,判断该USB设备是结构光还是tof的
     *
     * @param device
     * @return
     */
    public ProductType queryProductType(UsbDevice device) {

        ProductType type = ProductType.UNDEFINE;

        int deviceIRPID = device.getProductId();
        //判断是否属于结构光
        if (mStructLightIRMap.containsKey(deviceIRPID)
                || mStructLightRGBMap.containsKey(deviceIRPID)) {
            type = ProductType.STRUCTURED_LIGHT;
            //判断是否是Tof
        } else if (mTofIRMap.containsKey(deviceIRPID)
                || mTofRGBMap.containsKey(deviceIRPID)) {
            type = ProductType.TOF;
        }

        return type;
    }

}
