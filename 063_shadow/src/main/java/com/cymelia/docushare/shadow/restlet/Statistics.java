/*
 * Builds one JDOM statistics tree for a request, with the request URI, session id, start, end and
 * duration on its root element. Nested timing and diagnostic entries are recorded only while
 * detailed collection is switched on. The start and finish methods treat currParent as a stack: a
 * start call appends a new element under the current parent and makes it current, and a finish
 * call stamps its duration and moves back up one level. Template entries are recorded whether or
 * not detailed collection is on. The Guice provider method returns this same live document.
 */
package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URI;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Collects request statistics in a JDOM document.
 * "statistics" is the root element of this document.   The following elements are added to 
 * this document:
 * 
 * 		access       
 * 		data         
 * 		template     
 * 		validation  
 * 		schemaLoad  
 * 		transform    
 */
@ShadowSessionScoped
public class Statistics implements Provider<Document> {

	private final Document document;
	private final Element root;			// statistics
	/**
	 * Null means top level, so new entries go straight under root. Only startRestCall and
	 * startTransform move it down, and only the two finish methods move it back up.
	 */
	private Element currParent;			// tracks current parent node

	private final String sessionUID;

	
	/**
	 * Kept both as fields and as root attributes. setEndTime reads the start time from the
	 * attribute, not from this field.
	 */
	private long startTime;
	private long endTime;
	
	/**
	 * The detailed flag gates most recording methods. The aggregate flag is only stored and read
	 * back in this class.
	 */
	private boolean collectDetailedStatistics;
	private boolean collectAggregateStatistics;

	/**
	 * CONSTRUCTOR
	 */
	@Inject
	Statistics(@Named("com.cymelia.docushare.shadow.ShadowSession") String sessionUID) {
		startTime = 0;
		collectDetailedStatistics = false;
		collectAggregateStatistics = false;

		// Generate the root element
		this.sessionUID = sessionUID;
		this.document = new Document();
		this.root = new Element("statistics");
		this.currParent = null;

		// Starts as an empty string, so getRequestURI returns "" rather than null before
		// setRequestURI is called.
		this.root.setAttribute("requestURI", "");
		this.root.setAttribute("sessionUID", sessionUID);
		
		this.document.addContent(this.root);
	}

	
	
	public void setCollectDetailedStatistics(boolean collectDetailedStatistics) {
		this.collectDetailedStatistics = collectDetailedStatistics;
		// Copies the flag into the document so readers can tell whether nested entries were
		// collected at all.
		root.setAttribute("detailed", collectDetailedStatistics ? "true" : "false");
	}

	public boolean isCollectDetailedStatistics() {
		return (collectDetailedStatistics);
	}

	public void setCollectAggregateStatistics(boolean collectAggregrateStatistics) {
		this.collectAggregateStatistics = collectAggregrateStatistics;
	}

	public boolean isCollectAggregateStatistics() {
		return (collectAggregateStatistics);
	}

	public String getSessionUID() {
		return sessionUID;
	}

	public void setRequestURI(String requestURI) {
		this.root.setAttribute("requestURI", requestURI);
	}

	public String getRequestURI() {
		return this.root.getAttributeValue("requestURI");
	}

	
	/** 
	 * @param item
	 */
	public void add(String item) {
		if (!collectDetailedStatistics) {
			return;
		}
		// Data entries always go directly under root, even while an access or transform element is
		// open.
		root.addContent(new Element("data").addContent(item));
	}

	/**
	 * 
	 * @param prefix
	 * @param method
	 * @param resource
	 */
	public void startRestCall(String prefix, String method, String resource) {
		if (!collectDetailedStatistics) {
			return;
		}
		// startTime is wall-clock milliseconds when the call starts. The duration is supplied by
		// the caller later, in finishRestCall.
		Element newRestCall = new Element("access").setAttribute("type", prefix)
				.setAttribute("method", method)
				.setAttribute("startTime", Long.toString(System.currentTimeMillis()))
				.setAttribute("resource", resource);
		if (currParent == null) {
			root.addContent(newRestCall);
		} else {
			currParent.addContent(newRestCall);
		}
		// Push: anything recorded before the matching finish call nests inside this element.
		currParent = newRestCall;
	}

