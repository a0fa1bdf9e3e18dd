/*
 * Checks that NodeFilter enables only the listed node names and matches them case-sensitively:
 * NODE1 and NODE2 pass, while node1 and NODE3 do not.
 */
package com.briravia.rcms.common.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NodeFilterTest {

    @Test
    public void enablesTheListedNodes() {
        assertTrue(NodeFilter.enable("NODE1"));
        assertTrue(NodeFilter.enable("NODE2"));
        assertFalse(NodeFilter.enable("node1"));
        assertFalse(NodeFilter.enable("NODE3"));
    }
}
