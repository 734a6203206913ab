/*
 * Runs a multi-page form wizard that creates or edits an action-script subscription on the content
 * server, and serves the lookup lists those forms request. get returns the first page, either
 * fresh or rebuilt from a subscription's saved form state. post reads the page number from the
 * posted instance and returns the next setup page, an action page, or, on page -1, saves the
 * subscription and returns a redirect page. getInstance answers each named list request (types,
 * properties, actions, events, users, locations and more) with a cr-namespace JDOM document,
 * usually sorted by a stylesheet. postInternal writes the finished instance to the subscription:
 * it merges the action's final transform, turns ${name} placeholders into xsl:value-of, adds an
 * optional completion task, and stores the workflow template, runtime transform, filter and a copy
 * of the form state as properties.
 */
package com.cymelia.docushare.amber.appl.actionScripts;

import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeDetail;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ApplicationI18N;
import com.cymelia.docushare.amber.util.ApplicationMessageDB;
import com.cymelia.docushare.amber.util.CharToEntityReference;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.common.ApplicationException;
import com.cymelia.docushare.common.FormsApplication;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.query.DSSpaceScope;
import com.cymelia.docushare.routing.DSRouting;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.xml.XMLConstants;
import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.command.ApplyAdd;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;
import org.jdom.transform.XSLTransformException;
import org.jdom.transform.XSLTransformer;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

/**
 * The only instance state is the final strings declared further down: two stylesheets and two
 * property names. Everything else passes through method parameters, so no call leaves state behind
 * for a later call.
 */
public class CreateActionScript implements FormsApplication {
	private static DSLogger _dscLog = DSLogger.getInstance("Amber");
	/**
	 * Namespace URI bound to the cr prefix, used for every element of the action-script instance
	 * and of the lookup lists built here.
	 */
	protected static String CONTENTRULE_NAMESPACE = "http://www.cymelia.com/2006/dsbu/docushare/contentRule";
	protected static String DOCUSHARE_NAMESPACE = "http://www.cymelia.com/2006/dsbu/docushare";
	protected static String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";

	/**
	 * Pages 1 to 4 are the setup forms Create1.xhtml to Create4.xhtml. From page 5 on, page minus
	 * LAST_SETUP_PAGE gives the action's own page number, so page 5 is action page 1 and page 7 is
	 * action page 3. NO_MORE_PAGES tells post to save the subscription.
	 */
	private final static int FIRST_ACTION_PAGE = 5;
	private final static int LAST_SETUP_PAGE = 4;
	private final static int THIRD_PAGE = 3;
	private final static int SECOND_PAGE = 2;
	private final static int TITLE_PAGE = 1;
	private final static int NO_MORE_PAGES = -1;
	/**
	 * Local name of the instance element whose text is written to the subscription_scope property
	 * and which updateFormInstance adds from an existing subscription.
	 */
	private final static String PROPAGATES = "propagates";

	/**
	 * Lets the insertApp stylesheet read the action's final transform through
	 * document("action.xml"). That exact name is served from the in-memory string; any other href
	 * goes to the resolver the factory had before.
	 */
	class MyResolver implements URIResolver {
		URIResolver orig = null;
		String action = null;

		MyResolver(URIResolver resolver, String action) {
			this.orig = resolver;
			this.action = action;
		}

		@Override
		public Source resolve(String href, String base) throws TransformerException {
			// Only the exact, case-sensitive name action.xml is intercepted. Each call builds a
			// new StringReader, so the stylesheet can reference the document several times.
			if (href.equals("action.xml")) {
				return new StreamSource(new StringReader(this.action));
			}
			return this.orig.resolve(href, base);
		}
	}

	/*
	 * @see com.cymelia.docushare.common.FormsApplication#get(javax.servlet.http. HttpServletRequest, com.cymelia.docushare.DSSession, com.cymelia.docushare.DSObject,
	 * java.util.Locale)
	 */
	@Override
	public Document get(HttpServletRequest request, DSSession dsSession, DSObject dsObject, Locale locale) throws ApplicationException {
		// Is this a new actionScript or an edit to an existing one?
		Document document = null;
		// A new script starts from Create1.xhtml with the page header placed before the body
		// content and the instance-source stylesheet applied. An existing subscription is rebuilt
		// from the XML stored in its SAVEDSTATE property, starting on the title page.
		try {
			// A null object, or any object that is not a Subscription, means a new script. In that
			// case dsObject is the object to be watched, and it is passed on as the publisher.
			if ((dsObject == null) || (!dsSession.isTypeOf(dsObject.getDSClass().getName(), "Subscription"))) {
				// New action script
				document = doInstanceSrcTransform(insertPageHeader(getDocument("Create1.xhtml", locale), false, locale), dsObject);
				// Records the absolute base URL of this request in the form's main instance, so
				// the redirect built after saving can point back at the same host.
				addBaseURI(document, request);
			} else {
				// edit existing - remove the completion task
				Document instance = JDOMUtil.jdomParse((String) dsObject.get(SAVEDSTATE));
				// Removes any task named SetPropertiesTask from the copy element of the
				// '/workflow/task' template, which is where insertCompletionTask puts the
				// completion task it adds.
				removeCompletionTask(instance);
				// Only the title is selected. The publisher, not the subscription, becomes the
				// page's dsObject, so the command base and the publisher handle parameter refer to
				// the watched object.
				DSObject publisher = ((DSSubscription) dsObject).getPublisher(new DSSelectSet(new String[] { "title" }));
				Namespace cr = Namespace.getNamespace("cr", CONTENTRULE_NAMESPACE);
				Namespace xf = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");
				// Passing the subscription lets updateFormInstance add its current scope as a
				// propagates element when the saved state has none.
				document = getCreatePage(TITLE_PAGE, instance, cr, xf, publisher, locale, true, (DSSubscription) dsObject);
				addBaseURI(document, request);
			}
		} catch (JDOMException je) {
			throw new ApplicationException(je);
		} catch (DSException dse) {
			throw new ApplicationException(dse);
		} catch (IOException ioe) {
			throw new ApplicationException(ioe);
		}
		return document;
	}

