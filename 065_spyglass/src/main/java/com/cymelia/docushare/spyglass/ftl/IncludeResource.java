package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.spyglass.SpyglassAccess;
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
import org.restlet.representation.Representation;

/**
 * A directive for making the includeResource() function available inside FTL evaluations.
 * <p/>
 * Instances of this class are immutable.
 */
public class IncludeResource implements TemplateDirectiveModel {

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
	private final Provider<SpyglassAccess> spyglassAccessProvider;
	private final RepresentationConvert representationConvert;
	private final Provider<CacheStatus> cacheStatusProvider;


	/** This number really doesn't matter, just don't make something like 1 meg  */
	private static final int BUFFER_LENGTH = 4 * 1024;
	private static final String FRAGMENT = "fragment";
	private static final String DS_NS_URI = "http://www.cymelia.com/2010/docushare";

	@Inject
	IncludeResource(
	        @Named("templateSpyglassAccess") Provider<SpyglassAccess> spyglassAccessProvider,
	        @Named("templateCacheStatus") Provider<CacheStatus> cacheStatusProvider,
	        RepresentationConvert representationConvert) {
		this.spyglassAccessProvider = spyglassAccessProvider;
		this.cacheStatusProvider = cacheStatusProvider;
		this.representationConvert = representationConvert;
	}

	/**
	 * A directive that takes a String path for the only parameter, fetches the resource
	 * at that path and writes its representation to the calling template's current writer.
	 */
	@SuppressWarnings("rawtypes")
    @Override
	public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {

		// As in IncludeDependencies, the "path" parameter is required and must be a string.
		TemplateModel path = (TemplateModel) params.get("path");
		if (path == null)  throw new TemplateException("Missing required parameter: path", env);
		
		TemplateScalarModel scalarModel = TemplateScalarModel.class.cast(path);
		String pathToFTL = scalarModel.getAsString();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("IncludePipeline.execute() Looking for %s as pipeline", pathToFTL));
        }
		SpyglassAccess spyglassAccess = spyglassAccessProvider.get();
		Representation rep = spyglassAccess.getRepresentation(pathToFTL);
		// The included resource's cacheability joins the enclosing template's cache status.
		cacheStatusProvider.get().addStatus(spyglassAccess.getCacheStatus());
		
		// XML is written without an XML declaration; a docushare fragment element contributes only its content
		Reader inReader = null;
		try {
    		if (representationConvert.isCompatibleXML(rep)) {
    			Document jdom = representationConvert.toDocument(rep);
    
                // A root named "fragment" in the docushare namespace is unwrapped, so several
                // elements can be included without a wrapper.
                if (FRAGMENT.equals(jdom.getRootElement().getName()) &&
                    DS_NS_URI.equals(jdom.getRootElement().getNamespaceURI())) {
                    inReader = new StringReader(JDOMUtil.jdomOutputElementContentString(jdom.getRootElement(), true));
                } else {
                    // Any other XML is serialized whole, root element included, without an XML
                    // declaration.
                    inReader = new StringReader(JDOMUtil.jdomToString(jdom, true, true));
                }
    		} else {
    			// Non-XML content is copied through as it is, through the representation's own
    			// reader.
    			inReader = rep.getReader();
    		}
		Writer outWriter = env.getOut();
		char[] cbuf = new char[BUFFER_LENGTH];
			int numRead = inReader.read(cbuf);
		while (numRead != -1) {
			outWriter.write(cbuf, 0, numRead);
				numRead = inReader.read(cbuf);
		}
		} finally {
			// The reader is closed even when copying fails; a failure during close is ignored.
			if (inReader != null) {
				try {
					inReader.close();
				} catch (IOException ex) {
					// too bad, we will not close it although we may want to
				}
			}
		}
	}

}
