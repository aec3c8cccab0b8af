/*
 * Runs a firmware upgrade on a background thread and turns the device's asynchronous progress and
 * finish events into listener callbacks. startFwUpgradeAsync sets a busy flag and starts an
 * UpgradeThread. The thread checks the file, creates a one-shot latch held in a static field,
 * calls doUpgrade and blocks on the latch for up to ten minutes. A finish event (result 0) or
 * tryStopUpgradeThread (result 135180) releases the latch early. The thread then reports success,
 * timeout or failure and clears the busy flag before returning.
 */
package com.api.stream.veinshine;

import com.api.stream.ErrorCode;
import com.api.stream.INativeUpdateEventListener;
import com.api.stream.INativeUpdateProgressListener;
import com.api.stream.IUpgradeListener;
import com.api.stream.manager.LogManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Firmware upgrade
 */
public class FirmwareUpdate {
    private static final String TAG = "FirmwareUpgrade";

    /**
     * Static, so every FirmwareUpdate instance shares one latch; it is non-null only while an
     * upgrade thread is waiting.
     */
    private static volatile CountDownLatch mUpdateLatch;
    /**
     * Stays -1 until a finish event or an abort sets it, so -1 after the wait means a timeout; any
     * value other than 0 or -1 is reported as a failure code.
     */
    private static volatile int mUpdateResult = -1;//0, >0,-1
    /**
     * Set inside the synchronized start method but cleared by the upgrade thread, hence volatile.
     */
    private volatile boolean mIsNowUpgrade;

    private UpgradeThread mUpgradeThread;

    /**
     * 异步进行固件升级
     *
     * @return 0表示已开始升级，139524表示正在升级中
     */
    public synchronized int startFwUpgradeAsync(DeviceImplVeinshine device, String firmwarePath, IUpgradeListener iUpgradeCallback) {
        // A second call while an upgrade runs returns the busy code and starts no thread.
        if (mIsNowUpgrade) {
           //正在Firmware Opration ...
            return ErrorCode.kDeviceIsUpgrading;//正在Fw Upgrade by Other Thread ...Please try it later!
        }
        mIsNowUpgrade = true;
         mUpgradeThread = new UpgradeThread(device, firmwarePath, iUpgradeCallback);
         mUpgradeThread.start();
        return 0;
    }

    /**
     * 停止升级操作
     */
    public void tryStopUpgradeThread() {
        // This has an effect only while an upgrade is in progress. Once the flag is cleared,
        // stopping does nothing.
        if (mIsNowUpgrade && null != mUpgradeThread) {
            mUpgradeThread.abortUpgrade();
        }
    }

    /**
     * Thread that starts the firmware upgrade on the device, waits for the result
     * and, on success, waits for the device to reboot before notifying the listener.
     */
    private class UpgradeThread extends Thread {

        DeviceImplVeinshine device;
        String filePath;
        IUpgradeListener listener;

        UpgradeThread(DeviceImplVeinshine device, String path, IUpgradeListener iUpgradeCallback) {
            setName("DT-AsUgd");
            this.device = device;
            filePath = path;
            listener = iUpgradeCallback;
        }

        private void reportFailure(String msg) {
            if (null != listener) {
                listener.onUpgradeFail(msg);
            }
        }

        private void abortUpgrade() {
            LogManager.i(TAG, "----- tryStop() ----- ");
            // Written before the countdown so that the woken thread reads this code and reports a
            // failure, not a timeout.
            mUpdateResult = 135180;//user stop fw upgrade
            if (null != mUpdateLatch) {
                mUpdateLatch.countDown();
                // Cleared so that a later finish event or abort finds no latch to count down.
                mUpdateLatch = null;
            }
        }

        private final INativeUpdateProgressListener progressListener = new INativeUpdateProgressListener() {

            @Override
            public void onUpdateProgress(int progress) {
                //report update progress
                if (null != listener) {
                    listener.onUpgradeProgress(progress);
                }
            }
        };

        private final INativeUpdateEventListener eventListener = new INativeUpdateEventListener() {

            @Override
            public void onUpdateEvent(int event) {
                if (event == 0) {
                    //upgrade finished
                    mUpdateResult = 0;
                    // The latch is created before doUpgrade, so a finish event that arrives while
                    // it runs still ends the wait.
                    if (null != mUpdateLatch) {
                        mUpdateLatch.countDown();
                        mUpdateLatch = null;
                    }
                }
            }
        };

        @Override
        public void run() {

            if (!new File(filePath).exists()) {
                final String msg = "指定更新文件不存在!";
                if (null != listener) {
                    listener.onUpgradeFail(msg);
                }
                mIsNowUpgrade = false;
                return;
            }

            //开始升级！！！
            mUpdateResult = -1;
            // Kept in a local as well, because callbacks null the static field and the await below
            // must still use this latch.
            CountDownLatch latch = mUpdateLatch = new CountDownLatch(1);
            if (null != listener) {
                listener.onUpgradeStart();
            }
            LogManager.i(TAG, "----- upgrade begin -----");

            //startUpgrade 返回值大于0，则表示启动升级失败。
            int upgRet = device.doUpgrade(filePath, progressListener, eventListener);
            // Only positive values stop here; zero and negative results go on to wait for the
            // finish event.
            if (upgRet > 0) {
                //若启动升级失败，提升UI错误信息
                reportFailure("startUpgrade升级失败，错误码:" + upgRet);
                mIsNowUpgrade = false;
                return;
            }

            //升级序列，进入阻塞：
            try {
                // The return value is ignored: a timeout or an interrupt falls through with
                // mUpdateResult still -1.
                latch.await(10 * 60 * 1000, TimeUnit.MILLISECONDS);//最多等待10分钟
            } catch (InterruptedException e){
                e.printStackTrace();
            }

	        //验证结果：
            if (0 == mUpdateResult) {
                // Success is reported only after this fixed delay, so listeners are notified once
                // the device has had time to reboot.
                LogManager.i(TAG, "UpgradeThread wait reboot , About 15 seconds...");
                try {
                    //升级Success，等待设备重启约15秒
                    Thread.sleep(15 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (null != listener) {
                    listener.onUpgradeSuccess();
                }
            } else {
                // Example: if no event or abort arrives within 600000 ms, the result is still -1
                // and onUpgradeTimeout is called.
                if(-1 == mUpdateResult) {
                    if (null != listener) {
                        listener.onUpgradeTimeout();
                    }
                } else {
                    reportFailure("Upgrade升级失败，错误码:" + mUpdateResult);
                }
            }

            // Reset last, so a new upgrade cannot start while this thread is still reporting.
            mIsNowUpgrade = false;
        }
    }
}
