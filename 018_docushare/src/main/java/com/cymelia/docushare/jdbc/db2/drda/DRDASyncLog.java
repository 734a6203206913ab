package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbcx.db2.DB2Xid;

import java.net.InetAddress;
import java.util.Calendar;

import javax.transaction.xa.XAException;

/**
 * The class <code>DRDASyncLog</code> is a helper class to provide information
 * needed to create a SYNC_LOG object on an XA-DRDA server.
 */
public class DRDASyncLog {
  
  /**
   * @field footprint
   * @java2 RCS footprint
   */
  private static String footprint = "$Revision:   3.1.6.0  $";
  
  public DRDASyncLog(DB2ImplConnection _implCon) {
    implCon = _implCon;
  }
  
  public DRDASyncLog(DB2ImplConnection _implCon, DB2Xid _xid) throws Exception {
    implCon = _implCon;
    
    /*
    ** The logical name is taken from the local host address,
    ** padded with blanks to 18 characters.
    */
    InetAddress addr = InetAddress.getLocalHost();
    // substring(1) drops the first character of the InetAddress text form; the name then is padded
    // or cut for an 18-byte field.
    String name = addr.toString().substring(1);  
    
    if (name.length() > 18) {
      // Names longer than 18 are cut to 18 characters.
      RDBNAM = name.substring(0, 18);
    } else {
      RDBNAM = name;      
      for (int i = RDBNAM.length(); i < 18; i++) {
        RDBNAM = RDBNAM + ' ';
      }
    }
    
    LOGNAME = RDBNAM.getBytes();
    
    /*
    ** Get the log time stamp. Format is:
    ** 
    ** 	bytes 0-3 YEAR
	** 	bytes 4-5 MONTH
	** 	bytes 6-7 DAY OF THE MONTH
	** 	byte  8-9 HOUR (12-hour clock)
	** 	byte  10-11 MINUTES
	** 	bytes 12-13 SECONDS
	** 	bytes 14 - 17 padded with zero's
	**
    */
    LOGTSTMP = new byte[18];
    // Calendar.MONTH is zero-based and HOUR is the 12-hour value, and both are written as is.
    Calendar cal = Calendar.getInstance();    
    byte[] tmpDay = Integer.toString(cal.get(Calendar.DATE)).getBytes();
    byte[] tmpHour = Integer.toString(cal.get(Calendar.HOUR)).getBytes();
    byte[] tmpMin = Integer.toString(cal.get(Calendar.MINUTE)).getBytes();
    byte[] tmpSec = Integer.toString(cal.get(Calendar.SECOND)).getBytes();
    byte[] tmpMon = Integer.toString(cal.get(Calendar.MONTH)).getBytes();
    byte[] tmpYear = Integer.toString(cal.get(Calendar.YEAR)).getBytes();
    
    // Copy the String to a byte array and copy into our LOGTSTMP structure
    System.arraycopy(tmpYear, 0, LOGTSTMP, 0, 4);

    // Copy Month
    if (tmpMon.length == 1) {
      // Single-digit values get a zero byte, not the character '0', before the digit; for example
      // 7 minutes gives bytes 0 and '7'.
      System.arraycopy(new byte[]{0}, 0, LOGTSTMP, 4, 1);
      System.arraycopy(tmpMon, 0, LOGTSTMP, 5, 1);
    } else {
      System.arraycopy(tmpMon, 0, LOGTSTMP, 4, 2);
    }

    // Copy Day of the Month
    if (tmpDay.length == 1) {
      System.arraycopy(new byte[]{0}, 0, LOGTSTMP, 6, 1);
      System.arraycopy(tmpDay, 0, LOGTSTMP, 7, 1);
    } else {    
      System.arraycopy(tmpDay, 0, LOGTSTMP, 6, 2);
    }

    // Copy Hour
    if (tmpHour.length == 1) {
      System.arraycopy(new byte[]{0}, 0, LOGTSTMP, 8, 1);
      System.arraycopy(tmpHour, 0, LOGTSTMP, 9, 1);
    } else {
      System.arraycopy(tmpHour, 0, LOGTSTMP, 8, 2);
    }

    // Copy Minute
    if (tmpMin.length == 1) {
      System.arraycopy(new byte[]{0}, 0, LOGTSTMP, 10, 1);
      System.arraycopy(tmpMin, 0, LOGTSTMP, 11, 1);
    } else {
      System.arraycopy(tmpMin, 0, LOGTSTMP, 10, 2);
    }

    // Copy Seconds
    if (tmpSec.length == 1) {
      System.arraycopy(new byte[]{0}, 0, LOGTSTMP, 12, 1);
      System.arraycopy(tmpSec, 0, LOGTSTMP, 13, 1);
    } else {
      System.arraycopy(tmpSec, 0, LOGTSTMP, 12, 2);
    }


    /*
    ** Set the correlator as the first four bytes of the XID's data.
    */
    byte[] tmpGTID = _xid.getData();
    // Requires the XID data to hold at least 4 bytes.
    CNNTKN = new byte[4];
    System.arraycopy(tmpGTID, 0, CNNTKN, 0, 4);



    /*
    ** The IP address and port for the client to receive a SYNCCTL reply.
    ** Bytes 0 - 3 hold the local IP address, bytes 4 - 5 the
    ** hard coded values 195 and 80.
    */
    IPADDR = new byte[6];
    byte[] tmpPort = new byte[2];
    tmpPort[0] = new Integer(195).byteValue();
    tmpPort[1] = new Integer(80).byteValue();
    byte[] tmpIP = addr.getAddress();
    // Only the first 4 address bytes are copied, so the local address must be IPv4.
    System.arraycopy(tmpIP, 0, IPADDR, 0, 4);
    System.arraycopy(tmpPort, 0, IPADDR, 4, 2);
    
    TCPHOST = name;
  }
  
  
  
