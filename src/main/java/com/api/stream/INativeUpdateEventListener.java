/*
 * Receives upgrade events, each reported as one integer code.
 */
package com.api.stream;

/**
 * 升级事件监听
 */
public interface INativeUpdateEventListener {

    void onUpdateEvent(int event);

}
