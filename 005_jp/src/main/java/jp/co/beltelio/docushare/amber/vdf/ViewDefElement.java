/*
 * Implements the viewdef element of a view definition. The constructor reads and validates its
 * attributes. print and resolve first enforce every access assertion in the assert attribute, then
 * produce output from the children. The assert string is split on commas, and each token selects
 * one check. A check may consult configuration from ConfigManager, the login principal held by the
 * session environment, the context's target handle, or request arguments; the first failing check
 * throws and stops rendering. print also stores the doctype pair and content type in the shared
 * VDFSession and may write an xml-stylesheet instruction before the children.
 */
package jp.co.beltelio.docushare.amber.vdf;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebAccessPolicyException;
import jp.co.beltelio.docushare.amber.DSWebAuthorizationException;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFInvalidAttributeException;
import jp.co.beltelio.docushare.amber.VDFParseException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFRequest;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

import org.xml.sax.Attributes;

/**
 * The Amber "viewdef" tag.
 */
class ViewDefElement extends VDFElement {
    public static final String TAG_NAME = "viewdef";

    /**
     * Attributes viewdef accepts; checkAttributes is given null for the required names, so every
     * one of these is optional.
     */
    public static String[] optionalAttrNames = {
        "type", "assert", "page_type", "args", "url_access",
        "doctype-system","doctype-public",
        "xsl-stylesheet", "cdata-section-elements", "messages"
    };

    /**
     * Tokens recognised in the comma-separated assert attribute; checkAssertion compares each
     * trimmed token against these exact, case-sensitive strings.
     */
    private static final String registry_access = "registry_access";
    private static final String registry_access_allow_member = "registry_access_allow_member";
    private static final String registry_access_allow_owner = "registry_access_allow_owner";

    private static final String site_admin = "site_admin";
    private static final String account_auth = "account_auth";
    private static final String group_auth = "group_auth";

    private static final String read_properties_access = "read_properties_access";
    private static final String read_content_access = "read_content_access";
    private static final String read_history_access = "read_history_access";

    private static final String write_properties_access = "write_properties_access";
    private static final String write_content_access = "write_content_access";

    private static final String search_access = "search_access";
    private static final String manager_access = "manager_access";

    private static final String does_upload = "does_upload";
    private static final String license = "license";

    private static final String contributor_role = "contributor_role";
    private static final String coordinator_role = "coordinator_role";
    private static final String contributor_with_declare_role = "contributor_with_declare_role";

    private static final String xml_errors = "xml_errors";
    private static final String partitioned_content_stores = "partitioned_content_stores";

    private String args;
    private String type;
    /**
     * Raw assert attribute text, tokenized again on every print and resolve call; null means no
     * checks run.
     */
    private String _assert;
    private String url_access;
    private String doctype_system;
    private String doctype_public;
    private String xsl_stylesheet;
    /**
     * Stays null when cdata-section-elements is absent, which isCDataSectionElement treats like an
     * empty set.
     */
    private Set<String> cdataSectionElementsSet;

    public ViewDefElement(Attributes attr, VDFAttributeParser vdfAttributeParser)
            throws VDFParseException {
        super();
        checkAttributes(TAG_NAME, null, optionalAttrNames, attr);
        
        args = getAttribute(attr, "args");
        type = getAttribute(attr, "type");
        _assert = getAttribute(attr, "assert");
        url_access = getAttribute(attr, "url_access");
        doctype_system = getAttribute(attr, "doctype-system");
        doctype_public = getAttribute(attr, "doctype-public");

        String cd = getAttribute(attr, "cdata-section-elements");
        if (cd != null) {
            // Splits on runs of whitespace, so "pre  script" gives {pre, script}; a leading space
            // adds an empty-string entry, because String.split keeps a leading empty token.
            cdataSectionElementsSet = new HashSet<String>(Arrays.asList(cd.split("\\s+")));
        }

        xsl_stylesheet = getAttribute(attr, "xsl-stylesheet");
        
        // Validation happens only when at least one doctype attribute is non-empty. Then type must
        // contain the substring html ("text/html" passes, "text/xml" fails), and both doctype
        // attributes must be present, although either may still be empty.
        if ((doctype_public != null && !"".equals(doctype_public))
                || (doctype_system != null && !"".equals(doctype_system))) {
            if (type == null || type.indexOf("html") == -1) {
                throw new VDFInvalidAttributeException("illegal_format",
                        TAG_NAME, "doctype-system|doctype-public|type");
            }
            if (doctype_public == null) {
                throw new VDFInvalidAttributeException("incomplete",
                        TAG_NAME, "doctype-public");
            }
            if (doctype_system == null) {
                throw new VDFInvalidAttributeException("incomplete",
                        TAG_NAME, "doctype-system");
            }
        }
    }

