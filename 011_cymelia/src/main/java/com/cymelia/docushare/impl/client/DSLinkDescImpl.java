package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.property.DSLinkDesc;

import java.util.Locale;

/**
 * Read-only view of one link type's settings, backed by a DbLinkDesc. Identity is the server plus
 * the link type name, so two wrappers around different DbLinkDesc objects for the same type
 * compare equal.
 */
public class DSLinkDescImpl implements DSLinkDesc {

    private final DSServerImpl      server;
    private DbLinkDesc				dblinkdesc;
	
	// constructor---------------
	public DSLinkDescImpl(DSServerImpl server, DbLinkDesc dblinkdesc) {
        // Both are required because hashCode, equals and every label lookup dereference them
        // without further null checks.
        if (server == null || dblinkdesc == null) 
        	throw new IllegalArgumentException();
        this.server = server;
		this.dblinkdesc = dblinkdesc;
	}
    /**
     * Returns the backing DbLinkDesc itself, so changes made through it show up in every getter
     * here.
     */
    public  DbLinkDesc getDbLinkDesc() { return this.dblinkdesc; }
	/**
	 * Returns the DSServer from which this description was obtained.
	 * @return DSServer
	 * @exception DSException a system-level error occurred.
	 * @see DSServer
	 */
	public DSServer getServer() throws DSException {
        return server;
    }

	/**
	 * Returns a namespace-qualified name of the link type.
	 * @return String
	 */
	public String getLinkType() { return dblinkdesc.linkType; }
	/**
	 * Same value as getLinkType; both names are kept for callers of either interface method.
	 */
	public String getType() { return dblinkdesc.linkType; }

	public boolean isAutoDeleteDestinations() {
        return this.dblinkdesc.autoDeleteDestinations;
    }

	public int getAutoInheritPermissions() {
        return this.dblinkdesc.autoInheritPermissions;
    }

	public int getAddToSourceACL() {
        return this.dblinkdesc.addToSourceACL;
    }

	public boolean isCascadeTraverse() {
        return this.dblinkdesc.cascadeTraverse;
    }
	public boolean isExported() {
        return this.dblinkdesc.export;
    }
	public boolean setsModified() {
        return this.dblinkdesc.setsModified;
    }
	public int getSourcePermissions() {
        return this.dblinkdesc.sourcePermissions;
    }
	public int getDestinationPermissions() {
        return this.dblinkdesc.destinationPermissions;
    }
	public int getAccessDestPermissions() {
        return this.dblinkdesc.accessDestPermissions;
    }

	public boolean getIncludeInRecord() {
		return dblinkdesc.includeInRecord;
	}
	/**
	 * Returns the array held by the backing descriptor, so a caller that modifies it changes what
	 * later calls see.
	 */
	public String[] getEnabledUserLevels() {
		return dblinkdesc.enabledUserLevels;
	}

	/**
	 * Indicates whether this is an internal link type.
	 *
	 * @return boolean 
	 */
	public boolean getIsInternalLink() {
		return dblinkdesc.internal;
	}

	/**
	 * Returns a message from the server's localized message catalog
	 * for the label for this link type.
	 * @param session DSSession
	 * @return String
	 * @exception DSException a system-level error occurred.
	 * @see DSSession
	 */
	public String getLinkTypeLabel(DSSession session) throws DSException {
		// Labels are resolved on every call from the session's locale and are not cached here; a
		// null session fails with NullPointerException.
		return server.getLinkTypeLabel(dblinkdesc.linkType, session.getLocale());
	}

	/**
	 * Returns a message from the server's localized message catalog
	 * for the label for this link type.
	 * @param locale Locale
	 * @return String
	 * @exception DSException a system-level error occurred.
	 * @see java.util.Locale
	 */
	public String getLinkTypeLabel(DSSession session, Locale locale) throws DSException {
		// The session argument is ignored; only the explicit locale picks the catalog entry.
		return server.getLinkTypeLabel(dblinkdesc.linkType, locale);
	}

