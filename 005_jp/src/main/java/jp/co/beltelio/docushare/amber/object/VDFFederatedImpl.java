/*
 * Presents the federation state of a DocuShare session to the web page layer. The constructor
 * reads whether the session is federated and, only if it is, caches the local site id, the
 * multi-site session, the moderator id and the moderator's server. The federation getters read
 * name, description, id and admin contact from that moderator server, and fall back to empty
 * strings or a localized "not available" text. The member-listing methods query the multi-site
 * session and sort their results by site name. The search-site methods keep the chosen site in the
 * searchSite field and mirror it into HTTP session attributes, so later requests in the same HTTP
 * session reuse the choice.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.federated.DSSiteType;
import com.cymelia.docushare.federated.DSUserIdentityItem;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.object.DSUser;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebServlet;
import jp.co.beltelio.docushare.amber.FederatedUserChooser;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * This class represents all the information about the current representation
 * of the "federated" tab at the top of the page (if any)
 */
public class VDFFederatedImpl extends VDFRestfulProxyObjectImpl implements Restful, VDFFederated 
{
    /**
     * Local session; supplies the federation flag, the locale used for sorting, and the session
     * passed to the user chooser.
     */
    private DSSession dsSession;
    private DSHandle  handle        = null;
    /**
     * Multi-site session, set only when the session is federated; getFederatedMemberNames checks
     * it for null before use.
     */
    private DSMSession mSession;
    /**
     * Moderator's server id, set only when federated; used to find the federation server and its
     * admin contact.
     */
    private DSServerID moderatorId;
    private DSServerID thisSiteId;
	/**
	 * Stays null when the session is not federated or the moderator lookup fails, and the three
	 * federation getters then return "".
	 */
	private DSServer federationServer = null;
	private boolean isFederated = false;
	/**
	 * Selected search site id, held as a string. It is filled from the request map, from the HTTP
	 * session attribute, or by automatic selection.
	 */
	private String searchSite = null;
	
	/**
	 * The constants below are HTTP session attribute keys. The hit list holds VDFIteratorObject
	 * entries that wrap VDFFedMemberInfo, and the hit count is stored as a String.
	 */
	public static final String SEARCH_HIT_LIST = "com.cymelia.docushare.search_hit_list";
	public static final String SEARCH_HIT_COUNT = "com.cymelia.docushare.search_hit_count";
	/**
	 * Written by both initSearchSiteId variants, and read back by initSearchSiteId() and
	 * isLocalSite to restore an earlier choice.
	 */
	public static final String CURRENT_SEARCH_SITE_ID = "com.cymelia.docushare.current_search_site_id";
	public static final String CURRENT_SEARCH_SITE_COUNT = "com.cymelia.docushare.current_search_site_count";
	/**
	 * Read by selectedSearchSiteLoginPrincipal, which casts the stored value to DSLoginPrincipal
	 * and then to DSUser.
	 */
	public static final String CURRENT_SEARCH_LOGIN_PRINCIPAL = "com.cymelia.docushare.current_search_login_principal";
	public static final String SITE_PARAMETER = "site";
	public static final String CLASS_PARAMETER = "class";

    public VDFFederatedImpl(VDFSession session, DSHandle handle)
        throws DSWebException, DSException
    {
        // Later methods read the inherited session field that is set here, for the locale, the
        // command base and the HTTP session.
        setSession(session);
        this.handle       = handle;
        this.dsSession       = session.getDSSession();
        this.isFederated     = dsSession.isFederated();
        // A session that is not federated leaves thisSiteId, mSession, moderatorId and
        // federationServer all null.
        if (isFederated) {
        	this.thisSiteId      = dsSession.getServer().getID();
	        this.mSession        = dsSession.getMSession();
	        this.moderatorId     = mSession.getModeratorID();
	        try {
	            // A failed moderator lookup is swallowed, so construction still succeeds and only
	            // the federation getters degrade to "".
	            this.federationServer = mSession.getServer(moderatorId);
	        } catch (DSException ignore) { }
	  	}      
    }
    
