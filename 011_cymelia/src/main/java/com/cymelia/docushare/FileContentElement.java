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
DocuShare implemented subclass of DSContentElement.
FileContentElement allows the creation of a DSContentElement from a file which
exists on the local disk drive.  Usage would be something like this:
<br>
<code>
DSContentElement ce = new FileContentElement("myfile.txt", true);
</code>
<br>
DSContentElements are used for the transfer of information (content) either into
or out of a node in the DocuShare system.
This class provides just the bare minimum functions needed to operate on a
content element.  For a richer view of data management, see the standard Java
File and Stream classes.
<p>
This class does NOT provide a way to create a DSContentElement from a generic
InputSteam.
The InputStream interface (which is very much like the interface to FileReader)
is provided for access to the data contained in the element (but only after you
call open() and not before you close() or destroy()).
<br>
<code>ce.open();<br>
ce.close();<br>
ce.destroy();<br>
</code><br>
An element can only be open once at a time; adding a synchronize block around
the open(), read(), close() methods allows multiple threads to read the same
file one after another.
<p>
Note that you cannot assume that the stream will remain
open across calls into the DocuShare server.
Also, don't rely on the garbage collector
to clean up the stream file for you.  It should be explicitly closed and
destroyed in a finally block:
<br><code>ContentElement ce=null;<br>
try<br>
{<br>
 &nbsp;ce = node.getContentElement();<br>
 &nbsp;// has it been opened?<br>
 &nbsp;if( ce.isOpen() == false)<br>
 &nbsp;ce.open();<br>
 &nbsp;// read or write here<br>
 &nbsp;}<br>
 finally<br>
 &nbsp;{<br>
 &nbsp;// this closes and destroys<br>
 &nbsp;if(ce!=null)<br>
 &nbsp;ce.close();<br>
 &nbsp;}<br>
ce = null;<br>
}<br>
</code>
<br>
There are two ways to mark a FileContentElement for destroy - one way is by
creating the FileContentElement with the parameter fileIsTemporary set to true
(see the constructor DSContentElement), another way is to invoke the
renameTo() method.
If fileIsTemporary is set to false,
the stream file will be not deleted by this class.
<p>
Note:  not all methods will work for all content elements -
in some cases, only a subset of method may be supported.
<br>
@see DSContentElement
 */
public class FileContentElement extends DSContentElement {
    /**
     * Fixed serialization id, so serialized elements stay compatible while the serialized fields
     * below are unchanged.
     */
    static final long serialVersionUID = -8370424145700278362L;
    /**
     * Transient and static: one container is made lazily by the first constructor and shared by
     * every element in this process.
     */
    private transient static DSContentElementContainer container = null;
    /**
     * Not transient, so a deserialized element still reaches the container it was built with, over
     * RMI when it is on another host.
     */
    private DSContentElementrmiif remoteContainer = null;
    private transient boolean isOpen = false;
    private transient boolean fileIsLocal = false;

    /**
     * These serialized fields record which file and which host an element came from, so the
     * receiving side can tell whether the file is local.
     */
    private boolean fileIsTemporary;
    private String theFileName;
    private String preferredFileName;
    private String theHostName;
    private String theHostAddress;

    /**
     * Set by open() only when the element is remote; it names the remote stream for every later
     * container call.
     */
    private transient String theCEHandle = null;
    /**
     * Set by open() only when the element is local; it stays null on the remote path.
     */
    private transient FileInputStream theInputStream = null;

    /**
     * Filled once by the static initializer below; both stay null when the local host cannot be
     * resolved.
     */
    private static String localHostName = null;
    static private  String localHostAddress = null;

    static {
        // Initialize variables needed by the onSameHost() comparison once
        try {
            // A failure here is swallowed, so either value may stay null and onSameHost() must
            // cope with that.
            localHostName = InetAddress.getLocalHost().getHostName();
            localHostAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException ex) {
        }
    }

    /**
    Create an Element containing the contents of this file - both a source and
    target name will be the same
    @param fileName The name of the file to include in the element.  On NT
    systems, you make have to escape some characters, contact Technical Support
    for further advice.
    @param fileIsTemporary Specifies that the file named points to a temporary
    file and can be deleted at the appropriate time.  Note that this
    parameter does NOT affect whether or not the server attempts to free
    the temporary resources associated with a DSNode.  This parameter should
    normally be true (indicating that when the server has completed uploading
    the content, it may remove the temporary file).  DThis property is
    useful when you want to specify a file name, but don't want the server
    ot delete the file.
    */
    public FileContentElement(String fileName,boolean fileIsTemporary) throws
    DSContentElementException {
        this(fileName,null,fileIsTemporary);
    }

