package com.cymelia.docushare.amber.pages.admin.tags;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.workflow.DSWorkflowBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * File: ListWorkflowsFilterTag.java
 * This tag is used to write out the filter elements for the list workflows page.
 * The first row is for selecting the different kinds of workflows (active, done, etc).
 * The second row is for listing the actual workflows.
 * The third row is for the action buttons (Activate, Instantiate, etc).
 *
 */
public class ListWorkflowsFilterTag extends TagSupport
{
   //Filter Values
   // Workflows have five states: ready, active, done, abort, and passive
   private boolean isActive = false;
   private boolean isCompleted = false;
   private boolean isUnactivated = false;
   private boolean isAborted = false;
   private boolean hasAbortedTasks = false;
   private boolean isTemplate = false;

   private Locale mLocale = null;

   //This is a list of com.cymelia.docushare.workflow.DSWorkflowBean
   private ArrayList mListWorkflowBeans;

   //Paging values
   private int mPageStart = 0;
   private int mPageEnd = 0;
   private int mPageSize = 0;
   private int mTotalCount = 0;

   //This is a list of the subject strings, one per workflow bean
   private ArrayList mListSubjects;
   private DSSession dsSession = null;

   public DSSession getDsSession()
   {
       return dsSession;
   }

   public void setDsSession(DSSession dsSession)
   {
       this.dsSession = dsSession;
   }

   /**
    * Passes in the isActive filter state.
    * @param val isActive filter state.
    */
   public void setIsActive(boolean val)
   {
      isActive = val;
   } //setIsActive

   /**
    * Gets the current isActive filter.
    * @return isActive filter state.
    */
   public boolean getIsActive()
   {
      return isActive;
   } //getIsActive

   /**
    * Passes in the isCompleted filter state.
    * @param val isCompleted state.
    */
   public void setIsCompleted(boolean val)
   {
      isCompleted = val;
   } //setIsCompleted

   /**
    * Gets the current isCompleted filter.
    * @return isCompleted filter state.
    */
   public boolean getIsCompleted()
   {
      return isCompleted;
   } //getIsCompleted

   /**
    * Passes in the isUnactivated filter state.
    * @param val isUnactivated filter state.
    */
   public void setIsUnactivated(boolean val)
   {
      isUnactivated = val;
   } //setIsUnactivated

   /**
    * Gets the current isUnactivated filter.
    * @return isUnactivated state.
    */
   public boolean getIsUnactivated()
   {
      return isUnactivated;
   } //getIsUnactivated

   /**
    * Passes in the isAborted filter state.
    * @param val isAborted filter state.
    */
   public void setIsAborted(boolean val)
   {
      isAborted = val;
   } //setIsAborted

   /**
    * Gets the current isAborted filter.
    * @return isAborted state.
    */
   public boolean getIsAborted()
   {
      return isAborted;
   } //getIsAborted

   /**
    * Passes in the hasAbortedTasks filter state.
    * @param val hasAbortedTasks filter state.
    */
   public void setHasAbortedTasks(boolean val)
   {
      hasAbortedTasks = val;
   } //setHasAbortedTasks

   /**
    * Gets the current hasAbortedTasks filter.
    * @return hasAbortedTasks state.
    */
   public boolean getHasAbortedTasks()
   {
      return hasAbortedTasks;
   } //getHasAbortedTasks

   /**
    * Passes in the isTemplate filter state.
    * @param val isTemplate filter state.
    */
   public void setIsTemplate(boolean val)
   {
      isTemplate = val;
   } //setIsTemplate

   /**
    * Gets the current isTemplate filter.
    * @return isTemplate state.
    */
   public boolean getIsTemplate()
   {
      return isTemplate;
   } //getIsTemplate

   /**
    * Passes the locale into the tag.
    * @param locale The locale to set.
    */
   public void setLocale(Locale locale)
   {
      mLocale = locale;
   }

   /**
    * Gets the current locale that was set.
    * @return The locale.
    */
   public Locale getLocale()
   {
      return mLocale;
   }

   /**
    * Passes in the paging starting index.
    * @param val Starting index.
    */
   public void setPageStart(int val)
   {
      mPageStart = val;
   } //setPageStart

   /**
    * Gets the current start paging index.
    * @return Starting index.
    */
   public int getPageStart()
   {
      return mPageStart;
   } //getPageStart

