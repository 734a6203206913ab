/*
 * Opens and holds one JNDI LDAP context to a directory server, and uses it to read users and
 * groups as LDAPObjectBean objects, to resolve group membership, and to create, edit and delete
 * user entries. Connection settings come either from explicit constructor arguments or from the
 * ServerBean configured under a server name. connect should return 0 before any other method is
 * used, since every read and write goes through the shared _ctx. Searches are built from the
 * server bean's object classes, member attributes, namespace root and optional user access filter.
 * Results pass through fillAttributes and checkRdnDomain so that only DNs inside the configured
 * scope are kept. Writes address entries as uid=<name> under the namespace root and turn LDAP
 * errors into WebUserException message keys via getErrorCode.
 */
package com.cymelia.falcon.directory.DSServer;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.falcon.directory.bean.LDAPObjectBean;
import com.cymelia.falcon.directory.bean.LDAPObjectBeanProvider;
import com.cymelia.falcon.directory.bean.ServerBean;
import com.cymelia.falcon.directory.service.DirectoryServiceConfig;
import com.cymelia.falcon.directory.service.DirectoryServiceSyncFactory;
import com.cymelia.falcon.directory.util.LDAPRdnUtil;
import com.cymelia.falcon.directory.util.LdapConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.Rdn;

import org.apache.log4j.Logger;

public class DirectoryServer {


	
	/**
	 * Set from the assisted "token" argument of the config-based constructor; the host/port
	 * constructor leaves it null.
	 */
	protected String token;
	
	/**
	 * Single LDAP context shared by every read and write, assigned by getConnection on each
	 * successful connect. Request controls set on it, such as paging, apply to all later
	 * operations until they are cleared.
	 */
	protected LdapContext _ctx = null;
	protected String _sServerName;
	protected String _sPrincipal;
	protected String _sCredentials;
	/**
	 * Primary URL first, then the fallbacks in their configured order; getConnection tries them in
	 * this order.
	 */
	protected String[] _sProviderURLs;
	/**
	 * Search base for every query, the parent DN for created users, and the scope boundary used by
	 * checkRdnDomain.
	 */
	protected String _sNamespaceRoot;
	/**
	 * Optional extra filter component, kept without its outer parentheses. When it is non-blank it
	 * is ANDed into every search, and it changes how parent groups and group members are resolved.
	 */
	protected String _sUserFilter;
	protected boolean _bAnonymous = false;
	protected boolean _bSSL = false;

	/**
	 * True selects subtree scope. False selects one-level scope and also makes checkRdnDomain
	 * reject DNs that are not directly under the namespace root.
	 */
	protected boolean _bSubtreeSearch = true;

	/**
	 * Null when the host/port constructor is used, in which case getAllParentGroups returns an
	 * empty list.
	 */
	protected ServerBean _serverBean = null;
	protected EventDirContext _eventContext = null;
	
	//Injectable instances
	protected LDAPObjectBeanProvider  ldapObjectBeanProvider;
	protected DirectoryServiceSyncFactory serviceSyncFactory;
	private LDAPRdnUtil rdnUtil;
	private DirectoryServiceConfig ldapConfig;
	
	protected static Logger cat = Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");
	
	
	public DirectoryServer() {
		
	}
   
    @AssistedInject
    public DirectoryServer(@Assisted("host")String sHost, @Assisted int iPort,@Assisted("fallbackhost") String sFallbackHost,
				    		@Assisted("principal")String _sPrincipal, @Assisted("credential") String _sCredentials,@Assisted("anonymous") boolean _bAnonymous,@Assisted("ssl")boolean _bSSL,
				    		LDAPRdnUtil rdnUtil) {
 		_sProviderURLs = getProviderURLs(sHost, iPort, sFallbackHost);
		this._sPrincipal = _sPrincipal;
		this._sCredentials = _sCredentials;
		this._bAnonymous = _bAnonymous;
		this._bSSL = _bSSL;
		this.rdnUtil = rdnUtil;
    }
   
    /**
     * Loads every setting from the ServerBean configured under serverName.
     * ldapConfig.getServerBean must return a bean for that name, because the following lines
     * dereference it.
     */
    @AssistedInject
    public DirectoryServer(@Assisted("token") String token,@Assisted("servername")String serverName, DirectoryServiceConfig ldapConfig,
    		LDAPObjectBeanProvider ldapObjectBeanProvider,DirectoryServiceSyncFactory serviceSyncFactory,LDAPRdnUtil rdnUtil) {
    	
    	this.token = token;
    	this.ldapConfig=ldapConfig;
    	
		_serverBean = ldapConfig.getServerBean(serverName);
				
		_sServerName = serverName;
		// Host, port and the comma-separated fallback hosts become the ordered URL list.
		_sProviderURLs = getProviderURLs(_serverBean.get_sHosts(), _serverBean.get_iPort(), _serverBean.get_sFallbackHost());
		_sPrincipal = _serverBean.get_sAgentDN();
		_sCredentials = _serverBean.get_sAgentPassword();
		_bAnonymous = _serverBean.is_bAnonymous();
		_bSSL = _serverBean.is_bEnableSSL();
		_sNamespaceRoot = _serverBean.get_sNamespaceRoot();
		_bSubtreeSearch = _serverBean.is_bEnableSubtreeSearch();
		this.ldapObjectBeanProvider = ldapObjectBeanProvider;
		this.serviceSyncFactory = serviceSyncFactory;

		_sUserFilter = ldapConfig.getServerBean(_sServerName).get_sUserAccessFilter();
		this.rdnUtil = rdnUtil;
    }
    
