/*
 * Describes a file-like resource that can be read, written, listed, created and deleted, and
 * navigated to its parent or a relative directory. DSCsvMetadata checks exists, isFile and
 * isDirectory before reading from getInputStream.
 */
package com.cymelia.docushare.common;

import java.io.InputStream;
import java.io.OutputStream;

public interface DSWatchedResource
{
  OutputStream getOutputStream();
  
  InputStream getInputStream();
  
  boolean addResource(DSWatchedResource paramDSWatchedResource);
  
  boolean delete();
  
  boolean exists();
  
  boolean canWrite();
  
  String getName();
  
  String getPath();
  
  DSWatchedResource[] listFiles();
  
  boolean isFile();
  
  boolean isDirectory();
  
  void removeResource(String paramString);
  
  boolean mkdirs();
  
  DSWatchedResource getParentFile();
  
  DSWatchedResource getRelativeDir(String paramString);
  
  long lastModified();
  
  void createNewFile();
}
