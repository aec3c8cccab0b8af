/*
 * Checks the device services that sit beside streaming on a Veinshine scanner created through
 * ScannerTestBase: licence storage, refusal of the palm algorithm, asynchronous firmware upgrade
 * and the periodic heartbeat. Upgrade and heartbeat report from other threads. Their events
 * therefore go into copy-on-write lists, and the tests wait on latches with timeouts instead of
 * idling the looper. The Upgrade helper records each listener call as a string and releases its
 * latch on any final outcome, so one await covers success, failure and timeout.
 */
package com.api.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.api.stream.bean.HeartbeatParam;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.veinshine.DeviceImplVeinshine;
import com.api.stream.veinshine.FirmwareUpdate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceServicesTest extends ScannerTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void licenceIsKeptOnTheDevice() {
        DeviceImplVeinshine device = createScanner();
        // A fresh device holds no licence, so the read yields the empty string; the non-ASCII
        // characters check that the written text comes back unchanged.
        assertEquals("", device.readLicense());
        assertEquals(ErrorCode.kOk, device.writeLicense("licence-\u00e9\u00ff"));
        assertEquals("licence-\u00e9\u00ff", device.readLicense());
    }

    @Test
    public void palmAlgorithmLicenceIsRefused() {
        DeviceImplVeinshine device = createScanner();
        device.writeLicense("any licence");
        // Even with a licence written, enabling the palm algorithm fails with kFailedToGetLicense;
        // capturePalm then returns the code 270369 and the algorithm version is empty.
        assertEquals(ErrorCode.kFailedToGetLicense, device.enableDimPalm(folder.getRoot().getPath()));
        assertEquals(270369, device.capturePalm(new NoCapture(), 1000, false));
        assertEquals("", device.getAlgorithmVersion());
    }

    @Test
    public void upgradeReportsProgressThenSuccess() throws Exception {
        DeviceImplVeinshine device = createScanner();
        File firmware = folder.newFile("firmware.bin");
        // The firmware file is 10000 zero bytes; only the listener sequence and the resulting
        // version are checked.
        Files.write(firmware.toPath(), new byte[10000]);
        Upgrade upgrade = new Upgrade();
        assertEquals(ErrorCode.kOk, device.upgrade(firmware.getPath(), upgrade));
        // upgrade returns kOk at once and reports its outcome later; 40 seconds bounds the wait
        // for onUpgradeSuccess.
        assertTrue(upgrade.done.await(40, TimeUnit.SECONDS));
        assertEquals("start", upgrade.events.get(0));
        // The sequence must begin with start and end with progress 100 followed by success; the
        // steps in between are not checked.
        assertEquals("100", upgrade.events.get(upgrade.events.size() - 2));
        assertEquals("success", upgrade.events.get(upgrade.events.size() - 1));
        assertEquals("1.0.2", device.getDeviceInfo().firmware_version);
    }

    @Test
    public void upgradeOfMissingFileFails() throws Exception {
        DeviceImplVeinshine device = createScanner();
        Upgrade upgrade = new Upgrade();
        // The return code is ignored; the missing file shows up only through the listener, with
        // fail as the very first event.
        device.upgrade(new File(folder.getRoot(), "missing.bin").getPath(), upgrade);
        assertTrue(upgrade.done.await(5, TimeUnit.SECONDS));
        assertEquals("fail", upgrade.events.get(0));
    }

    @Test
    public void upgradeStoppedWhileStartingFailsAtOnce() throws Exception {
        File firmware = folder.newFile("firmware.bin");
        FirmwareUpdate update = new FirmwareUpdate();
        // The device is built without a real scanner, and doUpgrade calls tryStopUpgradeThread
        // while the upgrade is starting, so the events must be exactly start and then fail.
        DeviceImplVeinshine device = new DeviceImplVeinshine(null, null, UsbMapTable.ProductType.UNDEFINE) {
            @Override
            protected int doUpgrade(String path, INativeUpdateProgressListener progress, INativeUpdateEventListener event) {
                update.tryStopUpgradeThread();
                return 0;
            }
        };
        Upgrade upgrade = new Upgrade();
        assertEquals(ErrorCode.kOk, update.startFwUpgradeAsync(device, firmware.getPath(), upgrade));
        assertTrue(upgrade.done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("start", "fail"), upgrade.events);
    }

    @Test
    public void heartbeatUntilStopped() throws Exception {
        DeviceImplVeinshine device = createScanner();
        device.open(new DeviceTest.OpenCallback(new int[1]));
        List<Boolean> beats = new CopyOnWriteArrayList<>();
        CountDownLatch three = new CountDownLatch(3);
        // Each beat's ok flag is stored, and the latch opens after the third beat.
        assertEquals(ErrorCode.kOk, device.startHeartbeat(new HeartbeatParam(20, 3), ok -> {
            beats.add(ok);
            three.countDown();
        }));
        assertTrue(three.await(5, TimeUnit.SECONDS));
        assertEquals(ErrorCode.kOk, device.stopHeartbeat());
        // After stopHeartbeat no more beats may arrive: the count is taken, 100 ms pass, and the
        // count must be unchanged.
        int count = beats.size();
        Thread.sleep(100);
        assertEquals(count, beats.size());
        // Every recorded beat must have reported success.
        assertTrue(beats.stream().allMatch(ok -> ok));
    }

    /**
     * Records each call in order as a string, with progress given as its number, and opens done on
     * success, fail or timeout; done starts at 1, so only the first final outcome matters to
     * await.
     */
    static class Upgrade implements IUpgradeListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onUpgradeStart() {
            events.add("start");
        }

        @Override
        public void onUpgradeProgress(int progress) {
            events.add(String.valueOf(progress));
        }

        @Override
        public void onUpgradeSuccess() {
            events.add("success");
            done.countDown();
        }

        @Override
        public void onUpgradeFail(String errorMsg) {
            events.add("fail");
            done.countDown();
        }

        @Override
        public void onUpgradeTimeout() {
            events.add("timeout");
            done.countDown();
        }
    }

    /**
     * Capture callback with empty handlers, for calls where only the return code is checked.
     */
    static class NoCapture implements ICapturePalmCallback {
        @Override
        public void onCapturePalmHint(com.api.stream.enumclass.Hint hint, java.util.HashMap<Integer, Float> scores) {
        }

        @Override
        public void onCaptureFrame(com.api.stream.bean.CaptureFrame frame) {
        }
    }
}
