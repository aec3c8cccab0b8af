/*
 * Static helpers for a frame-rate counter, a streaming MD5 of a file, recursive delete, and
 * lookups that run cat in a child process. getInputDevicePort scans /proc/bus/input/devices record
 * by record. It finds a USB input device with a fixed vendor ID and the given product ID, then
 * reads that device's sysfs busnum and devnum files through getContent to match the requested bus
 * and device numbers. comparePort uses the port strings found this way, together with the device
 * count in Cache, to decide whether two devices belong together. The frame counter keeps its state
 * in static fields shared by every caller.
 */
package com.api.stream;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.InputDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtil {

    private static final String TAG="CommonUtil";
 public static int getCpuCoreNum() {
        int i = Runtime.getRuntime().availableProcessors();
     Log.d(TAG,"cpu 核数:" + i);
        return i;
    }

    /**
     * Counts calls in one-second windows and returns the count of the last finished window, capped
     * at 30; until the first window closes it returns 0. Example: 45 calls within one second set
     * fps to 45, and every later call returns 30 until the next window finishes.
     */
    public static long getFps() {
        // The first call starts the first window.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
        frameCount++;
        long nowtime = System.currentTimeMillis();
        // Window closed: publish its count and start a new window at the current time.
        if (nowtime - startTime >= 1000L) {
            fps = frameCount;
            frameCount = 0;
            startTime = nowtime;
        }
        if (fps > 30L) {
            fps = 30L;
        }
        return fps;
    }

    /**
     * Frame count, published rate and window start, shared by every caller of getFps.
     */
    private static int frameCount = 0;
    private static volatile long fps = 0L;
    private static long startTime = 0L;

    /**
     * Returns the lowercase hex MD5 of the file's bytes, read in 1024-byte chunks, so the 16-byte
     * digest gives 32 characters. A path that is missing or is not a regular file gives an empty
     * string.
     */
    public static String getFileMd5String(String fileName) {
        MessageDigest digest = null;
        FileInputStream in = null;
        try {
            digest = MessageDigest.getInstance("md5");
            final File f = new File(fileName);
            if (!(f.exists() && f.isFile())) {
                Log.d(TAG,"不存在或不是一个文件");
                return "";
            }
            in = new FileInputStream(f);
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including the early empty-string return.
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bufferToHex(digest.digest());
    }

    /**
     * Deletes depth first: children go before their directory, since a non-empty directory cannot
     * be removed. The results of delete are not checked, so an entry that fails is skipped
     * silently and its parent directories stay in place.
     */
    public static void recursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            final File[] childFile = file.listFiles();
            // listFiles gives null when the directory cannot be listed; in that case only the
            // directory itself is tried.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (final File f : childFile) {
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /***
     * 字节数组转十六进制字符串
     */
    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * Hex-encodes n bytes starting at offset m, two characters per byte, into a buffer sized for
     * exactly that output.
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }

        return stringbuffer.toString();
    }

    /**
     * The mask promotes the signed byte to an int first, so negative bytes still give the right
     * digits: 0xAB (-85) gives indexes 10 and 11 and appends "ab".
     */
    private static void appendHexPair(byte b, StringBuffer stringbuffer) {
        char c0 = hexDigits[(b & 0xf0) >> 4];
        char c1 = hexDigits[b & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

    protected static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /**
     * Returns the port segment of the matching device's sysfs path, or null when nothing matches
     * or parsing throws. Each record starts with an I: line, which creates a fresh InputDevice,
     * and its N:, P: and S: lines fill that object. Matching happens on the S: line, so vendor and
     * product must already be set from the I: line. busnum and devnum are compared as text with
     * the first line of the sysfs busnum and devnum files.
     */
    public static String getInputDevicePort(String busnum, String devnum, int pid) {
        Process process = null;
        String line = null;
        try {
            // 执行命令
            process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            InputDevice inputDevice = null;
            boolean hasValue = false;
            while ((line = reader.readLine()) != null) {
                // 过滤空白行
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                // 按行首标识解析
                if (line.startsWith("I:")) {
                    inputDevice = new InputDevice();
                    String[] items = line.split(" ");
                    for (String item : items) {
                        // Vendor and Product values in this file are hexadecimal, hence radix 16.
                        if (item.startsWith("Vendor=") && item.split("=").length >= 2) {
                            inputDevice.vendorId = Integer.parseInt(item.split("=")[1], 16);
                        } else if (item.contains("Product=") && item.split("=").length >= 2) {
                            inputDevice.productId = Integer.parseInt(item.split("=")[1], 16);
                        }
                    }
                } else if (line.startsWith("N:")) {
                    String[] items = line.split(" ");
                    for (String item : items) {
                        if (item.startsWith("Name=") && item.split("=").length >= 2) {
                            inputDevice.name = item.split("=")[1];
                        }
                    }
                } else if (line.startsWith("P:")) {
                    String[] items = line.split(" ");
                    for (String item : items) {
                        if (item.startsWith("Phys=") && item.split("=").length >= 2) {
                            inputDevice.phys = item.split("=")[1];
                        }
                    }
                } else if (line.startsWith("S:")) {
                    String[] items = line.split(" ");
                    for (String item : items) {
                        if (item.startsWith("Sysfs=")) {
                            inputDevice.sysfs = item.split("=")[1];
                            // Only sysfs paths under /devices/platform that mention usb are
                            // considered. Seeing even one such path suppresses the replug log
                            // below, even if its IDs do not match.
                            if (inputDevice.sysfs.startsWith("/devices/platform") && inputDevice.sysfs.contains("usb")) {
                                hasValue = true;
                                // continue here moves to the next item of the same S: line, not to
                                // the next record.
                                if (12881 != inputDevice.vendorId || pid != inputDevice.productId) {
                                    continue;
                                }

                                String[] strings = inputDevice.sysfs.split("/");
                                String busnum_path = "/sys";
                                int val = 0;
                                // Example:
                                // /devices/platform/p/usb1/1-1/1-1.2/1-1.2:1.0/h/input/input5
                                // splits into 11 parts, with index 0 empty. val ends at 7
                                // ("1-1.2:1.0"), and busnum_path keeps indexes 1 to 7, giving
                                // /sys/devices/platform/p/usb1/1-1/1-1.2/1-1.2:1.0.
                                for (int i = 0; i < strings.length; i++) {
                                    if (!TextUtils.isEmpty(strings[i])
                                            && strings[i].contains("-")
                                            && strings[i].contains(":")) {
                                        val = i;
                                    }
                                    if (!TextUtils.isEmpty(strings[i]) && i < strings.length - 3) {
                                        busnum_path = busnum_path + "/" + strings[i];
                                    }
                                }

                                // Takes the segment two places before val; in the example that is
                                // "1-1". If no segment matched, val stays 0, the index is
                                // negative, and the exception ends in the catch below, so the
                                // method returns null.
                                inputDevice.port = strings[val - 2];
                                inputDevice.busNum = getContent(busnum_path + "/busnum");
                                inputDevice.devNum = getContent(busnum_path + "/devnum");
                                inputDevice.devPath = getContent(busnum_path + "/devpath");

                                // A match with an empty port is logged and the scan goes on
                                // instead of returning.
                                if (inputDevice.busNum.equals(busnum)
                                        && inputDevice.devNum.equals(devnum)) {
                                    if (TextUtils.isEmpty(inputDevice.port)) {
                                        Log.e("inputDevice", inputDevice.toString());
                                        continue;
                                    } else {
                                        Log.e("inputDevice", inputDevice.toString());
                                        return inputDevice.port;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!hasValue) {
                Log.e(TAG, "getInputDevicePort请重新插拔设备Sysfs值不包含有效值");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,"parse exception:" + line);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    /**
     * Two devices pair when both have a non-empty, equal port string. When Cache counts exactly
     * one device, they pair regardless of port.
     */
    public static boolean comparePort(DtUsbDevice dtUsbDevice1, DtUsbDevice dtUsbDevice2) {
        Log.d(TAG, "comparePort() --dtUsbDevice1 port:" + dtUsbDevice1.getDevPort() + " dtUsbDevice2 port:" + dtUsbDevice2.getDevPort() + " device size:" + Cache.getInstance().getDeviceCount());
        if (!TextUtils.isEmpty(dtUsbDevice1.getDevPort()) && !TextUtils.isEmpty(dtUsbDevice2.getDevPort()) && dtUsbDevice1.getDevPort().equals(dtUsbDevice2.getDevPort())) {
            Log.d(TAG, "devPort match success");
            return true;
        } else if (Cache.getInstance().getDeviceCount() == 1) {
            Log.d(TAG, "isMatchSameDeviceType success (DeviceCount=1)");
            return true;
        }
        return false;
    }

    /**
     * Despite the parameter name, this takes a file path and prepends cat. It returns the first
     * non-blank line of the output, or null when there is none or the command fails, and the child
     * process is destroyed in every case.
     */
    public static String getContent(String command) {
        Process process = null;
        BufferedReader reader;
        String line;
        try {
            command = "cat " + command;
            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = reader.readLine()) != null) {
                // 过滤空白行
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                Log.d(TAG, command + "\tvalue=" + line);
                return line;
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * True only when called on the thread that owns the main Looper.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
