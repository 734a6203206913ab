/*
 * Loads a stored query object by the request's handle, parses its query string into a compound
 * query and runs it so the results view can page through the hits. run drives the flow: it clears
 * old federated hit attributes from the HTTP session, calls applySearch to work out the scope key
 * and reset paging values under it, then stores the scope's search preference and forwards to the
 * results view. applySearch assigns the scopeHandle field that run reads afterwards, so it has to
 * be called first. For federated queries, saveFederatedHitCount puts per-site hit counts in the
 * HTTP session, sorted by MemberComparator, which reads the static thisServerId set just before
 * the sort.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.federated.DSSearchHitCounts;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSSavedQuery;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSFederationScope;
import com.cymelia.docushare.query.DSQuery;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.CompoundQuery;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFFedMemberInfo;
import jp.co.beltelio.docushare.amber.object.VDFFedMemberInfoImpl;
import jp.co.beltelio.docushare.amber.object.VDFPreferenceImpl;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplySavedQueryView implements WebCommand {

    /**
     * Paging key for the query's scope, assigned by applySearch: "Site" or the first collection
     * handle's string, and left untouched when the scope exists but has no usable first handle;
     * run reads it for the forwarded object, the preference and the bookmark.
     */
    private String scopeHandle = null;
    
    private DSLogger mLogger = null;

    /**
     * Handle of the saved query object, taken from the request and used for both fetches of that
     * object in run.
     */
    DSHandle    handle = null;

    /**
     * Application name under which every paging value of this command is stored in the VDF
     * session.
     */
    static String application = "SearchPaging";
    
	public void run( WebRequest request )
	throws DSWebException, DSException {

		DSSession        dssession;
		
		dssession = request.getDSSession();

		// Runs before anything else so that a search which turns out not to be federated leaves no
		// site counts from an earlier request.
		cleanSessionParameters(request);

		handle = request.getHandle();
        mLogger = request.getLogger();
		if (mLogger.isDebugEnabled()) mLogger.debug("ApplySavedQueryView.run: here's handle: "+handle);
        
        // Only the query_string property is selected for this fetch.
        DSSavedQuery savedQuery = (DSSavedQuery)dssession.getObject(handle, new DSSelectSet("query_string"));

		if (mLogger.isDebugEnabled()) mLogger.debug("ApplySavedQueryView.run: here's the saved query query string: "+savedQuery.getQueryString());
        
        CompoundQuery   query = new CompoundQuery(request, savedQuery.getQueryString());

        // Must come before scopeHandle is read below, because applySearch is what assigns it.
        applySearch( query, request );
        // Records the query string so a later re-sort or rerun can rebuild this same query.
        request.setLastQuery(query.getQueryString(request.getDSSession()));

        // get VDF result
        String vdfResult = request.getParameter("vdf_results");
        if(vdfResult == null){
        	vdfResult = "SearchResults";
        }
        
		VDFSimpleObject object = new VDFSimpleObject();
        if (scopeHandle != null)
        {
			object.put("handle", scopeHandle );
        }       
		
		// A second fetch, this time without a select set, reads the saved query's dspreference
		// string.
		String propsStr = (String)dssession.getObject(handle).get("dspreference");
		
        VDFPreferenceImpl prefUtil = new VDFPreferenceImpl( request.getVDFSession() );
        // An empty string and a missing value are handled alike: both store a null preference for
        // this scope.
        if(propsStr != null && propsStr.length()>0) {
            prefUtil.setPreferenceData("SearchPreference", scopeHandle, propsStr, false);
        }
        else {          
            prefUtil.setPreferenceData("SearchPreference", scopeHandle, null, false);
        }
        

		// Example: a site-wide query forwarded to the default view gives the bookmark
		// SearchResults/Site.
		request.getHttpSession().setAttribute("bookmark", vdfResult + "/" + scopeHandle );
		request.forwardTo( vdfResult, object );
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
		VDFSession      session;
		DSCollectionScope scope;
        
        dssession = request.getDSSession();
        // The compound query is converted once; the same DSQuery supplies the scope, the
        // federation check, the hit counts and the XML stored below.
        dsquery = query.createDSQuery(dssession);
        
        // determine the scope
        scope = dsquery.getCollectionScope();

        // A null collection scope means a site-wide search, keyed as "Site". When the first
        // collection's external form is "Site", scopeHandle is also set to "Site".
        if (scope != null) 
        {
            // Only the first collection decides the key; any further collections in the scope are
            // ignored.
            DSHandle[]     scopeHandles = scope.getCollections();
            if (scopeHandles != null && scopeHandles.length > 0 && scopeHandles[0] != null )
            {
                // The comparison ignores case, and any other handle is keyed by its toString form
                // rather than its external form.
                if (!scopeHandles[0].toExternalForm().equalsIgnoreCase("Site")) 
                {
                    scopeHandle = scopeHandles[0].toString();
                }
                else
                {
                    scopeHandle = "Site";
                }
            }
        }
        else 
        {
            scopeHandle = "Site";
        }
 
    		// Runs before the resets below: if this scope has no stored XML query yet, all paged
    		// data for the application is dropped.
    		init_session(request.getVDFSession(), scopeHandle, application);
        
    		if (is_federated_scope(dsquery))
    		{
    			saveFederatedHitCount(request, dssession, dsquery);
    		}

            // Offset, page size and total are cleared so paging starts over for this query, and
            // the XML form is stored last, after the resets.
            session    = request.getVDFSession();
            // reset page offset when search
            session.removePagingValue(scopeHandle, application, "offset");
            // reset page size when search
            session.removePagingValue(scopeHandle, application, "page_size");
            // remove total count
            session.removePagingValue(scopeHandle, application, "total");
            // Save query string in session.
            session.setPagingValue(scopeHandle, application, "xml_query", dsquery.toXML());
	}
    
	/**
	 * Returns whether the query has a federation scope.
	 */
	private boolean is_federated_scope(DSQuery dsquery) {
		DSFederationScope fedScope = null;

		if ( fedScope == null ) {
			fedScope = dsquery.getFederationScope();
		}

		if ( fedScope != null ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Static, so the static nested MemberComparator can read it; it is set to the local server's
	 * ID before each sort.
	 */
	static String thisServerId = null;
	
	/**
	 * Nothing is written when the session is not federated, the scope lists no servers or the
	 * hit-count call returns null; in those cases the attributes cleared at the start of run stay
	 * absent.
	 */
	private void saveFederatedHitCount( WebRequest webRequest, DSSession session, DSQuery query )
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
	
					// One federated call returns both the total and the per-server counts for the
					// query.
					DSSearchHitCounts hitCounts = msession.searchHitCounts(query);
					if (hitCounts == null)
					{
						return;
					}
					
					int totalCount = hitCounts.getTotalHits();
					
					DSServerID[] hitServers = hitCounts.getServerIDs();
					// Each server in the result becomes one member entry holding its site name and
					// ID, the local server's ID and the request's command base.
					for (int idx = 0; idx < hitServers.length; idx++)
					{
						int hitCount = hitCounts.getHitCount(hitServers[idx]);
						DSServer server = msession.getServer(hitServers[idx]);
						fedInfo = new VDFFedMemberInfoImpl(
								server.getSiteName(),
								server.getID().toString(),
								msession.getLocalSession().getServer().getID(),
								webRequest.getCommandBase() );
						fedInfo.setSearchCount(hitCount);
						memberInfoList.add( fedInfo );
					}
					
					// Sorting puts the local server first and orders the rest by site name in the
					// session's locale.
					Collections.sort(memberInfoList, new MemberComparator(session.getLocale()));
	
					HttpSession httpSession = webRequest.getHttpSession();
					// These attributes are among those that cleanSessionParameters removes at the
					// start of run; the total is stored as a string.
					httpSession.setAttribute("com.cymelia.docushare.search_hit_list", memberInfoList);
					httpSession.setAttribute("com.cymelia.docushare.search_hit_count", Integer.toString(totalCount));
					httpSession.setAttribute("com.cymelia.docushare.current_search_site_id", session.getServer().getID().toString() );
				}					
			}	
		}
	}
	
	/**
	 * Uses the stored XML query as a marker of an existing search for this scope; without it,
	 * removePagedData is called for the whole application rather than for one scope.
	 */
	private void init_session( VDFSession session, String handle, String application ) {

		Object obj = session.getPagingValue(handle, application, "xml_query", null);

		/* if there is no saved query for this scope, reset all paged data */
		if( obj == null) {
			session.removePagedData(application);
		}
	}

	/**
	 * Puts the entry whose site ID equals thisServerId before the others, then orders by site name
	 * with a Collator for the session locale.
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
				// Example: with thisServerId "A", comparing A with B gives -1 and B with A gives 1
				// before names are looked at.
				if ( ma.getSiteId().equals(thisServerId) )
				{
					return -1;
				}
				if ( mb.getSiteId().equals(thisServerId) )
				{
					return 1;
				}
				// Any exception, for example from a null site ID, is swallowed and the pair
				// compares as equal.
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
	/**
	 * Clean session parameters.
	 * @param webRequest
	 */
	private void cleanSessionParameters( WebRequest webRequest ) {
		HttpSession httpSession = webRequest.getHttpSession();
		httpSession.removeAttribute("com.cymelia.docushare.search_hit_list");
		httpSession.removeAttribute("com.cymelia.docushare.search_hit_count");
		httpSession.removeAttribute("com.cymelia.docushare.current_search_site_id");
		httpSession.removeAttribute("com.cymelia.docushare.current_search_site_count");
		httpSession.removeAttribute("com.cymelia.docushare.current_search_login_principal");
	}

}
