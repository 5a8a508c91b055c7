/*
 * Builds the 2019 body modules for inter-platform exchange answers, choosing the layout by the
 * data type of the ExchangeInfo cast from the message body. The 0x1301 and 0x1302 answers are
 * written here, and each names the request it answers by the 2019 down-link type (0x9301 or
 * 0x9302) and the source serial. Any other data type falls back to the inherited setData.
 */
package com.zw.eureka809.protocol.coder.encode.body.v2019;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.module.CheckAck;
import com.zw.common.domain.t809.body.module.ExchangeDetail;
import com.zw.common.domain.t809.body.module.ExchangeInfo;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.body.EnExchange;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 2019 平台间信息交互: the 0x1301 and 0x1302 answers answer the request by its data type and
 * serial; 0x1303, 0x1305 and 0x1306 are as in 2011.
 */
public class EnExchange19 extends EnExchange {
    private final ExchangeInfo info;

    public EnExchange19(T809Message message) {
        // The platform parameters are only read by the 2011 0x1301 answer.
        super(message, null);
        info = JsonUtil.cast(message.getMsgBody(), ExchangeInfo.class);
    }

    @Override
    protected ByteBuf setData() {
        switch (info.getDataType()) {
            case 0x1301:
                // 平台查岗应答: 1 + 16 + 20 + 20 + 2 + 4 + 4 + content
                CheckAck checkAck = JsonUtil.cast(info.getData(), CheckAck.class);
                ByteBuf checkAckBuf = Unpooled.buffer();
                checkAckBuf.writeByte(checkAck.getObjectType());
                checkAckBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(checkAck.getResponder(), 16));
                checkAckBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(checkAck.getResponderTel(), 20));
                checkAckBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(checkAck.getObjectId(), 20));
                checkAckBuf.writeShort(0x9301);
                checkAckBuf.writeInt(checkAck.getSourceMsgSn());
                // The content length counts GBK bytes, not characters: two Chinese characters give
                // 4 bytes, which makes the whole module 67 + 4 = 71 bytes.
                byte[] infoContent = CoderUtil.GBKStringToBytes(checkAck.getInfoContent());
                checkAckBuf.writeInt(infoContent.length);
                checkAckBuf.writeBytes(infoContent);
                return checkAckBuf;
            case 0x1302:
                // 下发平台间报文应答
                ExchangeDetail detail = JsonUtil.cast(info.getData(), ExchangeDetail.class);
                ByteBuf detailBuf = Unpooled.buffer();
                // Only the fixed 0x9302 type and the source serial go out, six bytes in all;
                // nothing else from ExchangeDetail is written.
                detailBuf.writeShort(0x9302);
                detailBuf.writeInt(detail.getSourceMsgSn());
                return detailBuf;
            default:
                return super.setData();
        }
    }
}
