package com.cymelia.docushare.search;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.query.DSQuery;

import java.rmi.Remote;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Describes the functionality of a search server.
 */
public interface SearchServer extends Remote
{
	/**
	 * Search for all objects which match the query (<code>dsQuery</code>). The search
	 * results (<code>SearchResult</code>s) are returned, unsorted.
	 *
	 * @param   pvmHost     the host that will be searched
	 * @param   dsQuery     the query to be searched
	 * @param   locale      locale in which the query is made
	 * @param   oContext    used in search server creation
	 *
	 * @return  the objects matching the query
	 *
	 * @exception  DSException  when a search processing error occurs.
	 *
	 * @see #searchk2
	 */
	public SearchResult[] search(String 	pvmHost,
				 DSQuery 	dsQuery,
				 Locale 	locale,
				 Object 	oContext) throws DSException, java.rmi.RemoteException;

	/**
	 * Search for all objects which match the query (<code>dsQuery</code>).
	 *
	 * @param   pvmHost     the host that will be searched
	 * @param   dsQuery     the query to be searched
	 * @param   locale      locale in which the query is made
	 * @param   oContext    used in search server creation
     	 *
	 * @return  the search ID of the search
	 *
	 * @exception  DSException  when a search processing error occurs.
	 *
	 * @see #searchk2
	 */
	public long searchex(String 	pvmHost,
			     DSQuery 	dsQuery,
			     Locale 	locale, 
			     Object 	oContext) throws DSException, java.rmi.RemoteException;

	/**
	 * Search for all objects which match the query (<code>dsQuery</code>). The search
	 * results (<code>SearchResults</code>) are returned.
	 * It's possible that a search results set is only partially returned from the
	 * this method.  The caller needs to make sure that every call to this function
	 * uses the same query, locale and oContext as the first call.
	 *
	 * @param   pvmHost     the host that will be searched
	 * @param   dsQuery     the query to be searched
	 * @param   locale      locale in which the query is made
	 * @param   oContext    used in search server creation
	 * @param   firstResult  0-based indicator of where to start returning results
	 * @param   maxResults   maximum # of results returned in this request
     	 *
	 * @return  the objects matching the query
	 *
	 * @exception  DSException  when a search processing error occurs.
	 */
	public SearchResults searchk2(String 	pvmHost,
				      DSQuery 	dsQuery,
				      Locale 	locale,
				      Object 	oContext,
				      int	firstResult,
				      int	maxResults) throws DSException, java.rmi.RemoteException;

	/**
	 * This method returns additional search information that is only known after the
	 * search is executed.
	 *
	 * @param   pvmHost     the host where the search is executed
	 * @param   lSearchId   search ID of the search to get the information from
	 *
	 * @return  the map holding various bundles of information related to the current search
	 *
	 * @exception  DSException  thrown when search processing fails
	 */
	public Map getSearchInfo(String pvmHost, long lSearchId) throws DSException, java.rmi.RemoteException;


	/**
	 * This method returns a subset (a "chunk") of the results from an earlier search.
	 * If the original search returned only the best matches this method cannot return
	 * results other than those best matches.  If the original search returned all
	 * matches, this method can return any sub-region of those matches.
	 *
	 * @param   pvmHost     the host where the search is executed
	 * @param   lSearchId   search ID to get the result set from
	 * @param   firstResult  0-based indicator of where to start returning results
	 * @param   maxResults   maximum # of results returned in this request
	 *
	 * @return  Vector of SearchResult objects
	 *
	 * @exception  DSException  thrown when search processing fails
	 */
	public Vector getResultSet(String pvmHost, 
				   long	   lSearchId,
				   int	   firstResult,
				   int	   maxResults) throws DSException, java.rmi.RemoteException;

	/**
	 * This method tells search to close a particular search and all of the
	 * memory related to that search ID.
	 *
	 * @param   pvmHost     the host where the search is executed
	 * @param   lSearchId   search ID of the search to close
	 *
	 * @exception  DSException  thrown when search processing fails
	 */
	public void closeSearch(String pvmHost, long lSearchId) throws DSException, java.rmi.RemoteException;

