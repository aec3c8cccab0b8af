package com.api.stream.bean;

import java.util.Arrays;

/**
 * Per-frame extras; the arrays start as four zeros so readers can index them without a null check,
 * unless a caller replaces them.
 */
public class ExtraFrameInfo {

    /**
     * p-sensor传感器读数值
     * p-sensor[0]: 距离传感器返回值，需要距离传感器调节成功后返回有效值，代表距离值，值越大代表距离越近（不设置距离传感器，该值返回0）
     * p-sensor[1]: 反射传感器原始值，0为无反射强度，6 以下距离接近
     * p-sensor[2]: 环境光传感器值
     * p-sensor[3]: 保留
     */
    public int[] pSensorValue = {0, 0, 0, 0};

    /**
     * 掌中心区域中心坐标(掌侧\掌背)
     * 0: rect.x
     * 1: rect.y
     * 2: rect.width
     * 3: rect.height
     */
    public int[] palmRoi = {0, 0, 0, 0};

    /***
     * 光源模式：
     * 0：DETECT_MODE_DEFAULT 正常模式
     * 1：DETECT_MODE_REPORT 手掌检测模式
     */
    public int lightMode = 0;

    @Override
    public String toString() {
        // Arrays.toString is used so logs show contents rather than array identity.
        return new StringBuilder("ExtraFramesInfo{")
                .append("pSensorValue=").append(Arrays.toString(pSensorValue))
                .append(", palmRoi=").append(Arrays.toString(palmRoi))
                .append(", lightMode=").append(lightMode)
                .append('}')
                .toString();
    }
}
