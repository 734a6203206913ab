package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.common.DSWatchedResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

/** 
 * An instance of this class is a wrapper around CIFS SmbFile,
 * which provides access to files on SMB/CIFS shares
 * 
 */
public class SmbResource implements DSWatchedResource {
   private SmbFile m_resource;
   
   /**
    * The credentials travel inside the URL itself; prepareSmbPath builds it.
    */
   public SmbResource(String domainName, String userName, String password, String uncPath) {
      try {
         m_resource = new SmbFile(prepareSmbPath(domainName, userName,password,uncPath));
      }
      catch (MalformedURLException e) {
         e.printStackTrace();
      }
   }
   
   private SmbResource(SmbFile smbFile) {
      m_resource = smbFile;
   }
   
   /* (non-Javadoc)
    * @see com.cymelia.docushare.common.DSWatchedResource#getOutputStream()
    */
   public OutputStream getOutputStream() {
      OutputStream result = null;
      try {
         // A stream is opened only when the resource reports itself as a file and not a directory;
         // in every other case, and on any I/O failure, the result is null.
         if (!isFile() || isDirectory()) {
            return result;
         }
         result = m_resource.getOutputStream();
      }
      catch (SmbException e) {
         result = null;
      }
      catch (IOException e) {
         result = null;
      }
      return result;
   }
   /* (non-Javadoc)
    * @see com.cymelia.docushare.common.DSWatchedResource#getInputStream()
    */
   public InputStream getInputStream() {
      InputStream is = null;
      try {
         if (! isFile() || isDirectory()) {
            return null;
         }
         is = m_resource.getInputStream();
      }
      catch (SmbException e) {
         is = null;
      }
      catch (IOException e) {
         is = null;
      }
      return is;
   }
   /* (non-Javadoc)
    * @see com.cymelia.docushare.common.DSWatchedResource#addResource(com.cymelia.docushare.common.DSWatchedResource)
    */
   public boolean addResource(DSWatchedResource res) {
      // Copies res into this resource, which must not be a file, under the same short name. The
      // source must be a plain file with a readable stream, otherwise false is returned before
      // anything is written.
      if (isFile()) {
         return false;
      }
      if (!res.isFile() || res.isDirectory()) {
         return false;
      }
      InputStream is = null;
      SmbFileOutputStream smbFileStream = null;
      try {
         is = res.getInputStream();
         if (is == null) {
            return false;
         }
         // The two-argument SmbFile constructor resolves the name relative to this resource's URL.
         smbFileStream = new SmbFileOutputStream(new SmbFile(m_resource, res.getName()));
         byte[] buffer = new byte[10240];
         int bytesRead = 0;
         // read returns -1 at end of stream, so the loop stops there, and it also stops on a
         // zero-length read.
         while ((bytesRead = is.read(buffer)) > 0) {
            smbFileStream.write(buffer, 0, bytesRead);
         }
         is.close();
         smbFileStream.flush();
         smbFileStream.close();
      }
      catch (IOException e) {
         e.printStackTrace();
         // On failure both streams are closed if they were opened, and the copy is reported as
         // failed.
         try {
            if (is != null) {
               is.close();
            }
            if (smbFileStream != null) {
               smbFileStream.close();
            }
         }
         catch (IOException ee) {}
         return false;
      }
      return true;
   }
   /* (non-Javadoc)
    * @see com.cymelia.docushare.common.DSWatchedResource#delete()
    */
   public boolean delete() {
      try {
         m_resource.delete();
      }
      catch (SmbException e) {
         return false;
      }
      return true;
   }
   /* (non-Javadoc)
    * @see com.cymelia.docushare.common.DSWatchedResource#exists()
    */
   public boolean exists() {
      boolean result = false;
      try {
         result = m_resource.exists();
      }
      catch (SmbException e) {
         e.printStackTrace();
         return false;
      }
      catch (Exception e2) {
         e2.printStackTrace();
         return false;
      }
      return result;
   }
   
   public boolean canWrite()
   {
      try
      {
         return m_resource.canWrite();
      }
      catch(SmbException se)
      {
         return false;
      }
   }
   
   public String getName() {
      return m_resource.getName();
   }
   
   public String getPath() {
      return m_resource.getUncPath();
   }

