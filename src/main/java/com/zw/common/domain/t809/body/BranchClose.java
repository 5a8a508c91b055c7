/*
 * Link-close notice body carrying only a reason code, tagged T809MsgBody.
 */
package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/**
 * @description: 链路关闭通知
 */
@Data
public class BranchClose implements T809MsgBody {
    private Integer reasonCode;
}
