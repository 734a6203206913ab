/*
 * Gives a RELAX NG compact schema, read through the shadow resources, either as its text or
 * translated by Trang into RNG or XSD and returned as a JDOM Document. getRnc only resolves the
 * resource and wraps it. getRng and getXsd both go through translate, which loads the main schema
 * and its includes with ShadowResolver. It then writes each translated document into a
 * MemoryOutputDirectory keyed by source URI and parses the one for the main schema. Each call
 * builds its own Errors and output directory and takes a resolver from the provider, so calls
 * share no state.
 */
package com.cymelia.docushare.shadow.transforms.trang;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.thaiopensource.relaxng.edit.SchemaCollection;
import com.thaiopensource.relaxng.input.InputFailedException;
import com.thaiopensource.relaxng.input.parse.compact.CompactParseInputFormat;
import com.thaiopensource.relaxng.output.OutputDirectory;
import com.thaiopensource.relaxng.output.OutputFailedException;
import com.thaiopensource.relaxng.output.OutputFormat;
import com.thaiopensource.relaxng.output.rng.RngOutputFormat;
import com.thaiopensource.relaxng.output.xsd.XsdOutputFormat;
import com.thaiopensource.relaxng.translate.util.InvalidParamsException;
import com.thaiopensource.resolver.Identifier;
import com.thaiopensource.resolver.Input;
import com.thaiopensource.resolver.Resolver;
import com.thaiopensource.resolver.ResolverException;
import com.thaiopensource.resolver.xml.sax.SAX;
import com.thaiopensource.resolver.xml.transform.Transform;
import com.thaiopensource.xml.out.CharRepertoire;
import com.cymelia.docushare.shadow.resource.ResourceAccessURIResolver;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads a RELAX NG compact (RNC) schema resource, such as /asset/application/path.rnc, through
 * the shadow resources, and gives it as it is, or translated (by Trang) into RELAX NG XML
 * syntax (RNG) or into W3C XML Schema (XSD). Schemas that the main schema includes are
 * referred to in the translation by the same path with the extension of the output.
 */
public class TransformSchema {

    /**
     * The output streams always use this encoding, whatever encoding Trang asks for in open.
     */
    private static final String ENCODING = "UTF-8";
    private static final String RNG = "rng";
    private static final String XSD = "xsd";

    private final Provider<ResourceAccessURIResolver> resourceAccessURIResolverProvider;

    @Inject
    public TransformSchema(Provider<ResourceAccessURIResolver> resourceAccessURIResolverProvider) {
        this.resourceAccessURIResolverProvider = resourceAccessURIResolverProvider;
    }

    /**
     * @return the RNC schema text
     */
    public InputSource getRnc(URI schemaURI) throws TransformerException {
        // A null result means the resource does not exist, so it is reported as a
        // TransformerException rather than returned.
        Source source = resourceAccessURIResolverProvider.get().resolve(schemaURI.toString(), null, true);
        if (source == null) {
            throw new TransformerException("Unable to find the schema " + schemaURI);
        }
        return SAXSource.sourceToInputSource(source);
    }

    /**
     * @return the schema in RELAX NG XML syntax
     */
    public Document getRng(URI schemaURI) throws TransformerException {
        return translate(schemaURI, new RngOutputFormat(), RNG);
    }

    /**
     * @return the schema as a W3C XML Schema
     */
    public Document getXsd(URI schemaURI) throws TransformerException {
        return translate(schemaURI, new XsdOutputFormat(), XSD);
    }

    /**
     * outputType serves both as the extension of the translated documents and as the extension
     * Trang is given when loading the input.
     */
    private Document translate(URI schemaURI, OutputFormat outputFormat, String outputType)
            throws TransformerException {
        Errors errors = new Errors();
        // Trang writes one document per schema, the main one and each one it includes, so all of
        // them are kept here.
        MemoryOutputDirectory output = new MemoryOutputDirectory(outputType);
        try {
            // The empty parameter arrays request Trang's default options; the ShadowResolver makes
            // includes resolve through the shadow resources too.
            SchemaCollection schemas = new CompactParseInputFormat().load(schemaURI.toString(), new String[0],
                    outputType, errors, new ShadowResolver(resourceAccessURIResolverProvider.get()));
            outputFormat.output(schemas, output, new String[0], "rnc", errors);
            // Only the main schema's translation is returned; the translated includes are reached
            // through the relative paths that reference() writes into it.
            String main = output.getText(schemas.getMainUri());
            if (main == null) {
                throw new TransformerException("No translation of the schema " + schemaURI);
            }
            return JDOMUtil.jdomParse(main);
        } catch (InputFailedException | OutputFailedException e) {
            // Input and output failures attach the messages Errors gathered, one per line as
            // "message (systemId line:column)", since these exceptions alone do not say what went
            // wrong in the schema.
            throw new TransformerException("Unable to translate the schema " + schemaURI + ": " + errors, e);
        } catch (InvalidParamsException | IOException | SAXException | JDOMException e) {
            throw new TransformerException("Unable to translate the schema " + schemaURI, e);
        }
    }

