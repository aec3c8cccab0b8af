/*
 * Lists camera output modes by resolution and format: JPEG or YUV colour, 8- or 16-bit IR, and
 * 16-bit depth. Each mode carries an integer code so modes can be passed around as plain ints.
 */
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
     * Scans values() in order. An unlisted code returns null, for example 0x1F, which is one past
     * the last constant.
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

    public static String getDesType(int type){
        FrameMode mode = getEnumType(type);
        // An unknown code gives an empty string instead of null, so the result can be appended or
        // logged directly.
        return mode == null ? "" : mode.name();
    }

    public int toInt(){
        return value;
    }
}
