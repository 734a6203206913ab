/*
 * A command-line client that starts a server-side indexing job and reports its progress. It logs
 * in at the console, reads the site scheme, host and root from config/amber.xml under the install
 * directory, and builds a base URL from them. processArguments splits the arguments into a command
 * word and an option map held in static fields, and processCommand turns these into a small XML
 * body that submitRequest POSTs with HTTP basic authentication. For the index, index_all, recover
 * and reindexSince commands it then polls getReindexStatus once a second and prints counts until
 * the job reports done or stopped. The constructor must run before processCommand, because it sets
 * indexurl.
 */
package com.cymelia.docushare.elf.cli.impl;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedReader;
import java.io.Console;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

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
 * The login is kept per instance, but the parsed command state is in static fields, which every
 * instance shares and each processArguments call overwrites.
 */
public class DSIndex
 {
/**
 * Sent as the HTTP basic credentials with every request in submitRequest.
 */
private String name = null;
private String password = null;

/**
 * Install directory from the com.cymelia.docushare.install system property; the constructor throws
 * when it is missing or empty.
 */
private static String dsdir = null;
/**
 * The argument list after -debug and -timing have been taken out.
 */
private static Vector vargs = null;
/**
 * The non-option word from the arguments; when several are given, the last one wins.
 */
private static String command = null;
/**
 * Option names without their dash, mapped to the following word or to null.
 */
private static Map pmap = null;
/**
 * Reads the y/n answer to the reset prompt in processCommand.
 */
private BufferedReader in = null;
/**
 * When true, logit puts a millisecond timestamp in front of every message.
 */
private static boolean timing = false;
/**
 * When true, logit adds the current thread name to each message.
 */
private static boolean displaythread = false;
/**
 * Only the value "debug" is ever tested; it turns on the XML dumps and the running-class column.
 */
private static String loglevel = "info"; 
private static boolean reset = true;

/**
 * Replaced by the /site/host value from the config, and again by a -host option.
 */
private static String server = "localhost";
private static final String shadowpath = "v1/shadow";
private static final String indexpath = "elf/index/";
private static String root = "xcm";
private static String indexurl = null;
private static int chunkSize = 250;
private static String classname = null;
private static String handles = null;
private static boolean indexClass = false;
private static int start = 0;
private static int count = 0;
private static int totalcount = 0;
private static String collection = null;
private static long fileSizeMin = 0;
private static long fileSizeMax = 0;

private static final String chunkSizeOption = "-chunksize";
private static final String classnameOption = "-classname";
private static final String handlesOption = "-handles";
private static final String startOption = "-start";
private static final String countOption = "-count";
private static final String continueOption = "-continue";
private static final String fileSizeMinOption = "-fsizemin";
private static final String fileSizeMaxOption = "-fsizemax";
private static final String resetOption = "-reset";
private static final String mimetypeOption = "-mimetype";

// Commands:
private static final String INDEX_ALL = "index_all";
/**
 * Command words are compared with these constants and also appended to indexurl to form the
 * endpoint URL.
 */
private static final String INDEX = "index";
private static final String STOP = "stop";

/**
 * recover and reindexSince share one submit-and-poll branch.
 */
private static final String RECOVER = "recover";

/**
 * logit writes through this logger at info level; main gives it a bare %m layout, which is why
 * logit appends its own newline.
 */
protected static Logger log = Logger.getLogger(DSIndex.class);


/**
 * Throws when the install property is unset or when amber.xml cannot be read or parsed.
 */
public DSIndex(String name, String password) throws Exception
 {
 this.name = name;
 this.password = password;

 dsdir = System.getProperty("com.cymelia.docushare.install");
 if (dsdir == null || dsdir.length() == 0)
   {
   throw new Exception("Docushare installdir is not defined.");
   }
 in = new BufferedReader(new InputStreamReader(System.in));
 
 // Get configuration info:
 String amberxml = dsdir + "/config/amber.xml";
 Element esh = loadXmlConfig(amberxml);
 root = JDOMUtil.ref(esh, "/site/root", "");
 String scheme = JDOMUtil.ref(esh, "/site/scheme", "http");
 server = JDOMUtil.ref(esh, "/site/host", "localhost");
 if (root.length() > 0)
   indexurl = scheme + "://" + server + "/" + root + "/" + shadowpath + "/" + indexpath;
 else
   indexurl = scheme + "://" + server + "/" + shadowpath + "/" + indexpath;

 return;
 }

public void close()
 {
 
 }

/**
 * Example: index -classname Document -count 10 gives command index and options
 * {classname=Document, count=10}; index_all -continue -reset false gives {continue=null,
 * reset=false}. Null or empty args return at once, leaving command and pmap as they were.
 */
private void processArguments(String[] args)
  {
  if (args == null || args.length == 0)
    {
    return;
    }
  
  // -debug and -timing are taken out before the loop so they never swallow the word that follows
  // them.
  vargs = new Vector(Arrays.asList(args));
  // Get the log level to use:
  if (vargs.contains("-debug"))
    {
    System.out.println("dsindex: setting debug to true.");
    loglevel = "debug";
    // remove drops only the first occurrence, so a repeated -debug stays in the list and ends up
    // as the option key debug.
    vargs.remove("-debug");
    }
  // Get the timing flag:
  if (vargs.contains("-timing"))
    {
    System.out.println("dsindex: setting timing to true.");
    timing = true;
    vargs.remove("-timing");
    }
  pmap = new HashMap();
  String pname = null;
  String pval = null;
  
  for (int i = 0; i < vargs.size(); i++)
    {
    String str = (String)vargs.elementAt(i);
    if (str.startsWith("-"))
      {
      // A lone dash gives an empty name and is skipped.
      pname = str.substring(1);
      if (pname.length() == 0)
        continue;
      // -continue never takes a value; its null makes createCommandXml send an empty element.
      if (pname.equals("continue"))
        {
        pmap.put(pname, null);
        continue;
        }
      pval = (((i+1) < vargs.size()) ? (String)vargs.elementAt(i+1) : null);
      // Make sure the next "word" is not a name:
      if (pval != null)
        {
        // A following word that begins with a dash is read as the next option, and this option
        // gets null.
        if (pval.startsWith("-"))
          {
          pval = null;
          }
        else
          {
          // The value word has been consumed, so it is skipped and not read as the command.
          if ((i+1) < vargs.size())
            i++;
          }
        }
      // Special case for "host" parameter:
      if (pname.equals("host"))
	{
	// re-build indexurl:
	String scheme = indexurl.substring(0, indexurl.indexOf("://"));
	// -host rebuilds indexurl with the scheme of the current URL and the new host; it is not put
	// into pmap, so it is never sent to the server.
	server = pval;
	if (root.length() > 0)
	  indexurl = scheme + "://" + server + "/" + root + "/" + shadowpath + "/" + indexpath;
	else
	  indexurl = scheme + "://" + server + "/" + shadowpath + "/" + indexpath;
	// Debug is already set here whatever its position, because -debug was handled before the loop.
	if (loglevel.equals("debug"))
	  logit("host: "+indexurl);
	}
      else
        pmap.put(pname, pval);
      }
    else
      {
      command = str;
      }
    }
  
  }

/**
 * Example: index with {classname=Document} gives
 * <index><params><classname>Document</classname></params></index>, pretty-printed. A null or empty
 * map gives a bare command element. The HashMap decides the order of the params children, and
 * option names must be legal XML names, since JDOM rejects others when the element is built.
 */
private String createCommandXml(String command, Map map)
  {
  Element ecmd = new Element(command);
  Element eparm = null;
  if (map != null && map.size() != 0)
    {
    eparm = new Element("params");
    Set keys = map.keySet();
    Iterator it = keys.iterator();
    while (it.hasNext())
      {
      String pname = (String)it.next();
      String pval = (String)map.get(pname);
      eparm.addContent(new Element(pname).setText((pval == null ? "" : pval)));
      }
    }

  if (eparm != null)
    ecmd.addContent(eparm);
  return elementToString(ecmd);
  }

public void processCommand(String[] args) throws Exception
  {
  SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

  // Fills the static command and pmap fields that every branch below reads.
  processArguments(args);
  // With no arguments no command word is set, so the help text is printed.
  if (command == null || command.length() == 0)
    {
    logit("Error: Invalid command.");
    printHelp();
    return;
    }

  try
    {
    if (command.equals("help") || command.equals("?"))
      {
      logit("help: start");
      printHelp();
      logit("help: Done.");
      }
    else
    if (command.equals(INDEX_ALL) || command.equals(INDEX))
      {
      logit(command+": start");

      // Check for -reset option:
      if (command.equals(INDEX_ALL) && 
         (pmap.get("fsizemin") != null || pmap.get("fsizemax") != null || pmap.get("mimetype") != null) &&
    		 (pmap.get("reset") == null || !(((String)pmap.get("reset")).equals("false"))) )
    	  {
    	  // The prompt appears only for index_all with -fsizemin, -fsizemax or -mimetype, and only
    	  // when -reset is not exactly false. Any reply not starting with y adds reset=false to
    	  // the options sent.
    	  logit(" *** Do you want to first reset the index data before index_all?[y|n]: ");
    	  String s = in.readLine();
    	  if (!s.startsWith("y"))
    	    {
    		  pmap.put("reset", "false");
    	    }
    	  }
      
      String url = indexurl + command;
      String xcmd = createCommandXml(command, pmap);
      if (loglevel.equals("debug"))
        logit("Submitting command = "+command + "; xcmd = " + xcmd);

      // A failed submit returns null, which is only logged; polling still goes ahead.
      Document result = submitRequest(url, xcmd);
      if (loglevel.equals("debug"))
        logit("result = "+docToString(result));
      logit(command+": Submitted.");
      
      // Wait 5 seconds before polling the status:
      try { Thread.sleep(5000); } catch (Exception e) {}

      Document stdoc = null;
      String stat = null;
      logit(command+": Status:");
      // The counters keep the last values seen, so a progress line is printed only when a count
      // changes.
      long remcount = 0;
      long totcount = 0;
      long ixcount = 0;
      boolean changed = false;
      String staturl = indexurl + "getReindexStatus";
      while (true)
        {
        changed = false;
        // A null status (request or parse failure) ends the polling.
        stdoc = submitRequest(staturl, createCommandXml("getReindexStatus", null));
        if (stdoc == null)
          break;
        if (loglevel.equals("debug"))
          logit("status = "+docToString(stdoc));
        String sremcount = getStatusParameter(stdoc, "/response/status/job/remaining");
        String stotcount = getStatusParameter(stdoc, "/response/status/job/totalcount");
        String excp = getStatusParameter(stdoc, "/response/status/job/exception");
        stat = getStatusParameter(stdoc, "/response/status/job/jobstatus");
        // A non-numeric count is ignored silently; if remaining fails to parse, totalcount is not
        // read in that round.
        try
          {
          if (sremcount != null)
            {
            long rcount = Long.parseLong(sremcount);
            if (rcount != remcount)
              {
              changed = true;
              remcount = rcount;
              }
            }
          if (stotcount != null)
            {
            long tcount = Long.parseLong(stotcount);
            if (tcount != totcount)
              {
              changed = true;
              totcount = tcount;
              }
            }
          }
        catch (Exception e) {}
        // While the server reports an exception, a line is printed on every poll even if the
        // counts stay the same.
        if (excp != null)
          changed = true;
        if (changed)
          {
          // Example: totalcount 1000 and remaining 250 give 750 indexed.
          ixcount = (totcount - remcount);
          if (loglevel.equals("debug"))
            {
            // In debug mode the short name of the class that is running takes the place of the
            // exception text.
            String rcls = getShortName(getRunningClass(stdoc));
            logit(sdf.format(new Date()) + ": " + (rcls == null ? "    \t" : (rcls+"\t")) + ": indexed " + ixcount + "/" + totcount + "...");
            }
          else
          logit(sdf.format(new Date()) + ": indexed " + (ixcount) + "/" + totcount + "..." + (excp == null ? "" : (": " + excp)));
          }
        // Stop displaying status if job was completed or stopped:
        if (stat != null && (stat.equals("done") || stat.equals("stopped")))
          break;
        // Sleep 1 second and then get status again:
        try { Thread.sleep(1000); } catch (Exception e) {}
        }
      // Must have stopped due to one of the above reasons:
      logit(command+": Total indexed: " + (ixcount));
      // Read from the last status document; when the loop ended on a null document, no elapsed
      // time is printed.
      String selapsed = getStatusParameter(stdoc, "/response/status/job/elapsedtime");
      if (selapsed != null && selapsed.length() != 0)
        {
        try
          {
          long elapsed = Long.parseLong(selapsed);
          logit(command+": Elapsed time: "+msToTime(elapsed));
          }
        catch (Exception ee) {}
        }
      if (stat != null && stat.equals("stopped"))
        logit(command+": Stopped.");
      else
        logit(command+": Done.");
      }
    else
    if (command.equals(RECOVER) || command.equals("reindexSince"))
      {
      // Unlike index_all this sends the options without a reset prompt and ignores the job
      // exception field. It also prints Done or Stopped before the elapsed time and never prints
      // the total.
      String url = indexurl + command;
      Document result = submitRequest(url, createCommandXml(command, pmap));
      if (loglevel.equals("debug"))
        logit("result = "+docToString(result));
      logit(command+": Submitted.");
      
      // Wait 5 seconds before polling the status:
      try { Thread.sleep(5000); } catch (Exception e) {}

      Document stdoc = null;
      String stat = null;
      logit(command+": Status:");
      long remcount = 0;
      long totcount = 0;
      long ixcount = 0;
      boolean changed = false;
      while (true)
        {
        changed = false;
        // The status URL is rebuilt on each poll; it is always indexurl plus getReindexStatus.
        String staturl = indexurl + "getReindexStatus";
        stdoc = submitRequest(staturl, createCommandXml("getReindexStatus", null));
        // A failed status request ends polling; stat then keeps its previous value, so the end
        // message is still Done.
        if (stdoc == null)
          break;
        if (loglevel.equals("debug"))
          logit("status = "+docToString(stdoc));
        String sremcount = getStatusParameter(stdoc, "/response/status/job/remaining");
        String stotcount = getStatusParameter(stdoc, "/response/status/job/totalcount");
        try
          {
          if (sremcount != null)
            {
            long rcount = Long.parseLong(sremcount);
            if (rcount != remcount)
              {
              changed = true;
              remcount = rcount;
              }
            }
          if (stotcount != null)
            {
            long tcount = Long.parseLong(stotcount);
            if (tcount != totcount)
              {
              changed = true;
              totcount = tcount;
              }
            }
          }
        catch (Exception e) {}
        // Example: totalcount 40 and remaining 0 give indexed 40/40.
        if (changed)
          {
          ixcount = (totcount - remcount);
          logit(sdf.format(new Date()) + ": indexed " + (ixcount) + "/" + totcount + "...");
          }
        // Stop displaying status if job was completed or stopped:
        stat = getStatusParameter(stdoc, "/response/status/job/jobstatus");
        // The job status is checked only after counting, so the final counts of the last poll are
        // still printed.
        if (stat != null && (stat.equals("done") || stat.equals("stopped")))
          break;
        // Sleep 1 second and then get status again:
        try { Thread.sleep(1000); } catch (Exception e) {}
        }
      // Must have stopped due to one of the above reasons:
      if (stat != null && stat.equals("stopped"))
        logit(command+": Stopped.");
      else
        logit(command+": Done.");
      String selapsed = getStatusParameter(stdoc, "/response/status/job/elapsedtime");
      if (selapsed != null && selapsed.length() != 0)
        {
        try
          {
          long elapsed = Long.parseLong(selapsed);
          logit(command+": Elapsed time: "+msToTime(elapsed));
          }
        catch (Exception ee) {}
        }
      }
    else
    if (command.equals(STOP))
      {
      // stop does not poll; the reply is always printed, and it shows as null if the request
      // failed.
      String url = indexurl + command;
      Document result = submitRequest(url, createCommandXml(command, null));
      logit("result = "+docToString(result));
      logit("stop command submitted.");
      }
    else
    if (command.equals("validateHandles"))
      {
      // Sent without options, even when some were given.
      String url = indexurl + command;
      Document result = submitRequest(url, createCommandXml(command, null));
      logit("result = "+docToString(result));
      logit("validateHandles command submitted.");
      }
    else
      logit("  Error: Unsupported command.");
    return;
    }
  catch (Exception e)
    {
    // The exception is logged here and passed on to main, which prints the stack trace.
    logit("run: Caught exception: "+e.getMessage());
    throw e;
    }
  }

/**
 * Returns the text of the element that JDOMUtil.selectElement finds for the path. Null input, no
 * match and any failure all give null, which callers read as an absent field.
 */
private String getStatusParameter(Document statdoc, String parampath)
  {
  if (statdoc == null || parampath == null)
    return null;
  try
    {
    Element eparam = JDOMUtil.selectElement(statdoc, parampath);
    if (eparam == null)
      return null;
    return eparam.getText();
    }
  catch (Exception e)
    {
    logit("getStatusParameter: parampath = "+parampath+"; caught exception: "+e);
    return null;
    }
  }

/**
 * Looks at each /response/status/job/class entry and returns the classname of the first whose
 * jobstatus is running. A non-element item or a missing jobstatus throws inside the try, so the
 * method gives null.
 */
private String getRunningClass(Document statdoc)
  {
  if (statdoc == null)
    return null;
  try
    {
    List clist = JDOMUtil.selectContents(statdoc, "/response/status/job/class");
    if (clist == null)
      return null;
    for (Iterator cit = clist.iterator(); cit.hasNext(); )
      {
      Element ecls = (Element)cit.next();
      String cname = ecls.getChildText("classname");
      String jstat = ecls.getChildText("jobstatus");
      if (jstat.equals("running"))
        return cname;
      }
    return null;
    }
  catch (Exception e)
    {
    logit("getRunningClass: caught exception: "+e);
    return null;
    }
  }


/**
 * Keeps the part after the last dot, e.g. com.a.Document becomes Document; with no dot the name is
 * returned as it is, and a trailing dot gives an empty string.
 */
private String getShortName(String name)
  {
  if (name == null || name.length() == 0)
    return name;
  int x = name.lastIndexOf(".");
  if (x == -1)
    return name;
  return name.substring(x+1);
  }

/**
 * POSTs the XML body with basic authentication and parses the reply into a JDOM document. The
 * Restlet logger is set to SEVERE so the console shows only this tool's output. Any exception,
 * such as a failed connection or an error status that Restlet reports, is logged, and null is
 * returned.
 */
private Document submitRequest(String url, String params)
  {
  Document doc = null;
  try
    {
    ClientResource resource = new ClientResource(url);
    resource.getLogger().setLevel(Level.SEVERE);
    Representation entity = (params == null ? null : new StringRepresentation(params, MediaType.APPLICATION_XML));
    ChallengeScheme scheme = ChallengeScheme.HTTP_BASIC;
    // Set up the authentication:
    ChallengeResponse authentication = 
      new ChallengeResponse(scheme, name, password);
    resource.setChallengeResponse(authentication);
    // Post the request:
    Representation rep = resource.post(entity);
    // Process the response:
    if (rep.isAvailable())
      {
      // An empty reply leaves doc null, which callers treat as failure.
      doc = parse(rep);
      }
    rep.release();
    resource.release();
    return doc;
    }
  catch (Exception e)
    {
    logit("DSIndex.submitRequest: caught exception: " + e + ": " + e.getMessage());
    }
  return null;
  }

/**
 * Logs a parse failure and throws it on, so submitRequest catches it and returns null.
 */
private static Document parse(Representation representation) throws Exception
  {
  try
    {
    // Build the JDOM Document:
    SAXBuilder builder = JDOMUtil.newSAXBuilder();
    // Return the JDOM Document:
    return builder.build(representation.getStream());
    }
  catch (Exception e)
    {
    logit("parse: caught exception: "+ e);
    throw e;
    }
  }

/**
 * Pretty-prints a whole document for debug output; null gives null.
 */
private static String docToString(Document doc)
  {
  if (doc == null)
    return null;
  XMLOutputter printer = new XMLOutputter(Format.getPrettyFormat());
  return printer.outputString(doc);
  }

/**
 * Pretty-prints a single element; this is the form in which createCommandXml bodies are sent.
 */
private static String elementToString(Element elem)
  {
  if (elem == null)
    return null;
  XMLOutputter printer = new XMLOutputter(Format.getPrettyFormat());
  return printer.outputString(elem);
  }

/**
 * Returns the first space-separated word after trimming, e.g. index -count 5 gives index.
 */
private String getCommand(String str)
  {
  if (str == null || str.length() == 0)
    return null;
  str = str.trim();
  int x = str.indexOf(" ");
  if (x == -1)
    return str;
  return str.substring(0, x);
  }

/**
 * Returns the words after the first one, split on spaces, with runs of spaces collapsed. For
 * example index  -count   5 gives [-count, 5]. A line with a single word gives null, and tabs do
 * not separate words.
 */
private String[] getArgs(String str)
  {
  if (str == null || str.length() == 0)
    return null;
  str = str.trim();
  Vector vstr = new Vector(1);
  int x = str.indexOf(" ");
  if (x == -1)
    return null;
  String mystr = str.substring(x).trim();
  if (mystr.length() == 0)
    return null;
  x = mystr.indexOf(" ");
  while (x != -1)
    {
    String front = mystr.substring(0, x);
    if (front != null && front.length() != 0)
      vstr.addElement(front);
    mystr = mystr.substring(x).trim();
    x = mystr.indexOf(" ");
    }
  if (mystr != null && mystr.length() != 0)
    vstr.addElement(mystr);

  if (vstr.size() == 0)
    return null;
  return (String[])vstr.toArray(new String[0]);
  }

/**
 * Example: 3723004 ms is 1 hour, then 123004 gives 2 minutes, then 3004 gives 3 s and 4 ms,
 * printed as 1h:2m:3s:4ms. Hours are not folded into days.
 */
public String msToTime(long tm)
  {
  long h = tm / (60 * 60 * 1000);
  long m = (tm % (60 * 60 * 1000)) / (60 * 1000);
  long s = ((tm % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
  long ms = ((tm % (60 * 60 * 1000)) % (60 * 1000)) % 1000;

  return h + "h:" + m + "m:" + s + "s:" + ms + "ms";
  }

/**
 * Throws when the file is missing or is not well-formed XML, so the constructor fails.
 */
private Element loadXmlConfig(String filepath) throws Exception
  {
  // Parse the config file:
  SAXBuilder builder = JDOMUtil.newSAXBuilder();
  Document doc = builder.build(new FileInputStream(filepath));
  return doc.getRootElement();
  }

/**
 * Logs without forcing a timestamp; the global timing flag can still add one.
 */
public static void logit(String msg)
    {
    logit(msg, false);
    }
 
/**
 * With timing on, each message gets a yyyyMMdd HH:mm:ss:SSS prefix; otherwise it is indented by
 * two spaces. The newline is appended because the layout prints only the message.
 */
public static void logit(String msg, boolean mytiming)        
    {
    if (mytiming || timing)
      {
      // Do timing:
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss:SSS");
    	if (displaythread)
          log.info(sdf.format(new Date()) + ":" + "(" + Thread.currentThread().getName() + "): " + " " + msg + "\n");
    	else
          log.info(sdf.format(new Date()) + ": " + " " + msg + "\n");
        }
     else
        {
        if (displaythread)
          log.info("  " + "(" + Thread.currentThread().getName() + "): " + msg + "\n");
        else
          log.info("  " + msg + "\n");
        }
    }

/**
 * The help text lists the commands and options that processArguments and processCommand accept;
 * the option names are typed without a dash when matched.
 */
public static void printHelp()
  {
  logit("Usage: dselfindex <command> {<option> <param> ...");
  logit(" Available commands:");
  logit("   help         - prints this help information.");
  logit("   index_all    - resets index data and re-indexes all objects.");
  logit("   index        - indexes specified objects according to specified option.");
  logit("   recover      - re-indexes objects that previously failed indexing;");
  logit("   reindexSince - re-indexes objects created or modified on or after a specified date and time;");
  logit("   stop         - stops currently running dselfindex operation.");  
  logit(" ");
  logit(" Available options:");
  logit("   -chunksize <param>\t- chunksize to use.");
  logit("   -classname <param>  - indexes objects with the specified classname; used with index command.");
  logit("   -handles <param>    - indexes objects with the specified handles (param = comma separated handles); used with index command.");
  logit("   -start <param>\t    - specifies the starting index of the object to index; used with classname option.");
  logit("   -count <param>\t    - specifies the number of objects to index; used with classname option.");
  logit("   -reset <true|false>\t- if false, the index data is NOT reset before re-index; applies only to index_all command.");
  logit("   -continue\t\t\t- continue indexing starting from the last handle indexed; used with index_all command.");
  logit("   -fsizemin <bytes>\t- minimum document file size to index; used with index_all command and index command with -classname option.");
  logit("   -fsizemax <bytes>\t- maximum document file size to index; used with index_all command and index command with -classname option.");
  logit("   -mimetype <mimetype>\t- mimetype of document to index; used with index_all command and index command with -classname option.");
  logit("   -date <date> or <fromDate>-<toDate> - specifies date or date range in yyyy-MM-dd format; used for reindexSince command.");
  }

/**
 * The exit status is -1 only when there is no console; otherwise it is 0, even after an exception.
 */
public static void main(String[] args)
  {
  try
    {
    // A bare %m layout sends the messages to the console with no level or category prefix.
    BasicConfigurator.configure(new ConsoleAppender(new PatternLayout("%m")));

    // System.console is null when there is no interactive terminal, for example when input is
    // redirected, and the masked password prompt needs it.
    Console console = System.console();
    System.out.println("Please login:");
    if (console == null)
      {
      System.out.println("Cannot get console.");
      System.exit(-1);
      }
    String name = console.readLine(" name: ");
    char[] pwc = console.readPassword(" password: ");
    String password = new String(pwc);
    // Loads the site config, so a missing install property or a bad amber.xml ends up in the catch
    // below.
    DSIndex dsi = new DSIndex(name, password);
    dsi.processCommand(args);
    }
  catch (Exception e)
    {
    System.out.println("Exception: " + e);
    e.printStackTrace();
    }
  System.exit(0);
  }

}
