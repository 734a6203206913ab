/*
 * Runs the dsimport command, which loads objects from an XML export file, or from a CSV file first
 * converted to XML, into the connected server. run() reads the options and restores any saved
 * handle mappings from a dump file. It then parses the same file several times with SAX: to find
 * bad characters, to read the header, to compare classes with the server schema, to check user
 * license seats and to count objects per base class. After that it imports one base class per pass
 * in a fixed order: users, groups, subscriptions, bulletins, content classes, collections, then
 * workspaces. Each pass records original-to-new handle pairs in the static handleMap and appends
 * them to the dump file so an interrupted run can resume. With -t, objects are created by worker
 * threads and every pass waits for its jobs before links are set.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.cli.Utils;
import com.cymelia.docushare.cli.objects.DSDocumentObject;
import com.cymelia.docushare.cli.objects.DSGroupObject;
import com.cymelia.docushare.cli.objects.DSImportObject;
import com.cymelia.docushare.cli.objects.DSUserObject;
import com.cymelia.docushare.cli.objects.DSWorkspaceObject;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Nearly all state is static, so the static methods such as addToHandleMap and the inner handler
 * and callback classes all read and update the values of the current run.
 */
public class DSImport extends DSCommand {

	/**
	 * Status codes returned by checkLicenseByUserLevel. LICENSE_SEAT_OK (0) lets the import go on;
	 * run passes any other value as the DSException code. Codes 1 to 5 follow the order of the
	 * USER_LEVELS array in that method.
	 */
	public final int LICENSE_SEAT_OK = 0;
	public final int CPX_SEAT_EXCEED = 1;
	public final int DSFULL_SEAT_EXCEED = 2;
	public final int DSLIMITED_SEAT_EXCEED = 3;
	public final int IMAGAESTORE_SEAT_EXCEED = 4;
	public final int READONLY_SEAT_EXCEED = 5;
	public final int LICENSE_FATAL_ERROR = 10;

    /**
     * Set from args[1]. For CSV input it is replaced by the path of the converted XML file, and
     * every SAX pass opens the file again from this field.
     */
    static public String filename = null;
    /**
     * The first argument: add, modify or replace. Any other value ends run after a log line;
     * modify also forces nameRec to USE.
     */
    static public String operation = null;
    /**
     * Value of -d. It is accepted only with the add operation, and run resolves it to destObject.
     */
    static public String destHandle = null;
    /**
     * Value of -i. When set, processObjectNode handles only the node whose handle attribute equals
     * this string exactly.
     */
    static public String singleObjHandle = null;
    /**
     * Holds NOT_DEFINED, USE or MUST_EXIST. It is set from -n, or to USE by the modify operation,
     * and checkLicenseByUserLevel branches on it.
     */
    static public int nameRec = 0;
    static public boolean extRef = false;
    static public boolean force = false;
    static public boolean what = false;
    /**
     * True when the dump file already existed at start. addToHandleMap uses it to choose which
     * output stream class appends records to that file.
     */
    static public boolean resume = false;
    static public boolean quiet = false;
    static public boolean userFlag = false;

    static public String basePath22 = null;
    static public String copyPath22 = null;
	static public String fakeFile22 = null;
	static public String substituteFile22 = null;
	static public boolean fileMove22 = false;

    /**
     * Passed to every import object constructor. When it is false, processObjectNode expunges a
     * node that failed and processes it once more, and processTypeSpecific keeps going after a
     * DSException.
     */
    static public boolean isImport = true;
    /**
     * Maps original handles from the file to the handles created on this server. A handle already
     * present here makes processObjectNode skip its node, which is how resumed runs avoid creating
     * an object twice.
     */
    static public Map handleMap = null;

    static public NodeList nodelist = null;
    static public String serverID = null;
    static public String version = null;
    static public String DSversion = null;
    /**
     * True when the header serverID equals this server's ID; otherwise -r brings up a warning and
     * a confirmation prompt.
     */
    static public boolean sameServer = false;
    static public boolean confirmCreateGroup = true;
    static public boolean firstTimeConfirm = true;
    /**
     * Reported in the User and Group summary lines that run logs after each pass.
     */
    static public int newusercount = 0;
    static public int newgroupcount = 0;

    // Counters shared among different import processor threads
    protected static int newVersionCount = 0;
    /**
     * Changed only through the synchronized incrVersionCount and incrRenditionCount, so increments
     * from worker threads are not lost.
     */
    protected static int newRenditionCount = 0;

    // length of the admin user's stored password
    static public int passwordLength = 0;

    // contains objectIndex for all base classes whose objects exist in the dsimport datafile.
    //   Format of objIndex: Map<baseClassName, Map<handle, status(Integer)>>
    // groupMap format: Map<groupTitle, Vector<[ownerName, ownerDomain, groupHandle]>>
    static public Map objIndex = null;
    /**
     * Filled by createGroupMap just before the Group pass. It stays null when the server has no
     * groups at all.
     */
    static public Map groupMap = null;

    static public String syncRecreateDoc = "";
    static public String syncRecreateVer = "";
    static public String syncRecreateRen = "";

    /**
     * Values of nameRec. On the command line, "-n use" selects USE and "-n must_exist" selects
     * MUST_EXIST; without -n the value stays NOT_DEFINED.
     */
    public final static int NOT_DEFINED = 0;
    public final static int USE = 1;
    public final static int MUST_EXIST = 2;

    private static final String nameRecOption = "-n";
    private static final String refOption = "-r";
    private static final String forceOption = "-f";
    private static final String whatOption = "-w";
    private static final String quietOption = "-q";
    /**
     * -i takes a single handle, and only that object of the file is imported.
     */
    private static final String singleImportOption = "-i";
    /**
     * Of these options, run reads only -p, and only to choose the header line of the handle
     * mapping report.
     */
    protected static final String pathOption = "-p";
    protected static final String copyOption = "-c";
    protected static final String substituteOption = "-s";
    protected static final String fakeOption = "-k";
    protected static final String moveOption = "-m";
    protected static final String reportOption = "-o";
    /**
     * -t takes an integer. Values above 1 turn on worker threads, capped at 20, and anything else
     * leaves the import single-threaded.
     */
    protected static final String threadOption = "-t";
    /**
     * With -a the dump file is named resume.dmp in the data file's directory and is kept after a
     * clean run, so a later import can reuse earlier mappings.
     */
    protected static final String appendOption = "-a";
    /**
     * Set by -o. The report is written at the end of run even when the import failed.
     */
    protected static String reportFilename = null;

    public static final String ADD = "add";
    public static final String MODIFY = "modify";
    public static final String REPLACE = "replace";

	static public final String msgReferenceWarning = "dsimport.reference.warning";
    static public final String msgReferenceConfirm = "dsimport.reference.confirm";
    static public final String msgVersionError = "dsimport.version.error";
    protected static DSLogger cat = DSLogger.getInstance(DSImport.class);

	// variables to measure Physical Memory (Heap) required by the dsimport process
	protected long maximumMemoryUsedBytes = 0;
	/**
	 * Counted in processTypeSpecific, and only while trace logging is on.
	 */
	protected int trace_total_imported = 0;

	// indicate it's a CSV import job or not
	public static boolean isCSVImport = false;
    /**
     * Added for Import an Object by its handle
    */
    public static boolean isSingleImport = false;

    /**
     * adminUserSession is a <code>DSSession<code> object which always
     * has backend admin permission.
     * We need adminUserSession to do everything regardless of permissions
     */
     public static DSSession adminUserSession = null;

     /**
      * Counts objects whose processing threw a DSException. A retry that succeeds lowers it, and
      * any value above zero keeps the dump file on disk.
      */
     public static int errorObject = 0;
     /**
      * Original handles of the failed objects, listed at the end of run. A handle is removed again
      * when its retry succeeds.
      */
     public static Set errorObjectHandles = new HashSet();
     public static Map subscriptionAcl = new HashMap();

    /**
     * Either args[1] with ".dmp" appended, or "resume.dmp" in the same directory when -a is given.
     */
    protected static String dumpFilename = null;
    /**
     * Original handles restored from the dump file in file order; getLastDocumentHandle walks this
     * list backwards.
     */
    protected static ArrayList mapObjList = new ArrayList();
    /**
     * Base class of the last restored mapping, kept only when it is User, Group or Collection.
     * processObjectNode uses it to rebuild skipped objects so their links are set again.
     */
    protected static String lastObjClass = null;

    // platform file separator
	final static String slash = System.getProperty("file.separator");

	// this is the object where the import output will be added to.
	protected static DSObject destObject = null;

	// cache of linked objects created during the import process
	public static Map linkedObjCache = Collections.synchronizedMap(new HashMap());
	// encoding used for this run
	public static String encoding = "UTF-8";

	/**
	 * Filled by ImportUtil.initLinkCache from the server's link definitions; synchronized because
	 * worker threads may read them.
	 */
	protected static Map linkSourceTypeCache = Collections.synchronizedMap(new HashMap());
	protected static Map linkDestTypeCache = Collections.synchronizedMap(new HashMap());
	protected static Map linkDescCache = Collections.synchronizedMap(new HashMap());

	// the following part is to support multi-thread mode
	protected static boolean enableMultiThread = false;
	protected static boolean appendImport = false;

	/**
	 * True only when this run turned subscription notices off and must turn them back on.
	 */
	protected static boolean changeSubscription = false;

	/**
	 * Thread count taken from -t: values above 20 become 20, and the field stays 1 when the option
	 * is missing or not above 1.
	 */
	protected static int MaxThreads = 1;
	/**
	 * Maps a class-name prefix to the original handles that carry it. It is built by addReportMap
	 * and read by reportHandleMapping.
	 */
	private static Map reportMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Length of the class name whose list is being sorted. The comparator in reportHandleMapping
	 * uses it to cut the numeric part out of each handle.
	 */
	private static int reportIndex = 0;
	/**
	 * Created only when -t enables multi-thread mode. It stays null otherwise, and processObject
	 * then builds single-thread handlers.
	 */
	protected static ImportJobManager jobManager = null;

    static {
        registerCommandName("dsimport");
        registerOption("-d", getMessage("help.dsimport.target"), 1);
        registerOption(nameRecOption, getMessage("help.dsimport.namerec"), 1);
        registerOption(refOption, getMessage("help.dsimport.ref"), 0);
        registerOption(forceOption, getMessage("help.dsimport.force"), 0);
        registerOption(whatOption, getMessage("help.dsimport.what"), 0);
        //Offering Import user option as a user aid
        registerOption("-u", getMessage("help.dsimport.user"), 4);
        //Import Single object through handle
        registerOption(singleImportOption, getMessage("help.dsimport.singleImport"), 1);
        // The help text gives the range 2 to 20; the parsing code in run caps larger values
        // instead of rejecting them.
        registerOption(threadOption,"Maximum thread number. By default multi thread importing is\n\t\tdisabled. If set it to an integer between 2 and 20, it will\n\t\tturn on multi-thread importing feature.", 1);
        registerOption(reportOption, "Get handle mapping report.", 1);
        registerOption(appendOption, "Import objects piece by pieces.", 0);

        registerOperation(ADD, getMessage("op.dsimport.add"), 0);
        registerOperation(MODIFY, getMessage("op.dsimport.modify"), 0);
        registerOperation(REPLACE, getMessage("op.dsimport.replace"), 0);
    }

