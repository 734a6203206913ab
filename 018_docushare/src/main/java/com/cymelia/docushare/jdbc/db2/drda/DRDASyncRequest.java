package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;
import com.cymelia.docushare.jdbcx.db2.DB2Xid;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Writes XA sync-control requests and reads their replies; each request writes a header, a sync
 * type triplet, then XID and flag triplets.
 */
public class DRDASyncRequest extends DRDARequest {

  /**
   * @field footprint
   * @java2 RCS footprint
   */
  private static String footprint = "$Revision:   3.2.8.0  $";

  /**
   * @field recoveredXids 
   * @java2 gets the xids recovered.
   */
  public DB2Xid[] recoveredXids;
  
  /**
   * @field xaStatus
   * @java2 used when determining, if the operation succeeded
   */
  public int xaStatus;  
  
  /**
   * @field currentRecoverPos
   * @access private
   */
  private int currentRecoverPos;

  public DRDASyncRequest(DB2ImplConnection implConn,
                         DRDACommunication comm,
                         DRDAByteOrderedDataReader reader,
                         DRDAByteOrderedDataWriter writer) {
    super(implConn, comm, reader, writer);
  }

  
  /**
   * This is called when the user issues an XA start.
   * @param _xid the xid to use.
   * @param _flags the XA Flags to use.
   */
  public void start(DB2Xid _xid, int _flags) throws XAException {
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
      writer.writeInt8(9);

      //
      // Insert XID Triplet
      //
      writer.writeInt16(_xid.formattedLen + 4);
      writer.writeInt16(6145);
      writer.writeBytes(_xid.formatted);

      //
      // Insert XA flags Triplet
      //
      writer.writeInt16(8); //write tripletLength
      writer.writeInt16(6403);

      // Join and resume are both sent as join; anything else as no flags
      switch(_flags) {
        case XAResource.TMNOFLAGS          : writer.writeInt32(0);
          break;
        case XAResource.TMJOIN             : writer.writeInt32(XAResource.TMJOIN);
          break;
        case XAResource.TMRESUME           : writer.writeInt32(XAResource.TMJOIN);
          break;
        default: writer.writeInt32(0);
          break;
        }

      writer.writeCodePointLength(TMP_OFFSET);

      writer.writePacketLength(RQSDSSIZE_OFFSET);      
    } catch (Exception ge) {
      throw new XAException(ge.getMessage());
    }
  }


  /**
   * @method end
   * @java2  This is called when the user issues an XA end.
   * @param _xid the xid to use.
   * @param _flags the XA flags to use.
   */
  public void end(DB2Xid _xid, int _flags) throws XAException {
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
      writer.writeInt8(11);

      //
      // Insert XID Triplet
      //
      writer.writeInt16(_xid.formattedLen + 4);
      writer.writeInt16(6145);
      writer.writeBytes(_xid.formatted);

      //
      // Insert XA flags Triplet
      //
      writer.writeInt16(8); //write tripletLength
      writer.writeInt16(6403);

      // All flags are sent as success
      switch(_flags) {
        case XAResource.TMSUSPEND   : writer.writeInt32(0x04000000);
        break;
        case XAResource.TMSUCCESS   : writer.writeInt32(0x04000000);
        break;
        default                     : writer.writeInt32(0x04000000);
      }

      writer.writeCodePointLength(TMP_OFFSET);

      writer.writePacketLength(RQSDSSIZE_OFFSET);
    } catch (Exception ge) {
      throw new XAException(ge.getMessage());
    }
  }


  /** 
   * @method prepareToCommit
   * @java2 prepare to commit the specified xid
   * @param _xid a xid to commit.
   */
  public void prepareToCommit(DB2Xid _xid) throws XAException {
    int CMDCHRMoffset;
    int headerOffset;
    try {

      headerOffset = writer.writePacketHeader((short) 1,
                                              (short) 0,
                                              1); // populate correlation id

      CMDCHRMoffset = writer.writeCodePoint((short) 4181);


      //
      // Insert sync type Triplet
      //
      writer.writeInt16(5); //write tripletLength
      writer.writeInt16(4487);
      writer.writeInt8(1);

      //
      // Insert XID Triplet
      //
      writer.writeInt16(_xid.formattedLen + 4);
      writer.writeInt16(6145);
      writer.writeBytes(_xid.formatted);

      //
      // Insert XA flags Triplet
      //
      writer.writeInt16(8); //write tripletLength
      writer.writeInt16(6403);

      // no XA flags
      writer.writeInt32(0x00000000);

      writer.writeCodePointLength(CMDCHRMoffset);

      // This closes the header with writePacketLength, as the
      // other requests do.
      writer.writePacketLength(headerOffset);


    } catch (UtilException ue) {
      throw new XAException(ue.getMessage());
    }
  }


  /**
   * @method commit
   * @java2 - commit the specified xid
   * @param _xid an xid to commit.
   * @param onePhase the true if one-phase commit is to be performed.
   */
  public void commit(DB2Xid _xid, boolean onePhase) throws XAException  {
    int TMPoffset;
    int headerOffset;

    try {

      headerOffset = writer.writePacketHeader((short) 1,
                                              (short) 0,
                                              1); // populate correlation id


      // Insert SYNCCTL and record its offset
      TMPoffset = writer.writeCodePoint((short) 4181);

      //
      // Insert sync type Triplet
      //
      writer.writeInt16(5); //write tripletLength
      writer.writeInt16(4487);
      writer.writeInt8(3);

      //
      // Insert XID Triplet
      //
      writer.writeInt16(_xid.formattedLen + 4);
      writer.writeInt16(6145);
      writer.writeBytes(_xid.formatted);

      //
      // Insert XA flags Triplet
      //
      writer.writeInt16(8); //write tripletLength
      writer.writeInt16(6403);
      // Only one-phase commit sets a flag; two-phase commit sends zero.
      if (onePhase) {
        // one-phase commit flag
        writer.writeInt32(0x40000000); 
      } else {
        writer.writeInt32(0x00000000);
      }

      writer.writeCodePointLength(TMPoffset);

      writer.writePacketLength(headerOffset);

    } catch (UtilException ue) {
      throw new XAException(ue.getMessage());
    }
  }



  /**
   * @method rollBack
   * @java2 roll back the specified xid
   * @param _xid an xid to rollback
   */
  public void rollBack(DB2Xid _xid) throws XAException {
    int TMPoffset;
    int headerOffset;
    try {

      headerOffset = writer.writePacketHeader((short) 1,
                                              (short) 0,
                                              1); // populate correlation id


      // Insert SYNCCTL and record its offset
      TMPoffset = writer.writeCodePoint((short) 4181);

      //
      // Insert sync type Triplet
      //
      writer.writeInt16(5); //write tripletLength
      writer.writeInt16(4487);
      writer.writeInt8(4);

      //
      // Insert XID Triplet
      //
      writer.writeInt16(_xid.formattedLen + 4);
      writer.writeInt16(6145);
      writer.writeBytes(_xid.formatted);

      //
      // Insert XA flags Triplet
      //
      writer.writeInt16(8); //write tripletLength
      writer.writeInt16(6403);

      // no XA flags
      writer.writeInt32(0x00000000); 

      writer.writeCodePointLength(TMPoffset);
      writer.writePacketLength(headerOffset);

    } catch (UtilException ue) {
      throw new XAException(ue.getMessage());
    }
  }



  /**
   * @method recover
   * @java2 get all the xids on the host.
   */
  public void recover() throws XAException {
    int TMPoffset;
    int headerOffset;
    try {

      headerOffset = writer.writePacketHeader((short) 1,
                                               (short) 0, 
                                               1); // populate correlation id

      // Insert SYNCCTL and record its offset
      TMPoffset = writer.writeCodePoint((short) 4181);

      /*
      ** Insert sync type Triplet
      */
      writer.writeInt16(5);
      writer.writeInt16(4487);

      // sync type: recover
      writer.writeInt8(12);

      writer.writeCodePointLength(TMPoffset);

      writer.writePacketLength(headerOffset);


    } catch (UtilException ue) {
      throw new XAException(ue.getMessage());
    }
  }



  /**
   * @method processCodePoint
   * @java2 handles the code points of a sync reply
   */
  public boolean processCodePoint( int length,
                                   int codePoint,
                                   BaseWarnings warnings) throws SQLException {

    try
    {
      switch (codePoint) {
        case 6406:
        {
          // Sets up the array the XID replies then fill in order; a negative count is rejected.
          int xidCount = reader.readInt16();
          if (xidCount < 0)
            throw new SQLException("Invalid XID count in reply: " + xidCount);
          recoveredXids = new DB2Xid[xidCount];
          currentRecoverPos = 0;
        }
        return true;
        case 6404:
        xaStatus = reader.readInt32();
        return true;
        case 6145:
        {

          int formatId = reader.readInt32();

          int gtRidLen = reader.readInt32();
          int bqualLen = reader.readInt32();

          // Lengths are checked before allocating so a bad reply cannot ask for large arrays.
          if (gtRidLen < 0 || gtRidLen > Xid.MAXGTRIDSIZE
              || bqualLen < 0 || bqualLen > Xid.MAXBQUALSIZE)
            throw new SQLException("Invalid XID length in reply");

          // Rejects XIDs that come before the count or beyond it.
          if (recoveredXids == null || currentRecoverPos >= recoveredXids.length)
            throw new SQLException("Unexpected XID in reply");

          byte[] gtRid = new byte[gtRidLen];
          byte[] bqual = new byte[bqualLen];

          reader.readBytes(gtRid, 0, gtRid.length);
          reader.readBytes(bqual, 0, bqual.length);

          recoveredXids[currentRecoverPos++] = new DB2Xid(formatId, gtRid, bqual);
        }

        return true;
        // These code points are accepted with no data read.
        case 4680:
        case 6405:
        return true;
      }
    }
    catch(UtilException ue)
    {
      throw comm.exceptions.getException(ue);
    }



    return super.processCodePoint(length, codePoint, warnings);
  }

}
