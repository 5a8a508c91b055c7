/*
 * Branch-link connect request body carrying a single verify code, tagged T809MsgBody.
 */
package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/**
 * @description: 从链路连接请求(0x9001/0x9003)
 */
@Data
public class BranchConnection implements T809MsgBody {
    private Integer verifyCode;
}
