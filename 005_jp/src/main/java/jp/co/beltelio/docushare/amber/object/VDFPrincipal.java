/*
 * Template-facing view of a user or group principal: its groups and group count, a wider member-of
 * list, received subscriptions with their count, and a full name.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface VDFPrincipal extends VDFObject
{
	public abstract int num_groups() throws DSException;

	public abstract VDFArrayList groups() throws DSWebException, DSException;


	public abstract VDFArrayList member_of()  throws DSWebException, DSException;

	public abstract int num_subscription_received() throws DSException;

	public abstract VDFArrayList subscriptions_received() throws DSWebException, DSException;
	
	public abstract String getFullName() throws DSException;
}
