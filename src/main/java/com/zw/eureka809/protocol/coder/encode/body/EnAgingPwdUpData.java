/*
 * Encodes a body from AgingPwdUpData, which is obtained by a JSON round trip of the message body.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.AgingPwdUpData;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnAgingPwdUpData extends T809EnCodeMsg {

    private final AgingPwdUpData data;

    public EnAgingPwdUpData(T809Message message) {
        super(message.getMsgHead());
        data = JSON.parseObject(JSON.toJSONString(message.getMsgBody()), AgingPwdUpData.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        // Only data type 0x1701 is written, and any other type yields an empty body. The layout is
        // a 2-byte type, an 11-byte platform id and two 64-byte codes, 141 bytes in all.
        if (data.getDataType() == 0x1701) {
            body.writeShort(data.getDataType());
            body.writeBytes(CoderUtil.ASCIIToBytesByLen(data.getPlatformId(), 11));
            body.writeBytes(CoderUtil.ASCIIToBytesByLen(data.getAuthorizeCode1(), 64));
            body.writeBytes(CoderUtil.ASCIIToBytesByLen(data.getAuthorizeCode2(), 64));
        }
        return body;
    }
}
