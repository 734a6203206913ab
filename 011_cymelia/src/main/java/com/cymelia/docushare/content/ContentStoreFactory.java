package com.cymelia.docushare.content;

import com.cymelia.docushare.impl.server.BackendServerImpl;

/**
 * Responsible for returning content store objects that implement
 * the ContentStore interface.
 */
public final class ContentStoreFactory
{

  //--------------------
  // Constants
  //--------------------

  private static ContentStoreFactorySpi factorySpi = null;

  /**
   * A system property with this name can name another factory class; without it the default class
   * below is used.
   */
  private static final String  factoryKey = "docushare.content.factory";
  private static final String defaultFactory = "com.cymelia.docushare.content.impl.ContentStoreFactorySpiImpl";

  //-----------------------------------
  // Static blocks
  //-----------------------------------

  static
  {
    try
    {
      String className = System.getProperty(factoryKey, defaultFactory);
      // Any failure while loading the factory is swallowed, so factorySpi stays null and
      // getContentStore reports it later with code 17.
      factorySpi = (ContentStoreFactorySpi)Class.forName(className).newInstance();
    }
    catch(Throwable ex)
    {
      // Ignore. If there's a problem, it'll show up when we try to
      // get the spi.
    }
  }

 //-----------------------------------
 // Static Methods
 //-----------------------------------

  /**
   * Return a content store impl bound to this server. If no such 
   * store exists, create one and return the new store.
   */
 public static ContentStore getContentStore(BackendServerImpl bserver)
    throws ContentStoreException
 {
   // Null only when the static loading failed and setFactorySpi was never called.
   if(factorySpi == null)
   {
    throw new ContentStoreException(17, "No factory spi");
   }
   return factorySpi.getContentStore(bserver);
 }

  /**
   * Get the content store impl spi object.
   */
  public static ContentStoreFactorySpi getFactorySpi()
  {
   return factorySpi;
  }

  /**
   * Set the content store impl spi object.
   */
  public static void setFactorySpi(ContentStoreFactorySpi _factorySpi)
  {
    // Refusing null keeps getContentStore from reporting "No factory spi" after a factory has been
    // set.
    if(_factorySpi == null)
    {
        throw new NullPointerException();
    }
    // Replaces the factory for every later caller, because the field is static.
    ContentStoreFactory.factorySpi = _factorySpi;
  }

//================================================
// INNER-CLASSES
//================================================

/**
* Factory for ContentStore
* Here, we provide for a plug-in approach to implementing the 
* physical content store of DocuShare.
*/
public static interface ContentStoreFactorySpi
{
  //----------------------------------------
  //Methods
  //----------------------------------------

  /**
   * Return the content store object bound to this server. Throw
   * an exception if the store cannot be available.
   */
  public ContentStore getContentStore(BackendServerImpl bserver)
    throws ContentStoreException;

}//ContentStoreFactorySpi

}//ContentStoreFactory