	/*
	 * @see com.cymelia.docushare.common.FormsApplication#getInstance(com.cymelia.docushare.DSSession, com.cymelia.docushare.DSObject, java.lang.String,
	 * java.lang.String, java.util.Locale)
	 */
	@Override
	public Document getInstance(DSSession dsSession, DSObject dsObject, String instanceId, String args, Locale locale) throws ApplicationException {
		// buf and sr are only used by the branches that build XML as text. Those branches leave a
		// parsed-later string in buf and a stylesheet in sortTransform, then fall through to the
		// shared parse-and-sort step after the if chain.
		StringBuffer buf = new StringBuffer();
		StringReader sr = null;
		Document document = null;
		InputStream sortTransform = null;

		// Dispatches on instanceId, ignoring case. Branches that build a JDOM tree sort it and
		// return at once. An id that matches no branch returns null.
		try {
			if ("documentTypes".equalsIgnoreCase(instanceId)) {
				// Loaded with a null locale so that localization runs once, after the MIME types
				// have been added to the template.
				document = getDocument("documentTypes.xml", null);
				// Appends one documentType per server MIME type, holding the configured display
				// label and the type string as value.
				addMimeTypes(dsSession, document, locale);

				document = new ApplicationI18N(this.getClass().getName()).localize(document, locale);

				// Sorted by label element. transformDocument closes the stream, and the finally
				// block closes it again while ignoring any IOException.
				sortTransform = getClass().getResourceAsStream("sortLabelElement.xsl");
				document = transformDocument(document, sortTransform);
				return document;
			} else if ("converterMimeTypes".equalsIgnoreCase(instanceId)) {
				// args is a query-style string such as "name=PDFConverter"; getArgsMap splits it
				// and URL-decodes the values.
				HashMap argsMap = getArgsMap(args);
				String converterName = (String) argsMap.get("name");
				DSConfig config = ConfigManager.getInstance().getDSConfig();

				DSMimeType[] mimeList = (DSMimeType[]) dsSession.getServerProperty("mimeTypes");
				Namespace cr = Namespace.getNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
				Element root = new Element("documentTypes", cr);
				document = new Document(root);

				// Adds one documentType per destination MIME type of the named converter. A type
				// the server list does not contain makes getDSMimeType return null, and that null
				// is passed to getMimeTypeDisplay.
				String[] mimeTypes = dsSession.getDestinationMimeTypes(converterName);
				for (int i = 0; i < mimeTypes.length; i++) {
					Element newType = new Element("documentType", cr);
					root.addContent(newType);

					Element label = new Element("label", cr);
					label.addContent(config.getMimeTypeDisplay(getDSMimeType(mimeList, mimeTypes[i]), dsSession));

					Element value = new Element("value", cr);
					value.addContent(mimeTypes[i]);

					newType.addContent(label);
					newType.addContent(value);
				}

				sortTransform = getClass().getResourceAsStream("sortLabelElement.xsl");
				document = transformDocument(document, sortTransform);
				return document;
			} else if ("converterMimeTypeDetail".equalsIgnoreCase(instanceId)) {
				HashMap argsMap = getArgsMap(args);
				String converterName = (String) argsMap.get("name");
				DSConfig config = ConfigManager.getInstance().getDSConfig();
				ApplicationMessageDB messageDB = ApplicationMessageDB.getInstance();

				DSMimeType[] mimeList = (DSMimeType[]) dsSession.getServerProperty("mimeTypes");
				Namespace cr = Namespace.getNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
				Element root = new Element("documentTypes", cr);
				document = new Document(root);

				// Groups the converter's destination details by MIME type. The first detail of a
				// type creates its documentType element, and detailElements remembers that element
				// so later details of the same type attach to it.
				DSMimeDetail[] details = dsSession.getDestinationMimeDetails(converterName);
				HashMap detailElements = new HashMap();
				// Counts details per MIME type so that a type with a single detail gets no
				// sub-elements. Example: details (pdf, ''), (tiff, 'g3') and (tiff, 'g4') give pdf
				// 1 and tiff 2. Only tiff then gets two mimeTypeDetail children.
				HashMap detailCount = getMimeTypeDetailsCount(details);

				for (int i = 0; i < details.length; i++) {
					String currMimeType = details[i].getMimeType();
					DSMimeType dsMimeType = getDSMimeType(mimeList, currMimeType);

					// Details whose MIME type is missing from the server's list are dropped
					// entirely, including their detail entries.
					if (dsMimeType != null) {
						Element currMimeTypeElement = (Element) detailElements.get(currMimeType);
						if (currMimeTypeElement == null) {
							currMimeTypeElement = new Element("documentType", cr);
							root.addContent(currMimeTypeElement);
							detailElements.put(currMimeType, currMimeTypeElement);

							Element label = new Element("label", cr);
							label.addContent(config.getMimeTypeDisplay(dsMimeType, dsSession));

							Element value = new Element("value", cr);
							value.addContent(currMimeType);

							currMimeTypeElement.addContent(label);
							currMimeTypeElement.addContent(value);
						}
						String mimeTypeDetail = details[i].getMimeTypeDetail();

						// only mime types with more than one mime type detail should get sub-elements
						if (((Integer) detailCount.get(currMimeType)).intValue() > 1) {
							Element newDetail = new Element("mimeTypeDetail", cr);
							currMimeTypeElement.addContent(newDetail);

							Element label = new Element("label", cr);
							// A null or empty detail gets a single-space label. Any other detail
							// string is used as the message key for its localized label.
							String detailLabel = (mimeTypeDetail == null || mimeTypeDetail.length() == 0) ? " " : messageDB.getMessage(this.getClass().getName(), locale, mimeTypeDetail);
							label.addContent(detailLabel);

							Element value = new Element("value", cr);
							value.addContent(mimeTypeDetail);

							newDetail.addContent(label);
							newDetail.addContent(value);
						}
					}
				}
				sortTransform = getClass().getResourceAsStream("sortLabelElement.xsl");
				document = transformDocument(document, sortTransform);
				return document;
			} else if ("objectTypes".equalsIgnoreCase(instanceId)) {
				// Starts from the objectTypes.xml template and appends every server class except
				// the six base classes named below. Each gets a label, a value and a documentType
				// flag.
				document = getDocument("objectTypes.xml", locale);

				Element root = document.getRootElement();
				DSClass[] allClasses = dsSession.getDSClasses();

				Namespace cr = Namespace.getNamespace("cr", CONTENTRULE_NAMESPACE);

				for (int i = 0; i < allClasses.length; i++) {
					String dsClassName = allClasses[i].getName();
					if ("Object".equals(dsClassName) || "Space".equals(dsClassName) || "User".equals(dsClassName) || "Group".equals(dsClassName) || "Version".equals(dsClassName)
							|| "Rendition".equals(dsClassName)) {
						// These classes are not offered
						continue;
					}
					Element newClass = new Element("objectType", cr);
					root.addContent(newClass);

					Element label = new Element("label", cr);
					newClass.addContent(label);
					String classLabel = dsClassName;
					// The class name stays as the label when getLabel fails with error code 27.
					// Any other error aborts the whole request.
					try {
						classLabel = allClasses[i].getLabel(locale);
					} catch (DSException dse) {
						if (dse.errorCode == 27) {
							// not bothered if there is no label
						} else {
							throw dse;
						}
					}
					label.addContent(classLabel);

					Element value = new Element("value", cr);
					newClass.addContent(value);
					value.addContent(dsClassName);

					// documentType is "true" when the class descends from Document, as reported by
					// the session.
					newClass.setAttribute("documentType", Boolean.toString(dsSession.isTypeOf(dsClassName, "Document")));
				}
				sortTransform = getClass().getResourceAsStream("sortLabelElement.xsl");
				document = transformDocument(document, sortTransform);
				return document;
			} else if ("availableProperties".equalsIgnoreCase(instanceId)) {
				buf.append("<?xml version='1.0' encoding='UTF-8'?>\n");
				// Lists Document properties with read-only ones excluded, date properties included
				// and no owner entry. The result is sorted by the label attribute.
				appendPropertiesOfClass(buf, dsSession, "Document", false, true, false, locale);
				sr = new StringReader(buf.toString());
				sortTransform = getClass().getResourceAsStream("sortLabelAttribute.xsl");
			} else if ("contentProperties".equalsIgnoreCase(instanceId)) {
				buf.append("<?xml version='1.0' encoding='UTF-8'?>\n");
				HashMap argsMap = getArgsMap(args);

				// Reads the class name from the type argument. A missing or empty type falls back
				// to the Object class below.
				String className = (String) argsMap.get("type");
				// The owner is added as a property unless "owner" says otherwise
				boolean addOwnerAsProperty = true;
				String owner = (String) argsMap.get("owner");
				// Boolean.parseBoolean returns true only for "true" in any case, so owner=yes or
				// owner=1 turns the owner entry off. The same holds for the dates and readOnly
				// arguments.
				if ((owner != null) && (owner.length() > 0)) {
					addOwnerAsProperty = Boolean.parseBoolean(owner);
				}

				// Date properties are left out unless "dates" says otherwise
				boolean includeDates = false;
				String dates = (String) argsMap.get("dates");
				if ((dates != null) && (dates.length() > 0)) {
					includeDates = Boolean.parseBoolean(dates);
				}

				// Readonly properties are allowed unless "readOnly" says otherwise
				boolean allowReadOnly = true;
				String readOnly = (String) argsMap.get("readOnly");
				if ((readOnly != null) && (readOnly.length() > 0)) {
					allowReadOnly = Boolean.parseBoolean(readOnly);
				}

				// The three flags become appendPropertiesOfClass's allowReadOnly, includeDates and
				// includeOwner arguments, in that order.
				if ((className != null) && (className.length() > 0)) {
					appendPropertiesOfClass(buf, dsSession, className, allowReadOnly, includeDates, addOwnerAsProperty, locale);
				} else {
					appendPropertiesOfClass(buf, dsSession, "Object", allowReadOnly, includeDates, addOwnerAsProperty, locale);
				}
				sr = new StringReader(buf.toString());
				sortTransform = getClass().getResourceAsStream("sortLabelAttribute.xsl");
			} else if ("availableCollectionProperties".equalsIgnoreCase(instanceId)) {
				buf.append("<?xml version='1.0' encoding='UTF-8'?>\n");
				// Same settings as availableProperties, but for the Collection class.
				appendPropertiesOfClass(buf, dsSession, "Collection", false, true, false, locale);
				sr = new StringReader(buf.toString());
				sortTransform = getClass().getResourceAsStream("sortLabelAttribute.xsl");
			} else if ("availableDocumentProperties".equalsIgnoreCase(instanceId)) {
				buf.append("<?xml version='1.0' encoding='UTF-8'?>\n");
				appendPropertiesOfClass(buf, dsSession, "Document", false, true, false, locale);
				sr = new StringReader(buf.toString());
				sortTransform = getClass().getResourceAsStream("sortLabelAttribute.xsl");
			} else if ("actions".equalsIgnoreCase(instanceId)) {
				// Builds one action element per action the factory knows. The element carries
				// noForm and completionPage flags, a localized label and the action name as value.
				Namespace cr = Namespace.getNamespace("cr", CONTENTRULE_NAMESPACE);
				Element documentElement = new Element("actions", cr);
				document = new Document(documentElement);

				// With no object, the publisher is taken to be a container, so container-only
				// actions are listed too.
				boolean isContainer = (dsObject != null) ? isPublisherContainer(dsSession, dsObject) : true;

				ActionFactory actionFactory = ActionFactory.getInstance();
				Iterator actionIter = actionFactory.getActions();
				while (actionIter.hasNext()) {
					String actionValue = (String) actionIter.next();
					// The uploadToSP action, matched ignoring case, is listed only when
					// dsSession.isEnabled(121L) returns true.
					if (actionValue.equalsIgnoreCase("uploadToSP") && !dsSession.isEnabled(121L)) {
						// Skip the uploadToSP action unless its server feature is enabled
						continue;
					}
					Action currAction = actionFactory.getAction(actionValue);
					boolean actionIsContainerOnly = currAction.isContainerOnly();
					// The condition is true when the action is not container-only or the publisher
					// is a container. It therefore leaves out only container-only actions on
					// non-container publishers.
					if ((!actionIsContainerOnly || isContainer) || !actionIsContainerOnly) {
						Element newAction = new Element("action", cr);
						documentElement.addContent(newAction);

						// noForm is the negation of hasEditForm, and completionPage mirrors
						// triggerExists, both as the strings "true" or "false".
						newAction.setAttribute("noForm", String.valueOf(!currAction.hasEditForm()));
						newAction.setAttribute("completionPage", String.valueOf(currAction.triggerExists()));
						Element label = new Element("label", cr);
						newAction.addContent(label);
						label.addContent(currAction.getDisplayName(locale));
						Element value = new Element("value", cr);
						newAction.addContent(value);
						value.addContent(actionValue);
					}
				}
				sortTransform = getClass().getResourceAsStream("sortLabelElement.xsl");
				document = transformDocument(document, sortTransform);
				return document;
			} else if ("events".equalsIgnoreCase(instanceId)) {
				// The built-in events come from events.xml. One event per registered event
				// application is then appended, marked appEvent="true" to set it apart from the
				// file's own entries.
				document = getDocument("events.xml", locale);
				DSServer dsServer = dsSession.getServer();
				String[] appNames = dsServer.getEventApplicationNames();

				Namespace cr = Namespace.getNamespace("cr", CONTENTRULE_NAMESPACE);
				Element events = document.getRootElement();
				for (int i = 0; i < appNames.length; i++) {
					Element curr = new Element("event", cr);
					curr.setAttribute("appEvent", Boolean.TRUE.toString());
					Element label = new Element("label", cr);
					String appLabel = null;
					// Error code 60 from the label lookup makes the application name serve as the
					// label. Any other error is rethrown.
					try {
						appLabel = dsServer.getEventApplicationLabel(appNames[i], locale);
					} catch (DSException dse) {
						if (dse.getErrorCode() == 60) {
							appLabel = appNames[i];
						} else {
							throw dse;
						}
					}
					// An empty or null label also falls back to the application name, so every
					// event element has visible text.
					if ((appLabel == null) || (appLabel.length() == 0)) {
						appLabel = appNames[i];
					}
					label.addContent(appLabel);
					curr.addContent(label);
					Element value = new Element("value", cr);
					value.addContent(appNames[i]);
					curr.addContent(value);

					events.addContent(curr);
				}
				sortTransform = getClass().getResourceAsStream("sortLabelElement.xsl");
				document = transformDocument(document, sortTransform);
				return document;
			} else if ("appEventTypes".equalsIgnoreCase(instanceId)) {
				// Lists the event types of one event application, named by the name argument.
				HashMap argsMap = getArgsMap(args);
				String appName = (String) argsMap.get("name");

				Namespace cr = Namespace.getNamespace("cr", CONTENTRULE_NAMESPACE);
				Element eventTypes = new Element("eventTypes", cr);
				document = new Document(eventTypes);

				DSServer dsServer = dsSession.getServer();
				// make sure application name is legal
				String[] appNames = dsServer.getEventApplicationNames();
				boolean found = false;
				for (int i = 0; i < appNames.length; i++) {
					if (appNames[i].equalsIgnoreCase(appName)) {
						found = true;
					}
				}
				// The name must match a registered application, ignoring case. Otherwise the empty
				// eventTypes root is returned without sorting.
				if (!found) {
					return document;
				}

				// The name is passed on as the caller spelled it, not in the matched spelling from
				// the server list.
				String[] appEventTypes = dsServer.getEventTypes(appName);
				for (int i = 0; i < appEventTypes.length; i++) {
					Element curr = new Element("eventType", cr);
					eventTypes.addContent(curr);

					DSApplicationEventDataDescription desc = dsServer.getApplicationEventDataDescription(appEventTypes[i]);
					Element label = new Element("label", cr);
					String eventLabel = desc.getEventTypeLabel(locale);
					if ((eventLabel == null) || (eventLabel.length() == 0)) {
						eventLabel = appEventTypes[i];
					}
					label.addContent(eventLabel);
					curr.addContent(label);

					Element value = new Element("value", cr);
					value.addContent(appEventTypes[i]);
					curr.addContent(value);
				}
				sortTransform = getClass().getResourceAsStream("sortLabelElement.xsl");
				document = transformDocument(document, sortTransform);
				return document;
			} else if ("eventProperties".equalsIgnoreCase(instanceId)) {
				// Lists the properties of one application event type, using each property's
				// localized label or, when that is empty, its name.
				Namespace cr = Namespace.getNamespace("cr", CONTENTRULE_NAMESPACE);
				Element eventProperties = new Element("eventProperties", cr);
				document = new Document(eventProperties);

				HashMap argsMap = getArgsMap(args);
				if (argsMap == null) {
					return document;
				}
				// Without a type argument, the empty eventProperties root is returned unsorted.
				String eventType = (String) argsMap.get("type");
				if (eventType == null) {
					return document;
				}

				DSServer dsServer = dsSession.getServer();
				// The description object supplies both the property names and their labels for the
				// requested locale.
				DSApplicationEventDataDescription desc = dsServer.getApplicationEventDataDescription(eventType);

				String[] propertyNames = desc.getPropertyNames(locale);
				for (int i = 0; i < propertyNames.length; i++) {
					Element curr = new Element("property", cr);
					eventProperties.addContent(curr);
					Element label = new Element("label", cr);
					String propertyLabel = desc.getPropertyLabel(propertyNames[i], locale);
					if ((propertyLabel == null) || (propertyLabel.length() == 0)) {
						propertyLabel = propertyNames[i];
					}
					label.addContent(propertyLabel);
					curr.addContent(label);
					Element value = new Element("value", cr);
					value.addContent(propertyNames[i]);
					curr.addContent(value);
				}
				sortTransform = getClass().getResourceAsStream("sortLabelElement.xsl");
				document = transformDocument(document, sortTransform);
				return document;
			} else if ("availableRoutingSlips".equalsIgnoreCase(instanceId)) {
				// Lists the workflow templates visible to the login principal, as label and
				// templateID attributes, sorted by label.
				CharToEntityReference entityRef = CharToEntityReference.getInstance();
				DSRouting dsRouting = new DSRouting();
				// The returned table is read column by column: row 0 holds template names and row
				// 2 the matching template IDs, so index i in both rows describes one template.
				String[][] templates = dsRouting.getWorkFlowTemplateNamesWithOwners(dsSession.getLoginPrincipalHandle().toString());
				buf.append("<?xml version='1.0' encoding='UTF-8'?>\n");
				buf.append("<cr:routingSlips xmlns:cr='");
				buf.append(CONTENTRULE_NAMESPACE);
				buf.append("'>");
				for (int i = 0; i < templates[0].length; i++) {
					buf.append("<cr:routingSlip label='");
					// Names are trimmed, passed through xss_safe_value and entity-escaped before
					// going into the single-quoted attribute. A name that is empty after this
					// becomes "-".
					String templateName = AmberUtility.xss_safe_value(templates[0][i].trim());
					templateName = (templateName.length() == 0) ? "-" : templateName;
					buf.append(entityRef.parse(templateName));
					buf.append("' templateID='");
					buf.append(templates[2][i]);
					buf.append("' />");
				}
				buf.append("</cr:routingSlips>");
				sr = new StringReader(buf.toString());
				sortTransform = getClass().getResourceAsStream("sortLabelAttribute.xsl");
			} else if ("publisher".equalsIgnoreCase(instanceId)) {
				// Describes the watched object: its container and documentType flags, its class
				// name and its handle. dsObject must not be null here.
				Namespace cr = Namespace.getNamespace("cr", CONTENTRULE_NAMESPACE);
				Element publisher = new Element("publisher", cr);
				document = new Document(publisher);
				Element object = new Element("object", cr);
				publisher.addContent(object);

				DSObject publisherObject;
				String className;
				// For a subscription, the publisher is reported. For any other object, the object
				// itself is reported.
				if (dsSession.isTypeOf(dsObject.getDSClass().getName(), "Subscription")) {
					publisherObject = ((DSSubscription) dsObject).getPublisher(new DSSelectSet(new String[] { "title" }));
					className = publisherObject.getDSClass().getName();
				} else {
					className = dsObject.getDSClass().getName();
					publisherObject = dsObject;
				}
				// The container flag uses the same containment and workspace rules as
				// isPublisherContainer; that method resolves a subscription to its publisher on
				// its own.
				object.setAttribute("container", Boolean.toString(isPublisherContainer(dsSession, publisherObject)));
				object.setAttribute("classname", className);
				object.setAttribute("handle", publisherObject.getHandle().toString());
				object.setAttribute("documentType", Boolean.toString(dsSession.isTypeOf(className, "Document")));
				return document;
			} else if ("exportTargets".equalsIgnoreCase(instanceId)) {
				// Each export target string, entity-escaped, serves as both label and value of a
				// cr:target element.
				CharToEntityReference entityRef = CharToEntityReference.getInstance();
				String[] availableTargets = (String[]) dsSession.getServerProperty("exportTargets");
				buf.append("<?xml version='1.0' encoding='UTF-8'?>\n");
				buf.append("<cr:exportTargets xmlns:cr='");
				buf.append(CONTENTRULE_NAMESPACE);
				buf.append("'>");
				for (int i = 0; i < availableTargets.length; i++) {
					String labelValue = entityRef.parse(availableTargets[i]);
					buf.append("<cr:target label='");
					buf.append(labelValue);
					buf.append("' value='");
					buf.append(labelValue);
					buf.append("' />");
				}
				buf.append("</cr:exportTargets>");
				sr = new StringReader(buf.toString());
				sortTransform = getClass().getResourceAsStream("sortLabelAttribute.xsl");
			} else if ("locations".equalsIgnoreCase(instanceId)) {
				// Empty args list every candidate. Otherwise the filter method looks for a pattern
				// first, then a handle, and falls back to the full list.
				if ((args == null) || (args.length() == 0)) {
					document = listLocations(dsSession);
				} else {
					document = filterLocations(dsSession, args);
				}
				return document;
			} else if ("documents".equalsIgnoreCase(instanceId)) {
				if ((args == null) || (args.length() == 0)) {
					document = listDocuments(dsSession);
				} else {
					document = filterDocuments(dsSession, args);
				}
				return document;
			} else if ("users".equalsIgnoreCase(instanceId)) {
				if ((args == null) || (args.length() == 0)) {
					document = listUsers(dsSession);
				} else {
					document = filterUsers(dsSession, args);
				}
				return document;
			} else if ("owners".equalsIgnoreCase(instanceId)) {
				if ((args == null) || (args.length() == 0)) {
					document = listOwners(dsSession, dsObject);
				} else {
					document = filterOwners(dsSession, dsObject, args);
				}
				return document;
			} else if ("settingsVDF".equalsIgnoreCase(instanceId)) {
				// Here args is the action name itself, not key=value pairs.
				ActionFactory actionFactory = ActionFactory.getInstance();
				Action currAction = actionFactory.getAction(args);
				String vdfName = currAction.getViewVDFName(locale);
				// A trailing ".vdf" is removed, so "mail.vdf" is returned as "mail" inside a
				// cr:vdfName element.
				if (vdfName.endsWith(".vdf")) {
					vdfName = vdfName.substring(0, (vdfName.length() - 4));
				}
				Element e = new Element("vdfName", "cr", CONTENTRULE_NAMESPACE);
				document = new Document(e);
				e.addContent(vdfName);
				return document;
			} else if ("converters".equalsIgnoreCase(instanceId)) {
				// The null argument is passed straight to getConverterNames.
				String[] availableConverters = dsSession.getConverterNames(null);

				Namespace cr = Namespace.getNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
				Element converters = new Element("converters", cr);
				document = new Document(converters);

				ApplicationMessageDB messageDB = ApplicationMessageDB.getInstance();
				for (int i = 0; i < availableConverters.length; i++) {
					// ThumbnailConverter is never offered. Every other converter's label is the
					// message keyed by its name.
					if (!"ThumbnailConverter".equals(availableConverters[i])) {
						Element converter = new Element("converter", cr);
						converters.addContent(converter);

						Element label = new Element("label", cr);
						label.addContent(messageDB.getMessage(this.getClass().getName(), locale, availableConverters[i]));

						Element value = new Element("value", cr);
						value.addContent(availableConverters[i]);

						converter.addContent(label);
						converter.addContent(value);
					}
				}
				sortTransform = getClass().getResourceAsStream("sortLabelElement.xsl");
				document = transformDocument(document, sortTransform);
				return document;
			} else if ("subscriptionScope".equalsIgnoreCase(instanceId)) {
				// Offers the menu items of the Subscription class's subscription_scope property as
				// scope choices.
				DSMenuPropDesc propDesc = (DSMenuPropDesc) dsSession.getDSClass("Subscription").getPropDesc("subscription_scope");
				String menuItems[] = propDesc.getMenuItems();

				Namespace cr = Namespace.getNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
				Element scope = new Element("subscriptionScope", cr);
				document = new Document(scope);

				for (int i = 0; i < menuItems.length; i++) {
					Element e = new Element("scope", cr);
					// Labels use the session's locale, not the locale argument. The list is
					// returned unsorted, in menu order.
					Element label = new Element("label", cr).addContent(propDesc.getMenuDescLabel(menuItems[i], dsSession.getLocale()));
					Element value = new Element("value", cr).addContent(menuItems[i]);
					e.addContent(label);
					e.addContent(value);
					scope.addContent(e);
				}
				return document;
			} else {
				// Unknown instance ids yield null rather than an error.
				return null;
			}

			// Shared tail for the string-built branches: the XML in buf is parsed with SAX and
			// then sorted with the stylesheet chosen above.
			SAXBuilder builder = new SAXBuilder();
			InputSource inputSource = new InputSource(sr);
			document = builder.build(inputSource);
			if (sortTransform != null) {
				document = transformDocument(document, sortTransform);
			}
		} catch (DSException dse) {
			throw new ApplicationException(dse);
		} catch (JDOMException je) {
			throw new ApplicationException(je);
		} catch (TransformerException te) {
			throw new ApplicationException(te);
		} catch (IOException ioe) {
			throw new ApplicationException(ioe);
		} finally {
			// Both readers are closed on every path, including parse or transform failures. An
			// IOException from closing the stream is ignored.
			if (sr != null) {
				sr.close();
			}
			if (sortTransform != null) {
				try {
					sortTransform.close();
				} catch (IOException ioe) {
				}
			}
		}
		return document;
	}

