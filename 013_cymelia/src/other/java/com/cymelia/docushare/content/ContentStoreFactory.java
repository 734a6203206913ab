package com.cymelia.docushare.content;

/**
 * Defines the factory class used to return a factory for ContentStore.
 *
 * 
 */
public final class ContentStoreFactory {

    /** The docushare content factory property */
    private static final String factoryKey = "docushare.content.factory";

    /** The default factory for creating a content store factory object. */
    private static final String defaultFactory =
        "com.cymelia.docushare.content.impl.ContentStoreFactorySpiImpl";

    /** The ContentStore Factory Spi object */
    private static ContentStoreFactorySpi factorySpi = null;

    static {
        factorySpi = null;

        // Any failure here, including a bad class name or a failing constructor, leaves factorySpi
        // null. getContentStore then throws code 17 until setFactorySpi is called.
        try {
            String className = System.
                getProperty (factoryKey, defaultFactory);

            // The class named by the system property, or the default, must have a public
            // no-argument constructor and implement ContentStoreFactorySpi.
            factorySpi = (ContentStoreFactorySpi)
                Class.forName(className).newInstance();
        }
        catch (Throwable throwable) {
            // do nothing, we can set the factory later
        }
    }

    /**
     * This is the factory interface for objects that implement ContentStore.
     */
    public interface ContentStoreFactorySpi {

        /**
         * Returns a ContentStore instance
         *
         * @return the ContentStore
         */
        public ContentStore getContentStore() throws ContentStoreException;
    }

    /**
     * Returns the ContentStore instance provided by the factory spi.
     *
     * @return the ContentStore
     * @throws ContentStoreException if instantiation fails for some reason
     */
    public static ContentStore getContentStore() throws ContentStoreException {
        // make sure we have a factory
        if (factorySpi == null) {
            // no factory, so throw a ContentStoreException
            throw new ContentStoreException(
                17,
                "No factory spi");
        }
        else {
            // get a ContentStore from the factory
            return factorySpi.getContentStore();
        }
    }
    
    /**
     * Returns the ContentStoreFactorySpi object.
     *
     * @return the factory Spi.
     */
    public static ContentStoreFactorySpi getFactorySpi() {
        // May return null if the static load failed and no factory was set.
        return factorySpi;
    }
    
    /**
     * Sets the ContentStoreFactorySpi object.
     *
     * @param _factorySpi The ContentStoreFactorySpi object to set.
     */
    public static void setFactorySpi(ContentStoreFactorySpi _factorySpi) {
        // A null factory is rejected, so once a factory is set it can be replaced but never
        // cleared.
        if (_factorySpi == null) {
            throw new NullPointerException();
        }

        factorySpi = _factorySpi;
    }
    
}
