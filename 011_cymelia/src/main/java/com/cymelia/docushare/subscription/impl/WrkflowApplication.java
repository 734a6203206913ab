/*
 * Turns a workflow application definition into running workflows, either from an XML application
 * file, optionally localized, or from template and transform strings stored on a subscription.
 * triggerWorkflow runs the transform stylesheet over the workflow template and imports the result
 * through the owner session's workflow manager. During that run a nested URIResolver serves the
 * event, caller data and labels as event.xml, data.xml and labels.xml. It then sets history and
 * ownership attributes, records access entries and activates the workflow. File-backed instances
 * keep the parsed definition in base and cut fresh Sources from it on every trigger, since a
 * StreamSource over a StringReader can be read only once. Subscription-backed instances have base
 * null and use the Sources built in their constructor.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.util.DOMUtil;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.apache.xpath.XPathAPI;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class WrkflowApplication {
	private static DSLogger logger = SubscriptionSvc.getLogger();
	/**
	 * Message of the RuntimeException thrown when a subscription has no DSWorkflow_Template_
	 * property.
	 */
	public static String BadWorkflowMessage = "Malformed Subscription";
	/**
	 * Parsed application definition, localized when a labels file was applied; it stays null for
	 * subscription-built instances, and triggerWorkflow and getTransformation branch on that.
	 */
	Document base = null;
	File file = null;
	/**
	 * Localized variants keyed by ISO3 language code; created lazily by getLocalizedApp and filled
	 * only on the instance passed to it.
	 */
	Hashtable<String, WrkflowApplication> localizedApps = null;
	Locale locale = null;
	String name = null;
	// this is the template we use to create the workflow;
	Source template = null;
	/**
	 * XSLT applied to the template; null makes triggerWorkflow fall back to an identity
	 * transformer that copies the template unchanged.
	 */
	Source transform = null;
	// this is the list of events we accept.
	String[] events = null;
	/**
	 * Set only by the subscription constructor; when non-null, triggerWorkflow enables secure
	 * processing, appends this handle to the event history and writes access entries.
	 */
	DSSubscription subscription = null;

	// Implements the URIResolver to inject our data, event and labels
	// documents into the stylesheets.
	class myresolver implements URIResolver {
		/**
		 * Factory's own resolver, used for every href this class does not serve itself.
		 */
		URIResolver orig = null;
		org.jdom.Document event = null;
		String data = null;
		String I18N = null;

		/**
		 * Trigger-time resolver: serves data.xml from the caller's string and event.xml from the
		 * event document, leaving I18N null.
		 */
		myresolver(URIResolver resolver, org.jdom.Document event, String data) {
			this.orig = resolver;
			this.event = event;
			this.data = data;
		}

		/**
		 * Localization-time resolver: serves labels.xml from the text of the per-language labels
		 * file.
		 */
		myresolver(URIResolver resolver, String i18ndata) {
			this.I18N = i18ndata;
			this.orig = resolver;
		}

		/**
		 * Matches href exactly, ignoring base; the event is serialized anew on each resolution, so
		 * several document('event.xml') calls each get a fresh reader.
		 */
		public Source resolve(String href, String base)
				throws TransformerException {
			if (href.equals("data.xml"))
				return new StreamSource(new StringReader(data));
			if (href.equals("event.xml"))
				return new StreamSource(new StringReader(serializeXML(event)));
			if (href.equals("labels.xml"))
				return new StreamSource(new StringReader(I18N));
			return orig.resolve(href, base);
		}
	}

	/**
	 * Keys by ISO3 language, so Locale.FRENCH and Locale.FRANCE share the key "fra"; on a miss it
	 * rebuilds the application from the same file with that locale and caches it on app.
	 */
	public static WrkflowApplication getLocalizedApp(WrkflowApplication app,
			Locale local) {
		if (app.localizedApps != null
				&& app.localizedApps.containsKey(local.getISO3Language())) {
			return app.localizedApps.get(local
					.getISO3Language());
		} else {
			WrkflowApplication lapp = new WrkflowApplication(app.file, local);
			if (app.localizedApps == null) {
				app.localizedApps = new Hashtable<String, WrkflowApplication>();
			}
			app.localizedApps.put(local.getISO3Language(), lapp);
			return lapp;
		}
	}

	static long count = 0;

	/**
	 * Builds an application from the subscription's stored strings and tailors the transform to
	 * the first targeted object of evt. It rewrites value-of selects in four email-related
	 * attribute sections into variables and writes the target object's property values into those
	 * variables as literal text.
	 */
	WrkflowApplication(DSSubscription sub, org.jdom.Document evt,
			DSSession subOwnerSession) {
		this.subscription = sub;
		try {
			// No application file exists here, so a fixed name identifies property-defined
			// workflows.
			name = "_DSPropertyDefinedWorkflow";
			if (logger.isTraceEnabled())
				logger.trace("Creating workflow from subscription");
			String templateString = (String) sub
					.get("DSWorkflow_Template_");
			// A missing template aborts construction, while a missing transform is allowed and
			// leads to the identity copy at trigger time.
			if (templateString == null) {
				throw new RuntimeException(BadWorkflowMessage);
			}
			template = new StreamSource(new StringReader(templateString));
			String transformString = (String) sub
					.get("DSWorkflow_Transform_");
			// The first targeted object of any kind wins; the Document-class query runs only when
			// there is no first target at all.
			String target = xpathToStr(
					evt,
					"/EventDoc/event/targeted_objects/*[1]/handle"); // first
																		// object
			if (target == null) {
				// get the first document in the targets
				target = xpathToStr(evt,
						"/EventDoc/event/targeted_objects/*[@baseclassname='Document']/handle");
			}
			if (target != null) {
				// Property values used below are read through the subscription owner's session.
				DSHandle handle = new DSHandle(target);
				DSObject dsObj = subOwnerSession.getObject(handle);
				if (dsObj != null) {
					// add new variables to stylesheet and modify their select
					org.jdom.Document jdomDocument = null;
					jdomDocument = JDOMUtil
							.jdomParse(transformString);
					if (jdomDocument != null) {
						String[] sections = new String[] { "CC_EMAIL",
								"MESSAGE", "TO_EMAIL", "SUBJECT" };
						for (String section : sections) {
							// local-name() matching ignores prefixes; the predicate name='SECTION'
							// compares the text of a child element called name, not an attribute.
							String xPathMsgExpression = "//*[local-name() = 'stylesheet']/*[local-name() = 'template'][@name='doit']/*[local-name() = 'attributes']/*[local-name() = 'attribute'][name='"
									+ section
									+ "']/*[local-name() = 'value']/*[local-name() = 'value-of'][@select]";
							List msgNodeList = XPath.selectNodes(jdomDocument,
									xPathMsgExpression);
							if (!msgNodeList.isEmpty()) {
								XPath xPathTemplate = XPath
										.newInstance("//*[local-name() = 'stylesheet']/*[local-name() = 'template'][@name='doit']");
								Element templateElement = JDOMUtil
										.selectElement(jdomDocument
												.getRootElement(),
												xPathTemplate);
								// New variables are inserted at this fixed index, so each one
								// lands just before the attributes element, where it is in scope;
								// later insertions push earlier ones down, leaving them in reverse
								// discovery order.
								int insertIndex = templateElement
										.indexOf(templateElement
												.getChild("attributes"));
								logger.debug("find customer properties are used in Email "
										+ section);
								Iterator msgNodeIter = msgNodeList.iterator();
								while (msgNodeIter.hasNext()) {
									Element customPropElement = (Element) msgNodeIter
											.next();
									String s = customPropElement
											.getAttributeValue("select");
									if (s.contains("EventDoc/event/targeted_objects")) {
										String[] parts = s.split("/");
										String sPropName = parts[parts.length - 1];
										Object propValue = dsObj.get(sPropName);
										// check if the variable for this
										// customer property already exists
										XPath xPropPath = XPath
												.newInstance("//*[local-name() = 'stylesheet']/*[local-name() = 'template'][@name='doit']/*[local-name() = 'variable'][@name='"
														+ sPropName + "']");
										Element propElement = JDOMUtil
												.selectElement(jdomDocument
														.getRootElement(),
														xPropPath);
										// This lookup also finds variables inserted earlier in
										// this loop, so a property used in both MESSAGE and
										// SUBJECT gets one declaration while both selects are
										// redirected.
										if (propElement != null) {
											logger.debug(sPropName
													+ " already exists.");
											customPropElement
													.setAttribute("select",
															"$" + sPropName);
											continue;
										}
										logger.debug("add " + sPropName + ".");
										customPropElement.setAttribute(
												"select", "$" + sPropName);
										Element customVarElement = new Element(
												"variable",
												jdomDocument.getRootElement()
														.getNamespace());
										customVarElement.setAttribute("name",
												sPropName);
										// Declared with the same select form that the second pass
										// recognizes, so the value can be filled in either here or
										// there.
										customVarElement
												.setAttribute("select",
														"$target/props/"
																+ sPropName);
										templateElement.addContent(insertIndex,
												customVarElement);
										// update the variable value if
										// possible.
										if (propValue != null) {
											customVarElement
													.removeAttribute("select");
											customVarElement.setText(propValue
													.toString());
										}
									}
								}
							}
						}
						// now modify the variables with a select in stylesheet
						String xPathExpression = "/xsl:stylesheet/xsl:template[@name='doit']/xsl:variable[@select]";
						List nodeList = XPath.selectNodes(jdomDocument,
								xPathExpression);
						Iterator iter = nodeList.iterator();
						while (iter.hasNext()) {
							Element element = (Element) iter.next();
							String s = element.getAttributeValue("select");
							if (s.startsWith("$target/props/")) {
								String sPropName = s.replace(
										"$target/props/", "");
								Object propValue = dsObj.get(sPropName);
								// update the variable value if
								// possible.
								if (propValue != null) {
									element.removeAttribute("select");
									element.setText(propValue.toString());
								}
							}
						}
					}
					// Re-serializing makes the edited stylesheet, not the stored string, feed the
					// transform Source below.
					if (jdomDocument != null) {
						org.jdom.output.XMLOutputter xmlOut = new org.jdom.output.XMLOutputter();
						transformString = xmlOut.outputString(jdomDocument);
					}
				} else {
					if (logger.isDebugEnabled())
						logger.debug("Unable to get DSObject for " + target);
				}
			} else {
				if (logger.isDebugEnabled())
					logger.debug("Unable to get DSHandle string.");
			}
			if (logger.isDebugEnabled())
				logger.debug("transform = " + transformString);
			if (transformString != null) {

				transform = new StreamSource(
						new StringReader(transformString));
			} else {
				transform = null;
			}
			// A null locale marks this as a non-localized instance.
			this.locale = null;

		} catch (DSException dse) {
			throw new RuntimeException("Unexpected exception " + dse);
		} catch (JDOMException jde) {
			throw new RuntimeException("JDOMException " + jde);
		} catch (IOException ioe) {
			throw new RuntimeException("IOException " + ioe);
		}
	}

	WrkflowApplication(File file) {
		this(file, null);
	}

	WrkflowApplication(File fileobj, Locale local) {
		this.locale = local;
		base = null;
		this.file = fileobj;
		if (local != null) {
			Document doc = null;
			Node nameNode;
			Node eventMask;
			try {
				doc = DOMUtil.newDocument();
				FileInputStream fileIn = new FileInputStream(file);
				Source input = new StreamSource(fileIn);
				File labels = new File(file.getParent() + File.separator
						+ local.getISO3Language() + File.separator + "labels"
						+ file.getName());
				if (labels.exists()) {
					InputStream i18nlabels = new FileInputStream(labels);
					String i18ndata = StreamToString(i18nlabels);
					TransformerFactory tf = new TransformerFactoryImpl();
					URIResolver resolver = tf.getURIResolver();
					tf.setURIResolver(new myresolver(resolver, i18ndata));
					File i18ntranslationfile = new File(fileobj.getParent()
							+ File.separator + "localize.xsl");
					Source transform = new javax.xml.transform.stream.StreamSource(
							new java.io.FileInputStream(
									i18ntranslationfile));
					Result output = new javax.xml.transform.dom.DOMResult(
							doc);
					Transformer t = tf.newTransformer(transform);
					t.transform(input, output);
				} else {
					if (logger.isTraceEnabled())
						logger.trace("No translation file exists continuing "
								+ file);
					doc = com.cymelia.docushare.util.DOMUtil
							.domParse(new FileInputStream(file));
				}
				// Check to see if this is licensed
				Node company = XPathAPI.selectSingleNode(doc, "//Company");
				company.normalize();
				String companyName = null;
				if (company != null) {
					company = company.getFirstChild();
				}
				company.normalize();
				if (company != null) {
					companyName = company.getNodeValue();
					if (!companyName.equals("Xerox")) {
						companyName = companyName.toString();
						throw new RuntimeException("Not licensed");
					}
				}
				// base is set only after that check, and the transform and template are cut from
				// it, so both reflect the localized text.
				base = doc;
				this.transform = getTransformation();
				this.template = getTemplate();
			} catch (IOException ioe) {
				logger.info("localizing " + file, ioe);
			} catch (TransformerException te) {
				logger.info("localizing " + file, te);
			} catch (SAXException se) {
				logger.error("Reading application " + file, se);
			}
			try {
				// ApplicationName and EventMask are read from the first text child of each
				// element; EventMask holds a comma-separated list.
				nameNode = XPathAPI.selectSingleNode(base,"//ApplicationName");
				nameNode.normalize();
				nameNode = nameNode.getFirstChild();
				this.name = nameNode.getNodeValue();
				eventMask = XPathAPI.selectSingleNode(base,"//EventMask");
				eventMask.normalize();
				eventMask = eventMask.getFirstChild();
				this.events = eventsList(eventMask.getNodeValue());
			} catch (TransformerException te) {
				throw new RuntimeException (
						"I need to hurl this, but there is not standard mechanism "
								+ te.getMessage());
			}
		} else {
			// Non-localized path: parse, read name and events, then cut transform and template; IO
			// and parse errors are logged and rethrown with their cause.
			try {
				try {
					Document doc = com.cymelia.docushare.util.DOMUtil
							.domParse(new FileInputStream(file));
					base = doc;
					Node nameNode = XPathAPI.selectSingleNode(base,
							"//ApplicationName");
					nameNode.normalize();
					this.name = nameNode.getFirstChild().getNodeValue();
					Node eventMask = XPathAPI.selectSingleNode(base,
							"//EventMask");
					eventMask.normalize();
					String maskStr = eventMask.getFirstChild()
							.getNodeValue();
					this.events = eventsList(maskStr);
					this.transform = getTransformation();
					this.template = getTemplate();
				} catch (TransformerException te) {
					throw new RuntimeException (
							"I need to hurl this, but there is not standard mechanism "
									+ te.getMessage());
				} catch (IOException ioe) {
					logger.error("WrkflowApplication constructor got this ioexception: "
							+ ioe.getClass ().getName() + " with this message: " + ioe.getMessage());
					throw new RuntimeException("Reading application " + file + " " + ioe.getMessage(), ioe);
				} catch (SAXException se) {
					logger.error("WrkflowApplication constructor got this saxexception: " + se.getClass ().getName()
							+ " with this message: " + se.getMessage());
					throw new RuntimeException("Reading application " + file + " " + se.getMessage(), se);
				}

			} catch (Throwable e) {
				throw e;
			}
		}
	}

	/**
	 * Splits on commas with no trimming, so "create, modify" yields "create" and " modify", and
	 * compareEvents will not match the second.
	 */
	String[] eventsList(String list) {
		return list.split(",");
	}

	/**
	 * Reads in 2048-byte chunks until read returns -1, the only exit, then decodes with the
	 * platform default charset.
	 */
	String StreamToString(InputStream stream) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		boolean done = false;
		try {
			while (!done) {
				byte[] buf = new byte[2048];
				int cnt = stream.read(buf);
				if (cnt == -1)
					break;
				output.write(buf, 0, cnt);
			}
			return output.toString();
		} catch (IOException ioe) {
			throw new RuntimeException(
					"Unexcepted IO Exception in processing internationalization of an Workflow Subscription "
							+ ioe.getMessage());
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Falls back to the application name when ApplicationDisplayName is missing or has no child text.
	 */
	public String getDisplayName() {
		try {
			String displayName;
			// Queried from base on every call rather than cached.
			Node node = XPathAPI.selectSingleNode(base,
					"//ApplicationDisplayName");
			if (node == null || node.getFirstChild() == null) {
				if (logger.isDebugEnabled())
					logger.debug("Application " + name + " has no displayname");
				displayName = name;
			} else
				displayName = node.getFirstChild().getNodeValue();
			return displayName;
		} catch (TransformerException te) {
			throw new RuntimeException("Can't get application display name"
					+ te.getMessage());
		}
	}

	/**
	 * Returns an independent copy of the first CreationForm element as its own document, dumped at
	 * debug level.
	 */
	public Document getSubscriptionForm() {
		Document doc = getNewDocumentFromXPath("//CreationForm");
		dump("Creation form = ", doc);
		return doc;
	}

	/**
	 * Each call cuts a new Source; the dump needs its own copy because transforming consumes a
	 * stream Source.
	 */
	Source getTransformation() {
		Source source = getNewDOMSourceFromXPath("//CreationTransformation/*");
		dump("XSLT = ", getNewDOMSourceFromXPath("//CreationTransformation/*"));
		return source;
	}

	/**
	 * Same pattern for the workflow element under WorkflowTemplate, the input document of
	 * triggerWorkflow.
	 */
	Source getTemplate() {
		Source source = getNewDOMSourceFromXPath("//WorkflowTemplate/workflow");
		dump("Template =", getNewDOMSourceFromXPath("//WorkflowTemplate/workflow"));
		return source;
	}

	// returns true if the event matched the application
	// trigger expression.
	public boolean compareEvents(String targetevents) {
		if (targetevents.equalsIgnoreCase("anychange"))
			return true;
		String[] eventList = targetevents.split(",");
		for (int i = 0; i < eventList.length; i++) {
			if (eventList[i].equalsIgnoreCase("anychange"))
				return true;
			int j = 0;
			for (; j < events.length; j++) {
				if (eventList[i].equals(events[j]))
					break;
			}
			if (j >= events.length)
				return false;
		}
		return true;
	}

	/**
	 * Returns the text of the first node matched, cast to Element, or null when nothing matches.
	 */
	String xpathToStr(org.jdom.Document d, String s) throws JDOMException {
		Element e = (Element) XPath.selectSingleNode(d, s);
		return (e != null ? e.getText() : null);
	}

	// Record the workflow submission in the access log of the
	// subscription and of the target object.
	void logChangeHistory(DSSession subOwnerSes, DSSubscription sub,
			org.jdom.Document event, int wfid, DSSession principleSes)
			throws JDOMException, DSException {
		String target = xpathToStr(event,
				"/EventDoc/event/targeted_objects/*[1]/handle"); // first
																	// object
		String emitter = xpathToStr(event, "/EventDoc/event/emitter/handle");
		DSPropSet pset = new DSPropSet();
		pset.addPropVal("target", 10, target, null, null);
		pset.addPropVal("emitter", 10, emitter, null,
				null);
		pset.addPropVal("contentrule", 10,
				sub.toString(), null, null);
		DSHandle tarHandle = new DSHandle(target);
		subOwnerSes.addAccessEntry(
				502,
				sub.getHandle(), pset, null);
		subOwnerSes.addAccessEntry(
				502,
				tarHandle, pset, null);
		principleSes.addAccessEntry(
				503,
				sub.getHandle(), pset, null);
		principleSes.addAccessEntry(
				503,
				tarHandle, pset, null);
	}

	/**
	 * Produces the workflow XML by transforming the template, imports it, annotates it and
	 * activates it; on a DSException after import, the imported workflow is removed.
	 */
	public void triggerWorkflow(org.jdom.Document event, String data,
			DSSession subOwnerSession, DSSession principalSession) {
		DSWorkflowID wid = null;
		DSWorkflowManager mgr = null;
		try {
			if (logger.isTraceEnabled()) {
				logger.trace("event = " + serializeXML(event));
				if (data != null && data.length() != 0) {
					if (logger.isTraceEnabled())
						logger.trace("data = " + data);
				}
			}
			// File-backed instances take a fresh template from base because an earlier trigger may
			// already have consumed a Source.
			Source input = (base != null) ? getTemplate() : template;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Written as UTF-8 and decoded as UTF-8 below, so characters survive the round trip
			// through bytes.
			OutputStreamWriter osw = new OutputStreamWriter(baos, "UTF-8");
			Result output = new StreamResult(new BufferedWriter(osw));
			TransformerFactory tf = new TransformerFactoryImpl();
			if (subscription != null) {
				// stylesheets stored on a subscription run without
				// extension functions
				tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			}
			URIResolver resolver = tf.getURIResolver();
			// The wrapping resolver must be installed before newTransformer, so that both
			// stylesheet compilation and document() calls during the run go through it.
			tf.setURIResolver(new myresolver(resolver, event, data));
			Transformer t;
			if (transform != null) {
				t = tf.newTransformer(base != null ? getTransformation() : transform);
			} else {
				if (logger.isTraceEnabled())
					logger.trace("Static template, no transform found");
				t = tf.newTransformer();
			}
			t.transform(input, output);
			try {
				osw.flush();
			} catch (IOException ioe) {
				throw new RuntimeException("PinheadLosers ", ioe);
			}
			String xml = baos.toString("UTF-8");
			if (logger.isTraceEnabled())
				logger.trace("Workflow  = " + xml);
			mgr = subOwnerSession.getDSWorkflowManager();
			// wid is assigned only after import succeeds, which lets the DSException handler know
			// whether there is a workflow to remove.
			wid = mgr.importXML(xml);
			DSWorkflow theWorkflow = mgr.getWorkflow(wid);
			if (logger.isTraceEnabled())
				logger.trace("######wrkfolwApplication.triggerWorkflow new xml: "
						+ xml);
			// carry the event history over to the workflow, adding this
			// subscription to it
			Element bagElement = (Element) XPath.selectSingleNode(event,
					"/EventDoc/event/event_history");
			// A history of "h1" becomes "h1,<subscription handle>", and an empty one becomes the
			// handle alone; without a subscription the text is copied unchanged. The attribute is
			// set only when the event has an event_history element.
			if (bagElement != null) {
				String history = bagElement.getText();
				if (subscription != null) {
					if (history != null && !history.trim().equals("")) {
						history = history + ","
								+ subscription.getHandle().toString();
						if (logger.isDebugEnabled()) {
							logger.debug("history = " + history);
						}
					} else {
						history = subscription.getHandle().toString();
						if (logger.isDebugEnabled()) {
							logger.debug("history = " + history);
						}
					}
				}
				theWorkflow.setAttribute("ContentRuleHistory",
						history);
			}
			// log the submission in the change history
			if (subscription != null)
				logChangeHistory(subOwnerSession, subscription, event, wid
						.getValue(), principalSession);
			// These attributes are set before activation, with the owner's login principal as the
			// new root owner.
			theWorkflow.setAttribute("DeleteOnDone", "true");
			theWorkflow.setAttribute("NewRootOwner",
					subOwnerSession.getLoginPrincipalHandle().toString());
			// always activate the workflow...
			mgr.activateWorkflow(theWorkflow);
		} catch (TransformerException te) {
			throw new RuntimeException("Transform of template failed "
					+ te.getMessageAndLocation(), te);
		} catch (DSException dse) {
			// Removes the half-set-up workflow so a failure does not leave it behind; a failed
			// removal is only logged and the original exception is still thrown.
			if (wid != null) {
				try {
					mgr.removeWorkflow(wid);
				} catch (DSException dse1) {
					logger.error("Error deleting workflow in error case", dse1);
				}
			}
			throw new RuntimeException("DSException, but I didn't expect it. ",
					dse);
		} catch (UnsupportedEncodingException usie) {
			throw new RuntimeException("This should not happen", usie);
		} catch (JDOMException jde) {
			throw new RuntimeException(
					"JDOMException, getting Content rule history", jde);
		}
	}

	/**
	 * Raw format with "\n" line breaks and no XML declaration; its output is both served as
	 * event.xml and used in trace logging.
	 */
	private String serializeXML(org.jdom.Document document) {
		org.jdom.output.XMLOutputter outputter = null;
		org.jdom.output.Format format = org.jdom.output.Format.getRawFormat();
		format.setLineSeparator("\n");
		format.setOmitDeclaration(true);
		outputter = new org.jdom.output.XMLOutputter(format);
		return outputter.outputString(document);
	}

	/**
	 * Deep-imports the first match into a new document and serializes it to a string, so each call
	 * returns an independent, once-readable Source. A missing match is logged along with a dump of
	 * base.
	 */
	Source getNewDOMSourceFromXPath(String expression) {
		try {
			Document doc = DOMUtil.newDocument();
			Node node = XPathAPI.selectSingleNode(base, expression);
			if (node == null) {
				if (logger.isDebugEnabled())
					logger.debug("Attempt to get " + expression + " failed.");
				dump("Attempt to get " + expression + " failed.  Base =", base);
			}
			doc.appendChild(doc.importNode(node, true));
			StringWriter sos = new StringWriter();
			Result output = new StreamResult(sos);
			TransformerFactory tf = new TransformerFactoryImpl();
			Transformer t = tf.newTransformer();
			t.transform(new DOMSource(doc), output);

			return new StreamSource(new StringReader(sos.toString()));
		} catch (TransformerException te) {
			throw new RuntimeException("Can't get transformation "
					+ te.getMessage());
		}
	}

	/**
	 * Same copy as above, but the serialized text is parsed back from UTF-8 bytes into a
	 * standalone DOM Document.
	 */
	Document getNewDocumentFromXPath(String expression) {
		try {

			Document doc = DOMUtil.newDocument();
			Node node = XPathAPI.selectSingleNode(base, expression);

			doc.appendChild(doc.importNode(node, true));

			StringWriter sos = new StringWriter();
			Result output = new StreamResult(sos);
			TransformerFactory tf = new TransformerFactoryImpl();
			Transformer t = tf.newTransformer();
			t.transform(new DOMSource(doc), output);

			doc = com.cymelia.docushare.util.DOMUtil.domParse(new ByteArrayInputStream(sos.toString().getBytes("UTF-8")));
			return doc;
		} catch (TransformerException te) {
			throw new RuntimeException("Can't get transformation "
					+ te.getMessage());
		} catch (SAXException se) {
			throw new RuntimeException("Losing transforming document "
					+ se.getMessage());
		} catch (IOException ioe) {
			throw new RuntimeException("Losing transforming document "
					+ ioe.getMessage());
		}
	}

	/**
	 * Debug-only pretty-printer that runs the source through an indenting identity stylesheet; any
	 * failure is logged and swallowed so callers are never affected.
	 */
	void dump(String name, javax.xml.transform.Source source) {
		if (!logger.isDebugEnabled())
			return;
		try {
			String pretty = "<?xml version='1.0'?>"
					+ "<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' "
					+ "xmlns:saxon='http://icl.com/saxon' "
					+ "version='1.0'> "
					+ "<xsl:output method='xml' indent='yes' saxon:indent-spaces='4'/> "
					+ "<xsl:template match=\"@*|node()\">"
					+ "<xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy>"
					+ "</xsl:template>" + "</xsl:stylesheet>";
			InputStream pretties = new StringBufferInputStream(pretty);
			StringWriter sos = new StringWriter();
			Result output = new StreamResult (sos);
			TransformerFactory tf = new TransformerFactoryImpl();
			Transformer t = tf.newTransformer(new StreamSource(
					new StringBufferInputStream(pretty)));
			t.transform(source, output);
			if (logger.isDebugEnabled()){
				logger.debug(name + " \n" + sos.toString ());
			}

		} catch (Exception e) {
			logger.error("WrkflowApplication.dump got this exception: " + e.getClass().getName()
					+ " with this message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * DOM overload of the dump above; it wraps doc in a DOMSource, which, unlike a stream Source,
	 * is not consumed.
	 */
	void dump(String name, Document doc) {
		if (!logger.isDebugEnabled())
			return;
		try {
			String pretty = "<?xml version='1.0'?>"
					+ "<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' "
					+ "xmlns:saxon='http://icl.com/saxon' "
					+ "version='1.0'> "
					+ "<xsl:output method='xml' indent='yes' saxon:indent-spaces='4'/> "
					+ "<xsl:template match=\"@*|node()\">"
					+ "<xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy>"
					+ "</xsl:template>" + "</xsl:stylesheet>";
			InputStream pretties = new StringBufferInputStream(pretty);
			StringWriter sos = new StringWriter();
			Result output = new StreamResult(sos);
			TransformerFactory tf = new TransformerFactoryImpl();
			Transformer t = tf.newTransformer(new StreamSource(
					new StringBufferInputStream(pretty)));
			t.transform(new javax.xml.transform.dom.DOMSource(doc),
					output);
			if (logger.isDebugEnabled()){
				logger.debug(name + " \n" + sos.toString ());
			}

		} catch (Exception e) {
			logger.error("WrkflowApplication.dump got exception: " + e.getClass ().getName ()
					+ " with this message: " + e.getMessage ());
			e.printStackTrace();
		}
	}

}
