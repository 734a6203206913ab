/*
 * A factory handed to commons-fileupload so that each uploaded part becomes a Falcon item. File
 * parts get a content URI from ObjectOperations and are written there, keeping this factory's size
 * threshold and repository. Form fields become FalconFormItem objects that carry only their field
 * name.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import com.cymelia.docushare.shadow.features.ObjectOperations;

import java.net.URI;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.log4j.Logger;

public class FalconDiskFileItemFactory extends DiskFileItemFactory {

	private static final Logger logger = Logger
			.getLogger("com.cymelia.docushare.avalon");	
	
	private final ObjectOperations objectOperations;

	public FalconDiskFileItemFactory(ObjectOperations objectOperations) {
		this.objectOperations = objectOperations;
	}

	public FileItem createItem(String fieldName, String contentType,
			boolean isFormField, String fileName) {
		DiskFileItem result = null;

		if (!isFormField) {
			// Requested anew for every file part created.
			URI contentURI = objectOperations.getURIForContent();
			result = new FalconDiskFileItem(fieldName, contentType, isFormField, fileName,
					   getSizeThreshold(), getRepository(), contentURI);
		} else {
			result = new FalconFormItem(fieldName);
		}

		return result;
	}
}
