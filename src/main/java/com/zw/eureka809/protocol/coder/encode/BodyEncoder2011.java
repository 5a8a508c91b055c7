/*
 * Maps an uplink message id to the 2011-style body encoder for it, passing the platform parameters
 * where that encoder takes them.
 */
package com.zw.eureka809.protocol.coder.encode;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.eureka809.protocol.coder.encode.body.EnExchange;
import com.zw.eureka809.protocol.coder.encode.body.EnLogin;
import com.zw.eureka809.protocol.coder.encode.body.EnMainVehicleInfo;
import com.zw.eureka809.protocol.coder.encode.body.EnNobody;
import com.zw.eureka809.protocol.coder.encode.body.EnUpReventionMsg;

/**
 *   2011 协议 上下行信息体编码器
 */
public class BodyEncoder2011 implements BodyEncoder {
    @Override
    public T809EnCodeMsg encode(int downMsgId, T809Message message, T809PlatformParam platformParam) {
        // Ids 0x1400, 0x1500 and 0x1600 share the generic vehicle-info encoder here, whereas the
        // 2019 encoder gives each its own. Any unlisted id gets EnNobody, so this method never
        // returns null and can serve as the last entry of a list.
        switch (downMsgId) {
            case 0x1001:
                return new EnLogin(message);
            case 0x1200:
            case 0x1400:
            case 0x1500:
            case 0x1600:
            case 0x1702:
            case 0x1800:
            case 0x1900:
            case 0x1A00:
            case 0x1B00:
                return new EnMainVehicleInfo(message, platformParam);
            case 0x1300:
            case 0x1302:
                return new EnExchange(message, platformParam);
            case 0x1C00:
                return new EnUpReventionMsg(message, platformParam);
            default:
                return new EnNobody(message);
        }
    }
}
