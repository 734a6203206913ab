/*
 * Describes one link type as seen from a particular server. The link's flags, permissions and user
 * levels are read straight from the wrapped DbLinkDesc, while labels are looked up through the
 * server for a locale. Identity rests only on the server and the link type name.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.property.DSLinkDesc;

import java.util.Locale;

/**
 * Default implementation of DSLinkDesc.
 *
 */
public class DSLinkDescImpl implements DSLinkDesc {
    /**
     * Together with the link type name, this is the only state equals and hashCode look at.
     */
    private final DSServerImpl server;
    private DbLinkDesc dblinkdesc;

    /**
     * Constructs a description of a specific link type.
     *
     * @param server the DSServer object to which this link applies.
     * @param dblinkdesc the DbLinkDesc object that is the source of the server-independent information
     */
    public DSLinkDescImpl(DSServerImpl server, DbLinkDesc dblinkdesc) {

        // Both arguments are rejected when null, so later methods can dereference them without
        // checks.
        if (server==null || dblinkdesc==null)
            throw new IllegalArgumentException();

        this.server = server;
        this.dblinkdesc = dblinkdesc;
    }
    
    public DbLinkDesc getDbLinkDesc()  {
        return dblinkdesc;
    }

    public DSServer getServer() throws DSException {
        return server;
    }

    public String getLinkType() {
        // getLinkType and getType return the same field.
        return dblinkdesc.linkType;
    }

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
    
    public String[] getEnabledUserLevels() {
    	return dblinkdesc.enabledUserLevels;
    }

    public String getLinkTypeLabel(DSSession session)
    throws DSException {
        // The session overloads take the locale from the session; the others take it explicitly.
        return server.getLinkTypeLabel(dblinkdesc.linkType,session.getLocale());
    }

    public String getLinkTypeLabel(DSSession session, Locale locale) 
    throws DSException {
        return server.getLinkTypeLabel(dblinkdesc.linkType,locale);
    }

    public String getSourceLabel(DSSession session)
    throws DSException {
        // The boolean passed to getLinkLabel picks the end of the link: true here for the source
        // label, false in the destination label methods.
        return server.getLinkLabel(dblinkdesc.linkType,true,session.getLocale());
    }

    public String getSourceLabel(DSSession session, Locale locale)
    throws DSException {
        return server.getLinkLabel(dblinkdesc.linkType,true,locale);
    }

    public String getDestinationLabel(DSSession session)
    throws DSException {
        return server.getLinkLabel(dblinkdesc.linkType,false,session.getLocale());
    }

    public String getDestinationLabel(DSSession session, Locale locale)
    throws DSException {
        return server.getLinkLabel(dblinkdesc.linkType,false,locale);
    }

    public String toString() {
        // Lists the link type followed by its flags and permission values in a fixed order;
        // enabledUserLevels is appended through plain string concatenation.
        return "["+dblinkdesc.linkType+": "
            +"sys="+dblinkdesc.system
            +",reqBySrc="+dblinkdesc.requiredBySource
            +",multiSrc="+dblinkdesc.multiSources
            +",multiDest="+dblinkdesc.multiDestinations
            +",autoDelDest="+dblinkdesc.autoDeleteDestinations
            +",autoInherit="+dblinkdesc.autoInheritPermissions
            +",addToSrc="+dblinkdesc.addToSourceACL
            +",cascadeTrv="+dblinkdesc.cascadeTraverse
            +",export="+dblinkdesc.export
            +",setsMod="+dblinkdesc.setsModified
            +",srcPerm="+dblinkdesc.sourcePermissions
            +",destPerm="+dblinkdesc.destinationPermissions
            +",includeInRecord="+dblinkdesc.includeInRecord
            +",enabledUserLevels="+dblinkdesc.enabledUserLevels
            +"]";
    }

    public int hashCode() {
        // Combines the server hash and the link type hash with XOR. Two descriptions that are
        // equal share both values, so they hash alike.
        return server.hashCode() ^ dblinkdesc.linkType.hashCode();
    }

    public boolean equals(Object o) {
        if(o==this) return true;
        if(o instanceof DSLinkDescImpl) {
            DSLinkDescImpl dslinkdesc=(DSLinkDescImpl)o;

            // Flags and permissions are not compared, so two descriptions of the same link type on
            // the same server count as equal even if their other fields differ.
            return dblinkdesc.linkType.equals(dslinkdesc.dblinkdesc.linkType)
                && server.equals(dslinkdesc.server);
        }
        return false;
    }

}
