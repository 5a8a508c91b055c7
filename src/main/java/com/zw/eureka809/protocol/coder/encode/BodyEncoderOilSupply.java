/*
 * Chooses the oil-supplement body encoder for a T809 message id: login, main-link logout, vehicle
 * base info and vehicle status each get their own encoder, built from the message alone. Any other
 * id falls through to the default branch and the method returns null, so callers must check for
 * null before encoding.
 */
package com.zw.eureka809.protocol.coder.encode;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.eureka809.protocol.coder.encode.body.oil.EnLoginOil;
import com.zw.eureka809.protocol.coder.encode.body.oil.EnMainLogoutOil;
import com.zw.eureka809.protocol.coder.encode.body.oil.EnUpBaseMsgByOilRepair;
import com.zw.eureka809.protocol.coder.encode.body.oil.EnUpExgMsgByOilRepair;

/**
 * 油量补报编码器
 */
public class BodyEncoderOilSupply implements BodyEncoder {

    @Override
    public T809EnCodeMsg encode(int msgId, T809Message message, T809PlatformParam platformParam) {
        // Starts as null; only the four listed ids replace it.
        T809EnCodeMsg enMsg = null;
        switch (msgId) {
            //登录请求
            case 0x1001:
                enMsg = new EnLoginOil(message);
                break;
            //主链路注销请求
            case 0x1003:
                enMsg = new EnMainLogoutOil(message);
                break;
            //上传车辆基础信息
            case 0x1300:
                enMsg = new EnUpBaseMsgByOilRepair(message);
                break;
            //上传车辆状态信息
            case 0x1200:
                enMsg = new EnUpExgMsgByOilRepair(message);
                break;
            default:
                break;
        }
        return enMsg;
    }
}
