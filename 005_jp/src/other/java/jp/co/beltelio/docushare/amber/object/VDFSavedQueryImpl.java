/*
 * Wraps a saved query from the repository so scripts can use it: it builds the URL that applies
 * the query, keeps one query object built on first request, and creates a new search result on
 * every call.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.object.DSSavedQuery;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFSavedQueryImpl extends VDFRestfulObjectImpl implements VDFSavedQuery, Restful {

    private VDFQuery vdfQuery = null;

    public VDFSavedQueryImpl(DSSavedQuery dsSavedQuery, VDFSession session) throws DSWebException, DSException {
        super(dsSavedQuery, session);
    }//end constructor   

    @Override
    public String get_url() throws DSException {
        // If checking or building a remote URL throws, the error is logged and an empty string is
        // returned; local handles fall through to the ApplySavedQueryView command URL.
        try {
            if (handleIsRemote()) {
                return make_remote_url();
            }
        } catch (DSException e) {
            mLogger.error("VDFSavedQueryImpl.get_url got this error dealing with a remote handle: " + e.getClass().getName() + " with this message: " + e.getMessage());
            return "";
        }
        return session.getCommandBase(dsobject) + "ApplySavedQueryView/" + dsobject.getHandle().toString();
    }//end get_url   

    public VDFQuery query() throws DSWebException, DSException {
        // Built on the first call only, so later calls return the same query object.
        if (vdfQuery == null) this.vdfQuery = createQuery();
        return this.vdfQuery;
    }//end query 

    public String original_classname() {
        return "SavedQuery";
    }

    private VDFQuery createQuery() throws DSException, DSWebException {
        return new VDFQueryImpl(session, ((com.cymelia.docushare.object.DSSavedQuery) dsobject).getQuery());
    }//end createQuery

    public boolean has_size() {
        return false;
    }//end has_size

    public VDFSearchResult search_result() throws DSException, DSWebException {
        // Unlike query(), nothing is cached here; each call builds a separate search result.
        return new VDFSearchResultImpl(session, (DSSavedQuery) dsobject);
    }//end search_result

    public boolean has_valid_query() throws DSWebException, DSException {
        // Returns false for every saved query, whatever query it holds.
        return false;
    }

}//end VDFSavedQueryImpl
