/*
 * Shows and saves four access-policy choices for the session's domain. Three of them are stored
 * per domain in the common configuration and registry access in the Amber settings. process first
 * builds the reference data that generateXML needs: the form action, a select type for each field,
 * the allowed options and the label keys. A request with a Submit parameter checks for a site
 * administrator, writes the values, re-reads them into an AccessPoliciesBean and emits
 * config-changed events. Any other request only reads and displays the values. Every failure is
 * turned into a redirect.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementation of the Access Policies Page.  Reads and saves the access
 * policy settings and fills an AccessPoliciesBean for page generation.
 */
public abstract class AccessPoliciesPage extends ServicePage {

  /**
   * Set to true only after a save and all its events succeed. cleanup resets it, so a later
   * request never sees a stale value.
   */
  protected boolean mSaving = false;

  @Override
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
                                                    throws ServletException {
    String domain = null;
    try {
      // The domain is needed first because every setting read or written below, and the Amber
      // event name, depend on it.
      domain = mDSSession.getDomain();
    } catch (Exception ex) {
      throw redirect(ex);
    }

    IConfigurable cmnConfig = getIConfigurable("Common", 2);
    IConfigurable amConfig = getAmberIConfigurable(domain);

    AmberSettingsBean as = null;
    DSCommonPropsBean cmnSet = null;

    // Describes the form for generateXML. Keys are actionPage, htmlType, htmlValues, renameMethods
    // and, on a successful save, success.
    HashMap referenceValues = new HashMap();
    referenceValues.put("actionPage", "AccessPoliciesPage.jsp");
    HashMap types = new HashMap();
    types.put("SiteAccess", "select");
    types.put("AccountAuthority", "select");
    types.put("RegistryAccess", "select");
    types.put("GroupAuthority", "select");
    referenceValues.put("htmlType", types);

    Attribute[] accessNames = null; 
    Attribute[] groupNames = null; 
    boolean isGuest = false;
    try { 
      // The flag is the negation of the license check. When the server reports the feature as
      // unlicensed, the site, account and registry selects offer three options starting with
      // Guest. Otherwise they offer only User and Administrator.
      isGuest = !mDSSession.getServer().isLicensed(86L);
    } 
    catch (Exception e) { 
      throw redirect(e); 
    } 
    if (isGuest) { 
      accessNames = new Attribute[3]; 
      accessNames[0] = new Attribute("Guest", "guest");
      accessNames[1] = new Attribute("User", "user");
      accessNames[2] = new Attribute("Administrator", "admin");
    } 
    else{
      accessNames = new Attribute[2]; 
      accessNames[0] = new Attribute("User", "user");
      accessNames[1] = new Attribute("Administrator", "admin");
    }
    // Group authority never offers Guest, whatever the license result.
    groupNames = new Attribute[2];
    groupNames[0] = new Attribute("User", "user");
    groupNames[1] = new Attribute("Administrator", "admin");
    HashMap values = new HashMap();
    values.put("SiteAccess", accessNames);
    values.put("AccountAuthority", accessNames);
    values.put("RegistryAccess", accessNames);
    values.put("GroupAuthority", groupNames);
    referenceValues.put("htmlValues", values);
    // Maps each bean getter name to the label key the page shows for that field.
    HashMap rename = new HashMap();
    rename.put("getSiteAccess","site_access_label");
    rename.put("getAccountAuthority","account_authority_label");
    rename.put("getRegistryAccess","registry_access_label");
    rename.put("getGroupAuthority","group_authority_label");
    referenceValues.put("renameMethods", rename);


    // process user input
    if (mRequest.getParameter("Submit") != null) {
      try {
        // The admin check comes before any configuration is read or written. A non-admin submit
        // therefore changes nothing and ends in a redirect.
        if (!(mDSSession.isAdmin(1))) {
          mLogger.error("NotSiteAdminError");
          throw new DSException(DSException.INVALID_CREDENTIALS, getMessage("NotSiteAdminError"));
        }
        cmnSet = (DSCommonPropsBean)cmnConfig.getConfig("123");
        as = (AmberSettingsBean)amConfig.getConfig("123");

        // The request values are passed through as given. A missing parameter reaches the setter
        // as null.
        cmnSet.setSiteAccess(mRequest.getParameter("SiteAccess"), domain);
        cmnSet.setAccountAuthority(mRequest.getParameter("AccountAuthority"), domain);
        cmnSet.setGroupAuthority(mRequest.getParameter("GroupAuthority"), domain);
        as.setRegistryAccess(mRequest.getParameter("RegistryAccess"));

        // Both configurations are written back under the same key they were read with, before the
        // bean is built. The displayed values are then taken from these same objects after the
        // save.
        cmnConfig.setConfig(cmnSet, "123");
        amConfig.setConfig(as, "123");

        AccessPoliciesBean bean = new AccessPoliciesBean();
        bean.setSiteAccess(cmnSet.getSiteAccess(domain));
        bean.setAccountAuthority(cmnSet.getAccountAuthority(domain));
        bean.setGroupAuthority(cmnSet.getGroupAuthority(domain));
        bean.setRegistryAccess(as.getRegistryAccess());

        // The success message is added only on this path, so the plain display path never shows
        // it.
        referenceValues.put("success", parseToEntity(getMessage("dscommand.succeed")));

        generateXML(bean, referenceValues);


        // the system domain uses the plain Amber event, other domains a per-domain one
        if (mServer.getSystemDomain().equals(domain)) {
          System.out.println("++AccessPoliciesPage emit DSMainConstants.AMBER event");
          emitConfigChangedEvent("Amber");
        }
        else {
          System.out.println("++AccessPoliciesPage emit DSMainConstants.AMBER" + domain + " event");
          emitConfigChangedEvent("Amber" + domain);
        }
        emitConfigChangedEvent("Common");
        mSaving = true;
       
      } catch (Exception ex) {
        throw redirect(ex);
      }
    } else {
      try {

        // Display path: there is no admin check and no event, only a read of the current values.
        cmnSet = (DSCommonPropsBean)cmnConfig.getConfig("123");
        as = (AmberSettingsBean)amConfig.getConfig("123");

        AccessPoliciesBean bean = new AccessPoliciesBean();
        bean.setSiteAccess(cmnSet.getSiteAccess(domain));
        bean.setAccountAuthority(cmnSet.getAccountAuthority(domain));
        bean.setGroupAuthority(cmnSet.getGroupAuthority(domain));
        bean.setRegistryAccess(as.getRegistryAccess());


        generateXML(bean, referenceValues);

      } catch (Exception ex) {
        throw redirect(ex);
      }
    }
  }

  @Override
  protected void cleanup() {
    // The superclass cleanup runs first, then the save flag is cleared for the next request.
    super.cleanup();
    mSaving = false;
  }


}
