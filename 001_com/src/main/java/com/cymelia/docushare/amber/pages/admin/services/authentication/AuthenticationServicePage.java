/*
 * Shows and updates the log level of the authentication service. process reads the auth
 * configurable, offers every DSPriority as a LogLevel select option, and on Submit converts the
 * posted level through DSLevel, stores it on the common property bean and saves the whole config
 * before rendering with a success message. Without Submit it only renders the current common bean.
 * Any failure on either path is turned into a redirect.
 */
package com.cymelia.docushare.amber.pages.admin.services.authentication;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.authentication.impl.AuthenticationPropertyBean;
import com.cymelia.docushare.authentication.impl.AuthenticationPropertyBeanCommon;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSPriority;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AuthenticationServicePage extends ServicePage {

  /**
   * process parameters and send to XSL
   * @param aRequest
   * @param aResponse
   * @exception ServletException
   * @exception RedirectionException
   */
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) 
            throws ServletException, RedirectionException {

    IConfigurable configurable = 
                  this.getIConfigurable("auth", 2);    
    AuthenticationPropertyBean bean = null;
    AuthenticationPropertyBeanCommon commonBean = null;
    
    HashMap args = new HashMap();

    args.put("actionPage","AuthenticationServicePage.jsp");
    HashMap renameMethods = new HashMap();
    // The LogLevel getter is shown under the services.LogLevel label key.
    renameMethods.put("getLogLevel","services.LogLevel");
    args.put("renameMethods",renameMethods);

    HashMap htmlType = new HashMap();
    htmlType.put("LogLevel", "select");
    args.put("htmlType",htmlType);
    
    // Get the levels
    DSPriority[] levels = DSPriority.getAllPossibleDSPriorities();
    Attribute[] logLevels = new Attribute[levels.length];

    for (int i=0; i < levels.length; i++) {
      this.mLogger.debug("levels[" + i + "]=" + levels[i].toString());
      // Label and value are both the priority's string form, so the posted LogLevel is that
      // string, which DSLevel.toDSLevel turns back into a level on Submit.
      logLevels[i] = new Attribute(levels[i].toString(),levels[i].toString());
    }

    HashMap htmlValue = new HashMap();
    htmlValue.put("LogLevel", logLevels);
    args.put("htmlValues", htmlValue);

    HashMap ignoreMethods = new HashMap();
    ignoreMethods.put("getSpiFactory", null);
    ignoreMethods.put("getProviderTable", null);
    args.put("ignore", ignoreMethods);
    
    /**
     * Determine the type of action that needs to be performed
     */
    if(this.mRequest.getParameter("Submit") != null){
      try {
        bean = (AuthenticationPropertyBean)configurable.getConfig("123");
        commonBean = bean.getPropertyBeanCommon();
        commonBean.setLogLevel(DSLevel.toDSLevel(
          this.mRequest.getParameter("LogLevel")).toString());
        // The changed common bean is put back on the property bean before setConfig, so the saved
        // bean carries the new level whether or not the getter returned a shared instance.
        bean.setPropertyBeanCommon(commonBean);
        configurable.setConfig(bean, "123");
        args.put("success", parseToEntity(getMessage("dscommand.succeed")));
        // On Submit the page renders the bean it just changed, not one freshly read from the
        // config.
        generateXML(commonBean, args);        
      }
      catch (Exception ex) {
        throw redirect(ex);
      }
    } else {
      /**
       * display service page with defaults
       */
      try {
        bean = (AuthenticationPropertyBean)configurable.getConfig("123");
        commonBean = bean.getPropertyBeanCommon();
        generateXML(commonBean, args);
      }
      catch (Exception ex) {
        throw redirect(ex);
      }
    }
  }

  /**
   * Adds no state of its own to reset, so it only hands off to the superclass.
   */
  protected void cleanup() {
    super.cleanup();
  }
  
}
