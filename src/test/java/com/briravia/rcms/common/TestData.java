/*
 * Helpers the tests share to build inputs on disk and to watch the parser. dump writes a gzip XML
 * file into the folder XMLFiles uses for a date and technology, with a header and a configData
 * body that is usually built by moClass. Recorder logs each callback as a string in call order, so
 * tests can compare whole event sequences. openFiles counts this JVM's open descriptors,
 * properties makes a temporary config file, and jar packs compiled classes.
 */
package com.briravia.rcms.common;

import com.briravia.rcms.common.entities.MoItem;
import com.briravia.rcms.common.parser.IMOHandler;
import com.briravia.rcms.common.parser.IXMLParser;
import com.briravia.rcms.common.sstable.XMLFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Test data: node dumps where XMLFiles looks for them, jars of test classes, and a handler that
 * records the parser's callbacks.
 */
public class TestData {

    /** Writes the dump of a node as XMLFiles names it, in the tech folder or its sub folder. */
    public static File dump(String date, String tech, String sub, String node, String body) throws IOException {
        // A null sub means the dump goes straight into the technology folder.
        File dir = new File(XMLFiles.getTechDirectory(date, tech), sub == null ? "" : sub);
        // The folder may not exist yet for a new date; the result of mkdirs is not checked.
        dir.mkdirs();
        // The node name sits between fixed parts, followed by the date and then 123000.
        // DateUtilTest expects that time back as the node's 12:30:00 creation time.
        File file = new File(dir, "A1B2C3D4" + node + "_10.0.0.1_" + date + "123000.xml.gz");
        // Closing the writer writes the gzip trailer; without it the parser would see an
        // incomplete archive.
        try (Writer w = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)), StandardCharsets.UTF_8)) {
            // An empty body still gives a well-formed file that has no MO classes, which is how
            // DateUtilTest uses it.
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><bulkCmConfigDataFile><fileHeader>"
                    + "<object technique=\"" + tech + "\" vendor=\"Huawei\" version=\"V9\"/></fileHeader>"
                    + "<configData>" + body + "</configData></bulkCmConfigDataFile>");
        }
        return file;
    }

    /** One MO class with one object per parameter list, as "name=value" pairs. */
    public static String moClass(String name, String... objects) {
        // For example, moClass("Cell", "id=1,name=a", "id=2") gives one class with two objects:
        // the first has parameters id and name, the second has id only.
        StringBuilder sb = new StringBuilder("<class name=\"" + name + "\">");
        for (String object : objects) {
            sb.append("<object>");
            for (String p : object.split(",")) {
                // Each pair needs an '=' or nv[1] throws. Values are not escaped, so an apostrophe
                // goes through as is, which is fine inside the double-quoted attribute.
                String[] nv = p.split("=");
                sb.append("<parameter name=\"").append(nv[0]).append("\" value=\"").append(nv[1]).append("\"/>");
            }
            sb.append("</object>");
        }
        return sb.append("</class>").toString();
    }

    /** How many files whose path ends with suffix this JVM holds open (Linux). */
    public static int openFiles(String suffix) {
        int open = 0;
        // Each entry is a symbolic link to an open file, so the suffix of its target identifies
        // the file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open += Files.readSymbolicLink(fd.toPath()).toString().endsWith(suffix) ? 1 : 0;
            } catch (IOException ex) {
                // closed while listed
            }
        }
        return open;
    }

    /**
     * Returns the absolute path of a temporary file that is deleted when the JVM exits. This is
     * the form RCMSConfigFile.init and reload take in SettingsTest and DailyBundleTest.
     */
    public static String properties(String text) throws IOException {
        File file = File.createTempFile("rcms", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    /**
     * Stores each class under its package path. The bytes are read from the class's code source
     * location, so the classes must have been loaded from a directory, not from a jar.
     */
    public static void jar(File jarFile, Class<?>... classes) throws IOException {
        jarFile.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile))) {
            for (Class<?> c : classes) {
                String name = c.getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(name));
                out.write(Files.readAllBytes(Paths.get(c.getProtectionDomain().getCodeSource().getLocation().getPath(), name)));
            }
        }
    }

    /** Records each callback as one line, and each finished item. */
    public static class Recorder implements IMOHandler {
        /**
         * events keeps one line per callback in arrival order, for comparing whole sequences;
         * items keeps the MoItem objects so their fields can be checked.
         */
        public final List<String> events = new ArrayList<>();
        public final List<MoItem> items = new ArrayList<>();

        public void onStartFile(IXMLParser parser) {
            events.add("startFile");
        }

        public void onStartMoClass(IXMLParser parser, String moClass) {
            events.add("class " + moClass);
        }

        public void onStartMoObject(IXMLParser parser, String moObject) {
            events.add("object " + moObject);
        }

        public void onStartParameter(IXMLParser parser, String name, String value) {
            events.add(name + "=" + value);
        }

        public void onMoItem(MoItem item) {
            // The MO name and the attribute map are joined with no space, for example CELL{ID=1}.
            events.add("item " + item.getMoName() + item.getAttributes());
            items.add(item);
        }

        public void onEndMoClass(IXMLParser parser, String moClass) {
            events.add("end " + moClass);
        }

        public void onEndFile(IXMLParser parser) {
            events.add("endFile");
        }

        public void finish() {
        }
    }
}
