/*
 * Accepts only classes whose names end in "_BSC6900GSM" and removes that suffix; for example
 * "CELL_BSC6900GSM" becomes "CELL".
 */
package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.entities.Node;

class BSCXMLParser extends AbstractXMLParser {
	private static final String MO_NAME_EXT = "_BSC6900GSM";

	public BSCXMLParser(String date,String nodeTech,String nodeName) {
		super(date,nodeTech,nodeName,null,MO_NAME_EXT);
	}
	
	public BSCXMLParser(Node node) {
		super(node,null,MO_NAME_EXT);
	}

	@Override
	public boolean isMoClass(String nameOfClass) {
		return nameOfClass.endsWith(MO_NAME_EXT);
	}
}
