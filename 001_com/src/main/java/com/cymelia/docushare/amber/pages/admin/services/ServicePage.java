package com.cymelia.docushare.amber.pages.admin.services;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;
import com.cymelia.docushare.amber.util.XMLConfigFormatter;
import com.cymelia.docushare.amber.util.task.AmberSettingsSetupTask;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A class that manages common system services.
 */
public abstract class ServicePage extends AuthenticatedPage {
    // Data members
    protected ServiceLocator mServiceLocator = null;
    protected String mXML = null;

    /* ********************************************************************** */
    /* preprocess() - pre-process the request                                 */
    /* ********************************************************************** */
    @Override
    protected boolean preprocess(HttpServletRequest request,
                                 HttpServletResponse response)
        throws ServletException, DSException {

        // Make sure the superclass' initialization completes
        if (!super.preprocess(request, response)) {
            // Stops when the superclass fails, so no member below is set up for an unauthenticated
            // request.
            return false;
        }

        // Look up the service locator
        mServiceLocator = mAmberUtility.getServiceLocator();
        // A missing service locator ends processing by returning false instead of throwing.
        if (mServiceLocator == null) {
            return false;
        }

        return true;
    }

    /**
     * Returns an IConfigurable singleton or wrapper
     * @param name The name of the configurable
     * @param type The type used for the lookup
     * @return The IConfigurable interface
     */
    protected IConfigurable getIConfigurable (String name, int type) {
        // Known names map to local setup tasks; any other name, or a null task, falls back to a
        // remote lookup by name and type.
        IConfigurable task = null;

        if (name.equals("Amber")) {
            task = mAmberUtility.getTask("com.cymelia.docushare.amber.util.task.AmberSettingsSetupTask");
        } else if (name.equals("classicons")) {
            task = mAmberUtility.getTask("com.cymelia.docushare.amber.util.task.ClassIconsSetupTask");
        } else if (name.equals("large_classicons")) {
            task = mAmberUtility.getTask("com.cymelia.docushare.amber.util.task.LargeClassIconsSetupTask");
        } else if (name.equals("Admin")) {
            task = mAmberUtility.getTask("com.cymelia.docushare.amber.util.task.AdminSettingsSetupTask");
        } else if (name.equals("LocaleSettings")) {
            task = mAmberUtility.getTask("com.cymelia.docushare.amber.util.task.LocaleEncodingsSetupTask");
        } else if (name.equals("Routing")) {
            task = mAmberUtility.getTask("com.cymelia.docushare.amber.util.task.RoutingSettingsSetupTask");
	    } else if (name.equals("adminmenu")) {
	        task = mAmberUtility.getTask("com.cymelia.docushare.amber.util.task.AdminMenuSetupTask");
	    }

        if (task != null) {
            return task;
        }

        try {
            // Any failure, including an Error, is reported as DSException NETWORK_COMMUNICATION_PROBLEM naming the lookup, so
            // callers get one error type.
            return (IConfigurable)DSConnect.connect(name, type);
        } catch (Throwable nex) {
             throw redirect(new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "Unable to lookup " + name +
                ":" + type));
        }
    }

    /**
     * Returns an IConfigurable singleton or wrapper where domain could be
     * none system, could be multi domain
     * @param domainName domain name
     * @return The IConfigurable interface
     */
    protected IConfigurable getAmberIConfigurable (String domainName) {

        IConfigurable task = null;
        String thisDomain = null;

        try {
            // Null or any non-system name goes through the domain search; a system-domain match,
            // ignoring case, skips it.
            if (domainName == null || !domainName.equalsIgnoreCase(mServer.getSystemDomain())) {
                boolean found = false;
                 // this is the system domain default
                 // determine if this is a domain, (Note case)
                String[] domains = mServer.getInternalDomainNames();
                for(int i=0; i<domains.length; i++) {
                    // equalsIgnoreCase returns false for a null domainName, so null never matches
                    // and falls through to the system domain.
                    if (domains[i].equalsIgnoreCase(domainName)) {
                        found = true;
                        if (mDSSession.isEnabled(41L)) {
                            // Lowercased so that differently cased spellings map to one bind
                            // address; without the multi-domain feature this stays null.
                            thisDomain = domainName.toLowerCase();
                        }
                        else {
                            thisDomain = null;
                        }
                        break;
                    }
                }
                if (mLogger.isDebugEnabled()) {
                    String msg = "Checking domains.  Found is " + found + ". ";
                    if (thisDomain != null) {
                        // This replaces the "Found is" text rather than appending to it, so a
                        // domain message omits the found flag.
                        msg = "Domain is " + thisDomain;
                    }
                    mLogger.debug(msg);
                }
                // Unknown domains fall back to the system-domain settings instead of failing.
                if (!found) {
                    // system domain
                    thisDomain = null;
                }
            }
            else {
                //System domain
                thisDomain = null;
            }
        } catch (Exception ex) {
            System.out.println(
                "Error in getAmberIConfigurable with this message, " +
                    ex.getMessage() + ", and this exception, " + ex.getClass().getName());
            throw redirect(ex);
        }

        // The system domain first tries the local task; a null task falls through to the remote
        // lookup with a null domain.
        if (thisDomain == null) {
            task = mAmberUtility.getTask("com.cymelia.docushare.amber.util.task.AmberSettingsSetupTask");
            if (task != null) {
                return task;
            }
        }

        try {
            // Also runs when thisDomain is null but no local task exists; the bind name then comes
            // from a null domain.
            String bindName = AmberSettingsSetupTask.getAmberRMIAdressFromDomain(thisDomain, mServer);
            System.out.println("Connect to " + bindName + " IConfigurable via DSConnect");
            return (IConfigurable)DSConnect.connect(bindName);
        } catch (Throwable nex) {
            System.out.println(
                "Error in getAmberIConfigurable lookup with this message, " +
                    nex.getMessage() + ", and this exception, " + nex.getClass().getName());
             // The message names the requested domainName, not the resolved one, so it shows what
             // the caller asked for.
             throw redirect(new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "Unable to lookup amber IConfigurable for domain, " +
                domainName));
        }
    }

    /**
     * This method generates an XML document to be used by the XSLT transformation
     * @param configurable The object to convert to XML
     * @return Valid XML of the form: <contentobject class="classname">values</contentobject>
     */
    protected String generateXML(Object configurable) throws Exception {
        return generateXML(configurable, new HashMap());
    }

    /**
     * This method generates an XML document to be used by the XSLT transformation
     * @param configurable The object to convert to XML
     * @param args The args to send to setArgs method in the entity
     * @return Valid XML of the form: <contentobject class="classname">values</contentobject>
     */
    protected String generateXML(Object configurable, HashMap args)
        throws Exception {
        // Stored in mXML as well as returned; cleanup clears the field after the request.
        mXML = XMLConfigFormatter.getXML(configurable,args, mLocale);
        if (mLogger.isDebugEnabled()) {
            mLogger.debug(mXML);
        }
        return mXML;
    }

    /**
     * This method generates an XML document to be used by the XSLT transformation
     * @param configurable The object to convert to XML
     * @param args converted into parameters from a request
     * @return The generated XML document
     */
    protected String generateXmlWithArgs(Object configurable, HashMap args)
        throws Exception {
        // Unlike generateXML, args here are request parameters passed to getXmlWithArgs.
        mXML = XMLConfigFormatter.getXmlWithArgs(configurable, args, mLocale);
        if( mLogger.isDebugEnabled() ) {
            mLogger.debug(mXML);
        }
        return mXML;
    }

    /**
     * This method will print out any errors that the ErrorMessage[] may contain.
     *
     * @param errors errors to print
     */
    protected void printErrors(ErrorMessage[] errors) {
        // A null array logs nothing; each entry logs the field name and then the localised
        // message.
        if (errors != null) {
            for (int x=0; x < errors.length; x++) {
                mLogger.error("errors[" + x + "] = " + errors[x].getFieldName());
                mLogger.error(getMessage(errors[x].getMessage(),
                    errors[x].getTextFormats()));
            }
        }
    }

    /**
     * Emit config changed event
     * @param description description of the changed configuration
     * @throws DSException
     * @throws DSAdminPrivilegeException
     */
    protected void emitConfigChangedEvent(String description)
        throws DSException, DSAdminPrivilegeException{
        // Fetched before logging, so a privilege failure is thrown before any debug output.
        DSAdminSession adminSession = mDSSession.getAdminSession();
        if(mLogger.isDebugEnabled()) {
            mLogger.debug("emitConfigChangedEvent called: (" + description +")");
        }

        adminSession.configChanged(description);
    }

    /* cleanup() - clean up DS object members here                            */
    /* ********************************************************************** */
    @Override
    protected void cleanup() {
        super.cleanup();
        // Reset so a reused page instance does not keep the previous request's locator or XML.
        mServiceLocator = null;
        mXML = null;
    }

}
