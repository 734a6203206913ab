/*
 * Holds one access-control entry, which pairs a principal handle with an int permission mask, and
 * answers bit tests on that mask. The four low bits are tested with literal masks and named by
 * toString, while the other has-methods test DSPermission constants. equals and hashCode both use
 * the principal and the mask, so two entries match only when both agree.
 */
package com.cymelia.docushare;

import java.io.Serializable;

/**
* This is a simple structure to hold information about an ACL entry:
* namely, the principal's DSHandle and the permissions that
* principal has.
*/
public final class DSAclEntry
    implements Serializable
{
  static final long serialVersionUID = 9137638279465878417L;

  public final DSHandle principal;
  public int permissions;

  /**
   * Rejects a null principal here, because equals and hashCode call methods on it without checking
   * for null.
   */
  public DSAclEntry(DSHandle userOrGroup, int permMask) {
    if (userOrGroup == null)
      throw new NullPointerException();
    this.principal = userOrGroup;
    this.permissions = permMask;
  }

  public boolean hasManagePermission() {
    return (this.permissions & 1) != 0;
  }

  public boolean hasWritePermission() {
    return (this.permissions & 2) != 0;
  }

  public boolean hasReadPermission() {
    return (this.permissions & 4) != 0;
  }
  
  public boolean hasSearchPermission() {
    return (this.permissions & 8) != 0;
  }

  public boolean hasReadObjectPermission() {
    return (this.permissions & DSPermission.ReadObject) != 0;
  }

  public boolean hasReadLinkedPermission() {
    return (this.permissions & DSPermission.ReadLinked) != 0;
  }

  public boolean hasReadHistoryPermission() {
    return (this.permissions & DSPermission.ReadHistory) != 0;
  }

  public boolean hasWriteObjectPermission() {
    return (this.permissions & DSPermission.WriteObject) != 0;
  }

  public boolean hasWriteLinkedPermission() {
    return (this.permissions & DSPermission.WriteLinked) != 0;
  }
  
  /**
  * Show the ACL entry as a string in the format:
  * <principal-string>':' <permission-name> *(', ' <permission-name>)
  */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(this.principal);
    sb.append(": ");
    // Tracks whether a separator is needed, so commas appear only between names. A mask of 0
    // yields just the principal followed by ": ".
    boolean firstPerm = true;

    if ((this.permissions & 1) != 0) {
      if (firstPerm)
        firstPerm = false;
      else
        sb.append(", ");
      sb.append("Manage");
    }

    if ((this.permissions & 2) != 0) {
      if (firstPerm)
        firstPerm = false;
      else
        sb.append(", ");
      sb.append("Write");
    }

    if ((this.permissions & 4) != 0) {
      if (firstPerm)
        firstPerm = false;
      else
        sb.append(", ");
      sb.append("Read");
    }
    
    if ((this.permissions & 8) != 0) {
      if (firstPerm)
        firstPerm = false;
      else
        sb.append(", ");
      sb.append("Search");
    }

    // Clears the four named low bits and keeps the rest, which are printed in binary. For a mask
    // of 21 the output is the principal followed by ": Manage, Read, 10000".
    int otherPerms = this.permissions & ~0xf;
    if (otherPerms != 0) {
      if (firstPerm)
        firstPerm = false;
      else
        sb.append(", ");
      sb.append(Integer.toBinaryString(otherPerms));
    }

    return sb.toString();
  }

  public int hashCode() {
    // Equal entries share the same principal and mask, so this product stays consistent with
    // equals.
    return this.principal.hashCode() * this.permissions;
  }

  public boolean equals(Object o) {
    if (!(o instanceof DSAclEntry))
      return false;
    DSAclEntry ae = (DSAclEntry) o;
    return (this.principal.equals(ae.principal) &&
        this.permissions == ae.permissions);
  }
}
