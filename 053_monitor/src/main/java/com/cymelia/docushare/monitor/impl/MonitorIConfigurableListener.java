package com.cymelia.docushare.monitor.impl;

/**
 * Told by MonitorIConfigurableImpl when the monitor configuration has been changed and saved.
 */
public interface MonitorIConfigurableListener {

  /**
   * mcConfig carries the settings as they now stand, so a listener can read what it needs from it.
   */
  void configChanged(MonitorConfig mcConfig);
}
