/*
 * Turns a directory of exported object XML files into one dstrans.xml import file under a dstrans
 * output folder, or, for the schema operation, hands classes.xml and propmsg.xml to
 * Convert22Schema and exits. run reads options and config.xml, then passes each XML file to a
 * SAXHandler built around an ImportHandler. ImportHandler follows the element path, fills one
 * dsobjectCache per dsobject (with child caches for versions and renditions), renames and converts
 * properties against the session's classes, rebuilds saved queries as DSQuery text and prints each
 * finished object. Static options and subscription maps are shared by every file in a run, so file
 * order affects which links appear.
 */
package com.cymelia.docushare.cli.trans;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.cli.Base64;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.cli.impl.DSCommand;
import com.cymelia.docushare.cli.impl.ImportUtil;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSDateRelExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.query.DSTextMatchExp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;
import org.w3c.dom.NodeList;

/**
 * Command registered as dstrans; nearly all of its settings live in static fields that run
 * overwrites, and the nested ImportHandler reads them while parsing.
 */
public class DSTrans extends DSCommand {

    /**
     * Source directory taken from the second argument; run appends a separator, and moveFile
     * builds content source paths from it.
     */
    public static String  filename   = null;
    /**
     * Output folder; it has to exist before ImportHandler is constructed, because that constructor
     * opens dstrans.xml inside it.
     */
    public        File    dstDir     = null;
    /**
     * documents subfolder of dstDir, where moveFile writes content files named after their
     * rendition handle.
     */
    public        File    docDir     = null;
    /**
     * Output folder path: the -d value plus a dstrans subfolder, or plain dstrans in the working
     * directory when -d is absent.
     */
    public        String  baseDestDir    = null;
    /**
     * Raw -d value; it stays null when the option is absent or its value cannot be cast to a
     * String.
     */
    public static String  destDir    = null;
    public static int     nameRec     = 0;
    public static boolean extRef     = false;
    /**
     * File named by -f; when set, moveFile copies it to every rendition's content path.
     */
    public static String  fakeDoc     = null;
    public static boolean what      = false;
    public static boolean quiet   = false;
    /**
     * Set by -i; each XML file is then checked for characters invalid in ISO-8859-1 and filtered
     * before it is parsed.
     */
    public static boolean filterInvalidChar = false;
    /**
     * Set by -s; selects the fixed list of per-class subfolders instead of the flat source
     * directory.
     */
    public static boolean fullSite = false;
    public static String userHandle = null;
    public static Map handleMap =null;
    public static NodeList nodelist = null;
    public static boolean sameServer     = false;
    public static boolean confirmCreateGroup = true;
    public static boolean firstTimeConfirm = true;
    public static int newusercount=0;
    public static int newgroupcount=0;
    public static Map objIndex=null;
    public static HashMap groupMap=null;
    /**
     * Maps a publisher handle to the handles of the Subscriptions that named it; filled in
     * attribute and drained when the publisher's cache is printed, so a publisher printed before
     * its Subscriptions are parsed gets no subscription links.
     */
    public static HashMap subscriptionMap=new HashMap();
    /**
     * Maps a Subscription handle to a Vector of handles whose subscriptions_received named it;
     * used to skip duplicate recipients and to emit subscriber links when that Subscription is
     * printed.
     */
    public static HashMap receiverMap = new HashMap();
    final public static int NOT_DEFINED     = 0;
    final public static int USE          = 1;
    final public static int MUST_EXIST      = 2;

    private static final String fakeDocOption = "-f";
    private static final String quietOption     = "-q";
    private static final String filterOption     = "-i";
    private static final String siteOption = "-s";
    /**
     * User-1 and User-2 are never written out, because dsobjectCache.toString returns an empty
     * string for them; the handler also rewrites User-1 owners to User-2 and User-1 principals to
     * Group-4.
     */
    public  static final String GuestHandle = "User-1";
    public  static final String AdminHandle = "User-2";

    /**
     * Operation names; args[0] has to equal SCHEMA or DATA, otherwise the run ends after logging.
     */
    public static final String ALL = "all";
    public static final String SCHEMA = "schema";
    public static final String DATA = "data";

    public static final String msgReferenceWarning =
       "DSMImport.reference.warning";
    public static final String msgReferenceConfirm =
       "DSMImport.reference.confirm";

    private static DSLogger cat = DSLogger.getInstance(DSTrans.class);

    private long maximumMemoryUsedBytes = 0;
  public static boolean isCSVImport = false;
    /**
     * Platform file separator used to join every path built here.
     */
    final String slash = System.getProperty ("file.separator");

    /**
     * Handles listed under root_collections in config.xml; dsobjectCache.toString uses them to
     * default isRoot on Collections.
     */
    public ArrayList rootObjects = new ArrayList();
    static {
        // Registers the command name, its options and its two operations with DSCommand when the
        // class loads; the -i and -s descriptions are literal text while the others come from
        // getMessage.
        registerCommandName("dstrans");
        registerOption("-d",
                       getMessage("help.DSTrans.target"),
                       1);
        registerOption(fakeDocOption,
                       getMessage("op.DSTrans.fakeDoc"),
                       1);
        registerOption(filterOption,
                       "Automatically fileter out the invalid char in string properties",
                       0);
        registerOption(siteOption,
                       "Full site content transfer.",
                       0);

        registerOperation(SCHEMA,
                          getMessage("op.DSTrans.schema"),
                          0);
        registerOperation(DATA,
                          getMessage("op.DSTrans.data"),
                          0);
    }


    /**
     * Each new DSTrans replaces the static handleMap and objIndex with empty maps, while
     * subscriptionMap and receiverMap keep whatever an earlier instance in the same JVM left in
     * them.
     */
    public DSTrans() {
        logFile = "DSTrans.log";
        handleMap = new HashMap();
        objIndex = new HashMap();
    }

    /**
     * Parses the arguments into the static options, prepares the output folders, then either
     * converts the schema or runs the data import. args[0] is the operation and args[1] the source
     * directory. Everything after the argument count check runs inside one try, so any failure,
     * including a missing folder or an unreadable XML file, ends the run as a DSException with
     * CAUGHT_EXCEPTION.
     */
    @Override
    public void run() throws CommandException, DSException,
                             DSInvalidLicenseException {

        long startTime = System.currentTimeMillis ();
        if (cat.isDebugEnabled()) {
            cat.debug("DSTrans.run called...");
        }

        // Both the operation and the source directory are required, so a single argument fails
        // here with a CommandException.
        if (args.length < 2) {
            throw new CommandException(3407,
                                       "Too few arguments.");
        }

        try {
            // The session has to exist before ImportHandler is built, because its constructor
            // reads every class and property description from dssession.
            createLocalSession();

            if (hasOption("-d")) {
                try {
                    destDir = (String)getOption("-d");
                } catch (Exception e) {
                    destDir = null;
                }
            }

            if (hasOption(quietOption)) {
                quiet = true;
            }

            if (hasOption(filterOption)) {
                filterInvalidChar = true;
            }

            if (hasOption(siteOption)) {
                fullSite = true;
            }

            if (hasOption(fakeDocOption)) {
                try {
                    fakeDoc = (String)getOption(fakeDocOption);
                } catch (Exception e) {
                    fakeDoc = null;
                }
            }


            if (args.length > 1) {
                filename = args[1];
            }
            else {
                filename = "dssite";
            }
            // Appending the separator lets per-class folders be named as filename plus a class
            // name: with / as separator, a source of dssite becomes dssite/ and users are read
            // from dssite/User.
            if (!filename.endsWith(slash)) {
                filename += slash;
            }

            // Example with / as separator: -d /tmp and -d /tmp/ both give /tmp/dstrans; without -d
            // the folder is dstrans under the working directory.
            if (destDir != null) {
                if (destDir.endsWith(slash))
                    baseDestDir = destDir+"dstrans";
                else
                    baseDestDir = destDir+slash+"dstrans";
            } else {
                baseDestDir = "dstrans";
            }

            // create destination directory
            dstDir = new File(baseDestDir);
            // mkdir creates only this last folder and its result is not checked; if the folder
            // cannot be created, the failure shows up when ImportHandler opens dstrans.xml.
            dstDir.mkdir();

            // create destination document directory
            docDir = new File(dstDir,"documents");
            docDir.mkdir();


            // The schema operation writes schema31.xml into the output folder and ends the JVM
            // with System.exit(0), so nothing after this point runs; any operation other than
            // schema or data also exits with status 0 after logging.
            if (args[0].equals(SCHEMA)) {
                Convert22Schema converter = new Convert22Schema(filename+slash+"classes.xml",
                                                                filename+slash+"propmsg.xml",
                                                                baseDestDir+slash+"schema31.xml");
                converter.convertIt();
                System.exit(0);
            } else if (!args[0].equals(DATA)) {
                      cat.error("No such operations:"+ args[0] + ", please try again!");
                      System.exit(0);
            }


            if (cat.isDebugEnabled()) {
                cat.debug("filename = " + filename);
            }

            // read the root collections from config.xml
            DOMBuilder builder = new DOMBuilder(
                "org.jdom.adapters.XercesDOMAdapter");
            XercesDOMAdapter adapter = new XercesDOMAdapter();
            InputStream i = new FileInputStream(filename+slash+"config.xml");
            Document  t_root_doc = builder.build(adapter.getDocument(i,false));
            Element dsconfig = t_root_doc.getRootElement();
            // Every item under every root_collections child of the root element is collected with
            // getText, which does not trim, and later compared with whole handles, so whitespace
            // around an item keeps it from matching.
            Iterator iterator = dsconfig.getChildren("root_collections").iterator();
            Element current ;
            Iterator iterator2 ;
            while (iterator.hasNext()) {
                current = (Element)iterator.next();
                iterator2 = current.getChildren("item").iterator();
                while (iterator2.hasNext()) {
                   Element current2 = (Element)iterator2.next();

                    rootObjects.add(current2.getText());
                }
            }
            // Constructing ImportHandler already writes the XML declaration and the opening
            // dsobjects tag, so the closing tag below completes the document only if parsing gets
            // that far.
            ImportHandler importHandler = new ImportHandler();
            SAXHandler saxHandler = new SAXHandler(importHandler);

            // Subfolders are parsed in this fixed order. User, Group and Subscription come first,
            // so subscriptionMap already holds a publisher's Subscriptions when a publisher from a
            // later folder, such as a Collection or File, is printed.
            if (fullSite) {
              parseFolderXMLs(saxHandler, filename+"User");
            parseFolderXMLs(saxHandler, filename+"Group");
            parseFolderXMLs(saxHandler, filename+"Subscription");
            parseFolderXMLs(saxHandler, filename+"Collection");
            parseFolderXMLs(saxHandler, filename+"File");
            parseFolderXMLs(saxHandler, filename+"Calendar");
            parseFolderXMLs(saxHandler, filename+"Event");
            parseFolderXMLs(saxHandler, filename+"SavedQuery");
            parseFolderXMLs(saxHandler, filename+"BulletinBoard");
            parseFolderXMLs(saxHandler, filename+"Bulletin");
            parseFolderXMLs(saxHandler, filename+"URL");
          } else {
            cat.debug("Partial trans "+filename);
              // Without -s only XML files directly in the source directory are read, minus the
              // three configuration files.
              parsePartialFolderXMLs(saxHandler, filename);
          }
            // The writer was opened with auto-flush, so each println, this closing tag included,
            // is flushed as it is written.
            importHandler.println("</dsobjects>");
            cat.info("Processed " + importHandler.getCount() + " objects.");
            cat.info("Done.");

        } catch (Exception e) {
            // Only the exception's toString text is carried into the DSException, not the
            // exception itself.
            cat.error("DSTrans Caught Exception: " + e);
            throw new DSException(DSException.CAUGHT_EXCEPTION,
                                  "DSTrans Caught Exception: " + e);
        }

        long t1 = System.currentTimeMillis();
        // Duration is logged in whole seconds by integer division, so a run shorter than one
        // second reports 0.
        cat.trace("DSTrans run duration "+
                        (t1-startTime)/1000+" sec.");
        cat.trace("DSTrans peak memory "+
                        maximumMemoryUsedBytes/1024+" KB.");
    }

