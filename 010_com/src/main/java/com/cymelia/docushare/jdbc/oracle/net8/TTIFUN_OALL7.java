/*
 * Builds the request with function code 71 that sends a SQL statement together with the
 * descriptions of its define columns and bind parameters, and reads back an int vector. When
 * option bit 16 is set, callers call setDefineArraySize before filling each column with defineCol.
 * streamOut writes a header of flag and count pairs, then the statement text, the seven-entry
 * input vector, the define descriptions and the parameter descriptions, in that order. reset
 * restores the array size and define count so an instance can be reused; the define arrays are
 * kept and only regrown.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.jdbc.oracle.OracleImplConnection;
import com.cymelia.docushare.jdbc.oracle.OracleInternalParameter;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

/**
 * The support for the OALL FUN code
 */
public class TTIFUN_OALL7 extends TTIFUN_OALL_BASE {

  private static String footprint = "$Revision:   3.24.1.0  $";

  /**
   * These seven ints are sent after the statement text. Entry 1 carries the array size; the others
   * stay as set in the constructor.
   */
  private int[] inVector;

  // defined columns

  private int defineColCount;

  /**
   * Parallel per-column arrays indexed from zero. After reuse they can be longer than
   * defineColCount, and only the first defineColCount entries are sent.
   */
  private int[] BcaDataType;    
  private int[] BcaPrecision;    
  private int[] BcaScale;   
  private int[] BcaMaxlength;
  private int[] BcaCharSet; 
  private int[] BcaCharForm;

  /**
   * Constructor
   * @param connection Connection whose OALL7 call this is
   */
  public TTIFUN_OALL7( OracleImplConnection connection )
  { 
    super(connection); 

    FUNCode = 71;
 
    inVector = new int[7];                  // initialize in arg vector

    inVector[0] = 1;
    inVector[1] = 1;
    inVector[2] = 0;
    inVector[3] = 0;
    inVector[4] = 0;
    inVector[5] = 0;
    inVector[6] = 0;        

    // streamIn replaces this array when the reply's count differs from its length.
    m_outVector = new int[2];               // preallocate out vec
    
    defineColCount = 0;
    BcaDataType = null;
  }

  /**
   * Resets the state for reuse.
   */
  public void reset(short resets)
  {    
    super.reset(resets);
    // Returns to an array size of 1 and no define columns, matching the constructor.
    inVector[1] = 1;    
    defineColCount = 0;
  }

  /**
   * Set the arraysize into the packet.
   */
  public void setArraySize(int piaz)
  {
    inVector[1] = piaz;                              
  }

  /**
   * Set the defineColCount
   */
  public void setDefineArraySize(int pda)
  {
    defineColCount = pda;

    // The arrays are reallocated only when too small, so a later smaller count reuses them, and
    // stale entries past the count remain. Growing discards every earlier value, so defineCol
    // calls must come after this call.
    if ( null == BcaDataType || pda > BcaDataType.length )
    {
      BcaDataType    =     new int[defineColCount];    
      BcaPrecision   =     new int[defineColCount];    
      BcaScale       =     new int[defineColCount];
      BcaMaxlength   =     new int[defineColCount];
      BcaCharSet     =     new int[defineColCount];
      BcaCharForm    =     new int[defineColCount];
    }
  }
  
  /**
   * Set the characteristics of a define column (1-based index)
   */
  public void defineCol(int whichOne, int datatype, int precision,
                    int scale, int maxLength, int charSet, int charForm)
  {
    // whichOne is 1-based, so column 1 goes to index 0. A value of 0, or one above the allocated
    // size, throws.
    BcaDataType[whichOne-1]        =  datatype;
    BcaPrecision[whichOne-1]        =  precision;
    BcaScale[whichOne-1]        =  scale;
    BcaMaxlength[whichOne-1]        =  maxLength;
    BcaCharSet[whichOne-1]        =  charSet;
    BcaCharForm[whichOne-1]        =  charForm;    
  }

  private final static byte[] emptyByteArray = new byte[0];

