/*
 * Checks palm feature extraction, comparison and registration, and the palm server client that
 * stores and finds features by id, both on a Veinshine scanner and through PhoneCameraPalmManager.
 * The inputs are 64 by 48 images with an intensity ramp. Ramps along x and along y stand for two
 * different palms, so features of the same ramp must score near 1 and features of the two ramps
 * below 0.5. Server calls need a client created first; before that, or after close, they report an
 * error code in their output instead of throwing.
 */
package com.api.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.api.stream.bean.ClientPalmOutput;
import com.api.stream.bean.CompareOutput;
import com.api.stream.bean.ExtraFrameInfo;
import com.api.stream.bean.ExtractOutput;
import com.api.stream.bean.ImageInstance;
import com.api.stream.bean.PalmRegisterOutput;
import com.api.stream.stub.StandInScanner;
import com.api.stream.veinshine.DeviceImplVeinshine;

import org.junit.Test;

public class PalmTest extends ScannerTestBase {

    /** A palm stand-in: intensity rising along x (horizontal) or along y. */
    static ImageInstance image(boolean horizontal, ImageInstance.ImageFormat format) {
        // IMG_3C8BIT uses three bytes per pixel and every other format one; all channels of a
        // pixel get the same value.
        int channels = format == ImageInstance.ImageFormat.IMG_3C8BIT ? 3 : 1;
        byte[] data = new byte[64 * 48 * channels];
        for (int i = 0; i < data.length; i++) {
            int pixel = i / channels;
            // The horizontal ramp is 4 * x, from 0 at x = 0 to 252 at x = 63; the vertical ramp is
            // 5 * y, from 0 to 235 at y = 47, so both stay within a byte.
            data[i] = (byte) (horizontal ? 4 * (pixel % 64) : 5 * (pixel / 64));
        }
        return new ImageInstance(64, 48, data, format);
    }

    static ImageInstance gray(boolean horizontal) {
        return image(horizontal, ImageInstance.ImageFormat.IMG_1C8BIT);
    }

    @Test
    public void extractThenCompare() {
        DeviceImplVeinshine device = createScanner();
        // With only the second image given, only irFeature is produced and rgbFeature stays null.
        ExtractOutput first = device.extractPalmFeaturesFromImg(null, gray(true));
        ExtractOutput again = device.extractPalmFeaturesFromImg(null, gray(true));
        ExtractOutput other = device.extractPalmFeaturesFromImg(null, gray(false));
        assertEquals(ErrorCode.kOk, first.result);
        assertEquals(null, first.rgbFeature);
        assertTrue(first.stageScores.get(0) > 0.5f);

        CompareOutput same = device.compareFeatureScore(null, null, first.irFeature, again.irFeature);
        assertEquals(ErrorCode.kOk, same.result);
        // Features of identical images score 1 within 1e-4, and rgbScore is 0 when no RGB features
        // are passed.
        assertEquals(1f, same.irScore, 1e-4f);
        assertEquals(0f, same.rgbScore, 0f);
        assertTrue(device.compareFeatureScore(null, null, first.irFeature, other.irFeature).irScore < 0.5f);
        // Passing only the first feature slot is rejected with kInvalidArguments.
        assertEquals(ErrorCode.kInvalidArguments, device.compareFeatureScore(first.irFeature, null, null, null).result);
    }

    @Test
    public void registerPalm() {
        DeviceImplVeinshine device = createScanner();
        ExtraFrameInfo extra = new ExtraFrameInfo();
        // The ROI is copied into palmRect as x, y, width and height, and palmCenterRectW equals
        // its width, 30.
        extra.palmRoi = new int[]{4, 6, 30, 20};
        PalmRegisterOutput output = device.registerPalm(null, gray(true), extra);
        assertEquals(ErrorCode.kOk, output.result);
        assertEquals(0, output.rgbFeature.length);
        // The registered IR feature equals a plain extraction of the same image, and rgbFeature is
        // an empty array here rather than null as in extraction.
        assertArrayEquals(device.extractPalmFeaturesFromImg(null, gray(true)).irFeature, output.irFeature);
        assertArrayEquals(new int[]{4, 6, 30, 20}, new int[]{output.palmRectX, output.palmRectY, output.palmRectW, output.palmRectH});
        assertEquals(30, output.palmCenterRectW);

        PalmRegisterOutput failed = device.registerPalm(gray(true), gray(true), extra);
        // Giving both images fails, and toString starts with the result code 270373.
        assertTrue(failed.toString().startsWith("PalmRegisterOutput{result=270373"));
        assertTrue(new ImageInstance().toString().startsWith("ImageInstance{width=0"));
        ImageInstance shortImage = new ImageInstance(64, 48, new byte[100], ImageInstance.ImageFormat.IMG_1C8BIT);
        // 100 bytes is shorter than the 64 * 48 = 3072 bytes a one-channel image needs, so the
        // call returns kInvalidArguments.
        assertEquals(ErrorCode.kInvalidArguments, device.registerPalm(null, shortImage, extra).result);
    }

