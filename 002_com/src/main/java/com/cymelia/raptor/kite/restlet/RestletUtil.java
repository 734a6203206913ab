/*
 * Static helpers for converting between Restlet representations, JDOM documents and text, plus
 * media-type checks and {name} template expansion. toJDomDocument is the parser used for every
 * reply in ResourceAccess. Stream and parse failures are logged and rethrown as ResourceException.
 * The class is abstract and has only static members, so it is used without instances.
 */
package com.cymelia.raptor.kite.restlet;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.JDomRepresentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.util.Resolver;

/*
 * Restlet utilities.
 */
public abstract class RestletUtil {
    private static final Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");

    /**
     * Utility method to construct JDOM Document presentation from Representation.
     * @param input the Representation
     * @return the Document
     * @throws ResourceException on error
     */
    public static Document toJDomDocument(Representation input) throws ResourceException {
        Document result = null;
        try {
            InputStream is = input.getStream();
            // A representation with no stream, such as an empty body, gives null rather than an
            // empty document.
            if (is != null) {
                result = JDOMUtil.jdomParse(is);
            }
            return result;
        } catch (JDOMException e) {
            logger.error("Cannot create document: " + e);
            throw new ResourceException(e);
        } catch (IOException e) {
            logger.error("Cannot create document: " + e);
            throw new ResourceException(e);
        }
    }

    /**
     * Utility method to construct Representation using JDOM Document representation as content.
     * @param input the input Representation
     * @return the Representation
     * @throws ResourceException on error
     */
    public static Representation toJdomRepresentation(Representation input) throws ResourceException {
        // Parses and then re-wraps the content as application/xml, which consumes the input's
        // stream; a null Document from an empty body is wrapped as it is.
        return new JDomRepresentation(MediaType.APPLICATION_XML, toJDomDocument(input));
    }

    /**
     * Utility method to create String representation of document.
     * @param input the Representation 
     * @return String version of Representation contents
     * @throws ResourceException on error
     */
    public static String toString(Representation input) throws ResourceException {
        String result = null;
        try {
            InputStream is = input.getStream();
            if (is != null) {
                // Bytes are decoded with the platform default charset, and readLine strips line
                // terminators, so lines are joined with no separator: a body of 'a', newline, 'b'
                // comes back as 'ab'.
                BufferedReader b = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();

                String s = null;

                while (true) {
                    s = b.readLine();
                    if (s == null)
                        break;
                    else {
                        sb.append(s);
                    }
                }
                // Closing the reader also closes the representation's stream.
                b.close();
                result = sb.toString();
            }
        } catch (IOException e) {
            logger.error("Cannot read representation: " + e);
            throw new ResourceException(e);
        }
        return result;
    }



    // Replaces {name} placeholders with the resolver's values; unknown ones become "#unresolved#".
    public static String getVariableValue(String input, Resolver<String> resolver) {
        logger.debug("getVariableValue " + input);

        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile("\\{([^}]+)\\}");
        Matcher m = p.matcher(input);

        while (m.find()) {
            String variable = m.group(1);
            String value = resolver.resolve(variable);
            if (value != null) {
                // Quoting keeps '$' and backslashes in a value from being read as group
                // references. Example: with id resolving to 42 and name to null,
                // '/items/{id}/{name}' becomes '/items/42/#unresolved#'.
                String repString = Matcher.quoteReplacement(value);
                m.appendReplacement(sb, repString);
            } else {
                m.appendReplacement(sb, "#unresolved#");
            }
        }
        m.appendTail(sb);
        String result = sb.toString();
        logger.debug("Result " + result);
        return result;
    }

    public static boolean isXMLCompatible(MediaType mediaType) {
        return mediaType != null
                && (mediaType.isCompatible(MediaType.APPLICATION_ALL_XML)
                        || mediaType.isCompatible(MediaType.TEXT_XML));
    }

    public static boolean isHTML(MediaType mediaType) {
        return mediaType != null && mediaType.isCompatible(MediaType.TEXT_HTML);
    }

}
