/*
 * Formats and parses dates with a new SimpleDateFormat for each call, so no formatter is shared
 * between calls. The millisecond helpers are built on the Date helpers.
 */
package com.caltario.baselibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具（本地时区）。解析时忽略 pattern 之后多余的文字；空或无法解析的输入得到 null / -1 / ""
 */
public class DateTimeUtils {

    public static String getCurrentDate(String pattern) {
        return dateToString(new Date(), pattern);
    }

    public static String dateToString(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static Date stringToDate(String str, String pattern) {
        if (str == null) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over:
            // "2020-13-01" with "yyyy-MM-dd" parses as 2021-01-01.
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static long stringToMillis(String str, String pattern) {
        Date date = stringToDate(str, pattern);
        return date == null ? -1 : date.getTime();
    }

    public static String millisToString(long millis, String pattern) {
        // Any negative value is treated as missing, so an instant before the epoch is never
        // formatted.
        return millis < 0 ? "" : dateToString(new Date(millis), pattern);
    }
}