    /**
    Create an Element containing the contents of this file
    @param fileName The name of the source file to include in the element.
    @param targetFileName The target name of the content file.  Providing this
    name helps a user tell the difference between two elements which have
    different content, but whose file names are the same.

    @param fileIsTemporary Specifies that the file named points to a temporary
    file and can be deleted at the appropriate time.  Note that this
    parameter does NOT affect whether or not the server attempts to free
    the temporary resources associated with a DSNode.  This parameter should
    normally be true (indicating that when the server has completed uploading
    the content, it may remove the temporary file).  You would only want to
    set this to false when you want to specify a file name, but don't want
    the server ot delete the file.
    */
    public FileContentElement(String fileName,String targetFileName,boolean
    fileIsTemporary) throws DSContentElementException {
        /* Establish the connection */
        if(container == null) {
            // Only the first constructor call creates the container; a failure here leaves it
            // null, so the next constructor tries again.
            try {
                container = new DSContentElementContainer();
            } catch(RemoteException re) {
                String errStr="Couldn't start the remote container";

                throw new DSContentElementException(errStr,re);
            }
        }

        // The host fields record where the element was built; after serialization onSameHost()
        // compares them with the host doing the reading.
        theFileName=fileName;
        preferredFileName=targetFileName;
        theHostName=""; //get the name of this host
        theHostName = localHostName; //local variable is set in static
                                     // initializer
        theHostAddress="";
        theHostAddress = localHostAddress; //static local variable set in
                                           // static initializer
        this.fileIsTemporary=fileIsTemporary;
        // Every instance points at the same static container.
        remoteContainer=container;

        /* hack code to check if a filename is bad */
        if(preferredFileName==null) {
          // With no target name the source path is used, and the loop below reduces it to its last
          // path component.
          preferredFileName = fileName;
        }

        /* in NT or Unix systems there is a forbidden ':' This will fix that semi-bug */
        String badChars = ":\\/"; // for upload, server side -  know bad chars for WIndows and UNIX file systems
        int i;
        String one;
        // Each character cuts the name after its last occurrence, in the order ':' then '\' then
        // '/'. For example "C:\dir\a.txt" becomes "\dir\a.txt" after ':', then "a.txt" after '\'.
        for (i=0;i<badChars.length();i++) {
            one = badChars.substring(i,i+1);

            int pos=preferredFileName.lastIndexOf(one);

            // name ends with the bad character
            if(pos==preferredFileName.length()- 1) {
                preferredFileName = "_";
            } else if(pos!= -1) {
                preferredFileName = preferredFileName.substring(pos+1,preferredFileName.length());
            }
        }
    }

    /**
    Manually set the (target) filename for this file. The preferredFileName
    parameter specifies the target name of the file.  The preferredFileName
    may consist of only the local file name, or an absolute path (if
    the server will store the file locally)
    @param preferredFileName
    */
    @Override
    public void setPreferredFileName(String preferredFileName) {
    // Unlike the constructor, this stores the name as given, with no removal of ':', '\' or '/'.
    this.preferredFileName = preferredFileName;
    }

    /**
    Get the (target) filename of this file in the DocuShare database.  If
    the target filename is not set, then the underlying file name is
    returned.
    @see #setPreferredFileName
    */
    @Override
    public String getPreferredFileName() throws DSException {
        return preferredFileName;
    }

    /**
    Open the content element for access.  You must open the element before
    reading from or writing to it and you must close it after you are done
    with it.
    @throws DSContentElementException
    */
    @Override
    public void open()
    throws DSContentElementException {
        // A second open would replace the current stream or handle while the first one is still
        // open.
        if(isOpen) {
            String errStr="This content element is already open.  You many only open it once at a time";

            throw new DSContentElementException(errStr);
        }

        // When the file is on this host it is read directly; otherwise the container opens it by
        // name and returns a handle.
        if(onSameHost()) {
            // This is set before the stream is opened, so it stays true even if the open below
            // fails.
            fileIsLocal=true;
            try {
                theInputStream=new FileInputStream(theFileName);
            } catch(IOException ioe) {
                String errStr="Couldn't get a stream to file: "+theFileName;

                throw new DSContentElementException(errStr,ioe);
            }
        } else {
            try {
                theCEHandle=remoteContainer.open(theFileName,fileIsTemporary);
            } catch(Exception e) {
                String errStr="Couldn't get a stream to remote file: "+theFileName;

                throw new DSContentElementException(errStr,e);
            }
        }
        // Reached only when the stream or handle was obtained; any failure above leaves the
        // element closed.
        isOpen=true;
    }

