/*
 * Runs a list of XML step elements over an input representation, handing each step to the handler
 * registered under that element's name. process makes this pipeline the current one for the thread
 * and lets the subclass set up variables. It then seeds the shared result holder with the input
 * and runs steps until the list is used up or exit() empties it. Objects in the pipeline scope
 * live in this instance's attributes map, so each pipeline gets its own result holder, state and
 * cache status unless a subclass stores one first. Names, error handlers and traces fall back
 * through the chain of enclosing pipelines.
 */
package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.restlet.BaseJDomRepresentation;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.util.Resolver;

/**
 * Main class for pipeline
 */
public abstract class BasePipelineImpl implements Pipeline, PipelineOps {
	/**
	 * Attribute names read from the pipeline element: the accepted media type and the HTTP method
	 * list.
	 */
	private static final String ACCEPT =  "accept";
	private static final String METHODS =  "methods";
	
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.pipeline");
	
	private URL pipelineDir;
	
	@Inject
	private Map<String, Provider<PipelineElement>> pipelineElementsProvider;
	
	@Inject
	private Provider<Document> stateProvider;
	
	@Inject
	private Provider<MutableProvider<Stuple>> stupleProvider;
	
	@Inject
	private Provider<PipelineCacheStatus> cacheStatusProvider;
	
	@Inject
	private Provider<Variables> variablesProvider;
	
	@Inject
	private Provider<VariableResolver> variableResolverProvider;
	
	@Inject
	private RepresentationConvert representationConvert;
	
	private MediaType mediaType;
	
	private String methods;
	
	private List<Element> pipeline;
	private int pipelineIndex;
	
	private ErrorHandler errorHandler;
	
	
	/**
	 * The pipeline running on this thread; together with each pipeline's old field it forms a
	 * stack of nested pipelines.
	 */
	private static final ThreadLocal<BasePipelineImpl> currentStack = new ThreadLocal<BasePipelineImpl>();
	
	/**
	 * The pipeline that was current when this one was associated, restored on dissociate; null for
	 * the outermost pipeline.
	 */
	private BasePipelineImpl old = null;
	
	/**
	 * Holds objects in the pipeline scope, keyed by PipelineScope.getName; the map is filled
	 * lazily by the scope's providers and is never cleared.
	 */
	private final Map<String,Object> attributes = new HashMap<String,Object>();
	
	/**
	 * A null pipeline element gives an empty step list, which still gets the default accept type
	 * of application/xml.
	 */
	public BasePipelineImpl(Element pipelineElement, URL pipelineDir) {
		this.pipelineDir = pipelineDir;
		
		pipeline = getElementsForPipeline(pipelineElement);

		initAcceptMediaType(pipelineElement);
		initMethods(pipelineElement);
	}
	
	/**
	 * Must run before any scoped provider is used, because PipelineScope throws
	 * OutOfScopeException when no pipeline is current.
	 */
	void associate() {
		old = currentStack.get();
		currentStack.set(this);
	}
	
	void dissociate() {
		currentStack.set(old);
	}
	
	static BasePipelineImpl getCurrent() {
		return currentStack.get();
	}
	
