/*
 * Template-facing view of a search query: result count and limit, scope flags, sort settings,
 * object and document type filters, and criterion accessors. The where_, date_, relative_date_ and
 * numeric_ groups each return a property, operator, value and ligature as strings, and relative
 * dates add a sign. Each takes a Map of parameters and may throw either checked exception.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface VDFQuery extends VDFProxyObject
{
	public abstract int nresults() throws DSWebException; 
	
	public abstract boolean is_filtered()
			throws DSException;

	public abstract VDFArrayList types()
			throws DSException;

	/**
	 * The three scope flags are plain boolean queries that throw nothing, unlike scope(), which
	 * returns a VDFObject and may throw.
	 */
	public abstract boolean is_scoped();
	public abstract boolean is_federation_scoped();
	public abstract boolean is_deep_scoped();

	public abstract VDFObject scope()
			throws DSException, DSWebException;

	public abstract String pprint();
	 
	public abstract int getMaxResults();
	public abstract String getSearchFor();
	/**
	 * Takes a parameter map and returns a plain boolean with no checked exceptions.
	 */
	public abstract boolean matchFederatedScope(Map params);

	public abstract String within();

	public abstract boolean within_space();

	public abstract String withinThisTitle();

	public abstract String withinThisURL();

	public abstract String sort_results();

	public abstract boolean is_sorted();

	public abstract String sort_results_string();

	public abstract boolean object_type_set()
			throws DSException; 

	public abstract boolean object_type_includes(Map params);

	public abstract boolean doc_type_includes(Map params);

	public abstract boolean doc_type_set();

	public abstract String doc_type();

	/**
	 * The where_ accessors each return one part of a criterion as a string.
	 */
	public abstract String where_prop(Map params)
			throws DSWebException, DSException;

	public abstract String where_op(Map params)
			throws DSWebException, DSException;

	public abstract String where_value(Map params)
			throws DSWebException, DSException;

	public abstract String where_ligature(Map params)
			throws DSWebException, DSException;

	public abstract String date_prop(Map params)
			throws DSWebException, DSException;

	public abstract String date_op(Map params)
			throws DSWebException, DSException;

	public abstract String date_value(Map params)
			throws DSWebException, DSException;

	public abstract String date_ligature(Map params)
			throws DSWebException, DSException;

	public abstract String relative_date_prop(Map params)
			throws DSWebException, DSException;

	public abstract String relative_date_op(Map params)
			throws DSWebException, DSException;

	public abstract String relative_date_value(Map params)
			throws DSWebException, DSException;

	public abstract String relative_date_ligature(Map params)
			throws DSWebException, DSException;

	public abstract String relative_date_sign(Map params)
			throws DSWebException, DSException;

	public abstract String numeric_prop(Map params)
			throws DSWebException, DSException;

	public abstract String numeric_op(Map params)
			throws DSWebException, DSException;

	public abstract String numeric_value(Map params)
			throws DSWebException, DSException;

	public abstract String numeric_ligature(Map params)
			throws DSWebException, DSException;

	public abstract String custom_classes(Map params)
			throws DSWebException, DSException;

	/**
	 * Both class lists may throw either checked exception.
	 */
	public abstract VDFArrayList get_classes()
			throws DSWebException, DSException; 

	public abstract VDFArrayList getClassesForCreate()
			throws DSWebException, DSException;

	public abstract String nqueries_string(Map params)
			throws DSWebException, DSException;

	/**
	 * iter_loop declares no checked exceptions, so an implementation must handle repository errors
	 * inside it.
	 */
	public abstract VDFArrayList iter_loop(Map params);

}
