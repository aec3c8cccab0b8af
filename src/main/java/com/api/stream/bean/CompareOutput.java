/*
 * Holds a comparison result code and two float scores as public fields.
 */
package com.api.stream.bean;

public class CompareOutput {

    /**
     * 比对结果
     */
    public int result;

    /**
     * R图分数
     */
    public float rgbScore;

    /**
     * IR图分数
     */
    public float irScore;

    @Override
    public String toString() {
        // Prints irScore before rgbScore, the reverse of the field order.
        return new StringBuilder("CompareOutput{")
                .append("result=").append(result)
                .append(", irScore=").append(irScore)
                .append(", rgbScore=").append(rgbScore)
                .append('}')
                .toString();
    }
}
