/*
 * Contract for one transform engine: it applies the stylesheet at a URL, with optional variables,
 * to a JDOM document, yielding a document, a string or text written to a Writer, and exposes a
 * cache status that callers read afterwards.
 */
package com.cymelia.docushare.pipeline.transforms;

import com.cymelia.docushare.pipeline.restlet.CacheStatus;

import java.io.Writer;
import java.net.URL;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.jdom.Document;

public interface SPI {

    CacheStatus getCacheStatus();

    Document applyTransform(Document input, URL inputTransform, Map<String, ?> transformVariables) throws TransformerException;

    String applyTransformText(Document input, URL inputTransform, Map<String, ?> transformVariables) throws TransformerException;

    void applyTransformText(Document input, URL inputTransform, Map<String, ?> transformVariables, Writer output) throws TransformerException;

}
