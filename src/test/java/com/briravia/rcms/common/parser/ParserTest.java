/*
 * Checks the parsers that XMLParserFactory picks from a node's technology. Each case writes a dump
 * with TestData, parses it with a Recorder attached, and compares the callbacks or the item names.
 * Together the cases cover which class names count as MO classes per technology and how those
 * names are cut and upper-cased. They also cover how a filter skips classes and parameters, and
 * that a skipped or non-MO class leaves the previous item untouched. The last cases check that a
 * failed parse leaves no dump open and which file types are read.
 */
package com.briravia.rcms.common.parser;

import static com.briravia.rcms.common.TestData.moClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briravia.rcms.common.TestData;
import com.briravia.rcms.common.entities.MoItem;
import com.briravia.rcms.common.entities.Node;
import com.briravia.rcms.common.filter.IRCMSFilter;
import com.briravia.rcms.common.filter.NonFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLStreamException;

import org.junit.Test;

public class ParserTest {
    static final String DAY = "20261203";

    /**
     * The dump is named after the technology plus 1, and the Node finds it by name, date and
     * technology. The header checks after execute show that the file header was read.
     */
    static TestData.Recorder parse(String tech, String body, IRCMSFilter filter) throws Exception {
        TestData.dump(DAY, tech, null, tech + "1", body);
        IXMLParser parser = XMLParserFactory.create(new Node(tech + "1", DAY, tech));
        TestData.Recorder recorder = new TestData.Recorder();
        parser.setFilter(filter);
        parser.addHandler(recorder);
        parser.execute();
        assertEquals("Huawei", parser.getVendor());
        assertEquals("V9", parser.getVersion());
        assertEquals(tech, parser.getTechnique());
        return recorder;
    }

