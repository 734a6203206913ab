/*
 * Entry point for applying transforms: callers pass a JDOM document, a stylesheet URL, an optional
 * media type and optional variables, and receive a document or a string, or have the output
 * written to a Writer; getCacheStatus then reports on the transform applied.
 */
package com.cymelia.docushare.pipeline.transforms;

import com.cymelia.docushare.pipeline.restlet.CacheStatus;

import java.io.Writer;
import java.net.URL;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.restlet.data.MediaType;

public interface TransformUtil {

    Document applyTransform(Document input, URL inputTransform,
            MediaType transformMediaType) throws TransformerException;

    Document applyTransform(Document input, URL inputTransform,
            MediaType transformMediaType, Map<String, ?> transformVariables)
            throws TransformerException;

    String applyTransformText(Document input, URL inputTransform,
            MediaType transformMediaType, Map<String, ?> transformVariables)
            throws TransformerException;

    void applyTransformText(Document input, URL inputTransform,
            MediaType transformMediaType, Map<String, ?> transformVariables,
            Writer output) throws TransformerException;

	CacheStatus getCacheStatus();
}
