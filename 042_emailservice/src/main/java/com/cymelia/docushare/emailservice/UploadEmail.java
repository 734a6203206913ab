package com.cymelia.docushare.emailservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;

public class UploadEmail implements Runnable  {

	private File dir;
	public static Logger logger = LogFactory.getLogger(EmailService.class);
	
	/**
	 * Create the upload job.
	 * @param directory File instance for the uploaded directory for processing
	 */
	public UploadEmail(File directory) {
		
		this.dir = directory;
		
		// Limit console logging by Restlet to severe messages
		java.util.logging.Logger.getLogger("org.restlet");
	        // Console handlers on the parent of the Restlet logger are lowered to SEVERE, which
	        // affects every logger that shares that parent, not only Restlet.
	        for( Handler handler : java.util.logging.Logger.getLogger("org.restlet").getParent().getHandlers() ) {
	            if( handler.getClass().equals(ConsoleHandler.class) )
	                handler.setLevel(Level.SEVERE);
	        }
	}
	
	/**
	 * Upload the file to DocuShare and if successful remove the directory from inbox
	 */
	@Override
	public void run() {
		
		try {
			File[] listFiles = this.dir.listFiles();
			// listFiles returns null when dir is not a readable directory; the resulting exception
			// is only logged.
			for (File f : listFiles) {
				// Only the file named after its directory plus .xml is uploaded, matched without
				// regard to case; other files are only removed with the directory.
				if (f.getName().equalsIgnoreCase(this.dir.getName() + ".xml")) {
					String xmlString = readFile(f.getAbsolutePath());
					
					if (uploadFiles(xmlString)) {
						System.out.println("Uploaded dir " + this.dir);
						// The directory is deleted only after an upload answered 200 OK, so a
						// failed upload leaves it in place for a later run.
						doDelete(this.dir);
					}
				}
			}
		} 
		catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Delete the directory from the inbox folder
	 * @param dir	Directory with the email xml
	 */
	private static void doDelete(File dir) {
		
		try {
			File[] listFiles = dir.listFiles();
			for(File f : listFiles) {
				f.delete();
			}
			// dir.delete succeeds only once the directory is empty; failed file deletions return
			// false and are not logged.
			dir.delete();
		}
		catch(Exception e) {
			logger.error("Count not delete dir: " + dir.getAbsolutePath());
		}
	}
	
	/**
	 * Upload to DocuShare
	 * @param xmlString xml understood by DocuShare
	 * @return true if successfully uploaded and created
	 * @throws EmailServiceException for upload errors
	 */
	private static boolean uploadFiles(String xmlString) {
		
		try {
			boolean uploaded = false;
			EmailServiceConfig config = EmailServiceConfig.getInstance();
			String uploadUrl = config.getValue("//setup/uploadResource");
		
			ClientResource resource = new ClientResource(uploadUrl);	        
			StringRepresentation stringRep = new StringRepresentation(xmlString, MediaType.APPLICATION_XML);
	        resource.post(stringRep);
	        // Only 200 counts as success; other 2xx codes such as 201 give false.
	        if(resource.getResponse().getStatus().equals(Status.SUCCESS_OK)) {
	        	uploaded = true;
	        }        
	        resource.release();
	        
	        // The status is read after release, from the response kept on the resource.
	        logger.info(resource.getResponse().getStatus());
	        return uploaded;
		}
		catch(Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException("Error in uploadFiles" + e);
		}
	}

	/**
	 * Reads the file for upload into DocuShare
	 * @param file pathname for the file
	 * @return the file contents
	 * @throws EmailServiceException for errors
	 */
	private static String readFile(String file) throws IOException {

		FileInputStream stream = new FileInputStream(file);

		try {
			Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[8192];
			int read;
			// read returns -1 at end of stream, and with a non-empty buffer it never returns 0, so
			// the loop ends only at end of file.
			while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
				builder.append(buffer, 0, read);
			}
			return builder.toString();
		}
		catch(Exception e) {
			throw new EmailServiceException("Error in uploadFiles/readFile" + e);
		} finally {
			stream.close();
		}
	}

}