	/*
	 * @see com.cymelia.docushare.common.FormsApplication#create(com.cymelia.docushare.DSSession, com.cymelia.docushare.DSObject, org.jdom.Document,
	 * java.util.Locale)
	 */
	@Override
	public Document create(DSSession dsSession, DSObject dsObject, Document document, Locale locale) throws ApplicationException {
		// Saves straight away, whatever page the instance records, through the same path post uses
		// on page -1.
		DSObject subscription = postInternal(dsSession, dsObject, document, locale);
		// The handle attribute holds subscription.toString(), inside an unqualified object element
		// marked created="true".
		Element e = new Element("object").setAttribute("created", "true").setAttribute("handle", subscription.toString());
		return new Document().addContent(e);
	}

	/*
	 * @see com.cymelia.docushare.common.FormsApplication#post(com.cymelia.docushare.DSSession, com.cymelia.docushare.DSObject, org.jdom.Document, java.util.Locale)
	 */
	@Override
	public Document post(DSSession dsSession, DSObject dsObject, Document document, Locale locale) throws ApplicationException {
		// Check if this is already a subscription.
		try {
			// Builds the namespace objects needed for the XPath lookups and page builders below.
			Namespace cr = Namespace.getNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
			Namespace ds = Namespace.getNamespace("ds", CreateActionScript.DOCUSHARE_NAMESPACE);
			Namespace xf = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");
			Namespace[] namespaces = { cr, ds, xf };

			// An edit is any call whose object is a Subscription. That decides which page header
			// is shown and, in postInternal, whether to update or create.
			boolean isEdit = (dsObject != null) && (dsSession.isTypeOf(dsObject.getDSClass().getName(), "Subscription"));

			XPath pageXPath = XPath.newInstance("/cr:actionScript/cr:control/cr:page");
			pageXPath.addNamespace(cr);
			// The current page comes from cr:control/cr:page in the posted instance. A missing
			// page element is reported as an error.
			Element currPageElement = (Element) pageXPath.selectSingleNode(document);
			int page = FIRST_ACTION_PAGE;
			if (currPageElement == null) {
				throw new ApplicationException("Unable to find page element");
			}
			String pageString = currPageElement.getTextTrim();
			// The page text is parsed as a float and rounded, so a form value such as "2.0" yields
			// page 2 and "4.6" yields 5.
			page = Math.round(Float.parseFloat(pageString));

			XPath actionXPath = XPath.newInstance("/cr:actionScript/cr:subscription/cr:action");
			actionXPath.addNamespace(cr);
			Element actionElement = (Element) actionXPath.selectSingleNode(document);

			// The instance must carry cr:subscription/cr:action. Its trimmed text selects the
			// Action from the factory.
			String actionName = actionElement.getTextTrim();
			Action action = ActionFactory.getInstance().getAction(actionName);

			Document actionPage;
			// Page -1 saves and redirects. Pages 1 to 4 rebuild the matching setup page. Page 5
			// first runs the action's initial transform on the instance. Any other page goes
			// straight to the action pages below.
			switch (page) {
			case NO_MORE_PAGES:
				// Saves the subscription and answers with an XHTML page that refreshes to the new
				// object's Services page.
				DSObject subscription = postInternal(dsSession, dsObject, document, locale);
				return createRedirectDocument(document, subscription, subscription.getHandle());

			case TITLE_PAGE:
			case SECOND_PAGE:
			case THIRD_PAGE:
			case LAST_SETUP_PAGE:
				// The setup pages are rebuilt from the posted instance. The page number the form
				// already holds decides which CreateN.xhtml is returned.
				Document originalForm = getCreatePage(page, document, cr, xf, dsObject, locale, isEdit);
				return originalForm;

			case FIRST_ACTION_PAGE:
				// The initial transform runs only when entering the first action page. Its result
				// replaces the instance that is copied into the action page below.
				InputStream initialTransform = action.getInitialTransform();
				if (initialTransform != null) {
					document = transformDocument(document, initialTransform);
				}
				break;
			}

			// Action pages are numbered from 1: page 5 asks for action page 1 and page 6 for
			// action page 2.
			actionPage = action.getNextPage((page - LAST_SETUP_PAGE), locale);
			if (actionPage != null) {
				// The page's own stylesheet, when there is one, receives a displayShowAll
				// parameter.
				InputStream formTransform = action.getPageTransform(page - LAST_SETUP_PAGE);
				if (formTransform != null) {
					Map parameters = new HashMap();
					// displayShowAll is "true" only when canDo for that key returns exactly "yes".
					parameters.put("displayShowAll", Boolean.toString("yes".equals(dsSession.canDo("com.cymelia.docushare.displayShowAll"))));
					actionPage = transformDocument(actionPage, formTransform, parameters);
				}

				// The action page gets the same header as the setup pages and the same
				// instance-source parameters, with the object type taken from the filter.
				insertPageHeader(actionPage, isEdit, locale);
				String objectType = getObjectType(document, cr);
				// The eventType parameter is not passed for action pages.
				actionPage = doInstanceSrcTransform(actionPage, dsObject, objectType, null);
				updateFormInstance(actionPage, document);
				return actionPage;
			}

			// Reached when the action has no page for this number. getCreatePage maps every page
			// above 4 to the generic Create5.xhtml.
			return getCreatePage(page, document, cr, xf, dsObject, locale, isEdit);
		} catch (DSException e) {
			throw new ApplicationException(e);
		} catch (JDOMException e) {
			throw new ApplicationException(e);
		} catch (IOException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Turns a finished instance into a saved subscription. The instance is cloned first, so the
	 * transforms and pattern rewriting below leave the caller's document unchanged. A new
	 * subscription is built as a property prototype and created with the login principal as
	 * subscriber. An edit writes the same values onto the existing subscription and saves it. Any
	 * exception is logged and rethrown as ApplicationException.
	 */
	public DSObject postInternal(DSSession dsSession, DSObject dsObject, Document document, Locale locale) throws ApplicationException {
		try {
			// Prints the incoming instance to standard output before any change is made.
			printDocument("start", document);
			Namespace cr = Namespace.getNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
			Namespace ds = Namespace.getNamespace("ds", CreateActionScript.DOCUSHARE_NAMESPACE);
			Namespace xf = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");
			Namespace[] namespaces = { cr, ds, xf };

			boolean isEdit = (dsObject != null) && (dsSession.isTypeOf(dsObject.getDSClass().getName(), "Subscription"));

			// Clone the node
			document = (Document) document.clone();

			// Look for a transform
			XPath actionXPath = XPath.newInstance("/cr:actionScript/cr:subscription/cr:action");
			actionXPath.addNamespace(cr);
			Element actionElement = (Element) actionXPath.selectSingleNode(document);

			String actionName = actionElement.getTextTrim();
			// The action named in the instance must exist in the factory; its final transform
			// decides how template and transform are merged.
			Action action = ActionFactory.getInstance().getAction(actionName);
			// When the action supplies a final document, the insertApp stylesheet replaces the
			// instance's cr:template and cr:transform with the action's own. If the action
			// document lacks either element, that element is dropped from the instance.
			Document actionDoc = action.getFinalTransform(locale);
			if (actionDoc != null) {
				String transformstr = nodeToString(actionDoc);
				_dscLog.trace(" ***** CreateActionScript: actionDoc found! = " + transformstr);

				TransformerFactory tf = TransformerFactory.newInstance();
				URIResolver resolver = tf.getURIResolver();
				// The serialized action document is what MyResolver serves for action.xml during
				// the insertApp transform.
				MyResolver myresolver = new MyResolver(resolver, transformstr);

				// insertApp copies every other node and attribute unchanged.
				document = transformDocument(document, insertApp, myresolver);
				this.printDocument(document);
			}
			_dscLog.trace(" ***** CreateActionScript: Template xml = " + nodeToString(document.getRootElement()));

			// Copy of the instance taken after the merge but before the placeholder rewriting and
			// the completion task. It is stored under SAVEDSTATE, and get reopens the form from
			// it.
			String saveForJulie = nodeToString(document);

			// Process each node that has a pattern in it
			XPath patternXPath = XPath.newInstance("//*[@cr:pattern='true']");
			patternXPath.addNamespace(cr);
			// Finds every element marked cr:pattern="true". When its text holds ${name}
			// placeholders, it is replaced by a new unqualified value element that mixes literal
			// text with xsl:value-of select="$name". Example: "Doc ${title} done" becomes text
			// "Doc ", value-of $title, then text " done".
			List patterns = patternXPath.selectNodes(document);
			if ((patterns != null) && (!patterns.isEmpty())) {
				String pattern = "\\$\\{([^}]+)\\}";
				Pattern p = Pattern.compile(pattern);

				for (int i = 0; i < patterns.size(); i++) {
					Element el = (Element) patterns.get(i);
					// The marker is removed even when no placeholder is found; such an element
					// then stays as it is.
					el.removeAttribute("pattern", cr);
					String input = el.getValue();

					// getValue joins all descendant text, so child markup inside a marked element
					// is flattened into the rewritten value.
					if ((input == null) || (input.length() == 0)) {
						continue;
					}

					// The regex accepts any run of characters other than "}" as the name, so
					// "${a.b}" yields select="$a.b".
					Matcher m = p.matcher(input);
					int begin = 0;
					Element newNode = null;
					boolean didsomething = false;
					// Build the replacement elements
					while (m.find()) {
						didsomething = true;
						if (newNode == null) {
							newNode = new Element("value");
						}

						System.out.println("found pattern start = " + m.start() + " (" + m.group() + ") end = " + m.end() + " len " + input.length());
						// handle text between stuff
						if (m.start() != begin) {
							// Literal text before each placeholder is kept as a Text node.
							// Adjacent placeholders such as "${a}${b}" produce no empty text
							// between them.
							Text start = new Text(input.substring(begin, m.start()));
							newNode.addContent(start);
						}

						// handle substitution
						Element valnode = new Element("value-of", "xsl", "http://www.w3.org/1999/XSL/Transform");
						newNode.addContent(valnode);
						// The xsl namespace is declared on each value-of element, so the result is
						// a valid XSLT instruction wherever it is placed.
						valnode.setAttribute("select", "$" + m.group(1));

						// save where we are
						begin = m.end();
					}
					if (didsomething) {
						// check if we have anything leftover;
						if ((input != null) && (input.length() > begin)) {
							// Text after the last placeholder is appended. For "${x} end", begin
							// is 4 after the match, leaving " end".
							Text start = new Text(input.substring(begin));
							newNode.addContent(start);
						}

						// fix up the tree
						Element parent = el.getParentElement();
						// The replacement is appended as the parent's last child rather than at
						// the original position, and it is named value whatever the original
						// element was called.
						parent.removeContent(el);
						parent.addContent(newNode);
					}
				}
			}

			// A completion task is added for every action except DELETE, matched ignoring case.
			if (!actionName.equalsIgnoreCase("DELETE")) {
				insertCompletionTask(document, cr, locale);
			}

			// Set the properties of the subscription
			DSProperties props;
			String[] list;
			Element tmpNode = null;

			DSClass dsclass = dsSession.getDSClass("Subscription");
			// props stays null for an edit. Each setPropValue overload then writes either to the
			// new prototype or straight to the existing subscription.
			props = (isEdit) ? null : dsclass.createPrototype();

			XPath titleXPath = XPath.newInstance("/cr:actionScript/cr:subscription/cr:title");
			titleXPath.addNamespace(cr);
			tmpNode = (Element) titleXPath.selectSingleNode(document);
			// The instance must carry cr:subscription/cr:title; its full text becomes the title.
			String title = tmpNode.getValue();
			if (isEdit) {
				setPropValue(dsObject, "title", title);
			} else {
				setPropValue(props, "title", title);
			}

			XPath eventXPath = XPath.newInstance("/cr:actionScript/cr:subscription/cr:events");
			eventXPath.addNamespace(cr);
			tmpNode = (Element) eventXPath.selectSingleNode(document);
			// Whitespace inside the event name is normalized before it is compared with the
			// registered application names.
			String eventStr = tmpNode.getTextNormalize();
			String appEventType = null;
			// Event String could be an application name or an event.
			if (isApplicationEvent(dsSession, eventStr)) {
				// When the chosen event is an application name, the subscription listens for
				// anyChange, and the specific application event type is kept for its own property.
				eventStr = "anyChange";
				XPath appEventTypeXPath = XPath.newInstance("/cr:actionScript/cr:subscription/cr:appEventType");
				appEventTypeXPath.addNamespace(cr);
				tmpNode = (Element) appEventTypeXPath.selectSingleNode(document);
				appEventType = tmpNode.getTextNormalize();
			}

			// events always receives a one-element array.
			list = new String[1];
			list[0] = eventStr;
			if (isEdit) {
				setPropValue(dsObject, "events", list);
			} else {
				setPropValue(props, "events", list);
			}

			XPath descriptionXPath = XPath.newInstance("/cr:actionScript/cr:subscription/cr:description");
			descriptionXPath.addNamespace(cr);
			tmpNode = (Element) descriptionXPath.selectSingleNode(document);
			// Description, summary and propagates are optional; a missing element leaves the
			// property untouched.
			if (tmpNode != null) {
				if (isEdit) {
					setPropValue(dsObject, "description", tmpNode.getValue());
				} else {
					setPropValue(props, "description", tmpNode.getValue());
				}
			}

			XPath summaryXPath = XPath.newInstance("/cr:actionScript/cr:subscription/cr:summary");
			summaryXPath.addNamespace(cr);
			tmpNode = (Element) summaryXPath.selectSingleNode(document);
			if (tmpNode != null) {
				if (isEdit) {
					setPropValue(dsObject, "summary", tmpNode.getValue());
				} else {
					setPropValue(props, "summary", tmpNode.getValue());
				}
			}

			// The propagates element's text is written to subscription_scope.
			XPath propagatesXPath = XPath.newInstance("/cr:actionScript/cr:subscription/cr:" + PROPAGATES);
			propagatesXPath.addNamespace(cr);
			tmpNode = (Element) propagatesXPath.selectSingleNode(document);
			if (tmpNode != null) {
				if (isEdit) {
					setPropValue(dsObject, "subscription_scope", tmpNode.getValue());
				} else {
					setPropValue(props, "subscription_scope", tmpNode.getValue());
				}
			}

			// notification action is always workflow
			if (isEdit) {
				// Every saved subscription gets notification_action set to workflow, whether new
				// or edited.
				setPropValue(dsObject, "notification_action", "workflow");
			} else {
				setPropValue(props, "notification_action", "workflow");
			}

			// set values for the workflow slip

			XPath submitXPath = XPath.newInstance("/cr:actionScript/cr:submittransform");
			submitXPath.addNamespace(cr);
			// When the instance carries a cr:submittransform stylesheet, the workflow element is
			// run through it and then stripped of prefixes. Otherwise the workflow element is
			// stripped of prefixes directly.
			Element submitTransform = (Element) submitXPath.selectSingleNode(document);
			String template = null;
			if (submitTransform != null) {
				// kick out a document to be transformed
				XPath workflowXPath = XPath.newInstance("/cr:actionScript/cr:template/cr:workflow");
				workflowXPath.addNamespace(cr);
				// The submittransform element itself is used as the stylesheet document, so it
				// must be an xsl:stylesheet tree.
				template = transformDocument((Element) workflowXPath.selectSingleNode(document), submitTransform, namespaces, true);
			} else {
				// If no workflow element matches, getSubDocumentFromXPath serializes the whole
				// instance instead.
				template = getSubDocumentFromXPath(document, "/cr:actionScript/cr:template/cr:workflow", namespaces, true);
			}
			_dscLog.trace("DeNamespaced template\n" + template);
			if (isEdit) {
				setPropValue(dsObject, "DSWorkflow_Template_", template);
			} else {
				setPropValue(props, "DSWorkflow_Template_", template);
			}

			// Copy the transform over

			XPath transformXPath = XPath.newInstance("/cr:actionScript/cr:transform/*");
			transformXPath.addNamespace(cr);
			// The first element child of cr:transform is the runtime stylesheet, stored with its
			// prefixes kept.
			Element transform = (Element) transformXPath.selectSingleNode(document);
			String transformStr = null;
			// Without a runtime stylesheet the save stops with an empty-message
			// ApplicationException, which the outer catch wraps again.
			if (transform == null) {
				_dscLog.error("Missing transforms!!!!!!");
				throw new ApplicationException("");
			} else {
				transformStr = nodeToString(transform);
			}
			_dscLog.trace("Runtime Transform\n" + transformStr);
			if (isEdit) {
				setPropValue(dsObject, "DSWorkflow_Transform_", transformStr);
			} else {
				setPropValue(props, "DSWorkflow_Transform_", transformStr);
			}

			// Set the workflow type to the property defined workflow and turn off the recipient activity
			if (!isEdit) {
				// Only new subscriptions get the property-defined workflow and recipient_activity
				// set to false; an edit keeps its existing values.
				setPropValue(props, "workflow_name", "_DSPropertyDefinedWorkflow");
				setPropValue(props, "recipient_activity", new Boolean(false));
			}

			// An edit also turns rules on and clears rulesStarts. It writes template and transform
			// a second time, and replaces the saved form state.
			if (isEdit) {
				setPropValue(dsObject, "rulesEnabled", Boolean.TRUE);
				// The application event type is written only when one was found above; an edit
				// that moves away from an application event keeps the old value.
				setPropValue(dsObject, "rulesStarts", null);
				setPropValue(dsObject, "DSWorkflow_Template_", template);
				setPropValue(dsObject, "DSWorkflow_Transform_", transformStr);
				setPropValue(dsObject, SAVEDSTATE, saveForJulie);
				if ((appEventType != null) && (appEventType.length() > 0)) {
					setPropValue(dsObject, APP_EVENT_TYPE, appEventType);
				}
			} else {
				// The prototype is validated before the hidden instance properties are attached.
				// Those are declared through addXMLInstanceProp and addTextInstanceProp rather
				// than set as class properties.
				ApplyAdd.validateProps(props);
				addXMLInstanceProp(props, "DSWorkflow_Template_", template);
				addXMLInstanceProp(props, "DSWorkflow_Transform_", transformStr);
				addXMLInstanceProp(props, SAVEDSTATE, saveForJulie);
				if ((appEventType != null) && (appEventType.length() > 0)) {
					addTextInstanceProp(props, APP_EVENT_TYPE, appEventType);
				}
			}

			XPath filterXPath = XPath.newInstance("/cr:actionScript/cr:filter");
			filterXPath.addNamespace(cr);
			// The filter is optional. When present, its date value is converted first, then the
			// filter is stored with prefixes stripped.
			Element filterNode = (Element) filterXPath.selectSingleNode(document);

			String filter = null;
			if (filterNode != null) {
				// Must run before serialization, because it rewrites the date text in place in the
				// cloned instance.
				fixupFilterDate(document, locale);
				filter = getSubDocumentFromXPath(document, "/cr:actionScript/cr:filter", namespaces, true);
				if (isEdit) {
					setPropValue(dsObject, "DSSubscription_Filter_", filter);
				} else {
					addXMLInstanceProp(props, "DSSubscription_Filter_", filter);
				}
			}

			if (isEdit) {
				// Edits keep the subscription's existing destinations; only its properties change.
				dsObject.save();
				dsObject.getHandle();
				return dsObject;
			} else {
				// The new subscription is created from the prototype with dsObject passed as the
				// object it is attached to.
				DSHandle subscriptionHandle = dsSession.createObject(props, "subscription", dsObject, null, null);

				// Add the subscription
				DSSubscription newobj = (DSSubscription) dsSession.makeEmptyObject(subscriptionHandle);
				// Add the destination
				newobj.addDestination("subscriber", dsSession.makeEmptyObject(dsSession.getLoginPrincipalHandle()));
				// The login principal is added as the single subscriber destination before the
				// second save.
				newobj.save();
				return newobj;
			}
		} catch (Exception e) {
			// Any failure, including the checked ones from the steps above, is logged and wrapped
			// with its message.
			_dscLog.error("Caught unexpected exception", e);
			throw new ApplicationException("CreateActionScripts Error: " + (e.getMessage() != null ? e.getMessage() : ""), e);
		}
	}

	/**
	 * Keeps namespace prefixes; the four-argument overload can strip them.
	 */
	String getSubDocumentFromXPath(Document base, String expression, Namespace[] namespaces) {
		return getSubDocumentFromXPath(base, expression, namespaces, false);
	}

	/**
	 * Stylesheet that rebuilds every element and attribute under its local name, so the output has
	 * no prefixes or namespaces. Text passes through the built-in rule. Example: <cr:task
	 * cr:id='1'> becomes <task id='1'>.
	 */
	final String nsremovaltransform = "<?xml version='1.0' encoding='UTF-8' ?>" + "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:output method='xml' version='1.0' encoding='UTF-8' indent='yes'/>" + "<xsl:template match='*'><!-- remove element prefix (if any) -->\n"
			+ "<xsl:element name='{local-name()}'><!-- process attributes -->\n"
			+ "<xsl:for-each select='@*'><!-- remove attribute prefix (if any) -->\n"
			+ "<xsl:attribute name='{local-name()}'><xsl:value-of select='.'/></xsl:attribute></xsl:for-each>" + "<xsl:apply-templates/></xsl:element></xsl:template>"
			+ "</xsl:stylesheet>";

	/**
	 * Identity stylesheet that swaps the instance's cr:template and cr:transform for the matching
	 * elements of the document served as action.xml. Where action.xml lacks one, the matched
	 * element produces no output.
	 */
	final String insertApp = "<?xml version='1.0' encoding='UTF-8' ?>" + "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform' xmlns:cr='"
			+ CONTENTRULE_NAMESPACE + "'>" + "<xsl:output method='xml' version='1.0' encoding='UTF-8' indent='yes'/>" + "<xsl:template match='//cr:template'>"
			+ "<xsl:if test='document(\"action.xml\")/cr:actionScript/cr:template' >" + "<xsl:copy-of select='document(\"action.xml\")/cr:actionScript/cr:template' />" + "</xsl:if>"
			+ "</xsl:template>" + "<xsl:template match='//cr:transform'>" + "<xsl:if test='document(\"action.xml\")/cr:actionScript/cr:transform' >"
			+ "<xsl:copy-of select='document(\"action.xml\")/cr:actionScript/cr:transform' />" + "</xsl:if>" + "</xsl:template>" + "<xsl:template match=\"node()|@*\">" + "<xsl:copy>"
			+ "<xsl:apply-templates select=\"@*|node()\"/>" + "</xsl:copy>" + "</xsl:template>" + "</xsl:stylesheet>";

	/**
	 * Property holding the serialized form instance, which get reads back to reopen the wizard.
	 */
	final String SAVEDSTATE = "FormStateSaved";
	/**
	 * Instance property that holds the application event type for subscriptions listening to an
	 * application event.
	 */
	final String APP_EVENT_TYPE = "DSSubscription_Appl_EventType_";

	/**
	 * Selects the first node the expression matches. If it is an element, a clone becomes the root
	 * of a new document; otherwise the whole base document is used. With nons, the
	 * prefix-stripping stylesheet runs before serialization.
	 */
	String getSubDocumentFromXPath(Document base, String expression, Namespace[] namespaces, boolean nons) {
		try {
			XPath xpath = XPath.newInstance(expression);

			xpath.addNamespace("xsl", "http://www.w3.org/1999/XSL/Transform");
			// The ds prefix is bound here to CONTENTRULE_NAMESPACE, before the caller's namespaces
			// are added.
			xpath.addNamespace("ds", CreateActionScript.CONTENTRULE_NAMESPACE);

			for (int i = 0; i < namespaces.length; i++) {
				xpath.addNamespace(namespaces[i]);
			}

			// A non-element match or no match at all leaves doc as the entire base document.
			Object foo = xpath.selectSingleNode(base);

			Document doc = base;

			// Cloning leaves the base document untouched and lets the element become a new root.
			if (foo instanceof Element) {
				Element element = (Element) ((Element) foo).clone();
				doc = new Document(element);
			}

			// With nons false the element is serialized as it is, prefixes included.
			if (nons) {
				XSLTransformer xslt = new XSLTransformer(new StringReader(nsremovaltransform));
				doc = xslt.transform(doc);
			}
			return nodeToString(doc);
		} catch (JDOMException jde) {
			_dscLog.trace("Rethrowing as application error", jde);
			// JDOM errors leave as an unchecked RuntimeException carrying only the message text.
			throw new RuntimeException("caught and threw " + jde.getMessage());
		}
	}

	/**
	 * Declares a hidden instance property on the Subscription class through a factory built with
	 * type code 11, then adds the value to the prototype under it.
	 */
	private void addTextInstanceProp(DSProperties props, String name, String value) throws DSException {
		DSPropertyFactory propertyFactory = new DSPropertyFactory(name, "Subscription", 11);
		propertyFactory.setIsVisible(false);
		propertyFactory.setIsInstanceProperty(true);

		DSPropDesc desc = propertyFactory.getPropDesc();
		props.addInstanceProperty(desc, value);
	}

	/**
	 * Same as addTextInstanceProp but builds the factory with type code 21. It is used here for
	 * the template, transform, saved state and filter strings.
	 */
	private void addXMLInstanceProp(DSProperties props, String name, String value) throws DSException {
		DSPropertyFactory propertyFactory = new DSPropertyFactory(name, "Subscription", 21);
		propertyFactory.setIsVisible(false);
		propertyFactory.setIsInstanceProperty(true);

		DSPropDesc desc = propertyFactory.getPropDesc();
		props.addInstanceProperty(desc, value);
	}

	/**
	 * Writes a cr:properties element with one cr:property per offered property. Each has label,
	 * numeric flag, type name and name as value. The element goes into buf as text, so every label
	 * and name is entity-escaped.
	 */
	private void appendPropertiesOfClass(StringBuffer buf, DSSession dsSession, String classname, boolean allowReadOnly, boolean includeDates, boolean includeOwner, Locale locale)
			throws DSException {
		CharToEntityReference entityRef = CharToEntityReference.getInstance();

		buf.append("<cr:properties xmlns:cr='");
		buf.append(CONTENTRULE_NAMESPACE);
		buf.append("'>\n");

		// An unknown class name fails here with a DSException before anything is appended after
		// the opening tag.
		DSPropDesc[] propDesc = dsSession.getDSClass(classname).getPropDescs();
		for (int j = 0; j < propDesc.length; j++) {
			// A property is skipped when it is read-only and read-only ones are not allowed, when
			// it is invisible, when it has type 4 and dates are off, or when it is named
			// readyForDeclare.
			if ((propDesc[j].isReadOnly()) && (!allowReadOnly)) {
				continue;
			}

			if (!propDesc[j].isVisible()) {
				continue;
			}

			// type 4 properties are only listed when dates are included
			if ((!includeDates) && (propDesc[j].getType() == 4)) {
				continue;
			}
			// readyForDeclare is never offered, whatever the flags.
			if ("readyForDeclare".equals(propDesc[j].getName())) {
				continue;
			}

			String tmpStr = null;
			// Each entry is built in tmpStr and appended only when complete. A property whose
			// label or type lookup fails is logged and left out, and the rest of the list
			// continues.
			try {
				tmpStr = "<cr:property label='" + entityRef.parse(propDesc[j].getPropLabel(locale));

				// types 1, 2, 22 and 23 are numeric
				if ((propDesc[j].getType() == 1) || (propDesc[j].getType() == 2) || (propDesc[j].getType() == 22)
						|| (propDesc[j].getType() == 23)) {
					tmpStr += "' numeric='true'";
				} else {
					tmpStr += "' numeric='false'";
				}

				tmpStr += " type='";
				tmpStr += DSPropTypes.propTypesToString(propDesc[j].getType());
				// The attribute is written as "value =" with a space before the equals sign, which
				// XML parsing accepts.
				tmpStr += "' value ='" + entityRef.parse(propDesc[j].getName()) + "' />\n";
				buf.append(tmpStr);
			} catch (Exception e) {
				_dscLog.error("Caught an exception while handling a property", e);
			}
		}
		// The owner entry uses the owner link's label and has no type attribute, unlike the class
		// properties above.
		if (includeOwner) {
			buf.append("<cr:property label='");
			buf.append(entityRef.parse(dsSession.getLinkLabel("owner", false, locale)));
			buf.append("' value ='");
			buf.append(entityRef.parse("owner"));
			buf.append("' numeric='false' />\n");
		}

		buf.append("</cr:properties>\n");
	}

	/**
	 * Writes the label followed by the raw serialized document to standard output.
	 */
	private void printDocument(String label, Document n) {
		System.out.println(label + nodeToString(n));
	}

	private void printDocument(Document n) {
		printDocument("The returned instance document is ", n);
	}

	/**
	 * Rewrites the first cr:dateCompare value of the filter from the text the form submitted,
	 * parsed by GenericUtil for the locale, to a 14-digit yyyyMMddHHmmss string. A missing or
	 * empty value is left alone.
	 */
	private void fixupFilterDate(Document document, Locale locale) throws JDOMException, ServletException {
		XPath dateXPath = XPath.newInstance("/cr:actionScript/cr:filter/cr:dateCompare/cr:value");
		dateXPath.addNamespace("cr", CONTENTRULE_NAMESPACE);
		Element dateValue = (Element) dateXPath.selectSingleNode(document);
		if (dateValue == null) {
			return;
		}
		String date = dateValue.getValue();
		if ((date == null) || (date.length() == 0)) {
			return;
		}
		// A string the parser cannot read surfaces as whatever GenericUtil throws, for example the
		// declared ServletException.
		Date d = GenericUtil.stringToDate(date, locale);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", locale);
		String conformingDate = dateFormat.format(d);
		// The element keeps its place; only its text changes.
		dateValue.setText(conformingDate);
	}

	private void addBaseURI(Document document, HttpServletRequest request) throws JDOMException {
		DSConfig config = ConfigManager.getInstance().getDSConfig();

		String serverName = request.getServerName();
		String scheme = request.getScheme();
		StringBuffer baseURIBuf = new StringBuffer();
		baseURIBuf.append(scheme);
		baseURIBuf.append("://");
		baseURIBuf.append(serverName);
		int port = request.getServerPort();
		if ((port != 80) || (!"http".equalsIgnoreCase(scheme))) {
			baseURIBuf.append(":");
			baseURIBuf.append(port);
		}
		baseURIBuf.append(config.getUrlAmberBase());

		XPath oldBaseXPath = XPath.newInstance("//xf:model/xf:instance[@id='main']/cr:actionScript/ds:base");
		oldBaseXPath.addNamespace("cr", CONTENTRULE_NAMESPACE);
		oldBaseXPath.addNamespace("ds", DOCUSHARE_NAMESPACE);
		// An existing ds:base is updated in place rather than duplicated.
		Element base = (Element) oldBaseXPath.selectSingleNode(document);
		// When absent, the new element is appended to the end of the instance's actionScript
		// element, which must exist.
		if (base == null) {
			base = new Element("base", "ds", DOCUSHARE_NAMESPACE);
			XPath xpath = XPath.newInstance("//xf:model/xf:instance[@id='main']/cr:actionScript");
			xpath.addNamespace("cr", CONTENTRULE_NAMESPACE);
			xpath.addNamespace("xf", "http://www.w3.org/2002/xforms");
			Element actionScript = (Element) xpath.selectSingleNode(document);
			actionScript.addContent(base);
		}
		base.setAttribute("href", baseURIBuf.toString());
	}

	/**
	 * Carries the base URL from a posted instance into a newly built form. It appends a fresh
	 * ds:base with the posted href to the form's main instance. The posted instance must contain
	 * ds:base.
	 */
	private void addBaseURI(Document postedDocument, Document newDocument) throws JDOMException {
		XPath oldBaseXPath = XPath.newInstance("/cr:actionScript/ds:base");
		oldBaseXPath.addNamespace("cr", CONTENTRULE_NAMESPACE);
		oldBaseXPath.addNamespace("ds", DOCUSHARE_NAMESPACE);
		Element oldBaseElement = (Element) oldBaseXPath.selectSingleNode(postedDocument);

		// The href value is copied as text; the posted element itself is not moved.
		String oldBase = oldBaseElement.getAttributeValue("href");
		Element base = new Element("base", "ds", DOCUSHARE_NAMESPACE);
		base.setAttribute("href", oldBase);

		XPath actionScriptXPath = XPath.newInstance("//xf:model/xf:instance[@id='main']/cr:actionScript");
		actionScriptXPath.addNamespace("xf", "http://www.w3.org/2002/xforms");
		actionScriptXPath.addNamespace("cr", CONTENTRULE_NAMESPACE);
		Element actionScript = (Element) actionScriptXPath.selectSingleNode(newDocument);
		actionScript.addContent(base);
	}

	/**
	 * Adds one documentType per server MIME type, with the configured display label and the type
	 * string as value, to the root of the given document.
	 */
	private void addMimeTypes(DSSession dsSession, Document document, Locale locale) throws DSException, TransformerException, ApplicationException, IOException, JDOMException {
		DSMimeType[] mimeList = (DSMimeType[]) dsSession.getServerProperty("mimeTypes");

		DSConfig config = ConfigManager.getInstance().getDSConfig();

		Namespace cr = Namespace.getNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
		Element documentElement = document.getRootElement();
		for (int m = 0; m < mimeList.length; m++) {
			Element newType = new Element("documentType", cr);
			documentElement.addContent(newType);
			Element label = new Element("label", cr);
			newType.addContent(label);
			label.addContent(config.getMimeTypeDisplay(mimeList[m], dsSession));
			Element value = new Element("value", cr);
			newType.addContent(value);
			value.addContent(mimeList[m].getType());
		}
	}

	/**
	 * Returns an XHTML page that refreshes after one second to base, then "space/<space>/" when
	 * the object lives in a space, then the command path, "Services/" and the new handle.
	 */
	private Document createRedirectDocument(Document instance, DSObject newObject, DSHandle newObjectHandle) throws JDOMException, IOException {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + "<head>" + "<meta http-equiv=\"refresh\" content=\"1;url=");

		DSConfig config = ConfigManager.getInstance().getDSConfig();
		XPath baseXPath = XPath.newInstance("/cr:actionScript/ds:base");
		baseXPath.addNamespace("cr", CONTENTRULE_NAMESPACE);
		baseXPath.addNamespace("ds", DOCUSHARE_NAMESPACE);
		Element baseElement = (Element) baseXPath.selectSingleNode(instance);

		// The base recorded by addBaseURI is preferred. Without one, the URL is assembled from the
		// configured protocol, host, port and base path, with the port always written.
		String base = (baseElement != null) ? baseElement.getAttributeValue("href") : null;
		if ((base != null) && (base.length() > 0)) {
			sb.append(base);
		} else {
			sb.append(config.getHttpProtocol());
			sb.append("://");
			sb.append(config.getHttpHost());
			sb.append(":");
			sb.append(config.getHttpPort());
			sb.append(config.getUrlAmberBase());
		}
		String objectSpace = newObject.getSpace();
		if (objectSpace != null) {
			sb.append("space/");
			sb.append(objectSpace);
			sb.append("/");
		}
		// The command path comes straight after the base or space part, so the configured values
		// need their trailing slashes.
		sb.append(config.getUrlAmberCommand());
		sb.append("Services/");
		sb.append(newObjectHandle.toString());
		sb.append("\"/>");
		sb.append("<meta http-equiv=\"cache-control\" content=\"no-cache\" />");
		sb.append("<meta http-equiv=\"pragma\" content=\"no-cache\" />");
		sb.append("<meta http-equiv=\"expires\" content=\"0\" />");
		sb.append("<title>Redirecting to properties...</title>");
		sb.append("</head>" + "</html>");
		// The page is parsed back into a JDOM document so it can be returned like any other form.
		StringReader sr = new StringReader(sb.toString());
		Document document = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			document = builder.build(sr);
		} finally {
			sr.close();
		}
		return document;
	}

