/*
 * Declares a checked exception type for the mail agent and the integer error codes that go with
 * it, in two blocks: one starting at 3900 for mail connection and folder problems, and one
 * starting at 3950 for configuration, collection, group, document, user, signature, decryption and
 * message-format problems. Each code is a fixed offset from its block's base. convertCode turns a
 * code back into its constant's name for log or message text, and falls back to a text holding the
 * raw number.
 */
package com.cymelia.docushare.mailagent;

/**
 * Extends Exception rather than RuntimeException, so callers must catch or declare it; with no
 * constructor declared, only the implicit no-argument one exists.
 */
public class MailagentException extends Exception {

	/**
	 * Mail-range codes are this base plus a small offset, so ERROR_ON_OPEN_FOLDER is 3900 + 2 =
	 * 3902; the block can grow to 3949 before it meets the configuration block.
	 */
	private static final int mail_base = 3900;

	public static final int MAIL_UNSPECIFIED_PROBLEM = mail_base;
	public static final int ERROR_ON_CONNECT = mail_base + 1;
	public static final int ERROR_ON_OPEN_FOLDER = mail_base + 2;
	
	/**
	 * Configuration-range codes count up from here; the last one, UNSUPPORTED_MIME_TYPE, is 3950 +
	 * 32 = 3982.
	 */
	private static final int mailconfig_base = 3950;

	public static final int CONFIG_UNSPECIFIED_PROBLEM = mailconfig_base;
	public static final int CONFIG_NOT_ACCESSIBLE = mailconfig_base + 1;
	public static final int MAIL_CONFIG_SECURITY = mailconfig_base + 2;
	// below includes any programming error resulting in illegal or missing
	// data. exception traceback may provide some further clues
	public static final int FATAL_PROGRAM_LOGIC_ERROR = mailconfig_base + 3;
	public static final int DEFAULT_COLLECTION_ACCESS_ERROR = mailconfig_base + 4;
	public static final int DEFAULT_NOT_DS_USER = mailconfig_base + 5;
	public static final int COLLECTION_NOT_ALLOWABLE = mailconfig_base + 6;
	public static final int INVALID_COLLECTION_SPEC = mailconfig_base + 7;
	public static final int INVALID_GROUP_SPEC = mailconfig_base + 8;
	public static final int INVALID_GROUP_TITLE_SPEC = mailconfig_base + 9;
	public static final int NO_GROUP_DEFAULT_COLLECTION = mailconfig_base + 10;
	public static final int INVALID_DOCUMENT_SPEC = mailconfig_base + 11;
	
	/**
	 * Offsets 12 to 32 (3962 to 3982) continue the same block, so a new code must take the next
	 * free offset to avoid reusing a value.
	 */
	public static final int COLLECTION_ACCESS_ERROR = mailconfig_base + 12;
	public static final int GROUP_ACCESS_ERROR = mailconfig_base + 13;
	public static final int DOCUMENT_ACCESS_ERROR = mailconfig_base + 14;
	public static final int NONEXISTANT_COLLECTION = mailconfig_base + 15;
	public static final int EMPTY_ATTACHMENT = mailconfig_base + 16;
	public static final int EMPTY_MESSAGE = mailconfig_base + 17;
	public static final int SIGNATURE_NOT_VERIFIED = mailconfig_base + 18; 
	public static final int UNTRUSTED_CERTIFICATE_CHAIN = mailconfig_base + 19;
	public static final int SIGNATURE_PROCESSING_ERROR = mailconfig_base + 20; // issues of certificate location and loading
	public static final int DECRYPTION_PROCESSING_ERROR = mailconfig_base + 21; // encryption and certificate issues
	public static final int SENDER_NOT_DS_USER = mailconfig_base + 22;
	public static final int REQUESTOR_NOT_DS_USER = mailconfig_base + 23;
	public static final int REQUESTOR_NOT_AUTHORIZED = mailconfig_base + 24;
	public static final int SENDER_NOT_AUTHORIZED_FOR_COLLECTIONS = mailconfig_base + 25;
	public static final int SIGNATURE_REQUIRED_MULTIPART_SIGNED = mailconfig_base + 26;
	public static final int SIGNATURE_REQUIRED_SIGNED_DATA = mailconfig_base + 27;
	// The following error applies to either of the previous two cases.
	public static final int SIGNATURE_REQUIRED = mailconfig_base + 28;
	public static final int SIGNATURE_MUST_NOT_BE_CLEAR_SIGNED = mailconfig_base + 29;
	public static final int MESSAGE_NEEDS_PLAIN_TEXT_FORMAT = mailconfig_base + 30;
	public static final int MESSAGE_NOT_MIME = mailconfig_base + 31;
	public static final int UNSUPPORTED_MIME_TYPE = mailconfig_base + 32;

