/*
 * Finds the mime type for a file extension. It reads the site mime-type extension preferences
 * through shadow access and picks the value whose extension matches.
 */
package com.cymelia.docushare.avalon.falcon.icons.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.platform.MimeTypes;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;

/**
 * Implementation of the MimeTypes interface
 * @see MimeTypes
 */
public class MimeTypesImpl implements MimeTypes {

	private final Provider<ShadowAccess> shadowAccessProvider;
	
	private static final String VALUE_FORMAT_XPATH = "/preferences/mimeTypeExtensions/mimeTypeExtension[extension = '%s']/value";

    @Inject
	public MimeTypesImpl(Provider<ShadowAccess> shadowAccessProvider) {
		this.shadowAccessProvider = shadowAccessProvider;
	}

	@Override
	public String getTypeFromExtension(String extension) {
		Document allMimeTypes = shadowAccessProvider.get().get("/elf/preferences/elfbase.content/mimeTypeExtensions/site");
		// The preference document is fetched on every call. The extension goes into the XPath
		// literal as given, so "pdf" matches only an extension that is exactly pdf, since the
		// comparison is case-sensitive. No match returns null.
		return JDOMUtil.ref(allMimeTypes, String.format(VALUE_FORMAT_XPATH, extension), null);
	}

}
