/*
 * Checks a user's password by sending a validateUser LDAPCommand with the handle and password to
 * the directory key-value service through the injected KVServiceProcessor, then reading a boolean
 * out of the reply's data/result element.
 */
package com.cymelia.docushare.avalon.falcon.ldap.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Handlers facility calls to shadow method to verify ldap user password
 */
public class PasswordVerifier {

    private final KVServiceProcessor kvServiceProcessor;
    /**
     * Service name that every command from this class is routed to through runCommand.
     */
    private final String LDAP_SERVICE = "com.cymelia.falcon.directory.service.KVServiceImpl";
    
    @Inject
    public PasswordVerifier(final KVServiceProcessor kvServiceProcessor)
    {
        this.kvServiceProcessor = kvServiceProcessor;
    }
    
    public boolean validateUser(String userHandle, String password)
    {
        // Build Element
        Element eLDAPCommand = new Element("LDAPCommand");
        eLDAPCommand.setAttribute("name", "validateUser");

        eLDAPCommand.addContent(new Element("userHandle").addContent(userHandle));
        eLDAPCommand.addContent(new Element("password").addContent(password));

        Document resultDoc = kvServiceProcessor.runCommand(LDAP_SERVICE, new Document(eLDAPCommand));

        // Extract result
        String resultPath = "data/result";
        Element resultElement = JDOMUtil.selectElement(resultDoc, resultPath);
        
        // A reply with no data/result counts as a failed check, not an error; otherwise the
        // trimmed text is compared ignoring case, so " TRUE " passes while "yes" or empty text
        // gives false.
        if (null == resultElement)
        {
            return false;
        }
        else
        {
            // return value of result element
            return (resultElement.getTextTrim().equalsIgnoreCase("true"));
        }
    }

}
