package com.cymelia.docushare.impl.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of the server commands, as passed to BackendServerImpl.getConnection, and what the
 * governor needs to know of each: whether it writes, triggers events, loads the event consumers,
 * may run in admin mode, must run alone, or may run only one at a time with the others of its set.
 */
public class DSAPICommand {

    /**
     * These constants are command names as passed to getConnection.
     */
    public static final String BACKGROUND_JOB_THREAD = "backgroundJobThread";
    public static final String GET_BACKGROUND_JOB_COUNT = "getBackgroundJobCount";
    public static final String GET_BACKGROUND_JOB_IDS = "getBackgroundJobIDs";
    public static final String GET_BACKGROUND_JOB_INFO = "getBackgroundJobInfo";
    public static final String DESTROY_BACKGROUND_JOB = "destroyBackgroundJob";
    public static final String MODIFY_ACL_ENTRIES_BACKGROUND = "modifyAclEntriesBackground";
    public static final String REPLACE_ACL_ENTRIES_BACKGROUND = "replaceAclEntriesBackground";
    public static final String DELETE_OBJECTS_BACKGROUND = "deleteObjectsBackground";
    public static final String DELETE_USER_AND_OBJECTS_BACKGROUND = "deleteUserAndObjectsBackground";
    public static final String DELETE_USER_AND_REASSIGN_BG = "deleteUserAndReassignBackground";
    public static final String EXPUNGE_OBJECTS_BACKGROUND = "expungeObjectsBackground";
    public static final String RESTORE_OBJECTS_BACKGROUND = "restoreObjectsBackground";
    public static final String REPLACE_OWNER_BACKGROUND = "replaceOwnerBackground";
    public static final String GET_FED_REMOTE_MAPPING_USER_LIST = "getFedRemoteMappingUserList";

    /** Verbs that start the name of a command that changes the database. */
    private static final String[] WRITE_VERBS = { "add", "begin", "change", "clear", "commit", "create",
        "declare", "delete", "destroy", "expunge", "join", "leave", "lock", "modify",
        "publish", "recreate", "refresh", "remove", "replace", "reset", "restore", "save", "set", "start",
        "store", "trim", "unlock", "update", "backgroundJob", "ContentSlot" };

    /** Commands whose names start like a writing one but that only read. */
    private static final Set<String> READS = new HashSet<String>(Arrays.asList(new String[] {
        "deleteContaineesCount", "deletedObjects" }));

    /** Writing commands that change no object, so they queue no event. */
    private static final Set<String> NO_EVENT_WRITES = new HashSet<String>(Arrays.asList(new String[] {
        "beginIngesterBatch", "commitBatch", "commitUniqueID", "clearDbMembershipCache", "trimAccessBefore",
        "updateLastLogin", "updateLastWhatsNew", "storeRepoGuidMapping", "storeUserMapping",
        "removeUserMapping", "startNamedEventQueues", "createNamedEventQueue", "destroyNamedEventQueue",
        "changeEventMask", "ContentSlotForInit", "ContentSlotForRollover", "resetIndexes",
        "setContentFileStoreOptimized", GET_BACKGROUND_JOB_COUNT, GET_BACKGROUND_JOB_IDS,
        GET_BACKGROUND_JOB_INFO }));

    /** Commands that act on whole trees of objects and so flood the event consumers. */
    private static final Set<String> STRESSING = new HashSet<String>(Arrays.asList(new String[] {
        "deleteObjects", "restoreObjects", "expungeObjectInner", "replaceOwner",
        "modifyAclEntries", "replaceAclEntries", "removeAclEntries", "changeObjectClass", BACKGROUND_JOB_THREAD,
        MODIFY_ACL_ENTRIES_BACKGROUND, REPLACE_ACL_ENTRIES_BACKGROUND, DELETE_OBJECTS_BACKGROUND,
        DELETE_USER_AND_OBJECTS_BACKGROUND, DELETE_USER_AND_REASSIGN_BG, EXPUNGE_OBJECTS_BACKGROUND,
        RESTORE_OBJECTS_BACKGROUND, REPLACE_OWNER_BACKGROUND }));

