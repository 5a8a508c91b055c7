package com.zw.common.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/**
 * @description: 809字段编解码(大端; 定长字符串不足补0x00, 超长截断)
 */
public class CoderUtil {

    private static final Charset GBK = Charset.forName("GBK");

    private static final DateTimeFormatter BCD_TIME = DateTimeFormatter.ofPattern("yyMMddHHmmss");

    /**
     * BYTE, unsigned
     */
    public static int getByte(ByteBuf in) {
        return in.readUnsignedByte();
    }

    /**
     * WORD, unsigned
     */
    public static int getShort(ByteBuf in) {
        return in.readUnsignedShort();
    }

    /**
     * DWORD
     */
    public static Integer getInt(ByteBuf in) {
        return in.readInt();
    }

    /**
     * 8 bytes
     */
    public static long getLong(ByteBuf in) {
        return in.readLong();
    }

    /**
     * An 8-byte time field holding a BCD[6] time yyMMddHHmmss (local time) and 2 spare bytes; returns Unix seconds.
     */
    public static long getTime(ByteBuf in) {
        String time = getBcdString(in, 6);
        in.skipBytes(2);
        return LocalDateTime.parse(time, BCD_TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * len bytes GBK, without the 0x00 padding
     */
    public static String getGBKString(ByteBuf in, int len) {
        return readString(in, len, GBK);
    }

    /**
     * len bytes US-ASCII, without the 0x00 padding
     */
    public static String getASCIIString(ByteBuf in, int len) {
        return readString(in, len, StandardCharsets.US_ASCII);
    }

    /**
     * len bytes as ASCII or GBK (GBK decodes ASCII bytes alike), without the 0x00 padding
     */
    public static String getGbkOrAsciiStringBy(ByteBuf in, int len) {
        return readString(in, len, GBK);
    }

    /**
     * len BCD bytes as 2*len digits, e.g. 24 01 31 12 00 05 -> "240131120005"
     */
    public static String getBCDDate(ByteBuf in, int len) {
        return getBcdString(in, len);
    }

    /**
     * len bytes as 2*len characters, one hex digit per nibble; inverse of stringToBcd(s, len)
     */
    public static String getBcdString(ByteBuf in, int len) {
        byte[] bytes = new byte[len];
        in.readBytes(bytes);
        return ByteBufUtil.hexDump(bytes).toUpperCase();
    }

    public static byte[] GBKStringToBytesByLen(String s, int len) {
        return toBytesByLen(GBKStringToBytes(s), len);
    }

    /**
     * GBK bytes, no padding; null gives an empty array
     */
    public static byte[] GBKStringToBytes(String s) {
        return s == null ? new byte[0] : s.getBytes(GBK);
    }

    /**
     * GBK bytes right-aligned in len bytes, 0x00 in front; cut when longer
     */
    public static byte[] GBKStringFront0ToBytesByLen(String s, int len) {
        byte[] bytes = GBKStringToBytes(s);
        byte[] result = new byte[len];
        int n = Math.min(bytes.length, len);
        System.arraycopy(bytes, 0, result, len - n, n);
        return result;
    }

    /**
     * 车牌号 GBK[21]
     */
    public static byte[] GBKVehicleNoToBytes(String vehicleNo) {
        return GBKStringToBytesByLen(vehicleNo, 21);
    }

    public static byte[] ASCIIToBytesByLen(String s, int len) {
        return toBytesByLen(ASCIIToBytes(s), len);
    }

    /**
     * US-ASCII bytes, no padding; null gives an empty array
     */
    public static byte[] ASCIIToBytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * ASCII in len bytes, 0x00 after the text (as the 808 terminal id is padded), so that it gives back
     * the bytes getASCIIString read
     */
    public static byte[] asciioPreBytesByLen(String s, int len) {
        return ASCIIToBytesByLen(s, len);
    }

    /**
     * Two digits (0-9, A-F) per byte; an odd length gets a leading 0
     */
    public static byte[] stringToBcd(String s) {
        String str = s.length() % 2 == 0 ? s : "0" + s;
        byte[] result = new byte[str.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(str.charAt(2 * i), 16);
            int low = Character.digit(str.charAt(2 * i + 1), 16);
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * BCD in exactly len bytes: shorter text is left-padded with '0', longer text cut; null gives len zero bytes
     */
    public static byte[] stringToBcd(String s, int len) {
        String str = s == null ? "" : s;
        if (str.length() > 2 * len) {
            str = str.substring(0, 2 * len);
        }
        return stringToBcd("0".repeat(2 * len - str.length()) + str);
    }

    public static String getHexBytes(byte[] b) {
        return ByteBufUtil.hexDump(b).toUpperCase();
    }

    /**
     * GBK text of the bytes, for logs
     */
    public static String getStringByBytes(byte[] b) {
        return new String(b, GBK);
    }

    private static byte[] toBytesByLen(byte[] bytes, int len) {
        return Arrays.copyOf(bytes, len);
    }

    private static String readString(ByteBuf in, int len, Charset charset) {
        byte[] bytes = new byte[len];
        in.readBytes(bytes);
        int start = 0;
        int end = len;
        while (start < end && bytes[start] == 0) {
            start++;
        }
        while (end > start && bytes[end - 1] == 0) {
            end--;
        }
        return new String(bytes, start, end - start, charset);
    }
}
