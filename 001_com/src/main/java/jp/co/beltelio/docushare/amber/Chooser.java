/*
 * Keeps the state of a two-box picker: a sorted array of candidate entries, each marked as
 * possible or selected, built from a result iterator, an object array or the instances of the
 * subclass's classes. Each build skips handles in the subclass's exclude set and reuses entries
 * carried over in currentEntries, so earlier choices survive. When nothing is found it falls back
 * to the user's favorites, then appends carried entries that were not seen again, and sorts.
 * Calling initialize() before a rebuild is what fills currentEntries; add and remove then move
 * entries between boxes, and the create*List methods turn them into display objects. Search
 * helpers build wildcard title and name queries, optionally limited by user level, space or link
 * permission.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSBulletinBoard;
import com.cymelia.docushare.object.DSCalendar;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.query.DSSpaceScope;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.amber.object.VDFArrayList;

/**
 * Subclasses supply the exclude sets, the possible classes, the select set and the writable check,
 * and the methods here build on those hooks.
 */
public abstract class Chooser implements SessionData {

    private static int MAX_POSSIBLES_SIZE = 1000;

    /**
     * Candidate labels for displayClass; this class only stores and returns displayClass.
     */
    public static String CLASS_GROUPS = "Groups";
    public static String CLASS_USERS  = "Users";
    public static String CLASS_BOTH   = "Both";

    // these are used to replace true and false
    public static boolean true_string  = true;
    public static boolean false_string = false;

    private static DSServer dsserver = null;

    /**
     * Every candidate of the current build, in sorted order; null until an initAllPossibles call,
     * and null again after initialize() or cleanup(). Each entry's boxLocation decides which list
     * it appears in.
     */
    protected PossibleEntry []possibleEntries = null;
    /**
     * Entries carried over from the previous build, keyed by handle and filled by initialize(). A
     * build removes each entry as it meets that entry again, so the leftovers are the ones
     * getOriginals appends at the end.
     */
    Map currentEntries = null;


    /**
     * Sort key name: "Handle" sorts by the handle's external form, and any other value sorts by
     * title.
     */
    private String sortPossibles = "Title";

    protected String displayClass = "";
    protected final static int TITLE_LENGTH=75;

    /**
     * Properties requested for user and group searches and favorites, including the name, domain
     * and level fields that setProps and the userLevel filter read.
     */
    protected final static DSSelectSet USER = new DSSelectSet(new String[] {
        "Object.title",
        "User.last_name",
        "User.first_name",
        "User.username",
        "User.userLevel",
        "isActive",
        "User.domain",
        "Group.domain",
        "Object.modified_date"
    });

    /**
     * Properties requested by the collection title searches.
     */
    protected final static DSSelectSet TITLE = new DSSelectSet(new String[] {
        "title",
        "isRecord",
        "space"
    });

    /**
     * True only while a create*List method runs; their finally blocks reset it even when building
     * throws.
     */
    boolean inuse = false;

    protected DSObject currentObject = null;

    /**
     * Number of characters limitTitle keeps before it appends an ellipsis.
     */
    protected int titleLength = 75;
    /**
     * User levels allowed for the last feature code checked. Both searches and getFavorites write
     * it, and getInstanceData uses it to limit User instances when it is set. For the changeOwner
     * feature a non-empty cached value is reused instead of asking the server again.
     */
    String[] userLevels = null;

    public Chooser() throws DSException, DSWebException {
      // A configured length of 0 means unset, so the default of 75 applies.
      titleLength=ConfigManager.getInstance().getDSConfig().getLocationTitleLength();
      if ( titleLength == 0 ) titleLength =75;
    }

    public void setCurrentObject(DSObject dsobj) {
      currentObject = dsobj;
    }

    public DSObject getCurrentObject() {
      return currentObject;
    }

    /**
     * Returns false when either side is null or equals throws, so callers need no null checks.
     */
    public boolean currentObjectEqual(DSObject dsobj) {
      try {
        if ( currentObject == null || dsobj == null ) return false;
        return currentObject.equals(dsobj);
      } catch (Exception e) {}
      return false;
    }

    /**
     * Each initAllPossibles overload only picks the exclude set (from an object or from a session)
     * and the source of candidates, then delegates; the object forms use that object's session.
     */
    public void initAllPossibles(DSObject object, DSResultIterator resultiter, String sort) throws DSWebException, DSException {

       long start = System.currentTimeMillis();
       Set exclude_set = getExcludeSet(object);

       DSSession session = object.getSession();
       this.traverseResultIter(session, resultiter, exclude_set, sort);
    }

    public void initAllPossibles(DSSession session, DSResultIterator resultiter, String sort) throws DSWebException, DSException {

       long start = System.currentTimeMillis();
       Set exclude_set = getExcludeSet(session);

       this.traverseResultIter(session, resultiter, exclude_set, sort);
    }