    /**
     * Parses every .xml file directly inside pathname, in the order listFiles returns, which the
     * platform does not define. listFiles returns null when pathname is not a readable directory;
     * the loop then throws, and like any parse failure this aborts the whole run as a DSException,
     * so in -s mode every one of the eleven subfolders has to exist.
     */
    void parseFolderXMLs(SAXHandler saxHandler, String pathname) throws
        CommandException, DSException, DSInvalidLicenseException {

        try {
            File parent = new File(pathname);
            File files[] = parent.listFiles();

            for (int i=0; i<files.length; i++) {
                String filepath = files[i].getAbsolutePath();
                if ( !filepath.endsWith(".xml")) {
                    continue;
                }
                cat.info ("Process : "+files[i]+".");
                // With -i the file is tested against ISO-8859-1 and, if flagged, passed to
                // filterFile together with a filter.log path in the same folder; it is parsed
                // whether or not filtering happened.
                if (filterInvalidChar) {
                  if (ImportUtil.hasInvalidChars(filepath, "ISO-8859-1"))
                      ImportUtil.filterFile(filepath,pathname+System.getProperty("file.separator")+"filter.log","ISO-8859-1");
                 saxHandler.ParseXML(filepath);
                }
                else
                  saxHandler.ParseXML(filepath);
            }
        } catch (Exception e) {
            cat.error("DSTrans.parseFolderXMLs Caught Exception: " + e);
            throw new DSException(DSException.CAUGHT_EXCEPTION,
                                  "DSTrans Caught Exception: " + e);
        }

    }

    /**
     * Same loop as parseFolderXMLs but over the flat source folder, used when -s is absent.
     */
    void parsePartialFolderXMLs(SAXHandler saxHandler, String pathname) throws
        CommandException, DSException, DSInvalidLicenseException {

        try {
            File parent = new File(pathname);
            File files[] = parent.listFiles();

            for (int i=0; i<files.length; i++) {
                String filepath = files[i].getAbsolutePath();
                // Skipping tests substrings of the whole path, so a file such as oldconfig.xml is
                // skipped as well, while every other .xml file is parsed.
                if ( !filepath.endsWith(".xml") || files[i].toString().indexOf("config.xml")>=0 ||files[i].toString().indexOf("classes.xml")>=0 || files[i].toString().indexOf("propmsg.xml")>=0) {
                    continue;
                }
                cat.info ("Process : "+files[i]+".");
                if (filterInvalidChar) {
                  if (ImportUtil.hasInvalidChars(filepath, "ISO-8859-1"))
                      ImportUtil.filterFile(filepath,pathname+System.getProperty("file.separator")+"filter.log","ISO-8859-1");
                    saxHandler.ParseXML(filepath);
                }
                else
                  saxHandler.ParseXML(filepath);
            }
        } catch (Exception e) {
            cat.error("DSTrans.parsePartialFolderXMLs Caught Exception: " + e);
            throw new DSException(DSException.CAUGHT_EXCEPTION,
                                  "DSTrans Caught Exception: " + e);
        }

    }


    /**
     * SAX callback target for the whole run: one instance receives the events of every file, keeps
     * the element stack and the shared property tables, and writes finished objects to
     * dstrans.xml. It needs events in document order, with an element's attributes reported after
     * its startElement, because attribute reads curElement and the path that startElement just
     * pushed.
     */
    class ImportHandler implements SAXCallback
    {
        /**
         * Incremented once per closing dsobject element; run logs it as the processed count.
         */
        int objectImportedCount = 0;
        /**
         * Version handle counter shared by all objects in the run, starting at 10 and raised at
         * each closing version element, so the first version seen is Version-10, the next
         * Version-11, with renditions Rendition-10 and Rendition-11.
         */
        int globalVersionHandle = 10;
        int globalRenditionHandle = 10;
      PrintWriter xmlOut = null;
        final String nl = System.getProperty ("line.separator");
        /**
         * Element stack: startElement pushes at nodeDepth+1 and endElement pops, with room for ten
         * levels. fullPath reads from index 1, so each file's outermost element is left out of the
         * paths compared below.
         */
        int nodeDepth = -1;
        String node[] = new String[10];
        /**
         * text collects characters since the most recent startElement, so it holds an element's
         * own content only for elements without children.
         */
        String curElement = "";
        String text = "";
        /**
         * Keyed by class name, a space and property name, such as Document title; each value holds
         * the property name, its type code as a decimal string and the default already run through
         * convertValue. An entry moves to deletedProps once the current object sets it, and
         * whatever is left is written as a default by dsobjectCache.toString.
         */
        public HashMap allProps = new HashMap();
        /**
         * Renames incoming element names per class before the allProps lookup; both sides carry
         * the class, so the new property name is the part after the space.
         */
        public HashMap prop2to31 = new HashMap();
        /**
         * For each menu property key, maps a position index as a string (0, 1, 2, ...) to the menu
         * item label at that position.
         */
        public HashMap menuMap = new HashMap();
        public ArrayList multiValMenuList = new ArrayList();
        /**
         * Holds entries removed from allProps while the current object is built; setClassname puts
         * them back for the next object.
         */
        public HashMap deletedProps = new HashMap();
        /**
         * Saved-query form fields filled by processFormFields and read by createQuery.
         */
        Map fields = new HashMap();
        /**
         * addProp tries sdf1 first and sdf2 second when reading date values; both are shared by
         * every cache of this handler.
         */
        SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss'Z'");
        SimpleDateFormat sdf2 = new SimpleDateFormat ("EEE, d MMM yyyy HH:mm:ss z");
        /**
         * Operator names taken from the form's boolean_op fields. opCount and isOp match them by
         * substring, so AND-NOT also counts as an AND.
         */
        public static final String AND = "AND";
        public static final String ANDNOT = "AND-NOT";
        public static final String ACCRUE = "ACCRUE";
        public static final String OR = "OR";
        /**
         * Index in dsobject.version of the version being filled; reset to -1 for each dsobject and
         * raised by newVersion. dsobjectCache methods read this handler field directly.
         */
        public int curVersion = -1;
        dsobjectCache dsobject = new dsobjectCache();

        /**
         * Fills the rename table, loads every class and property from the session, then opens
         * dstrans.xml and writes its header. Loading comes first because endElement and
         * dsobjectCache.toString rely on allProps and menuMap being complete.
         */
        public ImportHandler()
        {

            try {
              prop2to31.put("Collection displayname","Collection title");
              prop2to31.put("Document displayname","Document title");
              prop2to31.put("User displayname","User title");
              prop2to31.put("Group displayname","Group title");
              prop2to31.put("Subscription displayname","Subscription title");
              prop2to31.put("Calendar displayname","Calendar title");
              prop2to31.put("Event displayname","Event title");
              prop2to31.put("SavedQuery displayname","SavedQuery title");
              prop2to31.put("BulletinBoard displayname","BulletinBoard title");
              prop2to31.put("Bulletin displayname","Bulletin title");
              prop2to31.put("URL displayname","URL title");

              prop2to31.put("Collection creationdate","Collection create_date");
              prop2to31.put("Document creationdate","Document create_date");
              prop2to31.put("User creationdate","User create_date");
              prop2to31.put("Group creationdate","Group create_date");
              prop2to31.put("Subscription creationdate","Subscription create_date");
              prop2to31.put("Calendar creationdate","Calendar create_date");
              prop2to31.put("Event creationdate","Event create_date");
              prop2to31.put("SavedQuery creationdate","SavedQuery create_date");
              prop2to31.put("BulletinBoard creationdate","BulletinBoard create_date");
              prop2to31.put("Bulletin creationdate","Bulletin create_date");
              prop2to31.put("URL creationdate","URL create_date");

              prop2to31.put("Collection getlastmodified","Collection modified_date");
              prop2to31.put("Document getlastmodified","Document modified_date");
              prop2to31.put("User getlastmodified","User modified_date");
              prop2to31.put("Group getlastmodified","Group modified_date");
              prop2to31.put("Subscription getlastmodified","Subscription modified_date");
              prop2to31.put("Calendar getlastmodified","Calendar modified_date");
              prop2to31.put("Event getlastmodified","Event modified_date");
              prop2to31.put("SavedQuery getlastmodified","SavedQuery modified_date");
              prop2to31.put("BulletinBoard getlastmodified","BulletinBoard modified_date");
              prop2to31.put("Bulletin getlastmodified","Bulletin modified_date");
              prop2to31.put("URL getlastmodified","URL modified_date");

              prop2to31.put("User homepage","User home_page");
              prop2to31.put("Document getcontentlength","Document size");
              prop2to31.put("Event start","Event start_time");
              prop2to31.put("Event end","Event end_time");

              prop2to31.put("Subscription email_action","Subscription notification_action");
              prop2to31.put("Subscription script_name","Subscription script");

              // SavedQuery's query_string is renamed to noused, so unless the class has a noused
              // property it is not found in allProps and its text is dropped; form_fields takes
              // the query_string name and is rebuilt into a DSQuery in endElement.
              prop2to31.put("SavedQuery query_string","SavedQuery noused");
              prop2to31.put("SavedQuery form_fields","SavedQuery query_string");

              DSClass cls[] = dssession.getDSClasses();
              // Properties are read from a prototype of each class; the Object class is skipped,
              // so every key carries a concrete class name.
              for (int i=0;i<cls.length;i++) {
                 DSPropDesc props[]=dssession.getDSClass(cls[i].getName()).createPrototype().getPropDescs();
                 DSPropDesc curProp=null;
                 for(int j=0;j<props.length;j++) {
                    curProp=props[j];
                    cat.debug("Props cls="+cls[i].getName()+
                                " name="+curProp.getName()+" type="+curProp.getType()+
                                " default="+curProp.getDefaultValue());
                    if (!cls[i].getName().equals("Object")) {
                        String key = cls[i].getName()+" "+curProp.getName();
                        // The type code is stored as a string and parsed back with
                        // Integer.parseInt wherever it is used.
                        String val[]={curProp.getName(),""+curProp.getType(),convertValue(curProp.getDefaultValue(),curProp.getType())};
                        allProps.put(key,val);
                        // menu property
                        if (curProp.getType() == DSPropTypes.MENU) {
                           DSMenuPropDesc menuDesc = (DSMenuPropDesc)curProp;
                           // Multi-valued menus are listed so that endElement writes every chosen
                           // item instead of only the first.
                           if (menuDesc.isMultiValued()) {
                             multiValMenuList.add(key);
                           }

                           String selections[] = menuDesc.getMenuItems();
                           HashMap menuItems = new HashMap();
                           for(int k=0;k<selections.length;k++){
                              // Example: items Low, Medium, High give the map 0 to Low, 1 to
                              // Medium, 2 to High, which endElement uses to turn stored positions
                              // into labels.
                              menuItems.put(k+"",selections[k]);
                           }
                           menuMap.put(key,menuItems);
                        }
                    }
                 }
              }

              File importFile = new File(dstDir,"dstrans.xml");
              xmlOut = new
                PrintWriter (
                  new OutputStreamWriter(
                    new FileOutputStream(importFile), "UTF8"), true);

              println ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
              println ("<dsobjects>");
            } catch (Exception e) {
              // When setup fails, the error is passed on so the run stops instead of writing nothing.
              log ("ImportHandler: "+e);
              throw new RuntimeException("ImportHandler: "+e, e);
            }
        }

