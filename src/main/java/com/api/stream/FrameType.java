/*
 * Frame stores these constants by ordinal, so their order must not change.
 */
package com.api.stream;

/**
 * 帧类型，包括无效帧，RGB帧，IR帧
 */
public enum FrameType {
    INVALID_FRAME_TYPE,
    RGB_FRAME,
    IR_FRAME
}