    public void initAllPossibles(DSObject object, DSObject []objects, String sort) throws DSWebException, DSException {

       long start = System.currentTimeMillis();
       Set exclude_set = getExcludeSet(object);

       this.traverseObjects(object.getSession(), objects, exclude_set, sort);
    }

    public void initAllPossibles(DSSession session, DSObject []objects, String sort) throws DSWebException, DSException {

       long start = System.currentTimeMillis();
       Set exclude_set = getExcludeSet(session );

       this.traverseObjects(session, objects, exclude_set, sort);
    }

    /**
     * Candidates come from the instances of the possible classes, and only when doCollection is
     * true; otherwise the build holds just the favorites fallback and the carried-over entries.
     */
    public void initAllPossibles(DSObject curObject, boolean doCollection, String sort) throws DSWebException, DSException {

       long start = System.currentTimeMillis();
       Set exclude_set = getExcludeSet(curObject);

       this.getInstanceData(curObject.getSession(), exclude_set, doCollection, sort);
    }

    /**
     * includeWorkspaces widens the writable-instance query from the current space to all spaces.
     */
    public void initAllPossibles(DSSession session, boolean doCollection, String sort, boolean includeWorkspaces) throws DSWebException, DSException {
       Set exclude_set = getExcludeSet(session);

       this.getInstanceData(session, exclude_set, doCollection, sort, includeWorkspaces);
    }

    public void initAllPossibles(DSSession session, boolean doCollection, String sort) throws DSWebException, DSException {

       long start = System.currentTimeMillis();
       Set exclude_set = getExcludeSet(session);

       this.getInstanceData(session, exclude_set, doCollection, sort);
    }

 /**
  * Adds one candidate unless its handle is excluded. A carried-over entry is reused with its box
  * locations intact and is removed from currentEntries, so getOriginals will not add it a second
  * time. A new entry starts in the possible box for both its current and its initial location.
  */
 private void updatePossibles(List list, DSObject dsobj, Set exclude_set) throws DSWebException, DSException {
         DSHandle handle = dsobj.getHandle();

         if ( exclude_set.contains(handle) ) return;

         if ( currentEntries != null && currentEntries.containsKey(handle) ) {
           list.add((PossibleEntry)currentEntries.get(handle));
           currentEntries.remove(handle);
         } else {
           // For users the sort text saved as the entry title is the last name, not the object
           // title.
           PossibleEntry entry = new PossibleEntry(handle, saveEntryForSort(dsobj), POSSIBLE, POSSIBLE, dsobj.getDSClass().getOriginalClassName());
           entry.setProps(dsobj);
           list.add(entry);
         }
 }

    /**
     * A null iterator gives an empty list, which makes getOriginals fall back to favorites; a
     * non-null iterator is closed here once it is drained.
     */
    private void traverseResultIter(DSSession session, DSResultIterator resultiter, Set exclude_set, String sort) throws DSWebException, DSException {
       List list = new ArrayList();
       DSObject dsobj = null;

       if ( resultiter != null ){
         while ( resultiter.hasNext() ) {
            dsobj = resultiter.nextObject().getObject();
            this.updatePossibles(list, dsobj, exclude_set);
         }

         resultiter.close();
       }

       this.getOriginals(session, list, exclude_set);
       possibleEntries = (PossibleEntry[])list.toArray(new PossibleEntry[list.size()]);

       this.sort(session, sort);
    }

    /**
     * Same build as traverseResultIter, but it reads a ready array in order and passes each object
     * through updatePossibles.
     */
    private void traverseObjects(DSSession session, DSObject []objects, Set exclude_set, String sort) throws DSWebException, DSException {
       List list = new ArrayList();
       DSObject dsobj = null;

       for(int ii=0; ii<objects.length; ii++) {
            dsobj = objects[ii];
            this.updatePossibles(list, dsobj, exclude_set);
       }

       this.getOriginals(session, list, exclude_set);
       possibleEntries = (PossibleEntry[])list.toArray(new PossibleEntry[list.size()]);

       this.sort(session, sort);
    }

    private void getInstanceData(DSSession session, Set exclude_set, boolean doCollection, String sort) throws DSWebException, DSException {
        getInstanceData(session, exclude_set, doCollection, sort, false);
    }

