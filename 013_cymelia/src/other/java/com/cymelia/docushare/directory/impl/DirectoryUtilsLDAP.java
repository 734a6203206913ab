package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
 * LDAP directory helpers; reloads the LDAP configuration when it changes.
 */
public final class DirectoryUtilsLDAP implements com.cymelia.docushare.directory.impl.ConfigChangeListener {

	public static final int DSDN_SIZE = 2;
	public static final int INDEX_DSDN_DOMAIN = 0, INDEX_DSDN_USERNAME = 1;

	private DirectoryConfigLDAP _dcLdap = null;
	private DomainTable _dt = null;

	private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("com.cymelia.docushare.directory");
	private static final String LOG_CLASS_NAME = "";

	public DirectoryUtilsLDAP() throws DirectoryException {
		_dcLdap = com.cymelia.docushare.directory.impl.DirectoryConfigLDAP.getConfig();

		_dcLdap.addConfigChangeListener(this);
		_dt = new DomainTableImpl();
	}

	/**
	 * getQuery - Utility function to extract the query component of an ldap url
	 * 
	 * @param sLdapUrl
	 *            - ldap url string
	 * 
	 * @return query portion of url (empty string if none)
	 */
	public String getQuery(String sLdapUrl) {
		StringTokenizer stLdapUrl = new StringTokenizer(sLdapUrl, "?");
		while (stLdapUrl.hasMoreTokens()) {
			String sLdapUrlComponent = stLdapUrl.nextToken();
			if (sLdapUrlComponent.indexOf("(") != -1)
				return sLdapUrlComponent;
		}

		return "";
	}