	/**
	 * Shorthand with no object type and no event type parameters.
	 */
	private Document doInstanceSrcTransform(Document sourceDocument, DSObject publisher) throws ApplicationException, DSException {
		return doInstanceSrcTransform(sourceDocument, publisher, null, null);
	}

	/**
	 * Runs instanceSrc.xsl over a form page with these parameters: installSpecific, the command
	 * base for the publisher; publisherHandler, its handle; objectType and eventType. Each
	 * parameter is set only when its value is not null, except installSpecific, which is always
	 * set.
	 */
	private Document doInstanceSrcTransform(Document sourceDocument, DSObject publisher, String objectType, String eventType) throws ApplicationException, DSException {
		// A null publisher gives the command base without a space part.
		String instanceAction = getCommandBase(publisher);
		InputStream instanceSrcTransform = getResource("instanceSrc.xsl");
		Map parameters = new HashMap();
		if (objectType != null) {
			parameters.put("objectType", objectType);
		}
		parameters.put("installSpecific", instanceAction);
		if (publisher != null) {
			parameters.put("publisherHandler", publisher.getHandle().toString());
		}
		if (eventType != null) {
			parameters.put("eventType", eventType);
		}

		return transformDocument(sourceDocument, instanceSrcTransform, parameters);
	}

	/**
	 * Shorthand with no subscription, so no scope is added from an existing subscription.
	 */
	private Document getCreatePage(int page, Document document, Namespace cr, Namespace xf, DSObject dsObject, Locale locale, boolean isEdit) throws DSException, JDOMException,
			ApplicationException {
		return getCreatePage(page, document, cr, xf, dsObject, locale, isEdit, null);
	}

