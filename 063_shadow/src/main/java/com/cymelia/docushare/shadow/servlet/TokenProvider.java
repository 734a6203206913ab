/*
 * Keeps a name-to-token table for client services as a JDOM document of service elements, each
 * with a name attribute and a token child. The table is loaded from ConfigUtil when the singleton
 * is built. getClientToken returns the stored token, or creates, stores and persists a new one.
 * getName does the reverse lookup, and list copies every pair. Every public method locks the
 * instance, so lookups and the append-then-write in getClientToken never interleave on the shared
 * document.
 */
package com.cymelia.docushare.shadow.servlet;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

@Singleton
public class TokenProvider {
    private final int TOKEN_KVSERVICE_SIZE = 48;
    private final String XPATH_TOKEN = "/services/service[@name=%s]/token";
    private final String XPATH_TOKEN_NAME = "/services/service[token=%s]/@name";

    /**
     * This runs before the constructor body, which swaps a null result for an empty services root
     * so that XPath lookups and appends always have a document to work on.
     */
    private Document serviceTokens = ConfigUtil.getInstance().getServiceTokens();
    @Inject
    TokenStringGenerator tokenStringGenerator;

    @Inject
    public TokenProvider() {
        if (serviceTokens == null) {
            serviceTokens = new Document();
            serviceTokens.setRootElement(new Element("services"));
        }

    }

    public synchronized String getClientToken(String name) {
        String token = getToken(name);
        if (token == null) {
            try {
                // Only a name with no stored token reaches here. The new 48-character token is
                // appended and the whole document is written back, and any exception on the way
                // makes the method return null.
                token = tokenStringGenerator.generateToken(TOKEN_KVSERVICE_SIZE);
                Element service = new Element("service");
                service.setAttribute("name", name);
                service.addContent(new Element("token").addContent(token));
                serviceTokens.getRootElement().addContent(service);
                ConfigUtil.getInstance().writeServiceTokens(serviceTokens);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return token;
    }

    public synchronized String getName(String token) {
        return JDOMUtil.selectAttributeValue(serviceTokens, String.format(XPATH_TOKEN_NAME, xpathLiteral(token)), null);
    }

    public synchronized Map<String, String> list() {
        Map<String, String> toks = new HashMap<String, String>();
        List<Element> services = JDOMUtil.getElementChildren(serviceTokens.getRootElement());
        for (Element service : services) {
            // If a name repeats, the map keeps the token of the last matching service element,
            // because HashMap.put overwrites.
            toks.put(service.getAttributeValue("name"), service.getChildText("token"));
        }
        return toks;
    }

    private String getToken(String name) {
        Element e = JDOMUtil.selectElement(serviceTokens, String.format(XPATH_TOKEN, xpathLiteral(name)));
        if (e != null) {
            return e.getText();
        }
        return null;
    }

    /**
     * Quotes a value as an XPath string literal so it cannot alter the expression.
     */
    private static String xpathLiteral(String value) {
        // A null value becomes the text null. Text with no apostrophe is wrapped in single quotes,
        // and text with an apostrophe but no double quote is wrapped in double quotes. Text with
        // both, such as a'b"c, becomes concat('a',"'",'b"c'), with each apostrophe split out as
        // its own double-quoted piece.
        String text = String.valueOf(value);
        if (text.indexOf('\'') < 0) {
            return "'" + text + "'";
        }
        if (text.indexOf('"') < 0) {
            return "\"" + text + "\"";
        }
        return "concat('" + text.replace("'", "',\"'\",'") + "')";
    }

    private String digest(String string) {
        try {
            // The JCA name SHA selects SHA-1, so the result is 40 hex characters, and the checked
            // exceptions are rethrown unchecked.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(string.getBytes("UTF-8"));
            byte[] bytes = md.digest();

            StringBuilder result = new StringBuilder();
            for (int i = 0; i < bytes.length; ++i) {
                // Two hex digits per byte, so a byte like 0x0A adds "0a".
                result.append(String.format("%02x", 0xFF & bytes[i]));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
