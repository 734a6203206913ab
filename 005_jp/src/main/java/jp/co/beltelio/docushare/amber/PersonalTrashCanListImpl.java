/*
 * Builds the rows for a user's personal trash can: deleted objects the logged-in user owns or
 * deleted, each turned into a Properties row and then sorted. getList stores the current user in
 * the curUser field and reads the class filter and sort order from HTTP session attributes. It
 * then calls handlesDeletedByCurrentUser, which fetches the deleted objects, splits them through
 * setPersonalTrashList into owned and deleted-by-me handles, adds the other party's user name
 * through setDeleteObjectUserProperties, and builds display fields with getDeletedInfoProperties.
 * The helpers read curUser, so getList must run first, and the inner comparator orders the
 * finished rows by the chosen column.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkDeletedItem;
import com.cymelia.docushare.DSLinkDeletedIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.pages.admin.content.TrashCanContentsPage;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSUser;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * <p>生成/管理個人の削除コンテンツリスト
 *
 */
public class PersonalTrashCanListImpl extends PagedListImpl implements PagedList {

    /**
     * Sort-order names. The comparator matches the session's sort order attribute against these
     * ignoring case, and getList uses Title when that attribute is null or empty.
     */
    private final String titleOrder = "Title";

    private final String deleteDateOrder = "DeletedDate";

    private final String typeOrder = "Type";

    private final String ownerOrder = "Owner";

    private final String deletedByOrder = "DeletedBy";

    /**
     * Logged-in user, reset on each getList call. handlesDeletedByCurrentUser uses its handle and
     * setDeleteObjectUserProperties uses its user name, so both rely on getList having set it.
     */
    private DSUser curUser = null;

    /**
     * Session attribute name for personal trash can list.
     */
    public static final String PAGED_OBJECT_KEY =
            "com.cymelia.docushare.personaltrashcanlist";

    /**
     * Generate personal trash can list.
     * @param  map provides usual mapping between a param and its args.
     * @return the sorted personal trash can list, or null if no class type is set in the session
     * @throws DSWebException amber exception
     * @throws com.cymelia.docushare.DSException docushare exception
     */
    public ArrayList getList(Map map)
            throws DSWebException, DSException {

        VDFSession session = (VDFSession) map.get("VDFSession");
        DSSession dsSession = session.getDSSession();
        HttpSession httpSession = session.getHttpSession();

        // The login principal is loaded as a DSUser so its handle string can be matched against
        // link targets and its user name can fill the owner or deletedBy column.
        curUser = (DSUser) dsSession.getObject(dsSession.getLoginPrincipalHandle());

        String[] targetClasses = null;

        // Class filter chosen on the page. Null or empty makes getList return null without
        // querying. "ALL", in any case, leaves targetClasses null. Any other value, for example
        // "Document", becomes the one-element array {"Document"}.
        String viewClasses = (String)session.getHttpSession().getAttribute("com.cymelia.docushare.LastPersonalTrashCanClassType");

        if ((viewClasses != null) && (viewClasses.length() > 0)) {
            if (!viewClasses.equalsIgnoreCase("ALL")) {
                targetClasses = new String[] { viewClasses };
            }

            // handlesDeletedByCurrentUser always returns a list, possibly partial after an error,
            // so the sort below never receives null.
            ArrayList personalTrashCanList = handlesDeletedByCurrentUser(dsSession, targetClasses);

            String lstSortOrder = (String)httpSession.getAttribute("com.cymelia.docushare.LastPersonalTrashCanSortOrder");
            if ((lstSortOrder == null) || (lstSortOrder.length() <= 0)) {
                lstSortOrder = titleOrder;
            }

            // Text columns are collated with the session locale. The comparator reads the
            // Properties keys set in handlesDeletedByCurrentUser and getDeletedInfoProperties, so
            // those key names must stay in step.
            Collections.sort(personalTrashCanList, new PersonalTrashCanContentsComparator(lstSortOrder, session.getLocale()));
            return personalTrashCanList;
        } else {
            return null;
        }
    }

