/*
 * Keeps an in-memory copy of the users and groups that one directory server holds in Falcon, keyed
 * by DN, and writes changes back through the REST helper. The constructor loads every user and
 * group page by page. Each page's XML is turned into user and group beans through the bean
 * factories. Callers then flag beans as modified or deleted and call updateUsers or updateGroups,
 * or create objects with addUser or addGroup; each successful change is counted in the diagnosis
 * object. Write failures set a sticky failure flag and are passed to a disaster log. Inactive
 * users are loaded only on the first isInactiveUser call. After close, the maps are null.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.falcon.directory.bean.FalconGroupBean;
import com.cymelia.falcon.directory.bean.FalconGroupBeanFactory;
import com.cymelia.falcon.directory.bean.FalconUserBean;
import com.cymelia.falcon.directory.bean.FalconUserBeanFactory;
import com.cymelia.falcon.directory.bean.LDAPObjectBean;
import com.cymelia.falcon.directory.util.DisasterLoggingFactory;
import com.cymelia.falcon.directory.util.LDAPDiagnosis;
import com.cymelia.falcon.directory.util.LDAPRdnUtil;
import com.cymelia.falcon.directory.util.LDAPRestfulUtil;
import com.cymelia.falcon.directory.util.LDAPRestfulUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class FalconObjectsManager {
    /**
     * Server name used for every REST query and every config lookup made by this manager.
     */
    private final String sSevername;
    //these 2 hashmaps map between User/Group DN and User/Group bean
    private HashMap<String, FalconGroupBean> hmFalconGroups;
    /**
     * Filled from the server's paged listing with keys from rdnUtil.getObjectRdn, while addUser
     * and addGroup put entries under the item's RDN exactly as given.
     */
    private HashMap<String, FalconUserBean> hmFalconUsers;

    //this maps inactive users dn to user's handles
    private HashMap<String, String> hmFalconInactiveUsers;

    private static Logger cat =
        Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");
    private final String token;

    private final DirectoryServiceConfig ldapConfig;
    private final LDAPRestfulUtil restfulUtil;
    private final LDAPRdnUtil rdnUtil;
    private final FalconUserBeanFactory userFactory;
    private final FalconGroupBeanFactory groupFactory;
    private DisasterLoggingFactory disasterLoggingFactory;
    private final LDAPDiagnosis ldapDiagnosis;
    private ArrayList<String> alProblematicRdn = new ArrayList<String>();
    /* local groups' handles */
    private ArrayList<String> alLocalGroupHandles =
        new ArrayList<String>();

    /**
     * Set by any failed write in updateUsers, updateGroups, addUser or addGroup, and never cleared
     * in this class, so it reports whether anything failed since construction.
     */
    private boolean isFailed = false;
    /**
     * The %s placeholder is filled with a property's namespace part (up to and including the first
     * "/"), and the query yields the name attribute of the prefix element whose text equals it.
     */
    private final String XPATH_PREFIX = "found/prefixes/prefix[.='%s']/@name";


    @Inject public FalconObjectsManager(@Assisted("token") String token, @Assisted("servername") String sServerName,DirectoryServiceConfig ldapConfig, LDAPRestfulUtilFactory restfulUtilFactory, LDAPRdnUtil rdnUtil,FalconUserBeanFactory userFactory, FalconGroupBeanFactory groupFactory, LDAPDiagnosis ldapDiagnosis, DisasterLoggingFactory disasterLoggingFactory) {
        this.token = token;
        this.ldapConfig = ldapConfig;
        this.sSevername = sServerName;
        this.restfulUtil =  restfulUtilFactory.create(token);
        this.rdnUtil = rdnUtil;
        this.userFactory = userFactory;
        this.groupFactory = groupFactory;
        this.ldapDiagnosis = ldapDiagnosis;
        this.disasterLoggingFactory = disasterLoggingFactory;
        try
        {
            getAllUserGroups();
        }
        catch (Exception e)
        {
            cat.error("FalconObjectsManager.FalconObjectsManager met an exception",
                      e);
        }
    }

    /**
     * Recreates both maps and fetches the objects 1000 at a time until a page comes back short.
     * Any exception, including a null page that makes getUsers throw, is logged and swallowed. In
     * that case the maps keep whatever pages were parsed, and the declared exception is never
     * thrown from here.
     */
    public void getAllUserGroups() throws Exception {
        Document doc = null;

        try
        {
            hmFalconGroups = new HashMap<String, FalconGroupBean>();
            hmFalconUsers = new HashMap<String, FalconUserBean>();
            int i = 0;
            //how many objects to retrieve at a time for pagination
            int limit = 1000;
            int pageCount;
            do {
                doc =
                    restfulUtil.getAllUserGroups(sSevername, limit*i,limit);
                // pageCount counts users and groups together. Example: 2500 objects give pages of
                // 1000, 1000 and 500, so three requests are made. Exactly 2000 objects take a
                // third request that returns 0 and ends the loop.
                pageCount = doc == null ? 0 :
                    XPath.newInstance("found/objects/object").selectNodes(doc).size();


                cat.debug("FalconObjectsManager.getAllUserGroups: " +
                          JDOMUtil.jdomToString(doc));
                getUsers(doc);
                getGroups(doc);
                i++;
                cat.debug("FalconObjectsManager.getAllUserGroups: i= " + i +
                          ";hmFalconUsers.size()=" + hmFalconUsers.size() +
                          ";hmFalconGroups.size()=" + hmFalconGroups.size());

            } while (pageCount >= limit);
            
        }
        catch (Exception e)
        {
            cat.error("FalconObjectsManager.getAllUserGroups met an exception",
                      e);
        }
    }
    /**
      * retrieve the users who belong to the server and store them into the HashMap<>, use sDN as the key
      * @param doc
      */
    private void getUsers(Document doc) throws Exception {
        if (doc == null) {
            throw new Exception("getUsers: invalid parameter.");
        }

        cat.info("FalconObjectsManager.getUsers: start!");

        // Component 1: users info
        XPath xp =
            XPath.newInstance("found/objects/object[@class='com.cymelia.xcm.elf.User']");
        List lUser = xp.selectNodes(doc);

        Iterator it_user = lUser.iterator();

        // iterate all Users
        while (it_user.hasNext()) {
            String sHandle = null;
            // Each user is handled in its own try block, so a malformed element, such as one with
            // no LDAPPrincipals or Principals child, is logged by handle and skipped without
            // stopping the page.
            try
            {
                Element em_user = (Element)it_user.next();
                sHandle = em_user.getAttributeValue("handle");

                String sProvider =
                    em_user.getChild("LDAPPrincipals").getChildText("provider");
                String sRDN =
                    em_user.getChild("LDAPPrincipals").getChildText("rdn");

                // Mapping keys are full property names of the form namespace + "/" + local name;
                // values are the short names stored in the bean.
                HashMap<String, String> hmPropertiesMapping =
                    ldapConfig.getServerBean(sSevername).get_hmUserPropMapping();

                HashMap<String, String> _hmProperties =
                    new HashMap<String, String>();

                for (String longPropName :
                     hmPropertiesMapping.keySet()) {

                    // The namespace part of the key, such as "urn:a/" from "urn:a/mail", is
                    // resolved to the prefix name the document uses. That name is the child
                    // element holding the property.
                    String prefix =
                        JDOMUtil.selectAttribute(doc, String.format(XPATH_PREFIX,
                                                                    longPropName.substring(0,
                                                                                           longPropName.indexOf("/") +
                                                                                           1))).getValue();

                    Element propElement =
                        em_user.getChild(prefix) != null ? em_user.getChild(prefix).getChild(longPropName.substring(longPropName.indexOf("/") +
                                                                                                                    1,
                                                                                                                    longPropName.length())) :
                        null;
                    // A missing prefix or property element gives an empty string, so every mapped
                    // short name is present in the bean's property map.
                    String propValue =
                        propElement != null ? propElement.getText() : "";
                    _hmProperties.put(hmPropertiesMapping.get(longPropName),
                                      propValue);
                }


                List<Element> em_membs =
                    em_user.getChild("Principals").getChildren("memberOf");
                //put the memberOf inside the ArrayList<String>
                ArrayList<String> alMemberof = new ArrayList<String>();
                if (em_membs.size() > 0)
                    for (Element memberof : em_membs) {
                        // Blank memberOf entries are dropped; kept entries are stored with their
                        // original, untrimmed text.
                        if (memberof.getText().trim().length() > 0)
                            alMemberof.add(memberof.getText());
                    }

                cat.debug("FalconObjectsManager.getUsers: user handle = " +
                          sHandle);

                // The true flag marks the RDN as a user's, where getGroups passes false for
                // groups.
                String sDN = rdnUtil.getObjectRdn(sRDN, sSevername, true);

                // A second user with the same DN replaces the earlier bean in the map.
                hmFalconUsers.put(sDN,
                                  userFactory.create(sHandle, sProvider,
                                                    sRDN, alMemberof,
                                                    _hmProperties));
            }
            catch (Exception e)
            {
                cat.error("FalconObjectsManager.getUsers() met error when process user  " +
                          sHandle + ", " + e.getMessage());
            }
        }

    }

    /**
     * Works like getUsers with the group mapping from the config, except that local groups are
     * skipped first. That check may cost a REST call per group the first time its handle is seen.
     */
    private void getGroups(Document doc) throws Exception {
        if (doc == null) {
            throw new Exception("getGroups: invalid parameter.");
        }

        cat.info("FalconObjectsManager.getGroups: start!");

        XPath xp =
            XPath.newInstance("found/objects/object[@class='com.cymelia.xcm.elf.Group']");
        List lUser = xp.selectNodes(doc);

        Iterator it_group = lUser.iterator();

        // iterate all groups
        while (it_group.hasNext()) {
            String sHandle = null;
            try
            {
                Element em_group = (Element)it_group.next();
                sHandle = em_group.getAttributeValue("handle");
                //skip local groups
                if (isLocalGroup(sHandle)) {
                    cat.info("DirectoryServiceUserGroup.getGroups: skip local group " +
                             sHandle);
                    continue;
                }

                String sProvider =
                    em_group.getChild("LDAPPrincipals").getChildText("provider");
                String sRDN =
                    em_group.getChild("LDAPPrincipals").getChildText("rdn");

                HashMap<String, String> hmPropertiesMapping =
                    ldapConfig.getServerBean(sSevername).get_hmGroupPropMapping();

                HashMap<String, String> _hmProperties =
                    new HashMap<String, String>();

                for (String longPropName :
                     hmPropertiesMapping.keySet()) {

                    String prefix =
                        JDOMUtil.selectAttribute(doc, String.format(XPATH_PREFIX,
                                                                    longPropName.substring(0,
                                                                                           longPropName.indexOf("/") +
                                                                                           1))).getValue();

                    Element propElement =
                        em_group.getChild(prefix) != null ? em_group.getChild(prefix).getChild(longPropName.substring(longPropName.indexOf("/") +
                                                                                                                      1,
                                                                                                                      longPropName.length())) :
                        null;
                    String propValue =
                        propElement != null ? propElement.getText() : "";
                    _hmProperties.put(hmPropertiesMapping.get(longPropName),
                                      propValue);
                }


                List<Element> em_membs =
                    em_group.getChild("Principals").getChildren("memberOf");
                //put the memberOf inside the ArrayList<String>
                ArrayList<String> alMemberof = new ArrayList<String>();
                if (em_membs.size() > 0)
                    for (Element memberof : em_membs) {
                        if (memberof.getText().trim().length() > 0)
                            alMemberof.add(memberof.getText());
                    }
                cat.info("FalconObjectsManager.getGroups: Group handle = " +
                          sHandle);

                String sDN = rdnUtil.getObjectRdn(sRDN, sSevername, false);

                hmFalconGroups.put(sDN,
                                   groupFactory.create(sHandle,
                                                    sProvider, sRDN,
                                                    alMemberof,
                                                    _hmProperties));

            }
            catch (Exception e)
            {
                cat.error("FalconObjectsManager.getGroups() met error when process Group  " +
                          sHandle + ", " + e.getMessage());
            }
        }


    }
    /**
      * retrieve the inactive users and store the them in a HashMap<String, String>
      * @throws Exception
      */
    private void getInactiveUsers() throws Exception {
        // The map is created before the fetch. If the fetch returns null and the method throws,
        // the map stays empty rather than null, so later isInactiveUser calls return false without
        // retrying.
        hmFalconInactiveUsers = new HashMap<String, String>();

        Document doc = restfulUtil.getInactiveUsers(sSevername);

        if (doc == null) {
            throw new Exception("getInactiveUsers: invalid parameter.");
        }

        cat.info("FalconObjectsManager.getInactiveUsers: start!");

        XPath xp =
            XPath.newInstance("found/objects/object[@class='com.cymelia.xcm.elf.User']");
        List lUser = xp.selectNodes(doc);

        Iterator it_user = lUser.iterator();

        // iterate all Users
        while (it_user.hasNext()) {
            String sHandle = null;
            try
            {
                Element em_user = (Element)it_user.next();
                sHandle = em_user.getAttributeValue("handle");

                em_user.getChild("LDAPPrincipals").getChildText("provider");
                String sRDN =
                    em_user.getChild("LDAPPrincipals").getChildText("rdn");

                cat.debug("FalconObjectsManager.getInactiveUsers: user handle = " +
                          sHandle);

                String sDN = rdnUtil.getObjectRdn(sRDN, sSevername, true);

                // Inactive users map their DN to their handle; only the DN is used by
                // isInactiveUser.
                hmFalconInactiveUsers.put(sDN, sHandle);

            }
            catch (Exception e)
            {
                cat.error("FalconObjectsManager.getInactiveUsers() met error when process user  " +
                          sHandle + ", " + e.getMessage());
            }
        }
    }

    /**
     * The first call loads inactive users and can throw if the server returns nothing; every later
     * call only checks the cached map.
     */
    public boolean isInactiveUser(String dn) throws Exception {
        if (hmFalconInactiveUsers == null)
            getInactiveUsers();

        return hmFalconInactiveUsers.containsKey(dn);
    }

    /**
     * Returns the live map, so changes a caller makes to its beans are what updateGroups later
     * sends.
     */
    public HashMap<String, FalconGroupBean> getHmFalconGroups() {
        return hmFalconGroups;
    }

    public HashMap<String, FalconUserBean> getHmFalconUsers() {
        return hmFalconUsers;
    }

    /**
     * get DNs for all falcon groups
     * @return ArrayList<String> the key set of hmFalconGroups
     */
    public ArrayList<String> getFalconGroupsKeySet() {
        ArrayList<String> keySet = new ArrayList<String>();
        for (String key : hmFalconGroups.keySet()) {
            keySet.add(key);
        }
        return keySet;
    }


    /**
     * get DNs for all falcon users
     * @return the key set of hmFalconUsers
     */
    public ArrayList<String> getFalconUsersKeySet() {
        ArrayList<String> keySet = new ArrayList<String>();
        for (String key : hmFalconUsers.keySet()) {
            keySet.add(key);
        }
        return keySet;
    }

    /**
     * is the group with this handle a local group in Falcon
     * @param handle
     * @return true if the group is a local group
     */
    public boolean isLocalGroup(String handle) {
        // A cached handle answers without a server call; otherwise the REST helper decides, and a
        // positive answer is cached.
        if (alLocalGroupHandles.contains(handle)) {
            return true;
        }
        if (restfulUtil.isLocalGroup(handle)) {
            alLocalGroupHandles.add(handle);
            return true;
        }

        return false;
    }

    public Element getPrefixes() {
        return restfulUtil.getPrefixes();
    }


    /**
     * Pushes property changes for beans flagged modified, unless they are flagged as newly added.
     * It then sends the handles of all beans flagged deleted in one batch call. A failure on a
     * single user is logged, sets isFailed and is sent to the disaster log under that user's
     * handle. The batch delete is outside that handler, so its exception reaches the caller.
     */
    public void updateUsers() throws Exception {
        ArrayList<FalconUserBean> alAdded =
            new ArrayList<FalconUserBean>();
        ArrayList<String> alDeleted = new ArrayList<String>();

        Iterator<FalconUserBean> user_itr =
            hmFalconUsers.values().iterator();
        FalconUserBean user;
        while (user_itr.hasNext()) {
            user = user_itr.next();
            try
            {
            //if the properties has been modified but it is not new added.
            if (user.isbModified() && !user.isbNewAdded()) {
                restfulUtil.updateUserPropToFalcon(user);
                // The modified flag is cleared only after the REST update returns, so a failed
                // update leaves the bean flagged for a later run.
                user.setbModified(false);

                ldapDiagnosis.modifyUser(user.get_sServerName());
            }
            if (user.isbNewAdded()) {
            }
            if (user.isbDeleted()) {
                alDeleted.add(user.get_iHandle());
                // The deleted flag is cleared as the handle is queued, before the batch delete
                // runs; the bean itself stays in the map.
                user.setbDeleted(false);
            }
            }
            catch (Exception e)
            {
                cat.error("FalconObjectsManager.updateUsers() met error " +
                          e.getMessage());
                isFailed = true;
                logDisaster(user.get_iHandle(), e);
            }
        }

        if (alAdded.size() > 0) {
        }
        if (alDeleted.size() > 0) {
            restfulUtil.deleteUsersFromFalcon(alDeleted);
        }

    }

    /**
     * Unlike updateUsers, a modified group is pushed even when it is flagged as newly added, and
     * the deleted flag is not cleared. Per-group failures are handled the same way: logged,
     * isFailed set, disaster logged by handle.
     */
    public void updateGroups() throws Exception {
        ArrayList<FalconGroupBean> alAdded =
            new ArrayList<FalconGroupBean>();
        ArrayList<String> alDeleted = new ArrayList<String>();

        Iterator<FalconGroupBean> group_itr =
            hmFalconGroups.values().iterator();
        FalconGroupBean group;
        while (group_itr.hasNext()) {
            group = group_itr.next();
            try
            {

            if (group.isbModified()) {
                restfulUtil.updateGroupPropToFalcon(group);
                group.setbModified(false);

                ldapDiagnosis.modifyGroup(group.get_sServerName());
            }
            if (group.isbNewAdded()) {
            }
            if (group.isbDeleted()) {
                alDeleted.add(group.get_iHandle());
            }
            }
            catch (Exception e)
            {
                cat.error("FalconObjectsManager.updateGroups() met error " +
                          e.getMessage());
                isFailed = true;
                logDisaster(group.get_iHandle(), e);
            }
        }

        if (alAdded.size() > 0 && alDeleted.size() > 0) {
            restfulUtil.deleteGroupsFromFalcon(alDeleted);
        }
    }

    /**
     * Builds a user bean from the directory item, creates it in Falcon and stores it under the
     * item's RDN. The new user is then made owner of itself. A null handle from the REST helper
     * returns null without touching the map or the failure flag. An exception also returns null,
     * but sets isFailed and logs a disaster under the RDN, so callers can tell the two cases apart
     * only through isFailed.
     */
    public FalconUserBean addUser(LDAPObjectBean itemBean) throws Exception {
        try
        {
            FalconUserBean newUser = userFactory.create();
            newUser.set_sServerName(itemBean.get_sServerName());
            newUser.set_sRDN(itemBean.get_sRDN());
            newUser.set_alMemberof(itemBean.get_alMemberof());
            newUser.set_hmProperties(itemBean.get_hmProperties());

            String handle = restfulUtil.addNewUserToFalcon(newUser);

            if (handle == null) {
                return null;
            }

            newUser.set_iHandle(handle);
            // The handle must be set before the owner call, which takes the same handle as both
            // the object and the owner.
            hmFalconUsers.put(itemBean.get_sRDN(), newUser);

            //set the user just created to be owner
            restfulUtil.setOwnerToFalcon(handle, handle);

            ldapDiagnosis.createUser(itemBean.get_sServerName());

            return newUser;
        }
        catch (Exception e)
        {
            cat.error("FalconObjectsManager.addUser() met error " +
                      e.getMessage());
            isFailed = true;
            logDisaster(itemBean.get_sRDN(), e);
            return null;
        }
    }

    /**
     * Same flow as addUser for groups, without the owner step: create, store under the item's RDN,
     * count, or return null on a null handle or an exception.
     */
    public FalconGroupBean addGroup(LDAPObjectBean itemBean) throws Exception {
        try
        {
            FalconGroupBean newGroup = groupFactory.create();
            newGroup.set_sServerName(itemBean.get_sServerName());
            newGroup.set_sRDN(itemBean.get_sRDN());
            newGroup.set_alMemberof(itemBean.get_alMemberof());
            newGroup.set_hmProperties(itemBean.get_hmProperties());

            String handle = restfulUtil.addNewGroupsToFalcon(newGroup);
            

            if (handle == null) {
                return null;
            }

            newGroup.set_iHandle(handle);
            hmFalconGroups.put(itemBean.get_sRDN(), newGroup);

            ldapDiagnosis.createGroup(itemBean.get_sServerName());

            return newGroup;
        }
        catch (Exception e)
        {
            cat.error("FalconObjectsManager.addGroup() met error " +
                      e.getMessage());
            isFailed = true;
            logDisaster(itemBean.get_sRDN(), e);
            return null;
        }
    }

    /**
     * Returns true only for RDNs listed in alProblematicRdn.
     */
    public boolean escapeGroup(String rdn) {
        //if there is a group list to be ignored, put the code here
        if (alProblematicRdn.contains(rdn))
            return true;
        else
            return false;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public String getToken() {
        return token;
    }


    /**
     * After this, isLocalGroup, the key-set getters and the update methods would throw on the null
     * fields, while isInactiveUser would reload its map because it checks for null.
     */
    public void close() {
        if (hmFalconGroups != null)
            hmFalconGroups = null;
        if (hmFalconUsers != null)
            hmFalconUsers = null;
        if (hmFalconInactiveUsers != null)
            hmFalconInactiveUsers = null;

        alLocalGroupHandles = null;
    }

    /**
     * Builds a disaster record for this token, server and the given identifier (a handle from the
     * update methods, an RDN from the add methods) and runs it. A failure while logging is only
     * written to the log, so this method never throws.
     */
    public void logDisaster(String rdn, Exception e) {
        try
        {
            disasterLoggingFactory.create(token, sSevername, rdn, e).execute();
        }
        catch (Exception ex)
        {
            cat.error("FalconObjectsManager.logDisaster() was going to log disaster info" +
                      e.getMessage());
            cat.error("FalconObjectsManager.logDisaster() met error " +
                      ex.getMessage());
        }
    }

}
