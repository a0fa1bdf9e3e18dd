/*
 * Tests CommandLines: running shell commands and capturing their standard output, running commands
 * with environment variables and reporting success from the exit code, building a java command
 * line from JAVA_HOME, JAVA_OPTS and the RCMS folders, and scanning for jar files. ShowEnv is the
 * main class that the last test starts in a child JVM. It writes the variables it receives to
 * env.txt, which the test then reads back.
 */
package com.briravia.rcms.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briravia.rcms.common.TestData;
import com.briravia.rcms.common.config.RCMSConfigFactory;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class CommandLinesTest {
    static final String HOME = System.getenv("RCMS_HOME");

    /** The program that the test starts in a new JVM: it writes the data variables it was given. */
    public static class ShowEnv {
        public static void main(String[] args) throws Exception {
            // Writes the four variables separated by spaces; an unset variable appears as null.
            try (FileWriter w = new FileWriter(new File(System.getenv("RCMS_HOME"), "env.txt"))) {
                w.write(System.getenv("dataDate") + " " + System.getenv("nodeTech") + " "
                        + System.getenv("nodeList") + " " + System.getenv("dataDir"));
            }
        }
    }

    /**
     * The timeout ends the test if a child process blocks, e.g. on a full stderr pipe.
     */
    @Test(timeout = 60000)
    public void runsCommandsAndReadsTheirOutput() throws Exception {
        // printf turns \x20 into a space and \n into line breaks, so runCmd must return stdout
        // unchanged, including the trailing newline.
        assertEquals("a b\nc\n", CommandLines.runCmd("printf a\\x20b\\nc\\n"));
        File loud = new File(HOME, "loud.sh");
        // The script writes 200000 bytes to stderr before its output, more than a typical pipe
        // buffer, so runCmd must drain stderr or the child would block.
        Files.write(loud.toPath(), "head -c 200000 /dev/zero >&2\necho done\n".getBytes());
        assertEquals("done\n", CommandLines.runCmd("sh " + loud.getPath()));
        // Succeeds only if buildEnv set nodeTech to LTE, because the test command exits nonzero
        // otherwise.
        assertTrue(CommandLines.runCmdWithEnv(Arrays.asList("sh", "-c", "test \"$nodeTech\" = LTE"),
                CommandLines.buildEnv("20261209", "LTE", "N1,N2")));
        // Run without an environment; exit code 3 is expected to give false.
        assertFalse(CommandLines.runCmdWithEnv(Arrays.asList("sh", "-c", "exit 3")));
    }

    @Test
    public void buildsTheJavaCommandLine() {
        List<String> plain = CommandLines.buildCmd(ShowEnv.class, false);
        // The expected path uses backslashes and java.exe, a Windows layout, on any host.
        assertEquals(System.getenv("JAVA_HOME") + "\\bin\\java.exe", plain.get(0));
        // JAVA_OPTS is set by the build: " -Drcms.a=1  -Drcms.b=2 "
        assertEquals(Arrays.asList("-Drcms.a=1", "-Drcms.b=2", "-classpath", HOME + "/lib/*;" + HOME + "/plugins/*",
                ShowEnv.class.getName()), plain.subList(2, plain.size()));
        List<String> withMemory = CommandLines.buildCmd(ShowEnv.class, true);
        // The memory flags are expected at indexes 4 and 5, right after the two JAVA_OPTS entries.
        assertEquals(Arrays.asList("-Xmx2G", "-Xms512M"), withMemory.subList(4, 6));
    }

    @Test
    public void startsAnotherProgramWithTheRcmsEnvironment() throws Exception {
        TestData.jar(new File(HOME, "lib/show.jar"), ShowEnv.class);
        TestData.jar(new File(HOME, "lib/tools/tool.jar"), ShowEnv.class);
        new File(HOME, "lib/empty").mkdirs();
        // Split on runs of semicolons; the expected empty string means the scan result begins with
        // a separator, since String.split keeps a leading empty piece but drops trailing ones, and
        // jars in subfolders such as lib/tools are expected too.
        Set<String> jars = new TreeSet<>(Arrays.asList(CommandLines.scanJarFiles(new File(HOME, "lib")).split(";+")));
        assertEquals(new TreeSet<>(Arrays.asList("", HOME + "/lib/show.jar", HOME + "/lib/tools/tool.jar")), jars);

        assertTrue(CommandLines.runCmdWithEnv(CommandLines.buildCmd(ShowEnv.class, false),
                CommandLines.buildEnv("20261209", "RNC", "RNC1")));
        // dataDir is expected to come from the RCMS configuration, not from an argument of
        // buildEnv.
        assertEquals("20261209 RNC RNC1 " + RCMSConfigFactory.build().getDataDirectory(),
                new String(Files.readAllBytes(new File(HOME, "env.txt").toPath())));
    }
}
