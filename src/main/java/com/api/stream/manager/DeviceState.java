/*
 * Seven states tracked for a USB device, unattached through opened.
 */
package com.api.stream.manager;

public enum DeviceState {
    UNATTACHED,
    DETACHED,
    DENIED,
    ATTACHED,
    ON_REQUESTING,
    GRANTED,
    OPENED
}
