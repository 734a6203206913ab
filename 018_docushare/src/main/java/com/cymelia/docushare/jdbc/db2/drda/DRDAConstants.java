/*
 * Gathers the fixed numbers and strings a DRDA client works with: DSS header bits, FD:OCA and SQL
 * type codes with their byte sizes, DDM code points for commands, parameters and reply messages,
 * server and security identifiers, per-platform limits, and connection-property defaults. The
 * class has no methods and no instance state, and every member is static, so other classes read
 * the values by name. Most members are final. Many values are fixed by the protocol, so changing
 * one changes the bytes exchanged with the server, not just a local setting.
 */
package com.cymelia.docushare.jdbc.db2.drda;

/**
 * Holds only static members, so an instance adds nothing. The values are grouped by purpose.
 * Within most type groups, the nullable variant is the base code plus one.
 */
public class DRDAConstants {
    static String footprint = "$Revision:   3.42.1.0  $";

    // *************************************************************************************
    // ******These statics are synchronized with DRDA specifications****
    // *************************************************************************************

    // Commonly used 2 byte Standard Data Access Object Characteristics
    public final static byte[] GDA =
        { 0x76, (byte) 0xD0 };

    /**
     * The (byte) casts are required because 0xE4 and 0xD0 exceed 127, the largest byte value. For
     * example, 0xD0 is stored as -48 and gives back 0xD0 only when masked with 0xFF.
     */
    public final static byte[] ROWDESC =
        { 0x6, 0x71, (byte) 0xE4, (byte) 0xD0, 0, (byte) 0x01 };

    // Diffie-Hellman parameters: lengths in bytes, values as hex strings
    public static final int DHGeneratorLen = 32;
    /**
     * Written as 64 hex digits, two per byte, which matches the 32 bytes of DHGeneratorLen. The
     * string and its length must be changed together.
     */
    public static final String DHGenerator =
        "4690fa1f7b9e1d4442c86c9114603fdecf071edcec5f626e21e256aed9ea34e4";
    /**
     * 32 bytes are 256 bits. With DHExponentBits at 255, the client exponent stays below 2^255,
     * one bit shorter than this length.
     */
    public static final int DHPrimeLen = 32;
    /**
     * Like DHGenerator, this is 64 hex digits, which matches DHPrimeLen. Keep the string and the
     * length in step.
     */
    public static final String DHPrime =
        "c62112d73ee613f0947ab31f0f6846a1bff5b3a4ca0d60bc1e4c7a0d8c16b3e3";

    // The number of bits to use for the client's exponent
    public static final int DHExponentBits = 255;

    //Following  QUERIES are used to get the last generated key
    public static final String GET_AUTO_GENERATED_KEY_UDB =
        "select t.* from table(values(identity_val_local())) as t(key_value)";
    /**
     * Calls the same identity_val_local() as the _UDB query, but names the SYSIBM.SYSDUMMY1
     * catalog table as its FROM target instead of a VALUES table function. Which of the three
     * queries applies depends on the server family.
     */
    public static final String GET_AUTO_GENERATED_KEY_MVS =
        "select identity_val_local() from SYSIBM.SYSDUMMY1";

    /**
     * Yields identity_val_local() once for each catalog row the WHERE clause matches. The function
     * does not depend on the row, so every returned row carries the same value.
     */
    public static final String GET_AUTO_GENERATED_KEY_AS400 =
        "select identity_val_local() from QSYS2.SYSPACKAGE WHERE PACKAGE_NAME = 'DDJC360A'";

    // Constants that define the states of sections.
    public static final int SECTION_FREE = -1; // unused
    /**
     * SECTION_FREE is negative while the three active states are 1 to 3, so a test of state > 0
     * separates sections in any active state from free ones.
     */
    public static final int SECTION_IN_USE = 1; // section is open or in use
    public static final int SECTION_MARKED_FOR_CLOSE = 2; // delayed close received
    public static final int SECTION_MARKED_FOR_PREPARE = 3; // delayed prepare received

    /**
     * Boolean defaults are kept as the text "true" and "false", the form in which property values
     * arrive. Boolean.valueOf on either one gives the matching boolean.
     */
    public static String DEFAULT_AFFIRMATIVE_PROP="true";
    public static String DEFAULT_NEGATIVE_PROP="false";

    /**
     * Text form of DB2_LATIN1 (1252). Keep the two in step when either changes.
     */
    public final static String DB2_LATIN1_STR ="1252";

    /**
     * Both SQLCODEs below are -426, so only the SQLSTATE, 2D528 versus 2D529, tells the commit
     * case from the rollback case.
     */
    public static final String DYN_COMMIT_SQLSTATE = "2D528";
    public static final String DYN_RLLBAK_SQLSTATE = "2D529";

    public static final int DYN_COMMIT_SQLCODE = -426;
    public static final int DYN_RLLBAK_SQLCODE = -426;

    // EBCDIC space character
    public static final byte EBCDICspace = (byte) 0x40;

    // Constants for Coded Character Set Identifier values
    public static final int DB2_UTF8 = 1208;
    public static final int DB2_UCS2 = 1200;
    public static final int AS400_UCS2 = 13488;
    /**
     * DB2_EBCDIC_500 shares the value 500 with DB2_SMALLINTEGER. One is a character set identifier
     * and the other an SQL type code, so compare each only with values of its own kind.
     */
    public static final int DB2_EBCDIC_500 = 500;
    public static final int DB2_EBCDIC = 37;
    public static final int DB2_LATIN1 = 1252;


    /**
     * TRANS_COMMIT and TRANS_ROLLBACK carry 1 and 2, the same numbers as UOW_COMMITTED and
     * UOW_ROLLED_BACK. Those are declared short, so assigning one of these ints to them needs a
     * cast.
     */
    public static final int TRANS_COMMIT = 1;
    public static final int TRANS_ROLLBACK = 2;
    
    /**
     * 32768 is 2^15, 32 KiB. It is one more than Short.MAX_VALUE, so it cannot be held in a signed
     * 16-bit field.
     */
    public static final int MAX_PACKET_SIZE = 32768;
    public static final int MGRLVLLEN = 32;
    
    // Server operating systems
    public static final int SERVER_OS_NT = 1;
    /**
     * The SERVER_OS_ codes run from 1 to 8 and are all distinct. A value of 0 matches none of
     * them.
     */
    public static final int SERVER_OS_AIX = 2;
    public static final int SERVER_OS_MVS = 3;
    public static final int SERVER_OS_LINUX = 4;
    public static final int SERVER_OS_SOLARIS = 5;
    public static final int SERVER_OS_HP = 6;
    public static final int SERVER_OS_LINUX390 = 7;
    public static final int SERVER_OS_AS400 = 8;

    /**
     * The four package names differ only in their last three characters. The trailing comment on
     * each ties it to a server family.
     */
    public static final String QTDSQL370 = "QTDSQL370";  // MVS
    public static final String QTDSQL400 = "QTDSQL400";  // AS/400
    public static final String QTDSQLX86 = "QTDSQLX86";  // UDB for NT
    public static final String QTDSQLASC = "QTDSQLASC";  // UDB for others

