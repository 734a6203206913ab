package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateScalarModel;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * A directive for making the includeDependencies() function available inside FTL evaluations.
 * This is based on the {@link IncludeResource} class.
 */
public class IncludeDependencies implements TemplateDirectiveModel {

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
	private final Provider<ShadowAccess> shadowAccessProvider;
	private final Provider<CacheStatus> cacheStatusProvider;


	/** This number really doesn't matter, just don't make something like 1 meg  */
	private static final int BUFFER_LENGTH = 4 * 1024;

	@Inject
	IncludeDependencies(
	        @Named("templateShadowAccess") Provider<ShadowAccess> shadowAccessProvider,
	        @Named("templateCacheStatus") Provider<CacheStatus> cacheStatusProvider) {
		this.shadowAccessProvider = shadowAccessProvider;
		this.cacheStatusProvider = cacheStatusProvider;
	}

	/**
	 * A directive that takes a String path for the only parameter, fetches the shadow document
	 * at that path and writes the content of its root element to the calling template's current writer.
	 */
	@SuppressWarnings("rawtypes")
    @Override
	public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {

		// The directive accepts only a "path" parameter; a missing path fails the template.
		TemplateModel path = (TemplateModel) params.get("path");
		if (path == null)  throw new TemplateException("Missing required parameter: path", env);

		// A path that is not a string fails here with a ClassCastException instead of a
		// TemplateException.
		TemplateScalarModel scalarModel = TemplateScalarModel.class.cast(path);
		String pathToFTL = scalarModel.getAsString();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("IncludeDependencies.execute() Looking for %s for dependencies", pathToFTL));
        }
		ShadowAccess shadowAccess = shadowAccessProvider.get();
		Document rootDocument = shadowAccess.get(pathToFTL);
		// Merges the shadow fetch's cacheability into the template's, so an uncacheable dependency
		// makes the page uncacheable.
		cacheStatusProvider.get().addStatus(shadowAccess.getCacheStatus());

		// write only the content of the root element, without an XML declaration
		Writer outWriter = env.getOut();
		// Only the root element's children are written, without the root tag or an XML
		// declaration.
		Reader strReader = new StringReader(JDOMUtil.jdomOutputElementContentString(rootDocument.getRootElement(), true));
		// Copies in 4 KB chunks; the size only limits memory per read.
		char[] cbuf = new char[BUFFER_LENGTH];
		int numRead = strReader.read(cbuf);
		while (numRead != -1) {
			outWriter.write(cbuf, 0, numRead);
			numRead = strReader.read(cbuf);
		}
		strReader.close();
	}

}
