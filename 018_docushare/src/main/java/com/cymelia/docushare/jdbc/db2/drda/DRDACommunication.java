/*
 * Opens the plain or SSL socket to a database server and holds the per-connection protocol state:
 * client identity strings, protocol levels, code-page transliterators and capability flags. The
 * constructor reads connection properties, builds the identity strings, opens the socket and
 * creates the transliterator pool. setClientSideTransliteration then copies the client code pages
 * into sbcs, dbcs, mbcs and serverXmlCCSID, and setServerSideTransliteration builds the server
 * transliterators from those fields. setServerInfo reads ServerClassName, ServerTypDefname and the
 * version fields, which must already be filled in, and turns them into serverOS, serverType and
 * feature flags. fixSQLAMLevels and the is...orLater checks read those results, while readers
 * built here draw byte buffers from a reusable pool.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;
import com.cymelia.docushare.db2util.UtilSocketCreator;
import com.cymelia.docushare.db2util.UtilTransliterator;
import com.cymelia.docushare.db2util.UtilTransliteratorPool;
import com.cymelia.docushare.db2util.UtilVectorUnsynced;
import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbc.db2.DB2PackageManager;
import com.cymelia.docushare.jdbc.db2base.BaseClassUtility;
import com.cymelia.docushare.jdbc.db2base.BaseDatabaseMetaData;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.SQLException;

public class DRDACommunication  {
    private static String footprint = "$Revision:   3.77.1.0  $";

   public Socket socket;
   UtilVectorUnsynced         readerBufferPool;  // pool of reusable reader buffers
   public DRDAByteOrderedDataReader  currentlyRegisteredReader;
   int                        replyBufferSize;
   private String             socketBufferSizeStr;// in KB, as given in the connection properties
   public int                 socketBufferSize;  // socket buffer size in BYTES, not in KB as in "socketBufferSize"
   boolean                    socketDebugging;
   public BaseExceptions              exceptions;
   public UtilTransliteratorPool transliteratorPool;
   public UtilTransliterator          defaultCCSIDTransliterator;
   /**
    * Server code pages start at 0 and first receive the client values in
    * setClientSideTransliteration; setServerSideTransliteration builds transliterators from
    * whatever they hold when it runs.
    */
   public int                   sbcs;
   public int                   dbcs;
   public int                   mbcs;
   public UtilTransliterator          SingleByteServerTransliterator;
   public UtilTransliterator          DoubleByteServerTransliterator;
   public UtilTransliterator          MultiByteServerTransliterator;
   public boolean             isUnicodeDB = false;
   public UtilTransliterator          TempSingleByteServerTransliterator;
   public UtilTransliterator          TempDoubleByteServerTransliterator;
   public UtilTransliterator          TempMultiByteServerTransliterator;
   public int clientSBCS       = 1252; // Default to the value for Windows
   public int clientDBCS       = 1200; // Default to the value for Windows
   public int clientMBCS       = 1208; // Default to the value for Windows
   public UtilTransliterator          SingleByteClientTransliterator;
   public UtilTransliterator          DoubleByteClientTransliterator;
   public UtilTransliterator          MultiByteClientTransliterator;
   public int serverXmlCCSID  = 1208;
   public UtilTransliterator          XMLClientTransliterator;
   public int clientXmlCCSID  = 1208; // Initialize to UTF-8
   public UtilTransliterator          XMLServerTransliterator;
   public int DDMAgentLevel   = 0;
   /**
    * The ProtocolVersion property can set this to 6 or 7, and fixSQLAMLevels can later lower it to
    * 5.
    */
   public int SQLAMLevel      = 8;
   public int SYNCPTMGRLevel  = 0;
   public int RSYNCMGRLevel   = 0;
   public int CCSIDMGRLevel   = 0;
   public int SECMGRLevel     = 0;
   /**
    * Only a TCPIPLevel property of exactly 5 replaces this default.
    */
   public int CMNTCPIPLevel   = 8;
   public int RDBLevel        = 0;
   public int XAMGRLevel      = 0;
   public String ServerExternalName = null;
   public String ServerClassName    = null;
   public String ServerName         = null;
   public String ServerReleaseLevel = null;
   public String ServerProductID    = null;
   public String ServerTypDefname   = null;
   public String ProductID          = null;
   public String ProductVersion     = null;
   public String ClientAddress      = null;     
   public String ProductData        = null;
   public String ClientName         = null;
   public String ProductReleaseLevel= null;
   public String ExternalName       = null;
   public boolean isServerBigEndianOS;  // set in setServerInfo()
   public     DB2ImplConnection                     implConn;
   /**
    * setServerInfo sets this to a value from 1 to 8, taken from the class name. While it is still
    * 0, isLUW and every isMVS and isAS400 check return false.
    */
   public int serverOS             = 0;
   public int serverMajorVersion   = 0;
   public int serverMinorVersion   = 0;
   public String databasePatchVersion;
   /**
    * setServerInfo fills this per platform branch and major version; fixSQLAMLevels reads the
    * values 7 and 8.
    */
   public  int serverType          = 0;
   public boolean              enableFullSizeLobs;
   public boolean              enableDescribeParam;
   public boolean              enableRealStoredProcPrepare;
   public boolean              enableRealBigint;
   public boolean              losesPreparedStateOnCommit;
   public boolean              supportsCancel;
   public boolean              supportsDRDABatchEmulation;
   public boolean              clearsAutoGenRegisterOnCommit;
   public boolean              allowsInsertIntoVarcharAsClob;
   public boolean              supportsStoredProcMetadata;
   public boolean              supportsXA;
   public boolean              bindsPackagesAsSQLAMv6;
   public boolean              useMultiByteCPForParams;
   public boolean              supportsDECFLOAT;
   public boolean              supportsGraphic;
   public boolean              enableArrayBinding;
   public boolean              disableImportedKeysSystemProc;
   public boolean              disableTablesSystemProc;
   public boolean              disableColumnsSystemProc;
   public boolean		          allowsLobStreamingAtSQLAM6;
   public boolean		          allowsLobStreamingAtSQLAM7;
   public boolean              supportsExtendedTypSQLDA;     // do we send the extended TypSQLDA protocol flow?
   public boolean              hasSQLCAafterLastEXTDTA;
   public DB2PackageManager                            packageManager;
   public DRDAUtil drdaUtil;
   public String sendStreamAsBlobStr;
   public boolean sendStreamAsBlob;
   public boolean				  useBetaXAImplementation;  // default: false
   public DRDACrypto            drdaCrypto;
   public boolean              encryptData;
   public boolean useSSL;
   
	/**
	 * Builds the identity strings, reads the connection properties and opens the socket in that
	 * order. The implConn field and transliteratorPool are assigned only at the end, so methods
	 * that use them must wait until construction finishes.
	 */
	public DRDACommunication(
		DB2ImplConnection          implConn,
		String                     host,
		String                     port,
		BaseExceptions                     exceptions)
		 throws
		SQLException {
		this.exceptions              = exceptions;
		// These flag defaults hold unless setServerInfo reassigns them in the branch it takes.
		enableFullSizeLobs           = false;
		enableDescribeParam          = false;
		enableRealStoredProcPrepare  = false;
		enableRealBigint             = false;
		losesPreparedStateOnCommit   = false;
		supportsCancel               = false;
		clearsAutoGenRegisterOnCommit= true;
		allowsInsertIntoVarcharAsClob= false;
	    allowsLobStreamingAtSQLAM6   = false;
	    allowsLobStreamingAtSQLAM7   = true;
		supportsStoredProcMetadata   = false;
		supportsXA                   = false;
		drdaUtil                     = new DRDAUtil(this);
		useMultiByteCPForParams      = true;
		supportsDECFLOAT             = false;
		supportsGraphic              = false;
		useSSL                       = false;
		hasSQLCAafterLastEXTDTA         = false;
		enableArrayBinding           = false;
		ProductID = "DDT";
		int driverMajorVersion = new BaseDatabaseMetaData(implConn.connection, null).getDriverMajorVersion();
		int driverMinorVersion = new BaseDatabaseMetaData(implConn.connection, null).getDriverMinorVersion();
		// All versions assume 0 as the patch indicator
		ProductVersion = "0" + driverMajorVersion + driverMinorVersion + "0";
		if (driverMinorVersion < 10)
			ProductVersion = ProductVersion + "0";
		// For version 3.5 the release level becomes "DDT03500".
		ProductReleaseLevel = ProductID + ProductVersion;
		try {
			char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
			// Used only for the first hex digit: nibbles 0 to 9 become G to P, and 10 to 15 stay A
			// to F. The address string therefore never starts with a decimal digit.
			char[] alphaDigits = {'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'A', 'B', 'C', 'D', 'E', 'F'};
			InetAddress addr = InetAddress.getLocalHost();
			ClientName = addr.getHostName();
			// Only the first four bytes of the address are encoded below.
			byte encodedAddr[] = addr.getAddress();
			// hex form of the address, the first nibble mapped to a letter
			char chars[] = new char[8];
			// Masking with 0x0F after the shift handles signed bytes. For byte 192, stored as -64,
			// the shift gives -4 and the mask gives 12, which maps to 'C'.
			chars[0] = alphaDigits[(encodedAddr[0] >> 4) & 0x0F];
			chars[1] = digits[encodedAddr[0] & 0x0F];
			chars[2] = digits[(encodedAddr[1] >> 4) & 0x0F];
			chars[3] = digits[encodedAddr[1] & 0x0F];
			chars[4] = digits[(encodedAddr[2] >> 4) & 0x0F];
			chars[5] = digits[encodedAddr[2] & 0x0F];
			chars[6] = digits[(encodedAddr[3] >> 4) & 0x0F];
			chars[7] = digits[encodedAddr[3] & 0x0F];
			ClientAddress = new String(chars);
		}
		catch (UnknownHostException uhe) {
			// This fallback is used when the local host name cannot be resolved.
			ClientName = "localhost";
			ClientAddress = "7F000001";
		}

		// Pads or truncates the host name to exactly 18 characters so ProductData has a fixed
		// layout.
		while (ClientName.length() < 18)
			ClientName = ClientName.concat(" ");
		ClientName = ClientName.substring(0, 18);

		ProductData = ProductReleaseLevel + ClientName;

		// The fixed suffix is 20 characters wide, the same width the application name is forced to
		// below.
		ProductData = ProductData.concat("JDBC4DB2            ");
		// do this if an application name was set on the connection props
		if ((implConn.clientAppName != null) && (!implConn.clientAppName.equals(""))) {
			// Pads or cuts the application name to exactly 20 characters and writes it back into
			// implConn.clientAppName, so the connection keeps the fixed-width form.
			while (implConn.clientAppName.length() < 20)
				implConn.clientAppName = implConn.clientAppName.concat(" ");
			implConn.clientAppName = implConn.clientAppName.substring(0, 20);
			// Joins app name (20) + ProductVersion + ProductReleaseLevel + "." + the 8-character
			// address. An empty app name takes the else branch and uses the same 20-character
			// default as ProductData.
			ExternalName =
				implConn.clientAppName + ProductVersion + ProductReleaseLevel + "." + ClientAddress;
		} else {
			ExternalName =
				"JDBC4DB2            " + ProductVersion + ProductReleaseLevel + "." + ClientAddress;
		}
		// Traps for the argument sendStreamAsBlob
		sendStreamAsBlobStr = implConn.connectProps.get("sendStreamAsBlob");
		if (sendStreamAsBlobStr == null) {   // property not set
			sendStreamAsBlob = false;
		}
		else if(! BaseClassUtility.exposeCtsIncompatibleOptions()) {
		  sendStreamAsBlob = false;
		}
		else {
			sendStreamAsBlob = sendStreamAsBlobStr.equalsIgnoreCase("true");
		}
		packageManager = new DB2PackageManager(this, implConn);
		this.socketBufferSizeStr  = implConn.connectProps.get("socketBufferSize");// KB
		if ( socketBufferSizeStr == null ) {
			socketBufferSize = 65536 ;
		}
		else {
			// The property is in KB. "128" gives 131072 bytes, while "16" gives 16384 and is
			// raised to 32768. Zero, negative values and products that wrap negative also end at
			// the 32 KB floor. Non-numeric text throws NumberFormatException out of the
			// constructor.
			socketBufferSize = (Integer.parseInt(socketBufferSizeStr) * 1024);
			if (socketBufferSize < 32768) {
				socketBufferSize = 32 * 1024;  // pinned to minimum 32KB
			}
		}

//checking if CMNTCPIP Level is 5, default is 8
        if ((implConn.connectProps.get("TCPIPLevel") != null) &&
            (Integer.valueOf(implConn.connectProps.get("TCPIPLevel")).intValue() == 5)) {
            // Any other numeric value keeps level 8; non-numeric text throws
            // NumberFormatException.
            CMNTCPIPLevel = 5;
        }

		// checking if ProtocolVersion is 8, 7 or 6, default is 8
		if (implConn.connectProps.get("ProtocolVersion") != null) {
			// "7" sets level 7, while "9" or "5" fall to the default branch and keep 8.
			int protocolversion = Integer.valueOf(implConn.connectProps.get("ProtocolVersion")).intValue();
			switch (protocolversion) {
				case 6:
				case 7:
				case 8:
					SQLAMLevel = protocolversion;
					break;
				default:
					SQLAMLevel = 8;
					break;
			}
		}

		// New buffers for readers come from here; getReaderBuffer and putReaderBuffer use it as a
		// stack.
		readerBufferPool = new UtilVectorUnsynced();
		socketDebugging = implConn.connectProps.socketSnoopingEnabled();
		// When socket snooping is on, the protocol-trace property is forced to "true" in the
		// connection properties.
		if (socketDebugging){
			implConn.connectProps.put("DDTDBG.PROTOCOLTRACEEBCDIC","true");
		}
		// Only the value "SSL", in any case, selects an SSL socket; any other value opens a plain
		// socket.
		if ( implConn.connectProps.get("encryptionMethod").equalsIgnoreCase("SSL")){
			useSSL = true;
		}
		try{
			if (useSSL)
				socket = UtilSocketCreator.getSSLSocket(host, Integer.parseInt(port),
											   implConn.connectProps.getProperties());
		    else			
				socket = UtilSocketCreator.getSocket(host, Integer.parseInt(port),
											   implConn.connectProps.getProperties());
			
		}
		catch(Exception e){
			// Any failure to create the socket, including a non-numeric port, is reported as error
			// 6001 with SQLState 08001 and the original message.
			throw exceptions.getException(6001, new String[] {e.getMessage()}, "08001");
		}
		try
		{
			// Failures to set the buffer sizes are ignored, so the connection proceeds with the
			// socket's own sizes.
			socket.setReceiveBufferSize(this.socketBufferSize);
			socket.setSendBufferSize(this.socketBufferSize);
		}
		catch (Exception  e){}
		this.implConn = implConn;
		// The pool must exist before either transliteration method is called.
		transliteratorPool = new UtilTransliteratorPool(10);
	}

   /**
    * The reader uses defaultCCSIDTransliterator, which stays null until
    * setClientSideTransliteration has run.
    */
   public DRDAByteOrderedDataReader createReader() {
	 return new DRDAByteOrderedDataReader(defaultCCSIDTransliterator, this);
   }
         
   public DRDAByteOrderedDataReader createReader(UtilPagedTempBuffer pagedTempBuffer, int bufferLongerThanInMemoryLimit) throws SQLException {
       try {
           // A UtilException from the paged-buffer reader is rethrown as an SQLException built by
           // the shared exceptions helper.
           return new DRDAByteOrderedDataReader(pagedTempBuffer, bufferLongerThanInMemoryLimit, defaultCCSIDTransliterator, this);
       } catch (UtilException ex) {
         throw this.exceptions.getException(ex);
       }
   }

	/**
	 * Runs after construction because it uses transliteratorPool. It sets the default
	 * transliterator, then builds client transliterators and copies the client code pages into the
	 * server fields as starting values.
	 */
	public void setClientSideTransliteration() throws SQLException {
		try {
			defaultCCSIDTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(500));
			// When isUDBCompatible is true at this point, clientSBCS becomes 1208 instead of 1252.
			// The result therefore depends on whether setServerInfo has already run.
			if (isUDBCompatible())
				clientSBCS = 1208; // Set default to Unicode rather than Windows
			SingleByteClientTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientSBCS));
			DoubleByteClientTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientDBCS));
			MultiByteClientTransliterator  = transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientMBCS));
			XMLClientTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientXmlCCSID));
			// These copies give setServerSideTransliteration usable code pages even if the server
			// never reports its own.
			sbcs = clientSBCS;              // Ensure we have appropriate defaults equal to client
			dbcs = clientDBCS;              // Ensure we have appropriate defaults equal to client
			mbcs = clientMBCS;              // Ensure we have appropriate defaults equal to client
			serverXmlCCSID = clientXmlCCSID;   // Ensure we have appropriate defaults equal to client
		} catch (UtilException ex) {
			// Every lookup failure becomes an SQLException with SQLState 08001.
			throw this.exceptions.getException(ex, "08001");
		}
	}

	/**
	 * Reads sbcs, dbcs, mbcs and serverXmlCCSID as they stand, so they must be set first. A
	 * codePageOverride on the connection replaces sbcs for the single-byte transliterator only.
	 */
	public void setServerSideTransliteration() throws SQLException {
		try {
			if (implConn.codePageOverride != null)
				SingleByteServerTransliterator = transliteratorPool.getTransliteratorForCodePage(implConn.codePageOverride);
			else
				SingleByteServerTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(sbcs));
			// map 1382 to 1383
			if (dbcs == 1382)
				DoubleByteServerTransliterator = transliteratorPool.getTransliteratorForCodePage("1383");
			else	
				DoubleByteServerTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(dbcs));
			// Unlike dbcs, mbcs and serverXmlCCSID are used without remapping.
			MultiByteServerTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(mbcs));
			XMLServerTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(serverXmlCCSID));
		} catch (UtilException ex) {
			throw this.exceptions.getException(ex, "08001");
		}
	}

   /**
    * serverType 7 and 8 come only from the non-3, non-8 branch of setServerInfo with major version
    * 6 or 7. Those servers get SQLAM level 5 whatever ProtocolVersion chose, so call this after
    * setServerInfo.
    */
   public void fixSQLAMLevels() throws SQLException {
	  if ((this.serverType == 7) || (this.serverType == 8)) {
		 this.SQLAMLevel = 5;
	  }
   }

   /**
    * Delegates to the connection, which holds the flag that setServerInfo clears and sets.
    */
   public boolean isUDBCompatible() {
     return implConn.isUDBCompatible();
   }

   /**
    * ServerClassName and ServerTypDefname must be non-null and the version fields filled before
    * this runs. Only flags assigned in the chosen branch change; the rest keep their constructor
    * defaults.
    */
   public void setServerInfo() {
     // The flag is cleared first because only the last branch below sets it again.
     implConn.unsetIsUDBCompatible();

  // Uses the Class Name to determine the System type
	 if	(ServerClassName.equalsIgnoreCase("QDB2/NT")) {
		// Class names are compared without regard to case; an unmatched name falls to serverOS 1.
		serverOS = 1;
		}
	 else if (ServerClassName.equalsIgnoreCase("QDB2/LINUX")) {
		serverOS = 4;
		}
	 else if (ServerClassName.equalsIgnoreCase("QDB2/LINUX390")){
		 serverOS = 7;
		}
	 else if (ServerClassName.equalsIgnoreCase("QDB2/6000")) {
		serverOS = 2;
		}
	 else if (ServerClassName.equalsIgnoreCase("QDB2/SUN")) {
		serverOS = 5;
		}
	 else if (ServerClassName.equalsIgnoreCase("QDB2/HPUX")) {
		serverOS = 6;
		}
	 else if (ServerClassName.equalsIgnoreCase("QDB2")) {
		serverOS = 3;
		}
	 else if (ServerClassName.equalsIgnoreCase("QAS")) {
		serverOS = 8;
		}
	 else // otherwise
		serverOS = 1;

  // We now know the platform BIG/LITTLE ENDIAN without ambiguity
	  if (ServerTypDefname.equalsIgnoreCase("QTDSQL370")) { // BIG ENDIAN MVS platform
		 isServerBigEndianOS = true;
		 }
	  else if (ServerTypDefname.equalsIgnoreCase("QTDSQL400")) { // BIG ENDIAN AS/400 platform
		 isServerBigEndianOS = true;
		 }
	  else if (ServerTypDefname.equalsIgnoreCase("QTDSQLX86")) { // LITTLE ENDIAN WinTel platform
		 isServerBigEndianOS = false;
		 }
	  else if (ServerTypDefname.equalsIgnoreCase("QTDSQLASC")) { // BIG ENDIAN platform other than MVS and AS/400
		 isServerBigEndianOS = true;
		 }
	  else if (ServerTypDefname.equalsIgnoreCase("QTDSQLVAX")) { // LITTLE ENDIAN platform other than WinTel
		 isServerBigEndianOS = false;
		 }
	  else        // otherwise
		 isServerBigEndianOS = false;           // make us run as LITTLE ENDIAN;

	  // For serverOS 8, major 5 picks by minor version: 1, 2 and 3 each have their own branch, and
	  // any other minor, such as 4, takes the V5R4 branch with serverType 12. Any major other than
	  // 5 takes the V6R1 branch with serverType 15.
	  if (serverOS == 8) {  //   AS/400 host
     clearsAutoGenRegisterOnCommit= false;
     supportsDRDABatchEmulation   = true;
     if(serverMajorVersion == 5)  {
       if(serverMinorVersion == 1)  {  //  V5R1
          serverType = 2;
          losesPreparedStateOnCommit = true;
          useMultiByteCPForParams = false;
          supportsGraphic = true;
       } else if(serverMinorVersion == 2) {  //  V5R2
          serverType = 3;
          enableDescribeParam          = true;
          enableRealStoredProcPrepare  = true;
          enableFullSizeLobs           = true;
          allowsLobStreamingAtSQLAM6   = true;
          losesPreparedStateOnCommit   = true;
          useMultiByteCPForParams      = true;
          supportsGraphic = true;
       } else if(serverMinorVersion == 3) { //  V5R3
          serverType = 11;
          enableDescribeParam          = true;
          enableRealStoredProcPrepare  = true;
          enableFullSizeLobs           = true;
          allowsLobStreamingAtSQLAM6   = true;
          losesPreparedStateOnCommit   = true;
          allowsLobStreamingAtSQLAM7   = true;
          supportsStoredProcMetadata   = true;
          disableImportedKeysSystemProc= true;
          disableColumnsSystemProc     = true;
          disableTablesSystemProc      = true;
          enableRealBigint = true;
          useMultiByteCPForParams      = true;
          supportsGraphic = true;
          enableArrayBinding = true;
       } else { //  V5R4
          serverType = 12;
          enableDescribeParam          = true;
          enableRealStoredProcPrepare  = true;
          enableFullSizeLobs           = true;
          allowsLobStreamingAtSQLAM6   = true;
          losesPreparedStateOnCommit   = true;
          allowsLobStreamingAtSQLAM7   = true;
          supportsStoredProcMetadata   = true;
          disableImportedKeysSystemProc= true;
          disableColumnsSystemProc     = true;
          disableTablesSystemProc      = true;
          enableRealBigint             = true;
          useMultiByteCPForParams      = true;
          supportsXA                   = true;
          supportsExtendedTypSQLDA     = true;
          supportsGraphic = true;
          enableArrayBinding = true;
       }
     } else { //  V6R1
        serverType = 15;
        enableDescribeParam          = true;
        enableRealStoredProcPrepare  = true;
        enableFullSizeLobs           = true;
        allowsLobStreamingAtSQLAM6   = true;
        losesPreparedStateOnCommit   = true;
        allowsLobStreamingAtSQLAM7   = true;
        supportsStoredProcMetadata   = true;
        disableImportedKeysSystemProc= true;
        disableColumnsSystemProc     = true;
        disableTablesSystemProc      = true;
        enableRealBigint             = true;
        useMultiByteCPForParams      = true;
        supportsXA                   = true;
        supportsExtendedTypSQLDA     = true;
        supportsGraphic = true;
        supportsDECFLOAT = true;
        enableArrayBinding = true;
     }
     // Set after the version block, so even the V5R1 branch ends with enableRealBigint true.
     enableRealBigint           = true;

	  } else if (serverOS == 3) {  // DB2 for z/OS host
		 // These five flags apply to every serverOS 3 version before the version checks run.
		 enableFullSizeLobs           = true;
		 enableDescribeParam          = true;
		 losesPreparedStateOnCommit   = true;
		 supportsDRDABatchEmulation   = true;
		 supportsGraphic = true;
		 // Major 6 gives 5, 7 gives 6 and 8 gives 10; any other major, including one below 6,
		 // takes the last branch with serverType 14.
		 if(serverMajorVersion == 6) {
		    serverType                   = 5;
		 } else if(serverMajorVersion == 7) {
		    serverType = 6;
		 } else if (serverMajorVersion == 8) {
		    serverType = 10;
        allowsInsertIntoVarcharAsClob = true;
        allowsLobStreamingAtSQLAM6   = true;
        enableRealBigint             = true;
        supportsCancel               = true;
        supportsXA                   = true;
        enableArrayBinding = false;
		 } else {
        serverType = 14;
        allowsInsertIntoVarcharAsClob = true;
        allowsLobStreamingAtSQLAM6   = true;
        enableRealBigint             = true;
        supportsCancel               = true;
        supportsXA                   = true;
        supportsDECFLOAT = true;
        hasSQLCAafterLastEXTDTA = true;
        enableArrayBinding = false;
		 }
	  } else {
       // This is the only place the compatible flag is set. It affects clientSBCS in
       // setClientSideTransliteration and the result of isUDBCompatible.
       implConn.setIsUDBCompatible();

       // Major 6 and 7 set serverTypes 7 and 8, which fixSQLAMLevels later drops to SQLAM level 5.
       if (serverMajorVersion == 6) {
          serverType                   = 7;
       }
       else if (serverMajorVersion == 7) {
          serverType = 8;
          supportsDRDABatchEmulation   = true;
          supportsGraphic = true;
       }
       else if (serverMajorVersion == 8) {
          serverType = 9;
          enableFullSizeLobs           = true;
          enableDescribeParam          = true;
          enableRealStoredProcPrepare  = true;
          enableRealBigint             = true;
          supportsCancel               = true;
          supportsDRDABatchEmulation   = true;
          clearsAutoGenRegisterOnCommit= false;
          supportsStoredProcMetadata   = true;
          supportsXA                   = true;
          useBetaXAImplementation      = true;
          supportsExtendedTypSQLDA     = true;
          supportsGraphic = true;
          enableArrayBinding = true;
       }  else { //   any other major version is handled like 8
          // Same settings as major 8. For example, version 9.5 also gets the two flags guarded by
          // minor version 5, while 9.1 and 10.5 differ only because the check reads the minor
          // number alone.
          serverType = 9;
          enableFullSizeLobs           = true;
          enableDescribeParam          = true;
          enableRealStoredProcPrepare  = true;
          enableRealBigint             = true;
          supportsCancel               = true;
          supportsDRDABatchEmulation   = true;
          clearsAutoGenRegisterOnCommit= false;
          supportsStoredProcMetadata   = true;
          supportsXA                   = true;
          useBetaXAImplementation      = true;
          supportsExtendedTypSQLDA     = true;
          supportsGraphic = true;
          if(this.serverMinorVersion == 5)  {
               allowsLobStreamingAtSQLAM6 = true;			
               hasSQLCAafterLastEXTDTA = true;		
		  }
          enableArrayBinding = true;
       }
    }
  }

   public Socket getSocket() {
     return this.socket;
   }

   /**
    * An IOException on close is dropped, so close never reports failure.
    */
   public void close() {
     try {
       this.socket.close();
     }
     catch (IOException ioe) {
     }
   }

   public void putReaderBuffer(byte[] buffer) {
     readerBufferPool.addElement(buffer);
   }
   
   /**
    * Returns the most recently returned buffer, or allocates a fresh one of socketBufferSize bytes
    * when the pool is empty. Buffers handed back through putReaderBuffer are stored without a size
    * check.
    */
   public  byte[] getReaderBuffer() {
     int size = readerBufferPool.size();
     if (size > 0) {
       return (byte[]) readerBufferPool.remove(size-1);
     }
     else {
       return new byte[socketBufferSize];
     }
   }
   
   /**
    * True for serverOS 1, 2, 4, 5, 6 and 7, and false for 3, 8 and the initial 0.
    */
   public boolean isLUW() {
     return (serverOS == 2 || serverOS == 6 || serverOS == 4  || serverOS == 7 || serverOS == 1 || serverOS == 5); // basically anything but DB2/400 and DB2/MVS
   }

   /**
    * Version 9.5 and 10.1 give true, while 9.1 gives false.
    */
   public boolean isLUW95orLater() {
    return ((isLUW() && serverMajorVersion > 9) || (isLUW() &&  (serverMajorVersion == 9 && serverMinorVersion >= 5)));  
   }
   
   public boolean isLUW9orLater() {
	    return ((isLUW() && (serverMajorVersion >= 9)));  
   }
   
   /**
    * Version 8.2 and 9.0 give true, while 8.1 gives false.
    */
   public boolean isLUW82orLater() {
     return ((isLUW() && serverMajorVersion > 8) || (isLUW() &&  (serverMajorVersion == 8 && serverMinorVersion >= 2)));  
   }

   /**
    * Only the major version is checked, so 9.0 and 10.1 both qualify.
    */
   public boolean isMVS9orLater() {
     return (serverOS == 3 && (serverMajorVersion >= 9));  
   }
   
   public boolean isMVS8orLater() {
     return (serverOS == 3 && (serverMajorVersion >= 8));  
   }

   public boolean isMVS7orLater() {
     return (serverOS == 3 && (serverMajorVersion >= 7));  
   }
   /**
    * Any major above 5 qualifies whatever its minor: 6.1 returns true, 5.1 returns false. The next
    * two checks follow the same pattern with thresholds 5.3 and 5.4.
    */
   public boolean isAS400V5R2orLater() {
     if  (this.serverOS == 8 && ((this.serverMajorVersion > 5 ) ||
       (this.serverMajorVersion == 5 &&  (this.serverMinorVersion >= 2)))) {
       return true;
     }
    return false;
   }
   public boolean isAS400V5R3orLater() {
     if  (this.serverOS == 8 && ((this.serverMajorVersion > 5 ) ||
       (this.serverMajorVersion == 5 &&  (this.serverMinorVersion >= 3)))) {
       return true;
     }
    return false;
   }
   public boolean isAS400V5R4orLater() {
     if  (this.serverOS == 8 && ((this.serverMajorVersion > 5 ) ||
       (this.serverMajorVersion == 5 &&  (this.serverMinorVersion >= 4)))) {
       return true;
     }
    return false;
   }
   /**
    * Version 6.1 and 7.0 return true, while 6.0 and every major 5 return false.
    */
   public boolean isAS400V6R1orLater() {
	     if  (this.serverOS == 8 && ((this.serverMajorVersion > 6 ) ||
	       (this.serverMajorVersion == 6 &&  (this.serverMinorVersion >= 1)))) {
	       return true;
	     }
	    return false;
	   }
}
