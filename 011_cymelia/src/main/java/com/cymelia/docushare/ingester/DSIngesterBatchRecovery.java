package com.cymelia.docushare.ingester;

import com.cymelia.docushare.DSException;

/*
** *****************************************************************************
** THIS IS A SAMPLE AND SHOULD NOT BE CHANGED FOR YOUR SPECIFIC NEEDS
** *****************************************************************************
*/


/**
 * this is the interface for the crash recovery module that allows for
 * error recovery and commitment of objects
 */

public interface DSIngesterBatchRecovery {


	/**
	* When DSIngester is told to ingest a batch of Url's, the version number of the ingester.xml for that batch
	* is sent as well. This is what needs to be stored.
	* uniqueID | listerID | versionId of ingester.xml
	*/
	public void beginBatch(String batchID, String listerID, String[] uniqueIDs)
		throws DSException ;



	/**
	 * once this function returns successfully, it is ok for the caller to delete
	 * the source object. This is assumed to be a persisted call. That recovery
	 * and other actions can be perforemd when the underlying implementation receives
	 * this object. After this Exception is caught, the ingester algorithm should include
	 * a call to any failure
	 *
	 */
	public void commitUniqueID ( String 	sourceUniqueID,
								 String 	listerID,
								 Object 	optionalReturnValuesParameter)
		throws DSException ;



	/**
	 * This method is called by the ingester when all the doucment objects for
	 * a given source object have been created
	 */
	public void commitBatch(String sourceUniqueID, String listerID)
		throws DSException ;



	/**
	 * gets the list of uniqueId(s) currently being processed by the lister
	 * listerID; used when recovering status following a crash. If this method returns null
	 * the object will ingest all objects from the lister and delete the old ones that are no longer there
	 * 
	 * *** IMPORTANT ***
	 * if this method returns 0 length array, the object will perform a check of all objects
	 * however this is very heavy handed. It depends completely on how one implements a caching
	 * scheme to get the ids.
	 */
	public String[]  getUncommitedBatchIDs(String listerID)
		throws DSException ;



	/**
	 * For a given uniqueID, return al the objectIDs associated with it.
	 *
	 * If this method returns NULL (not zero length )
	 * the object will assume that there was an exception thrown and therefore
	 * it will quietly assume that there are no known IDs to this uniqueID 
	 */
	public String[] getUncommitedUniqueIDs(String uniqueID, String listerID)
		throws DSException ;



	/**
	 * The arguemtn istuaion will have called with the same indentifier ojbects
	 * on this method. This storage object should return the count of th number
	 * of object that have a shred reference to this object/identifier
	 *
	 * If o is the object originally passed, then the calling convetion would be.
	 *<UL>
	 * <LI> First call, count == 0; call beginBatch
	 * <LI> 	Subsequesnt call, count > 0; the identifer is already known
	 * <LI> 	Last remove the null is removoed
	 *</UL>
	 */
	public int getListerBatchReferenceCount(String uniqueID, String listerID)
		throws DSException ;

}
