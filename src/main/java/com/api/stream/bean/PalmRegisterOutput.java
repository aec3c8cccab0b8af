/*
 * Holds a registration result: the same code, feature arrays, skeleton, stage scores and palm type
 * as ExtractOutput, plus two groups of four rectangle ints. All fields are public and stay at
 * their defaults until assigned.
 */
package com.api.stream.bean;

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
    /**
     * palmRectX through palmRectH form one group of four ints, all 0 until assigned.
     */
    public int palmRectY;
    public int palmRectW;
    public int palmRectH;

    /**
     * 采集时掌心区域中心坐标
     */
    public int palmCenterRectX;
    /**
     * palmCenterRectX through palmCenterRectH form a second group of four ints, separate from the
     * palmRect group.
     */
    public int palmCenterRectY;
    public int palmCenterRectW;
    public int palmCenterRectH;

    /**
     * Prints every field except stageScores, and shows arrays only as their lengths or as null, so
     * score maps never appear in this log line.
     */
    @Override
    public String toString() {
        return new StringBuilder("PalmRegisterOutput{")
                .append("result=").append(result)
                .append(rgbFeature != null ? ", rgbFeature.length=" + rgbFeature.length : ", rgbFeature is null")
                .append(irFeature != null ? ", irFeature.length=" + irFeature.length : ", irFeature is null")
                .append(skeleton != null ? ", skeleton.length=" + skeleton.length : ", skeleton is null")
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
