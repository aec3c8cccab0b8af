package com.api.stream;

import java.util.List;

/**
 * 定义设备接口
 */
public interface IDevice {


    /**
     * 打开设备
     *
     * @return 返回具体错误码
     * @see ErrorCode
     */

    int open(IOpenCallback callback);

    /**
     * 获取支持的流类型
     *
     * @return 返回支持的流类型
     * @see StreamType
     */
    List<StreamType> getDeviceSupportStreamType();

    /**
     * 根据流类型创建对应的流
     *
     * @param type 流类型
     * @return 返回创建的流对象
     * @see IStream
     * @see StreamType
     */
    IStream createStream(StreamType type);

    /**
     * 销毁流对象
     *
     * @param stream 要销毁的流对象
     * @see IStream
     */
    void destroyStream(IStream stream);

    /**
     * 获取摄像头标定参数类
     *
     * @return 返回CameraCalibrationParameters类对象
     * @see CameraCalibrationParameters
     */
    CameraCalibrationParameters getCameraParameters();

    /**
     * 关闭设备
     *
     * @return 返回具体错误码
     * @see ErrorCode
     */
    int close();

    /**
     * 获取设备对象句柄
     *
     * @return 设备对象句柄
     */
    long getDeviceHandle();

    /**
     * 重启设备
     *
     * @return 返回具体错误码
     */
    int reboot();

}
