package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.object.DSCollection;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * Group view used by page templates: membership listings and counts, candidate members, group kind
 * checks and naming.
 */
public interface VDFGroup extends VDFPrincipal, Sizeable
{
    /**
     * Returns the list of members
     * 
     * @return VDFArrayList
     */
    VDFArrayList members()
        throws DSWebException, DSException;
    
    /**
     * Returns the list of members - arguments version.
     * 
     * @return VDFArrayList
     */
    VDFArrayList members(Map argsmap)
        throws DSWebException, DSException;
    
    /**
     * Argument-free form of children(Map); what "children" holds besides members depends on the
     * implementation.
     */
    VDFArrayList children()
        throws DSWebException, DSException;
    
    /**
     * The argsmap carries template options to the implementation.
     */
    VDFArrayList children(Map argsmap)
        throws DSWebException, DSException;
    
    /**
     * Returns the number of members
     * 
     * @return int
     */
    int num_members()
        throws DSException;

    /**
     * Returns the number of children
     * 
     * @return int
     */
    int num_children()
        throws DSException;

    /**
     * Returns the list of pending members
     * 
     * @return VDFArrayList
     */
    VDFArrayList modified_members()
        throws DSWebException, DSException;
    
    /**
     * Returns a list of all possible new members for a group.
     * 
     * @return ArrayList
     */
    VDFArrayList possible_members(Map argsmap)
        throws DSWebException, DSException;
    
    /**
     * Returns the the encoded member search string to display in the search text box of 
     * the "Add member" dialog in collections.
     * 
     * @return string
     */    
    String member_search_string()
        throws DSWebException, DSException;
    
    /**
     * Returns the number of possible members
     * 
     * @return int
     */
    int num_possible_members()
        throws DSWebException, DSException;
    
    /**
     * Does the controller contain the object?
     * 
     * @return boolean
     */
    boolean has_member(Map argsmap)
        throws DSException, DSWebException;
    
    /**  
     * Is this an external group?
     *
     * @return boolean 
     **/
    boolean is_external_group()
        throws DSException, DSWebException;

    /**
     * Returns whether the given principal is a member of this group.
     * 
     * @param principal The principal to see if it's a member of this group
     * @return boolean
     */
    boolean containsMember(DSPrincipal principal)
        throws DSException;
    
    
    /**
     * Same as above for the login principal.
     * 
     * @return boolean
     */
    boolean containsMember()
        throws DSException;
    
    /**
     * Is this principal a member? 
     * 
     * @return boolean
     */
    boolean isPrincipalAMember()
        throws DSException;
    
    /**
     * Is the group a system group?
     * 
     * @return boolean
     */    
    boolean is_system_group()
        throws DSException, DSWebException;
    
    /**
     * Is the group one of the two special system-wide groups of All User or
     * Registered Users? 
     * 
     * @return boolean
     */
    boolean is_all_or_registered_user_group()
        throws DSException, DSWebException;
    
    /**
     * Is the group a users group?
     * 
     * @return boolean
     */
    boolean is_users_group()
        throws DSException, DSWebException;
    
    /**
     * Is the group an administrators group?
     * 
     * @return boolean
     */
    boolean is_admin_group()
        throws DSException, DSWebException;
    
    /**
     * Generate a list of possible users for a particular group.
     * 
     * @return ArrayList of VDFUser
     */
    VDFArrayList possible_users(Map argsmap)
        throws Exception;
    
    /**
     * Return the e-mail addresses of the members of the current group.
     * 
     * @return string
     */
    String members_email_addresses(Map argsmap)
        throws DSException, Exception;
    
    /**
     * Merely return the string for the rendering of the group change membership
     * 
     * @return string
     */    
    String getChangeMembership()
        throws DSException, Exception;
    
    /**
     * Returns whether the permissions given in argsmap are granted.
     * 
     * @return boolean
     */
    boolean checkPermissions(Map argsmap)
        throws DSWebException, Exception;
  
    /**
     * Return the domain name.
     * 
     * @return String
     */
    String domain()
        throws DSWebException, DSException;

    /**
     * Method for making decisions about what to render.  
     * 
     * @return boolean
     */
    boolean has_size();
    
    /**
     * Returns the number of members.
     * 
     * @return int
     */
    long size() throws DSException;

	/**
	 * Number of groups that list this group as a member.
	 */
	int num_parents() throws DSException;
	
	/**
	 * Check this before getAssociatedCollection to learn whether a collection exists.
	 */
	boolean hasAssociatedCollection() throws DSWebException, DSException;
	
	DSCollection getAssociatedCollection() throws DSException, DSWebException;

	/**
	 * Members listed together with their access-control details.
	 */
	VDFArrayList getMembersWithAcl() throws DSException, DSWebException;

	/**
	 * The three full-name forms differ only in formatting for use in choosers or without the user
	 * level; the formats are set by the implementation.
	 */
	String getFullName() throws DSException;
	
	String getFullNameChoosers() throws DSException;
	
	String getFullNameNoUserLevel() throws DSException;
}
