/*
 * Declares the access-control operations on a stored object: reading and changing its owner and
 * ACL entries, and asking what access a principal holds. Each changing method that has a
 * Background twin takes the same arguments plus a description string, and returns a
 * DSBackgroundJobID instead of void.
 */
package com.cymelia.docushare;

public interface DSAcl {

public boolean isOwner(DSLoginPrincipal principal) throws DSException;

public boolean isOwner() throws DSException;

public DSLoginPrincipal getOwner() throws DSException, DSAuthorizationException;

public void setOwner(DSLoginPrincipal principal) 
throws DSException, DSAuthorizationException;

public DSBackgroundJobID setOwnerBackground(DSLoginPrincipal principal, 
	String description)
throws DSException, DSAuthorizationException;


/**
 * Variant of setOwner that also takes an array of child names and an isCategory flag; its
 * background twin adds the description as the last argument.
 */
public void setOwner(DSLoginPrincipal principal, 
	String[] children, boolean isCategory)
throws DSException, DSAuthorizationException;

public DSBackgroundJobID setOwnerBackground(DSLoginPrincipal principal, 
	String[] children, boolean isCategory, String description)
throws DSException, DSAuthorizationException;

public DSAclEntry[] getAclEntries() 
throws DSException, DSAuthorizationException;


/**
 * Takes one full array of entries, unlike modifyAclEntries, which takes separate add and remove
 * arrays.
 */
public void replaceAclEntries(DSAclEntry[] aclentries, boolean throwIfOnLinks,
							boolean useOnLinks)
throws DSException, DSAuthorizationException;

public DSBackgroundJobID replaceAclEntriesBackground(DSAclEntry[] aclentries, 
						boolean throwIfOnLinks,
						boolean useOnlinks, String description)
throws DSException, DSAuthorizationException; 


public void modifyAclEntries(DSAclEntry[] add, DSAclEntry[] remove,
							 DSHandle[] aoHandles, boolean throwIfOnLinks,
							 boolean useOnlinks)
throws DSException, DSAuthorizationException; 
							 
public DSBackgroundJobID modifyAclEntriesBackground(DSAclEntry[] add, 
							 DSAclEntry[] remove, DSHandle[] aoHandles,
							 boolean throwIfOnLinks, 
							 boolean useOnlinks, String description)
throws DSException, DSAuthorizationException;

/**
 * Same as the five-argument form without the aoHandles array, and it has no background twin.
 */
public void modifyAclEntries(DSAclEntry[] add, DSAclEntry[] remove,
							 boolean throwIfOnLinks,
							 boolean useOnlinks)
throws DSException, DSAuthorizationException; 

public void removeAclEntries(DSHandle[] aoHandles, boolean throwIfOnLinks,
							 boolean useOnlinks)
throws DSException, DSAuthorizationException;


/**
 * The permission queries below declare only DSException, not DSAuthorizationException.
 */
public boolean checkPermissions(DSPrincipal who, int accessRequested)
throws DSException;
public boolean checkPermissions(int accessRequested)
throws DSException;
public boolean canManage()
throws DSException;
public boolean canWriteObject()
throws DSException;
public boolean canWriteLinked()
throws DSException;
public boolean canReadObject()
throws DSException;
public boolean canReadHistory()
throws DSException;
public boolean canReadLinked()
throws DSException;
public boolean canSearch()
throws DSException;


public int getPermissions(DSPrincipal who) throws DSException;
public int getPermissions(DSHandle printcipalToCheck) throws DSException;
public int getPermissions() throws DSException;



}
