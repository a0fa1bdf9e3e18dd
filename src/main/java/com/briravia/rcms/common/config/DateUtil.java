/*
 * Parses and formats day strings with the date pattern read from the configuration service on
 * every call, and steps days forward or back by whole days of milliseconds plus a two-hour margin,
 * so a midnight input gives a result at 02:00. A static mode flag decides how the previous-day
 * methods work: at 0 they compute from their argument or the clock, and at any other value they
 * ignore it and return the first line of the file that saveDate writes. setMode changes that flag
 * for every caller in the process.
 */
package com.briravia.rcms.common.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateUtil {
    private static Logger logger = LoggerFactory.getLogger("MAIN_RCMS");
    /**
     * 7,200,000 ms (two hours) is added on top of the days stepped forward or back. From local
     * midnight, 24 h alone stays on the same date across a 25-hour day, while 26 h always reaches
     * the next date; back, 24 h alone goes two dates back across a 23-hour day.
     */
    private static long FIX_DAY = 7200000;
    /**
     * 86,400,000; the product fits in int before it is widened to long.
     */
    private static long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;
    private static int mode = 0;

    //config service providing the date pattern
    private static IRCMSConfigService configService = RCMSConfigFactory.build();

    public static final String DETAIL_DATE_PATTERN = "dd/MM/yyyy HH:mm:ss";

    public static Date getDate(String day) throws ParseException {
        // SimpleDateFormat keeps mutable parse state, so each call builds its own; the pattern is
        // fetched each time, so a reloaded config takes effect on the next call.
        SimpleDateFormat sdf = new SimpleDateFormat(configService.getDatePattern());
        return sdf.parse(day);
    }

    public static String getStringOfDate(Date date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(configService.getDatePattern());
        return sdf.format(date);
    }

    public static Date getNextDate(String day) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(configService.getDatePattern());

        Date date = sdf.parse(day);
        // From midnight of the parsed day, +24 h +2 h gives 02:00 of the next date; format the
        // result to drop the time.
        return new Date(date.getTime() + MILLIS_IN_DAY + FIX_DAY);
    }

    public static Date getNextDate(Date date) throws ParseException {
        return new Date(date.getTime() + MILLIS_IN_DAY + FIX_DAY);
    }

    public static String getNextDateStr(String day) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(configService.getDatePattern());

        Date date = sdf.parse(day);
        // format accepts the long millisecond value as a Number.
        return sdf.format(date.getTime() + MILLIS_IN_DAY + FIX_DAY);
    }

    public static String getNextDateStr(String day, int number) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(configService.getDatePattern());

        Date date = sdf.parse(day);
        // The multiplication widens number to long, so large counts do not overflow int; a
        // negative number steps back instead.
        return sdf.format(date.getTime() + number * MILLIS_IN_DAY + FIX_DAY);
    }

    public static Date getPreviousDate(String day) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(configService.getDatePattern());
        // A non-zero mode ignores day and parses the day stored in the file instead.
        if (mode != 0) {
            return sdf.parse(getDayFromFile());
        } else {
            Date date = sdf.parse(day);
            // Back one day, then +2 h, which lands at 02:00 of the previous date from a midnight
            // input.
            return new Date(date.getTime() - MILLIS_IN_DAY + FIX_DAY);
        }
    }

    public static String getPreviousDateStr(String day) {
        if (mode != 0) {
            return getDayFromFile();
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(configService.getDatePattern());
                Date date = sdf.parse(day);
                return sdf.format(date.getTime() - MILLIS_IN_DAY + FIX_DAY);
            } catch (ParseException ex) {
                logger.info("parse day error: " + day + ": " + ex.getMessage());
                ex.printStackTrace();
                // Unparsable input is logged and yields null rather than an exception.
                return null;
            }
        }
    }

    public static String getPreviousDateStr(String day, int number) {
        if (mode != 0) {
            return getDayFromFile();
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(configService.getDatePattern());
                Date date = sdf.parse(day);
                // Steps back number days; for example, number 7 from midnight gives 02:00 seven
                // dates earlier.
                return sdf.format(date.getTime() - number * MILLIS_IN_DAY + FIX_DAY);
            } catch (ParseException ex) {
                logger.info("parse day error: " + day + ": " + ex.getMessage());
                ex.printStackTrace();
                return null;
            }
        }
    }

    public static String getPreviousDay() {
        if (mode != 0) {
            return getDayFromFile();
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(configService.getDatePattern());

            // Uses the current clock time rather than midnight, so no margin is added; the result
            // is the date one day before now in the default time zone.
            return sdf.format(System.currentTimeMillis() - MILLIS_IN_DAY);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String getDayFromFile() {
        File file = new File("C:/RCMS/0");
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // Only the first line is returned; a missing or unreadable file gives null.
            return reader.readLine();
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveDate(String date) {
        File file = new File("C:/RCMS/0");
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file));
            // Overwrites the file with date and no line break; write errors are ignored, and any
            // failure while closing, including when the writer was never opened, is discarded.
            bw.write(date);
        } catch (IOException ex) {
        } finally {
            try {
                bw.close();
            } catch (Exception ex) {
            }
        }
    }

    public static void setMode(int mode) {
        DateUtil.mode = mode;
    }


}
