package com.cymelia.docushare.ingester;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.util.ArrayList;

/*
** *****************************************************************************
** THIS IS A SAMPLE AND SHOULD NOT BE CHANGED FOR YOUR SPECIFIC NEEDS
** *****************************************************************************
*/

/*
** Construction and Initialization
** 
** During construction and initialization, you cannot be sure of how many
** times a given interface will be used. Therefore it is important that no GUI
** based, user prompting, or other non-machine to machine communication be
** done during these calls.
*/



/**
** THREADING ISSUES:
** Unless otherwise specied by the description, it should be assumed that
** these methods can be called by different threads at the same time.
** 
** ****
** MUST MUST MUST Perform locking if you use the same object with constructor.
*/





	/**
	 * This interface implementer provides the following abilities
	 * <UL>
	 * <LI> Parsing of any content file into an a set of DSIngesterProtos
	 * <LI> Receiving notifications about droped batches, failed creations and successes.
	 * </UL>
	 */
public interface DSFileCabinetTransformation {


	/**
	 * The header rule applies here: this may run an unknown number of times, so it must not prompt
	 * or open any interactive UI. Calls may also arrive from several threads at once, so an
	 * implementation that keeps shared state must lock it. The URL, user and password arrive as
	 * plain strings and are used as given.
	 */
	public void initializeTransformation (String	mcadPropertyID,
										  String 	docushareURL,
										  String 	docushareUser,
										  String 	docusharePassword) 
		throws DSException ;



	/**
    * Parse the content element to create the document and document and set it's properties.
    * <P>
    * Implementation Details:
	* This method does not perform any automatic validation whatsoever. The calling
	* code should perform all validation of the returned entities.
	* <P>
	* <b>The calling code is responsible for all the cleanup of DSObjects</b>
	* <P>
    *
	* @return an ArrayList of DSIngester prototype objects. These objects hold
	*          the documents, file and their properties and their contents
    */
	public ArrayList<DSIngesterProto> getPrototypes(DSContentElement ce) 
		throws DSException ;
		


	/* **********************************************************************
	** BATCH PROCESSING AND ERROR RECOVERY
	** ********************************************************************** */
	

	/**
	* This method is called to notify the object that a change to the
	* ingester is starting. This is an optimization for the facotry to capture
	* updates the propmanager
	*/
	public void startingBatch(String batchID) 
		throws DSException ;



	/**
	* This method is called to notify the object that the ingesting has
	* been ended. This is an optimization for the facotry to capture
	* updates the propmanager
	*/
	public void finishedBatch(String batchID, Exception e) 
		throws DSException ;



	/**
	* Tells this object that an object has been sucessfully created
	*/
	public void successfulCreation(String batchID, DSHandle doc, DSIngesterProto proto) 
		throws DSException ;



	/**
	* Tells this object that exception was thrown on creation
	*/
	public void failedCreation(String batchID, DSIngesterProto proto, Exception e) 
		throws DSException ;

}
