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
 * Client-side view of a wiki; its pages are reached through the "wikiPage" destination link of
 * this object.
 */
public class DSWikiImpl extends DSObjectImpl implements DSWiki {

  // CONSTRUCTORS
  public DSWikiImpl(DSSessionImpl oSession, DSHandle oHandle) throws DSException{
    super(oSession, oHandle);
  }

  public DSWikiImpl(DSSessionImpl oSession, DbResultItem oDbObject) throws DSException{
    super(oSession, oDbObject);
  }

	/**
   * This method returns the number of wikiPage objects of this wiki.
   *
   * @throws DSException
  **/
	@Override
	public int getWikiPageCount() throws DSException, DSAuthorizationException
	{
		// Depth 1 counts only pages linked directly to this wiki.
		return getDestinationCount("wikiPage", 1);
	}


  /**
   * This method returns an iteration of wikiPage objects which are part of this wiki.
   * <p>
   * The desired properties are specified via the DSSelectSet parameter.
   *
   * @param selectList the select set indicating which properties the DSObjects should have bound
   * @param sortedBy the sort properties and their sort orders
   * @return an iteration of wikiPage objects
   * @throws DSException
   * @throws DSAuthorizationException
  **/
	@Override
	public DSObjectIterator getWikiPages(DSSelectSet selectList, DSSortSpec[] sortedBy) throws DSException,
			DSAuthorizationException {
		if (session.isClosed())
			throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession");

		// The range 0 to 100000 is the whole result this method can return; pages beyond 100000
		// are never included.
		return getDestinationsSorted(new String[] {"wikiPage"}, null, null, null, null, 0, 100000, sortedBy, selectList);
	}

    /**
   * This method returns an iteration of wikiPage objects which
   * are part of this wiki, limited by the startIndex and
   * count parameters.
   * <p>
   * The desired properties are specified via the DSSelectSet parameter.
   *
   * @param selectList the select set indicating which properties the DSObjects should have bound
   * @param sortedBy the sort properties and their sort orders
   * @param startIndex the start index
   * @param count the number of entries to fetch
   * @return an iteration of wikiPage objects
   * @throws DSException
   * @throws DSAuthorizationException
  **/
	@Override
	public DSObjectIterator getWikiPages(DSSelectSet selectList, DSSortSpec[] sortedBy,
    int startIndex, int count) throws DSException, DSAuthorizationException {

		if (session.isClosed())
			throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession");

        try
        {
    		// A contains query on "*" with the collection scope below lists the wiki's contents
    		// through search rather than through links, so paging is applied by the search.
    		DSQueryExp queryExp = DSQuery.contains(null, "*");
    		// The false flag is passed unchanged to DSCollectionScope; its meaning is defined
    		// there.
    		DSCollectionScope scope = new DSCollectionScope(new DSHandle[]{handle}, false);
    		DSQuery theQuery = new DSQuery(queryExp, selectList , scope, null, sortedBy);

            return new DSObjectIteratorImpl(session, session.bsession.search(theQuery, startIndex, count));
        }
    	catch (RemoteException ex)
    	{
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }


	}

	/**
	 * Returns an iteration of wikipages contained in this wiki.
	 * <p>
	 * This method returns an iteration of DSWikiPages contained in this
	 * wiki. The wikipages returned are only those combined within the semantics
	 * of the specified DSSelectSet, startIndex, count, fromThisDate and
	 * toThisDate parameters.
	 * <p>
	 * The result of each iteration is a DSObject. The desired wikipages' properties
	 * are specified using the DSSelectSet paramter.
	 *
	 * @param fromThisDate		the date beyond which the wikipages have to be created.
	 * @param toThisDate			the date before which the wikipages have to be created.
	 * @param startIndex the start index of the entries to fetch
	 * @param count the count of entries to fetch
	 * @param sortedBy the sort properties and their sort orders
	 * @param selectList			a bounded DSSelectSet containing the desired properties of the
	 *					contained objects
	 * @return			an iteration of wikipages
	 * @throws DSException	if an error occurs
	 */
    @Override
    public DSObjectIterator getWikiPages(Date fromThisDate, Date toThisDate,
        int startIndex, int count, DSSortSpec[] sortedBy, DSSelectSet selectList)
			throws DSException, DSAuthorizationException
        {
        if (session.isClosed())
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession");

        try
        {
            // Both bounds use the same comparison mode 1 on create date, and the two conditions
            // are combined with and, so both dates are applied.
            DSQueryExp queryExp = DSQuery.and(DSQuery.ge("Object.create_date", fromThisDate, 1),
                DSQuery.le("Object.create_date", toThisDate, 1));
            DSCollectionScope scope = new DSCollectionScope(new DSHandle[]{handle}, false);
            DSQuery theQuery = new DSQuery(queryExp, selectList , scope, null, sortedBy);

            return new DSObjectIteratorImpl(session, session.bsession.search(theQuery, startIndex, count));
        }
        catch (RemoteException ex)
        {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
        }

    }

