package com.briravia.rcms.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void stepsDaysInThePattern() throws Exception {
        assertEquals("20270101", DateUtil.getNextDateStr("20261231"));
        assertEquals("20270102", DateUtil.getNextDateStr("20261230", 3));
        assertEquals("20261231", DateUtil.getPreviousDateStr("20270101"));
        assertEquals("20261229", DateUtil.getPreviousDateStr("20270101", 3));
        assertEquals("20260301", DateUtil.getStringOfDate(DateUtil.getNextDate("20260228")));
        assertNull(DateUtil.getPreviousDateStr("day one"));
    }

    @Test
    public void modeOneTakesTheSavedDay() {
        // saveDate's file, relative to the working folder (target/ in the tests)
        new File("C:/RCMS").mkdirs();
        DateUtil.saveDate("20250101");
        DateUtil.setMode(1);
        try {
            assertEquals("20250101", DateUtil.getPreviousDateStr("20261231"));
            assertEquals("20250101", DateUtil.getPreviousDay());
        } finally {
            DateUtil.setMode(0);
        }
    }
}
