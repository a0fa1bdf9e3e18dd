/*
 * Checks a subclass of NokiaXMLParser that is given V_ and _V. Only classes ending in _V count as
 * MO classes, and their names lose both strings. Class names, parameter names and values are
 * upper-cased. Each test writes a dump with TestData and parses it with a Recorder attached. It
 * then compares the whole callback list, including what a class skipped by the filter does to the
 * item already reported.
 */
package com.briravia.rcms.common.parser;

import static com.briravia.rcms.common.TestData.moClass;
import static org.junit.Assert.assertEquals;

import com.briravia.rcms.common.TestData;
import com.briravia.rcms.common.entities.Node;
import com.briravia.rcms.common.filter.IRCMSFilter;
import com.briravia.rcms.common.filter.NonFilter;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class NokiaXMLParserTest {

    /** A caller's vendor parser: MO classes end in _V, and lose the prefix and the suffix. */
    static class VendorParser extends NokiaXMLParser {
        VendorParser(Node node) {
            super(node, "V_", "_V");
        }

        @Override
        public boolean isMoClass(String nameOfClass) {
            // This override decides which classes produce callbacks at all, so Plain gives none.
            return nameOfClass.endsWith("_V");
        }
    }

    static TestData.Recorder parse(String nodeName, String body, IRCMSFilter filter) throws Exception {
        File dump = TestData.dump("20261204", "RNC", null, nodeName, body);
        // The node is given the dump's path and size directly.
        VendorParser parser = new VendorParser(new Node(nodeName, dump.getPath(), dump.length(), "", "20261204", "RNC"));
        TestData.Recorder recorder = new TestData.Recorder();
        parser.setFilter(filter);
        parser.addHandler(recorder);
        parser.execute();
        assertEquals("Huawei", parser.getVendor());
        assertEquals("V9", parser.getVersion());
        return recorder;
    }

    @Test
    public void firesEveryCallbackInFileOrder() throws Exception {
        TestData.Recorder recorder = parse("VEN1", moClass("Plain", "p=0")
                + moClass("V_Cell_V", "id=1,name=a", "id=2") + moClass("Site_V", "id=3"), new NonFilter());
        // Each object's item follows its own parameters and comes before the next object, and each
        // class ends before the next one starts.
        assertEquals(Arrays.asList("startFile", "class CELL", "object CELL", "ID=1", "NAME=A", "item CELL{ID=1, NAME=A}",
                "object CELL", "ID=2", "item CELL{ID=2}", "end CELL",
                "class SITE", "object SITE", "ID=3", "item SITE{ID=3}", "end SITE", "endFile"), recorder.events);
        // Item 2 is the SITE item, and like every item it carries the node name.
        assertEquals("VEN1", recorder.items.get(2).getNodeName());
    }

    @Test
    public void aSkippedClassLeavesTheLastItemAlone() throws Exception {
        TestData.Recorder recorder = parse("VEN2", moClass("Cell_V", "id=1") + moClass("Junk_V", "id=99,junk=1"),
                new NonFilter() {
                    // The filter sees the name after the affixes are cut and the rest upper-cased,
                    // so it matches JUNK, not Junk_V.
                    public boolean abortMoByName(String moName) {
                        return "JUNK".equals(moName);
                    }
                });
        // The skipped class produces no class, object, parameter or end callbacks.
        assertEquals(Arrays.asList("startFile", "class CELL", "object CELL", "ID=1", "item CELL{ID=1}", "end CELL",
                "endFile"), recorder.events);
        // None of its parameters may reach the last CELL item, which still holds only ID=1.
        assertEquals("{ID=1}", recorder.items.get(0).getAttributes().toString());
    }
}
