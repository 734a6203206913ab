package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSUserLevels;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.beltelio.docushare.amber.AclDataSet;
import jp.co.beltelio.docushare.amber.AclUserGroupComparator;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.LinkDataSet;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * Implementation of VDF Group Object
 *
 */

public class VDFGroupImpl extends VDFPrincipalImpl implements VDFGroup, Sizeable {

  // for Sizeable
  private int cachedSize = -1;

  /**
   * Constructor
   * 
   * @param obj    the DocuShare object
   * @throws DSWebException
   */
  public VDFGroupImpl(DSGroup obj, VDFSession session)
                        throws DSWebException {
    super(obj,session);
  }

  /**
   * Returns the domain of the group.
   * 
   * @return the domain of the group as String
   */
  public String domain() throws DSWebException, DSException {
    return  ((DSGroup)dsobject).getDomain();
  }
  
  
  /**
   * Returns a list of users in the group.
   * 
   * @return User Object List
   */
  public VDFArrayList members() throws DSWebException, DSException {
    DSObjectIterator iterator = 
      ((DSGroup)dsobject).getMembers(null);
    return createList(iterator);
  }

  /**
   * return member of group
   * 
   * Receives the following information:
   * <li>Member type:
   * <pre>
   *   "all", "user", "group", "collection", "object", "Link", "Atachment"
   *   "Content", "Thumbnail", "Version", "WebURL" or "NativeFile" 
   * </pre>
   * <li>Sort Order
   * <li>Reversed Order
   *
   * @param argmap Parameter Map
   * @return VDFArrayList Group Membership
   */
  public VDFArrayList members(final Map argmap)
    throws DSWebException, DSException {

    /*
     * arguments
     */

    String typeArg = (String) argmap.get("type");

    String sortBy = (String) argmap.get("sort_by");

    // An empty or missing sort_by falls back to the locale-based default comparator; any other
    // value that getComparator does not recognise yields null and is rejected below.
    Comparator comparator = null;
    if (sortBy == null || sortBy.length() == 0)
      comparator = PropComparator.getDefaultInstance(this.session.getLocale());
    else
      comparator = getComparator(sortBy);

    if (comparator == null) {
      throw new VDFInvalidArgumentException("sort_by", sortBy);
    }

    String reversed = (String) argmap.get("reversed");
    // Only the exact strings "true" or "1" reverse the order; any other value, such as "TRUE" or
    // "yes", leaves it as it is.
    if (reversed != null &&
      (reversed.equals("true") || reversed.equals("1")) ) {
      comparator = new ReverseComparator(comparator);
    }


    DSObjectIterator iterator = ((DSGroup)dsobject).getMembers(null);

    
    String offsetArg = (String) argmap.get("offset");

    // Batch mode is used only when "offset" is present; the page size then comes from the
    // configuration, not from the argument map.
    if (offsetArg != null) { // batch mode
      int offset = 0;
      try {
        offset = Integer.parseInt(offsetArg);
      } catch (NumberFormatException err) {
        throw new VDFInvalidArgumentException("offset", offsetArg);
      } 
      int size = this.config.getNumItemsParPage();

      return createList(iterator, typeArg, comparator, offset, size, session);
    }

    return createList(iterator, typeArg, comparator, session);
  }

  /**
   * Returns a list of users in the group.
   * 
   * @return User Object List
   */
  public VDFArrayList children() throws DSWebException, DSException {
    return members();
  }

  /**
   * return member of group
   * 
   * Receives the following information:
   * <li>Member type:
   * <pre> 
   * "all", "user", "group", "collection", "object", "Link", "Atachment" 
   * "Content", "Thumbnail", "Version", "WebURL" or "NativeFile"  
   * </pre>
   * <li>Sort Order
   * <li>Reversed Order
   * 
   * @param arg_map  Parameter Map
   * @return VDFArrayList   Group Membership
   */
  public VDFArrayList children(final Map arg_map) 
  throws DSWebException, DSException {
      return members(arg_map);
  }