	/**
	 * 
	 * @param resource
	 */
	public void startTransform(String resource) {
		if (!collectDetailedStatistics) {
			return;
		}
		Element newTransform = new Element("transform").setAttribute("resource", resource);
		if (currParent == null) {
			root.addContent(newTransform);
		} else {
			currParent.addContent(newTransform);
		}
		currParent = newTransform;
	}

	/**
	 * @param prefix
	 * @param method
	 * @param resource
	 * @param time
	 * @param ok
	 */
	public void finishRestCall(String prefix, String method, String resource, long time, boolean ok) {
		if (!collectDetailedStatistics) {
			return;
		}
		// The open element is matched only by its resource attribute, not by element name. If
		// nothing is open or the resource differs, a new element is started first, so a finish
		// without a start still leaves an entry. For example, finishRestCall("p", "GET", "/a", 12,
		// true) with nothing open creates access resource="/a" under root, sets duration="12",
		// then pops back to null.
		String currResource = currParent != null ? currParent.getAttributeValue("resource") : null;
		if (currResource == null || !currResource.equals(resource)) {
			startRestCall(prefix, method, resource);
		}
		currParent.setAttribute("duration", Long.toString(time)).setAttribute("success", ok ? "true" : "false");
		Element parent = currParent.getParentElement();
		// Pop: a parent that is root becomes null again, so later entries take the top-level
		// branch.
		currParent = parent != root ? parent : null;
		// The newline text goes on root after every finish, nested or not, only to spread the
		// serialised output over lines.
		root.addContent("\n");
	}

	/**
	 * 
	 * @param resource
	 * @param time
	 */
	public void finishTransform(String resource, long time) {
		if (!collectDetailedStatistics) {
			return;
		}
		// Uses the same resource-only match as finishRestCall, with no success attribute.
		String currResource = currParent != null ? currParent.getAttributeValue("resource") : null;
		if (currResource == null || !currResource.equals(resource)) {
			startTransform(resource);
		}
		currParent.setAttribute("duration", Long.toString(time));
		Element parent = currParent.getParentElement();
		currParent = parent != root ? parent : null;
		root.addContent("\n");
	}

	/**
	 * 
	 * @param errorDoc
	 */
	public void addError(Document errorDoc) {
		if (!collectDetailedStatistics) {
			return;
		}
		// Errors are attached under the open call so they appear next to the call that produced
		// them. The root is cloned because in JDOM an element that already has a parent cannot be
		// added elsewhere.
		Element parent = currParent == null ? root : currParent;
		parent.addContent((Element) errorDoc.getRootElement().clone());
	}

	public void addPipelineError(Element errorDescription) {
		if (!collectDetailedStatistics) {
			return;
		}
		Element parent = currParent == null ? root : currParent;
		// The cast is equivalent to the one in addError, and the clone is needed for the same
		// single-parent reason.
		parent.addContent(Element.class.cast(errorDescription.clone()));
	}

	
	
	/**
	 * @param templateURL
	 */
	public void addTemplateCacheFail(String templateURL) {
	}
	
	/**
	 * Runs whatever the detailed flag says. The element text is the template name, which
	 * setTemplateTime later matches on.
	 */
	public void addTemplate(String name, long time, boolean cacheable) {
		Element parent = currParent == null ? root : currParent;
		// addContent returns the parent, so the newline lands after the template element, inside
		// the same parent.
		parent.addContent(new Element("template")
						.setAttribute("cacheable", cacheable ? "true" : "false")
						.setAttribute("duration", Long.toString(time))
						.addContent(name))
		.addContent("\n");
	}

	/**
	 * 
	 * @param name
	 * @param time
	 */
	public void addTemplate(String name, long time) {
		// Same as the overload above, without the cacheable attribute.
		Element parent = currParent == null ? root : currParent;
		parent.addContent(new Element("template")
						.setAttribute("duration", Long.toString(time))
						.addContent(name))
		.addContent("\n");
	}

	/**
	 * 
	 * @param msg
	 */
	public void addValidation(String msg) {
		if (!collectDetailedStatistics) {
			return;
		}
		Element parent = currParent == null ? root : currParent;
		parent.addContent(new Element("validation")
					.addContent(msg))
		.addContent("\n");
	}

