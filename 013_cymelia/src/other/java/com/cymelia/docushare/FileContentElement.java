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
 * Used to associate some content with
 * a supplied named file location.  This is a convenience class..
 *
 * The file does not have to be on a file system which is local to the
 * server since it can be opened locally and remotely.
 * If the file is found to be on the local host, it is opened
 * 'in place' -- that is, no copying of the underlying file is done.
 *
 * This is best used for large amounts of data. For small amounts of data,
 * see the MemoryContentElement.
 */

public class FileContentElement extends DSContentElement
{
    /**
     * theFileName and theHostName are not transient, so they travel with a serialized element.
     * After deserialization on another host, the host-name check in open() fails and reads go
     * through remoteContainer.
     */
    private String theFileName;
    private String preferredFileName;
    private String theHostName;
    private boolean fileIsTemporary;
    private DSContentElementrmiif remoteContainer = null;
    /**
     * The stream state fields below are transient, so a deserialized copy starts closed and must
     * be opened again.
     */
    static final long serialVersionUID = -350814933927015095L;
    /**
     * One container is shared by every FileContentElement in the JVM. It is created by the first
     * constructor call and reused by later ones.
     */
    private static transient DSContentElementContainer container = null;
    private transient boolean isOpen = false;

    private transient boolean fileIsLocal = false;
    private transient String theCEHandle = null;
    private transient FileInputStream theInputStream = null;


    /**
     * A convenience constructor that derives the preferred file name
     * from <code>fileName</code>
     */
    public FileContentElement(String fileName, boolean fileIsTemporary)
    throws DSContentElementException
    {
        // A null preferred name makes the main constructor derive one from fileName.
        this(fileName, null, fileIsTemporary);
    }

    /**
     * Creates a new FileContentElement by referencing the specified File
     * performs the specified action when disposed
     *
     * @param  fileName Name of the file wrapped up by this datatype
     *
     * @param  preferredFileName The name you would like associated with
     * this file on the server.  If <code>null</code>, a name will be
     * automatically generated based on <code>fileName</code>
     *
     * @param  fileIsTemporary If <code>true</code> then the filename will be deleted
     * when this object disposes itself.
     *
     * @exception  DSContentElementException when not able to set up
     * things on this end
     */
    public FileContentElement(String fileName, String preferredFileName, boolean fileIsTemporary)
    throws DSContentElementException
    {
        super();

        // The container is created only once. If its creation fails, the constructor throws, and
        // the next constructor call tries again because the field is still null.
        if(container == null)
        {
            try
            {
                container = new DSContentElementContainer();
            }
            catch(RemoteException r)
            {
                throw new DSContentElementException("Couldn't start the remote container", r);
            }
        }

        theFileName = fileName;
        this.preferredFileName = preferredFileName;
        // If the local host name cannot be found, theHostName stays "". An empty name does not
        // equal a real host name, so open() then takes the remote path.
        theHostName = "";
        try
        {
            theHostName = InetAddress.getLocalHost().getHostName();
        }
        catch(UnknownHostException e) {}

        this.fileIsTemporary = fileIsTemporary;
        // Each instance records the shared container in its own serializable field. A copy that
        // arrives elsewhere still refers to the container of the JVM that created it.
        remoteContainer = container;

        // Derives a name with no directory part by keeping only the text after the last ':', '\'
        // and '/', in that order. For example, "C:\tmp\a.txt" gives "\tmp\a.txt" after ':', then
        // "a.txt" after '\'.
        if(this.preferredFileName == null)
        {
            String badCharacters = ":\\/";

            this.preferredFileName = fileName;
            for(int i = 0;i < badCharacters.length();i++)
            {
                String nextBadCharacter = badCharacters.substring(i, i + 1);
                int lastIndex = this.preferredFileName.lastIndexOf(nextBadCharacter);

                // A name that ends in one of these separators has no file part, so it becomes "_".
                // For example, "dir/" becomes "_", and the later passes find no separators in "_".
                if(lastIndex == this.preferredFileName.length() - 1)
                {
                    this.preferredFileName = "_";
                }
                else if(lastIndex != -1)
                {
                    this.preferredFileName = this.preferredFileName.substring(lastIndex + 1, this.preferredFileName.length());
                }
            }
        }
    }