    /**
     * Identifiers used to identify the server type and release
     */
    public static final int SERVER_TYPE_ASv4r5 = 0x1;
    /**
     * These codes are not in release order: MVS8 (0xA) follows UDB8 (0x9), and ASv5r3 (0xB) comes
     * after both. A numeric test such as type >= SERVER_TYPE_ASv5r2 therefore does not mean a
     * later release, so compare exact values.
     */
    public static final int SERVER_TYPE_ASv5r1 = 0x2;
    public static final int SERVER_TYPE_ASv5r2 = 0x3;
    public static final int SERVER_TYPE_MVS6 = 0x5;
    public static final int SERVER_TYPE_MVS7 = 0x6;
    public static final int SERVER_TYPE_UDB6 = 0x7;
    public static final int SERVER_TYPE_UDB7 = 0x8;
    public static final int SERVER_TYPE_UDB8 = 0x9;
    public static final int SERVER_TYPE_MVS8 = 0xA;
    public static final int SERVER_TYPE_ASv5r3 = 0xB;
    public static final int SERVER_TYPE_ASv5r4 = 0xC;
    public static final int SERVER_TYPE_UDB9 = 0xD;
    public static final int SERVER_TYPE_MVS9 = 0xE;
    public static final int SERVER_TYPE_ASv6r1 = 0xF;

    /**
     * The defaults below are text. Numeric ones, such as DEFAULT_DEC_PRECISION_PROP "31", need
     * Integer.parseInt before any arithmetic.
     */
    public static String DEFAULT_GRANTEE_PROP="PUBLIC";
    public static String DEFAULT_DEC_DELIMITER_PROP=".";
    public static String DEFAULT_DEC_PRECISION_PROP="31";
    public static String DEFAULT_STR_DELIMITER_PROP="'";
    public static String DEFAULT_ISOLATION_LEVEL_PROP="CS";
    public static String DEFAULT_TIME_FORMAT_PROP = "ISO";
    public static String DEFAULT_DATE_FORMAT_PROP="ISO";
    public static String DEFAULT_CHAR_SUBTYPE_PROP="SYSD";
    public static String DEFAULT_CREATE_CONTROL_PROP="NE";
    public static String DEFAULT_COLLECTION_ID_PROP="NULLID";
    public static String DEFAULT_PACKAGE_NAME="ELLEFEN";
    public static String DEFAULT_VERNAME_PROP="01";
    /**
     * Text twin of DEFAULT_DYNAMIC_SECTIONS_PROP. Both say 200 and must agree.
     */
    public static String DEFAULT_DYNAMIC_SECTIONS_STRING="200";

    public static final String DEFAULT_CNSTKN = "JDBC4DB2";
    public static final String DEFAULT_PRDID = "DDT";


    /**
     * Integer.parseInt(DEFAULT_DYNAMIC_SECTIONS_STRING) gives this same 200. Change both together.
     */
    public static final int DEFAULT_DYNAMIC_SECTIONS_PROP=200;

    public static final int CSN_SIZE = 68;

    // Limits for all platforms.
    public static final int MAX_SQLAM7_SQLLEN = 2097152;
    /**
     * MAX_SQLAM7_SQLLEN above is 2097152 = 2 * 1024 * 1024 bytes. The older SQLAM6 limit, 32765,
     * equals MAX_STMT_SIZE and MAX_STMT_SIZE_UDB.
     */
    public static final int MAX_SQLAM6_SQLLEN = 32765;
    /**
     * Where a generic limit and a _UDB limit both exist, they agree: statement size 32765, schema
     * length 8 and literal length 254.
     */
    public static final int MAX_STMT_NUM = 32;
    public static final int MAX_STMT_SIZE = 32765;
    public static final int MAX_TBLS_IN_SELECT = 15;
    public static final int MAX_SCHEMA_LEN = 8;
    public static final int MAX_PROC_NAME_LEN = 18;
    public static final int MAX_LITERAL_LEN = 254;
    // Limits for MVS
    public static final int MAX_LOC_NAME_LEN_MVS = 16;
    /**
     * The _MVS and _AS4 groups hold the same numbers, field for field: location name 16, index
     * columns 64, SQL columns 750, index length 254, column name 18 and row size 0.
     */
    public static final int MAX_COLS_IN_IDX_MVS = 64;
    public static final  int MAX_SQL_COLUMNS_MVS = 750 ;
    public static final int MAX_INDEX_LEN_MVS = 254;
    public static final int MAX_COL_NAME_LEN_MVS = 18;
    public static final int MAX_ROW_SIZE_MVS = 0;
    // Limits for MVS 8
    public static final int MAX_LOC_NAME_LEN_MVS8 = 128;
    /**
     * The _MVS8 group raises the _MVS limits; for example, index length goes from 254 to 2000 and
     * column name from 18 to 30. MAX_STMT_SIZE_MVS8 equals MAX_SQLAM7_SQLLEN at 2097152.
     */
    public static final int MAX_COL_NAME_LEN_MVS8 = 30;
    public static final int MAX_COLS_IN_IDX_MVS8 = 128;
    public static final int MAX_INDEX_LEN_MVS8 = 2000;
    public static final int MAX_STMT_SIZE_MVS8 = 2097152;
    public static final int MAX_STMT_NUM_MVS8 = 128;
    public static final int MAX_SCHEMA_LEN_MVS8 = 128;
    public static final int MAX_PROC_NAME_LEN_MVS8 = 128;
    public static final int MAX_LITERAL_LEN_MVS8 = 32704;
    // Limits for AS/400 V5R4
    public static final int MAX_LOC_NAME_LEN_ASv5r4 = 128;
    /**
     * The ASv5r4 limits match the _MVS8 group in every field except column name length, which is
     * 128 here against 30 there.
     */
    public static final int MAX_COL_NAME_LEN_ASv5r4 = 128;
    public static final int MAX_COLS_IN_IDX_ASv5r4 = 128;
    public static final int MAX_INDEX_LEN_ASv5r4 = 2000;
    public static final int MAX_STMT_SIZE_ASv5r4 = 2097152;
    public static final int MAX_STMT_NUM_ASv5r4 = 128;
    public static final int MAX_SCHEMA_LEN_ASv5r4 = 128;
    public static final int MAX_PROC_NAME_LEN_ASv5r4 = 128;
    public static final int MAX_LITERAL_LEN_ASv5r4 = 32704;
    //AS/400
    //      limits
    public static final int MAX_LOC_NAME_LEN_AS4 = 16;
    public static final int MAX_COLS_IN_IDX_AS4 = 64;
    public static final  int MAX_SQL_COLUMNS_AS4 = 750 ;
    public static final int MAX_INDEX_LEN_AS4 = 254;
    public static final int MAX_COL_NAME_LEN_AS4 = 18;
    public static final int MAX_ROW_SIZE_AS4 = 0;
    // Limits for UDB
    public static final int MAX_LITERAL_LEN_UDB = 254;
    /**
     * MAX_DDB_NAME_LEN_UDB shares the name length 16 with MAX_LOC_NAME_LEN_MVS and
     * MAX_LOC_NAME_LEN_AS4. Several other UDB limits are lower than the MVS8 ones.
     */
    public static final int MAX_SCHEMA_LEN_UDB = 8;
    public static final int MAX_STMT_SIZE_UDB = 32765;
    public static final int MAX_DDB_NAME_LEN_UDB = 16;
    public static final int MAX_COLS_IN_IDX_UDB = 16;
    public static final int MAX_SQL_COLUMNS_UDB = 500;
    public static final int MAX_INDEX_LEN_UDB = 1024;
    public static final int MAX_COL_NAME_LEN_UDB = 30 ;
    public static final int MAX_PROC_NAME_LEN_UDB7 = 128;
    public static final int MAX_ROW_SIZE_UDB = 0;

