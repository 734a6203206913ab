/*
 * Runs an XSLT stylesheet over a JDOM document with Saxon's s9api and returns the output as a new
 * JDOM document. applyTransform asks the subclass for the stylesheet URI, collects output through
 * a SAX destination, and hands off to the inherited doTransform. doTransformInTransformScope takes
 * a compiled stylesheet from crock or compiles one, chains a run-time AccessURIResolver over the
 * transformer's own resolver, passes every variable as a parameter, and runs it. Compiling and
 * running both copy the resolver's cache status into the inherited state, and a compiled
 * stylesheet is stored in crock only when that status is cacheable.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.RelativeURIResolver;
import com.cymelia.docushare.pipeline.transforms.SPI;
import com.cymelia.docushare.pipeline.transforms.TransformScopedErrorListener;

import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.s9api.Destination;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SAXDestination;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.s9api.XsltTransformer;

import org.jdom.Document;
import org.jdom.input.SAXHandler;
import org.jdom.transform.JDOMSource;

public abstract class SaxonPEXSLTSPI extends BaseXSPI implements SPI {
		
	/**
	 * The provider is called separately for the compile-time source lookup, for the compiler's
	 * resolver and for each run's resolver.
	 */
	@Inject private Provider<AccessURIResolver> accessURIResolverProvider;
	@Inject private Provider<RelativeURIResolver> relativeURIResolverProvider;
	@Inject private TransformerFactoryImpl transformerFactoryImpl;
	@Inject private Processor processor;
	@Inject private XdmValueWrapper xdmValueWrapper;
	
	@Inject private Provider<TransformScopedErrorListener> transformScopedErrorListenerProvider;
	
	/**
	 * Shared executable cache, keyed by stylesheet URI within the current session generation; read
	 * before compiling and filled after it.
	 */
	@Inject
	private XsltExecutableCache crock;

	protected SaxonPEXSLTSPI() {
	}

	@Override
	public Document applyTransform(Document source, URL transformURL, Map<String, ?> transformVariables) throws TransformerException {
		URI transformURI = getTransformURI(transformURL, transformVariables);
		return applyTransform(source, transformVariables, transformURI);
	}

	private Document applyTransform(Document source, Map<String, ?> transformVariables, URI transformURI) throws TransformerException {
		// SAXHandler builds a JDOM document from the SAX events the transform emits, so
		// getDocument is only read once doTransform has returned.
		SAXHandler content = new SAXHandler();
		SAXDestination result = new SAXDestination(content);
		doTransform(source, transformURI, transformVariables, result);
		return content.getDocument();
	}

	@Override
	protected abstract URI getTransformURI(URL transformURL, Map<String, ?> transformVariables);

	@Override
	protected Serializer createSerializer(Writer writer) {
		return this.processor.newSerializer(writer);
	}
	
	/**
	 * Each entry becomes a parameter named by an unprefixed QName of its key; an empty map sets
	 * none, and a value of a type the wrapper cannot convert throws IllegalArgumentException.
	 */
	private void addVariablesToContext(XsltTransformer xsltTransformer, Map<String, ?> transformVariables) throws SaxonApiException {
		for (Map.Entry<String, ?> entry: transformVariables.entrySet()){
			xsltTransformer.setParameter(xdmValueWrapper.qnameFor(entry.getKey()), xdmValueWrapper.wrap(entry.getValue()));
		}
	}
	
	private XsltExecutable compileTransformInTransformScope(URI transformURI) throws TransformerException {
		XsltExecutable crockResult = crock.get(transformURI);
		// A hit skips resolver setup, compilation and the cache status update.
		if (crockResult != null) return crockResult;
		// The relative resolver resolves against the stylesheet URI and falls back to the
		// factory's default resolver.
		RelativeURIResolver relativeURIResolver = this.relativeURIResolverProvider.get();
		// set the default uri resolver from the transformerFactoryImpl as the 'parent' of our relativeURIResolver
		relativeURIResolver.setParent(this.transformerFactoryImpl.getURIResolver());
		relativeURIResolver.setBase(transformURI);
		// The factory's shared resolver is left as it is; this relative resolver is chained
		// under the compile-time resolver below.
		Source transformSource = this.accessURIResolverProvider.get().resolve(transformURI.toString(), null);
		
		if (transformSource == null) {
			try {
				transformSource = new StreamSource(transformURI.toURL().openStream());
			} catch (IOException e) {
				// A URI that cannot be opened is reported as a TransformerException naming it.
				throw new TransformerException("Unable to resolve transform uri " + transformURI.toString(), e);
			}
		}
		XsltExecutable xsltExecutable = null;
		// Collects compile-time messages tagged with the stylesheet URI, for use if compilation
		// fails.
		TransformScopedErrorListener transformScopedErrorListener = this.transformScopedErrorListenerProvider.get();
		transformScopedErrorListener.setTransformInfo(transformURI.toString());
		try {
			// compile with a resolver of its own, taken fresh from the provider
			AccessURIResolver accessURIResolver = this.accessURIResolverProvider.get();
			// includes and imports resolve through access resolver, then relative resolver, then
			// the factory's default.
			accessURIResolver.setParentURIResolver(relativeURIResolver);
			XsltCompiler xsltCompiler = processor.newXsltCompiler();
			xsltCompiler.setURIResolver(accessURIResolver);
			xsltCompiler.setErrorListener(transformScopedErrorListener);
			xsltExecutable = xsltCompiler.compile(transformSource);
			// The status is overwritten only when the resolver reports one; otherwise the earlier
			// status stays.
			if (accessURIResolver.getCacheStatus() != null) {
				setCacheStatus(accessURIResolver.getCacheStatus());
			}
			if (getCacheStatus().isCacheable()) {
				// If another thread stored an executable for this URI first, crock returns that
				// one and it is used instead.
				xsltExecutable = crock.cache(transformURI, xsltExecutable);
			} else {
				System.out.println("WARNING: Cannot cache " + transformURI);
			}
			return xsltExecutable;
		} catch (SaxonApiException e) {
			String messages = transformScopedErrorListener.getMessages();
			if (messages == null) {
				throw new TransformerException(e);
			} else {
				// The exception message and the collected messages are joined on a new line.
				throw new TransformerException(e.getMessage() + "\n" + messages, e);
			}
		} finally {
			// Runs whether compilation succeeded or failed; only a StreamSource with an input
			// stream is closed, and a failure to close is ignored.
			if (transformSource instanceof StreamSource) {
				StreamSource streamSource = (StreamSource) transformSource;
				// close the input stream of the transform source
				if (streamSource.getInputStream() != null) {
					try {
						streamSource.getInputStream().close();
					} catch (IOException e) {
						// nothing to do about this
					}
				}
			}
		}

	}
	
	private AccessURIResolver getRuntimeResolver() {
		return accessURIResolverProvider.get();
	}

	@Override
	protected void doTransformInTransformScope(Document source, URI transformURI, Map<String, ?> transformVariables, Destination result) throws TransformerException {
		// get a new URIResolver for each run of this transform
		AccessURIResolver accessURIResolver = getRuntimeResolver();

		try {
			XsltExecutable xsltExecutable = compileTransformInTransformScope(transformURI);
			XsltTransformer xsltTransformer = xsltExecutable.load();

			// required information to be propagated to the chained AccessURIResolver
			accessURIResolver.setParentURIResolver(xsltTransformer.getURIResolver());
			xsltTransformer.setURIResolver(accessURIResolver);
			xsltTransformer.getUnderlyingController().setUnparsedTextURIResolver(accessURIResolver);
			addVariablesToContext(xsltTransformer, transformVariables);
			TransformScopedErrorListener transformScopedErrorListener = transformScopedErrorListenerProvider.get();
			transformScopedErrorListener.setTransformInfo(transformURI.toString());
			xsltTransformer.setErrorListener(transformScopedErrorListener);
			xsltTransformer.setSource(new JDOMSource(source));
			xsltTransformer.setDestination(result);
			xsltTransformer.transform();
			// Errors the listener recorded without the transform throwing are rethrown here, so
			// they still fail the call.
			if (transformScopedErrorListener.getException() != null) {
			  throw transformScopedErrorListener.getException();
			}
		} catch (SaxonApiException e) {
			TransformScopedErrorListener transformScopedErrorListener = transformScopedErrorListenerProvider.get();
			String messages = transformScopedErrorListener.getMessages();
			if (messages == null) {
				throw new TransformerException(e);
			} else {
				throw new TransformerException(e.getMessage() + "\n" + messages, e);
			}
		} finally {
			// Copies the run's cache status back on success and on failure.
			if (accessURIResolver.getCacheStatus() != null) {
				setCacheStatus(accessURIResolver.getCacheStatus());
			}
		}
	}

}
