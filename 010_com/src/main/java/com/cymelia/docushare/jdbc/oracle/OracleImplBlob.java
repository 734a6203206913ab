/*
 * Implements blob access for a network database driver by sending LOB function sub-packets over
 * the connection's shared NSPTDA packet and reading back an end-of-call status. Each operation
 * follows the same steps: append sub-packets, call sendRequest then receiveReply, pass the reply
 * through processReply, and throw error 6001 with the server message when retCode is nonzero. Any
 * locator returned by a write, trim, open or close replaces the held one through setLocator, which
 * rescans it for data stored inside the locator. When such embedded data is found, getLength and
 * readData answer without a round trip. BFILE locators are opened lazily before a read or search,
 * reject writes and truncation, and the length is cached until a write or trim clears it.
 */
package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import com.cymelia.docushare.jdbc.oracle.net8.TTIFUN_OALL8;
import com.cymelia.docushare.jdbc.oracle.net8.TTIFUN_OLOBOPS;
import com.cymelia.docushare.jdbc.oracle.net8.TTIOERDataPacket;
import com.cymelia.docushare.jdbc.oracle.net8.TTIRXDDataPacket;
import com.cymelia.docushare.jdbc.db2base.BaseImplBlob;
import com.cymelia.docushare.jdbc.db2base.BaseParameter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;

public class OracleImplBlob extends BaseImplBlob
{
	private static String              footprint      = "$Revision:   3.36.1.0  $";
	/**
	 * Statement whose implConn supplies the shared packet, cursor ids and reply processing, and
	 * whose comm supplies the exception factory used by every method here.
	 */
	private OracleImplStatement        implstmt;
	/**
	 * Set only by the three-argument constructor. When true, writeData and truncate throw 7008,
	 * and find and readData first open the file through checkBFILEOpen.
	 */
	private boolean                    IsBFILE        = false;
	/**
	 * Lets checkBFILEOpen send its open request at most once; close clears it so the next read or
	 * search opens the file again.
	 */
	private boolean					   IsBFILEOpen    = false;
	/**
	 * Meaningful only while cachedCurrentLengthIsCorrect is true; writeData and truncate clear
	 * that flag so the next getLength asks the server.
	 */
	private long                       cachedCurrentLength          = 0;
	private boolean                    cachedCurrentLengthIsCorrect = false;
	/**
	 * Current locator bytes; they are replaced after each server call that hands back a locator,
	 * and are always set through setLocator so the embedded-data fields stay in step.
	 */
	public byte[]				bloblocator;

	// embedded data stuff
	private int m_numBytesEmbeddedWithinLocator;
	/**
	 * Index of the indicator byte inside bloblocator; embedded bytes start right after it, and
	 * m_numBytesEmbeddedWithinLocator holds their count, or 0 when the value must be fetched from
	 * the server.
	 */
	private int offsetToValueInLocatorIndicator;
	
	/**
	 * Created on first use and then reset, so find and writeData reuse the same parameter set
	 * across calls.
	 */
	private OracleInternalParameterSet paramSet             = null;
	
	/*
	 * Contructor
	 */
	public OracleImplBlob(byte[] loc, OracleImplStatement stmt)
	{
		// Wraps a locator taken from a result; setLocator checks it for embedded data immediately.
		super(stmt.comm.exceptions);
		IsBFILE = false;
		cachedCurrentLengthIsCorrect = false;
		IsBFILEOpen = false;
		
		// Must come before setLocator, because processLocatorForEmbeddedData calls
		// implstmt.getSQL().
		implstmt = stmt;
		setLocator(loc);
	}

	/*
	 * Contructor
	 */
	public OracleImplBlob(byte[] loc, OracleImplStatement stmt, boolean isbfile)
	{
		// Same as the two-argument form, except the caller states whether the locator is a BFILE.
		super(stmt.comm.exceptions);
		IsBFILE = isbfile;
		cachedCurrentLengthIsCorrect = false;
		IsBFILEOpen = false;
		
		implstmt = stmt;
		setLocator(loc);
	}
	
