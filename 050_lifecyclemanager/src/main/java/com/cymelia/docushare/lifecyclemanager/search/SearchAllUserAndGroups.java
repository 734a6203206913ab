/*
 * Builds DocuShare queries that find User or Group objects by text and returns the matching
 * objects for one page of results. searchForAllMatchingUsers does a loose wildcard search. Its
 * fields, patterns and sort order depend on DSUtils.isXRXMarket and DSUtils.isSolr.
 * searchForMatchingEmailOrUsername does exact matching on identifying fields. Both methods return
 * a list rather than throwing: items the session may not read are skipped, and any other exception
 * is logged and cuts the list short.
 */
package com.cymelia.docushare.lifecyclemanager.search;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.lifecyclemanager.util.DSUtils;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.ArrayList;
import java.util.List;

public class SearchAllUserAndGroups
{
  /**
   * userOrGroup is both the class scope and, for users, the field prefix; any value other than
   * "User" takes the group branch with Object and Group fields. For example, "User" with "smi" in
   * market mode ORs User.last_name contains "*smi*", first_name "*smi*", username "*smi*" and
   * email "smi*".
   */
  public static List<DSObject> searchForAllMatchingUsers(DSSession dssession, String userOrGroup, String searchString, int offSet, int maxResultsInOneGo)
  {

    List<DSObject> allUsersList = new ArrayList<>();
    try
    {
      DSQuery theQuery;
      String[] classScope = new String[1];
      DSLogicalExp queryExp=null;
      boolean isXRXMarket = DSUtils.isXRXMarket();
      DSSortSpec[] sortSpecsUser;
      // In market mode, names, usernames and titles get wildcards on both sides, while email,
      // keywords and alias get only a trailing one, so they match by prefix.
      if (isXRXMarket) {
				if (userOrGroup.equals("User")) {
					DSQueryExp[] queryExps = { 
							DSQuery.contains(userOrGroup + DOT + "last_name", ASTERISK + searchString
									+ ASTERISK),
							DSQuery.contains(userOrGroup + DOT + "first_name", ASTERISK
									+ searchString + ASTERISK),
							DSQuery.contains(userOrGroup + DOT + "username", ASTERISK + searchString
									+ ASTERISK),
							DSQuery.contains(userOrGroup + DOT + "email", searchString + ASTERISK) };
					queryExp = DSQuery.or(queryExps);
				} else {
					DSQueryExp[] queryExps = {
							DSQuery.contains("Object" + DOT + "title", ASTERISK + searchString
									+ ASTERISK),
							DSQuery.contains("Object" + DOT + "keywords", searchString + ASTERISK),
							DSQuery.contains("Group" + DOT + "emailAlias", searchString + ASTERISK) };
					queryExp = DSQuery.or(queryExps);
				}
      }else{
	      if (userOrGroup.equals("User"))
	      {
	    	// Both branches below build the same ten terms: each of the three name fields is tried
	    	// as exact, prefix and suffix, and email as prefix only.
	    	if(DSUtils.isSolr()){
	    		DSQueryExp[] queryExps = { 
						DSQuery.contains(userOrGroup + DOT + "last_name", searchString + ASTERISK),
						DSQuery.contains(userOrGroup + DOT + "last_name", searchString),
						DSQuery.contains(userOrGroup + DOT + "last_name", ASTERISK + searchString),
						DSQuery.contains(userOrGroup + DOT + "first_name", ASTERISK
								+ searchString),
						DSQuery.contains(userOrGroup + DOT + "first_name", searchString),
						DSQuery.contains(userOrGroup + DOT + "first_name", searchString + ASTERISK),
						DSQuery.contains(userOrGroup + DOT + "username", searchString + ASTERISK),
						DSQuery.contains(userOrGroup + DOT + "username", ASTERISK + searchString),
						DSQuery.contains(userOrGroup + DOT + "username", searchString),
						DSQuery.contains(userOrGroup + DOT + "email", searchString + ASTERISK) };
				queryExp = DSQuery.or(queryExps);
	    	}
	    	else{
	        DSQueryExp[] queryExps = { 
	        		DSQuery.contains(userOrGroup + DOT + "last_name", searchString + ASTERISK),
	        		DSQuery.contains(userOrGroup + DOT + "last_name", searchString),
	        		DSQuery.contains(userOrGroup + DOT + "last_name", ASTERISK + searchString),
					DSQuery.contains(userOrGroup + DOT + "first_name", ASTERISK+searchString),
					DSQuery.contains(userOrGroup + DOT + "first_name", searchString),
					DSQuery.contains(userOrGroup + DOT + "first_name", searchString + ASTERISK),
					DSQuery.contains(userOrGroup + DOT + "username", searchString + ASTERISK),
					DSQuery.contains(userOrGroup + DOT + "username", ASTERISK + searchString),					
					DSQuery.contains(userOrGroup + DOT + "username", searchString),
					DSQuery.contains(userOrGroup + DOT + "email", searchString + ASTERISK) };
	        queryExp = DSQuery.or(queryExps);
	    	}
	      }
	      else
	      {
	        // Group search outside market mode tries the title as exact, suffix and prefix, and
	        // tries keywords and alias by prefix.
	        DSQueryExp[] queryExps = { 
	        		DSQuery.contains("Object" + DOT + "title", searchString),
					DSQuery.contains("Object" + DOT + "title", ASTERISK + searchString),
					DSQuery.contains("Object" + DOT + "title", searchString + ASTERISK),
					DSQuery.contains("Object" + DOT + "keywords", searchString + ASTERISK),
					DSQuery.contains("Group" + DOT + "emailAlias", searchString + ASTERISK) };
	        queryExp = DSQuery.or(queryExps);
	      }
      }
      
      classScope[0] = userOrGroup;
      if (userOrGroup.equals("User"))
      {
    	  // The select set fetches only the properties named here for each user hit.
    	  DSSelectSet selectSet = new DSSelectSet(new String[] {"Object" + DOT + "title", "User" + DOT + "last_name", "User" + DOT + "first_name", "User" + DOT + "username", "User" + DOT + "email" });          
        if(isXRXMarket){
        	// Market mode sorts users by first then last name; the other branch adds username and
        	// email as further sort keys.
        	sortSpecsUser = new DSSortSpec[] {new DSSortSpec("User" + DOT + "first_name", 0),new DSSortSpec("User" + DOT + "last_name", 0)	};
        	theQuery = new DSQuery(queryExp, selectSet, ((DSLinkScope)null), classScope, sortSpecsUser, Integer.MAX_VALUE);
        }
        else{
        	sortSpecsUser = new DSSortSpec[] { new DSSortSpec("User" + DOT + "first_name", 0), new DSSortSpec("User" + DOT + "last_name", 0), new DSSortSpec("User" + DOT + "username", 0), new DSSortSpec("User" + DOT + "email", 0) }; 
      	theQuery = new DSQuery(queryExp, selectSet, ((DSLinkScope)null), classScope, sortSpecsUser, Integer.MAX_VALUE);
        }
      }
      else
      {
    	  DSSortSpec[] sortSpecsGroup = { new DSSortSpec("Object" + DOT + "title", 0)};
    	  DSSelectSet selectSet = new DSSelectSet(new String[] { "Object" + DOT + "title", "Object" + DOT + "keywords", "Group" + DOT + "emailAlias" });
        theQuery = new DSQuery(queryExp, selectSet, ((DSLinkScope)null), classScope, sortSpecsGroup, Integer.MAX_VALUE);

       
      }
      // offSet and maxResultsInOneGo go straight to session.search, so paging is the caller's
      // choice; main passes 1 and 10.
      DSResultIterator resultIter = dssession.search(theQuery, offSet, maxResultsInOneGo);
      
      LifecycleManagerLogs.logger.debug("Size of search iterator in searchForAllMatchingUsers() to search: " + searchString + " is " + resultIter.size());
      while (resultIter.hasNext())
      {
        DSResultItem it = resultIter.nextObject();
        // The per-item try lets one object the session may not read be skipped while the rest are
        // still collected.
        try
        {
          DSObject o = it.getObject();
          allUsersList.add(o);
        }
        catch (DSAuthorizationException e)
        {
        	LifecycleManagerLogs.logger.debug("Authorization exception in searchForAllMatchingUsers : ", e);
        }
      }
    }
    catch (Exception ex)
    {
    	// Any other exception, including one raised partway through iterating, is logged, and the
    	// objects gathered so far are returned.
    	LifecycleManagerLogs.logger.error("Exception in searchForAllMatchingUsers : ", ex);
    }
    return allUsersList;
  }
  
