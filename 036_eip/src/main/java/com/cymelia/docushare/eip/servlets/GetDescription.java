package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.ButtonLocaleParser;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;

import freemarker.template.Configuration;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.output.XMLOutputter;

/**
 * GetDescription - This servlet backs a GetDescription call to the session
 */
public class GetDescription extends Command {

  private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

  /**
   * GetDescription - Gets description information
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

    try {
      // Get button id
      String buttonId = request.getParameter("buttonId");

      // Get button name from config file
      String buttonName = EIPConfigParser.getButtonAttribute(buttonId, "name");

      // Get buton name from resource bundles
      String localizedButtonName = ButtonLocaleParser.getButtonName(buttonId, request.getLocale());

      // If there is a button name, display it on buttons page
      if (localizedButtonName != null) {
        // A localized name from the resource bundles overrides the name from the configuration
        // file.
        buttonName = localizedButtonName;
      }

      Map<Object, Object> root = new HashMap();

      root.put("EIP_ButtonName", buttonName);

      // Label and description get the same text. For example, "Scan" gives
      // <displayText><label>Scan</label><description>Scan</description></displayText>.
      String xml = createXML(buttonName);
      // Written as the whole response body, with no template involved.
      response.setContentType("text/xml;charset=UTF-8");
      response.getWriter().write(xml);

    } catch (Exception e) {
      logger.error(e.getMessage());
      throw new EIPException(e);
    }
  }

  /**
   * CreateXML - Create the button xml containing the button information (label and description)
   * 
   * @param buttonName
   *          the button name
   */
  public String createXML(String buttonName) {

    // Stays empty if building the XML fails. The caller then writes an empty body with a normal
    // status.
    String result = "";

    try {
      Element root = new Element("displayText");
      Element label = new Element("label");
      label.setContent(new Text(buttonName));

      Element description = new Element("description");
      description.setContent(new Text(buttonName));

      root.addContent(label);
      root.addContent(description);
      result = new XMLOutputter().outputString(root);
    } catch (Exception e) {
      logger.error(e.getMessage());
    }

    return result;

  }

}
