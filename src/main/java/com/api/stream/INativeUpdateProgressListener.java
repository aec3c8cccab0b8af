/*
 * Receives upgrade progress as one integer per call.
 */
package com.api.stream;

/**
 * 升级进度监听
 */
public interface INativeUpdateProgressListener {
    void onUpdateProgress(int progress);
}