	/**
	 * Used when we must create a new temporary blob from client data.
	 * We may be given an InputStream or a data byte[] array.
	 */
	public OracleImplBlob(OracleImplStatement stmt, BaseParameter param, byte[] data) throws SQLException
	{
		// IsBFILE keeps its default of false here, so the writes below are allowed.
		super(stmt.comm.exceptions);
		implstmt = stmt;
		
		OracleNet8NSPTDAPacket packet = implstmt.implConn.NSPTDAPacket;
		bloblocator = new byte[86];
		bloblocator[1] = (byte)0x54;
		// create temporary LOB
		TTIFUN_OLOBOPS olobop = new TTIFUN_OLOBOPS(272, implstmt.implConn);
		olobop.SourceLobLocator = bloblocator;
		olobop.DestinationLength = 10;

	 	olobop.SourceOffset         = 1;
	 	olobop.DestinationOffset    = 113;
	 	olobop.brequestLobamt       = true;
	 	olobop.LobAmt               = 2;
	 	olobop.brequestIfnull       = true;
	 	olobop.CharSet              = 1;
	 	olobop.lobscnldata          = new int[1];
	 	olobop.lobscnldata[0]       = 0;
	 	packet.appendTTISubPacket(olobop);
	 	
		packet.sendRequest();

		packet.receiveReply();
		TTIOERDataPacket endOfCall = new TTIOERDataPacket(implstmt.implConn);
		implstmt.implConn.processReply( olobop, endOfCall );
		if (endOfCall.retCode != 0)
		{
			String[] args = {endOfCall.errMsg};
			throw implstmt.comm.exceptions.getException(6001, args, endOfCall.getSQLState(), endOfCall.retCode);
		}
		
		setLocator(olobop.SourceLobLocator);
		
		// LOB offsets here start at 1, so once the last write is done, offset - 1 is the total
		// number of bytes written.
		int offset = 1;
		if (data == null)
		{
			int numRead = 0;
			InputStream dataStream;
			// string parameter
			if (param.getType() == 10)
			{
				byte[] bytes = BaseParameter.stringToBytes((String)param.getObject(), param.transliterator, implstmt.comm.exceptions);
				dataStream = new ByteArrayInputStream(bytes);
			}
			else
			{
				dataStream = param.getBinaryStream(-1, implstmt.implConn.connection, implstmt.comm.exceptions);
			}
			
			// Each buffer is at most getMaxChunkSize (32512) bytes, so each writeData call sends
			// at most one chunk.
			byte[] chunk = new byte[(int)this.getMaxChunkSize()];

			try
			{
				// The loop ends when read returns 0 or -1; an IOException is rethrown as the
				// exception factory's SQLException.
				while ((numRead = dataStream.read(chunk)) > 0)
				{
					writeData(offset, chunk, 0, numRead);
					offset += numRead;
				}
			} catch (java.io.IOException e)
			{
				throw implstmt.comm.exceptions.getException(e);
			}
			// Set after the loop because each writeData call clears the flag; writing 1000 bytes
			// leaves offset at 1001 and a cached length of 1000.
			this.cachedCurrentLength = offset - 1;
			this.cachedCurrentLengthIsCorrect = true;
		}
		else
		{   //byte data Irecieved
			int datalen = data.length;
			// Returns before the length is cached, so getLength on an empty temporary blob asks
			// the server.
			if (datalen == 0)
			{  // special handling of empty blobs
				//add nothing
				return;
			}
			long maxChunkSize = getMaxChunkSize();
			int startOffset = 0;

			int bytesToWrite = datalen;
			// Example: 70000 bytes are written as 32512 at offset 1, 32512 at 32513 and 4976 at
			// 65025, leaving offset at 70001 and a cached length of 70000.
			while (bytesToWrite > 0)
			{
					bytesToWrite = Math.min(bytesToWrite, (int)maxChunkSize);
					writeData(offset, data, startOffset, bytesToWrite);
					startOffset += bytesToWrite;
					datalen -= bytesToWrite;
					offset += bytesToWrite;
					bytesToWrite = datalen;
			}
			this.cachedCurrentLength = offset - 1;
			this.cachedCurrentLengthIsCorrect = true;
		}
	} //implementation for temporary
	
