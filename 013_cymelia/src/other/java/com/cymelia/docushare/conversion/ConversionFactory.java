package com.cymelia.docushare.conversion;

import java.util.Properties;

import org.apache.log4j.Category;

/**
 * ConversionFactory determines if conversion is supported in the current
 * environment and delegates requests to the spi.
 **/
public final class ConversionFactory {
  /**
   * The category's class object comes from loadClass once and is cached in conversionFactoryClass;
   * loading fails with NoClassDefFoundError instead of a checked exception.
   */
  private static Category cCategory = Category.getInstance(ConversionFactory.conversionFactoryClass == null ? ConversionFactory.conversionFactoryClass = loadClass("com.cymelia.docushare.conversion.ConversionFactory") : ConversionFactory.conversionFactoryClass);

  private static ConversionFactorySpi factorySpi = null;

  // The name of the system property used to identify the ConversionFactorySpi
  // to be installed.
  private static final String factoryKey =
    "com.cymelia.docushare.conversion.factory";

  private static final String defaultFactory =
    "com.cymelia.docushare.conversion.impl.ConversionFactorySpiImpl";

  static {
    // Stays null if anything below throws; createServer then fails with "No factory spi" until
    // setConversionFactorySpi installs one.
    factorySpi = null;

    try {
      cCategory.info("********** ConversionFactory.static: start");
      // The system property overrides the built-in default; the default is used when the property
      // is unset.
      String className = System.getProperty(factoryKey, defaultFactory);
      cCategory.info("********** ConversionFactory.static: className = "+className);
      if ( className == null ) {
        className = defaultFactory;
      }
      cCategory.info("********** ConversionFactory.static: className = "+className);
      // The class must have a public no-argument constructor and implement ConversionFactorySpi,
      // or the cast throws and the factory stays null.
      Object oTemp = (Object) Class.forName(className).newInstance();
      cCategory.info("********** ConversionFactory.static: got instance - time to cast");
      // This creates a second instance, which the next line replaces with the first one.
      factorySpi = (ConversionFactorySpi)Class.forName(className).newInstance();
      factorySpi = (ConversionFactorySpi) oTemp;
      cCategory.info("********** ConversionFactory.static: factorySpi = >"+factorySpi+"<");
      cCategory.info("********** ConversionFactory.static: end");
    }
    catch (Throwable ex) {
      // Every Throwable, including a missing class or a failed cast, is logged only at debug
      // level, so a failed setup is silent at info level.
      cCategory.debug("ConversionFactory.static: caught exception: "+ex.toString());
    }
  }

  /**
   * Create a conversion server.
   * @param host conversion server host.
   */
  public static ConversionServer createServer(String host)
    throws ConversionException {
      return createServer(host, null);
  }

  /**
   * Create a conversion server with initialization parameters
   * @param host conversion server host.
   * @param info parameter names to parameter values
   * (all strings!).
   */
  public static ConversionServer createServer(String host, Properties info)
  throws ConversionException {
    if (factorySpi == null) {
      cCategory.error("factorySpi is null");
      throw new ConversionException("No factory spi");
    }

    return factorySpi.createServer(host, info);
  }

  public static ConversionFactorySpi getConversionFactorySpi() {
    return factorySpi;
  }

  /**
   * Replaces the current provider for all later createServer calls; null is rejected so the
   * factory cannot be disabled this way.
   */
  public static void setConversionFactorySpi(ConversionFactorySpi _factorySpi ) {
    if ( _factorySpi == null )
      throw new NullPointerException();
    factorySpi = _factorySpi;
  }

  /**
   * Conversion factory service provider interface.
   * @see ConversionFactory
   */
  public interface ConversionFactorySpi {
    ConversionServer createServer(String host, Properties info)
    throws ConversionException;
  }


  /** class load support */
  static Class conversionFactoryClass;
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

} // ConversionFactory
