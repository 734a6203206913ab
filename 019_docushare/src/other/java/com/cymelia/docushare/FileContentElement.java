package com.cymelia.docushare;

import com.cymelia.docushare.impl.content.DSContentElementContainer;
import com.cymelia.docushare.impl.content.DSContentElementrmiif;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

/**
 * A FileContentElement represents a file in a docushare repository.<br><br>
 *
 * Perhaps you want a quick dump of the file data to the screen?<br><br>
 *
    <pre>
    FileContentElement fce = ...... get your FileContentElement from somewhere......
    fce.open();
    byte [] buffer = null;
    while ((buffer = fce.read(1024)).length > 0)
    {
        System.out.print(new String(buffer));
    }
    fce.close();
    </pre>
 * Want to use this file without re-reading over the network?<br><br>
 *
    <pre>
    FileContentElement fce = ...... get your FileContentElement from somewhere......
    fce.open();
    String pathToFileOnLocalHost = fce.getLocalFileName();
    if (pathToFileOnLocalHost != null)
    {
        System.out.println("The file is located at: "+pathToFileOnLocalHost);
    }
    fce.close();
    </pre>
 */
public class FileContentElement extends DSContentElement
{
    //
    // SERIAL VERSION UID -----------------------------------------
    //
    /**
     * The serial version UID of this class.
     * It is used by java.io.Serializable.
     */
    static final long serialVersionUID = -350814933927015095L;

    //
    // LOCAL MEMBERS ----------------------------------------------
    //
    /**
     * The FileContentElement container created in this JVM.
     * Only one container instance will be shared amongst everyone for each JVM.
     */
    private static transient
            DSContentElementContainer container = null;

    /**
     * The remote FileContentElement container if on a remote host.
     */
    private DSContentElementrmiif remoteContainer = null;

    /**
     * Keep track if the element is open.
     */
    private transient boolean isOpen = false;

    /**
     * Is the file local or remotely referenced?
     */
    private transient boolean fileIsLocal = false;

    /**
     * The preferred file name for the content ( for save as... operations )
     */
    private String preferredFileName;
    
    /**
     * The name of the file on the host where it is contained.
     */
    private String theFileName;

    /**
     * The name of the host where the file is contained.
     */
    private String theHostName;

    /**
     * The IP address of the host where the file is contained.
     */
    private String theHostAddress;

    /**
     * If the file is temporary, then true, otherwise false.
     */
    private boolean fileIsTemporary;

    /**
     * The file handle value of the remote content element.
     */
    private transient String theCEHandle = null;
    
    /**
     * The localized InputStream to the file
     */
    private transient FileInputStream theInputStream = null;

    /**
     * The local host name.
     */
    private static String localHostName = null;

    /**
     * The local host address.
     */
    private static String localHostAddress = null;

    //
    // STATIC  ----------------------------------------------------
    //
    static
    {
        // Runs once per class load. If the local host cannot be resolved, both static fields stay
        // null, and every element built afterwards records a null host name and address.
        try
        {
            localHostName =
                    InetAddress.getLocalHost().getHostName();
            localHostAddress =
                    InetAddress.getLocalHost().getHostAddress();
        }
        catch ( UnknownHostException e )
        {
            //
            // couldn't get local host address, we'll just move on;
            // maybe we just won't have access to any local files.
            //
        }
    }

    //
    // PUBLIC CONSTRUCTORS ----------------------------------------
    //

    /**
     * Constructs a new FileContentElement object to represent a file.
     * @param a_file String - The file name for this content element
     * @param m_isTemporary boolean - If true, then delete the file upon close()
     * @throws DSContentElementException If there is a problem with the remote container.
     */
    public FileContentElement(String a_file, boolean m_isTemporary)
            throws DSContentElementException
    {
        this(a_file,null,m_isTemporary);
    }