      // type is the code reported by DSPropDesc.getType()
      public  String convertValue(Object obj, int type) {
        String objectVal = null;
        String retVal = "";
        if (obj == null) {
          switch (type) {
            case DSPropTypes.INTEGER:
              return "0";
            case DSPropTypes.FLOAT:
              return "0.0";
            case DSPropTypes.BOOLEAN:
              return "false";
            case DSPropTypes.BIGDECIMAL:
              return "0.00";
            case DSPropTypes.LONG:
              return "0";
            default:
              return retVal;
          }
        }
        if (obj instanceof String) {
          objectVal = (String)obj;
        } else if (obj instanceof String[]) {
          String [] multiObj = (String[])obj;
          String joined = "";
          for(int i=0; i<multiObj.length; i++) {
            joined = joined+multiObj[i];
          }
        } else {
          objectVal = obj.toString();
        }

        switch (type) {

          case DSPropTypes.INTEGER:
            try {
              retVal = objectVal.trim();
            } catch (Exception ex) {
              retVal = "0";
            }
          break;

          case DSPropTypes.FLOAT:
            try {
              retVal = objectVal.trim();
            } catch (Exception ex) {
              retVal = "0.0";
            }
          break;

          // Boolean example: exactly 1 gives true, exactly 0 gives false, a blank string gives
          // false, and any other text such as yes is kept, trimmed.
          case DSPropTypes.BOOLEAN:
            try {
              if (objectVal.equals("1")) {
                retVal = "true";
              } else if (objectVal.equals("0")) {
                retVal = "false";
              } else {
                retVal = objectVal.trim();
                if (retVal.length() == 0) {
                  retVal = "false";
                }
              }
            } catch (Exception ex) {
              retVal = "false";
            }
          break;

          case DSPropTypes.DATE:
            // date values are passed on unchanged; addProp converts them
            if (objectVal.trim().length()>0) {
              String parsed = null;
              try {
                parsed = sdf1.parse(objectVal.trim()).toString();
                retVal = objectVal;
              } catch (Exception e) {
                try {
                  retVal = sdf2.parse(parsed).toString();
                } catch (Exception ee) {
                  retVal = objectVal;
                }
              }
            } else { // is empty string
              retVal = "";
            }
          break;

          // Text-like types pass through untouched, without trimming; any escaping is left to
          // addProp.
          case DSPropTypes.STRING:
          case DSPropTypes.TEXT:
          case DSPropTypes.TITLE:
          case DSPropTypes.PASSWORD:
          case DSPropTypes.EMAIL:
          case DSPropTypes.URL:
          case DSPropTypes.LDAP:
          case DSPropTypes.MENU:
            retVal = objectVal;
          break;

          case DSPropTypes.BIGDECIMAL:
            try {
              retVal = objectVal.trim();
            } catch (Exception ex) {
              retVal = "0.00";
            }
          break;

          case DSPropTypes.LONG:
            try {
              retVal = objectVal.trim();
            } catch (Exception ex) {
              retVal = "0";
            }
          break;
        }
        return retVal;
      }
        void log( String s )
        {
            cat.debug( s );
        }

        public int getCount()
        {
            return objectImportedCount;
        }

        /**
         * Joins node[1] to node[nodeDepth], each followed by a slash. Inside attribute the path
         * ends with the current element, for example /dsobject/prop/modified_by/dsref/; inside
         * endElement the depth was already lowered, so it ends with the parent, for example
         * /dsobject/prop/versions/version/ when videntifier closes.
         */
        String fullPath ()
        {
           String s = "/";
           for (int i=1; i<=nodeDepth; i++)
                 s += node[i] + "/";
          return s;
        }


        /**
         * Pushes the element and clears text. A dsobject element starts a fresh cache, replacing
         * the previous one, which its closing tag has already printed; a version element adds a
         * version cache numbered from globalVersionHandle. newVersion copies the object's handle,
         * title, modified date and ACL entries as they stand, so those have to appear in the XML
         * before the versions.
         */
        @Override
        public void startElement( String s )
        {
            nodeDepth++;
            node[nodeDepth] = s;
            text = "";
            curElement = s;
            if (s.equals("dsobject"))
            {
                dsobject = new dsobjectCache();
                curVersion = -1;
            }
            else if (s.equals("version"))
            {
                dsobject.newVersion("Version-" + globalVersionHandle);
            }
        }

        @Override
        public void string( String s )
        {
            text += s;
        }

        /**
         * Acts on two attribute names only: type on a dsobject sets its class, and handle is
         * routed by the exact element path, so the same attribute becomes the object's handle, an
         * owner, a principal or a link depending on where it appears. Paths are compared whole, so
         * an extra or missing wrapper element makes the value fall through unused.
         */
        @Override
        public void attribute( String s, String s1 )
        {
            log( "attribute: " + fullPath() + " attr:" + s + " = " + s1 );

            // setHandle derives the class from the handle prefix only while classname is still
            // empty and writes the class into the opening tag at that moment, so the type
            // attribute has to be reported before handle to show up in that tag.
            if (s.equals("type") && curElement.equals("dsobject"))
            {
                dsobject.setClassname(s1);
            }
            else if (s.equals("handle"))
            {
                if (curElement.equals("dsobject"))
                {
                    dsobject.setHandle(s1);
                }
                else if (fullPath().equals("/dsobject/prop/modified_by/dsref/"))
                {
                    dsobject.addDestinationlink("modifiedBy",s1);
                }
                else if (fullPath().equals("/dsobject/prop/versions/version/modified_by/dsref/"))
                {
                    //modify by admin instead of guest
                    if (dsobject.parent != null && dsobject.parent.owner != null) {
                        if (dsobject.parent.owner.equals("User-1")) {
                            dsobject.parent.owner = "User-2";
                        }
                        dsobject.setVersionOwner(dsobject.parent.owner);
                    }
                    else {
                        // The dsref value becomes the version owner, with User-1 replaced by
                        // User-2, and setVersionOwner adds it as an owner link on the current
                        // version and on its rendition.
                        if (s1.equals("User-1")) { s1= "User-2"; }
                        dsobject.setVersionOwner(s1);
                    }
                }
                else if (fullPath().equals("/dsobject/prop/entityowner/dsref/"))
                {
                    //change guest to admin
                    if (s1.equals("User-1")) { s1= "User-2"; }
                    // The replaced value becomes both an owner link and the cache's owner field.
                    dsobject.addDestinationlink("owner",s1);
                    dsobject.owner = s1;
                }
                else if (fullPath().equals("/dsobject/prop/acl/ace/principal/dsref/"))
                {
                    // setPrincipal also clears the permission list, so the principal dsref has to
                    // come before the readers, writers and managers elements of the same ace.
                    dsobject.setPrincipal(s1);
                }
                else if (fullPath().equals("/dsobject/prop/parents/dsref/"))
                {
                   //parent,child relationship
                   if (dsobject.classname.equals("Bulletin")) {
                     dsobject.addSourcelink("bulletin",s1);
                   } else if (dsobject.classname.equals("Event")) {
                     dsobject.addSourcelink("event",s1);
                   } else if (dsobject.classname.equals("User")) {
                     //swallow user nodes
                   } else {
                     dsobject.addSourcelink("containment",s1);
                   }
                }
                //change 'File' handle to 'Document' handle
                else if (fullPath().equals("/dsobject/prop/children/dsref/"))
                {
                   String handle = s1;
                   // Example: a child handle File-57 is written as Document-57, matching the
                   // renaming of File handles in setHandle.
                   if (s1.startsWith("File")) {
                       handle = "Document"+s1.substring(4);
                   }
                   if (dsobject.classname.equals("BulletinBoard")) {
                     dsobject.addDestinationlink("bulletin",handle);
                   } else if (dsobject.classname.equals("Calendar")) {
                     dsobject.addDestinationlink("event",handle);
                   } else if (dsobject.classname.equals("Group")) {
                     dsobject.addDestinationlink("membership",handle);
                   } else {
                     dsobject.addDestinationlink("containment",handle);
                   }
                }
                else if (fullPath().equals("/dsobject/prop/publisher/dsref/"))
                {
                    //Subscription: source link to subscribed object
                    String handle = s1;
                    if (s1.startsWith("File")) {
                        handle = "Document"+s1.substring(4);
                    }

                    // The Subscription records its publisher as a source link and registers itself
                    // under that publisher in subscriptionMap; the publisher's toString later
                    // turns that list into subscription destination links.
                    dsobject.addSourcelink("subscription",handle);

                    // store the publisher info
                     if (subscriptionMap.containsKey(handle))
                     {
                         ArrayList tArray = (ArrayList)subscriptionMap.get(handle);
                         tArray.add(dsobject.objectHandle);
                         subscriptionMap.put(handle,tArray);
                     }
                     else
                     {
                         ArrayList tArray= new ArrayList();
                         tArray.add(dsobject.objectHandle);
                         subscriptionMap.put(handle,tArray);
                     }

                }
                else if (fullPath().equals("/dsobject/prop/subscriptions_received/dsref/"))
                {
                  // remember which objects received this subscription
                  Vector receivers;
                  // Keyed by the Subscription handle, collecting the handles of the objects whose
                  // subscriptions_received named it.
                  if (receiverMap.containsKey(s1)) {
                    receivers = (Vector)receiverMap.get(s1);
                  } else {
                    receivers = new Vector();
                  }
                  receivers.add(dsobject.objectHandle);
                  receiverMap.put(s1,receivers);
                }
                else if (fullPath().equals("/dsobject/prop/recipients/dsref/"))
                {
                    // A recipient already recorded through another object's subscriptions_received
                    // is skipped, because toString adds a subscriber link for every recorded
                    // receiver; when the receiver was parsed first, this leaves one subscriber
                    // link per recipient.
                    if (receiverMap.containsKey(dsobject.objectHandle)) {
                      Vector receivers= (Vector)receiverMap.get(dsobject.objectHandle);
                      if (!receivers.contains(s1)) {
                        dsobject.addDestinationlink("subscriber",s1);
                      }
                    } else {
                      dsobject.addDestinationlink("subscriber",s1);
                    }
                }
            }
        }