   public DSWatchedResource[] listFiles() {
      // Returns null both for non-directories and for empty or unreadable directories, so a null
      // result cannot tell these cases apart.
      if (isFile() || !isDirectory()) {
         return null;
      }
      SmbFile[] content = null;
      try {
         content = m_resource.listFiles();
      }
      catch (SmbException e) {
         return null;
      }
      if (content.length <= 0) {
         return null;
      }
      DSWatchedResource[] result = new DSWatchedResource[content.length];
      for (int i = 0; i < content.length; i ++) {
         // Each child SmbFile is wrapped directly, without building a new URL.
         result[i] = new SmbResource(content[i]);
      }
      return result;
   }

   public boolean isFile() {
      try {
         return m_resource.isFile();
      }
      catch (SmbException e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean isDirectory() {
      
      try {
         return m_resource.isDirectory();
      }
      catch (SmbException e) {
         e.printStackTrace();
         return false;
      }
    }
   
   public boolean mkdirs()
   {
      try
      {
         m_resource.mkdirs();
         return true;
      }
      catch(SmbException se)
      {
         se.printStackTrace();
         return false;
      }
   }
   
   public long lastModified()
   {
      try
      {
         return m_resource.lastModified();
      }
      catch(SmbException se)
      {
         se.printStackTrace();
         // A failure yields 0, which callers cannot tell apart from a real timestamp of 0.
         return 0;
      }
   }
   
   
   private String prepareSmbPath(String domainName, String userName, String password, String sharedDir) {
      sharedDir = sharedDir.replace('\\', '/');
      if (sharedDir.startsWith("//")) {
         sharedDir = sharedDir.substring(2, sharedDir.length());
      }
      String domain = domainName == null ? "" : domainName + ";";
      
      String userInfo = "";
      if (userName != null) {
         userInfo = encodeStr(userName);
         if (password != null) {
            userInfo += ":" + encodeStr(password);
         }
         userInfo += "@";
      }
      String slashf = sharedDir.endsWith("/") ? "" : "/";
      return "smb://" + domain + userInfo + sharedDir + slashf;
   }
   
   /**
    * Null gives an empty string; URLEncoder turns spaces into '+' and reserved characters such as
    * '@' into percent escapes.
    */
   private String encodeStr(String value) {
      String encoded = "";
      if (value != null) {
         try {
            encoded = URLEncoder.encode(value, "UTF-8");
         }
         catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }
      }
      return encoded;
   }

   public String toString()
   {
      return this.getPath();
   }
   
   public void removeResource(String shortName)
   {
      try
      {
         // shortName is resolved inside this resource; any failure, including a malformed name, is
         // only printed.
         SmbFile toGo = new SmbFile(m_resource,shortName);
         if(toGo.exists())
         {  
            toGo.delete();
         }
         
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   public void createNewFile()
   {
      try
      {
         // Failures are ignored, so callers learn nothing from this call; check exists afterwards
         // if it matters.
         m_resource.createNewFile();
      }
      catch(Exception e)
      {
     
      }
   }
   
   public DSWatchedResource getParentFile()
   {
      try
      {
         // getParent yields the parent's URL string, which is parsed into a new SmbFile.
         SmbFile parentSmb = new SmbFile (m_resource.getParent());
         SmbResource rtn = new SmbResource(parentSmb);
         return rtn;
      }
      catch(MalformedURLException e)
      {
         e.printStackTrace();
         return null;
      }
   }
   
   public DSWatchedResource getRelativeDir(String delta)
   {
      boolean isFile = (!m_resource.getPath().endsWith("/"));
      try
      {
         isFile = m_resource.isFile();
      } 
      catch(SmbException e)
      {
         e.printStackTrace();
      }
      
      String pathToSelfDir = ((isFile)? m_resource.getParent() : m_resource.getPath());
      delta = (changeSlash(delta));
      try
      {
         // delta is appended with no separator added, so it must be relative to pathToSelfDir as
         // written.
         SmbFile resource2 = new SmbFile(pathToSelfDir+delta);
         return new SmbResource (resource2);
      } catch(MalformedURLException e)
      {
         e.printStackTrace();
         return null;
      }
   }
   
   /**
    * Replaces every backslash with a forward slash so Windows-style deltas fit SMB URLs; null is
    * returned unchanged.
    */
   private static String changeSlash(String path)
   {
      if(path == null)
         return null;
      else
      {
         StringBuffer buff = new StringBuffer(path);
         for (int i = 0; i < path.length(); i++)
            if (buff.charAt(i) == '\\')
               buff.setCharAt(i, '/');
         return buff.toString();
      }
   } 
   

}
