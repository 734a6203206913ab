/*
 * Copies local files to an SMB network share with jcifs and lists the share's writable subfolders,
 * using the NTLM user and password given at construction. The constructor takes the host part of
 * the UNC path as the NTLM domain, and every other method reuses it. copyFiles, copyFileTest and
 * getDirList each build their own smb: URL and authentication. accessTest logs on to the host
 * first and then runs copyFileTest. Failures surface as EIPException.
 */
package com.cymelia.docushare.eip.util;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbSession;

public class NetworkShareFileCopy {
	
	private String uncPath = null;
	private String uncUser = null;
	private String uncPassword = null;
	private String domain = null;
	
	public NetworkShareFileCopy (String uncPath, String uncUser, String uncPassword) {
		try {
			this.uncPath = uncPath;
			this.uncUser = uncUser;
			this.uncPassword = uncPassword;
			
			//the host part of the UNC path is used as the domain
			domain = uncPath.replace("\\\\", "");
			domain = domain.replace("//", "");
			// Once the leading double backslash or double slash is stripped, the domain is cut at
			// the first separator: "\\host\share" becomes "host\share" and then "host". A path
			// with no separator is rejected, and a separator at index 0 leaves the whole stripped
			// string as the domain.
			int i = domain.indexOf("\\");
			if (i == -1) {
				i = domain.indexOf("/");
			}
			
			if (i > 0) {
				domain = domain.substring(0, i);
			}
			
			if (i == -1) {
				throw new EIPException("bad network path");
			}
			
		}
		catch (Exception e) {
			throw new EIPException(e.getMessage());
		}
	}
	
	public String getUNCPath() {
		return uncPath;
	}
	
	public boolean copyFiles(String inputFile, String outputFilename) {
		boolean success = false;

		int length=0;
		try {
			byte[] byteBuffer = new byte[4096];
			DataInputStream is = new DataInputStream(new FileInputStream(inputFile));
			String path = "smb:" + uncPath.replace("\\","/"); 
			if (!path.endsWith("/")){
				path+= "/";
			}
			NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, uncUser, uncPassword);
			path+= outputFilename;
			
			SmbFile sFile = new SmbFile(path,auth);
			SmbFileOutputStream sfos = new SmbFileOutputStream(sFile);
			
			// read returns -1 at end of file, and the last chunk may be shorter than 4096 bytes,
			// hence writing only length bytes.
			while(is != null && (length = is.read(byteBuffer)) != -1){
			  sfos.write(byteBuffer, 0, length);
		    }
			
			is.close();
			sfos.close();
			success = true;
			
		}
		catch (Exception e) {
			throw new EIPException(e.getMessage());
		}
		// This line is reached only after a full copy, so the method returns true or throws, never
		// false.
		return success;
		
	}
	
	public boolean copyFileTest() {
		boolean success = false;
		
		try {
			String fileContent="This is a test file";
			String path = "smb:" + uncPath.replace("\\","/"); 
			if (!path.endsWith("/")){
				path+= "/";
			}
			NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, uncUser, uncPassword);
			// The millisecond timestamp gives each probe its own name; writing and then deleting
			// it checks that the account can both create and remove files.
			path+="ConnectKeyTestFile-"+System.currentTimeMillis();
			
			SmbFile sFile = new SmbFile(path,auth);
			SmbFileOutputStream sfos = new SmbFileOutputStream(sFile);
			sfos.write(fileContent.getBytes());
			sfos.close();
			sFile.delete();	
			success = true;
		}
		catch (SmbException e) { 
			throw new EIPException(e.getMessage());
		}catch (Exception e) {
			throw new EIPException(e.getMessage());
		}
		return success;
	}
	
	public ArrayList<Map<String,String>> getDirList(String fullPath) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			String path = fullPath.replace("\\","/");
			if (!path.endsWith("/")){
				path+= "/";
			}
			NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, uncUser, uncPassword);
			SmbFile sFile = new SmbFile("smb:" + path, auth);
			
			String[] dir = sFile.list();
			for (int i = 0; i < dir.length; i++) {
				String dirPath = path + dir[i];
				SmbFile file  = new SmbFile("smb:" + dirPath, auth);
				//only add the folder which we can write to.
				if (file.isDirectory() && file.canWrite()) {
					Map<String, String> dirMap = new HashMap<String, String>();
					// value is the forward-slash path without the smb: prefix, so it can be passed
					// back to getDirList to go one level deeper, as main does.
					dirMap.put("value", dirPath);
					dirMap.put("label", dir[i]);
					dirMap.put("access", "write");
					list.add(dirMap);
				}
				
			}
			
			return list;
		} catch (SmbException e) {
			throw new EIPException(e.getMessage());
		}
		catch (Exception e) {
			throw new EIPException(e.getMessage());
		}
	}
	
	public boolean accessTest() {
		boolean success = false;

		try {
			// The true flag lets the host name from the UNC path also be resolved as a domain or
			// workgroup name.
			UniAddress dc = UniAddress.getByName(domain, true);
			NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, uncUser, uncPassword);
			//authenticate with the domain controller
			SmbSession.logon(dc, auth);
			// Logon only proves the credentials, so the result comes from actually writing to the
			// share.
			success = copyFileTest();

		} catch (SmbAuthException e) {
			throw new EIPException(e);
		} catch (SmbException e) {
			throw new EIPException(e);
		} catch (UnknownHostException e) {
			throw new EIPException(e);
		}
		
		return success;
	}
	
	public static void main (String[] args) {

		try {
			NetworkShareFileCopy cifs = new NetworkShareFileCopy("\\\\fileserver.example\\ConnectKeyNetworkFolder","exampledomain\\xxxx","xxxx");
			ArrayList<Map<String, String>> list = cifs.getDirList(cifs.getUNCPath());
			for (int i=0; i<list.size(); i++) {
				cifs.getDirList(list.get(i).get("value"));
			}

			boolean access = cifs.accessTest();
			if (access) {
				Boolean success = cifs.copyFiles("c:\\imgs\\test.pdf", "test.pdf");	
				System.out.println("Successful: "+success);
			} else {
				System.out.println ("Access denied");
			}
			
		} catch (Exception e) {
			throw new EIPException (e.getMessage());
		}

	}
	
}
