/*
 * Converts date-time strings from one SimpleDateFormat pattern to another, or to relative text
 * such as "5 minutes ago". Both parse in the US locale and return an empty string when parsing
 * fails.
 */
package ixsaza.moobi.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    /**
     * Parses with dateFormat, then reformats with returnFormat, for example from "yyyy-MM-dd
     * HH:mm:ss" to "dd/MM/yyyy".
     */
    public static String parseDateTime (String dateTime, String dateFormat, String returnFormat){
        String datetimeconverted = "";

        SimpleDateFormat format = new SimpleDateFormat(dateFormat,Locale.US);
        SimpleDateFormat dateFormatter;
        Date dateobj;
        try {
            dateobj = format.parse(dateTime);
            dateFormatter = new SimpleDateFormat(returnFormat,new Locale("US"));
            datetimeconverted = dateFormatter.format(dateobj);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return  datetimeconverted;
    }
    public static String getRelativeTimeSpan (String dateTime, String dateFormat){
        String datetimeconverted = "";

        SimpleDateFormat format = new SimpleDateFormat(dateFormat,Locale.US);
        Date dateobj;
        try {
            dateobj = format.parse(dateTime);
            // The span is measured against the current time when the call runs.
            datetimeconverted = DateUtils.getRelativeTimeSpanString(dateobj.getTime()).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return  datetimeconverted;
    }
}
