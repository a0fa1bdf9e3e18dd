/*
 * Streams a configuration XML export with StAX and turns class, object and parameter elements into
 * MoItem records, reporting each step to the registered IMOHandler callbacks. execute opens the
 * node's file as gzip or zip and passes the stream to parse. parse classifies each start and end
 * element and dispatches it to the on* methods. Those methods share currentMoName, currentMoItem
 * and moFilterEvent as the position in the document, so a class start must come before its
 * objects, and an object start before its parameters. Subclasses supply the name prefix and suffix
 * to trim and isMoClass to decide which classes count.
 */
package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.entities.MoItem;
import com.briravia.rcms.common.entities.Node;
import com.briravia.rcms.common.filter.IRCMSFilter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract  class AbstractXMLParser implements IXMLParser {
	private static Logger logger = LoggerFactory.getLogger("RCMS");
	//Return code of mo and parameter filter
	public static final int EVENT_ABORT_MO     = 1000;
	/**
	 * moFilterEvent holds EVENT_ABORT_MO or EVENT_PROCESS_MO after each class start. It is 0
	 * before the first class start, which matches neither.
	 */
	public static final int EVENT_PROCESS_MO   = 1001;
	public static final int EVENT_PARAMETER_ABORT = 2000;
	//Event type followed by MO definision
	public static final int EVENT_UNKNOW_TYPE          = -1;
	/**
	 * Start and end codes reuse the values 0 to 2 because the results of findStartEventType and
	 * findEndEventType are switched on separately; 3 marks an object seen while no class name is
	 * current.
	 */
	public static final int EVENT_START_MO_CLASS   = 0;
	public static final int EVENT_START_MO_OBJECT_NO_MO  = 3;
	public static final int EVENT_START_MO_OBJECT  = 2;
	public static final int EVENT_START_PARAMETER  = 1;
	public static final int EVENT_END_MO_CLASS     = 0;
	public static final int EVENT_END_MO_OBJECT    = 2;
	public static final int EVENT_END_PARAMETER    = 1;
	
	public static final String TAG_OBJECT = "object";
	public static final String TAG_CLASS = "class";
	public static final String TAG_PARAMETER = "parameter";
	public static final String TAG_NAME = "name";
	public static final String TAG_VALUE = "value";
	public static final String TAG_VENDOR = "vendor";
	public static final String TAG_VERSION = "version";
	public static final String TAG_TECHNIQUE = "technique";
	//NE related information
    protected Node node;
	
    /**
     * Trimmed, upper-cased name of the current class; set by onStartMoClass and cleared by
     * onEndMoClass.
     */
    private String currentMoName;
    /**
     * Item for the object being read; parameter start tags are dispatched only while this is
     * non-null.
     */
    private MoItem currentMoItem;
	
	private IRCMSFilter filter;
	/**
	 * Filter verdict for the current class; while it is EVENT_ABORT_MO, parse ignores every end
	 * tag.
	 */
	private int moFilterEvent;
	
	private List<IMOHandler> handlers = new ArrayList<IMOHandler>();
	
	/**
	 * Trimmed from class names by extractMoName; null disables that trim.
	 */
	String moNamePrefix;
	String moNameExt;
	/**
	 * Header values taken from the first object that appears outside any class; see
	 * onStartMoObjectNoMO.
	 */
	String technique;
	String vendor;
	String version;
	
	/**
	 * Uses a prepared Node; execute reads the file path from it.
	 */
	public AbstractXMLParser(Node node,String moNamePrefix,String moNameExt){
		this.node = node;
		this.moNamePrefix = moNamePrefix;
		this.moNameExt = moNameExt;
	}
	
	/**
	 * Builds the Node itself; note that Node takes name, date and technology in a different order
	 * from this constructor.
	 */
	public AbstractXMLParser(String date,String techName,String nodeName,String moNamePrefix,String moNameExt){
		this.node = new Node(nodeName, date, techName);
		this.moNamePrefix = moNamePrefix;
		this.moNameExt = moNameExt;
	}
	
	/**
	 * Cuts the prefix first, then the suffix, then upper-cases. For example, with suffix
	 * "_BSC6900GSM", "gcell_BSC6900GSM" becomes "GCELL". Returns null when there is no name
	 * attribute.
	 */
	public String extractMoName(XMLEvent event){
		Attribute attr = event.asStartElement().getAttributeByName(new QName(TAG_NAME));
		if(attr != null){
			String moName = attr.getValue();
			if(moNamePrefix != null && moName.startsWith(moNamePrefix)){
				moName = moName.substring(moNamePrefix.length());
			}
			if(moNameExt != null &&moName.endsWith(moNameExt)){
				moName = moName.substring(0,moName.length() - moNameExt.length());
			}
			return moName.toUpperCase();
		}
		return null;
	}
	
	/**
	 * Gets the raw name attribute, before trimming, and decides whether the class element begins a
	 * managed-object class.
	 */
	public abstract boolean isMoClass(String nameOfClass);
	
	private void onStartFile(){
		for(IMOHandler moHandler : handlers){
			moHandler.onStartFile(this);
		}
	}
	
	/**
	 * Runs once at the end of parse, after the reader is closed.
	 */
	public void endFile(){
		for(IMOHandler moHandler : handlers){
			moHandler.onEndFile(this);
		}
	}
	
	/**
	 * A class counts only if isMoClass accepts it. An object is EVENT_START_MO_OBJECT while a
	 * class name is current and EVENT_START_MO_OBJECT_NO_MO otherwise. A parameter counts only
	 * inside an object. Anything else is EVENT_UNKNOW_TYPE.
	 */
	public int findStartEventType(XMLEvent event){
		switch(event.asStartElement().getName().getLocalPart()){
		case TAG_CLASS:
			String nameOfClass = event.asStartElement().getAttributeByName(new QName(TAG_NAME)).getValue();
			if(nameOfClass != null && isMoClass(nameOfClass)){
				return EVENT_START_MO_CLASS;
			}
			break;
		case TAG_OBJECT:
			// Inside an aborted class the name is still set, so its objects go to onStartMoObject,
			// which returns early.
			if(getCurrentMoName() != null){
				return EVENT_START_MO_OBJECT;
			}else{
				return EVENT_START_MO_OBJECT_NO_MO;
			}
		case TAG_PARAMETER:
			// With no current item the switch ends, and the parameter is reported as unknown.
			if(getCurentMoItem() != null)
				return EVENT_START_PARAMETER;
		}
		
		return EVENT_UNKNOW_TYPE;
	}
	
	/**
	 * Class and object end tags count only while a class name or object is current; parameter end
	 * tags always count.
	 */
	public int findEndEventType(XMLEvent event){
		switch(event.asEndElement().getName().getLocalPart()){
		case TAG_CLASS:
			if(getCurrentMoName() != null){
				return EVENT_END_MO_CLASS;
			}
			break;
		case TAG_OBJECT:
			if(getCurentMoItem() != null){
				return EVENT_END_MO_OBJECT;
			}
			break;
		case TAG_PARAMETER:
			return EVENT_END_PARAMETER;
		}
		return EVENT_UNKNOW_TYPE;
	}
		
	/**
	 * Each call raises onStartFile before the first event and endFile after the loop.
	 */
	private void parse(InputStream fileInputStream) throws XMLStreamException,Exception{
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// Turns off external entity resolution before the reader is built.
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLEventReader eventReader = inputFactory.createXMLEventReader(fileInputStream);
		onStartFile();
		while (eventReader.hasNext()) {
			XMLEvent xmlEvent = eventReader.nextEvent();
	        if(xmlEvent == null)
	            break; 
	        switch (xmlEvent.getEventType()) {
	        case XMLStreamConstants.START_ELEMENT:
	        	switch (findStartEventType(xmlEvent)) {
				case EVENT_UNKNOW_TYPE:
					onUnknowType();
					break;
				case EVENT_START_MO_CLASS:
					onStartMoClass(xmlEvent);
					break;
				case EVENT_START_PARAMETER:
					onStartParameter(xmlEvent);
					break;
				case EVENT_START_MO_OBJECT:
					onStartMoObject(xmlEvent);
					break;
				case EVENT_START_MO_OBJECT_NO_MO:
					onStartMoObjectNoMO(xmlEvent);
					break;
				}
	            break;
	        case XMLStreamConstants.END_ELEMENT:
	        	// End tags are skipped while the current class is aborted. onEndMoClass is
	        	// therefore not fired, and currentMoName keeps the aborted name until the next class
	        	// start.
	        	if(moFilterEvent == EVENT_ABORT_MO)
	        		break;
	        	switch (findEndEventType(xmlEvent)) {
				case EVENT_UNKNOW_TYPE:
					onUnknowType();
					break;
				case EVENT_END_MO_CLASS:
					onEndMoClass(xmlEvent);
					break;
				case EVENT_END_PARAMETER:
					onEndParameter(xmlEvent);
					break;
				case EVENT_END_MO_OBJECT:
					onEndMoObject(xmlEvent);
					break;
				default:
					break;
				}
	            break;
	        default:
	            break;
	        }
		} 
		// A failure to close is printed, and endFile still runs.
		try{
			eventReader.close();
			eventReader = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		endFile();
	}
	
	@Override
	public void execute() throws Exception{
		String filePath = node.getFilePath();
		InputStream fileInputStream = null;
		if(filePath.endsWith("gz")){
			RandomAccessFile rac = new RandomAccessFile(filePath, "r");  
			FileChannel	fileChannel = rac.getChannel();  
			MappedByteBuffer mmb = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
			// Copies the mapped file into an array so the file can be closed before decompression
			// begins.
			byte[] buffer = new byte[(int)fileChannel.size()];
			mmb.get(buffer);
			rac.close();
			fileInputStream = new GZIPInputStream(new ByteArrayInputStream(buffer));
			parse(fileInputStream);
		}else if(filePath.endsWith("zip")){
			ZipFile zipFile = new ZipFile(filePath);
			try {
				// entries() is fetched fresh on each pass, so only the first entry is parsed
				// before the method returns. The finally block closes the stream and the zip, and
				// the warning is logged only when no entry was parsed.
				while (zipFile.entries().hasMoreElements()) {
					ZipEntry entry = zipFile.entries().nextElement();
					if (entry != null) {
						fileInputStream = zipFile.getInputStream(entry);
						parse(fileInputStream);
						return;
					}
				}
			} finally {
				try {
					if(fileInputStream != null){
						fileInputStream.close();
						fileInputStream = null;
					}
					zipFile.close();
					zipFile = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			logger.warn("Zip file is empty");
		}else{
			// Reports the text after the last dot; for example "node.xml" gives "xml". A path with
			// no dot gets a generic message.
			String[] extensions = filePath.split("\\.");
			if(extensions.length > 1)
				throw new UnSupportFileTypeException(extensions[extensions.length-1]);
			else
				throw new UnSupportFileTypeException("Unknow file type");
		}
	}

	@Override
	public void addHandler(IMOHandler handler) {
		handlers.add(handler);
	}
	
	@Override
	public void addHandlers(List<IMOHandler> handler) {
		handlers.addAll(handler);
	}
	
	@Override
	public void setFilter(IRCMSFilter filter){
		this.filter = filter;
	}
	
	/**
	 * Needs a value attribute. Each single quote becomes "!", then the text is upper-cased; for
	 * example "it's" becomes "IT!S".
	 */
	public String extractParameterValue(XMLEvent event){
		String value = event.asStartElement().getAttributeByName(new QName(TAG_VALUE)).getValue();
		value = value.replaceAll("[']", "!");
		value = value.toUpperCase();
		return value;
	}
	
	public String extractParameterName(XMLEvent event){
		String value = event.asStartElement().getAttributeByName(new QName(TAG_NAME)).getValue();
		value = value.replaceAll("[']", "!");
		value = value.toUpperCase();
		return value;
	}
	
	///////Event process code below
	protected void onUnknowType(){};
		
	/**
	 * setFilter must be called before execute, because the filter is used without a null check. An
	 * aborted class gets no handler callbacks, and its end tags are ignored until the next class
	 * start.
	 */
	protected void onStartMoClass(XMLEvent event) {
		currentMoName = extractMoName(event);
		currentMoItem = null;
		if(filter.abortMoByName(currentMoName)){
			moFilterEvent = EVENT_ABORT_MO;
			return;
		}else{
			moFilterEvent = EVENT_PROCESS_MO;
			for (IMOHandler moHandler : handlers) {
				moHandler.onStartMoClass(this,currentMoName);
			}
		}
	}
	
	/**
	 * Each object gets a new MoItem stamped with the node's name, technology and date before
	 * handlers are told.
	 */
	protected void onStartMoObject(XMLEvent event){
		if(moFilterEvent == EVENT_ABORT_MO)
			return;
		
		currentMoItem = new MoItem(node,currentMoName);
		currentMoItem.setNodeName(node.getNodeName());
		currentMoItem.setTechName(node.getTechName());
		currentMoItem.setDate(node.getDate());
		
		for (IMOHandler moHandler : handlers) {
			moHandler.onStartMoObject(this,currentMoName);
		}
	}
	/**
	 * Never reached inside an aborted class, since the item stays null there. A filtered parameter
	 * is neither stored on the item nor sent to handlers.
	 */
	protected void onStartParameter(XMLEvent event){
		String parameterName = extractParameterName(event);
		if(filter.abortParameterByName(currentMoName, parameterName))
			return;
		String parameterValue = extractParameterValue(event);
		currentMoItem.addParameter(parameterName, parameterValue);
		for (IMOHandler moHandler : handlers) {
			moHandler.onStartParameter(this,parameterName,parameterValue);
		}
	}
	protected void onEndParameter(XMLEvent event){}
	
	/**
	 * Hands the finished item to every handler; currentMoItem stays set until the next object or
	 * class start.
	 */
	protected void onEndMoObject(XMLEvent event) throws Exception{
		for (IMOHandler handler : handlers) {
			handler.onMoItem(currentMoItem);
		}
	}
	
	/**
	 * Clearing both fields makes later objects count as outside a class until the next accepted
	 * class start.
	 */
	protected void onEndMoClass(XMLEvent event){
		for (IMOHandler moHandler : handlers) {
			moHandler.onEndMoClass(this,currentMoName);
		}
		currentMoName = null;
		currentMoItem = null;
	}
	
	private String getCurrentMoName(){
		return currentMoName;
	}
	
	private MoItem getCurentMoItem(){
		return currentMoItem;
	}

	/**
	 * @return the currentMoItem
	 */
	@Override
	public MoItem getCurrentMoItem() {
		return currentMoItem;
	}
	
	@Override
	public Node getNode() {
		return node;
	}

	/**
	 * @param node the node to set
	 */
	public void setNode(Node node) {
		this.node = node;
	}

	/**
	 * Only the first such object is read, since technique is then non-null. If that object has no
	 * technique attribute, later objects can still overwrite vendor and version.
	 */
	private void onStartMoObjectNoMO(XMLEvent event) {
		if(technique == null){
			Attribute attr = event.asStartElement().getAttributeByName(new QName(TAG_TECHNIQUE));
			if(attr != null)
				technique = attr.getValue();
			
			attr = event.asStartElement().getAttributeByName(new QName(TAG_VENDOR));
			if(attr != null)
				vendor = attr.getValue();
			
			attr = event.asStartElement().getAttributeByName(new QName(TAG_VERSION));
			if(attr != null)
				version = attr.getValue();
		}
	}

	@Override
	public String getTechnique() {
		return technique;
	}

	@Override
	public String getVendor() {
		return vendor;
	}

	@Override
	public String getVersion() {
		return version;
	}
}