    ///////////////////////////////////////////////////////////////
    // CONSTANTS FOR FD:OCA Descriptors                          //
    ///////////////////////////////////////////////////////////////

    public final static int DRDA_HEADERLEN = 6;

    // DDM (Distributed Data Management) DSS Header
    public final static short DDMGDSID = 0xD0;

    // DSS Types
    public final static short RSVD = 0x80;
    /**
     * The flag byte packs two fields. FLAGMASK (0xF0) keeps the RSVD, CHAIN, CNTERR and CORRID
     * bits, and TYPMASK (0x0F) keeps the type. For example, 0x41 & 0xF0 = 0x40 (CHAIN set) and
     * 0x41 & 0x0F = 0x01 (REQDSS). CHAIN | REQDSS builds that same 0x41.
     */
    public final static short CHAIN = 0x40;
    public final static short CNTERR = 0x20;
    public final static short CORRID = 0x10;
    public final static short NOFLAGS = 0x00;
    public final static short FLAGMASK = 0xF0;
    /**
     * The type values 1 to 5 fit in the low four bits, so OR-ing one with flags never changes a
     * flag bit.
     */
    public final static short REQDSS = 0x01;
    public final static short RPYDSS = 0x02;
    public final static short OBJDSS = 0x03;
    public final static short ENCOBJDSS = 0x04;
    //This DSS indicates the given command does not need to reply.
    public final static short REQDSS_NOREPLY = 0x05;
    public final static short TYPMASK = 0x0F;

    // FDO (Formatted Data Object)
    public final static short FDODSC_SDA = 0x70;
    /**
     * The descriptor codes 0x70 to 0x7F all share the high hex digit 7.
     */
    public final static short FDODSC_RLO = 0x71;
    public final static short FDODSC_GDA = 0x75;
    public final static short FDODSC_NGDA = 0x76;
    public final static short FDODSC_MDD = 0x78;
    public final static short FDODSC_CPT = 0x7F;
    public final static short FDODSC_ISD = 0x7E;

    /**
     * 0xFF is 255 in a short but -1 once stored in a byte. A byte read from a stream must
     * therefore be masked with 0xFF before it is compared with FDOCANULL or SQLERRDELIMITER.
     */
    public final static short FDOCANULL = 0xFF;
    public final static short SQLERRDELIMITER = 0xFF;
    /**
     * 65535 is the largest unsigned 16-bit value. Every character set identifier defined in this
     * class is below it.
     */
    public static final int FOR_BIT_DATA = 0xFFFF; // store binary data as is

    /////////////////////////////////////
    // CONSTANTS FOR RDB Object ACCESS //
    /////////////////////////////////////

    // DB2 Types

    public static final int DB2_DATE = 384;
    /**
     * Most SQL type codes come in pairs: the even code is the non-nullable type and the odd code,
     * one higher, is its nullable form. So code | 1 gives the nullable code and code & ~1 the
     * base; for example, 385 & ~1 = 384, DB2_DATE.
     */
    public static final int DB2_DATENULL = 385;
    public static final int DB2_FDODESC = 386;
    public static final int DB2_TIME = 388;
    public static final int DB2_TIMENULL = 389;
    public static final int DB2_TIMESTAMP = 392;
    public static final int DB2_TIMESTAMPNULL = 393;
    public static final int DB2_BLOB = 404;
    public static final int DB2_BLOBNULL = 405;
    public static final int DB2_CLOB = 408;
    public static final int DB2_CLOBNULL = 409;
    // LOB locator types
    public static final int DB2_BLOB_LOCATOR = 960;
    /**
     * The locator codes follow the same even/odd rule: 960/961 for BLOB and 964/965 for CLOB.
     * DB2_DBCLOBLOCATOR continues the step of four at 968.
     */
    public static final int DB2_BLOBNULL_LOCATOR = 961;
    public static final int DB2_CLOB_LOCATOR = 964;
    public static final int DB2_CLOBNULL_LOCATOR = 965;
    public static final int DB2_CHAR = 452;
    public static final int DB2_CHARNULL = 453;
    public static final int DB2_LONGVARCHAR = 456;
    public static final int DB2_LONGVARCHARNULL = 457;
    public static final int DB2_VARCHAR = 448;
    public static final int DB2_VARCHARNULL = 449;
    public static final int DB2_GRAPHIC = 468;
    public static final int DB2_GRAPHICNULL = 469;
    public static final int DB2_LONGVARGRAPHIC = 472;
    public static final int DB2_LONGVARGRAPHICNULL = 473;
    public static final int DB2_VARGRAPHIC = 464;
    public static final int DB2_VARGRAPHICNULL = 465;
    public static final int DB2_FLOAT = 480;
    public static final int DB2_FLOATNULL = 481;
    public static final int DB2_DECIMAL = 484;
    public static final int DB2_DECIMALNULL = 485;
    public static final int DB2_NUMERIC = 488;
    public static final int DB2_NUMERICNULL = 489;
    public static final int DB2_LARGEINTEGER = 492;
    public static final int DB2_LARGEINTEGERNULL = 493;
    public static final int DB2_INTEGER = 496;
    public static final int DB2_INTEGERNULL = 497;
    public static final int DB2_SMALLINTEGER = 500;
    public static final int DB2_SMALLINTEGERNULL = 501;
    public static final int DB2_COBOL = 504;
    public static final int DB2_COBOLIDX = 505;
    /**
     * Shares 488 and 489 with DB2_NUMERIC and DB2_NUMERICNULL. A switch on type codes can
     * therefore hold only one of each pair as a case label.
     */
    public static final int DB2_ZONEDDECIMAL = 488;
    public static final int DB2_ZONEDDECIMALNULL = 489;

    public static final int DB2_ROWID = 904;
    public static final int DB2_ROWIDNULL = 905;

    // OS/390 LOB Types (Locator 'REF' types)
    public static final int DB2_BLOBREF = 804;
    public static final int DB2_BLOBREFNULL = 805;

