/*
 * Builds two lists of user accounts for an admin page from the User instances the session returns.
 * Users whose handles were posted as user0, user1, … go to mRemoveUsers and the rest go to
 * mMergeUsers. process reads the posted handles, fetches the users and turns each into a
 * handle/full-name Attribute through transformMembers, then sorts and splits them; any failure
 * becomes a redirect.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

abstract public class RedundantAccountsPage extends DSObjectPage {

    /**
     * Filled by process with sorted Attribute entries for users that were not posted as selected;
     * null until process runs.
     */
    protected ArrayList mMergeUsers = null;
    protected ArrayList mRemoveUsers = null;

 

	@Override
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, RedirectionException {
        DSSelectSet      selectSet = null;
        DSObjectIterator iterator  = null;
        DSObject         dsObject  = null;
        
        try {
   		   // The user0 probe only decides whether to scan. The loop reads from user0 again and
   		   // stops at the first missing index, so if user0 and user2 are posted but not user1,
   		   // only user0 is collected.
   		   String mergeHandles = mRequest.getParameter("user"+ 0);
   		   HashSet<String> selectedUsers = new HashSet<String>();
   		   if(mergeHandles != null) {
   		      int count = 0;
   			  while((mergeHandles = mRequest.getParameter("user"+ count++)) != null) {
   				  selectedUsers.add(mergeHandles);
   			  }
   		   }

            // get the list of objects
            selectSet = new DSSelectSet();
            selectSet.add("username");
            iterator = mDSSession.instances("User", new DSSelectSet(new String[] { "first_name", "last_name", "username", "User.domain", "modified_date" }));
            Attribute[] users = transformMembers(iterator);
            
            // Sorting before the split gives both lists the comparator's order.
            Arrays.sort(users, new UserGroupComparator(mLocale));
            
            mMergeUsers = new ArrayList();
            mRemoveUsers = new ArrayList();
            for(int x = 0; x < users.length; x++) {
            	   // Users whose handle string equals the session's domain principal 1 are left
            	   // out of both lists; the else belongs to the inner if.
            	   if(!users[x].getName().equals(mDSSession.getDomainPrincipal(1).toString()))
            	   if(selectedUsers.contains(users[x].getName())) {
            		   mRemoveUsers.add(users[x]);
            	   }
            	   else {
            		   mMergeUsers.add(users[x]);
            	   }
            }
            
            
            
        }
        catch (Exception ex) {
            // Any failure while reading, fetching or sorting is turned into a redirect instead of
            // a partly built page.
            throw redirect(ex);
        }
	}
    
   @Override
   protected Attribute[] transformMembers(DSObjectIterator iterator) throws Exception {
        DSObject    member = null;
        Attribute[] attribute = null;
        ArrayList   list = new ArrayList();
        
        if (iterator != null) {
        	   while (iterator.hasNext()) {
        		   DSUser nextUser = (DSUser)iterator.nextObject();
        		   list.add(new Attribute(nextUser.getHandle().toString(), GenericUtil.getFullName(nextUser, mDSSession, true, true, false)));
        	   }
        }
        // Returns an empty array when the iterator is null or has no elements.
        return(Attribute[]) list.toArray(new Attribute[list.size()]);
    }
  	 
   @Override
   protected void cleanup() {
	   super.cleanup();
   }
}
