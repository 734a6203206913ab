package com.cymelia.docushare.jdbc.oracle.net8;

import com.cymelia.docushare.db2util.UtilException;

import java.net.InetAddress;
import java.sql.SQLException;

/**
 * The logon FUN packet
 */
public class TTIFUN_O3LOG extends TTIFUNDataPacket {
    private static String footprint = "$Revision:   3.10.5.0  $";


    // input
    private String userName;
    private byte[] userNameEncoded;
    private byte[] passwordEncoded;
    private String sysUserName;
    private byte[] sysUserNameEncoded;
    private String terminal = "unknown";
    private byte[] terminalEncoded;
    private String localhost;
    private byte[] localhostEncoded;
    private String progName;
    private byte[] progNameEncoded;

    private byte encryptionKey[];   //output only

    private boolean wireCSmatchesOracleCS = true; 

    /**
     * Constructor.
     *
     * @param isSysLogon selects function code 81 instead of 82 when a user name is given
     * @param username Name of the user for which the session
     *  is started.
     */
    public TTIFUN_O3LOG(boolean isSysLogon, String username, byte[] password, boolean wireCSmatchesOracleCS) 
    {
      // When the wire character set differs from the database one, several lengths below are sent
      // as character counts rather than encoded byte counts.
      this.wireCSmatchesOracleCS = wireCSmatchesOracleCS;
      TTCCode = 3;    

      // A null or empty user name selects function code 58, whatever isSysLogon says.
      if (username != null && username.length() > 0) {      
	if (isSysLogon) {
		FUNCode = 81; // 0x51
	} else {
		FUNCode = 82; // 0x52
	}
      } else {
		FUNCode = 58; // 0x3a
      }

      userName = username;

      // A null password is stored as an empty array, so the length and flag writes in streamOut
      // never see null.
      if (password == null) {
        passwordEncoded = new byte[0];
      } else {
        passwordEncoded = password;
      }      
 
      // Any failure while resolving the local host, not only an unknown host, falls back to a
      // fixed name.
      sysUserName = System.getProperty("user.name");
      try
      {
          localhost = InetAddress.getLocalHost().toString();
      }
      catch (Exception e)
      {
          localhost = "unknownclient";
      }
      progName = "JDBC Connect Client";
    }
    
    /**
     * Write contents out onto consumer. This method is called just before
     * the data is to be sent out to the wire.
     * @param consumer OracleDataConsumer which accepts data on the wire
     * @exception UtilException if flushing goes wrong!
     */
    public void streamOut(OracleDataConsumer consumer)
        throws UtilException {         
		// With a null user name no flag or length is written. userNameEncoded is then left empty,
		// so the body writes below send nothing for it.
		if (userName != null) {
		   userNameEncoded = consumer.getTransliterator().encode(userName);  
		   consumer.writeBoolean(userNameEncoded.length > 0);
		   if(wireCSmatchesOracleCS) {
			consumer.writeB4(userNameEncoded.length);
		   } else {
			consumer.writeB4(userName.length());
		   }
		} else {
		   userNameEncoded = new byte[0];
		}

       
		consumer.writeBoolean(passwordEncoded.length > 0);
        consumer.writeB4(passwordEncoded.length);
		consumer.writeByte((byte)0);
		consumer.writeByte((byte)0);
		consumer.writeByte((byte)0);
		consumer.writeByte((byte)0);

        terminalEncoded = consumer.getTransliterator().encode(terminal);
        consumer.writeBoolean(terminalEncoded.length > 0);
        consumer.writeB4(terminalEncoded.length);

        localhostEncoded = consumer.getTransliterator().encode(localhost);
        consumer.writeBoolean(localhostEncoded.length > 0);
        if(wireCSmatchesOracleCS) {
		consumer.writeB4(localhostEncoded.length);
         } else {
		consumer.writeB4(localhost.length());
         }

        sysUserNameEncoded = consumer.getTransliterator().encode(sysUserName);
        consumer.writeBoolean(sysUserNameEncoded.length > 0);
		if(wireCSmatchesOracleCS) {
			consumer.writeB4(sysUserNameEncoded.length);
		} else {
			consumer.writeB4(sysUserName.length());
		}

        consumer.writeB4(4096);
        consumer.writeByte((byte)0);
        consumer.writeByte((byte)0);
		  progNameEncoded = consumer.getTransliterator().encode(progName);
        consumer.writeBoolean(progNameEncoded.length > 0);
        consumer.writeB4(progNameEncoded.length);

		consumer.writeByte((byte)0);
		consumer.writeByte((byte)0);
		consumer.writeByte((byte)0);
		consumer.writeByte((byte)0);
		// Both flags are true only for function code 82, the non-sys logon with a user name.
		consumer.writeBoolean(FUNCode == 82);

        consumer.writeB4(16);
        consumer.writeBoolean(FUNCode == 82);
		  // With matching character sets the strings are written as raw bytes with no per-field
		  // length. Otherwise each goes out as a CLR, and empty user name or password fields are
		  // left out completely.
		  if(wireCSmatchesOracleCS) {
              consumer.writeBytes(userNameEncoded, 0, userNameEncoded.length);
              
              consumer.writeBytes(passwordEncoded, 0, passwordEncoded.length);
           
              consumer.writeBytes(terminalEncoded, 0, terminalEncoded.length);

              consumer.writeBytes(localhostEncoded, 0, localhostEncoded.length);

              consumer.writeBytes(sysUserNameEncoded, 0, sysUserNameEncoded.length);  

              consumer.writeString("");

              consumer.writeBytes(progNameEncoded, 0, progNameEncoded.length);

                		} else {
			if (userNameEncoded.length>0 ) {
         		consumer.writeCLR(userNameEncoded,    0, userNameEncoded.length);
        		}
			if (passwordEncoded.length>0 ) {
         		consumer.writeCLR(passwordEncoded, 0, passwordEncoded.length);
        		}

			consumer.writeCLR(terminalEncoded,    0, terminalEncoded.length);
			consumer.writeCLR(localhostEncoded,   0, localhostEncoded.length);
		   consumer.writeCLR(sysUserNameEncoded, 0, sysUserNameEncoded.length);
			consumer.writeCLR(progNameEncoded,    0, progNameEncoded.length);
		}

       
    }
    
    /**
     * Read contents in from provider. This is to be called upon reception 
     * of data from the wire; it is at this point that the decoding should
     * happen
     * @param provider OracleDataProvider which provides data from the wire
     * @exception UtilException if something goes wrong!
     */
    public void streamIn(OracleDataProvider provider)
        throws UtilException, SQLException
    {       
        // With matching character sets the key length comes from the server. Otherwise exactly 16
        // bytes are read, whatever the B2 says.
        short keyLength = provider.readB2();
        if (wireCSmatchesOracleCS) {
            encryptionKey = new byte[keyLength];
            provider.readBytes(encryptionKey, 0, keyLength);
        } else {                
            encryptionKey = new byte[ 16 ];
            provider.readCLRInBuf(encryptionKey, 0, 16); 
        }
    } // end of streamIn()


    /**
     * Retrieve the encryption key sent by the server
       Returns 16 Byte long key if wireCSmatchesOracleCS is false
       else will return the bytes as they were inputted
     */
    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

} // end of class O3LOG
