/*
 * Handles an administration page that converts user accounts between internal domains and external
 * directory domains in three modes: one internal user to an external one, many internal users to
 * external ones, and one external user to an internal one. processRequest reads the domain and
 * user picks from the request, checks the fields the chosen mode needs and hands the conversion to
 * the directory service bean, turning any failure into a redirect back to the same URI.
 * getDisplayString builds the XML that renders the form, echoing the current picks, filters and
 * result limit. It fetches user lists only once a Go button was pressed or users are already
 * selected, and getFilters turns the filter fields into condition strings for those lookups.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.config.IConfigurable;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page support for converting user accounts between internal (DocuShare
 * authenticated) domains and external (LDAP directory) domains.
 */
public abstract class ConvertInt2ExtUser extends ServicePage
    implements LicenseCheckPage
{
    protected IConfigurable configurable = null;

    /**
     * Holds the list returned by convertUsersToExternal; its size alone drives the failure
     * message, and it keeps its value between requests until the next multi conversion replaces
     * it.
     */
    private ArrayList errorConverting = null;   // Users that failed to convert in the last multi conversion.

    /**
     * Leaves the request untouched; form handling lives in processRequest, which needs a directory
     * service bean passed in.
     */
    protected void process(HttpServletRequest request, HttpServletResponse response)
        throws ServletException
    {

    }

    /**
     * Validates the submitted conversion form and performs the requested conversion.
     *
     * @param dirServiceBean The bean used for retrieving and updating directory data.
     *
     * @param request The request object.
     *
     * @exception ServletException If a field is missing, the conversion fails or a redirect occurs.
     */
    protected void processRequest (LdapDirectoryServiceBean dirServiceBean, HttpServletRequest request)
        throws ServletException
    {
        // Both domains and both users are read before the mode is known so each branch can
        // validate the subset it needs; getParameter returns only the first value when several
        // users are selected.
        String intDomain = request.getParameter("IntDomainMenuItem");
        String extDomain = request.getParameter("ExtDomainMenuItem");
        String intUser = request.getParameter("IntUserMenuItem");
        String extUser = request.getParameter("ExtUserMenuItem");

        // Nothing is converted unless the convert button was submitted, so a page load or a
        // Go/filter submit only redisplays the form.
        if(request.getParameter("ConvertButton") != null)
        {
            // Check for the type of conversion. User accounts can be converted Single/Multi from
            // Internal to External, or External to Internal Single.

            String mode = request.getParameter("ConvertType");
            // A missing ConvertType falls back to single internal-to-external, the same default
            // getDisplayString uses, so validation and display agree; an unrecognised value
            // matches no branch and converts nothing.
            if(mode == null)
                mode = "D2LSingle"; // Default is DocuShare to LDAP single

            // DocuShare to Ldap single user
            if(mode != null && mode.equals("D2LSingle"))
            {
                // Whitespace-only values count as blank; both domain checks share one message, as
                // do both user checks, so the error names the kind of field but not which side is
                // empty.
                if(intDomain == null || intDomain.trim().length() == 0)
                {
                    throw new ServletException(getMessage(
                        "error.field.blank",
                        new Object[] {getMessage("form.domain")}));
                }
                if(extDomain == null || extDomain.trim().length() == 0)
                {
                    throw new ServletException(getMessage(
                        "error.field.blank",
                        new Object[] {getMessage("form.domain")}));
                }
                if(intUser == null || intUser.trim().length() == 0)
                {
                    throw new ServletException(getMessage(
                        "error.field.blank",
                        new Object[] {getMessage("User")}));
                }
                if(extUser == null || extUser.trim().length() == 0)
                {
                    throw new ServletException(getMessage(
                        "error.field.blank",
                        new Object[] {getMessage("User")}));
                }

                // The guard avoids building the concatenated string when debug logging is off.
                if(mLogger.isDebugEnabled())
                   mLogger.debug("Internal domain/user = " + intDomain + "/" + intUser + ", external domain/user = " + extDomain + "/" + extUser);

                try
                {
                    // Any exception from the bean is passed to redirect and the result thrown,
                    // sending the user back to this page's URI with the error.
                    dirServiceBean.convertUserToExternal(intDomain, intUser, extDomain, extUser);
                }
                catch(Exception e)
                {
                    throw redirect(request.getRequestURI(), e) ;
                }
            }
            // DocuShare to Ldap multiple users
            else if(mode != null && mode.equals("D2LMulti"))
            {
                // multiSelectMode decides whether a selection is required: only the value list
                // demands at least one selected user, while other values, such as the all default
                // written into the Multi element, let userList be null and pass it to the bean as
                // it is.
                String multi = request.getParameter("multiSelectMode");

                if(intDomain == null || intDomain.trim().length() == 0)
                {
                        throw new ServletException(getMessage(
                            "error.field.blank",
                            new Object[] {getMessage("form.domain")}));
                }
                if(extDomain == null || extDomain.trim().length() == 0)
                {
                        throw new ServletException(getMessage(
                            "error.field.blank",
                            new Object[] {getMessage("form.domain")}));
                }
                String propType = null;
                propType = request.getParameter("propType");
                // propType names the user property handed to the bean for the bulk conversion;
                // username is used when the form omits it, the same default shown in the Multi
                // element.
                if ( propType == null) { propType = "username"; }           // Default property
                // Takes every selected IntUserMenuItem value, unlike the single mode, which reads
                // only the first.
                String[] userList = request.getParameterValues("IntUserMenuItem");
                    if("list".equals(multi) && (userList == null || userList.length == 0))
                    {
                        throw new ServletException(getMessage(
                            "error.field.blank",
                            new Object[] {getMessage("User")}));
                    }
                if(mLogger.isDebugEnabled())
                   mLogger.debug("Internal domain = " + intDomain + ", external domain = " + extDomain + ", mode = " + request.getParameter("multiSelectMode") + ", users = " + userList + ", propType = " + propType + ".");

                try
                {
                        // The bean reports users it could not convert through its return value; an
                        // exception instead aborts the whole request through redirect.
                        errorConverting = dirServiceBean.convertUsersToExternal(intDomain, userList, extDomain, propType);
                }
                catch(Exception e)
                {
                    throw redirect(request.getRequestURI(), e) ;
                }
                // Logic to check errors
                if(errorConverting.size() > 0)
                {
                    // The message carries only the number of failed users, so three failures give
                    // the text 3 in the message, and the request ends with an error even if other
                    // users succeeded.
                    throw new ServletException(getMessage("error.totalUsersFailedConvert", new Object[] { Integer.toString(errorConverting.size()) } ));
                }
            }
            // Ldap to DocuShare single user
            else if(mode != null && mode.equals("L2DSingle"))
            {
                // Converting to internal needs the target internal domain, the source external
                // domain and user, and a password typed twice; IntUserMenuItem is not required in
                // this mode.
                if(intDomain == null || intDomain.trim().length() == 0)
                {
                    throw new ServletException(getMessage(
                        "error.field.blank",
                        new Object[] {getMessage("form.domain")}));
                }
                if(extDomain == null || extDomain.trim().length() == 0)
                {
                    throw new ServletException(getMessage(
                        "error.field.blank",
                        new Object[] {getMessage("form.domain")}));
                }
                if(extUser == null || extUser.trim().length() == 0)
                {
                    throw new ServletException(getMessage(
                        "error.field.blank",
                        new Object[] {getMessage("User")}));
                }
                String pwd = request.getParameter("password");
                String confirm = request.getParameter("confirm");
                if(pwd == null || pwd.trim().length() == 0)
                {
                    throw new ServletException(getMessage("error.field.blank", new Object[] { getMessage("password.User_label") } ));
                }
                if(confirm == null || confirm.trim().length() == 0)
                {
                    throw new ServletException(getMessage("error.field.blank", new Object[] { getMessage("confirm_label") } ));
                }
                // Compared exactly, after the trimmed blank checks, so leading or trailing spaces
                // in one entry make the two differ.
                if(!pwd.equals(confirm))
                {
                    throw new ServletException(getMessage("PasswordNotConfirmedExceptionBody"));
                }

                if(mLogger.isDebugEnabled())
                   mLogger.debug("Internal domain = " + intDomain + ", external domain = " + extDomain + ", external user = " + extUser + ".");

                try
                {
                    // convertUserToInternal (String ldapDomainName,String ldapUserName, String dsDomainName, String dsUserName, String password)
                    dirServiceBean.convertUserToInternal(extDomain, extUser, intDomain, null, pwd);
                }
                catch(Exception e)
                {
                    throw redirect(request.getRequestURI(), e);
                }
            }
        }
    }


    /**
     * Builds one DirectoryService XML document: a Limit element per configured limit value, a
     * Filter element with both sides' filter settings and the external name property, the internal
     * and external domain lists, a section for the current mode, and a closing Multi element. A
     * bean failure at any point redirects back to the page instead of returning partial XML.
     */
    protected String getDisplayString(LdapDirectoryServiceBean dirServiceBean, HttpServletRequest request, LdapConfigBean ldapBean)
        throws ServletException
    {
        StringBuffer buf = new StringBuffer();
        String mode = request.getParameter("ConvertType");
        if(mode == null)
            mode = "D2LSingle";
        String multi = request.getParameter("multiSelectMode");
        String prop = request.getParameter("propType");
        request.getParameter("password");
        request.getParameter("confirm");
        // Limit defaults to 20 when absent; a non-numeric value such as abc also falls back to 20
        // for the queries, while limitPick still echoes the raw text.
        String limit = (request.getParameter("Limit") == null) ? "20" : request.getParameter("Limit");
        String limitlist = getMessage("limitValues");
        // The limit choices come from the message bundle when it defines limitValues; when the
        // lookup returns null or just the key name, the bean supplies the list instead.
        if (limitlist == null || limitlist.equals("limitValues")) {
            limitlist = dirServiceBean.getLimitValues();
        }
        long l_limit = 20L;
        try
        {
               l_limit = Long.parseLong(limit);
        }
        catch (NumberFormatException ne)
        {
               l_limit = 20L;
        }
        // For display a missing filter-by field shows as last_name, whereas getFilters treats the
        // same missing field as none and builds no condition.
        String intNameFilterBy = request.getParameter("IntNameFilterBy");
        if(intNameFilterBy == null)
            intNameFilterBy = "last_name";
        String extNameFilterBy = request.getParameter("ExtNameFilterBy");
        if(extNameFilterBy == null)
            extNameFilterBy = "last_name";

        // Internal letter filters
        String intNameFilter = null;
        String intNameFilter2 = null;
        String intOperand = request.getParameter("IntOperand");
        if(intOperand == null)
            intOperand = "match";
        // The operand picks which text fields are echoed back: range1 uses one field, range2 a low
        // and a high field, and any other value the match field.
        if(intOperand.equals("range1"))
        {
            intNameFilter = request.getParameter("IntRange1Val");
        }
        else if(intOperand.equals("range2"))
        {
            intNameFilter = request.getParameter("IntRange2Val1");
            intNameFilter2 = request.getParameter("IntRange2Val2");
        }
        else // Default = match field
        {
            intNameFilter = request.getParameter("IntMatchVal");
        }
        // Nulls become empty strings so the attributes are written empty rather than containing
        // the text null.
        if(intNameFilter == null)
            intNameFilter = "";
        if(intNameFilter2 == null)
            intNameFilter2 = "";

        // External letter filters
        String extNameFilter = null;
        String extNameFilter2 = null;
        String extOperand = request.getParameter("ExtOperand");
        if(extOperand == null)
            extOperand = "match";
        // Same selection as for the internal side, using the Ext-prefixed field names.
        if(extOperand.equals("range1"))
        {
            extNameFilter = request.getParameter("ExtRange1Val");
        }
        else if(extOperand.equals("range2"))
        {
            extNameFilter = request.getParameter("ExtRange2Val1");
            extNameFilter2 = request.getParameter("ExtRange2Val2");
        }
        else // Default = match field
        {
            extNameFilter = request.getParameter("ExtMatchVal");
        }
        if(extNameFilter == null)
            extNameFilter = "";
        if(extNameFilter2 == null)
            extNameFilter2 = "";

        // Request-derived values pass through parseToEntity before going into attribute values.
        buf.append("<DirectoryService locale=\"").append(mLocale).append("\" help=\"").append(parseToEntity(getMessage("ldap.convert.accounts.help"))).append("\" type=\"").append("LDAP").append("\" convertType=\"").append(parseToEntity(mode)).append("\" limitPick=\"").append(parseToEntity(limit)).append("\">");
        // StringTokenizer skips empty tokens, so a list of 10,,20 yields two Limit elements.
        StringTokenizer token = new StringTokenizer(limitlist, ",");
        while (token.hasMoreTokens()) {
             buf.append("<Limit value=\"").append(token.nextToken()).append("\"></Limit>");
        }
        buf.append("<Filter intNameFilterBy=\"").append(parseToEntity(intNameFilterBy));
        buf.append("\" intNameFilter=\"").append(parseToEntity(intNameFilter));
        buf.append("\" intNameFilter2=\"").append(parseToEntity(intNameFilter2));
        buf.append("\" extNameFilterBy=\"").append(parseToEntity(extNameFilterBy));
        buf.append("\" extNameFilter=\"").append(parseToEntity(extNameFilter));
        buf.append("\" extNameFilter2=\"").append(parseToEntity(extNameFilter2));
        buf.append("\" intOperand=\"").append(parseToEntity(intOperand)).append("\" extOperand=\"").append(parseToEntity(extOperand)).append("\">");

        
        // Get the external user name property.
        String extNameProp = null;
        try
        {
            // The external name property markup is placed as returned inside the Filter element,
            // after its attributes.
            extNameProp = ldapBean.getUserExternalNameProperty(mDSSession, mLocale);
        }
        catch(Exception ex)
        {
            throw redirect(request.getRequestURI(), ex) ;
        }
        buf.append(extNameProp).append("</Filter>");


        buf.append("<Internal>");
        try
        {
            // Both domain lists are written in every mode so the domain menus can always render.
            buf.append(dirServiceBean.getDomainsInternalAsXML());
        }
        catch(Exception ex)
        {
            throw redirect(request.getRequestURI(), ex) ;
        }
        buf.append("</Internal>");

        buf.append("<External>");
        try
        {
            buf.append(dirServiceBean.getDomainsExternalAsXML());
        }
        catch(Exception ex)
        {
            throw redirect(request.getRequestURI(), ex) ;
        }
        buf.append("</External>");

        // Only the section for the current mode is written; an unknown mode writes none, but the
        // Multi element still follows.
        if(mode.equals("D2LSingle"))
        {
            buf.append("<SInt2Ext intPick=\"").append(parseToEntity(request.getParameter("IntDomainMenuItem"))).append("\" extPick=\"").append(parseToEntity(request.getParameter("ExtDomainMenuItem")));
            buf.append("\" intUserPick=\"").append(parseToEntity(request.getParameter("IntUserMenuItem"))).append("\" extUserPick=\"").append(parseToEntity(request.getParameter("ExtUserMenuItem"))).append("\">");
            buf.append("<IntUser>");
            // The internal user list is queried only after the Go button or when users are already
            // selected, so a first visit runs no user query; unlike the external test below, this
            // one does not check that a domain was picked.
            if(request.getParameter("IntMenuGoButton") != null || request.getParameterValues("IntUserMenuItem") != null)
            {
                try
                {
                    buf.append(dirServiceBean.getInternalDsUsersAsXML(request.getParameter("IntDomainMenuItem"),
                               getFilters(request, "int"), l_limit, mLocale));
                }
                catch (Exception ex) {
                    throw redirect(request.getRequestURI(), ex);
                }
            }
            buf.append("</IntUser>");
            buf.append("<ExtUser>");
            if(request.getParameter("ExtDomainMenuItem") != null &&
                    (request.getParameter("ExtMenuGoButton") != null || request.getParameterValues("ExtUserMenuItem") != null) )
            {
                try
                {
                    // Lists only external users without a DocuShare account, as the bean method's
                    // name states, using the external filter conditions and the parsed limit.
                    buf.append(dirServiceBean.getExternalUsersWithoutDsAccountsAsXML(
                            request.getParameter("ExtDomainMenuItem"),getFilters(request, "ext"), l_limit, mLocale));
                }
                catch (Exception ex) {
                    throw redirect(request.getRequestURI(), ex);
                }
            }
            buf.append("</ExtUser>");
            buf.append("</SInt2Ext>");
        }
        else if(mode.equals("D2LMulti"))
        {
            // The multi section carries no user-pick attributes because several users may be
            // selected at once.
            buf.append("<MInt2Ext intPick=\"").append(parseToEntity(request.getParameter("IntDomainMenuItem"))).append("\" extPick=\"").append(parseToEntity(request.getParameter("ExtDomainMenuItem"))).append("\">");
            buf.append("<IntUser>");
            if(request.getParameter("IntDomainMenuItem") != null && (request.getParameter("IntMenuGoButton") != null || request.getParameterValues("IntUserMenuItem") != null) )
            {
                try
                {
                    buf.append(dirServiceBean.getInternalDsUsersAsXML(request.getParameter("IntDomainMenuItem"),
                               getFilters(request, "int"), l_limit, mLocale));
                }
                catch (Exception ex) {
                    throw redirect(request.getRequestURI(), ex);
                }
            }
            buf.append("</IntUser>");

            // Add the external user properties from the LDAP configuration.
            try {
                // Appends the LDAP configuration's external user properties as returned, after the
                // internal user list.
                buf.append (ldapBean.getUserExternalProperty(mDSSession, mLocale));
            }
            catch (Exception ex) {
                throw redirect(request.getRequestURI(), ex) ;
            }
            buf.append("</MInt2Ext>");
        }
        else if(mode.equals("L2DSingle"))
        {
            buf.append("<SExt2Int intPick=\"").append(parseToEntity(request.getParameter("IntDomainMenuItem"))).append("\" extPick=\"").append(parseToEntity(request.getParameter("ExtDomainMenuItem"))).append("\">");
            buf.append("<ExtUser>");
            if(request.getParameter("ExtDomainMenuItem") != null && (request.getParameter("ExtMenuGoButton") != null || request.getParameterValues("ExtUserMenuItem") != null))
            {
                try {
                    // Uses getExternalDsUsersAsXML, not the without-accounts query used for the
                    // single internal-to-external section.
                    buf.append(dirServiceBean.getExternalDsUsersAsXML(request.getParameter("ExtDomainMenuItem"),
                               getFilters(request, "ext"), l_limit, mLocale));
                }
                catch (Exception ex) {
                    throw redirect(request.getRequestURI(), ex);
                }
            }
            buf.append("</ExtUser>");
            buf.append("</SExt2Int>");
        }
        // multi and prop default to all and username here, matching the propType default that
        // processRequest applies.
        buf.append("<Multi select=\"").append((multi == null ? "all" : parseToEntity(multi))).append("\" property=\"").append((prop == null ? "username" : parseToEntity(prop))).append("\"></Multi>");
        buf.append("</DirectoryService>");

        // Logs the whole generated document when debug is on.
        if(mLogger.isDebugEnabled())
           mLogger.debug(buf.toString());
        return buf.toString();
    }


    /**
     * Creates a string array of filter values with table field names followed by given
     * operator with corresponding values. Since there are two sets of filters: internal
     * and external, a string is passed in to determine which or the two sets to work
     * with. Only two possible values: int (for internal), ext (for external). If a string
     * other than these two values is passed, the external set is requested since it becomes
     * the default.
     * @param request Top level Java interface that exposes values in the URL page.
     * @param target Set the desired value for target to "int" for internal or "ext" for external.
     * @return array of filter name, operator, and values, for example "last_name<=k";
     *         null if there is no filter.
     */
    private String[] getFilters(HttpServletRequest request, String target)
    {
        String name = null;                 // To store a filter like: last_name>=b
        String name2 = null;                // To store another filter like: last_name<=k
        String _nameFilterBy = null;        // Name of radio button
        String _match = null;               // Name of match text field
        String _range1 = null;              // Name of range text field 1
        String _range2Val1 = null;          // Name of range 2 text field
        String _range2Val2 = null;          // Name of range 2 high range text field
        String _operand = null;             // Name of operand field


        // Assign default values to -- _nameFilterBy, _operand, _match, _range1, _range2
        if(target.equals( "int"))            // Set fields to internal defaults
        {
            // Only the exact string int selects internal field names; any other target, including
            // ext, gets the external names, and a null target would throw on equals.
            _nameFilterBy = "IntNameFilterBy";
            _operand = "IntOperand";
            _match = "IntMatchVal";
            _range1 = "IntRange1Val";
            _range2Val1 = "IntRange2Val1";
            _range2Val2 = "IntRange2Val2";
        }
        else                                // Set fields to external by default
        {
            _nameFilterBy = "ExtNameFilterBy";
            _operand = "ExtOperand";
            _match = "ExtMatchVal";
            _range1 = "ExtRange1Val";
            _range2Val1 = "ExtRange2Val1";
            _range2Val2 = "ExtRange2Val2";
        }

        // First populate:  nameFilterBy
        //   If nameFilterBy is null, set it to default "none"
        String nameFilterBy = request.getParameter(_nameFilterBy);
        // A missing filter-by field means none, which turns filtering off entirely for that side.
        if(nameFilterBy == null)
            nameFilterBy = "none";

        // Next populate:   operator
        String operand = request.getParameter(_operand);

        // Needs both a filter-by value other than none and an operand; otherwise no condition is
        // built and null is returned.
        if(!nameFilterBy.equals( "none") && (operand != null))
        {
                StringBuffer buf = new StringBuffer();
                StringBuffer buf2 = new StringBuffer();

                if(operand.equals( "range1"))
                {
                    // range1 gives a lower bound only, so last_name with b yields last_name>=b.
                    String range1 = request.getParameter(_range1);
                    if ((range1 != null) && ( range1.trim().length() > 0))
                    {
                        buf.append(nameFilterBy).append( ">=").append(range1);
                    }
                }
                else if( operand.equals(  "range2"))
                {
                    // The upper bound is built only when the low value is present: low b and high
                    // k give last_name>=b and last_name<=k, but k with an empty low field gives no
                    // filter at all.
                    String range1 = request.getParameter(_range2Val1);
                    if((range1 != null) && (range1.trim().length() > 0))
                    {
                        buf.append(nameFilterBy)  .append(">=").append(range1);
                        String range2 = request.getParameter(_range2Val2);
                        if ((range2 != null) && ( range2.trim().length() > 0))
                        {
                            buf2.append(nameFilterBy)   .append("<=").append(range2);
                        }
                    }
                }
                else  // default = operand is match
                {
                    // match gives an equality such as last_name=smith; the value is appended
                    // untrimmed even though the emptiness test trims it.
                    String match = request.getParameter(_match);
                    if((match != null) && (match.trim().length() > 0))
                    {
                        buf.append(nameFilterBy).append( "=").append(match);
                    }
                }

                if(buf.length() > 0)
                {
                    name = buf.toString();                  // Synthesize first filter
                }

                if(buf2.length() > 0)
                {
                    name2 = buf2.toString();                // Synthesize second filter
                }
        }

        // Check to see if there is at least one filter
        // If there is, then generate array with appropriate elements
        String[] ret = null;    // (value to return)
        // The array is sized to the conditions found: none gives null rather than an empty array,
        // one gives that condition, and two give the lower bound then the upper bound.
        int count = 0;          // keep track of the number of filters in the array.
        if(name != null)
            count++;
        if(name2 != null)
        {
            count++;
        }
        if((count > 0))         // At least one filter exists
        {
            ret = new String[count]; // values to pass back
            count = 0;

            if (name != null) ret[count++] = name;
            if (name2 != null) ret[count++] = name2;
        }
        return ret;
    }

    /**
     * Returns the fixed code this page reports for the license check; Domains returns the same
     * value.
     */
    public long getDSLicenseCode() {
        return 31L;
    }


    /**
     * Adds no cleanup of its own, so errorConverting is left as the last multi conversion set it.
     */
    protected void cleanup() {
        super.cleanup();
    }
}
