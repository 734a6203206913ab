/*
 * Callback for configuration changes; listeners read the event's type string, of which "common" is
 * one value.
 */
package com.cymelia.docushare.authentication.impl;

import java.util.EventListener;

public interface ConfigChangeListener extends EventListener {

  public static final String CONFIG_TYPE_COMMON = "common";

  public void configChanged(ConfigChangeEvent oce);
}
