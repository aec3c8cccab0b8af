/*
 * Implements IStream over a native stream handle. start and stop call native code and keep a
 * started flag, and getFrames returns NOT_START_STREAM until start has returned kOk. Each
 * getFrames call clears the caller's Frames list before native code fills it, so one Frames from
 * allocateFrames can be reused across calls.
 */
package com.api.stream;

public class StreamImpl implements IStream {
    private long mStreamHandle = 0;

    private StreamType mStreamType = StreamType.INVALID_STREAM_TYPE;

    /**
     * Volatile so that a change made by start or stop on one thread is seen by getFrames on
     * another.
     */
    private volatile boolean isStartStream = false;

    private int mDeviceType;
    private int mDeviceIndex;

    private native int nativeStart(long nativeStreamHandle);

    private native int nativeGetFrames(Frames frames, int timeOutMsc, long nativeStreamHandle);

    private native void nativeStop(long nativeStreamHandle);

    private native void nativeOpenLog(boolean bOpen);

    public StreamImpl(long streamHandle, StreamType type, int deviceType, int deviceIndex) {
        mStreamHandle = streamHandle;
        mStreamType = type;
        mDeviceType = deviceType;
        mDeviceIndex = deviceIndex;
    }

    protected long getStreamHandle() {
        return mStreamHandle;
    }

    /**
     * 获取该流的数据类型
     *
     * @return 返回流类型
     * @see StreamType
     */
    @Override
    public StreamType getStreamType() {
        return mStreamType;
    }

    @Override
    public Frames allocateFrames() {
        return new Frames(mStreamType, mDeviceType);
    }


    @Override
    public int getFrames(Frames frames, int timeoutMsc) {

        if (!isStartStream) {
            return ErrorCode.NOT_START_STREAM;
        }
        // 清空List
        frames.reset();
        return nativeGetFrames(frames, timeoutMsc, mStreamHandle);
    }

    @Override
    public int start() {
        int ret = nativeStart(mStreamHandle);
        // A failed start clears the flag even if the stream had been started before.
        if (ret == ErrorCode.kOk) {
            isStartStream = true;
        } else {
            isStartStream = false;
        }
        return ret;
    }

    @Override
    public void stop() {
        // The flag is cleared before the native stop, so getFrames calls made from then on return
        // NOT_START_STREAM instead of reaching the stopping stream.
        isStartStream = false;
        nativeStop(mStreamHandle);
    }

    @Override
    public void openLog(boolean bopen) {
        nativeOpenLog(bopen);
    }

    @Override
    public boolean hasStartStream() {
        return isStartStream;
    }
}
