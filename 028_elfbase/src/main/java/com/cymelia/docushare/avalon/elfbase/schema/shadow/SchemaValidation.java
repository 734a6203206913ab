/*
 * Validates a schema document against a RELAX NG compact grammar and returns the same document
 * when it passes. The grammar comes from the rnc attribute of the root classes element, or a
 * default elfbase grammar when that attribute is absent. A document that fails raises a
 * WebUserException with the localized invalidSchema message, and a malformed grammar URI raises a
 * WebSystemException.
 */
package com.cymelia.docushare.avalon.elfbase.schema.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.jdom.RNCSchemaValidator;
import com.cymelia.docushare.shadow.platform.ClassesRNCValidation;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.jdom.Document;

public class SchemaValidation implements ClassesRNCValidation {

    private final static String MESSAGE_FILE = "messages.xml";
    private final static String MESSAGE_PATH = "elfbase/schema";

    private final RNCSchemaValidator rncValidator;
    private final MessageFileUtil messageFileUtil;

    @Inject
    public SchemaValidation(RNCSchemaValidator rncValidator, MessageFileUtil messageFileUtil) {
        this.rncValidator = rncValidator;
        this.messageFileUtil = messageFileUtil;
    }

    @Override
    public Document validate(Document schema) {
        try {
            // Lets a document name its own grammar through /classes/@rnc. Without that attribute,
            // the default shadow: URI is used.
            String rnc = JDOMUtil.ref(schema, "/classes/@rnc", "shadow:/asset/elfbase.schema/rnc/schemaStart.rnc");
            if (rncValidator.validate(schema, new URI(rnc))) {
                return schema;
            } else {
                // The message is read under the invalidSchema key, using MESSAGE_PATH and
                // MESSAGE_FILE.
                throw new WebUserException(messageFileUtil.getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "invalidSchema"));
            }
        } catch (URISyntaxException e) {
            throw new WebSystemException(e);
        }
    }

}
