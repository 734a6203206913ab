package com.cymelia.elf.kolvir.dbc.impl;

/**
 * Uncaught exception handler for the ConnectionPoolManager thread.
 * On catching an uncaught exception from a connection pool manager, it stops
 * that manager and starts a new one.
 */
class PoolManagerUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
  private DatabaseImpl parent = null;

  /**
   * create a new exception handler bound to a parent DatabaseImpl,
   * to be registered with a thread to catch uncaught exceptions thrown in it.
   * @param parent the DBC which has the connection pool manager this catches exceptions from
   */
  public PoolManagerUncaughtExceptionHandler(DatabaseImpl parent)
  {
    this.parent = parent;
  }

  /**
   * uncaughtException (exception from the pool manager thread)
   */
  @Override
  public void uncaughtException(Thread theThread, Throwable t)
  {
    // The handler is meant for ConnectionPoolManager threads; the cast below fails on any other
    // thread.
    System.out.println("PoolManagerUncaughtExceptionHandler: " +
        "Got this stack trace in the connection pool manager (" + 
        parent.connectionPoolManager + "), so I'm " +
        "starting a new one.  Expect bumps.");
    t.printStackTrace();
    ((ConnectionPoolManager)theThread).stopNow();
    // The new manager reuses the parent's command queue, so pending commands are picked up by the
    // replacement.
    parent.connectionPoolManager = new ConnectionPoolManager(parent, parent.poolManagerCommands);
    parent.connectionPoolManager.start();
    System.out.println("PoolManagerUncaughtExceptionHandler: " +
        "started a new pool manager: " + parent.connectionPoolManager);
  }

}
