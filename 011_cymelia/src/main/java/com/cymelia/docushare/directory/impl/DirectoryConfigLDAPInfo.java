/*
 * Holds the LDAP directory connection and synchronization settings as process-wide static strings
 * and four maps, and saves them to and loads them from an XML file. load resets the maps and
 * parses the file through a Xerces-backed JDOM builder. It then copies each Config child's text
 * into the matching static field, giving defaults to a few optional ones, and rebuilds the maps
 * from row elements. save does the reverse: it builds a DirConfigLDAP/Config tree from the fields
 * and maps and writes it as pretty-printed UTF-8. Because every field is static, the instance
 * getters and setters of any DirectoryConfigLDAPInfo, including the one load returns, read and
 * write the same shared values. save needs all four maps to be non-null, which holds after a
 * successful load or after each map setter has been given a map.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.directory.DirectoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Instances carry no state of their own, so creating one is cheap and every instance is a view
 * over the same static configuration.
 */
public class DirectoryConfigLDAPInfo {
    public static String DOMBUILDER = "org.jdom.adapters.XercesDOMAdapter";
    
    /**
     * Each constant below is an XML element name that save uses when writing and load uses when
     * looking up children. Renaming one changes the file format, and for a mandatory setting it
     * makes existing files fail to load.
     */
    public static String AGENTDN = "AgentDN"; 
    public static String AGENTPASSWORD = "AgentPassword";
    public static String AGENTTYPE = "AgentType";
    public static String AUTHLEVEL = "AuthLevel";
    public static String AUTHMODE = "AuthMode";
    public static String CONFIG = "Config";
    public static String DSPROPERTY = "DSProperty";
    public static String DIRCONFIGLDAP = "DirConfigLDAP"; 
    public static String DNFORMAT = "DnFormat";
    public static String ENABLEAUTOCREATEGROUP = "EnableAutoCreateGroup";
    public static String ENABLEAUTOCREATEUSER = "EnableAutoCreateUser"; 
    public static String ENABLEAUTOREMOVEGROUP = "EnableAutoRemoveGroup";
    public static String ENABLEAUTOSYNC = "EnableAutoSync";
    public static String ENABLEAUTOREMOVEUSER = "EnableAutoRemoveUser";
    public static String ENABLEDYNAMICGROUPS = "EnableDynamicGroups";
    public static String ENABLEGROUPSEARCHFILTER = "EnableGroupSearchFilter";
    public static String ENABLEGROUPS = "EnableGroups";
    public static String ENABLELOGINSYNCH = "EnableLoginSynch";
    public static String ENABLESSL = "EnableSSL";
    public static String ENABLEUSERACCESSFILTER = "EnableUserAccessFilter";
    public static String ENABLEUSERPRIVACYFILTER = "EnableUserPrivacyFilter";
    public static String ENABLEMEMBERSHIPFILTER = "EnableMembershipFilter";
    public static String ENABLEWRITEBACK = "EnableWriteback";
    
    public static String GLOBALPROPERTYMAP = "GlobalPropertyMap";
    public static String GLOBALPROPERTYMAPGROUPS = "GlobalPropertyMapGroups";
    public static String GLOBALPROPERTYMAPROW = "GlobalPropertyMapRow";
    public static String GLOBALPROPERTYMAPUSERS = "GlobalPropertyMapUsers";
    public static String GROUPSEARCHFILTER = "GroupSearchFilter";
    public static String GROUPTYPE = "GroupType";
    public static String HOSTS = "Hosts";

    public static String LDAPATTRIBUTE = "LDAPAttribute";
    public static String MEMBERATTRIBUTE = "MemberAttribute";

    public static String NAMESPACEROOT = "NamespaceRoot";
    public static String OBJECTCLASS = "ObjectClass";
    public static String OBJECTDATAGROUP = "ObjectDataGroup";
    public static String OBJECTDATALIST = "ObjectDataList";
    public static String OBJECTDATALISTS = "ObjectDataLists";
    public static String OBJECTDATAUSER = "ObjectDataUser";
    public static String PORT = "Port";
    
