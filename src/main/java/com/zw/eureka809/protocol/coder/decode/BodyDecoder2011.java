/*
 * Decodes message bodies for platforms on the older protocol set. It picks a body decoder class
 * from the message id, builds it on the buffer and returns that object's getMsgBody result. The
 * one protocol-type test runs before the switch, so 0x9200 on type 1603 never reaches
 * DeBranchVehicleInfo. Every other listed id always goes to one fixed class.
 */
package com.zw.eureka809.protocol.coder.decode;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchBreak;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchConnection;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchDisconnectInformBreak;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchLogout;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchVehicleInfo;
import com.zw.eureka809.protocol.coder.decode.body.DeExchange;
import com.zw.eureka809.protocol.coder.decode.body.DeLoginAck;
import com.zw.eureka809.protocol.coder.decode.body.DeMainClose;
import com.zw.eureka809.protocol.coder.decode.body.oil.DeUpExgMsgByOilRepair;

import io.netty.buffer.ByteBuf;

public class BodyDecoder2011 implements BodyDecoder {

    @Override
    public T809MsgBody decode(int msgId, ByteBuf in, T809PlatformParam platformParam) {
        // 0x9200 on protocol type 1603 uses the oil repair decoder
        if (msgId == 0x9200
                && platformParam.getProtocolType() == 1603) {
            return new DeUpExgMsgByOilRepair(in, platformParam).getMsgBody();
        }

        // Stays null for an id with no case, and in that case nothing is read from the buffer.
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
            // Nine ids share DeBranchVehicleInfo, so any difference in how they are read is left
            // to that class.
            case 0x9200:
            case 0x9400:
            case 0x9500:
            case 0x9600:
            case 0x9800:
            case 0x9900:
            case 0x9A00:
            case 0x9B00:
            case 0x9C00:
                body = new DeBranchVehicleInfo(in, platformParam);
                break;
            case 0x9300:
                body = new DeExchange(in, platformParam);
                break;
            default:
                break;
        }

        if (null == body) {
            return null;
        }
        return body.getMsgBody();
    }
}
