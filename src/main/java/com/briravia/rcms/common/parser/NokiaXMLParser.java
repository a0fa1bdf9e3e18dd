/*
 * Streams a gzip- or zip-packed XML configuration dump with StAX and turns each class, object and
 * parameter element into callbacks on the registered handlers. execute picks the decompression
 * from the file suffix and hands the stream to parse. parse maps each start or end tag to an event
 * code through findStartEventType or findEndEventType and dispatches it to the matching on...
 * method. The current MO name, current MoItem and filter verdict are state shared by those
 * methods, so the code a tag gets depends on which class and object are open. Subclasses decide
 * which class names count as MO classes, and setFilter must be called before execute because the
 * filter is used without a null check.
 */
package com.briravia.rcms.common.parser;

import com.briravia.rcms.common.entities.MoItem;
import com.briravia.rcms.common.entities.Node;
import com.briravia.rcms.common.filter.IRCMSFilter;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NokiaXMLParser implements IXMLParser {

	private static Logger logger = LoggerFactory.getLogger("RCMS");

	/**
	 * The first three codes are filter verdicts kept in moFilterEvent. The start codes are only
	 * compared with findStartEventType results and the end codes with findEndEventType results, so
	 * equal numbers across the two groups never meet.
	 */
	public static final int EVENT_ABORT_MO = 1000;
	public static final int EVENT_PROCESS_MO = 1001;
	public static final int EVENT_PARAMETER_ABORT = 2000;

	public static final int EVENT_UNKNOW_TYPE = -1;
	public static final int EVENT_START_MO_CLASS = 0;
	public static final int EVENT_START_MO_OBJECT_NO_MO = 3;
	public static final int EVENT_START_MO_OBJECT = 2;
	public static final int EVENT_START_PARAMETER = 1;

	public static final int EVENT_END_MO_CLASS = 0;
	public static final int EVENT_END_MO_OBJECT = 2;
	public static final int EVENT_END_PARAMETER = 1;

	public static final String TAG_OBJECT = "object";
	public static final String TAG_CLASS = "class";
	public static final String TAG_PARAMETER = "parameter";
	public static final String TAG_NAME = "name";
	public static final String TAG_VALUE = "value";
	public static final String TAG_VENDOR = "vendor";
	public static final String TAG_VERSION = "version";
	public static final String TAG_TECHNIQUE = "technique";

	protected Node node;

	private String currentMoName;
	private MoItem currentMoItem;

	private IRCMSFilter filter;
	/**
	 * Starts at 0, which is neither verdict, so end tags are processed until the first MO class
	 * sets it. Once it is set to abort it stays that way until the next MO class start, because
	 * the skipped end tags include the class end.
	 */
	private int moFilterEvent;
	
	
	/**
	 * Every callback goes to the handlers in the order they were added.
	 */
	private List<IMOHandler> handlers = new ArrayList<IMOHandler>();

	
	/**
	 * Trimmed from class names by extractMoName; either may be null to skip that step.
	 */
	String moNamePrefix;
	String moNameExt;
	
	/**
	 * Filled from object tags seen outside an MO class, see onStartMoObjectNoMO.
	 */
	String technique;
	String vendor;
	String version; 
	
 

	public NokiaXMLParser(String date, String nodeTech, String nodeName, String moPrefix, String moExt) {
		this.node = new Node(nodeName, date, nodeTech);
		
		this.moNamePrefix = moPrefix;
		this.moNameExt = moExt;
	}
	public NokiaXMLParser(Node node, String moPrefix, String moExt) {
		this.node = node;
		this.moNamePrefix = moPrefix;
		this.moNameExt = moExt;
	}
	
	// Generate MOName: strips the configured prefix and extension, upper-cased
	public String extractMoName(XMLEvent event) {
		
		// The prefix is removed before the suffix and the result is upper-cased, so with prefix
		// "P_" and ext "_X" the name "P_Cell_X" becomes "CELL". A missing name attribute gives
		// null.
		Attribute nameAttr = event.asStartElement().getAttributeByName(new QName(TAG_NAME));
		if (nameAttr != null) {

			String qName = nameAttr.getValue();
			if (moNamePrefix != null && qName.startsWith(moNamePrefix)) {
				qName = qName.substring(moNamePrefix.length());
			}
			if (moNameExt != null && qName.endsWith(moNameExt)) {
				qName = qName.substring(0, qName.length() - moNameExt.length());
			}
			
			return qName.toUpperCase();
		} else {
			return null;
		}
	}

	// Class check, depends on the system type
	public abstract boolean isMoClass(String nameOfClass);

	private void onStartFile() {
		for (IMOHandler handler : handlers) {
			handler.onStartFile(this);
		}
	}

	public void endFile() {
		for (IMOHandler handler : handlers) {
			handler.onEndFile(this);
		}
	}

	public int findStartEventType(XMLEvent event) {

		// An object tag is an MO object only inside an MO class, and a parameter counts only while
		// an MoItem is open. Every other tag, including class tags rejected by isMoClass, yields
		// EVENT_UNKNOW_TYPE.
		switch (event.asStartElement().getName().getLocalPart()) {

		case TAG_CLASS: {
			String nameOfClass = event.asStartElement().getAttributeByName(new QName(TAG_NAME)).getValue();

			if (nameOfClass != null && isMoClass(nameOfClass)) {
				return EVENT_START_MO_CLASS;
			}
			break;
		}

		case TAG_OBJECT: {

			if (getCurrentMoName() != null) {
				return EVENT_START_MO_OBJECT;
			}else{
				return EVENT_START_MO_OBJECT_NO_MO;
			}
		}

		// Without an open MoItem this case leaves the switch and returns EVENT_UNKNOW_TYPE.
		case TAG_PARAMETER: {
			if (getCurentMoItem() != null) {
				return EVENT_START_PARAMETER;
			}
		}
		}

		return EVENT_UNKNOW_TYPE;
	}

	public int findEndEventType(String localName) {

		// A parameter end always maps to EVENT_END_PARAMETER, while class and object ends count
		// only while their start state is still held.
		switch (localName) {

		case TAG_CLASS: {
			if (getCurrentMoName() != null) {
				return EVENT_END_MO_CLASS;
			}
			break;
		}

		case TAG_OBJECT: {
			if (getCurentMoItem() != null) {
				return EVENT_END_MO_OBJECT;
			}
			break;
		}

		case TAG_PARAMETER: {
			return EVENT_END_PARAMETER;
		}
		}

		return EVENT_UNKNOW_TYPE;
	}

	private void parse(InputStream fileInputStream) throws XMLStreamException, Exception {
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// With external entities turned off, the reader resolves no entity references that point
		// outside the file.
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLEventReader eventReader = inputFactory.createXMLEventReader(fileInputStream);
		onStartFile();
		while (eventReader.hasNext()) {
			XMLEvent event = eventReader.nextEvent();
			if (event.isStartElement()) {
				// Start events are dispatched even while the class is aborted. onStartMoObject
				// then returns early, so no MoItem exists and the parameter tags go to
				// onUnknowType.
				switch (findStartEventType(event)) {
				case EVENT_START_MO_CLASS: onStartMoClass(event); break;
				case EVENT_START_MO_OBJECT: onStartMoObject(getCurrentMoName()); break;
				case EVENT_START_PARAMETER: onStartParameter(event); break;
				case EVENT_START_MO_OBJECT_NO_MO: onStartMoObjectNoMO(event); break;
				default: onUnknowType();
				}
			// End tags are skipped while the current class is aborted.
			} else if (event.isEndElement() && moFilterEvent != EVENT_ABORT_MO) {
				switch (findEndEventType(event.asEndElement().getName().getLocalPart())) {
				case EVENT_END_MO_CLASS: onEndMoClass(event); break;
				case EVENT_END_PARAMETER: onEndParameter(event); break;
				case EVENT_END_MO_OBJECT: onEndMoObject(event); break;
				default: onUnknowType();
				}
			}
		}
		eventReader.close();
		// Handlers' onEndFile runs once the stream has been read.
		endFile();
	}

	@Override
	public void execute() throws Exception {
		
			String filePath = node.getFilePath();
			// The try-with-resources closes the underlying file stream that the GZIP stream reads
			// from.
			if (filePath.endsWith("gz")){
				
				try (FileInputStream in = new FileInputStream(filePath)) {
					InputStream fileInputStream = new GZIPInputStream(in);
					parse(fileInputStream);
				}
				
			}else if (filePath.endsWith("zip")){
				// Only the first entry of a fresh entries() enumeration is parsed, and then the
				// method returns. The finally block closes the entry stream and the archive, and
				// close failures are printed rather than thrown.
				ZipFile zipFile = new ZipFile(filePath);
				InputStream fileInputStream = null;
						
					ZipEntry entry;
					try {
						while (zipFile.entries().hasMoreElements()) {
							entry = zipFile.entries().nextElement();
							
							if (entry != null) {
								fileInputStream =zipFile.getInputStream(entry);
								parse(fileInputStream);	
								return;
							}
						}
						
					} finally {
						try {
							if (fileInputStream != null) {
								fileInputStream.close();
								fileInputStream = null;
							}
							zipFile.close();
							zipFile = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Reached only when the archive has no entries.
					logger.warn("Zip file is empty");
					
			}
			else {
				// The message is the text after the last dot, so "dump.xml" gives "xml"; a path
				// with no dot gives the fixed text.
				String[] extensions = filePath.split("\\.");
				if(extensions.length>1){
					throw new UnSupportFileTypeException(extensions[extensions.length-1]);
				}else{
					throw new UnSupportFileTypeException("Unknow file type");
				}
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
	public void setFilter(IRCMSFilter filter) {
		this.filter = filter;
	}

	// ParameterName, Value

	public String extractParameterValue(XMLEvent event) {
		// Single quotes become "!" and the text is upper-cased, so "a'b" is stored as "A!B". The
		// value attribute must be present on the element.
		String value = event.asStartElement().getAttributeByName(new QName(TAG_VALUE)).getValue().replaceAll("[']", "!")
				.toUpperCase();

		return value;
	}

	public String extractParameterName(XMLEvent event) {
		String name = event.asStartElement().getAttributeByName(new QName(TAG_NAME)).getValue()
				.replaceAll("[']", "!").toUpperCase();

		return name;
	}

	// Parser Event
	protected void onUnknowType() {

	}

	protected void onStartMoClass(XMLEvent event) {
		currentMoName = extractMoName(event);
		// Clearing the item keeps a parameter tag that comes before this class's first object from
		// attaching to the previous class's item.
		currentMoItem = null;
		
		// An aborted class gets no handler callbacks at all, not even onStartMoClass.
		if (filter.abortMoByName(currentMoName) == true) {
			moFilterEvent = EVENT_ABORT_MO;
		} else {
			moFilterEvent = EVENT_PROCESS_MO;

			for (IMOHandler moHandler : handlers) {
				moHandler.onStartMoClass(this, currentMoName);
			}
		}
	}

	protected void onStartMoObject(String nameOfObject) {
		if (moFilterEvent == EVENT_ABORT_MO) {
			return;
		}
		
		

		// The new item copies the node name, tech name and date from the node, so each emitted
		// MoItem carries them.
		currentMoItem = new MoItem(node, currentMoName);
		currentMoItem.setNodeName(node.getNodeName());
		currentMoItem.setTechName(node.getTechName());
		currentMoItem.setDate(node.getDate());

		for (IMOHandler moHandler : handlers) {
			moHandler.onStartMoObject(this, currentMoName);
		}
	}

	protected void onStartParameter(XMLEvent event) {

		String parameterName = extractParameterName(event);
		// A filtered parameter is neither stored in the item nor passed to handlers. The MoItem is
		// non-null here because findStartEventType returns EVENT_START_PARAMETER only while one is
		// open.
		if (filter.abortParameterByName(currentMoName, parameterName) == true) {
			return;
		}

		String parameterValue = extractParameterValue(event);
		currentMoItem.addParameter(parameterName, parameterValue);

		for (IMOHandler moHandler : handlers) {
			moHandler.onStartParameter(this, parameterName, parameterValue);
		}
	}

	protected void onEndParameter(XMLEvent event) {

	}

	protected void onEndMoObject(XMLEvent event) throws Exception {
		// The same MoItem stays current after this callback until the next object start replaces
		// it or the class end clears it.
		for (IMOHandler handler : handlers) {
			handler.onMoItem(currentMoItem);
		}
		
		
	}

	protected void onEndMoClass(XMLEvent event) {
		for (IMOHandler moHandler : handlers) {
			moHandler.onEndMoClass(this, currentMoName);
		}

		// Once both are cleared, later object tags outside an MO class go to onStartMoObjectNoMO.
		currentMoName = null;
		currentMoItem = null;
	}

	private String getCurrentMoName() {
		return currentMoName;
	}

	private MoItem getCurentMoItem() {
		return currentMoItem;
	}

	@Override
	public MoItem getCurrentMoItem() {
		return currentMoItem;
	}

	@Override
	public Node getNode() {
		return node;
	}
	
	public void setNode(Node node) {
		this.node = node;
	}
	//Save Technique, Vendor, Version
	private void onStartMoObjectNoMO(XMLEvent event) {
		// This runs only until a technique attribute has been captured, so later objects can
		// overwrite vendor and version until then.
		if (technique == null){
			Attribute techniqueAttr = event.asStartElement().getAttributeByName(new QName(TAG_TECHNIQUE));
			if (techniqueAttr != null) {
				technique = techniqueAttr.getValue();
			}
			Attribute vendorAttr = event.asStartElement().getAttributeByName(new QName(TAG_VENDOR));
			if (vendorAttr != null) {
				vendor = vendorAttr.getValue();
			}
			Attribute versionAttr = event.asStartElement().getAttributeByName(new QName(TAG_VERSION));
			if (versionAttr != null) {
				version = versionAttr.getValue();
			}
		}
	}
	
	@Override
	public String getTechnique(){return technique;}
	@Override
	public String getVendor(){return vendor;}
	@Override
	public String getVersion(){return version;}
	
}