    private void getInstanceData(DSSession session, Set exclude_set, boolean doCollection, String sort, boolean includeWorkspaces) throws DSWebException, DSException {
       long start=0;
       long stop =0;

       List list = new ArrayList();
       DSObject dsobj = null;

       // When the subclass asks for writable checks, instances are requested with the same flag
       // argument 16 that getWritableObjects passes.
       boolean verifyLinked = doCheckWritable();


       if ( doCollection ) {
         String[] classes = getPossibleClasses(session);
         for ( int ii=0; ii<classes.length; ii++ ) {
            DSClass dsclass = session.getDSClass(classes[ii]);
            start = System.currentTimeMillis();
            DSObjectIterator objiter = null;
            if ( verifyLinked ) {
               if ( includeWorkspaces ) {
                 objiter = session.instances(dsclass.getName(), getSelectSet(), 16 );
               } else {
                 String space = session.getSpace();
                 // A null current space is replaced by a single-space string before querying;
                 // every space-scoped query in this class makes the same substitution.
                 if ( space == null ) space = " ";
                 objiter = session.instances(dsclass.getName(), space, getSelectSet(), 16 );
               }
            } else {
              // only users have a userLevel, so only query by it for the User class
              if (userLevels != null && "User".equals(dsclass.getName()))
                  objiter = session.instances(dsclass.getName(), getSelectSet(), "userLevel", userLevels);
              else
                  objiter = session.instances(dsclass.getName(), getSelectSet());
            }

            stop = System.currentTimeMillis();
            // Each instance goes through updatePossibles, so excluded and carried-over handles are
            // treated as in the other builds.
            while ( objiter.hasNext() ) {
              dsobj = objiter.nextObject();
              this.updatePossibles(list, dsobj, exclude_set);
            }
            objiter.close();
         }
       }

       this.getOriginals(session, list, exclude_set);
       possibleEntries = (PossibleEntry[])list.toArray(new PossibleEntry[list.size()]);

       this.sort(session, sort);
    }

    /**
     * Finishes every build: fills an empty list from favorites, then appends the carried-over
     * entries that were not met again.
     */
    private void getOriginals(DSSession session, List list, Set exclude_set) throws DSWebException, DSException {
       PossibleEntry entry = null;
       DSObject dsobj = null;


       // nothing found: fall back to the favorites
       if ( list.isEmpty() )  {
         DSObject []collections = new DSObject[0];
         // A UserChooser never takes the favorites fallback, so an empty user build holds only its
         // carried-over entries.
         if ( !(this instanceof UserChooser) ) {
             collections = getFavorites(session);
         }
         for (int cc=0; cc<collections.length; cc++) {
            dsobj = collections[cc];
            DSHandle handle = dsobj.getHandle();

            if ( exclude_set.contains(handle) ) continue;

            if ( currentEntries != null && currentEntries.containsKey(handle) ) {
              entry = (PossibleEntry)currentEntries.get(handle);
              list.add(entry);
              currentEntries.remove(handle);
            } else {
              entry = new PossibleEntry(handle, saveEntryForSort(dsobj), POSSIBLE, POSSIBLE, dsobj.getDSClass().getOriginalClassName());
              entry.setProps(dsobj);
              list.add(entry);
            }
         }
       }
       if ( this.currentEntries == null ) return;

       Iterator currentIters = this.currentEntries.keySet().iterator();
       while ( currentIters.hasNext() ) {
          DSHandle handle = (DSHandle)currentIters.next();
          // An empty object is made only to ask canWriteLinked. Carried entries that are now
          // excluded or fail that check are left out of the list but stay in currentEntries.
          dsobj = session.makeEmptyObject(handle);

          if ( exclude_set.contains(handle) ) continue;
          if ( doCheckWritable() && !dsobj.canWriteLinked() ) continue;

          entry = (PossibleEntry)(currentEntries.get(handle));
          list.add(entry);
       }
    }

    /**
     * Sorts possibleEntries in place, so a build must have run first. A non-null sort argument
     * also becomes the remembered key for later calls that pass null.
     */
    public void sort(DSSession session, String sort) throws DSWebException, DSException {
      if ( sort != null ) this.setPossiblesSort(sort);
      if ( getPossiblesSort().equals("Handle")) Arrays.sort(possibleEntries, new PossibleHandleComparator(session.getLocale()));
      else Arrays.sort(possibleEntries, new PossibleComparator(session.getLocale()));
    }

    public void setPossiblesSort(String sort) {
        sortPossibles = sort;
    }

    public String getPossiblesSort() {
        return sortPossibles;
    }

    /**
     * Returns the text stored as the entry title and compared by PossibleComparator: a user's last
     * name, otherwise the object title.
     */
    protected String saveEntryForSort(DSObject dsobj) throws DSException {
      if ( dsobj instanceof DSUser ) return ((DSUser)dsobj).getLastName();
      else return dsobj.getTitle();
    }

    /**
     * Moves the first entry with this handle back to the possible box; an unknown handle, or a
     * missing build, is ignored.
     */
    public void remove(DSHandle handle) throws DSException {
       if ( possibleEntries != null ) {
         for (int ii=0; ii<possibleEntries.length; ii++ ) {
           if ( possibleEntries[ii].handle.equals(handle) ) {
             possibleEntries[ii].boxLocation = POSSIBLE;
             return;
           }
         }
       }
    }

    /**
     * Moves the first entry with this handle to the selected box, ignoring unknown handles in the
     * same way.
     */
    public void add(DSHandle handle) throws DSException {
       if ( possibleEntries != null ) {
         for ( int ii=0; ii<possibleEntries.length; ii++ ) {
           if ( possibleEntries[ii].handle.equals(handle) ) {
             possibleEntries[ii].boxLocation = SELECTED;
             return;
           }
         }
       }
    }