    /**
     * Reads the schemas through the shadow resources: the main schema, which Trang only opens,
     * and those it includes, which Trang resolves against the one including them.
     */
    private static final class ShadowResolver implements Resolver {
        private final ResourceAccessURIResolver uriResolver;
        private final Resolver resolver;

        ShadowResolver(ResourceAccessURIResolver uriResolver) {
            this.uriResolver = uriResolver;
            // Trang's resolver built on the URI resolver; resolve() delegates to it to work out
            // the URI of each include against the schema that includes it.
            this.resolver = Transform.createResolver(uriResolver);
        }

        public void resolve(Identifier id, Input input) throws IOException, ResolverException {
            resolver.resolve(id, input);
        }

        public void open(Input input) throws IOException, ResolverException {
            // An input that is already open keeps its stream, so the resource is not fetched a
            // second time.
            if (input.isOpen()) {
                return;
            }
            try {
                Source source = uriResolver.resolve(input.getUri(), null, true);
                if (source == null) {
                    throw new ResolverException("Unable to find the schema " + input.getUri());
                }
                SAX.setInput(input, SAXSource.sourceToInputSource(source));
            } catch (TransformerException e) {
                // Trang's resolver interface only allows IOException and ResolverException, so
                // resolution failures are wrapped here.
                throw new ResolverException(e);
            }
        }
    }

    /** Collects the problems Trang reports. */
    private static final class Errors implements ErrorHandler {
        private final StringBuilder messages = new StringBuilder();

        /**
         * Warnings are dropped; only errors and fatal errors end up in the failure message.
         */
        public void warning(SAXParseException e) {
        }

        public void error(SAXParseException e) {
            add(e);
        }

        public void fatalError(SAXParseException e) {
            add(e);
        }

        private void add(SAXParseException e) {
            messages.append(e.getMessage()).append(" (").append(e.getSystemId()).append(' ')
                    .append(e.getLineNumber()).append(':').append(e.getColumnNumber()).append(")\n");
        }

        @Override
        public String toString() {
            return messages.toString();
        }
    }

    /** Keeps the translated schema documents in memory, by the URI of their source. */
    private static final class MemoryOutputDirectory implements OutputDirectory {
        private final String extension;
        private final Map<String, StringWriter> outputs = new HashMap<String, StringWriter>();
        /**
         * Starts at 2 and changes only when Trang calls setIndent.
         */
        private int indent = 2;

        MemoryOutputDirectory(String extension) {
            this.extension = extension;
        }

        String getText(String sourceUri) {
            StringWriter writer = outputs.get(sourceUri);
            return (writer == null) ? null : writer.toString();
        }

        public Stream open(String sourceUri, String encoding) throws IOException {
            StringWriter writer = new StringWriter();
            // A second open for the same source URI replaces the earlier writer, so only the last
            // output for that URI is kept.
            outputs.put(sourceUri, writer);
            return new Stream(writer, ENCODING, CharRepertoire.getInstance(ENCODING));
        }

        /** The path of the translated schema, relative to the one that refers to it. */
        public String reference(String fromSourceUri, String toSourceUri) {
            // For example, from /asset/app/main.rnc to /asset/app/common/types.rnc with extension
            // xsd: the target is /asset/app/common/types.xsd, the base directory is /asset/app/,
            // and the result is common/types.xsd.
            String target = changeExtension(toSourceUri);
            try {
                // URI.relativize returns the target unchanged when the base directory is not a
                // prefix of it, so a schema in another directory gets its full path.
                return new URI(fromSourceUri).resolve(".").relativize(new URI(target)).toString();
            } catch (Exception e) {
                // A source URI that is not a valid URI falls back to the target with its extension
                // already changed.
                return target;
            }
        }

        private String changeExtension(String uri) {
            int slash = uri.lastIndexOf('/');
            int dot = uri.lastIndexOf('.');
            // Only a dot after the last slash starts an extension: /a.b/schema becomes
            // /a.b/schema.xsd, while /a/types.rnc becomes /a/types.xsd.
            return ((dot > slash) ? uri.substring(0, dot) : uri) + "." + extension;
        }

        public String getLineSeparator() {
            return "\n";
        }

        public int getLineLength() {
            return 72;
        }

        public int getIndent() {
            return indent;
        }

        public void setIndent(int indent) {
            this.indent = indent;
        }

        public void setEncoding(String encoding) {
            // The documents are kept as text and parsed again, so they are always UTF-8.
        }
    }
}
