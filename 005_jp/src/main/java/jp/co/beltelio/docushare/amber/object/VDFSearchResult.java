package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * An interface that models the result of a search,
 * though it doesn't contain an actual list of search result objects.
 * That's because the user might search again before looking
 * at all the pages of the last search.
 * It contains pointers back to the applied queries and the searched collection.
 * The search object would have no lifetime without the search results.
 *
 */


public interface VDFSearchResult extends VDFProxyObject {
  
  /**
   * The query this result was produced from.
   */
  VDFQuery query() throws DSWebException;
  
  /**
   * Items are fetched on demand for the page described by argmap rather than held in a list.
   */
  VDFArrayList items(Map argmap) throws DSException, DSWebException;

  /**
   * Total number of matches for the search.
   */
  int getTotalCount() throws DSException, DSWebException;

  /**
   * A total without the applied constraints, which may differ from getTotalCount().
   */
  int getUnconstrainedTotal() throws DSException, DSWebException;

   /**
    * Releases the underlying search; call it when the result is no longer needed.
    */
   void close() throws DSException;

  // Expose this for ease of JavaScript use
  boolean getIndexingInProgress();

  /**
   * The container that was searched.
   */
  String scope_container() throws DSWebException, DSException;

  /**
   * Provide footer and title information appropriate to current result
   * @param argmap
   * @return the page range selector
   * @throws DSWebException
   * @throws com.cymelia.docushare.DSException
   */
  String pageRangeSelector(Map argmap) throws DSWebException, DSException;

  /**
   * Return whether curOffset denotes the last page of the search result
   * @param argmap
   * @return true on the last page
   * @throws DSWebException
   * @throws com.cymelia.docushare.DSException
   */
  boolean lastPage(Map argmap) throws DSWebException, DSException;

  /**
   * Give back curOffset we got, or a previous page, or 0, depending on what's valid.
   * @param argmap
   * @return the valid offset
   * @throws DSWebException
   * @throws com.cymelia.docushare.DSException
   */
  int validateOffset(Map argmap) throws DSWebException, DSException;

  /**
   * Returns the number of federated servers.
   * @param argmap
   * @return the federated server count
   * @throws com.cymelia.docushare.DSException
   * @throws DSWebException
   */
  int getFederatedServerCount(Map argmap) throws DSException, DSWebException;

  /**
   * Returns the total count over the federated servers.
   * @return the federated total count
   * @throws com.cymelia.docushare.DSException
   * @throws DSWebException
   */
  int getFederatedTotalCount() throws DSException, DSWebException;
  
} // interface VDFSearchResult
