package com.cymelia.docushare.avalon.falcon.export.bean;

import com.google.inject.Provider;

/**
 * This class is used by guice to create the configuration beans.
 */
public class ExportDirectoryBeanProvider implements Provider<ExportRepositoryBean> {

	/**
	 * Default Constructor.
	 */
	public ExportDirectoryBeanProvider() {
		//stubbed out, nothing to do
	}

	/**
	 * Each call returns a new bean that has not been initialized, so initialize must run before
	 * the path is read.
	 */
	@Override
	public ExportDirectoryBean get() {
		ExportDirectoryBean exportDirectoryBean = new ExportDirectoryBean();
		return exportDirectoryBean;
	}
}
