/*
 * Formats millisecond and Date values as text, builds a Date for a calendar day, and counts
 * elapsed hours. The chat timestamp method picks one of four formats by comparing the date's
 * calendar day and year with the current moment. Every formatting path goes through one helper,
 * which returns "" for null and builds a new formatter with the China locale.
 */
package com.zs.yytMobile.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具. 格式化 null 时间得到 "".
 */
public class DateUtil {

    /**
     * 3,600,000 ms, the divisor isdiffDay uses.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private static String format(Date date, String pattern) {
        if (date == null) return "";
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 按 pattern 格式化毫秒时间 */
    public static String formatTime(long time, String pattern) {
        return format(new Date(time), pattern);
    }

    /** 年-月-日, 如 2016-03-05 */
    public static String formatYMD(long time) {
        return formatTime(time, "yyyy-MM-dd");
    }

    /** 年-月-日, 如 2016-03-05 */
    public static String formatYYMD(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /** 年, 如 2016 */
    public static String formatYY(Date date) {
        return format(date, "yyyy");
    }

    /** 月-日, 如 03-05 */
    public static String formatMD(Date date) {
        return format(date, "MM-dd");
    }

    /** 由年、月(1-12)、日得到当天 0 点的时间 */
    public static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() wipes the current time fields, so hour, minute, second and millisecond are 0
        // rather than the time of the call.
        calendar.clear();
        // Calendar months start at 0, hence month - 1: date(2016, 3, 5) gives 5 March 2016 00:00.
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    /**
     * 从 time 到现在过了多少小时(不足一小时的部分舍去)
     */
    public static long isdiffDay(long time) {
        // Integer division truncates toward zero. A time 90 minutes ago gives 1, one 30 minutes
        // ahead gives 0, and one 90 minutes ahead gives -1.
        return (System.currentTimeMillis() - time) / HOUR;
    }

    /**
     * 会话列表中的时间: 今天为 "HH:mm", 昨天为 "昨天 HH:mm", 今年内为 "M月d日 HH:mm", 更早为 "yyyy-MM-dd HH:mm"
     */
    public static String getTimestampString(Date date) {
        if (date == null) return "";
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is found by stepping the calendar back one day, so it crosses month and year
        // boundaries.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(now, then)) {
            return format(date, "HH:mm");
        } else if (sameDay(yesterday, then)) {
            return "昨天 " + format(date, "HH:mm");
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return format(date, "M月d日 HH:mm");
        }
        return format(date, "yyyy-MM-dd HH:mm");
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Compares year and day of year, not a 24-hour window: 23:59 yesterday and 00:01 today
        // count as different days.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