  /**
   *  Get Group Members Count
   *
   *  @return the member count of group
   */
  public int num_members() throws DSException {
    return ((DSGroup) dsobject).getMemberCount();
  }

  /**
   *  Get Group Members Count
   *
   *  @return the member count of group
   */
  public int num_children() throws DSException {
    // A size set through setCachedSize is returned instead of asking the server; -1 means no
    // cached value is set.
    if (this.cachedSize != -1)
      return this.cachedSize;

    return num_members();
  }


  /**
  * Returns the list of modified links.
  *
  * @return VDFObject object list
  * @exception DSException
  */
  public VDFArrayList modified_members() throws DSWebException, DSException {
  VDFArrayList addCandidateList = new VDFArrayList();
  VDFArrayList list = getModifiedLinkNodes("membership");
  // Holds the handles of the current membership destinations as external-form strings so they can
  // be compared with handle() of each modified link node.
  DSObjectIterator iter = dsobject.getDestinations("membership", 1 , null);

  List members = new ArrayList();
  VDFObject vdfobj;
  while(iter.hasNext()){
    DSObject dsobj = iter.nextObject();
    members.add( dsobj.getHandle().toExternalForm());
  }

  // Only modified link nodes that are not already current members are returned, so nodes already
  // present are filtered out.
  for ( int i=0 ; i < list.size() ; i++)  {
    vdfobj = (VDFObject) list.get(i);
    if ( !members.contains( vdfobj.handle()) ) {
      addCandidateList.add(vdfobj);
    }
  }
  return  addCandidateList;
  }

  /**
  * Returns the list of possible members.
  *
  * @param argmap parameter Map
  *              <li>offset: the location of list starting position
  *              <li>size: the number of configuration list
  */
  public VDFArrayList possible_members(final Map argmap)
    throws DSWebException, DSException {
    // When the arguments are absent, paging starts at 0 and returns up to 100000 possibles.
    int offset = getIntegerArgument("offset", argmap, 0);
    int size = getIntegerArgument("size", argmap, 100000);
    LinkDataSet dataset = getLinkDataSet("membership"); 
    return createPossiblesList(dataset, offset, size);
  }


  /**
   * Returns the number of possible members.
   *
   * @return the number of possible members
  */
  public int num_possible_members() throws DSWebException, DSException {
    LinkDataSet dataset = getLinkDataSet("membership"); 
    return dataset.getSizeOfPossibles();
  }
  /**
   * Returns the possible member search string.
   *
   * @return Strings
  */
  public String member_search_string() throws DSWebException, DSException {
    return getSearchString("membership");
  }

  /**
   *  Return true or false if the group have a nth member
   *
   *  @return boolean true or false.
   */
  public boolean has_member(final Map argmap)
  throws DSException, DSWebException {
    // A missing, empty or non-numeric index falls back to 0, so has_member then reports whether
    // the group has at least one member.
    int index = 0;
    String indexStr = (String)argmap.get("index");
    if (indexStr != null && !indexStr.equals("")) { 
      // check [index] type
      try {
        index = Integer.parseInt(indexStr);
      } catch(NumberFormatException err) {
        // DO Nothing
      }
    }

    return hasMember(index);
  }

  private boolean hasMember(int index) throws DSException {
    // True only for 0 <= index < member count; e.g. with 3 members, indexes 0, 1 and 2 are true
    // and 3 or -1 are false.
    if( 0<=index && index < num_members() )
      return true;
    else 
      return false;
  }


  public boolean containsMember(DSPrincipal member) throws DSException {
    return ((DSGroup) dsobject).containsMember(member);
  }

  /**
   *  Return true or false if "member" in group list.
   */
  public boolean containsMember() throws DSException {
     System.out.println("getLoginPrincipal is a member of group " + dsobject.getHandle() + " returns " +((DSGroup) dsobject).containsMember(session.getLoginPrincipal())); 
    return ((DSGroup) dsobject).containsMember(session.getLoginPrincipal());
  }

