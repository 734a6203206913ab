/*
 * Serves the account-policy admin form: a request carrying Submit reads the form, writes the
 * values into three configuration beans, saves them and announces the change, and any other
 * request loads the same beans and shows their current values. Password rules go to the DSServer
 * configuration, the inactive-session timeout to the Common configuration, and persistent login to
 * the domain's Amber settings. Both paths fill a fresh AccountPoliciesBean and pass it with args
 * to generateXML. Stored "no limit" markers (Integer.MAX_VALUE) are shown on the form as 0. Any
 * exception, including a failed number parse, is passed to redirect.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AccountPoliciesPage extends ServicePage {

    
    
    // used for SessionExpiration options
    public static String SESSION_LOGOUT_TIMED() { return "timed"; }
    /**
     * These three strings are the expected values of the sessionLogout request parameter and pick
     * the branch in the save path; "neither" is also the default when the parameter is absent.
     */
    public static String SESSION_LOGOUT_PERSISTENT() { return "persistent"; }
    public static String SESSION_LOGOUT_NEITHER() { return "neither"; }
    
    
  protected void process(HttpServletRequest aRequest,
                         HttpServletResponse aResponse)
    throws ServletException {

    // The session's domain selects the Amber settings and the names of the change events sent
    // after a save; if it cannot be read, the request goes straight to redirect.
    String domain = null;
    try {
        domain = mDSSession.getDomain();
    } 
    catch (Exception ex) { throw redirect(ex); }

        

    IConfigurable amberConfigurable = getAmberIConfigurable(domain);
    IConfigurable serverConfigurable = getIConfigurable("DSServer", 2);
    IConfigurable commonConfigurable = getIConfigurable("Common", 2);


    final HashMap args = new HashMap();
    // Sent to generateXML on both paths so the rendered form posts back to the same page.
    args.put("actionPage", "AccountPoliciesPage.jsp");

 
    
    // *******************************************************************************************************
    // Save submit action
    // *******************************************************************************************************
    
    if (mRequest.getParameter("Submit") != null) {
        try {
        
            // Saving is refused unless the session passes isAdmin(1); the thrown DSException is
            // caught below and handed to redirect, so nothing is written.
            if (!mDSSession.isAdmin(1)) {
                mLogger.error("NotSiteAdminError");
                throw new DSException(DSException.INVALID_CREDENTIALS, getMessage("NotSiteAdminError"));
            }
	
            DSServerPropertyBean serverPropsBean = (DSServerPropertyBean)serverConfigurable.getConfig("123");
            DSCommonPropsBean commonPropsBean = (DSCommonPropsBean)commonConfigurable.getConfig("123");
            
            AmberSettingsBean amberSettingsBean = (AmberSettingsBean) amberConfigurable.getConfig("123");
            
            // Filled in step with the configuration beans so the page can be redrawn from what was
            // just submitted, without reading the configuration again.
            AccountPoliciesBean bean = new AccountPoliciesBean();


            // With expireChk unchecked the value is 0, which both disables aging and sets the
            // interval to 0; with expireChk=true and expire=90, aging is enabled with 90.
            int val = parseRequestValue("expireChk", "expire", 0);
            serverPropsBean.setEnablePasswordAging((val != 0)); 
            serverPropsBean.setPasswordAgeInterval(val);
            bean.setPasswordAgeInterval(val);
       

            boolean val1 = parseRequestBoolean("adminChangePasswordReset", false);
            serverPropsBean.setAdminChangePasswordReset(val1);
            bean.setAdminChangePasswordReset(val1);
      
            boolean val2 = parseRequestBoolean("firstLoginPasswordChangeChk", false);
            // The checkbox only chooses between ON and OFF, so
            // FIRST_LOGIN_PASSWORD_CHANGE_OPTIONAL is never set from this form.
            int v = val2? AccountPoliciesBean.FIRST_LOGIN_PASSWORD_CHANGE_ON : AccountPoliciesBean.FIRST_LOGIN_PASSWORD_CHANGE_OFF;
            serverPropsBean.setChangePasswordAtFirstLogin(v);
            bean.setChangePasswordAtFirstLogin(v);

            
            // Falls back to 1 when passLengthChk is not "true", matching the bean's default
            // minimum.
            int val3 = parseRequestValue("passLengthChk", "passLength", 1);
            serverPropsBean.setMinimumPasswordLength(val3);
            bean.setMinimumPasswordLength(val3);

            boolean val4 = parseRequestBoolean("alphaCharChk", false);
            serverPropsBean.setMustContainAlpha(val4);
            bean.setMustContainAlpha(val4);
 
            boolean val5 = parseRequestBoolean("numCharChk", false);
            serverPropsBean.setMustContainNumeric(val5);
            bean.setMustContainNumeric(val5);

            boolean val6 = parseRequestBoolean("punctCharChk", false);
            serverPropsBean.setMustContainPunctuation(val6);
            bean.setMustContainPunctuation(val6);

            // The form's checkbox states a prohibition, so it is negated: ticking noNameIncludeChk
            // stores false for mayUseUsernameVariants.
            boolean val7 = !parseRequestBoolean("noNameIncludeChk", false);
            serverPropsBean.setMayUseUsernameVariants(val7);
            bean.setMayUseUsernameVariants(val7);

        
            boolean val8 = parseRequestBoolean("mixedCaseCharChk", false);
            serverPropsBean.setMustContainMixedCase(val8);
            bean.setMustContainMixedCase(val8);

            boolean val9 =  !parseRequestBoolean("noReuseChk", false);
            serverPropsBean.setMayReuseCurrentPassword(val9);
            bean.setMayReuseCurrentPassword(val9);

            
               
            // Example: sessionLogout=timed with sessionLogoutValue=30 sets a 30 timeout in Common
            // and on the bean; timed with 0 stores Integer.MAX_VALUE in Common and shows 0.
            TernaryValue tVal = parseRequestTernary("sessionLogout", SESSION_LOGOUT_NEITHER(), "sessionLogoutValue", 0);  
            if (tVal.ternaryValue.equals(SESSION_LOGOUT_TIMED())) {
                commonPropsBean.setTimeIntervalForInactiveSessions((tVal.value == 0)?Integer.MAX_VALUE:tVal.value);
                bean.setTimeIntervalForInactiveSessions((tVal.value == Integer.MAX_VALUE)?0:tVal.value);
                amberSettingsBean.setEnablePersistentLogin(false);
                bean.setEnablePersistentLogin(false);
            }
            else if (tVal.ternaryValue.equals(SESSION_LOGOUT_PERSISTENT())) {
                // Persistent login and an inactivity timeout exclude each other here: choosing
                // persistent clears the timeout (MAX_VALUE stored, 0 shown).
                commonPropsBean.setTimeIntervalForInactiveSessions(Integer.MAX_VALUE);
                bean.setTimeIntervalForInactiveSessions(0);
                amberSettingsBean.setEnablePersistentLogin(true);
                bean.setEnablePersistentLogin(true);
            }
            else if (tVal.ternaryValue.equals(SESSION_LOGOUT_NEITHER())) {
                commonPropsBean.setTimeIntervalForInactiveSessions(Integer.MAX_VALUE);
                bean.setTimeIntervalForInactiveSessions(0);
                amberSettingsBean.setEnablePersistentLogin(false);
                bean.setEnablePersistentLogin(false);
            }
            else {
                // Reached only when sessionLogout is present but matches none of the three
                // strings; the exception ends in redirect before any configuration is saved.
                throw new RuntimeException("AccountPoliciesPage: sessionLogout not specified");
            }
                                      


            
            // The failed-login limit is on only for a positive count; an unchecked box or a count
            // of 0 disables it and stores Integer.MAX_VALUE as the server's try count.
            int val10 = parseRequestValue("enablePasswordLoginFailMax", "failedLoginMaxTries", 0);
            if (val10 > 0) {
                serverPropsBean.setEnablePasswordLoginFailMax(true);
                serverPropsBean.setFailedLoginMaxTries(val10);
                bean.setEnablePasswordLoginFailMax(true);
                bean.setFailedLoginMaxTries(val10);
            }
            else {
                serverPropsBean.setEnablePasswordLoginFailMax(false);
                serverPropsBean.setFailedLoginMaxTries(Integer.MAX_VALUE);
                bean.setEnablePasswordLoginFailMax(false);
                bean.setFailedLoginMaxTries(0);
            }
                       

            
            
            // These saves run only after every form value has been parsed, so a parse failure
            // above throws before any setConfig call is made.
            amberConfigurable.setConfig(amberSettingsBean, "123");
            serverConfigurable.setConfig(serverPropsBean, "123");
            commonConfigurable.setConfig(commonPropsBean, "123");
            
            // The success message goes into args as an entity-escaped string for the generated
            // XML.
            args.put("success", parseToEntity(getMessage("dscommand.succeed")));		
            generateXML(bean, args);

            
            
            // The system domain uses the plain "DSServer" and "Amber" event names, while any other
            // domain appends its name, e.g. "DSServer" + domain; the Common event below is always
            // sent unsuffixed.
            if (mServer.getSystemDomain().equals(domain)) {
                System.out.println("++AccountPoliciesPage emit DSMainConstants.DSSERVER event");
                emitConfigChangedEvent("DSServer");
                System.out.println("++SiteParametersPage emit DSMainConstants.AMBER event");
                emitConfigChangedEvent("Amber");
            } 
            else {
                System.out.println("++AccountPoliciesPage emit DSMainConstants.DSSERVER"+domain+" event");
                emitConfigChangedEvent("DSServer"+domain);
                System.out.println("++SiteParametersPage emit DSMainConstants.AMBER"+domain+" event");
                emitConfigChangedEvent("Amber"+domain); 
            }
            System.out.println("++AccountPoliciesPage emit DSMainConstants.COMMON event");
            emitConfigChangedEvent("Common");
         
        } 
        catch (Exception ex) { throw redirect(ex); }
    } 
    


    // *******************************************************************************************************
    // Generate action
    // *******************************************************************************************************
    else {
        try {
        
            // The display path reads the same three configurations without an admin check and
            // converts stored markers back to form values.
            DSServerPropertyBean serverPropsBean = (DSServerPropertyBean)serverConfigurable.getConfig("123");           
            DSCommonPropsBean commonPropsBean = (DSCommonPropsBean)commonConfigurable.getConfig("123");
        
            AmberSettingsBean amberSettingsBean = (AmberSettingsBean) amberConfigurable.getConfig("123");

            AccountPoliciesBean bean = new AccountPoliciesBean();                        


            // Shows 0 when aging is disabled, whatever interval is still stored.
            bean.setPasswordAgeInterval(serverPropsBean.getEnablePasswordAging()?serverPropsBean.getPasswordAgeInterval():0);
            bean.setAdminChangePasswordReset(serverPropsBean.getAdminChangePasswordReset());
            bean.setChangePasswordAtFirstLogin(serverPropsBean.getChangePasswordAtFirstLogin());


            int val = serverPropsBean.getMinimumPasswordLength();
            // A stored minimum of 0 is shown as 1.
            bean.setMinimumPasswordLength((val == 0)?1:val);
            
            bean.setMustContainAlpha(serverPropsBean.getMustContainAlpha());
            bean.setMustContainNumeric(serverPropsBean.getMustContainNumeric());
            bean.setMustContainPunctuation(serverPropsBean.getMustContainPunctuation());
            bean.setMayUseUsernameVariants(serverPropsBean.getMayUseUsernameVariants());
            bean.setMustContainMixedCase(serverPropsBean.getMustContainMixedCase());
            bean.setMayReuseCurrentPassword(serverPropsBean.getMayReuseCurrentPassword());

            bean.setEnablePersistentLogin(amberSettingsBean.getEnablePersistentLogin());
        
            int val1 = commonPropsBean.getTimeIntervalForInactiveSessions();
            // Integer.MAX_VALUE, the stored "no timeout" marker, is shown as 0.
            bean.setTimeIntervalForInactiveSessions((val1 == Integer.MAX_VALUE)?0:val1);  
                           
            
            boolean enabled = serverPropsBean.getEnablePasswordLoginFailMax();
            int val2 = serverPropsBean.getFailedLoginMaxTries();
            bean.setEnablePasswordLoginFailMax(enabled);
            // Same marker conversion as the timeout: a stored try count of Integer.MAX_VALUE is
            // shown as 0.
            bean.setFailedLoginMaxTries((val2 == Integer.MAX_VALUE)?0:val2);                                      
            
            generateXML(bean, args);
            
        } 
        catch (Exception ex) { throw redirect(ex); }
    }
  
  }

    
    /**
     * Returns defaultValue unless checkParameter is exactly "true"; then valueParameter must parse
     * as an int, or Integer.parseInt throws NumberFormatException, which process turns into a
     * redirect.
     */
    private int parseRequestValue(String checkParameter, String valueParameter, int defaultValue) {
        int val = defaultValue;
        String chk = mRequest.getParameter(checkParameter);
        if ("true".equals(chk)) {
            String txt = mRequest.getParameter(valueParameter);
            val = Integer.parseInt(txt);
        }         
        return val;                
    }

  
    /**
     * Only the exact string "true" yields true, so the result is never false when defaultValue is
     * true.
     */
    private boolean parseRequestBoolean(String parameter, boolean defaultValue) {
        boolean val = defaultValue;
        String chk = mRequest.getParameter(parameter);
        if ("true".equals(chk))
            val = true;       
        return val;        
    }
 
      
    /**
     * When ternaryParameter is absent both fields take their defaults; when it is present, a
     * missing valueParameter gives defaultValue and a non-numeric one throws
     * NumberFormatException.
     */
    private TernaryValue parseRequestTernary(String ternaryParameter, String defaultTernaryValue, String valueParameter, int defaultValue) {
        TernaryValue tVal = new TernaryValue();
        if (mRequest.getParameter(ternaryParameter) != null) {
            tVal.ternaryValue = mRequest.getParameter(ternaryParameter);
            
            if (mRequest.getParameter(valueParameter)!=null)
                tVal.value = Integer.parseInt(mRequest.getParameter(valueParameter));
            else
                tVal.value = defaultValue;
            
            } 
        else {
            tVal.ternaryValue = defaultTernaryValue;
            tVal.value = defaultValue;
            }

        return tVal;
    }
 
  /**
   * Pairs the chosen session-logout option with its numeric value, returned together by
   * parseRequestTernary.
   */
  private static class TernaryValue {
      String ternaryValue;
      int value;
  }
                
          
}
