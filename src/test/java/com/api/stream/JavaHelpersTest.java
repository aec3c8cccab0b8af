/*
 * Checks helper classes that need no scanner: file MD5 and recursive delete in CommonUtil,
 * product-id lookups in UsbMapTable, value-to-enum lookups in Hint and FrameMode, ErrorCode
 * messages, and the splitting of long DebugLog messages. It runs under Robolectric directly rather
 * than through ScannerTestBase, because no device is created, and ShadowLog captures what DebugLog
 * writes.
 */
package com.api.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.api.stream.enumclass.Hint;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.manager.UsbType;
import com.api.stream.stub.StandInScanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JavaHelpersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileMd5() throws Exception {
        File file = folder.newFile("a.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // This is the standard MD5 of "abc" in lower-case hex; a missing file gives the empty
        // string instead of an exception.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtil.getFileMd5String(file.getPath()));
        assertEquals("", CommonUtil.getFileMd5String(new File(folder.getRoot(), "missing").getPath()));
    }

    @Test
    public void recursionDeleteFile() throws Exception {
        File root = folder.newFolder("tree");
        File sub = new File(root, "sub/empty");
        sub.mkdirs();
        Files.write(new File(root, "sub/file").toPath(), new byte[]{1});
        Files.write(new File(root, "top").toPath(), new byte[]{2});
        // The tree holds a nested empty folder and files at two depths, and the root itself must
        // be gone afterwards.
        CommonUtil.recursionDeleteFile(root);
        assertFalse(root.exists());
    }

    @Test
    public void usbMapTable() {
        UsbMapTable table = UsbMapTable.getInstance();
        // Only the product id differs between these calls: 0x6204 is IR and structured light, 16
        // is RGB, 32 is TOF, and 0x1234 maps to UNDEFINE in both lookups.
        assertEquals(UsbType.IR, table.queryDeviceType(StandInScanner.device(1, 2, 0x6204, null, "")));
        assertEquals(UsbType.RGB, table.queryDeviceType(StandInScanner.device(1, 2, 16, null, "")));
        assertEquals(UsbType.UNDEFINE, table.queryDeviceType(StandInScanner.device(1, 2, 0x1234, null, "")));
        assertEquals(UsbMapTable.ProductType.STRUCTURED_LIGHT, table.queryProductType(StandInScanner.device(1, 2, 0x6204, null, "")));
        assertEquals(UsbMapTable.ProductType.TOF, table.queryProductType(StandInScanner.device(1, 2, 32, null, "")));
        assertEquals(UsbMapTable.ProductType.UNDEFINE, table.queryProductType(StandInScanner.device(1, 2, 0x1234, null, "")));
    }

    @Test
    public void hintFromValue() {
        assertEquals(Hint.TIMEOUT, Hint.fromValue(0x8000));
        // Hint.fromValue throws IllegalArgumentException for a value it does not know.
        assertThrows(IllegalArgumentException.class, () -> Hint.fromValue(5));
    }

    @Test
    public void frameModeNames() {
        assertEquals(FrameMode.kRes1080x1920RgbJpeg, FrameMode.getEnumType(0x07));
        // FrameMode lookups do not throw: an unknown value such as 0x1F gives null from
        // getEnumType and the empty string from getDesType.
        assertNull(FrameMode.getEnumType(0x1F));
        assertEquals("kRes1080x1920RgbJpeg", FrameMode.getDesType(0x07));
        assertEquals("kRes640x400RgbYuv", FrameMode.getDesType(0x1E));
        assertEquals("", FrameMode.getDesType(0x1F));
    }

    @Test
    public void errorCodeMessages() {
        // The messages are in Chinese: kOk maps to "success", kUnknownError to "general unknown
        // error", and kCameraNotOpened to a plain "unknown error" text.
        assertEquals("成功", ErrorCode.getMsg(ErrorCode.kOk));
        assertEquals("通用的未知错误", ErrorCode.getMsg(ErrorCode.kUnknownError));
        assertEquals("未知错误", ErrorCode.getMsg(ErrorCode.kCameraNotOpened));
    }

    @Test
    public void debugLogSplitsLongMessages() {
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < 1024; i++) {
            message.append('a');
        }
        // The message is 1026 characters long, so DebugLog.d writes a full 1024-character entry
        // followed by one with the remaining "bc".
        DebugLog.d("DebugLogTest", message.append("bc").toString());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DebugLogTest");
        assertEquals(2, logs.size());
        assertEquals(1024, logs.get(0).msg.length());
        assertEquals("bc", logs.get(1).msg);
    }
}
