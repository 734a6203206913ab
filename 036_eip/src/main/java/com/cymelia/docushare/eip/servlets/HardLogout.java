package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * HardLogout - This servlet backs a Logout call to the session
 */
public class HardLogout extends Command {

  private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

  /**
   * Logout - Logout from the session
   * 
   * @param request
   *          the servlet request
   * @param response
   *          the servlet response
   * @throws ServletException
   *           if ServletException occurs
   * @throws IOException
   *           if IOException occurs
   */
  @Override
  public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) throws ServletException, IOException {

    // Only the two login attributes are removed. The session itself survives, so device data such
    // as model and serial stays for the next Home request.
    try {
      // Get the session object
      HttpSession session = request.getSession(false);
      // Remove attribute of session and logout
      if (session != null) {
        // These are the same two attributes that Home sets when it logs a user in.
        session.removeAttribute("loginUser");
        session.removeAttribute("username");
      }

      // Map server path
      String realPath = request.getContextPath();

      request.setCharacterEncoding("UTF-8");

      Map<Object, Object> root = new HashMap();
      root.put("EIP_RealPath", realPath);

      // Renders Logout.ftl; the template only receives the context path.
      Template t = cfg.getTemplate("/Logout.ftl");
      response.setContentType("text/html; charset=UTF-8");
      Writer out = response.getWriter();
      t.process(root, out);

    } catch (Exception e) {
      logger.error(e.getMessage());
      throw new EIPException(e);
    }
  }

}