    /**
     * Returns 5 without any network call when no URL is configured, or when a non-anonymous bind
     * has a null or empty principal or credential. Otherwise it returns getConnection's code,
     * where 0 means _ctx is open.
     */
    public int connect(){
		if (_sProviderURLs == null || _sProviderURLs.length == 0)
			return 5;
		if (_bAnonymous == false) {
			if (_sPrincipal == null || 
					_sPrincipal.length() == 0 || 
					_sCredentials == null || 
					_sCredentials.length() == 0)
				return 5;
		}

		return getConnection();		
	}
    
    
    
    /**
     * Binds with simple authentication, trying each provider URL in order. Codes 0 (connected), 1
     * (authentication rejected), 2 (name not found) and 4 (any other NamingException) return at
     * once. A CommunicationException (3) or any other exception (256) moves on to the next URL, so
     * when every URL fails the code of the last attempt is returned; for example, primary and
     * fallback both unreachable gives 3.
     */
    private int getConnection(){
		int iResult = 256;
        Hashtable<String,String> env = new Hashtable<String,String>();

        // The LDAP provider bundled with the JDK.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "Simple" );
        // Anonymous mode puts no principal or credentials into the environment.
        if (_bAnonymous == false) {
            env.put(Context.SECURITY_PRINCIPAL, _sPrincipal);
            env.put(Context.SECURITY_CREDENTIALS, _sCredentials);
        }

        if (_bSSL)
            env.put(Context.SECURITY_PROTOCOL, "ssl");
        // Only the config-based constructor sets a server name. The attribute named for that
        // server type is then returned as byte[] rather than String, as JNDI does for names listed
        // in java.naming.ldap.attributes.binary.
        if(_sServerName!=null)
			env.put("java.naming.ldap.attributes.binary", LdapConstant.getGUIDAtrr(ldapConfig.getServerBean(_sServerName).get_iServerType()));
        // try each provider URL in turn; only communication failures move on to the next one
        for( String sProviderURLs: _sProviderURLs) {
        try {
            // The same env table is reused for every attempt, so only the URL changes between
            // them.
            env.put(Context.PROVIDER_URL, sProviderURLs);
            
            _ctx = new InitialLdapContext(env, null);
            
            if (_ctx != null)
            	{
            		iResult = 0;
            		return iResult;
            	}
            }
			catch(AuthenticationException ae)
	        {
				cat.debug("DirectoryServer.getConnection: AuthenticationException: " + ae.getMessage());
				System.err.println(ae);
	            iResult = 1;
	            return iResult;
	        }
	        catch(NameNotFoundException nnfe)
	        {
	        	cat.debug("DirectoryServer.getConnection:NameNotFoundException: " + nnfe.getMessage());
	            System.err.println(nnfe);
	            iResult = 2;
	            return iResult;
	        }
	        catch(CommunicationException ce)
	        {
	        	cat.error("DirectoryServer.getConnection:CommunicationException: " + ce.getMessage());
	        	System.err.println(ce);
	            ce.getRootCause();
	            iResult = 3;
	            continue;
	        }
	        catch(NamingException ne)
	        {
	        	cat.debug("DirectoryServer.getConnection:NamingException: " + ne.getMessage());
	        	System.err.println(ne);
	            iResult = 4;
	            return iResult;
	        }
	        catch(Exception e)
	        {
	        	cat.error("DirectoryServer.getConnection: Exception: " + e.getMessage());
	        	System.err.println(e);
	            iResult = 256;
	        }
		}
        return iResult;
    }
    
    private String[] getProviderURLs(String sHost, int iPort, String sFallbackHosts){
    	ArrayList<String> alProviderURLs = new ArrayList<String>();
    	alProviderURLs.add("ldap://" + sHost.trim() + ":" + iPort);
    	if(sFallbackHosts.trim().length()>0){
    		for(String fallbackHost: sFallbackHosts.split(",")){
		    	// A fallback entry whose text already ends with the port digits is used as
		    	// written, so the port is not appended twice.
		    	if(fallbackHost.trim().endsWith(String.valueOf(iPort)))
		    		alProviderURLs.add("ldap://" + fallbackHost.trim() );
		    	else
		    		alProviderURLs.add("ldap://" + fallbackHost.trim()+ ":" + iPort);
    		}
    	}
    	return alProviderURLs.toArray( new String[alProviderURLs.size()] );
    }

    /**
     * Errors while closing are printed and swallowed, and _ctx keeps its reference afterwards.
     */
    public void close()
	{
		try
		{
			if( _ctx != null)
			{
				_ctx.close();
			}
		}
		catch(Exception e)
		{
			System.err.println(e);
		}
	}