    public void setPreferredFileName(String preferredFileName)
    {
        this.preferredFileName = preferredFileName;
    }

    public String getPreferredFileName()
    throws DSException
    {
        return preferredFileName;
    }

    /**
     * Connect to a named file and get a handle to the data.
     *
     * This method can only called once at a time.
     * In other words, do not attempt call this methdo before a
     * corressponding call to {@link #close} or {@link #destroy}.
     *
     *
     * @exception  DSContentElementException when something cannot be done
     */
    public void open()
    throws DSContentElementException
    {
        // Only one open at a time is allowed. Opening again before close() or destroy() throws
        // instead of replacing the current stream or remote handle.
        if(isOpen)
        {
            throw new DSContentElementException("This content element is already open.  You many only open it once at a time");
        }

        String thisHost = "";
        try
        {
            thisHost = InetAddress.getLocalHost().getHostName();
        }
        catch(UnknownHostException e)
        {
            throw new DSContentElementException("Internal error determining host name", e);
        }

        // A file opened on the host where the element was created is read directly from disk. On
        // any other host, it is read through the remote container, which returns a handle that the
        // later calls must pass back.
        if(theHostName.equals(thisHost))
        {
            fileIsLocal = true;
            try
            {
                theInputStream = new FileInputStream(theFileName);
            }
            catch(IOException e)
            {
                // Prints the file name to standard output before throwing. The same name is also
                // placed in the exception message.
                System.out.println("FileContentElement.open: got an error trying to open this file: " + theFileName);
                throw new DSContentElementException("Couldn't get a stream to file: " + theFileName, e);
            }
        }
        else
        {
            try
            {
                theCEHandle = remoteContainer.open(theFileName, fileIsTemporary);
            }
            catch(Exception e)
            {
                throw new DSContentElementException("Couldn't get a stream to remote file: " + theFileName, e);
            }
        }

        // isOpen is set only after the stream or handle has been obtained, so a failed open leaves
        // the element closed.
        isOpen = true;
    }

    /**
     * Get whether this content element is open or not.
     *
     */
    public boolean isOpen()
    {
        return isOpen;
    }

    /**
     * Release all resources associated with this content element.
     *
     * If the file was temporary, it is deleted.
     *
     */
    public void destroy()
    throws DSContentElementException
    {
        // Closing here goes through close(true), which itself calls destroy() again after clearing
        // isOpen.
        if(isOpen)
        {
            try
            {
                close();
            }
            catch(Exception e) {}
        }
        // A temporary local file is deleted only after its stream has been closed.
        if(fileIsLocal || (theCEHandle == null && getLocalFileName() != null))
        {
            if(fileIsTemporary)
            {
                if(theInputStream != null)
                {
                    try
                    {
                        theInputStream.close();
                    }
                    catch(Exception e) {}
                }
                // The boolean result of File.delete is not checked, so a file that cannot be
                // deleted is left behind without any error.
                new File(theFileName).delete();
            }
        }
        else
        {
            // Any element that is not local is destroyed through the remote container. This
            // applies even if it was never opened on another host, in which case theCEHandle is
            // still null.
            try
            {
                remoteContainer.destroy(theCEHandle);
            }
            catch(RemoteException r)
            {
                throw new DSContentElementException("Couldn't do the remote destroy", r);
            }
        }
    }

    /**
     * Get the number of bytes in the associated file
     */
    public long getContentLength()
    throws DSContentElementException
    {
        if(!isOpen)
        {
            throw new DSContentElementException("You must call open() before accessing this content element");
        }

        if(fileIsLocal)
        {
            try
            {
                // For a local file, the length is read from disk on each call, so it can change if
                // the file is being written.
                return new File(theFileName).length();
            }
            catch(Exception e)
            {
                throw new DSContentElementException("Cannot open file: " + theFileName, e);
            }
        }
        else
        {
            try
            {
                return remoteContainer.getContentLength(theCEHandle);
            }
            catch(RemoteException r)
            {
                throw new DSContentElementException("Couldn't get the content length", r);
            }
        }
    }