  /**
   *  Return true or false if "member" a group List.
   */
  public boolean isPrincipalAMember() throws DSException {
    DSObjectIterator iterator = 
      ((DSPrincipal)session.getLoginPrincipal()).getGroups(new DSSelectSet("title"));
    while(iterator.hasNext()) {
      DSObject obj = iterator.nextObject();
      // Groups are matched by their toString() form, not by handle; the iterator is closed on both
      // the match and the no-match path.
      if ( dsobject.toString().equals(obj.toString())) {
        iterator.close();
        return true;
      }
    }
    iterator.close();
    return false;
  }

  public boolean is_external_group() throws DSException, DSWebException {
    boolean isExternal = false;
    boolean internalDomain = false;

    String thisDomain = ((DSGroup)dsobject).getDomain();

    String [] domains = session.getDSSession().getServer().getInternalDomainNames();

    // A group counts as external when its domain equals none of the server's internal domain
    // names, including when that list is empty.
    for ( int i=0 ; i < domains.length ; i++ ) {
      if ( domains[i].equals(thisDomain) ) {
        internalDomain = true;
        break;
      }
    }

    if (!internalDomain) isExternal = true;
    return isExternal;
  }

  /**
   *
   * @param argmap
   * @return
   * @throws Exception
   * TODO- this method is not Implemented, it will throw an Exception if there is a caller
   */
  public VDFArrayList possible_users(final Map argmap)
              throws Exception  {
    throw new Exception("VDFGroupImpl.possible_users is Not Implemented!!!");
  }

    /**
     *  Return true or false the group is "System Group"
     */

  public boolean is_system_group() throws DSException, DSWebException {
    String handle = ((DSGroup) dsobject).getHandle().toExternalForm();
    if ( (handle.equals(session.getDSSession().getDomainPrincipal(1001).toExternalForm())) ||
      (handle.equals(session.getDSSession().getDomainPrincipal(1002).toExternalForm())) ||
      (handle.equals(session.getDSSession().getDomainPrincipal(1003).toExternalForm())) ||
      (handle.equals(session.getDSSession().getDomainPrincipal(1006).toExternalForm())) ||
      (handle.equals(session.getDSSession().getDomainPrincipal(1007).toExternalForm())) ||
      (handle.equals(session.getDSSession().getDomainPrincipal(1004).toExternalForm())) ||
      (handle.equals(session.getDSSession().getDomainPrincipal(1005).toExternalForm())) ) {
    return true;
    } else {
      return false;
    }
  }
        
        
  

  /**
   * Return true or false if this group is a special category group
   * (domain principals 1002 and 1003)
   *
   */
  public boolean is_all_or_registered_user_group() throws DSException, DSWebException {
    String handle = ((DSGroup) dsobject).getHandle().toExternalForm();
    if ( (handle.equals(session.getDSSession().getDomainPrincipal(1002).toExternalForm())) ||
      (handle.equals(session.getDSSession().getDomainPrincipal(1003).toExternalForm())) ) {
    return true;
    } else {
      return false;
    }
  }
  
  /**
   * Return true or false if this group is a special category group
   * (domain principals 1002, 1003, 1006 and 1007)
   *
   */
  public boolean is_users_group() throws DSException, DSWebException {
    String handle = ((DSGroup) dsobject).getHandle().toExternalForm();
    if ( (handle.equals(session.getDSSession().getDomainPrincipal(1002).toExternalForm())) ||
      (handle.equals(session.getDSSession().getDomainPrincipal(1003).toExternalForm())) ||
            (handle.equals(session.getDSSession().getDomainPrincipal(1006).toExternalForm())) ||
      (handle.equals(session.getDSSession().getDomainPrincipal(1007).toExternalForm())) ) {
    return true;
    } else {
      return false;
    }
  }

