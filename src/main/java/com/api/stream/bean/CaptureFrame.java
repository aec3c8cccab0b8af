package com.api.stream.bean;

import java.util.Map;

/**
 * Mutable frame result filled per capture; the arrays and map may be null unless the producer sets
 * them.
 */
public class CaptureFrame {

    /**
     * p-sensor传感器读数值
     * p-sensor[0]: 距离传感器返回值，需要距离传感器调节成功后返回有效值，代表距离值，值越大代表距离越近（不设置距离传感器，该值返回0）
     * p-sensor[1]: 反射传感器原始值，0为无反射强度，6 以下距离接近
     * p-sensor[2]: 环境光传感器值
     * p-sensor[3]: 保留
     */
    public int[] pSensorValue = {0, 0, 0, 0};

    /**
     * 采集时的手掌区域中心坐标
     */
    public int palmRectX;
    public int palmRectY;
    public int palmRectW;
    public int palmRectH;

    /**
     * 采集时掌心区域中心坐标(手掌整体区域)
     */
    public int palmCenterRectX;
    /**
     * The rect fields are separate ints, so X/Y/W/H must be set together to stay consistent.
     */
    public int palmCenterRectY;
    public int palmCenterRectW;
    public int palmCenterRectH;

    /**
     * 各算法环节分数
     * 0 质量
     * 1 可疑度
     */
    public Map<Integer, Float> stageScores;

    /**
     * rgb图
     */
    public byte[] rgbData;

    /**
     * ir图
     */
    public byte[] irData;

    /**
     * Rgb图的 feature
     */
    public byte[] rgbFeature;

    /**
     * Ir图的 feature
     */
    public byte[] irFeature;

    /**
     * Base64 strings are kept independently of rgbData and irData; nothing here keeps them in
     * sync.
     */
    public String rgbBase64;

    public String irBase64;

    /**
     * 骨骼信息
     */
    public byte[] skeleton;

    /**
     * rgb图宽
     */
    public int rgbCols;

    /**
     * rgb图高
     */
    public int rgbRows;

    /**
     * ir图宽
     */
    public int irCols;

    /**
     * ir图高
     */
    public int irRows;

    /**
     * 掌类型, 0表示掌心, 1表示手背
     */
    public int palmType;
}
