package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.impl.util.DSHostID;
import com.cymelia.docushare.license.DSLicense;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Command-line wrapper for dsschema; the first argument selects export or import and the second
 * names the schema file.
 */
public class DSSchema extends DSCommand {
	
	/**
	* DSSchema is a wrapper to the SchemaDealer
	* to export and import library schema in CLI format.
	*
	*   Operation: export | import
	*       filename
	*		Options:
	*		    -m   {append|migrate|modify}
	*/
	
	String filename = null;
	
	/**
	 * Copied into SchemaDealer.forceImport before an import, but only while it is true; a false
	 * value here leaves SchemaDealer's own setting unchanged.
	 */
	public static boolean forceImport = true;
	
	//++++++++++++++++++++Static registration+++++++++++++++++++++++++++++++
	
	public static final String EXPORT = "export";
	public static final String IMPORT = "import";
	
	static final String modeOption = "-m";
	
	static {
		registerCommandName("dsschema");
		registerOption(modeOption, "Specify execution mode {append|migrate|modify}, " +
				"\n\t\tdefaults to append.", 1);
		registerOperation(EXPORT, "Export schema from server to file", 0);
		registerOperation(IMPORT, "Import schema from file to server. WARNING! Server will" +
				" be \n\t\tmodified. Search database needs to be re-indexed.", 0);
	}
	
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 *  Invokes  the corresponding methods with the corresponding
	 *  parameter.
	 *
	 *  @exception CommandException
	 *  @exception DSException
	 */
	public void run() throws CommandException, DSException {
		
		// Both an operation and a filename are required, so fewer than two arguments end the
		// command with nothing done.
		if (args.length < 2) {
			_dscLog.fatal("Please specify operation and filename.");
			return;
		}
		
		// execution modes: migrate=1, append=2, modify=3, debug=4
		int mode = 2;
		// Mode codes passed to SchemaDealer.setSchemaStrategy: migrate=1, append=2, modify=3,
		// debug=4. Append is the default, and any other value ends the command before a session is
		// opened.
		if (hasOption(modeOption)) {
			if ("migrate".equals(getOption(modeOption))) {
				mode = 1;
			} else if ("modify".equals(getOption(modeOption))) {
				mode = 3;
			} else if ("append".equals(getOption(modeOption))) {
				mode = 2;
			} else if ("debug".equals(getOption(modeOption))) {
				mode = 4;
			} else {
				_dscLog.fatal("Execution mode \""+getOption(modeOption)+"\" not supported.");
				return;
			}
		}
		
		_dscLog.debug("Execution mode = ["+mode+"] migrate=1/append=2/modify=3.");
		filename = args[1];
		_dscLog.debug("Filename =["+filename+"]");
		
		
		if (EXPORT.equals(args[0])) {
			dssession = createLocalSession();
			// Failures are logged and then rethrown, so "Completed normally." is not logged after
			// a failed export or import.
			try {
				exportSchema(mode);
			} catch (Exception e) {
				_dscLog.fatal("Export schema exception: "+e.getMessage());
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
		} else if (IMPORT.equals(args[0])) {
			dssession = createLocalSession();
			try {
				importSchema(mode);
			} catch (Exception e) {
				_dscLog.fatal("Import schema exception: "+e.getMessage());
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
		} else {
			_dscLog.fatal("Operation not supported.");
			return;
		}
		
		
		_dscLog.info("Completed normally.");
		
	}
	
	private void exportSchema(int mode) throws IOException{
		SchemaDealer sd = new SchemaDealer(dssession);
		sd.setLogger(_dscLog);
		sd.setSchemaStrategy(mode);
		sd.LOCALE = determineLocale();
		String schemaXML = sd.executeGetXML();
		
		// A failure to read the host ID, or to load its native library, leaves it null, and the
		// export goes ahead with "null" written into the host_ID element.
		String hostID = null;
		try {
			DSHostID dshostid = new DSHostID();
			if (dshostid != null)
				hostID = dshostid.getHostID();
		} catch (Exception | UnsatisfiedLinkError e) {
			hostID = null;
		}
		
		// get license
		String license_key = null;
		DSLicense license = null;
		
		// If no license is found, license_key stays null and the literal text "null" is written
		// into license_string.
		try {
			license = DSLicense.getLicense(hostID);
		} catch (DSInvalidLicenseException e) {
			_dscLog.debug("unable to find configuration file LicenseKey.properties");
		}
		
		if (license != null) {
			license_key = license.getLicenseKey();
		}
		
		File f = new File(filename);
		if(!f.exists())
			f.createNewFile();
		
		// The writer is UTF-8 so that its bytes match the encoding named in the XML declaration
		// written next.
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF8") );
		
		// write out xml file
		out.println("<?xml version='1.0' encoding='utf-8'?>");
		out.println("<dsobjects>");
		out.println("<host_ID>"+hostID+"</host_ID>");
		out.println("<license_string>"+license_key+"</license_string>");
		// The schema XML is inserted without escaping, between the host and license elements,
		// inside a single dsobjects root.
		out.println(schemaXML);
		out.println("</dsobjects>");
		
		out.flush();
		out.close();
		
		
	}
	
	private void importSchema(int mode) throws ParserConfigurationException, SAXException, IOException{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities from the import file
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		XMLSchemaHandler handler = new XMLSchemaHandler();
		
		File importFile=new File(filename);
		
		// The whole file is parsed before SchemaDealer is created, so a parse error stops the
		// import before the server is changed.
		saxParser.parse(importFile,handler);
		
		SchemaDealer sd = new SchemaDealer(dssession);
		if (forceImport)
			SchemaDealer.forceImport = forceImport;
		sd.setSchemaStrategy(mode);
		sd.setLogger(_dscLog);
		sd.LOCALE = determineLocale();
		sd.executeSet(handler.getSchemaNode());
	}
}
