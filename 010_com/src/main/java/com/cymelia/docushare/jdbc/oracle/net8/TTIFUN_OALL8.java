/*
 * Builds the request with function code 0x5e that sends a SQL statement, its array size and the
 * descriptions of its bind parameters, then parses the reply for the cursor ID. streamOut writes
 * the options word, the cursor ID, the statement length and several fixed fields. It follows these
 * with a run of zeros whose length depends on the server version, then the statement text, more
 * fields and the parameter descriptions. streamIn reads the out vector, takes the cursor ID from
 * it and skips the rest of the reply.
 */
package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.jdbc.oracle.OracleImplConnection;
import com.cymelia.docushare.jdbc.oracle.OracleInternalParameter;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

/**
 * The support for the OALL8 FUN code
 */
public class TTIFUN_OALL8 extends TTIFUN_OALL_BASE {
  private static String footprint = "$Revision:   1.7.1.0  $";

  /**
   * Constructor
   * @param connection Connection whose OALL8 call this is
   */
  public TTIFUN_OALL8( OracleImplConnection connection )
  { 
    super(connection);
    FUNCode = 0x5e;
  }

  public void setArraySize(int piaz)
  {
	  m_arraySize = piaz;							  
  }

  public void streamOut( OracleDataConsumer consumer )
    throws UtilException
  {    
      // without parameters, clear option bit 0x8

      if ((parameters == null) || (parameters.getNumParams() == 0))
          m_options &= 0xfff7;
	
      // Only the sent value gains 256, for a non-select in auto-commit mode; m_options itself is
      // unchanged.
      if(m_connection.connection.exposedAutoCommitMode && !m_isSelect) {
	 consumer.writeB4(m_options + 256); 
      } else {
	  consumer.writeB4(m_options);
      }
      consumer.writeB4(m_cid); // cursor id

	String stringSql ;
	byte[] sqlText;

      // Without option bit 1 no text is sent, and the length written is 0 in both character-set
      // modes.
      if( (m_options & 1) == 0) {
             stringSql = "";
             sqlText = null;
      } else {
	     stringSql = m_sqlStmt;
	     sqlText = getCommandTextAsBytes( consumer );

      }

      // The presence flag is based on the Java string length, even when the byte count is the
      // length that gets sent.
      consumer.writeBoolean( stringSql.length() > 0 );
      if(m_connection.wireCSmatchesOracleCS) {
         consumer.writeB4(sqlText != null ? sqlText.length: 0);
      } else {
	 consumer.writeB4(stringSql.length());
      }

	consumer.writeBoolean(true);    
      consumer.writeB4(13);
      consumer.writeZeros(4);

      // Stored procedure calls send 32760 in this field; other statements send Integer.MAX_VALUE.
      if(this.isStoredProcCall) {
          consumer.writeB4(32760);
      }
      else {
          consumer.writeB4(Integer.MAX_VALUE);
      }
      if ( parameters != null && parameters.getNumParams() > 0 )
      {
          consumer.writeBoolean(true);
          consumer.writeB4(parameters.getNumParams());
      }    
      else
          consumer.writeZeros(2);

      // A server version value of at least 1002000000 gives nine zeros and a 1, at least 900000000
      // gives seven zeros, and lower values give five. streamIn uses the same 1002000000 test.
      if(m_connection.oracleServerVersion >= 1002000000L) {
	      consumer.writeZeros(9);
          consumer.writeByte((byte)1);
      } else if (m_connection.oracleServerVersion >= 900000000L ) {
	      consumer.writeZeros(7);
      } else {
	      consumer.writeZeros(5);
      }

      if(m_connection.wireCSmatchesOracleCS) {
	    if(sqlText != null) {
            consumer.writeBytes(sqlText, 0, sqlText.length);//write command text
	    }
         }
	 else if(sqlText != null && sqlText.length>0) {
              consumer.writeCLR(sqlText, 0, sqlText.length);//write command text
         }

      // Sends 1 when statement text was included and 0 otherwise, followed by the array size set
      // through setArraySize.
      consumer.writeB4( (m_options & 1) == 0 ? 0 : 1);
      consumer.writeB4(m_arraySize);
      consumer.writeZeros(5);

      consumer.writeB4( m_isSelect ? 1: 0);
      consumer.writeZeros(5);

     if ( parameters != null && parameters.getNumParams() > 0 )
      {         
          for ( int i = 0; i < parameters.getNumParams(); i ++ )
          {
             OracleInternalParameter  tOP = parameters.paramSet[i] ;
           
              consumer.writeByte((byte)tOP.m_nativeBindType);  // DataType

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
              // type 109 carries an extra 16-byte descriptor
              if (tOP.m_nativeBindType == 109)
			  {
				  byte[] bs1 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 0 };
				  consumer.writeB4(bs1.length);
				  consumer.writeCLR(bs1, 0, bs1.length);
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
      short j = provider.readB2();
      
      if(m_outVector == null || j != m_outVector.length)
      {
        m_outVector = new int[j];
      }

	  int i;
      for(i = 0; i < j; ++i)
          m_outVector[i] = provider.readB4();
        
      // Entry 2 of the out vector becomes the cursor ID used by later calls, so the reply must
      // carry at least three entries.
      m_cid = (short)m_outVector[2];


      // After the vector, one 2-byte value is dropped and a count is read. Each counted entry is
      // skipped as a 4-byte value, a VCS and a 2-byte value.
      provider.readB2();
      j = provider.readB2();
      
      int k;
      for(i = 0; i < j; ++i)
      {
          provider.readB4();
          provider.skipVCS();
          provider.readB2();
      }

	  // On servers at or above 1002000000, a length-prefixed block follows, and it is skipped when
	  // its length is non-zero.
	  if(m_connection.oracleServerVersion>=1002000000L) {
			k = provider.readB4();
			if (k!=0)
				provider.skipBytes(k);
    }

  } // end of streamIn()
  

}
