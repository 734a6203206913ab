/*
 * Implemented through the assisted factory binding in ProtocolsModule; ShadowHandler calls it for
 * each URL it opens.
 */
package com.cymelia.docushare.shadow.protocols;

import java.net.URL;

public interface ShadowURLConnectionFactory {
	public ShadowURLConnection create(URL u);
}
