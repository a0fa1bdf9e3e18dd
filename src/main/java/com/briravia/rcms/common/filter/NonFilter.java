/*
 * Filter that never aborts anything, so no class or parameter is skipped by filtering.
 */
package com.briravia.rcms.common.filter;

public class NonFilter implements IRCMSFilter{
	
	
	@Override
	public boolean abortMoByName(String moName) {
		return false;
	}

	@Override
	public boolean abortParameterByName(String moName, String parameterName) {
		return false;
	}
	
}
