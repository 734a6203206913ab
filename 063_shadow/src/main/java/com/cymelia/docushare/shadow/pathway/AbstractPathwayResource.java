/*
 * Serves one configured pathway by funnelling every accepted HTTP method into doMethod. doMethod
 * asks the PathwayManager for a pipeline element that matches the method and media types, builds a
 * Pipeline from it, and feeds it either the request entity or the query string rendered as XML.
 * The pipeline's status becomes the response status, and its output may be rebuilt as a JDOM
 * representation tied to a response or error schema URI. A pathway can run its pipeline inside an
 * ElfSession transaction, and subclasses supply the base path for schema URIs and may add cache
 * directives.
 */
package com.cymelia.docushare.shadow.pathway;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.FormSimpleXML;
import com.cymelia.docushare.pipeline.Pipeline;
import com.cymelia.docushare.pipeline.PipelineFactory;
import com.cymelia.docushare.pipeline.VariableEntry;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WithTransaction;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.resource.WADLDocumentationCache;
import com.cymelia.docushare.shadow.restlet.JDomRepresentationFactory;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.CacheDirective;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;

/**
 * Abstract superclass for all pathway resources.
 * 
 */
public abstract class AbstractPathwayResource extends ShadowResource {

    /**
     * Supplies pipelines, allowed methods, base directory, transaction and prelogin rules for this
     * pathway; it is fixed at construction, while the other collaborators are field-injected.
     */
    private final PathwayManager pathwayManager;
    @Inject
    private PipelineFactory pipelineFactory;
    @Inject
    WADLDocumentationCache wadlDocumentationCache;

    @Inject
    private RepresentationConvert representationConvert;
    @Inject
    private JDomRepresentationFactory jdomRepresentationFactory;
    @Inject
    private FormSimpleXML formSimpleXML;
    /**
     * The request's query parameters, used as pipeline input when there is no entity.
     */
    @Inject
    @Named("queryString")
    private Form queryString;
    @Inject
    private PipelineErrorHandler pipelineErrorHandler;
    @Inject
    private ElfSession elfSession;

    public AbstractPathwayResource(PathwayManager pathwayManager) {
        super();
        this.pathwayManager = pathwayManager;
    }

    @Get
    public Representation represent() throws ResourceException {
        return doMethod(Method.GET);
    }

