package com.cymelia.docushare.db2util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  <code>UtilLocalMessages</code> houses localized error messages for
 *  conditions detected within db2util.  Each string has a unique 
 *  key that is its index into the property list.
 */
public class UtilLocalMessages 
{
	private static String footprint = "$Revision:   3.27.2.0  $";

	// The codes in this class range from 1000-5999.
	protected static final int UtilRangeBegin = 1000;
	protected static final int UtilRangeEnd = 5999;

	/**
	 * Each value is looked up in the bundle as its decimal string and must stay unique within
	 * UtilRangeBegin to UtilRangeEnd.
	 */
	public static final int GENERIC_SYSTEM_ERROR = 1000;
	public static final int NO_MORE_DATA_TO_READ = 1001;
	public static final int END_OF_STREAM = 1002;
	public static final int ERROR_READING_TRANSLITERATION_PROPERTIES = 1003;
	public static final int TRANSLITERATION_PROPERTIES_CORRUPT = 1004;
	public static final int TRANSLITERATION_TABLE_NOT_FOUND = 1005;
	public static final int TRANSLITERATION_CLASS_NOT_FOUND = 1006;
	public static final int UNSUPPORTED_VM_ENCODING = 1007;
	public static final int TRANSLITERATION_TABLE_CORRUPT = 1008;
	public static final int TRANSLITERATION_FAILED = 1009;
	public static final int INVALID_TRANSLITERATION_CLASS = 1010;
	public static final int CHARACTERSET_NOT_FOUND = 1011;
	public static final int TEMP_FILE_CREATE_ERR = 1012;
	public static final int TEMP_FILE_WRITE_ERR = 1013;
	public static final int TEMP_FILE_READ_ERR = 1014;
	public static final int TEMP_FILE_TRUNCATE_ERR = 1015;
	public static final int TEMP_BUF_READ_ERR = 1016;
	public static final int OBJECT_CLOSED = 1017;
	public static final int COMMUNICATION_LINK_FAILURE = 1018;
	public static final int ERROR_BACKUP_POSITION = 1019;
	public static final int CANNOT_ESTABLISH_SOCKET = 1020;
	public static final int UNKNOWN_HOST = 1021;
	public static final int UNSUPPORTED_METHOD = 1022;
	public static final int UTILPAGEDTEMPBUFFER_USAGE_ERR = 1023;
	public static final int ERR_INCORRECT_UTILDATAPROVIDER = 1024;
	public static final int PEEK_EXCEEDS_INTERNAL_BUFFLEN = 1025;
	public static final int TYPE4_AUTHENTICATION_FAILED = 1026;
	public static final int UNABLE_TO_CONNECT_ANY_SERVERS = 1027;
	public static final int CANNOT_ACCESS_PROPERTY_FILE = 1028;
	public static final int SOCKET_READ_TIMED_OUT = 1029;
	public static final int INTERNAL_ERROR_ELLEFEN1 = 1030;
	public static final int ERR_SNOOP = 1031;
	public static final int CONTACT_SERVER_IO_ERROR = 1032;
	public static final int INTERRUPTED_IO_EXCEPTION = 1033;
	public static final int ICU_TRANSLITERATION_TABLE_FORMAT_ERROR = 1034;
	public static final int TYPE2_AUTHENTICATION_FAILED = 1035;
	public static final int TYPE4_AUTHENTICATION_FAILED_WRONG_JDK = 1036;
	public static final int TYPE2_DLL_UNAVAILABLE = 1037;
	public static final int UNIMPLEMENTED_METHOD = 1038;
	public static final int SSL_HANDSHAKE_FAILED = 1039;
	/**
	 * The cipher wrapper throws these three codes directly as numbers, so changing them breaks
	 * that mapping.
	 */
	public static final int CIPHER_CREATION_FAILED = 1040;
	public static final int ENCRYPTION_FAILED = 1041;
	public static final int DECRYPTION_FAILED = 1042;
	public static final int INSUFFICIENT_JRE_FOR_SSL = 1043;
	public static final int CANNOT_DETERMINE_SERVNAME_IN_CERT = 1044;
	public static final int HOST_MISMATCH_FOR_SSL = 1045;
	public static final int SOCKET_IO_ERROR = 1046;
	
	// Resource bundle holding the localized message strings, keyed by code.
	protected ResourceBundle  messages; 

	//constructor 
	public UtilLocalMessages(){}

	/**
	 * This method sets the ResourceBundle specified for use in localizing
	 * exception messages that will be returned to the caller.
	 *
	 * @param bundle the ResourceBundle that contains the translated strings.
	 */
	public void setResourceBundle(ResourceBundle bundle)
	{
		// Replacing the bundle affects every later getString call on this instance.
		messages = bundle;
	}

	/**
	 * This method returns the match for the key code specified within the ResourceBundle
	 * that has been set.
	 *
	 * @param code the error code.
	 * @param placeHolders not used.
	 *
	 * @exception	MissingResourceException	if a string for 'code' cannot be found in the translated strings.
	 */
	public String getString(int code, String[] placeHolders) throws MissingResourceException
	{
		// The bundle key is the decimal code, such as "1041", and placeHolders is ignored. This
		// throws NullPointerException if setResourceBundle was never called.
		return messages.getString(Integer.toString(code));
	}

}
