package com.cymelia.docushare.db;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Data structure holding all of the information which may be returned by a DSFolder.getContents
*   query.  NOTE: many of these fields may be null.
*/
public class DbResultItem implements Serializable {
  static final long serialVersionUID = 3031144422336456253L;

  // for use if this is a result from a query
  private DSHandle handle = null;
  /**
   * Null until set by a constructor or setProperties(); toAscii() in DbXDBResultItem dereferences
   * it without a check.
   */
  private Map properties = null;
  private float score = 0;
  private DSHandle linkedFrom = null;
  private String linkType = null;
  /**
   * Transient, so a deserialized copy reads permissions as 0 regardless of what was set before
   * serialization.
   */
  private transient int permissions = 0;
  private long byteCount = 0;
  private int fileCount = 0;
  private int docCount = 0;
  /**
   * Transient, so searchOnly is false again after deserialization; there is no way to clear it
   * except by making a new item.
   */
  private transient boolean searchOnly = false;
  private String snippet = null;
  private DSPropDesc[] instancePropDescs = null;
  private DSContentElement[] ces = null;
  private DSAclEntry[] acl = null;
  private Map destsLinkedFrom = null;
  private Map sourcesLinkedTo = null;
    // link type -> integer count
  private Map sourceCounts = null;
  private Map destCounts = null;

  /** Constructor.  Use this for data gathered through a getContents()
  *   call
  */
  public DbResultItem(DSHandle handle, Map properties, float score, DSHandle linkedFrom, String linkType, int permissions) {
    // Every argument is stored as given, including nulls; equals() and hashCode() later
    // dereference handle, so it must not be null.
    this.handle = handle;
    this.properties = properties;
    this.score = score;
    this.linkedFrom = linkedFrom;
    this.linkType = linkType;
    this.permissions = permissions;
    this.fileCount = 0;
    this.byteCount = 0;
    this.searchOnly = false;
  }

  /** Constructor.  Use this for data gathered just through a getProperties() call.
  */
  public DbResultItem(DSHandle handle, Map properties) {
    // The second constructor has no link context, so linkedFrom and linkType stay null and such
    // items compare only on handle.
    this.handle = handle;
    this.properties = properties;
    this.score = 0;
    this.linkedFrom = null;
    this.linkType = null;
    this.permissions = 0;
    this.fileCount = 0;
    this.byteCount = 0;
    this.searchOnly = false;
  }

  /** Returns the result's handle
  * @see DSHandle
  * @return Handle identifying the result
  */
  public DSHandle getHandle() {
    return handle;
  }

  /** Returns a map of property names -> property values.
  * @return Map of property names -> property values.
  */
  public Map getProperties() {
    return properties;
  }

  /** Returns the match score for the result.
  * @return Match score for the result
  */
  public float getScore() {
    return score;
  }

  /** Returns the handle of the folder containing this result
  * @see DSHandle
  * @return the handle of the folder containing this result
  */
  public DSHandle getLinkedFrom() {
    return linkedFrom;
  }

  /** Returns the type of relationship between the parent folder and this result.
  * @return the type of relationship between the parent folder and this result
  */
  public String getLinkType() {
    return linkType;
  }

  /** Returns the user's permissions on this result.
  * @return the user's permissions on this result
  */
  public int getPermissions() {
    return permissions;
  }

  /** Returns the total size of all the result item's content elements
  * @return total size of all the result item's content elements
  */
  public long getByteCount() {
    return byteCount;
  }

  /** Returns the total number of content elements for this result item
  * @return total number of content elements for this result item
  */
  public int getFileCount() {
    return fileCount;
  }

  /** Returns the number of documents counted for this result item
  * @return number of documents counted for this result item
  */
  public int getDocCount() {
    return docCount;
  }

  /** Sets the number of documents counted for this result item
  */
  public void setDocCount(int docCount) {
    this.docCount = docCount;
  }

  /** Returns the relevant document snippet, if one was set.
  * @return result item's relevant document snippet
  */
  public String getSnippet() {
    return snippet;
  }

  /** Returns true if setSearchOnly() has been called on this result.
  * @return true only if this result was marked as search only
  */
  public boolean isSearchOnly() {
    return searchOnly;
  }

  /** Set the map of property names -> property values.
  */
  public void setProperties(Map properties) {
    this.properties = properties;
  }

  /** Sets the match score for this result.
  */
  public void setScore(float score) {
    this.score = score;
  }

  /** Sets the link "parent" of this result.
  */
  public void setLinkedFrom(DSHandle linkedFrom) {
    this.linkedFrom = linkedFrom;
  }

  /** Sets the link type of this result.
  */
  public void setLinkType(String linkType) {
    this.linkType = linkType;
  }

  /** Sets the user's permissions on the result.
  */
  public void setPermissions(int permissions) {
    this.permissions = permissions;
  }

  /** Sets the total size in bytes of this result item's content elements
  */
  public void setByteCount(long byteCount) {
    this.byteCount = byteCount;
  }

  /** Sets the total number of content elements for this result item
  */
  public void setFileCount(int fileCount) {
    this.fileCount = fileCount;
  }

