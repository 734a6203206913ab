/*
 * Defines a checked I/O exception that carries an integer error code, an optional wrapped
 * exception and the text of its own stack trace, captured when it is built. The error code is one
 * of many public constants grouped into numeric ranges, most written as a private base plus a
 * small offset. Every constructor funnels into the three-argument one, which stores the code and
 * the wrapped exception before rendering the trace, so the saved header already includes the
 * wrapped exception's text. getMessage, printStackTrace and getFullStackTraceString then report
 * the wrapped exception alongside this one; the last walks a chain of nested instances, innermost
 * first.
 */
package com.cymelia.docushare;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * DSException is the generic class for exceptions thrown by DocuShare methods.
 * The DS error codes are reused for DirectorySync, Webdav, Auth, etc.
 */
public class DSException extends IOException {
    /**
     * Fixed so Java serialization does not derive a class version from the class shape; changing
     * it makes instances serialized under the old value fail to deserialize.
     */
    static final long serialVersionUID = 5874860160733892724L;

    /**
     * Zero is the code stored by every constructor that takes no code, so a caller reading
     * errorCode cannot tell an explicit UNKNOWN from an omitted code.
     */
    public static final int UNKNOWN = 0;
    /**
     * The general codes run as plain literals from 1 up to 77, with 38 and 39 not assigned;
     * callers compare errorCode against these names, so changing any value changes which branch
     * existing handlers take.
     */
    public static final int NOT_IMPLEMENTED = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int NOT_FOUND = 3;
    public static final int ALREADY_EXISTS = 4;
    public static final int ACCESS_DENIED = 5;
    public static final int INVALID_REQUEST = 6;
    public static final int INVALID_OPERATION = 7;
    public static final int INVALID_DATA = 8;
    public static final int ILLEGAL_VALUE = 9;
    public static final int ILLEGAL_FORMAT = 10;
    public static final int OUT_OF_RANGE = 11;
    public static final int INCOMPLETE = 12;
    public static final int ITERATOR_CLOSED_OR_EMPTY = 13;
    public static final int INVALID_HANDLE = 14;
    public static final int LOGIN_FAILED = 15;
    public static final int INVALID_CREDENTIALS = 16;
    public static final int NO_FACTORY_SPI = 17;
    public static final int HOSTNAME_PROBLEM = 18;
    public static final int CONFIG_NOT_ACCESSIBLE = 19;
    public static final int CONFIG_CANNOT_BE_SET = 20;
    public static final int INIT_FAILED = 21;
    public static final int UNRECOGNIZED_SYSTEM_MODE = 22;
    public static final int SYSTEM_READONLY = 23;
    public static final int INVALID_SYSTEM_MODE = 24;
    public static final int NEED_READWRITE_MODE = 25;
    public static final int CAUGHT_EXCEPTION = 26;
    public static final int LABEL_NOT_DEFINED = 27;
    public static final int NETWORK_COMMUNICATION_PROBLEM = 28;
    public static final int REMOTE_INTERFACE_PROBLEM = 29;
    public static final int FILE_IO_FAILED = 30;
    public static final int FILE_IO_CREATE_FAILED = 31;
    public static final int FILE_IO_DELETE_FAILED = 32;
    public static final int NULL_PARAMETER = 33;
    public static final int INVALID_LICENSE = 34;
    public static final int LICENSE_LIMIT_EXCEEDED = 35;
    public static final int TOO_MANY_FAILED_LOGINS = 36;
    public static final int PASSWORD_EXPIRED = 37;
    /**
     * Numbering resumes at 40 after 37, so a new general code should take the next free number
     * after the highest one here rather than fill the gap.
     */
    public static final int GUEST_NOT_AUTHORIZED = 40;
    public static final int INTERNAL_ERROR_PROPSET_DESERIALIZATION = 41;
    public static final int NO_SUCH_PROPERTY_SET = 42;
    public static final int EXTERNAL_SERVICE_DOWN = 43;
    public static final int FAILED_PASSWORD_POLICY_LENGTH = 44;
    public static final int FAILED_PASSWORD_POLICY_ALPHA = 45;
    public static final int FAILED_PASSWORD_POLICY_NUMERIC = 46;
    public static final int FAILED_PASSWORD_POLICY_PUNCTUATION = 47;
    public static final int FAILED_PASSWORD_POLICY_MIXED_CASE = 48;
    public static final int FAILED_PASSWORD_POLICY_CONTAINS_NAME = 49;
    public static final int FAILED_PASSWORD_POLICY_CONTAINS_NAME_REVERSED = 50;
    public static final int SESSION_EXPIRED_LOGIN_AGAIN = 51;
    public static final int FAILED_PASSWORD_POLICY_REUSED = 52;
    public static final int CANNOT_GENERATE_XML_FILE_IS_REMOTE = 53;
    public static final int ERROR_GENERATING_XML = 54;
    public static final int ERROR_INTERPRETING_XML = 55;
    public static final int CONTENT_EXPORT_FAILED = 56;
    public static final int FEATURE_NOT_LICENSED = 57;
    public static final int LICENSE_EXPIRED = 58;
    public static final int LICENSE_NOT_YET_EFFECTIVE = 59;
    public static final int NOT_AVAILABLE = 60;
    public static final int MODIFIED_DATE_MISSING = 61;
    public static final int OBJECT_WAS_MODIFIED_SINCE_FETCH = 62;
    public static final int INSUFFICIENT_PRIVILEGE = 63;
    public static final int INCOMPATIBLE_USER_LEVEL = 64;

    /**
     * Kept apart from LICENSE_LIMIT_EXCEEDED (35) and LICENSE_EXPIRED (58), so a handler that
     * wants every license failure must test each of these codes separately.
     */
    public static final int LICENSE_SEAT_LIMIT_EXCEEDED = 65;

    /**
     * Codes 66 through 75 cover operations on spaces and the objects placed in them; the trailing
     * notes on some lines give the condition that leads to the code.
     */
    public static final int SPACE_HAS_INSTANCES = 66;
    public static final int SPACE_HAS_INSTANCES_OF_THIS_CLASS = 67; // cannot remove class
    public static final int NO_SUCH_SPACE = 68;
    public static final int USER_IS_NOT_MEMBER_OF_SPACE = 69;
    public static final int HANDLE_NOT_IN_GIVEN_SPACE = 70; // in a collection
    public static final int MUST_MOVE_WHOLE_SUBTREE = 71; // can't leave orphan children
    public static final int ILLEGAL_OPERATION_ON_DRAFT_OBJECT = 72;
    public static final int CANNOT_LINK_OBJECTS_IN_DIFFERENT_SPACES = 73; // links must stay in same space
    public static final int SPACE_MUST_EXIST_ON_RESTORE = 74; // object is restored to its space, if any
    public static final int INSTANCES_OF_THIS_CLASS_ILLEGAL_ON_SPACE = 75;
    /**
     * STRING_PROPERTY_VALUE_TOO_LONG (76) and GOVERNOR_BLOCKING_TIMEOUT (77) are the highest
     * general codes, which is where the next general addition goes.
     */
    public static final int STRING_PROPERTY_VALUE_TOO_LONG = 76;
    public static final int GOVERNOR_BLOCKING_TIMEOUT = 77;

