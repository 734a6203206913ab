/*
 * Runs a simple search from request parameters and then sends the user to a results view. run
 * picks a scope from D1 and builds a CompoundQuery from value1 and that scope. It hands the query
 * to the inherited applySearch and saves its query string as the request's last query. Then it
 * clears the saved sort and order paging values and bookmarks the results page before forwarding
 * to it. The request, HTTP session, VDF session and application are held in inherited fields that
 * the later steps read.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSFederationScope;
import com.cymelia.docushare.query.DSSpaceScope;

import jp.co.beltelio.docushare.amber.CompoundQuery;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplySimpleSearch extends ApplySearch
{

    /**
     *  Constructor for the ApplySimpleSearch object
     *
     */
    public ApplySimpleSearch()
    {
        super();
    }



    /**
     *  Main processing method for the ApplySimpleSearch object
     *
     *@param  request             web request holding the search parameters
     *@exception  DSWebException  if the search cannot be applied
     *@exception  DSException     on repository errors
     */
    public void run( WebRequest request )
        throws DSWebException, DSException
    {
        // These are stored before anything else because the paging cleanup below reads session,
        // and the inherited fields must reflect this request.
        this.request = request;
        httpSession = request.getHttpSession();
        session = request.getVDFSession();

        String value1 = request.getParameter( "value1" );
        String D1 = request.getParameter( "D1" );
        String stringProp = request.getParameter( "string_prop" );

        String appl = request.getParameter("application");
        // A missing or empty application parameter leaves the inherited application value as it
        // was.
        if (appl!= null && appl.isEmpty()==false)
            application = appl;

        DSCollectionScope scope = null;
        DSFederationScope federationScope = null;
        DSSpaceScope spaceScope = null;
        // A missing D1, or "Site", "AllFederated" or "Space", leaves the collection scope null.
        // Any other value is used as a collection handle string.
        if ( ( D1 == null ) || D1.equals( "Site" ) || D1.equals( "AllFederated" ) || D1.equals("Space"))
        {
            if ( D1 != null && D1.equals( "AllFederated" ) )
            {
                DSServerID[] svrIds = request.getDSSession().getMSession().getFederationMembers( 3, true );
                federationScope = new DSFederationScope( svrIds );
            }
            else if ( D1 != null && D1.equals( "Space" ) )
            {
                try
                {
                    // Any failure here is swallowed, as is a null space. Either way spaceScope
                    // stays null and the search runs without a space scope.
                    String thisSpace = request.getDSSession().getSpace();
                    if ( thisSpace != null )
                        spaceScope = new DSSpaceScope( new String[]{thisSpace} );
                }
                catch ( Exception e )
                {
                }
            }
        }
        else
        {
            scope = new DSCollectionScope( new DSHandle[]{ new DSHandle( D1 ) }, true );
        }

        CompoundQuery query = null;
        // Without string_prop, only the collection scope reaches the query, so a federation or
        // space scope built above is ignored. With it, a federation scope is chosen before a space
        // scope.
        if ( stringProp == null )
        {
            query = new CompoundQuery( request, value1, scope );
        }
        else
        {
            if ( (federationScope == null) && (spaceScope == null) )
                query = new CompoundQuery( request, value1, scope, true );
            else if ( federationScope != null )
                query = new CompoundQuery( request, value1, scope, federationScope );
            else
                query = new CompoundQuery( request, value1, scope, spaceScope );
        }
        applySearch( query, request );

        // save the query string in the session for last filter
        request.setLastQuery(query.getQueryString(request.getDSSession()));

        String vdfResult = request.getParameter( "vdf_results" );
        if ( vdfResult == null )
        {
            // This is the default view when vdf_results is absent.
            vdfResult = "SearchResults";
        }
        VDFSimpleObject object = new VDFSimpleObject();
        // The handle is only added when container is set.
        if ( container != null )
        {
            object.put( "handle", container );
        }
        
        session.removePagingValue(container,application,"sort");
        session.removePagingValue(container,application,"order");
        
        // The value is view plus "/" plus container. With no container it becomes, for example,
        // "SearchResults/null".
        request.getHttpSession().setAttribute( "bookmark", vdfResult + "/" + container );
        request.forwardTo( vdfResult, object, request.getParameterMap() );
        return;
    }

}
