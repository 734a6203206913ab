package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbOwnedContentItem;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.monitor.DSService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.apache.log4j.Logger;

public class BackendServerImpl extends AbstractBackendImpl
    implements BackendServer, IConfigurable, DSService, DSListener {

    private static BackendServerImpl theInstance;

    /**
     * owned byte count, owned document count
     */
    private Map<DSHandle, long[]> userOwnedContent = new HashMap<>();

    private Map<DSHandle, long[]> usersEffectiveSizeQuota = new HashMap<>();

    private Map<DSHandle, long[]> usersEffectiveCountQuota = new HashMap<>();

    private Map<DSHandle, long[]> groupsEffectiveSizeQuota = new HashMap<>();

    private Map<DSHandle, long[]> groupsEffectiveCountQuota = new HashMap<>();

    private long totalOwnedContentCount = -1;

    private DSCommonPropsBean commonPropsBean = new DSCommonPropsBean();

    public Logger logger = null;

    private static boolean systemHasQuotas = false;

    public boolean canUserAddContent(DSHandle userHandle, String userLevel,
                                     boolean addingDocument,
                                     DbConnection connection)
        throws DSException {

        if (!careAboutQuotas()) {
            // no quotas for you!
            return true;
        }

        boolean needCurrentOwnedContent = false;
        boolean needUsersEffectiveQuotas = false;
        // A total of -1 means the site-wide owned count has not been loaded yet.
        boolean needTotalOwnedContentCount = (totalOwnedContentCount == -1);

        // see if we have their quota maintainer cached already, so we don't have to recompute it
        long[] currentOwnedContent = this.userOwnedContent.get(userHandle);
        if (currentOwnedContent == null) {
            needCurrentOwnedContent = true;
        }

        long[] effectiveSizeQuota = this.usersEffectiveSizeQuota.get(userHandle);
        long[] effectiveCountQuota = this.usersEffectiveCountQuota.get(userHandle);
        // A cached -2 means the quota was never resolved, so it is recomputed just as if nothing
        // were cached.
        if ((effectiveSizeQuota == null) || (effectiveSizeQuota[0] == -2) ||
                (effectiveCountQuota == null) || (effectiveCountQuota[0] == -2)) {
            needUsersEffectiveQuotas = true;
        }

        // The count-quota license code depends only on whether userLevel is "cpx"; any other
        // level, including "dsFull", uses the DocuShare code. userLevel must be non-null or this
        // throws.
        long DOCUMENT_COUNT_QUOTA_CODE = (userLevel.equals("cpx")) ? DSLicenseCodes.CPX_DOCUMENT_COUNT_QUOTA : DSLicenseCodes.DOCUSHARE_DOCUMENT_COUNT_QUOTA;
        boolean licensedForQuotas = (userLevel.equals("cpx")) ? isLicensed(DSLicenseCodes.USE_CPX_QUOTAS) : isLicensed(DSLicenseCodes.USE_DOCUSHARE_QUOTAS);

        if (!(needCurrentOwnedContent || needUsersEffectiveQuotas ||
                needTotalOwnedContentCount)) {
            // everything we need was cached.  just answer the question.

            if (logger.isDebugEnabled()) {
                logger.debug("BackendServerImpl.canUserAddContent CACHED: " +
                        "computing effective quota for user " + userHandle +
                        " based on cached owned content size of " +
                        currentOwnedContent[0] +
                        " and cached owned content count of " +
                        currentOwnedContent[1] + " and effectiveSizeQuota of " +
                        effectiveSizeQuota[0] +
                        " and effectiveCountQuota of " +
                        effectiveCountQuota[0] +
                        ".  Are we licensed for quotas?: " + licensedForQuotas);
            }

            // The site-wide document ceiling is checked before any per-user quota, so a full site
            // refuses everyone, even users with an unlimited quota.
            if (isLicensed(DSLicenseCodes.USE_SITE_QUOTA) && totalOwnedContentCount >= getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA)) {
                return false;
            }

            long effectiveCountQuotaToUse = effectiveCountQuota[0];
            // Quota values use -1 for unlimited and -2 for unset. A licensed user with -1 or a
            // quota above the license limit is clamped to the license limit for this check only;
            // the cached value stays as it was.
            if (licensedForQuotas && ((effectiveCountQuota[0] == -1) || (effectiveCountQuota[0] > getLimit(DOCUMENT_COUNT_QUOTA_CODE)))) {
                // limit user's quota to not claim more docs than the license allows
                effectiveCountQuotaToUse = getLimit(DOCUMENT_COUNT_QUOTA_CODE);
            }
            // Adding a document needs room under both the size and the count quota; other
            // additions only need room under the size quota.
            if (addingDocument) {
                // Size quotas are stored in megabytes and owned content in bytes, so the quota is
                // scaled by 1024 * 1024 before comparing; a quota of 5 allows up to 5242879 bytes.
                // The product is computed in long because the quota array is long[].
                if ((effectiveSizeQuota[0] == -1 || currentOwnedContent[0] < effectiveSizeQuota[0] * 1024 * 1024) &&
                    (effectiveCountQuotaToUse == -1 || currentOwnedContent[1] < effectiveCountQuotaToUse)) {
                    return true;
                }
            } else {
                if (effectiveSizeQuota[0] == -1 || currentOwnedContent[0] < effectiveSizeQuota[0] * 1024 * 1024) {
                    return true;
                }
            }
            return false;
        }

        // The site total is loaded once and from then on kept current by the update methods
        // instead of being reloaded.
        if (needTotalOwnedContentCount) {
            totalOwnedContentCount = connection.getTotalOwnedContentCount();
        }

        // When nothing can impose a limit, this returns before filling the user caches, so later
        // calls come back through this path each time.
        if (!(systemHasQuotas || licensedForQuotas || isLicensed(DSLicenseCodes.USE_SITE_QUOTA) ||
                commonPropsBean.getMaxCPXDocumentByteCount() != -1 ||
                commonPropsBean.getMaxDocuShareDocumentByteCount() != -1)) {
            // no user has quotas and we're not licensed for them, so bail quickly
            return true;
        }

        DSSelectSet ss = new DSSelectSet();

        if (needUsersEffectiveQuotas) {
            if (careAboutNonLicensedQuotas()) {
                // get quota settings for user, and their groups, and compute the effective quota
                ss.add("docCountQuota");
                ss.add("contentSizeMBQuota");
                ArrayList<DSHandle> needThesePrincipalsEffectiveQuotas = new ArrayList<DSHandle>();
                needThesePrincipalsEffectiveQuotas.add(userHandle);

                DbMembership membership = getMembership(connection, userHandle);
                DSHandle[] membershipGroups = membership.getMembership();
                for (int i = 0; i < membershipGroups.length; i++) {
                    if ((this.groupsEffectiveSizeQuota.get(membershipGroups[i]) == null) ||
                            (this.groupsEffectiveCountQuota.get(membershipGroups[i]) == null)) {
                        needThesePrincipalsEffectiveQuotas.add(membershipGroups[i]);
                    }
                }
                // The select set already holds both properties, so these repeated adds only matter
                // if DSSelectSet ignores duplicates.
                if (needThesePrincipalsEffectiveQuotas.size() > 1) {
                    ss.add("docCountQuota");
                    ss.add("contentSizeMBQuota");
                }

                // Only the user and the groups whose quotas are not cached are loaded. Groups
                // already cached keep their cached values.
                DbResultIterator iter = connection.loadProperties((DSHandle[]) needThesePrincipalsEffectiveQuotas.toArray(new DSHandle[needThesePrincipalsEffectiveQuotas.size()]), ss, membership);
                long userSizeQuota = -2;
                long userCountQuota = -2;
                while (iter.hasNext()) {
                    DbResultItem nextItem = iter.next();
                    if (isTypeOf(nextItem.getHandle().getClassName(), "Group")) {
                        // A missing property is recorded as -2 (unset) so it can be told apart
                        // from -1 (unlimited). A stored value is cast to Integer, so it must be an
                        // Integer.
                        int groupSizeQuota = (nextItem.getProperties().get("contentSizeMBQuota") == null) ? -2 : (Integer) nextItem.getProperties().get("contentSizeMBQuota");
                        int groupCountQuota = (nextItem.getProperties().get("docCountQuota") == null) ? -2 : (Integer) nextItem.getProperties().get("docCountQuota");
                        this.groupsEffectiveSizeQuota.put(nextItem.getHandle(), new long[]{groupSizeQuota});
                        this.groupsEffectiveCountQuota.put(nextItem.getHandle(), new long[]{groupCountQuota});
                    } else {
                        userSizeQuota = (nextItem.getProperties().get("contentSizeMBQuota") == null) ? -2 : (Integer) nextItem.getProperties().get("contentSizeMBQuota");
                        userCountQuota = (nextItem.getProperties().get("docCountQuota") == null) ? -2 : (Integer) nextItem.getProperties().get("docCountQuota");
                    }
                }

                // With no quota of their own, users take the most generous quota among their
                // groups. A single unlimited group makes the user unlimited, and if no group sets
                // a quota the user is also unlimited. For example, groups with 100 and 250 give
                // 250.
                if (userSizeQuota == -2) {
                    // user's size quota wasn't set.  try to inherit his groups' size quota
                    long biggestGroupSizeQuota = -2;
                    for (int i = 0; i < membershipGroups.length; i++) {
                        long[] nextGroupSizeQuota = this.groupsEffectiveSizeQuota.get(membershipGroups[i]);
                        if (nextGroupSizeQuota != null && (nextGroupSizeQuota[0] != -2)) {
                            if (nextGroupSizeQuota[0] == -1) {
                                // any one group is unlimited, all groups are
                                biggestGroupSizeQuota = -1;
                                break;
                            }
                            if (nextGroupSizeQuota[0] > biggestGroupSizeQuota) {
                                biggestGroupSizeQuota = nextGroupSizeQuota[0];
                            }
                        }
                    }
                    // userSizeQuota is always -2 here, so only the first two branches can apply:
                    // -2 or -1 from the groups becomes -1, and otherwise the group maximum is
                    // used.
                    if ((userSizeQuota == -2) && ((biggestGroupSizeQuota == -2) || (biggestGroupSizeQuota == -1))) {
                        // unset or unlimited groups -> unlimited user
                        userSizeQuota = -1;
                    } else if (biggestGroupSizeQuota == -1) {
                        // any unlimited quota causes infinity to win
                        userSizeQuota = -1;
                    } else if (biggestGroupSizeQuota > userSizeQuota) {
                        // take the biggest quota as winner
                        userSizeQuota = biggestGroupSizeQuota;
                    }
                }
                if (userCountQuota == -2) {
                    // user's count quota wasn't set.  try to inherit his groups' count quota
                    long biggestGroupCountQuota = -2;
                    for (int i = 0; i < membershipGroups.length; i++) {
                        long[] nextGroupCountQuota = this.groupsEffectiveCountQuota.get(membershipGroups[i]);
                        if (nextGroupCountQuota != null && (nextGroupCountQuota[0] != -2)) {
                            if (nextGroupCountQuota[0] == -1) {
                                // any one group is unlimited, all groups are
                                biggestGroupCountQuota = -1;
                                break;
                            }
                            if (nextGroupCountQuota[0] > biggestGroupCountQuota) {
                                biggestGroupCountQuota = nextGroupCountQuota[0];
                            }
                        }
                    }
                    if ((userCountQuota == -2) && ((biggestGroupCountQuota == -2) || (biggestGroupCountQuota == -1))) {
                        // unset or unlimited groups -> unlimited user
                        userCountQuota = -1;
                    } else if (biggestGroupCountQuota == -1) {
                        // any unlimited quota causes infinity to win
                        userCountQuota = -1;
                    } else if (biggestGroupCountQuota > userCountQuota) {
                        // take the biggest quota as winner
                        userCountQuota = biggestGroupCountQuota;
                    }
                }

                // now put on the maximum limits based on what license has paid for and any internal maxes
                // First, limit user's countquota to not exceed what's in the license
                if (licensedForQuotas && ((userCountQuota == -1) || (userCountQuota > getLimit(DOCUMENT_COUNT_QUOTA_CODE)))) {
                    // An unlimited or oversized count quota is capped first by the license pool
                    // and then by the site limit, so the stored count quota is never -1 while
                    // either license is in effect.
                    userCountQuota = getLimit(DOCUMENT_COUNT_QUOTA_CODE);
                }
                if (isLicensed(DSLicenseCodes.USE_SITE_QUOTA) && (userCountQuota == -1 || userCountQuota > getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA))) {
                    userCountQuota = getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA);
                }

                // if there is a restriction on bytes for cpx or dsFull user in the common props file, apply it here for any user having none
                // or one that exceeds it
                if (userLevel.equals("cpx") && (this.commonPropsBean.getMaxCPXDocumentByteCount() != -1) &&
                        ((userSizeQuota > this.commonPropsBean.getMaxCPXDocumentByteCount()) || (userSizeQuota == -1))) {
                    userSizeQuota = this.commonPropsBean.getMaxCPXDocumentByteCount();
                } else if (userLevel.equals("dsFull") && (this.commonPropsBean.getMaxDocuShareDocumentByteCount() != -1) &&
                        ((userSizeQuota > this.commonPropsBean.getMaxDocuShareDocumentByteCount()) || (userSizeQuota == -1))) {
                    userSizeQuota = this.commonPropsBean.getMaxDocuShareDocumentByteCount();
                }

                // The results are cached as one-element arrays, and each reset method replaces the
                // whole map.
                this.usersEffectiveSizeQuota.put(userHandle, new long[]{userSizeQuota});
                this.usersEffectiveCountQuota.put(userHandle, new long[]{userCountQuota});
            } else {
                // users don't have quotas, therefore their groups can't have quotas either

                if (userLevel.equals("cpx") && (this.commonPropsBean.getMaxCPXDocumentByteCount() != -1)) {
                    this.usersEffectiveSizeQuota.put(userHandle, new long[]{this.commonPropsBean.getMaxCPXDocumentByteCount()});
                } else if (userLevel.equals("dsFull") && (this.commonPropsBean.getMaxDocuShareDocumentByteCount() != -1)) {
                    this.usersEffectiveSizeQuota.put(userHandle, new long[]{this.commonPropsBean.getMaxDocuShareDocumentByteCount()});
                } else {
                    this.usersEffectiveSizeQuota.put(userHandle, new long[]{-1});
                }

                // smallestLicensedCountQuota starts at -1 and is only lowered when a limit is
                // below -1, and it is never stored. The stored count quota is always the license
                // limit for the level.
                long smallestLicensedCountQuota = -1;
                if (licensedForQuotas && (smallestLicensedCountQuota > getLimit(DOCUMENT_COUNT_QUOTA_CODE))) {
                    // the user's effective quota is the pool size set by the license, not theoretical infinity
                    smallestLicensedCountQuota = getLimit(DOCUMENT_COUNT_QUOTA_CODE);
                }
                if (isLicensed(DSLicenseCodes.USE_SITE_QUOTA) && (smallestLicensedCountQuota > getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA))) {
                    smallestLicensedCountQuota = getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA);
                }
                this.usersEffectiveCountQuota.put(userHandle, new long[]{getLimit(DOCUMENT_COUNT_QUOTA_CODE)});
            }
        }

        // Owned content is loaded after the quotas, which means a cached quota can be reused while
        // the owned counts are refreshed.
        if (needCurrentOwnedContent) {
            DbOwnedContentItem ownedContentItem = connection.ownedContent(userHandle, true, false, true);
            this.userOwnedContent.put(userHandle, new long[]{ownedContentItem.getByteCount(), ownedContentItem.getDocCount()});
        }

        // now that we have the numbers for sure, gather them

        currentOwnedContent = this.userOwnedContent.get(userHandle);
        effectiveSizeQuota = this.usersEffectiveSizeQuota.get(userHandle);
        effectiveCountQuota = this.usersEffectiveCountQuota.get(userHandle);

        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.canUserAddContent UNCACHED: " +
                    "computing effective quota for user " + userHandle +
                    " based on cached owned content size of " +
                    currentOwnedContent[0] +
                    " and cached owned content count of " +
                    currentOwnedContent[1] + " and effectiveSizeQuota of " +
                    effectiveSizeQuota[0] +
                    " and effectiveCountQuota of " +
                    effectiveCountQuota[0]);
        }

        // Unlike the cached path, the count quota here is used as stored, without clamping to the
        // license again.
        if (isLicensed(DSLicenseCodes.USE_SITE_QUOTA) && totalOwnedContentCount >= getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA)) {
            return false;
        }

        if (addingDocument) {
            if ((effectiveSizeQuota[0] == -1 || currentOwnedContent[0] < effectiveSizeQuota[0] * 1024 * 1024) &&
                    (effectiveCountQuota[0] == -1 || currentOwnedContent[1] < effectiveCountQuota[0]))
                    {
                return true;
            }
        } else if (effectiveSizeQuota[0] == -1 || currentOwnedContent[0] < effectiveSizeQuota[0] * 1024 * 1024) {
            return true;
        }
        return false;
    }

    /**
     * This one Boolean object is the monitor for owned-content updates. The reset methods below do
     * not take it.
     */
    private Boolean quotaUpdateSyncFlag = new Boolean(true);

    /**
     * This adds to the owned-content cache rather than clearing it. On a cache miss, the database
     * totals plus the new amounts are stored.
     */
    public void updateQuotaContentStored(DSHandle userHandle,
                                            long contentSize, int numberOfDocs)
        throws DSException {
        if (!careAboutQuotas()) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.updateQuotaContentStored: " +
                    "reflecting new content in the cache, " +
                    "for user " + userHandle + ", where they've added " +
                    contentSize + " bytes in " + numberOfDocs + " docs.");
        }

        synchronized (quotaUpdateSyncFlag) {
            // just update the quota canUserAddContent refers to, instead of wiping it out because you know the change
            long[] currentOwnedContent = this.userOwnedContent.get(userHandle);
            if (currentOwnedContent == null) {
                DbConnection connection = null;
                try {
                    // The connection is released in finally, so a failing ownedContent call does
                    // not leak it.
                    connection = getConnection("canUserAddContent");
                    DbOwnedContentItem ownedContentItem = connection.ownedContent(userHandle, true, false, true);
                    this.userOwnedContent.put(userHandle, new long[]{ownedContentItem.getByteCount() + contentSize, ownedContentItem.getDocCount() + numberOfDocs});
                } finally {
                    if (connection != null) {
                        releaseConnection(connection);
                    }
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("BackendServerImpl.updateQuotaContentStored: " +
                            "making first cache entry for " +
                            userHandle + " who just added " +
                            contentSize + " bytes and " +
                            numberOfDocs + " docs ");
                }
            } else {
                this.userOwnedContent.put(userHandle, new long[]{currentOwnedContent[0] + contentSize, currentOwnedContent[1] +  numberOfDocs});
                if (logger.isDebugEnabled()) {
                    logger.debug("BackendServerImpl.updateQuotaContentStored: " +
                            "adding to owned content cache for " +
                            userHandle + " reaching " +
                            (currentOwnedContent[0] + contentSize)
                            + " size and " +
                            (currentOwnedContent[1] + numberOfDocs)
                            + " docs ");
                }
            }

            // The site total is only adjusted once it has been loaded; -1 stays until
            // canUserAddContent fills it.
            if (totalOwnedContentCount != -1) {
                totalOwnedContentCount += (long) numberOfDocs;
            }
        }
    }

    /**
     * Removals do not name a user, so every user's owned-content cache is dropped and reloaded on
     * the next check.
     */
    public void updateQuotaContentRemoved(int numberOfDocsRemoved)
            throws DSException {
        if (!careAboutQuotas()) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.updateQuotaContentRemoved: " +
                    "shooting the whole cache indicating what users are holding " +
                    "after " + numberOfDocsRemoved + " file(s) removed ");
        }

        synchronized (quotaUpdateSyncFlag) {
            // take the easy way out, since we can't tell the difference
            this.userOwnedContent = new HashMap<DSHandle,long[]>();
            if (totalOwnedContentCount != -1) {
                totalOwnedContentCount -= (long) numberOfDocsRemoved;
            }
        }

    }

    /**
     * Recording that quotas exist lets canUserAddContent stop taking its no-quota shortcut. When
     * quota licenses are present, all user effective quotas are cleared first.
     */
    public void resetDocCountQuotaCache(DSHandle[] principalHandles,
                                        int docCountQuota)
            throws DSException {
            setHasQuotas();
        if (isLicensed(DSLicenseCodes.USE_CPX_QUOTAS) || isLicensed(DSLicenseCodes.USE_DOCUSHARE_QUOTAS)) {
            resetUserSizeQuotaCache();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.resetDocCountQuotaCache " +
                    "on " + principalHandles.length + " principals," +
                    " changing docCountQuota to " + docCountQuota);
        }

        boolean foundGroups = false;
        for (int i = 0; i < principalHandles.length; i++) {
            if (isTypeOf(principalHandles[i].getClassName(), "Group")) {
                foundGroups = true;
                this.groupsEffectiveCountQuota.put(principalHandles[i], new long[]{docCountQuota});
            }
        }
        // A group change can alter what any member inherits, so all users' cached count quotas are
        // dropped instead of being patched.
        if (foundGroups) {
            // we got a group, so every user has to recheck inheritance status due to this change
            this.usersEffectiveCountQuota = new HashMap<DSHandle, long[]>();
            return;
        }
        // we only got users, so they shouldn't have to recheck inheritance, when the inherited quota isn't the one changing
        for (int i = 0; i < principalHandles.length; i++) {
            if (!isTypeOf(principalHandles[i].getClassName(), "Group")) {
                this.usersEffectiveCountQuota.put(principalHandles[i], new long[]{docCountQuota});
            }
        }
    }

    /**
     * Unlike the count reset, this does not clear the user caches on license grounds before
     * applying the change.
     */
    public void resetContentSizeQuotaCache(DSHandle[] principalHandles,
                                           int contentSizeQuota)
            throws DSException {
            setHasQuotas();
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.resetContentSizeQuotaCache " +
                    "on " + principalHandles.length + " principals," +
                    " changing contentSizeQuota to " + contentSizeQuota);
        }

        boolean foundGroups = false;
        for (int i = 0; i < principalHandles.length; i++) {
            if (isTypeOf(principalHandles[i].getClassName(), "Group")) {
                foundGroups = true;
                this.groupsEffectiveSizeQuota.put(principalHandles[i], new long[]{contentSizeQuota});
            }
        }
        if (foundGroups) {
            // we got a group, so every user has to recheck inheritance status due to this change
            this.usersEffectiveSizeQuota = new HashMap<DSHandle, long[]>();
            return;
        }

        // we only got users, so they shouldn't have to recheck inheritance, when the inherited quota isn't the one changing
        for (int i = 0; i < principalHandles.length; i++) {
            if (!isTypeOf(principalHandles[i].getClassName(), "Group")) {
                this.usersEffectiveSizeQuota.put(principalHandles[i], new long[]{contentSizeQuota});
            }
        }
    }

    /**
     * A change of ownership moves content between users in ways not tracked here, so all
     * owned-content figures are reloaded.
     */
    public void resetUserQuotaSettingsOwnerChanged() throws DSException {

        if (!careAboutQuotas()) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.resetUserQuotaSettingsOwnerChanged: " +
                    "ownership change.  " +
                    "Wiping the cache saying how much any user holds.");
        }

        this.userOwnedContent = new HashMap<DSHandle, long[]>();
    }

    /**
     * Membership changes affect inheritance for both users and groups, so all four quota maps are
     * replaced.
     */
    public void groupsChangedResetQuotaCaches() {
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.groupsChangedResetQuotaCaches " +
                    "resetting quota caches...");
        }
        this.usersEffectiveSizeQuota = new HashMap<DSHandle, long[]>();
        this.usersEffectiveCountQuota = new HashMap<DSHandle, long[]>();
        this.groupsEffectiveSizeQuota = new HashMap<DSHandle, long[]>();
        this.groupsEffectiveCountQuota = new HashMap<DSHandle, long[]>();
    }

    /**
     * Despite its name, this also clears the count quotas.
     */
    public void resetUserSizeQuotaCache() {
        // clears the cached effective count and size quotas of all users
        if (logger.isDebugEnabled()) {
            logger.debug("BackendServerImpl.licenseChangedResetUserSizeQuotaCache " +
                    "resetting quota cache...");
        }
        this.usersEffectiveCountQuota = new HashMap<DSHandle, long[]>();
        this.usersEffectiveSizeQuota = new HashMap<DSHandle, long[]>();
    }

    /**
     * The three-argument call fills the user's cache entry, and the value is read afterward.
     * Returns -1 when quotas are not in use.
     */
    public long getEffectiveDocCountQuota(DSHandle userHandle, String userLevel) throws DSException {
        if (!careAboutQuotas()) {
            return -1;
        }
        // fills the quota caches as a side effect
        canUserAddContent(userHandle, userLevel, true);
        return (this.usersEffectiveCountQuota.get(userHandle))[0];
    }

    /**
     * The result is in megabytes, as stored in the size quota cache.
     */
    public long getEffectiveContentSizeMBQuota(DSHandle userHandle, String userLevel) throws DSException {
        if (!careAboutQuotas()) {
            return -1;
        }
        // fills the quota caches as a side effect
        canUserAddContent(userHandle, userLevel, true);
        return (this.usersEffectiveSizeQuota.get(userHandle))[0];
    }

    @Override
    public String getSystemDomain() throws DSException {
        return commonPropsBean.systemDomainName();
    }

    /**
     * This does nothing until theInstance has been assigned.
     */
    public static void renameSystemDomain(String name) throws DSException {
        if (theInstance != null) {
            theInstance.reallyRenameSystemDomain(name);
        }
    }

    /**
     * The renamed domain is written into the bean before it is saved, so if the save fails the
     * in-memory name has already changed. Any failure is wrapped in DSException.
     */
    private void reallyRenameSystemDomain(String name)
        throws DSException {
        commonPropsBean.updateSystemDomainName(name);
        try {
            setCommonConfig(commonPropsBean, "123");
        } catch (Exception e) {
            throw new DSException(e);
        }
    }

    @Override
    public String [] getDomainNames(boolean bEnabled) throws DSException {
        DomainTable dt = new DomainTableImpl();
        if(bEnabled)
            return dt.listDomainsEnabled();
        return dt.listDomains();
    }

    @Override
    public String [] getInternalDomainNames() throws DSException {
        DomainTable dt = new DomainTableImpl();
        return dt.listDomainsInternal();
    }

    @Override
    public String getConfigLocation(String key) throws DSException {
        try {
            // Lookup mode 2 is used for configuration locations and mode 0 for RMI addresses.
            return DSConnect.lookup(key, 2);
        } catch (Exception e) {
            throw new DSException(19, e);
        }
    }

    @Override
    public String getRMIAddress(String key) throws DSException {
        String address = null;
        try {
            address = DSConnect.lookup(key, 0);
        } catch (Exception e) {
            String errmsg = "Cannot find a service locator entry for "
                    + "the operational interface given this key: " + key;
            throw new DSException(19, errmsg, e);
        }
        // A lookup that succeeds but finds no entry is reported with a separate error code, 29,
        // distinct from a lookup failure.
        if (address == null) {
            throw new DSException(29,
                    "Missing entry for " + key);
        }
        return address;
    }

    @Override
    public Date getMachineTime() throws DSException {
        return new Date();
    }


}
