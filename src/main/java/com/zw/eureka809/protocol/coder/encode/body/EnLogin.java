/*
 * Encodes a 46-byte login body: a 4-byte user id, an 8-byte password, a 32-byte downlink IP and a
 * 2-byte downlink port.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.T809Login;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnLogin extends T809EnCodeMsg {
    private final T809Login login;

    public EnLogin(T809Message message) {
        super(message.getMsgHead());
        login= JsonUtil.cast(message.getMsgBody(),T809Login.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        // The id string is parsed as unsigned, so "4294967295" writes 0xFFFFFFFF; text that is not
        // a number in that range throws NumberFormatException.
        body.writeInt(Integer.parseUnsignedInt(login.getUserID()));
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(login.getPassword(), 8));
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(login.getDownLinkIp(), 32));
        body.writeShort(login.getDownLinkPort());
        return body;
    }

}
