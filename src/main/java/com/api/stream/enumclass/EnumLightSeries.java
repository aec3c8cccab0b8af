/*
 * Two constants naming the green and blue palm-light series.
 */
package com.api.stream.enumclass;

public enum EnumLightSeries {
    PALM_LIGHT_GREEN_SERIES,// 绿系列
    PALM_LIGHT_BLUE_SERIES// 蓝系列
}
