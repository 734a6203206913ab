/*
 * Contract for a bulletin board with a size and a has_size flag. Its current and expired bulletins
 * are each available as a full list, as a list shaped by an argument map, or as a count.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface VDFBulletinBoard extends VDFObject, Sizeable
{
	public long size() throws DSException;
	
	public VDFArrayList current_bulletins() throws DSWebException, DSException;
	public VDFArrayList current_bulletins(Map args) throws DSWebException, DSException;

	public int num_current_bulletins() throws DSWebException, DSException;

	public VDFArrayList expired_bulletins() throws DSWebException, DSException;
	public VDFArrayList expired_bulletins(Map args) throws DSWebException, DSException;

	public int num_expired_bulletins() throws DSWebException, DSException;

	public  boolean has_size();
}
