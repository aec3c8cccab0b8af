package com.api.stream;

/**
 * 定义流接口
 */
public interface IStream {
    /**
     * 获取该流的数据类型
     *
     * @return 返回流类型
     * @see StreamType
     */
    StreamType getStreamType();

    /**
     * 申请Frame内存，并获取Frame
     *
     * @return 返回Frame对象
     */
    Frames allocateFrames();

    /**
     * 获取帧
     *
     * @param frames     申请的Frame对象
     * @param timeoutMsc 超时时间
     * @return 返回具体错误码
     * @see ErrorCode
     */
    int getFrames(Frames frames, int timeoutMsc);

    /**
     * 开启流
     *
     * @return 返回具体错误码
     * @see ErrorCode
     */
    int start();

    /**
     * 停止流
     */
    void stop();

    /**
     * Turns logging on or off for the stream.
     */
    void openLog(boolean bOpen);

    /**
     * 判断是否开启了流
     *
     * @return true -- 开启， false -- 未开启
     */
    boolean hasStartStream();
}
