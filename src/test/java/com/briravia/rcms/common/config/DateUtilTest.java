/*
 * Checks DateUtil's day arithmetic on yyyyMMdd strings, stepping back across a summer-time change,
 * the 24-hour clock in node times and in the detail pattern, and mode 1, where a saved day
 * replaces the previous-day result. The default time zone and the mode are JVM-wide, so the tests
 * that change them restore them in finally.
 */
package com.briravia.rcms.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briravia.rcms.common.TestData;
import com.briravia.rcms.common.entities.Node;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void stepsDaysInThePattern() throws Exception {
        assertEquals("20270101", DateUtil.getNextDateStr("20261231"));
        // The count steps that many days: three days on from the second-to-last day of a year
        // lands in the next year.
        assertEquals("20270102", DateUtil.getNextDateStr("20261230", 3));
        assertEquals("20261231", DateUtil.getPreviousDateStr("20270101"));
        assertEquals("20261229", DateUtil.getPreviousDateStr("20270101", 3));
        assertEquals("20260301", DateUtil.getStringOfDate(DateUtil.getNextDate("20260228")));
        // Input that cannot be parsed yields null rather than an exception.
        assertNull(DateUtil.getPreviousDateStr("day one"));
    }

    @Test
    public void stepsBackAcrossSummerTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // In this zone the spring clock change makes one of these days 23 hours long, and stepping
        // back must still give the previous calendar day.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            assertEquals("20260329", DateUtil.getPreviousDateStr("20260330"));
            assertEquals("20260329", DateUtil.getPreviousDateStr("20260331", 2));
            assertEquals("20260329", DateUtil.getStringOfDate(DateUtil.getPreviousDate("20260330")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void timesAreOnA24HourClock() throws Exception {
        TestData.dump("20261213", "RNC", null, "NOON1", "");
        Node node = new Node("NOON1", "20261213", "RNC");
        // Matches the 123000 that TestData.dump puts into the file name. The second check shows
        // the detail pattern prints the afternoon hour as 14.
        assertEquals("12:30:00", new SimpleDateFormat("HH:mm:ss").format(node.getCreationTimeAsDate()));
        assertEquals("16/12/2026 14:30:00", new SimpleDateFormat(DateUtil.DETAIL_DATE_PATTERN)
                .format(new SimpleDateFormat("yyyyMMddHHmm").parse("202612161430")));
    }

    @Test
    public void modeOneTakesTheSavedDay() {
        // saveDate's file, relative to the working folder (target/ in the tests)
        new File("C:/RCMS").mkdirs();
        DateUtil.saveDate("20250101");
        // With mode 1 the previous day is the saved one, whatever day is passed in; setMode(0) in
        // finally restores normal stepping for the other tests.
        DateUtil.setMode(1);
        try {
            assertEquals("20250101", DateUtil.getPreviousDateStr("20261231"));
            assertEquals("20250101", DateUtil.getPreviousDay());
        } finally {
            DateUtil.setMode(0);
        }
    }
}
