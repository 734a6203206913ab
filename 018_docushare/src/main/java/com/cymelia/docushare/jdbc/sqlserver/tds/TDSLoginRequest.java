package com.cymelia.docushare.jdbc.sqlserver.tds;

import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerImplStatement;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;
import com.cymelia.docushare.db2util.UtilByteArray;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

/**
 * Contains the code to construct and send an TDS login request and then 
 * process the server's reply to the request.
 */
public final class TDSLoginRequest extends TDSRequest {
	private static String footprint = "$Revision:   3.15.2.3  $";

    /**
     * Gives the length in bytes of a login packet's header and fixed-length data fields
     */
    private int TDS_LOGIN_REQUEST_BASE_LEN = 86;
    
	// TDS order byte bitfields
	private static int ORDER_X86                         =  0; // 0 byte order for X86 machines
	private static int ORDER_68000                       =  1; // 1 byte order for 68000 machines
	
	// TDS character set bitfields
	private static int CHARSET_ASCII                     =  0;
	private static int CHARSET_EBCDIC                    =  1;

	// TDS float byte representation bitfield
	private static int FLOAT_IEEE_754                    =  0;
	private static int FLOAT_VAX                         =  1; 
	private static int FLOAT_ND5000                      =  2;

	// TDS notification of dumpload command
	private static int DUMPLOAD_OFF                      =  0;
	private static int DUMPLOAD_ON                       =  1;

	// TDS notification use db command
	private static int USE_DB_OFF                        =  0;
	private static int USE_DB_ON                         =  1;

	// TDS notification of change database failure on login
	private static int INIT_DB_WARN                      =  0;
	private static int INIT_DB_FATAL                     =  1;

	// TDS notification of set language command
	private static int SET_LANG_OFF                      =  0;
	private static int SET_LANG_ON                       =  1;

	// TDS notification of change language failure on login
	private static int INIT_LANG_WARN                    =  0;
	private static int INIT_LANG_FATAL                   =  1;

	// TDS notification ODBC transactions
	private static int ODBC_OFF                          =  0;
	private static int ODBC_ON                           =  1;

	// TDS notification of SQL tranisition boundaries
	private static int TRAN_BOUNDARY_OFF                 =  0;
	private static int TRAN_BOUNDARY_ON                  =  1;

	// TDS notification of cache connect request
	private static int CACHE_CONNECTION_OFF              =  0;
	private static int CACHE_CONNECTION_ON               =  1;

	// TDS notification user type
	private static int USER_NORMAL                       =  0;
	private static int USER_SERVER                       =  1;
	private static int USER_REMUSER                      =  2;
	private static int USER_SQLREPL                      =  3;

	// Integrated security on or off
	private static int INTEGRATED_SECURITY_OFF           =  0;
	private static int INTEGRATED_SECURITY_ON            =  1;

	// TDS notification SQL user type
	private static int SQL_DFLT                          =  0;
	private static int SQL_TSQL                          =  1;
	private static int SQL_ANSI_V1                       =  2;
	private static int SQL_ANSI89_L1                     =  3;
	private static int SQL_ANSI89_L2                     =  4;
	private static int SQL_ANSI89_IEF                    =  5;
	private static int SQL_ANSI92_ENTRY                  =  6;
	private static int SQL_ANSI92_TRANS                  =  7;
	private static int SQL_ANSI92_INTER                  =  8;
	private static int SQL_ANSI92_FULL                   =  9;

	private BaseWarnings warnings;
	private String username;
	private String password;
	private String databaseName;
	private String programName;
	
	// client host process id
	private String hostProcess;
	
	private String netAddress;
	private String WSID;

    /**
     * Six bytes of network address; encodeNetAddress accepts netAddress only when it has exactly
     * twice this many hex characters.
     */
    private static int MAXNICSIZE = 6;

	/**
	 * Non-null only while the server still expects an SSPI reply; submitRequest keeps exchanging
	 * tokens until this becomes null.
	 */
	private byte[] sspiToken;				// SSPI token exchanged with the server

	// set once the server's login ack token has been read
	private boolean loginAckProcessed = false;

