/*
 * Checks how XMLFiles, Node and Comparison locate the dumped node files for a day and technology.
 * TestData.dump writes a file per day, technology, optional sub folder and node name. The first
 * test builds dumps for two days and looks them up by node, by technology, and as the previous
 * day's nodes. The second test covers the sub_N folder helpers and the per-technology sub-folder
 * sizes.
 */
package com.briravia.rcms.common.sstable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briravia.rcms.common.TestData;
import com.briravia.rcms.common.entities.Comparison;
import com.briravia.rcms.common.entities.Node;
import com.briravia.rcms.common.entities.Technology;

import java.io.File;
import java.util.Map;

import org.junit.Test;

public class XMLFilesTest {

    @Test
    public void findsNodesOfADayAndTheDayBefore() throws Exception {
        // The RNC dump has no sub folder, and its file name is lower-case rnc1, yet the Node below
        // asks for RNC1 and expects this file, so the lookup must ignore case.
        File rnc = TestData.dump("20261201", "RNC", null, "rnc1", "");
        TestData.dump("20261130", "RNC", null, "RNC1", "");
        TestData.dump("20261201", "LTE", "sub_0", "LTE1", "");
        TestData.dump("20261201", "LTE", "sub_1", "LTE2", "");
        // A folder that is not named sub_N; getTechNodes is still expected to return just the two
        // LTE nodes.
        new File(XMLFiles.getTechDirectory("20261201", "LTE"), "other").mkdirs();

        Node node = new Node("RNC1", "20261201", "RNC");
        assertEquals(rnc.getAbsolutePath(), node.getFilePath());
        assertEquals("20261201123000", node.getCreationTime());
        assertEquals(rnc.length(), node.getFileSize());
        assertEquals("20261201", XMLFiles.extractDayFrom(rnc));

        Map<String, Node> lte = XMLFiles.getTechNodes(new Technology("20261201", "LTE"));
        assertEquals(2, lte.size());
        assertEquals("LTE", lte.get("LTE2").getTechName());
        // getPreviousNodes is keyed by day, then technology, then node name.
        assertTrue(XMLFiles.getPreviousNodes().get("20261130").get("RNC").containsKey("RNC1"));
        // An unknown node name gives null rather than an exception.
        assertNull(XMLFiles.getNodePathByName("20261201", "RNC", "RNC2"));

        // The left node comes from the earlier day given, while getDate keeps the node's own day.
        Comparison comparison = new Comparison(node, "20261130");
        assertTrue(comparison.getLeftNode().getFilePath().contains("20261130"));
        assertEquals("20261201", comparison.getDate());
    }

    @Test
    public void subFolderHelpers() {
        File tech = new File(XMLFiles.getTechDirectory("20261202", "NDB"));
        // An empty technology folder gives sub_0.
        assertEquals("sub_0", XMLFiles.getAndCreateAvailableSubDir(tech));
        new File(tech, "sub_3").mkdirs();
        // sub_x has no numeric index, so the latest index stays 3 and the next folder is sub_4.
        new File(tech, "sub_x").mkdirs();
        assertEquals(3, XMLFiles.getLatestSubDirIndex(tech));
        assertEquals("sub_4", XMLFiles.createAndGetNextSubDir(tech));
        assertEquals(0, XMLFiles.getSubDirSize(tech, 3));
        assertEquals(1, XMLFiles.getSubDirSize("RNC"));
        assertEquals(64, XMLFiles.getSubDirSize("LTE"));
        // The technology is the part after the underscore of the folder name.
        assertEquals("LTE", XMLFiles.getNodeTechFromDirName("NODE_LTE"));
    }
}
