package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.config.IConfigurable;

import java.util.Arrays;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Loads the "directory" configurable and localized labels for the directory provider page.
 */
abstract public class ShowDirProviders
        extends ServicePage
        implements LicenseCheckPage {

    protected IConfigurable configurable = null;
    protected String providersLabel = null;
    protected String typeLabel = null;
    protected String enabledLabel = null;
    protected String nameLabelHelp = null;
    protected String typeLabelHelp = null;
    protected String back = null;
    protected String update = null;
    protected String apply = null;

    protected Object[] sortedKeys = null;

    /**
     * Process the incoming request.
     *
     * @param aRequest the HTTP servlet request
     * @param aResponse the HTTP servlet response
     *
     * @throws ServletException if a servlet exception occurs
     */
    @Override
    protected void process(
            HttpServletRequest aRequest,
            HttpServletResponse aResponse)
            throws ServletException {

        // Unlike ShowAuthProviders, this call is not wrapped, so a runtime exception here
        // propagates from process unchanged.
        configurable = getIConfigurable("directory", 2);

        providersLabel =
                getMessage("form.provider");
        typeLabel =
                getMessage("form.type");
        enabledLabel =
                getMessage("form.enabled");
        nameLabelHelp =
                getMessage("form.provider.dir.help.name");
        typeLabelHelp =
                getMessage("form.provider.dir.help.type");
        apply =
                getMessage("button.apply");
        back =
                getMessage("button.back");
    }

    /**
     * Sort the list of providers so they display in alphabetical order.
     * Sorts content of Hashtable into <code>sortedKeys</code>.
     */
    protected void sortKeys(Hashtable providerTable) {
        // The keys must be mutually comparable, such as all Strings, or Arrays.sort throws
        // ClassCastException. The result is in natural order, which is case-sensitive for Strings.
        sortedKeys = providerTable.keySet().toArray();
        Arrays.sort(sortedKeys);
    }

    /**
    * Return the Data Services license code for
    * this page.
    */
    @Override
    public long getDSLicenseCode() {
        return 31L;
    }

    @Override
    protected void cleanup() {
        super.cleanup();
    }
}
