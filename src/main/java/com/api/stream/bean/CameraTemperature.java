/*
 * Holds four temperature readings as public floats, each 0.0 until assigned, with a toString for
 * logging.
 */
package com.api.stream.bean;

public class CameraTemperature {

    /**
     * 主板温度
     */
    public float temperatureMainBoard;

    /**
     * LED板温度
     */
    public float temperatureLedBoard;

    /**
     * cpu温度
     */
    public float temperatureCpu;

    /**
     * RGB芯片温度
     */
    public float temperatureRgbSensor;


    /**
     * Prints all four fields by name in declaration order, for example
     * CameraTemperature{temperatureMainBoard=0.0, ...}.
     */
    @Override
    public String toString() {
        return new StringBuilder("CameraTemperature{")
                .append("temperatureMainBoard=").append(temperatureMainBoard)
                .append(", temperatureLedBoard=").append(temperatureLedBoard)
                .append(", temperatureCpu=").append(temperatureCpu)
                .append(", temperatureRgbSensor=").append(temperatureRgbSensor)
                .append('}')
                .toString();
    }
}
