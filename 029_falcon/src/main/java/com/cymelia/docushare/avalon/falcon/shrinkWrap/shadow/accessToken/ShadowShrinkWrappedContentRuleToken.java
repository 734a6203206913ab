/*
 * Replaces content rule token values in an object's XML element with owner values, and requests
 * execution tokens over HTTP. It uses the same sequence as the intake version: a handle check,
 * then containsToken, which consults getAccessTokenProperties for the element's class, then an
 * owner lookup. The lookup is delegated to the injected contentRuleEventToken rather than run as a
 * command here. requestAccessToken performs a basic-auth GET on the content rules execution token
 * path below the injected paths' server base.
 */
package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow.accessToken;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.ContentRuleEventToken;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

public class ShadowShrinkWrappedContentRuleToken implements ShadowShrinkWrappedAccessToken {
    /**
     * Used by getServiceName and in the wrapped error message.
     */
    private final String CONTENT_RULE_SERVICE = "com.cymelia.docushare.avalon.elfbase.contentRules.shadow.ContentRuleService";
    @Inject
    private ContentRuleEventToken contentRuleEventToken;

    @Inject
    private Paths paths;

    /**
     * Take an element object(ShrinkWrapped object or Container) and replace
     * access token with disclosure of user name.
     * 
     * @param eObject
     * @return eObject with disclosed user name, if token present
     * @throws Exception
     */
    @Override
    public Element replaceTokenWithOwnerHandleIfAny(Element eObject) throws Exception {

        String handle = eObject.getAttributeValue("handle");
        // A handle is needed to look up owners, so an element without one is returned as is.
        if (handle == null) {
            // not passing in a handled object.
            return eObject;
        }
        // Avoids the lookup when no token property holds text.
        if (!containsToken(eObject)) {
            return eObject;
        }
        // The try covers both the lookup and the in-place replacement, so any failure in either is
        // reported with the handle and service name.
        try {

            Map<String, String> mProperties = contentRuleEventToken.getTokenPropertiesWithTokenOwnerHandles(handle);

            for (String longPropName : mProperties.keySet()) {
                Element eProperty = JDOMUtil.selectElement(eObject, longPropName);
                // Keys in the owner map that the element lacks are ignored.
                if (eProperty != null) {
                    eProperty.setText(mProperties.get(longPropName));
                }
            }
        } catch (Exception e) {
            throw new Exception("Unable to get token owner for object " + handle + " to " + CONTENT_RULE_SERVICE, e);
        }

        return eObject;
    }

    /**
     * Returns true at the first listed property that exists with non-empty text. Classes with no
     * listed properties give false.
     */
    private boolean containsToken(Element eObject) {

        String className = eObject.getAttributeValue("class");
        List<String> lsProperties = getAccessTokenProperties(className);
        for (String longPropName : lsProperties) {
            Element eProperty = JDOMUtil.selectElement(eObject, longPropName);
            if (eProperty != null && !eProperty.getText().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getServiceName() {
        return CONTENT_RULE_SERVICE;
    }

    @Override
    public List<String> getAccessTokenProperties(String className) {
        ArrayList<String> lsProperties = new ArrayList<String>();
        // Only the content rule class, matched ignoring case, has a token property, stored under
        // the execution mixin.
        if (className.equalsIgnoreCase("com.cymelia.xcm.elf.ContentRule")) {
            lsProperties.add("com.cymelia.xcm.elf.ContentRuleExecution/actionExecution");
        }
        return lsProperties;
    }

    @Override
    public String requestAccessToken(String userName, String password) throws ResourceException, Exception {
        // Specify parameters

        Client client = null;
        ClientResource resource = null;
        try {

            Protocol protocal = Protocol.HTTP;
            client = new Client(new Context(), protocal);
            String uri = paths.getServerShadowBase() + "falcon/contentRules/executionToken";

            resource = new ClientResource(uri);
            resource.setNext(client);
            // Turning off retries keeps a request with rejected credentials from being repeated.
            resource.setRetryOnError(false);

            // Now set credentials
            ChallengeScheme scheme = ChallengeScheme.HTTP_BASIC;
            ChallengeResponse authentication = new ChallengeResponse(scheme, userName, password);
            resource.setChallengeResponse(authentication);

            Document result;
            // The token is the text of /response/token in the parsed XML reply.
            result = JDOMUtil.jdomParse(JDOMUtil.newSAXBuilder(), resource.get().getStream());

            return JDOMUtil.selectElement(result, "/response/token").getText();

        } catch (ResourceException e) {
            // Unauthorized is rethrown carrying the user name. Other statuses pass through
            // unchanged.
            if (e.getStatus().equals(Status.CLIENT_ERROR_UNAUTHORIZED)) {
                throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED, userName);
            } else {
                throw e;
            }
        } finally {
            // Releases the resource and stops the client whether the call succeeds or fails.
            if (resource != null) {
                resource.release();
            }
            if (client != null) {
                client.stop();
            }
        }
    }
}
