/*
 * Turns directory-sync data into XML requests, SPARQL queries and preference reads, and runs each
 * one as a command map through the executor that shadowAccessFactory builds for the injected
 * token. Every call puts a "command" key plus one of "uri", "xml", "doc", "query" or a
 * command-specific key into a HashMap, calls create(token, map).execute(), and casts the result to
 * what that command returns. The per-server property mappings held by ldapConfig decide which
 * extra mixin elements the add and update requests carry and which variables getAllUserGroups
 * selects. Methods that write (add, update, set owner, mark inactive) log and rethrow any
 * exception. Methods that read log the exception and return null, "", false or true instead, so
 * their callers must check for those values.
 */
package com.cymelia.falcon.directory.util;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.falcon.directory.bean.FalconGroupBean;
import com.cymelia.falcon.directory.bean.FalconUserBean;
import com.cymelia.falcon.directory.service.DirectoryServiceConfig;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class LDAPRestfulUtil {
	private final String ADD_OBJECT = "/falcon/objects";
	/**
	 * The %s is an object handle. The update methods post to this URI, and getEventServerName also
	 * reads from it with a get.
	 */
	private final String UPDATE_PROPERTIES = "/object/%s/falcon/properties";
	private final String IS_LOCAL_GROUP = "/object/%s/falcon";
	private final String FALCON_SCHEMA = "/falcon/schema/classes";
	private final String FALCON_SEARCH = "/elf/search";
	private final String LDAP_CONFIG = "/elf/service/com.cymelia.falcon.directory.service.KVServiceImpl/config";
	/**
	 * The %s is a user handle. The response is read with XPATH_USER_PROVIDER, whose path spells
	 * the mixin by its full name.
	 */
	private final String USER_PROVIDER_QUERY = "/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/com.cymelia.xcm.elf.LDAPPrincipals/provider/query";
	private final String USER_RDN_QUERY = "/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/com.cymelia.xcm.elf.LDAPPrincipals/rdn/query";
	private final String XPATH_USER_PROVIDER = "/found/objects/object/com.cymelia.xcm.elf.LDAPPrincipals/provider";
	private final String XPATH_USER_RDN = "/found/objects/object/com.cymelia.xcm.elf.LDAPPrincipals/rdn";
	/**
	 * Written as the inactivatedBy value on every user that deleteUsersFromFalcon marks inactive.
	 */
	private final String STR_DEL_BY_LDAP = "FALCON Directroy Service";
	/**
	 * The %s is a mixin name with its trailing slash. It is matched against a prefix element's
	 * text as getPrefixes builds it, and the expression yields that prefix's short name attribute.
	 */
	private final String XPATH_PREFIX = "prefix[text()='%s']/@name";
	/**
	 * Read by getEventServerName from the response for an event object's handle.
	 */
	private final String XPATH_EVENTS_SERVERNAME = "/found/objects/object/directorySyncEvent/serverName";
	private final String SYSTEM_OBJECTS_PREFERENCE = "/elf/preferences/elfbase.populator/systemObjects/site";
	private final String LDAP_ADMIN_ACL_PREFERENCE = "/elf/preferences/falcon.Ldap/adminACL/site";
	
	/**
	 * Builds one executable per command map. Each method casts the execute result to the type that
	 * command returns: a Document, or an Integer for commitEvents.
	 */
	private final LDAPShadowAccessFactory shadowAccessFactory;
	/**
	 * Supplied per instance through assisted injection and passed with every command this class
	 * issues.
	 */
	private final String token;
	private final DirectoryServiceConfig ldapConfig;
	private final LDAPRdnUtil rdnUtil;
	
	/**
	 * Registered under the service implementation's category name, so this class's messages appear
	 * with that service's log output.
	 */
	protected static Logger cat = Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");

    /**
     * Guice assisted injection: the caller supplies only the token, and the factory, config and
     * rdn helper are injected.
     */
    @Inject
    public LDAPRestfulUtil(@Assisted final String token, final LDAPShadowAccessFactory shadowAccessFactory,
                                                final DirectoryServiceConfig ldapConfig, final LDAPRdnUtil rdnUtil) {
    	this.shadowAccessFactory = shadowAccessFactory;
    	this.token = token;
    	this.ldapConfig = ldapConfig;
    	this.rdnUtil = rdnUtil;
    }

    public String addNewGroupsToFalcon(FalconGroupBean group) throws Exception
    {
    	cat.info("LDAPRestfulUtil.addNewGroupsToFalcon: start adding groups ...");
    	
    	try {
        	Element eRoot = new Element("request");
        	Element eObjects = new Element("objects");
        	Element eObject = new Element("object").setAttribute("class", "com.cymelia.xcm.elf.Group");
        	Element eDisplay = new Element("com.cymelia.xcm.elf.Displayable");
        	eObject.addContent(eDisplay);
        	Element eBaseProps = new Element("com.cymelia.xcm.elf.BaseProps");
        	eObject.addContent(eBaseProps);
        	Element ePrincipals = new Element("com.cymelia.xcm.elf.Principals");
        	// Each group handle becomes a memberOf element. An empty member-of list leaves
        	// Principals empty but still present.
        	for (String GroupHandle : group.get_alMemberof()) 
        	{
        		Element eMemberof = (new Element("memberOf")).setText(GroupHandle);
            	ePrincipals.addContent(eMemberof);
        	}
        	
        	eObject.addContent(ePrincipals);
        	Element eLDAPPrincipals = new Element("com.cymelia.xcm.elf.LDAPPrincipals");
        	Element eProvider = new Element("provider").setText(group.get_sServerName());
        	eLDAPPrincipals.addContent(eProvider);
        	Element eRdn = new Element("rdn").setText(rdnUtil.formatGroupRdn(group));
        	eLDAPPrincipals.addContent(eRdn);
        	eObject.addContent(eLDAPPrincipals);
        	
        	// The aclId comes from the group ACL id configured for the group's own server. Every
        	// group added for that server gets the same ACL.
        	eObject.addContent(new Element("com.cymelia.xcm.elf.AccessControlled").addContent(new Element("aclId").setText(String.valueOf(ldapConfig.getServerBean(group.get_sServerName()).get_iGroupAclId()))));
        	HashMap<String, String> hmGroupPropMapping = ldapConfig.getServerBean(group.get_sServerName()).get_hmGroupPropMapping();
        	
        	// Each mapping key is "mixin/property", split at the first slash. For example, key
        	// "a.b.Displayable/title" gives longPropName "a.b.Displayable" and shortPropName
        	// "title". A key with no slash makes substring(0, -1) throw, and the add fails through
        	// the catch block.
        	for (String DSProp : hmGroupPropMapping.keySet()) 
        	{        		
        		String longPropName = DSProp.substring(0, DSProp.indexOf("/"));
        		String shortPropName = DSProp.substring(DSProp.indexOf("/")+1, DSProp.length());
        	
        		
        		// Reusing an existing child means a key under the Displayable or BaseProps mixin
        		// created above is merged into that element. Several keys under one mixin share
        		// one element instead of producing duplicates.
        		if (eObject.getChild(longPropName) == null)
        		{
        			eObject.addContent(new Element(longPropName));
        		}
        	
        		// The mapping's value is the key into the bean's own property map, so the
        		// directory attribute is found indirectly: mapping value first, then bean
        		// property.
        		eObject.getChild(longPropName).addContent(new Element(shortPropName).setText((String) group.get_hmProperties().get(hmGroupPropMapping.get(DSProp))));
        	}        	
        	
        	
        	
        	eObjects.addContent(eObject);
            eRoot.addContent(eObjects);
            
            cat.info("LDAPRestfulUtil.addNewGroups: " + JDOMUtil.jdomToString(eRoot));           
        	
            Map map = new HashMap();
        	map.put("command", "post");
        	map.put("uri", ADD_OBJECT);
        	map.put("xml", JDOMUtil.jdomToString(eRoot));
            
        	// The "post" command takes the request as a serialized string under "xml", unlike the
        	// update methods, which pass a Document under "doc".
        	Document result = (Document) shadowAccessFactory.create(token, map).execute();
        	
        	cat.info("LDAPRestfulUtil.addNewGroups: " + JDOMUtil.jdomToString(result));
        	// If the response has no handle attribute, ref is null and getValue throws. The catch
        	// then logs and rethrows, so no handle is ever returned for a failed add.
        	Attribute ref =  (Attribute) XPath.selectSingleNode(result, "/objects/object/@handle");
        	
	        return ref.getValue();
    	}
    	catch(Exception e)
    	{
    		cat.error(e);
    		throw e;
    	}
    }  
    
    /**
     * Posts one new User object and returns its assigned handle. It follows addNewGroupsToFalcon,
     * but carries an empty User mixin element in place of Displayable and chooses the ACL per
     * user.
     */
    public String addNewUserToFalcon(FalconUserBean user) throws Exception
    {    	
    	cat.info("LDAPRestfulUtil.addNewUserToFalcon: start adding user ...");
    	try {
	        Element eRoot = new Element("request");
	        Element eObjects = new Element("objects");
	        Element eObject = new Element("object").setAttribute("class", "com.cymelia.xcm.elf.User");
	        Element eUser = new Element("com.cymelia.xcm.elf.User");
	        
	        eObject.addContent(eUser);
	        Element eBaseProps = new Element("com.cymelia.xcm.elf.BaseProps");
	        eObject.addContent(eBaseProps);
        	Element ePrincipals = new Element("com.cymelia.xcm.elf.Principals");
        	for (String GroupHandle : user.get_alMemberof()) 
        	{
        		Element eMemberof = (new Element("memberOf")).setText(GroupHandle);
        		ePrincipals.addContent(eMemberof);            	
        	}
        	
        	eObject.addContent(ePrincipals);
        	Element eLDAPPrincipals = new Element("com.cymelia.xcm.elf.LDAPPrincipals");
        	Element eProvider = new Element("provider").setText(user.get_sServerName());
        	eLDAPPrincipals.addContent(eProvider);
        	Element eRdn = new Element("rdn").setText(rdnUtil.formatUserRdn(user));
        	eLDAPPrincipals.addContent(eRdn);
        	eObject.addContent(eLDAPPrincipals);

        	// Each call here, and the isIsolateAdmin call below, is a separate request to the
        	// preference store. A null handle (lookup failed) only matches if the member-of list
        	// itself holds null.
        	String administratorsGroupHandle = getSystemObjectHandle("administrators");
        	// isolate admin if member of local admin group
    		if (user.get_alMemberof().contains(administratorsGroupHandle) && isIsolateAdmin()) {
    			eObject.addContent(new Element("com.cymelia.xcm.elf.AccessControlled").addContent(new Element("aclId").setText(getSystemObjectHandle("adminOnlyFullACL"))));
        	} else {
        		eObject.addContent(new Element("com.cymelia.xcm.elf.AccessControlled").addContent(new Element("aclId").setText(String.valueOf(ldapConfig.getServerBean(user.get_sServerName()).get_iUserAclId()))));
        	}
        		        	
        	// Keys whose mixin is the User mixin merge into the eUser element added above, by the
        	// same getChild reuse as for groups.
        	HashMap<String, String> hmUserPropMapping = ldapConfig.getServerBean(user.get_sServerName()).get_hmUserPropMapping();
        	
        	for (String DSProp : hmUserPropMapping.keySet()) 
        	{        		
        		String longPropName = DSProp.substring(0, DSProp.indexOf("/"));
        		String shortPropName = DSProp.substring(DSProp.indexOf("/")+1, DSProp.length());
        	
        		
        		if (eObject.getChild(longPropName) == null)
        		{
        			eObject.addContent(new Element(longPropName));
        		}
        	
        		eObject.getChild(longPropName).addContent(new Element(shortPropName).setText((String) user.get_hmProperties().get(hmUserPropMapping.get(DSProp))));
        	}        	
        	
        	eObjects.addContent(eObject);
            eRoot.addContent(eObjects);
            
            cat.info("LDAPRestfulUtil.addNewUser: " + JDOMUtil.jdomToString(eRoot));           
        	
            Map map = new HashMap();
        	map.put("command", "post");
        	map.put("uri", ADD_OBJECT);
        	map.put("xml", JDOMUtil.jdomToString(eRoot));
            
        	Document result = (Document) shadowAccessFactory.create(token, map).execute();
        	
        	cat.info("LDAPRestfulUtil.addNewUser: " + JDOMUtil.jdomToString(result));
        	Attribute ref =  (Attribute) XPath.selectSingleNode(result, "/objects/object/@handle");
        	
	        return ref.getValue();
    	}
    	catch(Exception e)
    	{
    		cat.error(e);
    		throw e;
    	}
    }
    
    /**
     * Sets the owner by posting request/object/Owned/owner to the object's properties URI. The
     * ownerHandle becomes the owner element's text.
     */
    public void setOwnerToFalcon(String objectHandle, String ownerHandle) throws Exception
    {
    	try {
    		Element eRoot = new Element("request");
    		Element eObject = new Element("object");
    		Element eOwned = new Element("com.cymelia.xcm.elf.Owned");
    		Element eOwner = new Element("owner");
    		eOwner.addContent(ownerHandle);
    		eOwned.addContent(eOwner);
    		eObject.addContent(eOwned);
    		eRoot.addContent(eObject);
    		
    		cat.info("LDAPRestfulUtil.setOwnerToFalcon: " + JDOMUtil.jdomToString(eRoot));
    		String url = String.format(UPDATE_PROPERTIES, objectHandle);
    		Map map = new HashMap();
    		// This command takes a JDOM Document under "doc" rather than a string under "xml".
    		map.put("command", "postRepresenation");
    		map.put("uri", url);
    		map.put("doc", new Document(eRoot));
    		
    		shadowAccessFactory.create(token, map).execute();    		    		
    	}
    	catch(Exception e)
    	{
    		cat.error(e);
    		throw e;
    	}    	
    }
    
    
   
    
    /**
     * Posts a partial representation of an existing user to its properties URI. The request
     * carries membership deltas, the provider and rdn, and every mapped property value, not only
     * the changed ones.
     */
    public void updateUserPropToFalcon(FalconUserBean user) throws Exception
    {
    	
    	cat.debug("start updating for user ...");
    	String sUserHandle = user.get_iHandle();
    	
        try 
    	{
	        Element eRoot = new Element("request");
	        Element eObject = new Element("object");
	        Element eUser = new Element("com.cymelia.xcm.elf.User");
	        eObject.addContent(eUser);
	        
	        // Principals is sent only when there is at least one change. Example: one group to add
	        // and none to remove gives a single memberOf element with append="true". Removals
	        // carry remove="true" instead.
	        if (user.get_alMemberofAdd().size() + user.get_alMemberofRemove().size() > 0) 
	        {
	        	Element ePrincipals = new Element("com.cymelia.xcm.elf.Principals");
	        	for (String iGroupHandle : user.get_alMemberofAdd()) 
	        	{
	        		Element eMemberof = (new Element("memberOf")).setAttribute("append", "true").setText(iGroupHandle);
	        		ePrincipals.addContent(eMemberof);
	        	}	        	
	        	for (String iGroupHandle : user.get_alMemberofRemove()) 
	        	{
	        		Element eMemberof = (new Element("memberOf")).setAttribute("remove", "true").setText(iGroupHandle);
	        		ePrincipals.addContent(eMemberof);
	        	}
	        	eObject.addContent(ePrincipals);
	        }
		
	
	        Element eLDAPPrincipals = new Element("com.cymelia.xcm.elf.LDAPPrincipals");
	        Element eProvider = new Element("provider").setText(user.get_sServerName());
	        eLDAPPrincipals.addContent(eProvider);
	        Element eRdn = new Element("rdn").setText(rdnUtil.formatUserRdn(user));
	        eLDAPPrincipals.addContent(eRdn);
	        eObject.addContent(eLDAPPrincipals);
	        
	        // The same split-and-merge rule as in addNewUserToFalcon applies. A mapping key
	        // without a slash throws, and the exception is rethrown.
	        HashMap<String, String> hmUserPropMapping = ldapConfig.getServerBean(user.get_sServerName()).get_hmUserPropMapping();
        	for (String DSProp : hmUserPropMapping.keySet()) 
        	{        		
        		String longPropName = DSProp.substring(0, DSProp.indexOf("/"));
        		String shortPropName = DSProp.substring(DSProp.indexOf("/")+1, DSProp.length());
        	
        		if (eObject.getChild(longPropName) == null)
        		{
        			eObject.addContent(new Element(longPropName));
        		}
        		eObject.getChild(longPropName).addContent(new Element(shortPropName).setText((String) user.get_hmProperties().get(hmUserPropMapping.get(DSProp))));
        	}
            
            eRoot.addContent(eObject);

	        cat.info("LDAPRestfulUtil.updateUserProp: " + JDOMUtil.jdomToString(eRoot));
	        String url = String.format(UPDATE_PROPERTIES, sUserHandle);
	    	Map map = new HashMap();
	    	map.put("command", "postRepresenation");
	    	map.put("uri", url);
	    	map.put("doc", new Document(eRoot));
	    	
	    	shadowAccessFactory.create(token, map).execute();
	    	
    	}
    	catch(Exception e)
    	{
    		cat.error(e);
    		throw e;
    	}
    	
    }
    
    /**
     * Posts a partial representation of an existing group. Unlike the user update, it declares a
     * prefixes block so that the Principals and LDAPPrincipals elements can use short names.
     * Mapped mixins keep the full names given by the mapping keys.
     */
    public void updateGroupPropToFalcon(FalconGroupBean group) throws Exception
    {
    	cat.debug("start updating for group ...");
    	String sGroupHandle = group.get_iHandle().toString();
    	
        try 
    	{
	        Element eRoot = new Element("request");
	        Element ePrefixes = new Element("prefixes");
	        // Each prefix maps a short name (the name attribute) to a full mixin name with a
	        // trailing slash. The elements named "Principals" and "LDAPPrincipals" below depend on
	        // these declarations.
	        ePrefixes.addContent(new Element("prefix").setAttribute("name", "Principals").setText("com.cymelia.xcm.elf.Principals/"));
	        ePrefixes.addContent(new Element("prefix").setAttribute("name", "LDAPPrincipals").setText("com.cymelia.xcm.elf.LDAPPrincipals/"));
	        ePrefixes.addContent(new Element("prefix").setAttribute("name", "Displayable").setText("com.cymelia.xcm.elf.Displayable/"));
	        Element eObject = new Element("object");
	        // This element keeps the full Displayable name. A mapping key starting with the full
	        // Displayable name therefore merges into it, while a key starting with the short name
	        // "Displayable" would not.
	        Element eDisplay = new Element("com.cymelia.xcm.elf.Displayable");
	        eObject.addContent(eDisplay);
	        
	        if (group.get_alMemberofAdd().size() + group.get_alMemberofRemove().size() > 0) 
	        {
	        	Element ePrincipals = new Element("Principals");
	        	for (String iGroupHandle : group.get_alMemberofAdd()) 
	        	{
	        		Element eMemberof = (new Element("memberOf")).setAttribute("append", "true").setText(iGroupHandle);
	            	ePrincipals.addContent(eMemberof);
	        	}	        	
	        	for (String iGroupHandle : group.get_alMemberofRemove()) 
	        	{
	        		Element eMemberof = (new Element("memberOf")).setAttribute("remove", "true").setText(iGroupHandle);
	            	ePrincipals.addContent(eMemberof);
	        	}
	        	eObject.addContent(ePrincipals);
	        }

	        Element eLDAPPrincipals = new Element("LDAPPrincipals");
	        Element eProvider = new Element("provider").setText(group.get_sServerName());
	        eLDAPPrincipals.addContent(eProvider);
	        Element eRdn = new Element("rdn").setText(rdnUtil.formatGroupRdn(group));
	        eLDAPPrincipals.addContent(eRdn);
	        eObject.addContent(eLDAPPrincipals);

        	HashMap<String, String> hmGroupPropMapping = ldapConfig.getServerBean(group.get_sServerName()).get_hmGroupPropMapping();
        	
        	for (String DSProp : hmGroupPropMapping.keySet()) 
        	{        		
        		String longPropName = DSProp.substring(0, DSProp.indexOf("/"));
        		String shortPropName = DSProp.substring(DSProp.indexOf("/")+1, DSProp.length());
        	
        		if (eObject.getChild(longPropName) == null)
        		{
        			
        			eObject.addContent(new Element(longPropName));
                		
        		}
        	
        		eObject.getChild(longPropName).addContent(new Element(shortPropName).setText((String) group.get_hmProperties().get(hmGroupPropMapping.get(DSProp))));
        	}      

	        // Prefixes are appended before the object, so the declarations precede their use in
	        // the serialized request.
	        eRoot.addContent(ePrefixes);
            eRoot.addContent(eObject);
	        
	        cat.info("LDAPRestfulUtil.updateGroupProp: " + JDOMUtil.jdomToString(eRoot));
	        String url = String.format(UPDATE_PROPERTIES, sGroupHandle);
	    	Map map = new HashMap();
	    	map.put("command", "postRepresenation");
	    	map.put("uri", url);
	    	map.put("doc", new Document(eRoot));
	    	
	    	shadowAccessFactory.create(token, map).execute();
	    	
    	}
    	catch(Exception e)
    	{
    		cat.error(e);
    		throw e;
    	}
    	
    	
    }
    
    /**
     * Users are not removed. Each handle gets an Inactive mixin recording who inactivated it and
     * when, posted as its own request. A failure partway stops the loop: earlier handles stay
     * inactivated, and the exception is rethrown.
     */
    public void deleteUsersFromFalcon(ArrayList<String> alObjects) throws Exception
    {
    	try {    		
	    	for(String handle : alObjects)
	    	{
	    		cat.debug("start deleting users (" + handle + "), mark as inactive ...");
	    		Element eRoot = new Element("request");
	            Element eObject = new Element("object");
	            Element eInactive = new Element("com.cymelia.xcm.elf.Inactive");
	            eInactive.addContent(new Element("inactivatedBy").addContent(STR_DEL_BY_LDAP));
	    		// The formatter runs in GMT so that the literal 'Z' suffix in the pattern is
	    		// accurate. A new formatter per iteration also avoids sharing SimpleDateFormat,
	    		// which is not thread-safe.
	    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	    		eInactive.addContent(new Element("inactivatedTime").addContent(sdf.format(new Date())));
	    		eObject.addContent(eInactive);
	    		eRoot.addContent(eObject);     
	    		
	    		String url = String.format(UPDATE_PROPERTIES, handle);
	        	Map map = new HashMap();
	        	map.put("command", "postRepresenation");
	        	map.put("uri", url);
	        	map.put("doc", new Document(eRoot));	
	        	
	        	shadowAccessFactory.create(token, map).execute();
	    	}
    	}
    	catch(Exception e)
    	{
    		cat.error("LDAPRestfulUtil.deleteUsersFromFalcon met error:" + e);
    		throw e;
    	}    	
    }
    
    public void deleteGroupsFromFalcon(ArrayList<String> alObjects)
    {   	
    	cat.debug("start deleting groups ...");
    }
    
    /**
     * Reads the object and treats it as local only when no LDAPPrincipals element is found under
     * found/objects/object. Any exception yields false, the same answer as for a directory-synced
     * group.
     */
    public boolean isLocalGroup(String handle) 
    {
    	cat.debug("LDAPRestfulUtil.isLocalGroup():Start querying com.cymelia.xcm.elf.LDAPPrincipals mixin for group " + handle);
    	try 
    	{
    		Document doc;
    		String url = String.format(IS_LOCAL_GROUP, handle);
    		
    		Map map = new HashMap();
        	map.put("command", "get");
        	map.put("uri", url);
        	
        	doc = (Document) shadowAccessFactory.create(token, map).execute();   		
    		
    		Element eLDAPPrincipals = JDOMUtil.selectElement(doc, "found/objects/object/LDAPPrincipals");
    		
    		if (eLDAPPrincipals != null) {
    			return false;
    		} else {
    			cat.debug("LDAPRestfulUtil.isLocalGroup():group " + handle + " does not enable com.cymelia.xcm.elf.LDAPPrincipals mixin");
    			return true;
    		}
    	}
		catch(Exception e)
    	{
    		cat.error("LDAPRestfulUtil.isLocalGroup() met exception:" + e);
    		return false;
    	}    			
    }
    
    /**
     * Builds a prefixes element from the schema's class list: one prefix per mixin or class, named
     * by the last dotted segment. For example, name "a.b.Displayable" gives text
     * "a.b.Displayable/" with name "Displayable". Returns null on any failure.
     */
    public Element getPrefixes()
    {
    	cat.debug("LDAPRestfulUtil.getPrefixes():Start retreive Prefixes from schema");
    	try
    	{
    		Element ePrefix;
    		Element ePrefixes = new Element("prefixes");    		 		
    		ArrayList<String> alTitles = new ArrayList<String>();
    		Map map = new HashMap();
	    	map.put("command", "get");
	    	map.put("uri", FALCON_SCHEMA);
	    	Document doc = (Document) shadowAccessFactory.create(token, map).execute();
    		Element eClasses = JDOMUtil.selectElement(doc, "classes");
    		List<Element> children = eClasses.getChildren(); 
    		for (Element eChild : children) {  
	    		// The match is case-insensitive, and other child elements of classes are ignored.
	    		if(eChild.getName().equalsIgnoreCase("mixin") || eChild.getName().equalsIgnoreCase("class"))
	    		{
	    			String name = eChild.getAttributeValue("name");
	    			// A name without a dot has lastIndexOf of -1, so the whole name becomes the
	    			// title. A missing name attribute throws, and the method returns null.
	    			String title = name.substring(name.lastIndexOf(".")+1, name.length());
	    			
	    			// The first class with a given title wins. Later classes with the same last
	    			// segment get no prefix, so they cannot be resolved through XPATH_PREFIX.
	    			if (alTitles.contains(title))
	    			{
	    				cat.warn("LDAPRestfulUtil.getPrefixes():duplicate title: " + title + " for name: " + name + ", will be skipped");
	    				continue;
	    			}
	    				
	                ePrefix = new Element("prefix");
	                ePrefix.addContent(name+"/");
	                ePrefix.setAttribute("name", title);  
	                ePrefixes.addContent(ePrefix);	
	                alTitles.add(title);
	    		}
    		}

    		return ePrefixes;
    	}
    	catch(Exception e)
    	{
    		cat.error("LDAPRestfulUtil.getPrefixes() met exception:" + e);
    		return null;
    	}
    }
    
    /**
     * Pages through the principals of one server with a generated SPARQL query. Every schema class
     * gets a PREFIX line, each mapped user and group property becomes a selected variable, and the
     * query also returns rdn, provider and the rdn and provider of each group the principal
     * belongs to. Any failure, including getPrefixes returning null, yields null.
     */
    public Document getAllUserGroups(String serverName, int offset, int limit)
    {
    	try {
    		Element ePrefixes = this.getPrefixes();
    		String sPrefixes = "";
    		String prefix;
    		Iterator<Element> itPrefix = ePrefixes.getChildren().iterator();
    		
    		while(itPrefix.hasNext())
    		{
    			Element ePrefix = itPrefix.next();
    			// Each prefix element becomes a line such as "PREFIX Displayable:
    			// <a.b.Displayable/>".
    			sPrefixes += "PREFIX " + ePrefix.getAttribute("name").getValue() + ": <" + ePrefix.getText() + ">\n";
    		}
    		
    		// Preparing SPARQL header
    		String sSPARQL = "#sparqlGenQueryName \"LDAP:getAllUserGroups\"\n" + 
    		"BASE <http://localhost:8080/schema/>\n\n" + 
    		sPrefixes + "\n" +
    		"SELECT ";
    		
    		// Preparing SPARQL body
    		String sWhere = "";
    		HashMap<String, String> hmUserPropMapping = ldapConfig.getServerBean(serverName).get_hmUserPropMapping();
    		HashMap<String, String> hmGroupPropMapping = ldapConfig.getServerBean(serverName).get_hmGroupPropMapping();
    		
    		// add the mapped user properties to the query
        	for (String dsProp : hmUserPropMapping.keySet()) 
        	{        		
        		// mixinName keeps the trailing slash so it equals the prefix text from
        		// getPrefixes. Key "a.b.Displayable/title" finds prefix "Displayable", appends
        		// "?title" to SELECT, and adds "?principal Displayable:title ?title ." to the
        		// WHERE body.
        		String shortPropName = dsProp.substring(dsProp.indexOf("/")+1, dsProp.length());
        		String mixinName = dsProp.substring(0, dsProp.indexOf("/")+1);
        		prefix = JDOMUtil.selectAttribute(ePrefixes, String.format(XPATH_PREFIX, mixinName)).getValue();    		         		
        		sSPARQL += "?" + shortPropName + " ";
        		sWhere += "\n    ?principal      " + prefix + ":" + shortPropName + "    ?" + shortPropName + " .";        		
        	}
        	
        	// add the mapped group properties to the query
        	for (String dsProp : hmGroupPropMapping.keySet()) 
        	{        		
        		String shortPropName = dsProp.substring(dsProp.indexOf("/")+1, dsProp.length());
        		String mixinName = dsProp.substring(0, dsProp.indexOf("/")+1);
        		prefix = JDOMUtil.selectAttribute(ePrefixes, String.format(XPATH_PREFIX, mixinName)).getValue();
        		sSPARQL += "?" + shortPropName + " ";
        		sWhere += "\n    ?principal      " + prefix + ":" + shortPropName + "    ?" + shortPropName + " .";            		
        	}
    		
    		// The four fixed variables come after the mapped ones, so the SELECT order is user
    		// properties, group properties, then rdn, provider, memberOfRDN and memberOfProvider.
    		sSPARQL += " ?rdn ?provider ?memberOfRDN ?memberOfProvider WHERE {\n";
    		sSPARQL += sWhere;
    		
    		// home-made properties
    		sSPARQL += "\n    ?principal      LDAPPrincipals:rdn       ?rdn .\n" + 
    				"    ?principal      LDAPPrincipals:provider  ?provider .\n" + 
    				"    ?principal      a       ?mixins .\n" + 
    				"    ?principal      a                        ?className .\n" + 
    				"    ?principal      Principals:memberOf      ?memberOf .\n\n";
    		sSPARQL += 	"    ?memberOf       LDAPPrincipals:rdn       ?memberOfRDN .\n" + 
    				"    ?memberOf       LDAPPrincipals:provider  ?memberOfProvider .\n\n";
    		// serverName is placed between double quotes in the filter text. Users must not have
    		// the Inactive type on the ?mixins binding, while groups pass regardless of type.
    		sSPARQL += "    FILTER(?provider =\"" + serverName + "\"" +
    				" &&( (?className = \"com.cymelia.xcm.elf.User\" && ?mixins !='com.cymelia.xcm.elf.Inactive') || ?className = \"com.cymelia.xcm.elf.Group\" ))"; 		
    		
    		// Paging example: offset 200 and limit 100 request rows 201 to 300 of the result.
    		sSPARQL += "\n}\nOFFSET " + offset + "\nLIMIT " + limit;
    		  		
    		cat.debug(sSPARQL);
    		
    		Map map = new HashMap();
	    	map.put("command", "searchdb");
	    	// The "searchdb" command takes the query as a UTF-8 byte stream rather than a URI.
	    	map.put("query", new ByteArrayInputStream(sSPARQL.getBytes("UTF-8")));
	    	
	    	return (Document) shadowAccessFactory.create(token, map).execute(); 
	    			    	
    	}
    	catch(Exception e)
    	{
    		cat.error("LDAPRestfulUtil.sparqlSearch() met exception:" + e);
    		return null;
    	}    	
    }


    /**
     * Returns the rdn and provider of this server's users that carry the Inactive type, ordered by
     * rdn. There is no LIMIT, so all matches come back in one document, or null on failure.
     */
    public Document getInactiveUsers(String serverName)
    {
    	try {
    		// Preparing SPARQL header
    		String sSPARQL = "#sparqlGenQueryName \"LDAP:getInactiveUsers\"\n" + 
    		"BASE <http://localhost:8080/schema/>\n\n" + 
    		"PREFIX Displayable: <com.cymelia.xcm.elf.Displayable/>\n" + 
    		"PREFIX User: <com.cymelia.xcm.elf.User/>\n" + 
    		"PREFIX Principals: <com.cymelia.xcm.elf.Principals/>\n" + 
    		"PREFIX LDAPPrincipals: <com.cymelia.xcm.elf.LDAPPrincipals/>\n" + 
    		"PREFIX Inactive: <com.cymelia.xcm.elf.Inactive/>\n\n" +
    		"SELECT ";
    		
    		// Preparing SPARQL body
    		sSPARQL += " ?rdn ?provider WHERE {\n";
    		
    		// home-made properties
    		sSPARQL += "\n    ?principal      LDAPPrincipals:rdn       ?rdn .\n" + 
    				"    ?principal      LDAPPrincipals:provider  ?provider .\n" + 
    				"    ?principal      a       ?mixins .\n" + 
    				"    ?principal      a                        ?className .\n\n";
    		sSPARQL += "    FILTER(?provider =\"" + serverName + "\"" +
    				" && ?className = \"com.cymelia.xcm.elf.User\" && ?mixins =\"com.cymelia.xcm.elf.Inactive\")"; 		
    		
    		sSPARQL += "\n}\nORDER BY ?rdn\nOFFSET " + 0;
    		  		
    		cat.debug(sSPARQL);
    		
    		Map map = new HashMap();
	    	map.put("command", "searchdb");
	    	map.put("query", new ByteArrayInputStream(sSPARQL.getBytes("UTF-8")));
	    	
	    	return (Document) shadowAccessFactory.create(token, map).execute(); 
	    			    	
    	}
    	catch(Exception e)
    	{
    		cat.error("LDAPRestfulUtil.sparqlSearch() met exception:" + e);
    		return null;
    	}    	
    }
    
    /**
     * Selects the roleName of every Group whose Governance roleName is "administrators". The raw
     * result document is returned, or null on failure.
     */
    public Document getAdminGroup()
    {
    	try {
    		// Preparing SPARQL header
    		String sSPARQL = "#sparqlGenQueryName \"LDAP:getAdminGroup\"\n" + 
    		"BASE <http://localhost:8080/schema/>\n\n" + 
    		"PREFIX Principals: <com.cymelia.xcm.elf.Principals/>\n" + 
    		"PREFIX Governance: <com.cymelia.xcm.elf.Governance/>\n\n" +
    		"SELECT ";
    		
    		// Preparing SPARQL body
    		sSPARQL += " ?roleName    WHERE {\n";
    		
    		// home-made properties
    		sSPARQL += "\n    ?principal      Governance:roleName       ?roleName .\n" + 
    				"    ?principal      a                        ?className .\n\n";
    		sSPARQL += "    FILTER(?className = \"com.cymelia.xcm.elf.Group\" && ?roleName =\"administrators\" )"; 		
    		
    		sSPARQL += "\n}";
    		  		
    		cat.debug(sSPARQL);
    		
    		Map map = new HashMap();
	    	map.put("command", "searchdb");
	    	map.put("query", new ByteArrayInputStream(sSPARQL.getBytes("UTF-8")));
	    	
	    	return (Document) shadowAccessFactory.create(token, map).execute(); 
	    			    	
    	}
    	catch(Exception e)
    	{
    		cat.error("LDAPRestfulUtil.sparqlSearch() met exception:" + e);
    		return null;
    	}    	
    }
    
    /**
     * Finds active users from providers other than serverName who are members of adminGroupHandle,
     * ordered by rdn. The handle is inserted into the filter without quotes, so it must already be
     * a valid SPARQL term.
     */
    public Document getRemainingAdminUsers(String serverName, String adminGroupHandle)
    {
    	try {
    		// Preparing SPARQL header
    		String sSPARQL = "#sparqlGenQueryName \"LDAP:getRemainingAdminUsers\"\n" + 
    		"BASE <http://localhost:8080/schema/>\n\n" + 
    		"PREFIX Displayable: <com.cymelia.xcm.elf.Displayable/>\n" + 
    		"PREFIX User: <com.cymelia.xcm.elf.User/>\n" + 
    		"PREFIX Principals: <com.cymelia.xcm.elf.Principals/>\n" + 
    		"PREFIX LDAPPrincipals: <com.cymelia.xcm.elf.LDAPPrincipals/>\n" + 
    		"PREFIX Inactive: <com.cymelia.xcm.elf.Inactive/>\n\n" +
    		"SELECT ";
    		
    		// Preparing SPARQL body
    		sSPARQL += " ?rdn ?provider ?memberOf   WHERE {\n";
    		
    		// home-made properties
    		sSPARQL += "\n    ?principal      LDAPPrincipals:rdn       ?rdn .\n" + 
    				"    ?principal      LDAPPrincipals:provider  ?provider .\n" + 
    				"    ?principal      a       ?mixins .\n" + 
    				"    ?principal      a                        ?className .    ?principal      Principals:memberOf   ?memberOf.\n\n";
    		sSPARQL += "    FILTER(?provider !=\"" + serverName + "\"" +
    				" && ?className = \"com.cymelia.xcm.elf.User\" && ?mixins !=\"com.cymelia.xcm.elf.Inactive\" && ?memberOf=" + adminGroupHandle + " )"; 		
    		
    		sSPARQL += "\n}\nORDER BY ?rdn\nOFFSET " + 0;
    		  		
    		cat.debug(sSPARQL);
    		
    		Map map = new HashMap();
	    	map.put("command", "searchdb");
	    	map.put("query", new ByteArrayInputStream(sSPARQL.getBytes("UTF-8")));
	    	
	    	return (Document) shadowAccessFactory.create(token, map).execute(); 
	    			    	
    	}
    	catch(Exception e)
    	{
    		cat.error("LDAPRestfulUtil.sparqlSearch() met exception:" + e);
    		return null;
    	}    	
    }
    
    /**
     * @param userHandle
     * @return the LDAP provider of the user, or an empty string if it is not found
     */
    public String getUsersProvider(String userHandle) {
    	try
    	{
    		Document result;
    		// Reads the user's provider through the search URI. Both a missing element and any
    		// exception return "", so callers cannot tell the two cases apart.
    		String url = String.format(USER_PROVIDER_QUERY, userHandle);
    		
    		Map map = new HashMap();
        	map.put("command", "get");
        	map.put("uri", url);
        	
        	result = (Document) shadowAccessFactory.create(token, map).execute();
        	
	    	Element eProvider = JDOMUtil.selectElement(result, XPATH_USER_PROVIDER);
	    		    	
	    	if(eProvider == null) return "";	    		
	    		
	    	return eProvider.getText();
		}
		catch(Exception e)
		{
			cat.error("LDAPRestfulUtil.getUsersProvider() met exception:" + e);
			return "";
		} 
    }
    
    public String getUsersRDN(String userHandle) {
    	try
    	{
    		Document result;
    		// Same pattern as getUsersProvider, but for the rdn: "" is returned when the element
    		// is absent or the request fails.
    		String url = String.format(USER_RDN_QUERY, userHandle);
    		
    		Map map = new HashMap();
    		map.put("command", "get");
    		map.put("uri", url);
    		
    		result = (Document) shadowAccessFactory.create(token, map).execute();
    		
    		Element eRDN = JDOMUtil.selectElement(result, XPATH_USER_RDN);
    		
    		if(eRDN == null) return "";	    		
    		
    		return eRDN.getText();
    	}
    	catch(Exception e)
    	{
    		cat.error("LDAPRestfulUtil.getUsersRDN() met exception:" + e);
    		return "";
    	} 
    }
    
    
    /**
     * Update LastSyncTimeStamp for each configured LDAP server
     * @param hmLastSync
     */
    
    public boolean updateLastSyncTime(HashMap<String, String> hmLastSync)
    {
    	try
    	{
    		Document result;
    		// Cloning makes a detached deep copy. The timestamp edits below therefore leave the
    		// getConfig document unchanged, and the copy can be serialized and posted on its own.
    		Document config = ldapConfig.getConfig();
    		
    		// eConfig equals to /config/DirectoryServiceConfig
        	Element eConfig = (Element) JDOMUtil.selectElement(config, "config/DirectoryServiceConfig").clone();
        	
        	cat.info("LDAPRestfulUtil.updateLastSyncTime:  eConfig" + JDOMUtil.jdomToString(eConfig));
        	
        	Element eServerTable = (Element) eConfig.getChild("DirConfigLDAPServers");
        	List<Element> lElements = eServerTable.getChildren(); 
        	// Only servers whose ServerName is a key in hmLastSync get a new LastSyncTimeStamp.
        	// For example, a map holding only "dir1" updates that entry and leaves every other
        	// server's timestamp as it was.
        	for(Element element : lElements)
        	{
        		cat.info("LDAPRestfulUtil.updateLastSyncTime:  element " +  JDOMUtil.jdomToString(element));
        		
        		// An entry lacking the Config/BasicConfig/ServerName path throws here, and the
        		// whole update returns false without posting anything.
        		String serverName = JDOMUtil.selectElement(element, "Config/BasicConfig/ServerName").getText();
        		String lastSyncDate = hmLastSync.get(serverName);
        		
        		if(lastSyncDate != null)
        		{
        			cat.info("LDAPRestfulUtil.updateLastSyncTime: server name:" + serverName + "; lastSyncDate: " + lastSyncDate);
        			JDOMUtil.setvalue(element, "Config/BasicConfig/LastSyncTimeStamp", hmLastSync.get(serverName));
        		}        		
        	}
        	
        	cat.info("LDAPRestfulUtil.updateLastSyncTime: " + JDOMUtil.jdomToString(eConfig));
        	Map map = new HashMap();
        	map.put("command", "post");
        	map.put("uri", LDAP_CONFIG);
        	map.put("xml", JDOMUtil.jdomToString(eConfig));
        	
        	result = (Document) shadowAccessFactory.create(token, map).execute();
        	
        	// Success needs the response status text to equal "true", ignoring case. A missing
        	// status element throws and also yields false.
        	if(!JDOMUtil.selectElement(result, "service/setConfig/status").getText().equalsIgnoreCase("true"))
	    		return false;
        	
	    	return true;
    	}
		catch(Exception e)
		{
			
			cat.error("LDAPRestfulUtil.updateLastSyncTime() met exception:", e);
			
			return false;
		} 
    }
   

    /**
     * Asks the executor for up to numberOfEvents sync events and returns its document as is, or
     * null on failure.
     */
    public Document getSyncEventsDoc(int numberOfEvents){
		try
		{
			Map map = new HashMap();
    		map.put("command", "getEvents");
			map.put("numberOfEvents", numberOfEvents);
							
			return (Document) shadowAccessFactory.create(token, map).execute();
			
		
		}
		
		catch(Exception e)
		{
			
			cat.error("LDAPRestfulUtil.getSyncEventsServerHandle() met exception:" + e);
			
			return null;
		}  
    }
    
    /**
     * Commits the given events; errors are only logged.
     * 
     * @param alEvents
     */
    public void commitEvents(ArrayList<String> alEvents){
    	try
		{
			// An empty list returns before any request is built, so nothing is sent.
			if (alEvents.size() == 0)
				return;
			Element eventID;
			// Request shape: one commitEvent root with an eventID child per id, in list order.
			Element eCommitEvent = new Element("commitEvent");
			
			for(String eventId : alEvents)
			{
				eventID = new Element("eventID");
				eventID.addContent(eventId);
				eCommitEvent.addContent(eventID);
			}
			
			Map map = new HashMap();
			map.put("command", "commitEvents");
			map.put("eventsDoc", new Document(eCommitEvent));
			
			// The result is cast to Integer. A different result type throws inside the try and is
			// only logged, like any other failure.
			int i = (Integer) shadowAccessFactory.create(token, map).execute();
		}
		
    	catch(Exception e)
		{
			cat.error("LDAPRestfulUtil.commitEvents() met exception:" + e);
		} 
    }
    
    public String getEventServerName(String handle)
    {
    	try
		{
			Document result;
			Element eServerName;
			// Reads the event object through the same properties URI the updates use. The server
			// name is taken from directorySyncEvent/serverName.
			String url = String.format(UPDATE_PROPERTIES, handle);
			Map map = new HashMap();
			map.put("command", "get");
			map.put("uri", url);						
				
			result = (Document) shadowAccessFactory.create(token, map).execute();				
			eServerName = JDOMUtil.selectElement(result, XPATH_EVENTS_SERVERNAME);
			
			// When the element is missing, the full response is logged to help diagnosis, and null
			// is returned, as it is on an exception.
			if(eServerName != null)
			{
				return eServerName.getText();
			}
			else
				cat.error("LDAPRestfulUtil.getEventServerName() eServerName is null, result:" + JDOMUtil.jdomToString(result, true));
		}
		
    	catch(Exception e)
		{
			cat.error("LDAPRestfulUtil.getEventServerName() met exception:" + e);			
		} 
    	return null;
    }

    /**
     * Looks up a system object's handle in the site's systemObjects preference: the object whose
     * title element has an id attribute equal to systemObjectId. addNewUserToFalcon calls this
     * with "administrators" and "adminOnlyFullACL".
     */
    public String getSystemObjectHandle(String systemObjectId) {
    	try {
    		Map map = new HashMap();
			map.put("command", "get");
			map.put("uri", SYSTEM_OBJECTS_PREFERENCE);						
				
			Document systemObjectDoc = (Document) shadowAccessFactory.create(token, map).execute();
			
			// The id is placed between single quotes in the XPath. An id containing a single quote
			// breaks the expression, which is caught and yields null.
			String systemObjectHandle = JDOMUtil.selectAttributeValue(systemObjectDoc, "/preferences/objects/object[title[@id='" + systemObjectId + "']]/@handle", null);
			if(systemObjectHandle != null) {
				return systemObjectHandle;
			} else {
				cat.error("LDAPRestfulUtil.getSystemObjectHandle() systemObjectHandle is null, result:" + JDOMUtil.jdomToString(systemObjectDoc, true));
			}
    	}
		catch(Exception e) {
			cat.error("LDAPRestfulUtil.getSystemObjectHandle() met exception:" + e);			
		} 
    	return null;
    	
    }
    
    /**
     * Reads the isolateAdmin preference, defaulting to "true" when the element is absent.
     * Boolean.valueOf returns true only for "true" in any case, so any other text means false.
     */
    public boolean isIsolateAdmin() {
		try {
			Map map = new HashMap();
			map.put("command", "get");
			map.put("uri", LDAP_ADMIN_ACL_PREFERENCE);						
				
			Document adminAclPrefDoc = (Document) shadowAccessFactory.create(token, map).execute();
			
			boolean isIsolateAdmin = Boolean.valueOf(JDOMUtil.ref(adminAclPrefDoc, "/preferences/isolateAdmin", "true"));
			
			return isIsolateAdmin;
		}
    	catch(Exception e)
		{
			cat.error("LDAPRestfulUtil.isIsolateAdmin() met exception:" + e);			
		} 
    	// After an exception the method answers true, so admin users still get the admin-only ACL
    	// when the preference cannot be read.
    	return true;
    }
}
