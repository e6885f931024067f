/*
 * Turns numbers into display text: a double rounded to two decimals, and a non-negative
 * millisecond duration split into days, hours, minutes, seconds and milliseconds by successive
 * division. Each time formatter repeats that split and joins its parts in its own layout. Each
 * keeps only some parts, so larger units it leaves out are dropped rather than folded into the
 * next unit.
 */
package com.pelbenor.imapic.utils;

public class NumberUtils {

    /**
     * 保留两位小数
     */
    public static String formatDouble2(double toFormat) {
        // String.format rounds half up and uses the default locale, so 3.14159 gives "3.14", and
        // some locales write a comma instead of the point.
        return String.format("%.2f", toFormat);
    }

    public static String formatTime(long millisecond) {

        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        // A day is 86,400,000 ms, which fits in an int; the products with the long counts below
        // are computed in long.
        int dd = hh * 24;

        long day = millisecond / dd;
        long hour = (millisecond - day * dd) / hh;
        long minute = (millisecond - day * dd - hour * hh) / mi;
        long second = (millisecond - day * dd - hour * hh - minute * mi) / ss;
        long millisecond2 = millisecond - day * dd - hour * hh - minute * mi - second * ss;

        // Parts under 10 get a leading zero, so 5 becomes "05".
        String strDay = day < 10 ? "0" + day : "" + day; //天
        String strHour = hour < 10 ? "0" + hour : "" + hour;//小时
        String strMinute = minute < 10 ? "0" + minute : "" + minute;//分钟
        String strSecond = second < 10 ? "0" + second : "" + second;//秒
        String strMilliSecond2 = millisecond2 < 10 ? "0" + millisecond2 : "" + millisecond2;//毫秒
        strMilliSecond2 = millisecond2 < 100 ? "0" + strMilliSecond2 : "" + strMilliSecond2;
        // Days are dropped: 90,061,000 ms, which is one day plus 1 h 1 min 1 s, gives "01小时01分钟".
        return strHour + "小时" + strMinute + "分钟";
    }

    public static String formatTimeStr(long millisecond) {

        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;

        long day = millisecond / dd;
        long hour = (millisecond - day * dd) / hh;
        long minute = (millisecond - day * dd - hour * hh) / mi;
        long second = (millisecond - day * dd - hour * hh - minute * mi) / ss;
        long millisecond2 = millisecond - day * dd - hour * hh - minute * mi - second * ss;

        String strDay = day < 10 ? "0" + day : "" + day; //天
        String strHour = hour < 10 ? "0" + hour : "" + hour;//小时
        String strMinute = minute < 10 ? "0" + minute : "" + minute;//分钟
        String strSecond = second < 10 ? "0" + second : "" + second;//秒
        String strMilliSecond2 = millisecond2 < 10 ? "0" + millisecond2 : "" + millisecond2;//毫秒
        strMilliSecond2 = millisecond2 < 100 ? "0" + strMilliSecond2 : "" + strMilliSecond2;
        // Hours are dropped: 3,725,000 ms, which is 1 h 2 min 5 s, gives "02:05".
        return strMinute + ":" + strSecond;
    }

    public static String formatTimeGroup(long millisecond) {

        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;

        long day = millisecond / dd;
        long hour = (millisecond - day * dd) / hh;
        long minute = (millisecond - day * dd - hour * hh) / mi;
        long second = (millisecond - day * dd - hour * hh - minute * mi) / ss;
        long millisecond2 = millisecond - day * dd - hour * hh - minute * mi - second * ss;

        // Both branches give the same text, so days are never padded.
        String strDay = day < 10 ? "" + day : "" + day; //天
        String strHour = hour < 10 ? "0" + hour : "" + hour;//小时
        String strMinute = minute < 10 ? "0" + minute : "" + minute;//分钟
        String strSecond = second < 10 ? "0" + second : "" + second;//秒
        String strMilliSecond2 = millisecond2 < 10 ? "0" + millisecond2 : "" + millisecond2;//毫秒
        strMilliSecond2 = millisecond2 < 100 ? "0" + strMilliSecond2 : "" + strMilliSecond2;
        // 90,061,000 ms gives "1天  01:01:01", with two spaces after the day mark.
        return strDay + "天  " + strHour + ":" + strMinute + ":" + strSecond;
    }

    public static String formatTimeVideo(int millisecond) {
        // Widens to long and reuses the long version.
        return formatTimeVideo((long) millisecond);
    }

    public static String formatTimeVideo(long millisecond) {

        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;

        long day = millisecond / dd;
        long hour = (millisecond - day * dd) / hh;
        long minute = (millisecond - day * dd - hour * hh) / mi;
        long second = (millisecond - day * dd - hour * hh - minute * mi) / ss;
        long millisecond2 = millisecond - day * dd - hour * hh - minute * mi - second * ss;

        String strDay = day < 10 ? "0" + day : "" + day; //天
        String strHour = hour < 10 ? "0" + hour : "" + hour;//小时
        String strMinute = minute < 10 ? "0" + minute : "" + minute;//分钟
        String strSecond = second < 10 ? "0" + second : "" + second;//秒
        String strMilliSecond2 = millisecond2 < 10 ? "0" + millisecond2 : "" + millisecond2;//毫秒
        strMilliSecond2 = millisecond2 < 100 ? "0" + strMilliSecond2 : "" + strMilliSecond2;
        // Days are dropped, so 90,061,000 ms gives "01:01:01", and durations of a day or more wrap
        // round.
        return strHour + ":" + strMinute + ":" + strSecond;
    }

}
