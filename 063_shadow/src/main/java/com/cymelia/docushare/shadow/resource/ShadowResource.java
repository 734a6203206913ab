/*
 * Base behaviour for the XML resources. It fixes the offered variants at construction, with XML as
 * the default and negotiation off. It wraps the Restlet handle cycle so that a thrown
 * ResourceException becomes the response status and a conditional GET is answered with the
 * matching status. Subclasses get Cache-Control max-age helpers for their caching code. Other
 * helpers read query parameters through an injected QueryStringParser and build SHA digests, JDOM
 * edits and comparisons, and the shadow: URIs of the RNC schemas for each method's request and
 * response.
 */
package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.Response;
import org.restlet.data.CacheDirective;
import org.restlet.data.Conditions;
import org.restlet.data.Dimension;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.ResourceException;

/**
 * Base class for all Restlet HTTP resources.
 */
public abstract class ShadowResource extends RNCValidatedResource {

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

    /**
     * Supplies the form-encoded body; only getPostAsForm reads it.
     */
    @Inject
    @Named("application/x-www-form-urlencoded")
    private Provider<Form> formProvider;

    /**
     * Held as a Provider, so the parser is fetched through Guice at each call instead of once at
     * construction.
     */
    @Inject
    private Provider<QueryStringParser> queryForm;

    protected ShadowResource() {
        this(Collections.singletonList(new Variant(MediaType.APPLICATION_XML)));
    }

    protected ShadowResource(final Variant variant) {
        this(Collections.singletonList(variant));
    }

    /**
     * Both shorter constructors funnel here; negotiation is switched off before the given variants
     * are appended to the resource's list.
     */
    protected ShadowResource(final List<Variant> variants) {
        setNegotiated(false);
        getVariants().addAll(variants);
    }

    // Override handle() and do the checking here.
    @Override
    public final Representation handle() {
        Representation representation = null;

        try {
            // On a ResourceException its status, with the exception as cause, becomes the response
            // status and representation stays null, so the conditional check below is skipped.
            representation = super.handle();
        } catch (ResourceException re) {
            getResponse().setStatus(re.getStatus(), re);
        }

        // Only looking at conditional GETs
        if (representation != null && Method.GET.equals(getMethod())) {

            // Conditions.getStatus compares the request's conditional headers with the
            // representation's tag and dates; a null result means they pass and the handler's
            // status stays.
            if (getRequest().getConditions().hasSome()) {
                Status status = getRequest().getConditions().getStatus(getRequest().getMethod(), representation);
                if (status != null) {
                    // On 304 the expiration already carried by the representation is turned into a
                    // max-age directive; without one only a log line is written.
                    if (status.equals(Status.REDIRECTION_NOT_MODIFIED)) {
                        // Determine the expiration date
                        Date expDate = representation.getExpirationDate();
                        if (expDate != null) {
                            representation.setExpirationDate(expDate);
                            setResponseExpirationDate(expDate);
                        } else {
                            logger.info(String.format("Cannot set expiration for %s", getRequest().getResourceRef()));
                        }
                    }
                    // Any non-null status, such as 304 or 412, replaces the one the handler set.
                    getResponse().setStatus(status);
                }

            }
        }

        return representation;
    }

    protected void setResponseExpirationDate(Date expirationDate) {
        if (logger.isInfoEnabled()) {
            logger.info(String.format("Setting expiration for %s date to %s", getRequest().getResourceRef(),
                    expirationDate.toString()));
        }

        // Whole seconds from now, truncated. A date 1440 minutes ahead, computed a few
        // milliseconds earlier, gives 86399. A past date gives a negative max-age. expirationDate
        // must not be null.
        int seconds =
                (int) ((expirationDate.getTime() - System.currentTimeMillis()) / 1000L);
        // set the max age cache directive
        setResponseMaxAge(seconds);
    }

    /**
     * Replaces the whole cache-directive list with a single max-age, so any directive set earlier
     * on the response is dropped.
     */
    protected void setResponseMaxAge(final int maxAge) {
        Response response = getResponse();

        // Set the (seconds of) max age cache directive
        List<CacheDirective> cacheDirectives = new ArrayList<CacheDirective>();
        cacheDirectives.add(CacheDirective.maxAge(maxAge));
        response.setCacheDirectives(cacheDirectives);
    }