	/**
	 * Returns a message from the server's localized message catalog
	 * for the source name of this link type.
	 * @param session DSSession
	 * @return String
	 * @exception DSException a system-level error occurred.
	 * @see DSSession
	 */
	public String getSourceLabel(DSSession session) throws DSException {
		// true selects the source-side name and false the destination-side name in getLinkLabel.
		return server.getLinkLabel(dblinkdesc.linkType, true, session.getLocale());
	}

	/**
	 * Returns a message from the server's localized message catalog
	 * for the source name of this link type.
	 * @param locale Locale
	 * @return String
	 * @exception DSException a system-level error occurred.
	 * @see java.util.Locale
	 */
	public String getSourceLabel(DSSession session, Locale locale) throws DSException {
		return server.getLinkLabel(dblinkdesc.linkType, true, locale);
	}

	/**
	 * Returns a message from the server's localized message catalog
	 * for the destination name of this link type.
	 * @param session DSSession
	 * @return String
	 * @exception DSException a system-level error occurred.
	 * @see DSSession
	 */
	public String getDestinationLabel(DSSession session) throws DSException {
		return server.getLinkLabel(dblinkdesc.linkType, false, session.getLocale());
	}

	/**
	 * Returns a message from the server's localized message catalog
	 * for the destination name of this link type.
	 * @param locale Locale
	 * @return String
	 * @exception DSException a system-level error occurred.
	 * @see java.util.Locale
	 */
	public String getDestinationLabel(DSSession session, Locale locale) throws DSException {
		return server.getLinkLabel(dblinkdesc.linkType, false, locale);
	}

    /**
     * get the IndexablePropNames for this link type.
     */
    public String[] getIndexablePropNames() { return this.dblinkdesc.indexablePropNames; }

    /**
     * indicates if there can be multiple sources.
     */
    public boolean hasMultiSources() { return this.dblinkdesc.multiSources; }

    /**
     * indicates if there can be multiple destinations..
     */
    public boolean hasMultiDestinations() { return this.dblinkdesc.multiDestinations; }
    public boolean isRequiredBySource() { return this.dblinkdesc.requiredBySource; }
    public boolean isReadOnly() { return this.dblinkdesc.readOnly; }
    public boolean isSystem() { return this.dblinkdesc.system; }
    public String toString () {
        // enabledUserLevels is an array, so string concatenation prints its identity rather than
        // its elements.
        return "["+ dblinkdesc.linkType+": sys="+dblinkdesc.system+",reqBySrc="+dblinkdesc.requiredBySource+",multiSrc="+dblinkdesc.multiSources
        +",multiDest="+dblinkdesc.multiDestinations+",autoDelDest="+dblinkdesc.autoDeleteDestinations+",autoInherit="+dblinkdesc.autoInheritPermissions
        +",addToSrc="+dblinkdesc.addToSourceACL+",cascadeTrv="+dblinkdesc.cascadeTraverse+",export="+dblinkdesc.export+",setsMod="+dblinkdesc.setsModified
        +",srcPerm="+dblinkdesc.sourcePermissions+",destPerm="+dblinkdesc.destinationPermissions+",accessDestPerm="+dblinkdesc.accessDestPermissions
        +",includeInRecord="+dblinkdesc.includeInRecord+",enabledUserLevels="+dblinkdesc.enabledUserLevels+",internal="+dblinkdesc.internal+"]";
    }
    /**
     * Uses the same two fields as equals, which keeps the hashCode/equals contract. The link type
     * must be non-null or this throws.
     */
    public int hashCode () { return server.hashCode()^dblinkdesc.linkType.hashCode(); }
    public boolean equals (Object o) {
        if (o == this) { return true; }
        if (o instanceof DSLinkDescImpl) {
            DSLinkDescImpl dslinkdesc = (DSLinkDescImpl)o;
            // Link type is compared first; descriptors with the same type from different servers
            // are not equal.
            return ((dblinkdesc.linkType.equals(dslinkdesc.dblinkdesc.linkType)) &&
                    (server.equals(dslinkdesc.server)));
        }
        return false;
    }		

}
