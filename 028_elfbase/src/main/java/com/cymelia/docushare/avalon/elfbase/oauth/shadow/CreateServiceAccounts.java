/*
 * Provisions a user account for each registered service while the installation is in install mode,
 * as a POST resource at /shadow/elf/oauth/serviceAccounts. acceptRepresentation reads the service
 * list from /elf/services. For each service it calls createServiceAccount and makes the new
 * account its own owner with setOwner. For the OAuth service itself it then stores the handle in
 * the OAuth config, and for every other service it registers the service through
 * registerServiceToOAuth. Account, client and token handles are collected in three maps and
 * written once, after the loop, by updateSystemObjectsPreference. The request body is not read.
 */
package com.cymelia.docushare.avalon.elfbase.oauth.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;

import java.util.HashMap;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/oauth/serviceAccounts")
@Documentation("Documentation.xml")
public class CreateServiceAccounts extends BaseObjectResource {

    private final ShadowAccess shadowAccess;

    private final KVServiceProcessor kvServiceProcessor;

    @Inject
    public CreateServiceAccounts(ShadowAccess shadowAccess, KVServiceProcessor kvServiceProcessor) {
        this.shadowAccess = shadowAccess;
        this.kvServiceProcessor = kvServiceProcessor;
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        try {
            Document servicesDoc = shadowAccess.get("/elf/services");
            // A missing mode attribute reads as readWrite, so outside install mode the call
            // returns an empty response without creating anything.
            String mode = JDOMUtil.selectAttributeValue(servicesDoc, "/services/@mode", "readWrite");
            if (mode.equalsIgnoreCase("install")) {
                // Each map is keyed by the new object's handle, with the service name as value.
                HashMap<String, String> hmAccounts = new HashMap<String, String>();
                HashMap<String, String> hmClients = new HashMap<String, String>();
                HashMap<String, String> hmTokens = new HashMap<String, String>();
                List<Element> lsService = JDOMUtil.selectElements(servicesDoc, "/services/service");
                for (Element eService : lsService) {
                    String serviceName = eService.getAttributeValue("name");
                    String handle = createServiceAccount(serviceName);
                    // Accounts created for earlier services stay in place when a later one fails,
                    // and the preference update after the loop is then skipped.
                    if (handle == null) {
                        throw new ResourceException(Status.SERVER_ERROR_INTERNAL);
                    }
                    setOwner(handle);
                    hmAccounts.put(handle, serviceName);
                    // The OAuth service gets no client or token of its own; its account handle
                    // goes into the OAuth config instead. The name is matched ignoring case.
                    if (serviceName.equalsIgnoreCase(OAuthCommand.OAUTH_SERVICE)) {
                        updateOAuthConfig(handle);
                    } else {
                        Document doc = registerServiceToOAuth(serviceName, handle);
                        // The registerKVService reply is expected to carry clientHandle and
                        // tokenHandle under registerKVService.
                        String clientHandle = JDOMUtil.selectElement(doc, "Response/registerKVService/clientHandle").getText();
                        String tokenHandle = JDOMUtil.selectElement(doc, "Response/registerKVService/tokenHandle").getText();
                        hmClients.put(clientHandle, serviceName);
                        hmTokens.put(tokenHandle, serviceName);
                    }
                }
                updateSystemObjectsPreference(hmAccounts, hmClients, hmTokens);
            }
        } catch (KVException kve) {
            switch (kve.getErrorCode()) {
                case 6:
                    throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, kve);
                case 1051:
                    throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN, kve);
                default:
                    throw new ResourceException(Status.SERVER_ERROR_INTERNAL, kve);
            }
        } catch (Exception e) {
            throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e);
        }
        return new EmptyRepresentation();
    }

    /**
     * Posts a new User object to /falcon/object with the Principals, AccessControlled and
     * SystemInvariant mixins. It returns the handle attribute of the first object in the reply, or
     * null when the reply has none. For the service name "a.b.Svc" the username is "a.b.Svc", and
     * the family name is the same fixed text for every service.
     */
    private String createServiceAccount(String serviceName) throws Exception {
        Document doc;
        try {
            Element eRequest = new Element("request");
            Element eObject = new Element("object");
            eObject.setAttribute("class", "com.cymelia.xcm.elf.User");

            Element eUser = new Element("com.cymelia.xcm.elf.User");
            eUser.addContent(new Element("username").addContent(serviceName));
            eUser.addContent(new Element("familyName").addContent("FALCON"));
            // The given name is the text from the last dot onward, dot included. For the name
            // "com.cymelia.elf.oauth.KVServiceImpl" it is ".KVServiceImpl". A name with no dot makes
            // lastIndexOf return -1, and substring then throws.
            eUser.addContent(new Element("givenName").addContent(serviceName.substring(serviceName.lastIndexOf("."), serviceName.length())));
            eUser.addContent(new Element("timezone").addContent("UTC"));

            Element ePrincipals = new Element("com.cymelia.xcm.elf.Principals");

            Element eAcl = new Element("com.cymelia.xcm.elf.AccessControlled");
            eAcl.addContent(new Element("aclId").addContent("34"));

            eObject.addContent(eUser);
            eObject.addContent(ePrincipals);
            eObject.addContent(eAcl);
            eObject.addContent(new Element("com.cymelia.xcm.elf.SystemInvariant"));

            eRequest.addContent(eObject);
            doc = shadowAccess.post("/falcon/object", new Document(eRequest));

            Attribute ref = (Attribute) XPath.selectSingleNode(doc, "/objects/object/@handle");
            if (ref == null) {
                return null;
            } else {
                return ref.getValue();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Posts an Owned mixin whose owner is the account's own handle to the account's properties
     * URL, so each service account owns itself.
     */
    private void setOwner(String handle) {
        try {
            Element eRoot = new Element("request");
            Element eObject = new Element("object");
            Element eOwned = new Element("com.cymelia.xcm.elf.Owned");
            Element eOwner = new Element("owner");
            eOwner.addContent(handle);
            eOwned.addContent(eOwner);
            eObject.addContent(eOwned);
            eRoot.addContent(eObject);
            String url = String.format("/object/%s/falcon/properties", handle);
            shadowAccess.postRepresentation(url, new Document(eRoot));
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Reads the OAuth service's config, sets /OAuthConfig/serviceAccount to the new handle on a
     * clone and posts the clone back to the same URL. The config must already contain that
     * element.
     */
    private void updateOAuthConfig(String serviceAccountHandle) {
        String configURL = String.format("/elf/service/%s/config", OAuthCommand.OAUTH_SERVICE);
        Document configDoc = (Document) shadowAccess.get(configURL).clone();
        JDOMUtil.selectElement(configDoc, "/OAuthConfig/serviceAccount").setText(serviceAccountHandle);
        shadowAccess.postRepresentation(configURL, configDoc);
    }

    /**
     * Runs the registerKVService command on the OAuth service, passing the service name and the
     * new account as owner in a data element, and returns the reply as received.
     */
    private Document registerServiceToOAuth(String serviceName, String handle) {
        Element eRequest = new Element("request");
        Element eCommand = new Element("command").addContent("registerKVService");
        Element eData = new Element("data");
        Element eServiceName = new Element("serviceName").addContent(serviceName);
        Element eOwner = new Element("owner").addContent(handle);
        eData.addContent(eServiceName);
        eData.addContent(eOwner);
        eRequest.addContent(eCommand);
        eRequest.addContent(eData);
        return kvServiceProcessor.runCommand(OAuthCommand.OAUTH_SERVICE, new Document(eRequest));
    }

    /**
     * Appends one object entry per collected handle to the objects element of the site
     * systemObjects preference, then PUTs the whole document to the site/public path. Each entry
     * holds the handle, the class, the service name as title, and a guid of the name plus -user,
     * -client or -token. Service a.b.Svc with client handle H gives title a.b.Svc and guid
     * a.b.Svc-client. HashMap iteration gives no fixed order within each group.
     */
    private void updateSystemObjectsPreference(HashMap<String, String> hmAccounts, HashMap<String, String> hmClients, HashMap<String, String> hmTokens) {
        Document prefDoc = shadowAccess.get("/elf/preferences/elfbase.populator/systemObjects/site");
        Element eObjects = JDOMUtil.selectElement(prefDoc, "preferences/objects");
        for (String handle : hmAccounts.keySet()) {
            Element eObject = new Element("object");
            eObject.setAttribute("handle", handle);
            eObject.setAttribute("class", "com.cymelia.xcm.elf.User");
            eObject.addContent(new Element("title").setText(hmAccounts.get(handle)));
            eObject.addContent(new Element("guid").setText(hmAccounts.get(handle) + "-user"));
            eObjects.addContent(eObject);
            // The newline text keeps each appended entry on its own line when the preference is
            // serialized.
            eObjects.addContent("\n");
        }
        for (String handle : hmClients.keySet()) {
            Element eObject = new Element("object");
            eObject.setAttribute("handle", handle);
            eObject.setAttribute("class", "com.cymelia.xcm.elf.OAuthClient");
            eObject.addContent(new Element("title").setText(hmClients.get(handle)));
            eObject.addContent(new Element("guid").setText(hmClients.get(handle) + "-client"));
            eObjects.addContent(eObject);
            eObjects.addContent("\n");
        }
        for (String handle : hmTokens.keySet()) {
            Element eObject = new Element("object");
            eObject.setAttribute("handle", handle);
            eObject.setAttribute("class", "com.cymelia.xcm.elf.OAuthAccessToken");
            eObject.addContent(new Element("title").setText(hmTokens.get(handle)));
            eObject.addContent(new Element("guid").setText(hmTokens.get(handle) + "-token"));
            eObjects.addContent(eObject);
            eObjects.addContent("\n");
        }
        shadowAccess.put("/elf/preferences/elfbase.populator/systemObjects/site/public", prefDoc);
    }
}
