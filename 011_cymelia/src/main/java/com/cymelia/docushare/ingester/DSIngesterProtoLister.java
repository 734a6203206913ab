package com.cymelia.docushare.ingester;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;

import org.jdom.Element;

/*
** *****************************************************************************
** THIS IS A SAMPLE AND SHOULD NOT BE CHANGED FOR YOUR SPECIFIC NEEDS
** *****************************************************************************
*/


/**
* Defines an Iterator that allows the creator of the ArrayList to export the list
* and serial access into the ArrayList.
* When this object is closed via a blocking close the system will stop. Before the system is
* told to stop it will finish all the entities processed.
*
*********************
** THREADING ISSUES
**
** this needs to differentiate the -proto that this is
**
** There is a difference
*
* 1. there exists one lister for every content type (two listers for doc, two for ppt) (yes)
*		in this case the client does a call to iterator and then closes and then does another
*		another iterator call when it finishes
* 2. there exists several workers per content type (one lister for doc and one for ppt2 (that threads)
*		In this case the client does N calls to iterator and needs a sync
*
* if there is an okay way toWrap these with a flag then that needs to be established
* that you call start/stop
*
* maybe just wrape the initial thing ... ie. a UberIterator in the casese above
*	in case 1, the uber iterator has a list of my iterator (UberIterator)
*	in case 2, the UberIterator and a springly wrapped 'me' iterator
*
*	a node needs an initialorder
*/
public interface DSIngesterProtoLister {

	/**
	* Initializes the object with the necessary parameters for parsing.
	* It expects no one to call open several times and does not guarantee any
	* level of reliability becuase of this.
	* <P>
	* All descendant subclasses should use the connect method to login
	* to the docushare server. In the interest of being a singly way to perform logins all
	* should use this.
	*/
	public void init(Element jdomNode, DSIngesterBatchRecovery sourceInfoStorage, DSLogger logger, DSSession builderSession)
		throws DSException ;


	/**
    * Return an iterator the gives access all of the DSIngesterProto objects that 
	* are within the nodes.
	* This iterator manges it's own call to check if there is stuff in the system
	* <P>
	* To minimize the impact on the system, this method requires that all of the parsing
	* was actually done prior to the method call.
	* <P>
    *
	* @return a perstant state object that is able to parse all of the necessary
	* items in the facoty. This indicates that the last iteration should be called
	* immediatly after this point. Before a merhtod is called
	*/
	public DSIngesterProtoIterator iterator() 
			throws DSException ;
		

	/**
	 * tit notifies the factory object that or the id specified yeild a successful document. 
	 * creation
	 * <P>
	 *
	 */
	public void acknowledgeSuccess ( DSIngesterProto uniqueID, DSHandle h);



	/**
	 * tit notifies the factory object that or the doc specified yeild a failed document
	 * If a proto is returned, then the lister has retried with this uniqueId and wants
	 * the ingester to know it.
	 * <P>
	 *
	 */
	public DSIngesterProto reportFailure ( DSIngesterProto uniqueIDfailed, Exception e);



	/**
	* This method is given a proto that updates the proto object
	* to have a preprocessor be called at the conclusion of the
	* ingester parsing and prior to calling create method for a
	* proto.
	* <pre>
	* Example Implementation:
	* 	preCheckout all objects of a rendition
	* </pre>
	*
	* This method, while being maded against the Factory level of the API,
	* handles threading issues by the caller.
	*/
	public void preProcess ( DSSession session, DSIngesterProto proto)
			throws DSException ;

	

	/**
	* This method is called after the ingester has created the object 
	* and attached all of the components and put the object into
	* the container folder with ACLs.
	* <pre>
	* Example Implementation:
	* 	* check in any rendition objects that are at the container level
	* </pre>
	*
	* This method, while being maded against the Factory level of the API,
	* handles threading issues by the caller.
	*/
	public void postProcess ( DSSession session, DSHandle ownerHandle, DSIngesterProto proto)
			throws DSException ;



	/**
	 * A signal method that tells the lister to begin work. Throws an exception if
	 * there was an error constructing the lister.
	 */
	public void start() throws DSException ;


	/**
	 * Method to tell the lister to stop working
	 */
	public void stop() throws DSException ;



	/**
	* Returns the stats for this lister
	*/
	public DSSocketStats getSocketStats() throws DSException ;



}
