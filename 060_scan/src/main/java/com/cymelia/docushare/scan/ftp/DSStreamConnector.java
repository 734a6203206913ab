/*
 * Copies an upload between the FTP streams, then hands the stored file to a DSDocMover together
 * with the user's DC credentials, the admin credential and the owning connection.
 */
package com.cymelia.docushare.scan.ftp;

import com.cymelia.docushare.scan.DSDocMover;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

import ranab.io.StreamConnector;
import ranab.server.ftp.FtpUser;

/**
 * Stream connector that connects the two streams and then uses a
 * DSDocMover to move the stored file into a DocuShare object.
 */

public class DSStreamConnector
    extends StreamConnector {

    private final Logger logger = Logger.getLogger("com.cymelia.docushare.scan.ftp");

    private final DSFtpConnection dsFtpConnection;
    private final Object adminCredential;
    private DSDocMover dsdm;
    private File storedFile = null;
    private FtpUser ftpUser = null;

    public DSStreamConnector(InputStream i, OutputStream o, DSFtpConnection theDsFtpConnection, Object theCredential) {
	super(i,o);
    	dsFtpConnection = theDsFtpConnection;
    	adminCredential = theCredential;
    }

    /**
     * Must be called before the transfer completes, because handleAfterRun reads both ftpUser and
     * storedFile.
     */
    public void setDocuShareTransfer(File theStoredFile, FtpUser theFtpUser){
    	storedFile = theStoredFile;
    	ftpUser =    theFtpUser;
    }

    protected void handleAfterRun(){
    	// Clearing storedFile once the mover holds it means handleAfterRunFinalize deletes the
    	// file only when this method did not reach this step.
    	dsdm = new DSDocMover(storedFile, ftpUser.getDCUserId(), ftpUser.getDCPassword(), adminCredential, dsFtpConnection);
	storedFile = null;
    }

    protected void handleAfterRunFinalize() {
	if (dsdm != null) {
	    dsdm.start();
	} else {
	    // dsdm is null when handleAfterRun did not complete, so no mover is started for this
	    // upload.
	    logger.fatal("DSStreamConnector fatal error: dsdm is null!");
	}
	if (storedFile != null && !storedFile.delete()) {
	    logger.error("Unable to delete file " + storedFile);
	}
    }

}