	/**
	 * Builds a setup page from its template and copies the posted instance into it. The object
	 * type and event type read from the instance become stylesheet parameters.
	 */
	private Document getCreatePage(int page, Document document, Namespace cr, Namespace xf, DSObject dsObject, Locale locale, boolean isEdit, DSSubscription subscription)
			throws DSException, JDOMException, ApplicationException {
		String objectType = getObjectType(document, cr);
		String eventType = getEventType(document, cr);
		// Pages up to 4 use CreateN.xhtml. Every later page, including 0 or negative values, also
		// lands on a template name: page 3 loads Create3.xhtml, while page 6 or any page above 4
		// loads Create5.xhtml.
		String formName = (page <= LAST_SETUP_PAGE) ? "Create" + String.valueOf(page) + ".xhtml" : "Create5.xhtml";
		Document originalForm = doInstanceSrcTransform(insertPageHeader(getDocument(formName, locale), isEdit, locale), dsObject, objectType, eventType);

		// Copying the instance replaces the form's cr:control with the posted one, so the page
		// number has to be written afterwards.
		updateFormInstance(originalForm, document, subscription);
		XPath originalPageXPath = XPath.newInstance("//xf:model/xf:instance[@id='main']/cr:actionScript/cr:control/cr:page");
		originalPageXPath.addNamespace(cr);
		originalPageXPath.addNamespace(xf);
		Element newPageElement = (Element) originalPageXPath.selectSingleNode(originalForm);
		// The page element must exist after the copy. It receives the page just built, so the next
		// post continues from here.
		newPageElement.setText(String.valueOf(page));
		return originalForm;
	}

	/**
	 * Linear search ignoring case; returns null when the type is not in the list.
	 */
	private DSMimeType getDSMimeType(DSMimeType[] mimeList, String theMimeType) {
		for (int i = 0; i < mimeList.length; i++) {
			if (mimeList[i].getType().equalsIgnoreCase(theMimeType)) {
				return mimeList[i];
			}
		}
		return null;
	}

	/**
	 * Returns the trimmed cr:appEventType text, or null when the instance has none.
	 */
	private String getEventType(Document document, Namespace cr) throws JDOMException {
		XPath eventTypeXPath = XPath.newInstance("/cr:actionScript/cr:subscription/cr:appEventType");
		eventTypeXPath.addNamespace(cr);
		Element eventTypeElement = (Element) eventTypeXPath.selectSingleNode(document);
		String eventType = (eventTypeElement == null) ? null : eventTypeElement.getTextTrim();
		return eventType;
	}

	/**
	 * Maps each MIME type to the number of details that share it. It is filled in one pass over
	 * the array.
	 */
	private HashMap getMimeTypeDetailsCount(DSMimeDetail[] details) {
		HashMap count = new HashMap();

		for (int i = 0; i < details.length; i++) {
			String currMimeType = details[i].getMimeType();
			Integer thisCount = (Integer) count.get(currMimeType);
			if (thisCount == null) {
				thisCount = new Integer(1);
			} else {
				thisCount = new Integer(thisCount.intValue() + 1);
			}
			count.put(currMimeType, thisCount);
		}
		return count;
	}

	/**
	 * Reads the value of the filter's objectType typeEqual entry.
	 */
	private String getObjectType(Document document, Namespace cr) throws JDOMException {
		XPath objectTypeXPath = XPath.newInstance("/cr:actionScript/cr:filter/cr:typeEqual[cr:propname = 'objectType']/cr:value");
		objectTypeXPath.addNamespace(cr);
		Element objectTypeElement = (Element) objectTypeXPath.selectSingleNode(document);
		String objectType = (objectTypeElement == null) ? null : objectTypeElement.getTextTrim();
		// "anyType" is mapped to the Object class, so the stylesheets always receive a real class
		// name; no entry yields null.
		if ("anyType".equalsIgnoreCase(objectType)) {
			objectType = "Object";
		}
		return objectType;
	}

