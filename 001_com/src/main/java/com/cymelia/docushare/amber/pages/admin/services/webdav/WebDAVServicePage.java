package com.cymelia.docushare.amber.pages.admin.services.webdav;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.TextLengthFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.servlet.DSWebdavPropertyBean;

/**
 * This class handles (gets and sets) the WebDAV service configuration info.
 */
public abstract class WebDAVServicePage extends ServicePage {
    
    /**
     * Handles both the initial view and the submitted form. Without "Submit" it only loads the
     * current WebDAV config and renders it. With it, it validates, saves and re-renders.
     */
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
        throws ServletException, RedirectionException {
            
        // get the webdav config object
        IConfigurable configurable = getIConfigurable("webdav", 2);
        
        // declare the WebDAVPropertyBean we'll be using
        DSWebdavPropertyBean propertyBean = null;
        
        // the config info that must to be passed to the ConfigParser
        HashMap args = new HashMap();
        // The prefix and action page go to generateXML, which builds the output from the bean's
        // properties.
        args.put("prependLabel", "service.webdav.");
        args.put("actionPage", "WebDAVServicePage.jsp");
        
        // some array parameters that tell the parser to ignore fields
        HashMap ignoreMap = new HashMap();
        // The getters listed under "ignore" are left out of the generated output. So the enable
        // flag and log level are never shown or edited on this page.
        ignoreMap.put("getEnableWebdav", null);
        ignoreMap.put("getLogLevel", null);
        args.put("ignore", ignoreMap);
        
        if(mRequest.getParameter("Submit") != null) {

            try {
                // get the propertyBean object from the webdav configurable
                propertyBean = (DSWebdavPropertyBean)configurable.getConfig("123");
                
                // verify the validities of some of the fields
                ArrayList valList = new ArrayList();
                ArrayList vfList = new ArrayList();
                
                // Each entry in valList is the validator array for the field at the same index in
                // vfList. The two lists must grow together or fields get checked against the wrong
                // rules.
                FieldValidator[] vArray = new FieldValidator[1];
                TextLengthFieldValidator tlv = new TextLengthFieldValidator();
                // A maximum length of 1 keeps the substitution value to one character, and later
                // only charAt(0) is stored.
                tlv.setMaxLength(1);
                vArray[0] = tlv;
                
                String sc = mRequest.getParameter("SubstitutionChar");
                ValidationField vf = new ValidationField("SubstitutionChar", sc);
                vfList.add(vf);
                valList.add(vArray);

                // Do the Validation
                ErrorMessage[] ema = ValidationEngine.verifyMultiple(vfList, valList);
                // A null result means every field passed. Only then is the bean changed and saved,
                // so a rejected submit leaves the stored config as it was.
                if(ema == null) {
                    
                    // set all the new properties on the propertyBean
                    propertyBean.setEnableWebdavTitles(
                        Boolean.valueOf(mRequest.getParameter("EnableWebdavTitles")));
                    // Boolean.valueOf yields false for an absent or non-"true" parameter. An
                    // unchecked box therefore clears the setting rather than leaving it unchanged.
                    propertyBean.setEnableAutoExtensions(
                        Boolean.valueOf(mRequest.getParameter("EnableAutoExtensions")));
                    propertyBean.setEnableUniqueFilenames(
                        Boolean.valueOf(mRequest.getParameter("EnableUniqueFilenames")));
                    propertyBean.setEnableSanitizedTitles(
                        Boolean.valueOf(mRequest.getParameter("EnableSanitizedTitles")));
                    propertyBean.setEnableStripHtml(
                        Boolean.valueOf(mRequest.getParameter("EnableStripHtml")));
                    propertyBean.setDisallowedChars(
                        mRequest.getParameter("DisallowedChars").toCharArray());
                    // This reads the first character of the submitted value. An empty string
                    // passes the length check but would throw here, and the exception is turned
                    // into a redirect.
                    propertyBean.setSubstitutionChar(sc.charAt(0));
                    propertyBean.setTitlesInitialized(
                        Boolean.valueOf(mRequest.getParameter("TitlesInitialized")));
                    
                    // set the propertyBean back in the webdav configurable
                    configurable.setConfig(propertyBean, "123");
                    
                    // put the success message in the argument map
                    args.put("success", parseToEntity(getMessage("dscommand.succeed")));
                    
                } else {
                    //There were errors, so add the fields and errors to the hashmap.
                    if(mLogger.isDebugEnabled()) printErrors(ema);
                    // The submitted fields and errors are passed back so the form can show them
                    // next to the current, unchanged bean values.
                    args.put("fields", vfList);
                    args.put("errors", ema);
                }
                
                // generate the output (only gets here if no exceptions occurred)
                generateXML(propertyBean, args);
                
            } catch (Exception ex) {
                // Any failure, including a cast or save error, leaves the page through the
                // redirect instead of rendering partial output.
                throw redirect(ex);
            }
            
        } else {
            try {
            
                // get the propertyBean object from the webdav configurable
                propertyBean = (DSWebdavPropertyBean)configurable.getConfig("123");
                
                // generate the output
                generateXML(propertyBean, args);
            
            } catch(Exception ex) {
                throw redirect(ex);
            }
        }
    }
    
    protected void cleanup()
    {
        super.cleanup();
    }
}
