/*
 * Holds the settings for exporting to a directory: initialize first fills name and type through
 * ExportConfig, then reads the path from basicConfig/path, and getBeanType reports DIRECTORY.
 */
package com.cymelia.docushare.avalon.falcon.export.bean;

import com.google.common.collect.ImmutableMap;
import com.cymelia.docushare.avalon.falcon.export.config.ExportConfig;
import com.cymelia.docushare.avalon.falcon.export.util.ExportRepositoryType;
import com.cymelia.docushare.shadow.error.WebUserException;

import org.jdom.Element;
import org.restlet.data.Status;

/**
 * Define the export directory.
 */
public class ExportDirectoryBean extends ExportConfig implements ExportRepositoryBean {

	/** The export directory path. */
	String path;
	
	@Override
	public void initialize(Element exportTargetElement) {
		super.initialize(exportTargetElement);
		try {
			// A missing basicConfig/path element leaves path as an empty string, not null; lookup
			// errors are rethrown as a bad-request WebUserException with configType basic.
			this.path = getElementValue(exportTargetElement, "basicConfig/path");
		} catch (Exception ex) {
			throw new WebUserException("falcon/export", "messages.xml", "error_invalid_export_config", ImmutableMap.of("configType", "basic"), ex, Status.CLIENT_ERROR_BAD_REQUEST);
		}		
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/** 
	 * @see com.cymelia.docushare.avalon.falcon.export.bean.ExportRepositoryBean#getBeanType()
	 */
	@Override
	public ExportRepositoryType getBeanType() {
		return ExportRepositoryType.DIRECTORY;
	}

	@Override
	public String toString() {
		// Lists path before the superclass's name and type.
		return "ExportDirectoryBean [path=" + this.path + "], " + super.toString();
	}
}
