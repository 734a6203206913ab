package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.DeviceConfigParser;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Home - display Buttons from configuration file <br>
 * if need login

 */
public class Home extends Command {

  private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

  /**
   * Overrides the run method in Command.
   * 
   * @throws ServletException
   *           if ServletException occurs
   * @throws IOException
   *           if IOException occurs
   */
  @Override
  public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) throws ServletException, IOException {

    try {
      // The superclass run happens before any session or device data is read.
      super.run(request, response, cfg);

      request.setCharacterEncoding("UTF-8");

      // get Locale
      Locale locale = EIPConfig.getLocale(request.getLocale());

      // Get resource bundle for correct locale
      ResourceBundle EIPResourceBundle = ResourceBundle.getBundle(EIPConfig.getEipResourceName(), locale, EIPConfig.getResourceLoader(), new UTF8Control());

      // Map server path
      String realPath = request.getContextPath();
      // Read session attributes
      HttpSession session = request.getSession();
      // Missing attributes become empty strings, so the isEmpty checks below never meet null.
      String deviceId = StringUtil.notNull((String) session.getAttribute("deviceId"));
      String buttonId = StringUtil.notNull((String) session.getAttribute("buttonId"));
      String model = StringUtil.notNull((String) session.getAttribute("model"));
      String serial = StringUtil.notNull((String) session.getAttribute("serial"));
      // Display width/height
      String displayWidth = StringUtil.notNull((String) session.getAttribute("displayWidth"));
      String displayHeight = StringUtil.notNull((String) session.getAttribute("displayHeight"));
      // Debug mode
      String debug = (String) session.getAttribute("debug");
      // Get login
      String loginUser = (String) session.getAttribute("loginUser");

      // In debug mode, set default values to populate the template
      if (debug != null) {
        // Debug mode always replaces model and serial, even ones already in the session. The
        // display size defaults to 800x480 only where it is empty.
        model = "default";
        serial = "123456789";
        if(displayHeight.isEmpty()) {
          displayHeight = "480";
        }
        if(displayWidth.isEmpty()) {
          displayWidth = "800";
        }
        // The style is applied here and again further down once the values are final.
        EIPConfig.setStyle(session,model, displayWidth, displayHeight);
      }

      // Check if already logged by remote user or card reader application
      if(loginUser == null) {
        // A remote user with the domain stripped takes precedence over the cardReaderUser
        // parameter.
        String cardReaderUser = StringUtil.notNull(request.getParameter("cardReaderUser"));
        if(StringUtil.getRemoteUserWithoutDomain(request.getRemoteUser()) != null) {
          loginUser = StringUtil.getRemoteUserWithoutDomain(request.getRemoteUser());
        } else if(cardReaderUser != null && !cardReaderUser.isEmpty()) {
          loginUser = cardReaderUser;
        }
        if(loginUser != null) {
          // Both attributes are set together; HardLogout removes both.
          session.setAttribute("loginUser", loginUser);
          session.setAttribute("username", loginUser);
        }
      }

      // No model in session: try to get model and serial from request parameters
      if (model.isEmpty()) {
        // Request parameters are used only when the session has no model. Since debug mode always
        // sets a model, this block never runs in debug mode.
        model = StringUtil.notNull(request.getParameter("model"));
        displayWidth = StringUtil.notNull(request.getParameter("displayWidth"));
        displayHeight = StringUtil.notNull(request.getParameter("displayHeight"));
        serial = StringUtil.notNull(request.getParameter("serial"));  
        // store device info
        DeviceConfigParser.setDeviceInfo(deviceId,model, serial, displayWidth, displayHeight);
      }

      // Still no model: device not connected
      if (model.isEmpty()) {
        // Thrown when neither the session nor the request supplied a model. The catch below wraps
        // it a second time.
        throw new EIPException(EIPResourceBundle.getString("not_connected"));
      }

      // Set Style
      session.setAttribute("serial", serial);
      // Written back so that later requests in this session skip the parameter lookup.
      session.setAttribute("model", model);
      session.setAttribute("displayWidth", displayWidth);
      session.setAttribute("displayHeight", displayHeight);
      logger.debug("MFD model name: " + model);
      logger.debug("MFD serial number: " + serial);
      logger.debug("MFD Display Width: " + displayWidth);
      logger.debug("MFD Display Height: " + displayHeight);
      EIPConfig.setStyle(session,model, displayWidth, displayHeight);

      // if link need a credential
      boolean guest = Boolean.parseBoolean(EIPConfigParser.getButtonAttribute(buttonId, "guest"));

      // if no user is logged in and the button is not for guests, display login page
      if (loginUser == null && !guest) {
        // The login page is shown unless the button's guest attribute is "true" in any case. A
        // missing attribute parses as false and so requires login.
        Template t = null;
        Map<Object, Object> root = new HashMap();
        root.put("EIP_LoginMessage", EIPResourceBundle.getString("login_instruction"));
        root.put("EIP_RealPath", realPath);// For CSS
        root.put("EIP_Style", StringUtil.notNull(EIPConfig.getStyle(request)));// For CSS
        root.put("EIP_ButtonId", buttonId);
        // Language strings
        root.put("EIP_Username", EIPResourceBundle.getString("username"));
        root.put("EIP_Password", EIPResourceBundle.getString("password"));
        root.put("EIP_Save", EIPResourceBundle.getString("save"));
        root.put("EIP_Cancel", EIPResourceBundle.getString("cancel"));
        root.put("EIP_Login", EIPResourceBundle.getString("login"));
        root.put("EIP_LoginButton", EIPResourceBundle.getString("login_button"));
        // EIP Footer
        root.put("EIP_AllServices", EIPResourceBundle.getString("all_services"));
        // Footer links are built from the context path. For example, "/eip" gives
        // "/eip/EIPServer/HardLogout".
        root.put("EIP_URLAllServices", realPath + "/EIPServer/HardLogout");
        root.put("EIP_URLScanForward", realPath + "/EIPServer/XRXScan");
        root.put("EIP_URLBrowseForward", realPath + "/EIPServer/Browse");
        root.put("EIP_Keyboard", EIPResourceBundle.getString("keyboard_title"));
        root.put("EIP_DisplayHeight", StringUtil.notNull((String) request.getSession().getAttribute("displayHeight")));
        root.put("EIP_URLForward", realPath + "/EIPServer/Login");
        root.put("EIP_lang",locale.toString());
        root.put("EIP_suppressKeyboard", "EIP_DoNotShowEmbeddedKeyboard");

        t = cfg.getTemplate("/Login.ftl");
        response.setContentType("text/html; charset=UTF-8");
        Writer out = response.getWriter();
        t.process(root, out);
      } else {
        // Update History
        request.getSession().setAttribute("history", "false");
        // The history flag is reset before the forward. The forward keeps the same request and
        // session, so Browse sees the login set above.
        RequestDispatcher dispatcher = request.getRequestDispatcher("/EIPServer/Browse");
        dispatcher.forward(request, response);
      }// end if need login

    } catch (Exception e) {
      
      // Every failure, including the not-connected message, is logged and rethrown wrapped in
      // EIPException.
      logger.error(e.getMessage());
      throw new EIPException(e);
    }// end catch

  }// end run
}// end Home
