package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.session.WithShadowSession;
import com.cymelia.docushare.util.JDOMUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Asks the OAuth service, through the shadow OAuth command resource and under the content rule
 * service's own token, to turn a stored (encrypted) access token back into a token that a content
 * rule can run with.
 */
public class OAuthShadowAccess extends WithShadowSession {
    /**
     * Logs under the ContentRuleService logger name, so these errors appear with the content rule
     * service's log output.
     */
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.elfbase.contentRules.shadow.ContentRuleService");

    private static final String DECRYPT_TOKEN = "decryptToken";
    private static final String COMMAND_RESOURCE_FORMAT = "/elf/oauth/command/%s";
    private static final String RESPONSE_TOKEN_FORMAT = "/Response/%s/token";

    private final String token;
    /**
     * This is a field because body() takes no arguments. decryptToken is synchronized so that two
     * callers cannot overwrite it between setting it and execute().
     */
    private String encryptedToken;

    @Inject
    public OAuthShadowAccess(@Assisted("token") String token) {
        this.token = token;
    }

    /**
     * @return the decrypted token, or null when the OAuth service cannot decrypt it
     */
    public synchronized String decryptToken(String encryptedToken) {
        this.encryptedToken = encryptedToken;
        try {
            // Every exception, including one thrown in body(), is logged and turned into null.
            // Callers never see an exception.
            return (String) execute();
        } catch (Exception e) {
            logger.error("Unable to decrypt an access token", e);
            return null;
        }
    }

    @Override
    public Object body() throws Exception {
        Element request = new Element("request");
        // The request sent is <request><data><token>encrypted</token></data></request>.
        request.addContent(new Element("data").addContent(new Element("token").addContent(encryptedToken)));
        // Posts to /elf/oauth/command/decryptToken. The decrypted value is read at
        // /Response/decryptToken/token in the reply.
        Document response = getShadowAccess().post(String.format(COMMAND_RESOURCE_FORMAT, DECRYPT_TOKEN), new Document(request));
        return JDOMUtil.ref(response, String.format(RESPONSE_TOKEN_FORMAT, DECRYPT_TOKEN), null);
    }

    @Override
    public String getToken() {
        return token;
    }
}
