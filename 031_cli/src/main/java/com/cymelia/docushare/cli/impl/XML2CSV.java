package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.DSService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * <p> This program will extract object props and links from dsobject elements and write them
 * out in CSV notation. Line breaks inside values are removed. Containment is flattened.
 * Object type and the header are postponed until a dsobject of the same type is seen.
 * The null pointer value is converted to a blank value.</p>
 *
 * <blockquote><br>
 * Usage:
 * <pre>
 *    com.cymelia.docushare.cli.impl.XML2CSV &lt;xmlFileName&gt;
 * </pre>
 * The xml file is read and the csv file is written as UTF-8.
 * </blockquote>
 */
public class XML2CSV {
	/**
	 * This main routine lets you run XML2CSV stand-alone.
	 */
	public static void main(String[] args) throws Exception {
		// Only args[0] is read; the CSV goes next to it with the same base name, and both the
		// writer encoding and the "encoding" column are fixed to UTF-8 here.
		long startTime = System.currentTimeMillis();
		XML2CSV xml2CsvObj = new XML2CSV();
		// prepareIO must run before run(), which reads xmlFileName and writes to csvOut; the class
		// lookup of run() needs a session, opened with the service credential as the other tools do.
		DSServer server = new DSFactorySpiImpl().createServer(DSConnect.lookup("DSServer", ServiceLocator.OPS));
		xml2CsvObj.setDSSession(server.createSession(((DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE)).getCredential("123")));
		xml2CsvObj.prepareIO(args[0], "UTF-8");
		xml2CsvObj.run("UTF-8");
		xml2CsvObj.closeIO();
		xml2CsvObj.dssession.close();
		server.close();
		long execTime = System.currentTimeMillis() - startTime;
		if (execTime < 1000)
			System.out.println("Execution time = " + execTime + " msec.");
		else
			System.out.println("Execution time = " + (execTime/1000) + "." + (execTime%1000) + " sec.");
	}

	public void setDSSession(DSSession ds_session) {
		dssession = ds_session;
	}


	public void prepareIO(String xmlFilename, String encoding)
								throws FileNotFoundException, UnsupportedEncodingException{
		xmlFileName = xmlFilename;
		// The file name must contain a dot; with none, lastIndexOf returns -1 and substring
		// throws. Only the last extension is replaced, so "a.b.xml" becomes "a.b.csv".
		int index = xmlFileName.lastIndexOf('.');
		String csvFileName = xmlFileName.substring(0, index) + ".csv";
		csvOut =
			new PrintWriter(
			new OutputStreamWriter(
			new FileOutputStream(csvFileName), encoding));
	}

	/**
	 * Parses the file once for the host section, then once more per supported class, so a file
	 * with N supported classes is read N+1 times and rows come out grouped by class in server
	 * class order.
	 */
	public void run(String encoding)   throws Exception {
		// Use the default (non-validating) parser
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Keep external entities out of the parse
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();

		// Parse the input
		LinkedList headerLL = new LinkedList();
		Hashtable valueHT = new Hashtable();
		XMLHeaderHandler handler = new XMLHeaderHandler();
		// The header pass collects the non-dsobject children of the root as name/value pairs for
		// the host section.
		saxParser.parse( new File(xmlFileName), handler );

		// fill-in LinkedList
		Map mapResult = handler.getResult();
		// Column order follows the Hashtable's key order, not the order in the XML, so the host
		// header may differ between runs with different keys.
		for (Iterator it = mapResult.keySet().iterator(); it.hasNext();) {
			String key = (String)it.next();
			headerLL.add(key);
			String value = (String)mapResult.get(key);
			valueHT.put(key, blankOverNull(value));
		}
		// The encoding column is always last, after every host value.
		headerLL.add("encoding");
		valueHT.put("encoding", encoding);

		printTypeAndHeader(SERVERINFO, headerLL);
		printHashtableToCSV(headerLL, valueHT, csvOut);
		// Headers for all classes must exist before the per-class passes, since the callback looks
		// them up in allHeadersHT by class name.
		setupAllDynamicHeaders();

		XMLReaderCallbackImpl objectNodeCallback = null;
		XMLReaderHandler readerHandler;
		DSClass[] cList = null;
		try {
			cList = dssession.getDSClasses();
		} catch (DSException dse) {
			_dscLog.error(dse);
			throw dse;
		}
		DSClass dc = null;
		String topClassName = null;
		int i = 0;
		// Each pass uses a fresh callback so its doneOnce flag starts false and the class header
		// prints once per class, and only if an object of that class is present.
		for (i = 0; i < cList.length; i++) {
			dc = cList[i];
			topClassName = dc.getName();
			if (!isExportCSVClassSupported(topClassName)) {
				continue;
			}
			objectNodeCallback = new XMLReaderCallbackImpl();
			// false means matching on the classname attribute, not baseClassname.
			readerHandler = new XMLReaderHandler( objectNodeCallback, topClassName, false);
			saxParser.parse( new File(xmlFileName), readerHandler );
		}
	}


