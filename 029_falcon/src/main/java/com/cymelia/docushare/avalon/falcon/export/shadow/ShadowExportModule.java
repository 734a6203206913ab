/*
 * Guice module wiring the Falcon export REST resources and their helpers. It registers four
 * resource classes and binds the shared utilities and the repository chooser. It also builds two
 * string-keyed maps, one of repository beans and one of repositories. Each map has a DocuShare
 * entry and a directory entry, keyed by the ExportRepositoryType name.
 */
package com.cymelia.docushare.avalon.falcon.export.shadow;

import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportDirectoryBeanProvider;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportDocuShareRepositoryBeanProvider;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportObjectBeanFactory;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportRepositoryBean;
import com.cymelia.docushare.avalon.falcon.export.config.ExportRepositoryConfig;
import com.cymelia.docushare.avalon.falcon.export.repository.ExportDocuShareRepositoryProvider;
import com.cymelia.docushare.avalon.falcon.export.repository.ExportLocalDirectoryProvider;
import com.cymelia.docushare.avalon.falcon.export.repository.ExportRepository;
import com.cymelia.docushare.avalon.falcon.export.repository.ExportRepositoryChooser;
import com.cymelia.docushare.avalon.falcon.export.util.ExportRepositoryType;
import com.cymelia.docushare.avalon.falcon.export.util.ExportUtil;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

public class ShadowExportModule extends AbstractShadowModule implements Module {
	public void configure() {
		// Generates an implementation of the ExportObjectBeanFactory interface through assisted
		// injection. Its create methods can therefore mix call arguments with injected
		// dependencies.
		install(new FactoryModuleBuilder().build(ExportObjectBeanFactory.class));
		// One per shadow session, so each request writes its loaded site configuration into its
		// own instance, shared with its chooser, before choosing a repository.
		bind(ExportRepositoryConfig.class).in(ShadowSessionScoped.class);
		bind(RepresentationConvert.class);
		bindResource(ShadowExportConfig.class);
		bindResource(Export.class);
		bindResource(ShadowDocushareDeleteAction.class);
		bindResource(ShadowDocushareAddVersionAction.class);
		bind(ShadowExportUtil.class);
		bind(ExportUtil.class);
		bind(ExportRepositoryChooser.class);

		// Keys are the enum constants' toString values, so both maps share the DOCUSHARE and
		// DIRECTORY keys. Each value comes from the provider bound to its key.
		MapBinder<String, ExportRepositoryBean> beanMapbinder = MapBinder.newMapBinder(binder(), String.class,
				ExportRepositoryBean.class);
		beanMapbinder.addBinding(ExportRepositoryType.DOCUSHARE.toString()).toProvider(ExportDocuShareRepositoryBeanProvider.class);
		beanMapbinder.addBinding(ExportRepositoryType.DIRECTORY.toString()).toProvider(ExportDirectoryBeanProvider.class);

		MapBinder<String, ExportRepository> repositoryMapbinder = MapBinder.newMapBinder(binder(), String.class,
				ExportRepository.class);
		// permitDuplicates is not called, so binding a second provider under an existing key in
		// either map makes Guice fail when the injector is created.
		repositoryMapbinder.addBinding(ExportRepositoryType.DOCUSHARE.toString()).toProvider(ExportDocuShareRepositoryProvider.class);
		repositoryMapbinder.addBinding(ExportRepositoryType.DIRECTORY.toString()).toProvider(ExportLocalDirectoryProvider.class);
	}
}
