/*
 * Reads the single error-code byte of the 0x9007 notice into a MainBreak when constructed;
 * T809ClientMessageHandler then only logs that code and changes no link state.
 */
package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainBreak;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 从链路断开通知 (0x9007, on the main link): ERROR_CODE 1 byte (0 branch IP/port unreachable, 1
 * superior's client disconnected, 2 other).
 */
public class DeBranchDisconnectInformBreak implements T809DeCodeBody {

    private final MainBreak mainBreak = new MainBreak();

    public DeBranchDisconnectInformBreak(ByteBuf in, T809PlatformParam platformParam) {
        mainBreak.setErrorCode(CoderUtil.getByte(in));
    }

    @Override
    public T809MsgBody getMsgBody() {
        return mainBreak;
    }
}
