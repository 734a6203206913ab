package com.cymelia.docushare.cli;

import com.cymelia.docushare.DSException;

/**
 * Extended DSException for the CLI use only
 */
public class DSExceptionEx extends DSException {
    /**
     * The CLI error codes run from 3400 through 3411. New codes should continue after 3411 so they
     * do not collide with existing ones.
     */
    private final static int CLI_BASE = 3400;

    /* general error */
    public static final int CLI_ERROR = CLI_BASE;

    /* cannot create session */
    public static final int CLI_CANNOT_CREATE_SESSION = CLI_BASE + 1;

    /* object not found */
    public static final int CLI_OBJECT_NOT_FOUND = CLI_BASE + 2;

    /* invalid command-line option */
    public static final int CLI_ILLEGAL_OPTION = CLI_BASE + 3;

    /* invalid operation condition exception */
    public static final int CLI_INVALID_OPERATION = CLI_BASE + 4;

    /* not supported */
    public static final int CLI_NOT_SUPPORTED = CLI_BASE + 5;

    /* Invalid data */
    public static final int CLI_INVALID_DATA = CLI_BASE + 6;

    /*
     * illegal argument exception which could occur when parsing command line
     */
    public static final int CLI_ILLEGAL_ARGUMENT = CLI_BASE + 7;

    /* illegal property exception */
    public static final int CLI_ILLEGAL_PROPERTY = CLI_BASE + 8;

    /* file read error exception */
    public static final int CLI_FILE_READ_ERROR = CLI_BASE + 9;

    /* CSV format error exception */
    public static final int CLI_CSV_PARSE_ERROR = CLI_BASE + 10;

    /* invalid CSV file content */
    public static final int CLI_INVALID_CSV_FILE_CONTENT = CLI_BASE + 11;

    /**
     * Public constructor
     *
     * @param errorCode an error code indicating the nature of the exception
     * @param reason a brief message explaining the situation
     */
    public DSExceptionEx(int errorCode, String reason) {
        // Passes no chained exception.
        super(errorCode, reason, null);
    }
}
