package com.cymelia.docushare.jdbc.sqlserver;

import com.cymelia.docushare.jdbc.sqlserver.tds.TDSRequest;
import com.cymelia.docushare.jdbc.db2base.BaseColumn;
import com.cymelia.docushare.jdbc.db2base.BaseConnection;
import com.cymelia.docushare.jdbc.db2base.BaseData;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.sql.SQLException;

// Column storage
public final class SQLServerColumn extends BaseColumn 
{
    static private String footprint = "$Revision:   3.13.1.0  $";

    public byte TDSType;
    public boolean isLongColumn = false;
    // Place to store data
    public BaseData data;

    // Place to store text/image long data
    public UtilPagedTempBuffer longData;
    public boolean longDataCached = false;
    /**
     * Single-element array so that request.cacheLongData can update the write position in place
     * across repeated calls for the same column.
     */
    private long[] writePositionOfLongData = new long[1];

    // Is this memory reclaimable as soon as the next row is fetched?
    public boolean releaseLongDataAtNextFetch = false; // Default is leave long objects around as long as we can
    
    // Transliterator for multibyte character
    public UtilTransliterator nonUnicodeCharTransliterator = null;
    
    /**
	 * 	Partially length prefixed types have values encoded as follows:
		[ value ] --> if 4-byte length = 0xFFFFFFFF, value is null
		[ actual length ] [ value ] --> if 4-byte length != 0xFFFFFFFF, then a 4-byte length must precede the value
	 */
    public boolean isPartLenDataType = false;

    
    public SQLServerColumn(BaseConnection conn) 
    {
        this.TDSType = 0;
        this.nonUnicodeCharTransliterator = null;
        // Each column owns its own BaseData bound to the connection; TDSType 0 means no type has
        // been set yet.
        this.data = new BaseData(conn);
        this.longData = null;
        writePositionOfLongData[0] = 0;
    }

    public void cacheLongData(int columnNumber, 
                              SQLServerByteOrderedDataReader reader, 
                              int bytesRemaining, 
                              UtilTransliterator charDecoder, 
                              boolean unicode, 
                              boolean releaseLongData, 
                              BaseExceptions exceptions, 
                              TDSRequest request)
    throws 
        SQLException
    {   
        // The previous longData buffer is passed in and the result replaces it, so repeated
        // caching can reuse or extend the same buffer. longDataCached is set only if this call
        // does not throw.
        longData = request.cacheLongData(columnNumber,
                                         reader, 
                                         bytesRemaining, //columnLength 
                                         charDecoder, 
                                         unicode,         
                                         writePositionOfLongData,
                                         releaseLongData,
                                         longData,
                                         exceptions);    
        longDataCached = true;
    }    
        
}