    /**
     * The stored text is Base64; the decoded bytes are returned as a hex string. A null input
     * returns null.
     */
    private String decodePassword(String val) {
    String ret = null;
    if (val == null)
      return ret;
    ret =  AuthenticationUtilities.byteArrayToHexString(Base64.decode(val.toCharArray()));
    return ret;
  }

  /**
   * Assembles a DSQuery from the parsed form fields: a where part from value/property pairs, a
   * date part, an optional content type match, an object type list, a collection scope and a
   * result count. Absent fields and the values Any or Site mean no restriction, every property is
   * selected and no sort order is given.
   */
  private DSQuery createQuery(Map fields) {

    DSQueryExp whereExp = processWhereExp(fields);
    DSQueryExp dateExp = processDateExp(fields);

    String object_type =  fields.containsKey("object_type") ?
      (String)fields.get("object_type") : null;
    if (object_type != null && object_type.equals("Any"))
        object_type  = null;

    String [] cTypes = null;
    if (object_type != null) {
       // File maps to the two classes Document and Version; any other type is passed through as
       // the single class name.
       if ( object_type.equals("File") ) {
           cTypes = new String[2];
           cTypes[0] = "Document";
           cTypes[1] = "Version";
       } else {
           cTypes = new String[1];
           cTypes[0] = object_type;
       }
    }



    String scopeId = fields.containsKey("scope") ?
      (String)fields.get("scope") : null;

    if (scopeId != null && scopeId.equals("Site"))
        scopeId = null;

    // A scope other than Site is taken as the handle of the collection to search.
    DSHandle scope = scopeId == null ? null : new DSHandle(scopeId) ;
    DSCollectionScope scopeObj = null;
    if (scope != null) {
      scopeObj = new DSCollectionScope(new DSHandle[] {scope}, true);
    }

    String content_type =  fields.containsKey("content_type") ?
      (String)fields.get("content_type"): null;
    if (content_type != null && content_type.equals("Any")) {
        content_type = null;
    }

    DSTextMatchExp contentTypeExp = null;
    if (content_type != null) {
       contentTypeExp = DSQuery.matches(getFullName("content_type"), content_type);
    }


     String nresults =  fields.containsKey("nresults") ?
       (String)fields.get("nresults"): null;
     int nRes = 0;
     // nresults has to be an integer string; otherwise parseInt throws, endElement's catch skips
     // the property, and because its key then stays in allProps, toString writes the class default
     // instead.
     if (nresults != null) { nRes = Integer.parseInt(nresults); }

    DSSortSpec sortSpec[] = null;
    DSSelectSet sset = null;
    sset = DSSelectSet.ALL_PROPERTIES;


    DSQueryExp filterExp = null;

    // Example: with where, date and content type all present the filter is and(where, and(date,
    // contentType)); with only a content type it is that match alone; with none of the three the
    // filter is null.
    if (whereExp != null && dateExp != null) {
       if (contentTypeExp == null) {
         filterExp = DSQuery.and(whereExp, dateExp);
       } else {
         filterExp = DSQuery.and(whereExp, DSQuery.and(dateExp, contentTypeExp));
       }
    } else {
       if (whereExp != null && dateExp == null) {
           if (contentTypeExp == null) {
             filterExp = whereExp;
           } else {
             filterExp = DSQuery.and(whereExp, contentTypeExp);
           }
       } else if (whereExp == null && dateExp != null) {
           if (contentTypeExp == null) {
             filterExp = dateExp;
           } else {
             filterExp = DSQuery.and(dateExp, contentTypeExp);
           }
       } else if (whereExp == null && dateExp == null) {
           if (contentTypeExp == null) {
             filterExp = null;
           } else {
             filterExp = contentTypeExp;
           }
       }
    }

    return new DSQuery(filterExp, sset, scopeObj, cTypes, sortSpec, nRes);
  }


  /**
   * Reads up to four value/property pairs (value1 to value4 with property1 to property4) and the
   * operators between them, then folds them by precedence: AND first, then ACCRUE, then OR. A pair
   * with an empty value or property is skipped. The operator joining an expression to the one
   * before comes from boolean_op(i-1), so it follows the field position, not the count of
   * expressions kept.
   */
  private DSQueryExp processWhereExp(Map fields) {
    final int maxCount = 4;
    final Vector exps = new Vector(maxCount);
    final Vector booleanOps = new Vector(maxCount - 1);
    String key;
    String d;
    DSQueryExp exp;

    for (int i=1; i<(1 + maxCount); i++) {
       key =  "value" + i;
       d = fields.containsKey(key) ? (String)fields.get(key) : null;
       if (d == null || d.length() == 0) {
           continue;
       }

       key = "property" + i;
       String p = fields.containsKey(key) ? (String)fields.get(key) : null;
       if (p == null || p.length() == 0) {
          continue;
       }

       String fullName = getFullName(p);

       exp = DSQuery.in(fullName, d);

       if (cat.isDebugEnabled()) {
          cat.debug("Adding exp for " + fullName );
       }

       exps.addElement(exp);

       if (exps.size() > 1) {
         key = "boolean_op" + (i - 1);
         String opDisplay = fields.containsKey(key) ?
           (String)fields.get(key) : null;
         // no operator
         if (opDisplay == null || opDisplay.length() == 0) continue;
         opDisplay = opDisplay.trim();
         // bad operator
         if (opDisplay.length() <= 4) continue;

         // The operator is stored without its first and last character, so a trimmed [AND] becomes
         // AND; a trimmed value of four characters or fewer is ignored.
         String op = opDisplay.substring(1, opDisplay.length() - 1);
         if (cat.isDebugEnabled()) {
              cat.debug("Adding operator = " + op);
         }
         booleanOps.addElement(op);
       }
    } // for loop


    // exps.size represents number of operands
    // booleanOps.size() represents number of operators

    if (exps.size() == 0)
       return null;

    // Example: value1=a with property1=title, value2=b with property2=keywords and boolean_op1
    // giving AND produce in(Object.title, a) and in(Object.keywords, b) with operators [AND],
    // which processAllOp joins into one and.
    if (exps.size() == 1) {
       return (DSQueryExp)exps.firstElement();
    }

    // more than two operands
    Vector processedExps = exps;
    Vector processedOps = booleanOps;

    int opCount;

    // first process AND's

    String op = AND;

    // how many ANDs
    opCount = opCount(processedOps, op);

    // When every operator is an AND, all operands are joined at once; with one or two ANDs among
    // other operators only those are folded, and the shorter lists move on to the ACCRUE and OR
    // passes.
    if (opCount > 0) {
      if (opCount == processedOps.size()) {
        // evaluate expression all at once
        return processAllOp(processedExps, processedOps, op);
      } else if (opCount == 1) {
        // check to see if there is only one AND
        Vector tmpExps = processOneOp(processedExps, processedOps, op);
        if (tmpExps != null) {
          processedExps = (Vector)(tmpExps.firstElement());
          processedOps = (Vector)(tmpExps.elementAt(1));
        } else {
          processedOps = new Vector();
        }
      } else if (opCount == 2) {
        // only the case of two ANDs among three operators is handled
        Vector tmpExps = processTwoOp(processedExps, processedOps, op);
        processedExps = (Vector)(tmpExps.firstElement());
        processedOps = (Vector)(tmpExps.elementAt(1));
      }

      if (processedExps.size() == 1) {
        // done
        return (DSQueryExp)processedExps.firstElement();
      }
    } // if and's represent

    // process all ACCRUE's

    op = ACCRUE;

    opCount = opCount(processedOps, op);

    if (opCount > 0) {
      if (opCount == processedOps.size()) {
        // evaluate expression all at once
        return processAllOp(processedExps, processedOps, op);
      } else if (opCount == 1) {
        // check to see if there is only one ACCRUE
        Vector tmpExps = processOneOp(processedExps, processedOps, op);
        processedExps = (Vector)(tmpExps.firstElement());
        processedOps = (Vector)(tmpExps.elementAt(1));
      } else if (opCount == 2) {
        Vector tmpExps = processTwoOp(processedExps, processedOps, op);
        processedExps = (Vector)(tmpExps.firstElement());
        processedOps = (Vector)(tmpExps.elementAt(1));
      }

      if (processedExps.size() == 1) {
        // done
        return (DSQueryExp)processedExps.firstElement();
      }
    } // if ACCRUE'S represent

    // process all OR's

    op = OR;

    opCount = opCount(processedOps, op);

    // After the AND and ACCRUE passes only ORs may remain; any other mix is logged and yields no
    // where expression.
    if (opCount == processedOps.size()) {
      // evaluate expression all at once
      return processAllOp(processedExps, processedOps, op);
    }

    else  {
       cat.error("Invalid where expression.");
      return null;
    }
  }

  /**
   * Turns a form property name into a query property name. A bare name is mapped from a fixed list
   * (title gives Object.title, modified_by gives modifiedBy, content_type gives
   * Document.content_type) and unknown bare names give null. A qualified name of the form
   * property.Class becomes Class.property, so keywords.Collection gives Collection.keywords.
   */
  private String getFullName(String s) {
    String dot = ".";
    String left, right;
    int pos = s.indexOf(dot);
    if (pos == -1) {
      if (s.equals("Any")) {
        return null;
      } else if ( s.equals("content_type") ) {
        return "Document" + dot + "content_type";
      } else if (s.equals("modified_date")) {
        return "Object" + dot + "modified_date";
      } else if (s.equals("create_date")) {
        return "Object" + dot + "create_date";
      } else if (s.equals("keywords")) {
        return "Object" + dot + "keywords";
      } else if (s.equals("description")) {
        return "Object" + dot + "description";
      } else if (s.equals("summary")) {
        return "Object" + dot + "summary";
      } else if (s.equals("title")) {
        return "Object" + dot + "title";
      } else if (s.equals("modified_by")) {
        return "modifiedBy";
      } else if (s.equals("owner")) {
        return s;
      } else if (s.equals("content")) {
        return s;
      } else {
        return null;
      }
    } else {
       left = s.substring(0, pos);
       right = s.substring(pos + 1);
    }
    // File-qualified names become Document ones: document.File gives Document.original_file_name,
    // lock.File gives lockedBy, abstract.File gives content, and any other, such as summary.File,
    // gives Document.summary.
    if (right.equals("File")) {
      right = "Document";
      if (left.equals("document")) {
        return "Document" + dot + "original_file_name";
      } else if (left.equals("lock")) {
        return "lockedBy";
      } else if (left.equals("author")) {
        return "Document" + dot + "author";
      } else if (left.equals("abstract")) {
        return "content";
      }
    }
    // homepage.User becomes User.home_page, the same rename prop2to31 applies to User homepage.
    if (right.equals("User")) {
      if (left.equals("homepage")) {
        left = "home_page";
      }
    }
    return right + dot + left;
  }