  /**
   * Builds a 17-byte name as 8 hex digits for the address, a dot, 4 hex digits for the port bytes
   * and blank padding; for example address bytes 10,0,0,1 give "0a000001.c350" plus 4 blanks.
   */
  public byte[] getNetName(DB2ImplConnection implConn) throws XAException {
    byte[] netName = new byte[17];
    
    try
    {
      StringBuffer tmpStr = new StringBuffer(); 
      
      // get the IP Address from the byte array as a long value.
      Long tmpLong;
      for (int i = 0; i < 4; i++) {
        tmpLong = new Long(Byte.toString(IPADDR[i]));
        
        // Encode as an unsigned number
        if (tmpLong.intValue() < 0)
          tmpLong = new Long(tmpLong.longValue() & 255);
        
        // If necessary, add a zero to make this a two digit hex number
        if (tmpLong.intValue() < 16) 
          tmpStr.append('0');
        
        tmpStr.append(Long.toHexString(tmpLong.longValue()));
      }

      // add the dot
      tmpStr.append('.');

      // Now get the last two bytes as a hex representation, padded with blanks
      //
      for (int i = 4; i < 17; i++) {
        
        if (i > (IPADDR.length - 1)) {
          tmpStr.append(" ");
        } else {
          tmpLong = new Long(Byte.toString(IPADDR[i]));

        // Encode as an unsigned number
          if (tmpLong.intValue() < 0)
            tmpLong = new Long(tmpLong.longValue() & 255);

          // If necessary, add a zero to make this a two digit hex number
          if (tmpLong.intValue() < 16) 
            tmpStr.append('0');

        tmpStr.append(Long.toHexString(tmpLong.longValue()));
        }
      }
      
      // Now encode with the server's single byte transliterator
      byte[] tmpBytes = implConn.comm.SingleByteServerTransliterator.encode(tmpStr.toString());
       // Copies exactly 17 bytes, so the encoding must produce at least 17 bytes.
       System.arraycopy(tmpBytes, 0, netName, 0, netName.length);
    }
    catch(Exception e) 
    {
      throw new XAException(e.getMessage());
    }
    return netName;
  }
  
  DB2ImplConnection implCon;
  
  String RDBNAM;
  byte[] LOGNAME;
  byte[] LOGTSTMP;
  byte[] CNNTKN;
  byte[] IPADDR;
  String TCPHOST;
}
