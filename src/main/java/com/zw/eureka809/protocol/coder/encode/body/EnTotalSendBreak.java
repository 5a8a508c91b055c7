/*
 * Encodes a 20-byte body from TotalSendBreak, built by a JSON round trip of the message body: a
 * 4-byte total, then start and end times as 8-byte values written exactly as the getters return
 * them.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.TotalSendBreak;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnTotalSendBreak extends T809EnCodeMsg {

    private final TotalSendBreak totalSendBreak;

    public EnTotalSendBreak(T809Message message) {
        super(message.getMsgHead());
        totalSendBreak = JSON.parseObject(JSON.toJSONString(message.getMsgBody()), TotalSendBreak.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf record = Unpooled.buffer();
        record.writeInt(totalSendBreak.getTotal());
        record.writeLong(totalSendBreak.getStartTime());
        record.writeLong(totalSendBreak.getEndTime());
        return record;
    }
}
