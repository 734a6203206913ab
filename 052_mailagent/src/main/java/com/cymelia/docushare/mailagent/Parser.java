/*
 * Decides which collections an incoming message is archived into, and records counts that describe
 * the outcome. processTargetCollections walks the message's TargetInfo list and drops targets
 * whose sender fails a group-membership or registered-user restriction. It reads any
 * attachment-only setting, then asks MailUtil to validate and authorize each remaining target,
 * counting the results. When nothing was validated or authorized, it appends the configured
 * default collection as an extra target, unless an invalid target had been named. The counters
 * live on the Parser and are copied onto the message at the end; the agent's email address is
 * cached in a static field shared by every instance.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSWorkspace;

import java.util.Iterator;

/**
 * Validates, checks and authorizes the target collections of an incoming
 * mail message, falling back to the default collection when needed.
 */
public class Parser {


    /**
     * Shared by every Parser and filled on the first successful lookup; if the lookup throws, it
     * stays null and the next call retries.
     */
    private static String _dsEmail = null;
    private static String[] allowableCollections = null;


    private MailUtil mutil = new MailUtil();
    /**
     * Fetched from MailagentSVC when each Parser is built; its agent address, dsUser name, default
     * collection and attachment property drive the checks below.
     */
    private MailagentBean mbean = MailagentSVC.getBean();

    /**
     * Per-instance tallies that processTargetCollections never resets, so a second call on the
     * same Parser adds to the first call's counts. They reach the message only at the end of that
     * method.
     */
    private int validatedTargetCount = 0;
    private int allowableTargetCount = 0;
    private int authorizedTargetCount = 0;

    public Parser() {

        validatedTargetCount = 0;
        allowableTargetCount = 0;
        authorizedTargetCount = 0;

        if (_dsEmail == null) {
            getDSEmail();
        }
    }

    /**
     * Get the email address of the DocuShare mail agent account.
     *
     * @return the configured email address.
     */
    public String getDSEmail() {
        if (_dsEmail == null) {
            try {
                // A failure is only logged at trace level, so callers may receive null.
                _dsEmail = mbean.getEmailAddress();
            } catch (Exception dexp) {
                _dscLog.trace("parser() get DSEmail caught " + dexp.toString());
            }
        }
        return _dsEmail;
    }

    /**
     * Returns null for every name; setProp below stores nothing, so a set value is never read
     * back.
     */
    public Object getProp(String prop) {
        return null;
    }


    public void setProp(String prop, Object val) {

    }


