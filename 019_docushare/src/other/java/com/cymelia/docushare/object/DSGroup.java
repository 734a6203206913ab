/*
 * Models a group principal: it tracks member principals, a single associated collection, and
 * mail-related settings such as an email alias, reply and receipt flags, external recipients and
 * spam control, each under a key constant. Because it extends DSPrincipal and addMember takes any
 * DSPrincipal, the types allow a group to be a member of another group. Seven fixed group handles
 * are built once when the interface initializes and shared by every caller.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;

public interface DSGroup extends DSPrincipal {

    public static final String classname = "Group";

    /**
     * Each handle pairs the Group class name with a fixed id from 1 to 7; as interface fields they
     * are static final, so every use refers to the same object.
     */
    public static final DSHandle site_admin_handle = new DSHandle( classname, 1L );
    public static final DSHandle content_admin_handle = new DSHandle( classname, 2L );
    public static final DSHandle account_admin_handle = new DSHandle( classname, 3L );
    public static final DSHandle all_users_handle = new DSHandle( classname, 4L );
    public static final DSHandle registered_users_handle = new DSHandle( classname, 5L );
    public static final DSHandle minimum_users_handle = new DSHandle( classname, 6L );
    public static final DSHandle all_but_readonly_users_handle = new DSHandle( classname, 7L );

    public static final String domain = "domain";
    public static final String remote_DN = "remote_DN";
    /**
     * emailAlias and spamControl use the same key strings as DSCollection.
     */
    public static final String emailAlias = "emailAlias";
    public static final String replyToGroup = "replyToGroup";
    public static final String confirmEmailReceipt = "confirmEmailReceipt";
    public static final String external_recipients = "external_recipients";
    public static final String spamControl = "spamControl";


    /**
     * Pairs with addMember and removeMember; whether nested groups are searched is not fixed by
     * this interface.
     */
    public boolean containsMember ( DSPrincipal pc )
                        throws DSException,
                        DSAuthorizationException;

    public int getMemberCount ( )
                        throws DSException,
                        DSAuthorizationException;

    public DSObjectIterator getMembers ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

    public void addMember ( DSPrincipal user )
                        throws DSException,
                        DSAuthorizationException;

    public void removeMember ( DSPrincipal user )
                        throws DSException,
                        DSAuthorizationException;

    public DSCollection getAssociatedCollection ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Takes a DSCollection while removeAssociatedCollection takes no argument, so the group is
     * treated as having one associated collection at a time.
     */
    public void addAssociatedCollection ( DSCollection coll )
                        throws DSException,
                        DSAuthorizationException;

    public void removeAssociatedCollection ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getDomain ( )
                        throws DSException,
                        DSAuthorizationException;

    public void setDomain ( String s )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Read-only here: remote_DN has a getter but no setter in this interface.
     */
    public String getRemoteDistinguishedName ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getEmailAlias ( )
                        throws DSException,
                        DSAuthorizationException;

    public void setEmailAlias ( String s )
                        throws DSException,
                        DSAuthorizationException;

    public boolean getReplyToGroup ( )
                        throws DSException,
                        DSAuthorizationException;

    public void setReplyToGroup ( boolean b )
                        throws DSException,
                        DSAuthorizationException;

    public boolean getConfirmEmailReceipt ( )
                        throws DSException,
                        DSAuthorizationException;

    public void setConfirmEmailReceipt ( boolean b )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * External recipients are a String array set as a whole, apart from principal members.
     */
    public String[] getExternalRecipients ( )
        throws DSException,
               DSAuthorizationException;

    public void setExternalRecipients ( String[] s )
        throws DSException,
               DSAuthorizationException;

    public String getSpamControl ( )
        throws DSException,
               DSAuthorizationException;

    public void setSpamControl ( String s )
        throws DSException,
               DSAuthorizationException;

}
