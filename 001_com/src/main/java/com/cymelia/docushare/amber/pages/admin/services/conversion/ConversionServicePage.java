package com.cymelia.docushare.amber.pages.admin.services.conversion;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.conversion.impl.ConversionServicePropertyBean;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This page allows an admin to set the properties of the conversion 
 * service on the server.
 * <p>
 * The page uses ConversionServicePage.jsp for the client-side display.
 */
public abstract class ConversionServicePage extends ServicePage {

  /**
   * Method for getting the ConversionServicePropertyBean. Checks the request
   * parameters on POST, sets them to the
   * property bean and returns an xml conversion of the propery bean.
   * @param aRequest - the servlet request as received from the servlet engine.
   * @param aResponse - the servlet's response parameters
   */
  protected void process(HttpServletRequest aRequest, 
                         HttpServletResponse aResponse) 
    throws ServletException,
           RedirectionException {

    IConfigurable configurable = null;
    ConversionServicePropertyBean props = null;
    HashMap xmlParametersHashMap = null;
		HashMap ignoreMethodsHashMap = null;

    // The conversion service config is read and written under the key "conversion".
    configurable = getIConfigurable("conversion", 2);		
		
		xmlParametersHashMap = new HashMap ();
		xmlParametersHashMap.put("prependLabel", "service.conversion.");
		xmlParametersHashMap.put("actionPage", "ConversionServicePage.jsp");
		ignoreMethodsHashMap = new HashMap ();
		// The logging level and the install directory are left out here; PDFConversionServicePage
		// shows the install directory instead.
		ignoreMethodsHashMap.put ("getLoggingLevel", null);
    ignoreMethodsHashMap.put ("getOOInstallDir", null);
		xmlParametersHashMap.put ("ignore", ignoreMethodsHashMap);		

    //processes post
    if (mRequest.getParameter("Submit") != null) {
      try {
        // Only HiFiPDF is changed; every other value on the bean is saved back as it was read.
        props = (ConversionServicePropertyBean) 
                  configurable.getConfig("123");
        //retrieve the posted field

        props.setHiFiPDF((mRequest.getParameter("HiFiPDF")).equals("true"));
        // save the configuration with the new value
        configurable.setConfig(props, "123");
        // A missing HiFiPDF parameter makes equals throw a NullPointerException, which the catch
        // turns into a redirect.
        xmlParametersHashMap.put("success", 
                           parseToEntity(getMessage("dscommand.succeed")));

        //create xml
        generateXML(props, xmlParametersHashMap);
      }
      catch(Exception ex) {
        throw redirect (ex);
      }
    }

    // processes no post
    else {	
      try {
        props = (ConversionServicePropertyBean) configurable.getConfig("123");
        //create xml
        generateXML(props, xmlParametersHashMap);
      }
      catch(Exception ex) {
        throw redirect (ex);
      }
    }
  } 

  /**
   * After processing xsl page do cleanup
   */
  protected void cleanup(){    
    super.cleanup();
  }
}
