package com.zw.eureka809.protocol.coder.decode;

import com.zw.common.domain.t809.T809MsgBody;

/**
 * 消息体解码接口: implementations read the whole body in their constructor.
 */
public interface T809DeCodeBody {

    T809MsgBody getMsgBody();
}
