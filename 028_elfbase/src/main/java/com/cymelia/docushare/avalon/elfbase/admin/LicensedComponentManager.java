package com.cymelia.docushare.avalon.elfbase.admin;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import java.net.URI;

/**
 * Config manager for one licensed component, read from its configuration element.
 */
public interface LicensedComponentManager extends ConfigManager {

  /**
   * @return the URI of the component's descriptor.
   */
  URI getDescriptorURI();
}
