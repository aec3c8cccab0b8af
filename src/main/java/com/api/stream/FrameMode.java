package com.api.stream;

public enum FrameMode {
    kInvalid(0x00000000),
    kRes320x240RgbJpeg(0x00000001),
    kRes400x256RgbJpeg(0x00000002),
    kRes480x640RgbJpeg(0x00000003),
    kRes640x480RgbJpeg(0x00000004),
    kRes800x512RgbJpeg(0x00000005),
    kRes960x1280RgbJpeg(0x00000006),
    kRes1080x1920RgbJpeg(0x00000007),
    kRes1280x960RgbJpeg(0x00000008),
    kRes1600x1080RgbJpeg(0x00000009),
    kRes320x200Ir8Bit(0x0000000A),
    kRes320x240Ir8Bit(0x0000000B),
    kRes400x640Ir8Bit(0x0000000C),
    kRes400x640Ir16Bit(0x0000000D),
    kRes480x300Ir8Bit(0x0000000E),
    kRes480x640Ir8Bit(0x0000000F),
    kRes480x640Ir16Bit(0x00000010),
    kRes640x400Ir8Bit(0x00000011),
    kRes640x480Ir8Bit(0x00000012),
    kRes650x800Ir8Bit(0x00000013),
    kRes736x480Ir8Bit(0x00000014),
    kRes800x1280Ir8Bit(0x00000015),
    kRes800x1280Ir16Bit(0x00000016),

    kRes240x180Depth16Bit(0x00000017),
    kRes640x480Depth16Bit(0x00000018),
    kRes400x640Depth16Bit(0x00000019),
    kRes480x640Depth16Bit(0x0000001A),
    kRes800x1280Depth16Bit(0x0000001B),

    kRes320x200RgbYuv(0x0000001C),
    kRes480x300RgbYuv(0x0000001D),
    kRes640x400RgbYuv(0x0000001E),;

    private int value;

    FrameMode(int value) {
        this.value = value;
    }

    /**
     * Matches on the stored value, not the ordinal; an unknown value returns null, so callers must
     * check before use.
     */
    public static FrameMode getEnumType(int type){
        FrameMode[] m = FrameMode.values();
        for (FrameMode sm : m) {
            if (sm.toInt() == type) {
                return sm;
            }
        }
        return null;
    }

    /**
     * This table is separate from the enum values and does not line up with them: 0x07 gives
     * "kRes1280x960RgbJpeg" while the enum maps 0x07 to kRes1080x1920RgbJpeg. Unmatched values,
     * including 0x16 to 0x1E, return an empty string.
     */
    public static String getDesType(int type){
        String tag = "";
        switch (type) {
            case 0x00000000:
                tag = "kInvalid";
                break;
            case 0x00000001:
                tag = "kRes320x240RgbJpeg";
                break;
            case 0x00000002:
                tag = "kRes400x256RgbJpeg";
                break;
            case 0x00000003:
                tag = "kRes480x640RgbJpeg";
                break;
            case 0x00000004:
                tag = "kRes640x480RgbJpeg";
                break;
            case 0x00000005:
                tag = "kRes800x512RgbJpeg";
                break;
            case 0x00000006:
                tag = "kRes960x1280RgbJpeg";
                break;
            case 0x00000007:
                tag = "kRes1280x960RgbJpeg";
                break;
            case 0x00000008:
                tag = "kRes1600x1080RgbJpeg";
                break;
            case 0x00000009:
                tag = "kRes320x240Ir8Bit";
                break;
            case 0x0000000A:
                tag = "kRes400x640Ir8Bit";
                break;
            case 0x0000000B:
                tag = "kRes400x640Ir16Bit";
                break;
            case 0x0000000C:
                tag = "kRes480x640Ir8Bit";
                break;
            case 0x0000000D:
                tag = "kRes480x640Ir16Bit";
                break;
            case 0x0000000E:
                tag = "kRes640x480Ir8Bit";
                break;
            case 0x0000000F:
                tag = "kRes800x1280Ir8Bit";
                break;
            case 0x00000010:
                tag = "kRes800x1280Ir16Bit";
                break;
            case 0x00000011:
                tag = "kRes240x180Depth16Bit";
                break;
            case 0x00000012:
                tag = "kRes640x480Depth16Bit";
                break;
            case 0x00000013:
                tag = "kRes400x640Depth16Bit";
                break;
            case 0x00000014:
                tag = "kRes480x640Depth16Bit";
                break;
            case 0x00000015:
                tag = "kRes800x1280Depth16Bit";
                break;
            default:

                break;
        }
        return tag;
    }

    public int toInt(){
        return value;
    }
}
