package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
* 
* LoginPrincipalSelector retrieves a list of login principals and returns 
* subsets of the full list, by scope Users Only, Groups Only, or Show All query,
* or by filtering the query by user's First Name, Last Name, username or Group name.
*/
public class LoginPrincipalSelector 
{
	private String buttonPushed = "";
	// features used to remember state of view when paging thru view of large selections
	private String loginPrincipalScope = "";
	private int loginPrincipalCount = 0;
	private int startIndex = 0;
	private int endIndex = 0;
	// the string to filter the login principal members
	private String searchCriteria = "";
	
	// public methods below
	public ArrayList actionShowAll(DSSession session, HashSet set) {
		// Every action updates loginPrincipalCount to the size of the list it returns.
		ArrayList arr = getLoginPricipals(session, set);
		loginPrincipalCount = arr.size();
		return arr;
	}
	
	public ArrayList actionShowAllByScope(DSSession session, HashSet set) {
		ArrayList arr = getLoginPricipals(session, set);
		arr = getScopeSubArray(arr, loginPrincipalScope);
		loginPrincipalCount = arr.size();
		return arr;
	}
	
	public ArrayList actionGo(DSSession session, HashSet set) {
		// search by filter and scope
		ArrayList arr = getLoginPricipalsFilterScope(session, set, loginPrincipalScope,searchCriteria);
		loginPrincipalCount = arr.size();
		return arr;
	}
	
	// private methods below
	private ArrayList getScopeSubArray(ArrayList arr, String scope) {
		ArrayList newArray = new ArrayList();
		// A null or blank scope returns the list unfiltered. Only "User" and "Group", ignoring
		// case, narrow it.
		if (scope == null || scope.trim().length() <= 0) {
			return arr;
		}
		boolean isGroup = (scope.trim().equalsIgnoreCase("Group"));
		boolean isUser = (scope.trim().equalsIgnoreCase("User"));
		// any other scope value shows all
		if (!isGroup && !isUser) {
			return arr;
		}
		Iterator it = arr.iterator();
		Object obj = null;
		while(it.hasNext()) {
			obj = it.next();
			if (isUser && (obj instanceof DSUser)) {
				newArray.add(obj);
			} else if (isGroup && (obj instanceof DSGroup)) {
				newArray.add(obj);
			}
		}
		
		return newArray;
	}

	private ArrayList getLoginPricipalsFilterScope(DSSession session, HashSet set, String scope, String searchCriteria) {
		ArrayList arr = getLoginPricipalsByFilter(session, set, searchCriteria);
		arr = getScopeSubArray(arr, scope);
		return arr;
	}

	private ArrayList getLoginPricipalsByFilter(DSSession session, HashSet set, String searchCriteria) {
		ArrayList arr = getLoginPricipals(session, set);
		if (searchCriteria == null || searchCriteria.trim().length() <= 0) {
			return arr;
		}
		
		ArrayList tarr = new  ArrayList();
		Iterator it = arr.iterator();
		Object obj = null;
		
		DSUser user = null;
		DSGroup group = null;
		String fullName;
		while(it.hasNext()) {
			obj = it.next();
			if (obj instanceof DSUser) {
				user = (DSUser) obj;
				try {
					fullName = user.getFirstName();
					fullName = ((fullName == null) ? "" : fullName.trim());
					// Matching uses case-sensitive substrings on the first name, last name or
					// username. A null last name or username is treated as not matching.
					String lastName = user.getLastName();
					String userName = user.getUserName();
					if (fullName.indexOf(searchCriteria) >= 0 || (lastName != null && lastName.indexOf(searchCriteria) >= 0)
						|| (userName != null && userName.indexOf(searchCriteria) >= 0)) {
						tarr.add(obj);
					}
				} catch (DSException ex) { //leave this user out of the search set
					continue;
				}
			} else if (obj instanceof DSGroup) {
				group = (DSGroup) obj;
				try {
					if (group.getTitle().indexOf(searchCriteria) >= 0) {
						tarr.add(obj);
					}
				} catch (DSException ex) {//leave this group out of the search set
					continue;
				}
			}
		}
		return tarr;
	}
	
