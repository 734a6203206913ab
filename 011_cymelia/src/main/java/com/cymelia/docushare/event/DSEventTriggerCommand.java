package com.cymelia.docushare.event;

/**
 * Trigger commands are special internal event data used for tracking, from an external point of
 * view, multiple event types that happen within the API. The exact semantics of each trigger
 * command value as well as the association between trigger commands and event types
 * within the API is subject to change.
 */
public enum DSEventTriggerCommand {
    /**
     * Names are written by toString() into event XML and looked up by name when read. Renaming a
     * constant stops XML written earlier from resolving to it.
     */
    CREATE_DOCUMENT,
    ADD_VERSION,
    LOGIN,
    PROP_CHANGED,
    SCHEMA_CHANGED,
    LABELS_CHANGED,
    OBJECT_CREATED,
    OBJECT_CLASS_CHANGED,
    APPROVE_WEBLOG_ENTRY,
    APPROVAL_STATE_CHANGED,
    LOCKED,
    UNLOCKED,
    PREFERRED_RENDITION_CHANGED,
    OBJECTS_DELETED,
    OBJECTS_RESTORED,
    CHANGE_USER,
    CUSTOM_EVENT,
    CONFIG_CHANGED,
	CLASSIFICATION_CHANGED,
	ADD_LINK,
	REMOVE_LINK,
	REPLACE_LINK,
	OWNER_CHANGED,
	LICENSE_CHANGED,
	USER_LEVEL_CHANGED,
	USER_MADE_ACTIVE,
	PASSWORD_CHANGED_AT_LOGIN,
	DESTROY_RECORD,
	DECLARE_RECORD,
	UNDECLARE_RECORD,
	RECORD_PROPERTY_CHANGE,
    PUBLISH,
    OBJECTS_EXPUNGED,
    ACL_CHANGED,
	FEDERATION,
    CHANGE_SPACE,

    /**
     * used when the trigger command is not known
     */

	COMMAND_UNKNOWN;
}
