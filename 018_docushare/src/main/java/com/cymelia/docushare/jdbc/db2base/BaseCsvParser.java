/*
 * Turns CSV text from a Reader, or from an InputStream whose bytes are cast one by one to chars,
 * into values stored in numbered slots of BaseCsvColumn objects. Each ParserState inner class
 * handles one character in processNextChars. In processEndOfBuffer it saves any partly built value
 * before the buffer is refilled. read, internalRead and readColumn drive this loop over shared
 * buffer fields. In threaded mode a reader thread fills a ring of five buffers ahead, and a column
 * processor thread parses whole rows into a ring of result slots that read hands out by index;
 * otherwise read parses on the caller's thread.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilDebug;
import com.cymelia.docushare.db2util.UtilJDKVersionChecker;
import com.cymelia.docushare.db2util.UtilVectorUnsynced;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;
import java.util.concurrent.Semaphore;

/**
 * Every state is a non-static inner class, so all of them read and advance the same m_bufferIndex,
 * m_currentState, value pointer and column fields instead of keeping state of their own.
 */
final class BaseCsvParser { 
	private BaseCsvColumnCollection			m_columns;
	private int			m_columnCount;
	
	/**
	 * Only one of the two buffers is used, chosen by readCsvFileAsBinary; in threaded mode it
	 * points at the buffer of the descriptor currently being parsed instead of an array this class
	 * allocated.
	 */
	private char[]			m_charBuffer;
	private byte[]          m_byteBuffer;
	private InputStream		m_inputStream;
	/**
	 * Number of valid elements in the active buffer, or -1 once the stream is exhausted. In direct
	 * mode it starts at 0 like m_bufferIndex, so the first pass of the drive loop sees an empty
	 * buffer and fills it before parsing.
	 */
	private int			m_charsInBuffer;
	private Reader			m_reader;
	private boolean m_sequentialAccess;

	/**
	 * State whose processNextChars handles the next character; the drive loops compare it by
	 * reference with the singleton instances to decide when to stop.
	 */
	private ParserState		m_currentState;
	/**
	 * Position of the next element to examine in the active buffer; states advance it by one per
	 * character, and it goes back to 0 after each refill.
	 */
	private int			m_bufferIndex;
	/**
	 * Zero-based ordinal of the column being parsed in the current row; it equals m_columnCount
	 * once readColumn has finished the last column.
	 */
	private int			m_currentColumnOrdinal;
	private BaseCsvColumn		m_currentColumn;
	/**
	 * Buffer position where the value being built starts, or -1 when no value is pending; after a
	 * buffer change it becomes 0 because the rest of the value continues at the start of the new
	 * buffer.
	 */
	private int			m_valueOffset;
	
	/**
	 * Position of the first filename character counted from the opening brace of a LOB reference,
	 * plus the filename's length; both go back to 0 at row start and after they are recorded.
	 */
	private int			m_filenameOffset;
	private int			m_filenameLength;
	
	/**
	 * Run of spaces and tabs seen since the last non-blank character of an unquoted value; exactly
	 * this many characters are trimmed if the value ends there.
	 */
	private int			m_trailingWhitespaceCharacterCount;
	/**
	 * Rows finished so far, counted when a line break ends a row; error messages use it to name
	 * the row.
	 */
	private int			m_rowCount;
    private static String footprint = "$Revision:   1.7.1.3  $";
    private int m_readBufferSize;
    /**
     * True when the source is an InputStream: each byte is cast to char with no character
     * decoding, and the delimiters the states test for are all ASCII.
     */
    private boolean readCsvFileAsBinary;
    /**
     * Makes the first call of read behave differently: in threaded mode it waits for the processor
     * thread, in direct mode it skips finishing a previous row.
     */
    private boolean m_firstRead;

    //  These are java Object references which will benefit from object reuse.
    private ParserState FindRowStartState_SingletonInstance;
    /**
     * One instance of each state is made per parser and reused for every character; the stop
     * conditions in read, internalRead and readColumn compare m_currentState with these fields by
     * reference, so a state must always be switched to the stored instance, never a new one.
     */
    private ParserState StartState_SingletonInstance;
    private ParserState MaybeColumnEndState_SingletonInstance;
    private ParserState MaybeLineCommentEndState_SingletonInstance;
    private ParserState MaybeLineCommentState_SingletonInstance;
    private ParserState MaybeWhitespaceInValueState_SingletonInstance;
    private ParserState WhitespaceAfterValueState_SingletonInstance;
    private ParserState BeginDelimitedValueState_SingletonInstance;
    private ParserState BeginLobFilenameValueState_SingletonInstance;
    private ParserState BuildDelimitedValueState_SingletonInstance;
    private ParserState BuildLobFilenameValueState_SingletonInstance;
    private ParserState BuildValueState_SingletonInstance;
    private ParserState ColumnEndState_SingletonInstance;
    private ParserState DelimitedValueState_SingletonInstance;
    private ParserState LineCommentState_SingletonInstance;
    private ParserState LobFileTag1State_SingletonInstance;
    private ParserState LobFileTag2State_SingletonInstance;
    private ParserState LobFileTag3State_SingletonInstance;
    private ParserState LobFileTag4State_SingletonInstance;
    private ParserState LobFileTag5State_SingletonInstance;
    private ParserState LobFileTag6State_SingletonInstance;
    private ParserState LobFileTag7State_SingletonInstance;
    private ParserState LobFileTag8State_SingletonInstance;
    private ParserState LobFileTag9State_SingletonInstance;
    private ParserState LobFileTag10State_SingletonInstance;
    private ParserState LobFileTag11State_SingletonInstance;
    private ParserState LobFileTag12State_SingletonInstance;
    private ParserState LobFileTag13State_SingletonInstance;
    private ParserState LobFileTagEndState_SingletonInstance;
    //  End of parser object references.

    /**
     * Exceptions factory used to wrap low level exceptions into an appropriate
     * SQLException.
     */
    private BaseExceptions exceptions;
    
    /**
     * Sets up the parser for inputObject, which is taken as a Reader if it is one and is otherwise
     * cast to InputStream. readBufferSize only sizes the local buffer of direct mode; threaded
     * mode uses pooled buffers. maxCachedValues is the number of result slots in the ring and must
     * be at least 3, because the processor thread locks slots 0, 1 and 2 without wrapping.
     */
    public BaseCsvParser(
    		Object inputObject, 
    		BaseCsvColumnCollection columns, 
    		int readBufferSize,
    		boolean sequentialAccess,
    		BaseExceptions exceptions,
                int maxCachedValues,
                boolean disableThreads) throws SQLException {
    	this.exceptions = exceptions;
                // Assigned before the threads are created because the ColumnProcessorThread
                // constructor sizes its lock array from this field.
                this.m_maxCachedValues = maxCachedValues;

    	if(inputObject instanceof Reader) {
    		m_reader = (Reader) inputObject;
                        readCsvFileAsBinary = false;
    	} else {
    		m_inputStream = (InputStream) inputObject;
                        readCsvFileAsBinary = true;
    	}
    	
    	m_columns = columns;
    	// Read once here; countColumns is the only code that changes it afterwards.
    	m_columnCount = columns.count();
                // One status per result slot, NO_ROW, ROW_PRESENT or ROW_ERROR, written by the
                // processor thread and read by read.
                m_readResults = new int[m_maxCachedValues];
                m_sequentialAccess = sequentialAccess;
                m_firstRead = true;

                //  Build the singleton state instances.
                FindRowStartState_SingletonInstance = new FindRowStartState();
                StartState_SingletonInstance = new StartState();
                MaybeColumnEndState_SingletonInstance = new MaybeColumnEndState();
                MaybeLineCommentEndState_SingletonInstance = new MaybeLineCommentEndState();
                MaybeLineCommentState_SingletonInstance = new MaybeLineCommentState();
                MaybeWhitespaceInValueState_SingletonInstance = new MaybeWhitespaceInValueState();
                WhitespaceAfterValueState_SingletonInstance = new WhitespaceAfterValueState();
                BeginDelimitedValueState_SingletonInstance = new BeginDelimitedValueState();
                BeginLobFilenameValueState_SingletonInstance = new BeginLobFilenameValueState();
                BuildDelimitedValueState_SingletonInstance = new BuildDelimitedValueState();
                BuildLobFilenameValueState_SingletonInstance = new BuildLobFilenameValueState();
                BuildValueState_SingletonInstance = new BuildValueState();
                ColumnEndState_SingletonInstance = new ColumnEndState();
                DelimitedValueState_SingletonInstance = new DelimitedValueState();
                LineCommentState_SingletonInstance = new LineCommentState();
                LobFileTag1State_SingletonInstance  = new LobFileTag1State();
                LobFileTag2State_SingletonInstance  = new LobFileTag2State();
                LobFileTag3State_SingletonInstance  = new LobFileTag3State();
                LobFileTag4State_SingletonInstance  = new LobFileTag4State();
                LobFileTag5State_SingletonInstance  = new LobFileTag5State();
                LobFileTag6State_SingletonInstance  = new LobFileTag6State();
                LobFileTag7State_SingletonInstance  = new LobFileTag7State();
                LobFileTag8State_SingletonInstance  = new LobFileTag8State();
                LobFileTag9State_SingletonInstance  = new LobFileTag9State();
                LobFileTag10State_SingletonInstance = new LobFileTag10State();
                LobFileTag11State_SingletonInstance = new LobFileTag11State();
                LobFileTag12State_SingletonInstance = new LobFileTag12State();
                LobFileTag13State_SingletonInstance = new LobFileTag13State();
                LobFileTagEndState_SingletonInstance = new LobFileTagEndState();

		// The processor thread reads m_csvReaderThread and waits on its initialized flag, so the
		// reader thread is assigned and started first.
		if (!disableThreads && UtilJDKVersionChecker.getJVMVersion() >= 1.5) {
                    m_csvReaderThread = new CSVFileReaderThread();
                    m_csvReaderThread.start();
                    m_csvColumnProcessorThread = new ColumnProcessorThread();
                    m_csvColumnProcessorThread.start();
                    additionalThreadsInUse = true;
		} else {
                    /*
                     * Threads are disabled or the underlying jvm is earlier
                     * than 1.5; read directly into a local buffer.
                     */
                    additionalThreadsInUse = false;
                    // Direct mode allocates only the buffer type the source needs, of
                    // readBufferSize elements, and refills it in place.
                    if(readCsvFileAsBinary) {
                        m_byteBuffer = new byte[readBufferSize];
                    } else {
                        m_charBuffer = new char[readBufferSize];
                    }
                    m_readBufferSize = readBufferSize;
		}
    }
    