    public static final int DB2_CLOBREF = 808;
    public static final int DB2_CLOBREFNULL = 809;

    public static final int DB2_DBCLOBREF = 812;
    public static final int DB2_DBCLOBREFNULL = 813;
    public static final int DB2_DBCLOBLOCATOR = 968;
    public static final int DB2_DBCLOBLOCATORNULL = 969;

    // DBCS Types

    public static final int DB2_DBCLOB = 412;
    public static final int DB2_DBCLOBNULL = 413;


    public static final int DB2_DFP = 996;
    public static final int DB2_NDFP = 997;
    public static final int DB2_BL = 2436;
    public static final int DB2_NBL = 2437;


    // Binary Types

    public static final int DB2_FBIN = 912;
    /**
     * The binary pairs are FBIN 912/913 and VBIN 908/909. By name they match DRDA_FBIN (192) and
     * DRDA_VBIN (194).
     */
    public static final int DB2_NFBIN = 913;
    public static final int DB2_VBIN = 908;
    public static final int DB2_NVBIN = 909;

    // UDB XML Types
    public static final int DB2_XMLSIE = 988;
    public static final int DB2_NXMLSIE = 989;
    public static final int DB2_XMLSEE = 988;
    public static final int DB2_NXMLSEE = 989;

    // Note This is AS/400 Specific, others may have to rev
    // for now treat 32K as long varchar.
    public static final int AS400_MAX_CHAR = 32765;
    public static final int AS400_MAX_VCHAR = 32739;
    public static final int AS400_MAX_LVC = 32740;

    // DRDA Type Sizes
    public final static int DRDA_FCS_SIZE = 254;
    /**
     * These are byte counts per value. The 8, 4 and 2 of the _BF8/_I8, _BF4/_I4 and _I2 sizes
     * equal the widths of Java's long or double, int or float, and short. DRDA_LVB_SIZE, 32704,
     * equals MAX_LITERAL_LEN_MVS8.
     */
    public final static int DRDA_LVCS_SIZE = 32700 ;
    public final static int DRDA_LVB_SIZE = 32704;
    public final static int DRDA_VCS_SIZE = 32672;
    public final static int DRDA_BF8_SIZE = 8;
    public final static int DRDA_BF4_SIZE = 4;
    public final static int DRDA_FD_SIZE = 0;  //length is value of prefix
    public final static int DRDA_I8_SIZE = 8;
    public final static int DRDA_I4_SIZE = 4;
    public final static int DRDA_I2_SIZE = 2;
    public final static int DRDA_D_SIZE = 10;
    public final static int DRDA_T_SIZE = 8;
    public final static int DRDA_TS_SIZE = 26;
    public final static int DRDA_TS_NANOS = 6;
    public final static int DRDA_RI_SIZE = 40;

    // DRDA Type Values

    // Both null and non null constants are defined
    public final static short DRDA_I4 = 0x02;
    /**
     * As with the SQL codes, each base type is even and its nullable form is one higher. For
     * example, DRDA_VCS 0x32 | 1 = 0x33, DRDA_NVCS.
     */
    public final static short DRDA_NI4 = 0x03; // nullable
    public final static short DRDA_I2 = 0x04;
    public final static short DRDA_NI2 = 0x05; // nullable
    public final static short DRDA_BF8 = 0x0A;
    public final static short DRDA_NBF8 = 0x0B;
    public final static short DRDA_BF4 = 0x0C;
    public final static short DRDA_NBF4 = 0x0D;
    public final static short DRDA_FD = 0x0E;
    public final static short DRDA_NFD = 0x0F;
    public final static short DRDA_ZD = 0x10;
    public final static short DRDA_NZD = 0x11;
    // 8 byte binary integers
    public final static short DRDA_I8 = 22;
    /**
     * DRDA_I8 is written in decimal: 22 is 0x16, in the gap between DRDA_NZD (0x11) and DRDA_D
     * (0x20). The locator-length codes 24 to 27 (0x18 to 0x1B) and DRDA_RI, 30 (0x1E), also fall
     * in that gap.
     */
    public final static short DRDA_NI8 = 23;
    public final static short DRDA_D = 0x20;
    public final static short DRDA_ND = 0x21;
    public final static short DRDA_T = 0x22;
    public final static short DRDA_NT = 0x23;
    public final static short DRDA_TS = 0x24;
    public final static short DRDA_NTS = 0x25;
    public final static short DRDA_FB = 0x26;
    public final static short DRDA_NFB = 0x27;
    public final static short DRDA_VB = 0x28;
    public final static short DRDA_NVB = 0x29;
    public final static short DRDA_LVB = 0x2A;
    public final static short DRDA_NLVB = 0x2B;
    /**
     * The character codes step by 2 from fixed to varying to long within a set, and by 6 from one
     * set to the next. For example, FCS 0x30, VCS 0x32, LVCS 0x34, then 0x30 + 6 = 0x36, DRDA_FCD.
     */
    public final static short DRDA_FCS = 0x30;
    public final static short DRDA_NFCS = 0x31;
    public final static short DRDA_VCS = 0x32;
    public final static short DRDA_NVCS = 0x33;
    public final static short DRDA_LVCS = 0x34;
    public final static short DRDA_NLVCS = 0x35;
    public final static short DRDA_FCD = 0x36;
    public final static short DRDA_NFCD = 0x37;
    public final static short DRDA_VCD = 0x38;
    public final static short DRDA_NVCD = 0x39;
    public final static short DRDA_LVCD = 0x3A;
    public final static short DRDA_NLVCD = 0x3B;
    public final static short DRDA_FCM = 0x3C;
    public final static short DRDA_NFCM = 0x3D;
    public final static short DRDA_VCM = 0x3E;
    public final static short DRDA_NVCM = 0x3F;
    public final static short DRDA_LVCM = 0x40;
    public final static short DRDA_NLVCM = 0x41;
    /**
     * In hex these codes run from 0xBA (186) up to 0xCF (207). All fit in a short, so the (short)
     * casts change no bits.
     */
    public final static short DRDA_DFP = (short) 186;
    public final static short DRDA_NDFP = (short) 187;
    public final static short DRDA_BL = (short) 190;
    public final static short DRDA_NBL = (short) 191;

    // Binary types
    public final static short DRDA_FBIN = (short) 192;
    public final static short DRDA_NFBIN = (short) 193;
    public final static short DRDA_VBIN = (short) 194;
    public final static short DRDA_NVBIN = (short) 195;

    // Used for UDB
    public final static short DRDA_XMLSIE = (short) 196;
    public final static short DRDA_NXMLSIE = (short) 197;
    public final static short DRDA_XMLSEE = (short) 198;
    public final static short DRDA_NXMLSEE = (short) 199;
  
