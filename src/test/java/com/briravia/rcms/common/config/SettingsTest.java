/*
 * Checks the configuration in two ways. The factory-built config reads RCMS_HOME and falls back to
 * defaults for keys that are not set. An RCMSConfigFile is initialised and then reloaded from
 * temporary property files. A reload overrides only the keys it names, and a value that is not a
 * number falls back to its default.
 */
package com.briravia.rcms.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briravia.rcms.common.TestData;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void readsRcmsHomeSettingsWithDefaults() {
        IRCMSConfigService config = RCMSConfigFactory.build();
        assertEquals(System.getenv("RCMS_HOME"), config.getRCMSHome());
        assertTrue(config.getDataDirectory().endsWith("target/data"));
        assertEquals("127.0.0.1", config.getCassandraHost());
        assertEquals("ran", config.getKeyspaceName());
        assertEquals(9160, config.getPort());
        assertEquals("yyyyMMdd", config.getDatePattern());
        assertEquals(240000, config.getConnectionTimeout());
        assertNull(config.getStringVal("no_such_key"));
        // available_memory 9 (GB) over 2G, and over the 3G importer default
        assertEquals(4, config.getMOCompareExecuteThread("LTE"));
        assertEquals(3, config.getImporterThread("RNC"));
    }

    @Test
    public void reloadOverridesAndKeepsKeys() throws Exception {
        RCMSConfigFile config = new RCMSConfigFile();
        // The port is trimmed to 9042. gc_per_group=yes reads as false, while indexing=TRUE reads
        // as true.
        config.init(TestData.properties("keyspace_name=k1\ncassandra_port= 9042 \ngc_per_group=yes\nindexing=TRUE\n"));
        assertEquals(9042, config.getPort());
        assertFalse(config.isGCPerGroup());
        assertTrue(config.isReIndexing());
        config.reload(TestData.properties("cassandra_port=abc\n"));
        // The port abc falls back to 9160 instead of keeping 9042, and keyspace_name, which the
        // second file leaves out, keeps k1.
        assertEquals(9160, config.getPort());
        assertEquals("k1", config.getKeyspaceName());
        // With a g suffix the result is in megabytes, 4 × 1024 = 4096.
        assertEquals(4096, config.getLongCompareMemory("4g"));
        assertEquals(1, config.getLongCompareMemory("4"));
    }
}
