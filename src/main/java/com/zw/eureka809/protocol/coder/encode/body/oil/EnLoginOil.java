/*
 * Encodes the link login body. It writes the user account and password as GBK fields of width 32
 * and 8, the lower platform's access IP as an ASCII field of width 15, and then its port as two
 * bytes. The constructor converts the message body into T809Login, and toBody writes its fields in
 * this fixed order.
 */
package com.zw.eureka809.protocol.coder.encode.body.oil;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.T809Login;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 链路登录
 *
 */
public class EnLoginOil extends T809EnCodeMsg {
    private final T809Login login;

    public EnLoginOil(T809Message msg) {
        super(msg.getMsgHead());
        this.login = JsonUtil.cast(msg.getMsgBody(), T809Login.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        /**用户账号*/
        body.writeBytes(CoderUtil.GBKStringFront0ToBytesByLen(login.getUserID(), 32));
        /**密码*/
        body.writeBytes(CoderUtil.GBKStringFront0ToBytesByLen(login.getPassword(), 8));
        //下级平台提供给上级平台访问的 IP 地址
        body.writeBytes(CoderUtil.ASCIIToBytesByLen(login.getDownLinkIp(), 15));
        //下级平台提供给上级平台的访问端口
        body.writeShort(login.getDownLinkPort());
        // writeShort keeps the low 16 bits, so ports up to 65535 still fit in the two-byte field.
        return body;
    }
}
