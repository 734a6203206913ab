/*
 * Renders the button emulator page for offline testing. After the parent run handling, it answers
 * only requests whose Referer header contains "/EIPAdmin". It then loads the button and device
 * configuration XML files as DOM models and passes them, with locale and path data, to the
 * Emulator.ftl template. Any failure is logged by its message and rethrown wrapped in
 * EIPException.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;

import freemarker.ext.dom.NodeModel;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Emulator to offline test button <br>
 */
public class Emulator extends AdminCommand {

  private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

  @Override
  public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) throws ServletException, IOException {
    try {
      Locale locale = EIPConfig.getLocale(request.getLocale());
      super.run(request, response, cfg);
      request.setCharacterEncoding("UTF-8");

      String realPath = request.getContextPath();
      String referer = request.getHeader("referer");
      // if request is not from admin logged user, don't display emulator
      if (referer==null || !referer.contains("/EIPAdmin")) {
        return;
      }
      // Template
      String standAlone = String.valueOf(EIPConfig.isStandAlone(request));
      Map<Object, Object> root = new HashMap();
      root.put("locale", locale);
      // String.valueOf turns the flag into the text "true" or "false", so the template receives a
      // string rather than a Boolean.
      root.put("standalone", standAlone);
      root.put("EIP_RealPath", realPath);
      // Each file is parsed into a FreeMarker NodeModel so the template can walk the XML directly.
      // A missing or malformed file throws here and the page is not rendered.
      root.put("buttonData", NodeModel.parse(new InputSource(new FileInputStream(new File(EIPConfig.getEIPConfigFile())))));
      root.put("deviceData", NodeModel.parse(new InputSource(new FileInputStream(new File(EIPConfig.getDeviceConfigFile())))));
      // EIP Header and Footer
      AdminCommand.setDSHeaderFooter(root, request);
      Template t = cfg.getTemplate("/Emulator.ftl");
      response.setContentType("text/html; charset=UTF-8");
      Writer out = response.getWriter();
      t.process(root, out);
    } catch (Exception e) {
      logger.error(e.getMessage());
      throw new EIPException(e);
    }
  }
}
