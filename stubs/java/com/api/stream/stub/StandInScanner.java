package com.api.stream.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the USB side of the palm-vein scanner: makes the scanner's UsbDevice and plugs it
 * into, or pulls it out of, the Android host that Robolectric provides. No real USB is involved.
 */
public final class StandInScanner {
    public static final int VENDOR_ID = 0x3251;

    private StandInScanner() {
    }

    /** A scanner named /dev/bus/usb/BBB/DDD; productName may be null. */
    public static UsbDevice device(int bus, int dev, int productId, String productName, String serial) {
        IUsbSerialReader serialReader = new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return serial;
            }
        };
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, String.format("/dev/bus/usb/%03d/%03d", bus, dev)),
                ClassParameter.from(int.class, VENDOR_ID),
                ClassParameter.from(int.class, productId),
                ClassParameter.from(int.class, 0xEF),
                ClassParameter.from(int.class, 2),
                ClassParameter.from(int.class, 1),
                ClassParameter.from(String.class, "stand-in"),
                ClassParameter.from(String.class, productName),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(IUsbSerialReader.class, serialReader),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    /** Plugs the scanner in, or updates it, with or without the app's permission. */
    public static void plug(Context context, UsbDevice device, boolean permission) {
        shadowOf(usbManager(context)).addOrUpdateUsbDevice(device, permission);
    }

    public static void unplug(Context context, UsbDevice device) {
        shadowOf(usbManager(context)).removeUsbDevice(device);
    }

    /** Hot-plug: plugs the scanner in with permission and tells the system so. */
    public static void attach(Context context, UsbDevice device) {
        plug(context, device, true);
        broadcast(context, UsbManager.ACTION_USB_DEVICE_ATTACHED, device);
    }

    public static void detach(Context context, UsbDevice device) {
        unplug(context, device);
        broadcast(context, UsbManager.ACTION_USB_DEVICE_DETACHED, device);
    }

    private static void broadcast(Context context, String action, UsbDevice device) {
        context.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Running the looper delivers the broadcast before this returns. On Android, sendBroadcast
        // returns before receivers run.
        ShadowLooper.idleMainLooper();
    }

    private static UsbManager usbManager(Context context) {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }
}
