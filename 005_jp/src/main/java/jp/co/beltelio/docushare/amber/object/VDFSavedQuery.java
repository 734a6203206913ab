package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * Interface for a saved query, which allows the user to show a search without the pop-up.
 * A saved query contains a query object.
 *
 */
public interface VDFSavedQuery extends VDFObject {

    /**
     * Access to the query object in this saved query object
     * @return VDFQuery
     * @throws com.cymelia.docushare.DSException
     * @throws DSWebException
     */
    public VDFQuery query() throws DSWebException, DSException;
    /**
     * Access to the search result that backs this search
     * Would be nice to only use this on query, but query objects are just data without any DS session.
     * @return VDFSearchResult
     */
    public VDFSearchResult search_result() throws DSException, DSWebException;
    /**
     * Set to false to denote a saved query has become invalidated
     * @return whether the saved query is valid
     */
    public boolean has_valid_query() throws DSException, DSWebException;
} // interface VDFSavedQuery