    @Override
    public boolean isOpen() { return isOpen;
}

    /**
    Destroy the content, freeing all file-based resources associated with this
    object
    (i.e. delete the temporary file from the local disk.  The object will
    automatically close if it has been opened).
    Deleting the file is dependent on the setting of the isTemporary parameter
    in the
    constructor.
    @throws DSContentElementException
    */
    @Override
    public void destroy()
    throws DSContentElementException {
        // Closing is best effort, and any failure from it is ignored. close() then calls back into
        // destroy() with isOpen already false, so this does not recurse twice.
        if(isOpen) {
            try {
                this.close();
            } catch(Exception e) {
            };
        }
        // A local file is deleted only when it is temporary; a non-temporary local file is kept.
        // An element never opened on its own host is local too.
        if(fileIsLocal || (theCEHandle==null && onSameHost())) {
            if(fileIsTemporary) {
                if(theInputStream!=null) {
                    try {
                        // The stream was normally closed already by close(); closing it again
                        // first lets the delete go through on systems that lock open files.
                        theInputStream.close();
                    } catch(Exception e) {};
                }
                // The boolean result of delete() is ignored, so a failed delete is silent.
                new File(theFileName).delete();
            }
        } else {
            try {
                // On the remote path the handle is destroyed whether or not the file is temporary;
                // the container received that flag back in open().
                remoteContainer.destroy(theCEHandle);
            } catch(RemoteException re) {
                String errStr="Couldn't do the remote destroy";

                throw new DSContentElementException(errStr,re);
            }
        }
    }

    /**
    Get the number of bytes in this element.
    @return The length of the contents of this element.
    @throws DSContentElementException
    */
    @Override
    public long getContentLength()
    throws DSContentElementException {
        if(isOpen==false) {
            String errStr="You must call open() before accessing this content element";

            throw new DSContentElementException(errStr);
        }

        if(fileIsLocal) {
            try {
                // Measures the file on disk at the moment of the call, not at the point the stream
                // has reached.
                File tempFile=new File(theFileName);

                return tempFile.length();
            } catch(Exception e) {
                String errStr="Cannot open file: "+theFileName;

                throw new DSContentElementException(errStr,e);
            }
        } else {
            try {
                return remoteContainer.getContentLength(theCEHandle);
            } catch(RemoteException re) {
                String errStr="Couldn't get the content length";

                throw new DSContentElementException(errStr,re);
            }
        }
    }

    /**
    Read up to len bytes from the content element.
    @return The number of bytes read or -1 if end of stream reached
    @param b the buffer to place read bytes in.
    @param off the index into b[] to start placing the bytes.
    @param len number of bytes to read
    @throws IOException if a non-remote file exception occurs
    @throws DSContentElementException if a remote file exception occurs
    */
    @Override
    public int read(byte b[],int off,int len)
    throws IOException,DSContentElementException {
        if(isOpen==false) {
            String errStr="You must call open() before accessing this content element";

            throw new DSContentElementException(errStr);
        }
        if(fileIsLocal) {
            // Follows InputStream.read: it returns -1 at end of stream and may return fewer than
            // len bytes.
            return theInputStream.read(b,off,len);
        } else {
            try {
                byte[] bCopy=null;

                // The remote side signals end of stream with an empty array, which is turned into
                // -1 here.
                bCopy=remoteContainer.read(theCEHandle,len);
                if(bCopy.length==0) {
                    return -1;
                } else {
                    // Assumes the remote side returns at most len bytes; a longer array would run
                    // past the space given by off and len.
                    System.arraycopy(bCopy,0,b,off,bCopy.length);
                    return bCopy.length;
                }
            } catch(RemoteException re) {
                String errStr="Couldn't read the remote data";

                throw new DSContentElementException(errStr,re);
            }
        }
    }

