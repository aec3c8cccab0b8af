/*
 * Holds an extraction result: a code, three byte arrays, per-stage scores and a palm type.
 * toString summarises the arrays by length and flattens the score map through getScoresText.
 */
package com.api.stream.bean;

import java.util.Map;

public class ExtractOutput {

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
     * Returns the literal text "null" for a null or empty map. Entries are joined with no
     * separator, in the map's own iteration order: {0=0.9, 1=0.1} gives "stage:0 ,score:0.9stage:1
     * ,score:0.1".
     */
    private String getScoresText() {
        if (stageScores == null || stageScores.isEmpty()) return "null";
        StringBuilder scoreStr = new StringBuilder();
        for (Map.Entry<Integer, Float> entry : stageScores.entrySet()) {
            scoreStr.append("stage:").append(entry.getKey()).append(" ,score:").append(entry.getValue());
        }
        return scoreStr.toString();
    }

    /**
     * Null-safe for every array.
     */
    @Override
    public String toString() {
        // Arrays appear only as their lengths, so large feature data never reaches the log.
        return new StringBuilder("ExtractOutput{")
                .append("result=").append(result)
                .append(", scores =").append(getScoresText())
                .append(rgbFeature != null ? ", rgbFeature.length=" + rgbFeature.length : ", rgbFeature is null,")
                .append(irFeature != null ? ", irFeature.length=" + irFeature.length : ", irFeature is null,")
                .append(skeleton != null ? ", skeleton.length=" + skeleton.length : ", skeleton is null")
                .append(", palmType=").append(palmType)
                .append('}')
                .toString();
    }
}
