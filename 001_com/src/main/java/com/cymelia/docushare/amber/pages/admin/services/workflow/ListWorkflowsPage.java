/*
 * Lists workflows filtered by status and paged, and runs bulk actions on the workflows ticked on
 * the current page. `process` first reads the page size from the WorkflowServer configuration. It
 * then runs at most one action, picked by the first button parameter present among Instantiate,
 * Activate, Abort, Delete, DeleteOld and Archive. Next it merges the filter checkboxes with the
 * filter and page state kept in a `WorkflowSession` stored in the HTTP session, fetches the
 * matching ids, sorts them, and fills the bean and subject lists for the current page. The action
 * helpers read checkboxes `WF_0` to `WF_(mPageSize-1)`, so they depend on `mPageSize` having been
 * set first.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.workflow.DSAdminWorkflowManager;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.WorkflowConfigBean;
import com.cymelia.docushare.workflow.util.DSWorkflowIDComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ListWorkflowsPage extends ServicePage implements LicenseCheckPage {

  protected int mTotalCount = 0;
  /**
   * `mPageStart` is the inclusive and `mPageEnd` the exclusive index of the current page within
   * the sorted id list; `mTotalCount` counts all matching workflows.
   */
  protected int mPageStart = 0;
  protected int mPageEnd = 0;
  protected int mPageSize = 0;
  protected boolean mEnableTrashcanPaging = false;

  /**
   * Each show flag selects one status bit of the mask passed to `getWorkflows` below.
   */
  protected boolean mShowActive = false;
  protected boolean mShowCompleted = false;
  protected boolean mShowUnactivated = false;
  protected boolean mShowAborted = false;
  protected boolean mShowAbortedTasks = false;
  protected boolean mShowTemplate = false;

  /**
   * These lists run in parallel: entry i of each belongs to the same workflow on the current page.
   */
  private ArrayList mList = null; // WorkflowBeans
  private ArrayList mTitleList = null; // String - Subjects
  private static final String WORKFLOW_SESSION = "WorkflowSession";
  private DSAdminWorkflowManager mWorkflowManager = null;

  @Override
  protected void process(HttpServletRequest aRequest,
                         HttpServletResponse aResponse)
      throws ServletException {

    // Without the WorkflowServer configuration the page redirects with `REMOTE_INTERFACE_PROBLEM`
    // before any action or listing.
    IConfigurable config = getIConfigurable("WorkflowServer", 2);
    if (config == null) {
      throw redirect(new DSException(DSException.REMOTE_INTERFACE_PROBLEM));
    }
    WorkflowConfigBean cbean = null;
    try {
      DSAdminSession adminSession = mDSSession.getAdminSession();
      DSWorkflowManager workflowManager = ((DSSessionImpl)adminSession).
                                   getDSWorkflowManager("123");
      mWorkflowManager = workflowManager.getAdminWorkflowManager();
      cbean = (WorkflowConfigBean) config.getConfig("123");

      Attribute attr = cbean.getAttribute("PAGESIZE");
      // A missing or non-numeric PAGESIZE attribute throws here and is redirected. With a page
      // size of 0 the action helpers read no checkboxes.
      mPageSize = Integer.parseInt((String)attr.getValue());
      mLogger.debug("PAGESIZE = " + mPageSize);
    } catch (Exception ex) {
      throw redirect(ex);
    }

    // Only the first action found in this chain runs, and the listing built afterwards already
    // reflects its changes.
    if (mRequest.getParameter("Instantiate") != null) {
      try {
        instantiateWorkflows();
      } catch (Exception ex) {
        throw redirect(ex);
      }
    } else if (mRequest.getParameter("Activate") != null) {
      try {
        activateWorkflows();
      } catch (Exception ex) {
        throw redirect(ex);
      }
    } else if(mRequest.getParameter("Abort") != null) {
      try {
        abortWorkflows();
      } catch (Exception ex) {
        throw redirect(ex);
      }
    } else if(mRequest.getParameter("Delete") != null) {
      try {
        deleteWorkflows();
      } catch (Exception ex) {
        throw redirect(ex);
      }
    } else if(mRequest.getParameter("DeleteOld") != null) {
      try {
        // When Period is "specific" the date comes from `specific_date`, otherwise the Period
        // value itself is parsed with the page locale. A missing Period parameter throws and is
        // redirected.
        Date targetDate = GenericUtil.stringToDate(
                              mRequest.getParameter("Period").equals("specific")?
                              mRequest.getParameter("specific_date"):
                              mRequest.getParameter("Period"), mLocale);
        // The presence of the Incomplete parameter alone decides the boolean flag; its value is
        // never read.
        mWorkflowManager.removeOldWorkflows(targetDate,
                                        (mRequest.getParameter("Incomplete")!= null));
      } catch (Exception ex) {
        throw redirect(ex);
      }
    } else if(mRequest.getParameter("Archive") != null) {
      try {
        Date targetDate = GenericUtil.stringToDate(
                              mRequest.getParameter("Period").equals("specific")?
                              mRequest.getParameter("specific_date"):
                              mRequest.getParameter("Period"), mLocale);
        mWorkflowManager.archiveWorkflows(targetDate);
      } catch (Exception ex) {
        throw redirect(ex);
      }
    }

    /* do the showing processing */
    WorkflowSession wSession = null;
    // One `WorkflowSession` per HTTP session carries filters and page start across requests, and
    // it is replaced by a fresh one whenever its page start is negative.
    if (aRequest.getSession().getAttribute(WORKFLOW_SESSION) == null) {
      wSession = new WorkflowSession(System.getProperty("amber.home.temp"),
                                     mLogger);
      aRequest.getSession().setAttribute(WORKFLOW_SESSION,wSession);
    } else {
      wSession = (WorkflowSession)aRequest.getSession().getAttribute(WORKFLOW_SESSION);
      if (wSession.getPageStart() < 0) {
        wSession = new WorkflowSession(System.getProperty("amber.home.temp"),
						    mLogger);
        aRequest.getSession().setAttribute(WORKFLOW_SESSION,wSession);
      }
    }

    boolean isRefreshed = aRequest.getParameter("Refresh") != null;

    // A submitted checkbox always means true. An absent one means false on a Refresh submit,
    // because unchecked boxes are not sent, and otherwise keeps the remembered value. For example,
    // a bare Next click keeps Active as it was.
    mShowActive = (aRequest.getParameter("Active") == null)?
                  (isRefreshed) ? false : wSession.getShowActive() : true;

    mShowCompleted = (aRequest.getParameter("Completed") == null)?
                     (isRefreshed) ? false : wSession.getShowCompleted() : true;

    mShowUnactivated = (aRequest.getParameter("Unactivated") == null)?
                       (isRefreshed) ? false : wSession.getShowUnactivated() : true;    

    mShowAborted = (aRequest.getParameter("Aborted") == null)?
                   (isRefreshed) ? false : wSession.getShowAborted() : true;

    mShowAbortedTasks = (aRequest.getParameter("AbortedTasks") == null)?
                        (isRefreshed) ? false : wSession.getShowAbortedTasks() : true;

    mShowTemplate = (aRequest.getParameter("Template") == null)?
                    (isRefreshed) ? false : wSession.getShowTemplate() : true;

    // The resolved filters are written back so the next request without a filter form sees the
    // same selection.
    wSession.setShowActive(mShowActive);
    wSession.setShowCompleted(mShowCompleted);
    wSession.setShowUnactivated(mShowUnactivated);    
    wSession.setShowAborted(mShowAborted);
    wSession.setShowAbortedTasks(mShowAbortedTasks);
    wSession.setShowTemplate(mShowTemplate);

    // Each shown status ORs in its own bit, e.g. Active and Aborted give 2 | 8 = 10, and with
    // every flag off the mask is 0.
    int display = 0;
    if (mShowActive) {
      display |= 2;
    }
    if (mShowCompleted) {
      display |= 4;
    }
    if (mShowUnactivated) {
      display |= 1;
    }    
    if (mShowAborted) {
      display |= 8;
    }
    if (mShowAbortedTasks) {
      display |= 0x10;
    }
    if (mShowTemplate) {
      display |= 0x20;
    }
    try {
      DSWorkflowID[] ids = mWorkflowManager.getWorkflows(display);
      mTotalCount = ids.length;

	  // An explicit PageStart parameter overrides the remembered start; a non-numeric value throws
	  // and is redirected.
	  mPageStart = (mRequest.getParameter("PageStart") == null)?
					  wSession.getPageStart() :
                      Integer.parseInt(mRequest.getParameter("PageStart"));

	  // Navigation buttons are ignored on a Refresh submit, which keeps the current start.
	  if (!isRefreshed) {
	    if(aRequest.getParameter("Head") != null) {
          mPageStart = 0;
	    } else if (aRequest.getParameter("Prev") != null) {
          mPageStart = mPageStart - mPageSize;
	    } else if (aRequest.getParameter("Next") != null) {
		  mPageStart = mPageStart + mPageSize;
	    } else if (aRequest.getParameter("Tail") != null) {
		  // start of the last non-empty page
		  int sections = (mTotalCount - 1) / mPageSize;
		  // For example, 25 workflows with page size 10 give (25 - 1) / 10 = 2, so the last page
		  // starts at 20.
		  mPageStart = sections * mPageSize;
	    }
	  }

	  // Any out-of-range start resets to the first page. Prev from 0 gives -10 and becomes 0, Next
	  // past the last page also returns to 0, and with no matches the start is 0.
	  if ((mPageStart < 0) || (mPageStart >= mTotalCount)) {
	    mPageStart = 0;
	  }
      // The end is clamped to the total, e.g. start 20, size 10 and total 25 give end 25.
      mPageEnd = (((mPageStart + mPageSize) > mTotalCount)?
                  mTotalCount:
                  (mPageStart + mPageSize));

      // Stored after clamping, so the session never keeps a negative start from this path.
      wSession.setPageStart(mPageStart);

      if (mLogger.isDebugEnabled()) {
        mLogger.debug("page start: " + mPageStart);
        mLogger.debug("page end: " + mPageEnd);
      }

      // When nothing matches, `mList` and `mTitleList` are not assigned here, so the getters
      // return whatever they held, null after `cleanup`.
      if (mTotalCount > 0) {
        ArrayList list = new ArrayList();
        for (int x = 0; x < ids.length; x++) {
          list.add(ids[x]);
        }
        // Sorting before slicing puts every page in the comparator's order, whatever order
        // `getWorkflows` returned.
        Collections.sort(list,new DSWorkflowIDComparator());

        mList = new ArrayList();
        mTitleList = new ArrayList();
        // Each row on the page costs two manager calls, one for the bean and one for the workflow
        // whose Subject attribute is listed.
        for (int x = mPageStart; x < mPageEnd; x++) {
          mList.add(mWorkflowManager.getWorkflowBean(
                                      (DSWorkflowID)list.get(x)));
          mTitleList.add(
            mWorkflowManager.getWorkflow((DSWorkflowID)list.get(x)).
            getAttribute("Subject"));
        } // for ()
      } // if ()
    } catch (Exception ex) {
      throw redirect(ex);
    }
  } // process method

  /**
   * A name containing ".template" is cut there and gets the current millis appended, e.g.
   * "Review.template" becomes "Review_<millis>"; other names are reused as they are. The first
   * failure stops the loop, leaves earlier instances in place, and is wrapped as
   * `WORKFLOW_RUNTIME_EXCEPTION`.
   */
  private void instantiateWorkflows() throws DSException {

    ArrayList list = new ArrayList();
    // Only checkbox names WF_0 up to WF_(PAGESIZE-1) are read.
    for (int x = 0; x < mPageSize; x++) {
      if (mRequest.getParameter("WF_" + x) != null) {
        list.add(new DSWorkflowID(Integer.parseInt(mRequest.getParameter("WF_" + x))));
      }
    }

    try {
      for (int x = 0; x < list.size(); x++) {
        DSWorkflow wf = mWorkflowManager.getWorkflow((DSWorkflowID)list.get(x));
        String name = wf.getName();
        int index = name.indexOf(".template");
        if (index > -1) {
          name = name.substring(0,index) + "_" + System.currentTimeMillis();
        }
        mWorkflowManager.instantiateWorkflow(wf,name);
      }
    } catch (Exception rex) {
      throw new DSException (DSException.WORKFLOW_RUNTIME_EXCEPTION,rex);
    }
  }

  /**
   * A `RuntimeException` from activation is reported with the localized
   * "service.workflow.runtime_exception" message instead of its cause, while other exceptions are
   * wrapped with the cause. Ticked workflows before the failing one stay activated.
   */
  private void activateWorkflows() throws DSException {

    ArrayList list = new ArrayList();
    for (int x = 0; x < mPageSize; x++) {
      if (mRequest.getParameter("WF_" + x) != null) {
        list.add(new DSWorkflowID(Integer.parseInt(mRequest.getParameter("WF_" + x))));
      }
    }

    try {
      for (int x = 0; x < list.size(); x++) {
        mWorkflowManager.activateWorkflow(mWorkflowManager.getWorkflow((DSWorkflowID)list.get(x)));
      }
    } catch (RuntimeException rex) {
      throw new DSException (DSException.WORKFLOW_RUNTIME_EXCEPTION,getMessage("service.workflow.runtime_exception"));
   } catch (Exception ex) {
     throw new DSException (DSException.WORKFLOW_RUNTIME_EXCEPTION,ex);
   }
  }

  /**
   * Each ticked id is parsed and aborted in turn, so a bad id or a failed abort stops the loop
   * after earlier workflows were already aborted; parse errors here are wrapped too.
   */
  private void abortWorkflows() throws DSException {

    for (int x = 0; x < mPageSize; x++) {
      String wfid = mRequest.getParameter("WF_" + x);
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("ListWorkflowPage.abortWorkflows(): wfid = " + wfid);
      }
      if (wfid != null) {
        try {
          DSWorkflowID wfID = new DSWorkflowID(Integer.parseInt(wfid));
          mWorkflowManager.abortWorkflow(mWorkflowManager.getWorkflow(wfID));

        } catch (Exception ex) {
          if (mLogger.isDebugEnabled()) {
            mLogger.debug("abortWorkflows(" + wfid + "): " + ex);
          }
          throw new DSException (DSException.WORKFLOW_RUNTIME_EXCEPTION,ex);
        }
      }
    }
  }

  /**
   * Only a `DSException` from `removeWorkflow` is wrapped, and the first one stops the loop with
   * earlier ids already removed. Parse errors from the checkbox scan propagate unwrapped to
   * `process`, which redirects them.
   */
  private void deleteWorkflows() throws DSException {

    ArrayList list = new ArrayList();
    for (int x = 0; x < mPageSize; x++) {
      if (mRequest.getParameter("WF_" + x) != null) {
        list.add(new DSWorkflowID(Integer.parseInt(mRequest.getParameter("WF_" + x))));
      }
    }
    for (int x = 0; x < list.size(); x++) {
      try {
        mWorkflowManager.removeWorkflow((DSWorkflowID)list.get(x));
      } catch (DSException ex) {
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("deleteWorkflows(" + (DSWorkflowID)list.get(x) + "): " + ex);
        }
        throw new DSException (DSException.WORKFLOW_RUNTIME_EXCEPTION,ex);
      }
    }
  }

  @Override
  public long getDSLicenseCode() {
    return 28L;
  }


  /**
   * Returns the beans for the current page built by `process`, or null if `process` has not filled
   * the list.
   */
  protected ArrayList getWorkflowBeans() {
    return mList;
  }

  protected ArrayList getWorkflowSubjects() {
    return mTitleList;
  }

  /**
   * Clears the manager reference, filters, lists and paging counters, so the next request starts
   * with a page size of 0 until the configuration is read again.
   */
  @Override
  protected void cleanup() {
    super.cleanup();
    mWorkflowManager = null;
    mShowActive = mShowCompleted = mShowUnactivated =
    mShowAborted = mShowAbortedTasks = mShowTemplate = false;
    mList = mTitleList = null;
    mTotalCount = mPageStart = mPageEnd = mPageSize = 0;
  }

} // ListWorkflowsPage class
