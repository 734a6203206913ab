/*
 * Guice provider that builds a new ExportDocuShareRepositoryBean on each get call, passing it the
 * injected object bean factory and ExportUtil; the bean comes back uninitialized, so callers must
 * still call initialize with the export target element.
 */
package com.cymelia.docushare.avalon.falcon.export.bean;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.falcon.export.util.ExportUtil;

/**
 * This class is used to create the configuration beans using guice.
 */
public class ExportDocuShareRepositoryBeanProvider implements Provider<ExportRepositoryBean> {
	
	private final ExportObjectBeanFactory exportObjectBeanFactory;
	private ExportUtil exportUtil;

	/**
	 * Default Constructor.
	 */
	@Inject
	public ExportDocuShareRepositoryBeanProvider(ExportObjectBeanFactory exportObjectBeanFactory, ExportUtil exportUtil) {
		this.exportObjectBeanFactory = exportObjectBeanFactory;
		this.exportUtil = exportUtil;
	}

	@Override
	public ExportDocuShareRepositoryBean get() {
		// The same two injected helpers are shared by every bean this provider creates.
		ExportDocuShareRepositoryBean exportDocuShareRepositoryBean = new ExportDocuShareRepositoryBean(exportObjectBeanFactory,exportUtil);
		return exportDocuShareRepositoryBean;
	}
}
