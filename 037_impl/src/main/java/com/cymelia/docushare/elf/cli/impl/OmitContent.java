/*
 * Command-line tool that marks a list of document handles so their content is or is not omitted,
 * by posting XML to a REST shadow service. main reads a user name and password from the console,
 * the constructor builds the service base URL from the install directory's config/amber.xml, and
 * processCommand parses the arguments into static fields. For set or reset, the comma-separated
 * handles are first checked with a SPARQL search, which keeps only the ones the server reports as
 * indexable documents. One XML request covering all of them is then posted with HTTP basic
 * authentication. The constructor must run before processCommand, because it fills shadowurl.
 */
package com.cymelia.docushare.elf.cli.impl;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.Console;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;

/**
 * This class is for the CLI tool (omitContent) that will set the 
 * com.cymelia.xcm.elf.NeedsIndexing:omitContent: property value to true or
 * false for a list of Falcon document handles.
 * 
 * This OmitContent class uses the Amber server APIs to search and update
 * Falcon shadow object metadata.
 */
public class OmitContent {
	/**
	 * Credentials from the console, sent as HTTP basic authentication on both the search and the
	 * update request.
	 */
	private String name = null;
	private String password = null;	
    private static String dsdir = null;     // Falcon installation directory.
    /**
     * Static state shared by the whole run: processArguments fills vargs, command, handles and
     * loglevel, and the constructor fills root, server and shadowurl.
     */
    private static Vector vargs = null;
    private static String command = null;
    private static String handles = null;
    /**
     * When true, logit puts the current thread name in front of each message.
     */
    private static boolean displaythread = false;
    private static String loglevel = "info";
    private static String server = "localhost";
    private static final String shadowpath = "v1/shadow";
    private static String root = "xcm";
    /**
     * Base URL ending in a slash; searchdb and processCommand append their endpoint paths to it.
     */
    private static String shadowurl = null;
    protected static Logger log = Logger.getLogger(OmitContent.class);
	