    /**
     * Auth Service Errors.
     */
    private static final int AUTH_BASE = 500;
    /**
     * Each auth code is AUTH_BASE plus its offset, so this block spans 500 through 510; AUTH_BASE
     * is private, so callers see only the summed values.
     */
    public static final int AUTH_UNSPECIFIED_PROBLEM = AUTH_BASE + 0;
    public static final int AUTH_INVALID_SERVICE_STATE = AUTH_BASE + 1;
    public static final int AUTH_INVALID_SERVICE_MODE = AUTH_BASE + 2;
    public static final int AUTH_FACTORY_CREATE_FAILED = AUTH_BASE + 3;
    public static final int AUTH_ACCOUNT_NOT_FOUND = AUTH_BASE + 4;
    public static final int AUTH_ACCOUNT_INACTIVE = AUTH_BASE + 5;
    public static final int AUTH_LOGIN_SYNCH_FAILED = AUTH_BASE + 6;
    public static final int AUTH_EXTERNAL_AUTH_PROVIDER_NOT_FOUND = AUTH_BASE + 7;
    public static final int AUTH_EXTERNAL_DIRECTORY_PROVIDER_NOT_FOUND = AUTH_BASE + 8;
    public static final int AUTH_EXTERNAL_AUTH_FAILED = AUTH_BASE + 9;
    public static final int AUTH_BACKEND_SESSION_FAILED = AUTH_BASE + 10;

    /**
     * Auth Crypto Errors.
     */
    private static final int AUTH_CRYPTO_BASE = 660;
    /**
     * Auth crypto codes are 660 plus an offset, giving 660 through 669; the base sits in its own
     * hundred-range apart from the other auth codes.
     */
    public static final int AUTH_CRYPTO_UNSPECIFIED_PROBLEM = AUTH_CRYPTO_BASE + 0;
    public static final int AUTH_CRYPTO_ENCRYPT_FAILED = AUTH_CRYPTO_BASE + 1;
    public static final int AUTH_CRYPTO_DECRYPT_FAILED = AUTH_CRYPTO_BASE + 2;
    public static final int AUTH_CRYPTO_ALGORITHM_ERROR = AUTH_CRYPTO_BASE + 3;
    public static final int AUTH_CRYPTO_CIPHER_ERROR = AUTH_CRYPTO_BASE + 4;
    public static final int AUTH_CRYPTO_KEY_FILE_ERROR = AUTH_CRYPTO_BASE + 5;
    public static final int AUTH_CRYPTO_KEY_FILE_NOT_FOUND = AUTH_CRYPTO_BASE + 6;
    public static final int AUTH_CRYPTO_KEY_FILE_IO_ERROR = AUTH_CRYPTO_BASE + 7;
    public static final int AUTH_CRYPTO_KEY_ERROR = AUTH_CRYPTO_BASE + 8;
    public static final int AUTH_CRYPTO_PROVIDER_ERROR = AUTH_CRYPTO_BASE + 9;

    /**
     * Auth Config Errors.
     */
    private static final int AUTH_CONFIG_BASE = 680;
    /**
     * Auth config codes are 680 plus an offset, 680 through 690; they mirror the names of the
     * directory, webdav and remote-management config blocks further down, but the numbers differ
     * per service.
     */
    public static final int AUTH_CONFIG_UNSPECIFIED_PROBLEM = AUTH_CONFIG_BASE + 0;
    public static final int AUTH_CONFIG_NOT_ACCESSIBLE = AUTH_CONFIG_BASE + 1;
    public static final int AUTH_CONFIG_CANNOT_BE_SET = AUTH_CONFIG_BASE + 2;
    public static final int AUTH_CONFIG_FILE_CREATE_FAILED = AUTH_CONFIG_BASE + 3;
    public static final int AUTH_CONFIG_FILE_NOT_FOUND = AUTH_CONFIG_BASE + 4;
    public static final int AUTH_CONFIG_FILE_IO_FAILED = AUTH_CONFIG_BASE + 5;
    public static final int AUTH_CONFIG_INITIALIZE_FAILED = AUTH_CONFIG_BASE + 6;
    public static final int AUTH_CONFIG_LOAD_FAILED = AUTH_CONFIG_BASE + 7;
    public static final int AUTH_CONFIG_SAVE_FAILED = AUTH_CONFIG_BASE + 8;
    public static final int AUTH_CONFIG_PROVIDER_NOT_FOUND = AUTH_CONFIG_BASE + 9;
    public static final int AUTH_CONFIG_CHANGE_NOTIFY_ERROR = AUTH_CONFIG_BASE + 10;

    /**
     * Content Errors.
     */
    public static final int UNSPECIFIED_CONTENT_PROBLEM = 700;
    /**
     * Content codes are written as plain literals continuing from 700, running 701 through 729
     * without gaps.
     */
    public static final int CONTENT_ELEMENT_ADD_FAILURE = 701;
    public static final int CONTENT_ELEMENT_FETCH_FAILURE = 702;
    public static final int MISSING_CONTENT = 703;
    public static final int MISSING_RENDITION_TYPE = 704;
    public static final int INVALID_CONTENT_ELEMENTS = 705;
    public static final int CONTENT_INACCESSIBLE = 706;
    public static final int ERROR_GETTING_STREAM = 707;
    public static final int ALREADY_OPEN = 708;
    public static final int NOT_OPEN = 709;
    public static final int FILE_BUCKET_ALREADY_EXISTS = 710;
    public static final int CRYPTO_PROBLEM_MAKING_BUCKET = 711;
    public static final int NO_SUCH_ALTERNATE_BUCKET_ROOT = 712;
    public static final int CS_INVALID_ID = 713;
    public static final int CONFIG_FILE_CHANGED_DURING_EDITING = 714;
    public static final int CANNOT_CHANGE_TARGET_PARTITION = 715;
    public static final int CANNOT_CHANGE_BUCKET_COUNT = 716;
    public static final int CANNOT_CHANGE_CURRENT_ROOT = 717;
    public static final int CANNOT_CHANGE_REPOID_ON_EXISTING_PARTITIONS = 718;
    public static final int CANNOT_CHANGE_PATH_ON_EXISTING_PARTITIONS = 719;
    public static final int CANNOT_DROP_PARTITIONS_WITH_CONTENT = 720;
    public static final int CONTENT_STORE_DIRECTORY_DOESNT_EXIST = 721;
    public static final int CONTENT_STORE_DIRECTORY_ISNT_A_DIRECTORY = 722;
    public static final int ILLEGAL_NUMBER_OF_DIRECTORIES = 723;
    public static final int ILLEGAL_BUFFER_SIZE = 724;
    public static final int CANT_FIND_CRYPTO_JAR = 725;
    public static final int PARTITION_IN_USE_MAYBE_BY_OTHER_DOCUSHARE = 726;
    public static final int BROKEN_CONFIG = 727;
    public static final int NOT_LICENSED_FOR_MULTIPLE_PARTITIONS = 728;
    public static final int STORAGE_UPGRADE_PROBLEM = 729;

