/*
 * Loads a NotificationFactorySpi once, at class initialisation, from the class named by the
 * docushare.notification.factory system property or else the built-in default, and routes
 * createServer through it. setFactorySpi can replace it at any time. isLoggable filters log
 * priorities against NotificationLoggingConstants.LogPriority.
 */
package com.cymelia.docushare.notification;

import com.cymelia.docushare.impl.util.DSPriority;

/**
 * The factory class for the Notification client.
 */
public final class NotificationFactory 
{
  public interface NotificationFactorySpi
  {
    NotificationServer createServer (String hostname)
    throws NotificationException;
  }

  private static NotificationFactorySpi factorySpi = null;
  
  private static final String factoryKey = 
    "docushare.notification.factory";
  private static final String defaultFactory = 
    "com.cymelia.docushare.notification.impl.NotificationFactorySpiImpl";
  
  static
  {
    try
    {
      String className = 
        System.getProperty(factoryKey, 
                           defaultFactory);
      
      Class factCls = Class.forName(className);
      factorySpi = (NotificationFactorySpi)factCls.newInstance();
    }
    catch (Throwable ex)
    {
      // no factory available; createServer will fail
    }
  }
    
  public static boolean isLoggable(DSPriority p)
  {
    // With LogPriority INFO (its initial value), DEBUG and TRACE give false; with TRACE only DEBUG
    // does; any other setting, or any other p, gives true.
    if (NotificationLoggingConstants.LogPriority.equals(DSPriority.TRACE) &&
      p.equals(DSPriority.DEBUG))
      return false;
    else if (NotificationLoggingConstants.LogPriority.equals(DSPriority.INFO) &&
      (p.equals(DSPriority.DEBUG) ||
       p.equals(DSPriority.TRACE)))
      return false;
    else
      return true;
  }

  public static NotificationServer createServer(String hostname)
    throws NotificationException
  {
    if (factorySpi == null)
    {
      // Error code 17 is raised whenever the static loading failed and no spi has been set since.
      throw new NotificationException(17, 
                                      "No notification factory spi");
    }
    
    return factorySpi.createServer(hostname);
  }
  
  public static NotificationFactorySpi getFactorySpi()
  {
    return factorySpi;
  }
  
  public static void setFactorySpi(NotificationFactorySpi _factorySpi)
  {
    if (_factorySpi == null) throw new NullPointerException();
    factorySpi = _factorySpi;
  }
}