  /**
   * Counts operators containing s anywhere, so for s = AND the list [AND, AND-NOT, OR] counts 2.
   */
  private int opCount(Vector v, String s) {
    int count = 0;
    int i;
    for ( i = 0; i < v.size(); i++) {
       if (((String)(v.elementAt(i))).indexOf(s) != -1) {
           count++;
       }
    }
    return count;
  }

  private boolean isOp(Object obj, String s) {
    String op = (String)obj;
    if (op.indexOf(s) != -1) return true;
    return false;
  }
  /**
   * True for AND-NOT, the only operator name here that contains NOT.
   */
  private boolean isNotOp(Object obj) {
    String op = (String)obj;
    if (op.indexOf("NOT") != -1) return true;
    return false;
  }

  /**
   * Folds each operand pair joined by op into one expression and copies the rest, returning a
   * two-element Vector of the new operand list and operator list, or null when there is not
   * exactly one more operand than operators. Example: operands [a, b, c] with operators [OR, AND]
   * and op AND give [a, and(b, c)] and [OR].
   */
  private Vector processOneOp(Vector exps, Vector ops, String op) {
    if ((ops.size() + 1) != exps.size()) {
       // expression cannot be evaluted
       return null;
    }

    Vector tmpExps = new Vector(1);
    Vector tmpOps = new Vector(1);
    Object tmpOp;
    int i, j;

    for (i = 0, j = 0; i < ops.size(); i++, j++) {
      tmpOp = ops.elementAt(i);

      if (isOp(tmpOp, op)) {
        tmpExps.addElement(
          createExp((DSQueryExp)exps.elementAt(j),
                    (DSQueryExp)exps.elementAt(j + 1),
                    isNotOp(tmpOp)? ANDNOT : op));
        if (i > 0) {
           tmpOps.addElement(ops.elementAt(j - 1));
        }
        j++; // the next operand was consumed as well
      } else {
        // not the requested op, keep the operand as is
        tmpExps.addElement((DSQueryExp)exps.elementAt(j));
        if (i > 0) {
                tmpOps.addElement(ops.elementAt(j - 1));
        }
        continue;
      }
    } // for loop

    Vector returnVector = new Vector(2);
        returnVector.addElement(tmpExps);
        returnVector.addElement(tmpOps);
    return returnVector;
  }

  /**
   * Handles exactly three operators over four operands where two operators are of kind op, folding
   * those into one expression and leaving one operator; any other shape returns null. Example:
   * [AND, AND-NOT, OR] on [a, b, c, d] gives [and(a, b, not(c)), d] and [OR]; [AND, OR, AND] gives
   * [and(a, b), and(c, d)] and [OR].
   */
  private Vector processTwoOp(Vector exps, Vector ops, String op) {
    Vector returnVector = new Vector(2);

    if ((ops.size() + 1) != exps.size() || ops.size() != 3) {
       if (cat.isDebugEnabled()) {
          cat.debug("processTwoOp: Invalid parameter.");
       }
       return null;
    }

    Vector tmpExps = new Vector(1);
    Vector tmpOps = new Vector(1);

    // If we are here, there are three operators and four operands.

    if ((isOp(ops.elementAt(0), op) && isOp(ops.elementAt(1), op))) {
       DSQueryExp firstAndExps[] = new DSQueryExp[3];
       firstAndExps[0] = (DSQueryExp)exps.elementAt(0);
       firstAndExps[1] = isNotOp(ops.elementAt(0)) ?
         DSQuery.not((DSQueryExp)exps.elementAt(1)) :
         (DSQueryExp)exps.elementAt(1);
       firstAndExps[2] = isNotOp(ops.elementAt(1)) ?
         DSQuery.not((DSQueryExp)exps.elementAt(2)) :
          (DSQueryExp)exps.elementAt(2);

       DSQueryExp andExp = createExp(firstAndExps, op);
       tmpExps.addElement(andExp);
       tmpExps.addElement((DSQueryExp)exps.elementAt(3));
       tmpOps.addElement(ops.elementAt(2));
    } else if ((isOp(ops.elementAt(1), op) && isOp(ops.elementAt(2), op))) {
      DSQueryExp secondAndExps[] = new DSQueryExp[3];
      secondAndExps[0] = (DSQueryExp)exps.elementAt(1);
          secondAndExps[1] = isNotOp(ops.elementAt(1)) ?
                DSQuery.not((DSQueryExp)exps.elementAt(2)) :
                (DSQueryExp)exps.elementAt(2);
          secondAndExps[2] = isNotOp(ops.elementAt(2)) ?
                DSQuery.not((DSQueryExp)exps.elementAt(3)) :
                (DSQueryExp)exps.elementAt(3);
      DSQueryExp secondAndExp = createExp(secondAndExps, op);

      tmpExps.addElement((DSQueryExp)exps.elementAt(0));
      tmpExps.addElement(secondAndExp);
      tmpOps.addElement(ops.elementAt(0));
    } else if ((isOp(ops.elementAt(0), op) && isOp(ops.elementAt(2), op))) {
      DSQueryExp firstAndExp = createExp((DSQueryExp)exps.elementAt(0),
                                                         (DSQueryExp)exps.elementAt(1),
                                                         isNotOp(ops.elementAt(0)) ?
                                                            ANDNOT : op);
      DSQueryExp secondAndExp = createExp((DSQueryExp)exps.elementAt(2),
                                                          (DSQueryExp)exps.elementAt(3),
                                                          isNotOp(ops.elementAt(2)) ?
                                                             ANDNOT : op);
      tmpExps.addElement(firstAndExp);
      tmpExps.addElement(secondAndExp);
      tmpOps.addElement(ops.elementAt(1));
    }

    returnVector.addElement(tmpExps);
    returnVector.addElement(tmpOps);
    return returnVector;
  }


  /**
   * Joins all operands with one op, wrapping in not each operand that follows an AND-NOT; [a, b,
   * c] with [AND, AND-NOT] gives and(a, b, not(c)). Returns null when there is not exactly one
   * more operand than operators.
   */
  private DSQueryExp processAllOp(Vector exps, Vector ops, String op) {

    if ((ops.size() + 1) != exps.size()) {
       // expression cannot be evaluted
       return null;
    }

    DSQueryExp tmpExps[] = new DSQueryExp[exps.size()];
    int i;
    for (i = 0; i < exps.size(); i++) {
       tmpExps[i] = i > 0 && isNotOp(ops.elementAt(i - 1)) ?
         DSQuery.not((DSQueryExp)exps.elementAt(i)) :
         (DSQueryExp)exps.elementAt(i);
    }

    return createExp(tmpExps, op);
  }

  // create expression for two operands

  private DSQueryExp createExp(DSQueryExp exp1, DSQueryExp exp2, String op) {
    // ANDNOT negates only the second operand; an unrecognised op gives null.
    if (op.equals(AND)) {
      return DSQuery.and(exp1, exp2);
    } else if (op.equals(ANDNOT)) {
      return DSQuery.and(exp1, DSQuery.not(exp2));
    } else if (op.equals(ACCRUE)) {
      return DSQuery.accrue(exp1, exp2);
    } else if (op.equals(OR)) {
      return DSQuery.or(exp1, exp2);
    } else {
      return null;
    }
  }



  // create expression for more than 2 operands

  private DSQueryExp createExp(DSQueryExp[] exps, String op) {

    // Callers apply not to operands before calling, so ANDNOT joins with a plain and here, the
    // same as AND.
    if (op.equals(AND)) {
      return DSQuery.and(exps);
    } else if (op.equals(ANDNOT)) {
      return DSQuery.and(exps);
    } else if (op.equals(ACCRUE)) {
      return DSQuery.accrue(exps);
    } else if (op.equals(OR)) {
      return DSQuery.or(exps);
    } else {
      return null;
    }
  }

  /**
   * Trims and strips one pair of enclosing single quotes, so a value written as 'abc' with spaces
   * around it becomes abc, while text quoted on one side only keeps its quote.
   */
  private String clean(String l) {
    String x = l.trim();
    if (x.startsWith("'") && x.endsWith("'")) {
      x = x.substring(1, x.length()-1);
    }
    return x;
  }


  /**
   * The date is tried as M/d/yy and then as M/d/yyyy. parse with a ParsePosition returns null
   * instead of throwing, so a date neither format reads gives a null Date.
   */
  private DSQueryExp createDateExp(String p, String cmp, String d) {

    SimpleDateFormat format1 = new SimpleDateFormat("M/d/yy");
    SimpleDateFormat format2 = new SimpleDateFormat("M/d/yyyy");
    Date date = null;
    try {
        date = format1.parse(d, new ParsePosition(0));
    } catch (Exception e) {
        cat.error("Error converting date string parameter using format1. Trying format2...");
    }
    if (date == null) {
        try {
            date = format2.parse(d, new ParsePosition(0));
        } catch (Exception e2) {
            cat.error("Error converting date string parameter using format2. Returning null.");
            return null;
        }
    }
    DSDateRelExp exp = null;


    // Only =, <, <=, > and >= are recognised; any other comparator leaves exp null, and
    // processDateExp then drops that bound.
    if (cmp.equals("=")) {
       exp = DSQuery.eq(getFullName(p), date);
    } else if (cmp.equals("<")) {
       exp = DSQuery.lt(getFullName(p), date);
    } else if (cmp.equals("<=")) {
       exp = DSQuery.le(getFullName(p), date);
    } else if (cmp.equals(">")) {
       exp = DSQuery.gt(getFullName(p), date);
    } else if (cmp.equals(">=")) {
       exp = DSQuery.ge(getFullName(p), date);
    }

    return exp;
  }

