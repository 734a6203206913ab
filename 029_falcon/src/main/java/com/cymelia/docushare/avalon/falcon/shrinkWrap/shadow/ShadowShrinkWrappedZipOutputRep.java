package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.restlet.data.Disposition;
import org.restlet.data.MediaType;
import org.restlet.representation.OutputRepresentation;

/**
 * The download of a finished export: a zip, named after the export folder, of that folder's
 * files (the export zip and its signature, which a deploy expects side by side in one folder).
 * The folder is written when the response body is written and removed afterwards, since an
 * export is downloaded once.
 */
public class ShadowShrinkWrappedZipOutputRep extends OutputRepresentation {

	private static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.falcon.shrinkWrap");

	private final File folder;

	public ShadowShrinkWrappedZipOutputRep(String folderPath) {
		super(MediaType.APPLICATION_ZIP);
		this.folder = new File(folderPath);
		Disposition disposition = new Disposition(Disposition.TYPE_ATTACHMENT);
		// The download name comes from the folder: a folder ".../exp1" downloads as "exp1.zip".
		disposition.setFilename(folder.getName() + ".zip");
		setDisposition(disposition);
	}

	@Override
	public void write(OutputStream outputStream) throws IOException {
		try {
			ShadowShrinkWrappedZipper.zipFolder(folder, outputStream);
		} finally {
			try {
				ShadowShrinkWrappedZipper.deleteFolder(folder);
			} catch (IOException e) {
				// A delete failure is only logged, so it neither hides a zip failure nor breaks a
				// response that was already sent.
				logger.error("ShadowShrinkWrappedZipOutputRep: unable to remove " + folder, e);
			}
		}
	}
}
