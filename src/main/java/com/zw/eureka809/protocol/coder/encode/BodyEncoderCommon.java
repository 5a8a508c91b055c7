/*
 * Picks one of six body encoders, each built from the message alone, for ids shared across
 * protocol versions. Any other id returns null, which lets this encoder sit before a version
 * encoder in a list.
 */
package com.zw.eureka809.protocol.coder.encode;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.eureka809.protocol.coder.encode.body.EnAgingPwdUpData;
import com.zw.eureka809.protocol.coder.encode.body.EnBranClose;
import com.zw.eureka809.protocol.coder.encode.body.EnBranConAck;
import com.zw.eureka809.protocol.coder.encode.body.EnMainBreak;
import com.zw.eureka809.protocol.coder.encode.body.EnMainLogout;
import com.zw.eureka809.protocol.coder.encode.body.EnTotalSendBreak;

/**
 * 业务数据体编码 通用
 */
public class BodyEncoderCommon implements BodyEncoder {

    @Override
    public T809EnCodeMsg encode(int downMsgId, T809Message message, T809PlatformParam platformParam) {
        T809EnCodeMsg enMsg = null;

        // The platform parameters are ignored. For example, id 0x1700 yields EnAgingPwdUpData,
        // while 0x1001 falls through and yields null.
        switch (downMsgId) {
            case 0x1003:
                enMsg = new EnMainLogout(message);
                break;
            case 0x1007:
                enMsg = new EnMainBreak(message);
                break;
            case 0x1008:
                enMsg = new EnBranClose(message);
                break;
            case 0x9002:
                enMsg = new EnBranConAck(message);
                break;
            case 0x9101:
                enMsg = new EnTotalSendBreak(message);
                break;
            case 0x1700:
                enMsg = new EnAgingPwdUpData(message);
                break;
        }
        return enMsg;
    }
}
