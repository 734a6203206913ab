/*
 * Runs the forEach element's children as a fresh inner pipeline once per item that the nodeset
 * expression returns. An optional select expression, evaluated with each item as its context,
 * turns that item into the value used for the iteration. In variable mode the value is bound under
 * the variable name, and the inner pipeline processes the enclosing pipeline's current
 * representation. Without a variable, the value must be a node backed by a JDOM Document or
 * Element, and that node becomes the inner pipeline's input document. The inner runs' returned
 * stuples are not stored by this element.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.Pipeline;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.ScopedInnerPipelineFactory;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.pipeline.restlet.BaseJDomRepresentation;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.pipeline.transforms.saxonpe.XdmItemWrapper;
import com.cymelia.docushare.util.guice.MutableProvider;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class ForEach implements PipelineElement {

    private final XdmItemWrapper xdmItemWrapper;
    private final XPather xpather;
    /**
     * Source of the enclosing pipeline's current stuple; in variable mode its representation is
     * handed to every inner run.
     */
    private final MutableProvider<Stuple> stupleProvider;
    private final StupleConvert stupleConvert;
    /**
     * Builds a new inner pipeline from the forEach element's children on each iteration.
     */
    private final ScopedInnerPipelineFactory pipelineFactory;

    @Inject
    protected ForEach(XPather xpather, MutableProvider<Stuple> stupleProvider,
            XdmItemWrapper xdmItemWrapper,
            StupleConvert stupleConvert,
            ScopedInnerPipelineFactory pipelineFactory) {
        this.xdmItemWrapper = xdmItemWrapper;
        this.xpather = xpather;
        this.stupleProvider = stupleProvider;
        this.stupleConvert = stupleConvert;
        this.pipelineFactory = pipelineFactory;
    }

    /**
     *{@.wrap off}
     * Ex:
     *
     *<forEach select="#mycontext/child::obj[@name]" nodeset="#mycontext/child::obj[@name]/@name" variable="200a:collection">
     *   <!-- any pipeline elements here, e.g <exec> -->
     *</forEach>
     *
     *   The iteration variable is of the nearest enclosing forEach. The
     *   variable is also propagated into enclosed pipeline elements, e.g.
     *   <exec>.
     *
     * {@.wrap}
     */
    @Override
    public void handle(Element forEachElement, PipelineOps pipeline) throws ResourceException {
        try {
            // Any of these four attributes may be absent and then reads as null; a missing
            // variable attribute selects document mode below.
            String varName = forEachElement.getAttributeValue(PipelineConstants.VARIABLE);
            String select = forEachElement.getAttributeValue(PipelineConstants.SELECT);
            String type = forEachElement.getAttributeValue(PipelineConstants.TYPE);
            String forEachNodeset = forEachElement.getAttributeValue(PipelineConstants.NODESET);

            // The context document is null when the current stuple holds no document, so the
            // nodeset expression can then rely only on variables.
            Document context = stupleConvert.hasDocument() ? stupleConvert.toDocument() : null;

            Iterable<XdmItem> nodeset = null;
            try {
                nodeset = xpather.iterable(forEachElement, forEachNodeset, context, pipeline.getVariableMap());
            } catch (SaxonApiException e) {
                // The exception type depends on whether a context document was present.
                if (context != null) {
                    throw new ResourceException(e);
                } else {
                    throw new RuntimeException("got null");
                }
            }
            if (nodeset == null) {
                throw new RuntimeException("unable to obtain nodeset in ForEach" + forEachNodeset);
            }
            // The select expression is compiled once and reused for every item; a missing or empty
            // select makes each nodeset item its own value.
            XPathSelector xpathSelector = (select != null && !select.isEmpty()) ?
                    xpather.compileSelector(forEachElement, select, pipeline.getVariableMap()) : null;
            for (XdmItem _node : nodeset) {
                XdmItem _value = _node;
                if (null != xpathSelector) {
                    // For example, with nodeset "#mycontext/child::obj[@name]" and select "@name",
                    // each obj element is the context and its name attribute becomes the value;
                    // evaluateSingle yields null if select matches nothing.
                    xpathSelector.setContextItem(_node);
                    _value = xpathSelector.evaluateSingle();
                }
                
                if (null != varName) {
                    // The binding is added before the inner run and reset to null after it, so no
                    // item's value stays bound once its run ends.
                    pipeline.addVariable(varName, _value, type);
                    Pipeline innerPipeline = pipelineFactory.create(forEachElement, pipeline.getPipelineDir());
                    // The inner pipeline receives the outer current representation, not the item;
                    // the item reaches it only through the variable.
                    innerPipeline.process(stupleProvider.get().representation);
                    pipeline.setVariable(varName, null, null);
                } else {
                    // Document mode needs a node, because an atomic value has no document to run
                    // the inner pipeline on.
                    if (!(_value instanceof XdmNode)) {
                        throw new IllegalArgumentException(
                                String.format("Cannot coerce %s to a document: %s", _node.getClass().getName(), select));
                    }
                    // getExternalNode returns the wrapped object only for nodes that wrap an
                    // external model such as JDOM; otherwise it returns null.
                    Object externalNode = XdmNode.class.cast(_value).getExternalNode();
                    if (externalNode == null) {
                        throw new IllegalArgumentException(
                                String.format("Cannot coerce %s to a document: %s", _node.getClass().getName(), select));
                    }
                    Document innerDoc = null;
                    if (externalNode instanceof Document) {
                    innerDoc = Document.class.cast(externalNode); // FIXME: .clone()?
                } else if (externalNode instanceof Element) {
                    Element e = Element.class.cast(externalNode);
                    // The element is cloned because a JDOM Element already attached to a parent
                    // cannot become the root of a new Document.
                    innerDoc = new Document(Element.class.cast(e.clone()));
                } else {
                    throw new IllegalArgumentException(String.format("Cannot coerce %s to a document: %s", _node.getClass().getName(), select));
                }
                Pipeline innerPipeline = pipelineFactory.create(forEachElement, pipeline.getPipelineDir());
                // The selected document is wrapped as application/xml and becomes the inner
                // pipeline's input.
                innerPipeline.process(new BaseJDomRepresentation(MediaType.APPLICATION_XML, innerDoc));
                }
            }
        } catch (SaxonApiException e) {
            // Saxon failures while compiling or evaluating select surface as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }
}
