package com.api.stream.manager;

/**
 * 设备类型定义
 */
public enum UsbType {
    /**
     * 红外成像
     */
    IR,
    /**
     * 彩色成像
     */
    RGB,
    /**
     * 未定义
     */
    UNDEFINE
}
