package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSBulletin;

import java.rmi.RemoteException;

/**
 * A bulletin holds attachments over the "attach" link, and only Document objects are accepted as
 * attachments.
 */
public class DSBulletinImpl extends DSAttachmentHolderImpl implements DSBulletin
{

    /**
     *  DSBulletin constructor.
     *
     *  @param     handle    The handle for this bulletin object
     *  @exception DSException	a general DocuShare exception.
     */

    public DSBulletinImpl( DSSessionImpl session, DSHandle handle )
    throws DSException
    {
        super( session, handle, "attach" );
    }


    /**
     *  DSBulletin constructor.
     *
     *  @param     dbobj    The persistent DSobject for this bulletin object
     *  @exception DSException	a general DocuShare exception.
     */

    public DSBulletinImpl( DSSessionImpl session, DbResultItem dbobj )
    throws DSException
    {
        super( session, dbobj, "attach" );
    }


    /**
     *  Override method to check for the proper attachment type.
     *  @exception DSException  if a serious error occurs that could impact the integrity of the repository or server.
     *  @exception IllegalArgumentException  if an invalid object is passed for the attachment type.
     */
    protected void checkAttachmentType( DSObject attachment )
    throws DSException, IllegalArgumentException
    {
        // Rejects with IllegalArgumentException rather than DSException, so callers need to handle
        // both.
        if (! attachment.isTypeOf( "Document" ))
	    throw new IllegalArgumentException( "Attachment must be document." );
    }
    
    /**
     * Get the number of bulletin boards that own this bulletin.
     *
     * @return     An integer containing the number of bulletin boards.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     * @exception  DSAuthorizationException  if the user is not authorized to perform this operation.
     *
     * @see #getBulletinBoards
     */
    public int getBulletinBoardCount()
    throws DSException, DSAuthorizationException
    {
        try
        {
	        // Fetches the sources linked to this bulletin through its class's
	        // container-destination link type, without loading properties. The results are then
	        // filtered by type, so sources that are not BulletinBoard objects are left out of the
	        // count.
	        DbResultIterator iter = session.getbsession().getSources(session.server.getDSClass(handle.getClassName()).getContainerDestinationFor(), handle, true, DSSelectSet.NO_PROPERTIES);
	        int count = 0;
	        // A null iterator from the server is treated as no owners, giving a count of 0.
	        if (iter != null ) 
	        {
	        	// loop over and get BulletinBoard types, don't select properties now for speed.
	            while(iter.hasNext())
	            {
	            	DbResultItem item = iter.next();
	            	if (( session.isTypeOf(item.getHandle().getClassName(), "BulletinBoard" )) )
	            		count ++;
	            }
	        }
	        return count;
        }
        catch ( RemoteException e )
        {
	    // A remote failure is rethrown as DSException with code 28.
	    throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, e );
        }
    }

    /**
     * Get an iterator over the bulletin boards that own this bulletin.
     *
     * @param       selectList    The set of object properties to automatically
     *                            retrieve for the bulletin boards.
     * @return                    A {@link com.cymelia.docushare.DSObjectIterator DSObjectIterator } object.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     * @exception  DSAuthorizationException  if the user is not authorized to perform this operation.
     * @see #getBulletinBoardCount
     */
    public DSObjectIterator getBulletinBoards(DSSelectSet selectList )
    throws DSException, DSAuthorizationException
    {
        try
        {
	        // Uses the same query as getBulletinBoardCount, so the count and this iterator agree.
	        // The selectList argument is not used here, so the boards come back with no properties
	        // selected.
	        DbResultIterator iter = session.getbsession().getSources(session.server.getDSClass(handle.getClassName()). getContainerDestinationFor(), handle, true, DSSelectSet.NO_PROPERTIES);
	        // Only items whose class is a BulletinBoard type are copied into the iterator. A null
	        // iterator from the server gives an empty iterator.
	        DbResultIterator bbOnly = new DbResultIterator();
	        if (iter != null ) 
	        {
	        	// loop over and get BulletinBoard types, don't select properties now for speed.
	        	while(iter.hasNext())
	        	{
	        		DbResultItem item = iter.next();
	        		if (( session.isTypeOf(item.getHandle().getClassName(), "BulletinBoard" ) ) )
	        			bbOnly.add(item);
	        	}
	        }   	
	    return new DSObjectIteratorImpl( session , bbOnly);
        }
        catch ( RemoteException e )
        {
	    throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, e );
        }
    }
    
    /**
     * Get an iterator over all the destination bulletins.
     * @return                    A {@link com.cymelia.docushare.DSObjectIterator DSObjectIterator } object.
     *
     * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
     * @see #getBulletinCount
     */
    public DSObjectIterator getBulletins(DSSelectSet selectSet) throws DSException
    {
    	// Reads destination bulletins over the fixed "bulletin" link at depth 1, independent of
    	// the class's container link types.
    	return getDestinations(new String[] {"bulletin"},1, selectSet);
    }

	/**
	 * Get the number of destination bulletins.
	 * @return An integer containing the number of bulletins.
	 * @exception  DSException  if a serious error occurs that could impact the integrity of the repository or server.
	 * @see #getBulletins
	 */
	public int getBulletinCount() throws DSException 
	{
		
		// Counts the same "bulletin" links at depth 1 as getBulletins.
		return getDestinationCount("bulletin",1);
	}

}
