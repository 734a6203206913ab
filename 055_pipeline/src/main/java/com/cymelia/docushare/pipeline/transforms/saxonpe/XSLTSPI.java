/*
 * Uses the transform URL itself as the stylesheet URI, ignoring the variables.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.SPI;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

class XSLTSPI extends SaxonPEXSLTSPI implements SPI {
	
	@Inject
	XSLTSPI() {
	}
	
	@Override protected URI getTransformURI(URL transformURL, Map<String, ?> transformVariables) {
		try {
			return transformURL.toURI();
		} catch (URISyntaxException e) {
			// A URL that is not a valid URI surfaces as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

}