	private void setLocator(byte[] loc)
	{
		// Every locator change goes through here, so the embedded-data fields never describe an
		// older locator.
		bloblocator = loc;
		processLocatorForEmbeddedData();
	}
	
	/**
	 * -- EMBEDDED DATA --
	 * See if LOB data fits in a locator
	 */
	protected void processLocatorForEmbeddedData()
	{
		// Cleared first so that every early return below leaves the locator treated as having no
		// embedded data.
		m_numBytesEmbeddedWithinLocator = 0;

		if (implstmt.getSQL().hasForUpdate())
		{
			// embedded data is not used for SELECT FOR UPDATE
			return;
		}

		if (bloblocator.length <= 101)
			return;  // locator too small to hold embedded data

		// If byte 7 is 0x80, byte 92 decides where the two-byte length sits; otherwise the length
		// is at 94–95 and the indicator at 101.
		boolean inode = (bloblocator[7] == (byte)0x80);
		
		// position of the embedded data length
		int tmp;
		if (inode)
		{
			// check the reserved field for the embedded indicator
			int reserved = bloblocator[92];
			if (reserved == 33)
			{
				return;   // doesn't contain embedded data
			}
			// A reserved value of 0 puts the length at 93–94 and the indicator at 95; any value
			// other than 0 or 33 puts them at 94–95 and 96.
			if (reserved == 0x00)
				tmp = 93;
			else if (reserved == 0x01)
				tmp = 94;
			else
				tmp = 94;
			offsetToValueInLocatorIndicator = tmp + 2;
		}
		else
		{
			tmp = 94;
			offsetToValueInLocatorIndicator = 101;
		}

		// check the embedded indicator marker
		if (bloblocator[offsetToValueInLocatorIndicator] != 1)
			return;  // doesn't contain embedded data
		
		// get the real length of the embedded data
		int tmp2 = (bloblocator[tmp] << 8) + (bloblocator[tmp + 1]&0xff);
		// The length is accepted only if it equals the bytes after the indicator; a 112-byte
		// locator with its indicator at 101 must give 10.
		if (tmp2 != bloblocator.length-offsetToValueInLocatorIndicator-1)
			return;	 // really shouldn't happen but lets just check
		m_numBytesEmbeddedWithinLocator = tmp2;
	}


	public long getMaxChunkSize()
	{
		// The temporary-blob constructor splits writes into pieces no larger than this.
		return 32512;
	}

	public boolean getCloseImplBlobOnBinaryStreamClose()
	{
		return true;
	}
	
	public boolean CheckIsBFILE()
	{
		return IsBFILE;
	}
	
	public boolean supportsSearch()
	{
		return true;
	}

