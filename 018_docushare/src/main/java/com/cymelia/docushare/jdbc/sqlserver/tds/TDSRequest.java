/*
 * Reads and interprets the token stream of one server reply on a TDS connection; subclasses only
 * have to send the request through submitRequest. processReply pulls tokens with readToken and
 * hands each one to processReplyToken, which handles metadata, rows and done tokens according to
 * processMode; server errors and failed info messages collect in the exception field and are
 * thrown when processReply finishes. A COLMETADATA token builds the current column arrays. After
 * that, getRow steps from row to row and getColumnDataForRow decodes column values strictly in
 * stream order, caching, streaming or skipping long values. Only one request may own the
 * connection's reader at a time: clearReplyChannel buffers or drains an earlier reply and
 * registers this request, and discardReplyBytes or clearCancelReply release that registration.
 */
package com.cymelia.docushare.jdbc.sqlserver.tds;

import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerColumn;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerImplConnection;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerImplStatement;
import com.cymelia.docushare.jdbc.db2base.BaseColumn;
import com.cymelia.docushare.jdbc.db2base.BaseColumns;
import com.cymelia.docushare.jdbc.db2base.BaseData;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;
import com.cymelia.docushare.db2util.UtilDataConversions;
import com.cymelia.docushare.db2util.UtilDebug;
import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilLocalMessages;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;
import com.cymelia.docushare.db2util.UtilSmallDecimal;
import com.cymelia.docushare.db2util.UtilTransliterator;
import com.cymelia.docushare.db2util.UtilVectorUnsynced;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Subclasses supply submitRequest and may override processInfoTokenAction,
 * internalOutOfOrderAccessPerformed and unprepare; the parse state below belongs to this request,
 * while the transaction descriptor, catalog, collation and packet size read from ENVCHANGE tokens
 * are written onto conn.
 */
public abstract class TDSRequest{
    private static String footprint = "$Revision:   3.81.1.2  $";


    // Value of the last RETURNSTATUS token.
    public int returnStatus;
    /**
     * Set when a RETURNSTATUS token is read; nothing in this class clears it, so it stays true for
     * later replies read by the same request.
     */
    public boolean returnStatusIsValid;

    /**
     * Set by processReply, getResultOfSingleExecuteInBatch and clearCancelReply;
     * processReplyToken, processDoneToken and processInfoToken read it to decide whether a token
     * is consumed, pushed back, or ends the current processReply loop.
     */
    protected int processMode;
    /**
     * Holds processMode while completeRowProcessing drains rows, because getRow calls
     * processReply(PROCESS_REST_OF_RESULTSET) and overwrites processMode; processReply also checks
     * it at the end of the reply so that draining for a PROCESS_ALL_RESULTS caller leaves
     * resultType at 3.
     */
    int savedProcessMode = 0;

    /**
     * Values for processMode. UNTIL_RESULT_FOUND stops at the first result set or update count,
     * REST_OF_RESULTSET stops at the next result and pushes its token back, ENTIRE_REPLY reads and
     * discards everything, PREPARE_REPLY keeps reading past column metadata, and ALL_RESULTS
     * drains rows while recording each update count so the last one wins. UNDEFINED marks
     * savedProcessMode as not in use.
     */
    public static final short PROCESS_UNDEFINED = 0;
    public static final short PROCESS_UNTIL_RESULT_FOUND = 1;
    public static final short PROCESS_REST_OF_RESULTSET = 2;
    public static final short PROCESS_ENTIRE_REPLY = 3;
    public static final short PROCESS_PREPARE_REPLY = 4;
    public static final short PROCESS_ALL_RESULTS = 5;

    /**
     * One TABNAME entry; parts absent from the token stay empty strings. COLINFO refers to entries
     * by their 1-based position in tableNames, so an entry is added even when no name could be
     * stored.
     */
    class SQLServerTableName
    {
        String catalogName = "";
        String schemaName = "";
        String tableName = "";
    }

    // These members define the result set.
    protected int messageType;
    /**
     * 0 while undetermined (reset by processReply), 1 once the reply has ended, 2 for a result set
     * (set by COLMETADATA, ROW and ALTROW handling) and 3 for an update count taken from a done
     * token.
     */
    protected int resultType;
    /**
     * Rows handed out by getRow for the current result set; metadata, ROW handling and the end of
     * a rowset reset it to 0. A value above 0 tells getRow that the previous row may still have
     * unread columns.
     */
    protected int numRowsFetchedFromResultSet;
    /**
     * -1 until a done token with a count is read in PROCESS_UNTIL_RESULT_FOUND or
     * PROCESS_ALL_RESULTS mode.
     */
    protected int numRowsAffected;
    protected BaseColumns currentBaseColumns;
    /**
     * Column descriptions keyed by compute id: 0 for the regular result and the id from
     * ALTMETADATA for each compute result. switchColumnDescriptions points currentBaseColumns and
     * currentNativeColumns at one pair.
     */
    protected Hashtable baseColumnSets;
    protected Hashtable nativeColumnsSets;
    /**
     * Tracks the hand-over between regular rows and ALTROW compute rows. getRow sets END_PREVIOUS
     * when an ALTROW ends the current rowset, processAltRow then sets START_RESULT, getRow returns
     * the compute row and sets END_RESULT, and processRow resets the state to NONE.
     */
    private int altRowState;
    private static int ALTROW_NONE = 0;
    private static int ALTROW_END_PREVIOUS = 1;
    private static int ALTROW_START_RESULT = 2;
    private static int ALTROW_END_RESULT = 3;

    /**
     * Number of columns of the current row already read from the stream. Values arrive in column
     * order, so getColumnDataForRow only moves it forward; getRow resets it to 0 for each new row.
     */
    public int lastColumnProcessedForCurrentRow;

    public boolean prepareSubmitted;
    public TDSRPCParameter prepareHandleParam;

    /**
     * Errors collected while tokens are read; each new error is chained onto it through
     * conn.exceptions.getException, and processReply throws it from its finally block.
     */
    protected SQLException exception;


    /**
     * This request's own reply reader; comparing it with conn.currentlyRegisteredReader tells
     * whether this request owns the reply bytes. The writer also receives the transaction
     * descriptor from ENVCHANGE tokens.
     */
    public SQLServerByteOrderedDataReader reader;
    public SQLServerByteOrderedDataWriter writer;

    /**
     * True once getRow has met the end of the current result set; completeRowProcessing drains
     * rows only while it is false.
     */
    private boolean lastRowReturned;

    public TDSConnection conn;
    public SQLServerColumn[] currentNativeColumns;
    /**
     * Last token byte returned by readToken; clearReplyChannel tests it for ROW (-47) to tell that
     * the current row may still have unread column bytes.
     */
    public byte currentToken = 0;

    /**
     * Names from the TABNAME tokens of the current result; getExtendedMetaData empties it before
     * each new set of extended metadata.
     */
    protected UtilVectorUnsynced tableNames;


    /**
     * Only stores the reader and writer; registration as the connection's current reader happens
     * in clearReplyChannel. numRowsAffected starts at -1, meaning no update count yet.
     */
    public TDSRequest(TDSConnection connection, SQLServerByteOrderedDataReader reader, SQLServerByteOrderedDataWriter writer,
                               int messageType) {

        this.conn = connection;
        this.reader = reader;           // Couple this request based reader with this request instance.
        this.writer = writer;
        this.messageType = messageType;
        resultType = 0;
        numRowsAffected = -1;
        numRowsFetchedFromResultSet = 0;
        baseColumnSets = new Hashtable();
        nativeColumnsSets = new Hashtable();
        altRowState = ALTROW_NONE;
        exception = null;
        lastColumnProcessedForCurrentRow = 0;
        lastRowReturned = false;
        tableNames = new UtilVectorUnsynced();
    }

    // By default, no out of order access is performed.
    protected boolean internalOutOfOrderAccessPerformed()
    {
        // Subclasses return true once columns have been read out of order; getColumnDataForRow
        // then caches a skipped long column, up to 2,097,152 bytes, instead of discarding it.
        return false;
    }

    /**
     * -1 until hasLongColumns first runs; after that it holds the number of long columns found at
     * that time.
     */
    private int longColumnsCount = -1;

    /**
     * Counts the isLongColumn flags in currentNativeColumns on the first call only, so column
     * metadata must already have been read; later calls reuse the stored count even if another
     * column set has become current.
     */
    public boolean hasLongColumns()
    {
        if (longColumnsCount == -1) {
            longColumnsCount = 0;
            for (int i = 0; i < currentNativeColumns.length; i++)
                if (currentNativeColumns[i].isLongColumn == true)
                    longColumnsCount++;
        }
        if (longColumnsCount > 0)
            return true;
        else
            return false;
    }

    // Get the result of an individual execute in a batch of executes.
    // Returns true if no update count was found for it.
    public boolean getResultOfSingleExecuteInBatch(int[] numResultsArray, BaseWarnings warnings) throws SQLException
    {
        // Reads the tokens of one execute in a batch and writes its update count into
        // numResultsArray[0]. Tokens are pulled here rather than through processReply so that the
        // status of a DONEINPROC or DONEPROC token can end this item early, leaving the tokens of
        // later items in the reader for the next call.
        int num;
        byte token;

        // -1 means no update count has been seen for this item yet.
        numResultsArray[0] = -1;

        exception = null;
        numRowsAffected = -1;
        // In this mode processDoneToken stores a done token's count in numRowsAffected, which the
        // loop below copies into the result.
        processMode = PROCESS_UNTIL_RESULT_FOUND;
        while (true)
        {
            try
            {
                // A read failure ends the loop and is thrown below, unless an error token already
                // processed is thrown instead.
                token = readToken();
            }
            catch (SQLException e)
            {
                if (exception == null)
                    exception = e;
                break;
            }
            // Token 0 marks the end of the buffered reply data.
            if (token == 0)
                break;
            // Both kinds of done token are examined before processing to decide whether this batch
            // item ends here.
            if (token == -1 || token == -2)     // DONEINPROC, DONEPROC
            {
                try
                {
                    // Peek at the status word of the done token.
                    num = reader.readUnsignedInt16();
                    // Pushing the status word back lets processReplyToken read the whole done
                    // token again.
                    reader.pushUnsignedInt16(num);
                    // Any status bit above the low seven, that is a value of 0x80 or more, ends
                    // this item once the token is processed, without emptying the reader.
                    if ((num & ~0x7f) != 0)
                    {
                        processReplyToken(token, warnings);
                        break;
                    }
                    // A status of 0 also ends this item, and the rest of the reply bytes are
                    // discarded.
                    if (num == 0)
                    {
                        processReplyToken(token, warnings);
                        reader.empty();
                        break;
                    }
                }
                catch (UtilException e)
                {
                    throw conn.exceptions.getException(e);
                }
            }
            processReplyToken(token, warnings);
            // A return status with no count so far counts as 0 rows.
            if (token == 121)       // RETURNSTATUS
            {
                if (numResultsArray[0] == -1)
                    numResultsArray[0] = 0;
            }
            else if (token == -127)     // COLMETADATA
            {
                completeRowProcessing(warnings);  // Wipe out any result sets, if any.
                // A result set cannot be the result of a batch item, so error 6053 is recorded and
                // thrown after the loop.
                exception = conn.exceptions.getException(6053);
            }
            else {
                // Only the first count is kept: done tokens carrying 5 and then 7 leave 5 in the
                // result.
                if (numResultsArray[0] == -1 && this.numRowsAffected != -1)
                    numResultsArray[0] = this.numRowsAffected;
            }
        }
        // Any recorded error wins over a count found earlier.
        if (exception != null)
        {
            numResultsArray[0] = -1;
            throw exception;
        }
        if (numResultsArray[0] == -1)
        {   // Update count not found and no error returned.
            return true;
        }
        return false;
    }

    public final BaseColumns getColumnDescriptions() {
        return currentBaseColumns;
    }

    public int getResultType() {
        return resultType;
    }

    public final int getNumRowsAffected() {
        return numRowsAffected;
    }

    // Discards the rest of the current reply and unregisters this request
    // and its reader from the connection.
    public final void discardReplyBytes() {
        // If emptying the reader fails, the error is dropped and the registration is left as it
        // was.
        try {
            reader.empty();
            // Registration is cleared only if it still points at this request and its reader, so
            // another request's registration is left alone.
            if (conn.currentlyRegisteredReader == reader) {
                conn.currentlyRegisteredReader = null;
            }
            if (conn.currentlyRegisteredRequest == this) {
                conn.currentlyRegisteredRequest = null;
            }
        }
        catch (UtilException e) {
            //  Ignore.
        }
    }

    /**
     * index is 1-based; 0, or a value above the column count, throws
     * ArrayIndexOutOfBoundsException.
     */
    public final SQLServerColumn getColumn(int index) {
        return currentNativeColumns[index - 1];
    }

    /**
     * Names TDS data type bytes for error 7005 when getReturnedValue or processColMetaData meet a
     * type they cannot decode; other bytes are shown in hex.
     */
    final String getNameOfUnhandledDataType(byte tokenType) {
        switch (tokenType) {
            case 31:
                return new String("VOID");

            case 37:
                return new String("VARBINARY");

            case 39:
                return new String("VARCHAR");

            case 45:
                return new String("BINARY");

            case 47:
                return new String("CHAR");

            case 58:
                return new String("SMALLDATETIME");

            case 59:
                return new String("SMALLFLOAT");

            case 60:
                return new String("MONEY");

            case 98:
                return new String("SQLVARIANT");

            case 122:
                return new String("SMALLMONEY");

            default:
                return new String("Unknown: 0x" + UtilDataConversions.byteToHex(tokenType));
        }

    }

