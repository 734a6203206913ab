/*
 * Defines a runtime exception that carries an integer error code and an optional nested throwable,
 * and saves its own stack trace as text when it is built. The two shorter constructors pass into
 * the three-argument one. That constructor stores the code and the nested throwable before
 * rendering the trace, so the saved text already includes the nested exception's message.
 * getMessage and printStackTrace(PrintStream) add or substitute the nested exception's details,
 * and getFullStackTraceString walks a chain of nested KVExceptions to join their saved traces.
 */
package com.cymelia.elf.kolvir;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This is the root for all KV Exceptions. Each exception maintains
 * a specific error code to help distinguish them, as well as
 * managing an optional nested exception.
 */
public class KVException extends RuntimeException {

    // these are the generic error codes,
    public static final int UNKNOWN = 0;
    /**
     * Codes are plain ints in bands (0 to 13, 1000 to 1084, 2000 to 2002 here); no constructor
     * checks a code against this list, so any int is accepted.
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
    public static final int INIT_FAILED = 10;
    public static final int CONFIG_NOT_ACCESSIBLE = 11;
    public static final int CONFIG_CHECK_FAILURE = 12;
    public static final int INSUFFICIENT_PRIVILEGE = 13;
    public static final int UNSPECIFIED_DATABASE_PROBLEM = 1000;

    public static final int DATABASE_INIT_FAILURE = 1001;
    public static final int VERSION_FAILURE = 1002;
    public static final int SQL_ERROR = 1003;
    public static final int INTERNAL_SPARQL_GEN_ERROR = 1004;
    public static final int UNSUPPORTED_SPARQL = 1005;
    public static final int PROBLEM_READING_QUERY_STREAM = 1006;
    public static final int GET_CONNECTION_FAILED = 1007;
    public static final int ERROR_FORMATTED_DATES = 1008;
    public static final int ILLEGAL_CLASS_OR_MIXIN_NAME = 1009;
    public static final int FOUND_MULTIPLE_HANDLES_EXPECTING_ONE = 1010;
    public static final int TRANSACTION_PROBLEM = 1011;
    public static final int CREATE_ERROR = 1012;
    public static final int NO_SUCH_PROPERTY = 1013;
    public static final int ILLEGAL_ACL = 1014;
    public static final int HANDLE_ALREADY_EXISTS = 1015;
    public static final int INTERNAL_ERROR_FINDING_USER = 1016;
    public static final int INTERNAL_SEARCH_ERROR_COUNT = 1017;
    public static final int NO_SUCH_OBJECT = 1018;
    public static final int ILLEGAL_MIXIN_FOR_CLASS = 1019;
    public static final int PREFERENCE_PROBLEM = 1020;
    public static final int SCHEMA_LOAD_FAILURE = 1021;
    public static final int DATABASE_UPDATE_FAILURE = 1022;
    public static final int NO_CONNECTIONS = 1023;
    public static final int NO_CONNECTION_POOL = 1024;
    public static final int UNDEFINED_VARIABLE = 1025;
    public static final int NEEDS_ACL_OR_PARENT = 1026;
    public static final int NEEDS_ACL_PARENT = 1027;
    public static final int ILLEGAL_PERMISSION_VALUE = 1028;
    public static final int ILLEGAL_CLASS_ID = 1029;
    public static final int SCHEMA_ID_MISMATCH = 1030;
    public static final int ILLEGAL_SCHEMA_CHANGE = 1031;
    public static final int SCHEMA_CHANGE_FAILURE = 1032;
    public static final int INVALID_NAME_CHARACTERS = 1033;
    public static final int ILLEGAL_PERMISSION_NAME = 1034;
    public static final int NO_SUCH_PERMISSION = 1035;
    public static final int EDIT_TO_FINAL_CLASS_OR_PROPERTY = 1036;
    public static final int ACTION_RULE_FAILED = 1037;
    public static final int SERVICE_NOT_STARTED = 1038;
    public static final int SERVICE_PROBLEM = 1039;
    public static final int MULTIPLY_DEFINED_SYMBOL = 1040;
    public static final int PROPERTY_UPDATE_FAILURE = 1041;
    public static final int CANNOT_REMOVE_REQUIRED_MIXIN = 1042;
    public static final int SPARQL_ERROR_UNKNOWN_HANDLER = 1043;
    public static final int SPARQL_ERROR_UNKNOWN_HANDLER_PARAM = 1044;
    public static final int SPARQL_ILLEGAL_SORT_COLUMN = 1045;
    public static final int NO_SUCH_EVENT_QUEUE = 1046;
    public static final int MULTIPLE_ACL_CONFERRING_PROPS = 1047;
    public static final int UNSUPPORTED_WALKER_ACTION = 1048;
    public static final int CANNOT_EXPUNGE_INCOMPLETE_HANDLE_SET = 1049;
    public static final int ILLEGAL_QUERY_TO_CURSOR = 1050;
    public static final int INSUFFIENT_PERMISSION = 1051;
    public static final int ILLEGAL_TARGET_CLASS_OR_MIXIN = 1052;

    public static final int DATA_OUT_OF_DATE = 1053;
    public static final int TOO_MANY_RESULTS = 1054;

    public static final int REFERENCE_CYCLE_RULE_VIOLATION = 1055;
    public static final int UNIQUENESS_RULE_VIOLATION = 1056;
    public static final int OBJECT_LOCKED_TO_SOMEONE_ELSE = 1057;
    public static final int CONNECTION_REFUSED_MODIFY_SCHEMA = 1058;
    public static final int MISSING_REQUIRED_PROPERTY = 1059;

    public static final int CLASS_DEFINITION_ERROR = 1060;
    public static final int MIXIN_DEFINITION_ERROR = 1061;
    public static final int PROPERTY_DEFINITION_ERROR = 1062;
    public static final int MULTIPLE_ANCESTOR_PROPS =1063;
    public static final int DUPLICATE_SET_VALUE = 1064;
    public static final int SPARQL_QUOTES = 1065;
    public static final int ILLEGAL_DURATION_VALUE = 1066;
    public static final int INVALID_PROPERTY_VALUE = 1067;
    public static final int INVALID_AGGREGATE_DATATYPE =1068;
    public static final int INVALID_AGGREGATE_OPERATOR = 1069;
    public static final int INVALID_CLASSTYPE_CHANGE = 1070;
    public static final int MISSING_REQUIRED_MIXIN = 1071;
    public static final int MULTIPLE_PATH_TO_FIRST_CLASS_PROPS = 1072;

    public static final int MULTIPLE_NOCYCLES_PROPS = 1073;
    public static final int VALUE_IN_USE = 1074;
    public static final int MODIFYSCHEMA_IN_PROGRESS = 1075;
    public static final int ILLEGAL_TYPE = 1076;
    public static final int INVALID_SCHEMADOC_VERSION = 1077;

    public static final int CANNOT_DELETE_SHRINKWRAP_TAGGED = 1078;
    public static final int ONLY_ONE_FILTER_EXPRESSION = 1079;
    public static final int UNSUPPORTED_EMPTY_FILTER = 1080;
    public static final int ADVANCED_FILTER_NEEDS_OFFSET_LIMIT = 1081;

    public static final int DEADLOCK = 1082;
    public static final int CR_FILTER_EXPRESS_TYPE_MISMATCH = 1083;
    public static final int AUDIT_QUERY_REQUIRES_EVENT_ID = 1084;

    public static final int UNSPECIFIED_CONTENT_PROBLEM = 2000;

    public static final int ILLEGAL_URI = 2001;
    public static final int OUT_OF_SPACE = 2002;

    // additional state from constructor
    public final int errorCode;
    /**
     * The nested throwable is kept here instead of being passed to the RuntimeException
     * constructor, so getCause() returns null unless initCause is called, and standard trace
     * printing shows no "Caused by" section.
     */
    public final Throwable detail;
    /**
     * Trace text rendered once at construction; getFullStackTraceString reuses it instead of
     * printing again.
     */
    private final String stackTrace;