	/**
	 * Searches on the server by running an anonymous block that calls dbms_lob.instr. The call
	 * sub-packet and a row-data packet holding the bind values go out in one request, and the
	 * match position is read back from the first parameter.
	 */
	public long find(byte[] search_pattern, long offset)
		throws SQLException
	{
		final int MAX_LOB_SEARCH_SIZE    =4096;

		int thisoffset = (int)offset;
		int patternLen = search_pattern.length;
		// Only the first 4096 bytes of a longer pattern are bound, because patternLen is also the
		// bind length.
		if (patternLen > MAX_LOB_SEARCH_SIZE)
			patternLen = MAX_LOB_SEARCH_SIZE;
		
		// The file must be open before the server can search it.
		if (this.IsBFILE)
			this.checkBFILEOpen();

		// Initailize all the packet
	    OracleNet8NSPTDAPacket packet = implstmt.implConn.NSPTDAPacket;
	    TTIFUN_OALL8 tmp_oall8;
	    String searchstmt = "begin :rslt := dbms_lob.instr(:lctr,:ptrn,:offset,:occ); end;";
	
		tmp_oall8 = new TTIFUN_OALL8(implstmt.implConn);
		tmp_oall8.setOptions(1065);
		tmp_oall8.setCommandText(searchstmt);
		tmp_oall8.setCursorID(implstmt.implConn.getCursorID());
		
	    // Parameters are taken in the order of the placeholders in searchstmt, so paramSet[0] is
	    // the :rslt value read back at the end.
	    if (paramSet == null)
		    paramSet = new OracleInternalParameterSet();
	    else
		    paramSet.reset();
		
		//setup result parameter
		OracleInternalParameter param = paramSet.getAvailableParameter();
		param.setInfo(6, 0 /* ret csform */, 0 /* ret csid */, 16, /* data_typecode, csform, csid, maxlen */
				0, 0, implstmt.comm.transliterator);  /* bindtype, charnum, bindmethod, translit*/
		// Direction 16 marks the one parameter whose value is read after the call; the four inputs
		// use 32.
		param.m_direction = 16;

		//setup locator parameter
		param = paramSet.getAvailableParameter();
		// The whole locator is bound as the :lctr value, with type 114 for a BFILE and 113
		// otherwise.
		if (this.IsBFILE)
		{
			param.setInfo(114, 0 , 0, bloblocator.length,
			0, 0, implstmt.comm.transliterator);
		}
		else
		{
			param.setInfo(113, 0 , 0, bloblocator.length,
					0, 0, implstmt.comm.transliterator);
			
		}
		param.m_nativeDataIn  = bloblocator;
		param.m_nativeDataInLength = bloblocator.length;
		param.m_direction     = 32;


		//setup pattern parameter
		param = paramSet.getAvailableParameter();
		param.setInfo(23, 0 , 0, patternLen, //  MaxLen
						0, 0, implstmt.comm.transliterator);
		param.m_nativeDataIn  = search_pattern;
		param.m_nativeDataInLength = patternLen;
		param.m_direction     = 32;
		
		//setup thisoffset parameter
		param = paramSet.getAvailableParameter();
		param.setInfo(6, 0 /* ret char set form */, 0 /* ret char set ID*/, 16, /* data_typecode, csform, csid, maxlen, */
				0, 0, implstmt.comm.transliterator);  /*  bindtype, charnum, bindmethod, translit*/
		// 22-byte buffer for the number encoding; convertIntToVNU returns how many bytes it used,
		// and that count becomes the bind length.
		byte[] data = new byte[22]; 
		int newlen = OracleVNU.convertIntToVNU(data,0,thisoffset);
		param.m_nativeDataIn  = data;                              
		param.m_nativeDataInLength = newlen;
		param.m_direction     = 32;

		//setup occurance parameter
		param = paramSet.getAvailableParameter();
		param.setInfo(6, 0 /* ret char set form */, 0 /* ret char set ID*/, 16, /* data_typecode, csform, csid, maxlen */
								0, 0, implstmt.comm.transliterator);  /*  bindtype, charnum, bindmethod, translit*/
		byte[] occr = new byte[22];
		// The occurrence is fixed at 1, so the first match at or after offset is returned.
		newlen = OracleVNU.convertIntToVNU(occr,0,1);
		param.m_nativeDataIn  = occr;
		param.m_nativeDataInLength = newlen;
		param.m_direction     = 32;
		
		tmp_oall8.setParameters(paramSet);
		packet.appendTTISubPacket(tmp_oall8);

	    //Send data  
	    //send a row of data 
	    TTIRXDDataPacket data_ttido = new TTIRXDDataPacket(implstmt.implConn);
	    // data_ttido shares paramSet and carries the bind values right after the call sub-packet,
	    // in the same request.
	    data_ttido.setParameters(paramSet);

	    packet.appendTTISubPacket(data_ttido);
	    
	    packet.sendRequest();
	
	    //Receive reply
		packet.receiveReply();
	    TTIOERDataPacket endOfCall = new TTIOERDataPacket(implstmt.implConn);
	    implstmt.implConn.processReply(null, endOfCall);
	    if (endOfCall.retCode != 0)
	    {
			String[] args = {endOfCall.errMsg};
			throw implstmt.comm.exceptions.getException(6001, args, endOfCall.getSQLState(), endOfCall.retCode);
	    }
	    
		// The next sub-packet is read into data_ttido before the result is decoded from
		// paramSet[0], which that packet shares.
		packet.getNextNextTTISubpacket(data_ttido);

		OracleInternalParameter param2 = paramSet.paramSet[0];
		long result = OracleVNU.convertVNUToLong(param2.getSingleOutputValue(implstmt.comm.exceptions),
				param2.getSingleOutputValueLength(implstmt.comm.exceptions),
				implstmt.comm.exceptions);
		// dbms_lob.instr returns 0 when there is no match; that becomes -1, and any other value is
		// the 1-based position.
		if (result ==0)
			result =-1; 
		return result;
	}
	
