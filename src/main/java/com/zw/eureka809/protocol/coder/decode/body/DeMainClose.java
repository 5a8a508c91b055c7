/*
 * Reads the one-byte reason code of the 0x9008 close notice into a BranchClose during
 * construction; getMsgBody returns that same instance, so each decoder object holds one decoded
 * body.
 */
package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.body.BranchClose;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 上级平台关闭链路通知 (0x9008): REASON_CODE 1 byte (0 gateway restart, 1 other).
 */
public class DeMainClose implements T809DeCodeBody {

    private final BranchClose branchClose = new BranchClose();

    public DeMainClose(ByteBuf in) {
        branchClose.setReasonCode(CoderUtil.getByte(in));
    }

    @Override
    public T809MsgBody getMsgBody() {
        return branchClose;
    }
}