	/**
	 * Nothing is written here. The login record is built by setupLoginRecord when submitRequest
	 * runs, and sspiToken stays null until a security context supplies one.
	 */
	public TDSLoginRequest
		(TDSConnection connection,
		 SQLServerByteOrderedDataReader reader,
		 SQLServerByteOrderedDataWriter writer,
		 BaseWarnings warnings,
		 String username,
		 String password,
		 String databaseName, 
		 String programName,
		 String hostProcess,
		 String netAddress,
		 String WSID) throws SQLException {
		 
        super(connection, reader, writer, 16);

		this.warnings = warnings;
		this.username = username;
		this.password = password;
		this.databaseName = databaseName;
		this.programName = programName;
		this.hostProcess = hostProcess;
		this.netAddress = netAddress;
		this.WSID = WSID;
		sspiToken = null;
	}

	/**
	 * The steps run in a fixed order: send the login record, pick the socket for the reply, read
	 * the first reply, answer any SSPI challenges, then keep reading until the login ack token has
	 * been seen.
	 */
	public void submitRequest(SQLServerImplStatement statement) throws SQLException
	{
	    try {
			clearReplyChannel();
			setupLoginRecord();
			writer.send();

			// Encryption is off, so continue on the plain socket
			if (conn.serverEncryptMode == 0) {
				// With encryption mode 0 the reader and writer move to the plain socket only after
				// the login record has gone out. The reply and all later traffic therefore use the
				// plain socket, and nulling sslSocket sends later packet-size checks down the
				// non-SSL branch.
				reader.setSocket(conn.socket);
				writer.setSocket(conn.socket);
				conn.sslSocket = null;
			}

			reader.receive();
			processReply(3, warnings);

			// process SSPI token
			while (sspiToken != null) {
				// processReplyToken clears sspiToken on every token, so a non-null value here is a
				// challenge from the reply just read. A null result from getSecurityToken ends the
				// loop, and an empty result sends nothing.
				sspiToken = conn.getSecurityToken(sspiToken);
				// send the next SSPI token, if there is data in it
				if (sspiToken != null && sspiToken.length > 0) {
					clearReplyChannel();
					conn.setMessageType(17);
					writer.writeBytes(sspiToken);
					writer.send();
					reader.receive();
					processReply(3, warnings);
				}
			}

			// Reply packets may end before the ack token arrives. This loop ends only when case
			// -83 in processReplyToken sets the flag or a read throws.
			while (!loginAckProcessed) {
				reader.receive();
				processReply(3, warnings);
			}
	    } catch (UtilException ex) {
			throw conn.exceptions.getException(ex);
	    }
	}

	/**
	 * Obfuscates the password as the login record expects it:
	 * 
	 * 1.  Take the low and then the high byte of each char of the password string
	 * 2.  Swap the two nibbles of each byte
	 * 3.  XOR the result with 0xa5
	 * 
	 * The resulting byte stream has 2 bytes for each char of the password string.
	 */
	
	// convert string to encrypted byte array
	private static byte[] encryptPassword(String password)
	{
		// A null password yields an empty array. For 'A' (0x0041), the low byte 0x41 swaps to 0x14
		// and XORs to 0xB1, and the high byte 0x00 XORs to 0xA5.
		int len = (password == null) ? 0 : password.length();
		byte[] pass = new byte[len * 2];
		for (int i = 0; i < len; i++)
		{
			char pw = password.charAt(i);
			pass[i*2] 	  = (byte)((((pw << 4) & 0xf0) | ((pw >> 4) & 0x0f)) ^ 0xa5);
			// The unmasked (pw >> 8) << 4 keeps bits above the low byte, but the byte cast drops
			// them, so a high byte of 0x12 becomes 0x21 before the XOR.
			pass[(i*2)+1] = (byte)((((pw >> 8) << 4) | ((pw >> 12) & 0x0f)) ^ 0xa5);
		}
		return pass;
	}

