/*
 * Returns the number of whole days between two dates. Hours, minutes and seconds are computed from
 * the remainder, but only the day count is returned.
 */
package com.app.paythrough.helper;

import java.util.Date;

public class DateCompare {
    public static long dateDifference(Date startDate, Date endDate){
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Integer division truncates toward zero, so a 36-hour gap gives 1, and an end date 36
        // hours before the start gives -1.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        return elapsedDays;
    }
}