    public static String RDNKEY = "RdnKey";
    public static String READONLY = "Readonly";
    public static String SEARCHSCOPE = "SearchScope";
    public static String SERVERTYPE = "ServerType";
    public static String SSLPORT = "SslPort";
    public static String TYPE = "Type";
    public static String USERACCESSFILTER = "UserAccessFilter";
    public static String USERPRIVACYFILTER = "UserPrivacyFilter";
    public static String USERMEMBERSHIPFILTER = "UserMembershipFilter";
    public static String VERSION = "Version";
    public static String AUTOSYNCDAYINTERVAL = "AutoSyncDayInterval";
    public static String AUTOSYNCHOUR = "AutoSyncHour";
    public static String AUTOSYNCMINUTE = "AutoSyncMinute";
	
	        
    /**
     * Scalar settings are kept as raw element text and never parsed here. Ports, schedule values
     * and flags stay strings, so callers do any conversion; the defaults load supplies for missing
     * flags are the text "false".
     */
    protected static String _Port;
    protected static String _AutoSyncDayInterval;
    protected static String _AutoSyncHour;
    protected static String _AutoSyncMinute;
    protected static String _Hosts;
    protected static String _SslPort;
    protected static String _AuthMode;
    protected static String _AuthLevel;
    protected static String _AgentType;
    protected static String _AgentDN;
    protected static String _AgentPassword;
    protected static String _NamespaceRoot;
    protected static String _SearchScope;
    protected static String _ServerType;
    protected static String _RdnKey;
    protected static String _DnFormat;
    protected static String _Version;
    protected static String _UserAccessFilter;
    protected static String _UserPrivacyFilter;
    protected static String _UserMembershipFilter;
    protected static String _GroupSearchFilter;
    protected static String _EnableSSL;
    protected static String _EnableLoginSynch;
    protected static String _EnableGroups;
    protected static String _EnableDynamicGroups;
    protected static String _EnableAutoCreateUser;
    protected static String _EnableAutoCreateGroup;
    protected static String _EnableAutoRemoveUser;
    protected static String _EnableAutoRemoveGroup;
    protected static String _EnableAutoSync;
    
    protected static String _EnableUserAccessFilter;
    protected static String _EnableGroupSearchFilter;
    protected static String _EnableUserPrivacyFilter;
    protected static String _EnableMembershipFilter;    
    protected static String _EnableWriteback;	
    
    /**
     * Global property maps: the key is a row's DSProperty value and the value is a Properties of
     * that row's element names to text. save writes only the Properties and load rebuilds the key
     * from DSProperty, so an entry whose key differs from its own DSProperty comes back under a
     * different key after a round trip.
     */
    protected static HashMap _GlobalPropertyMapUsers;
    protected static HashMap _GlobalPropertyMapGroups;
	/**
	 * Object data maps: Integer keys, each mapped to a Properties for one list entry. save casts
	 * every key to Integer, and load renumbers the entries 0, 1, 2 in file order.
	 */
	protected static HashMap _ObjectDataUser;
	protected static HashMap _ObjectDataGroup;

    /**
     * Instance accessors act on the static fields, so a value set through one instance is seen by
     * every other instance and by the static save.
     */
    public  String getPortText() { return _Port; }
    public  void setPortText(String val) { _Port=val; }

    public  String getHostsText() { return _Hosts; }
    public  void setHostsText(String val) { _Hosts=val; }

    public  String getSslPortText() { return _SslPort; }
    public  void setSslPortText(String val) { _SslPort=val; }

    public  String getAuthModeText() { return _AuthMode; }
    public  void setAuthModeText(String val) { _AuthMode=val; }

    public  String getAuthLevelText() { return _AuthLevel; }
    public  void setAuthLevelText(String val) { _AuthLevel=val; }

    public  String getAgentTypeText() { return _AgentType; }
    public  void setAgentTypeText(String val) { _AgentType=val; }

    public  String getAgentDNText() { return _AgentDN; }
    public  void setAgentDNText(String val) { _AgentDN=val; }

    public  String getAgentPasswordText() { return _AgentPassword; }
    public  void setAgentPasswordText(String val) { _AgentPassword=val; }

    public  String getNamespaceRootText() { return _NamespaceRoot; }
    public  void setNamespaceRootText(String val) { _NamespaceRoot=val; }

    public  String getSearchScopeText() { return _SearchScope; }
    public  void setSearchScopeText(String val) { _SearchScope=val; }

    public  String getServerTypeText() { return _ServerType; }
    public  void setServerTypeText(String val) { _ServerType=val; }

    public  String getRdnKeyText() { return _RdnKey; }
    public  void setRdnKeyText(String val) { _RdnKey=val; }

    public  String getDnFormatText() { return _DnFormat; }
    public  void setDnFormatText(String val) { _DnFormat=val; }

    public  String getVersionText() { return _Version; }
    public  void setVersionText(String val) { _Version=val; }

    public  String getUserAccessFilterText() { return _UserAccessFilter; }
    public  void setUserAccessFilterText(String val) { _UserAccessFilter=val; }