	/**
	 * setGroupSearchFilter - Return an LDAP group search filter based on the
	 * directory configuration parameters and the search parameters
	 * 
	 * @param sMemberDn
	 *            - String representation of an LDAP member RDN
	 * @param bStatic
	 *            - boolean, true if static group search results are desired
	 * @param bDynamic
	 *            - boolean, true if dynamic group search results are desired
	 * @param sExternalFilter
	 *            - optional external search filter specified by the calling
	 *            code
	 * 
	 * @exception
	 *                thrown if anything gets really wrong
	 * 
	 * @return an LDAP search filter
	 */
	public String setGroupSearchFilter(String sMemberDn, boolean bStatic, boolean bDynamic, String sExternalFilter) throws DirectoryException {
		final String LOG_HEADER = LOG_CLASS_NAME + "setGroupSearchFilter: ";

		// if member DN is null, then search for groups based on a simple
		// objectclass test to return all possible groups
		// otherwise, any group that has this DN as a member will be returned

		// cannot return no groups
		if (!bStatic && !bDynamic)
			throw new DirectoryException(8, "Invalid Group Search Filter");

		String sMember = null;
		if (sMemberDn != null) {
			sMember = escapeFilterValue(sMemberDn);
		}

		final int STATIC = 0, DYNAMIC = 1, ALL = 2;
		boolean doDynamic = _dcLdap.getEnableDynamicGroups();

		// if dynamic groups are not enabled, ignore all requests for
		// dynamic
		// groups completely
		int iMode = STATIC;
		if (!bStatic && bDynamic)
			iMode = DYNAMIC;
		if (bStatic && bDynamic)
			iMode = ALL;

		if (_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "Search mode: " + iMode + " for Member: " + sMember);

		String sFilter = null;
		ArrayList alGroupData = null;
		ArrayList alTemp = null;

		alGroupData = _dcLdap.getObjectDataGroup();

		if (alGroupData != null) {
			alTemp = new ArrayList(alGroupData.size());
			if (_dscLog.isDebugEnabled())
				_dscLog.debug(LOG_HEADER + "Processing " + alGroupData.size() + " group object data sets");
			for (int i = 0; i < alGroupData.size(); i++) {
				String[] saTemp = (String[]) alGroupData.get(i);
				switch (iMode) {
					case STATIC:
						if ("static".equals(saTemp[1]))
							alTemp.add(saTemp);
						break;
					case DYNAMIC:
						if ("dynamic".equals(saTemp[1]) && doDynamic)
							alTemp.add(saTemp);
						break;
					case ALL:
						if ("static".equals(saTemp[1]))
							alTemp.add(saTemp);
						else if ("dynamic".equals(saTemp[1]) && doDynamic)
							alTemp.add(saTemp);
						break;
				}
			}
		} else {
			if (_dscLog.isDebugEnabled())
				_dscLog.debug(LOG_HEADER + "No config data for groups");
		}

		StringBuffer sbTemp = new StringBuffer();
		boolean bHasMember = ((sMember != null && sMember.length() > 0) && (iMode != ALL));

		if (alTemp != null && alTemp.size() > 0) {
			// use config data to build group filter data

			if (_dscLog.isDebugEnabled())
				_dscLog.debug(LOG_HEADER + "Processing " + alTemp.size() + " config object data sets for this mode");
			String[] saTemp = null;
			if (alTemp.size() > 1)
				sbTemp.append("(|");

			for (int i = 0; i < alTemp.size(); i++) { // for each allowable
				// object of the same class
				if (bHasMember)
					sbTemp.append("(&");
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

			if (alTemp.size() > 1)
				sbTemp.append(")");

			sFilter = sbTemp.toString();
		} else {
			// Use hard-coded default values
			if (_dscLog.isDebugEnabled())
				_dscLog.debug(LOG_HEADER + "Using default group search values");
			switch (iMode) {
				case STATIC:
					if (bHasMember)
						sbTemp.append("(&");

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
						if (bHasMember)
							sbTemp.append("(&");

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
					if (doDynamic)
						sFilter = "(|(objectclass=groupOfUniqueNames)(objectclass=groupOfUrls))";
					else
						sFilter = "(objectclass=groupOfUniqueNames)";
					break;
			}
		}

		// Append the LDAP group search filter parameter if any was specified
		String sGroupSearchFilter = _dcLdap.getGroupSearchFilter();
		boolean doGroupSearchFilter = _dcLdap.getEnableGroupSearchFilter() && (sGroupSearchFilter != null) && (sGroupSearchFilter.length() > 0);
		boolean doExternalSearchFilter = (sExternalFilter != null && sExternalFilter.length() > 0);

		if (doGroupSearchFilter || doExternalSearchFilter) {
			sbTemp = new StringBuffer();
			sbTemp.append("(&");
			sbTemp.append(sFilter);
			if (doGroupSearchFilter) {
				if (!sGroupSearchFilter.startsWith("(")) {
					sbTemp.append("(");
					sbTemp.append(sGroupSearchFilter);
					sbTemp.append(")");
				} else
					sbTemp.append(sGroupSearchFilter);
			}
			if (doExternalSearchFilter) {
				if (!sExternalFilter.startsWith("(")) {
					sbTemp.append("(");
					sbTemp.append(sExternalFilter);
					sbTemp.append(")");
				} else
					sbTemp.append(sExternalFilter);
			}
			sbTemp.append(")");
			sFilter = sbTemp.toString();
		}

		if (_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "Group search filter: " + sFilter);

		return sFilter;
	}

	/**
	 * escapeFilterValue - Escape the characters that have a special meaning
	 * in an LDAP search filter assertion value (RFC 4515)
	 * 
	 * @param sValue
	 *            - the assertion value
	 * @return the escaped assertion value
	 */
	private static String escapeFilterValue(String sValue) {
		StringBuffer sbEscaped = new StringBuffer(sValue.length());
		for (int i = 0; i < sValue.length(); i++) {
			char c = sValue.charAt(i);
			switch (c) {
				case '\\':
					sbEscaped.append("\\5c");
					break;
				case '*':
					sbEscaped.append("\\2a");
					break;
				case '(':
					sbEscaped.append("\\28");
					break;
				case ')':
					sbEscaped.append("\\29");
					break;
				case '\u0000':
					sbEscaped.append("\\00");
					break;
				default:
					sbEscaped.append(c);
			}
		}
		return sbEscaped.toString();
	}

	/**
	 * setUserSearchFilter - Return an LDAP user search filter based on the
	 * directory configuration parameters and the search parameters
	 * 
	 * @param sBaseFilter
	 *            - String representation of a base search filter to combine
	 *            with the generated filter
	 * 
	 * @exception
	 *                thrown if anything gets really wrong
	 * 
	 * @return an LDAP search filter
	 */
	public String setUserSearchFilter(String sBaseFilter) throws DirectoryException {
		final String LOG_HEADER = LOG_CLASS_NAME + "setUserSearchFilter: ";

		String sFilter = null;
		StringBuffer sbTemp = new StringBuffer();

		if (sBaseFilter == null || sBaseFilter.length() == 0) {
			ArrayList alObjectDataUser = _dcLdap.getObjectDataUser();
			if (alObjectDataUser != null && alObjectDataUser.size() > 0) {
				// use config data to build user filter data
				if (alObjectDataUser.size() > 1)
					sbTemp.append("(|");

				for (int i = 0; i < alObjectDataUser.size(); i++) { // for
					// each
					// allowable
					// objectclass...
					sbTemp.append("(objectclass=");
					String[] saTemp = (String[]) alObjectDataUser.get(i);
					sbTemp.append(saTemp[0]);
					sbTemp.append(")");
				}

				if (alObjectDataUser.size() > 1)
					sbTemp.append(")");

				sFilter = sbTemp.toString();
			} else {
				// Use hard-coded default values
				if (_dscLog.isDebugEnabled())
					_dscLog.debug(LOG_HEADER + "No config object data sets for users, using default");
				sFilter = "(objectclass=person)";
			}
		} else {
			// use the base filter passed into this method
			sFilter = new StringBuffer().append("(").append(sBaseFilter).append(")").toString();
		}

		boolean bEnableUserAccessFilter = _dcLdap.getEnableUserAccessFilter();
		boolean bEnableUserPrivacyFilter = _dcLdap.getEnableUserPrivacyFilter();

		String sUserAccessFilter = _dcLdap.getUserAccessFilter();
		String sUserPrivacyFilter = _dcLdap.getUserPrivacyFilter();

		if (bEnableUserAccessFilter || bEnableUserPrivacyFilter) {
			sbTemp = new StringBuffer();
			sbTemp.append("(&");
			sbTemp.append(sFilter);

			if (bEnableUserAccessFilter) {
				if (sUserAccessFilter == null || sUserAccessFilter.length() == 0)
					throw new DirectoryException(8, "Invalid User Access Filter");

				sbTemp.append(sUserAccessFilter);
			}

			if (bEnableUserPrivacyFilter) {
				if (sUserPrivacyFilter == null || sUserPrivacyFilter.length() == 0)
					throw new DirectoryException(8, "Invalid User Access Filter");

				sbTemp.append(sUserPrivacyFilter);
			}

			sbTemp.append(")");
			sFilter = sbTemp.toString();
		}

		if (_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "User search filter: " + sFilter);

		return sFilter;
	}

	/**
	 * convertStringToObject - Convert a string value to the appopriate object,
	 * based on the global property map.
	 * 
	 * @param sClassName
	 *            - String representation of an object class (user, group)
	 * @param sValue
	 *            - String representation of the value to convert
	 * @param sDsPropName
	 *            - String representation of the docushare property name
	 * 
	 * @return the value converted to the type of the property
	 */
	public Object convertStringToObject(String sClassName, String sValue, String sDsPropName) throws DirectoryException {
		final String LOG_HEADER = LOG_CLASS_NAME + "convertStringToObject: ";

		int iType = 0;
		Hashtable hGlobalPropertyMap = null;
		boolean isUser = sClassName.equals("User");

		if (isUser)
			hGlobalPropertyMap = _dcLdap.getGlobalPropertyMapUsers();
		else
			hGlobalPropertyMap = _dcLdap.getGlobalPropertyMapGroups();

		// Handle title specially when a user object is passed into this
		// method
		if (isUser && ("title".equals(sDsPropName)))
			iType = 10;
		else {
			String[] saRow = (String[]) hGlobalPropertyMap.get(sDsPropName);

			if (saRow == null)
				throw new DirectoryException(9, sDsPropName + " is not in the global property map");

			iType = (new Integer(saRow[2])).intValue();
		}

		DirectoryUtils du = new DirectoryUtils();
		return du.convertStringToObject(sValue, iType);
	}

	/**
	 * configChanged - Receive a notification that the configuration has
	 * changed. If the LDAP configuration has changed, then reload the config
	 * 
	 * @param cceEvent
	 *            - details of the configuration change
	 * 
	 * @exception DirectoryException
	 *                if anything goes terribly wrong
	 */
	public void configChanged(ConfigChangeEvent cceEvent) throws DirectoryException {
		String sConfigType = cceEvent.getConfigType();

		if (sConfigType.equals("ldap")) {
			try {
				_dcLdap = com.cymelia.docushare.directory.impl.DirectoryConfigLDAP.getConfig();
			} catch (DirectoryException de) {
				throw new DirectoryException(1890, de);
			}
		}
	}

	/**
	 * isLDAP - Utility function to determine if a particular domain is ldap
	 * mapping
	 * 
	 * @param sDomain
	 *            - the domain to check
	 * @return flag stating whether the domain is for ldap ldap should be mapped
	 *         to domains
	 */
	protected boolean isLDAP(String sDomain) {
		String sLabel = "";
		try {
			sLabel = _dt.getDomainDirectoryLabel(sDomain);
		} catch (DirectoryException de) {
			return false;
		}

		return "LDAP".equals(sLabel);
	}

	/**
	 * getNamespace - Utility function to build the domain namespace RDNSequence
	 * 
	 * @param sDomain
	 *            - the domain to generate a namespace for
	 * @return the domain namespace
	 */
	protected RdnSequence getNamespace(String sDomain) {
		final String LOG_HEADER = LOG_CLASS_NAME + "getNamespace: ";

		if (sDomain == null)
			return null;

		String sNamespaceRoot = _dcLdap.getNamespaceRoot();
		RdnSequence rsNamespace = null;

		try {
			String sRelativeNamespace = _dt.getDomainDirectoryLocator(sDomain);
			rsNamespace = new RdnSequence(sRelativeNamespace);
		} catch (DirectoryException de) {
		}

		if (rsNamespace != null && sNamespaceRoot != null) {
			if (!rsNamespace.endsWith(sNamespaceRoot))
				rsNamespace.append(sNamespaceRoot);
		}

		if (_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "Final namespace: " + rsNamespace);

		return rsNamespace;
	}

	/**
	 * getDSDN - Utility function to build the DocuShare user DN from LDAP
	 * 
	 * @param rsLdapDn
	 *            - LDAP user DN, represented as an RDNSequence
	 * @return user DN string
	 */
	protected String[] getDSDN(RdnSequence rsLdapDn) {
		if (rsLdapDn == null || rsLdapDn.isEmpty())
			return null;

		String[] saDSDN = new String[DSDN_SIZE];

		String sUsername = rsLdapDn.getRdnValue();
		String sDomain = getDomain(rsLdapDn.getSuffix());

		if (sUsername.length() == 0 || sDomain.length() == 0) {
			saDSDN[INDEX_DSDN_DOMAIN] = "";
			saDSDN[INDEX_DSDN_USERNAME] = "";
		} else {
			saDSDN[INDEX_DSDN_DOMAIN] = new String(sDomain);
			saDSDN[INDEX_DSDN_USERNAME] = rsLdapDn.getRdnValue();
		}

		return saDSDN;
	}

	/**
	 * getDomain - Utility function to find the DS domain for a given LDAP
	 * namespace - to be used to build a domain locator for LDAP
	 * 
	 * @param rdnSequence
	 *            - LDAP domain DN, represented as an RDNSequence
	 * @return the domain
	 */
	protected String getDomain(RdnSequence rdnSequence) {
		final String LOG_HEADER = LOG_CLASS_NAME + "getDomain: ";
		String sDomain = "";

		if (rdnSequence == null)
			return sDomain;

		_dscLog.debug(LOG_HEADER + "Finding domain for rdnSequence: " + rdnSequence);

		String sNamespaceRoot = _dcLdap.getNamespaceRoot();
		_dscLog.debug(LOG_HEADER + "Namespace root: " + sNamespaceRoot);

		Hashtable hDomainTable = null;

		try {
			hDomainTable = _dt.getDomainTable();
			Enumeration eDomains = hDomainTable.keys();
			String[] saTableRow = null;
			String sPossibleDomain = null;

			// look at every domain to see if its locator, completed with the
			// namespace root, equals the given sequence
			while (eDomains.hasMoreElements()) {
				// get the next domain
				sPossibleDomain = (String) eDomains.nextElement();

				RdnSequence rsLocator = new RdnSequence(_dt.getDomainDirectoryLocator(sPossibleDomain));
				_dscLog.debug(LOG_HEADER + "Locator: " + rsLocator);

				if (!rsLocator.isEmpty()) {
					if (!rsLocator.endsWith(sNamespaceRoot)) {
						rsLocator.append(sNamespaceRoot);
						_dscLog.debug(LOG_HEADER + "Modified Locator: " + rsLocator);
					}

					if (rdnSequence.equals(rsLocator)) {
						_dscLog.debug(LOG_HEADER + "Domain found: " + sPossibleDomain);
						return sPossibleDomain;
					}
				}
			}
		} catch (DirectoryException de) {
		}

		return sDomain;
	}

	/**
	 * Return an array of URLs to use for LDAP connections
	 * 
	 * @param bEnableSSL
	 *            input parameter indicating that SSL is enabled
	 * @return an array of URLs, one for each host in the configuration,
	 *         constructed using either the configured port if it is non-zero,
	 *         or the default port
	 */
	protected String[] getLdapUrls(boolean bEnableSSL) {
		int iPort = 0;

		if (!bEnableSSL) {
			iPort = _dcLdap.getPort();
			if (iPort == 0)
				iPort = 389;
		} else {
			iPort = _dcLdap.getSslPort();
			if (iPort == 0)
				iPort = 636;
		}

		String sHosts = _dcLdap.getHosts();
		if (sHosts == null || sHosts.length() == 0) {
			return new String[0];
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

	protected void finalize() {
		if (_dcLdap != null)
			_dcLdap.removeConfigChangeListener(this);
	}
}