    /**
     * Conversion Errors
     */
    public static final int CONV_VERITY_HTML_EXPORT_UNAVAILABLE = 900;
    /**
     * This conversion code is 950, outside the 900 through 909 run of its neighbours, so a range
     * test over 900 to 909 does not match it.
     */
    public static final int CONV_INPUT_FILE_ERROR = 950;
    /**
     * The remaining conversion codes continue the 900 run: 901 through 909 after the
     * export-unavailable code at 900.
     */
    public static final int CONV_UNABLE_TO_CREATE_TEMP_FILE = 901;
    public static final int CONV_ERROR_CREATING_FILE_CONTENT_ELEMENT = 902;
    public static final int CONV_VERITY_HTML_EXPORT_EXCEPTION = 903;
    public static final int CONV_NO_SOURCE_RENDITIONS = 904;
    public static final int CONV_IO_EXCEPTION = 905;
    public static final int CONV_GENERAL_EXCEPTION = 906;
    public static final int CONV_THUMBNAIL_CONVERSION_ERROR = 907;
    public static final int CONV_INVALID_RENDITION_DATA = 908;
    public static final int CONV_SERVICE_UNAVAILABLE = 909;

    /**
     * Misc Dsserver Problems
     */
    public static final int UNSPECIFIED_DSSERVER_PROBLEM = 1100;
    /**
     * Server codes are plain literals counting up from 1100; this block ends at 1161.
     */
    public static final int SYSTEM_RESOURCE = 1101;
    public static final int LOCKED = 1102;
    public static final int NOT_LOCKED = 1103;
    public static final int NO_CONTENT_ELEMENTS = 1104;
    public static final int NO_SUCH_CLASS = 1105;
    public static final int NO_SUCH_PROPNAME = 1106;
    public static final int CANNOT_CONSTRUCT_CLASS = 1107;
    public static final int OBJECT_CREATE_PROBLEM = 1108;
    public static final int NO_CONNECTIONS = 1109;
    public static final int CLONE_NOT_PERMITTED = 1110;
    public static final int EVENT_LISTENER_PROBLEM = 1111;
    public static final int ACCOUNT_AUTHORITY_PROBLEM = 1112;
    public static final int USER_DOESNT_EXIST = 1113;
    public static final int WRONG_MULTIVALUED_PROP_TYPE = 1114;
    public static final int GROUP_AUTHORITY_PROBLEM = 1115;
    public static final int NO_SUCH_LINK = 1116;
    public static final int DUPLICATE_INSTANCE_PROPERTY = 1117;
    public static final int CANT_HAVE_BUILTIN_AND_INSTANCE_PROP = 1118;
    /**
     * Raised for work on a session object after it has been closed, as distinct from NO_SESSION
     * (2718) in the search block.
     */
    public static final int CANNOT_USE_A_CLOSED_DSSESSION = 1119;
    public static final int INCOMPATIBLE_API_RUNTIME = 1120;
    public static final int LONG_PROPERTY_NAME_REQUIRED = 1121;
    public static final int CANNOT_TRIM_VERSIONS_FROM_RECORD = 1122;
    public static final int SITE_NOT_AVAILABLE = 1123;
    public static final int ALREADY_FEDERATED = 1124;
    public static final int FEDERATION_NOT_EMPTY = 1125;
    public static final int FEDERATION_ACCESS_POLICY_VIOLATION = 1126;
    public static final int FEDERATION_ADD_MEMBER_FAILED = 1127;
    public static final int FEDERATION_REMOVE_MEMBER_FAILED = 1128;
    public static final int FEDERATION_USER_ALREADY_MAPPED = 1129;
    public static final int FEDERATION_CANNOT_MAP_TO_GUEST = 1130;
    public static final int FEDERATION_METHOD_MEANT_FOR_MODERATOR = 1131;
    public static final int RECORD_INACCESSIBLE_SUPPLEMENTAL_MARKINGS = 1132;
    public static final int FEDERATION_NOT_A_MODERATOR = 1133;
    public static final int FEDERATION_NOT_AN_APPLICANT = 1134;
    public static final int FEDERATION_APPLICANT_PASSCODE_WRONG = 1135;
    public static final int FEDERATION_MEMBER_UNAVAILABLE = 1136;
    public static final int AMBIGUOUS_RENDITION_REQUEST = 1137;
    public static final int DESC_MUST_BE_INSTANCE_PROPERTY = 1138;
    public static final int NEED_RM_CONTRIBUTOR = 1139;
    public static final int NEED_RM_COORDINATOR = 1140;
    public static final int NEED_RM_ADMINISTRATOR = 1141;
    public static final int APPROVABLE_NOT_A_MODERATOR = 1142;
    public static final int MUST_SORT_ON_STRING_PROPERTY = 1143;
    public static final int EVENT_ALREADY_REGISTERED = 1144;
    public static final int NO_SUCH_EVENT_TYPE = 1145;
    public static final int NO_SUCH_APPLICATION = 1146;
    public static final int CANNOT_SORT_ON_TEXT_PROPERTY = 1147;
    /**
     * These two codes cover batch operations that fail partway; the names separate a counted
     * result from a plain partial one, and the caller learns which from errorCode alone.
     */
    public static final int FAILED_AFTER_THIS_MANY_COMPLETE = 1148;
    public static final int FAILED_AFTER_PARTIAL_COMPLETION = 1149;
    public static final int SERVICE_NOT_ENABLED = 1150;
    public static final int ILLEGAL_RECORD_TYPE = 1151;
    public static final int LICENSE_APPLIED_CALS_PROBLEM = 1152;
    public static final int CANT_FEDERATED_COPY_TO_THIS_CLASS = 1153;
    public static final int NO_SUCH_EVENT_QUEUE = 1154;
    public static final int ALREADY_RECEIVING = 1155;
    public static final int QUEUE_TIMED_OUT = 1156;
    public static final int CONTENT_QUOTA_EXCEEDED = 1157;
    public static final int BAD_PASSWORD_CHARACTERS = 1158;
    public static final int MEMORY_TOO_LOW_TO_RUN = 1159;
    public static final int MERGE_CANDIDATE_HAS_PERSONAL_COLLECTION = 1160;
    public static final int CANT_RECREATE_RENDITION_ON_SIMPLEDOC = 1161;