    public ArrayList<String> getAllParentForUser(String sChildDN) throws NamingException{
    	return getAllParentGroups(sChildDN,true);
    }
    
    
    public ArrayList<String> getAllParentForGroup(String sChildDN) throws NamingException{
    	return getAllParentGroups(sChildDN,false);
    }
    
    /**
     * Chooses how to find the groups that contain sChildDN: either search for groups whose member
     * attribute equals the DN, or read the child's own memberOf-style attribute. The search is
     * used when a user access filter is set, so that parent groups must also pass it, or when no
     * memberOf attribute is configured for that kind of entry. Without a server bean it returns an
     * empty list.
     */
    private ArrayList<String> getAllParentGroups(String sChildDN,boolean isUser) throws NamingException {
    	if(_serverBean!=null){
	    	boolean bUserFiler = (_sUserFilter!=null && _sUserFilter.trim().length()>0);
	    	if(isUser){
	    		if(bUserFiler ||_serverBean.get_sUserMemberOfAttribute() == null ||
					_serverBean.get_sUserMemberOfAttribute().length() == 0){
					return getParentGroups(sChildDN);
				} else {
					return getParentGroupsByAttr(sChildDN, _serverBean.get_sUserMemberOfAttribute());
				}
	    		
	    	}else{
	    		if(bUserFiler ||_serverBean.get_sGroupMemberOfAttribute() == null ||
    				_serverBean.get_sGroupMemberOfAttribute().length() == 0){
    				return getParentGroups(sChildDN);
    			} else {
    				return getParentGroupsByAttr(sChildDN, _serverBean.get_sGroupMemberOfAttribute());
    			}
	    	}
    	}
    	return new ArrayList<String>();
    }
    
    /**
     * Searches under the namespace root for group entries whose member attribute equals sChildDN,
     * and returns their full DNs in the order the server sends them.
     */
    private ArrayList<String> getParentGroups(String sChildDN) throws NamingException{
    	// Escapes the DN for use as a filter value. Backslashes are doubled first, so the
    	// backslashes added by the hex escapes below are not doubled again. Example: cn=x(1)
    	// becomes cn=x\281\29.
    	sChildDN = sChildDN.replaceAll("\\\\", "\\\\\\\\");
    	sChildDN = sChildDN.replace("*", "\\2a").replace("(", "\\28").replace(")", "\\29");
    	
    	ArrayList<String> alGroups = new ArrayList<String>();
        SearchControls searchCtx = new SearchControls();
        if(_bSubtreeSearch)
        	searchCtx.setSearchScope(SearchControls.SUBTREE_SCOPE);
        else
        	searchCtx.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        
        searchCtx.setReturningAttributes(null);
        String searchFilter;
        // With a user filter the result is (&(objectClass=G)(M=DN)(F)); without one the last
        // clause is left out.
        if(_sUserFilter!=null && _sUserFilter.trim().length()>0)
        	searchFilter = "(&(objectClass="+_serverBean.get_sGroupObjectClass()+")("+ _serverBean.get_sGroupMemberAttribute()+"="+sChildDN+")("+_sUserFilter+"))";
        else
        	searchFilter = "(&(objectClass="+_serverBean.get_sGroupObjectClass()+")("+ _serverBean.get_sGroupMemberAttribute()+"="+sChildDN+"))";
            String searchBase = _sNamespaceRoot; 
            NamingEnumeration entries = _ctx.search(searchBase, searchFilter, searchCtx);
            boolean hasMore = entries.hasMoreElements(); 
            while (hasMore) {
                SearchResult sr = (SearchResult)entries.next();
                alGroups.add(sr.getNameInNamespace());
                hasMore = entries.hasMoreElements();
            }
            return alGroups;
    }
    
    
    /**
     * Reads the named attribute from the child entry and returns each value that checkRdnDomain
     * accepts. If the entry lacks the attribute, get returns null, and the NullPointerException
     * raised on it is caught below, giving an empty list.
     */
    private ArrayList<String> getParentGroupsByAttr(String sChildDN,String sMemeberofAttr) throws NamingException{
    	ArrayList<String> alGroups = new ArrayList<String>();
    	try{
	        Attribute attrMemberOf = _ctx.getAttributes(sChildDN).get(sMemeberofAttr);
	        if (attrMemberOf.size() > 0){
	        	NamingEnumeration ne = attrMemberOf.getAll();
	        	boolean hasMore = ne.hasMoreElements();
	        	while (hasMore)
				{
					String sGroup = ne.next().toString();
					if(checkRdnDomain(sGroup))
						alGroups.add(sGroup);
					hasMore = ne.hasMoreElements();
				}
	        }
    	} catch(NullPointerException npe){
    		
    	}
    	return alGroups;
    	
    }
    
