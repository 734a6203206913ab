/*
 * Shared transform flow for the Saxon-based XSLT and XQuery providers. Each public entry asks the
 * subclass for the transform URI and picks a destination: a serializer over a writer, or a SAX
 * handler that builds a JDOM Document. It then calls doTransform, which opens a transform scope,
 * seeds it with the URI, runs the subclass's work and always exits the scope. The cache status
 * starts as the injected "Dynamic" binding, and subclasses may replace it after a run.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.transforms.SPI;
import com.cymelia.docushare.pipeline.transforms.TransformScope;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import javax.xml.transform.TransformerException;

import net.sf.saxon.s9api.Destination;
import net.sf.saxon.s9api.SAXDestination;
import net.sf.saxon.s9api.Serializer;

import org.jdom.Document;
import org.jdom.input.SAXHandler;

/**
 * Base Class for XSLT & XQuery using Xdm classes
 * 
 */
public abstract class BaseXSPI implements SPI {
    /**
     * Read by callers through getCacheStatus and replaced by subclasses through setCacheStatus, so
     * it holds the status from the most recent update.
     */
    @Inject 
    @Named("Dynamic")
    private CacheStatus cacheStatus;

    @Inject
    private TransformScope transformScope;

    protected BaseXSPI() {
	}

	@Override
	public CacheStatus getCacheStatus() {
		return this.cacheStatus;
	}

	protected void setCacheStatus(final CacheStatus cacheStatus) {
		this.cacheStatus = cacheStatus;
	}

	protected abstract URI getTransformURI(final URL transformURL,
			final Map<String, ?> transformVariables);
	
	protected abstract Serializer createSerializer(final Writer writer);
	
	protected abstract void doTransformInTransformScope(final Document document, final URI transformURI,
			final Map<String, ?> transformVariables, final Destination destination) throws TransformerException;

	@Override
	public String applyTransformText(final Document document,
			final URL transformURL, final Map<String, ?> transformVariables)
			throws TransformerException {
		// The serializer writes into this buffer. Closing a StringWriter does nothing, but its
		// declared IOException still has to be wrapped.
		final StringWriter sw = new StringWriter();
		final Serializer serializer = createSerializer(sw);
		this.doTransform(document, getTransformURI(transformURL, transformVariables),
				transformVariables, serializer);
		try {
			sw.close();
		} catch (IOException e) {
			throw new TransformerException(e);
		}
		return sw.toString();
	}

	@Override
	public void applyTransformText(final Document document, final URL transformURL,
			final Map<String, ?> transformVariables, final Writer output) throws TransformerException {
		final Serializer serializer = createSerializer(output);
		this.doTransform(document, getTransformURI(transformURL, transformVariables), transformVariables, serializer);
	}

	@Override
	public Document applyTransform(final Document document, final URL transformURL,
			final Map<String, ?> transformVariables)
			throws TransformerException {
		// The handler turns Saxon's SAX events into a JDOM Document, which is complete only after
		// doTransform returns.
		final SAXHandler saxHandler = new SAXHandler();
		final SAXDestination saxDestination = new SAXDestination(saxHandler);
		this.doTransform(document, getTransformURI(transformURL, transformVariables), transformVariables, saxDestination);

		return saxHandler.getDocument();
	}

	protected void doTransform(final Document document, final URI transformURI,
							   final Map<String, ?> transformVariables, final Destination destination)
			throws TransformerException {
		// Entering comes before seeding, so the URI is bound inside the new scope where scoped
		// objects can be injected with it.
		transformScope.enter();
		transformScope.seed(Key.get(URI.class, TransformScope.TRANSFORM_URI_NAMED), transformURI);
		try {
			doTransformInTransformScope(document, transformURI, transformVariables, destination);
		}
		finally {
			// Runs even when the subclass throws, so a failed transform never leaves the scope
			// open for the next one.
			transformScope.exit();
		}
	}
}