    /**
     * Database Errors.
     */
    public static final int UNSPECIFIED_DATABASE_PROBLEM = 1500;
    /**
     * Database codes are plain literals from 1500; this block ends at 1552.
     */
    public static final int SQL_ERROR = 1501;
    public static final int SQL_RESULTS_ERROR = 1502;
    public static final int TRANSACTION_PROBLEM = 1503;
    public static final int INVALID_PROPDESC_TYPE = 1504;
    public static final int DUPLICATE_SCHEMA_EDITS = 1505;
    public static final int DUPLICATE_CLASS = 1506;
    public static final int IMCOMPATIBLE_SCHEMA_EDITS = 1507;
    public static final int TABLE_CREATE_ERROR = 1508;
    public static final int UNMAPPABLE_PROPNAME = 1509;
    public static final int DATABASE_UPDATE_FAILURE = 1510;
    public static final int DATABASE_TABLE_ERROR = 1511;
    public static final int DATABASE_INIT_FAILURE = 1512;
    public static final int NEW_HANDLE_INDEX_PROBLEM = 1513;
    public static final int RESERVE_HANDLE_INDEX_PROBLEM = 1514;
    public static final int NOT_DELETED = 1515;
    public static final int ATTEMPT_TO_MODIFY_REQUIRED_ACL = 1516;
    public static final int INVALID_LINK_SOURCE = 1517;
    public static final int INVALID_LINK_DESTINATION = 1518;
    public static final int INVALID_LINK_PARAMETERS = 1519;
    public static final int REQUIRED_LINK = 1520;
    public static final int READONLY_LINK = 1521;
    public static final int ILLEGAL_SORT = 1522;
    public static final int SEARCH_RESULTS_FILTERING_PROBLEM = 1523;
    public static final int CANNOT_GET_LABELS = 1524;
    public static final int CANNOT_SET_LABELS = 1525;
    public static final int CANNOT_REMOVE_CLASS_INSTANCES = 1526;
    public static final int UPGRADE_FAILURE = 1527;
    public static final int CANNOT_REMOVE_MENU_PROPERTY = 1528;
    public static final int DUPLICATE_MENU_PROPERTY_VALUES = 1529;
    public static final int CLASS_NAME_TOO_LONG = 1530;
    public static final int DUPLICATE_LINK = 1531;
    public static final int CANNOT_REMOVE_LINK_INSTANCES = 1532;
    public static final int CANNOT_CHANGE_RECORD = 1533;
    public static final int CANNOT_RECREATE_DELETED_OBJECTS = 1534;
    public static final int CANNOT_DROP_USED_MENU_VALUES = 1535;
    public static final int NO_MULTIVALUED_PROPS_INSTANCES = 1536;
    public static final int CANNOT_MAKE_PROPERTY_REQUIRED = 1537;
    public static final int CANNOT_ADD_REQUIRED_PROPERTY_NO_DEFAULT = 1538;
    public static final int DUPLICATE_PROPDESCS = 1539;
    public static final int SITE_INDEX_ALLOCATION_PROBLEM = 1540;
    public static final int BAD_PARAMETERS_ON_REMOVE_MAPPING = 1541;
    public static final int NEW_PROPERTY_ALREADY_INSTANCE_PROPERTY = 1542;
    public static final int NO_SUCH_JOB_ID = 1543;
    public static final int ONLY_TEXT_OR_STRING_PROPERTIES = 1544;
    public static final int RESTART_DURING_BACKGROUND_JOB = 1545;
    public static final int INVALID_NAME_CHARACTERS = 1546;
    public static final int DB2_PRECISION_PROBLEM = 1547;
    public static final int ILLEGAL_ALT_STORAGE_PRECISION = 1548;
    public static final int CONTENT_RULE_TREE_OUT_OF_LIMIT = 1549;
    public static final int READONLY_USER_DELETE_NON_COLLECTION_OBJECT = 1550;
    /**
     * The last two database codes are 1551 and 1552 and are named as a subject and a message,
     * though they are ordinary int codes like the rest.
     */
    public static final int DOCUSHARE_DATABASE_REACHED_LIMITS_SUBJECT = 1551;
    public static final int DOCUSHARE_DATABASE_REACHED_LIMITS_MESSAGE = 1552;

    /**
     * DirectorySync Service Errors.
     */
    private static final int DIRECTORY_BASE = 1700;
    /**
     * Directory sync codes are DIRECTORY_BASE plus an offset, 1700 through 1717.
     */
    public static final int DIRECTORY_UNSPECIFIED_PROBLEM = DIRECTORY_BASE + 0;
    public static final int DIRECTORY_INVALID_SERVICE_STATE = DIRECTORY_BASE + 1;
    public static final int DIRECTORY_INVALID_SERVICE_MODE = DIRECTORY_BASE + 2;
    public static final int DIRECTORY_FACTORY_CREATE_FAILED = DIRECTORY_BASE + 3;
    public static final int DIRECTORY_ACCOUNT_ALREADY_EXISTS = DIRECTORY_BASE + 4;
    public static final int DIRECTORY_ACCOUNT_NOT_FOUND = DIRECTORY_BASE + 5;
    public static final int DIRECTORY_EXT_PROVIDER_NOT_FOUND = DIRECTORY_BASE + 6;
    public static final int DIRECTORY_EXT_AUTH_FAILED = DIRECTORY_BASE + 7;
    public static final int DIRECTORY_SYNCH_FAILED = DIRECTORY_BASE + 8;
    public static final int DIRECTORY_INVALID_AUTH_MODE = DIRECTORY_BASE + 9;
    public static final int DIRECTORY_EXT_CONNECTION_FAILED = DIRECTORY_BASE + 10;
    public static final int DIRECTORY_DS_AUTH_ERROR = DIRECTORY_BASE + 11;
    public static final int DIRECTORY_DS_ACL_ERROR = DIRECTORY_BASE + 12;
    public static final int DIRECTORY_DS_LICENSE_ERROR = DIRECTORY_BASE + 13;
    public static final int DIRECTORY_DATABASE_ERROR = DIRECTORY_BASE + 14;
    public static final int DIRECTORY_EXT_ACCOUNT_UPDATE_FAILED = DIRECTORY_BASE + 15;
    public static final int DIRECTORY_ADMIN_FACTORY_CREATE_FAILED = DIRECTORY_BASE + 16;
    public static final int DIRECTORY_BACKEND_SESSION_FAILED = DIRECTORY_BASE + 17;

