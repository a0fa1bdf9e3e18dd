/*
 * Signals a file path whose suffix is neither gz nor zip, and carries that suffix as its message.
 */
package com.briravia.rcms.common.parser;

public class UnSupportFileTypeException extends Exception{

	UnSupportFileTypeException(String message) {
		super(message);
		
	}

}
