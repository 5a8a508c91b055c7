/*
 * Picks the message-body decoders for a platform's protocol type; every decoder maps a message id
 * to a T809MsgBody and returns null for an id it has no case for.
 */
package com.zw.eureka809.protocol.coder.decode;

import com.google.common.collect.Lists;
import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;

import io.netty.buffer.ByteBuf;

import java.util.Collections;
import java.util.List;

/**
 * 消息解码接口
 */
public interface BodyDecoder {

    T809MsgBody decode(int msgId, ByteBuf in, T809PlatformParam platformParam);

    /**
     * Types 28 and 2302 get a specialized decoder listed ahead of BodyDecoder2019, the other
     * listed types get BodyDecoder2019 alone, and any unlisted type (1603 included) gets
     * BodyDecoder2011.
     */
    static List<BodyDecoder> getDecoder(int protocolType) {
        switch (protocolType) {
            case 28:
                return Lists.newArrayList(new BodyDecoder2019Forklift(), new BodyDecoder2019());
            case 2302:
                return Lists.newArrayList(new BodyDecoder2019SC(), new BodyDecoder2019());
            case 27:
            case 100:
            case 1011:
            case 1012:
            case 1013:
            case 1091:
            case 2601:
                return Collections.singletonList(new BodyDecoder2019());
            default:
                return Collections.singletonList(new BodyDecoder2011());
        }
    }
}
