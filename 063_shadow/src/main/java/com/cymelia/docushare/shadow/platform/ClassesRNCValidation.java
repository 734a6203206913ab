/*
 * Contract that takes a classes Document and returns a Document.
 */
package com.cymelia.docushare.shadow.platform;

import org.jdom.Document;

public interface ClassesRNCValidation {

	Document validate(Document classesDocument);

}
