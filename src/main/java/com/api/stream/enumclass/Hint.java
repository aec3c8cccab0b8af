/*
 * Maps the integer result codes of palm capture and recognition to constants, each carrying a
 * Chinese and an English prompt for display. fromValue looks a code up by scanning the constants
 * in declaration order. getValue returns the code, and the two description getters return the
 * prompt texts. Palm results use small codes, while manual stop, timeout and initializing use hex
 * codes well above them.
 */
package com.api.stream.enumclass;

public enum Hint {
    /**
     * Code -1 is the only negative key. Success is 0 and the palm checks count up from 1, with no
     * constant for 5.
     */
    NO_PALM_DETECTED(-1, "未检测到手掌", "No palm detected"), // 未检测到手
    PALM_SUCCESS(0, "刷掌成功", "Brush palm successfully"), // 注册/识别成功
    PALM_BIG_POSE_YAW(1, "角度过大", "Too big pose"), // 角度过大
    /**
     * Several hints share the same prompt text, so a prompt string cannot be mapped back to one
     * constant. Only the key identifies a hint uniquely.
     */
    PALM_IR_QUALITY_ERROR(2, "请将掌心面向镜头", "Please face your palm towards the camera"), // 质量检测错误
    PALM_IR_REGISTER_QUALITY_ERROR(3, "请张开并摆正手掌", "Please open and straighten your palms"), // 注册质量检测错误
    PALM_IR_LIVENESS_ERROR(4, "请将掌心面向镜头", "Please face your palm towards the camera"), // 活体不通过
    PALM_IR_DARKNESS(6, "手掌稍微靠近点", "Please palm slightly closer"), // IR图像过暗
    PALM_IR_OVER_EXPOSE(7, "手掌稍微远离点", "Please keep your palms slightly away"), // IR图像过曝
    PALM_RGB_DARKNESS(8, "手掌稍微靠近点", "Please palm slightly closer"), // RGB图像过暗
    PALM_RGB_OVER_EXPOSE(9, "手掌稍微远离点", "Please keep your palms slightly away"), // RGB图像过曝
    PALM_IR_REGISTER_DARKNESS(10, "手掌稍微靠近点", "Please palm slightly closer"), // 注册IR图像过暗
    PALM_IR_REGISTER_OVER_EXPOSE(11, "手掌稍微远离点", "Please keep your palms slightly away"), // 注册IR图像过曝
    PALM_RGB_REGISTER_DARKNESS(12, "手掌稍微靠近点", "Please palm slightly closer"), // 注册RGB图像过暗
    PALM_RGB_REGISTER_OVER_EXPOSE(13, "手掌稍微远离点", "Please keep your palms slightly away"), // 注册RGB图像过曝
    PALM_RGB_LIVENESS_COLOR_GRAY_ERROR(14, "请将掌心面向镜头", "Please face your palm towards the camera"), // 彩色灰度图检测非活体
    PALM_IR_RELIABILITY_ERROR(15, "请确保手掌清晰无异常", "Please ensure that your palms are clear and free from any abnormalities"), // IR Lab不通过
    PALM_RGB_RELIABILITY_ERROR(16, "请确保手掌清晰无异常", "Please ensure that your palms are clear and free from any abnormalities"), // RGB Lab不通过
    PALM_IR_REGISTER_RELIABILITY_ERROR(17, "请确保手掌清晰无异常", "Please ensure that your palms are clear and free from any abnormalities"), // Register IR Lab不通过
    PALM_RGB_REGISTER_RELIABILITY_ERROR(18, "请确保手掌清晰无异常", "Please ensure that your palms are clear and free from any abnormalities"), // Register RGB Lab不通过
    PALM_IR_AE_DARKNESS(19, "固件传入ROI内Ir图像过暗", "The Ir image in the firmware input ROI is too dark"), // 固件传入ROI内Ir图像过暗
    PALM_IR_AE_OVER_EXPOSE(20, "固件传入ROI内Ir过曝", "Ir overexposure in firmware input ROI"), // 固件传入ROI内Ir过曝
    PALM_RGB_AE_DARKNESS(21, "固件传入ROI内Rgb图像过暗", "The Rgb image in the firmware input ROI is too dark"), // 固件传入ROI内Rgb图像过暗
    PALM_RGB_AE_OVER_EXPOSE(22, "固件传入ROI内Rgb过曝", "Rgb overexposure in firmware input ROI"), // 固件传入ROI内Rgb过曝
    PALM_UNEXPECTED_CENTER_BOX_POS(23, "手掌请位于画面中心", "Please place your palm in the center of the screen"), // 非期望的宫格，未识别到时的提示
    PALM_ILLEGAL_ENV(24, "", ""), // 镜头环境错误
    PALM_IS_MOVING(25, "手掌请保持静止", "Please keep your palm still"), // 手掌移动中
    PALM_INVALID_LIGHT_STATUS(26, "", ""), // 算法内部灯光错误
    PALM_RGB_QUALITY_ERROR(27, "请张开并摆正手掌", "Please face your palm towards the camera"), // 质量检测错误
    PALM_DEFAULT(28, "", ""), // 默认
    PALM_RGB_PHONE_REGISTER_QUALITY_ERROR(29, "手机RGB注册质量不合格", "The RGB registration quality of the mobile phone is not qualified"), // 手机RGB注册质量不合格
    PALM_RGB_PHONE_REGISTER_RELIABILITY_ERROR(30, "手机RGB注册可靠性不合格", "The RGB registration reliability of the mobile phone is not qualified"), // 手机RGB注册可靠性不合格
    PALM_LIVENESS_CONTINUE_CHECK_ERROR(31, "活体连续检查错误", "Liveness Continuous Check Error"), // RGB/IR连续检查错误
    PALM_RESULT_NORMED_BI_MODEL_LIVENESS_ERROR(32, "结果标准化双模型活体检测错误", "Result Normalized Bi-Model Liveness Error"), // 双模型检测器-统分活体检测 标准化结果
    PALM_RESULT_CROPPED_BI_MODEL_LIVENESS_ERROR(33, "结果裁剪双模型活体检测错误", "Result Cropped Bi-Model Liveness Error"), // 双模型检测器-统分活体检测 裁剪模板
    PALM_RESULT_CROPPED_CENTER_BI_MODEL_LIVENESS_ERROR(34, "结果裁剪中心双模型活体检测错误", "Result Cropped Center Bi-Model Liveness Error"), // 双模型检测器-统分活体检测 裁剪中心模板

