package com.zw.common.utils;

/**
 * @description: 809校验码
 */
public class CrcUtil {

    /**
     * CRC-16/CCITT: poly 0x1021, init 0xFFFF, MSB first, no reflection, no final xor. Returns 0..0xFFFF.
     */
    public static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
