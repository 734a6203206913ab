/*
 * Wraps one user on a DocuShare server and answers questions about that user's status, roles and
 * settings. Most getters cast the raw property returned by get(). The record-management role
 * checks and isEnabled also need a licence check on the server. Changes to the username, password,
 * domain, active flag and last-whats-new date go to the remote session through dedicated methods,
 * and the overridden set refuses to handle them. The other setters pass through set to
 * DSPrincipalImpl. Favorite and associated-collection links are added or removed as destination
 * links, and each change is followed by clearCachedLinks.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbOwnedContentItem;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSOwnedContentItem;
import com.cymelia.docushare.object.DSUser;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * Implementation class for the DSUser interface.
 */
public class DSUserImpl extends DSPrincipalImpl implements DSUser {
    /**
     * Builds the user from a handle alone; DSPrincipalImpl does all the work.
     */
    public DSUserImpl(DSSessionImpl session, DSHandle handle) throws DSException {
        super(session, handle);
    }

    /**
     * Builds the user from a result item already read from the database, so its properties come
     * with it.
     */
    public DSUserImpl(DSSessionImpl session, DbResultItem dbobj)
            throws DSException {
        super(session, dbobj);
    }

    //-----------------------------------------
    // DSUser methods
    //-----------------------------------------
    public boolean isGuestUser() throws DSException {
        // This user is the guest only when its handle equals what the session's getDomainPrincipal
        // returns for the server's guest handle; isRegisteredUser is the plain negation of this
        // test.
        return handle.equals(session.getDomainPrincipal(getSession().getServer().guest_handle()));
    }

    public boolean isRegisteredUser() throws DSException {
        return (!isGuestUser());
    }

