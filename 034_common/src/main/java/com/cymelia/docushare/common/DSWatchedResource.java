package com.cymelia.docushare.common;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * Facilitate code which works on any resource, which may be a resource on a remote host
 */
public interface DSWatchedResource
{
    /**
     * Either stream may be remote; callers own closing it.
     */
    public OutputStream getOutputStream();
    public InputStream getInputStream();
    /**
     * adding a resource to this resource.
     * @param res DSWatchedResource obj.
     * @return boolean obj.
     */
    public boolean addResource(DSWatchedResource res);
    /**
     * deletes the resource
     * @return boolean obj.
     */
    public boolean delete();
    /**
     * whether resource exists
     * @return boolean obj.
     */
    public boolean exists();
    /**
     * whether resource can be written to.
     * @return boolean obj.
     */
    public boolean canWrite();
    /**
     * File name component of the resource
     * @return String obj.
     */
    public String getName();
    /**
     * resource location element divides components with path separator
     * @return String obj.
     */
    public String getPath();
    /**
     * absolute resource location element divides components with path separator
     * @return String obj.
     */
    public String getAbsolutePath();
    /**
     * Children of a directory resource.
     */
    public DSWatchedResource[] listFiles();
    /**
     * whether resource is a file
     * @return boolean obj.
     */
    public boolean isFile();
    
    /**
     * whether resource is a directory
     * @return boolean obj.
     */
    public boolean isDirectory();
    /**
     * removes the named resource
     * @param name String obj.
     */
    public void removeResource(String name);
    
    /**
     * 
     * @return boolean obj.
     */
    public boolean mkdirs();
    /**
     * To get the parent
     * @return DSWatchedResource obj.
     */
    public DSWatchedResource getParentFile();
    
    /**
     * Resolves a path relative to this resource.
     */
    public DSWatchedResource getRelativeDir(java.lang.String path);
    /**
     * Modification time, used like File.lastModified.
     */
    public long lastModified();
    /**
     * creates the resource
     */
    public void createNewFile();
}
