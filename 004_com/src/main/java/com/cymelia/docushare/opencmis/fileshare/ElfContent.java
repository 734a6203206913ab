/*
 * Creates a new content item on the server and returns the reference the server assigns to it.
 * post drives the sequence: getContentCreateXml builds a "<content><create/></content>" element,
 * elementToString serialises it, and submitPost sends it to "elf/content" under the shadow path.
 * submitPost then parses the reply with external entities disabled, and an XPath lookup pulls the
 * "ref" attribute from /content/data. The server URL is taken from the session passed to the
 * constructor, so that session must have a server attached before post is called.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ElfContent {
    private final Logger log = LoggerFactory.getLogger(getClass().getName());

    // Configuration
    private boolean _responseLogging = false;

    private DSSession _session;
    /**
     * Relative path placed between the server URL and "elf/content"; it carries its own trailing
     * slash.
     */
    private String _shadowpath = "2008/shadow/";

    public ElfContent(DSSession dsSession) {
        _session = dsSession;
    }

	public String post() throws DSAuthorizationException, DSInvalidLicenseException, DSException {
		Document responseDoc = submitPost();

		Element root = responseDoc.getDocumentElement();

        // When _responseLogging is set, the whole parsed reply is written to the debug log before
        // it is inspected.
        if (_responseLogging) {
            logNodeContents(responseDoc);
        }

        // Configure XPath
        XPathFactory xpf = XPathFactory.newInstance();
        XPath xpath = xpf.newXPath();
        
        String target = null;

        try {
            // A string-valued XPath lookup returns "" rather than null when the reply has no
            // /content/data/@ref, so a missing reference reaches the caller as an empty string.
            target = xpath.evaluate("/content/data/@ref", root);
        } catch (XPathExpressionException e) {
            throw (new DSException("Unable to parse /elf/content response"));
        }

        return target;
	}

    /**
     * Omitting the XML declaration makes the request body just the element markup, e.g.
     * "<content><create/></content>".
     */
    private String elementToString(Element root) throws DSException {
        // Serialize the element
        StringWriter buffer = new StringWriter();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(root), new StreamResult(buffer));
        } catch (TransformerConfigurationException e) {
            /* Unrecoverable processing error. */
            throw (new DSException("TransformerConfigurationException"));
        } catch (TransformerException e) {
            /* Unrecoverable processing error. */
            throw (new DSException("TransformerException"));
        }
        return buffer.toString();
    }



	private Element getContentCreateXml() throws DSException {
        DocumentBuilderFactory dbf;
        DocumentBuilder docBuilder;
        Document document;
       
		// Obtain DocumentBuilder
        try {
            dbf = DocumentBuilderFactory.newInstance();
            docBuilder = dbf.newDocumentBuilder();
            document = docBuilder.newDocument();
        } catch (ParserConfigurationException e) {
            // Parser configuration failure is reported as a DSException, so callers see only the
            // DS exception types.
            throw(new DSException("internal error: ParserConfigurationException"));
        }
		// Build the <content><create/></content> request
		Element rootElement = document.createElement("content");
		Element createElement = document.createElement("create");
        // The root element stays detached from its document; DOMSource serialises a detached
        // element directly.
        rootElement.appendChild(createElement);
        return rootElement;
	}

    /**
     Send HTTP post request to create content through elf/content

     @return
            org.w3c.dom.Document that contains the elf/content response
     @throws
            DSAuthorizationException if the request failed authentication
            DSInvalidLicenseException is the request failed authorization
            DSException if there was some other kind of failure.
     */
    private Document submitPost() throws DSAuthorizationException, DSInvalidLicenseException, DSException {
        Document responseDoc;
        Representation entity = null;
        try {
            String serverURL = _session.getServer().getServerURL();
            if(!serverURL.endsWith("/")) {
                serverURL = serverURL + "/";
            }
            String requestURL = serverURL + _shadowpath + "elf/content";
            ClientResource resource = new ClientResource(requestURL);
			Element contentCreateXml = getContentCreateXml();
			Representation repr = new StringRepresentation(elementToString(contentCreateXml),MediaType.APPLICATION_XML);
            entity = resource.post(repr);
        } catch (ResourceException e) {
            Status status = e.getStatus();
            // The HTTP status is mapped to DS exceptions: 401 gives DSAuthorizationException, 403
            // or 402 gives DSInvalidLicenseException, and any other status gives a numeric
            // DSException.
            if (status == Status.CLIENT_ERROR_UNAUTHORIZED) {
                throw (new DSAuthorizationException(""));
            } else if (status == Status.CLIENT_ERROR_FORBIDDEN || status == Status.CLIENT_ERROR_PAYMENT_REQUIRED) {
                throw (new DSInvalidLicenseException(""));
            } else {
                throw (new DSException(28));
            }
        }

        // Parse the HTTP response back into a DOM document
        try {
            // Any exception while reading or parsing the reply is turned into a single
            // DSException, so no parser exception reaches the caller.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities in the response
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			InputSource src = new InputSource( new StringReader(entity.getText()) );
			responseDoc = docBuilder.parse(src);
		} catch (Exception e) {
            throw(new DSException("Unable to parse FALCON/SEARCH/SPARQL representation"));
        }

        return responseDoc;
    }


    /**
     Logs a DOM Node's contents.

     @param node is an org.w3c.dom.Node to output
     */
    private void logNodeContents(Node node) {
        String xmlString = null;

        // use a stream transform
        TransformerFactory factory = TransformerFactory.newInstance();
        // Serialisation errors are swallowed and leave xmlString null, in which case nothing is
        // logged.
        try {
            Transformer tf = factory.newTransformer();
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(node);
            tf.transform(source, result);
            xmlString = sw.toString();
        } catch (TransformerConfigurationException e) {
        } catch (TransformerException e) {
        }

        // output the xml string
        if (log.isDebugEnabled() && xmlString != null) {
            log.debug(xmlString);
        }
    }
}
