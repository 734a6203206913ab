/*
 * Exposes one getter that returns the market as a string.
 */
package com.cymelia.docushare.shadow.features;

public interface Market {

	public String getMarket();

}
