/*
 * Builds handler lists from the jar files in the plugins folder under the configured RCMS home.
 * Each method creates a separate plugin manager for each jar and asks it for one implementation of
 * the wanted interface. The implementation is kept only if its class name contains one of the
 * comma-separated configured plugin names. A missing folder yields an empty list.
 */
package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.config.RCMSConfigFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.impl.PluginManagerFactory;
import net.xeoh.plugins.base.options.AddPluginsFromOption;
import net.xeoh.plugins.base.options.GetPluginOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Plugins {
	protected static Logger logger = LoggerFactory.getLogger("RCMS");

	public Plugins() {
	}

	public static List<IMOHandler> loadPlugins() {

		List<IMOHandler> result = new ArrayList<>();

		String rcmsHome = RCMSConfigFactory.configService.getRCMSHome();
		String rcmsPlugin = rcmsHome + File.separator + "plugins";
		
		// Names are matched as substrings, so the name "Csv" accepts a class called
		// CsvExportHandler. A handler is added once for every configured name its class name
		// contains.
		List<String> pluginNames = Arrays.asList(RCMSConfigFactory.configService.getPluginNames().split(","));
		
		File pluginDir = new File(rcmsPlugin);
		
		if (pluginDir == null || !pluginDir.exists()) {
		
		}else{
			
			// Files not ending in ".jar" are ignored, and each jar yields at most one handler.
			for (File jarFile : pluginDir.listFiles()) {
				
				if(jarFile.getName().endsWith(".jar")) {
					// create the plugin manager
					final PluginManager pm = PluginManagerFactory.createPluginManager();

					// specify the location(s) where to look for plugins
					pm.addPluginsFrom(jarFile.toURI(), new AddPluginsFromOption[0]);

					// get the plugin
					IMOHandler handler = pm.getPlugin(IMOHandler.class,new GetPluginOption[0]);
					if(handler!=null){
						for (String pluginName : pluginNames) {
							if(handler.getClass().getName().contains(pluginName)){
								result.add(handler);
							}	
						}
					}
				
				}
			}
		}		
		
		return result;
	}


	/**
	 * Runs the same scan as loadPlugins, but collects ITechHandler implementations.
	 */
	public static List<ITechHandler> loadTechPlugins() {

		List<ITechHandler> result = new ArrayList<>();

		String rcmsHome = RCMSConfigFactory.configService.getRCMSHome();
		String rcmsPlugin = rcmsHome + File.separator + "plugins";
		
		List<String> pluginNames = Arrays.asList(RCMSConfigFactory.configService.getPluginNames().split(","));
		
		File pluginDir = new File(rcmsPlugin);
		
		if (pluginDir == null || !pluginDir.exists()) {
		
		}else{
			
			for (File jarFile : pluginDir.listFiles()) {
				
				if(jarFile.getName().endsWith(".jar")) {
					// create the plugin manager
					final PluginManager pm = PluginManagerFactory.createPluginManager();

					// specify the location(s) where to look for plugins
					pm.addPluginsFrom(jarFile.toURI(), new AddPluginsFromOption[0]);

					// get the plugin
					ITechHandler handler = pm.getPlugin(ITechHandler.class,new GetPluginOption[0]);
					if(handler!=null){
						for (String pluginName : pluginNames) {
							if(handler.getClass().getName().contains(pluginName)){
								result.add(handler);
							}	
						}
					}
				
				}
			}
		}		
		
		return result;
	}
}
