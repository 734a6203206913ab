package com.cymelia.docushare.xcmapi.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.xcmapi.DSXCMAPIPropertyManager;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.xcmapi.XCMResource;

import java.util.Locale;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Schema end point to retreive the supported set of classes and properties.
 * 
 *
 *This implementation, filter the returned schema based on the classes and fields
 *that have an API mapping in the property manager.
 */
@Path("/shadow/xcmAPI/schema")
public class SchemaHandler extends XCMResource {

	/**
	 * The static logger is already initialised when this constructor runs, so passing it to the
	 * superclass is valid.
	 */
	public SchemaHandler() {
		super(logger);
	}
	
	private final static com.cymelia.docushare.impl.util.DSLogger logger = com.cymelia.docushare.impl.util.DSLogger.getInstance(SchemaHandler.class);
	/**
	 * This is assigned on each request in represent(); every helper below reads it, so none of
	 * them may be called before that assignment.
	 */
	DSXCMAPIPropertyManager manager;
	
	@Get
	public Representation represent() throws ResourceException,
			DSAuthorizationException, DSException {
		logger.setLevel(getLogLevel());
		logger.info("Get Schema method start");
		// This must come before any helper call, including getOwnerContent, because they all go
		// through the manager.
		manager = DSXCMAPIPropertyManager.getInstance();
			DSSession session = getDSSession();
			
			// get all the classes
			Locale locale = session.getLocale();
			DSClass[] classes = session.getDSClasses();
					
		// The root is built even when the session returns no classes, so a null class array yields
		// an empty schema rather than an error.
		Element root = createSchemaElement();
		if (classes != null) {
			
			// One failure here ends the loop, but the classes added so far are still returned.
			try {
			
				for (DSClass dsClass : classes) {
					logger.trace("processing class [" + dsClass.getName() + "]");
					// filter out the Object class and classes without an API mapping
					if(!"Object".equalsIgnoreCase(dsClass.getName()) && (!manager.getAPIClassNameFromDSClassName(dsClass.getName()).equals("") || !manager.getAPIClassNameFromDSClassName(dsClass.getOriginalClassName()).equals(""))){
						String apiName = manager.getAPIClassNameFromDSClassName(dsClass.getName());
						// When only the original class name is mapped, the name falls back to the
						// DocuShare class name.
						if (apiName == null || apiName.isEmpty()) {
						    apiName = dsClass.getName();
						}
						
						Element classElment = new Element("class");
						classElment.setAttribute("name", apiName);
						// The type is taken from the class's own name if mapped, otherwise from
						// its original class name.
						if(!manager.getAPIClassTypeFromDSClassType(dsClass.getName()).equals("")){
							classElment.setAttribute(new Attribute("type",manager.getAPIClassTypeFromDSClassType(dsClass.getName())));
						} else {
							classElment.setAttribute(new Attribute("type",manager.getAPIClassTypeFromDSClassType(dsClass.getOriginalClassName())));
						}
						
						// add the label for the calss
						Element classLabel = new Element("label");
						// If the localised label fails, the class name is used so the class still
						// gets a label.
						try{
							classLabel.setText(dsClass.getLabel(locale));
						}catch (Exception e) {
							logger.debug("Setting the label from lacase failed. using class name instead");
							classLabel.setText(dsClass.getName());
						}
						classElment.addContent(classLabel);
						
						// now process the properties
						DSPropDesc[] props = dsClass.getPropDescs();
						// if there is a property add
						if (props != null && props.length > 0) {
							// One failing property skips the rest of this class's properties and
							// its owner entry, but the class is still added below.
							try {
								for (DSPropDesc property : props) {
								// A property with an empty API name is hidden from the schema.
								if(getApiName(property).equals("")){
									logger.trace("property ["+property.getName()+"] is hidden");
									continue;
								}
								Element propertyElemt = new Element("property");
								logger.trace("Processing property [" + property.getName()+"]");
								propertyElemt.setAttribute("name",
										getApiName(property));
								propertyElemt.setAttribute("type",
										getApiType(property));
								Element label = getLabel(locale, property);
								propertyElemt.addContent(label);
								Element required = getRequired(property);
								propertyElemt.addContent(required);
								Element settableDuringCreate = getSettableDuringCreate(property);
								propertyElemt
										.addContent(settableDuringCreate);
								Element editable = getEditable(property);
								propertyElemt.addContent(editable);
								classElment.addContent(propertyElemt);
							}
							// Owner is added once per class, after its properties, and only when
							// the class has at least one property and that loop finished.
							classElment.addContent(getOwnerContent(locale));
							} catch(Exception e){
							logger.warn("Element adding faild with error "+e.getMessage()+"]. continue with the current avaialble set");
						}
					}
					// A class with no properties is still listed, with its label and no owner
					// entry.
					root.addContent(classElment);
				}
			}} catch (Exception e) {
				logger.warn("Element creating faild with error "+e.getMessage()+"]. continue with the current avaialble set");
			}
		}
		logger.info("Get Schema method end");
		return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root));
	}
	

	/**
	 * Automatically add the contetn of Owner which is hardcoded field. 
	 * @param locale of the user
	 * @return owner elements
	 */
	private Element getOwnerContent(Locale locale) {
		// Owner does not come from the property descriptors, so its flags are fixed here:
		// required, settable during create, and editable.
		Element propertyElemt = new Element("property");
		propertyElemt.setAttribute("name",
				manager.getAPIPropertyNameFromDSPropertyName("owner"));
		propertyElemt.setAttribute("type",
				manager.getAPIPropertyTypeFromDSPropertyType(10));
		Element label = createElement(manager.getAPIPropertyValueFromDSPropertyValue("label"), "Owner");
		propertyElemt.addContent(label);
		Element required = createElement(manager.getAPIPropertyValueFromDSPropertyValue("required"), "true");
		propertyElemt.addContent(required);
		Element settableDuringCreate = createElement(manager.getAPIPropertyValueFromDSPropertyValue("settableDuringCreate"), "true");
		propertyElemt
				.addContent(settableDuringCreate);
		Element editable = createElement(manager.getAPIPropertyValueFromDSPropertyValue("editable"), "true");
		propertyElemt.addContent(editable);
		
		return propertyElemt;
	}

	/**
	 * Get the editable values
	 * @param property to get
	 * @return xml element
	 * @throws DSException in failure case
	 */
	private Element getEditable(DSPropDesc property) throws DSException {
		// Editable also needs the property to be writable. A read-only property can therefore be
		// settable during create but not editable.
		boolean isEditable = !property.isExternal() && !property.isExternalReadonly() && !property.isReadOnly();
		return createElement(manager.getAPIPropertyValueFromDSPropertyValue("editable"), getBooleanString(isEditable));
	}

	/**
	 * Get the is creatable values
	 * @param property to get
	 * @return xml element
	 * @throws DSException in failure case
	 */
	private Element getSettableDuringCreate(DSPropDesc property) throws DSException {
		boolean isSettableDuringCreate = !property.isExternal() && !property.isExternalReadonly();
		return createElement(manager.getAPIPropertyValueFromDSPropertyValue("settableDuringCreate"), getBooleanString(isSettableDuringCreate));
	}

	/**
	 * Get the label xml element
	 * @param locale to get the label for.
	 * @param property to set the label in.
	 * @return xml element.
	 * @throws DSException in failure case.
	 */
	protected Element getLabel(Locale locale, DSPropDesc property) throws DSException{
		
		String label;
		// Falls back to the property name when the localised label cannot be read.
		try {
		    label = property.getPropLabel(locale);
		} catch (Exception e) {
		    label = property.getName();
		}
		return createElement(manager.getAPIPropertyValueFromDSPropertyValue("label"),label);
	}

	/**
	 * Get the is required xml element
	 * @param property to evaluate.
	 * @return xml element.
	 */
	protected Element getRequired(DSPropDesc property) {
		return createElement(manager.getAPIPropertyValueFromDSPropertyValue("required"),getBooleanString(property.isRequired()));
	}

	/**
	 *	create a generic element.
	 * @param elementName to be created
	 * @param ElementValue value to be set.
	 * @return xml element.
	 */
	private Element createElement(String elementName, String ElementValue){
		// The element name comes from the manager's mapping, so it must be a valid XML name or
		// JDOM rejects it.
		Element element = new Element(elementName);
		element.setText(ElementValue);
		return element;
	}
	
	/**
	 * get string boolean values
	 * @param required input
	 * @return string true or false value
	 */
	private String getBooleanString(boolean required) {
		if(required) return "true";
		return "false";
	}

	/**
	 * getting the name of DS property
	 * @param property to evaluate.
	 * @return the api name of the field which might be different from the DocuShare name.
	 */
	private String getApiName(DSPropDesc property) {
		return manager.getAPIPropertyNameFromDSPropertyName(property.getName());
	}
	


	/**
	 * Getting the string value of the ds ppropoerty type. 
	 * @param property to evaluate.
	 * @return type of the ds property.
	 */
	private String getApiType(DSPropDesc property) {
		return manager.getAPIPropertyTypeFromDSPropertyType(property.getType());
	}
}