    @Test
    public void palmServer() {
        DeviceImplVeinshine device = createScanner();
        assertNotEquals(0, device.registerToServer(null, null, gray(true), null).resultCode);
        // An empty host makes createPalmClient return false, while localhost on port 9000
        // succeeds.
        assertFalse(device.createPalmClient("", "9000", "key", "sn", null));
        assertTrue(device.createPalmClient("localhost", "9000", "key", "sn", null));

        ClientPalmOutput first = device.registerToServer(null, null, gray(true), null);
        ClientPalmOutput second = device.registerToServer(null, null, gray(false), null);
        assertTrue(first.isOk());
        // Each registration gets its own id, and querying with the same image returns the id it
        // was registered under.
        assertNotEquals(first.featureId, second.featureId);
        assertEquals(first.featureId, device.queryFeatureIdFromServer(null, null, gray(true), null).featureId);
        assertEquals(second.featureId, device.queryFeatureIdFromServer(null, null, gray(false), null).featureId);

        assertEquals(ErrorCode.kOk, device.deleteId(first.featureId));
        // A second delete of the same id fails, and querying its image afterwards fails with a
        // non-empty message.
        assertNotEquals(ErrorCode.kOk, device.deleteId(first.featureId));
        ClientPalmOutput none = device.queryFeatureIdFromServer(null, null, gray(true), null);
        assertFalse(none.isOk());
        assertFalse(none.resultMsg.isEmpty());
        device.deleteId(second.featureId);
        assertEquals("", device.getLicenseFromServer());
    }

    @Test
    public void serverCallsReportBadInput() {
        // Product id 0x2009 named "Veinshine02 vs"; on this scanner a three-channel image in the
        // first slot makes both server calls return result code 3.
        StandInScanner.plug(context, StandInScanner.device(1, 4, 0x2009, "Veinshine02 vs", "SN4"), true);
        startLibrary();
        DeviceImplVeinshine device = (DeviceImplVeinshine) created.get(0);
        ImageInstance color = image(true, ImageInstance.ImageFormat.IMG_3C8BIT);
        assertEquals(3, device.registerToServer(color, null, null, null).resultCode);
        assertEquals(3, device.queryFeatureIdFromServer(color, null, null, null).resultCode);
        device.close();
        // After close, both server calls report kCameraNotOpened in resultCode.
        assertEquals(ErrorCode.kCameraNotOpened, device.registerToServer(null, null, gray(true), null).resultCode);
        assertEquals(ErrorCode.kCameraNotOpened, device.queryFeatureIdFromServer(null, null, gray(true), null).resultCode);
    }

    @Test
    public void phoneCameraPalm() {
        PhoneCameraPalmManager phone = PhoneCameraPalmManager.Create();
        // The phone manager refuses this licence, yet extraction and comparison below still work
        // on three-channel images and fill rgbFeature.
        assertEquals(ErrorCode.kFailedToGetLicense, phone.phoneEnablePalm("licence"));
        ImageInstance palm = image(true, ImageInstance.ImageFormat.IMG_3C8BIT);
        byte[] feature = phone.extractPhonePalmFeaturesFromImg(palm).rgbFeature;
        byte[] other = phone.extractPhonePalmFeaturesFromImg(image(false, ImageInstance.ImageFormat.IMG_3C8BIT)).rgbFeature;
        assertEquals(1f, phone.compareFeatureScore(feature, feature, null, null).rgbScore, 1e-4f);
        assertTrue(phone.compareFeatureScore(feature, other, null, null).rgbScore < 0.5f);

        assertTrue(phone.createPhonePalmClient("localhost", "9000", "key", "password", null));
        ClientPalmOutput registered = phone.phonePalmRegisterToServer(palm, null);
        assertTrue(registered.isOk());
        // Querying with the image plus its precomputed feature returns the id it was registered
        // under.
        assertEquals(registered.featureId, phone.phonePalmQueryFeatureIdFromServer(palm, feature).featureId);
        assertEquals(ErrorCode.kOk, phone.phonePalmDeleteId(registered.featureId));
        assertEquals(ErrorCode.kOk, phone.phonePalmClose());
    }
}
