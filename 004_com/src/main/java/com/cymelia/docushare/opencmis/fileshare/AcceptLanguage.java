/*
 * Returns the request's Accept-Language header, falling back to "en" when the request is null or
 * the header is missing or empty.
 */
package com.cymelia.docushare.opencmis.fileshare;

import javax.servlet.http.HttpServletRequest;

public class AcceptLanguage
{
	public static String getFromServletRequest(HttpServletRequest req)
	{
		String acceptLanguage = "en";
		if (req != null)
		{
			String value = req.getHeader("Accept-Language");
			if (value != null && value.length() > 0)
				acceptLanguage = value;
		}
		return acceptLanguage;
	}
}
