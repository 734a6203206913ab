package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.authentication.impl.ConfigChangeEvent;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This class is used to set various attributes required by the LDAP queries
 */
public final class DirectoryUtilsLDAP implements ConfigChangeListener {

    public final static int DSDN_SIZE = 2;
    public final static int INDEX_DSDN_DOMAIN = 0;
    public final static int INDEX_DSDN_USERNAME = 1;

    /**
     * Level increase relationship
     */
    public static final String CHILDOF = "childof";

    /**
     * Level any relationship
     */
    public static final String DESCENDANTOF = "descendantof";

    /**
     * Logical Or relationship
     */
    public static final String ORRELATIONSHIP = "|";
    
    /**
     * Logical And relationship
     */
    public static final String ANDRELATIONSHIP = "&";
    
    
    /**
     *  close bracket
     */
    public static final String CLOSEBRACKET =")";
    
    

    /**
     * instance of <code>DirectoryConfigLDAP</code> which holds configuration
     * values
     */
    private DirectoryConfigLDAP _dcLdap = null;

    /**
     * instance of the logger
     */
    private static DSLogger _dscLog =
       DSLogger.getInstance("com.cymelia.docushare.directory");

    /**
     * Prefix for log headers
     */
    private final static String LOG_CLASS_NAME = "";

    /**
     * Initialize config.
     * @throws DirectoryException On error
     */
    public DirectoryUtilsLDAP() throws DirectoryException {
		_dcLdap = DirectoryConfigLDAP.getConfig();
    }

    /**
     * Close instance.
     */
    public void close() {
        // The listener is unregistered only if the constructor managed to load the config.
        if (_dcLdap != null) {
            DirectoryConfigLDAP.removeConfigChangeListener(this);
        }
        _dscLog.debug("DirectoryUtilsLDAP.close() called: free memeory");
    }

    /**
     * Returns the ldap query component from a ldap url
     * http://...
     * @param sLdapUrl an ldap URL
     * @return the ldap query component at the end of the URL or an empty string
     * if not found
     */
    public String getLdapUrlQuery(String sLdapUrl) {
        StringTokenizer stLdapUrl = new StringTokenizer(sLdapUrl, "?");
        String sLdapUrlComponent = null;
        String sQuery = "";

        //now get through all the query sections until it starts with a (
        while (stLdapUrl.hasMoreTokens()) {
            sLdapUrlComponent = stLdapUrl.nextToken();
            // The first "?" segment containing "(" is taken as the query, even if it is not the
            // last segment.
            if (sLdapUrlComponent.indexOf("(") != -1) {
                //this is the query component
                sQuery = sLdapUrlComponent;
                break;
            }
        }

        return sQuery;
    }

    /**
     * The BaseDN specified in the Ldap URL (http://subdomain.example/ou=foo?
     * uid=bar?sub?(&displayname=foo))
     * @param sLdapUrl an LDAP URL
     * @return the BaseDN from the URL or an empty dtring if not found
     */
    public static String getLdapUrlBaseDN(String sLdapUrl) {
        StringTokenizer stLdapUrl = new StringTokenizer(sLdapUrl, "?");
        String sLdapUrlComponent = "";

        if (stLdapUrl.hasMoreTokens()) {
            sLdapUrlComponent = stLdapUrl.nextToken();

            // The base DN is taken from after the last "/" in the part before the first "?".
            return sLdapUrlComponent
                .substring(sLdapUrlComponent.lastIndexOf('/') + 1);
        } else {
            return "";
        }
    }

    /**
     * The scope specified in the Ldap URL (http://subdomain.example/ou=foo?
     * uid=bar?sub?(&displayname=foo))
     * @param sLdapUrl an LDAP URL
     * @return the scope from the URL (2 for sub, 1 for one) or the base scope 0
     * if not found
     */
    public static int getLdapUrlScope(String sLdapUrl) {
        StringTokenizer stLdapUrl = new StringTokenizer(sLdapUrl, "?", true);
        String sLdapUrlComponent = "";
        int iCounter = 0;
        int iScope = 0;

        while (stLdapUrl.hasMoreTokens()) {
            sLdapUrlComponent = stLdapUrl.nextToken();
            // The scope is the part after the second "?"; the "?" tokens are counted, so an empty
            // attribute list ("dn??sub") still puts the scope third.
            if (sLdapUrlComponent.equals("?")) {
                iCounter++;
            } else if (iCounter == 2) {
                if (sLdapUrlComponent.equalsIgnoreCase("sub")) {
                    iScope = 2;
                } else if (sLdapUrlComponent.equalsIgnoreCase("one")) {
                    iScope = 1;
                } else {
                    iScope = 0;
                }

                return iScope;
            }
        }

        //must not be found in query and therefore must be default scope which is iScope is already set to
        return iScope;
    }

