/*
 * Serves HTTP GET with the domain names held in the directory configuration, as XML. The
 * configuration source is fetched lazily into an instance field, and then the directory property
 * bean and its common bean are read. Each key of the domain table becomes a Domain element,
 * wrapped in an object element under the top-level objects element, and that element sits under
 * the found root. Any failure along the way is returned as a 500 carrying the exception's message.
 */
package com.cymelia.docushare.xcmapi.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBean;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBeanCommon;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.xcmapi.XCMResource;

import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@Path("/shadow/xcmAPI/domain")
public class DomainHandler extends XCMResource{

	public DomainHandler() {
		super(logger);
	}

	/**
	 * Null until the first GET on this instance; after that it is reused, so later calls on the
	 * same instance skip the lookup.
	 */
	IConfigurable configurable;
	
	private static final DSLogger logger = (DSLogger) DSLogger.getInstance(DomainHandler.class);
	
	/**
	 * This method is used to get the domain information
	 */
	@Get
	public Representation represent() throws ResourceException, DSAuthorizationException, DSException {
		logger.setLevel(this.getLogLevel());
		logger.info("get Domain Infomration: represent method start");
		try {
			if (configurable == null) {
				logger.debug("get Domain Infomration: initializing configuration using RMI");
				configurable = ConfigLocatorFactory.getIConfigurable("directory");
			}
			
			logger.debug("get Domain Infomration: Retreiving DirectoryPropertyBean");
			// The cast assumes the stored config is a DirectoryPropertyBean; a mismatch throws
			// ClassCastException, which the broad catch below turns into a 500.
			DirectoryPropertyBean dirBean = 
					(DirectoryPropertyBean) configurable
							.getConfig("123");
			
			logger.debug("get Domain Infomration: Retreiving DirectoryPropertyBeanCommon");
			DirectoryPropertyBeanCommon commonBean = dirBean
					.getPropertyBeanCommon();
			
			logger.debug("get Domain Infomration: Retreiving Domain table");
			java.util.Map<String, String[]> domainTabl = commonBean.getDomainTable();
			// Only the keys are used; the String[] values of the table are ignored, and output
			// order follows the map's key iteration order.
			Set<String> keys = domainTabl.keySet();
			
			Element found = createFoundElement();
			Element objectsElement = createTopLevelObjects();
			if (keys != null && keys.size() > 0) {
				logger.debug("Looping the domains");
				for (String key : keys) {
					logger.debug("processing [" + key + "]");
					Element object = createObject();
					Element property = new Element("Domain");
					property.setText(key);
					object.addContent(property);
					objectsElement.addContent(object);
					logger.debug("Successfully added the element to root");
				}
			}
			
			// With no domains, an empty top-level objects element is added, so the response keeps
			// the same root shape.
			if(objectsElement == null || objectsElement.getChildren() == null || objectsElement.getChildren().size() == 0) {
				found.addContent(createTopLevelObjects());
			} else {
				found.addContent(objectsElement);
			}
			logger.info("getDomain: represent method end. creating object model");
			return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(found));
		} catch (Exception e) {
			logger.info("getDomain: represent method failed. throwing to user");
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
		}
	}	
	
}
