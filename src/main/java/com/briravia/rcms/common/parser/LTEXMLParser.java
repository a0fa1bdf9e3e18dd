/*
 * Accepts only classes ending in "_eNodeB" and trims both the "eNodeB" prefix and that suffix; for
 * example "eNodeBCell_eNodeB" becomes "CELL".
 */
package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.entities.Node;

class LTEXMLParser extends AbstractXMLParser {
	private static final String MO_NAME_PREFIX = "eNodeB";
	private static final String MO_NAME_EXT = "_eNodeB";
	
	public LTEXMLParser(String date,String nodeTech,String nodeName) {
		super(date,nodeTech,nodeName,MO_NAME_PREFIX,MO_NAME_EXT);
	}
	
	public LTEXMLParser(Node node) {
		super(node,MO_NAME_PREFIX,MO_NAME_EXT);
	}

	@Override
	public boolean isMoClass(String nameOfClass) {
		return nameOfClass.endsWith(MO_NAME_EXT);
	}
}
