/*
 * Defines the scan services client name; k returns its argument unchanged.
 */
package com.cymelia.docushare.avalon.falcon.scanServices.shadow;

// @formatter:off
public abstract class ScanServicesConstants {
	public static final String CLIENT_NAME = k("ScanServices");

	private static String k(String x) {
	    return x;
	}
}
// @formatter:on