    /**
     * Keeps only the member DNs that still match the user access filter, checking each one first
     * as a user and then as a group, so each member costs one or two searches. It removes from a
     * copy while iterating the original, which leaves the caller's list untouched and avoids
     * concurrent modification. Each duplicate occurrence removes one copy, so failing duplicates
     * all disappear.
     */
    public ArrayList<String> getFilteredChildren(ArrayList<String> alMember){
    	ArrayList<String> alResult = (ArrayList<String>)alMember.clone();
    	for(String childRDN: alMember){
    		ArrayList<String> alFilteredRdn = null;
    		alFilteredRdn = getFilteredUsers(rdnUtil.getRdnfromDN(childRDN));
    		if(alFilteredRdn.size() == 0){
    			alFilteredRdn = getFilteredGroups(rdnUtil.getRdnfromDN(childRDN));
	    		if(alFilteredRdn.size() == 0)
	    			alResult.remove(childRDN);
    		}
    	}
    	return alResult;
    }
   
    /**
     * Returns null when the entry does not exist.
     */
    public LDAPObjectBean getUser(String rdn) throws NamingException{
    	return getItemBean(rdn, true);
    }

    /**
     * When a user filter is set, members that fail it are dropped from the group's member list.
     */
    public LDAPObjectBean getGroup(String rdn) throws NamingException{
    	LDAPObjectBean itemBean = getItemBean(rdn, false);
    	if(itemBean!=null && _sUserFilter!=null && _sUserFilter.trim().length()>0)
    		itemBean.set_alMember(getFilteredChildren(itemBean.get_alMember()));
    	return itemBean;
    }
    
    /**
     * Reads every attribute of the entry at rdn (a full DN) and fills a bean. When no memberOf
     * values were collected, parents are found through getAllParentGroups; this always happens
     * with a user filter, because fillAttributes skips memberOf then. A missing entry gives null,
     * and other naming errors propagate.
     */
    private LDAPObjectBean getItemBean(String rdn, boolean isUser) throws NamingException{
    	try {
			LDAPObjectBean itemBean  = new LDAPObjectBean();
				itemBean.set_sRDN(rdn);
				itemBean.set_sServerName(_sServerName);
				itemBean.setUser(isUser);
				
				Attributes attrMembers = _ctx.getAttributes(rdn);
				if (attrMembers.size() > 0) {
					itemBean=fillAttributes(itemBean,attrMembers);
				}
				if(itemBean.get_alMemberof().size() == 0) {
					ArrayList<String> alParents = getAllParentGroups(itemBean.get_sRDN(), isUser);
					itemBean.set_alMemberof(alParents);
				}
			   return itemBean; 
		} catch (NameNotFoundException e) {
			cat.info("DirectoryServer.getItemBean: "+rdn+" not found, may be deleted");
			return null;
		}catch (NamingException e) {
			throw e;
		} 
    }

    
    /**
     * An empty search string yields just the object-class filter, so every user under the
     * namespace root is returned, subject to the user filter.
     */
    public ArrayList<LDAPObjectBean> getAllUsers() {
    	return searchUser("");
    }
    
    public ArrayList<LDAPObjectBean> searchUser(String searchString) {
    	return searchUserGroup(searchString, true);
    }
    
    public ArrayList<LDAPObjectBean> searchGroup(String searchString) {
    	return searchUserGroup(searchString, false);
    }
    
    
    
    /**
     * Runs one unpaged search for users or groups and builds a bean from each result's attributes.
     * searchString is inserted raw as a filter component, without its outer parentheses. Example:
     * user class person, searchString cn=jo* and user filter ou=staff give
     * (&(&(objectClass=person)(cn=jo*))(ou=staff)). Any exception is logged and the beans built so
     * far are returned. Unlike getItemBean, no fallback parent-group search is made.
     */
    private ArrayList<LDAPObjectBean> searchUserGroup(String searchString,boolean isUser) {
        ArrayList<LDAPObjectBean> alItembeans = new ArrayList<LDAPObjectBean>();
        try {
	        SearchControls searchCtx = new SearchControls();
	        if(_bSubtreeSearch)
	        	searchCtx.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        else
	        	searchCtx.setSearchScope(SearchControls.ONELEVEL_SCOPE);
	        searchCtx.setReturningAttributes(null);
	        String searchFilter = null;
	        if(isUser){
	        	if(!searchString.isEmpty())
	        		searchFilter= "(&(objectClass="+_serverBean.get_sUserObjectClass()+")("+searchString+"))";
	        	else
	        		searchFilter = "(objectClass="+_serverBean.get_sUserObjectClass()+")";
	        }else{
	        	if(!searchString.isEmpty())
	        		searchFilter= "(&(objectClass="+_serverBean.get_sGroupObjectClass()+")("+searchString+"))";
	        	else
	        		searchFilter = "(objectClass="+_serverBean.get_sGroupObjectClass()+")";
	        }
	        if(_sUserFilter!=null && _sUserFilter.trim().length()>0) 
	        	searchFilter = "(&"+searchFilter +"("+_sUserFilter+"))";
		   	 cat.info("DirectoryServer: searchUserGroup -- searchFilter="+searchFilter);
		            String searchBase = _sNamespaceRoot; 
		            NamingEnumeration entries = _ctx.search(searchBase, searchFilter, searchCtx);
		            while ( entries.hasMoreElements()) { 
		                LDAPObjectBean itemBean = new LDAPObjectBean();
		                boolean bSkip = false;
		                SearchResult sr = (SearchResult)entries.next();
		                // Removes the space after each comma that is not preceded by a backslash.
		                // So cn=A, ou=B becomes cn=A,ou=B, while an escaped cn=A\, B keeps its
		                // space.
		                itemBean.set_sRDN(sr.getNameInNamespace().replaceAll("(?<!\\\\)(, )", ","));
		                itemBean.set_sServerName(_sServerName);
		                itemBean.setUser(isUser);
		                Attributes attributess = sr.getAttributes();
		                if (attributess.size() > 0){
		                	itemBean=fillAttributes(itemBean,attributess);
		                }
		                alItembeans.add(itemBean);
		            }
        }
        catch (Exception e) {
        	cat.info("DirectoryServer: searchUserGroup -- "+e);
		}
        return alItembeans;
    }
    
