package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RecordsMgmtRoles extends ServicePage implements LicenseCheckPage
{
    // Names of records management roles.
    private static final String contributors = "contributors";
    private static final String coordinators = "coordinators";
    private static final String administrators = "administrators";
	private static final String contributorsDP = "contributorsWithDeclarePrivileges";
	
    protected static final String [] mRMRoles =
                            { administrators, coordinators,
                              contributorsDP, contributors };

    protected static final String allGroupParm = "AllGroups";

	protected static final String assignListParm = "ReassignedUsers";

    // Current selected role.
    protected String mRMRole = null;
	// Available licenses left.
    protected String [] mAvailable = new String[2];
    // All users with current role, may consist of unsaved changes
    protected Attribute [] mRMUsers = null;
	// Indicator for add user action
	protected boolean mAddAction = false;
	// User Groups for add user
    protected Attribute [] mRMUserGroups = null;
    // List of users to choose to add
    protected Attribute [] mRMSelectUsers = null;
    // selected user group to add
    protected String mRMUserGroup = allGroupParm;
	// indicator for reassigning role
	protected boolean mAssignAction = false;
	// role assignment summary
    protected String [] mAssignNum = new String[1];
	// indicator for available contributor left (with and without declare privileges)
    protected String [] mAvailableContri = new String[2];
	
	// Create a hash table to hold the changes
	private Hashtable reassignList = null;

	// Constants for role
    private static final int contributorRole = 1;
    private static final int coordinatorRole = 2;
    private static final int administratorRole = 3;
    private static final int noRole = 0;

    protected void process(HttpServletRequest request,
                           HttpServletResponse response)
    throws ServletException, RedirectionException
    {
		boolean isResetException = false;
        try{
			// process the next and previous buttons from the add/reassign user pages.
			if (mRequest.getParameter("ROLEPAGESTART") != null &&
				Boolean.valueOf(mRequest.getParameter("ROLEPAGESTART")).booleanValue())
			{
				mAddAction = false;
				mAssignAction = false;
			}

			if(mRequest.getParameter("ApplySubmit") != null)
			{
				// Submit users to license deamon
				
				if (mAssignAction)
				{
					// For reassigning action, handle the reassign list
					for (int i=0; i < mRMRoles.length; i++)
					{
						// For each role, first remove the users from the role.
						ArrayList removeList = (ArrayList) reassignList.get(mRMRoles[i] + "-from");
						// Every role key and its "-from" key must exist in reassignList, or get()
						// returns null and size() throws. The ReassignUserSubmit branch creates
						// all of them up front. All removals run before any assignment, so a user
						// moved from one role to another keeps the new role instead of having it
						// cleared by a later removal.
						if (removeList.size() >= 1)
						{
							String [] users = (String[])removeList.toArray(new String[removeList.size()]);
							setRoles(mRMRoles[i], users, false);
						}
					}
					for (int i=0; i < mRMRoles.length; i++)
					{
						// here we assign the new user to new roles
						ArrayList assignList = (ArrayList) reassignList.get(mRMRoles[i]);
						if (assignList.size() >= 1)
						{
							String [] users = (String[])assignList.toArray(new String[assignList.size()]);
							setRoles(mRMRoles[i], users, true);
						}
					}
				}
				else
				{
					long licenseCode ;
					// get the number of user licence for this license code 
					mDSSession.getRMSession();
					licenseCode = licenseCodeFromRole(mRMRole);
					int totalLicenses = mDSSession.getEnabledLimit(licenseCode);
					// This compares against the total limit rather than the free count, because
					// the current holders are removed before the new list is assigned. With a
					// limit of 5 and 6 users in the list, the apply is refused.
					if (mRMUsers.length > totalLicenses)
					{
						// This case is applying users will exceed avaliable licenses, which should not happen
						isResetException = true;
						// isResetException makes the catch block redirect to the page with
						// ReApplySubmit=true. A plain error redirect is used for every other
						// failure.
						throw new Exception(getMessage("service.recordsmgmt.ApplyError"));
					}
					else
					{
						// We need to remove all the user for the current role before assign all
						Attribute [] currUsers = getUsersByRole(mRMRole);
						// The apply is a full replacement: every current holder of the role is
						// disabled and then the whole pending list mRMUsers is enabled again. A
						// user dropped from the list loses the seat and a newly added user gains
						// one. For example, with 3 current holders and a list of 4, 3 are disabled
						// and then 4 are enabled.
						String [] removeUsers = new String[currUsers.length];
						for (int i=0; i < currUsers.length; i++)
						{
							removeUsers[i] = (String) currUsers[i].getValue();
						}
						// Remove all the users for this role.
						setRoles(mRMRole, removeUsers, false);
						// Assiging user for this role. It'd better to leave it here even if we just want to remove some roles.
						String [] users = new String[mRMUsers.length];
						for (int i=0; i < mRMUsers.length; i++)
						{
							users[i] = (String) mRMUsers[i].getValue();
						}
						// Assign all the users again.
						setRoles(mRMRole, users, true);
					}
				}
				// Now we should close the pages
				mAddAction = false;
				mAssignAction = false;
				reassignList = null;
			}

			if(mAddAction)
			{
				// Go to add users page

				// First check if the user wants to close or stop adding
				String isCloseAdd = mRequest.getParameter("closeAddUser");
				// The add page closes on a true closeAddUser flag or on StopAddingUsersSubmit.
				// Pending changes in mRMUsers are kept until they are applied.
				if((isCloseAdd != null && isCloseAdd.length() > 0 && Boolean.valueOf(isCloseAdd).booleanValue())
					|| mRequest.getParameter("StopAddingUsersSubmit") != null)
				{

					mAddAction = false;
				}
				else if(mRequest.getParameter("RMUserSearchSubmit") != null)
				{
					// Search for users
					String name = mRequest.getParameter("RMUsername");
					if (name != null && name.length() > 0)
					{
						// Search only narrows the current selection list and never widens it. A
						// search with no match leaves an empty list, and an empty name changes
						// nothing.
						if( mRMSelectUsers != null && mRMSelectUsers.length > 0)
						{
							ArrayList userList = findUsers(name);
							if (userList.size() > 0)
							{
								ArrayList newList = new ArrayList();
								for (int i=0; i< mRMSelectUsers.length; i++)
								{
									// check if the user list contains the select user
									if (userList.contains(mRMSelectUsers[i].getValue()))
										// This member is in the search list, add it to new list
										newList.add(new Attribute(mRMSelectUsers[i].getName(),
																  mRMSelectUsers[i].getValue()));
								}
								if (newList.size() > 0)
								{
									mRMSelectUsers = (Attribute[])newList.toArray(new Attribute[newList.size()]);
								}
								else
								{
									mRMSelectUsers = new Attribute[0];
								}

							}
							else
							{
								// We should clean up the original list.
								mRMSelectUsers = new Attribute[0];
							}
						}
					}
				}
				else if(mRequest.getParameter("AddRemoveUserSubmit") != null)
				{
					// remove the selected users from the list
					String [] selectedUsers = mRequest.getParameterValues("RMUsers");
					removeUsersFromList(selectedUsers);

				}
				else if(mRequest.getParameter("UpAddUsersSubmit") != null)
				{
					// move the selected users up into the role list
					String [] selectedUsers = mRequest.getParameterValues("RMSelectUsers");
					ArrayList addUser = new ArrayList();
					ArrayList moveUser = new ArrayList();
					Hashtable addList = new Hashtable();
					Hashtable moveList = new Hashtable();

					if (selectedUsers != null)
					{
						// Firstly, add the existing array
						for (int i=0; i < mRMUsers.length; i++)
						{
							addUser.add(mRMUsers[i]);
							addList.put(mRMUsers[i].getValue(), mRMUsers[i]);
						}
						// secondly, get the select list
						for (int i=0; i < mRMSelectUsers.length; i++)
						{
							moveUser.add(mRMSelectUsers[i]);
							moveList.put(mRMSelectUsers[i].getValue(), mRMSelectUsers[i]);
						}
						for (int i=0; i < selectedUsers.length; i++)
						{
							// Each selected handle must be in mRMSelectUsers. If a handle is not
							// there, indexOf returns -1 and remove throws.
							int index = moveUser.indexOf(moveList.get(selectedUsers[i]));
							Attribute item = (Attribute) moveUser.remove(index);
							// A user already in the role list is not added twice, but is still
							// removed from the selection list.
							if (!addList.containsKey(selectedUsers[i]))
							{
								addUser.add(new Attribute(item.getName(),	item.getValue()));
							}
						}
						// set the user attribute
						mRMSelectUsers = (Attribute[])moveUser.toArray(new Attribute[moveUser.size()]);
						mRMUsers = (Attribute[])addUser.toArray(new Attribute[addUser.size()]);
					}
				}
				else
				{
					mRMUserGroup = (mRequest.getParameter("RMUserGroups")!=null)?
								   mRequest.getParameter("RMUserGroups"):allGroupParm;
					ArrayList groupList = new ArrayList();
					// A named group matches only the first entry with that label. AllGroups takes
					// the users of every group.
					if (!mRMUserGroup.equals(allGroupParm))
					{
						for (int j=0; j < mRMUserGroups.length; j++)
						{
							if (mRMUserGroup.equals(mRMUserGroups[j].getName()))
							{
								groupList.add(mRMUserGroups[j].getValue());
								break;
							}
						}
					}
					else
					{
						for (int j=0; j < mRMUserGroups.length; j++)
						{
							groupList.add(mRMUserGroups[j].getValue());
						}
					}
					// get all the users by current group
					ArrayList userList = getUserByGroup(groupList);
					mRMSelectUsers = (Attribute [])userList.toArray(new Attribute [userList.size()]);
				}
			}
			else if(mAssignAction)
			{
				// Go to assign use page
				String isCloseAssign = mRequest.getParameter("closeAssignUser");
				// Without an RMRoles parameter the first role, administrators, is used.
				mRMRole = (mRequest.getParameter("RMRoles")!=null)?
							mRequest.getParameter("RMRoles"):mRMRoles[0];
				if((isCloseAssign != null && isCloseAssign.length() > 0 && Boolean.valueOf(isCloseAssign).booleanValue())
					|| mRequest.getParameter("CancelSubmit") != null
					|| mRequest.getParameter("StopReassigningSubmit") != null )
				{
					mAssignAction = false;
					reassignList = null;
					mRMUsers = getUsersByRole(mRMRole);
				}
				else if(mRequest.getParameter("RemoveReassigningUserSubmit") != null)
				{
					String [] selectedUsers = mRequest.getParameterValues("RMUsers");
					if( selectedUsers != null && selectedUsers.length > 0)
					{
						Hashtable selUsers = new Hashtable();
						ArrayList remainUser = new ArrayList();
						for (int i=0; i < selectedUsers.length; i++)
						{
							selUsers.put(selectedUsers[i], Boolean.valueOf("true"));
						}
						for (int i=0; i < mRMUsers.length; i++)
						{
							if (!selUsers.containsKey(mRMUsers[i].getValue()))
								// This member is not selected, so it should remain there
								remainUser.add(mRMUsers[i]);
						}
						mRMUsers = (Attribute[])remainUser.toArray(new Attribute[remainUser.size()]);
					}
				}
				else if(mRequest.getParameter("UpReassigningSubmit") != null)
				{
					// Save all the information into change list
					String assignRole = mRequest.getParameter("AssigningRoles");
					long licenseCode ;
					// get the number of user licence for the role being assigned
					mDSSession.getRMSession();
					licenseCode = licenseCodeFromRole(assignRole);
					int totalLicenses = mDSSession.getEnabledLimit(licenseCode);
					int enabledLicenses = getNumberEnabled(assignRole);						
					// Free seats for the target role must cover everyone being moved. For example,
					// with 10 seats and 8 already enabled, at most 2 users can be moved in one
					// step. getNumberEnabled counts contributors with and without declare
					// privileges together, because both use the same license.
					if (totalLicenses - enabledLicenses < mRMUsers.length)
					{
						isResetException = true;
						throw new Exception(getMessage("service.recordsmgmt.ApplyError"));
					}
					// Get the changes in the reassign list.

					Hashtable tmpUsers = (Hashtable) reassignList.get(assignListParm);
					ArrayList tmpList = (ArrayList) reassignList.get(assignRole);
					ArrayList orgList = (ArrayList) reassignList.get(mRMRole + "-from");
					ArrayList curList = (ArrayList) reassignList.get(mRMRole);

					for (int i=0; i < mRMUsers.length; i++)
					{
						// These new users should be assigned to the new roles
						tmpList.add(mRMUsers[i].getValue());
						// Since we will remove all the role before assign
						// we only add the original owners that not assigned before
						if (!tmpUsers.containsKey(mRMUsers[i].getValue()))
						{
							orgList.add(mRMUsers[i].getValue());
						}
						else
						{
							// This user is assigned after the reassignment, so we should remove
							// it from original assignment.
							curList.remove(mRMUsers[i].getValue());
						}
						// assignListParm maps the handle of each user moved so far to their entry.
						// getUsersByRole uses it to hide moved users from their original role.
						tmpUsers.put(mRMUsers[i].getValue(), mRMUsers[i]);
					}
					// set back the assigning user
					reassignList.put(assignRole, tmpList);
					// The role list is reloaded so the users just moved drop out of the view of
					// the source role.
					mRMUsers = getUsersByRole(mRMRole);
				}
				else
				{
					mRMUsers = getUsersByRole(mRMRole);
				}
				mAssignNum[0] = String.valueOf(mRMUsers.length);
			}
			else
			{
				mRMRole = (mRequest.getParameter("RMRoles")!=null)?
							mRequest.getParameter("RMRoles"):mRMRoles[0];

				if(mRequest.getParameter("AddUserSubmit") != null)
				{
					// Add User for Role Management
					DSSelectSet selectSet = new DSSelectSet( new String[]
						{"Object.title","Group.domain", "User.domain",
						"last_name", "first_name", "username"});
					DSObjectIterator allGroups = mDSSession.instances("Group", selectSet);

					// Assign all group to RM list
					mRMUserGroup = allGroupParm;
					// The group array is sized from the iterator. The indexes assume size() equals
					// the number of objects returned.
					mRMUserGroups = new Attribute[allGroups.size()];
					DSGroup currGroup;
					ArrayList groupList = new ArrayList();
					int index = 0;
					while(allGroups.hasNext())
					{
						currGroup = (DSGroup)allGroups.nextObject();
						// Store the group information
						groupList.add(currGroup);
						mRMUserGroups[index] = new Attribute(getGroupLabel(currGroup), currGroup);
						index++;
                    }
					// get all the users by current group
					ArrayList userList = getUserByGroup(groupList);
					mRMSelectUsers = (Attribute [])userList.toArray(new Attribute [userList.size()]);
					mAddAction = true;
				}
				else if(mRequest.getParameter("RemoveUserSubmit") != null)
				{
					// Remove the selected user
					String [] selectedUsers = mRequest.getParameterValues("RMUsers");
					removeUsersFromList(selectedUsers);
				}
				else if(mRequest.getParameter("ReassignUserSubmit") != null)
				{
					// retrieving users with current role and assign them to other roles
					mRMUsers = getUsersByRole(mRMRole);
					mAssignNum[0] = String.valueOf(mRMUsers.length);
					// generate new hashtable for the users
					reassignList = new Hashtable();
					// Every role gets an empty "-from" list and an empty target list, because the
					// apply loop in ApplySubmit reads every key without null checks.
					for (int i=0; i< mRMRoles.length; i++)
					{
						reassignList.put(mRMRoles[i], new ArrayList());
						reassignList.put(mRMRoles[i]+"-from", new ArrayList());
					}
					// It is not necessary to save the contributors who can/cannot declare since
					// we will remove and add back the users, which will reflect the privileges
					reassignList.put(assignListParm, new Hashtable());
					mAssignAction = true;
				}
				else
				{
					// get users with selected current role.
					mRMUsers = getUsersByRole(mRMRole);
				}
			}
		}catch(Exception e){
			// Exceed max user will raise exception while resetting
			if (isResetException)
 				redirect( mDocumentBase +
 								"jsp/admin/accounts/RecordsMgmtRoles.jsp?ReApplySubmit=true",
 								e,
 								getMessage("service.recordsmgmt.ResetInfo"));
			// Any failure drops the add and reassign modes and the pending reassign list, so the
			// next request starts from the role view.
			mAddAction = false;
			mAssignAction = false;
			reassignList = null;
			redirect(e);
		}
    }

    private Attribute[] getUsersByRole(String role) throws DSException
    {
		mDSSession.getRMSession();
		// get current role and get the number of user licence for this license code 
		long licenseCode = licenseCodeFromRole(role);
		int totalLicenses = mDSSession.getEnabledLimit(licenseCode);

		// create array list to get the users' handle
		ArrayList removeMembers = new ArrayList();
		ArrayList listMembers = new ArrayList();
		// check if we are reassigning, then the number we should display are changed.
		ArrayList tmpAddUsers=null;
		Hashtable tmpAssignUsers=null;
		// reassignList exists only while mAssignAction is set. At all other times the pending
		// moves are ignored.
		if (mAssignAction && reassignList != null)
		{
			tmpAddUsers = (ArrayList) reassignList.get(role);
			tmpAssignUsers = (Hashtable) reassignList.get(assignListParm);

		}


		DSSelectSet selectSet = new DSSelectSet(new String[]
            {"first_name", "last_name", "username", "userLevel", "domain",
             "isRMAdminEnabled", "isRMContributorEnabled", "isRMCoordinatorEnabled","canDeclareIfContributor"});
        // get all the enabled seats in the system, display as text
 		String [] userLevels = mDSSession.whoCanDo("com.cymelia.docushare.recordsManagement");
        DSObjectIterator allUsers = mDSSession.instances("User", selectSet, "userLevel",  userLevels);
        
        DSUser currUser;
		while(allUsers.hasNext())
		{
			currUser = (DSUser) allUsers.nextObject();
			// We want to avoid the guest user
			if(DSUser.guest_handle.toExternalForm().equals(currUser.getHandle().toString()))
				continue;
			// this is to check whether we are reassigning current user's role to others.
			if(tmpAddUsers != null && tmpAssignUsers !=null &&
			   tmpAssignUsers.containsKey(currUser.getHandle().toString()))
			{
				// This user should be also in the temporary assign list
				if (tmpAddUsers.contains(currUser.getHandle().toString()))
				{
					listMembers.add(currUser);
				}
				continue;
			}
			// this is to check current assigned user only, the assigning users will be attached later
			if (role.equals(contributors))
			{
				if (currUser.getIsRMContributorEnabled())
				{
					// Both contributor variants share the contributor flag, and
					// canDeclareIfContributor separates them. removeMembers counts every
					// contributor, because they use one license.
					if (!currUser.getCanDeclareIfContributor())
						// It only displays those can't declare record
						listMembers.add(currUser);
					// remove all the contributors even if they can or can't declare record
					removeMembers.add(currUser);
				}
			}
			else if(role.equals(coordinators))
			{
				if (currUser.getIsRMCoordinatorEnabled())
				{
					listMembers.add(currUser);
					removeMembers.add(currUser);
				}

			}
			else if(role.equals(administrators))
			{
				if (currUser.getIsRMAdminEnabled())
				{
					listMembers.add(currUser);
					removeMembers.add(currUser);
				}
			}
			else if (role.equals(contributorsDP))
			{
				if (currUser.getIsRMContributorEnabled())
				{
					if (currUser.getCanDeclareIfContributor())
						// It only displays those can declare record
						listMembers.add(currUser);
					// remove all the contributors even if they can or can't declare record
					removeMembers.add(currUser);
				}
			}
        }

		// show licenses still available for this role
		mAvailable[0] = String.valueOf(totalLicenses - removeMembers.size());
		// show total avaliable licenses
		mAvailable[1] = String.valueOf(totalLicenses);
		// show contributors who can and can't declare records
		mAvailableContri[0] = mAvailableContri[1] = String.valueOf(0);
		// For contributor roles, index 0 holds the count shown for this variant and index 1 holds
		// all contributors. Otherwise both are 0.
		if ((role.equals(contributors) || role.equals(contributorsDP)) && removeMembers.size() > 0)
		{
			mAvailableContri[0] = String.valueOf(listMembers.size());
			mAvailableContri[1] = String.valueOf(removeMembers.size());
		}

		Attribute[] Users = new Attribute[listMembers.size()];
		for(int i=0; i < listMembers.size(); i++)
		{
			DSUser user = (DSUser) listMembers.get(i);
			Users[i] = new Attribute(getUserLabel(user, false), user.getHandle().toString());
		}
		return Users;
    }

 	private ArrayList getUserByGroup(ArrayList groupList) throws DSException
	{
		ArrayList userList = new ArrayList();
		DSSelectSet userSelectSet = new DSSelectSet( new String[]
			{"Object.title","User.domain","last_name", "first_name", "username"
			, "userLevel"});
			
		// get enabled seats
		String [] userLevels = mDSSession.whoCanDo("com.cymelia.docushare.recordsManagement");
        DSObjectIterator allUsers = mDSSession.instances("User", userSelectSet, "userLevel",  userLevels);
		DSUser currUser;
		while(allUsers.hasNext())
		{
			currUser = (DSUser)allUsers.nextObject();
			// We want to avoid the guest user
			if(DSUser.guest_handle.toExternalForm().equals(currUser.getHandle().toString()))
				continue;
			// Skip users that already have a records management role.
			if(currUser.getIsRMAdminEnabled() || currUser.getIsRMContributorEnabled() ||
			   currUser.getIsRMCoordinatorEnabled())
				continue;
			// Let's see if current user is in one of the selected groups in the list
			for (int j=0; j< groupList.size(); j++)
			{
				// A user is added once, even when the user belongs to several of the chosen
				// groups.
				if (((DSGroup)groupList.get(j)).containsMember(currUser))
				{
					// Save all select user to mRMSelectUsers
					userList.add(new Attribute(getUserLabel(currUser, false), currUser.getHandle().toString()));
					break;
				}
			}
        }
		return userList;
	}

	private ArrayList findUsers(String name) throws DSException
	{
		ArrayList users = new ArrayList();
        DSSearchResultSet resultSet = searchUsers(name);

        // Obtain each user.
		DSResultIterator iter = resultSet.iterator();
		while (iter.hasNext())
        {
            DSResultItem resultItem = iter.nextObject();

			DSUser user = (DSUser) resultItem.getObject();
            if (!user.getIsRMAdminEnabled() && !user.getIsRMContributorEnabled() &&
				!user.getIsRMCoordinatorEnabled())
			{
				users.add(user.getHandle().toString());
			}
        }

        iter.close();
        return users;
	}

	public DSSearchResultSet searchUsers (String name) throws DSException
    {
		// find all the enabled seats
		DSQueryExp finalExp = null;
		String [] userLevels = mDSSession.whoCanDo("com.cymelia.docushare.recordsManagement");
		DSQueryExp[] queryExps = new DSQueryExp[userLevels.length];
		for (int i=0; i < userLevels.length; i++)
		{
			queryExps[i] = DSQuery.matches("User.userLevel",  userLevels[i]);
		}
		
		// a single user level is used directly, otherwise combine them with OR
		if (queryExps!=null && queryExps.length ==1)
		{
			finalExp=queryExps[0];
		}
		else
		{
			DSLogicalExp userLevelQueryExp = DSQuery.or(queryExps);
			finalExp = userLevelQueryExp;
		}
		return searchUsers(name ,finalExp);		 

    }


	/**
	 * Search for Users matching the filter with the additional
	 * user level query expression.
	 * @param filterString String
	 * @param userLevelQueryExp DSQueryExp
	 * @return DSSearchResultSet
	 * @throws DSException
	 */
	private DSSearchResultSet searchUsers(String filterString, DSQueryExp userLevelQueryExp)
                                        throws DSException
	{
        // Wildcard the search.
        StringBuffer filter = new StringBuffer();
        // The term gets a wildcard at both ends unless one is already there, so "smi" becomes
        // "*smi*".
        if (!filterString.startsWith("*"))
            filter.append("*");
        filter.append(filterString);
        if (!filterString.endsWith("*"))
            filter.append("*");

        String qterm = filter.toString();

        // Search last_name, first_name, user_id, and title.
        DSQueryExp[] queryExps = new DSQueryExp[] {
            DSQuery.matches("User.last_name", qterm),
            DSQuery.matches("User.first_name", qterm),
            DSQuery.matches("User.username", qterm),
            DSQuery.matches("Object.title", qterm)
        };
        DSLogicalExp exp = DSQuery.or(queryExps);

		// To make sure the search is restricted by user level if a specific one is passed.
		if(userLevelQueryExp != null)
			exp = DSQuery.and(new DSQueryExp[]{exp, userLevelQueryExp});

		String [] classScope =  new String[] {"User"};
		DSSortSpec [] sortSpecs = null;
		DSSelectSet selectSet = new DSSelectSet(new String [] {"Object.title","User.last_name","User.first_name", "User.username", "User.domain", "userLevel"});

        // Create the query now.
 		DSQuery dsquery = new DSQuery(exp, selectSet, (DSLinkScope)null, classScope, sortSpecs, 100000);

		return mDSSession.search(dsquery);
	}


	private void removeUsersFromList(String [] selectedUsers){
		Hashtable selUsers = new Hashtable();
		ArrayList remainUser = new ArrayList();
		if( selectedUsers != null && selectedUsers.length > 0)
		{
			for (int i=0; i < selectedUsers.length; i++)
			{
				selUsers.put(selectedUsers[i], selectedUsers[i]);
			}
			for (int i=0; i < mRMUsers.length; i++)
			{
				if (!selUsers.containsKey(mRMUsers[i].getValue()))
					// This member is not selected, so it should remain there
					remainUser.add(mRMUsers[i]);
			}
			mRMUsers = (Attribute[])remainUser.toArray(new Attribute[remainUser.size()]);
		}
	}

    protected String getUserLabel(DSUser user, boolean marked) throws DSException{

        StringBuffer value = new StringBuffer();
        // The label is displayed in "last, first" order.
        String firstName = user.getFirstName();

		value.append( user.getLastName() );

        if ( firstName != null && firstName.length() > 0 )
        {
            value.append(", ");
            value.append( firstName );
        }

        // Append the user handle.
        value.append(" (");
        value.append(user.getHandle().toString());

        if (isDomainEnabled())
        {
            value.append(", ");
            value.append(user.getUserName());
            value.append(":");
            value.append(user.getDomain());
        }
        value.append(")");

		if(marked)
			value.append("*");
        return value.toString();
    }

    protected String getGroupLabel(DSGroup member) throws DSException{

        String id = member.getHandle().toString();
        StringBuffer value = new StringBuffer();

		value.append( member.getTitle() );

        value.append(" (");
        value.append(id);

		if(isDomainEnabled())
		{
			value.append(", ");
			value.append(member.getDomain());
		}

        value.append(")");

        return value.toString();
   }

    protected int getNumberEnabled(String chosenRole) throws DSException
    {
		// Do we need to split for domains
		// get all the user with filter of current role
  		DSSelectSet selectSet = new DSSelectSet(new String[]
            { "isRMAdminEnabled", "isRMContributorEnabled", "isRMCoordinatorEnabled"});

        // count the users that have the chosen role enabled
		String filterProp = null;
		// Contributors with and without declare privileges are counted together, because they
		// share one license flag.
		if (chosenRole.equals(contributors) || chosenRole.equals(contributorsDP)) 
			filterProp = "isRMContributorEnabled";
		else if(chosenRole.equals(coordinators))
			filterProp = "isRMCoordinatorEnabled";
		else
			filterProp = "isRMAdminEnabled";
        DSObjectIterator allUsers =
               mDSSession.instances("User", selectSet, filterProp,
                                new Boolean(true));

        int countEnabled = 0;
        while(allUsers.hasNext())
        {
			allUsers.nextObject();
			countEnabled+=1;
        }

		return countEnabled;
    }

    protected boolean isMember(String [] group, String item)
    {
       if(group == null||group.length ==0)
        return false;

       if(item == null)
        return false;

       for(int i=0; i<group.length; i++)
          if(item.equals(group[i]))
          return true;
       return false;
    }

	// utility methods

    /**
     * Convenience method to get the corresponding DS license code
     * from the usage constants that are used in the Admin Setup
     * pages.
     *
     * @param chosenRole int
     * @return long
     */
    protected long licenseCodeFromRole(int chosenRole)
    {
        // Unknown values fall back to the contributor license, the same as contributorRole.
        switch (chosenRole)
        {
            case contributorRole:
                return 49L;
            case coordinatorRole:
                return 50L;
            case administratorRole:
                return 52L;
            default:
                return 49L;
        }
    }

    protected long licenseCodeFromRole(String chosenRole)
    {
		// Any role name other than the contributor and coordinator names maps to the administrator
		// license.
		if (chosenRole.equals(contributors) || chosenRole.equals(contributorsDP)) 
			return 49L;
		else if(chosenRole.equals(coordinators))
			return 50L;
		else
			return 52L;
    }


    /**
     * Convenience method for implementing the user action of enabling
     * certain functionality for the given user collection.
     *
     * @param role contributor, coordinator or administrator role constant; 0 does nothing
     * @param users String array of user handles
     * @param enabled boolean for adding or removing users from roles
     * @param addDeclaringContributor whether contributors may declare records
     * @throws DSException
     * @throws DSInvalidLicenseException
     */
    protected void setRoles(int role, String[] users, boolean enabled, boolean addDeclaringContributor)
        throws DSException, DSInvalidLicenseException
    {
        // noRole (0) and an empty user list are ignored.
        if (role == 0)
            return;

		if(users == null || users.length==0)
			return;

        long  licenseCode = licenseCodeFromRole(role);

        DSHandle [] userHandles = new DSHandle[users.length];
		for(int i=0; i < users.length; i++)
            userHandles[i] = new DSHandle(users[i]);

		DSAdminSession dsAdminSession = mDSSession.getAdminSession();
        dsAdminSession.setUserSeatLicenseEnable(userHandles,
                                                licenseCode,
                                                enabled);
		// add the declare record permission for contributors.
		if (role == contributorRole)
		{
			DSAdminSession adminSession = mDSSession.getAdminSession();
			adminSession.setUserContributorDeclareEnable(userHandles, addDeclaringContributor);
		}

	}

	protected void setRoles(String role, String[] users, boolean enabled)
        throws DSException, DSInvalidLicenseException
    {

		if(users == null || users.length==0)
			return;

        long  licenseCode = licenseCodeFromRole(role);

        DSHandle [] userHandles = new DSHandle[users.length];
		for(int i=0; i < users.length; i++)
            userHandles[i] = new DSHandle(users[i]);

		DSAdminSession dsAdminSession = mDSSession.getAdminSession();
        dsAdminSession.setUserSeatLicenseEnable(userHandles,
                                                licenseCode,
                                                enabled);
		// add the declare record permission for contributors.
		if (role.equals(contributors))
		{
			DSAdminSession adminSession = mDSSession.getAdminSession();
			adminSession.setUserContributorDeclareEnable(userHandles, false);
		}
		else if (role.equals(contributorsDP))
		{
			DSAdminSession adminSession = mDSSession.getAdminSession();
			adminSession.setUserContributorDeclareEnable(userHandles, enabled);
		}
	}

    protected void cleanup()
    {
        super.cleanup();
    }

	public long getDSLicenseCode()
    {
		// This is the license this page checks for access, which is separate from the per-role
		// seat licenses.
		return 34L;
    }
}
