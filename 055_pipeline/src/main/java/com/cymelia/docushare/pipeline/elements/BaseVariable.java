/*
 * Defines a pipeline variable from a variable element. It builds an XML context document,
 * evaluates the select expression against it with the pipeline's current variables, and passes the
 * result to the subclass hook handleVariable. The context comes from one of three places: the
 * element's child elements run as an inner pipeline over the current stuple, otherwise the current
 * stuple's own document, otherwise null. The type attribute chooses an untyped, element, document
 * or cast evaluation, and defaults are folded into the XPath through saxon:try. How the value is
 * stored is left to subclasses.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.InnerPipelineFactory;
import com.cymelia.docushare.pipeline.Pipeline;
import com.cymelia.docushare.pipeline.PipelineCacheStatus;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.pipeline.transforms.saxonpe.XdmItemWrapper;
import com.cymelia.docushare.pipeline.transforms.saxonpe.XdmValueUnwrapper;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmValue;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

public abstract class BaseVariable implements PipelineElement {

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.pipeline");

    @Inject
    private XPather xpather;

    @Inject
    private MutableProvider<Stuple> stupleProvider;

    @Inject
    private StupleConvert stupleConvert;

    @Inject
    private InnerPipelineFactory pipelineFactory;

    @Inject
    private RepresentationConvert representationConvert;

    @Inject
    private PipelineCacheStatus cacheStatus;

    @Inject
    private XdmItemWrapper xdmItemWrapper;

    @Inject
    private XdmValueUnwrapper xdmValueUnwrapper;

    /**
     * Called once per handle call with the computed value. type is null for an untyped select, the
     * element or document constant for those selects, or the raw type attribute otherwise. Without
     * a select the value is the context Document, which can be null.
     */
    public abstract void handleVariable(PipelineOps pipeline, String varName, Object value, String type);

    @Override
	public void handle(Element variableElement, PipelineOps pipeline) throws ResourceException {
        long startTime = System.currentTimeMillis();
        String varName = JDOMUtil.selectAttributeValue(variableElement, "@" + PipelineConstants.NAME, null);
        String defaultValue = variableElement.getAttributeValue(PipelineConstants.DEFAULT);
        String type = variableElement.getAttributeValue(PipelineConstants.TYPE);
        String select = variableElement.getAttributeValue(PipelineConstants.SELECT);
        // Boolean.valueOf yields true only for the text true, in any case, so a missing copy
        // attribute means false.
        Boolean copy = Boolean.valueOf(variableElement.getAttributeValue(PipelineConstants.COPY));

        // Read once so the inner pipeline below starts from the representation the outer pipeline
        // currently holds; this class itself never sets a new stuple.
        Stuple outerStuple = stupleProvider.get();
        
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Define variable %s in pipeline %s", varName, pipeline.getName()));
        }
        
        Document context;
        if (hasChild(variableElement)) {
            Pipeline evalPipeline = pipelineFactory.create(variableElement, pipeline.getPipelineDir(),
                    "Variable: name = " + varName);
            // With no current stuple, the inner pipeline is fed a null representation.
            Stuple innerStuple = outerStuple == null ? evalPipeline.process((Representation)null)
                    : evalPipeline.process(outerStuple.representation);
            // A non-XML inner result leaves the select with no context document instead of failing
            // here.
            if (representationConvert.isCompatibleXML(innerStuple.representation)) {
                context = representationConvert.toDocument(innerStuple.representation);
            } else {
                context = null;
            }
            // The inner run is recorded as a GET call in the pipeline cache status.
            cacheStatus.addRestCall(Method.GET, innerStuple);
        } else if (stupleConvert.hasDocument()) {
            context = stupleConvert.toDocument();
        } else {
            context = null;
        }
        // Dispatch on type: null keeps any sequence, the element and document constants take one
        // item, and any other type is cast.
        if (select != null) {
            try {
                if (type == null) {
                    handleUntypedSelect(pipeline, variableElement, varName, context, select, defaultValue);
                } else if (type.equals(PipelineConstants.ELEMENT)) {
                    handleElementSelect(pipeline, variableElement, varName, context, select, copy);
                } else if (type.equals(PipelineConstants.DOCUMENT)) {
                    handleDocumentSelect(pipeline, variableElement, varName, context, select);
                } else {
                    handleTypedSelect(pipeline, variableElement, varName, context, select, type, defaultValue);
                }
            } catch (SaxonApiException e) {
                // Evaluation errors surface as IllegalArgumentException naming the select, the
                // variable and the type, with "unspecified" for a missing type.
                throw new IllegalArgumentException(String.format("Cannot evaluate select %s of variable %s type %s: %s",
                    select, varName, type == null ? "unspecified" : type, e.getMessage()), e);
            }
        } else {
            // Without a select, only the document type is allowed, and a missing type defaults to
            // it.
            if (type == null) {
                type = PipelineConstants.DOCUMENT;
            } else if (!PipelineConstants.DOCUMENT.equals(type)) {
                throw new IllegalArgumentException(String.format("Invalid type %s for document", type));
            }
            handleVariable(pipeline, varName, context, type);
        }
        if (logger.isDebugEnabled()) {
            long diff = System.currentTimeMillis() - startTime;
            // Definitions slower than 10 ms are logged at warn level, but only when debug logging
            // is on, because the timing check sits inside that guard.
            if(diff > 10) {
                logger.warn(String.format("variable %s=%s time=%sms (>10ms)",
                        JDOMUtil.selectAttributeValue(variableElement, "@" + PipelineConstants.NAME, null),
                        select, diff));
            }
        }
    }

    private void handleUntypedSelect(PipelineOps pipeline, Element variableElement, String varName,
            Document context, String select, String defaultValue) throws SaxonApiException {
        // computeTry wraps select so that a runtime error yields the quoted default; e.g. select
        // a/b with default x becomes saxon:try(a/b, 'x').
        Object o = xpather.evaluate(variableElement, computeTry(select, defaultValue), context,
                pipeline.getVariableMap());
        // An empty result sequence is replaced by the quoted default, evaluated as a single item
        // with no variables; quote turns a null default into the empty string literal.
        if (defaultValue != null && o == null || !((XdmValue)o).iterator().hasNext()) {
            Map<String, Object> noVariablesNecessary = Collections.emptyMap();
            o = xpather.evaluateSingle(variableElement, quote(defaultValue), context, noVariablesNecessary);
        }
        handleVariable(pipeline, varName, o, null);
    }

    private void handleElementSelect(PipelineOps pipeline, Element variableElement,
            String varName, Document context, String select, boolean copy) throws SaxonApiException {
        // With copy set, the selected JDOM element is cloned so the variable holds its own tree.
        XdmItem xdmItem = xpather.evaluateSingle(variableElement, select, context, pipeline.getVariableMap());
        if (copy) {
            xdmItem = copyXdmItemElement(varName, select, xdmItem);
        }
        handleVariable(pipeline, varName, xdmItem, PipelineConstants.ELEMENT);
    }

    private void handleDocumentSelect(PipelineOps pipeline, Element variableElement,
            String varName, Document context, String select) throws SaxonApiException {
        handleVariable(pipeline, varName,
                xpather.evaluateSingle(variableElement, select, context, pipeline.getVariableMap()),
                PipelineConstants.DOCUMENT);
    }

    private void handleTypedSelect(PipelineOps pipeline, Element variableElement, String varName,
            Document context, String select, String type, String defaultValue) throws SaxonApiException {
        // Builds a cast expression; e.g. select price, a type mapped to xs:decimal and default 0
        // give saxon:try(xs:decimal(price), xs:decimal('0')).
        XdmItem xdmItem = xpather.evaluateSingle(variableElement, computeCaster(select, type, defaultValue),
                context, pipeline.getVariableMap());
        // A null item is retried as the cast of the quoted default, which is the cast of '' when
        // there is no default.
        if (xdmItem == null) {
            xdmItem = xpather.evaluateSingle(variableElement, computeCaster(quote(defaultValue), type, defaultValue),
                    context, pipeline.getVariableMap());
        }
        handleVariable(pipeline, varName, xdmItem, type);
    }

    private XdmItem copyXdmItemElement(String varName, String select,
            XdmItem xdmItem) throws SaxonApiException {
        Object unwrapped = xdmValueUnwrapper.unwrap(xdmItem);
        // Only a JDOM Element can be copied; any other unwrapped value raises
        // IllegalArgumentException naming both class names.
        if (unwrapped instanceof Element) {
            return xdmItemWrapper.wrap(((Element)unwrapped).clone());
        }
        throw new IllegalArgumentException(String.format(
                "Cannot copy variable name=%s select=%s because type is %s (wrapped %s)",
                varName, select, xdmItem.getClass().getName(),
                unwrapped.getClass().getName()));
    }

    /**
     * Builds an XPath string literal by doubling apostrophes, e.g. it's becomes 'it''s'; null
     * becomes the empty literal.
     */
    private String quote(String literal) {
        if (literal == null) {
            return "''";
        }
        if (literal.indexOf("'") != -1) {
            return "'" + literal.replace("'", "''") + "'";
        }
        return "'" + literal + "'";
    }

    /**
     * Maps pipeline type names to XML Schema constructor functions; an unmapped type is used
     * verbatim as the function name.
     */
    private static final Map<String,String> casterMap = new HashMap<String,String>() {
        {
            put(PipelineConstants.NUMBER, "xs:double");
            put(PipelineConstants.INTEGER, "xs:integer");
            put(PipelineConstants.DECIMAL, "xs:decimal");
            put(PipelineConstants.STRING, "xs:string");
            put(PipelineConstants.BOOLEAN, "xs:boolean");
        }
    };

    private String computeCaster(String xpath, String type, String defaultValue) {
        String v = casterMap.get(type);
        String xsType = v != null ? v : type;
        if (xsType == null) {
            return xpath;
        }
        // Without a default the cast runs bare, so a failing cast raises SaxonApiException to
        // handle.
        if (defaultValue == null) {
            return String.format("%s(%s)", xsType, xpath);
        }
        return String.format("saxon:try(%s(%s), %s(%s))", xsType, xpath, xsType, quote(defaultValue));
    }

    private String computeTry(String xpath, String defaultValue) {
        if (defaultValue == null) {
            return xpath;
        }
        return String.format("saxon:try(%s, %s)", xpath, quote(defaultValue));
    }

    /**
     * Only element children count here, as returned by JDOMUtil.getElementChildren.
     */
    private boolean hasChild(Element e) {
        return !JDOMUtil.getElementChildren(e).isEmpty();
    }
}
