/*
 * Picks a transform engine for each call and delegates to it. The engine is looked up in the
 * injected map first by the media type's string form, then by the filename extension of the
 * stylesheet URL's path. After each successful call the engine's cache status is copied into a
 * field, so getCacheStatus reflects the latest call on this instance and returns null before any.
 */
package com.cymelia.docushare.pipeline.transforms;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;

import java.io.Writer;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.restlet.data.MediaType;

public class TransformUtilImpl implements TransformUtil {
	private Map<String, SPI> transformerSPIs;
	/**
	 * Overwritten only after a call succeeds; if the engine throws, the previous value stays.
	 */
	CacheStatus cacheStatus;

	@Inject
	TransformUtilImpl(Map<String, SPI> transformerSPIs) {
		this.transformerSPIs = transformerSPIs;
	}

	@Override
	public Document applyTransform(Document input, URL inputTransform,
			MediaType transformMediaType) throws TransformerException {
		// An empty map stands in for no variables, so the engine receives an empty map rather than
		// null.
		Map<String, String> transformVars = Collections.emptyMap();
		return applyTransform(input, inputTransform, transformMediaType,
				transformVars);
	}

	/**
	 * Returns the text after the last dot, e.g. "/x/page.xsl" gives "xsl"; a path with no dot is
	 * rejected. A dot in a directory name also counts, so "/a.b/c" gives "b/c".
	 */
	private String getFilenameExtension(String filename) {
		int idx = filename.lastIndexOf('.');
		if (idx == -1) {
			throw new IllegalArgumentException("Unable to determine file type of " + filename);
		}
		return filename.substring(idx + 1);
	}
	
	private SPI getTransformerSPI(MediaType transformMediaType,
			String filename) {
		SPI transformerSPI = null;
		String extension = null;
		// A matching media type wins; a null type, or one with no entry in the map, falls through
		// to the extension lookup.
		if (transformMediaType != null) {
			transformerSPI = transformerSPIs.get(transformMediaType.toString());
		}
		if (transformerSPI == null) {
			extension = getFilenameExtension( filename );
			transformerSPI = transformerSPIs.get(extension);
		}
		if (transformerSPI == null) {
			throw new IllegalArgumentException(
					String.format("Unable to find Transformer for MediaType %s, file extension %s ", transformMediaType, extension));
		}
		return transformerSPI;
	}

	@Override
	public Document applyTransform(Document input, URL inputTransform,
			MediaType transformMediaType, Map<String, ?> transformVariables)
			throws TransformerException {
		// With no transform the input passes through unchanged and cacheStatus is left as it was,
		// whereas both text variants reject a null URL.
		if (inputTransform == null) {
			return input;
		}
		// Only the URL path feeds the extension lookup, so a query string such as "?v=2" does not
		// affect which engine is chosen.
		SPI transformSPI = getTransformerSPI( transformMediaType, inputTransform.getPath() );
		Document returnDoc = transformSPI.applyTransform(input, inputTransform, transformVariables);
		cacheStatus = transformSPI.getCacheStatus();
		return returnDoc;
	}

	@Override
	public String applyTransformText(Document input, URL inputTransform,
			MediaType transformMediaType, Map<String, ?> transformVariables)
			throws TransformerException{
		if (inputTransform == null) {
			throw new IllegalArgumentException("inputTransform required");
		}
		SPI transformSPI = getTransformerSPI( transformMediaType, inputTransform.getPath() );
		String returnText = transformSPI.applyTransformText(input, inputTransform, transformVariables);
		cacheStatus = transformSPI.getCacheStatus();
		return returnText;
	}

	@Override
	public void applyTransformText(Document input, URL inputTransform,
			MediaType transformMediaType, Map<String, ?> transformVariables, Writer output)
			throws TransformerException {
		if (inputTransform == null) {
			throw new IllegalArgumentException("inputTransform required");
		}
		SPI transformSPI = getTransformerSPI( transformMediaType, inputTransform.getPath() );
		transformSPI.applyTransformText(input, inputTransform, transformVariables, output);
		cacheStatus = transformSPI.getCacheStatus();
	}
	
	@Override
	public CacheStatus getCacheStatus() {
		return cacheStatus;
	}
}
