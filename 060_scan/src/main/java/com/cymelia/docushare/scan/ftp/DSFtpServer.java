/*
 * Runs the scan FTP server: for each request it creates a DSFtpConnection carrying the scan
 * properties and the admin credential stored by saveCred, and it starts and stops through the base
 * class.
 */
package com.cymelia.docushare.scan.ftp;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.scan.ScanPropsBean;
import com.cymelia.docushare.scan.ScanUtil;
import com.cymelia.docushare.scan.StopGo;

import java.io.File;
import java.net.Socket;

import ranab.server.ftp.FtpConfig;
import ranab.server.ftp.FtpConnection;
import ranab.server.ftp.FtpServer;

public class DSFtpServer extends FtpServer implements StopGo {

    private Object adminCredential;
    private final ScanPropsBean scanPropsBean;

    public DSFtpServer(File configFile, ScanPropsBean scanPropsBean) throws Exception {
    	  super(configFile);
    	  this.scanPropsBean = scanPropsBean;
    }

	/**
	 * Returns null when ScanUtil reports no collection handle, null or empty, so no DocuShare
	 * connection is made for the request.
	 */
	protected FtpConnection handleServeRequest(FtpConfig cfg, Socket soc) {
        String collection = ScanUtil.getCollectionHandle();
        if( collection != null && collection.length()> 0 ) {
            return new DSFtpConnection(cfg, soc, scanPropsBean, adminCredential);
        } else {
            return null;
        }
	}

    public void checkConfig(Object configBean) throws DSException {
	}

    public void refreshApp(Object configBean) throws DSException {
	}

	public void doGo() {
		super.doGo();
	}

	public void doStop() {
		super.doStop();
	}

    /**
     * Must be called before clients connect, because each connection takes the credential stored
     * at the moment it is created.
     */
    public void saveCred(Object credential) {
        adminCredential = credential;
    }
}
