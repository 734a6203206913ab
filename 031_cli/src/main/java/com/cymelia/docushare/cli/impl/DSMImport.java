/*
 * Imports a migration XML file into a destination server, for the "start" operation only. If a
 * dump file sits next to the input file, run resumes an earlier import. Otherwise it first checks
 * that the server holds no more than its base system objects, wipes root objects and non-system
 * users and groups, and applies the schema taken from the XML. It then parses the whole file many
 * times, once per pass, with a different SAX handler each time: headers, a schema compatibility
 * check, the object index map, and then the object classes in a fixed order. With multi-threading
 * on, most passes queue work on jobManager and wait for it before their links are processed.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class DSMImport extends DSImport {
  /**
   * Name of the only registered operation; run checks the first argument against the same literal,
   * not this constant.
   */
  public static final String START = "start";
  static {
    // Runs once when the class loads; after the clear call it registers the -t thread limit and
    // the start operation.
    clearRegisterOption();
    registerCommandName("dsmimport");
    registerOption("-t", "Maximum thread number. By default multi thread importing is\n\t\tdisabled. If set it to an integer between 2 and 20, it will\n\t\tturn on multi-thread migration importing feature.", 1);

    registerOperation("start", DSCommand.getMessage("op.dsmimport.start"), 0);
  }

  public DSMImport()
  {
    // Assigned through the DSImport class name, so the log file name is set for every importer,
    // not just this instance; it is overwritten each time a DSMImport is built.
    DSImport.logFile = "DSMImport.log";
    isImport = false;
  }

  /**
   * Checks arguments, then does the fixed sequence of setup, schema and per-class passes; failures
   * inside are logged, not thrown, and the error report and timing at the end always run.
   */
  public void run()
      throws CommandException, DSException, DSInvalidLicenseException
  {
    long startTime = System.currentTimeMillis();

    if (this.cat.isDebugEnabled()) {
      this.cat.debug("DSMImport.run called...");
    }
    // No arguments and any first argument other than "start" both give CommandException 3407, with
    // different messages.
    if (this.args.length == 0) {
      throw new CommandException(3407, "Too few arguments.");
    }

    if (!this.args[0].equals("start")) {
      throw new CommandException(3407, "Bad arguments.");
    }
    try
    {
      adminUserSession = createLocalSession();

      // Only a parsed value above 1 turns threading on, capped at 20: "-t 50" gives 20 threads,
      // while "-t 1" or "-t 0" leaves it off. A value that is not a number is caught here and only
      // logs a warning.
      if (hasOption("-t")) {
        String temp = (String)getOption("-t");
        try
        {
          int tmp = Integer.parseInt(temp);
          if (tmp > 1) {
            enableMultiThread = true;
            MaxThreads = tmp > 20 ? 20 : tmp;
            this._dscLog.info(MaxThreads + " threads are enabled.");
          }
        }
        catch (Exception e) {
          this.cat.warn("Illegal maximum value, multi thread will be disabled.");
        }
      }

      // Migration always runs as an add; the optional second argument replaces the default path
      // Migration/Migration.xml, which is relative to the working directory and built with the
      // platform separator.
      operation = "add";
      if (this.args.length > 1) {
        filename = this.args[1];
      }
      else {
        filename = "Migration" + System.getProperty("file.separator") + "Migration.xml";
      }

      // The filter log goes into the input file's own directory, e.g. Migration/Migration.xml
      // gives Migration/filter.log.
      if (ImportUtil.hasInvalidChars(filename)) {
        ImportUtil.filterFile(filename, 
        filename.substring(0, filename.lastIndexOf(System.getProperty("file.separator"))) + System.getProperty("file.separator") + "filter.log");
      }

      // A dump file next to the input, e.g. Migration.xml.dmp, switches to resume mode. The base
      // class map and link caches are built here because the schema step that also builds them is
      // skipped when resuming.
      dumpFilename = filename.concat(".dmp");
      this.cat.debug("dumpFilename=" + dumpFilename);
      if (new File(dumpFilename).exists()) {
        ImportUtil.initBaseClassNameMap(dssession);
        ImportUtil.initLinkCache(dssession, linkSourceTypeCache, linkDestTypeCache, linkDescCache);

        resume = true;
        resumeProcess();
      }
      // Fresh-server check, skipped on resume. The Object class is ignored.
      if (!resume) {
        DSClass[] allClasses = dssession.getDSClasses();
        for (int i = 0; i < allClasses.length; i++) {
          String className = allClasses[i].toString();
          if (!"Object".equals(className))
          {
            // number of system objects of this class on a freshly installed server
            int numbase = 0;
            if ("Collection".equals(className)) {
              numbase = 6;
            }
            else if ("User".equals(className)) {
              numbase = 2;
            }
            else if ("Group".equals(className)) {
              numbase = 7;
            }
            // Classes not named above keep a base of 0, so a single instance fails the check; for
            // Group, 8 instances fail and 7 pass.
            if (dssession.getInstanceCount(className) > numbase) {
              throw new DSException(DSException.ALREADY_EXISTS, "Require a freshly installed server. " + dssession.getInstanceCount(className) + " " + className + " found.");
            }

            this.cat.debug(className + " object count on destination equals object count on freshly installed 3.1 server.");
          }
        }
      }

      this.cat.debug("operation = " + operation);
      this.cat.debug("filename = " + filename);
      // Cleanup and schema setup run only on a fresh start; a resumed run keeps what the earlier
      // run created.
      if (!resume)
      {
        this.cat.info("delete root objects");

        DSObjectIterator rootObjs = dssession.rootObjects(DSSelectSet.NO_PROPERTIES);
        while (rootObjs.hasNext()) {
          DSObject realObj = (DSObject)rootObjs.next();
          this.cat.info("expunge " + realObj.getHandle().toExternalForm());
          dssession.expungeObject(realObj.getHandle(), DSSelectSet.NO_PROPERTIES);
        }
        this.cat.info("delete root objects done!");

        DSObjectIterator users = dssession.instances("User", DSSelectSet.NO_PROPERTIES);
        DSObjectIterator groups = dssession.instances("Group", DSSelectSet.NO_PROPERTIES);
        // The counts in this message assume 2 system users and 7 system groups; they only feed the
        // log.
        if ((users.size() > 2) || (groups.size() > 7)) {
          this.cat.info("Delete existing non-system " + (users.size() - 2) + " User and " + (groups.size() - 7) + " Group objects");
        }

        while (users.hasNext()) {
          DSUser user = (DSUser)users.nextObject();
          // The handle length decides what survives: "User-X" is 6 characters, so "User-2" is kept
          // and "User-12" is deleted. In effect only handles with a one-character id stay, and
          // "Group-X" below works the same way.
          if (user.getHandle().toExternalForm().length() > "User-X".length()) {
            dssession.deleteObject(user.getHandle(), DSSelectSet.NO_PROPERTIES);
          }
          else {
            this.cat.debug("Not deleting " + user.getHandle().toExternalForm());
          }

        }

        while (groups.hasNext()) {
          DSGroup group = (DSGroup)groups.nextObject();
          if (group.getHandle().toExternalForm().length() > "Group-X".length()) {
            dssession.deleteObject(group.getHandle(), DSSelectSet.NO_PROPERTIES);
          }
          else {
            this.cat.debug("Not deleting " + group.getHandle().toExternalForm());
          }

        }

        // The schema is read from the same XML and applied before the caches are built, so the
        // caches see the new classes.
        SAXParser sp = newSecureParser();
        XMLSchemaHandler handler = new XMLSchemaHandler();
        sp.parse(new File(filename), handler);

        SchemaDealer dealer = new SchemaDealer(dssession);
        dealer.setSchemaStrategy(1);
        dealer.setLogger(DSCommand._dscLog);

        dealer.LOCALE = determineLocale();

        dealer.executeSet(handler.getSchemaNode());
        ImportUtil.initBaseClassNameMap(dssession);
        ImportUtil.initLinkCache(dssession, linkSourceTypeCache, linkDestTypeCache, linkDescCache);
      }

      // Every later pass reuses this parser but parses the file again from the start; each pass
      // reads only the part its handler cares about.
      SAXParser sp = newSecureParser();

      XMLHeaderHandler hHandler = new XMLHeaderHandler();
      sp.parse(new File(filename), hHandler);
      Map headers = hHandler.getResult();
      if (this.cat.isDebugEnabled()) {
        Iterator it = headers.keySet().iterator();
        while (it.hasNext()) {
          String key = (String)it.next();
          this.cat.debug("<" + key + ">" + headers.get(key) + "</" + key + ">");
        }
      }

      Object ins = null;
      XMLSchemaCompareServerHandler sHandler = new XMLSchemaCompareServerHandler(dssession);
      try
      {
        // If the SAXException wraps another exception, that inner one is rethrown. Otherwise the
        // mismatch becomes a DSException carrying the handler's error code.
        sp.parse(new File(filename), sHandler);
      }
      catch (SAXException e) {
        if (e.getException() != null)
          throw e.getException();
        throw new DSException(sHandler.errorCode(), "Schema in XML not compatible with schema on destination server: " + e.getMessage());
      }

      // The index map goes into objIndex, and its per-class counts decide below which passes run
      // at all; a class with count 0 is skipped.
      ObjectIndexMapHandler migMapHandler = new ObjectIndexMapHandler();
      sp.parse(new File(filename), migMapHandler);
      objIndex = migMapHandler.getObjectIndexMap();

      DSUser admin = (DSUser)dssession.getObject(DSUser.admin_handle, new DSSelectSet("password"));
      // Reads the admin password only to store its length in passwordLength.
      passwordLength = admin.get("password").toString().length();

      if (migMapHandler.getBaseClassCount("User") > 0)
      {
        // In threaded mode the handler queues work on jobManager. waitForJobsToFinish must come
        // before processLinks, so links are handled only after every job of the pass has finished.
        if (enableMultiThread) {
          XMLReaderCallbackImpl userReader = new XMLReaderCallbackImpl("User");
          XMLReaderHandler rHandler = new XMLReaderHandler(userReader, "User", jobManager, true);
          sp.parse(new File(filename), rHandler);
          jobManager.waitForJobsToFinish();
          userReader.processLinks();
          this.cat.info("Processed " + rHandler.getCount() + " User objects, of which " + newusercount + " new.");
        }
        else
        {
          XMLReaderCallbackImpl userReader = new XMLReaderCallbackImpl("User");
          XMLReaderHandler rHandler = new XMLReaderHandler(userReader, "User", true);
          sp.parse(new File(filename), rHandler);
          userReader.processLinks();
          this.cat.info("Processed " + rHandler.getCount() + " User objects, of which " + newusercount + " new.");
        }

      }

      if (migMapHandler.getBaseClassCount("Group") > 0)
      {
        // Groups always use the single-threaded handler, even when -t enabled threading.
        XMLReaderCallbackImpl groupReader = new XMLReaderCallbackImpl("Group");
        XMLReaderHandler rHandler = new XMLReaderHandler(groupReader, "Group", true);
        sp.parse(new File(filename), rHandler);
        groupReader.processLinks();
        this.cat.info("Processed " + rHandler.getCount() + " Group objects, of which " + newgroupcount + " new.");
      }

      String[] subscriptionClasses = { "Subscription" };
      for (int i = 0; i < subscriptionClasses.length; i++) {
        if (migMapHandler.getBaseClassCount(subscriptionClasses[i]) > 0)
        {
          if (enableMultiThread) {
            // processObject gets jobManager when threading is on and null otherwise; the wait
            // right after keeps this class finished before the next one starts.
            processObject(sp, subscriptionClasses[i], migMapHandler, jobManager);
            jobManager.waitForJobsToFinish();
          }
          else {
            processObject(sp, subscriptionClasses[i], migMapHandler, null);
          }
        }
      }

      String[] bulletinClasses = { "Bulletin", "WeblogEntry" };
      for (int i = 0; i < bulletinClasses.length; i++) {
        if (migMapHandler.getBaseClassCount(bulletinClasses[i]) > 0)
        {
          if (enableMultiThread) {
            XMLReaderCallbackImpl bulletinLinkReader = new XMLReaderCallbackImpl(bulletinClasses[i]);
            XMLReaderHandler rHandler = new XMLReaderHandler(bulletinLinkReader, bulletinClasses[i], jobManager, true);
            sp.parse(new File(filename), rHandler);
            jobManager.waitForJobsToFinish();
            bulletinLinkReader.processLinks();
            this.cat.info("Processed " + rHandler.getCount() + " " + bulletinClasses[i] + " objects.");
          }
          else {
            XMLReaderCallbackImpl bulletinLinkReader = new XMLReaderCallbackImpl(bulletinClasses[i]);
            XMLReaderHandler rHandler = new XMLReaderHandler(bulletinLinkReader, bulletinClasses[i], true);
            sp.parse(new File(filename), rHandler);
            bulletinLinkReader.processLinks();
            this.cat.info("Processed " + rHandler.getCount() + " " + bulletinClasses[i] + " objects.");
          }
        }

      }

      // The array order is the processing order: WikiPage before Wiki, Weblog and BulletinBoard
      // after their entries, and Document and MailMessage last.
      String[] otherClasses = { "WikiPage", "Wiki", "Weblog", "BulletinBoard", "Event", "Calendar", "SavedQuery", "URL", "Document", "MailMessage" };
      for (int i = 0; i < otherClasses.length; i++) {
        if (migMapHandler.getBaseClassCount(otherClasses[i]) > 0) {
          if (enableMultiThread) {
            processObject(sp, otherClasses[i], migMapHandler, jobManager);
            jobManager.waitForJobsToFinish();
          }
          else {
            processObject(sp, otherClasses[i], migMapHandler, null);
          }
        }
      }

      // Version and Rendition counts are logged only when nonzero; they have no pass of their own
      // here.
      if (newVersionCount > 0) {
        this.cat.info("Processed " + newVersionCount + " Version objects.");
      }
      if (newRenditionCount > 0) {
        this.cat.info("Processed " + newRenditionCount + " Rendition objects.");
      }

      if (migMapHandler.getBaseClassCount("Collection") > 0)
      {
        if (enableMultiThread) {
          XMLReaderCallbackImpl colLinkReader = new XMLReaderCallbackImpl("Collection");
          XMLReaderHandler rHandler = new XMLReaderHandler(colLinkReader, "Collection", jobManager, true);
          sp.parse(new File(filename), rHandler);
          jobManager.waitForJobsToFinish();
          colLinkReader.processLinks();
          this.cat.info("Processed " + rHandler.getCount() + " Collection objects.");
        }
        else {
          XMLReaderCallbackImpl colLinkReader = new XMLReaderCallbackImpl("Collection");
          XMLReaderHandler rHandler = new XMLReaderHandler(colLinkReader, "Collection", true);
          sp.parse(new File(filename), rHandler);
          colLinkReader.processLinks();
          this.cat.info("Processed " + rHandler.getCount() + " Collection objects.");
        }

        // Subscription ACLs are set again only after the Collection pass, and only when the file
        // holds collections.
        resetSubscriptionACL();
      }

      if (migMapHandler.getBaseClassCount("Workspace") > 0)
      {
        if (enableMultiThread) {
          XMLReaderCallbackImpl wsLinkReader = new XMLReaderCallbackImpl("Workspace");
          XMLReaderHandler rHandler = new XMLReaderHandler(wsLinkReader, "Workspace", jobManager, true);
          sp.parse(new File(filename), rHandler);
          jobManager.waitForJobsToFinish();
          wsLinkReader.processLinks();

          this.cat.info("Processed " + rHandler.getCount() + " DSWorkspace objects.");
        }
        else {
          XMLReaderCallbackImpl wsLinkReader = new XMLReaderCallbackImpl("Workspace");
          XMLReaderHandler rHandler = new XMLReaderHandler(wsLinkReader, "Workspace", true);
          sp.parse(new File(filename), rHandler);
          wsLinkReader.processLinks();
          this.cat.info("Processed " + rHandler.getCount() + " DSWorkspace objects.");
        }

      }

      this.cat.info("Done.");
    }
    catch (Exception ioe)
    {
      // Every exception from the steps above ends here. run then falls through to the error report
      // and timing, and prints a stack trace only with debug on.
      this.cat.error("DSMImport Caught Exception: " + ioe);
      if (this.cat.isDebugEnabled()) {
        ioe.printStackTrace();
      }
    }
    // Dump files are removed only when errorObject is 0. That also holds when an exception stopped
    // the run early, as long as no erroneous object was counted.
    if (errorObject > 0) {
      this.cat.error(errorObject + " erroneous object detected in input file");
      this.cat.error("Error object handles report: -- Begin --");
      Iterator it = errorObjectHandles.iterator();
      while (it.hasNext()) {
        this.cat.error(it.next());
      }
      this.cat.error("Error object handles report: --  End  --");
    } else {
      deleteDumpFiles();
    }
    long endTime = System.currentTimeMillis();
    // Worked example for 3,725,000 ms: hours = 1, minutes = 62 - 60 = 2, seconds = 3725 - 3600 -
    // 120 = 5.
    long hours = (endTime - startTime) / 3600000L;
    long minutes = (endTime - startTime) / 60000L - hours * 60L;
    long seconds = (endTime - startTime) / 1000L - hours * 3600L - minutes * 60L;

    this.cat.trace("DSImport run duration " + hours + " hour(s) " + minutes + " min(s) " + seconds + " sec(s).");

    // Integer division by 1024 truncates, so 2047 bytes are shown as 1 KB.
    this.cat.trace("DSImport peak memory " + maximumMemoryUsedBytes / 1024L + " KB.");
  }

  // SAX parser that does not resolve external entities
  private static SAXParser newSecureParser() throws Exception
  {
    // A new factory is made for each call. setFeature throws if the implementation does not
    // recognize a feature, and run's catch then logs the failure.
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    return factory.newSAXParser();
  }

  /**
   * Goes through subscriptionAcl, a map from subscription handle string to a Vector of ACL
   * entries, and replaces each subscription's ACL on the server. A missing object or a DSException
   * is logged for that id, and the loop goes on to the next one.
   */
  public void resetSubscriptionACL()
  {
    for (Iterator ite = subscriptionAcl.keySet().iterator(); ite.hasNext(); ) {
      String subsId = (String)ite.next();
      Vector acl = (Vector)subscriptionAcl.get(subsId);

      DSObject subscription = null;
      try
      {
        subscription = dssession.getObject(new DSHandle(subsId), DSSelectSet.NO_PROPERTIES);
        // The empty array only fixes the element type; toArray allocates an array of the vector's
        // size.
        DSAclEntry[] aclArray = new DSAclEntry[0];
        if (subscription != null) {
          subscription.replaceAclEntries((DSAclEntry[])acl.toArray(aclArray), false, false);
        }
        else
          this.cat.error("Can't find " + subsId + " when reset subscription ACL.");
      }
      catch (DSException localDSException)
      {
        this.cat.error("Reset ACL of " + subsId + " meet exception: " + localDSException.getMessage());
      }
    }
  }
}
