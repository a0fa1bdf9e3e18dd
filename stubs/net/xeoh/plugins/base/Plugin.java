/*
 * Stand-in for JSPF (net.xeoh.plugins), which no registry serves: only what Plugins, IMOHandler and
 * ITechHandler use. Marks a class that a PluginManager can load from a jar.
 */
package net.xeoh.plugins.base;

public interface Plugin {
}
