/*
 * Runs XQuery transforms with Saxon, using the transform URL as is. The query is compiled, or
 * taken from an executable cache keyed by URI. It is then loaded into an evaluator whose URI
 * resolution goes through AccessURIResolver, given the transform variables as external variables
 * and the JDOM document as context, and run into the destination. Errors the scoped error listener
 * records become TransformerExceptions with location or message text. After each run the
 * resolver's cache status replaces this provider's status, which later decides whether newly
 * compiled queries are cached.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.SPI;
import com.cymelia.docushare.pipeline.transforms.TransformScopedErrorListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import javax.xml.transform.TransformerException;

import net.sf.saxon.s9api.Destination;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XQueryExecutable;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.trans.XPathException;

import org.jdom.Document;
import org.jdom.transform.JDOMSource;

/**
 * Transform provider for XQuery using Saxon PE
 */
class SaxonPEXQuerySPI extends BaseXSPI implements SPI {
    /**
     * Compiled executables keyed by transform URI; a hit skips reading and compiling the query.
     */
    private final XQueryExecutableCache crock;
    /**
     * Compile errors are read back through a later get, so they are seen only if both gets within
     * one transform yield the same listener.
     */
    private final Provider<TransformScopedErrorListener> transformScopedErrorListenerProvider;
    private final XdmValueWrapper xdmValueWrapper;
    private final Processor processor;
	private final Provider<AccessURIResolver> accessURIResolverProvider;

	@Inject
    SaxonPEXQuerySPI(final Processor processor,
			final Provider<AccessURIResolver> accessURIResolverProvider,
			final Provider<TransformScopedErrorListener> transformScopedErrorListenerProvider,
			final XdmValueWrapper xdmValueWrapper, final XQueryExecutableCache crock) {
        this.crock = crock;
        this.transformScopedErrorListenerProvider = transformScopedErrorListenerProvider;
        this.xdmValueWrapper = xdmValueWrapper;
        this.processor = processor;
        this.accessURIResolverProvider = accessURIResolverProvider;
    }

    private XQueryCompiler getXQueryCompiler(final URI transformURI) {
        final XQueryCompiler xqueryCompiler = processor.newXQueryCompiler();
        // Relative imports in the query resolve against the transform's own URI.
        xqueryCompiler.setBaseURI(transformURI);
        final TransformScopedErrorListener transformScopedErrorListener = transformScopedErrorListenerProvider.get();
        // Tags the listener's reports with the transform URI so messages name the failing query.
        transformScopedErrorListener.setTransformInfo(transformURI.toString());
        xqueryCompiler.setErrorListener(transformScopedErrorListener);
        return xqueryCompiler;
    }

    private XQueryExecutable compileTransformInTransformScope(final URI transformURI)
            throws TransformerException {
        // A hit returns at once, bypassing the cacheability check below.
        final XQueryExecutable crockResult = crock.get(transformURI);
        if (crockResult != null) {
            return crockResult;
        }

        final XQueryCompiler xqueryCompiler = getXQueryCompiler(transformURI);
        XQueryExecutable xqueryExecutable = getXQueryExecutable(xqueryCompiler, transformURI);
		// The status checked here comes from the previous run's resolver, or the injected default
		// before any run, because this run's status is set only afterwards in
		// doTransformInTransformScope's finally block.
		if (getCacheStatus().isCacheable()) {
            // The executable the cache returns is the one used from here on.
            xqueryExecutable = crock.cache(transformURI, xqueryExecutable);
		} else {
			System.out.println("WARNING: Cannot cache " + transformURI);
		}

		return xqueryExecutable;
    }
    
    private InputStream openURIAsInputStream(final URI transformURI)
            throws TransformerException {
        InputStream inputStream;
        try {
            inputStream = transformURI.toURL().openStream();
        } catch (IOException e) {
            throw new TransformerException(e);
        }
        return inputStream;
    }

    private String nonNull(String x) {
        return x != null ? x : "";
    }

    private TransformerException decorateTransformerException(TransformerException e) {
        // Saxon's exception carries location data, so the message becomes its
        // message-and-location, its additional location text (empty when null) and the original
        // exception text.
        if (e instanceof XPathException) {
            final XPathException xpathException = (XPathException) e;
            return new TransformerException(xpathException.getMessageAndLocation()
                + " " + nonNull(xpathException.getAdditionalLocationText())
                + " " + e);
        }

        return e;
    }
    