    /**
     * Get total count
     *
     * @param  pagedObjectsBean A DSPagedObjectBean
     * @param  map A Map
     * @return always 0
     * @throws DSWebException amber exception
     * @throws com.cymelia.docushare.DSException docushare exception
     */
    public int getTotalCount(DSPagedObjectBean pagedObjectsBean, Map map)
        throws DSWebException, DSException {

        // Returns 0 regardless of input, and neither argument is read.
        return 0;
    }

    /**
     * Get the increment for paged list
     *
     * @return The page increment
     */
    public int getIncrement() {
        return 5;
    }

    /**
     * Get the key for paged list
     *
     * @return The object key
     */
    public String getKey() {
        return PAGED_OBJECT_KEY;
    }

    /**
     * Get the first letter of first word. Not necessary.
     * @return a list of prefixes
     */
    public ArrayList getPrefixList() {
        // This list has no letter index, so callers get null rather than an empty list.
        return null;
    }


    /**
     * Get the total count of a paged list
     *
     * @param  pagedObjectsBean A DSExternalPagingImpl
     * @param  map A Map
     * @return always 0
     * @throws DSWebException Amber exception
     * @throws com.cymelia.docushare.DSException docushare exception
     */
    public int getTotalCount(DSExternalPagingImpl pagedObjectsBean, Map map)
        throws DSWebException, DSException {

        // Same as the other overload: returns 0 and reads neither argument.
        return 0;
    }

