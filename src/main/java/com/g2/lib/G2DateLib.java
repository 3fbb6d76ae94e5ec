/*
 * Parses date text by trying a fixed list of patterns in order, each strict and in the US locale,
 * and returns the first one that reads the whole trimmed text.
 */
package com.g2.lib;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/********************************************************************************************************
 *   Description: Date helpers.
 ********************************************************************************************************/
public class G2DateLib
{
    /**
     * Order matters: "01/30/2024 6:30 PM" fails the first pattern at the missing seconds and
     * matches the second.
     */
    private static final String[] FORMATS = {
            "MM/dd/yyyy hh:mm:ss a",
            "MM/dd/yyyy h:mm a",
            "MM/dd/yyyy HH:mm:ss",
            "MM/dd/yyyy HH:mm",
            "MM/dd/yyyy",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    /**
     * Reads a date such as "01/30/2024", "01/30/2024 6:30 PM" or "2024-01-30T18:30:00" as local
     * time. Text in none of these forms throws IllegalArgumentException.
     */
    public static Date stringToDate(String date)
    {
        if (date != null)
        {
            String text = date.trim();
            for (String format : FORMATS)
            {
                SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
                // With strict parsing, "13/01/2024" is rejected instead of rolling over into the
                // next year.
                formatter.setLenient(false);
                ParsePosition pos = new ParsePosition(0);
                Date d = formatter.parse(text, pos);
                // The index check rejects partial matches: "MM/dd/yyyy" can read "01/30/2024 6:30
                // PM" only up to index 10, short of its length of 18.
                if (d != null && pos.getIndex() == text.length())
                    return d;
            }
        }
        throw new IllegalArgumentException("Not a date: " + date);
    }
}
