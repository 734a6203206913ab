/*
 * Renders a text template stored next to the pipeline by replacing `${key}` placeholders with data
 * values, then swaps the rendered text into the current Stuple. handle reads the template name,
 * takes the media type from a mediatype child or asks MimeTyper to guess it from the name, and
 * opens the template relative to the pipeline directory. The text is decoded with the charset
 * named in the connection's Content-Type, or UTF-8 when none is found. Placeholder values come
 * from ExportElement plus the environment populator, and the result replaces the provider's Stuple
 * while keeping its status and caching fields. IOExceptions surface as WebSystemException.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.EnvironmentVariablePopulator;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.application.asset.MimeTyper;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.Tagger;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.StringRepresentation;

@PipelineScoped
public class StringTemplate implements TemplateHandler {

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
    private final Tagger tagger;
    private final EnvironmentVariablePopulator environmentVariablePopulator;
    private final MutableProvider<Stuple> stupleProvider;
    private final MimeTyper mimeTyper;
    /**
     * Builds the placeholder map from the template element and the pipeline; the map is then
     * extended with environment data before formatting.
     */
    private final ExportElement data;
    /**
     * Chars requested per read call in readFromStream; it sets the chunk size only and does not
     * change the text that is read.
     */
    private static final int BUFFER_LENGTH = 4096;
    /**
     * Used when the connection reports no Content-Type, or one without a usable charset value.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";

    @Inject
    protected StringTemplate(final EnvironmentVariablePopulator environmentVariablePopulator,
            final MutableProvider<Stuple> stupleProvider, final MimeTyper mimeTyper,
            final ExportElement data, final Tagger tagger) {
        this.tagger = tagger;
        this.environmentVariablePopulator = environmentVariablePopulator;
        this.stupleProvider = stupleProvider;
        this.mimeTyper = mimeTyper;
        this.data = data;
    }

    @Override
    public void handle(final Element templateElement, final PipelineOps pipeline) {
        try {
            // The current Stuple is captured before it is replaced, so its status, cache control
            // and max age can be copied into the new one.
            final Stuple stuple = stupleProvider.get();

            final String templateName = templateElement.getChild(PipelineConstants.TEMPLATE_NAME).getTextTrim();

            final Element mediatypeElement = templateElement.getChild(PipelineConstants.MEDIATYPE);
            // An explicit mediatype element takes priority over the guess made from the template
            // name.
            final String mediaType =
                    mediatypeElement != null ? mediatypeElement.getTextTrim() : guessContentType(templateName);
            if (mediaType != null && logger.isDebugEnabled()) {
                logger.debug("StringTemplate: mediaType is " + mediaType);
            }

            final URL pipelineDir = pipeline.getPipelineDir();

            // The template name is resolved as a URL relative to the pipeline directory.
            final URLConnection connection = new URL(pipelineDir, templateName).openConnection();

            // try-with-resources closes the template stream even when reading, formatting or
            // tagging throws.
            try (final InputStream is = connection.getInputStream()) {
                final String templateText = readFromStream(is, getEncoding(connection.getContentType()));
                if (logger.isDebugEnabled()) {
                    logger.debug("StringTemplate: encoding is " + connection.getContentType());
                }
                final Map<String, Object> templateData = data.getData(templateElement, pipeline);
                // Environment values go into the same map, so they can be used as placeholders
                // too.
                this.environmentVariablePopulator.addEnvironmentData(templateData);
                final String result = this.format(templateText, templateData);
                // The output is always declared as UTF-8, whatever charset the template was read
                // with.
                final StringRepresentation textRepresentation =
                        new StringRepresentation(result, MediaType.valueOf(mediaType), null, CharacterSet.UTF_8);
                // The tag is computed from the finished representation, so it reflects the
                // substituted content.
                textRepresentation.setTag(tagger.getTag(textRepresentation));
                // Later pipeline elements read the rendered text through this provider.
                stupleProvider.set(
                        new Stuple(textRepresentation, stuple.status, stuple.cacheControl, stuple.maxAge));
            }
        } catch (final IOException e) {
            // This also covers UnsupportedEncodingException from an unknown charset name, since it
            // is an IOException.
            throw new WebSystemException(e);
        }
    }

    /**
     * Substitutes every literal `${key}` for each map entry in turn, using the value's toString;
     * "Hi ${name}!" with name=Ann gives "Hi Ann!". Entries run in map iteration order, so a value
     * containing another entry's placeholder may be replaced by a later entry. An empty map
     * returns the text unchanged.
     */
    private String format(final String string, final Map<String, Object> parameters) {
        StringBuilder sb = new StringBuilder(string);
        for (final Map.Entry<String, Object> entry: parameters.entrySet()) {
            String key = "${" + entry.getKey() + "}";
            int index = 0;
            // The search resumes after each inserted value, so text inside a value is not
            // searched again for the same placeholder.
            while ((index = sb.indexOf(key, index)) != -1) {
                final String value = entry.getValue().toString();
                sb.replace(index, index + key.length(), value);
                // With `${a}` found at index 3 and value "xyz", the next search starts at 6.
                index += value.length();
            }
        }
        return sb.toString();
    }

    private String guessContentType(final String name) {
        return mimeTyper.getContentType(name, null);
    }

    /**
     * Reads until read reports end of stream (-1). The reader is not closed here; the caller's
     * try-with-resources closes the underlying stream.
     */
    private String readFromStream(final InputStream is, final String contentEncoding)
            throws UnsupportedEncodingException, IOException {
        final StringBuilder sb = new StringBuilder();
        final InputStreamReader reader = new InputStreamReader(is, contentEncoding);
        char[] buf = new char[BUFFER_LENGTH];
        int n;
        while ((n = reader.read(buf)) >= 0) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    /**
     * "text/plain; charset=ISO-8859-1" yields "ISO-8859-1", while "text/plain", an empty string or
     * null yields UTF-8.
     */
    private String getEncoding(final String contentTypeHeader) {
        if (contentTypeHeader == null || contentTypeHeader.length() == 0) {
            return DEFAULT_ENCODING;
        }
        final String charset = getEncodingString(contentTypeHeader);
        return charset != null && charset.length() != 0 ? charset : DEFAULT_ENCODING;
    }

    private String getEncodingString(final String contentTypeHeader) {
        // " text/html; charset= utf-8 " splits into two parts. In the second part, "=" is at index
        // 8 of 16 chars, so substring(9) trimmed gives "utf-8".
        final String[] parts = contentTypeHeader.split(";");
        for (int i = 0; i < parts.length; i++) {
            // The match is case-insensitive and can fall anywhere in a part. The first matching
            // part with a value wins.
            if (parts[i].length() > 0 && parts[i].toLowerCase().indexOf("charset") != -1) {
                int equalsIndex = parts[i].indexOf("=");
                // A part ending in "=" has no value, so it is skipped and the search goes on. Null
                // is returned when no part qualifies.
                if (equalsIndex != -1 && equalsIndex < parts[i].length() - 1) {
                    return parts[i].substring(equalsIndex + 1).trim();
                }
            }
        }
        return null;
    }
}
