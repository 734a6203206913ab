/*
 * Shows and saves the large icon configured for each class, stored in the large_classicons
 * configuration. On a view the stored ClassIconsBean is loaded and rendered. On submit the posted
 * icons are collected, each is checked by an image-extension, a blank and a file validator, and
 * the result is saved and announced with a change event only if all pass. Both paths go through
 * formatBean, which turns each class name into a display label, via renameMethods, before
 * generateXML. mIsIE is set from the User-Agent header at the start of process and cleared in
 * cleanup.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.amber.jmx.display.ClassIconsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.FileValidator;
import com.cymelia.docushare.amber.validation.ImageExtensionFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class LargeClassIconsPage extends ServicePage {

    /**
     * True only for a User-Agent containing "msie" but not "en". It is reset to false in cleanup.
     */
    protected boolean mIsIE = false;
    
    /**
     * Page processor -- override for customized page functionality
     */
    protected void process(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        
        IConfigurable configurable = getIConfigurable("large_classicons", 2);
        ClassIconsBean classIcons = null;

        String user = mRequest.getHeader("User-Agent").toLowerCase();
        if (user.indexOf("msie") != -1) {
            // This is a plain substring test on the whole lower-cased agent string, so "en"
            // anywhere in it clears the flag.
            if(user.indexOf("en") == -1) {
                mIsIE = true;
            }
        }

        if(mRequest.getParameter("Submit") != null) {

            try {
                ArrayList validationField = new ArrayList();
                ArrayList validators = new ArrayList();
                // This single array is reused for every icon field, so every field gets the same
                // three checks.
                FieldValidator field[] = new FieldValidator[3];
                field[0] = new ImageExtensionFieldValidator();
                field[1] = new BlankFieldValidator(mLocale);
                
                // All slashes are stripped from the document base, so "/ds/" becomes "ds" and the
                // path "<home>/tomcat/webapps/ds/images". An empty base uses ROOT.
                String docBase = mAmberUtility.getAmberSettingsBean().getDocumentBase();
                docBase = docBase.replaceAll("/", "");
                if (!docBase.equals("")) {
                    docBase = File.separator + docBase + File.separator;
                } else {
                    docBase = File.separator + "ROOT" + File.separator;
                }
                String imageHomeDir = mAmberUtility.getHomeDirectory() + File.separator + "tomcat" + File.separator + "webapps" + docBase + "images";
                field[2] = new FileValidator(imageHomeDir);
                ClassIconsBean newData = new ClassIconsBean();

                String icon = null;
                int count = 0;
                // Parameters Icon0, Icon1 and so on each hold a class name, and that name is in
                // turn the parameter holding its icon value. The post-increment starts at Icon0,
                // and the scan stops at the first missing index, so entries after a gap are
                // ignored.
                while((icon = mRequest.getParameter("Icon" + count++)) != null) {
                    String iconValue = mRequest.getParameter(icon);
                    validationField.add(new ValidationField(icon, iconValue));
                    // Keeps validators parallel to validationField, one validator array per field.
                    validators.add(field);
                    newData.addIcon(icon, iconValue);
                }
                
                HashMap args = new HashMap();
                // A null result means every icon passed all three validators.
                ErrorMessage[] errors = ValidationEngine.verifyMultiple(validationField,validators);
                if(errors == null) {
                    // The new bean holds only the posted icons and is saved only when validation
                    // passes. The page is re-rendered from the posted data either way.
                    configurable.setConfig(newData, "123");
                    args.put("success", parseToEntity(getMessage("dscommand.succeed")));
                    emitConfigChangedEvent("large_classicons");
                }
                else {
                    args.put("fields", validationField);
                    args.put("errors", errors);
                }
                
                args.put("actionPage", "LargeClassIconsPage.jsp");                
                HashMap renameMethods = new HashMap();
                // Labels are rebuilt from the submitted data, so rejected values are shown back
                // with their errors.
                ClassIconsBean newClassIcons = formatBean(newData, renameMethods);
                args.put("renameMethods", renameMethods);                
                generateXML(newClassIcons, args);                        
                
            }
            catch(Exception ex) {
                // Any failure is logged and turned into a redirect to mErrorPage carrying the
                // exception message.
                if (mLogger.isDebugEnabled())
                    ex.printStackTrace();
                mLogger.error(ex.getMessage());
                throw redirect(mErrorPage, ex.getMessage());
            }
        }
        else {
            try {
                // The view path renders the stored bean as is, with no validation.
                classIcons = (ClassIconsBean)configurable.getConfig("123");
                HashMap renameMethods = new HashMap();
                HashMap args = new HashMap();
                args.put("actionPage", "LargeClassIconsPage.jsp");                
                ClassIconsBean newClassIcons = formatBean(classIcons, renameMethods);
                args.put("renameMethods", renameMethods);                
                generateXML(newClassIcons, args);                        
            }
            catch(Exception ex) {
                if (mLogger.isDebugEnabled())
                    ex.printStackTrace();
                mLogger.error(ex.getMessage());
                throw redirect(mErrorPage, ex.getMessage());
            }                    
        }
    }

    /**
     * Each attribute name is a class name. The label is the DSClass label when that class exists,
     * a message for subscription conditions, or a message keyed by the name itself. renameMethods
     * maps "get"+name to that label, or to the name when none is found. The returned bean holds
     * the same name-to-value pairs as the input.
     */
    private ClassIconsBean formatBean(ClassIconsBean bean, HashMap renameMethods)throws Exception {
    
        Attribute[] attrs = bean.getAttributes(); 
        // Setting up a hashmap since ClassIconsBean works on maps and not arrays
        HashMap map = new HashMap();
    
        for(int x = 0; x < attrs.length; x++) {
   
            String className = attrs[x].getName();            
            String msg = null;
            try {        
                
                DSClass theDSClass = mDSSession.getDSClass(className);
                if (theDSClass != null) {
                    msg = theDSClass.getLabel(mLocale);
                } else {
                    
                    // For "Subscription daily", index is 12 and key becomes "daily", which maps to
                    // "Subscription_Daily". Other condition words are used directly as the message
                    // key.
                    int index = className.indexOf(" ");      
                    // Subscription conditions, e.g. "Subscription daily"
                    if(index > -1 && className.startsWith("Subscription")) {
                        // If a lookup here throws, msg keeps whatever was set before the failure,
                        // and the name is still added below.
                        try {
                            DSClass realClass = mDSSession.getDSClass("Subscription");
                            msg = realClass.getLabel(mLocale) + " ";
                            // Get the last portion of the condition, skipping the space
                            String key = className.substring(index + 1, className.length());

                            // Map the condition names to message keys
                            if(key.equals("daily")) {
                                key = "Subscription_Daily";
                            }
                            else if(key.equals("weekly")) {
                                key = "Subscription_Weekly";
                            }

                            msg = com.cymelia.docushare.amber.util.MessageDB.get(key, mLocale);
                        } catch(Exception ex){
                            // just in case Subscription or Subscription + <conditions> doesn't
                            // exist.
                        }
                    } else {
                        msg = com.cymelia.docushare.amber.util.MessageDB.get(className, mLocale);
                    }
                    
                }
            } catch(Exception e) {
                // The error is logged and the loop goes on. The class name then serves as its own
                // label unless msg was set first.
                mLogger.error(e);
            }

            String theName = "get" + className;
            renameMethods.put(theName, (msg == null) ? className : msg);
            map.put(className, attrs[x].getValue());
        
        }

        return new ClassIconsBean(map);
    }

    /** Cleans up and releases all resources used by this page */
    protected void cleanup() {
        
        super.cleanup();
        // Cleared so the flag doesn't outlast this request's cleanup.
        mIsIE = false;
    
    }
}