    /**
     * Return whether this session is in a federation
     * @return boolean
     */    
    public boolean isFederated() {
        return isFederated;
    }
    
    /**
     * Return the id of the site that is currently set into the
     * controller
     * 
     * @return String
     */    
    public String thisSiteId() {
        return this.thisSiteId.toString();
    }
    
    /**
     * Get the name of the federation
     * 
     * @return as string
     */    
    public String getFederationName() throws DSWebException, DSException {
        // Any exception from the server call is caught and turned into "", so callers get a string
        // rather than an error from the moderator server.
        if (federationServer != null) {
    	    try {
    		    String fedName = federationServer.getFederationName();
    		    return fedName;
    	    } catch (Exception e) {
    	    	return "";
    	    }
        } else {
        	return "";
        }
    }
    
    /**
     * Get the description of the federation
     * 
     * @return string
     */    
    public String getFederationDescription() throws DSWebException, DSException {
        if (federationServer != null) {
    	    try {
		        String fedDesc = federationServer.getFederationDescription();
    		    return fedDesc;
	    	} catch (Exception e) {
		        return "";
	        }
        } else {
        	return "";
        }
    }
    
    /**
     * Get the federation ID
     * 
     * @return string
     */    
    public String getFederationId() throws DSWebException, DSException {
        if (federationServer != null) {
    	    try {
		        // The ID comes from the moderator's server, because federationServer was looked up
		        // by moderatorId.
		        String fedId = federationServer.getID().toString();
    		    return fedId;
	    	} catch (Exception e) {
		        return "";
	        }
        } else {
        	return "";
        }
    }
    
    /**
     * Get the admin contact's info.
     * 
     * @return VDFSimpleObject
     */    
    private VDFSimpleObject contactObj = null;
    public VDFSimpleObject getFederationContact() throws DSException, DSWebException {
        if (contactObj != null) {
       		return contactObj;
        }
        contactObj = new VDFSimpleObject();
        try {
            // If mSession is null (not federated) or the lookup fails, the exception is caught
            // below and the fallback values are used.
            DSUserIdentityItem contact = mSession.getAdminContact(moderatorId);
            // A missing first name becomes "", so the "first" key always holds a string on the
            // success path.
            String firstName = contact.getFirstName(); if (firstName == null) firstName = "";
            contactObj.put("email", contact.getEmail());
            contactObj.put("first", firstName);
            contactObj.put("last", contact.getLastName());
            contactObj.put("username", contact.getUsername());
            contactObj.put("domain", contact.getDomain());
            contactObj.put("handle", contact.getHandle());
        } catch (Exception ignore) {
            // Drops the partly filled object so the fallback starts from an empty one.
            contactObj = null;
        }
        if (contactObj == null) {
            // The fallback fills only email, last, username and handle; "first" and "domain" are
            // absent from it.
            contactObj = new VDFSimpleObject();
        	// Note that the firstName never has MNA
            contactObj.put("email", MessageDB.get("notAvailable", session.getLocale()));
            contactObj.put("last", MessageDB.get("notAvailable", session.getLocale()));
            contactObj.put("username", MessageDB.get("notAvailable", session.getLocale()));
            contactObj.put("handle", MessageDB.get("notAvailable", session.getLocale()));
        }
        return contactObj;
    }
  
	/**
	 * Return a list of federation members who are active or not. This is
	 * chosen by the key "active" in the argmap; only true or false are valid
	 * values.
	 * 
	 * <p>
	 * If "active" is false, get the all members.
	 * 
	 * <p>
	 * If "active" is true, DocuShare members without a friendly name are
	 * left out.
	 * 
	 * @return ArrayList that contains WebFederatedMember objects
	 */
	public VDFArrayList getFederatedMemberNames(Map argmap) throws DSWebException, DSException {
		// Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true and
		// "yes" gives false. A missing key gives null and so false. A value that is not a String
		// throws ClassCastException, which is caught here and leaves false.
		boolean wantActiveSites = false;
		try {
			wantActiveSites = Boolean.valueOf((String) argmap.get("active"));
		} catch (Exception e) { }

		return getFederatedMemberNames(wantActiveSites);
	}
	