    /**
     * Constructs a new FileContentElement object to represent a file.
     * @param a_file String - The file name for this content element
     * @param preferredFileName String - The preferred file name for the content
     * @param m_isTemporary boolean - If true, then delete the file upon close()
     * @throws DSContentElementException If there is a problem with the remote container.
     */
    public FileContentElement(String a_file, String preferredFileName, boolean m_isTemporary)
            throws DSContentElementException
    {
        // The container is created lazily and shared by every instance in this JVM. The check is
        // not synchronized, so two threads constructing at the same time can each create one.
        if ( container == null )
        {
            try
            {
                container = new DSContentElementContainer();
            }
            catch ( java.rmi.RemoteException r )
            {
                throw new
                        DSContentElementException(
                        "Couldn't start the remote container",r);
            }
        }

        //
        // grab their local filename
        //
        theFileName = a_file;
        this.preferredFileName = preferredFileName;

        // remember where the file came from
        theHostName = "";
        // The empty-string assignment above is overwritten at once, so a failed host lookup leaves
        // this field null, not "".
        theHostName = localHostName;
        theHostAddress = "";
        // A null address makes onSameHost fall back to comparing host names.
        theHostAddress = localHostAddress;

        //
        // specify whether the file is temporary, a temporary is
        // deleted upon close(), so make note of this
        //
        fileIsTemporary = m_isTemporary;

        //
        // remember the remote container is the local container
        //
        remoteContainer = container;

        // if they didn't specify a preferred filename
        // then use the local filename
        if ( this.preferredFileName == null )
            this.preferredFileName = a_file;

        //
        // Make sure the file contains no "/", "\" or ":" chars
        //
        String badCharacters = ":\\/";
        // Each of ':', '\\' and '/' is handled in turn, and the name is cut after the last
        // occurrence of that character. For example, "C:\\dir/a.txt" becomes "\\dir/a.txt" after
        // ':', then "dir/a.txt" after '\\', then "a.txt" after '/'.
        for ( int characterIndex = 0; characterIndex < badCharacters.length(); characterIndex++ )
        {
            String nextBadCharacter =
                    badCharacters.substring( characterIndex, characterIndex + 1 );

            // Throws NullPointerException when both a_file and the preferred name are null,
            // because the fallback above leaves the name null.
            int lastIndex = this.preferredFileName.lastIndexOf( nextBadCharacter );

            //
            //if last character is bad, then the name becomes an underscore
            //
            if ( lastIndex == this.preferredFileName.length() - 1 )
                this.preferredFileName = "_";

            //
            //if there is no character, then just continue on
            //
            else if ( lastIndex == -1 )
                continue;

            //
            //otherwise, remove everything up to that character
            //we don't want any path names to accidentially stick
            //
            else
                this.preferredFileName =
                        this.preferredFileName.substring
                        (
                                lastIndex + 1,
                                this.preferredFileName.length() );
        }
    }


    /**
     * Sets the preferredFileName for this content element.  This is the
     * filename which will be used when a user chooses "Save file as..."
     * from the "Open" menu option.
     * @param preferredFileName String - The new preferred file name for this content element.
     */
    public void setPreferredFileName(String preferredFileName) {
        // The new value is stored as given. The separator stripping done in the constructor is not
        // applied here, and null is accepted.
        this.preferredFileName = preferredFileName;
    }

    /**
     * Gets the preferredFileName for this content element.  This is the
     * filename which will be used when a user chooses "Save file as..."
     * from the "Open" menu option.
     * @return String The content element's preferredFileName.
     */
    public String getPreferredFileName()
            throws DSException
    {
        return preferredFileName;
    }


    //
    // PUBLIC METHODS ---------------------------------------------
    //