  /**
   * Builds up to two date conditions, each on its own property (dateprop1, dateprop2) with up to
   * two bounds, so a from and a to value on one property become the and of two comparisons.
   * Conditions that come back null are dropped, and with all four values absent the result is
   * null.
   */
  private DSQueryExp processDateExp(Map fields) {
    String key;
    String v1, v2, v3, v4, p_1, c11, c12, p_2, c21, c22;
    DSQueryExp exp1 = null;
    DSQueryExp exp1_1 = null;
    DSQueryExp exp1_2 = null;
    DSQueryExp exp2 = null;
    DSQueryExp exp2_1 = null;
    DSQueryExp exp2_2 = null;
    DSQueryExp dateExp = null;

    key = "dateprop1_value1";
    v1 = fields.containsKey(key) ? (String)fields.get(key) : null;

    key = "dateprop1_value2";
    v2 = fields.containsKey(key) ? (String)fields.get(key) : null;

    key = "dateprop2_value1";
    v3 = fields.containsKey(key) ? (String)fields.get(key) : null;

    key = "dateprop2_value2";
    v4 = fields.containsKey(key) ? (String)fields.get(key) : null;

    if (v1 == null && v2 == null && v3 == null && v4 == null)
    {
       return null;
    }

    key = "dateprop1";
    p_1= fields.containsKey(key) ? clean((String)fields.get(key)) : null;

    key = "dateprop1_cmp1";
    c11 = fields.containsKey(key) ? clean((String)fields.get(key)) : null;

    key = "dateprop1_cmp2";
    c12 = fields.containsKey(key) ? clean((String)fields.get(key)) : null;

    key = "dateprop2";
    p_2 = fields.containsKey(key) ? clean((String)fields.get(key)) : null;

    key = "dateprop2_cmp1";
    c21 = fields.containsKey(key) ? clean((String)fields.get(key)) : null;

    key = "dateprop2_cmp2";
    c22 = fields.containsKey(key) ? clean((String)fields.get(key)) : null;


    if (v1 != null) {
      exp1_1 = createDateExp(p_1, c11, v1);
    }
    if (v2 != null) {
      exp1_2 = createDateExp(p_1, c12, v2);
    }
    if (exp1_1 != null && exp1_2 != null) {
       exp1 = DSQuery.and(exp1_1, exp1_2);
    } else if (exp1_1 != null && exp1_2 == null) {
       exp1 = exp1_1;
    } else if (exp1_1 == null && exp1_2 != null) {
       exp1 = exp1_2;
    }

    if (v3 != null) {
      exp2_1 = createDateExp(p_2, c21, v3);
    }
    if (v4 != null) {
      exp2_2 = createDateExp(p_2, c22, v4);
    }

    if (exp2_1 != null && exp2_2 != null) {
       exp2 = DSQuery.and(exp2_1, exp2_2);
    } else if (exp2_1 != null && exp2_2 == null) {
       exp2 = exp2_1;
    } else if (exp2_1 == null && exp2_2 != null) {
       exp2 = exp2_2;
    }
    if (exp1 != null & exp2 != null) {
       dateExp = DSQuery.and(exp1, exp2);
    } else if (exp1 != null & exp2 == null) {
       dateExp = exp1;
    } else if (exp1 == null & exp2 != null) {
       dateExp = exp2;
    }
    return dateExp;

  }


  /**
   * Parses text of the form {name:value,name:value,...}, where names and values may be wrapped in
   * single quotes, into the fields map. The text has to start with {, end with } and be longer
   * than ten characters, otherwise it is logged and ignored. Example:
   * {'value1':'abc','property1':'title'} stores value1=abc and property1=title.
   */
  private void processFormFields(Map fields, String s) {
    String t;
    String nvPair;
    if (cat.isDebugEnabled()) {
       cat.debug("   processFormFields called...");
    }
    t = s.trim();
    if (!(t.startsWith("{") && t.endsWith("}") && t.length() > 10)) {
        cat.error("DSSavedQueryObjects.processFormFields: Invalid form fields data.");
        return;
    }

    int start = 0;
    t = t.substring(1, t.length() - 1);
    int end = 0;
    // Pairs are split at every comma, so a value containing a comma is cut in two and the piece
    // after the comma, lacking a colon, is logged and dropped.
    while ((end = t.indexOf(',', start)) > 0) {
      nvPair = t.substring(start, end);
      start = end + 1;
      if (nvPair == null || nvPair.length() == 0) continue;
      getFieldsFromString(fields, nvPair);
    }

    // The text after the last comma is the final pair.
    if (start < t.length()) {
      getFieldsFromString(fields, t.substring(start));
    }
  }

  /**
   * Splits at the first colon, so a value may contain colons but a name may not. Pairs with an
   * empty name or value are skipped, and a repeated name overwrites the earlier value.
   */
  private void getFieldsFromString(Map fields, String s) {
    String name;
    String value;

    int t = s.indexOf(':');
    if (t < 0) {
      cat.error("Invalid form fields data: " + s);
      return;
    }
    name = clean(s.substring(0, t));
    value = s.substring(t + 1);

    if (value.length() != 0) {
      value = clean(value);
    }

    if (name.length() == 0 || value.length() == 0) {
      return;
    }
    fields.put(name, value);
  }

        /**
         * Pops the element stack first, so fullPath here names the parent. The element name is
         * then renamed through prop2to31, a matching class property is converted and added to the
         * cache, and the name decides the structural work: printing a finished object, version
         * details, content and ACL entries. Because s is replaced by the new name, the later
         * checks see the renamed element. Any exception is logged and the rest of that element's
         * handling is skipped.
         */
        @Override
        public void endElement( String s )
        {
            nodeDepth--;
            try {
            if (text == null || text.equals("null")) { text = ""; }

            // A private element with text 1 marks the object so that toString removes search from
            // its Group-4 entry instead of adding one.
            if (s.toString().equals("private") && text.equals("1")) {
               dsobject.privateSearch=true;
            }
            String key = dsobject.classname + " " + s.toString();
            String origkey = dsobject.classname + " " + s.toString();
            // Example: closing displayname inside a Document gives key Document displayname, which
            // is renamed to Document title, and s becomes title.
            if (prop2to31.containsKey(key)) {
                cat.debug("$$$$$$$$$$$$$$$$$$$$$$$$$ prop 22 to 31");
                String newpropName = (String)prop2to31.get(key);
                s = newpropName.substring(newpropName.indexOf(" ")+1,newpropName.length());
                key = dsobject.classname + " " + s.toString();
                cat.debug("oldkey="+origkey+" newKey="+key+" text="+text);
            }
            // Only properties this object has not set yet are found, because each match moves to
            // deletedProps below; a second element of the same name in one object is ignored.
            if (allProps.containsKey(key)) {
                String val[] = (String[])allProps.get(key);
                cat.debug("================> curkey="+key+" class="+dsobject.classname+" prop="
                          +val[0]+" val="+(key.equals("User password") ? "****" : text));
                if (key.equals("User password")) {
                    // Passwords are decoded before being added, and the log line above masks them.
                    dsobject.addProp(val[0], Integer.parseInt(val[1]),decodePassword(text));
                }
                else if (key.equals("Event repeat")) {
                  // Two repeat values are respelt with underscores; other values pass unchanged.
                  if (text.equals("Every2Weeks")) text="Every_2_Weeks";
                  if (text.equals("MonthlyByDate")) text="Monthly_By_Date";
                  dsobject.addProp(val[0], Integer.parseInt(val[1]),text);
                }
                else {
                  int propType = Integer.parseInt(val[1]);
                  // menu property
                  if (propType == DSPropTypes.MENU) {
                    // Menu text is a comma list of item positions. With items Low, Medium, High, a
                    // multi-valued menu with text 0,2 gets item lines for Low and High, and
                    // unknown positions are left out; a single-valued menu with text 1 gets
                    // Medium, while text such as Urgent that is not a position is kept as it is.
                    String selections[] = text.trim().split(",");
                    String selectionStr = "";
                    if (menuMap.containsKey(key)) {
                       HashMap menuItems = (HashMap)menuMap.get(key);
                       if (multiValMenuList.contains(key)) {
                         for(int i=0;i<selections.length;i++) {
                           if (menuItems.containsKey(selections[i]))
                            selectionStr = selectionStr.concat("\n    <item>"+toXMLString((String)menuItems.get(selections[i]))+"</item>");
                         }
                         dsobject.addProp(val[0], Integer.parseInt(val[1]),selectionStr+"\n  ");
                      } else {
                        if (menuItems.containsKey(selections[0])) {
                          dsobject.addProp(val[0], Integer.parseInt(val[1]),toXMLString((String)menuItems.get(selections[0])));
                        } else {
                          dsobject.addProp(val[0], Integer.parseInt(val[1]),toXMLString(selections[0]));
                        }
                      }
                    } else {
                       // A menu property missing from menuMap is logged and not added, yet its key
                       // still moves to deletedProps below, so no default is written for it
                       // either.
                       cat.error("Menu property ["+key+"] is not set in DS3 server, it will be discarded.");
                    }
                   } else {
                       // Because of the rename, this branch handles the form_fields element: its
                       // text is parsed into fields, rebuilt as a DSQuery, and the query's
                       // toString is written inside CDATA.
                       if (key.equals("SavedQuery query_string")) {
                         cat.debug("################ DSQuery begin ");
                         String queryStringStr = text;
                         cat.debug("################ DSQuery str= "+queryStringStr);
                         // fields belongs to the handler, so it is cleared before each saved
                         // query to keep keys from an earlier one out of the next one.
                         fields.clear();
                         processFormFields(fields,queryStringStr);
                         cat.debug("################ DSQuery after process form ");
                         DSQuery qObj = createQuery(fields);
                         cat.debug("################ DSQuery after create DSQuery obj ");
                         String queryString = qObj.toString();
                         cat.debug("################ DSQuery end: "+queryString);
                         dsobject.addProp(val[0], Integer.parseInt(val[1]),"<![CDATA["+queryString+"]]>");
                       } else if (key.equals("Subscription external_recipients")) {
                         // A non-blank recipient text is wrapped in a single item element; addProp
                         // leaves external_recipients unescaped so this markup survives.
                         dsobject.addProp(val[0], Integer.parseInt(val[1]),text.trim().equals("")? text.trim() : "<item>"+text.trim()+"</item>");
                       } else {
                          cat.debug("^^^^^^^^^^^^^^^^^^^^^^^^ addprop="+val[0]+" original val="+text+" convVal="+convertValue(text,Integer.parseInt(val[1])));
                          dsobject.addProp(val[0], Integer.parseInt(val[1]),convertValue(text,Integer.parseInt(val[1])));
                       }

                  }
                }
                // Moving the key out of allProps keeps toString from also writing the class
                // default for a property this object already set.
                deletedProps.put(key,val);   
                allProps.remove(key);
            }
            // Versions are flushed before the object is printed, because flushVersions appends
            // their XML to this cache's versions section.
            if (s.equals("dsobject"))
            {
                dsobject.flushVersions();
                println(dsobject.toString());
                objectImportedCount++;
            }
            else if (s.equals("getcontenttype"))
            {
                //content_type
                String tp = fullPath();
                log (tp+"getcontenttype = "+ text);
                // At object level the content type becomes content_type; inside a version it
                // becomes the rendition_type of that version's rendition, falling back to the
                // object's content type when the element is empty.
                if (tp.equals("/dsobject/prop/"))
                {
                    dsobject.addProp("content_type", DSPropTypes.STRING, text);
                }
                else if (tp.equals("/dsobject/prop/versions/version/"))
                {
                    if (text != null && text.length() != 0) {
                      ((dsobjectCache)dsobject.version.get(curVersion)).addRenditionProp("rendition_type", 10, text );
                    } else if (dsobject.mimeType.length() >0) {
                      ((dsobjectCache)dsobject.version.get(curVersion)).addRenditionProp("rendition_type", 10, dsobject.mimeType );
                    }
                }
            }
            else if (s.equals("document"))
            {
                //document name and file
                String tp = fullPath();
                log (tp+"document = "+ text);
                // At object level the name becomes original_file_name; inside a version the name,
                // or the object's original_file_name when empty, becomes the rendition's content
                // element, and moveFile then handles the content file.
                if (tp.equals("/dsobject/prop/"))
                {
                    dsobject.addProp("original_file_name", DSPropTypes.STRING, text);
                }
                else if (tp.equals("/dsobject/prop/versions/version/"))
                {
                    if (text != null && text.length() != 0) {
                      ((dsobjectCache)dsobject.version.get(curVersion)).rendition.addContentelement(text);
                    } else if (dsobject.physicalFileName.length() > 0) {
                      ((dsobjectCache)dsobject.version.get(curVersion)).rendition.addContentelement(dsobject.physicalFileName);
                    }
                    dsobject.moveFile(text);
                }
            }
            else if (s.equals("version"))
            {
                // Raising the counter only when a version closes keeps the handle startElement
                // gave that version unique across the run.
                globalVersionHandle++;
            }
            else if (s.equals("ace"))
            {
                // An ace closes after its principal dsref and its permission elements, so addAcl
                // sees both; each readers, writers or managers element appends one permission
                // word.
                dsobject.addAcl();
            }
            else if (s.equals("readers"))
            {
                dsobject.addPermission("read,");
            }
            else if (s.equals("writers"))
            {
                dsobject.addPermission("write,");
            }
            else if (s.equals("managers"))
            {
                dsobject.addPermission("manage,");
            }
            else if (fullPath().equals("/dsobject/prop/versions/version/"))
            {
                // The version number is stored on the version cache and as the object's
                // highest_version_used; moveFile reads the version's number, so videntifier has to
                // close before document within a version.
                if (s.equals("videntifier"))
                {
                    dsobject.addVersionProp("version_number", 1, text);
                    ((dsobjectCache)dsobject.version.get(curVersion)).version_number = text;
                    dsobject.highest_version_used = text;
                }
                else if (s.equals("date"))
                {
                    dsobject.addVersionProp("create_date", 4, text);
                }
                else if (s.equals("comment"))
                {
                    dsobject.addVersionProp("revision_comments", 10, text);
                }
            }
            } catch (Exception e) {
                 // Only the exception's text is logged, with the value masked when the element is
                 // password; the callback then returns normally and parsing continues.
                 cat.info ("endElement("+s+"), text = "+(s.equals("password") ? "****" : text)+": "+e);
                 e.printStackTrace();
            }
        }

