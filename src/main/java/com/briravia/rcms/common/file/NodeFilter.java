/*
 * Tells whether a node name is listed in conf/filter.txt under RCMS_HOME. The file is read once,
 * on the first enable call, as one trimmed entry per line, and the list is kept in a static field
 * from then on.
 */
package com.briravia.rcms.common.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class NodeFilter {

    static List<String> nodes;

    private static final Object mutex = new Object();

    public static void load() {

    }

    public static boolean enable(String nodeName) {
        synchronized (mutex) {
            // If reading fails, for example because the file is missing, the list stays empty or
            // partial and is never reloaded.
            if (nodes == null) {
                nodes = new ArrayList<>();
                BufferedReader br = null;
                String rcmsHome = System.getenv("RCMS_HOME");
                String fileName = rcmsHome + File.separator + "conf/filter.txt";
                try {
                    String sCurrentLine;
                    br = new BufferedReader(new FileReader(fileName));
                    while ((sCurrentLine = br.readLine()) != null) {
                        nodes.add(sCurrentLine.trim());
                    }

                } catch (Exception ex) {

                } finally {
                    try {
                        if (br != null) br.close();
                    } catch (Exception ex) {

                    }
                }
            }
        }
        // Exact, case-sensitive match against the trimmed lines; the argument itself is not
        // trimmed.
        return nodes.contains(nodeName);
    }
}
