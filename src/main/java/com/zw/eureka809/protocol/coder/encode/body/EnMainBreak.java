/*
 * Encodes a one-byte body: the message body becomes MainBreak through a JSON round trip, and
 * toBody writes its error code into a buffer sized for exactly that byte.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.MainBreak;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnMainBreak extends T809EnCodeMsg {
    private final MainBreak mainBreak;

    public EnMainBreak(T809Message message) {
        super(message.getMsgHead());
        mainBreak = JSON.parseObject(JSON.toJSONString(message.getMsgBody()), MainBreak.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer(1);
        body.writeByte(mainBreak.getErrorCode());
        return body;
    }
}
