/*
 * Exports repository objects named on the command line, as single handles or as whole classes,
 * into one XML file plus a content directory, and can turn that XML into CSV afterwards. run
 * parses the options, fills the link-type caches, filters the arguments through anyExport, then
 * writes objects through processClass, doTopHandles and doMembers in that order. Users and groups
 * met in ACLs, membership links and modifier links are gathered into members while objects are
 * written, and are only exported at the end. processObject builds each object block in a
 * StringBuffer from the props, links, ACL and embedded blocks, then flushes it. The worked and
 * mbrworked sets keep an object from being written twice, also when ExportJobManager runs
 * exportThread workers in parallel.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.cli.Utils;
import com.cymelia.docushare.cli.XMLUtils;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSSavedQuery;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Export DocuShare objects to xml file.
 * 
 */
public class DSExport extends DSCommand
{

    /**
     * Static block for intialize.
     */
    static
    {
        // Options registered with 1 are read back in run as strings, -u is read back as a
        // DSHandle, and the ones registered with 0 are only ever tested with hasOption.
        registerCommandName("dsexport");
        registerOption("-u", getMessage("help.user"), 4);
        registerOption("-d", getMessage("help.dir.out"), 1);
        registerOption("-r", getMessage("help.recursive"), 0);
        registerOption("-g", getMessage("help.group"), 0);
        registerOption("-m", getMessage("help.metadata"), 0);
        registerOption("-c", getMessage("help.condition"), 1);
        registerOption("-p", getMessage("help.property"), 1);
        registerOption("-f", getMessage("help.csv"), 1);
        // In run a value above 20 is cut to 20, and a value of 1 or less leaves the export
        // single-threaded.
        registerOption("-t", "Maximum thread number. By default multi thread exporting is\n\t\tdisabled. If set it to an integer between 2 and 20, it will\n\t\tturn on multi-thread exporting feature.", 1);
        registerOption("-e", "The encoding of output file, by default it is UTF-8.", 1);
        registerOption("-s", "Enable export of Subscription.", 0);
    }

    static final String msgFileWrite = "err.file.write";

    /**
     * Message key reported for an argument that is neither an existing handle nor a class name.
     */
    static final String msgObjNotfound = "err.object.notfound";

    // XML
    protected XMLUtils xu = new XMLUtils();

    // object tracking
    protected Set worked = new HashSet();

    /**
     * Handles of users and groups met in ACLs, membership links and modifier links while objects
     * are written; doMembers exports them after all other objects. Worker threads add to it only
     * inside synchronized (members).
     */
    protected Set members = new HashSet();

    /**
     * External-form handle strings of users and groups already written, by processMember or by
     * processObject, so that processMember writes each principal at most once.
     */
    protected Set mbrworked = new HashSet();

    /**
     * DSHandle objects of the arguments accepted as top-level handles; doTopHandles exports them
     * and is1stLevel tests against this set.
     */
    protected Set top = new HashSet();

    /**
     * The same top-level handles as the raw argument strings; processObject walks children only
     * for an object whose external form is in this set.
     */
    protected Set topHandles = new HashSet();

    /**
     * Names of the classes exported as a whole. A false result from add lets processClass skip a
     * repeated class, and a non-empty set turns off child walking and containment links.
     */
    protected Set topClass = new HashSet();

    /**
     * Nesting depth for lines written through dbg; each level adds two spaces in getPrefix, so
     * every goRight needs a matching goLeft.
     */
    protected int indent = 0;

    /**
     * Class name to Integer count of written objects, filled by increaseExportedClassCount and
     * logged at the end of run.
     */
    protected HashMap exportedClassCount = new HashMap();

    protected final boolean DESTS = false, SOURCES = true;

    /**
     * When true, system objects are exported as well, objects of a space are skipped in
     * processClass unless they are orphans, and the password of User-1 is masked.
     */
    protected boolean IsMigration = false;

    // Indicate to export all rendition of a document
    protected static final String allRenditionOption = "-a";

    protected boolean EXPALLRENDTION = false;

    // Recursive operation
    static final String recursiveOption = "-r";

    // Export group object
    static final String groupOption = "-g";

    // Export meta-data only
    static final String metaOption = "-m";

    // Property subset option
    static final String propOption = "-p";

    /**
     * Output encoding option; its value replaces the static encoding and must pass
     * isSupportedEncoding.
     */
    static final String encodingOption = "-e";

    // Condition file option
    static final String condOption = "-c";

    // CSV option
    static final String csvOption = "-f";

    // Thread option
    static final String threadOption = "-t";

    // Subscription option
    static final String subscriptionOption = "-s";

    // Subscription export flags
    static final boolean SKIP_SUBS = true;

    static final boolean NOT_SKIP_SUBS = false;

    /**
     * True means subscription and subscriber links are left out unless their link description is
     * exported; -s or naming the Subscription class sets it to false. Being static, the value
     * stays for later runs in the same JVM.
     */
    static boolean SET_SUBS = true;

    // CSVOUTPUT
    protected boolean outputCSV = false;

    // The list of link type.
    static String[] allLinkTypes = null;

    /**
     * Property names from -p. createPropsBlock writes only these (plus domain and username of a
     * User), and XML2CSV receives the same set. Static, so names from an earlier run in the same
     * JVM remain.
     */
    static Set selectProperty = new HashSet();

    /**
     * DSCondition rows read from the -c file; checkCondition passes an object only when every row
     * passes.
     */
    protected ArrayList conditionList = new ArrayList();

    /**
     * Handles of children of documents that failed the condition; processObject_getDestinations
     * and createEmbeddedBlocks skip them for the rest of the run.
     */
    protected Set ignoreNestedObjects = new HashSet();

    /**
     * Original file name of the document most recently written by processObject; exportContentFile
     * falls back to it when a content element has no preferred file name. Static, so all worker
     * threads share it.
     */
    protected static String orginalDocumentFileName = null;

    /**
     * Highest JVM heap use sampled while trace logging is on, logged at the end of run.
     */
    protected long maximumMemoryUsedBytes = 0;

    // We cache all the link type name for each DSClass. The cache is
    // created at DSExport.run, and its key is class name. The value is
    // array of Link type name.
    protected static HashMap linkSourceTypeCache = new HashMap();

    /**
     * Filled together with linkSourceTypeCache by ImportUtil.initLinkCache and keyed by class
     * name. createlinks reads this cache when writing source links and linkSourceTypeCache when
     * writing destination links.
     */
    protected static HashMap linkDestTypeCache = new HashMap();

    // This is for cache all DSLinkDesc instance. The key is link type.
    // The value is DSLinkDesc instance.
    protected static HashMap linkDescCache = new HashMap();

    // Orphan object cache
    protected static HashMap orphanHandle = new HashMap();

    // This is counter for thread number
    protected static int threadCount = 0;

    // Thread wait time
    protected final static int threadWait = 500;

    /**
     * Platform line separator appended after each line of an object block.
     */
    final String NL = System.getProperty("line.separator");

    // Multithread
    protected static int MaxThreads = 1;

    // Export file encoding
    protected static String encoding = "UTF-8";

    // Multi Thread Export Features
    protected static boolean enableMultiThread = false;

    /**
     * constructor.
     * 
     */
    public DSExport()
    {
        // Every log call in this class goes through the logger set here, including the ones made
        // before the session exists.
        logFile = "dsexport.log";
        _dscLog = DSLogger.getInstance(DSExport.class);
    }

    /**
     * Wall-clock start and end of run in milliseconds, used for the hours, minutes and seconds
     * line at the end.
     */
    public long compStartTime = 0, compEndTime = 0;