    /**
    Read up to b.length number of bytes from the stream into the array b.
    The returned value is the number of bytes transferred.  This number
    could be
    less than len. You should check the value returned and write a loop to
    read
    until all of the data has been received. The following code will perform the
    complete copy from one stream to another (c1 and c2 are DSContentElements)

    <code><br>
    &nbsp;byte[]temp=new byte[1024];<br>
    &nbsp;while(true) {<br>
    &nbsp;&nbsp;&nbsp;int count=c1.read(temp);<br>
    &nbsp;&nbsp;&nbsp;if(count==-1) break;<br>
    &nbsp;&nbsp;&nbsp;c2.write(temp,0,count);<br>
    &nbsp;}
    </code>

    @return The number of bytes read or -1 if end of stream reached
    @param b the buffer to place read bytes in.
    @throws IOException if a non-remote file exception occurs
    @throws DSContentElementException if a remote file exception occurs
    */
    @Override
    public int read(byte b[])
    throws IOException,DSContentElementException {
        if(isOpen==false) {
            String errStr="You must call open() before accessing this content element";

            throw new DSContentElementException(errStr);
        }
        // Reads into the whole buffer. For example a 1024-byte buffer asks for up to 1024 bytes at
        // offset 0.
        return read(b,0,b.length);
    }

    /**
    Read up to len bytes from the content element.
    @return bytes read - array length may be less than len
        - a zero length array means "end of content element".
    @param len number of bytes to read
    @throws IOException if a non-remote file exception occurs
    @throws DSContentElementException if a remote file exception occurs
    */
    @Override
    public byte[] read(int len)
    throws IOException, DSContentElementException {
        if(isOpen==false) {
            String errStr="You must call open() before accessing this content element";

            throw new DSContentElementException(errStr);
        }

        // can't determine if user wants to specify nulls in content until it is read
        if(fileIsLocal) {
            // Allocates the full len up front and trims the result afterwards.
            byte[] bOriginal = new byte[len];
            int bytesRead = this.read(bOriginal, 0, len);

            // Matches the remote contract, where an empty array means end of content.
            if(bytesRead== -1) { // no more bytes to read
                return new byte[0];
            } else if(bytesRead==len) { // filled the buffer
                return bOriginal;
            } else { // partially filled the buffer
              // A short read, for example 300 of 1024 bytes, is copied into an exact 300-byte
              // array so the array length equals the byte count.
              byte[] bCopy= new byte[bytesRead];
              System.arraycopy(bOriginal, 0, bCopy, 0, bytesRead);
                return bCopy;
            }

        } else {
            try {
                return remoteContainer.read(theCEHandle,len);
            } catch(RemoteException re) {
                String errStr="Couldn't read the remote data";

                throw new DSContentElementException(errStr,re);
            }
        }
    }

    /**
    Return the available bytes to read without blocking
    @throws IOException if a non-remote file exception occurs
    @throws DSContentElementException if a remote file exception occurs
    @return the number of bytes to read
     */
    @Override
    public int available() throws IOException, DSContentElementException {
        if (isOpen==false) {
            String errStr="You must call open() before accessing this content element";

            throw new DSContentElementException(errStr);
        }

        if (fileIsLocal) {
            return theInputStream.available();
        } else {
            try {
                return remoteContainer.available(theCEHandle);
            } catch (RemoteException re) {
                String errStr="Couldn't determine available remote amount";

                throw new DSContentElementException(errStr,re);
            }
        }
    }

    /**
    Close this element and destroy it, freeing all file-based resources
    associated with this object (a temporary file is deleted from your local
    disk).
    @throws DSContentElementException
    @throws IOException if a non-remote file exception occurs
    */
    @Override
    public void close() throws IOException, DSContentElementException {
        close(true);   // default
    }

    @Override
    public void close(boolean destroy)
    throws IOException, DSContentElementException {
        // Closing an element that is not open does nothing, and in that case destroy() is not
        // called either.
        if(isOpen==false) return;
        if(fileIsLocal) {
            // On the local path the destroy flag has no effect here; the temporary file is handled
            // only by destroy() below.
            theInputStream.close();
        } else {
            try {
                remoteContainer.close(theCEHandle, destroy);
            } catch(RemoteException re) {
                String errStr="Couldn't close the remote object";

                throw new DSContentElementException(errStr,re);
            }
        }
        // This is cleared before destroy() runs, so destroy() does not try to close again.
        isOpen=false;
        if(destroy) {
            destroy();
        }
    }

    /**
    Read the next byte from the stream.
    @return The next byte from the stream.
    @throws IOException if a non-remote file exception occurs
    @throws DSContentElementException if a remote file exception occurs
    */
    @Override
    public int read()
    throws IOException,DSContentElementException {
        if(isOpen==false) {
            String errStr="You must call open() before accessing this content element";

            throw new DSContentElementException(errStr);
        }

        if(fileIsLocal) {
            return theInputStream.read();
        } else {
            try {
                return remoteContainer.read(theCEHandle);
            } catch(RemoteException re) {
                String errStr="Couldn't do the remote read";

                throw new DSContentElementException(errStr,re);
            }
        }
    }

