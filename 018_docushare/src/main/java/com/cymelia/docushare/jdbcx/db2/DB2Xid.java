/*
 * Holds an XA transaction id in the byte layout used on the DB2 wire. Each id-bearing constructor
 * packs the global transaction id followed by the branch qualifier into a 128-byte buffer. It then
 * caches formatted, a 12-byte big-endian header of format id, gtrid length and bqual length,
 * followed by those packed bytes. The no-argument constructor leaves formatted null and
 * formattedLen 0.
 */
package com.cymelia.docushare.jdbcx.db2;

import com.cymelia.docushare.jdbcx.db2base.BaseXid;

import javax.transaction.xa.Xid;

public class DB2Xid extends BaseXid
{
    private static String footprint = "$Revision:   3.2.3.0  $";

    private byte[] data;
    public byte [] formatted;
    public int formattedLen;

    /**
     * Sized as MAXGTRIDSIZE plus MAXBQUALSIZE; a gtrid and bqual together longer than 128 bytes
     * make the arraycopy calls throw IndexOutOfBoundsException.
     */
    private static final int XidDATASIZE = 128;

    public static final int MAXGTRIDSIZE = 64;
    public static final int MAXBQUALSIZE = 64;


    public DB2Xid()
    {
            super(-1, null, null);
            data = new byte[XidDATASIZE];
    }

    public DB2Xid( int formatId, byte[] gtrid, byte[] bqual )
    {
        super(formatId,gtrid,bqual);
        data = new byte[XidDATASIZE];
        System.arraycopy(gtrid, 0, data, 0, gtrid.length);
        System.arraycopy(bqual, 0, data, gtrid.length, bqual.length);
        formatted = getFormatted ();
        formattedLen =formatted.length;
    }

    public DB2Xid( Xid xid )
    {
        super(xid.getFormatId(),xid.getGlobalTransactionId(),xid.getBranchQualifier());

        // A DB2Xid source shares its buffer array with the new object instead of getting a copy.
        if (xid instanceof DB2Xid)
        data = ((DB2Xid) xid).getData();
        else
        {
            data = new byte[XidDATASIZE];
            System.arraycopy(gtrid, 0, data, 0, gtrid.length);
            System.arraycopy(bqual, 0, data, gtrid.length, bqual.length);
        }
        formatted = getFormatted ();
        formattedLen =formatted.length;
    }

    public byte[] getData()
    {
        return data;
    }

    public byte[] getFormatted()
    {
        // Example: formatId 0x1234, a 3-byte gtrid and a 2-byte bqual give 17 bytes, starting 00
        // 00 12 34, 00 00 00 03, 00 00 00 02.
        byte[] xid_tmp = new byte[12+gtrid.length+bqual.length];

        int tmp = formatId;
        xid_tmp[0] = (byte) ((tmp >>> 24) & 0xFF);
        xid_tmp[1] = (byte) ((tmp >>> 16) & 0xFF);
        xid_tmp[2] = (byte) ((tmp >>> 8) & 0xFF);
        xid_tmp[3] = (byte) ((tmp >>> 0) & 0xFF);
        tmp = gtrid.length;
        xid_tmp[4] = (byte) ((tmp >>> 24) & 0xFF);
        xid_tmp[5] = (byte) ((tmp >>> 16) & 0xFF);
        xid_tmp[6] = (byte) ((tmp >>> 8) & 0xFF);
        xid_tmp[7] = (byte) ((tmp >>> 0) & 0xFF);
        tmp = bqual.length;
        xid_tmp[8] = (byte) ((tmp >>> 24) & 0xFF);
        xid_tmp[9] = (byte) ((tmp >>> 16) & 0xFF);
        xid_tmp[10] = (byte) ((tmp >>> 8) & 0xFF);
        xid_tmp[11] = (byte) ((tmp >>> 0) & 0xFF);

        int loop = gtrid.length+bqual.length;
        // Bytes come from data, not from gtrid and bqual, so a shared buffer's contents decide the
        // output.
        System.arraycopy(data, 0, xid_tmp, 12, loop);

        return xid_tmp;
    }

}  // end of class