    public ArrayList<String> getFilteredUsers(){
    	return getFilteredUserGroup(true);
    }
    
    public ArrayList<String> getFilteredGroups(){
    	return getFilteredUserGroup(false);
    }
    
    public ArrayList<String> getFilteredUsers(String rdn){
    	return getFilteredUserGroup(true,rdn);
    }
    
    public ArrayList<String> getFilteredGroups(String rdn){
    	return getFilteredUserGroup(false,rdn);
    }
    
    /**
     * Collects the DNs of all users or groups matching the object class and user filter, reading
     * them with the LDAP paged results control in pages of 1000. The empty returning-attributes
     * array asks for names only. The same search is repeated with the previous response's cookie
     * until JNDI reports a null cookie, which marks the last page. On error the DNs gathered so
     * far are returned.
     */
    private ArrayList<String> getFilteredUserGroup(boolean isUser){
    	ArrayList<String> alRdns = new ArrayList<String>();
		 try {
	        SearchControls searchCtx = new SearchControls();
	        if(_bSubtreeSearch)
	        	searchCtx.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        else
	        	searchCtx.setSearchScope(SearchControls.ONELEVEL_SCOPE);
	        String returnAttr[] = {};
	        searchCtx.setReturningAttributes(returnAttr);
	        String searchFilter = null;
	        if(isUser){
	        		searchFilter = "(objectClass="+_serverBean.get_sUserObjectClass()+")";
	        }else{
	        		searchFilter = "(objectClass="+_serverBean.get_sGroupObjectClass()+")";
	        }
	        if(_sUserFilter!=null && _sUserFilter.trim().length()>0) 
	        	searchFilter = "(&"+searchFilter +"("+_sUserFilter+"))";
		   	 cat.info("DirectoryServer: getFilteredUserGroup -- searchFilter="+searchFilter);
		    String searchBase = _sNamespaceRoot;
		    int pageSize = 1000;
		    byte[] cookie = null;
		    NamingEnumeration entries;
		    int total = 0;
		    // The control is marked critical, so a server that does not support paging rejects the
		    // search instead of ignoring the control.
		    _ctx.setRequestControls(new Control[]{ new PagedResultsControl(pageSize, true)});
		    do {
		        entries = _ctx.search(searchBase, searchFilter, searchCtx);
		        //   now process the Search Result
		        while ( entries.hasMoreElements()) { 
		        	SearchResult sr = (SearchResult)entries.next();
		        	String rnd = sr.getNameInNamespace().replaceAll("(?<!\\\\)(, )", ",");
		        	alRdns.add(rnd);
		            }
		        // Only the PagedResultsResponseControl is read, and its cookie replaces the
		        // previous one.
		        Control[] controls = _ctx.getResponseControls();
		        if (controls != null) {
		            for (int i = 0; i < controls.length; i++) {
		                if (controls[i] instanceof PagedResultsResponseControl) {
		                    PagedResultsResponseControl prrc =
		                        (PagedResultsResponseControl)controls[i];
		                    total = prrc.getResultSize();
		                    cookie = prrc.getCookie();
		                    if(cookie!=null)
		                    	System.err.println("DirectoryServer: getFilteredUserGroup: cookie " + cookie.toString() + ";filter="+searchFilter );
		                }
		            }
		        }
		        // The next request carries the cookie so the server continues where the last page
		        // ended.
		        _ctx.setRequestControls(new Control[]{ new PagedResultsControl(pageSize,cookie, true)});
		    } while (cookie != null);
		     
		 } catch (Exception e) {
			cat.info("DirectoryServer: getFilteredUserGroup (without specific rdn)-- "+e);
		} finally {
			try {
				// Request controls stay on the shared _ctx until cleared, so this reset keeps
				// later operations from being paged.
				_ctx.setRequestControls(null);
			} catch (Exception ce) {
				cat.info("DirectoryServer: getFilteredUserGroup (without specific rdn)-- "+ce);
			}
		} 
        return alRdns;
    }
    
