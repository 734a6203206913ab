/*
 * Exports local files and mail messages to a remote content server through its XML-over-HTTP
 * interface, and reads the server's class schema for the caller. Every request path goes through
 * generateURL, which builds the address from host, port, root and an optional version segment.
 * Each request goes through postXML, getXML or postFile, and each of these creates a fresh Commons
 * HttpClient with preemptive basic credentials and turns a successful reply into a JDOM Document,
 * or null. Uploads take two steps: postFile sends the bytes and gets back a multipart descriptor,
 * whose content, filename and length then go into a second XML request that creates a document,
 * version or rendition. Mail export builds a JavaMail message, writes it to a temporary .eml file
 * and sends that file through exportDocument. Failures are printed and returned as null or false
 * rather than thrown.
 */
package com.cymelia.docushare.exporter.ds;

import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class DSFalconExporter implements DSExporter {
	/**
	 * port starts as "80" but the constructor overwrites it with whatever it is given.
	 * Integer.valueOf(port) in the HTTP helpers needs a numeric string, otherwise the
	 * NumberFormatException is caught there and the request yields null.
	 */
	private String host, port = "80", root, account, pw, domain;
	private boolean isSSL;
	/**
	 * Added as a path segment by generateURL to every URL that does not start with spyglass, and
	 * also written into the version element of the schema returned by getSchema.
	 */
	private final String FALCON_VERSION = "v1";
	/**
	 * The URL templates are relative to host, port and root. A %s placeholder is filled by
	 * String.format with a class name or an object handle before generateURL completes the
	 * address.
	 */
	private final String URL_UPLOAD = "shadow/falcon/object/content";
	private final String URL_SCHEMA_DOC = "shadow/falcon/schema/class/%s";
	private final String URL_CLASSTYPES_DOC = "shadow/falcon/schema/class/%s/classTypes";
	private final String URL_FALCON_OBJECTS = "shadow/falcon/objects";
	private final String URL_MIMETYPE = "shadow/falcon/icons/mimetypes";
	private final String URL_CHOOSER_FIND = "shadow/falcon/control/chooser/find";
	/**
	 * Takes two arguments, the short class name and then the handle. For example "Document" and
	 * "123" give "spyglass/falcon/Services/Document-123/View".
	 */
	private final String URL_VIEW_DOC = "spyglass/falcon/Services/%s-%s/View";
	private final String URL_GET_PROP = "shadow/object/%s/falcon/properties";
	private final String URL_DYNAMIC_PATH = "shadow/extension/dsexport/dynamicPath";
	private final String URL_ADD_VERSION = "shadow/object/%s/falcon/version";
	private final String URL_ADD_VERSIONIFY = "shadow/object/%s/falcon/versionify";
	private final String URL_ADD_RENDITION = "shadow/object/%s/falcon/rendition";

	/**
	 * %s receives the lowercase extension, so the expression picks the value element of the icon
	 * entry whose extension child equals it, for example 'pdf'.
	 */
	private final String XPATH_MIMETYPE = "/mimeTypeIcons/mimeTypeIcon[extension = '%s']/value";

	/**
	 * Fixed search body posted to the chooser find endpoint. The "*" search with ACL as the only
	 * possible class asks for every ACL readable by the account, together with its title property.
	 */
	private final String XML_ACL_SEARCH = "<searchData><targetObject/>"
			+ "<possibleSrc/><action>read</action>"
			+ "<search>*</search><class>com.cymelia.xcm.elf.ACL</class>"
			+ "<property>com.cymelia.xcm.elf.Displayable/title</property>"
			+ "<possibleClasses><possibleClass>com.cymelia.xcm.elf.ACL</possibleClass></possibleClasses>"
			+ "</searchData>";

	/**
	 * The placeholders are filled in this order: separator, default target folder, dynamic path.
	 * getParent escapes the last two because they come from the caller's export path.
	 */
	private final String XML_GET_DYNAMIC_PATH = "<request><dynamicPath separator=\"%s\" defaultTargetFolder=\"%s\">%s</dynamicPath></request>";

	/**
	 * Consulted before the server's icon list. Keys are lowercase extensions without the dot,
	 * which matches what getFilenameExtension returns.
	 */
	private final Map<String, String> LOCALMIMETYPEMAPS = Collections
			.unmodifiableMap(new HashMap<String, String>() {
				{
					put("js", "text/javascript");
					put("css", "text/css");
					put("xml", "application/xml");
					put("jpg", "image/jpeg");
					put("gif", "image/gif");
					put("rnc", "application/relax-ng-compact-syntax");
					put("xsl", "application/xml");
					put("xsd", "application/xml");
					put("xhtml", "application/xhtml+xml");
					put("rq", "text/plain");
				}
			});

	private final List<String> IGNORED_PROPS = Collections
			.unmodifiableList(new ArrayList<String>() {
				{
					add("com.cymelia.xcm.elf.AccessControlled/*");// AccessControlled
					add("com.cymelia.xcm.elf.BaseClassType/*");// basicClassType
					add("com.cymelia.xcm.elf.BaseProps/*");
					add("com.cymelia.xcm.elf.ContentBearing/*");//ContentBearing
					add("com.cymelia.xcm.elf.Locked/*");
					add("com.cymelia.xcm.elf.NeedsIndexing/*");
					add("com.cymelia.xcm.elf.Owned/*");
					add("com.cymelia.xcm.falcon.Containable/*");//Containable
					add("com.cymelia.xcm.falcon.VersionSeries/*");//VersionSeries
					add("com.cymelia.xcm.falcon.Recyclable/*");
					add("com.cymelia.xcm.falcon.Trash/*");
					add("com.cymelia.xcm.falcon.CanBeBookmarked/*");
					add("com.cymelia.xcm.falcon.RelatedTo/*");
					add("com.cymelia.xcm.elf.ExpungePending/*");
				}
			});
	/**
	 * Empty, so getSchema keeps every class type the server reports.
	 */
	private final List<String> IGNORED_CLASSTYPE = Collections
			.unmodifiableList(new ArrayList<String>() {
				{
				}
			});

	/**
	 * getSchema walks every entry, while createDocument uses only the first one as the class
	 * attribute of the object it creates.
	 */
	private final List<String> TARGET_CLASSES = Collections
			.unmodifiableList(new ArrayList<String>() {
				{
					add("com.cymelia.xcm.falcon.Document");
				}
			});

	/**
	 * Each constant maps to a key expected in the properties map given to exportMailMessage.
	 * toString returns that key, so SentDate reads its value from "postedDate".
	 */
	private enum MailMessageProperty {
		Subject("subject"), MessageID("messageID"), Body("body"), SentDate(
				"postedDate"), From("from"), ContentType("contentType"), CC(
				"cc"), Size("size"), TO("to");
		private final String DSPROP;

		private MailMessageProperty(String dsProp) {
			this.DSPROP = dsProp;
		}

		@Override
		public String toString() {
			return DSPROP;
		}
	}

	/**
	 * Maps each of the nine enum keys to itself. getAddtionalPropMapForMailMessage hands out this
	 * same mutable instance, so a change made by one caller is seen by later calls.
	 */
	private final HashMap<String, String> ADDITIONALMAILPROP = new HashMap<String, String>() {
		{
			for (MailMessageProperty prop : MailMessageProperty.values()) {
				put(prop.toString(), prop.toString());
			}
		}
	};

	/**
	 * Its presence marks an export path as dynamic, meaning the server must resolve it. getParent
	 * splits on it and getDynamicPathSeparator exposes it so callers can build such paths.
	 */
	private final String DYNAMIC_PATH_SEPARATOR = "|||";

	/**
	 * None of the arguments is checked here. isSSL keeps its default of false, so generateURL
	 * builds http addresses.
	 */
	public DSFalconExporter(String host, String port, String root,
			String account, String pw) {
		super();
		this.host = host;
		this.port = port;
		this.root = root;
		this.account = account;
		this.pw = pw;
	}

	/**
	 * ACLs are fetched first. Then, for each target class, the method fetches the class-type list
	 * and the full schema, and collects the base class properties once. Each class type becomes a
	 * class element holding its label, base_class and a props list, with mixin properties first
	 * and copies of the base properties after them. The result is schema with version, classes and
	 * acls children. A missing schema document or any exception gives null.
	 */
	@Override
	public Document getSchema() {
		try {
			Element eAcls = getAllAcls();// get all acls ahead
			Element eClasses = new Element("classes");
			for (String targetClass : TARGET_CLASSES) {
				Document classTypesDoc = getXML(String.format(
						URL_CLASSTYPES_DOC, targetClass));
				Document schemaDoc = getXML(String.format(URL_SCHEMA_DOC,
						targetClass));
				// A missing schema document drops the whole result, including classes already
				// built for earlier target classes.
				if (schemaDoc == null)
					return null;
				List<Element> baseProperties = new ArrayList<Element>();
				List<Element> baseClassProps = JDOMUtil
						.selectElements(
								schemaDoc,
								"/classes/class[@name='" + targetClass
										+ "']/property");
				// Properties whose capabilities/generated text is "true" (compared
				// case-insensitively) are skipped, so only properties the caller can supply are
				// offered.
				for (Element ePproperty : baseClassProps) {
					if (ePproperty.getChild("capabilities").getChildText(
							"generated")
							.equalsIgnoreCase("true"))
						continue;
					Element eProp = new Element("prop");
					// The name is qualified with the class, for example
					// "com.cymelia.xcm.falcon.Document/title". createDocument later splits keys of
					// this form on "/".
					eProp.addContent(new Element("name").addContent(targetClass
							+ "/" + ePproperty.getAttributeValue("name")));
					eProp.addContent(new Element("label")
							.addContent(ePproperty.getChildText("label")));
					eProp.addContent(new Element("required")
							.addContent(ePproperty.getChild("capabilities")
									.getChildText("required")));
					// A menuItems child under type makes the property a "Menu". Otherwise the type
					// is the dstype attribute as the server sends it.
					String type = ePproperty.getChild("type").getChild(
							"menuItems") == null ? ePproperty.getChild("type")
							.getAttributeValue("dstype") : "Menu";
					eProp.addContent(new Element("dataType")
							.addContent(adjustDatatype(type)));
					// Only string properties get a length, read from type/size. Only Menu
					// properties get items, which are cloned so the schema document keeps its own
					// copies.
					if (type.equalsIgnoreCase("string")) {
						eProp.addContent(new Element("length")
								.addContent(ePproperty.getChild("type")
										.getChildText("size")));
					}
					if (type.equals("Menu")) {
						Element eItems = new Element("items");
						eItems.addContent(ePproperty.getChild("type")
								.getChild("menuItems").cloneContent());
						eProp.addContent(eItems);
					}
					baseProperties.add(eProp);
				}
				// Class types come from the second document, whose root is class rather than
				// classes.
				List<Element> classTypes = JDOMUtil.selectElements(classTypesDoc,"/class/classType");
				for (Element eClassType : classTypes) {
					String classTypeName = eClassType.getAttributeValue("name");
					if (IGNORED_CLASSTYPE.contains(classTypeName))
						continue;
					Element eClass = new Element("class");
					eClass.setAttribute("name", classTypeName);
					// The email message class type names itself as base_class, while every other
					// class type names the target class.
					if (classTypeName.equals("com.cymelia.xcm.falcon.EmailMessageDocument"))
						eClass.addContent(new Element("base_class")
								.addContent(classTypeName));
					else
						eClass.addContent(new Element("base_class")
							.addContent(targetClass));
					eClass.addContent(new Element("label")
							.addContent(eClassType.getChildText("label")));
					Element eProps = new Element("props");
					// Mixins are looked up per class type by matching both the class name and the
					// class-type name in the schema document.
					List<Element> mixins = JDOMUtil.selectElements(schemaDoc,
							"/classes/class[@name='" + targetClass
									+ "']/classType[@name='" + classTypeName
									+ "']/mixin");
					for (Element eMixin : mixins) {
						String mixinName = eMixin.getAttributeValue("name");
						if (IGNORED_PROPS.contains(mixinName + "/*"))
							continue;
						List<Element> mixinProps = JDOMUtil.selectElements(
								schemaDoc, "/classes/mixin [@name='" + mixinName
										+ "']/property");
						for (Element ePproperty : mixinProps) {
							if (ePproperty.getChild("capabilities").getChildText(
									"generated").equalsIgnoreCase("true"))
								continue;
							String propertyName = ePproperty
									.getAttributeValue("name");
							// Checks the exact "mixin/property" form, so a single property can be
							// excluded without dropping its mixin.
							if (IGNORED_PROPS
									.contains(mixinName + "/" + propertyName))
								continue;
							Element eProp = new Element("prop");
							eProp.addContent(new Element("name")
							.addContent(mixinName + "/" + propertyName));
							eProp.addContent(new Element("label")
									.addContent(ePproperty
											.getChildText("label")));
							eProp.addContent(new Element("required")
									.addContent(ePproperty.getChild(
											"capabilities").getChildText(
											"required")));
							String type = ePproperty.getChild("type").getChild(
									"menuItems") == null ? ePproperty.getChild(
									"type").getAttributeValue("dstype") : "Menu";
							eProp.addContent(new Element("dataType")
							.addContent(adjustDatatype(type)));
							if (type.equalsIgnoreCase("string")) {
								eProp.addContent(new Element("length")
										.addContent(ePproperty.getChild("type")
												.getChildText("size")));
							}
							if (type.equals("Menu")) {
								Element eItems = new Element("items");
								eItems.addContent(ePproperty.getChild("type")
										.getChild("menuItems").cloneContent());
								eProp.addContent(eItems);
							}
							eProps.addContent(eProp);
						}
					}
					// Each class type gets clones, because a JDOM element can have only one
					// parent. Adding the same instance to a second props list would throw.
					for (Element ePproperty : baseProperties) {
						eProps.addContent((Element) ePproperty.clone());
					}
					eClass.addContent(eProps);
					eClasses.addContent(eClass);
				}
			}
			Element eSchema = new Element("schema");
			Element eVersion = new Element("version").addContent(FALCON_VERSION);
			eSchema.addContent(eVersion);
			eSchema.addContent(eClasses);
			// Cloned for the same single-parent reason, which leaves eAcls itself unattached.
			eSchema.addContent((Element)eAcls.clone());
			System.out
					.println("DSEXPORTDEBUG DSFalconExporter.getSchema Returned Schema is ");
			System.out.println(JDOMUtil.jdomToString(eSchema));
			return new Document(eSchema);
		} catch (Exception e) {
			System.err.println("DSEXPORTDEBUG: DSFalconExporter.getSchema" + e);
			return null;
		}
	}

	/**
	 * Returns its input unchanged, so the server's dstype, or "Menu", reaches the schema as is.
	 */
	private String adjustDatatype(String datatype) {
		return datatype;
	}

	/**
	 * Posts the ACL search and turns each returned object into an acl entry. The label is title
	 * and subtitle joined with no separator, and the value is the object's handle. An "Inherit"
	 * entry with value "inherit" is always appended last, and createDocument treats that value as
	 * "send no ACL". A failed request or any exception gives null.
	 */
	private Element getAllAcls() {
		try {
			Document aclDoc = postXML(URL_CHOOSER_FIND, XML_ACL_SEARCH);
			if (aclDoc == null)
				return null;
			Element eAcls = new Element("acls");
			List<Element> objects = JDOMUtil.selectElements(aclDoc,
					"/objects/object");
			for (Element eObject : objects) {
				Element eAcl = new Element("acl");
				eAcl.addContent(new Element("label").addContent(eObject
						.getChildText("title") + eObject.getChildText("subtitle")));
				eAcl.addContent(new Element("value").addContent(eObject
						.getAttributeValue("handle")));
				eAcls.addContent(eAcl);
			}
			Element eAcl = new Element("acl");
			eAcl.addContent(new Element("label").addContent("Inherit"));
			eAcl.addContent(new Element("value").addContent("inherit"));
			eAcls.addContent(eAcl);
			return eAcls;
		} catch (Exception e) {
			System.err.println("DSEXPORTDEBUG: DSFalconExporter.getAllAcls"
					+ e);
			return null;
		}
	}

	@Override
	public boolean testConnection() {
		// Requests the properties of a fixed object handle. The connection counts as working only
		// when the server answers 200 with a body that parses as XML.
		if (getXML(String.format(URL_GET_PROP, 30)) != null)
			return true;
		return false;
	}

	/**
	 * Resolves the target folder handle first, then uploads and creates the document, and returns
	 * the new object's handle. A null file, an unresolvable path or any exception gives null.
	 */
	@Override
	public String exportDocument(File localFile, String docClass,
			Map<String, ArrayList<String>> properties, String aclSetting,
			String exportPath) {
		try {
			// Resolving the parent before the upload means no file bytes are sent when the export
			// path cannot be resolved.
			String parentHandle = getParent(exportPath);
			if (parentHandle == null)
				return null;
			String objectHandle = null;
			if (localFile != null) {
				objectHandle = createDocument(localFile, docClass, properties,
						aclSetting, parentHandle);
				return objectHandle;
			}
			// non-native doc without valid file
			if (objectHandle != null)
				return null;
		} catch (Exception e) {
			System.err.println("DSEXPORTDEBUG: DSFalconExporter.export:exception" + e);
		}
		return null;
	}

	@Override
	public String generateReturnURL(String objectType, String objectHandle) {
		try {
			// The short class name is the text after the last dot. For example
			// "com.cymelia.xcm.falcon.Document" with handle "123" gives the path
			// "Document-123/View". That path starts with spyglass, so generateURL adds no version
			// segment. The standard port for the scheme is then removed and the URL encoded.
			if (objectHandle == null)
				return null;
			// type like com.cymelia.xcm.falcon.Document
			String url=generateURL(String.format(URL_VIEW_DOC,objectType.substring(objectType.lastIndexOf(".")+1),objectHandle));
			url=DSExportUtil.removeStandardPort(url, isSSL?"https":"http", Integer.valueOf(port));
			return DSExportUtil.encodingURL(url);
		} catch (Exception e) {
			System.err
					.println("DSEXPORTDEBUG: DSDocuShareExporter.generateReturnURL:exception"
							+ e);
		}
		return null;
	}

	/**
	 * A path without the separator is taken as the parent handle unchanged. Otherwise the server
	 * resolves it. In a path starting with the separator, the text after its last occurrence is
	 * the default folder and everything before is the dynamic path: "|||A|||12" gives folder "12"
	 * and path "|||A". In any other path, the text before the first separator is the folder and
	 * the whole string is the path: "12|||A" gives folder "12" and path "12|||A".
	 */
	private String getParent(String exportPath) {
		try {
			if (exportPath.indexOf(DYNAMIC_PATH_SEPARATOR) == -1)
				return exportPath;
			String requestXML = "";
			if (exportPath.startsWith(DYNAMIC_PATH_SEPARATOR)) {
				int lastIndex = exportPath.lastIndexOf(DYNAMIC_PATH_SEPARATOR);
				requestXML = String.format(XML_GET_DYNAMIC_PATH,
						DYNAMIC_PATH_SEPARATOR,
						escapeXml(exportPath.substring(lastIndex
								+ DYNAMIC_PATH_SEPARATOR.length(),
								exportPath.length())),
						escapeXml(exportPath.substring(0, lastIndex)));
			} else {
				requestXML = String.format(XML_GET_DYNAMIC_PATH,
						DYNAMIC_PATH_SEPARATOR,
						escapeXml(exportPath.substring(0,
								exportPath.indexOf(DYNAMIC_PATH_SEPARATOR))),
						escapeXml(exportPath));
			}
			Document doc = postXML(URL_DYNAMIC_PATH, requestXML);
			// The reply must carry /response/handle. If the request fails or the handle is
			// missing, the exception is caught below and null is returned.
			return JDOMUtil.selectElement(doc, "/response/handle")
					.getText();
		} catch (Exception e) {
			System.err
					.println("DSEXPORTDEBUG: DSDocuShareExporter.getParent:exception"
							+ e);
			return null;
		}
	}

	// escape markup characters so path values cannot alter the request XML
	private String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Uploads the file first, then builds objects/object with the class attribute. Under the
	 * object, each property key "mixin/prop" becomes a mixin element holding one prop child per
	 * value. Content details from the upload reply and the local MIME type, the parent handle, the
	 * class type and an optional ACL follow. The request is posted to the objects endpoint and the
	 * handle attribute of the returned object is returned.
	 */
	private String createDocument(File localFile, String docClass,
			Map<String, ArrayList<String>> properties, String aclSetting,
			String parentHandle) {
		try {
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.createDocument: Property Map: "
							+ properties);
			Document contentDoc = postFile(localFile, URL_UPLOAD);
			if (contentDoc == null)
				return null;
			// add content
			Element eRequest = new Element("request");
			Element eObejcts = new Element("objects");
			Element eObejct = new Element("object");
			// add basic element
				eObejct.setAttribute("class", TARGET_CLASSES.get(0));
			// add prop
			for (String property : properties.keySet()) {
				// Keys without a slash are skipped. These include the plain mail keys such as
				// "subject" or "to" that exportMailMessage leaves in the same map.
				if (!property.contains("/"))
					continue;
				// Only the first two segments are used: "M/p" gives mixin M with child p. Both
				// must be legal XML names, or JDOM throws and the whole export returns null.
				String[] sliptProp = property.split("/");
				// An existing mixin element is reused, so all properties of one mixin sit under a
				// single element. A list with several values produces repeated child elements.
				Element eMixinName = eObejct.getChild(sliptProp[0]);
				if (eMixinName == null) {
					eMixinName = new Element(sliptProp[0]);
					eObejct.addContent(eMixinName);
				}
				for (String propValue : properties.get(property)) {
					Element eProp = new Element(sliptProp[1]);
					eProp.addContent(propValue);
					eMixinName.addContent(eProp);
				}
			}
			// add content
			Element eContentBearing = new Element(
					"com.cymelia.xcm.elf.ContentBearing");
			eContentBearing.addContent(new Element("uri")
					.addContent(JDOMUtil.selectElement(contentDoc,
							"/multipart/content").getTextTrim()));
			// The MIME type comes from the local file name, which may differ from the filename the
			// server records for the upload.
			eContentBearing.addContent(new Element("mimetype")
					.addContent(getFileMimeType(localFile.getName())));
			eContentBearing.addContent(new Element("filename")
					.addContent(JDOMUtil.selectElement(contentDoc,
							"/multipart/filename").getTextTrim()));
			eContentBearing.addContent(new Element("sizeInBytes")
					.addContent(JDOMUtil.selectElement(contentDoc,
							"/multipart/contentLength").getTextTrim()));
			Element eConatinable = new Element(
					"com.cymelia.xcm.falcon.Containable")
					.addContent(new Element("parent")
							.addContent(parentHandle));
			Element eBaseClassType = new Element(
					"com.cymelia.xcm.elf.BaseClassType").addContent(new Element(
					"classType").addContent(docClass));
			// add ACL element
			if (aclSetting != null && !aclSetting.isEmpty()
					&& !aclSetting.equalsIgnoreCase("inherit")) {
				Element eAccessControlled = new Element(
						"com.cymelia.xcm.elf.AccessControlled")
						.addContent(new Element("aclId")
								.addContent(aclSetting));
				eObejct.addContent(eAccessControlled);
			}
			// add all element
			eObejct.addContent(eBaseClassType);
			eObejct.addContent(eContentBearing);
			eObejct.addContent(eConatinable);
			eObejcts.addContent(eObejct);
			eRequest.addContent(eObejcts);
			// post request to the server
			Document returnDoc = postXML(URL_FALCON_OBJECTS,
					JDOMUtil.jdomToString(eRequest));
			System.out.println("DSEXPORTDEBUG: DSFalconExporter.createDocument: return: "
					+ JDOMUtil.jdomToString(returnDoc));
			if (returnDoc == null)
				return null;
			return JDOMUtil.selectAttributeValue(returnDoc,
					"/objects/object/@handle", null);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("DSEXPORTDEBUG: DSFalconExporter.createDocument:exception "
					+ e);
		}
		return null;
	}

	/**
	 * Looks the type up in three places. Example: "a.JPG" gives "jpg", which the local map turns
	 * into "image/jpeg". "a.pdf" is not in the local map, so the server's icon list is fetched, on
	 * every such call. An extension found in neither place gives "text/plain", and a name without
	 * an extension gives "application/octet-stream".
	 */
	private String getFileMimeType(String fileName) throws Exception {
		String extension = getFilenameExtension(fileName);
		if (extension == null)
			return "application/octet-stream";
		String type;
		type = LOCALMIMETYPEMAPS.get(extension);
		// use the local mime type map first if exists
		if (type != null)
			return type;
		Document MIMEtypeDoc = getXML(URL_MIMETYPE);
		Element eMimetypeValue = JDOMUtil.selectElement(MIMEtypeDoc,
				String.format(XPATH_MIMETYPE, extension));
		if (eMimetypeValue != null)
			type = eMimetypeValue.getValue();
		if (type != null)
			return type;
		return "text/plain";// return this default mime type if none found
	}

	/**
	 * Returns null for no dot or a trailing dot. Only the last dot counts, so "report.tar.GZ"
	 * gives "gz".
	 */
	private String getFilenameExtension(String filename) {
		int i = filename.lastIndexOf(".");
		if (i == -1 || i + 1 >= filename.length())
			return null;
		return filename.substring(i + 1).toLowerCase();
	}

	private String generateURL(String subURL) {
		StringBuilder sb = new StringBuilder();
		if (isSSL)
			sb.append("https://");
		else
			sb.append("http://");
		sb.append(host);
		if (port != null && port.length() > 0 && !port.equalsIgnoreCase("80"))
			sb.append(":" + port);
		if (root != null && root.length() > 0)
			sb.append("/" + root);
		if (!subURL.startsWith("/spyglass") && !subURL.startsWith("spyglass"))
			sb.append("/" + FALCON_VERSION);

		if (!subURL.startsWith("/"))
			sb.append("/");

		sb.append(subURL);
		return sb.toString();
	}

	/**
	 * Sends one multipart part named "file" carrying the file's name and bytes. Only 200 counts as
	 * success here, unlike postXML, which also accepts 201 and 204. The UTF-8 body is parsed, so a
	 * non-XML reply also yields null.
	 */
	private Document postFile(File f, String postURL) {
		try {
			PostMethod filePost = new PostMethod(generateURL(postURL));
			Part[] parts = { new FilePart("file", f.getName(), f) };
			filePost.setRequestEntity(new MultipartRequestEntity(parts,
					filePost.getParams()));
			HttpClient client = new HttpClient();
			// With preemptive authentication the basic credentials go out with the first request
			// instead of after a 401 challenge.
			client.getParams().setAuthenticationPreemptive(true);
			Credentials defaultcreds = new UsernamePasswordCredentials(account,
					pw);
			// The credentials are scoped to this host and the numeric port in any realm, so they
			// are offered only to that address.
			client.getState().setCredentials(
					new AuthScope(host, Integer.valueOf(port),
							AuthScope.ANY_REALM), defaultcreds);
			int status = client.executeMethod(filePost);
			System.out.println("DSEXPORTDEBUG: DSFalconExporter.postFile: status: "
					+ status);
			String responseBody = new String(filePost.getResponseBody(), "UTF-8");
			System.out.println("DSEXPORTDEBUG: DSFalconExporter.postFile: response: "
					+ responseBody);
			if (status != HttpStatus.SC_OK)
				return null;
			return parse(responseBody);
		} catch (Exception e) {
			System.err.println(e);
		}
		return null;
	}

	@Override
	public boolean validateRootParent(String handle) {
		// integer check
		try {
			Integer.parseInt(handle);
		} catch (NumberFormatException e) {
			return false;
		}
		try {
			Document propDoc = getXML(String.format(URL_GET_PROP, handle));
			if (propDoc == null)
				return false;
			String className = JDOMUtil.selectAttributeValue(propDoc,
					"/found/objects/object/@class", null);
			if (className != null
					&& className.equalsIgnoreCase("com.cymelia.xcm.falcon.Folder"))
				return true;
		} catch (Exception e) {
			System.err.println(e);
		}
		return false;
	}

	/**
	 * Sends the body as text/xml in UTF-8. A 200 or 201 reply is parsed, and a body that is not
	 * XML gives null. A 204 reply gives an empty Document with no root element, which callers that
	 * only test for null treat as success. Any other status is logged and gives null.
	 */
	private Document postXML(String postUrl, String postXML) {
		try {
			PostMethod xmlPost = new PostMethod(generateURL(postUrl));
			xmlPost.setRequestEntity(new StringRequestEntity(postXML,
					"text/xml", "utf-8"));
			HttpClient client = new HttpClient();
			client.getParams().setAuthenticationPreemptive(true);
			Credentials defaultcreds = new UsernamePasswordCredentials(account,
					pw);
			client.getState().setCredentials(
					new AuthScope(host, Integer.valueOf(port),
							AuthScope.ANY_REALM), defaultcreds);
			int status = client.executeMethod(xmlPost);
			if (status == HttpStatus.SC_OK || status == HttpStatus.SC_CREATED) {
				// there is response return from the server
				String responseBody = new String(xmlPost.getResponseBody(),
						"UTF-8");
				return parse(responseBody);
			} else if (status == HttpStatus.SC_NO_CONTENT) {
				// 204 no response return, but a OK status
				return new Document();
			} else {// other status
				String responseBody = new String(xmlPost.getResponseBody(),
						"UTF-8");
				System.out
						.println("DSEXPORTDEBUG: DSFalconExporter.postXML: unknown status - "
								+ status);
				System.out
						.println("DSEXPORTDEBUG: DSFalconExporter.postXML: responseBody: "
								+ responseBody);
			}
		} catch (Exception e) {
			System.err.println(e);
		}
		return null;
	}

	/**
	 * The body is read before the status is checked so that it can be logged. Only a 200 reply is
	 * parsed.
	 */
	private Document getXML(String getUrl) {
		try {
			GetMethod xmlPost = new GetMethod(generateURL(getUrl));
			HttpClient client = new HttpClient();
			client.getParams().setAuthenticationPreemptive(true);
			Credentials defaultcreds = new UsernamePasswordCredentials(account,
					pw);
			client.getState().setCredentials(
					new AuthScope(host, Integer.valueOf(port),
							AuthScope.ANY_REALM), defaultcreds);
			int status = client.executeMethod(xmlPost);
			String responseBody = new String(xmlPost.getResponseBody(), "UTF-8");
			if (status == HttpStatus.SC_OK)
				return parse(responseBody);
			else
				System.out
						.println("DSEXPORTDEBUG: DSFalconExporter.getXML: unknown status - "
								+ status);
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.getXML: responseBody: "
							+ responseBody);
		} catch (Exception e) {
			System.err.println(e);
		}
		return null;
	}

	/**
	 * Parse errors are swallowed, so a malformed reply returns the same null as a failed request.
	 */
	private Document parse(String responseBody) {
		try {
			return JDOMUtil.jdomParse(responseBody);
		} catch (JDOMException e) {
		} catch (IOException e) {
		}
		return null;
	}

	@Override
	public String getDynamicPathSeparator() {
		return DYNAMIC_PATH_SEPARATOR;
	}

	/**
	 * Builds the message, writes it to a temporary .eml file named after the subject ("NO_SUBJECT"
	 * when absent), trims the recipient property, and exports the file as an ordinary document.
	 * The finally block deletes the temporary file whether the export succeeded, failed or threw.
	 */
	@Override
	public String exportMailMessage(String docClass,
			Map<String, ArrayList<String>> properties, String aclSetting,
			String exportPath, Map<File, Map<String, ArrayList<String>>> attachments) {
		File tmpEmlFile = null;
		try {
			Message message = createMessage(properties,attachments);
			if (message == null)
				return null;
			String subject = "NO_SUBJECT";
			if (properties.get(MailMessageProperty.Subject.toString()) != null)
				subject = properties.get(MailMessageProperty.Subject.toString())
						.get(0);
			tmpEmlFile = SaveEMLMessageToFile(message, subject);
			if (tmpEmlFile == null)
				return null;
			// Replaces the recipient list in the caller's map, so the caller sees the trimmed list
			// after this call returns.
			checkRecipientsLength(properties);
			return exportDocument(tmpEmlFile, docClass, properties, aclSetting,
					exportPath);
		} catch (Exception e) {
			e.printStackTrace();
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.exportMailMessage: met Exception - "
							+ e);
		} finally {
			if (tmpEmlFile != null)
				// delete temporary file
				tmpEmlFile.delete();
		}
		return null;
	}

	/**
	 * Each recipient longer than 64 characters is cut down to the bare address from its "name
	 * [addr]" form. If the result is still longer than 64 it is logged and dropped. A new list
	 * replaces the old one, and nothing happens when the key is absent.
	 */
	private void checkRecipientsLength(
			Map<String, ArrayList<String>> properties) {
		if (properties.get("com.cymelia.xcm.falcon.email.EmailMessage/recipient") == null)
			return;
		ArrayList<String> alRecipients = new ArrayList<String>();
		for (String recipient : properties
				.get("com.cymelia.xcm.falcon.email.EmailMessage/recipient")) {
			if (recipient.length() > 64)
				recipient = parseEmailAddr(recipient).getAddress();
			if (recipient.length() > 64) {// ignore it
				System.out
						.println("DSEXPORTDEBUG: DSFalconExporter.checkRecipientsLength: ignore the overlength recipient - "
								+ recipient);
				continue;
			}
			alRecipients.add(recipient);
		}
		properties.put("com.cymelia.xcm.falcon.email.EmailMessage/recipient",
				alRecipients);
	}

	/**
	 * Builds a MimeMessage on a session made from empty properties. Each header is set only when
	 * its key is present, and from, subject, date, content type and body use the first value only.
	 * The body is the first multipart part, and each attachment file follows, named by its first
	 * "title" value. Any failure, including a missing title, gives null.
	 */
	private Message createMessage(Map<String, ArrayList<String>> properties, Map<File, Map<String, ArrayList<String>>> attachments) {
		Message message = null;
		try {
			message = new MimeMessage(Session.getDefaultInstance(
					new Properties(), null));

			/************** address TO **************/
			if (properties.get(MailMessageProperty.TO.toString()) != null) {
				ArrayList<InternetAddress> alto = new ArrayList<InternetAddress>();
				for (String to : properties.get(MailMessageProperty.TO
						.toString())) {
					// An address that cannot be parsed becomes an empty InternetAddress instead of
					// aborting the message.
					alto.add(parseEmailAddr(to));
				}
				message.setRecipients(Message.RecipientType.TO, alto
						.toArray(new Address[alto.size()]));
			}

			/************** address CC **************/
			if (properties.get(MailMessageProperty.CC.toString()) != null) {
				ArrayList<InternetAddress> alcc = new ArrayList<InternetAddress>();
				for (String cc : properties.get(MailMessageProperty.CC
						.toString())) {
					alcc.add(parseEmailAddr(cc));
				}
				message.setRecipients(Message.RecipientType.CC, alcc
						.toArray(new Address[alcc.size()]));
			}

			/************** FROM **************/
			if (properties.get(MailMessageProperty.From.toString()) != null) {
				message.setFrom(parseEmailAddr(properties.get(
						MailMessageProperty.From.toString()).get(0)));
			}

			/************** subject **************/
			if (properties.get(MailMessageProperty.Subject.toString()) != null) {
				message.setSubject(properties.get(
						MailMessageProperty.Subject.toString()).get(0));
			}
			/************** date **************/
			if (properties.get(MailMessageProperty.SentDate.toString()) != null) {
				try {
					// Expects text of the form yyyy-MM-ddTHH:mm:ss with a literal trailing Z, read
					// as GMT. Unparseable text is logged and the message is built without a sent
					// date.
					DateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss'Z'");
					df.setTimeZone(TimeZone.getTimeZone("GMT"));
					message.setSentDate(df.parse(properties.get(
							MailMessageProperty.SentDate.toString()).get(0)));
				} catch (ParseException e) {
					System.out
							.println("DSEXPORTDEBUG: DSFalconExporter.createMessage: met ParseException when setting sent date- "
									+ e);
					// do nothing here
				}
			}

			/************** body **************/
			String contentType = "text/plain;charset=\"UTF-8\"";
			// The charset is always appended, so "text/html" becomes text/html;charset="UTF-8".
			// Without the key the body is UTF-8 plain text.
			if (properties.get(MailMessageProperty.ContentType.toString()) != null)
				contentType = properties.get(
						MailMessageProperty.ContentType.toString()).get(0)
						+ ";charset=\"UTF-8\"";

			String body = "";
			if (properties.get(MailMessageProperty.Body.toString()) != null)
				body = properties.get(MailMessageProperty.Body.toString())
						.get(0);
			/*****create body**********/
			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setContent(body, contentType);
			/*****create attachment***********/
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(messageBodyPart);
			for (File f : attachments.keySet()) {
				MimeBodyPart attachmentBodyPart = new MimeBodyPart();
				DataSource source = new FileDataSource(f);
				attachmentBodyPart.setDataHandler(new DataHandler(source));
				attachmentBodyPart.setFileName(attachments.get(f).get("title")
						.get(0));
				multipart.addBodyPart(attachmentBodyPart);
			}
			message.setContent(multipart);
			// saveChanges updates the MIME headers, including Message-ID, before the message is
			// written to the file.
			message.saveChanges();
			return message;
		} catch (MessagingException me) {
			me.printStackTrace();
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.createMessage: met MessagingException - "
							+ me);
		} catch (Exception e) {
			e.printStackTrace();
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.createMessage: met Exception - "
							+ e);
		}

		return null;
	}

	/**
	 * In the "name [addr]" form the address is the text between the last "[" and the last "]", and
	 * the personal name is everything before the "[", trailing space included. It is encoded as
	 * UTF-8. Text without "[" is parsed as a plain address. Either failure is logged and an empty
	 * InternetAddress is returned.
	 */
	private InternetAddress parseEmailAddr(String emailAddr) {
		try {
			int index = emailAddr.lastIndexOf("[");
			if (index > -1)
				return new InternetAddress(emailAddr.substring(
						emailAddr.lastIndexOf("[") + 1,
						emailAddr.lastIndexOf("]")), emailAddr.substring(0,
						index), "UTF-8");
			else
				return new InternetAddress(emailAddr);
		} catch (UnsupportedEncodingException me) {
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.parseEmailAddr: met UnsupportedEncodingException "
							+ emailAddr + " - " + me);
		} catch (AddressException me) {
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.parseEmailAddr: met AddressException "
							+ emailAddr + " - " + me);
		}
		return new InternetAddress();// return a empty Address if create fails
	}

	/**
	 * The subject is passed through DSExportUtil.removePoisonChar, and the current millisecond
	 * time is appended so repeated exports of the same subject get distinct names. The file goes
	 * under the tmp folder of the directory constant when that is non-null, otherwise it is
	 * relative to the working directory. A write failure gives null, and the stream is flushed and
	 * closed in finally either way.
	 */
	private File SaveEMLMessageToFile(Message msg, String subject)
			throws Exception {
		// create the save file name
		String filename = DSExportUtil.removePoisonChar(subject)
				+ "(Imported_From_DocuShare_" + System.currentTimeMillis() + ")"
				+ ".eml";
		// check the directory
		String dsdir = DSMainConstants.DOCUSHARE_DIR;
		if (dsdir != null)
			filename = (dsdir + File.separator + "tmp" + File.separator + filename);

		System.out
				.println("DSEXPORTDEBUG: DSFalconExporter.SaveEMLMessageToFile: filename=\""
						+ filename + "\"");

		File f = new File(filename);
		OutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// Write the whole message to the output stream
			msg.writeTo(out);
		} catch (Exception e) {
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.SaveEMLMessageToFile: met Exception - "
							+ e);
			return null;
		} finally {
			if (out != null) {
				out.flush();
				// Close the output stream
				out.close();
			}
		}
		return f;
	}

	/**
	 * Returns the shared map itself, not a copy.
	 */
	public HashMap<String, String> getAddtionalPropMapForMailMessage() {
		return ADDITIONALMAILPROP;
	}

	/**
	 * Always returns null, so callers get no handle from this exporter for this path.
	 */
	@Override
	public String exportMailMessageAsAttachment(String docClass,
			Map<String, ArrayList<String>> properties, String parentHandle,
			Map<File, Map<String, ArrayList<String>>> attachments) {
		// not supported
		return null;
	}

	/**
	 * A version added through the public entry point is always sent as preferred.
	 */
	@Override
	public String exportVersion(File localFile,
			Map<String, ArrayList<String>> properties, String documentHandle) {
		return exportVersion(localFile,properties,documentHandle,true);
	}
	/**
	 * Uploads the file, then reads the document's title, summary, modified date and
	 * highestVersionUsed ("0" when absent). It builds multipart from a data block plus the
	 * upload's content, length and filename elements and posts it to the document's version
	 * endpoint. The text of /data/handle in the reply is returned, and any failure gives null.
	 */
	private String exportVersion(File localFile,
			Map<String, ArrayList<String>> properties, String documentHandle, boolean preferred) {
		try {
			// upload the file to get the content property
			Document contentDoc = postFile(localFile, URL_UPLOAD);
			if (contentDoc == null)
				return null;
			// get parent title, summary and modify date
			Document parentDoc = getXML(String.format(URL_GET_PROP,
					documentHandle));
			String parentTitle = JDOMUtil.selectElement(parentDoc,
					"/found/objects/object/Displayable/title").getText();
			String parentSummary = JDOMUtil.selectElement(parentDoc,
					"/found/objects/object/Displayable/summary").getText();
			String parentModifyDate = JDOMUtil.selectElement(parentDoc,
					"/found/objects/object/BaseProps/modified_date").getText();
			Element eHighestV = JDOMUtil.selectElement(parentDoc,
					"/found/objects/object/VersionSeries/highestVersionUsed");
			String parentHighestV = eHighestV == null ? "0" : eHighestV
					.getText();

			// construct the data XML
			Element eData = new Element("data");
			eData.addContent(new Element("parentHandle")
					.addContent(documentHandle));
			eData.addContent(new Element("parentTitle")
					.addContent(parentTitle));
			eData.addContent(new Element("versionDescription")
					.addContent(""));
			eData.addContent(new Element("locked")
					.addContent("false"));
			eData.addContent(new Element("unlock")
					.addContent("false"));
			eData.addContent(new Element("preferred")
					.addContent(String.valueOf(preferred)));
			eData.addContent(new Element("highestVersionUsed")
					.addContent(parentHighestV));
			eData.addContent(new Element("useVersionDescription")
					.addContent("false"));
			eData.addContent(new Element("updateDocSummary")
					.addContent(parentSummary));
			eData.addContent(new Element("modifiedDate")
					.addContent(parentModifyDate));
			eData.addContent(new Element("filenameSelected")
					.addContent(""));

			// construct the multipart XML
			Element eMultipart = new Element("multipart");
			eMultipart.addContent(eData);
			// Detaching moves each element out of the upload reply, because a JDOM element can
			// have only one parent.
			eMultipart.addContent(JDOMUtil.selectElement(contentDoc,
					"/multipart/content").detach());
			eMultipart.addContent(JDOMUtil.selectElement(contentDoc,
					"/multipart/contentLength").detach());
			eMultipart.addContent(JDOMUtil.selectElement(contentDoc,
					"/multipart/filename").detach());
			// send the request to the server
			Document returnDoc = postXML(
					String.format(URL_ADD_VERSION, documentHandle),
					JDOMUtil.jdomToString(eMultipart));
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.exportVersion: return: "
							+ JDOMUtil.jdomToString(returnDoc));
			if (returnDoc == null)
				return null;
			return JDOMUtil.selectElement(returnDoc, "/data/handle").getText();
		} catch (Exception e) {
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.exportVersion: met Exception - "
							+ e);
		}
		return null;
	}

	/**
	 * Renditions added through the public entry point are sent as not preferred.
	 */
	@Override
	public String exportRendition(File localFile,
			Map<String, ArrayList<String>> properties, String versionHandle) {
		return exportRendition(localFile,properties,versionHandle,false);
	}
	/**
	 * Uploads the file and posts its length, filename and content, followed by a data block
	 * holding only the preferred flag, to the rendition endpoint of the given version handle. The
	 * text of /data/handle in the reply is returned.
	 */
	private String exportRendition(File localFile,
			Map<String, ArrayList<String>> properties, String versionHandle, boolean preferred) {
		try {
			// upload the file to get the content property
			Document contentDoc = postFile(localFile, URL_UPLOAD);// use
			// generic
			// URL
			if (contentDoc == null)
				return null;
			// construct the rendition xml
			// construct the multipart XML
			Element eMultipart = new Element("multipart");
			eMultipart.addContent(JDOMUtil.selectElement(contentDoc,
					"/multipart/contentLength").detach());
			eMultipart.addContent(JDOMUtil.selectElement(contentDoc,
					"/multipart/filename").detach());
			eMultipart.addContent(JDOMUtil.selectElement(contentDoc,
					"/multipart/content").detach());
			eMultipart.addContent(new Element("data")
			.addContent(new Element("preferred")
				.addContent(String.valueOf(preferred))));
			// send the request to the server
			Document returnDoc = postXML(
					String.format(URL_ADD_RENDITION, versionHandle),
					JDOMUtil.jdomToString(eMultipart));
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.exportRendition: return: "
							+ JDOMUtil.jdomToString(returnDoc));
			if (returnDoc == null)
				return null;
			return JDOMUtil.selectElement(returnDoc, "/data/handle").getText();
		} catch (Exception e) {
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.exportRendition: met Exception - "
							+ e);
		}
		return null;
	}

	/**
	 * Returns the document's preferredVersion text when present. Otherwise it posts a placeholder
	 * "<foo/>" body to the versionify endpoint and returns /data/handle from that reply.
	 */
	@Override
	public String getPreferredVersion(String documentHandle) {
		try {
			// get parent XML
			Document parentDoc = getXML(String.format(URL_GET_PROP,
					documentHandle));
			Element ePreferredV = JDOMUtil
					.selectElement(parentDoc,
							"/found/objects/object/VersionSeries/preferredVersion");
			if (ePreferredV == null) {
				// call versionify
				Document returnDoc = postXML(
						String.format(URL_ADD_VERSIONIFY, documentHandle),
						"<foo/>");
				System.out
						.println("DSEXPORTDEBUG: DSFalconExporter.exportVersion: return: "
								+ JDOMUtil.jdomToString(returnDoc));
				if (returnDoc == null)
					return null;
				return JDOMUtil.selectElement(returnDoc, "/data/handle")
						.getText();
			} else {
				return ePreferredV.getText();
			}
		} catch (Exception e) {
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.getPreferredVersion: met Exception - "
							+ e);
		}
		return null;
	}

	/**
	 * Returns the handle unchanged. The title update below does nothing in this exporter.
	 */
	@Override
	public String verifyFirstVersion(String verisonHandle) {
		return verisonHandle;
	}
	@Override
	public void updateDestinationVersionOrRenditionTitle(
			String versionOrRenditionHandle, String title) {
	}
	
	/**
	 * Reads the version's properties and detaches its four ContentBearing values, mimetype, uri,
	 * filename and sizeInBytes, into a request that also names the version as preferredVersion.
	 * The request is posted to the document's properties URL. Any non-null reply, including the
	 * empty document from a 204, returns versionHandle.
	 */
	@Override
	public String setPreferredVersion(String documentHandle,String versionHandle) {
		try {
			// get version XML
			Document versionDoc = getXML(String.format(URL_GET_PROP,
					versionHandle));
			// construct the update XML
			Element eRequest=new Element("request");
			Element eObject = new Element("object");
			Element eVersionSeries = new Element("com.cymelia.xcm.falcon.VersionSeries");
			eVersionSeries.addContent(new Element("preferredVersion").addContent(versionHandle));
			Element eContentBearing = new Element("com.cymelia.xcm.elf.ContentBearing");
			eContentBearing.addContent(JDOMUtil.selectElement(versionDoc,
					"/found/objects/object/ContentBearing/mimetype").detach());
			eContentBearing.addContent(JDOMUtil.selectElement(versionDoc,
					"/found/objects/object/ContentBearing/uri").detach());
			eContentBearing.addContent(JDOMUtil.selectElement(versionDoc,
					"/found/objects/object/ContentBearing/filename").detach());
			eContentBearing.addContent(JDOMUtil.selectElement(versionDoc,
					"/found/objects/object/ContentBearing/sizeInBytes").detach());
			eObject.addContent(eVersionSeries);
			eObject.addContent(eContentBearing);
			eRequest.addContent(eObject);
			// send the request to the server
			Document returnDoc = postXML(
					String.format(URL_GET_PROP, documentHandle),
					JDOMUtil.jdomToString(eRequest));
			if (returnDoc == null)
				return null;
			else
				return versionHandle;
		} catch (Exception e) {
			System.out
					.println("DSEXPORTDEBUG: DSFalconExporter.setPreferredVersion: met Exception - "
							+ e);
		}
		return null;
	}
}