  /**
   * Return true or false if this group is an Admin Group
   * (domain principals 1001, 1004 and 1005)
   *
   */
  public boolean is_admin_group() throws DSException, DSWebException {
    String handle = ((DSGroup) dsobject).getHandle().toExternalForm();
    if ( !(handle.equals(session.getDSSession().getDomainPrincipal(1001).toExternalForm())) &&
      !(handle.equals(session.getDSSession().getDomainPrincipal(1004).toExternalForm())) &&
      !(handle.equals(session.getDSSession().getDomainPrincipal(1005).toExternalForm())) ) {
    return false;
    } else {
      return true;
    }
  }



  /**
   *  Get url of group object handle
   *
   *  @return url of group object handle
   */
  public String get_url() throws DSException {
 try {
   // A DSException while handling a remote handle is logged and turns into an empty URL rather
   // than being thrown.
   if(handleIsRemote())
      return make_remote_url();
  } catch(DSException e1) {
    mLogger.error("VDFGroupImpl.get_url got this error dealing with a remote handle: " + e1.getClass().getName() + " with this message: " + e1.getMessage());
    return "";
  }
    DSHandle handle = dsobject.getHandle();
    String stringHandle = handle.toString();
    return session.getCommandBase() + "Services/" + stringHandle;
  }

   /**
   * Get members email address (text or html)
   *
   *
   * Receives the following information:
   * <li>delimiter:
   *
   * @param argmap
   */
  public String members_email_addresses(final Map argmap)
                    throws DSException, Exception {
    String delimiter = (String)argmap.get("delimiter");
    if(delimiter == null || delimiter.length() ==0)
      delimiter = ";";

    // recursively search through all possible email addresses in Users based Groups
    HashSet emailAddresses = new HashSet();
    HashSet alreadySeenGroups = new HashSet();

    // alreadySeenGroups is shared across the whole recursion so that nested or cyclic group
    // membership visits each group at most once. This group itself is not added first, so if it is
    // nested inside one of its own members it is walked a second time; duplicate addresses are
    // still dropped by the set.
    emailAddresses = recursiveEmailList((DSGroup)dsobject, emailAddresses, alreadySeenGroups);

    StringBuffer buf = new StringBuffer();

    Iterator iter = emailAddresses.iterator();
    int count = 0;

    String email ;

    // The addresses come from a HashSet, so their order in the output is not stable. The delimiter
    // goes only between entries, e.g. {a, b} gives "a;b", and an empty set gives "".
    while(iter.hasNext()) {
      email = (String) iter.next();
      buf.append(  (count++ > 0 ? delimiter : "") + email);
    }

    return buf.toString();
  }

   /**
   * 
   * @param group
   * @param emailAddress
   * @param alreadySeenGroups - contains a hash of members for the recursion to avoid going down some path already taken (as in groups inside groups)
   * @return the collected email addresses
   * @throws com.cymelia.docushare.DSException
   * @throws java.lang.Exception
   */
  private HashSet recursiveEmailList(DSGroup group, HashSet emailAddress, HashSet alreadySeenGroups)
     throws DSException, Exception {
     
    DSObjectIterator iter = group.getMembers(null);

    while(iter.hasNext()){
      DSObject obj = iter.nextObject();
      if ( obj instanceof DSGroup ) {
         if ( !alreadySeenGroups.contains(obj) ) {
            alreadySeenGroups.add(obj);
            recursiveEmailList((DSGroup)obj, emailAddress, alreadySeenGroups);
         }
      } else {
        // Every non-group member is cast to DSUser, so a member of any other type here would raise
        // ClassCastException.
        DSUser user = (DSUser)obj;

        String email = user.getEmail();
        // Null and empty addresses are skipped; since this is a set, the contains check adds
        // nothing beyond what add already does.
        if (email != null &&  email.length() >0 && !emailAddress.contains(email) ) {
           emailAddress.add(email);
        }
      }
    }
    return emailAddress;
  }


