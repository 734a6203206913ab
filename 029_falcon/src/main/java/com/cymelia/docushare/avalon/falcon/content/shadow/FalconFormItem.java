/*
 * A DiskFileItem marked as a form field, with no content type, file name, threshold or repository.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import org.apache.commons.fileupload.disk.DiskFileItem;

public class FalconFormItem extends DiskFileItem {

	public FalconFormItem(String fieldName) {
		super(fieldName, null, true, null, 0, null);
	}

}
