/*
 * Reads collection data through a caller's session: the title of a collection, the first
 * collection a user is linked to by "associatedCollection", and the names of classes cloned from
 * Collection. Each method catches its own exceptions, logs them and returns a fallback value
 * instead of throwing. The fallback is a marked-up handle for the title, null for the personal
 * collection, or the list built so far for the class names.
 */
package com.cymelia.docushare.lifecyclemanager.util;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSUser;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CollectionManager {

	

	/**
	 * @param dssession
	 * @param objHandle
	 * @param lifeCycleMessageObj
	 * @param locale 
	 * @return Title of collection
	 */
	public static String getTitle(DSSession dssession, String objHandle, ThirdPartyMessageDB lifeCycleMessageObj, Locale locale) { 
		String objTitle=""; 
		try {
			DSHandle colHdl = new DSHandle(objHandle); 
			DSCollection collObj= null; 
	        // Only the Object.title property is requested, because the title is the only value
	        // read from the fetched object.
	        DSSelectSet selectSet=new DSSelectSet(new String[] {"Object.title"});
		    // The cast assumes the handle names a collection. A handle of any other class fails
		    // the cast and reaches the catch block, just as a malformed or unknown handle does.
		    collObj =(DSCollection)dssession.getObject(colHdl, selectSet);
			objTitle = collObj.getTitle();
		} catch (Exception ex) {
			LifecycleManagerLogs.logger.error("Exception while getting collection handle:  ", ex);
			// The fallback keeps the raw handle and adds a localized, escaped note in parentheses
			// after an asterisk, for example "Collection-12 (*<localized message>)".
			objTitle=objHandle+" (*"+AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.invalid_collection_handle", locale))+")";
		}
		 return objTitle;
	}
	
/**
 * Method to get Personal Collection Handle of logged in User
 * @param dssession
 * @param loginPrincipalHdl
 * @return handle of the personal collection, or null if none was found
 */
	   public static String getPersonalCollectionHandle(DSSession dssession, DSHandle loginPrincipalHdl) {
	      String strPersonalCollHandle=null;
	        try
	        {
	        	
	        	DSUser userObj=null;
	        	userObj = (DSUser) (dssession.getObject(loginPrincipalHdl));
	        	String classes[] = {"Collection"};
	        	// The fetch is limited to one link of class Collection, so only the first
	        	// associated collection is ever used. If there is no link, the handle stays null.
	        	DSLinkIterator iter = userObj.getDestinationsLinkPairs("associatedCollection",1,classes,new DSSelectSet("title"));
	        	if(iter.hasNext()){
	    	        DSLinkItem linkItem = iter.nextObject();
	    	        DSCollection collObj = (DSCollection) linkItem.getLinkedObject();
	    	        strPersonalCollHandle = collObj.getHandle().toString();
	    	    }
	        }
	        catch(DSAuthorizationException e){
	        	LifecycleManagerLogs.logger.error("Exception 1 in getPersonalCollectionHandle() ",e); 
	        }	
	        catch(DSException e){
	        	LifecycleManagerLogs.logger.error("Exception 2 in getPersonalCollectionHandle() ",e); 
	        }
	        return strPersonalCollHandle;
	                                  
	    }

	   
	   public static List<String> getAllCustomObjectsOfCollections(DSSession dssession){
	   	List<String> customDocuments=new LinkedList<String>();	
	   	try{
	   	DSClass AllClasses[]=dssession.getDSClasses();
	   	for(int i=0;i<AllClasses.length;i++){
	   		// The base Collection class itself is skipped, and only classes cloned from it are
	   		// kept. If an exception is thrown partway through the loop, the names already added
	   		// are still returned.
	   		if(!(AllClasses[i].getName().equalsIgnoreCase("Collection"))&&(AllClasses[i].isClonedFrom(dssession.getDSClass("Collection")))){
	   			customDocuments.add(AllClasses[i].getName());
	   		}
	   	}
	   	}
	   	catch(Exception ex){
	   		LifecycleManagerLogs.logger.error("Exception in getAllCustomObjectsOfCollections(): ",ex); 
	   	}
	   	return customDocuments;
	   }

		   
}
