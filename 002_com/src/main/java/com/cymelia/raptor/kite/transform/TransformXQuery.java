package com.cymelia.raptor.kite.transform;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SAXDestination;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XQueryExecutable;

import org.jdom.Document;
import org.jdom.input.SAXHandler;
import org.restlet.resource.ResourceException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class TransformXQuery extends Transformer {

	public TransformXQuery(InputStream input, URL transform, Map<String, ?> variables) {
		super(input, transform, variables);
	}

	@Override
	public Document toDocument() {

		Document result = null;

		try {
			SAXHandler saxHandler = new SAXHandler();
			SAXDestination saxDestination = new SAXDestination(saxHandler);

			// create Content Source from input stream
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			// Turning off external general and parameter entities stops the parser from loading
			// files or URLs named in the input's DTD.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Source xmlSource = new SAXSource(xmlReader, new InputSource(this.input));

			try (InputStream xqueryStream = transform.openStream()) {
				// A new Processor, without licensed features, and a fresh compile are made on
				// every call; nothing is cached between calls.
				Processor processor = new Processor(false);
				XQueryCompiler xqueryCompiler = processor.newXQueryCompiler();
				XQueryExecutable xquery = xqueryCompiler.compile(xqueryStream);

				XQueryEvaluator eval = xquery.load();
				eval.setSource(xmlSource);

				// configure variables
				for (Map.Entry<String, ?> entry : variables.entrySet()) {
					String name = entry.getKey();
					// Each value goes through getVariableValue, so an unsupported value type
					// throws IllegalArgumentException, which the catch below does not handle.
					eval.setExternalVariable(new QName(name), getVariableValue(name));
				}

				eval.setDestination(saxDestination);

				// perform the transformation
				eval.run();
				// Reached only when run finishes; any caught exception leaves result null.
				result = saxHandler.getDocument();
				saxHandler = null;
			}
		} catch (ResourceException | SAXException | SaxonApiException | IOException e) {
			logger.error(e);
		}

		return result;
	}

	@Override
	public boolean toFile(String filename) {
		boolean result = false;

		try {
			// Opening the FileOutputStream creates or truncates the file before the query runs, so
			// a failed query leaves an empty file and returns false; true means at least one
			// character was written.
			try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), StandardCharsets.UTF_8))) {
				String content = this.toStringBuffer().toString();
				out.write(content);
				out.flush();
				result = content.length() > 0;
			}
		} catch (IOException e) {
			logger.error(e);
		}

		return result;
	}

	@Override
	public StringBuffer toStringBuffer() {

		StringBuffer result = new StringBuffer();

		try {
			try (StringWriter stringWriter = new StringWriter()) {
				Serializer serializer = new Serializer(stringWriter);

				// create Content Source from input stream
				XMLReader xmlReader = XMLReaderFactory.createXMLReader();
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Source xmlSource = new SAXSource(xmlReader, new InputSource(this.input));

				try (InputStream xqueryStream = transform.openStream()) {
					Processor processor = new Processor(false);
					XQueryCompiler xqueryCompiler = processor.newXQueryCompiler();
					XQueryExecutable xquery = xqueryCompiler.compile(xqueryStream);

					XQueryEvaluator eval = xquery.load();
					eval.setSource(xmlSource);

					// configure variables
					for (Map.Entry<String, ?> entry : variables.entrySet()) {
						String name = entry.getKey();
						eval.setExternalVariable(new QName(name), getVariableValue(name));
					}

					eval.setDestination(serializer);

					// perform the transformation
					eval.run();
					// getBuffer hands back the writer's own buffer; closing a StringWriter has no
					// effect, so the buffer stays valid after the try block.
					result = stringWriter.getBuffer();
				}
			}
		} catch (ResourceException | SAXException | SaxonApiException | IOException e) {
			logger.error(e);
		}

		return result;
	}

	@Override
	public StringBuilder toStringBuilder() {
		// Copies the buffer's text; when the query fails this is an empty builder.
		return (new StringBuilder()).append(this.toStringBuffer());
	}
}
