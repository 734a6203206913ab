/*
 * Swaps token values in an object's XML element for the owner values returned by the content
 * intake service, and fetches new tokens over HTTP. replaceTokenWithOwnerHandleIfAny needs a
 * handle attribute, asks containsToken whether any property listed by getAccessTokenProperties for
 * the element's class has text, and only then calls getTokenPropertiesWithTokenOwnerHandles, which
 * runs a command through the injected kvServiceProcessor. The resulting "mixin/property" keys are
 * resolved against the element, and their text is overwritten in place. requestAccessToken is
 * separate: it does a basic-auth GET against the injected paths' server base and reads the token
 * from the XML reply.
 */
package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow.accessToken;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.HashMap;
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

public class ShadowShrinkWrappedContentIntakeToken implements ShadowShrinkWrappedAccessToken {

    /**
     * Serves three purposes: it is the target of runCommand, the value returned by getServiceName,
     * and part of the error text.
     */
    private final String CONTENT_INTAKE_SERVICE = "com.cymelia.raptor.kite.service.ContentIntakeService";
    @Inject
    private KVServiceProcessor kvServiceProcessor;

    @Inject
    private Paths paths;

    public ShadowShrinkWrappedContentIntakeToken() {
    }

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
        // Without a handle there is nothing to look up the owners by, so the element is returned
        // untouched.
        if (handle == null) {
            // not passing in a handled object.
            return eObject;
        }
        // Skips the service round trip when no token property holds text.
        if (!containsToken(eObject)) {
            return eObject;
        }

        // Keys have the same "mixin/property" shape as the getAccessTokenProperties entries, so
        // selectElement can resolve them against the element.
        Map<String, String> mProperties = getTokenPropertiesWithTokenOwnerHandles(handle);

        for (String longPropName : mProperties.keySet()) {
            Element eProperty = JDOMUtil.selectElement(eObject, longPropName);
            // A property returned by the service but absent from the element is skipped, and the
            // same element instance is returned after it is changed.
            if (eProperty != null) {
                eProperty.setText(mProperties.get(longPropName));
            }
        }
        return eObject;
    }

    /**
     * Returns true at the first listed property that exists with non-empty text. A class with no
     * listed properties always gives false.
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

    /**
     * Get the token properties of an object, with the tokens replaced by their
     * owners, keyed by "mixin/property".
     * 
     * @param handle
     * @return map of property names to values
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getTokenPropertiesWithTokenOwnerHandles(String handle) throws Exception {
        // Builds
        // <request><command>getOAuthAccessTokenPropertiesWithTokenOwner</command><data><handle>h</handle></data></request>.
        Element eRequest = new Element("request");
        eRequest.addContent(new Element("command").addContent("getOAuthAccessTokenPropertiesWithTokenOwner"));

        Element eData = new Element("data").addContent(new Element("handle").setText(handle));
        eRequest.addContent(eData);

        HashMap<String, String> hmProperties = new HashMap<String, String>();
        try {
            Document doc = kvServiceProcessor.runCommand(CONTENT_INTAKE_SERVICE, new Document().addContent(eRequest));

            // Each child of the response element is a mixin and each grandchild a property. For
            // example, mixin "M" with child "token" holding "u" yields "M/token" -> "u". A
            // repeated key overwrites the earlier value.
            List<Element> eMixins = JDOMUtil.selectElement(doc, "/response/getOAuthAccessTokenPropertiesWithTokenOwner")
                    .getChildren();
            for (Element eMixin : eMixins) {
                String mixinName = eMixin.getName();
                List<Element> eProperties = eMixin.getChildren();

                for (Element eProperty : eProperties) {
                    String propertyName = eProperty.getName();
                    hmProperties.put(String.format("%s/%s", mixinName, propertyName), eProperty.getText());
                }
            }
        } catch (Exception e) {
            // Any failure, whether in the call or in reading the reply, is rethrown with the
            // handle and service name, and the original is kept as the cause.
            throw new Exception("Unable to get token owner for object " + handle + " to " + CONTENT_INTAKE_SERVICE, e);
        }

        return hmProperties;
    }

    @Override
    public String getServiceName() {
        return CONTENT_INTAKE_SERVICE;
    }

    @Override
    public List<String> getAccessTokenProperties(String className) {
        ArrayList<String> lsProperties = new ArrayList<String>();
        // Only the folder class, compared ignoring case, has a token property.
        if (className.equalsIgnoreCase("com.cymelia.xcm.falcon.Folder")) {
            lsProperties.add("com.cymelia.xcm.falcon.MailReceivable/token");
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
            String uri = paths.getServerShadowBase() + "cim/token";

            resource = new ClientResource(uri);
            resource.setNext(client);
            // With retries off, a rejected request is not sent again with the same credentials.
            resource.setRetryOnError(false);

            // Now set credentials
            ChallengeScheme scheme = ChallengeScheme.HTTP_BASIC;
            ChallengeResponse authentication = new ChallengeResponse(scheme, userName, password);
            resource.setChallengeResponse(authentication);

            Document result;
            // The reply body is parsed as XML, and the token is the text of /response/token.
            result = JDOMUtil.jdomParse(JDOMUtil.newSAXBuilder(), resource.get().getStream());

            return JDOMUtil.selectElement(result, "/response/token").getText();

        } catch (ResourceException e) {
            // An unauthorized status is rethrown as a fresh exception whose description is the
            // user name. Any other status propagates unchanged.
            if (e.getStatus().equals(Status.CLIENT_ERROR_UNAUTHORIZED)) {
                throw new ResourceException(Status.CLIENT_ERROR_UNAUTHORIZED, userName);
            } else {
                throw e;
            }
        } finally {
            // Runs on success and on failure. The null checks cover a failure that happens before
            // the resource or client was created.
            if (resource != null) {
                resource.release();
            }
            if (client != null) {
                client.stop();
            }
        }
    }

}
