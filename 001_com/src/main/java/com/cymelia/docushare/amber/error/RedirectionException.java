package com.cymelia.docushare.amber.error;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Throw an exception which will redirect to a given URL.
 */
public class RedirectionException extends RuntimeException  {
	
	private String mUrl;
	
	/**
	 * Sends the redirect as soon as the exception is built, so building it already commits the
	 * response.
	 */
	public RedirectionException(String aUrl,HttpServletResponse aResponse) {
		super();
		try {
			mUrl = aUrl;
			aResponse.sendRedirect(mUrl);
		}catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	public String getRedirectedURL()
	{
		return mUrl;
	}
}