    /**
    *
    * <p>This method finds the handles that are in a user's
    * personal trash can.
    *
    * <p>The method is intended to work as follows:
    *
    * 1) Get all deleted content which is readable by the logged in user.
    * 2) For each deleted object, find out who owns it and who deleted it.
    *    Use this information
    *    to keep track of all objects owned by or deleted by this user.
    */
    protected ArrayList handlesDeletedByCurrentUser(DSSession mDSSession, String[] targetClasses) {
        // Maps each deleted handle to its DSDeletedObjectInfo, so the final loop can rebuild
        // display rows for the handles that survive filtering.
        HashMap deleteInfoHashTable = new HashMap();

        ArrayList list = new ArrayList();
        ArrayList handleList = new ArrayList();
        // String forms of the fetched handles. setPersonalTrashList uses them to drop link results
        // whose source is not in the fetched set.
        ArrayList handleStringList = new ArrayList();

        // Handles are compared as strings, case-insensitively, against link targets in
        // setPersonalTrashList.
        String currentUserHandle = curUser.getHandle().toString();
    try {
      // get all deleted objects accessable by this user
      String[] loop_linkTypes;
      DSSelectSet loop_linkSelectSet;

      DSSelectSet selectSet = new DSSelectSet(TrashCanContentsPage.SELECT_ARGS);

      String spaceName = mDSSession.getSpace();

                // A null space name is replaced by a single blank before the query.
                if (spaceName == null) {
                    spaceName = " ";
                }

            // Cap on the number of deleted objects fetched: 10000 unless the system property is
            // set, so a value of "500" caps the query at 500. A non-numeric value makes parseInt
            // throw, and the outer catch then logs it and returns the still-empty list.
            int trashLimit = 10000;
            if (System.getProperty("com.cymelia.docushare.amber.PersonalTrashLimit") != null) {
                trashLimit = Integer.parseInt(System.getProperty("com.cymelia.docushare.amber.PersonalTrashLimit"));
            }

            DSDeletedObjectInfoIterator iterator =
            mDSSession.getDeletedObjectsDeleteList(selectSet, targetClasses, spaceName, trashLimit);

        // Each deleted object is recorded three ways: by handle in the map, as a DSHandle for the
        // link query, and as a string for membership checks.
        while (iterator.hasNext()) {
          DSDeletedObjectInfo deletedInfo = iterator.nextInfo();
          deleteInfoHashTable.put(deletedInfo.getHandle(), deletedInfo);
          handleList.add(deletedInfo.getHandle());

          handleStringList.add(deletedInfo.getHandle().toString());
        }

        DSHandle[] allHandles = (DSHandle [])handleList.toArray(new DSHandle[handleList.size()]);

        // The first link query asks for both owner and modifiedBy links, so setPersonalTrashList
        // can classify every object in one pass.
        loop_linkTypes = new String[] { "owner" , "modifiedBy" };
        loop_linkSelectSet = new DSSelectSet(new String[] { "username" });

        Locale mLocale = mDSSession.getLocale();
        // Short date-time pattern for the session locale, used for each row's displayed
        // deleteDate.
        java.text.SimpleDateFormat formatter =
            new java.text.SimpleDateFormat(GenericUtil.getDateTimeStringFormat("date_time_short",mLocale));

        DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();

        /* Get image base. */
        String filename = DSUtil.getConfigLocation("amber.properties");
        java.util.Properties props = new java.util.Properties();
        // amber.properties is read again on every call. Try-with-resources closes the stream, and
        // a missing file throws into the outer catch.
        try (java.io.FileInputStream in = new java.io.FileInputStream(filename)) {
            props.load(in);
        }
        String  mDocumentBase  = props.getProperty("doc_base");
        String  msg = MessageDB.get("ImageURL", mLocale);
        // The image base URL is the locale's ImageURL message with doc_base passed as its single
        // format argument. Each row's icon path is appended to it.
        String imageBase = java.text.MessageFormat.format(msg, mDocumentBase);

            ArrayList trashIOwnList = new ArrayList();
            ArrayList trashIDeleteList = new ArrayList();
            // Splits the handles into two disjoint lists: objects whose owner link points at the
            // current user, and objects whose modifiedBy link does.
            setPersonalTrashList(currentUserHandle, allHandles, handleStringList, mDSSession, loop_linkTypes, loop_linkSelectSet, trashIOwnList, trashIDeleteList);

              // Handle to Properties holding owner and deletedBy names. Only handles that get an
              // entry here reach the result list.
              HashMap deletedObjectUserHashMap = new HashMap();

            // Objects the user owns still need the name of whoever deleted them, which comes from
            // the modifiedBy link's username.
            loop_linkTypes = new String[] { "modifiedBy" };
            loop_linkSelectSet = new DSSelectSet(new String[] { "username" });

            DSHandle[] trashIOwnHandles = (DSHandle [])trashIOwnList.toArray(new DSHandle[trashIOwnList.size()]);
            setDeleteObjectUserProperties(currentUserHandle, trashIOwnHandles, mDSSession, loop_linkTypes, loop_linkSelectSet, deletedObjectUserHashMap);

            // Objects the user deleted need their owner's username, which comes from the owner
            // link.
            loop_linkTypes = new String[] { "owner" };
            loop_linkSelectSet = new DSSelectSet(new String[] { "username" });

            DSHandle[] trashIDeleteHandles = (DSHandle [])trashIDeleteList.toArray(new DSHandle[trashIDeleteList.size()]);
            setDeleteObjectUserProperties(currentUserHandle, trashIDeleteHandles, mDSSession, loop_linkTypes, loop_linkSelectSet, deletedObjectUserHashMap);

            Set deletedObjectSet = deletedObjectUserHashMap.keySet();
            Iterator deletedObjectIter = deletedObjectSet.iterator();

            // Rows are built only for handles also present in the fetched deleted set, with owner
            // and deletedBy copied onto each row. HashMap key order leaves the rows unsorted until
            // getList sorts them.
            while (deletedObjectIter.hasNext()) {
            DSHandle curHandle = (DSHandle)deletedObjectIter.next();
            Properties userPro = (Properties)deletedObjectUserHashMap.get(curHandle);
            DSDeletedObjectInfo curDeletedInfo = (DSDeletedObjectInfo)deleteInfoHashTable.get(curHandle);

            if (curDeletedInfo != null) {
                Properties deleteInfoProperties = getDeletedInfoProperties(curDeletedInfo, mDSSession, dsConfig, imageBase, formatter);
                deleteInfoProperties.setProperty("owner", userPro.getProperty("owner"));
                deleteInfoProperties.setProperty("deletedBy", userPro.getProperty("deletedBy"));

                list.add(deleteInfoProperties);
            }
            }
        } catch (Exception e) {
          // Any failure is logged, whether a bad trash limit, an unreadable properties file or a
          // failed link query. The rows built so far are returned, so the page gets a partial or
          // empty list instead of an exception.
          mLogger.error("ERROR: PersonalTrashCanListImpl:handlesDeletedByCurrentUser() -- EXCEPTION THROWN. Reason: " + e.getMessage() );
         }
    return list;
    }


