/*
 * Runs the client side of a DRDA connect handshake through the inherited writer, reader and comm
 * objects. submitRequest sends EXCSAT and processes its reply. It then sends ACCSEC either alone,
 * for the encrypted and Kerberos mechanisms, so the server's token and principal are known before
 * credentials are built, or chained with the rest; SECCHK and ACCRDB always close the exchange in
 * one send. setSecurityMechanism must run before submitRequest, because the chosen mechanism
 * number decides what each write method emits. processCodePoint handles each reply parameter,
 * storing server levels, code pages, cancel channel data and security tokens in comm and implConn,
 * where later writes and the connection read them.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilLocalMessages;
import com.cymelia.docushare.db2util.UtilSecurityContext;
import com.cymelia.docushare.db2util.UtilSecurityContextCreator;
import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbc.db2.DB2LocalMessages;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;

import java.sql.SQLException;
import java.util.Calendar;

public class DRDALoginRequest
    extends DRDARequest
{

	static private String footprint = "$Revision:   3.44.2.0  $";
	/**
	 * When true, EXCSAT offers level 6 for manager 9223 instead of comm.SQLAMLevel; the reply
	 * parser stores the server's 9223 level back into comm.SQLAMLevel.
	 */
	public boolean workAroundv8Bug = false;
	/**
	 * When true, the EXCSAT manager list carries 7169 at level 7 in place of the 5312 and 5313
	 * entries; the reply's 7169 level lands in comm.XAMGRLevel.
	 */
	public boolean useTXNMGR = false;

	/**
	 * Mechanism number picked by setSecurityMechanism; it decides the ACCSEC data, the SECCHK
	 * parameters and whether ACCSEC is sent alone, and the server must echo it back under 4514.
	 */
	private short securityMechanism;
	/**
	 * Set by processCodePoint when the server echoes a different mechanism, just before exception
	 * 7108 is thrown, so a caller can tell that failure apart from others.
	 */
	public boolean secMecNotSupported;
	private String newPassword; // may or may not be used, depending on the security mechanism specified
	/**
	 * Bytes of the last 4572 reply parameter; for mechanisms 9, 10 and 13 writeSECCHK derives the
	 * DES initialization vector from it, so the ACCSEC reply must be processed before writeSECCHK
	 * runs.
	 */
	private byte[] serverSecToken;
	/**
	 * Kerberos token taken from securityContext and sent in the packet that follows SECCHK.
	 */
	private byte[] secToken;
	/**
	 * Created in submitRequest only on Kerberos connections; writeSECCHK dereferences it only on
	 * that same path.
	 */
	UtilSecurityContext securityContext;
	/**
	 * Principal read from reply code point 7170, used as the service principal when the connection
	 * gives none.
	 */
	private String kerberosSecurityPrincipal;

	// ----------------------------------------------
	// constructor
	// ----------------------------------------------
	public DRDALoginRequest( DB2ImplConnection implConn,
							 DRDACommunication comm,
							 DRDAByteOrderedDataReader reader,
							 DRDAByteOrderedDataWriter writer )
		throws SQLException
	{
		super( implConn, comm, reader, writer );
	}

	// ----------------------------------------------
	// set parameters
	// ----------------------------------------------
	public void setSecurityMechanism( String sm, String pd)
		throws SQLException
	{
		// pd is dereferenced first, so it must not be null; sm may be null and then counts as
		// clear text. In this branch every accepted sm maps to 13, and any other value throws
		// 7126.
		if (pd.equalsIgnoreCase("DBEncryption") || pd.equalsIgnoreCase("requestDBEncryption")) {
			if (sm == null || sm.equalsIgnoreCase("ClearText") || sm.equalsIgnoreCase("None"))
				securityMechanism = 13;
			else if (sm.equalsIgnoreCase("EncryptedPassword") || sm.equalsIgnoreCase("EncryptedUIDPassword"))
				securityMechanism = 13;
			else
				throw comm.exceptions.getException( 7126 );
			// Both branches assign comm.encryptData, so each call overwrites whatever an earlier
			// call set.
			comm.encryptData = true;
		}
		else {
			if (sm == null || sm.equalsIgnoreCase("ClearText") || sm.equalsIgnoreCase("None")) {
				securityMechanism = 3;
			}
			else if (sm.equalsIgnoreCase("EncryptedPassword")) {
				securityMechanism = 7;
			}
			else if (sm.equalsIgnoreCase("EncryptedUIDPassword")) {
				securityMechanism = 9;
			}
			else if (sm.equalsIgnoreCase("NewPassword")) {
				securityMechanism = 5;
			}
			else if (sm.equalsIgnoreCase("Client")) {
				// Mechanism 4 sends a user id but no password in SECCHK, and the user id becomes
				// the local account from the JVM property user.name, replacing any user given
				// before.
				securityMechanism = 4;
				// set the user name to client side user name (user.name).
				implConn.user = System.getProperty( "user.name" );
			}
			else if (implConn.isKerberosConnection){
				securityMechanism = 11;
			}
			else
				securityMechanism = 3;

			comm.encryptData = false;
		}
	}

	/**
	 * Only mechanisms 5 and 10 send newPassword in SECCHK, so it must be set before submitRequest
	 * when one of those is chosen.
	 */
	public void setNewPassword( String np )
	{
		newPassword = np;
	}

	// ------------------------------------------------------
	// interface method for submitting a login request
	// ------------------------------------------------------
	public void submitRequest()
		throws SQLException
	{
		// Only UtilException is caught below and stored in exception rather than thrown;
		// SQLExceptions from processReply or the Kerberos setup propagate to the caller.
		try {
			// send and receive data
			clearReplyChannel();
			writer.empty();
			// EXCSAT goes out unchained and its reply is processed at once, so comm's manager
			// levels and code pages reflect the server before the later commands are built.
			writeEXCSAT( false );
			writer.send();
			reader.receive();
			processReply( implConn.warnings );
			
			// encrypted and kerberos mechanisms send the ACCSEC on its own first
			switch (securityMechanism){
				case 7:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13: 
				case 14:
					// These mechanisms need the ACCSEC reply before SECCHK can be built, because
					// it carries the 4572 token or the 7170 principal. drdaCrypto must exist
					// before writeACCSEC, which writes its connection key, and before the reply,
					// which hands the server token to it.
					comm.drdaCrypto = new DRDACrypto(comm);
					writeACCSEC(false);
					writer.send();
					reader.receive();
					processReply(implConn.warnings);
				
					try{
						// A null or empty servicePrincipalName is filled from the principal read
						// in the ACCSEC reply and written back to implConn; with neither present,
						// 7120 is thrown.
						if (implConn.isKerberosConnection){
							// If user has specified servicePrincipalName through connection property, use it.
							// Otherwise try to find it from Kerberos Principal(if been supplied). If all ways
							// failed to find one, then throw an exception.
							if (implConn.servicePrincipalName == null || implConn.servicePrincipalName.equalsIgnoreCase(""))
							{
								if (kerberosSecurityPrincipal == null)
								{
									throw comm.exceptions.getException(7120);
								}
								else
								{
									implConn.servicePrincipalName = kerberosSecurityPrincipal;
								}
							}
						
							securityContext = UtilSecurityContextCreator.createType4SecurityContext(implConn.servicePrincipalName);
						}
					}catch(UtilException e){
						// A UtilException from creating the context becomes a thrown SQLException,
						// which the outer UtilException catch does not intercept.
						throw implConn.exceptions.getException(e);
					}
					break;
				default:
					// Other mechanisms chain ACCSEC with SECCHK and ACCRDB, so the whole login
					// after EXCSAT takes one round trip.
					writeACCSEC( true );
					break;
			}

			// SECCHK and ACCRDB go out in a single send.
			writeSECCHK();
			writeACCRDB();
			writer.send();
			// The final reply is received here but not parsed by this method.
			reader.receive();
		}
		catch ( UtilException e ) {
			// A closed stream becomes error 7113; any other UtilException is converted
			// generically.
			if (e.getReason() == UtilLocalMessages.END_OF_STREAM)
				exception = comm.exceptions.getException( 7113 );
			else exception = comm.exceptions.getException( e );
		}
	}	
	
	// -------------------------------------------------------------------
	// build the EXCSAT command
	// -------------------------------------------------------------------
	protected void writeEXCSAT( boolean chained )
		throws UtilException
	{
		int length = 0;
		int lengthOffset = 0;
		int codePointOffset = 0;
		int codePoint = 0;

		// The chained flag changes only the second header argument: 64 when another command
		// follows in the same send, 0 otherwise. The third argument is 1 here and 2, 3 and 4 for
		// ACCSEC, SECCHK and ACCRDB, following their order in the exchange.
		if (chained) {
			lengthOffset = writer.writePacketHeader( (short) 1,
													 (short) 64,
													 1 );
		}
		else {
			lengthOffset = writer.writePacketHeader( (short) 1,
													 (short) 0,
													 1 );
		}

		// writeCodePoint returns the position of a length slot that writeCodePointLength fills in
		// once the contents are written, so nested parameters are closed before this outer one and
		// the packet length comes last.
		codePointOffset = writer.writeCodePoint( (short) 4161 );

		// write the External Name
        codePoint = writer.writeCodePoint( (short) 4446 );
		writer.writeString( comm.ExternalName );
		writer.writeCodePointLength( codePoint );

		// write the Manager Level List
        codePoint = writer.writeCodePoint( (short) 5124 );
		
		// Each manager entry is a pair of 16-bit values, code point then level; processCodePoint
		// reads the same 4-byte pairs from the server's reply into comm fields.
		writer.writeInt16( 5123 );
		writer.writeInt16( 7 );
		
		writer.writeInt16( 5236 );
		// comm.CMNTCPIPLevel and comm.SQLAMLevel are overwritten from the server's reply, so what
		// is sent here is the client's offer.
		writer.writeInt16( comm.CMNTCPIPLevel );

		writer.writeInt16( 9223 );
		if (workAroundv8Bug == true)
			writer.writeInt16( 6 );
		else 
			writer.writeInt16( comm.SQLAMLevel );
			
		writer.writeInt16( 9231 );
		writer.writeInt16( 7 );
		
		writer.writeInt16( 5184 );
		writer.writeInt16( 7 );
		
		if (useTXNMGR == true) {
			writer.writeInt16( 7169 );
		    writer.writeInt16( 7 );
		}
		else {
			writer.writeInt16( 5312 );
			writer.writeInt16( 7 );
			
			writer.writeInt16( 5313 );
			writer.writeInt16( 5 );
		}
		
		writer.writeCodePointLength( codePoint );

		// write the product release level
        codePoint = writer.writeCodePoint( (short) 4423 );
		writer.writeString( comm.ProductReleaseLevel );
		writer.writeCodePointLength( codePoint );

		// write the client name
        codePoint = writer.writeCodePoint( (short) 4461 );
		writer.writeString( comm.ClientName );
		writer.writeCodePointLength( codePoint );

		// A serverReleaseLevel of enable_XYZ sends XYZ, the text after the 7-character prefix; an
		// absent property or any other value sends comm.ProductReleaseLevel.
		String crrlvl = null;
		String prop = implConn.connectProps.get( "serverReleaseLevel" );
		if (prop == null)
			crrlvl = comm.ProductReleaseLevel;
		else
		{
			if (prop.startsWith("enable_"))
				crrlvl = prop.substring(7);
			else
				crrlvl = comm.ProductReleaseLevel;
		}


		codePoint = writer.writeCodePoint( (short) 4442 );
		writer.writeString( crrlvl );
		writer.writeCodePointLength( codePoint );

		// All inner lengths are closed, so the command length and then the packet length can be
		// filled.
		writer.writeCodePointLength( codePointOffset );
		writer.writePacketLength( lengthOffset );
	}

	// ---------------------------------------------------------------------------
	// build the ACCSEC command
	// ---------------------------------------------------------------------------
	private void writeACCSEC( boolean chained )
		throws UtilException
	{
		int length = 0;
		int lengthOffset = 0;
		int codePointOffset = 0;
		int codePoint = 0;

		// ACCSEC is chained only on submitRequest's default path, where SECCHK and ACCRDB follow
		// in the same send.
		if (chained) {
			lengthOffset = writer.writePacketHeader( (short) 1,
													 (short) 64,
													 2 );
		}
		else {
			lengthOffset = writer.writePacketHeader( (short) 1,
													 (short) 0,
													 2 );
		}

		codePointOffset = writer.writeCodePoint( (short) 4205 );

		// Fixed parameters start with their total length: 6 is 2 bytes of length, 2 of code point
		// and 2 of value.
		writer.writeInt16( 6 );
		writer.writeInt16( 4514 );
		writer.writeInt16( securityMechanism );

		// 22 is the 4 header bytes plus the database name written as 18 bytes with 64 as the pad
		// byte.
		writer.writeInt16( 22 );
		writer.writeInt16( 8464 );
		writer.writeFixedLengthEncodedString( implConn.databaseName, comm.defaultCCSIDTransliterator, 18, (byte) 64 );

		// write Accessec Security data
		switch ( securityMechanism ) {
		case 7:
        case 9:
		case 10:
		case 12:
		case 13:
		case 14:
			// Only these mechanisms send drdaCrypto's connection key; 11 and the password
			// mechanisms send no security data here.
			codePoint = writer.writeCodePoint( (short) 4572 );
			writer.writeBytes( comm.drdaCrypto.getConnectionKey() );
			writer.writeCodePointLength( codePoint );
			break;
		}

		writer.writeCodePointLength( codePointOffset );
		writer.writePacketLength( lengthOffset );
	}

	// ---------------------------------------------------------------------------------------
	// build the SECCHK command for password security
	// ---------------------------------------------------------------------------------------
	private void writeSECCHK()
		throws UtilException, SQLException
	{
		int length = 0;
		int lengthOffset = 0;
		int codePointOffset = 0;
		int codePoint = 0;

		// A Kerberos SECCHK uses 80 instead of 64 as the second header argument, and on that path
		// a token packet is appended after it.
		if (implConn.isKerberosConnection) {
			lengthOffset = writer.writePacketHeader( (short) 1,
													 (short) 80,
													 3 );
		}
		else{
			lengthOffset = writer.writePacketHeader( (short) 1,
													 (short) 64,
													 3 );
		}

		codePointOffset = writer.writeCodePoint( (short) 0x106E );

		writer.writeInt16( 22 );
		writer.writeInt16( 8464 );
		writer.writeFixedLengthEncodedString( implConn.databaseName, comm.defaultCCSIDTransliterator, 18, (byte) 64 );

		writer.writeInt16( 6 );
		writer.writeInt16( 4514 );
		writer.writeInt16( securityMechanism );

		// A plain user id goes out for 3, 4, 5 and 7; 9, 10 and 13 send it encrypted further down,
		// and 11 sends none.
		if (securityMechanism == 5
			|| securityMechanism == 4
			|| securityMechanism == 7
			|| securityMechanism == 3 ) {
			codePoint = writer.writeCodePoint( (short) 4512 );

			// The upper-casing is stored in implConn.user itself, so later uses see it, including
			// the IV derivation for mechanism 7 and the AID in ACCRDB.
			if (!comm.isUDBCompatible()) {
				implConn.user = implConn.user.toUpperCase();
			}
			writer.writeSensitiveString( implConn.user );
			writer.writeCodePointLength( codePoint );
		}

		// A clear password goes out only for 3 and 5.
		if (securityMechanism == 5
			|| securityMechanism == 3 ) {
			codePoint = writer.writeCodePoint( (short) 4513 );
			writer.writeSensitiveString( implConn.password );
			writer.writeCodePointLength( codePoint );
		}

		if (securityMechanism == 5) {
			codePoint = writer.writeCodePoint( (short) 4574 );
			writer.writeSensitiveString( newPassword );
			writer.writeCodePointLength( codePoint );
		}

		// Each encrypted value is its own 4572 parameter. Mechanism 7 sends only the encrypted
		// password, because its user id already went out in plain. 9 and 13 send an encrypted user
		// id first, and 10 adds an encrypted new password after the password.
		if (securityMechanism == 10
            || securityMechanism == 9
			|| securityMechanism == 7
			|| securityMechanism == 13 )
		{
			// derive the DES key from the shared session key
			comm.drdaCrypto.deriveDESKey( comm.drdaCrypto.getSharedSessionKey() );

			// the initialization vector comes from the user id or the server's security token
			if (securityMechanism == 7)
				comm.drdaCrypto.deriveDESInitVector( comm.defaultCCSIDTransliterator.encode( implConn.user ) );
			else
				comm.drdaCrypto.deriveDESInitVector( serverSecToken );

			if (securityMechanism != 7)
			{
				codePoint = writer.writeCodePoint( (short) 4572 );
				writer.writeBytes( comm.drdaCrypto.DES_Encrypt( implConn.user, comm.defaultCCSIDTransliterator ) );
				writer.writeCodePointLength( codePoint );
			}
			codePoint = writer.writeCodePoint( (short) 4572 );
			writer.writeBytes( comm.drdaCrypto.DES_Encrypt( implConn.password, comm.defaultCCSIDTransliterator ) );
			writer.writeCodePointLength( codePoint );
            if (securityMechanism == 10)
			{
				codePoint = writer.writeCodePoint( (short) 4572 );
				writer.writeBytes( comm.drdaCrypto.DES_Encrypt( newPassword, comm.defaultCCSIDTransliterator ) );
				writer.writeCodePointLength( codePoint );
			}
		}

		// SECCHK is closed before any Kerberos packet is added, so its length excludes the token.
		writer.writeCodePointLength( codePointOffset );
		writer.writePacketLength( lengthOffset );

		// For Kerberos, the SECCHK is followed by a packet carrying the security token
		// obtained from the security context
		if (implConn.isKerberosConnection){
			// The token packet reuses 3 as the third header argument, like the SECCHK it follows;
			// securityContext must have been created by submitRequest.
			lengthOffset = writer.writePacketHeader( (short) 3,
													 (short) 64,
													 3 );

			codePoint = writer.writeCodePoint( (short) 4572 );
			secToken = securityContext.getSecurityToken(null);

			writer.writeBytes(secToken);
			writer.writeCodePointLength(codePoint);
			writer.writePacketLength(lengthOffset);
		}
	} // write SECCHK



	private void writeACCRDB()
		throws UtilException, SQLException
	{
		int lengthOffset = 0;
		int codePointOffset = 0;
		int codePoint = 0;

		// ACCRDB is always unchained (0), being the last command of the final send.
		lengthOffset = writer.writePacketHeader( (short) 1,
												 (short) 0, 4 );

		codePointOffset = writer.writeCodePoint( (short) 8193 );

		// Parameter 8463 carries the value 9223, the code point the EXCSAT list uses for
		// comm.SQLAMLevel; 6 covers its length, code point and value.
		codePoint = 8463;
		writer.writeInt16( 6 );
		writer.writeInt16( codePoint );
		writer.writeInt16( 9223 );

		// 8501 wraps the correlation token; its length is filled after writeCorrelationToken
		// writes the variable text plus 6 timestamp bytes.
		codePoint = writer.writeCodePoint( (short) 8501 );
		writeCorrelationToken();
		writer.writeCodePointLength( codePoint );

		codePoint = 8464;
		writer.writeInt16( 22 );
		writer.writeInt16( codePoint );
		writer.writeFixedLengthEncodedString( implConn.databaseName, comm.defaultCCSIDTransliterator, 18, (byte) 64 );

		String productData = comm.ProductData;
		String aid = null;
		// The AID is comm.ProductData plus a user part. A user id of up to 7 characters is padded
		// with spaces to 8 (bob gets 5 spaces); a longer one contributes substring(1, 8).
		if (implConn.user.length() > 7)
			aid = productData.concat( implConn.user.substring( 1, 8 ) );
		else {
			aid = productData.concat( implConn.user );

			for ( int i = 0; i < 8 - implConn.user.length(); i++)
				aid = aid.concat( " " );
		}

		// mgruow adds the release level, the client name and a run of spaces. Its length goes out
		// as one byte, and 5 + length covers the 4-byte header plus that byte.
		String mgruow = aid.concat( comm.ProductReleaseLevel + comm.ClientName + "                            ");

		writer.writeInt16( 5 + mgruow.length() );
		writer.writeInt16( 8452 );
		writer.writeInt8( mgruow.length() );
		writer.writeString( mgruow );

		writer.writeInt16( 12 );
		writer.writeInt16( 4398 );

		// 12 is 4 header bytes plus 8, so clientProgramID is sent only when it is exactly 8
		// characters long; otherwise comm.ProductReleaseLevel fills the slot.
		if (implConn.clientProgramID.length() == 8)
		{
			writer.writeString(implConn.clientProgramID);
		}
		else
		{
			writer.writeString(comm.ProductReleaseLevel);
		}

		// 13 is 4 header bytes plus the 9 characters of QTDSQLASC.
		writer.writeInt16( 13 );
		writer.writeInt16( 47 );
		writer.writeString( "QTDSQLASC" );

		// 22 = 4 + 3 × 6 for the three nested triples with comm.clientSBCS, clientDBCS and
		// clientMBCS under 4508, 4509 and 4510, the codes processCodePoint reads back into
		// comm.sbcs, dbcs and mbcs.
		writer.writeInt16( 22 );
		writer.writeInt16( 53 );
		writer.writeInt16( 6 );
		writer.writeInt16( 4508 );
		writer.writeInt16( comm.clientSBCS );
		writer.writeInt16( 6 );
		writer.writeInt16( 4509 );
		writer.writeInt16( comm.clientDBCS );
		writer.writeInt16( 6 );
		writer.writeInt16( 4510 );
		writer.writeInt16( comm.clientMBCS );

		// 5 is the 4-byte header plus the single byte 0xF1.
		writer.writeInt16( 5 );
		writer.writeInt16( 8474 );
		writer.writeInt8( 0xF1 );

		writer.writeInt16( 6 );
		writer.writeInt16( 8481 );
		writer.writeInt16( 0x243C );

		writer.writeInt16( 6 );
		writer.writeInt16( 8480 );
		writer.writeInt16( 0x2426 );

		writer.writeCodePointLength( codePointOffset );
		writer.writePacketLength( lengthOffset );
	}

	// ---------------------------------------------------------------------
	// process reply for EXCSAT, ACCSEC, SECCHK and ACCRDB commands
	// ---------------------------------------------------------------------
	public boolean processCodePoint( int codePointLength,
									 int codePoint,
									 BaseWarnings warnings )
		throws SQLException
	{
		try {
			// Returns false only when a 4516 parameter ends in an error. Unknown code points go to
			// the superclass, and every UtilException becomes a thrown SQLException.
			switch ( codePoint ) {
			case 4516:
				byte svrcod = reader.readInt8();

				// With a non-zero first byte, the rest of the parameter is skipped and a message
				// is built from the upper-cased database name and a text chosen by that byte;
				// unlisted values such as 12 leave the second substitution null.
				if (svrcod != 0) {
					reader.readAndDiscardBytes( codePointLength - 1 );

					String[] substitutions = new String [2];
					substitutions [0] = implConn.databaseName.toUpperCase();

					switch (svrcod) {
						case 1:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7016, null);
							break;

						case 2:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7017, null);
							break;

						case 3:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7018, null);
							break;

						case 4:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7019, null);
							break;

						case 5:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7020, null);
							break;

						case 6:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7021, null);
							break;

						case 7:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7022, null);
							break;

						case 8:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7023, null);
							break;

						case 9:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7024, null);
							break;

						case 10:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7025, null);
							break;

						case 11:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7026, null);
							break;

						case 14:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7027, null);
							break;

						case 15:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7028, null);
							break;

						case 16:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7029, null);
							break;

						case 18:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7030, null);
							break;

						case 19:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7031, null);
							break;

						case 20:
							substitutions [1] = ((DB2LocalMessages)comm.exceptions.getMessages().getImplLocalMessages()).getString(7032, null);
							break;
					}

					// Warning or error follows the inherited severityCode field, not svrcod: 4
					// adds warning 7037, and any other non-zero value stores the 7037 exception
					// with state 28000 and returns false.
					if (severityCode == 4)
					{
						warnings.add( 7037, substitutions );
					}
					else if (severityCode != 0)
					{
						exception = comm.exceptions.getException( 7037,
															   substitutions, "28000", -1403 );
						return false;
					}
				}
                break;

			case 4514:
				// The server must echo exactly the requested mechanism; a mismatch flags
				// secMecNotSupported and throws 7108 with state 08000.
				if (securityMechanism != reader.readInt16()) {
					secMecNotSupported = true;
					throw comm.exceptions.getException( 7108, "08000" );
				}
				secMecNotSupported = false;
				break;

			// No bytes are read for these code points here.
			case 4633:
			case 5187:
			case 5292:
			case 8705:
				break;

			case 4512:
			case 8485:
			case 8501:
			case 9294:
                // These parameters are skipped over their full length.
                reader.readAndDiscardBytes( codePointLength );
				break;

			case 4585:
				// Skipped like the group above, but also records warning 7112 on the connection.
				reader.readAndDiscardBytes( codePointLength );
				comm.implConn.warnings.add( 7112 );
				break;

			case 4398: {
				// The product id needs at least 7 characters, since indexes 3, 4 and 6 are read.
				// Digits 3 and 4 form the major version and digit 6 the minor, each '0' digit
				// dropped and an empty result read as 0; index 7 onward is the patch. For
				// ABC09074: major 9, minor 7, patch 4.
				comm.ServerProductID = reader.readString( codePointLength );
				// the server version digits are taken from fixed positions of the product id
				StringBuffer majorVersion = new StringBuffer();
				StringBuffer minorVersion = new StringBuffer();
				if (comm.ServerProductID.charAt(3) != '0')
					majorVersion.append(comm.ServerProductID.charAt(3));
				if (comm.ServerProductID.charAt(4) != '0')
					majorVersion.append(comm.ServerProductID.charAt(4));
				if (comm.ServerProductID.charAt(6) != '0')
					minorVersion.append(comm.ServerProductID.charAt(6));
				if (comm.ServerProductID.length() >= 8)
					comm.databasePatchVersion = comm.ServerProductID.substring(7);
				if (minorVersion.length() == 0)
					minorVersion.append('0');
				if (majorVersion.length() == 0)
					majorVersion.append('0');
				comm.serverMajorVersion = Integer.valueOf(majorVersion.toString());
				comm.serverMinorVersion = Integer.valueOf(minorVersion.toString());
				break;
			}

			case 4446:
				comm.ServerExternalName = reader.readString( codePointLength );
				break;

			case 4423:
				comm.ServerClassName = reader.readString( codePointLength );
				break;

			case 4461:
				comm.ServerName = reader.readString( codePointLength );
				break;

			case 47:
				comm.ServerTypDefname = reader.readString( codePointLength );
				break;

			case 53:
				// Reads 6-byte triples (2-byte length skipped, then code and value) until the
				// declared length is used up. As a do-while, it reads one triple even when the
				// length is 0. A 4509 entry also sets comm.isUnicodeDB.
				int tdBytesRead = 0;
				do {
					reader.readAndDiscardBytes( 2 );
					short cpCode = reader.readInt16();
					short cpValue = reader.readInt16();


					tdBytesRead += 6;
					switch ( cpCode ) {
					case 4508:
						comm.sbcs = cpValue;
						break;
					case 4509:
						comm.dbcs = cpValue;
						comm.isUnicodeDB = true;
						break;
					case 4510:
						comm.mbcs = cpValue;
						break;
					case 6419:
						comm.serverXmlCCSID = cpValue;
						break;
					default:
					}

				} while (tdBytesRead < codePointLength);

				// Called once after all triples, so it sees the final sbcs, dbcs, mbcs and
				// serverXmlCCSID values.
				comm.setServerSideTransliteration();
				break;

			case 4442:
				comm.ServerReleaseLevel = reader.readString( codePointLength );
				break;

			case 5124:
				// Reads the 4-byte pairs of the EXCSAT manager list back into comm. On an XA
				// connection, a 7169 level of 0 throws 7115; after 7169, control falls into the
				// empty default, which does nothing.
				int bytesRead = 0;
				do {
					short mgrLevel = reader.readInt16();
					short mgrLevelVal = reader.readInt16();

					bytesRead += 4;
					switch ( mgrLevel ) {
					case 5123:
						comm.DDMAgentLevel = mgrLevelVal;
						break;
					case 9231:
						comm.RDBLevel = mgrLevelVal;
						break;
					case 9223:
						comm.SQLAMLevel = mgrLevelVal;
						break;
					case 5184:
						comm.SECMGRLevel = mgrLevelVal;
						break;
					case 5236:
						comm.CMNTCPIPLevel = mgrLevelVal;
						break;
					case 5312:
						comm.SYNCPTMGRLevel = mgrLevelVal;
						break;
					case 5313:
						comm.RSYNCMGRLevel = mgrLevelVal;
						break;
					case 7169:
						comm.XAMGRLevel = mgrLevelVal;
						if ( (implConn.isXAImplConn) && (mgrLevelVal == 0) )
						{
							throw comm.exceptions.getException( 7115 );
						}
					default:
					} // end switch
				} while (bytesRead < codePointLength);
                break;

			case 4572:
				// The token is kept for the IV in writeSECCHK and, when drdaCrypto was created
				// before ACCSEC, handed to it as serverPubKeyBytes.
				serverSecToken = new byte[codePointLength];
				reader.readBytes(serverSecToken, 0, codePointLength);
				if (comm.drdaCrypto != null)
					comm.drdaCrypto.serverPubKeyBytes = serverSecToken;
				break;
			case 4584:
				// Read the channel data.  
				byte[] channelData = new byte[codePointLength];
				reader.readBytes(channelData, 0, codePointLength);
					
				// CMNTCPIPLevel already holds the server's level from the EXCSAT reply. At 8 or
				// above, 16 address bytes become eight colon-separated groups via byteToHex, and
				// bytes 16–17 give the port. Below 8, bytes 0–3 form a dotted address and bytes
				// 4–5 the port. Ports are big-endian, e.g. 0x1F, 0x90 gives 8080.
				if (comm.CMNTCPIPLevel >= 8)
				{
					StringBuffer channelHost = new StringBuffer();
					for (int ch = 0; ch < 8; ch++)
					{
						channelHost.append(comm.drdaUtil.byteToHex(channelData[ch*2]));
						channelHost.append(comm.drdaUtil.byteToHex(channelData[(ch*2)+1]));
						if (ch != 7)
						{
							channelHost.append(":");
						}
					}

					comm.implConn.cancelHost = channelHost.toString();
					comm.implConn.cancelPort = Integer.toString(((channelData[16] & 0xFF) << 8) + (channelData[17] & 0xFF));
				}
				else
				{
					StringBuffer ip = new StringBuffer();
					ip.append(String.valueOf(channelData[0] & 0xFF)).append(".");
					ip.append(String.valueOf(channelData[1] & 0xFF)).append(".");
					ip.append(String.valueOf(channelData[2] & 0xFF)).append(".");
					ip.append(String.valueOf(channelData[3] & 0xFF));
							
					comm.implConn.cancelHost = ip.toString();
					comm.implConn.cancelPort = Integer.toString(((channelData[4] & 0xFF) << 8) + (channelData[5] & 0xFF));
				}

				break;

			case 8451:
				implConn.cancelToken = new byte[codePointLength];
				reader.readBytes(implConn.cancelToken, 0, codePointLength);
				break;
			case 6418:
				// Layout read here: 2 port bytes, a 2-byte length that counts 4 extra bytes, 2
				// skipped bytes, then the host string of that length minus 4.
				byte[] server = new byte[codePointLength - 2];
				byte[] port = new byte[2];
				reader.readBytes(port, 0, 2);
				comm.implConn.cancelPort = Integer.toString(((port[0] & 0xFF) << 8) + (port[1] & 0xFF));
				int len1 = reader.readInt16() - 4;
				reader.readAndDiscardBytes( 2 );
				comm.implConn.cancelHost = reader.readString( len1 );
				break;
			case 7170:
				// Read in the ACCSEC reply, so submitRequest can fall back to it for the service
				// principal.
				kerberosSecurityPrincipal = reader.readString(codePointLength);
				break;
			default:
				return super.processCodePoint( codePointLength, codePoint, warnings );
			}
		}
		catch ( UtilException e ) {
			throw comm.exceptions.getException( e );
		}

		return true;
	}

	private void writeCorrelationToken()
		throws UtilException, SQLException
	{
		// The correlation token consists of the dotted form client IP
		// address, followed by the client port in hexadecimal.

		String corToken = "";

		// The token starts as comm.ClientAddress followed by a dot.
		corToken = new StringBuffer().append (comm.ClientAddress).append(".").toString();

		int portNumber = comm.getSocket().getLocalPort();
		// The port comes from the local side of the socket, as lowercase hex that is upper-cased
		// before writing.
		String portString = Integer.toHexString( portNumber );

		// Pad or truncate the hex port number to 4 digits
		if( portString.length() < 4 )
		{
			for( int i = 0; i < 4-portString.length(); i++ )
				portString = new StringBuffer().append("0").append(portString).toString();
		}
		else if( portString.length() > 4)
			portString = portString.substring( 0, 4 );

		// Ports below 0xA000 get a letter as their first digit
		if( portNumber < 40960 )
		{
			char[] transCode = { 'G','H','I','J','K','L','M','N','O','P' };
			char bb[] = portString.toCharArray();
			// Ports below 40960 have a first hex digit of 0–9, which becomes one of G–P: port 8080
			// is 1F90, 8080 / 4096 = 1 picks H, so the token ends in HF90.
			bb[0] = transCode[portNumber/4096];
			portString = new String( bb );
		}

		// corToken is <client_ip>.<client_port_in_hex>
		corToken = new StringBuffer().append(corToken).append(portString.toUpperCase()).toString();

		// Written through the default CCSID transliterator; the enclosing 8501 length is filled by
		// writeACCRDB.
		writer.writeEncodedString( corToken, comm.defaultCCSIDTransliterator );

		// next is a time stamp taken from the local time
		Calendar cal = Calendar.getInstance();
		// Calendar.HOUR is the 12-hour field, so 15:04:05 is sent as 3, 4 and 5, each as 2
		// big-endian bytes: 00 03 00 04 00 05.
		short h = (short) cal.get( Calendar.HOUR );
		short m = (short) cal.get( Calendar.MINUTE );
		short s = (short) cal.get( Calendar.SECOND );
		byte[] ts = new byte[] { (byte) ( ( h >>> 8 ) & 0xff),
			(byte) ( ( h >>> 0 ) & 0xff),
			(byte) ( ( m >>> 8 ) & 0xff),
			(byte) ( ( m >>> 0 ) & 0xff),
			(byte) ( ( s >>> 8 ) & 0xff),
			(byte) ( ( s >>> 0 ) & 0xff) };
		writer.writeBytes( ts );
	}
}