    /**
     * Read a specified number of bytes from a content element to a byte array.
     *
     * The number of bytes placed in <code>b</code> is returned.
     * A returned value of -1 means the the end of the bytes have been reached.
     *
     */
    public int read(byte[] b, int off, int len)
    throws IOException, DSContentElementException
    {
        if(!isOpen)
        {
            throw new DSContentElementException("You must call open() before accessing this content element");
        }

        if(fileIsLocal)
        {
            return theInputStream.read(b, off, len);
        }
        else
        {
            try
            {
                // The remote side returns only the bytes it has. An empty array marks the end of
                // data and becomes -1, as InputStream.read does.
                byte[] bCopy = remoteContainer.read(theCEHandle, len);

                if(bCopy.length == 0)
                {
                    return -1;
                }

                // Copies only bCopy.length bytes, which can be fewer than len. The caller must use
                // the returned count and not assume len bytes were filled.
                System.arraycopy(bCopy, 0, b, off, bCopy.length);
                return bCopy.length;
            }
            catch(RemoteException r)
            {
                throw new DSContentElementException("Couldn't read the remote data", r);
            }
        }
    }

    /**
     * Read the specified number of bytes from the stream associated
     * with this element.
     *
     * The number of bytes placed in <code>b</code> is returned.
     * If the end of the stream is reached, -1 is returned
     */
    public int read(byte[] b)
    throws IOException, DSContentElementException
    {
        if(!isOpen)
        {
            throw new DSContentElementException("You must call open() before accessing this content element");
        }

        // Fills the whole array from offset 0 through the three-argument read.
        return read(b, 0, b.length);
    }

    /**
     * Read a specified number of bytes from a content element to a byte array.
     *
     * The bytes actually read are returned.
     * If the end of the stream is reached, an empty byte array is returned
     *
     */
    public byte[] read(int len)
    throws IOException, DSContentElementException
    {
        if(!isOpen)
        {
            throw new DSContentElementException("You must call open() before accessing this content element");
        }

        // The local path reads into a buffer of size len and trims it to the bytes actually read.
        // For example, with len 10 and 4 bytes read, a new 4-byte array is returned. At end of
        // file, an empty array is returned.
        if(fileIsLocal)
        {
            byte[] bOriginal = new byte[len];
            int bytesRead = read(bOriginal, 0, len);

            if(bytesRead == -1)
            {
                return new byte[0];
            }

            // When the buffer was filled completely, it is returned without a copy.
            if(bytesRead == len)
            {
                return bOriginal;
            }

            byte[] bCopy = new byte[bytesRead];
            System.arraycopy(bOriginal, 0, bCopy, 0, bytesRead);
            return bCopy;
        }
        else
        {
            try
            {
                // The remote path returns the array from the container as is, which may be shorter
                // than len.
                return remoteContainer.read(theCEHandle, len);
            }
            catch(RemoteException r)
            {
                throw new DSContentElementException("Couldn't read the remote data", r);
            }
        }
    }

    /**
     * Get the number of bytes available on this stream.
     * This is basically the number of bytes that have been
     * transmitted, but have not yet been consumed by calls to {@link #read}
     */
    public int available()
    throws IOException, DSContentElementException
    {
        if(!isOpen)
        {
            throw new DSContentElementException("You must call open() before accessing this content element");
        }

        if(fileIsLocal)
        {
            return theInputStream.available();
        }
        else
        {
            try
            {
                return remoteContainer.available(theCEHandle);
            }
            catch(RemoteException r)
            {
                throw new DSContentElementException("Couldn't determine available remote amount", r);
            }
        }
    }

    /**
     * Close the stream associated with this content element
     * and release its resources.
     *
     * It is important to note that reading/writing cannot be done after
     * a close operation.
     *
     */
    public void close()
    throws IOException, DSContentElementException
    {
        // The no-argument close also releases resources, so a temporary file is deleted as part of
        // closing.
        close( true );
    }