    // used for LOB locators
    public final static short DRDA_OB = (short) 200;
    public final static short DRDA_NOB = (short) 201;
    public final static short DRDA_OCS = (short) 202;
    public final static short DRDA_NOCS = (short) 203;
    public final static short DRDA_OCD = (short) 204;
    public final static short DRDA_NOCD = (short) 205;
    public final static short DRDA_OCM = (short) 206;
    public final static short DRDA_NOCM = (short) 207;

    public final static short DRDA_OBL = 24;
    public final static short DRDA_NOBL = 25;
    public final static short DRDA_OCL = 26;
    public final static short DRDA_NOCL = 27;

    public final static short DRDA_RI = 30;
    public final static short DRDA_NRI = 31;

    /////////////////////////////////////////////
    //Special CodePoint Values for this Agent  //
    //Values for check boxes, etc.             //
    /////////////////////////////////////////////
    // Binding Options
    public static final short CPNT_OUTOVR = (short) 0x2415;
    /**
     * Code points are 16-bit. Every value in this class is below 0x8000, so a (short) cast on any
     * of them leaves the number unchanged.
     */
    public static final short CPNT_AGENT = 0x1403;
    public static final short CPNT_BNDCHKEXS = (short) 0x211B;
    /**
     * The option values for the binding parameters sit in the 0x24xx range, as do PKG_REPLACE
     * (0x241F) and CHECK_ONLY (0x2421).
     */
    public static final short RDB_OPTIONAL = (short) 0x241D;
    public static final short RDB_REQUIRED = (short) 0x241C;

    public static final short CPNT_BNDCRTCTL = (short) 0x211D;
    public static final short CHECK_ONLY = (short) 0x2421;
    public static final short NO_ERRORS = (short) 0x2422;
    public static final short ERR_ALLOW = (short) 0x2423;

    public static final short CPNT_BNDEXPOPT = (short) 0x2130;
    public static final short EXPALL = 0x243B;
    public static final short EXPNON = 0x243A;

    public static final short CPNT_CCSIDDBC = 0x119D;
    public static final short CPNT_CCSIDMBC = 0x119E;
    public static final short CPNT_CCSIDSBC = 0x119C;
    public static final short CPNT_CCSIDMGR = 0x14CC;
    public static final short CPNT_CMNAPPC = 0x1444;
    public static final short CPNT_CMNTCPIP = 0x1474;
    public static final short CPNT_CODPNT = 0x000C;
    public static final short CPNT_CNNTKN = 0x1070;
    public static final short CPNT_CRRTKN = (short) 0x2135;
    public static final short CPNT_DECDELPRD = (short) 0x243C;
    public static final short CPNT_DECPRC = (short) 0x2106;
    public static final short CPNT_DEPERRCD = 0x119B;
    public static final short CPNT_DFTRDBCOL = (short) 0x2128;
    public static final short CPNT_DGRIOPRL = (short) 0x212f;
  /**
   * These are ints, unlike the short code point above them. Their sign alone tells -1 from 1.
   */
  public static final int PROCESS_PARALELL = -1;
  public static final int PROCESS_SINGLE = 1;

    public static final short CPNT_DSCERRCD = (short) 0x2101;
    public static final short CPNT_DSCSQLSTT = (short) 0x2008;
    public static final short CPNT_DSCRDBTBL = (short) 0x2012;
    public static final short CPNT_DTALCKST = (short) 0x115C;
    public static final short CPNT_EXTNAM = (short) 0x115E;
    public static final short CPNT_FDODSCOFF = (short) 0x2118;
    public static final short CPNT_FDOPRMOFF = (short) 0x212B;
    public static final short CPNT_FDOTRPOFF = (short) 0x212A;
    public static final short CPNT_FORGET =  (short) 0x1186;
    public static final short CPNT_FRCFIXROW = (short) 0x2410;
    // used on sync code points -- IPADDR is the current IP address of the host
    public static final short CPNT_IPADDR  = 0x11E8;
    // used on sync code points, where we use the 2 byte TCPIP port and host name
    // at the same time
    public static final short CPNT_TCPPORTHOST = 0x1912;
    /**
     * Has the same value, 0x2417, as LIMIT_BLOCK further down, and CPNT_FRCFIXROW equals
     * FORCE_FIXROW at 0x2410. Either name in each pair matches the same code point.
     */
    public static final short CPNT_LMTBLKPRC = (short) 0x2417;
    public static final short CPNT_LOGNAME = 0x1184;
    public static final short CPNT_LOGTSTMP = 0x1185;

    public static final short CPNT_MAXSCTNBR = (short) 0x2127;
    public static final short CPNT_MAXRSLCNT = (short) 0x2140;
    public static final short CPNT_MAXBLKEXT = (short) 0x2141;
    public static final short CPNT_MGRLVLLS = (short) 0x1404;

    public static final short CPNT_NBRROW = (short) 0x213A;
    public static final short CPNT_OUTEXP = (short) 0x2111;
    public static final short CPNT_OUTOVROPT = (short) 0x2147;
    /**
     * CPNT_PASSWORD (0x11A1), CPNT_PSSWRD (0x11B4) and CPNT_NEWPASSWORD (0x11DE) are three
     * distinct code points with similar names. Pick among them by value, not by name.
     */
    public static final short CPNT_PASSWORD = (short) 0x11A1;

    // PKGATHOPT: Autobinding option
    public static final short CPNT_PKGATHOPT = (short) 0x211E;
    public static final short KEEP_AUTH = (short) 0x2425; // KEEP_AUTH if USRID/PASSWD authorized
    public static final short REVOKE_AUTH = (short) 0x2424; // REVOKE_AUTH

    public static final short CPNT_PKGDFTCC = 0x119A;
    public static final short CPNT_PKGDFTCST = (short) 0x2125;
    public static final short SYS_DEFAULT = (short) 0x2432; //SYS_DEFAULT.
    public static final short SUBTYPE_BITS = (short) 0x2433;
    public static final short SUBTYPE_SBCS = (short) 0x2434;
    public static final short SUBTYPE_MBCS = (short) 0x2435;
    public static final short CPNT_PKGISOLVL = (short) 0x2124;
    /**
     * The five isolation code points run from 0x2441 to 0x2445 in steps of one, so CPNT_ISOLVLCHG
     * + 4 = 0x2445, CPNT_ISOLVLNC.
     */
    public static final short CPNT_ISOLVLCHG = (short) 0x2441; // Isolationlevel CHG
    public static final short CPNT_ISOLVLCS = (short) 0x2442;
    public static final short CPNT_ISOLVLALL = (short) 0x2443;
    public static final short CPNT_ISOLVLRR = (short) 0x2444;
    public static final short CPNT_ISOLVLNC = (short) 0x2445;
    public static final short CPNT_PKGNAM = (short) 0x210A;
    public static final short CPNT_PKGNAMCSN = (short) 0x2113;
    public static final short CPNT_PKGNAMCT = (short) 0x2112;
    public static final short CPNT_PKGOWNID = (short) 0x2131;
    public static final short CPNT_PKGRPLOPT = (short) 0x211C;
    public static final short PKG_REPLACE = (short) 0x241F;
    public static final short PKG_NOREPLACE = (short) 0x2420;
    public static final short CPNT_PKGRPLVRS = (short) 0x212D;
    public static final short CPNT_PKGSNLST = (short) 0x2139;
    public static final short CPNT_PRCCNVCD = (short) 0x113F;