    /**
     * Opens a content element for reading.
     * @throws DSContentElementException If the DSContentElement cannot be opened from
     * a localized InputStream or it cannot contact the remote host and open
     * the byte stream.
     */
    public void open() throws DSContentElementException
    {
        // open is refused while the element is open. After close it may be opened again.
        if ( isOpen )
            throw
                    new DSContentElementException(
                    "This content element is already open.  " +
                    "You many only open it once at a time");

        //
        // Open a localized input stream, if possibly
        //
        if ( onSameHost() )
        {
            // Locality is decided at open time and then fixed for the life of this open. All read,
            // skip, reset and close calls branch on this flag.
            fileIsLocal = true;
            try
            {
                theInputStream = new FileInputStream( theFileName );
            }
            catch ( IOException e )
            {
                throw
                        new DSContentElementException(
                        "Couldn't get a stream to file: " + theFileName,e);
            }
        }

            //
            // Open a remote stream
            //
        else
        {
            try
            {
                //
                // Get the remote file handle
                //
                theCEHandle = remoteContainer.open
                        ( theFileName, fileIsTemporary );
            }
            catch ( Exception e )
            {
                throw
                        new DSContentElementException(
                        "Couldn't get a stream to remote file: " + theFileName,e);
            }
        }
        // Set only after the stream or handle has been obtained, so a failed open leaves the
        // element closed and allows another attempt.
        isOpen = true;
    }

    /**
     * Tests whether this DSContentElement is open.
     * @return true if the DSContentElement is open, else false.
     */
    public boolean isOpen()
    {
        return isOpen;
    }
    
    /**
     * Destroys an open content element.  This is called automatically after a
     * close.  Any subsequent attempts to read data from this content element will
     * results in an exception.
     * @throws DSContentElementException If the DSContentElement cannot be destroyed.
     */
    public void destroy() throws DSContentElementException
    {

        // A close failure is swallowed so the cleanup below still runs.
        if ( isOpen )
        {
            //
            // Close the stream first
            //
            try
            {
                // This close call is close(true), which calls destroy again after clearing isOpen.
                // The inner call does the deletion or remote destroy, and the outer call then
                // repeats it.
                close();
            }
            catch ( Exception e )
            {
                //
                // Ignore problems that are thrown from the close method
                // in this case.
                //
            }
        }

        // fileIsLocal stays false until the first open, so an element never opened on its own
        // host is treated as local here too.
        if ( fileIsLocal || ( theCEHandle == null && onSameHost() ) )
        {
            //
            // If the file is a temporary file, then close the
            // stream and delete the file
            //
            if ( fileIsTemporary )
            {
                if ( theInputStream != null )
                {
                    try
                    {
                        // When destroy was reached through close, the stream was already closed
                        // there, so this second close is expected to do nothing.
                        theInputStream.close();
                    }
                    catch ( Exception e )
                    {
                        //
                        // Ignore issues with closing the stream at this
                        // point.
                        //
                    }
                }

                //
                // Now delete the local file
                //
                new java.io.File( theFileName ).delete();
            }
        }
        else
        {
            try
            {
                remoteContainer.destroy( theCEHandle );
            }
            catch ( RemoteException r )
            {
                throw new
                        DSContentElementException(
                        "Couldn't do the remote destroy",r);
            }
        }
    }

    /**
     * Returns the size of the content element.
     * @return The size of the content in bytes.
     * @throws DSContentElementException If the DSContentElement length cannot be accessed.
     */
    public long getContentLength() throws DSContentElementException
    {
        if ( ! isOpen )
            throw
                    new DSContentElementException(
                    "You must call open() before accessing this content element");

        //
        // Get the file size, if it is a local file
        //
        if ( fileIsLocal )
        {
            try
            {
                // File.length returns 0 for a file that is missing or unreadable rather than
                // throwing, so this catch seldom fires.
                return new java.io.File( theFileName ).length();
            }
            catch ( Exception e )
            {
                throw new
                        DSContentElementException(
                        "Cannot open file: " + theFileName, e );
            }
        }
        else
        {
            try
            {
                return remoteContainer.getContentLength( theCEHandle );
            }
            catch ( RemoteException r )
            {
                throw new
                        DSContentElementException(
                        "Couldn't get the content length",r);
            }
        }
    }

