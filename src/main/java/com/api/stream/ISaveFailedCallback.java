/*
 * Reports a failed save with an integer error code and a message.
 */
package com.api.stream;

public interface ISaveFailedCallback {
    public void onSaveFailedCallback(int error, String message);
}
