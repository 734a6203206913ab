/*
 * Builds commit and rollback requests and decodes their replies. submitRequest runs a whole round
 * trip on the shared writer and reader, while commitXA and rollBackXA only write a packet and
 * leave sending to the caller. processCodePoint hands the byte of code point 8469 to
 * implConn.endUnitOfWork, accepts 8716 without reading anything, and passes other code points to
 * DRDARequest.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;

import java.sql.SQLException;

public class DRDATransactionRequest extends DRDARequest {

  private static String footprint = "$Revision:   3.9.3.0  $";

  public DRDATransactionRequest(DB2ImplConnection implConn,
                                DRDACommunication comm,
                                DRDAByteOrderedDataReader reader,
                                DRDAByteOrderedDataWriter writer) {
    super(implConn, comm, reader, writer);
  }

  /**
   * The reply is received inside the same call, so a failure in writing, sending or receiving
   * empties the writer and surfaces as SQLException.
   */
  public void submitRequest(int _commit) throws SQLException  {
    try {
      clearReplyChannel();

      int offset1; 
      
      offset1 = writer.writePacketHeader((short) 1,
                                         (short) 0,
                                         1); // populate correlation id

      int top = 0;
      int offset2; 

      // 1 requests a commit, anything else a rollback
      if (_commit == 1) {
        offset2 = writer.writeCodePoint((short) 8206);
      } else {
        offset2 = writer.writeCodePoint((short) 8207);
      }

      // Closing the length right after opening leaves the code point with no body.
      writer.writeCodePointLength(offset2);

      writer.writePacketLength(offset1);

      writer.send();

      reader.receive();

    } catch (Exception e) {
      try {
        // Emptying drops any partly written bytes. Its own errors are ignored so the first
        // exception is reported, with UtilException mapped through comm.exceptions.
        writer.empty();
      } catch (UtilException ue) {
        // empty the writer, ignore any errors...
      }
      if (e instanceof UtilException)
        throw comm.exceptions.getException(e);
      else 
        throw (SQLException)e;
    }
  }


  /**
   * Issues an XA commit.
   */
  public void commitXA() throws SQLException {
    // Writes the same layout as the XA commit in DRDASyncRequest (sync type 3), except that the
    // XID triplet carries -1 instead of a formatted XID and the flags are fixed at 268435456.
    // rollBackXA differs only in using sync type 4.
    int TMP_OFFSET;
    int RQSDSSIZE_OFFSET;

    try {
      RQSDSSIZE_OFFSET = writer.writePacketHeader((short) 1, 
                                                  (short) 0, 
                                                  1);

      // Insert SYNCCTL
      TMP_OFFSET = writer.writeCodePoint((short) 4181);

      //
      // Insert sync type Triplet
      //
      writer.writeInt16(5); //write tripletLength
      writer.writeInt16(4487);
      writer.writeInt8(3);

      //
      // Insert XID Triplet
      //
      writer.writeInt16(8);
      // The triplet length 8 counts its own two bytes, the two-byte code point and the four-byte
      // value: 2 + 2 + 4.
      writer.writeInt16(6145);
      writer.writeInt32(0xFFFFFFFF);

      //
      // Insert XA flags Triplet
      //
      writer.writeInt16(8);
      writer.writeInt16(6403);
      writer.writeInt32(268435456);


      writer.writeCodePointLength(TMP_OFFSET);
      writer.writePacketLength(RQSDSSIZE_OFFSET);

    } catch (UtilException ue) {
      throw comm.exceptions.getException(ue);
    } 
  }


  /**
   * Issues an XA rollback.
   */
  public void rollBackXA() throws SQLException {
    int TMP_OFFSET;
    int RQSDSSIZE_OFFSET;

    try {
      RQSDSSIZE_OFFSET = writer.writePacketHeader((short) 1, 
                                                  (short) 0, 
                                                  1);

      // Insert SYNCCTL
      TMP_OFFSET = writer.writeCodePoint((short) 4181);

      //
      // Insert sync type Triplet
      //
      writer.writeInt16(5); //write tripletLength
      writer.writeInt16(4487);
      writer.writeInt8(4);

      //
      // Insert XID Triplet
      //
      writer.writeInt16(8);
      writer.writeInt16(6145);
      writer.writeInt32(0xFFFFFFFF);

      //
      // Insert XA flags Triplet
      //
      writer.writeInt16(8);
      writer.writeInt16(6403);
      writer.writeInt32(268435456);

      writer.writeCodePointLength(TMP_OFFSET);
      writer.writePacketLength(RQSDSSIZE_OFFSET);

    } catch (UtilException ue) {
      throw comm.exceptions.getException(ue);
    } 
  }


  /**
   * Handles each code point of the reply.
   */
  public boolean processCodePoint( int length,
                                   int codePoint,
                                   BaseWarnings warnings) throws SQLException {
    try {
      switch(codePoint) {
        case 8469:
          // The byte is passed on exactly as read and is the only input this reply gives to
          // endUnitOfWork.
          implConn.endUnitOfWork(reader.readInt8());
          return true;
        case 8716:
          return true;
        default:
          return super.processCodePoint(length, codePoint, warnings);
      }
    }
    catch(UtilException ue) {
      throw comm.exceptions.getException(ue);
    }
  }
}
