package com.cymelia.docushare.avalon.elfbase.object.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.ExternalDatabaseConnection;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * A resource that implements a simple client for a specific DB query involving a specified
 * external database.
 *
 */
@BaseRoute("/shadow")
@Path("/elf/dependentProperties/{name}")
@Documentation("documentation.xml")
public class DependentPropertiesResource extends ShadowResource {
    /**
     * This is shared with the other resources under the same logger name.
     */
    private static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");

    private static final String DEPENDENT_PROPERTIES_PREFERENCE_RESOURCE = "/elf/preferences/elfbase.object/dependentProperties/site";

    private static final String PROPERTY_ELEMENT_FORMAT = "/preferences/properties/property[@name='%s']";
    private static final String DB_ELEMENT_FORMAT = "/preferences/databases/database[@id='%s']";

    private final ShadowAccess shadowAccess;

    /*
     * A map of multiple DB connection factories, so that if we implement multiple
     * dependent properties which use different databases, we can support more of them.
     */
    private final Map<String, ExternalDatabaseConnection> connections;    // injected

    @Inject
    public DependentPropertiesResource(final ShadowAccess shadowAccess, final Map<String, ExternalDatabaseConnection> connections) {
        this.shadowAccess = shadowAccess;
        this.connections = connections;
    }

    /**
     * Do something with data from outside the repository.
     */
    @Get("xml")
    public Representation represent() throws ResourceException {
        // The name selects a property definition. A missing definition or db entry ends in a
        // NullPointerException, reported as a ResourceException.
        String name = (String)getRequest().getAttributes().get("name");
        Document propDefinition = shadowAccess.get(DEPENDENT_PROPERTIES_PREFERENCE_RESOURCE);
        Element propertyElement = JDOMUtil.selectElement(propDefinition, String.format(PROPERTY_ELEMENT_FORMAT, name));
        Element databaseElement = JDOMUtil.selectElement(propDefinition, String.format(DB_ELEMENT_FORMAT, propertyElement.getAttributeValue("db")));
        Document dependentProperties = new Document(new Element("found"));
        String queryString;
        Connection c = null;
        ResultSet rs = null;
        Statement s = null;
        try {
            String provider = JDOMUtil.selectElement(databaseElement, "provider").getTextTrim();
            // The provider text chooses the connection factory. An unknown provider gives null and
            // fails in the next call.
            ExternalDatabaseConnection connectionGetter = connections.get(provider); // pick a connector based on the provider type

            c = connectionGetter.getConnection(databaseElement);

            queryString = JDOMUtil.selectElement(propertyElement, "sql").getTextTrim();
            logger.debug("dependentProperties: queryTemplate is "+queryString);

                // bind property values from the request's query parameters
            List<String> parameterValues = new ArrayList<String>();
            // The placeholders become ? markers so that request values are passed as parameters
            // rather than spliced into the SQL.
            queryString = bindSourceParameters(queryString, JDOMUtil.selectElements(propertyElement, "source"), parameterValues);

            logger.debug("dependentProperties: About to execute this query: "+queryString);
            PreparedStatement ps = c.prepareStatement(queryString);
            s = ps;
            // JDBC parameters are 1-based and are bound in the order the placeholders appeared.
            for (int i = 0; i < parameterValues.size(); i++) {
                ps.setString(i + 1, parameterValues.get(i));
            }
            rs = ps.executeQuery();
            ResultSetMetaData rsMetadata = rs.getMetaData();

                // assemble information from XML config file
            List<Element> destinationElements = JDOMUtil.selectElements(propertyElement, "destination");
            // Each result column maps by position to one destination. For example, 3 columns need
            // exactly 3 destination elements.
            if (rsMetadata.getColumnCount() != destinationElements.size()) {
                throw new Exception("dependentProperties: The number of 'destination' elements desired doesn't match the number of result columns obtained from running the query given");
            }

                // create JDOM structure for response. Results expected:
                // <found>
                //    <objects>
                //        <object>
                //            <RootMixin>
                //              <Property1>
                //              <Property2>
                //            </RootMixin>
                //            <SubMixin>
                //              <Property3>
                //              <Property4>
                //            </SubMixin>
                //        </object>
                //    </objects>
                // </found>
            Element rootElement = dependentProperties.getRootElement();
            Element objectsElement = new Element("objects");
            rootElement.addContent(objectsElement);
            Element objectElement = new Element("object");
            objectsElement.addContent(objectElement);

            // Exactly one row is required. No row and a second row are both errors.
            if (rs.next()) {  // we have a row to turn into properties...
                int column = 1;
                for (Element destinationElement : destinationElements) {
                    String value = rs.getString(column++);

                    String fullPropertyName = destinationElement.getTextTrim();
                    // A destination has the form "Mixin/Property", for example
                    // "RootMixin/Property1" gives mixin RootMixin and property Property1. Without
                    // a slash, indexOf returns -1 and substring throws.
                    String mixinName = fullPropertyName.substring(0, fullPropertyName.indexOf("/"));
                    String propertyName = fullPropertyName.substring(fullPropertyName.indexOf("/") + 1);

                    // Properties that share a mixin are grouped under a single mixin element.
                    Element nextElement = JDOMUtil.selectElement(objectElement, mixinName); // is the mixin already created for this property
                    if (nextElement == null) { // no
                        nextElement = new Element(mixinName);
                        objectElement.addContent(nextElement);
                    }
                    Element propertyValueElement = new Element(propertyName);
                    // A SQL NULL column gives a null value here.
                    propertyValueElement.addContent(value);
                    nextElement.addContent(propertyValueElement);
                }

            } else {
                throw new Exception("dependentProperties: No data found for request");
            }
            if (rs.next()) {
                throw new Exception("dependentProperties: Multiple values found for request");
            }
            return createJDOMRepresentation(MediaType.APPLICATION_XML, dependentProperties);

        } catch (Exception e) {
            throw new ResourceException(e);
        } finally {
            // Close errors are ignored so that they do not hide the result or the first exception.
            // A failure closing rs skips closing s and c.
            try {
                if(rs != null) rs.close();
                if(s != null) s.close();
                if(c != null) c.close();
            } catch(SQLException e) {}
        }
    }

    /*
     * Replace each ${name} placeholder (optionally enclosed in single quotes) of the
     * query template with a statement parameter and collect the matching values.
     *
     * @param template the query template
     * @param sourceElements the source definitions naming the placeholders
     * @param values receives the parameter values in statement order
     *
     * @return the query with parameter markers
     */
    private String bindSourceParameters(String template, List<Element> sourceElements, List<String> values) {
        // This scans left to right. At each index the first source whose token matches wins, and
        // its quoted form is tried before the bare form. For example, "'${id}'" with id=7 gives
        // "?" and values=[7].
        StringBuilder sql = new StringBuilder();
        int i = 0;
        while (i < template.length()) {
            boolean matched = false;
            for (Element source : sourceElements) {
                String token = "${" + source.getAttributeValue("name") + "}";
                String quotedToken = "'" + token + "'";
                int length = template.startsWith(quotedToken, i) ? quotedToken.length()
                        : template.startsWith(token, i) ? token.length() : 0;
                if (length > 0) {
                    sql.append('?');
                    // The source text names the request query parameter whose value is bound.
                    values.add(getQueryParameter(source.getTextTrim()));
                    i += length;
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                sql.append(template.charAt(i));
                i++;
            }
        }
        return sql.toString();
    }
}
