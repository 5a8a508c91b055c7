/*
 * Encodes a logout body from a MainLogout cast out of the message body: the user id as a 4-byte
 * integer, then the password in an 8-byte field. A user id that is empty, non-numeric or beyond
 * the unsigned 32-bit range makes toBody throw NumberFormatException.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.MainLogout;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JsonUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnMainLogout extends T809EnCodeMsg {
    private final MainLogout mainLogout;

    public EnMainLogout(T809Message message) {
        super(message.getMsgHead());
        mainLogout = JsonUtil.cast(message.getMsgBody(), MainLogout.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        // Parsed as unsigned, as in EnLogin, so IDs up to 4294967295 fit. Body is 4 + 8 = 12 bytes.
        body.writeInt(Integer.parseUnsignedInt(mainLogout.getUserID()));
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(mainLogout.getPassword(), 8));
        return body;
    }

}
