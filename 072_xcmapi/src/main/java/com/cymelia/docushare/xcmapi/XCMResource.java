/*
 * Base class for Restlet server resources that serve XCM API requests against a DocuShare session,
 * supplying request parsing, property mapping, value conversion, sorting and XML rendering to
 * subclasses. A typical query reads the requested names with getPropertyListInUrl, maps them with
 * getPropertyMap, turns a DSObjectIterator into a list with convertIteratorToList (ordered by the
 * spec from getSort), and then renders it with processObjects into an objects element followed by
 * an owners element. Writes go the other way: injectProperties converts string values to each
 * property's type before setting them. The parsed query form and the system property list are
 * cached per instance on first use, and all name mappings and defaults come from the shared
 * DSXCMAPIPropertyManager instance.
 */
package com.cymelia.docushare.xcmapi;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.data.Disposition;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.servlet.ServletUtils;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

/**
 * Subclasses pass their logger to the constructor and may override processSpciealCases to add
 * per-object content during rendering.
 */
public abstract class XCMResource extends ServerResource {

	/**
	 * Used for all diagnostics in this class and its inner comparator; never null-checked, so
	 * subclasses must pass a real logger.
	 */
	private DSLogger logger;

	// Fields treated as system properties.
	protected List<String> systemProperties;

	// Special element values
	protected static final String FOUND = "found";
	/**
	 * Element names used for the result envelope; createTopLevelObjects and createObject build
	 * elements with these names.
	 */
	protected static final String OBJECTS = "objects";
	protected static final String OBJECT = "object";

	/**
	 * Shared source of property and class name mappings, default property list, default size,
	 * default sort and log level.
	 */
	protected DSXCMAPIPropertyManager propertyManager = DSXCMAPIPropertyManager
			.getInstance();

	/**
	 * Filled from getQuery on the first query parameter lookup and reused after that.
	 */
	private Form queryForm;

	/**
	 * Constructor that injects the logger in to the object
	 * 
	 * @param logger
	 */
	public XCMResource(final DSLogger logger) {
		this.logger = logger;
	}

