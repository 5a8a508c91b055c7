/*
 * Maps an uplink message id to the 2019-style body encoder for it. Unlisted ids get EnNobody, so
 * unlike the protocol-specific encoders this one never returns null.
 */
package com.zw.eureka809.protocol.coder.encode;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.eureka809.protocol.coder.encode.body.EnNobody;
import com.zw.eureka809.protocol.coder.encode.body.v2019.EnExchange19;
import com.zw.eureka809.protocol.coder.encode.body.v2019.EnLogin19;
import com.zw.eureka809.protocol.coder.encode.body.v2019.EnMainVehicleInfo19;
import com.zw.eureka809.protocol.coder.encode.body.v2019.EnUpBaseMsg19;
import com.zw.eureka809.protocol.coder.encode.body.v2019.EnUpCtrlMsg19;
import com.zw.eureka809.protocol.coder.encode.body.v2019.EnUpManageMsgRsp;
import com.zw.eureka809.protocol.coder.encode.body.v2019.EnUpManageMsgSnInform;
import com.zw.eureka809.protocol.coder.encode.body.v2019.EnUpWarnMsg19;

/**
 *   2019 协议 上下行信息体编码器
 */
public class BodyEncoder2019 implements BodyEncoder {

    @Override
    public T809EnCodeMsg encode(int downMsgId, T809Message message, T809PlatformParam platformParam) {
        // Of the shown encoders, only this one routes 0x1F00 to the vehicle-info group and handles
        // 0x1102 and 0x1103.
        switch (downMsgId) {
            case 0x1001:
                return new EnLogin19(message);
            case 0x1200:
            case 0x1702:
            case 0x1800:
            case 0x1900:
            case 0x1A00:
            case 0x1B00:
            case 0x1F00:
                return new EnMainVehicleInfo19(message, platformParam);
            case 0x1300:
            case 0x1302:
                // The 2019 exchange encoder takes only the message, without the platform
                // parameters.
                return new EnExchange19(message);
            // Warning, control and base-info messages each get a dedicated 2019 encoder instead of
            // the shared vehicle-info encoder used by the 2011 mapping.
            case 0x1400:
                return new EnUpWarnMsg19(message, platformParam);
            case 0x1500:
                return new EnUpCtrlMsg19(message, platformParam);
            case 0x1600:
                return new EnUpBaseMsg19(message, platformParam);
            case 0x1102:
                return new EnUpManageMsgRsp(message);
            case 0x1103:
                return new EnUpManageMsgSnInform(message);
            default:
                return new EnNobody(message);
        }
    }
}
