/*
 * Converts between Unix seconds and fixed-pattern time text in the JVM's default time zone.
 * Parsing chooses a pattern from the length of the text; formatting always produces yyMMddHHmmss.
 */
package com.zw.common.utils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * @description: 时间工具(本地时区)
 */
public class DateTimeUtil {

    private static final DateTimeFormatter YYMMDDHHMMSS = DateTimeFormatter.ofPattern("yyMMddHHmmss");

    private static final DateTimeFormatter YYYYMMDDHHMMSS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private static final DateTimeFormatter YYYY_MM_DD_HH_MM_SS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Time text to Unix seconds: "yyMMddHHmmss" (808 BCD time), "yyyyMMddHHmmss" or "yyyy-MM-dd HH:mm:ss".
     */
    public static Long convertToSecondTimestamp(String time) {
        DateTimeFormatter formatter;
        // The length picks the pattern: 12 characters is yyMMddHHmmss and 14 is yyyyMMddHHmmss.
        // Any other length is parsed as yyyy-MM-dd HH:mm:ss and throws DateTimeParseException if
        // it does not match; null throws NullPointerException.
        if (time.length() == 12) {
            // The two-digit year is read from 2000 upward, so "240131120005" parses as 2024-01-31
            // 12:00:05 local time.
            formatter = YYMMDDHHMMSS;
        } else if (time.length() == 14) {
            formatter = YYYYMMDDHHMMSS;
        } else {
            formatter = YYYY_MM_DD_HH_MM_SS;
        }
        return LocalDateTime.parse(time, formatter).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * Unix seconds to "yyMMddHHmmss"; -1 gives the time one second before 1970.
     */
    public static String formatSecondsToBCD(Long seconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault()).format(YYMMDDHHMMSS);
    }

    /**
     * 当前时间 yyMMddHHmmss
     */
    public static String getNowTimeToyymmddhhmmss() {
        return LocalDateTime.now().format(YYMMDDHHMMSS);
    }
}
