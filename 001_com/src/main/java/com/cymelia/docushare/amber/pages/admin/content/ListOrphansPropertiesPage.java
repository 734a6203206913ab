/*
 * Shows and saves the two list-orphans paging settings for the domain. process reads the settings
 * bean from the domain's configuration. On a Submit, it parses the page size and paging flag from
 * the request and saves them before anything is shown. It then copies the current values into a
 * ListOrphansPropertiesBean and passes it to generateXML with form hints: the page size is a
 * select of 10, 20, 50 or 100, and the two getters get message-key labels. cleanup drops the
 * generated XML.
 */
package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ListOrphansPropertiesPage extends ServicePage {
    /**
     * process request
     */
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
        String domain = null;
        try {
            domain = mDSSession.getDomain();
        } catch (Exception ex) {
            throw redirect(ex);
        }

        IConfigurable configurable = getAmberIConfigurable(domain);
        AmberSettingsBean amberBean = null;
        ListOrphansPropertiesBean bean = null;
        HashMap args = new HashMap();
        args.put("actionPage", "ListOrphansPropertiesPage.jsp");
        HashMap htmlType = new HashMap();

        htmlType.put("ListOrphansPageSize", "select");
        args.put("htmlType", htmlType);
        Attribute[] pageSizes = new Attribute[] { new Attribute("10", "10"), new Attribute("20", "20"), new Attribute("50", "50"),
                new Attribute("100", "100") };
        HashMap htmlValue = new HashMap();
        htmlValue.put("ListOrphansPageSize", pageSizes);
        args.put("htmlValues", htmlValue);

        HashMap renameMethods = new HashMap();
        // The keys are getter names of ListOrphansPropertiesBean, each mapped to the message key
        // used as its field label.
        renameMethods.put("getListOrphansPageSize", "admin_listorphans_page_size_label");
        renameMethods.put("getEnableListOrphansPaging", "admin_enable_listorphans_paging_label");
        args.put("renameMethods", renameMethods);

        try {

            // Reading the bean and any update share one try, so a missing or non-numeric page size
            // on Submit throws before anything is saved and is passed to redirect.
            amberBean = (AmberSettingsBean) configurable.getConfig("123");

            // if a update is requested, process it
            if (mRequest.getParameter("Submit") != null) {
                // set the paging parameters
                int pageSize = Integer.parseInt(mRequest.getParameter("ListOrphansPageSize"));
                amberBean.setListOrphansPageSize(pageSize);
                // A missing EnableListOrphansPaging parameter parses as false, so paging is turned
                // off when that field is not sent.
                boolean enableListOrphanscanPaging = Boolean.valueOf(mRequest.getParameter("EnableListOrphansPaging")).booleanValue();
                amberBean.setEnableListOrphansPaging(enableListOrphanscanPaging);
                // Both values are saved together in one setConfig call, after both setters have
                // run.
                configurable.setConfig(amberBean, "123");
                args.put("success", parseToEntity(getMessage("dscommand.succeed")));
            }

            // get the property
            bean = new ListOrphansPropertiesBean();
            // The values shown are read back from the settings bean after any save, so the form
            // displays what was just stored.
            bean.setListOrphansPageSize(amberBean.getListOrphansPageSize());
            bean.setEnableListOrphansPaging(amberBean.getEnableListOrphansPaging());
            generateXML(bean, args);
        } catch (Exception ex) {
            throw redirect(ex);
        }

    } // process

    /**
     * cleanup the xml string
     */
    protected void cleanup() {
        super.cleanup();
        mXML = null;
    }
}
