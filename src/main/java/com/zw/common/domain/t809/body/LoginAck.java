/*
 * Main-link login reply body holding a result code and verify code.
 */
package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/**
 * @description: 主链路登录应答(0x1002)
 */
@Data
public class LoginAck implements T809MsgBody {
    private Integer result;
    private Integer verifyCode;
}