    /**
     * Stops threaded mode: hands back the reader's current descriptor and the result slot the
     * caller holds, so a thread blocked on either lock can proceed, and raises both end flags so
     * the threads' loops exit. Nothing is done in direct mode, and the Reader or InputStream is
     * not closed here.
     */
    public void close() {
            if (additionalThreadsInUse) {

                m_csvReaderThread.releaseReadBufferDescriptor(currentReadBuffDesc);            
                m_csvReaderThread.end = true;
                m_csvColumnProcessorThread.unlockValues(m_valueReturnIndex);
                m_csvColumnProcessorThread.end = true;
            }
    }

    private void resetValuePointer() {
    	m_valueOffset = -1;
    }
    
    private void resetFilenamePointers() {
    	m_filenameOffset = 0;
    	m_filenameLength = 0;
    }
    
    /**
     * Marks the current character as the first of a value; states call it before advancing
     * m_bufferIndex, so the marked character is part of the value.
     */
    private void markValueBeginning() {
    	m_valueOffset = m_bufferIndex; 
    }
    
    private void incrementTrailingWhitespaceCharacterCount() {
    	m_trailingWhitespaceCharacterCount++;
    }
    
    private void incrementFilenameOffset() {
    	m_filenameOffset++;
    }
    
    private void incrementFilenameCharacterCount() {
    	m_filenameLength++;
    }
    
    /**
     * Steps back one character; because every processNextChars ends with m_bufferIndex++, the pair
     * leaves the index unchanged and the next state sees the same character again.
     */
    private void pushbackCharacter() {
    	m_bufferIndex--;
    }
    
    /**
     * Stores the characters from m_valueOffset up to, not including, m_bufferIndex in the current
     * slot. In "abc," starting at index 0 the comma is seen with m_bufferIndex 3, so 3 characters,
     * "abc", are recorded; how a second call for the same slot combines with the first is up to
     * BaseCsvColumn.
     */
    private void recordValue() throws SQLException {
        if (readCsvFileAsBinary) {
            m_currentColumn.recordValue(m_valueParsingIndex, m_byteBuffer, m_valueOffset, m_bufferIndex - m_valueOffset);
            }
        else {
            m_currentColumn.recordValue(m_valueParsingIndex, m_charBuffer, m_valueOffset, m_bufferIndex - m_valueOffset);
            }
    	resetValuePointer();
    }
    
    /**
     * @exception SQLException
     * The row just ended does not have the expected number of columns.
     */
    private void incrementRowAndVerifyColumnCount() throws SQLException {
    	m_rowCount++;
    	
    	// A line break is only valid in the last column. With 3 columns and a line ending in the
    	// second, the ordinal is 1 instead of 2, and the error reports the row number, 3 expected
    	// columns and 2 found.
    	if(m_currentColumnOrdinal != m_columnCount - 1) {
            String[] messageArgs = new String [3];
            messageArgs[0] = String.valueOf(m_rowCount);
            messageArgs[1] = String.valueOf(m_columnCount);
            messageArgs[2] = String.valueOf(m_currentColumnOrdinal + 1);
            throw exceptions.getException(6151, messageArgs, "ParserError");
    	}
    }
    
    /**
     * Cuts the counted blanks off the recorded value: "ab  ," records "ab  " with a count of 2 and
     * leaves "ab".
     */
    private void removeTrailingWhitespaceFromValue() {
    	m_currentColumn.trimValue(m_valueParsingIndex, m_trailingWhitespaceCharacterCount);
    }
    
    /**
     * Nulls are flagged directly in the column's m_isNull array for the slot being parsed; no
     * characters are recorded.
     */
    private void recordNullValue() {
    	m_currentColumn.m_isNull[m_valueParsingIndex] = true;
    }
    
    /**
     * After the last column m_currentColumn becomes null, so no state may record into it until
     * resetForNewRow runs.
     */
    private void incrementColumn() {
    	m_currentColumnOrdinal++;
    	
    	if(m_currentColumnOrdinal < m_columnCount) {
    		m_currentColumn = m_columns.ColumnArray[m_currentColumnOrdinal];
    	} else {
    		m_currentColumn = null;
    	}
    }
    
    /**
     * Starts at 1, not 0, because the blank that triggered the count has already been consumed.
     */
    private void startCountingWhitespaceCharacters() {
    	m_trailingWhitespaceCharacterCount = 1;
    }
    
    /**
     * Stores where the filename lies within the value recorded from the opening brace. For {DD
     * LOBFILE "x"} the offset reaches 13, the index of x, and the length is 1.
     */
    private void recordFilenameValue() throws SQLException {
    	m_currentColumn.recordFilenameValue(m_valueParsingIndex, m_filenameOffset, m_filenameLength);
    	resetFilenamePointers();
    }
    
    /**
     * Used for "", a quoted value with nothing between the quotes, so the slot holds an empty
     * string rather than the null an empty unquoted field gets.
     */
    private void recordEmptyStringValue() throws SQLException {
        /* Records a zero length value at offset zero */
        if (readCsvFileAsBinary) {
            m_currentColumn.recordValue(m_valueParsingIndex, m_byteBuffer, 0, 0);
        }
        else {
            m_currentColumn.recordValue(m_valueParsingIndex, m_charBuffer, 0, 0);      
        }
    }
    
    /**
     * Clears the current slot of every column and points parsing at column 0; with zero columns
     * m_currentColumn is null.
     */
    private void resetForNewRow() {
    	for(int i = 0; i < m_columnCount; i++){
    		m_columns.ColumnArray[i].reset(m_valueParsingIndex);
    	}
    	
    	m_currentColumnOrdinal = 0;
    	m_currentColumn = m_columnCount > 0 ? m_columns.ColumnArray[0] : null;
    	resetValuePointer();
    	resetFilenamePointers();
    }
    
    /**
     * For each column before the current one, either clears its slot when access is sequential or
     * asks the column to copy its value out of the buffer.
     */
    private void copyPreviousColumnValues() throws SQLException {
    	for(int i = 0; i < m_currentColumnOrdinal; i++) {
            if (m_sequentialAccess) {
            	m_columns.ColumnArray[i].reset(m_valueParsingIndex);
            }
            else {
            	m_columns.ColumnArray[i].copyValue(m_valueParsingIndex);
            }
    	}
    }
    