    /**
     * Only handleMap and objIndex are recreated here. Other static fields, such as errorObject and
     * reportMap, keep whatever values an earlier instance in the same JVM left.
     */
    public DSImport() {
        logFile = "dsimport.log";
		handleMap = Collections.synchronizedMap(new HashMap());
		objIndex = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Steps run in a fixed order: options, dump file, validation passes, then one import pass per
     * base class. Objects with links to other objects come after the objects they point to. Most
     * failures inside the try are logged and end the import without throwing. Reporting and dump
     * cleanup still run after the try.
     */
    public void run() throws CommandException, DSException, DSInvalidLicenseException {
		final long startTimeMillis = System.currentTimeMillis();
        cat.debug("DSImport.run called...");
        // args[0] is the operation and args[1] is the data file; run reads both without checking
        // the count again.
        if (args.length < 2) {
            throw new CommandException(3407, "Too few arguments.");
        }

		IConfigurable cc = null;
		DSCommonPropsBean bean = null;
		String domain = null;
		boolean importFailed = false;
		try {
			// This admin session is used for the CSV conversion and for the subscription domain.
			// Option checks and object queries go through dssession.
			adminUserSession = createLocalSession();

			if (adminUserSession.getServer().isLicensed(48L)) {
				throw new CommandException(3404, "Cannot execute import on ARCHIVE SERVER");
			}

			//load base classs/subclass name into haspmap
			ImportUtil.initBaseClassNameMap(dssession);

			// process options
			if (hasOption("-d")) {
				// An exception from getOption is ignored, which leaves destHandle null so no
				// destination is resolved.
				try {
					destHandle = (String)getOption("-d");
				} catch (Exception npe) {}
			}

            // The -n value must be exactly "use" or "must_exist". Any other text, or a missing
            // value, throws CommandException 3407.
            if (hasOption(nameRecOption)) {
                String nameRecStr = null;
                try {
                    nameRecStr = (String)getOption(nameRecOption);
                } catch (Exception npe) {}
                if (nameRecStr != null && nameRecStr.equals("use")) {
                    nameRec = USE;
                } else if (nameRecStr != null && nameRecStr.equals("must_exist")) {
                    nameRec = MUST_EXIST;
                } else {
                    throw new CommandException(3407, "Illegal arguments " + nameRecStr + ".");
                }
            }
			if (hasOption(refOption)) extRef = true;
			if (hasOption(forceOption)) force = true;

			if (hasOption(appendOption)) appendImport = true;

			if (hasOption(threadOption)) {
				String maxThreadStr = (String)getOption(threadOption);

				// Examples: "-t 8" starts 8 threads and "-t 50" is capped at 20. "-t 1" leaves
				// multi-thread mode off, and "-t abc" fails in parseInt, which logs a warning and
				// also leaves it off.
				try {
					int maxThread = Integer.parseInt(maxThreadStr);

					if (maxThread > 1) {
						enableMultiThread = true;
						MaxThreads = maxThread > 20 ? 20 : maxThread;
						jobManager = new ImportJobManager(MaxThreads);
						_dscLog.info(MaxThreads + " threads are enabled.");
					}
				} catch (Exception t) {
					cat.warn("Illegal maximum value, multi thread will be disabled.");
				}
			}

			if (hasOption(reportOption)) {
				reportFilename = (String)getOption(reportOption);
			}

            // Example: with args[1] "/data/exp/out.xml", the dump is "/data/exp/out.xml.dmp", or
            // "/data/exp/resume.dmp" with -a. A path with no separator gives lastIndexOf -1, so
            // the name becomes "resume.dmp" in the working directory.
            if (appendImport) {
                dumpFilename = args[1].substring(0, args[1].lastIndexOf(File.separator) + 1) + "resume.dmp";
            } else {
                dumpFilename = args[1].concat(".dmp");
            }
            cat.debug("dumpFilename=" + dumpFilename);

            // An existing dump means an earlier run stopped before it finished; the mappings are
            // restored so objects already created are skipped. The link caches are loaded here and
            // loaded again further down for every run.
            if (new File(dumpFilename).exists()) {

				// load all linked information into 3 separate cache
				ImportUtil.initLinkCache(dssession, linkSourceTypeCache, linkDestTypeCache, linkDescCache);

                resume = true;
                resumeProcess();
            } else {
                // With -a and no dump file, the user must confirm. Answering no ends the run
                // before anything is imported.
                if (appendImport) {
                    // dump file does not exist, ask the user whether to continue the import
                    if (!confirm("Do you want import objects without dump file " + dumpFilename + "? dump file let you can maintain object relationship with previous imports.(yes or no):")) {
                        cat.info("You choose exit import. Please copy latest 'resume.dmp' file to " +
                        		args[1].substring(0, args[1].lastIndexOf(File.separator) + 1) +
                        		" from your latest import directory and retry again!");
                        return;
                    }
                }
            }

			if (hasOption(whatOption)) {
				cat.warn("Successful execution with -w(what) option does not guarantee 100% success. The following output is for reference only");
				what = true;
			}
			if (hasOption(quietOption)) quiet = true;


            if( hasOption("-u") ) {

				userFlag = true;

                cat.debug("Before process -u, credential = " + dssession.getCredential().getLoginPrincipalHandle().toExternalForm());

				if (hasOption("-u")) { // Get import user
                    DSHandle userHandle = (DSHandle)getOption("-u");
                    // The -u value must be a User handle (else error 3403) and must resolve to an
                    // existing object (else error 3402). Only then is the login principal
                    // switched.
                    if (!Utils.isInstanceOf(userHandle, "User")) {
                        throw new com.cymelia.docushare.cli.CommandException(3403,
								"-u " + userHandle.toExternalForm());
                    }

                    // Get the loginPrincipal of the user specified.
                    DSLoginPrincipal user = (DSLoginPrincipal)dssession.getObject(userHandle, DSSelectSet.NO_PROPERTIES);
                    if (user == null) {
                        throw new com.cymelia.docushare.cli.CommandException(3402, userHandle.toExternalForm());
                    }

                    setLoginPrincipal(user.getHandle());
                }

                cat.debug("After process -u, credential = " + dssession.getCredential().getLoginPrincipalHandle().toExternalForm());
            }
            //Check the "-i" option if it is import a single object
            if (hasOption(singleImportOption)){
            	try{
				 	singleObjHandle = (String) getOption(singleImportOption) ;
					isSingleImport = true;
				} catch (Exception npe) { }
            }

			// The operation is checked only after the dump file was read and -u applied, so an
			// unknown operation still ends the run with nothing imported.
			operation = args[0];
			if (!operation.equals(ADD) && !operation.equals(REPLACE) && !operation.equals(MODIFY)) {
				cat.info(operation + " is not a supported operation.");
				return;
			}

			// modify always matches existing objects by name, whatever -n said.
			if (operation.equals(MODIFY)) {
				nameRec = USE;
			}

			// -d is accepted only with add; any other operation combined with -d ends the run.
			if (hasOption("-d") && !operation.equals(ADD)) {
				cat.info("target option only can work with add operation");
				return;
			}

			filename = args[1];

			cat.debug("operation = " + operation);
			cat.debug("filename = " + filename);

			// load all linked information into 3 separate cache
			ImportUtil.initLinkCache(dssession, linkSourceTypeCache, linkDestTypeCache, linkDescCache);

			// cache the password length
            passwordLength = ((DSUser)dssession.getObject(DSUser.admin_handle, new DSSelectSet("password"))).get("password").toString().length();

			// a CSV input file is converted to XML first
			if ("csv".equalsIgnoreCase(filename.substring(filename.lastIndexOf('.')+1, filename.length()))) {
				// The extension is the text after the last '.', compared without case, so
				// "users.CSV" matches. A name with no '.' compares the whole name.
				isCSVImport = true;
			}

			if(isCSVImport){

				// Heap use is sampled as total minus free memory, and the peak is kept only while
				// trace logging is on.
				if(cat.isTraceEnabled()){
					long curMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
					if(maximumMemoryUsedBytes < curMemory){
						maximumMemoryUsedBytes = curMemory;
					}
					cat.trace("Physical memory used before processing CSV file = " + maximumMemoryUsedBytes / 1024 + " KB.");
				}

				// The converter is prepared with the input path and the admin session before run.
				// A DSException during conversion is logged as fatal and ends the import.
				CSV2XML csv2xml = new CSV2XML();
				csv2xml.prepareIO(filename);
				csv2xml.setSession(adminUserSession);

				try {
					csv2xml.run();
				} catch (DSException dse) {
					cat.fatal(dse);
					return;
				}
				csv2xml.closeIO();

				// now filename point to converted XML file instead of CSV file
				filename = csv2xml.getXMLOutFileName();

				if(cat.isTraceEnabled()){
					long curMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
					if(maximumMemoryUsedBytes < curMemory){
						maximumMemoryUsedBytes = curMemory;
					}
					cat.trace("Physical memory used after processing CSV file = " + maximumMemoryUsedBytes / 1024 + " KB.");
				}
			}

			// find out the encoding used in the xml file
			encoding = ImportUtil.getXMLEncoding(filename);
			cat.debug("XML file using encoding " + encoding);

			// When invalid characters are found, the file is filtered and a filter.log is written
			// next to it. For "/data/in.xml" the log path is "/data/filter.log".
			if (ImportUtil.hasInvalidChars(filename,encoding)){
                ImportUtil.filterFile( filename, filename.substring(0,filename.lastIndexOf(System.getProperty("file.separator"))) + System.getProperty("file.separator") + "filter.log",encoding );
            }

            // Create SAX Parser
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // External entities and external DTD loading are turned off so the data file cannot
            // pull outside content into the parse.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // This one parser is reused for every pass, and each pass reads the whole file from
            // the start with a different handler.
            SAXParser parser = parserFactory.newSAXParser();


            // New handler to check for invalid characters which could crash SAXParser
            // The exception message will usually state the handle where it occurred
			XMLISOCharHandler ISOCharHandler = new XMLISOCharHandler();
            // This pass only checks that the file parses. A SAXParseException is turned into a
            // message naming the last object and property the handler saw, and the run ends.
            try {
            	parser.parse(new File(filename), ISOCharHandler);
            } catch (SAXParseException spe) {
                StringBuffer errorInfo = new StringBuffer("Exception encountered with object ");

                errorInfo.append(ISOCharHandler.getLastHandle());

                // The message has three forms: the handle alone; the handle and property tag, as
                // "<p>."; or the handle, tag and property name, as "<p> 'n'.". Each is followed by
                // the parser's own message.
                if (ISOCharHandler.getLastProperty().length() <= 0 &&
                    ISOCharHandler.getLastPropName().length() <= 0) {
                    errorInfo.append(". ");
                } else {
                    if (ISOCharHandler.getLastPropName().length() <= 0) {
		                errorInfo.append(" and its property <" + ISOCharHandler.getLastProperty());
    		            errorInfo.append(">. ");
                    } else {
		                errorInfo.append(" and its property <" + ISOCharHandler.getLastProperty());
		        		errorInfo.append("> '" + ISOCharHandler.getLastPropName());
        				errorInfo.append("'. ");
                    }
                }
                errorInfo.append(spe.getMessage());
                cat.error(errorInfo.toString());
                return;
			}

			//Check Server ID and DocuShare version
			XMLHeaderHandler header = new XMLHeaderHandler();
			// The header pass collects top-level values such as serverID and version into a map.
			parser.parse(new File(filename), header);
			Map result = header.getResult();

			if (cat.isDebugEnabled()) {
				Iterator itr = result.keySet().iterator();
				String keyName = null;
				while (itr.hasNext()) {
					keyName = (String)itr.next();
					cat.debug("<" + keyName + ">" + result.get(keyName) + "</" + keyName + ">");
				}
			}

			try {
				serverID = (String)result.get("serverID");
				//Only the first 8 characters of the version are compared
				version = (result.get("version")).toString().substring(0, 8);

				// Comparing the header's serverID with this server's ID tells whether references
				// in the file point to objects on this same server.
				if( dsserver.getID().toExternalForm().equals(serverID) ) {
					sameServer = true;
				}

				// When the file comes from another server and -r asks for external references, a
				// warning is logged. Without -q the user must confirm, and a no ends the run.
				if (!sameServer && extRef) {
					cat.info(getMessage(msgReferenceWarning));
					if (!hasOption(quietOption)) {
						if (!confirm(getMessage(msgReferenceConfirm))) return;
					}
				}

				// Only the first 8 characters of each version are compared, and any difference
				// ends the run. A version string shorter than 8 characters makes substring throw,
				// and the catch below reports it as a header failure.
				DSversion = dssession.getServerProperty("version").toString().substring(0, 8);
				if (!DSversion.equals(version)) {
					cat.error("import data's version  : " + version);
					cat.error("import server's version: " + DSversion);
					cat.error(getMessage(msgVersionError));
					return;
				}
			} catch (Exception e) {
				cat.error("Fail to retrieve DocuShare's version info from header block");
				if (isCSVImport) {
					cat.error("Please make sure \"DocuShare Host\" header block is included in csv file");
				}
				return;
			}

			//Resolve the destination object
			if (destHandle != null && destHandle.length() != 0) {
				// A destination whose space property is non-empty sets that space on the session,
				// so later objects follow the destination's space.
				try {
					destObject = dssession.getObject(new DSHandle(destHandle), DSSelectSet.NO_PROPERTIES);

					cat.info("destination object's space value = " + destObject.getSpace());
					/**
					 * If the "space" property is defined for the destination object then set the session space accordingly
					 */
					if (destObject.getSpace()!=null &&  (!destObject.getSpace().equalsIgnoreCase(""))){
						dssession.setSpace(destObject.getSpace());
						cat.info("set session's space to "+destObject.getSpace());
					}

					if (destObject == null) {
						throw new DSException(DSException.INVALID_DATA, "Invalid destination handle.");
					}
				} catch (Exception e) {
					throw new DSException(DSException.INVALID_DATA, "Invalid destination handle." );
				}
			}

			//Check Server Schema
		    XMLSchemaCompareServerHandler serverSchemaChecker = new XMLSchemaCompareServerHandler(dssession);
		    // If the handler's SAXException wraps another exception, that one is rethrown as is.
		    // Otherwise a DSException carries the handler's current errorCode: 8 before any class
		    // lookup, 1105 after one, 1106 for an unknown property.
		    try {
		    	parser.parse(new File(filename), serverSchemaChecker);
		    } catch (SAXException saxe) {
		    	if(saxe.getException() != null){
		    		throw saxe.getException();
		    	} else {
		    		throw new DSException(serverSchemaChecker.errorCode(), "Schema in XML not compatible with schema on destination server: " + saxe.getMessage());
		    	}
		    }

			//New License Seats check
			if (operation.equals(ADD)) {
				// Seats are checked only for add, since that is the operation run treats as
				// creating users. Any status other than OK becomes the code of the DSException
				// thrown here.
				int licenseStatus = checkLicenseByUserLevel(parser, filename);
				if (licenseStatus != LICENSE_SEAT_OK)
					throw new DSException(licenseStatus, "License seat check find the error, DSImport stopped.");
			}

			//Getting the handle, basename and classname for objects
			ObjectIndexMapHandler om = new ObjectIndexMapHandler();
			// The per-class counts from this pass decide which of the later import passes run at
			// all.
			parser.parse(new File(filename), om);
			objIndex = om.getObjectIndexMap();

			//Changing subscription setting
			cc = (IConfigurable)DSConnect.connect("Common", ServiceLocator.CONFIG);
			// The domain chosen here is also the domain used when subscription notices are turned
			// back on, both after success and in the catch block.
			domain = adminUserSession.getDomain();

			// Subscription notices are turned off while subscriptions import and turned back on at
			// the end; if the import fails before that, they are turned back on when the failure is
			// caught.
			if( om.getBaseClassCount("Subscription") > 0 ) {
				// bean is fetched and saved only when notices were on, and it is what both restore
				// paths write back with notices set to true. When notices were already off,
				// nothing changes and nothing is restored.
				DSCommonPropsBean currentBean = (DSCommonPropsBean)cc.getConfig("123");
				boolean prevValNotifySubscription = currentBean.getEnableSubscriptions(domain); //previous value to be reverted (ie. re-enabled) later
				if (prevValNotifySubscription) // if enablement necessary
				{
					changeSubscription = true;	// to inform that it should be re-enabled after all import was done
					bean = (DSCommonPropsBean)cc.getConfig("123"); // save initial state

					currentBean.setEnableSubscriptions(false, domain); // disable subscriptions
					cc.setConfig(currentBean, "123");
					cat.info("set enableSubscription to false");
				}
			}


			// Space objects are counted but no pass imports them; objects take the space of the
			// session or destination instead.
			if (om.getBaseClassCount("Space") > 0) {
				cat.info("Skipped Space object, imported object should follow target space value");
			}

			//Importing users/groups information before documents

			//User -- Create new users and set their properties and acls
			if (om.getBaseClassCount("User") > 0) {

				// This resets the progress counter so addToHandleMap reports "n/total" for this
				// class.
				prepareCounter(om.getBaseClassCount("User"), "User");

				// In multi-thread mode the handler queues jobs. waitForJobsToFinish must return
				// before processLinks, because links can only be set once every object of the
				// class has been created and added to allObjects.
				if (enableMultiThread) {
					// create call back class and register it to XMLReaderHandler object
					XMLReaderCallbackImpl userCallback = new XMLReaderCallbackImpl("User");
					XMLReaderHandler userHandler = new XMLReaderHandler(userCallback, "User", jobManager, true);

					parser.parse(new File(filename), userHandler);
					jobManager.waitForJobsToFinish();

					// links are set in the main thread after all jobs finished
					userCallback.processLinks();
					cat.info("Processed " + userHandler.getCount() + " User objects, of which " + newusercount + " new.");
				} else {
					// create call back class and register it to XMLReaderHandler object
					XMLReaderCallbackImpl userCallback = new XMLReaderCallbackImpl("User");
					XMLReaderHandler userHandler = new XMLReaderHandler(userCallback, "User", true);
	                parser.parse(new File(filename), userHandler);
	                userCallback.processLinks();
					cat.info("Processed " + userHandler.getCount() + " User objects, of which " + newusercount + " new.");
				}
			}

			//Group -- Create new groups and set their properties and acls
			if (om.getBaseClassCount("Group") > 0) {

				// Groups are always imported in the calling thread, even when -t is set.
				prepareCounter(om.getBaseClassCount("Group"), "Group");
				// create call back class and register it to XMLReaderHandler object
				XMLReaderCallbackImpl groupCallback = new XMLReaderCallbackImpl("Group");
				XMLReaderHandler groupHandler = new XMLReaderHandler(groupCallback, "Group", true);

				// groupMap must hold the server's existing groups before the first group node is
				// read, so it is built before the parse.
				createGroupMap();

				parser.parse(new File(filename), groupHandler);
                groupCallback.processLinks();
				cat.info("Processed " + groupHandler.getCount() + " Group objects, of which " + newgroupcount + " new.");
			}

			//Subscription -- Create new Subsriptions
            String[] subClassArray = {"Subscription"};

			// Subscriptions go through processObject. Their links are set right after each object
			// is created, so this pass needs no processLinks call.
			for (int iSubs = 0; iSubs < subClassArray.length; iSubs++) {
				if (om.getBaseClassCount(subClassArray[iSubs]) > 0) {

					prepareCounter(om.getBaseClassCount(subClassArray[iSubs]), subClassArray[iSubs]);

					if (enableMultiThread) {
						processed = processObject(parser, subClassArray[iSubs], om, jobManager);
						jobManager.waitForJobsToFinish();
						cat.info("Processed " + processed + " " + subClassArray[iSubs] + " objects.");
					} else {
						processed = processObject(parser, subClassArray[iSubs], om, null);
						cat.info("Processed " + processed + " " + subClassArray[iSubs] + " objects.");
					}
				}
			}

			//Bulletin -- Create new bulletin
			String[] bulletinList = {"Bulletin", "WeblogEntry"};
			// Bulletins and weblog entries are imported before the Weblog and BulletinBoard
			// objects in the next loop, and their links are set after each pass.
			for (int i = 0; i < bulletinList.length; i++) {
				if (om.getBaseClassCount(bulletinList[i]) > 0) {
					prepareCounter(om.getBaseClassCount(bulletinList[i]), bulletinList[i]);

					if (enableMultiThread) {
						// create call back class and register it to XMLReaderHandler object
						XMLReaderCallbackImpl bltnCallback = new XMLReaderCallbackImpl(bulletinList[i]);
						XMLReaderHandler bltnHandler = new XMLReaderHandler(bltnCallback, bulletinList[i], jobManager, true);

						parser.parse(new File(filename), bltnHandler);
						jobManager.waitForJobsToFinish();
						// links are set in the main thread after all jobs finished
						bltnCallback.processLinks();
						cat.info("Processed " + bltnHandler.getCount() + " " + bulletinList[i] + " objects.");
					} else {
						// create call back class and register it to XMLReaderHandler object
						XMLReaderCallbackImpl bltnCallback = new XMLReaderCallbackImpl(bulletinList[i]);
						XMLReaderHandler bltnHandler = new XMLReaderHandler(bltnCallback, bulletinList[i], true);

	                    parser.parse(new File(filename), bltnHandler);
	                    bltnCallback.processLinks();
						cat.info("Processed " + bltnHandler.getCount() + " " + bulletinList[i] + " objects.");
					}
				}
			}

            String[] objClassArray = {"Weblog", "BulletinBoard",
                                      "Event", "Calendar",
                                      "SavedQuery", "URL",
                                      "Document", "MailMessage",
                                      "WikiPage", "Wiki"
                                     };

			// Content classes are imported in this array's order. Each object's links are set as
			// it is created, so objects later in the order can refer to earlier ones.
			for (int iObj = 0; iObj < objClassArray.length; iObj++) {
				if (om.getBaseClassCount(objClassArray[iObj]) > 0) {

					prepareCounter(om.getBaseClassCount(objClassArray[iObj]), objClassArray[iObj]);

					if (enableMultiThread) {
						processed = processObject(parser, objClassArray[iObj], om, jobManager);
						jobManager.waitForJobsToFinish();
						cat.info("Processed " + processed + " " + objClassArray[iObj] + " objects.");
					} else {
						processed = processObject(parser, objClassArray[iObj], om, null);
						cat.info("Processed " + processed + " " + objClassArray[iObj] + " objects.");
					}
				}
			}

			// These counts are added up through incrVersionCount and incrRenditionCount while the
			// content passes run.
			if (newVersionCount > 0) cat.info("Processed " + newVersionCount + " Version objects.");
			if (newRenditionCount > 0) cat.info("Processed " + newRenditionCount + " Rendition objects.");

			//Collection -- Imports the Collection
		    if (om.getBaseClassCount("Collection") > 0) {

				// Collections come after content because their links point to objects created in
				// the earlier passes.
				prepareCounter(om.getBaseClassCount("Collection"), "Collection");

		        if (enableMultiThread) {
					// create call back class and register it to XMLReaderHandler object
					XMLReaderCallbackImpl collCallback = new XMLReaderCallbackImpl("Collection");
					XMLReaderHandler collHandler = new XMLReaderHandler(collCallback, "Collection", jobManager, true);

					parser.parse(new File(filename), collHandler);
					jobManager.waitForJobsToFinish();
					// links are set in the main thread after all jobs finished
					collCallback.processLinks();
					cat.info("Processed " + collHandler.getCount() + " Collection objects.");
				} else {
					// create call back class and register it to XMLReaderHandler object
					XMLReaderCallbackImpl collCallback = new XMLReaderCallbackImpl("Collection");
					XMLReaderHandler collHandler = new XMLReaderHandler(collCallback, "Collection", true);

	                parser.parse(new File(filename), collHandler);
	                collCallback.processLinks();
					cat.info("Processed " + collHandler.getCount() + " Collection objects.");
				}
		    }

		    // Workspace -- Create new workspace objects
			if (om.getBaseClassCount("Workspace") > 0) {
				// Workspaces come last, after every class their links may point to.
				prepareCounter(om.getBaseClassCount("Workspace"), "Workspace");

				if (enableMultiThread) {
					// create call back class and register it to XMLReaderHandler object
				    XMLReaderCallbackImpl wsCallback = new XMLReaderCallbackImpl("Workspace");
				    XMLReaderHandler wsHandler = new XMLReaderHandler(wsCallback, "Workspace", jobManager, true);

					parser.parse(new File(filename), wsHandler);
					jobManager.waitForJobsToFinish();
					// links are set in the main thread after all jobs finished
					wsCallback.processLinks();
					cat.info("Processed " + wsHandler.getCount() + " DSWorkspace objects.");
				} else {
					// create call back class and register it to XMLReaderHandler object
				    XMLReaderCallbackImpl wsCallback = new XMLReaderCallbackImpl("Workspace");
				    XMLReaderHandler wsHandler = new XMLReaderHandler(wsCallback, "Workspace", true);

	                parser.parse(new File(filename), wsHandler);
	                wsCallback.processLinks();
					cat.info("Processed " + wsHandler.getCount() + " DSWorkspace objects.");
				}
			}

			// For CSV import, delete the converted tmp file
			if (isCSVImport && filename.endsWith(".tmp.xml")) {
				// Only a converted file whose name ends in ".tmp.xml" is deleted; the user's own
				// files are left alone.
				File curFile = new File(filename);

				if (curFile.exists() && curFile.delete()) {
					cat.trace(filename + " deleted.");
				}
			}

			//Change subscription setting back to original setting
			if ((om.getBaseClassCount("Subscription") > 0) && changeSubscription) {
				//subscription settings must be reverted now
				bean.setEnableSubscriptions(true, domain);
				cc.setConfig(bean, "123");
				cat.info("set enableSubscription to true");
				// Clearing bean stops the catch block from writing the setting a second time if a
				// later step throws.
				bean = null;
				cc = null;
			}

			cat.info("Done.");
		} catch (Exception e) {
            // Any exception ends the import here. run still goes on to the report and the error
            // summary and returns normally, and importFailed keeps the dump file.
            cat.error("DSImport Caught Exception: " + e.getMessage());
            if (cat.isDebugEnabled()) e.printStackTrace();
            importFailed = true;
            // put subscription notices back if they were turned off for this run
            if (changeSubscription && bean != null) {
                try {
                    bean.setEnableSubscriptions(true, domain);
                    cc.setConfig(bean, "123");
                    cat.info("set enableSubscription to true");
                } catch (Exception re) {
                    cat.error("Failed to set enableSubscription back to true: " + re.getMessage());
                }
            }
		}

        // The report lists every mapping in handleMap, including those restored from an earlier
        // run's dump.
        if (reportFilename != null) {
	        if (hasOption(pathOption)) {
	        	reportHandleMapping(reportFilename, "DS2, DS5");
	        } else {
	        	reportHandleMapping(reportFilename, "Before, After");
	    	}
    	}

        // Any object error keeps the dump file, so running the same command again resumes and
        // skips the objects already created.
        if (errorObject > 0) {
            cat.error(errorObject + " erroneous object detected in input file");
            cat.error("Error object handles report: -- Begin --");
            Iterator itr = errorObjectHandles.iterator();
            while (itr.hasNext()) {
                cat.error(itr.next());
            }
            cat.error("Error object handles report: --  End  --");
        } else { // completed with no process error
            // The dump file is removed only after a run with no object errors, no caught exception
            // and without -a; with -a it is kept for the next run.
            if (!appendImport && !importFailed) { // not processing append import
                deleteDumpFiles();
            }
        }

		final long endTimeMillis = System.currentTimeMillis();
		// Example: 3,725,000 ms gives hours 1, mins 62 - 60 = 2 and secs 3725 - 3600 - 120 = 5.
		final long hours = (endTimeMillis - startTimeMillis) / (60 * 60 * 1000);
		final long mins = (endTimeMillis - startTimeMillis) / (60 * 1000) - hours * 60;
		final long secs = (endTimeMillis - startTimeMillis) / (1000) - hours * 60 * 60 - mins * 60;

		// print out the duration information
		cat.trace("DSImport run duration " + hours + " hour(s) " + mins + " min(s) " + secs + " sec(s).");

		// print out Physical Memory (Heap) required by the import process
		cat.trace("DSImport peak memory " + maximumMemoryUsedBytes / 1024 + " KB.");
    }

    /**
    * Parse the xml data file,calculate and check the user license seat exceeded for each
    * user types. If user license seat are exceed, dsimport will log license seat
    * exceed message, and stop import process.
    */
    public int checkLicenseByUserLevel(SAXParser parser, String filename) {

        // These three arrays are read by the same index. For example, i = 1 pairs level "dsFull"
        // with DSFULL_SEAT_EXCEED and with the second license type.
        final String[] USER_LEVELS={ "cpx", "dsFull", "dsLimited", "imageManager", "minimum"};
        final int[] USER_LEVEL_CODES={
        		  CPX_SEAT_EXCEED,
        		  DSFULL_SEAT_EXCEED,
        		  DSLIMITED_SEAT_EXCEED ,
        		  IMAGAESTORE_SEAT_EXCEED ,
        		  READONLY_SEAT_EXCEED
        		  };
        final long[] USER_LICENSE_TYPE= new long[] {
				0x000000000000005eL, // CPX = 94
				0x000000000000005dL, // DSFull = 93
				0x000000000000005cL, // DSLimited = 92
				0x000000000000005bL, // ISL = 91
				0x000000000000005aL // readonly = 90
								};
        // Filled from getEnabledLimit, one entry per license type in the order of
        // USER_LICENSE_TYPE.
        int[] userLicenseLimit=new int[USER_LICENSE_TYPE.length];
        //file user level,domain,username,handle map
        HashMap newUserLevelMap=null;
        HashMap newUserActiveMap=null;

        //get user level from import data file and ds full user
        try {
            // This pass makes two maps keyed "domain:lowercased username": one from key to level
            // and one from key to isActive text.
            UserLevelHandler userLevelHandler = new UserLevelHandler();
            parser.parse(new File(filename), userLevelHandler);
            newUserLevelMap=userLevelHandler.getUserLevelMap();
            newUserActiveMap=userLevelHandler.getUserActiveMap();

		    if (cat.isDebugEnabled()) {
		        Iterator itr = newUserLevelMap.keySet().iterator();
		        String keyName = null;
		        while (itr.hasNext()) {
		            keyName = (String)itr.next();
		            cat.debug("Domain:UserName <"+keyName+"> level="+newUserLevelMap.get(keyName));
		        }
		    }

            // Server users are keyed the same way as users from the file. Example: user "Alice" in
            // domain "corp" gives "corp:alice". A match moves the key out of newUserLevelMap into
            // duplicatedUser together with the server's level.
            DSSelectSet select = new DSSelectSet( new String[] {"username","domain","userLevel"});
            DSObjectIterator allUsers = dssession.instances("User", select);
            DSUser user;
            //HashMap duplicatedUser contain domain:username, user level.
            HashMap duplicatedUser=new HashMap();
	    	while(allUsers.hasNext()){
	    		user=(DSUser)allUsers.nextObject();
	    		// System objects are skipped, so built-in accounts never count as duplicates.
	    		if (Utils.isSysObject(user.getHandle())) continue;
	    		String username=user.getUserName();
	    		String domain=user.getDomain();
	    		String key=domain+":"+username.toLowerCase();
	    		if (newUserLevelMap.containsKey(key)){
	    			duplicatedUser.put(key, user.getUserLevel());
	    			newUserLevelMap.remove(key);
	    		}
	    	}
	        //duplicatedUser holds imported users that already exist
            //newUserLevelMap now holds only new users

            //Calculate user levels for new import external user
            Iterator newUserName=newUserLevelMap.keySet().iterator();
            HashMap newUserCountMap=new HashMap();
            while (newUserName.hasNext()){
            	put2CountMap(newUserCountMap, (String) newUserLevelMap.get((String)newUserName.next()) );
            }
            Iterator newActiveUserName=newUserActiveMap.keySet().iterator();
            // Counts new users per level when their isActive text is "true", ignoring case. Keys
            // of users already on the server are still in newUserActiveMap but not in
            // newUserLevelMap, so they fall under a null key that the level loop never reads.
            HashMap newActiveUserCountMap=new HashMap();
            while (newActiveUserName.hasNext()){
            	String uname=(String)newActiveUserName.next();
            	if (((String)newUserActiveMap.get(uname)).equalsIgnoreCase("true"))
            		put2CountMap(newActiveUserCountMap, (String) newUserLevelMap.get(uname) );
            }

            for (int i=0;i<USER_LICENSE_TYPE.length; i++){
            	userLicenseLimit[i]=dssession.getEnabledLimit(USER_LICENSE_TYPE[i]);
            	cat.debug("Level "+USER_LEVELS[i]+" limit="+userLicenseLimit[i]);
            }

            // With NOT_DEFINED, any user who already exists stops the import with
            // LICENSE_FATAL_ERROR, after the duplicates are listed. With USE, duplicates are
            // allowed and only new active users count against seats.
            if (nameRec == NOT_DEFINED || nameRec == USE){

            	//Check duplicated user level data.
            	if (nameRec == NOT_DEFINED && duplicatedUser.size()>0 ){
            		cat.warn("Following "+duplicatedUser.size()+" imported users has the duplicate username with existing users");
    	        	Iterator dupUsers=duplicatedUser.keySet().iterator();
    	        	while (dupUsers.hasNext()){
    	        		String uName=(String)dupUsers.next();
    	        		cat.warn("Domain:User ["+uName+"] UserLevel="+duplicatedUser.get(uName));
    	        	}
    	        	cat.warn("If these users are same with existing user, please add \"-n use\" option to import again.");
    	        	cat.warn("If these users are different with existing user, please rename the username in XML file and try to import again.");
                    return LICENSE_FATAL_ERROR;
            	}
                // Example: a dsFull limit of 100 with 95 active users already on the server and 6
                // new active users in the file gives 101, which is above 100, so
                // DSFULL_SEAT_EXCEED is returned. A level with no new active users is never
                // queried.
                for (int i=0;i<USER_LEVELS.length; i++){
                	String key=USER_LEVELS[i];
                	Integer curCount=(Integer)newActiveUserCountMap.get(key);
                	int new_ext_active= (curCount==null)?0:curCount.intValue();
                	if (new_ext_active!=0) {
		            	int int_active= dssession.getUserLevelCount(USER_LEVELS[i],true);
		            	if (new_ext_active+int_active > userLicenseLimit[i]){
		            		cat.error( "License seat for user level "+USER_LEVELS[i]
		                                +" exceed. DSImport need "+(new_ext_active+int_active)+" seats." +
		                                        " But system only licensed "+userLicenseLimit[i]+ " seats."+
		                                        " new_ext_active="+new_ext_active+" int_active="+int_active );
		                    return USER_LEVEL_CODES[i];
		            	}
		            }
            	}
            }
            else if (nameRec == MUST_EXIST){
            	// With MUST_EXIST, every user in the file must already exist. Any new one stops
            	// the import, and since no user is created, no seats are counted.
            	if (newUserLevelMap.size()>0){
            		cat.warn("Following "+newUserLevelMap.size()+" imported users can't matched with existing users");
    	        	Iterator newUsers=newUserLevelMap.keySet().iterator();
    	        	while (newUsers.hasNext()){
    	        		String uName=(String)newUsers.next();
    	        		cat.warn("Domain:User ["+uName+"] UserLevel="+newUserLevelMap.get(uName));
    	        	}
                    cat.warn("Please make sure the imported user already existing in the target DocuShare system if import with \"-n must_exist\" option.");
                    return LICENSE_FATAL_ERROR;
            	}
            }
        } catch (Exception e) {
            // An exception during the check is only logged, and LICENSE_SEAT_OK is returned so the
            // import goes on.
            cat.error("DSImport.checkLicenseByUserLevel(file=" + filename + ") met exception:" + e.getMessage());
        }
        return LICENSE_SEAT_OK;
    }

    /**
     * Count occurrences of the given key in the map.
     */
    public void put2CountMap( HashMap countMap, String key){
    	// Example: counting keys "dsFull", "dsFull", "cpx" leaves {dsFull=2, cpx=1}. A null key is
    	// counted like any other key.
    	if( countMap.containsKey( key ) ) {
            int count=((Integer)countMap.get(key)).intValue();
            countMap.put (key, new Integer(count+1));
        } else {
            countMap.put (key, new Integer(1));
        }
    }

    /**
     * Restores handle mappings from the dump file and finds which base class was being imported
     * when the earlier run stopped. Mappings whose new object no longer exists are dropped so
     * those objects are imported again. If the run stopped inside a document, that document's
     * mappings are removed and its partial object is expunged. Failures are logged at debug level
     * and the import starts with whatever was restored.
     */
    public void resumeProcess() {
        cat.info("Resume from the broken point");
        try{
            int cnt1=0;
            String[] hMap=null;
            String srch=null;
            String dest=null;
            // The dump file is a series of serialized String[2] records, each holding an original
            // handle and a new handle. They are written by addToHandleMap.
            FileInputStream s= new FileInputStream(dumpFilename);
            ObjectInputStream in=null;
            in= new ObjectInputStream(s) {
                // Only String and String[] are resolved. Any other class, or any proxy class,
                // makes readObject throw InvalidClassException; the loop logs it and moves to the
                // next read.
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!"[Ljava.lang.String;".equals(name) && !"java.lang.String".equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in handle map dump file");
                    }
                    return super.resolveClass(desc);
                }

                protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in handle map dump file");
                }
            };
            cat.debug("Resume s.ava="+s.available());
            // Reading stops once the file stream reports no bytes left. A record that fails to
            // read is logged and counted, and the loop goes on.
            while (s.available()>0){
                cat.debug("Resume: s.ava="+s.available()+" cnt1="+cnt1);
                try{
                    hMap=(String[]) in.readObject();
                    cat.debug("Resume: map srch="+hMap[0]+" dest="+hMap[1]+" ava="+s.available());
                    srch=hMap[0];
                    dest=hMap[1];
                    // only mappings whose destination object still exists are restored,
                    // others will be imported again
                    if(ImportUtil.isExtObjectValid(dssession, dest, false)){
                    	handleMap.put(srch,dest);
                    	mapObjList.add(srch);
                    }
                    else{
                        cat.debug("Resume: dest handle not exist " + dest);
                    }
                }catch(Exception e){
                    cat.debug("Resume: Read input handle map meet exception:" + e.getMessage());
                }
                cnt1++;
            }
            in.close();
            // The base class comes from the last restored handle. An empty list throws here; the
            // outer catch logs it, and the import then runs with no restored mappings.
            lastObjClass = ImportUtil.baseClassNameFromHandle((String)mapObjList.get(mapObjList.size()-1));
            String lastClass = lastObjClass;

