/*
 * Service entry point for FTP scanning that passes its StopGo target and config file to
 * AbstractDSServiceImpl and supplies the package logger.
 */
package com.cymelia.docushare.scan.ftp;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.scan.AbstractDSServiceImpl;
import com.cymelia.docushare.scan.StopGo;

import java.io.File;
import java.net.MalformedURLException;
import java.rmi.RemoteException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class FTPDSServiceImpl extends AbstractDSServiceImpl implements IConfigurable {
	
	private static final long serialVersionUID = -1L;

	public FTPDSServiceImpl(StopGo connect, String configFile) throws RemoteException, MalformedURLException, Exception {
		super(connect, configFile);
	}	// ctor

	/**
	 * Returns the shared logger named "com.cymelia.docushare.scan.ftp" at DEBUG level;
	 * DSFtpConnection and DSStreamConnector log under the same name, so the level applies to them
	 * too.
	 */
	protected Logger createLogger(String logDir) {
		Logger logger = Logger.getLogger("com.cymelia.docushare.scan.ftp");
		logger.setLevel(Level.DEBUG);
		
		String filename = logDir + File.separator + "ftpscan.log";
		String pattern = "%d{dd MMM yyyy HH:mm:ss} %-5p [%t] - %m%n";
		
		PatternLayout layout = new PatternLayout(pattern);		
		return logger;
	}	// createLogger
	
}