    /**
    Reset the read pointer to the beginning of the stream to allow data to be
    re-read.
    @throws IOException if a non-remote file exception occurs
    @throws DSContentElementException if a remote file exception occurs
    */
    @Override
    public void reset() throws IOException, DSContentElementException {
        if(isOpen==false) {
            String errStr="You must call open() before accessing this content element";

            throw new DSContentElementException(errStr);
        }

        if(fileIsLocal) {
            // FileInputStream does not support mark, so a local reset is likely to throw
            // IOException rather than rewind.
            theInputStream.reset();
        } else {
            try {
                remoteContainer.reset(theCEHandle);
            } catch(RemoteException re) {
                String errStr="Couldn't do the remote reset";

                throw new DSContentElementException(errStr,re);
            }
        }
    }

    /**
    Skip over n bytes of data from the stream.
    @param n The number of bytes to skip forward in this element.
    @return The number of bytes actually skipped
    @throws IOException if a non-remote file exception occurs
    @throws DSContentElementException if a remote file exception occurs
    */
    @Override
    public long skip(long n) throws IOException, DSContentElementException {
        if(isOpen==false) {
            String errStr="You must call open() before accessing this content element";

            throw new DSContentElementException(errStr);
        }

        if(fileIsLocal) {
            return theInputStream.skip(n);
        } else {
            try {
                return remoteContainer.skip(theCEHandle,n);
            } catch(RemoteException re) {
                String errStr="Couldn't do the remote skip";

                throw new DSContentElementException(errStr,re);
            }
        }
    }

    /**
    Get the location of the element contents as a file name.  This
    method returns the name used when the element was created.  This method will return
    null unless the content is stored on the same machine.
    @return the pathname of the underlying file
    @throws DSContentElementException
    */
    @Override
    public String getLocalFileName() throws DSContentElementException {
        // Gives the stored path only when this host matches the one that created the element; on
        // any other host the path would not point at the file.
        if(onSameHost()) {
            return theFileName;
        } else {
            return null;
        }
    }

    /**
    Rename the temporary file pointed at by the content element to a file
    named by the input parameter.  This method only has an effect if
    the element is local
    (i.e. the underlying field is stored on the same server) and the file is
    temporary.  <b>Be sure to check the return value!</b>

    @param fileName The new name of the underlying temporary file.

    @return true if the rename worked,
    false if the rename failed, or if the element is not stored on the same
    server, of if it is not a temporary file.
    @throws DSContentElementException
    */
    @Override
    public boolean renameTo(String fileName) throws DSContentElementException {
        // After a successful rename the element owns a file that is no longer temporary, so
        // destroy() keeps it.
        if(onSameHost() && fileIsTemporary) {
            File sourceFile=new File(theFileName);
            File targetFile=new File(fileName);

            boolean successful=sourceFile.renameTo(targetFile);

            if(successful) {
                theFileName=fileName;
                fileIsTemporary=false;
            }
            return successful;
        } else {
                return false;
        }
    }

    /**
    See if this file is on the same host by seeing if the host IP address
    matches the local host IP address.  If the IP can't be retrieved for
    either host, the host names are compared.
    @return true if file is local
    */
    private boolean onSameHost() {
        // see if you can get the processes IP address that launched this instance
        if(theHostAddress!=null) {
            // The local address is looked up again on every call instead of using the cached
            // static value.
            String thisHostAddress = null;

            try {
                thisHostAddress = InetAddress.getLocalHost().getHostAddress();
            } catch(UnknownHostException ex) {
            }

            if(thisHostAddress != null) {
                // When both addresses are known, the answer rests on the addresses alone and the
                // host names are never compared.
                return (thisHostAddress.equals(theHostAddress));
            }
        }

        // in the event you can't find either address compare host names
        String thisHostName = null;

        try {
            // If this lookup fails, thisHostName stays null and the equals call below throws
            // NullPointerException.
            thisHostName = InetAddress.getLocalHost().getHostName();
        } catch(UnknownHostException ex) {
        }
        return (thisHostName.equals(theHostName));
    }

    public boolean getFileIsTemporary() {
        return this.fileIsTemporary;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // The element is closed as it is collected, which also destroys it and deletes a
            // temporary file; any error is ignored.
            close(); // close first and get rid of temporary files
        } catch(Exception e) {
        }
    }
}
