/*
 * Runs a search built from request parameters, or reruns the last query with a new sort, and
 * records paging state so the results view can page through it. run chooses the path: with a
 * sort_key1 parameter it rebuilds the last query and calls the three-argument applySearch, which
 * replaces the sort specs; otherwise it builds a fresh query and calls the two-argument
 * applySearch. Both paths may strip User and Group classes when registry access is denied, set the
 * container field as the session key, store the query XML, collect federated hit counts and add an
 * index-rebuild warning. run then reads container for the forwarded object, preference and
 * bookmark, so applySearch has to come first.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.federated.DSSearchHitCounts;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSFederationScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSSortSpec;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.CompoundQuery;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebAccessPolicyException;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFFedMemberInfo;
import jp.co.beltelio.docushare.amber.object.VDFFedMemberInfoImpl;
import jp.co.beltelio.docushare.amber.object.VDFPreferenceImpl;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplySearch implements WebCommand {

    /**
     * Request parameter naming the sort key; its presence selects the re-sort path in run.
     */
    private static String  SORT = "sort_key1";

    /**
     * Request parameter giving the sort order, passed together with the key to getSortSpec.
     */
    private static String  ORDER = "order";

    /**
     * Scope key for paging values, set by scope_container during applySearch to "Site" or the
     * first collection handle's string, and read afterwards by run and runLastSearch.
     */
    protected String container = null;

    WebRequest    request = null;

    HttpSession httpSession = null;

    /**
     * VDF session holding paging values; it is assigned only in run, so runLastSearch and both
     * applySearch forms need an earlier run on this instance.
     */
    VDFSession session = null;
    
    /**
     * Application name under which paging values are stored; the three-argument applySearch may
     * replace it from the application parameter, and the new name then applies to later calls on
     * this instance.
     */
    protected String application = "SearchPaging";

	public void run( WebRequest request )
	throws DSWebException, DSException {

        this.request = request;
        httpSession = request.getHttpSession();

        session = request.getVDFSession();
        
        CompoundQuery   query = null;
		// Example: sort_key1=title reruns the previous request's query sorted by title, while a
		// request without sort_key1 builds a new query from its parameters.
		String sort = request.getParameter(SORT);
		if ( sort != null )
		{
			query = new CompoundQuery(request, request.getLastQuery());
			applySearch( query, request, sort );
		}
		else
		{
			query = new CompoundQuery(request);
	        applySearch( query, request );
		}
        // The query, possibly changed by applySearch, is saved as the last query for later
        // re-sorts and reruns.
        request.setLastQuery(query.getQueryString(request.getDSSession()));

        // get VDF result
        String vdfResult = request.getParameter("vdf_results");
        if(vdfResult == null){
        	vdfResult = "SearchResults";
        }
        
		VDFSimpleObject object = new VDFSimpleObject();
        if (this.container != null)
        {
			object.put("handle", this.container );
        }
        
      	// Only when search_show_selected_props is exactly "false" is a non-empty
      	// search_selected_prop_values string saved as the container's search preference; any other
      	// value leaves preferences unchanged.
      	String enableSavePrpertyValueChanges = request.getParameter("search_show_selected_props");
    	if (enableSavePrpertyValueChanges != null && enableSavePrpertyValueChanges.equals("false"))
    	{
  	      	String propsStr = request.getParameter("search_selected_prop_values");
  	        if(propsStr != null && propsStr.length()>0) {
  	            VDFPreferenceImpl prefUtil = new VDFPreferenceImpl( session );
  	            prefUtil.setPreferenceData("SearchPreference", this.container, propsStr, false);
  	        }    		
    	}
		// Example: a site-wide search forwarded to the default view gives the bookmark
		// SearchResults/Site.
		request.getHttpSession().setAttribute("bookmark", vdfResult + "/" + this.container );
		request.forwardTo( vdfResult, object );
	}


	/**
	 * Reruns the last stored query through the two-argument applySearch and forwards to
	 * SearchResults, ignoring vdf_results and the preference parameters.
	 */
	public void runLastSearch( WebRequest request )
	throws DSWebException, DSException {

        CompoundQuery   query = new CompoundQuery(request, request.getLastQuery());
        applySearch( query, request );

        VDFSimpleObject object = new VDFSimpleObject();
        if (this.container != null) {
            object.put("handle", this.container );
        }
        request.getHttpSession().setAttribute(
            "bookmark", "SearchResults/" + this.container );
		request.forwardTo( "SearchResults", object );
	}



    ////////////////////////////////////////////////////////////////
    //
	// Search handlers
	//
	////////////////////////////////////////////////////////////////

    /**
     * Apply the query to its scope.
     */
	protected void applySearch( CompoundQuery query, WebRequest request )
	throws DSWebException, DSException {

        DSSession       dssession;
		DSQuery         dsquery;
		
        dssession = request.getDSSession();
        dsquery = query.createDSQuery(dssession);

        // check for access to users and groups
		if ( ! has_registry_access( request ) ) {
			// Done before the XML is stored, so the saved query holds no User or Group class scope
			// for a caller without registry access.
			removeUsersGroups( dssession, dsquery );
		}

        // determine the container (used as key for vdf session)
        container = scope_container(dsquery);

        // Called before the resets below; when this container has no stored XML query, all paged
        // data for the application is removed.
        init_session(container, application);
        
        // a new search resets paging and sorting

 		String refineSearch = request.getParameter("RefineSearch");
 		String simpleSearch = request.getParameter("SimpleSearch");
 		String advancedSearch = request.getParameter("AdvancedSearch");

 		// Only these three parameters mark a new search; a request without any of them keeps the
 		// stored offset, page size, sort and order.
 		if (refineSearch != null || simpleSearch != null || advancedSearch != null) {

 			session.removePagingValue(container, application, "offset");
  			session.removePagingValue(container, application, "page_size");
  			session.removePagingValue(container, application, "sort");
  			session.removePagingValue(container, application, "order");
 		}
        
        // Save query string in session.
        session.setPagingValue(container, application, "xml_query", dsquery.toXML());
        
        String param = request.getParameter("search_server");
        // The archive flag is set only when search_server equals dsarchive in any case and the
        // scope parameter is not Space; otherwise any earlier flag for this container is removed.
        if( param != null && param.equalsIgnoreCase("dsarchive") && !"Space".equals(request.getParameter("scope")))
        {
        	session.setPagingValue_boolean(container, application, "dsarchive", true );
        }
        else 
        {
        	session.removePagingValue(container, application, "dsarchive");
        }
		// get federated hit count for search results display
		getFederatedHitCount( request, dssession, dsquery, true );
		checkDSIndexCountWarning(request);
	}

	private void init_session( String handle, String application ) {
		 Object obj = session.getPagingValue(handle, application, "xml_query", null);

		// if there is no saved query for this scope, reset all paged data
		if( obj == null) {
			session.removePagedData(application);
		}
	}

	/**
	 * Reads the search index rebuild status through the admin session; a null status means no
	 * warning, and only a state equal to 2 puts a warning, localized for the request's locale,
	 * into the VDF session for display.
	 */
	private void checkDSIndexCountWarning(WebRequest request) throws DSWebException, DSException {
		 DSSession dsSession = request.getAdminSession();
		 DSReindexAllStatus stat = dsSession.getAdminSession().rebuildSearchIndexStatus();
		 boolean dsindexing = (stat == null) ? false : (stat.getstate() == 2);
		 if (dsindexing) {
			 DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
			 HashMap user_msg = new HashMap();
			 user_msg.put("type", "warning");
			 user_msg.put("message", dsConfig.getMessage("dsindex.search.warning",
					 request.getLocale() ));

			 request.getVDFSession().set_user_msg(user_msg);
		 }
	}



	/**
	 * Returns "Site" when there is no collection scope, the first handle's string when there is
	 * one, and an empty string when the scope has no collections; unlike scope_container it
	 * neither falls back to "Site" for that last case nor checks the handle for null.
	 */
	public String scope(DSQuery dsquery)
		throws DSException, DSWebException
		{
		DSCollectionScope    scope;
		DSHandle[]       handles;

		scope = dsquery.getCollectionScope();
		if (scope == null) return "Site";

		handles = scope.getCollections();
	    if (handles != null && handles.length > 0)
	        return handles[0].toString();

		return "";
	}

	/**
	 * Example: no collection scope, a scope without collections, or a first handle whose string is
	 * empty all give "Site".
	 */
	private String scope_container(DSQuery dsquery)
	throws DSWebException, DSException {

		// default container is Site
        String containerHandle = "Site";

        // determine the scope
        DSCollectionScope scope = dsquery.getCollectionScope();
        if (scope != null) {
            DSHandle[] scopeHandles = scope.getCollections();
            if (scopeHandles != null && scopeHandles.length > 0 && scopeHandles[0] != null) {
                containerHandle = scopeHandles[0].toString();
                if( containerHandle.length()==0 ) {
                    containerHandle = "Site";
                }
            }
        }

		return containerHandle;
	}




	/**
	 * Maps the configured registry access level to a decision: guest allows every caller, user
	 * allows registered users, admin needs isAdmin(7), and any other value denies.
	 */
	private boolean has_registry_access( WebRequest request )
	throws DSWebException, DSException {

		DSConfig         config;
		DSSession        dssession;
		String           registryAccess;

		config = ConfigManager.getInstance().getDSConfig();
		dssession = request.getDSSession();
		registryAccess = config.registry_access(dssession);

		/* guest access gives access to Users and Groups */
		if( registryAccess.equals("guest") )
			return true;

		/* user access gives access to registered users */
		if( registryAccess.equals("user") ) {

			// The principal is built with makeEmptyObject from the request's login handle and then
			// asked whether it is a registered user.
			DSLoginPrincipal loggedinUser = (DSLoginPrincipal)
				dssession.makeEmptyObject(request.getLoginPrincipalHandle());

			return (loggedinUser.isRegisteredUser());
		}

		/* admin access gives access to administrators */
		if( registryAccess.equals("admin") ) {

			return (dssession.isAdmin(7));
		}

		return false;
	}


	/**
	 * With no class scope the query is widened to every class except User and Group; with a class
	 * scope only those two are removed. Example: {User, Document} becomes {Document}, while {User}
	 * becomes empty and throws DSWebAccessPolicyException carrying the access level.
	 */
	private void removeUsersGroups( DSSession dssession, DSQuery dsquery )
    throws DSWebException, DSException {
    	String[] classes = dsquery.getClassScopes();
		if((classes==null) || (classes!=null && classes.length==0)) {
        	/* if no query scope is defined, add all classes except
           	user and group */
			DSClass[] dsclasses = dssession.getDSClasses();
			for( int i=0; i<dsclasses.length; ++i ) {
				if( "User".equals(dsclasses[i].getName()) || "Group".equals(dsclasses[i].getName()) )
					continue;
				dsquery.addClassScope(dsclasses[i].getName());
			}
		}
		else {
			/* remove user and group classes - if they are present */
			dsquery.removeClassScope("User");
			dsquery.removeClassScope("Group");
			/* catch the case where all classes were removed */
			if( dsquery.getClassScopes().length == 0 ) {
				DSConfig config = ConfigManager.getInstance().getDSConfig();
				String registryAccess = config.registry_access(dssession);
				throw new DSWebAccessPolicyException(registryAccess);
			}
		}
	}

	/**
	 * Re-sort path: unlike the two-argument form it always sets the offset to 0 instead of
	 * removing it, stores sort and order, skips the Space check for the archive flag, and calls
	 * neither init_session nor the clearing of old federated attributes.
	 */
	protected void applySearch( CompoundQuery query, WebRequest request, String sort )
	throws DSWebException, DSException {

        DSSession       dssession;
		DSQuery         dsquery;
        
        dssession = request.getDSSession();
        dsquery = query.createDSQuery(dssession);
      
        // A non-empty application parameter changes the paging namespace for this call and for
        // later calls on this instance.
        String appl = request.getParameter("application");
        if (appl != null && !appl.isEmpty()) {
        	this.application = appl;
        }
        
        String order = request.getParameter(ORDER);

        // check for access to users and groups
		if ( ! has_registry_access( request ) ) {
			removeUsersGroups( dssession, dsquery );
		}
		
        // Every existing sort spec is removed before the new ones are added, so the requested sort
        // replaces the stored one; a null result from getSortSpec leaves the query with no sort
        // specs.
        DSSortSpec[] sortSpecs = request.getSortSpec(sort, order);
        DSSortSpec[] oldSortSpecs = dsquery.getSortSpecs();

        if(oldSortSpecs != null) {      
            for(int i=0;i<oldSortSpecs.length;i++) {
                dsquery.removeSortSpec(oldSortSpecs[i]);
            }
        }

        if(sortSpecs != null) {
            for(int i=0;i<sortSpecs.length;i++) {
                dsquery.addSortSpec(sortSpecs[i]);
            }
        }

        // determine the container (used as key for vdf session)
        container = scope_container(dsquery);

        // reset page offset when search
        session.setPagingValue_int(container, application, "offset", 0);

        // Save query string in session.
        session.setPagingValue(container, application, "xml_query", dsquery.toXML());

        // Sort and order are stored as received, so either may be null when the order parameter is
        // missing.
        session.setPagingValue(container, application, "sort", sort);
        session.setPagingValue(container, application, "order", order);
        
        String param = request.getParameter("search_server");
        if( param != null && param.equalsIgnoreCase("dsarchive")) {
        	session.setPagingValue_boolean(container, application, "dsarchive", true );
        }
        else {
            session.removePagingValue(container, application, "dsarchive");
        }

		// get federated hit count for search results display
		getFederatedHitCount( request, dssession, dsquery );
		checkDSIndexCountWarning(request);
	}
	
	/**
	 * Hook to get federated hit count.
	 * @param webRequest 
	 * @param session
	 * @param query
	 * @param cleanSessionAttributes
	 * @throws DSException 
	 */
	private void getFederatedHitCount( WebRequest webRequest, DSSession session, DSQuery query, boolean cleanSessionAttributes )
		throws DSException
	{
		if ( cleanSessionAttributes )
		{
			cleanSessionParameters( webRequest );
		}
		getFederatedHitCount( webRequest, session, query );
	}
	
	/**
	 * Static, so the static nested MemberComparator can read it; it is set to the local server's
	 * ID before each sort.
	 */
	static String thisServerId = null;
	
	/**
	 * Writes the sorted per-site list and the total, as a string, into the HTTP session, but only
	 * for a federated session whose query scope lists servers and whose hit-count call returns a
	 * result.
	 */
	private void getFederatedHitCount( WebRequest webRequest, DSSession session, DSQuery query )
		throws DSException
	{
		if ( session.isFederated() )
		{
			thisServerId = session.getServer().getID().toString();
			DSFederationScope scope = query.getFederationScope();
			
			// Collect the hit counts of each site.
			if ( scope != null )
			{
				if ( scope.getServerIDs().length > 0 )
				{
					DSMSession msession = session.getMSession();
					
					VDFArrayList memberInfoList
						= new VDFArrayList();
					VDFFedMemberInfo	fedInfo = null;
	
					DSSearchHitCounts hitCounts = msession.searchHitCounts(query);
					if (hitCounts == null)
					{
						return;
					}
					
					int totalCount = hitCounts.getTotalHits();
					
					DSServerID[] hitServers = hitCounts.getServerIDs();
					for (int idx = 0; idx < hitServers.length; idx++)
					{
						int hitCount = hitCounts.getHitCount(hitServers[idx]);
						DSServer server = msession.getServer(hitServers[idx]);
						// The command base here comes from the VDF session, not from the request.
						fedInfo = new VDFFedMemberInfoImpl(
							server.getSiteName(),
							server.getID().toString(),
							msession.getLocalSession().getServer().getID(),
							webRequest.getVDFSession().getCommandBase() );
						fedInfo.setSearchCount(hitCount);
						memberInfoList.add( fedInfo );
					}
					
					Collections.sort(memberInfoList, new MemberComparator(session.getLocale()));
	
					HttpSession httpSession = webRequest.getHttpSession();
					httpSession.setAttribute("com.cymelia.docushare.search_hit_list", memberInfoList);
					httpSession.setAttribute("com.cymelia.docushare.search_hit_count", Integer.toString(totalCount));
				}					
			}
		}
	}
	
	/**
	 * Clean session parameters.
	 * @param webRequest
	 */
	private void cleanSessionParameters( WebRequest webRequest ) {
		// Removes five attributes, including three that this class never sets itself.
		HttpSession httpSession = webRequest.getHttpSession();
		httpSession.removeAttribute("com.cymelia.docushare.search_hit_list");
		httpSession.removeAttribute("com.cymelia.docushare.search_hit_count");
		httpSession.removeAttribute("com.cymelia.docushare.current_search_site_id");
		httpSession.removeAttribute("com.cymelia.docushare.current_search_site_count");
		httpSession.removeAttribute("com.cymelia.docushare.current_search_login_principal");
	}

	/**
	 * Puts the entry whose site ID equals thisServerId before the others, then orders by site name
	 * with a Collator for the session locale; any exception makes the pair compare as equal.
	 */
	private static final class MemberComparator implements Comparator
	{
		MemberComparator( Locale locale )
		{
			super();
			
			_collator = Collator.getInstance( locale );
        }

		public int compare( Object a, Object b )
		{
			VDFFedMemberInfo ma = (VDFFedMemberInfo)a;
			VDFFedMemberInfo mb = (VDFFedMemberInfo)b;
			int answer = 0;
			try
			{
				if ( ma.getSiteId().equals(thisServerId) )
				{
					return -1;
				}
				if ( mb.getSiteId().equals(thisServerId) )
				{
					return 1;
				}
				
				answer = _collator.compare(ma.getSiteName(), mb.getSiteName());
			}
			catch (Exception ex)
			{
				// any failure should be ignored
			}
			return answer;
		}
		
		private Collator _collator;
	}

}
