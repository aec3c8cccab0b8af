/*
 * Exercises the device layer on scanners registered with Robolectric's USB manager: which USB
 * devices Device.create turns into devices, how permission, hot-plug and detach change that, how
 * IR and RGB cameras are paired, and the open and close life cycle. It then checks streams,
 * calibration, device information and settings on a created Veinshine scanner, whose frames carry
 * a predictable pixel pattern. Most tests plug devices in first and then call startLibrary, so
 * creation happens during the first scan. The hot-plug test starts the library first and relies on
 * the attach and detach broadcasts. OpenCallback counts successful opens in an array the test
 * reads.
 */
package com.api.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.api.stream.bean.CameraTemperature;
import com.api.stream.bean.DeviceInfo;
import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.stub.StandInScanner;
import com.api.stream.veinshine.DeviceImplVeinshine;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class DeviceTest extends ScannerTestBase {

    @Test
    public void scannerWithPermissionIsCreated() {
        DeviceImplVeinshine device = createScanner();
        // Exactly one device is created, of type kVeinshine01, and its non-zero handle marks it as
        // live.
        assertEquals(Arrays.asList(UsbMapTable.DeviceType.kVeinshine01), createdTypes);
        assertNotEquals(0, device.getDeviceHandle());
        assertEquals(1, Device.getDeviceCount(context));
    }

    @Test
    public void scannerWithoutPermissionIsCreatedOnceGranted() {
        UsbDevice usb = scanner(5, "Veinshine01");
        // Plugged without permission, the scanner is found but nothing is created during 300 ms of
        // idle time.
        StandInScanner.plug(context, usb, false);
        startLibrary();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(created.isEmpty());

        // The same UsbDevice is re-plugged with permission and no broadcast is sent, so the
        // library must pick up the grant on its own within the next 300 ms.
        StandInScanner.plug(context, usb, true);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, created.size());
    }

    @Test
    public void permissionRequestEndsWhenDeniedOrUnplugged() {
        UsbDevice denied = scanner(5, "Veinshine01");
        UsbDevice unplugged = scanner(6, "Veinshine01");
        StandInScanner.plug(context, denied, false);
        StandInScanner.plug(context, unplugged, false);
        startLibrary();
        // A denied answer on the library's IR permission action for one scanner, while the other
        // is detached before any answer arrives.
        context.sendBroadcast(new Intent("com.android.usb.USB_PERMISSION_IR").putExtra(UsbManager.EXTRA_DEVICE, denied)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        StandInScanner.detach(context, unplugged);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Granting both afterwards must not revive the ended requests, so nothing is created.
        StandInScanner.plug(context, denied, true);
        StandInScanner.plug(context, unplugged, true);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(created.isEmpty());
    }

    @Test
    public void unknownUsbDeviceIsIgnored() {
        // Product id 0x1234 maps to UNDEFINE in UsbMapTable, so the scan skips it and the device
        // count stays 0.
        StandInScanner.plug(context, StandInScanner.device(1, 6, 0x1234, "other", "X"), true);
        startLibrary();
        assertTrue(created.isEmpty());
        assertEquals(0, Device.getDeviceCount(context));
    }

    @Test
    public void hotPlugCreatesAndDetachCloses() {
        // Started with nothing plugged; attach plugs the scanner, broadcasts
        // ACTION_USB_DEVICE_ATTACHED and idles the looper, so the event and the creation both
        // happen inside that call.
        startLibrary();
        UsbDevice usb = scanner(7, "Veinshine01");
        StandInScanner.attach(context, usb);
        assertTrue(events.contains("attached"));
        assertEquals(1, created.size());

        StandInScanner.detach(context, usb);
        assertTrue(events.contains("detached"));
        // Detach destroys exactly the devices that were created, and their handle is reset to 0.
        assertEquals(created, destroyed);
        assertEquals(0, created.get(0).getDeviceHandle());
    }

    @Test
    public void closedScannerLeavesTheRunningList() {
        StandInScanner.plug(context, scanner(4, "Veinshine01"), true);
        // An RGB camera (product id 16) is plugged too; closing the one created scanner must still
        // leave Cache's running list empty.
        StandInScanner.plug(context, StandInScanner.device(1, 5, 16, "AR0230", "RGB5"), true);
        startLibrary();
        assertEquals(ErrorCode.kOk, created.get(0).close());
        assertTrue(Cache.getInstance().getDeviceRunning().isEmpty());
    }

    @Test
    public void camerasArePairedWithTheirCompanion() {
        // IR product 4864 on device 4 and RGB product 16 on device 5; matchDevice must map each
        // one to a list holding only the other.
        StandInScanner.plug(context, StandInScanner.device(1, 4, 4864, "Aurora 300", "IR4"), true);
        StandInScanner.plug(context, StandInScanner.device(1, 5, 16, "AR0230", "RGB5"), true);
        startLibrary();
        DtUsbDevice ir = Cache.getInstance().getIrDeviceList().get(0);
        DtUsbDevice rgb = Cache.getInstance().getRgbDeviceList().get(0);
        assertEquals(Arrays.asList(ir), Utility.matchDevice(rgb));
        assertEquals(Arrays.asList(rgb), Utility.matchDevice(ir));
    }

    @Test
    public void openRebootClose() {
        DeviceImplVeinshine device = createScanner();
        int[] opened = new int[1];
        // onOpenSuccess has already fired once when open returns, with no looper idling in
        // between.
        assertEquals(ErrorCode.kOk, device.open(new OpenCallback(opened)));
        assertEquals(1, opened[0]);
        assertEquals(ErrorCode.kOk, device.reboot());
        assertEquals(ErrorCode.kOk, device.close());
        // Once closed the device stays unusable: a second close, a re-open and a setting all
        // return kCameraNotOpened.
        assertEquals(ErrorCode.kCameraNotOpened, device.close());
        assertEquals(ErrorCode.kCameraNotOpened, device.open(new OpenCallback(opened)));
        assertEquals(ErrorCode.kCameraNotOpened, device.setLedMode(1));
    }

    @Test
    public void streamsDeliverFrames() {
        DeviceImplVeinshine device = createScanner();
        assertEquals(Arrays.asList(StreamType.RGB, StreamType.IR, StreamType.RGB_IR), device.getDeviceSupportStreamType());
        IStream unopened = device.createStream(StreamType.IR);
        // A stream made before open can be created but refuses to start, and reports it has not
        // started.
        assertEquals(ErrorCode.kCameraNotOpened, unopened.start());
        assertFalse(unopened.hasStartStream());
        device.destroyStream(unopened);
        device.open(new OpenCallback(new int[1]));

        IStream ir = device.createStream(StreamType.IR);
        Frames frames = ir.allocateFrames();
        // Before start, getFrames returns NOT_START_STREAM instead of waiting out the timeout.
        assertEquals(ErrorCode.NOT_START_STREAM, ir.getFrames(frames, 1000));
        assertEquals(ErrorCode.kOk, ir.start());
        for (int i = 0; i < 2; i++) {
            assertEquals(ErrorCode.kOk, ir.getFrames(frames, 1000));
            assertEquals(1, frames.getFrameCount());
            Frame frame = frames.getFrame(0);
            assertEquals(FrameType.IR_FRAME, frame.getFrameType());
            // Frame indexes count from 0 for each stream; IR frames are 400 by 640 at one byte per
            // pixel, 256000 bytes.
            assertEquals(i, frame.getIndex());
            assertEquals(400 * 640, frame.getSize());
            assertEquals(frame.getSize(), frame.getRawData().length);
            assertEquals(1, frame.getBytePerPixel());
            // Row 3, column 5 sits at offset 3 * 400 + 5 = 1205 and holds column + row + frame
            // index, so 8 in the first frame and 9 in the second.
            assertEquals((byte) (5 + 3 + i), frame.getRawData()[3 * 400 + 5]);
        }
        ir.stop();
        device.destroyStream(ir);

        IStream both = device.createStream(StreamType.RGB_IR);
        both.start();
        assertEquals(ErrorCode.kOk, both.getFrames(frames, 1000));
        // RGB_IR returns two frames per call, RGB first and then IR. RGB is 480 by 640 at three
        // bytes per pixel, 921600 bytes, and getFrame(2) is past the end, so it returns null.
        assertEquals(2, frames.getFrameCount());
        Frame rgb = frames.getFrame(0);
        assertEquals(FrameType.RGB_FRAME, rgb.getFrameType());
        assertEquals(480 * 640 * 3, rgb.getRawData().length);
        assertEquals(3, rgb.getBytePerPixel());
        assertEquals(FrameType.IR_FRAME, frames.getFrame(1).getFrameType());
        assertNull(frames.getFrame(2));
    }

    @Test
    public void calibration() {
        // The scanner is never opened here, so calibration can be read before open.
        CameraCalibrationParameters params = createScanner().getCameraParameters();
        Intrinsic ir = params.getIrIntrinsic();
        assertEquals(640, ir.getRows());
        assertEquals(400, ir.getCols());
        // The principal point is the image centre: (400 - 1) / 2 = 199.5 across the columns and
        // (640 - 1) / 2 = 319.5 down the rows.
        assertArrayEquals(new float[]{199.5f, 319.5f}, ir.getPrincipalPoint(), 1e-4f);
        assertArrayEquals(new float[]{560f, 560f}, ir.getFocalLength(), 1e-3f);
        assertEquals(5, ir.getDistortionCoeffs().length);
        assertEquals(480, params.getRgbIntrinsic().getCols());
        // An identity rotation and a translation of -20 along the first axis relate the two
        // cameras.
        assertArrayEquals(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1}, params.getExtrinsic().getRotationMatrix(), 0f);
        assertArrayEquals(new float[]{-20f, 0, 0}, params.getExtrinsic().getTranslationVector(), 0f);
    }

    @Test
    public void deviceInfoAndSettings() {
        DeviceImplVeinshine device = createScanner();
        DeviceInfo info = device.getDeviceInfo();
        assertEquals("Veinshine01", info.getDevice_name());
        assertEquals("SN4", info.getSerial_num());
        assertEquals(PalmSdk.getSdkVersion(), info.getPalm_sdk_version());
        assertEquals(0x6204, info.getPid());
        // Name, serial and ids come from the plugged UsbDevice; the ISP number and camera model
        // both begin with the product id 6204 written in hex.
        assertEquals(StandInScanner.VENDOR_ID, info.getVid());
        assertTrue(device.getIspNumber().startsWith("ISP6204"));
        assertTrue(device.getCameraModel().startsWith("VS6204"));

        CameraTemperature temperature = new CameraTemperature();
        assertEquals(ErrorCode.kOk, device.getCameraTemperature(temperature));
        // Only a lower bound on the main-board temperature is checked.
        assertTrue(temperature.temperatureMainBoard >= 30f);

        assertEquals(ErrorCode.kOk, device.setPsensorDistanceThreshold(10, 80));
        // The thresholds (10, 80) are accepted, and the same pair reversed is rejected with
        // kInvalidArguments.
        assertEquals(ErrorCode.kInvalidArguments, device.setPsensorDistanceThreshold(80, 10));

        device.open(new OpenCallback(new int[1]));
        assertEquals(ErrorCode.kOk, device.setLedMode(1));
        IStream stream = device.createStream(StreamType.IR);
        stream.start();
        Frames frames = stream.allocateFrames();
        stream.getFrames(frames, 1000);
        // The LED mode set after open appears as lightMode in the extra info of a streamed frame.
        assertEquals(1, frames.getFrame(0).getExtraInfo().lightMode);
    }

    @Test
    public void deviceInfoNamesAScannerWithoutProductName() {
        StandInScanner.plug(context, scanner(8, null), true);
        startLibrary();
        // With a null product name, the device name falls back to Veinshine.
        assertEquals("Veinshine", ((DeviceImplVeinshine) created.get(0)).getDeviceInfo().getDevice_name());
    }

    /**
     * Counts successes in opened[0] and stores a failure as minus the error code, so one array
     * tells a test both how many opens succeeded and which error ended them.
     */
    static class OpenCallback implements IOpenCallback {
        private final int[] opened;

        OpenCallback(int[] opened) {
            this.opened = opened;
        }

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
            opened[0]++;
        }

        @Override
        public void onOpenFail(int error) {
            opened[0] = -error;
        }
    }
}
