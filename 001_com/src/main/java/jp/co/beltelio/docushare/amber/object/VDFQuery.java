package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * Encapsulates operations on a Query object
 */
public interface VDFQuery extends VDFProxyObject {

    /**
     * Returns the number of search results
     * 
     * @throws DSWebException
     */
    public abstract int nresults() throws DSWebException;

    /**
     * Is this query by filter?
     * 
     * @return true if it is, false otherwise
     * @throws DSException
     */
    public abstract boolean is_filtered() throws DSException;

    /**
     * Get all the types included in this query
     * 
     * @return a list of DSClass proxies
     * @throws DSException
     */
    VDFArrayList types() throws DSException;

    /**
     * Tells us if we are scoped to a sub-collection or workspace
     * 
     * @return True if it is, false otherwise
     */
    public abstract boolean is_scoped();

    /**
     * Is a federated scope
     */
    boolean is_federation_scoped();

    /**
     * Whether the scope also covers nested containers.
     */
    boolean is_deep_scoped();

    /**
     * Get the scope object
     */
    VDFObject scope() throws DSException, DSWebException;

    /**
     * Returns a nicely formated object
     */
    String pprint();

    /**
     * Returns a value indicating the maximum number of objects to be limited to
     */
    int getMaxResults();

    /**
     * Returns value that is used for the search string
     */
    String getSearchFor();

    /**
     * Whether the federated scope matches the values in args.
     */
    boolean matchFederatedScope(Map args);

    /**
     * Return keyword like phrase
     */
    String within();

    /**
     * Returns whether the archive is set to within space
     */
    boolean within_space();

    /**
     * Return keyword like phrase
     */
    String withinThisTitle();

    /**
     * Return keyword like phrase
     */
    String withinThisURL();

    /**
     * Sort specification of the results.
     */
    String sort_results();

    /**
     * Whether a sort order is set.
     */
    boolean is_sorted();

    String sort_results_string();

    /**
     * Whether object types are restricted.
     */
    boolean object_type_set() throws DSException;

    /**
     * Whether the object type given in args is included.
     */
    boolean object_type_includes(Map args);

    boolean doc_type_includes(Map args);

    boolean doc_type_set();

    /**
     * @return Returns the doc_type.
     */
    String doc_type();

    /**
     * The where_, date_, relative_date_, numeric_ and menu_ groups each return one condition's
     * property, operator, value and ligature, chosen by args.
     */
    String where_prop(Map args) throws DSWebException, DSException;

    String where_op(Map args) throws DSWebException, DSException;

    /**
     * Returns a the where value
     */
    String where_value(Map args) throws DSWebException, DSException;

    String where_ligature(Map args) throws DSWebException, DSException;

    String date_prop(Map args) throws DSWebException, DSException;

    String date_op(Map args) throws DSWebException, DSException;

    String date_value(Map args) throws DSWebException, DSException;

    String date_ligature(Map args) throws DSWebException, DSException;

    /**
     * Returns the property with keyword like date property
     */
    String relative_date_prop(Map args) throws DSWebException, DSException;

    String relative_date_op(Map args) throws DSWebException, DSException;

    String relative_date_value(Map args) throws DSWebException, DSException;

    String relative_date_ligature(Map args) throws DSWebException, DSException;

    String relative_date_sign(Map args) throws DSWebException, DSException;

    String numeric_prop(Map args) throws DSWebException, DSException;

    String numeric_op(Map args) throws DSWebException, DSException;

    String numeric_value(Map args) throws DSWebException, DSException;

    String numeric_ligature(Map args) throws DSWebException, DSException;

    String menu_prop(Map args) throws DSWebException, DSException;

    String menu_op(Map args) throws DSWebException, DSException;

    String menu_value(Map args) throws DSWebException, DSException;

    String menu_ligature(Map args) throws DSWebException, DSException;

    VDFArrayList all_menu_items() throws DSException;

    /**
     * Class names from args for the custom search.
     */
    String custom_classes(Map args) throws DSWebException, DSException;

    VDFArrayList get_classes() throws DSWebException, DSException;

    VDFArrayList getClassesForCreate() throws DSWebException, DSException;

    /**
     * Number of queries as a string.
     */
    String nqueries_string(Map args) throws DSWebException, DSException;

    /**
     * Loop items used to render repeated condition rows.
     */
    VDFArrayList iter_loop(Map args);

    VDFArrayList get_Properties(Map args) throws DSWebException, DSException;

    /**
     * Loads the stored search preference for this query.
     */
    void initPreference();

    /**
     * 検索範囲の管理クラス名を返す
     */
    public String prefScope();

}
