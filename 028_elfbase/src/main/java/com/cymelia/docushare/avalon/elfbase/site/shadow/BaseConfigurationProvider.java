/*
 * Base for Guice providers whose values come from the site configuration: a subclass implements
 * get() and calls getConfig(), which locates amber.xml in the configuration directory and parses
 * it into a JDOM document, rethrowing parse or I/O failures as WebSystemException.
 */
package com.cymelia.docushare.avalon.elfbase.site.shadow;

import com.google.inject.Provider;
import com.cymelia.docushare.amber.base.PlatformConstants;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;

public abstract class BaseConfigurationProvider<T> implements Provider<T> {
  private static final String CONFIG_FILE = "amber.xml";
    
  @Override
  public abstract T get();
  
  /**
   * @return the parsed site configuration
   */
  protected Document getConfig() {
    
    try {
      // Pick up the config dir from the install dir if it is set
      String installDir = System.getProperty(PlatformConstants.FALCON_HOME_KEY);
      // An unset or empty install-dir property leaves CONFIG_DIR used on its own; otherwise it is
      // prefixed by the install dir.
      String configDir = (!((installDir == null) || (installDir.isEmpty()))) 
                          ? installDir + File.separator + PlatformConstants.CONFIG_DIR
                          : PlatformConstants.CONFIG_DIR;
      
      File config = new File(configDir + File.separator + CONFIG_FILE);
      
      return JDOMUtil.jdomParse(config);
      
    } catch (JDOMException | IOException e) {
      throw new WebSystemException(e);
    }
  }
}
