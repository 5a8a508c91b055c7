/*
 * Decodes the 0x1002 login answer body into a LoginAck as soon as the constructor runs, reading
 * the result byte and then the four-byte verify code. getMsgBody only hands back that already
 * filled object.
 */
package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.body.LoginAck;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 主链路登录应答 (0x1002): RESULT 1 byte, VERIFY_CODE 4 bytes.
 */
public class DeLoginAck implements T809DeCodeBody {

    private final LoginAck loginAck = new LoginAck();

    public DeLoginAck(ByteBuf in) {
        loginAck.setResult(CoderUtil.getByte(in));
        loginAck.setVerifyCode(CoderUtil.getInt(in));
    }

    @Override
    public T809MsgBody getMsgBody() {
        return loginAck;
    }
}