    /**
     * Returns the stored set itself, or null when the attribute was not given.
     */
    public Set<String> getCDATASectionElements() {
        return cdataSectionElementsSet;
    }

    public boolean isCDataSectionElement(String element) {
        return cdataSectionElementsSet != null
                && cdataSectionElementsSet.contains(element);
    }

    public String getArgs() {
        return args;
    }

    /**
     * Only the exact lowercase string true enables URL access; "TRUE", "yes" or an absent
     * attribute give false.
     */
    public boolean isURLAccessable() {
        return url_access != null && url_access.equals("true");
    }

    @Override
    public String getName() {
        return TAG_NAME;
    }

    @Override
    public void addChild(VDFNode child) throws VDFParseException {
        if (!(child instanceof DataNode)) {
            super.addChild(child);
        }
    }

    @Override
    public void print(Writer pout, VDFContext context) throws VDFException, DSWebException, IOException {
        VDFSession environment = context.getEnvironment();

        try {
            // Assertions run first, so a failing check throws before anything is written to pout
            // or stored in the session.
            checkAssertion(context);

            // An empty string in either doctype attribute marks the doctype ill-defined. Null
            // values do not, because "".equals(null) is false, so a viewdef without doctype
            // attributes takes the first branch and stores nothing.
            if (!"".equals(doctype_public) && !"".equals(doctype_system)) {
                // The pair is stored only when both attributes are set and the session holds
                // neither value yet, so the first viewdef to print fixes the doctype and later
                // ones leave it unchanged.
                if (doctype_public != null
                        && environment.getDoctypePublic() == null
                        && doctype_system != null
                        && environment.getDoctypeSystem() == null) {
                    environment.setDoctypePublic(doctype_public);
                    environment.setDoctypeSystem(doctype_system);
                }
            } else {
                environment.markIsIllDefinedDoctype();
            }

            if (xsl_stylesheet != null) {
                // The processing instruction is written before any child output, with the
                // attribute value inserted as given.
                pout.write("<?xml-stylesheet type=\"text/xsl\" href=\"");
                pout.write(xsl_stylesheet);
                pout.write("\" ?>\n");
            }
            
            // The session content type is replaced only when this viewdef has a type attribute;
            // otherwise any earlier value is kept.
            if (getContentType() != null) {
                environment.setContentType(getContentType());
            }

            printChildren(pout, context);

        } catch (VDFException e) {
            // VDF and runtime failures both go through reportProblem, and its result is thrown
            // instead of the original exception.
            throw reportProblem(e);
        } catch (RuntimeException e) {
            throw reportProblem(e);
        }
    }

    @Override
    public String resolve(VDFContext context) throws VDFException, DSWebException {
        try {
            checkAssertion(context);

            return resolveChildren(context);
        } catch (VDFException e) {
            throw reportProblem(e);
        } catch (RuntimeException e) {
            throw reportProblem(e);
        }
    }

