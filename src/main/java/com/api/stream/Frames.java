/*
 * Holds the frames filled by one getFrames call, as a list plus a separate count. The shared extra
 * info is attached to each frame when that frame is read.
 */
package com.api.stream;

import com.api.stream.bean.ExtraFrameInfo;

import java.util.ArrayList;

/**
 * Frames类只供参数传递，内部有一组Frame的集合
 */
public class Frames {

    private static final String TAG = "Frames";

    public StreamType mStreamType;

    /**
     * getFrame checks indices against this count, not the list size, so it must match the number
     * of frames actually in the list.
     */
    protected int mFrameCount = 0;
    private int mDeviceType;

    private final ArrayList<Frame> mFrameList = new ArrayList<>();

    protected ExtraFrameInfo extraInfo;

    /**
     * 构造函数
     *
     * @param streamType
     * @param deviceType
     */
    protected Frames(StreamType streamType, int deviceType) {
        mStreamType = streamType;
        mDeviceType = deviceType;
    }

    /**
     * 清空内部的Frame列表
     */
    protected void reset() {
        mFrameList.clear();
    }

    /**
     * 获取Frames对象内部Frame的数量
     */
    public int getFrameCount() {
        return mFrameCount;
    }

    /**
     * 获取对应索引的Frame对象
     *
     * @param index 索引，Frames对象内可能会存多个Frame
     * @return 返回对应索引的Frame类对象，当索引值无效时返回null
     */
    public Frame getFrame(int index) {
        if (index >= mFrameCount || index < 0) {
            return null;
        }
        Frame frame = mFrameList.get(index);
        // Each read copies the current extraInfo onto the frame, so every returned frame carries
        // the info that is set at that moment.
        frame.setExtraInfo(extraInfo);
        return frame;
    }
}