    /**
     * Hex keys 0x4000 (16384), 0x8000 (32768) and 0x8888 (34952) sit far above the palm codes,
     * which end at 34, so the two groups cannot collide.
     */
    MANUALSTOP(0x4000, "手动停止", "Manually stopped"),
    TIMEOUT(0x8000, "抓拍超时", "Capture timeout"),
    INITIALIZING(0x8888, "初始化中", "Initializing");
    /**
     * Distinct for every constant, which lets fromValue return a single match.
     */
    private final int key;
    private final String description;
    private final String chineseDescription;

    /**
     * Takes the Chinese text before the English one, the reverse of the field order above. A new
     * constant must pass them in this order, or getDescription will return the Chinese text.
     */
    Hint(int key, String chineseDescription, String description) {
        this.key = key;
        this.chineseDescription = chineseDescription;
        this.description = description;
    }

    /**
     * Scans values() and returns the first constant whose key equals value, so fromValue(32768)
     * returns TIMEOUT. Any unlisted code, such as 5, throws IllegalArgumentException rather than
     * returning null, so callers passing raw codes must be ready to catch it.
     */
    public static Hint fromValue(int value) {
        for (Hint state : values()) {
            if (state.getValue() == value) {
                return state;
            }
        }
        throw new IllegalArgumentException("No matching enum for value: " + value);
    }

    public int getValue() {
        return this.key;
    }

    /**
     * Returns the English prompt; getChineseDescription returns the Chinese one.
     */
    public String getDescription() {
        return this.description;
    }

    public String getChineseDescription() {
        return this.chineseDescription;
    }
}
