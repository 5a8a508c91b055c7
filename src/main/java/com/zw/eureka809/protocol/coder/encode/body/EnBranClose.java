/*
 * Encodes a one-byte body: the message body becomes BranchClose through a JSON round trip, and
 * toBody writes its reason code with writeByte, which keeps only the low 8 bits.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.BranchClose;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnBranClose extends T809EnCodeMsg {
    private final BranchClose close;
    public EnBranClose(T809Message message) {
        super(message.getMsgHead());
        close = JSON.parseObject(JSON.toJSONString(message.getMsgBody()), BranchClose.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        body.writeByte(close.getReasonCode());
        return body;
    }
}
