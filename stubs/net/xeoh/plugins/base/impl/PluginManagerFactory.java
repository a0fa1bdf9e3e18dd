/*
 * Stand-in for JSPF (net.xeoh.plugins), which no registry serves: a PluginManager that loads the
 * classes of plugin jars through its own class loader.
 */
package net.xeoh.plugins.base.impl;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.xeoh.plugins.base.Plugin;
import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.options.AddPluginsFromOption;
import net.xeoh.plugins.base.options.GetPluginOption;

public class PluginManagerFactory {

    public static PluginManager createPluginManager() {
        return new JarPluginManager();
    }

    static class JarPluginManager implements PluginManager {
        private final List<Class<?>> classes = new ArrayList<>();

        @Override
        public void addPluginsFrom(URI url, AddPluginsFromOption... options) {
            try (JarFile jar = new JarFile(new File(url))) {
                ClassLoader loader = new URLClassLoader(new URL[]{url.toURL()}, Plugin.class.getClassLoader());
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.endsWith(".class")) {
                        Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                        // This stub keeps any concrete class implementing Plugin, whereas JSPF
                        // loads only classes marked @PluginImplementation.
                        if (Plugin.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                            classes.add(c);
                        }
                    }
                }
            } catch (Exception | LinkageError ex) {
                throw new IllegalStateException("Cannot load plugins from " + url, ex);
            }
        }

        @Override
        public <P extends Plugin> P getPlugin(Class<P> plugin, GetPluginOption... options) {
            for (Class<?> c : classes) {
                if (plugin.isAssignableFrom(c)) {
                    try {
                        // This stub creates a new instance on each call and ignores the options,
                        // whereas JSPF returns the instance it created when it loaded the plugin.
                        return plugin.cast(c.newInstance());
                    } catch (ReflectiveOperationException ex) {
                        throw new IllegalStateException("Cannot create plugin " + c.getName(), ex);
                    }
                }
            }
            return null;
        }
    }
}