    /**
     * dsexport excute method.
     * 
     * @exception CommandException
     *                program arguments is not correct.
     * @exception DSException
     *                docushare operation exception.
     */
    public void run() throws CommandException, DSException
    {
        // Start time for the trace-level execution time; compStartTime keeps the same value for
        // the duration summary.
        long executionStartTimeMillis = System.currentTimeMillis();
        compStartTime = executionStartTimeMillis;
        String message = null;

        // At least one handle or class name is required; with none the command fails before any
        // session is opened.
        if (args.length == 0)
        {
            message = "Too few arguments.";
            _dscLog.fatal(message);
            throw new CommandException(3407, "args too few");
        }
        // Every later step needs the session, starting with the ImportUtil maps and caches below.
        createLocalSession();

        // Init importUtil class
        ImportUtil.initBaseClassNameMap(dssession);
        // Fills linkSourceTypeCache, linkDestTypeCache and linkDescCache, which createlinks reads
        // for every object, so this must happen before anything is exported.
        ImportUtil.initLinkCache(dssession, linkSourceTypeCache,
                linkDestTypeCache, linkDescCache);

        for (int i = 0; i < args.length; i++)
        {
            String tmp = args[i];
            // Each argument is replaced by the result of ImportUtil.isTopicOrDiscussion; a result
            // that differs from the input, ignoring case, is logged as a substitution.
            args[i] = ImportUtil.isTopicOrDiscussion(dssession, args[i]);
            if (!tmp.equalsIgnoreCase(args[i]))
            {
                _dscLog.warn(tmp + " isn't a valid argument. Instead, "
                        + args[i] + " will be used.");
            }
        }
        if (hasOption("-u"))
        {
            // -u switches the login principal. The handle must be of class User (else 3403) and
            // must resolve to an object (else 3402).
            DSHandle principalHandle = (DSHandle) getOption("-u");
            if (!Utils.isInstanceOf(principalHandle, "User"))
            {
                throw new CommandException(3403, "-u "
                        + principalHandle.toString());
            }
            DSLoginPrincipal principal = (DSLoginPrincipal) dssession
                    .getObject(principalHandle, DSSelectSet.NO_PROPERTIES);
            if (principal == null)
            {
                throw new CommandException(3402, principalHandle.toString());
            }
            setLoginPrincipal(principal.getHandle());
        }
        if (hasOption(propOption))
        {
            // -p takes a menu-items string; each parsed name is added to the static selectProperty
            // set.
            String[] tempSelectProperty = DSMenuPropDesc
                    .parseMenuItemsString((String) getOption(propOption));
            for (int x = 0; x < tempSelectProperty.length; x++)
            {
                selectProperty.add(tempSelectProperty[x]);
            }
        }

        if (hasOption(condOption))
        {
            DSCondition condition = null;
            message = "Condition Option is recognised in run method of dsexport";
            printMessage(message);
            String val = (String) getOption(condOption);
            try
            {
                // Each trimmed, non-blank line of the condition file becomes one DSCondition. A
                // line the constructor rejects is reported as error 3409, and so is a file that
                // cannot be read.
                FileReader fReader = new FileReader(val);
                BufferedReader condFileReader = new BufferedReader(fReader);
                String conditionspec = "";
                while ((conditionspec = condFileReader.readLine()) != null)
                {
                    conditionspec = conditionspec.trim();
                    if (conditionspec.equals(""))
                    {
                    }
                    else
                    {
                        condition = new DSCondition(conditionspec);

                        message = "the line being read in is "
                                + conditionspec;
                        printMessage(message);
                        conditionList.add(condition);
                    }
                }
                message = "The number of conditions is"
                        + conditionList.size();
                printMessage(message);
            }
            catch (CommandException ce)
            {
                message = "Condition file format is invalid";
                printMessage(message);
                throw new CommandException(3409, "Condition file format is invalid");
            }
            catch (IOException e)
            {
                throw new CommandException(3409, "Condition file not found");
            }
        }

        if (hasOption(csvOption))
        {
            String csvInfo = (String) getOption(csvOption);
            // -f accepts only csv, in any letter case; any other value fails with 3403.
            if ("csv".equalsIgnoreCase(csvInfo))
            {
                outputCSV = true;
            }
            else
            {
                throw new CommandException(3403, "Must specify -f csv");
            }
        }

        if (hasOption(threadOption))
        {
            String threadInfo = (String) getOption(threadOption);
            try
            {
                // Worked numbers: -t 5 gives 5 threads, -t 50 is capped at 20, -t 1 or -t 0 leaves
                // multi-threading off, and a non-number only logs a warning.
                int tmp = Integer.parseInt(threadInfo);
                if (tmp > 1)
                {
                    enableMultiThread = true;
                    MaxThreads = tmp > 20 ? 20 : tmp;
                    _dscLog.info(MaxThreads + " threads are enabled.");
                }
            }
            catch (Exception e)
            {
                _dscLog.warn("Illegal maximum value, multi thread will be disabled.");
            }
        }

        // Set encoding
        if (hasOption(encodingOption))
        {
            // The static encoding is overwritten before the check, and a rejected name ends the
            // command with 3405.
            encoding = (String) getOption(encodingOption);
            if (!isSupportedEncoding(encoding))
            {
                String msg = "The encoding \"" + encoding
                        + "\" is not supported.";
                _dscLog.error(msg);
                throw new CommandException(3405, msg);
            }
        }

        if (hasOption(subscriptionOption))
        {
            // -s turns subscription export on by setting SET_SUBS to false.
            SET_SUBS = NOT_SKIP_SUBS;
            _dscLog.info("Export of Subscription is enabled.");
        }

        // At debug level the whole schema produced by SchemaDealer is written to the log before
        // the export starts.
        if (_dscLog.isDebugEnabled())
        {
            // GET ALL THE CLASSES FROM SERVER & PRINT
            SchemaDealer sd = new SchemaDealer(dssession);
            sd.setLogger(_dscLog);
            sd.setSchemaStrategy(4);
            sd.LOCALE = determineLocale();
            String xml = sd.executeGetXML();
            _dscLog.debug("\n" + xml);
            sd = null;
        }

        // anyExport sets unusable arguments to null and may turn subscriptions on; the export file
        // is only created when at least one argument is left.
        if (anyExport(args, SET_SUBS))
        {
            // makeExpFile takes the -d directory and the argument list; with -m only the export
            // path is printed, otherwise also the content directory that copyFile writes into.
            xu.makeExpFile((String) getOption("-d"), args, hasOption(metaOption), encoding);
            if (hasOption(metaOption))
            {
                printMessage("     \texpdir=" + xu.getExportPath());
            }
            else
            {
                printMessage("     \texpdir=" + xu.getExportPath()
                        + ", contdir=" + xu.getContentPath());
            }
            _dscLog.info("extracting data to " + xu.getExportPath());

            DSClass dsc[] = dssession.getDSClasses();
            // Logs every property name of every class; this listing does not change what is
            // exported.
            for (int i = 0; i < dsc.length; i++)
            {
                if ("Object".equals(dsc[i]))
                {
                    continue;
                }
                String propNames[] = dsc[i].getPropNames();
                for (int j = 0; j < propNames.length; j++)
                {
                    printMessage(dsc[i].getName() + " Prop - "
                            + propNames[j]);
                }
            }

            // set all allLinkTypes.
            Set linkTypes = new java.util.HashSet();
            // Collects destination link types whose link description is exported, or which are
            // subscription or subscriber links while subscriptions are on. When getLinkDesc
            // returns null, ld.isExported throws NullPointerException and the catch keeps the
            // type.
            for (int i = 0; i < dsc.length; i++)
            {
                if ("Object".equals(dsc[i]))
                {
                    continue;
                }
                String[] destLinks = dsc[i].getDestinationLinkTypes();
                for (int j = 0; j < destLinks.length; j++)
                {
                    DSLinkDesc ld = dssession.getLinkDesc(destLinks[j]);
                    try
                    {
                        if (ld.isExported()
                                || (!SET_SUBS && ld.getLinkType().equals(
                                        "subscription"))
                                || (!SET_SUBS && ld.getLinkType().equals(
                                        "subscriber")))
                        {
                            printMessage(">" + dsc[i].getName() + "."
                                    + destLinks[j] + "< is an exportable destlink.");
                            linkTypes.add(destLinks[j]);
                        }
                        else
                        {
                            printMessage(">" + dsc[i].getName() + "."
                                    + destLinks[j] + "< is not an exportable destlink.");
                        }
                    }
                    catch (NullPointerException npe)
                    {
                        // a link type without link description is kept
                        printMessage(">" + dsc[i].getName() + "."
                                + destLinks[j] + "< is null. ****"
                                + npe.toString() + ",destlink.ld=" + ld);
                        linkTypes.add(destLinks[j]);
                    }
                }
            }
            String[] arrDest = (String[]) (linkTypes
                    .toArray(new String[0]));
            printMessage("Destlinks="
                    + DSMenuPropDesc.composeMenuItemsString(arrDest));
            // The set is cleared here, so allLinkTypes below comes from the source link types of
            // all classes under the same rules; the destination set above is only logged.
            linkTypes.clear();
            for (int i = 0; i < dsc.length; i++)
            {
                if ("Object".equals(dsc[i]))
                {
                    continue;
                }
                String[] sourceLinks = dsc[i].getSourceLinkTypes();
                for (int j = 0; j < sourceLinks.length; j++)
                {
                    DSLinkDesc ld = dssession.getLinkDesc(sourceLinks[j]);
                    try
                    {
                        if (ld.isExported()
                                || (!SET_SUBS && ld.getLinkType().equals(
                                        "subscription"))
                                || (!SET_SUBS && ld.getLinkType().equals(
                                        "subscriber")))
                        {
                            printMessage(dsc[i].getName() + "."
                                    + sourceLinks[j] + " is an exportable sourcelink.");
                            linkTypes.add(sourceLinks[j]);
                        }
                        else
                        {
                            printMessage(dsc[i].getName() + "."
                                    + sourceLinks[j]
                                                    + " is not an exportable sourcelink.");
                        }
                    }
                    catch (NullPointerException npe)
                    {
                        // a link type without link description is kept
                        printMessage(dsc[i].getName() + "."
                                + sourceLinks[j] + " is null. ****"
                                + npe.toString() + ",sourcelink.ld=" + ld);
                        linkTypes.add(sourceLinks[j]);
                    }
                }
            }
            // allLinkTypes drives expandGroup and processObject_getDestinations, so it must be set
            // before any object is processed.
            allLinkTypes = (String[]) linkTypes.toArray(new String[0]);
            arrDest = allLinkTypes;
            printMessage("Sourcelinks="
                    + DSMenuPropDesc.composeMenuItemsString(arrDest));

            // HERE IS WHERE WE START THE XML BLOCK =========================
            dbg(XMLUtils.lprExpHeader(encoding));
            _dscLog.debug("Export to XML using encoding " + encoding);
            newLine();
            // Opens the dsobjects root; goRight here and goLeft after doMembers keep dbg
            // indentation balanced.
            dbg(XMLUtils.lprBegTag("dsobjects"));
            goRight();
            // Header attributes about the exporting server are written before any object block.
            createHdrBlock();

            // one object to exp
            for (int i = 0; i < args.length; ++i)
            {
                // Entries set to null by anyExport are skipped.
                if (args[i] == null)
                {
                    continue;
                }
                // Handles are only collected here and written later by doTopHandles; isValidOnTop
                // refuses Version and Rendition handles because those are written inside their
                // document.
                if (isHandle(args[i]))
                {
                    if (isValidOnTop(new DSHandle(args[i])))
                    {
                        printMessage("export >" + args[i] + "<");
                        top.add(new DSHandle(args[i]));
                        topHandles.add(args[i]);
                    }
                    else
                    {

                        printMessage(DSPriority.WARN, "cannot export >"
                                + args[i] + "<");
                    }
                }
                else if (isDSClass(args[i]))
                {
                    printMessage("export >" + args[i] + "<");
                    // A class is written at once, so whole-class instances appear in the XML
                    // before top-level handles.
                    processClass(args[i], SET_SUBS);
                }
                else
                {
                    printMessage(DSPriority.WARN, getMessage(
                            msgObjNotfound, args[i]));
                }
            }
            // Order matters: top handles come after classes, and doMembers runs last because
            // members is only complete once every object's ACLs and links have been written.
            doTopHandles();
            doMembers();

            // HERE IS WHERE WE END THE XML BLOCK ===========================
            goLeft();
            dbg(XMLUtils.lprEndTag("dsobjects"));

            // CSV:get absolute path for export xml
            String xmlPath = null;
            try
            {
                // The CSV step needs the canonical path of the XML file; if it cannot be resolved,
                // CSV output is turned off.
                xmlPath = xu.getXMLFile().getCanonicalPath();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                outputCSV = false;
            }
            printMessage("Export is completed.");

            // The XML file is closed before the summary and before XML2CSV reads it.
            xu.close();

            boolean isEmpty = true;

            // One log line per class name: a count of 1 logs "Extracted 1 " plus the class name, a
            // count of 3 appends an "s" to the name. With -f, classes whose base class is
            // SavedQuery are only logged at debug level.
            Iterator itsKeys = exportedClassCount.keySet().iterator();
            while (itsKeys.hasNext())
            {
                isEmpty = false;
                String className = (String)itsKeys.next();
                int count = ((Integer)exportedClassCount.get(className)).intValue();
                if (hasOption(csvOption) && className != null && "SavedQuery".equals(getBaseClassNameFromClassName(dssession, className)))
                {
                    _dscLog.debug("Extracted " + count + " " + className + "(s)");
                }
                else
                {
                    if (count == 1)
                    {
                        _dscLog.info("Extracted " + count + " " + className);
                    }
                    else
                    {
                        _dscLog.info("Extracted " + count + " " + className
                                + "s");
                    }
                }
            }
            if (isEmpty)
            {
                _dscLog.info("No object is extracted");
            }

            // CSVOUTPUT
            if (outputCSV)
            {
                _dscLog.trace("Export to CSV is about to begin...");
                // char check
                if (ImportUtil.hasInvalidChars(xmlPath, encoding))
                {
                    try
                    {
                        int index = xmlPath.lastIndexOf(System
                                .getProperty("file.separator"));
                        StringBuffer sb = new StringBuffer(xmlPath
                                .substring(0, index));
                        sb.append(System.getProperty("file.separator"));
                        sb.append("filter.log");
                        ImportUtil.filterFile(xmlPath, sb.toString(), encoding);
                    }
                    catch (Exception e1)
                    { // NOP
                    }
                }
                // csv: methods steps beginning...
                XML2CSV x2c = new XML2CSV();
                // XML2CSV gets the same property subset and meta-only setting as the XML export.
                // After a successful conversion the XML file is deleted; a failed conversion is
                // only logged and leaves the XML in place.
                x2c.setDSSession(dssession);
                if (hasOption("-p"))
                {
                    x2c.enablePropertySubset(selectProperty);
                }
                if (hasOption("-m"))
                {
                    x2c.enableMetaOption();
                }

                try
                {
                    x2c.prepareIO(xmlPath, encoding);
                    x2c.run(encoding);
                    x2c.closeIO();

                    // csv:steps ending...
                    File file = new File(xmlPath);
                    if (file.delete())
                    {
                        _dscLog.trace(xmlPath + " deleted.");
                    }
                    _dscLog.info("Export to CSV is completed.");

                }
                catch (Exception e)
                {
                    message = "Export to CSV failed: " + e.getMessage();
                    _dscLog.error(message);
                }
            }
            if (_dscLog.isTraceEnabled())
            {
                _dscLog.trace("DSExport maximum memory used "
                        + maximumMemoryUsedBytes + " bytes.");
                long executionEndTimeMillis = System.currentTimeMillis();
                long elapsedTimeSeconds = (executionEndTimeMillis - executionStartTimeMillis) / 1000;
                _dscLog.trace("DSExport execution time " + elapsedTimeSeconds
                        + " sec.");
            }

            compEndTime = System.currentTimeMillis();
            // Worked example: 3,725,000 ms gives hours 1, minutes 62 - 60 = 2 and seconds 3725 -
            // 3600 - 120 = 5.
            long hours = (compEndTime - compStartTime) / (1000 * 60 * 60);
            long mins = ((compEndTime - compStartTime) / (1000 * 60)) - hours
                    * 60;
            long secs = ((compEndTime - compStartTime) / 1000) - hours * 3600
                    - mins * 60;
            StringBuffer compTime = new StringBuffer("Duration:");
            compTime.append(hours).append(" hour(s) ");
            compTime.append(mins).append(" min(s) ");
            compTime.append(secs).append(" sec(s).");
            _dscLog.info(compTime.toString());
	    
            _dscLog.info("Done.");
        }
        else
        {
            // No argument survived anyExport; the export file object is still closed.
            printErrorMessage("\n\n***** Export was terminated due to no exportable class/object. *****\n\n");
            xu.close();
        }
    }

    /**
     * Returns true if at least one argument can be exported, and rewrites args1 in place, setting
     * unusable entries to null so that run skips them. Version, Rendition and Space classes,
     * classes without instances, and handles of system objects (unless IsMigration) are removed,
     * and so are strings that are neither class nor handle. A class is also set to null when the
     * shared any flag is still false after its instances are scanned. Naming Subscription while
     * sub is true sets SET_SUBS to false.
     */
    protected boolean anyExport(String[] args1, boolean sub)
            throws DSException, CommandException
    {
        boolean any = false;

        for (int i = 0; i < args1.length; i++)
        {
            if (isDSClass(args1[i]))
            {
                // Exporting the Subscription class turns on the export of
                // subscription links.
                if (sub && "Subscription".equals(args1[i]))
                {
                    SET_SUBS = !sub;
                }
                if ("Version".equals(args1[i]))
                {
                    args1[i] = null;
                    continue;
                }
                if ("Rendition".equals(args1[i]))
                {
                    args1[i] = null;
                    continue;
                }
                if ("Space".equals(args1[i]))
                {
                    args1[i] = null;
                    continue;
                }
                DSObjectIterator it = dssession.instances(args1[i],
                        DSSelectSet.NO_PROPERTIES);
                if (it.size() <= 0)
                {
                    args1[i] = null;
                    continue;
                }
                // Stops at the first instance that is not a system object, or at the very first
                // one when IsMigration is set.
                while (it.hasNext())
                {
                    DSHandle oh = it.nextObject().getHandle();
                    if (IsMigration || !Utils.isSysObject(oh))
                    {
                        any = true;
                        break;
                    }
                }
                if (!any)
                {
                    args1[i] = null;
                }

            }
            else if (isHandle(args1[i]))
            {
                if (IsMigration
                        || !Utils.isSysObject(new DSHandle(args1[i])))
                {
                    any = true;
                }
                else
                {
                    args1[i] = null;
                }
            }
            else
            {
                // neither a valid handle nor a class
                args1[i] = null;
                continue;
            }
        }

        return any;

    }

