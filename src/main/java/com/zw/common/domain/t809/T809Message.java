/*
 * 809 message made of a T809MsgHead header and an untyped body object.
 */
package com.zw.common.domain.t809;

import lombok.Data;

/**
 * @description: 809消息
 */
@Data
public class T809Message {
    private T809MsgHead msgHead;
    private Object msgBody;
}