	/**
	 * Adds the set-property completion task from setproperty.xml to the runtime transform when
	 * cr:completion/cr:setPropertyOnCompletion is "true". It fills in the task's attributes and
	 * AttributeNames value, gives the task the next free number and scoped-id, and sets its
	 * predecessor to the workflow's FinalTask.
	 */
	private void insertCompletionTask(Document instance, Namespace cr, Locale locale) throws JDOMException, ApplicationException, IOException {
		XPath completionXPath = XPath.newInstance("/cr:actionScript/cr:completion/cr:setPropertyOnCompletion");
		completionXPath.addNamespace(cr);
		Element completionElement = (Element) completionXPath.selectSingleNode(instance);
		if (completionElement == null) {
			return;
		}
		// Boolean.valueOf is case-insensitive, so "TRUE" also enables the task; any other text
		// disables it.
		boolean setPropertyOncompletion = Boolean.valueOf(completionElement.getTextTrim()).booleanValue();
		if (!setPropertyOncompletion) {
			return;
		}

		// Load up the xml
		Document setpropertyTask = getDocument("setproperty.xml", null);
		// The transform must contain a template matching '/workflow/task' with an xsl:copy child,
		// or the next line fails.
		XPath copyXPath = XPath.newInstance("/cr:actionScript/cr:transform/xsl:stylesheet/xsl:template[@match = '/workflow/task']/xsl:copy");
		copyXPath.addNamespace("xsl", "http://www.w3.org/1999/XSL/Transform");
		copyXPath.addNamespace(cr);
		Element copyElement = (Element) copyXPath.selectSingleNode(instance);
		// The task's root element is moved out of the loaded document into the copy element.
		copyElement.addContent(setpropertyTask.detachRootElement());

		StringBuffer allAttributeNames = new StringBuffer();
		int numProperties = 0;
		// These relative paths have no prefixes, so they match the unqualified elements that came
		// from setproperty.xml.
		XPath insertAttributesXPath = XPath.newInstance("task/attributes");
		Element insertAttributeselement = (Element) insertAttributesXPath.selectSingleNode(copyElement);

		// Move the completion attributes over
		XPath attributesXPath = XPath.newInstance("/cr:actionScript/cr:completion/cr:attributes");
		attributesXPath.addNamespace(cr);
		Element attributesElement = (Element) attributesXPath.selectSingleNode(instance);
		// Cloned content is added, so the instance's cr:completion/cr:attributes stays untouched.
		List allAttributes = attributesElement.cloneContent();
		Iterator iter = allAttributes.iterator();
		while (iter.hasNext()) {
			Content currAttribute = (Content) iter.next();
			if (!(currAttribute instanceof Element)) {
				continue;
			}
			insertAttributeselement.addContent(currAttribute);
			String value = ((Element) currAttribute).getChildTextTrim("name");
			// IsAppend is copied like the others but left out of the names list. Example: Status,
			// IsAppend and Owner give "Status, Owner".
			if ("IsAppend".equals(value)) {
				continue;
			}

			if (numProperties > 0) {
				allAttributeNames.append(", ");
			}
			allAttributeNames.append(((Element) currAttribute).getChildTextTrim("name"));
			numProperties++;
		}
		XPath attributeNamesXPath = XPath.newInstance("task/attributes/attribute[name = 'AttributeNames']");
		Element attributeNameElement = (Element) attributeNamesXPath.selectSingleNode(copyElement);
		// The loaded task must already contain an attribute named AttributeNames with a value
		// child.
		attributeNameElement.getChild("value").setText(allAttributeNames.toString());

		// Find out what the ID numbers should be
		XPath existingTaskPropertiesXPath = XPath.newInstance("/cr:actionScript/cr:template/cr:workflow/cr:task/cr:task/cr:properties");
		existingTaskPropertiesXPath.addNamespace(cr);
		List existingTaskPropertiesList = existingTaskPropertiesXPath.selectNodes(instance);
		// Task properties are looked for in the template's nested tasks first, then in the
		// transform's 'doIt' template.
		if ((existingTaskPropertiesList == null) || (existingTaskPropertiesList.isEmpty())) {
			// Failed to find them inside the template, attempt to find it inside the transform
			existingTaskPropertiesXPath = XPath.newInstance("/cr:actionScript/cr:transform/xsl:stylesheet/xsl:template[@name = 'doIt']/task/properties");
			// The second search uses unqualified task and properties elements under the xsl
			// template.
			existingTaskPropertiesXPath.addNamespace(cr);
			existingTaskPropertiesXPath.addNamespace("xsl", "http://www.w3.org/1999/XSL/Transform");
			existingTaskPropertiesList = existingTaskPropertiesXPath.selectNodes(instance);
		}

		iter = existingTaskPropertiesList.iterator();
		// Starting at -1 means that with no existing tasks the new task gets number 0 and
		// scoped-id 0.
		int number = -1;
		int scopedId = -1;
		while (iter.hasNext()) {
			Element currProperties = (Element) iter.next();
			// getChild uses each properties element's own namespace, so both the cr-qualified and
			// the unqualified copies are read. Non-numeric text throws NumberFormatException.
			int currNumber = Integer.parseInt(currProperties.getChild("number", currProperties.getNamespace()).getTextTrim());
			int currScopedId = Integer.parseInt(currProperties.getChild("scoped-id", currProperties.getNamespace()).getTextTrim());
			// Keeps the largest value of each. Example: numbers 2, 5, 3 give 5, so the new task
			// becomes 6.
			number = (currNumber > number) ? currNumber : number;
			scopedId = (currScopedId > scopedId) ? currScopedId : scopedId;
		}

		XPath insertTaskPropertiesXPath = XPath.newInstance("task/properties");
		Element insertTaskPropertiesElement = (Element) insertTaskPropertiesXPath.selectSingleNode(copyElement);

		// Increment the discovered values
		insertTaskPropertiesElement.getChild("number").setText(String.valueOf(number + 1));
		// scoped-id is raised independently of number, so the two may differ.
		insertTaskPropertiesElement.getChild("scoped-id").setText(String.valueOf(scopedId + 1));

		// Find out what the last task executed is going to be, set this as the new task's predecessor
		XPath lastTaskPropertiesXPath = XPath.newInstance("/cr:actionScript/cr:template/cr:workflow/cr:attributes/cr:attribute[cr:name = 'FinalTask']/cr:value");
		lastTaskPropertiesXPath.addNamespace(cr);
		// FinalTask is read from the workflow attributes of the template.
		Element lastTaskPropertiesElement = (Element) lastTaskPropertiesXPath.selectSingleNode(instance);
		// Without a FinalTask entry the save fails with the localized missingTaskNumber message.
		if (lastTaskPropertiesElement == null) {
			throw new ApplicationException(ApplicationMessageDB.getInstance().getMessage(this.getClass().getName(), locale, "missingTaskNumber"));
		}
		// The new task runs after the workflow's last task.
		insertTaskPropertiesElement.getChild("predecessor").setText(lastTaskPropertiesElement.getTextTrim());
	}

	/**
	 * Inserts the child elements of the header page's body at the start of the page's body,
	 * keeping their order. The page document is changed in place and also returned.
	 */
	private Document insertPageHeader(Document xhtmlPage, boolean isEdit, Locale locale) throws JDOMException, ApplicationException {
		XPath bodyXPath = XPath.newInstance("/xhtml:html/xhtml:body");
		bodyXPath.addNamespace("xhtml", XHTML_NAMESPACE);
		Element body = (Element) bodyXPath.selectSingleNode(xhtmlPage);

		// Edits get EditPageHeader.xhtml and new scripts CreatePageHeader.xhtml, both localized.
		Document header = (isEdit) ? getDocument("EditPageHeader.xhtml", locale) : getDocument("CreatePageHeader.xhtml", locale);

		XPath headerBodyXPath = XPath.newInstance("/xhtml:html/xhtml:body");
		headerBodyXPath.addNamespace("xhtml", XHTML_NAMESPACE);
		Element headerBody = (Element) headerBodyXPath.selectSingleNode(header);

		// Only element children are copied; text between them in the header body is not.
		Iterator children = headerBody.getChildren().iterator();
		int headerIndex = 0;
		while (children.hasNext()) {
			Element currChild = (Element) ((Element) children.next()).clone();
			// The indexes 0, 1, 2 and so on place the header elements before the page's own
			// content, in their original order.
			body.addContent(headerIndex++, currChild);
		}

		return xhtmlPage;
	}

	/**
	 * Removes the SetPropertiesTask task from the copy element of the '/workflow/task' template.
	 * If either the element or the task is missing, it does nothing.
	 */
	private void removeCompletionTask(Document instance) throws JDOMException {
		XPath completionXPath = XPath.newInstance("/cr:actionScript/cr:transform/xsl:stylesheet/xsl:template[@match = '/workflow/task']/xsl:copy");
		completionXPath.addNamespace("xsl", "http://www.w3.org/1999/XSL/Transform");
		completionXPath.addNamespace("cr", CONTENTRULE_NAMESPACE);
		Element completionParent = (Element) completionXPath.selectSingleNode(instance);
		if (completionParent == null) {
			return;
		}
		// The unprefixed path matches the task as setproperty.xml provides it.
		XPath taskXPath = XPath.newInstance("task[properties/name = 'SetPropertiesTask']");
		Element taskElement = (Element) taskXPath.selectSingleNode(completionParent);
		if (taskElement == null) {
			return;
		}
		completionParent.removeContent(taskElement);
	}