  public void streamOut( OracleDataConsumer consumer )
    throws UtilException
  {    
      // without parameters, clear option bit 0x8

      if ((parameters == null) || (parameters.getNumParams() == 0))
          m_options &= 0xfff7;

      // For a non-select statement while the connection reports auto-commit mode, 256 is added to
      // the options word that is sent. m_options itself is not changed.
      if(m_connection.connection.exposedAutoCommitMode && !m_isSelect) {
	 consumer.writeB4(m_options + 256); 
      } else {
	 consumer.writeB4(m_options);
      }
      consumer.writeB2(m_cid);

      int encodedSqlBytesLen = 0;
	  byte[] encodedSqlBytes = emptyByteArray;
	  // Statement text goes out only when option bit 1 is set; otherwise an empty array with
	  // length 0 is used. The length sent is the encoded byte count when the wire and server
	  // character sets match, and the Java string length otherwise.
	  if((m_options & 1) != 0) {
  	     encodedSqlBytes = getCommandTextAsBytes(consumer);
	     encodedSqlBytesLen = m_connection.wireCSmatchesOracleCS ? encodedSqlBytes.length : m_sqlStmt.length(); 
	  }

      consumer.writeBoolean( encodedSqlBytesLen> 0 );
      consumer.writeB4(encodedSqlBytesLen);
      consumer.writeZeros(2);

      consumer.writeBoolean(inVector.length > 0);
      consumer.writeB4(inVector.length);
    
      // Each count in the header is preceded by a flag telling whether it is non-zero. An absent
      // vector or list writes two zeros in place of the pair.
      if ( m_outVector != null &&  m_outVector.length > 0 )
      {
          consumer.writeBoolean(true);
          consumer.writeB4(m_outVector.length);
      }
      else
          consumer.writeZeros(2);

      consumer.writeZero();

      if ( (m_options & 16) != 0 )            // define?
      {
          consumer.writeBoolean(defineColCount > 0);
          consumer.writeB4(defineColCount);
      }    
      else
          consumer.writeZeros(2);

      if ( parameters != null && parameters.getNumParams() > 0 )
      {
          consumer.writeBoolean(true);
          consumer.writeB4(parameters.getNumParams());
      }    
      else
          consumer.writeZeros(2);
    
      // With matching character sets the text is written raw. Otherwise it is written in CLR form,
      // and only when it is non-empty.
      if( m_connection.wireCSmatchesOracleCS) {
	  consumer.writeBytes(encodedSqlBytes,0, encodedSqlBytes.length);//write command text
      } 
      else if(encodedSqlBytes.length>0) {
	 consumer.writeCLR(encodedSqlBytes, 0, encodedSqlBytes.length);//write command text
      }

      // there is always a in vector

      for ( int i = 0; i < inVector.length; i ++ )
          consumer.writeB4(inVector[i]);

      if ( (m_options & 16) != 0 )                    // define!
      {
          // Each column description is its type, a 1, precision, scale, max length and two zeros.
          // Then comes either the 16-byte block form for type 109, or two zeros followed by the
          // charset ID and form. Precision and scale are cut to one byte each.
          for ( int i = 0; i < defineColCount; i ++ )
          {
              consumer.writeByte((byte)this.BcaDataType[i]);  // DataType

              consumer.writeByte((byte)1);           //contFlag

	      consumer.writeByte((byte)this.BcaPrecision[i]);  // Precision

              consumer.writeByte((byte)this.BcaScale[i]);  // Scale

              consumer.writeB4(this.BcaMaxlength[i]);      // MaxLen

              consumer.writeZeros(2);

              // type 109 carries an extra 16-byte descriptor
              if (BcaDataType[i] == 109)
			  {
				  byte[] bs = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 0 };
				  consumer.writeB4(16);
				  consumer.writeCLR(bs, 0, bs.length);
				  consumer.writeB2((short)1);
                  consumer.writeB2((short)BcaCharSet[i]);
                  consumer.writeZero();

              } 
              else
			  {
                 consumer.writeZeros(2);

                  // CharSet ID
                  consumer.writeB2((short)BcaCharSet[i]);

                  // CharSet Form
                  consumer.writeByte((byte)BcaCharForm[i]);
              }

              // Servers whose version value is at least 900000000 get one extra zero byte per
              // column. The parameter loop below applies the same rule.
              if(m_connection.oracleServerVersion >= 900000000L) {
                      consumer.writeZero(); // byte
              }
 
          }
      }

      if ( parameters != null && parameters.getNumParams() > 0 )
      {         
          for ( int i = 0; i < parameters.getNumParams(); i ++ )
          {
			  OracleInternalParameter tOP = parameters.paramSet[i];
              consumer.writeByte((byte)tOP.m_nativeBindType);  // DataType

              // Bind type 109 sends 3 where other types send 1.
              if (tOP.m_nativeBindType == 109)
			  {
		  	  consumer.writeByte((byte)3);
	      	  } 
			  else
			  {
              	  consumer.writeByte((byte)1);          //contFlag
			  }

	      	  consumer.writeByte((byte)tOP.m_precision);   //Precision

          	  consumer.writeByte((byte)tOP.m_scale);       //Scale

          	  consumer.writeB4(tOP.m_maxlen);       // MaxLen

          	  consumer.writeZeros(2);
              // Unlike in the define loop, type 109 parameters still send the charset ID and form
              // after the block.
              if (tOP.m_nativeBindType == 109)
			  {
				  byte[] bs = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 0 };
				  consumer.writeB4(bs.length);
				  consumer.writeCLR(bs, 0, bs.length);
		  		  consumer.writeB2((short)1);
			  }
			  else
			  {
                  consumer.writeZeros(2);
        	  }

                  // CharSet ID
                  consumer.writeB2((short)tOP.m_charSetId);

                  // CharSet Form
                  consumer.writeByte((byte)tOP.m_charSetForm);

              if(m_connection.oracleServerVersion >= 900000000L) {
                      consumer.writeZero(); // byte
              }
 
 
          }
      }

  } // end of streamOut()
    
  public void streamIn(OracleDataProvider provider)
    throws UtilException, SQLException
  {
	  int i;

      // The reply starts with a 2-byte count. The out vector is reused when its length matches
      // that count, otherwise it is reallocated, and it is then filled with one 4-byte value per
      // entry.
      int j = provider.readB2();
      
      if(m_outVector == null 
                || j != m_outVector.length)
      {
          m_outVector = new int[j];
      }

      for(i = 0; i < j; ++i)
          m_outVector[i] = provider.readB4();
        


  } // end of streamIn()
  
}
