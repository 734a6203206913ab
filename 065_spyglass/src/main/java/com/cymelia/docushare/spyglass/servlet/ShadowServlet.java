/*
 * Serves the shadow API through ShadowRestletApplication on top of RestServlet's request pipeline.
 * service translates the pipeline's exceptions: authentication failures become 401, mode failures
 * 503 and license failures the custom 525. Any other exception goes to handleException, which
 * writes an XML error document when a shadow session can be obtained and falls back to plain text
 * otherwise. Because upgrade checking is off here, only modifySchema mode blocks shadow requests.
 */
package com.cymelia.docushare.spyglass.servlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.error.ExceptionUtility;
import com.cymelia.docushare.shadow.error.WebAuthenticationException;
import com.cymelia.docushare.shadow.error.WebLicenseException;
import com.cymelia.docushare.shadow.error.WebModeException;
import com.cymelia.docushare.shadow.restlet.ShadowRestletApplication;
import com.cymelia.docushare.shadow.session.ShadowSession;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.restlet.Application;

@Singleton
public class ShadowServlet extends RestServlet {

  private static Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
  private static final long serialVersionUID = -1L;

  @Inject
  private Provider<ExceptionUtility> exceptionUtilityProvider;
  // Used to check whether a shadow session exists before reporting an error as XML
  @Inject
  private Provider<ShadowSession> shadowSessionProvider;
  @Inject
  private ShadowRestletApplication shadowRestletApplication;

  @Override
  protected boolean wantXMLAuthenticationErrors() {
    return true;
  }

  @Override
  public Application getApplication() {
    return this.shadowRestletApplication;
  }

  @Override
  protected boolean wantUpgradeModeCheck() {
    return false;
  }

  @Override
  public void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // Handle execution of the requested operation.
    try {
      doService(request, response);
    } catch (WebAuthenticationException e1) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    } catch (WebModeException e) {
      response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "System update in process.  Please try again later.");

    } catch (WebLicenseException e) {
      // Unlike the spyglass servlet, this sends a message along with the 525 status.
      response.sendError(INVALID_LICENSE, "The license is invalid.");
    } catch (Exception e) {
      handleException(request, response, e);
    }
  }

  /**
   * A provider failure both writes the plain-text report and, because shadowSession is then still
   * null, logs the error as well.
   */
  private void handleException(HttpServletRequest request, HttpServletResponse response, Exception e) {
    ShadowSession shadowSession = null;
    try {
      // A throw here is treated as having no session available.
      shadowSession = (ShadowSession) this.shadowSessionProvider.get();
    } catch (Exception e1) {
      carefullyReportError(e, response);
    }

    if (shadowSession != null) {
      try {
        // ExceptionUtility turns the exception into a JDOM document, which is written as UTF-8 XML
        // before the stream is closed.
        Document document = ((ExceptionUtility) this.exceptionUtilityProvider.get()).getDocument(e);

        response.setContentType("application/xml; charset=UTF-8");
        OutputStream os = response.getOutputStream();
        XMLOutputter outputter = JDOMUtil.jdomOutputter();
        outputter.output(document, os);
        os.close();
      } catch (Exception e1) {
        carefullyReportError(e, response);
      }
    } else
      logger.error("Cannot report error as there is no ShadowSession", e);
  }
}