    /**
     * Names token bytes for errors 7003 and 7004; unlisted bytes are shown in hex.
     */
    final String getNameForTokenType(byte tokenType) {
        switch (tokenType) {
            case -127:
                return new String("COLMETADATA");

            case -120:
                return new String("ALTMETADATA");

            case -92:
                return new String("TABNAME");

            case -91:
                return new String("COLINFO");

            case -87:
                return new String("ORDER");

            case -86:
                return new String("ERROR");

            case -85:
                return new String("INFO");

            case -84:
                return new String("RETURNVALUE");

            case -83:
                return new String("LOGINACK");

            case -47:
                return new String("ROW");

            case -45:
                return new String("ALTROW");

            case -29:
                return new String("ENVCHANGE");

            case -19:
                return new String("SSPI");

            case -3:
                return new String("DONE");

            case -2:
                return new String("DONEPROC");

            case -1:
                return new String("DONEINPROC");

            case 96:
                return new String("DEBUG_CMD");

            case 120:
                return new String("OFFSET");

            case 121:
                return new String("RETURNSTATUS");

            default:
                return new String("Unknown token: 0x" + UtilDataConversions.byteToHex(tokenType));
        }
    }

    // Clear out the cancellation reply from the server.
    public void clearCancelReply() throws SQLException {
        // Reads the server's answer to a cancel until the attention done token has cleared conn's
        // pending-cancel statement, then releases the reader registration.
        byte b0;

        try {
            reader.prepareToReadCancelReply();
            while (true) {
                b0 = reader.readToken();
                // At the end of the buffered data, another packet is received only while the
                // cancel is still pending; otherwise the loop ends.
                if (b0 == 0) {
                    reader.empty();

                    // Keep reading while a cancel is still pending.
                    if (conn.getCancelPendingStatement() != null) {
                        reader.receive();
                        continue;
                    }
                } else {
                    // ENTIRE_REPLY makes processReplyToken consume rows and counts, and the done
                    // token with the attention bit calls setCancelPendingStatement(null); info
                    // messages are skipped because warnings is null.
                    processMode = PROCESS_ENTIRE_REPLY;
                    processReplyToken(b0, null);
                    // Tokens keep being processed while the cancel is pending; once it has been
                    // cleared, the rest of the data is emptied.
                    if (conn.getCancelPendingStatement() != null)
                        continue;
                    reader.empty();
                }
                break;
            }
            // 1 marks the reply as finished.
            resultType = 1;

            conn.currentlyRegisteredReader = null;
            conn.currentlyRegisteredRequest = null;
        }
        catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
        return;
    }

    // Make sure this request is the one registered for reading the reply,
    // clearing out any reply still pending from an earlier request.
    protected void clearReplyChannel() throws SQLException {
        // Order matters here: a pending cancel is finished first, then an earlier request's reply
        // is read or buffered, then this request's own leftover reply is read, and only then is
        // this request registered.
        try {
            // If we have a pending cancel() clear it out.
            if (conn.getCancelPendingStatement() != null)
                conn.getCancelPendingStatement().processAnyCancelReply();

            // If there is an earlier request pending ...
            if (conn.currentlyRegisteredReader != null && conn.currentlyRegisteredReader != this.reader) {
                // On TDS versions above 2, when a transaction descriptor is still expected
                // (implicit transactions without a descriptor, or manual commit with SQL
                // containing a transaction keyword), the earlier request reads its reply on
                // through readTransactionDescriptor, so the ENVCHANGE token carrying the
                // descriptor reaches conn and the writer.
                if ((conn.getTDSVersion() > 2) &&
                        ((conn.isTransactionImplicitOn && conn.transactionDescriptor == 0L) ||
                        (!conn.connection.exposedAutoCommitMode &&
                                conn.sqlHasTransactionKeyword))
                        )
                    conn.currentlyRegisteredRequest.readTransactionDescriptor(conn.warnings);
                else {
                    // Cache the entire response, so that the earlier request
                    // doesn't stop our request from reading its own response.
                    boolean succ;
                    try {
                        // Otherwise the earlier reply is buffered in full; a thrown error or a
                        // false result both become error 6091.
                        succ = conn.currentlyRegisteredReader.bufferAllData();
                    }
                    catch (Exception e) {
                        throw conn.exceptions.getException(conn.exceptions.getException(e), 1, 6091);
                    }
                    if (!succ) {
                        throw conn.exceptions.getException(6091);
                    }
                }
            }

            try {
                // With fullyProcessReply set and no other owner, any unread part of this request's
                // own reply is drained in ENTIRE_REPLY mode.
                if ((conn.getTDSVersion() > 2)
                        && ((SQLServerImplConnection)conn.connection.implConnection).fullyProcessReply
                        && ((conn.currentlyRegisteredReader == null)
                        || conn.currentlyRegisteredReader == this.reader))
                {
                    // If we are in the middle of a row, consume the rest of its column data first.
                    if (currentToken == -47 && (currentNativeColumns != null)
                            && (lastColumnProcessedForCurrentRow + 1 <= currentNativeColumns.length)) {
                        // Ordinal 0 reads all remaining columns of the row and discards long
                        // values.
                        getColumnDataForRow(0, 0, -1);
                    }
                    processReply(PROCESS_ENTIRE_REPLY, conn.warnings);
                }
            }
            catch (SQLException e)
            {
                // Ignored, so that the connection stays usable.
            }

            // Whatever is left in this request's reader is dropped before registering.
            reader.empty();
            // Record that this request has interest in the reply bytes.
            conn.currentlyRegisteredReader = reader;
            conn.currentlyRegisteredRequest = this;
        }
        catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
    }

    /**
     * Reads the ERROR token field by field; only the error number and the message text are kept.
     * The error is chained onto exception rather than thrown, so processReply throws it when its
     * loop ends.
     */
    final void processErrorToken() throws SQLException {
        try {
            reader.readUnsignedInt16();     // size

            int number = reader.readInt32();
            reader.readUnsignedInt8();      // state
            reader.readUnsignedInt8();      // level
            // Length prefixes count characters, so doubling them gives the byte count; the server
            // and procedure names are read only to move past them.
            String message = reader.readString(reader.readUnsignedInt16() * 2);
            reader.readString(reader.readUnsignedInt8() * 2);   // server name
            reader.readString(reader.readUnsignedInt8() * 2);   // procedure name
            // The line number takes 4 bytes on TDS versions above 2 and 2 bytes before.
            if (conn.getTDSVersion() > 2)
                reader.readInt32();         // line number
            else
                reader.readUnsignedInt16();

            // Error 8525 also marks the distributed transaction as completed on the implementation
            // connection.
            if (number == 8525)
                ((SQLServerImplConnection)conn.connection.implConnection).distributedTransactionCompleted = true;

            String[] param = {message};
            // The SQL state comes from mapNativeErrorToSQLState, and the native number is kept
            // with the exception.
            exception = conn.exceptions.getException(exception, 1, 6001, param,
                    SQLServerImplConnection.mapNativeErrorToSQLState(number), number);

        }
        catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
    }

    // Returns false if the caller should stop processing tokens.
    final boolean processInfoToken(BaseWarnings warnings) throws SQLException {
        // Returns true to go on reading tokens; false leaves the INFO token in the stream or comes
        // from processInfoTokenAction.
        int size;
        boolean v = true;

        try {
            size = reader.readUnsignedInt16();

            // While the rest of a result set is being read, reader.lookAheadForBytes with size + 4
            // and TDSConstants.infoMessageCommands decides whether the message belongs to the next
            // result; if so, it is left in the stream for the next processReply call.
            if (processMode == PROCESS_REST_OF_RESULTSET &&
                    reader.lookAheadForBytes(size + 4, TDSConstants.infoMessageCommands)) {
                // Push back the INFO message size and INFO token and return.
                reader.pushUnsignedInt16(size);
                // Pushed back in reverse order, so the token byte is read first and the size after
                // it.
                reader.pushByte((byte) -85);
                return(false);
            }

            // Without a warning collector, as when clearCancelReply passes null, the body is
            // skipped by its size and processing continues.
            if (warnings == null) {
                reader.readAndDiscardBytes(size);
                return(true);
            }

            int number = reader.readInt32();
            byte state = reader.readInt8();
            byte minErrorLevel = reader.readInt8();
            String message = reader.readString(reader.readUnsignedInt16() * 2);
            reader.readString(reader.readInt8() * 2);   // server name
            reader.readString(reader.readInt8() * 2);   // procedure name
            if (conn.getTDSVersion() > 2)
                reader.readUnsignedInt32();             // line number
            else
                reader.readUnsignedInt16();

            String[] param = {message};

            // The message becomes a warning unless an error is already pending or its number is
            // 4506; in those cases it is chained onto exception and thrown at the end of
            // processReply.
            if (exception == null && number != 4506) {
                warnings.add(6001, param,
                        SQLServerImplConnection.mapNativeErrorToSQLState(number), number);

            }
            else
                exception = conn.exceptions.getException(exception, 1, 6001,
                        param, SQLServerImplConnection.mapNativeErrorToSQLState(number), number);

            // Subclasses can stop the token loop by returning false from processInfoTokenAction;
            // the default keeps going.
            v = processInfoTokenAction(number, state, minErrorLevel);
        }
        catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
        return(v);
    }

    protected boolean processInfoTokenAction(int number, byte state, byte minErrorLevel) {
        return(true);
    }

    final void processEnvChange(BaseWarnings warnings) throws UtilException {
        // size excludes the type byte read next; only type 15 uses it, to skip its body, and all
        // other types are parsed field by field.
        int size = reader.readUnsignedInt16() - 1;
        byte tokenType = reader.readInt8();

        switch (tokenType) {
            // The new descriptor is read as 8 bytes and also handed to the writer, so later
            // requests carry it; only the old length byte is consumed, with no old value.
            case 8:
            case 11:
                // Transaction begun: store the new descriptor.
                reader.readInt8();  // skip newlen
                conn.transactionDescriptor = reader.readInt64();
                writer.setTransactionDescriptor(conn.transactionDescriptor);
                reader.readAndDiscardBytes(1);    // skip oldlen
                break;

            // The descriptor goes back to 0 on conn and the writer, and the 8-byte old value is
            // read and dropped.
            case 9:
            case 10:
            case 12:
            case 17:
                // Transaction ended: reset the descriptor.
                reader.readInt8();  // skip newlen
                conn.transactionDescriptor = 0L;
                writer.setTransactionDescriptor(0L);
                reader.readInt8(); // oldlen
                reader.readInt64(); // discard the old value
                break;

            // Only the two length bytes are consumed for this type.
            case 18:
                reader.readInt8(); // newlen
                reader.readInt8(); // oldlen
                break;

            case 16:
            // The new value's length counts bytes here, not characters; after it only the old
            // length byte is read, with no old value bytes.
            case 19: {
                byte newLen = reader.readInt8();
                reader.readString(newLen);
                reader.readInt8();
                break;
            }

            // The new value is counted in characters; only the old length byte is read after it.
            case 13: {
                byte newLen = reader.readInt8();
                reader.readString(newLen * 2);
                reader.readInt8();
                break;
            }

            case 15:
                // For this type the rest of the token is skipped using the size, which already
                // excludes the type byte.
                reader.readAndDiscardBytes(size);
                break;

            // The remaining types carry a new value and an old value, each behind a 1-byte length.
            default: {
                byte newLen = reader.readInt8();
                String newValue;

                // The collation bytes go to conn, which also derives the transliterator for
                // non-Unicode text from them.
                if (tokenType == 7) {      // collation
                    byte[] collationData = new byte[newLen];  // newLen is in bytes
                    reader.getArrayOfBytes(collationData, 0, newLen);
                    conn.setSQLCollation(collationData);

                    try {
                        conn.setNonUnicodeTransliterator(collationData);
                    }
                    catch (SQLException e) {
                        // A failure to set the transliterator is kept in exception instead of
                        // being thrown, so the rest of the token is still read; the character set
                        // case below does the same.
                        exception = e;
                    }
                    newValue = "";
                }
                else {
                    if (tokenType == 3) {      // character set
                        newValue = reader.readString(newLen * 2);

                        // iso_1 is replaced by Cp1252 before being passed to
                        // setNonUnicodeTransliterator; other names are passed unchanged.
                        if (newValue.equalsIgnoreCase("iso_1"))
                            newValue = "Cp1252";

                        try {
                           conn.setNonUnicodeTransliterator(newValue);
                        }
                        catch (SQLException e) {
                            exception = e;
                        }
                    }
                    else
                        newValue = reader.readString(newLen * 2);   // newLen is in number of chars
                }

                // The old value is skipped: raw bytes for a collation, two bytes per character
                // otherwise.
                byte oldLen = reader.readInt8();

                if (tokenType == 7)
                    reader.readAndDiscardBytes(oldLen);
                else
                    reader.readAndDiscardBytes(oldLen * 2);

                // A database name becomes the catalog; a language value is read and ignored.
                if (tokenType == 1 || tokenType == 2) {      // database, language
                    if (tokenType == 1)
                        conn.setCatalog(newValue);

                }
                else {
                    // The packet size arrives as decimal text, so "4096" gives 4096; text that is
                    // not a number makes Integer.valueOf throw NumberFormatException, which is not
                    // caught here.
                    if (tokenType == 4)     // packet size
                        conn.setPacketSize(Integer.valueOf(newValue).intValue());

                }
                break;
            }
        }

    }