    /**
     * DsDirectoryUser Errors.
     */
    private static final int DIRECTORY_USER_BASE = 1820;
    /**
     * Directory user codes are 1820 plus an offset, 1820 through 1824.
     */
    public static final int DIRECTORY_USER_UNSPECIFIED_PROBLEM = DIRECTORY_USER_BASE + 0;
    public static final int DIRECTORY_USER_NOT_FOUND = DIRECTORY_USER_BASE + 1;
    public static final int DIRECTORY_USER_ALREADY_EXISTS = DIRECTORY_USER_BASE + 2;
    public static final int DIRECTORY_USER_INVALID_PROPERTY = DIRECTORY_USER_BASE + 3;
    public static final int DIRECTORY_USER_EXT_NOT_FOUND = DIRECTORY_USER_BASE + 4;

    /**
     * DsDirectoryGroup Errors.
     */
    private static final int DIRECTORY_GROUP_BASE = 1840;
    /**
     * Directory group codes are 1840 plus an offset, 1840 through 1844; the offsets line up with
     * the user block, so the same offset means the same kind of failure.
     */
    public static final int DIRECTORY_GROUP_UNSPECIFIED_PROBLEM = DIRECTORY_GROUP_BASE + 0;
    public static final int DIRECTORY_GROUP_NOT_FOUND = DIRECTORY_GROUP_BASE + 1;
    public static final int DIRECTORY_GROUP_ALREADY_EXISTS = DIRECTORY_GROUP_BASE + 2;
    public static final int DIRECTORY_GROUP_INVALID_PROPERTY = DIRECTORY_GROUP_BASE + 3;
    public static final int DIRECTORY_GROUP_EXT_NOT_FOUND = DIRECTORY_GROUP_BASE + 4;

    /**
     * Directory Errors from JNDI
     */
    private static final int DIRECTORY_JNDI_BASE = 1860;
    /**
     * JNDI directory codes are 1860 plus an offset, giving 1860 and 1861.
     */
    public static final int DIRECTORY_JNDI_UNSPECIFIED_PROBLEM = DIRECTORY_JNDI_BASE + 0;
    public static final int DIRECTORY_JNDI_NAMING_ERROR = DIRECTORY_JNDI_BASE + 1;

    /**
     * DsDirectoryDomain Errors.
     */
    private static final int DIRECTORY_DOMAIN_BASE = 1860;
    /**
     * Domain codes are DIRECTORY_DOMAIN_BASE plus an offset, 1860 through 1869.
     */
    public static final int DIRECTORY_DOMAIN_UNSPECIFIED_PROBLEM = DIRECTORY_DOMAIN_BASE + 0;
    public static final int DIRECTORY_DOMAIN_INVALID_OPERATION = DIRECTORY_DOMAIN_BASE + 1;
    public static final int DIRECTORY_DOMAIN_INVALID_OPERATION_DATA = DIRECTORY_DOMAIN_BASE + 2;
    public static final int DIRECTORY_DOMAIN_ALREADY_EXISTS = DIRECTORY_DOMAIN_BASE + 3;
    public static final int DIRECTORY_DOMAIN_NOT_FOUND = DIRECTORY_DOMAIN_BASE + 4;
    public static final int DIRECTORY_DOMAIN_SYSTEM_NOT_ACCESSABLE = DIRECTORY_DOMAIN_BASE + 5;
    public static final int DIRECTORY_DOMAIN_NOT_EXTERNAL = DIRECTORY_DOMAIN_BASE + 6;
    public static final int DIRECTORY_DOMAIN_NOT_INTERNAL = DIRECTORY_DOMAIN_BASE + 7;
    public static final int DIRECTORY_DOMAIN_NOT_SYSTEM = DIRECTORY_DOMAIN_BASE + 8;
    public static final int DIRECTORY_DOMAIN_NOT_LDAP = DIRECTORY_DOMAIN_BASE + 9;

    /**
     * DirectorySync Config Errors.
     */
    private static final int DIRECTORY_CONFIG_BASE = 1880;
    /**
     * Directory config codes are 1880 plus an offset, 1880 through 1893; offsets 9 and above
     * differ in meaning from the auth and webdav config blocks.
     */
    public static final int DIRECTORY_CONFIG_UNSPECIFIED_PROBLEM = DIRECTORY_CONFIG_BASE + 0;
    public static final int DIRECTORY_CONFIG_NOT_ACCESSIBLE = DIRECTORY_CONFIG_BASE + 1;
    public static final int DIRECTORY_CONFIG_CANNOT_BE_SET = DIRECTORY_CONFIG_BASE + 2;
    public static final int DIRECTORY_CONFIG_FILE_CREATE_FAILED = DIRECTORY_CONFIG_BASE + 3;
    public static final int DIRECTORY_CONFIG_FILE_NOT_FOUND = DIRECTORY_CONFIG_BASE + 4;
    public static final int DIRECTORY_CONFIG_FILE_IO_FAILED = DIRECTORY_CONFIG_BASE + 5;
    public static final int DIRECTORY_CONFIG_INITIALIZE_FAILED = DIRECTORY_CONFIG_BASE + 6;
    public static final int DIRECTORY_CONFIG_LOAD_FAILED = DIRECTORY_CONFIG_BASE + 7;
    public static final int DIRECTORY_CONFIG_SAVE_FAILED = DIRECTORY_CONFIG_BASE + 8;
    public static final int DIRECTORY_CONFIG_GPM_UPDATE_FAILED = DIRECTORY_CONFIG_BASE + 9;
    public static final int DIRECTORY_CONFIG_CHANGE_NOTIFY_ERROR = DIRECTORY_CONFIG_BASE + 10;
    public static final int DIRECTORY_CONFIG_PROVIDER_NOT_FOUND = DIRECTORY_CONFIG_BASE + 11;
    public static final int DIRECTORY_CONFIG_GPM_NOT_FOUND = DIRECTORY_CONFIG_BASE + 12;
    public static final int DIRECTORY_CONFIG_DT_FOUND = DIRECTORY_CONFIG_BASE + 13;

    /**
     * Licensing service problems.
     */
    private static final int LICENSE_BASE = 2100;
    /**
     * The general license base equals LICENSE_BASE, so its codes are 2100 through 2105.
     */
    private static final int LICENSE_GENERAL_BASE = LICENSE_BASE;
    /**
     * Offset zero is used here, so LICENSE_FILE_NOT_FOUND is exactly 2100.
     */
    public static final int LICENSE_FILE_NOT_FOUND = LICENSE_GENERAL_BASE + 0;
    public static final int LICENSE_CONFIG_LOAD_FAILED = LICENSE_GENERAL_BASE + 1;
    public static final int LICENSE_CONFIG_SAVE_FAILED = LICENSE_GENERAL_BASE + 2;
    public static final int LICENSE_INIT_FAILED = LICENSE_GENERAL_BASE + 3;
    public static final int LICENSE_INVALID_KEY = LICENSE_GENERAL_BASE + 4;
    public static final int LICENSE_NATIVE_LIB_LOAD_FAILED = LICENSE_GENERAL_BASE + 5;