   /**
    * Passes in the paging ending index.
    * @param val index.
    */
   public void setPageEnd(int val)
   {
      mPageEnd = val;
   } //setPageEnd

   /**
    * Gets the current paging ending index.
    * @return ending index.
    */
   public int getPageEnd()
   {
      return mPageEnd;
   } //getPageEnd

   /**
    * Passes in the paging size.
    * @param val page size.
    */
   public void setPageSize(int val)
   {
      mPageSize = val;
   } //setPageSize

   /**
    * Gets the total count for this query.
    * @return Total count
    */
   public int getTotalCount()
   {
      return mTotalCount;
   } //getTotalCount

   /**
    * Set the total count for this query.
    * @param val Total count.
    */
   public void setTotalCount(int val)
   {
      mTotalCount = val;
   } //setTotalCount

   /**
    * Gets the list of com.cymelia.docushare.workflow.DSWorkflowBean.
    * @return ArrayList of com.cymelia.docushare.workflow.DSWorkflowBean.
    */
   public ArrayList getWorkflowBeans()
   {
      return mListWorkflowBeans;
   } //getWorkflowBeans

   /**
    * Passes in the list of com.cymelia.docushare.workflow.DSWorkflowBean.
    * @param list List of com.cymelia.docushare.workflow.DSWorkflowBean.
    */
   public void setWorkflowBeans(ArrayList list)
   {
      mListWorkflowBeans = list;
   } //setWorkflowBeans

   /**
    * Gets the list of subject strings.
    * @return ArrayList of subject strings.
    */
   public ArrayList getWorkflowSubjects()
   {
      return mListSubjects;
   } //getWorkflowSubjects

   /**
    * Passes in the list of subject strings.
    * @param list List of subject strings.
    */
   public void setWorkflowSubjects(ArrayList list)
   {
      mListSubjects = list;
   } //setWorkflowSubjects

   /**
    * Gets the current paging size.
    * @return paging size.
    */
   public int getPageSize()
   {
      return mPageSize;
   } //getPageSize