	private Map<String, Boolean> remoteSiteActive = new HashMap<String, Boolean>();

	public VDFArrayList getFederatedMemberNames(boolean wantActiveSites) throws DSWebException, DSException {
		VDFArrayList list = new VDFArrayList();
		// A non-federated session has no multi-site session, so the result is an empty list.
		if (mSession == null)
		    return list;

		DSSiteInfo[] allSites = null;

		try {
			// Failing to read the members gives an empty list instead of an error.
			allSites = mSession.getAllFederationMembers();
		} catch (Exception e) {
			return list;
		}
		
		for (int i = 0; i < allSites.length; i++) {
		    // A site is skipped only when all three conditions hold. With active=true a DocuShare
		    // site whose friendly name is null is dropped; with active=false every site is
		    // included.
		    if (allSites[i].getSiteType().equals(DSSiteType.DocuShare) &&
		    	allSites[i].getFriendlyName() == null &&
		    	wantActiveSites) continue; // skip DocuShare sites without a friendly name
			WebFederatedMember member = new WebFederatedMemberImpl(allSites[i]);
			list.add(member);
		}
		
		return list;
	}
    /**
     * Get info for a potential federated contact
     *
     * @return VDFArrayList
     */
	// Get displayName, adminUsername, adminEmail
	public VDFArrayList getFedMemberInfoAllConnectionStates() throws DSWebException, DSException {
		VDFArrayList list = new VDFArrayList();
		// A null array skips the loop, so the result is an empty sorted list.
		DSServerID sites[] = mSession.getFederationMembers(0, true);
		String commandBase = session.getCommandBase();
		if (sites != null) {
		    for (int i = 0; i < sites.length; i++) {
		        DSServer siteServer = null;
		        try {
					// An unreachable site leaves siteServer null and takes the branch that uses
					// its id as name and description.
					siteServer = mSession.getServer(sites[i]);
				} catch (Exception e) {
					// site not available
				}
	
				VDFFedMemberInfo memberInfo = null;
				if (siteServer == null) {
					// an unavailable member gives the site id and not the name
					memberInfo = new VDFFedMemberInfoImpl(sites[i].toString(), sites[i].toString(), sites[i].toString(), mSession.getLocalSession().getServer().getID(), commandBase);
					memberInfo.setAvailable(false);
				} else {
					memberInfo = new VDFFedMemberInfoImpl(siteServer.getSiteName(), siteServer.getSiteDescription(), siteServer.getID().toString(), mSession.getLocalSession().getServer().getID(), commandBase);
				}

		        // if contact info is unavailable, set its values to "not available"
				try {
					// For an unreachable site siteServer is null, so this call throws and the
					// catch fills in the not-available values. A reachable site whose contact
					// lookup fails is also marked unavailable.
					DSUserIdentityItem contactInfo = mSession.getAdminContact(siteServer.getID());
					memberInfo.setContactEmail(contactInfo.getEmail());
					memberInfo.setContactUsername(contactInfo.getUsername());
				} catch (Exception e) {
					memberInfo.setContactEmail(MessageDB.get("notAvailable", session.getLocale()));
					memberInfo.setContactUsername(MessageDB.get("notAvailable", session.getLocale()));
					memberInfo.setAvailable(false);
		        }
		        list.add(memberInfo);
		    }
		}
		// Sorts by site name with the session locale's collator. Collections.sort is stable, so
		// names that compare equal keep the order they were fetched in.
		Collections.sort(list, new MemberComparator(dsSession.getLocale()));
		return list;
	}