    /**
     * Walks the owner and modifiedBy links of the deleted objects and puts each object in at most
     * one output list. Once an object is in either list, its later links are skipped. An object
     * both owned and deleted by the user therefore lands in the list of whichever matching link
     * comes first. An owner link pointing at another user does not block a later modifiedBy match.
     */
    protected void setPersonalTrashList(String currentUserHandle, DSHandle[] deletedObjectHandles, ArrayList handleStringList, DSSession dsSession, String[] loop_linkTypes, DSSelectSet loop_linkSelectSet, ArrayList trashIOwnList, ArrayList trashIDeleteList) throws Exception {
            DSLinkDeletedIterator linkIter;
            String linkType;
            DSHandle currentObjectHandle;
        linkIter = dsSession.getDestinationsLinkPairsDeleted(deletedObjectHandles, loop_linkTypes, 0, false, null, loop_linkSelectSet);

        while (linkIter.hasNext()) {
          DSLinkDeletedItem item = linkIter.nextObject();
          linkType = item.getlinkType();
          currentObjectHandle = item.getHandle();

                  //User handle should be ignored.
          if (currentObjectHandle.toString().startsWith("User")) {
            // Link results whose source handle string begins with "User" are skipped.
            continue;
          }

          // Drops link results for handles outside the fetched deleted set. Each check is a linear
          // scan of the string list.
          if (!handleStringList.contains(currentObjectHandle.toString())) {
            continue;
          }

                //If the handle is already added to the list, ignore it.
                        if (trashIOwnList.contains(currentObjectHandle) || trashIDeleteList.contains(currentObjectHandle)) {
                            continue;
                         }

                        //If the linkType is "owner" && the owner value is the user handle, add to list
          if (linkType.equals("owner")) {
            String ownerHandle = item.getLinkedObjectHandle().toString();

            // Compares the linked handle string with the current user's handle string, ignoring
            // case.
            if ((ownerHandle != null) && (ownerHandle.equalsIgnoreCase(currentUserHandle))) {
                        if (!trashIOwnList.contains(currentObjectHandle)) {
              trashIOwnList.add(currentObjectHandle);
            }
                }
            } else if (linkType.equals("modifiedBy")) {
                // The modifiedBy link of a deleted object is treated as the user who deleted it.
                String modifiedByHandle = item.getLinkedObjectHandle().toString();
                if ((modifiedByHandle != null) && (modifiedByHandle.equalsIgnoreCase(currentUserHandle))) {
                        trashIDeleteList.add(currentObjectHandle);
                }
            }
        }
    }

