package com.api.stream.bean;

import app.text.TextBuilder;

import java.util.Map;

/**
 * 注册结果
 */
public class PalmRegisterOutput {

    /**
     * 【注册结果码】
     */
    public int result;

    /**
     * 【rgb特征】
     */
    public byte[] rgbFeature;

    /**
     * 【ir特征】
     */
    public byte[] irFeature;

    /**
     * 【骨骼信息】
     */
    public byte[] skeleton;

    /**
     * 各算法环节分数
     * 0 质量
     * 1 可疑度
     */
    public Map<Integer, Float> stageScores;

    /**
     * 掌类型, 0表示掌心, 1表示手背
     */
    public int palmType;

    /**
     * 采集时的手掌区域中心坐标
     */
    public int palmRectX;
    public int palmRectY;
    public int palmRectW;
    public int palmRectH;

    /**
     * 采集时掌心区域中心坐标
     */
    public int palmCenterRectX;
    public int palmCenterRectY;
    public int palmCenterRectW;
    public int palmCenterRectH;

    @Override
    public String toString() {
        return TextBuilder.newBuilder("PalmRegisterOutput{")
                .append("result=").append(result)
                .append(rgbFeature != null ? TextBuilder.newBuilder(", rgbFeature.length=").append(rgbFeature.length).toString() : ", rgbFeature is null")
                .append(irFeature != null ? TextBuilder.newBuilder(", irFeature.length=").append(irFeature.length).toString() : ", irFeature is null")
                .append(skeleton != null ? TextBuilder.newBuilder(", skeleton.length=").append(skeleton.length).toString() : ", skeleton is null")
                .append(", palmType=").append(palmType)
                .append(", palmRectX=").append(palmRectX)
                .append(", palmRectY=").append(palmRectY)
                .append(", palmRectW=").append(palmRectW)
                .append(", palmRectH=").append(palmRectH)
                .append(", palmCenterRectX=").append(palmCenterRectX)
                .append(", palmCenterRectY=").append(palmCenterRectY)
                .append(", palmCenterRectW=").append(palmCenterRectW)
                .append(", palmCenterRectH=").append(palmCenterRectH)
                .append('}')
                .toString();
    }

}