    private XQueryExecutable getXQueryExecutable(final XQueryCompiler xqueryCompiler,
			final URI transformURI) throws TransformerException {
        XQueryExecutable xqueryExecutable;
        try {
			// The stream is closed even when compilation fails.
			try (final InputStream inputStream = openURIAsInputStream(transformURI)) {
				xqueryExecutable = xqueryCompiler.compile(inputStream);
			}
		} catch (IOException e) {
            throw new TransformerException(e);
        } catch (SaxonApiException e) {
            // On a compile failure the listener's recorded exception, with its location detail, is
            // preferred; Saxon's own exception is wrapped only when none was recorded.
            final TransformerException transformerException = transformScopedErrorListenerProvider.get().getException();
            
            if (transformerException != null) {
                throw decorateTransformerException(transformerException);
            }
            
            throw new TransformerException(e);
        }
        return xqueryExecutable;
    }
    
	private AccessURIResolver getRuntimeResolver() {
		return accessURIResolverProvider.get();
	}

    @Override
	protected void doTransformInTransformScope(final Document document, final URI transformURI,
									   final Map<String, ?> transformVariables, final Destination destination)
            throws TransformerException {
    	// Obtained before the try so that the finally block can read its cache status even when
    	// compiling or running fails.
    	final AccessURIResolver resolver = getRuntimeResolver();
        try {
            final XQueryExecutable xqueryExecutable = compileTransformInTransformScope(transformURI);

            final XQueryEvaluator xqueryEvaluator = xqueryExecutable.load();
            // The evaluator's default resolver becomes the fallback, so URIs the injected
            // resolvers ignore still resolve as Saxon would.
            resolver.setParentURIResolver(xqueryEvaluator.getURIResolver());
            xqueryEvaluator.setURIResolver(resolver);
            final TransformScopedErrorListener transformScopedErrorListener = transformScopedErrorListenerProvider.get();
            xqueryEvaluator.setErrorListener(transformScopedErrorListener);
            
            addVariablesToContext(xqueryEvaluator, transformVariables);
            xqueryEvaluator.setSource(new JDOMSource(document));
            
            xqueryEvaluator.run(destination);
            
            // Errors the listener recorded without aborting the run still fail the transform,
            // after output has been written.
            if (transformScopedErrorListener.getException() != null) {
                throw transformScopedErrorListener.getException();
            }
        } catch (SaxonApiException e) {
            // Any accumulated listener messages are appended after Saxon's error code and message.
            final String messages = transformScopedErrorListenerProvider.get().getMessages();
            if (messages != null) {
                throw new TransformerException(e.getErrorCode() +" :" +e.getMessage()+"\n"+ messages, e);
            } else {
                throw new TransformerException(e);
            }
        } finally {
			// A null status means no injected resolver answered during this run, so the previous
			// status is kept.
			if (resolver.getCacheStatus() != null) {
				this.setCacheStatus(resolver.getCacheStatus());
            }
        }
    }

	@Override
	public URI getTransformURI(final URL url, final Map<String, ?> transformVars) {
		try {
			// Unlike the L34T provider, the URL is used directly and the variables do not affect
			// the URI or the cache key.
			return url.toURI();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	protected Serializer createSerializer(final Writer writer) {
        final Serializer out = processor.newSerializer(writer);
		// Text output without indentation or an XML declaration, as used by the applyTransformText
		// entries.
		out.setOutputProperty(Serializer.Property.METHOD, "text");
		out.setOutputProperty(Serializer.Property.INDENT, "no");
		out.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
        out.setOutputWriter(writer);
        return out;
	}

    private void addVariablesToContext(final XQueryEvaluator xqueryEvaluator,
									   final Map<String, ?> transformVariables) throws SaxonApiException {
        for (final Map.Entry<String, ?> entry : transformVariables.entrySet()) {
            // The wrapper returns null for a value type it cannot convert, which is reported with
            // the variable's key, value and class.
            final XdmValue value = xdmValueWrapper.wrap(entry.getValue());
            
            if (value == null)
            {
                throw new IllegalArgumentException(String.format("XQuery Variable %s unrecognized value %s class %s",
                        entry.getKey(),
                        entry.getValue(),
                        entry.getValue().getClass().getName()));
            }

            // Keys are turned into QNames by the wrapper, so each must match an external variable
            // name the query declares.
            xqueryEvaluator.setExternalVariable(xdmValueWrapper.qnameFor(entry.getKey()),
                    value);
        }
    }
    
}
