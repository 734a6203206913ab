package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSWeblog;
import com.cymelia.docushare.query.DSSortSpec;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * Client-side view of a weblog object; every entry lookup goes through the destination links of
 * this object, using the "weblog" link for approved entries and "draftWeblog" for drafts.
 */
public class DSWeblogImpl extends DSObjectImpl implements DSWeblog {

  // CONSTRUCTORS
  public DSWeblogImpl(DSSessionImpl oSession, DSHandle oHandle) throws DSException{
    super(oSession, oHandle);
  }

  public DSWeblogImpl(DSSessionImpl oSession, DbResultItem oDbObject) throws DSException{
    super(oSession, oDbObject);
  }

	/**
   * This method returns the number of entries of the weblog, summed over all
   * container link types of the weblog's class.
   *
   * @throws DSException
  **/
	@Override
	public int getWeblogEntryCount() throws DSException, DSAuthorizationException{
    // The link types come from the server's class definition for this object's class, so a class
    // with no container links yields a count of 0 rather than an error.
    String[] vDestTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    if (vDestTypes == null || vDestTypes.length == 0)
      return 0;
		int finalCount;
		finalCount=0;
    // Each link type is counted at depth 0 and the results are added, so an entry reachable
    // through two link types is counted once per link.
    for (int i=0; i<vDestTypes.length; i++)
      finalCount+=getDestinationCount(vDestTypes[i], 0);
    return finalCount;
  }

	/**
	 * This method returns the number of entries in the weblog to the specified depth.
   *
   * @param nDepth how deep from the Weblog object to count.
   * @throws DSException
  **/
	@Override
	public int getWeblogEntryCount(int nDepth) throws DSException,
			DSAuthorizationException{
			// Unlike the no-argument count, only the first container link type is used here, so
			// entries under any other link type are not counted.
			String[] vDestTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    if (vDestTypes == null || vDestTypes.length == 0)
      return 0;
    return getDestinationCount(vDestTypes[0], nDepth);
  }

	/**
	 * This method returns an iteration of the entries in the weblog to the specified depth.
	 *
   * @param s a DSSelectSet describing the properties to fetch
	 * @param nDepth how deep from the Weblog object to fetch.
   * @throws DSException
  **/
  @Override
  public DSObjectIterator getWeblogEntries(DSSelectSet s, int nDepth) throws DSException,
			DSAuthorizationException{
		String linkType;
    String[] vDestTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
    // Falls back to the "weblog" link when the class defines no container link types, so this
    // method always queries some link instead of returning nothing.
    if (vDestTypes == null || vDestTypes.length == 0)
      linkType = "weblog";
    else
      linkType = vDestTypes[0];

    return getDestinations(linkType, nDepth, s);
  }

	/**
	 * This method returns an iterator of approved and draft entries of the weblog,
	 * sorted by create date.
	 *
   * @param startIndex the start index of the entries to fetch
   * @param count the count of entries to fetch
   * @param s a DSSelectSet describing the properties to fetch
   * @throws DSException
  **/
	@Override
	public DSObjectIterator getWeblogEntries(DSSelectSet s, int startIndex,
    int count) throws DSException, DSAuthorizationException {
		// Checked before the query is built so a closed session fails with error 1119 instead of a
		// remote failure.
		if (session.isClosed())
			throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
				"Cannot use a closed DSSession");

    // Sort direction 1 on create date is shared by every sorted entry query in this class, so
    // paging with startIndex and count stays consistent between calls.
    DSSortSpec[] sortSpecs = new DSSortSpec[] {new DSSortSpec("Object.create_date", 1)};
		// Both approved and draft links are queried together, so a page can mix the two kinds of
		// entry.
		return getDestinationsSorted(new String[] {"weblog", "draftWeblog"}, null, null, null, null, startIndex, count, sortSpecs, s);

	}


	/**
	 * Returns a list of entries associated with this weblog within a date range.
	 * <p>
	 * This method returns an iteration of approved and draft entries contained in this
	 * weblog. The entries returned are only those combined within the semantics
	 * of the specified DSSelectSet, startIndex, count, fromThisDate and
	 * toThisDate parameters.
	 * <p>
	 * The result of each iteration is a DSObject. The desired entries' properties
	 * are specified using the DSSelectSet paramter. The entries are sorted by create date.
	 *
	 * @param s			a bounded DSSelectSet containing the desired properties of the
	 *					contained objects
	 * @param fromThisDate		the date beyond which the entries have to be created.
	 * @param toThisDate			the date before which the entries have to be created.
	 * @param startIndex the start index of the entries to fetch
	 * @param count the count of entries to fetch
	 * @return			an iteration of weblog entries
	 * @throws DSException	if an error occurs
	 */
	 @Override
	 public DSObjectIterator getWeblogEntries(DSSelectSet s,
    Date fromThisDate, Date toThisDate, int startIndex, int count)
		throws DSException, DSAuthorizationException {

		// Same closed-session guard as the paged variant; the only difference below is that the
		// two dates are passed to narrow the result.
		if (session.isClosed())
			throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
				"Cannot use a closed DSSession");

                DSSortSpec[] sortSpecs = new DSSortSpec[] {new DSSortSpec("Object.create_date", 1)};
		return getDestinationsSorted(new String[] {"weblog", "draftWeblog"}, fromThisDate, toThisDate, null,
                           null, startIndex, count, sortSpecs, s);
	}


	/**
	 * This method returns an iteration of the approved or unapproved entries in the weblog
	 * to the specified depth.
	 *
   * @param s a DSSelectSet describing the properties to fetch
	 * @param nDepth how deep from the Weblog object to fetch.
	 * @param bApproved true for approved entries, false for draft entries.
   * @throws DSException
  **/
	@Override
	public DSObjectIterator getWeblogEntries(DSSelectSet s, int nDepth,
			boolean bApproved) throws DSException, DSAuthorizationException {
		// The link type is fixed by the flag and does not consult the class definition, unlike the
		// depth-based variants above.
		String linkType=null;
		if (bApproved)
			linkType = "weblog";
		else
			linkType = "draftWeblog";

		return getDestinations(linkType, nDepth, s);

	}

