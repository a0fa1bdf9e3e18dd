/*
 * Chooses the parser subclass for a node from its technology type. RNC, LTE, HYB and NDB each get
 * their own parser, and every other type falls back to the BSC parser.
 */
package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.entities.Node;
import com.briravia.rcms.common.entities.TECH_TYPE;

public class XMLParserFactory {

	public static IXMLParser create(Node node){
		
		if(node.getTechType() == TECH_TYPE.RNC){
			return new RNCXMLParser(node);
		}
		if(node.getTechType() == TECH_TYPE.LTE){
			return new LTEXMLParser(node);
		}
		if(node.getTechType() == TECH_TYPE.HYB){
			return new HYBXMLParser(node);
		}
		if(node.getTechType() == TECH_TYPE.NDB){
			return new NDBXMLParser(node);
		}
			
		// Also reached when the tech type is null, because each check compares by reference.
		return new BSCXMLParser(node);

	}
}