    public boolean isAdmin(int adminLevel) throws DSException {
        try {
            // The check runs on the remote session, so the answer depends on the server's admin
            // rules for the given level; a RemoteException becomes a DSException with code 28, as
            // in every remote call in this class.
            return session.getbsession().isAdmin(handle, adminLevel);
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Maps a numeric code onto one boolean property and reads it. Codes 49, 50 and 52 select
     * isRMContributorEnabled, isRMCoordinatorEnabled and isRMAdminEnabled. Code 51 selects
     * isInteractEnabled. Any other code is rejected.
     */
    public boolean isEnabled(long code) throws DSException {
        String prop = "";
        if (code == 49 || code == 50 || code == 52) {
            // The three record-management codes first need the server to report isLicensed(34L);
            // without it they answer false without reading any property, while code 51 skips this
            // check.
            if (! session.getServer().isLicensed(34L))
                return false;
            if (code == 49)
                prop = "isRMContributorEnabled";
            else
                if (code == 50)
                    prop = "isRMCoordinatorEnabled";
                else
                    prop = "isRMAdminEnabled";
        }
        else if (code == 51) {
            prop = "isInteractEnabled";
        }
        else {
            // For example, code 48 or 53 ends here before any property is read.
            throw new IllegalArgumentException("Invalid code for enable: " + code);
        }
        // read the property directly, skipping the getters' authorization check
        if (get(prop) == null) {
            // An unset property counts as not enabled rather than causing a NullPointerException
            // when it is unboxed.
            return false;
        }
        else {
            return ((Boolean)(get(prop))).booleanValue();
        }
    }

    /**
     * Derives the record-management role from three ranked flags, so a higher flag also grants the
     * lower roles. Like isEnabled, it answers false on an unlicensed server.
     */
    public boolean hasRMRole(int role) throws DSException {
        if (! session.getServer().isLicensed(34L))
            return false;

        // Each flag is read with the same null-means-false rule as the public getters, but get is
        // called directly.
        boolean contrib = (get("isRMContributorEnabled") == null) ? false :
                          ((Boolean)(get("isRMContributorEnabled"))).booleanValue();
        boolean coord   = (get("isRMCoordinatorEnabled") == null) ? false :
                          ((Boolean)(get("isRMCoordinatorEnabled"))).booleanValue();
        boolean admin   = (get("isRMAdminEnabled") == null) ? false :
                          ((Boolean)(get("isRMAdminEnabled"))).booleanValue();

        switch (role) {

          // Role 1 is held by anyone with at least one of the three flags.
          case 1:
              return contrib || coord || admin;
          case 2:
              // For example, contrib true with canDeclareIfContributor unset gives true for role 1
              // but false for role 2, while coord alone passes roles 1, 2 and 3.
              boolean canDeclare = (get("canDeclareIfContributor") == null) ? false :
                                   ((Boolean)(get("canDeclareIfContributor"))).booleanValue();
              return (contrib && canDeclare) || coord || admin;
          case 3:
              // Role 3 ignores the contributor flag entirely.
              return coord || admin;
          case 4:
              return admin;
          default:
              // Roles outside 1 to 4 throw rather than answer false.
              throw new IllegalArgumentException("Invalid role: " + role);

        }
    }

    /**
     * The match uses String.equals, so it is case-sensitive. An unset userLevel gives false, and
     * so does a null level when userLevel is set.
     */
    public boolean isUserLevel(String level) throws DSException {
        // read the property directly, skipping the getter's authorization check
        return (get("userLevel") == null) ? false :
                ((String)(get("userLevel"))).equals(level);
    }

    public void changeLocalUsername(String newUsername, String password)
            throws DSException, DSAuthenticationException, DSAuthorizationException {
        // The rename is handed to the session along with the password; this path exists because
        // set refuses the username property.
        session.changeLocalUsername(this, newUsername, password);
    }

    public void changeLocalPassword(String newPassword) throws DSException, DSAuthorizationException {
        try {
            // The new password goes straight to the remote session, because set refuses the
            // password property.
            session.getbsession().changeLocalPassword(handle, newPassword);
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void updateLastWhatsNew(Date last_whats_new) throws DSException, DSAuthorizationException {
        try {
            // This is the only way to change last_whats_new, which set refuses.
            session.getbsession().updateLastWhatsNew(handle, last_whats_new);
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * The plain getters that follow return the property cast to its type, or null when it is
     * unset.
     */
    public String getDomain() throws DSException, DSAuthorizationException {
        return (String)(get("domain"));
    }

    public String getUserName() throws DSException, DSAuthorizationException {
        return (String)(get("username"));
    }

    public String getPassword() throws DSException, DSAuthorizationException {
        return (String)(get("password"));
    }

    public String getLastName() throws DSException, DSAuthorizationException {
        return (String)(get("last_name"));
    }

    public String getFirstName() throws DSException, DSAuthorizationException {
        return (String)(get("first_name"));
    }

    public String getEmail() throws DSException, DSAuthorizationException {
        return (String)(get("email"));
    }

    public boolean getEmailFormat() throws DSException, DSAuthorizationException {
        // The boolean getters call checkAuthIfNull first and then treat an unset property as
        // false.
        checkAuthIfNull("email_format");
        if (get("email_format") == null)
            return false;
        else
            return ((Boolean)(get("email_format"))).booleanValue();
    }

    public Date getLastLogin() throws DSException, DSAuthorizationException {
        return (Date)(get("last_login"));
    }

    public Date getLastWhatsNew() throws DSException, DSAuthorizationException {
        return (Date)(get("last_whats_new"));
    }

    public boolean getIsActive() throws DSException, DSAuthorizationException {
        checkAuthIfNull("isActive");
        if (get("isActive") == null)
            return false;
        else
            return ((Boolean)(get("isActive"))).booleanValue();
    }

    public String getRemoteDistinguishedName() throws DSException, DSAuthorizationException {
        return (String)(get("remote_DN"));
    }

    public String getRoutingChoice() throws DSException, DSAuthorizationException {
        return (String)get("routing_choice");
    }

    public boolean getAttachmentAsURL() throws DSException, DSAuthorizationException {
        checkAuthIfNull("attachmentAsURL");
        if (get("attachmentAsURL") == null)
            return false;
        else
            return ((Boolean)(get("attachmentAsURL"))).booleanValue();
    }

    public boolean getIsInteractEnabled() throws DSException, DSAuthorizationException {
        checkAuthIfNull("isInteractEnabled");
        if (get("isInteractEnabled") == null)
            return false;
        else
            return ((Boolean)(get("isInteractEnabled"))).booleanValue();
    }

    public boolean getIsRMEnabled() throws DSException, DSAuthorizationException {
        // Always throws; the single flag was split into the three record-management flags read
        // below.
        throw new IllegalArgumentException("isRMEnabled has been replaced by isRMContributor/Coordinator/AdminEnabled");
    }

    public boolean getIsRMContributorEnabled() throws DSException, DSAuthorizationException {
        checkAuthIfNull("isRMContributorEnabled");
        if (get("isRMContributorEnabled") == null)
            return false;
        else
            return ((Boolean)(get("isRMContributorEnabled"))).booleanValue();
    }

    public boolean getIsRMCoordinatorEnabled() throws DSException, DSAuthorizationException {
        checkAuthIfNull("isRMCoordinatorEnabled");
        if (get("isRMCoordinatorEnabled") == null)
            return false;
        else
            return ((Boolean)(get("isRMCoordinatorEnabled"))).booleanValue();
    }

    public boolean getIsRMAdminEnabled() throws DSException, DSAuthorizationException {
        checkAuthIfNull("isRMAdminEnabled");
        if (get("isRMAdminEnabled") == null)
            return false;
        else
            return ((Boolean)(get("isRMAdminEnabled"))).booleanValue();
    }

    public boolean getCanDeclareIfContributor() throws DSException, DSAuthorizationException {
        checkAuthIfNull("canDeclareIfContributor");
        if (get("canDeclareIfContributor") == null)
            return false;
        else
            return ((Boolean)(get("canDeclareIfContributor"))).booleanValue();
    }

    public Date getPasswordExpiration() throws DSException, DSAuthorizationException {
        return (Date)(get("passwordExpiration"));
    }

    public String getLanguage() throws DSException, DSAuthorizationException {
        return (String)get("language");
    }

    public String getCharacterCode() throws DSException, DSAuthorizationException {
        return (String)get("characterCode");
    }

    public String[] getNoSubscriptionNotifyFor() throws DSException, DSAuthorizationException {
        return (String[])get("noSubscriptionNotifyFor");
    }

    public String[] getNoEmailAgentNotifyFor() throws DSException, DSAuthorizationException {
        return (String[])get("noEmailAgentNotifyFor");
    }

    public String[] getAlternateEmail() throws DSException, DSAuthorizationException {
        return (String[])get("alternateEmail");
    }

    public int getPagingIncrement() throws DSException, DSAuthorizationException {
        checkAuthIfNull("pagingIncrement");
        return ((Integer)get("pagingIncrement")).intValue();
    }

    public boolean getJavascriptOn() throws DSException, DSAuthorizationException {
        checkAuthIfNull("javascriptOn");
        if (get("javascriptOn") == null)
            return false;
        else
            return ((Boolean)get("javascriptOn")).booleanValue();
    }

    public String getLayoutDefaults() throws DSException, DSAuthorizationException {
        return (String)get("layoutDefaults");
    }

    public String getUserLevel() throws DSException, DSAuthorizationException {
        return (String)get("userLevel");
    }

    public DSOwnedContentItem ownedContent() throws DSException {
        try {
            DbOwnedContentItem contentItem = session.getbsession().ownedContent(handle);
            // The server returns only file and byte counts, and they are wrapped into an
            // owned-content item that refers back to this user.
            return new DSOwnedContentItemImpl(contentItem.getFileCount(), contentItem.getByteCount(), this);
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSObjectIterator getOwnedObjects(DSSelectSet selectList) throws DSException {
        try {
            DbResultIterator iter = session.getbsession().getOwnedObjects(handle, selectList);
            // A null iterator from the server is passed on as null, not as an empty iterator.
            if (iter == null)
                return null;
            else
                return new DSObjectIteratorImpl(session, iter);
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public long getOwnedObjectCount() throws DSException {
        // Counts the source links named owner; the count arrives as an int and is widened to long.
        return (long)getSourceCount("owner", false);
    }

    public DSObjectIterator getFavorites(DSSelectSet selectList) throws DSException, DSAuthorizationException {
        // Favorites are this user's destination links named favorite.
        return getDestinations("favorite", 1, selectList);
    }

    public void addFavorite(DSObject favorite) throws DSException, DSAuthorizationException {
        addDestination("favorite", favorite);
        // Every method here that adds or removes a link calls clearCachedLinks after the change.
        clearCachedLinks();
    }

    public void removeFavorite(DSObject favorite) throws DSException, DSAuthorizationException {
        removeDestination("favorite", favorite);
        clearCachedLinks();
    }

    public DSCollection getAssociatedCollection(DSSelectSet selectList) throws DSException, DSAuthorizationException {
        DSObjectIterator iter = getDestinations("associatedCollection", 1, selectList);
        // Only the first associatedCollection destination is returned; none gives null.
        if (iter.size() == 0)
            return null;
        else
            return (DSCollection)iter.nextObject();
    }

    public void addAssociatedCollection(DSCollection home) throws DSException, DSAuthorizationException {
        addDestination("associatedCollection", home);
        clearCachedLinks();
    }

    public void removeAssociatedCollection() throws DSException, DSAuthorizationException {
        // NO_PROPERTIES is enough because only the linked object is needed to name the link to
        // remove.
        DSObjectIterator iter = getDestinations("associatedCollection", 1, DSSelectSet.NO_PROPERTIES);
        if (iter.size() == 0)
            return;
        // With no associated collection the method returned early, so clearCachedLinks runs only
        // after an actual removal.
        removeDestination("associatedCollection", (DSCollection)iter.nextObject());
        clearCachedLinks();
    }

    @Override
    public synchronized Object set(String propName, Object value) throws DSException, DSAuthorizationException {
        // These four properties have dedicated methods that call the remote session, so a generic
        // set is refused with IllegalArgumentException.
        if (propName.equals("username") ||
                propName.equals("password") ||
                propName.equals("domain") ||
                propName.equals("last_whats_new"))
        {
            throw new IllegalArgumentException("property \"" + propName + "\" cannot be set with set method.");
        }
        // isActive is routed to setIsActive so that the admin guard and the remote call apply. The
        // value read before the change is returned, matching the old-value result that super.set
        // appears to give.
        if (propName.equals("isActive")) {
            boolean isActiveNow = getIsActive();
            setIsActive(((Boolean) value).booleanValue());
            return Boolean.valueOf(isActiveNow);
        }
        else
            return super.set(propName, value);
    }

    public void setDomain(String domain) throws DSException, DSAuthorizationException {
        try {
            // Only the domain is passed; the two null arguments leave the other parts of the
            // distinguished name to the server.
            session.getbsession().changeUserDistinguishedName(handle, domain, null, null);
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void setLastName(String last_name) throws DSException, DSAuthorizationException {
        set("last_name", last_name);
    }

    public void setFirstName(String first_name) throws DSException, DSAuthorizationException {
        set("first_name", first_name);
    }

    public void setEmail(String email) throws DSException, DSAuthorizationException {
        set("email", email);
    }

    public void setEmailFormat(boolean email_format) throws DSException, DSAuthorizationException {
        set("email_format", new Boolean(email_format));
    }

    public void setIsActive(boolean isActive) throws DSException, DSAuthorizationException {
        // Deactivating the server's admin user is refused locally, before any remote call;
        // activating it is allowed.
        if (handle.equals(getSession().getServer().admin_handle()) && !isActive)
            throw new IllegalArgumentException("Cannot set admin user to inactive.");
        try {
            // The remote call takes a handle array, so this single user is wrapped in a
            // one-element array.
            session.getbsession().setIsActive(new DSHandle[]{handle}, isActive);
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void setRoutingChoice(String routing_choice) throws DSException, DSAuthorizationException {
        set("routing_choice", routing_choice);
    }

    public void setAttachmentAsURL(boolean attachmentAsURL) throws DSException, DSAuthorizationException {
        set("attachmentAsURL", new Boolean(attachmentAsURL));
    }

    public void setLanguage(String language) throws DSException, DSAuthorizationException {
        set("language", language);
    }

    public void setCharacterCode(String characterCode) throws DSException, DSAuthorizationException {
        set("characterCode", characterCode);
    }

    public void setNoSubscriptionNotifyFor(String [] noSubscriptionNotifyFor) throws DSException, DSAuthorizationException {
        set("noSubscriptionNotifyFor", noSubscriptionNotifyFor);
    }

    public void setNoEmailAgentNotifyFor(String [] noEmailAgentNotifyFor) throws DSException, DSAuthorizationException {
        set("noEmailAgentNotifyFor", noEmailAgentNotifyFor);
    }

    public void setAlternateEmail(String [] alternateEmail) throws DSException, DSAuthorizationException {
        set("alternateEmail", alternateEmail);
    }

    public void setPagingIncrement(int pagingIncrement) throws DSException, DSAuthorizationException {
        set("pagingIncrement", new Integer(pagingIncrement));
    }

    public void setJavascriptOn(boolean javascriptOn) throws DSException, DSAuthorizationException {
        set("javascriptOn", new Boolean(javascriptOn));
    }

    public void setLayoutDefaults(String layoutDefaults) throws DSException, DSAuthorizationException {
        set("layoutDefaults", layoutDefaults);
    }
}
