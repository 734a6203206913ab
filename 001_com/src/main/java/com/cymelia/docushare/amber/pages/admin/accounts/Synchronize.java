/*
 * Drives an LDAP account synchronization admin page. processRequest reads the submitted form and
 * asks the directory service bean to synchronize either the selected users or groups, or every
 * entry of the chosen domain, and then re-initializes the bean. getDisplayString turns the page
 * state into one XML string: the limit choices, the current name filter, the domain list and, once
 * a domain has been browsed, the matching external users or groups. Both methods read the same
 * request parameter names, so the form and the XML must agree on them. Failures inside the bean
 * calls are thrown as a redirect back to the request URI.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.config.IConfigurable;

import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class Synchronize extends ServicePage implements LicenseCheckPage {
    protected IConfigurable configurable = null;

    /**
     * Left empty here; the synchronization work is done by processRequest, which takes the
     * directory bean as an argument.
     */
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
    }

    /**
     * Acts only when one of the two sync buttons was submitted and a non-blank domain was chosen.
     * With neither button, or with a blank domain, it returns without touching the bean.
     */
    protected void processRequest(LdapDirectoryServiceBean dirServiceBean, HttpServletRequest request) 
        throws ServletException {
        String accountType =  request.getParameter("AccountType");
        String domain = request.getParameter("ByDomainMenuItem");
        String strAutoMemberCreation = request.getParameter("AutoMemberCreation");
        boolean autoMemberCreation = false;
        // Only the checkbox value "on", in any case, turns member auto-creation on, and only the
        // group synchronization calls receive it.
        if (strAutoMemberCreation!=null && strAutoMemberCreation.equalsIgnoreCase("on")) {
            autoMemberCreation = true;
        }
      
        if (request.getParameter("SynchUserButton") != null) {
            if (domain != null && domain.trim().length() != 0) {
                String[] items = request.getParameterValues("PossibleMenu");
                // Only the first posted value is checked, so a list whose first entry is blank is
                // treated as no selection and nothing is synchronized.
                if (items != null && !(items[0].trim().length() == 0)) {
                    try {
                        // Any AccountType other than "Users" is handled as groups.
                        if (accountType.equals("Users")) {
                            dirServiceBean.synchronize(domain, items); 
                        } 
                        else {
                            dirServiceBean.synchronizeGroups (domain, items, autoMemberCreation);
                        }
                        // Runs only after the sync call returns normally; if the sync throws,
                        // control goes to the catch and initialize is never called.
                        dirServiceBean.initialize();
                    } 
                    catch (Exception e) {
                        // The exception is wrapped by redirect together with the current request
                        // URI and thrown, which ends the request.
                        throw redirect(request.getRequestURI(), e);
                    }
                }
            }
        }
        else if (request.getParameter("SynchAllButton") != null) {
            if (domain != null && domain.trim().length() != 0) {
                try {
                    if (accountType.equals("Users")) {
                        dirServiceBean.synchronizeAll(domain); 
                    } 
                    else {
                        dirServiceBean.synchronizeGroupsAll(domain, autoMemberCreation);
                    }
                    dirServiceBean.initialize();
                } 
                catch (Exception e) {
                    throw redirect(request.getRequestURI(), e);
                }
            }
        }  
    } 

    /**
     * Builds a DirectoryService root that carries the locale, help text, account type,
     * auto-creation flag and chosen limit. It then adds one Limit element per limit value, a
     * Filter element, the domains XML and a ByItem element holding the search results. Request
     * values pass through parseToEntity before going into attributes, while the limit tokens and
     * the XML fragments from the beans are appended unchanged.
     */
    protected String getDisplayString(LdapDirectoryServiceBean dirServiceBean, HttpServletRequest request,
            LdapConfigBean ldapBean) throws ServletException {
        StringBuffer buf 	        = new StringBuffer();
        String 	 accountType	= request.getParameter("AccountType");

        if (accountType == null) { accountType = "Users";}

        String   autoMemberCreation   =  request.getParameter("AutoMemberCreation");

        // When the parameter is absent the attribute gets "false"; otherwise the submitted value
        // is echoed unchanged.
        if (autoMemberCreation == null) { autoMemberCreation = "false";}
        
        String 	 domain			= request.getParameter("ByDomainMenuItem");
        // The raw Limit text is echoed as limitPick even when it fails to parse below.
        String 	 limit  		= (request.getParameter("Limit") == null)?
                "20" : request.getParameter("Limit");
        String limitlist = getMessage("limitValues");

        // A null result, or one equal to the key itself, is treated as having no localized list,
        // and the bean's limit values are used instead.
        if (limitlist==null || limitlist.equals("limitValues")) {
            limitlist = dirServiceBean.getLimitValues();
        }

        long	l_limit	=	20;

        // A non-numeric Limit such as "abc" falls back to 20 for the search, while limitPick still
        // shows "abc".
        try {
            l_limit = Long.parseLong(limit);
        } 
        catch (NumberFormatException e) {
            l_limit = 20;
        }

        String nameFilterBy = request.getParameter("NameFilterBy");
        // This is only the displayed default. getFilters uses its own default of "none" when the
        // parameter is missing, so no filter is sent in that case.
        if (nameFilterBy == null) {
            if (accountType.equals("Users")) {
                nameFilterBy = "last_name";
            }
            else {
                nameFilterBy = "none";
            }
        }

        String nameFilter  = null;
        String nameFilter2 = null;
        String operand	   = request.getParameter("Operand");

        if (operand == null) { operand = "match";}
        
        // Chooses which form fields feed the displayed filter: range1 uses one lower bound, range2
        // uses a lower and an upper bound, and any other operand uses the match value.
        if (operand.equals("range1")) {
            nameFilter  = request.getParameter("range1Val");
        }
        else if (operand.equals("range2")) {
            nameFilter  = request.getParameter("range2Val1");
            nameFilter2 = request.getParameter("range2Val2");
        }
        else {
            nameFilter = request.getParameter("matchVal");
        }
        // Empty strings keep both filter attributes present in the XML even when the operand does
        // not use them.
        if (nameFilter == null) {nameFilter = "";}
        if (nameFilter2 == null) {nameFilter2 = "";}

        buf.append("<DirectoryService locale=\"");
        buf.append(mLocale).append("\" help=\"");
        buf.append(parseToEntity(getMessage("ldap.synchronize.accounts.help")));
        buf.append("\" type=\"");
        buf.append("LDAP");
        buf.append("\" accountType=\"");
        buf.append(parseToEntity(accountType));
        buf.append("\" autoMemberCreation=\"");
        buf.append(parseToEntity(autoMemberCreation));
        buf.append("\" limitPick=\"");
        buf.append(parseToEntity(limit));
        buf.append("\">");

        // For example "10,20,50" yields three Limit elements. StringTokenizer skips empty tokens,
        // so "10,,20" yields two.
        StringTokenizer	token = new StringTokenizer(limitlist, ",");

        while (token.hasMoreTokens()) {
            buf.append("<Limit value=\"");
            buf.append(token.nextToken());
            buf.append("\"></Limit>");
        }

        buf.append("<Filter nameFilterBy=\"");
        buf.append(parseToEntity(nameFilterBy));
        buf.append("\" nameFilter=\"");
        buf.append(parseToEntity(nameFilter));
        buf.append("\" nameFilter2=\"");
        buf.append(parseToEntity(nameFilter2));
        buf.append("\" operand=\"");
        buf.append(parseToEntity(operand));
        buf.append("\">");

        // The Filter element's body is the external name property XML for users or for groups,
        // chosen by account type.
        try {
            if (accountType.equals("Users")) {
                buf.append(ldapBean.getUserExternalNameProperty(mDSSession, mLocale));
            }
            else {
                buf.append(ldapBean.getGroupExternalNameProperty(mDSSession, mLocale));
            }
        }
        catch (Exception e) {
            throw redirect(request.getRequestURI(), e);
        }

        buf.append("</Filter>");

        try {
            buf.append(dirServiceBean.getDomainsExternalAsXML());
        }
        catch (Exception e) {
            throw redirect(request.getRequestURI(), e);
        }

        buf.append("<ByItem pick=\"").append(parseToEntity(domain)).append("\">");

        try {
            // Results are fetched only when a domain is set and either the Go button was pressed
            // or items were posted in PossibleMenu. A first visit therefore renders an empty
            // ByItem, while a selective sync, which posts PossibleMenu, relists the results.
            if (domain != null && ((request.getParameter("ByMenuGoButton") != null ||
                    request.getParameterValues("PossibleMenu") != null))) {
                if (accountType.equals("Users")) {
                    // l_limit is passed to the bean as its limit argument, and only the user
                    // lookup also receives the locale.
                    buf.append(dirServiceBean.getExternalDsUsersAsXML(domain, getFilters(request), l_limit, mLocale));
                }
                else {
                    buf.append(dirServiceBean.getExternalDsGroupsAsXML(domain, getFilters(request), l_limit));
                }
            }
        }
        catch (Exception e) {
            throw redirect(request.getRequestURI(), e);
        }

        buf.append("</ByItem>");
        buf.append("</DirectoryService>");

        // The guard skips building the debug string when debug logging is off.
        if (mLogger.isDebugEnabled()) {
            mLogger.debug(buf.toString());
        }

        return buf.toString();
    }

    /**
     * Turns the filter fields into at most two expressions of the form attribute, operator, value.
     * For example, NameFilterBy last_name with Operand range2 and the values "a" and "m" gives
     * {"last_name>=a", "last_name<=m"}. It returns null, not an empty array, when nothing applies:
     * filtering by "none", a missing Operand, or blank values.
     */
    private String[] getFilters(HttpServletRequest request) {
        String name  = null;
        String name2 = null;

        String nameFilterBy = request.getParameter("NameFilterBy");
        if (nameFilterBy == null) {nameFilterBy = "none";}

        String operand = request.getParameter("Operand");

        // A missing Operand means no filter here, while getDisplayString shows "match" for the
        // same request.
        if (!nameFilterBy.equals("none") && operand != null) {
            StringBuffer buf  = new StringBuffer();
            StringBuffer buf2 = new StringBuffer();

            if (operand.equals("range1")) {
                String range1  = request.getParameter("range1Val");
                if (range1 != null && range1.trim().length() > 0) {
                    buf.append(nameFilterBy);
                    buf.append(">=");
                    buf.append(range1);
                }
            }
            else if (operand.equals("range2")) {
                String range1 = request.getParameter("range2Val1");
                if (range1 != null && range1.trim().length() > 0) {
                    buf.append(nameFilterBy);
                    buf.append(">=");
                    buf.append(range1);
                    // The upper bound is read only after a non-blank lower bound, so an upper
                    // bound on its own yields no filter.
                    String range2 = request.getParameter("range2Val2");
                    if (range2 != null && range2.trim().length() > 0) {
                        buf2.append(nameFilterBy);
                        buf2.append("<=");
                        buf2.append(range2);
                    }
                }
            }
            else {
                String match  = request.getParameter("matchVal");
                if (match != null && match.trim().length() > 0) {
                    buf.append(nameFilterBy);
                    buf.append("=");
                    // Values are appended as typed, without trimming.
                    buf.append(match);
                }
            }

            if (buf.length() > 0)  { name  = buf.toString();}
            if (buf2.length() > 0) { name2 = buf2.toString();}
        }

        String[] ret   = null;
        int      count = 0;

        if (name != null) {count++;}
        if (name2 != null) {count++;}

        // Sizes the array to the non-null expressions. name2 can be set only when name is, so a
        // single-element result always holds the >= or = form.
        if (count > 0) {
            ret   = new String[count];
            count = 0;

            if (name != null) {ret[count++] = name;}
            if (name2 != null) {ret[count++] = name2;}
        }

        return ret;
    }

    public long getDSLicenseCode() {
        // Fixed license code that this page reports for the license check.
        return 31L;
    }

    protected void cleanup() {
    } 
}
