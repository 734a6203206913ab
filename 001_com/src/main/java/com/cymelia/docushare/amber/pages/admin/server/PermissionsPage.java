/*
 * Shows and saves permission options that are split between the Common configurable and the
 * domain's Amber settings bean. process loads both beans and branches on which of apply, cancel or
 * confirm was posted. An apply with sixPermissions posted while three-permission mode is on only
 * asks for confirmation, keeping the posted checkbox values. Otherwise apply and confirm check
 * validity, save through updateProps and reload the checkbox state, and confirm also switches
 * three-permission mode off. The boolean fields carry the outcome to the rendered page; cleanup
 * resets the three status flags but not the checkbox fields.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class PermissionsPage extends ServicePage
{
    /**
     * Status flags read by the page; cleanup resets this one, securityIconsError and
     * displayConfirmation after each request.
     */
    protected boolean printCompletedSuccessfully = false;
    protected boolean securityIconsError = false;
    /**
     * Checkbox state, filled either from the stored beans by setCheckboxState or from the request
     * in the confirmation path.
     */
    protected boolean isThreePermission = false;
    protected boolean isCheckAclAbstract = false;
    protected boolean isManageForACL = false;
    protected boolean isSecurityIcon = false;
    protected boolean displayConfirmation = false;
    //Request parameter names.
    private static String ENABLE_PERSONAL_TRASHCAN = "enablePersonalTrashcan";
    private static String CHECK_ACL_ABSTRACT = "checkACLAbstract";
    private static String MANAGE_ACCESS_FOR_ACL = "manageAcessForACL";
    private static String ENABLE_SECURITY_ICONS = "enableSecurityIcons";

    public PermissionsPage() {}
    
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
        throws ServletException
    {
        try
        {
            IConfigurable common =
                getIConfigurable("Common", 2);
            DSCommonPropsBean commonBean = (DSCommonPropsBean)common.getConfig("123");
            // The Amber settings come from the configurable of the session's domain.
            IConfigurable amber = getAmberConfig();
            AmberSettingsBean propBean = (AmberSettingsBean)amber.getConfig("123");

            String apply = mRequest.getParameter("apply");
            String confirm = mRequest.getParameter("confirm");
            String cancel = mRequest.getParameter("cancel");

            // apply is tested before cancel and confirm, so if several of them are posted, apply
            // wins.
            if(apply != null && apply.length() > 0)
            {
                String sixPermissions = mRequest.getParameter("sixPermissions");
                // Leaving three-permission mode needs a second, confirm request; this path returns
                // before anything is saved.
                if(sixPermissions != null && sixPermissions.length() > 0 && commonBean.getThreePermissionMode())
                {
                    displayConfirmation = true;

                    //keep the check box selections
                    isCheckAclAbstract = getBooleanParameter(CHECK_ACL_ABSTRACT);
                    isManageForACL = getBooleanParameter(MANAGE_ACCESS_FOR_ACL);
                    isSecurityIcon = getBooleanParameter(ENABLE_SECURITY_ICONS);
                    return;
                }
                
                // When the check fails, nothing is stored and only securityIconsError is set.
                if(checkValidity())
                {
                    updateProps(common, commonBean, amber, propBean);
                    printCompletedSuccessfully = true;

                    setCheckboxState(commonBean, propBean);
                }
                else securityIconsError = true;
            }
            else if(cancel != null && cancel.length() > 0)
            {
                // Cancel clears all status flags and reloads the stored values into the
                // checkboxes.
                printCompletedSuccessfully = false;
                securityIconsError = false;
                displayConfirmation = false;

                setCheckboxState(commonBean, propBean);
            }
            else if(confirm != null && confirm.length() > 0)
            {
                if(checkValidity())
                {
                    // The mode is switched off before updateProps, so the change is saved in the
                    // same setConfig call as the checkbox values.
                    commonBean.setThreePermissionMode(false);
                    updateProps(common, commonBean, amber, propBean);
                    printCompletedSuccessfully = true;

                    setCheckboxState(commonBean, propBean);
                }
                else securityIconsError = true;
            }
            else setCheckboxState(commonBean, propBean);
        }
        catch(Exception e)
        {
            throw redirect(e); // permissions page
        }
    }

    /**
     * Returns the session's isEnabled result for the code shown, and returns false when that call
     * throws a DSException.
     */
    protected boolean isCPX()
    {
        try
        {
            return mDSSession.isEnabled(46L); // CPX checked
        }
        catch(DSException dse)
        {
           redirect(dse);
        }

        return false;
    }

    private boolean checkValidity()
    {
        // Without CPX every request is valid; with it, posting both the manage-access and the
        // security-icon checkboxes fails, and either one alone passes.
        if(!isCPX()) return true;
        
        return !(getBooleanParameter(MANAGE_ACCESS_FOR_ACL) && getBooleanParameter(ENABLE_SECURITY_ICONS));
    }

    /**
     * Resolves the domain the same way the logging page does and returns its Amber configurable.
     */
    private IConfigurable getAmberConfig()
    {
        String domain;
        try
        {
            domain = mDSSession.getDomain();
        }
        catch (Exception e)
        {
            throw redirect(e); // domain fetch
        }
        return getAmberIConfigurable(domain);
    }
    
    /**
     * Reads the stored bean values, not the request, so the page shows what is saved.
     */
    private void setCheckboxState(DSCommonPropsBean commonBean, AmberSettingsBean propBean)
    {
        isThreePermission = commonBean.getThreePermissionMode();
        isCheckAclAbstract = commonBean.getCheckACLOnAbstract();
        isManageForACL = commonBean.getShowACLOnManageAccess();
        isSecurityIcon = propBean.getEnableSecurityIcon();
    }
    
    /**
     * The common properties are always saved; the Amber bean is written and the config-changed
     * event emitted only under CPX, named "Amber" for the system domain and "Amber" plus the
     * domain name otherwise.
     */
    private void updateProps(IConfigurable common, DSCommonPropsBean commonBean, IConfigurable amber, AmberSettingsBean propBean)
    throws Exception
    {
        commonBean.setCheckACLOnAbstract(getBooleanParameter(CHECK_ACL_ABSTRACT));
        commonBean.setShowACLOnManageAccess(getBooleanParameter(MANAGE_ACCESS_FOR_ACL));
        common.setConfig(commonBean, "123");
        
        if(isCPX())
        {
            propBean.setEnableSecurityIcon(getBooleanParameter(ENABLE_SECURITY_ICONS));
            amber.setConfig(propBean, "123");
            //tell the ddm to reconfigure amber.
            if (mServer.getSystemDomain().equals(mDSSession.getDomain()))
            {
                emitConfigChangedEvent("Amber");
            }
            else
            {
                emitConfigChangedEvent("Amber"+mDSSession.getDomain());
            }
        }
    }

    /**
     * Any non-empty value counts as checked, so even "off" gives true; a missing or empty
     * parameter gives false.
     */
    private boolean getBooleanParameter(String paramName)
    {
        String result = mRequest.getParameter(paramName);
        if(result != null && result.length() > 0) return true;
        else return false;
    }

    /**
     * The checkbox fields are not reset here; the next request sets them again.
     */
    protected void cleanup()
    {
        super.cleanup();
        printCompletedSuccessfully = false;
        displayConfirmation = false;
        securityIconsError = false;
    }    
}