    /**
     * Rebuilds a lightweight object from the cached entry instead of fetching it: the title and a
     * false isRecord always, plus the user or group fields for those classes. A DSException yields
     * null, which the list builders skip.
     */
    private DSObject makeDSObject(VDFSession vdfSession, PossibleEntry entry) {
       DSObject dsobj = null;

       Map data = new HashMap();
       data.put("title", entry.title);
       data.put("isRecord", Boolean.FALSE);
       try {
         if ( entry.classname.equals("Collection") ) dsobj = (DSCollection)vdfSession.getDSSession().makeEmptyObject(entry.handle, data);
         else if ( entry.classname.equals("Calendar") ) dsobj = (DSCalendar)vdfSession.getDSSession().makeEmptyObject(entry.handle, data);
         else if ( entry.classname.equals("BulletinBoard")) dsobj = (DSBulletinBoard)vdfSession.getDSSession().makeEmptyObject(entry.handle, data);
         else if ( entry.classname.equals("User") ) {
            data.put("domain", entry.domain);
            data.put("username", entry.username);
            data.put("last_name", entry.lastname);
            data.put("first_name", entry.firstname);
            data.put("userLevel", entry.userLevel);
            dsobj = (DSUser)vdfSession.getDSSession().makeEmptyObject(entry.handle, data);
         }
         else if ( entry.classname.equals("Group") )  {
            data.put("domain", entry.domain);
            dsobj = (DSGroup)vdfSession.getDSSession().makeEmptyObject(entry.handle, data);
         }
         else dsobj = vdfSession.getDSSession().makeEmptyObject(entry.handle, data);
       } catch (DSException dse) {
         dsobj = null;
       }
       return dsobj;
    }

    /**
     * Walks the sorted entries and returns at most count objects still in the possible box, with
     * titles shortened by limitTitle. Entries whose object could not be made do not count toward
     * the limit, and the scan runs to the end of the array even after count is reached.
     */
    public VDFArrayList createPossibleList(VDFSession vdfSession, int startpos, int count) throws DSWebException, DSException {
       try {
         setInUse(true_string);

         VDFArrayList vdfList = new VDFArrayList();
         int segment = 0;
         if ( possibleEntries == null ) return vdfList;

         for (int ii=0; ii< possibleEntries.length; ii++) {
            if ( possibleEntries[ii].boxLocation == POSSIBLE && segment < count ) {
               DSObject dsobj = makeDSObject(vdfSession, possibleEntries[ii]);
               if ( dsobj != null ) {
                 dsobj = limitTitle(dsobj);
                 vdfList.add(vdfSession.getVDFObject(dsobj));
                 segment++;
               }
            }
         }
         return vdfList;
       } finally {
         setInUse(false_string);
       }
    }

    /**
     * Shortens the title in place: with titleLength 75, an 80-character title becomes its first 75
     * characters plus "...", 78 in all. Titles of 75 characters or fewer are left untouched.
     */
    private DSObject limitTitle(DSObject dsobj) throws DSException {
       String title = dsobj.getTitle();
       if (  title.length() > titleLength ) {
         title = title.substring(0, titleLength);
         title += "...";
         dsobj.setTitle(title);
       }
       return dsobj;
    }

    /**
     * Same walk as createPossibleList, but over the selected box.
     */
    public VDFArrayList createSelectedList(VDFSession vdfSession, int startpos, int count) throws DSWebException, DSException {
       try {
         setInUse(true_string);
         VDFArrayList vdfList = new VDFArrayList();
         int segment = 0;
         if ( possibleEntries == null ) return vdfList;

         for (int ii=0; ii< possibleEntries.length; ii++) {
            if ( possibleEntries[ii].boxLocation == SELECTED && segment < count ) {
               DSObject dsobj = makeDSObject(vdfSession, possibleEntries[ii]);
               if ( dsobj != null ) {
                 dsobj = limitTitle(dsobj);
                 vdfList.add(vdfSession.getVDFObject(dsobj));
                 segment++;
               }
            }
         }
         return vdfList;
       } finally {
         setInUse(false_string);
       }
    }

    /**
     * Lists the selected box like createSelectedList, but keeps the full titles.
     */
    public VDFArrayList createOriginalList(VDFSession vdfSession, int startpos, int count) throws DSWebException, DSException {
       try {
         setInUse(true_string);

         VDFArrayList vdfList = new VDFArrayList();
         int segment = 0;
         if ( possibleEntries == null ) return vdfList;

         for (int ii=0; ii< possibleEntries.length; ii++) {
            if ( possibleEntries[ii].boxLocation == SELECTED && segment < count ) {
               DSObject dsobj = makeDSObject(vdfSession, possibleEntries[ii]);
               if ( dsobj != null ) {
                 vdfList.add(vdfSession.getVDFObject(dsobj));
                 segment++;
               }
            }
         }
         return vdfList;
       } finally {
         setInUse(false_string);
       }
    }

