package com.zw.common.domain.t809;

/**
 * @description: 809消息体标记接口
 */
public interface T809MsgBody {
}