	/**
	 * Checks in this order: the embedded byte count, then the cache, then a server length request
	 * whose LobAmt is cached. The embedded count wins even when a cached value exists.
	 */
	public long getLength() throws SQLException
	{
		if (m_numBytesEmbeddedWithinLocator > 0)
			return m_numBytesEmbeddedWithinLocator;
		
		if (this.cachedCurrentLengthIsCorrect)
			return this.cachedCurrentLength;

		OracleNet8NSPTDAPacket packet = implstmt.implConn.NSPTDAPacket;
		// get LOB length
		TTIFUN_OLOBOPS tmp_olobops = new TTIFUN_OLOBOPS(1, this.bloblocator, implstmt.implConn);
		packet.appendTTISubPacket(tmp_olobops);

		packet.sendRequest();

		packet.receiveReply();
		TTIOERDataPacket endOfCall = new TTIOERDataPacket(implstmt.implConn);
		implstmt.implConn.processReply( tmp_olobops, endOfCall );
		if (endOfCall.retCode != 0)
		{
			String[] args = {endOfCall.errMsg};
			throw implstmt.comm.exceptions.getException(6001, args, endOfCall.getSQLState(), endOfCall.retCode);
		}
		this.cachedCurrentLength = tmp_olobops.LobAmt;
		this.cachedCurrentLengthIsCorrect = true;
		return this.cachedCurrentLength;
	}

	/**
	 * Does nothing for a non-BFILE or for a BFILE that was never opened.
	 */
	public void close()
		throws SQLException
	{
		if (this.IsBFILE)
		{
			if (this.IsBFILEOpen == true)
			{
				// Holds the connection object's monitor across the whole send and receive of the
				// close request.
				synchronized(implstmt.implConn.connection)
				{
					OracleNet8NSPTDAPacket packet = implstmt.implConn.NSPTDAPacket;
					// close BFILE
					TTIFUN_OLOBOPS tmp_olobops = new TTIFUN_OLOBOPS(512, this.bloblocator, implstmt.implConn);
					packet.appendTTISubPacket(tmp_olobops);

					packet.sendRequest();

					packet.receiveReply();
					TTIOERDataPacket endOfCall = new TTIOERDataPacket(implstmt.implConn);
					implstmt.implConn.processReply( tmp_olobops, endOfCall );
					if (endOfCall.retCode != 0)
					{
						String[] args = {endOfCall.errMsg};
						throw implstmt.comm.exceptions.getException(6001, args, endOfCall.getSQLState(), endOfCall.retCode);
					}
					this.setLocator(tmp_olobops.SourceLobLocator);
					// Cleared only after a successful reply; on an error the flag stays set.
					this.IsBFILEOpen = false;
				}
			}
		}
	}

