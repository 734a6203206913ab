/*
 * Lists, restores or permanently expunges items in the server trashcan from the command line,
 * choosing the items by keyword (all, expired, top) or by explicit handles. run parses the
 * arguments into static flags and a handle set, then sends control to one list, restore or expunge
 * routine. The restore and expunge routines ask for confirmation per item unless -q is given or
 * the user has answered 'a'. Totals build up in static counters that the per-item helpers update.
 * The list routine can also write a CSV file whose PrintWriter is opened in run and closed at the
 * end of listContent.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExpungeReport;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkDeletedItem;
import com.cymelia.docushare.DSLinkDeletedIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.db.DbNoSuchObjectException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DSTrashcan extends DSCommand
{
    /**
     * Registers the command name, its three operations and the -f option with the inherited
     * command registry when the class is loaded, so they exist before any instance runs.
     */
    static
    {
        registerCommandName("dstrashcan");
        registerOperation(DSTrashcan.trashcanListOption, getMessage(
                "op.dstrashcan.list"), 0);
        registerOperation(DSTrashcan.trashcanRestoreOption, getMessage(
                "op.dstrashcan.restore"), 0);
        registerOperation(DSTrashcan.trashcanExpungeOption, getMessage(
                "op.dstrashcan.expunge"), 0);
        registerOption(DSTrashcan.csvOption,
                "Export trashcan information to CSV file."
                + "\n\t\tApplicable only to list operation.", 1);
    }

    /**
     * Sets the inherited log file name and points the shared logger at this class, which
     * printMessage then writes through.
     */
    public DSTrashcan()
    {
        super();
        logFile = "dstrashcan.log";
        _dscLog = DSLogger.getInstance(
                com.cymelia.docushare.cli.impl.DSTrashcan.class);
    }

    /**
     * Static so the routines can log at a given priority through the shared logger. It sends the
     * text unchanged.
     */
    protected static void printMessage(final DSPriority pri, final String realMsg) {
        _dscLog.log(pri, realMsg);
    }

    /**
     * Prints the prompt and reads one byte from standard input, then discards the rest of the line
     * up to a newline or end of stream so the next prompt starts clean. Only a leading y/Y gives
     * TRASHCAN_YES. A leading a/A gives TRASHCAN_YESTOALL and sets yesToAll, which suppresses
     * every later prompt in this run. Anything else, an empty line ('\n'), end of input (-1) or an
     * IOException gives TRASHCAN_NO (0).
     */
    private int myconfirm(final String p)
    {
        int res = 0;
        System.out.print(p);
        try
        {
            res = System.in.read();
            // skip the rest of the line
            int c = res;
            while (c != '\n' && c != -1)
            {
                c = System.in.read();
            }

            if ((res == 'y') || (res == 'Y')) res = TRASHCAN_YES;
            else if ((res == 'a') || (res == 'A'))
            {
                yesToAll = true;
                res = TRASHCAN_YESTOALL;
            }
            else res = TRASHCAN_NO;
        }
        catch (IOException ex)
        {
            res = TRASHCAN_NO;
        }

        return res;
    }

    /**
     * Entry point. args[0] must be list, restore or expunge, or the command warns and returns.
     * Later arguments are either keywords or handle strings.
     */
    public void run()
            throws CommandException, DSException
    {
        String trashcanTypeStr, arg0;
        // Starting value only. The list branch always reassigns it before use.
        int typeOption = PROMPT_TOP;

        createLocalSession();

        operation = args[0];
        if ( ! (operation.equals(trashcanExpungeOption) ||
                operation.equals(trashcanListOption)    ||
                operation.equals(trashcanRestoreOption)))
        {
            printMessage(DSPriority.WARN, operation +
                         " is not a supportted operation.");
            return;
        }

        int i;
        // Handle strings go into a HashSet, so duplicates collapse to one entry and iteration
        // order is not the command-line order.
        HashSet handles = new HashSet();

        // Matching is exact and case-sensitive. Any argument other than all, expired or top is
        // treated as a handle. The flags are static and are only ever set to true here.
        for (i = 1; i < args.length; i++)
        {
            if (args[i].equals(TRASHCAN_ALL)) trashcanAll = true;
            else if (args[i].equals(TRASHCAN_EXPIRED)) trashcanExpired = true;
            else if (args[i].equals(TRASHCAN_TOP)) trashcanTop = true;
            else handles.add(args[i]);
        }

        // Joins the handle strings with ", ". For example, handles a and b give "a, b" (in set
        // order).
        trashcanTypeStr = "";
        for (Iterator it = handles.iterator(); it.hasNext(); )
        {
            arg0 = (String)it.next();
            if (trashcanTypeStr.length() > 0)
                trashcanTypeStr += ", " + arg0;
            else
                trashcanTypeStr = arg0;
        }

        if (operation.equals(trashcanListOption))
        {
            if (hasOption(csvOption))
            {
                // A -f value of "csv" (any case) selects the default file dstrashcan.csv in the
                // working directory. Any other value is used as the path. The file is created or
                // truncated before any listing starts.
                if ("csv".equalsIgnoreCase((String)getOption(csvOption)))
                {
                    csvFile = new File("dstrashcan.csv");
                }
                else
                {
                    csvFile = new File((String)getOption(csvOption));
                }

                try
                {
                    FileOutputStream csv =
                        new FileOutputStream(csvFile);
                    csvOut = new PrintWriter(csv);
                }
                catch(FileNotFoundException e)
                {
                    // A file that cannot be opened stops the command with error code 3402 and the
                    // stream's message.
                    throw new CommandException(3402,
                                               e.getMessage());
                }
            }

            // The selector order matters: all wins over top, and top wins over expired. If none of
            // these keywords is given, the list operation warns and returns without listing.
            if (trashcanAll) typeOption = PROMPT_ALL;
            else if (trashcanTop) typeOption = PROMPT_TOP;
            else if (trashcanExpired) typeOption = PROMPT_EXPIRED;
            else
            {
                printMessage(DSPriority.WARN, "Not supported");
                return;
            }

            listContent(typeOption);
            return;
        }
        else if (operation.equals(trashcanRestoreOption))
        {
            // For restore, all wins over expired, and expired wins over explicit handles. The top
            // keyword is not consulted here.
            if (trashcanAll) restoreAll();
            else if (trashcanExpired) restoreExpired();
            else if ( ! handles.isEmpty()) restoreSelected(handles);
            else  printMessage( DSPriority.WARN, getMessage(msgNoObjProcessed) );

            return;
        }
        else if (operation.equals(trashcanExpungeOption))
        {
            // Uses the same precedence as restore: all, then expired, then explicit handles.
            if (trashcanAll) expungeAll();
            else if (trashcanExpired) expungeExpired();
            else if ( ! handles.isEmpty()) expungeSelected(handles);
            else printMessage( DSPriority.WARN, getMessage(msgNoObjProcessed) );

            return ;
        }
    }


    /**
     * Builds the union of container link names over every class the session reports. A HashSet
     * removes the duplicates, and toArray sizes the result to the set.
     */
    private String[] getAllContainerLinkTypes()
            throws DSException
    {

        DSClass[] allDSClasses = dssession.getDSClasses();
        Set containerLinkSet = new HashSet();
        for (int i = 0; i < allDSClasses.length; i++)
        {
            String className = allDSClasses[i].getOriginalClassName();
            String[] linkArray = allDSClasses[i].getContainerSourceFor();

            for (int j = 0; j < linkArray.length; j++)
            {
                printMessage("link = " + linkArray[j]);
                containerLinkSet.add(linkArray[j]);
            }
        }

        String linkArrayNames[] = (String [])containerLinkSet.toArray(new String[containerLinkSet.size()]);

        return linkArrayNames;
    }

    /**
     * Reads the server's trashExpiration property as an Integer, a number of hours. A result of 0
     * makes the expired-based routines stop early.
     */
    private long getTrashExpireInterval()
             throws DSException
        {
            // hours until deleted.
            long value = ((Integer)dssession.getServerProperty("trashExpiration")).intValue();

            // Values above 720 (24 times 30) are rescaled with integer division. For example, 5000
            // gives 5000/1000 = 5, then 5*30*24 = 3600 hours. A value of 48 stays 48, and 1500
            // gives 1*720 = 720.
            if (value > (24*30))
                value = (value/1000) *30*24;

            return value;
        }
    /**
     * Expunges only items whose modified_date is at least the expiry interval old. With a zero
     * interval it just reports the running total and returns.
     */
    private void expungeExpired() throws DSException
    {
        long intval = getTrashExpireInterval();
        if (intval == 0)
        {
            printMessage( DSPriority.INFO, getMessage(msgExpungeTotalSucceed, expungeCount + ""));
            return;
        }

        printMessage("intval = [" + intval + "]");

        String[] allContainerLinks = getAllContainerLinkTypes();

        // Only these three properties are requested for each deleted item. The age check below
        // reads modified_date.
        String[] props = {"modified_date", "title", "create_date"};
        DSSelectSet deletedPropSet = new DSSelectSet(props);
        DSDeletedObjectInfoIterator deletedItemList =
            dssession.getDeletedObjectsDeleteList(deletedPropSet, null);

        // The time is taken once, so every item is measured against the same moment.
        long curTime = System.currentTimeMillis();
        while(deletedItemList.hasNext())
        {
            try
            {
                DSDeletedObjectInfo deletedItem = deletedItemList.nextInfo();
                DSHandle hobj = deletedItem.getHandle();

                long modTime = ((Date)deletedItem.getPropValue("modified_date")).getTime();
                printMessage("modTime=" + modTime + " curTime=" + curTime + " dif=" + (curTime-modTime));

                // Too-recent items are skipped. For example, with intval 72 the limit is
                // 72*3,600,000 = 259,200,000 ms, so an item modified two days earlier (172,800,000
                // ms) is kept.
                if (curTime - modTime < (intval*hourInMilliSeconds))
                    continue;
                int ret = -1;

                // Expunges without asking when -q is set or the user earlier answered 'a'.
                // Otherwise the user is prompted per item, and 0 (no) skips it.
                if (yesToAll || (hasOption("-q")))
                {
                    ret = onExpungeTrashcan(hobj);
                }
                else
                {
                    ret = myconfirm( getMessage(msgExpungeConfirm, hobj.toString()));
                    if (ret == 0)
                    {
                        printMessage( DSPriority.INFO, getMessage(msgExpungeCancel));
                        continue;
                    }
                    else
                    {
                        ret = onExpungeTrashcan(hobj);
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }

        // The total is the static expungeCount. It counts the objects reported by each expunge,
        // children included, not the number of handles.
        printMessage( DSPriority.INFO, getMessage(msgExpungeTotalSucceed, expungeCount + ""));
    }

    /**
     * Works on the handles given on the command line. Each handle removed from the set counts as
     * handled, and whatever is left at the end is reported as absent from the trashcan.
     */
    private void expungeSelected(HashSet handles) throws DSException
    {
        String handle = null;
        DSHandle hobj;
        int ret, i;

        for (Iterator it = handles.iterator(); it.hasNext(); )
        {
            try
            {
                hobj = null;
                handle = (String)it.next();
                // The prompt comes before the handle is parsed or looked up, so the user may be
                // asked about a string that turns out not to be a deleted object.
                if (yesToAll || (hasOption("-q")))
                {
                    ret = -1;
                }
                else
                {
                    ret = myconfirm(getMessage(msgExpungeConfirm, handle));
                    if (ret == 0)
                    {
                        printMessage( DSPriority.INFO, getMessage( msgExpungeCancel));
                        // A refused handle is removed so it is not later reported as missing.
                        it.remove();
                        continue;
                    }
                }

                try
                {
                    hobj = new DSHandle(handle);
                    // A handle that parses but has no deleted object behind it stays in the set
                    // and is reported as missing below. A parse or lookup exception does the same
                    // after a warning.
                    if (dssession.getDeletedObject(hobj, null) == null) continue;
                }
                catch (Exception ex) {
                    printMessage( DSPriority.WARN,
                                  "create handle="+handle +" failed");
                    continue;
                }

                ret = onExpungeTrashcan(hobj);
                // A positive count or -1 (already expunged or failed, see onExpungeTrashcan)
                // removes the handle. A return of 0 keeps it, so it is also listed as missing.
                if (ret > 0 || ret == -1) it.remove();
            }
            catch (Exception e) {
            }
        }

        // Removing handles during the first loop went through it.remove(), so this second pass
        // sees only the handles that were never resolved.
        if ( ! handles.isEmpty()) {
            for (Iterator it = handles.iterator(); it.hasNext(); )
            {
                handle = (String)it.next();
                printMessage(DSPriority.WARN, handle +
                             " does not exist in trashcan.");
            }
        }

        printMessage( DSPriority.INFO, getMessage(msgExpungeTotalSucceed, expungeCount + ""));
    }

    /**
     * Like expungeExpired but with no age filter: every entry of the delete list is offered for
     * expunging. Any exception for one item drops only that item.
     */
    private void expungeAll() throws DSException
    {
        String[] allContainerLinks = getAllContainerLinkTypes();

        String[] props = {"modified_date", "title", "create_date"};
        DSSelectSet deletedPropSet = new DSSelectSet(props);
        DSDeletedObjectInfoIterator deletedItemList =
            dssession.getDeletedObjectsDeleteList(deletedPropSet, null);

        while(deletedItemList.hasNext())
        {
            try
            {
                DSDeletedObjectInfo deletedItem = deletedItemList.nextInfo();
                DSHandle hobj = deletedItem.getHandle();

                int ret = -1;

                if (yesToAll || (hasOption("-q")))
                {
                    ret = onExpungeTrashcan(hobj);
                }
                else
                {
                    ret = myconfirm( getMessage(msgExpungeConfirm, hobj.toString()));
                    if (ret == 0)
                    {
                        printMessage( DSPriority.INFO, getMessage(msgExpungeCancel));
                        continue;
                    }
                    else
                    {
                        ret = onExpungeTrashcan(hobj);
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }

        printMessage( DSPriority.INFO, getMessage(msgExpungeTotalSucceed, expungeCount + ""));
    }

    /**
     * Prints one line per trashcan item, or full CSV rows when -f is given, and then the count of
     * items shown. PROMPT_TOP reads the delete list, while PROMPT_ALL and PROMPT_EXPIRED read
     * getDeletedObjects.
     */
    private void listContent(final int type) throws DSException
    {
        String[] allContainerLinks = getAllContainerLinkTypes();
        String[] props = { "modified_date", "title", "create_date" };
        DSSelectSet deletedPropSet = new DSSelectSet(props);
        DSDeletedObjectInfoIterator deletedItemList;

        if (type == PROMPT_TOP)
            deletedItemList = dssession.getDeletedObjectsDeleteList(deletedPropSet, null);
        else
            deletedItemList = dssession.getDeletedObjects(deletedPropSet);

        // Get trash expiration interval
        long intval = 0;
        long curTime = System.currentTimeMillis();

        if (type == PROMPT_EXPIRED) {
            intval = getTrashExpireInterval();
            // With a zero expiry interval the expired listing ends here, before any header or
            // total is printed.
            if (intval == 0) return;
            printMessage("intval = [" + intval + "]");
        }

        int nbObjs = 0;
        // The header goes to the console, and also to the file when csvOut was opened in run. Each
        // copy is preceded by a line separator.
        if (hasOption(csvOption))
        {
            System.out.println(LINESEPARATOR +
                "handle,title,owner,create date,appeared in,parent handle,deleted by,date deleted");
            if (csvOut != null)
            {
                csvOut.println(LINESEPARATOR +
                    "handle,title,owner,create date,appeared in,parent handle,deleted by,date deleted");
            }
        }

        // nbObjs counts only the items that pass the expiry filter, so it can be lower than the
        // server's total shown in the final debug line.
        while (deletedItemList.hasNext())
        {
            DSDeletedObjectInfo deletedItem = deletedItemList.nextInfo();
            DSHandle hobj = deletedItem.getHandle();

            if (type == PROMPT_EXPIRED)
            {
                long modTime = ((Date)deletedItem.getPropValue("modified_date")).getTime();
                printMessage("dif=" + (curTime - modTime) + " exp=" + (intval*hourInMilliSeconds) );
                if (curTime - modTime < (intval*hourInMilliSeconds)) continue;
            }

            if (hasOption(csvOption))
            {
                // Assembles the columns in header order. The title is CSV-encoded, and the owner
                // and deleted-by columns take the title of the first linked User found through the
                // owner and modifiedBy links.
                StringBuffer buf = new StringBuffer();
                    //handle
                    buf.append(hobj + ",");

                    //title
                    buf.append(XML2CSV.encode((String)deletedItem.getPropValue("title")) + ",");

                    //owner
                    DSLinkDeletedIterator linkdtleList =
                        dssession.getDestinationsLinkPairsDeleted(
                            new DSHandle[] { hobj },
                            new String[] { "owner" }, 1, false,
                            new String[] { "User" }, DSSelectSet.ALL_PROPERTIES);

                    if (linkdtleList.hasNext())
                    {
                        DSLinkDeletedItem vo = linkdtleList.nextObject();
                        buf.append(vo.getLinkedObjectPropValue("title") + ",");
                    }

                    //create date
                    buf.append(deletedItem.getPropValue("create_date") + ",");

                    //parents
                    String[] parenttitlesHandles = joinParentTitlesHandles(dssession, hobj);
                    // Element 0 holds the joined parent titles and element 1 the matching handles,
                    // in the same order.
                    buf.append(parenttitlesHandles[0] + ",");

                    //parents' handles
                    buf.append(parenttitlesHandles[1] + ",");

                    //delete by
                    linkdtleList =
                        dssession.getDestinationsLinkPairsDeleted(
                            new DSHandle[] { hobj },
                            new String[] { "modifiedBy" }, 1, false,
                            new String[] { "User" }, DSSelectSet.ALL_PROPERTIES);

                    if (linkdtleList.hasNext())
                    {
                        DSLinkDeletedItem vo = linkdtleList.nextObject();
                        buf.append(vo.getLinkedObjectPropValue("title") + ",");
                    }

                    //deleted date
                    buf.append(deletedItem.getPropValue("modified_date"));

                    // Each row is echoed to the console as well as written to the file.
                    System.out.println(buf.toString());
                    if (csvOut != null)
                    {
                        csvOut.println(buf.toString());
                    }
            }
            else
            {
                printMessage(DSPriority.INFO,
                             "handle=" + hobj + ",title=" + deletedItem.getPropValue("title"));
            }
            nbObjs++;
        }

        // clean up and close files
        System.out.println(LINESEPARATOR);

        // The writer is closed here, so only one listing can be written per opened file.
        if (csvOut != null) {
            csvOut.println(LINESEPARATOR);
            csvOut.flush();
            csvOut.close();
        }
        printMessage( DSPriority.INFO, getMessage(msgListTotal, nbObjs+ ""));
        printMessage( DSPriority.DEBUG, "There are a total of " +
                      dssession.getDeletedObjectCount() +
                      " objects in trashcan including Version and Rendition.");
    }

    /**
     * Collects the parents of a deleted item through containment, bulletin and event links into
     * Collection, Calendar or BulletinBoard objects. It returns {titles, handles}, each joined
     * with commas and passed through XML2CSV.applyDelimiter, or {"", ""} when there are none.
     */
    private String[] joinParentTitlesHandles(DSSession dss, DSHandle child)
            throws DSException
    {
        int cnt = 0;
        StringBuffer sbTitles = new StringBuffer();
        StringBuffer sbHandles = new StringBuffer();
        String[] linktypes = { "containment",
                               "bulletin",
                               "event" };
        String[] destcls = { "Collection",
                             "Calendar",
                             "BulletinBoard" };

        // The first query passes true as its fourth flag. A DSException from it is only logged at
        // debug level, so the second query still runs.
        try {
            DSLinkDeletedIterator dsldi =
            dss.getSourcesLinkPairsDeleted(new DSHandle[] { child },
                                           linktypes, false, true,
                                           destcls, DSSelectSet.ALL_PROPERTIES);
            while (dsldi.hasNext())
            {
                DSLinkDeletedItem linkdeleteditem = dsldi.nextObject();

                String tmp =
                    (String)linkdeleteditem.getLinkedObjectPropValue("title");
                sbTitles.append(
                            XML2CSV.encodeDoubleQuotes(tmp)
                            + ",");
                sbHandles.append(linkdeleteditem.getLinkedObjectHandle().
                                                 toExternalForm() + ",");
                cnt++;
            }
        } catch (DSException e) {
            _dscLog.debug(child.toExternalForm() +
                          " encountered (workaround AR5567): " + e.getMessage());
        }

        // The second query differs only in that flag being false. Its results are appended after
        // the first query's results, and its exceptions propagate to the caller.
        DSLinkDeletedIterator dsldi_a =
            dss.getSourcesLinkPairsDeleted(new DSHandle[] { child },
                                           linktypes, false, false,
                                           destcls, DSSelectSet.ALL_PROPERTIES);

        while (dsldi_a.hasNext())
        {
            DSLinkDeletedItem linkdeleteditem = dsldi_a.nextObject();

            String tmp =
                (String)linkdeleteditem.getLinkedObjectPropValue("title");
            sbTitles.append(
                        XML2CSV.encodeDoubleQuotes(tmp)
                        + ",");
            sbHandles.append(linkdeleteditem.getLinkedObjectHandle().
                                             toExternalForm() + ",");
            cnt++;
        }

        String[] ret = null;
        if (cnt <= 0)
        {
            ret = new String[] { "", "" };
        }
        else
        {
            // Every entry ends with a comma, so the last one is trimmed. For example, parents "A"
            // and "B" build "A,B," and become "A,B" before applyDelimiter.
            sbTitles.deleteCharAt(sbTitles.length() - 1);
            sbHandles.deleteCharAt(sbHandles.length() - 1);

            ret = new String[2];
            ret[0] = XML2CSV.applyDelimiter(sbTitles.toString());
            ret[1] = XML2CSV.applyDelimiter(sbHandles.toString());
        }

        return ret;
    }


    /**
     * Offers every entry of the delete list for restoring. This loop has no per-item catch, so a
     * DSException from the iterator ends the routine. Failures inside onRestoreTrashcan come back
     * as -1 instead.
     */
    private void restoreAll() throws DSException
    {
        String[] allContainerLinks = getAllContainerLinkTypes();

        String[] props = {"modified_date", "title", "create_date"};
        DSSelectSet deletedPropSet = new DSSelectSet(props);
        DSDeletedObjectInfoIterator deletedItemList =
            dssession.getDeletedObjectsDeleteList(deletedPropSet, null);

        while(deletedItemList.hasNext())
        {
            DSDeletedObjectInfo deletedItem = deletedItemList.nextInfo();
            DSHandle hobj = deletedItem.getHandle();
            int ret = -1;

            if (yesToAll || (hasOption("-q")))
            {
                ret = onRestoreTrashcan(hobj);
            }
            else
            {
                ret = myconfirm( getMessage(msgRestoreConfirm, hobj.toString()));
                if (ret == 0)
                {
                    printMessage( DSPriority.INFO, getMessage(msgRestoreCancel));
                }
                else
                {
                    ret = onRestoreTrashcan(hobj);
                }
            }
        }

        printMessage( DSPriority.INFO, getMessage(msgRestoreTotalSucceed, restoreCount + "") );
    }

    /**
     * Mirrors expungeSelected for restoring. Refused handles and handles whose restore returns a
     * positive count or -1 are removed. Handles that cannot be parsed or found, or that restore 0
     * objects, are reported as missing.
     */
    private void restoreSelected(HashSet handles) throws DSException
    {
        String handle = null;
        DSHandle hobj;
        int ret, i;

        for (Iterator it = handles.iterator(); it.hasNext(); )
        {
            handle = (String)it.next();

            if ( ! (yesToAll || (hasOption("-q")))) {
                ret = myconfirm(getMessage(msgRestoreConfirm, handle));
                if (ret == 0)
                {
                    printMessage( DSPriority.INFO, getMessage( msgRestoreCancel));
                    it.remove();
                    continue;
                }
            }

            try
            {
                hobj = null;
                hobj = new DSHandle(handle);
                if (dssession.getDeletedObject(hobj, null) == null) continue;
            }
            catch (Exception ex)
            {
                printMessage( DSPriority.WARN,
                              "create handle="+handle +" failed");
                continue;
            }

            ret = onRestoreTrashcan(hobj);
            if (ret > 0 || ret == -1) {
                it.remove();
            }
        }

        // Only the unresolved handles remain here, because the loop removed the handled ones
        // through the iterator.
        if ( ! handles.isEmpty())
            for (Iterator it = handles.iterator(); it.hasNext(); ) {
                handle = (String)it.next();
                printMessage(DSPriority.WARN, handle +
                             " does not exist in trashcan.");
            }

        printMessage( DSPriority.INFO, getMessage(msgRestoreTotalSucceed, restoreCount + ""));

    }


    /**
     * Restores only items at least the expiry interval old, using the same modified_date
     * comparison as expungeExpired. With a zero interval it prints the running total and returns.
     */
    private void restoreExpired() throws DSException
    {
        long intval = getTrashExpireInterval();

        if (intval == 0)
        {
            printMessage( DSPriority.INFO, getMessage(msgRestoreTotalSucceed, restoreCount + "") );
            return;
        }
        printMessage("intval = [" + intval + "]");

        String[] allContainerLinks = getAllContainerLinkTypes();

        String[] props = {"modified_date", "title", "create_date"};
        DSSelectSet deletedPropSet = new DSSelectSet(props);
        DSDeletedObjectInfoIterator deletedItemList =
            dssession.getDeletedObjectsDeleteList(deletedPropSet, null);

        long curTime = System.currentTimeMillis();
        while(deletedItemList.hasNext())
        {
            DSDeletedObjectInfo deletedItem = deletedItemList.nextInfo();
            DSHandle hobj = deletedItem.getHandle();

            long modTime = ((Date)deletedItem.getPropValue("modified_date")).getTime();

            if (curTime - modTime < (intval*hourInMilliSeconds))
                continue;

            int ret = -1;
            if (yesToAll || (hasOption("-q")))
            {
                ret = onRestoreTrashcan(hobj);
            }
            else
            {
                ret = myconfirm( getMessage(msgRestoreConfirm, hobj.toString()));
                if (ret == 0)
                {
                    printMessage( DSPriority.INFO, getMessage(msgRestoreCancel));
                    continue;
                }
                else
                {
                    ret = onRestoreTrashcan(hobj);
                }
            }
        }

        printMessage( DSPriority.INFO, getMessage(msgRestoreTotalSucceed, restoreCount + "" ) );
    }

    /**
     * Expunges one handle and its children. It returns the server's object count (0 if no report
     * comes back), or -1 when the object no longer exists or the server raises a DSException.
     * Callers use -1 to drop the handle from the missing list.
     */
    private int onExpungeTrashcan(DSHandle handle)
    {
        int expungedObjectCount = 0;

        try {
            DSExpungeReport dsexrp = null;

            printMessage("Expunge " + handle.toExternalForm() + " and its children.");

            dsexrp = dssession.expungeObject(handle, DSSelectSet.NO_PROPERTIES);
            if ( dsexrp != null )
            {
                // The report's count, not 1, is added to the total, because one expunge can remove
                // several objects.
                expungedObjectCount = dsexrp.expungedObjectCount();
                expungeCount += expungedObjectCount;

                if ( expungedObjectCount > 0 )
                {
                    printMessage( DSPriority.INFO, getMessage(msgExpungeSucceed,
                                               handle.toExternalForm()));
                }
            }
            else
            {
                printMessage( DSPriority.INFO, getMessage(msgExpungeFailed,
                                           handle.toExternalForm()));
            }
        }
        catch ( DbNoSuchObjectException ex )
        {
            printMessage( DSPriority.INFO,
                          "Object " + handle + " is already expunged, skip it." );
            return -1;
        }
        catch ( DSException ex )
        {
            printMessage(DSPriority.WARN,
                         "Delete " + handle + " failed, caught " + ex.toString());
            return -1;
        }

        return expungedObjectCount;
    }

    /**
     * Restores one handle. It adds the returned object count to restoreCount and returns it, or
     * returns -1 after logging when the server throws a DSException.
     */
    private int onRestoreTrashcan(DSHandle handle) throws DSException
    {
        int restoretmpCount = 0;

        try
        {
            restoretmpCount = dssession.restoreObject(handle);
            if (restoretmpCount > 0) {
                printMessage(DSPriority.INFO,
                             "Restore " + handle.toExternalForm() +
                             " and its children.");
            }

            restoreCount += restoretmpCount;
        }
        catch (DSException ex)
        {
            printMessage(DSPriority.WARN, "restore " + handle +
                                       " failed, caught " + ex.toString());
            return -1;
        }

        return restoretmpCount;
    }

    static final String trashcanListOption = "list";
    static final String trashcanRestoreOption = "restore";
    static final String trashcanExpungeOption = "expunge";

    /**
     * Message keys resolved by getMessage. The confirm keys take the handle text as their
     * argument, and the total keys take a count.
     */
    static final String msgExpungeConfirm = "dstrashcan.expungeconfirm";
    static final String msgRestoreConfirm = "dstrashcan.restoreconfirm";
    static final String msgRestoreCancel = "dstrashcan.restorecanceled";
    static final String msgExpungeCancel = "dstrashcan.expungecanceled";
    static final String msgNoObjProcessed = "dstrashcan.noobjprocessed";
    static final String msgExpungeTotalSucceed = "dstrashcan.expungetotalsucceed";
    static final String msgRestoreTotalSucceed = "dstrashcan.restoretotalsucceed";

    static final String msgExpungeSucceed = "dstrashcan.expungesucceed";
    static final String msgExpungeFailed = "dstrashcan.expungefailed";
    static final String msgListTotal = "dstrashcan.listtotal";
    static final String msgError = "err.format";

    /**
     * Running totals shared by every call in the process. They are added to but not reset in this
     * class.
     */
    static int expungeCount = 0;
    static int restoreCount = 0;

    /**
     * Selects which deleted items listContent reads: the delete list (top), all deleted objects,
     * or those older than the expiry interval.
     */
    public static final int PROMPT_TOP = 1;
    public static final int PROMPT_ALL = 2;
    public static final int PROMPT_EXPIRED = 3;
    /**
     * Values returned by myconfirm. Callers compare the result with 0 to detect a refusal.
     */
    public static final int TRASHCAN_YES = 1;
    public static final int TRASHCAN_NO = 0;
    public static final int TRASHCAN_YESTOALL = 2;
    /**
     * 60*60*1000 = 3,600,000 ms. It is multiplied by the interval in hours to get the age limit.
     */
    public static final long hourInMilliSeconds = 60*60*1000;

    public static final String TRASHCAN_ALL = "all";
    public static final String TRASHCAN_EXPIRED = "expired";
    public static final String TRASHCAN_TOP = "top";

    /**
     * Set by run from the argument keywords, and by myconfirm for yesToAll. Because they are
     * static, they outlive a single run.
     */
    private static boolean trashcanAll = false;
    private static boolean trashcanExpired = false;
    private static boolean trashcanTop = false;
    private static boolean yesToAll = false;

    public static String operation = null;
    /**
     * Option flag whose value names the CSV file, or "csv" for the default dstrashcan.csv.
     */
    static final String csvOption = "-f";
    private static File csvFile = null;
    /**
     * Opened in run for the list operation and closed at the end of listContent. It stays null
     * when -f is absent, which is why each write checks for null.
     */
    private static PrintWriter csvOut = null;
    public static final String LINESEPARATOR = java.lang.System.getProperty("line.separator");
}