    public  String getUserPrivacyFilterText() { return _UserPrivacyFilter; }
    /**
     * The membership filter is optional in files: load sets it to an empty string when its element
     * is missing, while save always writes it.
     */
    public String getUserMembershipFilterText() { return _UserMembershipFilter; }

    public  void setUserPrivacyFilterText(String val) { _UserPrivacyFilter=val; }
    public void setUserMembershipFilterText(String val) { _UserMembershipFilter=val; }

	//AutoSync methods
    public  String getEnableAutoSyncText() { return _EnableAutoSync; }
    /**
     * Setting the auto-sync flag and schedule here only changes memory; nothing reaches the file
     * until save is called.
     */
    public  void setEnableAutoSyncText(String val) { _EnableAutoSync=val; }

    public  String getAutoSyncHourText() { return _AutoSyncHour; }
    public  void setAutoSyncHourText(String val) { _AutoSyncHour=val; }

    public  String getAutoSyncMinuteText() { return _AutoSyncMinute; }
    public  void setAutoSyncMinuteText(String val) { _AutoSyncMinute=val; }

    public  String getAutoSyncDayIntervalText() { return _AutoSyncDayInterval; }
    public  void setAutoSyncDayIntervalText(String val) { _AutoSyncDayInterval=val; }

    public  String getGroupSearchFilterText() { return _GroupSearchFilter; }
    public  void setGroupSearchFilterText(String val) { _GroupSearchFilter=val; }

    public  String getEnableSSLText() { return _EnableSSL; }
    public  void setEnableSSLText(String val) { _EnableSSL=val; }

    public  String getEnableLoginSynchText() { return _EnableLoginSynch; }
    public  void setEnableLoginSynchText(String val) { _EnableLoginSynch=val; }

    public  String getEnableGroupsText() { return _EnableGroups; }
    public  void setEnableGroupsText(String val) { _EnableGroups=val; }

    public  String getEnableDynamicGroupsText() { return _EnableDynamicGroups; }
    public  void setEnableDynamicGroupsText(String val) { _EnableDynamicGroups=val; }

    public  String getEnableAutoCreateUserText() { return _EnableAutoCreateUser; }
    public  void setEnableAutoCreateUserText(String val) { _EnableAutoCreateUser=val; }

    public  String getEnableAutoCreateGroupText() { return _EnableAutoCreateGroup; }
    public  void setEnableAutoCreateGroupText(String val) { _EnableAutoCreateGroup=val; }

    public  String getEnableAutoRemoveUserText() { return _EnableAutoRemoveUser; }
   public  void setEnableAutoRemoveUserText(String val) { _EnableAutoRemoveUser=val; }

    public  String getEnableAutoRemoveGroupText() { return _EnableAutoRemoveGroup; }
    public  void setEnableAutoRemoveGroupText(String val) { _EnableAutoRemoveGroup=val; }

    public  String getEnableUserAccessFilterText() { return _EnableUserAccessFilter; }
    public  void setEnableUserAccessFilterText(String val) { _EnableUserAccessFilter=val; }

    public  String getEnableGroupSearchFilterText() { return _EnableGroupSearchFilter; }
    public  void setEnableGroupSearchFilterText(String val) { _EnableGroupSearchFilter=val; }

    public  String getEnableUserPrivacyFilterText() { return _EnableUserPrivacyFilter; }
    /**
     * Files without an EnableMembershipFilter element load it as "false".
     */
    public String getEnableMembershipFilterText() { return _EnableMembershipFilter; }
    public  void setEnableUserPrivacyFilterText(String val) { _EnableUserPrivacyFilter=val; }
    public void setEnableMembershipFilterText(String val) { _EnableMembershipFilter=val; }

    public  String getEnableWritebackText() { return _EnableWriteback; }
    public  void setEnableWritebackText(String val) { _EnableWriteback=val; }

    /**
     * Returns the live shared map, not a copy. A later load clears and refills this same object
     * when it is non-null.
     */
    public  HashMap getGlobalPropertyMapUsers() { return _GlobalPropertyMapUsers; }
    /**
     * Replaces the shared map. save needs a non-null map here whose keys are Strings and whose
     * values are Properties or null.
     */
    public  void setGlobalPropertyMapUsers(HashMap val) { _GlobalPropertyMapUsers=val; }

    public  HashMap getGlobalPropertyMapGroups() { return _GlobalPropertyMapGroups; }
    public  void setGlobalPropertyMapGroups(HashMap val) { _GlobalPropertyMapGroups=val; }

