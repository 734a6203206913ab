package com.cymelia.docushare;

import com.cymelia.docushare.property.DSProperties;

/**
* A DSCreateCommandDesc provides information from a client portal about an object to be created (and
* database updated as a result) by a DSUpdatable.  This object represents an intention to create and
* contains all of the information needed to do so.
* <p>
* Members of this class are internal to the DocuShare implementation; this class provides the contract
* by which an implementation may communicate information to a DSUpdatable.
*/
public interface DSCreateCommandDesc {
  // Valid values for command types:
  public static final int CREATE_OBJECT_COMMAND = 1;
  /**
   * These values identify the kind of create request. Each descriptor should report exactly one of
   * them from getCommandType().
   */
  public static final int CREATE_GROUP_COMMAND = 2;
  public static final int CREATE_USER_COMMAND = 3;
  public static final int CREATE_DOCUMENT_COMMAND = 4;
  public static final int ADD_VERSION_COMMAND = 5;
  public static final int ADD_RENDITION_COMMAND = 6;
  public static final int CREATE_WORKSPACE_COMMAND = 7;
  public static final int REPLACE_DESTINATIONS_COMMAND = 8;
  public static final int ADD_DESTINATIONS_COMMAND = 9;


  /**
   * Returns one of the *_COMMAND constants above. Callers branch on it to decide which of the
   * other getters carry meaningful data.
   */
  public int                getCommandType();
  /**
   * An array, so one descriptor can hold several property prototypes for a single create request.
   */
  public DSProperties[]                getPrototypes();
  public String                getLinkType();
  public DSHandleProxy                getProxyParent();
  /**
   * REPLACE_DESTINATIONS_COMMAND and ADD_DESTINATIONS_COMMAND both work from this array. One
   * replaces the current destinations and the other adds to them.
   */
  public DSHandleProxy[]        getDestinations();
  public DSHandleProxy                getProxyMembershipGroup();
  public DSHandleProxy                getProxyOwner();
  /**
   * The version and rendition owners and ACLs are kept separate from the object's own, so each new
   * sub-object can get different ownership and permissions.
   */
  public DSHandleProxy                getProxyVersionOwner();
  public DSHandleProxy                getProxyRenditionOwner();
  public DSAclEntryProxy[]        getProxyACL();
  public DSAclEntryProxy[]        getProxyVersionACL();
  public DSAclEntryProxy[]        getProxyRenditionACL();
  public String                getDomain();
  public String                getUsername();
  public String                getPassword();
  public DSContentElement[]        getContentElements();
  public String                getContentType();

  // Used for return values:
  public DSHandleProxy[]        getReturnedProxyHandles();
}