  /**
   * Return String either "owner" or "member" based on access level of current user to this list
   */
 public String getChangeMembership() throws  DSException, Exception {
 // The group is passed as its own principal with permission value 2, which is the same value
 // checkPermissions maps from "writeProperties"; when that check passes the result is "member",
 // otherwise "owner".
 boolean hasPermission = dsobject.checkPermissions( (DSPrincipal) dsobject, 2 );
   if (hasPermission) return "member";
   return "owner";
 }


  public boolean checkPermissions(Map args) throws DSWebException, Exception {
  String permissionString =  (String)args.get("permissions");
    if (permissionString == null)  {
      throw new VDFInvalidArgumentException("permissions", null);
    }
  int permissions = 0;
    // Each name maps to one permission value; any unrecognised name falls through to 8 and is not
    // rejected.
    if (permissionString.equals("manage") ) {
      permissions = 1;
    } else
    if (permissionString.equals("writeContent")) {
      permissions = 16;
    } else
    if (permissionString.equals("writeProperties")) {
      permissions = 2;
    } else
    if (permissionString.equals("readContent")) {
      permissions = 32;
    } else
    if (permissionString.equals("readProperties")) {
      permissions = 4;
    } else
    if (permissionString.equals("readHistory")) {
      permissions = 64;
    } else {
      permissions = 8;
    }
    return dsobject.checkPermissions(permissions);
  }

  public boolean has_size() {
    return true;
  }

  public long size() throws DSException {
    return num_children();
  }

  public void setCachedSize(int size) {
    this.cachedSize = size;
  }

  /**
   * Groups always report zero parents here.
   */
  public  int num_parents() throws DSException {
    return 0;
  }


  public boolean hasAssociatedCollection() throws DSWebException,  DSException {
    boolean returnFlag = false;
  if (((DSGroup) dsobject).getAssociatedCollection(DSSelectSet.NO_PROPERTIES) != null)
    returnFlag = true;
    return returnFlag;
  }

  public DSCollection getAssociatedCollection() throws DSException, DSWebException {
    return ((DSGroup) dsobject).getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
  }


