/*
 * An upload item that changes where commons-fileupload writes a part. Form fields go to an
 * in-memory buffer, and file parts go straight to the file at the content URI given at
 * construction. getSize and get read back from whichever target getOutputStream opened, so both
 * depend on getOutputStream having been called first.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.commons.fileupload.disk.DiskFileItem;

public class FalconDiskFileItem extends DiskFileItem {

	private static final long serialVersionUID = 1L;
	private URI contentURI;
	private File outputFile;
	private ByteArrayOutputStream baos;

	public FalconDiskFileItem(String fieldName, String contentType,
			boolean isFormField, String fileName, int sizeThreshold,
			File repository, URI contentURI) {
		super(fieldName, contentType, isFormField, fileName, sizeThreshold,
				repository);
		this.contentURI = contentURI;
	}

	public OutputStream getOutputStream() throws IOException {
		if (isFormField()) {			
			baos = new ByteArrayOutputStream();
			return baos;
		} else {
			// Each call opens a new FileOutputStream on the same file, replacing any earlier
			// content.
			outputFile = new File(contentURI);
			return new FileOutputStream(outputFile);
		}
	}

	public URI getContentURI() {
		return contentURI;
	}

	@Override
	public long getSize() {
		if (isFormField()) {			
			if (baos != null)
				return baos.size();
		} else {
			if (outputFile != null)
				return outputFile.length();
		}
		// Zero until getOutputStream has created the buffer or file.
		return 0;
	}
	
	public byte[] get() {
		if(isFormField()) {
			return baos.toByteArray();
		} else {
			// The array is sized from the current file length. If opening or reading the file
			// fails, null is returned instead of an exception.
			byte[] fileData = new byte[(int) getSize()];
			InputStream fis = null;
			try {
				fis = new BufferedInputStream(new FileInputStream(outputFile));
				fis.read(fileData);  //read file into bytes[]
			} catch (IOException e) {
				fileData = null;
			} finally {
				try {
					if (fis != null)
						fis.close();
				} catch (IOException e) { }
			}
			return fileData;
		}
	}

}
