/*
 * Supplies the context base as the text of /site/root in the site configuration, passing an empty
 * string as the lookup's fallback and rereading the file on every get() call.
 */
package com.cymelia.docushare.avalon.elfbase.site.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;

@Singleton
public class ServerContextBaseProvider extends BaseConfigurationProvider<String> implements Provider<String> {
  private final String ROOT_XPATH = "/site/root";
  
  @Inject
  public ServerContextBaseProvider() {
	}

  @Override
  public String get() {
    
    Document config = getConfig();

    return JDOMUtil.ref(config, ROOT_XPATH, "");
  }
}
