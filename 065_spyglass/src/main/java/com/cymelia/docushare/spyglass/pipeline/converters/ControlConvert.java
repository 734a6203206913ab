/*
 * Expands custom controls in XHTML whose media type ends in "+xbl+xml". handle parses the input,
 * and handleXBL finds each <?xbl href="..."?> instruction and fetches the XBL binding it names.
 * transformControl then replaces every element matching the binding's selector. The replacement is
 * either the template's own content or markup fetched from the template's pipeline href by GET,
 * PUT or POST. XForms model children returned by a pipeline are copied or merged into the source
 * model. Each backend call is added to the injected cacheStatus, which getCacheStatus returns.
 */
package com.cymelia.docushare.spyglass.pipeline.converters;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.Converter;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.QueryStringParser;
import com.cymelia.docushare.shadow.restlet.JDomRepresentationFactory;
import com.cymelia.docushare.spyglass.restlet.localclient.SpyglassResourceAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.ProcessingInstruction;
import org.jdom.xpath.XPath;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

public class ControlConvert implements Converter {
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
	
	private static final String APPLICATION = "application";
	private static final String XHTML = "xhtml";
	private static final String PLUS_XBL_XML = "+xbl+xml";
	private static final String PLUS_XML = "+xml";
	/**
	 * Fallback URI for a selector prefix that no enclosing element of the binding declares. It is
	 * also the namespace of the ds:copy and ds:mergeInstance attributes.
	 */
	private static final String CONTROL_NS_URI = "http://www.cymelia.com/2010/docushare/controls";
	private static final String XBL_NS_URI = "http://www.w3.org/ns/xbl";
	private static final String XBL = "xbl";
	private static final Namespace XBL_NS = Namespace.getNamespace(XBL, XBL_NS_URI);
	
	private static final String COPY = "copy";
	private static final String DS_NS_URI = CONTROL_NS_URI;
	private static final Namespace DS_NS = Namespace.getNamespace("ds", DS_NS_URI);
	
	private final SpyglassResourceAccess spyglassResourceAccess;
        private final JDomRepresentationFactory jdomRepresentationFactory;
        private final RepresentationConvert representationConvert;
	/**
	 * Every GET, PUT and POST made while handling a document is added here, including calls that
	 * return an error status.
	 */
	private final CacheStatus cacheStatus;
	private final QueryStringParser queryStringParser;
	
	@Inject
	protected ControlConvert(
		JDomRepresentationFactory jdomRepresentationFactory,
		SpyglassResourceAccess spyglassResourceAccess, 
                RepresentationConvert representationConvert,
		@Named("Dynamic") 
		CacheStatus cacheStatus,
		QueryStringParser queryStringParser)
	{
		this.spyglassResourceAccess = spyglassResourceAccess;
                this.jdomRepresentationFactory = jdomRepresentationFactory;
                this.representationConvert = representationConvert;
		this.cacheStatus = cacheStatus;
		this.queryStringParser = queryStringParser;
	}

	@Override
	public boolean canConvert(MediaType in, MediaType out) {
		String inType = in.getName();

		// Example: in "application/xhtml+xbl+xml" gives the derived name "application/xhtml+xml".
		// That name, or application/xhtml+xml compared ignoring parameters, is accepted as output.
		// The endsWith test short-circuits before removeXBL, so removeXBL only sees names carrying
		// the suffix.
		return (in.getMainType().equals(APPLICATION) && in.getSubType().startsWith(XHTML)
				&& in.getSubType().endsWith(PLUS_XBL_XML) && (out
				.equals(MediaType.APPLICATION_XHTML, true) || out.getName()
				.equals(removeXBL(inType))));
	}

	@Override
	public Representation handle(Representation rep, MediaType mediaType)
		throws ResourceException
	{
		// The parsed document is changed in place by handleXBL, then wrapped in a representation
		// of the requested media type.
		Document outDoc = representationConvert.toDocument(rep);
		handleXBL(outDoc);
		return jdomRepresentationFactory.create(mediaType, outDoc);
	}
	
	@Override
        public CacheStatus getCacheStatus() {
                return cacheStatus;
        }