    // PRCNAM: procedure name
    public static final short CPNT_PRCNAM = (short) 0x2138;

    // PRDID contains the product-id of the requester and the requestee.
    public static final short CPNT_PRDID = 0x112E;

    public static final short CPNT_PRDDTA = (short) 0x2104;
    public static final short CPNT_PSSWRD = (short) 0x11B4;

    // Query attributes
    // Query_Unknown.
    public final static short QRYATTR_QRYUNK = 0;
    // Read_Only.
    public final static short QRYATTR_QRYRDO = 1;
    // Delete.
    public final static short QRYATTR_QRYDEL = 2;
    // Update.
    public final static short QRYATTR_QRYUPD = 4;

    public final static short QRYATTR_QRYINS = 1;

    public final static short QRYATTR_QRYSNSSTC = 2;
    public final static short QRYATTR_QRYSNSDYN = 3;

    public static final short CPNT_QRYATTSCR = (short) 0x2149;
    public static final short CPNT_QRYATTUPD = (short) 0x2150;


    public static final short CPNT_LMTBLKVAR = (short) 0x2151;
    public static final short CPNT_QRYSCROPT = (short) 0x2152;
    public static final short CPNT_QRYROWSNS = (short) 0x2153;
    public static final short CPNT_QRYRSTBLK = (short) 0x2154;

    public static final short CPNT_QRYRTNDTA = (short) 0x2155;
    public static final short CPNT_QRYROWSET = (short) 0x2156;
    public static final short CPNT_QRYATTSNS = (short) 0x2157;
    public static final short CPNT_QRYATTMBR = (short) 0x2158;
    public static final short CPNT_QRYINSID = (short) 0x215B;

    public static final short CPNT_QRYRELSCR = (short) 0x213C;
    public static final short CPNT_QRYROWNBR = (short) 0x213D;
    public static final short CPNT_QRYRFRTBL = (short) 0x213E;
    public static final short CPNT_QRYBLKCTL = (short) 0x2132;


    public static final short LIMIT_BLOCK = (short) 0x2417;
    public static final short FORCE_FIXROW = (short) 0x2410;

    public static final short FIXED_ROW = (short) 0x2418;


    public static final short CPNT_QRYBLKSZ = (short) 0x2114;
    public static final short CPNT_QRYDSC = (short) 0x241A;
    public static final short CPNT_QRYDTA = (short) 0x241B;
    public static final short CPNT_QRYPRCTYP = (short) 0x2102;
    public static final short CPNT_RDB = 0x240F;
    public static final short CPNT_RDBACCCL = (short) 0x210F;

    public static final short CPNT_RDBALWUPD = (short) 0x211A;
    /**
     * These byte-sized values are stored in shorts. 0xF1 is 241 as a short but -15 as a signed
     * byte, so mask a byte read back with & 0xFF before comparing.
     */
    public static final short ALLOW_UPDATE = (short) 0xF1;
    public static final short READ_ONLY = (short) 0xF0;

    public static final short CPNT_RDBCMTOK = (short) 0x2105;
    public static final short CPNT_RDBINTTKN = (short) 0x2103;
    public static final short CPNT_RDBNAM = (short) 0x2110;
  public static final int RDBNAM_LEN = 22;
    public static final short CPNT_RDBRLSOPT = (short) 0x2129;
    /**
     * These are declared int while the code points around them are short, so assigning one to a
     * short needs a cast. 0x2438 and 0x2439 fit in a short unchanged.
     */
    public static final int RELEASE_ON_COMMIT = 0x2438;
    public static final int RELEASE_ON_DISCONNECT = 0x2439;

    public static final short CPNT_RLSCONV = 0x119F;
    public static final short CPNT_RSCNAM = 0x112D;
    public static final short CPNT_RSCTYP = 0x111F;
    public static final short CPNT_RSNCOD = 0x1127;

    // XA specific data
    public static final short CPNT_RSYNCTYP = (short) 0x11EA;
    public static final short CPNT_RSYNCMGR = (short) 0x14C1;

    public static final short CPNT_RSLSETFLG = (short) 0x2142; // Result Set Flag

    public static final short CPNT_SECCHK = 0x106E;
    public static final short CPNT_SECCHKCD = 0x11A4;
    public static final short CPNT_TXNMGR = 0x1C01;

    public static final short CPNT_NEWPASSWORD = (short) 0x11DE;
    public static final short CPNT_SECMEC = 0x11A2;
    public static final short SECMECLEN  = 6;
    // Security Mechanisms
    public static final int SECMEC_DCESEC = 1;
    public static final int SECMEC_USRIDPWD = 3;
    /**
     * The SECMEC_ values are plain numbers, not bit flags, so compare them with ==. For example, 3
     * | 4 = 7 is already SECMEC_USRENCPWD, not a mix of the other two.
     */
    public static final int SECMEC_USRIDONL = 4;
    public static final int SECMEC_USRIDNWPWD = 5;
    public static final int SECMEC_USRSBSPWD = 6;
    public static final int SECMEC_USRENCPWD = 7;
////Additional security mechanisms
  public static final int SECMEC_USRSSBPWD = 8;
  public static final int SECMEC_EUSRIDPWD = 9;
  public static final int SECMEC_EUSRIDNWPWD = 10;
  public static final int SECMEC_KERSEC = 11;
  public static final int SECMEC_EUSRIDDTA = 12;
  public static final int SECMEC_EUSRPWDDTA = 13;
  public static final int SECMEC_EUSRNPWDDTA = 14;
    public static final int SECMEC_PLGIN  = 15;

