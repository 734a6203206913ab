/*
 * Runs administration commands, one input line at a time, against a group of servers installed
 * under one directory. The constructor scans the install directory and its IDOL subdirectory for
 * server directories it recognizes. For each one it stores a sorted map in mservers holding the
 * name, path, cfg path and "Section.Key" settings read from that server's cfg file or
 * portinfo.dat, and most methods find ports and cfg files through these maps. processCommand
 * splits a line into a command word and arguments and runs the matching block. Each block either
 * talks to a server through the IdolAdmin instance or rewrites INI-style cfg files line by line,
 * while Monitor.xml is edited with JDOM and XPath. setupLogging must run before logit is used, and
 * close leaves mservers null, so commands that read it cannot run afterward.
 */
package com.cymelia.docushare.common.impl;

import com.autonomy.aci.AciResponse;
import com.autonomy.aci.ActionParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 *
 *  Provides utility commands for managing IDOL and DiSH servers.
 */

public class IdolToolImpl {	
	/**
	 * Install root passed to the constructor. The DiSH, IDOL and FileSystemFetch paths, new
	 * content<id> directories, and the value written by setinstalldir and resetconfigpath are all
	 * built from it.
	 */
	private String dirname = null;
	/**
	 * Console reader for interactive prompts. When it is null (single-argument constructor), the
	 * prompts in addinstance, import, removebadhandles and resetContentData are skipped and their
	 * defaults are used.
	 */
	private BufferedReader in = null;
	/**
	 * Database name sent as DatabaseMatch on export and as DREDbName with each DREADD during
	 * import; no command assigns it.
	 */
	private String dbname = "db_0";
	/**
	 * Static, so "set timing on" affects every instance. When true, logit prefixes each message
	 * with a millisecond timestamp.
	 */
	private static boolean timing = false;
	/**
	 * Created last in the constructor and given this instance. Status checks, DRE jobs, queries
	 * and stop requests all go through it.
	 */
	private IdolAdmin admin = null;
	/**
	 * Read from the com.cymelia.docushare.install system property and null when that property is
	 * unset. Only the Monitor.xml edits under <dsdir>/config and the setup-script edit under
	 * <dsdir>/bin use it.
	 */
	private String dsdir = null;
	/**
	 * Keyed by the lowercased server directory name (dish, idol, content, content0, ...). Each
	 * value is a SortedMap with "name", "path", an optional "cfgpath" and dotted setting keys such
	 * as "Server.Port". Because this is a TreeMap, loops over "all" servers visit names
	 * alphabetically, e.g. content0, content1, dish, idol.
	 */
	private SortedMap mservers = null;
	/**
	 * Static flag set by "set displaythread"; when true, logit adds the current thread name to
	 * each message.
	 */
	private static boolean displaythread = false;
	
	/**
	 * Directory and cfg file names under the install root; the constructor joins them into the
	 * path fields below.
	 */
	public static String DISH = "DiSH";
	public static String IDOL = "IDOL";
	public static String CONTENT = "content";
	public static String FSF = "FileSystemFetch";
	public static String DISH_CFG = "AutonomyDiSH.cfg";
	public static String IDOL_CFG = "AutonomyIDOLServer.cfg";
	public static String CONTENT_CFG = "content.cfg";
	public static String FSF_CFG = "AutonomyFileSystemFetch.cfg";
	
	/**
	 * Absolute paths filled in by the constructor from dirname and the constants above.
	 * idolcfgpath also serves as the cfg path of the "content", "dih" and "dah" servers.
	 */
	public String dishpath = null;
	public String idolpath = null;
	public String fsfpath = null;
	public String contentpath = null;
	public String dishcfgpath = null;
	public String idolcfgpath = null;
	public String fsfcfgpath = null;
	/**
	 * Read from DistributionIDOLServers.Number in the idol cfg. isRecognizedServer registers dih,
	 * dah and content<digits> directories only when this is above 1. It stays 1 when the entry is
	 * missing or unparsable.
	 */
	public int instances = 1;
	
    /**
     * Every logit message goes to both log and ilog. log is the class logger; ilog is the
     * "ilogger" rolling-file logger created by setupLogging and is null until then. clog is the
     * package logger whose level "set loglevel" switches between DEBUG and INFO.
     */
    protected static Logger log = Logger.getLogger(IdolToolImpl.class);
    private static Logger clog = Logger.getLogger("com.cymelia.docushare.common.impl");
    protected static Logger ilog = null;
	

  /**
   * IdolTool constructor.
   * @param dirname the IDOL install directory; it must exist.
   * @throws Exception
   */
    
    public IdolToolImpl(String dirname) throws Exception {
    	// Passes a null reader, so commands that check for one skip their prompts.
    	this(dirname, null);
    }
    
    /**
     * The order of steps matters. Paths must be set before the server scan, because the scan reads
     * idolcfgpath. instances must be read before the scan, because isRecognizedServer consults it.
     * admin comes last because it receives this partly built object. Throws when dirname is empty
     * or is not an existing directory.
     */
    public IdolToolImpl(String dirname, BufferedReader in) throws Exception {
    	
    	if(dirname == null || dirname.length() == 0) {
    		throw new Exception("Invalid parameter");
    	}
    	this.in = in;
		this.dirname = dirname;
		mservers = new TreeMap();
		
		File fdir = new File(dirname);
		if(!fdir.exists() || !fdir.isDirectory()) {
			throw new Exception("Invalid directory.");
		}

		// Null when the property is unset; nothing in the constructor depends on it.
		dsdir = System.getProperty("com.cymelia.docushare.install");
		
		//setup logging
		setupLogging();

		// For example, dirname /opt/ds/idol gives dishpath /opt/ds/idol/DiSH, contentpath
		// /opt/ds/idol/IDOL/content and idolcfgpath /opt/ds/idol/IDOL/AutonomyIDOLServer.cfg.
		dishpath = dirname + File.separator + DISH;
		idolpath = dirname + File.separator + IDOL;
		fsfpath = dirname + File.separator + FSF;
		
		contentpath = idolpath + File.separator + CONTENT;
		dishcfgpath = dishpath + File.separator + DISH_CFG;
		idolcfgpath = idolpath + File.separator + IDOL_CFG;	
		fsfcfgpath = fsfpath + File.separator + FSF_CFG;

		// A missing entry sets one instance; a non-numeric value is swallowed by the empty catch,
		// keeping the initial 1.
		String str = getConfigProperty(idolcfgpath, "DistributionIDOLServers", "Number");
		if(str == null) {
			instances = 1;
		}
		else {
			try {
				instances = Integer.parseInt(str);
			}
			catch(Exception e) {
			}
		}
		
		// Both the root and the IDOL subdirectory are scanned. This finds content<n> directories
		// that addinstance creates under dirname as well as the content directory under IDOL. A
		// name found in both places is stored twice, and the second map replaces the first.
		getServersFromDir(dirname);
		getServersFromDir(idolpath);
        admin = new IdolAdmin(this);
    }
    
	/**
	 * Closes and frees up memory.
	 */
  
  public void close() { 
	  // Clears each server map, then the outer map, and sets mservers to null. Any error,
	  // including one from a second close, is swallowed.
	  try {
		  Set keys = mservers.keySet();
		  Iterator it = keys.iterator();
		  while(it.hasNext()) {
			  Map map = (Map)mservers.get(it.next());
			  map.clear();
			  map = null;
		  }
		  mservers.clear();
		  mservers = null;
	  }
	  catch(Exception e) {		
	  }
  }

  /**
   * processCommand - processes the command.
   * The command and its parameters are delimited by spaces.
   * @param input the command line to process.
   * @throws Exception
   */
  
