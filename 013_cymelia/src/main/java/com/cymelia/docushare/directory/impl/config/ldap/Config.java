package com.cymelia.docushare.directory.impl.config.ldap;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.List;

/**
 * XML binding for the LDAP directory Config element. It holds one optional field per child
 * element. A null field means the element is absent. Every setter that stores a non-null child
 * also makes this object its parent.
 */
public class Config extends XmlObject {

	/**
	Name of XML element.
	*/
	public static String _tagName = "Config";

	protected Port _objPort;

	protected Hosts _objHosts;

	protected SslPort _objSslPort;

	protected AuthMode _objAuthMode;

	protected AuthLevel _objAuthLevel;

	protected AgentType _objAgentType;

	protected AgentDN _objAgentDN;

	protected AgentPassword _objAgentPassword;

	protected NamespaceRoot _objNamespaceRoot;

	protected SearchScope _objSearchScope;

	protected RdnKey _objRdnKey;

	protected DnFormat _objDnFormat;

	protected Version _objVersion;

	protected UserAccessFilter _objUserAccessFilter;

	protected UserPrivacyFilter _objUserPrivacyFilter;

	protected GroupSearchFilter _objGroupSearchFilter;

	protected EnableSSL _objEnableSSL;

	protected EnableLoginSynch _objEnableLoginSynch;

	protected EnableGroups _objEnableGroups;

	protected EnableDynamicGroups _objEnableDynamicGroups;

	protected EnableAutoCreateUser _objEnableAutoCreateUser;

	protected EnableAutoCreateGroup _objEnableAutoCreateGroup;

	protected EnableAutoRemoveUser _objEnableAutoRemoveUser;

	protected EnableAutoRemoveGroup _objEnableAutoRemoveGroup;

	protected EnableUserAccessFilter _objEnableUserAccessFilter;

	protected EnableGroupSearchFilter _objEnableGroupSearchFilter;

	protected EnableUserPrivacyFilter _objEnableUserPrivacyFilter;

	protected EnableWriteback _objEnableWriteback;

	protected GlobalPropertyMapUsers _objGlobalPropertyMapUsers;

	protected GlobalPropertyMapGroups _objGlobalPropertyMapGroups;

	protected ObjectDataUser _objObjectDataUser;

	protected ObjectDataGroup _objObjectDataGroup;

	/**
	Returns the string value of [Port].
	@return the value of [Port], or null if not present.
	*/
	public String getPortText( ) {
		return ( _objPort == null ) ? null : _objPort.getText( );
	}

	/**
	Sets the string value of [Port].
	*/
	public void setPortText( String text ) {
		if ( text == null ) {
			_objPort  = null;
			return ;
		}
		if ( _objPort == null )
			_objPort = new Port( );

		_objPort.setText(text);
		_objPort._setParent(this);
	}

	/**
	Returns the value of [Port], or null if not present.
	@return Port
	*/
	public Port getPort( ) {
		return _objPort;
	}