    /**
   * This method returns an wikiPage object which is part of this wiki
	 * with the given title. If no such object if found then null is retuned.
	 *
   * @param selectList	a DSSelectSet describing the properties to fetch
	 * @param title		the name of the wikiPage to fetch
	 * @param sortBy the sort properties and their sort orders
   * @return a DSObject
   * @throws DSException
   * @throws DSAuthorizationException
  **/
	@Override
	public DSObject getWikiPage(DSSelectSet selectList, String title, DSSortSpec[] sortBy)
		throws DSException, DSAuthorizationException
	{

		// Title filtering is pushed into the query, and count 1 keeps only the first match in the
		// given sort order.
		DSObjectIterator iter = getDestinationsSorted(new String[] {"wikiPage"}, null, null, "Object.title", title, 0, 1, sortBy, selectList);

		// An empty result returns null instead of throwing.
		if(iter.size() == 0)
			return null;
		else
			return iter.nextObject();
	}

    /**
   * This method returns an wikiPage object which is part of this wiki with the
	 * given title and created after a given date. If no such object is found then
	 * null is returned.
	 *
   * @param selectList	a DSSelectSet describing the properties to fetch
	 * @param fromThisDate		the date beyond which the wikipage have to be created.
	 * @param title		the title of the wikiPage
	 * @param sortBy the sort properties and their sort orders
	 * @return			a DSObject
	 * @throws DSException	if an error occurs
	 * @throws DSAuthorizationException if an authorization exception occurs
	 */
	@Override
	public DSObject getWikiPage(DSSelectSet selectList, Date fromThisDate, String title, DSSortSpec[] sortBy)
			throws DSException, DSAuthorizationException
        {
		if (session.isClosed())
			throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession");

		try
		{
	  		// Combines a lower create-date bound with a title match; no upper date bound is
	  		// applied.
	  		DSQueryExp queryExp = DSQuery.and(DSQuery.ge("Object.create_date", fromThisDate, 1),
	  			DSQuery.matches("Object.title", title));
			DSCollectionScope scope = new DSCollectionScope(new DSHandle[]{handle}, false);
			DSQuery theQuery = new DSQuery(queryExp, selectList , scope, null, sortBy);

			// Search paging here starts at 1, while the link-based lookups in this file start at
			// 0.
			DbResultIterator iter = session.bsession.search(theQuery, 1, 1);
            if(iter.size() == 0)
                return null;
            else
	            return session.server.createJavaObject(session, iter.next());
		}
		catch (RemoteException ex)
		{
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
		}


	}

     /**
   * This method returns whether or not the wikiPages listed in the
	 * passed-in array of titles exist. For an empty array, every title
	 * is reported as not existing.
	 *
         * @param titles the titles of the wikiPages
         * @return DSExistence exists method, call with a WikiPage title
         * @throws DSException	if an error occurs
	 * @throws DSAuthorizationException if an authorization exception occurs
   **/
        @Override
        public DSExistence wikiPagesExist(String[] titles)
                throws DSException, DSAuthorizationException {
                if (session.isClosed())
                        throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession");

                DSExistence ex;

                // An empty array is answered locally with an existence check that is always false,
                // without a server call.
                if(titles.length == 0)
                    ex = new DSExistence(){
                            @Override
                            public boolean exists(Object title) throws DSException{
                                            return false;
                                    }
                            };
                else
                    ex = getDestinationExistence(new String[] {"wikiPage"}, "title", titles);

                return ex;
        }

    /**
   * This method returns the fieldValues for the wiki.
   *
   * @throws DSException
  **/
    @Override
    public String getXMLFields() throws DSException, DSAuthorizationException {
        return (String)get("xmlFields");
    }

    /**
   * Sets the xmlFields property of the wiki.
   *
   * @param  xmlFieldValues	The xmlFieldsValues string specifying the values of the xmlFields fields to be set on the object.
  */
    @Override
    public void setXMLFields(String xmlFieldValues) throws DSException, DSAuthorizationException
    {
        set("xmlFields", xmlFieldValues);
    }

    /**
   * This method retrieves the xmlTemplates property of the wiki.
   *
   * @throws DSException
  **/
    @Override
    public String getXMLTemplates() throws DSException, DSAuthorizationException {
            return (String)get("xmlTemplates");
    }

    /**
   * Sets the xmlTemplates property of the wiki.
   *
   * @param  xmlTemplatesString	The XMLTemplates string to be set on the object.
  */
    @Override
    public void setXMLTemplates(String xmlTemplatesString) throws DSException, DSAuthorizationException
    {
            set("xmlTemplates", xmlTemplatesString);
    }
}