	/**
	 * Write out a login record
     */
	public void setupLoginRecord() throws SQLException
	{
	    // The 8 extra bytes (86 to 94) are the additional offset/length pair and the 32-bit field
	    // written under the same version test further down, so both tests must change together.
	    if (conn.getTDSVersion() > 2) {
	        TDS_LOGIN_REQUEST_BASE_LEN = 94;
	        writer.setTDSVersion(1913192450);
	    }

        try {
    		// byOrder (ORDER_X86/ORDER_68000)
    		int nOrder = ORDER_X86;

    		// byCharacterSet (CHARSET_ASCII/CHARSET_EBCDIC)
    		int nCharSet = CHARSET_ASCII;
    
    		// byFloatRepresentation (FLOAT_IEEE_754/FLOAT_VAX/FLOAT_ND5000)
    		int nFloatRep = FLOAT_IEEE_754;
    
    		// byDumpLoadNotification (DUMPLOAD_ON/DUMPLOAD_OFF)
    		int nDumpLoad = DUMPLOAD_OFF;
    
    		// bUseDBNotification (USE_DB_ON/USE_DB_OFF)
    		int nUseDB = USE_DB_ON;
    
    		// bInitDBWarningReq (INIT_DB_WARN/INIT_DB_FATAL)
    		int nInitDB = INIT_DB_FATAL;
    
    		// bSetLangNotification (SET_LANG_ON/SEE_LANG_OFF)
    		int nSetLang = SET_LANG_ON;
    
    		// bInitLangWarningReq (INIT_LANG_WARN/INIT_LANG_FATAL)
    		int nInitLang = INIT_LANG_FATAL;
    
    		// bUseODBCNotification (ODBC_ON/ODBC_OFF)
    		int nODBC = ODBC_ON;
    
    		// bTransBoundaryNotification (TRAN_BOUNDARY_ON/TRAN_BOUNDARY_OFF)
    		int nTranBoundary = TRAN_BOUNDARY_OFF;
    
    		// fCacheConnectNotification (CACHE_CONNECTION_ON/CACHE_CONNECTION_OFF)
    		int nCacheConnect = CACHE_CONNECTION_OFF;
    
    		// byTypeOfUser (USER_NORMAL/USER_SERVER/USER_REMUSER/USER_SQLREPL)
    		int nUserType = USER_NORMAL;
    
    		// bIntegSecurity (INTEGRATED_SECURITY_ON/INTEGRATED_SECURITY_OFF)
    		int nIntegSecurity = INTEGRATED_SECURITY_OFF;

    		// client host name: the WSID if one was given, else the local host name
    		String localHostname;
    		if (WSID.length() == 0)
    			localHostname = conn.getLocalHostname();
    		else
    			localHostname = WSID;
    
    		// login buffer fields
            byte[] hostNameBytes = conn.unicodeTransliterator.encode(localHostname);  // buffer for client host name
    		byte[] userNameBytes = conn.unicodeTransliterator.encode(username);  // buffer for user name
    		byte[] szEncryptedPassword = encryptPassword(password);
    		byte[] appNameBytes = conn.unicodeTransliterator.encode(programName);   // buffer for app name
            String serverName = conn.getServerHostname();
            byte[] serverNameBytes = conn.unicodeTransliterator.encode(serverName);  // buffer for server name
    		byte[] dataBaseNameBytes = conn.unicodeTransliterator.encode(databaseName);  // buffer for database name
    
    		// Obtain system security provider and get ready to generate/send security token
    		if (conn.securityContext != null)
    			sspiToken = conn.getSecurityToken(null);
    
    		// nTotalSize is written as the first field, so it must equal every byte written below.
    		// The fixed part totals 86: six 32-bit fields (24), four flag bytes (4), time zone and
    		// locale (8), nine offset/length pairs (36), the 6-byte address, and the SSPI and
    		// attach pairs (8).
    		int	 nTotalSize = TDS_LOGIN_REQUEST_BASE_LEN;
    
    		// buffer to hold login packet
    		nTotalSize += hostNameBytes.length			// client host name
    			+ userNameBytes.length			// user name
    			+ szEncryptedPassword.length		// hashed password
    			+ appNameBytes.length 	// client app name
    			+ serverNameBytes.length			// server name
    			+ dataBaseNameBytes.length			// database name
    		    + ((sspiToken == null) ? 0 : sspiToken.length) ;
    
    		// The whole record is written while holding the connection lock, so another request
    		// synchronizing on conn cannot write into the message being built.
    		synchronized (conn) {
    			writer.messageType = 16;
    
    			// Write packet size length field (TDS_LOC_LEN)
    			writer.writeInt32(nTotalSize);
    		    
    			// write TDS version
                if (conn.getTDSVersion() == 3)
                    writer.writeInt32(1913192450);
                else
                    writer.writeInt32(1895825408);
    
                // Write packet network packet size
                // If ssl encryption is turned on, set this to zero
                if ((conn.sslSocket != null) && (0 != (conn.serverEncryptMode & 1)))
                {
                    // Either condition sends a packet size of 0 instead of conn.packetSize.
                    writer.writeInt32(0);
                }
                else if (conn.hasZeroPacketSize) {
                    writer.writeInt32(0);
                }
                else
                    writer.writeInt32(conn.packetSize);
    
    			writer.writeInt32(0); // unused
    		
    			// Write the processID
    			try {
					// Integer.decode accepts "0x" or "#" hex and leading-zero octal, so "0x1F"
					// gives 31 and "010" gives 8; anything non-numeric sends 0.
					writer.writeInt32(Integer.decode(hostProcess).intValue());
    			}
    			catch (NumberFormatException e) {
    				writer.writeInt32(0);
    			}
    
    			// The option byte written next puts SET_LANG_ON, INIT_DB_FATAL and USE_DB_ON in
    			// bits 7, 6 and 5, giving 0xE0.
    			writer.writeInt32(0); // connection ID
    
                // write option flags
                writer.writeInt8((nSetLang << 7) | (nInitDB << 6) | (nUseDB << 5)
                        | (nDumpLoad << 4) | (nFloatRep << 2)
                        | (nCharSet << 1) | nOrder);
    	
    			// check for trusted login or not.
    			if (conn.securityContext == null) {
                    // With the current settings this byte is 0x03 (ODBC_ON at bit 1,
                    // INIT_LANG_FATAL at bit 0). With a security context, bit 7 is forced on,
                    // giving 0x83.
                    writer.writeInt8((nIntegSecurity << 7) | (nUserType << 4) | (nCacheConnect << 3)
                            | (nTranBoundary << 2) | (nODBC << 1) | nInitLang);
                } else {
                    // flags (Integrated security ON)
                    writer.writeInt8((INTEGRATED_SECURITY_ON << 7) | (nUserType << 4) | (nCacheConnect << 3)
                            | (nTranBoundary << 2) | (nODBC << 1) | nInitLang);
                }
    			
                // byClientTypeOfSQL (SQL_DFLT)   LOW BYTE OF FLAG 
                writer.writeInt8(SQL_DFLT);
                writer.writeInt8(0);    // Reserved - must be 0
              
    			// time zone
                writer.writeInt32(0);
                // locale ID
                writer.writeInt32(0);

                // Note: All offsets are relative to the Beginning of the TDS Login packet.
                // Each time we write an offset value we add to the offset value an amount
                // which represents the distance from the current location being written
                // to the beginning of that login packet.
                
                // The offset used to write out the client application's name and length
                int offset = TDS_LOGIN_REQUEST_BASE_LEN;
                
                // Consequently, post initialization values to the TCP/IP stream, we add to the
                // initial offset value the current total of the lengths of each data field
                // written to the packet in order to update the offset value.
                
                // write buffer position and string length
                //  HOSTNAME
                writer.writeInt16(offset);
                // Lengths are counted in characters, while offset advances by the encoded byte
                // length. Offsets start at the base length, so the first string lands right after
                // the fixed part.
                writer.writeInt16(localHostname.length());
                offset += hostNameBytes.length;
    
                //USERNAME
                writer.writeInt16(offset);
                writer.writeInt16(username.length());
                offset += userNameBytes.length;
    
                //PASSWORD
                writer.writeInt16(offset);
                writer.writeInt16(password.length());
                offset += szEncryptedPassword.length;
    
                //APPNAME
                writer.writeInt16(offset);
                writer.writeInt16(programName.length());
                offset += appNameBytes.length;
    
                //SERVERNAME
                writer.writeInt16(offset);
                writer.writeInt16(serverName.length());
                offset += serverNameBytes.length;
    
                //unused/extension
                writer.writeInt16(offset);
                // The three pairs below reuse the current offset with length 0 and never advance
                // it, so they point where the database name begins but carry no data.
                writer.writeInt16(0);
    
                //CLIENT LIBRARY NAME
                writer.writeInt16(offset);
                writer.writeInt16(0);
    
                //LOCALE
                writer.writeInt16(offset);
                writer.writeInt16(0);
    
                //DATABASE NAME
                writer.writeInt16(offset);
                writer.writeInt16(databaseName.length());
                offset += dataBaseNameBytes.length;
                
                // MAC ADDRESS
                byte[] macAddrBytes = encodeNetAddress();
                // The six address bytes sit inline between the database pair and the SSPI pair;
                // they are counted in the base length, not in offset.
                writer.writeBytes(macAddrBytes);    
    
                //SSPI
                writer.writeInt16(offset);
                writer.writeInt16((sspiToken == null) ? 0 : sspiToken.length);
                offset += ((sspiToken == null) ? 0 : sspiToken.length);
    
                //ATTACH FILENAME
                writer.writeInt16(offset);
                writer.writeInt16(0);
    
                // This must match the test that raised the base length to 94; otherwise every
                // offset would point 8 bytes away from its data.
                if (conn.getTDSVersion() > 2) {
                    // additional offset and length pair for newer TDS versions
                    writer.writeInt16(offset);
                    writer.writeInt16(0);
                    
                    // additional 32-bit length field for newer TDS versions
                    writer.writeInt32(0);
                }

    			// Write the actual data for the variable length fields.
    			writer.writeBytes(hostNameBytes);
    			// Data follows in the same order the offsets were advanced: host name (just
    			// above), user, password, app, server, database, then the SSPI token. Reordering
    			// only one of the two lists breaks the layout.
    			writer.writeBytes(userNameBytes);
    			writer.writeBytes(szEncryptedPassword);
    			writer.writeBytes(appNameBytes);
    			writer.writeBytes(serverNameBytes);
    			writer.writeBytes(dataBaseNameBytes);
    			writer.writeBytes((sspiToken == null) ? null : sspiToken);
            }
        } catch (UtilException ex) {
            throw conn.exceptions.getException(ex);
        }
	}

