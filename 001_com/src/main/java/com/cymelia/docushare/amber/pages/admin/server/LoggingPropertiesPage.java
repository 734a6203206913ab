/*
 * Shows and saves the server logging settings for the current session's domain. process reads the
 * Amber settings bean for that domain. When the request carries a Submit parameter, it checks the
 * six posted fields through ValidationEngine, and if they pass it writes them into the bean,
 * stores the bean and emits a config-changed event. If they fail, it passes the posted fields and
 * the errors to the template instead. Either way it then copies the bean's values into a
 * LoggingPropertiesBean and renders that bean with templateArgs through generateXML.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.FileValidator;
import com.cymelia.docushare.amber.validation.IntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.LogSizeFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin page for the server logging properties.
 */
public abstract class LoggingPropertiesPage extends ServicePage
{
    /**
     * Set in process from the size of the configured log file on disk, and set back to false by
     * cleanup after each request.
     */
    protected boolean   mEnableAccessLog = false;
    protected boolean   mEnableErrorLog = false;

    public LoggingPropertiesPage() {}

    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
        throws ServletException
    {
        String domain = null;
        
        try {
            domain = mDSSession.getDomain();
        } catch (Exception e) {
            throw redirect(e); // domain fetch
        }
        IConfigurable amberConfigurable = getAmberIConfigurable(domain);

        AmberSettingsBean settingsBean = null;
        // Collects every value handed to generateXML: the action page, the label map, and then
        // either the success message or the fields and errors.
        HashMap templateArgs = new HashMap();
        templateArgs.put("actionPage", "LoggingPropertiesPage.jsp");
        // Maps each getter name of the logging bean to a label key, and the map is passed to the
        // template under renameMethods.
        HashMap rename = new HashMap();
        rename.put("getEnableLog", "dologs_label");
        rename.put("getAccessLog", "AccessLogPath_label");
        rename.put("getErrorLog", "ErrorLogPath_label");
        rename.put("getAccessLogMaxSize", "access_log_max_size_label");
        rename.put("getErrorLogMaxSize", "error_log_max_size_label");
        rename.put("getAccessLogRollingIndex", "access_log_rolling_index_label");
        rename.put("getErrorLogRollingIndex", "error_log_rolling_index_label");
        templateArgs.put("renameMethods", rename);
        try
        {
            // Reads the settings under the key "123", the same key setConfig writes back to after
            // a valid submit.
            settingsBean = (AmberSettingsBean)amberConfigurable.getConfig("123");
            File errorLog = new File(settingsBean.getErrorLog());
            File accessLog = new File(settingsBean.getAccessLog());
            // File.length() returns 0 for a missing file, so a missing file or one of at most one
            // byte leaves the flag false, while a 2-byte file sets it true.
            mEnableErrorLog = (errorLog.length() > 1) ? true : false;
            mEnableAccessLog = (accessLog.length() > 1) ? true : false;
        }
        catch(Exception e)
        {
            throw redirect(e); // get logging/amber settings bean from datamodel
        }
        // Only a request with a Submit parameter changes settings; any other request just renders
        // the stored values.
        if(mRequest.getParameter("Submit") != null)
        {
            try
            {
                // fields and verifiers are parallel lists: the validator array at index i checks
                // the field at index i, so each add must stay paired and in the same order.
                ArrayList fields = new ArrayList();
                ArrayList verifiers = new ArrayList();

                // Both log paths must pass the blank check and FileValidator.
                FieldValidator[] fileValidators
                        = new FieldValidator[]{new BlankFieldValidator(mLocale),
                                               new FileValidator()};
                ValidationField field;
                field = new ValidationField("ErrorLog",mRequest.getParameter("ErrorLog"));
                fields.add(field);
                verifiers.add(fileValidators);

                field = new ValidationField("AccessLog",mRequest.getParameter("AccessLog"));
                fields.add(field);
                verifiers.add(fileValidators);

                FieldValidator[] intValidators;
                // Reuses the same BlankFieldValidator instance and adds a range check set to 0 and
                // 99 for the rolling indexes.
                intValidators = new FieldValidator[]{fileValidators[0],
                                                     new IntegerRangeFieldValidator()};
                ((IntegerRangeFieldValidator)intValidators[1]).setRange(0, 99);

                field = new ValidationField("AccessLogRollingIndex",
                                            mRequest.getParameter("AccessLogRollingIndex"));
                fields.add(field);
                verifiers.add(intValidators);

                field = new ValidationField("ErrorLogRollingIndex",
                                            mRequest.getParameter("ErrorLogRollingIndex"));
                fields.add(field);
                verifiers.add(intValidators);

                // The maximum sizes get the blank check plus LogSizeFieldValidator, and they are
                // stored as strings, unlike the indexes.
                FieldValidator[] logSizeValidators
                        = new FieldValidator[]{fileValidators[0],
                                               new LogSizeFieldValidator()};

                field = new ValidationField("AccessLogMaxSize",
                                            mRequest.getParameter("AccessLogMaxSize"));
                fields.add(field);

                verifiers.add(logSizeValidators);

                field = new ValidationField("ErrorLogMaxSize",
                                            mRequest.getParameter("ErrorLogMaxSize"));
                fields.add(field);

                verifiers.add(logSizeValidators);

                // A null result means every field passed; only in that case is the settings bean
                // changed.
                ErrorMessage[] errors = ValidationEngine.verifyMultiple(fields, verifiers);
                if(errors == null)
                {
                    // Boolean.valueOf is true only for "true", ignoring case, so a missing
                    // EnableLog parameter turns logging off.
                    settingsBean.setEnableLog(Boolean.valueOf(mRequest.getParameter("EnableLog")));
                    settingsBean.setErrorLog(mRequest.getParameter("ErrorLog"));
                    settingsBean.setAccessLog(mRequest.getParameter("AccessLog"));
                    settingsBean.setErrorLogMaxSize(mRequest.getParameter("ErrorLogMaxSize"));
                    settingsBean.setAccessLogMaxSize(mRequest.getParameter("AccessLogMaxSize"));
                    // A NumberFormatException from parseInt goes to the catch below and is turned
                    // into a redirect.
                    settingsBean.setAccessLogRollingIndex
                            (Integer.parseInt(mRequest.getParameter("AccessLogRollingIndex")));
                    settingsBean.setErrorLogRollingIndex
                            (Integer.parseInt(mRequest.getParameter("ErrorLogRollingIndex")));

                    // The bean is stored before the event is emitted, so the reconfiguration the
                    // event triggers follows the saved values.
                    amberConfigurable.setConfig(settingsBean, "123");
                    templateArgs.put("success", parseToEntity(getMessage("dscommand.succeed")));
                    
                    //tell ddm to reconfigure amber.
                    if (mServer.getSystemDomain().equals(domain))
                    {
                        // The system domain uses the plain event name; any other domain has its
                        // name appended, so a domain named Sales emits AmberSales.
                        System.out.println("++LoggingPropertiesPage emit DSMainConstants.AMBER event");
                        emitConfigChangedEvent("Amber");
                    }
                    else
                    {
                        System.out.println("++LoggingPropertiesPage emit DSMainConstants.AMBER"+domain+" event");
                        emitConfigChangedEvent("Amber"+domain);
                    }
                }
                else
                {
                    // On failure, the posted fields and errors go to the template so the page can
                    // show the input with its messages; the stored settings stay unchanged.
                    if(mLogger.isDebugEnabled()) printErrors(errors);
                    templateArgs.put("fields", fields);
                    templateArgs.put("errors", errors);
                }
            }
            catch(Exception e)
            {
                throw redirect(e); // process logging settings submit
            }
        }
        //Build the logging bean from the settings bean.
        try
        {
            // Built from settingsBean after any save, so the page shows the stored values; after a
            // failed validation those are the previous values, while the fields entry carries what
            // was posted.
            LoggingPropertiesBean propBean = new LoggingPropertiesBean();
            propBean.setAccessLog(settingsBean.getAccessLog());
            propBean.setErrorLog(settingsBean.getErrorLog());
            propBean.setErrorLogMaxSize(settingsBean.getErrorLogMaxSize());
            propBean.setAccessLogMaxSize(settingsBean.getAccessLogMaxSize());
            propBean.setEnableLog(settingsBean.getEnableLog());
            propBean.setAccessLogRollingIndex(settingsBean.getAccessLogRollingIndex());
            propBean.setErrorLogRollingIndex(settingsBean.getErrorLogRollingIndex());

            generateXML(propBean, templateArgs);
        }
        catch(Exception e)
        {
            throw redirect(e); // generate logging settings xml
        }
    }

    /**
     * Calls the superclass cleanup first, then clears the two flags so they do not carry over into
     * the next request.
     */
    protected void cleanup()
    {
        super.cleanup();
        mEnableAccessLog = false;
        mEnableErrorLog = false;
    }
}