    // JMS Service errors
    public static final int JMS_ACCESS_PROBLEM = 2500;
    /**
     * JMS codes are plain literals 2500 through 2503.
     */
    public static final int JNDI_LOOKUP_PROBLEM = 2501;
    public static final int SERVER_CREATION_ERROR = 2502;
    public static final int INVALID_LISTENER_TYPE = 2503;

    /**
     * Search Errors
     */
    public static final int INVALID_PARAMETER = 2700;
    /**
     * Search codes are plain literals from 2700; this block ends at 2729.
     */
    public static final int INVALID_PASSWORD = 2701;
    public static final int INVALID_QUERY_EXPRESSION = 2702;
    public static final int NOT_INITIALIZED = 2703;
    public static final int TIMED_OUT = 2704;
    public static final int UNDEFINED_CONFIG_DATA = 2705;
    public static final int UNDEFINED_REQUIRED_DATA = 2706;
    public static final int CANNOT_GET_SESSION = 2707;
    public static final int CANNOT_START_JOB = 2708;
    public static final int CANNOT_PAUSE_JOB = 2709;
    public static final int CANNOT_RESUME_JOB = 2710;
    public static final int CANNOT_CLOSE_JOB = 2711;
    public static final int ERROR_GETTING_SERVER = 2712;
    public static final int ERROR_GETTING_SCHEMA = 2713;
    public static final int FILE_CREATE_ERROR = 2714;
    public static final int FILE_RENAME_ERROR = 2715;
    public static final int FILE_DELETE_ERROR = 2716;
    public static final int FILE_NOT_FOUND = 2717;
    public static final int NO_SESSION = 2718;
    public static final int NO_CREDENTIAL = 2719;
    public static final int NO_PROPERTY_NAME = 2720;
    public static final int NO_REINDEXALL_JOB = 2721;
    public static final int REINDEXALL_JOB_EXISTS = 2722;
    public static final int COLLECTION_NOT_FOUND = 2723;
    public static final int COLLECTION_NOT_CLOSED = 2724;
    public static final int COLLECTION_ALREADY_EXISTS = 2725;
    public static final int COLLECTION_NOT_AVAILABLE = 2726;
    public static final int COLLECTION_IS_OFFLINE = 2727;
    public static final int COLLECTION_OPEN_ERROR = 2728;
    public static final int SCOPE_TOO_LARGE = 2729;

    /** Notification Service problems. */
    private static final int SUBSCRIPTION_BASE = 3000;
    /**
     * Only offset one is defined, so the single notification code is 3001.
     */
    public static final int SUBSCRIPTION_SERVICE_UNAVAILABLE = SUBSCRIPTION_BASE + 1;

    /** Webdav Service problems. */
    private static final int WEBDAV_BASE = 3100;
    /**
     * Webdav codes are 3100 plus an offset, 3100 through 3104.
     */
    public static final int WEBDAV_UNSPECIFIED_PROBLEM = WEBDAV_BASE + 0;
    public static final int WEBDAV_INVALID_SERVICE_STATE = WEBDAV_BASE + 1;
    public static final int WEBDAV_INVALID_SERVICE_MODE = WEBDAV_BASE + 2;
    public static final int WEBDAV_DS_AUTH_ERROR = WEBDAV_BASE + 3;
    public static final int WEBDAV_DS_ACL_ERROR = WEBDAV_BASE + 4;
    /**
     * Defined as the directory license code rather than from WEBDAV_BASE, so its value is 1700 +
     * 13 = 1713, and a handler switching on errorCode sees the same number for both names.
     */
    public static final int WEBDAV_DS_LICENSE_ERROR = DIRECTORY_DS_LICENSE_ERROR;

    /**
     * Webdav Config Errors.
     */
    private static final int WEBDAV_CONFIG_BASE = 3120;
    /**
     * Webdav config codes are 3120 plus an offset, 3120 through 3130, following the same offset
     * order as the auth config block.
     */
    public static final int WEBDAV_CONFIG_UNSPECIFIED_PROBLEM = WEBDAV_CONFIG_BASE + 0;
    public static final int WEBDAV_CONFIG_NOT_ACCESSIBLE = WEBDAV_CONFIG_BASE + 1;
    public static final int WEBDAV_CONFIG_CANNOT_BE_SET = WEBDAV_CONFIG_BASE + 2;
    public static final int WEBDAV_CONFIG_FILE_CREATE_FAILED = WEBDAV_CONFIG_BASE + 3;
    public static final int WEBDAV_CONFIG_FILE_NOT_FOUND = WEBDAV_CONFIG_BASE + 4;
    public static final int WEBDAV_CONFIG_FILE_IO_FAILED = WEBDAV_CONFIG_BASE + 5;
    public static final int WEBDAV_CONFIG_INITIALIZE_FAILED = WEBDAV_CONFIG_BASE + 6;
    public static final int WEBDAV_CONFIG_LOAD_FAILED = WEBDAV_CONFIG_BASE + 7;
    public static final int WEBDAV_CONFIG_SAVE_FAILED = WEBDAV_CONFIG_BASE + 8;
    public static final int WEBDAV_CONFIG_PROVIDER_NOT_FOUND = WEBDAV_CONFIG_BASE + 9;
    public static final int WEBDAV_CONFIG_CHANGE_NOTIFY_ERROR = WEBDAV_CONFIG_BASE + 10;

    /**
     * WebDavPropertySet and WebDavPropPatch problems.
     */
    private static final int WEBDAV_PROP_BASE = 3140;
    /**
     * Webdav property codes are 3140 plus an offset, 3140 through 3142.
     */
    public static final int WEBDAV_PROP_UNSPECIFIED_PROBLEM = WEBDAV_PROP_BASE + 0;
    public static final int WEBDAV_PROP_INSUFFICIENT_ATTRIBUTES = WEBDAV_PROP_BASE + 1;
    public static final int WEBDAV_PROP_SET_ONLY = WEBDAV_PROP_BASE + 2;

    /**
     * Webdav RM problems.
     */
    private static final int WEBDAV_RM_BASE = 3160;
    /**
     * Webdav records-management codes are 3160 and 3161.
     */
    public static final int WEBDAV_RM_UNSPECIFIED_PROBLEM = WEBDAV_RM_BASE + 0;
    public static final int WEBDAV_RM_NEED_RM_ROLE = WEBDAV_RM_BASE + 1;

    /**
     * Logprovider problems
     */
    private static final int LOGGING_BASE = 3300;
    /**
     * Logging codes are 3300 plus an offset, 3300 through 3302.
     */
    public static final int LOGGING_LOG_FILE_NOT_FOUND = LOGGING_BASE + 0;
    public static final int LOGGING_LOG_FILE_NOT_WRITE = LOGGING_BASE + 1;
    public static final int LOGGING_LOG_IO_FAILURE = LOGGING_BASE + 2;

