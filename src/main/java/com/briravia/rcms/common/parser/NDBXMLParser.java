/*
 * Accepts every class element and trims nothing, so each class name is only upper-cased.
 */
package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.entities.Node;

class NDBXMLParser extends AbstractXMLParser {

	public NDBXMLParser(String date,String nodeTech,String nodeName) {
		super(date,nodeTech,nodeName,null,null);
	}
	
	public NDBXMLParser(Node node) {
		super(node,null,null);
	}

	@Override
	public boolean isMoClass(String nameOfClass) {
		return true;
	}
}
