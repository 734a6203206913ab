/*
 * Holds one directory server's connection, schema, sync-schedule and attribute-mapping settings,
 * filled in a single pass over the child sections of a configuration element. The assisted-inject
 * constructor dispatches on each section's name and then on each nested child's name, storing
 * values into fields. Unknown names are ignored. Anything absent keeps its field initializer or
 * Java's null, 0 or false. After construction the bean is read through getters: the last-sync
 * timestamp is the only field with a setter, and the three maps are handed out by reference.
 */
package com.cymelia.falcon.directory.bean;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.falcon.directory.util.LDAPRdnUtil;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public class ServerBean {

	/**
	 * These RDN keys, object classes and the member attribute keep their defaults when
	 * ServerTypeConfig, or the matching child inside it, is missing from the element.
	 */
	private String _sUserRdnKey = "cn";
	private String _sGroupRdnKey = "cn";
	private String _sUserAccessFilter;
	private String _sUserObjectClass = "person";
	private String _sGroupObjectClass = "groupOfUniqueNames";
	/**
	 * The member-of attributes have no default, so they stay null unless ObjectDataUser or
	 * ObjectDataGroup is present.
	 */
	private String _sUserMemberOfAttribute;
	private String _sGroupMemberOfAttribute;
	private String _sGroupMemberAttribute = "uniqueMember";
	private String _sServerName;
	private String _sHosts;
	private String _sFallbackHost;
	private String _sNamespaceRoot;
	private String _sAgentDN;
	private String _sAgentPassword;
	private String _sDefaultUserLevelGroup;
	private String _sSyncTime;
	private String _sSyncStartDate;
	private String _sSyncWeekDate;
	private String _sLastSyncTimeStamp;
	/**
	 * Each int stays 0 when its element is absent; an AgentType of 0 also makes is_bAnonymous
	 * return true.
	 */
	private int _iPort;
	private int _iServerType;
	private int _iAgentType;
	private int _iSyncScheduleMode;
	private int _iSyncInterval;
	private int _iUserAclId;
	private int _iGroupAclId;
	/**
	 * Each flag stays false when its element is absent, and it is also false for any text other
	 * than "true" in any letter case.
	 */
	private boolean _bEnabled;
	private boolean _bEnableSSL;
	private boolean _bEnableAutoCreateUser;	
	private boolean _bEnableAutoRemoveUser;
	private boolean _bEnableLoginSynch;
	private boolean _bEnableAutoCreateGroup;
	private boolean _bEnableAutoRemoveGroup;
	private boolean _bEnableGroups;
	private boolean _bEnableSubtreeSearch;
	private boolean _bEnableListener;
	/**
	 * The three maps are filled by the UserLevelGroup section and the two GlobalPropertyMap
	 * sections; an equal key read later replaces the earlier value.
	 */
	private HashMap<String, String> _hmUserLevelGroupMapping = new HashMap <String, String>();
	private HashMap<String, String> _hmUserPropMapping = new HashMap <String, String>();
	private HashMap<String, String> _hmGroupPropMapping = new HashMap <String, String>();
	
	/**
	 * Builds a bean that keeps every default, since no element is parsed.
	 */
	public ServerBean() {		
		
	}

	/**
	 * Guice calls this through ServerBeanFactory.create with the element as the assisted argument.
	 * If a section appears twice, its scalar fields take the later values and its map entries
	 * accumulate.
	 */
	@Inject
	public ServerBean(@Assisted final Element eDomainTableRow) {

		List<Element> 	lElements = eDomainTableRow.getChildren();
		
		for(final Element element : lElements) {
			switch( element.getName()) {
			
				case "ServerTypeConfig":				
					List<Element> lBasicElements = element.getChildren();				
					for (final Element el : lBasicElements) {
						
						switch( el.getName()) {					
							
							case "ServerType":
								// Integer.valueOf throws NumberFormatException on blank or
								// non-numeric text, which aborts construction; the same holds for
								// every int setting parsed below.
								_iServerType = Integer.valueOf(el.getValue());							
							break;
							
							case "UserRdnKey":
								_sUserRdnKey = el.getValue();
							break;
							
							case "GroupRdnKey":
								_sGroupRdnKey = el.getValue();
							break;
							
							case "UserAccessFilter":
								_sUserAccessFilter = el.getValue();
							break;
							
							case "ObjectDataUser":
								// Only the first ObjectDataList is read. If ObjectDataLists,
								// ObjectDataList, ObjectClass or MemberOfAttribute is missing,
								// getChild returns null and a NullPointerException follows.
								Element eObjectDataUser = el.getChild("ObjectDataLists").getChild("ObjectDataList");
								_sUserObjectClass = eObjectDataUser.getChild("ObjectClass").getValue();
								_sUserMemberOfAttribute = eObjectDataUser.getChild("MemberOfAttribute").getValue().trim();							
							break;
							
							case "ObjectDataGroup":
								// The same local variable is reused for the group entry, which
								// also requires a MemberAttribute child.
								eObjectDataUser = el.getChild("ObjectDataLists").getChild("ObjectDataList");
								_sGroupObjectClass = eObjectDataUser.getChild("ObjectClass").getValue();
								_sGroupMemberAttribute = eObjectDataUser.getChild("MemberAttribute").getValue().trim();
								_sGroupMemberOfAttribute = eObjectDataUser.getChild("MemberOfAttribute").getValue().trim();							
							break;
							
							default:							
							break;				
						}
					}
				break;
				
				case "BasicConfig":
					lBasicElements = element.getChildren();				
					for (final Element el : lBasicElements) {
						
						switch( el.getName()) {
							
							case "ServerName":
								_sServerName = el.getValue();
							break;
							
							case "Hosts":
								_sHosts = el.getValue();
							break;
							
							case "FallbackHost":
								_sFallbackHost = el.getValue();
							break;
							
							case "NamespaceRoot":
								// The root is stored as returned by LDAPRdnUtil.trimRdn, not as
								// the raw text.
								_sNamespaceRoot = LDAPRdnUtil.trimRdn(el.getValue());
							break;
							
							case "AgentDN":
								_sAgentDN = el.getValue();
							break;
							
							case "AgentPassword":
								_sAgentPassword = el.getValue();
							break;
							
							case "Port":
								_iPort = Integer.valueOf(el.getValue());							
							break;
							
							case "AgentType":
								_iAgentType = Integer.valueOf(el.getValue());							
							break;
							
							case "UserACLID":
								_iUserAclId = Integer.valueOf(el.getValue());
							break;
							
							case "GroupACLID":
								_iGroupAclId = Integer.valueOf(el.getValue());
							break;
							
							case "LastSyncTimeStamp":
								_sLastSyncTimeStamp = el.getValue();
							break;
							
							case "Enabled":
								// getValue is not trimmed, so "TRUE" gives true while " true" or
								// "yes" gives false; every flag below follows this rule.
								if(el.getValue().equalsIgnoreCase("true")) {
									_bEnabled = true;
								} else {
									_bEnabled = false;
								}							
							break;
							
							case "EnableSSL":
								if(el.getValue().equalsIgnoreCase("true")) {
									_bEnableSSL = true;
								} else {
									_bEnableSSL = false;
								}							
							break;
							
							case "EnableAutoCreateUser":
								if(el.getValue().equalsIgnoreCase("true")) {
									_bEnableAutoCreateUser = true;
								} else {
									_bEnableAutoCreateUser = false;
								}							
							break;
							
							case "EnableAutoRemoveUser":
								if(el.getValue().equalsIgnoreCase("true")) {
									_bEnableAutoRemoveUser = true;
								} else {
									_bEnableAutoRemoveUser = false;
								}							
							break;
							
							case "EnableLoginSynch":
								if(el.getValue().equalsIgnoreCase("true")) {
									_bEnableLoginSynch = true;
								} else {
									_bEnableLoginSynch = false;
								}							
							break;
							
							case "EnableAutoCreateGroup":
								if(el.getValue().equalsIgnoreCase("true")) {
									_bEnableAutoCreateGroup = true;
								} else {
									_bEnableAutoCreateGroup = false;
								}							
							break;
							
							case "EnableAutoRemoveGroup":
								if(el.getValue().equalsIgnoreCase("true")) {
									_bEnableAutoRemoveGroup = true;
								} else {
									_bEnableAutoRemoveGroup = false;
								}							
							break;
							
							case "EnableGroups":
								if(el.getValue().equalsIgnoreCase("true")) {
									_bEnableGroups = true;
								} else {
									_bEnableGroups = false;
								}							
							break;
							
							case "EnableSubtreeSearch":
								if(el.getValue().equalsIgnoreCase("true")) {
									_bEnableSubtreeSearch = true;
								} else {
									_bEnableSubtreeSearch = false;
								}							
							break;
							
							default:							
							break;				
						}
					}
				break;	
				
				case "SyncSchedule":
					List<Element> lScheduleElements = element.getChildren();				
					for (final Element el : lScheduleElements) {
						
						switch( el.getName()) {							
							
							case "EnableListener":
								if(el.getValue().equalsIgnoreCase("true")) {
									_bEnableListener = true;
								} else {
									_bEnableListener = false;
								}							
							break;
							
							case "SyncScheduleMode":
								_iSyncScheduleMode = Integer.valueOf(el.getValue());
							break;
							
							case "SyncInterval":
								_iSyncInterval = Integer.valueOf(el.getValue());
							break;
							
							case "SyncTime":
								_sSyncTime = el.getValue();						
							break;
							
							case "SyncStartDate":
								_sSyncStartDate = el.getValue();						
							break;
							
							case "SyncWeekDate":
								_sSyncWeekDate = el.getValue();						
							break;
							
							default:							
							break;				
						}
					}
				break;
				
				case "UserLevelGroup":
					// The default group is trimmed and lower-cased. If there is no
					// DefaultUserLevelGroup child, getChildTextTrim returns null and toLowerCase
					// throws.
					_sDefaultUserLevelGroup = element.getChildTextTrim("DefaultUserLevelGroup").toLowerCase();				
					List<Element> lUserLevelGroupRows = element.getChild("UserLevelGroupRows").getChildren();
			    	for (final Element eUserLevelGroupRow : lUserLevelGroupRows) {
			    		// Rows with a blank DITRoot are skipped. In the key, ", " becomes ","
			    		// unless a backslash precedes it: "ou=Sales, dc=example, dc=com" becomes
			    		// "ou=Sales,dc=example,dc=com", while "cn=a\, b" stays as written. The
			    		// value is lower-cased but not trimmed.
			    		if(eUserLevelGroupRow.getChild("DITRoot").getText().trim().length() > 0)
			    	    	_hmUserLevelGroupMapping.put(eUserLevelGroupRow.getChild("DITRoot").getText().trim().replaceAll("(?<!\\\\)(, )", ","), eUserLevelGroupRow.getChild("UserLevelGroupAssigned").getText().toLowerCase());			    					    			
			    	}
				break;
				
				case "GlobalPropertyMapUsers":			    	
			    	List<Element> lEPropMapUser = element.getChild("GlobalPropertyMap").getChildren();
			    	for (final Element ePropMapRow : lEPropMapUser) {
			    		// Rows whose LDAPAttribute is blank are skipped. The DSProperty key and
			    		// the attribute value are stored untrimmed, so " mail" and "mail" would be
			    		// different keys.
			    		if(ePropMapRow.getChild("LDAPAttribute").getText().trim().length() > 0)
			    			_hmUserPropMapping.put(ePropMapRow.getChild("DSProperty").getText(), ePropMapRow.getChild("LDAPAttribute").getText());
			    	}			    		
				break;	
				
				case "GlobalPropertyMapGroups":			    	
			    	// The list variable from the user branch is reused; group rows follow the same
			    	// skip and untrimmed-storage rules.
			    	lEPropMapUser = element.getChild("GlobalPropertyMap").getChildren();
			    	for (final Element ePropMapRow : lEPropMapUser) {
			    		if(ePropMapRow.getChild("LDAPAttribute").getText().trim().length() > 0)
			    			_hmGroupPropMapping.put(ePropMapRow.getChild("DSProperty").getText(), ePropMapRow.getChild("LDAPAttribute").getText());
			    	}			    	
				break;
				
				default:							
				break;			
			}
		}
		
		// getChildren returns JDOM's live list, so clearing it detaches every child section from
		// the caller's element, which is empty once this constructor returns.
		lElements.clear();
	}

	public String get_sUserRdnKey() {
		return _sUserRdnKey;
	}
	
	public String get_sGroupRdnKey() {
		return _sGroupRdnKey;
	}
		
	public String get_sUserObjectClass() {
		return _sUserObjectClass;
	}

	public String get_sGroupObjectClass() {
		return _sGroupObjectClass;
	}

	public String get_sUserMemberOfAttribute() {
		return _sUserMemberOfAttribute;
	}

	public String get_sGroupMemberOfAttribute() {
		return _sGroupMemberOfAttribute;
	}

	public String get_sGroupMemberAttribute() {
		return _sGroupMemberAttribute;
	}
	
	/**
	 * The timestamp is kept as the raw LastSyncTimeStamp string, with no date parsing.
	 */
	public String get_dLastSyncTimeStamp() {
		return _sLastSyncTimeStamp;
	}

	/**
	 * The only setter in the bean, so the timestamp is the one scalar that can change after
	 * construction.
	 */
	public void set_dLastSyncTimeStamp(String _dLastSyncTimeStamp) {
		this._sLastSyncTimeStamp = _dLastSyncTimeStamp;
	}

	public String get_sServerName() {
		return _sServerName;
	}
	
	public String get_sHosts() {
		return _sHosts;
	}

	public String get_sFallbackHost() {
		return _sFallbackHost;
	}

	public String get_sNamespaceRoot() {
		return _sNamespaceRoot;
	}
	
	public String get_sAgentDN() {
		return _sAgentDN;
	}
	
	public String get_sAgentPassword() {
		return _sAgentPassword;
	}

	public String get_sUserAccessFilter() {
		return _sUserAccessFilter;
	}
	
	public String get_sDefaultUserLevelGroup() {
		return _sDefaultUserLevelGroup;
	}
	
	public String get_sSyncTime() {
		return _sSyncTime;
	}
	
	public String get_sSyncStartDate() {
		return _sSyncStartDate;
	}
	
	public String get_sSyncWeekDate() {
		return _sSyncWeekDate;
	}

	public int get_iSyncScheduleMode() {
		return _iSyncScheduleMode;
	}
	
	public int get_iSyncInterval() {
		return _iSyncInterval;
	}
	
	public int get_iPort() {
		return _iPort;
	}
	
	public int get_iServerType() {
		return _iServerType;
	}
	
	public int get_iAgentType() {
		return _iAgentType;
	}

	public int get_iUserAclId() {
		return _iUserAclId;
	}

	public int get_iGroupAclId() {
		return _iGroupAclId;
	}
	
	public boolean is_bEnabled() {
		return _bEnabled;
	}
	
	public boolean is_bEnableSSL() {
		return _bEnableSSL;
	}
	
	public boolean is_bEnableAutoCreateUser() {
		return _bEnableAutoCreateUser;
	}

	public boolean is_bEnableAutoRemoveUser() {
		return _bEnableAutoRemoveUser;
	}

	public boolean is_bEnableLoginSynch() {
		return _bEnableLoginSynch;
	}
	
	public boolean is_bEnableAutoCreateGroup() {
		return _bEnableAutoCreateGroup;
	}

	public boolean is_bEnableAutoRemoveGroup() {
		return _bEnableAutoRemoveGroup;
	}

	public boolean is_bEnableGroups() {
		return _bEnableGroups;
	}

	public boolean is_bEnableSubtreeSearch() {
		return _bEnableSubtreeSearch;
	}

	public boolean is_bEnableListener() {
		return _bEnableListener;
	}
	
	/**
	 * Returns true exactly when the agent type is 0, which includes the case where BasicConfig had
	 * no AgentType child.
	 */
	public boolean is_bAnonymous() {
		if(_iAgentType == 0)
			return true;
		else
			return false;
	}	

	/**
	 * The map itself is returned, so entries a caller adds or removes are seen by every other
	 * holder of this bean.
	 */
	public HashMap<String, String> get_hmUserLevelGroupMapping() {
		return _hmUserLevelGroupMapping;
	}

	/**
	 * Keys are DSProperty names and values are LDAP attribute names, both as written in the
	 * element.
	 */
	public HashMap<String, String> get_hmUserPropMapping() {
		return _hmUserPropMapping;
	}

	public HashMap<String, String> get_hmGroupPropMapping() {
		return _hmGroupPropMapping;
	}
	
}
