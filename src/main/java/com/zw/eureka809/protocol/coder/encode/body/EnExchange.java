/*
 * Encodes an exchange-info body whose content depends on the data type. toBody writes the 2-byte
 * type, asks setData for the type-specific part, and prefixes that part with a 4-byte length. The
 * message body and its nested data are each cast to their domain classes through JsonUtil. The
 * platform parameters are used only to pick the object id width for type 0x1301.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.PlatformMsgRetran;
import com.zw.common.domain.t809.body.module.CheckAck;
import com.zw.common.domain.t809.body.module.EnterpriseHandleAck;
import com.zw.common.domain.t809.body.module.EnterpriseOnDutyAck;
import com.zw.common.domain.t809.body.module.ExchangeDetail;
import com.zw.common.domain.t809.body.module.ExchangeInfo;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnExchange extends T809EnCodeMsg {
    private final ExchangeInfo info;
    private final T809PlatformParam platformParam;

    public EnExchange(T809Message message, T809PlatformParam platformParam) {
        super(message.getMsgHead());
        this.platformParam = platformParam;
        info = JsonUtil.cast(message.getMsgBody(), ExchangeInfo.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        body.writeShort(info.getDataType());
        // For a type that setData does not handle it returns null, and the body is then just the
        // 2-byte type with no length field. For 0x1302 the body is 2 + 4 + 4 = 10 bytes, and the
        // length field holds 4.
        ByteBuf infoBody = setData();
        if (infoBody != null) {
            body.writeInt(infoBody.readableBytes());
            body.writeBytes(infoBody);
            // The sub-buffer has already been copied into body, so it is released here.
            infoBody.release();
        }
        return body;
    }

    protected ByteBuf setData() {

        switch (info.getDataType()) {
            case 0x1301:
                ByteBuf checkAckBuf = Unpooled.buffer();
                CheckAck checkAck = JsonUtil.cast(info.getData(), CheckAck.class);
                checkAckBuf.writeByte(checkAck.getObjectType());
                // Protocol types 2001, 2301 and 2302 use a 20-byte object ID; every other type uses
                // 12 bytes, padded or cut by the helper.
                if (platformParam.getProtocolType() == 2001 || platformParam.getProtocolType() == 2301
                    || platformParam.getProtocolType() == 2302) {

                    checkAckBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(checkAck.getObjectId(), 20));

                } else {

                    checkAckBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(checkAck.getObjectId(), 12));
                }
                // After the object id come a 4-byte info id, a 4-byte content length and the GBK
                // content; with a 12-byte id and 2 content bytes, the part is 1 + 12 + 4 + 4 + 2 =
                // 23 bytes.
                checkAckBuf.writeInt(checkAck.getInfoId());
                byte[] infoContents = CoderUtil.GBKStringToBytes(checkAck.getInfoContent());
                checkAckBuf.writeInt(infoContents.length);
                checkAckBuf.writeBytes(infoContents);
                return checkAckBuf;

            case 0x1302:
                ByteBuf detailBuf = Unpooled.buffer();
                ExchangeDetail detail = JsonUtil.cast(info.getData(), ExchangeDetail.class);
                detailBuf.writeInt(detail.getInfoId());
                return detailBuf;

            case 0x1303:
                ByteBuf retranBuf = Unpooled.buffer();
                PlatformMsgRetran platformMsgRetran = JsonUtil.cast(info.getData(), PlatformMsgRetran.class);
                // A fixed 19-byte part: a 2-byte data type, a 1-byte count, two 4-byte serials and
                // an 8-byte time.
                retranBuf.writeShort(platformMsgRetran.getRetranDataType());
                retranBuf.writeByte(platformMsgRetran.getSerialTotal());
                retranBuf.writeInt(platformMsgRetran.getStartSerial());
                retranBuf.writeInt(platformMsgRetran.getEndSerial());
                retranBuf.writeLong(platformMsgRetran.getTime());
                return retranBuf;

            case 0x1305:
                ByteBuf onDutyAckBuf = Unpooled.buffer();
                EnterpriseOnDutyAck enterpriseOnDutyAck = JsonUtil.cast(info.getData(), EnterpriseOnDutyAck.class);
                // The name takes a fixed 55 bytes, followed by the info id and the length-prefixed
                // GBK content.
                onDutyAckBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(enterpriseOnDutyAck.getDutyman(), 55));
                onDutyAckBuf.writeInt(enterpriseOnDutyAck.getInfoId());
                byte[] infoContentEs = CoderUtil.GBKStringToBytes(enterpriseOnDutyAck.getInfoContent());
                onDutyAckBuf.writeInt(infoContentEs.length);
                onDutyAckBuf.writeBytes(infoContentEs);
                return onDutyAckBuf;

            case 0x1306:
                ByteBuf handleAckBuf = Unpooled.buffer();
                EnterpriseHandleAck enterpriseHandleAck = JsonUtil.cast(info.getData(), EnterpriseHandleAck.class);
                // A fixed 60-byte part: a 55-byte name, a 4-byte info id and a 1-byte result.
                handleAckBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(enterpriseHandleAck.getDutyman(), 55));
                handleAckBuf.writeInt(enterpriseHandleAck.getInfoId());
                handleAckBuf.writeByte(enterpriseHandleAck.getResult());

                return handleAckBuf;
        }
        // Reached for any data type not listed above.
        return null;
    }
}
