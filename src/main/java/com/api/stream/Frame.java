package com.api.stream;

import com.api.stream.bean.ExtraFrameInfo;

/**
 * 帧数据的封装
 */
public class Frame {

    private static final String TAG = "Frame";

    /**
     * 流类型
     */
    protected StreamType mStreamType;

    /**
     * 帧类型
     */
    protected int mFrameType;

    /**
     * 帧的宽，对应的是格式里面的width，确切来说是cols，与height对应。
     */
    protected int mCols;
    /**
     * 同mCols解释
     */
    protected int mRows;
    /**
     * 帧索引，此索引无特殊含义，是随着帧输出，递增的
     */
    protected int mIndex;
    /**
     * 表示数据的总长度，单位为按字节计算
     */
    protected int mSize;
    /**
     * 为一个像素的字节数，1--八位单通道，2--16位单通道
     */
    protected int mBytePerPixel;
    /**
     * 时间戳
     */
    protected long mTimeStamp;
    /**
     * 发光板温度
     */
    protected float mTemperature;

    /**
     * 数据指针，java层使用不需要关心值，这里只用于传值
     */
    protected byte[] mRawData;

    /**
     * Stored for the constructor that takes a device type; nothing else in this class reads it.
     */
    private int mDeviceType;

    private ExtraFrameInfo extraInfo;

    /**
     * 构造函数
     *
     * @param streamType
     * @param deviceType 设备类型
     */
    public Frame(StreamType streamType, int deviceType) {
        mStreamType = streamType;
        mDeviceType = deviceType;
    }


    /**
     * 构造函数
     *
     * @param streamType
     */
    public Frame(StreamType streamType) {
        mStreamType = streamType;
    }

    /**
     * 构造函数
     *
     * @param streamType
     */
    public Frame(StreamType streamType, FrameType frameType) {
        mStreamType = streamType;
        // Frame type is kept as an ordinal, so reordering FrameType changes what every stored
        // frame reports.
        mFrameType = frameType.ordinal();
    }

    /**
     * 构造函数
     */
    public Frame() {
        // A frame built with no arguments starts invalid, so getRawData returns null until a type
        // is set.
        mFrameType = FrameType.INVALID_FRAME_TYPE.ordinal();
    }

    /**
     * 构造函数
     *
     * @param frameType 帧类型
     */
    public Frame(FrameType frameType) {
        mFrameType = frameType.ordinal();
    }

    /**
     * 构造函数
     *
     * @param cols         宽度
     * @param rows         高度
     * @param index        帧序号
     * @param size         单帧数据大小
     * @param bytePerPixel 每个像素占用的字节数
     * @param timeStamp    时间戳
     * @param temperature  温度
     */
    public Frame(int cols, int rows, int index, int size, int bytePerPixel, long timeStamp, float temperature, FrameType frameType) {
        mCols = cols;
        mRows = rows;
        mIndex = index;
        mSize = size;
        mBytePerPixel = bytePerPixel;
        mTimeStamp = timeStamp;
        mTemperature = temperature;
        mFrameType = frameType.ordinal();
    }

    /**
     * 获取流类型
     *
     * @return 返回StreamType
     * @see StreamType
     */
    public StreamType getStreamType() {
        return mStreamType;
    }

    /**
     * 获取帧类型
     *
     * @return 返回FrameType
     * @see FrameType
     */
    public FrameType getFrameType() {
        // Indexes by ordinal; a value outside FrameType's range, such as one written from native
        // code, throws ArrayIndexOutOfBoundsException here.
        return FrameType.values()[mFrameType];
    }

    /**
     * 获取帧宽度
     *
     * @return 返回帧宽度
     */
    public int getWidth() {
        return mCols;
    }

    /**
     * 获取帧高度
     *
     * @return 返回帧高度
     */
    public int getHeight() {
        return mRows;
    }

    /**
     * 释放Frame内的数据
     */
    public void release() {
        // Only marks the frame invalid; mRawData is still referenced, but getRawData hides it from
        // callers.
        mFrameType = FrameType.INVALID_FRAME_TYPE.ordinal();
    }

    /**
     * 判断帧数据是否有效
     *
     * @return true--有效，false--无效
     */
    public boolean isValid() {
        return mFrameType != FrameType.INVALID_FRAME_TYPE.ordinal();
    }

    /**
     * 获取帧索引
     *
     * @return 返回帧索引
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * 获取帧数据字节数
     *
     * @return 返回帧数据长度
     */
    public int getSize() {
        return mSize;
    }

    /**
     * 获取每像素的字节数
     *
     * @return 当数据为8bit时返回1，为16bit时返回2，如MJPG格式。其余情况无效.
     */
    public int getBytePerPixel() {
        return mBytePerPixel;
    }

    /**
     * 获取帧时间戳
     *
     * @return 时间戳
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * 获取板温
     *
     * @return 板温
     */
    public float getTemperature() {
        return mTemperature;
    }

    /**
     * 获取帧的数据
     *
     * @return 帧数据，当帧无效时返回null
     */
    public byte[] getRawData() {
        // A released or never-filled frame yields null rather than stale bytes.
        if (!isValid()) {
            return null;
        }
        return mRawData;
    }

    protected void setExtraInfo(ExtraFrameInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public ExtraFrameInfo getExtraInfo() {
        return extraInfo;
    }


    /**
     * toString接口
     *
     * @return 返回帧信息
     */
    @Override
    public String toString() {
        // Sample output: "Index: 3, FrameType: IR_FRAME, size: [640 * 480] = 307200, ..." for an
        // 8-bit 640x480 frame.
        return new StringBuilder("Index: ").append(mIndex)
                .append(", FrameType: ").append(getFrameType())
                .append(", size: [").append(mCols).append(" * ").append(mRows).append("] = ").append(mSize)
                .append(", BytePerPixel: ").append(mBytePerPixel)
                .append(", TimeStamp: ").append(mTimeStamp)
                .append(", Temperature: ").append(mTemperature)
                .toString();
    }
}