	/**
	 * Retrieves a session object injected to the request (via filters)
	 * 
	 * @return {@link DSSession} object
	 */
	protected DSSession getDSSession() {
		// Filters store the session as the servlet request attribute "dssession"; the cast
		// requires that attribute to be a DSSession.
		DSSession dssession = (DSSession) ServletUtils.getRequest(getRequest())
				.getAttribute("dssession");
		// Without an injected session the request is unauthorized.

		if (dssession != null) {
			return dssession;
		}
		// Any resource method that needs a session therefore fails with 401 when the filter did
		// not run or found no login.
		throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED);
	}

	/**
	 * Retieves the parameter values sent with the REST URI.
	 * 
	 * @param paramterName
	 * @return
	 */
	protected String getURIParameterValue(final String paramterName) {
		// Reads Restlet URI template attributes; the cast assumes the attribute was stored as a
		// String.
		return (String) getRequest().getAttributes().get(paramterName);
	}

	/**
	 * Retrives query parameter values (any part after ? in the URI)
	 * 
	 * @param parameterName
	 * @return
	 */
	protected String getQueryParameterValue(final String parameterName) {
		// Parsing the query once keeps repeated lookups (size, start, sort1, order1 and so on)
		// from re-reading the URI.
		if (queryForm == null) {
			queryForm = this.getQuery();
		}
		// Absent parameters come back as null, which every caller here treats as not given.
		return queryForm.getValues(parameterName);
	}

	/**
	 * Returns the configured log level.
	 * 
	 * @return
	 */
	protected DSPriority getLogLevel() {
		return propertyManager.getLogLevel();
	}

	/**
	 * Parces the property list in URL
	 * 
	 * @return
	 */
	protected List<String> getPropertyListInUrl() {
		// With no properties parameter an empty list is returned, which getPropertyMap turns into
		// the configured defaults.
		List<String> propertiesList = new ArrayList<String>();

		// Get the names of properties sent with the request query.
		final String propertiesQueryString = this
				.getQueryParameterValue("properties");
		if (propertiesQueryString != null) {
			logger.trace("propertiesQueryString " + propertiesQueryString);
			// Names are not trimmed, so "title, summary" yields " summary" with a leading space,
			// which then fails the mapping check in getPropertyMap.
			final String[] propertiesArray = propertiesQueryString.split(",");
			// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add to
			// or remove from it.
			propertiesList = Arrays.asList(propertiesArray);
		}
		return propertiesList;
	}

	/**
	 * Tests if the given field name is in the list of system fields
	 * 
	 * @param fieldName
	 * @return
	 */
	protected boolean isSystemProperty(final String fieldName) {
		// Loaded once per resource instance and reused for later checks.
		if (systemProperties == null) {
			systemProperties = propertyManager.getSystemProperties();
		}
		return systemProperties.contains(fieldName);
	}

	/**
	 * Creates a mapping for recived prop names to corresponding dssdk property names.
	 * @param propertiesListInURL
	 * @return
	 */
	protected HashMap<String, String> getPropertyMap(
			final List<String> propertiesListInURL) {
		HashMap<String, String> propertyMappings = new HashMap<String, String>();

		List<String> processList;
		// A null or empty request list falls back to the configured default properties.
		if (propertiesListInURL == null || propertiesListInURL.size() <= 0) {
			processList = propertyManager.getDefaultProperties();
		} else {
			processList = propertiesListInURL;
		}

		if (processList != null && processList.size() > 0) {
			for (final String apiPropertyName : processList) {
				String dsPropertyName = propertyManager
						.getDSPropertyNameFromAPIPropertyName(apiPropertyName);
				// One unmapped name fails the whole request with 400; nothing is partially mapped.
				if (dsPropertyName == null || dsPropertyName.isEmpty()) {
					throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
							"Only Mapped properties are supported. ["
									+ apiPropertyName + "] is not mapped.");
				}
				// Keys are API names and values DocuShare names; a name repeated in the request
				// collapses to one entry, and an empty map is returned when there is nothing to
				// process.
				propertyMappings.put(apiPropertyName, dsPropertyName);
			}
		}

		return propertyMappings;
	}

	/**
	 * Setter abstraction.
	 * 
	 * @param target
	 * @param name
	 * @param value
	 * @throws DSAuthorizationException
	 * @throws DSException
	 */
	private void setProperty(final Object target, final String name,
 final Object value)
			throws DSAuthorizationException, DSException {
		// A DSProperties target is checked first; a target of any other type is left unchanged
		// without error.
		if (target instanceof DSProperties) {
			((DSProperties) target).setPropValue(name, value);
		} else if (target instanceof DSObject) {
			((DSObject) target).set(name, value);
		}
	}

	/**
	 * Injects the XCM propertise to a DSPeoprties or DSObjects
	 * 
	 * @param props
	 * @param object
	 * @param klass
	 * @return
	 * @throws ResourceException
	 */
	protected boolean injectProperties(final Map<String, String> props,
 final Object object,
			final DSClass klass) throws ResourceException {
		// Each value is converted to the type of its property; a value that
		// cannot be converted fails the request.
		boolean modified = false;
		// Each entry is handled independently, but the first failing entry aborts with 400 after
		// earlier entries may already have been set on the target.
		for (final String key : props.keySet()) {
			DSPropDesc desc;
			try {
				// versionComment skips the class property lookup and is stored as the raw string,
				// matched in any letter case.
				if (key.equalsIgnoreCase("versionComment")) {
					try {
						setProperty(object, key, props.get(key));
						modified = true;
					} catch (final Exception e) {
						throw new ResourceException(
								Status.CLIENT_ERROR_BAD_REQUEST,
								"xml data type conversion failed for value ["
										+ props.get(key) + "].");
					}
					continue;
				} else if (key.equalsIgnoreCase("owner")) {
					continue;
				}
				// The property descriptor supplies the type that picks the conversion below; a
				// lookup error is reported as an invalid property.
				desc = klass.getPropDesc(key);
			} catch (final DSException e1) {
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
						"Not a valid property [" + key + "]");
			}
			if (desc == null) {
				// Unless someone making up things this should not happen.
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
						"Not a valid property [" + key + "]");
			} else {
				// Types not listed in this switch fall through with no action, so such values are
				// neither set nor counted as modified.
				switch (desc.getType()) {
				case DSPropTypes.BIGDECIMAL: {
					try {
						// DecimalFormat follows the default locale and parses from the start of
						// the text, so trailing characters can be ignored: "12abc" yields 12
						// rather than an error.
						final DecimalFormat df = new DecimalFormat();
						df.setParseBigDecimal(true);
						final BigDecimal dec = (BigDecimal) df.parse(props
								.get(key));
						setProperty(object, key, dec);
						modified = true;
					} catch (final Exception e) {
						logger.error("Value for the BigDecimal key [" + key
								+ "] is invalid.");
						throw new ResourceException(
								Status.CLIENT_ERROR_BAD_REQUEST,
								"Value for the BigDecimal key [" + key
										+ "] is invalid.");
					}
					break;
				}
				case DSPropTypes.BOOLEAN: {
					// Only "true" or "false" are accepted.
					final String value = props.get(key);
					// Checked before conversion because Boolean.valueOf would turn any other text,
					// such as "yes", into false.
					if (value == null || value.isEmpty()
							|| !(value.equalsIgnoreCase("true") || value
									.equalsIgnoreCase("false"))) {
						logger.error("Value for the boolean key [" + key
								+ "] is invalid.");
						throw new ResourceException(
								Status.CLIENT_ERROR_BAD_REQUEST,
								"Value for the boolean key [" + key
										+ "] is invalid.");
					}
					try {
						setProperty(object, key, Boolean.valueOf(props
								.get(key)));
						modified = true;
					} catch (final Exception e) {
						logger.error("Value for the boolean key [" + key
								+ "] is invalid.");
						throw new ResourceException(
								Status.CLIENT_ERROR_BAD_REQUEST,
								"Value for the boolean key [" + key
										+ "] is invalid.");
					}
					break;
				}
				case DSPropTypes.FLOAT: {
					try {
						// Float.valueOf also accepts forms like "1e3" or "NaN"; null or other text
						// lands in the catch and becomes 400.
						setProperty(object, key, Float.valueOf(props.get(key)));
						modified = true;
					} catch (final Exception e) {
						logger.error("Value for the float key [" + key
								+ "] is invalid.");
						throw new ResourceException(
								Status.CLIENT_ERROR_BAD_REQUEST,
								"Value for the float key [" + key
										+ "] is invalid.");
					}
					break;
				}
				case DSPropTypes.INTEGER: {
					try {
						// Values outside the int range, such as "2147483648", raise
						// NumberFormatException and are reported as 400.
						setProperty(object, key, Integer.parseInt(props
								.get(key)));
						modified = true;
					} catch (final Exception e) {
						logger.error("Value for the integer key [" + key
								+ "] is invalid.");
						throw new ResourceException(
								Status.CLIENT_ERROR_BAD_REQUEST,
								"Value for the integer key [" + key
										+ "] is invalid.");
					}
					break;
				}
				case DSPropTypes.LONG: {
					try {
						// Same rule for long: null, non-numeric or out-of-range text becomes 400.
						setProperty(object, key, Long.valueOf(props.get(key)));
						modified = true;
					} catch (final Exception e) {
						logger.error("Value for the long key [" + key
								+ "] is invalid.");
						throw new ResourceException(
								Status.CLIENT_ERROR_BAD_REQUEST,
								"Value for the long key [" + key
										+ "] is invalid.");
					}
					break;
				}
				case DSPropTypes.DATE: {
					try {
						// Expects the XML Schema dateTime lexical form; the parsed Calendar is
						// stored as a plain Date.
						final Calendar cal = DatatypeConverter
								.parseDateTime(props.get(key));
						setProperty(object, key, cal.getTime());
						modified = true;
					} catch (final Exception e) {
						logger.error("xml data type conversion failed for value ["
								+ props.get(key) + "].");
						throw new ResourceException(
								Status.CLIENT_ERROR_BAD_REQUEST,
								"xml data type conversion failed for value ["
										+ props.get(key) + "].");
					}
					break;
				}
				// All text-like types are stored unchanged as strings.
				case DSPropTypes.STRING:
				case DSPropTypes.TEXT:
				case DSPropTypes.TITLE:
				case DSPropTypes.PASSWORD:
				case DSPropTypes.EMAIL:
				case DSPropTypes.URL:
				case DSPropTypes.LDAP:
				case DSPropTypes.XML: {
					try {
						setProperty(object, key, props.get(key));
						modified = true;
					} catch (final Exception e) {
						throw new ResourceException(
								Status.CLIENT_ERROR_BAD_REQUEST,
								"xml data type conversion failed for value ["
										+ props.get(key) + "].");
					}
					break;
				}
				}
			}
		}
		// True when at least one value was set; false for an empty map or one holding only owner.
		return modified;
	}

	/**
	 * Creates a file representation
	 * 
	 * @param content
	 * @param contentType
	 * @return
	 * @throws DSContentElementException
	 */
	protected Representation createFileRepresentation(
			final FileContentElement content, final String contentType)
			throws DSContentElementException {
		File file;
		// The content element's local file is served directly; the representation is built before
		// any disposition detail is known.
		file = new File(content.getLocalFileName());
		final FileRepresentation representation = new FileRepresentation(file,
				MediaType.valueOf(contentType));

		// An attachment disposition asks clients to save the content under the preferred file
		// name.
		final Disposition disp = new Disposition("attachment");
		try {
			// If reading the preferred name fails, the disposition is not attached and the file is
			// still returned without it.
			disp.setFilename(content.getPreferredFileName());
			disp.setSize(file.length());
			representation.setDisposition(disp);
		} catch (final DSException e) {
			// If the file size retrival or disposition setting fails just
			// ignore them.
			logger.warn("File details setting failed with error ["
					+ e.getMessage() + "]. skipping");
		}
		return representation;
	}

	/**
	 * Converts the result objects to their XML representation, followed by
	 * the owners they refer to.
	 * 
	 * @param dsObjectList
	 * @param propertyMappings
	 * @return
	 * @throws DSException
	 */
	protected List<Element> processObjects(final List<DSObject> dsObjectList,
			final HashMap<String, String> propertyMappings) throws DSException {
		// The returned list always holds exactly two elements: the objects element first and the
		// owners element second.
		final List<Element> returnedObjects = new ArrayList<Element>();
		// Owners are gathered across all objects so each is listed once, as far as DSPrincipal
		// equality allows.
		final Set<DSPrincipal> referredUsers = new HashSet<DSPrincipal>();
		Element objectsElement = createTopLevelObjects();
		for (final DSObject obj : dsObjectList) {
			logger.debug("DSClass name " + obj.getDSClass().getName()
					+ ". Original class name "
					+ obj.getDSClass().getOriginalClassName());
			// The API class name is looked up by the current DS class name first and by the
			// original class name second.
			String apiClassName = propertyManager
					.getAPIClassNameFromDSClassName(obj.getDSClass().getName());
			// Records whether the first lookup succeeded, which decides what goes into the
			// classType attribute below.
			final String origName = apiClassName;
			if (apiClassName == null || apiClassName.isEmpty()) {
				apiClassName = propertyManager
						.getAPIClassNameFromDSClassName(obj.getDSClass()
								.getOriginalClassName());
			}
			String apiClass = propertyManager
					.getAPIClassTypeFromDSClassType(obj.getDSClass().getName());
			if (apiClass == null || apiClass.isEmpty()) {
				apiClass = propertyManager
						.getAPIClassTypeFromDSClassType(obj.getDSClass()
								.getOriginalClassName());
			}
			// Objects whose class cannot be mapped both ways are left out of the response
			// entirely.
			if (apiClassName == null || apiClass == null
					|| apiClassName.isEmpty() || apiClass.isEmpty()) {
				logger.debug("GetQueryRoot: Skipping obj " + obj
						+ " as apiClassName or apiClassType is not in mapped.");
				continue;
			}
			final Element object = createObject();
			// When only the original class name mapped, classType carries the DS class name;
			// otherwise it carries the mapped API class name.
			if (origName == null || origName.isEmpty()) {
				object.setAttribute("handle", obj.getHandle().toString());
				final String original = obj.getDSClass().getName();
				object.setAttribute("class", apiClass);
				object.setAttribute("classType", original);
			} else {
				object.setAttribute("handle", obj.getHandle().toString());
				object.setAttribute("class", apiClass);
				object.setAttribute("classType", origName);
			}
			// Each mapping yields a child element named after the API property.
			for (final String apiPropertyName : propertyMappings.keySet()) {
				final String dsPropertyName = propertyMappings
						.get(apiPropertyName);
				if (dsPropertyName != null) {
					final Element property = new Element(apiPropertyName);

					// Owners are written as their handle only; their username is rendered later in
					// the owners element.
					if (dsPropertyName.equalsIgnoreCase("owner")) {
						final DSPrincipal owner = obj
								.getOwner(DSSelectSet.ALL_PROPERTIES);
						referredUsers.add(owner);
						property.setText(owner.getHandle().toString());
					} else {
						String propValue;
						// A null value gives empty text when the class declares the property; if
						// the class lacks it, the continue skips adding any element.
						if (obj.get(dsPropertyName) == null) {
							DSPropDesc propertyDesc = obj.getDSClass()
									.getPropDesc(dsPropertyName);
							if (propertyDesc == null) {
								// Looks like the class does not have this
								// property.
								continue;
							}
							propValue = ""; // NULL values are marked as empty
											// values.
						} else {
							propValue = obj
									.get(propertyMappings.get(apiPropertyName))
									.toString();
						}
						// Date values are rewritten to the UTC form produced by getIsoDate instead
						// of Date.toString.
						if (obj.get(
								propertyMappings.get(apiPropertyName)) instanceof Date) {
							Date dateProperty = null;
							boolean dateFound = false;
							try {
								dateProperty = (Date) obj.get(propertyMappings
										.get(apiPropertyName));
								dateFound = true;
							} catch (final Exception e) {
								logger.warn(
										"Object type of a date property is not a "
												+ "Date object type. falling back to string processing.");
							}
							if (dateFound == false) {
								try {
									dateProperty = new Date(propValue);
									dateFound = true;
								} catch (final Exception e) {
									logger.warn("String of date propery "
											+ "cannot be parsed to a date object. return without processing");
								}
							}
							if (dateFound == true) {
								propValue = getIsoDate(dateProperty);
							}
						}
						property.setText(propValue == null ? "" : propValue);
					}
					object.addContent(property);
				}
			}
			objectsElement.addContent(object);

			// Called after the object is attached so an override can add to the element in place.
			processSpciealCases(obj, object);
		}
		returnedObjects.add(objectsElement);
		// Built even when no owner was requested, in which case it is an empty objects element.
		final Element ownerElement = getOwnerElement(referredUsers);
		returnedObjects.add(ownerElement);
		return returnedObjects;
	}

	protected void processSpciealCases(final DSObject obj, final Element objectElement) {
	}

	/**
	 * Converts a data object to its ISO representation.
	 * 
	 * @param date
	 * @return
	 */
	protected String getIsoDate(final Date date) {
		if (date == null) {
			return null;
		}
		final long millis = date.getTime();
		// A UTC calendar makes the output independent of the server time zone; milliseconds are
		// dropped, so 1999 ms past a whole second prints as that second.
		final Calendar calendar = Calendar.getInstance(TimeZone
				.getTimeZone("UTC"));
		calendar.clear();
		calendar.setTimeInMillis(millis);
		final Formatter formatter = new Formatter();
		// Calendar months are zero-based, hence the +1; each field is zero padded, for example
		// minute 5 prints as "05".
		formatter.format("%04d-%02d-%02dT%02d:%02d:%02dZ",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		return formatter.toString();
	}

	/**
	 * Owners are sent in the query response as a foot notes
	 * 
	 * @param referredUsers
	 * @return
	 * @throws DSAuthorizationException
	 * @throws DSException
	 */
	protected Element getOwnerElement(final Set<DSPrincipal> referredUsers)
			throws DSAuthorizationException, DSException {
		final Element userObjects = createTopLevelObjects();
		for (final DSPrincipal user : referredUsers) {
			final Element userObject = createObject();
			// The class attribute is the API class name mapped from the principal's DS class name.
			userObject.setAttribute("handle", user.getHandle().toString());
			userObject.setAttribute("class",
					propertyManager
							.getAPIClassNameFromDSClassName(user.getDSClass()
									.getName()));
			// Each owner entry carries only its username property.
			final Element property = new Element("username");
			final Object propValue = user.get("username");
			property.setText(propValue.toString());
			userObject.addContent(property);
			userObjects.addContent(userObject);
		}
		return userObjects;
	}

	protected Element createFoundElement() {
		return new Element(FOUND);
	}

	/**
	 * Empty result envelope, a found element holding an empty objects element, for answers with no
	 * matches.
	 */
	protected Element generateEmptyFoundElement() {
		final Element found = createFoundElement();
		final Element objects = createTopLevelObjects();
		found.addContent(objects);
		return found;
	}

	protected Element createTopLevelObjects() {
		return new Element(OBJECTS);
	}

	protected Element createObject() {
		return new Element(OBJECT);
	}

	protected Element createSchemaElement() {
		return new Element("schema");
	}

	/**
	 * Returns the request size if available or to the configured size.
	 * 
	 * @return
	 */
	protected int getSize() {
		final String sizeString = getQueryParameterValue("size");
		// -1 marks "not given": missing, non-numeric or negative values all switch to the
		// configured default, while "size=0" is kept as 0.
		int size = -1;
		try {
			size = Integer.parseInt(sizeString);
		} catch (final Exception e) {
			logger.trace("Size string is not numeric. ignoring...");
		}
		if (size < 0) {
			size = propertyManager.getDefaultSize();
		}
		return size;
	}

	/**
	 * Sort request come in along with the query. This methods extracts if any
	 * sort properties were seen in the request.
	 * 
	 * @return
	 */
	protected Map<String, String> getSort() {
		final Map<String, String> sortProps = new HashMap<String, String>();

		final String sort1 = getQueryParameterValue("sort1");
		// Without sort1 the configured default is parsed as key=value pairs separated by
		// semicolons, for example "sort1=title;order1=descending" splits into four tokens and
		// becomes {sort1=title, order1=descending}.
		if (sort1 == null || sort1.isEmpty()) {
			logger.debug("primery sort is misssing. switching to default sort");
			final String sortProperty = propertyManager.getSort();
			final String[] baseSortArray = sortProperty.split("[;=]");
			// split drops trailing empty strings, so a setting made only of separators gives an
			// empty array and falls to the handle default; an empty setting gives one token and
			// fails as malformed.
			if (baseSortArray != null && baseSortArray.length != 0) {
				// An odd token count means some key has no value, which is a server configuration
				// problem and so a 500.
				if ((baseSortArray.length % 2) != 0) {
					final String msg = "Sort defaults are malformed. ["
							+ sortProperty + "]";
					logger.error(msg);
					throw new ResourceException(
							Status.SERVER_ERROR_INTERNAL, msg);
				}
				for (int i = 0; i < baseSortArray.length; i = i + 2) {
					// Keys are lowercased so "Sort1" in the configuration still matches the
					// lookups in getSortProps.
					sortProps.put(baseSortArray[i].trim().toLowerCase(),
							baseSortArray[i + 1].trim());
				}
			} else {
				sortProps.put("sort1", "handle");
			}
			return sortProps;
		}
		// Request values are passed through unvalidated; getSortProps checks them when the
		// comparator is built.
		sortProps.put("sort1", sort1);
		final String order1 = getQueryParameterValue("order1");
		if (order1 != null && !order1.isEmpty()) {
			sortProps.put("order1", order1);
		}

		final String sort2 = getQueryParameterValue("sort2");
		if (sort2 != null && !sort2.isEmpty()) {
			sortProps.put("sort2", sort2);
		}

		final String order2 = getQueryParameterValue("order2");
		if (order2 != null && !order2.isEmpty()) {
			sortProps.put("order2", order2);
		}
		return sortProps;
	}

	/**
	 * Returns the request start if available or to 0
	 * 
	 * @return
	 */
	protected int getStart() {
		final String startString = getQueryParameterValue("start");
		// Missing or non-numeric start gives 0, and negative values are clamped to 0.
		int start = 0;
		try {
			start = Integer.parseInt(startString);
			if (start < 0) {
				start = 0;
			}
		} catch (final Exception e) {
			logger.trace("Start string is not numeric. ignoring...");
		}
		return start;
	}

	/**
	 * Iterator is used in the XCM API as a result holder. This class converts
	 * iterator to a list for further processing and sorting.
	 * 
	 * @param iterator
	 * @param withSort
	 * @param sortProps
	 * @return
	 */
	protected List<DSObject> convertIteratorToList(
			final DSObjectIterator iterator, final boolean withSort, final Map<String, String> sortProps) {
		// A null iterator yields a null list rather than an empty one.
		List<DSObject> list = null;
		if (iterator != null) {
			list = new ArrayList<DSObject>();
			try {
				// If the iterator fails midway, the objects read so far are kept and only a
				// warning is logged.
				while (iterator.hasNext()) {
					list.add(iterator.nextObject());

				}
			} catch (final DSException e) {
				logger.warn("Adding objects from iterator to list failed with message ["
						+ e.getMessage() + "]");
			}
		}
		logger.debug("Adding object to list complete. sorting");
		// Sorting happens in place on the collected list.
		if (withSort) {
			sortUsingHandle(list, sortProps);
			logger.debug("Adding object to list complete. sorting completed");
		} else {
			logger.debug("Sort is ignored as requested");
		}
		return list;
	}

	protected void seperateSortedUsingType(List<DSObject> list) {
		logger.debug("Splitting based on classType");
		List<DSObject> collectionList = new ArrayList<DSObject>();
		List<DSObject> documentnList = new ArrayList<DSObject>();
		List<DSObject> otherList = new ArrayList<DSObject>();
		// Partitions into collections, documents and everything else; each group keeps its prior
		// relative order, so calling this after sorting keeps the sort within each group.
		for (DSObject object : list) {
			if (object instanceof DSCollection) {
				collectionList.add(object);
			} else if (object instanceof DSDocument) {
				documentnList.add(object);
			} else {
				otherList.add(object);
			}
		}
		logger.debug("recombining objects");
		// The list must be modifiable because it is cleared and refilled in place.
		list.clear();
		list.addAll(collectionList);
		list.addAll(documentnList);
		list.addAll(otherList);
	}

	/**
	 * Sorts the list using the given sort properties.
	 * 
	 * @param list
	 * @param sortProps
	 */
	protected void sortUsingHandle(final List<DSObject> list, Map<String, String> sortProps) {
		// The comparator is built before sorting, so an invalid sort spec fails with 400 before
		// any comparison; Collections.sort is stable, so elements comparing equal keep their
		// order.
		Collections.sort(list, new DsObjectComparator(sortProps));
	}

	/**
	 * One sort criterion: a DS property name or a pseudo property, with order 0 for ascending and
	 * 1 for descending.
	 */
	private class SortProperty {
		String property;
		int order;

		public SortProperty(String property, int order) {
			super();
			this.property = property;
			this.order = order;
		}
		
		public String getProperty() {
			return property;
		}
		
		public int getOrder() {
			return order;
		}

	}
	
	private class DsObjectComparator implements Comparator<DSObject> {
		/**
		 * Criteria in priority order: primary, optional secondary, then a handle tiebreak unless
		 * handle already appears.
		 */
		List<SortProperty> sortProperties;
		
		
		public DsObjectComparator(Map<String, String> sortProps) {
			this.sortProperties = getSortProps(sortProps);
		}

		@Override
		public int  compare(final DSObject o1, final DSObject o2) {
			// A null on either side is treated as equal.
			if (o1 != null && o2 != null) {
				try {

					// The configured default sort is read here only for the debug message;
					// ordering uses sortProperties.
					String sortProperty = propertyManager.getSort();
					logger.debug("Sorting usering [" + sortProperty + "]");
					int result = 0;
					// The first criterion that separates the two objects decides; later criteria
					// break ties only.
					for (SortProperty property : sortProperties) {
						result = getSort(o1, o2, property);
						if (result != 0) {
							break;
						}
					}
					return result;
				} catch (DSAuthorizationException e) {
					logger.error("comparing object failed due to privilage issue. returning equal");
					return 0;
				} catch (DSException e) {
					logger.error("comparing object failed. returning equal");
					return 0;
				}
			}
			return 0;
		}
		
		
		private List<SortProperty> getSortProps(Map<String, String> sortMap) {
			
			
			List<SortProperty> sordSpecs = new ArrayList<XCMResource.SortProperty>();
			String sortOn;
			int sortOrder;
			boolean containsHandle = false;
			// sort1 is mandatory; getSort always sets it for requests, so this mainly catches a
			// default configuration without sort1.
			sortOn = sortMap.get("sort1");
			if (sortOn == null || sortOn.isEmpty()) {
				String msg = "First sort property is a mandatory";
				logger.error(msg);
				throw new ResourceException(
						Status.CLIENT_ERROR_BAD_REQUEST,
						msg);
			} 
			// The API name is mapped to a DS name; unmapped "handle" and "classType" are accepted
			// as pseudo properties in any letter case.
			sortOn = propertyManager
					.getDSPropertyNameFromAPIPropertyName(sortOn);
				if (sortOn == null || sortOn.isEmpty()) {
					if (sortMap.get("sort1").equalsIgnoreCase("handle")) {
						sortOn = "handle";
						containsHandle = true;
					} else if (sortMap.get("sort1")
							.equalsIgnoreCase("classType")) {
						sortOn = "classType";
					} else {
						String msg = "Sort Property ["
								+ sortMap.get("sort1")
								+ "] is not mapped";
						logger.error(msg);
						throw new ResourceException(
								Status.CLIENT_ERROR_BAD_REQUEST,
								msg);
					}
				}
				// Now we are done with the primary
				sortOrder = getSortOrder(sortMap, "order1");
				logger.debug("Sorting primeraly on [" + sortOn
						+ "] in order [" + sortOrder + "]");
				// A mapped DS name must be one that getSort below understands, otherwise sorting
				// fails with 400 at the first comparison.
				sordSpecs.add(new SortProperty(sortOn, sortOrder));
			
				// continue to secondary
				sortOn = sortMap.get("sort2");
				// The secondary criterion follows the same mapping and pseudo-property rules as
				// the primary.
				if (sortOn != null && !sortOn.isEmpty()) {
					sortOn = propertyManager
							.getDSPropertyNameFromAPIPropertyName(sortOn);
						if (sortOn == null || sortOn.isEmpty()) {
							if (sortMap.get("sort2")
									.equalsIgnoreCase("handle")) {
								sortOn = "handle";
								containsHandle = true;
							} else if (sortMap.get("sort2")
									.equalsIgnoreCase("classType")) {
								sortOn = "classType";
							} else {
								String msg = "Sort Property ["
										+ sortMap.get("sort2")
										+ "] is not mapped";
								logger.error(msg);
								throw new ResourceException(
										Status.CLIENT_ERROR_BAD_REQUEST,
										msg);
							}
						}
						// Now we are done with the secondary
						sortOrder = getSortOrder(sortMap, "order2");
						logger.debug("Sorting secondaryly on [" + sortOn
								+ "] in order [" + sortOrder + "]");
						sordSpecs.add(new SortProperty(sortOn, sortOrder));

					} else {
						logger.debug("No Secandary sorting defined");
					}
				
					// we need to add a fail safe sort if all other sorts produce an
					// equality
					if (containsHandle == false) {
						logger.debug("Handle is not a part of the sorting. Adding handle based sorting as last resort");
						sordSpecs.add(new SortProperty("handle", 0));
					}
					return sordSpecs;
				}

		private int getSortOrder(Map<String, String> propMap, String key) {
			String value = propMap.get(key);
			// "ascending" must match exactly in lower case, while "descending" matches any case,
			// so "Ascending" is rejected with 400.
			if (value == null || value.isEmpty()) {
				// default or ascending
				return 0;
			} else if (value.equals("ascending")) {
				return 0;
			} else if (value.equalsIgnoreCase("descending")) {
				return 1;
			} else {
				String msg = "Provided sort order is invalid ["
						+ value
						+ "]";
				logger.error(msg);
				throw new ResourceException(
						Status.CLIENT_ERROR_BAD_REQUEST,
						msg);
			}
		}

		/**
		 * Compares two objects on a single sort property.
		 * 
		 * @param o1
		 * @param o2
		 * @param sortProperty
		 * @return
		 * @throws DSAuthorizationException
		 * @throws DSException
		 */
		private int getSort(final DSObject o1,
				final DSObject o2, SortProperty sortProperty) throws DSAuthorizationException, DSException {
			
			final String property = sortProperty.getProperty();
			final int order = sortProperty.getOrder();
			
			// PRIMARY strength ignores case and accent differences, so "apple" and "Apple" compare
			// equal and fall through to the next criterion.
			final Collator col = Collator.getInstance();
			col.setStrength(Collator.PRIMARY);

			// Handles are compared as plain strings character by character, so "a10" sorts before
			// "a9".
			if ("handle".equalsIgnoreCase(property)) {
				if (order == 0) {
					return o1.getHandle().toString()
							.compareTo(o2.getHandle().toString());
				} else {
					// Descending order is produced by negating the ascending result; the same
					// pattern is used for each property below.
					return o1.getHandle().toString()
							.compareTo(o2.getHandle().toString()) * (-1);
				}
			} else if ("classType".equalsIgnoreCase(property)) {
				if (order == 0) {
					// classType compares DS class names, not the mapped API names.
					return col.compare(o1.getDSClass().getName(), o2
							.getDSClass().getName());
				} else {
					return col.compare(o1.getDSClass().getName(), o2
							.getDSClass().getName()) * (-1);
				}
			} else if ("title".equalsIgnoreCase(property)) {
				if (order == 0) {
					return col.compare(o1.getTitle(), o2.getTitle());
				} else {
					return col.compare(o1.getTitle(), o2.getTitle()) * (-1);
				}
			} else if ("summary".equalsIgnoreCase(property)) {
				if (order == 0) {
					return col.compare(o1.getSummary(), o2.getSummary());
				} else {
					return col.compare(o1.getSummary(), o2.getSummary())
							* (-1);
				}
			} else if ("owner".equalsIgnoreCase(property)) {
				if (order == 0) {
					// Owner sorting uses the owner's name rather than its handle.
					return col.compare(o1.getOwner().getName(), o2
							.getOwner().getName());
				} else {
					return col.compare(o1.getOwner().getName(), o2
							.getOwner().getName()) * (-1);
				}
			} else if ("modified_date".equalsIgnoreCase(property)) {
				if (order == 0) {
					// Dates use their natural chronological order.
					return o1.getModifiedDate().compareTo(
							o2.getModifiedDate());
				} else {
					return o1.getModifiedDate().compareTo(
							o2.getModifiedDate())
							* (-1);
				}
			} else if ("create_date".equalsIgnoreCase(property)) {
				if (order == 0) {
					return o1.getCreateDate().compareTo(o2.getCreateDate());
				} else {
					return o1.getCreateDate().compareTo(o2.getCreateDate())
							* (-1);
				}
			} else {
				// Reached for mapped names without a comparison rule, and thrown from inside the
				// sort as a 400.
				String msg = "Cannot sort on property ["
						+ sortProperty + "]";
				logger.error(msg);
				throw new ResourceException(
						Status.CLIENT_ERROR_BAD_REQUEST, msg);
			}
		}
	}

	

	/**
	 * Gets the actual representation as a JDOM Document
	 * 
	 * @param representation
	 *            the {@link Representation} containing the desired {@link Document}
	 * @return The actual representation as a JDOM Document
	 */
	protected Document getValidatedEntityAsDocument(Representation representation) {
		// Only JDOM representations or XML-typed stream and string representations pass; anything
		// else raises IllegalArgumentException.
		if (!isCompatibleXML(representation))
			throw new IllegalArgumentException(String.format(
					"Unable to convert %s to a Document", representation
							.getClass().getName()));

		try {
			// The type checks mirror isCompatibleXML, so the final branch can only receive a
			// StringRepresentation.
			if (representation instanceof JDomRepresentation)
				return JDomRepresentation.class.cast(representation)
						.getDocument();
			else if (representation instanceof InputRepresentation)
				return JDOMUtil.jdomParse(InputRepresentation.class.cast(representation)
						.getStream());
			else if (representation instanceof OutputRepresentation)
				return JDOMUtil.jdomParse(OutputRepresentation.class.cast(representation)
						.getStream());
			else
				return JDOMUtil.jdomParse(StringRepresentation.class.cast(representation)
						.getText());
		} catch (JDOMException jdex) {
			// Parse and I/O failures are rethrown unchecked, so callers see a RuntimeException
			// wrapping the cause.
			throw new RuntimeException(jdex);
		} catch (IOException ioex) {
			throw new RuntimeException(ioex);
		}
	}

	/**
	 * Wraps a JDOM Document in a Representation.
	 * 
	 * @param mediaType
	 * @param document
	 * @return a new Representation instance
	 */
	protected Representation createJDOMRepresentation(MediaType mediaType, Document document) {
		return new JDomRepresentation(mediaType, document);
	}

	/**
	 * Determine if a Representation type is compatable with valid XML
	 * 
	 * @param rep
	 *            the Representation
	 * @return {@code true} iff the Representation type is valid XML
	 */
	public boolean isCompatibleXML(Representation rep) {
		// A JDomRepresentation is accepted regardless of its media type; the other three kinds
		// also need an XML-compatible media type.
		return rep instanceof JDomRepresentation
				|| ((rep instanceof InputRepresentation
						|| rep instanceof OutputRepresentation || rep instanceof StringRepresentation) && isCompatibleXML(rep
						.getMediaType()));
	}

	/**
	 * Determine if a MediaType is compatable with valid XML
	 * 
	 * @param mt
	 *            the MediaType
	 * @return {@code true} iff the MediaType is valid XML
	 */
	public boolean isCompatibleXML(MediaType mt) {
		return mt.isCompatible(MediaType.APPLICATION_ALL_XML)
				|| mt.isCompatible(MediaType.TEXT_XML)
				|| isCompatibleXHTML(mt);
	}

	/**
	 * Check for compatibility with the XHTML format
	 * 
	 * @param mt
	 *            the MediaType
	 * @return {@code true} iff the MediaType is compatible with the XHTML
	 *         format
	 */
	private boolean isCompatibleXHTML(MediaType mt) {
		// For example application/xhtml+xml matches; text/html does not.
		return "application".equals(mt.getMainType())
				&& mt.getSubType().startsWith("xhtml+");
	}

	/**
	 * Resolves the owner handle string to a login principal. Returns null
	 * when no owner is given.
	 * 
	 * @param dssession
	 * @param ownerString
	 * @return
	 * @throws DSAuthorizationException
	 * @throws DSException
	 */
	protected DSLoginPrincipal
			extractUser(final DSSession dssession, final String ownerString)
					throws DSException, DSAuthorizationException {
		// No owner text means no owner change, signalled by null.
		if (ownerString == null || ownerString.isEmpty()) {
			return null;
		}
		DSLoginPrincipal owner = (DSLoginPrincipal) dssession
				.makeEmptyObject(dssession
						.getLoginPrincipalHandle());
		DSHandle userHandle = null;
		try {
			// Text that cannot be parsed as a handle is a client error.
			userHandle = new DSHandle(ownerString);
		} catch (final Exception e) {
			// The provided string is not a valid handle.
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
					"Invalid content for ower property");
		}
		if (userHandle != null) {
			DSObject userObject = null;
			try {
				// Fetching the object only confirms that the owner exists; failure or a null
				// result is reported as 400.
				userObject = dssession.getObject(userHandle);
			} catch (final Exception e) {
				// The requested owner could not be retrieved.
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
						"Provided Owner is not found in the system.");
			}
			if (userObject == null) {
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST,
						"Provided Owner is not found in the system.");
			}
				// The returned principal is an empty object built from the handle, not the fetched
				// object, and the cast assumes the handle refers to a login principal.
				owner = (DSLoginPrincipal) dssession
						.makeEmptyObject(userHandle);
		}
		return owner;
	}
}
