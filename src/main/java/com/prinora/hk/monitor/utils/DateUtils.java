/*
 * Static helpers that convert between epoch milliseconds and date strings with SimpleDateFormat.
 * Each call builds a new formatter in the default locale and time zone. Most helpers catch parse
 * errors and return an empty string or 0.
 */
package com.prinora.hk.monitor.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 功能描述：格式化日期
     *
     * @param dateStr 时间戳（毫秒）
     * @param format 日期格式
     */
    public static String formatTime(long dateStr,String format) {
        // Stays empty if the pattern is invalid.
        String time = "";
        try {
            Date date = new Date(dateStr);
            SimpleDateFormat fmt = new SimpleDateFormat(format);
            time = fmt.format(date);
        } catch (Exception e) {
        }
        return time;
    }

    public static long str2Long(String date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // Stays 0 if parsing fails, the same value as the epoch itself.
        long longDate = 0;
        try {
            Date dates = formatter.parse(date);
            longDate = dates.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return longDate;

    }

    /**
     * Unlike the other helpers, this one throws ParseException; the result is the millisecond
     * count as a decimal string.
     */
    public static String dateToStamp(String s) throws ParseException {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        res = String.valueOf(ts);
        return res;
    }

    public static String stampToDate(String s){
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Text that is not a number throws NumberFormatException and the method returns "".
            long lt = new Long(s);
            Date date = new Date(lt);
            return simpleDateFormat.format(date);
        }catch (Exception e){}
        return "";
    }


    /**
     * 对两个字符串日期进行比较
     *
     * @param DATE1 字符串日期
     * @param DATE2 字符串日期
     */
    public static int compare_date(String DATE1, String DATE2) {

        // Parsing stops after the minutes, so two times that differ only in seconds compare as 0;
        // 0 is also returned when either string fails to parse.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }



}
