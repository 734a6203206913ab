package com.cymelia.docushare.search;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSCategory;

/**
 * The search factory provides access to implementation specific search servers.
 * For a given search providor, it creates different implementations of the
 * <code>SearchServer</code> depending on the search library providor. The default
 * search provider is <code>Verity</code>.
 *
 * @see SearchServer
 */
public final class SearchFactory {

	// CACHE
	// -----
	static DSCategory category = (DSCategory) DSCategory.getInstance((SearchFactory.searchFactoryClass == null) ? (SearchFactory.searchFactoryClass = loadClass("com.cymelia.docushare.search.SearchFactory")) : SearchFactory.searchFactoryClass);

	/*-----------------------------------------------------------------
	                      Class Methods
	------------------------------------------------------------------*/
	/**
	 * Create a search server for the given host.
	 *
	 * @param   pvmHost     the host that will be searched
	 *
	 * @return  The search server object
	 *
	 * @exception  DSException  when a search processing error occurs.
	 */
	public static SearchServer createServer(String pvmHost) throws DSException {
		// A null context is passed through to the provider unchanged.
		return createServer(pvmHost, null);
	}

	/**
	 * Create a search server for the given host.
	 *
	 * @param   pvmHost     the host that will be searched
	 * @param   oContext    used in search server creation
	 *
	 * @return  The search server object
	 *
	 * @exception  DSException  when a search processing error occurs.
	 */
	public static SearchServer createServer(String pvmHost, Object oContext)
		throws DSException {

		// Null only when the static initializer failed to load a provider and setSearchFactorySpi
		// has not been called since. It is reported as SearchException code 17.
		if (factorySpi == null) {
			category.error("SearchServer.createServer: No factory spi");
			throw new SearchException(DSException.NO_FACTORY_SPI, "No factory spi");
		}
		return factorySpi.createServer(pvmHost, oContext);
	}

	/**
	 * Returns current search factory provider interface.
	 *
	 * @return  the search factory spi
	 *
	 * @see #setSearchFactorySpi
	 */
	public static SearchFactorySpi getSearchFactorySpi() {
		return factorySpi;
	}

	/**
	 * Replaces current search factory provider interface (thus changing the
	 * search providor).
	 *
	 * @param   newFactorySpi newfactory provider spi to use
	 *
	 * @see #getSearchFactorySpi
	 */
	public static void setSearchFactorySpi(SearchFactorySpi newFactorySpi) {
		if (newFactorySpi == null)
	    	throw new NullPointerException();
	  	// Null is rejected, so once a provider is set createServer cannot hit the missing-provider
	  	// error again.
	  	factorySpi = newFactorySpi;
	}



	/*-----------------------------------------------------------------
	                      Data Members
	------------------------------------------------------------------*/
  	private static final String factoryKey = "docushare.search.factory";

  	// CACHE
  	// -----
  	private static SearchFactorySpi factorySpi;

	private static final String defaultFactory = "com.cymelia.docushare.search.verity.SearchFactorySpiImpl";

  	// Static block runs once during class load.
  	// Find the current search factory provider (or default) and load it.
  	static {
    		// The docushare.search.factory system property overrides the Verity default. The class
    		// needs a public no-argument constructor.
    		try {
      			String clazz = System.getProperty(factoryKey, defaultFactory);
      			factorySpi = (SearchFactorySpi) Class.forName(clazz).newInstance();
    		}
    		catch (Throwable t) {
    		}
  	}

	/*
	 * An interface for an implementation of the search factory provider.  The
	 * implementation creates different implementations of the <code>SearchServer</code>.
	 *
	 * @hidden
	 */
  	public static interface SearchFactorySpi {
		public SearchServer createServer(String pvmHost, Object oContext)
			throws DSException;
  	}

	// CACHE
	static Class searchFactoryClass;

static Class loadClass(String name) {
    try {
	// Turns a checked lookup failure into an error, so the static category initializer can call
	// this.
	return Class.forName(name);
    } catch (ClassNotFoundException e) {
	throw new NoClassDefFoundError(e.getMessage());
    }
}
}
