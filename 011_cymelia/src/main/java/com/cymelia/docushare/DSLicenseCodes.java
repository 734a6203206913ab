/*
 * Gives each licensable feature, limit or license level a long code that, per the class note, is a
 * bit index into a license mask. Codes run from FIRST_LICENSE_CODE 1 to LAST_LICENSE_CODE 128,
 * with bit 0 left free. Most codes are distinct, but some share an index: NX and CPX are 46,
 * RECORDS_MANAGEMENT_LIMIT and RECORDS_MANAGEMENT_ADMINS are 52, CONNECTKEY_LIMITED_LEVEL and
 * IMAGESTORE_LIMITED_LEVEL are 91, and ENTERPRISE_EDITION and PRINT_AND_EMAIL are 107. Several
 * indexes, such as 77 to 79, 89 and 122 to 127, are unassigned. LIMIT_VALUE_UNLIMITED is an int
 * value, not an index.
 */
package com.cymelia.docushare;

/*
 * License codes correspond to a bit index of the license mask.
 */
public final class DSLicenseCodes {
  // First language is 1, so bit 0 can be reserved
  public static final long FIRST_LICENSE_CODE = 1;

  /**
   * Equal to FIRST_LICENSE_CODE, so the language block starts the index range.
   */
  public static final long ENGLISH_LANGUAGE = 1;
  public static final long KOREAN_LANGUAGE = 2;

  public static final long FRENCH_LANGUAGE = 3;
  public static final long CHINESE_LANGUAGE = 4;

  public static final long ITALIAN_LANGUAGE = 5;
  public static final long GERMAN_LANGUAGE = 6;
  public static final long SPANISH_LANGUAGE = 7;

  public static final long PORTUGUESE_LANGUAGE = 8;
  public static final long JAPANESE_LANGUAGE = 9;
  public static final long POLISH_LANGUAGE = 10;

  public static final long SWEDISH_LANGUAGE = 11;
  public static final long DUTCH_LANGUAGE = 12;
  public static final long FINNISH_LANGUAGE = 13;

  public static final long NORWEGIAN_LANGUAGE = 14;
  /**
   * Codes 1 through 15 all name languages; the limit codes start at 16.
   */
  public static final long OTHER_LANGUAGE = 15;

  /**
   * Codes 16 to 19 are limit kinds; LIMIT_VALUE_UNLIMITED below gives the value that means no
   * limit.
   */
  public static final long SEAT_LIMIT = 16;
  public static final long READONLY_SEAT_LIMIT = 17;
  public static final long GUEST_SESSION_LIMIT = 18;
  public static final long USER_SESSION_LIMIT = 19;

  /**
   * 0xFFFF is 65535, the largest unsigned 16-bit number, so a real limit must stay at or below
   * 65534 to differ from this marker. It is an int value for a limit, not a bit index like the
   * longs around it.
   */
  public static final int LIMIT_VALUE_UNLIMITED = 0xFFFF;  // Value used to indicate no limit

  public static final long BASIC_SEARCH_SERVICE = 20;
  public static final long FULL_SEARCH_SERVICE = 21;
  public static final long BASIC_SUBSCRIPTION_SERVICE = 22;
  public static final long FULL_SUBSCRIPTION_SERVICE = 23;
  public static final long HTML_CONVERSION_SERVICE = 24;
  public static final long TEXT_CONVERSION_SERVICE = 25;
  public static final long SUMMARY_CONVERSION_SERVICE = 26;
  public static final long THUMBNAIL_CONVERSION_SERVICE = 27;
  public static final long BASIC_WORKFLOW_SERVICE = 28;
  public static final long FULL_WORKFLOW_SERVICE = 29;
  public static final long EXTERNAL_DATABASE_SERVICE = 30;
  public static final long LDAP_DIRECTORY_SERVICE = 31;
  public static final long SPARROW_SERVICE = 32;
  public static final long EVALUATION_KEY = 33;
  public static final long RECORDS_MANAGEMENT = 34;
  public static final long ADVANCED_IMAGING = 35;
  public static final long EMAIL_INTEGRATION = 36;
  public static final long DSUPLOAD_TOOL = 37;
  public static final long CLUSTER_ENABLED = 38;
  public static final long SEARCH_LOCALES = 39;
  public static final long MULTIPLE_SERVLETS = 40;
  public static final long HOSTED_SERVICE = 41;
  public static final long CONTEXT_SEARCH = 42;
  public static final long CONTENT_ENCRYPTION = 43;
  public static final long FEDERATION = 44;
  public static final long PDF_CONVERSION_SERVICE = 45;
  public static final long NX = 46;
  /**
   * Testing bit 46 cannot tell NX from CPX, since both constants yield the same index.
   */
  public static final long CPX = 46; // same
  /**
   * 48 is declared before 47, which is BASE_DOCUSHARE below, so declaration order is not index
   * order.
   */
  public static final long ARCHIVE_SERVER = 48;

  /*
   * Start: These are license levels rather than license codes.
   */

  // Content Service Level
  public static final long BASE_DOCUSHARE = 47;