	/**
	 * Instructions are handled in document order, and each one is detached once its controls are
	 * replaced. A missing href raises IllegalArgumentException unwrapped, while JDOMException is
	 * wrapped in WebSystemException.
	 */
	private void handleXBL(Document outDoc) throws ResourceException {
		try {
			List<ProcessingInstruction> processingInstructions = 
				XPath.selectNodes(outDoc, "//processing-instruction('xbl')");
	
			for (ProcessingInstruction pi : processingInstructions) {
				String controlRef = pi.getPseudoAttributeValue("href");
				if (controlRef == null) {
					throw new IllegalArgumentException("<?xbl ?> href not specified");
				}
				transformControl(outDoc, getControl(controlRef), getTargetModel(controlRef));
				//Remove the processing instruction, it has been handled.
				pi.detach();
			}
		} catch (JDOMException e) {
			throw new WebSystemException(e);
		}
	}
	
	/**
	 * The call is recorded before the status check, so failed fetches are also recorded. An error
	 * status becomes a ResourceException carrying that status and its throwable.
	 */
	private Document getControl(String href) throws ResourceException {
		Stuple stuple = spyglassResourceAccess.getStuple(startsWithSlash(href));
		cacheStatus.addRestCall(Method.GET, stuple);
		if (stuple.status.isError()) {
			throw new ResourceException(stuple.status, stuple.status.getThrowable());
		}
        	return representationConvert.toDocument(stuple.representation);
	}
	
	/**
	 * Example: "date.xbl?model=m2&x=1" with '&' as the parser's separator gives qs "model=m2&x=1"
	 * and returns "m2". The result is null when there is no '?', when '?' is the last character,
	 * or when no parameter splits into exactly "model" and a value. So "model=a=b" is ignored.
	 */
	private String getTargetModel(String href) {
		int queryIndex = href.indexOf("?");
		
		if (queryIndex == -1 || queryIndex + 1 == href.length())
			return null;

		String qs = href.substring(queryIndex + 1);
		char separator = queryStringParser.getSeparator(qs);
		
		String[] qsParams = qs.split(separator + "");
		for (int i = 0; i < qsParams.length; i++) {
			String[] thisParam = qsParams[i].split("=");
			if (thisParam.length == 2 && "model".equals(thisParam[0])) {
				return thisParam[1];
			}
		}
		
		return null;
	}
	
	/**
	 * Same pattern as getControl. The PUT and POST variants below send doc as the request body.
	 */
	private Document getPipelineContents(String href) throws ResourceException {
		Stuple stuple = spyglassResourceAccess.getStuple(startsWithSlash(href));
		cacheStatus.addRestCall(Method.GET, stuple);
                if (stuple.status.isError()) {
             		throw new ResourceException(stuple.status, stuple.status.getThrowable());
             	}
        	return representationConvert.toDocument(stuple.representation);
	}

	private Document putPipelineContents(String href, Document doc) throws ResourceException {
		Stuple stuple = spyglassResourceAccess.putStuple(startsWithSlash(href), doc);
		cacheStatus.addRestCall(Method.PUT, stuple);
                if (stuple.status.isError()) {
             		throw new ResourceException(stuple.status, stuple.status.getThrowable());
             	}
        	return representationConvert.toDocument(stuple.representation);
	}

	private Document postPipelineContents(String href, Document doc) throws ResourceException {
		Stuple stuple = spyglassResourceAccess.postStuple(startsWithSlash(href), doc);
		cacheStatus.addRestCall(Method.POST, stuple);
                if (stuple.status.isError()) {
             		throw new ResourceException(stuple.status, stuple.status.getThrowable());
             	}
        	return representationConvert.toDocument(stuple.representation);
	}

	/**
	 * Example: element="ds|picker" splits into prefix "ds" and local name "picker". A selector
	 * without exactly one '|' is rejected.
	 */
	private void transformControl(Document source, Document xbl, String targetModel)
			throws JDOMException {
		// We're interested only in the binding and the template
		XPath bindXPath = XPath.newInstance("/xbl:xbl/xbl:binding");
		bindXPath.addNamespace(XBL_NS);
		Element binding = JDOMUtil.selectElement(xbl, bindXPath);
		
		Element template = binding.getChild("template", XBL_NS);
		String elementSelector = binding.getAttributeValue("element");
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Processing %s control", elementSelector));
		}
		String[] controlName = elementSelector.split("\\|");
		if (controlName.length != 2) {
			throw new IllegalArgumentException(String.format("Invalid element selector: %s", elementSelector));
		}

