/*
 * Implements java.sql.Blob over a native BaseImplBlob, adding argument checks, locking, failover
 * handling and tracking of the streams it hands out. The constructor wraps the native object in
 * service layers: a chunking layer when it reports a positive maximum chunk size, and a
 * search-emulation layer when it cannot search, added either at once or on the first position
 * call. The data methods lock synchronizer, refuse to work once the blob is freed or its
 * connection is gone, and then delegate to implBlob. Only the latest input and output stream are
 * remembered: handing out a new one closes the previous one, and free closes both along with the
 * native blob.
 */
package com.cymelia.docushare.jdbc.oraclebase;

import com.cymelia.docushare.db2util.UtilDebug;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BaseBlob implements Blob
{
    private static String footprint = "$Revision:   3.19.2.0  $";

    /**
     * Outermost layer of the chain built by chainInBlobServices. close and a failover set it to
     * null, after which each data call fails its validity check with 6009.
     */
    private BaseImplBlob implBlob;
    private InputStream lastInputStream;
    private OutputStream lastOutputStream;
    /**
     * True while search emulation is still postponed; position clears it and rebuilds the chain.
     */
    private boolean deferSearchEmulation;

    /**
     * A handle to the connection for which this Blob was created.  This is set
     * to null when there is no longer a valid connection.
     */
    /* package */ BaseConnection connection;    
    /* package */ Object synchronizer;
    BaseExceptions exceptions;

    
    /**
     * Postpones search emulation, so a blob that is never searched never gets that layer.
     */
    public BaseBlob(BaseImplBlob anImplBlob, BaseConnection conn, BaseExceptions exceptions) throws SQLException
    {       
        this(anImplBlob, conn, /*deferSearchEmulation*/ true, exceptions);
        this.connection = conn;
        if(conn != null)
	        this.synchronizer = this.connection;
        else
        	this.synchronizer = this;
    }
    
    public BaseBlob(BaseImplBlob anImplBlob, BaseConnection conn, boolean deferSearchEmulation, BaseExceptions exceptions) throws SQLException
    {
        UtilDebug.ElleFen_assert("Must supply a native Blob implementation", anImplBlob != null);
        UtilDebug.ElleFen_assert("Must supply a BaseExceptions object", exceptions != null);
        this.implBlob = anImplBlob;
        this.deferSearchEmulation = deferSearchEmulation;
        this.exceptions = exceptions;
        this.lastInputStream = null;
        this.lastOutputStream = null;
        
        this.connection = conn;
        // Blobs built with a connection lock on that connection, so their calls run one at a time;
        // without a connection the blob locks on itself.
        if(conn != null)
	        this.synchronizer = this.connection;
        else
        	this.synchronizer = this;
        
        // Must run last, because it reads implBlob, exceptions and deferSearchEmulation, all of
        // which are set above.
        this.chainInBlobServices();
    }

    /**
     * Follows getChainedImplBlob through each BaseImplBlobService layer and returns the first
     * object that is not one, which is the native object under all the wrappers.
     */
    public BaseImplBlob getNativeImplBlob()
    {
        BaseImplBlob baseImplBlob;
        for (baseImplBlob = implBlob; baseImplBlob instanceof BaseImplBlobService; baseImplBlob = ((BaseImplBlobService)baseImplBlob).getChainedImplBlob());
        return baseImplBlob;
    }

    /**
     * Sets the connection for which this Blob was created.  This method must be
     * called when there is a valid connection available.
     * 
     * @param conn
     */
    /* package */ void setConnection(BaseConnection conn)
    {
        // conn must be non-null here, because it becomes the lock object and synchronizing on null
        // throws NullPointerException.
        this.connection = conn;
        this.synchronizer = this.connection;
    }

    public long length() throws SQLException {
        long ret;
        synchronized (synchronizer) {
            // The blob is usable only while implBlob exists and, for a blob tied to a connection,
            // that connection still has an implConnection whose connectionStatus is not 1.
            if (implBlob == null || (connection != null && (connection.implConnection==null || (connection.implConnection.connectionStatus==1))))
                throw exceptions.getException(6009); // BaseBlob has been freed, is now in an invalid state

            ret = 0;
            try{
                ret = implBlob.getLength();
            }catch (SQLException e) {
                // If the connection treats this error as a failover, it recovers and implBlob is
                // dropped, so error 6150 is raised now and any later call on this blob fails with
                // 6009.
                if(connection != null && connection.doFailoverConnectAnyTime(e)){
                    connection.recoverAfterFailover(null);
                    implBlob = null;
                    throw exceptions.getException(6150);
                }
                else {
                    throw e;
                }
            }
        }
        return ret;
    }

    /**
     * offset is 1-based, and len is clipped to the bytes left. With length 10, offset 8 and len 5,
     * the sum 7+5 exceeds 10, so len becomes 3 and bytes 8 to 10 are returned. Offset 11 gives an
     * empty array, and offset 12 raises 6077.
     */
    public byte[] getBytes(long offset, int len) throws SQLException {
        // JDBC is 1 based, passes in starting at 1.
        if (offset <= 0 || len < 0) {
            String[] args = new String[1];
            args[0] = "Blob.getBytes";
            throw exceptions.getException(6069, args); // Invalid attribute value in {0}
        }
        byte[] ret;
        synchronized (synchronizer) {
            if (implBlob == null || (connection != null && (connection.implConnection==null || (connection.implConnection.connectionStatus==1))))
                throw exceptions.getException(6009); // BaseBlob has been freed, is now in an invalid state

            // length() may be called while synchronizer is held because Java monitors are
            // reentrant; it repeats the validity check.
            long blobLength = length();
            // if offset is past the BLOB length then an error will
            // be thrown
            if (offset - 1 > blobLength) {
                throw exceptions.getException(6077);
            }
            // if len+offset goes past end of BLOB, just go to the end of BLOB
            if (offset-1 + len > blobLength) {
                try {
                    len = new Long(blobLength - (offset-1)).intValue();
                }
                catch (Exception e) {
                    exceptions.getException(6065);
                }
            }
            ret = new byte[len];
            try{
                implBlob.readData(ret, 0, offset, len);
            }catch (SQLException e) {
                if(connection != null && connection.doFailoverConnectAnyTime(e)){
                    connection.recoverAfterFailover(null);
                    implBlob = null;
                    throw exceptions.getException(6150);
                }
                else {
                    throw e;
                }
            }
        }
        return ret;
    }

    /**
     * Builds a chain: a BaseBlobInputStream reading implBlob, then a BufferedInputStream whose
     * buffer matches the native chunk size when that is over 100 bytes, then a
     * BaseInputStreamWrapper given the current length. Whether closing the stream also closes
     * implBlob is taken from implBlob itself.
     */
    public InputStream getBinaryStream() throws SQLException {
        InputStream inputStream = null;
        synchronized (synchronizer) {
            if (implBlob == null || (connection != null && (connection.implConnection==null || (connection.implConnection.connectionStatus==1))))
                throw exceptions.getException(6009); // BaseBlob has been freed, is now in an invalid state

            BaseBlobInputStream bbis = new BaseBlobInputStream(this, implBlob, exceptions);
            bbis.closeImplBlobOnClose = implBlob.getCloseImplBlobOnBinaryStreamClose();
            BufferedInputStream rbis = null;
            if (((int) getNativeImplBlob().getMaxChunkSize()) > 100) {
                rbis = new BufferedInputStream(bbis, (int) getNativeImplBlob().getMaxChunkSize());
            } else {
                rbis = new BufferedInputStream(bbis);
            }
            long length = implBlob.getLength();

            // Recording the new stream closes the one handed out before, so only the newest input
            // stream stays open.
            setLastInputStream(new BaseInputStreamWrapper(rbis, length, connection, exceptions));
            inputStream = lastInputStream;
        }
        return inputStream;
    }

    /**
     * Works like getBinaryStream(), except that bLocator decides whether closing the stream closes
     * implBlob.
     */
    public InputStream getBinaryStream(boolean bLocator) throws SQLException {
        InputStream inputStream = null;
        synchronized (synchronizer) {
            if (implBlob == null || (connection != null && (connection.implConnection==null || (connection.implConnection.connectionStatus==1))))
                throw exceptions.getException(6009); // BaseBlob has been freed, is now in an invalid state

            BaseBlobInputStream bbis = new BaseBlobInputStream(this, implBlob, exceptions);
            bbis.closeImplBlobOnClose = bLocator;
            BufferedInputStream rbis = null;
            if (((int) getNativeImplBlob().getMaxChunkSize()) > 100) {
                rbis = new BufferedInputStream(bbis, (int) getNativeImplBlob().getMaxChunkSize());
            } else {
                rbis = new BufferedInputStream(bbis);
            }
            long length = implBlob.getLength();

            setLastInputStream(new BaseInputStreamWrapper(rbis, length, connection, exceptions));
            inputStream = lastInputStream;
        }
        return inputStream;
    }

    /**
     * pattern and start are checked before the lock is taken, with start compared against
     * length(), so a start equal to the length is accepted. The first search ends the postponement
     * and rebuilds the chain, so a search layer is present if implBlob cannot search.
     */
    public long position(byte[] pattern, long start) throws SQLException {
        if ((pattern == null) || (start <= 0)) {
                String[] args = new String[1];
                args[0] = "Blob.position";
                throw exceptions.getException(6069, args); // Invalid attribute value in {0}
        }
        if (start > length()) {
            throw exceptions.getException(6077);
        }
        if (this.deferSearchEmulation) {
            this.deferSearchEmulation = false;
            this.chainInBlobServices();
        }
        long pos;
        synchronized (synchronizer) {
            if (implBlob == null || (connection != null && (connection.implConnection==null || (connection.implConnection.connectionStatus==1))))
                throw exceptions.getException(6009); // BaseBlob has been freed, is now in an invalid state
            pos = -1;
            try{
                pos = implBlob.find(pattern, start);
            }catch (SQLException e) {
                if(connection != null && connection.doFailoverConnectAnyTime(e)){
                    connection.recoverAfterFailover(null);
                    implBlob = null;
                    throw exceptions.getException(6150);
                }
                else {
                    throw e;
                }
            }
        }
        return pos; // if not found, then will be -1
    }

    public long position(Blob pattern, long start) throws SQLException 
    {
        // Any exception from pattern.length() is reported as 6064. The whole pattern is then read
        // with getBytes from position 1 and searched for the same way as in the byte-array
        // version.
        if (pattern == null  || (start <= 0)) {
            String args[] = { "Blob.position" };
            throw exceptions.getException(6069, args); // Invalid attribute value in {0}
        }
        if (start > length()) 
            throw exceptions.getException(6077); // Invalid position
        if (deferSearchEmulation) {
            this.deferSearchEmulation = false;
            this.chainInBlobServices();
        }
        long pos;
        synchronized (synchronizer) {
            if (implBlob == null || (connection != null && (connection.implConnection==null || (connection.implConnection.connectionStatus==1))))
                throw exceptions.getException(6009); // BaseBlob has been freed, is now in an invalid state
            int length=0;
            try {
                length = new Long(pattern.length()).intValue();
                pos = -1;
            }
            catch (Exception e) {
                throw exceptions.getException(6064); // Number too large
            }
            try{
                pos = implBlob.find(pattern.getBytes(1L,length), start);
            }catch (SQLException e) {
                if(connection != null && connection.doFailoverConnectAnyTime(e)){
                    connection.recoverAfterFailover(null);
                    implBlob = null;
                    throw exceptions.getException(6150);
                }
                else {
                    throw e;
                }
            }
        }
        return pos; // if not found, then will be -1
     }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return setBytes(pos, bytes, 0, bytes.length);
    }

    /**
     * The order of checks matters: the freed check comes first, then len 0 returns 0 before any
     * other argument is checked. The range check rejects, for example, a 10-byte buf with offset 4
     * and len 7, since 4+7 is 11. The result is the count that implBlob reports as written.
     */
    public int setBytes(long start, byte[] buf, int offset, int len) throws SQLException {
        int numBytesWritten = 0;
        synchronized (synchronizer) {
            if (implBlob == null || (connection != null && (connection.implConnection==null || (connection.implConnection.connectionStatus==1))))
                throw exceptions.getException(6009); // BaseBlob has been freed, is now in an invalid state
            if (len == 0)
                return 0;
            if (start <= 0 || offset < 0 || offset + len > buf.length) {
                String[] args = new String[1];
                args[0] = "setBytes";
                throw exceptions.getException(6069, args); // Invalid attribute value in {0}
            }
            try{
                numBytesWritten = implBlob.writeData(start, buf, offset, len);
            }catch (SQLException e) {
                if(connection != null && connection.doFailoverConnectAnyTime(e)){
                    connection.recoverAfterFailover(null);
                    implBlob = null;
                    throw exceptions.getException(6150);
                }
                else {
                    throw e;
                }
            }
        }
        return numBytesWritten;
    }

    /**
     * The new stream receives the start position and synchronizer, and it replaces the output
     * stream handed out before, closing that one.
     */
    public OutputStream setBinaryStream(long start) throws SQLException {
        OutputStream outputstream;
        synchronized (synchronizer) {
            if (implBlob == null || (connection != null && (connection.implConnection==null || (connection.implConnection.connectionStatus==1))))
                throw exceptions.getException(6009); // BaseBlob has been freed, is now in an invalid state
            if (start <= 0) {
                String[] args = new String[1];
                args[0] = "setBinaryStream";
                throw exceptions.getException(6069, args); // Invalid attribute value in {0}
            }
            outputstream = new BaseBlobOutputStream(this, implBlob, start, synchronizer, exceptions);
            setLastOutputStream(outputstream);
        }
        return outputstream;
    }

    /**
     * The new length may be anywhere from 0 to the current length inclusive, and length() is
     * called under the lock already held.
     */
    public void truncate(long length) throws SQLException {
        synchronized (synchronizer) {
            if (implBlob == null || (connection != null && (connection.implConnection==null || (connection.implConnection.connectionStatus==1))))
                throw exceptions.getException(6009); // BaseBlob has been freed, is now in an invalid state
            if (length < 0 || length > length()) {
                String[] args = new String[1];
                args[0] = "truncate";
                throw exceptions.getException(6069, args); // Invalid attribute value in {0}
            }
            try{
                implBlob.truncate(length);
            }catch (SQLException e) {
                if(connection != null && connection.doFailoverConnectAnyTime(e)){
                    connection.recoverAfterFailover(null);
                    implBlob = null;
                    throw exceptions.getException(6150);
                }
                else {
                    throw e;
                }
            }
        }
    }

    /**
     * Streams are closed before the native blob they read from or write to. implBlob is then set
     * to null so later calls fail with 6009, and calling this again does nothing.
     */
    private void close() throws SQLException {
        setLastInputStream(null);
        setLastOutputStream(null);
        if (implBlob != null) {
            implBlob.close();
            implBlob = null;
        }
    }

    /**
     * Chunking wraps the native object first and search emulation goes on top of it, so searches
     * run through the chunked layer. A maximum chunk size of 0 or less adds no chunking layer.
     */
    private void chainInBlobServices() throws SQLException {
        //Important: the following calls to implBlob.*() methods don't need to be protected by a synchronized block
        int maxChunkSize = new Long(this.implBlob.getMaxChunkSize()).intValue();
        if (maxChunkSize > 0) {
            this.implBlob = new BaseImplBlobChunked(maxChunkSize, implBlob, exceptions);
        }
        // This step is skipped while emulation is postponed or when the current chain already
        // supports search.
        if (!this.deferSearchEmulation && this.implBlob.supportsSearch() != true) {
            this.implBlob = new BaseImplBlobSearchable(implBlob, exceptions);
        }
    }

    /**
     * An IOException while closing the old stream is ignored, so the new one is still recorded.
     * Passing null just closes and forgets the old stream.
     */
    private void setLastInputStream(InputStream i) {
        if (lastInputStream != null) {
            try {
                lastInputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
        lastInputStream = i;
    }

    private void setLastOutputStream(OutputStream o) {
        if (lastOutputStream != null) {
            try {
                lastOutputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
        lastOutputStream = o;
    }


    public void free() throws SQLException 
    {
        close();
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException 
    {
        String[] args={ "Blob.getBinaryStream()" };
        throw exceptions.getException(6137, args); // Method {0} is not supported
    }
}
