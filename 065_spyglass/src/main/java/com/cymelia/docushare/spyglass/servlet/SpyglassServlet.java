/*
 * Serves the spyglass API through SpyglassRestletApplication using RestServlet's pipeline, with
 * upgrade-mode checking turned on. Its service method maps authentication failures to 401, license
 * failures to a bare 525 and mode failures (upgrade or modifySchema) to 503. Any other exception
 * is written to the response as a plain-text message and stack trace.
 */
package com.cymelia.docushare.spyglass.servlet;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.error.WebAuthenticationException;
import com.cymelia.docushare.shadow.error.WebLicenseException;
import com.cymelia.docushare.shadow.error.WebModeException;
import com.cymelia.docushare.spyglass.restlet.SpyglassRestletApplication;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.Application;

@Singleton
public class SpyglassServlet extends RestServlet {
  private static final long serialVersionUID = -1L;

  @Inject
  private SpyglassRestletApplication spyglassRestletApplication;

  @Override
  public void init() throws ServletException {
    super.init();
  }

  @Override
  public Application getApplication() {
    return this.spyglassRestletApplication;
  }

  @Override
  protected boolean wantXMLAuthenticationErrors() {
    return false;
  }

  @Override
  protected boolean wantUpgradeModeCheck() {
    // Returning true makes doService refuse requests with WebModeException while the mode is
    // upgrade.
    return true;
  }

  @Override
  public void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    // Handle execution of the requested operation.
    try {
      doService(request, response);
    } catch (WebAuthenticationException e1) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    } catch (WebLicenseException e) {
      // No message accompanies the 525 status here.
      response.sendError(INVALID_LICENSE);
    } catch (WebModeException e) {
      response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "System update in process.  Please try again later.");
    } catch (Exception e) {
      carefullyReportError(e, response);
    }
  }
}
