/*
 * Loads one workflow by the numeric `id` request parameter and prepares one of three views of it.
 * In the tabular view nothing beyond the workflow object is prepared. In the graphical view a JPG
 * exported by the workflow manager is copied under the web application's `images` directory, and
 * its context-relative URL is exposed in `mImageFile`. In the XML view the exported XML is stored
 * in `mXML`. `process` chooses the view from whichever button parameter is present, and every
 * failure, including an unknown id, is routed through `redirect`; `cleanup` clears all per-request
 * fields afterwards.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.common.impl.CopyFile;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import java.io.File;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class ListWorkflowDetailPage extends ServicePage implements LicenseCheckPage {

  /**
   * `mView` holds one of these three values after `process` runs, and -1 before it runs and after
   * `cleanup`.
   */
  public static final int TABULAR_VIEW = 1;
  public static final int GRAPHICAL_VIEW = 2;
  public static final int XML_VIEW = 3;
  
  protected int mView = -1;
  protected int mWorkflowID = -1;
  protected DSWorkflow mWorkflow = null;
  protected String mImageFile = null;
  protected String mXML = null;

  @Override
  protected void process(HttpServletRequest aRequest,
                         HttpServletResponse aResponse)
      throws ServletException {

    // When both buttons are submitted the graphical view wins, and a request with neither falls
    // back to the tabular view.
    if (aRequest.getParameter("GraphicalView") != null) {
      mView = GRAPHICAL_VIEW;
    } else if (aRequest.getParameter("XMLView") != null) {
      mView = XML_VIEW;
    } else {
      mView = TABULAR_VIEW;
    }

    try {
      DSAdminSession adminSession = mDSSession.getAdminSession();
      DSWorkflowManager wfmgr = ((DSSessionImpl)adminSession).
                                getDSWorkflowManager("123");

      if (mLogger.isDebugEnabled()) {
        mLogger.debug("Location of workflow image file: wfmgr >" + wfmgr);
      }

      // A missing `id` parameter makes `indexOf` throw a `NullPointerException`; the catch block
      // below turns it into a redirect like any other failure.
      String idKey = aRequest.getParameter("id");

      // keep only the part before the first slash
      int keyIndex = idKey.indexOf("/");
      if (keyIndex > -1) {
        idKey = idKey.substring(0,keyIndex);
      }

      // A non-numeric id such as "abc" makes `parseInt` throw `NumberFormatException`, which the
      // same catch block redirects.
      int mWorkflowID = Integer.parseInt(idKey);
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("Location of workflow image file: mWorkflowID >" +
                      mWorkflowID);
      }
      mWorkflow = wfmgr.getWorkflow(new DSWorkflowID(mWorkflowID));

      if (mLogger.isDebugEnabled()) {
        mLogger.debug("Location of workflow image file: mWorkflow >" +
                      mWorkflow);
      }

      // A lookup that finds nothing becomes a `WORKFLOW_NOT_FOUND` `DSException`, so the views
      // below can assume `mWorkflow` is non-null.
      if (mWorkflow == null) {
        throw new DSException(DSException.WORKFLOW_NOT_FOUND);
      }

      if (mView == GRAPHICAL_VIEW) {
        // The exported JPG sits wherever the manager writes it, so it is copied into the web root
        // below before a browser can load it.
        File in = wfmgr.exportWorkflowAsJPG(mWorkflow);
        String inPath = in.getAbsolutePath();
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: " + inPath);
        }

        HttpSession session = aRequest.getSession();
        ServletContext context = session.getServletContext();
        // Locate the webapp root through index.html
        String realPath = context.getRealPath("/index.html");

        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: realpath >" +
                        realPath);
        }

        // we back off this file to images directory
        String imageBase = "images" + File.separator + "wf_" +
                           System.currentTimeMillis() + ".jpg";
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: imageBase >" +
                        imageBase);
        }
        // The webapp root is everything up to and including the last separator of the `index.html`
        // path, e.g. "/srv/app/index.html" gives "/srv/app/", then "images/wf_<millis>.jpg" is
        // appended.
        String imagePath = realPath.substring(0,
                                              realPath.lastIndexOf(File.separator) + 1) +
            imageBase;
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: imagePath >" +
                        imagePath);
        }
        // We want to copy this file to where we can access it
        File out = new File(imagePath);
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: out >" + out);
        }

        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: from file >" +
                        inPath);
        }
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: to   file >" +
                        imagePath);
        }

        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: to create from File");
        }
        File fFrom = new File(inPath);
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: to create to File");
        }
        File fTo = new File(imagePath);
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: copy");
        }
        CopyFile.copyFile(fFrom, fTo);
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: copied");
        }

        // The URL is built from the context path plus the same relative name; with a backslash
        // separator this gives "/ctx\images\wf_<millis>.jpg".
        mImageFile = mRequest.getContextPath() + File.separator + imageBase;
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: mImageFile >" +
                        mImageFile);
        }

        // Separators are normalised to '/' so the value is usable as a URL, e.g.
        // "/ctx\images\wf_N.jpg" becomes "/ctx/images/wf_N.jpg".
        mImageFile = mImageFile.replace(File.separatorChar, '/');
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Location of workflow image file: mImageFile >" +
                        mImageFile);
        }
      } else if (mView == XML_VIEW) {
        // Only the XML view fills `mXML`; in the other views it stays null.
        mXML = wfmgr.exportXML(mWorkflow.getDSWorkflowID());
      }
    } catch (Exception ex) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("Location of workflow image file: caught exception >" +
                      ex.getMessage());
      }
      // `redirect` returns the exception that is thrown here, so lookup, export, copy and parse
      // errors all leave the page the same way.
      throw redirect(ex);
    } // end catch
  } // process method

  private void deleteWorkflows(ArrayList wfs) throws DSException {
  }

  @Override
  public long getDSLicenseCode() {
    return 28L;
  }

  /**
   * Resets every field that `process` may set back to its initial value, after the superclass has
   * done its own cleanup.
   */
  @Override
  protected void cleanup() {
    super.cleanup();
    mView = -1;
    mWorkflowID = -1;
    mWorkflow = null;
    mImageFile = null;
    mXML = null;
  }

} // ListWorkflowDetailPage class
