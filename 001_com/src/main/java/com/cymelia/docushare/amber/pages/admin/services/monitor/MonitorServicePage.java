/*
 * Renders and saves the monitor service's logging settings: level, maximum log file size and
 * backup count. process fetches the monitor configurable and builds an args map holding a label
 * prefix, the action page, a "select" input type for each field and the option lists for each. It
 * then either applies submitted values to the configuration or reads the current ones. In both
 * branches the values are copied into a MonitorServiceBean and passed with args to generateXML,
 * and any exception is rethrown through redirect.
 */
package com.cymelia.docushare.amber.pages.admin.services.monitor;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.monitor.impl.MonitorServicePropertyBean;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class MonitorServicePage extends ServicePage {

    @Override
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
            throws ServletException {
        IConfigurable monitorServiceMBean = getIConfigurable("monitor", 2);
        MonitorServicePropertyBean config = null;
        HashMap args = new HashMap();
        args.put("prependLabel", "service.monitor.");
        args.put("actionPage", "MonitorServicePage.jsp");

        HashMap htmlType = new HashMap();
        htmlType.put("LoggingLevel", "select");
        htmlType.put("LoggingMaxFileSize", "select");
        htmlType.put("LoggingMaxBackupIndex", "select");
        args.put("htmlType", htmlType);

        // Level options come from every DSPriority, using its string form as both value and label,
        // so a submitted LoggingLevel is a DSPriority string.
        DSPriority[] levels = DSPriority.getAllPossibleDSPriorities();
        Attribute[] logLevels = new Attribute[levels.length];
        for (int i = 0; i < levels.length; i++) {
            mLogger.debug("levels[" + i + "]=" + levels[i].toString());
            logLevels[i] = new Attribute(levels[i].toString(), levels[i].toString());
        }

        // There are twelve size slots: the first two hold fixed KB sizes and the loop below fills
        // indexes 2 to 11 with 1MB to 10MB, so i=0 writes "1MB" at index 2.
        Attribute[] logFileSizes = new Attribute[12];
        logFileSizes[0] = new Attribute("100KB", "100KB");
        logFileSizes[1] = new Attribute("500KB", "500KB");
        Attribute[] logBackupIndexes = new Attribute[10];
        // The same ten iterations give backup index options 0 through 9, so both array lengths
        // depend on this loop bound.
        for (int i = 0; i < 10; i++) {
            logFileSizes[i + 2] = new Attribute(i + 1 + "MB", i + 1 + "MB");
            logBackupIndexes[i] = new Attribute(Integer.toString(i), Integer.toString(i));
        }

        HashMap htmlValue = new HashMap();
        htmlValue.put("LoggingLevel", logLevels);
        htmlValue.put("LoggingMaxFileSize", logFileSizes);
        htmlValue.put("LoggingMaxBackupIndex", logBackupIndexes);
        args.put("htmlValues", htmlValue);

        // A Submit parameter with any value selects the save branch; without it the page only
        // shows the current settings.
        if (mRequest.getParameter("Submit") != null) {
            try {

                config = (MonitorServicePropertyBean) monitorServiceMBean.getConfig("123");
                String loggingLevel = mRequest.getParameter("LoggingLevel");
                String loggingMaxFileSize = mRequest.getParameter("LoggingMaxFileSize");
                // A missing or non-numeric backup index makes parseInt throw, and the catch turns
                // that into a redirect before anything is saved.
                int loggingMaxBackupIndex = (Integer.parseInt(mRequest
                        .getParameter("LoggingMaxBackupIndex")));

                config.setLoggingLevel(loggingLevel);
                config.setLoggingMaxBackupIndex(loggingMaxBackupIndex);
                config.setLoggingMaxFileSize(loggingMaxFileSize);

                args.put("success", parseToEntity(getMessage("dscommand.succeed")));
                monitorServiceMBean.setConfig(config, "123");
                MonitorServiceBean bean = new MonitorServiceBean();
                bean.setLoggingLevel(loggingLevel);
                bean.setLoggingMaxBackupIndex(loggingMaxBackupIndex);
                bean.setLoggingMaxFileSize(loggingMaxFileSize);
                // The bean shows the submitted values rather than rereading the configuration
                // after setConfig.
                generateXML(bean, args);
            } catch (Exception ex) {
                throw redirect(ex);
            }
        } else {
            try {

                config = (MonitorServicePropertyBean) monitorServiceMBean.getConfig("123");
                MonitorServiceBean bean = new MonitorServiceBean();
                // toString turns the stored level into the string form used by the level options,
                // so the matching select entry can be shown.
                bean.setLoggingLevel(config.getLoggingLevel().toString());
                bean.setLoggingMaxFileSize(config.getLoggingMaxFileSize());
                bean.setLoggingMaxBackupIndex(config.getLoggingMaxBackupIndex());
                generateXML(bean, args);
            } catch (Exception ex) {
                throw redirect(ex);
            }

        }
    }

    @Override
    protected void cleanup() {
        super.cleanup();
    }
}
