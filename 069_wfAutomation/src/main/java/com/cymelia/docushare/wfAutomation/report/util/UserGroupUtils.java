/*
 * Builds report rows about DocuShare principals: the users reached through a group and its nested
 * groups, the groups a user or group belongs to, and the objects on which a user or group holds
 * permissions. Each method loads objects through the given DSSession, using a DSSelectSet that
 * names the properties it reads. It copies those values into UserBean or
 * ObjectACLsForUserGroupsBean instances and returns the list. User display names come from
 * getShortNameForDT unless the first name is empty. Errors are logged, and whatever was collected
 * up to that point is returned instead of being thrown.
 */
package com.cymelia.docushare.wfAutomation.report.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.wfAutomation.logs.WFAutomationLog;
import com.cymelia.docushare.wfAutomation.report.bean.ObjectACLsForUserGroupsBean;
import com.cymelia.docushare.wfAutomation.report.bean.UserBean;
import com.cymelia.docushare.wfAutomation.report.db.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;

public class UserGroupUtils
{

    /**
     * Appends a bean for every user reachable from the group, including users in nested groups, to
     * userGroupMember and returns that same list. members is a visited set that holds both user
     * and group handles and is shared across the recursion. A user found through two paths is
     * therefore listed once, under the first group that reached them, and a group that contains
     * itself indirectly is not entered again.
     */
    public static List<UserBean> getMembersOfGroup(String userGroupHandle, DSSession dss, List<UserBean> userGroupMember,
            ArrayList<String> members) {
        try {
            DSSelectSet select = new DSSelectSet(new String[] { "Object.title" });
            DSGroup userGroup = (DSGroup) dss.getObject(new DSHandle(userGroupHandle), select);
            DSSelectSet principalSelect = new DSSelectSet(new String[] { "User.last_name", "User.first_name",
                    "User.username", "User.email" });
            // First pass takes only the direct User members, so a group's own users come before
            // the users of its subgroups.
            DSObjectIterator itr = userGroup.getMembers(principalSelect);
            while (itr.hasNext()) {
                DSObject obj = itr.nextObject();
                if (obj.isInstanceOf("User")) {
                    String userHandle = obj.getHandle().toString();
                    // The handle check against members keeps one entry per user across the whole
                    // traversal, not just within this group.
                    if (!members.contains(userHandle)) {
                        members.add(userHandle);
                        UserBean ugm = new UserBean();
                        ugm.setUserHandle(obj.getHandle().toString());
                        ugm.setFirstName(((DSUser) obj).getFirstName());
                        ugm.setLastName(((DSUser) obj).getLastName());
                        ugm.setUserName(((DSUser) obj).getUserName());
                        ugm.setUserEmail(((DSUser) obj).getEmail());
                        ugm.setGroupHandle(userGroup.getHandle().toString());
                        ugm.setGroupName(userGroup.getTitle());
                        // For a group titled Sales with handle Group-12 this gives "Sales
                        // (Group-12) ", with a trailing space.
                        ugm.setGroupNameHandle(userGroup.getTitle() + " (" + ugm.getGroupHandle() + ") ");
                        // An empty first name falls back to the bare last name. Otherwise the
                        // localized short-name format is used, which combines last and first name.
                        if (((DSUser) obj).getFirstName().equals("")) {
                            ugm.setUserFullName(((DSUser) obj).getLastName());
                        }
                        else {
                            ugm.setUserFullName(getShortNameForDT((DSUser) obj, dss));
                        }
                        com.cymelia.docushare.wfAutomation.logs.WFAutomationLog.logger
                                .info(String.format("Adding entry %s %s", ugm.getGroupHandle(), ugm.getUserHandle()));
                        userGroupMember.add(ugm);
                    }
                }
            }
            // Second pass asks for the members again and recurses into each subgroup not yet
            // visited. Adding the group handle before the call is what stops cycles between
            // groups.
            DSObjectIterator itr1 = userGroup.getMembers(principalSelect);
            while (itr1.hasNext()) {
                DSObject obj = itr1.nextObject();
                if (obj.isInstanceOf("Group")) {

                    String userGroupMemberHandle = obj.getHandle().toString();

                    if (!members.contains(userGroupMemberHandle)) {
                        members.add(userGroupMemberHandle);
                        // The recursive call adds to and returns the same list, so the assignment
                        // keeps the reference unchanged.
                        userGroupMember = getMembersOfGroup(obj.getHandle().toString(), dss, userGroupMember, members);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure, such as a handle that is not a group, ends the walk. The entries
            // gathered so far are still returned.
            com.cymelia.docushare.wfAutomation.logs.WFAutomationLog.logger.error("The exception in getMembersOfGroup is ", e);
        }
        return userGroupMember;
    }

    /**
     * Returns one bean per group the user directly belongs to, each repeating the user's handle
     * and names. The cast to DSUser means a non-user handle throws, which is logged, and the list
     * returned is empty or partial.
     */
    public static List<UserBean> getUsersGroupMemberShip(String userHandle, DSSession dss) {
        List<UserBean> usersGroups = new ArrayList<UserBean>();

        try {

            DSSelectSet ss = new DSSelectSet(new String[] { "User.last_name", "User.first_name" });
            DSPrincipal user = (DSPrincipal) dss.getObject(new DSHandle(userHandle), ss);

            DSObjectIterator iter = null;
            DSSelectSet ssGroups = new DSSelectSet(new String[] { "Object.title" });
            iter = user.getGroups(ssGroups);
            while (iter.hasNext()) {

                DSObject ug = (DSObject) iter.next();

                UserBean bean = new UserBean();
                bean.setUserHandle(userHandle);
                bean.setFirstName(((DSUser) user).getFirstName());
                bean.setLastName(((DSUser) user).getLastName());
                bean.setGroupHandle(ug.getHandle().toString());
                bean.setGroupName(ug.getTitle());
                // Unlike the other group labels in this class, this one has no trailing space
                // after the closing parenthesis.
                bean.setGroupNameHandle(ug.getTitle() + " (" + ug.getHandle().toString() + ")");
                if (((DSUser) user).getFirstName().equals("")) {
                    bean.setUserFullName(((DSUser) user).getLastName());
                }
                else {
                    bean.setUserFullName(getShortNameForDT((DSUser) user, dss));
                }
                usersGroups.add(bean);

            }
        }
        catch (Exception e) {
            WFAutomationLog.logger.error("Exception in getUsersGroupMemberShip()", e);
        }

        return usersGroups;
    }

    /**
     * Lists the groups that the given group directly belongs to. Only the group fields of each
     * bean are filled, and the user fields stay unset.
     */
    public static List<UserBean> getGroupsMemberShip(String groupHandle, DSSession dss) {
        List<UserBean> usersGroups = new ArrayList<UserBean>();
        try {
            DSSelectSet ss = new DSSelectSet(new String[] { "Object.title" });
            DSPrincipal user = (DSPrincipal) dss.getObject(new DSHandle(groupHandle), ss);
            DSObjectIterator iter = user.getGroups(ss);

            while (iter.hasNext()) {
                DSObject ug = (DSObject) iter.next();
                UserBean bean = new UserBean();
                bean.setGroupHandle(ug.getHandle().toString());
                bean.setGroupName(ug.getTitle());
                bean.setGroupNameHandle(ug.getTitle() + " (" + ug.getHandle().toString() + ") ");
                usersGroups.add(bean);
            }
        }
        catch (Exception e) {
            WFAutomationLog.logger.error("Exception in getGroupsMemberShip()", e);
        }
        return usersGroups;
    }

    /**
     * Opens an admin session through DSUtils and exits the JVM straight away.
     */
    public static void main(String[] args) {
        DSUtils.getAdminSession();
        System.exit(0);
    }

    /**
     * Fetches from the database every object on which the user or group holds the requested
     * permissions, then enriches each row from DocuShare. It adds the object handle, localized
     * type label and title, the principal's names, and the parent collection. An exception stops
     * the loop, and only the rows finished before it are returned.
     */
    public static List<ObjectACLsForUserGroupsBean> getAllObjectsWithPermissions(DSSession dss, String userOrGroupHandle,
            String userOrGroup, String objectTypes, String permissionsType, Locale locale, ThirdPartyMessageDB messageDB,boolean checkForClosed) {
        List<ObjectACLsForUserGroupsBean> userGroupACLObjects = new ArrayList<ObjectACLsForUserGroupsBean>();
        try {
            long userOrGroupid = new DSHandle(userOrGroupHandle).getIndex();
            // A null class index means no type filter. It is used when the first comma-separated
            // entry of objectTypes is "all" in any case. Otherwise the whole objectTypes string is
            // passed to DBManager.getClassID.
            String objectTypeIndex = null;

            //convert each object type to its class ID
            if (!objectTypes.split(",")[0].equalsIgnoreCase("all")) {
                objectTypeIndex = DBManager.getClassID(objectTypes);
            }
            // The database lookup uses only the numeric index taken from the principal's handle,
            // together with the userOrGroup kind.
            List<ObjectACLsForUserGroupsBean> daos = DBManager.getACLObjectsForUsersGroups(userOrGroupid, userOrGroup,
                    objectTypeIndex, permissionsType,checkForClosed);

            for (int i = 0; i < daos.size(); i++) {
                ObjectACLsForUserGroupsBean daoObject = daos.get(i);
                int classvalue = daoObject.getHandleClass();
                String className = DBManager.getInstance().getClassName(classvalue);
                // The handle is rebuilt from class name and index. A row whose class maps to
                // Document with index 42 becomes "Document-42".
                String objectHandle = className + "-" + daoObject.getHandleIndex();
                daoObject.setObjectHandle(objectHandle);

                // objectType holds the class label in the caller's locale. The checks further down
                // compare it with message texts, so they match only when both come out in the same
                // language.
                WFAutomationLog.logger.debug("ClassName from ClassIndexes: " + className);
                // Get Object title and it's type
                String objectType = dss.getDSClass(className).getLabel(locale);

                daoObject.setObjectType(objectType);

                DSSelectSet ds = new DSSelectSet(new String[] { "Object.title" });
                DSObject dsobject = dss.getObject(new DSHandle(objectHandle), ds);
                daoObject.setObjectTitle(dsobject.getTitle());
                daoObject.setObjectTitleHandle(dsobject.getTitle() + " (" + objectHandle + ") ");

                daoObject.setUserGroupHandle(userOrGroupHandle);
                daoObject.setUserOrGroup(userOrGroup);
                // Any userOrGroup value other than "User" (ignoring case) is treated as a group,
                // and the handle is then cast to DSGroup.
                if (userOrGroup.equalsIgnoreCase("User")) {
                    DSSelectSet ss = new DSSelectSet(new String[] { "User.last_name", "User.first_name" });

                    DSUser dsuser = (DSUser) dss.getObject(new DSHandle(userOrGroupHandle), ss);
                    daoObject.setUserFirstName(dsuser.getFirstName());
                    daoObject.setUserLastName(dsuser.getLastName());
                    // This full name is only provisional, because the branch just below always
                    // replaces it.
                    daoObject.setUserFullName(dsuser.getLastName());
                    if (dsuser.getFirstName().equals("")) {
                        daoObject.setUserFullName(dsuser.getLastName());
                    }
                    else {
                        daoObject.setUserFullName(getShortNameForDT(dsuser, dss));
                    }
                }
                else {
                    DSGroup dsgroup = (DSGroup) dss.getObject(new DSHandle(userOrGroupHandle), ds);
                    daoObject.setGroupTitle(dsgroup.getTitle());
                }
                // Retrive parent objects details
                DSObject parentObject = DSUtils.getParent(dsobject, ds);
                // Objects without a parent get empty handle and title fields and the localized
                // "none" text as their label.
                if (parentObject != null) {
                    daoObject.setParentCollHandle(parentObject.getHandle().toString());
                    daoObject.setParentCollTitle(parentObject.getTitle());
                    daoObject.setParentCollTitleHandle(parentObject.getTitle() + " (" + parentObject.getHandle().toString() + ") ");
                }
                else {
                    daoObject.setParentCollHandle("");
                    daoObject.setParentCollTitle("");

                    daoObject.setParentCollTitleHandle(ProjectUtils.getMessageEscValue("wf_automation.none", messageDB));
                }
                // The parent label is then overridden by type. Users and groups get "not
                // applicable", and versions and renditions get "none", whatever getParent
                // returned.
                if (objectType.equals(ProjectUtils.getMessageEscValue("class.User", messageDB))
                        || objectType.equals(ProjectUtils.getMessageEscValue("class.Group", messageDB))) {

                    daoObject.setParentCollTitleHandle(ProjectUtils.getMessageEscValue("wf_automation.not_applicable", messageDB));
                }
                else if (objectType.equals(ProjectUtils.getMessageEscValue("class.Version", messageDB))
                        || objectType.equals(ProjectUtils.getMessageEscValue("class.Rendition", messageDB))) {
                    daoObject.setParentCollTitleHandle(ProjectUtils.getMessageEscValue("wf_automation.none", messageDB));
                }

                userGroupACLObjects.add(daoObject);

            }

        }
        catch (Exception e) {
            WFAutomationLog.logger.error("Exception in getAllObjectsWithPermissions: ", e);
        }

        return userGroupACLObjects;
    }

    /**
     * Builds a display name from the localized shortName pattern with only the last name, or
     * shortNameAsLongName with last then first. The parts are passed through
     * AmberUtility.escapeValue before formatting.
     */
    public static String getShortNameForDT(DSUser user, DSSession session) throws DSException {
        String first = AmberUtility.escapeValue(user.getFirstName());
        String last = AmberUtility.escapeValue(user.getLastName());

        String name = null;
        if (first == null || first.length() == 0) {
            name = MessageDB.get("shortName", new Object[] { last }, session.getLocale());
        }
        else {
            name = MessageDB.get("shortNameAsLongName", new Object[] { last, first }, session.getLocale());
        }
        // unescapeHtml turns HTML entities in the formatted result back into plain characters.
        return StringEscapeUtils.unescapeHtml(name);
    }
}