  /**
   * This method Returns the complete list of members in this group, and it is more of a complete list than the members method
   * it returns a VDFSimpleObject which contains a VDFUser object and an association array about its ACL discction for this User
   */
  public VDFArrayList getMembersWithAcl()   throws DSException, DSWebException {
  VDFArrayList list = new VDFArrayList();// this is the return object
  DSGroup group = (DSGroup)dsobject;
  AclDataSet dataset = getAclDataSet();
  AclDataSet.AclEntry[] entries = dataset.getAclEntries();
  // Map<DSHandle, AclDataSet.AclEntry>
  HashMap aclMap = new HashMap();


  for(int i = 0; i < entries.length; ++i) {
      aclMap.put(entries[i].principal, entries[i]);
  }

    String memberargs[] = new String[] {"title", "last_name", "first_name",
              "username", "userLevel", "User.domain", "last_whats_new",
              "modified_date", "email"};

  DSSelectSet dsSet = new DSSelectSet(memberargs);

  DSObjectIterator memberIter = null;
  // Groups 1002 and 1003 are not listed from stored membership: every User instance is enumerated
  // instead, 1006 lists users whose userLevel is "minimum", and 1007 lists users of every level
  // except "anonymous" and "minimum". All other groups use their own member list.
  if (group.getHandle().equals(session.getDSSession().getDomainPrincipal(1002)) ||  group.getHandle().equals(session.getDSSession().getDomainPrincipal(1003))  ) {
    memberIter = session.getDSSession().instances("User", dsSet);
  } else if (group.getHandle().equals(session.getDSSession().getDomainPrincipal(1006))) {
    memberIter = session.getDSSession().instances("User", dsSet, "userLevel", "minimum");
 } else if (group.getHandle().equals(session.getDSSession().getDomainPrincipal(1007))) {
   String allUserLevels[] = DSUserLevels.getUserLevels();
   // The array is sized for exactly two excluded levels. If getUserLevels() returned either
   // "anonymous" or "minimum" more or less than once, j would not match this length and the loop
   // would overrun or leave null slots.
   String noReadonlyLevels[] = new String[allUserLevels.length - 2];
   int j = 0;
   for (int i = 0; i < allUserLevels.length; i++) {
        if("anonymous".equals(allUserLevels[i]) ||
           "minimum".equals(allUserLevels[i])) {

        } else {
            noReadonlyLevels[j++] = allUserLevels[i];
        }
    }

    memberIter = session.getDSSession().instances("User",
                             dsSet,
                             "userLevel",
                             noReadonlyLevels);

 } else {
   memberIter = group.getMembers(dsSet);
 }

 // The owner is fetched once before the loop; only members of type User can be flagged as owner,
 // other member types always get isOwner FALSE.
 DSHandle ownerHandle = dsobject.getOwner(DSSelectSet.NO_PROPERTIES).getHandle();

 while(memberIter.hasNext()) {
   DSObject member = memberIter.nextObject();
   DSHandle memberHandle = member.getHandle();

   // skip the superuser when listing the members of group 1003
   if (group.getHandle().equals(session.getDSSession().getDomainPrincipal(1003)) && memberHandle.equals(session.getDSSession().getDomainPrincipal(1))) continue;
   
   VDFSimpleObject obj = new VDFSimpleObject();
   obj.put("object", session.getVDFObject(member));
   if ( !member.isTypeOf("User")) {
          obj.put("isOwner", Boolean.FALSE);
   } else {
           obj.put("isOwner",
                      (memberHandle.equals(ownerHandle) ? Boolean.TRUE
                                     : Boolean.FALSE));
      }
       // Members with no ACL entry on this group get FALSE for every permission flag below.
       AclDataSet.AclEntry acl  = (AclDataSet.AclEntry) aclMap.get(memberHandle);
      // Search.
      obj.put("isSearcher", (acl != null && acl.hasSearchPermission()
                ? Boolean.TRUE : Boolean.FALSE));
       // ContentReader.
      obj.put("isContentReader",(acl != null && acl.hasReadContentPermission()
                ? Boolean.TRUE : Boolean.FALSE));
      // PropertiesReader.
      obj.put("isPropertiesReader", (acl != null
                && acl.hasReadPropertiesPermission() ? Boolean.TRUE
                        : Boolean.FALSE));
      // HistoryReader.
      obj.put("isHistoryReader", (acl != null
                && acl.hasReadHistoryPermission() ? Boolean.TRUE
                   : Boolean.FALSE));
      // ContentWriter.
      obj.put("isContentWriter", (acl != null
                && acl.hasWriteContentPermission() ? Boolean.TRUE
                       : Boolean.FALSE));
      // PropertiesWriter.
      obj.put("isPropertiesWriter", (acl != null
                && acl.hasWritePropertiesPermission() ? Boolean.TRUE
                     : Boolean.FALSE));
      // Manager.
      obj.put("isManager", (acl != null && acl.hasManagePermission()
                ? Boolean.TRUE : Boolean.FALSE));
      list.add(obj);   
  }

  // Sorting happens after all entries are built, so the order of the member iterator does not
  // matter.
  Collections.sort(list, new AclUserGroupComparator(session.getDSSession().getLocale()));
  return list;
}

  /**
   * Get the full name of the group (including domain)
   *
   * @return the full name of the group
  */
  public String getFullName() throws DSException {
      return GenericUtil.getFullName((DSGroup) dsobject, dssession);
  }

  /**
   * Get the full name of the group (including domain) for the contacts
   * choosers
   *
   * @return the full name of the group
  */
  public String getFullNameChoosers() throws DSException {
      return getFullName();
  }

  /**
   * Get the full name of the group (including domain) without the
   * user level
   *
   * @return the full name of the group
  */
  public String getFullNameNoUserLevel() throws DSException {
      return getFullName();
  }


}