            // only User/Group/Collection objects are rebuilt for link resuming
            if (!(lastClass.equals("User") ||
		    lastClass.equals("Group") ||
		    lastClass.equals("Collection"))) {
                lastObjClass = null;
            }
            String lastdocHand = null;
            // A stop during a Document, Version or Rendition means the document may be incomplete.
            // Its mappings are removed so it is imported again, and the created object is
            // expunged. When getObject fails, the document is logged as not found and nothing is
            // expunged.
            if (lastClass.equals("Document") ||
                lastClass.equals("Version")||
                lastClass.equals("Rendition")) {
                try{
                    lastdocHand = getLastDocumentHandle();
                    cat.debug("Resume: lastdocHand=" + lastdocHand);
                    dssession.getObject(new DSHandle(lastdocHand), DSSelectSet.NO_PROPERTIES);

                    if(dssession.expungeObject(new DSHandle(lastdocHand), DSSelectSet.NO_PROPERTIES)== null){
                        cat.debug("Resume: " + lastdocHand + " was not expunged.");
                    }else{
                        cat.debug("Resume: " + lastdocHand + " was expunged.");
                    }

                }
                catch(DSException d){
                    cat.debug("Resume: " + lastdocHand + " was NOT FOUND.");
                }
            }


        } catch (Exception e) {
            cat.debug("Resume: Read dump file meet exception " + e.getMessage());
        }
        if (handleMap == null) handleMap = new HashMap();

    }

    /**
     * Removes the trailing mappings back to and including the last Document
     * and returns the last removed destination handle.
     */
    public static String getLastDocumentHandle() {
        String key = null;
        String val = null;
        String baseClass = null;
        // Example: with mapObjList ending [Document A, Version B, Version C], the loop removes C's
        // mapping, then B's, then A's and stops at A. It returns A's new handle. Entries stay in
        // mapObjList; only handleMap loses them. With no Document, the loop runs down to index 0.
        int i = mapObjList.size();
        do {
            i--;
            key = (String)mapObjList.get(i);
            baseClass = ImportUtil.baseClassNameFromHandle(key);
            if (handleMap.containsKey(key)) {
                cat.debug("Resume: Remove " + key);
                val = (String)handleMap.remove(key);
            }
        } while (i > 0 && !baseClass.equals("Document"));
        return val;
    }

    public static void deleteDumpFiles() {
        // Called only after a run with no object errors and no caught exception, and never with
        // -a, so the next run of the same file starts fresh.
        File fn = new File(dumpFilename);
        fn.delete();
    }

    /**
     * Progress state for the current pass: total and className come from prepareCounter,
     * runningNumber is advanced by addToHandleMap, and progress is logged every checkAgaint
     * objects.
     */
    static int total = 0;
    static int runningNumber = 0;
    static int checkAgaint = 1000;
    /**
     * Holds the count returned by the last processObject call, used in run's summary lines.
     */
    static int processed = 0;
    static String className = null;

    /**
     * The parameters shadow the static fields, so they are assigned through this.
     */
    private void prepareCounter(int total, String className) {
   		this.total = total;
		runningNumber = 0;
		this.className = className;
    }


	/**
	 * Stores a mapping and, when the original handle had none before, appends it to the dump file
	 * as one String[2] record. A new run and a resumed run use different stream classes for the
	 * append. Errors while writing the dump are ignored, so the import goes on without that
	 * record.
	 */
	public static void addToHandleMap(String originalHandle, String createdDSHandle) {
		cat.info(originalHandle + " -> " + createdDSHandle);
		Object originalKey = handleMap.put(originalHandle, createdDSHandle);

		String[] strs = new String[2];
		strs[0] = originalHandle;
		strs[1] = createdDSHandle;

        if (originalKey == null) { // no previous value
            // adding a new handle mapping
            if (!resume) {
                // new dmp
                try {
                    FileOutputStream fs = new FileOutputStream(dumpFilename, true);
                    ObjectOutputStreamWithHeader o = new ObjectOutputStreamWithHeader(fs);
                    o.writeObject(strs);
                    o.flush();
                    o.close();
                } catch (Exception e) {
                }
            } else {
                // resume from dmp
                try {
                	FileOutputStream fs = new FileOutputStream(dumpFilename, true);
                    ObjectOutputStreamWithoutHeader o = new ObjectOutputStreamWithoutHeader(fs);
                    o.writeObject(strs);
                    o.flush();
                    o.close();
                } catch (Exception e) {
                }
            }
        }

		// Versions and renditions are left out of progress. Example: with total 2500, progress is
		// logged at 1000 and 2000. With total 2000, the 2000 line is skipped because it equals
		// total.
		if (originalHandle.startsWith("Version") ||
			originalHandle.startsWith("Rendition")) {
			// no need to show these object
		} else {
			runningNumber++;
			if (runningNumber != 0 && runningNumber % checkAgaint == 0) {
				if (runningNumber != total) {
					cat.info("Processing " + className + " objects ... ... " + runningNumber + "/" + total);
				}
			}
		}
	}

    /**
     * Process objects of the given base class whose links are set right after creation.
     */
	protected int processObject(SAXParser parser, String cn, ObjectIndexMapHandler om, ImportJobManager jobManager)
								throws SAXException, IOException
	{
		XMLReaderHandler oHandler;

        // Returns 0 when the file has no objects of this class. Otherwise the handler is built
        // with or without the job manager, and the handler's count is returned once the parse
        // ends.
        if (om.getBaseClassCount(cn) > 0) {
			// create call back class and register it to XMLReaderHandler object
        	XMLReaderCallbackImpl callback = new XMLReaderCallbackImpl(cn);
        	if (jobManager == null) {
        		oHandler = new XMLReaderHandler(callback, cn, true);
        	} else {
        		oHandler = new XMLReaderHandler(callback, cn, jobManager, true);
        	}

	        try {
	    		parser.parse(new File(filename), oHandler);
	        } catch (SAXException saxn) {
				// The message gives how many objects were processed before the failure and the
				// class and text of any wrapped exception. The exception is then rethrown so run's
				// catch ends the import.
				StringBuffer sb = new StringBuffer();
				sb.append("Processed " + oHandler.getCount() + " " + cn + " objects,"
                    + " interrupted by exception: " + saxn.getMessage());
				if (saxn.getException() != null) {
					Exception rootE = saxn.getException();
					sb.append(" Embedded exception: "
							+ rootE.getClass().getName()
							+ " " + rootE.getMessage());
				}
				cat.error(sb.toString());
				throw saxn;
			}
			return oHandler.getCount();
        }
		return 0;
    }

    /**
     * groupMap format: Map<groupTitle, Vector<groupInfo>>
     * groupInfo anatomy: [ownerName, ownerDomain, groupHandle]
     */
    private void createGroupMap() throws DSException {
		// Each group is listed under its title, so groups that share a title collect in one
		// Vector. Example: two "Staff" groups with different owners give one entry holding two
		// [ownerName, ownerDomain, groupHandle] arrays.
		DSObjectIterator groups = dssession.instances("Group", new DSSelectSet("title"));
		// When the server has no groups, groupMap keeps its earlier value, which is null on a
		// first run.
		if (groups.size() <= 0) return;
		groupMap = new HashMap();

		DSObject group = null;
		DSUser user = null;
		String title;
		Vector members = null;
		while (groups.hasNext()) {
			group = groups.nextObject();
			if (Utils.isSysObject(group.getHandle())) continue;
			title = group.getTitle();
			if (groupMap.containsKey(title)) {
				members = (Vector)groupMap.get(title);
			} else {
				members = new Vector();
			}
			// A group whose owner cannot be read is logged and left out of the map.
			try {
				user = (DSUser)group.getOwner(new DSSelectSet(new String[] {"username", "domain"}));
				members.addElement(new String[] {user.getUserName(), user.getDomain(), group.getHandle().toExternalForm()});
				groupMap.put(title, members);
			} catch (Exception e) {
                cat.error("Exception in create group map, handle=" + group.getHandle().toExternalForm());
				continue;
			}
		}
    }

	private int newUserLimit() throws DSLicenseException, DSException {
        int newuser = 0;
        int limit = 0;
        int active = 0;

		try {
			limit = dssession.getEnabledLimit(16L);
		} catch (Exception e) {
			throw new DSLicenseException(e);
		}
		// A limit of Integer.MAX_VALUE is returned unchanged, with no subtraction. Otherwise, for
		// example, a limit of 50 with 42 users counted gives 8.
		if (limit != Integer.MAX_VALUE) {
            active = dssession.getInstanceCount("User",false);
            return limit - active;
        }
		return limit;
    }

	/**
	 * One instance serves one base-class pass. allObjects collects the objects whose links wait
	 * for processLinks, and it is a synchronized list because worker threads add to it.
	 */
	class XMLReaderCallbackImpl implements XMLReaderCallback {

		private String matchingBaseClassName = null;
		public List allObjects = Collections.synchronizedList(new ArrayList());

		private DSLogger cat = DSLogger.getInstance(XMLReaderCallbackImpl.class);

		public XMLReaderCallbackImpl(String matchingBaseClassName) {
			this.matchingBaseClassName = matchingBaseClassName;
		}

		/**
		 * Returns true only when the node was processed in this call; it returns false for nodes
		 * skipped as already mapped, nodes not chosen by -i, and a missing class name.
		 */
		public boolean processObjectNode (Node objectNode) throws SAXException {
			if (matchingBaseClassName == null) {
				cat.warn("No matching base class name means no processing.");
				return false;
			}

			String curHandle = ImportUtil.getNodePropValue(objectNode, "handle");
			// A handle that is already mapped is never created again. If its base class matches
			// lastObjClass, an import object is rebuilt on the mapped handle and queued so
			// processLinks sets its links again; the earlier run may have stopped before that
			// step.
			if (handleMap.containsKey(curHandle)) {
				cat.debug("Resume: curHandle " + curHandle + " is already proceesed. lastObjClass=" +
					lastObjClass + " base=" + ImportUtil.baseClassNameFromHandle(curHandle));
				String newkey = (String)handleMap.get(curHandle);
				cat.debug("Resume: Mapped curHandle =" + newkey);

				// build the import object if the last
				// object was interrupted during the previous import
				// in order to resume its links
				if (ImportUtil.baseClassNameFromHandle(curHandle).equals(lastObjClass)) {
					try {
						cat.debug("Resume: before recreate import obj allobj.size=" + allObjects.size());
						DSImportObject impObj = new DSImportObject(objectNode, dssession,
                            operation, newkey, isImport);
						cat.debug("Resume: after recreate import obj");

						allObjects.add(impObj);
						cat.debug("Resume: add " + curHandle + " into allObjects");
					}
					catch(Exception e) {
						cat.debug("Resume: recreate import obj meet exception " + e.getMessage());
					}
				}

				return false;
			}

            // With -i, every node other than the chosen handle is skipped, and the chosen one is
            // processed without the resume retry logic.
            if (isSingleImport) {
            	if (singleObjHandle.equals(curHandle)) {
                	processTypeSpecific(objectNode);
                    return true;
                } else {
                	return false;
                }
            }
			if (isImport) {
				processTypeSpecific(objectNode);
			} else {
				// On failure, the object with the node's original handle is expunged if it exists,
				// and the node is processed once more. A failure on this second try propagates.
				try {
					processTypeSpecific(objectNode);
				} catch (Exception e) {
					// on failure, expunge the object if it exists and process it again
					try {
						cat.info("Resume: try to import the node " + curHandle + " again.");
						dssession.getObject(new DSHandle(curHandle), DSSelectSet.NO_PROPERTIES);

						if(dssession.expungeObject(new DSHandle(curHandle), DSSelectSet.NO_PROPERTIES) == null){
							cat.debug("Resume: " + curHandle + " was not expunged.");
						}else{
							cat.debug("Resume: " + curHandle + " was expunged.");
						}
					}
					catch(DSException d){
						cat.debug("Resume: " + curHandle + " was NOT FOUND.");
					}
					processTypeSpecific(objectNode);

					// A success after the retry undoes the error count that the first failed
					// attempt recorded in processTypeSpecific.
					if (errorObjectHandles.remove(curHandle)) errorObject--; // error recovered
				}
			}

			return true;
		}

		/**
		 * Picks the import object type by base class and creates the object. Documents and the
		 * classes in the last group set their links at once. Users, groups, bulletins, weblog
		 * entries, collections and workspaces are queued in allObjects, and processLinks sets
		 * their links after the whole pass.
		 */
		private void processTypeSpecific(Node objectNode) throws SAXException {

			if(cat.isTraceEnabled()){
				long curMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				if(maximumMemoryUsedBytes < curMemory){
					maximumMemoryUsedBytes = curMemory;
				}
				trace_total_imported++;
			}

			try {
				if (matchingBaseClassName.equals("User")) {
					DSUserObject userObject = new DSUserObject(dssession, objectNode, operation, isImport);
					userObject.process();

					// allObjects is a synchronizedList, and its lock is the list itself, so this
					// block uses the same monitor as the list's own methods.
					synchronized(allObjects) {
						allObjects.add(userObject);
					}

				} else if (matchingBaseClassName.equals("Group")) {
					DSGroupObject groupObject = new DSGroupObject(dssession, objectNode, operation, isImport);
					groupObject.process();
					synchronized(allObjects) {
						allObjects.add(groupObject);
					}
				} else if (matchingBaseClassName.equals("Bulletin") ||
					matchingBaseClassName.equals("WeblogEntry")) {
					DSImportObject bulletinObject = new DSImportObject(dssession, objectNode, operation, isImport);
					bulletinObject.process();
					synchronized(allObjects) {
						allObjects.add(bulletinObject);
					}
				} else if (matchingBaseClassName.equals("Document")) {
					DSDocumentObject documentObject = new DSDocumentObject(dssession, objectNode, operation, isImport);
					documentObject.process();
					documentObject.setLinks();
				} else if (matchingBaseClassName.equals("Collection")) {
					DSImportObject collectionObject = new DSImportObject(dssession, objectNode, operation, isImport);
					collectionObject.process();
					synchronized(allObjects) {
						allObjects.add(collectionObject);
					}
				} else if (matchingBaseClassName.equals("Workspace")) {
					DSWorkspaceObject workspaceObject = new DSWorkspaceObject(dssession, objectNode, operation, isImport);
					workspaceObject.process();
					synchronized(allObjects) {
						allObjects.add(workspaceObject);
					}
				} else if (matchingBaseClassName.equals("Event") ||
					matchingBaseClassName.equals("Calendar") ||
					matchingBaseClassName.equals("Wiki") ||
					matchingBaseClassName.equals("WikiPage") ||
					matchingBaseClassName.equals("Weblog") ||
					matchingBaseClassName.equals("BulletinBoard") ||
					matchingBaseClassName.equals("URL") ||
					matchingBaseClassName.equals("Subscription") ||
					matchingBaseClassName.equals("SavedQuery") ||
					matchingBaseClassName.equals("MailMessage")) {
					DSImportObject importObject = new DSImportObject(dssession, objectNode, operation, isImport);
					importObject.process();
					importObject.setLinks();
				} else {
					// An unsupported class is not a DSException, so it skips the error counting
					// below and stops the parse directly.
					throw new SAXException("Unsupported class " + matchingBaseClassName);
				}
			} catch (DSException dse) {
				String msg = "Import creation/process " + ImportUtil.getNodePropValue(objectNode, "handle") + " failed. " + dse.getMessage();
				errorObject++;
				String handle = ImportUtil.getNodePropValue(objectNode, "handle");
				errorObjectHandles.add(handle);
				if (!force && isImport) {
					cat.info("Import will terminate, please try '-f' option if you want ignore the error and continue." + dse.getMessage());
					throw new SAXException(msg, dse);

				} else {
					cat.error(msg + dse.getMessage() + " Continue with next object. Please contact DocuShare Support.");
				}
			}
		}

		/**
		 * Only the classes that processTypeSpecific queues may call this. run calls it after the
		 * parse, and after waitForJobsToFinish in multi-thread mode, so no worker adds to
		 * allObjects while it is iterated. The first DSException stops the remaining link work.
		 */
		public void processLinks()  throws SAXException {

			if (!(matchingBaseClassName.equals("User") ||
				matchingBaseClassName.equals("Group") ||
				matchingBaseClassName.equals("Collection") ||
				matchingBaseClassName.equals("Bulletin") ||
				matchingBaseClassName.equals("WeblogEntry") ||
				matchingBaseClassName.equals("Workspace"))) {
				throw new SAXException("Not supposed to call this except User/Group/Collection/Bulletin/WeblogEntry objects.");
			}

			cat.debug("Going to start link setting for " + matchingBaseClassName + " object.");

			final long startTimeMillis = System.currentTimeMillis();

			DSImportObject impObj = null;
			int count = 0;
			for (Iterator itr = allObjects.iterator(); itr.hasNext(); ) {
				 impObj = (DSImportObject)itr.next();

				 try {
					// setLinks for all Objects
					impObj.setLinks();
					count++;
				 } catch (DSException dse) {
					 throw new SAXException("Problem with processLinks() ", dse);
			    }
			}

			cat.debug("Processed " + count + " link setting for " + matchingBaseClassName + " objects.");

			final long endTimeMillis = System.currentTimeMillis();
			// Timing is logged only when link setting takes longer than one second.
			if (endTimeMillis - startTimeMillis > 1000) {
				cat.trace("Execution time of link setting = " + ((endTimeMillis - startTimeMillis) / 1000) + " sec.");
			}
		}
	}

    //handler for processing ObjectIndex data
	class ObjectIndexMapHandler extends DefaultHandler {

       final String NODETAG = "dsobject";
       final String BASECLASSNAMEATTRIBUTE = "baseClassname";
       final String HANDLE = "handle";
	   final Integer ZERO = new Integer(0);

	   /**
	    * result maps base class to (handle -> 0), and baseclass_count maps base class to the
	    * number of dsobject elements. Example: three User nodes, one with id 2, give count 3 but
	    * only two handles in result.
	    */
	   Map result = new HashMap();
	   Map baseclass_count = new HashMap();

        // event handler
        public ObjectIndexMapHandler() {

        }

        // SAX DocumentHandler methods
        public void startElement(String namespaceURI, String lName, String qName, Attributes attrs)
												throws SAXException {
            String eName = lName; // element name

            // Without namespace awareness the local name is empty, so the qualified name is used.
            if ("".equals(eName)) eName = qName; // namespaceAware = false
            String baseClassName = null;
            String handle = null;
            if (eName.equals(NODETAG)) {
                if (attrs != null) {
		            for (int i = 0; i < attrs.getLength(); i++) {
						String aName = attrs.getLocalName(i); // Attr name
						if ("".equals(aName)) aName = attrs.getQName(i);
		                if (BASECLASSNAMEATTRIBUTE.equals(aName)) {
			                baseClassName= attrs.getValue(i);
		                }
		                if (HANDLE.equals(aName)) {
			                handle = attrs.getValue(i);
						}
		            }
		            putIntoObjectIndexMap(handle, baseClassName);
		            incrementCountMap(baseClassName);
                }
            }
        }

		private void putIntoObjectIndexMap(String handle, String baseClassName) {
			//built-in objects, like root, admin etc, are skipped
			if (ImportUtil.idFromHandle(handle) < 10) {
				cat.trace("Skipped " + handle + " from being put into ObjectIndexMap.");
				return;
			}

			if (result.containsKey(baseClassName)) {
				Map objectIdMap = (Map)result.get(baseClassName);
				objectIdMap.put(handle, ZERO);
			} else {
				Map objectIdMap = new HashMap();
				objectIdMap.put(handle, ZERO);
				result.put(baseClassName, objectIdMap);
			}
		}

		public Map getObjectIndexMap() {
		    return result;
		}

		private void incrementCountMap(String baseClassName) {
			Integer tmp = (Integer)baseclass_count.get(baseClassName);
			if (tmp == null) {
				baseclass_count.put(baseClassName, new Integer(1));
			} else {
				int t = tmp.intValue();
				t++;
				baseclass_count.put(baseClassName, new Integer(t));
			}
		}

		/**
		 * Returns 0 for a class not seen in the file; run relies on this to skip passes.
		 */
		public int getBaseClassCount(String baseClassName) {
			Integer tmp = (Integer)baseclass_count.get(baseClassName);
			int t = 0;
			if (tmp != null) {
				t = tmp.intValue();
			}
			return t;
		}

		public void endDocument() throws SAXException {
			if (cat.isTraceEnabled()) {
				Iterator itr = result.keySet().iterator();
				String key = null;
				while (itr.hasNext()) {
					key = (String)itr.next();
					Map tmp = (Map)result.get(key);
					cat.trace("ObjIndex for " + key + " has " + tmp.size() + " handles.");
				}
			}
		}
	}

    /**
     * Collects userLevel, domain, username and isActive for each User object in the file. A start
     * tag chooses which field the next text fills; the end tag stores the collected text in that
     * field. The end of the User object saves the entry and resets the fields.
     */
    class UserLevelHandler extends DefaultHandler {

	    /**
	     * 0 means collect nothing. 1 is userLevel, 2 domain, 3 username and 4 isActive, chosen by
	     * the prop's name attribute.
	     */
	    int startPropValueCollect=0;
	    /**
	     * Set when a dsobject has baseClassname "User", and cleared at the end of that dsobject.
	     * While it is false, text is ignored.
	     */
	    boolean isUserObject=false;

        final String DSOBJECTTAG = "dsobject";
        final String PROPERTYTAG = "prop";
        final String BASECLASSNAMEATTRIBUTE = "baseClassname";
        final String HANDLEATTRIBUTE= "handle";
        final String NAMEATTRIBUTE= "name";
        final String DEFAULTDOMAIN= "DocuShare";

        String userDomain="";
        String userName="";
        String userLevel="";
        String userHandle="";
        String isActive="";



        //HashMap<domain:username,userLevel>
        HashMap userLevelMap=new HashMap();
        HashMap userActiveMap=new HashMap();
        private StringBuffer sb = new StringBuffer();

        public void startDocument() {

        }
        public HashMap getUserLevelMap(){
        	return userLevelMap;
        }

        public HashMap getUserActiveMap(){
        	return userActiveMap;
        }

        public void endDocument() {}

        public void startElement(String namespaceURI, String lName, // local name
                String qName, // element name
                Attributes attrs) {
            String eName = lName; // element name
            if ("".equals(eName)) eName = qName; // namespaceAware = false

            if (eName.equals(DSOBJECTTAG)) {
                if (attrs != null) {
                    for (int i = 0; i < attrs.getLength(); i++) {
                        String aName = attrs.getLocalName(i); // Attr name
                        if ("".equals(aName)) aName = attrs.getQName(i);
                        if (BASECLASSNAMEATTRIBUTE.equals(aName)) {
                        	if (attrs.getValue(i).equals("User"))
                            	isUserObject=true;
                        }
                        else if (HANDLEATTRIBUTE.equals(aName)) {
                            userHandle = attrs.getValue(i);
                        }
                    }
                }
            }
            // The prop tag is matched on qName alone, not on the local name as the dsobject check
            // above does.
            if (isUserObject && qName.equals(PROPERTYTAG)) {
            	if (attrs != null) {
            		int nAttr=attrs.getLength();
            		if (nAttr>0){
            			for (int i=0;i<nAttr;i++){
            				if (attrs.getQName(i).equals(NAMEATTRIBUTE)) {
                				String v =attrs.getValue(i);
                				if (v.equals("userLevel")) startPropValueCollect = 1;
                				else if (v.equals("domain")) startPropValueCollect = 2;
                				else if (v.equals("username")) startPropValueCollect = 3;
                				else if (v.equals("isActive")) startPropValueCollect = 4;
                			}
            			}
            		}
            	}
            }
            // flush(false) never stores anything; it only clears the buffer, so text before a
            // nested start tag is dropped.
            flush(false);
        }

        /**
         * Stores the user level and active flag under "domain:username".
         *
         * @param userLevel
         * @param username
         * @param domain
         */
        private void putIntoUserLevelMap(String userLevel, String username, String domain, String userhand, String isActive){

        	// Same key form as the server-user key in checkLicenseByUserLevel. Only the username
        	// is lowercased, so "corp:Alice" becomes "corp:alice" while domain case stays as
        	// given.
        	String key=domain+":"+username.toLowerCase();

        	// system account handles below 10 are skipped
        	if( ImportUtil.idFromHandle(userhand) < 10 ) {
        		cat.trace("Skipped " + userhand + " from being put into UserLevelMap.");
        		return;
        	}

        	userLevelMap.put(key, userLevel);
        	userActiveMap.put(key, isActive );
        }

        public void endElement(String namespaceURI, String sName, String qName) {
            // flush(true) stores the collected text in the field chosen by startPropValueCollect.
            // Example: <prop name="username">Alice</prop> sets userName to "Alice". The code is
            // then reset so later text is ignored.
            flush(true);
            startPropValueCollect = 0;
            if (isUserObject && qName.equals(DSOBJECTTAG)) {
            	// a user object without domain uses DocuShare as default domain
            	if (userDomain.length()<=0) userDomain=DEFAULTDOMAIN;
                // Users without a level or a username are left out. isActive may be empty and is
                // stored as "", which never counts as active.
                if (userLevel.length()>0 && userDomain.length()>0 && userName.length()>0) {
                	putIntoUserLevelMap(userLevel, userName, userDomain, userHandle, isActive);
                }
                userLevel="";
                userDomain="";
                userName="";
                isActive="";
                isUserObject=false;
            }
        }

        public void ignorableWhitespace(char buf[], int offset, int len) {
        }

        public void processingInstruction(String target, String data) {
        }

        /**
         * Collects the text content of the current user object.
         */
        public void characters(char buf[], int offset, int len) throws SAXException {
        	// Text outside User objects is never buffered, so other objects cost no memory here.
        	if( isUserObject )
        		sb.append(buf, offset, len);
        }

        private void flush(boolean last) {
        	if( isUserObject ){
	            String s = sb.toString();
	            // Text is stored only at an end tag, only when it is non-empty and only while a
	            // property is chosen; in every case the buffer is cleared afterwards.
	            if (s.length()>0 && startPropValueCollect>0 && last){
	            	switch (startPropValueCollect){
	            	case 1:
	            		userLevel=s;
	            		break;
	            	case 2:
	            		userDomain=s;
	            		break;
	            	case 3:
	            		userName=s;
	            		break;
	            	case 4:
	            		isActive=s;
	            		break;
	            	default:
	            		;
	            	}
	            }
	            sb = new StringBuffer();
        	}
        }
    }

	/**
	 * Checks that the classes and properties used in the import XML are defined
	 * in the schema of the destination server.
	 */
	public class XMLSchemaCompareServerHandler extends DefaultHandler {
		//Possible tags
		private final String BASECLASSNAME = "baseClassname";
		private final String CLASSNAME = "classname";
	
		/**
		 * Counts open elements. A dsobject is checked only at depth 1, directly under the root, so
		 * nested dsobject elements are not compared.
		 */
		private int nodeDepth = 0;
		/**
		 * Starts at 8, becomes 1105 once a class lookup has run and 1106 for an unknown property.
		 * run uses it when the SAXException wraps no other exception.
		 */
		private int errorCode = 8;
	
		/**
		 * Each class name is compared only at its first object. Later objects of the same class do
		 * not start property collection.
		 */
		private Set classProcessed = new HashSet();
	
		private String currentClassName;
		private String currentBaseClassName;
		private Set currentProperties = new HashSet();
	
		private boolean isReadingProp = false;
	
		private DSSession mySession;
	
		public XMLSchemaCompareServerHandler(DSSession s) {
			mySession = s;
		}
	
		public int errorCode() {
			return errorCode;
		}
	
		public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException {
			String eName = lName;
	
			if ("".equals(eName)) eName = qName;
	
			if ("dsobject".equals(eName) && nodeDepth == 1) {
				if (attrs != null) {
					for (int i = 0; i < attrs.getLength(); i++) {
						String aName = attrs.getLocalName(i);
	
						if ("".equals(aName)) aName = attrs.getQName(i);
	
						if (BASECLASSNAME.equals(aName)) currentBaseClassName = attrs.getValue(i);
						if (CLASSNAME.equals(aName)) currentClassName = attrs.getValue(i);
					}
				}
				// Both attributes are required on every top-level dsobject. A missing one stops
				// the schema pass, and run reports it with the current errorCode.
				if (currentBaseClassName == null)
					throw new SAXException("Base class name not found in <dsobject> node.");
	
				if (currentClassName == null)
					throw new SAXException("Class name not found in <dsobject> node.");
	
				if (!classProcessed.contains(currentClassName)) {
					classProcessed.add(currentClassName);
					isReadingProp = true;
				}
			}
			if (isReadingProp && "prop".equals(eName)) {
				String propName = null;
				boolean instance = false;
	
				if (attrs != null) {
					for (int i = 0; i < attrs.getLength(); i++) {
						String aName = attrs.getLocalName(i); // Attr name
						if ("".equals(aName)) aName = attrs.getQName(i);
						if ("name".equals(aName)) propName = attrs.getValue(i);
						if ("instance".equals(aName)) instance = Boolean.valueOf(attrs.getValue(i)).booleanValue();
					}
				}
				//we need to compare only property which are non-external
				if (!instance)currentProperties.add(propName);
			}
			// Depth is raised after the checks, so the root element is seen at depth 0 and its
			// dsobject children at depth 1.
			nodeDepth++;
		}
		public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
			nodeDepth--;
	
			String eName = sName;
	
			if ("".equals(eName)) eName = qName;
	
			// The comparison runs when the props element closes, once every prop name of the first
			// object of this class has been collected.
			if (isReadingProp && "props".equals(eName)) {
				//it means here we are at the end of Properties node
				//now we need to compare current Properties versus Schema on server
				//if check is successful we let SAXParser to continue
				//if check is not successful, SAXException shall be thrown
				isReadingProp = false;
	
				doCompare();
	
				currentProperties.clear();
				currentClassName = currentBaseClassName = null;
			}
		}
		/**
		 * Example: a Document object whose props include "title" and "foo" passes only if the
		 * server class has the same base class and both names are among getPropNames(). A missing
		 * "foo" throws with errorCode 1106.
		 */
		private void doCompare() throws SAXException{
			DSClass dsc = null;
			try {
				dsc = mySession.getDSClass(currentClassName);
				errorCode = 1105;
				if (dsc == null) {
					throw new SAXException(currentClassName + " in XML not defined in schema of server.");
				}
				//check base class here
				String dbClassName = dsc.getOriginalClassName();
				if (!currentBaseClassName.equals(dbClassName)) {
					throw new SAXException(currentClassName + "-" + currentBaseClassName + " in XML has different base class on server " + currentClassName + "-" + dbClassName);
				}
				String[] schemaProps = dsc.getPropNames();
	
				Set checkSet = new HashSet();
	
				for (int i = 0; i < schemaProps.length; i++) {
					checkSet.add(schemaProps[i]);
				}
	
				Iterator var = currentProperties.iterator();
	
				while (var.hasNext()) {
					String name = (String)var.next();
					//workflowID exception for Version class
					if ("workflowID".equals(name) && "Version".equals(currentClassName)) continue;
					if (!checkSet.contains(name)) {
						errorCode = 1106;
						throw new SAXException("Property name " + name + " from " + currentClassName + " class in XML not defined on server.");
					}
				}
			} catch (DSException dse) {
				cat.fatal("Inside XMLSchemaCompareServerHandler: " + dse.getMessage());
				throw new SAXException(dse.getMessage());
			}
		}
	}

    /**
     * Synchronized on the class, so worker threads can add counts at the same time.
     */
    public static synchronized void incrVersionCount(int n) {
        newVersionCount += n;
    }
    public static synchronized void incrRenditionCount(int n) {
        newRenditionCount += n;
    }

	// write the handle mapping report
	public void reportHandleMapping(String filename, String firstline) {
		PrintWriter out = null;
		String key = null;
		int total = 0;
		try {
			// FileWriter replaces any existing report. An exception anywhere is logged and leaves
			// a partial report.
			out = new PrintWriter(new FileWriter(filename));
			// add title for first line
			out.println(firstline);
			out.println("---------------------------" + "," + "---------------------------");

			for (Iterator iter = handleMap.keySet().iterator(); iter.hasNext();) {
				key = (String)iter.next();
				addReportMap(key);
			}

			List keys = new ArrayList(reportMap.keySet());
			// Class-name groups are written in alphabetical order, ignoring case.
			Collections.sort(keys, new Comparator() {
		        public int compare(Object strObj, Object anotherStrObj) {
		            return ((String)strObj).compareToIgnoreCase((String)anotherStrObj);
		        }
		    });

			String base = null;
			for (Iterator iter = keys.iterator(); iter.hasNext();) {
				base = (String)iter.next();
				out.println();
				out.println(base);
				// The comparator reads this static field to know where the numeric part begins, so
				// only one report can be sorted at a time.
				reportIndex = base.length();
				List objLst = (List)reportMap.get(base);
				Collections.sort(objLst, new Comparator() {
			        public int compare(Object strObj, Object anotherStrObj) {
			        	// Handles sort by the number after the class name and the '-'. Example:
			        	// for "Document", "Document-9" comes before "Document-12". A suffix that
			        	// is not a number throws, and the outer catch logs it.
			        	return new Integer(((String)strObj).substring(reportIndex + 1)).intValue() - new Integer(((String)anotherStrObj).substring(reportIndex + 1)).intValue();
			        }
			    });
				for (Iterator innerIter = objLst.iterator(); innerIter.hasNext();) {
					key = (String)innerIter.next();
					// Each line is "original,new", under a header of "Before, After", or "DS2,
					// DS5" when -p is set.
					out.println(key + "," + handleMap.get(key));
					total++;
				}
			}
			out.println("");
			out.println("Total Object imported" + ":" + total);
			out.close();
		} catch (Exception e) {
			cat.error("Meet exception when generate handle mapping report. Exception:" + e.toString());
		}
	}

	private void addReportMap(String key) {
		// Grouping uses the text before the first '-' of the handle. A key with no '-' makes
		// substring throw, and reportHandleMapping catches and logs that.
		String tmpKey = key.substring(0, key.indexOf("-"));
		String base = ImportUtil.getBaseClassNameFromClassName(tmpKey);
		// Version and Rendition objects are left out of the report, as they are in the progress
		// count, by their base class. Subclasses are grouped under their own class name.
		if (base.equals("Version") || base.equals("Rendition")) {
			return;
		} else if (reportMap.keySet().contains(tmpKey)) {
			// add to map
			((ArrayList)reportMap.get(tmpKey)).add(key);
		} else {
			// create new key
			ArrayList p = new ArrayList();
			p.add(key);
			reportMap.put(tmpKey, p);
		}
	}

}
