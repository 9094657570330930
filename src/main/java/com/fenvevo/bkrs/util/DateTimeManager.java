/*
 * Provides two shared static formatters, one for seconds-precision timestamps and one for
 * date-only strings.
 */
package com.fenvevo.bkrs.util;

import java.text.SimpleDateFormat;

public class DateTimeManager {
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 24小时制，对应H：HH代表24小时制，hh代表12小时制
    /**
     * Formats the date only and drops the time of day.
     */
    public static SimpleDateFormat dateStr = new SimpleDateFormat("yyyy-MM-dd");
}
