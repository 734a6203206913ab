package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.monitor.DSService;

import java.rmi.RMISecurityManager;

import org.apache.log4j.BasicConfigurator;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * This class implements the SearchServer service.
 */

public class IndexService {

  private static boolean initialized = false;

  static DSLogger cat = DSLogger.getInstance(IndexService.class);

  /**
   * Initialize the IndexService
   *
   * @throws DSException on error
   */
  public static void init() throws DSException {
    init(false);
  }

  /**
   * Initialize the IndexService
   *
   * @param start if true, initialize the index server with an admin credential
   *              before binding it
   * @throws DSException on error
   */
  public static void init(boolean start) throws DSException {
    System.out.println("IndexService init called...");
    // Repeat calls return at once. The flag is set only after all three exports succeed, so a
    // failed init may be retried.
    if (initialized) {
      return;
    }

    // Each first call adds a console appender to log4j. Calling configure again would duplicate
    // log output, so it must stay behind the initialized check.
    BasicConfigurator.configure();
    cat.setPriority(DSPriority.DEBUG);

    try {
      // The security manager is replaced unconditionally. The null check below therefore always
      // finds one already installed.
      System.setSecurityManager(new RMISecurityManager());

      if (System.getSecurityManager() == null) {
        System.setSecurityManager(new RMISecurityManager());
      }

      // Initializing the config locator
      ConfigLocatorFactory.createServiceLocator(System.getProperties());

      // Obtained before the optional start step, so the same server instance is both initialized
      // and exported.
      IndexServerImpl vserver = IndexServerImpl.getServer();

      cat.debug("IndexService: start = " + start);
      if (start) {
        // Getting the Credential and Session objects
        // These variables are only needed for initialize. We don't need them
        // after...

        String rmiName = DSConnect.lookup("DSServer", ServiceLocator.OPS);
        cat.debug("rmiName = " + rmiName);
        DSFactorySpiImpl factory = new DSFactorySpiImpl();
        DSServer server = factory.createServer(rmiName);
        cat.debug("server = " + server);

        DSService svc = (DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
        // The credential is needed only to open the session for vserver.init(). It is also stored
        // as the admin credential before the session is closed.
        DSCredential cred = svc.getCredential("123");
        DSSession session = server.createSession(cred);

        // Without a session the server is never initialized or exported. The DSException thrown
        // here is caught below and rethrown wrapped with code 26.
        if (session == null) {
          cat.error("IndexService.init: Cannot get session.");
          throw
            new DSException(DSException.CANNOT_GET_SESSION,
                            "IndexService.init: Cannot get session.");
        }
        vserver.setAdminCredential(cred);

        cat.debug("IndexService calling init()...");
        vserver.init();
        session.close();
      }

      // This is the main part of init
      // Bind under all 3 possible names

      cat.debug("Binding this server under these names: >SearchServer< >0<");
      // The same object is exported under indices 0, 1 and 2. Lookups by any of these indices
      // reach this server.
      DSConnect.export("SearchServer", ServiceLocator.OPS, vserver);

      cat.debug("Binding this server under these names: >SearchServer< >1<");
      DSConnect.export("SearchServer", ServiceLocator.DSSERVICE, vserver);

      cat.debug("Binding this server under these names: >SearchServer< >2<");
      DSConnect.export("SearchServer", ServiceLocator.CONFIG, vserver);

      initialized = true;

      cat.debug("IndexService bound in registry");
    } catch (Exception e) {
      cat.error("IndexService.init: Exception: " + e.getMessage());
      throw new DSException(DSException.CAUGHT_EXCEPTION,
                            "IndexService.init: Exception: ",
                            e);
    }
  }

  /**
   * This is the main entry point. It starts the service.
   *
   * @param args command line arguments
   */
  public static void main(String[] args) {
    System.out.println("IndexService.main called...\n");
    boolean start = false;
    String domain = null;
    String name = null;
    String password = null;
    // Only an exact first argument of "start" triggers initialization with credentials. Any other
    // argument, or none, just exports the server.
    if ((args.length > 0) && args[0].equals("start")) {
      start = true;
    }
    try {
      init(start);
    } catch (Exception e) {
      cat.error("IndexService: Caught Exception: " + e.getMessage());
    }
  }
}
