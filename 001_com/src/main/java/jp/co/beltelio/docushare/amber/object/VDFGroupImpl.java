/*
 * Wraps a DocuShare group for the template layer: members are read from the wrapped DSGroup and
 * turned into VDF lists, optionally filtered by type, sorted, reversed and paged, and children and
 * num_children reuse them so a group can be listed like a collection. Membership questions such as
 * containment, index range, modified and possible members combine the group with link data sets
 * from the base class. Several predicates classify the group by comparing its handle with fixed
 * domain principals. getMembersWithAcl joins members with the group's ACL entries into flag
 * records. A size stored through setCachedSize replaces the live member count in num_children and
 * size.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPermission;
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
 *  This represents a DocuShare group. Its members are exposed as the group's children,
 *  so a group can be listed like a collection.
 */
public class VDFGroupImpl extends VDFPrincipalImpl implements VDFGroup, jp.co.beltelio.docushare.amber.object.Sizeable {


	/**
	 * -1 means no size has been stored, so num_children asks the group for its live member count;
	 * any other value is returned as is.
	 */
	private int cachedSize = -1;

    public VDFGroupImpl(DSGroup dsgroup, VDFSession session) throws DSWebException {
        super(dsgroup, session);
    }
    public String domain() throws DSWebException, DSException {
        return ((DSGroup)dsobject).getDomain();
    }

    public VDFArrayList members() throws DSWebException, DSException {
        DSObjectIterator iterator = ((DSGroup)dsobject).getMembers(null);
        return createList(iterator);
    }

    /**
     * Reads four optional string arguments: "type", "sort_by", "reversed" and "offset". Without
     * sort_by the locale's default property comparator is used; an unknown sort_by makes
     * getComparator return null, which is reported as an invalid argument before any members are
     * fetched.
     */
    public VDFArrayList members(Map argmap) throws DSWebException, DSException {
        String typeArg = (String)argmap.get("type");
        String sortBy = (String)argmap.get("sort_by");
        Comparator comparator = null;
        if (sortBy == null || sortBy.length() == 0) {
            comparator = VDFObjectImpl.PropComparator.getDefaultInstance(session.getLocale());
        } else {
            comparator = getComparator(sortBy);
        }
        if (comparator == null) {
            throw new VDFInvalidArgumentException("sort_by", sortBy);
        }
        String reversed = (String)argmap.get("reversed");
        // Only the exact strings "true" and "1" reverse the order; "TRUE" or "yes" leave it
        // unchanged.
        if (reversed != null && (reversed.equals("true") || reversed.equals("1")))
            comparator = new VDFObjectImpl.ReverseComparator(comparator);
        DSObjectIterator iterator = ((DSGroup)dsobject).getMembers(null);
		String offsetArg = (String)argmap.get("offset");
        // With an offset the list is paged, with the page length taken from the configured items
        // per page; for example, offset "20" and 10 items per page asks createList for the members
        // from position 20 onward, at most 10 of them. Without an offset every matching member is
        // returned.
        if (offsetArg != null) {
			int offset;
			try {
				offset = Integer.parseInt(offsetArg);
			} catch (NumberFormatException e) {
				throw new VDFInvalidArgumentException("offset", offsetArg);
			}
			int size = config.getNumItemsParPage();
			return createList(iterator, typeArg, comparator, offset, size, session);
		}else{
			return createList(iterator, typeArg, comparator, session);
		}
    }

    public VDFArrayList children() throws DSWebException, DSException {
    	return members();
	}

    public VDFArrayList children(Map argmap) throws DSWebException, DSException {
		return members(argmap);
	}

    public int num_members() throws DSException {
        return ((DSGroup) dsobject).getMemberCount();
    }

	/**
	 * Lets a caller that already knows the count avoid a server call; size() goes through here
	 * too, so both report the cached value once it is set.
	 */
	public int num_children() throws DSException {
		if(cachedSize!=-1){
			return cachedSize;
		}else{
			return num_members();
		}
	}

    /**
     * Returns the modified membership link nodes that are not yet current members, i.e. candidates
     * for adding.
     */
    public VDFArrayList modified_members() throws DSWebException, DSException {
        VDFArrayList addCandidateList = new VDFArrayList();

        VDFArrayList list = getModifiedLinkNodes("membership");
        DSObjectIterator iter = dsobject.getDestinations("membership", 1,null);

        //# create the list of the current members' handles.
        List members = new ArrayList();

        while ( iter.hasNext() ) {
            DSObject dsobj = iter.nextObject();
            // Handles are stored in external string form so that contains() below compares them by
            // string equality with the node's handle().
            members.add( dsobj.getHandle().toExternalForm() );
        }

        //# keep only the modified nodes that are not members yet.
        for(int i=0; i < list.size(); i++) {
            VDFObject vdfobj = (VDFObject)list.get(i);

                if ( !members.contains(vdfobj.handle() ) ) {
                    addCandidateList.add(vdfobj);
                }
        }

        return addCandidateList;
    }