  // Records and Interact Service Level
  public static final long RECORDS_MANAGEMENT_CONTRIBUTORS = 49;
  public static final long RECORDS_MANAGEMENT_COORDINATORS = 50;
  public static final long INTERACT_LIMIT = 51;
  public static final long RECORDS_MANAGEMENT_LIMIT = 52;
  public static final long RECORDS_MANAGEMENT_ADMINS = 52; // same

  // Client Interface Level
  public static final long WINDOWS_CLIENT = 53;
  public static final long OUTLOOK_CLIENT = 54;
  public static final long PAPERPORT_CLIENT = 55;
  public static final long XMLHTTP_CLIENT = 56;
  public static final long WEBDAV_CLIENT = 57;
  public static final long SOAP_CLIENT = 58;
  public static final long BASIC_WEB_CLIENT = 59;
  public static final long ADVANCED_WEB_CLIENT = 60;
  public static final long ADMIN_CLIENT = 61;
  public static final long PAPERWARE_CLIENT = 62;
  public static final long SCANNING_CLIENT = 63;
  public static final long ARCHIVING_CLIENT = 64;

  // OCR Level
  public static final long OCR_BASIC = 65;
  public static final long OCR_ADVANCED = 66;

  // Documents as Workspaces
  public static final long SPACES_ENABLED = 67;
  public static final long WEBEX_ENABLED = 68;

  // Document annotation
  public static final long DOCUMENT_ANNOTATION = 69;

  // Device connectivity
  public static final long CONNECTKEY = 70;

  // Vertical Application support levels
  public static final long VERTICAL_APP_1 = 71;
  public static final long VERTICAL_APP_2 = 72;
  public static final long VERTICAL_APP_3 = 73;
  public static final long FILE_CABINET_REPLACEMENT = 74;
  public static final long EXTERNAL_EFORMS = 75;
  public static final long ADVANCED_WINDOWS_CLIENT_LIMIT = 76;

  // NX Levels
  public static final long HIGH_CAPACITY = 80;
  public static final long ENCRYPT_DISABLED = 81;
  public static final long PARTITIONED_CONTENT_STORES = 82;
  public static final long ADVANCED_CAPTURE = 83;
  public static final long POLICY_MANAGER = 84;
  public static final long DISALLOW_CLONES = 85;
  public static final long DISALLOW_GUEST_ACCESS = 86;
  public static final long DISALLOW_SOCIAL_COMPUTING = 87;

  // Business Edition Levels
  public static final long EDUCATION_EDITION = 88;
  /**
   * Shares 107 with PRINT_AND_EMAIL, which is declared further down without a note, so a bit at
   * 107 matches both.
   */
  public static final long ENTERPRISE_EDITION = 107;

  // Other Levels
  public static final long MINIMUM_LEVEL = 90;
  public static final long CONNECTKEY_LIMITED_LEVEL = 91;
  public static final long IMAGESTORE_LIMITED_LEVEL = CONNECTKEY_LIMITED_LEVEL;
  public static final long DS_LIMITED_LEVEL = 92;
  public static final long DS_FULL_LEVEL = 93;

  // CPX Levels
  public static final long CPX_LEVEL = 94;
  public static final long VA1_LEVEL = 95;
  public static final long VA2_LEVEL = 96;
  public static final long VA3_LEVEL = 97;

  /*
   * End: These are not license codes they are license levels.
   */

  // New Document Count Quota Tag
  public static final long CPX_DOCUMENT_COUNT_QUOTA = 98;
  public static final long DOCUSHARE_DOCUMENT_COUNT_QUOTA = 99;
  public static final long USE_USER_QUOTAS = 100;

  // Client Interface
  public static final long ADVANCED_WINDOWS_CLIENT = 101;

  /**
   * Quota-related codes span 98 to 106, interleaved with ADVANCED_WINDOWS_CLIENT at 101 and
   * LOCAL_ADDRESSES at 104.
   */
  public static final long SITE_DOCUMENT_COUNT_QUOTA = 102;
  public static final long USE_SITE_QUOTA = 103;

  /**
   * 105 and 106 are declared ahead of 104, LOCAL_ADDRESSES, which sits below.
   */
  public static final long USE_CPX_QUOTAS = 105;
  public static final long USE_DOCUSHARE_QUOTAS = 106;

  // Local address exception
  public static final long LOCAL_ADDRESSES = 104;

  public static final long PRINT_AND_EMAIL = 107;

  // Xerox Mobile Client service
  public static final long MOBILE_CLIENT = 108;

  // Xerox CMIS services
  public static final long BASIC_CMIS = 109;
  public static final long ADVANCED_CMIS = 110;

  // Java based vertical application types
  public static final long CUSTOM_SOLUTION_1 = 111;
  public static final long CUSTOM_SOLUTION_2 = 112;
  public static final long CUSTOM_SOLUTION_3 = 113;
  public static final long CUSTOM_SOLUTION_4 = 114;
  public static final long CUSTOM_SOLUTION_5 = 115;
  public static final long CUSTOM_SOLUTION_6 = 116;
  public static final long CUSTOM_SOLUTION_7 = 117;
  public static final long CUSTOM_SOLUTION_8 = 118;
  public static final long CUSTOM_SOLUTION_9 = 119;
  public static final long CUSTOM_SOLUTION_10 = 120;

  public static final long EXPORT_TO_SHAREPOINT = 121;

  // Last license code
  public static final long LAST_LICENSE_CODE = 128;

}
