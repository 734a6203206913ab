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
 * Client-side view of a wiki page; attachments are reached through its "attach" destination link.
 */
public class DSWikiPageImpl extends DSObjectImpl implements DSWikiPage {

  // CONSTRUCTORS
  public DSWikiPageImpl(DSSessionImpl oSession, DSHandle oHandle) throws DSException{
    super(oSession, oHandle);
  }

  public DSWikiPageImpl(DSSessionImpl oSession, DbResultItem oDbObject) throws DSException{
    super(oSession, oDbObject);
  }

	/**
	 * This method returns the wiki object this wikiPage object is contained in.
	 * Only the first source is examined; if it is not a Wiki then null is
	 * returned.
	 *
   * @param s	a DSSelectSet describing the desired properties
   * @throws DSException
   * @throws DSAuthorizationException
  **/
	@Override
	public DSWiki getWiki(DSSelectSet s) throws DSException, DSAuthorizationException {
    	// The containing wiki is found by following, in reverse, the link types for which this
    	// page's class is a container destination.
    	DSObjectIterator iter = getSources(session.server.getDSClass(handle.getClassName()).getContainerDestinationFor(), false, s);
		DSWiki wiki = null;
		if(iter != null && iter.hasNext()){
			DSObject item = (DSObject) iter.next();
			// Only the first source is checked; if it is not of class "Wiki" the result is null
			// even when a later source is.
			if(item.getHandle().getClassName().equals("Wiki"))
				wiki = (DSWiki)item;
		}

		return wiki;
	}


    /**
   * This method returns an WikiPageAttachment object which is part of this wikiPage with the
	 * given title. If no such object is found then null is returned.
	 *
   * @param selectList	a DSSelectSet describing the properties to fetch
	 * @param title		the title of the WikiPageAttachment
	 * @param sortBy the sort properties and their sort orders
   * @return a DSObject
   * @throws DSException
   * @throws DSAuthorizationException
  **/
	@Override
	public DSObject getWikiPageAttachment(DSSelectSet selectList, String title, DSSortSpec[] sortBy)
		throws DSException, DSAuthorizationException{

		// Count 1 with the title filter returns at most the first matching attachment in the given
		// sort order.
		DSObjectIterator iter = getDestinationsSorted(new String[] {"attach"}, null, null, "Object.title", title, 0, 1, sortBy, selectList);

		if(iter.size() == 0)
			return null;
		else
			return iter.nextObject();
	}

/**
   * This method returns an iteration of WikiPageAttachment objects which are part of this wikipage.
   * <p>
   * The desired properties are specified via the DSSelectSet parameter.
   *
   * @param selectList the select set indicating which properties the DSObjects should have bound
   * @throws DSException
  **/
	@Override
	public DSObjectIterator getWikiPageAttachments(DSSelectSet selectList) throws DSException{
		return getDestinations("attach", 1, selectList);
  	}

    /**
   * This method returns whether or not the WikiPageAttachment objects listed in the
   * passed-in array of titles exist. For an empty array, every title is
   * reported as not existing.
   *
   * @param titles the String[] of the titles of the wikipageAttachments
         * @return DSExistence exists method, call with an attachment title
         * @throws DSException	if an error occurs
   * @throws DSAuthorizationException if an authorization exception occurs
   **/
  @Override
  public DSExistence wikiPageAttachmentsExist(String[] titles)
    throws DSException, DSAuthorizationException {
    if (session.isClosed())
      throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession");

    DSExistence ex;

    // Like the wiki page check, an empty array gets a local always-false answer and no server
    // call.
    if(titles.length == 0)
        ex = new DSExistence(){
                @Override
                public boolean exists(Object title) throws DSException{
                                return false;
                        }
                };
    else
        ex = getDestinationExistence(new String[] {"attach"}, "title", titles);

    return ex;

  }

  //adds all wikipage attachments from one wikipage to another
  @Override
  public void cloneWikiPageAttachments( DSWikiPage originalWikiPage) throws DSException{

  	// Attachments are linked, not copied, so after this call both pages share the same attachment
  	// objects.
  	DSObjectIterator attachIter = originalWikiPage.getWikiPageAttachments(DSSelectSet.NO_PROPERTIES);
    while(attachIter.hasNext()){
      addDestination("attach", (DSObject)attachIter.next());
    }
  }

	// removes all wikipage attachments from a wikipage
  @Override
  public void removeWikiPageAttachments() throws DSException {

  	// No properties are fetched because only the object references are needed to remove the links.
  	DSObjectIterator iter = getWikiPageAttachments(DSSelectSet.NO_PROPERTIES);
    while(iter.hasNext()){
      removeDestination("attach", (DSObject)iter.next());
    }
  }
   /**
   * This method returns the fieldValues for the WikiPage.
   *
   * @throws DSException
  **/
    @Override
    public String getXMLFields() throws DSException, DSAuthorizationException {
            return (String)get("xmlFields");
    }

    /**
   * Sets the xmlFields property of the WikiPage.
   *
   * @param  xmlFieldValues	The xmlFieldsValues string specifying the values of the xmlFields fields to be set on the object.
  */
    @Override
    public void setXMLFields(String xmlFieldValues) throws DSException, DSAuthorizationException
    {
            set("xmlFields", xmlFieldValues);
    }

}