	void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}
	
	Object getAttribute(String key) {
		return attributes.get(key);
	}
	
	protected abstract String getPipelineName(); 
	
	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	public void addVariable(String name, String value) {
		addVariable(name, value, "string");
	}
	
	public Stuple process(Representation instance) throws ResourceException {
		return process(instance, null);
	}

	/**
	 * The document is wrapped as application/xml, so top-level media checks pass for accept types
	 * of application/xml or text/xml.
	 */
	public Document process(Document instance) throws ResourceException {
		Representation out = process(new BaseJDomRepresentation(MediaType.APPLICATION_XML, instance),
				          null).representation;
		return representationConvert.toDocument(out);
	}

	private Stuple process(Representation instance, Document state) throws ResourceException {
		try {
			// Associate comes first so that stupleProvider, stateProvider and the variables
			// resolve to this pipeline's own scoped objects.
			associate();
			if (logger.isDebugEnabled()) {
				String name = getPipelineName();
				if (name != null) {
					logger.debug(String.format("Entering pipeline: %s", name));
				}
			}
			// Runs after associate so that subclasses can store or fill scoped variables before
			// any step reads them.
			initializeVariables();
			
			MutableProvider<Stuple> sp = stupleProvider.get();
			if (instance != null) {
				// The holder is seeded before the media check, so the input stays in place even
				// when the check then throws.
				sp.set(new Stuple(instance, Status.SUCCESS_OK, null, -1));
				if (!isMatchingMediaType(instance)) {
					throw new IllegalArgumentException(String.format("Pipeline found media type of %s but wanted %s", instance.getMediaType().getName(), 
							getAcceptMediaType().getName()));
				}	
			} else {
				sp.set(new Stuple(new EmptyRepresentation(), Status.SUCCESS_OK, null, -1));	
			}
			
			// The root is cloned because a JDOM element may have only one parent, and the original
			// still belongs to the passed state document.
			if (state != null && state.hasRootElement()) {
				stateProvider.get().addContent((Element)state.getRootElement().clone());
			}
			Element nextElement = getNext();
			while(nextElement != null) {
				// A handler may replace the holder's Stuple, run nested pipelines, or call exit(),
				// which ends the loop after it returns.
				parsePipelineElement(nextElement).handle(nextElement, this);
				nextElement = getNext();
			}
			updateRepresentationDates(sp);
			return sp.get();
		} catch (ResourceException e) {
			ErrorHandler eh = getErrorHandler();
			if (eh != null) {
				eh.exception(e, getPipelineTrace());
				return new Stuple(null, e.getStatus(), null, -1);
			}
			throw e;
		} catch (RuntimeException e) {
			ErrorHandler eh = getErrorHandler();
			if (eh != null) {
				eh.exception(new ResourceException(e), getPipelineTrace());
				return new Stuple(null, Status.SERVER_ERROR_INTERNAL, null, -1);
			}
			throw new ResourceException(e);
		} finally {
			if (logger.isDebugEnabled()) {
				String name = getPipelineName();
				if (name != null) {
					logger.debug(String.format("Leaving pipeline: %s", name));
				}
			}
			// Runs on success and on failure alike, so an enclosing pipeline becomes current again
			// after a nested one ends.
			dissociate();	
		}	
	}
	
	public String getName() {
		String name = getPipelineName();
		if (name != null) return name;
		// Falls back by only one level, to the enclosing pipeline's own name rather than its
		// getName.
		return old == null ? null : old.getPipelineName();
	}
	
	public void exit() {
		// Emptying the list makes getNext return null, so no later steps run; the step that called
		// exit finishes normally.
		pipeline = new ArrayList<Element>();
		pipelineIndex = 0;
	}
	
	public URL getPipelineDir() {
		return pipelineDir;
	}
	
	public void addVariable(String name, Object value, String type) {
		getVariables().addVariable(name, value, type);
	}
	
	public void setVariable(String name, Object value, String type) {
		getVariables().setVariable(name, value, type);
	}
	
	public Variables getVariables() {
		return variablesProvider.get();
	}
	
	public Resolver<String> getVariableResolver() {
		return variableResolverProvider.get();
	}
	
	public Map<String, ?> getVariableMap() {
		// Builds a new map on each call, so changes to it do not reach the variables.
		Map<String, Object> varMap = new HashMap<String, Object>();
		getVariables().addVariables(varMap);
		return varMap;
	}
	
	public String getVariableType(String varName) {
		return getVariables().getVariableType(varName);
	}
	
	public MediaType getAcceptMediaType() {
		return mediaType;
	}
	
	private void initAcceptMediaType(Element pipelineElement) {
		String type = pipelineElement.getAttributeValue(ACCEPT);  //Could be null 
		// An absent or empty accept attribute means application/xml.
		mediaType = type != null && ! type.isEmpty() ? new MediaType(type) : MediaType.APPLICATION_XML;
	}
	
	private void initMethods(Element pipelineElement) {
		methods = pipelineElement.getAttributeValue(METHODS);
		if (methods != null) {
			// Only the exact trimmed value "delete" skips the media check; a list such as
			// "get,delete" does not.
			methods = methods.trim();
		}
	}
	
	protected abstract void initializeVariables();
	
	protected abstract boolean shouldCheckMediaType();
	
	private PipelineElement parsePipelineElement(Element curr) {
		String elementName = curr.getName();
		
		Provider<PipelineElement> pipelineElementProvider = pipelineElementsProvider.get(elementName);
		if (pipelineElementProvider != null) {
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Executing pipeline element: %s", elementName));
			}
			return pipelineElementProvider.get();
		} else {
			// The unknown name surfaces from process as a ResourceException with status 500, or as
			// a handler report.
			throw new IllegalArgumentException("com.cymelia.docushare.pipeline.Pipeline: Unknown element " + elementName);
		}
 	}
	
	private List<Element> getElementsForPipeline(Element pipelineParent) {
		List<Element> list = new ArrayList<Element>();
		if (pipelineParent == null) {
			return list;
		}
		for (Element element : JDOMUtil.getElementChildren(pipelineParent)) {
			list.add(element);
		}
		return list;
	}
	
	/**
	 * Post-increment leaves pipelineIndex one past the running step, which addPipelineTrace relies
	 * on by using pipelineIndex-1.
	 */
	private Element getNext() {
		if (pipelineIndex >= pipeline.size()) {
			return null;
		}
		return pipeline.get(pipelineIndex++);
	}
	
	private boolean isMatchingMediaType(Representation instance) {
		if (! shouldCheckMediaType()) {
			return true;   //Only check if at top of pipeline stack.
		}
		if ("delete".equals(methods)) {
			return true;
		}
		MediaType instanceType = instance.getMediaType();
		MediaType acceptType = getAcceptMediaType();
		return instanceType.equals(acceptType, true) 
		       || acceptType.includes(instanceType)
		       || instanceType.equals(MediaType.TEXT_XML) && acceptType.equals(MediaType.APPLICATION_XML)
		       || acceptType.equals(MediaType.TEXT_XML) && instanceType.equals(MediaType.APPLICATION_XML);	
	}
	
	private void updateRepresentationDates(MutableProvider<Stuple> sp) {
		Representation rep = sp.get().representation;
		CacheStatus cacheStatus = cacheStatusProvider.get();
		// When cacheable, the representation is stamped as modified now and expires at the cache
		// status's date; otherwise both dates are cleared.
		if (cacheStatus.isCacheable()) {
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("The pipeline representation is cacheable for until %s", cacheStatus.getExpirationDate()));
			}
			rep.setModificationDate(new Date());
			rep.setExpirationDate(cacheStatus.getExpirationDate());
		} else {
			rep.setModificationDate(null);
		    rep.setExpirationDate(null);
		    if (logger.isInfoEnabled()) {
		    	logger.info("The pipeline representation is NOT cacheable");
		    }
		}
	}
	
	protected Element getPipelineTrace() {
		StringBuilder sb = new StringBuilder();
		// The result has the form pipelineError containing one trace element, whose text has one
		// line per pipeline, innermost first.
		Element root = new Element("pipelineError");
		addPipelineTrace(sb);
		return root.addContent(new Element("trace").addContent(sb.toString()));
	}
	
	protected void addPipelineTrace(StringBuilder sb) {
		// With pipelineIndex 3 in a pipeline named p, the line reads "Executing element X (index
		// 2) of pipeline p", where X is the third step.
		String pipelineNameFragment = getPipelineName() == null ? "" : String.format("of pipeline %s", getPipelineName());
		// Index 0 means no element has started; an empty pipeline has no first element to
		// name.
		if (pipelineIndex == 0) {	
			sb.append(String.format("Before element %s (%d) %s", pipeline.isEmpty() ? "none" : pipeline.get(0).getName(), 0, pipelineNameFragment));
		} else {
			Element element = pipeline.get(pipelineIndex-1);
			sb.append(String.format("Executing element %s (index %d) %s", element.getName(), pipelineIndex - 1, pipelineNameFragment));
		}
		sb.append("\n");
		if (old != null) {
			// Appends the enclosing pipelines' positions after this one's.
			old.addPipelineTrace(sb);
		}		
	}
	
	protected ErrorHandler getErrorHandler() {
		// The nearest handler wins: this pipeline's own, else the closest enclosing pipeline's,
		// else null.
		if(errorHandler != null) {
			return errorHandler;
		} else {
			return old != null ? old.getErrorHandler() : null;
		}
	}
}
