package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * A bulletin board whose bulletins are split into current and expired by the board's expire
 * setting.
 */
public interface VDFBulletinBoard extends VDFObject, Sizeable {

    public long size() throws DSException;
	public VDFArrayList current_bulletins() throws DSWebException, DSException;
	/**
	 * The Map variants page the results. An "offset" argument selects one page; without it the
	 * whole list is returned.
	 */
	public VDFArrayList current_bulletins(Map args) throws DSWebException, DSException;
	public int num_current_bulletins() throws DSWebException, DSException;
	public VDFArrayList expired_bulletins() throws DSWebException, DSException;
	public VDFArrayList expired_bulletins(Map args) throws DSWebException, DSException;
	public int num_expired_bulletins() throws DSWebException, DSException;

	/**
	 * In addition to regular objects, BulletinBoards implement Sizable and have_size.
	 */
	public boolean has_size();
	
    /**
     * Toggle the saved sort order and return the order that was in effect.
     */
    VDFSimpleObject sortOrderClicked(Map args);
    
}
