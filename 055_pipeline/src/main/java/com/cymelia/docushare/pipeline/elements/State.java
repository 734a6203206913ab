/*
 * Collects snapshots of the current pipeline document in a state document that is shared across
 * the pipeline scope. The first state element's snapshot becomes that document's root; each later
 * snapshot is appended as a child of that root. If a transform is named, only its output is
 * stored, and the current stuple is never changed. For example, three state elements yield the
 * first snapshot's root holding the second and third as children.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.pipeline.transforms.TransformUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;

/**
 * Appends a copy of the current pipeline document's root element to the
 * shared pipeline state document.
 * <p>
 * If a {@code transformName} child is given, the named transform (resolved
 * against the pipeline directory) is applied first; its optional
 * {@code mediatype} attribute declares the transform's media type.
 */
@PipelineScoped
public class State implements PipelineElement {
    private final TransformUtil transformUtil;
    /**
     * Shared across the pipeline scope; each state element adds one element to it.
     */
    private final Document state;
    private final StupleConvert stupleConvert;

    @Inject
    protected State(TransformUtil transformUtil,
            @Named("pipelineStateDoc") Document state,
            StupleConvert stupleConvert) {
        this.transformUtil = transformUtil;
        this.state = state;
        this.stupleConvert = stupleConvert;
    }

    @Override
    public void handle(Element stateElement, PipelineOps pipeline) {
        try {
            // The pipeline document is only read; a transform's output goes to the state, not back
            // into the stuple.
            Document pipelineDoc = stupleConvert.toDocument();
            Document stateDoc = pipelineDoc;

            // The transform location is resolved relative to the pipeline directory, so with a
            // directory of file:/p/ and a name of t.xsl the URL is file:/p/t.xsl.
            URL transform = getTransform(stateElement, pipeline.getPipelineDir());
            if (transform != null) {
                // The media type is read from the same transformName child that supplied the file
                // name; it stays null when that child or its attribute is absent.
                MediaType declaredTransformMediaType = getDeclaredMediaType(
                        stateElement.getChild(PipelineConstants.STATE_TRANSFORM_NAME));
                stateDoc = transformUtil.applyTransform(pipelineDoc, transform, declaredTransformMediaType);
            }
            // The root is cloned so that the state does not share nodes with the pipeline or
            // transform document, because a JDOM element can have only one parent.
            Element stored = (Element) stateDoc.getRootElement().clone();
            // The first snapshot becomes the container root, and later snapshots are nested under
            // it.
            if (state.hasRootElement()) {
                state.getRootElement().addContent(stored);
            } else {
                state.setRootElement(stored);
            }
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when the state element has no transformName; a name that cannot form a URL
     * raises an unchecked exception naming the file.
     */
    private URL getTransform(Element stateElement, URL templateDir) {
        URL transform = null;
        String transformFilename = JDOMUtil.ref(stateElement, PipelineConstants.STATE_TRANSFORM_NAME, null);
        try {
            if (transformFilename != null) {
                transform = new URL(templateDir, transformFilename);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException("State.getTransform: cannot create url for " + transformFilename, e);
        }
        return transform;
    }

    private MediaType getDeclaredMediaType(Element element) {
        if (element == null) {
            return null;
        } else {
            return parseMediaType(element.getAttributeValue(PipelineConstants.MEDIATYPE));
        }
    }

    /**
     * A null name yields null, which means no declared media type; any other name is passed to
     * Restlet's MediaType.valueOf.
     */
    private MediaType parseMediaType(String name) {
        if (name == null) {
            return null;
        }
        return MediaType.valueOf(name);
    }
}
