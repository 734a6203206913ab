/*
 * Holds the message text shown when a zipping run is already in progress.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

public class FalconContentConstants {
	
	public static final String ZIPPINGINPROGRESS = "Zipping process already in progress. Please wait for it to be completed before making request.";

}
