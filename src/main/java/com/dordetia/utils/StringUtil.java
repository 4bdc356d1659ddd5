package com.dordetia.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Text helpers.
 */
public class StringUtil {

    private static final Random RANDOM = new Random();

    /** A file name prefix from the current time, e.g. "20260101_120000". */
    public static String makeFileHeadName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** The value formatted with a DecimalFormat pattern such as "#0.00". */
    public static String sub(String pattern, double value) {
        return new DecimalFormat(pattern).format(value);
    }

    /** The group name without its temporary-group head "tmp_". */
    public static String delHead(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("tmp_", "");
    }

    /** A random number from min to max, both included. */
    public static int getRandNum(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
