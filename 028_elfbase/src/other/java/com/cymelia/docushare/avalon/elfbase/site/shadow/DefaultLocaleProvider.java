/*
 * Supplies the site default Locale from /site/locale, with "en" as the lookup's fallback. Unlike
 * the sibling providers, it parses the configuration once in its constructor, so later edits to
 * the file are not seen.
 */
package com.cymelia.docushare.avalon.elfbase.site.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Locale;

import org.jdom.Document;

@Singleton
public class DefaultLocaleProvider extends BaseConfigurationProvider<Locale> implements Provider<Locale> {
  private final String DEFAULT_LOCALE_XPATH = "/site/locale";

  Document config;

  @Inject  
  public DefaultLocaleProvider() {
    config = getConfig();
	}

  @Override
  public Locale get() {
    return new Locale(JDOMUtil.ref(config, DEFAULT_LOCALE_XPATH, "en"));
  }
}