    /**
     * create KVException with a message
     */
    public KVException(int theErrorCode, String aMessage, Throwable aNestedException) {
        super(aMessage);
        errorCode = theErrorCode;
        detail = aNestedException;
        final StringWriter output = new StringWriter();
        // Throwable.printStackTrace(PrintWriter) is not overridden here, so this writes
        // toString(), which uses the overridden getMessage, plus this exception's own frames;
        // because detail is set just above, the nested exception's description appears in the
        // header line but its frames do not.
        this.printStackTrace(new PrintWriter(output));
        stackTrace = output.toString();
    }

    /**
     * construct KVException without nested Exception
     */
    public KVException(int theErrorCode, String aMessage) {
        // Passes a null nested exception, so getMessage and printStackTrace take their plain
        // branches.
        this(theErrorCode, aMessage, null);
    }

    /**
     * construct KVException around a Java Exception, some of which are
     * now managed through KVException, like SQLException.
     */
    public KVException(int theErrorCode, Throwable aNestedException) {
        // The message is the nested exception's toString(), so getMessage shows that text twice; a
        // null argument throws NullPointerException here before any field is set.
        this(theErrorCode, aNestedException.toString(), aNestedException);
    }

    // #################### ACCESS ##############################
    public String getMessage() {
        // Without a nested exception the message is exactly the one passed in, which may be null.
        if (detail == null) {
            return super.getMessage();
        } else {
            // For message "load" and a nested IOException("disk") the result is "load; nested
            // exception is: \n\tjava.io.IOException: disk".
            return super.getMessage()+"; nested exception is: \n"+
                "\t"+detail.toString();
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void printStackTrace(PrintStream ps) {
        if (detail == null) {
            super.printStackTrace(ps);
        } else {
            // With a nested exception, this exception's own frames are skipped: only its
            // toString() line is printed, followed by the nested trace; holding the stream's lock
            // keeps both parts together against other writers that synchronize on the same stream.
            synchronized (ps) {
                ps.println(this);
                detail.printStackTrace(ps);
            }
        }
    }

    public void printStackTrace() {
        // Goes through the override above, so the no-argument form also substitutes the nested
        // trace.
        printStackTrace(System.err);
    }

    /**
     * get full stack trace including nested KVException traces.
     */
    public String getFullStackTraceString() {
        final StringBuffer traceBuffer = new StringBuffer();
        // Recursion follows only KVException links, innermost first: for A wrapping B wrapping an
        // IOException the result is B's saved trace, the separator line, then A's saved trace, and
        // the IOException appears only as text in B's header line.
        if ((detail != null) && (detail instanceof KVException)) {
            traceBuffer.append(((KVException)detail).getFullStackTraceString());
            traceBuffer.append("-----nested by:\n");
        }
        traceBuffer.append(stackTrace);
        return traceBuffer.toString();
    }

}
