package com.cymelia.docushare;

/**
 * <code>DSLicenseCodes</code> class holds the license codes for the services. The codes
 * are constraint codes that may be used to encapsulate values as well.
 */
public final class DSLicenseCodes {

    /** First verified license code (for bounds checking). */
    public static final long FIRST_LICENSE_CODE = 1;

    /** English locale for maps. */
    public static final long ENGLISH_LANGUAGE = 1;

    /** Korean locale for maps. */
    public static final long KOREAN_LANGUAGE = 2;

    /** French locale for maps. */
    public static final long FRENCH_LANGUAGE = 3;

    /** Chinese locale for maps. */
    public static final long CHINESE_LANGUAGE = 4;

    /** Italian locale for maps. */
    public static final long ITALIAN_LANGUAGE = 5;

    /** German locale for maps. */
    public static final long GERMAN_LANGUAGE = 6;

    /** Spanish locale for maps. */
    public static final long SPANISH_LANGUAGE = 7;

    /** Portuguese locale for maps. */
    public static final long PORTUGUESE_LANGUAGE = 8;

    /** Japanese locale for maps. */
    public static final long JAPANESE_LANGUAGE = 9;

    /** Polish locale for maps. */
    public static final long POLISH_LANGUAGE = 10;

    /** Swedish locale for maps. */
    public static final long SWEDISH_LANGUAGE = 11;

    /** Dutch locale for maps. */
    public static final long DUTCH_LANGUAGE = 12;

    /** Finnish locale for maps. */
    public static final long FINNISH_LANGUAGE = 13;

    /** Norwegian locale for maps. */
    public static final long NORWEGIAN_LANGUAGE = 14;

    /** Optional (maps to other locale). */
    public static final long OTHER_LANGUAGE = 15;

    /** How many active seats this site has (negative means not licensed). */
    public static final long SEAT_LIMIT = 16;

    /** Maximum readonly seats (when in dual mode - negative means not licensed). */
    public static final long READONLY_SEAT_LIMIT = 17;

    /** Maximum guest sessions (negative means not licensed). */
    public static final long GUEST_SESSION_LIMIT = 18;

    /**
     * Maximum user sessions depends on LIMIT_VALUE (negative means not licensed).
     * This limit relates to general Seat Limit. The Seat Limit overrides the
     * User Session Limit.
     *
     * @see #SEAT_LIMIT
     * @see #LIMIT_VALUE_UNLIMITED
     */
    public static final long USER_SESSION_LIMIT = 19;

    /**
     * Unlimited Value for Any Session Limit.
     *
     * @see #USER_SESSION_LIMIT
     */
    public static final int LIMIT_VALUE_UNLIMITED = 0xffff;

    /** Basic search service. */
    public static final long BASIC_SEARCH_SERVICE = 20;

    /** Advanced search service. */
    public static final long FULL_SEARCH_SERVICE = 21;

    /** Basic subscription service. */
    public static final long BASIC_SUBSCRIPTION_SERVICE = 22;

    /** Full subscription service. */
    public static final long FULL_SUBSCRIPTION_SERVICE = 23;

    /** HTML conversion service. */
    public static final long HTML_CONVERSION_SERVICE = 24;

    /** Text conversion service. */
    public static final long TEXT_CONVERSION_SERVICE = 25;

    /** summarization service. */
    public static final long SUMMARY_CONVERSION_SERVICE = 26;

    /** Thumbnail conversion service. */
    public static final long THUMBNAIL_CONVERSION_SERVICE = 27;

    /** Basic workflow service. */
    public static final long BASIC_WORKFLOW_SERVICE = 28;

    /** Full workflow service. */
    public static final long FULL_WORKFLOW_SERVICE = 29;

    /** Can use the external authentication feature? */
    public static final long EXTERNAL_DATABASE_SERVICE = 30;

    /** Can use the LDAP authentication feature? */
    public static final long LDAP_DIRECTORY_SERVICE = 31;

    /** Can use the Sparrow Servlet? */
    public static final long SPARROW_SERVICE = 32;

    /** Evaluation key (if zero, this is not an eval key). */
    public static final long EVALUATION_KEY = 33;

    /** Can use Records Management Module? */
    public static final long RECORDS_MANAGEMENT = 34;

    /** Can use AdvancedImaging? */
    public static final long ADVANCED_IMAGING = 35;

    /** Can use email integration? */
    public static final long EMAIL_INTEGRATION = 36;

    /** Can use the dsupload tool? */
    public static final long DSUPLOAD_TOOL = 37;

    /** Is this a clustered (even) install? */
    public static final long CLUSTER_ENABLED = 38;

    /** This constraint is no longer supported. */
    public static final long SEARCH_LOCALES = 39;

    /** Can we create more than one DocuShare servlet? */
    public static final long MULTIPLE_SERVLETS = 40;

    /** Is this a hosted service? */
    public static final long HOSTED_SERVICE = 41;

    /** Can access data with a context search? */
    public static final long CONTEXT_SEARCH = 42;

