/*
 * Accepts every class element and trims "_BTS3900" only from names ending with it; other names are
 * just upper-cased.
 */
package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.entities.Node;

class HYBXMLParser extends AbstractXMLParser {
	private static final String MO_NAME_EXT = "_BTS3900";

	public HYBXMLParser(String date,String nodeTech,String nodeName) {
		super(date,nodeTech,nodeName,null,MO_NAME_EXT);
	}
	
	public HYBXMLParser(Node node) {
		super(node,null,MO_NAME_EXT);
	}

	@Override
	public boolean isMoClass(String nameOfClass) {
		return true;
	}
}
