/*
 * Tracks depth-camera USB devices on Android. It finds attached devices whose product ID
 * UsbMapTable classifies as IR or RGB, wraps each in a DtUsbDevice stored in the shared Cache
 * under its Device.getDevNum number, and reports attach, detach and permission events to a
 * DeviceStateListener. init must run first, because it sets the context, UsbManager and listener
 * that every other method uses, and it then does a first findDevice scan. Devices enter the cache
 * in two ways: from findDevice scans, which searchDevice can repeat on a background thread, and
 * from the attach/detach broadcasts that registerReceiver subscribes to. A grant is detected by
 * polling hasPermission on the main thread, and a denial arrives through the permission broadcast.
 */
package com.api.stream.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.api.stream.Cache;
import com.api.stream.Device;
import com.api.stream.IInternalListener;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DtUsbManager {
    private static final String TAG = "DtUsbManager";
    /**
     * Pre-incremented before each PendingIntent, so the first request uses code 0 and each later
     * request gets a new code. PendingIntent.getBroadcast would otherwise hand back the earlier
     * intent for the same action.
     */
    private static volatile int requestPermissionCode = -1;
    /**
     * The IR and RGB permission results use separate actions, and one receiver handles both;
     * setPackage limits the broadcasts to this app.
     */
    private static final String ACTION_USB_PERMISSION_IR = "com.android.usb.USB_PERMISSION_IR";
    private static final String ACTION_USB_PERMISSION_RGB = "com.android.usb.USB_PERMISSION_RGB";
    private UsbManager mUsbManager;
    private ExecutorService searchTask;
    private Context mContext;
    /**
     * Permission polling is posted here, so checkingPermission and its listener callbacks run on
     * the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Optional listener; findDevice notifies it when a scan sees a device that is already cached
     * and not waiting for permission.
     */
    private IInternalListener mDmInnerExistListener;
    // 状态监听器
    private DeviceStateListener mDmDeviceStateListener;
    /**
     * These flags are static, so every DtUsbManager instance shares them. isRegister stops a
     * second receiver registration, and unregisterReceiver clears it.
     */
    private static volatile boolean isRegister = false;
    /**
     * Set as soon as a search loop is started and cleared when that loop exits; searchDevice
     * starts a loop only while it is false.
     */
    private static volatile boolean isDeviceSearched = false;
    /**
     * Ends the search loop after its current pass. Only init's first-time branch clears it, so
     * after stopSearch a new searchDevice loop ends at once unless init runs setup again.
     */
    private static volatile boolean isInterrupted = false;
    /**
     * Set by init's setup branch and cleared by unregisterReceiver, which lets the next init
     * rebuild context, listener and Cache.
     */
    private static volatile boolean isInit = false;

    /**
     * Nothing is usable until init supplies the context and listener.
     */
    public DtUsbManager() {
    }


    // A denied permission is reported here; a granted one is found by checkingPermission
    private final BroadcastReceiver mUsbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // The broadcast is ignored when it carries no device or the device's devNum is not in
            // the attached map.
            DtUsbDevice device = usbDevice == null ? null : Cache.getInstance().getAttachedMap().get(Device.getDevNum(usbDevice));
            // EXTRA_PERMISSION_GRANTED defaults to false, so a result without that extra is
            // treated as a denial.
            if (device != null && !intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                mDmDeviceStateListener.onDevicePermissionDenied(device);
            }
        }
    };

    /**
     * Keeps the Cache attached map in step with hot-plug events; receivers registered without a
     * handler run on the main thread.
     */
    private final BroadcastReceiver mUsbStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than attach and detach fall through with no effect.
            switch (intent.getAction()) {
                // 设备连接
                case UsbManager.ACTION_USB_DEVICE_ATTACHED: {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    Log.d(TAG, "device_attach:" + usbDevice.toString() + "devNum:" + Device.getDevNum(usbDevice));
                    int deviceId = Device.getDevNum(usbDevice);
                    // ignore currently unrecognized or already recorded devices
                    if (UsbMapTable.getInstance().queryDeviceType(usbDevice) != UsbType.UNDEFINE
                            && !Cache.getInstance().getAttachedMap().containsKey(deviceId)) {
                        DtUsbDevice attachDevice = createDevice(usbDevice);
                        Cache.getInstance().putAttach(deviceId, attachDevice);
                        // The port is read from Cache by devNum after the device is stored.
                        attachDevice.setDevPort(Cache.getInstance().getUsbPort(Device.getDevNum(usbDevice)));
                        Log.d(TAG, "mAttachedMap put key:" + deviceId);
                        // Counts RGB devices and also Aurora 900/910, whose product IDs
                        // UsbMapTable places in the structured-light IR table. The detach branch
                        // uses the same test, so each counted attach is matched by a removal.
                        if (UsbMapTable.getInstance().queryDeviceType(usbDevice) == UsbType.RGB || usbDevice.getProductId() == UsbMapTable.DeviceType.kAurora900.code || usbDevice.getProductId() == UsbMapTable.DeviceType.kAurora910.code) {
                            Cache.getInstance().addDeviceCount(usbDevice);
                        }
                        // Tag "1" marks a device found by broadcast; findDevice tags scan-found
                        // devices "0".
                        attachDevice.setTag("1");
                        mDmDeviceStateListener.onAttached(attachDevice);
                    }
                    break;
                }
                // 设备断开
                case UsbManager.ACTION_USB_DEVICE_DETACHED: {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    Log.d(TAG, "device_detached:" + usbDevice.toString() + "devNum:" + Device.getDevNum(usbDevice));
                    int deviceId = Device.getDevNum(usbDevice);

                    // Detached device remove count by ProductId
                    if(UsbMapTable.getInstance().queryDeviceType(usbDevice) == UsbType.RGB || usbDevice.getProductId() == UsbMapTable.DeviceType.kAurora900.code || usbDevice.getProductId() == UsbMapTable.DeviceType.kAurora910.code)
                    {
                        Cache.getInstance().removeDeviceCount(usbDevice);
                    }

                    // The grant is dropped for every detached device, including ones never added
                    // to the attached map.
                    Cache.getInstance().removeGrant(usbDevice);
                    if (Cache.getInstance().getAttachedMap().containsKey(deviceId)) {
                        // The instance is read before removal, so onDetached receives the same
                        // DtUsbDevice that onAttached reported.
                        DtUsbDevice device = Cache.getInstance().getAttachedMap().get(deviceId);
                        Cache.getInstance().removeAttach(deviceId);
                        Cache.getInstance().removePortCache(deviceId);
                        Log.d(TAG, "mAttachedMap remove key:" + deviceId);
                        mDmDeviceStateListener.onDetached(device);
                    } else {
                        Log.d(TAG, "mAttachedMap no exist key:" + deviceId);
                    }
                    break;
                }
            }
        }
    };

    private void setDeviceStateListener(DeviceStateListener l) {
        this.mDmDeviceStateListener = l;
    }

    /**
     * 请求设备权限，isPermissionPass 为 true 时开始轮询权限状态
     *
     * @param dtDevice
     */
    private void requestPermission(DtUsbDevice dtDevice, boolean isPermissionPass) {
        PendingIntent permissionIntent;
        // checkingPermission compares this timestamp with its 3-second window; each re-request
        // resets it and so restarts the window.
        dtDevice.setRequestTimestamp(System.currentTimeMillis());
        // While ON_REQUESTING, requestDevicePermission skips the device and the polling loop keeps
        // running.
        dtDevice.setState(DeviceState.ON_REQUESTING);
        if (dtDevice.getDeviceType() == UsbType.IR) {
            permissionIntent = PendingIntent.getBroadcast(mContext, ++requestPermissionCode,
                    new Intent(ACTION_USB_PERMISSION_IR).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
            mUsbManager.requestPermission(dtDevice.getUsbDevice(), permissionIntent);
            Log.d(TAG, "mUsbManager.requestPermission requestPermissionCode:" + requestPermissionCode);
            // Re-requests made from inside the poll pass false, so a request chain has only one
            // polling loop.
            if (isPermissionPass) {
                // The second argument is the poll interval in milliseconds handed to postDelayed.
                checkingPermission(dtDevice, 0x85);
            }
        } else if (dtDevice.getDeviceType() == UsbType.RGB) {
            permissionIntent = PendingIntent.getBroadcast(mContext, ++requestPermissionCode,
                    new Intent(ACTION_USB_PERMISSION_RGB).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
            mUsbManager.requestPermission(dtDevice.getUsbDevice(), permissionIntent);
            Log.d(TAG, "mUsbManager.requestPermission requestPermissionCode:" + requestPermissionCode);
            if (isPermissionPass) {
                checkingPermission(dtDevice, 0x9d);
            }
        }
    }

    /**
     * Returns only devices whose product ID is in a UsbMapTable table. Every call also adds each
     * RGB device to the Cache count, including on the repeated scans of the search loop.
     */
    private UsbDevice[] getDtDeviceList() {
        Vector<UsbDevice> deviceVector = new Vector<>();
        Log.e(TAG, "getDtDeviceList()--->");
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (UsbMapTable.getInstance().queryDeviceType(device) != UsbType.UNDEFINE) {
                deviceVector.add(device);
            }

            // Record RGB device count
            if(UsbMapTable.getInstance().queryDeviceType(device) == UsbType.RGB)
            {
                Cache.getInstance().addDeviceCount(device);
            }
        }

        // toArray copies into an array sized exactly to the matches; an empty Vector yields a
        // zero-length array.
        UsbDevice[] deviceList = new UsbDevice[deviceVector.size()];
        deviceVector.toArray(deviceList);
        return deviceList;
    }

    /**
     * Classifies the product ID twice, as IR/RGB and as structured light/TOF, and builds the
     * wrapper with the application context from init.
     */
    private DtUsbDevice createDevice(UsbDevice device) {

        UsbType deviceType = UsbMapTable.getInstance().queryDeviceType(device);
        UsbMapTable.ProductType productType = UsbMapTable.getInstance().queryProductType(device);
        return new DtUsbDevice(mContext, device, deviceType, productType);
    }

    public boolean isDeviceSearched() {
        return isDeviceSearched;
    }

    public boolean isIsInit() {
        return isInit;
    }

    /**
     * shutdown does not interrupt the running task, so the loop stops only once it rechecks
     * isInterrupted, which can be after its current 2-second sleep.
     */
    public void stopSearch() {
        isInterrupted = true;
        if (searchTask != null) {
            searchTask.shutdown();
        }
        Log.d(TAG, "stopSearch isInterrupted=true");
    }

    /**
     * Setup runs only when isInit is false, meaning on the first call or after unregisterReceiver.
     * It keeps the application context rather than the one passed in and resets Cache.
     */
    public void init(Context context, DeviceStateListener l, IInternalListener innerExistListener) {
        if (!isIsInit()) {
            Log.d(TAG, "to init");
            isInit = true;
            isDeviceSearched = false;
            isInterrupted = false;
            mContext = context.getApplicationContext();
            mUsbManager = (UsbManager) mContext.getApplicationContext().getSystemService(Context.USB_SERVICE);
            setDeviceStateListener(l);
            this.mDmInnerExistListener = innerExistListener;

            Cache.getInstance().reset();
        }

        // Runs on every call, so calling init again rescans, and devices still requesting
        // permission are reported through onAttached again.
        findDevice();


    }

    public void searchDevice() {
        if (!isDeviceSearched) {
            // The flag is set before execute, so a second call made before the thread starts does
            // not launch another loop.
            searchTask = Executors.newSingleThreadExecutor();
            isDeviceSearched = true;
            searchTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Each pass calls findDevice on the executor thread, so listener callbacks
                    // from these scans arrive off the main thread, one scan every 2000 ms.
                    while (!isInterrupted) {
                        try {
                            isDeviceSearched = true;

                            findDevice();
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged and the loop goes on; it ends only
                            // through isInterrupted.
                            LogManager.d(TAG, e.toString());
                        }
                    }

                    // Cleared on exit so searchDevice can start a new loop.
                    isDeviceSearched = false;
                }
            });
        }


    }

    /**
     * Requires init first, because mContext is null until then. From Android O the flags overload
     * is used with RECEIVER_EXPORTED, which lets the system's USB attach and detach broadcasts
     * reach the receiver.
     */
    public void registerReceiver() {
        if (isRegister) {
            return;
        }
        IntentFilter permissionFilter = new IntentFilter();
        permissionFilter.addAction(ACTION_USB_PERMISSION_IR);
        permissionFilter.addAction(ACTION_USB_PERMISSION_RGB);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.getApplicationContext().registerReceiver(mUsbPermissionReceiver, permissionFilter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.getApplicationContext().registerReceiver(mUsbPermissionReceiver, permissionFilter);
        }

        IntentFilter stateAction = new IntentFilter();
        stateAction.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        stateAction.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.getApplicationContext().registerReceiver(mUsbStateReceiver, stateAction, Context.RECEIVER_EXPORTED);
        } else {
            mContext.getApplicationContext().registerReceiver(mUsbStateReceiver, stateAction);
        }
        isRegister = true;
    }

    /**
     * Polls hasPermission every delay ms on the main thread. A grant sets GRANTED, calls the
     * listener and stops. A device still ON_REQUESTING is re-polled, and any other state stops the
     * loop.
     */
    public void checkingPermission(DtUsbDevice dtDevice, int delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mUsbManager.hasPermission(dtDevice.getUsbDevice())) {
                    Log.d(TAG, "mDmDeviceStateListener.onDevicePermissionGranted" + "\t" + "devNum:" + Device.getDevNum(dtDevice.getUsbDevice()));
                    dtDevice.setState(DeviceState.GRANTED);
                    mDmDeviceStateListener.onDevicePermissionGranted(dtDevice);
                } else if (dtDevice.getState() == DeviceState.ON_REQUESTING) {
                    // Checking ends once the device is denied or detached
                    Log.d(TAG, "checkingPermission running \tdevNum:" + Device.getDevNum(dtDevice.getUsbDevice()));
                    // 没有权限，且在请求，且等待时间大于3s，那么就重发请求
                    if (System.currentTimeMillis() - dtDevice.getRequestTimestamp() > 3 * 1000) {
                        // For example, with a request at t=0 and 0x85 ms polls, the first check
                        // after t=3000 re-requests the permission and moves the timestamp, and the
                        // next re-request comes about 3 s later.
                        requestPermission(dtDevice, false);
                    }

                    // Reposting the same Runnable keeps a single loop with the original delay.
                    mainHandler.postDelayed(this, delay);
                }

            }
        }, delay);


    }

    /**
     * isInit is cleared even when no receiver was registered. If unregistering throws, the
     * exception is caught and ignored, and isInit and isRegister stay unchanged.
     */
    public void unregisterReceiver() {

        try {
            if (isRegister) {
                Log.d(TAG, "unregisterReceiver mUsbPermissionReceiver mUsbStateReceiver----");
                mContext.getApplicationContext().unregisterReceiver(mUsbPermissionReceiver);
                mContext.getApplicationContext().unregisterReceiver(mUsbStateReceiver);
            }
            isInit = false;
            isRegister = false;

        } catch (Exception e) {

        }

    }

    public void requestDevicePermission(final DtUsbDevice dtDevice) {

        // While a request is pending the call does nothing, so repeated calls do not stack
        // requests or pollers; UNDEFINE devices are ignored as well.
        if (dtDevice.getState() != DeviceState.ON_REQUESTING) {


            if (dtDevice.getDeviceType() != UsbType.UNDEFINE) {
                if (mUsbManager.hasPermission(dtDevice.getUsbDevice())) {
                    if (dtDevice.getDeviceType() == UsbType.IR) {
                        Log.d(TAG, "hasPermission==true->" + "to" + "\tonDevicePermissionGranted" + " captureCallback UsbType.IR" +
                                "\tpid:0x" + Integer.toHexString(dtDevice.getUsbDevice().getProductId()) +
                                " vid:0x" + Integer.toHexString(dtDevice.getUsbDevice().getVendorId()) +
                                " devNum:" + Device.getDevNum(dtDevice.getUsbDevice()));
                    } else if (dtDevice.getDeviceType() == UsbType.RGB) {
                        Log.d(TAG, "hasPermission==true->" + "to" + "\tonDevicePermissionGranted" + " captureCallback UsbType.RGB" +
                                "\tpid:0x" + Integer.toHexString(dtDevice.getUsbDevice().getProductId()) +
                                " vid:0x" + Integer.toHexString(dtDevice.getUsbDevice().getVendorId()) +
                                " devNum:" + Device.getDevNum(dtDevice.getUsbDevice()));
                    }
                    // When permission is already held, the grant is reported at once with no
                    // system dialog or polling.
                    dtDevice.setState(DeviceState.GRANTED);
                    mDmDeviceStateListener.onDevicePermissionGranted(dtDevice);
                } else {
                    // Apply for permissions
                    Log.d(TAG, "requestPermission ... pid:" + dtDevice.getUsbDevice().getProductId() + " devNum:" + Device.getDevNum(dtDevice.getUsbDevice()));
                    // Passes true, so this call starts the polling loop that later reports the
                    // grant.
                    requestPermission(dtDevice, true);
                }

            }

        }

    }

    /**
     * Synchronized because both init's caller and the search thread run it.
     */
    public synchronized void findDevice() {
        //设备搜寻
        UsbDevice[] deviceList = getDtDeviceList();
        Log.d(TAG, "findDevice() deviceList.size:" + deviceList.length);
        if (deviceList.length == 0) {
            // With no recognized device, onDetached(null) is sent on every scan, which means every
            // 2 s while the search loop runs, so listeners must accept null.
            mDmDeviceStateListener.onDetached(null);
        } else {
            for (UsbDevice usbDevice : deviceList) {
                int devNum = Device.getDevNum(usbDevice);
                boolean isRecord = Cache.getInstance().getAttachedMap().containsKey(devNum);
                Log.v(TAG, " pid:" + Integer.toHexString(usbDevice.getProductId()) + "\tdevNum:" + devNum + "\tUsbType:" + UsbMapTable.getInstance().queryDeviceType(usbDevice) + "\tmAttachedMap isRecord:" + isRecord);
                if (UsbMapTable.getInstance().queryDeviceType(usbDevice) == UsbType.UNDEFINE) {
                    Log.v(TAG, "UsbType.UNDEFINE");
                } else {
                    if (!isRecord) {
                        DtUsbDevice dtDevice = createDevice(usbDevice);
                        // Scan-found devices are stored the same way as the attach branch of the
                        // broadcast receiver, but with tag "0".
                        dtDevice.setDevPort(Cache.getInstance().getUsbPort(Device.getDevNum(usbDevice)));
                        Cache.getInstance().putAttach(devNum, dtDevice);
                        dtDevice.setTag("0");
                        mDmDeviceStateListener.onAttached(dtDevice);
                    } else {
                        DtUsbDevice dtDeviceTemp = Cache.getInstance().getAttachedMap().get(devNum);

                        // Devices still requesting permission are reported through onAttached() again
                        if (Cache.getInstance().getAttachedMap().get(devNum).getState() == DeviceState.ON_REQUESTING) {
                            dtDeviceTemp.setTag("0");
                            // 权限请求中
                            mDmDeviceStateListener.onAttached(dtDeviceTemp);
                        } else if (mDmInnerExistListener != null) {
                            // Devices already granted or denied go only to the optional inner
                            // listener; when that listener is null, nothing is reported.
                            mDmInnerExistListener.onDeviceCreateFailExist(dtDeviceTemp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Overwrites the shared static flag; setting it to false while a loop runs lets searchDevice
     * start a second executor.
     */
    public void setDeviceSearched(boolean isDeviceSearched) {
        DtUsbManager.isDeviceSearched = isDeviceSearched;
    }

    /**
     * Callbacks come on the main thread from the receivers and the polling, and on the search
     * thread from findDevice scans; onDetached can receive null.
     */
    public interface DeviceStateListener {
        /**
         * 权限被允许之后回调，可以开启摄像头调用了
         *
         * @param requestDevice
         */
        void onDevicePermissionGranted(DtUsbDevice requestDevice);

        /**
         * 权限被拒绝之后回调，无权操作该设备
         *
         * @param requestDevice
         */
        void onDevicePermissionDenied(DtUsbDevice requestDevice);

        /**
         * 设备连接回调，请申请权限，权限允许后才可以使用这个设备，否则后续操作都会失败
         *
         * @param requestDevice
         */
        void onAttached(DtUsbDevice requestDevice);

        /**
         * 设备断开回调，请直接关闭所有相机使用操作
         *
         * @param requestDevice
         */
        void onDetached(DtUsbDevice requestDevice);

    }


}
