/*
 * Inter-service envelope: a MsgDesc descriptor plus an untyped data payload.
 */
package com.zw.common.domain.message;

import lombok.Data;

/**
 * @description: 服务间消息
 */
@Data
public class Message {
    private MsgDesc desc;
    private Object data;
}
