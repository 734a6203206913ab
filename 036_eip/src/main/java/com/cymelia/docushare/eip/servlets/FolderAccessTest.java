/*
 * Checks whether a network share can be reached with given credentials. It reads the path, user
 * and encoded password from request parameters, decodes the password, and asks
 * NetworkShareFileCopy to run an access test. Success yields a bare 200 with no body. Otherwise
 * the exception text is reduced to a message key, which is sent as a JSON string with status 500.
 */
package com.cymelia.docushare.eip.servlets;

import com.google.gson.Gson;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.NetworkShareFileCopy;
import com.cymelia.docushare.eip.util.SimpleCrypto;
import com.cymelia.docushare.eip.util.StringUtil;

import freemarker.template.Configuration;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Tests access to a network share folder <br>
 */
public class FolderAccessTest extends AdminCommand {

  private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

  /**
   * Check valid folder to save scanned documents
   * 
   * @param request
   *          the servlet request
   * @param response
   *          the servlet Response
   * @throws IOException
   *           if IOException occurs
   * @throws ServletException
   *           if ServletException occurs
   */
  @Override
  public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) throws IOException, ServletException {
    
    String errorMessage="";
    boolean access=false;
    try {

      String uncPath = StringUtil.notNull(request.getParameter("uncPath"));
      String uncUser = StringUtil.notNull(request.getParameter("uncUser"));
      String uncPassword = StringUtil.notNull(request.getParameter("uncPassword"));
      uncPassword = SimpleCrypto.getDecodedPassword(uncPassword);

      NetworkShareFileCopy cifs = new NetworkShareFileCopy(uncPath, uncUser, uncPassword);
      access = cifs.accessTest();
    } catch (Exception e) {
      // The exception is caught here so its message can be classified below. If accessTest returns
      // false without throwing, errorMessage keeps its initial value and maps to failure_others.
      errorMessage = e.getMessage();      
      logger.error(errorMessage); 
    }
    
    // On failure the message is matched by substring in order and the first hit wins. For example,
    // text containing both SmbAuthException and UnknownHostException maps to failure_authenticate.
    if (access) {
        response.setStatus(HttpServletResponse.SC_OK);
    } else {
        // get exception type
        if(errorMessage.contains("SmbAuthException")){
            errorMessage = "failure_authenticate";
        } else if(errorMessage.contains("UnknownHostException")){
            errorMessage = "failure_unknownDomain";
        } else if(errorMessage.contains("bad network path") ||
                  errorMessage.contains("network name cannot be found")){
            errorMessage = "failure_badNetworkPath";
        } else {
            errorMessage = "failure_others";
        }
        
        // Generate Json
        String json = new Gson().toJson(errorMessage);
        // set ajax error status and attach message body
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        // Gson serialises the key as a JSON string literal, so the body written below is the key
        // wrapped in double quotes.
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(json);
    }

  }
}