	/**
	 * Copies up to len bytes from the 1-based LOB offset into b starting at outp, and returns the
	 * count. Embedded data is copied straight out of the locator; otherwise a read request is sent
	 * and the returned row data is copied into b.
	 */
	public int readData(byte[] b, int outp, long offset,	int len)
		throws SQLException
	{
		if (m_numBytesEmbeddedWithinLocator > 0)
		{
			// Example: with the indicator at 101, offset 1 and len 4 copy locator bytes 102–105
			// into b; len is returned as given.
			System.arraycopy(this.bloblocator, (int)(offsetToValueInLocatorIndicator+offset), b, outp, len);
			return len;
		}
		// read LOB data
		TTIFUN_OLOBOPS tmp_olobops = new TTIFUN_OLOBOPS(2, implstmt.implConn);
		
		int byteslen = 0;

		if (this.IsBFILE)
			this.checkBFILEOpen();

		OracleNet8NSPTDAPacket packet = implstmt.implConn.NSPTDAPacket;
		tmp_olobops.SourceLobLocator = this.bloblocator;
		tmp_olobops.brequestLobamt = true;
		tmp_olobops.LobAmt = len;
		tmp_olobops.SourceOffset = (int)offset;

		packet.appendTTISubPacket(tmp_olobops);

		packet.sendRequest();

		packet.receiveReply();

		TTIOERDataPacket endOfCall = new TTIOERDataPacket(implstmt.implConn);
		int msgb4 = implstmt.implConn.processReply(tmp_olobops, endOfCall);
		if (endOfCall.retCode != 0)
		{
			String[] args = {endOfCall.errMsg};
			throw implstmt.comm.exceptions.getException(6001, args, endOfCall.getSQLState(), endOfCall.retCode);
		}
		
		// a row data packet follows
		if (msgb4 == 14)
		{
			TTIRXDDataPacket rxd_pkt = new TTIRXDDataPacket(implstmt.implConn);
			packet.getNextNextTTISubpacket(rxd_pkt);
			// copy data from rxd packet into output byte[] buffer
			byteslen = rxd_pkt.readRXDDataInBuffer(b, outp, packet.reader, exceptions);
		}

		// Called again to consume the end-of-call status that follows the row data.
		implstmt.implConn.processReply(tmp_olobops, endOfCall);
		if (endOfCall.retCode != 0)
		{
			String[] args = {endOfCall.errMsg};
			throw implstmt.comm.exceptions.getException(6001, args, endOfCall.getSQLState(), endOfCall.retCode);
		}
		return byteslen;
	}

	/**
	 * Sets the LOB length to truncval (cast to int), then takes the locator from the reply and
	 * drops the cached length.
	 */
	public void truncate(long truncval)
		throws SQLException
	{
		if (this.IsBFILE)
			throw implstmt.comm.exceptions.getException(7008, "S1000");

		OracleNet8NSPTDAPacket packet = implstmt.implConn.NSPTDAPacket;
		// trim LOB
		TTIFUN_OLOBOPS tmp_olobops = new TTIFUN_OLOBOPS(32, this.bloblocator, implstmt.implConn);
		tmp_olobops.brequestLobamt = true;
		tmp_olobops.LobAmt = (int)truncval;

		packet.appendTTISubPacket(tmp_olobops);

		packet.sendRequest();

		packet.receiveReply();
		TTIOERDataPacket endOfCall = new TTIOERDataPacket(implstmt.implConn);
		implstmt.implConn.processReply(tmp_olobops, endOfCall);
		if (endOfCall.retCode != 0)
		{
			String[] args = {endOfCall.errMsg};
			throw implstmt.comm.exceptions.getException(6001, args, endOfCall.getSQLState(), endOfCall.retCode);
		}
		this.setLocator(tmp_olobops.SourceLobLocator);
		this.cachedCurrentLengthIsCorrect = false;
	}