    /**
     * Reads up to <code>len</code> bytes of data from the input stream into
     * an array of bytes.  An attempt is
     * made to read as many as <code>len</code> bytes, but a smaller number
     * may be read, possibly zero.  The number of bytes actually read is
     * returned as an integer.<br><br>
     *
     * This method blocks until input data is available, end of file is
     * detected, or an exception is thrown.
     *
     * <p>If no byte is available because the stream is at the
     * end of the file, the value <code>-1</code> is returned.
     *
     * The first byte read is stored into element <code>b[off]</code>.  If
     * <code>k</code> bytes are actually read, they will be stored in elements
     * <code>b[off]</code> through <code>b[off+k-1]</code>, leaving elements
     * <code>b[off+k]</code> through <code>b[off+len-1]</code> unaffected.
     *
     * @param b The byte array to put the read stream data into
     * @param off - The offset to put the first byte into the byte array
     * @param len - The max number of bytes to read.  This simply works to prevent an
     * OutOfMemoryException.
     * @return The number of bytes read, or -1 at the end of the stream.
     * 
     * @exception  IndexOutOfBoundsException  If <code>off</code> is negative,
     *             <code>len</code> is negative, or <code>off+len</code> is 
     *             greater than <code>b.length</code>.
     * @exception  IOException  If the Stream cannot be read.
     * @exception  DSContentElementException If the DSContentElement is not open
     * or the remote data cannot be read.
     */
    public int read( byte[] b, int off, int len )
            throws IOException, DSContentElementException
    {
        if ( ! isOpen )
            throw
                    new DSContentElementException(
                    "You must call open() before accessing this content element");

        //
        // Read from the stream, if it is a local file ( or one that we
        // can access through NFS/SMB )
        //
        if ( fileIsLocal )
        {
            // This passes the FileInputStream contract through unchanged, including -1 at end of
            // file and IndexOutOfBoundsException for a bad off or len.
            return theInputStream.read( b, off, len );
        }
        else
        {
            try
            {
                // The remote side signals end of stream with an empty array, which is turned into
                // -1 here to match the local contract.
                byte[] bCopy = remoteContainer.read( theCEHandle, len );
                if ( bCopy.length == 0 )
                    return -1;
                // If the remote side returns more than the room left after off, this throws
                // IndexOutOfBoundsException.
                System.arraycopy( bCopy, 0, b, off, bCopy.length );
                return bCopy.length;
            }
            catch ( RemoteException r )
            {
                throw new
                        DSContentElementException(
                        "Couldn't read the remote data",r);
            }
        }
    }

    /**
     * Simply calls the method this.read( byteBuffer, 0, byteBuffer.length )
     * @param byteBuffer The byte array to read in to
     * @return The number of bytes read
     * @throws IOException If the file cannot be read.
     * @throws DSContentElementException If the DSContentElement cannot be opened.
     */
    public int read( byte[] byteBuffer )
            throws IOException, DSContentElementException
    {
        if ( ! isOpen )
            throw
                    new DSContentElementException(
                    "You must call open() before accessing this content element");

        // The open check above repeats the one in the three-argument read. It is kept so the
        // exception is raised before the buffer length is read.
        return read( byteBuffer, 0, byteBuffer.length );
    }