    /**
     * Limits the user search to the levels allowed for featureCode. If the possible classes
     * include Group, or there is no feature code, the plain name search runs instead. The levels
     * are cached in userLevels for later calls.
     */
    public DSSearchResultSet searchUsersGroups(DSSession session, String string, String featureCode) throws DSWebException, DSException {
        String[] search_classes = getPossibleClasses(session);
        boolean search_group_class = false;
        if (search_classes != null) {
            for (String search_class: search_classes) {
                if ("Group".equals(search_class))
                    search_group_class = true;
            }
        }
        if ( featureCode != null && ! search_group_class ) {
          // reuse the cached user levels for changeOwner
          if ( !"com.cymelia.docushare.changeOwner".equals(featureCode)
                          ||   userLevels ==null || userLevels.length <= 0 )
            userLevels = session.whoCanDo(featureCode);

          // One match per level. A single level is used as is, and several are joined with OR; for
          // example, levels A and B give matches(A) OR matches(B), which is later ANDed with the
          // name query.
          DSQueryExp[]        qexmatch = new DSQueryExp[userLevels.length];
          DSQueryExp          userLevelQueryExp;
          for (int ii=0; ii<userLevels.length; ii++) {
            qexmatch[ii] = DSQuery.matches("User.userLevel", userLevels[ii]);
          }

          if ( qexmatch != null && qexmatch.length == 1 ) userLevelQueryExp = qexmatch[0];
          else userLevelQueryExp = DSQuery.or(qexmatch);

          return searchUsersGroups(session, string, userLevelQueryExp);
        } else  return searchUsersGroups(session, string);
    }

    public DSSearchResultSet searchUsersGroups(DSSession session, String string) throws DSWebException, DSException {
       return searchUsersGroups(session, string, (DSQueryExp)null);
    }

    /**
     * Turns the search text into a wildcard pattern. Empty text matches everything, and unquoted
     * text gets a leading and trailing star unless it already has one, so "smi" becomes "*smi*".
     * Quoted text such as "john doe" becomes "*john doe*" inside its quotes, unless it already
     * opens with a quote-star or closes with a star-quote; then it is passed unchanged.
     */
    private DSSearchResultSet searchUsersGroups(DSSession session, String string, DSQueryExp userLevelQueryExp) throws DSWebException, DSException {
       String wildcard = "*";
       if ( string.length() == 0 ) {
         wildcard = "*";

       } else {
         StringBuffer sb = new StringBuffer();
         // A lone quote character counts as unquoted, because text shorter than two characters
         // takes this branch.
         if ( string.length() < 2 || !string.startsWith("\"") || !string.endsWith("\"") ) {
           if ( !string.startsWith("*") ) sb.append("*");
           sb.append(string);
           if ( !string.endsWith("*") ) sb.append("*");
         }
         else {
           if (!string.startsWith("\"*") && !string.endsWith("*\"") ) {
             sb.append("\"*");
             sb.append( string.substring(1, string.length()-1) );
             sb.append("*\"");
           } else {
             sb.append(string);
           }
         }
         wildcard = sb.toString();
       }

       // The search is limited to the possible classes and requests the USER properties, with up
       // to 100000 results, no sort and no link scope.
       String posibles[] = getPossibleClasses(session);

       DSQueryExp[] qexmatch = getClassPropsQuery(posibles, wildcard);

       DSQueryExp qex = ( qexmatch.length == 1 ? qexmatch[0] : DSQuery.or(qexmatch) );
       DSSortSpec sortspec[] = null;
       DSLinkScope linkscope = null;
       // The user-level condition is ANDed with the whole OR of name matches, so it applies
       // whichever name field matched.
       if (userLevelQueryExp != null) qex = DSQuery.and(new DSQueryExp[] {qex, userLevelQueryExp});
       DSQuery dsquery = new DSQuery(qex, USER, linkscope, posibles, sortspec, 100000);
       DSSearchResultSet dssearchresultset = session.search(dsquery);
       return dssearchresultset;
    }

     /**
      * Only whether User is among the classes matters here; the caller ORs the returned matches
      * together.
      */
     private DSQueryExp[] getClassPropsQuery(String classes[], String qterm) {
         boolean containsUser=false;
         for(int ii=0; ii<classes.length; ii++) {
            if ( "User".equals(classes[ii]) ) {
                 containsUser =true;
                 break;
            }
         }

         // users are matched on each of their name fields as well as the title
         if ( containsUser )
           return new DSQueryExp[] {
             DSQuery.matches("last_name", qterm),
             DSQuery.matches("first_name", qterm),
             DSQuery.matches("username", qterm),
             DSQuery.matches("title", qterm)
          };
        else       return new DSQueryExp[] {
          DSQuery.matches("title", qterm)
         };
     }


