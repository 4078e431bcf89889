package com.bridenix.social.utils;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UiUtils {

    private static Activity activity;
    private static SimpleDateFormat simpleDateFormat;
    private static String format = "MM-dd-yyyy HH:mm";

    /**
     * Call before getForamatedDate, whose formatter stays null until then.
     */
    public static void init(Activity activity) {
        UiUtils.activity = activity;
        initVariables();
    }

    private static void initVariables() {
        // Locale is read only at init.
        simpleDateFormat = new SimpleDateFormat(format, activity.getResources().getConfiguration().locale);
    }

    public static String getForamatedDate(Date date) {
        // A null date formats the current time.
        if (date == null) {
            date = new Date();
            return simpleDateFormat.format(date);
        } else {
            return simpleDateFormat.format(date);
        }
    }
}