    /**
     * Command-line Tool problems
     */
    private static final int CLI_BASE = 3400;
    // API tool problems
    public static final int MANIFEST_READ = 3401;
    /**
     * The manifest codes are written as literals rather than from CLI_BASE; with MANIFEST_READ
     * they are 3401, 3402, 3403 and 3405.
     */
    public static final int MANIFEST_WRITE = 3402;
    public static final int MANIFEST_MD5 = 3403;
    public static final int MANIFEST_FILE = 3405;

    /**
     * Workflow problems
     */
    private static final int WORKFLOW_BASE = 3500;
    /**
     * Workflow codes start at offset one, so they run 3501 through 3513 and 3500 itself is not
     * given a name.
     */
    public static final int WORKFLOW_INVALID_TASK_TYPE = WORKFLOW_BASE + 1;
    public static final int WORKFLOW_INVALID_WORKFLOW_TYPE = WORKFLOW_BASE + 2;
    public static final int WORKFLOW_MISSING_REMOTE_TASK_INSTANCE = WORKFLOW_BASE + 3;
    public static final int WORKFLOW_ERROR_CREATING_WORKFLOW = WORKFLOW_BASE + 4;
    public static final int WORKFLOW_NONEXISTANT_RESOURCE = WORKFLOW_BASE + 5;
    public static final int WORKFLOW_DSTASKCLASS_NOT_FOUND = WORKFLOW_BASE + 6;
    public static final int WORKFLOW_CLASS_NOT_FOUND = WORKFLOW_BASE + 7;
    public static final int WORKFLOW_MISSING_REMOTE_TASK_ATTRIBUTE = WORKFLOW_BASE + 8;
    public static final int WORKFLOW_ADVANCED_WORKFLOW_NOT_LICENSED = WORKFLOW_BASE + 9;
    public static final int WORKFLOW_INVALID_WORKFLOW_MANAGER_TOKEN = WORKFLOW_BASE + 10;
    public static final int WORKFLOW_NOT_FOUND = WORKFLOW_BASE + 11;
    public static final int WORKFLOW_ILLEGAL_ATTRIBUTE_NAME = WORKFLOW_BASE + 12;
    public static final int WORKFLOW_RUNTIME_EXCEPTION = WORKFLOW_BASE + 13;

    /**
     * patching problems
     */
    private static final int INSTALL_PATCH_BASE = 3600;
    /**
     * Patch and install codes start at offset one: 3601 and 3602.
     */
    public static final int INSTALL_PATCH_INVALID_MANIFEST = INSTALL_PATCH_BASE + 1;
    public static final int INSTALL_CONFIG_ERROR = INSTALL_PATCH_BASE + 2;

    /**
     * DSRme Service Errors.
     */
    private static final int DSRME_BASE = 3700;
    /**
     * Remote-management codes are 3700 plus an offset, 3700 through 3714.
     */
    public static final int DSRME_UNSPECIFIED_PROBLEM = DSRME_BASE + 0;
    public static final int DSRME_INVALID_SERVICE_STATE = DSRME_BASE + 1;
    public static final int DSRME_INVALID_SERVICE_MODE = DSRME_BASE + 2;
    public static final int DSRME_FACTORY_CREATE_FAILED = DSRME_BASE + 3;
    public static final int DSRME_EXT_PROVIDER_NOT_FOUND = DSRME_BASE + 4;
    public static final int DSRME_EXT_AUTH_FAILED = DSRME_BASE + 5;
    public static final int DSRME_SYNCH_FAILED = DSRME_BASE + 6;
    public static final int DSRME_EXT_CONNECTION_FAILED = DSRME_BASE + 7;
    public static final int DSRME_DS_AUTH_ERROR = DSRME_BASE + 8;
    public static final int DSRME_DS_ACL_ERROR = DSRME_BASE + 9;
    public static final int DSRME_DS_LICENSE_ERROR = DSRME_BASE + 10;
    public static final int DSRME_DATABASE_ERROR = DSRME_BASE + 11;
    public static final int DSRME_OPERATION_NOT_IMPLEMENTED = DSRME_BASE + 12;
    public static final int DSRME_INVALID_XML = DSRME_BASE + 13;
    public static final int DSRME_INVALID_ID = DSRME_BASE + 14;

    /**
     * DSRme Config Errors.
     */
    private static final int DSRME_CONFIG_BASE = 3720;
    /**
     * Remote-management config codes are 3720 plus an offset, 3720 through 3730.
     */
    public static final int DSRME_CONFIG_UNSPECIFIED_PROBLEM = DSRME_CONFIG_BASE + 0;
    public static final int DSRME_CONFIG_NOT_ACCESSIBLE = DSRME_CONFIG_BASE + 1;
    public static final int DSRME_CONFIG_CANNOT_BE_SET = DSRME_CONFIG_BASE + 2;
    public static final int DSRME_CONFIG_FILE_CREATE_FAILED = DSRME_CONFIG_BASE + 3;
    public static final int DSRME_CONFIG_FILE_NOT_FOUND = DSRME_CONFIG_BASE + 4;
    public static final int DSRME_CONFIG_FILE_IO_FAILED = DSRME_CONFIG_BASE + 5;
    public static final int DSRME_CONFIG_INITIALIZE_FAILED = DSRME_CONFIG_BASE + 6;
    public static final int DSRME_CONFIG_LOAD_FAILED = DSRME_CONFIG_BASE + 7;
    public static final int DSRME_CONFIG_SAVE_FAILED = DSRME_CONFIG_BASE + 8;
    public static final int DSRME_CONFIG_PROVIDER_NOT_FOUND = DSRME_CONFIG_BASE + 9;
    public static final int DSRME_CONFIG_CHANGE_NOTIFY_ERROR = DSRME_CONFIG_BASE + 10;

    /**
     * Remote Management Service Errors
     */
    private static final int DSRME_SERVICE_BASE = 3740;
    /**
     * Remote-management service codes start at 3740; this first group covers 3740 through 3743,
     * and the documented ones below continue the same offsets.
     */
    public static final int DSRME_SERVICE_UNSPECIFIED_PROBLEM = DSRME_SERVICE_BASE + 0;
    public static final int DSRME_SERVICE_DUP_REC_NAME = DSRME_SERVICE_BASE + 1;
    public static final int DSRME_SERVICE_NOT_CONFIGURED = DSRME_SERVICE_BASE + 2;
    public static final int DSRME_SERVICE_INVALID_USER = DSRME_SERVICE_BASE + 3;

    /** general exception during service operation */
    public static final int DSRME_SERVICE_OPERATION_FAILED = DSRME_SERVICE_BASE + 4;

    /** RemoteException during RMI call */
    public static final int DSRME_SERVICE_REMOTE_EXCEPTION = DSRME_SERVICE_BASE + 5;

