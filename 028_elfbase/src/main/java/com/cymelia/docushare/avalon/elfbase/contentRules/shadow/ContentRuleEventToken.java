package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.elfbase.oauth.shadow.OAuthCommand;
import com.cymelia.docushare.shadow.events.EventExecutionToken;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Issues the access token under which a content rule runs for the signed-in user. Events raised
 * on behalf of a user carry it as eventData/accessTokens/accessToken[@listener='contentRule'],
 * and ContentRuleTask runs the rule with it; a content rule can also store it in
 * ContentRuleExecution/actionExecution.
 */
public class ContentRuleEventToken implements EventExecutionToken {
    public static final String LISTENER = "contentRule";

    /**
     * Services are listed by the class name of ContentRuleService.
     */
    private static final String CONTENT_RULE_SERVICE = ContentRuleService.class.getName();
    private static final String CREATE_ACCESS_TOKEN = "createAccessToken";

    private final Provider<UserHandleProvider> userHandleProvider;
    private final KVServiceProcessor kvServiceProcessor;

    @Inject
    public ContentRuleEventToken(Provider<UserHandleProvider> userHandleProvider, KVServiceProcessor kvServiceProcessor) {
        this.userHandleProvider = userHandleProvider;
        this.kvServiceProcessor = kvServiceProcessor;
    }

    /**
     * A token is only issued for events raised on behalf of a signed-in user, where content rules
     * run and the OAuth service that issues the token is loaded.
     */
    @Override
    public boolean requireToken(String eventName) {
        // All three conditions must hold. A false result means no token is asked for this event.
        return userHandleProvider.get().get() != null
                && kvServiceProcessor.listServices().contains(CONTENT_RULE_SERVICE)
                && kvServiceProcessor.listServices().contains(OAuthCommand.OAUTH_SERVICE);
    }

    /**
     * Asks the OAuth service for an (encrypted) access token owned by the signed-in user.
     */
    @Override
    public String getToken() throws Exception {
        String userHandle = userHandleProvider.get().get();
        // With no signed-in user it returns null and does not call the OAuth service.
        if (userHandle == null) {
            return null;
        }
        Element eRequest = new Element("request");
        eRequest.addContent(new Element("command").addContent(CREATE_ACCESS_TOKEN));
        eRequest.addContent(new Element("data").addContent(new Element("owner").addContent(userHandle)));
        Document response = kvServiceProcessor.runCommand(OAuthCommand.OAUTH_SERVICE, new Document(eRequest));
        // The OAuth response is rooted at "Response" with a capital R. A response without a token
        // gives null.
        return JDOMUtil.ref(response, "/Response/" + CREATE_ACCESS_TOKEN + "/token", null);
    }

    @Override
    public String getListenerIdentifier() {
        return LISTENER;
    }

    /**
     * Get the token properties of a content rule, with the tokens replaced by their owners, keyed
     * by "mixin/property".
     *
     * @param handle the content rule
     * @return map of property names to values
     * @throws Exception when the content rule service cannot answer
     */
    public Map<String, String> getTokenPropertiesWithTokenOwnerHandles(String handle) throws Exception {
        Element eRequest = new Element("request");
        eRequest.addContent(new Element("command").addContent(ContentRuleCommand.GET_TOKEN_PROPERTIES_WITH_OWNER));
        eRequest.addContent(new Element("data").addContent(new Element("handle").setText(handle)));

        Document doc = kvServiceProcessor.runCommand(CONTENT_RULE_SERVICE, new Document(eRequest));
        // Matches the response/<command> element built by ContentRuleCommand.
        Element result = JDOMUtil.selectElement(doc, "/response/" + ContentRuleCommand.GET_TOKEN_PROPERTIES_WITH_OWNER);
        if (result == null) {
            throw new Exception("The content rule service gave no token properties for " + handle);
        }
        Map<String, String> properties = new HashMap<String, String>();
        // Each property of each mixin gives one entry, e.g.
        // com.cymelia.xcm.elf.ContentRuleExecution/actionExecution mapped to the owner's handle. A
        // repeated key keeps the last value, and an empty result gives an empty map.
        for (Element eMixin : (List<Element>) result.getChildren()) {
            for (Element eProperty : (List<Element>) eMixin.getChildren()) {
                properties.put(eMixin.getName() + "/" + eProperty.getName(), eProperty.getText());
            }
        }
        return properties;
    }
}
