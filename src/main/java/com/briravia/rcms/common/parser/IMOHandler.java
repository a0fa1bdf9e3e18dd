/*
 * Callbacks the parser raises while reading a file: file start, class start, object start, each
 * kept parameter, each finished MoItem, class end and file end. An aborted class produces none of
 * its class-level calls.
 */
package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.entities.MoItem;

import net.xeoh.plugins.base.Plugin;

public interface IMOHandler extends Plugin {
    void onStartFile(IXMLParser parser);

    void onStartMoClass(IXMLParser parser,String startMoClass);

    void onStartMoObject(IXMLParser parser,String startMoObject);

    void onStartParameter(IXMLParser parser,String paramName,String paramValue);

    void onMoItem(MoItem item);

    void onEndMoClass(IXMLParser parser,String endMoClass);

    void onEndFile(IXMLParser parser);

    void finish() throws Exception;
}