	/**
	 * Joins the node values of all children, encoding each one; returns null for an empty list so
	 * the caller can fall back to blank.
	 */
	private String joinMultiValued(NodeList props) {
		LinkedList	vLL = new LinkedList();
		String encodedValue = null;
		NodeList	nl = props;
		String nodeValue = null;
		for (int i = 0; i < nl.getLength(); i++) {
			nodeValue = ImportUtil.getNodeValue(nl.item(i));
			vLL.addLast(nodeValue);
		}
		// Return null when nothing found.
		if (vLL.size() == 0)
			return null;
		// No need to volley a LinkedList with only one member
		if (vLL.size() == 1)
			return encode((String)vLL.getFirst());
		// More than one, we must join the values with commas.
		StringBuffer	sb = new StringBuffer();
		String value = null;
		for (int i = 0; i < vLL.size(); i++) {
			value = (String)vLL.get(i);
			encodedValue = encode(value);
			sb.append(encodedValue + ",");
		}
		// Drops the trailing comma; with two or more values the buffer is never empty here.
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}

	/**
	 * transform one dsobject into a row of data in CSV form. This is the
	 * top-most method which transforms a dsobject to CSV notation.
	 * @param dsobjectNode dsobject node model from the sax parser
	 * @param headerLL the header which is derived during header preparation.
	 * @param out the character output stream to the target file
	 */
	public void transformObject(Node dsobjectNode, LinkedList headerLL, PrintWriter out) {
		Hashtable	valueHT = new Hashtable();

		// Get the object's handle value and fill in the hashtable
		valueHT.put(HANDLE, ImportUtil.getNodePropValue(dsobjectNode, HANDLE));
		_dscLog.debug("transformObject() Processing " + ImportUtil.getNodePropValue(dsobjectNode, HANDLE) + ".");

		Node dsobjectPropsNode = ImportUtil.getChildNode(dsobjectNode, "props");
		NodeList nl = null;
		nl = dsobjectPropsNode.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node propNode = nl.item(i);
			if (propNode.getNodeName().equals("prop")) {
				String name = ImportUtil.getNodePropValue(propNode, "name");
				String value =  ImportUtil.getNodeValue(propNode);
				// A prop with no direct value is treated as multi-valued and its children are
				// joined.
				if (value == null)
					value = joinMultiValued(propNode.getChildNodes());
				if (value == null)
					value = "";
				valueHT.put(name, value);
			}
		}

		String baseClassName = ImportUtil.getNodePropValue(dsobjectNode, "baseClassname");
		Node sourceLinksNode = ImportUtil.getChildNode(dsobjectNode, SOURCELINKS);
		if (sourceLinksNode != null) {
			NodeList childList = sourceLinksNode.getChildNodes();

			for (int i = 0; i < childList.getLength(); i++) {
				Node n = childList.item(i);
				// Source links are written under the "Source_" prefix, while destination links
				// below keep the bare link name; setupAllDynamicHeaders builds the header names
				// the other way round, so the two must be kept in step.
				valueHT.put("Source_" + n.getNodeName(), joinContainmentStrings(childList, n.getNodeName()));
			}
		}
		Node destinationLinksNode =
			ImportUtil.getChildNode(dsobjectNode, DESTLINKS);
		if (destinationLinksNode != null) {
			NodeList childList =  destinationLinksNode.getChildNodes();

				for (int i = 0; i < childList.getLength(); i++) {
					Node n = childList.item(i);
					valueHT.put(n.getNodeName(), joinContainmentStrings(childList, n.getNodeName()));
				}
		}