    /**
     * Returns the DNs of users or groups that match a given RDN clause, the object class and the
     * user filter, in one unpaged search; getFilteredChildren treats an empty result as failing
     * the filter. The characters *, ( and ) in rdn are hex-escaped, so cn=a(b) becomes the clause
     * (cn=a\28b\29). A null rdn drops that clause.
     */
    private ArrayList<String> getFilteredUserGroup(boolean isUser,String rdn){
    	ArrayList<String> alRdns = new ArrayList<String>();
		 try {
	        SearchControls searchCtx = new SearchControls();
	        if(_bSubtreeSearch)
	        	searchCtx.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        else
	        	searchCtx.setSearchScope(SearchControls.ONELEVEL_SCOPE);
	        String returnAttr[] = {};
	        searchCtx.setReturningAttributes(returnAttr);
	        String searchFilter = null;
	        if(isUser){
	        	searchFilter = "(objectClass="+_serverBean.get_sUserObjectClass()+")";
	        }else{
	        	searchFilter = "(objectClass="+_serverBean.get_sGroupObjectClass()+")";
	        }
	        if(rdn!=null)
	        		searchFilter = "(&"+searchFilter +"("+rdn.replace("*", "\\2a").replace("(", "\\28").replace(")", "\\29")+"))";
	        if(_sUserFilter!=null && _sUserFilter.trim().length()>0) 
	        	searchFilter = "(&"+searchFilter +"("+_sUserFilter+"))";
		   	 cat.info("DirectoryServer: getFilteredUserGroup -- searchFilter="+searchFilter);
		 	    String searchBase = _sNamespaceRoot; 
		 	    NamingEnumeration entries = _ctx.search(searchBase, searchFilter, searchCtx);
		 	    while ( entries.hasMoreElements()) { 
		 	        SearchResult sr = (SearchResult)entries.next();
		 	       String rnd = sr.getNameInNamespace().replaceAll("(?<!\\\\)(, )", ",");
		 	       alRdns.add(rnd);
		 	     }
		 } catch (Exception e) {
			cat.info("DirectoryServer: getFilteredUserGroup -- "+e);
		} 
        return alRdns;
    }
    
    public void persistentSearch() throws Exception{
  	}
    
    /**
     * Copies LDAP attributes into the bean. Without a user filter, memberOf values that pass
     * checkRdnDomain go into alMemberof; with a filter they are skipped, which leaves parent
     * lookup to a search. For groups, member values that pass checkRdnDomain go into alMember in
     * both cases. Any exception is logged and the partly filled bean is returned.
     */
    protected LDAPObjectBean fillAttributes(LDAPObjectBean itemBean,Attributes attributess){
    	try {
    		HashMap<String,String> hmPropertyMaps;
    		if(_sUserFilter ==null || _sUserFilter.trim().length()==0){  
    			if(itemBean.isUser()){
    				hmPropertyMaps=ldapConfig.getServerBean(_sServerName).get_hmUserPropMapping();
    				// the attribute value is the rdn of group, we can get the Memberof attribute via reading LDAP server or read from the attribute collection.
    				String memberOf = _serverBean.get_sUserMemberOfAttribute();
    				if(memberOf!=null && memberOf.length()!=0){
	    				Attribute attr = attributess.get(memberOf);
	    				if(attr!=null){
	    					NamingEnumeration ne = attr.getAll();
	    					while(ne.hasMore()){
	    						String rdn = ne.next().toString().trim();
	    						if(checkRdnDomain(rdn))
	    							itemBean.get_alMemberof().add(rdn);
	    					}
	    				}
    				}
    			}else{
    				hmPropertyMaps=ldapConfig.getServerBean(_sServerName).get_hmGroupPropMapping();
    				String memberOf = _serverBean.get_sGroupMemberOfAttribute();
    				if(memberOf!=null && memberOf.length()!=0){
	    				Attribute attr = attributess.get(memberOf);
	    				if(attr!=null){
	    					NamingEnumeration ne = attr.getAll();
	    					while(ne.hasMore()){
	    						String rdn = ne.next().toString().trim();
	    						if(checkRdnDomain(rdn))
	    							itemBean.get_alMemberof().add(rdn);
	    					}
	    				}
    				}
    			}
	    			
    		}else{
    			if(itemBean.isUser()){
    				hmPropertyMaps = ldapConfig.getServerBean(_sServerName).get_hmUserPropMapping();
    			}else{
    				
    				hmPropertyMaps = ldapConfig.getServerBean(_sServerName).get_hmGroupPropMapping();
    			}
    		}
	    		// get the member attribute for group
	    		if(!itemBean.isUser()){
					String member = _serverBean.get_sGroupMemberAttribute();
					if(member!=null && member.length()!=0){
	    				Attribute attr = attributess.get(member);
	    				if(attr!=null){
		    				NamingEnumeration ne = attr.getAll();
		    				while(ne.hasMore()){
		    					String rdn = ne.next().toString().trim();
		    					if(checkRdnDomain(rdn))
		    						itemBean.get_alMember().add(rdn);
		    				}
	    				}
					}
				}
			
			// Each mapped property stores only the first value of its attribute, or an empty
			// string when the attribute is absent. Values are keyed by the LDAP attribute name
			// (the map value), not the map key; the key appears only in the log line for a missing
			// attribute.
			for (String strAttr : hmPropertyMaps.keySet()) {
				Attribute attr = attributess.get(hmPropertyMaps.get(strAttr));
				if (attr != null) {
					NamingEnumeration ne = attr.getAll();
					itemBean.get_hmProperties().put(hmPropertyMaps.get(strAttr),ne.next().toString());
					ne.close();
				} else {
					cat.info("DirectoryServer: fillAttributes -- "+itemBean.get_sRDN()+" misses attribute "+strAttr);
					itemBean.get_hmProperties().put(hmPropertyMaps.get(strAttr),"");
				}
			}
		} catch (Exception e) {
			cat.error("DirectoryServer: fillAttributes --"+e);
		}
		return itemBean;
	}
    