    /**
     * Processes any target Collections if they exist.
     * <p/>
     * If no target Collection has been specified, the object
     * gets deposited in the default email collection.
     *
     * @throws DSException          if a DocuShare operation fails
     * @throws ProgramLogicException if the default collection is not allowable
     */
    public void processTargetCollections(WatcherMessageObject wmo) throws DSException, ProgramLogicException {

        TargetInfo tinfo = null;
        DSGroup g = null;
        DSObject collection = null;

        /*
         * For groups, the groupMember restriction takes priority over the
         * dsUserOnly setting. Mail is archived into the target collection only
         * if the sender qualifies.
         */
        _dscLog.debug("***** Inside processTargetCollections");
        // Starts as "do not archive". A target whose sender passes its restriction flips this to
        // false, and the validation step then overwrites it for each target, so after the loop it
        // reflects the last target that reached validation.
        wmo._noEmailArchive = true;

        Iterator ai = wmo.getTargetCollection().iterator();
        // Used for the membership test and handle logging; it is fetched even when the sender is
        // not a registered user.
        DSUser u = wmo.getMailInfo().getObjectOwner();
        while (ai.hasNext()) {
            Object ob = ai.next();
            tinfo = (TargetInfo) ob;
            if (tinfo.getIsGroup()) {
                g = (DSGroup) tinfo.getGroupDSObject();
                // A group with no associated collection is skipped before any sender check, so it
                // never reaches validation or the counters.
                if (tinfo.getIsValidCollection() == false) {
                    _dscLog.trace("processTargetCollections() group has no assoc collection. no archive");
                    continue;
                }
                if (tinfo.getIsGroupMembersOnly()) {
                    // check sender qualifies or not, if not, exclude from archive
                    try {
                        // An unregistered sender cannot be a group member, so the membership
                        // lookup is skipped for them.
                        if (wmo.getMailInfo().getIsDSUser() == false) {
                            _dscLog.debug("processTargetCollections.groupMember(" + wmo.getMailInfo().getMessageFromAddr() + ") no archive, sender is not a register user.");
                            continue;
                        }
                        if (g.containsMember(u) == false) {
                            _dscLog.debug("processTargetCollections.groupMember(" + u.getHandle() + ") no archive, not a member of " + g.getHandle());
                            continue;
                        } else {
                            _dscLog.debug("processTargetCollections.groupMember(" + u.getHandle() + ") OK, is a member of " + g.getHandle());
                            wmo._noEmailArchive = false;
                        }

                    } catch (Exception exp) {
                        // A failure during the membership test drops only this target, not the
                        // whole message.
                        _dscLog.error("processTargetCollections.group() no archive, caught " + exp.toString());
                        continue;
                    }
                } else if (tinfo.getIsDSUserOnly()) {
                    // check sender qualifies or not, exclude from archive if fail, o.w. do nothing
                    if (wmo.getMailInfo().getIsDSUser() == false) {
                        _dscLog.debug("processTargetCollections.group.dsuserOnly(" + wmo.getMailInfo().getMessageFromAddr() + ") no archive, sender is not a register user.");
                        continue;
                    } else {
                        _dscLog.debug("processTargetCollections.dsuserOnly(" + u.getHandle() + ") OK, sender is a ds user. " + g.getHandle());
                        wmo._noEmailArchive = false;
                    }
                } else {
                    // no restriction
                    _dscLog.debug("processTargetCollections.noRestrict(group) OK, no restriction. " + g.getHandle());
                    wmo._noEmailArchive = false;
                }
            } else if (tinfo.getIsWorkspace()) {
                // Workspace targets bypass the sender restrictions and the attachment-only lookup
                // and go straight to validation.
                _dscLog.debug("processTargetCollections workspace=" + tinfo.getCollectionHandleString());
            } else {
                // check sender restriction at collection level
                if (tinfo.getIsDSUserOnly()) {
                    if (wmo.getMailInfo().getIsDSUser() == false) {
                        _dscLog.debug("processTargetCollections.coll.dsuserOnly(" + wmo.getMailInfo().getMessageFromAddr() + ") sender is not a ds user.");
                        continue;
                    } else {
                        _dscLog.debug("processTargetCollections.coll(" + u.getHandle() + ") OK, sender is a ds user.");
                        wmo._noEmailArchive = false;
                    }
                } else {
                    _dscLog.debug("processTargetCollections.noRestrict(coll) OK, no restriction. ");
                    wmo._noEmailArchive = false;
                }

                // Check whether target is attachmentOnly or not
                collection = tinfo.getCollection();
                boolean _att;
                try {
                    // The target's own attachment-only flag wins, and the collection's configured
                    // property is read only when that flag is false. A missing property makes the
                    // Boolean unboxing throw NullPointerException: for a Collection, _att stays
                    // false, and for a Workspace it is reset to false. Any other exception falls
                    // to the outer handler and leaves attachments-only unset.
                    _att = tinfo.getIsAttachmentOnly();
                    if (_att == false) {
                        if (collection.isTypeOf("Collection")) {

                            try {
                                _att = (Boolean) ((DSCollection) collection).get(mbean.getattachmentProperty());
                            } catch (java.lang.NullPointerException nexp) {
                                // pass through if property not found
                            }
                        } else if (collection.isTypeOf("Workspace")) {
                            try {
                                _att = (Boolean) ((DSWorkspace) collection).get(mbean.getattachmentProperty());
                            } catch (java.lang.NullPointerException nexp) {
                                _att = false;
                            }
                        }
                    }
                    if (_att) {
                        // Once set, attachments-only stays on the mail info for the rest of this
                        // message, even if later targets do not ask for it.
                        wmo.getMailInfo().setAttachmentsOnly(true);
                        if (_dscLog.isDebugEnabled()) {
                            _dscLog.debug("+AR14333+ upload only attachments to collection & workspace.");
                        }
                    }
                } catch (Exception e) {
                    if (_dscLog.isTraceEnabled()) {
                        _dscLog.trace("+AR14333+ targeted collection or workspace has no attachmentOnly setting.");
                    }
                }
            }

            // Validate the target collection, then check allowable and authorization
            try {
                // Only targets that get this far can raise the counters; skipped targets add
                // nothing.
                if (mutil.validateTargetCollection(tinfo)) {
                    validatedTargetCount++;

                    if (allowable(tinfo.getCollectionHandleString())) {
                        allowableTargetCount++;
                        tinfo.setIsAllowable(true);
                    } else {
                        tinfo.setErrorMessage(MessageFileImpl.getMessage(
                                "mailagent.message.COLLECTION_NOT_ALLOWABLE"));
                    }

                    // Authorize
                    boolean senderDSuser = true;
                    // senderDSuser becomes false when the mail was mapped to the configured dsUser
                    // account but arrived from an address other than the agent's own. For example,
                    // the owner name equals the dsUser setting while the DN email differs from
                    // getDSEmail().
                    if (wmo.getMailInfo().getObjectOwnerName().equals(mbean.getdsUser()) &&
                            !wmo.getMailInfo().getDnEmail().equalsIgnoreCase(getDSEmail())) {
                        senderDSuser = false;
                    }
                    // The three tests are mutually exclusive on senderDSuser and signing, so one
                    // target adds at most one to the authorized count. Signed mail from a DS user
                    // skips the allowable requirement.
                    if (!senderDSuser &&
                            tinfo.getIsAllowable() &&
                            mutil.authorizeForTargetCollection(tinfo, wmo.getMailInfo())) {
                        // sender mapped to the default DS account
                        authorizedTargetCount++;
                    }
                    if (senderDSuser &&
                            wmo.getMailInfo().getIsSigned() &&
                            mutil.authorizeForTargetCollection(tinfo, wmo.getMailInfo())) {

                        // signed email from a ds user only needs authorization
                        authorizedTargetCount++;
                    }
                    if (senderDSuser &&
                            !wmo.getMailInfo().getIsSigned() &&
                            tinfo.getIsAllowable() &&
                            mutil.authorizeForTargetCollection(tinfo, wmo.getMailInfo())) {
                        // non-signed email from a ds user must also be allowable
                        authorizedTargetCount++;
                    }
                    _dscLog.debug("***** succeed to validateTargetCollection. ");
                    // A successful validation marks the message archivable even when no
                    // authorization test passed.
                    wmo._noEmailArchive = false;
                } else {
                    tinfo.setErrorMessage(MessageFileImpl.getMessage("mailagent.message.INVALID_COLLECTION_SPEC"));
                    _dscLog.debug("***** failed to validateTargetCollection. tinfo.error=" + tinfo.getErrorMessage());
                    wmo._noEmailArchive = true;
                }
            } catch (Exception dexp) {
                // An exception here keeps whatever counts this target already added and marks the
                // message not archivable.
                _dscLog.debug("***** no email archive collection. tinfo.error=" + tinfo.getErrorMessage());
                wmo._noEmailArchive = true;
            }
        }
        /*-------------------------------------------------------------------------------------
         * If no target collection was validated or authorized, archive into the default
         * collection, unless an invalid target collection was specified.
         *-------------------------------------------------------------------------------------*/
        if (validatedTargetCount == 0 || authorizedTargetCount == 0) {
            // A non-empty target list with _noEmailArchive still true means the last target was
            // rejected or failed validation, so the default collection is skipped. This early
            // return also leaves the message's counters unchanged. Example: one target that is
            // validated but not authorized gives validated=1 and authorized=0 with the flag false,
            // so the default collection is still added.
            if (wmo._noEmailArchive && wmo.getTargetCollection().size() > 0) {
                _dscLog.warn("-- has invalid archive collection specified, SKIP archive to default collection.");
                return;
            } else {
                _dscLog.debug("-- no targeted specified, ARCHIVE to default collection.");
            }
            TargetInfo tc = new TargetInfo();

            //If a default collection has not been specified
            if (mbean.getdsDefaultCollectionString() == null ||
                    mbean.getdsDefaultCollectionString().isEmpty()) {
                // With no configured default collection, nothing is added and the message's
                // counters stay as they were.
                _dscLog.debug("***** No default colection setting found");
                wmo._noEmailArchive = true;
                return;
            } else {
                tc.setTargetString(mbean.getdsDefaultCollectionString());
            }

            tc.setCollectionDSHandle(new DSHandle(mbean.getdsDefaultCollectionString()));
            tc.setIsValidCollection(true);
            _dscLog.debug("tc.getCollectionHandleString() is " + tc.getCollectionHandleString());

            if (!allowable(tc.getCollectionHandleString())) {
                // The default collection must pass the same allowable check as named targets; if
                // it fails, processing stops with an exception instead of skipping.
                throw new ProgramLogicException(MessageFileImpl.getMessage("mailagent.message.DEFAULT_COLLECTION_ACCESS_ERROR"));
            }
            allowableTargetCount++;
            tc.setIsAllowable(true);
            // Since tc was just marked allowable, both branches reduce to one authorization call
            // whose outcome decides the count; whether the mail is signed only picks which branch
            // runs.
            if (wmo.getMailInfo().getIsSigned() &&
                    mutil.authorizeForTargetCollection(tc, wmo.getMailInfo())) {
                authorizedTargetCount++;
            }
            if (!wmo.getMailInfo().getIsSigned() &&
                    tc.getIsAllowable() &&
                    mutil.authorizeForTargetCollection(tc, wmo.getMailInfo())) {
                authorizedTargetCount++;
            }
            // The default collection counts as validated whether or not authorization succeeded.
            validatedTargetCount++;
            //Add tc to the target collections vector
            wmo.getTargetCollection().add(tc);
        }

        _dscLog.debug("Validated target count is :" + validatedTargetCount);
        _dscLog.debug("Authorized target count is :" + authorizedTargetCount);
        _dscLog.debug("Allowable target count is :" + allowableTargetCount);
        _dscLog.debug("Contents of targetCollections with size " + wmo.getTargetCollection().size() + ":");
        // The message receives the counts only here, so this point is reached only when no early
        // return occurred.
        wmo.validatedTargetCount = validatedTargetCount;
        wmo.authorizedTargetCount = authorizedTargetCount;
        wmo.allowableTargetCount = allowableTargetCount;


        // Logs each target's state, including an appended default collection, for debugging.
        Iterator i = wmo.getTargetCollection().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            TargetInfo ti = (TargetInfo) o;
            _dscLog.debug(ti.getCollectionHandleString() +
                    "  isValidated = " + ti.getIsValidCollection() +
                    "  isAuthorized = " + ti.getIsAuthorized() +
                    "  isAllowable = " + ti.getIsAllowable());
        }
    }

    /**
     * Checks whether the target collection is allowable. Every collection is
     * currently allowable.
     *
     * @param collectionString The collection to check.
     * @return always true
     */
    public boolean allowable(String collectionString) {
        boolean b = false;
        _dscLog.debug("***** inside allowable");

        _dscLog.debug("parameter is " + collectionString);


        // Both branches yield true, so every collection string, null included, is reported
        // allowable whatever getAllAllowable returns.
        if (mbean.getAllAllowable()) {
            b = true;
        } else {
            // we no longer offer allowable collections.
            b = true;
        }

        _dscLog.debug("returning " + b);
        return b;
    }

    public void clean() {
    } // end clean()

    public void list() {
    }

    /**
     * Test entry point; constructs a Parser.
     */
    public void main(String[] args) {
        try {
            // Constructing a Parser is the whole test; any exception is swallowed after a trace
            // message.
            new Parser();
        } catch (Exception exp) {
            _dscLog.trace(_pfix + "main() exit now.");
        }
    }

    private static String classname = "Parser";
    private static String _pfix = classname + "-";
    /**
     * Copies MailagentSVC's logger reference when Parser is initialized, so a later reassignment
     * there is not seen here.
     */
    public static DSLogger _dscLog = MailagentSVC._dscLog;

}
