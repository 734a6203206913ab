/*
 * Numeric codes of the TDS protocol used by the SQL Server driver, held as static fields of a
 * final class. They cover the packet header size, message types and status flags, reply token
 * identifiers, ENVCHANGE sub-types, column flag bits and data type codes. They also cover DONE
 * status bits, cursor and RPC option bits, stored-procedure ids with their names, and encryption
 * options. Request classes in this package pass a message type to their base class: TDSDTCRequest
 * passes 14 and TDSExecuteRequest passes 1. The header streams depend on the 8-byte header length.
 * Fields declared without public are visible only inside this package.
 */
package com.cymelia.docushare.jdbc.sqlserver.tds;

public final class TDSConstants
{
    private static String footprint = "$Revision:   3.15.1.1  $";
    /**
     * Size in bytes of each packet header. TDSHeaderInputStream subtracts 8 from the packet length
     * to get the payload size, and TDSHeaderOutputStream adds 8 to the payload it queues.
     */
    public static final int TDS_MESSAGE_HEADER_SIZE = 8;
    /**
     * Message type codes. The header built by TDSHeaderOutputStream holds 18, the PRELOGIN value,
     * in its first byte, and each request subclass passes its own code to TDSRequest.
     */
    public static final int TDS_MESSAGE_TYPE_SQLBATCH = 1;
    public static final int TDS_MESSAGE_TYPE_PRETDS7LOGIN = 2;
    public static final int TDS_MESSAGE_TYPE_RPC = 3;
    public static final int TDS_MESSAGE_TYPE_TABLERESPONSE = 4;
    public static final int TDS_MESSAGE_TYPE_ATTENTION = 6;
    public static final int TDS_MESSAGE_TYPE_BULKLOADDATA = 7;
    public static final int TDS_MESSAGE_TYPE_PROTOCOLERROR = 10;
    public static final int TDS_MESSAGE_TYPE_LOGOUT = 13;
    public static final int TDS_MESSAGE_TYPE_DTCREQUEST = 14;
    public static final int TDS_MESSAGE_TYPE_TDS7LOGIN = 16;
    public static final int TDS_MESSAGE_TYPE_SSPIMESSAGE = 17;
    public static final int TDS_MESSAGE_TYPE_PRELOGIN = 18;
    /**
     * Status values are bit flags tested by masking. ENDOFMESSAGE is 1, the value in the second
     * byte of TDSHeaderOutputStream's header.
     */
    public static final int TDS_STATUS_FLAG_ENDOFMESSAGE = 1;
    public static final int TDS_STATUS_FLAG_ATTENTIONACK = 2;
    /**
     * Has the same value, 2, as TDS_STATUS_FLAG_ATTENTIONACK, so a mask with 2 matches both names.
     */
    public static final int TDS_STATUS_FLAG_IGNOREEVENT = 2;
    public static final int TDS_STATUS_FLAG_PARTOFBATCH = 4;
    /**
     * Token identifiers are signed Java bytes, so negative values stand for bit patterns from 0x80
     * up; for example DONE = -3 is 0xFD and ROW = -47 is 0xD1.
     */
    public static final byte NOTOKEN = 0;
    public static final byte ALTMETADATA = -120;
    public static final byte ALTROW = -45;
    public static final byte COLINFO = -91;
    public static final byte COLMETADATA = -127;
    public static final byte DEBUG_CMD = 96;
    public static final byte DONE = -3;
    public static final byte DONEINPROC = -1;
    public static final byte DONEPROC = -2;
    public static final byte ENVCHANGE = -29;
    public static final byte ERROR = -86;
    public static final byte INFO = -85;
    public static final byte LOGINACK = -83;
    public static final byte OFFSET = 120;
    public static final byte ORDER = -87;
    public static final byte RETURNSTATUS = 121;
    public static final byte RETURNVALUE = -84;
    public static final byte ROW = -47;
    public static final byte SSPI = -19;
    public static final byte TABNAME = -92;
    /**
     * Sub-type codes of an ENVCHANGE token, declared as ints rather than bytes.
     */
    public static final int ENVCHANGE_DATABASE = 1;
    public static final int ENVCHANGE_LANG = 2;
    public static final int ENVCHANGE_CHARSET = 3;
    public static final int ENVCHANGE_PACKETSIZE = 4;
    public static final int ENVCHANGE_UNICODELCID = 5;
    public static final int ENVCHANGE_UNICODECOMP = 6;
    public static final int ENVCHANGE_SQLCOLLATION = 7;
    public static final int ENVCHANGE_BEGINGTRANSACTION = 8;
    public static final int ENVCHANGE_COMMITTRANSACTION = 9;
    public static final int ENVCHANGE_ROLLBACKTRANSACTION = 10;
    public static final int ENVCHANGE_ENLISTDTCTRANSACTION = 11;
    public static final int ENVCHANGE_DEFECTTRANSACTION = 12;
    public static final int ENVCHANGE_DATABASEMIRRORINGPARTNER = 13;
    public static final int ENVCHANGE_PROMOTETRANSACTION = 15;
    public static final int ENVCHANGE_TRANSACTIONMANAGERADDRESS = 16;
    public static final int ENVCHANGE_TRANSACTIONENDED = 17;
    public static final int ENVCHANGE_SP_RESETCONNECTIONCOMPLETION = 18;
    public static final int ENVCHANGE_SENDBACKINFO = 19;
    /**
     * Single-bit column flags are tested with a mask, for example (flags & NULLABLE_BIT) != 0.
     */
    public static final int NULLABLE_BIT = 1;
    public static final int CASESENSITIVE_BIT = 2;
    /**
     * A two-bit field (4 | 8) whose value is READONLY, READWRITE or READWRITEUNKNOWN. For flags =
     * 5, 5 & 12 = 4 gives READWRITE, and 5 & 1 = 1 marks the column nullable.
     */
    public static final int UPDATABLE_BITS = 12;
    public static final int IDENTITY_BIT = 16;
    public static final int COMPUTED_BIT = 32;
    /**
     * 192 covers bits 0x40 and 0x80.
     */
    public static final int RESERVED_ODBC_BITS = 192;
    /**
     * These values are already shifted into place, so they compare directly with flags &
     * UPDATABLE_BITS without a shift.
     */
    public static final int READONLY = 0;
    public static final int READWRITE = 4;
    public static final int READWRITEUNKNOWN = 8;
    /**
     * Data type codes are also signed bytes and reuse numbers from the token list. For example,
     * -91 is both COLINFO and TDS_BIGVARBINARY, so which list applies depends on where the byte is
     * read.
     */
    public static final byte TDS_BIGBINARY = -83;
    public static final byte TDS_BIGCHAR = -81;
    /**
     * Holds the same value, 127, as TDS_INT8 below, so the two names are interchangeable in
     * comparisons.
     */
    public static final byte TDS_BIGINT = 127;
    public static final byte TDS_BIGVARBINARY = -91;
    public static final byte TDS_BIGVARCHAR = -89;
    public static final byte TDS_BINARY = 45;
    public static final byte TDS_BIT = 50;
    public static final byte TDS_BITN = 104;
    public static final byte TDS_CHAR = 47;
    public static final byte TDS_DATETIME = 61;
    public static final byte TDS_DATETIMEN = 111;
    public static final byte TDS_DECIMAL = 55;
    public static final byte TDS_DECIMALN = 106;
    public static final byte TDS_FLT8 = 62;
    public static final byte TDS_FLTN = 109;
    public static final byte TDS_IMAGE = 34;
    public static final byte TDS_INT1 = 48;
    public static final byte TDS_INT2 = 52;
    public static final byte TDS_INT4 = 56;
    public static final byte TDS_INT8 = 127;
    public static final byte TDS_INTN = 38;
    public static final byte TDS_MONEY = 60;
    public static final byte TDS_MONEYN = 110;
    public static final byte TDS_NUMERIC = 63;
    public static final byte TDS_NUMERICN = 108;
    public static final byte TDS_NCHAR = -17;
    public static final byte TDS_NTEXT = 99;
    public static final byte TDS_NVARCHAR = -25;
    public static final byte TDS_SMALLDATETIME = 58;
    public static final byte TDS_SMALLFLOAT = 59;
    public static final byte TDS_SMALLMONEY = 122;
    public static final byte TDS_SQLVARIANT = 98;
    public static final byte TDS_TEXT = 35;
    public static final byte TDS_UNIQUEID = 36;
    public static final byte TDS_VARBINARY = 37;
    public static final byte TDS_VARCHAR = 39;
    public static final byte TDS_XML = -15;
    public static final byte TDS_UDT = -16;
    public static final byte TDS_DATE = -14;
    public static final byte TDS_TIME = -13;
    public static final byte TDS_DATETIME2 = -12;
    public static final byte TDS_DATETIMEOFFSET = -11;
    /**
     * 65535 is 0xFFFF, the largest value an unsigned 16-bit length can hold.
     */
    public static final int MAX_TYPE_LENGTH_INDICATOR = 65535;
    /**
     * PLP lengths are longs, and the two negative sentinels stay apart from any count of zero or
     * more bytes.
     */
    public static final long PLP_NULL = -1L;
    public static final long UNKNOWN_PLP_LEN = -2L;
    public static final int PLP_TERMINATOR = 0;
    public static final byte TDS_VOID = 31;
    public static final byte UDT_TIMESTAMP = 80;
    /**
     * Parameter status bits that combine with |, so a status of 3 carries both.
     */
    static final int PARAM_IS_FOR_OUTPUT = 1;
    static final int USE_DEFAULT_PARAM_VALUE = 2;
    /**
     * DONE status bits combine with |. DONE_FINAL (0) means no bit is set, and a status of 17 is
     * DONE_MORE plus DONE_COUNT.
     */
    public static final int DONE_FINAL = 0;
    public static final int DONE_MORE = 1;
    public static final int DONE_ERROR = 2;
    public static final int DONE_INXACT = 4;
    public static final int DONE_PROC = 8;
    public static final int DONE_COUNT = 16;
    public static final int DONE_ATTN = 32;
    public static final int DONE_INPROC = 64;
    public static final int DONE_RPCINBATCH = -128;
    public static final int DONE_SRVERROR = 256;
    /**
     * The low bits 1 to 16 pick a cursor type, and each ACCEPTABLE flag below is that type bit
     * shifted left by 16. For example, KEYSET_DRIVEN 1 << 16 = 65536 = KEYSET_ACCEPTABLE, and
     * INSENSITIVE 8 << 16 = 524288 = STATIC_ACCEPTABLE.
     */
    static final int CURS_KEYSET_DRIVEN = 1;
    static final int CURS_DYNAMIC = 2;
    static final int CURS_FORWARD_ONLY = 4;
    static final int CURS_INSENSITIVE = 8;
    static final int CURS_FAST_FORWARD_ONLY = 16;
    static final int CURS_PARAMETERIZED_SQL = 4096;
    static final int CURS_AUTO_FETCH = 8192;
    static final int CURS_AUTO_CLOSE = 16384;
    static final int CURS_CHECK_ACCEPTED_TYPES = 32768;
    static final int CURS_KEYSET_ACCEPTABLE = 65536;
    static final int CURS_DYNAMIC_ACCEPTABLE = 131072;
    static final int CURS_FORWARD_ONLY_ACCEPTABLE = 262144;
    static final int CURS_STATIC_ACCEPTABLE = 524288;
    static final int CURS_FAST_FORWARD_ACCEPTABLE = 1048576;
    /**
     * Concurrency options follow the same pattern: READONLY, LOCKCC and OPTCC shifted left by 16
     * give READ_ONLY_ACCEPTABLE, LOCKS_ACCEPTABLE and OPTIMISTIC_ACCEPTABLE.
     */
    static final int CURS_READONLY = 1;
    static final int CURS_LOCKCC = 2;
    static final int CURS_OPTCC = 4;
    static final int CURS_OPTCCVAL = 8;
    static final int CURS_OPEN_ON_ANY_SQL = 8192;
    static final int CURS_UPDATE_KEYSET_INPLACE = 16384;
    static final int CURS_READ_ONLY_ACCEPTABLE = 65536;
    static final int CURS_LOCKS_ACCEPTABLE = 131072;
    static final int CURS_OPTIMISTIC_ACCEPTABLE = 262144;
    /**
     * These are codes, not flags, because 3 equals 1 | 2 and could not be told apart from a
     * combination.
     */
    static final int CURS_TEXTPTR_ONLY = 1;
    static final int CURS_CURSOR_NAME = 2;
    static final int CURS_TEXTDATA = 3;
    /**
     * Cursor operation bits that combine with |.
     */
    public static final int CURS_UPDATE = 1;
    public static final int CURS_DELETE = 2;
    public static final int CURS_INSERT = 4;
    public static final int CURS_REFRESHPOS = 8;
    public static final int CURS_LOCK = 16;
    public static final int CURS_SETPOSITION = 32;
    public static final int CURS_SETABSOLUTE = 64;
    /**
     * Fetch type bits, each a distinct power of two from 1 to 1024.
     */
    static final int CURS_FIRST = 1;
    static final int CURS_NEXT = 2;
    static final int CURS_PREV = 4;
    static final int CURS_LAST = 8;
    static final int CURS_ABSOLUTE = 16;
    static final int CURS_RELATIVE = 32;
    static final int CURS_BY_VALUE = 64;
    static final int CURS_REFRESH = 128;
    static final int CURS_INFO = 256;
    static final int CURS_PREV_NOADJUST = 512;
    static final int CURS_SKIP_UPDT_CNCY = 1024;
    /**
     * Bit values for a column status in a COLINFO token.
     */
    public static final int COLINFO_EXPRESSION = 4;
    public static final int COLINFO_KEY = 8;
    public static final int COLINFO_HIDDEN = 16;
    public static final int COLINFO_DIFFERENT_NAME = 32;
    /**
     * RPC option bits; NONE (0) sets neither bit.
     */
    public static final int RPC_OPTION_NONE = 0;
    public static final int RPC_OPTION_SENT_WITH_RECOMPILE = 1;
    public static final int RPC_OPTION_NO_METADATA_RETURNED = 2;
    /**
     * ENDOFRESULTS (12) is 4 | 8, so a test of (status & CURS_FETCH_ENDOFKEYSET) != 0 is also true
     * for it.
     */
    public static final int CURS_FETCH_SUCCEEDED = 1;
    public static final int CURS_FETCH_MISSING = 2;
    public static final int CURS_FETCH_ENDOFKEYSET = 4;
    public static final int CURS_FETCH_ENDOFRESULTS = 12;
    public static final int CURS_FETCH_ADDED = 16;
    public static final int CURS_FETCH_UPDATED = 32;
    public static final int INFO_EXECUTING_SQL_DIRECTLY_NO_CURSOR = 16954;
    public static final int ERROR_INVALID_CURSOR = 16909;
    /**
     * Stored-procedure ids count from 1, and each id's name sits at SP_NAMES[id - 1]. For example,
     * SP_EXECUTE_SQL (10) maps to index 9, "sp_executesql".
     */
    static final int SP_CURSOR = 1;
    static final int SP_CURSOR_OPEN = 2;
    static final int SP_CURSOR_PREPARE = 3;
    static final int SP_CURSOR_EXECUTE = 4;
    static final int SP_CURSOR_PREP_EXEC = 5;
    static final int SP_CURSOR_UNPREPARE = 6;
    static final int SP_CURSOR_FETCH = 7;
    static final int SP_CURSOR_OPTION = 8;
    static final int SP_CURSOR_CLOSE = 9;
    static final int SP_EXECUTE_SQL = 10;
    static final int SP_PREPARE = 11;
    static final int SP_EXECUTE = 12;
    static final int SP_PREP_EXEC = 13;
    static final int SP_PREP_EXEC_RPC = 14;
    static final int SP_UNPREPARE = 15;
    /**
     * The order must match the SP_ ids above; inserting or removing a name shifts every later
     * lookup by one.
     */
    static final String[] SP_NAMES = { "sp_cursor", "sp_cursoropen", "sp_cursorprepare", "sp_cursorexecute", "sp_cursorprepexec", "sp_cursorunprepare", "sp_cursorfetch", "sp_cursoroption", "sp_cursorclose", "sp_executesql", "sp_prepare", "sp_execute", "sp_prepexec", "sp_prepexecrpc", "sp_unprepare" };
    static final int SQLCREATETABLE = 198;
    static final int SQLDROPTABLE = 199;
    static final int SQLCREATEPROCEDURE = 222;
    static final int SQLDROPPROCEDURE = 223;
    static final int SQLALTERTABLE = 216;
    static final int SQLPERMISSIONS = 253;
    static final int SQLSELECT = 193;
    static final int AOPAVG = 79;
    static final int AOPCNT = 75;
    static final int AOPCNTB = 9;
    static final int AOPMAX = 82;
    static final int AOPMIN = 81;
    static final int AOPSUM = 77;
    static final int AOPSTDEV = 48;
    static final int AOPSTDEVP = 49;
    static final int AOPVAR = 50;
    static final int AOPVARP = 51;
    static final int AOPANY = 83;
    /**
     * Only SSL_CLIENT_FENCRYPTION (1) and SSL_SERVER_FENCRYPTION (3) have this bit set; 0 and 2 do
     * not.
     */
    static final int ENCRYPTION_ENABLED_MASK = 1;
    static final byte SSL_LOGIN_ENCRYPTION = 0;
    static final byte SSL_CLIENT_FENCRYPTION = 1;
    static final byte SSL_NO_ENCRYPTION = 2;
    static final byte SSL_SERVER_FENCRYPTION = 3;
    static final byte[] infoMessageCommands = { -10, -9 };
    /**
     * Header type ids numbered 1 to 3, declared as ints.
     */
    public static final int ALL_HEADERS_QUERYNOTIFICATIONS = 1;
    public static final int ALL_HEADERS_MARS = 2;
    public static final int ALL_HEADERS_SESSIONCOLLATION = 3;
}
