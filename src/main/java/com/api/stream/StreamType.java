package com.api.stream;

/**
 * 流的类型定义
 */
public enum StreamType {
    INVALID_STREAM_TYPE,
    RGB, /// 彩色流
    IR, /// 红外流
    RGB_IR,  ///彩色流和红外流
}