    /**
     * Called when the buffer runs out inside a value: copies the part held so far into the column,
     * then sets m_valueOffset to 0 because the value continues at the start of the next buffer.
     * With an 8-element buffer and a value starting at index 5, 3 elements are copied, and a later
     * recordValue measures from index 0.
     */
    private void copyPartialCurrentValue(int currentCsvRow) throws SQLException {
        if (readCsvFileAsBinary) {
            m_currentColumn.copyValue(currentCsvRow, m_byteBuffer, m_valueOffset, m_bufferIndex - m_valueOffset);
        }
        else {
            m_currentColumn.copyValue(currentCsvRow, m_charBuffer, m_valueOffset, m_bufferIndex - m_valueOffset);
        }
    	m_valueOffset = 0;
    }
    
    /**
     * Used at buffer ends where no value is in progress: lets the column copy whatever it already
     * recorded for the slot, then marks no pending value with -1.
     */
    private void copyRecordedCurrentValue(int currentCsvRow) throws SQLException {
    	m_currentColumn.copyValue(currentCsvRow);
    	m_valueOffset = -1;
    }
    
    /**
     * First state of every row: '/' may open a comment line, anything else is handed unconsumed to
     * StartState, which ends the row search in the drive loops.
     */
    private final class FindRowStartState extends ParserState {
        /**
         * End of stream here means the file ended between rows, which is the normal end, so no
         * error is thrown.
         */
        void processEndOfStream() {
            // Nothing done when we reach the end of stream in this state
        }
    	void processNextChars() throws SQLException{
                char nextChar;
                if (readCsvFileAsBinary) {
                    nextChar = (char) m_byteBuffer[m_bufferIndex];
                    }
                else {
                    nextChar = m_charBuffer[m_bufferIndex];
                }
                if (nextChar == '/') {
                    markValueBeginning();
                    m_currentState = MaybeLineCommentState_SingletonInstance;
                } else {
                    // The pushback plus the increment below leaves the character unconsumed, so
                    // StartState reads it as the row's first character.
                    pushbackCharacter();
                    m_currentState = StartState_SingletonInstance;
                }

                m_bufferIndex++;
            }
    	void processEndOfBuffer() throws SQLException{
                /* no action need be taken whenever we hit the end of buffer while searching for a record */
                /* go ahead and reset our value pointer so that we don't have anything to copy in the next
                   buffer */
                resetValuePointer();
            }
    }
    
    /**
     * Handles the first character of a column, skipping leading spaces and tabs before choosing
     * how the value is read.
     */
    private final class StartState extends ParserState {
    	void processNextChars() throws SQLException {
                char nextChar;
                if (readCsvFileAsBinary) {
                    nextChar = (char) m_byteBuffer[m_bufferIndex];
                    }
                    else {
                    nextChar = m_charBuffer[m_bufferIndex];
                    }

                switch (nextChar) {
                    
                    // A line break at column start gives a null value. With one column an empty
                    // line is thus a row holding one null; with more columns it fails the column
                    // count check.
                    case '\r':
                        recordNullValue();
                        incrementRowAndVerifyColumnCount();
                        m_currentState = MaybeColumnEndState_SingletonInstance;
                        break;
                        
                    case '\n':
                        recordNullValue();
                        incrementRowAndVerifyColumnCount();
                        m_currentState = ColumnEndState_SingletonInstance;
                        break;
                            
                    // The opening quote is not part of the value; BeginDelimitedValueState marks
                    // the value from the next character.
                    case '"':
                        m_currentState = BeginDelimitedValueState_SingletonInstance;
                        break;
                            
                    // The brace is counted in the filename offset and marked as the value start,
                    // so if the LOB tag does not follow, the whole text from the brace on becomes
                    // an ordinary value.
                    case '{':
                        incrementFilenameOffset();
                        markValueBeginning();
                        m_currentState = LobFileTag1State_SingletonInstance;
                        break;
                        
                    case ' ':
                    case '\t':
                        break;
                        
                    // An empty unquoted field, as in a,,b, is recorded as null.
                    case ',':
                        recordNullValue();
                        m_currentState = ColumnEndState_SingletonInstance;
                        break;
                        
                    default:
                        markValueBeginning();   
                        m_currentState = BuildValueState_SingletonInstance;
                        break;
                    }

                m_bufferIndex++;
            }
    	/**
    	 * No value has started yet, so the column only copies what it already recorded.
    	 */
    	void processEndOfBuffer() throws SQLException {
                copyRecordedCurrentValue(m_valueParsingIndex);
            }
    }
    