	/**
	 * Returns the live shared map, which load renumbers from 0 on each call.
	 */
	public HashMap getObjectDataUser(){
		return _ObjectDataUser;
	}
	/**
	 * save casts every key of this map to Integer and every value to Properties, so other key
	 * types fail during save.
	 */
	public void setObjectDataUser(HashMap val){
		_ObjectDataUser = val;
	}
	public HashMap getObjectDataGroup(){
		return _ObjectDataGroup;
	}
	/**
	 * Same rule as the user map: Integer keys and Properties values.
	 */
	public void setObjectDataGroup(HashMap val){
		_ObjectDataGroup = val;
	}

	/**
	 * Builds a complete document from every static field and overwrites the named file. It never
	 * reads the existing file, so elements on disk that this class does not model are lost.
	 */
	public static void save(String sXMLConfigFile) throws DirectoryException {
		Document dirLDAPDocument = null;
		// The tree is DirConfigLDAP > Config > one element per setting, followed by the four map
		// sections.
		Element rootElement = new Element(DIRCONFIGLDAP);//creates root
		dirLDAPDocument = new Document(rootElement);
		Element config  = new Element(CONFIG);
 		// Scalar elements go in a fixed order, but load finds them by name with getChild, so the
 		// order only affects how the file reads.
 		config.addContent(new Element(PORT).addContent(_Port));
 		config.addContent(new Element(HOSTS).addContent(_Hosts));
 		config.addContent(new Element(SSLPORT).addContent(_SslPort));
 		config.addContent(new Element(AUTHMODE).addContent(_AuthMode));
 		config.addContent(new Element(AUTHLEVEL).addContent(_AuthLevel));
 		config.addContent(new Element(AGENTTYPE).addContent(_AgentType));
 		config.addContent(new Element(AGENTDN).addContent(_AgentDN));
 		config.addContent(new Element(AGENTPASSWORD).addContent(_AgentPassword));
 		config.addContent(new Element(NAMESPACEROOT).addContent(_NamespaceRoot));
 		config.addContent(new Element(SEARCHSCOPE).addContent(_SearchScope));
 		config.addContent(new Element(SERVERTYPE).addContent(_ServerType));
 		config.addContent(new Element(RDNKEY).addContent(_RdnKey));
 		config.addContent(new Element(DNFORMAT).addContent(_DnFormat));
 		config.addContent(new Element(VERSION).addContent(_Version));
 		config.addContent(new Element(USERACCESSFILTER).addContent(_UserAccessFilter));
 		config.addContent(new Element(USERPRIVACYFILTER).addContent(_UserPrivacyFilter));
 		config.addContent(new Element(USERMEMBERSHIPFILTER).addContent(_UserMembershipFilter));
 		config.addContent(new Element(AUTOSYNCDAYINTERVAL).addContent(_AutoSyncDayInterval));
 		config.addContent(new Element(AUTOSYNCHOUR).addContent(_AutoSyncHour));
 		config.addContent(new Element(AUTOSYNCMINUTE).addContent(_AutoSyncMinute));
 		config.addContent(new Element(GROUPSEARCHFILTER).addContent(_GroupSearchFilter));
 		config.addContent(new Element(ENABLESSL).addContent(_EnableSSL));
 		config.addContent(new Element(ENABLELOGINSYNCH).addContent(_EnableLoginSynch));
 		config.addContent(new Element(ENABLEGROUPS).addContent(_EnableGroups));
 		config.addContent(new Element(ENABLEDYNAMICGROUPS).addContent(_EnableDynamicGroups));
 		config.addContent(new Element(ENABLEAUTOCREATEUSER).addContent(_EnableAutoCreateUser));
 		config.addContent(new Element(ENABLEAUTOCREATEGROUP).addContent(_EnableAutoCreateGroup));
 		config.addContent(new Element(ENABLEAUTOREMOVEUSER).addContent(_EnableAutoRemoveUser));
 		config.addContent(new Element(ENABLEAUTOREMOVEGROUP).addContent(_EnableAutoRemoveGroup));
 		config.addContent(new Element(ENABLEUSERACCESSFILTER).addContent(_EnableUserAccessFilter));
 		config.addContent(new Element(ENABLEGROUPSEARCHFILTER).addContent(_EnableGroupSearchFilter));
 		config.addContent(new Element(ENABLEUSERPRIVACYFILTER).addContent(_EnableUserPrivacyFilter));
 		config.addContent(new Element(ENABLEMEMBERSHIPFILTER).addContent(_EnableMembershipFilter));
 		config.addContent(new Element(ENABLEAUTOSYNC).addContent(_EnableAutoSync));
 		config.addContent(new Element(ENABLEWRITEBACK).addContent(_EnableWriteback));

		{//Save the _GlobalPropertyMapUsers
			// Users section layout: GlobalPropertyMapUsers > GlobalPropertyMap > one
			// GlobalPropertyMapRow per map entry.
			Element pmap = new Element(GLOBALPROPERTYMAPUSERS);
			Element ptable = new Element(GLOBALPROPERTYMAP);
			pmap.addContent(ptable);

			// Rows come out in HashMap key order, not insertion order.
			Iterator it = _GlobalPropertyMapUsers.keySet().iterator();
			while(it.hasNext()){
				String dsprop = (String)(it.next());

				Properties pt = (Properties)_GlobalPropertyMapUsers.get(dsprop);
				// An entry with a null value produces no row at all.
				if(pt == null){
					continue;
				}

				{
					Iterator pit = pt.keySet().iterator();
					// The row is attached before its children are added. If all of a Properties'
					// values are null or empty, an empty row is still written; load reads that row
					// as a Properties without DSProperty and stores it under a null key.
					Element pTabRow = new Element(GLOBALPROPERTYMAPROW);
					ptable.addContent(pTabRow);
					while(pit.hasNext()){
 						String pname = (String)(pit.next());
 						String pval =(String)(pt.get(pname));

						// Empty values are dropped. A row {A=x, B=""} is written with only an A
						// child, so after a reload B is absent rather than empty.
						if(pval != null && !pval.equals("")){
							// The property name becomes the element name, so each key must be a
							// legal XML name. Otherwise JDOM throws while the tree is being built,
							// and that exception is not turned into a DirectoryException.
							pTabRow.addContent(new Element(pname).addContent(pval));
						}

					}
				}
			}
			config.addContent(pmap);

		}
		{//Save the _GlobalPropertyMapGroups
			// Groups section, built the same way as the users section but under
			// GlobalPropertyMapGroups.
			Element pmap = new Element(GLOBALPROPERTYMAPGROUPS);
			Element ptable = new Element(GLOBALPROPERTYMAP);
			pmap.addContent(ptable);

			// The same rules apply as for users: null values skip the row, and null or empty
			// properties are left out.
			Iterator it = _GlobalPropertyMapGroups.keySet().iterator();
			while(it.hasNext()){
				String dsprop = (String)(it.next());

				Properties pt = (Properties)_GlobalPropertyMapGroups.get(dsprop);
				if(pt == null){
					continue;
				}

				{
					Iterator pit = pt.keySet().iterator();
					Element pTabRow = new Element(GLOBALPROPERTYMAPROW);
					ptable.addContent(pTabRow);
					while(pit.hasNext()){
 						String pname = (String)(pit.next());
 						String pval =(String)(pt.get(pname));

						if(pval != null && !pval.equals("")){
							pTabRow.addContent(new Element(pname).addContent(pval));
						}

					}
				}
			}
			config.addContent(pmap);

		}
		{//Save the _ObjectDataUser
			// Object data sections use ObjectDataLists > ObjectDataList and write nothing of the
			// map key; load assigns keys by position.
			Element pmap = new Element(OBJECTDATAUSER);
			Element ptable = new Element(OBJECTDATALISTS);
			pmap.addContent(ptable);

			Iterator it = _ObjectDataUser.keySet().iterator();
			while(it.hasNext()){
				// The cast requires Integer keys; any other key type throws ClassCastException
				// here, outside the IOException handling below.
				Integer label = (Integer)(it.next());

				Properties pt = (Properties)_ObjectDataUser.get(label);
				if(pt == null){
					continue;
				}

				{
					Iterator pit = pt.keySet().iterator();
					Element pTabRow = new Element(OBJECTDATALIST);
					ptable.addContent(pTabRow);
					while(pit.hasNext()){
 						String pname = (String)(pit.next());
 						String pval =(String)(pt.get(pname));

						if(pval != null && !pval.equals("")){
							pTabRow.addContent(new Element(pname).addContent(pval));
						}

					}
				}
			}
			config.addContent(pmap);

		}
		{//Save the _ObjectDataGroup
			// Group object data follows the user object data layout exactly.
			Element pmap = new Element(OBJECTDATAGROUP);
			Element ptable = new Element(OBJECTDATALISTS);
			pmap.addContent(ptable);

			// Iteration follows HashMap key order, and that order becomes the 0-based numbering on
			// the next load.
			Iterator it = _ObjectDataGroup.keySet().iterator();
			while(it.hasNext()){
				Integer label = (Integer)(it.next());

				Properties pt = (Properties)_ObjectDataGroup.get(label);
				if(pt == null){
					continue;
				}

				{
					Iterator pit = pt.keySet().iterator();
					Element pTabRow = new Element(OBJECTDATALIST);
					ptable.addContent(pTabRow);
					while(pit.hasNext()){
 						String pname = (String)(pit.next());
 						String pval =(String)(pt.get(pname));

						if(pval != null && !pval.equals("")){
							pTabRow.addContent(new Element(pname).addContent(pval));
						}

					}
				}
			}
			config.addContent(pmap);

		}
		// Config is attached only after every section has been built, so an exception while
		// building returns before the file is opened or changed.
		rootElement.addContent(config);
			

        // write the result to file
		try {
			File originalFile = new File(sXMLConfigFile);
			// Pretty format with "\n" line breaks on every platform. Expanding empty elements
			// writes an empty setting as an open and close tag pair rather than a self-closing
			// tag.
			XMLOutputter xmloutput = new XMLOutputter();
			Format format = Format.getPrettyFormat();
			format.setLineSeparator("\n");
			format.setExpandEmptyElements(true);
            xmloutput.setFormat(format);

			// Opening the FileOutputStream truncates the existing file before any output is
			// written.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(originalFile),
                                                 "UTF-8"));
			try {
				xmloutput.output(dirLDAPDocument, writer);
			} finally {
				// Closing in finally releases the file even when output throws.
				writer.close();
			}
			// PrintWriter records write and close errors instead of throwing them. Checking the
			// flag after close turns such an error into an IOException so the catch below reports
			// it.
			if (writer.checkError()) {
				throw new IOException("Error writing config file");
			}
		}catch(IOException e){
			// Every I/O failure, such as a missing directory, becomes DirectoryException code 26
			// carrying the path and the original message.
			throw new DirectoryException(26,"Save authentication config "+sXMLConfigFile+" : Exception: " + e.getMessage());
		}
	}


   /**
    * Replaces the shared configuration from the file and returns a new instance whose accessors
    * view it. Fields are assigned one at a time, so if parsing fails partway, fields read before
    * the failure hold new values, later fields keep their old ones, and the maps may be partly
    * filled.
    */
   static public DirectoryConfigLDAPInfo load(String XMLConfigFile)  throws DirectoryException {
		DirectoryConfigLDAPInfo dcli = new DirectoryConfigLDAPInfo();
		// Existing maps are cleared in place, which also empties any reference a caller got from a
		// getter earlier. This runs before the file is opened, so even a load that fails at once
		// leaves all four maps empty.
		if(_GlobalPropertyMapGroups == null){
			_GlobalPropertyMapGroups = new HashMap();
		}else{
			_GlobalPropertyMapGroups.clear();
		}
		if(_GlobalPropertyMapUsers == null){
			_GlobalPropertyMapUsers = new HashMap();
		}else{
			_GlobalPropertyMapUsers.clear();
		}
		if(_ObjectDataGroup == null){
			_ObjectDataGroup = new HashMap();
		}else{
			_ObjectDataGroup.clear();
		}
		if(_ObjectDataUser == null){
			_ObjectDataUser = new HashMap();
		}else{
			_ObjectDataUser.clear();
		}
   
		try{
			// Parses into a Xerces DOM and converts that to JDOM; the false passed to getDocument
			// turns validation off.
			DOMBuilder builder = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
			XercesDOMAdapter xerces = new XercesDOMAdapter();
			FileInputStream in = new FileInputStream(XMLConfigFile);
			Document doc;
			try {
				doc = builder.build(xerces.getDocument(in, false));
			} finally {
				// The stream is closed as soon as parsing ends, whether or not it succeeded; the
				// JDOM tree no longer needs it.
				in.close();
			}

			Element root = doc.getRootElement();
			// The exception thrown here is caught by the outer catch and wrapped again. The caller
			// then sees "Caught Exception loading DirectoryConfigCommon xml config: Loading xml
			// config: empty config file!".
			if(root == null){
				throw new DirectoryException(26,"Loading xml config: empty config file!");
			}
			// If Config or any mandatory child is missing, getChild returns null and getText
			// throws NullPointerException, which the outer catch turns into DirectoryException 26.
			// Only the settings wrapped in their own try blocks are optional.
			Element config = root.getChild(CONFIG);

 			_Port = (config.getChild(PORT)).getText();
 			_Hosts = (config.getChild(HOSTS)).getText();
 			_SslPort = (config.getChild(SSLPORT)).getText();
 			_AuthMode = (config.getChild(AUTHMODE)).getText();
 			_AuthLevel = (config.getChild(AUTHLEVEL)).getText();
 			_AgentType = (config.getChild(AGENTTYPE)).getText();
 			_AgentDN = (config.getChild(AGENTDN)).getText();
 			_AgentPassword = (config.getChild(AGENTPASSWORD)).getText();
 			_NamespaceRoot = (config.getChild(NAMESPACEROOT)).getText();
 			_SearchScope = (config.getChild(SEARCHSCOPE)).getText();
 			_RdnKey = (config.getChild(RDNKEY)).getText();
			// ServerType is optional and defaults to "0" when its element is absent.
			try{
 				_ServerType = (config.getChild(SERVERTYPE)).getText();
			} catch(Exception eServerType){
				_ServerType = Integer.toString(0);
			}
 			_DnFormat = (config.getChild(DNFORMAT)).getText();
 			_Version = (config.getChild(VERSION)).getText();
 			_UserAccessFilter = (config.getChild(USERACCESSFILTER)).getText();
 			_UserPrivacyFilter = (config.getChild(USERPRIVACYFILTER)).getText();

			// The membership filter and the three auto-sync schedule values are optional. A file
			// lacking them loads an empty filter, a day interval of "1", and hour and minute "0".
			try{
 			_UserMembershipFilter = (config.getChild(USERMEMBERSHIPFILTER)).getText();
			} catch(Exception eMembershipFilter){
				_UserMembershipFilter = "";
			}
			try{
 			_AutoSyncDayInterval = (config.getChild(AUTOSYNCDAYINTERVAL)).getText();
			} catch(Exception eAutoSyncDayInterval){
				_AutoSyncDayInterval = "1";
			}
			try{
 			_AutoSyncHour = (config.getChild(AUTOSYNCHOUR)).getText();
			} catch(Exception eAutoSyncHour){
				_AutoSyncHour = "0";
			}
			try{
 			_AutoSyncMinute = (config.getChild(AUTOSYNCMINUTE)).getText();
			} catch(Exception eAutoSyncMinute){
				_AutoSyncMinute = "0";
			}
 			_GroupSearchFilter = (config.getChild(GROUPSEARCHFILTER)).getText();
 			_EnableSSL = (config.getChild(ENABLESSL)).getText();
 			_EnableLoginSynch = (config.getChild(ENABLELOGINSYNCH)).getText();
 			_EnableGroups = (config.getChild(ENABLEGROUPS)).getText();
 			_EnableDynamicGroups = (config.getChild(ENABLEDYNAMICGROUPS)).getText();
 			_EnableAutoCreateUser = (config.getChild(ENABLEAUTOCREATEUSER)).getText();
 			_EnableAutoCreateGroup = (config.getChild(ENABLEAUTOCREATEGROUP)).getText();
 			_EnableAutoRemoveUser = (config.getChild(ENABLEAUTOREMOVEUSER)).getText();
 			_EnableAutoRemoveGroup = (config.getChild(ENABLEAUTOREMOVEGROUP)).getText();
 			_EnableUserAccessFilter = (config.getChild(ENABLEUSERACCESSFILTER)).getText();
 			_EnableGroupSearchFilter = (config.getChild(ENABLEGROUPSEARCHFILTER)).getText();
 			_EnableUserPrivacyFilter = (config.getChild(ENABLEUSERPRIVACYFILTER)).getText();
			// Both of these flags default to "false" when their elements are missing.
			try{
 				_EnableMembershipFilter = (config.getChild(ENABLEMEMBERSHIPFILTER)).getText();
			} catch(Exception eEMF){
				_EnableMembershipFilter = Boolean.FALSE.toString();
			}
			try{
 				_EnableAutoSync = (config.getChild(ENABLEAUTOSYNC)).getText();
			} catch(Exception eEMF){
				_EnableAutoSync = Boolean.FALSE.toString();
			}
 			// EnableWriteback is mandatory, unlike the two flags above.
 			_EnableWriteback = (config.getChild(ENABLEWRITEBACK)).getText();

			/*Getting the child of property mapping*/
			/*-------------------------------------*/
			Element pmap = config.getChild(GLOBALPROPERTYMAPUSERS);
			// All four map sections are mandatory: a missing wrapper or inner table element makes
			// the next call throw, and the whole load fails.
			Element ptable = pmap.getChild(GLOBALPROPERTYMAP);
	
			List cvlist = ptable.getChildren(GLOBALPROPERTYMAPROW);
			if(cvlist != null){
				Iterator it = cvlist.iterator();
				while(it.hasNext()){
					// Each row gets a fresh Properties. Every child element becomes one property,
					// name to text, and an empty element gives an empty string.
					Properties userProperties = new Properties();
					Element cv = (Element)(it.next());
					List plist = cv.getChildren();
					if(plist != null){
						Iterator pit = plist.iterator();
						while(pit.hasNext()){
							Element pe = (Element)(pit.next());
							String pname = (pe.getName());
							String pval = (pe.getText());
							if(pname != null && pval != null){
									userProperties.setProperty(pname,pval);
							}
						}
					}
					// Rows are keyed by their DSProperty value. A row without one is stored under
					// null, and when two rows share a DSProperty only the later one remains.
					_GlobalPropertyMapUsers.put(userProperties.getProperty(DSPROPERTY),userProperties);
				}
			}

			/*Getting the child of property mapping*/
			/*-------------------------------------*/
			pmap = config.getChild(GLOBALPROPERTYMAPGROUPS);
			ptable = pmap.getChild(GLOBALPROPERTYMAP);
	
			cvlist = ptable.getChildren(GLOBALPROPERTYMAPROW);
			if(cvlist != null){
				Iterator it = cvlist.iterator();
				while(it.hasNext()){
					Properties groupProperties = new Properties();
					Element cv = (Element)(it.next());
					List plist = cv.getChildren();
					if(plist != null){
						Iterator pit = plist.iterator();
						while(pit.hasNext()){
							Element pe = (Element)(pit.next());
							String pname = (pe.getName());
							String pval = (pe.getText());
							if(pname != null && pval != null){
									groupProperties.setProperty(pname,pval);
							}
						}
					}
					// Group rows follow the same keying, so duplicate DSProperty values in this
					// section also keep only the last row.
					_GlobalPropertyMapGroups.put(groupProperties.getProperty(DSPROPERTY),groupProperties);
				}
			}

			/*Getting the child of property mapping*/
			/*-------------------------------------*/
			pmap = config.getChild(OBJECTDATAUSER);
			ptable = pmap.getChild(OBJECTDATALISTS);
	
			cvlist = ptable.getChildren(OBJECTDATALIST);
			// The counter gives each ObjectDataList its position as key: three lists become keys
			// 0, 1 and 2, whatever keys they had when saved.
			int count = 0;
			if(cvlist != null){
				Iterator it = cvlist.iterator();
				while(it.hasNext()){
					Properties userProperties = new Properties();
					Element cv = (Element)(it.next());
					List plist = cv.getChildren();
					if(plist != null){
						Iterator pit = plist.iterator();
						while(pit.hasNext()){
							Element pe = (Element)(pit.next());
							String pname = (pe.getName());
							String pval = (pe.getText());
							if(pname != null && pval != null){
									userProperties.setProperty(pname,pval);
							}
						}
					}
					_ObjectDataUser.put(new Integer(count),userProperties);
					count++;
				}
			}

			/*Getting the child of property mapping*/
			/*-------------------------------------*/
			pmap = config.getChild(OBJECTDATAGROUP);
			ptable = pmap.getChild(OBJECTDATALISTS);
	
			cvlist = ptable.getChildren(OBJECTDATALIST);
			// Reset so the group lists are also numbered from 0.
			count = 0;
			if(cvlist != null){
				Iterator it = cvlist.iterator();
				while(it.hasNext()){
					Properties groupProperties= new Properties();
					Element cv = (Element)(it.next());
					List plist = cv.getChildren();
					if(plist != null){
						Iterator pit = plist.iterator();
						while(pit.hasNext()){
							Element pe = (Element)(pit.next());
							String pname = (pe.getName());
							String pval = (pe.getText());
							if(pname != null && pval != null){
									groupProperties.setProperty(pname,pval);
							}
						}
					}
					_ObjectDataGroup.put(new Integer(count),groupProperties);
					count++;
				}
			}

			// The returned instance holds nothing itself; its use is its accessors over the static
			// fields just loaded.
			return(dcli);
		}catch(Exception e) {
			// Any failure, including the empty-root case and missing mandatory elements, becomes
			// DirectoryException 26. Only the message of the original exception is kept.
			throw new DirectoryException(26,"Caught Exception loading DirectoryConfigCommon xml config: " + e.getMessage());
		}
	}//end load
}//end class DirectoryConfigLDAPInfo