		// prepare dependent Rendition element
		Node renditionChildNode = ImportUtil.getChildNode(dsobjectNode, DOC_ONLY_RENDITION);
		if (renditionChildNode != null) {
			Node contentChildNode = ImportUtil.getChildNode(renditionChildNode, DOC_ONLY_CONTENT);
			_dscLog.debug("transformObject() " + DOC_ONLY_RENDITION + "=[" + ImportUtil.getNodeValue(contentChildNode) + "]");
			// The filename attribute wins over the content element's text value.
			String fName = ImportUtil.getNodePropValue(contentChildNode, "filename");
			if (fName != null)
				valueHT.put(DOC_ONLY_RENDITION, fName);
			else
				valueHT.put(DOC_ONLY_RENDITION, ImportUtil.getNodeValue(contentChildNode));
		}
		printHashtableToCSV(headerLL, valueHT, out);
	}

	/**
	 * Builds one header list per class, keyed by class name: handle first, then props,
	 * rendition_file, link types and "Source_" link types.
	 */
	private void setupAllDynamicHeaders() throws DSException {
		DSClass[]	cList = null;
		try {
			cList = dssession.getDSClasses();
		} catch (DSException dse) {
			_dscLog.error(dse);
		}
		String className = null;
		String originalClassName = null;
		for (int i = 0; i < cList.length; i++) {
			DSClass dc = cList[i];
			String[] p_names = null;
			try {
				className = dc.getName();
				originalClassName = dc.getOriginalClassName();
				p_names = dc.getPropNames();
			} catch (DSException dse) {
				_dscLog.error(dse);
			}

			LinkedList	headerLL = new LinkedList();
			headerLL.addLast(HANDLE);
			String p_name = null;
			for (int j = 0; j < p_names.length; j++) {
				p_name = p_names[j];
				// abstract is left out for Document and Version classes, and isRoot for every
				// class.
				if (("Document".equals(originalClassName)
					|| "Version".equals(originalClassName)) && "abstract".equals(p_name))
					continue;
				if ("isRoot".equals(p_name))
					continue;
				headerLL.addLast(p_name);
			}
			if ("Document".equals(originalClassName) && metaOptionEnabled == false)
				headerLL.addLast(DOC_ONLY_RENDITION);
			String[] sourceLinkTypes = dc.getSourceLinkTypes();
			for (int j = 0; j < sourceLinkTypes.length; j++) {
				// version and preferredVersion links are left out for Document classes, compared
				// case-insensitively.
				if ("Document".equals(originalClassName) &&
					(sourceLinkTypes[j].equalsIgnoreCase("version") || sourceLinkTypes[j].equalsIgnoreCase("preferredVersion")))
					continue;
				headerLL.addLast(sourceLinkTypes[j]);
			}
			// Notice we also get destination links here.
			String[] destinationLinkTypes = dc.getDestinationLinkTypes();
			for (int j = 0; j < destinationLinkTypes.length; j++) {
				if ("Document".equals(originalClassName) &&
					(destinationLinkTypes[j].equalsIgnoreCase("version") || destinationLinkTypes[j].equalsIgnoreCase("preferredVersion")))
					continue;
				headerLL.addLast("Source_" + destinationLinkTypes[j]);
			}

			LinkedList	annotateHeaderLL = new LinkedList();
			// With -p, only selected names present in the full header are kept, handle always
			// leads, and anything else is logged and skipped.
			if (selectProperty != null) {
				annotateHeaderLL.addLast(HANDLE);
				Iterator iter = selectProperty.iterator();
				String propName;
				while (iter.hasNext()) {
					propName = (String)iter.next();
					if(headerLL.contains(propName) && !HANDLE.equals(propName)){
						annotateHeaderLL.addLast(propName);
					}else{
						if(!HANDLE.equals(propName))
						_dscLog.info("DSExport discarded -p [" + propName + "] for class [" + className + "]");
					}
				}
				// User classes always keep domain and username, even when not selected.
				if (className.equalsIgnoreCase("User")){
					if(!annotateHeaderLL.contains("domain")){
						annotateHeaderLL.addLast("domain");	
					}
					if(!annotateHeaderLL.contains("username")){
						annotateHeaderLL.addLast("username");
					}
				}
			}
			if(selectProperty == null) {
				allHeadersHT.put(className, headerLL);
			}else {
				allHeadersHT.put(className, annotateHeaderLL);
			}
		}
	}

	/**
	* Returns an empty string to avoid NullPointerException.
	*/
	private String blankOverNull(String s) {
		if(s==null)
			return new String("");
		return s;
	}

	/**
	 * Values are handles; any whose base class is SavedQuery are dropped, so the result may be
	 * empty even when links exist.
	 */
	private String joinContainmentStrings(NodeList props, String  childName) {
		LinkedList	vLL = new LinkedList();
		NodeList	nl = props;
		Node n = null;
		String nodeValue = null;
		for (int i = 0; i < nl.getLength(); i++) {
			n = nl.item(i);
			if (n.getNodeName().equals(childName)) {
				nodeValue = ImportUtil.getNodeValue(n);
				vLL.addLast(nodeValue);
			}
		}
		// Return an empty string when nothing found.
		if (vLL.size() == 0)
			return "";
		// No need to volley a LinkedList with only one member
		if (vLL.size() == 1) {
			String aValue = (String)vLL.getFirst();
			String baseClassName =ImportUtil.baseClassNameFromHandle(aValue);
			if("SavedQuery".equals(baseClassName))
				return "";
			return (String)vLL.getFirst();
		}
		// More than one, we must join the values with commas, skipping saved queries.
		StringBuffer sb = new StringBuffer();
		String value = null;
		for (int i = 0; i < vLL.size(); i++) {
			value = (String)vLL.get(i);
			String baseClassName =ImportUtil.baseClassNameFromHandle(value);
			if("SavedQuery".equals(baseClassName))
				continue;
			sb.append(value + ",");
		}
		// Guards against every value being a SavedQuery, which would leave the buffer empty.
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length()-1);
		return sb.toString();

	}

	/**
	 * Every value is passed through encode, so null becomes blank and commas and quotes are
	 * escaped.
	 */
	private void printHashtableToCSV(LinkedList order, Hashtable values, PrintWriter out) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < order.size(); i++) {
			String value = blankOverNull((String)values.get((String)order.get(i)));
			String encodedValue = encode(value);
			sb.append(encodedValue + ",");
		}
		// An empty order list leaves the buffer empty and deleteCharAt throws; each header always
		// holds at least handle.
		sb.deleteCharAt(sb.length()-1);
		out.print(sb.toString() + LINESEPARATOR);
	}


	/**
	 * A blank line, the type name, then the header; header names are written without encode.
	 */
	private void printTypeAndHeader(String outputClassName, LinkedList headerLL) {
		csvOut.print(LINESEPARATOR);
		csvOut.print(outputClassName + LINESEPARATOR);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < headerLL.size(); i++) {
			sb.append(headerLL.get(i) + ",");
		}
		sb.deleteCharAt(sb.length()-1);
		csvOut.print(sb.toString() + LINESEPARATOR);
	}

	/**
	 * Safe to call twice; the second call finds csvOut null.
	 */
	public	void	closeIO() {
		if (csvOut != null) {
			csvOut.flush();
			csvOut.close();
			csvOut = null;
		}
	}

	// using "-p" option, only the selected properties are exported
	public void  enablePropertySubset(Set selectCSVProperty) {
		this.selectProperty = selectCSVProperty;
	}

	// leaves the rendition_file column out of Document headers
	public void enableMetaOption() {
		metaOptionEnabled = true;
	}

	// Object, Rendition and SavedQuery based classes are not exported
	private boolean isExportCSVClassSupported(String className) {
		// Classes whose base class is SavedQuery are skipped by name lookup.
		if (className == null || className.length() == 0)
			return false;
		if ("Object".equals(className) || "Rendition".equals(className))
			return false;
		if ("SavedQuery".equals(ImportUtil.getBaseClassNameFromClassName(className)))
			return false;
		return true;
	}


	// /////////////////////////////////////////////////////////////////////
	//
	// writes each matching dsobject as a CSV row, printing the header before the first one
	class XMLReaderCallbackImpl implements XMLReaderCallback {
		private boolean doneOnce = false;

		public boolean processObjectNode(Node dsobjectNode) throws SAXException {
			generateCSV(dsobjectNode);
			return true;
		}
		private void generateCSV(Node dsobjectNode) {
			String topClassName = ImportUtil.getNodePropValue(dsobjectNode, "classname");
			if (doneOnce == false) {
				printTypeAndHeader(topClassName, (LinkedList)allHeadersHT.get(topClassName));
				doneOnce = true;
			}
			transformObject( dsobjectNode, (LinkedList)allHeadersHT.get(topClassName), csvOut);
		}
	}  // End of XMLReaderCallbackImpl class

	// /////////////////////////////////////////////////////////////////////
	// define all absolutes
	// /////////////////////////////////////////////////////////////////////

	private Set selectProperty = null;
	private boolean metaOptionEnabled = false;
	private DSSession dssession;

	private PrintWriter csvOut = null;   // Output
	private String	xmlFileName = null;
	private Hashtable allHeadersHT = new Hashtable();   // of LinkedList; collection of all class headers

	public static final String LINESEPARATOR = System.getProperty("line.separator");

	private static DSLogger _dscLog = DSLogger.getInstance(XML2CSV.class);

	private static final String   HANDLE = "handle";
	private static final String   SOURCELINKS = "sourcelinks";
	private static final String DESTLINKS = "destinationlinks";
	private static final String   DOC_ONLY_RENDITION = "rendition_file";
	private static final String   DOC_ONLY_CONTENT = "contentelement";
	private static final String SERVERINFO = "DocuShare Host";

	/**
	 * Order matters: quotes are doubled before the value is wrapped, so wrapping adds quotes that
	 * are not doubled. Example: a"b becomes "a""b".
	 */
	public static String encode(String value) {
		if(value==null || value.length() == 0)
			return value;
		String s = encodeDoubleQuotes(value);
		// Line breaks are removed after quoting, so a quoted value never spans lines.
		return removeLineBreaks(applyDelimiter(s));
	}

	//
	// Doubles every double quote in the string
	public static String encodeDoubleQuotes(String value) {
		// Example: say "hi" becomes say ""hi"".
		if(value.indexOf("\"")<0)
			return value;
		StringBuffer buffer = new StringBuffer();
		char c;
		for(int i=0; i<value.length(); i++) {
			c = value.charAt(i);
			if(c=='\"')
				buffer.append(c);
			buffer.append(c);
		}
		return buffer.toString();
	}
	//
	// If a string contains , or ", it is enclosed in double quotes
	public static String applyDelimiter(String value) {
		if(value.indexOf("\"")<0 && value.indexOf(",")<0)
			return value;
		StringBuffer buffer = new StringBuffer();
		buffer.append('\"');
		buffer.append(value);
		buffer.append('\"');
		return buffer.toString();
	}

	// Removes line breaks, joining the lines directly
	public static String removeLineBreaks(String value) {
		// readLine splits on \n, \r or \r\n, so all three are removed and lines join with no
		// space.
		String s = "";
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = new BufferedReader(new StringReader(value));
		while(true) {
			try {
				s = reader.readLine();
			} catch(IOException e) {
				_dscLog.error(e.toString());
				s = null;
			}
			if(s==null)
				break;
			buffer.append(s);
		}
		return buffer.toString();
	}

}  // End of XML2CSV class.