    /**
     * Entered after a carriage return ends a row; only a line feed may follow, so a lone carriage
     * return gives error 6153.
     */
    private final class MaybeColumnEndState extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }

            if(nextChar == '\n') {    
                m_currentState = ColumnEndState_SingletonInstance;
            } else {
                rowEndError(nextChar);  
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyRecordedCurrentValue(m_valueParsingIndex);
        }
    }
    
    /**
     * Same rule inside a comment line: a carriage return must be followed by a line feed, else
     * error 6154; then the next line is tested again for a comment or a row.
     */
    private final class MaybeLineCommentEndState extends ParserState {
        void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
    
            if(nextChar == '\n')
                m_currentState = FindRowStartState_SingletonInstance;
            else
                commentEndError(nextChar);
            
            m_bufferIndex++;
        }
        void processEndOfBuffer() throws SQLException {
            /* no action need be taken whenever we hit the end of buffer while searching for a record */
            /* go ahead and reset our value pointer so that we don't have anything to copy in the next
               buffer */
            resetValuePointer();
        }
    }
    
    /**
     * Skips the rest of a comment line, including commas and quotes, until a line feed or carriage
     * return; end of stream inside a comment is treated as a normal end.
     */
    private final class LineCommentState extends ParserState {
        void processEndOfStream(){
            // Nothing done when we reach the end of stream in this state
        }


        void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
    
            if(nextChar == '\r')
                m_currentState = MaybeLineCommentEndState_SingletonInstance;
            else if(nextChar == '\n')
                m_currentState = FindRowStartState_SingletonInstance;
            
            m_bufferIndex++;
        }
        void processEndOfBuffer() throws SQLException {
            /* no action need be taken whenever we hit the end of buffer while searching for a record */
            /* go ahead and reset our value pointer so that we don't have anything to copy in the next
               buffer */
            resetValuePointer();
        }
    }

    /**
     * Entered after one '/' at the start of a row: a second '/' makes the line a comment, anything
     * else makes the '/' the first character of an unquoted value.
     */
    private final class MaybeLineCommentState extends ParserState {
        void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == '/') {
                resetValuePointer();
                // Drops what was marked for the first column, since the line is not a row.
                m_currentColumn.reset(m_valueParsingIndex);
                m_currentState = LineCommentState_SingletonInstance;
            } else {
                // The value start marked at the '/' stays, so "/x," yields "/x" through
                // BuildValueState.
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
                
            m_bufferIndex++;
        }
        void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }

    /**
     * Entered after a blank inside an unquoted value: further blanks are counted, a delimiter or
     * line end records the value and trims the counted blanks, and any other character returns to
     * BuildValueState with the blanks kept. For "a b," the value is "a b".
     */
    private final class MaybeWhitespaceInValueState extends ParserState {
        void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            switch(nextChar){
            case '\r':
                recordValue();
                removeTrailingWhitespaceFromValue();
                incrementRowAndVerifyColumnCount();
                m_currentState = MaybeColumnEndState_SingletonInstance;
                break;
                
            case '\n':
                recordValue();
                removeTrailingWhitespaceFromValue();
                incrementRowAndVerifyColumnCount();
                m_currentState = ColumnEndState_SingletonInstance;
                break;
                    
            case ',':
                recordValue();
                removeTrailingWhitespaceFromValue();
                m_currentState = ColumnEndState_SingletonInstance;
                break;
                    
            case ' ':
            case '\t':
                incrementTrailingWhitespaceCharacterCount();
                break;
                    
            default:
                m_currentState = BuildValueState_SingletonInstance;
                break;
            }
            
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    /**
     * Entered after a closing quote or LOB tag followed by a blank: only more blanks, a comma or a
     * line end may follow, else error 6152.
     */
    private final class WhitespaceAfterValueState extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == '\n'){    
                incrementRowAndVerifyColumnCount();
                m_currentState = ColumnEndState_SingletonInstance;
            } else if(nextChar == ',') {
                m_currentState = ColumnEndState_SingletonInstance;
            } else if(nextChar == '\r') {
                    incrementRowAndVerifyColumnCount();
                    m_currentState = MaybeColumnEndState_SingletonInstance;
            } else if(nextChar != ' ' && nextChar != '\t') {
                columnEndError(nextChar);
            }
            
                m_bufferIndex++;
            }
    	void processEndOfBuffer() throws SQLException {
            copyRecordedCurrentValue(m_valueParsingIndex);
        }
    }

    /**
     * Handles the character right after an opening quote; a quote there means an empty string,
     * anything else starts the quoted text.
     */
    private final class BeginDelimitedValueState extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == '"') {
                recordEmptyStringValue();
                m_currentState = DelimitedValueState_SingletonInstance;
            } else {
                markValueBeginning();
                m_currentState = BuildDelimitedValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyRecordedCurrentValue(m_valueParsingIndex);
        }
    }
    
    /**
     * Entered after a closing quote; decides whether the column ends or the quoted value goes on.
     */
    private final class DelimitedValueState extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            // A quote right after a closing quote restarts building at that quote, so in "a""b"
            // the second recordValue call covers the quote and b; how it combines with the first
            // part is up to BaseCsvColumn.
            if(nextChar == '"') {
                markValueBeginning();
                m_currentState = BuildDelimitedValueState_SingletonInstance;
            } else if(nextChar == '\n') {
                incrementRowAndVerifyColumnCount();
                m_currentState = ColumnEndState_SingletonInstance;
            } else if(nextChar == ',') {
                m_currentState = ColumnEndState_SingletonInstance;
            } else if(nextChar == '\r') {
                incrementRowAndVerifyColumnCount();
                m_currentState = MaybeColumnEndState_SingletonInstance;
            } else if(nextChar == ' ' || nextChar == '\t') {
                m_currentState = WhitespaceAfterValueState_SingletonInstance;
            } else {
                columnEndError(nextChar);
            }
                
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyRecordedCurrentValue(m_valueParsingIndex);
        }
    }

    /**
     * Everything up to the next quote, including commas and line breaks, belongs to the value, so
     * a quoted value may span lines; the closing quote itself is not recorded.
     */
    private final class BuildDelimitedValueState extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == '"') {
                recordValue();
                m_currentState = DelimitedValueState_SingletonInstance;
            }
            
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }

    /**
     * Collects an unquoted value. Unlike the other states it loops over many characters per call,
     * stopping at a delimiter, a blank or the end of the filled part of the buffer.
     */
    private final class BuildValueState extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;
            boolean done = false;
            do {
                if (readCsvFileAsBinary) {
                    nextChar = (char)m_byteBuffer[m_bufferIndex];
                    }
                else {
                    nextChar = m_charBuffer[m_bufferIndex];
                    }

                switch(nextChar){
                    case '\r':
                        recordValue();
                        incrementRowAndVerifyColumnCount();
                        m_currentState = MaybeColumnEndState_SingletonInstance;
                        done = true;
                        break;

                    case '\n':
                        recordValue();
                        incrementRowAndVerifyColumnCount();
                        m_currentState = ColumnEndState_SingletonInstance;
                        done = true;
                        break;

                    case ',':
                        recordValue();
                        m_currentState = ColumnEndState_SingletonInstance;
                        done = true;
                        break;

                    // A blank may be trailing or inside the value; the choice is left to
                    // MaybeWhitespaceInValueState, and nothing is recorded yet.
                    case ' ':
                        startCountingWhitespaceCharacters();
                        m_currentState = MaybeWhitespaceInValueState_SingletonInstance;
                        done = true;
                        break;

                    case '\t':
                        startCountingWhitespaceCharacters();
                        m_currentState = MaybeWhitespaceInValueState_SingletonInstance;
                        done = true;
                        break;
                }

               m_bufferIndex++;
               // Stops at m_charsInBuffer so the loop never reads past the filled elements; the
               // drive loop then calls processEndOfBuffer and refills.
               if(m_bufferIndex == m_charsInBuffer) done = true;

            } while(!done);
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    /**
     * Final state: the drive loops stop when they reach it, so its methods only assert.
     */
    private final class ColumnEndState extends ParserState {
    	void processNextChars() {
            UtilDebug.ElleFen_assert("No transitions exist from a final state.", false);
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            UtilDebug.ElleFen_assert("An end of buffer is not applicable to a final state.", false);
        }
    }
    
    /**
     * Counts filename characters until the closing quote, which leads to LobFileTag13State.
     */
    private final class BuildLobFilenameValueState extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == '"') {
                m_currentState = LobFileTag13State_SingletonInstance;
            } else {
                incrementFilenameCharacterCount();
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    /**
     * Counts the first character after the filename's opening quote unconditionally, then hands
     * over to BuildLobFilenameValueState.
     */
    private final class BeginLobFilenameValueState extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            incrementFilenameCharacterCount();
            m_currentState = BuildLobFilenameValueState_SingletonInstance;
            
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    /**
     * LobFileTag1State to LobFileTag12State match, letter by letter and in either case, the text
     * after '{': optional blanks, DD, at least one blank, LOBFILE, at least one blank, then the
     * quote opening the filename. Every matched character adds 1 to the filename offset; on a
     * mismatch the character is pushed back and the text read from the brace continues as an
     * ordinary unquoted value, so "{x}" is kept as is.
     */
    private final class LobFileTag1State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == 'd' || nextChar == 'D') {
                incrementFilenameOffset();
                m_currentState = LobFileTag2State_SingletonInstance;
            } else if(nextChar == ' ' || nextChar == '\t') {
                incrementFilenameOffset();
            } else {
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    private final class LobFileTag2State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == 'd' || nextChar == 'D') {
                incrementFilenameOffset();
                m_currentState = LobFileTag3State_SingletonInstance;
            } else {
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
           copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    private final class LobFileTag3State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            // At least one blank must separate DD from LOBFILE; LobFileTag4State takes any further
            // blanks.
            if(nextChar == ' ' || nextChar == '\t') {
                incrementFilenameOffset();
                m_currentState = LobFileTag4State_SingletonInstance;
            } else {
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    private final class LobFileTag4State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == 'l' || nextChar == 'L') {
                incrementFilenameOffset();
                m_currentState = LobFileTag5State_SingletonInstance;
            } else if(nextChar == ' ' || nextChar == '\t') {
                incrementFilenameOffset();
            }else {
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    private final class LobFileTag5State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }

            if(nextChar == 'o' || nextChar == 'O') {
                incrementFilenameOffset();
                m_currentState = LobFileTag6State_SingletonInstance;
            } else {
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    private final class LobFileTag6State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == 'b' || nextChar == 'B') {
                incrementFilenameOffset();
                m_currentState = LobFileTag7State_SingletonInstance;
            } else {
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    private final class LobFileTag7State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == 'f' || nextChar == 'F') {
                incrementFilenameOffset();
                m_currentState = LobFileTag8State_SingletonInstance;
            } else {
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    private final class LobFileTag8State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == 'i' || nextChar == 'I') {
                incrementFilenameOffset();
                m_currentState = LobFileTag9State_SingletonInstance;
            } else {
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    private final class LobFileTag9State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == 'l' || nextChar == 'L') {
                incrementFilenameOffset();
                m_currentState = LobFileTag10State_SingletonInstance;
            } else {
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    private final class LobFileTag10State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == 'e' || nextChar == 'E') {
                incrementFilenameOffset();
                m_currentState = LobFileTag11State_SingletonInstance;
            } else {
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    private final class LobFileTag11State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }

            // At least one blank must follow LOBFILE; LobFileTag12State takes any more before the
            // opening quote.
            if (nextChar == ' ' || nextChar == '\t') {
                incrementFilenameOffset();
                m_currentState = LobFileTag12State_SingletonInstance;
            } else{
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    private final class LobFileTag12State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if (nextChar == '"') {
                incrementFilenameOffset();
                m_currentState = BeginLobFilenameValueState_SingletonInstance;
            } else if (nextChar == ' ' || nextChar == '\t') {
                incrementFilenameOffset();
            } else {
                    pushbackCharacter();
                    m_currentState = BuildValueState_SingletonInstance;
            }
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    /**
     * After the filename's closing quote, blanks may precede the closing brace. Any other
     * character drops the filename pointers and falls back to an ordinary value that starts at the
     * brace.
     */
    private final class LobFileTag13State extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if (nextChar == '}') {
                m_currentState = LobFileTagEndState_SingletonInstance;
            } else if (nextChar != ' ' && nextChar != '\t') {
                resetFilenamePointers();
                pushbackCharacter();
                m_currentState = BuildValueState_SingletonInstance;
            }
            
            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }
    
    /**
     * After the closing brace the whole tag text, from the brace up to the current character, is
     * recorded as the value together with the filename position; the characters allowed to follow
     * are those DelimitedValueState allows after a closing quote.
     */
    private final class LobFileTagEndState extends ParserState {
    	void processNextChars() throws SQLException {
            char nextChar;

            if (readCsvFileAsBinary) {
                nextChar = (char) m_byteBuffer[m_bufferIndex];
                }
            else {
                nextChar = m_charBuffer[m_bufferIndex];
                }
            
            if(nextChar == '\n') {
                recordValue();
                recordFilenameValue();
                incrementRowAndVerifyColumnCount();
                m_currentState = ColumnEndState_SingletonInstance;
            } else if(nextChar == ',') {
                recordValue();
                recordFilenameValue();
                m_currentState = ColumnEndState_SingletonInstance;
            } else if(nextChar == '\r') {
                recordValue();
                recordFilenameValue();
                incrementRowAndVerifyColumnCount();
                m_currentState = MaybeColumnEndState_SingletonInstance;
            } else if(nextChar == ' ' || nextChar == '\t') {
                // Recording before the blank keeps it out of the value; WhitespaceAfterValueState
                // then checks what follows.
                recordValue();
                recordFilenameValue();
                m_currentState = WhitespaceAfterValueState_SingletonInstance;
            } else {
                columnEndError(nextChar);
            }

            m_bufferIndex++;
        }
    	void processEndOfBuffer() throws SQLException {
            copyPartialCurrentValue(m_valueParsingIndex);
        }
    }

       /*
        * Thread & buffer descriptors for reading the file in parallel.
        */
    class ReadBufferDescriptor {
        char [] charBuffer;
        byte[] byteBuffer;
        /**
         * Elements read by the last fill, or -1 at end of stream or after a read error.
         */
        int numCharsInBuffer;
        IOException readError;
        /**
         * One-permit semaphore passed between the two sides: acquireNextBufferDescriptor blocks
         * until the reader has released the descriptor after filling it, and the reader's next
         * acquire blocks until the parser has released it.
         */
        Semaphore lock;
    }

    CSVFileReaderThread m_csvReaderThread = null;
    ReadBufferDescriptor currentReadBuffDesc = null;
    /**
     * Read-ahead thread that fills descriptors in ring order and releases each to the parser,
     * which takes them in the same order through acquireFirstBufferDescriptor and
     * acquireNextBufferDescriptor.
     */
    class CSVFileReaderThread extends Thread {
        
        /**
         * Ring size; run and acquireNextBufferDescriptor wrap their indexes with it.
         */
        int numReadBuffers = 5;
        ReadBufferDescriptor[] bufferDescriptors;
        /**
         * end is raised by populateReadBufferDescriptor at end of stream or on an error, and by
         * close; initialized is volatile because the processor thread spins on it.
         */
        boolean end = false;
        volatile boolean initialized = false;
        /**
         * Ring position of the next descriptor for the parser; it starts at 1 because descriptor 0
         * is handed out by acquireFirstBufferDescriptor.
         */
        int indexOfNextBuffDescToReturn = 1;
        UtilVectorUnsynced pool = new UtilVectorUnsynced(numReadBuffers);

        /**
         * Fills descriptors 0 and 1, reserves 2 and only then sets initialized. Descriptor 0 stays
         * locked by this thread; its permit comes back when the parser releases it after moving to
         * descriptor 1. If the stream ends during the first two fills, the filled descriptor is
         * released and the thread stops.
         */
        public void run() {
            try {
                bufferDescriptors = new ReadBufferDescriptor[numReadBuffers];

                for(int i = 0; i < numReadBuffers; i++) {
                    bufferDescriptors[i] = new ReadBufferDescriptor();
                    bufferDescriptors[i].lock = new Semaphore(1);
                }

                int i = 0;
                ReadBufferDescriptor lastReadBufferResponded = null;
                ReadBufferDescriptor currentBufferDescUsed = null;
                ReadBufferDescriptor newBufferDesc = null;

                lastReadBufferResponded = acquireReadBufferDescriptor(i);
                populateReadBufferDescriptor(lastReadBufferResponded);

                if(end) {
                    initialized = true;
                    releaseReadBufferDescriptor(lastReadBufferResponded);
                    return;
                }

                i++;

                currentBufferDescUsed = acquireReadBufferDescriptor(i);
                populateReadBufferDescriptor(currentBufferDescUsed);

                if(end) {
                    initialized = true;
                    releaseReadBufferDescriptor(currentBufferDescUsed);
                    return;
                }

                i++;

                newBufferDesc = acquireReadBufferDescriptor(i);

                /* 
                 *  Done reading buffers ahead to fill the queue; signal that
                 *  the queue is now filled.
                 */
                initialized = true;

                /*
                 * Keep reading ahead: release the descriptor in use, lock the
                 * next one and fill the descriptor that is now current.
                 */
                while(!end) {
                    // Each turn releases the descriptor just filled, locks the next ring entry and
                    // fills the one reserved on the previous turn, so this thread holds the
                    // descriptor it fills and blocks on any descriptor the parser has not yet
                    // released.
                    releaseReadBufferDescriptor(currentBufferDescUsed);

                    currentBufferDescUsed = newBufferDesc;

                    if(i + 1 == numReadBuffers)
                        i = 0;
                    else
                        i++;

                    newBufferDesc = acquireReadBufferDescriptor(i);

                    populateReadBufferDescriptor(currentBufferDescUsed);
                }
                
                // After end of stream the last filled descriptor, holding -1, is released so the
                // parser can see the end; the reserved next descriptor stays locked.
                releaseReadBufferDescriptor(currentBufferDescUsed);
            } catch (Exception e) {
            }
        }

        /**
         * Returns descriptor 0 without acquiring its lock; it is only called after initialized is
         * set, once the reader has filled it.
         */
        ReadBufferDescriptor acquireFirstBufferDescriptor() {
        	return bufferDescriptors[0];
        }
        
        /**
         * Reuses the first non-null pooled buffer or allocates a new array of 524288 elements of
         * the type the source needs, independent of readBufferSize. The pool is shared with
         * putBufferInPool, called from the caller's side, hence the lock.
         */
        Object getBufferFromPool() {
            synchronized(pool) {
                int size = pool.size();
                for(int i = 0; i < size; i++) {
                    Object returnValue = pool.get(i);
                    if(returnValue != null) {
                        pool.remove(i);
                        return returnValue;
                    }
                }

                if (readCsvFileAsBinary) {
                    return (Object) (new byte[524288]);
                    }
                else {
                    return (Object) (new char[524288]);
                }
            }
        }

        /**
         * Buffers beyond the pool's capacity are not kept and are left to the garbage collector.
         */
        void putBufferInPool(Object buff) {
            synchronized(pool) {
                if(pool.size() < pool.capacity()) {
                    pool.add(buff);
                }
            }

            return;
        }
        
        /**
         * Parser side: blocks until the reader has released the next descriptor in ring order,
         * then advances the ring index. Callers release the descriptor they leave only after this
         * returns, so they always hold one.
         */
        ReadBufferDescriptor acquireNextBufferDescriptor() {
        	ReadBufferDescriptor desc = bufferDescriptors[indexOfNextBuffDescToReturn];
                try {
                    desc.lock.acquire();
                } catch(Exception e) {
                    System.out.println("Failed to acquire lock.");
                }
        	
        	if(indexOfNextBuffDescToReturn + 1 == numReadBuffers)
                    indexOfNextBuffDescToReturn = 0;
                else
                    indexOfNextBuffDescToReturn++;
        	
                return desc;
        }

        /**
         * Reader side: locks descriptor i and gives it a buffer from the pool; the descriptor's
         * previous buffer is not written again here, and buffers go back to the pool only through
         * returnBuffersToPool.
         */
        private ReadBufferDescriptor acquireReadBufferDescriptor(int i) {
            ReadBufferDescriptor buffDesc = null;
                buffDesc = bufferDescriptors[i];
                try {
                    (buffDesc).lock.acquire();
                } catch (Exception e) {
                }
            if(readCsvFileAsBinary) {
                buffDesc.byteBuffer = (byte[])getBufferFromPool();
            }
            else {
                buffDesc.charBuffer = (char[])getBufferFromPool();
            }
            
            return buffDesc;
        }
        
        void releaseReadBufferDescriptor(ReadBufferDescriptor buffDesc) {
            try {
                (buffDesc).lock.release();
            } catch (Exception e) {
            }
        }
        
        /**
         * Reads the next block of the CSV file into the descriptor's buffer.
         */
        private void populateReadBufferDescriptor(ReadBufferDescriptor buffDesc) {
                // Fills the buffer with one read call, which may return fewer elements than its
                // length. A result of -1 or an IOException sets end; the error is kept in the
                // descriptor and raised as SQLException by the parsing side when it takes the
                // descriptor.
                try {
                    int charsRead;

                    if(readCsvFileAsBinary) {
                        charsRead = m_inputStream.read(buffDesc.byteBuffer, 0, buffDesc.byteBuffer.length);
                    }
                    else {
                        charsRead = m_reader.read(buffDesc.charBuffer, 0, buffDesc.charBuffer.length);
                    }
                    
                    if (charsRead == -1)
                        end = true;
 
                    buffDesc.numCharsInBuffer = charsRead;
                } catch (IOException e) {
                    buffDesc.readError = e;
                    buffDesc.numCharsInBuffer = -1;
                    end = true;
                }
        }
    }

    /**
     * True only when the reader and processor threads were started; read, readColumn and close
     * branch on it.
     */
    boolean additionalThreadsInUse;
    int m_maxCachedValues;

    ColumnProcessorThread m_csvColumnProcessorThread = null;
    /**
     * The read buffer that the direct values of recently returned rows lie in; returnBuffersToPool
     * compares against it before pooling a buffer.
     */
    Object m_currentRowDataBuffer;
    /**
     * NO_ROW is 0, the default of a new int array, so a slot the processor never wrote, as with an
     * empty file, reads as no row.
     */
    static int NO_ROW = 0;
    static int ROW_PRESENT = 1;
    static int ROW_ERROR = 2;

    /**
     * Set by the processor thread before it unlocks the failed slot; read throws it when it finds
     * ROW_ERROR.
     */
    SQLException m_parseException = null;
    private int[] m_readResults;
    /**
     * Slot the parser writes into and slot read last handed out; they move round the same ring of
     * m_maxCachedValues slots. In direct mode both stay 0.
     */
    int m_valueParsingIndex = 0;
    int m_valueReturnIndex = 0;

    /**
     * When set, read only finds the start of the first row and leaves column parsing to
     * countColumns.
     */
    boolean m_countingColumns = false;

    /**
     * Parses rows ahead of the caller, one row per result slot. Each slot's semaphore is held by
     * this thread while it fills the slot and by read while the caller uses it, so a slot is not
     * overwritten while the caller still reads it.
     */
    class ColumnProcessorThread extends Thread {

        boolean end = false;
        Semaphore[] locks;
        volatile boolean initialized = false;

        /**
         * One semaphore with a single permit per result slot.
         */
        ColumnProcessorThread() {
            locks = new Semaphore[m_maxCachedValues];
            for(int i = 0; i < m_maxCachedValues; i++)
                locks[i] = new Semaphore(1);
        }

        /**
         * Parses slots 0 and 1 and locks slot 2 before setting initialized, then loops: release
         * the previously parsed slot, parse the current one, advance with wrap-around and lock the
         * next. Slot 0 is not released here; read releases it on its second call. Any SQLException
         * ends the thread after marking the slot ROW_ERROR.
         */
        public void run() {
            int previouslyLockedValueArrayIndex = 0;
            try {
                /* 
                 * Lock and unlock 3 of the value arrays so that read thread 
                 * will block on a single thread and continue.
                 */
                lockValues(m_valueParsingIndex);
                previouslyLockedValueArrayIndex = m_valueParsingIndex;

                // Waits for the reader's initial fills before taking descriptor 0.
                while(! m_csvReaderThread.initialized) {
                }
                currentReadBuffDesc = m_csvReaderThread.acquireFirstBufferDescriptor();
                if(readCsvFileAsBinary) {
                    m_byteBuffer = currentReadBuffDesc.byteBuffer;
                }
                else {
                    m_charBuffer = currentReadBuffDesc.charBuffer;
                }
                m_charsInBuffer = currentReadBuffDesc.numCharsInBuffer;


                // A read error from the reader thread is raised here as SQLException with the same
                // message.
                if (currentReadBuffDesc.readError != null) {
                    throw new SQLException(currentReadBuffDesc.readError.getMessage());
                }

                // Empty stream: slot 0 keeps the default NO_ROW and is released, so the first read
                // returns -1.
                if(m_charsInBuffer == -1) {
                    unlockValues(previouslyLockedValueArrayIndex);
                    initialized = true;
                    return;
                }

                /* Read row into value array */
                if (internalRead())
                {
                    // A row found by internalRead is parsed whole, so the caller gets every column
                    // already stored in the slot.
                    m_readResults[m_valueParsingIndex] = ROW_PRESENT;
                    for (int i = 0; i < m_columnCount; i++) {
                        readColumn(i);
                    }
                }
                else
                {
                    m_readResults[m_valueParsingIndex] = NO_ROW;
                }

                m_valueParsingIndex++;

                /* Lock a second time */
                lockValues(m_valueParsingIndex);
                previouslyLockedValueArrayIndex = m_valueParsingIndex;

                /* Read row into value array */
                if (internalRead())
                {
                    m_readResults[m_valueParsingIndex] = ROW_PRESENT;
                    for (int i = 0; i < m_columnCount; i++) {
                        readColumn(i);
                    }
                }
                else
                {
                    m_readResults[m_valueParsingIndex] = NO_ROW;
                }

                m_valueParsingIndex++;

                /* Lock a third time */
                lockValues(m_valueParsingIndex);
                initialized = true;

                while(! end) {

                        unlockValues(previouslyLockedValueArrayIndex);
                        
                        if (internalRead())
                        {
                            m_readResults[m_valueParsingIndex] = ROW_PRESENT;
                            for (int i = 0; i < m_columnCount; i++) {
                                readColumn(i);
                            }
                            previouslyLockedValueArrayIndex = m_valueParsingIndex;

                            // Wraps the slot index to 0 after the last of m_maxCachedValues.
                            if(m_valueParsingIndex + 1 == m_maxCachedValues)
                                m_valueParsingIndex = 0;
                            else
                                m_valueParsingIndex++;

                            lockValues(m_valueParsingIndex);
                        }
                        else
                        {
                            // No further row: the current slot, locked at the end of the previous
                            // turn, is marked NO_ROW and released, which makes read return -1 when
                            // it reaches it.
                            end = true;
                            m_readResults[m_valueParsingIndex] = NO_ROW;
                            unlockValues(m_valueParsingIndex);
                        }

                }

            } catch(SQLException e) {
                // The error is stored in the slot being parsed, and read() rethrows
                // m_parseException when it sees ROW_ERROR.
                m_readResults[m_valueParsingIndex] = ROW_ERROR;
                // The failing slot is released and initialized set, so neither the first-call wait
                // in read nor its lock on that slot blocks forever.
                m_parseException = e;
                unlockValues(m_valueParsingIndex);
                initialized = true;
                return;
            }
        }

        /**
         * Semaphores have no owner, so a slot locked by one thread may be released by the other,
         * as read does with the slots this thread locked.
         */
        void unlockValues(int valueArrayIndex) {
            try {
                locks[valueArrayIndex].release();
            } catch (Exception e) {
            }
        }

        void lockValues(int valueArrayIndex) {
            try {
                locks[valueArrayIndex].acquire();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Threaded counterpart of the row search in read: passes over comment lines to the start of
     * the next row, switching to the next descriptor whenever the buffer runs out. Returns false
     * at end of stream; the columns are then parsed by readColumn.
     */
    boolean internalRead() throws SQLException {
        resetForNewRow();
        
        m_currentState = FindRowStartState_SingletonInstance;
        
        do {   
            if (m_bufferIndex == m_charsInBuffer) {
                m_currentState.processEndOfBuffer();

                // processEndOfBuffer has already copied any partial value, so the old descriptor
                // is released to the reader only after that copy; the next one is locked first so
                // the parser never holds none.
                ReadBufferDescriptor newCurrentReadBuffDesc = m_csvReaderThread.acquireNextBufferDescriptor();
                m_csvReaderThread.releaseReadBufferDescriptor(currentReadBuffDesc);
                currentReadBuffDesc = newCurrentReadBuffDesc;

                if(readCsvFileAsBinary) {
                    m_byteBuffer = currentReadBuffDesc.byteBuffer;
                    }
                else {
                    m_charBuffer = currentReadBuffDesc.charBuffer;
                }
                m_charsInBuffer = currentReadBuffDesc.numCharsInBuffer;
                
                if (currentReadBuffDesc.readError != null) {
                    throw new SQLException(currentReadBuffDesc.readError.getMessage());
                }

                if (m_charsInBuffer == -1) {
                    m_currentState.processEndOfStream();
                    return false;
                }

                m_bufferIndex = 0;
            } else {
                m_currentState.processNextChars();
            }
            
        } while(!(m_currentState == StartState_SingletonInstance || m_currentState == BuildValueState_SingletonInstance));
        
        char lastChar;
        // A row found inside a buffer must follow a line feed; otherwise error 6153 names the row
        // that would come next. At buffer offset 0 the preceding character lies in the previous
        // buffer and is not checked.
        if (m_bufferIndex != 0)
        {
            if (readCsvFileAsBinary) {
                lastChar = (char) m_byteBuffer[m_bufferIndex - 1];
                }
                else {
                    lastChar = m_charBuffer[m_bufferIndex - 1];
                }
            if (lastChar != '\n') {
                String[] messageArgs = new String [1];
                messageArgs[0] = String.valueOf(m_rowCount + 1);
                throw exceptions.getException(6153, messageArgs, "ParserError");
            }
        }

        return true;
    }
    
    /**
     * Reads the next set of data values from the CSV file.
     */
    int read() throws SQLException {

        // Threaded mode: returns the index of the next filled slot, -1 when there are no more
        // rows, or throws the processor's SQLException.
        if (additionalThreadsInUse)
        {
            /*
             * First read: wait until the column processor thread has parsed
             * the first rows.
             */
            if(m_firstRead) {
                // The first call spins until the processor has parsed slots 0 and 1 or stopped,
                // and returns slot 0, which the processor still holds locked; the second call
                // releases it.
                m_firstRead = false;
                while (!m_csvColumnProcessorThread.initialized)
                {
                }

                // Starts the tracking used by returnBuffersToPool with the read buffer holding
                // column 0's first value, if it is stored direct; this needs at least one column.
                BaseCsvColumn headColumn = m_columns.ColumnArray[0];

                if(headColumn.m_columnStorage[0] == BaseCsvColumn.ColumnStorage_Direct) {
                    m_currentRowDataBuffer = headColumn.getDirectBuffer(0);
                }
                
                if (m_readResults[m_valueReturnIndex] == ROW_PRESENT)
                {
                    return m_valueReturnIndex;
                }
                else if (m_readResults[m_valueReturnIndex] == NO_ROW)
                {
                    return -1;
                }
                else
                {
                    throw m_parseException;
                }
            }

            /*
             * Advance to the next value array, wait until it has been parsed,
             * then hand the previous one back to the column processor thread.
             */

            int previousBufferIndexProcessed = m_valueReturnIndex;
            
            // Moves to the next slot in the ring, blocking until the processor releases it after
            // parsing, and only then gives back the previous slot's buffers and lock, so the
            // caller's previous row stays intact until this point.
            if(m_valueReturnIndex + 1 == m_maxCachedValues) {
                m_valueReturnIndex = 0;
            }
            else {
                m_valueReturnIndex++;
            }

            m_csvColumnProcessorThread.lockValues(m_valueReturnIndex);

            int result = -1;
            if (m_readResults[m_valueReturnIndex] == ROW_PRESENT)
            {
                result = m_valueReturnIndex;
            }
            else if (m_readResults[m_valueReturnIndex] == NO_ROW)
            {
                result = -1;
            }
            else
            {
                throw m_parseException;
            }

            returnBuffersToPool(previousBufferIndexProcessed);

            m_csvColumnProcessorThread.unlockValues(previousBufferIndexProcessed);

            return result;
        }

        // Direct mode. From the second call on, the previous row is finished first: if not all
        // columns were parsed, as in counting mode, readColumn skips to the last one; otherwise
        // the character before the current position must be a line feed, else error 6153.
        if(m_firstRead) {
            m_firstRead = false;
        } else {
            if (m_currentColumnOrdinal < m_columns.count())
            {
                readColumn(m_columns.count() - 1);
            }
            else if (m_bufferIndex != 0)
            {
                char lastChar;
                if (readCsvFileAsBinary) {
                    lastChar = (char) m_byteBuffer[m_bufferIndex - 1];
                    }
                else {
                    lastChar = m_charBuffer[m_bufferIndex - 1];
                }
                if (lastChar != '\n') {
                    String[] messageArgs = new String [1];
                    messageArgs[0] = String.valueOf(m_rowCount + 1);
                    throw exceptions.getException(6153, messageArgs, "ParserError");
                }
            }
        }
        
        resetForNewRow();
        
        m_currentState = FindRowStartState_SingletonInstance;
        
        do {   
            // On the first call both m_bufferIndex and m_charsInBuffer are 0, so the loop starts
            // by filling the buffer.
            if (m_bufferIndex == m_charsInBuffer) {
                m_currentState.processEndOfBuffer();

                    try {
                        if(readCsvFileAsBinary) {
                            m_charsInBuffer = m_inputStream.read(m_byteBuffer,0,m_byteBuffer.length);
                        }
                        else {
                            m_charsInBuffer = m_reader.read(m_charBuffer,0,m_charBuffer.length);
                        }
            
                    } catch(IOException e) {
                        throw new SQLException(e.getMessage());
                    }

                if (m_charsInBuffer == -1) {
                    m_currentState.processEndOfStream();
                    return -1;
                }

                m_bufferIndex = 0;
            } else {
                m_currentState.processNextChars();
            }
            
        } while(!(m_currentState == StartState_SingletonInstance || m_currentState == BuildValueState_SingletonInstance));
        
        /* Skip reading the columns when counting columns */
        if (!m_countingColumns)
        {
            // All columns are parsed here, so read returns with the whole row in slot 0; the
            // returned 0 is that slot's index.
            for (int i = 0; i < m_columnCount; i++) {
                readColumn(i);
            }
        }
        
        return 0;
    }
    
    /**
     * Parses columns in order until the one at columnIndex has ended; columns already parsed are
     * skipped, and any earlier unparsed column is parsed on the way. Each column runs the state
     * machine until ColumnEndState, then moves to the next column and restarts in StartState.
     */
    void readColumn(int columnIndex) throws SQLException {
        while(m_currentColumnOrdinal <= columnIndex) {
            do {   
                if (m_bufferIndex == m_charsInBuffer) {
                    m_currentState.processEndOfBuffer();

                    // The threaded refill swaps descriptors as internalRead does; direct mode
                    // reads into the local buffer.
                    if(additionalThreadsInUse) {
                        ReadBufferDescriptor newCurrentReadBuffDesc = m_csvReaderThread.acquireNextBufferDescriptor();
                        m_csvReaderThread.releaseReadBufferDescriptor(currentReadBuffDesc);
                        currentReadBuffDesc = newCurrentReadBuffDesc;

                        if(readCsvFileAsBinary) {
                            m_byteBuffer = currentReadBuffDesc.byteBuffer;
                            }
                        else {
                            m_charBuffer = currentReadBuffDesc.charBuffer;
                        }
                        m_charsInBuffer = currentReadBuffDesc.numCharsInBuffer;
                        if (currentReadBuffDesc.readError != null) {
                            throw new SQLException(currentReadBuffDesc.readError.getMessage());
                        }
            		}
                    else {
                            try {
                                if(readCsvFileAsBinary) {
                                    m_charsInBuffer = m_inputStream.read(m_byteBuffer,0,m_byteBuffer.length);
                                }
                                else {
                                    m_charsInBuffer = m_reader.read(m_charBuffer,0,m_charBuffer.length);
                                }
                
                            } catch(IOException e) {
                                throw new SQLException(e.getMessage());
                            }
                    }

                    // End of stream inside a row: processEndOfStream throws error 6155 for every
                    // state reachable here, so a last row without a line break fails.
                    if (m_charsInBuffer == -1) {
                        m_currentState.processEndOfStream();
                        continue;
                    }
                     
                    m_bufferIndex = 0;
                } else if(m_currentState == BuildValueState_SingletonInstance) {
                    char nextChar;
                    boolean done = false;

                    do {
                        if (readCsvFileAsBinary) {
                            nextChar = (char)m_byteBuffer[m_bufferIndex];
                            }
                        else {
                            nextChar = m_charBuffer[m_bufferIndex];
                            }

                        switch(nextChar){
                            case '\r':
                                recordValue();
                                incrementRowAndVerifyColumnCount();
                                m_currentState = MaybeColumnEndState_SingletonInstance;
                                done = true;
                                break;
                    
                            case '\n':
                                recordValue();
                                incrementRowAndVerifyColumnCount();
                                m_currentState = ColumnEndState_SingletonInstance;
                                done = true;
                                break;
                    
                            case ',':
                                recordValue();
                                m_currentState = ColumnEndState_SingletonInstance;
                                done = true;
                                break;
                    
                            case ' ':
                                startCountingWhitespaceCharacters();
                                m_currentState = MaybeWhitespaceInValueState_SingletonInstance;
                                done = true;
                                break;
                        
                            case '\t':
                                startCountingWhitespaceCharacters();
                                m_currentState = MaybeWhitespaceInValueState_SingletonInstance;
                                done = true;
                                break;
                        }
                        
                       m_bufferIndex++;
                       if(m_bufferIndex == m_charsInBuffer) done = true;

                    } while(!done);
                } else if(m_currentState == MaybeWhitespaceInValueState_SingletonInstance) {
                    char nextChar;

                    if (readCsvFileAsBinary) {
                        nextChar = (char) m_byteBuffer[m_bufferIndex];
                        }
                        else {
                        nextChar = m_charBuffer[m_bufferIndex];
                        }
                    
                    switch(nextChar){
                    case '\r':
                        recordValue();
                        removeTrailingWhitespaceFromValue();
                        incrementRowAndVerifyColumnCount();
                        m_currentState = MaybeColumnEndState_SingletonInstance;
                        break;
                        
                    case '\n':
                        recordValue();
                        removeTrailingWhitespaceFromValue();
                        incrementRowAndVerifyColumnCount();
                        m_currentState = ColumnEndState_SingletonInstance;
                        break;
                            
                    case ',':
                        recordValue();
                        removeTrailingWhitespaceFromValue();
                        m_currentState = ColumnEndState_SingletonInstance;
                        break;
                            
                    case ' ':
                    case '\t':
                        incrementTrailingWhitespaceCharacterCount();
                        break;
                            
                    default:
                        m_currentState = BuildValueState_SingletonInstance;
                        break;
                    }
                    m_bufferIndex++;
                } else if(m_currentState == StartState_SingletonInstance) {
                    char nextChar;

                    if (readCsvFileAsBinary) {
                        nextChar = (char) m_byteBuffer[m_bufferIndex];
                        }
                        else {
                        nextChar = m_charBuffer[m_bufferIndex];
                        }
                    switch (nextChar) {
                    
                    case '\r':
                        recordNullValue();
                        incrementRowAndVerifyColumnCount();
                        m_currentState = MaybeColumnEndState_SingletonInstance;
                        break;
                        
                    case '\n':
                        recordNullValue();
                        incrementRowAndVerifyColumnCount();
                        m_currentState = ColumnEndState_SingletonInstance;
                        break;
                            
                    case '"':
                        m_currentState = BeginDelimitedValueState_SingletonInstance;
                        break;
                        
                    case '{':
                        incrementFilenameOffset();
                        markValueBeginning();
                        m_currentState = LobFileTag1State_SingletonInstance;
                        break;
                        
                    case ' ':
                    case '\t':
                        break;
                        
                    case ',':
                        recordNullValue();
                        m_currentState = ColumnEndState_SingletonInstance;
                        break;
                        
                    default:
                        markValueBeginning();
                        m_currentState = BuildValueState_SingletonInstance;
                        break;
                    }
                    m_bufferIndex++;
                } else {
                    m_currentState.processNextChars();
                }
                
            } while(m_currentState != ColumnEndState_SingletonInstance);
        
            // After the column ends the ordinal advances and the next column starts in StartState;
            // after the last column the ordinal equals m_columnCount, which stops the outer loop
            // for any valid columnIndex.
            incrementColumn();
            m_currentState = StartState_SingletonInstance;
        }
    }


    /**
     * Called for the slot the caller has finished. For direct values, which point into a read
     * buffer, it keeps m_currentRowDataBuffer as the buffer last seen and, when a column lies in a
     * different buffer, puts the old one in the pool and clears the column's reference. Copied
     * values release their copy buffers.
     */
    private void returnBuffersToPool(int internalValueIndexProcessed) {

        for (int i = 0; i < m_columnCount; i++)
        {
            BaseCsvColumn currentColumn = m_columns.ColumnArray[i];
            if(currentColumn.m_columnStorage[internalValueIndexProcessed] == BaseCsvColumn.ColumnStorage_Direct) {
                if(m_currentRowDataBuffer == null) {
                    m_currentRowDataBuffer = currentColumn.getDirectBuffer(internalValueIndexProcessed);
                } else if (currentColumn.getDirectBuffer(internalValueIndexProcessed) != null) {
                    if(m_currentRowDataBuffer != currentColumn.getDirectBuffer(internalValueIndexProcessed)) {
                        m_csvReaderThread.putBufferInPool(m_currentRowDataBuffer);
                        m_currentRowDataBuffer = currentColumn.getDirectBuffer(internalValueIndexProcessed);
                        currentColumn.resetDirectBuffer(internalValueIndexProcessed);
                    }
                }
            } 
            else if(currentColumn.m_columnStorage[internalValueIndexProcessed] == BaseCsvColumn.ColumnStorage_Copied) {
                currentColumn.releaseCopyBuffer(internalValueIndexProcessed);
                currentColumn.resetCopyBuffer(internalValueIndexProcessed);
            }
        }
    	return;
    }
    
    /**
     * Counts the columns of the first row by adding and reading one column
     * after another until parsing fails.
     */
    int countColumns() {
        // Grows the column array by one before parsing each column of the first row. With a line
        // a,b the column count check fails at the line break after b, the exception ends the loop,
        // and 2 is returned; i is not incremented for the column that threw. Any other parse error
        // also ends the count.
        int i = 1;
        
        try {
        m_countingColumns = true;
        read();
        while (true)
        {
            m_columns.incrementColumnArray();
            m_columnCount = m_columns.count();
            readColumn(i - 1);
            i++;
        }
        } catch (SQLException e)
        {
        }
        return i;
    }
    
    /**
     * Base of all states: subclasses supply character handling and buffer-end saving. End of
     * stream defaults to error 6155 with row count and column ordinal; only FindRowStartState and
     * LineCommentState override it, as the stream may end there.
     */
    abstract class ParserState {     
        abstract void processNextChars() throws SQLException;
        abstract void processEndOfBuffer() throws SQLException;
        void processEndOfStream() throws SQLException {
            String[] messageArgs = new String [2];
            messageArgs[0] = String.valueOf(m_rowCount);
            messageArgs[1] = String.valueOf(m_currentColumnOrdinal);
            throw exceptions.getException(6155, messageArgs, "ParserError");
    	}
    	
        /**
         * Throws a SQLException if the column is not followed by any of 
         * these tokens:
         * 
         * <ul>
         * <li>A new column delimiter
         * <li>A new line
         * <li>Unquoted whitespace
         * </ul>
         * 
         * @exception SQLException Always thrown.
         */
        protected void columnEndError(char nextChar) throws SQLException {
            // The offending character is not put in the message; only the row count and column
            // ordinal are.
            String[] messageArgs = new String [2];
            messageArgs[0] = String.valueOf(m_rowCount);
            messageArgs[1] = String.valueOf(m_currentColumnOrdinal);
            throw exceptions.getException(6152, messageArgs, "ParserError");
        }
        
        /**
         * Throws a SQLException if a carriage return ending a row is not
         * followed by a new line.
         * 
         * @exception SQLException Always thrown.
         */
        protected void rowEndError(char nextChar) throws SQLException {
            String[] messageArgs = new String [1];
            messageArgs[0] = String.valueOf(m_rowCount);
            throw exceptions.getException(6153, messageArgs, "ParserError");
        }
        
        /**
         * Throws a SQLException if the end of comment delimiter is absent.
         * 
         * @exception SQLException Always thrown.
         */
        protected void commentEndError(char nextChar) throws SQLException {
            String[] messageArgs = new String [1];
            messageArgs[0] = String.valueOf(m_rowCount);
            throw exceptions.getException(6154, messageArgs, "ParserError");
        }
    }
}
