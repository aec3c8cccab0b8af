package com.api.stream.veinshine;

import androidx.annotation.NonNull;

import com.api.stream.ICapturePalmCallback;
import com.api.stream.IHeartbeatListener;
import com.api.stream.ISaveFailedCallback;
import com.api.stream.IUpgradeListener;
import com.api.stream.bean.CameraTemperature;
import com.api.stream.bean.ClientPalmOutput;
import com.api.stream.bean.DeviceInfo;
import com.api.stream.bean.ExtraFrameInfo;
import com.api.stream.bean.ExtractOutput;
import com.api.stream.bean.HeartbeatParam;
import com.api.stream.bean.ImageInstance;
import com.api.stream.bean.PalmRegisterOutput;
import com.api.stream.enumclass.EnumRecognitionType;

/**
 * 掌纹SDK
 */
public interface IVeinshine {

    /**
     * 获取掌纹设备信息
     *
     * @return DeviceInfo 设备信息
     */
    public DeviceInfo getDeviceInfo();

    /**
     * 获取设备ISP批次号
     */
    public String getIspNumber();

    /**
     * 设置感应距离
     *
     * @param max 感应距离上限
     * @param min 感应距离下限
     * @return 0为成功，非0则设置失败
     */
    public int setPsensorDistanceThreshold(int max, int min);

    /**
     * 调整LED模式
     */
    public int setLedMode(int mode);

    /**
     * 设备固件升级
     *
     * @param firmware 固件升级文件路径
     * @param upgradeListener 升级过程状态回调函数
     * @return 0为成功，其他为错误码
     */
    public int upgrade(@NonNull String firmware, @NonNull IUpgradeListener upgradeListener);

    /**
     * 开启“心跳”
     *
     * @return 0为成功，非0为失败错误码
     */
    public int startHeartbeat(@NonNull HeartbeatParam param, @NonNull IHeartbeatListener listener);

    /**
     * 停止“心跳”！
     *
     * @return 0为成功，非0为失败错误码
     */
    public int stopHeartbeat();

    /**
     * 获取摄像头模组名称
     */
    public String getCameraModel();

    /**
     * 获取摄像头温度
     *
     * @param cameraTemperatureInfo 要填充的摄像头温度对象
     * @return 0为成功，非0为失败错误码
     */
    public int getCameraTemperature(@NonNull CameraTemperature cameraTemperatureInfo);

    /**
     * 写入授权信息
     *
     * @return 0为成功，非0为失败错误码
     */
    public int writeLicense(String licData);

    /**
     * 读取授权信息
     *
     * @return 授权信息
     */
    public String readLicense();

    /**
     * 启用点阵掌纹
     *
     * @param appId 权限控制字符串
     * @return 0为成功，非0为失败错误码
     */
    public int enableDimPalm(String appId);

    /**
     * 获取算法版本
     *
     * @return 算法版本字符串
     */
    public String getAlgorithmVersion();

    /**
     * 循环抓取掌纹
     * Veinshine
     *
     * @param capturePalmCallback 抓取掌纹回调函数
     * @param quality 图片质量
     * @param isReturnImgPreview 是否输出图片
     * @return 0为成功，非0为失败错误码
     */
    public int capturePalm(@NonNull ICapturePalmCallback capturePalmCallback, int quality, boolean isReturnImgPreview);

    /**
     * 抓取一次掌纹
     * Veinshine
     *
     * @param capturePalmCallback 抓取掌纹回调函数
     * @param quality 图片质量
     * @param isReturnImgPreview 是否输出图片
     * @return 0为成功，非0为失败错误码
     */
    public int capturePalmOnce(@NonNull ICapturePalmCallback capturePalmCallback, int quality, boolean isReturnImgPreview);

    /**
     * 停止抓取掌纹
     * Veinshine
     *
     * @return 0为成功，非0为失败错误码
     */
    public int stopPalmCapture();

    /**
     * 获取指定算法比对阈值
     * Veinshine PalmEngine
     *
     * @param recognitionType 识别参数选项
     * @return 阈值
     */
    public float getRecognitionThreshold(@NonNull EnumRecognitionType recognitionType);

    /**
     * 保存图片
     * Veinshine
     *
     * @param saveFolder 文件保存目录
     * @param periodS 保存间隔
     * @param maxCount 最大保存数量
     * @return 0为成功，非0为失败错误码
     */
    public int startSavePicture(@NonNull String saveFolder, int periodS, int maxCount);

    /**
     * 保存图片
     * Veinshine
     *
     * @param saveFolder 文件保存目录
     * @param periodS 保存间隔
     * @param maxCount 最大保存数量
     * @param callback 图片保存情况回调
     * @return 0为成功，非0为失败错误码
     */
    public int startSavePicture(@NonNull String saveFolder, int periodS, int maxCount, ISaveFailedCallback callback);

    /**
     * 结束保存图片
     * Veinshine
     *
     * @return 0为成功，非0为失败错误码
     */
    public int stopSavePicture();

    /**
     * 注册掌纹
     * Veinshine
     *
     * @param colorImage 彩色图片
     * @param palmImage 掌纹图片
     * @param frameInfo 帧附加信息
     * @return 注册结果
     */
    public PalmRegisterOutput registerPalm(ImageInstance colorImage, @NonNull ImageInstance palmImage, ExtraFrameInfo frameInfo);

    /**
     * 从图片提取掌纹特征
     * Veinshine
     *
     * @param input 输入图片
     * @param palmInfo 掌纹数据
     * @return 掌纹特征信息及状态
     */
    public ExtractOutput extractPalmFeaturesFromImg(ImageInstance input, ImageInstance palmInfo);

    /**
     * 创建掌纹客户端
     * Veinshine
     *
     * @param licenseServerUrl 授权服务器的地址
     * @param appId 用户的 App Id
     * @param appKey 用户的 App Key
     * @param appSecret 用户的 App Secret
     * @param cfgFile 配置文件
     * @return 掌纹客户端创建情况
     */
    public boolean createPalmClient(@NonNull String licenseServerUrl, @NonNull String appId, @NonNull String appKey, @NonNull String appSecret, String cfgFile);

    /**
     * 在客户端中注册人脸及掌纹特征
     * Veinshine
     *
     * @param faceImage 人脸图片
     * @param faceFeature 人脸特征
     * @param palmImage 掌纹图片
     * @param palmFeature 掌纹特征
     * @return 客户端对应的人员ID及人脸掌纹信息
     */
    public ClientPalmOutput registerToServer(ImageInstance faceImage, byte[] faceFeature, ImageInstance palmImage, byte[] palmFeature);

    /**
     * 删除注册人员
     * Veinshine
     *
     * @param personId 删除的人员id
     * @return 删除状态
     */
    public int deleteId(int personId);

    /**
     * 客户端特征搜索
     * Veinshine
     *
     * @param faceImage 彩色图片
     * @param faceFeature 人脸特征
     * @param palmImage 掌纹图片
     * @param palmFeature 掌纹特征
     * @return 人员ID信息及掌纹和人脸信息
     */
    public ClientPalmOutput queryFeatureIdFromServer(ImageInstance faceImage, byte[] faceFeature, ImageInstance palmImage, byte[] palmFeature);

    /**
     * 获取客户端授权信息
     * Veinshine
     *
     * @return 授权信息
     */
    public String getLicenseFromServer();
}
