package com.cymelia.docushare.shadow.protocols;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ResourceAccess;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.restlet.resource.ResourceException;

/**
 * <code>URLConnection</code> for the "shadow" URL scheme.
 *
 * Reads the stream of the resource at the URL's path through {@link ResourceAccess}.
 *
 */
public class ShadowURLConnection extends URLConnection
{
	private final ResourceAccess resourceAccess;

	@Inject
	protected ShadowURLConnection(@Assisted final URL u, final ResourceAccess resourceAccess)
	{
		super(u);
		this.resourceAccess = resourceAccess;
	}

	/* (non-Javadoc)
	 * @see java.net.URLConnection#connect()
	 */
	@Override
	public void connect() throws IOException
	{
		// intentionally blank
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		try
		{
			/*
			 * Get the representation via stuple.
			 */
			final Stuple stuple = resourceAccess.getStuple(getURL().getPath());
			// A null status is treated as success; only error statuses turn into exceptions.
			if(stuple.status != null && stuple.status.isError()) {
				throw new ResourceException(stuple.status, stuple.status.getThrowable());
			}
			// Only the URL path is used to look up the resource, so host, query and fragment are
			// ignored.
			return stuple.representation.getStream();
		}
		catch (ResourceException e)
		{
			// Wrapped in WebSystemException rather than rethrown as IOException, so URL callers
			// see it as an unchecked failure.
			throw new WebSystemException(e);
		}
	}
}
