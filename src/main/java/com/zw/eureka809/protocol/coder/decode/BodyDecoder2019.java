/*
 * Decodes message bodies for platforms on the newer protocol set. Each message id maps to one body
 * decoder class, and the method returns that object's getMsgBody result, or null with the buffer
 * untouched when the id has no case. BodyDecoder.getDecoder lists it alone for most newer types
 * and after the specialized decoder for types 28 and 2302. Compared with BodyDecoder2011 it adds
 * 0x9102, 0x9103, 0x9F00, 0x9F03 and 0x9F05, and sends 0x9400 to its own decoder. It also drops
 * 0x9C00 and has no per-protocol-type branch.
 */
package com.zw.eureka809.protocol.coder.decode;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchBreak;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchConnection;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchDisconnectInformBreak;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchLogout;
import com.zw.eureka809.protocol.coder.decode.body.DeLoginAck;
import com.zw.eureka809.protocol.coder.decode.body.DeMainClose;
import com.zw.eureka809.protocol.coder.decode.body.v2019.DeBranchVehicleInfo19;
import com.zw.eureka809.protocol.coder.decode.body.v2019.DeDownManageMsgReq;
import com.zw.eureka809.protocol.coder.decode.body.v2019.DeDownManageMsgSnInform;
import com.zw.eureka809.protocol.coder.decode.body.v2019.DeDownWarnMsg;
import com.zw.eureka809.protocol.coder.decode.body.v2019.DeExchange19;

import io.netty.buffer.ByteBuf;

public class BodyDecoder2019 implements BodyDecoder {

    @Override
    public T809MsgBody decode(int msgId, ByteBuf in, T809PlatformParam platformParam) {
        T809DeCodeBody body = null;
        switch (msgId) {
            case 0x1002:
                body = new DeLoginAck(in);
                break;
            case 0x9001:
                body = new DeBranchConnection(in);
                break;
            case 0x9003:
                body = new DeBranchLogout(in);
                break;
            case 0x9007:
                body = new DeBranchDisconnectInformBreak(in, platformParam);
                break;
            case 0x9008:
                body = new DeMainClose(in);
                break;
            case 0x9101:
                body = new DeBranchBreak(in, platformParam);
                break;
            // 0x9102 and 0x9103 take only the buffer, like the connection ids above.
            case 0x9102:
                body = new DeDownManageMsgReq(in);
                break;
            case 0x9103:
                body = new DeDownManageMsgSnInform(in);
                break;
            // 0x9400 is not in this group, unlike in BodyDecoder2011; it goes to DeDownWarnMsg
            // below.
            case 0x9200:
            case 0x9500:
            case 0x9600:
            case 0x9800:
            case 0x9900:
            case 0x9A00:
            case 0x9B00:
            case 0x9F00:
            case 0x9F03:
            case 0x9F05:
                body = new DeBranchVehicleInfo19(in, platformParam);
                break;
            // DeExchange19 gets no platform parameters, unlike DeExchange in BodyDecoder2011.
            case 0x9300:
                body = new DeExchange19(in);
                break;
            case 0x9400:
                body = new DeDownWarnMsg(in, platformParam);
                break;
            // 0x9C00 and any other unmatched id land here and end as null.
            default:
                break;
        }
        if (null == body) {
            return null;
        }
        return body.getMsgBody();
    }

}
