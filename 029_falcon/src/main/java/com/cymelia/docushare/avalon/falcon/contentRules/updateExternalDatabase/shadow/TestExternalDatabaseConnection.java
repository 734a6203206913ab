/*
 * Tests whether an external database can be reached from the settings posted to it. The root
 * element name of the body is used as the path prefix for
 * UpdateExternalDatabase.generateDatabaseElement, which builds a database element. The
 * ExternalDatabaseConnection registered under that element's provider text opens the connection.
 * The response is <data><result>true</result></data> when a connection is returned and "false"
 * when none is. Any exception becomes a ResourceException, and the connection is closed in the
 * finally block either way.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.updateExternalDatabase.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.ExternalDatabaseConnection;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/externalDatabase/testConnection")
@Documentation("documentation.xml")
public class TestExternalDatabaseConnection extends ShadowResource{
    private final Map<String, ExternalDatabaseConnection> connections;
    
    /**
     * This uses the same category string as UpdateExternalDatabase's logger, so both resources log
     * through one logger.
     */
    private static Logger logger =
        Logger.getLogger("com.cymelia.docushare.avalon.falcon.contentRule.updateExternalDatabase.shadow.UpdateExternalDatabase");

    @Inject
    public TestExternalDatabaseConnection(Map<String, ExternalDatabaseConnection> connections) {
        this.connections = connections;
    }

    @SuppressWarnings("boxing")
	@Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        Document document = getValidatedEntityAsDocument(entity);
        logger.debug("TestExternalDatabaseConnection.acceptRepresentation root element is "+document.getRootElement().getName());
        // With a root named "settings", generateDatabaseElement reads "settings/provider",
        // "settings/url" and so on.
        String XPATH_PREFIX = document.getRootElement().getName();
        Element databaseElement = UpdateExternalDatabase.generateDatabaseElement(document, XPATH_PREFIX);
        // Keep the password out of the log
        Element loggedElement = (Element) databaseElement.clone();
        loggedElement.removeChild("password");
        logger.debug("TestExternalDatabaseConnection.acceptRepresentation: database element: " +
        		JDOMUtil.jdomToString(loggedElement, true));
        Connection c = null;
        Statement s = null;
        try {
        	// A provider name with no registered connection makes connectionGetter null; the
        	// following call then throws, and the catch turns that into a ResourceException.
        	ExternalDatabaseConnection connectionGetter = connections.get(JDOMUtil.selectElement(databaseElement, "provider").getTextTrim());
            c = connectionGetter.getConnection(databaseElement);
            // A null connection falls through to the "false" response after the finally block.
            if (c != null) {
            	// Returning here still runs the finally block, which closes the connection.
            	return createJDOMRepresentation(MediaType.APPLICATION_XML, 
    					new Document(new Element("data").addContent(new Element("result").addContent("true"))));
            }
        } catch (Exception e) {
            throw new ResourceException(e);
        } finally {
            // Close failures are swallowed so they do not replace the response or the exception
            // already in flight.
            try {
                if (s != null) {
					s.close();
				}
				if (c != null) {
					c.close();
				}
            } catch (SQLException e) {
            	// Ignore
            }
        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, 
				new Document(new Element("data").addContent(new Element("result").addContent("false"))));
    }
}
