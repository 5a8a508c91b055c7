/*
 * 808 message made of a T808MsgHead header and an untyped body object.
 */
package com.zw.common.domain.t808;

import lombok.Data;

/**
 * @description: 808消息
 */
@Data
public class T808Message {
    private T808MsgHead msgHead;
    private Object msgBody;
}