  /**
   * Exact lookup: a user matches when username or email equals searchString exactly. A group
   * matches on exact keywords or on an alias that contains the exact form.
   */
  public static List<DSObject> searchForMatchingEmailOrUsername(DSSession dssession, String userOrGroup, String searchString, int offSet, int maxResultsInOneGo)
  {
    List<DSObject> allUsersList = new ArrayList<>();
    try
    {
      DSQuery theQuery;
      String[] classScope = new String[1];
      DSLogicalExp queryExp = null;
      if (userOrGroup.equals("User"))
      {
        DSQueryExp[] queryExps = { 
        		DSQuery.matches(userOrGroup + DOT +"username",  
                     DSQuery.exact(searchString)),
                     DSQuery.matches(userOrGroup + DOT + "email",DSQuery.exact(searchString))
                     };
        
        queryExp = DSQuery.or(queryExps);
      }
      else
      {
    	  DSQueryExp[] queryExps = { DSQuery.matches("Object" + DOT + "keywords", DSQuery.exact(searchString)), DSQuery.contains("Group" + DOT + "emailAlias", DSQuery.exact(searchString))};
        queryExp = DSQuery.or(queryExps);
      }
      classScope[0] = userOrGroup;
      DSResultIterator resultIter = null;
      // Only the title property is selected and no sort order is given, so results come back in
      // the order the search returns them.
      theQuery = new DSQuery(queryExp, new DSSelectSet("title"), ((DSLinkScope)null), classScope, (DSSortSpec[])null, Integer.MAX_VALUE);
      resultIter = dssession.search(theQuery, offSet, maxResultsInOneGo);
      LifecycleManagerLogs.logger.debug("Size of search iterator in searchForMatchingEmailOrUsername() to search: " + searchString + " is " + resultIter.size());
      while (resultIter.hasNext())
      {
        // Unlike the first method, nextObject is inside the per-item try here, so an authorization
        // failure while advancing also skips only that item.
        try
        {
          DSResultItem it = resultIter.nextObject();
          DSObject o = it.getObject();
          allUsersList.add(o);
        }
        catch (DSAuthorizationException e)
        {
        	LifecycleManagerLogs.logger.debug("Authorization exception in searchForMatchingEmailOrUsername : ", e);
        }
      }
    }
    catch (Exception ex)
    {
    	LifecycleManagerLogs.logger.error("Exception in searchForMatchingEmailOrUsername : ", ex);
    }
    return allUsersList;
  }
  
  /**
   * Manual run: searches users for a fixed term at offset 1 with page size 10, discards the list
   * and exits the JVM.
   */
  public static void main(String[] args){
	  DSSession dssession = DSUtils.getAdminSession();
	  searchForAllMatchingUsers(dssession, "User", "sampleuser", 1, 10);
	  System.exit(0);
  }
  
  /**
   * Used to build the dotted property paths and wildcard patterns in every query above.
   */
  public static String DOT = ".";
  public static String ASTERISK = "*";
}
