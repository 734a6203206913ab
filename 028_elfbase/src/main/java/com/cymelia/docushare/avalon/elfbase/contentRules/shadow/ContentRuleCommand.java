package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.servlet.TokenInterpreter;
import com.cymelia.docushare.shadow.session.WithShadowSession;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Runs a request sent to the content rule service with the runCommand service command. The
 * request names its command in /request/command and carries its arguments in /request/data; the
 * response is rooted at a response element holding an element named after the command.
 * <p/>
 * getOAuthAccessTokenPropertiesWithTokenOwner: for the content rule /request/data/handle, gives
 * the access token property of the rule with the handle of the token's owner in place of the
 * token, as mixin/property elements.
 */
public class ContentRuleCommand extends WithShadowSession {
    public static final String GET_TOKEN_PROPERTIES_WITH_OWNER = "getOAuthAccessTokenPropertiesWithTokenOwner";

    private static final String EXECUTION_MIXIN = "com.cymelia.xcm.elf.ContentRuleExecution";
    private static final String EXECUTION_PROPERTY = "actionExecution";
    private static final String OBJECT_RESOURCE_FORMAT = "/object/%s/elf?usePrefixes=false";
    private static final String EXECUTION_XPATH = "/found/objects[1]/object/" + EXECUTION_MIXIN + "/" + EXECUTION_PROPERTY;

    private final String token;
    private final OAuthShadowAccessFactory oauthShadowAccessFactory;
    private final TokenInterpreter tokenInterpreter;
    private Document request;

    @Inject
    public ContentRuleCommand(@Assisted("token") String token, OAuthShadowAccessFactory oauthShadowAccessFactory,
            TokenInterpreter tokenInterpreter) {
        this.token = token;
        this.oauthShadowAccessFactory = oauthShadowAccessFactory;
        this.tokenInterpreter = tokenInterpreter;
    }

    /**
     * The request reaches body through a field. The lock keeps concurrent calls on one instance
     * from overwriting each other's request. Checked exceptions are wrapped in RuntimeException,
     * and runtime ones pass through unchanged.
     */
    public synchronized Document runCommand(Document request) {
        this.request = request;
        try {
            return (Document) execute();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object body() throws Exception {
        // A missing command reads as "" and fails as unsupported.
        String command = JDOMUtil.ref(request, "/request/command", "");
        if (GET_TOKEN_PROPERTIES_WITH_OWNER.equals(command)) {
            // A missing handle is passed on as null and rejected there.
            return getTokenPropertiesWithOwner(JDOMUtil.ref(request, "/request/data/handle", null));
        }
        throw new IllegalArgumentException("Unsupported content rule command: " + command);
    }

    /**
     * The rule's stored token is decrypted and replaced by the handle of the user it belongs to; a
     * rule without a token gives an empty result element.
     */
    private Document getTokenPropertiesWithOwner(String handle) {
        if (handle == null) {
            throw new IllegalArgumentException("No content rule handle given");
        }
        Element result = new Element(GET_TOKEN_PROPERTIES_WITH_OWNER);
        Document rule = getShadowAccess().get(String.format(OBJECT_RESOURCE_FORMAT, handle));
        // The stored value is encrypted. If it is empty the rule has no token, and the result
        // element stays empty.
        String encryptedToken = JDOMUtil.ref(rule, EXECUTION_XPATH, "");
        if (!encryptedToken.isEmpty()) {
            // Decryption runs under this command's service token.
            String executionToken = oauthShadowAccessFactory.create(token).decryptToken(encryptedToken);
            if (executionToken == null) {
                throw new IllegalStateException("Unable to decrypt the access token of content rule " + handle);
            }
            String owner = tokenInterpreter.getUserHandle(executionToken);
            // An owner that cannot be resolved is written as an empty value rather than left out,
            // so the property still appears.
            result.addContent(new Element(EXECUTION_MIXIN).addContent(new Element(EXECUTION_PROPERTY).addContent(owner == null ? "" : owner)));
        }
        // The root is "response" in lower case, which is what ContentRuleEventToken selects.
        return new Document(new Element("response").addContent(result));
    }

    @Override
    public String getToken() {
        return token;
    }
}
