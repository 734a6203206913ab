package jp.co.beltelio.docushare.amber.object;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * This interface gives a common view over wrapped JDOM nodes, with XPath selection driven by a
 * parameter map.
 */
public interface VDFXMLProxyObject extends VDFProxyObject {

	/**
	 * @return either selected nodes or document
	 */
	public Object getContext();

	/**
	 * @return Returns the jdomObject.
	 */
	public Object getJDOMObject();

	/**
	 * @param map allows users to select a subset of nodes in the xml using Xpath syntax
	 * @return the selected node
	 */
	public Object selectSingleNode(Map map) throws DSWebException;

	/**
	 * @param map
	 *            allows users to select a subset of nodes in the xml using Xpath syntax
	 * @return VDFListIterator
	 */
	public VDFListIterator selectNodes(Map map) throws DSWebException;
    
    /**
     * Will run something like the XSLT Result Tree Fragment number() function. Will automatically
     * take context and return a Number object. This method is intended to return an object rather
     * than a string to allow you to do computations in amber.
     * 
     * @param map allows users to select a subset of nodes in the xml using Xpath syntax and 
     * return the value.
     * @return Number
     */
    public Number numberValueOf(Map map) throws DSWebException;
    /**
     * Will run something like the XSLT Result Tree Fragment number() function. Will automatically
     * take context and return an Integer object. This method is intended to return an object rather
     * than a string to allow you to do computations in amber.
     * 
     * @param map allows users to select a subset of nodes in the xml using Xpath syntax and 
     * return the value.
     * @return Integer
     */
    public Integer intValueOf(Map map) throws DSWebException;

	/**
	 * @param map allows users to select a subset of nodes in the xml using Xpath syntax and return the
	 *            value.
	 * @return a value as string of selected nodes.
	 */
	public String valueOf(Map map) throws DSWebException;

	/**
	 * Like valueOf, but the result is URL-escaped.
	 */
	public String urlEscapedValueOf(Map map) throws DSWebException;

	/**
	 * Like valueOf, but the result is escaped with entities.
	 */
	public String entityEscapedValueOf(Map map) throws DSWebException;

}
