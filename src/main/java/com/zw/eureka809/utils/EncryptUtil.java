/*
 * XORs each byte of data in place with bits 20 to 27 of a 32-bit sequence key = IA × (key mod M) +
 * IC. The sequence is seeded by key, with 0 taken as 1. Repeating the call with the same key
 * restores the data.
 */
package com.zw.eureka809.utils;

import com.zw.common.domain.t809.T809PlatformParam;

public class EncryptUtil {

    /**
     * 报文加密
     *
     * @param key       上级平台生成并下发的密钥
     * @param data      数据报文
     * @param sourceKey 平台参数中的加密密钥M1/IA1/IC1
     */
    public static void encrypt(long key, byte[] data, T809PlatformParam sourceKey) {
        if (key == 0) {
            key = 1;
        }

        for (int i = 0; i < data.length; ) {
            key = sourceKey.getIa() * (key % sourceKey.getM()) + sourceKey.getIc();
            key = key & 0xffffffffL;
            data[i++] ^= (byte) ((key >> 20) & 0xff);
        }
    }

}
