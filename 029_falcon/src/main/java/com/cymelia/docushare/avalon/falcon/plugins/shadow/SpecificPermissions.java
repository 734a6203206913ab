/*
 * Holds one mutable flag that starts as true. Guice's singleton scope shares it, so a value set by
 * one request is seen by later ones.
 */
package com.cymelia.docushare.avalon.falcon.plugins.shadow;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class SpecificPermissions {
  private boolean useSpecificPermissions = true;

  @Inject
  SpecificPermissions() {
  }

  public boolean getUseSpecificPermissions() {
    return useSpecificPermissions;
  }

  public void setUseSpecificPermissions(boolean useSpecificPermissions) {
    this.useSpecificPermissions = useSpecificPermissions;
  }
}
