package com.cymelia.raptor.kite.transform;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.InputStream;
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
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.s9api.XsltTransformer;

import org.jdom.Document;
import org.jdom.input.SAXHandler;
import org.restlet.resource.ResourceException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class TransformXSLT extends Transformer {

	public TransformXSLT(InputStream input, URL transform, Map<String, ?> variables) {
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
			// Disabling external general and parameter entities stops the input parser from
			// loading files or URLs named in its DTD.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Source xmlSource = new SAXSource(xmlReader, new InputSource(this.input));

			XMLReader xsltReader = XMLReaderFactory.createXMLReader();

			// The stylesheet stream is closed by try-with-resources after compiling and
			// transforming.
			try (InputStream xsltStream = transform.openStream()) {
				Source xsltSource = new SAXSource(xsltReader, new InputSource(xsltStream));

				// A new Processor, without licensed features, and a fresh stylesheet compile are
				// made on every call; nothing is cached.
				Processor processor = new Processor(false);
				XsltCompiler xsltCompiler = processor.newXsltCompiler();
				XsltExecutable xslt = xsltCompiler.compile(xsltSource);

				XsltTransformer xsltTransformer = xslt.load();
				xsltTransformer.setSource(xmlSource);

				// configure variables
				for (Map.Entry<String, ?> entry : variables.entrySet()) {
					String name = entry.getKey();
					// setParameter binds a global xsl:param of that name; an unsupported value
					// type throws IllegalArgumentException, which is not caught here.
					xsltTransformer.setParameter(new QName(name), getVariableValue(name));
				}

				// configure output
				xsltTransformer.setDestination(saxDestination);

				// perform the transformation
				xsltTransformer.transform();
				// Reached only after the transform completes; any caught exception leaves result
				// null.
				result = saxHandler.getDocument();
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
			// Creating the FileOutputStream creates or truncates the file before the transform
			// runs, so a failed transform leaves an empty file and returns false.
			try (BufferedWriter out = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(filename), StandardCharsets.UTF_8))) {
				logger.info("Begin transform to file: " + filename);
				String content = this.toStringBuffer().toString();
				out.write(content);
				out.flush();
				// True only when at least one character was written.
				result = content.length() > 0;
				logger.info("End transform to file: " + filename);
			}
		} catch (IOException e) {
			logger.error(e);
		}

		return result;
	}

	@Override
	public StringBuffer toStringBuffer() {

		// Starts empty so a failure yields an empty buffer rather than null.
		StringBuffer result = new StringBuffer();

		try {
			logger.info("Begin XSLT transform");
			try (StringWriter stringWriter = new StringWriter()) {
				Serializer serializer = new Serializer(stringWriter);

				// create Content Source from input stream
				XMLReader xmlReader = XMLReaderFactory.createXMLReader();
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Source xmlSource = new SAXSource(xmlReader, new InputSource(this.input));

				XMLReader xsltReader = XMLReaderFactory.createXMLReader();

				try (InputStream xsltStream = transform.openStream()) {
					Source xsltSource = new SAXSource(xsltReader, new InputSource(xsltStream));

					logger.info("Create the transformer");
					Processor processor = new Processor(false);
					XsltCompiler xsltCompiler = processor.newXsltCompiler();
					XsltExecutable xslt = xsltCompiler.compile(xsltSource);

					XsltTransformer xsltTransformer = xslt.load();
					xsltTransformer.setSource(xmlSource);

					// configure variables
					logger.info("Add variables");
					for (Map.Entry<String, ?> entry : variables.entrySet()) {
						String name = entry.getKey();
						xsltTransformer.setParameter(new QName(name), getVariableValue(name));
					}

					// configure output
					logger.info("Configure output");
					xsltTransformer.setDestination(serializer);

					// perform the transformation
					logger.info("Do transform");
					xsltTransformer.transform();
					// getBuffer returns the StringWriter's own buffer, still valid after close
					// because closing a StringWriter has no effect.
					result = stringWriter.getBuffer();
				}
			}
		} catch (SAXException | SaxonApiException | IOException e) {
			logger.error(e);
		}

		// Logged on both the success and the failure path.
		logger.info("Done with transform");

		return result;
	}

	@Override
	public StringBuilder toStringBuilder() {
		// Copies the buffer's text; empty when the transform failed.
		return (new StringBuilder()).append(this.toStringBuffer());
	}
}