    @Post("*/*")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        return doMethod(Method.POST, entity);
    }

    @Put("*/*")
    public Representation storeRepresentation(Representation entity) throws ResourceException {
        return doMethod(Method.PUT, entity);
    }

    @Delete
    public Representation removeRepresentations() throws ResourceException {
        // A null pipeline result is answered with 204 No Content and an empty body.
        Representation rep = doMethod(Method.DELETE);
        if (rep == null) {
            setStatus(Status.SUCCESS_NO_CONTENT);
            return new EmptyRepresentation();
        }
        return rep;
    }

    @Override
    public Representation describe() throws ResourceException {

        // Run the OPTIONS pipeline if one is configured; otherwise just
        // answer with the allowed methods.
        Set<Method> allowedMethods = pathwayManager.getAllowedMethods();
        // When the pathway configures OPTIONS, its pipeline produces the body. Otherwise OPTIONS
        // is added to the method set so the Allow list still names it, and the body is empty.
        if (allowedMethods.contains(Method.OPTIONS)) {
            getResponse().setAllowedMethods(allowedMethods);
            return doMethod(Method.OPTIONS);
        } else {
            allowedMethods.add(Method.OPTIONS);
            getResponse().setAllowedMethods(allowedMethods);
            return new EmptyRepresentation();
        }
    }

    @Override
    protected boolean allowPreloginAccess() {
        return pathwayManager.allowPreloginAccess(getMethod());
    }

    @Override
    protected Representation doHandle() throws ResourceException {
        Method m = getMethod();
        // PROPFIND, LOCK and UNLOCK have no annotated handler here, so they go straight to
        // doMethod with the request entity; other methods take the annotation-based dispatch in
        // super.doHandle.
        if (m != null && (Method.PROPFIND.equals(m) || Method.LOCK.equals(m) || Method.UNLOCK.equals(m))) {
            return doMethod(m, getRequestEntity());
        } else {
            return super.doHandle();
        }
    }

    protected Representation doMethod(Method method) throws ResourceException {
        return doMethod(method, null);
    }

    protected Representation doMethod(Method method, final Representation entity) throws ResourceException {
        Element pipelineElement = null;
        // Without a usable entity the pipeline is chosen by method and accepted types only; with
        // one, the entity's media type also takes part.
        if (entity == null || entity instanceof EmptyRepresentation) {
            pipelineElement = pathwayManager.getPipeline(method.toString(), getRequest().getClientInfo().getAcceptedMediaTypes());
        } else {
            pipelineElement = pathwayManager.getPipeline(method.toString(), entity.getMediaType(), getRequest().getClientInfo().getAcceptedMediaTypes());
        }
        if (pipelineElement == null) {
            // if there is no pipeline for this pathway, client error
            throw new ResourceException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
        } else {
            // if there is a pipeline element to process

            // create a pipeline by combining the pipeline element, the
            // pipeline error handler and the resources
            final Pipeline pipeline = pipelineFactory.create(pipelineElement, pathwayManager.getBaseDir(), getRequest().getResourceRef().getPath(), createVariables());
            // Errors raised inside the pipeline go to the injected PipelineErrorHandler; the
            // pipeline's variables come from createVariables.
            pipeline.setErrorHandler(pipelineErrorHandler);

            // pass the entity through the pipeline
            Representation out = null;
            // The transaction flag is looked up by the lower-cased method name, e.g. "post".
            if (pathwayManager.useTransaction(method.toString().toLowerCase())) {
                try {
                    // Any exception from the transactional run, including a ResourceException
                    // thrown inside it, is rewrapped as a new ResourceException.
                    out = (Representation) new WithTransaction() {
                        @Override
                        public Object body() {
                            Representation out = processPipeline(pipeline, entity);
                            // A pipeline can end with an error status without throwing, so
                            // unsuccessfulCompletion is called to report that outcome to the
                            // transaction wrapper.
                            if (AbstractPathwayResource.this.getStatus().isError()) {
                                unsuccessfulCompletion();
                            }
                            return out;
                        }
                    }.execute(elfSession);
                } catch (Exception e) {
                    throw new ResourceException(e);
                }
            } else {
                out = processPipeline(pipeline, entity);
            }

            // validate XML output and convert it to a JDOM representation
            if (shouldPerformValidatation() && out != null && representationConvert.isCompatibleXML(out) && shouldValidateMediaType(out.getMediaType())) {
                // Only XML-compatible output whose media type passes shouldValidateMediaType is
                // rebuilt; the schema is the error one when the status is an error, otherwise the
                // method's response schema.
                Document convertedDoc = representationConvert.toDocument(out);
                Representation oldRep = out;
                out = jdomRepresentationFactory.create(out.getMediaType(), convertedDoc, getStatus().isError() ? getErrorResponseSchemaURI() : getMethodResponseSchemaURI(), this
                        .getUriPattern());
                // The factory builds a new representation, so the pipeline output's expiration
                // date is copied over or it would be lost.
                out.setExpirationDate(oldRep.getExpirationDate());
            }

            // Subclasses choose directives from the final output; the default null leaves the
            // response's directives untouched.
            List<CacheDirective> directives = getCacheDirectives(out);
            if (directives != null) {
                getResponse().setCacheDirectives(directives);
            }

            return out;
        }
    }

    private Representation processPipeline(Pipeline pipeline, Representation entity) {
        Stuple pipelineRepresentation;
        // With no entity, FormSimpleXML turns the query string into XML under the name "query", so
        // GET, DELETE and OPTIONS pipelines still receive XML input.
        if (entity == null || entity instanceof EmptyRepresentation) {
            pipelineRepresentation = pipeline.process(jdomRepresentationFactory.create(MediaType.APPLICATION_XML, formSimpleXML.parse(queryString, "query")));
        } else {
            // XML-compatible entities pass through representValidatedEntityAsRepresentation first;
            // other entities reach the pipeline unchanged.
            if (isXMLCompatible(entity.getMediaType())) {
                pipelineRepresentation = pipeline.process(representValidatedEntityAsRepresentation(entity));
            } else {
                pipelineRepresentation = pipeline.process(entity);
            }
        }
        // The Stuple carries both status and output, and setting the status here is what lets
        // doMethod test getStatus().isError() afterwards.
        setStatus(pipelineRepresentation.status);
        return pipelineRepresentation.representation;
    }

    protected List<CacheDirective> getCacheDirectives(Representation out) {
        return null;
    }

    @Override
    protected URI getMethodRequestSchemaURI() {
        try {
            // For a GET with base path "/asset", this yields
            // shadow:/resource/schema/rnc/GET/request/asset/ followed by the encoded URI pattern;
            // the three-argument URI constructor quotes characters illegal in a URI.
            return new URI("shadow", String.format("/resource/schema/rnc/%s/request%s", getRequest().getMethod().getName(), getFullPattern()), null);
        } catch (URISyntaxException e) {
            throw new WebSystemException(e);
        } catch (UnsupportedEncodingException ue) {
            throw new WebSystemException(ue);
        }
    }

    @Override
    protected URI getMethodResponseSchemaURI() {
        try {
            // Same layout as the request schema URI but under "response"; doMethod uses it for
            // output without an error status.
            return new URI("shadow", String.format("/resource/schema/rnc/%s/response%s", getRequest().getMethod().getName(), getFullPattern()), null);
        } catch (URISyntaxException e) {
            throw new WebSystemException(e);
        } catch (UnsupportedEncodingException ue) {
            throw new WebSystemException(ue);
        }
    }

    private String getFullPattern() throws UnsupportedEncodingException {
        // The pattern's leading slash is removed before encoding, so exactly one slash separates
        // it from the base path.
        return String.format("%s/%s", getBasePath(), encodedUriPattern(noLeadingSlash(getUriPattern())));
    }

    private Collection<VariableEntry> createVariables() {
        Map<String, Object> params = getRequest().getAttributes();
        if (params == null) {
            return Collections.emptyList();
        }
        Collection<VariableEntry> variables = new ArrayList<VariableEntry>();
        // Each remaining attribute becomes a variable named by its key with a percent-decoded
        // value, e.g. "my%20doc" becomes "my doc"; the cast requires these values to be strings.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // skip attributes set internally by Restlet
            if (!entry.getKey().startsWith("org.restlet")) {
                // data in the request attributes is already encoded
                variables.add(new VariableEntry(entry.getKey(), Reference.decode((String) entry.getValue()), null));
            }
        }
        return variables;
    }

    /**
     * Used to generate documentation URLs.
     * 
     * @return path under /shadow that this pathway get mounted under. For example the base path for resources under /shadow/asset is
     *         "/asset".
     */
    protected abstract String getBasePath();
}
