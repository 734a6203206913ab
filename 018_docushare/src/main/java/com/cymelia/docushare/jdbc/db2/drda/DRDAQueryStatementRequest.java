/*
 * Writes an open-query request into the shared writer, then decodes the reply code points that
 * concern queries. openQuery appends up to three packets: an optional suspend packet for XA
 * connections, the query packet with package and block settings, and, when parameters exist, a
 * parameter packet filled by writeFDODSC and writeFDODTA. openQuery never sends, so sending is
 * left to the caller. processCodePoint handles column descriptions, LOB data, holdability and one
 * discarded byte, and passes all other code points to DRDAStatementRequest.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;
import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbc.db2.DB2ImplResultSet;
import com.cymelia.docushare.jdbc.db2base.BaseColumn;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;

import java.sql.SQLException;

public class DRDAQueryStatementRequest 
       extends DRDAStatementRequest
{
    private static String footprint = "$Revision:   3.22.2.0  $";
    /**
     * Holds the cached bytes from the latest 5228 code point. It is replaced on each one, and for
     * a null BLOB it becomes an empty buffer.
     */
    public UtilPagedTempBuffer lobBuffer;
    /**
     * True until the first 9242 column description is decoded. After that, repeats are skipped
     * unless the server type is 9.
     */
    public boolean processColDesc;

    public DRDAQueryStatementRequest(DB2ImplConnection        connectionRequest, 
                                     DRDACommunication        commRequest,
                                     DRDAByteOrderedDataReader      readerRequest, 
                                     DRDAByteOrderedDataWriter writerRequest, 
                                     DRDAPkgNamCsn            packageConsistencyTokenRequest)
    {
        super(connectionRequest, commRequest, readerRequest,
              writerRequest, packageConsistencyTokenRequest);

        processColDesc = true;
    }

    /**
     * The offset argument goes into every packet header written here, and only a value of 1 lets
     * the suspend packet be written first. On failure the writer is emptied so no partial packet
     * stays queued.
     */
    public void openQuery(BaseWarnings warnings, boolean moreWarnings,
                          short offset) throws SQLException 
    {
        int prepareSQLAreaStartOffset;

        try
        {
            // beta DRDA suspend-transaction request
            if(offset == 1 && implConn.isXAImplConn && implConn.inLocalTransaction && implConn.comm.useBetaXAImplementation)
            {
              // The post-increment gives this packet the caller's value and every later packet the
              // next one: 1 here, 2 for the query and parameter packets. The triplets follow the
              // XA start layout in DRDASyncRequest, with -1 in the XID slot and 0 as flags.
              int suspendHeaderOffset = writer.writePacketHeader((short) 1, (short) 64, offset++);
              int suspendCodePointOffset = writer.writeCodePoint((short) 4181);
              writer.writeInt16(5);
              writer.writeInt16(4487);
              writer.writeInt8(9);
              writer.writeInt16(8);
              writer.writeInt16(6145);
              writer.writeInt32(-1);
              writer.writeInt16(8);
              writer.writeInt16(6403);
              writer.writeInt32(0);
              writer.writeCodePointLength(suspendCodePointOffset);
              writer.writePacketLength(suspendHeaderOffset);
            }

            int offset_start_mc = 0;
            // The header's second argument is 80 only when a parameter packet will follow, so this
            // test must match the one before the parameter block.
            if ( (parameterDescriptions != null) &&
                 (numParams != 0) )
            {
               offset_start_mc = writer.writePacketHeader(
                                 (short) 1, 
                                 (short) 80,
                                 offset);
            }
            else
            {
               offset_start_mc = writer.writePacketHeader(
                                 (short) 1, 
                                 (short) 0,
                                 offset);
            }

            prepareSQLAreaStartOffset = writer.writeCodePoint((short) 8204);

            writer.writePKGNAMCSN(packageConsistencyToken);

            // Result set query block settings
            writer.writeInt16(8);
            // Each item is a two-byte length that counts itself and the two-byte code point, then
            // the value. Here that is 8 = 2 + 2 + 4; the one-byte items use 5 and the two-byte
            // item uses 6.
            writer.writeInt16(8468);
            // Below SQLAM level 7 a fixed 32767 is sent. From level 7 the connection's
            // queryBlockSize is used, followed by the 8541 item on every non-XA connection, or on
            // an XA connection only when allowImplicitResultSetCloseForXA is set.
            if(comm.SQLAMLevel < 7)
              writer.writeInt32(32767);
            else
            {
              writer.writeInt32(comm.implConn.queryBlockSize);
              if(implConn.isXAImplConn)
              {
                if(implConn.allowImplicitResultSetCloseForXA)
                {
                  writer.writeInt16(5);
                  writer.writeInt16(8541);
                  writer.writeInt8(0x01);
                }
              }
              else
              {
                writer.writeInt16(5);
                writer.writeInt16(8541);
                writer.writeInt8(0x01);
              }

            }

            writer.writeInt16(6);
            writer.writeInt16(8513);
            writer.writeInt16(0);

            writer.writeCodePointLength(prepareSQLAreaStartOffset);
            writer.writePacketLength(offset_start_mc);

            ///////////////////////////////////////////////////////////////
            // Send the DDM statement parameter information if we have some
            ///////////////////////////////////////////////////////////////
            if (   (parameterDescriptions != null)  
                && (numParams != 0) )
            {
                int parameterLastContinuationHeaderOffset = 0;


                byte packetType;

                // The same encryptData test later chooses writeEncryptedPacketLength or
                // writePacketLength, which keeps packet type and length call paired.
                if(comm.encryptData)
                  packetType = 4;
                else
                  packetType = 3;

                int offset1 = writer.writePacketHeader(
                                packetType, 
                                (short) 0,
                                offset);

                int offset2 = writer.writeCodePoint((short) 9234);

                // Three levels are open from here: the packet at offset1, 9234 at offset2 and 16
                // at offset3. They are closed innermost first, and offset3 is reused for the 5242
                // item once the first item is closed.
                int offset3 = writer.writeCodePoint((short) 16);


                /////////////////////////////////////////
                // Required - Ddm Statement Descriptions //
                /////////////////////////////////////////

                writeFDODSC();

                writer.writeCodePointLength(offset3);

                // ---------------------------- Required - Database Types
                offset3 = writer.writeCodePoint((short) 5242);
                writeFDODTA();
                writer.writeCodePointLength(offset3);


                writer.writeCodePointLength(offset2);

                if ( comm.encryptData )
                  writer.writeEncryptedPacketLength(offset1);
                else
                  writer.writePacketLength(offset1);

            } // parameter information
        } 
        catch(Exception e)
        { 
            try
            {
               // Emptying is best effort: its own failure is ignored so the original exception is
               // the one reported.
               writer.empty();
            }
            catch(UtilException ue) {}

            if (e instanceof UtilException)
               throw comm.exceptions.getException(e);
            else
               throw (SQLException)e;
        }
    }

    /**
     * Returns true after the 9242, 8479 and 8469 code points, and false after 5228 once the LOB
     * data is cached or found null. Other code points get the superclass result.
     */
    public boolean processCodePoint(int length, int codePoint, BaseWarnings warnings) 
               throws SQLException 
    {
        int dataLength;

        try
        { 
          short status;

          switch(codePoint)
          {
            case 9242:
                if(!processColDesc)
                {
                  // For server type 9 every description is decoded again; for other servers,
                  // repeats are read and discarded by length.
                  if((comm.serverType != 9))
                  {
                    reader.readAndDiscardBytes(length);
                    return true;
                  }
                }
                processFDODSC(length, false);
                processColDesc = false;
                return true;

            case 5228:
                BaseColumn column = columnDescriptions.get(1);
                
                // The reply length is checked in 16 bits. For length 32772, 4 + 32772 = 32776
                // wraps to -32760, so the real length is read from the next four bytes; otherwise
                // the given length is used.
                if((short)(4 + length) == -32760)
                  dataLength = reader.readInt32(); //old version of EXTDTA format
                else
                  dataLength = length; //IBM implementation of EXTDTA format
                
                
                short indicator = 0;
                // From SQLAM level 7 a one-byte indicator precedes the data and is subtracted from
                // dataLength. Below that level the indicator stays 0, so a BLOB is never treated
                // as null.
                if(comm.SQLAMLevel >= 7)
                {
                  //read lid
                  indicator = reader.readUnsignedInt8();
                  --dataLength; 
                }
                  
                //check for NULL blob column
                if(column.type == 2004)
                {
                  // An indicator of 255 yields an empty buffer. BLOB data is cached with no
                  // transliterator, other types with the column's own.
                  if(indicator == 255)
                  {
                    lobBuffer = new UtilPagedTempBuffer(); //empty Buffer
                    return false; //no more data  
                  }
                  else
                    lobBuffer = cacheEXTDTA(column.type,
                                    null, //ddm variable column
                                    dataLength);
                }
                else
                  lobBuffer = cacheEXTDTA(column.type,
                                    column.transliterator,
                                    dataLength);
                return false;

            case 8479:
                status = reader.readUnsignedInt8();
                if(resultSetArray != null)
                {
                  // Only the last result set, at index numResultSets - 1, is updated. Status 240
                  // gives 2; any other status gives 1, ResultSet.HOLD_CURSORS_OVER_COMMIT.
                  DB2ImplResultSet rs = resultSetArray[numResultSets - 1];
                  if(status == 240)
                  {
                    if(rs != null)
                      rs.request.holdability = 2; //CLOSE_CURSORS_AT_COMMIT
                  }
                  else
                  {
                    if(rs != null)
                      rs.request.holdability = 1;
                  }
                }
                return true;
                
            case 8469:
                reader.readInt8();
                return true;

            default:
                return super.processCodePoint(length, codePoint, warnings);
          }
        }
        catch(UtilException ue)
        {
          throw comm.exceptions.getException(ue);
        }
    }
}