    public DSObject[] getFavorites(DSSession session) throws DSWebException, DSException {
       return getFavorites(session, (String)null);
    }

    public DSObject[] getFavorites(DSSession session, DSObject dsobj) throws DSWebException, DSException {
       return getFavorites(session, dsobj, null);
    }

    public DSObject[] getFavorites(DSSession session, DSObject dsobj, String featureCode) throws DSWebException, DSException {
       return getFavorites(session, featureCode);
    }

    /**
     * Holds the result of the last getFavorites call and is replaced on every call.
     */
    DSObject []favorite_objs = null;
    /**
     * Keeps the session's favorites whose handle class is one of the possible classes. When a
     * feature code restricts user levels and Group is not a possible class, only favorites whose
     * userLevel is allowed are kept. The result is sorted by title with the session locale's
     * collator.
     */
    public DSObject[] getFavorites(DSSession session, String featureCode) throws DSWebException, DSException {
       favorite_objs = new DSObject[0];
       Set userLevelSet = null;

        // user levels don't apply when groups are among the possible classes
        String[] search_classes = getPossibleClasses(session);
        boolean search_group_class = false;
        if (search_classes != null) {
            for (String search_class: search_classes) {
                if ("Group".equals(search_class))
                    search_group_class = true;
            }
        }

        if ( featureCode != null && ! search_group_class ) {
          // reuse the cached user levels for changeOwner
          if ( !"com.cymelia.docushare.changeOwner".equals(featureCode)
                          ||   userLevels ==null || userLevels.length <= 0 )
            userLevels = session.whoCanDo(featureCode);
          userLevelSet = new HashSet();
          for (int ii=0; ii<userLevels.length; ii++) {
            userLevelSet.add(userLevels[ii]);
          }
        }

       DSSelectSet selectset = USER;
       String []legalSrcClasses = getPossibleClasses(session);
       ArrayList finalList = new ArrayList();

       // get favorites
       DSObjectIterator i = session.getFavorites ( selectset ) ;

       while ( i.hasNext() ) {
         DSObject thisObj = i.nextObject();
         // The break stops at the first matching class, so each favorite is added at most once.
         for ( int j=0; legalSrcClasses!=null && j<legalSrcClasses.length; j++ ){
             if ( legalSrcClasses[j].equals(thisObj.getHandle().getClassName() ) ) {
               if ( userLevelSet != null ) {
                 // When a level set exists, only objects whose userLevel property is in it are
                 // kept.
                 if ( userLevelSet.contains(thisObj.get("userLevel")) ) finalList.add(thisObj);
               }
               else finalList.add(thisObj);
               break;
             }
         }
      }

       //sort the final list
       Collections.sort(finalList, new DSPropComparator("title", Collator.getInstance(session.getLocale())));

       //wrap it up ...
       favorite_objs = (DSObject[]) finalList.toArray(new DSObject[finalList.size()]);

       return favorite_objs;
    }

    public DSObject[] searchCollections(DSSession session, String string, DSObject object) throws DSWebException, DSException {
      return searchCollections(session, string, object, false);
    }

    /**
     * Finds objects of the possible classes whose title contains the text, which is wrapped in
     * stars like the unquoted user search. The search stays in the current space unless
     * includeWorkspaces is true.
     */
    public DSObject[] searchCollections(DSSession session, String string, DSObject object, boolean includeWorkspaces) throws DSWebException, DSException {
      DSObject[] objs = new DSObject[0];

      StringBuffer sbfilter=new StringBuffer();
      if ( !string.startsWith("*") ) sbfilter.append("*");
      sbfilter.append(string);
      if ( !string.endsWith("*") ) sbfilter.append("*");

      DSSelectSet selectset = TITLE;

      String []legalSrcClasses = getPossibleClasses(session);
      DSCollectionScope collscope = null;
      DSQueryExp  nextExp = DSQuery.matches("Object.title", sbfilter.toString() );
      DSSortSpec[] sortspec = new DSSortSpec[] {new DSSortSpec("Object.title")};
      DSQuery dsquery = new DSQuery(nextExp, selectset, collscope, legalSrcClasses, sortspec, 100000);
      if ( !includeWorkspaces ) {
        String thisSpace = session.getSpace();
        if ( thisSpace == null ) thisSpace = " ";
        dsquery.setSpaceScope ( new DSSpaceScope( new String[]{ thisSpace } ) );
      }

      DSResultIterator resultIter = session.search( dsquery, 0, 100000);


      // Results are keyed by handle, so repeats collapse to one. The returned array then follows
      // the map's order rather than the query's title sort.
      HashMap allObjects = new HashMap();
      while ( resultIter.hasNext() ) {
        DSObject obj = resultIter.nextObject().getObject();
        DSHandle h = obj.getHandle();
        allObjects.put(h, obj);

      }
      resultIter.close();


      // Without writable checks every found object is returned; with them, getWritableObjects
      // filters the map.
      if ( !doCheckWritable() ) {
        objs = (DSObject[])allObjects.values().toArray(new DSObject[allObjects.size()]);
      } else {
        objs = getWritableObjects(session, allObjects, selectset, includeWorkspaces);
      }
      return objs;
    }

