package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

/**
 * Map arguments carry named selection criteria for each lookup.
 */
public interface VDFObjectMgr extends VDFProxyObject{
	
	/* ####################### interface methods ############################ */
	public VDFArrayList stats() throws DSException;
	   
	public VDFArrayList all_types() throws DSWebException, DSException;

	/**
	 * Throws VDFInvalidArgumentException when the map lacks usable criteria.
	 */
	public VDFClass type(Map aHashMap) throws VDFInvalidArgumentException,DSWebException, DSException;
	
	public VDFArrayList type_list(Map aHashMap) throws VDFInvalidArgumentException,DSWebException, DSException;
	
	/**
	 * The view_ methods return display strings taken from the criteria in the map.
	 */
	public String view_type(Map aHashMap) throws VDFInvalidArgumentException, DSException;
	
	public String view_type_plural(Map aHashMap) throws VDFInvalidArgumentException,DSException;
	
	public String view_link_label(Map aHashMap) throws DSWebException, DSException;
	
	public String view_custom_event_prop_label(Map aHashMap) throws DSWebException, DSException;
	
	public String view_prop_label(Map aHashMap) throws DSWebException, DSException;
	
	public String view_prop_help(Map aHashMap) throws DSWebException, DSException;
	
	public VDFArrayList primary_groups() throws DSWebException, DSException;
	
	public VDFArrayList subscription_classes() throws DSException;
	
	public VDFArrayList prop_types() throws DSException;
	
	public String view_prop_type(Map aHashMap) throws DSException, VDFInvalidArgumentException;
	
	/**
	 * Needs administrator privilege; otherwise throws DSAdminPrivilegeException.
	 */
	public int num_unsent_notification_mails() throws DSWebException, DSException, DSAdminPrivilegeException;
	
	/**
	 * Looks up an object in DocuShare by the selection criteria given in the map.
	 * @param hashAlgo the selection criteria
	 * @return the object found
	 * @throws DSException
	 * @throws DSWebException
	 */
	public VDFObject lookup(Map hashAlgo) throws DSException, DSWebException;
	
	/**
	 * Returns the list of possible members.
	 * @throws DSException
	 * @throws DSWebException
	 */
	public VDFArrayList get_possible_members() throws DSException, DSWebException;
	
	/**
	 * Returns the list of possible parents.
	 * @throws DSException
	 * @throws DSWebException
	 */
	public VDFArrayList get_possible_parents() throws DSException, DSWebException;
      
}