        void println (String s)
        {
          if (xmlOut == null) {
            cat.debug("~~~~~~~~~~~~~~~~~xmlOut is null");
            return;
          }
          xmlOut.println (s);
        }

        /**
         * Wraps a value in CDATA when it holds &, <, >, a single or a double quote, so A&B is
         * written as <![CDATA[A&B]]>; null and values already starting with a CDATA opening are
         * returned unchanged.
         */
        public String toXMLString (String val) {
            if (val == null || val.startsWith("<![CDATA[")) {
              return val;
            }

            if ( _xmlChar(val) ) {
               val = "<![CDATA[" + val + "]]>";
            }
            return val;
        }

        private boolean _xmlChar(String str) {
            if (str.indexOf('&') > -1) {
               return true;
            }
            if (str.indexOf('<') > -1) {
               return true;
            }
            if (str.indexOf('>') > -1) {
               return true;
            }
            if (str.indexOf('\'') > -1) {
               return true;
            }
            if (str.indexOf('"') > -1) {
               return true;
            }
            return false;
        }

        /**
         * Builds one object's XML as separate section strings, opened in setHandle and closed in
         * toString. The same class serves versions and renditions: a document keeps its version
         * caches in version, each version keeps one rendition, and parent points back up so
         * toString can borrow the owning object's title, modified date, content type and file
         * name.
         */
        public class dsobjectCache
        {
            String classname = "";
            String objectHandle = "";                      /* XML attribute:handle */
            String title = "";                 /* XML tag:displayname */
            String modified_date = "";    /* XML tag:getlastmodified */
            String version_number = "";
            String mimeType = "";              /* xml tag:getcontenttype */
            String physicalFileName = "";      /* xml tag:document */
            String dsobject = "";
            String opentag = "";           /* <dsobject handle="" classname="" */
            String props = "";                 /* xml tags as <prop name= > */
            String sourcelinks = "";
            String destinationlinks = "";
            String acls = "";               /* xml tag:<ace */
            String versions = "";         /* tag:version */
            String renditions = "";        /* tag: if version, rendition */
            String contentelements = "";     /* tag: file-name */
            String highest_version_used = "";
            /**
             * Set by a private element with text 1; toString uses it to decide how the Group-4 ACL
             * entry is written.
             */
            boolean privateSearch = false;
            public dsobjectCache parent = null;
            public ArrayList version = new ArrayList();
            public dsobjectCache rendition = null;
            String indent = "";
            String owner = "";
            String principal = "";
            String permissions = "";
            /**
             * Finished ace lines, kept so addAllAcls can copy them into versions and renditions
             * created later.
             */
            LinkedList aces = new LinkedList();

            /**
             * Puts every property removed while the previous object was built back into allProps
             * and starts an empty deletedProps, so each new object again sees the full set of
             * defaults.
             */
            void deletedPropToallProp () {
              cat.debug("@@@@@ Begin add deleted Props into allProps, delSize="+
                         deletedProps.size()+" allPropSize="+allProps.size());
              if (deletedProps != null) {
                Iterator iter = deletedProps.keySet().iterator();
                while (iter.hasNext()) {
                  String key = (String)iter.next();
                  String [] value = (String[])deletedProps.get(key);
                  allProps.put(key,value);
                  cat.debug("@@@@@ key="+key);
                }
                deletedProps = new HashMap();
              }
              cat.debug("@@@@@ End add deleted Props into allProps, delSize="+
                         deletedProps.size()+" allPropSize="+allProps.size());

            }
            dsobjectCache ()
            {
            }

            void setParent (dsobjectCache obj)
            {
                parent = obj;
            }

            /**
             * File becomes Document; for any class except Version and Rendition this also restores
             * the property defaults for the new object.
             */
            void setClassname (String n)
            {
                // File is treated as Document
                if (n.equals("File"))
                {
                    classname = "Document";
                }
                else
                    classname = n;
                if (!classname.equals("Version") &&
                    !classname.equals("Rendition")) {
                  deletedPropToallProp();
                }
            }

            /**
             * Creates the next version cache with source links version and preferredVersion to
             * this object, copies the current title, modified date and ACL entries, and gives it a
             * rendition whose handle reuses the number: Version-10 gets Rendition-10, which
             * becomes its rendition, preferredRendition and originalRendition destination link.
             */
            void newVersion (String vnum)
            {
                curVersion++;
                version.add(new dsobjectCache());
                ((dsobjectCache)(version.get(curVersion))).setParent(this);
                ((dsobjectCache)(version.get(curVersion))).setHandle(vnum);
                ((dsobjectCache)(version.get(curVersion))).addSourcelink("version",objectHandle);
                ((dsobjectCache)(version.get(curVersion))).addSourcelink("preferredVersion",objectHandle);
                ((dsobjectCache)(version.get(curVersion))).modified_date=modified_date;
                ((dsobjectCache)(version.get(curVersion))).title = title;
                addAllAcls(((dsobjectCache)(version.get(curVersion))));

                ((dsobjectCache)(version.get(curVersion))).newRendition("Rendition" + vnum.substring(vnum.indexOf('-')) );
                ((dsobjectCache)(version.get(curVersion))).addDestinationlink("rendition",((dsobjectCache)(version.get(curVersion))).rendition.objectHandle);
                ((dsobjectCache)(version.get(curVersion))).addDestinationlink("preferredRendition",((dsobjectCache)(version.get(curVersion))).rendition.objectHandle);
                ((dsobjectCache)(version.get(curVersion))).addDestinationlink("originalRendition",((dsobjectCache)(version.get(curVersion))).rendition.objectHandle);
            }

            /**
             * For each version, appends its rendition's XML to the version's renditions section,
             * then the version's XML to this object's versions section, and adds a version
             * destination link; each of those caches' toString runs once here.
             */
            void flushVersions ()
            {
              if (version == null) {
                return ;
              }
                for (Iterator v = version.iterator(); v.hasNext();)
                {
                   dsobjectCache o = (dsobjectCache) v.next();
                   o.renditions += o.rendition.toString();
                   versions += o.toString();
                   addDestinationlink("version",o.objectHandle);
                }
            }

            void setVersionOwner (String u)
            {
                ((dsobjectCache)(version.get(curVersion))).owner = u;
                ((dsobjectCache)(version.get(curVersion))).addDestinationlink("owner", u);
                ((dsobjectCache)(version.get(curVersion))).rendition.addDestinationlink("owner", u);
            }

            /**
             * The rendition gets a rendition source link to this version and copies its title,
             * modified date and ACL entries.
             */
            void newRendition (String rnum)
            {
                rendition = new dsobjectCache();
                rendition.setParent(this);
                rendition.setHandle(rnum);
                // rendition source link is the version
                rendition.addSourcelink("rendition", objectHandle);
                rendition.modified_date=modified_date;
                rendition.title = title;
                addAllAcls(rendition);

           }

            /**
             * Renames File handles to Document handles, fills classname from the handle prefix
             * when empty, picks the indentation for the nesting level and starts every section
             * string afresh. Anything added to the sections before this call is discarded, so the
             * handle has to be set before properties or links. Example: Version-10 with no class
             * gives classname Version and a two-space indent.
             */
            void setHandle (String n)
            {
                // File is treated as Document
                if (n.startsWith("File"))
                    objectHandle = "Document"+n.substring(4);
                else
                    objectHandle = n;
                if (classname == null || classname.length() == 0) {
                  classname = objectHandle.substring(0,objectHandle.indexOf('-'));
                }
                if (objectHandle.startsWith("Document-"))
                {
                    indent="";
                }
                else if (objectHandle.startsWith("Version-"))
                {
                    indent="  ";
                }
                else if (objectHandle.startsWith("Rendition-"))
                {
                    indent="    ";
                }

                opentag = indent + "<dsobject handle=\"" + objectHandle + "\" classname=\"" + classname + "\" baseClassname=\"" + classname + "\">";
                props = indent+" <props>" + nl;
                sourcelinks = indent+" <sourcelinks>" + nl;
                destinationlinks = indent+" <destinationlinks>" + nl;
                acls = indent+" <acls>" + nl;
                versions = indent+" <versions>" + nl;
                renditions = indent+" <renditions>" + nl;
                contentelements = indent+" <contentelements>" + nl;
            }

