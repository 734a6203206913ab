package com.cymelia.docushare.avalon.elfbase.externalDatabase.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.ExternalDatabaseConnection;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * <p>
 * This class returns the list of external databases.
 * A result set is returned with list of external database drivers.
 *
 */
@BaseRoute("/shadow")
@Path("/falcon/externalDatabase/databaseNames")
@Documentation("documentation.xml")
public class ShadowExternalDatabaseList extends ShadowResource {

    /**
     * Not read by any method in this class.
     */
    private final ShadowAccess shadowAccess;
    private final Map<String, ExternalDatabaseConnection> connections;
    private static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");

    @Inject
    public ShadowExternalDatabaseList(ShadowAccess shadowAccess, Map<String, ExternalDatabaseConnection> connections) {
        this.shadowAccess = shadowAccess;
        this.connections = connections;
    }

    /**
     * This method returns XML Representation of External Database Connections
     *
     * @return Representation to the GET request of this multi-part bindings to external databases
     * @throws ResourceException
     */
    @Get("xml")
    public Representation represent() throws ResourceException {
        // create empty document
        Document dbList = new Document(new Element("found"));
        try {
            // get root element
            Element rootElement = dbList.getRootElement();

            // add object list
            Element objectsElement = new Element("externalDatabases");
            rootElement.addContent(objectsElement);

            // fill object list
            for (Map.Entry<String, ExternalDatabaseConnection> connection : connections.entrySet()) {
                // Keys are the MapBinder names, such as "SQLServer", "postgresql" and "Oracle";
                // the same key is used as the name attribute and the message key.
                String key = connection.getKey().toString();
                Element objectElement = new Element("database");
                objectElement.setAttribute("name", key);
                // Each connection supplies its own label; a failure in the lookup is wrapped into
                // the ResourceException below.
                objectElement.setAttribute("label", connection.getValue().getMessage(key));
                objectsElement.addContent(objectElement);
            }

        } catch (Exception e) {
            // Any failure while building the list becomes a ResourceException, so no partial
            // document is returned.
            throw new ResourceException(e);
        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, dbList);
    }
}