   //Generate the html for the filter
   @Override
   public int doEndTag() throws JspException
   {
      try
      {
         JspWriter out = pageContext.getOut();

         // This form is closed inside printFooter, not here, so both branches below must call
         // printFooter or the markup is left with an open form.
         out.println("<form method=\"post\" name=\"ListWorkflowsPage\" action=\"ListWorkflowsPage.jsp\">");
         //Paging values
         out.println("<input type=\"hidden\" name=\"PageSize\" value=\"" + mPageSize + "\">");
         out.println("<input type=\"hidden\" name=\"PageStart\" value=\"" + mPageStart + "\">");
         out.println("<input type=\"hidden\" name=\"PageEnd\" value=\"" + mPageEnd + "\">");

         //Form, top row - filter settings
         out.println("<table border='1' cellpadding='1' cellspacing='1'><tr><td nowrap='nowrap'>");
         out.println(" <input type=\"checkbox\" name=\"Active\"" + (isActive ? " checked='checked'>"  : ">" ));
         out.println(XSLTMessage.getMessage("service.workflow.active", mLocale));
         out.println("</td><td nowrap='nowrap'>");
         out.println(" <input type=\"checkbox\" name=\"Completed\"" + (isCompleted ? " checked='checked'>"  : ">" ));
         out.println(XSLTMessage.getMessage("service.workflow.completed", mLocale));
         out.println("</td><td nowrap='nowrap'>");
         out.println(" <input type=\"Checkbox\" name=\"Unactivated\"" + (isUnactivated ? " checked='checked'>"  : ">" ));
         out.println(XSLTMessage.getMessage("service.workflow.unactivated", mLocale));
         out.println("</td><td nowrap='nowrap'>");
         out.println(" <input type=\"Checkbox\" name=\"Aborted\"" + (isAborted ? " checked='checked'>"  : ">" ));
         out.println(XSLTMessage.getMessage("service.workflow.aborted", mLocale));
         out.println("</td><td nowrap='nowrap'>");
         out.println(" <input type=\"Checkbox\" name=\"AbortedTasks\"" + (hasAbortedTasks ? " checked='checked'>": ">"));
         out.println(XSLTMessage.getMessage("service.workflow.hasAbortedTasks", mLocale));
         out.println("</td><td nowrap='nowrap'>");
         out.println(" <input type=\"Checkbox\" name=\"Template\"" + (isTemplate ? " checked='checked'>"  : ">" ));
         out.println(XSLTMessage.getMessage("service.workflow.template", mLocale));
         out.println("</td></tr>");

         //There are workflows that can be shown
         if (mListWorkflowBeans != null && mListWorkflowBeans.size() > 0)
         {
            out.println("<tr><td colspan='6'>");
            out.println("<table border='1' cellpadding='1' cellspacing='2' width=\"100%\">");
            out.println("<tr><th>");
            out.println(XSLTMessage.getMessage("attr_name_label", mLocale));
            out.println("</th><th>");
            out.println(XSLTMessage.getMessage("title_label", mLocale));
            out.println("</th><th>");
            out.println(XSLTMessage.getMessage("service.workflow.id", mLocale));
            out.println("</th><th>");
            out.println(XSLTMessage.getMessage("service.workflow.state", mLocale));
            out.println("</th><th>");
            out.println(XSLTMessage.getMessage("service.workflow.activated", mLocale));
            out.println("</th><th>");
            out.println(XSLTMessage.getMessage("owner_label", mLocale));
            out.println("</th><th>");
            out.println(XSLTMessage.getMessage("service.workflow.templateUID", mLocale));
            out.println("</th></tr>");

            String subject = null;
            // Subjects are used only when the list lines up one-to-one with the beans; a null list
            // or a size mismatch shows a blank cell in every row rather than risking a subject on
            // the wrong workflow.
            boolean hasSubject = (mListSubjects != null) && (mListSubjects.size() == mListWorkflowBeans.size());

            DSWorkflowBean workFlowBean = null;
            for (int x=0; x<mListWorkflowBeans.size(); x++)
            {
               workFlowBean = (DSWorkflowBean)mListWorkflowBeans.get(x);

               // The fallback is the non-breaking space entity, so the escape on the next step may
               // alter it; the check below restores it when the escaped value comes out empty.
               subject = (hasSubject ? (String)mListSubjects.get(x) : "&#160;");

               //Make subject safe
               subject = AmberUtility.xss_safe_value(subject);

               //Name Subject Id State Activated
               out.println("<tr><td nowrap='nowrap'><input type=\"checkbox\" name=\"WF_" + x + "\" value=\"" + workFlowBean.getId().getValue() + "\">");
               //Make name safe
               out.println(AmberUtility.xss_safe_value(workFlowBean.getName()));
               out.println("</td><td>");
               // An empty subject would leave the cell with no content, so a non-breaking space is
               // written in its place to keep the table cell from collapsing.
               out.println((subject != null && subject.length() >= 1) ? subject : "&#160;");
               out.println("</td><td align='right'>");
               out.println("<a href=\"ListWorkflowDetailPage.jsp?id=" + workFlowBean.getId() + "\">" + workFlowBean.getId() + "</a>");
               out.println("</td><td>");

               // The state value is mapped to a localized label; any value outside 0 to 4 shows
               // the "unknown" message instead of throwing.
               switch (workFlowBean.getState().getValue())
               {
                  case 0: // ready
                     out.print(XSLTMessage.getMessage("service.workflow.ready", mLocale));
                     break;
                  case 1: // active
                     out.print(XSLTMessage.getMessage("service.workflow.active", mLocale));
                     break;
                  case 2: // done
                     out.print(XSLTMessage.getMessage("service.workflow.done", mLocale));
                     break;
                  case 3: // abort
                     out.print(XSLTMessage.getMessage("service.workflow.abort", mLocale));
                     break;
                  case 4: // passive
                     out.print(XSLTMessage.getMessage("service.workflow.passive", mLocale));
                     break;
                  default: // unknown
                     out.print(XSLTMessage.getMessage("service.workflow.unknown", mLocale));
                     break;
               }
               out.println("</td><td align='center'>");
               out.println((workFlowBean.isActivated() ? "X" : "&#160;"));
               out.println("</td><td>");
               DSHandle rootResource = workFlowBean.getRootResource();
               // A missing or blank root resource still gets a link to the owner change page, with
               // user=true and the literal text "null" as its label, so the owner can be assigned
               // from here.
               if (null == rootResource ||
                   "".equals(rootResource.toString().trim()))
               {
                  try
                  {
                     out.println("<a href=\"ChangeWorkflowTaskOwner.jsp?user=true");
                     out.println("&amp;id=");
                     out.println(workFlowBean.getId());
                     out.println("\">");
                     out.println("null");
                     out.println("</a>");
                  }
                  catch (DSException e)
                  {
                     out.println("null");
                  }
               }
               else
               {
                  try
                  {
                     // Only the title attribute is requested, which keeps the lookup narrow for
                     // one cell of one row.
                     DSObject rootResourceObj = dsSession.getObject(rootResource,
                                                                    new DSSelectSet(new String[]{"title"}));
                     //special case check for when the root resource handle id is a user
                     boolean isUser = dsSession.isTypeOf(rootResourceObj.getDSClass().getName(), "User");
                     String rootResourceTitle = isUser ? ((DSUser)rootResourceObj).getUserName()
                                                       : rootResourceObj.getTitle();

                     out.println("<a href=\"ChangeWorkflowTaskOwner.jsp?user=");
                     out.println(Boolean.toString(isUser));
                     out.println("&amp;id=");
                     out.println(workFlowBean.getId());
                     out.println("\">");
                     out.println(AmberUtility.escapeValue(rootResourceTitle));
                     out.println("</a>");
                  }
                  catch (DSException e)
                  {
                     // If the owner lookup fails, the raw handle is printed so the row still
                     // renders and the rest of the table is not lost to one bad owner.
                     out.println(rootResource);
                  }
               }
               out.println("</td><td align='right'>");
               String uid = workFlowBean.getTemplateUID();
               // Both null and empty template UIDs fall back to a non-breaking space so the cell
               // keeps its shape.
               if ( uid == null || uid.length()==0 )
               {
                  out.println("&#160;");
               }
               else
               {
                  out.println(uid);
               }
               out.println("</td></tr>");
            }
            out.println("</table></td></tr>");

            out.println("<tr><td colspan='6' align='center'>");

            printFooter(out);

            out.println("</td></tr></table>");
         }
         else
         {
            //No workflows are available to be shown
            out.println("<tr><td colspan='6' halign='center'>");
            printFooter(out);
            out.println("</td></tr>");
            out.println("</table>");
         }
      }
      catch (IOException ex)
      {
         // The IOException is wrapped so the JSP container reports it as a tag failure; only its
         // text is kept in the message.
         throw new JspTagException("IOException: " + ex.toString());
      }

      return super.doEndTag();
   } //doEndTag

