package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExistence;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSWiki;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * Client-side wiki. Its pages are destinations over the "wikiPage" link. Some lookups go through
 * link traversal and others through a search scoped to this wiki, and the two paths can differ in
 * what they return.
 */
public class DSWikiImpl extends DSObjectImpl implements DSWiki
{
	public DSWikiImpl(DSSessionImpl session, DSHandle handle) throws DSException
	{
		super(session, handle);
	}

	public DSWikiImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
		super(session, dbobj);
	}

	/**
	 * Get the number of wiki pages on this wiki.
	 * @return The number of wiki pages on this wiki.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public int getWikiPageCount() throws DSException, DSAuthorizationException
	{
		// A depth of 1 counts only pages linked directly to this wiki.
		return getDestinationCount("wikiPage", 1);
	}

	/**
	 * Get all wiki pages for this wiki.
	 * <p>
	 * @param       props the property names to retrieve for each object
	 * @param       sortedBy the optional sort specification, <b>null</b> for defaults
	 * @return the iterator with the wiki pages of this wiki
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator getWikiPages(DSSelectSet props, DSSortSpec[] sortedBy) throws DSException, DSAuthorizationException
	{
	        if (session.isClosed()) {
				throw new DSException(1119, "Cannot use a closed DSSession");
			}

		// The fixed count of 100000 acts as the upper limit for "all pages". A wiki with more
		// pages than that is cut off at this many.
		int ids_per_query = 100000;
	        return getDestinationsSorted(new String[] { "wikiPage" }, null, null, null, 0, ids_per_query, sortedBy, props);
	}

	/**
	 * Get the wiki pages for this wiki, using a search scoped to this wiki.
	 * <p>
	 * @param       props the property names to retrieve for each object
	 * @param       sortedBy the optional sort specification, <b>null</b> for defaults
	 * @param offset		offset for the first item in the returned set
	 * @param count		number of objects to return that match the query
	 * @return the iterator with the wiki pages of this wiki
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator getWikiPages(DSSelectSet props, DSSortSpec[] sortedBy, int offset, int count) throws DSException, DSAuthorizationException
	{
		if (session.isClosed()) {
			throw new DSException(1119, "Cannot use a closed DSSession");
		}

		try {
			// set up the query
			DSQueryExp queryExp = DSQuery.contains(null, "*");
			// false is passed as the scope flag, so the search is limited to the scope as given
			// rather than widened by that flag.
			DSCollectionScope scope = new DSCollectionScope(new DSHandle[] { handle }, false);
			DSQuery theQuery = new DSQuery(queryExp, props, scope, null, sortedBy);
			return new DSObjectIteratorImpl(session, this.session.bsession.search(theQuery, offset, count));
		} catch (RemoteException e) {
			throw new DSException(28, e) ;
		}
	}

	/**
	 * Get the wiki pages for this wiki created between the given dates.
	 * <p>
	 * @param       startDate starting date
	 * @param       endDate ending date
	 * @param offset		offset for the first item in the returned set
	 * @param count		number of objects to return that match the query
	 * @param       sortedBy the optional sort specification, <b>null</b> for defaults
	 * @param       props the property names to retrieve for each object
	 * @return the iterator with the wiki pages of this wiki
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator getWikiPages(Date startDate, Date endDate, int offset, int count, DSSortSpec[] sortedBy, DSSelectSet props) throws DSException, DSAuthorizationException
	{
		if (session.isClosed()) {
			throw new DSException(1119, "Cannot use a closed DSSession");
		}

		try {
			// set up the query
			DSQueryExp queryExp = DSQuery.and(
								DSQuery.ge("Object.create_date", startDate, 1),
								DSQuery.le("Object.create_date", endDate, 1) );
			DSCollectionScope scope = new DSCollectionScope(new DSHandle[] { handle }, false);
			DSQuery theQuery = new DSQuery(queryExp, props, scope, null, sortedBy);
			return new DSObjectIteratorImpl(session, session.bsession.search(theQuery, offset, count));
		} catch (RemoteException e) {
			throw new DSException(28, e) ;
		}
	}

	/**
	 * Get wiki page given title.  If there are no wiki pages for this wiki that match the criteria, null is returned.
	 * @param       props the property names to retrieve for each object
	 * @param title to search for
	 * @param       sortedBy the optional sort specification, <b>null</b> for defaults
	 * @return	null if the wiki page is not found
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObject getWikiPage(DSSelectSet props, String title, DSSortSpec[] sortedBy) throws DSException, DSAuthorizationException
	{
		// Only the first match by title is taken, so duplicate titles resolve to whichever page
		// sortedBy places first.
		DSObjectIterator iter = getDestinationsSorted(
				new String[] { "wikiPage" }, // linkName,
				null,   // start date
				null,  // end date
				title,    // title
				0,                      // offset
				1,                      // count
				sortedBy,
				props           // props
				);
		// Checking size rather than hasNext means the iterator's full size is used to decide
		// whether anything matched.
		if (iter.size() == 0) {
			return null;
		}
		return iter.nextObject();
	}

	/**
	 * Get wiki page given title and date.  If there are no wiki pages for this wiki that match the criteria, null is returned.
	 * @param props to return
	 * @param date after the wiki page has been created
	 * @param title to search for
	 * @param       sortedBy the optional sort specification, <b>null</b> for defaults
	 * @return	null if the wiki page is not found
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObject getWikiPage(DSSelectSet props, Date date, String title,  DSSortSpec[] sortedBy) throws DSException, DSAuthorizationException {
		if (session.isClosed()) {
			throw new DSException(1119, "Cannot use a closed DSSession");
		}

		try {
			// set up the query
			DSQueryExp queryExp = DSQuery.and(
				DSQuery.ge("Object.create_date", date, 1),
				DSQuery.matches("Object.title",title)
				);
			DSCollectionScope scope = new DSCollectionScope(new DSHandle[] { handle }, false);
			DSQuery theQuery = new DSQuery(queryExp, props, scope, null, sortedBy);
			// This search starts at offset 1, while the other searches here start at 0.
			DbResultIterator iter = session.bsession.search(theQuery, 1, 1);
			if (iter.size() == 0) {
				return null;
			}
			// The raw result item is turned into the typed client object through the server's
			// factory, not by wrapping it directly.
			return session.server.createJavaObject(session, iter.next());
		} catch (RemoteException e) {
			throw new DSException(28, e) ;
		}
	}


	/**
	 * Return an existence check telling, for each given title, whether a wiki page
	 * with that title exists in this wiki.
	 * @param  titles the list of titles to check.
	 * @return existence check for the given titles.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSExistence wikiPagesExist(String[] titles) throws DSException, DSAuthorizationException
	{
		if (session.isClosed()) {
			throw new DSException(1119, "Cannot use a closed DSSession");
		}

		// An empty title list is answered locally with an existence check that reports false for
		// everything, so no remote call is made.
		if (titles.length == 0) {
			return new DSExistence()
				{
					public boolean exists(Object object) throws DSException
					{
						return false;
					}
				};
		}

		return getDestinationExistence(new String[] { "wikiPage" }, "title", titles );
	}

	/**
	 * Get the structured metadata fields.
	 * @return  The structured content in xml format.  The client can parse the xml to get the fields.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public String getXMLFields() throws DSException, DSAuthorizationException
	{
		return (String) get("xmlFields");
	}

	/**
	 * Set the structured metadata fields.
	 * @param xmlFields The structured content in xml format.  The client can parse the xml to set the fields.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public void setXMLFields(String xmlFields) throws DSException, DSAuthorizationException
	{
		set("xmlFields", xmlFields) ;
	}

	/**
	 * Get the structured metadata templates.
	 * @return  The structured content in xml format.  The client can parse the xml to get the templates.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public String getXMLTemplates() throws DSException, DSAuthorizationException
	{
		return (String) get("xmlTemplates");
	}

	/**
	 * Set the structured metadata templates.
	 * @param xmlTemplates The structured content in xml format.  The client can parse the xml to set the templates.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public void setXMLTemplates(String xmlTemplates) throws DSException, DSAuthorizationException
	{
		set("xmlTemplates", xmlTemplates) ;
	}
}
