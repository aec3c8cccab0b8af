/*
 * Receives the result of a heartbeat check as one boolean.
 */
package com.api.stream;

public interface IHeartbeatListener {

    public void onHeartbeatResult(boolean bOk);
}