    public VDFArrayList possible_members(Map argmap) throws DSWebException, DSException {
        // Defaults apply when an argument is absent: offset 0 and size 100000, which in practice
        // means one page holding all possible members.
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, 100000);
        LinkDataSet dataset = getLinkDataSet("membership");
        return createPossiblesList(dataset, offset, size);
    }

    public int num_possible_members() throws DSWebException, DSException {
        LinkDataSet dataset = getLinkDataSet("membership");
 		return dataset.getSizeOfPossibles();
    }

    public String member_search_string() throws DSWebException, DSException {
        return getSearchString("membership");
    }

	/**
	 * An absent or empty "index" checks index 0, and so does an unparsable one. With 3 members,
	 * index 2 gives true, while 3 or -1 give false.
	 */
	public boolean has_member(Map argmap) throws DSException, DSWebException {
		int index = 0;
		String indexStr = (String)argmap.get("index");

		if (indexStr == null || indexStr.equals("")) {
			return hasMember(index);
		}

		try {
			index = Integer.parseInt(indexStr);
		} catch (NumberFormatException e) {
			// an unparsable index falls back to 0
		}
		return hasMember(index);
	}

	private boolean hasMember(int index) throws DSException{
		// The index counts as a member position only when it lies in the half-open range from 0 to
		// the member count; with no members every index gives false.
		if (0 <= index && index < num_members()) {
			return true;
		} else {
			return false;
		}
	}

    public boolean containsMember(DSPrincipal principal) throws DSException {
         return ((DSGroup) dsobject).containsMember(principal);
    }

    /**
     * Prints the login principal's membership result to standard output, then asks the group again
     * for the value it returns.
     */
    public boolean containsMember() throws DSException  {
        System.out.println("getLoginPrincipal is a member of group "+dsobject.getHandle()+
                        " returns "+
                        ((DSGroup) dsobject).containsMember( session.getLoginPrincipal()));
        return ((DSGroup) dsobject).containsMember( session.getLoginPrincipal());
    }

    /**
     * Looks for this group among the login principal's groups, fetched with only the title
     * property, matching by equal toString() text; the iterator is closed on both the found and
     * the not-found paths.
     */
    public boolean isPrincipalAMember() throws DSException {
        /** Get the groups that the login principal belongs to **/                
        DSObjectIterator iterator = ((DSPrincipal)session.getLoginPrincipal()).getGroups(
                 new DSSelectSet("title"));
        
        /* loop through these group and see if the title matches */
        while (iterator.hasNext()) {
           DSObject obj = iterator.nextObject();
           if (dsobject.toString().equals(obj.toString())) {
               iterator.close(); // just in case
               return(true);
           }
        } 
        iterator.close(); // just in case       
        return(false);

    }

    /**
     * The group is external when its domain matches none of the server's internal domain names. A
     * null domain never equals any entry, so it also counts as external.
     */
    public boolean is_external_group() throws DSException, DSWebException  {
      boolean isExternal = false;
      boolean internalDomain = false;
      String thisDomain = ((DSGroup)dsobject).getDomain();
      String[] domains = session.getDSSession().getServer().getInternalDomainNames();
      for(int i = 0; i < domains.length; i++) {
          if(domains[i].equals(thisDomain)) {
              internalDomain = true;
              break;
          }
      }
      if (!internalDomain) isExternal = true;
        return(isExternal);

    }

    public VDFArrayList possible_users(Map argmap) throws Exception {
        throw new Exception("VDFGroupImpl.possible_users is Not Implemented!!!");
    }

    /**
     *  This method returns a boolean to determine if this group is
     *  a DocuShare system group or not.
     */
    public boolean is_system_group() throws DSException, DSWebException  {
        String handle = dsobject.getHandle().toExternalForm();
        // True when the handle's external form equals that of any of seven fixed domain
        // principals. This set is exactly the union of the four checked by is_users_group and the
        // three checked by is_admin_group. The && chain stops at the first match, so each
        // principal is looked up only until one matches.
        if (!handle.equals(session.getDSSession().getDomainPrincipal(1001).toExternalForm()) &&
            !handle.equals(session.getDSSession().getDomainPrincipal(1002).toExternalForm()) &&
            !handle.equals(session.getDSSession().getDomainPrincipal(1003).toExternalForm()) &&
            !handle.equals(session.getDSSession().getDomainPrincipal(1006).toExternalForm()) &&
            !handle.equals(session.getDSSession().getDomainPrincipal(1007).toExternalForm()) &&
            !handle.equals(session.getDSSession().getDomainPrincipal(1004).toExternalForm()) &&
            !handle.equals(session.getDSSession().getDomainPrincipal(1005).toExternalForm())) {
                return false;
        }
        return true;
    }

    /**
     * This method returns true if the group is a user DocuShare
     * system group (everyone or registered users).
     */
    public boolean is_all_or_registered_user_group() throws DSException, DSWebException {
        String handle = dsobject.getHandle().toExternalForm();
        // Checks two of the principals from is_system_group; is_users_group extends this pair with
        // two more.
        if (!handle.equals(session.getDSSession().getDomainPrincipal(1002).toExternalForm()) &&
            !handle.equals(session.getDSSession().getDomainPrincipal(1003).toExternalForm())) {
                return false;
        }
        return true;
    }

    /**
     * This method returns true if the group is a user DocuShare
     * system group (everyone or registered users or all managers or registered
     * managers).
     */
    public boolean is_users_group() throws DSException, DSWebException {
        String handle = dsobject.getHandle().toExternalForm();
        if (!handle.equals(session.getDSSession().getDomainPrincipal(1002).toExternalForm()) &&
            !handle.equals(session.getDSSession().getDomainPrincipal(1003).toExternalForm()) &&
            !handle.equals(session.getDSSession().getDomainPrincipal(1006).toExternalForm()) &&
            !handle.equals(session.getDSSession().getDomainPrincipal(1007).toExternalForm())) {
                return false;
        }
        return true;
    }

    /**
     * This method returns true if the group is one of
     * the system admin groups.
     */
    public boolean is_admin_group() throws DSException, DSWebException {
        String handle = dsobject.getHandle().toExternalForm();
        if (!handle.equals(session.getDSSession().getDomainPrincipal(1001).toExternalForm()) &&
            !handle.equals(session.getDSSession().getDomainPrincipal(1004).toExternalForm()) &&
            !handle.equals(session.getDSSession().getDomainPrincipal(1005).toExternalForm())) {
                return false;
        }
        return true;
    }

    /**
     * This method returns the link to this object formatted as a URL.
     * @return the link for this object
     */
    public String get_url() throws DSException {
        try {
            // A remote handle gets its URL from make_remote_url. A DSException while resolving it
            // is logged and turns into an empty string instead of propagating.
            if (handleIsRemote())
                return make_remote_url();
        } catch (DSException e) {
            mLogger.error("VDFGroupImpl.get_url got this error dealing with a remote handle: "
                + e.getClass().getName() + " with this message: " + e.getMessage());
            return "";
        }
        DSHandle dsHandle = dsobject.getHandle();
        String handle = dsHandle.toString();
        // For a local handle the result is the session's command base followed by "Services/" and
        // the handle's string form, so a base B and handle H give B + "Services/" + H.
        return session.getCommandBase() + "Services/" + handle;
    }

    /**
     * Return a list of the email addresses of the group's members.
     * @param Map - containing the delimter to use for separating email addresses
     * @return String list of email addresses
     * @exception Exception if an error occurs.
     */
    public String members_email_addresses(Map argmap) throws DSException, Exception {
        // A missing or empty "delimiter" falls back to ";".
        String delimiter = (String)argmap.get("delimiter");

        // default delimiter
        if( delimiter == null || delimiter.length() == 0 ) {
            delimiter = ";";
        }

        // A HashSet removes duplicate addresses across nested groups but keeps no order, so the
        // joined string's order is not fixed between calls.
        HashSet emailAddresses = new HashSet();
        HashSet alreadySeenGroups = new HashSet();
        emailAddresses = recursiveEmailList( (DSGroup)dsobject, emailAddresses, alreadySeenGroups );
        StringBuffer buf = new StringBuffer();

        Iterator iter = emailAddresses.iterator();
        int count = 0;
        while( iter.hasNext() ) {
            String email = (String)iter.next();
            // The delimiter goes only between entries: two addresses x and y give "x;y", and a
            // group with no addresses gives "".
            buf.append( count++ > 0 ? delimiter : "");
            buf.append( email );
        }
        return buf.toString();
    }

