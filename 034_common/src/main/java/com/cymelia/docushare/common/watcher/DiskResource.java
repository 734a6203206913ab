/*
 * Wraps a java.io.File as a DSWatchedResource, passing existence, naming, deletion, directory
 * creation and timestamps straight to the File. Streams are opened only for regular files, and
 * null is returned otherwise or when opening fails. Listing, parent and relative-path lookups wrap
 * further Files in new instances, so navigation stays within this type. addResource copies a child
 * file's bytes into this directory under the child's name.
 */
package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.common.DSWatchedResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskResource implements DSWatchedResource {
	
	File m_resource;

	public DiskResource(String fullpath) {
		m_resource= new File(fullpath);
	}
	
	private DiskResource(File file) {
		m_resource= file;
	}

	public OutputStream getOutputStream() {
		if(!this.isFile()) {
			return null;
		}
		OutputStream ret= null;
		try {
			ret= new FileOutputStream(m_resource);
		} catch (FileNotFoundException e) {
			//ignore
		}
		return ret;
	}

	public InputStream getInputStream() {
		if(!this.isFile()) {
			return null;
		}
		InputStream ret= null;
		try {
			ret= new FileInputStream(m_resource);
		} catch (FileNotFoundException e) {
			//ignore
		}
		return ret;
	}

	public boolean addResource(DSWatchedResource child) {
		if(this.isFile()) {
			return false;
		}
		// Only a child that is a regular file and not a directory is copied; anything else gives
		// false.
		if(!(child.isFile() && !child.isDirectory())) {
			return false;
		}
		try {
			InputStream is= child.getInputStream();
			if(is ==null) {
				return false;
			}
			// Creates or overwrites a file named after the child inside this directory.
			OutputStream os= new FileOutputStream(new File(m_resource, child.getName()));
			byte[] b= new byte[10240];
			int n= 0;
			// Copies in 10240-byte chunks until read reports no more bytes.
			while((n= is.read(b)) >0) {
				os.write(b, 0, n);
			}
			is.close();
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Returns true only when the copy completed without an IOException.
		return true;
	}

	public boolean delete() {
		return m_resource.delete();
	}
	
	public boolean exists() {
		return m_resource.exists();
	}

	public boolean canWrite() {
		return m_resource.canWrite();
	}

	public String getName() {
		return m_resource.getName();
	}

	public String getPath() {
		String canonic= null;
		try {
			canonic= m_resource.getCanonicalPath();
			// Directories get a trailing separator so names can be appended directly; if
			// canonicalisation throws, null is returned.
			if(m_resource.isDirectory()) {
				if(!canonic.endsWith(File.separator)) {
					canonic+= File.separator;
				}
			}
		} catch (IOException e) {
			// ignore
		}
		return canonic;
	}

	public String getAbsolutePath() {
		String absolute= null;
			absolute= m_resource.getAbsolutePath();
			if(m_resource.isDirectory()) {
				if(!absolute.endsWith(File.separator)) {
					absolute+= File.separator;
				}
			}
		return absolute;
	}
	
	public DSWatchedResource[] listFiles() {
		// Gives null for a regular file, a directory that cannot be listed, or an empty directory,
		// rather than an empty array.
		if(m_resource.isFile()) return null;
		File[] content= m_resource.listFiles();
		if(content== null) return null;
		if(content.length <=0) return null;
		DSWatchedResource[] result= new DSWatchedResource[content.length];
		for(int i= 0; i < content.length; i++) {
			result[i]= new DiskResource(content[i]);
		}
		return result;
	}

	public boolean isFile() {
		return m_resource.isFile();
	}
	
	public boolean isDirectory() {
		return m_resource.isDirectory();
	}
	
	public String toString() {
		return getPath();
	}
	
	/* Deletes the named child of this directory if it exists. */
	public void removeResource(String shortName) {
		File toGo= new File(m_resource, shortName);
		if(toGo.exists()) {
			toGo.delete();
		}
	}
	
	public boolean mkdirs() {
		return m_resource.mkdirs();
	}

	public DSWatchedResource getParentFile() {
		File parentFile= m_resource.getParentFile();
		return new DiskResource(parentFile);
	}

	public DSWatchedResource getRelativeDir(final String delta) {
		// For a file the base is its parent directory, so file /a/b.txt with delta c gives /a/c
		// when the separator is '/'.
		String pathToSelfDir= m_resource.isFile() ? m_resource.getParent(): m_resource.getPath();
		String maybeSep1= File.separator; 
		if(delta.startsWith(File.separator)) {
			maybeSep1= ""; //delta already starts with a separator
		}
		return new DiskResource(pathToSelfDir+maybeSep1+delta);
	}

	public long lastModified() {
		return m_resource.lastModified();
	}

	public void createNewFile() {
		try {
			// The boolean result and any exception are discarded, so the caller is not told
			// whether a file was created.
			m_resource.createNewFile();
		} catch (Exception e) {
		//ignore
		}
	}

}
