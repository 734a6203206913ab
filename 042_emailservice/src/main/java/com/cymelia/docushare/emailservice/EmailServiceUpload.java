package com.cymelia.docushare.emailservice;

import java.io.File;
import java.io.FileFilter;

import org.apache.log4j.Logger;

/**
 * Uploads the mails that the readers left in the shared directory. Each mail is a folder holding
 * message.eml, its attachments and "folder name".xml; a reader adds the DIR_MARKER file last, so
 * only folders that hold it are complete. Each complete folder is handed to UploadEmail, which
 * posts the XML to the configured upload resource and removes the folder once it is accepted; a
 * folder that fails stays for the next pass.
 */
public class EmailServiceUpload extends Thread {

	/** pause between two passes over the shared directory, in ms */
	private static final long SCAN_INTERVAL = 10000L;

	private static Logger logger = LogFactory.getLogger(EmailService.class);

	private final File directory;
	private volatile boolean loop = true;

	public EmailServiceUpload(String tmpDirectory) {
		super("EmailServiceUpload");
		// An unset directory fails here. A set but missing one only gives empty passes, since
		// getCompleteFolders turns null into no folders.
		if (tmpDirectory == null || tmpDirectory.isEmpty()) {
			throw new EmailServiceException("tmp directory must be set");
		}
		this.directory = new File(tmpDirectory);
		// Daemon, so JVM exit does not wait for the loop.
		setDaemon(true);
	}

	@Override
	public void run() {
		logger.info("EmailServiceUpload started on " + directory);
		while (loop) {
			try {
				for (File dir : getCompleteFolders()) {
					// Checked between folders, so shutdown lets the current upload finish.
					if (!loop) {
						break;
					}
					// Runs in this thread, one folder at a time.
					new UploadEmail(dir).run();
				}
			} catch (Exception e) {
				// An exception ends the rest of this pass; the remaining folders wait for the next
				// pass, 10 seconds later.
				logger.error("EmailServiceUpload: " + e.getMessage(), e);
			}
			try {
				Thread.sleep(SCAN_INTERVAL);
			} catch (InterruptedException e) {
				// The interrupt from shutdown ends the pause at once.
				break;
			}
		}
		logger.info("EmailServiceUpload stopped");
	}

	/**
	 * Folders of the shared directory that hold the DIR_MARKER file.
	 */
	private File[] getCompleteFolders() {
		File[] dirs = directory.listFiles(new FileFilter() {
			public boolean accept(File f) {
				// Folders without the marker are still being written, so they are skipped.
				return f.isDirectory()
						&& new File(f, EmailServiceConstants.DIR_MARKER).exists();
			}
		});
		return dirs == null ? new File[0] : dirs;
	}

	/**
	 * Stops after the folder being uploaded, if any.
	 */
	public void shutdown() {
		loop = false;
		interrupt();
	}
}
