package com.cymelia.docushare.ingester;

import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * A Remote interface, so each method declares RemoteException. The Map arguments are passed by
 * value under RMI, so their contents must be serializable.
 */
public interface DSZipXMLConfirmation extends Remote { 


	/**
	* This method is called to notify the server that a given batch
	* is starting (ie. zip has been fetched and it's running through createAllProtos of
	* the ZIPXML parsin tool). 
	* This is an optimization for the facotry to use the Zip Cache
	*/
	public void startingBatch(String batchID) throws RemoteException ; 


	/**
	 * This method is called finish the law of the excluded middle
	 * either an exception is sent or it doesn't
	 */
	public void finishedBatch(String batchID, Exception e) throws RemoteException ; 

	/**
	* This validation object has not been created Why are you asking. But you have
	* been promised that it will be able to return the object to the client
	*/
	public void sucessfulCreation(String batchID, DSHandle doc, Map proto) throws RemoteException ; 



	/* 
	** *************************************************************************
	** MEANT FOR A SPECIFC DOCUMENT
	*/



	/**
	* There was an error these were the values that were sent in
	*/
	public void failedCreation(String batchID, Map prototypeParsedValues, Exception dsException) throws RemoteException ;


}
