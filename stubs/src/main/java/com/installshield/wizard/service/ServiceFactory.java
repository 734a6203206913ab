package com.installshield.wizard.service;

/**
 * Stand-in for the InstallShield wizard API: tells which implementation serves a service.
 */
public class ServiceFactory {

  private ServiceFactory() {
  }

  /** The class name of the implementation of the service. */
  public static String getCurrentImplementorType(Object service) {
    return service == null ? null : service.getClass().getName();
  }
}
