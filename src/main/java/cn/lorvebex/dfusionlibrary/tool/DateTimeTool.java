/*
 * Formats and parses dates as yyyy-MM-dd text, making a new SimpleDateFormat on each call so no
 * formatter instance is shared between threads.
 */
package cn.lorvebex.dfusionlibrary.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与 yyyy-MM-dd 文本互转
 */
public class DateTimeTool {
    private static final String PATTERN = "yyyy-MM-dd";

    public static String parseDateString(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
    }

    // null 或无法解析时为 null
    public static Date parseDate(String text) {
        return parse(text, PATTERN);
    }

    // 严格解析, 不接受 2月30日 之类的日期
    static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Non-lenient parsing returns null for out-of-range fields such as month 13 instead of
        // rolling them into the next year.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
