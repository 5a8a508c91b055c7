package com.zw.common.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

/**
 * @description: 十六进制转换
 */
public class ConverUtil {

    /**
     * Hex of the readable bytes; the reader index is left where it was.
     */
    public static String getHexBuf(ByteBuf buf) {
        return ByteBufUtil.hexDump(buf).toUpperCase();
    }

    public static String getHexBytes(byte[] bytes) {
        return ByteBufUtil.hexDump(bytes).toUpperCase();
    }
}
