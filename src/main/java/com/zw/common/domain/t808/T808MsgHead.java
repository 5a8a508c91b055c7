/*
 * 808 header reduced to a boxed message id, null until set.
 */
package com.zw.common.domain.t808;

import lombok.Data;

/**
 * @description: 808消息头
 */
@Data
public class T808MsgHead {
    private Integer msgID;
}
