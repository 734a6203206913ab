package com.cymelia.docushare.avalon.falcon.export.bean;

import com.cymelia.docushare.avalon.falcon.export.util.ExportRepositoryType;

import org.jdom.Element;

/**
 * This is the base bean that must be implemented for any other type of export target to work.
 */
public interface ExportRepositoryBean {

	/**
	 * Gets the bean type.
	 * @return the bean type
	 */
	public ExportRepositoryType getBeanType();


	/**
	 * Initializes the bean.
	 * @param exportTargetElement the export target element
	 */
	public void initialize(Element exportTargetElement);
}