    /** Writing commands that an administrator runs while the server is in admin mode. */
    private static final Set<String> ADMIN_WRITES = new HashSet<String>(Arrays.asList(new String[] {
        "modifySchema", "resetIndexes", "refreshClasses", "resetSpacesClassNames", "recreateModifyData",
        "setClassLabel", "setClassLabelPlural", "setPropLabel", "setPropHelp", "setLinkLabel", "setLinkHelp",
        "setLinkTypeLabel", "setHasSpaces", "setHasQuotas", "setContentFileStoreOptimized",
        "setUserLicenseEnable", "joinFederation", "leaveFederation", "removeFederationMember",
        "addForeignMemberSite", "removeForeignMemberSite", "storeRepoGuidMapping", "storeUserMapping",
        "removeUserMapping", "expungeObjectInner", "restoreObjects", "trimAccessBefore", "clearDbMembershipCache",
        "startNamedEventQueues", "createNamedEventQueue", "destroyNamedEventQueue", "changeEventMask",
        "ContentSlotForInit", "ContentSlotForRollover", DESTROY_BACKGROUND_JOB, EXPUNGE_OBJECTS_BACKGROUND,
        RESTORE_OBJECTS_BACKGROUND }));

    /** Commands that change the schema or the indexes, and so run with nothing beside them. */
    private static final Set<String> mustRunAlone = Collections.synchronizedSet(new HashSet<String>(
        Arrays.asList(new String[] { "modifySchema", "resetIndexes", "refreshClasses", "resetSpacesClassNames",
            "joinFederation", "leaveFederation" })));

    /**
     * Of the commands in one set, only one may run at a time; the sets are filled once when the
     * class loads.
     */
    private static final ArrayList<HashSet<String>> oneAtATimeCommandSets = new ArrayList<HashSet<String>>();

    static {
        oneAtATimeCommandSets.add(new HashSet<String>(Arrays.asList(new String[] {
            "beginIngesterBatch", "commitBatch", "commitUniqueID" })));
        oneAtATimeCommandSets.add(new HashSet<String>(Arrays.asList(new String[] {
            "createNamedEventQueue", "destroyNamedEventQueue", "startNamedEventQueues", "changeEventMask" })));
        oneAtATimeCommandSets.add(new HashSet<String>(Arrays.asList(new String[] {
            DELETE_USER_AND_OBJECTS_BACKGROUND, DELETE_USER_AND_REASSIGN_BG, REPLACE_OWNER_BACKGROUND,
            "replaceOwner" })));
    }

    /**
     * Order matters: the READS exceptions first, then the read prefixes, then the write verbs,
     * then STRESSING.
     */
    public static boolean commandDoesWrites(String commandName) {
        // A null name never writes; READS is checked first because its names start with "delete".
        if (commandName == null || READS.contains(commandName)) {
            return false;
        }
        // A read prefix wins over any write verb, so "getBackgroundJobCount" counts as a read.
        if (commandName.startsWith("get") || commandName.startsWith("lookup") || commandName.startsWith("is")
            || commandName.startsWith("search") || commandName.startsWith("contains")) {
            return false;
        }
        // A verb matches only the whole name or a name continuing with a capital letter.
        // "deleteObjects" matches "delete", but a name such as "settle" would not match "set".
        for (String verb : WRITE_VERBS) {
            // Since the name is longer than the verb here, charAt(verb.length()) can't go past the
            // end.
            if (commandName.startsWith(verb) && !commandName.equals(verb)
                && Character.isUpperCase(commandName.charAt(verb.length()))) {
                return true;
            }
            if (commandName.equals(verb)) {
                return true;
            }
        }
        // A name that matches no verb still counts as a write when it is in STRESSING.
        return STRESSING.contains(commandName);
    }

    public static boolean commandTriggersEvents(String commandName) {
        // Every command that triggers events also writes; NO_EVENT_WRITES can only remove a
        // writing command.
        return commandDoesWrites(commandName) && !NO_EVENT_WRITES.contains(commandName);
    }

    public static boolean commandStressesEventConsumers(String commandName) {
        return STRESSING.contains(commandName);
    }

    /**
     * Reading commands may run in admin mode, and so may the writing commands of administration.
     */
    public static boolean commandNeedsAdminMode(String commandName) {
        // For example, "getObject" and "modifySchema" return true, while "deleteObjects" returns
        // false.
        return !commandDoesWrites(commandName) || ADMIN_WRITES.contains(commandName);
    }

    public static boolean mustRunAlone(String commandName) {
        // This reads the synchronized set, which addMustRunAlone may grow while the server runs.
        return commandName != null && mustRunAlone.contains(commandName);
    }

    public static void addMustRunAlone(String commandName) {
        // Null or blank names are ignored, and names are stored trimmed. mustRunAlone(String) does
        // not trim, so " modifySchema " would not match.
        if (commandName != null && commandName.trim().length() > 0) {
            mustRunAlone.add(commandName.trim());
        }
    }

    public static ArrayList<HashSet<String>> getOneAtATimeCommandSets() {
        // This returns the live list, not a copy, so any change a caller makes applies to every
        // later caller.
        return oneAtATimeCommandSets;
    }
}
