/*
 * Palm capture callback that receives hints with per-key scores and captured frames.
 */
package com.api.stream;

import com.api.stream.bean.CaptureFrame;
import com.api.stream.enumclass.Hint;

import java.util.HashMap;

public interface ICapturePalmCallback {
    void onCapturePalmHint(Hint hint, HashMap<Integer, Float> scores);

    void onCaptureFrame(CaptureFrame frame);
}
