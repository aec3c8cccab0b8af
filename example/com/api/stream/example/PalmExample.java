/*
 * Drives the library end to end the way an app would, under Robolectric. A scanner with product id
 * 0x6204 is registered with the host's USB manager with permission, the SDK is initialised, and
 * Device.create reports the created device through its listener. That listener runs only when the
 * main looper is idled, so the device field is checked after idleMainLooper, and use is skipped if
 * nothing was created. use opens the device, prints its info, starts an IR stream, reads three
 * frames, then stops, destroys and closes in the reverse order of setup.
 */
package com.api.stream.example;

import android.content.Context;

import com.api.stream.Device;
import com.api.stream.Frames;
import com.api.stream.IDevice;
import com.api.stream.IOpenCallback;
import com.api.stream.IStream;
import com.api.stream.PalmSdk;
import com.api.stream.StreamType;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.stub.StandInScanner;
import com.api.stream.veinshine.IVeinshine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/**
 * Uses the library as an app would. Robolectric is the Android host here; start it with
 * mvn -q test -Dtest=PalmExample
 */
@RunWith(RobolectricTestRunner.class)
public class PalmExample {
    /**
     * Set by the creation callback; stays null if no device matched or creation failed.
     */
    private IDevice device;

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // The host's part: the stand-in scanner is plugged in, and the app may use it.
        StandInScanner.plug(context, StandInScanner.device(1, 4, 0x6204, "Veinshine01", "SN0001"), true);

        // Called before any Device call, as ScannerTestBase also does before starting the library.
        PalmSdk.initialize();
        System.out.println("SDK " + PalmSdk.getSdkVersion());
        Device.create(context, new Device.DeviceListener() {
            @Override
            public void onDeviceCreatedSuccess(IDevice device, int runningCount, Map<Long, IDevice> running, UsbMapTable.DeviceType type) {
                System.out.println("created " + type);
                PalmExample.this.device = device;
            }

            @Override
            public void onDeviceCreateFailed(IDevice device) {
                System.out.println("create failed");
            }

            @Override
            public void onDeviceDestroy(IDevice device) {
                System.out.println("closed");
            }
        }, null);
        // Device.create delivers its callbacks as main-looper work, so idling here lets
        // onDeviceCreatedSuccess set device before the null check below.
        ShadowLooper.idleMainLooper();
        if (device != null) {
            use(device);
        }
        // Removed at the end so the listener held by Device does not outlive this run.
        Device.removeDeviceListener();
    }

    private static void use(IDevice device) {
        // open returns an error code and also reports the outcome through the callback; the
        // download hooks are left empty.
        System.out.println("open: " + device.open(new IOpenCallback() {
            @Override
            public void onDownloadPrepare() {
            }

            @Override
            public void onDownloadProgress(int progress) {
            }

            @Override
            public void onDownloadSuccess() {
            }

            @Override
            public void onOpenSuccess() {
                System.out.println("opened");
            }

            @Override
            public void onOpenFail(int error) {
                System.out.println("open failed: " + error);
            }
        }));
        // The cast relies on the created device being the Veinshine scanner plugged in above.
        System.out.println(((IVeinshine) device).getDeviceInfo());
        IStream stream = device.createStream(StreamType.IR);
        System.out.println("start: " + stream.start());
        Frames frames = stream.allocateFrames();
        for (int i = 0; i < 3; i++) {
            // A return of 0 means frames was filled; any other value is an error code, and then no
            // frame is read.
            int ret = stream.getFrames(frames, 1000);
            System.out.println(ret == 0 ? frames.getFrame(0).toString() : "getFrames: " + ret);
        }
        // Teardown mirrors setup: stop the stream, hand it back to its device, then close the
        // device through Device.
        stream.stop();
        device.destroyStream(stream);
        Device.close(device);
    }
}
