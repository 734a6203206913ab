/*
 * Shows and saves the admin system-property settings. process builds an args map for generateXML
 * that carries the action page, a getter-to-label rename map and a set of getters to leave out. A
 * request with a Submit parameter loads the settings bean, applies the submitted JavascriptMenu
 * choice, saves the bean, adds a success message and renders it; any other request only loads and
 * renders it. mSaving records whether the menu choice changed, and cleanup resets it.
 */
package com.cymelia.docushare.amber.pages.admin.tool;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.jmx.admin.AdminSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AdminSystemPropertiesPage extends ServicePage {
    /**
     * Set to true only when the submitted menu choice differs from the stored one; cleanup resets
     * it, so a reused page instance does not carry it into the next request.
     */
    protected boolean mSaving = false;

    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
            throws ServletException, RedirectionException {

        IConfigurable configurable = getIConfigurable("Admin", 2);

        AdminSettingsBean bean = null;
        HashMap args = new HashMap();
        args.put("actionPage", "AdminSystemPropertiesPage.jsp");

        HashMap renameMethods = new HashMap();

        // Maps a getter name to the label key passed to generateXML under "renameMethods".
        renameMethods.put("getJavascriptMenu", "admin_applet_menu_label");
        args.put("renameMethods", renameMethods);

        /*

        get rid of parts that don't need to be displayed on the system properties page

        */

        HashMap ignoreMethods = new HashMap();
        // Only the keys matter here; HashMap accepts the null values.
        ignoreMethods.put("getPriorityLevel", null);
        ignoreMethods.put("getDefaultLocale", null);
        ignoreMethods.put("getPatternLayout", null);
        ignoreMethods.put("getLogFile", null);
        ignoreMethods.put("getRollingLogIndex", null);
        ignoreMethods.put("getMaxLogSize", null);

        args.put("ignore", ignoreMethods);

        // Any Submit value, even an empty one, selects the save branch.
        if (mRequest.getParameter("Submit") != null) {
            try {
                bean = (AdminSettingsBean) configurable.getConfig("123");

                boolean existingValue = bean.getJavascriptMenu();
                // Boolean.valueOf(String) gives true only for "true" in any letter case; a missing
                // parameter, for example an unchecked box, gives null and so false.
                boolean useJavascriptMenu = Boolean.valueOf(mRequest.getParameter("JavascriptMenu"))
                        .booleanValue();
                // mSaving only flags a change; the bean is saved with setConfig whether or not the
                // value changed.
                if (existingValue != useJavascriptMenu) {
                    mSaving = true;
                    bean.setJavascriptMenu(useJavascriptMenu);
                }
                // save the settings
                configurable.setConfig(bean, "123");

                // show the succeed message

                args.put("success", parseToEntity(getMessage("dscommand.succeed")));

                generateXML(bean, args);

            } catch (Exception ex) {
                // Any failure, including a ClassCastException from the bean cast, is rethrown as
                // the redirect built by redirect.
                throw redirect(ex);
            }
        } else {
            try {
                bean = (AdminSettingsBean) configurable.getConfig("123");

                generateXML(bean, args);
            } catch (Exception ex) {
                throw redirect(ex);
            }
        }

    }

    /**
     * Calls the parent cleanup first, then clears this page's per-request flag.
     */
    protected void cleanup() {
        super.cleanup();

        mSaving = false;
    }
}
