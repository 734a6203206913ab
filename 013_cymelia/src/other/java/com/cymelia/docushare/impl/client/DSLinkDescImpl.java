/*
 * Wraps one database link-descriptor record, together with the server it came from, behind the
 * link-descriptor interface. Most getters hand back a field of the record directly. The label
 * getters pass the link type, a source/destination flag and a locale on to the server. Identity is
 * the pair of link type and server: equals and hashCode look only at these, so two wrappers around
 * different records with the same link type on the same server compare equal.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.property.DSLinkDesc;

import java.util.Locale;

public class DSLinkDescImpl implements DSLinkDesc {
  //=======================================//

  private final DSServerImpl server;

  /**
   * Assigned only by the constructor in the shown code, so each wrapper keeps the record it was
   * built with.
   */
  private DbLinkDesc dblinkdesc;

  //=======================================//

  public DSLinkDescImpl(DSServerImpl server, DbLinkDesc dblinkdesc) {
    // Both arguments are required because every later method dereferences them without a further
    // null check.
    if ((server == null) || (dblinkdesc == null))
      throw new IllegalArgumentException();

    this.server = server;
    this.dblinkdesc = dblinkdesc;
  }

  //=======================================//

  public DbLinkDesc getDbLinkDesc() {
    return dblinkdesc;
  }

  // --------------------------------------------------------------------- //
  // EXTERNAL API: DSLINKDESC INTERFACE
  // --------------------------------------------------------------------- //

  public DSServer getServer() throws DSException {
    return server;
  }

  public String getLinkType() {
    return dblinkdesc.linkType;
  }

  /**
   * Returns the same link type as getLinkType.
   */
  public String getType() {
    return dblinkdesc.linkType;
  }

  public boolean isSystem() {
    return dblinkdesc.system;
  }

  public boolean isReadOnly() {
    return dblinkdesc.readOnly;
  }

  public boolean isRequiredBySource() {
    return dblinkdesc.requiredBySource;
  }

  public boolean hasMultiSources() {
    return dblinkdesc.multiSources;
  }

  public boolean hasMultiDestinations() {
    return dblinkdesc.multiDestinations;
  }

  /**
   * The record's own array is returned, so changes a caller makes to its elements are seen through
   * this descriptor.
   */
  public String[] getIndexablePropNames() {
    return dblinkdesc.indexablePropNames;
  }

  public boolean isAutoDeleteDestinations() {
    return dblinkdesc.autoDeleteDestinations;
  }

  public int getAutoInheritPermissions() {
    return dblinkdesc.autoInheritPermissions;
  }

  public int getAddToSourceACL() {
    return dblinkdesc.addToSourceACL;
  }

  public boolean isCascadeTraverse() {
    return dblinkdesc.cascadeTraverse;
  }

  public boolean isExported() {
    return dblinkdesc.export;
  }

  public boolean setsModified() {
    return dblinkdesc.setsModified;
  }

  public int getSourcePermissions() {
    return dblinkdesc.sourcePermissions;
  }

  public int getDestinationPermissions() {
    return dblinkdesc.destinationPermissions;
  }

  public boolean getIncludeInRecord() {
    return dblinkdesc.includeInRecord;
  }

  /**
   * The label comes from the server for this link type in the session's locale, so the session
   * must not be null here.
   */
  public String getLinkTypeLabel(DSSession session) throws DSException {
    return server.getLinkTypeLabel(dblinkdesc.linkType,
                                   session.getLocale());
  }

  /**
   * The session argument is not used; only the given locale chooses the label.
   */
  public String getLinkTypeLabel(DSSession session, Locale loc) throws DSException {
    return server.getLinkTypeLabel(dblinkdesc.linkType, loc);
  }

  public String getSourceLabel(DSSession session) throws DSException {
    // Passing true asks the server for the source-side label; the destination getters pass false
    // for the other side.
    return server.getLinkLabel(dblinkdesc.linkType, true,
                               session.getLocale());
  }

  public String getSourceLabel(DSSession session, Locale loc) throws DSException {
    return server.getLinkLabel(dblinkdesc.linkType, true, loc);
  }

  public String getDestinationLabel(DSSession session) throws DSException {
    return server.getLinkLabel(dblinkdesc.linkType, false,
                               session.getLocale());
  }

  public String getDestinationLabel(DSSession session, Locale loc) throws DSException {
    return server.getLinkLabel(dblinkdesc.linkType, false, loc);
  }

  //=======================================//

  public String toString() {
    return "["+dblinkdesc.linkType+": "+
           "sys="+dblinkdesc.system+
           ",reqBySrc="+dblinkdesc.requiredBySource+
           ",multiSrc="+dblinkdesc.multiSources+
           ",multiDest="+dblinkdesc.multiDestinations+
           ",autoDelDest="+dblinkdesc.autoDeleteDestinations+
           ",autoInherit="+dblinkdesc.autoInheritPermissions+
           ",addToSrc="+dblinkdesc.addToSourceACL+
           ",cascadeTrv="+dblinkdesc.cascadeTraverse+
           ",export="+dblinkdesc.export+
           ",setsMod="+dblinkdesc.setsModified+
           ",srcPerm="+dblinkdesc.sourcePermissions+
           ",destPerm="+dblinkdesc.destinationPermissions+
           ",includeInRecord="+dblinkdesc.includeInRecord+"]";
  }

  public int hashCode() {
    // Combines the server's hash with the link type's hash by XOR, matching the two values equals
    // compares; a null link type would throw NullPointerException here.
    return server.hashCode() ^ dblinkdesc.linkType.hashCode();
  }

  public boolean equals(Object o) {
    if (o == this)
      return true;

    // The instanceof test is false for null, so equals(null) returns false rather than throwing.
    if (o instanceof DSLinkDescImpl) {
      DSLinkDescImpl dslinkdesc = (DSLinkDescImpl)o;
      return (dblinkdesc.linkType.equals(dslinkdesc.dblinkdesc.linkType) &&
        server.equals(dslinkdesc.server));
    }

    return false;
  }

  //=======================================//
}