    /**
     * Like searchCollections, but the query is always scoped to the current space while the
     * writable filter also looks at Workspace instances.
     */
    public DSObject[] searchCollectionsAndWorkspaces(DSSession session, String string) throws DSWebException, DSException {
      DSObject[] objs = new DSObject[0];

      StringBuffer sbfilter=new StringBuffer();
      if ( !string.startsWith("*") ) sbfilter.append("*");
      sbfilter.append(string);
      if ( !string.endsWith("*") ) sbfilter.append("*");

      DSSelectSet selectset = TITLE;

      String []legalSrcClasses = getPossibleClasses(session);
      DSCollectionScope collscope = null;
      DSQueryExp  nextExp = DSQuery.matches("Object.title", sbfilter.toString() );
      DSSortSpec[] sortspec = new DSSortSpec[] {new DSSortSpec("Object.title")};
      DSQuery dsquery = new DSQuery(nextExp, selectset, collscope, legalSrcClasses, sortspec, 100000);
      String thisSpace = session.getSpace();
      if ( thisSpace == null ) thisSpace = " ";
      dsquery.setSpaceScope ( new DSSpaceScope( new String[]{ thisSpace } ) );

      DSResultIterator resultIter = session.search( dsquery, 0, 100000);


      HashMap allObjects = new HashMap();
      while ( resultIter.hasNext() ) {
        DSObject obj = resultIter.nextObject().getObject();
        DSHandle h = obj.getHandle();
        allObjects.put(h, obj);

      }
      resultIter.close();


      if ( !doCheckWritable() ) {
        objs = (DSObject[])allObjects.values().toArray(new DSObject[allObjects.size()]);
      } else {
        objs = getWritableObjects(session, allObjects, selectset, true);
      }
      return objs;
    }