    /**
     * Joins the MO names of the finished items with spaces, in parse order.
     */
    static String names(TestData.Recorder recorder) {
        StringBuilder sb = new StringBuilder();
        for (MoItem item : recorder.items) {
            sb.append(item.getMoName()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void parsesADumpPerTechnology() throws Exception {
        // For RNC only classes with a suffix such as _BSC6900UMTS or _BSC6910UMTS count. The
        // suffix is cut off and the name upper-cased, so Other gives nothing. An apostrophe in a
        // value comes back as '!', so it's becomes IT!S.
        TestData.Recorder rnc = parse("RNC", moClass("Other", "x=1")
                + moClass("UCell_BSC6900UMTS", "cellId=1,name=it's") + moClass("Ura_BSC6910UMTS", "uraId=2"), new NonFilter());
        assertEquals(Arrays.asList("startFile", "class UCELL", "object UCELL", "CELLID=1", "NAME=IT!S",
                "item UCELL{CELLID=1, NAME=IT!S}", "end UCELL", "class URA", "object URA", "URAID=2",
                "item URA{URAID=2}", "end URA", "endFile"), rnc.events);
        MoItem item = rnc.items.get(0);
        assertEquals("RNC1", item.getNodeName());
        assertEquals(DAY, item.getDate());
        // The status fields are set after parsing, and all three must survive the MoItem copy
        // constructor.
        item.setActiveStatus("ACTIVE");
        item.setAdminStatus("UNLOCKED");
        item.setCellStatus("NORMAL");
        MoItem copy = new MoItem(item);
        assertEquals("ACTIVE UNLOCKED NORMAL", copy.getActiveStatus() + " " + copy.getAdminStatus() + " " + copy.getCellStatus());

        // For BSC only the GSM-suffixed class counts, so the UMTS one is dropped.
        assertEquals("GCELL", names(parse("BSC", moClass("Cell_BSC6900UMTS", "a=1") + moClass("GCell_BSC6900GSM", "a=1"), new NonFilter())));
        // For LTE the plain class name counts and the one with the eNodeB suffix does not.
        assertEquals("CELL", names(parse("LTE", moClass("Cell", "a=1") + moClass("eNodeBCell_eNodeB", "a=1"), new NonFilter())));
        // HYB accepts both a suffixed name and a plain name, and keeps them in file order.
        assertEquals("BTS BOARD", names(parse("HYB", moClass("Bts_BTS3900", "a=1") + moClass("Board", "a=1"), new NonFilter())));
        // NDB accepts a lower-case name and upper-cases it; its two objects give two items.
        assertEquals("NBR NBR", names(parse("NDB", moClass("nbr", "a=1", "a=2"), new NonFilter())));
    }

    @Test
    public void filterSkipsAClassAndAParameter() throws Exception {
        // This filter implements both methods of IRCMSFilter directly, and the names reach it
        // upper-cased.
        TestData.Recorder ndb = parse("NDB", moClass("Skip", "a=1") + moClass("Keep", "a=1,b=2"), new IRCMSFilter() {
            public boolean abortMoByName(String moName) {
                return "SKIP".equals(moName);
            }

            public boolean abortParameterByName(String moName, String parameterName) {
                return "B".equals(parameterName);
            }
        });
        // The skipped class gives no callbacks, and parameter B is missing from both the events
        // and the item.
        assertEquals(Arrays.asList("startFile", "class KEEP", "object KEEP", "A=1", "item KEEP{A=1}", "end KEEP", "endFile"), ndb.events);
    }

    @Test
    public void aSkippedClassOrANonMoClassLeavesTheLastItemAlone() throws Exception {
        TestData.Recorder rnc = parse("RNC", moClass("UCell_BSC6900UMTS", "cellId=2,name=it's")
                + moClass("Junk_BSC6900UMTS", "cellId=99,junk=1"), new NonFilter() {
            public boolean abortMoByName(String moName) {
                return "JUNK".equals(moName);
            }
        });
        assertEquals(Arrays.asList("startFile", "class UCELL", "object UCELL", "CELLID=2", "NAME=IT!S",
                "item UCELL{CELLID=2, NAME=IT!S}", "end UCELL", "endFile"), rnc.events);
        // The attributes are read after the parse has ended, so this shows that the parameters of
        // the skipped class were never added to this item.
        assertEquals("{CELLID=2, NAME=IT!S}", rnc.items.get(0).getAttributes().toString());

        TestData.Recorder bsc = parse("BSC", moClass("GCell_BSC6900GSM", "cellId=21")
                + moClass("NCell_BSC6900UMTS", "nCellId=6"), new NonFilter());
        assertEquals(Arrays.asList("startFile", "class GCELL", "object GCELL", "CELLID=21", "item GCELL{CELLID=21}",
                "end GCELL", "endFile"), bsc.events);
        assertEquals("{CELLID=21}", bsc.items.get(0).getAttributes().toString());
    }

    @Test
    public void leavesNoDumpOpenAfterAFailedParse() throws Exception {
        try {
            // The unclosed class element makes the XML malformed, so execute throws
            // XMLStreamException; the second case below runs the vendor subclass on the same kind
            // of input.
            parse("LTE", "<class name=\"Cell\">", new NonFilter());
            fail();
        } catch (XMLStreamException e) {
        }
        try {
            NokiaXMLParserTest.parse("VEN3", "<class name=\"Cell_V\">", new NonFilter());
            fail();
        } catch (XMLStreamException e) {
        }
        // After both failures no .xml.gz file may remain open in this JVM.
        assertEquals(0, TestData.openFiles(".xml.gz"));
    }

    @Test
    public void readsZipAndRefusesOtherFiles() throws Exception {
        File zip = new File(System.getenv("RCMS_HOME"), "dump.xml.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dump.xml"));
            out.write("<x/>".getBytes("UTF-8"));
        }
        // A zip holding one XML entry is read through UnCompress, and its content starts with '<'.
        try (InputStream in = UnCompress.readFile(zip.getPath())) {
            assertEquals('<', in.read());
        }
        try {
            // A plain .xml dump is refused on execute, with the extension as the message.
            XMLParserFactory.create(new Node("N", "dump.xml", 0, "", DAY, "RNC")).execute();
            fail();
        } catch (UnSupportFileTypeException e) {
            assertEquals("xml", e.getMessage());
        }
        try {
            // A name with no extension is refused too, and its message starts with Unknow.
            UnCompress.readFile("dump");
            fail();
        } catch (UnSupportFileTypeException e) {
            assertTrue(e.getMessage().startsWith("Unknow"));
        }
    }
}