    public void close( boolean releaseResources )
    throws IOException, DSContentElementException
    {
        // Closing an element that is not open does nothing, so close can safely be repeated.
        if(!isOpen)
        {
            return;
        }

        if(fileIsLocal)
        {
            theInputStream.close();
        }
        else
        {
            try
            {
                // The remote side receives releaseResources as well, so it can keep or drop its
                // copy to match the local side.
                remoteContainer.close(theCEHandle,releaseResources);
            }
            catch(RemoteException r)
            {
                throw new DSContentElementException("Couldn't close the remote object", r);
            }
        }
        // isOpen is cleared before destroy(), so destroy() does not try to close the element a
        // second time.
        isOpen = false;
        if ( releaseResources )
            destroy();
    }

    /**
     * Read a byte from the file.
     * Should only be used for small numbers of reads as the overhead is
     * considerably.
     *
     * -1 means end of data.
     *
     */
    public int read()
    throws IOException, DSContentElementException
    {
        if(!isOpen)
        {
            throw new DSContentElementException("You must call open() before accessing this content element");
        }

        if(fileIsLocal)
        {
            return theInputStream.read();
        }
        else
        {
            try
            {
                return remoteContainer.read(theCEHandle);
            }
            catch(RemoteException r)
            {
                throw new DSContentElementException("Couldn't do the remote read", r);
            }
        }
    }

    public void reset()
    throws IOException, DSContentElementException
    {
        if(!isOpen)
        {
            throw new DSContentElementException("You must call open() before accessing this content element");
        }

        if(fileIsLocal)
        {
            // FileInputStream.reset throws IOException, because FileInputStream has no mark
            // support.
            theInputStream.reset();
        }
        else
        {
            try
            {
                remoteContainer.reset(theCEHandle);
            }
            catch(RemoteException r)
            {
                throw new DSContentElementException("Couldn't do the remote reset", r);
            }
        }
    }

    public long skip(long n)
    throws IOException, DSContentElementException
    {
        if(!isOpen)
        {
            throw new DSContentElementException("You must call open() before accessing this content element");
        }

        if(fileIsLocal)
        {
            return theInputStream.skip(n);
        }
        else
        {
            try
            {
                return remoteContainer.skip(theCEHandle, n);
            }
            catch(RemoteException r)
            {
                throw new DSContentElementException("Couldn't do the remote skip", r);
            }
        }
    }

    /**
     * Returns the file path only on the host where the element was created. On any other host, it
     * returns null because the path would not mean anything there.
     */
    public String getLocalFileName()
    throws DSContentElementException
    {
        String thisHost = "";
        try
        {
            thisHost = InetAddress.getLocalHost().getHostName();
        }
        catch(UnknownHostException e)
        {
            throw new DSContentElementException("Internal error determining host name", e);
        }

        if(theHostName.equals(thisHost))
        {
            return theFileName;
        }
        else
        {
            return null;
        }
    }

    public boolean renameTo(String fileName)
    throws DSContentElementException
    {
        String thisHost;

        try
        {
            thisHost = InetAddress.getLocalHost().getHostName();
        }
        catch(UnknownHostException e)
        {
            throw new DSContentElementException("Internal error determining host name", e);
        }

        // Only a local temporary file can be renamed. In every other case the method returns false
        // and the file is left untouched.
        if(theHostName.equals(thisHost) && fileIsTemporary)
        {
            File sourceFile = new File(theFileName);
            File targetFile = new File(fileName);
            boolean successful = sourceFile.renameTo(targetFile);

            if(successful)
            {
                // After a successful rename, the file is no longer temporary, so destroy() will
                // not delete it from its new location.
                theFileName = fileName;
                fileIsTemporary = false;
            }

            return successful;
        }
        else
        {
            return false;
        }
    }

    protected void finalize()
    throws Throwable
    {
        try
        {
            // close() releases resources, so a temporary file that was left open is deleted here.
            // Any failure during close is ignored.
            close();
        }
        catch(Exception e) {}
    }
}
