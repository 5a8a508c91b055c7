/*
 * Gives the current time in whole Unix seconds, dropping the milliseconds.
 */
package com.zw.common.utils;

/**
 * @description: 系统时间
 */
public class SystemTimeClock {

    /**
     * 当前Unix时间(秒)
     */
    public static long nowSecondTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
