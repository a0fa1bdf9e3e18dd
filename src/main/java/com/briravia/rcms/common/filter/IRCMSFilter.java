/*
 * Defines the filter the parser consults: returning true from abortMoByName skips a whole class at
 * its start tag, and returning true from abortParameterByName skips one parameter.
 */
package com.briravia.rcms.common.filter;

public interface IRCMSFilter {
	public static final String DEFAULT_RNC_VERSION = "rnc_v20131122";
	public static final String DEFAULT_BSC_VERSION = "bsc_v20131122";
	public static final String DEFAULT_LTE_VERSION = "lte_v20131122";
	public static final String VERSION_EXT    = "v20131122";
	
	boolean abortMoByName(String moName);
	
	boolean abortParameterByName(String moName, String parameterName);
}
