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
 * Client-side weblog. Entries are reached through the "weblog" link type when approved and the
 * "draftWeblog" link type when they are drafts. Some methods instead read the link types from the
 * class definition.
 */
public class DSWeblogImpl extends DSObjectImpl implements DSWeblog
{
	public DSWeblogImpl(DSSessionImpl session, DSHandle handle) throws DSException
	{
		super(session, handle);
	}

	public DSWeblogImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
		super(session, dbobj);
	}

	/**
	 * Get the number of weblog entries on this weblog.
	 * Counts over all container link types of this class.
	 * @return The number of weblog entries on this weblog.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public int getWeblogEntryCount() throws DSException, DSAuthorizationException
	{
		// This sums the counts over every container link type of the class. Example: 5 entries on
		// "weblog" and 2 on "draftWeblog" give 7.
		String[] allLinkTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
		if (allLinkTypes != null && allLinkTypes.length != 0) {
			int finalCount = 0;
			for (int i = 0; i < allLinkTypes.length; i++) {
				String linkType = allLinkTypes[i];
				// A depth of 0 is passed here, unlike the depth of 1 used elsewhere, and
				// getDestinationCount decides what that depth counts.
				finalCount += getDestinationCount(linkType, 0);
			}
			// If the class defines no container link types, or the array is null, the count is 0
			// and no remote count is made.
			return finalCount;
		}
		else {
			return 0;
		}
	}

	/**
	 * Get the number of weblog entries on this weblog or the number of weblog
	 * comments on a weblog entry.
	 * @param depth The traversal depth for the linking structure.
	 * @return The number of weblog entries on this weblog.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public int getWeblogEntryCount(int depth) throws DSException, DSAuthorizationException
	{
		String[] allLinkTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
		if (allLinkTypes != null && allLinkTypes.length != 0) {
			// Only the first container link type is counted, so this can return less than
			// getWeblogEntryCount(). In the example above it would count the 5 entries but not the
			// 2.
			String linkType = allLinkTypes[0];
			return getDestinationCount(linkType, depth);
		}
		else {
			return 0;
		}
	}

	/**
	 * Get all weblog entries for this weblog with specified depth.
	 * <p>
	 * @param       props the property names to retrieve for each object
	 * @param		levels the depth of the view
	 * @return the iterator with the weblog entries of this weblog
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator getWeblogEntries(DSSelectSet props, int levels) throws DSException, DSAuthorizationException
	{
		// "weblog" is the fallback used only when the class defines no container link types.
		// Otherwise the first defined link type wins.
		String linkType = "weblog";
		String[] allLinkTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
		if (allLinkTypes != null && allLinkTypes.length != 0) {
			linkType = allLinkTypes[0];
		}
		return getDestinations(linkType, levels, props);
	}

	/**
	 * Get all weblog entries for this weblog.  Draft entries are returned if
	 * the approved param is false or approved entries are returned if approved
	 * param is true.
	 * <p>
	 * @param       props the property names to retrieve for each object
	 * @param		levels the depth of the view
	 * @param		approved passing false get draft entries and passing true get approved entries
	 * @return the iterator with the weblog entries of this weblog
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */

	public DSObjectIterator getWeblogEntries(DSSelectSet props, int levels, boolean approved) throws DSException, DSAuthorizationException
	{
		String linkType = null ;
		// approved selects exactly one link type, so approved entries and drafts are never mixed
		// in a single result here.
		if (approved == true) {
			linkType = "weblog";
		}
		else {
			linkType = "draftWeblog";
		}
		return getDestinations(linkType, levels, props);
	}

	/**
	 * Get all weblog entries for this weblog.  Draft entries are returned if
	 * the approved param is false or approved entries are returned if approved
	 * param is true.
	 * <p>
	 * @param       props the property names to retrieve for each object
	 * @param		approved passing false get draft entries and passing true get approved entries
	 * @return the weblog entries of this weblog
	 * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSObjectIterator getWeblogEntries(DSSelectSet props, boolean approved) throws DSException, DSAuthorizationException
	{
		String linkType = null ;
		if (approved == true) {
			linkType = "weblog";
		}
		else {
			linkType = "draftWeblog";
		}
		// A fixed depth of 1 means only entries directly on the weblog are returned, with no
		// comments beneath them.
		int levels = 1 ;
		return getDestinations(linkType, levels, props);
	}

	/**
	 * Get all weblog entries for this weblog, sorted by create date.
	 * Gets all weblog entries, whether they have been approve or not.
	 * @param props the property names to retrieve for each object
	 * @param offset item from the list to start returning the weblog entries
	 * @param count number of weblog entries to return
	 * @return the weblog entries of this weblog
	 * @exception DSException
	 */
	public DSObjectIterator getWeblogEntries(DSSelectSet props, int offset, int count) throws DSException, DSAuthorizationException
	{
		if (session.isClosed()) {
			throw new DSException(1119, "Cannot use a closed DSSession");
		}

		DSSortSpec[] sortedBy = new DSSortSpec[1];
		// Sorting is by the create date field. A direction value of 1 is used consistently in this
		// class for these sorts.
		sortedBy[0] = new DSSortSpec("Object.create_date", 1);
		// Approved and draft links are queried together, so the offset and count page through the
		// combined list.
		return getDestinationsSorted(
			new String[] { "weblog", "draftWeblog" }, // linkName,
			null, 		// start date
			null, 		// end date
			null, 		// title
			offset, 	// offset
			count, 		// count
			sortedBy, 	// sortedBy
			props		// props
			);
	}

	/**
	 * Get all weblog entries for this weblog that have been posted between the given
	 * dates, sorted by create date.
	 * Gets all weblog entries, whether they have been approve or not.
	 * @param props the property names to retrieve for each object
	 * @param startDate starting date
	 * @param endDate  ending date
	 * @param offset item from the list to start returning the weblog entries
	 * @param count number of weblog entries to return
	 * @return the weblog entries of this weblog
	 * @exception DSException
	 */
	public DSObjectIterator getWeblogEntries(DSSelectSet props, Date startDate, Date endDate, int offset, int count) throws DSException, DSAuthorizationException
	{
		if (session.isClosed()) {
			throw new DSException(1119, "Cannot use a closed DSSession");
		}

		DSSortSpec[] sortedBy = new DSSortSpec[1];
		sortedBy[0] = new DSSortSpec("Object.create_date", 1);
		// Null dates leave that side of the date range open, as the unbounded overload does by
		// passing null for both.
		return getDestinationsSorted(
			new String[] { "weblog", "draftWeblog" }, // linkName,
			startDate, 	// start date
			endDate, 	// end date
			null, 		// title
			offset, 	// offset
			count, 		// count
			sortedBy, 	// sortedBy
			props		// props
			);
	}

	/**
	 * Returns the count of the weblog entries posted between the given dates.
	 * @param startDate        starting date
	 * @param endDate          ending date
	 * @return Returns the count of entries matching the search criteria.
	 * @exception com.cymelia.docushare.DSException
	 */
	public int getWeblogEntryCount(Date startDate, Date endDate) throws DSException
	{
		if (session.isClosed()) {
			throw new DSException(1119, "Cannot use a closed DSSession") ;
		}

		try {
			// Sort by create_date; sort spec must be an array (even if just one element).
			DSSortSpec[] sortedBy = new DSSortSpec[1];
			sortedBy[0] = new DSSortSpec("Object.create_date", 1);
			String[] linkType = new String[2];
			linkType[0] = "weblog";
			linkType[1] = "draftWeblog";

			// This uses the same two link types as the paged listings, so the count matches what
			// getWeblogEntries(props, start, end, offset, count) pages through.
			return session.getbsession().getSortedDestinationCount(handle, linkType, startDate, endDate, sortedBy);
		} catch (RemoteException e) {
			throw new DSException(28, e) ;
		}
	}

	/**
	 * Returns the create date of the first weblog entry (approved or draft) when sorted by create date.
	 * @return  The date, or null if there are no weblog entries.
	 * @exception	DSException
	 */
	public Date getNewestEntryDate() throws DSException
	{
		// sort by create date
		DSSortSpec[] sortedBy = new DSSortSpec[1];
		// The sort direction must be the same as in the listings for the first hit to be the entry
		// this method's name refers to.
		sortedBy[0] = new DSSortSpec("Object.create_date", 1);

		// only grab the create date
		DSSelectSet selectSet = new DSSelectSet("create_date");

		// Asking for count 1 with only create_date selected keeps the remote call to a single
		// lightweight row.
		DSObjectIterator iter =
			getDestinationsSorted(
				new String[] { "weblog", "draftWeblog" }, // linkName,
				null, 		// start date
				null, 		// end date
				null, 		// title
				0, 			// offset
				1, 			// count
				sortedBy, 	// sortedBy
				selectSet	// props
				);
		// An empty weblog returns null rather than throwing.
		if (iter.hasNext()) {
			return iter.nextObject().getCreateDate();
		}

		return null;	// no weblog entries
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

	/**
	 * Get the e-mail alias, if any, for the Weblog.
	 * @return  The e-mail alias, if any, for the Weblog.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public String getEmailAlias() throws DSException, DSAuthorizationException
	{
		return (String) get("emailAlias");
	}

	/**
	 * Set the e-mail alias, if any, for the Weblog.
	 * @param emailAlias The e-mail alias.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public void setEmailAlias(String emailAlias) throws DSException, DSAuthorizationException
	{
		set("emailAlias", emailAlias) ;
	}

	/**
	 * Set whether entries should be moderated on this weblog.
	 * @param  isModerated a boolean
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public void setIsModerated(boolean isModerated) throws DSException, DSAuthorizationException
	{
		set("isModerated", new Boolean(isModerated)) ;
	}


	/**
	 * Are entries moderated on this weblog.
	 * @return boolean	true = moderated, false = not moderated.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public boolean getIsModerated() throws DSException, DSAuthorizationException
	{
		// This runs before reading the value, so a property hidden by access control raises an
		// authorization error instead of reading as false.
		checkAuthIfNull("isModerated");
		boolean result = false;
		// An unset property is treated as not moderated.
		if (get("isModerated") == null) {
			result = false;
		}
		else {
			result = ((Boolean) get("isModerated")).booleanValue();
		}
		return result;
	}
}
