/*
 * Names license features as long codes kept in one range, FIRST_LICENSE_CODE to LAST_LICENSE_CODE
 * (1 to 64). The constants are grouped by kind: languages, seat and session limits, services, and
 * client types. The class holds only static constants, so callers compare or store these values
 * directly.
 */
package com.cymelia.docushare;

/**
 * License feature codes.
 */
public final class DSLicenseCodes {

    /**
     * FIRST_LICENSE_CODE shares the value 1 with ENGLISH_LANGUAGE, so the range starts at the
     * first language code.
     */
    public static final long FIRST_LICENSE_CODE = 1L;
    public static final long ENGLISH_LANGUAGE = 1L;
    public static final long KOREAN_LANGUAGE = 2L;
    public static final long FRENCH_LANGUAGE = 3L;
    public static final long CHINESE_LANGUAGE = 4L;
    public static final long ITALIAN_LANGUAGE = 5L;
    public static final long GERMAN_LANGUAGE = 6L;
    public static final long SPANISH_LANGUAGE = 7L;
    public static final long PORTUGUESE_LANGUAGE = 8L;
    public static final long JAPANESE_LANGUAGE = 9L;
    public static final long POLISH_LANGUAGE = 10L;
    public static final long SWEDISH_LANGUAGE = 11L;
    public static final long DUTCH_LANGUAGE = 12L;
    public static final long FINNISH_LANGUAGE = 13L;
    public static final long NORWEGIAN_LANGUAGE = 14L;
    /**
     * Languages take 1 through 15, ending with OTHER_LANGUAGE at 15. A new language needs a value
     * that does not collide with SEAT_LIMIT at 16.
     */
    public static final long OTHER_LANGUAGE = 15L;

    public static final long SEAT_LIMIT = 16L;
    public static final long READONLY_SEAT_LIMIT = 17L;
    public static final long GUEST_SESSION_LIMIT = 18L;
    public static final long USER_SESSION_LIMIT = 19L;

    public static final long BASIC_SEARCH_SERVICE = 20L;
    public static final long FULL_SEARCH_SERVICE = 21L;
    public static final long BASIC_SUBSCRIPTION_SERVICE = 22L;
    public static final long FULL_SUBSCRIPTION_SERVICE = 23L;
    public static final long HTML_CONVERSION_SERVICE = 24L;
    public static final long TEXT_CONVERSION_SERVICE = 25L;
    public static final long SUMMARY_CONVERSION_SERVICE = 26L;
    public static final long THUMBNAIL_CONVERSION_SERVICE = 27L;
    public static final long BASIC_WORKFLOW_SERVICE = 28L;
    public static final long FULL_WORKFLOW_SERVICE = 29L;
    public static final long EXTERNAL_DATABASE_SERVICE = 30L;
    public static final long LDAP_DIRECTORY_SERVICE = 31L;
    public static final long SPARROW_SERVICE = 32L;

    public static final long EVALUATION_KEY = 33L;

    public static final long RECORDS_MANAGEMENT = 34L;
    public static final long ADVANCED_IMAGING = 35L;

    public static final long EMAIL_INTEGRATION = 36L;
    public static final long DSUPLOAD_TOOL = 37L;

    public static final long CLUSTER_ENABLED = 38L;

    public static final long SEARCH_LOCALES = 39L;

    public static final long MULTIPLE_SERVLETS = 40L;

    public static final long HOSTED_SERVICE = 41L;

    public static final long CONTEXT_SEARCH = 42L;

    /**
     * Values jump here: no constant in this class is 43 to 47, 49 or 50. A walk from
     * FIRST_LICENSE_CODE to LAST_LICENSE_CODE therefore meets numbers with no name.
     */
    public static final long ARCHIVE_SERVER = 48L;

    public static final long INTERACT_LIMIT = 51L;
    public static final long RECORDS_MANAGEMENT_LIMIT = 52L;

    public static final long WINDOWS_CLIENT = 53L;
    public static final long OUTLOOK_CLIENT = 54L;
    public static final long PAPERPORT_CLIENT = 55L;
    public static final long XMLHTTP_CLIENT = 56L;
    public static final long WEBDAV_CLIENT = 57L;
    public static final long SOAP_CLIENT = 58L;
    public static final long BASIC_WEB_CLIENT = 59L;
    public static final long ADVANCED_WEB_CLIENT = 60L;
    public static final long ADMIN_CLIENT = 61L;
    public static final long PAPERWARE_CLIENT = 62L;
    public static final long SCANNING_CLIENT = 63L;
    public static final long ARCHIVING_CLIENT = 64L;

    /**
     * LAST_LICENSE_CODE equals ARCHIVING_CLIENT at 64. A code added above 64 falls outside the
     * range these bounds give unless this value is raised with it.
     */
    public static final long LAST_LICENSE_CODE = 64L;
}