    /**
     * Reads up to <code>len</code> bytes of data from the input stream and
     * returns them as an array.  The returned array holds only the bytes
     * actually read, so it may be shorter than <code>len</code>; an empty
     * array is returned at the end of the stream.
     * @param len The max number of bytes to read.  This simply works to prevent an
     * OutOfMemoryException.
     * @return A byte array containing the next bytes from the stream.
     * @throws IOException If the file cannot be read.
     * @throws DSContentElementException If the file cannot be opened.
     */
    public byte[] read( int len ) throws IOException, DSContentElementException
    {
        if ( ! isOpen )
            throw
                    new DSContentElementException(
                    "You must call open() before accessing this content element");

        if ( fileIsLocal )
        {
            // A len of 0 gives read a zero-length request, which returns 0, so an empty array
            // comes back. That matches the end-of-stream result, so a caller loop ends. A negative
            // len throws NegativeArraySizeException.
            byte[] bOriginal = new byte[len];
            int bytesRead = read( bOriginal, 0, len );
            if ( bytesRead == -1 )
                return new byte[0];
            // The full buffer is returned without copying only when it was filled. Otherwise it is
            // trimmed; for example, a request for 1024 bytes that reads 300 returns a new 300-byte
            // array.
            if ( bytesRead == len )
                return bOriginal;
            byte[] bCopy = new byte[bytesRead];
            System.arraycopy( bOriginal, 0, bCopy, 0, bytesRead );
            return bCopy;
        }
        else
        {
            try
            {
                // The remote array is returned as is, with an empty array at end of stream, which
                // matches the local branch.
                return remoteContainer.read( theCEHandle, len );
            }
            catch ( RemoteException r )
            {
                throw new
                        DSContentElementException(
                        "Couldn't read the remote data",r);
            }
        }

    }
    /**
     * Returns the number of bytes that can be read (or skipped over) from this
     * input stream without blocking by the next caller of a method for this input 
     * stream.  You should never rely on this method because you may be blocked.
     * @return The number of bytes available
     * @throws IOException If the file cannot be read.
     * @throws DSContentElementException If the DSContentElement cannot be opened.
     */
    public int available() throws IOException, DSContentElementException
    {
        if ( ! isOpen )
            throw
                    new DSContentElementException(
                    "You must call open() before accessing this content element");

        if ( fileIsLocal )
        {
            // This is only a hint. A result of 0 does not mean end of file.
            return theInputStream.available();
        }
        try
        {
            return remoteContainer.available( theCEHandle );
        }
        catch ( RemoteException r )
        {
            throw new
                    DSContentElementException(
                    "Couldn't determine available remote amount",r);
        }
    }
    
    /**
     * Closes the stream and unallocates resources associated with it.
     * The most important point is that this will call destroy, which
     * deletes the file if it is on the local host and temporary.
     * @throws IOException If the file cannot be read.
     * @throws DSContentElementException If the DSContentElement cannot be opened.
     */
    public void close() throws IOException, DSContentElementException
    {
        close( true );
    }

    /**
     * Closes the stream and unallocates resources associated with it.
     * If <code>destroyRemote</code> is true, this will call destroy, which
     * deletes the file if it is on the local host and temporary.
     * @param destroyRemote - If true, destroy the element after closing it
     * @throws IOException If the file cannot be read.
     * @throws DSContentElementException If the DSContentElement cannot be opened.
     */
    public void close(boolean destroyRemote)
            throws IOException, DSContentElementException
    {
        // Closing an element that is not open does nothing, even with destroyRemote true, so any
        // temporary file is kept.
        if ( ! isOpen )
            return;

        if ( fileIsLocal )
        {
            theInputStream.close();
        }
        else
        {
            try
            {
                // The remote side is told whether to destroy as well, and destroy() below then
                // also calls remote destroy on the same handle.
                remoteContainer.close( theCEHandle, destroyRemote );
            }
            catch ( RemoteException r )
            {
                throw new
                        DSContentElementException(
                        "Couldn't close the remote object",r);
            }
        }

        // This is cleared before destroy so that destroy does not call close again and recurse.
        isOpen = false;

        if ( destroyRemote )
        {
            //
            // destroy the element since we closed it
            //
            destroy();
        }
    }