    /**
     * Reads a done token's status and command words, then its row count, which takes 8 bytes on
     * TDS versions above 2 and 4 before. The result is true to keep processReply reading and false
     * to stop it, so a pushed-back token or a count found in PROCESS_UNTIL_RESULT_FOUND ends the
     * loop.
     */
    final boolean processDoneToken(byte tokenType) throws SQLException {
        try {
            int status = reader.readUnsignedInt16();
            // A valid count is honoured for every command except 193; a token with command 193
            // falls through to the command checks below and, not being listed there, has its count
            // skipped.
            int command = reader.readUnsignedInt16();

            boolean stopPorcessing;
            // An acknowledged attention clears the pending cancel; its count is skipped and
            // reading goes on.
            if ((status & 0x20) != 0) {
                // Attention acknowledged: the pending cancel is complete.
                conn.setCancelPendingStatement(null);
                if (conn.getTDSVersion() > 2)
                {
                   reader.readInt64();
                }
                else
                   reader.readInt32();
                stopPorcessing = true;
            }
            else if ((status & 2) != 0 && exception == null) {
                // Error status without an error token.
                if (conn.getCancelPendingStatement() == null) {
                    // Error 7007, with the command word as its parameter, is recorded only when no
                    // cancel is pending.
                    String[] cParam = {Integer.toString(command)};
                    exception = conn.exceptions.getException(exception, 1, 7007, cParam, "08006");
                }
                if (conn.getTDSVersion() > 2)
                {
                   reader.readInt64();
                }
                else
                   reader.readInt32();
                stopPorcessing = true;
            }
            else if ((status & 0x10) != 0 && command != 193) {
                // Row count is valid.
                if (processMode == PROCESS_REST_OF_RESULTSET) {
                    // The done token is pushed back in reverse order (command, status, token), so
                    // the next processReply reads it whole.
                    reader.pushUnsignedInt16(command);
                    reader.pushUnsignedInt16(status);
                    reader.pushByte(tokenType);
                    stopPorcessing = false;
                }
                else if (processMode == PROCESS_UNTIL_RESULT_FOUND) {
                    // The first count found ends the loop in this mode.
                    resultType = 3;
                    if (conn.getTDSVersion() > 2)
                    {
                       // A 64-bit count above 2,147,483,647 wraps when cast to int.
                       numRowsAffected = (int)reader.readInt64();
                    }
                    else
                       numRowsAffected = reader.readInt32();
                    stopPorcessing = false;
                }
                else if (processMode == PROCESS_ALL_RESULTS) {
                    // In this mode each count overwrites the previous one and reading continues.
                    resultType = 3;
                    if (conn.getTDSVersion() > 2)
                    {
                       numRowsAffected = (int)reader.readInt64();
                    }
                    else
                       numRowsAffected = reader.readInt32();
                    stopPorcessing = true;
                }
                else {
                    // Other modes skip the count and keep reading.
                    if (conn.getTDSVersion() > 2)
                    {
                       reader.readInt64();
                    }
                    else
                       reader.readInt32();
                    stopPorcessing = true;
                }
            }
            else if (command != 198 && command != 216 && command != 199
                    && command != 222 && command != 223 && command != 253) {
                // Without a valid count, done tokens for commands other than the six listed are
                // skipped; the listed commands are handled by mode exactly like a token with a
                // count.
                if (conn.getTDSVersion() > 2)
                {
                   reader.readInt64();
                }
                else
                   reader.readInt32();
                stopPorcessing = true;
            }
            else if (processMode == PROCESS_REST_OF_RESULTSET) {
                reader.pushUnsignedInt16(command);
                reader.pushUnsignedInt16(status);
                reader.pushByte(tokenType);
                stopPorcessing = false;
            }
            else if (processMode == PROCESS_UNTIL_RESULT_FOUND) {
                resultType = 3;
                if (conn.getTDSVersion() > 2)
                {
                   numRowsAffected = (int)reader.readInt64();
                }
                else
                   numRowsAffected = reader.readInt32();
                stopPorcessing = false;
            }
            else if (processMode == PROCESS_ALL_RESULTS) {
                resultType = 3;
                if (conn.getTDSVersion() > 2)
                {
                   numRowsAffected = (int)reader.readInt64();
                }
                else
                   numRowsAffected = reader.readInt32();
                stopPorcessing = true;
            }
            else {
                if (conn.getTDSVersion() > 2)
                {
                   reader.readInt64();
                }
                else
                   reader.readInt32();
                stopPorcessing = true;
            }

            return stopPorcessing;
        }
        catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
    }

