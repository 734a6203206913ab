package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * A bulletin, whose parents are the bulletin boards or bulletins it is linked from.
 */
public interface VDFBulletin extends VDFObject, VDFAttachmentHolder {

	/**
	 * A list of the parent objects of the bulletin, which could be other bulletins
	 * or bulletin boards.
	 */
    public VDFArrayList parents() throws DSWebException, DSException;
    
	/**
	 * Parents found through the "bulletin" link. These make up the whole parent list.
	 */
	public VDFArrayList bulletin_boards() throws DSWebException, DSException;
	/**
	 * May be answered from a cached parent list instead of a fresh count.
	 */
	public int num_parents() throws DSException;
	public int num_bulletin_boards() throws DSException;

	/**
	 * In addition to regular objects, bulletins implement Sizable and have_size.
	 */
	public boolean has_size();
	
    /**
     * Toggle the saved sort order and return the order that was in effect.
     */
    VDFSimpleObject sortOrderClicked(Map args);
    
}
