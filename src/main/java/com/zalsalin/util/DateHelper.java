/*
 * Formats and parses dates with a new SimpleDateFormat in the default locale and time zone, using
 * "yyyy-MM-dd" for dates and "yyyy-MM-dd HH:mm:ss" for date-times; null input gives null.
 */
package com.zalsalin.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    public static String getCurrentDate() {
        // Each call builds its own formatter, so no formatter is shared between threads.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return sdf.format(date);
    }

    public static String getCurrentTime() {
        DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        return sdf.format(date);
    }

    public static String getCurrentDateTime() {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return sdf.format(date);
    }

    public static String dateToString(Date date) {
        if (date == null) {
            return null;
        }
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String dateTimeToString(Date date) {
        if (date == null) {
            return null;
        }
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static Date stringToDate(String date) throws ParseException {
        if (date == null) {
            return null;
        }
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat outputformat = new SimpleDateFormat("MM/dd/yyyy");
        // Parses the "yyyy-MM-dd" string, re-formats it as month/day/year, and hands that to the
        // Date(String) constructor, giving midnight local time; input that doesn't match the
        // pattern throws ParseException.
        String output = outputformat.format(sdf.parse(date));
        return new Date(output);
    }

    public static Date stringToDateTime(String date) throws ParseException {
        if (date == null) {
            return null;
        }
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // Same round trip with the time kept; seconds survive, and milliseconds are zero because
        // the pattern has none.
        String output = outputformat.format(sdf.parse(date));
        return new Date(output);
    }

}
