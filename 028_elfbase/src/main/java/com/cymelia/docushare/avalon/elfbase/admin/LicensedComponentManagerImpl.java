/*
 * Config manager that turns the src attribute of its configuration element into a URI; a malformed
 * value is rethrown as an unchecked WebSystemException wrapping the URISyntaxException.
 */
package com.cymelia.docushare.avalon.elfbase.admin;

import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.error.WebSystemException;

import java.net.URI;
import java.net.URISyntaxException;

public class LicensedComponentManagerImpl extends BaseConfigManager implements
    LicensedComponentManager {
  private static final String SRC = "src";

  @Override
  public URI getDescriptorURI() {
    try {
      return new URI(this.getElement().getAttributeValue(SRC));
    } catch (URISyntaxException e) {
      throw new WebSystemException(e);
    }
  }

}