    /** Can we encrypt contents? */
    public static final long CONTENT_ENCRYPTION = 43;

    /** Is this a federation-enabled system? */
    public static final long FEDERATION = 44;

    /** PDF conversion service. */
    public static final long PDF_CONVERSION_SERVICE = 45;

    /** All UserSessions are of type NX. */
    public static final long NX = 46;

    /** All UserSessions are of type CPX. */
    public static final long CPX = 46;

    /** All UserSessions are of type ARCHIVESERVER. */
    public static final long ARCHIVE_SERVER = 48;

    /** All UserSessions are of type DOCUSHARE. */
    public static final long BASE_DOCUSHARE = 47;

    /** This RMC is only for contributors. */
    public static final long RECORDS_MANAGEMENT_CONTRIBUTORS = 49;

    /** This RMC is intended for coordinators. */
    public static final long RECORDS_MANAGEMENT_COORDINATORS = 50;

    /** How many interactive seats this site has (0 means not licensed). */
    public static final long INTERACT_LIMIT = 51;

    /** Is the RMC functional. */
    public static final long RECORDS_MANAGEMENT_LIMIT = 52;
    /**
     * Shares the value 52 with RECORDS_MANAGEMENT_LIMIT, so a lookup by code cannot tell the two
     * apart and a switch over these codes cannot carry both as separate case labels. The same
     * holds for NX and CPX at 46 and for ENTERPRISE_EDITION and PRINT_AND_EMAIL at 107. Codes 78,
     * 79 and 89 are not assigned here, so a loop from FIRST_LICENSE_CODE to LAST_LICENSE_CODE
     * meets values with no constant behind them. LAST_LICENSE_CODE is 128 while the highest
     * assigned feature code is 127, so the bound sits one past the last named code.
     * FIRST_LICENSE_CODE equals ENGLISH_LANGUAGE, so the lower bound is itself a usable code.
     * LIMIT_VALUE_UNLIMITED is an int of 65535 and not a code; it is a value a session limit may
     * hold, and it lies far above the code range. Any new code has to be checked against these
     * clashes and placed below LAST_LICENSE_CODE, or bounds checks built on these constants will
     * reject it.
     */
    public static final long RECORDS_MANAGEMENT_ADMINS = 52;

    /** Is the Drag-and-Drop Client functional. */
    public static final long WINDOWS_CLIENT = 53;

    /** Is the Outlook Client functional. */
    public static final long OUTLOOK_CLIENT = 54;

    /** Is the Paperport Client functional. */
    public static final long PAPERPORT_CLIENT = 55;

    /** Can we use the Xml-based HTTP interface to DocuShare? */
    public static final long XMLHTTP_CLIENT = 56;

    /** Can we use WebDAV is connected to DocuShare? */
    public static final long WEBDAV_CLIENT = 57;

    /** Can we use the XEROX-DOCUSHARE-BASIC SOAP API? */
    public static final long SOAP_CLIENT = 58;

    /** Is the Basic Web Client installed as a servlet? */
    public static final long BASIC_WEB_CLIENT = 59;

    /** Is the Advanced Web Client installed as a servlet? */
    public static final long ADVANCED_WEB_CLIENT = 60;

    /** Is the Administrative Console Client functional. */
    public static final long ADMIN_CLIENT = 61;

    /** This licensee is distributing Paperware forms against this server. */
    public static final long PAPERWARE_CLIENT = 62;

    /** Is Digital Sender functionality enabled? */
    public static final long SCANNING_CLIENT = 63;

    /** Is Archiving functionality enabled? */
    public static final long ARCHIVING_CLIENT = 64;

    /** Is basic OCR is enabled (server)? */
    public static final long OCR_BASIC = 65;

    /** Is advanced OCR is enabled (server)? */
    public static final long OCR_ADVANCED = 66;

    /** Is the Spaces Feature enabled? */
    public static final long SPACES_ENABLED = 67;

    /** Is WebEx meeting integration enabled? */
    public static final long WEBEX_ENABLED = 68;

    /** Is document annotating enabled? */
    public static final long DOCUMENT_ANNOTATION = 69;

    /** Is the Connectkey application enabled? */
    public static final long CONNECTKEY = 70;

    /** Is VA app 1 installed */
    public static final long VERTICAL_APP_1 = 71;

    /** Is VA app 2 installed */
    public static final long VERTICAL_APP_2 = 72;

    /** Is VA app 3 installed */
    public static final long VERTICAL_APP_3 = 73;

    /** File Cabinet Replacement Option of Aurora enabled? */
    public static final long FILE_CABINET_REPLACEMENT = 74;

    /** Can application forms be redirected to an external URL via eform servlet? */
    public static final long EXTERNAL_EFORMS = 75;

    /** Can we allow an advanced license win client? */
    public static final long ADVANCED_WINDOWS_CLIENT_LIMIT = 76;

    /** Is Content Rule Management (CRM) tool enabled? */
    public static final long CONTENT_RULE_MANAGEMENT = 77;

    /** This is a special environment intended for high document count support. */
    public static final long HIGH_CAPACITY = 80;