    /**
     * Accepts a DN only if it contains the namespace root, by case-sensitive substring match. With
     * one-level scope it also requires a single RDN before the root. Example with root
     * dc=ex,dc=com: cn=G,dc=ex,dc=com leaves cn=G and passes, but cn=G,ou=X,dc=ex,dc=com leaves
     * cn=G,ou=X, whose unescaped comma fails it. With subtree scope both pass.
     */
    protected boolean checkRdnDomain(String rdn){
    	boolean result = true;
    	int index = rdn.indexOf(_sNamespaceRoot);
    	if(index>-1){
    		if(!_bSubtreeSearch){
    			String subString = rdn.substring(0, index).trim();
    			//remove the , in the end
    			if(subString.endsWith(","))
    				subString= subString.substring(0, subString.length()-1);
    			// Escaped commas (\,) belong to a value and are not counted.
    			Pattern p = Pattern.compile("(?<!\\\\)(,)");
    			Matcher m = p.matcher(subString);
    			if(m.find())
    				result = false;
    		}
    		
    	}else
    		result = false;
    	return result;
    }
    
	/**
	 * Creates an inetOrgPerson entry uid=<escaped name> under the namespace root and returns its
	 * DN. cn is built as given name, a space, then last name. Rdn.escapeValue escapes characters
	 * such as commas and plus signs in the user name. mail is added only when the email is
	 * non-empty; theEmail must be non-null because equals is called on it.
	 */
	public String createLdapUser(String theUserName, String theGivenName, String theLastName, String theEmail, String thePassword) throws WebUserException {
		String entryDN = "";
		try {
			String theNamespace = _serverBean.get_sNamespaceRoot();
			entryDN = "uid=" + Rdn.escapeValue(theUserName) + "," + theNamespace;
			
            Attribute cn = new BasicAttribute("cn", theGivenName + " " + theLastName);
            Attribute givenName = new BasicAttribute("givenName", theGivenName);
            Attribute sn = new BasicAttribute("sn", theLastName);
            Attribute mail = null;
            if (!theEmail.equals("")) {
            	mail = new BasicAttribute("mail", theEmail);
            } 
            Attribute password = new BasicAttribute("userPassword", thePassword);
			// Multi-valued objectClass listing the inetOrgPerson class chain.
			Attribute oc = new BasicAttribute("objectClass");
	 		oc.add("top");
	 		oc.add("person");
	 		oc.add("organizationalPerson");
	 		oc.add("inetOrgPerson");	 		

	 		BasicAttributes entry = new BasicAttributes();
            entry.put(cn);   
            entry.put(sn);
            if (!theEmail.equals("")) {
            	entry.put(mail);   
            }
            entry.put(password);
            entry.put(givenName);   
	 		entry.put(oc);

	 		// Fails if, for example, the entry already exists; the catch below turns the message
	 		// into a WebUserException.
	 		_ctx.createSubcontext(entryDN, entry);
			return entryDN;
			
		} catch (Exception e) {
        	cat.error("DirectoryServer: getFilteredUserGroup -- "+e);
        	
			// The first number in the LDAP error message selects the message key
			// LDAP_ErrorCode_<code>. If no code is found, or that key has no friendly message, the
			// fallback key LDAP_ErrorCode_81 is used.
			String errorCode = getErrorCode(e.getMessage());
        	// getErrorCode returns the literal "" when it finds no code, and string literals are
        	// interned, so this reference comparison catches that case.
        	if(errorCode!="") {
				WebUserException webE = new WebUserException("falcon/Ldap", "messages.xml", "LDAP_ErrorCode_" + errorCode);
				if (webE.getFriendlyMessage() == null) {
					throw new com.cymelia.docushare.shadow.error.WebUserException("falcon/Ldap", "messages.xml", "LDAP_ErrorCode_81");
				}
				else {
					throw webE;
				}
        	}
        	else {
        		throw new com.cymelia.docushare.shadow.error.WebUserException("falcon/Ldap", "messages.xml", "LDAP_ErrorCode_81");			        		
        	}
		}
	}
	/**
	 * Replaces givenName, sn and mail only when each is non-empty, but always replaces cn with
	 * given name, a space and last name. So an empty given name with last name Smith gives cn "
	 * Smith". Errors map to WebUserException as in createLdapUser.
	 */
	public String editLdapUser(String theUserName, String theGivenName, String theLastName, String theEmail) throws WebUserException {
		String entryDN = "";
	    String theNamespace = _serverBean.get_sNamespaceRoot();
		
		try {
			entryDN = "uid=" + Rdn.escapeValue(theUserName) + "," + theNamespace;
			List<ModificationItem> attributes = new ArrayList<ModificationItem>();
			if (!"".equals(theGivenName)){
	            Attribute givenName = new BasicAttribute("givenName", theGivenName);
	            attributes.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,givenName));
			}
			if (!"".equals(theLastName)){
	            Attribute sn = new BasicAttribute("sn", theLastName);
	            attributes.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,sn));
			}
            Attribute cn = new BasicAttribute("cn", theGivenName + " " + theLastName);
            attributes.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,cn));
			if (!"".equals(theEmail)){
	            Attribute mail = new BasicAttribute("mail", theEmail);
	            attributes.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,mail));
			}
			ModificationItem[] mods = attributes.toArray(new ModificationItem[attributes.size()]);
			_ctx.modifyAttributes(entryDN, mods);
			_ctx.modifyAttributes(entryDN, mods);
			return entryDN;
			
		} catch (Exception e) {
        	cat.error("DirectoryServer: getFilteredUserGroup -- "+e);
        	
			String errorCode = getErrorCode(e.getMessage());
        	if(errorCode!="") {
				WebUserException webE = new WebUserException("falcon/Ldap", "messages.xml", "LDAP_ErrorCode_" + errorCode);
				if (webE.getFriendlyMessage() == null) {
					throw new com.cymelia.docushare.shadow.error.WebUserException("falcon/Ldap", "messages.xml", "LDAP_ErrorCode_81");
				}
				else {
					throw webE;
				}
        	}
        	else {
        		throw new com.cymelia.docushare.shadow.error.WebUserException("falcon/Ldap", "messages.xml", "LDAP_ErrorCode_81");			        		
        	}
		}
	}
	/**
	 * Replaces userPassword with the supplied value in a single modification; errors map to
	 * WebUserException as in createLdapUser.
	 */
	public String editLdapUser(String theUserName, String password) throws WebUserException {
		String entryDN = "";
		String theNamespace = _serverBean.get_sNamespaceRoot();
		try {
			entryDN = "uid=" + Rdn.escapeValue(theUserName) + "," + theNamespace;

			Attribute newPassword = new BasicAttribute("userPassword",password);
			ModificationItem[] mods = new ModificationItem[1];
			mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,newPassword);
			_ctx.modifyAttributes(entryDN, mods);
			return entryDN;
		} catch (Exception e) {
        	cat.error("DirectoryServer: getFilteredUserGroup -- "+e);
        	
			String errorCode = getErrorCode(e.getMessage());
        	if(errorCode!="") {
				WebUserException webE = new WebUserException("falcon/Ldap", "messages.xml", "LDAP_ErrorCode_" + errorCode);
				if (webE.getFriendlyMessage() == null) {
					throw new com.cymelia.docushare.shadow.error.WebUserException("falcon/Ldap", "messages.xml", "LDAP_ErrorCode_81");
				}
				else {
					throw webE;
				}
        	}
        	else {
        		throw new com.cymelia.docushare.shadow.error.WebUserException("falcon/Ldap", "messages.xml", "LDAP_ErrorCode_81");			        		
        	}
		}
	}
	/**
	 * Deletes the entry uid=<escaped name> under the namespace root. Unlike the other write
	 * methods it never throws: on failure it returns [ERROR] followed by the exception message, so
	 * callers must check for that prefix.
	 */
	public String deleteLdapUser(String theUserName) {
		String entryDN = "";
		String theNamespace = _serverBean.get_sNamespaceRoot();
		try {
			entryDN = "uid=" + Rdn.escapeValue(theUserName) + "," + theNamespace;

			_ctx.destroySubcontext(entryDN);
			return entryDN;
		} catch (Exception e) {
        	cat.info("DirectoryServer: getFilteredUserGroup -- "+e);
			return "[ERROR]" + e.getMessage() ;
		}
	}
	
	/**
	 * Extracts a numeric code from an error message: the first run of digits, parsed and
	 * reprinted, so leading zeros drop (007 becomes 7). If the character three places after the
	 * code's first occurrence is '/', an underscore and the three characters starting five places
	 * after it are appended. Example: "Error 215/ 001" gives 215_001, and a message with no digits
	 * gives "".
	 */
	public String getErrorCode(String errorMessage) {
		if (errorMessage == null) {
			return "";
		}
		Pattern pat = Pattern.compile("\\d+");
		Matcher matcher = pat.matcher(errorMessage);
		if (!matcher.find()) {
			return "";
		}
		int errorNum = Integer.valueOf(matcher.group());
		String errorCode = String.valueOf(errorNum);
		if (errorMessage.charAt(errorMessage.indexOf(errorCode) + 3) == '/') {
			// append the sub-code that follows the '/'
			errorCode += "_" + errorMessage.substring(errorMessage.indexOf(errorCode) + 5, errorMessage.indexOf(errorCode) + 8);
		}
		return errorCode;
	}
}