    /**
     * Decodes one value of TDS type type from reader into data. When isPartLenDataType is true,
     * byteLen is the value's length and no length prefix or null marker is read, as for the inner
     * value of an sql_variant; otherwise the method reads the type's own length prefix. tx,
     * precision and scale come from the column or variant description.
     */
    final void getReturnedValue(int jdbcType, BaseData data, byte type, UtilTransliterator tx, int precision,
                                int scale, boolean isPartLenDataType, int byteLen) throws SQLException {
        byte[] rgb;
        String tempStr;
        int len = byteLen;

        try {
            switch (type) {
                case -91:
                case -83:
                    if (!isPartLenDataType)
                        len = reader.readUnsignedInt16();

                    // A 2-byte length of 0xFFFF, which reads as -1 once cast to short, marks null.
                    if (!isPartLenDataType && ((short) len == -1)) {
                        data.setNull(2);
                        return;
                    }

                    // For BINARY type, pad with trailing 0 bytes up to the precision.
                    if (type == -83) {
                        // The buffer has precision bytes; with precision 5 and 3 bytes read,
                        // positions 4 and 3 are set to 0.
                        rgb = new byte[precision];
                        reader.getArrayOfBytes(rgb, 0, len);
                        for (long padLen = rgb.length - len; padLen > 0; padLen--) {
                            rgb[(int) (len + padLen) - 1] = (byte) 0;
                        }
                    }
                    else {
                        rgb = new byte[len];
                        reader.getArrayOfBytes(rgb, 0, len);
                    }
                    data.setBytes(rgb);
                    return;

                case -89:
                case -81:
                    if (!isPartLenDataType)
                        len = reader.readUnsignedInt16();

                    if (!isPartLenDataType && ((short) len == -1)) {
                        data.setNull(10);
                        return;
                    }
                    // The given transliterator is used only for this read; afterwards the reader
                    // goes back to conn's Unicode transliterator.
                    reader.transliterator = tx;
                    tempStr = reader.readString(len);
                    reader.transliterator = conn.unicodeTransliterator;

                    // For CHAR type, add trailing spaces up to the precision.
                    if (type == -81 && precision > len) {
                        // len is the number of bytes read, so precision 10 with 4 bytes read
                        // appends 6 spaces.
                        int padLen = precision - len;
                        StringBuffer sbuffer = new StringBuffer(padLen);
                        while (padLen > 0) {
                            sbuffer.append(' ');
                            padLen--;
                        }
                        tempStr = tempStr.concat(sbuffer.toString());
                    }
                    data.setString(tempStr);
                    return;

                case -25:
                // These types are read with the reader's current transliterator and are not
                // padded.
                case -17:
                    if (!isPartLenDataType)
                        len = reader.readUnsignedInt16();

                    if (!isPartLenDataType && ((short) len == -1)) {
                        data.setNull(10);
                        return;
                    }
                    data.setString(reader.readString(len));
                    return;

                // The next four types are kept as native strings, each with its own tag; for -13
                // and -11 the tag depends on the connection flags fetchTWFSasTime and
                // fetchTSWTZasTimestamp.
                case -14:
                    if (!isPartLenDataType)
                        len = reader.readUnsignedInt16();

                    if (!isPartLenDataType && ((short) len == -1)) {
                        data.setNull(207);
                        return;
                    }
                    data.setNativeString(reader.readString(len), 207);
                    return;

                case -13: {
                    boolean fetchAsTime = ((SQLServerImplConnection) conn.connection.implConnection).fetchTWFSasTime;
                    if (!isPartLenDataType)
                        len = reader.readUnsignedInt16();

                    if (!isPartLenDataType && ((short) len == -1)) {
                        data.setNull(fetchAsTime ? 209 : 208);
                        return;
                    }
                    tempStr = reader.readString(len);
                    if (((SQLServerImplConnection) conn.connection.implConnection).fetchTWFSasTime)
                        data.setNativeString(tempStr, 209);
                    else
                        data.setNativeString(tempStr, 208);
                    return;
                }

                case -12:
                    if (!isPartLenDataType)
                        len = reader.readUnsignedInt16();

                    if (!isPartLenDataType && ((short) len == -1)) {
                        data.setNull(210);
                        return;
                    }
                    data.setNativeString(reader.readString(len), 210);
                    return;

                case -11: {
                    if (!isPartLenDataType)
                        len = reader.readUnsignedInt16();

                    if (!isPartLenDataType && ((short) len == -1)) {
                        if (((SQLServerImplConnection) conn.connection.implConnection).fetchTSWTZasTimestamp)
                            data.setNull(212);
                        else
                            data.setNull(211);
                        return;
                    }
                    tempStr = reader.readString(len);
                    if (((SQLServerImplConnection) conn.connection.implConnection).fetchTSWTZasTimestamp)
                        data.setNativeString(tempStr, 212);
                    else
                        data.setNativeString(tempStr, 211);
                    return;
                }

                // Here a 1-byte length of 0 means null, instead of the 2-byte marker.
                case 36:
                    if (!isPartLenDataType)
                        len = reader.readUnsignedInt8();

                    if (len != 0) {
                        rgb = new byte[len];
                        reader.getArrayOfBytes(rgb, 0, len);
                        data.setNativeBytes(rgb, 101);
                    }
                    else
                        data.setNull(101);

                    return;

                // The length byte picks the width: 1, 2 and 4 become integers, 8 a long, and
                // anything else, including 0, null.
                case 38:
                    switch (reader.readUnsignedInt8()) {
                        case 1:
                            data.setInteger(reader.readUnsignedInt8());
                            break;
                        case 2:
                            data.setInteger(reader.readInt16());
                            break;
                        case 4:
                            data.setInteger(reader.readInt32());
                            break;
                        case 8:
                            data.setLong(reader.readInt64());
                            break;
                        default:
                            data.setNull(4);
                    }
                    return;

                // The fixed-width types from here on read no length; the width comes from the type
                // byte.
                case 48:
                    data.setInteger(reader.readUnsignedInt8());
                    return;

                case 50:
                    data.setByte(reader.readInt8());
                    return;

                case 52:
                    data.setInteger(reader.readInt16());
                    return;

                case 56:
                    data.setInteger(reader.readInt32());
                    return;

                // Kept as 4 raw bytes tagged 103; case 61 keeps 8 raw bytes tagged 102.
                case 58:
                    rgb = new byte[4];
                    reader.getArrayOfBytes(rgb, 0, 4);
                    data.setNativeBytes(rgb, 103);
                    return;

                case 59:
                    data.setFloat(reader.readIEEE32BitFloat());
                    return;

                case 60: {
                    // Two 32-bit halves are given to UtilSmallDecimal together with the scale.
                    int one = reader.readInt32();
                    int two = reader.readInt32();
                    data.setSmallDecimal(new UtilSmallDecimal(one, two, scale));
                    return;
                }

                case 61:
                    rgb = new byte[8];
                    reader.getArrayOfBytes(rgb, 0, 8);
                    data.setNativeBytes(rgb, 102);
                    return;

                case 62:
                    data.setDouble(reader.readIEEE64BitDouble());
                    return;

                case 98: {
                        // 4-byte total length of the variant; 0 means null.
                        int variantLenInBytes = reader.readInt32();

                        if (variantLenInBytes == 0) {
                            data.setNull(10);
                            return;
                        }

                        // Shared 5-byte scratch array from getByteArray, filled only for character
                        // base types.
                        byte[] collationBytes = getByteArray(5);
                        UtilTransliterator baseTransliterator = null;
                        int maxLength = 0;
                        short scaleLength = 0;

                        // The base type byte, then the count of property bytes that follow it.
                        byte baseTDSType = reader.readInt8();
                        short basePropBytesLength = reader.readUnsignedInt8();

                        // Each case reads exactly the property bytes its base type carries; a
                        // varchar base has 7 (5 collation, 2 length), so a total of 12 leaves 12 -
                        // (2 + 7) = 3 bytes of text for the recursive call below.
                        switch (baseTDSType) {
                            case -91:
                            case -83:
                            case 37:
                            case 45:
                                // Binary base types carry a 2-byte maximum length, which becomes
                                // the padding precision for the inner value.
                                maxLength = reader.readUnsignedInt16();
                                break;

                            case -89:
                            case -81:
                            case -25:
                            case -17:
                            case 39:
                            case 47:
                                // Character base types carry 5 collation bytes, mapped to a
                                // code-page transliterator, and a 2-byte maximum length that is
                                // read and dropped.
                                reader.getArrayOfBytes(collationBytes, 0, 5);
                                baseTransliterator = conn.getTransliteratorForCodePage(conn.mapCollationToCodePage(collationBytes));
                                reader.readUnsignedInt16();
                                break;

                            case -15:
                            case 34:
                            case 35:
                            case 38:
                            case 55:
                            case 63:
                            case 98:
                            case 99:
                            case 104:
                            case 109:
                            case 110:
                            case 111:
                                // Types that cannot be nested in a variant are reported through
                                // UtilDebug.ElleFen_assert; no property bytes are read for them
                                // here.
                                UtilDebug.ElleFen_assert("Unexpected sql_variant type.", false);
                                break;

                            case 36:
                            case 48:
                            case 50:
                            case 52:
                            case 56:
                            case 58:
                            case 59:
                            case 60:
                            case 61:
                            case 62:
                            case 122:
                            case 127:
                                // Fixed-width base types are expected to carry no property bytes.
                                UtilDebug.ElleFen_assert("Unexpected sql_variant property", basePropBytesLength == 0);
                                break;

                            case 106:
                            case 108:
                                // Decimal base types carry precision and scale bytes, passed on as
                                // precision and scale.
                                maxLength = reader.readUnsignedInt8();
                                scaleLength = reader.readUnsignedInt8();
                                break;

                            default:
                                break;
                        }

                        // The value length excludes the base type and property length bytes.
                        getReturnedValue(jdbcType, data, baseTDSType, baseTransliterator, maxLength, scaleLength, true,
                                variantLenInBytes - (2 + basePropBytesLength));
                        // The inner value has been decoded into the same data object, so nothing
                        // is left to do here.
                        return;
                    }

                // A length byte of 0 means null; otherwise one data byte follows.
                case 104:
                    if (reader.readInt8() != 0)
                        data.setByte(reader.readInt8());
                    else
                        data.setNull(1);

                    return;

                case 106:
                case 108: {
                    if (!isPartLenDataType)
                        len = reader.readUnsignedInt8();

                    // A length of 0 means null; otherwise the length includes the sign byte.
                    if (!isPartLenDataType && len == 0) {
                        data.setNull(8);
                        return;
                    }

                    // First byte is the sign, the rest is the value, least significant byte first.
                    short sign = reader.readUnsignedInt8();

                    // Only the magnitude bytes remain, least significant first; a sign byte of 0
                    // makes the value negative.
                    len = len - 1;
                    // getByteArray reuses one array per size up to 16, so this array is shared
                    // with other decodes of the same size.
                    rgb = getByteArray(len);
                    reader.getArrayOfBytes(rgb, 0, len);

                    // For jdbcType 10 the value goes straight to text through
                    // convertNativeDecimalToString.
                    if (jdbcType == 10) {
                        data.setString(convertNativeDecimalToString(rgb, len, sign, scale));
                    }
                    else {
                        // Precision above 18 goes through BigInteger, which needs the magnitude
                        // with the most significant byte first.
                        if (precision > 18) {
                            // Byte-reverse it.
                            int max = len / 2 - 1;
                            int byteMax = len - 1;

                            // Swaps pairs from both ends in place; for 5 bytes max is 1, so
                            // positions 0 and 4 and then 1 and 3 swap while position 2 stays.
                            for (int loop = max; loop >= 0; loop--) {
                                byte temprgb = rgb[byteMax - loop];

                                rgb[byteMax - loop] = rgb[loop];
                                rgb[loop] = temprgb;
                            }

                            // For example, little-endian 0x39 0x30 0x00 0x00 reverses to 0x00 0x00
                            // 0x30 0x39, magnitude 12345, which with scale 2 gives 123.45.
                            BigInteger bigInt = new BigInteger(sign == 0 ? -1 : 1, rgb);
                            BigDecimal bigDecimal = new BigDecimal(bigInt, scale);

                            data.setBigDecimal(bigDecimal);
                        }
                        else {
                            // Precision up to 18 keeps the little-endian array and hands it to
                            // UtilSmallDecimal with the sign.
                            UtilSmallDecimal tempDecimal = new UtilSmallDecimal(rgb, sign == 0 ? -1 : 1, scale);

                            data.setSmallDecimal(tempDecimal);
                        }
                    }

                    return;
                }

                case 109: {
                    // Width byte: 4 reads a float, 8 a double, and anything else gives null.
                    short b = reader.readUnsignedInt8();

                    switch (b) {
                        case 4:
                            data.setFloat(reader.readIEEE32BitFloat());
                            break;
                        case 8:
                            data.setDouble(reader.readIEEE64BitDouble());
                            break;
                        default:
                            data.setNull(6);
                    }
                    return;
                }

                case 110: {
                        // Width 8 is read as two 32-bit halves, other non-zero widths pass their
                        // raw bytes to UtilSmallDecimal, and 0 gives null.
                        short b = reader.readUnsignedInt8();

                        if (b != 0) {
                            if (b == 8) {
                                int one = reader.readInt32();
                                int two = reader.readInt32();
                                data.setSmallDecimal(new UtilSmallDecimal(one, two, scale));
                            }
                            else {
                                rgb = getByteArray(b);
                                reader.getArrayOfBytes(rgb, 0, b);
                                data.setSmallDecimal(new UtilSmallDecimal(rgb, scale));
                            }
                        }
                        else
                            data.setNull(21);

                        return;
                    }

                case 111: {
                    // Width 4 gets tag 103 and other widths 102; for width 0 the test b == 4
                    // fails, so the null is tagged 102.
                    short b = reader.readUnsignedInt8();

                    if (b != 0) {
                        rgb = new byte[b];
                        reader.getArrayOfBytes(rgb, 0, b);

                        if (b == 4)
                            data.setNativeBytes(rgb, 103);
                        else
                            data.setNativeBytes(rgb, 102);
                    }
                    else {
                        if (b == 4)
                            data.setNull(103);
                        else
                            data.setNull(102);
                    }
                    return;
                }

                case 122:
                    rgb = getByteArray(4);
                    reader.getArrayOfBytes(rgb, 0, 4);
                    data.setSmallDecimal(new UtilSmallDecimal(rgb, scale));
                    return;

                case 127:
                    data.setLong(reader.readInt64());
                    return;

                // Any other type byte fails with error 7005 naming the type.
                default:
                    String[] args = {getNameOfUnhandledDataType(type)};
                    throw conn.exceptions.getException(7005, args, "08006");
            }
        }
        catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }

    }

    final void processOrderToken() throws UtilException, SQLException {
        // The ORDER token's body is skipped by its 2-byte length.
        int size = reader.readUnsignedInt16();
        reader.readAndDiscardBytes(size);
    }

    /**
     * Builds the column descriptions for a COLMETADATA token or, when tokenType is -120, for an
     * ALTMETADATA compute result. Each column is read field by field in wire order, and the type
     * byte decides which length, precision, collation and table-name fields follow, so a new type
     * has to appear in every switch below. Regular metadata is followed by a read of the extended
     * metadata tokens.
     */
    final void processColMetaData(byte tokenType) throws UtilException, SQLException {
        // A new result starts: result type 2, no rows fetched, and the end of the rows not yet
        // reached.
        lastRowReturned = false;
        resultType = 2;
        numRowsFetchedFromResultSet = 0;

        int columnCount = reader.readUnsignedInt16();

        // A count of 65535 means no metadata; the previous column arrays stay current.
        if (columnCount == 65535)
        {
            // No column metadata.
            return;
        }

        Integer computeId;
        boolean isComputeToken = (tokenType == -120);
        if (isComputeToken)
        {
            // The compute id keys this column set; the list of by-columns (a count byte, then 2
            // bytes each) is skipped.
            computeId = new Integer(reader.readUnsignedInt16());
            // Skip the by-columns.
            short numByCols = reader.readUnsignedInt8();
            for (int i = 0; i < numByCols; i++) {
                reader.readUnsignedInt16();
            }
        }
        else
            computeId = new Integer(0);

        // Regular metadata uses key 0, so it replaces the previous regular column set; a compute
        // set replaces any set with the same id.
        currentBaseColumns = new BaseColumns();
        baseColumnSets.put(computeId, currentBaseColumns);

        currentNativeColumns = new SQLServerColumn[columnCount];
        currentBaseColumns.setColumnArray(currentNativeColumns);
        nativeColumnsSets.put(computeId, currentNativeColumns);

        for (int loop = 0; loop < columnCount; loop++) {
            short numDecPart = 0;
            short decLen = 0;
            int length = 0;
            short computeOperator = 0;
            int computeOperand = 0;

            SQLServerColumn column = new SQLServerColumn(conn.connection);

            if (isComputeToken) {
                // Compute columns begin with an operator byte and a 2-byte operand, which are used
                // to name columns that arrive without a name.
                computeOperator = reader.readUnsignedInt8();
                computeOperand = reader.readUnsignedInt16();
            }

            int userType;
            // The user type takes 4 bytes on TDS versions above 2 and 2 bytes before; only the
            // value 80 is used, to name a binary column timestamp.
            if (conn.getTDSVersion() > 2) {
                userType = reader.readInt32();
            }
            else {
                userType = reader.readUnsignedInt16();
            }

            // Flag bits read below: 1 nullable, 2 case-sensitive, 0x10 identity, 0x4 and 0x8
            // writability.
            int readFlags = reader.readUnsignedInt16();
            byte typeId = reader.readInt8();
            column.TDSType = typeId;

            // The width of the length field depends on the type: 2 bytes for the variable
            // character and binary types, 4 for text, image and ntext, 1 for the nullable fixed
            // types, 4 less 9 for sql_variant, and none for fixed-width types.
            switch (typeId) {
                case -91:
                case -89:
                case -83:
                case -81:
                case -25:
                case -17:
                    length = reader.readUnsignedInt16();
                    break;

                case 34:
                case 35:
                case 99:
                    length = (int) reader.readUnsignedInt32();
                    break;

                case 36:
                case 38:
                case 104:
                case 106:
                case 108:
                case 109:
                case 110:
                case 111:
                    length = reader.readUnsignedInt8();
                    break;

                case 98:
                    length = (int) reader.readUnsignedInt32() - 9;
                    break;

                default:
                    break;
            }

            // Decimal and numeric add precision and scale bytes.
            if ((typeId == 106) || (typeId == 108)) {
                numDecPart = reader.readUnsignedInt8();
                decLen = reader.readUnsignedInt8();
            }

            // Read the collation of character columns.
            if (conn.getTDSVersion() >= 2) {
                // Non-Unicode character types map their 5 collation bytes to a code-page
                // transliterator; Unicode types skip the bytes and use conn's Unicode
                // transliterator.
                byte collationBytes[] = getByteArray(5);

                switch (typeId) {
                    case -89:
                    case -81:
                    case 35:
                        reader.getArrayOfBytes(collationBytes, 0, 5);
                        column.nonUnicodeCharTransliterator = conn.getTransliteratorForCodePage(conn.mapCollationToCodePage(collationBytes));
                        column.transliterator = column.nonUnicodeCharTransliterator;
                        break;

                    case -25:
                    case -17:
                    case 99:
                        reader.getArrayOfBytes(collationBytes, 0, 5);
                        column.transliterator = conn.unicodeTransliterator;
                        break;
                    default:
                        break;
                }
            }
            else
            {
                // No collation is sent; use the connection's transliterator.
                if (typeId == -81 || typeId == -89 || typeId == 35) {
                    column.nonUnicodeCharTransliterator = conn.nonUnicodeTransliterator;
                    column.transliterator = conn.nonUnicodeTransliterator;
                }
            }

            // Table name of text, ntext and image columns.
            if ((typeId == 35) || (typeId == 99) || (typeId == 34)) {
                // On TDS versions above 2 the name has 1 to 3 parts, each behind a 2-byte
                // character count, filled from the table name backwards; a part count outside 1 to
                // 3 reads nothing more.
                if (conn.getTDSVersion() > 2) {
                    byte numParts = reader.readInt8();
                    if (numParts == 1) {
                        int numBytes = reader.readUnsignedInt16() * 2;
                        column.tableName = reader.readString(numBytes);
                    }
                    else if (numParts == 2) {
                        int numBytes = reader.readUnsignedInt16() * 2;
                        column.schemaName = reader.readString(numBytes);

                        numBytes = reader.readUnsignedInt16() * 2;
                        column.tableName = reader.readString(numBytes);
                    }
                    else if (numParts == 3) {
                        int numBytes = reader.readUnsignedInt16() * 2;
                        column.catalogName = reader.readString(numBytes);

                        numBytes = reader.readUnsignedInt16() * 2;
                        column.schemaName = reader.readString(numBytes);

                        numBytes = reader.readUnsignedInt16() * 2;
                        column.tableName = reader.readString(numBytes);
                    }
                }
                else {
                    // Earlier versions send a single name; a name containing a dot is read but not
                    // stored.
                    String tmpName = reader.readString(reader.readUnsignedInt16() * 2);

                    if (tmpName.indexOf('.') == -1)
                        column.tableName = tmpName;
                }
            }

            // Skip the schema information of an xml column.
            if (typeId == -15 && reader.readInt8() == 1) {
                // Two names with 1-byte character counts and one with a 2-byte count are read and
                // dropped.
                reader.readString(2 * reader.readInt8());
                reader.readString(2 * reader.readInt8());
                reader.readString(2 * reader.readUnsignedInt16());
            }

            // 1-byte character count, doubled to give bytes.
            column.name = reader.readString(reader.readUnsignedInt8() * 2);

            // Unnamed compute columns get a generated name, such as Sum(price) or sum.
            if ((column.name.length() == 0) && isComputeToken)
                column.name = getComputeColumnName(computeOperator, computeOperand);

            column.label = column.name;

            switch (column.TDSType) {
                case -91:
                    // A length of 65535 marks the max form: the column becomes partially
                    // length-prefixed and its TDSType is rewritten, so both row reading and the
                    // long-column flag set at the end treat it as image.
                    if (length == 65535) {
                        column.displaySize = Integer.MAX_VALUE;
                        column.precision = Integer.MAX_VALUE;
                        column.isSigned = false;
                        column.isSearchable = 1;
                        column.setType(-4);
                        column.typeName = new String("varbinary(max)");
                        column.isPartLenDataType = true;
                        column.TDSType = 34;    // handled like image
                    }
                    else {
                        column.precision = length;
                        // Display size is twice the byte length.
                        column.displaySize = column.precision * 2;
                        column.isSearchable = 4;
                        column.isSigned = false;
                        column.setType(-3);
                        column.typeName = new String("varbinary");
                    }
                    break;

                case -89:
                    // The max form is rewritten to type 35, so it is read as text.
                    if (length == 65535) {
                        column.displaySize = Integer.MAX_VALUE;
                        column.precision = Integer.MAX_VALUE;
                        column.isSigned = false;
                        column.isSearchable = 4;
                        column.setType(-1);
                        column.baseDataType = 18;
                        column.typeName = new String("varchar(max)");
                        column.isPartLenDataType = true;
                        column.TDSType = 35;    // handled like text
                    }
                    else {
                        column.displaySize = length;
                        column.precision = length;
                        column.isSearchable = 4;
                        column.isSigned = false;
                        column.setType(12);
                        column.typeName = new String("varchar");
                    }
                    break;

                case -83:
                    column.precision = length;
                    column.displaySize = column.precision * 2;
                    column.isSearchable = 4;
                    column.isSigned = false;
                    column.setType(-2);
                    // User type 80 only changes the name to timestamp; decoding stays that of
                    // binary.
                    if (userType == 80)
                        column.typeName = new String("timestamp");
                    else
                        column.typeName = new String("binary");
                    break;

                case -81:
                    column.displaySize = length;
                    column.precision = length;
                    column.isSearchable = 4;
                    column.isSigned = false;
                    column.setType(1);
                    column.typeName = new String("char");
                    break;

                case -25:
                    // The max form is rewritten to type 99 and read as ntext; here and for the
                    // other Unicode types, getUseJDBC3Types chooses between two type codes.
                    if (length == 65535) {
                        column.displaySize = 1073741823;
                        column.precision = 1073741823;
                        column.isSigned = false;
                        column.isSearchable = 4;
                        if (conn.connection.getUseJDBC3Types())
                            column.setType(-1);
                        else
                            column.setType(-16);
                        column.typeName = new String("nvarchar(max)");
                        column.isPartLenDataType = true;
                        column.TDSType = 99;    // handled like ntext
                    }
                    else {
                        // The length counts bytes, two per character, so a length of 100 gives 50.
                        column.displaySize = length / 2;
                        column.precision = length / 2;
                        column.isSearchable = 4;
                        column.isSigned = false;
                        if (conn.connection.getUseJDBC3Types())
                            column.setType(12);
                        else
                            column.setType(-9);
                        column.typeName = new String("nvarchar");
                    }
                    break;

                case -17:
                    column.displaySize = length / 2;
                    column.precision = length / 2;
                    column.isSearchable = 4;
                    column.isSigned = false;
                    if (conn.connection.getUseJDBC3Types())
                        column.setType(1);
                    else
                        column.setType(-15);
                    column.typeName = new String("nchar");
                    break;

                case -15: {
                    // The type code and sizes come from the connection's xmlDescribeType; xml
                    // values are always read with partial length prefixes.
                    short xmlDescribeType = ((SQLServerImplConnection) conn.connection.implConnection).xmlDescribeType;
                    column.isSigned = false;
                    column.isSearchable = 1;
                    column.typeName = new String("xml");
                    column.setType(xmlDescribeType);
                    switch (xmlDescribeType) {
                        case -4:
                        case 2009:
                            column.displaySize = Integer.MAX_VALUE;
                            column.precision = Integer.MAX_VALUE;
                            break;
                        case -1:
                            column.displaySize = 1073741823;
                            column.precision = 1073741823;
                            break;
                        default:
                            break;
                    }
                    column.isPartLenDataType = true;
                    break;
                }

                case 34:
                    column.displaySize = length;
                    column.precision = length;
                    column.isSigned = false;
                    column.isSearchable = 1;
                    column.setType(-4);
                    column.typeName = new String("image");
                    break;

                case 35:
                    column.displaySize = length;
                    column.precision = length;
                    column.isSigned = false;
                    column.isSearchable = 4;
                    column.setType(-1);
                    column.baseDataType = 18;
                    column.typeName = new String("text");
                    break;

                case 36:
                    column.displaySize = 36;
                    column.precision = 36;
                    column.isSearchable = 4;
                    column.isSigned = false;
                    column.setType(1);
                    column.typeName = new String("uniqueidentifier");
                    break;

                case 38:
                    column.isSearchable = 4;

                    // The length byte picks the integer name; any other length is reported through
                    // UtilDebug.ElleFen_assert and leaves name and type unset.
                    if (length == 1) {
                        column.typeName = new String("tinyint");
                        column.setType(-6);
                        column.displaySize = 3;
                        column.isSigned = false;
                    }
                    else if (length == 2) {
                        column.typeName = new String("smallint");
                        column.setType(5);
                    }
                    else if (length == 4) {
                        column.typeName = new String("int");
                        column.setType(4);
                    }
                    else if (length == 8) {
                        column.typeName = new String("bigint");
                        column.setType(-5);
                    }
                    else {
                        UtilDebug.ElleFen_assert("Unexpected integer length returned", false);
                    }
                    break;

                case 48:
                    column.isSearchable = 4;
                    column.setType(-6);
                    column.typeName = new String("tinyint");
                    break;

                case 50:
                case 104:
                    column.isSearchable = 4;
                    column.isSigned = false;
                    column.setType(-7);
                    column.typeName = new String("bit");
                    break;

                case 52:
                    column.isSearchable = 4;
                    column.setType(5);
                    column.typeName = new String("smallint");
                    break;

                case 56:
                    column.isSearchable = 4;
                    column.setType(4);
                    column.typeName = new String("int");
                    break;

                case 58:
                    column.isSearchable = 4;
                    column.isSigned = false;
                    column.typeName = new String("smalldatetime");
                    column.setType(93);
                    column.displaySize = 16;
                    column.precision = 16;
                    column.scale = 3;
                    break;

                case 59:
                    column.isSearchable = 4;
                    column.typeName = new String("real");
                    column.setType(7);
                    break;

                case 60:
                    column.scale = 4;
                    column.isCurrency = true;
                    column.isSearchable = 4;
                    column.setType(3);
                    column.typeName = new String("money");
                    column.displaySize = 21;
                    column.precision = 19;
                    break;

                case 61:
                    column.isSearchable = 4;
                    column.isSigned = false;
                    column.typeName = new String("datetime");
                    column.setType(93);
                    column.displaySize = 23;
                    column.precision = 23;
                    column.scale = 3;
                    break;

                case 62:
                    column.isSearchable = 4;
                    column.typeName = new String("float");
                    column.setType(6);
                    break;

                // Display size comes from the variant's adjusted length; precision is 0.
                case 98:
                    column.displaySize = length;
                    column.precision = 0;
                    column.isSigned = false;
                    column.isSearchable = 4;
                    column.setType(12);
                    column.typeName = new String("sql_variant");
                    break;

                case 99:
                    column.displaySize = length / 2;
                    column.precision = length / 2;
                    column.isSigned = false;
                    column.isSearchable = 4;
                    if (conn.connection.getUseJDBC3Types())
                        column.setType(-1);
                    else
                        column.setType(-16);
                    column.typeName = new String("ntext");
                    break;

                case 106:
                case 108:
                    // Precision 5 with scale 5 gives 5 + 2 + 1 = 8, enough for -0.12345.
                    column.precision = numDecPart;
                    column.displaySize = column.precision + 2;  // plus a sign and a decimal point
                    column.scale = decLen;

                    if (column.precision == column.scale)
                        column.displaySize++;            // room for the leading 0

                    column.isSearchable = 4;

                    // Type 108 is named numeric and 106 decimal; both are decoded the same way.
                    if (column.TDSType == 108) {
                        column.setType(2);
                        column.typeName = new String("numeric");
                    }
                    else {
                        column.setType(3);
                        column.typeName = new String("decimal");
                    }
                    break;

                case 109:
                    column.isSearchable = 4;
                    // Width 4 or 8 picks the name; other widths leave name and type unset.
                    if (length == 4) {
                        column.typeName = new String("real");
                        column.setType(7);
                    }
                    else if (length == 8) {
                        column.typeName = new String("float");
                        column.setType(6);
                    }
                    break;

                case 110:
                    column.scale = 4;
                    column.isCurrency = true;
                    column.isSearchable = 4;
                    column.setType(3);
                    // Width 4 is smallmoney and 8 is money; scale 4 applies to both.
                    if (length == 4) {
                        column.typeName = new String("smallmoney");
                        column.displaySize = 12;
                        column.precision = 10;
                    }
                    else if (length == 8) {
                        column.typeName = new String("money");
                        column.displaySize = 21;
                        column.precision = 19;
                    }
                    break;

                case 111:
                    column.isSearchable = 4;
                    column.isSigned = false;
                    column.setType(93);
                    if (length == 4) {
                        column.typeName = new String("smalldatetime");
                        column.displaySize = 16;
                        column.precision = 16;
                        column.scale = 0;
                    }
                    else if (length == 8) {
                        column.typeName = new String("datetime");
                        column.displaySize = 23;
                        column.precision = 23;
                        column.scale = 3;
                    }
                    break;

                case 122:
                    column.scale = 4;
                    column.isCurrency = true;
                    column.isSearchable = 4;
                    column.setType(3);
                    column.typeName = new String("smallmoney");
                    column.displaySize = 12;
                    column.precision = 10;
                    break;

                case 127:
                    column.isSearchable = 4;
                    column.setType(-5);
                    column.typeName = new String("bigint");
                    break;

                // An unknown type byte stops the metadata read with error 7005.
                default:
                    String[] args = {getNameOfUnhandledDataType(column.TDSType)};
                    throw conn.exceptions.getException(7005, args, "08006");
            }

            if ((readFlags & 1) == 0)
                column.isNullable = 0;
            else
                column.isNullable = 1;

            // Identity columns get " identity" appended to the type name, for example int
            // identity.
            if ((readFlags & 0x10) == 0)
                column.isAutoIncrement = false;
            else {
                column.isAutoIncrement = true;
                column.typeName += " identity";      // Add identity to the datatype name
            }

            if ((readFlags & 2) == 0)
                column.isCaseSensitive = false;
            else
                column.isCaseSensitive = true;

            column.isDefinitelyWritable = false;

            // Bits 0x4 and 0x8 give writability: neither set means read-only, either one alone
            // means writable, and both set is reported as unexpected.
            switch (readFlags & 0xc) {
                case 0:
                    column.isReadOnly = true;
                    column.isWritable = false;
                    break;
                case 4:
                    column.isReadOnly = false;
                    column.isWritable = true;
                    break;
                case 8:
                    column.isReadOnly = false;
                    column.isWritable = true;
                    break;
                default:
                    UtilDebug.ElleFen_assert("Unexpected read flags", false);
                    break;
            }

            // Long columns, including the max forms rewritten above, get the cache, stream or skip
            // handling of getColumnDataForRow.
            if ((column.TDSType == 35) || (column.TDSType == 99) || (column.TDSType == 34) || (column.TDSType == -15))
                column.isLongColumn = true;

            currentBaseColumns.add(column);
            currentNativeColumns[loop] = column;
        }

        // After ALTMETADATA the regular set must stay current, because getExtendedMetaData goes on
        // to apply COLINFO to currentNativeColumns; regular metadata reads its extended metadata
        // first and then makes key 0 current again.
        if (isComputeToken) {
            // Switch back to the regular column descriptions.
            switchColumnDescriptions(new Integer(0));
        }
        else {
            getExtendedMetaData();
            switchColumnDescriptions(computeId);
        }

    }

    final void processTabName() throws UtilException, SQLException {
        // tabNameLen is the token's byte length; it is counted down by the bytes each entry uses
        // until it reaches 0 or less.
        int tabNameLen = reader.readUnsignedInt16();

        while (tabNameLen > 0) {
            SQLServerTableName ttableName = new SQLServerTableName();
            if (conn.getTDSVersion() > 2) {
                int bytesCount = 0;
                byte numParts = reader.readInt8();
                if (numParts == 1) {
                    int numBytes = reader.readUnsignedInt16() * 2;
                    ttableName.tableName = reader.readString(numBytes);
                    // Each part uses its 2-byte count plus two bytes per character, and the
                    // part-count byte adds one more, so a single part T1 uses 2 + 4 + 1 = 7 bytes.
                    bytesCount = bytesCount + numBytes + 2; // plus the length field
                }
                else if (numParts == 2) {
                    int numBytes = reader.readUnsignedInt16() * 2;
                    ttableName.schemaName = reader.readString(numBytes);
                    bytesCount = bytesCount + numBytes + 2;

                    numBytes = reader.readUnsignedInt16() * 2;
                    ttableName.tableName = reader.readString(numBytes);
                    bytesCount = bytesCount + numBytes + 2;
                }
                else if (numParts == 3) {
                    int numBytes = reader.readUnsignedInt16() * 2;
                    ttableName.catalogName = reader.readString(numBytes);
                    bytesCount = bytesCount + numBytes + 2;

                    numBytes = reader.readUnsignedInt16() * 2;
                    ttableName.schemaName = reader.readString(numBytes);
                    bytesCount = bytesCount + numBytes + 2;

                    numBytes = reader.readUnsignedInt16() * 2;
                    ttableName.tableName = reader.readString(numBytes);
                    bytesCount = bytesCount + numBytes + 2;
                }
                // An entry is added even for a part count outside 1 to 3, which subtracts only the
                // count byte.
                tableNames.addElement(ttableName);
                // plus the number of parts byte
                tabNameLen -= (bytesCount + 1);
            }
            else {
                // Earlier versions send one name per entry; a dotted name leaves tableName empty,
                // but the entry is still added so COLINFO indices line up.
                int bytesCount = reader.readUnsignedInt16() * 2;

                if (bytesCount > 0) {
                    String tmpName = reader.readString(bytesCount);

                    if (tmpName.indexOf('.') == -1)
                        ttableName.tableName = tmpName;
                }

                tableNames.addElement(ttableName);
                tabNameLen -= (bytesCount + 2);	// plus the length field
            }
        }
    }

    final void processColInfo() throws UtilException, SQLException {
        short flags;
        // The token length is not used; one entry is read per current column, in column order.
        reader.readUnsignedInt16();     // length

        for (int ii = 1; ii <= currentNativeColumns.length; ii++) {
            reader.readUnsignedInt8();  // Skip colNum.

            BaseColumn col = (BaseColumn) currentNativeColumns[ii - 1];

            // tableNum is a 1-based index into tableNames; 0, or a number past the end of the
            // list, leaves the column's names as they are.
            short tableNum = reader.readUnsignedInt8();

            if (tableNum != 0) {
                if (tableNum <= tableNames.size()) {
                    SQLServerTableName ttableName = (SQLServerTableName) tableNames.elementAt(tableNum - 1);

                    col.catalogName = ttableName.catalogName;
                    col.schemaName = ttableName.schemaName;
                    col.tableName = ttableName.tableName;
                }
            }

            flags = reader.readUnsignedInt8();

            // Flag 0x10 marks hidden columns and 0x08 key columns; this method only sets these
            // flags, never clears them.
            if ((flags & 0x10) != 0)
                col.isHidden = true;

            if ((flags & 8) != 0)
                col.isKey = true;

            // Flag 0x20 means a base column name follows, which is skipped.
            if ((flags & 0x20) != 0)
                reader.readString(reader.readUnsignedInt8() * 2);   // skip the base column name
        }

        // Reset the column info
        currentBaseColumns.resetCount();

    }

    final void processAltRow() throws UtilException, SQLException {
        int computeId;

        // An ALTROW is valid here only after getRow has ended the previous rowset on it (state
        // END_PREVIOUS); otherwise error 7004 is thrown.
        if (altRowState == ALTROW_END_PREVIOUS) {
            computeId = reader.readUnsignedInt16();

            // Switch to the column descriptions of this compute id.
            switchColumnDescriptions(new Integer(computeId));

            resultType = 2;

            // Push back the compute id and the ALTROW token for getRow().
            reader.pushUnsignedInt16(computeId);
            reader.pushByte((byte) -45);

            // Pushed back in reverse, so getRow reads the token, sees START_RESULT, then reads the
            // compute id and returns the row.
            altRowState = ALTROW_START_RESULT;
        }
        else
        {
            String[] args = {getNameForTokenType((byte) -45)};
            throw conn.exceptions.getException(7004, args, "08006");
        }

    }

    final void processRow() throws UtilException, SQLException {
        // A regular row always uses the key 0 column set, even after compute rows.
        switchColumnDescriptions(new Integer(0));
        lastRowReturned = false;
        resultType = 2;
        numRowsFetchedFromResultSet = 0;
        reader.pushByte((byte) -47);       // push back the ROW token for getRow()
        // Ends any hand-over to compute rows.
        altRowState = ALTROW_NONE;
    }

    private void switchColumnDescriptions(Integer computeID) {
        // An id with no stored set makes both current views null.
        currentBaseColumns = (BaseColumns) baseColumnSets.get(computeID);
        currentNativeColumns = (SQLServerColumn[]) nativeColumnsSets.get(computeID);
    }


    public final SQLServerColumn getColumnDataForRow(int ordinal, int desiredType) throws SQLException {
        // Uses the connection-wide cache limit for long values.
        return getColumnDataForRow(ordinal, desiredType, conn.maxMemoryPerLongDataCache);
    }

    // Reads the column data of the current row up to the given ordinal (0 reads the rest of the row).
    public final SQLServerColumn getColumnDataForRow(int ordinal, int desiredType, int maxMemoryPerLongDataCache) throws SQLException {
        // ordinal is 1-based; desiredType steers how the requested column is decoded or which kind
        // of stream it gets. Values must be read in order, so asking for column n also reads every
        // unread column before it.
        int lastColumnToCache;

        // Columns already read are returned as they are, without touching the stream.
        if ((ordinal > 0) && (ordinal <= lastColumnProcessedForCurrentRow))
            return(currentNativeColumns[ordinal - 1]);

        int colLen = currentNativeColumns.length;
        // With 5 columns and 2 already read, ordinal 4 reads columns 3 and 4 and returns column 4,
        // while ordinal 0 or 9 reads columns 3 to 5.
        lastColumnToCache = ordinal == 0 ? colLen : ordinal;
        if ((lastColumnToCache > colLen))
            lastColumnToCache = colLen;


        SQLServerColumn column = null;

        for (int i = lastColumnProcessedForCurrentRow + 1; i <= lastColumnToCache; i++) {
            column = currentNativeColumns[i - 1];

            if (column.isLongColumn) {
                // Without partial lengths, a text pointer, a timestamp and a 4-byte length come
                // before the data.
                if (!column.isPartLenDataType)
                {
                   try
                   {
                    // if a long column is to be fetched, release the cached value
                    BaseData data = column.data;
                    // A previously cached value is dropped only when the column asks for it; the
                    // cached flag is reset either way.
                    if (column.releaseLongDataAtNextFetch == true) {
                        column.longData = null;
                    }
                    column.longDataCached = false;
                    short textPtrLen = reader.readUnsignedInt8();

                    // A text pointer length of 0 means null, with no further bytes.
                    if (textPtrLen == 0) {
                        data.setNull(0);
                    }
                    else {
                        reader.readAndDiscardBytes(textPtrLen + 8);  // text pointer and timestamp
                        int numBytes = reader.readInt32();
                        // -1 skips, 0 streams and a positive value caches up to that many bytes.
                        // Draining (ordinal 0) skips; a positive limit caches every long column; a
                        // column before the requested one is cached up to 2,097,152 bytes only
                        // after out-of-order access, else skipped; the requested column is
                        // streamed, except that desiredType 19 or 20 caches 2048 bytes.
                        int bytesToCache;

                        // -1: skip the data, 0: stream it, > 0: cache it
                        if (ordinal == 0)
                        {
                           bytesToCache = -1;
                        }
                        else if (maxMemoryPerLongDataCache > 0)
                        {
                            bytesToCache = maxMemoryPerLongDataCache;
                        }
                        else if (i != ordinal)
                        {
                            if (internalOutOfOrderAccessPerformed())
                            {
                                bytesToCache = 2097152;
                            }
                            else
                            {
                               bytesToCache = -1;
                            }
                        }
                        else
                        {
                          if ((desiredType != 19) && (desiredType != 20))
                            bytesToCache = 0;
                          else
                            bytesToCache = 2048;
                        }


                        if (bytesToCache == -1)
                        {
                            // Skipped values read as null.
                            data.setNull(0);
                            reader.readAndDiscardBytes(numBytes);
                        }
                        else if (bytesToCache > 0)
                        {
                            UtilTransliterator reader2ASCIIConverter = null;

                            // Text is decoded through the column's transliterator while the reader
                            // is switched to the Unicode one; ntext uses the reader's current
                            // transliterator; image gets no converter and is copied as raw bytes.
                            switch (column.TDSType) {
                                case 35:
                                    reader2ASCIIConverter = column.nonUnicodeCharTransliterator;
                                    reader.transliterator = conn.unicodeTransliterator;
                                    break;

                               case 99:
                                  reader2ASCIIConverter = reader.transliterator;
                                  break;

                                default:
                                    break;
                            }

                           column.cacheLongData(bytesToCache, reader, numBytes, reader2ASCIIConverter, true, false,
                              conn.exceptions, this);
                        }
                        else {
                            // Stream the data directly.
                            switch (column.TDSType) {
                                // These streams read from the reader itself for numBytes bytes;
                                // false marks a value without partial length prefixes.
                                case 34:
                                    data.setBinaryStream(reader.getInputStream(numBytes, false));
                                    break;

                                case 35:
                                    // The column's transliterator is in place only while the
                                    // stream is created, and the reader goes back to the Unicode
                                    // one afterwards. desiredType 15 gets an ASCII stream and
                                    // anything else a character reader.
                                    reader.transliterator = column.nonUnicodeCharTransliterator;
                                    if (desiredType == 15)
                                        data.setASCIIStream(reader.getAsciiStream(numBytes, false));
                                    else
                                        data.setCharacterStreamReader(reader.getReader(numBytes, false));
                                    reader.transliterator = conn.unicodeTransliterator;
                                    break;

                               case 99:
                                    data.setCharacterStreamReader(reader.getReader(numBytes, false));
                                    break;

                                default:
                                    break;
                            }
                        }

                    }
                   }
                   catch (UtilException e)
                   {
                           throw conn.exceptions.getException(e);
                   }

                }
                 else  // partially length-prefixed (chunked) data
                 {
                   try
                   {
                    // if a long column is to be fetched, release the cached value
                    BaseData data = column.data;
                    if (column.releaseLongDataAtNextFetch == true) {
                        column.longData = null;
                    }
                    column.longDataCached = false;
                    // Partial-length values start with an 8-byte total length; -1 means null.
                    long numBytes = reader.readInt64();
                    if (numBytes == -1L) {
                        data.setNull(0);
                    }
                    else {
                        // The choice follows the rules above, except that the cache limit comes
                        // from conn.maxMemoryPerLongDataCache instead of the parameter.
                        int bytesToCache;

                        if (ordinal == 0)
                        {
                           bytesToCache = -1;
                        }
                        else if (conn.maxMemoryPerLongDataCache > 0)
                        {
                            bytesToCache = conn.maxMemoryPerLongDataCache;
                        }
                        else if (i != ordinal)
                        {
                            if (internalOutOfOrderAccessPerformed())
                            {
                                bytesToCache = 2097152;
                            }
                            else
                            {
                               bytesToCache = -1;
                            }
                        }
                        else
                        {
                          if ((desiredType != 19) && (desiredType != 20))
                            bytesToCache = 0;
                          else
                            bytesToCache = 2048;
                        }

                        // Streaming and the caching of character values go through the reader's
                        // own partial-length handling with the total length; skipping, and caching
                        // of image or of xml described as -4, walk the chunks here.
                        if (bytesToCache != -1 && (bytesToCache <= 0 || column.TDSType != 34 && (column.TDSType != -15
                                || ((SQLServerImplConnection) conn.connection.implConnection).xmlDescribeType != -4)))
                        {
                            if (bytesToCache > 0)
                            {
                                UtilTransliterator reader2ASCIIConverter = null;
                                // xml and ntext use the reader's current transliterator; text uses
                                // the column's, with the reader switched to Unicode.
                                switch (column.TDSType)
                                {
                                case -15:
                                case 99:
                                   reader2ASCIIConverter = reader.transliterator;
                                   break;

                                case 35:
                                   reader2ASCIIConverter = column.nonUnicodeCharTransliterator;
                                   reader.transliterator = conn.unicodeTransliterator;
                                   break;

                                default:
                                   break;
                                }
                                column.cacheLongData(bytesToCache, reader, (int)numBytes, reader2ASCIIConverter, true, true,
                                        conn.exceptions, this);
                            }
                        }
                        else
                        {
                            // Read the data chunk by chunk, skipping or caching each chunk.
                            boolean isFirstChunk = true;
                            // Chunks are a 4-byte length followed by data, ending with a length of
                            // 0; chunks of 8000 and 500 bytes give two cacheLongData calls, the
                            // first flagged as the first chunk.
                            int chunkLen = reader.readInt32();
                            // An empty value still passes through cacheLongData once, so a cache
                            // exists for it.
                            if (chunkLen == 0 && bytesToCache > 0)
                            {
                                column.cacheLongData(bytesToCache, reader, chunkLen, null, isFirstChunk, false,
                                        conn.exceptions, this);
                            }
                            for (; chunkLen != 0; chunkLen = reader.readInt32())
                            {
                                if (bytesToCache == -1)
                                    reader.readAndDiscardBytes(chunkLen);
                                else if (bytesToCache > 0)
                                    column.cacheLongData(bytesToCache, reader, chunkLen, null, isFirstChunk, false,
                                            conn.exceptions, this);
                                isFirstChunk = false;
                            }
                        }

                        // Skipped values read as null; streamed values get a stream created with
                        // the partial-length flag set.
                        if (bytesToCache == -1) {
                            data.setNull(0);
                        }
                        else if (bytesToCache == 0) {
                        switch (column.TDSType)
                           {
                           case -15: {
                              short xmlDescribeType = ((SQLServerImplConnection) conn.connection.implConnection).xmlDescribeType;
                              // xml becomes a binary stream unless xmlDescribeType is -1 or 2009,
                              // which get a character reader.
                              if (xmlDescribeType != -1 && xmlDescribeType != 2009)
                                 data.setBinaryStream(reader.getInputStream((int)numBytes, true));
                              else
                                 data.setCharacterStreamReader(reader.getReader((int)numBytes, true));
                              break;
                           }

                           case 34:
                                 data.setBinaryStream(reader.getInputStream((int)numBytes, true));
                           break;

                           case 35:
                              reader.transliterator = column.nonUnicodeCharTransliterator;
                              if (desiredType == 15)
                              {
                                 data.setASCIIStream(reader.getAsciiStream((int)numBytes, true));
                              }
                              else
                              {
                                 data.setCharacterStreamReader(reader.getReader((int)numBytes, true));
                              }
                              reader.transliterator = conn.unicodeTransliterator;
                              break;

                           case 99:
                              data.setCharacterStreamReader(reader.getReader((int)numBytes, true));
                              break;

                           default:
                           break;
                           }
                        }

                          }
                   }
                   catch (UtilException e)
                   {
                           throw conn.exceptions.getException(e);
                   }
                 }
            }
            else {
                int scratchType;
                // Only the last column of this call passes this test, so the requested column is
                // decoded with desiredType and earlier ones with 0; with 2 columns read and
                // ordinal 4, column 3 gets 0 and column 4 gets desiredType.
                if (lastColumnToCache == lastColumnProcessedForCurrentRow + 1)
                    scratchType = desiredType;
                else
                    scratchType = 0;

                // Type 56 is read inline, without going through getReturnedValue.
                if (column.TDSType == 56)
                {
                    try
                    {
                        column.data.setInteger(reader.readInt32());
                    }
                    catch (UtilException e)
                    {
                        throw conn.exceptions.getException(e);
                    }
                }
                else
                    getReturnedValue(scratchType, column.data, column.TDSType, column.nonUnicodeCharTransliterator, column.precision, column.scale, false /*isPartLenDataType*/, 0);
            }

            // Counted after each column, so a failure partway through leaves the count at the last
            // column that finished.
            lastColumnProcessedForCurrentRow++;
        }

        // Returns the last column read, or null when nothing was left to read.
        return(column);
    }


    public boolean getRow(BaseWarnings warnings) throws SQLException
    {
       // No per-call cache limit; -1 is passed on to getColumnDataForRow.
       return getRow(warnings, -1);
    }

    public boolean getRow(BaseWarnings warnings, int maxMemoryPerLongDataCache) throws SQLException
    {
        // Unread columns of the previous row are skipped first, because the next token follows
        // them in the stream.
        try
        {
         // Consume the rest of the previous row.
         if (numRowsFetchedFromResultSet > 0 && lastColumnProcessedForCurrentRow+1 <= currentNativeColumns.length )
         {
            getColumnDataForRow(0, 0, maxMemoryPerLongDataCache);
         }

         byte b = readToken();
         // The end of the buffered data means no more rows.
         if (b == 0)
            {
               lastRowReturned = true;
               return false;
            }
         else if (b == -47)     // ROW
         {
            // A regular row after compute rows ends the compute rowset; the token is put back so
            // the next processReply passes it to processRow.
            if (altRowState != ALTROW_NONE) {
               altRowState = ALTROW_END_RESULT;
                reader.pushByte(b);
               lastRowReturned = true;
               numRowsFetchedFromResultSet = 0;
               return false;
            }
            // A new row starts with no columns read.
            lastColumnProcessedForCurrentRow = 0;

            numRowsFetchedFromResultSet++;
            lastRowReturned = false;
            return true;
         }
         else if (b == -45)     // ALTROW
         {
            // processAltRow set this state, so this ALTROW is the first row of the compute result;
            // its compute id is consumed here.
            if (altRowState == ALTROW_START_RESULT)
            {
              altRowState = ALTROW_END_RESULT;
              reader.readUnsignedInt16();   // compute id
              lastColumnProcessedForCurrentRow = 0;
               numRowsFetchedFromResultSet++;
               lastRowReturned = false;
               return true;
            }
            else
            {
               // End the current rowset.
               altRowState = ALTROW_END_PREVIOUS;
               // The token is put back so processReply passes it to processAltRow, which switches
               // column sets.
               reader.pushByte(b);
               lastRowReturned = true;
               numRowsFetchedFromResultSet = 0;
               return false;
            }
         }
         else
         {
            // Any other token ends the result set. It is put back, and processReply in
            // REST_OF_RESULTSET mode handles what follows, stopping at the start of the next
            // result and pushing its token back.
            altRowState = ALTROW_NONE;
            reader.pushByte(b);
            processReply(PROCESS_REST_OF_RESULTSET, warnings);

            lastRowReturned = true;

            return false;
         }
      }
      catch (UtilException e)
      {
         // A UtilException thrown here is treated as the end of the rows, while a SQLException
         // from readToken or processReply propagates.
         lastRowReturned = true;
         return false;
      }

   }

   /**
    * Handles one token already read as b. Returns true to keep processReply reading and false to
    * stop; a token that belongs to the next step is pushed back before false is returned.
    */
   protected boolean processReplyToken(byte b, BaseWarnings warnings) throws SQLException {
        int ushort;
        boolean v = true;

        try {
            switch (b) {
                case -127:      // COLMETADATA
                case -120:      // ALTMETADATA
                    // While a result set is being finished, new metadata starts the next result,
                    // so it is left for the next call.
                    if (processMode == PROCESS_REST_OF_RESULTSET) {
                        reader.pushByte(b);
                        v = false;
                    }
                    else if (processMode == PROCESS_UNTIL_RESULT_FOUND) {
                        processColMetaData(b);
                        // Keep going if an ERROR token follows.
                        v = reader.lookAheadForBytes(1, new byte[]{-86});
                    }
                    else if (processMode == PROCESS_PREPARE_REPLY) {
                        // Prepare replies keep reading past the metadata.
                        processColMetaData(b);
                        v = true;
                    }
                    else if ((processMode == PROCESS_ALL_RESULTS) || (processMode == PROCESS_ENTIRE_REPLY)) {
                        // The metadata is parsed so that the following rows can be skipped.
                        processColMetaData(b);

                        completeRowProcessing(warnings);
                        v = true;
                    }
                    break;

                case -92:       // TABNAME
                case -91:       // COLINFO
                case -87:       // ORDER
                    // TABNAME, COLINFO and ORDER are normally taken by getExtendedMetaData right
                    // after metadata; met here, they are only skipped in ENTIRE_REPLY and
                    // otherwise cause error 7003.
                    if (processMode == PROCESS_ENTIRE_REPLY) {
                        ushort = reader.readUnsignedInt16();
                        reader.readAndDiscardBytes(ushort);
                        v = true;
                    }
                    else {
                        String[] tabArgs = {getNameForTokenType(b)};
                        throw conn.exceptions.getException(7003, tabArgs, "08006");
                    }
                    break;

                case -86:       // ERROR
                    processErrorToken();
                    v = true;
                    break;

                case -85:       // INFO
                    v = processInfoToken(warnings);
                    break;

                case -84:       // RETURNVALUE
                    // On TDS versions above 2 only a 2-byte field is consumed here; earlier
                    // versions skip a body by its 2-byte length.
                    if (conn.getTDSVersion() > 2) {
                        reader.readUnsignedInt16();
                    }
                    else {
                        ushort = reader.readUnsignedInt16();
                        reader.readAndDiscardBytes(ushort);
                    }
                    v = true;
                    break;

                case -47:       // ROW
                    // processRow pushes the ROW token back; in the draining modes the rows are
                    // then skipped, otherwise the loop stops so the caller can fetch them with
                    // getRow.
                    processRow();
                    if ((processMode == PROCESS_ENTIRE_REPLY) || (processMode == PROCESS_ALL_RESULTS)) {
                        completeRowProcessing(warnings);
                        v = true;
                    }
                    else
                        v = false;
                     break;

                case -45:       // ALTROW
                    processAltRow();

                    if ((processMode == PROCESS_ENTIRE_REPLY) || (processMode == PROCESS_ALL_RESULTS)) {
                        completeRowProcessing(warnings);
                        v = true;
                    }
                    else
                        v = false;
                    break;

                case -29:       // ENVCHANGE
                    // v stays true, so reading continues.
                    processEnvChange(warnings);
                    break;

                case -3:        // DONE
                case -2:        // DONEPROC
                case -1:        // DONEINPROC
                    v = processDoneToken(b);
                    break;

                case 121:       // RETURNSTATUS
                    // The 4-byte status is kept in returnStatus for callers.
                    returnStatus = reader.readInt32();
                    returnStatusIsValid = true;
                    v = true;
                    break;

                default: {
                        String[] defaultArgs = {getNameForTokenType(b)};
                        throw conn.exceptions.getException(7003, defaultArgs, "08006");
                    }
            }
        }
        catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
        return v;
    }


    /**
     * Reads tokens until processReplyToken says stop or the end of the buffered data (token 0) is
     * reached; mode becomes processMode for the whole call.
     */
    public void processReply(int mode, BaseWarnings warnings) throws SQLException {
        byte b = 0;
        processMode = mode;

        try {
            // Initialize response process state
            if (mode != PROCESS_REST_OF_RESULTSET) {
                // Continuing a result set keeps its type, count and pending errors; other modes
                // start fresh.
                resultType = 0;
                numRowsAffected = -1;
                exception = null;
            }

            boolean v = true;
            while (v == true) {
                b = readToken();
                if (b == 0) {
                    // For PROCESS_ALL_RESULTS, don't overwrite an update count.
                    if (mode == PROCESS_ALL_RESULTS && resultType == 3) {
                        // Nothing to do
                    }
                    else if (savedProcessMode == PROCESS_ALL_RESULTS) {
                        // Draining rows for an ALL_RESULTS caller also keeps the result an update
                        // count.
                        resultType = 3;
                    }
                    else
                        resultType = 1;

                    v = false;

                    // Reaching the end also releases the connection's registration of this request
                    // and its reader.
                    discardReplyBytes();
                }
                else {
                    v = processReplyToken(b, warnings);
                }
            }
        }
        finally {
            // A throw in finally replaces any exception already on its way out, so collected
            // server errors win over a read failure.
            if (exception != null) {
                throw exception;
            }
        }
    }

    // Reads and discards the remaining rows of the current result set.
    public void completeRowProcessing(BaseWarnings warnings) throws SQLException
    {
      // Only an unfinished result set is drained; each getRow call skips the previous row's
      // values, until getRow returns false.
      if ((resultType == 2) && (lastRowReturned == false))
      {
         // getRow may call processReply, which overwrites processMode, so the mode is saved here
         // and restored afterwards.
         savedProcessMode = processMode;
            while (getRow(warnings, -1))
            {
            }

         processMode = savedProcessMode;
         savedProcessMode = PROCESS_UNDEFINED;
         lastRowReturned = false;
      }
    }

    private String getComputeColumnName(int computeOperator, int computeOperand)
    {
        // ODBC compatible names
        if (((SQLServerImplConnection)conn.connection.implConnection).useODBCCompatibleComputeColumnNames) {
            // With the ODBC flag set, the operator alone gives a short name; operator 77 gives
            // sum.
            switch (computeOperator) {
                case 48:
                    return "stdev";

                case 49:
                    return "stdevp";

                case 50:
                    return "var";

                case 51:
                    return "varp";

                case 75:
                    return "cnt";

                case 77:
                    return "sum";

                case 79:
                    return "avg";

                case 81:
                    return "min";

                case 82:
                    return "max";

                default:
                    return "Unknow Operation";
            }
        }
        // operation(colName)
        else {
            String operation = getOperationString(computeOperator);
            // Otherwise the operator name wraps the name of the column at computeOperand in the
            // regular (key 0) set, giving for example Sum(price).
            String colName =
                    ((BaseColumns) baseColumnSets.get(new Integer(0))).get(computeOperand).name;

            return (operation + "(" + colName + ")");
        }

    }

    private String getOperationString(int computeOperator)
    {
        // The same operator codes as above with capitalised names; unknown codes give the fallback
        // text.
        switch (computeOperator) {
            case 48:
                return "StDev";

            case 49:
                return "StDevP";

            case 50:
                return "Var";

            case 51:
                return "VarP";

            case 75:
                return "Count";

            case 77:
                return "Sum";

            case 79:
                return "Avg";

            case 81:
                return "Min";

            case 82:
                return "Max";

            default:
                return "Unknow Operation";
        }
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void unprepare(BaseWarnings warnings) throws SQLException {
    }

    // Reads the ALTMETADATA, ORDER, TABNAME and COLINFO tokens following the column metadata.
    private void getExtendedMetaData() throws UtilException, SQLException {
        byte b;

        // Cleared first, so COLINFO table numbers refer only to the TABNAME entries of this
        // result.
        tableNames.removeAllElements();

        while (true) {
            b = readToken();

            // Reaching the end of the buffered data before any other token is an error, thrown
            // after the loop.
            if (b == 0)
                break;
            else if (b == -120)
                processColMetaData(b);
            else if (b == -87)
                processOrderToken();
            else if (b == -92)
                processTabName();
            else if (b == -91)
                processColInfo();
            else {
                // The first other token, normally a row or done token, is put back for the caller.
                reader.pushByte(b);
                return;
            }
        }

        // The reply ended unexpectedly.
        throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ, true);
    }

    /**
     * Subclasses implement the actual sending of the request.
     */
    protected abstract void submitRequest(SQLServerImplStatement stmt) throws SQLException;
    /**
     * Only sends the request; reading the reply is left to processReply and the other reading
     * methods.
     */
    public void execute(SQLServerImplStatement stmt, BaseWarnings warnings) throws SQLException
    {
        submitRequest(stmt);
    }

    /**
     * Scratch arrays for sizes 1 to 16, each created on first use by getByteArray.
     */
    private byte[] tempData1;
    private byte[] tempData2;
    private byte[] tempData3;
    private byte[] tempData4;
    private byte[] tempData5;
    private byte[] tempData6;
    private byte[] tempData7;
    private byte[] tempData8;
    private byte[] tempData9;
    private byte[] tempData10;
    private byte[] tempData11;
    private byte[] tempData12;
    private byte[] tempData13;
    private byte[] tempData14;
    private byte[] tempData15;
    private byte[] tempData16;

    // Returns a reusable buffer for sizes up to 16, a new one otherwise.
    private byte[] getByteArray(int numBits) {
        byte[] returnValue;

        // numBits is used as a byte count. Sizes 1 to 16 return the same array every time, so the
        // next request of that size overwrites its contents and callers must be done with it
        // first; other sizes, including 0, get a new array, and a negative size throws
        // NegativeArraySizeException.
        switch (numBits) {
            case 1:
                if (tempData1 == null)
                    tempData1 = new byte[1];

                returnValue = tempData1;
                break;

            case 2:
                if (tempData2 == null)
                    tempData2 = new byte[2];

                returnValue = tempData2;
                break;

            case 3:
                if (tempData3 == null)
                    tempData3 = new byte[3];

                returnValue = tempData3;
                break;

            case 4:
                if (tempData4 == null)
                    tempData4 = new byte[4];

                returnValue = tempData4;
                break;

            case 5:
                if (tempData5 == null)
                    tempData5 = new byte[5];

                returnValue = tempData5;
                break;

            case 6:
                if (tempData6 == null)
                    tempData6 = new byte[6];

                returnValue = tempData6;
                break;

            case 7:
                if (tempData7 == null)
                    tempData7 = new byte[7];

                returnValue = tempData7;
                break;

            case 8:
                if (tempData8 == null)
                    tempData8 = new byte[8];
                returnValue = tempData8;
                break;

            case 9:
                if (tempData9 == null)
                    tempData9 = new byte[9];

                returnValue = tempData9;
                break;

            case 10:
                if (tempData10 == null)
                    tempData10 = new byte[10];

                returnValue = tempData10;
                break;

            case 11:
                if (tempData11 == null)
                    tempData11 = new byte[11];

                returnValue = tempData11;
                break;

            case 12:
                if (tempData12 == null)
                    tempData12 = new byte[12];

                returnValue = tempData12;
                break;

            case 13:
                if (tempData13 == null)
                    tempData13 = new byte[13];

                returnValue = tempData13;
                break;

            case 14:
                if (tempData14 == null)
                    tempData14 = new byte[14];

                returnValue = tempData14;
                break;

            case 15:
                if (tempData15 == null)
                    tempData15 = new byte[15];

                returnValue = tempData15;
                break;

            case 16:
                if (tempData16 == null)
                    tempData16 = new byte[16];

                returnValue = tempData16;
                break;

            default:
                returnValue = new byte[numBits];
        }

        return returnValue;
    }


  /**
   * 42 characters in all.
   */
  private final static int MAX_DECIMAL_CHARS = 38 + 4; // 38 digits plus sign, decimal point and leading 0
  /**
   * Output buffer reused between calls; the result is copied into a new String before returning.
   */
  private char[] convertedDecimalValue;
  /**
   * Six 24-bit words hold 18 bytes, so inputs up to that many bytes fit.
   */
  private int[] encodedNativeDecimalValue;

  // Converts a little-endian native decimal value to its string form.
  public String convertNativeDecimalToString(byte[] rgb, int len, int sign,
                                             int scale) {
    // Digits are written from the end of the buffer backwards, and curPos is the next free slot.
    int curPos = MAX_DECIMAL_CHARS - 1;
    int i = 0;
    int numChars = 0;
    int wordLimit;
    int remainder;

    // Strip high order zero bytes.
    int top = len - 1;
    // Stops at byte 0, so len stays at least 1 and a zero value still produces digits.
    while (top != 0 && rgb[top] == 0) {
      top--;
      len--;
    }

    int savedSrcPos = 0;

    if (convertedDecimalValue == null) {
      convertedDecimalValue = new char[MAX_DECIMAL_CHARS];
    }

    if (encodedNativeDecimalValue == null) {
      encodedNativeDecimalValue = new int[6];
    }

    // Pack the bytes into 24-bit words.
    while (len > 2) {
      // Three bytes per word, least significant first, so every word is below 2^24.
      encodedNativeDecimalValue[i] = (((rgb[savedSrcPos++] & 0xff) |
                                         ((rgb[savedSrcPos++] & 0xff) << 8)) |
                                        ((rgb[savedSrcPos++] & 0xff) << 16));
      i++;
      len -= 3;
    }

    // The last one or two bytes form a partial word; if none are left, i already points past the
    // last word and is stepped back.
    if (len == 2) {
      encodedNativeDecimalValue[i] = ( (rgb[savedSrcPos++] & 0xff) |
                                        ( (rgb[savedSrcPos] & 0xff) << 8));
    } else if (len == 1) {
      encodedNativeDecimalValue[i] = rgb[savedSrcPos] & 0xff;
    } else {
      i--;
    }

    wordLimit = i;
    // For 12345 with scale 2 the passes leave remainders 45, 23 and 1, giving 0123.45 before the
    // leading 0 is removed below.
    do {
      // Divide by 100, producing two digits per pass.
      remainder = 0;

      // Long division from the top word down; remainder << 24 plus a word is at most 99 *
      // 16,777,216 + 16,777,215 = 1,677,721,599, which fits in an int.
      for (int digit = wordLimit; digit >= 0; digit--) {
        int accum = encodedNativeDecimalValue[digit] + (remainder << 24);
        int quotient = accum / 100;
        remainder = accum - quotient * 100;
        encodedNativeDecimalValue[digit] = quotient;
      }

      // Once the top word reaches 0 it drops out of later passes; the loop ends when all words are
      // 0.
      if (encodedNativeDecimalValue[wordLimit] == 0) {
        wordLimit--;
      }

      ++numChars;
      // Each pass takes two digit characters for the remainder from BaseData.DigitOnes and
      // BaseData.DigitTens, and a point is inserted as soon as the digit count reaches scale.
      convertedDecimalValue[curPos--] = BaseData.DigitOnes[remainder];

      if (numChars == scale) {
        convertedDecimalValue[curPos--] = '.';
      }
      ++numChars;
      convertedDecimalValue[curPos--] = BaseData.DigitTens[remainder];
      if (numChars == scale) {
        convertedDecimalValue[curPos--] = '.';
      }
    } while (wordLimit >= 0);

    // With fewer digits than scale, zeros are added up to scale and then "0." goes in front, so 5
    // with scale 3 gives 0.005.
    if (scale > numChars) {
      // leading 0s of the fractional part
      while (scale > numChars) {
        numChars++;
        convertedDecimalValue[curPos--] = '0';
      }

      convertedDecimalValue[curPos--] = '.';
      convertedDecimalValue[curPos--] = '0';
    } else if (scale == numChars) {
        // When the digits exactly fill the fraction, a 0 goes before the point, so 5 with scale 2
        // gives 0.05.
        convertedDecimalValue[curPos--] = '0';
    } else if ((convertedDecimalValue[curPos + 1] == '0') &&
               (convertedDecimalValue[curPos + 2] != '.')) {
      // Remove a leading 0.
        ++curPos;
    }

    //insert leading sign
    if (sign == 0) {
      // A sign byte of 0 means negative.
      convertedDecimalValue[curPos--] = '-';
    }

    // Copies from the first written slot to the end of the buffer.
    return new String(convertedDecimalValue, curPos + 1, MAX_DECIMAL_CHARS - 1 - curPos);
  }

    public final byte readToken() throws SQLException
    {
        // A cancel that asked to interrupt the next read is honoured here: both flags on the
        // statement are cleared and error 6078 with state HY008 is thrown instead of reading.
        SQLServerImplStatement requestCancelled = conn.getCancelPendingStatement();

        if (requestCancelled != null && requestCancelled.getCancelOnNextRead()) {
            requestCancelled.setCancelableWork(false);
            requestCancelled.setCancelOnNextRead(false);
            throw conn.exceptions.getException(6078, "HY008");
        }

        try
        {
            // The byte is also kept in currentToken.
            currentToken = reader.readToken();
        }
        catch (UtilException e)
        {
            throw conn.exceptions.getException(e);
        }
        return currentToken;
    }

    /**
     * Loops until the reply has ended (resultType 1), draining any result set and reading on to
     * the next result each time.
     */
    public void readPrepareHandle(BaseWarnings warnings) throws SQLException
    {
        // read from the reader till we get the reply for the prepare
        while (resultType != 1) {
            completeRowProcessing(warnings);
            processReply(PROCESS_UNTIL_RESULT_FOUND, warnings);
        }
    }

    /**
     * Reads the rest of the reply only when a result set or update count is current; reading to
     * the end lets any ENVCHANGE token store the new transaction descriptor.
     */
    public void readTransactionDescriptor(BaseWarnings warnings) throws SQLException
    {
        // read the rest of the reply if we are in the middle of a result
        if (resultType == 2 || resultType == 3) {
            while (resultType != 1) {
                completeRowProcessing(warnings);
                processReply(PROCESS_UNTIL_RESULT_FOUND, warnings);
            }
        }
    }

    // Reads partially length-prefixed data of an output parameter.
    void getPLPDataForOutputParameters(int desiredType, BaseData data, byte type, UtilTransliterator tx) throws SQLException
    {
       // Reads a partial-length output value into a UtilPagedTempBuffer and gives data a stream
       // over it, binary or UCS-2 depending on type.
       try
       {
          long numBytes = reader.readInt64();


          // A total length of -1 means null; the null tag depends on the type, and for xml on
          // xmlDescribeType.
          if (numBytes == -1L)
          {
              switch (type)
              {
              case -91:
                    data.setNull(2);
                    break;

                case -89:
                case -25:
                    data.setNull(10);
                    break;

                case -15: {
                    short xmlDescribeType = ((SQLServerImplConnection) conn.connection.implConnection).xmlDescribeType;
                    if (xmlDescribeType != -1 && xmlDescribeType != 2009)
                        data.setNull(2);
                    else
                        data.setNull(10);
                    break;
                }

                default:
                    break;
              }
          }
          else
          {
              // The buffer's memory limit is the connection's setting if positive, else 2048
              // bytes.
              int maxMemoryPerLongDataCache = conn.maxMemoryPerLongDataCache > 0 ? conn.maxMemoryPerLongDataCache : 2048;

              long[] lengthOut = new long[1];

              UtilPagedTempBuffer byteData = null;
              // Character values, and xml not described as -4, are decoded through cacheLongData
              // in one call using the reader's partial-length stream; binary values are copied
              // chunk by chunk below.
              if (type != -91 && (type != -15 || ((SQLServerImplConnection)conn.connection.implConnection).xmlDescribeType != -4))
              {
                 UtilTransliterator charTransliterator = null;
                 switch (type)
                 {
                 case -89:
                    charTransliterator = tx;
                    // For varchar, the transliterator passed in does the decoding while the reader
                    // is switched to Unicode.
                    reader.transliterator = conn.unicodeTransliterator;
                    break;

                 case -25:
                 case -15:
                    charTransliterator = reader.transliterator;
                    break;

                 default:
                    break;
                 }
                 byteData = cacheLongData(maxMemoryPerLongDataCache, reader, (int)numBytes, charTransliterator, true, lengthOut, true/*isPartLenDataType*/, byteData, conn.exceptions);
              }
              else
              {
                 boolean isFirstPacket = true;

                 int newChunkLen = reader.readInt32();
                 // A zero-length value still gets an (empty) buffer.
                 if (newChunkLen == 0)
                 {
                    byteData = cacheLongData(maxMemoryPerLongDataCache, reader, newChunkLen, null, isFirstPacket, lengthOut, false/*isPartLenDataType*/, byteData, conn.exceptions);
                 }
                 // Each chunk after the first appends to the buffer, because isFirstPacket, passed
                 // as isLengthKnown, is then false.
                 while (newChunkLen != 0)
                 {
                    byteData = cacheLongData(maxMemoryPerLongDataCache, reader, newChunkLen, null, isFirstPacket, lengthOut, false/*isPartLenDataType*/, byteData, conn.exceptions);
                    newChunkLen = reader.readInt32();
                    isFirstPacket = false;
                 }
              }

              // Types not listed here get no stream.
              switch (type) {
                  case -91:
                     data.setBinaryStream(byteData.getInputStream());
                     break;

                  case -89:
                  case -25:
                     data.setUCS2InputStream(byteData.getInputStream());
                     break;

                  case -15: {
                     short xmlDescribeType = ((SQLServerImplConnection) conn.connection.implConnection).xmlDescribeType;
                     if (xmlDescribeType != -1 && xmlDescribeType != 2009)
                        data.setBinaryStream(byteData.getInputStream());
                     else
                        data.setUCS2InputStream(byteData.getInputStream());
                     break;
                  }

                  default:
                     break;
              }
          }
       }
       catch (UtilException e)
       {
          throw conn.exceptions.getException(e);
       }
    }

   /**
    * Copies numBytes from reader into a UtilPagedTempBuffer that keeps at most
    * maxMemoryPerLongDataCache bytes in memory, keeping the running length in lengthOut[0], which
    * is also the write offset. isLengthKnown true starts over by truncating the buffer and
    * resetting the length; false appends, as for later chunks. With charTransliterator set, the
    * bytes are decoded to UCS-2 first.
    */
   public UtilPagedTempBuffer cacheLongData(int maxMemoryPerLongDataCache, SQLServerByteOrderedDataReader reader,
      int numBytes, UtilTransliterator charTransliterator, boolean isLengthKnown, long lengthOut[], boolean isPartLenDataType,
      UtilPagedTempBuffer byteData, BaseExceptions exceptions)
   throws SQLException
   {
      try
      {
         if (null == byteData)
         {
            byteData = new UtilPagedTempBuffer(maxMemoryPerLongDataCache);
         }
         else if (isLengthKnown)
         {
            byteData.truncate();
         }

         if (isLengthKnown)
         {
            lengthOut[0] = 0;
         }

         if (charTransliterator == null)
         {
            // Raw copy in blocks of up to 16,384 bytes.
            byte readBuffer[] = new byte[16384];
            int bytesRead;
            for (; numBytes > 0; numBytes -= bytesRead)
            {
               bytesRead = reader.getArrayOfBytes(readBuffer, 0, Math.min(16384, numBytes));
               lengthOut[0] += (long) byteData.write(lengthOut[0], readBuffer, 0, bytesRead);
            }
         }
         else
         {
            // Decode to UCS-2; after a failed write, keep draining the stream.
            boolean writeFailed = false;
            UtilException writeException = null;
            int bytesRead = 0;
            byte tempBuffer[] = new byte[8192];
            // isPartLenDataType tells the reader's stream whether to follow partial length
            // prefixes.
            InputStream mystream = charTransliterator.decodeAsUCS2ByteStream(reader.getInputStream(numBytes, isPartLenDataType), numBytes);
            while (bytesRead != -1)
            {
               bytesRead = mystream.read(tempBuffer, 0, 8192);
               try
               {
                  if (bytesRead != -1 && !writeFailed)
                  {
                     lengthOut[0] += (long) byteData.write(lengthOut[0], tempBuffer, 0, bytesRead);
                  }
               }
               catch (UtilException e1)
               {
                  // After a failed write the rest is skipped, so the reader still ends up past the
                  // value, and the first failure is thrown once the stream is exhausted.
                  mystream.skip(numBytes);
                  writeException = e1;
                  writeFailed = true;
               }
            }
            if (writeException != null)
            {
               throw writeException;
            }
         }

         return byteData;
      }
      catch (Exception e)
      {
         // Any failure, including I/O errors from the decoding stream, is turned into a
         // SQLException through exceptions.
         throw exceptions.getException(e);
      }

  }

}