// Worker method for members_email_addresses(). Main reason
// for doing this as a worker method is to allow recursion
// model. Each level of recursion will have access to the
// HashSet instance generated at the top level.
// The method will recurse for subgroups and add individial email
// addresses.
// The recursion over subgroups terminates when either there are
// no more subgroups or when the subgroup has previously been
// scanned.
// alreadySeenGroups is used to prevent FATAL INFINITE RECURSION
    private HashSet recursiveEmailList( DSGroup group, HashSet emailAddress, HashSet alreadySeenGroups )
        throws DSException, Exception
    {
        DSObjectIterator iter = group.getMembers(null);
        while( iter.hasNext() ) {
            DSObject obj = iter.nextObject();

            if( obj instanceof DSGroup ) {
                // The top-level group is not put in alreadySeenGroups first. If a subgroup lists
                // it, it is scanned once more, then marked seen, which ends the cycle.
                if( !alreadySeenGroups.contains(obj) ) {
                    alreadySeenGroups.add( obj );
                    recursiveEmailList( (DSGroup)obj, emailAddress, alreadySeenGroups );
                }
            } else {
                //# must be a user
                DSUser user = (DSUser)obj;
                String email = user.getEmail();

                // Members whose email is null or empty add nothing to the result.
                if( email != null && email.length() > 0 && !emailAddress.contains( email ) ) {
                    emailAddress.add( email );
                }
            }
        }
        return emailAddress;
    }


    // return the string description of the permission level required
    // to modify group membership
    public String getChangeMembership()  throws DSException, Exception
    {
        // Returns "member" when the permission check passes and "owner" otherwise.
        boolean hasPermission = dsobject.checkPermissions( (DSPrincipal)dsobject, 2 );
        if (hasPermission)
        {
            return("member");
        }
        else
            return ("owner");
    }

    // return true if has permission specified by name in arglist
    public boolean checkPermissions(Map args)  throws DSWebException, Exception
    {
        // A missing "permissions" argument is rejected. Any unrecognised name, including an empty
        // string, falls through to the Search permission.
        String permissionString = (String) args.get("permissions");
        if (permissionString == null) {
            throw new VDFInvalidArgumentException("permissions", null);
        }
        int permissions = 0;
        if (permissionString.equals("manage")) {
            permissions = DSPermission.Manage;
        } else if (permissionString.equals("writeContent")) {
            permissions = DSPermission.WriteLinked;
        } else if (permissionString.equals("writeProperties")) {
            permissions = DSPermission.WriteObject;
        } else if (permissionString.equals("readContent")) {
            permissions = DSPermission.ReadLinked;
        } else if (permissionString.equals("readProperties")) {
            permissions = DSPermission.ReadObject;
        } else if (permissionString.equals("readHistory")) {
            permissions = DSPermission.ReadHistory;
        } else {
            permissions = DSPermission.Search;
        }
        return dsobject.checkPermissions(permissions);
    }

    /*** VDFSizeable Methods***/
	public boolean has_size() {
		// Groups always report a size, which comes from num_children.
		return true;
	}

	public long size() throws DSException {
		return num_children();
	}

	/**
	 * Passing -1 clears the cached value and restores the live member count.
	 */
	public void setCachedSize(int size){
		cachedSize = size;
	}

	public int num_parents() throws DSException {
		// Groups report no parents.
		return 0;
	}

    public boolean hasAssociatedCollection() throws DSWebException, DSException {
    	DSCollection collection = ((DSGroup)dsobject).getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
		if (collection != null) {
			return true;
		} else {
			return false;
		}
    }

	public DSCollection getAssociatedCollection() throws com.cymelia.docushare.DSException, DSWebException {
		return ((DSGroup)dsobject).getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
	}


    /**
     * Builds one record per member holding the member's VDF object plus Boolean flags for
     * ownership and for each ACL permission. It indexes ACL entries by principal handle so each
     * member's entry is found with one map lookup.
     */
    public VDFArrayList getMembersWithAcl() throws DSException, DSWebException {
        VDFArrayList list = new VDFArrayList();
        DSGroup group = (DSGroup) dsobject;
        AclDataSet dataset = getAclDataSet();
        AclDataSet.AclEntry[] entries = dataset.getAclEntries();
        HashMap aclMap = new HashMap();
        for (int i = 0; i < entries.length; i++) {
            aclMap.put(entries[i].principal, entries[i]);
        }
        // The selected properties are fetched with every member, so the records and the sort below
        // can read names, level and email without further round trips.
        DSSelectSet dsSet =
            new DSSelectSet(new String[]{"title", "last_name", "first_name", "username",
                                         "userLevel", "User.domain",
                                         "last_whats_new", "modified_date", "email"});
        DSObjectIterator memberIter = null;
        //Select the users belonging to this group
        if (group.getHandle().equals(session.getDSSession().getDomainPrincipal(1003)) ||
                group.getHandle().equals(session.getDSSession().getDomainPrincipal(1002))   ) {
            memberIter = session.getDSSession().instances("User", dsSet);
        } else if ( group.getHandle().equals(session.getDSSession().getDomainPrincipal(1006)) ) {
            memberIter = session.getDSSession().instances("User", dsSet, "userLevel", "minimum");
        } else if ( group.getHandle().equals(session.getDSSession().getDomainPrincipal(1007)) ) {
            String[] allUserLevels = DSUserLevels.getUserLevels();
            //Remove "anonymous" and "minimum" level permission. only registered members can own.
            String[] noReadonlyLevels = new String[allUserLevels.length-2];
            int j = 0;
            for ( int i = 0; i < allUserLevels.length; i++ ) {
                if ( !("anonymous".equals(allUserLevels[i]) ||
                	  "minimum".equals(allUserLevels[i]))) {
                    noReadonlyLevels[j++] = allUserLevels[i];
                }
            }
            memberIter = session.getDSSession().instances("User", dsSet, "userLevel", noReadonlyLevels);
        } else {
            //Contain any principal
            memberIter = group.getMembers(dsSet);
        }

        // The owner is resolved once before the loop. Only User members can be flagged as owner,
        // by handle equality with it.
        DSHandle ownerHandle = dsobject.getOwner(DSSelectSet.NO_PROPERTIES).getHandle();
        while (memberIter.hasNext()) {
           DSObject member = memberIter.nextObject();
           DSHandle memberHandle = member.getHandle();
           if ( group.getHandle().equals(session.getDSSession().getDomainPrincipal(1003)) &&
               memberHandle.equals(session.getDSSession().getDomainPrincipal(1))) {
                   //Exclude 'anonymous' user from the registered users group because it is considered a member of all users group only.
                   continue;
           }
           VDFSimpleObject obj = new VDFSimpleObject();
           obj.put("object", session.getVDFObject(member));
           if ( !member.isTypeOf("User") ) {
               //Always have no owner for principals except for users
               obj.put("isOwner", Boolean.FALSE);
           } else {
               obj.put("isOwner", memberHandle.equals(ownerHandle) ? Boolean.TRUE : Boolean.FALSE);
           }
           // A member with no ACL entry gets false for every permission flag.
           AclDataSet.AclEntry acl = (AclDataSet.AclEntry)aclMap.get(memberHandle);
           obj.put("isSearcher", (acl != null && acl.hasSearchPermission()) ?
               Boolean.TRUE : Boolean.FALSE);
           obj.put("isContentReader", (acl != null && acl.hasReadContentPermission()) ?
               Boolean.TRUE : Boolean.FALSE);
           obj.put("isPropertiesReader", (acl != null && acl.hasReadPropertiesPermission()) ?
               Boolean.TRUE : Boolean.FALSE);
           obj.put("isHistoryReader", (acl != null && acl.hasReadHistoryPermission()) ?
               Boolean.TRUE : Boolean.FALSE);
           obj.put("isContentWriter", (acl != null && acl.hasWriteContentPermission()) ?
               Boolean.TRUE : Boolean.FALSE);
           obj.put("isPropertiesWriter", (acl != null && acl.hasWritePropertiesPermission()) ?
               Boolean.TRUE : Boolean.FALSE);
           obj.put("isManager", (acl != null && acl.hasManagePermission()) ?
               Boolean.TRUE : Boolean.FALSE);
           list.add(obj);
        }

        // Records are sorted with the DocuShare session's locale, not the VDF session's locale
        // used by members().
        Collections.sort(list, new AclUserGroupComparator(session.getDSSession().getLocale()));

        return list;
    }

	public String getFullName() throws DSException {
		// The name is computed by GenericUtil from the group and the shared session. The chooser
		// and no-user-level variants below return exactly the same text.
		return GenericUtil.getFullName((DSGroup) dsobject,dssession);
	}

	public String getFullNameChoosers() throws DSException {
		return this.getFullName();
	}

	public String getFullNameNoUserLevel() throws DSException {
		return this.getFullName();
	}
}