        /**
         * Fills validObjectMap with owner and deletedBy names for the given handles. One name
         * comes from the linked user's username; the other is the current user's name, because
         * each caller passes handles already known to be owned or deleted by that user. The
         * caller's single link type selects which branch runs. An owned object with no modifiedBy
         * link gets no entry and is left out of the final list.
         */
        protected void setDeleteObjectUserProperties(String currentUserHandle, DSHandle[] deletedObjectHandles, DSSession dsSession, String[] loop_linkTypes, DSSelectSet loop_linkSelectSet, HashMap validObjectMap) throws Exception {
            DSLinkDeletedIterator linkIter;
            String linkType;
            DSHandle currentObjectHandle;

            String curUserName = curUser.getUserName();

            linkIter = dsSession.getDestinationsLinkPairsDeleted(deletedObjectHandles, loop_linkTypes, 0, false, null, loop_linkSelectSet);

        while (linkIter.hasNext()) {
              DSLinkDeletedItem item = linkIter.nextObject();
              linkType = item.getlinkType();
              currentObjectHandle = item.getHandle();
              // The first link for a handle creates its entry. Later links for the same handle
              // overwrite the same two keys.
              Properties deleteObjectUserProperties = (Properties)validObjectMap.get(currentObjectHandle);

              //If there are no entries, make a default one here
                        if (deleteObjectUserProperties == null) {
                                deleteObjectUserProperties = new Properties();
                                validObjectMap.put(currentObjectHandle, deleteObjectUserProperties);
            }

              if (linkType.equals("owner")) {
                String owner = (String)item.getLinkedObjectPropValue("username");

                deleteObjectUserProperties.setProperty("owner", owner);
                deleteObjectUserProperties.setProperty("deletedBy", curUserName);

                validObjectMap.put(currentObjectHandle, deleteObjectUserProperties);

              } else if (linkType.equals("modifiedBy")) {
                String modifiedBy = (String)item.getLinkedObjectPropValue("username");

                deleteObjectUserProperties.setProperty("deletedBy", modifiedBy);
                deleteObjectUserProperties.setProperty("owner", curUserName);

                validObjectMap.put(currentObjectHandle, deleteObjectUserProperties);
            }
            }
        }


        /**
         * Builds one display row: handle, icon URL, title, the delete date both formatted and in
         * milliseconds, and the original class name as type.
         */
        protected Properties getDeletedInfoProperties(DSDeletedObjectInfo deletedInfo, DSSession dsSession, DSConfig dsConfig, String imageBase, java.text.SimpleDateFormat formatter) throws Exception {
            DSHandle dsHandle = deletedInfo.getHandle();
            String className = dsHandle.getClassName();
            // The object's class may be a derived class, so its original class name drives the
            // icon rules and the type column.
            String originalClassName = dsSession.getDSClass(className).getOriginalClassName();
            //localeなformatに変換して表示用datetimeをセット
            String icon = null;
            // The deleted object's modified_date serves as its delete date.
            Date modDate =  (Date)deletedInfo.getPropValue("modified_date");
            String workflowName = (String)deletedInfo.getPropValue("workflow_name");

            if (workflowName != null) {
                // Only the property-defined workflow gets the ContentRule icon. Any other workflow
                // name falls through to the same class-based rules used when there is no workflow.
                if  (workflowName.equals("_DSPropertyDefinedWorkflow")) {
                    icon = dsConfig.getClassIconPath("ContentRule",dsSession);
                } else if (originalClassName.equals("Document")) {
                    String content_type = (String)deletedInfo.getPropValue("content_type");
                    icon = dsConfig.getMimeTypeIcon(content_type,dsSession);
                } else if (originalClassName.equals("Version") || originalClassName.equals("Rendition")) {
                        icon = dsConfig.getClassIconPath("Document",dsSession);
                } else {
                        icon = dsConfig.getClassIconPath(className,dsSession);
                        if (icon == null) {
                        icon = dsConfig.getClassIconPath(originalClassName,dsSession);
                    }
                }
            } else if (originalClassName.equals("Document")) {
                // Documents get their icon from their MIME content type rather than their class.
                String content_type = (String)deletedInfo.getPropValue("content_type");
                icon = dsConfig.getMimeTypeIcon(content_type,dsSession);
            } else if (originalClassName.equals("Version") || originalClassName.equals("Rendition")) {
                    icon = dsConfig.getClassIconPath("Document",dsSession);
            } else {
                    // Other classes try the icon of their own class first, then fall back to the
                    // icon of the original class.
                    icon = dsConfig.getClassIconPath(className,dsSession);
                    if (icon == null) {
                    icon = dsConfig.getClassIconPath(originalClassName,dsSession);
                }
            }

            String title = (String)deletedInfo.getPropValue("title");

            Properties objectProperties = new Properties();
            objectProperties.setProperty("handle",dsHandle.toString());
            objectProperties.setProperty("image", imageBase + icon);
            objectProperties.setProperty("title", title);
            // deleteDate is for display only. deleteDateLong holds epoch milliseconds so the
            // comparator can sort numerically.
            objectProperties.setProperty("deleteDate", formatter.format(modDate));
            objectProperties.setProperty("deleteDateLong", Long.toString(modDate.getTime()));
            objectProperties.setProperty("type",originalClassName);
            return objectProperties;
        }