	/**
	 * Looks the code up in a switch over the configuration constants and returns the matching
	 * constant name; for example convertCode(3978) matches SIGNATURE_REQUIRED (3950 + 28) and
	 * returns "SIGNATURE_REQUIRED".
	 */
	public static String convertCode(int iCode) {
		// Case labels must be distinct compile-time constants, so two listed constants that share
		// a value would stop this class from compiling.
		switch (iCode) {
			case CONFIG_UNSPECIFIED_PROBLEM :
			return "CONFIG_UNSPECIFIED_PROBLEM";
			case CONFIG_NOT_ACCESSIBLE :
			return "CONFIG_NOT_ACCESSIBLE";
			case MAIL_CONFIG_SECURITY :
			return "MAIL_CONFIG_SECURITY";
			case FATAL_PROGRAM_LOGIC_ERROR :
			return "FATAL_PROGRAM_LOGIC_ERROR";
			case DEFAULT_COLLECTION_ACCESS_ERROR :
			return "DEFAULT_COLLECTION_ACCESS_ERROR";
			case DEFAULT_NOT_DS_USER :
			return "DEFAULT_NOT_DS_USER";
			case COLLECTION_NOT_ALLOWABLE :
			return "COLLECTION_NOT_ALLOWABLE";
			case INVALID_COLLECTION_SPEC :
			return "INVALID_COLLECTION_SPEC";
			case INVALID_GROUP_SPEC :
			return "INVALID_GROUP_SPEC";
			case INVALID_GROUP_TITLE_SPEC :
			return "INVALID_GROUP_TITLE_SPEC";
			case NO_GROUP_DEFAULT_COLLECTION :
			return "NO_GROUP_DEFAULT_COLLECTION";
			case INVALID_DOCUMENT_SPEC :
			return "INVALID_DOCUMENT_SPEC";
			case COLLECTION_ACCESS_ERROR :
			return "COLLECTION_ACCESS_ERROR";
			case GROUP_ACCESS_ERROR :
			return "GROUP_ACCESS_ERROR";
			case DOCUMENT_ACCESS_ERROR :
			return "DOCUMENT_ACCESS_ERROR";
			case NONEXISTANT_COLLECTION :
			return "NONEXISTANT_COLLECTION";
			case EMPTY_ATTACHMENT :
			return "EMPTY_ATTACHMENT";
			case EMPTY_MESSAGE :
			return "EMPTY_MESSAGE";
			case SIGNATURE_NOT_VERIFIED :
			return "SIGNATURE_NOT_VERIFIED";
			case UNTRUSTED_CERTIFICATE_CHAIN :
			return "UNTRUSTED_CERTIFICATE_CHAIN";
			case SIGNATURE_PROCESSING_ERROR :
			return "SIGNATURE_PROCESSING_ERROR";
			case DECRYPTION_PROCESSING_ERROR :
			return "DECRYPTION_PROCESSING_ERROR";
			case SENDER_NOT_DS_USER :
			return "SENDER_NOT_DS_USER";
			case REQUESTOR_NOT_DS_USER :
			return "REQUESTOR_NOT_DS_USER";
			case REQUESTOR_NOT_AUTHORIZED :
			return "REQUESTOR_NOT_AUTHORIZED";
			case SENDER_NOT_AUTHORIZED_FOR_COLLECTIONS :
			return "SENDER_NOT_AUTHORIZED_FOR_COLLECTIONS";
			case SIGNATURE_REQUIRED_MULTIPART_SIGNED :
			return "SIGNATURE_REQUIRED_MULTIPART_SIGNED";
			case SIGNATURE_REQUIRED_SIGNED_DATA :
			return "SIGNATURE_REQUIRED_SIGNED_DATA";
			case SIGNATURE_REQUIRED :
			return "SIGNATURE_REQUIRED";
			case SIGNATURE_MUST_NOT_BE_CLEAR_SIGNED :
			return "SIGNATURE_MUST_NOT_BE_CLEAR_SIGNED";
			case MESSAGE_NEEDS_PLAIN_TEXT_FORMAT :
			return "MESSAGE_NEEDS_PLAIN_TEXT_FORMAT";
			case MESSAGE_NOT_MIME :
			return "MESSAGE_NOT_MIME";
			case UNSUPPORTED_MIME_TYPE :
			return "UNSUPPORTED_MIME_TYPE";
		}
		// Reached for any value without a case, which includes the three mail-range codes and any
		// negative or unknown number; convertCode(3902) returns "Invalid error code - 3902".
		return "Invalid error code - " + iCode;
	}

}
