/*
 * Checks three helpers. PartitionHashMap groups keys by a partition taken from each key. Timer
 * converts milliseconds into seconds and minutes. Two RCMSHelpFormatter classes, one in the utils
 * package and one in the config package, wrap help text with left padding and must give the same
 * output.
 */
package com.briravia.rcms.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void partitionHashMapRules() {
        PartitionHashMap map = new PartitionHashMap();
        map.put("0100000001", "a");
        // The put of N/A is expected to leave no entry under n/a.
        map.put("N/A", "ignored");
        // The partition of 0100000001 is expected as 001, its last three characters.
        assertEquals("001", map.getPartition("0100000001"));
        assertEquals("a", map.get("0100000001"));
        assertTrue(map.containsKey("0100000001"));
        assertFalse(map.containsKey("n/a"));
        assertNull(map.get("n/a"));
        // 9999999001 is in partition 001 but absent, so it gives null; 0100000002 falls in
        // partition 002, which holds nothing, so the map answers n/a instead.
        assertNull(map.get("9999999001"));
        assertEquals("n/a", map.get("0100000002"));
        // After clear every partition is empty, so even the stored key now gives n/a.
        map.clear();
        assertEquals("n/a", map.get("0100000001"));
    }

    @Test
    public void timerRoundsDown() {
        Timer timer = new Timer();
        // 1999 ms gives 1 s: seconds are truncated, not rounded.
        timer.setTimeTaken(1999);
        assertEquals(1, timer.getTimeTakenSeconds());
        timer.setTimeTaken(90000);
        // 90000 ms is 1.5 minutes; the expected value uses the same grouped, two-decimal format,
        // so the check holds in any default locale.
        assertEquals(String.format("%1$,.2f", 1.5), timer.getTimeTakenMinutes());
    }

    @Test
    public void helpLinesWrapWithPadding() {
        String text = "wrap these words at width abcdefghijklmnopqrstuvwxyz";
        String expected = "  wrap these words\n  at width\n  abcdefghijklmnopq\n  rstuvwxyz";

        StringWriter utils = new StringWriter();
        // With padding 2 and width 19, each line has 2 spaces and up to 17 characters, so the
        // 26-letter word is cut into 17 and 9.
        new RCMSHelpFormatter(2, 19).renderHelpLine(new PrintWriter(utils), text);
        // Line separators are normalized to \n so the comparison holds on any platform.
        assertEquals(expected, utils.toString().replace(System.lineSeparator(), "\n"));

        StringWriter config = new StringWriter();
        new com.briravia.rcms.common.config.RCMSHelpFormatter(2, 19).renderHelpLine(new PrintWriter(config), text);
        assertEquals(expected, config.toString().replace(System.lineSeparator(), "\n"));
    }
}
