/*
 * Runs a stored saved query and shows its results. The saved object's query_string is parsed back
 * into a CompoundQuery, turned into a DSQuery, and used to reset the paging state for the query's
 * scope under the SearchPaging application. For federated searches, per-site hit counts are placed
 * in the HTTP session. The query string becomes the request's last query, and the request is
 * forwarded to the results view. The scopeHandle chosen in applySearch is reused by run for the
 * handle, the bookmark and the view object.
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
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplySavedQueryView implements WebCommand {

    /**
     * This is set by applySearch and read afterwards by run, so each instance carries the scope of
     * its last search.
     */
    private String scopeHandle = null;
	private DSLogger mLogger = null;
	DSHandle handle = null;
	
	/**
	 * This is the paging application key under which this command's offset, page size, total and
	 * XML query are stored in the VDF session.
	 */
	static String application = "SearchPaging";

	
	public void run(WebRequest request) throws DSWebException, DSException {
		DSSession dssession = request.getDSSession();
		// Hit-count attributes from an earlier search are removed first, so a non-federated query
		// does not show stale site counts.
		cleanSessionParameters(request);
	    handle= request.getHandle();

	    
	    
	    mLogger = request.getLogger();
	    if (mLogger.isDebugEnabled())
	    	mLogger.debug("ApplySavedQueryView.run: here's handle: "+handle);

	    
	    
		
	    // Only query_string is selected. The cast assumes the handle points at a saved query.
	    DSSavedQuery savedQuery = (DSSavedQuery)dssession.getObject(handle, new DSSelectSet("query_string"));

	    if (mLogger.isDebugEnabled())
			mLogger.debug("ApplySavedQueryView.run: here's the saved query query string: "+savedQuery.getQueryString());
		    
		// The stored string, not the request parameters, defines the search.
		CompoundQuery query = new CompoundQuery(request, savedQuery.getQueryString());

	    applySearch(query, request);
	    request.setLastQuery(query.getQueryString(request.getDSSession()));
	    
	    // The view name can be overridden by vdf_results and defaults to SearchResults.
	    String vdfResults = request.getParameter("vdf_results");
	    if (vdfResults == null)
	        vdfResults = "SearchResults";
	    
	    VDFSimpleObject vdfObject = new VDFSimpleObject();
	    if (scopeHandle != null)
	    	vdfObject.put( "handle", scopeHandle );

	    // The bookmark joins the view and scope, e.g. "SearchResults/Site". If scopeHandle is
	    // null, Java string concatenation yields "SearchResults/null".
	    request.getHttpSession().setAttribute("bookmark", vdfResults + "/" + scopeHandle );
	    request.forwardTo(vdfResults, vdfObject );
	}

	
	protected void applySearch(CompoundQuery query, WebRequest request) throws DSWebException, DSException {

		DSSession dssession = request.getDSSession();

		DSQuery dsquery = query.createDSQuery(dssession);	
		
		
		// With no collection scope the search is site-wide. When the first collection's external
		// form equals "Site" in any case, scopeHandle keeps whatever value it already had.
		DSCollectionScope collScope = dsquery.getCollectionScope();
        if (collScope != null) {
	        DSHandle handles[] = collScope.getCollections();

	        if ( handles != null && handles.length > 0 && handles[0] != null 
	        		&& !handles[0].toExternalForm().equalsIgnoreCase("Site") ) {
	            scopeHandle = handles[0].toString();
	        }
	    }
        else {
        	scopeHandle="Site";
        }

        // Paged data for the application is dropped unless an XML query is already stored for this
        // scope.
        init_session( request.getVDFSession(), scopeHandle, application );

        
		// Hit counts are gathered only when the query carries a federation scope.
		if(is_federated_scope(dsquery)) {
	        saveFederatedHitCount( request, dssession, dsquery );
		}
		
	    // Offset, page size and total are cleared so results start from the first page. The new
	    // XML query is then stored for the paging views to run.
	    request.getVDFSession().removePagingValue( scopeHandle, application, "offset" );
	    request.getVDFSession().removePagingValue( scopeHandle, application, "page_size" );
	    request.getVDFSession().removePagingValue( scopeHandle, application, "total" );
	    request.getVDFSession().setPagingValue( scopeHandle, application, "xml_query", dsquery.toXML() );
		
	}



	/**
	 * This returns true exactly when getFederationScope returns non-null; the local variable is
	 * always null when first tested.
	 */
	private boolean is_federated_scope(
			DSQuery dsquery)
	{
		DSFederationScope fedScope = null;
		if(null == fedScope )
		{
			fedScope = dsquery.getFederationScope();
		}
		if(null != fedScope )
		{
			return true;
		}
		return false;
	}

	/**
	 * This static field is shared by every instance. saveFederatedHitCount sets it before sorting
	 * so that MemberComparator can put the local server first.
	 */
	static String thisServerId = null;

	private void saveFederatedHitCount( WebRequest request, DSSession dsSession, DSQuery dsQuery )	throws DSException 
	{
		if(dsSession.isFederated())
		{
			thisServerId = dsSession.getServer().getID().toString();

			DSFederationScope scope = dsQuery.getFederationScope();
	
			// Nothing is stored unless the session is federated and the scope lists at least one
			// server. A null hit-count result also leaves the session untouched.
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
		        // One member record is built per server that reported hits, carrying its site
		        // name, ID, hit count, the local server ID and the command base.
		        for(int j=0; j < hitServers.length; j++)
		        {
		            int count = hitCounts.getHitCount(hitServers[j]);
		            DSServer siteServer = mSession.getServer(hitServers[j]);
		            VDFFedMemberInfo member = new VDFFedMemberInfoImpl(
		            	siteServer.getSiteName(),
		            	siteServer.getID().toString(),
		            	mSession.getLocalSession().getServer().getID(),
		            	request.getCommandBase());
		            member.setSearchCount(count);
		        	list.add(member);
		        }

		        Collections.sort(list, new MemberComparator(dsSession.getLocale()));
		        HttpSession httpSession = request.getHttpSession();
		        httpSession.setAttribute("com.cymelia.docushare.search_hit_list", list);
		        httpSession.setAttribute("com.cymelia.docushare.search_hit_count", Integer.toString(totalCount));

		        // Unlike ApplySearch, this also records the current server as the current search
		        // site.
		        httpSession.setAttribute("com.cymelia.docushare.current_search_site_id", dsSession.getServer().getID().toString());
			}

		}
	}
	
	
	private void init_session( VDFSession vdfsession, String handle, String application ) {
       Object xmlQuery = vdfsession.getPagingValue( handle, application, "xml_query", null );
       if ( xmlQuery == null ) 
       {
          vdfsession.removePagedData( application );
       }
    }

	/**
	 * Orders federation members with the local server first, then by site name using the session
	 * locale's collator. For example, with local "S1" and others named "Beta" and "Alpha", the
	 * order is S1, Alpha, Beta. Any exception during comparison makes the pair compare equal.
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

	
	/**
	 * These are the same five attributes ApplySearch clears, including the site and principal keys
	 * that this class never sets.
	 */
	private void cleanSessionParameters(WebRequest request) {
		HttpSession httpSession = request.getHttpSession();
		httpSession.removeAttribute("com.cymelia.docushare.search_hit_list");
		httpSession.removeAttribute("com.cymelia.docushare.search_hit_count");
		httpSession.removeAttribute("com.cymelia.docushare.current_search_site_id");
		httpSession.removeAttribute("com.cymelia.docushare.current_search_site_count");
		httpSession.removeAttribute("com.cymelia.docushare.current_search_login_principal");
	}
	
}
