package com.cymelia.raptor.kite.service;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.servlet.TokenInterpreter;
import com.cymelia.docushare.shadow.session.WithShadowSession;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Runs a request sent to the content intake service with the runCommand service command. The
 * request names its command in /request/command and carries its arguments in /request/data; the
 * response is rooted at a response element holding an element named after the command.
 * <p/>
 * requestOAuthAccessToken: the access token the service works with, as accessToken.
 * <p/>
 * getOAuthAccessTokenPropertiesWithTokenOwner: for the folder /request/data/handle, gives its mail
 * intake token property with the handle of the token's owner in place of the token, as
 * mixin/property elements.
 */
public class ContentIntakeCommand extends WithShadowSession {
    public static final String REQUEST_ACCESS_TOKEN = "requestOAuthAccessToken";
    public static final String GET_TOKEN_PROPERTIES_WITH_OWNER = "getOAuthAccessTokenPropertiesWithTokenOwner";

    private static final String TOKEN_MIXIN = "com.cymelia.xcm.falcon.MailReceivable";
    private static final String TOKEN_PROPERTY = "token";
    private static final String OBJECT_RESOURCE_FORMAT = "/object/%s/elf?usePrefixes=false";
    /**
     * The mixin's full name is used as an element name. This depends on the object resource form
     * in OBJECT_RESOURCE_FORMAT.
     */
    private static final String TOKEN_XPATH = "/found/objects[1]/object/" + TOKEN_MIXIN + "/" + TOKEN_PROPERTY;

    private final String token;
    private final ContentIntakeOAuthAccessFactory oauthAccessFactory;
    private final TokenInterpreter tokenInterpreter;
    private Document request;

    @Inject
    public ContentIntakeCommand(@Assisted("token") String token, ContentIntakeOAuthAccessFactory oauthAccessFactory,
            TokenInterpreter tokenInterpreter) {
        this.token = token;
        this.oauthAccessFactory = oauthAccessFactory;
        this.tokenInterpreter = tokenInterpreter;
    }

    /**
     * Synchronized because the request is held in a field until body() reads it. Two calls at once
     * on one instance would overwrite each other's request.
     */
    public synchronized Document runCommand(Document request) {
        this.request = request;
        try {
            // Checked exceptions are wrapped in a RuntimeException; unchecked ones pass through
            // unchanged.
            return (Document) execute();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object body() throws Exception {
        // A missing command reads as "" and ends in the unsupported-command error.
        String command = JDOMUtil.ref(request, "/request/command", "");
        if (REQUEST_ACCESS_TOKEN.equals(command)) {
            Element result = new Element(REQUEST_ACCESS_TOKEN).addContent(new Element("accessToken").addContent(token));
            return new Document(new Element("response").addContent(result));
        }
        if (GET_TOKEN_PROPERTIES_WITH_OWNER.equals(command)) {
            // A missing handle arrives as null and is refused there.
            return getTokenPropertiesWithOwner(JDOMUtil.ref(request, "/request/data/handle", null));
        }
        throw new IllegalArgumentException("Unsupported content intake command: " + command);
    }

    /**
     * The folder's stored token is decrypted and replaced by the handle of the user it belongs to;
     * a folder without a token gives an empty result element.
     */
    private Document getTokenPropertiesWithOwner(String handle) {
        if (handle == null) {
            throw new IllegalArgumentException("No folder handle given");
        }
        Element result = new Element(GET_TOKEN_PROPERTIES_WITH_OWNER);
        Document folder = getShadowAccess().get(String.format(OBJECT_RESOURCE_FORMAT, handle));
        String encryptedToken = JDOMUtil.ref(folder, TOKEN_XPATH, "");
        // An empty token means the folder has none, and the result element stays empty.
        if (!encryptedToken.isEmpty()) {
            String uploadToken = oauthAccessFactory.create(token).decryptToken(encryptedToken);
            // A token that is present but cannot be decrypted is an error, not an empty result.
            if (uploadToken == null) {
                throw new IllegalStateException("Unable to decrypt the access token of folder " + handle);
            }
            String owner = tokenInterpreter.getUserHandle(uploadToken);
            // An unknown owner gives an empty property text.
            result.addContent(new Element(TOKEN_MIXIN).addContent(new Element(TOKEN_PROPERTY).addContent(owner == null ? "" : owner)));
        }
        return new Document(new Element("response").addContent(result));
    }

    @Override
    public String getToken() {
        return token;
    }
}
