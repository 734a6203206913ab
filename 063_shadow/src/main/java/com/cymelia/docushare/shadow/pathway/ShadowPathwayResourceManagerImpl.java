/*
 * Concrete /shadow pathway manager that adds getDocumentationURL to the inherited configuration
 * queries. It resolves wadldoc/@src against the base directory like getPathwayDocumentationURL,
 * but throws WebSystemException when the element or attribute is missing rather than returning
 * null.
 */
package com.cymelia.docushare.shadow.pathway;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;

import java.net.MalformedURLException;
import java.net.URL;

import org.jdom.Element;

public class ShadowPathwayResourceManagerImpl extends AbstractPathwayResourceManager implements ShadowPathwayManager {
	
	private URL url = null;

	@Inject
	ShadowPathwayResourceManagerImpl(){
	}
	
	@Override
	public URL getDocumentationURL() {
		if (url==null) {
			try {
				Element wadl = getElement().getChild(PathwayConstants.WADL_DESCRIPTION);
				if (wadl==null) {
					throw new WebSystemException("Undocumented Pathway " + getBaseDir());
				}
				String src = wadl.getAttributeValue(PathwayConstants.SRC);
				if (src==null) {
					throw new WebSystemException("Undocumented Pathway " + getBaseDir());
				}
				// src is resolved relative to getBaseDir(), so an absolute URL in src replaces the
				// base entirely.
				return new URL(getBaseDir(), src);
			} catch (MalformedURLException e) {
				throw new WebSystemException("ShadowPathwayResourceManagerImpl.getWadlDescription", e);
			}
		} else {
			return url;
		}
	}
	
}
