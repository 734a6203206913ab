/*
 * Builds the DRDA request chains that execute a prepared statement, an immediate statement or a
 * SET statement, writing them into the shared byte-ordered writer, and interprets the reply code
 * points that come back. Each write method lays out packets in a fixed order: an optional XA
 * modifier, the command, optional parameter or statement-text data, any streamed LOB packets and
 * an optional chained local commit. A packet counter is passed through writePacketHeader, and each
 * code point length is closed before the packet length that encloses it. processCodePoint handles
 * one reply code point per call, recording batch update counts and caching stored procedure result
 * sets. Batch state lives in public fields that setToPrepared resets.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;
import com.cymelia.docushare.db2util.UtilVectorUnsynced;
import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbc.db2.DB2ImplResultSet;
import com.cymelia.docushare.jdbc.db2.DB2ImplStatement;
import com.cymelia.docushare.jdbc.db2base.BaseInputStreamWrapper;
import com.cymelia.docushare.jdbc.db2base.BaseParameter;
import com.cymelia.docushare.jdbc.db2base.BaseParameters;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;

import java.sql.SQLException;

public class DRDAExecuteStatementRequest  extends DRDAStatementRequest {
	
	private static String footprint = "$Revision:   3.39.1.0  $";

	//
	// constructors
	//

	//---------------------------------------------------------------------
	// constructor
	//
	public DRDAExecuteStatementRequest (
								final DB2ImplConnection 		connection, 
								final DRDACommunication comm,
								final DRDAByteOrderedDataReader	reader, 
								final DRDAByteOrderedDataWriter	writer, 
								final DB2ImplStatement implStmt,
								final DRDAPkgNamCsn packageNameCsn )
	{
		// The statement is kept so that native batch rows can install their parameters on it and
		// cached result sets can be linked back to it.
		super(connection, comm, reader, writer, packageNameCsn);
		this.implStmt = implStmt;
	}

	//
	// methods
	//

	public void setToPrepared() throws SQLException {
		// The superclass resets first. Then every batch flag and counter is cleared, so the next
		// execute takes the non-batch header paths. Setting lastBatchStatement to true keeps the
		// (executingBatch && !lastBatchStatement) branches from firing.
		super.setToPrepared();
		executingBatch = false;
		executingNativeBatch = false;
		lastBatchStatement = true;
		updateCounts = null;
		currentUpdateCount = 0;
		currentExceptionCount = 0;
	}

	//---------------------------------------------------------------------
	// writes SQL pieces of EXCSQLSTT RPB data
	//
	public void writeEXCSQLSTT (final int numRows, final boolean nativeBatch, final UtilVectorUnsynced batchedParameters) throws SQLException
	{
		// Any failure inside this block reaches the catch at the end, which empties the writer so
		// a half-built request chain is never sent.
		try {
			// Parameter data is written only for a native batch, or when parameter descriptions
			// exist and numParams is above zero. This flag also picks the header of the command
			// packet and whether the second packet is written at all.
			boolean paramsSet = ((nativeBatch) || 
							(	(parameterDescriptions != null) && 
								(this.numParams > 0))) ? true : false;
			// packetSize is the counter handed to each writePacketHeader call. Where it is
			// post-incremented, the packet written next gets the following value.
			int packetSize = numRows;
			// XA transaction modifier chained ahead of the first statement
			if ((packetSize == 1) && (implConn.isXAImplConn && implConn.inLocalTransaction && implConn.comm.useBetaXAImplementation)) {
				// The modifier is written only for a single-row request on an XA connection in a
				// local transaction with the beta XA flag set. Incrementing the counter here moves
				// the command packet to the next value.
				int beforeModLength = writer.writePacketHeader((short) 1, (short) 64, packetSize++);
				int modPosition = writer.writeCodePoint((short) 4181);

				writer.writeInt16(5);
				writer.writeInt16(4487);
				writer.writeInt8(9);

				writer.writeInt16(8);
				writer.writeInt16(6145);
				writer.writeInt32(-1);

				writer.writeInt16(8);
				writer.writeInt16(6403);
				writer.writeInt32(0);

				writer.writeCodePointLength(modPosition);
				writer.writePacketLength(beforeModLength);
			}

			int packetHeaderLength;
			// The command packet's header flag depends on what follows it: 80 when a parameter
			// packet follows, 64 with an increment when an auto-commit chained commit follows, and
			// 0 otherwise.
			if (paramsSet) {
				packetHeaderLength = writer.writePacketHeader((short) 1, (short) 80, packetSize);
			} else {
				// if 1st stmt of AutoCommit=true locChain, chain it on next stmt
				if ((implConn.inAutoCommit) && 
						(implConn.inLocalTransaction) &&
						(chainCommit) &&
						(!isStoredProcedure)) {
					packetHeaderLength = writer.writePacketHeader((short) 1, (short) 64, packetSize++);
				} else {
					packetHeaderLength = writer.writePacketHeader((short) 1, (short) 0, packetSize);
				}
			}
			// The returned offset is used later by writeCodePointLength to fill in the length once
			// the body is complete.
			int packetLenOffset = writer.writeCodePoint((short) 8203) ;
			
			writer.writePKGNAMCSN(packageConsistencyToken);

			writer.writeInt16(5);    
			writer.writeInt16(8465);    
			// 240 is written only when there is no LOB locator parameter and either no parameters
			// are set or the call is not a stored procedure. Every other case gets 241.
			if ((lobLocParam == null) && 
					((!paramsSet) || (!isStoredProcedure))) {
				writer.writeInt8(240);
			}
			else {
				writer.writeInt8(241);
			}

			if (isStoredProcedure) {
				// The procedure name travels in the request only when real stored procedure
				// prepare is disabled.
				if (!comm.enableRealStoredProcPrepare) {
					int spNameLen = writer.writeCodePoint((short) 8504);
					writer.writeString(spName);
					writer.writeCodePointLength(spNameLen);
				}
				writer.writeInt16(5);
				writer.writeInt16(8453);
				writer.writeInt8(241);
				writer.writeInt16(8);
				writer.writeInt16(8468);
				if (comm.SQLAMLevel < 7) {
					writer.writeInt32(32767);
				} else {
					writer.writeInt32(32767);
				}
				writer.writeInt16(6);
				writer.writeInt16(8512);
				writer.writeInt16(65535);
				writer.writeInt16(5);
				writer.writeInt16(8514);
				writer.writeInt8(224);
			} // end isStoredProcedure
		
			int numberOfRows = 1;

			// For a native batch, the row count sent is the number of batched parameter sets. The
			// same count drives the data loop further down.
			if (nativeBatch) {
				numberOfRows = batchedParameters.size();
				writer.writeInt16(8);
				writer.writeInt16(8506);
				writer.writeInt32(numberOfRows);
				writer.writeInt16(5);
				writer.writeInt16(8537);
				writer.writeInt8(1);
			}

			// The inner code point length is closed before the outer packet length because the
			// packet length covers the code point.
			writer.writeCodePointLength(packetLenOffset);
			writer.writePacketLength(packetHeaderLength);


			if ( paramsSet ){
				// The chain flag is 3 for plain requests and 4 when data encryption is on. Every
				// header of the parameter and LOB packets uses it.
				int chainFlag = 3;
				if (comm.encryptData) chainFlag = 4;

				// All three branches increment the counter. Flag 64 is chosen for an auto-commit
				// chained commit outside stored procedures, or for a batch statement that is not
				// the last one.
				if ((implConn.inAutoCommit) && 
					(implConn.inLocalTransaction) &&
					(chainCommit) &&
					(!isStoredProcedure)) {
					packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 64, packetSize++);
				} else if ((executingBatch) && (!lastBatchStatement)) { // batch version of commit processing
					packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 64, packetSize++);
				} else {
					packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 0, packetSize++);
				}
				packetLenOffset = writer.writeCodePoint((short) 9234);
				int extPackLenOffset = writer.writeCodePoint((short) 16);
				
				if (nativeBatch) {
					writeFDODSCUsingNativeDescriptions();
					// After the native descriptions, a fixed byte sequence is appended unchanged.
					byte[] sectionToken = { 0x06, 0x71, -12, -28, 0, 0 };
					writer.writeBytes(sectionToken);
					
				} else {
					writeFDODSC();
				}
				
				writer.writeCodePointLength(extPackLenOffset);
				extPackLenOffset = writer.writeCodePoint((short) 5242);
				if (!nativeBatch) {
					writeFDODTA();
				} else {
					// Each row's parameters are installed on the statement and on this request
					// before that row's data is written, so the rows go out in batch order. With
					// three batched sets, the loop writes three data rows under one code point.
					for (int i=0; i< numberOfRows; i++) {
						implStmt.baseParams = (BaseParameters) batchedParameters.elementAt(i);
						setParameters((BaseParameters) batchedParameters.elementAt(i));	
						writeFDODTAUsingNativeDescriptions();
					}
				}
				writer.writeCodePointLength(extPackLenOffset);
				writer.writeCodePointLength(packetLenOffset);
				// The counter is decremented first. After that, the LOB packets below carry the
				// same counter value that the parameter packet got.
				if (lobInsertPos != 0) { // Need to write out a packet
					// write header for the next packet
					writer.writeNewPacketHeader(packetHeaderLength, (short) chainFlag,
											(short) 80, --packetSize);
				}
				// With encryption on, the length goes through the encrypted variant, both here and
				// for each LOB packet.
				if (comm.encryptData) {
					writer.writeEncryptedPacketLength(packetHeaderLength);
				} else
					writer.writePacketLength(packetHeaderLength);

				// Each LOB column named in lobColumns gets its own packet or packets. The
				// parameter object must be a BaseInputStreamWrapper, since its length and bytes
				// are read from that stream.
				for (int x=0; x < lobInsertPos; x++) {
					if ((implConn.inAutoCommit) && 
						(implConn.inLocalTransaction) &&
						(chainCommit) &&
						(!isStoredProcedure)) {
						// Under auto-commit chaining, only the last LOB packet takes flag 64 and
						// increments the counter so the commit gets the next value. Earlier LOB
						// packets take 80.
						if (x == lobInsertPos-1) {
							packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 64, packetSize++);
						}
						else {
							packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 80, packetSize);
						}
					}
					else { // just parameters - no need to commit
						// Without auto-commit chaining, the last LOB packet takes 64 inside an
						// unfinished batch and 0 otherwise. Earlier LOB packets take 80.
						if (x == lobInsertPos-1) {
							// normal case - last packet - last or only parameter
							if ((executingBatch) && (!lastBatchStatement)) { // batch version of commit processing
								packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 64, packetSize);
							} else {
								packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 0, packetSize);
							}
						} else
							packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 80, packetSize); // more parameters follow

					}

					BaseParameter parameter = parameterDescriptions.getInput(lobColumns[x]);			
					long dataLen = ((BaseInputStreamWrapper)parameter.getObject()).determineLength();

					// Test if the extended data will not fit into a single packet
					if ( ((dataLen) > 32753) && (!comm.encryptData)) { 
						// Values over 32753 bytes are split across sends, but only when encryption
						// is off. Encrypted values always take the single-packet path below. The
						// insert position is moved back to the header offset so 65535 can be
						// written there, then restored.
						writer.writeInt16(32776);
						int savedPos = writer.currentBufferInsertPosition;
						writer.currentBufferInsertPosition = packetHeaderLength;
						writer.writeInt16(65535);
						writer.currentBufferInsertPosition = savedPos;
						writer.writeInt16(5228);
						// At SQLAM level 7 or above, the declared length counts one extra byte for
						// the null indicator written right after it.
						if (comm.SQLAMLevel < 7 ) {	
							writer.writeInt32((int) dataLen);
						}
						else {
							writer.writeInt32((int) dataLen + 1);				   	
							if (parameter.isNull()) {				  			
								writer.writeInt8(0xff);
							} else {                     
								writer.writeInt8(0);
							}
						}
						// Worked example at level 7 or above with dataLen 100000: streamOffset is
						// 1, so the first send carries 32752 bytes and leaves 67248. The loop
						// sends 32765 twice, leaving 1718. The tail gets a 16-bit prefix of 1720,
						// then 1718 bytes.
						int streamOffset = 0;
						if (comm.SQLAMLevel >= 7)
							streamOffset++;
						writer.writeStream(((BaseInputStreamWrapper) parameter.getObject()), 32753-streamOffset);
						// Need to decrement dataLen by the length already streamed
						dataLen = dataLen - (32753-streamOffset);
						// Each send flushes the buffered chunk, so a large stream never has to fit
						// in the writer at once.
						writer.send();
						// Write out the rest of the data streaming the continuation header
						// in after every 32765 bytes
						while (dataLen > 32765) {
							// Each continuation chunk is preceded by 65535 and carries up to 32765
							// bytes of the stream.
							writer.writeInt16(65535);
							writer.writeStream(((BaseInputStreamWrapper) parameter.getObject()) , 32765);
							dataLen = dataLen - 32765;
							writer.send();

						}
						// The final prefix is the remaining byte count plus 2.
						writer.writeInt16((int)dataLen + 3 - 1);
						writer.writeStream(((BaseInputStreamWrapper)parameter.getObject()), (int) dataLen );
					}
					else {
						// A value at or under the limit fits in one code point. The null indicator
						// is included only at SQLAM level 7 or above.
						packetLenOffset = writer.writeCodePoint((short) 5228);
						if (comm.SQLAMLevel >= 7 ) {
							if (parameter.isNull()) {				  			
								writer.writeInt8(0xff);
							} else {                     
								writer.writeInt8(0);
							}
						}
						writer.writeStream(((BaseInputStreamWrapper) parameter.getObject()),
							(int) dataLen);
						writer.writeCodePointLength(packetLenOffset);
						if (comm.encryptData) {
							writer.writeEncryptedPacketLength(packetHeaderLength);
						} else
							writer.writePacketLength(packetHeaderLength);
					}	
				}		
			}
			// Write a local commit if in auto-commit.
			if ((implConn.inAutoCommit) && 
				(implConn.inLocalTransaction) &&
				(chainCommit) &&
				(!isStoredProcedure)) {
				// The chained local commit uses the packetSize value reached after the earlier
				// increments. On a beta XA connection it takes the form of a modifier packet.
				// Otherwise it is an empty code point whose length is closed at once.
				if ((implConn.isXAImplConn) && (implConn.comm.useBetaXAImplementation)) {
					packetHeaderLength = writer.writePacketHeader((short) 1, (short) 0, packetSize);
					int modPosition = writer.writeCodePoint((short) 4181);

					writer.writeInt16(5);
					writer.writeInt16(4487);
					writer.writeInt8(3);

					writer.writeInt16(8);
					writer.writeInt16(6145);
					writer.writeInt32(-1);

					writer.writeInt16(8);
					writer.writeInt16(6403);
					writer.writeInt32(268435456);

					writer.writeCodePointLength(modPosition);
					writer.writePacketLength(packetHeaderLength);
				} else {
					packetHeaderLength = writer.writePacketHeader((short) 1, (short) 0, packetSize);
					int packetLengthOffset = writer.writeCodePoint((short) 8206);
					writer.writeCodePointLength(packetLengthOffset);
					writer.writePacketLength(packetHeaderLength);
				}
			}
		} catch (Exception e) {
			// The partially built chain is discarded first. A UtilException is mapped through
			// comm.exceptions, and any other exception is rethrown through a cast to SQLException.
			try {
			    writer.empty(); 
			} catch (UtilException e2)  {}
			if (e instanceof UtilException)
			{	    
				throw comm.exceptions.getException(e);
			}    
			throw (SQLException) e;
		}
	}


	
	//---------------------------------------------------------------------
	// writes SQLSTT RPB data
	//
	public void writeEXCSQLIMM(final String sqlStatement, final int numColumns) throws SQLException
	{
		// The whole request is written to the writer only. Sending it and reading the reply happen
		// outside this method.
		try {
			// The counter starts at 1 + numColumns. So the XA modifier below is written only when
			// numColumns is 0. With numColumns 3, the counter starts at 4 and no modifier is
			// written.
			int packetSize = 1 + numColumns;

			// XA transaction modifier chained ahead of the first statement
			if ((packetSize == 1) &&
				(implConn.isXAImplConn &&
				 implConn.inLocalTransaction &&
				 implConn.comm.useBetaXAImplementation) ) {
				int beforeModLength = writer.writePacketHeader((short) 1, (short) 64, packetSize++);
				int modPosition = writer.writeCodePoint((short) 4181);

				writer.writeInt16(5);
				writer.writeInt16(4487);
				writer.writeInt8(9);

				writer.writeInt16(8);
				writer.writeInt16(6145);
				writer.writeInt32(-1);

				writer.writeInt16(8);
				writer.writeInt16(6403);
				writer.writeInt32(0);

				writer.writeCodePointLength(modPosition);
				writer.writePacketLength(beforeModLength);
			}

			// The command packet always takes flag 80 because the statement-text packet follows it
			// in the chain.
			int packetHeaderLength = writer.writePacketHeader((short) 1, (short) 80, packetSize);
			int packetLenOffset = writer.writeCodePoint((short) 8202) ;

			writer.writePKGNAMCSN(packageConsistencyToken);

			writer.writeInt16(5);    // length of the RB bytes
			writer.writeInt16(8453);   
			writer.writeInt8(241);
			writer.writeCodePointLength(packetLenOffset);
			writer.writePacketLength(packetHeaderLength);

			// Unlike writeEXCSQLSTT, the auto-commit test here does not look at isStoredProcedure.
			int chainFlag = 3;
			if (comm.encryptData) chainFlag = 4;
				
				
			if ((implConn.inAutoCommit) && 
				(implConn.inLocalTransaction) &&
				(chainCommit)) {
				packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 64, packetSize++);
			} else if ((executingBatch) && (!lastBatchStatement)) { // batch version of commit processing
				packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 64, packetSize++);
			} else {
				packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 0, packetSize);
			}

			packetLenOffset = writer.writeCodePoint((short) 9236) ;
			// The text layout depends on the server. At level 7 or above it is a zero byte, a
			// 32-bit-length multi-byte string and 0xff. Server type 2 gets a 16-bit zero followed
			// by a single-byte string. Every other server gets a multi-byte string followed by a
			// 16-bit zero.
			if(comm.SQLAMLevel >= 7)
			{
				// Nullability (SQLNHI) is 0
				writer.writeInt8(0);			
				writer.writeEncodedStringWithLength32(sqlStatement,comm.MultiByteClientTransliterator );
				// Proper null value.     
				writer.writeInt8(0xff);
			}
			else if(comm.serverType == 2)
				// single-byte encoding for this server type
			{
				writer.writeInt16(0);			
				writer.writeEncodedStringWithLength16(sqlStatement, comm.SingleByteClientTransliterator);
			}				
			else
			{
				writer.writeEncodedStringWithLength16(sqlStatement, comm.MultiByteClientTransliterator);
				writer.writeInt16(0);

			}
			writer.writeCodePointLength(packetLenOffset);
			if (comm.encryptData) {
				writer.writeEncryptedPacketLength(packetHeaderLength);
			} else
				writer.writePacketLength(packetHeaderLength);

			// Write a local commit if in auto-commit.
			if ((implConn.inAutoCommit) && 
				(implConn.inLocalTransaction) &&
				(chainCommit)) {
				// The commit is written only when the auto-commit chaining test also selected flag
				// 64 above. That ties the chain flag to the presence of this packet.
				if ((implConn.isXAImplConn) && (implConn.comm.useBetaXAImplementation)) {
					packetHeaderLength = writer.writePacketHeader((short) 1, (short) 0, packetSize);
					int modPosition = writer.writeCodePoint((short) 4181);

					writer.writeInt16(5);
					writer.writeInt16(4487);
					writer.writeInt8(3);

					writer.writeInt16(8);
					writer.writeInt16(6145);
					writer.writeInt32(-1);

					writer.writeInt16(8);
					writer.writeInt16(6403);
					writer.writeInt32(268435456);

					writer.writeCodePointLength(modPosition);
					writer.writePacketLength(packetHeaderLength);
				} else {
					packetHeaderLength = writer.writePacketHeader((short) 1, (short) 0, packetSize);
					packetLenOffset =  writer.writeCodePoint((short) 8206) ;
					writer.writeCodePointLength(packetLenOffset);
					writer.writePacketLength(packetHeaderLength);
				}
			}
		} catch (Exception e) { 
			try {
				writer.empty(); 
			} catch (UtilException e2)  {} //Already in exception so ignore this problem.
			if (e instanceof UtilException)
			{	    
				throw comm.exceptions.getException(e);
			}    
			throw (SQLException) e;
		}
	}
	
	//---------------------------------------------------------------------
	// writes SQLSTTSET RPB data
	//
	public void writeEXCSQLSET(final String sqlStatement, final int numColumns) throws SQLException
	{
		// Same packet order as writeEXCSQLIMM. The statement text is always encoded with the
		// single-byte transliterator.
		try {
			// The XA modifier condition here does not require the beta XA flag. It applies
			// whenever numColumns is 0 on an XA connection in a local transaction.
			int packetSize = 1 + numColumns;
			
			// XA transaction modifier chained ahead of the first statement
			if ((packetSize == 1) && 
				(implConn.isXAImplConn && implConn.inLocalTransaction)) {
				int beforeModLength = writer.writePacketHeader((short) 1, (short) 64, packetSize++);
				int modPosition = writer.writeCodePoint((short) 4181);

				writer.writeInt16(5);
				writer.writeInt16(4487);
				writer.writeInt8(9);

				writer.writeInt16(8);
				writer.writeInt16(6145);
				writer.writeInt32(-1);

				writer.writeInt16(8);
				writer.writeInt16(6403);
				writer.writeInt32(0);

				writer.writeCodePointLength(modPosition);
				writer.writePacketLength(beforeModLength);
			}
			// The command packet carries only the package name and consistency token before its
			// length is closed.
			int packetHeaderLength = writer.writePacketHeader((short) 1, (short) 80, packetSize);
			int packetLenOffset = writer.writeCodePoint((short) 8212) ;
			writer.writePKGNAMCSN(packageConsistencyToken);
			writer.writeCodePointLength(packetLenOffset);
			writer.writePacketLength(packetHeaderLength);

			int chainFlag = 3;
			if (comm.encryptData) chainFlag = 4;

			if ((implConn.inAutoCommit) && 
				(implConn.inLocalTransaction) &&
				(chainCommit)) {
				packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 64, packetSize++);
			} else if ((executingBatch) && (!lastBatchStatement)) { // batch version of commit processing
				packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 64, packetSize++);
			} else {
				packetHeaderLength = writer.writePacketHeader((short) chainFlag, (short) 0, packetSize);
			}

			packetLenOffset = writer.writeCodePoint((short) 9236) ;

			// At level 7 or above, the text is framed by a leading zero byte and a trailing 0xff.
			// Below that level, it is a 16-bit zero followed by a 16-bit-length string.
			if (comm.SQLAMLevel >= 7) {
				writer.writeInt8(0);
				writer.writeEncodedStringWithLength32(sqlStatement, comm.SingleByteClientTransliterator);
				// Proper null value.     
				writer.writeInt8(0xff);
			} else {
				writer.writeInt16(0);
				writer.writeEncodedStringWithLength16(sqlStatement, comm.SingleByteClientTransliterator);
			}

			writer.writeCodePointLength(packetLenOffset);
			if (comm.encryptData) {
				writer.writeEncryptedPacketLength(packetHeaderLength);
			} else
				writer.writePacketLength(packetHeaderLength);


			// Write a local commit if in auto-commit.
			if ((implConn.inAutoCommit) && 
				(implConn.inLocalTransaction) &&
				(chainCommit)) {
				// On any XA connection the commit is written as a modifier packet. Other
				// connections get the empty code point form.
				if (implConn.isXAImplConn) {
					packetHeaderLength = writer.writePacketHeader((short) 1, (short) 0, packetSize);
					int modPosition = writer.writeCodePoint((short) 4181);

					writer.writeInt16(5);
					writer.writeInt16(4487);
					writer.writeInt8(3);

					writer.writeInt16(8);
					writer.writeInt16(6145);
					writer.writeInt32(-1);

					writer.writeInt16(8);
					writer.writeInt16(6403);
					writer.writeInt32(268435456);

					writer.writeCodePointLength(modPosition);
					writer.writePacketLength(packetHeaderLength);
				} else {
					packetHeaderLength = writer.writePacketHeader((short) 1, (short) 0, packetSize);
					packetLenOffset =  writer.writeCodePoint((short) 8206) ;
					writer.writeCodePointLength(packetLenOffset);
					writer.writePacketLength(packetHeaderLength);
				}
			}
		} catch (Exception e) {
			// Cleanup and exception mapping match the other write methods.
			try {
				writer.empty();
			} catch (UtilException ue) {
				// already in catch block so ignore this exception
			}
			if (e instanceof UtilException) {	    
				throw comm.exceptions.getException(e);
			} else {
				throw (SQLException) e;
			}

		}
	}
	
	//---------------------------------------------------------------------
	//  processing any packets from the call sent to the Server for 
	// call to executePrimitive 
	public boolean processCodePoint( final int length, final int codePoint, final BaseWarnings warningsHolder ) throws SQLException
	{
		// Called once per reply code point, with the reader positioned at its body. A true result
		// lets the caller continue reading. False is returned only for the 8709 case when result
		// sets were cached.
		boolean result;
		try
		{
			switch (codePoint) {
				case 16:
					processFDODSC(length, true);
					result = true;
					break;

				case 5242:
					// an extended length header carries four more length bytes
					if ((short) (length + 4) == -32760) {
						// When length + 4, taken as a 16-bit value, equals -32760, four length
						// bytes are read and dropped before the SQLCA.
						reader.readInt32();
					}
					processSQLCA(warningsHolder);
					// Output parameter data is updated after the SQLCA. Extended data is then read
					// only for parameters that have it and have not already consumed it, so a
					// stream is never read twice.
					updateParameterData();
					int outparamsSize = DRDAParams.size();
					for (int i=0; i < outparamsSize; i++) {
						DRDAParameter param = (DRDAParameter) DRDAParams.get(i);
						if (param.hasExtendedData == true && 
							param.readExtendedData == false) { // Don't double read it
							processEXTDTAParam(param, false);       
						}
					}
					result = true;
					break;

				case 8469:
					reader.readInt8();
					result = true;
					break;

				case 8479:
					// The setting applies to the most recently numbered result set and is skipped
					// when that slot is still empty. 0xF0 gives holdability 2, and any other byte
					// gives 1.
					DB2ImplResultSet resultSet = resultSetArray[numResultSets - 1];
					int openable = reader.readUnsignedInt8();
					if (openable == 0xF0) {  
						if(resultSet != null)
							resultSet.request.holdability = 2;
					}
					else {  
						if(resultSet != null)
							resultSet.request.holdability = 1;
					}
					result = true;
					break;

				case 8505:
					// Each entry is 4 skipped bytes, three 18-byte names, an 8-byte number and a
					// 2-byte section, totalling 68. A length of 136 yields two entries.
					numResultSets = length / 68;  // each entry takes 68 bytes
					packageNameCsnList = new DRDAPkgNamCsn[numResultSets];
					for (int i =0; i < numResultSets; i++) {
						reader.readAndDiscardBytes(4);
						String packageName = reader.readEncodedString(18, comm.defaultCCSIDTransliterator);
						String packageCollection = reader.readEncodedString(18, comm.defaultCCSIDTransliterator);
						String packageId = reader.readEncodedString(18, comm.defaultCCSIDTransliterator);
						String packageNumber = reader.readEncodedString(8, comm.transliteratorPool.getTransliteratorForCodePage("1252"));
						short section_number =  reader.readInt16();

						packageNameCsnList[i] = new DRDAPkgNamCsn(packageName, packageCollection, packageId, section_number, packageNumber);
					}
					result = true;
					break;

				case 8709:
					// The array is created only when an earlier 8505 set numResultSets. Cursor and
					// stored procedure flags are set even with zero result sets.
					if (numResultSets >= 1) {
						resultSetArray = new DB2ImplResultSet[numResultSets];
						createResultSetCaches(warningsHolder);
					}
					isCursorOpen = true;
					moreData = true;
					resultType = 2;
					isStoredProcedure = true;
					isStoredProcedureRS = true;
					if (numResultSets >= 1)
						result = false;
					else
						result = true;
					break;

				case 8728:
					// The body is skipped unread.
					reader.readAndDiscardBytes(length);
					result = true;
					break;

				case 8729:
				case 9235:
					result = true;
					break;

				case 9224:
					// record one update count per batched statement
					if (executingBatch && currentUpdateCount < updateCounts.length) {
						// updateCounts must be allocated before executingBatch is set, because its
						// length bounds the index here. Once every slot is filled, later replies
						// go to the superclass.
						processSQLCA(warningsHolder);
						// The first SQLCA after a prepare is consumed without recording a count,
						// and the flag is cleared.
						if (processingSQLCAforPrepare) {
							processingSQLCAforPrepare = false;
						} else if (exception != null && (currentExceptionCount == 0 || currentExceptionCount < numExceptions)) {
							// A statement with an exception records -3. This branch applies while
							// the exception count is 0 or below numExceptions.
							currentExceptionCount++;
							updateCounts[currentUpdateCount++] = -3;
						} else if (sqlCode == 100) {
							updateCounts[currentUpdateCount++] = 0;
						} else if (comm.enableArrayBinding && parameterDescriptions != null
								&& parameterDescriptions.count() != 0) {
							// With array binding and parameters, zero rows affected is recorded as
							// 1. Other nonzero counts pass through unchanged.
							updateCounts[currentUpdateCount++] = numRowsAffected == 0 ? 1 : numRowsAffected;
						} else {
							updateCounts[currentUpdateCount++] = numRowsAffected;
						}
						result = true;
					} else {
						result = super.processCodePoint(length, codePoint, warningsHolder);
					}
					break;

				case 9230:
					reader.readAndDiscardBytes(length);
					result = true;
					break;

				default:
					result = super.processCodePoint(length, codePoint, warningsHolder);
					break;
			}
		} catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
		
		return result;
	}

	/**
	 * Reads each result set's reply packets into its own paged buffer and builds a cached
	 * DB2ImplResultSet from it. packageNameCsnList must already hold numResultSets entries.
	 */
	private void createResultSetCaches(BaseWarnings warningHolder) throws UtilException, SQLException {
			// Local copies start with the code point currently being processed. Inside the loop
			// they are overwritten by each new header. So the 8709 header that ends set i becomes
			// the first packet buffered for set i+1.
			int codePoint = this.codePoint;
			int codePointLength = this.codePointLength;
			for (int i = 0; i < numResultSets; i++) {
				UtilPagedTempBuffer cBuffer = new UtilPagedTempBuffer();
				int lastOffset = 0;
				int offset	= 0;
				// The header's 4 bytes are added to the body length so the buffered copy includes
				// its own header.
				offset = reader.addPacketToBuffer(offset, codePointLength+4, codePoint, cBuffer); // + 4 for codepoint length
				boolean inSetReadingLoop = true;
				// Reading stops at the next 8709 or at the end of the reply. The last set
				// therefore takes all remaining packets.
				while ((inSetReadingLoop) && (!reader.atEndOfReply())) {
					codePointLength = reader.readInt16() - 4;
					codePoint = reader.readInt16();

					switch (codePoint) {
					
						case 8709:
							inSetReadingLoop = false; // Done
							continue;
						default:
							// lastOffset keeps the start of the most recently added packet, which
							// the null-indicator write below depends on.
							lastOffset = offset;
							offset = reader.addPacketToBuffer(offset, codePointLength+4, codePoint, cBuffer); // + 4 for codepoint length
							if (inSetReadingLoop)
								continue;
							break;
					}
				}
				// An empty buffer is left unmodified.
				if (cBuffer.getSize() > 0)
					cBuffer.write(lastOffset+3, (byte) 0x0); // clear the null indicator of the last descriptor read
				resultSetArray[i] = new DB2ImplResultSet(this, comm);
				// The set is built from the buffer, the end offset, the shared parameter
				// descriptions and the package entry at the same index.
				resultSetArray[i].makeResultSetCached(cBuffer, offset, parameterDescriptions, packageNameCsnList[i]);
				resultSetArray[i].setImplStatement(this.implStmt);
			}		
			
	}

	
	
	// for batch processing
	public DB2ImplStatement implStmt;
	/**
	 * Written into the request only for stored procedures when real stored procedure prepare is
	 * disabled.
	 */
	public String spName;
	/**
	 * Selects the batch header branches in the write methods and turns on update count recording
	 * for 9224 replies.
	 */
	public boolean executingBatch;

	
	/**
	 * When set, the next 9224 in a batch consumes its SQLCA without producing an update count.
	 */
	public boolean processingSQLCAforPrepare;
	/**
	 * While false during a batch, packets that would otherwise take flag 0 take 64 and increment
	 * the counter.
	 */
	public boolean lastBatchStatement;
	/**
	 * One slot per batched statement, filled in reply order.
	 */
	public int [] updateCounts;
	/**
	 * Index of the next slot in updateCounts to fill.
	 */
	public int currentUpdateCount;
	/**
	 * Counts the -3 entries recorded so far and is compared against numExceptions.
	 */
	public int currentExceptionCount;
	
	public short queryProtocol;


}