	/**
	 * 
	 * @param schemaURI
	 * @param duration
	 */
	public void addSchemaLoad(URI schemaURI, long duration) {
		if (!collectDetailedStatistics) {
			return;
		}
		Element parent = currParent == null ? root : currParent;
		parent.addContent(new Element("schemaLoad")
					.setAttribute("schemaURI", schemaURI.toString())
					.setAttribute("duration", String.valueOf(duration)))
		.addContent("\n");
	}
	
	/**
	 * 
	 * @param schemaURI
	 * @param validated
	 */
	public void addValidation(URI schemaURI, boolean validated) {
		// The shorter overloads fill in null for missing text and -1 for a missing time, ending in
		// the six-argument form.
		addValidation(schemaURI, validated, null);
	}

	/**
	 * 
	 * @param schemaURI
	 * @param validated
	 * @param message
	 */
	public void addValidation(URI schemaURI, boolean validated, String message) {
		addValidation(schemaURI, validated, message, null);
	}

	/**
	 * 
	 * @param schemaURI
	 * @param validated
	 * @param message
	 * @param uriPattern
	 */
	public void addValidation(URI schemaURI, boolean validated, String message, String uriPattern) {
		addValidation(schemaURI, validated, message, uriPattern, -1);
	}

	/**
	 * 
	 * @param schemaURI
	 * @param validated
	 * @param message
	 * @param uriPattern
	 * @param time
	 */
	public void addValidation(URI schemaURI, boolean validated, String message, String uriPattern, long time) {
		addValidation(null, schemaURI, validated, message, uriPattern, time);
	}

	/**
	 * 
	 * @param element
	 * @param schemaURI
	 * @param validated
	 * @param message
	 * @param uriPattern
	 * @param time
	 */
	public void addValidation(Element element, URI schemaURI, boolean validated, String message, String uriPattern, long time) {
		if (!collectDetailedStatistics) {
			return;
		}
		Element validation = new Element("validation");
		// -1 from the shorter overloads, or any negative time, leaves out the duration attribute.
		if (time >= 0) {
			validation.setAttribute("duration", Long.toString(time));
		}
		if (schemaURI != null) {
			validation.setAttribute("schemaURI", schemaURI.toString());
		}
		validation.setAttribute("valid", validated ? "true" : "false");
		if (uriPattern != null) {
			validation.setAttribute("uriPattern", uriPattern);
		}
		if (message != null) {
			validation.addContent(new Element("message").addContent(message));
		}
		if (element != null) {
			// The caller's element is cloned and wrapped in an element child, so the original
			// keeps its own parent.
			validation.addContent(new Element("element").addContent((Element) element.clone()));
		}
		Element parent = currParent == null ? root : currParent;
		parent.addContent(validation).addContent("\n");
	}

	/**
	 * 
	 * @param name
	 * @param time
	 */
	public void setTemplateTime(String name, long time) {
		// Searches only the direct template children of the open element, or of root, and compares
		// trimmed text exactly. Only the first match is updated; with no match nothing changes.
		// Like addTemplate, this runs without checking the detailed flag.
		Element parent = currParent == null ? root : currParent;
		for (Element templateElement : JDOMUtil.getElementChildren(parent, "template")) {
			if (templateElement.getTextTrim().equals(name)) {
				templateElement.setAttribute("duration", Long.toString(time));
				break;
			}
		}
	}

	/**
	 * 
	 * @param startTime
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
		// Writing the attribute here is what lets setEndTime compute a duration.
		this.root.setAttribute("startTime", String.valueOf(startTime));
	}

	public long getStartTime() {
		return (startTime);
	}

	/**
	 * 
	 * @param endTime
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		this.root.setAttribute("endTime", String.valueOf(endTime));
		// Without a prior setStartTime the attribute is missing and no duration is written. For
		// example, start 1000 and end 1250 give duration="250".
		String startTime_string = this.root.getAttributeValue("startTime");
		if (startTime_string != null) {
			long startTime = Long.valueOf(startTime_string);
			this.root.setAttribute("duration", String.valueOf(endTime - startTime));
		}
	}

	public long getEndTime() {
		return (endTime);
	}

	/**
	 * Return the statistics JDOM Document.
	 */
	@Override
	public Document get() {
		// Returns the live document itself, so later recording calls keep changing what callers
		// already hold.
		return (document);
	}
}