    /**
     * <p>
     * Create a filter for use in a GroupSearch based on <strong>one</strong>
     * member.
     * </p>
     * @param sRawMember The member raw (before escaping) filter attribute, e.g.
     * "cn=Sample User,ou=Users,dc=sample,dc=company,dc=com" which is the member
     * to search Null is allowed by does nothing
     * @param bIncludeStatic Whether to search in static groups
     * @param bIncludeDynamic Whether to search in dynamic groups
     * @param sExternalFilter The external filter to apply to the query (may be null or empty string)
     * @return String The group search filter based on the inputs
     * @throws DirectoryException on error
     */
    public String setGroupSearchFilter(String sRawMember, boolean bIncludeStatic,
        boolean bIncludeDynamic, String sExternalFilter) throws DirectoryException {

        final String LOG_HEADER = LOG_CLASS_NAME
            + "setGroupSearchFilter: ";

        final int STATIC = 0;
        final int DYNAMIC = 1;
        final int ALL = 2;

        // At least one group kind must be requested; asking for neither is rejected.
        if (!bIncludeStatic && !bIncludeDynamic) {
            throw new DirectoryException(8,
                "Invalid Group Search Filter");
        }

        /**
         * remove all "\" and replace with "\\" to escape the character for the
         * getUsers/getGroups methods
         */
        String sMember = null;

        if (sRawMember != null) {
            //Escape it and fall through to usual code
            sMember = DirectoryUtils.searchAndReplace("\\", "\\\\", sRawMember);
        }

        boolean doDynamic;
        int iMode;

        doDynamic = _dcLdap.getEnableDynamicGroups();
        iMode = STATIC;

        if (!bIncludeStatic && bIncludeDynamic) {
            iMode = DYNAMIC;
        }

        if (bIncludeStatic && bIncludeDynamic) {
            iMode = ALL;
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Search mode: " + iMode
                + " for Member: " + sMember);
        }

        String sFilter = null;
        ArrayList alGroupData = _dcLdap.getObjectDataGroup();
        String[] saTemp;
        ArrayList alTemp = null;

