/*
 * Shared setup for scanner tests: each test runs under Robolectric with the SDK initialised.
 * startLibrary calls Device.create with listeners that record created devices, their types,
 * destroyed devices and attach or detach events into lists the tests read. Those callbacks run
 * while the main looper is idled, so startLibrary idles it before returning. After each test every
 * created device is closed and the device listener is removed, so static library state does not
 * carry into the next test.
 */
package com.api.stream;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.DtUsbManager;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.stub.StandInScanner;
import com.api.stream.veinshine.DeviceImplVeinshine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts the library as an app does, with the stand-in scanner, and undoes its static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScannerTestBase {
    protected Context context;
    protected final List<IDevice> created = new ArrayList<>();
    protected final List<UsbMapTable.DeviceType> createdTypes = new ArrayList<>();
    protected final List<IDevice> destroyed = new ArrayList<>();
    protected final List<String> events = new ArrayList<>();
    /**
     * Set by startLibrary, so teardown removes the listener only when Device.create was called.
     */
    private boolean started;

    protected final Device.DeviceListener listener = new Device.DeviceListener() {
        @Override
        public void onDeviceCreatedSuccess(IDevice device, int runningCount, Map<Long, IDevice> running, UsbMapTable.DeviceType type) {
            created.add(device);
            createdTypes.add(type);
        }

        @Override
        public void onDeviceCreateFailed(IDevice device) {
        }

        @Override
        public void onDeviceDestroy(IDevice device) {
            destroyed.add(device);
        }
    };

    protected final DtUsbManager.DeviceStateListener stateListener = new DtUsbManager.DeviceStateListener() {
        @Override
        public void onDevicePermissionGranted(DtUsbDevice device) {
        }

        @Override
        public void onDevicePermissionDenied(DtUsbDevice device) {
        }

        @Override
        public void onAttached(DtUsbDevice device) {
            events.add("attached");
        }

        @Override
        public void onDetached(DtUsbDevice device) {
            // Only detach reports that carry a device are recorded.
            if (device != null) {
                events.add("detached");
            }
        }
    };

    @Before
    public void startSdk() {
        context = RuntimeEnvironment.getApplication();
        PalmSdk.initialize();
    }

    @After
    public void undoStaticState() {
        // A device a test already closed is closed again; DeviceTest shows a second close just
        // returns kCameraNotOpened.
        for (IDevice device : created) {
            device.close();
        }
        if (started) {
            Device.removeDeviceListener();
        }
    }

    protected void startLibrary() {
        started = true;
        Device.create(context, listener, stateListener);
        ShadowLooper.idleMainLooper();
    }

    protected UsbDevice scanner(int dev, String productName) {
        // Every scanner is on bus 1 with product id 0x6204; dev gives each a distinct path and a
        // serial such as SN4.
        return StandInScanner.device(1, dev, 0x6204, productName, "SN" + dev);
    }

    /** A Veinshine01 scanner with permission, created through Device.create. */
    protected DeviceImplVeinshine createScanner() {
        StandInScanner.plug(context, scanner(4, "Veinshine01"), true);
        startLibrary();
        // The first created device is taken as the scanner plugged just above.
        return (DeviceImplVeinshine) created.get(0);
    }
}