	public OmitContent(String name, String password) throws Exception {
		this.name = name;
		this.password = password;	
	    dsdir = System.getProperty("com.cymelia.docushare.install");
	    if (dsdir != null && dsdir.length() != 0) {
    		String amberxml = dsdir + "/config/amber.xml";
    		Element esh = this.loadXmlConfig(amberxml);
    		root = JDOMUtil.ref(esh, "/site/root", "xcm");    		
    		String scheme = JDOMUtil.ref(esh, "/site/scheme", "http");
    		server = JDOMUtil.ref(esh, "/site/host", "localhost");
    		shadowurl = scheme + "://" + server + "/" + root + "/" + shadowpath + "/";
	    } else {
	    	throw new Exception("Falcon installdir is not defined.");
	    }
	}
	
	
	/**
	 * Removes "-debug" wherever it appears, so "-debug set h1" and "set -debug h1" both give
	 * command "set" and handles "h1". Any arguments after the second are ignored.
	 */
	private void processArguments(String args[]) 
	{
		
		// Return if no args are entered.
		if (args == null || args.length == 0) {
			return;
		}		
		vargs = new Vector(Arrays.asList(args));
		
		if ( vargs.contains("-debug") ) {
			System.out.println("processArguments: setting debug to true.");
			// This only changes the loglevel string, which processCommand checks to decide whether
			// to log the generated XML. The log4j level is not changed.
			loglevel = "debug";
			vargs.remove("-debug");
		}
				
		// Note that no range errors will be thrown if the passed in args are less
		// than the expected set of args.
		command = (vargs.size() > 0) ? (String)vargs.elementAt(0) : null;
		handles = (vargs.size() > 1) ? (String)vargs.elementAt(1) : null;
		return;
	}
	
	
	// ====================================================
	// Process given args.
	//
	private void processCommand(String args[])
	throws Exception
	{	
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		processArguments(args);
		// A missing command, including a run with no arguments, prints the help and returns
		// without contacting the server.
		if (command == null || command.length() == 0) {
			logit("Error: Invalid command.");
			printHelp();
			return;
		}
		
		try {		
			if ( command.equals("help") || command.equals("?") ) {
				logit("help: start");
				printHelp();
				logit("help: Done.");
				return;
			}
			else if ( command.equals("set") || command.equals("reset") ) {
				logit(command + ": start");
				if (handles == null) {
					logit(command + ": no handles parameter.");
					return;
				}			
				// The handles argument is one comma-separated string, for example "h1, h2", so
				// several handles have to be passed as a single quoted shell argument.
				Vector vhandles = csvToVector(handles);
				Vector vvhs = validateHandles(vhandles);
				logit(command + ": validated handles = " + vectorToString(vvhs));
				// validateHandles returns null when the search finds nothing, so a null result and
				// an empty result both stop the run at this point.
				if (vvhs == null || vvhs.size() == 0) {
					logit(command + ": No remaining valid handles to process.");
					return;
				}
				String xcmd = createOmitContentXml(vvhs, command);
				if ( loglevel.equals("debug") ) {
					logit(command + ": xcmd = " + xcmd);
				}
				String url = shadowurl + "falcon/properties";
				try {
					this.submitRequest(url, xcmd);
					logit(command + ": done.");
				}
				catch(Exception e) {
					logit(command + ": caught Exception: " + e + ": " + e.getMessage());
				}
			}		
			else {
				logit("  Error: Unsupported command.");
				return;
			}
		}
		catch(Exception e) {
			logit("run: Caught exception: " + e.getMessage());
			throw e;
		}		
	}
	
	
	/**
	 * Posts the XML with basic authentication. A response status of 300 or above is turned into an
	 * exception, which is logged and then rethrown to processCommand.
	 */
	private void submitRequest(String url, String xml) 
	throws Exception
	{
		org.jdom.Document doc = null;
		ClientResource resource = new ClientResource(url);
		Representation rep = new StringRepresentation(xml, MediaType.APPLICATION_XML);		
		ChallengeScheme scheme = ChallengeScheme.HTTP_BASIC;
		ChallengeResponse authentication = new ChallengeResponse(scheme, name, password);		
		resource.setChallengeResponse(authentication);
		try {
			resource.post(rep);
			int status = resource.getStatus().getCode();
			// Both representations are released before the status is checked, so they are freed on
			// the error path as well.
			rep.release();
			resource.release();
			if (status >= 300) {
				throw new Exception("submitRequest: Error status = " + status);
			}
		}
		catch(Exception e) {
			logit("submitRequest: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
	}
	
	
	/**
	 * Builds one request holding an object element per non-empty handle. Each object contains
	 * omitContent and changeTime under the NeedsIndexing element. Returns null for a null or empty
	 * list.
	 */
	private String createOmitContentXml(Vector vhandles, String command) 
	{
		String xml = null;
		
		if (vhandles == null || vhandles.size() == 0) {
			return xml;
		}
		Element ereq = new Element("request");
		org.jdom.Document doc = new org.jdom.Document(ereq);
		Element eobs = new Element("objects");
		ereq.addContent(eobs);
		// Every object in the request gets the same UTC timestamp, for example
		// "2000-01-02T03:04:05Z", taken once before the loop.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String now = sdf.format(new Date());
		for(int i = 0; i < vhandles.size(); i++) {
			String handle = (String) vhandles.elementAt(i);
			if (handle == null || handle.length() == 0) {
				continue;
			}
			Element eob = new Element("object");
			eobs.addContent(eob);
			eob.setAttribute("handle", handle);			
			Element eni = new Element("com.cymelia.xcm.elf.NeedsIndexing");
			eob.addContent(eni);
			Element eoc = new Element("omitContent");
			// Only "set" writes "true". For "reset" the omitContent element is added with no text.
			if ( command.equals("set") ) {
				eoc.setText("true");
			}
			eni.addContent(eoc);
			Element ech = new Element("changeTime");
			ech.setText(now);
			eni.addContent(ech);
		}		
		xml = docToString(doc);
		return xml;
	}
	
	
	// INDEXABLE_DOCUMENT_SPARQL_QRY
	static private String indexableDocHandlesSpql =
			"#sparqlGenQueryName \"indexableDocHandles\"\n" +
			"BASE <http://localhost:8080/schema/>\n" +
			"PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" +
			"SELECT * WHERE {\n" +
			" ?objs  a\t\t\t\t\t\t\t ?isa .\n" +
			" ?objs  a \t\t\t\t\t\t\t ?className .\n" +
			"\t?objs  NeedsIndexing:indexingNeeded  ?xneeded .\n" +
			" FILTER( ?isa = 'com.cymelia.xcm.elf.NeedsIndexing' && ?className IN('com.cymelia.xcm.falcon.Document') && ?objs IN( %handles% ) )\n" +
			"}";
	
	
	/**
	 * Returns the handles that the search response lists under /found/objects/object, in the order
	 * of the response. Handles the server does not return are dropped. Objects without a handle
	 * attribute are skipped.
	 */
	private Vector validateHandles(Vector vh) 
	throws Exception
	{
		Vector vhs = null;
		
		if (vh == null || vh.size() == 0) {
			return vhs;
		}
		String handles = vectorToString(vh);
		// The handles are inserted as-is into the IN( ... ) filter. For input ["a","b"] the filter
		// becomes "?objs IN( a, b )".
		String spql = formatQuery(indexableDocHandlesSpql, "%handles%", handles);
		Document doc = searchdb(spql);
		if (doc == null) {
			return vhs;
		}
		List list = JDOMUtil.selectContents(doc, "/found/objects/object");
		if (list == null || list.size() == 0) {
			return vhs;
		}
		int c = list.size();		
		vhs = new Vector();
		for (Iterator it = list.iterator(); it.hasNext(); ) {
			Element eobj = (Element) it.next();
			String handle = eobj.getAttributeValue("handle");
			if (handle != null) {
				vhs.addElement(handle);
			}
		}
		return vhs;
	}

	
	// ====================================================
	// Send this query to the Amber search service
	// @param sparqlqry
	//
	private Document searchdb(String sparqlqry) 
	throws Exception
	{
		Document doc = null;
		try {
			String resourceUrl = shadowurl + "elf/search";
			ClientResource resource = new ClientResource(resourceUrl);
			Representation entity = new StringRepresentation(sparqlqry);
			ChallengeScheme scheme = ChallengeScheme.HTTP_BASIC;
			ChallengeResponse authentication = new ChallengeResponse(scheme, name, password);		
			resource.setChallengeResponse(authentication);
			Representation rep = resource.post(entity);
			if ( rep.isAvailable() ) {				
				doc = this.parse(rep);
			}				
		}
		catch (Exception e) {
			logit("searchdb: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
		return doc;
	}
	
	// Replace the param string with the new string value.
	private String formatQuery(String qry, String param, String value) {
		// String.replace changes every occurrence of param, not only the first one.
		return qry.replace(param, value);
	}
	
	private Document parse(Representation representation) 
	throws Exception
	{
		try {
		    SAXBuilder builder = JDOMUtil.newSAXBuilder();
		    return builder.build(representation.getStream());
		}
		catch(Exception e) {
	    	logit("parse: caught exception: " + e);
	    	throw e;
		}
	}
	
	
	private String docToString(Document doc) 
	{
		if (doc == null) {
			return null;
		}
	    XMLOutputter printer = new XMLOutputter(Format.getPrettyFormat());
	    return(printer.outputString(doc));		
	}

	  /**
	   * Splits on commas and trims each token. StringTokenizer skips empty tokens, so "a,,b" gives
	   * ["a","b"]. An empty string gives a single "" entry, which createOmitContentXml later
	   * skips. Null returns null.
	   */
	  private Vector csvToVector(String csv) {
		  if (csv == null)
			  return null;

		  Vector vstr = new Vector();

		  if (csv.length() == 0) {
			  vstr.addElement("");
			  return vstr;
		  }

		  StringTokenizer stok = new StringTokenizer(csv, ",");
		  while (stok.hasMoreTokens()) {
			  String tok = stok.nextToken();
			  vstr.addElement(tok.trim());
		  }
		  return vstr;
	  }
	  
	  /**
	   * Joins with ", ", for example ["a","b"] becomes "a, b". This is the format both the log
	   * messages and the SPARQL IN list use.
	   */
	  private String vectorToString(Vector handles) {
		  if (handles == null) {
			  return null;
		  }
		  StringBuilder sb = new StringBuilder();
		  for(int i = 0; i < handles.size(); i++) {
			  String h = (String) handles.elementAt(i);
			  sb.append(h);
			  if (i + 1 < handles.size()) {
				  sb.append(", ");
			  }
		  }
		  return sb.toString();
	  }
	  
	// ====================================================
	// Load and return the contents of the given xml file as a
	// JDOM element.
	//
	private Element loadXmlConfig(String filepath) 
	throws Exception
	{
		SAXBuilder builder = JDOMUtil.newSAXBuilder();
		// The root element of the config file is what JDOMUtil.ref resolves paths such as
		// /site/host against in the constructor.
		Document doc = builder.build(new FileInputStream(filepath));
		return doc.getRootElement();
	}

	  private void logit(String msg) {
		  if (displaythread) {
			  log.info("  (" + Thread.currentThread().getName() + "): " + msg + "\n");
		  }
		  else {
			  log.info("  " + msg + "\n");			  
		  }
	  }
	  
	  private void printHelp() {
		  logit("Usage: omitContent {option} <command> <comma separated document handles>");
		  logit("    Note: Enclose multiple comma separated handles with double qoutes.");
		  logit("Available option:");
		  logit(" -debug\t\t- sets log level to debug.");
		  logit("Available commands:");
		  logit(" help\t\t\t- prints this help information.");
		  logit(" set <handles>\t- sets the omitContent property of the document handles to true.");
		  logit(" reset <handles>\t- sets the omitContent property of the document handles to false.");
		  logit(" ");
	  }	
	
	public static void main(String[] args) {
		
		Console console = null;
		try {
	        // The "%m" layout prints only the message text. For this reason logit appends its own
	        // newline.
	        BasicConfigurator.configure( new ConsoleAppender(new PatternLayout("%m")) ); 
			console = System.console();
			System.out.println("Please login:");
			// Without an interactive console there is no way to read the password, so the tool
			// exits with -1 before calling the constructor.
			if (console == null) {
				System.out.println("Cannot get console.");
				System.exit(-1);
			}
			// Get the current user's name and password
		    String name = console.readLine(" name: "); 
		    char[] pwc = console.readPassword(" password: ");
		    // The password is copied into a String because OmitContent takes the credentials as
		    // strings.
		    String password = new String(pwc);
		    OmitContent oc = new OmitContent(name, password);
		    oc.processCommand(args);
		} catch(Exception e) {
			System.out.println("Exception: " + e);
			e.printStackTrace();
		}
        // Reached after success and after a caught exception alike, so the exit status is 0 in
        // both cases.
        System.exit(0);
	}
}
