package com.cymelia.docushare.shadow.i18n;

import java.util.Locale;

/**
 * Determine the best match for HTTP Request Accept-Language header quality
 * values to a locale collection.
 */

public interface RequestLocaleParser
{
   /**
    * Locale Parser
    *
    * @param acceptLanguageHeader from HTTPRequest getHeader
    * @return matching locale if available otherwise default locale.
    */
   public Locale getLocale(String acceptLanguageHeader);

}
