package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExistence;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSWiki;
import com.cymelia.docushare.object.DSWikiPage;
import com.cymelia.docushare.query.DSSortSpec;

/**
 * Client-side wiki page. Its attachments are destinations over the "attach" link.
 */
public class DSWikiPageImpl extends DSObjectImpl implements DSWikiPage
{
	public DSWikiPageImpl(DSSessionImpl session, DSHandle handle) throws DSException
	{
		super(session, handle);
	}

	public DSWikiPageImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
		super(session, dbobj);
	}

    /**
     * Get the parent Wiki of this wiki page.
     * @param selectList The select set.
     * @return The parent Wiki, or null if the first source is not a Wiki.
     * @see com.cymelia.docushare.DSSelectSet
     * @see com.cymelia.docushare.object.DSWikiPage
     * @exception com.cymelia.docushare.DSException
     * @exception com.cymelia.docushare.DSAuthorizationException
     */
    public DSWiki getWiki(DSSelectSet selectList) throws DSException, DSAuthorizationException
    {
        // Passing false here, unlike DSWeblogEntryImpl.getWeblog which passes true, changes how
        // getSources walks the links. Only the first source is checked for the class "Wiki", so a
        // page whose first source is not a Wiki yields null.
        DSObjectIterator iter = getSources(session.server.getDSClass(handle.getClassName()).getContainerDestinationFor(),
                false, selectList) ;
		DSWiki wiki = null ;
		if (iter != null && iter.hasNext()) {
			DSObject item = (DSObject) iter.next() ;
			if (item.getHandle().getClassName().equals("Wiki")) {
				wiki = (DSWiki) item;
			}
		}
		return wiki ;
    }

        /**
         * Returns the Wiki attachment given its name
         * @param selectList the property names to retrieve
         * @param title attachment title
         * @param sortBy		including sort order
         * @return returns the DSObject, or null if not found
         * @exception com.cymelia.docushare.DSException
         * @exception com.cymelia.docushare.DSAuthorizationException
         */
        public DSObject getWikiPageAttachment(DSSelectSet selectList, String title, DSSortSpec[] sortBy) throws DSException, DSAuthorizationException
        {
                // Only the first attachment with this title, in sortBy order, is returned, so
                // duplicate titles resolve to one of them.
                DSObjectIterator iter = getDestinationsSorted(
                        new String[] { "attach" }, // linkName,
                        null, 	// start date
                        null, 	// end date
                        title, 		// title
                        0,                      // offset
                        1,                      // count
                        sortBy,			// sortedBy
                        selectList 		// props
                        );
                if (iter.size() == 0) {
                        return null;
                }
                return iter.nextObject();
        }

        /**
         * Get the Wiki attachments of this Wiki Page.
         * @param selectList The select set.
         * @return The iterator in which the child wiki page attachments are enumerated.
         * @see com.cymelia.docushare.DSSelectSet
	 * @exception com.cymelia.docushare.DSException
	 */
	public DSObjectIterator getWikiPageAttachments(DSSelectSet selectList) throws DSException
	{
		return getDestinations("attach", 1, selectList);
	}

        /**
         * Return an existence check telling, for each given title, whether an attachment
         * with that title exists on this wiki page.
	 * @param  titles the list of titles to check.
	 * @return existence check for the given titles.
	 * @exception com.cymelia.docushare.DSException
	 * @exception com.cymelia.docushare.DSAuthorizationException
	 */
	public DSExistence wikiPageAttachmentsExist(String[] titles) throws DSException, DSAuthorizationException
	{
		if (session.isClosed()) {
			throw new DSException(1119, "Cannot use a closed DSSession");
		}

		// An empty title list answers false for everything without a remote call.
		if (titles.length == 0) {
			return new DSExistence() {
				public boolean exists(Object object) throws DSException
				{
					return false;
				}
			};
		}
		return getDestinationExistence(new String[] { "attach" }, "title", titles );
	}

    /**
     * Clone the wikipage attachments from a wikipage into this wikipage.
     * Linked objects are only added, never removed.
     *
     * @param  originalWikiPage the page to clone the attachments from.
     * @exception com.cymelia.docushare.DSException
     */
    public void cloneWikiPageAttachments(DSWikiPage originalWikiPage) throws DSException
    {
        // Only handles are needed to add links, so no properties are fetched. The same attachment
        // objects are linked here; they are not copied.
        DSObjectIterator it = originalWikiPage.getWikiPageAttachments(DSSelectSet.NO_PROPERTIES);
        for (; it.hasNext();) {
            // Attachments already linked are not skipped first. What a duplicate add does is left
            // to addDestination.
            addDestination("attach", (DSObject) it.next());
        }
    }

    /**
     * Remove all wikipage attachments from a wikipage.
     * @exception com.cymelia.docushare.DSException
     */
    public void removeWikiPageAttachments() throws DSException
    {
        // Each attachment is only unlinked, never deleted, so it still exists if other pages link
        // to it.
        DSObjectIterator it = getWikiPageAttachments(DSSelectSet.NO_PROPERTIES);
        for (; it.hasNext();) {
            removeDestination("attach", (DSObject) it.next());
        }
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


}
