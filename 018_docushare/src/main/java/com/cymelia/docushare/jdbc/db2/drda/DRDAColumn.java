package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.jdbc.db2.DB2ImplClob;
import com.cymelia.docushare.jdbc.db2base.BaseColumn;
import com.cymelia.docushare.jdbc.db2base.BaseData;

public class DRDAColumn extends BaseColumn {
     private static String footprint = "$Revision:   3.8.2.0  $";

	/**
     *  length in bytes as per DB2 FD:DOCA descriptor
     */
    public int   fdocaLen;

    /**
     * scale in bytes for decimal types
     */

    public int   fdocaScale;

    /**
     * FD:DOCA datatype
     */
    public int   fdocaType;

    /**
     *  Reference to JDBC layer (Object or Primitive)
     */
    public BaseData baseDataObj;
    
	/**
	 *  reference to the extended data block (clob/blob)
	 */
	public byte[] longDataBuffer;

	/**
	 *  length of the extended data block (read total)
	 */
	public int longDataBuffLen;

	/**
	 *  updatable clob column reference
	 */
	public DB2ImplClob implClobObj;

	/**
	 *  flag that is set to true when this column contains extended data
	 */
	public boolean hasExtendedData = false;

	/**
	 *  flag that is set to true when this column has been processed(extracted)
	 */
	public boolean readExtendedData = false;

  /* Used to store extended attributes for blob and clob columns */
	public int      lobLength;

	public boolean isDoubleByteColumn;


    public DRDAColumn()
     { }
    public DRDAColumn(int index)
     { super(index); }
	
	/**
	 * The buffer is allocated at most once, and later calls keep the existing one.
	 */
	public void setLongDataBuffer() {
		if (this.longDataBuffer != null)
			return;
		switch (this.type) {
			case java.sql.Types.LONGNVARCHAR:
			case java.sql.Types.NVARCHAR:
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.VARCHAR:
			case 2004: /*  BLOB */
			case 2005: /*  CLOB */
			case 2009: /*  SQLXML */
			case 2011: /*  NCLOB */
				// Only variable-length and LOB types get the 32767-byte buffer. For every other
				// type longDataBuffer stays null.
				this.longDataBuffer = new byte[32767];
				break;
			default:
				break;
		}
	}

}
