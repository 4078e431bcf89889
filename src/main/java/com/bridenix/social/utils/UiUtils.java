package com.bridenix.social.utils;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UiUtils {

    private static Context context;
    private static SimpleDateFormat simpleDateFormat;
    private static String format = "MM-dd-yyyy HH:mm";

    /**
     * Call before getFormattedDate, whose formatter stays null until then.
     */
    public static void init(Activity activity) {
        // The application's context, so that no activity is kept after it is destroyed.
        UiUtils.context = activity.getApplicationContext();
        initVariables();
    }

    private static void initVariables() {
        // Locale is read only at init.
        simpleDateFormat = new SimpleDateFormat(format, context.getResources().getConfiguration().locale);
    }

    public static String getFormattedDate(Date date) {
        // A null date formats the current time.
        if (date == null) {
            return simpleDateFormat.format(new Date());
        } else {
            return simpleDateFormat.format(date);
        }
    }
}
