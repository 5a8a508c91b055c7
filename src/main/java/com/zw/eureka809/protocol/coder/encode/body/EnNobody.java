package com.zw.eureka809.protocol.coder.encode.body;

import com.zw.common.domain.t809.T809Message;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;

/**
 * Messages without a body (0x1005, 0x9004, 0x9006 and every id without a body encoder): the frame
 * carries only the header.
 */
public class EnNobody extends T809EnCodeMsg {

    public EnNobody(T809Message message) {
        super(message.getMsgHead());
    }

    @Override
    public ByteBuf toBody() {
        return null;
    }
}
