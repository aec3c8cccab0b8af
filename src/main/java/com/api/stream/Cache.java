/*
 * Holds device bookkeeping for the whole process in a lazily created singleton. It keeps a map
 * from USB device numbers to port text read from the kernel's USB device listing, attach and
 * device-count maps keyed by device number, IR and RGB grant lists, the running-device map keyed
 * by native handle, and counters for device indices and reboots. Most collections are static
 * concurrent maps or synchronized lists shared across threads. Device creation draws indices and
 * registers handles here. Device teardown removes entries and then calls resetDeviceIndex, which
 * clears everything once no device is counted.
 */
package com.api.stream;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;
import android.util.Log;

import com.api.stream.manager.DtUsbDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Cache {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built Cache to other
     * threads.
     */
    private static volatile Cache instance;
    /**
     * Device number mapped to the port text parsed by initUsbPortCache.
     */
    private final Map<Integer, String> mDevicePortCache = new ConcurrentHashMap<>();
    private static final String TAG = Cache.class.getSimpleName();
    private static volatile AtomicInteger rebootFinish = new AtomicInteger(0);
    private static volatile AtomicInteger mDeviceIndexSeed = new AtomicInteger(0);
    /**
     * Keyed by Device.getDevNum. When it becomes empty, resetDeviceIndex clears every other
     * structure.
     */
    private static volatile Map<Integer, UsbDevice> mDeviceCount = new ConcurrentHashMap<>();
    private static volatile Map<Integer, DtUsbDevice> mAttachedDevice = new ConcurrentHashMap<>();
    /**
     * recordIr and recordRgb replace any entry with the same product ID and device number, so each
     * list holds one entry per such pair.
     */
    private static volatile List<DtUsbDevice> mIrDeviceGrantedList = Collections.synchronizedList(new ArrayList<DtUsbDevice>());
    private static volatile List<DtUsbDevice> mRgbDeviceGrantList = Collections.synchronizedList(new ArrayList<DtUsbDevice>());
    /**
     * Running devices keyed by native handle; entries are added on successful creation and removed
     * per device by destroyResource.
     */
    private Map<Long, IDevice> mDeviceRunning = new ConcurrentHashMap<>();

    /**
     * Building the singleton scans the USB device listing once at the start.
     */
    private Cache() {
        initUsbPortCache();
    }

    public static Cache getInstance() {
        if (instance == null) {
            synchronized (Cache.class) {
                if (instance == null) {
                    instance = new Cache();
                }
            }
        }
        return instance;
    }

    private void initUsbPortCache() {
        Process exec = null;
        try {
            // Runs the listing read as a child process. Any exception is printed and leaves the
            // map as it was.
            exec = Runtime.getRuntime().exec(" cat /sys/kernel/debug/usb/devices");
//命令行执行完后的输出数据
            InputStream inputStream = exec.getInputStream();
            String s = new String(readInputStream(inputStream));
            // Entries in the listing are separated by blank lines, and only entries containing the
            // literal "3251" are parsed.
            String[] split = s.split("\\n\\n");
            for (int i = 0, size = split.length; i < size; i++) {
                String str = split[i];
                if (TextUtils.isEmpty(str))
                    continue;
                if (str.contains("3251")) {
                    int indexPrnt = str.indexOf("Prnt=");
                    int indexPort = str.indexOf("Port=");
                    int indexDev = str.indexOf("Dev#=");
                    int indexSpd = str.indexOf("Spd=");
                    // The offset 5 skips each five-character marker. The port is the trimmed text
                    // between "Prnt=" and "Port=", and the key is the trimmed text between "Dev#="
                    // and "Spd=". For example, "Prnt= 1 Port=" with "Dev#= 4 Spd=" maps 4 to "1".
                    String port = str.substring(indexPrnt + 5, indexPort).trim();
                    String dev = str.substring(indexDev + 5, indexSpd).trim();
                    mDevicePortCache.put(Integer.parseInt(dev), port);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (exec != null) {
                // The child process is destroyed in finally, so it is ended whether parsing
                // succeeds or throws.
                exec.destroy();
            }
        }

    }

    private static byte[] readInputStream(InputStream inputStream) throws IOException {
        // Reads to end of stream in chunks of up to 2 MiB (1024 × 2048 bytes), appending each
        // chunk to bos, so output of any length is kept.
        byte[] buffer = new byte[1024 * 2048];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
            bos.flush();
        }
        bos.close();
        return bos.toByteArray();
    }


    /**
     * Class name plus the identity hash in hex. The result does not depend on any overridden
     * hashCode or toString, so logs show which instance was stored.
     */
    public static String identityToString(Object obj) {
        return obj.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(obj));
    }

    /**
     * Clears every collection and zeroes both counters, so the next index handed out is 1. The
     * port map refills on the next getUsbPort miss.
     */
    public void reset() {
        mDeviceIndexSeed.set(0);
        rebootFinish.set(0);
        mDeviceCount.clear();
        mAttachedDevice.clear();
        mIrDeviceGrantedList.clear();
        mRgbDeviceGrantList.clear();
        mDeviceRunning.clear();
        mDevicePortCache.clear();
    }

    public void resetDeviceIndex() {
        if (mDeviceCount.size() == 0) {
            reset();
        }
    }

    public void print() {
        Log.d(TAG, "mDeviceCount.size:" + mDeviceCount.size());
        Log.d(TAG, "mAttachedDevice.size:" + mAttachedDevice.size());
        Log.d(TAG, "mIrDeviceGrantedList.size:" + mIrDeviceGrantedList.size());
        Log.d(TAG, "mRgbDeviceGrantList.size:" + mRgbDeviceGrantList.size());
    }


    public Map<Integer, DtUsbDevice> getAttachedMap() {
        return mAttachedDevice;
    }

    public void removeAttach(DtUsbDevice deviceWrapper) {
        int deviceId = Device.getDevNum(deviceWrapper.getUsbDevice());
        mAttachedDevice.remove(deviceId);
    }

    public void removeAttach(int deviceNum) {
        mAttachedDevice.remove(deviceNum);
    }

    /**
     * Attach entries are keyed by device number, so a later put for the same number replaces the
     * earlier wrapper.
     */
    public void putAttach(DtUsbDevice deviceWrapper) {
        int deviceId = Device.getDevNum(deviceWrapper.getUsbDevice());
        mAttachedDevice.put(deviceId, deviceWrapper);
    }

    public void putAttach(int deviceId, DtUsbDevice deviceWrapper) {
        Log.e(TAG, "put key" + deviceId + " value:" + deviceWrapper.getUsbDevice().getDeviceName() + " flag:" + Cache.identityToString(deviceWrapper.getUsbDevice()));
        mAttachedDevice.put(deviceId, deviceWrapper);
    }

    /**
     * One entry per device number, so adding the same device again leaves the count unchanged.
     */
    public void addDeviceCount(UsbDevice usbDevice) {
        mDeviceCount.put(Device.getDevNum(usbDevice), usbDevice);
    }

    public void removeDeviceCount(UsbDevice usbDevice) {
        mDeviceCount.remove(Device.getDevNum(usbDevice));
    }

    public int getDeviceCount() {
        return mDeviceCount.size();
    }

    protected AtomicInteger getDeviceSeed() {
        return mDeviceIndexSeed;
    }


    /**
     * Pre-increments: after a reset the first index is 1, then 2, and so on.
     */
    protected int incrementDeviceIndex() {
        return mDeviceIndexSeed.incrementAndGet();
    }

    public int incrementRebootStatus() {
        return rebootFinish.incrementAndGet();
    }


    protected void putDeviceHandle(long handle, IDevice obj) {
        mDeviceRunning.put(handle, obj);
    }

    protected void removeDeviceHandle(long handle) {
        mDeviceRunning.remove(handle);
    }

    public Map<Long, IDevice> getDeviceRunning() {
        return mDeviceRunning;
    }

    /**
     * Removes any IR entry whose product ID and device number both match before appending, so
     * granting the same device again leaves a single entry.
     */
    protected void recordIr(DtUsbDevice usbDevice) {
        Iterator<DtUsbDevice> iterator = mIrDeviceGrantedList.iterator();
        while (iterator.hasNext()) {
            DtUsbDevice usb = iterator.next();
            if (usb.getUsbDevice().getProductId() == usbDevice.getUsbDevice().getProductId() && Device.getDevNum(usbDevice.getUsbDevice()) == Device.getDevNum(usb.getUsbDevice())) {
                iterator.remove();
            }
        }
        mIrDeviceGrantedList.add(usbDevice);
    }

    public List<DtUsbDevice> getIrDeviceList() {
        return mIrDeviceGrantedList;
    }

    public List<DtUsbDevice> getRgbDeviceList() {
        return mRgbDeviceGrantList;
    }

    public int getIrDeviceListSize() {
        return mIrDeviceGrantedList.size();
    }

    public int getRgbDeviceListSize() {
        return mRgbDeviceGrantList.size();
    }

    /**
     * Same replace-then-append rule as recordIr, applied to the RGB list.
     */
    protected void recordRgb(DtUsbDevice usbDevice) {
        Iterator<DtUsbDevice> iterator = mRgbDeviceGrantList.iterator();
        while (iterator.hasNext()) {
            DtUsbDevice usb = iterator.next();
            if (usb.getUsbDevice().getProductId() == usbDevice.getUsbDevice().getProductId() && Device.getDevNum(usbDevice.getUsbDevice()) == Device.getDevNum(usb.getUsbDevice())) {
                iterator.remove();
            }

        }
        mRgbDeviceGrantList.add(usbDevice);
    }

    /**
     * Searches both lists because the given device may sit in either one; a null argument is
     * ignored.
     */
    public void removeGrant(UsbDevice usbDevice) {
        if (usbDevice == null)
            return;
        Iterator<DtUsbDevice> iterator = mIrDeviceGrantedList.iterator();

        while (iterator.hasNext()) {
            DtUsbDevice usb = iterator.next();
            if (usb.getUsbDevice().getProductId() == usbDevice.getProductId() && Device.getDevNum(usbDevice) == Device.getDevNum(usb.getUsbDevice())) {
                iterator.remove();
            }
        }
        Iterator<DtUsbDevice> rgbIterator = mRgbDeviceGrantList.iterator();
        while (rgbIterator.hasNext()) {
            DtUsbDevice usb = rgbIterator.next();
            if (usb.getUsbDevice().getProductId() == usbDevice.getProductId() && Device.getDevNum(usbDevice) == Device.getDevNum(usb.getUsbDevice())) {
                rgbIterator.remove();
            }
        }
    }

    /**
     * On a miss the listing is scanned again before the lookup, so a device attached after startup
     * can still be found. The result is null if the number is still absent.
     */
    public String getUsbPort(int devNum) {
        if (!mDevicePortCache.containsKey(devNum)) {
            initUsbPortCache();
        }
        Log.d(TAG, "getUsbPort devNum:" + devNum + " port:" + mDevicePortCache.get(devNum));
        return mDevicePortCache.get(devNum);
    }

    public void removePortCache(int devNum) {
        mDevicePortCache.remove(devNum);
    }
}
