/*
 * Runs a search built from request parameters, or re-sorts the last search, and forwards to a
 * results view. The DSQuery is first limited by registry access: users without it lose the User
 * and Group class scopes. The query's first collection, or "Site", then becomes the container key
 * for paging values kept in the VDF session under SearchPaging. Federated hit counts and a
 * reindexing warning are added along the way. run stores the request's HTTP and VDF sessions in
 * fields that applySearch and its helpers read, so run must execute before them on an instance.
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
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplySearch implements WebCommand {

	/**
	 * Request parameter names for the sort key and order. A present sort key switches run to
	 * re-sorting the last query.
	 */
	private static String SORT = "sort_key1";
	private static String ORDER = "order";

	/**
	 * The container handle string chosen by the most recent applySearch. run and runLastSearch use
	 * it for the bookmark and view handle.
	 */
	protected String container = null;
	/**
	 * This static field is shared across instances. It is written in getFederatedHitCount right
	 * before MemberComparator reads it.
	 */
	static String thisServerId = null;
    /**
     * These fields are only assigned in run. runLastSearch relies on an earlier run having set
     * session.
     */
    WebRequest request = null;
	HttpSession httpSession = null;
	VDFSession session = null;	
	public void run(WebRequest request) throws DSWebException, DSException {

		this.request = request;
		httpSession = request.getHttpSession();
		session = request.getVDFSession();
		
		CompoundQuery query = null;
		// When sort_key1 is present, the last query string is reparsed and re-sorted rather than
		// building a query from the current parameters.
		String sort = request.getParameter(SORT);
		if (sort != null) {
			query = new CompoundQuery(request, request.getLastQuery());
			applySearch(query, request, sort);
		} else {
			query = new CompoundQuery(request);
		    applySearch(query, request);
		}
		
		// The final query string is saved so a later sort or runLastSearch can rebuild it.
		request.setLastQuery(query.getQueryString(request.getDSSession()));
		
        String vdf_results = request.getParameter("vdf_results");
        if (vdf_results == null) 
            vdf_results = "SearchResults";
		
        VDFSimpleObject vdf = new VDFSimpleObject();
        if ( container != null )
        	vdf.put( "handle", container );
		
		// If container is null, string concatenation puts "null" in the bookmark.
		request.getHttpSession().setAttribute("bookmark", vdf_results + "/" + container);
		
        request.forwardTo(vdf_results, vdf);
	}
	
	/**
	 * Replays the stored last query with the unsorted path and always forwards to SearchResults,
	 * ignoring vdf_results.
	 */
	public void runLastSearch(WebRequest request) throws DSWebException, DSException {

        CompoundQuery query = new CompoundQuery(request, request.getLastQuery());
        applySearch(query, request);
        VDFSimpleObject vdf = new VDFSimpleObject();
        if ( container != null )
        	vdf.put( "handle", container );
		request.getHttpSession().setAttribute("bookmark", "SearchResults/" + container);
        request.forwardTo("SearchResults", vdf);
	}
	
	protected void applySearch(CompoundQuery query, WebRequest request) throws DSWebException, DSException {

		DSSession dssession = request.getDSSession();

		DSQuery dsquery = query.createDSQuery(dssession);
		// Without registry access, User and Group are removed from the query's class scopes before
		// anything else uses the query.
		if (!has_registry_access(request)) {
			removeUsersGroups(dssession, dsquery);
		}
		container = scope_container(dsquery);		
		
		// Stored paged data is discarded when this container has no saved XML query yet.
		init_session( container, "SearchPaging" );

		//---Paging Session Reset
        String refineSearch = request.getParameter("RefineSearch");
        String simpleSearch = request.getParameter("SimpleSearch");
        String avdfsearch = request.getParameter("AdvancedSearch");
		// A fresh search from any of these forms restarts paging: offset, page size and total are
		// removed, so a new search starts at the first page.
		if ( refineSearch != null || simpleSearch != null || avdfsearch != null ) {
            session.removePagingValue( container, "SearchPaging", "offset" );
            session.removePagingValue( container, "SearchPaging", "page_size" );
            session.removePagingValue( container, "SearchPaging", "total" );
        }
        
		    session.setPagingValue( container, "SearchPaging", "xml_query", dsquery.toXML() );
		    
		    String search_server = request.getParameter("search_server");
		    // The archive flag is set only when search_server is dsarchive (any case) and scope is
		    // not "Space". Otherwise any earlier flag is removed.
		    if ( search_server != null && search_server.equalsIgnoreCase( "dsarchive" ) && !"Space".equals(request.getParameter("scope")) ) {
	            session.setPagingValue_boolean( container, "SearchPaging", "dsarchive", true );
	        }
	        else {
	            session.removePagingValue( container, "SearchPaging", "dsarchive" );
	        }
		    
		    // The true argument clears all five hit-count session attributes before counting, so
		    // they end up empty when the query is not federated.
		    getFederatedHitCount( request, dssession, dsquery, true);
		    
		    checkDSIndexCountWarning( request );
		    
	}


	private void init_session( String handle, String application ) {
        Object xmlQuery = session.getPagingValue( handle, application, "xml_query", null );
        if ( xmlQuery == null ) 
        {
            session.removePagedData( application );
        }
     }
	
	/**
	 * Unlike scope_container, this returns "" when the collection scope lists no handles, and
	 * "Site" only when there is no collection scope.
	 */
	public String scope(DSQuery dsquery) throws DSException, DSWebException
	{
		DSCollectionScope collScope = dsquery.getCollectionScope();

        if ( collScope == null )
            return "Site";

        DSHandle handles[] = collScope.getCollections();

        if ( handles == null || handles.length <= 0 )
            return "";

        return handles[0].toString();
	}

    /**
     * Falls back to "Site" for a missing scope, no handles, a null first handle or an empty handle
     * string. Otherwise it takes the first collection; for example, scope [h1, h2] gives h1's
     * string.
     */
    private String scope_container(DSQuery dsquery) throws DSWebException, DSException {
		
		String container = "Site";
		
		DSCollectionScope collScope = dsquery.getCollectionScope();

        if ( collScope != null ) {
	        DSHandle handles[] = collScope.getCollections();

	        if ( handles != null && handles.length > 0 && handles[0] != null ) {
	            container = handles[0].toString();
	            if (container.length() == 0)
	            	container = "Site";
	        }
	    }
				
		return container;
	}

	/**
	 * The configured registry_access level decides the result. "guest" allows everyone, "user"
	 * allows registered login principals, "admin" allows sessions passing isAdmin(7), and any
	 * other value denies.
	 */
	private boolean has_registry_access(WebRequest request) 
		throws DSWebException, DSException {

		DSConfig config = ConfigManager.getInstance().getDSConfig();
		DSSession dssession = request.getDSSession();
		
		String registry_access = config.registry_access( dssession );
		
		if ( registry_access.equals( "guest" ) )
			return true;
		
		if ( registry_access.equals( "user" ) ) {
			DSLoginPrincipal loginpri = (DSLoginPrincipal)dssession.makeEmptyObject(request.getLoginPrincipalHandle());
			return loginpri.isRegisteredUser();
		}
		
		if ( registry_access.equals( "admin" ) )
        	return dssession.isAdmin( 7 );
        
		return false;
	}
	
	/**
	 * If the query names classes, User and Group are removed, and a query left with no classes is
	 * refused with an access-policy exception. If it names none (null or empty), every session
	 * class except User and Group is added. For example, scopes [Document, User] become
	 * [Document], while [User] alone throws.
	 */
	private void removeUsersGroups( DSSession dssession, DSQuery dsquery ) 
		throws DSWebException, DSException {

		String classes[] = dsquery.getClassScopes();
		if (classes != null && (classes == null || classes.length != 0)) {
			dsquery.removeClassScope("User");
			dsquery.removeClassScope("Group");
			if (dsquery.getClassScopes().length == 0) {
				
				DSConfig config = ConfigManager.getInstance().getDSConfig();
				String registry_access = config.registry_access( dssession );
				
				throw new DSWebAccessPolicyException( registry_access );
				
			}
		} else {
		    DSClass dsclasses[] = dssession.getDSClasses();
			for (int i = 0; i < dsclasses.length; i++) {
				if (!"User".equals(dsclasses[i].getName()) && !"Group".equals(dsclasses[i].getName()))
                    dsquery.addClassScope(dsclasses[i].getName());
			}
		}
	}
	
	
	/**
	 * The re-sort path replaces every existing sort spec with the ones built from the sort and
	 * order parameters. It also stores sort and order with the XML query for paging.
	 */
	protected void applySearch(CompoundQuery query, WebRequest request, String sort) throws DSWebException, DSException {

		DSSession dssession = request.getDSSession();

		DSQuery dsquery = query.createDSQuery(dssession);
		String order = request.getParameter(ORDER);
		
		if (!has_registry_access(request)) {
			removeUsersGroups(dssession, dsquery);
		}
		
		
		DSSortSpec sortspec[] = request.getSortSpec(sort, order);

		// Old specs are removed before the new ones are added, so the query keeps only the
		// requested ordering.
		DSSortSpec oldsortspec[] = dsquery.getSortSpecs();
		if (oldsortspec != null) {
			for (int i = 0; i < oldsortspec.length; i++) {
				dsquery.removeSortSpec(oldsortspec[i]);
			}
		}

		if (sortspec != null) {
			for (int i = 0; i < sortspec.length; i++) {
				dsquery.addSortSpec(sortspec[i]);
			}
		}
		
        container = scope_container(dsquery);
        // Unlike the unsorted path, this neither calls init_session nor resets offset, page size
        // or total, so the current paging position is kept.
        session.setPagingValue( container, "SearchPaging", "xml_query", dsquery.toXML() );
	    session.setPagingValue( container, "SearchPaging", "sort", sort );
	    session.setPagingValue( container, "SearchPaging", "order", order );
	    
	    String search_server = request.getParameter("search_server");
		// Here the archive flag depends only on search_server; the scope parameter is not checked.
		if (search_server != null && search_server.equalsIgnoreCase("dsarchive")) {
            session.setPagingValue_boolean( container, "SearchPaging", "dsarchive", true );
        }
		else {
            session.removePagingValue( container, "SearchPaging", "dsarchive" );
		}
	    
	    // The two-argument form does not clear session attributes first, so counts from the
	    // earlier search stay if no new list is stored.
	    getFederatedHitCount( request, dssession, dsquery );
	    
	    checkDSIndexCountWarning( request );

	    
	}
	
	private void getFederatedHitCount( WebRequest request, DSSession dsSession, DSQuery dsQuery, boolean cleanSessionAttributes)	throws DSException
	{
		if ( cleanSessionAttributes )
			cleanSessionParameters( request );
		getFederatedHitCount( request, dsSession, dsQuery );
	}
	/**
	 * This acts only for a federated session whose query lists at least one federation server. A
	 * null hit-count result returns without storing anything.
	 */
	private void getFederatedHitCount( WebRequest request, DSSession dsSession, DSQuery dsQuery )	
	throws DSException 
	{
		if(dsSession.isFederated())
		{
			thisServerId = dsSession.getServer().getID().toString();

			DSFederationScope scope = dsQuery.getFederationScope();
	
			if(scope != null && scope.getServerIDs().length > 0 )
			{
		        DSMSession mSession = dsSession.getMSession();
		        VDFArrayList list = new VDFArrayList();
		        DSSearchHitCounts hitCounts = mSession.searchHitCounts(dsQuery);
		        if(hitCounts==null)
		        {
		        	return;
		        }
		        int totalCount = hitCounts.getTotalHits();
		        DSServerID[] hitServers = hitCounts.getServerIDs();
		        // One member record is built per server that reported hits. The command base comes
		        // from the VDF session here.
		        for(int j=0; j < hitServers.length; j++)
		        {
		            int count = hitCounts.getHitCount(hitServers[j]);
		            DSServer siteServer = mSession.getServer(hitServers[j]);
		            VDFFedMemberInfo member = new VDFFedMemberInfoImpl(
		            	siteServer.getSiteName(),
		            	siteServer.getID().toString(),
		            	mSession.getLocalSession().getServer().getID(),
		            	request.getVDFSession().getCommandBase());
		            member.setSearchCount(count);
		        	list.add(member);
		        }

		        // The sort places the local server first and orders the rest by site name under
		        // the session locale. The list and the total (as a string) are then stored for the
		        // results view.
		        Collections.sort(list, new MemberComparator(dsSession.getLocale()));
		        HttpSession httpSession = request.getHttpSession();
		        httpSession.setAttribute("com.cymelia.docushare.search_hit_list", list);
		        httpSession.setAttribute("com.cymelia.docushare.search_hit_count", Integer.toString(totalCount));
			}

		}
	}
	/**
	 * An admin session is used to read the search index rebuild status. When the state is 2, a
	 * localized warning message is queued for the user.
	 */
	private void checkDSIndexCountWarning( WebRequest request ) 
		throws DSWebException, DSException {
	    	
		//  ADMIN SESSION
	    DSSession dsSession = request.getAdminSession( );
	    DSReindexAllStatus stat = dsSession.getAdminSession().rebuildSearchIndexStatus();
	    boolean dsindexing = ( stat == null ? false: stat.getstate() == 2 );
	    if ( dsindexing == true ) {
		    
	
		    DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
		    HashMap user_msg = new HashMap();
	        user_msg.put( "type", "warning" );
	        user_msg.put( "message", dsConfig.getMessage( "dsindex.search.warning", request.getLocale() ) );    
	        request.getVDFSession().set_user_msg( user_msg );
	    }
	}
	/**
	 * These are the same five attribute keys as in ApplySavedQueryView. The last two are never set
	 * by this class.
	 */
	private void cleanSessionParameters(WebRequest request) {
		HttpSession httpSession = request.getHttpSession();
		httpSession.removeAttribute("com.cymelia.docushare.search_hit_list");
		httpSession.removeAttribute("com.cymelia.docushare.search_hit_count");
		httpSession.removeAttribute("com.cymelia.docushare.current_search_site_id");
		httpSession.removeAttribute("com.cymelia.docushare.current_search_site_count");
		httpSession.removeAttribute("com.cymelia.docushare.current_search_login_principal");
	}
	/**
	 * Compares federation members: a member whose site ID equals thisServerId sorts before the
	 * other. Remaining pairs are ordered by collated site name, and any exception yields 0.
	 */
	private static final class MemberComparator implements Comparator
	{
	    public int compare(Object obj, Object obj1)
	    {
        	VDFFedMemberInfo fedMemberInfo = (VDFFedMemberInfo)obj;
        	VDFFedMemberInfo fedMemberInfo1 = (VDFFedMemberInfo)obj1;
      		try 
      		{
    	        if ( fedMemberInfo.getSiteId().equals(thisServerId) ) {
    	        	return -1;
    	        }
    	        else if(fedMemberInfo1.getSiteId().equals(thisServerId)){
        	        return 1;
    	        }
                else {
                	return collator.compare( fedMemberInfo.getSiteName(), fedMemberInfo1.getSiteName() );
                }
      		}
            catch(Exception e)
            {
            }
            return 0;
	    }

	    private Collator collator;

	    MemberComparator(Locale locale)
	    {
	        collator = Collator.getInstance(locale);
	    }
	}

}
