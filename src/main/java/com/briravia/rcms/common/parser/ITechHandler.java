/*
 * Declares start and completion callbacks, each receiving a Technology.
 */
package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.entities.Technology;

import net.xeoh.plugins.base.Plugin;

public interface ITechHandler extends Plugin {
	public void onStart(Technology technology);
	public void onCompletion(Technology technology);
}
