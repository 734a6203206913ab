/*
 * Wraps one jcifs SmbFile, built from a domain, user, password and UNC path, as a
 * DSWatchedResource so watcher code can read, write, list and manage files on an SMB share. Every
 * query reaches the server through m_resource, and most SMB failures come back as null, false or 0
 * rather than as exceptions. Wrappers for child, parent and relative entries share no state and
 * are made through the private constructor. Stream access and addResource first check isFile and
 * isDirectory, so a missing entry yields null or false.
 */
package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.common.DSWatchedResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class SmbResource implements DSWatchedResource
{

  private SmbFile m_resource;

  public SmbResource(String domain, String user,
                     String password, String uncPath)
  {
    try {
      m_resource = new SmbFile(prepareSmbPath(domain,
                                              user, password, uncPath));
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  private SmbResource(SmbFile smbFile)
  {
    m_resource = smbFile;
  }

  public OutputStream getOutputStream ()
  {
    try {
      // Streams are only offered for an entry the server reports as a plain file; a missing entry,
      // a directory or a query error gives null.
      if (!isFile() || isDirectory())
        return null;
      return m_resource.getOutputStream();
    } catch (SmbException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
  }

  public InputStream getInputStream ()
  {
    try {
      if (!isFile() || isDirectory())
        return null;
      return m_resource.getInputStream();
    } catch (SmbException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
  }

  public boolean addResource(DSWatchedResource child)
  {
    // Checked so that no child is written beneath a plain file.
    if (isFile())
      return false;//if the current collection is a file, then couldn't add child

    // Only plain files are copied; directories are not walked, so a folder child returns false.
    if (child.isFile() && !child.isDirectory())
    {
      InputStream is = null;
      SmbFileOutputStream stream=null;
      try {
        is = child.getInputStream();
        if (is == null)
           return false; 
        // The new file takes the child's short name inside this resource, whose URL is expected to
        // end in '/'.
        stream=new SmbFileOutputStream(new SmbFile(m_resource, child.getName()));
        byte [] b = new byte [10240];
        int n = 0;
        // The loop copies 10 KB at a time and stops when read returns -1 at end of stream.
        while ((n = is.read(b)) > 0) {
          stream.write(b, 0, n);
        }
        is.close();
        stream.flush();
        stream.close();
        return true;
      } catch (IOException e) {
        e.printStackTrace();
        try
        {
          if(is!=null)
             is.close();
          if(stream!=null)
             stream.close();
        }
        catch(IOException ex){}
        return false;
      }
      
    }
    else
    {
      return false;//child element is not a plain file
    }
  }

  public boolean delete()
  {
    try {
      m_resource.delete();
      return true;
    } catch (SmbException e) {
      return false;
    }
  }

  public boolean exists()
  {
    try {
      return (m_resource.exists());
    } catch (SmbException e) {
      e.printStackTrace();
      return false;
    }
    catch(Exception e2){
      e2.printStackTrace();
      return false;
    }
  }
  
  public boolean canWrite()
  {
    try {
      return m_resource.canWrite();
    } catch (SmbException e) {
      return false;
    }
  }

  public String getName()
  {
    return m_resource.getName();
  }

  //return the UNC path
  public String getPath()
  {
    return m_resource.getUncPath();
  }
  
  //return the absolute smb path
  public String getAbsolutePath()
  {
    return m_resource.getPath();
  }

  public DSWatchedResource[] listFiles()
  {
    // Null rather than an empty array is returned for a non-directory, a listing error or an empty
    // folder, so callers must test for null.
    if (isFile() || !isDirectory())
      return null;

    SmbFile[] content = null;
    try {
      content = m_resource.listFiles();
    } catch (SmbException e) {
      return null;
    }

    if (content.length <= 0 )
      return null;

    DSWatchedResource[] result = new DSWatchedResource[content.length];
    for (int i = 0; i < content.length; i++)
    {
      result[i] = new SmbResource(content[i]);
    }
    return result;
  }

  public boolean isFile()
  {
    try {
      return m_resource.isFile();
    } catch (SmbException e) {
      e.printStackTrace();
      return false;
    }
  }

  public boolean isDirectory()
  {
    try {
      return m_resource.isDirectory();
    } catch (SmbException e) {
      e.printStackTrace();
      return false;
    }
  }

  private String prepareSmbPath(String domain, String user,
      String password, String sharedDir) {
    sharedDir = sharedDir.replace('\\', '/');
    
    if (sharedDir.startsWith("//"))
      sharedDir = sharedDir.substring(2, sharedDir.length());

    // Each credential part is escaped so that characters such as ';', ':' and '@' cannot break the
    // URL's user-info section.
    String domainPart = domain == null ? "" : escapeUserInfo(domain) + ";";
    String userPart = user == null ? "" : escapeUserInfo(user) + ":";
    String passwordPart = password == null ? "" : escapeUserInfo(password) + "@";
    String slashPart = sharedDir.endsWith("/") ? "" : "/";

    return "smb://" + domainPart + userPart + passwordPart +
      sharedDir + slashPart;
  }

  public String toString()
	{
		return getPath();
	}
	
  public void removeResource(String shortName){
  	try{
  		SmbFile toGo = new SmbFile(m_resource,shortName);
  	  // A name that does not exist is skipped, and any error is printed rather than thrown.
  	  if(toGo.exists())
  	   toGo.delete();
  	}
  	catch (Exception e){
  	  e.printStackTrace();	
  	}
  }
  
  //return if the dir hierarchy is successfully created
	public boolean mkdirs(){
		try{
			m_resource.mkdirs();
			return true;
		}
		catch(SmbException ex){
		  ex.printStackTrace();
			return false;
		}
	}
	
  public long lastModified(){
	   try{
	    return m_resource.lastModified();  
	   }
	   catch(SmbException ex){
	   	 ex.printStackTrace();
	   	 // Zero stands for "unknown" when the server query fails.
	   	 return 0;
	   }
	}
  
  public void createNewFile(){
	  try{
	    m_resource.createNewFile();  
	  }
	  catch(Exception ex){
	  }
  }
  
  public DSWatchedResource getParentFile(){
	  try{
	    SmbFile parentSmb=new SmbFile(m_resource.getParent());
	    return new SmbResource(parentSmb);
	  }
	  catch(MalformedURLException ex){
	  	ex.printStackTrace();
	    return null;
	  }
  }
  
  //the paramteter is fed into the function must be a rel path!!!!
  //get the specified relative dir based on current resource file
  //if current resource is folder, then resolve the delta relative path based on it
  // if current resource is file, then resolve the delta relative path based on it's parent dir.
  public DSWatchedResource getRelativeDir(String delta){
	  // If the server cannot be asked, the URL is the guess: a path with no trailing '/' is taken
	  // to be a file.
	  boolean isFile=!m_resource.getPath().endsWith("/");
	  try{
	    isFile=m_resource.isFile();
	  }
	  catch(SmbException ex){
	    ex.printStackTrace();
	  }
	  String pathToSelfDir=isFile?m_resource.getParent():m_resource.getPath();
	  delta=this.changeSlash(delta);
	  try{
	    SmbFile resource2=new SmbFile(pathToSelfDir +  delta);
	    return new SmbResource(resource2);
	  }
	  catch(MalformedURLException ex){
	    ex.printStackTrace();
	    return null;
	  }
  }
  
	private static String escapeUserInfo(String str){
		StringBuffer buff=new StringBuffer();
		for(int i=0;i<str.length();i++){
			char c=str.charAt(i);
			// ASCII characters other than letters, digits and "-._~" become %XX in lowercase hex,
			// so '@' (64) gives "%40" and ';' (59) gives "%3b". Characters at or above 128 pass
			// through unchanged.
			if(c<128 && !Character.isLetterOrDigit(c) && "-._~".indexOf(c)<0)
				buff.append('%').append(Character.forDigit(c>>4,16)).append(Character.forDigit(c&0xF,16));
			else
				buff.append(c);
		}
		return buff.toString();
	}

	private static String changeSlash(String str){
		if(str==null) return null;
		StringBuffer buff=new StringBuffer(str);
		for(int i=0;i<str.length();i++){
			if(buff.charAt(i)=='\\') buff.setCharAt(i,'/');
		}
		return buff.toString();
	}
}