    /** exception during remote system manager call */
    public static final int DSRME_SERVICE_RM_EXCEPTION = DSRME_SERVICE_BASE + 6;

    /**
     * The service block resumes at offset 7 after the three documented codes, running 3747 through
     * 3750.
     */
    public static final int DSRME_SERVICE_HOST_NOT_REGISTERED = DSRME_SERVICE_BASE + 7;
    public static final int DSRME_SERVICE_CONTROLLER_FAILURE = DSRME_SERVICE_BASE + 8;
    public static final int DSRME_SERVICE_DUP_CODE = DSRME_SERVICE_BASE + 9;
    public static final int DSRME_SERVICE_DELETE_PLACEHOLDER = DSRME_SERVICE_BASE + 10;

    /**
     * Remote Management Host Interface Errors
     */
    private static final int DSRME_HOST_INTERFACE_BASE = 3780;
    public static final int DSRME_HOST_INTERFACE_UNSPECIFIED_PROBLEM = DSRME_SERVICE_BASE + 0;

    /** Scanning Service Problems. */

    private static final int SCAN_BASE = 3900;
    /**
     * Only offset one is defined, so the scanning code is 3901.
     */
    public static final int SCAN_SERVICE_UNAVAILABLE = SCAN_BASE + 1;

    /** Archiving Errors */
    public static final int CANNOT_ARCHIVE_THIS = 3800;
    /**
     * Archiving codes are plain literals 3800 through 3805.
     */
    public static final int NO_ARCHIVE_SERVER = 3801;
    public static final int ARCHIVING_DISABLED = 3802;
    public static final int ARCHIVING_CRYPTO_MISMATCH = 3803;
    public static final int BAD_RMI_ADDRESS_FOR_ARCHIVE = 3804;
    public static final int CANNOT_ARCHIVE_DRAFTS = 3805;

    /** Mail service problems */
    public static final int MAIL_BASE = 3900;

    /** Other Errors */
    public static final int CANNOT_INTERMIX_QUERY_TYPES = 4000;

    /**
     * Codes at 4000 and above are the miscellaneous block; this one is 4001.
     */
    public static final int XDB_SEARCH_SERVICE_NOT_INSTALLED = 4001;

    /**
     * Set once per instance and never changed; 0 when the exception was built without a code.
     * Public, so it can be read directly or through getErrorCode.
     */
    public final int errorCode;
    /**
     * The wrapped exception, or null. It is not passed to the superclass constructor, so these
     * constructors leave the standard cause unset, and the overrides below print it themselves.
     */
    public final Throwable detail;
    /**
     * Trace text rendered once at construction, so it shows the frames and the message as they
     * stood when the exception was created, even if the stack trace is changed afterwards.
     */
    private final String stackTrace;

    public DSException(int errorCode) {
        // No reason is given, so the message is null unless a wrapped exception later adds text;
        // here none does, so getMessage returns null.
        this(errorCode, null, null);
    }

    public DSException(String reason) {
        // Code defaults to 0 (UNKNOWN); only the message text identifies the failure.
        this(0, reason, null);
    }

    public DSException(int errorCode, String reason) {
        this(errorCode, reason, null);
    }

    public DSException(String reason, Throwable ex) {
        // Keeps the caller's reason as the message and adds the wrapped exception's text after it
        // through getMessage.
        this(0, reason, ex);
    }

    public DSException(int errorCode, String reason, Throwable ex) {
        // Passes only the reason upward; the code and the wrapped exception live in this class's
        // own fields.
        super(reason);
        this.errorCode = errorCode;
        // Must be assigned before the trace is rendered below: the rendered header calls
        // getMessage, which reads detail, so this order puts the nested text into the saved trace.
        detail = ex;
        // Renders the trace into a string in memory instead of to a stream, so it can be returned
        // later without the original frames.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // This calls the PrintWriter overload, which the class does not override, so it writes
        // standard Throwable output: the toString header and this exception's own frames at
        // construction time.
        printStackTrace(pw);
        stackTrace = sw.toString();
    }

    public DSException(Throwable ex) {
        // Calls toString on ex, so ex must be non-null. The message becomes that text, and
        // getMessage then appends it again; for an IOException with "disk full" the message reads
        // "java.io.IOException: disk full; nested exception is: \n\tjava.io.IOException: disk
        // full".
        this(0, ex.toString(), ex);
    }

    public DSException(int errorCode, Throwable ex) {
        // Same as the one-argument form but keeps the given code; ex must again be non-null.
        this(errorCode, ex.toString(), ex);
    }

    @Override
    public String getMessage() {
        // Without a wrapped exception the message is exactly the reason passed in, which may be
        // null.
        if (detail == null) {
            return super.getMessage();
        }
        // Appends the wrapped exception on a new indented line. With reason "open failed" and an
        // IOException "disk", the result is "open failed; nested exception is:
        // \n\tjava.io.IOException: disk"; a null reason becomes the text "null" before the
        // separator.
        return super.getMessage() + "; nested exception is: \n\t" + detail.toString();
    }

    /**
     * Returns the same value as the public errorCode field.
     */
    public int getErrorCode() {
        return errorCode;
    }

    // print the stack trace of the original exception
    @Override
    public void printStackTrace(PrintStream ps) {
        // With nothing wrapped, this falls back to the standard output of this exception's own
        // header and frames.
        if (detail == null) {
            super.printStackTrace(ps);
        }
        else {
            // Holding the stream's lock keeps the two parts together when other threads lock the
            // same stream to print.
            synchronized (ps) {
                // Prints only the header (class name and getMessage, which already carries the
                // nested text); this exception's own frames are not printed on this branch, so the
                // wrapped exception's frames are the only ones shown.
                ps.println(this);
                detail.printStackTrace(ps);
            }
        }
    }

    @Override
    public void printStackTrace() {
        // Sends the same output as the PrintStream overload to standard error, so a wrapped
        // exception is reported the same way as above.
        printStackTrace(System.err);
    }

    // print full stack trace of this and the original exception
    public String getFullStackTraceString() {
        // Builds the result innermost first: any DSException nested in detail contributes its
        // whole chain before this instance's own saved trace.
        StringBuffer sb = new StringBuffer();
        // Recurses only while the wrapped exception is itself a DSException. For A wrapping B
        // wrapping an IOException, B adds only its own saved trace, then A adds the separator and
        // its own, so the IOException's frames are not included, only its text inside B's header.
        if (detail != null && detail instanceof DSException) {
            sb.append(((DSException) detail).getFullStackTraceString());
            // The separator marks that the trace after it belongs to the exception that wrapped
            // the one printed before it.
            sb.append("-----nested by:\n");
        }
        // Uses the text saved at construction rather than a fresh rendering, so the frames are
        // those captured when this instance was created.
        sb.append(stackTrace);

        return sb.toString();
    }
}
