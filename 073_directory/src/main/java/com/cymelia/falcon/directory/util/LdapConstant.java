/*
 * Holds shared constants for the directory module: REST locations, LDAP connection parameters,
 * attribute names per server type, group names and status codes. Four lookups map a server type id
 * to the matching attribute name or OID. Each lookup returns null for any id other than LDAP_AD,
 * LDAP_APACHE or LDAP_ORACLE.
 */
package com.cymelia.falcon.directory.util;

public class LdapConstant {
	/**
	 * All REST calls are built from these two constants, so they point at the local server's
	 * shadow path: the newer web application (/falcon) serves it under /v1/shadow.
	 */
	public static final String LDAP_SERVER = "http://localhost:8080/";
	/**
	 * Must end with a slash, because callers append paths such as elf/governanceGroups directly.
	 */
	public static final String LDAP_SHADOWPATH = "falcon/v1/shadow/";
	/**
	 * Names the JDK-internal Xerces SAX parser class as a plain string.
	 */
	public static final String sSAXParser = "com.sun.org.apache.xerces.internal.parsers.SAXParser";

	//server type
	public static final String ApacheServer = "Apache Directory Server";
	public static final String OracleServer = "Oracle Identity Server";
	public static final String ADServer = "Microsote Active Directory";

	//server type id
	public static final int LDAP_AD = 0;
	public static final int LDAP_APACHE = 1;
	public static final int LDAP_ORACLE = 2;
	
	/////////////////////////////////////////
	// server side config
	// api param:
	public static final String LDAP_CTX_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	public static final String LDAP_AUTHENTICATION_SIMPLE = "Simple";
	public static final String LDAP_PROTOCOL_SSL = "ssl";
	public static final String LDAP_URL_PROTOCOL = "ldap://";
	public static final String LDAP_COLON = ":";
	public static final String LDAP_URL_SEPERATOR = ",";
	// create time key
	public static final String LDAP_CREATE_AD = "whenCreated";
	public static final String LDAP_CREATE_APACHE = "createTimestamp";
	public static final String LDAP_CREATE_ORACLE = "createTimestamp";
	// modify time key
	public static final String LDAP_MODIFY_AD = "whenChanged";
	public static final String LDAP_MODIFY_APACHE = "modifyTimestamp";
	public static final String LDAP_MODIFY_ORACLE = "modifyTimestamp";
	// GUID Key
	public static final String LDAP_GUID_AD = "objectGUID";
	public static final String LDAP_GUID_APACHE = "entryUUID";
	public static final String LDAP_GUID_ORACLE = "entryUUID";
	
	//persistent search
	public static final String LDAP_PERSISTENTSEARCH_AD = "1.2.840.113556.1.4.528";
	public static final String LDAP_PERSISTENTSEARCH_APACHE = "2.16.840.1.113730.3.4.3";
	public static final String LDAP_PERSISTENTSEARCH_ORACLE = "2.16.840.1.113730.3.4.3";

	////////////////////////////////////////
	// group related object

	//group name
	public final static String FALCON_GOVERNANCE_GROUP_CONSUMERS="consumers";
	public final static String FALCON_GOVERNANCE_GROUP_CONTRIBUTORS="contributors";
	public final static String FALCON_GOVERNANCE_GROUP_COORDINATORS="coordinators";
	public final static String FALCON_GOVERNANCE_GROUP_ADMINISTRATORS="administrators";
	
	public static final String FALCON_ADMIN_ONLY_FULL_ACL ="adminOnlyFullACL";
	


	///////////////////////////////////////
	// client side code
	public static final String USER_MANAGEMENT_APPLICATION = "falcon/Ldap";
	public static final String MESSAGES = "messages.xml";
	
	//context init
	public static final int CONTEXT_STATUS_SUCCESS=0;
	public static final int CONTEXT_STATUS_FAIL_AUTH=1;
	public static final int CONTEXT_STATUS_FAIL_NO_OBJECT=2;
	public static final int CONTEXT_STATUS_FAIL_COMM=3;
	public static final int CONTEXT_STATUS_FAIL_NAMING=4;
	public static final int CONTEXT_STATUS_FAIL_INVALID_ARGS=5;
	public static final int CONTEXT_STATUS_FAIL_UNKNOWN=256;
	
	/**
	 * Example: LDAP_AD gives whenCreated, 1 gives createTimestamp, and an id such as 3 matches no
	 * case and returns null.
	 */
	public static String getLdapCreateAttr(int iServerType) {
		switch (iServerType) {

		case LDAP_AD:
			return LDAP_CREATE_AD;
		case LDAP_APACHE:
			return LDAP_CREATE_APACHE;
		case LDAP_ORACLE:
			return LDAP_CREATE_ORACLE;

		}
		return null;
	}
	
	/**
	 * Same id mapping as getLdapCreateAttr, giving whenChanged for AD and modifyTimestamp for the
	 * other two types.
	 */
	public static String getLdapModifyAttr(int iServerType) {
		switch (iServerType) {

		case LDAP_AD:
			return LDAP_MODIFY_AD;
		case LDAP_APACHE:
			return LDAP_MODIFY_APACHE;
		case LDAP_ORACLE:
			return LDAP_MODIFY_ORACLE;

		}
		return null;
	}	
	
	/**
	 * Same id mapping; AD gets its own OID, while Apache and Oracle share one.
	 */
	public static String getPersistentSearchOID(int iServerType) {
		switch (iServerType) {

		case LDAP_AD:
			return LDAP_PERSISTENTSEARCH_AD;
		case LDAP_APACHE:
			return LDAP_PERSISTENTSEARCH_APACHE;
		case LDAP_ORACLE:
			return LDAP_PERSISTENTSEARCH_ORACLE;

		}
		return null;
	}
	
	/**
	 * Same id mapping, giving objectGUID for AD and entryUUID for the other two types.
	 */
	public static String getGUIDAtrr(int iServerType) {
		switch (iServerType) {

		case LDAP_AD:
			return LDAP_GUID_AD;
		case LDAP_APACHE:
			return LDAP_GUID_APACHE;
		case LDAP_ORACLE:
			return LDAP_GUID_ORACLE;

		}
		return null;
	}

}
