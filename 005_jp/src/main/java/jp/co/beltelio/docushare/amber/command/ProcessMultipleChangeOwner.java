/*
 * Deletes the user named by the request handle unless that user owns more than one object; in that
 * case it redirects to a UserDeleteWarning page for the handle instead. Before deleting, it stores
 * an empty HandleDataSet in session data under the key from HandleDataSet.createKey. After
 * deleting, it removes matching entries from the newest end of the HTTP session's history queue
 * and redirects to a DeleteResult page that reports one deletion.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;

public class ProcessMultipleChangeOwner implements WebCommand {
    /**
     * Delete the user, or warn if the user still owns objects.
     *
     * @param request the web request.
     */
    @Override
    public void run(final WebRequest request)
        throws DSWebException, DSException, ServletException {
        // get parameter
        DSHandle handle = request.getHandle();
        if (null == handle) {
            throw new DSWebIncompleteException("handle");
        }
        final DSSession dssession = request.getDSSession();
        // get user object
        DSObject userObject = dssession.makeEmptyObject(handle);
        // The cast requires the handle to name a user. Because the test is count > 1, a user
        // owning exactly one object is still deleted.
        long count = ((DSUser) userObject).getOwnedObjectCount();
        final boolean ownsStuff = count > 1;
        if (ownsStuff) {
            request.sendRedirect(
                    request.getCommandBase() + "UserDeleteWarning" + "/"
                            + handle.toString());
        } else {

                // An empty handle list is registered for this request id before the delete. Any
                // list earlier stored under the same key is replaced.
                List list = new VDFArrayList();
                HandleDataSet dataset = new HandleDataSet(list);
                String key = HandleDataSet.createKey();
                SessionDataManager.getInstance().put(
                        request.getId(),
                        key,
                        dataset);

                // key for deletion from history circular queue
                final String deletedUserString =
                        userObject.getHandle().toString();

                // The history cleanup runs only after this delete returns. A failing delete
                // throws, so no history is removed and no redirect is sent.
                dssession.deleteObject(
                        userObject.getHandle(),
                        new DSSelectSet());

                // try to remove any history actions associated with current object.  Don't record exception.
                // also remove ProcessMultipleChangeOwner actions;
                // at most 3 actions are checked
                removeDeletedUserFromHistoryQueue(
                        request,
                        deletedUserString);

                // redirect user to result page.
                request.sendRedirect(
                        request.getCommandBase()
                                + "DeleteResult"
                                + "/Deleted/1");
        }
    }

    /**
     * Drops recent history entries that refer to the deleted user or to this command, so the
     * history no longer offers them. Failures here are swallowed so they never block the redirect.
     */
    private void removeDeletedUserFromHistoryQueue(
        WebRequest request,
        String userHandleString) {
        // Any exception, including a bad cast of a queue element, ends the cleanup silently.
        try {
            HttpSession httpSession = request.getHttpSession();
            // With no HTTP session there is no history queue to clean.
            if (null == httpSession) {
                return; // non-HTTP session, or already invalidated
            }
            final Queue historyQueue =
                ((Queue) httpSession.getAttribute("docushare.historyCircularQueue"));
            if (null == historyQueue) {
                return;
            }

            ArrayList handleArrayList = new ArrayList();
            String sep = "\n";
            // The list from the queue, newest entry first, replaces the empty list created just
            // above.
            handleArrayList = historyQueue.getQueueMostRecentFirst();

            Iterator iter = handleArrayList.iterator();

            // Go through the action options queue and remove all actions associated with object getting deleted,
            // checking no more than 3
            int j = 0;
            // At most the three newest entries are examined. j counts every examined entry,
            // whether or not it matched.
            while (iter.hasNext() && j < 3) {
                VDFIteratorObject gettingToObject =
                    (VDFIteratorObject) iter.next();

                // this should only be a String
                String latest = (String) gettingToObject.getEnclosedObject();

                // Only the first newline-separated line of each entry is searched for the handle
                // string or the command name.
                String[] latestArray = latest.split(sep);

                if (null != latestArray
                            && 0 < latestArray.length
                            && (latestArray[0].indexOf(userHandleString) !=
                            -1
                            ||
                            latestArray[0].indexOf(
                                        "ProcessMultipleChangeOwner")
                                    != -1)) {
                    // Each match drops the newest item from the queue itself, not from the list
                    // being iterated.
                    historyQueue.queueRemoveMostRecent();
                }
                j++;
            }
        } catch (Exception ex) {
        }
    }

}