   /**
    * Writes the action buttons for both the populated and empty cases, closing the page form and
    * opening a second form for the delete and archive actions.
    */
   private void printFooter(JspWriter out) throws IOException
   {
      //All of the actions on the data
      out.println("<table border='0' width=\"100%\" cellpadding='1' cellspacing='1'><tr>");
      out.print("<td><input type='submit' name=\"Instantiate\" value=\"");
      out.print(XSLTMessage.getMessage("service.workflow.instantiate", mLocale));
      out.println("\"></td>");
      out.print("<td><input type='submit' name=\"Activate\" value=\"");
      out.print(XSLTMessage.getMessage("service.workflow.activate", mLocale));
      out.println("\"></Td>");
      out.print("<td><input type='submit' name=\"Abort\" value=\"");
      out.print(XSLTMessage.getMessage("service.workflow.abort", mLocale));
      out.println("\"></Td>");
      out.println("<td><input type='submit' name=\"Delete\" value=\"" + XSLTMessage.getMessage("button.delete", mLocale) + "\"></Td>");
      out.println("<td><input type='submit' name=\"Refresh\" value=\"" + XSLTMessage.getMessage("button.refresh", mLocale) + "\"></Td>");
      // The first form ends here and a second one starts, so DeleteOld and Archive post to
      // DeleteArchivePage.jsp while the earlier buttons post to ListWorkflowsPage.jsp.
      out.println("</form><form method=\"post\" name=\"DeleteArchivePage\" action=\"DeleteArchivePage.jsp\">");
      out.println("<td><input type='submit' name=\"DeleteOld\" value=\"" + XSLTMessage.getMessage("button.delete.old", mLocale) + "\">");
      out.print("</td><td><input type='submit' name=\"Archive\" value=\"");
      out.print(XSLTMessage.getMessage("service.workflow.archive", mLocale));
      out.println("\"></td></form>");

      out.println("</tr></table>");
   } //printFooter

} // class ListWorkflowsFilterTag
