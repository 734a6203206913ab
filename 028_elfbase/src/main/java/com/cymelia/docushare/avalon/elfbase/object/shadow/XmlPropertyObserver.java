/*
 * Decides which requests carry XML-typed object properties and checks those values against their
 * RELAX NG compact schemas. getXPathFilter reads the class schema and builds one XPath expression
 * that is true only when a request holds at least one such property. The validate overloads read
 * either the whole schema or one class's schema and run the same per-property check. Both paths
 * find properties with XPATH_XML_PROPERTIES and locate them in the request with
 * XPATH_REQUEST_PROPERTY, so the two templates must stay in step.
 */
package com.cymelia.docushare.avalon.elfbase.object.shadow;

import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.jdom.RNCSchemaValidator;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class XmlPropertyObserver {
    /**
     * Matches property elements of a class or mixin whose type is dstype='xml' and has an rnc
     * schema with a non-empty src; the parent's name attribute is the class or mixin name used
     * below.
     */
    private final String XPATH_XML_PROPERTIES = "/classes/*[local-name()='class' or local-name()='mixin']/property[type[@dstype='xml']/schema[@type='rnc']/@src!='']";
    /**
     * Filled as (owner name, owner name, property name): the owner element in the request may be
     * named directly or through a prefix whose text is the owner name followed by '/', and the
     * property is its child of that name.
     */
    private final String XPATH_REQUEST_PROPERTY = "/request/objects/object/*[local-name()= '%s' or local-name()=/request/prefixes/prefix[.='%s/']/@name ]/%s";

    private final String URL_SCHEMA = "/elf/schema/classes";
    private final String URL_CLASS_SCHEMA = "/elf/schema/class/%s";
    private final String URL_PROPERTY_RNC_RESOURCE = "/elf/property/schema/rnc/%s/%s";

    private final String MESSAGE_FILE = "messages.xml";
    private final String MESSAGE_PATH = "elfbase/object";

    private final ShadowAccess shadowAccess;
    private final Provider<MessageFileUtil> messageFileUtilProvider;
    private final RNCSchemaValidator validator;

    /**
     * Package-private and not annotated for injection, so instances come from code in this
     * package.
     */
    XmlPropertyObserver(ShadowAccess shadowAccess, RNCSchemaValidator validator,
            Provider<MessageFileUtil> messageFileUtilProvider) {
        this.shadowAccess = shadowAccess;
        this.validator = validator;
        this.messageFileUtilProvider = messageFileUtilProvider;
    }

    public String getXPathFilter() {
        try {
            Document schemaDoc = shadowAccess.get(URL_SCHEMA);
            StringBuilder stringBuilder = new StringBuilder();
            List<Element> properties = JDOMUtil.selectElements(schemaDoc, XPATH_XML_PROPERTIES);
            for (Element property : properties) {
                stringBuilder.append("count(");
                String mixinOrClassName = property.getParentElement().getAttributeValue("name");
                String propertyName = property.getAttributeValue("name");
                stringBuilder.append(String.format(XPATH_REQUEST_PROPERTY, mixinOrClassName, mixinOrClassName,
                        propertyName));
                stringBuilder.append(") +");

            }

            String tmpXpath = stringBuilder.toString();
            if (tmpXpath.length() > 0) {
                // Each term ends in ' +', so dropping the last character leaves a trailing space
                // before '>0'; for two properties A and B the result is 'count(A) +count(B) >0'.
                tmpXpath = tmpXpath.substring(0, tmpXpath.length() - 1);
                String xpath = tmpXpath + ">0";
                return xpath;
            } else {
                // No xml properties in schema return false.
                return "false()";
            }
        } catch (Exception e) {
            // On failure match every request so that validation still takes place.
            return "true()";
        }
    }

    public ObserverResults validate(Document requestDoc) {
        // The schema fetch sits outside the try in the private overload, so a failure there
        // propagates instead of becoming ERROR_BAD_DATA.
        Document schemaDoc = shadowAccess.get(URL_SCHEMA);
        return validate(requestDoc, schemaDoc);
    }

    public ObserverResults validate(Document requestDoc, String className) {
        Document schemaDoc = shadowAccess.get(String.format(URL_CLASS_SCHEMA, className));
        return validate(requestDoc, schemaDoc);
    }

    /**
     * Stops at the first invalid value; each non-empty value must hold exactly one root element,
     * which is validated against the resource shadow:/elf/property/schema/rnc/<owner>/<property>.
     * COMPLETED is returned only after every matching request element passes.
     */
    private ObserverResults validate(Document requestDoc, Document schemaDoc) {
        try {
            List<Element> properties = JDOMUtil.selectElements(schemaDoc, XPATH_XML_PROPERTIES);
            for (Element property : properties) {
                String mixinOrClassName = property.getParentElement().getAttributeValue("name");
                String propertyName = property.getAttributeValue("name");
                String xpath = String.format(XPATH_REQUEST_PROPERTY, mixinOrClassName, mixinOrClassName, propertyName);
                for (Element eProperty : JDOMUtil.selectElements(requestDoc, xpath)) {
                    Element propertyXML = null;
                    // An element with no child elements is treated as an empty value and not
                    // validated.
                    if (eProperty.getChildren().size() == 0)
                        continue;
                    if (eProperty.getChildren().size() > 1) {
                        // more than one root element is invalid
                        return new ObserverResults(ObserverResults.NotificationReturn.ERROR_BAD_DATA,
                                getErrorMessage(property.getChildText("label")));
                    } else {
                        propertyXML = (Element) eProperty.getChildren().get(0);
                    }
                    // do validation.
                    if (!validator.validate(propertyXML,
                            new URI("shadow", null, String.format(URL_PROPERTY_RNC_RESOURCE, mixinOrClassName,
                                    propertyName), null))) {
                        return new ObserverResults(ObserverResults.NotificationReturn.ERROR_BAD_DATA,
                                getErrorMessage(property.getChildText("label")));
                    }
                }
            }
            return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);

        } catch (Exception e) {
            // Any exception, including a URI syntax or XPath error, is reported as bad data; the
            // exception message takes the place of the property label in the text.
            return new ObserverResults(ObserverResults.NotificationReturn.ERROR_BAD_DATA,
                    getErrorMessage(e.getMessage()));
        }

    }

    /**
     * The MessageFileUtil is requested from the provider on each call; the argument fills the
     * propertyName slot of the invalidXMLProperty message.
     */
    private String getErrorMessage(String propertyName) {
        return messageFileUtilProvider.get().getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "invalidXMLProperty",
                Collections.singletonMap("propertyName", propertyName));
    }
}