            /**
             * Adds the property to the current version and, except for workflowID,
             * revision_comments, abstract and version_number, to that version's rendition as well;
             * nothing happens before the first version exists.
             */
            void addVersionProp (String n, int f, String g)
            {
                if (version.size() == 0)
                        return;
                ((dsobjectCache)version.get(curVersion)).addProp(n, f, g);
                // these props stay on the version only
                if (n.equals("workflowID")) {
                   return;
                } else if (n.equals("revision_comments")) {
                   return;
                } else if (n.equals("abstract")) {
                   return;
                } else if (n.equals("version_number")) {
                    return;
                }
                ((dsobjectCache)version.get(curVersion)).addRenditionProp(n, f, g);
            }

            void addRenditionProp (String n, int f, String g)
            {
                if (rendition == null) { return ; }
                rendition.addProp (n, f, g);
            }

            /**
             * Appends one prop line. Values of type code 4 are read with sdf1, then sdf2, and
             * rewritten with Date.toString; text neither reads is kept. Title, modified date,
             * content type and original file name are also remembered for versions and renditions.
             * For type codes 10, 11, 12, 14 and 15 the value goes through toXMLString, except for
             * external_recipients.
             */
            void addProp (String n, int f, String g)
            {
                String s=g;

                if (f == 4) // date property
                {
                    if (s != null && !s.equals("")) {
                       try {
                       Date d = sdf1.parse(s);
                       s = d.toString();
                         } catch (Exception e) {
                           try {
                           Date d = sdf2.parse(s);
                           s = d.toString();
                           } catch (Exception ee) {
                              log("addProp, parse date "+s+": "+ee);
                           }
                       }
                    }
                }
                if (n.equals("modified_date")) {
                    modified_date = s;
                }
                else if (n.equals("title")) {
                    title = s;
                }
                else if (n.equals("content_type"))
                    mimeType = s;
                else if (n.equals("original_file_name"))
                    physicalFileName = s;

                if (f == 10 || f == 11 || f == 12 || f == 14 || f == 15) {
                  if (!n.equals("external_recipients"))
                    s = toXMLString(s);
                }
                // The property name goes into the attribute as given, without escaping.
                props += indent+"  <prop name=\"" + n + "\" type=\"" + f + "\">" + s + "</prop>" + nl;
            }

            void addSourcelink (String n, String t)
            {
                // n becomes the tag name and t its text, neither escaped.
                sourcelinks += indent+"  <" + n + ">" + t + "</" + n + ">" + nl;
            }

            void addDestinationlink (String n, String t)
            {
                destinationlinks += indent+"  <" + n + ">" + t + "</" + n + ">" + nl;
            }

            void setPrincipal (String g)
            {
                // the guest principal maps to Group-4
                if (g.equals("User-1")) {
                    // User-1 as principal is written as Group-4; other principals keep their
                    // handle.
                    principal = "Group-4";
                } else {
                    principal = g;
                }
                permissions = "";
            }

            void addPermission (String p)
            {
                permissions += p;
            }

            /**
             * Writes one ace with search always first, followed by the collected words minus the
             * trailing comma. Example: readers and writers give permissions search,read,write;
             * with no permission elements the value is search, with a trailing comma.
             */
            void addAcl ()
            {
                String ace = "  <ace principal=\"" + principal
                        + "\" permissions=\"search," + permissions.substring(0,permissions.length()>1?permissions.length()-1:permissions.length()) + "\"/>" + nl;
                acls += indent+ace;
                aces.add(ace);
            }

            /**
             * Copies the ace lines recorded so far, re-indented for n, so aces added to the parent
             * later do not reach versions already created.
             */
            void addAllAcls (dsobjectCache n) {
              String nextAce;
              for (Iterator i = aces.iterator();i.hasNext();) {
                nextAce = (String) i.next();
                n.acls += n.indent+nextAce;
                n.aces.add(nextAce);
                nextAce = null;
              }
            }

            /**
             * Names the content as this cache's handle, an underscore and the file name, such as
             * Rendition-10_report.pdf, the same name moveFile uses under documents.
             */
            void addContentelement (String f)
            {
               contentelements += indent+"  <contentelement><![CDATA[" + objectHandle + "_" + f + "]]></contentelement>" + nl;
            }

            /**
             * Builds the source path from the source directory, File/documents, the handle number
             * and the current version number, so Document-42 at version 3 gives
             * File/documents/File-42.3, and a target such as documents/Rendition-10_report.pdf.
             * The source path is only logged; the file written is a copy of the -f file at the
             * target, so without -f no content file appears. Errors are logged and ignored.
             */
            void moveFile (String f)
            {
                try {
                File oldF = new File(filename+"File"+slash+"documents"+slash+"File"+objectHandle.substring(objectHandle.indexOf('-'))+"."+((dsobjectCache)version.get(curVersion)).version_number);
                File newF = new File(docDir,((dsobjectCache)version.get(curVersion)).rendition.objectHandle + "_" + f);
                log("\nmoveFile " + oldF + " -> " + newF);
        if (fakeDoc != null) {
          ImportUtil.copyFile(fakeDoc,newF.toString());
        }
                } catch (Exception e) {
                   log ("moveFile("+f+"): "+e);
                }
            }

            /**
             * Completes and returns the object's XML, giving an empty string for User-1 and
             * User-2. It adds defaults for every allProps entry of this class still present,
             * closes the sections, adds subscription and subscriber links recorded for this
             * handle, adjusts the Group-4 entry and joins only the sections the class uses. It
             * appends to the section strings, so it runs once per cache.
             */
            @Override
            public String toString ()
            {
                if (objectHandle.equals(GuestHandle) || objectHandle.equals(AdminHandle))
                    return "";
                Iterator propIter = allProps.keySet().iterator();

                HashMap xp= new HashMap();
                String key,propName;
                String [] val;
                Vector propArray=null;
                while (propIter.hasNext()) {
                    key=(String)propIter.next();
                    // xp groups the remaining allProps entries by the class part of the key, so
                    // Document title goes under Document.
                    propName=key.substring(0,key.indexOf(" "));
                    val=(String[])allProps.get(key);
                    if (xp.containsKey(propName)) {
                        propArray = (Vector)xp.get(propName);
                    }  else {
                        propArray = new Vector();
                    }
                    propArray.addElement(val);
                    xp.put(propName,propArray);
                }

                if (xp.containsKey(classname)) {
                    propArray = (Vector)xp.get(classname);
                    for(int j=0;j<propArray.size();j++) {
                      val = (String [])propArray.elementAt(j);
                      cat.debug("**************begin add extra prop");
                      cat.debug("prop="+val[0]+" Original val="+val[2]+" converVal="+convertValue(val[2],Integer.parseInt(val[1])));
                      // isRoot is written only for Collections, true when config.xml listed the
                      // handle and false otherwise; for other classes the entry is skipped.
                      if (val[0].equals("isRoot")) {
                        if (classname.equals("Collection")) {
                           if (rootObjects.size()>0 && rootObjects.contains(objectHandle)) {
                             addProp(val[0], Integer.parseInt(val[1]),"true");
                           } else {
                             addProp(val[0], Integer.parseInt(val[1]),"false");
                           }
                        }
                      } else if (classname.equals("Version") && val[0].equals("title")) {
                        addProp(val[0], Integer.parseInt(val[1]),parent.title);
                      } else if (classname.equals("Version") && val[0].equals("modified_date")) {
                        addProp(val[0], Integer.parseInt(val[1]),parent.modified_date);
                      } else if (classname.equals("Rendition") && val[0].equals("title")) {
                        addProp(val[0], Integer.parseInt(val[1]),parent.parent.title);
                      } else if (classname.equals("Rendition") && val[0].equals("modified_date")) {
                        addProp(val[0], Integer.parseInt(val[1]),parent.parent.modified_date);
                      } else if (classname.equals("Rendition") && val[0].equals("rendition_type")) {
                        addProp(val[0], Integer.parseInt(val[1]),parent.parent.mimeType);
                      } else {
                        addProp(val[0], Integer.parseInt(val[1]),convertValue(val[2],Integer.parseInt(val[1])));
                      }
                      cat.debug("**************end add extra prop");
                    }

                }


                props += indent+" </props>";
                sourcelinks += indent+" </sourcelinks>";

                // Recorded links are removed once written, so each appears in only one object's
                // XML.
                if (subscriptionMap.containsKey(objectHandle)) {
                  ArrayList subArray = (ArrayList) subscriptionMap.get(objectHandle);
                  for(int i=0;i<subArray.size();i++) {
                     destinationlinks += indent+ "<subscription>" + subArray.get(i)+"</subscription>\n";
                  }
                  subscriptionMap.remove(objectHandle);

                }
                if (receiverMap.containsKey(objectHandle)) {
                  Vector receiverArray = (Vector)receiverMap.get(objectHandle);
                  for(int i=0;i<receiverArray.size();i++) {
                     destinationlinks += indent+"<subscriber>" + receiverArray.get(i).toString()+"</subscriber>\n";
                  }
                  receiverMap.remove(objectHandle);
                }
                destinationlinks += indent+" </destinationlinks>";
                acls += indent+" </acls>";
                // Private objects lose the search word from the first Group-4 entry; others get a
                // Group-4 search entry right after the opening acls tag when they have none.
                if (privateSearch) {
                  if (acls.indexOf("\"Group-4\"") > 0) {
                    acls=acls.replaceFirst("<ace principal=\"Group-4\" permissions=\"search,","<ace principal=\"Group-4\" permissions=\"");
                  }
                } else {
                  if (acls.indexOf("\"Group-4\"") < 0) {
                    acls=acls.replaceFirst(" <acls>", " <acls>" + nl + "  <ace principal=\"Group-4\" permissions=\"search\"/>");
                  }
                }

                versions += indent+" </versions>";
                renditions += indent+" </renditions>";

                    dsobject = opentag + nl;
                    dsobject += props + nl;
                    // Groups are written without sourcelinks, only Documents carry versions, only
                    // Versions carry renditions and only Renditions carry content elements.
                    if (!classname.equals("Group")) {
                      dsobject += sourcelinks + nl;
                    }
                    dsobject += destinationlinks + nl;
                    dsobject += acls + nl;
                    if (classname.equals("Document"))
                    {
                        dsobject += versions + nl;
            }
                    if (classname.equals("Version"))   {
                        dsobject += renditions + nl;
                    }

                    if (classname.equals("Rendition")) {
                      // When no content element was added, one is built from the grandparent's
                      // original file name.
                      if (contentelements !=null && contentelements.indexOf("<contentelement>")>0) {
                        contentelements += indent+ " </contentelements>";
                      } else {
                        contentelements += indent+"  <contentelement><![CDATA["+objectHandle+"_"+parent.parent.physicalFileName+"]]></contentelement>" +nl + indent + " </contentelements>";
                      }
                      dsobject += contentelements + nl;
                    }

                    dsobject += indent+"</dsobject>" + nl;

                    return dsobject;
            }
        }

    }

}