	/**
	Sets the value of [Port].
	*/
	public void setPort( Port obj ) {
		_objPort = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [Hosts].
	@return the value of [Hosts], or null if not present.
	*/
	public String getHostsText( ) {
		return ( _objHosts == null ) ? null : _objHosts.getText( );
	}

	/**
	Sets the string value of [Hosts].
	*/
	public void setHostsText( String text ) {
		if ( text == null ) {
			_objHosts  = null;
			return ;
		}
		if ( _objHosts == null )
			_objHosts = new Hosts( );

		_objHosts.setText(text);
		_objHosts._setParent(this);
	}

	/**
	Returns the value of [Hosts], or null if not present.
	@return Hosts
	*/
	public Hosts getHosts( ) {
		return _objHosts;
	}

	/**
	Sets the value of [Hosts].
	*/
	public void setHosts( Hosts obj ) {
		_objHosts = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [SslPort].
	@return the value of [SslPort], or null if not present.
	*/
	public String getSslPortText( ) {
		return ( _objSslPort == null ) ? null : _objSslPort.getText( );
	}

	/**
	Sets the string value of [SslPort].
	*/
	public void setSslPortText( String text ) {
		if ( text == null ) {
			_objSslPort  = null;
			return ;
		}
		if ( _objSslPort == null )
			_objSslPort = new SslPort( );

		_objSslPort.setText(text);
		_objSslPort._setParent(this);
	}

	/**
	Returns the value of [SslPort], or null if not present.
	@return SslPort
	*/
	public SslPort getSslPort( ) {
		return _objSslPort;
	}

	/**
	Sets the value of [SslPort].
	*/
	public void setSslPort( SslPort obj ) {
		_objSslPort = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [AuthMode].
	@return the value of [AuthMode], or null if not present.
	*/
	public String getAuthModeText( ) {
		return ( _objAuthMode == null ) ? null : _objAuthMode.getText( );
	}

	/**
	Sets the string value of [AuthMode].
	*/
	public void setAuthModeText( String text ) {
		// Same rule as the Port text setter: null removes AuthMode, which validate then reports as
		// missing.
		if ( text == null ) {
			_objAuthMode  = null;
			return ;
		}
		if ( _objAuthMode == null )
			_objAuthMode = new AuthMode( );

		_objAuthMode.setText(text);
		_objAuthMode._setParent(this);
	}

	/**
	Returns the value of [AuthMode], or null if not present.
	@return AuthMode
	*/
	public AuthMode getAuthMode( ) {
		return _objAuthMode;
	}

	/**
	Sets the value of [AuthMode].
	*/
	public void setAuthMode( AuthMode obj ) {
		_objAuthMode = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [AuthLevel].
	@return the value of [AuthLevel], or null if not present.
	*/
	public String getAuthLevelText( ) {
		return ( _objAuthLevel == null ) ? null : _objAuthLevel.getText( );
	}

	/**
	Sets the string value of [AuthLevel].
	*/
	public void setAuthLevelText( String text ) {
		if ( text == null ) {
			_objAuthLevel  = null;
			return ;
		}
		if ( _objAuthLevel == null )
			_objAuthLevel = new AuthLevel( );

		_objAuthLevel.setText(text);
		_objAuthLevel._setParent(this);
	}

	/**
	Returns the value of [AuthLevel], or null if not present.
	@return AuthLevel
	*/
	public AuthLevel getAuthLevel( ) {
		return _objAuthLevel;
	}

	/**
	Sets the value of [AuthLevel].
	*/
	public void setAuthLevel( AuthLevel obj ) {
		_objAuthLevel = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [AgentType].
	@return the value of [AgentType], or null if not present.
	*/
	public String getAgentTypeText( ) {
		return ( _objAgentType == null ) ? null : _objAgentType.getText( );
	}

	/**
	Sets the string value of [AgentType].
	*/
	public void setAgentTypeText( String text ) {
		if ( text == null ) {
			_objAgentType  = null;
			return ;
		}
		if ( _objAgentType == null )
			_objAgentType = new AgentType( );

		_objAgentType.setText(text);
		_objAgentType._setParent(this);
	}

	/**
	Returns the value of [AgentType], or null if not present.
	@return AgentType
	*/
	public AgentType getAgentType( ) {
		return _objAgentType;
	}

	/**
	Sets the value of [AgentType].
	*/
	public void setAgentType( AgentType obj ) {
		_objAgentType = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [AgentDN].
	@return the value of [AgentDN], or null if not present.
	*/
	public String getAgentDNText( ) {
		return ( _objAgentDN == null ) ? null : _objAgentDN.getText( );
	}

	/**
	Sets the string value of [AgentDN].
	*/
	public void setAgentDNText( String text ) {
		if ( text == null ) {
			_objAgentDN  = null;
			return ;
		}
		if ( _objAgentDN == null )
			_objAgentDN = new AgentDN( );

		_objAgentDN.setText(text);
		_objAgentDN._setParent(this);
	}

	/**
	Returns the value of [AgentDN], or null if not present.
	@return AgentDN
	*/
	public AgentDN getAgentDN( ) {
		return _objAgentDN;
	}

	/**
	Sets the value of [AgentDN].
	*/
	public void setAgentDN( AgentDN obj ) {
		_objAgentDN = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [AgentPassword].
	@return the value of [AgentPassword], or null if not present.
	*/
	public String getAgentPasswordText( ) {
		return ( _objAgentPassword == null ) ? null : _objAgentPassword.getText( );
	}

	/**
	Sets the string value of [AgentPassword].
	*/
	public void setAgentPasswordText( String text ) {
		// Same rule as the Port text setter. Passing null removes the AgentPassword element from
		// the marshalled output.
		if ( text == null ) {
			_objAgentPassword  = null;
			return ;
		}
		if ( _objAgentPassword == null )
			_objAgentPassword = new AgentPassword( );

		_objAgentPassword.setText(text);
		_objAgentPassword._setParent(this);
	}

	/**
	Returns the value of [AgentPassword], or null if not present.
	@return AgentPassword
	*/
	public AgentPassword getAgentPassword( ) {
		return _objAgentPassword;
	}

	/**
	Sets the value of [AgentPassword].
	*/
	public void setAgentPassword( AgentPassword obj ) {
		_objAgentPassword = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [NamespaceRoot].
	@return the value of [NamespaceRoot], or null if not present.
	*/
	public String getNamespaceRootText( ) {
		return ( _objNamespaceRoot == null ) ? null : _objNamespaceRoot.getText( );
	}

	/**
	Sets the string value of [NamespaceRoot].
	*/
	public void setNamespaceRootText( String text ) {
		if ( text == null ) {
			_objNamespaceRoot  = null;
			return ;
		}
		if ( _objNamespaceRoot == null )
			_objNamespaceRoot = new NamespaceRoot( );

		_objNamespaceRoot.setText(text);
		_objNamespaceRoot._setParent(this);
	}

	/**
	Returns the value of [NamespaceRoot], or null if not present.
	@return NamespaceRoot
	*/
	public NamespaceRoot getNamespaceRoot( ) {
		return _objNamespaceRoot;
	}

	/**
	Sets the value of [NamespaceRoot].
	*/
	public void setNamespaceRoot( NamespaceRoot obj ) {
		_objNamespaceRoot = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [SearchScope].
	@return the value of [SearchScope], or null if not present.
	*/
	public String getSearchScopeText( ) {
		return ( _objSearchScope == null ) ? null : _objSearchScope.getText( );
	}

	/**
	Sets the string value of [SearchScope].
	*/
	public void setSearchScopeText( String text ) {
		if ( text == null ) {
			_objSearchScope  = null;
			return ;
		}
		if ( _objSearchScope == null )
			_objSearchScope = new SearchScope( );

		_objSearchScope.setText(text);
		_objSearchScope._setParent(this);
	}

	/**
	Returns the value of [SearchScope], or null if not present.
	@return SearchScope
	*/
	public SearchScope getSearchScope( ) {
		return _objSearchScope;
	}

	/**
	Sets the value of [SearchScope].
	*/
	public void setSearchScope( SearchScope obj ) {
		_objSearchScope = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [RdnKey].
	@return the value of [RdnKey], or null if not present.
	*/
	public String getRdnKeyText( ) {
		return ( _objRdnKey == null ) ? null : _objRdnKey.getText( );
	}

	/**
	Sets the string value of [RdnKey].
	*/
	public void setRdnKeyText( String text ) {
		if ( text == null ) {
			_objRdnKey  = null;
			return ;
		}
		if ( _objRdnKey == null )
			_objRdnKey = new RdnKey( );

		_objRdnKey.setText(text);
		_objRdnKey._setParent(this);
	}

	/**
	Returns the value of [RdnKey], or null if not present.
	@return RdnKey
	*/
	public RdnKey getRdnKey( ) {
		return _objRdnKey;
	}

	/**
	Sets the value of [RdnKey].
	*/
	public void setRdnKey( RdnKey obj ) {
		_objRdnKey = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [DnFormat].
	@return the value of [DnFormat], or null if not present.
	*/
	public String getDnFormatText( ) {
		return ( _objDnFormat == null ) ? null : _objDnFormat.getText( );
	}

	/**
	Sets the string value of [DnFormat].
	*/
	public void setDnFormatText( String text ) {
		if ( text == null ) {
			_objDnFormat  = null;
			return ;
		}
		if ( _objDnFormat == null )
			_objDnFormat = new DnFormat( );

		_objDnFormat.setText(text);
		_objDnFormat._setParent(this);
	}

	/**
	Returns the value of [DnFormat], or null if not present.
	@return DnFormat
	*/
	public DnFormat getDnFormat( ) {
		return _objDnFormat;
	}

	/**
	Sets the value of [DnFormat].
	*/
	public void setDnFormat( DnFormat obj ) {
		_objDnFormat = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [Version].
	@return the value of [Version], or null if not present.
	*/
	public String getVersionText( ) {
		return ( _objVersion == null ) ? null : _objVersion.getText( );
	}

	/**
	Sets the string value of [Version].
	*/
	public void setVersionText( String text ) {
		if ( text == null ) {
			_objVersion  = null;
			return ;
		}
		if ( _objVersion == null )
			_objVersion = new Version( );

		_objVersion.setText(text);
		_objVersion._setParent(this);
	}

	/**
	Returns the value of [Version], or null if not present.
	@return Version
	*/
	public Version getVersion( ) {
		return _objVersion;
	}

	/**
	Sets the value of [Version].
	*/
	public void setVersion( Version obj ) {
		_objVersion = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [UserAccessFilter].
	@return the value of [UserAccessFilter], or null if not present.
	*/
	public String getUserAccessFilterText( ) {
		return ( _objUserAccessFilter == null ) ? null : _objUserAccessFilter.getText( );
	}

	/**
	Sets the string value of [UserAccessFilter].
	*/
	public void setUserAccessFilterText( String text ) {
		if ( text == null ) {
			_objUserAccessFilter  = null;
			return ;
		}
		if ( _objUserAccessFilter == null )
			_objUserAccessFilter = new UserAccessFilter( );

		_objUserAccessFilter.setText(text);
		_objUserAccessFilter._setParent(this);
	}

	/**
	Returns the value of [UserAccessFilter], or null if not present.
	@return UserAccessFilter
	*/
	public UserAccessFilter getUserAccessFilter( ) {
		return _objUserAccessFilter;
	}

	/**
	Sets the value of [UserAccessFilter].
	*/
	public void setUserAccessFilter( UserAccessFilter obj ) {
		_objUserAccessFilter = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [UserPrivacyFilter].
	@return the value of [UserPrivacyFilter], or null if not present.
	*/
	public String getUserPrivacyFilterText( ) {
		return ( _objUserPrivacyFilter == null ) ? null : _objUserPrivacyFilter.getText( );
	}

	/**
	Sets the string value of [UserPrivacyFilter].
	*/
	public void setUserPrivacyFilterText( String text ) {
		if ( text == null ) {
			_objUserPrivacyFilter  = null;
			return ;
		}
		if ( _objUserPrivacyFilter == null )
			_objUserPrivacyFilter = new UserPrivacyFilter( );

		_objUserPrivacyFilter.setText(text);
		_objUserPrivacyFilter._setParent(this);
	}

	/**
	Returns the value of [UserPrivacyFilter], or null if not present.
	@return UserPrivacyFilter
	*/
	public UserPrivacyFilter getUserPrivacyFilter( ) {
		return _objUserPrivacyFilter;
	}

	/**
	Sets the value of [UserPrivacyFilter].
	*/
	public void setUserPrivacyFilter( UserPrivacyFilter obj ) {
		_objUserPrivacyFilter = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [GroupSearchFilter].
	@return the value of [GroupSearchFilter], or null if not present.
	*/
	public String getGroupSearchFilterText( ) {
		return ( _objGroupSearchFilter == null ) ? null : _objGroupSearchFilter.getText( );
	}

	/**
	Sets the string value of [GroupSearchFilter].
	*/
	public void setGroupSearchFilterText( String text ) {
		if ( text == null ) {
			_objGroupSearchFilter  = null;
			return ;
		}
		if ( _objGroupSearchFilter == null )
			_objGroupSearchFilter = new GroupSearchFilter( );

		_objGroupSearchFilter.setText(text);
		_objGroupSearchFilter._setParent(this);
	}

	/**
	Returns the value of [GroupSearchFilter], or null if not present.
	@return GroupSearchFilter
	*/
	public GroupSearchFilter getGroupSearchFilter( ) {
		return _objGroupSearchFilter;
	}

	/**
	Sets the value of [GroupSearchFilter].
	*/
	public void setGroupSearchFilter( GroupSearchFilter obj ) {
		_objGroupSearchFilter = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [EnableSSL].
	@return the value of [EnableSSL], or null if not present.
	*/
	public String getEnableSSLText( ) {
		return ( _objEnableSSL == null ) ? null : _objEnableSSL.getText( );
	}

	/**
	Sets the string value of [EnableSSL].
	*/
	public void setEnableSSLText( String text ) {
		if ( text == null ) {
			_objEnableSSL  = null;
			return ;
		}
		if ( _objEnableSSL == null )
			_objEnableSSL = new EnableSSL( );

		_objEnableSSL.setText(text);
		_objEnableSSL._setParent(this);
	}

	/**
	Returns the value of [EnableSSL], or null if not present.
	@return EnableSSL
	*/
	public EnableSSL getEnableSSL( ) {
		return _objEnableSSL;
	}

	/**
	Sets the value of [EnableSSL].
	*/
	public void setEnableSSL( EnableSSL obj ) {
		_objEnableSSL = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [EnableLoginSynch].
	@return the value of [EnableLoginSynch], or null if not present.
	*/
	public String getEnableLoginSynchText( ) {
		return ( _objEnableLoginSynch == null ) ? null : _objEnableLoginSynch.getText( );
	}

	/**
	Sets the string value of [EnableLoginSynch].
	*/
	public void setEnableLoginSynchText( String text ) {
		if ( text == null ) {
			_objEnableLoginSynch  = null;
			return ;
		}
		if ( _objEnableLoginSynch == null )
			_objEnableLoginSynch = new EnableLoginSynch( );

		_objEnableLoginSynch.setText(text);
		_objEnableLoginSynch._setParent(this);
	}

	/**
	Returns the value of [EnableLoginSynch], or null if not present.
	@return EnableLoginSynch
	*/
	public EnableLoginSynch getEnableLoginSynch( ) {
		return _objEnableLoginSynch;
	}

	/**
	Sets the value of [EnableLoginSynch].
	*/
	public void setEnableLoginSynch( EnableLoginSynch obj ) {
		_objEnableLoginSynch = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [EnableGroups].
	@return the value of [EnableGroups], or null if not present.
	*/
	public String getEnableGroupsText( ) {
		return ( _objEnableGroups == null ) ? null : _objEnableGroups.getText( );
	}

	/**
	Sets the string value of [EnableGroups].
	*/
	public void setEnableGroupsText( String text ) {
		if ( text == null ) {
			_objEnableGroups  = null;
			return ;
		}
		if ( _objEnableGroups == null )
			_objEnableGroups = new EnableGroups( );

		_objEnableGroups.setText(text);
		_objEnableGroups._setParent(this);
	}

	/**
	Returns the value of [EnableGroups], or null if not present.
	@return EnableGroups
	*/
	public EnableGroups getEnableGroups( ) {
		return _objEnableGroups;
	}

	/**
	Sets the value of [EnableGroups].
	*/
	public void setEnableGroups( EnableGroups obj ) {
		_objEnableGroups = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [EnableDynamicGroups].
	@return the value of [EnableDynamicGroups], or null if not present.
	*/
	public String getEnableDynamicGroupsText( ) {
		return ( _objEnableDynamicGroups == null ) ? null : _objEnableDynamicGroups.getText( );
	}

	/**
	Sets the string value of [EnableDynamicGroups].
	*/
	public void setEnableDynamicGroupsText( String text ) {
		if ( text == null ) {
			_objEnableDynamicGroups  = null;
			return ;
		}
		if ( _objEnableDynamicGroups == null )
			_objEnableDynamicGroups = new EnableDynamicGroups( );

		_objEnableDynamicGroups.setText(text);
		_objEnableDynamicGroups._setParent(this);
	}

	/**
	Returns the value of [EnableDynamicGroups], or null if not present.
	@return EnableDynamicGroups
	*/
	public EnableDynamicGroups getEnableDynamicGroups( ) {
		return _objEnableDynamicGroups;
	}

	/**
	Sets the value of [EnableDynamicGroups].
	*/
	public void setEnableDynamicGroups( EnableDynamicGroups obj ) {
		_objEnableDynamicGroups = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [EnableAutoCreateUser].
	@return the value of [EnableAutoCreateUser], or null if not present.
	*/
	public String getEnableAutoCreateUserText( ) {
		return ( _objEnableAutoCreateUser == null ) ? null : _objEnableAutoCreateUser.getText( );
	}

	/**
	Sets the string value of [EnableAutoCreateUser].
	*/
	public void setEnableAutoCreateUserText( String text ) {
		if ( text == null ) {
			_objEnableAutoCreateUser  = null;
			return ;
		}
		if ( _objEnableAutoCreateUser == null )
			_objEnableAutoCreateUser = new EnableAutoCreateUser( );

		_objEnableAutoCreateUser.setText(text);
		_objEnableAutoCreateUser._setParent(this);
	}

	/**
	Returns the value of [EnableAutoCreateUser], or null if not present.
	@return EnableAutoCreateUser
	*/
	public EnableAutoCreateUser getEnableAutoCreateUser( ) {
		return _objEnableAutoCreateUser;
	}

	/**
	Sets the value of [EnableAutoCreateUser].
	*/
	public void setEnableAutoCreateUser( EnableAutoCreateUser obj ) {
		_objEnableAutoCreateUser = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [EnableAutoCreateGroup].
	@return the value of [EnableAutoCreateGroup], or null if not present.
	*/
	public String getEnableAutoCreateGroupText( ) {
		return ( _objEnableAutoCreateGroup == null ) ? null : _objEnableAutoCreateGroup.getText( );
	}

	/**
	Sets the string value of [EnableAutoCreateGroup].
	*/
	public void setEnableAutoCreateGroupText( String text ) {
		if ( text == null ) {
			_objEnableAutoCreateGroup  = null;
			return ;
		}
		if ( _objEnableAutoCreateGroup == null )
			_objEnableAutoCreateGroup = new EnableAutoCreateGroup( );

		_objEnableAutoCreateGroup.setText(text);
		_objEnableAutoCreateGroup._setParent(this);
	}

	/**
	Returns the value of [EnableAutoCreateGroup], or null if not present.
	@return EnableAutoCreateGroup
	*/
	public EnableAutoCreateGroup getEnableAutoCreateGroup( ) {
		return _objEnableAutoCreateGroup;
	}

	/**
	Sets the value of [EnableAutoCreateGroup].
	*/
	public void setEnableAutoCreateGroup( EnableAutoCreateGroup obj ) {
		_objEnableAutoCreateGroup = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [EnableAutoRemoveUser].
	@return the value of [EnableAutoRemoveUser], or null if not present.
	*/
	public String getEnableAutoRemoveUserText( ) {
		return ( _objEnableAutoRemoveUser == null ) ? null : _objEnableAutoRemoveUser.getText( );
	}

	/**
	Sets the string value of [EnableAutoRemoveUser].
	*/
	public void setEnableAutoRemoveUserText( String text ) {
		if ( text == null ) {
			_objEnableAutoRemoveUser  = null;
			return ;
		}
		if ( _objEnableAutoRemoveUser == null )
			_objEnableAutoRemoveUser = new EnableAutoRemoveUser( );

		_objEnableAutoRemoveUser.setText(text);
		_objEnableAutoRemoveUser._setParent(this);
	}

	/**
	Returns the value of [EnableAutoRemoveUser], or null if not present.
	@return EnableAutoRemoveUser
	*/
	public EnableAutoRemoveUser getEnableAutoRemoveUser( ) {
		return _objEnableAutoRemoveUser;
	}

	/**
	Sets the value of [EnableAutoRemoveUser].
	*/
	public void setEnableAutoRemoveUser( EnableAutoRemoveUser obj ) {
		_objEnableAutoRemoveUser = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [EnableAutoRemoveGroup].
	@return the value of [EnableAutoRemoveGroup], or null if not present.
	*/
	public String getEnableAutoRemoveGroupText( ) {
		return ( _objEnableAutoRemoveGroup == null ) ? null : _objEnableAutoRemoveGroup.getText( );
	}

	/**
	Sets the string value of [EnableAutoRemoveGroup].
	*/
	public void setEnableAutoRemoveGroupText( String text ) {
		if ( text == null ) {
			_objEnableAutoRemoveGroup  = null;
			return ;
		}
		if ( _objEnableAutoRemoveGroup == null )
			_objEnableAutoRemoveGroup = new EnableAutoRemoveGroup( );

		_objEnableAutoRemoveGroup.setText(text);
		_objEnableAutoRemoveGroup._setParent(this);
	}

	/**
	Returns the value of [EnableAutoRemoveGroup], or null if not present.
	@return EnableAutoRemoveGroup
	*/
	public EnableAutoRemoveGroup getEnableAutoRemoveGroup( ) {
		return _objEnableAutoRemoveGroup;
	}

	/**
	Sets the value of [EnableAutoRemoveGroup].
	*/
	public void setEnableAutoRemoveGroup( EnableAutoRemoveGroup obj ) {
		_objEnableAutoRemoveGroup = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [EnableUserAccessFilter].
	@return the value of [EnableUserAccessFilter], or null if not present.
	*/
	public String getEnableUserAccessFilterText( ) {
		return ( _objEnableUserAccessFilter == null ) ? null : _objEnableUserAccessFilter.getText( );
	}

	/**
	Sets the string value of [EnableUserAccessFilter].
	*/
	public void setEnableUserAccessFilterText( String text ) {
		if ( text == null ) {
			_objEnableUserAccessFilter  = null;
			return ;
		}
		if ( _objEnableUserAccessFilter == null )
			_objEnableUserAccessFilter = new EnableUserAccessFilter( );

		_objEnableUserAccessFilter.setText(text);
		_objEnableUserAccessFilter._setParent(this);
	}

	/**
	Returns the value of [EnableUserAccessFilter], or null if not present.
	@return EnableUserAccessFilter
	*/
	public EnableUserAccessFilter getEnableUserAccessFilter( ) {
		return _objEnableUserAccessFilter;
	}

	/**
	Sets the value of [EnableUserAccessFilter].
	*/
	public void setEnableUserAccessFilter( EnableUserAccessFilter obj ) {
		_objEnableUserAccessFilter = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [EnableGroupSearchFilter].
	@return the value of [EnableGroupSearchFilter], or null if not present.
	*/
	public String getEnableGroupSearchFilterText( ) {
		return ( _objEnableGroupSearchFilter == null ) ? null : _objEnableGroupSearchFilter.getText( );
	}

	/**
	Sets the string value of [EnableGroupSearchFilter].
	*/
	public void setEnableGroupSearchFilterText( String text ) {
		if ( text == null ) {
			_objEnableGroupSearchFilter  = null;
			return ;
		}
		if ( _objEnableGroupSearchFilter == null )
			_objEnableGroupSearchFilter = new EnableGroupSearchFilter( );

		_objEnableGroupSearchFilter.setText(text);
		_objEnableGroupSearchFilter._setParent(this);
	}

	/**
	Returns the value of [EnableGroupSearchFilter], or null if not present.
	@return EnableGroupSearchFilter
	*/
	public EnableGroupSearchFilter getEnableGroupSearchFilter( ) {
		return _objEnableGroupSearchFilter;
	}

	/**
	Sets the value of [EnableGroupSearchFilter].
	*/
	public void setEnableGroupSearchFilter( EnableGroupSearchFilter obj ) {
		_objEnableGroupSearchFilter = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [EnableUserPrivacyFilter].
	@return the value of [EnableUserPrivacyFilter], or null if not present.
	*/
	public String getEnableUserPrivacyFilterText( ) {
		return ( _objEnableUserPrivacyFilter == null ) ? null : _objEnableUserPrivacyFilter.getText( );
	}

	/**
	Sets the string value of [EnableUserPrivacyFilter].
	*/
	public void setEnableUserPrivacyFilterText( String text ) {
		if ( text == null ) {
			_objEnableUserPrivacyFilter  = null;
			return ;
		}
		if ( _objEnableUserPrivacyFilter == null )
			_objEnableUserPrivacyFilter = new EnableUserPrivacyFilter( );

		_objEnableUserPrivacyFilter.setText(text);
		_objEnableUserPrivacyFilter._setParent(this);
	}

	/**
	Returns the value of [EnableUserPrivacyFilter], or null if not present.
	@return EnableUserPrivacyFilter
	*/
	public EnableUserPrivacyFilter getEnableUserPrivacyFilter( ) {
		return _objEnableUserPrivacyFilter;
	}

	/**
	Sets the value of [EnableUserPrivacyFilter].
	*/
	public void setEnableUserPrivacyFilter( EnableUserPrivacyFilter obj ) {
		_objEnableUserPrivacyFilter = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the string value of [EnableWriteback].
	@return the value of [EnableWriteback], or null if not present.
	*/
	public String getEnableWritebackText( ) {
		return ( _objEnableWriteback == null ) ? null : _objEnableWriteback.getText( );
	}

	/**
	Sets the string value of [EnableWriteback].
	*/
	public void setEnableWritebackText( String text ) {
		if ( text == null ) {
			_objEnableWriteback  = null;
			return ;
		}
		if ( _objEnableWriteback == null )
			_objEnableWriteback = new EnableWriteback( );

		_objEnableWriteback.setText(text);
		_objEnableWriteback._setParent(this);
	}

	/**
	Returns the value of [EnableWriteback], or null if not present.
	@return EnableWriteback
	*/
	public EnableWriteback getEnableWriteback( ) {
		return _objEnableWriteback;
	}

	/**
	Sets the value of [EnableWriteback].
	*/
	public void setEnableWriteback( EnableWriteback obj ) {
		_objEnableWriteback = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the value of [GlobalPropertyMapUsers], or null if not present.
	@return GlobalPropertyMapUsers
	*/
	public GlobalPropertyMapUsers getGlobalPropertyMapUsers( ) {
		return _objGlobalPropertyMapUsers;
	}

	/**
	Sets the value of [GlobalPropertyMapUsers].
	*/
	public void setGlobalPropertyMapUsers( GlobalPropertyMapUsers obj ) {
		// Passing null clears the map, and validate then reports it as missing.
		_objGlobalPropertyMapUsers = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the value of [GlobalPropertyMapGroups], or null if not present.
	@return GlobalPropertyMapGroups
	*/
	public GlobalPropertyMapGroups getGlobalPropertyMapGroups( ) {
		return _objGlobalPropertyMapGroups;
	}

	/**
	Sets the value of [GlobalPropertyMapGroups].
	*/
	public void setGlobalPropertyMapGroups( GlobalPropertyMapGroups obj ) {
		_objGlobalPropertyMapGroups = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the value of [ObjectDataUser], or null if not present.
	@return ObjectDataUser
	*/
	public ObjectDataUser getObjectDataUser( ) {
		return _objObjectDataUser;
	}

	/**
	Sets the value of [ObjectDataUser].
	*/
	public void setObjectDataUser( ObjectDataUser obj ) {
		_objObjectDataUser = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Returns the value of [ObjectDataGroup], or null if not present.
	@return ObjectDataGroup
	*/
	public ObjectDataGroup getObjectDataGroup( ) {
		return _objObjectDataGroup;
	}

	/**
	Sets the value of [ObjectDataGroup].
	*/
	public void setObjectDataGroup( ObjectDataGroup obj ) {
		_objObjectDataGroup = obj;
		if ( obj == null )
			return ;
		obj._setParent(this);
	}

	/**
	Creates a JDOM element with the same name as this java object.
	Calls the marshal method for each child present.
	@return the JDOM Element
	*/
	public Element marshal( ) {
		Element elem = new Element(get_TagName( ));
		if ( _objPort != null )
			elem.addContent(_objPort.marshal( ) );
		if ( _objHosts != null )
			elem.addContent(_objHosts.marshal( ) );
		if ( _objSslPort != null )
			elem.addContent(_objSslPort.marshal( ) );
		if ( _objAuthMode != null )
			elem.addContent(_objAuthMode.marshal( ) );
		if ( _objAuthLevel != null )
			elem.addContent(_objAuthLevel.marshal( ) );
		if ( _objAgentType != null )
			elem.addContent(_objAgentType.marshal( ) );
		if ( _objAgentDN != null )
			elem.addContent(_objAgentDN.marshal( ) );
		if ( _objAgentPassword != null )
			elem.addContent(_objAgentPassword.marshal( ) );
		if ( _objNamespaceRoot != null )
			elem.addContent(_objNamespaceRoot.marshal( ) );
		if ( _objSearchScope != null )
			elem.addContent(_objSearchScope.marshal( ) );
		if ( _objRdnKey != null )
			elem.addContent(_objRdnKey.marshal( ) );
		if ( _objDnFormat != null )
			elem.addContent(_objDnFormat.marshal( ) );
		if ( _objVersion != null )
			elem.addContent(_objVersion.marshal( ) );
		if ( _objUserAccessFilter != null )
			elem.addContent(_objUserAccessFilter.marshal( ) );
		if ( _objUserPrivacyFilter != null )
			elem.addContent(_objUserPrivacyFilter.marshal( ) );
		if ( _objGroupSearchFilter != null )
			elem.addContent(_objGroupSearchFilter.marshal( ) );
		if ( _objEnableSSL != null )
			elem.addContent(_objEnableSSL.marshal( ) );
		if ( _objEnableLoginSynch != null )
			elem.addContent(_objEnableLoginSynch.marshal( ) );
		if ( _objEnableGroups != null )
			elem.addContent(_objEnableGroups.marshal( ) );
		if ( _objEnableDynamicGroups != null )
			elem.addContent(_objEnableDynamicGroups.marshal( ) );
		if ( _objEnableAutoCreateUser != null )
			elem.addContent(_objEnableAutoCreateUser.marshal( ) );
		if ( _objEnableAutoCreateGroup != null )
			elem.addContent(_objEnableAutoCreateGroup.marshal( ) );
		if ( _objEnableAutoRemoveUser != null )
			elem.addContent(_objEnableAutoRemoveUser.marshal( ) );
		if ( _objEnableAutoRemoveGroup != null )
			elem.addContent(_objEnableAutoRemoveGroup.marshal( ) );
		if ( _objEnableUserAccessFilter != null )
			elem.addContent(_objEnableUserAccessFilter.marshal( ) );
		if ( _objEnableGroupSearchFilter != null )
			elem.addContent(_objEnableGroupSearchFilter.marshal( ) );
		if ( _objEnableUserPrivacyFilter != null )
			elem.addContent(_objEnableUserPrivacyFilter.marshal( ) );
		if ( _objEnableWriteback != null )
			elem.addContent(_objEnableWriteback.marshal( ) );
		if ( _objGlobalPropertyMapUsers != null )
			elem.addContent(_objGlobalPropertyMapUsers.marshal( ) );
		if ( _objGlobalPropertyMapGroups != null )
			elem.addContent(_objGlobalPropertyMapGroups.marshal( ) );
		if ( _objObjectDataUser != null )
			elem.addContent(_objObjectDataUser.marshal( ) );
		if ( _objObjectDataGroup != null )
			elem.addContent(_objObjectDataGroup.marshal( ) );
		return elem;
	}

	/**
	Create a new Config object using JDOM data.
	@param elem a JDOM Element
	@return a new Config object, or null if elem is null.
	*/
	public static Config unmarshal( Element elem ) {
		if ( elem == null )
			return null;
		else {
			// Setters are used, not direct field writes, so each unmarshalled child gets this
			// Config as its parent.
			Config __objConfig = new Config( );
			__objConfig.setPort(Port.unmarshal(elem.getChild(Port._tagName)));
			__objConfig.setHosts(Hosts.unmarshal(elem.getChild(Hosts._tagName)));
			__objConfig.setSslPort(SslPort.unmarshal(elem.getChild(SslPort._tagName)));
			__objConfig.setAuthMode(AuthMode.unmarshal(elem.getChild(AuthMode._tagName)));
			__objConfig.setAuthLevel(AuthLevel.unmarshal(elem.getChild(AuthLevel._tagName)));
			__objConfig.setAgentType(AgentType.unmarshal(elem.getChild(AgentType._tagName)));
			__objConfig.setAgentDN(AgentDN.unmarshal(elem.getChild(AgentDN._tagName)));
			__objConfig.setAgentPassword(AgentPassword.unmarshal(elem.getChild(AgentPassword._tagName)));
			__objConfig.setNamespaceRoot(NamespaceRoot.unmarshal(elem.getChild(NamespaceRoot._tagName)));
			__objConfig.setSearchScope(SearchScope.unmarshal(elem.getChild(SearchScope._tagName)));
			__objConfig.setRdnKey(RdnKey.unmarshal(elem.getChild(RdnKey._tagName)));
			__objConfig.setDnFormat(DnFormat.unmarshal(elem.getChild(DnFormat._tagName)));
			__objConfig.setVersion(Version.unmarshal(elem.getChild(Version._tagName)));
			__objConfig.setUserAccessFilter(UserAccessFilter.unmarshal(elem.getChild(UserAccessFilter._tagName)));
			__objConfig.setUserPrivacyFilter(UserPrivacyFilter.unmarshal(elem.getChild(UserPrivacyFilter._tagName)));
			__objConfig.setGroupSearchFilter(GroupSearchFilter.unmarshal(elem.getChild(GroupSearchFilter._tagName)));
			__objConfig.setEnableSSL(EnableSSL.unmarshal(elem.getChild(EnableSSL._tagName)));
			__objConfig.setEnableLoginSynch(EnableLoginSynch.unmarshal(elem.getChild(EnableLoginSynch._tagName)));
			__objConfig.setEnableGroups(EnableGroups.unmarshal(elem.getChild(EnableGroups._tagName)));
			__objConfig.setEnableDynamicGroups(EnableDynamicGroups.unmarshal(elem.getChild(EnableDynamicGroups._tagName)));
			__objConfig.setEnableAutoCreateUser(EnableAutoCreateUser.unmarshal(elem.getChild(EnableAutoCreateUser._tagName)));
			__objConfig.setEnableAutoCreateGroup(EnableAutoCreateGroup.unmarshal(elem.getChild(EnableAutoCreateGroup._tagName)));
			__objConfig.setEnableAutoRemoveUser(EnableAutoRemoveUser.unmarshal(elem.getChild(EnableAutoRemoveUser._tagName)));
			__objConfig.setEnableAutoRemoveGroup(EnableAutoRemoveGroup.unmarshal(elem.getChild(EnableAutoRemoveGroup._tagName)));
			__objConfig.setEnableUserAccessFilter(EnableUserAccessFilter.unmarshal(elem.getChild(EnableUserAccessFilter._tagName)));
			__objConfig.setEnableGroupSearchFilter(EnableGroupSearchFilter.unmarshal(elem.getChild(EnableGroupSearchFilter._tagName)));
			__objConfig.setEnableUserPrivacyFilter(EnableUserPrivacyFilter.unmarshal(elem.getChild(EnableUserPrivacyFilter._tagName)));
			__objConfig.setEnableWriteback(EnableWriteback.unmarshal(elem.getChild(EnableWriteback._tagName)));
			__objConfig.setGlobalPropertyMapUsers(GlobalPropertyMapUsers.unmarshal(elem.getChild(GlobalPropertyMapUsers._tagName)));
			__objConfig.setGlobalPropertyMapGroups(GlobalPropertyMapGroups.unmarshal(elem.getChild(GlobalPropertyMapGroups._tagName)));
			__objConfig.setObjectDataUser(ObjectDataUser.unmarshal(elem.getChild(ObjectDataUser._tagName)));
			__objConfig.setObjectDataGroup(ObjectDataGroup.unmarshal(elem.getChild(ObjectDataGroup._tagName)));
			return __objConfig;
		}
	}

	/**
	Validates the children present and reports any of the required [ Port, SslPort,
	AuthMode, AuthLevel, AgentType, SearchScope, RdnKey, DnFormat, Version,
	EnableSSL, EnableLoginSynch, EnableGroups, EnableDynamicGroups,
	EnableAutoCreateUser, EnableAutoCreateGroup, EnableAutoRemoveUser, EnableAutoRemoveGroup,
	EnableUserAccessFilter, EnableGroupSearchFilter, EnableUserPrivacyFilter, EnableWriteback,
	GlobalPropertyMapUsers, GlobalPropertyMapGroups, ObjectDataUser, ObjectDataGroup ] that
	are missing.
	@param firstError stop at the first error found
	@return ErrorList with the errors found, or null if there are none.
	*/
	public ErrorList validate( boolean firstError ) {
		ErrorList errors = new ErrorList( );
		if ( _objPort != null )
			errors.add(_objPort.validate(firstError));
		else
			errors.add(new ElementError(this, ( portClass == null ? ( portClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.Port"))   : portClass)));
		// This check sits outside the if/else, so it also fires right after a missing-child error.
		// A missing required child ends validation at once when firstError is set.
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		// Optional child. The early-return check sits inside the block because an absent Hosts
		// adds nothing to the list.
		if ( _objHosts != null ) {
			errors.add(_objHosts.validate(firstError));
			if ( firstError && ( errors.size( ) > 0 ) )
				return errors;
		}
		if ( _objSslPort != null )
			errors.add(_objSslPort.validate(firstError));
		else
			errors.add(new ElementError(this, ( sslPortClass == null ? ( sslPortClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.SslPort")) : sslPortClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objAuthMode != null )
			errors.add(_objAuthMode.validate(firstError));
		else
			errors.add(new ElementError(this, ( authModeClass == null ? ( authModeClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.AuthMode")) : authModeClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objAuthLevel != null )
			errors.add(_objAuthLevel.validate(firstError));
		else
			errors.add(new ElementError(this, ( authLevelClass == null ? ( authLevelClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.AuthLevel")) : authLevelClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objAgentType != null )
			errors.add(_objAgentType.validate(firstError));
		else
			errors.add(new ElementError(this, ( agentTypeClass == null ? ( agentTypeClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.AgentType")) : agentTypeClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		// AgentDN, AgentPassword and NamespaceRoot are optional, like Hosts. When any of them is
		// absent, checking moves straight on to SearchScope.
		if ( _objAgentDN != null ) {
			errors.add(_objAgentDN.validate(firstError));
			if ( firstError && ( errors.size( ) > 0 ) )
				return errors;
		}
		if ( _objAgentPassword != null ) {
			errors.add(_objAgentPassword.validate(firstError));
			if ( firstError && ( errors.size( ) > 0 ) )
				return errors;
		}
		if ( _objNamespaceRoot != null ) {
			errors.add(_objNamespaceRoot.validate(firstError));
			if ( firstError && ( errors.size( ) > 0 ) )
				return errors;
		}
		if ( _objSearchScope != null )
			errors.add(_objSearchScope.validate(firstError));
		else
			errors.add(new ElementError(this, ( searchScopeClass == null ? ( searchScopeClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.SearchScope")) : searchScopeClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objRdnKey != null )
			errors.add(_objRdnKey.validate(firstError));
		else
			errors.add(new ElementError(this, ( rdnKeyClass == null ? ( rdnKeyClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.RdnKey")) : rdnKeyClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objDnFormat != null )
			errors.add(_objDnFormat.validate(firstError));
		else
			errors.add(new ElementError(this, ( dnFormatClass == null ? ( dnFormatClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.DnFormat")) : dnFormatClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objVersion != null )
			errors.add(_objVersion.validate(firstError));
		else
			errors.add(new ElementError(this, ( versionClass == null ? ( versionClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.Version")) : versionClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		// The three filter texts are optional, even though their EnableUserAccessFilter,
		// EnableUserPrivacyFilter and EnableGroupSearchFilter flags are required. Nothing here
		// checks that a flag agrees with its filter.
		if ( _objUserAccessFilter != null ) {
			errors.add(_objUserAccessFilter.validate(firstError));
			if ( firstError && ( errors.size( ) > 0 ) )
				return errors;
		}
		if ( _objUserPrivacyFilter != null ) {
			errors.add(_objUserPrivacyFilter.validate(firstError));
			if ( firstError && ( errors.size( ) > 0 ) )
				return errors;
		}
		if ( _objGroupSearchFilter != null ) {
			errors.add(_objGroupSearchFilter.validate(firstError));
			if ( firstError && ( errors.size( ) > 0 ) )
				return errors;
		}
		if ( _objEnableSSL != null )
			errors.add(_objEnableSSL.validate(firstError));
		else
			errors.add(new ElementError(this, ( enableSSLClass == null ? ( enableSSLClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.EnableSSL")) : enableSSLClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objEnableLoginSynch != null )
			errors.add(_objEnableLoginSynch.validate(firstError));
		else
			errors.add(new ElementError(this, ( enableLoginSynchClass == null ? ( enableLoginSynchClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.EnableLoginSynch")) : enableLoginSynchClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objEnableGroups != null )
			errors.add(_objEnableGroups.validate(firstError));
		else
			errors.add(new ElementError(this, ( enableGroupsClass == null ? ( enableGroupsClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.EnableGroups")) : enableGroupsClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objEnableDynamicGroups != null )
			errors.add(_objEnableDynamicGroups.validate(firstError));
		else
			errors.add(new ElementError(this, ( enableDynamicGroupsClass == null ? ( enableDynamicGroupsClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.EnableDynamicGroups")) : enableDynamicGroupsClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objEnableAutoCreateUser != null )
			errors.add(_objEnableAutoCreateUser.validate(firstError));
		else
			errors.add(new ElementError(this, ( enableAutoCreateUserClass == null ? ( enableAutoCreateUserClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.EnableAutoCreateUser")) : enableAutoCreateUserClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objEnableAutoCreateGroup != null )
			errors.add(_objEnableAutoCreateGroup.validate(firstError));
		else
			errors.add(new ElementError(this, ( enableAutoCreateGroupClass == null ? ( enableAutoCreateGroupClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.EnableAutoCreateGroup")) : enableAutoCreateGroupClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objEnableAutoRemoveUser != null )
			errors.add(_objEnableAutoRemoveUser.validate(firstError));
		else
			errors.add(new ElementError(this, ( enableAutoRemoveUserClass == null ? ( enableAutoRemoveUserClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.EnableAutoRemoveUser")) : enableAutoRemoveUserClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objEnableAutoRemoveGroup != null )
			errors.add(_objEnableAutoRemoveGroup.validate(firstError));
		else
			errors.add(new ElementError(this, ( enableAutoRemoveGroupClass == null ? ( enableAutoRemoveGroupClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.EnableAutoRemoveGroup")) : enableAutoRemoveGroupClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objEnableUserAccessFilter != null )
			errors.add(_objEnableUserAccessFilter.validate(firstError));
		else
			errors.add(new ElementError(this, ( enableUserAccessFilterClass == null ? ( enableUserAccessFilterClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.EnableUserAccessFilter")) : enableUserAccessFilterClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objEnableGroupSearchFilter != null )
			errors.add(_objEnableGroupSearchFilter.validate(firstError));
		else
			errors.add(new ElementError(this, ( enableGroupSearchFilterClass == null ? ( enableGroupSearchFilterClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.EnableGroupSearchFilter")) : enableGroupSearchFilterClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objEnableUserPrivacyFilter != null )
			errors.add(_objEnableUserPrivacyFilter.validate(firstError));
		else
			errors.add(new ElementError(this, ( enableUserPrivacyFilterClass == null ? ( enableUserPrivacyFilterClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.EnableUserPrivacyFilter")) : enableUserPrivacyFilterClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objEnableWriteback != null )
			errors.add(_objEnableWriteback.validate(firstError));
		else
			errors.add(new ElementError(this, ( enableWritebackClass == null ? ( enableWritebackClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.EnableWriteback")) : enableWritebackClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objGlobalPropertyMapUsers != null )
			errors.add(_objGlobalPropertyMapUsers.validate(firstError));
		else
			errors.add(new ElementError(this, ( globalPropertyMapUsersClass == null ? ( globalPropertyMapUsersClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.GlobalPropertyMapUsers")) : globalPropertyMapUsersClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objGlobalPropertyMapGroups != null )
			errors.add(_objGlobalPropertyMapGroups.validate(firstError));
		else
			errors.add(new ElementError(this, ( globalPropertyMapGroupsClass == null ? ( globalPropertyMapGroupsClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.GlobalPropertyMapGroups")) : globalPropertyMapGroupsClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objObjectDataUser != null )
			errors.add(_objObjectDataUser.validate(firstError));
		else
			errors.add(new ElementError(this, ( objectDataUserClass == null ? ( objectDataUserClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.ObjectDataUser")) : objectDataUserClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		if ( _objObjectDataGroup != null )
			errors.add(_objObjectDataGroup.validate(firstError));
		else
			errors.add(new ElementError(this, ( objectDataGroupClass == null ? ( objectDataGroupClass = loadClass("com.cymelia.docushare.directory.impl.config.ldap.ObjectDataGroup")) : objectDataGroupClass)));
		if ( firstError && ( errors.size( ) > 0 ) )
			return errors;
		// Callers get null, not an empty list, when every child passed. A caller must test for
		// null before reading the result.
		return ( errors.size( ) == 0 ) ? null : errors;
	}

	/**
	Returns the child objects that are present, in element order.
	@return list of children
	*/
	public List _getChildren( ) {
		List children = new ArrayList( );
		if ( _objPort != null )
			children.add(_objPort);
		if ( _objHosts != null )
			children.add(_objHosts);
		if ( _objSslPort != null )
			children.add(_objSslPort);
		if ( _objAuthMode != null )
			children.add(_objAuthMode);
		if ( _objAuthLevel != null )
			children.add(_objAuthLevel);
		if ( _objAgentType != null )
			children.add(_objAgentType);
		if ( _objAgentDN != null )
			children.add(_objAgentDN);
		if ( _objAgentPassword != null )
			children.add(_objAgentPassword);
		if ( _objNamespaceRoot != null )
			children.add(_objNamespaceRoot);
		if ( _objSearchScope != null )
			children.add(_objSearchScope);
		if ( _objRdnKey != null )
			children.add(_objRdnKey);
		if ( _objDnFormat != null )
			children.add(_objDnFormat);
		if ( _objVersion != null )
			children.add(_objVersion);
		if ( _objUserAccessFilter != null )
			children.add(_objUserAccessFilter);
		if ( _objUserPrivacyFilter != null )
			children.add(_objUserPrivacyFilter);
		if ( _objGroupSearchFilter != null )
			children.add(_objGroupSearchFilter);
		if ( _objEnableSSL != null )
			children.add(_objEnableSSL);
		if ( _objEnableLoginSynch != null )
			children.add(_objEnableLoginSynch);
		if ( _objEnableGroups != null )
			children.add(_objEnableGroups);
		if ( _objEnableDynamicGroups != null )
			children.add(_objEnableDynamicGroups);
		if ( _objEnableAutoCreateUser != null )
			children.add(_objEnableAutoCreateUser);
		if ( _objEnableAutoCreateGroup != null )
			children.add(_objEnableAutoCreateGroup);
		if ( _objEnableAutoRemoveUser != null )
			children.add(_objEnableAutoRemoveUser);
		if ( _objEnableAutoRemoveGroup != null )
			children.add(_objEnableAutoRemoveGroup);
		if ( _objEnableUserAccessFilter != null )
			children.add(_objEnableUserAccessFilter);
		if ( _objEnableGroupSearchFilter != null )
			children.add(_objEnableGroupSearchFilter);
		if ( _objEnableUserPrivacyFilter != null )
			children.add(_objEnableUserPrivacyFilter);
		if ( _objEnableWriteback != null )
			children.add(_objEnableWriteback);
		if ( _objGlobalPropertyMapUsers != null )
			children.add(_objGlobalPropertyMapUsers);
		if ( _objGlobalPropertyMapGroups != null )
			children.add(_objGlobalPropertyMapGroups);
		if ( _objObjectDataUser != null )
			children.add(_objObjectDataUser);
		if ( _objObjectDataGroup != null )
			children.add(_objObjectDataGroup);
		return children;
	}

	/**
	Returns the name of this XML element.
	@return the name
	*/
	public String get_TagName( ) {
		return _tagName;
	}

	/**
	Used by the validate method to load classes.
	@param className name of class to load
	@return the new class
	@exception NoClassDefFoundError if class isn't found.
	*/
	static Class loadClass( String className ) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage( ));
		}
	}

	static Class portClass;

	static Class sslPortClass;

	static Class authModeClass;

	static Class authLevelClass;

	static Class agentTypeClass;

	static Class searchScopeClass;

	static Class rdnKeyClass;

	static Class dnFormatClass;

	static Class versionClass;

	static Class enableSSLClass;

	static Class enableLoginSynchClass;

	static Class enableGroupsClass;

	static Class enableDynamicGroupsClass;

	static Class enableAutoCreateUserClass;

	static Class enableAutoCreateGroupClass;

	static Class enableAutoRemoveUserClass;

	static Class enableAutoRemoveGroupClass;

	static Class enableUserAccessFilterClass;

	static Class enableGroupSearchFilterClass;

	static Class enableUserPrivacyFilterClass;

	static Class enableWritebackClass;

	static Class globalPropertyMapUsersClass;

	static Class globalPropertyMapGroupsClass;

	static Class objectDataUserClass;

	static Class objectDataGroupClass;
}
