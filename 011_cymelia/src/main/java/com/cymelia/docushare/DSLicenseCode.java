package com.cymelia.docushare;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum DSLicenseCode
{

    /* Language options (on-by-default) */
    ENGLISH_LANGUAGE		( 1, Type.OBSOLETE_OPTION_ON),
    KOREAN_LANGUAGE			( 2, Type.OBSOLETE_OPTION_ON),
    FRENCH_LANGUAGE			( 3, Type.OBSOLETE_OPTION_ON),
    CHINESE_LANGUAGE		( 4, Type.OBSOLETE_OPTION_ON),
    ITALIAN_LANGUAGE		( 5, Type.OBSOLETE_OPTION_ON),
    GERMAN_LANGUAGE			( 6, Type.OBSOLETE_OPTION_ON),
    SPANISH_LANGUAGE		( 7, Type.OBSOLETE_OPTION_ON),
    PORTUGUESE_LANGUAGE		( 8, Type.OBSOLETE_OPTION_ON),
    JAPANESE_LANGUAGE		( 9, Type.OBSOLETE_OPTION_ON),
    POLISH_LANGUAGE			(10, Type.OBSOLETE_OPTION_ON),
    SWEDISH_LANGUAGE		(11, Type.OBSOLETE_OPTION_ON),
    DUTCH_LANGUAGE			(12, Type.OBSOLETE_OPTION_ON),
    FINNISH_LANGUAGE		(13, Type.OBSOLETE_OPTION_ON),
    NORWEGIAN_LANGUAGE		(14, Type.OBSOLETE_OPTION_ON),
    OTHER_LANGUAGE			(15, Type.OBSOLETE_OPTION_ON),

    /* Basic limits */
    SEAT_LIMIT				(16, Type.LIMIT),
	READONLY_SEAT_LIMIT		(17, Type.LIMIT),
	GUEST_SESSION_LIMIT		(18, Type.LIMIT),
	USER_SESSION_LIMIT		(19, Type.LIMIT),
	/**
	 * Entered in the lookup map like the others, so fromLong(65535) returns this constant rather
	 * than throwing.
	 */
	LIMIT_VALUE_UNLIMITED	(65535, Type.INTERNAL), // no "real" license code!
    
    /* Tool (optional) features */
	BASIC_SEARCH_SERVICE	(20, Type.OPTION),
    FULL_SEARCH_SERVICE		(21, Type.OPTION),
    BASIC_SUBSCRIPTION_SERVICE	(22, Type.OPTION),
    FULL_SUBSCRIPTION_SERVICE	(23, Type.OPTION),
    HTML_CONVERSION_SERVICE	(24, Type.OPTION),
    TEXT_CONVERSION_SERVICE	(25, Type.OPTION),
    SUMMARY_CONVERSION_SERVICE (26, Type.OPTION),
    THUMBNAIL_CONVERSION_SERVICE (27, Type.OPTION),
    BASIC_WORKFLOW_SERVICE	(28, Type.OPTION),
    FULL_WORKFLOW_SERVICE	(29, Type.OPTION),
    EXTERNAL_DATABASE_SERVICE	(30, Type.OPTION),
    LDAP_DIRECTORY_SERVICE	(31, Type.OPTION),

    SPARROW_SERVICE			(32, Type.OPTION),
    EVALUATION_KEY			(33, Type.OPTION),

    RECORDS_MANAGEMENT		(34, Type.OPTION),
    ADVANCED_IMAGING 		(35, Type.OPTION),

    EMAIL_INTEGRATION		(36, Type.OPTION),
    DSUPLOAD_TOOL			(37, Type.OPTION),
	CLUSTER_ENABLED			(38, Type.OPTION),
	SEARCH_LOCALES			(39, Type.OPTION),
	MULTIPLE_SERVLETS		(40, Type.OPTION),
	HOSTED_SERVICE			(41, Type.OPTION),
	CONTEXT_SEARCH			(42, Type.OPTION),
	CONTENT_ENCRYPTION		(43, Type.OPTION),
	FEDERATION				(44, Type.OPTION),
	PDF_CONVERSION_SERVICE	(45, Type.OPTION),

    /* Custom Feature Pack Licenses */
    // NX shares its code with CPX and is internal only
	NX						(46, Type.INTERNAL),
	CPX						(46, Type.OPTION),
	BASE_DOCUSHARE			(47, Type.OPTION),
    ARCHIVE_SERVER			(48, Type.OPTION),

    RECORDS_MANAGEMENT_CONTRIBUTORS    (49, Type.LIMIT),
    RECORDS_MANAGEMENT_COORDINATORS    (50, Type.LIMIT),

	INTERACT_LIMIT		(51, Type.LIMIT),
    RECORDS_MANAGEMENT_LIMIT           (52, Type.OBSOLETE_LIMIT_ZERO), // replaced by RECORDS_MANAGEMENT_ADMINS below
    /**
     * Being declared after RECORDS_MANAGEMENT_LIMIT, this constant is what fromLong(52) returns.
     */
    RECORDS_MANAGEMENT_ADMINS          (52, Type.LIMIT), // alias of RECORDS_MANAGEMENT_LIMIT
    
    /* Client-related licenses */
    WINDOWS_CLIENT			(53, Type.OPTION),
    OUTLOOK_CLIENT			(54, Type.OPTION),
    PAPERPORT_CLIENT		(55, Type.OPTION),
    XMLHTTP_CLIENT			(56, Type.OPTION),
    WEBDAV_CLIENT			(57, Type.OPTION),
    SOAP_CLIENT				(58, Type.OBSOLETE_OPTION_OFF),
    /* WebClient options */
    BASIC_WEB_CLIENT		(59, Type.OPTION),
    ADVANCED_WEB_CLIENT		(60, Type.OPTION),
    ADMIN_CLIENT			(61, Type.OPTION),
    PAPERWARE_CLIENT		(62, Type.OPTION),
    SCANNING_CLIENT         (63, Type.OPTION),
    ARCHIVING_CLIENT		(64, Type.OPTION),
    /* OCR Modules */
    OCR_BASIC				(65, Type.OPTION),
    OCR_ADVANCED			(66, Type.OPTION),
    /* More client-related options */
    SPACES_ENABLED			(67, Type.OPTION),
    WEBEX_ENABLED			(68, Type.OPTION),
    
    DOCUMENT_ANNOTATION     (69, Type.OPTION),
    IMAGE_STORE				(70, Type.OPTION),

    /* ConnectKey - alias of IMAGE_STORE */
    CONNECTKEY				(IMAGE_STORE.getCode(),  IMAGE_STORE.getType()),

    // reserved license codes -- 71, 72, 73
    VERTICAL_APP_1			(71, Type.RESERVED),
    VERTICAL_APP_2			(72, Type.RESERVED),
    VERTICAL_APP_3			(73, Type.RESERVED),
    
    /* Additional client-related options */
    FILE_CABINET_REPLACEMENT (74, Type.OPTION),
    EXTERNAL_EFORMS			(75, Type.OPTION),
    ADVANCED_WINDOWS_CLIENT_LIMIT   (76, Type.LIMIT), 
    
    /* Vertical Option */
    HIGH_CAPACITY           (80, Type.OPTION),
    ENCRYPT_DISABLED        (81, Type.OPTION),
    PARTITIONED_CONTENT_STORES	(82, Type.OPTION),

    /* DSWEB Modules */
	ADVANCED_CAPTURE		(83, Type.OPTION),
	POLICY_MANAGER			(84, Type.OPTION),

	/* Toggles to disallow some server behaviour */
	DISALLOW_CLONES			(85, Type.OPTION),
	DISALLOW_GUEST_ACCESS	(86, Type.OPTION),
	DISALLOW_SOCIAL_COMPUTING	(87, Type.OPTION),

    EDUCATION_EDITION       (88, Type.OPTION),
    // shares its code with PRINT_AND_EMAIL, which wins the lookup by code
    ENTERPRISE_EDITION      (107, Type.OPTION),
	
	/* Macro-level feature sets */
    MINIMUM_LEVEL (90, Type.LIMIT), // minimal feature set for product!
    IMAGESTORE_LIMITED_LEVEL (91, Type.LIMIT), // basic macro-level feature set for IS
    /**
     * Copies IMAGESTORE_LIMITED_LEVEL's code and type, so this must stay declared after it.
     * Because it comes later, it is the constant fromLong(91) returns.
     */
    CONNECTKEY_LIMITED_LEVEL (IMAGESTORE_LIMITED_LEVEL.getCode(), IMAGESTORE_LIMITED_LEVEL.getType()),
    DS_LIMITED_LEVEL (92, Type.LIMIT), // basic macro-level feature set for DS
    DS_FULL_LEVEL (93, Type.LIMIT), // full macro-level feature set for DS
    CPX_LEVEL (94, Type.LIMIT), // basic macro-level feature set for CPX
    
    // reserved vertical application macros
    VA1_LEVEL (95, Type.RESERVED),
    VA2_LEVEL (96, Type.RESERVED),
    VA3_LEVEL (97, Type.RESERVED),

    CPX_DOCUMENT_COUNT_QUOTA        (98, Type.LIMIT),
    DOCUSHARE_DOCUMENT_COUNT_QUOTA  (99, Type.LIMIT),
    USE_USER_QUOTAS         (100, Type.OPTION),
    ADVANCED_WINDOWS_CLIENT (101, Type.OPTION),
    SITE_DOCUMENT_COUNT_QUOTA (102, Type.LIMIT),
    USE_SITE_QUOTA            (103, Type.OPTION),
    USE_CPX_QUOTAS            (105, Type.OPTION),
    USE_DOCUSHARE_QUOTAS      (106, Type.OPTION),
    /**
     * Declared out of numeric order. Order only matters among constants sharing a code.
     */
    LOCAL_ADDRESSES			(104, Type.OPTION),
    PRINT_AND_EMAIL			(107, Type.OPTION),
    MOBILE_CLIENT			(108, Type.OPTION),
    BASIC_CMIS				(109, Type.OPTION),
    ADVANCED_CMIS			(110, Type.OPTION),
    
    CUSTOM_SOLUTION_1       (111, Type.OPTION),
    CUSTOM_SOLUTION_2       (112, Type.OPTION),
    CUSTOM_SOLUTION_3       (113, Type.OPTION),
    CUSTOM_SOLUTION_4       (114, Type.OPTION),
    CUSTOM_SOLUTION_5       (115, Type.OPTION),
    CUSTOM_SOLUTION_6       (116, Type.OPTION),
    CUSTOM_SOLUTION_7       (117, Type.OPTION),
    CUSTOM_SOLUTION_8       (118, Type.OPTION),
    CUSTOM_SOLUTION_9       (119, Type.OPTION),
    CUSTOM_SOLUTION_10      (120, Type.OPTION),
    
    EXPORT_TO_SHAREPOINT    (121, Type.OPTION),

    ;
    
    /**
     * Bounds the range of license codes. LIMIT_VALUE_UNLIMITED (65535) lies outside it, and not
     * every value inside is assigned.
     */
    static final long FIRST_LICENSE_CODE = 1L;
    static final long LAST_LICENSE_CODE = 128L;

    /**
     * Classification used to distinguish the different types of license item.
     */
    public static enum Type {
        /** a limit with a numeric value */
        LIMIT,
        /** an optional feature that is unlatched/on or missing/off */
        OPTION,
        /** an optional feature that is always off in the latest release (for legacy licenses) */
        OBSOLETE_OPTION_OFF,
        /** an optional feature that is always on in the latest release (for legacy licenses) */
        OBSOLETE_OPTION_ON,
        /** a limit that is always zero in the latest release (for legacy licenses) */
        OBSOLETE_LIMIT_ZERO,
        /** reserved for future use */
        RESERVED,
        /** implementation artifacts not supported in DSLicense table */
        INTERNAL
    }
    
	private final long code;
	private final Type type;
	
	public long getCode() { return code; }
	public Type getType() { return this.type; }

    /**
     * Codes need not be unique. Duplicates act as aliases, resolved by declaration order in the
     * lookup map.
     */
    DSLicenseCode(long code, Type type) {
		this.code = code;
		this.type = type;
	}
    
	/* Static methods to lookup by code / alias */

	private static Map<Long,DSLicenseCode> map;
	static {
		// Entries that share a code overwrite earlier ones, so the constant declared last wins the
		// lookup. Examples: CPX over NX (46), RECORDS_MANAGEMENT_ADMINS over
		// RECORDS_MANAGEMENT_LIMIT (52), CONNECTKEY over IMAGE_STORE (70),
		// CONNECTKEY_LIMITED_LEVEL over IMAGESTORE_LIMITED_LEVEL (91), and PRINT_AND_EMAIL over
		// ENTERPRISE_EDITION (107). Reordering the declarations changes what fromLong returns.
		map = new HashMap<Long,DSLicenseCode>();
		for (DSLicenseCode d : DSLicenseCode.values()) {
			map.put(d.getCode(), d);
		}
	}

	/**
	 * Returns the single constant that owns the code after aliasing, never an earlier alias.
	 * LIMIT_VALUE_UNLIMITED is also in the map, so 65535 resolves even though it lies outside
	 * FIRST_LICENSE_CODE..LAST_LICENSE_CODE. Unassigned codes such as 77 to 79 or 89 throw
	 * IllegalArgumentException instead of returning null.
	 */
	public static DSLicenseCode fromLong(long code) {
		DSLicenseCode rv = map.get(code);
		if (rv == null) {
			throw new IllegalArgumentException("No DSLicenseCode " + code);
		}
		return rv;
	}

	/**
	 * Scans all constants, not the lookup map, so aliases appear separately. For example,
	 * byType(OPTION) holds both IMAGE_STORE and CONNECTKEY, and both ENTERPRISE_EDITION and
	 * PRINT_AND_EMAIL. A null type matches nothing and yields an empty set. Each call builds a new
	 * set.
	 */
	public static Set<DSLicenseCode> byType(Type type) {
	    Set<DSLicenseCode> set = new HashSet<DSLicenseCode>();
	    for (DSLicenseCode d : DSLicenseCode.values()) {
	        if (d.getType().equals(type)) {
	            set.add(d);
	        }
	    }
	    return set;
	}
}
