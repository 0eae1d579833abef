/*
 * Groups static helpers for masking characters in a string, formatting and parsing times with
 * China-locale SimpleDateFormat patterns, turning seconds into an hours:minutes:seconds string,
 * and a few pattern and number checks. Each format or parse call creates its own SimpleDateFormat,
 * and failed parses return 0 instead of throwing.
 */
package app.util;

import android.util.Patterns;

import com.jacky.log.AppLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public final class TimeUtils {
    private static final char MASK_CHAR = '*';

    /**
     * Masks the inclusive range start..end after clamping start to 0 and end to the last index. A
     * null source is returned as given, and nothing is masked when the clamped start passes end,
     * as with an empty string.
     */
    public static String maskRange(String source, int start, int end, char maskChar) {
        if (source == null) return source;
        int len = source.length();
        if (start < 0) start = 0;
        if (end >= len) end = len - 1;

        char[] chars = source.toCharArray();
        for (int i = start; i <= end; i++) {
            chars[i] = maskChar;
        }
        return new String(chars);
    }

    public static String maskMiddle(String source) {
        // Masks indices 3 through 6, so "abcdefghij" becomes "abc****hij"; strings of three
        // characters or fewer come back unchanged.
        return maskRange(source, 3, 6, MASK_CHAR);
    }

    public static String formatCurrentTime(String pattern) {
        return formatTime(pattern, System.currentTimeMillis());
    }

    /**
     * 去掉毫秒数
     */
    public static long truncateToSeconds(long timeMillis) {
        // Integer division drops the milliseconds, so 1234567 becomes 1234000.
        return timeMillis / 1000 * 1000;
    }

    public static String formatDateTime(long time) {
        return formatTime("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * 设置 时间 显示格式
     */
    public static String formatTime(String format, long millis) {
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.CHINA);
        return df.format(new Date(millis));
    }

    public static long parseDateTime(String time) {
        String text = time;
        // An underscore between the date and time parts is turned into a space to fit the pattern.
        // Text that still fails to parse yields 0.
        if (time.contains("_")) {
            text = time.replace("_", " ");
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            date = df.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        AppLogger.debug("date == null ? 0 : date.getTime(),",date == null ? 0 : date.getTime(),"time=",time);
        return date == null ? 0 : date.getTime();
    }

    /**
     * 解析时间
     */
    public static long parseTime(String format, String time) {
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.CHINA);
        Date date = null;
        try {
            date = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? 0 : date.getTime();
    }

    /**
     * 秒数转"时:分:秒"
     */
    public static String formatDuration(int sec) {
        // 3725 seconds gives 1 hour with 125 left over, so 2 minutes and 5 seconds: "01:02:05".
        // Hours are not wrapped at 24, so 90000 gives "25:00:00".
        int hour, minute, temp;
        String time;
        temp = sec % 3600;
        hour = sec / 3600;
        minute = temp / 60;
        sec = temp % 60;
        time = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", sec);
        return time;
    }

    public static boolean isUrl(String pathSegment) {
        return Patterns.WEB_URL.matcher(pathSegment).matches();
    }
    
    /**
     * 校验2个字母+4个数字的编码
     */
    public static boolean isInviteCode(String s) {
        return Pattern.compile("^[a-zA-Z]{2}\\d{4}$").matcher(s).matches();
    }

    public static boolean isEqual(double num1, double num2) {
        // Values closer than 1e-7 count as equal.
        return Math.abs(num1 - num2) < 0.0000001;
    }
}
