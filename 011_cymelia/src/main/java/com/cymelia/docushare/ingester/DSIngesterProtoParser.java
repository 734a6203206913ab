package com.cymelia.docushare.ingester;

import com.cymelia.docushare.DSException;

/*
** *****************************************************************************
** THIS IS A SAMPLE AND SHOULD NOT BE CHANGED FOR YOUR SPECIFIC NEEDS
** *****************************************************************************
*/


/**
* This class is able to take an arbitrary prototype file and
* parse the data file into a set of DSIngesterProto objects.
*
* There are several object construction and inializaton randsaction that must be preformed
* by the caller.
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
* if there is an okay way to WRAP these with a flag then that needs to be established
* that you call start/stop
*
* maybe just wrape the initial thing ... ie. a UberIterator in the casese above
*	in case 1, the uber iterator has a list of my iterator (UberIterator)
*	in case 2, the UberIterator and a springly wrapped 'me' iterator
*/
public interface DSIngesterProtoParser {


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
	* @return a parsed array of prototype parsed documents for this datafile.
    */
	public DSIngesterProto[] parseToProtos (Object parseString, String mcadTransformationID) 
		throws DSException ;
		




}
