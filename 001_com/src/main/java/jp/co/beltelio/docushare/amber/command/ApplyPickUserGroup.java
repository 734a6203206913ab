/*
 * Applies one button action from a user/group picker page to a LinkChooser held in session data
 * for the object named by the request handle, then forwards to the next page. The chooser is
 * looked up per request id under a key from LinkChooser.createKey(), flagged in use while the
 * action runs, and flagged free again in a finally block. Add, remove, sort, filter, show-all and
 * show-favorites only change the chooser's lists. Apply writes the result to the object, drops the
 * stored chooser, may prune group ACL entries and pops the newest history entry. When no chooser
 * is stored, the method returns without forwarding.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.Chooser;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.LinkChooser;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
  * Class for "Collection/PickUserGroup".       <br>
  *                            <br>
  **/
    public class ApplyPickUserGroup implements WebCommand {
    /**
      * constructor.    <br>
      *                 <br>
      **/
    public ApplyPickUserGroup() {
    }

    /**
      * The main process processing.   <br>
      *                                <br>
      * @param req <tt>WebRequest</tt> object.  <br>
      * @exception <tt>DSWebExcption</tt>       <br>
      * @exception <tt>DSException</tt>         <br>
      * @exception javax.servlet.ServletException  <br>
      **/
    public void run(WebRequest req) throws DSWebException,DSException, javax.servlet.ServletException {

       // A missing handle fails as incomplete input, and a handle whose object cannot be fetched
       // fails with the "not_exist" info key, both before any session data is touched.
       DSHandle handle= req.getHandle();
        if (handle==null)
            throw new DSWebIncompleteException("handle");
        DSObject dsobj=req.getDSSession().getObject(handle,new DSSelectSet());
        if (dsobj==null)
            throw new DSWebInfoException("not_exist");

        String linkType=req.getParameter("linkType");
        String[] vparents = null;
        String vdfResult=null;
        String redirectThisPage=null;

        // The chooser is created elsewhere and only read here, so a request whose id has no stored
        // chooser falls through every branch and nothing is forwarded.
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = LinkChooser.createKey();
        String id = req.getId();
        LinkChooser dataset = (LinkChooser)dataMgr.get(id, key);
        if (dataset != null) {
            try {
                // The in-use flag is set before any parameter is read, so the finally block that
                // clears it covers every branch, including one that throws.
                dataset.setInUse(Chooser.true_string);

                String tabLink=req.getParameter("tabLink");

                // vparents become the path segments after the page name, so with tabLink "Props"
                // the forward becomes page/handle/Props, and without it just page/handle.
                if (tabLink!=null) {
                    vparents = new String[2];
                    vparents[0]=handle.toString();
                    vparents[1]=tabLink;
                } else {
                    vparents = new String[1];
                    vparents[0]=handle.toString();
                }
                
                // An absent redirectThisPage falls back to PickMemberForGroup.
                redirectThisPage = req.getParameter("redirectThisPage");
                if (redirectThisPage==null) {
                    redirectThisPage = "PickMemberForGroup";
                }
                    
                // The buttons are tested in a fixed order and only the first one present acts, so
                // a request carrying both DownArrowAdd and apply only adds; empty handle strings
                // in the lists are skipped.
                if (req.getParameterValues("DownArrowAdd") != null) {                   // ">" button (add image)
                    String[] add = req.getParameterValues("add_parents");
                    if (add != null && add.length > 0) {
                        for (int i=0; i<add.length; i++) {
                            if (add[i].length() > 0) {
                                dataset.add((new DSHandle(add[i])));
                            }
                        }
                    }
                }
                else
                if (req.getParameterValues("UpArrowRemove") != null) {                  // "<" button (remove image)
                    String[] remove = req.getParameterValues("remove_parents");
                    if (remove != null && remove.length > 0) {
                        for (int i=0; i<remove.length; i++) {
                            if (remove[i].length() > 0) {
                                dataset.remove(new DSHandle(remove[i]));
                            }
                        }
                    }
                }
                else
                if (req.getParameter("go_sort") != null) {                              // sort button
                    if (dataset != null) {
                        dataset.sort(req.getDSSession(), req.getParameter("sortBy"));
                    }
                }
                else
                if (req.getParameter("filter") != null) {                               // Filter button
                    String value = req.getParameter("string_value1");
                    dataset.setDisplayClass(req.getParameter("displayClass"));
                    DSSearchResultSet resultSet = null;

                    // For subscriber links the search passes the receiveSubscriptions property
                    // name as an extra argument; any other linkType searches with the value alone.
                    if ("subscriber".equals(linkType)) {
                        resultSet = dataset.searchUsersGroups
                            (req.getDSSession(), value, "com.cymelia.docushare.receiveSubscriptions");

                    } else {
                        resultSet = dataset.searchUsersGroups(req.getDSSession(), value);
                    }
                    // The iterator is taken before the chooser is reset and is read by
                    // initAllPossibles, so the result set can only be closed after that call.
                    DSResultIterator resultIter = resultSet.iterator();
                    dataset.initialize();
                    dataset.initAllPossibles(dsobj, resultIter,
                                             req.getParameter("sortBy"));
                    resultSet.close();
                }
                else

                if (req.getParameter("showAll") != null) {                              // all fviewable collection button
                    // Show-all resets the chooser and refills it from the object itself with the
                    // true flag, not from a search result.
                    dataset.setDisplayClass(req.getParameter("displayClass"));
                    dataset.initialize();
                    dataset.initAllPossibles(dsobj, true,
                                             req.getParameter("sortBy"));



                }
                else if (req.getParameter("showFavorites") != null) {
                    // Favorites follow the same subscriber rule as the filter and are loaded
                    // before the chooser is reset, then used to refill it.
                    dataset.setDisplayClass(req.getParameter("displayClass"));
                    DSObject[] collections = null;

                    if ("subscriber".equals(linkType)) {
                        collections = dataset.getFavorites
                            (req.getDSSession(), dsobj, "com.cymelia.docushare.receiveSubscriptions");

                    } else {
                        collections = dataset.getFavorites(req.getDSSession(), dsobj);
                    }
                    dataset.initialize();
                    dataset.initAllPossibles(
                                            req.getDSSession(), collections, req.getParameter("sortBy"));
                }
                else
                if (req.getParameter("apply") != null) {
                    // When vdf_results is given here, it becomes the whole forward target and the
                    // page path built below is not used.
                    vdfResult = req.getParameter("vdf_results");
                    DSSession dsSession = req.getDSSession();
                    // update stores the chooser's chosen handles on the object according to
                    // linkType, before any ACL change is made.
                    dataset.update(dsSession, dsobj, linkType);

                    // For groups with multiple managers enabled, handles taken out of the chooser
                    // also lose their ACL entries, except the owner, whose handle is dropped from
                    // the list first; only its first match is removed.
                    if (dsobj.isTypeOf("Group")) {

                        if (ConfigManager.getInstance().
                            getDSConfig().enableMultipleGroupManagers(
                            req.getLoginPrincipal(), dsSession)) {

                            ArrayList sl = dataset.getRemove(dsSession);
                            if ((sl != null) && (sl.size() > 0)) {
                                DSObject owner = dsobj.getOwner(DSSelectSet.NO_PROPERTIES);
                                DSHandle ownerHandle = owner.getHandle();

                                for (int i = 0; i < sl.size(); i++) {
                                    if (ownerHandle.equals(sl.get(i))) {
                                        sl.remove(i);
                                        break;
                                    }
                                }
                                DSHandle[] removeAcl = new DSHandle[sl.size()];
                                sl.toArray(removeAcl);
                                dsobj.removeAclEntries(removeAcl, false, true);
                            }
                        }
                    }

                    // The stored chooser is discarded after apply, so the next visit starts from
                    // fresh data, while the local reference still gets its in-use flag cleared in
                    // finally.
                    dataMgr.remove(id, key);

                    if (tabLink!=null) {
                        vparents = new String[2];
                        vparents[0]=handle.toString();
                        vparents[1]=tabLink;
                    } else {
                        // After apply without tabLink the path always ends in Members, so a group
                        // with handle H forwards to ServicesLib/H/Members.
                        vparents = new String[2];
                        vparents[0]=handle.toString();
                        vparents[1]= "Members";
                    }

                    redirectThisPage = "ServicesLib";
                    
                    // The newest history entry is dropped so back navigation skips the picker; any
                    // failure here is swallowed so the forward still happens.
                    try {
                        HttpSession session = req.getHttpSession();
                        if (session != null) {
                            Queue lv = (Queue)session.getAttribute("docushare.historyCircularQueue");
                            if (lv != null) {
                                lv.queueRemoveMostRecent();
                            }
                        }
                    }
                    catch (Exception e) {
                    }
                }
                
                // Example: with no apply, no redirectThisPage and vdf_results=X, the target is
                // PickMemberForGroup/handle?vdf_results=X.
                StringBuffer forwardTo = new StringBuffer();
                if(vdfResult != null)
                    forwardTo.append(vdfResult);
                else {
                    forwardTo.append(redirectThisPage); //redirect to the last details page
                    for (int i = 0; i < vparents.length; i++) {
                        forwardTo.append("/").append(vparents[i]);
                    }
                    String vdfResults = req.getParameter("vdf_results");
                    if (vdfResults!=null)
                        forwardTo.append("?vdf_results=").append(vdfResults);
                }
                req.forward(forwardTo.toString());
            } finally {
                // The in-use flag is cleared whether the branch forwarded or threw, so a failed
                // request does not leave the chooser marked busy.
                dataset.setInUse(Chooser.false_string);
            }
        }
    }
}
