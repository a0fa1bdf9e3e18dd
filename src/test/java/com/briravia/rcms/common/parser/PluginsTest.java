/*
 * Checks that Plugins loads handler classes from the jars in the plugins folder under RCMS_HOME.
 * The test first deletes that folder and expects an empty result. It then writes three jars and a
 * text file, and expects exactly one MO handler and one tech handler, each of the Kept class.
 */
package com.briravia.rcms.common.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briravia.rcms.common.TestData;
import com.briravia.rcms.common.entities.Technology;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class PluginsTest {

    /**
     * Packed alone into kept.jar; the test expects it to be the single MO handler returned.
     */
    public static class KeptMoHandler extends TestData.Recorder {
    }

    /**
     * Packed into skipped.jar; the test expects Plugins not to return it, though it shares
     * KeptMoHandler's superclass.
     */
    public static class SkippedMoHandler extends TestData.Recorder {
    }

    /**
     * Empty callbacks suffice, since the test checks only which class gets loaded.
     */
    public static class KeptTechHandler implements ITechHandler {
        public void onStart(Technology technology) {
        }

        public void onCompletion(Technology technology) {
        }
    }

    @Test
    public void loadsTheListedHandlersOfThePluginJars() throws Exception {
        File plugins = new File(System.getenv("RCMS_HOME"), "plugins");
        if (plugins.exists()) {
            // Files.delete refuses a non-empty directory, so the files are deleted before the
            // folder.
            for (File file : plugins.listFiles()) {
                Files.delete(file.toPath());
            }
            Files.delete(plugins.toPath());
        }
        assertTrue(Plugins.loadPlugins().isEmpty());

        TestData.jar(new File(plugins, "kept.jar"), KeptMoHandler.class);
        TestData.jar(new File(plugins, "skipped.jar"), SkippedMoHandler.class);
        TestData.jar(new File(plugins, "tech.jar"), KeptTechHandler.class);
        // A file that is not a jar; the counts below expect it to add no handler.
        new File(plugins, "readme.txt").createNewFile();
        List<IMOHandler> handlers = Plugins.loadPlugins();
        assertEquals(1, handlers.size());
        // Compared by name rather than by Class, so the check holds whichever class loader defined
        // the instance.
        assertEquals(KeptMoHandler.class.getName(), handlers.get(0).getClass().getName());
        List<ITechHandler> techHandlers = Plugins.loadTechPlugins();
        assertEquals(1, techHandlers.size());
        assertEquals(KeptTechHandler.class.getName(), techHandlers.get(0).getClass().getName());
    }
}
