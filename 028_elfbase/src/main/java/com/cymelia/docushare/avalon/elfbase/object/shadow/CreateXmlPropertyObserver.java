/*
 * Before-create observer that validates XML-typed properties through the inherited validation
 * logic. The request's object class, when present, selects the class-aware variant.
 */
package com.cymelia.docushare.avalon.elfbase.object.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.jdom.RNCSchemaValidator;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;

public class CreateXmlPropertyObserver extends XmlPropertyObserver implements BeforeCreateObserver {

    private final String XPATH_REQUEST_CLASS_NAME = "/request/objects/object/@class";

    @Inject
    CreateXmlPropertyObserver(ShadowAccess shadowAccess, RNCSchemaValidator validator, Provider<MessageFileUtil> messageFileUtilProvider) {
        super(shadowAccess, validator, messageFileUtilProvider);
    }

    public String getXPathFilter() {
        return super.getXPathFilter();
    }

    public ObserverResults notify(Document doc) {
        // A null default marks a request whose object carries no class attribute, which then falls
        // back to the one-argument validate.
        String className = JDOMUtil.selectAttributeValue(doc, XPATH_REQUEST_CLASS_NAME, null);
        if (className == null) {
            return validate(doc);
        } else {
            return validate(doc, className);
        }
    }
}