	/**
	 * Return a List of VDFFedMemberInfo containing information about the user
	 * corresponding to this session on each remote site. The "handle" in the
	 * argMap contains the local handle.
	 * 
	 * @return VDFArrayList
	 */
	public VDFArrayList getFedMemberUserMapping(Map argmap) throws DSWebException, DSException {
		// A missing handle fails with VDFInvalidArgumentException before any federation call is
		// made.
		String handleStr = (String) argmap.get("handle");
		if (handleStr == null) {
			throw new VDFInvalidArgumentException("handle", null);
		}

		VDFArrayList list = new VDFArrayList();
		DSHandle localMe = new DSHandle(handleStr);
		// Returns the user's handles on the remote servers; each handle carries the id of its
		// server.
		DSHandle meEverywhere[] = mSession.getMappedHandles(localMe);
		// Keyed by server ID so each site in the loop is matched by a map lookup. If two handles
		// share a server, the last one wins.
		Map meByServer = new HashMap();
		for (int i = 0; i < meEverywhere.length; i++) {
			meByServer.put(meEverywhere[i].getServerID(), meEverywhere[i]);
		}
		DSServerID sites[] = mSession.getFederationMembers(1, false);
		String commandBase = session.getCommandBase();
		if (sites != null) {
			for (int i = 0; i < sites.length; i++) {
	            // Unlike getFedMemberInfoAllConnectionStates, a failed server lookup here
	            // propagates and aborts the whole list.
	            DSServer siteServer = mSession.getServer(sites[i]);
				VDFFedMemberInfo memberInfo = new VDFFedMemberInfoImpl(siteServer.getSiteName(),
                                                                       siteServer.getSiteDescription(),
																	   siteServer.getID().toString(),
																	   mSession.getLocalSession().getServer().getID(),
																	   commandBase);
				String myNameThere = null;
				// Sites where the user has no mapped handle show "-" as the username.
				if (meByServer.containsKey(sites[i])) {
					DSSession sessionThere = null;
					try {
						sessionThere = mSession.getSession(sites[i]);
					} catch (DSException ignore) {
						// A session that cannot be opened is rethrown as a federation access
						// policy violation, which ends the whole listing.
						throw new DSException(DSException.FEDERATION_ACCESS_POLICY_VIOLATION, "Cannot map this user", ignore);
					}
					DSHandle myHandleThere = (DSHandle) meByServer.get(sites[i]);
					// Fetches only the username property of the remote user object.
					DSUser meThere = (DSUser) sessionThere.getObject(myHandleThere, new DSSelectSet(new String[]{"username"}));
					myNameThere = meThere.getUserName();
				} else {
					myNameThere = "-";
				}
				memberInfo.setContactUsername(myNameThere);
				list.add(memberInfo);
			}
		}
		Collections.sort(list, new MemberComparator(dsSession.getLocale()));
		return list;

	}

    /**
     * Get the number of hits that this search returned
     *
     * @return the count of hits
     */
	public String getSearchHitCount() throws DSWebException {
		HttpSession httpSession = session.getHttpSession();
		// An absent attribute reads as "0", so callers always get a numeric string.
		String count = (String) httpSession.getAttribute(SEARCH_HIT_COUNT);
		if (count == null) {
			return "0";
		} else {
			return count;
		}
	}

    /**
     * Get the list of hits that this search returned
     *
     * @return arraylist of VDFFedMemberInfo
     */
	public VDFArrayList getSearchHitList() throws DSWebException {
		HttpSession httpSession = session.getHttpSession();
		// An absent list yields a fresh empty list, which is not stored back into the HTTP
		// session.
		VDFArrayList list = (VDFArrayList) httpSession.getAttribute(SEARCH_HIT_LIST);
		if (list == null) {
			return new VDFArrayList();
		} else {
			return list;
		}

	}