    public static final short CPNT_KERSECPPL = (short) 0x1C02;
    public static final short CPNT_SECMGR = 0x1440;
    public static final short CPNT_SECMGRNM = 0x1196;
    public static final short SECMGRNMLEN = 4;
    public static final short CPNT_SECTKN  = (short) 0x11DC;
    public static final short CPNT_SNAADDR  = (short) 0x11E9;
    public static final short CPNT_SQLAM = (short) 0x2407;
    public static final short CPNT_SQLCINRD = (short) 0x240B;
    public static final short CPNT_SQLRSLRD = (short) 0x240E;
    public static final short CPNT_SQLCSRHLD = (short) 0x211F;
    public static final short CPNT_SQLSTTNBR = (short) 0x2117;
    public static final short CPNT_SQLOBJNAM = (short) 0x243E;
    public static final short CPNT_SRVCLSNM = (short) 0x1147;
    public static final short CPNT_SRVDGN = (short) 0x1153;
    public static final short CPNT_SRVLST = (short) 0x244E;
    public static final short CPNT_SRVNAM = (short) 0x116D;
    public static final short CPNT_SRVRLSLV = (short) 0x115A;
    public static final short CPNT_STRDELAP = (short) 0x2426;
    public static final short CPNT_STTDATFMT = (short) 0x2122;
    /**
     * Date formats run from 0x2429 to 0x242C and time formats from 0x242E to 0x2431, both in the
     * order ISO, USA, EURO, JIS. So each time code is its date counterpart plus 5; for example,
     * ISO_DATE 0x2429 + 5 = 0x242E, ISO_TIME.
     */
    public static final short ISO_DATE = (short) 0x2429;
    public static final short USA_DATE = (short) 0x242A;
    public static final short EURO_DATE = (short) 0x242B;
    public static final short JIS_DATE = (short) 0x242C;
    public static final short CPNT_STTDECDEL = (short) 0x2121;
    public static final short CPNT_STTSTRDEL = (short) 0x2120;
    public static final short CPNT_STTTIMFMT = (short) 0x2123;
    public static final short ISO_TIME = (short) 0x242E;
    public static final short USA_TIME = (short) 0x242F;
    public static final short EURO_TIME = (short) 0x2430;
    public static final short JIS_TIME = (short) 0x2431;
    public static final short CPNT_SVRCOD = 0x1149;
    /**
     * The severity codes 0, 4 and 8 rise with seriousness by name, so one comparison such as code
     * >= WARNSVRCOD catches both warnings and errors. The (byte) cast leaves each value unchanged
     * because all fit in a byte.
     */
    public static final int ERRORSVRCOD = (byte) 8;
    public static final int WARNSVRCOD = (byte) 4;
    public static final int INFOSVRCOD = (byte) 0;

    public static final short CPNT_PRPSTTKP     = (short)0x2167;
    /**
     * These run consecutively from 0xf0 (drop all) to 0xf3 (keep all). All are above 127, so a
     * value read back from a signed byte needs & 0xFF first.
     */
    public static final int PRPSTTKP_DROP_ALL = 0xf0;
    public static final int PRPSTTKP_KP_COMM  = 0xf1;
    public static final int PRPSTTKP_KP_RLLBK = 0xf2;
    public static final int PRPSTTKP_KP_ALL   = 0xf3;
    public static final short CPNT_BNDSTTASM    = (short)0x2126;
    public static final short BNDSTTASM_STTSCCCLS = (short)0x2436;
    public static final short BNDSTTASM_STTASMEUI = (short)0x2436;

    // Synchronization Control DDM Commands and Objects

    // Sync Point Manager
    public static final short CPNT_SYNCPTMGR   = 0x14C0;
    public static final short CPNT_TCPHOST     = (short) 0x11DD;
    public static final short CPNT_UOWDSP      = (short) 0x2115;
    public static final short CPNT_UOWID      = (short) 0x11AA;
    public static final short CPNT_UOWSTATE   = (short) 0x11AC;
    public static final short CPNT_USRID = 0x11A0;
    public static final short CPNT_VRSNAM = 0x1144;

    /**
     * Same value as CPNT_SQLERRRM further down, 0x2213, so both names identify one code point.
     */
    public static final short CPNT_SQLERRM      = (short)0x2213;
    public static final short CPNT_MONITOR     = (short)0x1901;
    public static final short CPNT_ETIME       = (short)0x1902;
    public static final short CPNT_CMDVLTRM    = (short)0x221D;
    public static final short CPNT_ATMIND      = (short) 0x2159;

    // XA related DDM constants
    public static final short CPNT_XA_FLAGS  = (short) 0x1903;
    /**
     * Values follow the JTA XAResource bit flags; each flag has its own bit, so SUSPEND/SUCCESS
     * and RESUME/JOIN can be told apart within the same operation.
     */
    public final static int XA_FLAGS_SUSPEND = 0x02000000;
    /**
     * Because each flag has its own bit, flags combine with | and are tested with &. For example,
     * XA_FLAGS_SUSPEND | XA_FLAGS_SUCCESS = 0x06000000, and 0x06000000 & XA_FLAGS_RESUME = 0 shows
     * that RESUME is not set.
     */
    public final static int XA_FLAGS_RESUME  = 0x08000000;
    public final static int XA_FLAGS_SUCCESS = 0x04000000;
    public final static int XA_FLAGS_JOIN  = 0x00200000;

    public static final short CPNT_XA_STATUS    = (short) 0x1904;
    public static final short CPNT_IN_DOUBT_XIDS      = (short)0x1905;
    public static final short CPNT_NUM_XIDS            = (short)0x1906;
    public static final short CPNT_XID                  = (short)0x1801;
    public static final short CPNT_XIDSHR             = (short)0x1802;

    // for SYNCCRD
    public static final short CPNT_SYNCRRD  = (short)0x126D;
    public static final short CPNT_SYNERRCD = (short)0x114A;
    public static final short CPNT_SYNCCRD  = (short)0x1248;
    public static final short UOW_COMMITTED = (short)1;
    public static final short UOW_ROLLED_BACK = (short)2;

    // for SYNCRSY
    public static final short CPNT_SYNCRSY  = (short)0x1069;

    // DRDA Commands
    public static final short CPNT_SYNCCTL  = (short)0x1055;
    public static final short CPNT_SYNCTYPE =(short)0x1187;
    public static final short SYNCTYPE_PREPARE_TO_COMMIT = (short)1;
    public static final short SYNCTYPE_MIGRATE_TO_RESYNC_SERVER = (short)2;
    public static final short SYNCTYPE_COMMIT_XID = (short)3;
    public static final short SYNCTYPE_ROLLBACK_XID = (short)4;
    public static final short SYNCTYPE_REQUEST_TO_COMMIT = (short)5;
    public static final short SYNCTYPE_FORGET_XID = (short)6;
    public static final short SYNCTYPE_REQUEST_LOG_INFO = (short)8;
    public static final short SYNCTYPE_REQUEST_NEW_XID = (short)9;
    public static final short SYNCTYPE_UOW_MIGRATED = (short)10;
    public static final short SYNCTYPE_END_TRANSACTION = (short)11;
    public static final short SYNCTYPE_RECOVER_XIDS = (short)12;

    // ****************************************************
    // ********   These are for the Command Set        ****
    // ****************************************************

