/*
 * Declares a wiki for the web layer with an entry count, entry lists either whole or selected by
 * an argument map, REST-style get, post and put that return XML documents, and a size flag.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

public interface VDFWiki extends VDFObject, Restful, Sizeable {

	public long size() throws DSException;

	public VDFArrayList entries() throws DSWebException, DSException;

	public VDFArrayList entries(Map n) throws DSWebException, DSException;

	public Document get(Map args) throws DSWebException, DSException;

	public Document post(Map args) throws DSWebException, DSException;

	public Document put(Map args) throws DSWebException, DSException;

	public boolean has_size();
}
