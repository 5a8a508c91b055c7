package com.zw.common.utils;

/**
 * @description: 字符串工具
 */
public class StringUtil {

    /**
     * Left-pads with '0' to len characters; a longer string keeps its last len characters; null gives len '0's.
     */
    public static String getStringByLen(String s, int len) {
        String str = s == null ? "" : s;
        if (str.length() >= len) {
            return str.substring(str.length() - len);
        }
        return "0".repeat(len - str.length()) + str;
    }
}
