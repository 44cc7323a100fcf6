/*
 * Converts between Date objects and fixed-pattern strings (yyyy-MM-dd, HH:mm:ss, and both joined)
 * in the default time zone. Each call builds its own SimpleDateFormat, so no formatter state is
 * shared between calls. Null input yields null.
 */
package com.allavik.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    public static String getCurrentDate(){
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return df.format(date);
    }

    public static String getCurrentTime(){
        DateFormat df = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        return df.format(date);
    }

    public static String getCurrentDateTime(){
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return df.format(date);
    }

    public static String dateToString(Date date){
        if(date == null){
            return null;
        }
        else{
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            return df.format(date);
        }
    }

    public static String dateTimeToString(Date date){
        if(date == null){
            return null;
        }
        else{
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return df.format(date);
        }
    }

    public static Date stringToDate(String date) throws ParseException {
        if(date == null){
            return null;
        }
        else{
            // The yyyy-MM-dd text is parsed, reformatted as MM/dd/yyyy, then parsed again by the
            // Date(String) constructor, which reads that slash form as local time. Input not
            // matching the first pattern throws ParseException.
            DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat df2 = new SimpleDateFormat("MM/dd/yyyy");
            String result = df2.format(df1.parse(date));
            return new Date(result);
        }
    }

    public static Date stringToDateTime(String dateTime) throws ParseException {
        if(dateTime == null){
            return null;
        }
        else{
            // Does the same round trip with time of day. Seconds survive it, while any
            // milliseconds are dropped because neither pattern carries them.
            DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat df2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String result = df2.format(df1.parse(dateTime));
            return new Date(result);
        }
    }
}