    /**
     * Rejects four Chinese encoding names, ignoring case; any other name passes this check.
     */
    protected boolean isSupportedEncoding(String encoding)
    {
        String unsupportedEnc[] = { "EUC-CN", "GBK", "GB18030", "ISO-2022-CN" };
        for (int i = 0; i < unsupportedEnc.length; i++)
        {
            if (encoding.equalsIgnoreCase(unsupportedEnc[i]))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes all accepted top-level handles in one processHandles call, and does nothing when no
     * handle argument was accepted.
     */
    protected void doTopHandles() throws CommandException
    {
        if (top.isEmpty())
        {
            return;
        }
        processHandles((DSHandle[]) top.toArray(new DSHandle[0]));
    }

    /**
     * Writes every instance of one class, at most once per class name. User and Group instances
     * are always written inline through processMember, so they end up in mbrworked; other
     * instances go to an ExportJobManager when multi-threading is on, and are written inline
     * otherwise.
     */
    protected void processClass(String dsclass, boolean sub) throws CommandException
    {
        DSObjectIterator it;

        try
        {
            if (!topClass.add(dsclass))
            {
                return;
            }
            printMessage("Class >" + dsclass + "< will be exported.");
            // Instances are fetched with all properties because the props block reads them.
            it = dssession.instances(dsclass, DSSelectSet.ALL_PROPERTIES);

            // process User/Group in order.
            boolean isPrinc = false;
            if (dsclass.equals("User") || dsclass.equals("Group"))
            {
                isPrinc = true;
            }

            // A class without instances is only logged; the loop below then does nothing.
            if (it.size() <= 0)
            {
                printMessage("Class >" + dsclass + "< does not have any "
                        + "instances. skip export it");
            }

            DSObject obj;
            int count = 0;
            int internalCount = 0;

            // Multi-thread
            ExportJobManager jobMgr = null;
            // A new manager thread is made for each class; waitForJobsToFinish below must finish
            // before processClass returns, so that every block of this class has been written.
            if (enableMultiThread)
            {
                jobMgr = new ExportJobManager();
                jobMgr.start();
            }

            // Prepare data for filter orphan object
            prepareOrphan();

            while (it.hasNext())
            {
                obj = it.nextObject();

                // In migration mode an object that has a space is skipped unless its handle string
                // is a key in orphanHandle.
                if (IsMigration && obj.getSpace() != null
                        && orphanHandle.get(obj.getHandle().toString()) == null)
                {
                    // Objects of a space are skipped here unless they are
                    // orphans.
                    String message = "Skip "
                            + obj.getHandle().toString()
                            + " as it belong to space object: "
                            + obj.getSpace();
                    _dscLog.debug(message);
                    message = null;
                    continue;
                }
                internalCount++;
                if (isPrinc)
                {
                    StringBuffer spb = new StringBuffer();
                    processMember(obj, spb);
                    XMLUtils.expOutput(spb.toString());
                }
                else if (enableMultiThread && jobMgr != null)
                {
                    jobMgr.add(obj, false);
                }
                else
                {
                    StringBuffer spb = new StringBuffer();
                    processObject(obj, false, spb);
                    XMLUtils.expOutput(spb.toString());
                }
                if (_dscLog.isTraceEnabled())
                {
                    ++count;
                }
            }

            if (enableMultiThread && jobMgr != null)
            {
                jobMgr.waitForJobsToFinish();
            }

            String loginName = "unknown";
            // The debug line compares the iterator size with the number of objects actually
            // visited; the two differ by the objects skipped above.
            loginName = dssession.getCredential().getLoginPrincipalHandle()
                    .toString();

            StringBuffer infoMsg = new StringBuffer("Session (");
            infoMsg.append(loginName).append(") ");
            infoMsg.append("returned ");
            infoMsg.append(it.size());
            infoMsg.append(" ");
            infoMsg.append(dsclass);
            infoMsg.append(" objects in iterator while iteration count is ");
            infoMsg.append(internalCount);
            _dscLog.debug(infoMsg.toString());

        }
        catch (DSException e)
        {

            throw new CommandException(26, "processClass(): "
                    + e.getMessage());
        }
    }

    /**
     * Fetches all top-level objects in one call and writes each through processObject with
     * isNested false, so conditions apply and, with -r, children are walked.
     */
    protected void processHandles(DSHandle[] handles) throws CommandException
    {
        try
        {
            DSObjectIterator iter = dssession.getObjects(handles,
                    DSSelectSet.ALL_PROPERTIES);
            DSObject obj;

            while (iter.hasNext())
            {
                obj = iter.nextObject();
                // The walk message only appears when no class is exported, the same rule
                // processObject uses to decide whether to walk children.
                if (hasOption(recursiveOption) && topClass.isEmpty())
                {
                    _dscLog.info("walking the tree from "
                            + obj.getHandle().toString());
                }

                StringBuffer spb = new StringBuffer();
                processObject(obj, false, spb);
                XMLUtils.expOutput(spb.toString());
            }
        }
        catch (DSException e)
        {
            throw new CommandException(26, "processHandles(): "
                    + e.getMessage());
        }
    }

    /**
     * Turns the collected members into the final list. Groups are expanded by expandGroup, with
     * nested groups and their members only when -g is given; other handles pass through unchanged.
     * The HashSet removes duplicates before processMembers writes them.
     */
    protected void doMembers() throws CommandException
    {
        try
        {
            if (members.isEmpty())
            {
                return;
            }
            Set fulllist = new HashSet();
            DSHandle[] handleArr = (DSHandle[]) members
                    .toArray(new DSHandle[0]);
            for (int i = 0; i < handleArr.length; i++)
            {
                if (Utils.isInstanceOf(handleArr[i], "Group"))
                {
                    boolean allgrp = hasOption(groupOption);
                    expandGroup(fulllist, handleArr[i], allgrp);
                }
                else
                {
                    fulllist.add(handleArr[i]);
                }
            }

            handleArr = (DSHandle[]) fulllist.toArray(new DSHandle[0]);

            processMembers(handleArr);
        }
        catch (DSException e)
        {
            throw new CommandException(26, "doMembers(): " + e.getMessage());
        }
    }

    protected boolean is1stLevel(DSHandle h)
    {
        return top.contains(h);
    }

    /**
     * Adds the group's ACL principals and the group itself to all. Only when the group was not yet
     * in the set and nested is true are its destinations over allLinkTypes read, recursing into
     * subgroups and adding other members directly. The add check stops cycles: if group A lists B
     * and B lists A, the second visit to A finds it present and goes no further.
     */
    protected void expandGroup(Set all, DSHandle h, boolean nested)
            throws CommandException
    {
        try
        {
            DSObject obj = dssession.getObject(h, DSSelectSet.ALL_PROPERTIES);
            DSAclEntry[] acl = obj.getAclEntries();
            for (int i = 0; i < acl.length; i++)
            {
                all.add(acl[i].principal);
            }

            if (all.add(h) && nested)
            {
                DSObjectIterator it = obj.getDestinations(allLinkTypes, 0,
                        DSSelectSet.NO_PROPERTIES);

                while (it.hasNext())
                {
                    DSObject mobj = it.nextObject();
                    DSHandle mh = mobj.getHandle();
                    if (Utils.isInstanceOf(mobj, "Group"))
                    {
                        expandGroup(all, mh, nested);
                    }
                    else
                    {
                        all.add(mh);
                    }
                }
            }
        }
        catch (DSException e)
        {
            throw new CommandException(26, "expandGroup(): "
                    + e.getMessage());
        }
    }

    /**
     * Writes each member through processMember into its own buffer and flushes that buffer at
     * once.
     */
    protected void processMembers(DSHandle[] handleArr) throws CommandException
    {
        try
        {
            DSObjectIterator iter = dssession.getObjects(handleArr,
                    DSSelectSet.ALL_PROPERTIES);
            DSObject obj;

            while (iter.hasNext())
            {
                obj = iter.nextObject();
                StringBuffer spb = new StringBuffer();
                processMember(obj, spb);
                XMLUtils.expOutput(spb.toString());
            }
        }
        catch (DSException e)
        {
            throw new CommandException(26, "processMembers(): "
                    + e.getMessage());
        }
    }

    /**
     * Writes a user or group block with properties, destination links and ACLs, but no source
     * links and no embedded blocks. System objects are skipped unless IsMigration, and a handle
     * already in mbrworked is skipped.
     */
    protected void processMember(DSObject obj, StringBuffer stf) throws CommandException
    {
        // Samples heap use for the trace-level maximum, the same sampling processObject does.
        if (_dscLog.isTraceEnabled())
        {
            // get the bytes allocated to JVM
            long myfreeMem = Runtime.getRuntime().freeMemory();
            long mytotMem = Runtime.getRuntime().totalMemory();
            long myMemUsedByJVM = mytotMem - myfreeMem;

            if (this.maximumMemoryUsedBytes < myMemUsedByJVM)
            {
                this.maximumMemoryUsedBytes = myMemUsedByJVM;
            }
        }

        try
        {
            if (!IsMigration && Utils.isSysObject(obj.getHandle()))
            {
                printMessage(">" + obj.getHandle().toExternalForm()
                        + "< is a system object, skip it.");
                return;
            }
            if (mbrworked.contains(obj.getHandle().toExternalForm()))
            {
                return;
            }

            printMessage("Member >" + obj.getHandle().toExternalForm()
                    + "< will be exported.");
            stf.append("  ").append(XMLUtils.lprBegObject(obj)).append(NL);
            createPropsBlock("props", obj, stf);
            createLinksBlock(obj, false, stf); // destination links
            createACLsBlock("acls", obj, stf);
            stf.append("  ").append(XMLUtils.lprEndTag("dsobject")).append(
                    NL);
            newLine();
            // Recorded only after the block is built, so a later call for the same handle returns
            // early.
            mbrworked.add(obj.getHandle().toExternalForm());
            // get class
            increaseExportedClassCount(obj.getHandle());
        }
        catch (DSException e)
        {
            throw new CommandException(26, "processMember(): "
                    + e.getMessage());
        }
    }

    /**
     * Builds the XML block for one object into stf and, for a top-level handle with -r, walks its
     * children. It returns early for system objects, for SavedQuery under CSV, for objects already
     * in worked, and for documents without versions unless -m. Conditions are checked only when
     * isNested is false; a failing object writes no block, but its children may still be walked.
     * Nested calls append versions, renditions and content elements inside the parent's block.
     */
    protected void processObject(DSObject obj, boolean isNested, StringBuffer stf)
            throws CommandException
    {

        // Get the maximum memory use by JVM
        if (_dscLog.isTraceEnabled())
        {
            // get the bytes allocated to JVM
            long myfreeMem = Runtime.getRuntime().freeMemory();
            long mytotMem = Runtime.getRuntime().totalMemory();
            long myMemUsedByJVM = mytotMem - myfreeMem;

            if (this.maximumMemoryUsedBytes < myMemUsedByJVM)
            {
                this.maximumMemoryUsedBytes = myMemUsedByJVM;
            }
        }
        boolean passCondition = true;
        try
        {
            // System objects are skipped here even in migration mode, unlike in processMember.
            if (Utils.isSysObject(obj.getHandle()))
            {
                printMessage(obj.getHandle().toString()
                        + " is a system object or is not exportable, skip it.");
                return;
            }
            // CSV option will skip any query
            if (outputCSV && (obj instanceof DSSavedQuery))
            {
                _dscLog.debug("CSV export does not export SavedQuery ("
                        + obj.getHandle().toString() + ")");
                return;
            }
            // worked holds external-form handles and is checked before any output, so an object
            // reached twice writes one block.
            if (worked.contains(obj.getHandle().toExternalForm()))
            {
                return;
            }

            if (hasOption(condOption) && (!isNested))
            {
                // Every row in conditionList must pass; nested objects take their parent's result
                // instead.
                passCondition = checkCondition(obj);
            }

            // Users and groups written here are recorded in mbrworked so processMember does not
            // write them a second time.
            if (obj.isTypeOf("User") || obj.isTypeOf("Group"))
            {
                synchronized (mbrworked)
                {
                    mbrworked.add(obj.getHandle().toExternalForm());
                }
            }

            if (obj.isTypeOf("Version") || obj.isTypeOf("Rendition"))
            {
                _dscLog.debug(obj.getHandle().toString()
                        + " will be exported.");
            }
            else
            {
                String message = obj.getHandle().toString()
                        + " will be exported."
                        + (is1stLevel(obj.getHandle()) ? " isTop." : "");
                _dscLog.trace(message);
            }

            // Drafts are skipped unless only meta-data is exported.
            if (Utils.isInstanceOf(obj, "Document")
                    && (!hasOption(metaOption))
                    && (((DSDocument) obj).getVersionCount() <= 0))
            {
                _dscLog.info("Skipped draft " + obj.getHandle().toString()
                        + " owned by " + obj.getOwner().getTitle());
                return;
            }

            // passCondition can only be false for objects that are not nested, so this branch
            // drops top-level failures only.
            if (!passCondition && !isNested)
            {
                String message = "Conditionally skipped " + obj.getHandle().toString();
                _dscLog.debug(message);
            }
            else
            {

                // we start the obj block
                stf.append("  ").append(XMLUtils.lprBegObject(obj)).append(NL);
                createPropsBlock("props", obj, stf);
                // Source links are written before destination links, and ACLs after both.
                createLinksBlock(obj, true, stf); // source links
                createLinksBlock(obj, false, stf); // destination links
                createACLsBlock("acls", obj, stf);
                // Write worked objects to avoid race conditions with members
                synchronized (worked)
                {
                    // Added under the worked lock because worker threads share the set.
                    worked.add(obj.getHandle().toExternalForm());
                }
                // get class
                increaseExportedClassCount(obj.getHandle());
                // In CSV mode all renditions of the document are marked worked, and a
                // rendition_file element carries its preferred content instead.
                if (hasOption(csvOption)
                        && Utils.isInstanceOf(obj, "Document"))
                {
                    CSVExportOneDocument((DSDocument) obj, stf);
                }

                // Document leads to versions, Version to renditions, Rendition to content files;
                // each level calls processObject with isNested true, so the chain nests inside
                // this block. With -m no content files are copied.
                if (Utils.isInstanceOf(obj, "Document"))
                {
                    // Kept in a static field so exportContentFile can name content elements that
                    // have no file name of their own.
                    orginalDocumentFileName = ((DSDocument) obj)
                            .getOriginalFileName();
                    createEmbeddedBlocks("versions", obj, stf);
                }
                else if (Utils.isInstanceOf(obj, "Version"))
                {
                    createEmbeddedBlocks("renditions", obj, stf);
                }
                else if (Utils.isInstanceOf(obj, "Rendition"))
                {
                    if (!hasOption(metaOption))
                    {
                        createEmbeddedBlocks("contentelements", obj, stf);
                    }
                }
                stf.append("  ").append(XMLUtils.lprEndTag("dsobject")).append(
                        NL);
            }
            // Child walking needs -r, no whole-class export, and the object being one of the
            // handle arguments; any other object stops here.
            if (!hasOption(recursiveOption))
            {
                return;
            }
            // Children are only processed for top objects, and only when
            // no whole classes are exported.
            if (!topClass.isEmpty())
            {
                return;
            }
            if (!(topHandles.contains(obj.getHandle().toExternalForm())))
            {
                return;
            }

            printMessage("<<< do children >>>");

            // A space exports its root objects and workspaces; any other object exports its
            // destinations.
            if (obj.isInstanceOf("Space"))
            {
                processSpace(obj, isNested, stf, passCondition);
            }
            else
            {
                processObject_getDestinations(obj, passCondition);
            }

            printMessage("done exporting " + obj.getHandle().toString());
        }
        catch (DSException e)
        {
            throw new CommandException(26, "processObject(): "
                    + e.getMessage());
        }
    }

    /**
     * Exports the root objects and the workspaces of a space, each together
     * with its children.
     * 
     * @param obj
     * @param isNested
     * @param stf
     * @param passCondition
     * @throws DSException
     * @throws DSAuthorizationException
     * @throws CommandException
     */
    private void processSpace(DSObject obj, boolean isNested, StringBuffer stf,
            boolean passCondition) throws DSException,
            DSAuthorizationException, CommandException
    {
        String currentMethod = "processSpace(" + obj.getHandle().toString()
                + ") ";

        DSSelectSet PROPS = DSSelectSet.NO_PROPERTIES;

        // spaceName selects both the root objects and the workspaces handled below.
        String spaceName = (String) obj.get("spaceName");
        DSSession session = obj.getSession();

        String myMsg = currentMethod + "Space name is [" + spaceName + "]";
        _dscLog.info(myMsg);
        myMsg = null;

        DSObjectIterator it = session.rootObjects(
                (String) obj.get("spaceName"), PROPS);
        DSObject rObj = null;
        // Process root object first
        while (it.hasNext())
        {
            rObj = it.nextObject();
            // call process object
            myMsg = currentMethod + "rootObject: "
                    + rObj.getHandle().toString();
            _dscLog.trace(myMsg);
            myMsg = null;

            processObject(rObj, isNested, stf);
            stf.append(NL);
            // The root object is not a top-level handle, so processObject did not walk its
            // children; its destinations are exported explicitly here, writing their own blocks
            // rather than into stf.
            processObject_getDestinations(rObj, passCondition);
        }

        // Process the workspace object in this space.
        DSObjectIterator workspaceNames = session.instances("Workspace",
                PROPS, "space", spaceName);
        DSObject wsObj = null;
        myMsg = currentMethod + "Going to export "
                + workspaceNames.size() + " Workspace(s) in this Space";
        _dscLog.trace(myMsg);
        myMsg = null;
        // Workspaces are the Workspace instances whose space property equals spaceName; each is
        // handled like a root object.
        while (workspaceNames.hasNext())
        {
            wsObj = workspaceNames.nextObject();

            myMsg = currentMethod + "Exporting "
                    + wsObj.getHandle().toString();
            _dscLog.trace(myMsg);
            myMsg = null;

            // call process object
            processObject(wsObj, isNested, stf);
            stf.append(NL);
            processObject_getDestinations(wsObj, passCondition);
        }

        myMsg = currentMethod + "ended.";
        _dscLog.trace(myMsg);
        myMsg = null;
    }

    /**
     * Collects the handles of all orphan objects into orphanHandle, keyed by
     * the handle string.
     * 
     * @throws CommandException
     * @throws DSAuthorizationException
     * @throws DSException
     */
    private void prepareOrphan() throws DSException,
            DSAuthorizationException, CommandException
    {
        String currentMethod = "prepareOrphan()";
        DSObject orp = null;
        try
        {
            DSSelectSet selectSet = DSSelectSet.NO_PROPERTIES;
            // Check if credential is admin
            DSAdminSession aSession = null;
            // Errors from getAdminSession or getOrphanObjects are logged at info in the catch
            // below and rethrown to the caller.
            aSession = dssession.getAdminSession();

            DSObjectIterator orphanIt = aSession.getOrphanObjects(selectSet);
            while (orphanIt.hasNext())
            {
                orp = orphanIt.nextObject();
                // Key and value are both the handle string, and only key lookups are made, in
                // processClass. The map is static, so entries build up across calls.
                orphanHandle.put(orp.getHandle().toString(), orp.getHandle()
                        .toString());
            }
            StringBuffer message = new StringBuffer(currentMethod);
            message.append("Site has ");
            message.append(aSession.getOrphanObjectCount());
            _dscLog.trace(message.toString());
        }
        catch (DSException e)
        {
            // Catch all credential exception
            StringBuffer exceptionMessage = new StringBuffer(currentMethod);
            exceptionMessage.append("Credential is not admin.");
            exceptionMessage.append(" Not able to getOrphanObjects(): ");
            exceptionMessage.append(e.getMessage());
            _dscLog.info(exceptionMessage.toString());
            throw e;
        }
        _dscLog.trace(currentMethod + "ended.");
    }

    /**
     * Exports the destinations of one object.
     * @param obj
     * @param passCondition
     * @throws DSAuthorizationException
     * @throws DSException
     */
    private void processObject_getDestinations(DSObject obj,
            boolean passCondition) throws DSAuthorizationException, DSException
    {
        String myMsg = null;
        myMsg = "Start processObject_getDestinations(" + obj.getHandle() + ","
                + passCondition + ")";
        _dscLog.trace(myMsg);
        myMsg = null;
        _dscLog.debug("DSExport.allLinkTypes.length=" + allLinkTypes.length);

        // Version and rendition links are left out; they are exported as
        // embedded blocks.
        Set lessLinkTypes = new HashSet();
        // Version and rendition link types are removed because those objects are written as
        // embedded blocks. Worked example: from containment, version and preferredRendition, only
        // containment is kept.
        for (int l = 0; l < allLinkTypes.length; l++)
        {
            if (allLinkTypes[l].equals("version")
                    || allLinkTypes[l].equals("rendition")
                    || allLinkTypes[l].equals("draftVersion")
                    || allLinkTypes[l].equals("originalRendition")
                    || allLinkTypes[l].equals("preferredRendition")
                    || allLinkTypes[l].equals("preferredVersion"))
            {
                continue;
            }
            lessLinkTypes.add(allLinkTypes[l]);
        }
        _dscLog.debug("Local variable lessLinkTypes.size()=" + lessLinkTypes.size());
        long startGetDestTimeMillis = System.currentTimeMillis();
        DSObjectIterator di;

        _dscLog.trace("Before receive DSObjectIterator, my memory use (bytes) = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
        // Destinations are read with no properties, since each one is fetched again with all
        // properties below.
        di = obj.getDestinations((String[]) (lessLinkTypes.toArray(new String[lessLinkTypes.size()])), 0, DSSelectSet.NO_PROPERTIES);

        _dscLog.trace("After: receive DSObjectIterator, my memory use (bytes) = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));

        long endGetDestTimeMillis = System.currentTimeMillis();
        long elapsedTimeSeconds = (endGetDestTimeMillis - startGetDestTimeMillis) / 1000;
        // A slow lookup is logged at info: 125 seconds gives minutes 2 and seconds 125 - 120 = 5.
        // Up to 60 seconds the time only goes to trace.
        if (elapsedTimeSeconds > 60)
        {
            long elapsedTimeMinutes = elapsedTimeSeconds / 60;
            elapsedTimeSeconds = elapsedTimeSeconds - elapsedTimeMinutes * 60;
            StringBuffer longTime = new StringBuffer("getDestinations() for ");
            longTime.append(obj.getHandle());
            longTime.append(" took ");
            longTime.append(elapsedTimeMinutes);
            longTime.append(" min. ");
            longTime.append(elapsedTimeSeconds);
            longTime.append(" sec. ");
            _dscLog.info(longTime.toString());
        }
        else
        {
            StringBuffer shortTime = new StringBuffer("getDestinations() for ");
            shortTime.append(obj.getHandle());
            shortTime.append(" took ");
            shortTime.append(elapsedTimeSeconds);
            shortTime.append(" sec.");
            _dscLog.trace(shortTime.toString());

        }
        if (_dscLog.isTraceEnabled())
        {
            // get the bytes allocated to JVM
            long myfreeMem = Runtime.getRuntime().freeMemory();
            long mytotMem = Runtime.getRuntime().totalMemory();
            long myMemUsedByJVM = mytotMem - myfreeMem;

            if (this.maximumMemoryUsedBytes < myMemUsedByJVM)
            {
                this.maximumMemoryUsedBytes = myMemUsedByJVM;
            }
        }

        HashSet objectHandleSet = new HashSet();
        int countwhileloop = 0;

        // collect all Handle from iterator
        while (di.hasNext())
        {
            // Handles are copied into a HashSet, which removes duplicates, so the iterator can be
            // released before the children are processed.
            ++countwhileloop;
            DSObject doc = di.nextObject();
            objectHandleSet.add(doc.getHandle());
        }
        myMsg = objectHandleSet.size() + " DSHandle object from DSObjectIterator stored into local variable objectHandleSet.";
        _dscLog.trace(myMsg);
        myMsg = null;
        myMsg = "Before release DSObjectIterator, my memory use (bytes) = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        _dscLog.trace(myMsg);
        myMsg = null;
        // remove DSOjbectIterator and free memory
        di = null;
        // Explicit collection after releasing the iterator; the trace lines around it show the
        // effect on heap use.
        System.gc();
        myMsg = "After: release DSObjectIterator, my memory use (bytes) = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        _dscLog.trace(myMsg);
        myMsg = null;

        // Multi-thread
        ExportJobManager jobMgr2 = null;
        if (enableMultiThread)
        {
            jobMgr2 = new ExportJobManager();
            jobMgr2.start();
        }

        Iterator objectHandleIt = objectHandleSet.iterator();
        int currentpos = 0;
        while (objectHandleIt.hasNext())
        {
            ++currentpos;
            // Every 1000th handle, for example the 1000th and the 2000th, triggers an explicit
            // collection with memory traces.
            if (currentpos % 1000 == 0)
            {
                myMsg = "Before System.gc(), my memory use (bytes) = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
                _dscLog.trace(myMsg);
                myMsg = null;
                myMsg = "Calling System.gc() when countthewhileloop = " + currentpos;
                _dscLog.trace(myMsg);
                myMsg = null;
                System.gc();
                myMsg = "After: System.gc(), my memory use (bytes) = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
                _dscLog.trace(myMsg);
                myMsg = null;
            }

            DSHandle currentHandle = (DSHandle) objectHandleIt.next();

            // Each child is fetched again with all properties through the parent's session.
            DSObject doc = obj.getSession().getObject(currentHandle, DSSelectSet.ALL_PROPERTIES);

            // Users and groups are exported as members.
            if (Utils.isInstanceOf(doc.getHandle(), "User")
                    || Utils.isInstanceOf(doc.getHandle(), "Group"))
            {
                // Users and groups are not written here; they reach the export through members.
                continue;
            }

            // Children of documents that failed the condition stay out for the rest of the run.
            if (ignoreNestedObjects.contains(doc.getHandle()))
            {
                continue;
            }
            // With -c and a Document parent, children follow the parent's result: if it passed
            // they are written with isNested true and skip their own check, otherwise they go into
            // ignoreNestedObjects. Under any other parent each child is checked on its own.
            if (hasOption(condOption)
                    && ImportUtil.baseClassNameFromHandle(
                            obj.getHandle().toString()).equals("Document"))
            {
                if (passCondition)
                {
                    if (enableMultiThread && jobMgr2 != null)
                    {
                        jobMgr2.add(doc, true);
                    }
                    else
                    {
                        StringBuffer spb = new StringBuffer();
                        processObject(doc, true, spb);
                        XMLUtils.expOutput(spb.toString());
                    }
                }
                else
                {
                    // Skip the nested object of a document that failed the
                    // condition
                    ignoreNestedObjects.add(doc.getHandle());
                }
            }
            else
            {
                if (enableMultiThread && jobMgr2 != null)
                {
                    jobMgr2.add(doc, false);
                }
                else
                {
                    StringBuffer spb = new StringBuffer();
                    processObject(doc, false, spb);
                    XMLUtils.expOutput(spb.toString());
                }
            }

        }

        // All children of this object must be written before the method returns.
        if (enableMultiThread && jobMgr2 != null)
        {
            jobMgr2.waitForJobsToFinish();
        }

        myMsg = "Before release objectHandleSet, my memory use (bytes) = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        _dscLog.trace(myMsg);
        myMsg = null;
        // free memory
        objectHandleSet = null;
        objectHandleIt = null;
        System.gc();
        objectHandleSet = null;
        myMsg = "After: release objectHandleSet, my memory use (bytes) = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        _dscLog.trace(myMsg);
        myMsg = null;
    }

    /**
     * Rows are ANDed: the first row whose check fails returns false, and an empty list returns
     * true.
     */
    private boolean checkCondition(DSObject obj) throws DSException
    {

        printMessage("DSexport:Calling checkCondition");
        for (int i = 0; i < conditionList.size(); i++)
        {
            // for each condition in the list.
            DSCondition cond = (DSCondition) (conditionList.get(i));
            // if any of the condition fails, then return false
            if (!cond.check(obj))
            {
                printMessage("DSExport.checkcondition returns a false for "
                        + obj.getHandle());
                return false;
            }
        }
        printMessage("DSExport.checkcondition returns a true for"
                + obj.getHandle());
        return true;
    }

    /**
     * One row of the condition file: a property name, an operator from <, <=, =, >= and >, and a
     * value, which check compares with an object's property according to the property's type code.
     */
    class DSCondition
    {
        private String prop;

        private String operator;

        private String value;

        /**
         * Set for a row such as Title= with no value, which asks for an empty value.
         */
        private boolean twoPieceCondition = false;

        /**
         * Splits the row on =, > and <, keeping the delimiters as tokens. Worked examples: "Title
         * = Report" gives tokens "Title ", "=", " Report", so prop Title, operator = and value
         * Report; "size>=10" gives size, >, =, 10 and operator >=; "a=b=c" gives value "b=c".
         * "size>=", "size>" and a row without an operator throw 3407, while "Title=" becomes a
         * two-piece condition.
         */
        public DSCondition(String con) throws CommandException
        {
            // line procesed by line (condition)
            String delim = "=><";
            StringTokenizer condTokens = new StringTokenizer(con, delim, true);

            int l = condTokens.countTokens();

            String secondtoken = "";
            if (l < 2)
            {
                throw new CommandException(3407, "condition args too few");
            }
            else
            {
                prop = condTokens.nextToken().trim();
                operator = condTokens.nextToken();
                if (condTokens.hasMoreTokens())
                {
                    secondtoken = condTokens.nextToken();
                }

                // < or > directly followed by = forms <= or >=, and at least one value token must
                // follow.
                if (((operator.equals("<"))
                        || (operator.equals(">"))) && (secondtoken.equals("=")))
                {
                    if (l <= 3)
                    {
                        throw new CommandException(3407,
                                "condition args too few or wrong");
                    }
                    else
                    {
                        // else append the operator with the "="
                        operator = operator + secondtoken;
                        value = "";
                        while (condTokens.hasMoreTokens())
                        {
                            value = value + condTokens.nextToken();
                        }
                    }
                }
                else if ((l == 2) && (secondtoken.equals(""))
                        && (operator.equals("=")))
                {
                    twoPieceCondition = true;
                    // a two word condition (Name= or Title=) asks for an
                    // empty value
                    value = "";
                    printMessage("This is a TWO word condition with a NULL value");
                }
                else if ((secondtoken.equals("")) && (l == 2))
                {
                    throw new CommandException(3407, "condition value invalid");
                }
                else
                {
                    value = secondtoken;
                    while (condTokens.hasMoreTokens())
                    {
                        value = value + condTokens.nextToken();
                    }
                }
            }
            // prop and value are trimmed but the operator never is, so spaces around the operator
            // end up in prop or value and are removed here.
            value = value.trim();
            printMessage("File Supplied condition is " + prop + operator
                    + value);
        }

        /**
         * Returns whether obj satisfies this row. Groups and users always pass. A property unknown
         * to the class passes, except owner, which is compared with the owner's login name. A null
         * property value fails. Otherwise the value is compared by the type code of the property
         * description; an unparsable value from the file, or a type code not handled below, throws
         * CommandException.
         */
        public boolean check(DSObject obj) throws CommandException
        {

            printMessage("DSCondition.check() method reached");
            String flatString = null;
            DSPropDesc curDesc = null;

            Object internalObj = null;
            try
            {

                // Group and User objects always pass, so that the principals
                // stay in the export.
                if (obj.isTypeOf("Group") || obj.isTypeOf("User"))
                {
                    return true;
                }

                curDesc = obj.getDSClass().getPropDesc(prop);

                if (curDesc == null)
                {
                    printMessage("DSCondition.check() Property Description is null");

                    if (prop.equals("owner"))
                    {
                        return checkLiteralOwner(obj);
                    }
                    // a property unknown to the class is not checked

                    return true;
                }
                internalObj = obj.get(prop);
            }
            catch (DSException e)

            {
                printMessage("DSCondition.check. method caught an exception");
                e.printStackTrace();
                throw new CommandException(26, "DSCondition()"
                        + "Empty object: " + e.getMessage());
            }

            // if the property's actual value doesn't exist
            if (internalObj == null)
            {
                printMessage("DSCondition.check() Property Value is null");
                int type = 1;
                flatString = new String("");
                return false; // condition doesn't passed.
            }
            // else setup actual value of the property
            else
            {
                // Each case casts the property to the Java type it expects: 1 Integer, 2 Float, 3
                // Boolean, 22 BigDecimal, 23 Long, 4 Date, 10 to 16 String, and 20 String or
                // String array.
                switch (curDesc.getType())
                {
                    case (1):
                    {
                        int actualValue = 0;
                        int supPropVal = 0;
                        try
                        {
                            Integer actualInt = new Integer(0);
                            actualInt = (Integer) internalObj;
                            actualValue = actualInt.intValue();

                            Integer givenInt = new Integer(0);
                            givenInt = new Integer(value);
                            supPropVal = givenInt.intValue();

                        }
                        catch (Exception e)
                        {
                            printMessage("DSCondition.check.switch.INTEGER caught an exception");
                            throw new CommandException(
                                    26,
                                    "The value specified in the condition file is not an integer, though this property type is an integer"
                                            + curDesc.getName() + e.getMessage());
                        }

                        printMessage("File Supplied value is " + supPropVal
                                + "which is an INT");
                        // The constructor only yields <, <=, =, >= or >, so the final else handles
                        // >.
                        if (operator.equals("<"))

                        {
                            if (actualValue < supPropVal)
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                        else if (operator.equals("<="))
                        {
                            if (actualValue <= supPropVal)
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                        else if (operator.equals("="))
                        {
                            if (actualValue == supPropVal)
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                        else if (operator.equals(">="))
                        {
                            if (actualValue >= supPropVal)
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                        else
                        {
                            if (actualValue > supPropVal)
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }

                    }
                    case (2):
                    {
                        float actualValue = 0.0F;
                        float supPropVal = 0.0F;
                        try
                        {
                            actualValue = ((Float) internalObj).floatValue();
                            supPropVal = Float.parseFloat(value);
                        }
                        catch (Exception e)
                        {
                            printMessage("DSCondition.check.switch FLOAT caught an exception");
                            throw new CommandException(
                                    26,
                                    "The number specified in the condition file is not a float, though this property type is a float: "
                                            + curDesc.getName() + e.getMessage());
                        }
                        printMessage("File Supplied value is " + supPropVal
                                + "which is a FLOAT");
                        if (operator.equals("<"))
                        {
                            return actualValue < supPropVal;
                        }
                        else if (operator.equals("<="))
                        {
                            return actualValue <= supPropVal;
                        }
                        else if (operator.equals("="))
                        {
                            // = compares floats exactly, after the file value has been parsed to a
                            // float.
                            return actualValue == supPropVal;
                        }
                        else if (operator.equals(">="))
                        {
                            return actualValue >= supPropVal;
                        }
                        else
                        {
                            return actualValue > supPropVal;
                        }
                    }
                    case (3):
                    {
                        boolean actualValue = false;
                        Boolean supPropVal = null;
                        try
                        {
                            actualValue = ((Boolean) internalObj)
                                    .booleanValue();
                            // new Boolean gives true only for the text true, ignoring case, so any
                            // other text such as yes compares as false; only = is accepted.
                            supPropVal = new Boolean(value);
                            printMessage("Incoming Object Value is"
                                    + actualValue);
                            printMessage("File Supplied value is " + value
                                    + "which is a BOOLEAN");
                        }
                        catch (Exception e)
                        {
                            printMessage("DSCondition.check.switch.INTEGER caught an exception");
                            throw new CommandException(
                                    26,
                                    "The value specified in the condition file is not a boolean, though this property type is a BOOLEAN, either true or false "
                                            + curDesc.getName() + e.getMessage());
                        }

                        if (operator.equals("="))

                        {
                            if (actualValue == supPropVal.booleanValue())
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }

                        }
                        else
                        {
                            throw new CommandException(26,
                                    "DSCondition.BOOLEAN. Condition operator is INVALID");
                        }
                    }
                    case (22):
                    {
                        BigDecimal actualValue = null;
                        BigDecimal supPropVal = null;
                        try
                        {
                            BigDecimal actualBigDecimal = new BigDecimal(0);
                            actualBigDecimal = (BigDecimal) internalObj;
                            actualValue = actualBigDecimal;
                            BigDecimal givenBigDecimal = new BigDecimal(value);
                            supPropVal = givenBigDecimal;
                        }
                        catch (Exception e)
                        {
                            printMessage("DSCondition.check.switch.BIGDECIMAL caught an exception");
                            throw new CommandException(
                                    26,
                                    "The number specified in the condition file is not a bigdecimal, though this property type is a bigdecimal: "
                                            + curDesc.getName() + e.getMessage());
                        }
                        printMessage("File Supplied value is " + supPropVal
                                + "which is a BIGDECIMAL");
                        // compareTo ignores scale, so 2.0 and 2.00 are equal under =.
                        if (operator.equals("<"))

                            if (actualValue.compareTo(supPropVal) < 0)
                            {
                                return true;
                            }
                            else

                            {
                                return false;
                            }
                        else if (operator.equals("<="))
                            if (actualValue.compareTo(supPropVal) <= 0)
                            {
                                return true;
                            }
                            else

                            {
                                return false;
                            }
                        else if (operator.equals("="))
                        {
                            if (actualValue.compareTo(supPropVal) == 0)
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                        else if (operator.equals(">="))

                            if (actualValue.compareTo(supPropVal) >= 0)
                            {
                                return true;
                            }
                            else

                            {
                                return false;
                            }
                        else

                        if (actualValue.compareTo(supPropVal) > 0)
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }

                    }

                    case (23):
                    {
                        long actualValue = 0L;
                        long supPropVal = 0L;
                        try
                        {
                            Long actualLong = new Long(0L);
                            actualLong = (Long) internalObj;
                            actualValue = actualLong.longValue();
                            Long givenlong = new Long(value);
                            supPropVal = givenlong.longValue();
                        }
                        catch (Exception e)
                        {
                            printMessage("DSCondition.check.switch.LONG caught an exception");
                            throw new CommandException(
                                    26,
                                    "The number specified in the condition file is not a long, though this property type is a long: "
                                            + curDesc.getName() + e.getMessage());

                        }
                        printMessage("File Supplied value is " + supPropVal
                                + "which is a LONG");
                        if (operator.equals("<"))

                        {
                            if (actualValue < supPropVal)
                            {
                                return true;
                            }
                            else

                            {
                                return false;
                            }
                        }
                        else if (operator.equals("<="))
                        {
                            if (actualValue <= supPropVal)
                            {
                                return true;
                            }
                            else

                            {
                                return false;
                            }
                        }
                        else if (operator.equals("="))
                        {
                            if (actualValue == supPropVal)
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                        else if (operator.equals(">="))
                        {
                            if (actualValue >= supPropVal)
                            {
                                return true;
                            }
                            else

                            {
                                return false;
                            }
                        }
                        else

                        {
                            if (actualValue > supPropVal)
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                    }
                    // Dates are parsed in the US short style, M/D/YY, and supTime is the start of
                    // that day, with mseconds one day of 86,400,000 ms. Worked example: a stored
                    // time of supTime + 3,600,000 passes = and <= and fails <, >= passes, and >
                    // fails because it is not past supTime + 86,400,000. A two-piece row on a date
                    // always fails.
                    case (4):
                    {
                        if (twoPieceCondition)
                        {
                            return false;
                        }
                        long actualTime = 0;
                        long supTime = 0;
                        long mseconds = 86400000;
                        try
                        {
                            if (!twoPieceCondition)
                            {
                                actualTime = ((Date) internalObj).getTime();
                            }
                            supTime = (DateFormat
                                    .getDateInstance(DateFormat.SHORT,
                                            Locale.US)).parse(value).getTime();

                        }
                        catch (Exception e)
                        {
                            printMessage("DSCondition.check.switch.INTEGER caught an exception");
                            throw new CommandException(
                                    26,
                                    "The value specified in the condition file is not a DATE, though this property type is a DATE in short format, i.e, M/D/YY "
                                            + curDesc.getName() + e.getMessage());
                        }

                        printMessage("Internal returned Date Value is"
                                + actualTime);
                        printMessage("File Supplied date is " + supTime);
                        printMessage("Operator is " + operator);
                        if (operator.equals("<"))

                        {
                            if (actualTime < supTime)
                            {
                                return true;
                            }
                            else

                            {
                                return false;
                            }
                        }
                        else if (operator.equals("<="))
                        {
                            if (actualTime < (supTime + mseconds))
                            {
                                return true;
                            }
                            else

                            {
                                return false;
                            }
                        }
                        else if (operator.equals("="))
                        {
                            if ((actualTime >= supTime)
                                    && (actualTime < (supTime + mseconds)))
                            {
                                return true;
                            }
                            else

                            {
                                return false;
                            }
                        }
                        else if (operator.equals(">="))
                        {
                            if (actualTime >= supTime)
                            {
                                return true;
                            }
                            else

                            {
                                return false;
                            }
                        }
                        else

                        {
                            if (actualTime > (supTime + mseconds))
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                    }
                    // String properties: a two-piece row passes only an empty or null value. For
                    // owner, equality with the value passes and otherwise the owner's login name
                    // is compared. In every other case only = is allowed and the value is a
                    // regular expression that must match the whole string, so "Rep.*" matches
                    // "Report" but "Rep" does not.
                    case (10):
                    case (11):
                    case (12):
                    case (13):
                    case (14):
                    case (15):
                    case (16):
                    {
                        try
                        {

                            String actualValue = "";
                            String supPropVal = "";
                            supPropVal = value;
                            actualValue = (String) internalObj;
                            printMessage("File Supplied value is " + supPropVal
                                    + "which is a STRING");
                            printMessage(" Internal Supplied value is "
                                    + actualValue + "which is a STRING");

                            if (twoPieceCondition)
                            {
                                if ((actualValue == null)
                                        || (actualValue.length() < 1))
                                {
                                    return true;
                                }
                                return false;
                            }

                            // the owner may also be given by login name
                            if (prop.equals("owner"))
                            {
                                if (actualValue.equals(supPropVal))
                                {
                                    return true;
                                }
                                else
                                {
                                    return checkLiteralOwner(obj);
                                }
                            }
                            // only the = operator is supported for strings
                            if (operator.equals("="))
                            {
                                return actualValue.matches(supPropVal);
                            }
                            else
                            {
                                printMessage(" Internal Supplied value from CONDITION file is WRONG");
                                return false;
                            }
                        }
                        catch (Exception e)
                        {
                            printMessage("DSCondition.check.switch. caught an exception");
                            throw new CommandException(
                                    26,
                                    "DSCondition: checking property "
                                            + curDesc.getName()
                                            + ". The value specified in the condition file is WRONG, as it contains unexpected characters: "
                                            + e.getMessage());
                        }
                    }
                    // Menu properties may be one String or a String array; = passes when any
                    // element matches the regular expression in value. A value of another type
                    // gives false.
                    case (20):
                    {
                        // Convert array object to array of String
                        String supPropVal = "";
                        supPropVal = value;
                        try
                        {
                            String actualValueset[] = new String[1];
                            try
                            {
                                if (internalObj instanceof String)
                                {
                                    actualValueset[0] = (String) internalObj;
                                }
                                else if (internalObj instanceof String[])
                                {
                                    actualValueset = (String[]) internalObj;
                                }
                                else
                                {
                                    actualValueset = null;
                                }
                            }
                            catch (Exception metExc)
                            {
                                actualValueset = null;
                                printMessage("Convert menu property met exception:"
                                        + metExc.getMessage());
                            }
                            // secondary loop for multi value properties
                            if (operator.equals("="))
                            {
                                boolean matchResult = false;
                                if (actualValueset != null)
                                {
                                    matchResult = actualValueset[0]
                                            .matches(supPropVal);
                                    if (actualValueset.length > 0)
                                    {
                                        for (int k = 1; k < actualValueset.length; k++)
                                        {
                                            matchResult = matchResult
                                                    | actualValueset[k].matches(supPropVal);
                                        }
                                        return matchResult;
                                    }
                                }
                                return matchResult;
                            }
                            else
                            {
                                printMessage(" Internal Supplied value from CONDITION file is WRONG");
                                return false;
                            }
                        }
                        catch (Exception e)
                        {
                            printMessage("DSCondition.check.switch. caught an exception");
                            throw new CommandException(
                                    26,
                                    "DSCondition: checking property "
                                            + curDesc.getName()
                                            + ". The value specified in the condition file is WRONG, as it contains unexpected characters: "
                                            + e.getMessage());
                        }
                    }
                    // Type codes not listed above cannot be used in a condition.
                    default:
                        throw new CommandException(3407,
                                "condition args invalid");
                }
            }

        }

        /**
         * check if a given literal string and the owner's login name are equal?
         * 
         * @param obj
         * @return
         * @throws CommandException
         */
        private boolean checkLiteralOwner(DSObject obj) throws CommandException
        {

            DSUser owner = null;
            String loginName = null;
            String suppliedLN = null;
            try
            {
                // Only the username property of the owner is loaded; any failure, including an
                // owner that is not a DSUser, becomes CommandException 26.
                owner = (DSUser) obj.getOwner(new DSSelectSet("username"));
                suppliedLN = value;
                loginName = owner.getUserName();
            }
            catch (Exception e)
            {
                printMessage("DSCondition.check. method caught an exception");
                throw new CommandException(26, "checkLiteralOwner(): "
                        + e.getMessage());
            }
            printMessage("File Supplied value is " + suppliedLN
                    + "which is a STRING");
            printMessage(" Internal Supplied value is " + loginName
                    + "which is a STRING");
            // Exact, case-sensitive match of the row's value against the login name.
            if (loginName.equals(suppliedLN))
            { // if this Obj has owner that
                // matches the login name
                // specified by user in the
                // condition file.
                return true;
            }
            else
            {
                return false;
            }

        }
    }

    /**
     * CSV form of a document's content: all renditions are marked worked so the versions block
     * holds no rendition objects, and, unless -m is given, one rendition_file element points at
     * the first content element of the preferred rendition of the preferred version. A DSException
     * is printed and the element is still closed.
     */
    private void CSVExportOneDocument(DSDocument doc, StringBuffer stf)
    {
        dropAllRendition(doc);
        // create the <rendition_file>
        if (!hasOption(metaOption))
        { // -m, meta only, no
            // <contentdir>!
            stf.append("  ").append(XMLUtils.lprBegTag("rendition_file"))
                    .append(NL);
            try
            {
                DSVersion v = doc.getPreferredVersion(nullsel);
                DSRendition r = v.getPreferredRendition(nullsel);
                // A rendition with more than one element is logged and only element 0 is exported.
                if (r.getContentElementCount() != 1)
                {
                    _dscLog.info("Multiple content elements in DSRendition not supported in CSV format"
                            + r.getHandle().toExternalForm()
                            + ". Picking the first content element.");
                }
                // only one file
                exportContentFile(r.getContentElements()[0], r.getHandle()
                        + "_", 0, stf);
            }
            catch (DSException e)
            {
                e.printStackTrace();
            }
            stf.append("  ").append(XMLUtils.lprEndTag("rendition_file"))
                    .append(NL);
        }

    }

    /**
     * @param doc
     *            The document who owns ALL the renditions
     */
    private void dropAllRendition(DSDocument doc)
    {
        // mark all renditions as worked so that they are not exported
        try
        {
            // Every rendition of every version is marked, not only the preferred ones; an error is
            // printed and ends the marking early.
            DSObjectIterator dit = doc.getVersions(nullsel);
            while (dit.hasNext())
            {
                DSVersion v = (DSVersion) dit.nextObject();
                DSObjectIterator rit = v.getRenditions(nullsel);
                while (rit.hasNext())
                {
                    DSObject r = rit.nextObject();
                    worked.add(r.getHandle().toExternalForm());
                    _dscLog.debug(r.getHandle().toExternalForm()
                            + " skipped.");
                }
            }
        }
        catch (DSException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies one content element to contentPath/prefix+idx and writes a content element that maps
     * that stored name to the display name prefix plus file name. Worked example: prefix
     * "Rendition-7_", idx 0 and file name "a.pdf" store the bytes as Rendition-7_0 and record
     * "Rendition-7_a.pdf". Without any file name the recorded name is the prefix alone. Any
     * exception is logged and no element is written.
     */
    protected void exportContentFile(DSContentElement ce, String prefix, int idx,
            StringBuffer stf) throws DSException, CommandException
    {
        try
        {
            String filedir = xu.getContentPath() + File.separator;
            String filename = ce.getPreferredFileName();
            String droppedPath = null;
            if (filename == null && orginalDocumentFileName != null)
            {
                // without a file name, the original file name of the
                // document keeps the extension
                filename = orginalDocumentFileName;
            }
            if (filename != null)
            {
                // Only the text from the last separator onwards, separator included, is kept; a
                // name without a separator is kept whole.
                int pos = filename.lastIndexOf(File.separator);
                droppedPath = (pos < 0 ? filename : filename.substring(pos));
                droppedPath = prefix + droppedPath;
            }
            else
            {
                droppedPath = prefix;
            }
            printMessage("exportContentFile() : input=\"" + filename
                    + "\", destination=" + filedir + prefix);
            copyFile(ce, filedir + prefix + idx);
            stf.append("      ").append(
                    XMLUtils.lprContent(prefix + idx, droppedPath)).append(NL);
        }
        catch (Exception e)
        {
            _dscLog.error("Meet exception when exportContentFile(): "
                    + e.toString());
        }
    }

    /**
     * Streams the element into the file at path in 2 KB reads until read returns -1. An
     * IOException closes the output stream, with the inner catch also absorbing the case where it
     * was never opened, and is logged as a warning rather than thrown.
     */
    protected void copyFile(DSContentElement ce, String path) throws CommandException
    {
        BufferedOutputStream bos = null;

        try
        {
            File file = Utils.createFile(path);

            printMessage("copyFile() : input=\""
                    + ce.getPreferredFileName() + "\", destination=" + path);

            byte[] bytes = new byte[2048];
            bos = new BufferedOutputStream(new FileOutputStream(file));
            ce.open();
            int i = 0;
            while ((i = ce.read(bytes)) != -1)
            {
                bos.write(bytes, 0, i);
            }
            printMessage("copyFile() : is done. "
                    + ce.getContentLength() + " bytes were copied.");
            bos.close();
            ce.close();
        }
        catch (IOException e)
        {
            try
            {
                bos.close();
            }
            catch (Exception ie)
            {
            }
            _dscLog.warn("copyFile (" + path + ") caught - " + e.getMessage());
        }
    }

    /**
     * Writes the embedded versions, renditions or content elements of a
     * document, version or rendition.
     * 
     * @param tag
     * @param obj
     */
    protected void createEmbeddedBlocks(String tag, DSObject obj, StringBuffer spb)
            throws CommandException
    {
        try
        {
            spb.append("    ").append(XMLUtils.lprBegTag(tag)).append(NL);
            DSObjectIterator it = null;
            // The block tag comes from the caller, and the child source depends on the class of
            // obj.
            if (Utils.isInstanceOf(obj, "Document"))
            {
                it = ((DSDocument) obj).getVersions(DSSelectSet.ALL_PROPERTIES);
            }
            else if (Utils.isInstanceOf(obj, "Version"))
            {
                it = ((DSVersion) obj).getRenditions(DSSelectSet.ALL_PROPERTIES);
            }
            else if (Utils.isInstanceOf(obj, "Rendition"))
            {
                // Content elements are numbered by position, so the first is stored under handle_0
                // and the next under handle_1; one that raises NullPointerException is logged and
                // skipped.
                DSRendition r = (DSRendition) obj;
                DSContentElement[] cea = r.getContentElements();
                String droppedPath = obj.getHandle() + "_";
                for (int i = 0; i < cea.length; i++)
                {
                    try
                    {
                        exportContentFile(cea[i], droppedPath, i, spb);
                    }
                    catch (NullPointerException e)
                    {
                        _dscLog.error("Empty content file name for "
                                + obj.getHandle().toExternalForm()
                                + ", please contact DocuShare support.");
                        continue;
                    }
                }
            }
            else
            {
                printMessage("createEmbeddedBlocks(): skip invalid block object - "
                        + obj.getDSClass().getName());
            }
            if (it != null)
            {
                DSRendition origin = null;
                DSRendition preferredRendition = null;
                // Only a version needs its original and preferred rendition, for the filter below;
                // for a document the children are versions and no filter applies.
                if (Utils.isInstanceOf(obj, "Version"))
                {
                    origin = ((DSVersion) obj)
                            .getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
                    preferredRendition = ((DSVersion) obj)
                            .getPreferredRendition(DSSelectSet.ALL_PROPERTIES);
                }
                while (it.hasNext())
                {
                    DSObject childObj = it.nextObject();
                    if (ignoreNestedObjects.contains(childObj.getHandle()))
                    {
                        continue;
                    }
                    // only the original and the preferred rendition are exported
                    if (Utils.isInstanceOf(childObj, "Rendition"))
                    {
                        // A rendition is written only if its handle string equals that of the
                        // original or the preferred rendition.
                        if (!((DSRendition) childObj).getHandle().toString()
                                .equals(origin.getHandle().toString())
                                && !((DSRendition) childObj).getHandle()
                                        .toString().equals(
                                                preferredRendition.getHandle()
                                                        .toString()))
                        {
                            continue;
                        }
                    }

                    // isNested true writes the child's block inside this one and skips its
                    // condition check.
                    processObject(childObj, true, spb);
                }
            }
            spb.append("    ").append(XMLUtils.lprEndTag(tag)).append(NL);

        }
        catch (DSException e)
        {
            throw new CommandException(26, "createEmbeddedBlocks(): "
                    + e.getMessage());
        }
        catch (Exception e)
        {
            _dscLog.error("Exception:" + e + " on createEmbeddedBlocks(), obj handle is " + obj.getHandle().toExternalForm() + ".");
        }
    }

    /**
     * create links for both source and destination links
     */
    protected Set createLinksBlock(DSObject obj, boolean src, StringBuffer spb)
            throws CommandException
    {
        try
        {
            // Wraps createlinks in a sourcelinks or destinationlinks element and returns its set
            // of linked handles.
            String tag = src ? "sourcelinks" : "destinationlinks";

            spb.append("    ").append(XMLUtils.lprBegTag(tag)).append(NL);
            Set nest = createlinks(obj, src, spb);
            spb.append("    ").append(XMLUtils.lprEndTag(tag)).append(NL);
            return nest;
        }
        catch (DSException e)
        {
            throw new CommandException(26, "createLinksBlock(): "
                    + e.getMessage());
        }
    }

    /**
     * Resolves link types that have no entry in linkDescCache through dedicated calls: for a
     * document preferredVersion, draftVersion and draftContainment; for a version its original and
     * preferred rendition, its document and its draftVersion sources; for a rendition its original
     * or preferred destination. The result is a DSObject, a DSObjectIterator or null, and null
     * also covers any other type or class.
     */
    protected Object getPreferred(String t, DSObject obj) throws CommandException
    {
        try
        {
            if (obj instanceof DSDocument)
            {
                if (t.equals("preferredVersion"))
                {
                    return ((DSDocument) obj).getPreferredVersion(nullsel);
                }
                else if (t.equals("draftVersion"))
                {
                    return ((DSDocument) obj).getDraftVersions(nullsel);
                }
                else if (t.equals("draftContainment"))
                {
                    return obj.getSources(t, false, DSSelectSet.NO_PROPERTIES);
                }
            }
            else if (obj instanceof DSVersion)
            {
                if (t.equals("originalRendition"))
                {
                    return ((DSVersion) obj).getOriginalRendition(nullsel);
                }
                else if (t.equals("preferredRendition"))
                {
                    return ((DSVersion) obj).getPreferredRendition(nullsel);
                }
                else if (t.equals("preferredVersion"))
                {
                    return ((DSVersion) obj).getDocument(nullsel);

                }
                else if (t.equals("draftVersion"))
                {
                    return obj.getSources(t, false, DSSelectSet.NO_PROPERTIES);
                }
            }
            else if (obj instanceof DSRendition)
            {
                if (t.equals("originalRendition")
                        || t.equals("preferredRendition"))
                {
                    return obj.getDestinations(t, 1,
                            DSSelectSet.NO_PROPERTIES);
                }
            }
            return null;
        }
        catch (DSAuthorizationException e)
        {
            throw new CommandException(26, "getPreferred(auth): type=" + t
                    + ", obj=" + obj.getHandle() + ", " + e.toString());
        }
        catch (DSException e)
        {
            throw new CommandException(26, "getPreferred(e): type=" + t
                    + ", obj=" + obj.getHandle() + ", " + e.toString());
        }
    }

    /**
     * creates links
     * 
     * @param obj
     *            DSObject to find links for
     * @param sl
     *            boolean flag indicating if source links should be done
     * @return a Set with a list of objects to be processed
     * @throws DSException
     */
    protected Set createlinks(DSObject obj, boolean sl, StringBuffer spb) throws DSException
    {
        Set fulllist = new HashSet();

        String[] srcLinkTypes = null;

        // Destination blocks take their type list from linkSourceTypeCache and source blocks from
        // linkDestTypeCache, both keyed by class name. For source blocks the object's modifier is
        // also added to members.
        if (!sl)
        {
            srcLinkTypes = (String[]) linkSourceTypeCache.get(obj.getDSClass()
                    .getName());
        }
        else
        {
            srcLinkTypes = (String[]) linkDestTypeCache.get(obj.getDSClass()
                    .getName());
            if (obj.getModifiedBy(DSSelectSet.NO_PROPERTIES) != null)
            {
                synchronized (members)
                {
                    DSObject objModifiedBy = obj
                            .getModifiedBy(DSSelectSet.NO_PROPERTIES);
                    members.add(objModifiedBy.getHandle());
                }
            }
        }
        int len = srcLinkTypes.length;
        for (int i = 0; i < len; i++)
        {
            // Types left out: for source blocks, containment of a top-level object, every
            // membership type, and containment and draftContainment during whole-class export; on
            // documents, in either direction, draftVersion always and preferredVersion when the
            // document has no versions.
            if (sl && (is1stLevel(obj.getHandle())
                    && srcLinkTypes[i].equals("containment")))
            {
                continue;
            }
            else if (sl && srcLinkTypes[i].equals("membership"))
            {
                continue;
            }
            else
            {
                // containment links are left out when whole classes are
                // exported
                if (sl && !topClass.isEmpty()
                        && ((srcLinkTypes[i].equals("containment")) ||
                                (srcLinkTypes[i].equals("draftContainment")))
                )
                {
                    continue;
                }
                if (obj instanceof DSDocument)
                {
                    if (srcLinkTypes[i].equals("draftVersion")
                            || (srcLinkTypes[i].equals("preferredVersion") &&
                                    ((DSDocument) obj).getVersionCount() <= 0))
                    {
                        continue;
                    }
                }
            }
            DSLinkDesc ld = (DSLinkDesc) linkDescCache.get(srcLinkTypes[i]);
            // A type without a cached link description goes through getPreferred: null writes an
            // empty-value element, one object writes one reference, an iterator writes one
            // reference per object and is then reset.
            if (ld == null)
            {
                Object link = getPreferred(srcLinkTypes[i], obj);
                if (link == null)
                {
                    spb.append("      ").append(
                            XMLUtils.lprNullVal(srcLinkTypes[i]))
                            .append(NL);
                }
                else if (link instanceof DSObject)
                {
                    DSHandle dsh = ((DSObject) link).getHandle();
                    spb.append("      ").append(
                            XMLUtils.lprLinkRef(dsh, srcLinkTypes[i]))
                            .append(NL);
                }
                else if (link instanceof DSObjectIterator)
                {
                    DSObjectIterator it = (DSObjectIterator) link;
                    while (it.hasNext())
                    {
                        DSObject o = it.nextObject();
                        DSHandle ho = o.getHandle();
                        spb.append("      ").append(
                                XMLUtils.lprLinkRef(ho, srcLinkTypes[i]))
                                .append(NL);
                    }
                    it.reset();
                }
            }
            // subscription links that are not exported are skipped unless
            // the object is a subscription
            else if (ld.isExported()
                    || !(SET_SUBS && ld.getLinkType().equals("subscription")
                            || SET_SUBS && ld.getLinkType().equals("subscriber"))
                    || obj.getDSClass().getName().equalsIgnoreCase(
                            "subscription"))
            {
                // This branch covers every cached type except an unexported subscription or
                // subscriber link while SET_SUBS is true on an object whose class name is not
                // subscription, which goes to the else below.
                DSObjectIterator objIter = null;
                if (sl)
                {
                    // Sources are read with false and destinations with depth 1, both without
                    // properties, since only handles are written.
                    objIter = obj.getSources(srcLinkTypes[i], false,
                            DSSelectSet.NO_PROPERTIES);
                }
                else
                {
                    objIter = obj.getDestinations(srcLinkTypes[i], 1,
                            DSSelectSet.NO_PROPERTIES);
                }

                while (objIter.hasNext())
                {
                    DSObject objLinked = objIter.nextObject();
                    DSHandle objLinkedHandle = objLinked.getHandle();
                    spb.append("      ").append(
                            XMLUtils.lprLinkRef(objLinkedHandle,
                                    srcLinkTypes[i])).append(NL);
                    // Users reached through membership links are added to members for doMembers.
                    if (srcLinkTypes[i].equalsIgnoreCase("membership"))
                    {
                        if (objLinked.isInstanceOf("User"))
                        {
                            synchronized (members)
                            {
                                members.add(objLinked.getHandle());
                            }
                        }
                    }
                    // Handles are collected only with -c: users, groups, renditions and versions
                    // always, other objects when every condition passes; without -c the returned
                    // set stays empty.
                    if (hasOption(condOption)
                            && (objLinked.isTypeOf("User")
                                    || objLinked.isTypeOf("Group")
                                    || objLinked.isTypeOf("Rendition")
                                    || objLinked.isTypeOf("Version")
                                    || checkCondition(objLinked)))
                    {
                        fulllist.add(objLinkedHandle);
                    }
                }

                objIter.reset();
            }
            else
            {
                printMessage(XMLUtils.lprComment("'" + srcLinkTypes[i]
                        + "' is not exportable."));
            }
        }
        return fulllist;
    }

    /**
     * Create a acls block information from the object
     */
    protected void createACLsBlock(String tag, DSObject obj, StringBuffer spb)
            throws CommandException
    {
        try
        {
            spb.append("    ").append(XMLUtils.lprBegTag(tag)).append(NL);
            // Each entry is written by perm2Str and its principal added to members, which is how
            // principals named in permissions reach doMembers.
            DSAclEntry[] acls = obj.getAclEntries();
            for (int i = 0; i < acls.length; i++)
            {
                spb.append("      ").append(XMLUtils.perm2Str(acls[i]))
                        .append(NL);
                synchronized (members)
                {
                    members.add(acls[i].principal);
                }
            }
            spb.append("    ").append(XMLUtils.lprEndTag(tag)).append(NL);
        }
        catch (DSException e)
        {
            throw new CommandException(26, "createACLsBlock(): "
                    + e.getMessage());
        }
    }

    protected void createHdrBlock() throws CommandException
    {
        try
        {
            // Server properties become header attributes; export_version is fixed at 6.5,
            // created_date is the time of writing and serverID comes from the server this session
            // uses.
            dbg(XMLUtils.lprAttribute("ds_host", (String) dssession.getServerProperty("siteName")));
            dbg(XMLUtils.lprAttribute("version", (String) dssession.getServerProperty("version")));
            dbg(XMLUtils
                    .lprAttribute("build", (String) dssession.getServerProperty("buildNumberWin32")));
            dbg(XMLUtils
                    .lprAttribute("patchInstalled", (String) dssession.getServerProperty("patchesInstalled")));

            dbg(XMLUtils.lprAttribute("export_version", "6.5"));
            dbg(XMLUtils.lprAttribute("created_date", (new Date(
                    System.currentTimeMillis())).toString()));
            dbg(XMLUtils.lprAttribute("locale", (dssession.getLocale()
                    .toString())));
            // serverID of the exporting server
            dbg(XMLUtils.lprAttribute("serverID", (dsserver.getID()
                    .toExternalForm())));
            newLine();
        }
        catch (DSException e)
        {
            throw new CommandException(26, "createHdrBlock(): "
                    + e.getMessage());
        }
    }
    
    /**
     * Returns one prop element as text. A null value gives a self-closing tag; multi-valued values
     * become item children, instance properties are wrapped by createInst with their labels and
     * help, query_string goes into CDATA, and other single values are converted by Utils.toString
     * and escaped.
     */
    protected String createProp(DSObject odsobj, DSPropDesc pd) throws DSException
    {
        String pname = pd.getName();
        boolean isMulti = pd.isMultiValued();
        Object pvobj = odsobj.get(pname); // value
        String ptagstart = "<prop name=\"" + pname + "\" type=\""
                + pd.getType() + "\"";

        String ptagend = (pd.isInstanceProperty()) ? " instance=\"true\"" : "";
        String strXML = null;

        // the password of User-1 is masked when migrating
        if (IsMigration && odsobj.getHandle().toExternalForm().equals("User-1") 
                && pname.equals("password")) 
        {
            // In migration mode the password of User-1 is replaced by a fixed mask, and the
            // instance attribute is left out.
            strXML="XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";            
            return ptagstart + ">" + strXML + "</prop>";
        }
        
        // a missing user domain is exported as "DocuShare"
        if (pname.equals("domain") && null==pvobj && odsobj.getDSClass().getOriginalClassName().equals("User"))
        {
            // A User without a domain is written with a fixed domain name instead of an empty tag.
            strXML = "DocuShare";
            return ptagstart + ">" + strXML + "</prop>";
        }
        if (null == pvobj)
        {
            return ptagstart + ptagend + " />";
        }
        else if (isMulti)
        { // array
            Object[] pvarr = null;
            if (pd.isInstanceProperty())
            {
                // An instance value that is not a String array is wrapped as a one-element array.
                pvarr = ((pvobj instanceof String[]) ? (Object[]) pvobj
                        : new Object[] { pvobj });
                return ptagstart + ptagend + ">"
                        + createInst(pd, true, array2Str("item", pvarr, pd.getType()))
                        + "</prop>";
            }
            else
            {
                // Only String and Date arrays are used as they are; any other value is wrapped as
                // a single item.
                if (pvobj instanceof String[] || pvobj instanceof Date[])
                {
                    pvarr = (Object[]) pvobj;
                }
                else
                {
                    pvarr = new Object[] { pvobj };
                }
                strXML = array2Str("item", pvarr, pd.getType());
            }
        }
        else
        {
            if (pname.equals("query_string"))
            {
                return ptagstart + ">" + Utils.toCDATA(pvobj) + "</prop>";
            }
            if (pd.isInstanceProperty())
            {
                strXML = XMLUtils.toXMLString(Utils.toString(pvobj, pd.getType()));
                return ptagstart + ptagend + ">" + createInst(pd, false, strXML) +
                        "      </prop>";
            }
            else
            {
                String newstr = Utils.toString(pvobj, pd.getType());
                strXML = XMLUtils.toXMLString(newstr);
            }
        }
        return ptagstart + ptagend + ">" + strXML + "</prop>";
    }

    /**
     * Builds instance children: for each label language a label and a help instance when
     * non-empty, then one value instance holding strPV, marked multivalue when isMulti. A lookup
     * error for a label or help text only leaves that entry out.
     */
    protected String createInst(DSPropDesc odspd, boolean isMulti, String strPV)
    {
        String sreturn = "\n";
        Locale[] larray = odspd.getLabelLanguages();

        for (int z = 0; z < larray.length; z++)
        {
            String labelobjval = null;
            String helpobjval = null;
            try
            {
                labelobjval = odspd.getPropLabel(larray[z]);
            }
            catch (DSException e)
            {
            }
            if (labelobjval != null && labelobjval.length() > 0)
            {
                sreturn += "        <instance name=\"label\" locale=\""
                        + larray[z].toString() + "\">"
                        + XMLUtils.toXMLString(labelobjval) + "</instance>" + "\n";
            }
            try
            {
                helpobjval = odspd.getPropHelpText(larray[z]);
            }
            catch (DSException e)
            {
            }
            if (helpobjval != null && helpobjval.length() > 0)
            {
                sreturn += "        <instance name=\"help\" locale=\""
                        + larray[z].toString() + "\">"
                        + XMLUtils.toXMLString(helpobjval) + "</instance>" + "\n";
            }
        }

        // the value instance is written whether or not there is a label or help
        sreturn += "        <instance name=\"value\""
                + ((isMulti) ? " multivalue=\"true\"" : "") + ">" + strPV
                + "</instance>" + "\n";

        return sreturn;
    }

    /**
     * Writes the properties block of an object.
     * 
     * @param tag
     * @param odsobj
     */
    protected void createPropsBlock(String tag, DSObject odsobj, StringBuffer spb)
            throws CommandException
    {
        try
        {
            // All properties are loaded before the descriptions are read and createProp fetches
            // each value.
            odsobj.load(DSSelectSet.ALL_PROPERTIES);

            spb.append("    ").append(XMLUtils.lprBegTag(tag)).append(NL);
            DSPropDesc[] pda = odsobj.getPropDescs();
            for (int i = 0; i < pda.length; i++)
            {
                // Property filter: without -p every property passes, with -p only the selected
                // names plus username and domain of a User. isRoot and space are never written,
                // nor abstract on Document or Version, nor content_type on Document.
                if ((!hasOption(propOption))
                        || (odsobj.getDSClass().getOriginalClassName().equals(
                                "User")
                                && (pda[i].getName().equals("domain") || pda[i]
                                        .getName().equals("username")))
                                || selectProperty.contains(pda[i].getName()))
                    if (!"isRoot".equals(pda[i].getName())
                            && !"space".equals(pda[i].getName()) && !("abstract"
                            .equals(pda[i].getName()) && (odsobj.getDSClass()
                            .getOriginalClassName().equals("Document") || odsobj
                            .getDSClass().getOriginalClassName().equals(
                                    "Version")))
                            &&
                            !("content_type".equals(pda[i].getName()) && (odsobj
                                    .getDSClass().getOriginalClassName().equals("Document")))
                            
                    )
                    {
                        spb.append("      ").append(createProp(odsobj, pda[i]))
                                .append(NL);
                    }
            } // end for

            spb.append("    ").append(XMLUtils.lprEndTag(tag)).append(NL);

        }
        catch (DSException e)
        {
            throw new CommandException(26, "createPropsBlock(): "
                    + e.getMessage());
        }
    }

    // utility functions ==>
    protected boolean isDSClass(String clsnm)
    {
        try
        {
            // A lookup error counts as not a class.
            return dssession.containsDSClass(clsnm);
        }
        catch (DSException e)
        {
            return false;
        }
    }

    protected boolean isHandle(String strh)
    {
        try
        {
            // An argument counts as a handle only when the server reports that object exists; a
            // lookup error gives false.
            return dssession.containsObject(new DSHandle(strh));
        }
        catch (DSException e)
        {
            return false;
        }
    }

    protected boolean isValidOnTop(DSHandle h)
    {
        if (top.contains(h.toExternalForm()))
        {
            return true;
        }
        // Version and Rendition handles are refused because they are written inside their
        // document's block.
        if (Utils.isInstanceOf(h, "Version") ||
                Utils.isInstanceOf(h, "Rendition"))
        {
            return false;
        }
        return true;
    }

    /**
     * Builds one item line per element, indented one level deeper than the current indent and
     * converted by Utils.toString with the property type. newLine writes an empty line to the
     * export file before and after, while the returned text goes into the caller's buffer.
     */
    private String array2Str(String tag, Object[] objArray, int type)
    {
        String returnStr = "\n";
        newLine();
        goRight();
        for (int i = 0; i < objArray.length; i++)
        {
            returnStr += getPrefix() + XMLUtils.lprBegTag(tag)
                    + XMLUtils.toXMLString(Utils.toString(objArray[i], type))
                    + XMLUtils.lprEndTag(tag) + "\n";
        }
        goLeft();
        newLine();
        return returnStr;
    }

    // <== utility functions
    protected void newLine()
    {
        // Writes an empty line straight to the export file.
        xu.expOutput("");
    }

    protected void dbg(String content)
    {
        // Writes content straight to the export file, prefixed by two spaces per indent level;
        // object blocks go through XMLUtils.expOutput with their own fixed indentation instead.
        xu.expOutput(getPrefix() + content);
    }

    /**
     * indent 3 gives six spaces; zero or a negative value gives an empty prefix.
     */
    private String getPrefix()
    {
        String prefix = "";
        int temp = indent;
        while (temp > 0)
        {
            temp--;
            prefix = "  " + prefix;
        }
        return prefix;
    }

    protected void goRight()
    {
        indent++;
    }

    protected void goLeft()
    {
        indent--;
    }

    /**
     * Synchronized because worker threads count objects at the same time; the first object of a
     * class stores 1.
     */
    protected synchronized void increaseExportedClassCount(DSHandle inputHandle)
    {
        String inputClass = inputHandle.getClassName();
        int num = 0;
        if (exportedClassCount.containsKey(inputClass))
        {
            num = ((Integer) exportedClassCount.get(inputClass)).intValue();
        }
        num++;
        exportedClassCount.put(inputClass, new Integer(num));
    }

    /**
     * Get base class name from classname
     * 
     * @param inputClassName
     *            class name
     * @return <code>java.lang.String</code> base class name
     */
    public static String getBaseClassNameFromClassName(DSSession dssession2,
            String inputClassName)
    {
        // Null or empty input gives null, as do a lookup error and a name the server does not
        // list; otherwise the original class name of the first class with exactly that name is
        // returned.
        if (dssession2 == null || inputClassName == null
                || inputClassName.length() == 0)
        {
            return null;
        }
        try
        {
            DSClass[] dsc = dssession2.getDSClasses();
            for (int i = 0; i < dsc.length; i++)
            {
                String className = dsc[i].getName();
                String originalClassName = dsc[i].getOriginalClassName();
                if (inputClassName.equals(className))
                {
                    return originalClassName;
                }
            }
        }
        catch (DSException io)
        {
            return null;
        }
        return null;
    }

    /**
     * Get base class name from dshandle string.
     * 
     * @param dssession2
     *            Docushare session
     * @param dshandleString
     *            DSHandle string
     * @return <code>java.lang.String</code> base class name
     */
    public static String getBaseClassNameFromHandle(DSSession dssession2,
            String dshandleString)
    {
        // The class name is the text before the first hyphen, so "Document-42" gives "Document"; a
        // string without a hyphen makes substring throw StringIndexOutOfBoundsException.
        String className = dshandleString.substring(0, dshandleString
                .indexOf("-"));
        return getBaseClassNameFromClassName(dssession2, className);
    }

    protected void cleanup()
    {
        // Closes the export file after the base class cleanup.
        super.cleanup();
        xu.close();
    }


    /**
     * Worker thread that exports one object in multi-thread export mode.
     */
    class exportThread extends Thread
    {
        /**
         * Wrapped failure of processObject, which ExportJobManager reads when it sees STOPPED.
         */
        private DSException exp = null;

        /**
         * READY from the constructor, RUNNING when the manager starts the thread, then DONE or
         * STOPPED.
         */
        private int status = 0; // Job is ready(1), Running(2), DONE(3), Stopped

        /**
         * Set by the manager before start, so a READY job is started only once.
         */
        public boolean lock = false; // job is locked.

        public final static int NOT_READY = 0;

        public final static int READY = 1;

        public final static int RUNNING = 2;

        public final static int DONE = 3;

        public final static int STOPPED = 4;

        private DSObject obj = null;

        /**
         * Passed to processObject as isNested.
         */
        boolean nest = false;

        public exportThread(DSObject obj_in, boolean n)
        {
            obj = obj_in;
            nest = n;
            status = READY;
        }

        public void setStatus(int s)
        {
            status = s;
        }

        public void close() throws DSException
        {
            obj = null;
        }

        /**
         * Builds the object's block in a private buffer and writes it with one expOutput call. Any
         * exception sets STOPPED and stores the wrapped exception, which makes the manager stop.
         */
        public void run()
        {
            status = RUNNING;
            try
            {
                if (obj == null)
                {
                    _dscLog.error("Objs is null. Exiting.");
                    return;
                }
                _dscLog.trace("exportThread.run: : Started...***");
                StringBuffer spb = new StringBuffer();
                processObject(obj, nest, spb);
                XMLUtils.expOutput(spb.toString());
                // free work
                obj = null;
                status = DONE;
                _dscLog.debug("CliJob.run: : Done.***");

            }
            catch (Exception e)
            {
                _dscLog.error("CliJob.run: : Exception caught: "
                        + e.getMessage());
                exp = new DSException(DSException.CAUGHT_EXCEPTION, "CliJob.run: Exception caught: ", e);
                status = STOPPED;
            }
        }

        public int getStatus()
        {
            return status;
        }

        public DSException getException()
        {
            return exp;
        }
    }

    /**
     * Job Manager will launch objects (children objects!) and check if Job
     * Limit has been reached.
     * 
     */
    class ExportJobManager extends Thread
    {
        /**
         * exportThread jobs that are ready, running or finished; the manager changes it inside
         * synchronized (joblist).
         */
        private ArrayList joblist = null;

        private DSException exp = null;

        private boolean stop = false;

        private volatile boolean started = false;

        private volatile boolean running = true;

        /**
         * Read from MaxThreads when the manager is created; at most this many jobs stay in
         * joblist, DONE ones included until run removes them.
         */
        private int maxjob = DSExport.MaxThreads;

        private final int wait = 400;

        /**
         * Poll interval of add and run; waitForJobsToFinish polls every mswaitFinish instead.
         */
        private final int mswait = 400;

        private final int mswaitFinish = 100;

        /**
         * Set by waitForJobsToFinish so that add blocks while the list drains.
         */
        private boolean jobListIsLocked = false;

        public ExportJobManager()
        {
            joblist = new ArrayList();
            exp = null;
        }

        public void stopIt()
        {
            stop = true;
        }

        /**
         * Blocks while the list is locked or already holds maxjob jobs, polling every 400 ms.
         * checkForTimeout throws TIMED_OUT once 400 × attempt / 1000 exceeds 20, first at attempt
         * 53, after about 21 seconds. A stopped manager rejects new jobs at once.
         */
        public void add(DSObject objs, boolean nest) throws DSException
        {
            if (stop)
            {
                throw new DSException(DSException.INVALID_REQUEST, "Job manager is stopped.");
            }
            int attempt = 0;
            while (jobListIsLocked || joblist.size() >= maxjob)
            {
                // wait until I can lock it.
                // or maxjob has been reached.
                try
                {
                    Thread.sleep(mswait);
                }
                catch (Exception e)
                {
                }
                checkForTimeout(mswait, attempt++);

            }
            _dscLog.trace("Creating a new CliJob and setting data");
            exportThread tpass = new exportThread(objs, nest);
            synchronized (joblist)
            {
                joblist.add(tpass);
            }
        }

        /**
         * Every 400 ms starts READY jobs not yet locked and removes DONE ones, all under the
         * joblist lock. A STOPPED job stores its exception and sets stop, which ends the loop on
         * the next pass; waitForJobsToFinish ends it by clearing running. A STOPPED job is never
         * removed, so a later waitForJobsToFinish ends with TIMED_OUT.
         */
        public void run()
        {
            started = true;
            stop = false;

            _dscLog.trace("CliJobManager.run called...***");
            try
            {
                while (running)
                {
                    if (stop)
                    {
                        _dscLog.trace("CliJobManager.run: stopped.");
                        started = false;
                        return;
                    }

                    if (!joblist.isEmpty())
                    {
                        synchronized (joblist)
                        {
                            ListIterator lit = joblist.listIterator();
                            while (lit.hasNext())
                            {
                                exportThread linfo = (exportThread) lit.next();
                                if (linfo == null)
                                {
                                    continue;
                                }
                                // test for a stop
                                if (linfo.getStatus() == exportThread.STOPPED)
                                {
                                    exp = linfo.getException();
                                    stop = true;
                                    _dscLog.trace("CliJobManager.run: job is stopped.");
                                    break;
                                }
                                if (linfo.getStatus() == exportThread.READY)
                                {
                                    if (!linfo.lock)
                                    {
                                        linfo.lock = true;
                                        _dscLog.trace("CliJobManager.run: Starting job: ");
                                        // started...
                                        linfo
                                                .setStatus(exportThread.RUNNING);
                                        linfo.start();
                                    }
                                }
                                else if (linfo.getStatus() == exportThread.DONE)
                                {
                                    _dscLog.trace("CliJobManager.run: Removing a DONE job: ");
                                    lit.remove();
                                    linfo.close();
                                    linfo = null;
                                }
                            }
                        } // synchronized
                    } // end joblist is not empty
                    try
                    {
                        Thread.sleep(mswait);
                    }
                    catch (Exception e)
                    {
                    }
                }
                return;

            }
            catch (Exception e)
            {
                _dscLog.error("CliJobManager.run: Exception caught: " + e.getMessage());
                exp = new DSException(DSException.CAUGHT_EXCEPTION, "CliJobManager.run: Exception caught: ", e);
                return;
            }
        }

        /**
         * Just like join for the JobManager to wait on pending threads
         */
        public void waitForJobsToFinish() throws DSException
        {
            // Locks the list against add, then polls every 100 ms until every job has been
            // removed; with 100 ms, attempt 210 gives 100 × 210 / 1000 = 21, over 20, so it throws
            // TIMED_OUT after about 21 seconds. On success running goes false and the manager
            // thread exits.
            int attempt = 0;
            jobListIsLocked = true;
            while (!joblist.isEmpty())
            {
                try
                {
                    Thread.sleep(mswaitFinish);
                }
                catch (Exception e)
                {
                }
                checkForTimeout(mswaitFinish, attempt++);
            }
            jobListIsLocked = false;
            running = false;
        }

        private void checkForTimeout(int mswaitTHIS, int attempt) throws DSException
        {
            // Integer division: with 400 ms, attempt 52 gives 20 and passes, while attempt 53
            // gives 21 and throws.
            if (((mswaitTHIS * attempt) / 1000) > 20)
            {
                throw new DSException(DSException.TIMED_OUT);
            }
        }

        /**
         * Stops the run loop, waits one poll interval plus 10 ms for it to notice, then drops all
         * jobs.
         */
        public void close()
        {
            // wait some
            stopIt();
            try
            {
                Thread.sleep(mswait + 10);
            }
            catch (Exception ie)
            {
            }
            joblist.clear();
        }

        public DSException getException()
        {
            return exp;
        }
    }

}
