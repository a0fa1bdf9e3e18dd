package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.entities.MoItem;

import net.xeoh.plugins.base.Plugin;

/**
 * Callbacks fire in document order: start file, start class, start object, each parameter, item at
 * object end, end class, end file.
 */
public interface IMOHandler extends Plugin {
    void onStartFile(IXMLParser iXMLParser);

    void onStartMoClass(IXMLParser iXMLParser,String startMoClass);

    void onStartMoObject(IXMLParser iXMLParser,String startMoObject);

    void onStartParameter(IXMLParser iXMLParser,String paramName,String paramValue);

    void onMoItem(MoItem item);

    void onEndMoClass(IXMLParser iXMLParser,String endMoClass);

    void onEndFile(IXMLParser iXMLParser);

    void finish() throws Exception;
}