	/**
	 * Search for a subset of objects which match the query (<code>dsQuery</code>).
	 * The keyset is a subset of handles of objects to use.  The search results
	 * ( <code>SearchResult</code>s) are returned, unsorted.
	 *
	 * @param   pvmHost     the host that will be searched
	 * @param   dsQuery     the query to be searched
	 * @param   keyset 	Vector of handles to use
	 * @param   locale      locale in which the query is made
	 * @param   oContext    used in search server creation
	 *
	 * @return  the objects matching the query
	 *
	 * @exception  DSException  when a search processing error occurs.
	 *
	 * @see #keySearchex
	 */
	public SearchResult[] keySearch(String 	pvmHost,
				 	DSQuery 	dsQuery,
					Vector 		keyset,
				 	Locale 		locale,
				 	Object 		oContext) throws DSException, java.rmi.RemoteException;

	/**
	 * Searches only the given list of handles, regardless of the search query.
	 * This allows a search to be restricted to the contents of a particular
	 * collection.
	 *
	 * @param   pvmHost     the host that will be searched
	 * @param   dsQuery     the query to be searched
	 * @param   keyset 	Vector of handles to use
	 * @param   locale      locale in which the query is made
	 * @param   oContext    used in search server creation
     	 *
	 * @return  the search ID of the search
	 *
	 * @exception  DSException  when a search processing error occurs.
	 *
	 * @see #searchex
	 */
	public long keySearchex(String 	pvmHost,
			     	DSQuery 	dsQuery,
				Vector 		keyset,
			     	Locale 		locale, 
			     	Object 		oContext) throws DSException, java.rmi.RemoteException;


	/**
	 * Re-index the specified docushare server.
	 *
	 * @param   pvmHost     the host that will be re-indexed
	 *
	 * @exception  DSException  when a reindex error occurs.
	 */
	public void reindexAll(String pvmHost) throws DSException, java.rmi.RemoteException;

	/**
	 * Returns the current status of the ongoing reindex action for the indicated docushare
	 * server.
	 *
	 * @param   pvmHost     the host that is being re-indexed
	 *
	 * @return DSReindexAllStatus the current status to report to caller
	 *
	 * @exception  DSException  when a reindex status error occurs.
	 */
	public DSReindexAllStatus getReindexAllStatus(String pvmHost) throws DSException, java.rmi.RemoteException;

	/**
	 * Attempts to stop the ongoing reindex process.
	 *
	 * @param   pvmHost     the host that is being re-indexed
	 *
	 * @exception  DSException  when a reindex stop error occurs.
	 */
	public void stopReindexAll(String pvmHost) throws DSException, java.rmi.RemoteException;

	/**
	 * Closes a reindex process.
	 *
	 * @param   pvmHost     the host that is being re-indexed
	 *
	 * @exception  DSException  when a reindex close error occurs.
	 */
	public void closeReindexAll(String pvmHost) throws DSException, java.rmi.RemoteException;


	/**
	 * Returns <tt>true</tt> if the designated object can support
	 * re-indexing, <tt>false</tt> otherwise.
	 * 
	 * @param pvmHost the host on which the object that is being canvassed exists
	 * @param locale the locale for re-indexing.
	 * @return <tt>true</tt> if re-indexing is supported for <i>or</i> by the
	 *	designated object, <tt>false</tt> otherwise. 
	 *
	 * @exception  DSException  when a may reindex error occurs.
	 *
	 */

  	public boolean canIndex(String pvmHost, String locale) throws DSException, java.rmi.RemoteException;

	/**
	 * Returns <tt>true</tt> if the designated object can provide an ABSTRACT,
	 * <tt>false</tt> otherwise.
	 *
	 * @param pvmHost the host on which the object that is being canvassed exists
	 * @param locale the locale for re-indexing.
	 * @return <tt>true</tt> if an ABSTRACT is available for <i>or</i> by the
	 *	designated object, <tt>false</tt> otherwise. 
	 *
	 * @exception  DSException  when a can abstract error occurs.
	 *
	 */
  	public boolean canSummarize(String pvmHost, String locale) throws DSException, java.rmi.RemoteException;

	/**
	 * Returns an array of <tt>String</tt>s naming the locales
	 * supported by the designated object's host's indexer.  The
	 * <tt>String</tt>s are IETF BCP 47 language tags.
	 *
	 * @param pvmHost the host on which the object that is being canvassed exists
	 * @return an array of <tt>String</tt>s naming the supported locales 
	 *
	 * @exception  DSException  when a supported locale error occurs.
	 *
	 */
  	public String[] supportedLocales(String pvmHost) throws DSException, java.rmi.RemoteException;

	/**
	 * Returns the summaries of the objects whose handles are in items, keyed by handle.
	 */
	public Map getSummary(String pvmHost, Vector items, Object oContext) throws DSException, java.rmi.RemoteException;
}