  /** Sets the excerpt or snippet from the document which matches the search terms
  */
  public void setSnippet(String snippet) {
    this.snippet = snippet;
  }

  /** Marks this result as search only.
  */
  public void setSearchOnly() {
    this.searchOnly = true;
  }

  /** Returns the name and description of any properties this item instantiates.
  */
  public DSPropDesc[] getInstancePropDescs() {
    return this.instancePropDescs;
  }

  /** Sets the name and description of any properties this item instantiates.
  */
  public void setInstancePropDescs(DSPropDesc[] instancePropDescs) {
    this.instancePropDescs = instancePropDescs;
  }

  /** Returns the ContentElements of this result.
  * @see DSContentElement
  */
  public DSContentElement[] getContentElements() {
    return this.ces;
  }

  /** Sets the resulting folder's ContentElements.
  * @see DSContentElement
  */
  public void setContentElements(DSContentElement[] ces) {
    this.ces = ces;
  }

  /** Returns the ACL entries applied to this folder.
  */
  public DSAclEntry[] getAclEntries() {
    return this.acl;
  }

  /** Sets the resulting folder's ACLs.
  */
  public void setAclEntries(DSAclEntry[] acl) {
    this.acl = acl;
  }

  /** Returns the map of destinations linked from this result item, created empty on first access.
  */
  public Map getDestsLinkedFrom() {
    // Callers fill the returned map directly, so it is created here rather than returned as null;
    // the same instance is returned on every later call.
    if (destsLinkedFrom == null) {
      destsLinkedFrom = new HashMap();
    }
    return destsLinkedFrom;
  }

  /** Returns the map of sources linked to this result item, created empty on first access.
  */
  public Map getSourcesLinkedTo() {
    if (sourcesLinkedTo == null) {
      sourcesLinkedTo = new HashMap();
    }
    return sourcesLinkedTo;
  }

  /** Sets the source count for a single link type.
  */
  public void setSourceCount(String linkType, int count) {
    if (sourceCounts == null) {
      sourceCounts = new HashMap();
    }
    // A later call for the same link type replaces the earlier count; a null linkType is accepted
    // by HashMap as an ordinary key.
    sourceCounts.put(linkType, new Integer(count));
  }

  /** Returns the value passed into setSourceCount, or null if none was set.
  */
  public Integer getSourceCount(String linkType) {
    if (sourceCounts == null) {
      return null;
    }
    return (Integer)(sourceCounts.get(linkType));
  }

  /** Sets the destination count for a single link type.
  */
  public void setDestinationCount(String linkType, int count) {
    if (destCounts == null) {
      destCounts = new HashMap();
    }
    destCounts.put(linkType, new Integer(count));
  }

  /** Returns the value passed into setDestinationCount, or null if none was set.
  */
  public Integer getDestinationCount(String linkType) {
    if (destCounts == null) {
      return null;
    }
    return (Integer)(destCounts.get(linkType));
  }

  /** Drops the cached destination links and counts, so the next read fetches them again.
  */
  public void resetDestinations() {
    destsLinkedFrom = null;
    destCounts = null;
  }

  /** Drops the cached source links and counts, so the next read fetches them again.
  */
  public void resetSources() {
    sourcesLinkedTo = null;
    sourceCounts = null;
  }

  /** Drops the cached ACL entries, so the next read fetches them again.
  */
  public void resetACL() {
    acl = null;
  }

  /** Drops the cached properties, so the next read fetches them again.
  */
  public void resetProperties() {
    properties = null;
  }

  // compares handle, linkedFrom and linkType only; ignores score, snippet and properties
  @Override
  public boolean equals(Object obj) {
    // A null argument fails instanceof and returns false here before handle is touched.
    if (!(obj instanceof DbResultItem)) {
      return false;
    }
    // Throws NullPointerException if this item's handle is null.
    if (!handle.equals(((DbResultItem)obj).getHandle())) {
      return false;
    }

    // Two nulls match, a null against a non-null does not; linkType below follows the same rule.
    if (linkedFrom != null) {
      if (((DbResultItem)obj).getLinkedFrom() == null) {
        return false;
      }
      if (!linkedFrom.equals(((DbResultItem)obj).getLinkedFrom())) {
        return false;
      }      
    } else if (((DbResultItem)obj).getLinkedFrom() != null) {
      return false;
    }
    if (linkType != null) {
      if (((DbResultItem)obj).getLinkType() == null) {
        return false;
      }
      if (!linkType.equals(((DbResultItem)obj).getLinkType())) {
        return false;
      }
    } else if (((DbResultItem)obj).getLinkType() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // if there's a linkedfrom and linktype, combine them in an xor
    if (linkedFrom != null && linkType != null) {
      // XOR keeps equal items hashing equally because equal items have the same three fields. When
      // either link field is null only the handle is hashed, which is still consistent since equal
      // items share nulls.
      return handle.hashCode() ^ linkedFrom.hashCode() ^ linkType.hashCode();
    } else {
      return handle.hashCode();
    }
  }
}
