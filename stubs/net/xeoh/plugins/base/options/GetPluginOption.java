/*
 * Stand-in for JSPF (net.xeoh.plugins), which no registry serves: an option of getPlugin.
 */
package net.xeoh.plugins.base.options;

public interface GetPluginOption {
}