	public boolean processReplyToken(byte tokenType,BaseWarnings warnings) throws SQLException {
	    try {
	        // Every token clears sspiToken, so it stays set only when the SSPI token is the last
	        // one handled in the reply.
	        sspiToken = null;

	        switch (tokenType) {
	        case -83:        // login ack token
	            loginAckProcessed = true;
	            // All ack fields are read to keep the stream aligned; only the TDS version and the
	            // major and minor versions are kept.
	            reader.readUnsignedInt16();   // token length
	            reader.readInt8();     // read interface
	            conn.setTDSVersion(reader.readBigEndianInt32());
	            // The name length is in characters, and each character takes two bytes.
	            reader.readString(reader.readInt8() * 2);  // read servername.
	            
	            conn.setDatabaseMajorVersion(reader.readInt8());
	            conn.setDatabaseMinorVersion(reader.readInt8());
	            reader.readBigEndianInt16(); // build number
	            break;

	        case -19:        // SSPI token
	            int nTokenLen = reader.readUnsignedInt16();
	            sspiToken = new byte[nTokenLen];
	            reader.getArrayOfBytes(sspiToken, 0, nTokenLen);
	            break;
	            
	        case -3:     // done token
	            // The row count width depends on the TDS version, which a login ack earlier in the
	            // same reply may just have changed.
	            int nStatus = reader.readUnsignedInt16();
	            reader.readUnsignedInt16();    // current command
                if (conn.getTDSVersion() > 2) {
                    reader.readInt64();    // row count
                }
               else {
                   reader.readInt32();    // row count
               }
	            
	            // the done token reports an error
	            if ((nStatus & 2) != 0) { 
	                // The error is only chained into the exception field; this method still
	                // returns true.
	                exception = conn.exceptions.getException(exception, 1, 7002, "08001");
	            } 
	            
	            break;
	            
	        default:
	            // pass token to next handler in chain
	            super.processReplyToken(tokenType,warnings);
	            break;
	        }
	    } catch (UtilException ex) {
	        throw conn.exceptions.getException(ex);
	    } catch (Exception ex) {
	        throw conn.exceptions.getException(ex);
	    }

		return true;
	}

	/**
	 * "00A0C914C829" gives the bytes 00 A0 C9 14 C8 29. Any other length, or a pair that is not
	 * hex, gives six zero bytes.
	 */
	private byte[] encodeNetAddress() {
	    byte[] netAddr = new byte[MAXNICSIZE];
	    boolean validMac = false;

		if (netAddress.length() == MAXNICSIZE*2) {
		    try {
			    for (int I=0; I<MAXNICSIZE; I++) {
			        int val = Integer.parseInt(netAddress.substring(I*2, I*2+2), 16);
			        if (val < 0)
			            break;
			        netAddr[I] = (byte)val;
			    }
			    validMac = true;
			} catch (Exception e) {
			    // bad mac address specified
			}
		}
		
		if (!validMac) {
		    // This also clears any bytes stored before a parse failure partway through.
		    UtilByteArray.fill(netAddr, 0);
		}

		return netAddr;
	}
}