    /** No encryption allowed. */
    public static final long ENCRYPT_DISABLED = 81;

    /** This feature is no longer supported. */
    public static final long PARTITIONED_CONTENT_STORES = 82;

    /** Is the Advanced Imaging feature licensed. */
    public static final long ADVANCED_CAPTURE = 83;

    /** This license requires a specialized set of policies. */
    public static final long POLICY_MANAGER = 84;

    /** Makes the server Non Clonable. */
    public static final long DISALLOW_CLONES = 85;

    /** Makes the server not allow guest access. */
    public static final long DISALLOW_GUEST_ACCESS = 86;

    /** Disallow Social Computing Features */
    public static final long DISALLOW_SOCIAL_COMPUTING = 87;

    /** Education Edition */
    public static final long EDUCATION_EDITION = 88;

    /** Enterprise Edition (same code as PRINT_AND_EMAIL) */
    public static final long ENTERPRISE_EDITION = 107;

    /** Min Level */
    public static final long MINIMUM_LEVEL = 90;

    /** Connectkey Limited */
    public static final long CONNECTKEY_LIMITED_LEVEL = 91;

    /** DocuShare Limited */
    public static final long DS_LIMITED_LEVEL = 92;

    /** DocuShare Full */
    public static final long DS_FULL_LEVEL = 93;

    /** CPX Level*/
    public static final long CPX_LEVEL = 94;

    /** VA1 Level * */
    public static final long VA1_LEVEL = 95;

    /** VA2 Level * */
    public static final long VA2_LEVEL = 96;

    /** VA3 Level * */
    public static final long VA3_LEVEL = 97;

    /** CPX Document Count Quota */
    public static final long CPX_DOCUMENT_COUNT_QUOTA = 98;

    /** DocuShare Document Count Quota */
    public static final long DOCUSHARE_DOCUMENT_COUNT_QUOTA = 99;

    /** Use User Quota */
    public static final long USE_USER_QUOTAS = 100;

    /** Can we allow an advanced license win client? */
    public static final long ADVANCED_WINDOWS_CLIENT = 101;

    /** Site Document Count Quota */
    public static final long SITE_DOCUMENT_COUNT_QUOTA = 102;

    /** Use Site Document Count Quota */
    public static final long USE_SITE_QUOTA = 103;

    /** Local IP Addresses */
    public static final long LOCAL_ADDRESSES = 104;

    /** Use CPX Quotas */
    public static final long USE_CPX_QUOTAS = 105;

    /** Use DocuShare Quotas */
    public static final long USE_DOCUSHARE_QUOTAS = 106;

    /** Can print or email documents from the server - Wet Ink */
    public static final long PRINT_AND_EMAIL = 107;

    /** Is the Mobile client functional. */
    public static final long MOBILE_CLIENT = 108;

    /** Can we use the CMIS SOAP API's */
    public static final long BASIC_CMIS = 109;

    /** Can we use the CMIS ATOM services */
    public static final long ADVANCED_CMIS = 110;

    /** Is Custom Solution 1 installed */
    public static final long CUSTOM_SOLUTION_1 = 111;

    /** Is Custom Solution 2 installed */
    public static final long CUSTOM_SOLUTION_2 = 112;

    /** Is Custom Solution 3 installed */
    public static final long CUSTOM_SOLUTION_3 = 113;

    /** Is Custom Solution 4 installed */
    public static final long CUSTOM_SOLUTION_4 = 114;

    /** Is Custom Solution 5 installed */
    public static final long CUSTOM_SOLUTION_5 = 115;

    /** Is Custom Solution 6 installed */
    public static final long CUSTOM_SOLUTION_6 = 116;

    /** Is Custom Solution 7 installed */
    public static final long CUSTOM_SOLUTION_7 = 117;

    /** Is Custom Solution 8 installed */
    public static final long CUSTOM_SOLUTION_8 = 118;

    /** Is Custom Solution 9 installed */
    public static final long CUSTOM_SOLUTION_9 = 119;

    /** Is Custom Solution 10 installed */
    public static final long CUSTOM_SOLUTION_10 = 120;

    /** Is Export to Microsoft SharePoint enabled */
    public static final long EXPORT_TO_SHAREPOINT = 121;

    /** Can content rules be Database driven? */
    public static final long CR_DB_UPDATE = 122;

    /** Can content rules be other than limited? */
    public static final long CR_OTHER_CONTENT_RULE = 123;

    /** Is the Permission Report Tool Enabled */
    public static final long PERMISSION_REPORTING = 124;

    /** Is the Connector Framework/SDK enabled */
    public static final long DOCUMENT_CONNECTOR = 125;

    /** Is Export to DS Falcon enabled */
    public static final long EXPORT_TO_DS_FALCON = 126;

    /** Is the Document Report Feature enabled */
    public static final long DOCUMENT_REPORT = 127;

    /** Last verified license code (for bounds checking). */
    public static final long LAST_LICENSE_CODE = 128;

} // end of class DSLicenseCodes
