/*
 * Transfer operations shared by the FTP, SFTP, SMB and HTTP classes: connect, change folder,
 * upload, download and disconnect.
 */
package com.cymelia.docushare.exporter;

public interface Transferable {
	public void disconnect();
	
	public void connect(String host, String user, String password) 
	throws Exception;
	
	public void cd(String dir) throws Exception;
	
	public void put(String srcFile) throws Exception;	
	
	public void put(String srcFile, String dstFile) throws Exception;
	
	public void get(String srcFile) throws Exception;	
	
}
