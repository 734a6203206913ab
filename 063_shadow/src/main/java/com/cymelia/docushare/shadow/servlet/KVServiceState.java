package com.cymelia.docushare.shadow.servlet;

/**
 * State of one Kolvir service as tracked by {@link KVServiceProcessor}. The description is the
 * text that the service list (/elf/services, attribute state) reports and that its readers
 * compare against, for example "running" or "notLicensed".
 */
public enum KVServiceState {
  /** Started and running. */
  running("running"),
  /** Failed to start, or stopped by an uncaught error. */
  error("error"),
  /** No configuration was found, so the service was not started. */
  noConfig("noConfig"),
  /** The license does not select this service, so it was not started. */
  notLicensed("notLicensed"),
  /** Configured (or stopped) but not started. */
  configured("configured");

  private final String description;

  private KVServiceState(String description) {
    this.description = description;
  }

  /**
   * This text is what the service list reports and what its readers compare against, so renaming a
   * constant must leave its description as it is.
   */
  public String getDescription() {
    return description;
  }
}
