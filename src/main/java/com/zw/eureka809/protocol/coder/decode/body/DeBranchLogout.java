/*
 * Decodes the 0x9003 branch-link logout body: its 4-byte verify code is read into a
 * BranchConnection, the same type the login body uses, and T809ServerMessageHandler answers 0x9003
 * without checking it.
 */
package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.body.BranchConnection;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 从链路注销请求 (0x9003): VERIFY_CODE 4 bytes.
 */
public class DeBranchLogout implements T809DeCodeBody {

    private final BranchConnection logout = new BranchConnection();

    public DeBranchLogout(ByteBuf in) {
        logout.setVerifyCode(CoderUtil.getInt(in));
    }

    @Override
    public T809MsgBody getMsgBody() {
        return logout;
    }
}
