/*
 * Renders a JDOM document to HTML by running it through the XSLTForms stylesheet on the server.
 * Construction only stores the document and its collaborators. write first inserts the
 * controller's processing instructions at the head of the document. It then resolves the
 * stylesheet URL through a protocol handler, applies the transform with the controller's
 * parameters, and records the timing in Statistics.
 */
package com.cymelia.docushare.spyglass.xsltforms;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.pipeline.transforms.TransformConstants;
import com.cymelia.docushare.pipeline.transforms.TransformUtil;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.restlet.Statistics;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.OutputRepresentation;
import org.restlet.resource.ResourceException;

public class XFormsHTMLRepresentation extends OutputRepresentation {
	
	private final Document document;

	private final XSLTFormsController xsltFormsController;

	private final Map<String, URLStreamHandler> protocolHandlers;
	
	private final Paths paths;
	
	private final TransformUtil transformUtil;

	private final Statistics statistics;

	/**
	 * The assisted factory supplies the document; the injector supplies the other arguments.
	 */
	@Inject
	public XFormsHTMLRepresentation(@Assisted Document document,
			XSLTFormsController xsltFormsController, TransformUtil transformUtil,
			Map<String, URLStreamHandler> protocolHandlers,
			Paths paths, Statistics statistics) {
		super(MediaType.TEXT_HTML);
		this.document = document;
		this.xsltFormsController = xsltFormsController;
		this.protocolHandlers = protocolHandlers;
		this.paths = paths;
		this.transformUtil = transformUtil;
		this.statistics = statistics;
	}

	/**
	 * Writes the representation of this object to a byte stream.
	 * @param outputStream
	 *            The output stream.
	 */
	@Override
	public void write(OutputStream outputStream) throws IOException {
		try {
			// Index 0 puts the instructions ahead of the root element, and the passed-in document
			// itself is modified.
			document.addContent(0, this.xsltFormsController.setupXSLTFormsProcessing());
	
			String spyglassURI = paths.getShadowProtocol();
			// The handler map is keyed by the protocol string minus its last character, so a
			// protocol value of abc: looks up abc. That handler goes into the URL constructor so
			// the custom scheme resolves; with no handler, java.net.URL rejects an unknown
			// protocol with MalformedURLException.
			URLStreamHandler spyglass = protocolHandlers
					.get(spyglassURI.substring(0, spyglassURI.length() - 1));
			long start = System.currentTimeMillis();
			statistics.startTransform("/asset/spyglass.xsltforms/xsltforms.xsl");
			// Output goes through an OutputStreamWriter on the given stream; its encoding is
			// UTF-8, matching getCharacterSet.
			transformUtil.applyTransformText(document, new URL(null, String.format(
					"%s/asset/spyglass.xsltforms/xsltforms.xsl", spyglassURI),
					spyglass), TransformConstants.APPLICATION_XSLT_XML,
					xsltFormsController.setupXSLTFormsTransform(), new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
			statistics.finishTransform("/asset/spyglass.xsltforms/xsltforms.xsl", System
					.currentTimeMillis() - start);
		} catch (MalformedURLException | TransformerException e) {
			// URL and transform failures reach Restlet as a ResourceException.
			throw new ResourceException(e);
		}
		
	}

	@Override
	public CharacterSet getCharacterSet() {
		return CharacterSet.UTF_8;
	}

	/**
	 * Identity-based hashCode and equals.
	 */
	@Override
	public int hashCode() {
		// Two representations are equal only when they are the same object.
		return System.identityHashCode(this);
	}

	@Override
	public boolean equals(Object o) {
		return this == o;
	}
}
