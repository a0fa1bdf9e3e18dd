/*
 * Stand-in for JSPF (net.xeoh.plugins), which no registry serves: only what Plugins uses.
 */
package net.xeoh.plugins.base;

import java.net.URI;

import net.xeoh.plugins.base.options.AddPluginsFromOption;
import net.xeoh.plugins.base.options.GetPluginOption;

public interface PluginManager {

    /**
     * Loads the plugin classes of the jar at the URI.
     */
    void addPluginsFrom(URI url, AddPluginsFromOption... options);

    /**
     * An instance of a loaded class that implements the type, or null.
     */
    <P extends Plugin> P getPlugin(Class<P> plugin, GetPluginOption... options);
}
