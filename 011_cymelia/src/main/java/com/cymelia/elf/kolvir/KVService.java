package com.cymelia.elf.kolvir;

import org.jdom.Document;

/**
 * Basic interface for a kolvir service.
 * <ul>
 * <li> process commands represented as XML with parameters </li>
 * <li> handle exceptions? </li>
 * <li> no response? </li>
 * <li> handle started and stop? </li>
 * <li>queries?</li>
 * </ul>
 * Should services know about traversable object graph?
 */
public interface KVService {
  /**
   * A set of modes the service can be operated in.
   */
  public static enum ServiceMode {
    /**
     * Operating modes a service can be placed in.
     */
    readOnly,
    readWrite,
    install,
    modifySchema,
    upgrade,
    shrinkWrap
  }

  /**
   * These commands are services known to KVService.
   * Not all services implement all commands.
   */
  public static enum Commands  {
    /**
     * Command names a service may receive through process; a service can reject those it does not
     * implement.
     */
    start,
    stop,
    changeMode,
    checkConfig,
    getConfigSchema,
    setConfig,
    updateConfig,
    diagnostics,
    diagnosticsReset,
    runCommand,
    changeLicense,
    getInitialConfig,
    getAdminForm,
    getInstallForm
  }

  /**
   * How to handle commands represented as XML.
   * @param element  Which command to run, with what attributes
   *            and parameters.
   * @return A Document representing the response to the command.
   */
  public Document process(Document element) throws KVException;
} // KVService
