/*
 * Exchange body with data type, length and untyped data; primitive dataLength defaults to 0, never
 * null.
 */
package com.zw.common.domain.t809.body.module;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/**
 * 平台间信息交互消息体 (0x1300/0x9300)
 */
@Data
public class ExchangeInfo implements T809MsgBody {
    private Integer dataType;
    private long dataLength;
    private Object data;
}