	/**
	 * Resolves a subscription to its publisher, then reports whether that object is an instance of
	 * any class allowed as the source of a containment link or a workspace link.
	 */
	private boolean isPublisherContainer(DSSession dsSession, DSObject dsObject) throws DSException {
		boolean isEdit = (dsObject != null) && (dsSession.isTypeOf(dsObject.getDSClass().getName(), "Subscription"));
		DSObject publisher = (isEdit) ? ((DSSubscription) dsObject).getPublisher(new DSSelectSet(new String[] { "title" })) : dsObject;
		// Containment sources are checked first; the first matching class ends the search.
		String[] contaimentSources = dsSession.getLegalSourceClasses("containment");
		for (int i = 0; i < contaimentSources.length; i++) {
			if (publisher.isTypeOf(contaimentSources[i])) {
				return true;
			}
		}
		String[] workspaceSources = dsSession.getLegalSourceClasses("workspace");
		for (int i = 0; i < workspaceSources.length; i++) {
			if (publisher.isTypeOf(workspaceSources[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists, sorted by label, the instances of every containment and workspace source class that
	 * the session reaches with permission argument 16.
	 */
	private Document listLocations(DSSession dsSession) throws DSException, ApplicationException {
		InputStream sortTransform = null;
		Document document;
		try {
			document = createDocument("locations");
			Element locations = document.getRootElement();

			String[] containmentSources = dsSession.getLegalSourceClasses("containment");
			for (int i = 0; i < containmentSources.length; i++) {
				// A class that is both a containment and a workspace source is queried twice, and
				// its objects appear twice.
				addInstances(dsSession, containmentSources[i], document, locations, "location", 16);
			}
			String[] workspaceSources = dsSession.getLegalSourceClasses("workspace");
			for (int i = 0; i < workspaceSources.length; i++) {
				addInstances(dsSession, workspaceSources[i], document, locations, "location", 16);
			}
			// The sort stylesheet orders the entries by their label attribute.
			sortTransform = getClass().getResourceAsStream("sortLabelAttribute.xsl");
			document = transformDocument(document, sortTransform);
		} finally {
			if (sortTransform != null) {
				try {
					sortTransform.close();
				} catch (IOException ioe) {
				}
			}
		}
		return document;
	}

	/**
	 * Lists, sorted by label, the instances of every class descending from Document, with
	 * permission argument 16.
	 */
	private Document listDocuments(DSSession dsSession) throws DSException, ApplicationException {
		InputStream sortTransform = null;
		Document document;
		try {
			document = createDocument("documents");
			Element root = document.getRootElement();
			// The document classes are recomputed from the session's class list on each call.
			ArrayList onlyDocuments = getDocumentClasses(dsSession);
			for (int i = 0; i < onlyDocuments.size(); i++) {
				addInstances(dsSession, (String) onlyDocuments.get(i), document, root, "document", 16);
			}
			sortTransform = getClass().getResourceAsStream("sortLabelAttribute.xsl");
			document = transformDocument(document, sortTransform);
		} finally {
			if (sortTransform != null) {
				try {
					sortTransform.close();
				} catch (IOException ioe) {
				}
			}
		}
		return document;
	}

	/**
	 * Lists every User without a permission or user-level restriction, sorted by label.
	 */
	private Document listUsers(DSSession dsSession) throws DSException, ApplicationException {
		InputStream sortTransform = null;
		Document document;
		try {
			document = createDocument("users");
			Element root = document.getRootElement();
			addInstances(dsSession, "User", document, root, "user");
			sortTransform = getClass().getResourceAsStream("sortLabelAttribute.xsl");
			document = transformDocument(document, sortTransform);
		} finally {
			if (sortTransform != null) {
				try {
					sortTransform.close();
				} catch (IOException ioe) {
				}
			}
		}
		return document;
	}

	/**
	 * Lists the users whose level is in getOwnerUserLevels, sorted by label, under a users root.
	 */
	private Document listOwners(DSSession dsSession, DSObject publisher) throws DSException, ApplicationException {
		InputStream sortTransform = null;
		Document document;
		try {
			document = createDocument("users");
			Element root = document.getRootElement();
			// The allowed levels depend on whether the publisher is a container.
			addInstances(dsSession, "User", document, root, "user", getOwnerUserLevels(dsSession, publisher));
			sortTransform = getClass().getResourceAsStream("sortLabelAttribute.xsl");
			document = transformDocument(document, sortTransform);
		} finally {
			if (sortTransform != null) {
				try {
					sortTransform.close();
				} catch (IOException ioe) {
				}
			}
		}
		return document;
	}

	/**
	 * On servers with spaces the query is limited to the session's space. Both paths select only
	 * the title and pass the permission value on.
	 */
	private void addInstances(DSSession dsSession, String className, Document document, Element root, String elementName, int permissions) throws DSException {
		DSObjectIterator iter;
		if (dsSession.getServer().hasSpaces()) {
			String spaceName = dsSession.getSpace();
			// A session without a space queries the space named " ".
			if (spaceName == null) {
				spaceName = " ";
			}
			iter = dsSession.instances(className, spaceName, new DSSelectSet(new String[] { "title" }), permissions);
		} else {
			iter = dsSession.instances(className, new DSSelectSet(new String[] { "title" }), permissions);
		}

		while (iter.hasNext()) {
			DSObject dsObject = iter.nextObject();
			addElement(document, root, elementName, dsObject, dsSession);
		}
	}

	/**
	 * Matches users whose userLevel is any of the given levels.
	 */
	private void addInstances(DSSession dsSession, String className, Document document, Element root, String elementName, String[] userLevels) throws DSException {
		DSObjectIterator iter = dsSession.instances(className, new DSSelectSet(new String[] { "title" }), "userLevel", userLevels);
		while (iter.hasNext()) {
			DSObject dsObject = iter.nextObject();
			addElement(document, root, elementName, dsObject, dsSession);
		}
	}

	/**
	 * No permission filter: every instance the query returns is listed.
	 */
	private void addInstances(DSSession dsSession, String className, Document document, Element root, String elementName) throws DSException {
		DSObjectIterator iter = dsSession.instances(className, new DSSelectSet(new String[] { "title" }));
		while (iter.hasNext()) {
			DSObject dsObject = iter.nextObject();
			addElement(document, root, elementName, dsObject, dsSession);
		}
	}

	/**
	 * A pattern argument takes precedence over a handle argument. With neither, the full document
	 * list is returned.
	 */
	private Document filterDocuments(DSSession dsSession, String args) throws DSException, ApplicationException, UnsupportedEncodingException {
		HashMap argsMap = getArgsMap(args);
		String pattern = getPattern(argsMap);
		// Pattern searches are limited to document classes and to objects the user can link to.
		if (pattern != null) {
			ArrayList onlyDocuments = getDocumentClasses(dsSession);
			Document document = doFilter(dsSession, pattern, "documents", "document", (String[]) onlyDocuments.toArray(new String[onlyDocuments.size()]), true, false, null);
			return document;
		}

		// A handle yields a single-entry list for that object, not sorted and with no permission
		// check.
		String handle = (String) argsMap.get("handle");
		if (handle != null) {
			DSObject dsObject = dsSession.getObject(new DSHandle(handle), new DSSelectSet(new String[] { "title" }));
			Document document = createDocument("documents");
			Element root = document.getRootElement();
			addElement(document, root, "document", dsObject, dsSession);
			return document;
		}
		// Arguments that carry neither key fall back to the unfiltered list.
		return listDocuments(dsSession);
	}

	/**
	 * Same order as filterDocuments: pattern first, then handle, then the full list of locations.
	 */
	private Document filterLocations(DSSession dsSession, String args) throws DSException, ApplicationException, UnsupportedEncodingException {
		HashMap argsMap = getArgsMap(args);
		String pattern = getPattern(argsMap);
		if (pattern != null) {
			String[] contaimentSources = dsSession.getLegalSourceClasses("containment");
			String[] workspaceSources = dsSession.getLegalSourceClasses("workspace");
			// Joins containment sources then workspace sources into one array for the search.
			String[] sources = new String[contaimentSources.length + workspaceSources.length];
			System.arraycopy(contaimentSources, 0, sources, 0, contaimentSources.length);
			System.arraycopy(workspaceSources, 0, sources, contaimentSources.length, workspaceSources.length);
			Document document = doFilter(dsSession, pattern, "locations", "location", sources, true, false, null);
			return document;
		}

		String handle = (String) argsMap.get("handle");
		if (handle != null) {
			DSObject dsObject = dsSession.getObject(new DSHandle(handle), new DSSelectSet(new String[] { "title" }));
			Document document = createDocument("locations");
			Element root = document.getRootElement();
			addElement(document, root, "location", dsObject, dsSession);
			return document;
		}
		return listLocations(dsSession);
	}

	/**
	 * Pattern searches match user names and are restricted to the publisher's owner user levels. A
	 * handle returns that one object, and neither returns listOwners.
	 */
	private Document filterOwners(DSSession dsSession, DSObject publisher, String args) throws DSException, ApplicationException, UnsupportedEncodingException {
		HashMap argsMap = getArgsMap(args);
		String pattern = getPattern(argsMap);
		if (pattern != null) {
			// No write check is made for users.
			Document document = doFilter(dsSession, pattern, "users", "user", new String[] { "User" }, false, true, getOwnerUserLevels(dsSession, publisher));
			return document;
		}

		String handle = (String) argsMap.get("handle");
		if (handle != null) {
			DSObject dsObject = dsSession.getObject(new DSHandle(handle), new DSSelectSet(new String[] { "title" }));
			Document document = createDocument("users");
			Element root = document.getRootElement();
			addElement(document, root, "user", dsObject, dsSession);
			return document;
		}
		return listOwners(dsSession, publisher);
	}

	/**
	 * Like filterOwners but without any user-level restriction.
	 */
	private Document filterUsers(DSSession dsSession, String args) throws DSException, ApplicationException, UnsupportedEncodingException {
		HashMap argsMap = getArgsMap(args);
		String pattern = getPattern(argsMap);
		if (pattern != null) {
			Document document = doFilter(dsSession, pattern, "users", "user", new String[] { "User" }, false, true, null);
			return document;
		}

		String handle = (String) argsMap.get("handle");
		if (handle != null) {
			DSObject dsObject = dsSession.getObject(new DSHandle(handle), new DSSelectSet(new String[] { "title" }));
			Document document = createDocument("users");
			Element root = document.getRootElement();
			addElement(document, root, "user", dsObject, dsSession);
			return document;
		}
		return listUsers(dsSession);
	}

	/**
	 * Appends a cr element with label and handle attributes. Users are labelled with their full
	 * name; other objects with their title and handle.
	 */
	private void addElement(Document document, Element locations, String elementName, DSObject dsObject, DSSession dsSession) throws DSException {
		Element currLocation = new Element(elementName, "cr", CONTENTRULE_NAMESPACE);
		String label = null;
		// The class of the fetched object, not the requested element name, decides the label
		// format.
		if (dsObject instanceof DSUser) {
			label = GenericUtil.getFullName((DSUser) dsObject, dsSession, false, false);
		} else {
			label = GenericUtil.getTitleAndHandle(dsObject, dsSession);
		}
		String handle = dsObject.getHandle().toString();
		currLocation.setAttribute("label", label);
		currLocation.setAttribute("handle", handle);
		locations.addContent(currLocation);
	}

	/**
	 * Searches with the wildcard pattern and lists the hits under documentRoot, sorted by label.
	 * At most 100000 results are requested.
	 */
	private Document doFilter(DSSession dsSession, String pattern, String documentRoot, String eachElementName, String[] sources, boolean checkingWrite, boolean filteringUsers,
			String[] userLevels) throws DSException, ApplicationException {
		InputStream sortTransform = null;
		Document document = null;
		try {
			String qterm = pattern;
			DSSelectSet selectSet = new DSSelectSet(new String[] { "title" });
			DSQuery dsquery;
			// For users, the pattern is matched against last name, first name, user name and title
			// combined by or.
			if (filteringUsers) {
				DSQueryExp exp;
				DSQueryExp[] queryExps = new DSQueryExp[] { exp = DSQuery.matches("User.last_name", qterm), DSQuery.matches("User.first_name", qterm), DSQuery.matches("User.username", qterm),
						DSQuery.matches("Object.title", qterm) };
				exp = DSQuery.or(queryExps);
				// With userLevels, the name match is and-ed with an or over the listed levels.
				if (userLevels != null) {
					dsSession.getLocale();
					DSQueryExp[] levelExps = new DSQueryExp[userLevels.length];
					for (int i = 0; i < userLevels.length; i++) {
						levelExps[i] = DSQuery.matches("User.userLevel", userLevels[i]);
					}
					DSQueryExp userLevelExp = DSQuery.or(levelExps);
					exp = DSQuery.and(exp, userLevelExp);
				}
				// User results are requested without a sort; the final stylesheet orders them by
				// label.
				dsquery = new DSQuery(exp, selectSet, null, sources, null, 100000);
			} else {
				String objectTitle = "Object.title";
				DSSortSpec[] sortSpecs = { new DSSortSpec(objectTitle) };
				DSQueryExp exp = DSQuery.matches(objectTitle, qterm);
				// Non-user searches match titles only, are sorted by title, and on servers with
				// spaces are scoped to the session's space.
				if (dsSession.getServer().hasSpaces()) {
					String spaceName = dsSession.getSpace();
					if (spaceName == null) {
						spaceName = " ";
					}
					dsquery = new DSQuery(exp, selectSet, null, sources, sortSpecs, 100000);
					// As in addInstances, a missing session space becomes the space named " ".
					dsquery.setSpaceScope(new DSSpaceScope(new String[] { spaceName }));
				} else {
					dsquery = new DSQuery(exp, selectSet, null, sources, sortSpecs, 100000);
				}
			}
			DSSearchResultSet resultSet = dsSession.search(dsquery);
			DSResultIterator resultIter = resultSet.iterator();
			if (resultIter != null) {
				document = createDocument(documentRoot);
				Element root = document.getRootElement();
				while (resultIter.hasNext()) {
					DSObject dsObject = resultIter.nextObject().getObject();
					// When checkingWrite is set, objects the user cannot link to are left out.
					if ((checkingWrite) && ((checkingWrite) && (!dsObject.canWriteLinked()))) {
						continue;
					}
					addElement(document, root, eachElementName, dsObject, dsSession);
				}
				// The iterator is closed once the hits are copied.
				resultIter.close();
			}
			// The stylesheet sorts by label attribute, whatever order the search returned.
			sortTransform = getClass().getResourceAsStream("sortLabelAttribute.xsl");
			document = transformDocument(document, sortTransform);
		} finally {
			if (sortTransform != null) {
				try {
					sortTransform.close();
				} catch (IOException ioe) {
				}
			}
		}
		return document;
	}

	/**
	 * Returns the names of every server class that the session reports as descending from
	 * Document, Document itself included.
	 */
	private ArrayList getDocumentClasses(DSSession dsSession) throws DSException {
		ArrayList onlyDocuments = new ArrayList();
		DSClass[] dsClasses = dsSession.getDSClasses();
		for (int i = 0; i < dsClasses.length; i++) {
			String thisClassName = dsClasses[i].getName();
			if (dsSession.isTypeOf(thisClassName, "Document")) {
				onlyDocuments.add(thisClassName);
			}
		}
		return onlyDocuments;
	}

	/**
	 * For containers, owners may be of any licensed user level except anonymous and minimum. For
	 * other publishers, the levels come from whoCanDo with 2 and the publisher's class.
	 */
	private String[] getOwnerUserLevels(DSSession dsSession, DSObject publisher) throws DSException {
		String[] changeUserLevels = null;
		boolean isContainer = isPublisherContainer(dsSession, publisher);
		if (isContainer) {
			String[] allLicensedUserLevels = dsSession.getUserLevels();
			ArrayList<String> levelList = new ArrayList<String>();
			for (int i = 0; i < allLicensedUserLevels.length; i++) {
				// Example: levels anonymous, minimum, standard and admin give standard and admin.
				if (!"anonymous".equals(allLicensedUserLevels[i]) && !"minimum".equals(allLicensedUserLevels[i])) {
					levelList.add(allLicensedUserLevels[i]);
				}
			}
			changeUserLevels = (String[]) levelList.toArray(new String[levelList.size()]);
		} else {
			HashSet<DSClass> classes = new HashSet<DSClass>();
			classes.add(publisher.getDSClass());
			// The set holds only the publisher's own class.
			changeUserLevels = dsSession.whoCanDo(2, classes);
		}
		return changeUserLevels;
	}

	/**
	 * Turns the pattern argument into a wildcard term with a star at each end. Example: "ab"
	 * becomes "*ab*", "*ab" becomes "*ab*" and "a*" becomes "*a*". A missing or empty pattern
	 * returns null.
	 */
	private String getPattern(HashMap args) {
		String pattern = (String) args.get("pattern");
		if ((pattern == null) || (pattern.length() == 0)) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		// An existing leading or trailing star is not doubled.
		if (!pattern.startsWith("*")) {
			buf.append("*");
		}
		buf.append(pattern);
		if (!pattern.endsWith("*")) {
			buf.append("*");
		}
		return buf.toString();
	}

	/**
	 * Splits a query string on "&" and each pair on its first "=", URL-decoding the value as
	 * UTF-8. Example: "type=Document&owner=false" gives type→Document and owner→false. Empty or
	 * null args give an empty map, never null.
	 */
	private HashMap getArgsMap(String args) throws UnsupportedEncodingException {
		HashMap argMap = new HashMap();
		if ((args == null) || (args.length() == 0)) {
			return argMap;
		}
		String[] keyValuePairs = args.split("&");
		for (int i = 0; i < keyValuePairs.length; i++) {
			// The limit of 2 keeps later "=" signs in the value, so "q=a=b" maps q to "a=b". A
			// repeated key keeps its last value, and keys are not decoded.
			String[] keyValue = keyValuePairs[i].split("=", 2);
			argMap.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
		}
		return argMap;
	}

	/**
	 * Returns true when the event text names a registered event application, ignoring case.
	 */
	private boolean isApplicationEvent(DSSession dsSession, String event) throws DSException {
		DSServer dsServer = dsSession.getServer();
		String appNames[] = dsServer.getEventApplicationNames();
		for (int i = 0; i < appNames.length; i++) {
			if (appNames[i].equalsIgnoreCase(event)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Creates an empty document whose root is a cr-qualified element with the given name.
	 */
	private Document createDocument(String elementName) {
		Element root = new Element(elementName, "cr", CreateActionScript.CONTENTRULE_NAMESPACE);
		Document document = new Document(root);
		return document;
	}

	/**
	 * Runs an in-memory stylesheet element over a clone of the source element and returns the
	 * result as a string. With nons, the result first goes through the prefix-stripping
	 * stylesheet. Both inputs are cloned, so neither caller tree is detached or changed.
	 */
	private String transformDocument(Element subDocument, Element transformSubDoc, Namespace[] namespaces, boolean nons) throws ApplicationException {
		XSLTransformer transformer;
		StringReader sr = null;
		try {
			// Wrapping clones in new documents leaves the originals in their trees; a Document
			// cannot adopt an element that already has a parent.
			Document sourceDocument = new Document((Element) subDocument.clone());
			Document transformDocument = new Document((Element) transformSubDoc.clone());

			TransformerFactory tf = TransformerFactory.newInstance();
			tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer t = tf.newTransformer(new JDOMSource(transformDocument));
			JDOMResult jdomResult = new JDOMResult();
			t.transform(new JDOMSource(sourceDocument), jdomResult);
			Document result = jdomResult.getDocument();
			// Without nons the transform result is returned with its prefixes.
			if (!nons) {
				return nodeToString(result);
			}
			sr = new StringReader(nsremovaltransform);
			transformer = new XSLTransformer(sr);
			Document namespacesRemoved = transformer.transform(result);
			return nodeToString(namespacesRemoved);
		} catch (XSLTransformException te) {
			throw new ApplicationException(te);
		} catch (TransformerException te) {
			throw new ApplicationException(te);
		} finally {
			if (sr != null) {
				sr.close();
			}
		}
	}

	/**
	 * Applies the stylesheet read from transform and closes the reader afterwards, even on
	 * failure.
	 */
	private Document transformDocument(Document sourceDocument, Reader transform) throws ApplicationException {
		XSLTransformer t;

		try {
			t = new XSLTransformer(transform);
			return t.transform(sourceDocument);
		} catch (XSLTransformException te) {
			throw new ApplicationException(te);
		} finally {
			// Closing here means callers do not own the reader after the call.
			try {
				transform.close();
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Same as the Reader overload for streams. The stream is closed here, so callers' own close
	 * calls are redundant but harmless.
	 */
	private Document transformDocument(Document sourceDocument, InputStream transform) throws ApplicationException {
		XSLTransformer t;
		try {
			t = new XSLTransformer(transform);
			return t.transform(sourceDocument);
		} catch (XSLTransformException te) {
			throw new ApplicationException(te);
		} finally {
			try {
				transform.close();
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Applies a stylesheet from a stream with the given parameters and returns the result tree.
	 * The stream is closed afterwards.
	 */
	private Document transformDocument(Document sourceDocument, InputStream transform, Map parameters) throws ApplicationException {
		try {
			TransformerFactory tf = TransformerFactory.newInstance();

			Transformer t = tf.newTransformer(new StreamSource(transform));
			// Requests an XML declaration and xml output method for the result.
			t.setOutputProperty("omit-xml-declaration", "no");
			t.setOutputProperty("method", "xml");
			JDOMResult result = new JDOMResult();
			// Each key is set as a stylesheet parameter under its name, so keys must be Strings.
			Iterator p = parameters.keySet().iterator();

			while (p.hasNext()) {
				String parmName = (String) p.next();
				t.setParameter(parmName, parameters.get(parmName));
			}
			t.transform(new JDOMSource(sourceDocument), result);
			return result.getDocument();
		} catch (TransformerException te) {
			throw new ApplicationException(te);
		} finally {
			try {
				transform.close();
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Applies a stylesheet given as a string, with the resolver installed on the factory so
	 * document() calls go through it.
	 */
	private Document transformDocument(Document sourceDocument, String transform, URIResolver resolver) throws ApplicationException {
		StringReader sr = new StringReader(transform);
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			// The resolver is set before the stylesheet is compiled, so it also covers resolutions
			// made while compiling.
			tf.setURIResolver(resolver);
			Transformer t = tf.newTransformer(new StreamSource(sr));

			t.setOutputProperty("omit-xml-declaration", "no");
			t.setOutputProperty("method", "xml");

			JDOMResult result = new JDOMResult();
			t.transform(new JDOMSource(sourceDocument), result);

			return result.getDocument();

		} catch (TransformerException te) {
			throw new ApplicationException(te);
		} finally {
			if (sr != null) {
				sr.close();
			}
		}
	}

	/**
	 * Loads a named form resource and, when a locale is given, localizes it. A resource that
	 * cannot be found yields null rather than an error.
	 */
	private Document getDocument(String filename, Locale locale) throws ApplicationException {
		InputStream inputStream = null;
		Document document = null;
		try {
			inputStream = getResource(filename);
			// Only a present stream is parsed; the null result for a missing resource reaches the
			// caller unchanged.
			if (inputStream != null) {
				SAXBuilder builder = new SAXBuilder();
				document = builder.build(inputStream);
				if (document == null) {
					throw new ApplicationException("CreateActionScripts Error: null Document class");
				}
				// A null locale skips localization, which getInstance uses to localize after
				// adding content.
				if (locale != null) {
					document = new ApplicationI18N(this.getClass().getName()).localize(document, locale);
				}
			}
		} catch (Exception e) {
			// Any parse or localization failure prints its stack trace and is rethrown with the
			// original as cause.
			e.printStackTrace();
			throw new ApplicationException("CreateActionScripts Error: " + e.getMessage(), e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
				}
			}
		}
		return document;
	}

	/**
	 * Looks a resource up in the directory named by the system property APPHACKDIR first, then
	 * beside this class on the class path.
	 */
	private InputStream getResource(String filename) {
		String fname = System.getProperty("APPHACKDIR");
		InputStream inputStream = null;
		// When the property is set but the file is missing, null is returned at once and the
		// class-path copy is not tried.
		if (fname != null) {
			// hack!
			try {
				inputStream = new FileInputStream(fname + File.separator + filename);
			} catch (FileNotFoundException fnf) {
				_dscLog.debug("Hack load of resource failed ( " + fname + File.separator + filename + " )");
				// The failed path is logged at debug level only.
				return null;
			}
		}
		if (null == inputStream) {
			inputStream = this.getClass().getResourceAsStream(filename);
		}
		return inputStream;
	}

	/**
	 * Writes to a new subscription's prototype; used when isEdit is false.
	 */
	private void setPropValue(DSProperties props, String propName, Object propValue) {
		props.setPropValue(propName, propValue);
	}

	/**
	 * Writes straight to an existing subscription; the value takes effect when the object is
	 * saved.
	 */
	private void setPropValue(DSObject subscription, String propName, Object propValue) throws DSException {
		subscription.set(propName, propValue);
	}

	/**
	 * Builds an opening tag string. Example: valueOf("x") gives <xslt:value-of select="\$x">, with
	 * a backslash before the dollar sign and no closing slash.
	 */
	static String valueOf(String name) {
		return "<xslt:value-of select=\"\\$" + name + "\">";
	}

	/**
	 * Carries the posted filter into the form. If the form has a filter, its typeEqual,
	 * dateCompare, eventCompare and numericCompare entries are replaced by the instance's.
	 * Otherwise the whole instance filter is moved over, with its property value cleared when
	 * clearPropCompare is set.
	 */
	private void updateFilter(Document form, Document instance, Element formActionScript, Namespace cr, Namespace xf, boolean clearPropCompare) throws ApplicationException {
		try {
			XPath instanceFilterXPath = XPath.newInstance("/cr:actionScript/cr:filter");
			instanceFilterXPath.addNamespace(cr);
			Element instanceFilterElement = (Element) instanceFilterXPath.selectSingleNode(instance);

			if (instanceFilterElement != null) {
				// This properly populates typeEqual, dateCompare, eventCompare, numericCompare nodes
				XPath formFilterXPath = XPath.newInstance("//xf:model/xf:instance[@id='main']/cr:actionScript/cr:filter");
				formFilterXPath.addNamespace(cr);
				formFilterXPath.addNamespace(xf);
				Element formFilterElement = (Element) formFilterXPath.selectSingleNode(form);
				Element curr;

				// Other filter children of the form, such as propCompare, are kept in this branch.
				if (formFilterElement != null) {
					// The object types are still there, move them over
					formFilterElement.removeContent(new ElementFilter("typeEqual", cr));
					formFilterElement.removeContent(new ElementFilter("dateCompare", cr));
					formFilterElement.removeContent(new ElementFilter("eventCompare", cr));
					formFilterElement.removeContent(new ElementFilter("numericCompare", cr));
					// Detaching each child before asking again moves every entry of a kind,
					// appended after the form's remaining children.
					curr = instanceFilterElement.getChild("typeEqual", cr);
					while (curr != null) {
						formFilterElement.addContent((Element) curr.detach());
						curr = instanceFilterElement.getChild("typeEqual", cr);
					}
					curr = instanceFilterElement.getChild("dateCompare", cr);
					while (curr != null) {
						formFilterElement.addContent((Element) curr.detach());
						curr = instanceFilterElement.getChild("dateCompare", cr);
					}
					curr = instanceFilterElement.getChild("eventCompare", cr);
					while (curr != null) {
						formFilterElement.addContent((Element) curr.detach());
						curr = instanceFilterElement.getChild("eventCompare", cr);
					}
					curr = instanceFilterElement.getChild("numericCompare", cr);
					while (curr != null) {
						formFilterElement.addContent((Element) curr.detach());
						curr = instanceFilterElement.getChild("numericCompare", cr);
					}
				} else {
					// The form has no filter: move the instance filter over
					// and, if asked, clear the propCompare value
					instanceFilterElement = (Element) instanceFilterElement.detach();
					// The filter is appended as the last child of the form's actionScript.
					formActionScript.addContent(instanceFilterElement);

					// Clearing needs a propCompare with a value child in the instance filter.
					if (clearPropCompare) {
						curr = instanceFilterElement.getChild("propCompare", cr);
						// Works on a clone, then empties its value, so the property name and
						// operator survive while the value is reset.
						curr = (Element) ((Element) curr.clone()).detach();
						Element value = curr.getChild("value", cr);
						value.setText("");
						// Every propCompare is removed before the cleared copy is appended, so
						// exactly one remains.
						instanceFilterElement.removeContent(new ElementFilter("propCompare", cr));
						instanceFilterElement.addContent(curr);
					}
				}
			}
		} catch (JDOMException je) {
			throw new ApplicationException(je);
		}
	}

	/**
	 * Shorthand with no subscription, so no scope is added.
	 */
	private void updateFormInstance(Document form, Document instance) throws ApplicationException {
		updateFormInstance(form, instance, null);
	}

	/**
	 * Copies the posted instance into the form's main instance. It works on a clone, so the
	 * detaches below leave the caller's document intact. The form's subscription and control are
	 * replaced in place; filter, completion, template and transform move over only when object
	 * type or action are unchanged. A cr:previous element records the current values, so the next
	 * post can tell whether they changed.
	 */
	private void updateFormInstance(Document form, Document instance, DSSubscription subscription) throws ApplicationException {
		try {
			// Clone the node
			instance = (Document) instance.clone();

			Namespace cr = Namespace.getNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
			Namespace xf = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");

			XPath formActionScriptXPath = XPath.newInstance("//xf:model/xf:instance[@id='main']/cr:actionScript");
			formActionScriptXPath.addNamespace(cr);
			formActionScriptXPath.addNamespace(xf);
			// The form must have an instance with id main holding a cr:actionScript.
			Element formActionScript = (Element) formActionScriptXPath.selectSingleNode(form);

			XPath currActionXPath = XPath.newInstance("/cr:actionScript/cr:subscription/cr:action");
			currActionXPath.addNamespace(cr);
			Element currActionElement = (Element) currActionXPath.selectSingleNode(instance);
			// The current action is read before the subscription element is detached, since the
			// lookup is by path from the root.
			String currAction = (currActionElement == null) ? null : currActionElement.getTextTrim();

			XPath instanceSubscriptionXPath = XPath.newInstance("/cr:actionScript/cr:subscription");
			instanceSubscriptionXPath.addNamespace(cr);
			Element instanceSubscriptionElement = (Element) instanceSubscriptionXPath.selectSingleNode(instance);
			// The instance must contain both cr:subscription and cr:control.
			instanceSubscriptionElement = (Element) instanceSubscriptionElement.detach();

			// Add the subscription's scope when the instance has no propagates element
			if (subscription != null) {
				// Only an edit passes a subscription. Its scope is added when the saved state
				// lacks the element, so the scope control starts at the stored value.
				if (instanceSubscriptionElement.getChild(PROPAGATES, cr) == null) {
					instanceSubscriptionElement.addContent(new Element(PROPAGATES, cr).addContent(subscription.getSubscriptionScope()));
				}
			}

			XPath instanceControlXPath = XPath.newInstance("/cr:actionScript/cr:control");
			instanceControlXPath.addNamespace(cr);
			Element instanceControlElement = (Element) instanceControlXPath.selectSingleNode(instance);
			// Both elements are detached so they can be placed into the form tree.
			instanceControlElement = (Element) instanceControlElement.detach();

			XPath formSubscriptionXPath = XPath.newInstance("//xf:model/xf:instance[@id='main']/cr:actionScript/cr:subscription");
			formSubscriptionXPath.addNamespace(cr);
			formSubscriptionXPath.addNamespace(xf);
			Element formSubscriptionElement = (Element) formSubscriptionXPath.selectSingleNode(form);

			XPath formControlXPath = XPath.newInstance("//xf:model/xf:instance[@id='main']/cr:actionScript/cr:control");
			formControlXPath.addNamespace(cr);
			formControlXPath.addNamespace(xf);
			Element formControlElement = (Element) formControlXPath.selectSingleNode(form);

			// Replacing at the same index keeps the element order the form template expects;
			// missing slots are appended.
			if (formSubscriptionElement != null) {
				int subscriptionIndex = formActionScript.indexOf(formSubscriptionElement);
				formActionScript.setContent(subscriptionIndex, instanceSubscriptionElement);
			} else {
				formActionScript.addContent(instanceSubscriptionElement);
			}
			if (formControlElement != null) {
				int controlIndex = formActionScript.indexOf(formControlElement);
				formActionScript.setContent(controlIndex, instanceControlElement);
			} else {
				formActionScript.addContent(instanceControlElement);
			}

			// If the instance filter has no numericCompare but the form has one, copy the form's over
			XPath instanceNumericXPath = XPath.newInstance("/cr:actionScript/cr:filter/cr:numericCompare");
			instanceNumericXPath.addNamespace(cr);
			// If the posted filter has no numericCompare but the form template has one, a copy of
			// the template's entry is added to the posted filter first.
			List numericCompareElements = instanceNumericXPath.selectNodes(instance);
			if (numericCompareElements.isEmpty()) {
				XPath formNumericXPath = XPath.newInstance("//xf:model/xf:instance[@id='main']/cr:actionScript/cr:filter/cr:numericCompare");
				formNumericXPath.addNamespace(cr);
				formNumericXPath.addNamespace(xf);
				Element formNumericElement = (Element) formNumericXPath.selectSingleNode(form);
				if (formNumericElement != null) {
					XPath instanceFilterXPath = XPath.newInstance("/cr:actionScript/cr:filter");
					instanceFilterXPath.addNamespace(cr);
					Element instanceFilterElement = (Element) instanceFilterXPath.selectSingleNode(instance);
					if (instanceFilterElement != null) {
						instanceFilterElement.addContent((Content) formNumericElement.clone());
					}
				}
			}

			// The object type is read after the numericCompare step but before any filter move,
			// from the still-attached instance filter.
			XPath currObjectTypeXPath = XPath.newInstance("/cr:actionScript/cr:filter/cr:typeEqual[cr:propname = 'objectType']/cr:value");
			currObjectTypeXPath.addNamespace(cr);
			Element currObjectTypeElement = (Element) currObjectTypeXPath.selectSingleNode(instance);
			String currObjectType = (currObjectTypeElement == null) ? null : currObjectTypeElement.getTextTrim();

			XPath prevObjectTypeXPath = XPath.newInstance("/cr:actionScript/cr:previous/cr:objectType");
			Element prevObjectTypeElement = (Element) prevObjectTypeXPath.selectSingleNode(instance);
			// The previous values come from the cr:previous element that an earlier pass wrote
			// into the form.
			String prevObjectType = (prevObjectTypeElement == null) ? null : prevObjectTypeElement.getTextTrim();

			// First visit, with no previous object type: the filter's comparison entries are
			// carried over, keeping their values.
			if (prevObjectType != null) {
				// Transfer these elements if the object types have not changed
				if (prevObjectType.equalsIgnoreCase(currObjectType)) {
					// Same object type: filter and completion are moved whole, replacing the
					// form's defaults.
					updateElement(instance, form, formActionScript, cr, xf, "/cr:actionScript/cr:filter", "//xf:model/xf:instance[@id='main']/cr:actionScript/cr:filter");
					updateElement(instance, form, formActionScript, cr, xf, "/cr:actionScript/cr:completion", "//xf:model/xf:instance[@id='main']/cr:actionScript/cr:completion");
				} else {
					// The object types have changed - keep the old filter values but clear the property value
					updateFilter(form, instance, formActionScript, cr, xf, true);
				}
			} else {
				// No previous record, so updateFilter keeps every value.
				updateFilter(form, instance, formActionScript, cr, xf, false);
			}

			XPath prevActionXPath = XPath.newInstance("/cr:actionScript/cr:previous/cr:action");
			prevActionXPath.addNamespace(cr);
			Element prevActionElement = (Element) prevActionXPath.selectSingleNode(instance);
			String prevAction = (prevActionElement == null) ? null : prevActionElement.getTextTrim();
			// The template and transform move only when the action is unchanged. Example:
			// switching from one action to another leaves the form's defaults for the new action
			// in place.
			if ((prevAction != null) && (prevAction.equalsIgnoreCase(currAction))) {
				// The action has not changed - move the template and transform over
				updateElement(instance, form, formActionScript, cr, xf, "/cr:actionScript/cr:template", "//xf:model/xf:instance[@id='main']/cr:actionScript/cr:template");
				updateElement(instance, form, formActionScript, cr, xf, "/cr:actionScript/cr:transform", "//xf:model/xf:instance[@id='main']/cr:actionScript/cr:transform");
			}

			// Appended after any moves, so the next post reads these values as cr:previous.
			Element previousElement = new Element("previous", cr);
			formActionScript.addContent(previousElement);

			if (currObjectType != null) {
				Element objectTypeElement = new Element("objectType", cr);
				previousElement.addContent(objectTypeElement);
				objectTypeElement.setText(currObjectType);
			}

			if (currAction != null) {
				Element actionElement = new Element("action", cr);
				previousElement.addContent(actionElement);
				actionElement.setText(currAction);
			}

			// Carries the base URL from the instance into the form; the instance must contain
			// ds:base.
			addBaseURI(instance, form);
		} catch (JDOMException je) {
			throw new ApplicationException(je);
		} catch (DSException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Moves the instance element at instanceXPathString into the form, in place of the element at
	 * formXPathString or appended when the form has none. An instance element with no content at
	 * all, not even text, is left where it is.
	 */
	private void updateElement(Document instance, Document form, Element formActionScript, Namespace cr, Namespace xf, String instanceXPathString, String formXPathString) throws JDOMException {
		XPath instanceXPath = XPath.newInstance(instanceXPathString);
		instanceXPath.addNamespace(cr);
		Element instanceElement = (Element) instanceXPath.selectSingleNode(instance);
		if (instanceElement != null) {
			int numChildren = instanceElement.getContentSize();
			// getContentSize counts text too, so an element holding only whitespace still replaces
			// the form's element.
			if (numChildren > 0) {
				instanceElement = (Element) instanceElement.detach();
				XPath formXPath = XPath.newInstance(formXPathString);
				formXPath.addNamespace(cr);
				formXPath.addNamespace(xf);
				Element formElement = (Element) formXPath.selectSingleNode(form);
				if (formElement != null) {
					// Replacing at the found index keeps the element's position among its
					// siblings.
					int index = formActionScript.indexOf(formElement);
					formActionScript.setContent(index, instanceElement);
				} else {
					formActionScript.addContent(instanceElement);
				}
			}
		}
	}

	/**
	 * Raw format adds no indentation or line breaks beyond those in the tree.
	 */
	private String nodeToString(Document d) {
		Format format = Format.getRawFormat();
		format.setLineSeparator("\n"); // Unix format
		XMLOutputter outputter = new XMLOutputter(format);
		return outputter.outputString(d);
	}

	/**
	 * Serializes only the element and its descendants, with no XML declaration.
	 */
	private String nodeToString(Element el) {
		Format format = Format.getRawFormat();
		format.setLineSeparator("\n"); // Unix format
		XMLOutputter outputter = new XMLOutputter(format);
		return outputter.outputString(el);
	}

	/**
	 * Returns the configured base path followed by "space/<space>/" when the publisher lives in a
	 * space, then the command path.
	 */
	private String getCommandBase(DSObject publisher) throws DSException {
		DSConfig config = ConfigManager.getInstance().getDSConfig();
		String objectSpace = (publisher == null) ? null : publisher.getSpace();
		String amberBase = config.getUrlAmberBase();
		String amberCommand = config.getUrlAmberCommand();
		String commandBase;

		// Example: base "/b/", space S and command "c/" give "/b/space/S/c/". With no publisher or
		// no space, the result is "/b/c/".
		if (objectSpace == null) {
			commandBase = amberBase + amberCommand;
		} else {
			StringBuffer sb = new StringBuffer(amberBase);
			sb.append("space/");
			sb.append(objectSpace);
			sb.append("/");
			sb.append(amberCommand);
			commandBase = sb.toString();
		}

		return commandBase;
	}
}