  //
  //=================== Comparator implementation =============
  //

  // PersonalTrashCanPanelコンテンツの並べ替え順序を定義します。
  private class PersonalTrashCanContentsComparator
    implements Comparator {

    /**
     * Collator used for every text column. Only the delete-date order bypasses it.
     */
    private Comparator mComparator = null;
    private String mSortOrder = null;

    public PersonalTrashCanContentsComparator(String sortOrder, Locale locale) {
      mSortOrder = sortOrder;
      mComparator = Collator.getInstance(locale);

      //   ロケールの照合規則の先頭の関係を最上位比較（"<"）に置き換える。
      //   失敗した場合はロケール標準のCollatorを使う。
      RuleBasedCollator coll = (RuleBasedCollator)mComparator;
      String oldRules = coll.getRules();
      try{
        mComparator = new RuleBasedCollator("<" + oldRules.substring(1));
      }
      catch(java.text.ParseException e){
        mComparator = Collator.getInstance(locale);
      }
    }

    /**
     * Returns the comparison for the chosen column. Any exception is swallowed and the pair
     * compares as equal, for example Long.parseLong failing on a missing deleteDateLong.
     */
    public int compare(Object o1, Object o2) {
      int val = 0;
      try {
        Properties obj1 = (Properties)o1;
        Properties obj2 = (Properties)o2;

        if (mSortOrder.equalsIgnoreCase(titleOrder)) {
          val = mComparator.compare(obj1.getProperty("title"), obj2.getProperty("title"));
        } else if (mSortOrder.equalsIgnoreCase(deleteDateOrder)) {
          // Descending order: times 2000 and 1000 give -1, so the newer deletion sorts first.
          long time1 = Long.parseLong(obj1.getProperty("deleteDateLong"));
          long time2 = Long.parseLong(obj2.getProperty("deleteDateLong"));
          // sort descending
          val = (time1 > time2) ? -1 : ((time1 < time2) ? 1 : 0);
        } else if (mSortOrder.equalsIgnoreCase(typeOrder)) {
          val = mComparator.compare(obj1.getProperty("type"), obj2.getProperty("type"));
        } else if (mSortOrder.equalsIgnoreCase(ownerOrder)) {
          val = mComparator.compare(obj1.getProperty("owner"), obj2.getProperty("owner"));
        } else if (mSortOrder.equalsIgnoreCase(deletedByOrder)) {
          val = mComparator.compare(obj1.getProperty("deletedBy"), obj2.getProperty("deletedBy"));
        } else {
           // An unrecognised sort order name falls back to title order.
           val = mComparator.compare(obj1.getProperty("title"), obj2.getProperty("title"));
        }
      } catch (Exception e) {}
      return val;
    }
  }

}