    /**
     * Reads the next byte of data from the input stream. The value byte is
     * returned as an <code>int</code> in the range <code>0</code> to
     * <code>255</code>. If no byte is available because the end of the stream
     * has been reached, the value <code>-1</code> is returned. This method
     * blocks until input data is available, the end of the stream is detected,
     * or an exception is thrown.<br><br>
     *
     * @return the next byte of data, or <code>-1</code> if the end of the
     *		   stream is reached.
     */
    public int read() throws IOException, DSContentElementException
    {
        if ( ! isOpen )
            throw
                    new DSContentElementException(
                    "You must call open() before accessing this content element");
    
        if ( fileIsLocal )
        {
            // The remote branch is expected to return 0 to 255, or -1 at end, like
            // InputStream.read.
            return theInputStream.read();
        }
        else
        {
            try
            {
                return remoteContainer.read( theCEHandle );
            }
            catch ( RemoteException r )
            {
                throw new
                        DSContentElementException(
                        "Couldn't do the remote read",r);
            }
        }
    }

    /**
     * Repositions this stream to the position at the time the
     * <code>mark</code> method was last called on this input stream.
     *
     * The general contract of <code>reset</code> is:
     *
     * <ul>
     * <li> If the method <code>markSupported</code> returns
     * <code>true</code>, even then if the method <code>mark</code> has not
     * been called since the stream was created, or the number of bytes read
     * from the stream since <code>mark</code> was last called is larger
     * than the argument to <code>mark</code> at that last call, then an
     * <code>IOException</code> might be thrown.
     *
     * <li> If such an <code>IOException</code> is not thrown, then the
     * stream is reset to a state such that all the bytes read since the
     * most recent call to <code>mark</code> (or since the start of the
     * file, if <code>mark</code> has not been called) will be resupplied
     * to subsequent callers of the <code>read</code> method, followed by
     * any bytes that otherwise would have been the next input data as of
     * the time of the call to <code>reset</code>. <p>
     *
     * <li> If the method <code>markSupported</code> returns
     * <code>false</code> then the call to <code>reset</code> may throw an
     * <code>IOException</code>. <p>
     *
     * <li> If an <code>IOException</code> is not thrown, then the stream
     * is reset to a fixed state that depends on the particular type of the
     * input stream and how it was created. The bytes that will be supplied
     * to subsequent callers of the <code>read</code> method depend on the
     * particular type of the input stream. <p>
     * </ul>
     *
     * The method <code>reset</code> for class <code>InputStream</code>
     * does nothing except throw an <code>IOException</code>.
     *
     * @exception  IOException  if this stream has not been marked or if
     *               the mark has been invalidated.
     * @throws DSContentElementException If the DSContentElement cannot be opened.
     */
    public void reset() throws IOException, DSContentElementException
    {
        if ( ! isOpen )
            throw
                    new DSContentElementException(
                    "You must call open() before accessing this content element");

        if ( fileIsLocal )
        {
            // FileInputStream does not support mark, so a local reset always throws IOException.
            theInputStream.reset();
        }
        else
        {
            try
            {
                remoteContainer.reset( theCEHandle );
            }
            catch ( RemoteException r )
            {
                throw new
                        DSContentElementException(
                        "Couldn't do the remote reset",r);
            }
        }
    }

    /**
     * Skips over and discards <code>n</code> bytes of data from this input
     * stream. The <code>skip</code> method may, for a variety of reasons, end
     * up skipping over some smaller number of bytes, possibly <code>0</code>.
     * The actual number of bytes skipped is returned.
     *
     * @param      n   the number of bytes to be skipped.
     * @return     the actual number of bytes skipped.
     * @exception  IOException  if the stream does not support seek,
     *               or if some other I/O error occurs.
     * @throws DSContentElementException If the DSContentElement cannot be opened.
     */
    public long skip( long n ) throws IOException, DSContentElementException
    {
        if ( ! isOpen )
            throw
                    new DSContentElementException(
                    "You must call open() before accessing this content element");

        if ( fileIsLocal )
        {
            // On a FileInputStream, skip may move past the end of the file, and a later read then
            // returns -1.
            return theInputStream.skip(n);
        }
        else
        {
            try
            {
                return remoteContainer.skip( theCEHandle, n );
            }
            catch ( RemoteException r )
            {
                throw new
                        DSContentElementException(
                        "Couldn't do the remote skip",r);
            }
        }
    }