    private DSObject[] getWritableObjects(DSSession session, Map allObjects, DSSelectSet selectset, boolean includeWorkspaces) throws DSException {
      DSObject[] objs = new DSObject[0];
      // small result sets are checked one by one
      if (allObjects.size() <= 100) {
        Iterator iter = allObjects.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry nextEntry = (Map.Entry)iter.next();
          DSObject nextObject = (DSObject)nextEntry.getValue();
          // Removing through the iterator lets the caller's own map shrink while it is walked, and
          // the array is then built from what remains.
          if (!nextObject.canWriteLinked())
            iter.remove();
        }
        objs = (DSObject[])allObjects.values().toArray(new DSObject[allObjects.size()]);
        return objs;
      }
      // larger ones are intersected with the linkable instances (of the current space unless workspaces are included)
      ArrayList finalList = new ArrayList();
      String thisSpace = session.getSpace();
      if ( thisSpace == null ) thisSpace = " ";
      // Larger sets keep only those results that also appear among the linkable Collections of the
      // current space (of all spaces when Workspaces are requested), plus Workspaces when requested.
      // Any other class is dropped in this branch.
      DSObjectIterator allCollections = includeWorkspaces ? session.instances("Collection", selectset, 16) : session.instances("Collection", thisSpace, selectset, 16);
      while (allCollections.hasNext()) {
        DSObject nextObject = allCollections.nextObject();
        // The objects added are the copies from the instance query, not the search results, so
        // they carry the select set passed in.
        if (allObjects.get(nextObject.getHandle()) != null)
          finalList.add(nextObject);
      }
      if (includeWorkspaces) {
        DSObjectIterator allWorksapces = session.instances("Workspace", selectset, 16);
        while (allWorksapces.hasNext()) {
          DSObject nextObject = allWorksapces.nextObject();
          if (allObjects.get(nextObject.getHandle()) != null)
            finalList.add(nextObject);
        }
      }
      objs = (DSObject[])finalList.toArray(new DSObject[finalList.size()]);
      return objs;
    }

    /**
     * Handles returned here are skipped in every build, including the favorites fallback and
     * carried-over entries.
     */
    protected abstract Set getExcludeSet(DSObject object) throws DSException;
    protected abstract Set getExcludeSet(DSSession session) throws DSException;

    public abstract String[] setWhoCanDo(DSSession session, String s) throws DSException;
    public abstract String[] setWhoCanDo(DSSession session, DSObject dsobj) throws DSException;
    public abstract String[] setWhoCanDo(DSSession session, DSClass dsclass) throws DSException;

    /**
     * Class names to offer; every search and build asks for them again rather than caching them.
     */
    protected abstract String[] getPossibleClasses(DSSession session) throws DSWebException, DSException;
    protected abstract String[] getPossibleClasses() throws DSWebException, DSException;
    protected abstract DSSelectSet getSelectSet() throws DSWebException, DSException;
    /**
     * True makes builds and searches keep only targets that pass canWriteLinked.
     */
    protected abstract boolean doCheckWritable();

    /**
     * Prepares for a rebuild: keeps in currentEntries each entry whose box changed or that started
     * selected, then drops the array. An entry that started possible and is now selected is kept,
     * while one that started and stayed possible is dropped, so the next build recreates it from
     * fresh data.
     */
    public void initialize() {
      if ( currentEntries != null ) currentEntries.clear();
      else currentEntries = new HashMap();

      if ( possibleEntries != null ) {
        for (int ii=0; ii<possibleEntries.length; ii++ ) {
           if ( possibleEntries[ii].boxLocation != possibleEntries[ii].initBoxLocation || possibleEntries[ii].initBoxLocation == SELECTED  )
              currentEntries.put(possibleEntries[ii].handle, possibleEntries[ii]);
        }
        possibleEntries = null;
      }
    }

    public void setDisplayClass(String type) {
      displayClass = type;
    }

    public String getDisplayClass() {
      return displayClass;
    }

    public void setInUse(boolean ynInUse) {
      inuse = ynInUse;
    }

    public boolean isInUse() {
      return inuse;
    }

    /**
     * Releases both entry stores, so a later build starts with nothing carried over.
     */
    @Override
    public void cleanup() {
        possibleEntries = null;

        if ( currentEntries != null ) currentEntries.clear();
        currentEntries = null;
    }



    /**
     * Box values stored in boxLocation and initBoxLocation.
     */
    public static int POSSIBLE = 0;
    public static int SELECTED = 1;

     /**
      * Cached display data for one candidate, so the lists can be rebuilt without fetching the
      * object again.
      */
     class PossibleEntry {
        public final DSHandle handle;
        public final String title;
        public String classname;
        public String lastname;
        public String firstname;
        public String username;
        public String domain;
        public String userLevel;

        /**
         * Current box; initBoxLocation holds the box at creation, and initialize compares the two.
         */
        public int boxLocation;
        public int initBoxLocation;

        /**
         * Leaves both box locations at 0, the value POSSIBLE starts with.
         */
        public PossibleEntry( DSHandle handle, String title, String classname) {
          this.handle = handle;
          this.title = title;
          this.classname = classname;
        }

        public PossibleEntry(DSHandle handle, String title, int boxLocation, int initBoxLocation, String classname) {
          this.handle = handle;
          this.title = title;
          this.boxLocation = boxLocation;
          this.initBoxLocation = initBoxLocation;
          this.classname = classname;
        }

        /**
         * Copies a user's fields, or a group's domain, for makeDSObject. Each getter that throws
         * leaves a placeholder string in its field, so one bad property does not stop the build.
         */
        public void setProps(DSObject dsobj) {
          if ( dsobj instanceof DSUser  ) {
             try { username = ((DSUser)dsobj).getUserName();
             } catch (Exception e) {username = " ";}

             try { lastname = ((DSUser)dsobj).getLastName();
             } catch (Exception e) {lastname = "title";}

             try { firstname = ((DSUser)dsobj).getFirstName();
             } catch (Exception e) {firstname = " ";}

             try { domain = ((DSUser)dsobj).getDomain();
             } catch (Exception e) {domain = " ";}
             try { userLevel = ((DSUser)dsobj).getUserLevel();
             } catch (Exception e) {userLevel = " ";}
          } else if ( dsobj instanceof DSGroup  ) {
             try { domain = ((DSGroup)dsobj).getDomain();
             } catch (Exception e) {domain = " ";}
          }
        }
     }

   /**
    * Orders entries by title, then by first name, then by handle, using the locale's collator; any
    * exception during a comparison makes the pair compare as equal.
    */
   public static final class PossibleComparator implements Comparator {
      private Collator collator;

      PossibleComparator(Locale locale) {
         collator = Collator.getInstance(locale);
      }

      @Override
      public int compare(Object obj1, Object obj2) {

        PossibleEntry e1 = ((PossibleEntry)obj1);
        PossibleEntry e2 = ((PossibleEntry)obj2);

        try {
          int answer = collator.compare(e1.title, e2.title);
          if(answer != 0)
          {
            return answer;
          }

          answer = collator.compare(e1.firstname, e2.firstname);
          if(answer != 0)
          {
            return answer;
          }

          return collator.compare(e1.handle, e2.handle);
       } catch (Exception ex) {}
       return 0;
      }
    }

   /**
    * Orders entries by the collated external form of their handles.
    */
   public static final class PossibleHandleComparator implements Comparator {
      private Collator collator;

      PossibleHandleComparator(Locale locale) {
         collator = Collator.getInstance(locale);
      }

      @Override
      public int compare(Object obj1, Object obj2) {

        PossibleEntry e1 = ((PossibleEntry)obj1);
        PossibleEntry e2 = ((PossibleEntry)obj2);
        return collator.compare(e1.handle.toExternalForm(), e2.handle.toExternalForm() );

      }
    }



}
