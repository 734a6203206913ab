/*
 * Prepares an admin page that shows authentication providers. process loads the "auth"
 * configurable and resolves the column labels, help texts and button captions into protected
 * fields for later rendering. getDSLicenseCode reports the page's fixed license code.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.config.IConfigurable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

abstract public class ShowAuthProviders
        extends ServicePage
        implements LicenseCheckPage {

    /**
     * Set by process from the configurable lookup for "auth".
     */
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

        // A lookup failure is rethrown as a ServletException that carries only the original
        // message, and no label is resolved in that case.
        try {
            configurable =
                    getIConfigurable("auth", 2);
        } catch (Exception e) {
            throw new ServletException(e.getMessage());
        }

        // Resolved only after the configurable lookup succeeds; the provider help texts use the
        // auth-specific keys.
        providersLabel = getMessage("form.provider");
        typeLabel = getMessage("form.type");
        enabledLabel = getMessage("form.enabled");
        nameLabelHelp = getMessage("form.provider.auth.help.name");
        typeLabelHelp = getMessage("form.provider.auth.help.type");
        apply = getMessage("button.apply");
        back = getMessage("button.back");
    }

    /**
     * Return the Data Services license code for
     * this page.
     */
    @Override
    public long getDSLicenseCode() {
        // Same fixed license code as the other account admin pages.
        return 31L;
    }

    @Override
    protected void cleanup() {
        super.cleanup();
    }
}
