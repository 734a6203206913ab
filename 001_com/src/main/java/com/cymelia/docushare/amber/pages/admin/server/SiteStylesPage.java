/*
 * Shows and saves the admin-message flag, its text and the system mode for the session's domain.
 * process resolves the domain and fetches that domain's Amber settings configurable. It builds an
 * args map telling the XML formatter the form action, that SystemMode is a two-choice select, and
 * which labels replace the getter names. A request with Submit writes the posted values, saves
 * them, emits a change event and renders them; any other request only reads and renders.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SiteStylesPage displays and updates the admin message and the system mode
 * of the site.
 */
public abstract class SiteStylesPage extends ServicePage {
    /**
     * Process the request
     */
    @Override
    protected void process(HttpServletRequest request,
                           HttpServletResponse response)
        throws ServletException {

        String domain = null;
        try {
            // The domain selects the settings store used below and the event name emitted after
            // saving.
            domain = mDSSession.getDomain();
        } catch (Exception ex) {
            throw redirect(ex);
        }

        IConfigurable task = getAmberIConfigurable(domain);

        AmberSettingsBean configBean = null;
        SiteStylesBean bean = new SiteStylesBean();
        HashMap args = new HashMap();
        args.put("actionPage", "SiteStylesPage.jsp");
        HashMap htmlType = new HashMap();
        htmlType.put("SystemMode", "select");
        args.put("htmlType", htmlType);

        // Each Attribute pairs a localized label with the value the select posts back, so a
        // submitted SystemMode is "2" or "3".
        Attribute[] levels = new Attribute[2];
        // define Mode: 2 is read only, 3 is read/write
        String readOnlyMode = Integer.toString(2);
        String readWriteMode = Integer.toString(3);

        String readOnly = getMessage("prop.label.isReadOnly");
        String readWrite = getMessage("prop.label.isReadWrite");
        levels[0]= new Attribute( readOnly , readOnlyMode);
        levels[1]= new Attribute( readWrite  , readWriteMode);

        HashMap htmlValue = new HashMap();
        htmlValue.put("SystemMode", levels);
        args.put("htmlValues", htmlValue);

        // Shows a message label beside each field in place of its getter name.
        HashMap renameMethods = new HashMap();
        renameMethods.put("getShowAdminMessage", "show_admin_msg_label");
        renameMethods.put("getAdminMessage", "admin_msg_label");
        renameMethods.put("getSystemMode", "system_mode_label");

        args.put("renameMethods", renameMethods);

        if (mRequest.getParameter("Submit") != null) {
            // update ...
            try {
                configBean = (AmberSettingsBean)task.getConfig("123");
                // Boolean.valueOf gives true only for a case-insensitive "true", so an absent
                // ShowAdminMessage parameter stores false.
                configBean.setShowAdminMessage(Boolean.valueOf(mRequest.getParameter("ShowAdminMessage")));
                configBean.setAdminMessage(mRequest.getParameter("AdminMessage"));
                // A missing or non-numeric SystemMode throws here, before setConfig, and the catch
                // turns it into a redirect.
                int mode = Integer.parseInt(mRequest.getParameter("SystemMode"));
                configBean.setSystemMode(mode);
                // Fills the bean from the settings just written, with the posted mode, so the page
                // shows the submitted values.
                bean.setShowAdminMessage(configBean.getShowAdminMessage());
                bean.setAdminMessage(configBean.getAdminMessage());
                bean.setSystemMode(mode);
                task.setConfig(configBean, "123");
                // 41 is the multiple domains feature
                if (mDSSession.isEnabled(41L)) {
                    // This comparison is case-sensitive; any other domain appends its name to the
                    // event, e.g. "east" emits "Ambereast".
                    if (mServer.getSystemDomain().equals(domain)) {
                        System.out.println( "++SiteStylesPage emit DSMainConstants.AMBER event");
                        emitConfigChangedEvent("Amber");
                    }
                    else {
                        System.out.println( "++SiteStylesPage emit DSMainConstants.AMBER" +
                            domain + " event");
                        emitConfigChangedEvent("Amber" + domain);
                    }
                }
                else {
                    emitConfigChangedEvent("Amber");
                }
                args.put("success", parseToEntity(getMessage("dscommand.succeed")));
                generateXML(bean, args);
                // this will write this mode out if it was changed.
                if (mode != mDSSession.getSystemMode()) {
                    mDSSession.getAdminSession().setSystemMode(mode);
                }
            } catch (Exception ex) {
                throw redirect(ex);
            }
        } else {
            // view ...
            try {
                configBean = (AmberSettingsBean)task.getConfig("123");
                bean.setShowAdminMessage(configBean.getShowAdminMessage());
                bean.setAdminMessage(configBean.getAdminMessage());
                // In the view path the mode comes from the session, not the stored settings, so
                // the select shows the mode in force.
                bean.setSystemMode(mDSSession.getSystemMode());
                generateXML(bean, args);
            } catch (Exception ex) {
                throw redirect(ex);
            }
        }
    }

    /* cleanup() - clean up DS object members here                            */
    /* ********************************************************************** */
    @Override
    protected void cleanup() {
        super.cleanup();
    }

}
