/*
 * Public side of a parser: give it a filter and handlers, then call execute. Callbacks can read
 * the node, the current item, and the header technique, vendor and version.
 */
package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.entities.MoItem;
import com.briravia.rcms.common.entities.Node;
import com.briravia.rcms.common.filter.IRCMSFilter;

import java.util.List;

public interface IXMLParser {

	/**
	 * 获取当前解析节点
	 * @return the node
	 */
	Node getNode();

	/**
	 * @return the currentMoItem
	 */
	MoItem getCurrentMoItem();

	void setFilter(IRCMSFilter filter);

	void addHandler(IMOHandler handler);

	void addHandlers(List<IMOHandler> handler);

	void execute() throws Exception;

	String getTechnique();

	String getVendor();

	String getVersion();

}
