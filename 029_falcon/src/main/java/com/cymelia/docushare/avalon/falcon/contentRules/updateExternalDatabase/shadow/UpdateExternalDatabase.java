/*
 * Runs the SQL of an "update external database" content-rule action. All settings are read under
 * /action/actionSettings/updateExternalDatabase. The SQL text must begin with insert or update;
 * anything else gets a 400 response. generateDatabaseElement copies the provider, URL, database
 * name, user and password into a database element. The connection registered for that provider
 * executes the statement, and the statement and connection are closed afterwards. The static
 * generateDatabaseElement is also called by TestExternalDatabaseConnection with a different
 * prefix.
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
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/contentRules/actions/updateExternalDatabase")
@Documentation("documentation.xml")
public class UpdateExternalDatabase extends ShadowResource {
    /**
     * Every database setting and the SQL are read beneath this path.
     */
    private static final String XPATH_ACTION_SETTINGS_PREFIX = "/action/actionSettings/updateExternalDatabase";
    private static final String XPATH_SQL = XPATH_ACTION_SETTINGS_PREFIX + "/databaseSQL";
    /**
     * Each suffix begins with a slash and is appended directly to a caller's prefix, so prefixes
     * are passed without a trailing slash.
     */
    private static final String XPATH_DATABASE_PROVIDER = "/provider";
    private static final String XPATH_DATABASE_URL = "/url";
    private static final String XPATH_DATABASE_NAME = "/database_name";
    private static final String XPATH_DATABASE_USER_NAME = "/user";
    private static final String XPATH_DATABASE_USER_PASSWORD = "/password";
    private final Map<String, ExternalDatabaseConnection> connections;
    
    private static Logger logger =
        Logger.getLogger("com.cymelia.docushare.avalon.falcon.contentRule.updateExternalDatabase.shadow.UpdateExternalDatabase");

    @Inject
    public UpdateExternalDatabase(Map<String, ExternalDatabaseConnection> connections) {
        this.connections = connections;
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        Document document = getValidatedEntityAsDocument(entity);
        String sqlString = JDOMUtil.selectElement(document, XPATH_SQL).getText();
        logger.debug("UpdateExternalDatabase.acceptRepresentation: sql query: "+sqlString);
        // The check uses the trimmed, lower-cased text, so "  UPDATE t SET x=1" passes and "delete
        // from t" is rejected. Only the start of the text is examined, and the original string is
        // what reaches executeUpdate.
        if (!sqlString.toLowerCase().trim().startsWith("insert") && 
        		!sqlString.toLowerCase().trim().startsWith("update")) {
        	logger.error("UpdateExternalDatabase.acceptRepresentation: not an insert or update query");
        	// Rejection happens before any connection is opened.
        	throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "Only insert or update query is allowed.");
        }
        Element databaseElement = generateDatabaseElement(document, XPATH_ACTION_SETTINGS_PREFIX);
        // Keep the password out of the log
        Element loggedElement = (Element) databaseElement.clone();
        loggedElement.removeChild("password");
        logger.debug("UpdateExternalDatabase.acceptRepresentation: database element: " +
        		JDOMUtil.jdomToString(loggedElement, true));
        Connection c = null;
        Statement s = null;
        try {
            // The provider text is trimmed before the map lookup, so surrounding whitespace in the
            // setting does not break the match.
            ExternalDatabaseConnection connectionGetter = connections.get(JDOMUtil.selectElement(databaseElement, "provider").getTextTrim());
            c = connectionGetter.getConnection(databaseElement);
            s = c.createStatement();
            // The row count is only logged; the response does not report it.
            int result = s.executeUpdate(sqlString);
            logger.debug("UpdateExternalDatabase.generateDatabaseElement: query executed. result "+result); 
        } catch (Exception e) {
            // SQL errors, lookup failures and connection failures all surface as a
            // ResourceException.
            throw new ResourceException(e);
        } finally {
            // The statement is closed before its connection, and each is closed only if it was
            // created.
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
        // Success returns an empty body with the resource's default status.
        return new EmptyRepresentation();
    }

    /**
     * Builds <database> with provider, url, database_name, user and password children in that
     * order. Each child's text is copied untrimmed from the element at prefix plus suffix. Callers
     * look up children by these names, for example "provider" for the connection map and
     * "password" when stripping logs.
     */
    public static Element generateDatabaseElement(Document document, String XPATH_PREFIX) {
        Element databaseElement = new Element("database");
        Element providerElement = new Element("provider");
        Element urlElement = new Element("url");
        Element databaseNameElement = new Element("database_name");
        Element userElement = new Element("user");
        Element pwdElement = new Element("password");
        // With XPATH_ACTION_SETTINGS_PREFIX this reads
        // /action/actionSettings/updateExternalDatabase/provider.
        String databaseProvider = JDOMUtil.selectElement(document, XPATH_PREFIX + XPATH_DATABASE_PROVIDER).getText();
        logger.debug("UpdateExternalDatabase.generateDatabaseElement: database provider: " + databaseProvider);
        providerElement.addContent(databaseProvider);
        urlElement.addContent(JDOMUtil.selectElement(document, XPATH_PREFIX + XPATH_DATABASE_URL).getText());
        databaseNameElement.addContent(JDOMUtil.selectElement(document, XPATH_PREFIX + XPATH_DATABASE_NAME).getText());
        userElement.addContent(JDOMUtil.selectElement(document, XPATH_PREFIX + XPATH_DATABASE_USER_NAME).getText());
        pwdElement.addContent(JDOMUtil.selectElement(document, XPATH_PREFIX + XPATH_DATABASE_USER_PASSWORD).getText());
        databaseElement.addContent(providerElement).addContent(urlElement).addContent(databaseNameElement)
          .addContent(userElement).addContent(pwdElement);
        return databaseElement;
    }
}
