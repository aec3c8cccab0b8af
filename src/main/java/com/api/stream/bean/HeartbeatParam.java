/*
 * Holds two int heartbeat settings behind getters and setters.
 */
package com.api.stream.bean;

/**
 * 心跳参数
 */
public class HeartbeatParam {
    /**
     * 失败次数
     */
    private int failTimes;

    /**
     * 每次心跳间隔时间
     */
    private int heartbeatInterval;

    public HeartbeatParam() {
    }

    /**
     * The arguments run interval first, then failTimes, the reverse of the field order; the no-arg
     * constructor leaves both at 0.
     */
    public HeartbeatParam(int heartbeatInterval, int failTimes) {
        this.heartbeatInterval = heartbeatInterval;
        this.failTimes = failTimes;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public int getFailTimes() {
        return failTimes;
    }

    public void setFailTimes(int failTimes) {
        this.failTimes = failTimes;
    }


}
