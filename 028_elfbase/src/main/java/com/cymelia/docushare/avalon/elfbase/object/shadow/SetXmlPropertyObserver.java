/*
 * Hooks XML-property validation into property updates: as a BeforeSetPropertiesObserver it hands
 * each incoming request document to the inherited validate method and returns its ObserverResults,
 * keeping the parent's XPath filter.
 */
package com.cymelia.docushare.avalon.elfbase.object.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.jdom.RNCSchemaValidator;
import com.cymelia.docushare.shadow.resource.ShadowAccess;

import org.jdom.Document;

public class SetXmlPropertyObserver extends XmlPropertyObserver
		implements BeforeSetPropertiesObserver {

	@Inject
	SetXmlPropertyObserver(ShadowAccess shadowAccess, RNCSchemaValidator validator,
						   Provider<MessageFileUtil> messageFileUtilProvider){
		super(shadowAccess,validator,messageFileUtilProvider);
	}

	@Override
	public String getXPathFilter() {
		return super.getXPathFilter();
	}

	@Override
	public ObserverResults notify(Document requestDoc) {
		return validate(requestDoc);
	}
}
