/*
 * Builds the request that opens a direct-path load on a table, using TTC code 3 and function code
 * 128, and parses the reply. streamOut sends a count of names, then the optional schema name, the
 * table name and each mapped column name, each tagged with a type byte, followed by the stream
 * version twice. streamIn reads the column descriptions the server returns and picks the stream
 * version and cursor ID out of a returned int vector. getDirectPathStreamVersion and getCursorID
 * then expose those two values.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.jdbc.oracle.OracleColumn;
import com.cymelia.docushare.jdbc.oracle.OracleImplConnection;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

public class TTIFUN_DIRECTPATHPREPARE extends TTIFUNDataPacket {
    private static String footprint =     "$Revision:   1.1.1.0  $";
	/**
	 * These type tags are written after each name by writeName to mark it as a table, schema or
	 * column name.
	 */
	final byte c_tableNameType = 1;
    final byte c_schemaNameType = 3;
    final byte c_columnNameType = 4;
    static final private byte[] s_unknownBytes1 = new byte[] { 0x01, 0x01, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    static final private byte[] s_unknownBytes2 = new byte[] { 0x03, 0x00, 0x00, 0x01, 0x00, 0x00, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00 };
	private OracleImplConnection m_implConn;
    private String m_tableName;
    private String m_schemaName;
    private OracleColumn[] m_mappedColumns;
    private OracleColumn[] m_loadColumns;
    private short m_directPathStreamVersion = 300;
    private short m_cursorID;
		
    public TTIFUN_DIRECTPATHPREPARE(OracleImplConnection implConn) {
        super();
        TTCCode = 3;
        FUNCode = 128;
        m_implConn = implConn; 
    }

    public void setTableName(String schemaName, String tableName) {                  
        m_schemaName = schemaName;
        m_tableName = tableName;
    }

    public short getCursorID() {
        return m_cursorID;
    }

    public short getDirectPathStreamVersion() {
        return m_directPathStreamVersion;
    }

    public void setDirectPathStreamVersion(short v) {
        m_directPathStreamVersion = v;
    }

    public void setMappedColumns(OracleColumn[] a) {
        m_mappedColumns = a;
    }

    public OracleColumn[] getLoadColumns() {
        return m_loadColumns;
    }

    public void streamOut(OracleDataConsumer consumer) throws UtilException {
        consumer.writeByte((byte)1);
        consumer.writeByte((byte)1);
        consumer.writeBoolean(true);
        // This is the count of names sent: one per mapped column, plus the table, plus the schema
        // when present. For example, 3 columns and a schema give 5. setMappedColumns must have
        // been called first, or reading length on the null array throws.
        int n = m_mappedColumns.length + 1;
		if (m_schemaName != null) {
            n++;
		}
        consumer.writeB4(n);
        consumer.writeBytes(s_unknownBytes1, 0, s_unknownBytes1.length);
        if (m_schemaName != null) {
            writeName(consumer, m_schemaName, c_schemaNameType);            
        }
        writeName(consumer, m_tableName, c_tableNameType);
        for (int i = 0; i < m_mappedColumns.length; ++i) {
            writeName(consumer, m_mappedColumns[i].name, c_columnNameType);
        }
        consumer.writeB2(m_directPathStreamVersion);
        consumer.writeB2(m_directPathStreamVersion);
        consumer.writeBytes(s_unknownBytes2, 0, s_unknownBytes2.length);
    }

    public void streamIn(OracleDataProvider provider) throws UtilException, SQLException {
        short k = provider.readB2();
        m_loadColumns = new OracleColumn[k];
        for(short i=0; i < k; i++) {
            m_loadColumns[i] = TTIFUN_ODNY.readColumn(m_implConn, provider);
        }
        // One signed 4-byte value between the column list and the int vector is skipped unread.
        provider.skipSB4();
        int j = provider.readB4();
        int[] ai = new int[j];
        for(int i=0; i < j; i++) {
            ai[i] = provider.readB4();
        }
        // Entries 1 and 3 of the returned vector hold the stream version and cursor ID. The reply
        // must carry at least four entries, or this indexing throws.
        m_directPathStreamVersion = (short) ai[1];
        m_cursorID = (short) ai[3];
    }

	/**
	 * Writes one name as its encoded byte length, then the bytes in CLR form, a zero, a 1 and the
	 * type tag b. The length counts encoded bytes, not characters.
	 */
	private static void writeName(OracleDataConsumer consumer, String s, byte b) throws UtilException {
        byte[] stringBytes = consumer.transliterator.encode(s);
        consumer.writeB4(stringBytes.length);
        consumer.writeCLR(stringBytes, 0, stringBytes.length);
        consumer.writeZero();
        consumer.writeByte((byte)1);
        consumer.writeByte(b);        
    }
}