  public void processCommand(String input) throws Exception {
	// Example: "export  /tmp/x content0" gives command "export" and args ["/tmp/x", "content0"].
	// Each block below ends with return, so only one command runs. An unknown word falls through
	// to the "Unsupported command" message, and any exception is logged and rethrown to the
	// caller.
	String command = getCommand(input);
	String[] args = getArgs(input);
	
	if (command == null || command.length() == 0) {
		logit("Error: Invalid command.");
	    return;
	  }
   
    try {
		//command info
		if(command.equals("info")) {
			// Prints each server's map, skipping null values such as Paths entries absent from the
			// cfg.
			logit("info: start");
			
			Set keys = mservers.keySet();
			Iterator it = keys.iterator();
			while(it.hasNext()) {
				SortedMap tmap = (SortedMap)mservers.get((String)it.next());
				logit(tmap.get("name") + ":");
				Set tkeys = tmap.keySet();
				Iterator tit = tkeys.iterator();
				while(tit.hasNext()) {
					String key = (String)tit.next();
					String val = (String)tmap.get(key);
					if(val != null) {
						logit("  " + key + " = " + val);
					}
				}
			}

			logit("info: Done.");
			return;
		}
				
		//get status - getstatus [server, all] [xml]
	    if(command.equals("getstatus")) {
			// The first argument names a server or "all". The second is taken as "xml" only when
			// exactly two arguments are given. In the "all" loop a failure for one server is
			// logged and the loop continues, while a failure for a single named server propagates.
			logit("getstatus: start");
			
			String server = null;
			String sxml = null;
			if(args != null) {
				if(args.length >= 1) {
					server = args[0];
				}
				if(args.length == 2) {
					sxml = args[1];
				}
			}
			
			boolean xml = false;			
			xml = sxml != null? sxml.equals("xml") : false;
			if(server == null || server.equals("all")) {
				Set keys = mservers.keySet();
				Iterator it = keys.iterator();
				while(it.hasNext()) {
					SortedMap tmap = (SortedMap)mservers.get(it.next());		    				
					try {
						printServerStatus((String)tmap.get("name"), xml);
					}
					catch(Exception e) {
						logit("  Error: " + e.getMessage());
					}
				}
			}
			else {
				printServerStatus(server, xml);				
			}
			
			logit("getstatus: Done.");
			return;
		}
	    
        //Add an IDOL Content instance
        if(command.equals("addinstance")) {
        	// When no numbered content servers exist yet, the first branch splits the single
        	// content instance into content0 and content1 and turns on distribution in the master
        	// cfg. Otherwise the second branch copies binaries from an existing numbered server
        	// into content<id>. Both branches stop before changing anything if idol or any content
        	// server answers a status request.
        	logit("addinstance: start");
        	
        	// Waits for ENTER only in interactive mode; with no reader the command goes straight
        	// on.
        	if(in != null) {
	        	logit("NOTE: It is required that all the IDOL servers are STOPPED before running this command.");
	        	logit("      The high-capacity license is required for running an additional IDOL content instance.");
	        	log.info("  Press ENTER to continue: ");
	        	in.readLine();        		
        	}
        	
			try {
				//check if idol is running
				if(isRunning("idol")) {
					logit("  idol server is running. Aborting operation.");
					return;
				}
				
				//check if any of the content servers is running
				Map contmap = getContentServers();
				Set ckeys = contmap.keySet();
				Iterator cit = ckeys.iterator();		    				
				while(cit.hasNext()) {
					Map map = (Map)contmap.get((String)cit.next());
					String cname = (String)map.get("name");
					if(isRunning(cname)) {
						logit("  " + cname + " server is running. Aborting operation.");
						return;
					}
				}
					
				// Optional first argument. A non-numeric value leaves id at -1, which the second
				// branch reads as "one past the highest existing id". The first branch ignores id.
				String strid = null;
				if(args != null && args.length >= 1) {
					strid = args[0];
				}
				
				int id = -1;
				if(strid != null) {
					try {
						id = Integer.parseInt(strid);
					}
					catch(Exception e) {				
					}
				}
				
				// Returns -1 when the only content entry is the plain "content" server, which
				// selects the first-time split.
				int highestContentId = getHighestContentID();
				if(highestContentId == -1) {
					//create copy of content directory called content0
					String contdir = idolpath + File.separator + "content";
					String contbakdir = idolpath + File.separator + "content.bak";
					// Prefers the live content directory and falls back to content.bak, the name
					// an earlier split renames it to. When neither exists, nothing has been
					// changed yet.
					String srcdir = (new File(contdir)).exists()? contdir : (new File(contbakdir)).exists()? contbakdir : null;
					
					if(srcdir == null) {
						logit("content or content.bak directory does not exist. Exiting.");
						return;
					}

					//create c0
					String contxdir = dirname + File.separator + "content0";		            
					// content0 is created directly under dirname rather than under IDOL, since the
					// root scan is where numbered servers are registered. An existing directory
					// aborts the command so nothing is overwritten.
					File fcx = new File(contxdir);
					if(fcx.exists()) {
						logit("Directory already exists: " + contxdir);
						return;
					}
		            logit("  Copying content directory to content0...");
		            copyDirectory(new File(srcdir), fcx);
		            
		            //config xml for c0
		            String c0cfg = contxdir + File.separator + "content0.cfg";		            
		            // The instance cfg starts as a copy of the master idol cfg, which then points
		            // Modules and LanguageDirectory at the shared IDOL modules and langfiles
		            // directories by absolute path.
		            copyFile(new File(idolcfgpath), new File(c0cfg));

		            setConfigProperty(c0cfg, "Paths", "Modules", idolpath + File.separator + "modules");
		            setConfigProperty(c0cfg, "LanguageTypes", "LanguageDirectory", idolpath + File.separator + "langfiles");
		            
		            //rename content bin files
		            renameContentDirBin(fcx);
		            
		            //set ports
		            setConfigProperty(c0cfg, "Server", "Port", "9100");
		            // content0 gets ports 9100/9101/9102 for Port, IndexPort and ServicePort, and
		            // content1 below gets 9200/9201/9202. This matches the "9" + (id+1) + "0x"
		            // pattern used for later ids.
		            setConfigProperty(c0cfg, "Server", "IndexPort", "9101");
		            setConfigProperty(c0cfg, "Service", "ServicePort", "9102");
		            
		            // The copy inherited the master's [DistributionSettings] block; in the
		            // instance cfg that block is commented out up to its //END: marker.
		            commentOutDistributionSettings(c0cfg);
					
		            //create content1
					logit("  Creating content1...");
		    		// content1 receives only the top-level .exe, .dll and .so files of content0.
		    		// Its cfg starts as a copy of content0's and then has its own ports set.
		    		contxdir = dirname + File.separator + "content1";
		            File fc1 = new File(dirname + File.separator + "content1");
		            copyContentDirBin(fcx, fc1);
		            
		            //config xml for c1
		            String c1cfg = contxdir + File.separator + "content1.cfg";		            
		            copyFile(new File(c0cfg), new File(c1cfg));

		            //rename content bin files
		            renameContentDirBin(fc1);            
		            
		            //set ports
		            setConfigProperty(c1cfg, "Server", "Port", "9200");
		            setConfigProperty(c1cfg, "Server", "IndexPort", "9201");
		            setConfigProperty(c1cfg, "Service", "ServicePort", "9202");

		            // Every Paths entry not starting with "." is reset to a relative one such as
		            // ./main, so content1 does not reuse absolute index directories inherited from
		            // content0's cfg.
		            resetContentPaths(c1cfg);
		            commentOutDistributionSettings(c1cfg);
		            // Uncomments the lines between the DISTRIBUTED_ARCHITECTURE markers in the
		            // master idol cfg.
		            enableDistributed();
		            
		            //add entries to content Monitor.xml
		            logit("  Enabling content0 and content1 in Monitor.xml...");
		            // In the start sequence, content0 and content1 go right after the first
		            // ServerName beginning with "idoldishserver". If none matches, index stays 0
		            // and they go to child positions 1 and 2. Example: idoldishserver at position
		            // 2 puts content0 at 3 and content1 at 4. Each addConfigContent call reparses
		            // and saves the file, so the second insert sees the first.
		            String monitorconfig = dsdir + "/config/Monitor.xml";		            
			  		List<Element> list = getConfigElements(monitorconfig, "/Servers/StartSequence/ServerName");
					int count = 0;
					int index = 0;
					Iterator it = list.iterator();
					while(it.hasNext()) {
						Element servelem = (Element)it.next();
						if(servelem.getText().startsWith("idoldishserver")) {
							index = count;
							break;
						}
						count++;
					}
					addConfigContent(monitorconfig, "/Servers/StartSequence", "ServerName", "content0", index+1);
					addConfigContent(monitorconfig, "/Servers/StartSequence", "ServerName", "content1", index+2);
					
					// With no break, the last ServerName starting with "idolserver" wins, so in
					// the stop sequence the two content servers follow the final idolserver entry.
					list = getConfigElements(monitorconfig, "/Servers/StopSequence/ServerName");
					count = 0;
					index = 0;
					Iterator it1 = list.iterator();
					while(it1.hasNext()) {
						Element servelem = (Element)it1.next();
						if(servelem.getText().startsWith("idolserver")) {
							index = count;
						}
						count++;
					}
					addConfigContent(monitorconfig, "/Servers/StopSequence", "ServerName", "content0", index+1);
					addConfigContent(monitorconfig, "/Servers/StopSequence", "ServerName", "content1", index+2);
					
					// Only a live content directory is renamed to content.bak; when the source
					// already was content.bak it stays where it is.
					if(srcdir.equals(contdir)) {
						renameDir(srcdir, contbakdir);
					}
				}
				else {
					String cname1 = null;
					String srcdir = null;
					String scfg = null;
					//copy next contentx
					Map cmap = getContentServers();
					// The source is the first numbered entry met while iterating a HashMap, so the
					// server copied is not chosen by name order. Its ports and paths are rewritten
					// below in any case.
					Set keys = cmap.keySet();
					Iterator it = keys.iterator();
					while(it.hasNext()) {
						Map map = (Map) cmap.get((String)it.next());
						cname1 = (String)map.get("name");
						if(!cname1.equals("content")) {
							srcdir = (String)map.get("path");
							scfg = (String)map.get("cfgpath");
							break;
						}
					}
					
					// Example: content0 and content1 exist, so the highest id is 1, id becomes 2
					// and the new instance is content2.
					if(id == -1) {
						id = highestContentId + 1;
					}

					// An explicit id already in use reaches the existing-directory check below and
					// aborts.
					String contentx = "content" + id;
					logit("  Creating " + contentx + "...");
		    		String contxdir = dirname + File.separator + contentx;
		            File fcx = new File(contxdir);
		            if(fcx.exists()) {
						logit("Directory already exists: " + contxdir);
						return;
		            }
		            
		            copyContentDirBin(new File(srcdir), fcx);
		            
		            //config xml for cx
		            String cxcfg = contxdir + File.separator + contentx + ".cfg";		            
		            copyFile(new File(scfg), new File(cxcfg));

		            //set ports
		            setConfigProperty(cxcfg, "Server", "Port", "9" + (id+1) + "00");
		            // Port strings are built by concatenation: id 2 gives "9300", "9301" and
		            // "9302" for Port, IndexPort and ServicePort. updateDistributionSettings
		            // writes the same Port for this id.
		            setConfigProperty(cxcfg, "Server", "IndexPort", "9" + (id+1) + "01");
		            setConfigProperty(cxcfg, "Service", "ServicePort", "9" + (id+1) + "02");

		            // Renames the copied content*.exe to content<id>.exe and makes Paths relative.
		            // It then comments out the inherited distribution settings and registers id in
		            // the master cfg's distribution block.
		            renameContentDirBin(fcx);
		            resetContentPaths(cxcfg);
		            commentOutDistributionSettings(cxcfg);
		            updateDistributionSettings(idolcfgpath, id);  
		            
		            //add entries to content Monitor.xml
		            logit("  Editing Monitor.xml...");
		            // Monitor.xml gets a new Server entry only when no Server has Name
		            // content<id>; the sequence edits below also happen only in that case.
		            String monitorconfig = dsdir + "/config/Monitor.xml";
		            
		            //check if entry already exists
		            Element celem = getConfigElement(monitorconfig, "/Servers/Server[Name='content" + id + "']");
		            
		            if(celem == null) {
		            	logit("  Adding content" + id + " server to Monitor.xml...");	            	
		            	//copy entry for content0
		            	Element c0elem = getConfigElement(monitorconfig, "/Servers/Server[Name='content0']");
		            	//clone this node
		            	Element newelem = (Element)c0elem.clone();
		            	// The new entry is a clone of content0's Server element. Its Name is
		            	// replaced, and every "content0" substring in each StartCmd and StartDir
		            	// becomes content<id>.
		            	Element ename = newelem.getChild("Name");
		            	ename.setText("content" + id);
		            	//change the StartCmd and StartDir
		            	List elist = newelem.getChild("CommandLineServer").getChildren("CommandLineServerParam");
		            	Iterator eit = elist.iterator();
		            	while(eit.hasNext()) {
		            		Element ecparam = (Element)eit.next();
		            		Element escmd = ecparam.getChild("StartCmd");
		            		String str = escmd.getText();
		            		if(str != null && str.length() != 0) {
		            			String newstr = str.replace("content0", "content" + id);
		            			escmd.setText(newstr);
		            		}
		            		Element esdir = ecparam.getChild("StartDir");
		            		str = esdir.getText();
		            		if(str != null && str.length() != 0) {
		            			String newstr = str.replace("content0", "content" + id);
		            			esdir.setText(newstr);
		            		}
		            	}
	            		
		            	//insert the new entry
		            	addConfigContent(monitorconfig, "/Servers", newelem, 0);
		            	
			            //get last content server entry in startsequence
				  		List<Element> list = getConfigElements(monitorconfig, "/Servers/StartSequence/ServerName");
						// Finds the last ServerName beginning with "content" and inserts right
						// after it. Example: [dish, content0, content1, idolserver] puts content2
						// at position 3, just before idolserver. The stop sequence below uses the
						// same rule.
						int count = 0;
						int index = 0;
						Iterator stit = list.iterator();
						while(stit.hasNext()) {
							Element servelem = (Element)stit.next();
							if(servelem.getText().startsWith("content")) {
								index = count;
							}
							count++;
						}
						//add it
						addConfigContent(monitorconfig, "/Servers/StartSequence", "ServerName", "content" + id, index+1);
						
						//get last content server entry in stopsequence
						list = getConfigElements(monitorconfig, "/Servers/StopSequence/ServerName");
						count = 0;
						index = 0;
						Iterator sit = list.iterator();
						while(sit.hasNext()) {
							Element servelem = (Element)sit.next();
							if(servelem.getText().startsWith("content")) {
								index = count;
							}
							count++;
						}
						//add it
						addConfigContent(monitorconfig, "/Servers/StopSequence", "ServerName", "content" + id, index+1);
		            }
		            
		            //edit setup script
		            String osname = System.getProperty("os.name").toLowerCase();  
	                // An os.name containing "win", after lowercasing, selects the .bat script and
	                // Windows variable syntax; otherwise the .sh script is edited.
	                boolean isWindows = osname.indexOf("win") != -1;  	                
	                String setupfile = (isWindows)? (dsdir + "/bin/setup_docushare.bat") : (dsdir + "/bin/setup_docushare.sh");
	                addContentToSetup(setupfile, id, isWindows);
				}

        	    logit("addinstance: Done.");
				return;
			}
			catch(Exception e) {
				logit("addinstance: caught exception: " + e + ": " + e.getMessage());
				throw e;
			}
		}
        

	  // export - export <dir> <server> 
	  
	  if(command.equals("export")) {
		// Without a server argument, export is allowed only when exactly one content server is
		// registered, and it then exports the plain "content" server.
		logit("export: start");
		    
		if(args == null || args.length == 0) {
			logit("Error: Invalid directory parameter.");
			return;			
		}
		String dir = args[0];
		String server = null;
		if(args.length > 1) {
			server = args[1];
		}
		
		if(server == null && getContentServers().size() != 1) {
			logit("Error: No server parameter specified.");
			return;
		}
		
		try {
			// A missing directory is created with mkdir, which makes only the last path level. An
			// existing non-empty directory is cleaned after a "y" answer; any other answer aborts
			// the export.
			File fdir = new File(dir);
			if(!fdir.exists()) {
				logit("Directory parameter does not exist. Creating directory ...");
				if(!fdir.mkdir()) {
					logit("export: Unable to create directory.");
					return;
				}
			}
			else {	
				//If directory is empty, proceed with export.
				File[] files = fdir.listFiles();
				if(files != null && files.length != 0) {
					logit("  Export directory is not empty.");
					log.info("    Do you want to cleanup the export directory?[y|n]: ");
					String s = in.readLine();
					if(s.startsWith("y")) {
						logit("  Cleaning up the export directory...");
						deleteDirContents(fdir);
						logit("  Cleanup: done. ");
					}
					else {
						logit("  export: Aborted.");
						return;
					}
				}
			}
			
			logit("  Started: " + (new Date()));
			long t0 = System.currentTimeMillis();
			
			if (server == null) {
				//exports the single content server			    
				int ixport = getServerPort("content", "Server.IndexPort");
				int aciport = getServerPort("content", "Server.Port");
				
				if(ixport == 0 || aciport == 0) {
					logit("Invalid port for " + server);
					return;
				}

				String exportparam = dir + File.separator + "export";
				// For dir /tmp/x this produces
				// "Filename=/tmp/x/export&Compress=true&DatabaseMatch=db_0&BatchSize=500000". It
				// is sent as DREEXPORTIDX to the index port, and the returned job id is then
				// passed to the wait call with the ACI port.
				String param = "Filename=" + exportparam + "&Compress=true" + "&DatabaseMatch=" + dbname + "&BatchSize=500000";

				String jobid = admin.doDRECommand("DREEXPORTIDX", param, ixport);
				admin.waitForJobCompletion(jobid, aciport);
			}
			else {				
				//server specified 
				if(server.equals("idol")) {
					// "idol" is accepted as another name for the plain content server; any other
					// name must start with "content".
					server = "content";												
				}

				if(!server.startsWith("content")) {
					logit("Invalid server name parameter.");
					return;
				}

				logit(server + ":");

				int ixport = getServerPort(server, "Server.IndexPort");
				int aciport = getServerPort(server, "Server.Port");
				
				if(ixport == 0 || aciport == 0) {
					logit("Invalid port for " + server);
					return;
				}

				String exportparam = dir + File.separator + "export";
				String param = "Filename=" +  exportparam + "&Compress=true" +  "&DatabaseMatch=" + dbname + "&BatchSize=500000";

				String jobid = admin.doDRECommand("DREEXPORTIDX", param, ixport);
				admin.waitForJobCompletion(jobid, aciport);
			}
			
			long t1 = System.currentTimeMillis();
			logit("  Finished: " + (new Date()));
			logit("  Total time to export: " + msToTime(t1 - t0));
		}
		catch(Exception ie) {
			// The caught exception is replaced by a new one carrying only its message.
			logit("Export error: " + ie.getMessage());
			throw new Exception("Export error: " + ie.getMessage());
		}
		
		logit("export: Done.");
		return;
    }
      

	  // import - import <dir> <server>
	  
	  if(command.equals("import")) {
		// The server defaults to "content" only when exactly one content server exists. The index
		// is cleared first with DREINITIAL unless the user answers something other than "y";
		// without a reader it is always cleared. importIdx then sends each file in the directory.
		logit("import: start");
		    
		if(args == null || args.length == 0) {
			logit("Usage: import <directory> {<server>}");
			return;			
		}
		String srcdir = args[0];
		String server = args.length > 1? args[1] : null;
		
		try {
		    File fdir = new File(srcdir);
		    if(!fdir.exists()) {
		    	logit("Error: Directory parameter does not exist.");
		    	return;
		    }
		    
		    if(server == null) {
				if(getContentServers().size() != 1) {
					logit("Error: No server parameter specified.");
					return;					
				}
		    	server = "content";
		    }
		    
		    boolean initdata = true;
		    
		    if(in != null) {
			    log.info("  Do you want to initialize the index data first?[y|n]: ");
			    String s = in.readLine();
				if(!s.startsWith("y")) {
					initdata = false;			    
				}
			}		    
    	
		    logit("  Started: " + (new Date()));
			long t0 = System.currentTimeMillis();
			    
			// Checked after the prompt, but before any DREINITIAL is sent.
			if(!hasServer(server)) {
				logit("Content server not found, " + server);
				return;
			}

			if(initdata) {
				logit("  Initializing the index data...");
				submitDREINITIAL(server);
			}
			
			importIdx(server, srcdir);
			
			long t1 = System.currentTimeMillis();
			logit("  Finished: " + (new Date()));
			logit("  Total time to import: " + msToTime(t1 - t0));
		}
		catch(Exception e) {
			logit(command + ": Caught exception: " + e.getMessage());
			throw e;
		}
		
		logit("import: Done.");
		return;
	  }
	  
	  //backup backup <dir> <server>
		  
	  if(command.equals("backup")) {
		// The server is read only when exactly two arguments are given. The directory string
		// itself is the DREBACKUP parameter; it is sent to the index port and the job is awaited
		// on the ACI port.
		logit("backup: start");
		
		if(args == null || args.length == 0) {
			logit("  Usage: backup <directory> {<server>}");
			return;
		}
		
		try {
			String dir = args[0];
			String server = args.length == 2? args[1] : null;
			
			if(server == null) {
				if(getContentServers().size() != 1) {
					logit("  Error: No server parameter specified.");
					return;										
				}
				server = "content";
			}
			
			int ixport = getServerPort(server, "Server.IndexPort");
			if(ixport == 0) {
				logit("  Error: Invalid " + server + " index port."); 
				return;
			}
			
			String jobid = admin.doDRECommand("DREBACKUP", dir, ixport);
			logit("  Submitted DREBACKUP, jobid = " + jobid);
			
			int aciport = getServerPort(server, "Server.Port");
			admin.waitForJobCompletion(jobid, aciport);
		}
		catch(Exception e) {
			logit("backup: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
		
		logit("backup: Done.");
		return;
	  }
	  
	  //restore restore <dir> <server>
		  
	  if(command.equals("restore")) {
		// Sends DREINITIAL with the directory as its parameter, unlike initdb, which sends it with
		// none. An empty directory is refused before anything is sent.
		logit("restore: start");
		
		if(args == null || args.length == 0) {
			logit("Usage: restore <directory> {<server>}");
			return;
		}
		
		String dir = args[0];
		String server = args.length == 2? args[1] : null;
		
		if(server == null) {
			if(getContentServers().size() != 1) {
				logit("  Error: No server parameter specified.");
				return;										
			}
			server = "content";
		}
		
		try {
			File fdir = new File(dir);
			if(!fdir.exists()) {
				logit("Error: Directory parameter does not exist.");
				return;								
			}
			File[] files = fdir.listFiles();
			if(files != null && files.length == 0) {
				logit("  Error: No files in restore directory.");
				return;				
			}
			
			int ixport = getServerPort(server, "Server.IndexPort");
			if(ixport == 0) {
				logit("Error: cannot get a valid index port.");
				return;
			}
			
			String jobid = admin.doDRECommand("DREINITIAL", dir, ixport);
			logit("  Submitted DREINITIAL, jobid = " + jobid);

			int aciport = getServerPort(server, "Server.Port");
			admin.waitForJobCompletion(jobid, aciport);
		}
		catch(Exception e) {
			logit("restore: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
		
		logit("restore: Done.");
		return;
	  }
	  
	  //initdb 
		  
	  if(command.equals("initdb")) {
		// Sends DREINITIAL with no parameter to every content entry in turn, pausing five seconds
		// after each.
		logit("initdb: start");
		
		try {
			submitDREINITIAL(null);	
		}
		catch(Exception e) {
			logit("initdb: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
		
		logit("initdb: Done.");
		return;
	  }
	  
	  //setconfig - setconfig <server> <key> <value>
		  
	  if(command.equals("setconfig")) {
		// The key has the form Section.Var; e.g. "setconfig content0 Server.Port 9150" writes
		// Port=9150 under [Server] in content0's cfg. The literal "null" stands for no value. The
		// map entry is set first, then the file is rewritten and getConfigData rereads the cfg
		// into the map.
		logit("setconfig: start");

		if(args == null || args.length < 3) {
			logit("Error: Invalid parameter.");
			return;
		}

		try {
			String server = args[0];
			String key = args[1];							
			String value = args[2];							

			if(value.equals("null")) {
				value = null;
			}

			Map map = getServerMap(server);
			map.put(key, value);

			//sets config property this rewrites whole file 
			String cfg = getCfg(server);
			setConfigProperty(cfg, getSection(key), getVar(key), value);
			getConfigData(map);
		}
		catch(Exception e) {
			logit("setconfig: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}

		logit("setconfig: Done.");
		return;
	  }
	  
	  //editconfig - editconfig <server> <option> <section> <line> <lineToInsert>
		  
	  if(command.equals("editconfig")) {
		logit("editconfig: start");
		    
		if(args == null || args.length < 4) {
			logit("Usage: editconfig <server> <option> <section> <line> <lineToInsert>, use 'null' for no value");
		    logit("  Options: insert \t  - inserts the specified Line BEFORE an existing line and AFTER a specified section, if BOTH section and line are specified.");
		    logit("                     - inserts the specified Line BEFORE the specified section OR line, if EITHER one is specified.");
		    logit("           comment   - comments out the specified line after the specified section.");
		    logit("           uncomment - uncomments the specified line after the specified section.");			
			return;			
		}
		
		// Arguments are server, option (insert, comment or uncomment), section, line, and for
		// insert the text to add. The literal "null" disables section or line, but not both.
		String server = args[0];
		String option = args[1];
		
		if(option.equals("insert") && args.length < 5) {
			logit("Invalid parameter.");
			return;						
		}
		
		try {
			String section = args[2];
			if(section.equals("null")) {
				section = null;
			}
			String line = args[3];
			if(line.equals("null")) {
				line = null;
			}
			
			if(section == null && line == null) {
				logit("Invalid parameter: section and line cannot be both null.");
				return;				
			}
			
			String cfg = getCfg(server);
					    		
			if(option.equals("insert")) {
				// See insertStringToCfg for where the text lands for each combination of section
				// and line.
				insertStringToCfg(cfg, section, line, args[4]);
			}
			else if(option.equals("comment")) {
				commentLine(cfg, true, section, line);
			}
			else if(option.equals("uncomment")) {
				commentLine(cfg, false, section, line);				
			}
			else {
				logit("Unsupported option, " + option);
			}
		}
		catch(Exception e) {
			logit("editconfig: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
		logit("editconfig: Done.");
		return;
	  }
	  
	  // resetserver - resetserver <server> <withdata y|n>
	  
	  if(command.equals("resetserver")) {
		// "all" walks every server in name order and returns at the first one that answers a
		// status request; servers earlier in that order have already been reset by then. The
		// optional second argument answers the reset-content-data question for content servers;
		// without it the user is asked.
		logit("resetserver: start");
		    
		if(args == null || args[0] == null) {
			logit("Error: Invalid parameter.");
			return;
		}

		String name = args[0];
		String param2 = args.length > 1? args[1] : null;

		//resetting content or all - an additional arg tells whether to reset the index
		if(name.equals("all")) {
			Set keys = mservers.keySet();
			Iterator it = keys.iterator();			
			while(it.hasNext()) {
				String sname = (String)it.next();
				Map map = getServerMap(sname);
				if(map == null) {
					continue;
				}

				//check if server is running
				if(isRunning(sname)) {
					logit(sname + " server is running - aborting operation.");
					return;
				}
				
				// resetServerDir picks the file cleanup by server name; resetContentData then
				// optionally wipes index data for content servers.
				resetServerDir(sname);
				
				if(sname.startsWith("content")) {
					resetContentData(sname, param2);
				}
			}
		}
		else {
			//check if server is running
			if(isRunning(name)) {
				logit(name + " server is running - aborting operation.");
				return;
			}
			resetServerDir(name);			
			if(name.startsWith("content")) {
				resetContentData(name, param2);
			}
		}
		
		logit("resetserver: Done.");
		return;
	  }
		  
	  // licenseinfo
	  
	  if(command.equals("licenseinfo")) {
		logit("licenseinfo: start");
		
		logit("licenseinfo: Done.");
		return;
	  }
		 	  		  	
	  //stop - stop <server>
	  
	  if(command.equals("stop")) {
		// "all" stops every server in name order with a one-second pause between them. The first
		// failure ends the loop and is rethrown.
		logit("stop: start");
		
		if(args == null || args.length == 0 || args[0] == null) {
			logit("Error: Invalid server parameter.");
			return;
		}

		if(args[0].equals("all")) {
			Set keys = mservers.keySet();
			Iterator it = keys.iterator();
			while(it.hasNext()) {
				try {
					stopServer((String)it.next());
				}
				catch(Exception e) {
					logit("stop: caught Exception: " + e + ": " + e.getMessage());
					throw e;
				}
				try {
					Thread.sleep(1000);
				}
				catch(Exception ie) {					
				}
			}
		}
		else {
			try {
				stopServer(args[0]);
			}
			catch(Exception e) {
				logit("stop: caught Exception: " + e + ": " + e.getMessage());
				throw e;
			}			
		}
		logit("stop: Done.");
		return;
	  }
	  
	  //setcontentdir - setcontentdir <server> <dir>
	  
	  if(command.equals("setcontentdir")) {
		// Only the cfg file changes: the eight Paths entries are pointed at subdirectories of dir
		// and the server map is reread.
		logit("setcontentdir: start");
		
		if(args == null || args.length != 2) {
			logit("Error: Invalid parameter.");
			logit("Usage: setcontentdir <server> <dir>");
			return;
		}
		
		String server = args[0];
		
		if(server == null || server.length() == 0) {
			logit("Error: Invalid server name.");
			return;			
		}

		String dir = args[1];

		File fdir = new File(dir);
		if(!fdir.exists()) {
			logit("Error: Specified directory does not exist.");
			return;
		}
		
		Map map = getServerMap(server);
		String cfgpath = getCfg(server);
		
		if(cfgpath == null) {
			logit("Missing cfg file: " + cfgpath);
			return;
		}

		File fcfg = new File(cfgpath);
		if(fcfg.exists()) {
			setContentRootPath(cfgpath, dir);
			getConfigData(map);
			logit("  NOTE: Stop and restart the server to make changes effective.");
			logit("        This operation only updates the cfg file to point to the new location.");
			logit("        Any existing index data from the old location must be copied to the new location.");
		}
		else {
			logit("Error: Cfg file " + cfgpath + " does not exist.");
			return;
		}
		logit("setcontentdir: Done.");
		return;
	  }

	  //resetlicense - reset idol license data and Dish
	  
	  if(command.equals("resetlicense")) {
		// Empties license and uid under every registered server except dish, then resets the DiSH
		// directory itself. A failure in the first step returns before the second runs.
		logit("resetlicense: start");

		logit("resetting license data for IDOL and its components...");
		
		try {
			resetIdolLicenseData();
		}
		catch(Exception e) {
			logit("error resetting license data for IDOL: " + e.getMessage());
			return;
		}

		logit("resetting DiSH license...");
		resetDishDir(dishpath);
		
		logit("resetlicense: Done.");
		return;		  
	  }

	  //setinstalldir - set the install directory throughout the servers.
	  
	  if(command.equals("setinstalldir")) {
		// Replaces %INSTALLDIR% with dirname in every registered server's cfg. Servers that share
		// idolcfgpath can have the same file processed more than once; after the first pass it has
		// no placeholders left.
		logit("setinstalldir: start");
		
		Set keys = mservers.keySet();
		Iterator it = keys.iterator();
		while(it.hasNext()) {
			String sname = (String)it.next();
			Map map = (Map)mservers.get(sname);
			String cfg = (String)map.get("cfgpath");
			setInstallDir(cfg, dirname);
		}
		
		logit("setinstalldir: Done.");
		return;			
	  }
	  
	  //HELP
		  
	  if(command.equals("help") || command.equals("-help") || command.equals("-h") || command.equals("?")) {
		logit("help: start");
		printHelp();
		logit("help: Done.");
		return;
	  }
	  
	  //set loglevel parameter - set <key> <value>
	  
	  if(command.equals("set")) {
		// Supported keys are timing, loglevel and displaythread. timing and displaythread accept
		// "true" or "on"; loglevel sets clog to DEBUG only for "debug" and to INFO otherwise.
		// Unknown keys are ignored, and fewer than two arguments do nothing.
		logit("set: start");
			
		if(args == null || args.length < 2) {
			logit("set: Done.");
			return;
		}
			
		String param = args[0];
		String val = args[1];
			
		//set logging/timing flag
		if(param.equals("timing")) {
			timing = val.equals("true") || val.equals("on");
		}
		else if(param.equals("loglevel")) {
			boolean debug = val.equals("debug");
			if(debug) {
				clog.setLevel(Level.toLevel("DEBUG", Level.DEBUG));
			}
			else {
				clog.setLevel(Level.toLevel("INFO", Level.INFO));
			}
		}
		else if(param.equals("displaythread")) {
			displaythread = val.equals("true") || val.equals("on");
		}
		
		logit("set: Done.");
		return;
	  }
	  
	  //drereset - drereset
	  
	  if(command.equals("drereset")) {
		logit("drereset: start");

		// With a null server, doDRECommand targets idol; the sleep adds a fixed five-second pause
		// after the job wait.
		doDRECommand("DRERESET", null);
		
		try {
			Thread.sleep(5000);
		}
		catch(Exception e) {			
		}
		
		logit("drereset: Done.");
		return;
	  }
	  
	  //dresync - dresync
	  
	  if(command.equals("dresync")) {
		logit("dresync: start");

		doDRECommand("DRESYNC", null);
		
		try {
			Thread.sleep(1000);
		}
		catch(Exception e) {			
		}
		
		logit("dresync: Done.");
		return;
	  }

	  //drecompact - drecompact
	  
	  if(command.equals("drecompact")) {
		// With no arguments the plain content server is used, which is allowed only when it is the
		// only content server. Otherwise the first argument names the target.
		logit("drecompact: start");

		String server = null;
		if(args == null) {
			if(getContentServers().size() != 1) {
				logit("  Error: No server parameter specified.");
				return;					
			}
			server = "content";
		}
		else {
			server = args[0];
		}

		doDRECommand("DRECOMPACT", server);
		
		try {
			Thread.sleep(1000);
		}
		catch(Exception e) {			
		}
		
		logit("drecompact: Done.");
		return;
	  }
	  
	  //set default langtype and encoding
	  
	  if(command.equals("setlanguage")) {
		// Writes DefaultLanguageType and DefaultEncoding to the cfg of every content entry,
		// including plain "content", whose cfg path is the master idol cfg.
		logit("setlanguage: start");

		if(args == null || args.length < 2) {
			logit("Error: invalid parameters.");
		}
		else {
			String langtype = args[0];
			String encoding = args[1];

			Map cmap = getContentServers();
			Set keys = cmap.keySet();
			Iterator it = keys.iterator();

			while(it.hasNext()) {
				Map map = (Map) cmap.get((String)it.next());
				String name = (String)map.get("name");	    	
				String cfgpath = (String)map.get("cfgpath");
				setConfigProperty(cfgpath, "LanguageTypes", "DefaultLanguageType", langtype);
				setConfigProperty(cfgpath, "LanguageTypes", "DefaultEncoding", encoding);		        				
			}
		}
		
		logit("setlanguage: Done.");
		return;
	  }

	  //query	- query [text|fieldtext] <querystring> {limit}
	  
	  if(command.equals("query")) {
		// qtype "text" sends the string as Text; anything else sends it as FieldText. The optional
		// limit defaults to 1000, and a non-numeric value keeps the default. This doAction call
		// passes no port, unlike the one in removebadhandles below.
		logit("query: start");

		if(args == null || args.length < 2) {
			logit("Error: invalid parameters.");
			logit("Usage: query [text|fieldtext] <querystring> {limit}");
		}
		else {
			String qtype = args[0];
			String qstr = args[1];
			int limit = 1000;
			
			if(args.length > 2) {
				try {
					limit = Integer.parseInt(args[2]);
				}
				catch(Exception e) {					
				}
			}
	
			ArrayList params = new ArrayList();
			params.add(new ActionParameter(qtype.equals("text")? "Text" : "FieldText", qstr, false));
			params.add(new ActionParameter("MaxResults", limit));
			params.add(new ActionParameter("AnyLanguage", "true"));
			params.add(new ActionParameter("OutputEncoding", "UTF8"));
		           
			try {
				AciResponse resp = admin.doAction("Query", params);
		    			    
				if (resp.checkForSuccess()) {
					String snumhits = resp.getTagValue("autn:numhits");
					logit("Hits = " + snumhits);

					int hits = 0;
					// Walks hit elements with next() until none remain or limit hits have been
					// printed.
					AciResponse aciHit = resp.findFirstOccurrence("autn:hit");
					while(aciHit != null) {
						String handle = aciHit.getTagValue("autn:reference");
						String id = aciHit.getTagValue("autn:id");
						hits++;
						logit(" " + hits + ": id = " + id + "; handle = " + handle);
						
						aciHit = aciHit.next();
						
						if(hits >= limit) {
							break;
						}
					}
				}
				else {
			      	String errorstring = resp.getTagValue("errorstring");
			      	String errordesc = resp.getTagValue("errordescription");
			      	String errorcode = resp.getTagValue("errorcode");

					logit("Query error: status = " + errorstring + "; error code = " + errorcode + "; description = " + errordesc);					
				}

			}
		    catch (Exception e) {
		    	logit("Query error: " + e.getMessage());			
			}
		}
		
		logit("query: Done.");
		return;
	  }		

	  // delete [ref|id] <value>

	  if(command.equals("delete")) {
		logit("delete: start");

		if(args == null || args.length < 2) {
			logit("Error: invalid parameters.");
			logit("Usage: delete [ref|id] <value>");
			logit("  <value> can be multiple by separating single values with '+'; e.g., delete id 1+2+3+4 or delete ref Document-11+Document-12");
		}
		else {
			String dtype = args[0];
			String val = args[1];
	
			// "ref" selects DREDELETEREF and anything else DREDELETEDOC. The value, with '+'
			// between entries, is appended as the docs parameter; e.g. "delete id 1+2" sends
			// "DREDELETEDOC?docs=1+2" to idol.
			String delcommand = dtype.equals("ref")? "DREDELETEREF" : "DREDELETEDOC";
			delcommand += "?docs=" + val;
			doDRECommand(delcommand, null);
		}
		
		logit("delete: Done.");
		return;
	  }	
	
	  // removebadhandles - removebadhandles {<server>}
	  
	  if(command.equals("removebadhandles")) {
		// With a single content server the query goes to idol; otherwise a server name is
		// required. The field text matches documents whose DREREFERENCE fits either wildcard
		// pattern, at most 1000 per run.
		logit("removebadhandles: start");

		String server = "idol";
		if(getContentServers().size() != 1) {
			if(args == null || args.length == 0) {
				logit("Usage: removebadhandles <server>");
				logit("  e.g., removebadhandles content0");
				return;				
			}
			server = args[0];
		}
		
		int aciport = getServerPort(server, "Server.Port");
		logit("NOTE: This command only removes at most 1000 handles.");
		logit("      Run it multiple times if there are more than 1000 handles found.");

		String qstr = "(WILD{*/*}:DREREFERENCE OR WILD{*:*}:DREREFERENCE)";
		int limit = 1000;
		
		ArrayList params = new ArrayList();
		params.add(new ActionParameter("FieldText", qstr, false));
		params.add(new ActionParameter("MaxResults", limit));
		params.add(new ActionParameter("AnyLanguage", "true"));
		params.add(new ActionParameter("OutputEncoding", "UTF8"));
	           
		try {
			AciResponse resp = admin.doAction("Query", params, aciport);
	    			    
			if (resp.checkForSuccess()) {
				String snumhits = resp.getTagValue("autn:numhits");
				logit("Number of bad handles found = " + snumhits);

				int hits = 0;
				StringBuffer buf = new StringBuffer();
				
				AciResponse aciHit = resp.findFirstOccurrence("autn:hit");
				while(aciHit != null) {
					String handle = aciHit.getTagValue("autn:reference");
					String id = aciHit.getTagValue("autn:id");
					hits++;
					// Each id is followed by '+', and the trailing one is cut below: ids 5 and 9
					// give "5+9+" and then "5+9".
					buf.append(id + "+");
					logit(" " + hits + ": id = " + id + "; reference = " + handle);					
					aciHit = aciHit.next();
					if(hits >= limit) {
						break;
					}
				}
				
				if(buf.length() > 0) {
					String ids = buf.substring(0, buf.length()-1);
					if(in != null) {
						log.info("  Do you want to remove the bad handles?[y|n]: ");
						String s = in.readLine();
						if(!s.startsWith("y")) {
							log.info("  Exiting.");
							return;		
						}
					}
					logit(" Removing the bad handles from index...");
					// Deletion goes to the same server that was queried; without a reader it
					// proceeds without asking.
					String delcommand = "DREDELETEDOC?docs=" + ids;
					doDRECommand(delcommand, server);
				}
			}
			else {
		      	String errorstring = resp.getTagValue("errorstring");
		      	String errordesc = resp.getTagValue("errordescription");
		      	String errorcode = resp.getTagValue("errorcode");

				logit("Query error: status = " + errorstring + "; error code = " + errorcode + "; description = " + errordesc);										
			}
			logit("removebadhandles: Done.");
			return;
		}
	    catch (Exception e) {
	    	logit("Query error: " + e.getMessage());			
		}				
		return;
	  }
	  

	  // resizeindexcache - OptionalSize OptionalSyncDelay
	  
	  if(command.equals("resizeindexcache")) {
		// The optional size and sync delay default to 102400 and 10, and non-numeric arguments
		// keep the defaults. The parameters travel in the command string after '?', and the
		// command is sent to idol.
		logit("resizeindexcache: start");

		int size = 102400;
		int syncdelay = 10;
		
		if(args != null) {
			if(args.length >= 1) {
				String ssize = args[0];
				try {
					size = Integer.parseInt(ssize);
				}
				catch(Exception e) {					
				}
			}
			if(args.length >= 2) {
				String sync = args[1];
				try {
					syncdelay = Integer.parseInt(sync);
				}
				catch(Exception e) {					
				}				
			}
		}
			
		if(log.isDebugEnabled()) {			
			logit("resizeindexcache: calling doDRECommand...");
		}
		
		String dcommand = "DRERESIZEINDEXCACHE?IndexCacheMaxSize=" + size + "&MaxSyncDelay=" + syncdelay + "&Priority=100";
		doDRECommand(dcommand, null);
		
		try {
			Thread.sleep(1000);
		}
		catch(Exception e) {			
		}
		
		logit("resizeindexcache: Done.");
		return;
	  }	 
	  
	  //setmaxdocumentcount - setmaxdocumentcount <lowerlimit> <upperlimit> {<server>}
	  
	  if(command.equals("setmaxdocumentcount")) {
		// The two limits are parsed only to check that they are numbers; the cfg receives the
		// argument strings unchanged. Without a server every content entry is updated. In both
		// cases the idol cfg, if present, is then set to StatusPingType async and PingInterval 10.
		logit("setmaxdocumentcount: start");

		if(args == null || args.length < 2) {
			logit("Error: invalid parameters.");
			logit("Usage: setmaxdocumentcount <lowerlimit> <upperlimit> {<server>}");
			logit("  if <server> is not specified, all IDOL content instances are updated; e.g., setmaxdocumentcount 10000000 10500000 content0");
		}
		else {
			String slower = args[0];
			String supper = args[1];
			String server = args.length > 2? args[2] : null;
			
			try {
				//test for numeric parameters
				Long.parseLong(slower);
				Long.parseLong(supper);
			}
			catch(Exception le) {
				logit("Error: Invalid numeric parameter.");
				return;
			}
			
			if(server == null || server.length() == 0) {
				Map map = getContentServers();
				Set keys = map.keySet();
				Iterator it = keys.iterator();
				while(it.hasNext()) {
					String cserver = (String)it.next();
					String cfg = getCfg(cserver);
					if(cfg == null) {
						logit("Error: Cannot find configuration file, " + cfg);
						return;
					}
					setConfigProperty(cfg, "Server", "MaxDocumentCountLower", slower);
					setConfigProperty(cfg, "Server", "MaxDocumentCountUpper", supper);				
				}
			}
			else {
				if(!server.startsWith("content")) {
					logit("Error: Invalid server.");
					return;						
				}
				String cfg = getCfg(server);
				if(cfg == null) {
					logit("Error: Cannot find configuration file, " + cfg);
					return;
				}
				setConfigProperty(cfg, "Server", "MaxDocumentCountLower", slower);
				setConfigProperty(cfg, "Server", "MaxDocumentCountUpper", supper);				
			}
			
			String idolcfg = getCfg("idol"); 
			File fidol = new File(idolcfg);
			if(fidol.exists()) {
				logit(" Setting StatusPingType and PingInterval to idol server ...");		            
				setConfigProperty(idolcfg, "DistributionSettings", "StatusPingType", "async");
				setConfigProperty(idolcfg, "DistributionSettings", "PingInterval", "10");
			}
		}
		
		logit("setmaxdocumentcount: Done.");
		return;
	  }
	  
	  // resetconfigpath - resets the dir paths in the AutonomyDiSH.cfg and content cfg files.
	  
	  if(command.equals("resetconfigpath")) {
		// DiSH and FileSystemFetch cfgs are rebuilt from their .tmpl files with %INSTALLDIR%
		// filled in. The master idol cfg and each content cfg are instead edited in place, so
		// their comments survive and only module and language paths change.
		logit("resetconfigpath: start");

		//dish cfg
        File fdishbak = new File(dishcfgpath + ".bak");
        if(fdishbak.exists()) {
        	fdishbak.delete();
        }
        renameFile(dishcfgpath, dishcfgpath + ".bak");
        File fdish = new File(dishcfgpath);
        File fdishtmpl = new File(dishcfgpath + ".tmpl");
        copyFile(fdishtmpl, fdish);
        setInstallDir(dishcfgpath, dirname);
                
		//idol master cfg
        File fidol = new File(idolcfgpath);
        File fidolbak = new File(idolcfgpath + ".bak");
        if(fidolbak.exists()) {
        	fidolbak.delete();
        }
        if(fidol.exists()) {
            copyFile(fidol, fidolbak);
            setConfigProperty(idolcfgpath, "Paths", "Modules", dirname + "/IDOL/modules");
            setConfigProperty(idolcfgpath, "LanguageTypes", "LanguageDirectory", dirname + "/IDOL/langfiles");
            // addIfAbsent is false here, so LanguageDirectory in [DistributionSettings] is
            // replaced only if the section already has it.
            setConfigProperty(idolcfgpath, "DistributionSettings", "LanguageDirectory", dirname + "/IDOL/langfiles", false);		            		            
        }

        //fsf cfg
        File ffsf = new File(fsfcfgpath);
        if(ffsf.exists()) {
            File ffsfbak = new File(fsfcfgpath + ".bak");
            if(ffsfbak.exists()) {
            	ffsfbak.delete();
            }
            renameFile(fsfcfgpath, fsfcfgpath + ".bak");
            File ffsftmpl = new File(fsfcfgpath + ".tmpl");
            copyFile(ffsftmpl, ffsf);
            setInstallDir(fsfcfgpath, dirname);
        }
        
        //content cfgs, leave comments intact
		Map map = getContentServers();
		Set keys = map.keySet();
		Iterator it = keys.iterator();
		while(it.hasNext()) {
			String cserver = (String)it.next();
			String cfgpath = getCfg(cserver);
			if(cfgpath == null) {
				logit("Error: Cannot find configuration file, " + cfgpath);
				return;
			}
	        File fcfg = new File(cfgpath);
	        File fcfgb = new File(cfgpath + ".bak");
	        
	        if(fcfgb.exists()) {
	        	fcfgb.delete();
	        }
	        if(fcfg.exists()) {
	        	copyFile(fcfg, fcfgb);
	            setConfigProperty(cfgpath, "Paths", "Modules", dirname + "/IDOL/modules");
	            setConfigProperty(cfgpath, "LanguageTypes", "LanguageDirectory", dirname + "/IDOL/langfiles");
	        }
		}
		
		logit("resetconfigpath: Done.");
		return;
	  }
	  
	  //addclienthost 
	  
	  if(command.equals("addclienthost")) {
		// Requires exactly one argument. The address is appended to five client lists in the
		// master idol cfg and in every content cfg; a list whose text already contains it is
		// skipped.
		logit("addclienthost: start");		
		
		if(args != null && args.length == 1) {
			String hostip = args[0];					
			addClientHost(idolcfgpath, hostip);
						
			Map map = getContentServers();
			Set keys = map.keySet();
			Iterator it = keys.iterator();
			while(it.hasNext()) {
				String cserver = (String)it.next();
				String cfgpath = getCfg(cserver);
				addClientHost(cfgpath, hostip);
			}
		}
		else {
			logit("Invalid parameter.");
		}
		
		logit("addclienthost: Done.");		
		return;
	  }
	  
	  //adddistributedengine <id> <IP> 
	  
	  if(command.equals("adddistributedengine")) {
		logit("adddistributedengine: start");		
		
		if(args != null && args.length == 2) {
			String id =	args[0];
			String hostip = args[1];

			int nid = 0;
			
			try {
				// nid only feeds getDefaultPortFromID. The inserted [DistributedEngine<id>] and
				// [IDOLServer<id>] sections go just above the //END:DISTRIBUTED_ARCHITECTURE line,
				// both with port 9000 + (id+1)*100; e.g. id 3 gives 9400.
				nid = Integer.parseInt(id);
			}
			catch(Exception ie) {
				logit("Invalid id.");
				return;
			}
			
			//add to [DistributedEngine<id>] and [IDOLServer<id>] sections
			insertStringToCfg(idolcfgpath, null, "//END:DISTRIBUTED_ARCHITECTURE", "[DistributedEngine" + id + "]\nHost=" + hostip + "\nPort=" + getDefaultPortFromID(nid) + "\n\n" + 
																						   "[IDOLServer" + id + "]\nHost=" + hostip + "\nPort=" + getDefaultPortFromID(nid) + "\n\n");
			
			//modify number of engines
			try {
				// Runs after the sections are inserted. A missing or non-numeric Number logs an
				// error and returns before MapsTo is touched.
				String snum = getConfigProperty(idolcfgpath, "DistributionIDOLServers", "Number");
				int num = Integer.parseInt(snum);
				setConfigProperty(idolcfgpath, "DistributionIDOLServers", "Number", "" + (num+1));
			}
			catch(Exception ie) {
				logit("Error parsing DistributionIDOLServers.Number.");
				return;
			}
			
			//insert to MapsTo entry
			String str = getConfigProperty(idolcfgpath, "VDB0", "MapsTo");
			// Appends ",<id>:db_0" to VDB0's MapsTo; e.g. a value of 0:db_0 becomes 0:db_0,3:db_0
			// for id 3.
			setConfigProperty(idolcfgpath, "VDB0", "MapsTo", str + "," + id + ":db_0");			
		}
		else {
			logit("Invalid parameter.");
			logit("Usage: adddistributedengine <id> <hostIPAddress>");
			return;				
		}

		logit("adddistributedengine: Done.");		
		return;
	  }
	  
	  //memoryreport 
	  
	  if(command.equals("memoryreport")) {
		// With a server argument the request goes to that server's Server.Port; otherwise it goes
		// to idol's.
		logit("memoryreport: start");		
		
		if(args != null && args.length != 0) {
			String server = args[0];
			int aciport = getServerPort(server, "Server.Port");					
			AciResponse resp = admin.doAction("memoryreport", null, aciport);			  		
			logit("Response:");
			logit(resp.toString());
		}
		else {
			AciResponse resp = admin.doAction("memoryreport", null, getIdolAciPort());			  		
			logit("Response:");
			logit(resp.toString());
		}
		
		logit("memoryreport: Done.");		
		return;
	  }
	  
	  //doactioncommand [server] [command]
	  
	  if(command.equals("doactioncommand")) {
		logit("doactioncommand: start");		
		
		if(args == null || args.length != 2) {
			logit("Usage: doactioncommand <server> <command>");
			return;			
		}
		else {
			String server = args[0];
			String cmd = args[1];
			// The command is passed to admin.doHttpAction on the server's Server.Port, which is 0
			// when the server is not registered.
			int port = getServerPort(server, "Server.Port");					
			String resp = admin.doHttpAction(cmd, null, port);
			logit("Response:");
			logit(resp.toString());	  		
			
			logit("doactioncommand: Done.");		
			return;			
		}
	  }
	  
	  //dodrecommand [server] [command]
	  
	  if(command.equals("dodrecommand")) {
		logit("dodrecommand: start");		
		
		if(args == null || args.length != 2) {
			logit("Usage: dodrecommand <server> <command>");
			return;			
		}
		else {
			String server = args[0];
			String cmd = args[1];
			// Runs through doDRECommand, so the job is awaited, and a zero index port is only
			// logged.
			doDRECommand(cmd, server);
			try {
				Thread.sleep(1000);
			}
			catch(Exception e) {			
			}
			
			logit("dodrecommand: Done.");		
			return;			
		}
	  }
	  
	  //waitforstartup [ server=idol, content, contentx ]
	  
	  if(command.equals("waitforstartup")) {
		logit("waitforstartup: start");		
		
		if(args == null || args.length != 1) {
			logit("Usage: waitforstartup <server>  --server=idol, content, contentx");
			return;			
		}
		else {
			String server = args[0];
			// Blocks until the server reports that it is running or the two-hour limit in
			// waitForStartup is reached.
			waitForStartup(server);
			
			logit("waitforstartup: Done.");		
			return;			
		}
	  }
	  
	  logit("Error: Unsupported command.");
	} 
	catch(Exception e) {
		logit("run: Caught exception: " + e.getMessage());
		throw e;
	}
	  
  }
  
  /**
   * @return Returns the IDOL server aci port.
   * @throws Exception
   */
  
  public int getIdolAciPort() throws Exception {
	    // Returns 0 when idol is not registered or its Server.Port is missing or not numeric.
	    return getServerPort("idol", "Server.Port");
  }

  
  /**
   * @return Returns the IDOL server index port.
   * @throws Exception
   */
  
  public int getIdolIndexPort() throws Exception {
	  return getServerPort("idol", "Server.IndexPort");
  }
   
  /**
   * @return Returns the IDOL server service port.
   * @throws Exception
   */
  
  public int getIdolServicePort() throws Exception {
	  return getServerPort("idol", "Service.ServicePort");
  }
   
  /**
   * Does the DRE command.
   * @param command the dre command to submit.
   * @param server the server to submit to; defaults to idol if null.
   * @throws Exception
   */

  private void doDRECommand(String command, String server) throws Exception {
	// The job id returned for the submission is passed to admin.waitForJobCompletion with the ACI
	// port before returning. An index port of 0 means the server is unknown or has no numeric
	// Server.IndexPort; in that case nothing is sent.
	logit("doDRECommand: command = " + command);
		  
	if(server == null) {
		server = "idol";
	}
	
    int ixport = getServerPort(server, "Server.IndexPort");
    int aciport = getServerPort(server, "Server.Port");
    
    logit("doDRECommand: ixport = " + ixport);
    if(ixport != 0) {
      String jobid = admin.doDRECommand(command, null, ixport);
      logit("  Submitted " + command + ", jobid = " + jobid);
      admin.waitForJobCompletion(jobid, aciport);    	    	
    }
    else {
		logit("doDRECommand: invalid index port.");	    	
    }
  }
   
  /**
   * Prints selected tags from the responsedata element of an ACI GetStatus reply; indexport,
   * directory and documents appear only when non-blank.
   */
  private void printStatus(AciResponse resp) {	
  
    if (resp == null) {
      return;
    }

    AciResponse respdat = resp.findFirstOccurrence("responsedata");

    logit("  server: " + respdat.getTagValue("product", ""));
    logit("  version: " + respdat.getTagValue("version", ""));
    logit("  aciport: " + respdat.getTagValue("aciport", ""));

    String str = respdat.getTagValue("indexport", "");
    if (str != null && str.trim().length() != 0) {
      logit("  indexport: " + respdat.getTagValue("indexport", ""));
    }
    logit("  serviceport: " + respdat.getTagValue("serviceport", ""));
        
    str = respdat.getTagValue("directory", "");
    if (str != null && str.trim().length() != 0) {
      logit("  directory: " + str);
    }
    
    str = respdat.getTagValue("documents", "");
    if (str != null && str.trim().length() != 0) {
      logit("  documents: " + str);
    }
  }
   
  /**
   * With a server name, only that server is cleared; with null, every content entry is cleared in
   * turn. A five-second sleep follows each job wait.
   */
  private void submitDREINITIAL(String server) throws Exception {
	
	if(server != null) {
		int ixport = getServerPort(server, "Server.IndexPort");
		int aciport = getServerPort(server, "Server.Port");
		String jobid = admin.doDRECommand("DREINITIAL", null, ixport);
		admin.waitForJobCompletion(jobid, aciport);
		
		try {
			Thread.sleep(5000);			
		}
		catch(Exception e) {			
		}
	}
	else {
		Map cmap = getContentServers();
		Set keys = cmap.keySet();
		Iterator it = keys.iterator();

		while(it.hasNext()) {
			Map map = (Map) cmap.get((String)it.next());
			String name = (String)map.get("name");	    	
			int ixport = getServerPort(name, "Server.IndexPort");
			int aciport = getServerPort(name, "Server.Port");
			String jobid = admin.doDRECommand("DREINITIAL", null, ixport);
			admin.waitForJobCompletion(jobid, aciport);	
			
			try {
				Thread.sleep(5000);			
			}
			catch(Exception e) {			
			}
		}
	}
  }
   
  /**
   * Returns the first space-delimited word after trimming; e.g. "  info  " gives "info". Returns
   * null for null or empty input.
   */
  private String getCommand(String str) {
	if(str == null || str.length() == 0) {
		return null;
	}	  
	str = str.trim();
	int x = str.indexOf(" ");
	if(x == -1) {
		return str;
	}
	return str.substring(0, x);
  }
   
  /**
   * Splits everything after the command word on runs of spaces; tabs are not separators. Example:
   * "query text  a b" yields ["text", "a", "b"]. Returns null rather than an empty array when
   * there are no arguments, which is what the command blocks test for.
   */
  private String[] getArgs(String str) {  	  	
  	int x;
  	String front;
  	
  	if(str == null || str.length() == 0) {
  		return null;
  	}	  
	
  	str = str.trim();
  	Vector vstr = new Vector(1);

  	x = str.indexOf(" ");
  	if(x == -1) {
  		return null;
  	}
  	String mystr = str.substring(x).trim();

  	//str is empty
  	if(mystr.length() == 0) {
  		return null;
  	}
  	
	// Each pass takes the text before the next space, then trims the rest so repeated spaces
	// collapse; the last word is added after the loop.
	for(x = mystr.indexOf(" "); x != -1; x = mystr.indexOf(" ")) {
		front = mystr.substring(0, x);
		if(front != null && front.length() != 0) {
			vstr.addElement(front);
		}
		mystr = mystr.substring(x).trim();
	}
	
	//add the last string
	if(mystr != null && mystr.length() != 0) {
		vstr.addElement(mystr);
	}	
  	
	if(vstr.size() == 0) {
		return null;
	}
	
    String[] strs = (String[]) vstr.toArray( new String[]{} );    	
    return strs;
  }
   
 /**
   * Gets the value of the specified property name from the specified section.  
   * If section is null, gets the first matching property name.
   * @param filename the file to read.
   * @param section the name of the section; if null, returns the first propname.
   * @param propname the property name of the value to get.
   * @return the value of the specified property name.
   */
  
  public String getServerConfigProperty(String server, String section, String propname) {
	  // Looks up the server's cfg path in mservers; an unknown server gives a null path, and so a
	  // null result.
	  String cfgpath = getServerCfg(server);
	  return getConfigProperty(cfgpath, section, propname);
  }
  
  /**
   * Reads an INI-style file as UTF-8 without changing it, skipping lines that start with "//".
   * With a section, matching starts after the line beginning "[section]" and stops at the next
   * line beginning "["; without one, the first "propname=" line anywhere wins. Example: "[Server]"
   * followed by "Port=9000" gives "9000" for (Server, Port). Returns null when nothing matches or
   * on any I/O error.
   */
  public String getConfigProperty(String filename, String section, String propname) {
	  if(filename == null || filename.length() == 0 || propname == null || propname.length() == 0) {
		  logit("IdolToolImpl.getConfigProperty: Invalid parameter.");
		  return null;
	  }
	  
	  try {
		  BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF8"));
		  
		  String buf;
		  String value = null;
		  int state = section == null? 1 : 0;
		  while((buf = in.readLine()) != null) {
			  if(buf.startsWith("//")) {
				  continue;
			  }
			  if(state == 0) {
				  if(buf.startsWith("[" + section + "]")) {
					  state = 1;
				  }
				  continue;
			  }
			  
			  // A prefix test on the whole line, so "Port=" does not match "IndexPort=", and lines
			  // with leading spaces never match.
			  if(buf.startsWith(propname + "=")) {
				  value = buf.substring(propname.length()+1);
				  break;
			  }
			  
			  if(buf.startsWith("[") && section != null) {
				  break;				  
			  }
		  }
		  in.close();
		  
		  return value;
	  }
	  catch(Exception e) {
		  System.out.println("IdolToolImpl.getConfigProperty: Caught Exception: " + e.getMessage());
		  return null;
	  } 
  }

 /**
   * Sets the value of the specified property name from the specified section.
   * @param filename the file to read.
   * @param section the section in the cfg file.
   * @param propname the property name of the value to set.
   * @param value the value to set.
   * @return true, if successful.
   */
 
  public boolean setServerConfigProperty(String server, String section, String propname, String value) {
	  // Always adds the property when the section lacks it.
	  String cfgpath = getServerCfg(server);
	  return setConfigProperty(cfgpath, section, propname, value, true);
  }

  /**
   * Same as the five-argument form with addIfAbsent true.
   */
  public boolean setConfigProperty(String filename, String section, String propname, String value) {
		return setConfigProperty(filename, section, propname, value, true);
  }

  /**
   * Rewrites the file through filename.bak: any older .bak is deleted, the file is copied there
   * and deleted, then each line of the .bak is written back with the change. Only one backup level
   * is kept. Returns true only when a line was replaced or added, and false on any exception.
   */
  public boolean setConfigProperty(String filename, String section, String propname, String value, boolean addIfAbsent) {
	  if(filename == null || filename.length() == 0) {
		  logit("IdolToolImpl.setConfigProperty: Invalid parameter.");
		  return false;
	  }
	  
	  boolean bResult = false;
	  try {
		  File cfg = new File(filename);
		  File bak = new File(filename + ".bak");
		 
		  if(bak.exists()) {
			  bak.delete(); 
		  }
		  copyFile(cfg, bak);
		  cfg.delete();
		  
		  //create filename
		  BufferedReader in = null;
		  PrintWriter out = null;
				
		  in = new BufferedReader(new InputStreamReader(new FileInputStream(filename + ".bak"), "UTF8"));
 		  out =  new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"), true);
		  
		  String buf = null;
		  // State 0 is before the section header, 1 is inside the section, and 2 is after the
		  // change; once in state 2 the remaining lines are copied unchanged.
		  int state = 0;
		  while((buf = in.readLine()) != null) {		  			  
			  if(state == 0) {
				  if(buf.startsWith("[" + section + "]")) {
					  state = 1;
					  out.println(buf);
				  }
				  else {
					  out.println(buf);
				  }
				  continue;
			  }
			  
			  if(state == 1) {
				  // Reaching the next header without a match adds "propname=value", plus a line
				  // holding a single space, just above that header. A section at the end of the
				  // file has no following header, so nothing is added there.
				  if(buf.startsWith("[") && section != null) {
					  if(addIfAbsent) {
						  out.println(propname + "=" + value);
						  out.println(" ");
						  bResult = true;
					  }
					  out.println(buf);
					  state = 2;
				  }
				  else if(buf.startsWith(propname + "=")) {
					  // Keeps "propname=" and replaces the rest; a null value leaves it empty, so
					  // "Port=9000" becomes "Port=".
					  String front = buf.substring(0, propname.length()+1);
					  String newstr = front + (value == null ? "" : value);
					  out.println(newstr);
					  state = 2;
					  bResult = true;
				  }	
				  else {
					  out.println(buf);	  
				  }
			  }
			  else {
				  out.println(buf);
			  }
		  }

		  in.close();
		  out.close();
		  
		  return bResult;
	  }
	  catch(Exception e) {
		  System.out.println("IdolToolImpl.setConfigProperty: Caught Exception: " + e.getMessage());
		  return false;
	  }	  
  }
  
  /**
   * Resolves the server's cfg through mservers, then delegates.
   */
  public boolean insertServerStringToCfg(String server, String section, String line, String str) {
	  String cfgpath = getServerCfg(server);
	  return insertStringToCfg(cfgpath, section, line, str);
  }
  
  /**
   * Uses the same backup-and-rewrite scheme as setConfigProperty. With both section and line, str
   * goes before the first line starting with line inside the section. With only a section, it goes
   * before the section header; with only a line, before the first line starting with it anywhere.
   * Returns true even when nothing matched, in which case the file is rewritten unchanged.
   */
  public boolean insertStringToCfg(String filename, String section, String line, String str) {
	  if(filename == null || filename.length() == 0) {
		  logit("IdolToolImpl.insertStringToCfg: Invalid parameter.");
		  return false;
	  }
	  
	  boolean bResult = false;
	  try {
		  File cfg = new File(filename);
		  File bak = new File(filename + ".bak");
		 
		  if(bak.exists()) {
			  bak.delete(); 
		  }
		  copyFile(cfg, bak);
		  cfg.delete();
		  
		  //create filename
		  BufferedReader in = null;
		  PrintWriter out = null;
				
		  in = new BufferedReader(new InputStreamReader(new FileInputStream(filename + ".bak"), "UTF8"));
 		  out =  new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"), true);
		  
		  String buf = null;
		  int state = 0;
		  if(section == null) {
			  state = 1;
		  }
		  while((buf = in.readLine()) != null) {		  			  
			  if(state == 0) {
				  if(buf.startsWith("[" + section + "]")) {
					  state = 1;
					  // Section-only mode writes str ahead of the header itself and jumps to state
					  // 2, so nothing else is inserted.
					  if(line == null) {
						  out.println(str);
						  out.println(buf);
						  state = 2;
					  }
					  else {
						  out.println(buf);
					  }
				  }
				  else {
					  out.println(buf);
				  }
				  continue;
			  }
			  
			  if(state == 1) {
				  if(buf.startsWith("[") && section != null) {
					  state = 2;
					  out.println(buf);
				  }
				  else if(buf.startsWith(line)) {
					  // Example: line "//END:DISTRIBUTED_ARCHITECTURE" with no section puts str
					  // directly above that marker, which is how adddistributedengine uses it.
					  out.println(str);
					  out.println(buf);
					  state = 2;
				  }	
				  else {
					  out.println(buf);	  
				  }
			  }
			  else {
				  out.println(buf);
			  }
		  }		      

		  in.close();
		  out.close();
		  
		  return true;
	  }
	  catch(Exception e) {
		  System.out.println("IdolToolImpl.insertStringToCfg: Caught Exception: " + e.getMessage());
		  return false;
	  }	  
  }
  
  public boolean commentServerConfigLine(String server, boolean comment, String section, String line) {
	  String cfgpath = getServerCfg(server);
	  return commentLine(cfgpath, comment, section, line);  
  }
  
  /**
   * Comments out, or uncomments, the first line starting with line inside the section (or anywhere
   * when section is null), using the same .bak rewrite. Only one line changes per call. Returns
   * true whether or not a line matched, and false for a null line before the file is touched.
   */
  public boolean commentLine(String filename, boolean comment, String section, String line) {
	  if(filename == null || filename.length() == 0) {
		  logit("IdolToolImpl.commentLine: Invalid parameter.");
		  return false;
	  }
	  
	  boolean bResult = false;
	  
	  if(line == null) {
		  logit("commentLine: Invalid parameter.");
		  return false;
	  }
	  
	  try {
		  File cfg = new File(filename);
		  File bak = new File(filename + ".bak");
		 
		  if(bak.exists()) {
			  bak.delete(); 
		  }
		  copyFile(cfg, bak);
		  cfg.delete();
		  
		  //create filename
		  BufferedReader in = null;
		  PrintWriter out = null;
				
		  in = new BufferedReader(new InputStreamReader(new FileInputStream(filename + ".bak"), "UTF8"));
 		  out =  new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"), true);
		  
		  String buf = null;
		  int state = 0;
		  if(section == null) {
			  state = 1;
		  }
		  while((buf = in.readLine()) != null) {		  			  
			  if(state == 0) {
				  if(buf.startsWith("[" + section + "]")) {
					  state = 1;
				  }
				  out.println(buf);
			  }
			  else if(state == 1) {
				  if(buf.startsWith("[") && section != null) {
					  out.println(buf);
					  state = 2;
				  }
				  else if(comment) {
					  if(buf.startsWith(line)) {
						  out.println("//" +buf);
						  state = 2;
					  }
					  else {
						  out.println(buf);	  
					  }
				  }
				  else {
					  //uncomment
					  if(buf.startsWith("//" + line)) {
						  // Drops exactly the two leading slashes, so "//Port=9000" becomes
						  // "Port=9000".
						  out.println(buf.substring(2));
						  state = 2;
					  }
					  else {
						  out.println(buf);	  
					  }					  
				  }
			  }
			  else {
				  out.println(buf);
			  }
		  }

		  in.close();
		  out.close();
		  
		  return true;
	  }
	  catch(Exception e) {
		  System.out.println("IdolToolImpl.commentLine: Caught Exception: " + e.getMessage());
		  return false;
	  }	  
  }
  
  /**
   * Finds the first line containing "[DistributionSettings]", even one already commented. It
   * prefixes "//" to that line and every following line up to the first line starting with
   * "//END:", which is kept unchanged. Lines already starting with "//" are left alone, so a
   * second run changes nothing more.
   */
  public boolean commentOutDistributionSettings(String filename) {
	  if(filename == null || filename.length() == 0) {
		  logit("IdolToolImpl.commentOutDistributionSettings: Invalid parameter.");
		  return false;
	  }
	  
	  boolean bResult = false;
	  try {
		  File cfg = new File(filename);
		  File bak = new File(filename + ".bak");
		 
		  if(bak.exists()) {
			  bak.delete(); 
		  }
		  copyFile(cfg, bak);
		  cfg.delete();
		  
		  //create filename
		  BufferedReader in = null;
		  PrintWriter out = null;
				
		  in = new BufferedReader(new InputStreamReader(new FileInputStream(filename + ".bak"), "UTF8"));
 		  out =  new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"), true);
		  
		  String buf = null;
		  int state = 0;
		  while((buf = in.readLine()) != null) {		  			  		 
			  if(state == 0) {
				  if(buf.indexOf("[DistributionSettings]") != -1) {
					  state = 1;
					  if(!buf.startsWith("//")) {
						  buf = "//" + buf;
					  }
				  }
				  out.println(buf);
			  }
			  else if(state == 1) {
				  if(buf.startsWith("//END:")) {
					  out.println(buf);
					  state = 2;
				  }
				  else {
					  if(!buf.startsWith("//")) {
						  buf = "//" + buf;
					  }
					  out.println(buf);
				  }
			  }
			  else {
				  out.println(buf);
			  }
		  }

		  in.close();
		  out.close();
		  
		  return true;
	  }
	  catch(Exception e) {
		  System.out.println("IdolToolImpl.commentOutDistributionSettings: Caught Exception: " + e.getMessage());
		  return false;
	  }	  
  }
  
  public boolean updateDistributionSettings(String filename, int contentid) {
	  if(filename == null || filename.length() == 0) {
		  logit("IdolToolImpl.updateDistributionSettings: Invalid parameter.");
		  return false;
	  }
	  
	  boolean bResult = false;
	  try {
		  File cfg = new File(filename);
		  File bak = new File(filename + ".bak");
		 
		  if(bak.exists()) {
			  bak.delete(); 
		  }
		  copyFile(cfg, bak);
		  cfg.delete();
		  
		  //create filename
		  BufferedReader in = null;
		  PrintWriter out = null;
				
		  in = new BufferedReader(new InputStreamReader(new FileInputStream(filename + ".bak"), "UTF8"));
 		  out =  new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"), true);
		  
		  String buf = null;
		  int state = 0;
		  while((buf = in.readLine()) != null) {		  			  
			  if(state == 0) {
				  if(buf.startsWith("[DistributionSettings]")) {
					  state = 1;
				  }
				  out.println(buf);
			  }
			  else if(state == 1) {
				  if(buf.startsWith("//END:")) {
					  out.println("[IDOLServer" + contentid + "]");
					  out.println("Host=127.0.0.1");
					  out.println("Port=" + "9" + (contentid+1) + "00");
					  out.println(buf);
					  state = 2;
				  }
				  else if(buf.startsWith("MapsTo")) {
					  buf += "," + contentid + ":db_0";
					  out.println(buf);
				  }
				  else if(buf.startsWith("[DataDRE]")) {
					  out.println("[DistributedEngine" + contentid + "]");
					  out.println("Host=127.0.0.1");
					  out.println("Port=" + "9" + (contentid+1) + "00");
					  out.println(buf);
				  }
				  else if(buf.startsWith("Number")) {
					  out.println("Number=" + (contentid+1));
				  }
				  else {
					  out.println(buf);
				  }
			  }
			  else {
				  out.println(buf);
			  }
		  }

		  in.close();
		  out.close();
		  
		  return true;
	  }
	  catch(Exception e) {
		  System.out.println("IdolToolImpl.commentOutDistributionSettings: Caught Exception: " + e.getMessage());
		  return false;
	  }	  
  }
  
  public boolean hasServerCfgLine(String server, String section, String line) {
	  String cfgpath = getServerCfg(server);
	  return hasLine(cfgpath, section, line);
  }
  
  /**
   * Read-only check: true when a line starting with line appears inside the section (or anywhere
   * when section is null) before the next header. False for a missing file, no match or an I/O
   * error.
   */
  public boolean hasLine(String filename, String section, String line) {
	  if(filename == null || filename.length() == 0) {
		  logit("IdolToolImpl.hasLine: Invalid parameter.");
		  return false;
	  }
	  
	  boolean bResult = false;
	  
	  if(line == null) {
		  logit("hasLine: Invalid parameter.");
		  return false;
	  }
	  
	  try {
		  File cfg = new File(filename);
		  if(!cfg.exists()) {
			  logit("hasLine: cfg file not found.");
			  return false;
		  }
		  
		  BufferedReader in = null;				
		  in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF8"));
 		  
		  String buf = null;
		  int state = 0;
		  if(section == null) {
			  state = 1;
		  }
		  while((buf = in.readLine()) != null) {		  			  
			  if(state == 0) {
				  if(buf.startsWith("[" + section + "]")) {
					  state = 1;
				  }
			  }
			  else if(state == 1) {
				  if(buf.startsWith("[") && section != null) {
					  bResult = false;
					  break;
				  }
				  else if(buf.startsWith(line)) {
					  bResult = true;
					  break;
				  }	
			  }
		  }

		  in.close();
		  
		  return bResult;
	  }
	  catch(Exception e) {
		  System.out.println("IdolToolImpl.hasLine: Caught Exception: " + e.getMessage());
		  return false;
	  }
  }
  
  /**
   * Chooses the cleanup by name: dish, filesystemfetch, and dih/dah have their own routines; idol
   * and every name starting with "content" use resetDir; any other name is ignored. An
   * unregistered server or one without a path does nothing.
   */
  private void resetServerDir(String server) throws Exception {
	Map smap = getServerMap(server);
	if(smap == null) {
		return;
	}
	String path = (String)smap.get("path");
	if(path == null || path.length() == 0) {
		logit("resetDir: " + server + ": cannot get path.");
		return;
	}
	
	if(server.equals("dish")) {
		resetDishDir(path);
	}
	else if(server.equals("filesystemfetch")) {
		resetFSFDir(path);
	}
	else if(server.equals("dih") || server.equals("dah")) {
		resetDihOrDahDir(path);
	}
	else {
		//resets idol and content servers
		if(server.equals("idol") || server.startsWith("content")) {
			resetDir(path);			
		}		
	}
  }  
  
  /**
   * Data is wiped only for an answer starting with y or Y, taken from param or, when param is
   * empty, from the console; with neither, nothing happens. The server directory loses all its
   * subdirectories, then each Paths entry not starting with "." is deleted as well. Only maps
   * filled for idol and numbered content servers hold those keys, so the plain content server
   * loses only its subdirectories.
   */
  private void resetContentData(String name, String param) throws Exception {
	boolean resetcontent = false;
	if(param != null && param.length() != 0) {
		resetcontent = param.startsWith("y") || param.startsWith("Y");
	}
	else if(in != null) {
		log.info("  Do you want to reset content data?[y|n]: ");
		String s = in.readLine();
		if(s != null && s.startsWith("y")) {
			resetcontent = true;
		}
	}
	
	if(!resetcontent) {
		return;
	}
	
	Map cmap = getServerMap(name);
	if(cmap == null) {
		return;
	}
	
	String cpath = (String)cmap.get("path");
	resetContentData(cpath);
	String path = (String)cmap.get("Paths.DyntermPath");
	if(path != null && !path.startsWith(".")) {
		logit("IdolToolImpl.resetContentData: resetting DyntermPath: " + path + "...");
		deleteDir(new File(path));
	}
	path = (String)cmap.get("Paths.NodetablePath"); 
	if(path != null && !path.startsWith(".")) {
		logit("IdolToolImpl.resetContentData: resetting NodetablePath: " + path + "...");
		deleteDir(new File(path));
	}
	path = (String)cmap.get("Paths.RefIndexPath"); 
	if(path != null && !path.startsWith(".")) {
		logit("IdolToolImpl.resetContentData: resetting RefIndexPath: " + path + "...");
		deleteDir(new File(path));
	}
	path = (String)cmap.get("Paths.MainPath"); 
	if(path != null && !path.startsWith(".")) {
		logit("IdolToolImpl.resetContentData: resetting MainPath: " + path + "...");
		deleteDir(new File(path));
	}
	path = (String)cmap.get("Paths.StatusPath"); 
	if(path != null && !path.startsWith(".")) {
		logit("IdolToolImpl.resetContentData: resetting StatusPath: " + path + "...");
		deleteDir(new File(path));
	}
	path = (String)cmap.get("Paths.UserPath"); 
	if(path != null && !path.startsWith(".")) {
		logit("IdolToolImpl.resetContentData: resetting UserPath: " + path + "...");
		deleteDir(new File(path));
	}
	path = (String)cmap.get("Paths.NumericPath"); 
	if(path != null && !path.startsWith(".")) {
		logit("IdolToolImpl.resetContentData: resetting NumericPath: " + path + "...");
		deleteDir(new File(path));
	}
	path = (String)cmap.get("Paths.TagPath"); 
	if(path != null && !path.startsWith(".")) {
		logit("IdolToolImpl.resetContentData: resetting TagPath: " + path + "...");
		deleteDir(new File(path));
	}
  }

  
  /**
   * Deletes the license, uid, failed and outgoing subdirectories and empties data, idxFiles,
   * importTemp and stubIdx. It also removes files chosen by name: envelope*, SlaveBatch*, .lst,
   * .log, .str, .lck, .pid, .PID, .db, .txt, names containing .dirstat, and portinfo.dat. The
   * first failed delete throws, logged with a "resetDir:" prefix; a missing directory is a no-op.
   */
  private void resetFSFDir(String path) throws Exception {
    try {
    	
  	  File file = new File(path);
  	  if (!file.exists()) {
  		  return;
  	  }
  	  
  	  logit("  Resetting " + path + "...");
  	  
  	  File[] files = file.listFiles();
  	  
  	  for (int i = 0; i < files.length; i++) {
  		  String fname = files[i].getName();  		
  		  if (files[i].isDirectory()) {
  			  if (fname.equals("license") || fname.equals("uid") || fname.equals("failed") || fname.equals("outgoing")) {
  				  deleteDir(files[i]);
  			  }
  			  else if (fname.equals("data") || fname.equals("idxFiles") || fname.equals("importTemp") || fname.equals("stubIdx")) {
  				  deleteDirContents(files[i]);
  			  }
  		  }
  		  if(fname.startsWith("envelope") || fname.startsWith("SlaveBatch") || fname.endsWith(".lst") || fname.endsWith(".log") || 
  		  		fname.endsWith(".str") || fname.endsWith(".lck") || fname.endsWith(".pid") || fname.endsWith(".db") || 
  		  		fname.equals("portinfo.dat") || fname.endsWith(".txt") || fname.indexOf(".dirstat") != -1 || fname.endsWith(".PID")) {
  		  	if(!files[i].delete()) {
  		  		logit("resetFSFDir: Error deleting file: " + fname);
  		  		throw new Exception("resetFSFDir: Error deleting file: " + fname);
  		  	}	 
  		  }
  	  }
    }
    catch(Exception e) {
      logit("resetDir: Caught exception: " + e.getMessage());
	  throw new Exception("resetDir: Caught exception: " + e.getMessage());
    }
  }
  
  /**
   * Deletes every subdirectory except help and logs, then files matching the same name patterns as
   * resetDir. The first failed delete throws.
   */
  private void resetDishDir(String path) throws Exception {
    try {
    	
  	  File file = new File(path);
  	  if (!file.exists()) {
  		  return;
  	  }
  	  
  	  logit("  Resetting " + path + "...");
  	  
  	  File[] files = file.listFiles();
  	  
  	  for (int i = 0; i < files.length; i++) {
  		  String fname = files[i].getName();  		
  		  if (files[i].isDirectory()) {
  			  if (fname.equals("help") || fname.equals("logs")) {
  				  continue;
  			  }
  			  deleteDir(files[i]);  		
  		  }
  		  if(fname.endsWith(".log") || fname.endsWith(".str") || fname.endsWith(".lck") || fname.endsWith(".pid") || 
  		  		fname.endsWith(".db") || fname.equals("portinfo.dat") || fname.endsWith(".txt") ||
  		  		fname.indexOf(".dirstat") != -1 || fname.endsWith(".PID")) {
  		  	if(!files[i].delete()) {
  		  		logit("resetDishDir: Error deleting file: " + fname);
  		  		throw new Exception("resetDishDir: Error deleting file: " + fname);  		  
  		  	}	    		  
  		  }
  	  }
    }
    catch(Exception e) {
      logit("resetDishDir: Caught exception: " + e.getMessage());
	  throw new Exception("resetDishDir: Caught exception: " + e.getMessage());
    }
  }
  
  /**
   * Like resetDishDir, except that help is the only subdirectory kept.
   */
  private void resetDihOrDahDir(String path) throws Exception {
	  try {
	    	
	  	  File file = new File(path);
	  	  if (!file.exists()) {
	  		  return;
	  	  }
	  	  
	  	  logit("  Resetting " + path + "...");
	  	  
	  	  File[] files = file.listFiles();
	  	  
	  	  for (int i = 0; i < files.length; i++) {
	  		  String fname = files[i].getName();  		
	  		  if (files[i].isDirectory()) {
	  			  if (fname.equals("help")) {
	  				  continue;
	  			  }
	  			  deleteDir(files[i]);  		
	  		  }
	  		  if(fname.endsWith(".log") || fname.endsWith(".str") || fname.endsWith(".lck") || fname.endsWith(".pid") || 
	  		  		fname.endsWith(".db") || fname.equals("portinfo.dat") || fname.endsWith(".txt") ||
	  		  		fname.indexOf(".dirstat") != -1 || fname.endsWith(".PID")) {
	  		  	if(!files[i].delete()) {
	  		  		logit("resetDihOrDahDir: Error deleting file: " + fname);
	  		  		throw new Exception("resetDihOrDahDir: Error deleting file: " + fname);  		  
	  		  	}	    		  
	  		  }
	  	  }
	    }
	    catch(Exception e) {
	      logit("resetDishDir: Caught exception: " + e.getMessage());
		  throw new Exception("resetDishDir: Caught exception: " + e.getMessage());
	    }
  }
  
  /**
   * Removes only the license and uid subdirectories plus files matched by suffix or name. Other
   * subdirectories are left for resetContentData, which resetserver may run afterward.
   */
  private void resetDir(String path) throws Exception {
    try {
    	
  	  File file = new File(path);
  	  if (!file.exists()) {
  		  return;
  	  }
  	  
  	  logit("  Resetting " + path + "...");
  	  
  	  File[] files = file.listFiles();
  	  
  	  for (int i = 0; i < files.length; i++) {
  		  String fname = files[i].getName();  		
  		  if (files[i].isDirectory()) {
  			  if (fname.equals("license") || fname.equals("uid")) {
  				  deleteDir(files[i]);
  			  }
  		  }
  		  if(fname.endsWith(".log") || fname.endsWith(".str") || fname.endsWith(".lck") || fname.endsWith(".pid") || 
  		  		fname.endsWith(".db") || fname.equals("portinfo.dat") || fname.endsWith(".txt") || 
  		  		fname.indexOf(".dirstat") != -1 || fname.endsWith(".PID")) {
  		  	if(!files[i].delete()) {
  		  		logit("resetDir: Error deleting file: " + fname);
  		  		throw new Exception("resetDir: Error deleting file: " + fname);  		  
  		  	}	    		  
  		  }
  	  }
    }
    catch(Exception e) {
      logit("resetDir: Caught exception: " + e.getMessage());
	  throw new Exception("resetDir: Caught exception: " + e.getMessage());
    }
  }
  
  /**
   * Deletes .bak files directly inside path, leaving subdirectories and other files in place; the
   * first failure throws.
   */
  private void removeBakFiles(String path) throws Exception {
	    try {
	    	
	  	  File file = new File(path);
	  	  if (!file.exists()) {
	  		  return;
	  	  }
	  	  
	  	  File[] files = file.listFiles();
	  	  
	  	  for (int i = 0; i < files.length; i++) {
	  		  String fname = files[i].getName();  		
	  		  if (!files[i].isDirectory() && fname.endsWith(".bak")) {
	  		  	if(!files[i].delete()) {
	  		  		logit("removeBakFiles: Error deleting file: " + fname);
	  		  		throw new Exception("removeBakFiles: Error deleting file: " + fname);  		  
	  		  	}	    		  
	  		  }
	  	  }
	    }
	    catch(Exception e) {
	      logit("removeBakFiles: Caught exception: " + e.getMessage());
		  throw new Exception("removeBakFiles: Caught exception: " + e.getMessage());
	    }
  }
  
  /**
   * Deletes every subdirectory of cpath recursively but keeps the files directly inside it.
   */
  private void resetContentData(String cpath) throws Exception {
    try {
    	
  	  File file = new File(cpath);
  	  if (!file.exists()) {
  		  return;
  	  }
  	  
  	  logit("  resetContentData: Resetting " + cpath + "...");
  	  
  	  File[] files = file.listFiles();
  	  
  	  for (int i = 0; i < files.length; i++) {
  		  if (files[i].isDirectory()) {
  			  deleteDir(files[i]);
  		  }
  	  }
    }
    catch(Exception e) {
      logit("resetContentData: Caught exception: " + e.getMessage());
	  throw new Exception("resetContentData: Caught exception: " + e.getMessage());
    }
  }

  /**
   * Empties root but keeps the directory itself.
   */
  public static void deleteDirContents(File root) throws Exception {
    deleteDir(root, false);
  }
  
  public static void deleteDir(File root) throws Exception {
    deleteDir(root, true);    
  }
  
  /**
   * Works depth-first: files are deleted, subdirectories are removed entirely by recursion, and
   * root itself is deleted only when deleteRoot is true. A missing root is a no-op. The first
   * failure stops the walk, and each level wraps the message again, so a deep failure carries one
   * "deleteDir: Caught exception:" prefix per level.
   */
  public static void deleteDir(File root, boolean deleteRoot) throws Exception {
	if(!root.exists()) {
		return;
	}
    try {
      File[] files = root.listFiles();
      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory()) {
          deleteDir(files[i]);
        }
        else {
          if(!files[i].delete()) {
    		logit("deleteDir: Error deleting file.");
    	    throw new Exception("deleteDir: Error deleting file.");
    	  }
        }
      }
      if(deleteRoot && !root.delete()) {
        logit("deleteDir: Error deleting directory.");
        throw new Exception("deleteDir: Error deleting directory.");
      }
    }
    catch(Exception e) {
      logit("deleteDir: Caught exception: " + e.getMessage());
	  throw new Exception("deleteDir: Caught exception: " + e.getMessage());
    }
  }
  
  /**
   * Copies each subdirectory of srcDir, whole, into dstDir/<name>; files at the top level of
   * srcDir are not copied. A missing source does nothing.
   */
  private void copyDirContents(String srcDir, String dstDir) throws IOException {
	
    File fsdir = new File(srcDir);
  	if(!fsdir.exists()) {
  		return;
  	}

  	File[] files = fsdir.listFiles();
   
   	for(int i = 0; i < files.length; i++) {
		if(files[i].isDirectory()) {
	   		String dst = dstDir + File.separator + files[i].getName();
	   		copyDirectory(files[i], new File(dst));
		}
   	}
  }

  public void copyDirectory(File srcDir, File dstDir) throws IOException {
	FileUtils.copyDirectory(srcDir, dstDir);
  }
  
  /**
   * Copies only the files directly inside srcDir, not its subdirectories. dstDir is created with
   * mkdir if absent; if that fails, the method logs and returns.
   */
  public void copyDirectoryFiles(File srcDir, File dstDir) throws IOException {
    if(!srcDir.isDirectory()) {
      return;
    }
    if(!dstDir.exists() && !dstDir.mkdir()) {
      logit("copyDirectoryFiles: Unable to create directory.");
      return;
    }
    String[] children = srcDir.list();
    for(int i = 0; i < children.length; i++) {
      File fch = new File(srcDir, children[i]);
      if(!fch.isDirectory()) {
        String fname = fch.getName();
        File fdch = new File(dstDir, children[i]);
        copyFile(new File(srcDir, children[i]), fdch);
      }
    }
  }
  
  public void copyFile(File src, File dst) throws IOException {
	FileUtils.copyFile(src, dst);	
	
    String fname = dst.getName();
    //set executable
    if((fname.endsWith(".exe") || fname.endsWith(".dll") || fname.endsWith(".so"))) {
    	// ownerOnly false marks .exe, .dll and .so copies executable for all users, so binaries
    	// copied into new content directories can run.
    	dst.setExecutable(true, false);
    }
  }
    
  /**
   * Moves with FileUtils, which refuses a destination that already exists.
   */
  private void renameDir(String src, String dest) throws Exception {
    FileUtils.moveDirectory(new File(src), new File(dest));
  }
  
  private void renameFile(String src, String dest) throws Exception {
    FileUtils.moveFile(new File(src), new File(dest));
  }

  private void renameFile(File fsrc, File fdest) throws Exception {
    FileUtils.moveFile(fsrc, fdest);
  }
  
  /**
   * Writes filename.new with every %INSTALLDIR% on non-comment lines replaced, then renames the
   * file to .bak and the .new file to the original name. Example: %INSTALLDIR%/IDOL/modules with
   * installdir /opt/ds/idol becomes /opt/ds/idol/IDOL/modules. Returns false for empty arguments,
   * I/O errors or a failed rename.
   */
  private boolean setInstallDir(String filename, String installdir) {
	  if(filename == null || filename.length() == 0 || installdir == null || installdir.length() == 0) {
		  return false;
	  }
	  
	  boolean bResult = false;
	  try {
		  BufferedReader in = null;
		  PrintWriter out = null;
		  
		  String tempfile = filename + ".new";
		  File newfile = new File(tempfile);
		  if(newfile.exists()) {
			  newfile.delete();
		  }
		  
		  in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF8"));
		  out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempfile), "UTF-8"), true);

		  String buf;
		  
		  while((buf = in.readLine()) != null) {		  				  
			  int x = buf.indexOf("%INSTALLDIR%");
			  // Lines starting with "//" keep the placeholder.
			  if(x != -1 && !buf.startsWith("//")) {
	    		  buf = buf.replace("%INSTALLDIR%", installdir);			    		  
			  }
			  out.println(buf);				  	    		  
		  }
		  in.close();
		  out.close();
		  
		  //rename
		  File old = new File(filename);
		  
		  File bak = new File(filename + ".bak");
		  if(bak.exists()) {
			  bak.delete();
		  }
		  
		  if(!old.renameTo(bak)) {
  	    	  System.out.println("IdolToolImpl.setInstallDir: Error renaming to backup: " + filename);
  	    	  return false;
  	      }
  	      if(!newfile.renameTo(new File(filename))) {
  	    	  System.out.println("IdolToolImpl.setInstallDir: Error renaming to new: " + filename);
  	    	  return false;
  	      }  	  
  	      return true;		  
	  }
	  catch(Exception e) {
		  System.out.println("IdolToolImpl.setInstallDir: Caught Exception: " + e.getMessage());
		  return false;
	  } 
  }

  /**
   * Uncomments the master idol cfg between the //BEGIN:DISTRIBUTED_ARCHITECTURE and
   * //END:DISTRIBUTED_ARCHITECTURE lines, removing one leading "//" per line and keeping both
   * markers. Uses the same .new-then-.bak rename swap as setInstallDir and returns true only when
   * both renames succeed.
   */
  private boolean enableDistributed() {
	  	try {	  		
	    	BufferedReader in = null;
	    	PrintWriter out = null;	    
	    	String tempfile = idolcfgpath + ".new";
	    	File newfile = new File(tempfile);
	    	if(newfile.exists()) {
	    	   newfile.delete();
	    	}
	    	in = new BufferedReader(new InputStreamReader(new FileInputStream(idolcfgpath), "UTF8"));
	    	out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempfile), "UTF-8"), true);
	    	String buf = null;
	    	int state = 0;
	    	
	    	while((buf = in.readLine()) != null) {		  			  
	    		if(state == 0) {
	    		   if(buf.startsWith("//BEGIN:DISTRIBUTED_ARCHITECTURE")) {
	    			   state = 1;
	    		   }	    			 
	    	    }
	    	    else if(state == 1) {
	    	    	if(buf.startsWith("//END:DISTRIBUTED_ARCHITECTURE")) {
	    	    		state = 2;
	    	    	}
	    	    	else {
	    	    		if(buf.startsWith("//")) {
	    	    			buf = buf.substring(2);
	    	    		}
	    	    	}	    			  	    			  
	    	  }
	    	  out.println(buf);
	    	}
	    	in.close();
	    	out.close();

	    	File old = new File(idolcfgpath);

	    	File bak = new File(idolcfgpath + ".bak");
	    	if(bak.exists()) {
	    	   bak.delete();
	    	}

	    	if(old.renameTo(bak)) {
	    		if(newfile.renameTo(new File(idolcfgpath))) {
	    			return true;
	    		}
	    		else {
	    			System.out.println("IdolToolImpl.enableDistributed: Error renaming to new: " + idolcfgpath);
	    			return false;
	    		}
	    	}
	    	else {
	    		System.out.println("IdolToolImpl.enableDistributed: Error renaming to backup: " + bak.getName());
	    		return false;
	    	}
	    }
	    catch(Exception e) {
	    	System.out.println("IdolToolImpl.enableDistributed: Caught Exception: " + e.getMessage());
	    }
	    return false;
  }

  /**
   * Sends the HTTP action Stop to the service port; a server with no service port is logged and
   * skipped without an error.
   */
  private void stopServer(String server) throws Exception {
	int svcport = getServerPort(server, "Service.ServicePort");
	if (svcport == 0) {
		logit("Error getting " + server + " service port.");
		return;
	}

	logit("stopServer: server = " + server + "; stopping server...");
	String response = admin.doHttpAction("Stop", null, svcport);     		  
	logit("stopServer: server = " + server + "; response = " + response);
  }

  /**
   * Parses the number after the seven-letter prefix; e.g. "content12" gives 12. Names shorter than
   * eight characters, or with a non-numeric tail, give -1.
   */
  private int getContentId(String cserver) {
	  if(cserver == null || cserver.length() < 8) {
		  return -1;
	  }
	  String sid = cserver.substring(7);
	  int id = -1;
	  try {
		  id = Integer.parseInt(sid);		  
	  }
	  catch(Exception ie) {
		  logit("Integer parsing error: " + ie.getMessage());
	  }
	  return id;
  }
  
  /**
   * Splits at the first dot: "Server.Port" gives section "Server", and a key without a dot gives
   * null.
   */
  private String getSection(String key) {
	  if(key == null || key.length() == 0) {
		  return null;
	  }
	  int x = key.indexOf(".");
	  if(x == -1) {
		  return null;
	  }
	  return key.substring(0, x);
  }

  /**
   * Returns the part after the first dot, or the whole key when there is no dot; "Server.Port"
   * gives "Port".
   */
  private String getVar(String key) {
	  if(key == null || key.length() == 0) {
		  return null;
	  }
	  int x = key.indexOf(".");
	  if(x == -1) {
		  return key;
	  }
	  return key.substring(x+1);
  }
  
  /**
   * Returns null when the server is not registered or has no cfgpath.
   */
  private String getCfg(String server) {
	  Map map = getServerMap(server);
	  if(map == null) {
		  return null;
	  }
	  return (String)map.get("cfgpath");
  }
  
  //printServerStatus
  private void printServerStatus(String server, boolean xml) throws Exception {
	  // dish and filesystemfetch are queried with an HTTP GetStatus on the service port, and the
	  // RESPONSE tag is reported. Every other server gets an ACI GetStatus on Server.Port. A zero
	  // port, meaning no port is known, is reported as NOT RUNNING without contacting anything.
	  logit(server + ":");

	  if(server.equals("dish") || server.equals("filesystemfetch")) {
		  int port = getServerPort(server, "Service.ServicePort");
		  logit("  serviceport = " + port);
		  if(port == 0) {
			  logit("  status: NOT RUNNING.");
		  }
		  else {	    		  
			  String resp = null;
			  String stat = null;
			  try {
				  resp = admin.doHttpAction("GetStatus", null, port);
				  if(xml) {
					  logit("response =  " + resp.toString());	    				  
				  }
				  else {
					  stat = getTagValue(resp, "RESPONSE");
				  }
			  }
			  catch(Exception e) {
				  stat = e.getMessage();
			  }
			  if(stat != null) {
				  logit("  status: " + stat);
			  }
		  }
	  }
	  else {
		  int port = getServerPort(server, "Server.Port");
		  if(port == 0) {
			  logit("  status: NOT RUNNING.");
		  }
		  else {
			  try {
				  AciResponse resp = admin.doAction("GetStatus", null, port);
				  if(xml) {
					  logit("response = " + resp.toString());
				  }
				  else {
					  printStatus(resp);
				  }
			  }
			  catch(Exception e) {
				  logit("  status: " + e.getMessage());
			  }										
		  }
	  }
	  
  }
  
  private String getTagValue(String xml, String tag) throws Exception {
	  // The reply is wrapped in a root element because it may hold several top-level elements. The
	  // text of the first direct child named tag is returned.
	  String str = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root>" + xml + "</root>";
	    
	  SAXBuilder builder = new SAXBuilder();
	  Document doc = builder.build(new StringReader(str));

	  Element root = doc.getRootElement();
	  if (root == null) {
		  return null;
	  }

	  Element node = root.getChild(tag);
	  return node.getText();
	  
  }

  private void resetIdolLicenseData() throws Exception {
	Set keys = mservers.keySet();
	Iterator it = keys.iterator();
	while(it.hasNext()) {
		String sname = (String)it.next();
		// dish is skipped; resetlicense handles it with resetDishDir afterward.
		if(sname.equals("dish")) {
			continue;
		}
		Map map = (Map)mservers.get(sname);
		String path = (String)map.get("path");
		String licpath = path + File.separator + "license";
		File flic = new File(licpath);
		if(flic.exists()) {
			logit("resetIdolLicenseData: deleting contents of " + licpath);
			// deleteRoot false keeps the license and uid directories and removes only their
			// contents.
			deleteDir(flic, false);
		}
		String uidpath = path + File.separator + "uid";
		File fuid = new File(uidpath);
		if(fuid.exists()) {
			logit("resetIdolLicenseData: deleting contents of " + uidpath);
			deleteDir(fuid, false);
		}
	}
  }
	
    /**
     * Points the eight Paths entries at fixed subdirectories of dir; e.g. dir /data/c0 gives
     * MainPath=/data/c0/main and TagPath=/data/c0/tagindex. Nothing changes when the cfg or dir
     * does not exist. Each entry is a separate setConfigProperty rewrite of the file.
     */
    private void setContentRootPath(String cfgpath, String dir) throws Exception {
    	
    	if(cfgpath == null || cfgpath.length() == 0 || dir == null || dir.length() == 0) {
    		return;
    	}
    	
		File fcfg = new File(cfgpath);
		if(!fcfg.exists()) {
			logit("Error: Cfg file " + cfgpath + " does not exist.");
			return;
		}

		File fdir = new File(dir);
		if(!fdir.exists()) {
			logit("Error: Content root directory " + dir + " does not exist.");
			return;
		}

    	logit("  Updating " + cfgpath + " ...");
    	setConfigProperty(cfgpath, "Paths", "DyntermPath", dir + File.separator + "dynterm");
    	setConfigProperty(cfgpath, "Paths", "NodetablePath", dir + File.separator + "nodetable");
    	setConfigProperty(cfgpath, "Paths", "RefIndexPath", dir + File.separator + "refindex");
    	setConfigProperty(cfgpath, "Paths", "MainPath", dir + File.separator + "main");
    	setConfigProperty(cfgpath, "Paths", "StatusPath", dir + File.separator + "status");
    	setConfigProperty(cfgpath, "Paths", "UserPath", dir + File.separator + "users");
    	setConfigProperty(cfgpath, "Paths", "NumericPath", dir + File.separator + "numeric");
    	setConfigProperty(cfgpath, "Paths", "TagPath", dir + File.separator + "tagindex");
	}
    
  //logit() method()
  public static void logit(String msg) {
	// Being static, it can be called from static helpers such as deleteDir; ilog must already have
	// been set by setupLogging.
	logit(msg, false);
  }

  public static void logit(String msg, boolean mytiming) {
	  
    // The timestamp uses yyyyMMdd HH:mm:ss:SSS, and mytiming forces it for one message, as
    // importIdx does for each file. In timing mode the ilog line carries the thread name even when
    // displaythread is off.
    if(timing || mytiming) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss:SSS");
      if(displaythread) {
        log.info(sdf.format(new Date()) + ":" + "(" + Thread.currentThread().getName() + "):  " + msg + "\n");
        ilog.info(sdf.format(new Date()) + ":" + "(" + Thread.currentThread().getName() + "):  " + msg + "\n");
      }
      else {
        log.info(sdf.format(new Date()) + ":" + "  " + msg + "\n");
        ilog.info(sdf.format(new Date()) + ":" + "(" + Thread.currentThread().getName() + "):  " + msg + "\n");
      }
    }
    else {
      if(displaythread) {
        log.info("  (" + Thread.currentThread().getName() + "): " + msg + "\n");
        ilog.info("  (" + Thread.currentThread().getName() + "): " + msg + "\n");
      }
      else {
        log.info("  " + msg + "\n");
        ilog.info("  " + msg + "\n");
      }
    }
  }
   	  	
  /**
   * Lists only part of what processCommand accepts; query, delete and several others are not
   * shown.
   */
  public static void printHelp() {  	  	

	logit("Usage: IdolTool {<IDOLInstallDir>} -- interactive");
	logit("  or : IdolTool -s <command> <param1> <param2>...- single command mode");

	logit(" Available commands:");
	
	logit("   getstatus <server, all>     - displays the status of the specified server(s).");
	logit("   info                        - displays the configuration information of all servers.");
	logit("   addinstance                 - adds a content instance.");
	logit("   setconfig <server> <key> <value> - sets the value of a config property for the specified server; key = <section>.<variable>, e.g., Service.Port");
	logit("   initdb                      - resets the index db content.");
	logit("   export <dir>                - exports the index db content into compressed idx files saved under the specified directory.");
	logit("   import <dir>                - imports the contents of the compressed idx files from the specified directory.");
	logit("   setcontentdir <server> <root dir> - sets the content components directory to the specified root dir; valid only for idol and contentx servers.");
	logit("   resetserver <server, all>   - initializes the server(s); this removes files in the specified server(s).");
	logit("   resetlicense                - reset the dish server and the license data for the idol and all content servers.");
	logit("   setinstalldir               - sets the current IDOLInstallDir into all the servers' cfg files; for uninitialized cfg files.");
	logit("   setlanguage <langtype> <encoding> - sets the DefaultLanguageType and DefaultEncoding into the servers' cfg files.");
	logit("   stop <server, all>          - stops the specified server(s).");
	logit("   backup <directory> {<server>} - creates a backup of index data to the specified directory (full path required); server is optional (defaults to idol).");
	logit("   restore <directory> {<server>} - restores index data from a backup in the specified directory (full path required); server is optional(defaults to idol).");
	logit(" Server names: {dish, idol, filesystemfetch, content0, content1, etc.}");
  }

  /**
   * Splits milliseconds into hours, minutes, seconds and remaining milliseconds; 3723004 gives
   * "1h:2m:3s:4ms". Hours do not wrap at 24.
   */
  public String msToTime(long tm) {
	  long h = tm / (1000 * 60 * 60);
	  long m = (tm % (1000 * 60 * 60)) / (1000 * 60);
	  long s = (((tm % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
	  long ms = (((tm % (1000 * 60 * 60)) % (1000 * 60)) % 1000);

	  return h + "h:" + m + "m:" + s + "s:" + ms + "ms";
  }
  
  /**
   * Edits Monitor.xml as text. In StartSequence it writes content0 and content1 ServerName lines
   * just before the first line containing "idolserver", unless they were already seen; in
   * StopSequence it writes them just after that line. States 0 to 4 mean before start, inside
   * start, between sequences, inside stop, and done. Errors are only printed.
   */
  private void enableContentInMonitorXml() {
	  try {
		  //create a backup file of old
		  String filename = dsdir + File.separator + "config" + File.separator + "Monitor.xml";
		  File cfg = new File(filename);
		  File bak = new File(filename + ".bak");
		  
		  if(bak.exists()) {
			  bak.delete(); 
		  }
		  copyFile(cfg, bak);		  
		  cfg.delete();
		  
		  //create filename
		  BufferedReader in = null;
		  PrintWriter out = null;
				
		  in = new BufferedReader(new InputStreamReader(new FileInputStream(filename + ".bak"), "UTF8"));
 		  out =  new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"), true);
		  
		  String buf = null;
		  int state = 0;
		  boolean hascontent0 = false;
		  boolean hascontent1 = false;
		  String str0 = "    <ServerName>content0</ServerName>";
		  String str1 = "    <ServerName>content1</ServerName>";
		  
		  while((buf = in.readLine()) != null) {		  			  
			  if(state == 0) {
				  int x = buf.indexOf("<StartSequence>");
				  if(x == -1) {
					  out.println(buf);
					  continue;
				  }
				  state = 1;
				  out.println(buf);
			  }
			  else if(state == 1) {
				  int x = buf.indexOf("idolserver");
				  if(x == -1) {
					  if(buf.indexOf("content0") != -1) {
						  hascontent0 = true;
					  }
					  if(buf.indexOf("content1") != -1) {
						  hascontent1 = true;
					  }
					  out.println(buf);
				  }
				  else {
					  //insert content servers before idolserver if they are not there
					  if(!hascontent0) {
						  out.println(str0);
					  }
					  if(!hascontent1) {
						  out.println(str1);
					  }
					  out.println(buf);
					  state = 2;
				  }
			  }
			  else if(state == 2) {
				  int x = buf.indexOf("<StopSequence>");
				  if(x == -1) {
					  out.println(buf);
					  continue;
				  }
				  out.println(buf);
				  hascontent0 = false;
				  hascontent1 = false;
				  state = 3;
			  }
			  else if(state == 3) {
				  int x = buf.indexOf("idolserver");
				  if(x == -1) {
					  if(buf.indexOf("content0") != -1) {
						  hascontent0 = true;
					  }
					  if(buf.indexOf("content1") != -1) {
						  hascontent1 = true;
					  }
					  out.println(buf);
				  }
				  else {
					  out.println(buf);
					  
					  //insert content servers after idolserver if they are not there
					  if(!hascontent0) {
						  out.println(str0);
					  }
					  if(!hascontent1) {
						  out.println(str1);
					  }
					  state = 4;
				  }
			  }
			  else {
				  out.println(buf);
			  }
		  }

		  in.close();
		  out.close();
	  }
	  catch(Exception e) {
		  System.out.println("IdolToolImpl.enableContentInMonitorXml: Caught Exception: " + e.getMessage());
	  }
  }
  
  /**
   * For each of five client lists in [Service] and [Server], appends ",hostip" unless the current
   * value already contains hostip as a substring. A missing cfg or null arguments do nothing.
   */
  private void addClientHost(String cfg, String hostip) throws Exception {
	  if(cfg == null || hostip == null) {
		  return;
	  }
	  
	  File fcfg = new File(cfg);
	  if(!fcfg.exists()) {
		  return;
	  }
	  
	  String val = getConfigProperty(cfg, "Service", "ServiceStatusClients");
	  if(val.indexOf(hostip) == -1) {
		  setConfigProperty(cfg, "Service", "ServiceStatusClients", val + "," + hostip);			
	  }
	  val = getConfigProperty(cfg, "Service", "ServiceControlClients");
	  if(val.indexOf(hostip) == -1) {
		  setConfigProperty(cfg, "Service", "ServiceControlClients", val + "," + hostip);			
	  }
	  val = getConfigProperty(cfg, "Server", "QueryClients");
	  if(val.indexOf(hostip) == -1) {
		  setConfigProperty(cfg, "Server", "QueryClients", val + "," + hostip);			
	  }
	  val = getConfigProperty(cfg, "Server", "AdminClients");
	  if(val.indexOf(hostip) == -1) {
		  setConfigProperty(cfg, "Server", "AdminClients", val + "," + hostip);			
	  }
	  val = getConfigProperty(cfg, "Server", "IndexClients");
	  if(val.indexOf(hostip) == -1) {
		  setConfigProperty(cfg, "Server", "IndexClients", val + "," + hostip);			
	  }	  
  }

  /**
   * Returns 9000 plus 100 for each step of id+1: id 0 gives 9100 and id 3 gives 9400, the ports
   * addinstance assigns.
   */
  private int getDefaultPortFromID(int id) {
	  int base = 9000;
	  int adjust = (id+1) * 100;
	  int port = base + adjust;
	  
	  return port;
  }
  
  /**
   * Fills tmap by server kind. idol and content<n> read ports, logging, license, tuning, language
   * and eight Paths values from their own cfg; filesystemfetch and dish read a few cfg values;
   * plain content, dih and dah read ports from portinfo.dat in their directory. Does nothing for a
   * missing cfg path or file.
   */
  private void getConfigData(Map tmap) {
	  if(tmap == null) {
		  return;
	  }
	  String name = (String)tmap.get("name");
      String cfgpath = (String)tmap.get("cfgpath");
      
      if(cfgpath == null || cfgpath.length() == 0) {
		  return;
      }
      
      File f = new File(cfgpath);
      if(!f.exists()) {
    	  return;
      }
      
      String val = null;
      // The plain "content" server shares the master cfg, so it is excluded here and handled
      // through portinfo.dat below.
      if(name.equals("idol") || (name.startsWith("content") && !name.equals("content"))) {
    	  val = getConfigProperty(cfgpath, "Server", "Port");
    	  if(val != null) {
    		  tmap.put("Server.Port", val);
    	  }
    	  val = getConfigProperty(cfgpath, "Service", "ServicePort");
    	  if(val != null) {
    		  tmap.put("Service.ServicePort", val);
    	  }
    	  val = getConfigProperty(cfgpath, "Logging", "LogLevel");
    	  if(val != null) {
    		  tmap.put("Logging.LogLevel", val);
    	  }
    	  val = getConfigProperty(cfgpath, "License", "LicenseServerACIPort");
    	  if(val != null) {
    		  tmap.put("License.LicenseServerACIPort", val);
    	  }
    	  val = getConfigProperty(cfgpath, "Server", "IndexPort");
    	  if(val != null) {
    		  tmap.put("Server.IndexPort", val);
    	  }
    	  val = getConfigProperty(cfgpath, "Server", "MaximumThreads");
    	  if(val != null) {
    		  tmap.put("Server.MaximumThreads", val);
    	  }
    	  val = getConfigProperty(cfgpath, "Server", "DelayedSync");
    	  if(val != null) {
    		  tmap.put("Server.DelayedSync", val);
    	  }
    	  val = getConfigProperty(cfgpath, "Server", "UnstemmedTermTree");
    	  if(val != null) {
    		  tmap.put("Server.UnstemmedTermTree", val);
    	  }
    	  val = getConfigProperty(cfgpath, "DistributionIDOLServers", "Number");
    	  if(val != null) {
    		  tmap.put("DistributionIDOLServers.Number", val);
    	  }
    	  val = getConfigProperty(cfgpath, "LanguageTypes", "DefaultLanguageType");
    	  if(val != null) {
    		  tmap.put("LanguageTypes.DefaultLanguageType", val);
    	  }
    	  val = getConfigProperty(cfgpath, "LanguageTypes", "DefaultEncoding");
    	  if(val != null) {
    		  tmap.put("LanguageTypes.DefaultEncoding", val);
    	  }
    	  // Paths values are stored even when null, so the keys are always present for
    	  // resetContentData and info.
    	  val = getConfigProperty(cfgpath, "Paths", "DyntermPath");
    	  tmap.put("Paths.DyntermPath", val);
    	  val = getConfigProperty(cfgpath, "Paths", "NodetablePath");
    	  tmap.put("Paths.NodetablePath", val);
    	  val = getConfigProperty(cfgpath, "Paths", "RefIndexPath");
    	  tmap.put("Paths.RefIndexPath", val);
    	  val = getConfigProperty(cfgpath, "Paths", "MainPath");
    	  tmap.put("Paths.MainPath", val);
    	  val = getConfigProperty(cfgpath, "Paths", "StatusPath");
    	  tmap.put("Paths.StatusPath", val);
    	  val = getConfigProperty(cfgpath, "Paths", "UserPath");
    	  tmap.put("Paths.UserPath", val);
    	  val = getConfigProperty(cfgpath, "Paths", "NumericPath");
    	  tmap.put("Paths.NumericPath", val);
    	  val = getConfigProperty(cfgpath, "Paths", "TagPath");
    	  tmap.put("Paths.TagPath", val);
      }
      else if(name.equals("filesystemfetch")) {
    	  val = getConfigProperty(cfgpath, "Server", "Port");
    	  if(val != null) {
    		  tmap.put("Server.Port", val);
    	  }
    	  val = getConfigProperty(cfgpath, "Service", "ServicePort");
    	  if(val != null) {
    		  tmap.put("Service.ServicePort", val);
    	  }    	  
    	  val = getConfigProperty(cfgpath, "Logging", "LogLevel");
    	  if(val != null) {
    		  tmap.put("Logging.LogLevel", val);			  
    	  }
    	  val = getConfigProperty(cfgpath, "License", "LicenseServerACIPort");
    	  if(val != null) {
    		  tmap.put("License.LicenseServerACIPort", val);
    	  }    	  
    	  val = getConfigProperty(cfgpath, "Default", "DreHost");
    	  if(val != null) {
    		  tmap.put("Default.DreHost", val);
    	  }    	
    	  val = getConfigProperty(cfgpath, "Default", "QueryPort");
    	  if(val != null) {
    		  tmap.put("Default.QueryPort", val);
    	  }    	  
    	  val = getConfigProperty(cfgpath, "Default", "ACIPort");
    	  if(val != null) {
    		  tmap.put("Default.ACIPort", val);
    	  }    	  
    	  val = getConfigProperty(cfgpath, "Default", "DreIndexPort");
    	  if(val != null) {
    		  tmap.put("Default.DreIndexPort", val);
    	  }
    	  val = getConfigProperty(cfgpath, "Import", "ImportDefaultEncoding");
    	  if(val != null) {
    		  tmap.put("Import.ImportDefaultEncoding", val);
    	  }
      }
      else if(name.equals("content")) {
    	  // Ports come from portinfo.dat; ACIPort is stored as Server.Port so that getServerPort
    	  // reads every server the same way.
    	  val = getPortStringFromPortInfo(name, "ACIPort");
    	  if(val != null) {
    		  tmap.put("Server.Port", val);
    	  }
    	  val = getPortStringFromPortInfo(name, "IndexPort");
    	  if(val != null) {
    		  tmap.put("Server.IndexPort", val);
    	  }
    	  val = getPortStringFromPortInfo(name, "ServicePort");
    	  if(val != null) {
    		  tmap.put("Service.ServicePort", val);
    	  }    	  
      }
      else if(name.equals("dish")) {
    	  val = getConfigProperty(cfgpath, "Server", "Port");
    	  if(val != null) {
    		  tmap.put("Server.Port", val);
    	  }
    	  val = getConfigProperty(cfgpath, "Service", "ServicePort");
    	  if(val != null) {
    		  tmap.put("Service.ServicePort", val);
    	  }
    	  val = getConfigProperty(cfgpath, "Logging", "LogLevel");
    	  if(val != null) {
    		  tmap.put("Logging.LogLevel", val);			  
    	  }
      }
      else if(name.equals("dih")) {
      	val = getPortStringFromPortInfo(name, "ACIPort");
    	  if(val != null) {
    		  tmap.put("Server.Port", val);
    	  }
    	  val = getPortStringFromPortInfo(name, "IndexPort");
    	  if(val != null) {
    		  tmap.put("Server.IndexPort", val);
    	  }
      	val = getPortStringFromPortInfo(name, "ServicePort");
	  	  if(val != null) {
	  		  tmap.put("Service.ServicePort", val);
	  	  }
      }
      else if(name.equals("dah")) {
      	val = getPortStringFromPortInfo(name, "ACIPort");
    	  if(val != null) {
    		  tmap.put("Server.Port", val);
    	  }
      	val = getPortStringFromPortInfo(name, "ServicePort");
	  	  if(val != null) {
	  		  tmap.put("Service.ServicePort", val);
	  	  }
      }      
  }
  
  /**
   * Returns null for a null, empty or unknown name.
   */
  public Map getServerMap(String name) {
	if(name == null || name.length() == 0) {
		return null;
	}
	return (Map) mservers.get(name);
  }
  
  /**
   * Registers each recognized subdirectory of path under its lowercased name, builds its cfg path
   * by kind and loads its settings. Non-directories and unrecognized names are skipped, and a
   * missing path does nothing.
   */
  private void getServersFromDir(String path) throws Exception {

	//get servers from the subdirectories of the directory
	File fsdir = new File(path);
	if(!fsdir.exists()) {
		return;
	}
	
    File[] files = fsdir.listFiles();
    SortedMap tmap = null;
    
    for(int i = 0; i < files.length; i++) {
    	if(!files[i].isDirectory()) {
    		continue;
    	}
		// Lowercasing makes directories such as IDOL and DiSH register as idol and dish.
		String name = files[i].getName().toLowerCase();
		String dirpath = files[i].getPath();
		String cfgpath = null;
		
    	if(isRecognizedServer(name)) {
    		//instantiate data for each server name
			tmap = new TreeMap();
			tmap.put("name", name);
			tmap.put("path", dirpath);
			
	        if(name.equals("idol")) {
	        	cfgpath = dirpath + File.separator + IDOL_CFG;
	        }
	        else if(name.equals("content")) {
	            // The exact name "content" is tested before the "content" prefix, so the plain
	            // content server uses the master idol cfg rather than content/content.cfg.
	            cfgpath = idolcfgpath;
	        }
	        else if(name.equals("dish")) {
	        	cfgpath = dirpath + File.separator + DISH_CFG;
	        }
	        else if(name.equals("filesystemfetch")) {
	        	cfgpath = dirpath + File.separator + FSF_CFG;
	        }
	        else if(name.startsWith("content")) {
	            // Numbered servers use a cfg named after the directory, e.g.
	            // content2/content2.cfg.
	            cfgpath = dirpath + File.separator + name + ".cfg";
	        }
	        else if(name.equals("dih") || name.equals("dah")) {
	            cfgpath = idolcfgpath;
	        }
	        
	        if(cfgpath != null) {
	        	tmap.put("cfgpath", cfgpath);
	        }
	          
	        // The map is registered before getConfigData runs, because getPortStringFromPortInfo
	        // looks the server up in mservers by name.
	        mservers.put(name, tmap);
	        
	        //get configuration information
	        getConfigData(tmap);			        
    	}
    }
  }
    

  
  private boolean isRecognizedServer(String name) {
	  if(name == null || name.length() == 0) {
		  return false;
	  }
	  
	  // dish, filesystemfetch, idol and content are always accepted; dih, dah and "content"
	  // followed only by digits need instances above 1. Example: with instances 1, "content2" is
	  // rejected, and "contentx" is never accepted.
	  if(!name.equals("dish") && !name.equals("filesystemfetch") && !name.equals("idol") && !name.equals("content") && 
				!(name.equals("dih") && instances > 1) && !(name.equals("dah") && instances > 1) &&
				!(name.startsWith("content") && isNumeric(name.substring(7)) && instances > 1))	{
		return false;
	  }
	  return true;
  }


 
  /**
   * True only for a non-empty, all-digit string.
   */
  private boolean isNumeric(String str) {
	  if(str == null || str.length() == 0) {
		  return false;
	  }
	  char[] chars = str.toCharArray();
	  for(int i = 0; i < chars.length; i++) {
		  if (!Character.isDigit(chars[i])) {
			  return false;
		  }
	  }
	  return true;
  }
  
  /**
   * Returns the first .cfg file in listing order, which the file system decides; null for an empty
   * or unreadable directory.
   */
  private String getCfgPath(File dfile) throws Exception {
	  if(dfile == null) {
		  return null;
	  }
      String dname = dfile.getName();
      String cfgpath = null;
      
      File[] files = dfile.listFiles();
      
      if(files == null || files.length == 0) {
    	  return null;
      }
      
      for(int i = 0; i < files.length; i++) {
    	  if(files[i].getName().endsWith(".cfg")) {
    		  cfgpath = files[i].getPath();
    		  break;
    	  }
      }
      return cfgpath;
  }
  
  /**
   * Includes the plain "content" entry as well as numbered ones, and returns null rather than an
   * empty map when there are none. Being a HashMap, its iteration order is not sorted.
   */
  public Map getContentServers() {
	  Set keys = mservers.keySet();
	  Iterator it = keys.iterator();
	  Map map = new HashMap();
	  while(it.hasNext()) {
		  String key = (String)it.next();
		  if(key.startsWith("content")) {
			  map.put(key, mservers.get(key));
		  }
	  }
	  
	  if(map.size() == 0) { 
		  return null;
	  }
	  
	  return map;
  }
  
  private boolean hasServer(String name) {
	  Set keys = mservers.keySet();
	  Iterator it = keys.iterator();
	  while(it.hasNext()) {
		  String key = (String)it.next();
		  if(key.equals(name)) {
			  return true;
		  }
	  }
	  return false;
  }

  /**
   * Reads the [Ports] section of <server path>/portinfo.dat, translating Server.Port,
   * Server.IndexPort and Service.ServicePort to ACIPort, IndexPort and ServicePort. Names without
   * a dot are used as given. Returns 0 when the file, the entry or a valid number is missing.
   */
  private int getPortFromPortInfo(String server, String param) {

	  int port = 0;
	  Map map = getServerMap(server);

	  if(map != null) {
		  String path = (String)map.get("path");

		  if(path == null) {
			  return port;
		  }

		  String portinfo = path + File.separator + "portinfo.dat";
		  File file = new File(portinfo);

		  if(file.exists()) {
			  String myparam = null;
			  if(param.indexOf(".") != -1) {
				  if(param.equals("Server.Port")) {
					  myparam = "ACIPort";
				  }
				  else if(param.equals("Server.IndexPort")) {
					  myparam = "IndexPort";
				  }
				  else if(param.equals("Service.ServicePort")) {
					  myparam = "ServicePort";
				  }		    			
			  }
			  else {
				  myparam = param;
			  }

			  String str = getConfigProperty(portinfo, "Ports", myparam);

			  if(str != null) {
				  try {
					  port = Integer.parseInt(str);
				  }
				  catch(Exception e) {			
				  }
			  }
		  }
	  }
	  return port;
  }


  /**
   * String form of getPortFromPortInfo, returning null where that method returns 0.
   */
  private String getPortStringFromPortInfo(String server, String param) {

	  String sport = null;
	  Map map = getServerMap(server);

	  if(map != null) {
		  String path = (String)map.get("path");

		  if(path == null) {
			  return null;
		  }

		  String portinfo = path + File.separator + "portinfo.dat";
		  File file = new File(portinfo);

		  if(file.exists()) {
			  String myparam = null;
			  if(param.indexOf(".") != -1) {
				  if(param.equals("Server.Port")) {
					  myparam = "ACIPort";
				  }
				  else if(param.equals("Server.IndexPort")) {
					  myparam = "IndexPort";
				  }
				  else if(param.equals("Service.ServicePort")) {
					  myparam = "ServicePort";
				  }		    			
			  }
			  else {
				  myparam = param;
			  }

			  sport = getConfigProperty(portinfo, "Ports", myparam);
		  }
	  }
	  return sport;
  }
  
  /**
   * Sends each entry of dir, by absolute path, as a DREADD to the index port with DREDbName
   * appended, e.g. "/tmp/x/f1&DREDbName=db_0". Each job is awaited on the ACI port before the next
   * entry is sent. A failing file is logged and the loop continues.
   */
  private void importIdx(String server, String dir) throws Exception {
    
	if(server == null || server.length() == 0 || dir == null || dir.length() == 0) {
		return;
	}
	
	if(!hasServer(server)) {
		logit("Server not found, " + server);
		return;
	}
	
	logit(server + ":");  
	File fdir = new File(dir);
    if(!fdir.exists()) {
    	logit("importIdx: Directory not found: " + dir);
    	return;
    }
    
    int ixport = getServerPort(server, "Server.IndexPort");
    int aciport = getServerPort(server, "Server.Port");
    
    if(ixport == 0 || aciport == 0) {
		logit("Invalid index or aci port for " + server);
		return;    	
    }
    
    File[] files = fdir.listFiles();
  
    for(int i = 0; i < files.length; i++) {
      String fpath = files[i].getAbsolutePath();
      String fname = files[i].getName();  
      try {
    	  logit("  Processing " + fname + "...", true);
    	  String jobid = admin.doDRECommand("DREADD", fpath + "&DREDbName=" + dbname, ixport);
    	  admin.waitForJobCompletion(jobid, aciport);
      }
      catch(Exception e) {
      	logit("importIdx: " + fname + ": Caught exception: " + e.getMessage());    		  
      }
    }
    
  }
  
    private String getServerCfg(String server) {
	  	Map map = getServerMap(server);
	  	if(map == null) {
	  		return null;
	  	}
	  	return (String)map.get("cfgpath");
    }
   
    /**
     * Reads the dotted key, e.g. "Server.IndexPort", from the server map. A missing server, a
     * missing key or a non-numeric value gives 0, which callers treat as "no port".
     */
    private int getServerPort(String server, String key) {
	  	int port = 0;
	  	
	  	if(server == null || key == null) {
	  		logit("getServerIndexPort: invalid parameter.");
	  		return 0;
	  	}
	  	  	  
	  	Map map = getServerMap(server);
	  	if(map == null) {
	  		return 0;
	  	}
	  	
	  	String sport = (String)map.get(key);
	  	try {
	  		port = Integer.parseInt(sport);
	  	}
	  	catch(Exception e) {
	  	}
	  	return port;
    }
    
    /**
     * Returns the highest numeric suffix among numbered content servers, or -1 when there are
     * none. A suffix that does not parse counts as 0.
     */
    private int getHighestContentID() {
	  int hid = -1;
	  
	  Map cmap = getContentServers();
	  Set keys = cmap.keySet();
	  Iterator it = keys.iterator();
	  
	  while(it.hasNext()) {
		Map map = (Map) cmap.get((String)it.next());
		String name = (String)map.get("name");
		if(name.equals("content")) {
			continue;
		}
		String sid = name.substring(7);
		int cid = 0;
		try {
			cid = Integer.parseInt(sid);
		}
		catch(Exception e) {			
		}
		if(cid > hid) {
			hid = cid;
		}		
	  }
	  
	  return hid;
    }
    
    /**
     * Copies only the top-level .exe, .dll and .so files, so the new instance starts with no data
     * directories.
     */
    private void copyContentDirBin(File srcDir, File dstDir) throws Exception {
	    if(!srcDir.isDirectory()) {
	        return;
	    }
	    if(!dstDir.exists() && !dstDir.mkdir()) {
	      logit("copyContentDirBin: Unable to create directory.");
	      return;
	    }
	    String[] children = srcDir.list();
	    for(int i = 0; i < children.length; i++) {
	      File fch = new File(srcDir, children[i]);
	      if(!fch.isDirectory()) {
	        String fname = fch.getName();
	          //copy only the binaries
	          if(fname.endsWith(".exe") || fname.endsWith(".dll") || fname.endsWith(".so")) {
	            	File fdch = new File(dstDir, children[i]);
	        	copyFile(new File(srcDir, children[i]), fdch);
	          }
	      }
	    }
  }

    /**
     * Each top-level file starting with "content" and ending in ".exe" is renamed after the
     * directory; e.g. content0.exe in content3 becomes content3.exe. A directory whose name does
     * not start with "content" is left alone.
     */
    private void renameContentDirBin(File cdir) throws Exception {
	    if(!cdir.exists()) {
	        return;
	    }
	    
	    String cname = cdir.getName();
	    if(!cname.startsWith("content")) {
	    	return;
	    }
	    
	    String[] children = cdir.list();
	    for(int i = 0; i < children.length; i++) {
	      File fch = new File(cdir, children[i]);
	      if(!fch.isDirectory()) {
	        String name = fch.getName();
	        String sparent = fch.getParent();
	          if(name.startsWith("content") && name.endsWith(".exe")) {
	            	File fdch = new File(sparent + File.separator + cname + ".exe");
	        	renameFile(fch, fdch);
	          }
	      }
	    }
  }

    /**
     * Each of the eight Paths entries not starting with "." is replaced by a fixed relative path,
     * e.g. an absolute MainPath becomes ./main. Entries that are already relative stay as they
     * are.
     */
    private void resetContentPaths(String cfg) {
    	String path = getConfigProperty(cfg, "Paths", "DyntermPath");
    	if(!path.startsWith(".")) {
    		setConfigProperty(cfg, "Paths", "DyntermPath", "./dynterm");
    	}
    	path = getConfigProperty(cfg, "Paths", "NodetablePath");
    	if(!path.startsWith(".")) {
    		setConfigProperty(cfg, "Paths", "NodetablePath", "./nodetable");
    	}
    	path = getConfigProperty(cfg, "Paths", "RefIndexPath");
    	if(!path.startsWith(".")) {
    		setConfigProperty(cfg, "Paths", "RefIndexPath", "./refindex");
    	}
    	path = getConfigProperty(cfg, "Paths", "MainPath");
    	if(!path.startsWith(".")) {
    		setConfigProperty(cfg, "Paths", "MainPath", "./main");
    	}
    	path = getConfigProperty(cfg, "Paths", "StatusPath");
    	if(!path.startsWith(".")) {
    		setConfigProperty(cfg, "Paths", "StatusPath", "./status");
    	}
    	path = getConfigProperty(cfg, "Paths", "UserPath");
    	if(!path.startsWith(".")) {
    		setConfigProperty(cfg, "Paths", "UserPath", "./users");
    	}
    	path = getConfigProperty(cfg, "Paths", "NumericPath");
    	if(!path.startsWith(".")) {
    		setConfigProperty(cfg, "Paths", "NumericPath", "./numeric");
    	}
    	path = getConfigProperty(cfg, "Paths", "TagPath");
    	if(!path.startsWith(".")) {
    		setConfigProperty(cfg, "Paths", "TagPath", "./tagindex");
    	}
    }

    /**
     * Polls in two phases with 10-second sleeps. First it polls the HTTP service port until
     * GetStatus returns RESPONSE "Running" in any case; then it polls the ACI port until a
     * GetStatus reply has a response tag. Each phase gives up once retry * 10000 reaches 120 *
     * 60000, i.e. after 720 retries, about two hours. Returns false at once when there is no
     * service port.
     */
    private boolean waitForStartup(String server) {
  	  if (server == null) {
  		  server = "idol";
  	  }

  	  int wait_timeout = 120;			  		

  	  // get status until we get a response back that it's running
  	  int isvcport = getServerPort(server, "Service.ServicePort");
  	  if (isvcport == 0) {
  		  logit("IdolToolImpl.waitForStartup: " + server + ": Invalid service port.");
  		  return false;
  	  }

  	  String resp = null;
  	  String stat = null;
  	  int retry = 0;
  	  int sleepms = 10000;

  	  do {
  		  try {
  			  resp = admin.doHttpAction("GetStatus", null, isvcport);
  			  stat = IdolAdmin.getTagValue(resp, "RESPONSE");
  		  }
  		  catch(Exception e) {
  			  stat = e.getMessage();
  		  }
  		  logit("IdolToolImpl.waitForStartup: status = " + stat);
  		  // An exception message is used as the status, so a failed request simply counts as
  		  // another retry.
  		  if(stat.equalsIgnoreCase("Running")) {
  			  break;
  		  }
  		  retry++;
  		  logit("IdolToolImpl.waitForStartup: Retrying (" + retry + ")...");
  		  if(retry * sleepms >= (wait_timeout * 60000)) {
  			  logit(server + " server is not running.");
  			  return false;
  		  }
  		  try {
  			  Thread.sleep(sleepms);
  		  }
  		  catch(Exception e) {					  
  		  }
  	  }
  	  while(true);

  	  // service is running, try getstatus on the aci port until it responds
  	  logit("IdolToolImpl.waitForStartup: getstatus using aciport...");

  	  retry = 0;
  	  int aciport = getServerPort(server, "Server.Port");

  	  while(true) {
  		  try {
  			  AciResponse aciresp = admin.doAction("GetStatus", null, aciport);
  			  if(log.isDebugEnabled()) {
  				  logit("aciresponse = " + aciresp.toString().substring(0, 120));
  			  }

  			  // Any non-null response tag ends the wait; resp is reused here only to hold that
  			  // tag.
  			  if(aciresp != null && (resp = aciresp.getTagValue("response")) != null) {
  				  return true;
  			  }

  			  String aresp = aciresp.getTagValue("response");
  			  logit("response = " + aresp);
  			  if(aresp != null) {
  				  return true;
  			  }

  			  logit("IdolToolImpl.waitForStartup: [1] Retrying (" + retry + ")...");
  			  retry++;
  			  if(retry * sleepms >= (wait_timeout * 60000)) {
  				  logit("Error: Timed out.");
  				  return false;
  			  }				
  			  try {
  				  Thread.sleep(sleepms);
  			  }
  			  catch(Exception e) {					
  			  }
  		  }
  		  catch(Exception e) {
  			  logit("IdolToolImpl.waitForStartup: caught exception calling getstatus: " + e.getMessage());
  			  logit("IdolToolImpl.waitForStartup: [1] Retrying (" + retry + ")...");
  			  retry++;
  			  if(retry * sleepms >= (wait_timeout * 60000)) {
  				  logit("IdolToolImpl.waitForStartup: " + server + " server is not running.");
  				  return false;
  			  }				
  			  try {
  				  Thread.sleep(sleepms);
  			  }
  			  catch(Exception ie) {					
  			  }
  		  }
  	  }
    }
          
    
    /**
     * A server counts as running when an ACI getStatus on its Server.Port returns any response. No
     * port, or any exception, means not running.
     */
    private boolean isRunning(String server) {
		try {
			int aciport = getServerPort(server, "Server.Port");
			
			if(aciport == 0) {
				return false;
			}
			
			//check aci port
			AciResponse resp = admin.doAction("getStatus", null, aciport);
			if(resp == null) {
				return false;
			}
			return true;
		}
		catch(Exception e) {
			return false;
		}
    }
    
    /**
     * Builds the "ilogger" rolling-file logger at <parent of dirname>/logs/idoltool.log; e.g.
     * /opt/ds/idol gives /opt/ds/logs/idoltool.log. MaxFileSize and MaxBackupIndex come from the R
     * appender in <parent>/config/log4j.config. A missing log4j.config makes the constructor
     * throw.
     */
    private void setupLogging() throws Exception {
    	//create the logs directory next to the install directory
        File fdir = new File(dirname);
        String parentdir = fdir.getParent();
        
        String logdir = parentdir + File.separator + "logs";
        
        File flogdir = new File(logdir);
        if(!flogdir.exists()) {
        	flogdir.mkdir();
        }

        String logname = logdir + File.separator + "idoltool.log";
        
        //get config file maximumfilesize & maxbackupindex
        String log4jconfig = parentdir + File.separator + "config" + File.separator + "log4j.config";

    	Properties jprops = new Properties();
    	FileInputStream in = new FileInputStream(log4jconfig);
    	jprops.load(in);

        String maxfsz = jprops.getProperty("log4j.appender.R.MaxFileSize");
        String maxf = jprops.getProperty("log4j.appender.R.MaxBackupIndex");
        
        Properties log4jprops = new Properties();
        
        log4jprops.setProperty("log4j.logger.ilogger","info, idol");
        log4jprops.setProperty("log4j.appender.idol", "org.apache.log4j.RollingFileAppender");
        log4jprops.setProperty("log4j.appender.idol.File", logname);
        log4jprops.setProperty("log4j.appender.idol.MaxFileSize", maxfsz);
        log4jprops.setProperty("log4j.appender.idol.MaxBackupIndex", maxf);
        log4jprops.setProperty("log4j.appender.idol.layout", "org.apache.log4j.PatternLayout");
        log4jprops.setProperty("log4j.appender.idol.layout.ConversionPattern", "%d{yyyyMMdd HH:mm:ss} - %m");
        // With additivity false, ilogger output goes only to the idoltool.log appender and not to
        // ancestor appenders.
        log4jprops.setProperty("log4j.additivity.ilogger", "false");
         
        PropertyConfigurator.configure(log4jprops);
        ilog = Logger.getLogger("ilogger");
        
        clog.setLevel(Level.INFO);
        // Routes commons-logging to SimpleLog with timestamps and sets the httpclient package's
        // level to error.
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "error");
    }
    
    
   
    /**
     * Parses the file afresh on each call and returns every node the XPath selects. The elements
     * belong to this private parse, so changing them does not change the file.
     */
    public List<Element> getConfigElements(String config, String path) throws Exception {

    	SAXBuilder builder = new SAXBuilder();
    	Document doc = builder.build(new FileInputStream(config));

    	//select the nodes matching the path
    	XPath xp = XPath.newInstance(path);
    	return xp.selectNodes(doc);   	
    }
    
    /**
     * Returns the first node the XPath selects, or null. addinstance clones it, and changes reach
     * the file only through addConfigContent.
     */
    public Element getConfigElement(String config, String path) throws Exception {

    	SAXBuilder builder = new SAXBuilder();
    	Document doc = builder.build(new FileInputStream(config));

    	//select the first node matching the path
    	XPath xp = XPath.newInstance(path);
    	return (Element)xp.selectSingleNode(doc);   	
    }
    
    public String getConfigElementValue(String config, String path) throws Exception {

    	SAXBuilder builder = new SAXBuilder();
    	Document doc = builder.build(new FileInputStream(config));

    	//select the first node matching the path
    	XPath xp = XPath.newInstance(path);
    	Element elem = (Element)xp.selectSingleNode(doc);
    	if(elem == null) {
    		return null;
    	}
    	return elem.getText();   	
    }
    
    public String getConfigElementAttributeValue(String config, String path, String attribute) throws Exception {

    	SAXBuilder builder = new SAXBuilder();
    	Document doc = builder.build(new FileInputStream(config));

    	//select the first node matching the path
    	XPath xp = XPath.newInstance(path);
    	Element elem = (Element)xp.selectSingleNode(doc);
    	if(elem == null) {
    		return null;
    	}
    	return elem.getAttributeValue(attribute);   	
    }
    /**
     * Changes and saves only when the XPath matches; otherwise the file is left untouched.
     */
    public void setConfigElementValue(String config, String path, String value) throws Exception {

    	SAXBuilder builder = new SAXBuilder();
    	Document doc = builder.build(new FileInputStream(config));

    	//select the first node matching the path
    	XPath xp = XPath.newInstance(path);
    	Element elem = (Element)xp.selectSingleNode(doc);
    	if(elem != null) {
    		elem.setText(value);
    		save(doc, config);
    	}   	
    }
    
    public void setConfigElementAttributeValue(String config, String path, String attribute, String value) throws Exception {
    	SAXBuilder builder = new SAXBuilder();
    	Document doc = builder.build(new FileInputStream(config));

    	//select the first node matching the path
    	XPath xp = XPath.newInstance(path);
    	Element elem = (Element)xp.selectSingleNode(doc);
    	if(elem != null) {
    		elem.setAttribute(attribute, value);
    		save(doc, config);
    	}   	
    }

    /**
     * Appends a new child element with the given text at the end of the parent selected by
     * parentpath, then saves.
     */
    public void addConfigContent(String config, String parentpath, String name, String value) throws Exception {
    	SAXBuilder builder = new SAXBuilder();
    	Document doc = builder.build(new FileInputStream(config));

    	XPath xp = XPath.newInstance(parentpath);
    	Element elem = (Element)xp.selectSingleNode(doc);
    	if(elem != null) {
    		Element content = new Element(name);
    		content.setText(value);
    		elem.addContent(content);
    		save(doc, config);
    	}   	
    }

    /**
     * Inserts into the parent's live child-element list at index, so the position counts element
     * children only; index 0 puts the new element first.
     */
    public void addConfigContent(String config, String parentpath, String name, String value, int index) throws Exception {
    	SAXBuilder builder = new SAXBuilder();
    	Document doc = builder.build(new FileInputStream(config));
    	XPath xp = XPath.newInstance(parentpath);
    	Element elem = (Element)xp.selectSingleNode(doc);
    	if(elem != null) {
    		List list = elem.getChildren();
    		Element content = new Element(name);
    		content.setText(value);
    		if(list != null) {
    			list.add(index, content);
    		}
    		else {
    			elem.addContent(content);    			
    		}
    		save(doc, config);
    	}   	
    }
    
    /**
     * An index of -1 appends; an insertion the list rejects, such as an out-of-range index, falls
     * back to appending.
     */
    private void addConfigContent(String config, String parentpath, Element element, int index) throws Exception {
    	SAXBuilder builder = new SAXBuilder();
    	Document doc = builder.build(new FileInputStream(config));
    	
    	XPath xp = XPath.newInstance(parentpath);
    	Element parentelem = (Element)xp.selectSingleNode(doc);

    	if(parentelem != null) {
    		List children = parentelem.getChildren();
    		if(index == -1 || children == null) {
    			parentelem.addContent(element);
    		}
    		else {
    			try {
        			children.add(index, element);
    			}
    			catch(Exception e) {
    				parentelem.addContent(element);
    			}
    		}
    		save(doc, config);
    	}   	
    }

    /**
     * Writes the whole document with XMLOutputter's default format, replacing the file; errors are
     * logged, not thrown.
     */
    public void save(Document doc, String filename) throws Exception {
    	if(doc == null || filename == null) {
    		return;
    	}
  	  
    	try {
    		XMLOutputter outp = new XMLOutputter();
    		outp.output(doc, new FileOutputStream(filename));
    	}
    	catch(Exception e) {
    		logit("  save: caught exception: " + e + ": " + e.getMessage());
    	}
    }
    
    /**
     * Uses the same .bak rewrite as the cfg editors. After every line that mentions IDOL_CONTENT1
     * but not PATH, it writes a definition for content<id>. In a line mentioning both, it inserts
     * the new variable just before the PATH reference. Returns true even when no line matched.
     */
    public boolean addContentToSetup(String filename, int id, boolean isWindows) {
    	if(filename == null || filename.length() == 0) {
			logit("IdolToolImpl.addContentToSetup: Invalid parameter.");
			return false;
		}

		boolean bResult = false;
		try {
			File cfg = new File(filename);
			File bak = new File(filename + ".bak");

			if(bak.exists()) {
				bak.delete(); 
			}
			copyFile(cfg, bak);
			cfg.delete();

			//create filename
			BufferedReader in = null;
			PrintWriter out = null;

			in = new BufferedReader(new InputStreamReader(new FileInputStream(filename + ".bak"), "UTF8"));
			out =  new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"), true);

			String buf = null;
			while((buf = in.readLine()) != null) {		
				
				// Example for id 2 on Unix: after the line defining IDOL_CONTENT1 comes
				// "IDOL_CONTENT2=${IDOL_HOME}/content2".
				if(buf.indexOf("IDOL_CONTENT1") != -1 && buf.indexOf("PATH") == -1) {
					String setcontenthome = isWindows? "SET IDOL_CONTENT" + id + "=%IDOL_HOME%/content" + id :
														"IDOL_CONTENT" + id + "=${IDOL_HOME}/content" + id;
					out.println(buf);
					out.println(setcontenthome);
				}
				else if(buf.indexOf("PATH") != -1 && buf.indexOf("IDOL_CONTENT1") != -1) {
					// Example for id 2 on Windows: "SET PATH=%IDOL_CONTENT1%;%PATH%" becomes "SET
					// PATH=%IDOL_CONTENT1%;%IDOL_CONTENT2%;%PATH%". The .sh form puts
					// ${IDOL_CONTENT2}: before ${PATH}.
					String contentx = isWindows? "%IDOL_CONTENT" + id + "%;" :
						 						 "${IDOL_CONTENT" + id + "}:";
					String pathstr = isWindows? "%PATH%" : "${PATH}";
					int x = buf.indexOf(pathstr);
					// The line is rebuilt up to the first PATH reference, so any text after that
					// reference is dropped.
					buf = buf.substring(0, x) + contentx + pathstr;
					out.println(buf);
				}
				else {
					out.println(buf);
				}
			}

			in.close();
			out.close();

			return true;
		}
		catch(Exception e) {
			System.out.println("IdolToolImpl.addContentToSetup: Caught Exception: " + e.getMessage());
			return false;
		}	  
    }
}
