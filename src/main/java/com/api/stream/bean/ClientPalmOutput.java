/*
 * Carries a result code, message and feature id as public fields; isOk reduces the code to a pass
 * or fail flag.
 */
package com.api.stream.bean;

public class ClientPalmOutput {
    /***
     *返回码
     */
    public int resultCode;

    /***
     *返回信息
     */
    public String resultMsg;

    /***
     *云掌征featureId
     */
    public int featureId;

    /**
     * 数据是否正常
     *
     * @return false 数据异常，true 数据正常
     */
    public boolean isOk() {
        // Only code 0 counts as success; any other value, negative ones included, gives false.
        return resultCode == 0;
    }

    @Override
    public String toString() {
        return new StringBuilder("ClientPalmOutput{")
                .append("resultCode=").append(resultCode)
                .append(", resultMsg='").append(resultMsg).append('\'')
                .append(", featureId=").append(featureId)
                .append('}')
                .toString();
    }
}
