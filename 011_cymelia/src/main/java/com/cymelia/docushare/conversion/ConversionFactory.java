package com.cymelia.docushare.conversion;

import org.apache.log4j.Logger;

/**
 * A factory for content converters. The actual factory implementation is provided by a plug in that
 * implements the <CODE>ConversionFactorySpi</CODE> interface. The plug in must be instantiated at
 * class load time.
 */
public final class ConversionFactory {
    private static Logger logger = Logger.getLogger(ConversionFactory.class);
    private static ConversionFactorySpi factorySpi = null;
    private final static String factoryKey = "com.cymelia.docushare.conversion.factory";
    private final static String defaultFactory = "com.cymelia.docushare.conversion.service.ConversionFactorySpiImpl";

    static {
        try {
            logger.info("********** ConversionFactory.static: start");
            // The property overrides the default plug-in class. getProperty with a default never
            // returns null here, so the null check below never fires.
            String className = java.lang.System.getProperty(factoryKey, defaultFactory);
            logger.info("********** ConversionFactory.static: className = " + className);
            if (className == null) {
                className = defaultFactory;
            }
            logger.info("********** ConversionFactory.static: className = " + className);
            logger.info("********** ConversionFactory.static: got instance - time to cast");
            // The class must have a public no-argument constructor and implement
            // ConversionFactorySpi, or the cast below throws.
            Object instance = Class.forName(className).newInstance();
            factorySpi = (ConversionFactorySpi) instance;
            logger.info("********** ConversionFactory.static: factorySpi = >" + factorySpi + "<");
            logger.info("********** ConversionFactory.static: end");
        } catch (Throwable t) //Catch all exceptions
        {
            //Not reported as an error for class not found,
            //since the plug-in can be optional.
            logger.debug("ConversionFactory.static", t);
        }
    }

    /**
     * Creates a <CODE>ConversionServer</CODE> to convert content for a DocuShare server.
     * @param string The name or IP address of the DocuShare server requesting conversion.
     * @exception ConversionException
     */
    public static ConversionServer createServer(String string) throws ConversionException {
        // factorySpi may be null if the static load failed and no plug-in was set through
        // setConversionFactorySpi.
        if (factorySpi != null) {
            return factorySpi.createServer(string);
        } else {
            logger.error("factorySpi is null");
            throw new ConversionException("No factory spi");
        }
    }

    /**
     * @return The <CODE>ConversionFactorySpi</CODE>.
     */
    public static ConversionFactorySpi getConversionFactorySpi() {
        return factorySpi;
    }

    /**
     * Sets the <CODE>ConversionFactorySpi</CODE>.
     * @param factory The <CODE>ConversionFactorySpi</CODE>, must not be null.
     */
    public static void setConversionFactorySpi(ConversionFactorySpi factory) {
        if (factory == null) {
            throw new IllegalArgumentException();
        } else {
            factorySpi = factory;
        }
    }

    /**
     * Interface implemented by plug-in factory creation.
     */
    public interface ConversionFactorySpi {
        /**
         * Creates a <CODE>ConversionServer</CODE> to convert content for a DocuShare server.
         * @param string The name or IP address of the DocuShare server requesting conversion.
         * @exception ConversionException
         */
        public ConversionServer createServer(String string) throws ConversionException;
    }
} // end public class ConversionFactory
