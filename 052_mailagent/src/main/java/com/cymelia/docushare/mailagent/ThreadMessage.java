package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for threading a message into an existing message
 * thread.
 */
public class ThreadMessage {
	private static String classname = "ThreadMsg";
	private static String _pfix = classname + "-";
	public static DSLogger _dscLog = MailagentSVC._dscLog ;
 	
	
	/**
	 * Searches docushare for objects of the given type that have the specified
	 * property value.  Returns the handle of the first one found, or null.
	 *
	 */
	public String propSearchFirst(String objectType, String propName, String propVal) throws DSException {

    		_dscLog.debug(_pfix + "***** Inside propSearchFirst with parameters: "+objectType+", "+propName+", "+propVal);
    
 		DSSession dsSession = DSMainSession.getDSMainSession();
 		String handleString = null ;


		// create the select statement
		DSSelectSet sel = new DSSelectSet(objectType +"."+propName);
	
		
		// do the search based on a name and type
		DSObjectIterator objects= dsSession.instances(objectType, sel, objectType+"."+propName, propVal);
		// Only the first object from the iterator is used; when several objects share the value,
		// which one comes first depends on the iterator order.
		if (objects.hasNext()) {
			DSObject obj = objects.nextObject();

    			handleString = obj.getHandle().toExternalForm();

    			_dscLog.debug(_pfix + "Handle found is: "+ handleString) ;

		} 

        	return handleString ;

	}

	/**
	 * Searches docushare for objects whose property contains the specified
	 * value. Returns the handles of all objects found, or null if none.
	 *
	 */
	public String[] propContainsSearchAll(String objectType, String propName, String propVal) throws DSException {

    		_dscLog.debug(_pfix + "***** Inside propContainsSearchAll with parameters: "+objectType+", "+propName+", "+propVal);
    
 		DSSession dsSession = DSMainSession.getDSMainSession();
 		String handleString = null ;
 		ArrayList handles = new ArrayList() ;
 		
 		DSQueryExp queryObj = DSQuery.contains(objectType+"."+propName, propVal) ;
 		DSQuery dsquery  = new DSQuery(queryObj) ;

    		_dscLog.debug(_pfix+"Query is "+ dsquery);

    		/* invoke the desired search method */
    		DSSearchResultSet results = dsSession.search(dsquery);

    		/* get the iterator */
    		DSResultIterator rit = results.iterator() ;

    		/* loop through the results extracting full object references as you go */
    		while (rit.hasNext()) {
        		DSResultItem dim = rit.nextObject();
        		DSObject obj = dim.getObject();
    			handleString = obj.getHandle().toExternalForm();
    			_dscLog.debug(_pfix + "Handle found is: "+ handleString) ;
			// Handles are collected in search result order.
			handles.add( handleString ) ;
		}            
		

		// copy the handles into a String array
		
		if (handles.size() != 0) {
    			Object[] items = handles.toArray() ;
    			int size = items.length ;
			String[] handleArray = new String[size] ;
			for (int k=0 ; k<size ; k++) {
				handleArray[k] = (String) items[k] ;
			}
        		return handleArray ;

	 	}

        	return null ;

	}

	/**
	 * Searches docushare for mail objects whose references field contains
	 * the messageID of the specified mail object.
	 * Returns the handles found, or null if none.
	 *
	 */
	public String[] getReferencedBy(String mailNoteHandleString) throws DSException {

    		_dscLog.debug(_pfix + "***** Inside getReferencedBy");
    
 		DSSession dsSession = DSMainSession.getDSMainSession();

        	DSHandle dsh = new DSHandle(mailNoteHandleString) ;
        	DSObject dso = dsSession.getObject(dsh, MailagentSVC._mailSel) ;
    		// The object must carry a messageID property; a null value fails at the length call
    		// below.
    		String mid = (String)(dso.get("messageID")) ;

    		_dscLog.debug(_pfix + "messageId is "+ mid);

		// strip off the enclosing brackets of the messageID
		// so we can do a contains search for it
		int len = mid.length() ;
		// Both enclosing characters are dropped, so a messageID shorter than two characters throws
		// here, and a null one throws at the length call above.
		String strippedId = mid.substring(1,len-1) ;


 		String handleString = null ;
 		ArrayList handles = new ArrayList() ;
 		
 		DSQueryExp queryObj = DSQuery.contains("references",strippedId) ;
 		DSQuery dsquery  = new DSQuery(queryObj) ;

    		_dscLog.debug(_pfix+"Query is "+ dsquery);

    		/* invoke the desired search method */
    		DSSearchResultSet results = dsSession.search(dsquery);

    		/* get the iterator */
    		DSResultIterator rit = results.iterator() ;

    		/* loop through the results extracting full object references as you go */
    		while (rit.hasNext()) {
    			_dscLog.debug(_pfix+"Inside iterator");
        		DSResultItem dim = rit.nextObject();
        		DSObject obj = dim.getObject();
    			handleString = obj.getHandle().toExternalForm();


			// the search also picks up messages that merely mention this
			// messageID somewhere in their references list, so look at the
			// most recent entry in the list and make sure it's the one
			// we're searching on
			//
			String[] r = (String []) obj.get("refs") ;
			// An empty refs array gives last = -1 and the index below throws.
			int last = r.length - 1 ;
			
			// A result whose last reference is not this messageID is skipped, and the
			// remaining results are still examined.
			if (!r[last].equals(mid)) {
				continue ;
			}

    			_dscLog.debug(_pfix + "Handle found is: "+ handleString) ;
			handles.add( handleString ) ;
		}            
		

		// copy the handles into a String array
		
		if (handles.size() != 0) {
    			Object[] items = handles.toArray() ;
    			int size = items.length ;
			String[] handleArray = new String[size] ;
			for (int k=0 ; k<size ; k++) {
				handleArray[k] = (String) items[k] ;
			}
        		return handleArray ;

	 	}

        	return null ;

	}

	/**
	 * Removes all prefixed 'Re', 're', 'fw', 'FW' :  + strings after the
	 * initial sequence of prefixes
	 *
	 */
	public String removeReFwSeq (String subject) {
		
		String newSubject = subject ;

		// prefix with (?:) to indicate a construct group
		// no captured input for the following:
		Pattern pattern = Pattern.compile("^(?:(?:[rR][eE]|[fF][wW][dD]?):\\s*)*(.*)$");
    		Matcher matcher = pattern.matcher(subject);
		// With (.*) after a repeatable prefix group this always matches a string without line
		// breaks. A subject containing a line break fails to match and is returned unchanged.
		if (matcher.matches()) {
            		newSubject = matcher.group(1) ;
        	}

		return newSubject ;

	}

	/**
	 * Entry point for threading an incoming message; currently only
	 * logs its arguments.
	 */
	public void threadIn(DSObject currentMail, String currentSubj,
		String currentMsgId, String currentDateString,
		String currentHandleString ) throws DSException, Exception {

    		_dscLog.debug(_pfix + "***** Inside threadIn ");

    		_dscLog.debug(_pfix+"currentSubj is "+ currentSubj + " currentDateString is "+currentDateString);
	
	}
}