	public void initSearchSiteId(Map argmap) throws DSWebException {
		// A non-empty request value replaces the field. An empty or missing value keeps whatever
		// site was already selected.
		String search_site_id = (String) argmap.get("search_site_id"); 
		if (search_site_id != null && search_site_id.length() > 0) {
			this.searchSite = search_site_id;
		}
		// With a site known, its id and hit count are written to the HTTP session; without one,
		// the automatic selection below is used.
		if (this.searchSite != null) {
			HttpSession httpSession = session.getHttpSession();
			// remember the selected search site id
			httpSession.setAttribute(CURRENT_SEARCH_SITE_ID, searchSite);
			// remember the hit count
			VDFArrayList list = (VDFArrayList) httpSession.getAttribute(SEARCH_HIT_LIST);
			// Without a hit list the site id is still stored, but CURRENT_SEARCH_SITE_COUNT keeps
			// its earlier value.
			if (list == null) return;
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
				VDFFedMemberInfo nextMemberInfo = (VDFFedMemberInfo) gettingToObject.getEnclosedObject();
				// Entries are matched by their string site id; if none matches, the count
				// attribute is left unchanged.
				if (!searchSite.equals(nextMemberInfo.getSiteId())) continue;
				// found it
				String searchCount = "0";
				try {
					// If reading the count fails, "0" is stored.
					searchCount = Integer.toString(nextMemberInfo.getSearchCount());
				} catch (Exception e) {
					// Display zero as hit count
				}
				httpSession.setAttribute(CURRENT_SEARCH_SITE_COUNT, searchCount);
				break;
				
			}
		} else {
			initSearchSiteId();
		}
		
	}
	
	/**
	 * Set the search site id (to be redisplayed on next search) and (the hit count)
	 * based on the list of hit sites that were returned.
	 * Prefer this site if it has hits, then the first one with a non-zero hit
	 * count, or simply the first one if all are 0.
	 * 
	 * @return void
	 */

	public void initSearchSiteId() throws DSWebException {

		// An already selected site wins, and the HTTP session is not touched.
		if (searchSite != null && searchSite.length() > 0) return;
		HttpSession httpSession = session.getHttpSession();
		String currentSearchSiteId = (String) httpSession.getAttribute(CURRENT_SEARCH_SITE_ID);
		// A site chosen in an earlier request is reused without updating the stored count.
		if (currentSearchSiteId != null && currentSearchSiteId.length() > 0) {
			searchSite = currentSearchSiteId;
			return;
		}
		
		VDFArrayList list = (VDFArrayList) httpSession.getAttribute(SEARCH_HIT_LIST);
		if (list == null) return;
		
		VDFFedMemberInfo firstMemberInfo = null;
		VDFFedMemberInfo nextMemberInfo  = null;
		VDFFedMemberInfo selectedMemberInfo = null;
		String searchCount = null;
		int count = 0;
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
			nextMemberInfo = (VDFFedMemberInfo) gettingToObject.getEnclosedObject();
			// Remembers the first entry as the fallback when no site has hits.
			if (count == 0) {
				firstMemberInfo = nextMemberInfo;
			}
			count++;
			// find one with a non-zero search count
			if (nextMemberInfo.getSearchCount() <= 0) continue;
			// The local site wins at once; otherwise the first site with hits is kept. Example:
			// for [A:0, B:3, local:5] the local site is chosen, for [A:0, B:3, C:7] B is chosen,
			// and for [A:0, B:0] A is chosen.
			if (nextMemberInfo.getSiteId().equals(thisSiteId.toString())) {
				selectedMemberInfo = nextMemberInfo;
				break;
			}
			if (selectedMemberInfo == null) {
				selectedMemberInfo = nextMemberInfo;
			}
		};
		if (selectedMemberInfo == null) {
			selectedMemberInfo = firstMemberInfo;
		}
		// an empty hit list gives nothing to select
		if (selectedMemberInfo == null) return;
		
		try {
			// If reading the count fails, "0" is stored for it.
			searchCount = Integer.toString(selectedMemberInfo.getSearchCount());
		} catch (Exception e) {
			searchCount = "0";
		}

		searchSite = selectedMemberInfo.getSiteId();
		
		// Storing the choice lets later requests reuse it through the session-attribute branch
		// above.
		httpSession.setAttribute(CURRENT_SEARCH_SITE_ID, searchSite);
		httpSession.setAttribute(CURRENT_SEARCH_SITE_COUNT, searchCount);

	}

	public String selectedSearchSiteId() throws DSWebException {
		// Selection is lazy: the first call without a site runs the automatic choice.
		if (searchSite == null || searchSite.length() == 0) {
			initSearchSiteId();
		}
		if (searchSite == null) return "";
		return searchSite;
	}
	
	public String selectedSearchSiteName() throws DSWebException, DSException {
		if (searchSite == null || searchSite.length() == 0) {
			initSearchSiteId();
		}
		if (searchSite == null) return "";
		// Turns the stored id string back into a DSServerID to look up the site's name.
		DSServer siteServer = mSession.getServer(new DSServerID(searchSite));
		return siteServer.getSiteName();
	}

	public String selectedSearchSiteIdUrl() throws DSWebException, DSException {
		if (searchSite == null || searchSite.length() == 0) {
			initSearchSiteId();
		}
		if (searchSite == null) return "";
		DSServer siteServer = mSession.getServer(new DSServerID(searchSite));
		return siteServer.getSiteName();
	}

	public String selectedSearchSiteLoginPrincipal() throws DSWebException, DSException {
		HttpSession httpSession = session.getHttpSession();
		// Prefers the principal stored for the search site, otherwise uses the session's own login
		// principal. Either one must be a DSUser for the cast to succeed.
		DSLoginPrincipal siteLoginPrincipal = (DSLoginPrincipal) httpSession.getAttribute(CURRENT_SEARCH_LOGIN_PRINCIPAL);
		if (siteLoginPrincipal == null) {
			siteLoginPrincipal = session.getLoginPrincipal();
		}
		return ((DSUser) siteLoginPrincipal).getUserName();
	}
	
	public boolean isLocalSite() throws DSWebException, DSException {
		// A non-federated session always searches the local site.
		if (!this.isFederated) return true;
		if (searchSite == null || searchSite.length() == 0) {
			HttpSession httpSession = session.getHttpSession();
			// Caches the id from the HTTP session in the field, so later calls skip this lookup.
			searchSite = (String) httpSession.getAttribute(CURRENT_SEARCH_SITE_ID);
			if (searchSite == null || searchSite.length() == 0) return true;
		}
		// Compares the string forms of the ids, since searchSite is held as a string.
		if (this.thisSiteId.toString().equals(searchSite)) return true;
		return false;
	}

	/**
	 * Gives an empty external form, and toString returns the same value.
	 */
	public String toExternalForm() {
	   return "";
	}
 
	public String toString() {
	    return toExternalForm();
	}
	
    /**
     * Returns domain names for the given DSServerID
     * 
     * @return VDFArrayList
     */
    public VDFArrayList internal_domain_list(Map argsmap)
        throws DSWebException, DSException
    {
        // The "serverID" string from the map is turned into a DSServerID to find that site's
        // server.
        String serverID = (String)argsmap.get("serverID");
        
        VDFArrayList list = new VDFArrayList();
        String[] domains = mSession.getServer(new DSServerID(serverID)).getInternalDomainNames();
        for (int i=0; i < domains.length; i++) {
            list.add(domains[i]);
        }
        return list;
    }	

    /**
     * Returns domain names for the given DSServerID
     * 
     * @return VDFArrayList
     */
    public VDFArrayList domain_list(Map argsmap)
        throws DSWebException, DSException
    {
        String serverID = (String)argsmap.get("serverID");
        
        VDFArrayList list = new VDFArrayList();
        // Same as internal_domain_list, except it reads getDomainNames(true) rather than the
        // internal domain names.
        String[] domains = mSession.getServer(new DSServerID(serverID)).getDomainNames(true);
        for (int i=0; i < domains.length; i++) {
            list.add(domains[i]);
        }
        return list;
    }	
    
    /**
     * Returns the list of possible members
     * 
     * @return VDFArrayList
     */
    public VDFArrayList listPossibleUsers(Map argsmap)
        throws DSException, DSWebException
    {
        String serverID = (String)argsmap.get("serverID");
        
        // The chooser is cached per HTTP session, see getUserChooser.
        FederatedUserChooser dataset = getUserChooser(new DSServerID(serverID));
        return dataset.createPossibleList();
    }
    
    /**
     * Get server URL for the given DSServerID
     *
     * @return string
     */
    public String getSiteURL(Map argsmap)
        throws Exception
    {
       String serverID = (String)argsmap.get("serverID");
       DSServerID targetServerID = new DSServerID(serverID);

       DSURLInfo urlInfo = DSWebServlet.getUrlInfo(targetServerID);

       // The target site's prefix followed by its command base forms the redirect value.
       String addPrefixComponent = urlInfo.getPrefix() + urlInfo.getCommandBase();

       // use clickthrough unless the target server is the local site
       String siteUrl = null;
       // Links to the local site use the session's own command base directly.
       if (mSession.getLocalSession().getServer().getID().equals(targetServerID)) {
           siteUrl = session.getCommandBase(); 
        } else {
           // With command base B, server id S, target prefix P and target command base C, the
           // result is B + "clickthrough/S?redirect=" + P + C.
           StringBuffer finalURL = new StringBuffer(session.getCommandBase());

           finalURL.append("clickthrough/"); 
           finalURL.append(serverID);
           finalURL.append("?");
           finalURL.append("redirect=");
           finalURL.append(addPrefixComponent);

           siteUrl = finalURL.toString();
        }

        return siteUrl;
    }
    
    /**
     * Get server name for the given DSServer ID 
     *
     * @return string
     */
    public String getSiteName(Map argsmap)
        throws DSException
    {
       String serverID = (String)argsmap.get("serverID");
       // A missing id returns "" without any server lookup.
       if (serverID == null) {
    	   return "";
       }
		DSServerID targetServerID = new DSServerID(serverID);
		DSServer siteServer = mSession.getServer(targetServerID);
		return siteServer.getSiteName();
    }

	// Orders members by site name; failures compare as equal
	private static final class MemberComparator implements Comparator {
		
		private java.text.Collator collator;
		
		MemberComparator(Locale locale) {
			// The collator follows the locale passed in, here the DS session's locale, so ordering
			// follows that language's rules.
			collator = java.text.Collator.getInstance(locale);
		}
		
		public int compare(Object o1, Object o2) {
			VDFFedMemberInfo m1 = (VDFFedMemberInfo) o1;
			VDFFedMemberInfo m2 = (VDFFedMemberInfo) o2;
			try {
				// Null site names or any other failure make the pair compare as equal (0).
				int answer = collator.compare(m1.getSiteName(), m2.getSiteName());
				return answer;
			} catch(Exception ex) {
			}
			return 0;
		}
	}

	// Session-specific dataset
    private FederatedUserChooser getUserChooser(DSServerID serverID)
        throws DSException, DSWebException
    {
        // The dataset is stored per HTTP session id under the chooser's key.
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = FederatedUserChooser.createKey();
        String id = session.getId();
        FederatedUserChooser dataset = (FederatedUserChooser)dataMgr.get(id, key);
        // A cached chooser for a different server is dropped, so each session keeps at most one
        // chooser under this key at a time.
        if (dataset != null && !dataset.currentObjectEqual(serverID)) {
            dataMgr.remove(id, key);
            dataset = null;
        }
        if (dataset == null) {
            // A new chooser is built for the requested server and cached for the following
            // requests.
            dataset = new FederatedUserChooser(dsSession, serverID, false);
            dataMgr.put(id, key, dataset);
        }
        return dataset;
    }

}
