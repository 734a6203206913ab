/*
 * Applies a batch of pending schema and label edits to the server and builds the admin page that
 * lists them. The edits are held in the session-scoped BrowseSession. processButtons checks which
 * submit button the request carries: a first submit either applies the edits with a later reindex,
 * or, when reindexNow is chosen, only raises confirmEnabled; a final submit applies them and
 * rebuilds the search index; clear-all drops them. submitPressed applies the change list, writes a
 * status text into mCompleteString, updates the small and large class-icon configurations, and
 * removes quick-search entries for removed properties and classes. The get* helpers render the
 * pending additions, modifications, removals and label changes as HTML select lists.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.amber.jmx.display.ClassIconsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.BrowseSession;
import com.cymelia.docushare.amber.util.QuickSearchUtility;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public abstract class GlobalUpdate extends ServicePage
{
    /**
     * Set true by processButtons when the first submit picked reindexNow; in that case nothing is
     * applied until a later request carries SubmitFinalButton.
     */
    protected boolean confirmEnabled = false;
    /**
     * Overwritten with the raw Reindex request parameter on every first-stage submit, so it can
     * become null when the parameter is absent.
     */
    protected String mReindex = "reindexLater";
    /**
     * Becomes true only after modifySchema returns without throwing in submitPressed; no shown
     * code sets it back to false.
     */
    protected boolean complete = false;
    /**
     * Status text shown after a submit, with some HTML break tags appended; submitPressed replaces
     * it with a fresh buffer on each run, so it reflects only the latest submit.
     */
    protected StringBuffer mCompleteString = new StringBuffer();
    /**
     * Result of the last modifySchema call; whether it is null decides indexallShowStatus, and its
     * lost index names are appended to the status text.
     */
    protected DSModifySchemaReport report = null;
    /**
     * Mirrors report != null after the latest apply; it chooses between rebuilding the index or
     * reporting reindexNotNeeded.
     */
    protected boolean indexallShowStatus = false;

    protected void process(HttpServletRequest aRequest,
                            HttpServletResponse aResponse)
                            throws ServletException
    {
        // no operation
    }

    /**
     * Buttons are checked in the order SubmitButton, SubmitFinalButton, ClearAllButton, so the
     * first one present wins and a request with none does nothing. A ServletException is rethrown
     * with its message only; every other failure becomes the throwable from redirect back to this
     * request's URI.
     */
    protected void processButtons(PageContext pageContext,
                                  HttpServletRequest request)
                                  throws ServletException
    {
        try
        {
            if (request.getParameter("SubmitButton") != null)
            {
                // A missing Reindex parameter leaves mReindex null, which takes the else branch
                // and applies the changes with a later reindex.
                mReindex = request.getParameter("Reindex");
                if (mReindex != null && mReindex.equals("reindexNow"))
                {
                    // Nothing is applied on this path; the edits stay pending in the BrowseSession
                    // until the final button is pressed.
                    confirmEnabled = true;
                }
                else
                {
                   // The literal is passed rather than mReindex, so any value other than
                   // reindexNow, including null, is handled as reindex later.
                   submitPressed(pageContext, "reindexLater");
                }
            }
            else if (request.getParameter("SubmitFinalButton") != null)
            {
                // The final step always asks for an immediate reindex, whatever mReindex holds.
                submitPressed(pageContext, "reindexNow");
            }
            else if (request.getParameter("ClearAllButton") != null)
            {

                // Expects a BrowseSession in session scope; if it is missing, the resulting
                // NullPointerException reaches the generic catch and is turned into a redirect.
                BrowseSession browseSession  =  (BrowseSession)
                 pageContext.getAttribute("browseSession",
                                           PageContext.SESSION_SCOPE);

                browseSession.clearAllSchemaChangeRequests(mDSSession, mLogger);
            }
        }
        catch (ServletException se)
        {
            throw new ServletException(se.getMessage());
        }
        catch (DSException dse)
        {
            throw redirect(request.getRequestURI(), dse);
        }
        catch (Exception e)
        {
            throw redirect(request.getRequestURI(), e);
        }
     }


    /**
     * Order matters: the content-indexing note is written first, then the change list is built and
     * applied, then the status text, icons and quick-search entries follow. Icons and quick search
     * are touched only if modifySchema did not throw.
     */
    private void submitPressed(PageContext pageContext, String reindex )
    throws Exception,
    DSException, ServletException
    {
        // check for any conflicts from items added to the schema
        DSSchemaChangeList schemaChanges = null;
        // Fresh buffer so text from an earlier submit on this page object is not repeated.
        mCompleteString = new StringBuffer();

        BrowseSession browseSession  =  (BrowseSession)
              pageContext.getAttribute("browseSession",
                                        PageContext.SESSION_SCOPE);
        // look for properties that have classContentIndexing enabled
        // and that also are are searchable or keywords set to true

        boolean reindexDueToContentIndexing = false;
        // A non-empty class string from the BrowseSession means a reindex is needed for content
        // indexing; the note goes first and the flag later suppresses the normal reindex-later
        // message.
        if (browseSession.hasClassContentIndexingChanged())
        {
            String classString = browseSession.getReindexRequirementForContentIndexing(mDSSession);
            if (classString.length() > 0)
            {
                mCompleteString.append(
                    getMessage("reindexLaterDueToContentIndexing",
                               new String[] {classString}));
                reindexDueToContentIndexing = true;
            }
        }

        // When this is null, nothing is applied: complete stays as it was and the status text
        // holds at most the content-indexing note.
        schemaChanges = browseSession.buildSchemaChangeList(mDSSession, mLogger);

        if (schemaChanges != null)
        {
            try
            {
                // Both icon configurations are loaded before the schema is changed, and both are
                // written back under the same "123" key further down.
                IConfigurable configurable =  getIConfigurable(
                                                   "classicons",
                                                   2);
                IConfigurable configurable2 =  getIConfigurable(
                                                   "large_classicons",
                                                   2);


                ClassIconsBean classIconBean = (ClassIconsBean)configurable.getConfig("123");
                ClassIconsBean largeClassIconBean = (ClassIconsBean)configurable2.getConfig("123");

                // modifySchema throws a DSException if we try to remove
                // a class and it already has instances, in that case
                // we do not want to remove the class icon.
                DSAdminSession adminSession = mDSSession.getAdminSession();

                // New classes, removed names and property changes are read from the change list
                // here; the icon loops and quick-search cleanup later use these arrays.
                DSClass newClasses[] = schemaChanges.getNewClasses(mDSSession);

                String removedClasses[] = schemaChanges.getRemovedClassNames();
                DSSchemaChangeList.PropChanges propChanges[] =  schemaChanges.getPropChanges();

                // for each new class:
                // if we are copying an existing class then get that class and
                //   use the icon from that class.
                // if we are not copying an existing class, then use the icon
                //   from the class of which this class is a subclass

                report = browseSession.modifySchema(mDSSession, schemaChanges, mAmberUtility, mLogger);

                // Reached only when modifySchema returned, so a failure leaves icons, quick search
                // and complete untouched.
                complete = true;

                // A report is returned only when schema changes were applied; a label-only change
                // needs no reindex, so both branches below then add "reindexNotNeeded".
                indexallShowStatus = (report != null);
                // Worked cases: reindexLater with the content-indexing note adds nothing more;
                // reindexLater without it adds reindexLaterComplete or reindexNotNeeded depending
                // on report. In the reindexNow path the content-indexing flag is not checked, so a
                // message is always added.
                if (reindex.equals("reindexLater")) // set to reindex later...
               {
                    if (!reindexDueToContentIndexing) // only report message
                                                      // if we(the admin) nevered
                                                      // in the current set
                                                      // of changes reserved the right
                                                      // to reindex
                  {
                       if (indexallShowStatus)
                      {
                         mCompleteString.append(getMessage("reindexLaterComplete"));
                      }
                       else
                      {
                         mCompleteString.append(getMessage("reindexNotNeeded"));
                      }
                   }
                  }
               else // reindex now...
               {
                  if (indexallShowStatus)
                  {
                        // The index is rebuilt synchronously inside this request, and only when a
                        // report came back.
                        adminSession.rebuildSearchIndex();
                        mCompleteString.append(getMessage("reindexNowComplete"));
                    }
                    else
                    {
                        mCompleteString.append(getMessage("reindexNotNeeded"));
                    }
                }
                
                // Lost index names are joined after the databaseIndexLost message; for example
                // {"a","b","c"} appends "a, b, c".
                if(report != null && report.dataChanged()) {
                  String[] lost = report.getLostIndexNames();
                  if(lost != null && lost.length > 0) {
                    mCompleteString.append("</br></br>");
                    mCompleteString.append(getMessage("databaseIndexLost"));
                    mCompleteString.append("</br>");                    
                    for(int i =0; i < lost.length; i++) {
                      mCompleteString.append(lost[i]);
                      // The separator is added after every name except the last, so there is no
                      // trailing comma.
                      if(i < (lost.length - 1)) {
                        mCompleteString.append(", ");
                      }
                    }
                    
                  }
                }
                
                // For each new class the small icon falls back in this order: keep an icon already
                // stored under its name, else copy the icon of the class it was cloned from, else
                // copy the icon of its original class name, else leave it without an icon.
                for (int x = 0; x <  newClasses.length; x++)
                {
                    String name         = newClasses[x].getName();
                    String clonedFromName   = newClasses[x].getClonedFrom();
                    String id        = null;

                    if (classIconBean.retrieveIcon(name) == null)
                    {
                        id = classIconBean.retrieveIcon(clonedFromName);
                        if ( id != null)
                        {
                            classIconBean.addIcon(name, id);
                        }
                        else
                        {
                            String originalName         = newClasses[x].getOriginalClassName();
                            id = classIconBean.retrieveIcon(originalName);
                            if ( id != null)
                            {
                                classIconBean.addIcon(name, id);
                            }

                        }

                    }
                    // The large icon set follows the same fallback independently, so the two sets
                    // can take their icons from different sources.
                    if (largeClassIconBean.retrieveIcon(name) == null)
                    {
                        id = largeClassIconBean.retrieveIcon(clonedFromName);
                        if ( id != null)
                        {
                            largeClassIconBean.addIcon(name, id);
                        }
                        else
                        {
                            String originalName         = newClasses[x].getOriginalClassName();
                            id = largeClassIconBean.retrieveIcon(originalName);
                            if ( id != null)
                            {
                                largeClassIconBean.addIcon(name, id);
                            }

                        }

                    }
                }

                // Icons of removed classes are deleted from both sets before the sets are written
                // back.
                for( int x = 0; x <  removedClasses.length; x++)
                {

                    classIconBean.deleteIcon(removedClasses[x]);
                    largeClassIconBean.deleteIcon(removedClasses[x]);
                }

                // The updated beans are stored first and the change events follow, so listeners
                // see the new icon sets.
                configurable.setConfig(classIconBean, "123");
                configurable2.setConfig(largeClassIconBean, "123");

                emitConfigChangedEvent("classicons");
                emitConfigChangedEvent("large_classicons");
                
                //
                // need to clean up the quicksearch setup if appropriate
                //
                if(mDSSession.isEnabled(74L)) {
                  // Quick-search cleanup covers every removed property of every PropChanges entry
                  // and then every removed class.
                  QuickSearchUtility util = new QuickSearchUtility(mDSSession);
                  int index = 0;
                  for(DSSchemaChangeList.PropChanges aChange : propChanges) {
                    String [] remove =  aChange.remove;
                    if(remove != null) {
                      for(String propName : remove) {
                        // The name is split at the first dot only: "a.b.c" removes property "b.c"
                        // from "a", and that prefix replaces aChange.className; a name with no dot
                        // is removed from the change's own class.
                        index = propName.indexOf(".");
                        if(index > -1) {
                          //
                          // we have vender_id.docushare.status
                          // so we need to only remove docushare.status
                          //
                          util.removeProperty(propName.substring(0,index), propName.substring(index+1));
                        } else {
                          util.removeProperty(aChange.className, propName);


                        }
                      }
                    }
                    
                  }
                  // Each class removed from the schema is also dropped from the quick-search
                  // setup.
                  for(String className : removedClasses) {
                    util.removeClass(className);
                  }

                }
            }
            catch(DSException e)
            {
                // Error code 1526 becomes a ServletException carrying the
                // cannot_remove_class_instances message; any other DSException propagates to
                // processButtons, which redirects.
                if (e.errorCode == 1526)
                {
                    throw new ServletException(getMessage("form.schema.error.cannot_remove_class_instances"));
                }
                else
                {
                    throw e;
                }
            }
        }
    }


    /**
     * Walks the keys of getAddProps() and lists the full name of every property to add in a
     * four-row select; null arrays are skipped and an empty key set gives an empty select.
     */
    protected String getAddtions(PageContext pageContext,
                                 HttpServletRequest request)
    {

        StringBuffer buf = new StringBuffer();
        BrowseSession browseSession  =  (BrowseSession)
              pageContext.getAttribute("browseSession",
                                        PageContext.SESSION_SCOPE);

        buf.append( "<SELECT size='4'>");

        Set keys = browseSession.getAddProps();
        Iterator i = keys.iterator();
        if (i != null)
        {
          while (i.hasNext())
          {
            DSPropDesc[] props = browseSession.getAddProps((String)i.next());
            if (props != null)
            {
              for (int k = 0; k < props.length; k++)
              {
                buf.append("<OPTION>").append(props[k].getFullName());
              }
            }
          }
        }
        buf.append("</SELECT>");

        return buf.toString();
    }

    /**
     * Same layout as getAddtions, but it reads the modify-property map, so each option shows a
     * DSPropDesc full name.
     */
    protected String getModifications(PageContext pageContext,
                                      HttpServletRequest request)
    {

        StringBuffer buf = new StringBuffer();
        BrowseSession browseSession  =  (BrowseSession)
              pageContext.getAttribute("browseSession",
                                        PageContext.SESSION_SCOPE);

        buf.append( "<SELECT size='4'>");

        Set keys = browseSession.getModifyProps();
        Iterator i = keys.iterator();
        if (i != null)
        {
          while (i.hasNext())
          {
            DSPropDesc[] props = browseSession.getModifyProps((String)i.next());
            if (props != null)
            {
              for (int k = 0; k < props.length; k++)
              {
                buf.append("<OPTION>").append(props[k].getFullName());
              }
            }
          }
        }
        buf.append("</SELECT>");

        return buf.toString();
    }


    /**
     * The remove map holds plain property-name strings, so each option is appended as it is rather
     * than through getFullName().
     */
    protected String getRemovals(PageContext pageContext,
                                 HttpServletRequest request)
    {

        StringBuffer buf = new StringBuffer();
        BrowseSession browseSession  =  (BrowseSession)
              pageContext.getAttribute("browseSession",
                                        PageContext.SESSION_SCOPE);

        buf.append( "<SELECT size='4'>");

        Set keys = browseSession.getRemoveProps();
        Iterator i = keys.iterator();
        if (i != null)
        {
          while (i.hasNext())
          {
            String[] props = browseSession.getRemoveProps((String)i.next());
            if (props != null)
            {
              for (int k = 0; k < props.length; k++)
              {
                buf.append("<OPTION>").append(props[k]);
              }
            }
          }
        }
        buf.append("</SELECT>");

        return buf.toString();
    }



    /**
     * The label reads Clear All when labels or the schema have pending changes, and Refresh
     * otherwise.
     */
    protected String getButtonLabel(PageContext pageContext,
                                    HttpServletRequest request)
    {
        String message = null;

        BrowseSession browseSession  =  (BrowseSession)
              pageContext.getAttribute("browseSession",
                                        PageContext.SESSION_SCOPE);

        LabelUtility util = browseSession.getLabelUtility();

        if ( util.haveLabelsChanged()   ||
            browseSession.hasSchemaChanged())
        {
            //button should read Clear All
            message = getMessage("clearAll");
        }
        else // button should read Refresh
        {
            message = getMessage("button.refresh");
        }

       return message;
    }


    /**
     * One option is added for each kind of pending non-property change, followed by one
     * non-breaking-space option that is always appended, so the select never renders empty.
     */
    protected String getLabelChanges(PageContext pageContext,
                                      HttpServletRequest request)
    {

        StringBuffer buf = new StringBuffer();
        BrowseSession browseSession  =  (BrowseSession)
              pageContext.getAttribute("browseSession",
                                        PageContext.SESSION_SCOPE);


        LabelUtility util = browseSession.getLabelUtility();

        buf.append( "<SELECT size='4'>");

        if (util.haveLabelsChanged())
        {
            buf.append("<OPTION>");
            buf.append(getMessage("form.labels"));
            buf.append("</OPTION>");
        }
        if (browseSession.hasSequenceChanged())
        {
            buf.append("<OPTION>");
            buf.append(getMessage("form.add.sequence"));
            buf.append("</OPTION>");
        }
        if (browseSession.hasRemoveSequenceChanged())
        {
            buf.append("<OPTION>");
            buf.append(getMessage("form.remove.sequence"));
            buf.append("</OPTION>");
        }

        if (browseSession.hasClassContentIndexingChanged())
        {
            buf.append("<OPTION>");
            buf.append(getMessage("form.change.classContentIndex"));
            buf.append("</OPTION>");
        }

        buf.append("<OPTION>").append("&#160;").append("</OPTION>");

        buf.append("</SELECT>");
        return buf.toString();
    }

    // ********** Classes ***********************
    protected String getClassAddtions(PageContext pageContext,
                                      HttpServletRequest request)
    {

        StringBuffer buf = new StringBuffer();
        BrowseSession browseSession  =  (BrowseSession)
              pageContext.getAttribute("browseSession",
                                        PageContext.SESSION_SCOPE);

        buf.append( "<SELECT size='4'>");

        // Each custom class name from the iterator becomes a closed option; no null check is made
        // on the iterator.
        Iterator i  = browseSession.getCustomClasses();

        while (i.hasNext())
        {
            String className = (String)i.next();
            buf.append("<OPTION>").append(className).append("</OPTION>");

        }
        buf.append("</SELECT>");

        return buf.toString();
    }

    /**
     * Merges the source, destination and container link class names in that order, dropping
     * repeats with a linear contains check. For example, sources [A,B], destinations [B,C] and
     * containers [A,D] give the options A, B, C, D.
     */
    protected String getClassModifications(PageContext pageContext,
                                           HttpServletRequest request)
    {

        StringBuffer buf = new StringBuffer();
        BrowseSession browseSession  =  (BrowseSession)
              pageContext.getAttribute("browseSession",
                                        PageContext.SESSION_SCOPE);

        buf.append( "<SELECT size='4'>");

        List modList = new ArrayList();

        Iterator i = browseSession.getSourceLinks();

        while (i.hasNext())
        {
            String className = (String)i.next();
            modList.add(className);
        }
        i = browseSession.getDestinationLinks();
        while (i.hasNext())
        {
            String className = (String)i.next();
            if (!modList.contains(className))
            {
                modList.add(className);
            }
        }
        i = browseSession.getContainerLinks();
        while (i.hasNext())
        {
            String className = (String)i.next();
            if (!modList.contains(className))
            {
                modList.add(className);
            }
        }
        for(int k =  0; k < modList.size(); k++)
        {
            buf.append("<OPTION>").append(modList.get(k));
        }
        buf.append("</SELECT>");

        return buf.toString();
    }


    protected String getClassRemovals(PageContext pageContext,
                                      HttpServletRequest request)
    {

        StringBuffer buf = new StringBuffer();
        BrowseSession browseSession  =  (BrowseSession)
              pageContext.getAttribute("browseSession",
                                        PageContext.SESSION_SCOPE);

        buf.append( "<SELECT size='4'>");

        // Each entry of the returned Object array is cast to String when it is appended.
        Object[] delArray = browseSession.getDeleteCustomClasses();

        for (int k = 0; k < delArray.length; k++)
        {
            buf.append("<OPTION>").append((String)delArray[k]);
        }
        buf.append("</SELECT>");

        return buf.toString();
    }




    // *********Script Helpers ***************
    protected String getHaveLabelsChangedText(HttpServletRequest request)
    {

        StringBuffer buf = new StringBuffer();
        // Any exception, such as a missing browseSession attribute, is turned into a redirect to
        // this request's URI.
        try
        {

            // Read from the request's session: this helper is given no page context.
            BrowseSession browseSession  =  (BrowseSession)
                  request.getSession().getAttribute("browseSession");

            LabelUtility util = browseSession.getLabelUtility();
            // The message is wrapped in bold italics, with the key chosen by whether the label
            // utility reports changes.
            buf.append("<b><i>");
            if (util.haveLabelsChanged())
            {
                buf.append(getMessage("form.schema.labelsChanged"));
            }
            else
            {
                buf.append(getMessage("form.schema.labelsNotChanged"));
            }
            buf.append("</i></b>");
        }
        catch(Exception e)
        {
            throw redirect(request.getRequestURI(), e);
        }

        return buf.toString();
    }

    /**
     * No state of its own is released; it only defers to ServicePage.cleanup.
     */
    protected void cleanup()
    {
        super.cleanup();

    }
}