	/**
	 * Users come first, sorted by the session locale, and groups follow in iterator order. The set
	 * holds handle strings to exclude. A DSException drops only the section it occurs in, so a
	 * partial list can be returned.
	 */
	private ArrayList getLoginPricipals(DSSession session, HashSet set) {
		ArrayList newArray = new ArrayList();
		try {
        	// Get a list of user objects
		DSObjectIterator userIT = null;
		DSUser user = null;
		ArrayList userDisplay = new ArrayList();
        // Only the name fields are selected, because those are what the filter and the sort read.
        DSSelectSet selectSet = new DSSelectSet(new String[] { "first_name", "last_name",
        "username" });
        userIT = session.instances("User", selectSet);

        // Add Users to the list
        while (userIT.hasNext()) {
            user = (DSUser) userIT.nextObject();
            // skip the guest user and excluded handles
            if (!user.isGuestUser() && !set.contains(user.getHandle().toString())) {
            	userDisplay.add(user);
            }
        }
        Collections.sort(userDisplay, new myUserComparator(session.getLocale()));
        newArray.addAll(userDisplay);
		} catch(DSException dsex) {}
        // Add Groups to the list
		try {
			DSObjectIterator groupIT;
        DSGroup group = null;
		ArrayList groupDisplay = new ArrayList();
			groupIT = session.instances("Group", null);

        while (groupIT.hasNext()) {
            group = (DSGroup) groupIT.nextObject();
            // skip domain principal 1002 and excluded handles
            if (!group.getHandle().equals(session
                .getDomainPrincipal(1002)) && !set.contains(group.getHandle().toString())) {
        		groupDisplay.add(group);
            }
        }
			newArray.addAll(groupDisplay);
		} catch (DSException dsex) {}
		return newArray;
	}
	
	// property based accessors/mutators
	public String getButtonPushed() {
		return buttonPushed;
	}

	public void setButtonPushed(String buttonPushed) {
		this.buttonPushed = buttonPushed;
	}
	
	public void setLoginPrincipalScope(String scope) {
		// A null or empty scope keeps the previous scope instead of clearing it.
		if (scope != null && scope.length() > 0) {
			this.loginPrincipalScope = scope;
		}
	}
	
	public String getLoginPrincipalScope() {
		return this.loginPrincipalScope;
	}

	public String isLoginPrincipalScope(String scope) {
		if (getLoginPrincipalScope().equals(scope)) {
			return "SELECTED";
		} else {
			return "";
		}
	}

	public String getLoginPrincipalCount() {
		return loginPrincipalCount + "";
	}
	
	public String getStartIndex() {
		return startIndex + "";
	}
	
	public void setStartIndex(String startIndexParam) {
		startIndex = parseIndexInteger(startIndexParam);
	}
	
	public String getEndIndex() {
		return endIndex + "";
	}
	
	public void setEndIndex(String endIndexParam) {
		endIndex = parseIndexInteger(endIndexParam);
	}
	
	public int getStartIndexInt() {
		return startIndex;
	}

	public int getEndIndexInt() {
		return endIndex;
	}
	
	// private method
	private int parseIndexInteger(String indexString) {
		// Unparseable input becomes 0, unlike IndexRangeUtilBean, which falls back to its minimum.
		int value = 0;
		try {
			value = Integer.parseInt(indexString);
		} catch(NumberFormatException nfe) {
			// can't parse the number so just give it 0
			value = 0;
		}
		return value;
	}
	/**
	 * @return Returns the searchCriteria.
	 */
	public String getSearchCriteria() {
		return searchCriteria;
	}
	/**
	 * @param searchCriteria The searchCriteria to set.
	 */
	public void setSearchCriteria(String searchCriteria) {
		this.searchCriteria = searchCriteria;
	}
}
