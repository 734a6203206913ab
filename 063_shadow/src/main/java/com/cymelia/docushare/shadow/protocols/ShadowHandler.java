package com.cymelia.docushare.shadow.protocols;

import com.google.inject.Inject;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler for the "shadow" URL scheme.
 * This handler's single purpose is to instantiate a {@link ShadowURLConnection} object when called upon.
 *
 */
public class ShadowHandler extends URLStreamHandler
{
	private final ShadowURLConnectionFactory shadowURLConnectionFactory;

	@Inject
	public ShadowHandler(final ShadowURLConnectionFactory shadowURLConnectionFactory)
	{
		this.shadowURLConnectionFactory = shadowURLConnectionFactory;
	}

	/* (non-Javadoc)
	 * @see java.net.URLStreamHandler#openConnection(java.net.URL)
	 */
	@Override
	public URLConnection openConnection(final URL u) throws IOException
	{
		// No I/O happens here; the resource is read only when the input stream is requested.
		return shadowURLConnectionFactory.create(u);
	}
}
