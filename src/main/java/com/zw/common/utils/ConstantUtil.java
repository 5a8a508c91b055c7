package com.zw.common.utils;

import java.nio.charset.Charset;

/**
 * @description: 常量
 */
public class ConstantUtil {

    /**
     * 808/809字符串编码
     */
    public static final Charset T808_STRING_CODE = Charset.forName("GBK");

    /**
     * Notice to f3eurekaprotocol that a platform's 809 state changed (it re-reads the states from the table).
     */
    public static final int T809_PLATFORM_STATUS = 0xC008;
}
