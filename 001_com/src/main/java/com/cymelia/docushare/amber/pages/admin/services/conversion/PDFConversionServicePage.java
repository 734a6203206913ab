package com.cymelia.docushare.amber.pages.admin.services.conversion;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.impl.ConversionServicePropertyBean;
import com.cymelia.docushare.monitor.MonitorServiceControl;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * This page allows an admin to set the properties of the conversion 
 * service on the server.
 * <p>
 * The page uses PDFConversionServicePage.jsp for the client-side display.
 */
public abstract class PDFConversionServicePage extends ServicePage {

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
    // Holds the posted install directory while quotes are removed from it.
    String tempProp = "";

    configurable = getIConfigurable("conversion", 2);		
		
		xmlParametersHashMap = new HashMap ();
		xmlParametersHashMap.put("prependLabel", "service.conversion.");
		xmlParametersHashMap.put("actionPage", "PDFConversionServicePage.jsp");
		ignoreMethodsHashMap = new HashMap ();
		ignoreMethodsHashMap.put ("getLoggingLevel", null);
    // HiFiPDF is hidden so this page edits only the install directory; ConversionServicePage edits
    // HiFiPDF.
    ignoreMethodsHashMap.put ("getHiFiPDF", null);
		xmlParametersHashMap.put ("ignore", ignoreMethodsHashMap);		

    //processes post
    if (mRequest.getParameter("Submit") != null) {
      try {
        props = (ConversionServicePropertyBean) 
                  configurable.getConfig("123");
        //retrieve the posted field and strip any quotes from it

        tempProp = aRequest.getParameter("OOInstallDir");
        // Every double and single quote is removed, so for example "C:\Program Files" is stored as
        // C:\Program Files.
        tempProp = tempProp.replaceAll("\"", "");
        tempProp = tempProp.replaceAll("'", "");
        props.setOOInstallDir(tempProp);
        // save the configuration with the new value
        configurable.setConfig(props, "123");
        xmlParametersHashMap.put("success", 
                           parseToEntity(getMessage("dscommand.succeed")));

        //create xml
        generateXML(props, xmlParametersHashMap);
        // The restart follows the save so the service starts with the new directory; its boolean
        // result is ignored, so a failed restart still shows success.
        restartConversion();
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

  /**
	 * Method that allows the monitor service to stop the
	 * service - conversion - and start it again.
   * @return boolean result of stopping and starting the service.
	 */
  private boolean restartConversion() {
    // Stops and then starts the conversion service through the monitor; the result is true only if
    // both calls succeed or no monitor was found.
    boolean result = false;
    boolean ret_result = true;
    try {
      MonitorServiceControl mscMonitor = 
        (MonitorServiceControl) DSConnect.connect ("monitor", ServiceLocator.OPS);
      if (mscMonitor != null) {
        //stop already started conversion service
        result 
          = mscMonitor.stopService("123", "conversion");
        // The non-short-circuit & is used, so the start call below still runs even if the stop
        // failed.
        ret_result = ret_result & result;
        //start the service again
        result 
          = mscMonitor.startService("123", "conversion");
        ret_result = ret_result & result;
      }		
    }
    catch( Exception ex ) {
      // Failures are only logged and reported as false, so a restart error never reaches the page.
      mLogger.error( ex.getClass().getName() + "." + ex.getMessage()
                     +".  Exception in SiteParametersPage retrieving " +
                     "MonitorServiceControl" );
      ret_result = false;
    }
    return ret_result;
  }
}
