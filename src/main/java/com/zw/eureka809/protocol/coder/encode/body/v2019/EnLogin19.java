/*
 * Encodes the 2019 main-link login request from a T809Login body plus the centre id taken from the
 * message head.
 */
package com.zw.eureka809.protocol.coder.encode.body.v2019;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.T809Login;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 2019 主链路登录请求
 */
public class EnLogin19 extends T809EnCodeMsg {
    private final T809Login login;
    private final Integer centerId;

    public EnLogin19(T809Message message) {
        super(message.getMsgHead());
        centerId = message.getMsgHead().getMsgGNSSCenterId();
        login = JsonUtil.cast(message.getMsgBody(), T809Login.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        // As the 2011 login, with the centre id between password and down-link ip: 4 + 8 + 4 + 32 + 2
        // = 50 bytes.
        body.writeInt(Integer.parseUnsignedInt(login.getUserID()));
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(login.getPassword(), 8));
        // Unboxes the head's centre id, so the head must carry one.
        body.writeInt(centerId);
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(login.getDownLinkIp(), 32));
        body.writeShort(login.getDownLinkPort());
        return body;
    }
}