    /**
     * Checks whether the client's cached copy matches the server's state.
     *
     * @param lastModified a Date, MAY be null
     * @param tag a Tag, MAY be null
     * @return true if the client supplied conditions and they all match
     */
    protected boolean clientCacheValid(final Date lastModified, final Tag tag) {
        // With nothing server-side to compare, a client copy is never treated as valid.
        if (lastModified == null && tag == null) {
            return false;
        }

        Date clientModifiedSince = null;
        Tag clientTag = null;
        Conditions conditions = getRequest().getConditions();

        // When lastModified is null the date header is not read at all, so only the tag can
        // decide.
        if (lastModified != null) {
            // Reads the If-Unmodified-Since value, which must equal lastModified to the
            // millisecond; when it is absent it neither confirms nor blocks.
            clientModifiedSince = conditions.getUnmodifiedSince();
            if (clientModifiedSince != null && !clientModifiedSince.equals(lastModified)) {
                return false;
            }
        }

        if (tag != null) {
            List<Tag> match = conditions.getMatch();
            // Only the first If-Match tag is compared; any later tags in the list are ignored.
            clientTag = match.isEmpty() ? null : match.get(0);

            if (clientTag != null && !clientTag.equals(tag)) {
                return false;
            }
        }

        // At least one supplied condition must have matched. With tag T and If-Match [T] the
        // result is true; with a tag but no If-Match and no date header it is false.
        if (clientModifiedSince == null && clientTag == null) {
            return false;
        } else {
            return true;
        }
    }

    protected String getQueryParameter(final String paramName) {
        return getQueryParameter(paramName, null);
    }

    protected String getQueryParameter(final String paramName, final String defaultParam) {
        return getQueryParameter(paramName, defaultParam, false);
    }

    /**
     * A repeated name yields its first value. With ?a= the result is "", or defaultParam when
     * useDefaultOnEmptyParam is set.
     */
    protected String getQueryParameter(final String paramName, final String defaultParam,
            final boolean useDefaultOnEmptyParam) {
        String param = getQueryAsForm().getFirstValue(paramName);
        if (param == null || (useDefaultOnEmptyParam && param.isEmpty())) {
            return defaultParam;
        } else {
            return param;
        }
    }

    protected Set<String> getParameterValues(String parameter) {
        final String[] paramValues = getQueryAsForm().getValuesArray(parameter);
        // Duplicates collapse and order is lost, so ?t=x&t=y&t=x yields {x, y}.
        Set<String> r = new HashSet<String>(paramValues.length);
        for (String x : paramValues) {
            r.add(x);
        }
        return r;
    }

    protected int getIntegerParameter(final String parameterName, final int defaultValue) {

        int result = defaultValue;
        String param = null;

        // Only the first value is parsed; a missing value, "", "12a" or an out-of-range
        // "3000000000" all yield defaultValue.
        try {
            param = getQueryAsForm().getFirstValue(parameterName);
            if (param != null) {
                result = Integer.parseInt(param);
            }
        } catch (NumberFormatException nfe) {
            // over-write
            result = defaultValue;
        }

        return result;
    }

    protected boolean getBooleanParameter(final String parameterName, final boolean defaultValue) {
        boolean result = false;
        try {
            // parseBoolean is true only for "true" in any letter case, so "yes", "1" or an empty
            // value give false even when defaultValue is true; the default applies only when the
            // parameter is absent.
            result = Boolean.parseBoolean(getQueryParameter(parameterName, defaultValue ? "true" : "false"));
        } catch (Exception e) {
            // over-write
            result = defaultValue;
        }

        return result;
    }

    protected Document addEditedAttribute(final Document document) {
        // Marks the root element and returns the same document, changed in place.
        addEditedAttribute(document.getRootElement());
        return document;
    }

    protected Element addEditedAttribute(final Element element) {
        // Overwrites any existing edited attribute and returns the same element.
        return element.setAttribute("edited", "true");
    }

    // Get a Form from this HTTP Resource's Query String
    protected Form getQueryAsForm() {
        return queryForm.get().getQueryAsForm();
    }

    // Get a Form from this HTTP Resource's Query String
    protected Form getQueryAsForm(boolean decode) {
        return queryForm.get().getQueryAsForm(decode);
    }

    /**
     *
     * @param v -- A string with values separated by whitespace or commas
     * @return a Set<String> of values; this will be empty even when v is null.
     */
    protected Set<String> parseStringSet(String v) {
        if (v == null || v.equals("")) {
            return Collections.<String>emptySet();
        }

        Set<String> r = new HashSet<String>();
        // Runs of whitespace and commas count as one separator, so "a, b,,c" gives {a, b, c}; a
        // leading separator adds an empty string, so " a" gives {"", a}.
        for (String x : v.split("[\\s,]+")) {
            r.add(x);
        }
        return r;
    }

    protected String digest(String input) {
        try {
            // "SHA" selects SHA-1, so the result is always 40 lowercase hex characters; the
            // checked exceptions are rethrown as WebSystemException.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(input.getBytes("UTF-8"));

            byte[] bytes = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Each byte is written as two hex digits, so 0x0A becomes "0a".
                hexString.append(String.format("%02x", 0xFF & bytes[i]));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new WebSystemException(e);
        }
    }

    protected String digest(Document document) {
        boolean pretty_print = false;
        // Serialised compactly before hashing, so two documents share a digest only when their
        // serialised text matches character for character.
        return digest(JDOMUtil.jdomToString(document, pretty_print));
    }

    @Deprecated
    // Use getEntityAsForm(Representation) instead
    protected Form getPostAsForm() {
        return formProvider.get();
    }