   public static final short CPNT_EXCSAT =  0x1041;
    public static final short CPNT_ACCSEC = 0x106D;
    /**
     * The SQL commands here sit in 0x2001 to 0x2014, and most of their reply messages in 0x2201 to
     * 0x2225. Manager-level replies such as CPNT_SECCHKRM (0x1219) and CPNT_CMDCHKRM (0x1254) use
     * the 0x12xx range instead.
     */
    public static final short CPNT_ACCRDB  = 0x2001;
    public static final short CPNT_INTRDBRQS = 0x2003;
    public static final short CPNT_PRPSQLSTT = 0x200D;
    public static final short CPNT_EXCSQLSTT = 0x200B;
    public static final short CPNT_EXCSQLSET = 0x2014;
    public static final short CPNT_OPNQRY    = 0x200C;
    public static final short CPNT_IMPLICITCLOSERS = 0x215D;
    public static final short CPNT_CNTQRY    = 0x2006;
    public static final short CPNT_CLSQRY = 0x2005;
    public static final short CPNT_EXCSQLIMM = 0x200A;
    public static final short CPNT_RDBCMM    = 0x200E;
    public static final short CPNT_RDBRLLBCK = 0x200F;
    public static final short CPNT_BGNBND    = 0x2002;
    public static final short CPNT_BNDSQLSTT = 0x2004;
    public static final short CPNT_ENDBND    = 0x2009;
    public static final short CPNT_DRPPKG    = 0x2007;
    public static final short CPNT_REBIND    = 0x2010;
    public static final short CPNT_EXTDTA = (short) 0x146C;
    public static final short CPNT_EXCSATRD = 0x1443;
    public static final short CPNT_ACCSECRD = 0x14AC;
    public static final short CPNT_FDODTA = 0x147A;
    public static final short CPNT_FDODSC = 0x0010;
    public static final short CPNT_SQLCARD =  (short)0x2408;
    public static final short CPNT_SQLDARD =  (short)0x2411;
    public static final short CPNT_SQLDTA = (short) 0x2412;
    public static final short CPNT_SQLDTARD = (short) 0x2413;
    public static final short CPNT_SQLSTT = (short) 0x2414;

    public static final short CPNT_RDBUPDRM = (short) 0x2218;
    public static final short CPNT_RSLSETRM = (short) 0x2219;
    public static final short CPNT_SQLSTTVRB = (short) 0x2419;


  public static final short CPNT_TYPDEFNAM = 0x002F;
  public static final short CPNT_TYPDEFOVR = 0x0035;
  
  public static final short CPNT_RTNSQLDA = (short) 0x2116;
  /**
   * Same pair of values as ALLOW_UPDATE and READ_ONLY, 0xF1 and 0xF0. A signed byte compared with
   * them likewise needs & 0xFF first.
   */
  public static final short RETURN_SQLDA = (short) 0xf1;
  public static final short NO_SQLDA = (short) 0xf0;
  
  public static final short CPNT_TYPSQLDA           =  (short) 0x2146;
  /**
   * Even values are output forms and odd values the matching input forms. So (value & 1) == 1
   * marks input, and value >> 1 gives the kind: 0 standard, 1 light, 2 extended. For example, 5 >>
   * 1 = 2 and 5 & 1 = 1, which is TYPSQLDA_EXTENDED_INPUT.
   */
  public static final short TYPSQLDA_STANDARD_OUTPUT = 0;
  public static final short TYPSQLDA_STANDARD_INPUT  = 1;
  public static final short TYPSQLDA_LIGHT_OUTPUT = 2;
  public static final short TYPSQLDA_LIGHT_INPUT  = 3;
  
  public static final short TYPSQLDA_EXTENDED_OUTPUT = 4;
  public static final short TYPSQLDA_EXTENDED_INPUT = 5;

    public static final short RETURN_SELECT_INFO  = 0;
    public static final short RETURN_PARAM_INFO  = 1;

    public static final short CPNT_SYNCLOG = 0x106F;

    public static final short CPNT_ABNUOWRM = (short) 0x220D;
    public static final short CPNT_ACCRDBRM  = (short)0x2201;
    public static final short CPNT_AGNPRMRM = 0x1232;
    public static final short CPNT_BGNBNDRM = (short)0x2208;
    public static final short CPNT_SECCHKRM  = 0x1219;
    public static final short CPNT_CMDATHRM = 0x121C;
    public static final short CPNT_CMDCHKRM = 0x1254;
    public static final short CPNT_CMDNSPRM = 0x1250;
    public static final short CPNT_DSCINVRM = (short)0x220A;
    public static final short CPNT_DTAMCHRM = (short)0x220E;
    public static final short CPNT_ENDQRYRM = (short)0x220B;
    public static final short CPNT_ENDUOWRM = (short)0x220C;
    public static final short CPNT_MGRDEPRM = 0x1218;
    public static final short CPNT_MGRLVLRM = 0x1210;

    public static final short CPNT_OBJNSPRM = 0x1253;
    public static final short CPNT_OPNQFLRM = (short)0x2212;
    public static final short CPNT_OPNQRYRM = (short)0x2205;

    public static final short CPNT_PKGBNARM = (short)0x2206;
    public static final short CPNT_PKGBPARM = (short)0x2209;

    public static final short CPNT_PRCCNVRM = 0x1245;
    public static final short CPNT_PRMNSPRM = 0x1251;

    public static final short CPNT_QRYNOPRM = (short)0x2202;
    public static final short CPNT_QRYPOPRM = (short)0x220F;


    public static final short CPNT_RDBACCRM = (short)0x2207;

    public static final short CPNT_RDBATHRM = (short)0x2203;
    public static final short CPNT_RDBNACRM = (short)0x2204;
    public static final short CPNT_RDBNFNRM = (short)0x2211;
    public static final short CPNT_RSCLMTRM = 0x1233;
    public static final short CPNT_INTTKNRM = (short)0x2210;

    public static final short CPNT_RDBAFLRM =  (short)0x221A;  

    public static final short CPNT_CMDCMPRM  = 0x124B;
    public static final short CPNT_SQLERRRM = (short)0x2213;
    public static final short CPNT_SYNTAXRM = 0x124C;
    public static final short CPNT_TRGNSPRM = 0x125F;
    public static final short CPNT_VALNSPRM = 0x1252;

    public static final short CPNT_CMMRQSRM = (short)0x2225;

    // commit or rollback control
    public static final short CPNT_CMMTYP = (short)0x2143;
    /**
     * These equal TRANS_COMMIT and TRANS_ROLLBACK, 1 and 2, so casting a TRANS_ value to short
     * gives the matching CMMTYP_ value.
     */
    public static final short CMMTYP_COMM= (short)0x0001;
    public static final short CMMTYP_RBK= (short)0x0002;
    
    public static final short CPNT_CCSIDXML = (short) 0x1913;

    public static final short CPNT_DYNDTAFMT = (short)0x214B;
    public static final short CPNT_SMLDTASZ = (short)0x2136;
    public static final short CPNT_MEDDTASZ = (short)0x2137;
  
  // kinds of decimal float values
  static final int DEC_FLOAT_TYPE_FINITE = 0x2;
  /**
   * These constants are package-private, unlike the rest of the class, so only classes in
   * com.cymelia.docushare.jdbc.db2.drda can read them. Finite is 2, infinity 1 and NaN 0, so value
   * != DEC_FLOAT_TYPE_FINITE marks both special kinds.
   */
  static final int DEC_FLOAT_TYPE_INFINITY = 0x1;
  static final int DEC_FLOAT_TYPE_NaN = 0x0;
}
