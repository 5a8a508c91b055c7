/*
 * Link-break notice body carrying only an error code, tagged T809MsgBody.
 */
package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/**
 * @description: 链路断开通知
 */
@Data
public class MainBreak implements T809MsgBody {
    private Integer errorCode;
}
