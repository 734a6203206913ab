/*
 * Declares a weblog entry that can reach its weblog and its direct parent, reports a size, answers
 * REST-style get, post and put with XML documents, and lists its own child entries, either whole
 * or selected by an argument map.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

public interface VDFWeblogEntry extends VDFObject, Restful, Sizeable {

	public VDFObject weblog() throws DSWebException, DSException;

	public VDFObject parent() throws DSWebException, DSException;

	public boolean has_size();
	
	public Document get(Map args) throws DSWebException, DSException;

	public Document post(Map args) throws DSWebException, DSException;

	public Document put(Map args) throws DSWebException, DSException;

	public VDFArrayList entries() throws DSWebException, DSException;

	public VDFArrayList entries(Map n) throws DSWebException, DSException;
}
