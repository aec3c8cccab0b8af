/*
 * Single-method callback that is handed a DtUsbDevice.
 */
package com.api.stream;

import com.api.stream.manager.DtUsbDevice;

public interface IInternalListener {
    void onDeviceCreateFailExist(DtUsbDevice dtUsbDevice);
}