		/**
		 * These different values should be set to the appropriate data for a certain
		 * object type:
         simply by this SWITCH
		 * objectclass - static objectclass - groupOfUniqueNames; dynamic -
		 * groupOfUrls; both - mixed; type - 0 static; 1 dynamic; 2 both; member -
		 * uniquemember; memberurl - memberurl;
		 */
        if (alGroupData != null) {
            //filter based on iMode
            //Loop through looking for the correct type
            alTemp = new ArrayList(alGroupData.size());

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Processing "
                    + alGroupData.size() + " group object data sets");
            }

            for (int i = 0; i < alGroupData.size(); i++) {
                saTemp = (String[]) alGroupData.get(i);

                switch (iMode) {
                case STATIC:
                    // Each group row holds the object class at index 0, the type "static" or
                    // "dynamic" at index 1, and the member attribute at index 2.
                    if ("static".equals(saTemp[1])) {
                        alTemp.add(saTemp);
                    }
                    break;
                case DYNAMIC:
                    // Dynamic group rows are only included when dynamic groups are enabled in the
                    // config. In DYNAMIC mode with dynamic groups disabled, nothing is collected
                    // and the default branch below leaves the filter null.
                    if ("dynamic".equals(saTemp[1]) && doDynamic) {
                        alTemp.add(saTemp);
                    }
                    break;
                case ALL:
                    if ("static".equals(saTemp[1])) {
                        alTemp.add(saTemp);
                    } else if ("dynamic".equals(saTemp[1])
                        && doDynamic) {
                        alTemp.add(saTemp);
                    }
                    break;
                 default:
                }
            }
        } else {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "No config data for groups");
            }
        }

        StringBuffer sbTemp = new StringBuffer();
        // When both static and dynamic groups are searched, the member is never added to the
        // filter, so only object classes are matched.
        boolean bHasMember = ((sMember != null) && (sMember.length() > 0)
            && (iMode != ALL));

        if ((alTemp != null) && (alTemp.size() > 0)) {
            //Use the data from the config file
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Processing " + alTemp.size()
                    + " config object data sets for this mode");
            }

            saTemp = null;

            // An OR wrapper is added only when there is more than one row. For example, two static
            // rows with a member give "(|(&(objectclass=X)(a=m))(&(objectclass=Y)(b=m)))".
            if (alTemp.size() > 1) {
                sbTemp.append("(|");
            }

            for (int i = 0; i < alTemp.size(); i++) {
                if (bHasMember) {
                    sbTemp.append("(&");
                }

                saTemp = (String[]) alTemp.get(i);
                sbTemp.append("(objectclass=");
                sbTemp.append(saTemp[0]);
                sbTemp.append(")");

                if (bHasMember) {
                    sbTemp.append("(");
                    sbTemp.append(saTemp[2]);
                    sbTemp.append("=");
                    sbTemp.append(sMember);
                    sbTemp.append("))");
                }
            }

            if (alTemp.size() > 1) {
                sbTemp.append(")");
            }

            sFilter = sbTemp.toString();
        } else {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Using default group search values");
            }

            switch (iMode) {
            case STATIC:

                if (bHasMember) {
                    sbTemp.append("(&");
                }

                sbTemp.append("(objectclass=groupOfUniqueNames)");

                if (bHasMember) {
                    sbTemp.append("(uniquemember=");
                    sbTemp.append(sMember);
                    sbTemp.append("))");
                }

                sFilter = sbTemp.toString();
                break;
            case DYNAMIC:
                if (doDynamic) {
                    if (bHasMember) {
                        sbTemp.append("(&");
                    }

                    sbTemp.append("(objectclass=groupOfUrls)");

                    if (bHasMember) {
                        sbTemp.append("(memberurl=");
                        sbTemp.append(sMember);
                        sbTemp.append("))");
                    }

                    sFilter = sbTemp.toString();
                }
                break;
            case ALL:
                if (doDynamic) {
                    sFilter = "(|" + "(objectclass=groupOfUniqueNames)"
                            + "(objectclass=groupOfUrls)" + ")";
                } else {
                    sFilter = "(objectclass=groupOfUniqueNames)";
                }
            default:
            }
        }

        String sGroupSearchFilter = _dcLdap.getGroupSearchFilter();
        boolean doGroupSearchFilter = _dcLdap.getEnableGroupSearchFilter() && ((sGroupSearchFilter != null) && (sGroupSearchFilter.length() > 0));
        boolean doExternalSearchFilter = ((sExternalFilter != null) && (sExternalFilter.length() > 0));
        if (doGroupSearchFilter || doExternalSearchFilter){
            /**
             * There is a base filter, so append below
             */
            sbTemp = new StringBuffer();
            // The base filter is ANDed with the configured group filter and the external filter.
            // If the base filter is null, the text "null" is concatenated into the result.
            sbTemp.append("(&");
            sbTemp.append(sFilter);
            
            if (doGroupSearchFilter) {
                // Config and external filters are accepted with or without outer brackets; bare
                // text such as "ou=x" is wrapped as "(ou=x)".
                if (!sGroupSearchFilter.startsWith("(")){
                    sbTemp.append("(");
                    sbTemp.append(sGroupSearchFilter);
                    sbTemp.append(")");
                }else{
                    sbTemp.append(sGroupSearchFilter);
                }    
            }
            
            if (doExternalSearchFilter) {
                /**
                 * must be non-empty or would be impossible query for this
                 * domain and return no data
                 */
                if (!sExternalFilter.startsWith("(")){
                    sbTemp.append("(");
                    sbTemp.append(sExternalFilter);
                    sbTemp.append(")");
                }else{
                    sbTemp.append(sExternalFilter);
                }    
            }
            
            sbTemp.append(")");
            sFilter = sbTemp.toString();
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Group search filter: " + sFilter);
        }

        return sFilter;
    }

    /**
     * Creates a search filter "(objectclass=person)"
     * @param sBaseFilter the Config.xml base filter for user ldap repository.
     * If it has objectclass defined then this filter is used instead of the
     * objectclass filter.
     * @return a string representing the search filter
     * @throws DirectoryException on error
     */
    public String setUserSearchFilter(String sBaseFilter) throws DirectoryException {
        final String LOG_HEADER = LOG_CLASS_NAME
                + "setUserSearchFilter: ";
        
        String sFilter = null;
        StringBuffer sbTemp = new StringBuffer();
        
        // A base filter that already names an objectclass is used on its own. Otherwise it is
        // ANDed with the configured or default objectclass filter, for example
        // "(&(ou=x)(objectclass=person))".
        if ((sBaseFilter == null) || (sBaseFilter.length() == 0) ||
                (sBaseFilter.indexOf("objectclass") < 0)) {
            ArrayList alObjectDataUser = _dcLdap.getObjectDataUser();
            if ((alObjectDataUser != null) && (alObjectDataUser.size() > 0)) {
                //objectclass defined by user
                if (alObjectDataUser.size() > 1) {
                    sbTemp.append("(|");
                }
                
                String[] saTemp;
                
                for (int i = 0; i < alObjectDataUser.size(); i++) {
                    sbTemp.append("(objectclass=");
                    saTemp = (String[]) alObjectDataUser.get(i);
                    sbTemp.append(saTemp[0]);
                    sbTemp.append(")");
                }
                
                if (alObjectDataUser.size() > 1) {
                    sbTemp.append(")");
                }
                
                sFilter = sbTemp.toString();
            } else {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER
                        + "No config object data sets for users, using default");
                }

                sFilter = "(objectclass=person)";
            }
            
            if (sBaseFilter != null && sBaseFilter.length() != 0) {
                sFilter = "(&(" + sBaseFilter + ")" + sFilter + ")";
            }
        } else {
            //use value of sBaseFilter
            sFilter = "(" + sBaseFilter + ")";
        }
        
        
        boolean bEnableUserAccessFilter = _dcLdap.getEnableUserAccessFilter();
        boolean bEnableUserPrivacyFilter = _dcLdap.getEnableUserPrivacyFilter();
        String sUserAccessFilter = _dcLdap.getUserAccessFilter();
        String sUserPrivacyFilter = _dcLdap.getUserPrivacyFilter();
        
        // Enabled access and privacy filters are appended exactly as configured, with no brackets
        // added, so they must already be bracketed.
        if (bEnableUserAccessFilter || bEnableUserPrivacyFilter) {
            sbTemp = new StringBuffer();
            sbTemp.append("(&");
            sbTemp.append(sFilter);
            
            if (bEnableUserAccessFilter) {
                /**
                 * must be non-empty or would be impossible query for this
                 * domain and return no data
                 */
                if ((sUserAccessFilter == null) || 
                    (sUserAccessFilter.length() == 0)) {
                    throw new DirectoryException(8,
                        "Invalid User Access Filter");                    
                } 
                sbTemp.append(sUserAccessFilter);         
            }
            
            if (bEnableUserPrivacyFilter) {
                /**
                 * must be non-empty or would be impossible query for this
                 * domain and return no data
                 */
                if ((sUserPrivacyFilter == null) || 
                    (sUserPrivacyFilter.length() == 0)) {
                    throw new DirectoryException(8,
                        "Invalid User Privacy Filter");                    
                } 
                sbTemp.append(sUserPrivacyFilter);         
            }
            
            sbTemp.append(")");
            sFilter = sbTemp.toString();
        }
    
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "User search filter: " + sFilter);
        }
        
        return sFilter;
    }

    /**
     * Converts a string to an object for the specific datatype
     * @param sClassName "User" or "Group"
     * @param sValue The string "something" or "cn=Sample User"
     * @param sDsPropName The DocuShare property name
     * @return Object ArrayList or String
     * @throws DirectoryException on error
     */
    public Object convertStringToObject(String sClassName, String sValue,
                                        String sDsPropName) throws DirectoryException {
        final String LOG_HEADER = LOG_CLASS_NAME
                + "convertStringToObject: ";

        Hashtable hGlobalPropertyMap = null;
        boolean isUser = sClassName.equals("User");

        if (isUser) {
            hGlobalPropertyMap = _dcLdap.getGlobalPropertyMapUsers();
        } else {
            hGlobalPropertyMap = _dcLdap.getGlobalPropertyMapGroups();
        }

        /**
         * the user title is resolved without a property map lookup
         */
        String[] saRow;
        int iType;

        // A user's "title" is always converted with type 10 and never looks up the property map.
        // Every other property must appear in the map, and its type is read from index 2 of the
        // map row.
        if (isUser && "title".equals(sDsPropName)) {
            iType = 10;
        } else {
            saRow = (String[]) hGlobalPropertyMap.get(sDsPropName);

            if (saRow == null) {
                throw new DirectoryException(9,
                    sDsPropName + " is not in the global property map");
            }

            // A non-numeric type value in the property map throws NumberFormatException here.
            iType = new Integer(saRow[2]).intValue();
        }

        DirectoryUtils du = new DirectoryUtils();

        return du.convertStringToObject(sValue, iType);
    }

    /*-----------------------------*
     *  ConfigChangeListener methods
     *-----------------------------*/

    /**
     * Notifies a change in the configuration
     * @param cceEvent a ConfigChangeEvent describing the change event
     * @throws DirectoryException if there is a problem.
     */
    public void configChanged(ConfigChangeEvent cceEvent)
        throws DirectoryException {
        String sConfigType = cceEvent.getConfigType();

        /**
         * If there is a change in the user or group data, get the config
         * (again)
         */
        if (sConfigType.equals("ldap")) {
            try {
            	 // Only "ldap" config events cause the config to be reloaded; a load failure is
            	 // rethrown as error 1890.
            	 _dcLdap = DirectoryConfigLDAP.getConfig();
            } catch (DirectoryException de) {
                throw new DirectoryException(1890,
                    de);
            }            
        } 
    }
    
    
    
    /**
     * Extract relationship from filter
     */
    public static String[] getRelationship(String filter) {
        String result[] = new String[2];
        String trimedFilter = filter.trim();

        result[0] = new String("");

        // the operator is only looked for near the start of the filter
        int last = 6;

        if (trimedFilter.length() < last) {
            last = trimedFilter.length();
        }
       
        // Only the first six characters of the trimmed filter are searched. An operator at index 0
        // is not counted, because the checks below require an index greater than 0, for example
        // the "|" in "(|".
        int idx_or = trimedFilter.substring(0, last).indexOf(ORRELATIONSHIP);
        int idx_and = trimedFilter.substring(0, last).indexOf(ANDRELATIONSHIP);
        
        int idx = 0;

        // If both operators appear in the window, OR wins over AND.
        if (idx_or > 0) {
            idx = idx_or;
            result[0] = new String(ORRELATIONSHIP);
        } else if (idx_and > 0){
             idx = idx_and;
             result[0] = new String(ANDRELATIONSHIP);
        } else {
            idx = 0;
        }


        if (idx > 0) {
            // The operand text runs from just after the operator to the last ")" in the filter.
            // For example, "(|(childof=A)(childof=B))" gives "(childof=A)(childof=B)".
            int idx_cb = trimedFilter.lastIndexOf(CLOSEBRACKET);

            result[1] = new String(trimedFilter.substring(idx + 1, idx_cb)
                                   .trim());
        } else {
            //single filter ?
            result[1] = new String(trimedFilter.trim());
        }

        return result;
    }

    /**
     * Check current filter syntax, like childof=Room(cn=sub1US)
     */
    static String[] checkSyntax(String filter) {
        String result[] = new String[4];

        for (int i = 0; i < 3; i++) {
            result[i] = "";
        }

        // The result slots are: 0 is the keyword, 1 is the value, 2 is the remaining filter text,
        // and 3 is "true" only when a matching close bracket was found.
        result[3] = "false"; //means parsing error found

        // the relationship keyword is only looked for near the start of the filter
        int last = 16;

        // The filter must start with "("; an empty string throws here, because charAt(0) is read
        // before the length is checked.
        if (filter.charAt(0) != '(') {
            return result;
        }

        if (filter.length() < last) {
            last = filter.length();
        }

        int idx_c2 = 0; // current position after pointer of matched string
        int idx = -1;
        // The keyword is searched only within the first sixteen characters after "(",
        // case-insensitively. CHILDOF is checked before DESCENDANTOF.
        int idx_child = filter.substring(1, last).toLowerCase().indexOf(CHILDOF);
        int idx_desc = filter.substring(1, last).toLowerCase().indexOf(DESCENDANTOF);

        if (idx_child >= 0) {
            idx = idx_child;
            result[0] = new String(CHILDOF);
            idx_c2 = idx + CHILDOF.length();
        } else if (idx_desc >= 0) {
            idx = idx_desc;
            result[0] = new String(DESCENDANTOF);
            idx_c2 = idx + DESCENDANTOF.length();
        }

        if (idx < 0) {
            // no childof or descendantof found
            return result;
        }

        // start searching '=' init position for searching
        int idx_begin = filter.indexOf("=", idx_c2);
        int level = 0;
        boolean stop = false;

        // Brackets nested inside the value raise the level count, so the value ends at the first
        // ")" at level 0. For example, "(childof=Room(cn=sub1US))rest" gives the value
        // "Room(cn=sub1US)" and the remainder "rest".
        for (int i = idx_begin + 1; (i < filter.length()) && !stop; i++) {
            if (filter.charAt(i) == '(') {
                level++;
            }

            if (filter.charAt(i) == ')') {
                if (level == 0) {
                    stop = true;
                    result[1] = filter.substring(idx_begin + 1, i).trim();
                    result[2] = filter.substring(i + 1).trim();
                    result[3] = "true"; // find valid pattern.
                    
                    return result;
                } else {
                    level--;
                }
            }
        }

        return result;
    }

    /**
     * Validator
     */
    public static boolean membershipFilterValidator(String filter) {
        LDAPMembershipFilters lmf = new LDAPMembershipFilters();

        return membershipFilterValidator(filter, lmf);
    }

    /**
     * Validator with object return
     */
    public static boolean membershipFilterValidator(String filter,
        LDAPMembershipFilters lmf) {
        String[] rel = getRelationship(filter);
        String newfilter = rel[1];

        lmf.setOperator(rel[0]);

        // Each pass consumes one membership filter and continues with the remainder; the first
        // syntax error returns false.
        while (newfilter.length() > 0) {
            //check and parsing
            String[] res = checkSyntax(newfilter);

            newfilter = res[2].trim();

            if (!res[3].equals("true")) {
                return false;
            } else {
                lmf.addMembershipFilter(res[0], res[1]);
            }
        }

        // Without an AND or OR operator, at most one membership filter is accepted.
        if (lmf.getOperator().equals(""))
            if (lmf.getAllMembershipFilters().size() > 1) {
                return false;
            }

        return true;
    }


	/**
	 * Returns true if the domain is an LDAP domain
	 *
	 * @param sDomain the domain in question
	 * @return true if the domain is an LDAP domain, false if not
	 */
	protected boolean isLDAP(String sDomain) {
        String sLabel = "";
		DomainTableImpl _dt = null;
		try {
			_dt = new DomainTableImpl();
			sLabel = _dt.getDomainDirectoryLabel(sDomain);
		} catch (DirectoryException de) {
         // Any failure while looking up the domain means it is reported as not LDAP.
         return false;
		} finally {
			if (_dt != null) {
				_dt.close();
			}
		}
		return ("LDAP".equals(sLabel));
	}

    
    protected RdnSequence getNamespace(String sDomain){
     final String LOG_HEADER = LOG_CLASS_NAME + "getNamespace: ";

		if (sDomain == null){
			return null;
		}
		String sNamespaceRoot = null;
		DomainTableImpl dti = null;
		try {
			dti = new DomainTableImpl();
			String domainConfig = dti.getLdapServer( sDomain );
			HashMap hm = parseLdapServer( domainConfig );
			if( hm.containsKey("dit_root") ) {
				sNamespaceRoot = ((String)hm.get("dit_root")).trim();
			}
		} catch( Exception e ) {
			//fall back to the global namespace root
		} finally {
			if (dti != null) {
				dti.close();
			}
		}
		
		// A missing or empty per-domain dit_root falls back to the global namespace root from the
		// config.
		if ((sNamespaceRoot == null) || (sNamespaceRoot.length() < 1)){
			sNamespaceRoot = _dcLdap.getNamespaceRoot();
		}
      
      RdnSequence rsNamespace = null;

      DomainTableImpl _dt = null;

      try {
         _dt = new DomainTableImpl();

         String sRelativeNamespace = _dt.getDomainDirectoryLocator(sDomain);
         rsNamespace = new RdnSequence(sRelativeNamespace);
      } catch (DirectoryException de) {
         //return null
      } finally {
         if (_dt != null) {
            _dt.close();
         }
      }

      // The root is appended only when the locator does not already end with it, so a locator that
      // is already absolute is not extended twice.
      if ((rsNamespace != null) && (sNamespaceRoot != null)) {
         if(!rsNamespace.endsWith(sNamespaceRoot))
            rsNamespace.append(sNamespaceRoot);
      }

      if (_dscLog.isDebugEnabled()) {
         _dscLog.debug(LOG_HEADER + "Final namespace: " +
                       rsNamespace);
      }

      return rsNamespace;    
    }
    /**
     * Checks whether the given domain has subtree searching enabled or not
     *
     * @param sDomain The domain in question
     * @return true if subtree searching is enabled, false if not
     */
    protected boolean isDomainSubtreeEnabled(String sDomain) {
        if (sDomain == null) {
            return false;
        }

        boolean result = false;
        DomainTableImpl _dt = null;

        try {
            _dt = new DomainTableImpl();
            result = _dt.isEnableSubtreeSearch(sDomain);
        } catch (Exception e) {
            return result;
        } finally {
            if (_dt != null) {
                _dt.close();
            }
        }

        return result;
    }

    /**
     * Checks whether the given domain is the domain that should be managed by the LDAP listener
     *
     * @param sDomain The domain in question
     * @return true if the domain is the domain that should be managed by the LDAP listener, false if not
     */
    protected boolean isDomainListenerEnabled(String sDomain) {
        if (sDomain == null) {
            return false;
        }

        boolean result = false;
        DomainTableImpl _dt = null;

        try {
            _dt = new DomainTableImpl();
            // This reads the same subtree-search flag as isDomainSubtreeEnabled, so the two
            // methods always agree for a given domain.
            result = _dt.isEnableSubtreeSearch(sDomain);
        } catch (Exception e) {
            return result;
        } finally {
            if (_dt != null) {
                _dt.close();
            }
        }

        return result;
    }

    /**
     * Returns the scope defination of search request
     * @param sDomain the domain trying to be searched
     * @return either 1 (one level) or 2 (subtree)
     */
    protected int getDomainSearchScope(String sDomain) {
        //either one level or subtree
        if (sDomain == null) {
            return 1;
        }

        int result = 1;
        DomainTableImpl _dt = null;

        try {
            _dt = new DomainTableImpl();
            // Scope values follow the LDAP numbering used in getLdapUrlScope: 2 is subtree and 1
            // is one level. Any failure, or a null domain, leaves the scope at one level.
            result = _dt.isEnableSubtreeSearch(sDomain)
                     ? 2
                     : 1;
        }

        catch (DirectoryException ex) {
        } finally {
            if (_dt != null) {
                _dt.close();
            }
        }

        return result;
    }

    /**
     * Create the DSDN based on the given Rdn sequence
     * @param rsLdapDn Rdn sequence to be converted
     * @return DSDN in a string array of size two; format is {dsFederationName,dsUserName}
     */
    protected String[] getDSDN(RdnSequence rsLdapDn) {
          // A null or empty sequence returns null, which is a different result from the
          // two-empty-strings array returned below.
          if ((rsLdapDn == null) || (rsLdapDn.isEmpty())) {
             return null;
          }

          String[] saDSDN = new String[DSDN_SIZE];
          String sUsername = rsLdapDn.getRdnValue();
          String sDomain = getDomain(rsLdapDn.getSuffix());

          // If either part is empty, both entries are set to empty strings so the caller sees one
          // consistent "no DSDN" result instead of a half-filled pair.
          if ((sUsername.length() == 0) || (sDomain.length() == 0)) {
             //calling method will set to simple name
             saDSDN[INDEX_DSDN_DOMAIN] = "";
             saDSDN[INDEX_DSDN_USERNAME] = "";
          } else {
             saDSDN[INDEX_DSDN_DOMAIN] = new String(sDomain);
             saDSDN[INDEX_DSDN_USERNAME] = rsLdapDn.getRdnValue();
          }

          return saDSDN;
      }
    /**
     * Find the domain name that points to this DN, this assumes that the sDN is a User
     * Format comes in like this: 
     * "cn=Sample User,ou=Users,dc=sample,ou=subtree,dc=company,dc=com"
     * Each external domain's locator, completed with its namespace root, is
     * compared against the given sequence.
     * @param rdnSequence what to check
     * @return String the matching domain or an empty string
     */
    protected String getDomain(RdnSequence rdnSequence) {
        final String LOG_HEADER = LOG_CLASS_NAME + "getDomain: ";

        String sDomain = "";

        if (rdnSequence == null) {
            return sDomain;
        }

        _dscLog.debug(LOG_HEADER + "Finding domain for rdnSequence: " +
                      rdnSequence);

        String sNamespaceRoot = _dcLdap.getNamespaceRoot();
        _dscLog.debug(LOG_HEADER + "Namespace root: " + sNamespaceRoot);

        Hashtable hDomainTable = null;
        DomainTableImpl _dt = null;

        try {
            _dt = new DomainTableImpl();

            hDomainTable = _dt.getDomainTable();

            //Go through Domain table to check for sub-domains
            Enumeration eDomains = hDomainTable.keys();
            String sPossibleDomain = null;

            while (eDomains.hasMoreElements()) {
                sPossibleDomain = (String) eDomains.nextElement();
                
				// Each domain starts from the global root; a domain whose server value has a
				// dit_root uses that root instead. The reset below keeps one domain's dit_root
				// from being applied to the next domain.
				boolean useGlobalConfig = true;
				try {
					String ldapXML = _dt.getLdapServer( sPossibleDomain );
					if( ldapXML != null && ldapXML.length() >0 ) {
						_dscLog.debug("ldapConfig length=" + ldapXML.length() );
						HashMap ldapHM = parseLdapServer( ldapXML ); 
						_dscLog.debug("ldapHM keys=" + (ldapHM != null ? ldapHM.keySet() : null) );
						if( ldapHM != null && ldapHM.size() > 0 ) {
							if ( ldapHM.containsKey("dit_root")) {
								useGlobalConfig = false;
								sNamespaceRoot = ((String)ldapHM.get("dit_root")).trim();
							} 
						}
					}
				} catch( Exception e ) {
					useGlobalConfig = true;
				}
				
				
				if( useGlobalConfig ) {
					sNamespaceRoot = _dcLdap.getNamespaceRoot();
				}

				//calculate using dit_root from Domain Definition
				RdnSequence rsLocator = new RdnSequence(_dt.getDomainDirectoryLocator(sPossibleDomain));
                
              _dscLog.debug(LOG_HEADER + "Locator: " + rsLocator + " sNamespaceRoot="+sNamespaceRoot+" sPossibleDomain="+sPossibleDomain);

                /**
                 * the locator may be relative, so complete it with the
                 * namespace root before comparing
                 */
                if (_dt.isExternal(sPossibleDomain)) {
                    // The locator is made absolute by appending the root unless it already ends
                    // with it. For example, locator "ou=Users" with root "dc=company,dc=com"
                    // becomes "ou=Users,dc=company,dc=com".
                    if(!rsLocator.endsWith(sNamespaceRoot)) {
                        rsLocator.append(sNamespaceRoot);
                        _dscLog.debug(LOG_HEADER + "Modified Locator: " +
                                      rsLocator);
                    }

                    // With subtree search, any DN under the locator matches, for example
                    // "cn=Sample User,ou=Users,dc=company,dc=com". Without it, the sequence must
                    // equal the locator exactly.
                    if (_dt.isEnableSubtreeSearch(sPossibleDomain)) {
                        /**
                         * the rdnSequence must end with the locator
                         */
                        if (rdnSequence.endsWith(rsLocator.toString())) {
                            _dscLog.debug(LOG_HEADER + 
								"Subtree Domain found: " + sPossibleDomain);
								
                            return sPossibleDomain;
                        }
                    } else { /* naive */

                        if (rdnSequence.equals(rsLocator.toString())) {
                            _dscLog.debug(LOG_HEADER + 
								"NonSubTree Domain found: " + sPossibleDomain);
								
                            return sPossibleDomain;
                        }
                    }
                }
            }
        } catch (DirectoryException de) {
            // A failure to read the domain table is reported as "no matching domain" (an empty
            // string), the same result as finding no match.
            return sDomain;
        } finally {
            if (_dt != null) {
                _dt.close();
            }
        }

        return sDomain;
    }
   
    /**
     * This method is used to get the relevant Ldap URLs based on the provided
     * parameters.
     * @param bEnableSSL If Port is 0 we will need to know what port to choose,
     * so we need to know if SSL is enabled for the given domain
     * @param bDisableEncryption if Port is 0, Controls which port to choose
     * @return String[] array of strings formated as ldap urls (e.g. ldap://ldap.example:389)
     */
    protected String[] getLdapUrls(boolean bEnableSSL, boolean bDisableEncryption) {
        final String LOG_HEADER = LOG_CLASS_NAME + "getLdapUrls(b,b): ";
        int iPort = 0;

        if (bEnableSSL && !bDisableEncryption) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Getting SSL port");
            }
            iPort = _dcLdap.getSslPort();
        } else {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Getting port");
            }

            iPort = _dcLdap.getPort();
        }
        
        return getLdapUrls(bEnableSSL, bDisableEncryption, iPort, _dcLdap.getHosts());    
    }
    
    /**
     * This method is used to get the relevant Ldap URLs based on the provided
     * parameters.
     * @param bEnableSSL If Port is 0 we will need to know what port to choose,
     * so we need to know if SSL is enabled for the given domain
     * @param bDisableEncryption If Port is 0, Controls which port to choose
     * @param iPort the port to use; if 0, use defaults (636 for SSL or 389 not)
     * @param sHosts the host(s) seperated by spaces
     * @return String[] array of strings formated as ldap urls (e.g. ldap://ldap.example:389)
     */
    public String[] getLdapUrls(boolean bEnableSSL, boolean bDisableEncryption, 
            int iPort, String sHosts) {
        final String LOG_HEADER = LOG_CLASS_NAME + "getLdapUrls(b,b,i,s): ";

        if (bEnableSSL && !bDisableEncryption) {
            // A port of 0 is replaced by 636 when SSL is enabled and encryption is not disabled,
            // and by 389 otherwise.
            if (iPort == 0) {
                iPort = 636;
            }
        } else {
            if (iPort == 0) {
                iPort = 389;
            }
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Using port: " + iPort);
        }

        // Null or empty hosts give an empty array rather than null.
        if ((sHosts == null) || (sHosts.length() == 0)) {
            return (new String[0]);
        }

        StringTokenizer stHosts = new StringTokenizer(sHosts, " ");
        String[] saUrls = new String[stHosts.countTokens()];
        int iIndex = 0;
        String sHost = null;
        String sUrl = null;

        while (stHosts.hasMoreElements()) {
            sHost = stHosts.nextToken();

            if (sHost.indexOf(":") == -1) {
                sUrl = new String("ldap://" + sHost + ":" + iPort);
            } else {
                sUrl = new String("ldap://" + sHost);
            }

            saUrls[iIndex++] = sUrl;
        }

        return saUrls;
    }
    /**
     * Finalize to close the class
     */
    protected void finalize() {
        if (_dcLdap != null) {
            DirectoryConfigLDAP.removeConfigChangeListener(this);
        }
    }
    /**
     * parse the String to a hash table, the String Format is some XML tags which represent the LdapServer information, for example:
		<ldap_server> <host>ldap.example</host><ssl>off</ssl><port>649</port><user>theUser</user><password>theEncryptedPassword</password><anon>true</anon><note></note></ldap_server>
	*/
    public static HashMap parseLdapServer( String theServerConfig ) {
	    String serverConfig = theServerConfig == null ? null : theServerConfig.trim();

		// A null, blank or one-character value yields null rather than an empty map, so callers
		// must check for null before calling containsKey.
		if( serverConfig != null && serverConfig.length() > 1 ) {
			HashMap hm = null;
			try {
				_dscLog.debug( "parseLdapServer: ldapServerConfig String is [" + serverConfig + "]" );
				// The stored value is a sequence of sibling elements with no single root, so it is
				// wrapped in one container element before parsing; the top-level children then
				// become the map keys, lower-cased.
				String sXML = "<ldapSeverContainer>" + serverConfig + "</ldapSeverContainer>";
				
				SAXBuilder builder = new SAXBuilder();
				Document doc = builder.build( new StringReader( sXML ) );
				
				Element root = doc.getRootElement();
				if( root == null ) {
					_dscLog.error( "parseLdapServer: read string to dom get error, return null" );
					return hm;
				}
				

				hm = new HashMap();

				Element curElement = null;
				List childList = root.getChildren();	
				if( childList != null ) {
					for( int i=0 ; i<childList.size() ; i++ ) {
						curElement=(Element)childList.get(i);
						if(curElement != null ) {
							hm.put( curElement.getName().toLowerCase(), curElement.getText() );
						}
					}
				}
				
				return hm;
			}catch( Exception e ) {
				_dscLog.error("parseLdapServer: Met exception:" + e.getMessage() + ", return null");
				// Any parse failure also yields null; callers in this class that call containsKey
				// on the result rely on their own catch block to fall back to the global namespace
				// root.
				return null;
			}
		}
		return null;
	}    
}
