package com.api.stream;

/**
 * 升级事件接口
 */
public interface IUpgradeListener {
    /**
     * 开始升级
     */
    void onUpgradeStart();

    /**
     * 升级进度
     * @param progress 升级进度
     */
    void onUpgradeProgress(int progress);

    /**
     * 升级成功
     */
    void onUpgradeSuccess();

    /**
     * 升级失败
     * @param errorMsg 错误信息
     */
    void onUpgradeFail(String errorMsg);

    /**
     * 升级超时
     */
    void onUpgradeTimeout();
}