    /**
     * Returns the local filename where the content element is stored.
     * @return The filename.  If there is no local access to the file, then it
     * just returns null.
     * @throws DSContentElementException If the DSContentElement cannot be opened.
     */
    public String getLocalFileName() throws DSContentElementException
    {
        // This does not require open, and it does not check that the file exists. It only checks
        // that the current host matches the host recorded at construction.
        if ( onSameHost() )
            return theFileName;
        return null;
    }
    
    /**
     * Renames a file associated with this content element to a new filename.
     * Only a temporary file on the local host is renamed; after a successful
     * rename the file is no longer treated as temporary.
     * @param newFilename The new name of the local temporary file.
     * @return true, if the rename was successful, otherwise false if the rename could
     * not occur. 
     * @throws DSContentElementException If the DSContentElement cannot be accessed.
     */
    public boolean renameTo( String newFilename ) throws DSContentElementException
    {
        // Only a temporary local file is renamed. For any other file this returns false without
        // trying.
        if ( onSameHost() && fileIsTemporary )
        {
            //
            // Create a handle to the current file and new one
            //
            File currentFile = new File( theFileName );
            // File.renameTo depends on the platform and can fail across file systems or onto an
            // existing target. Failure is reported only through the boolean result.
            File newTempFile = new File( newFilename );

            //
            // Perform the rename
            //
            boolean success = currentFile.renameTo( newTempFile );

            //
            // If the rename worked, then be sure to
            // now refer to the new file location
            //
            if ( success )
            {
                // Once renamed, the file is treated as permanent, so destroy no longer deletes it.
                theFileName = newFilename;
                // If a local stream is open, it keeps reading the renamed file, because the path
                // is not reopened.
                fileIsTemporary = false;
            }

            //
            // return the status of the rename operation.
            //
            return success;
        }
        return false;
    }

    /**
     * Tests whether the file was created on this host, by address if
     * known, otherwise by host name.
     */
    private boolean onSameHost()
    {
        // The current host is looked up again on each call, so a change of address after
        // construction makes the file count as remote.
        if ( theHostAddress != null )
        {
            // Get the current host address and compare it
            String currHostAddress = null;
            try
            {
                currHostAddress = InetAddress.getLocalHost().getHostAddress();
            }
            catch (UnknownHostException e)
            {
                //
                // Ignore this exception
                //
            }
            // The address is compared only when both addresses are known. If they differ, the
            // result is false without checking the name.
            if ( currHostAddress != null )
                return ( currHostAddress.equals( theHostAddress ) );
        }

        // Get the current hostname and compare it
        String currHostName = null;
        try
        {
            currHostName = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            //
            // Ignore this exception
            //
        }
        // This is false when either name is unknown, so a host that cannot be resolved at all
        // never counts as local.
        return ( currHostName != null && currHostName.equals( theHostName ) );
    }

    /**
     * Is the current file temporary for this content element?
     * @return If a file is temporary and will be deleted upon closing.
     */
    public boolean getFileIsTemporary()
    {
        return this.fileIsTemporary;
    }

    /**
     * The object is about to expire, so we need to make sure that we
     * attempt to close its parts
     */
    protected void finalize() throws java.lang.Throwable
    {
        try
        {
            // This uses close(true), so the file is deleted if it is temporary and open. An
            // element that was never opened, or was already closed, is left in place.
            this.close();
        }
        catch (Exception e)
        {
            //
            // Ignore a close exception at this point since
            // we can't do anything about it anyways.
            //
        }
    }
}
