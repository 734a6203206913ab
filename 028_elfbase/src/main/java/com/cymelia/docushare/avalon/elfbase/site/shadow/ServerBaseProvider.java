package com.cymelia.docushare.avalon.elfbase.site.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;

@Singleton
public class ServerBaseProvider extends BaseConfigurationProvider<String> implements Provider<String> {
  private final String SERVER_NAME_XPATH = "/site/host";
  private final String SCHEME_XPATH = "/site/scheme";
  private final String PORT_XPATH = "/site/port";
  
  @Inject
  public ServerBaseProvider() {
	}

  @Override
  public String get() {
 
    // The file is parsed again on every call, so config edits are picked up without a restart.
    Document config = getConfig();

    String serverName = JDOMUtil.ref(config, SERVER_NAME_XPATH, "");
    String scheme = JDOMUtil.ref(config, SCHEME_XPATH, "");
    String port = JDOMUtil.ref(config, PORT_XPATH, "");

    StringBuffer baseURIBuf = new StringBuffer();
    
    baseURIBuf.append(scheme);
    baseURIBuf.append("://");
    baseURIBuf.append(serverName);
    
    // Only append the port when it is not the scheme's default
    if (!("80".equals(port) && "http".equalsIgnoreCase(scheme)) &&
          !("443".equals(port) && "https".equalsIgnoreCase(scheme))) {
      baseURIBuf.append(":");
      baseURIBuf.append(port);
    }

    return baseURIBuf.toString();
  }
}