/**
	 * This method returns an iteration of the approved or unapproved entries of the weblog.
	 *
   * @param s a DSSelectSet describing the properties to fetch
	 * @param bApproved true for approved entries, false for draft entries.
   * @throws DSException
  **/
	 @Override
	 public DSObjectIterator getWeblogEntries(DSSelectSet s, boolean bApproved)
			throws DSException, DSAuthorizationException {
		String linkType=null;
		if (bApproved)
			linkType = "weblog";
		else
			linkType = "draftWeblog";

                // Depth 1 limits the result to entries linked directly to this weblog.
                DSObjectIterator dsObjectIterator = getDestinations(linkType, 1, s);
    return dsObjectIterator;

	}

	/**
	 * This method returns the date of newest weblog entry.
	 *
   * @throws DSException
  **/
  @Override
  public Date getNewestEntryDate()
    throws DSException {
      // Uses the same create-date sort as the paged queries, with start 0 and count 1, so the
      // single result is the first entry in that order.
      DSSortSpec[] sortSpecs = new DSSortSpec[] {new DSSortSpec("Object.create_date", 1)};
      // Only create_date is selected because it is the only property read from the result.
      DSObjectIterator iter = getDestinationsSorted(new String[] {"weblog", "draftWeblog"}, null, null, null, null, 0, 1, sortSpecs, new DSSelectSet("create_date"));
      // An empty weblog yields null rather than an exception.
      if (iter.hasNext())
        return iter.nextObject().getCreateDate();
      return null;
    }


  /**
   * This method returns the number of entries within the specified dates of the weblog.
   *
   * @param fromThisDate	the date beyond which the weblog entries have to be created.
   * @param toThisDate		the date before which the weblog entries have to be created.
   * @throws DSException
  **/
	@Override
	public int getWeblogEntryCount(Date fromThisDate, Date toThisDate) throws DSException {
		// Guarded here because this method calls the back-end session directly instead of going
		// through a superclass helper.
		if (session.isClosed())
			throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
				"Cannot use a closed DSSession");
		try {
			DSSortSpec[] sortSpecs = new DSSortSpec[] {new DSSortSpec("Object.create_date", 1)};
      // The count is computed by the server over the same two link types and date range as the
      // date-filtered entry list, so the two stay in agreement.
      return session.getbsession().getSortedDestinationCount(this.handle, new String[] {"weblog", "draftWeblog"}, fromThisDate, toThisDate, sortSpecs);
		} catch (RemoteException ex) {
			// Remote failures are wrapped as error 28 so callers only have to handle DSException.
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ex);
 		}
	}

  /**
   * This method returns the fieldValues for the Weblog.
   *
   * @throws DSException
  **/
  @Override
  public String getXMLFields() throws DSException, DSAuthorizationException {
    return (String)get("xmlFields");
  }

  /**
   * Sets the xmlFields property of the Weblog.
   *
 	 * @param xmlFieldValues	The xmlFieldsValues string specifying the values of the xmlFields fields to be set on the object.
	*/
	@Override
	public void setXMLFields(String xmlFieldValues) throws DSException,
			DSAuthorizationException {
		set("xmlFields", xmlFieldValues);
	}

  /**
   * This method retrieves the xmlTemplates property of the Weblog.
   *
   * @throws DSException
  **/
	@Override
	public String getXMLTemplates() throws DSException, DSAuthorizationException {
		return (String) get("xmlTemplates");
	}

  /**
   * Sets the xmlTemplates property of the Weblog.
   *
	 * @param xmlTemplatesString	The XMLTemplates string to be set on the object.
	*/
	@Override
	public void setXMLTemplates(String xmlTemplatesString)
			throws DSException, DSAuthorizationException {
		set("xmlTemplates", xmlTemplatesString);
	}

  /**
   * This method retrieves the Weblog email alias string.
   *
   * @throws DSException
  **/
	@Override
	public String getEmailAlias() throws DSException, DSAuthorizationException {
		return (String) get("emailAlias");
	}

	/**
   * This method sets the Weblog email alias.
   *
	 * @param value	the String representing the email alias.
   * @throws DSException
	*/
	@Override
	public void setEmailAlias(String value)
			throws DSException, DSAuthorizationException {
		set("emailAlias", value);
	}

	/**
	 * Sets the Boolean property that indicates whether the weblog is moderated.
	 *
	 * @param value	the boolean representing the isModerated flag.
	 * @throws DSException
  **/
	@Override
	public void setIsModerated(boolean value) throws DSException,
			DSAuthorizationException {
		set("isModerated", new Boolean(value));
	}

	/**
	 * Returns the Boolean property that indicates whether the weblog is moderated.
	 * An unset property is reported as false.
	 *
	 * @return	the boolean representing the isModerated flag.
	 * @throws DSException
  **/
	@Override
	public boolean getIsModerated() throws DSException, DSAuthorizationException {
		 // Runs the authorization check for the property before the null test, so a value hidden
		 // from the caller is not silently reported as false.
		 checkAuthIfNull("isModerated");

		 // An unset property is treated as not moderated.
		 if(get("isModerated") == null){
				 return false;
		 } else {
				 return ((Boolean)(get("isModerated"))).booleanValue();
		 }
	}
}
