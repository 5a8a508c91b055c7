/*
 * Encodes the logout request body from the converted MainLogout: the account and password only,
 * written with the same widths of 32 and 8 that the login encoder uses.
 */
package com.zw.eureka809.protocol.coder.encode.body.oil;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.MainLogout;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 注销请求消息
 */
public class EnMainLogoutOil extends T809EnCodeMsg {

    private final MainLogout mainLogout;

    public EnMainLogoutOil(T809Message msg) {
        super(msg.getMsgHead());
        mainLogout = JsonUtil.cast(msg.getMsgBody(), MainLogout.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();

        /**用户账号*/
        // Field order must match the login body, account before password.
        body.writeBytes(CoderUtil.GBKStringFront0ToBytesByLen(mainLogout.getUserID(), 32));
        /**密码*/
        body.writeBytes(CoderUtil.GBKStringFront0ToBytesByLen(mainLogout.getPassword(), 8));

        // Unlike the login body, no IP address or port follows, so the body ends after the
        // password field.
        return body;
    }
}