		// Declarations are gathered from the binding upward, so getNamespaceURI finds the
		// innermost declaration of a prefix first.
		List<Namespace> namespaces = getInScopeNamespaces(binding);
		String namespaceURI = getNamespaceURI(namespaces, controlName[0]);

		// linkedControls holds names whose first control already pulled in its model. needsCopied
		// stays true until the first control that pulls in a model finishes, and it gates ds:copy
		// children that are not "true".
		HashSet<String> linkedControls = new HashSet<String>();
		boolean needsCopied = true;
		
		// The matches are selected once, before any replacement, so markup inserted by this loop
		// is never matched again.
		XPath xpath = XPath.newInstance(String.format("//%s:%s", controlName[0], controlName[1]));
		xpath.addNamespace(controlName[0], namespaceURI);
		List<Element> sourceControls = JDOMUtil.selectElements(source, xpath);
		for (Element control : sourceControls) {
			String linkedControlName = control.getAttributeValue("name");
			boolean isLinkedControl = (linkedControlName != null && !linkedControlName.isEmpty());
			boolean mergeInstance = Boolean.parseBoolean(control.getAttributeValue("mergeInstance", DS_NS));
			// Position of the control in its parent's content, or in the document when the control
			// is the root element. Replacement markup is inserted there.
			int index = control.getParent().indexOf(control);
			String templatePipelineHref = template.getAttributeValue("href");
			//If the control doesn't have a pipeline, simply replace the 
			//control with the template.
			if (templatePipelineHref == null || templatePipelineHref.isEmpty()) {
				// With a parent, all template content is cloned in place. For a root control, a
				// clone of the template's first child element becomes the new root.
				Element parent = control.getParentElement();
				if (parent != null) {
					parent.addContent(index, template.cloneContent());
					control.detach();
				} else {
					Document doc = control.getDocument();
					control.detach();
					Element newRoot = (Element) Element.class.cast(template.getChildren().get(0));
					doc.addContent((Element) Element.class.cast(newRoot.clone()));
				}
				continue;
			}
			
			// An absent or empty method means GET, otherwise Method.valueOf parses the text, e.g.
			// "PUT". GET passes the control's attributes as query parameters. PUT and POST send a
			// clone of the control as the body.
			String methodValue = template.getAttributeValue("method");
			Method method = (methodValue == null || methodValue.isEmpty())
				? Method.GET
				: Method.valueOf(template.getAttributeValue("method"));
			
			Document pipelineContents = null;
			if (Method.GET.equals(method)) {
				pipelineContents = getPipelineContents(addParameters(templatePipelineHref, control));
			} else if (Method.PUT.equals(method)) {
				pipelineContents = putPipelineContents(
					templatePipelineHref, new Document((Element) Element.class.cast(control.clone())));
			} else if (Method.POST.equals(method)) {
				pipelineContents = postPipelineContents(
					templatePipelineHref, new Document((Element) Element.class.cast(control.clone())));
			}
			 //Replace the current control with pipeline contents.
			Element parent = control.getParentElement();
			// If the result has an XHTML html/body, the body's element children replace the
			// control, otherwise its whole root element does.
			Element body = getBody(pipelineContents);
			List<Element> controlMarkup = (body == null) 
				? Collections.singletonList(pipelineContents.getRootElement())
				: JDOMUtil.getElementChildren(body);
			// Each clone goes in at index, and index then advances to keep the order. Example:
			// children a and b at index 3 land at 3 and 4, pushing the control to 5 before it is
			// detached.
			if (parent != null) {
				for (Element curr : controlMarkup) {
					parent.addContent(index, (Content) Element.class.cast(curr.clone()));
					index++;
				}
				//The control has had its contents copied, so we're safe to drop it.
				control.detach();
			} else {
				Document doc = control.getDocument();
				//The control has had its contents copied, so we're safe to drop it.
				control.detach();
				// Only one element can become the document root. Detaching it moves it out of
				// pipelineContents, and if it was that document's root, hasRootElement below is
				// then false.
				if (controlMarkup.size() > 1) {
					throw new IllegalArgumentException(String.format(
						"Need a single root element to replace the control %s", controlName[1]));
				}
				doc.addContent(controlMarkup.get(0).detach());		
			}
			
			//Process form controls from control pipeline.
			if (pipelineContents.hasRootElement()) {
				//Should the control model be copied to the source document?
				//1. If no control name is specified, the control model is pulled in.
				//2. If a control name is specified, and this is the first instance of the
				//   form control, the control model is pulled in.
				//3. If a control name is specified, and this is not the first instance of
				//   the control, the control model is not pulled in.
				//Model children marked ds:copy="false" are only copied for the first
				//control that pulls in its model.
				if (!isLinkedControl || 
					(isLinkedControl && 
					 !linkedControls.contains(linkedControlName)))
				{
					// The first xf:model under the result's html/head. A source model is required
					// only when the control brings a model.
					Element controlModel = getModel(pipelineContents, null);
					
					if (controlModel != null) {			
						// targetModel picks the source model by id, else the first one.
						Element sourceModel = getModel(source, targetModel);
						if (sourceModel == null) {
							throw new IllegalArgumentException("No model in source document");
						}
						
						//Copy the control model's children into the source model
						List<Element> controlChildren = JDOMUtil.getElementChildren(controlModel);
						for (Element child : controlChildren) {
							// ds:copy="true" (parseBoolean, case-insensitive) copies the child
							// every time. Any other non-empty value, e.g. "false", copies it only
							// for the first control that pulls in a model. The marker attribute is
							// removed from the copy.
							String copy = child.getAttributeValue(COPY, DS_NS);
							if (copy != null && !copy.isEmpty()) {
								if (Boolean.parseBoolean(copy) || needsCopied) {
									Element newChild = (Element) Element.class.cast(child.clone());
									newChild.removeAttribute(COPY, DS_NS);
									sourceModel.addContent(newChild);
								}
								continue;
							}

							// Applies when the source control has ds:mergeInstance="true" and the
							// child is an xf:instance with an id. Example: source instance "data"
							// holding <r><a/></r>, with a control instance holding <r><b/></r>,
							// leaves the source <r> containing <a/> and <b/>.
							if (mergeInstance && isInstance(child)) {
								String instanceId = child.getAttributeValue("id");
		
								//Find if instance with same id exists in source markup
								XPath instanceXPath =
									XPath.newInstance(String.format(INSTANCE_XPATH_FORMAT, instanceId));
								instanceXPath.addNamespace(XFORMS_NS);						
								Element sourceInstance = JDOMUtil.selectElement(sourceModel, instanceXPath);
	
								// No source instance with that id, so the whole control instance
								// is added instead.
								if (sourceInstance == null) {
									sourceModel.addContent((Content) Element.class.cast(child.clone()));
									continue;
								}
								
								//If the same id, then delve down into 'instance' and merge children together
								List<Element> sourceInstanceList = JDOMUtil.getElementChildren(sourceInstance);
								List<Element> controlInstanceList = JDOMUtil.getElementChildren(child);
								if (sourceInstanceList != null && !sourceInstanceList.isEmpty()
									&& controlInstanceList != null && !controlInstanceList.isEmpty()) 
								{
									Element sourceInstanceChild = sourceInstanceList.get(0);
									Element controlInstanceChild = controlInstanceList.get(0);
									sourceInstanceChild.addContent(controlInstanceChild.cloneContent());
								}
								continue;
							}
							
							// Controls without a name pull in their model on every occurrence, so
							// these children are appended again for each one.
							sourceModel.addContent((Content) Element.class.cast(child.clone()));
						}
					}
					//The first control must pull its model in.
					needsCopied = false;
				}
	
				//Remember that we've seen this control name so that
				//we know if the next control with the same name needs its
				//model copied. Only do this when the first of a control family
				//copies in its model.
				if (isLinkedControl && !linkedControls.contains(linkedControlName)) {
					// A name is recorded only when the result still had a root element. Otherwise
					// a later control with the same name still pulls in the model.
					linkedControls.add(linkedControlName);
				}
			}
		}
	}
	
	/**
	 * Returns the URI of the first entry with that prefix, or CONTROL_NS_URI when none match.
	 */
	private String getNamespaceURI(List<Namespace> namespaces, String ns) {
		for (Namespace n : namespaces) {
			if (ns.equals(n.getPrefix())) {
				return n.getURI();
			}
		}
		return CONTROL_NS_URI;
	}

	/**
	 * Only extra declarations are collected, not each element's own namespace. The walk stops at
	 * the root element.
	 */
	private List<Namespace> getInScopeNamespaces(Element binding) {
		List<Namespace> namespaces = new ArrayList<Namespace>();
		Element curr = binding;
		while (curr != null) {
			List<Namespace> additional = curr.getAdditionalNamespaces();
			namespaces.addAll(additional);
			curr = curr.getParentElement();
		}
		return namespaces;
	}
	
	/**
	 * Example: href "/pipe/date" with attributes id="d1" and ds:mergeInstance="true" gives
	 * "/pipe/date?id=d1;mergeInstance=true", because getName drops the prefix. When href already
	 * has '?', the parser's separator joins the new parameters. With no attributes and no '?', the
	 * result ends in "?".
	 */
	private String addParameters(String href, Element control) {
		List<Attribute> params = control.getAttributes();
		StringBuilder sb = new StringBuilder(href);
		char separator = ';';
		int queryIndex = href.indexOf("?");
		if (queryIndex != -1) {
			separator = queryStringParser.getSeparator(href.substring(queryIndex));
			sb.append(separator);
		} else {
			sb.append("?");
		}
		for (Iterator<Attribute> iter = params.iterator(); iter.hasNext();) {
			Attribute param = iter.next();
			sb.append(param.getName());
			sb.append("=");
			sb.append(param.getValue());
			if (iter.hasNext()) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}
	
	private String removeXBL(String type) {
		// Strips the 8 characters of "+xbl+xml" and appends "+xml". The suffix must be present,
		// which canConvert checks first.
		return type.substring(0, type.length() - PLUS_XBL_XML.length())
				+ PLUS_XML;
	}
	
	private String startsWithSlash(String x) {
		// Example: "controls/x.xbl" becomes "/controls/x.xbl", and "/a" is returned as is.
		return x.startsWith("/") ? x : "/" + x;
	}
	

	private static final Namespace XHTML_NS = Namespace.getNamespace("xhtml", "http://www.w3.org/1999/xhtml");
	private static final Namespace XFORMS_NS = Namespace.getNamespace("xf", "http://www.w3.org/2002/xforms");

	private static final String MODEL_XPATH = "/xhtml:html/xhtml:head/xf:model";
	/**
	 * The model id is placed between single quotes in the predicate.
	 */
	private static final String MODEL_XPATH_ID = "/xhtml:html/xhtml:head/xf:model[@id='%s']";
	private static final String BODY_XPATH = "/xhtml:html/xhtml:body";
	private static final String INSTANCE_XPATH_FORMAT = "xf:instance[@id='%s']";

	/**
	 * A null or empty targetModel selects the first model in the head.
	 */
	private Element getModel(Document doc, String targetModel) throws JDOMException {
		XPath modelXPath = (targetModel == null || targetModel.isEmpty())
			? XPath.newInstance(MODEL_XPATH)
			: XPath.newInstance(String.format(MODEL_XPATH_ID, targetModel));
		modelXPath.addNamespace(XHTML_NS);
		modelXPath.addNamespace(XFORMS_NS);
		return JDOMUtil.selectElement(doc, modelXPath);
	}
	/**
	 * Null when the document has no XHTML html/body, which makes transformControl use the root
	 * element instead.
	 */
	private Element getBody(Document doc) throws JDOMException {
		XPath bodyXPath = XPath.newInstance(BODY_XPATH);
		bodyXPath.addNamespace(XHTML_NS);
		return JDOMUtil.selectElement(doc, bodyXPath);
	}

	private static String INSTANCE = "instance";
	/**
	 * True only for an element with local name "instance" in the XForms namespace and a non-empty
	 * id.
	 */
	private boolean isInstance(Element child) {
		String id = child.getAttributeValue("id");
		return INSTANCE.equals(child.getName())
			&& "http://www.w3.org/2002/xforms".equals(child.getNamespaceURI())
			&& id != null && !id.isEmpty();
	}
}
