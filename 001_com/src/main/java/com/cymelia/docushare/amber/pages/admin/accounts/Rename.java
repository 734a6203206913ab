/*
 * Drives an admin page that reassigns DocuShare accounts from one external user to another.
 * processRequest acts only when the RenameButton parameter is present. It then requires both
 * domains and both users, asks the directory service bean to change the user's distinguished name
 * and reinitializes the bean. getDisplayString rebuilds the page from the same request parameters
 * as a DirectoryService XML document holding display limits, the current filters, the external
 * domains and, for each side, the candidate users. getFilters turns one side's filter fields into
 * query expressions for those user lists.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.config.IConfigurable;

import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Rename accounts page.
 * This page can handle re-assigning DS accounts that are originally
 * associated with one external user to a different external user.
 */
abstract public class Rename
    extends ServicePage
    implements LicenseCheckPage {

    protected IConfigurable configurable = null;

    /**
     * Does no work; requests are handled through processRequest and getDisplayString.
     */
    @Override
    protected void process(
        HttpServletRequest aRequest,
        HttpServletResponse aResponse)
        throws ServletException {

    }

    /**
     * Process a MODIFY request from the Rename page.
     */
    protected void processRequest(
        LdapDirectoryServiceBean dirServiceBean,
        HttpServletRequest request)
        throws ServletException {

        // All four values are read up front but are checked and used only when the Rename button
        // was pressed.
        String extFromDomain = request.getParameter("ExtDomainFromMenuItem");
        String extToDomain = request.getParameter("ExtDomainToMenuItem");
        String FromUser = request.getParameter("FromUserMenuItem");
        String ToUser = request.getParameter("ToUserMenuItem");

        // Only rename when the Rename button was pressed.
        if (request.getParameter("RenameButton") != null) {
            // A missing or whitespace-only value fails at once with an error.field.blank message.
            // Both domain checks use the same form.domain label.
            if (extFromDomain == null || extFromDomain.trim().length() == 0) {
                throw new ServletException(getMessage("error.field.blank",
                    new Object[] {getMessage("form.domain")} ));
            }

            if (extToDomain == null || extToDomain.trim().length() == 0) {
                throw new ServletException(getMessage("error.field.blank",
                    new Object[] {getMessage("form.domain")} ));
            }

            // Both FromUser and ToUser must be chosen before the rename is passed on.
            if (FromUser == null || FromUser.trim().length() == 0) {
                // Both user checks likewise share the User label.
                throw new ServletException(getMessage("error.field.blank",
                    new Object[] {getMessage("User")} ));
            }          

            if (ToUser == null || ToUser.trim().length() == 0) {
                throw new ServletException(getMessage("error.field.blank",
                    new Object[] {getMessage("User")} ));
            }

            // mLogger is checked for null before logging the chosen pairs.
            if (mLogger != null && mLogger.isDebugEnabled()) {
                mLogger.debug("From domain/user = " + extFromDomain + "/" + FromUser +
                    ", To domain/user = " + extToDomain + "/" + ToUser);
            }


            // Runs only after all four checks pass. initialize is called only if the change
            // returns normally, and an exception from either call becomes a redirect to the
            // request URI.
            try {
                dirServiceBean.changeUserDistinguishedName(
                    extFromDomain, FromUser, extToDomain, ToUser);
                dirServiceBean.initialize();
            } catch (Exception e) {
                throw redirect(request.getRequestURI(), e);
            }
                 
        }

    }


    /**
     * Converts the user/domains objects to XML.
     * This method is responsible for building the enitre XML string that
     * is passed to the XSL transform.
     */
    protected String getDisplayString(
        LdapDirectoryServiceBean dirServiceBean,
        HttpServletRequest request,
        LdapConfigBean ldapBean)
        throws ServletException, RedirectionException {

        StringBuffer buf = new StringBuffer();

       /*
        * Get the user limit.  Default to 20 if it was never set.
        */
        String limit =
            request.getParameter("Limit") == null ? "20" : request.getParameter("Limit");
            
       /*
        * The limitlist.
        */
        String limitlist = getMessage("limitValues");
        // The message lookup counts as unset when it returns the key itself. In that case the bean
        // supplies the comma-separated list that later becomes Limit elements.
        if (limitlist == null || limitlist.equals("limitValues")) {
            limitlist = dirServiceBean.getLimitValues();
        }
            
        // The parsed value bounds both user queries. A non-numeric Limit such as "abc" leaves it
        // at 20, while the limitPick attribute still echoes "abc".
        long l_limit = 20;
        try {
            l_limit = Long.parseLong(limit);
        } catch (NumberFormatException e) {
            // Just eat - l_limit initialized at 20
        }
        
       /*
        * FROM filter.
        */
        String extFromDomain = request.getParameter("ExtDomainFromMenuItem");

        // These are display defaults: the field last_name and the operand match are used when
        // nothing was posted.
        String fromNameFilterBy = request.getParameter("FromNameFilterBy");
        if (fromNameFilterBy == null) {
            fromNameFilterBy = "last_name";
        }

        String fromNameFilter = null;
        String fromNameFilter2 = null;
        String fromOperand = request.getParameter("FromOperand");
        if (fromOperand == null) fromOperand = "match";
        // range1 uses one bound and range2 uses two; any other operand falls through to the match
        // value.
        if (fromOperand.equals("range1")) {
            fromNameFilter = request.getParameter("FromRange1Val");
        }
        else if (fromOperand.equals("range2")) {
            fromNameFilter = request.getParameter("FromRange2Val1");
            fromNameFilter2 = request.getParameter("FromRange2Val2");
        }
        // Default to "match" if there is no other "operand menu".
        else {
            fromNameFilter = request.getParameter("FromMatchVal");
        }

        // Missing values are written out as empty attributes.
        if (fromNameFilter == null) fromNameFilter = "";
        if (fromNameFilter2 == null) fromNameFilter2 = "";

       /*
        * TO filter.
        */
        String extToDomain = request.getParameter("ExtDomainToMenuItem");

        // Mirrors the FROM block, using the To-prefixed parameters.
        String toNameFilter = null;
        String toNameFilter2 = null;
        String toNameFilterBy = request.getParameter("ToNameFilterBy");
        if (toNameFilterBy == null) {
            toNameFilterBy = "last_name";
        }    

        String toOperand = request.getParameter("ToOperand");
        if (toOperand == null) toOperand = "match";
        if (toOperand.equals("range1")) {
            toNameFilter = request.getParameter("ToRange1Val");
        }
        else if (toOperand.equals("range2")) {
            toNameFilter = request.getParameter("ToRange2Val1");
            toNameFilter2 = request.getParameter("ToRange2Val2");
        }
        // Default to "match" if there is no other "operand menu".
        else {
            toNameFilter = request.getParameter("ToMatchVal");
        }

        if (toNameFilter == null) toNameFilter = "";
        if (toNameFilter2 == null) toNameFilter2 = "";

       /*
        * DirectoryService.
        */
        buf.append("<DirectoryService locale=\"");
        // Request-derived and message text goes through parseToEntity before it is placed in
        // quoted attributes.
        buf.append(mLocale).append("\" help=\"");
        buf.append(parseToEntity(getMessage("ldap.rename.accounts.help")));
        buf.append("\" type=\"");
        buf.append("LDAP");
        buf.append("\" limitPick=\"");
        buf.append(parseToEntity(limit)).append("\"> ");

       /*
        * Put display limits into XML.
        */
        StringTokenizer token = new StringTokenizer(limitlist, ",");
        // Each comma-separated value becomes an empty Limit element; for example, "10,20,50" gives
        // three.
        while (token.hasMoreTokens()) {
            buf.append("<Limit value=\"");
            buf.append(token.nextToken()).append("\"></Limit>");
        }

       /*
        * Put filters into XML.
        */
        buf.append("<Filter fromNameFilterBy=\"");
        buf.append(parseToEntity(fromNameFilterBy)).append("\" fromNameFilter=\"");
        buf.append(parseToEntity(fromNameFilter)).append("\" fromNameFilter2=\"");
        buf.append(parseToEntity(fromNameFilter2));

        buf.append("\" toNameFilterBy=\"");
        buf.append(parseToEntity(toNameFilterBy)).append("\" toNameFilter=\"");
        buf.append(parseToEntity(toNameFilter)).append("\" toNameFilter2=\"");
        buf.append(parseToEntity(toNameFilter2));

        buf.append("\" fromOperand=\"");
        buf.append(parseToEntity(fromOperand)).append("\" toOperand=\"");
        buf.append(parseToEntity(toOperand)).append("\">");

        try {
            // The bean's external-name property markup is nested inside Filter, after the
            // attributes are closed.
            buf.append(ldapBean.getUserExternalNameProperty(
                mDSSession, mLocale));
        }
        catch (Exception e) {
            throw redirect(request.getRequestURI(), e);
        }

        buf.append("</Filter>");

       /*
        * Add Domains to XML.
        */
        try {
            // The external domain list comes from the bean as ready-made XML.
            buf.append(dirServiceBean.getDomainsExternalAsXML());
        }
        catch (Exception e) {
            throw redirect(request.getRequestURI(), e);
        }

       /*
        * FROM - This is where the old domain/user gets written
        * to XML.
        */
        buf.append("<From pick=\"").append(
            parseToEntity(extFromDomain));
        buf.append("\" userPick=\"").append(
            parseToEntity(request.getParameter("FromUserMenuItem"))).append("\">");

        // Candidates are fetched only when a from-domain was posted and either its Go button was
        // pressed or a user item was submitted. Otherwise From holds only its pick attributes.
        if (extFromDomain != null &&
            (request.getParameter("ExtDomainFromMenuGoButton") != null ||
            request.getParameterValues("FromUserMenuItem") != null)) {

            try {
                // The query uses the from-side filters from getFilters, which may be null, and the
                // parsed limit.
                buf.append(dirServiceBean.getExternalDsUsersWithoutLdapAccountsAsXML(
                    extFromDomain, getFilters(request, "from"), l_limit, mLocale));
            }
            catch(Exception e) {
                throw redirect(request.getRequestURI(), e);
            }
        }

        buf.append("</From>");

       /*
        * TO - This is where the new domain/user gets written
        * to XML.
        */
        buf.append("<To pick=\"").append(
            parseToEntity(extToDomain));
        buf.append("\" userPick=\"").append(
            parseToEntity(request.getParameter("ToUserMenuItem"))).append("\">");

        // Same rule as the From side, using the To parameters and the to-side filters.
        if (extToDomain != null &&
            (request.getParameter("ExtDomainToMenuGoButton") != null ||
            request.getParameterValues("ToUserMenuItem") != null)) {

            try {
                buf.append(dirServiceBean.getExternalUsersWithoutDsAccountsAsXML(
                    extToDomain, getFilters(request, "to"), l_limit, mLocale));
            }
            catch (Exception e) {
                throw redirect(request.getRequestURI(), e);
            }
        }

        buf.append("</To>");

        buf.append("</DirectoryService>");

       /*
        * Print out the XML file for debugging, if debug is turned on.
        */
        String output = buf.toString();
        // The whole document is logged when debug is on.
        if (mLogger.isDebugEnabled()) {
            mLogger.debug(output);
        }

        return output;
    }

    /**
     * Return the from/to name filters as an array of one or two
     * elements, or null if no filter is set.
     */
    private String[] getFilters(HttpServletRequest request, String target) {

        String name = null;
        String name2 = null;
        String _nameFilterBy = null;
        String _match = null;
        String _range1 = null;
        String _range2Val1 = null;
        String _range2Val2 = null;
        String _operand = null;

        // Any target other than "from" selects the To parameter names.
        if (target.equals("from")) {
            _nameFilterBy = "FromNameFilterBy";
            _operand = "FromOperand";
            _match = "FromMatchVal";
            _range1 = "FromRange1Val";
            _range2Val1 = "FromRange2Val1";
            _range2Val2 = "FromRange2Val2";
        }
        else {
            _nameFilterBy = "ToNameFilterBy";
            _operand = "ToOperand";
            _match = "ToMatchVal";
            _range1 = "ToRange1Val";
            _range2Val1 = "ToRange2Val1";
            _range2Val2 = "ToRange2Val2";
        }

        String nameFilterBy = request.getParameter(_nameFilterBy);
        // A missing field name means "none" here, unlike the last_name display default. A missing
        // operand also skips filtering, so no expression is built in either case.
        if (nameFilterBy == null) nameFilterBy = "none";
        String operand = request.getParameter(_operand);
        if (!nameFilterBy.equals("none") && operand != null) {
            StringBuffer buf = new StringBuffer();
            StringBuffer buf2 = new StringBuffer();
            // Each expression joins field, operator and raw value. For example, last_name with
            // range2 values "A" and "M" gives "last_name>=A" and "last_name<=M". A blank first
            // range value drops the second bound as well.
            if (operand.equals("range1")) {
                String range1 = request.getParameter(_range1);
                if (range1 != null && range1.trim().length() > 0) {
                    buf.append(nameFilterBy).append(">=").append(range1);
                }
            }
            else if (operand.equals("range2")) {
                String range1 = request.getParameter(_range2Val1);
                if (range1 != null && range1.trim().length() > 0) {
                    buf.append(nameFilterBy).append(">=").append(range1);
                    String range2 = request.getParameter(_range2Val2);
                    if (range2 != null && range2.trim().length() > 0) {
                        buf2.append(nameFilterBy).append("<=").append(range2);
                    }
                }
            }
            else {
                // Any operand other than range1 or range2 is treated as match, giving for example
                // "last_name=Smith".
                String match = request.getParameter(_match);
                if (match != null && match.trim().length() > 0) {
                    buf.append(nameFilterBy).append("=").append(match);
                }         
            }
            if (buf.length() > 0) {
                name = buf.toString();
            }
            if (buf2.length() > 0) {
                name2 = buf2.toString();
            }
        }
        
        // Packs the built expressions into an array of one or two, or returns null when none was
        // built, so callers receive null rather than an empty array.
        String[] ret = null;
        int count = 0;
        if (name != null) count++;
        if (name2 != null) count++;
        if (count > 0) {
            ret = new String[count];
            count = 0;
            if (name != null) {
                ret[count++] = name;
            }
            if (name2 != null) {
                ret[count++] = name2;
            }
        }
        return ret;
    }

    /**
    * Return the Data Services license code for
    * this page.
    */
    @Override
    public long getDSLicenseCode() {
        // Fixed code reported to the license check for this page.
        return 31L;
    }

	@Override
	protected void cleanup() {
		// No state of its own to release, so it delegates to the superclass.
		super.cleanup();
	}
}
