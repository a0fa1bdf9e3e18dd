/*
 * Parses RNC dumps, treating classes whose names end in either controller suffix as MO classes and
 * removing that suffix when it names the MO.
 */
package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.entities.Node;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

class RNCXMLParser extends AbstractXMLParser {
	static String MO_NAME_EXT1 = "_BSC6900UMTS";
	static String MO_NAME_EXT2 = "_BSC6910UMTS";


	public RNCXMLParser( String date, String nodeTech,String nodeName) {
		// Only the first suffix is passed to the parent; the extractMoName override below handles
		// both.
		super(date, nodeTech,nodeName,null, MO_NAME_EXT1);
		
	}
	public RNCXMLParser(Node node) {
		super(node,null, MO_NAME_EXT1);
		
	}

	@Override
	public boolean isMoClass(String nameOfClass) {
		if (nameOfClass.endsWith(MO_NAME_EXT1)) {
			return true;
		}
		if (nameOfClass.endsWith(MO_NAME_EXT2)) {
			return true;
		}
		return false;
	}

	@Override
	public String extractMoName(XMLEvent event) {
		Attribute nameAttr = event.asStartElement().getAttributeByName(new QName(TAG_NAME));
		if (nameAttr != null) {

			String qName = nameAttr.getValue();

			if (moNamePrefix != null && qName.startsWith(moNamePrefix)) {
				qName = qName.substring(moNamePrefix.length());
			}

			// At most one suffix is removed, and MO_NAME_EXT1 is checked first, so
			// "UCELL_BSC6910UMTS" becomes "UCELL".
			if (qName.endsWith(MO_NAME_EXT1)) {
				qName = qName.substring(0, qName.length() - MO_NAME_EXT1.length());
			}
			else if (qName.endsWith(MO_NAME_EXT2)) {
				qName = qName.substring(0, qName.length() - MO_NAME_EXT2.length());
			}

			return qName.toUpperCase();
		} else {
			return null;
		}
	}

}