    protected Form getEntityAsForm(Representation r) {
        // Parses the entity body as form-encoded fields.
        return new Form(r);
    }

    protected void redirect(String s) {
        getResponse().redirectPermanent(getResourcesBase() + s);
    }

    protected Reference getResourcesBase() {
        return getRequest().getRootRef();
    }

    protected String getResourcePath() {
        final Reference rootRef = getRequest().getRootRef();
        final Reference resourceRef = getRequest().getResourceRef();
        // Resolves the resource reference against the root and returns the part remaining after
        // the root.
        final String relativePart = new Reference(rootRef, resourceRef).getRemainingPart();
        return relativePart;
    }

    @Override
    protected URI getMethodRequestSchemaURI() {
        try {
            // Builds shadow:/resource/schema/rnc/<method>/request/<base route>/<pattern>, with the
            // pattern URL-encoded so its slashes and braces stay in one path segment; the pattern
            // comes from getUriPattern.
            final URI schemaURI =
                    new URI("shadow", String.format("/resource/schema/rnc/%s/request/%s/%s", getRequest().getMethod()
                            .toString(), noLeadingSlash(getBaseRoute()), encodedUriPattern(noLeadingSlash(getUriPattern()))), null);
            return schemaURI;
        } catch (final URISyntaxException e) {
            throw new WebSystemException(e);
        }
    }

    @Override
    protected URI getMethodResponseSchemaURI() {
        try {
            // Same layout as the request schema URI, with response in place of request.
            final URI schemaURI =
                    new URI("shadow", String.format("/resource/schema/rnc/%s/response/%s/%s", getRequest().getMethod()
                            .toString(), noLeadingSlash(getBaseRoute()), encodedUriPattern(noLeadingSlash(getUriPattern()))), null);
            return schemaURI;
        } catch (final URISyntaxException e) {
            throw new WebSystemException(e);
        }
    }

    protected boolean allowPreloginAccess() {
        return false;
    }

    protected void userAccessDenial() {
        // Unauthorized (401) is set; the handler's flow is not interrupted here.
        getResponse().setStatus(Status.CLIENT_ERROR_UNAUTHORIZED);
    }

    protected void adminAccessDenial() {
        // Admin denial also answers 401, the same status as user denial.
        getResponse().setStatus(Status.CLIENT_ERROR_UNAUTHORIZED);
    }

    // Evaluate XPath on Document
    protected boolean isTrue(Document doc, String xpath) throws JDOMException {
        Object results = JDOMUtil.newXPathInstance(xpath).selectSingleNode(doc);
        // Only a Boolean XPath result counts; an expression selecting a node yields that node and
        // so gives false.
        return (results instanceof Boolean) ? Boolean.class.cast(results).booleanValue() : false;
    }

    /**
     * Checks that the elements in the 'modified' document are same in the original except there may be additions.
     *
     * @param original the original element
     * @param modified the modified element
     * @return true if 'modified' differs from 'original' only by added elements
     */
    protected boolean checkOnlyAdditions(Element original, Element modified) {
        if (original == null && modified == null) {
            return true;
        } else if (original != null && modified != null) {

            // Children are paired by position and compared recursively; extra modified children
            // after the originals are the allowed additions. Element names and attributes are not
            // compared, so <a><b/></a> against <a><b/><c/></a> is true, but <b>1</b> against
            // <b>2</b> is false.
            List<Element> originalChildren = JDOMUtil.getElementChildren(original);
            List<Element> modifiedChildren = JDOMUtil.getElementChildren(modified);

            int modifiedIndex = 0;
            int modifiedSize = modifiedChildren.size();

            for (Element e : originalChildren) {
                if (modifiedIndex >= modifiedSize) {
                    return false;
                } else if (!checkOnlyAdditions(e, modifiedChildren.get(modifiedIndex))) {
                    return false;
                } else {
                    modifiedIndex++;
                }
            }
            // Once the children match, the trimmed texts must be equal.
            String originalText = original.getTextTrim();
            String modifiedText = modified.getTextTrim();
            if (originalText == null && modifiedText == null) {
                return true;
            } else if (originalText == null || modifiedText == null) {
                return false;
            } else {
                return originalText.equals(modifiedText);
            }
        } else {
            return false;
        }
    }

    protected void responsesVariesByLanguage() {
        // Adds Language to the response dimensions once, creating the set if there is none;
        // Restlet derives the Vary header from these dimensions.
        Set<Dimension> d = getResponse().getDimensions();
        if (d == null) {
            d = new HashSet<Dimension>();
            getResponse().setDimensions(d);
        }
        if (!d.contains(Dimension.LANGUAGE)) {
            d.add(Dimension.LANGUAGE);
        }
    }

    /**
     * GET of the resource: subclasses that serve it override this and mark it with @Get.
     */
    public Representation represent() throws Exception {
        // Default GET answer is 405 Method Not Allowed.
        throw new ResourceException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
    }
}
