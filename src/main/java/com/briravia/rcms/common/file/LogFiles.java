/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.briravia.rcms.common.file;

public class LogFiles {

}