	/**
	 * Writes b[inp..inp+len) at the 1-based offset. The function sub-packet is followed by a
	 * row-data packet that carries the bytes as one bind. Returns the amount from the reply, not
	 * len.
	 */
	public int writeData(long offset, byte[] b, int inp, int len)
		throws SQLException
	{
		if (this.IsBFILE)
			throw implstmt.comm.exceptions.getException(7008, "S1000");

		OracleNet8NSPTDAPacket packet = implstmt.implConn.NSPTDAPacket;
		// write LOB data
		TTIFUN_OLOBOPS tmp_olobops = new TTIFUN_OLOBOPS(64, this.bloblocator, implstmt.implConn);

		tmp_olobops.SourceLobLocator = this.bloblocator;
		tmp_olobops.SourceOffset = (int)offset;
		tmp_olobops.brequestLobamt = true;
		tmp_olobops.LobAmt = len;
		
		packet.appendTTISubPacket(tmp_olobops);

		if(paramSet == null)
			paramSet = new OracleInternalParameterSet();
		else
			paramSet.reset();

		// The reused paramSet holds a single parameter that points at b itself, with inp and len
		// marking the slice to send.
		OracleInternalParameter param = paramSet.getAvailableParameter();
		param.setInfo(23, 0, 0, 0,
						0, 0, implstmt.comm.transliterator);

		param.m_nativeDataIn = b;
		param.m_nativeDataInOffset = inp;	
		param.m_nativeDataInLength = len;
		param.m_direction = 32;

		TTIRXDDataPacket rxd_pkt = new TTIRXDDataPacket(implstmt.implConn, 14);
		rxd_pkt.setParameters(paramSet);

		packet.appendTTISubPacket(rxd_pkt);

		packet.sendRequest();

		packet.receiveReply();

		TTIOERDataPacket endOfCall = new TTIOERDataPacket(implstmt.implConn);
		implstmt.implConn.processReply(tmp_olobops, endOfCall);
		if (endOfCall.retCode != 0)
		{
			String[] args = {endOfCall.errMsg};
			throw implstmt.comm.exceptions.getException(6001, args, endOfCall.getSQLState(), endOfCall.retCode);
		}
		// The reply may carry a new locator, so it is stored and rescanned, and the cached length
		// is cleared.
		this.setLocator(tmp_olobops.SourceLobLocator);
		this.cachedCurrentLengthIsCorrect = false;
		return (int)tmp_olobops.LobAmt;
	}

	//
	//  Private bfile specific functions
	//
	private boolean checkBFILEOpen()
		throws SQLException
	{
		if (!this.IsBFILE)
			return false;

		if (this.IsBFILEOpen == true)
			return true;
		OracleNet8NSPTDAPacket packet = implstmt.implConn.NSPTDAPacket;

		// open BFILE
		TTIFUN_OLOBOPS tmp_olobops = new TTIFUN_OLOBOPS(256, this.bloblocator, implstmt.implConn);
		tmp_olobops.brequestLobamt = true;
		tmp_olobops.LobAmt = 11;
		packet.appendTTISubPacket(tmp_olobops);

		packet.sendRequest();

		packet.receiveReply();
		TTIOERDataPacket endOfCall = new TTIOERDataPacket(implstmt.implConn);
		implstmt.implConn.processReply( tmp_olobops, endOfCall );
		if (endOfCall.retCode != 0)
		{
			String[] args = {endOfCall.errMsg};
			throw implstmt.comm.exceptions.getException(6001, args, endOfCall.getSQLState(), endOfCall.retCode);
		}
		this.setLocator(tmp_olobops.SourceLobLocator);
		this.IsBFILEOpen = true;
		return true;
	}
}