    /**
     * True for any child except a nested ViewDefElement or a DataNode.
     */
    public boolean checkValidChild(VDFNode child) {
        if (!(child instanceof ViewDefElement) && !(child instanceof DataNode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The type attribute serves as the content type; null when it is absent.
     */
    public String getContentType() {
        return type;
    }

    /**
     * Tokens are handled left to right, and each check throws on failure, so the first failing
     * token aborts the rest. StringTokenizer skips empty fields, so "a,,b" yields a and b, but "a,
     * ,b" yields a blank token that trims to "" and is rejected as unknown.
     */
    private void checkAssertion(VDFContext context) throws DSWebException {
        if (_assert == null) {
            return;
        }

        StringTokenizer tokenizer = new StringTokenizer(_assert, ",");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            if (token.equals(registry_access)) {
                checkRegistryAccess(context);
            } else if (token.equals(site_admin)) {
                checkSiteAdmin(context);
            } else if (token.equals(account_auth)) {
                checkAccountAuth(context);
            } else if (token.equals(group_auth)) {
                checkGroupAuth(context);
            } else if (token.equals(read_content_access)) {
                // Each access token passes a fixed permission code to checkPermission:
                // read_content 32, read_properties 4, read_history 64, write_properties 2,
                // write_content 16, search 8, manager 1.
                checkPermission(context, 32);
            } else if (token.equals(read_properties_access)) {
                checkPermission(context, 4);
            } else if (token.equals(read_history_access)) {
                checkPermission(context, 64);
            } else if (token.equals(write_properties_access)) {
                checkPermission(context, 2);
            } else if (token.equals(write_content_access)) {
                checkPermission(context, 16);
            } else if (token.equals(search_access)) {
                checkPermission(context, 8);
            } else if (token.equals(manager_access)) {
                checkPermission(context, 1);
            } else if (token.equals(does_upload)) {
                checkDoesUpload(context);
            } else if (token.equals(license)) {
                // accepted, but nothing is checked
            } else if (token.equals(registry_access_allow_member)) {
                checkRegistryAccessAllowGroupMembers(context);
            } else if (token.equals(registry_access_allow_owner)) {
                checkRegistryAccessAllowOwner(context);
            } else if (token.equals(contributor_role)) {
                checkContributorRole(context);
            } else if (token.equals(coordinator_role)) {
                checkCoordinatorRole(context);
            } else if (token.equals(contributor_with_declare_role)) {
                checkContributorWithDeclareRole(context);
            } else if (token.equals(xml_errors)) {
                // xml_errors checks nothing. It only sets a flag on the session, and only if the
                // tokens before it passed.
                VDFSession environment = context.getEnvironment();
                environment.setWantsXMLErrors();
            } else if (token.equals(partitioned_content_stores)) {
                checkContentStoreLicense(context);
            } else {
                throw new VDFInvalidAttributeException("illegal_format", TAG_NAME, "assert");
            }
        }
    }

    /**
     * Passes only if the session's isAdmin(1) holds; a DSException from that query becomes a
     * system error, not an access-policy failure.
     */
    private void checkSiteAdmin(VDFContext context) throws DSWebException {
        try {
            if (!context.getDSSession().isAdmin(1)) {
                throw new DSWebAccessPolicyException(site_admin);
            }
        } catch (DSException e) {
            throw new DSWebSystemException(e);
        }
    }

    /**
     * The registry_access setting for the session must be guest, user or admin; any other value is
     * a configuration error thrown as DSWebSystemException. guest lets anyone through, user needs
     * a registered login principal, and admin needs isAdmin(7).
     */
    private void checkRegistryAccess(VDFContext context) throws VDFException, DSWebException {
        try {
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            String registryAccess = config.registry_access(context.getDSSession());
            if ((!registryAccess.equals("guest")) && (!registryAccess.equals("user"))
                    && (!registryAccess.equals("admin"))) {
                throw new DSWebSystemException("Invalid Registry Access value = "
                        + registryAccess);
            }
            if (registryAccess.equals("guest")) {
                return;
            }

            DSLoginPrincipal loginPrincipal = context.getEnvironment().getLoginPrincipal();
            if (registryAccess.equals("user") && !loginPrincipal.isRegisteredUser()) {
                throw new DSWebAccessPolicyException(registryAccess);
            } else if (registryAccess.equals("admin")
                    && !loginPrincipal.isAdmin(7)) {
                throw new DSWebAccessPolicyException(registryAccess);
            }
        } catch (DSException ex) {
            throw new DSWebSystemException(ex.getMessage(), ex);
        }
    }

    /**
     * Uses the same guest/user/admin rules as checkRegistryAccess, but under admin it can also
     * admit a member of the target group. The order is: isAdmin(63) passes at once; a missing
     * handle is refused; a non-group target needs isAdmin(7); four domain groups are refused; a
     * group member passes; anyone else needs isAdmin(7).
     */
    private void checkRegistryAccessAllowGroupMembers(VDFContext context) throws DSWebException {
        try {
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            String registryAccess = config.registry_access(context.getDSSession());

            if ((!registryAccess.equals("guest")) && (!registryAccess.equals("user"))
                    && (!registryAccess.equals("admin"))) {
                throw new DSWebSystemException("Invalid Registry Access value = "
                        + registryAccess);
            }
            if (registryAccess.equals("guest")) {
                return;
            }

            VDFSession environment = context.getEnvironment();
            DSLoginPrincipal loginPrincipal = environment.getLoginPrincipal();
            if (registryAccess.equals("user") && !loginPrincipal.isRegisteredUser()) {
                throw new DSWebAccessPolicyException(registryAccess);
            }
            // For guest and registered-user cases nothing more is checked; only the admin setting
            // goes on to the target object.
            if (!registryAccess.equals("admin")) {
                return;
            }
            
            // isAdmin(63) passes before the target object is loaded, so it is the only way through
            // for the protected groups below or when there is no handle.
            if (loginPrincipal.isAdmin(63)) {
                return;                
            }
            
            DSHandle handle = context.getHandle();
            DSSession dssession = context.getDSSession();

            // Without a target handle there is no group to test membership against, so access is
            // refused.
            if (handle == null) {
                throw new DSWebAccessPolicyException(registryAccess);
            }

            // Only the title property is requested; the object is used for its type, handle and
            // membership.
            DSObject targetObject = context.getEnvironment().getDSObject(handle,
                    new DSSelectSet(new String[]{"title"}));

            // A missing or non-group target falls back to requiring isAdmin(7).
            if ((targetObject == null) || !(targetObject instanceof DSGroup)) {
                if (!loginPrincipal.isAdmin(7)) {
                    throw new DSWebAccessPolicyException(registryAccess);
                }
                return;
            }

            // the built-in domain groups are never open to their members
            if (((DSGroup) targetObject).getHandle().equals(
                    dssession.getDomainPrincipal(1002))
                    || ((DSGroup) targetObject).getHandle().equals(
                    dssession.getDomainPrincipal(1003))
                    || ((DSGroup) targetObject).getHandle().equals(dssession
                    .getDomainPrincipal(1007))
                    || ((DSGroup) targetObject).getHandle().equals(dssession
                    .getDomainPrincipal(1006))) {
                // This refusal applies even to principals that pass isAdmin(7); only isAdmin(63),
                // checked earlier, reaches these groups.
                throw new DSWebAccessPolicyException(registryAccess);
            }

            // Membership admits the principal without any admin rights; for a non-member, the
            // final isAdmin(7) check decides.
            if (((DSGroup) targetObject).containsMember(loginPrincipal)) {
                return;
            }

            if (!loginPrincipal.isAdmin(7)) {
                throw new DSWebAccessPolicyException(registryAccess);
            }

            return;
        } catch (DSException ex) {
            throw new DSWebSystemException(ex.getMessage(), ex);
        }
    }

    /**
     * Follows the same guest/user/admin dispatch. Under admin, a user object is open to its own
     * principal: if the target handle equals the login principal's handle, access is granted;
     * otherwise isAdmin(7) is required.
     */
    private void checkRegistryAccessAllowOwner(VDFContext context) throws VDFException, DSWebException {
        try {
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            String registryAccess = config.registry_access(context.getDSSession());
            if ((!registryAccess.equals("guest")) && (!registryAccess.equals("user"))
                    && (!registryAccess.equals("admin"))) {
                throw new DSWebSystemException("Invalid Registry Access value = "
                        + registryAccess);
            }
            if (registryAccess.equals("guest")) {
                return;
            }

            DSLoginPrincipal loginPrincipal = context.getEnvironment().getLoginPrincipal();
            if (registryAccess.equals("user") && !loginPrincipal.isRegisteredUser()) {
                throw new DSWebAccessPolicyException(registryAccess);
            } else if (registryAccess.equals("admin")) {
                DSHandle handle = context.getHandle();
                // With no target handle there is no user to compare, so access is refused
                // outright.
                if (handle == null) {
                    throw new DSWebAccessPolicyException(registryAccess);
                }

                DSObject targetObject = context.getEnvironment().getDSObject(handle,
                        new DSSelectSet(new String[]{"title"}));
                // A missing or non-user target needs isAdmin(7); the ownership rule applies only
                // to DSUser objects.
                if ((targetObject == null) || !(targetObject instanceof DSUser)) {
                    if (!loginPrincipal.isAdmin(7)) {
                        throw new DSWebAccessPolicyException(registryAccess);
                    }
                    return;
                }

                if (targetObject.getHandle().equals(loginPrincipal.getHandle())) {
                    return;
                }

                if (!loginPrincipal.isAdmin(7)) {
                    throw new DSWebAccessPolicyException(registryAccess);
                }

                return;
            }
        } catch (DSException ex) {
            throw new DSWebSystemException(ex.getMessage(), ex);
        }
    }

    /**
     * Reads the account_authority setting, which must be guest, user or admin. guest passes
     * anyone, user needs a registered principal, and admin needs isAdmin(36).
     */
    private void checkAccountAuth(VDFContext context) throws VDFException, DSWebException {
        try {
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            String accountAccess = config.account_authority(context.getDSSession());
            if ((!accountAccess.equals("guest")) && (!accountAccess.equals("user"))
                    && (!accountAccess.equals("admin"))) {
                throw new DSWebSystemException("Invalid Account Authority value = "
                        + accountAccess);
            }
            if (accountAccess.equals("guest")) {
                return;
            }

            DSLoginPrincipal loginPrincipal = context.getEnvironment().getLoginPrincipal();
            if (accountAccess.equals("user") && !loginPrincipal.isRegisteredUser()) {
                throw new DSWebAccessPolicyException(accountAccess);
            }
            if (accountAccess.equals("admin")
                    && !loginPrincipal.isAdmin(36)) {
                throw new DSWebAccessPolicyException(accountAccess);
            }
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Same rules as checkAccountAuth, but reads the group_authority setting; admin again needs
     * isAdmin(36).
     */
    private void checkGroupAuth(VDFContext context) throws VDFException, DSWebException {
        try {
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            String groupAccess = config.group_authority(context.getDSSession());
            if ((!groupAccess.equals("guest")) && (!groupAccess.equals("user"))
                    && (!groupAccess.equals("admin"))) {
                throw new DSWebSystemException("Invalid Group Authority value = "
                        + groupAccess);
            }
            if (groupAccess.equals("guest")) {
                return;
            }

            DSLoginPrincipal loginPrincipal = context.getEnvironment().getLoginPrincipal();
            if (groupAccess.equals("user") && !loginPrincipal.isRegisteredUser()) {
                throw new DSWebAccessPolicyException(groupAccess);
            }
            if (groupAccess.equals("admin")
                    && !loginPrincipal.isAdmin(36)) {
                throw new DSWebAccessPolicyException(groupAccess);
            }
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Checks the given permission code on the context's target object. When the context has no
     * handle, it falls back to the login principal's own object.
     */
    private void checkPermission(VDFContext context, int permission)
            throws VDFException, DSWebException {
        try {
            DSHandle handle = context.getHandle();
            if (handle == null) {
                handle = context.getDSSession().getLoginPrincipalHandle();
            }
            DSObject targetObject = context.getEnvironment().getDSObject(handle,
                    new DSSelectSet(new String[]{"title", "add_as_draft"}));
            if (!targetObject.checkPermissions(permission)) {
                throw new DSWebAuthorizationException(permission);
            }
        } catch (DSAuthorizationException e) {
            throw new DSWebAuthorizationException(e.getMessage(), e);
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Refuses only one combination: operation Add, a classname that is a type of Document, and a
     * login principal at user level imageManager. For example, operation=Add with
     * classname=Document for such a user throws not_authorized_to_upload.
     */
    private void checkDoesUpload(VDFContext context) throws VDFException, DSWebException {
        try {
            DSLoginPrincipal loginPrincipal = context.getEnvironment().getLoginPrincipal();

            VDFRequest request = context.getRequestObject();

            String[] operations = request.getCmdArg("operation");
            String[] classnames = request.getCmdArg("classname");

            // Only the first value of each argument is examined; a missing or empty operation or
            // classname argument skips the check and passes.
            if (!((operations == null) || (operations.length < 1)
                    || (classnames == null) || (classnames.length < 1))) {
                if ((operations[0].equals("Add"))
                        && (context.getDSSession().isTypeOf(classnames[0], "Document"))
                        && (loginPrincipal.isUserLevel("imageManager"))) {
                    throw new DSWebInfoException("not_authorized_to_upload");
                }
            }
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Requires RM role code 1; failure raises an info exception with a message key, not an
     * access-policy error.
     */
    private void checkContributorRole(VDFContext context) throws VDFException, DSWebException {
        try {
            DSLoginPrincipal loginPrincipal = context.getEnvironment().getLoginPrincipal();
            if (!loginPrincipal.hasRMRole(1)) {
                throw new DSWebInfoException("not_authorized_for_contributor_role");
            }
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Requires RM role code 3, failing with the coordinator message key.
     */
    private void checkCoordinatorRole(VDFContext context) throws VDFException, DSWebException {
        try {
            DSLoginPrincipal loginPrincipal = context.getEnvironment().getLoginPrincipal();
            if (!loginPrincipal.hasRMRole(3)) {
                throw new DSWebInfoException("not_authorized_for_coordinator_role");
            }
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Requires RM role code 2, failing with the declare message key.
     */
    private void checkContributorWithDeclareRole(VDFContext context) throws VDFException, DSWebException {
        try {
            DSLoginPrincipal loginPrincipal = context.getEnvironment().getLoginPrincipal();
            if (!loginPrincipal.hasRMRole(2)) {
                throw new DSWebInfoException("not_authorized_for_declare");
            }
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Asks the web request whether partitioned_content_stores is licensed. If it is not, a
     * DSLicenseException with code 57 and a message from MessageDB in the session locale is
     * wrapped in a system error.
     */
    private void checkContentStoreLicense(VDFContext context) throws DSWebException {
        try {
            VDFSession session = context.getEnvironment();

            if (!session.getWebRequest().is_licensed("partitioned_content_stores")) {
                throw new DSWebSystemException(
                        new DSLicenseException(57,
                        MessageDB.get("Partitioned_Content_Stores", session.getLocale())));
            }
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }
}
