package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * VDFCollection contains functions specific to an abstract collection
 *
 * @see VDFObject
 * @see Sizeable
 */
public interface VDFCollection extends VDFObject, Sizeable {
    /**
     * Return the size in bytes of this VDFObject, if possible; 0 otherwise
     *
     * @return the size in bytes of this VDFObject, if possible; 0 otherwise
     * @exception DSException
     * @see Sizeable
     */
    public long size() throws DSException;

    /**
     * Returns the children of this Collection.
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre>Note that children()/1 should be used in preference to
     *      this method; also see <a href="#Children">Children/0</a>
     *      <br><br>
     *      To get all first class children of this object. By "first class" is meant viewable objects. Invisible objects will not be in the list returned from this method.
     *      <br>
     *      This method returns an array of VDFDocument objects. If the objects are not a Document then please use the method Children.
     *
     *      <br><br><b>Parameter:</b>
     *      <br>None
     *
     *      <br><br><b>Returns:</b>
     *      <br>A VDFArrayList object
     *
     *      <br><br><b>Usage:</b>
     *      <br>
     *      Use the function idoc_of_docs.children() to get the classof Documents. Store the array in an ArrayList object and use the methods of ArrayList to manipulate the contents.
     *
     *      <br><br><b>See Also:</b>
     *      <br>children()/1
     *      <br>Children/0
     *      <br><br><b>Examples:</b>
     *      <br><br><b>Handling of a Large numbers of children</b>
     *
     * <pre><code>
     * var AUTOMATIC_CHILD_PAGING_THRESHOLD = 50;
     *
     * var folder = cm_collections.nth_child(cm_collections.num_children());
     * var total_children = folder.size();
     *
     * if( total_children &lt; AUTOMATIC_CHILD_PAGING_THRESHOLD ) {
     *
     *     // -------------------------------------------------------------------------
     *     //            No Paging needed
     *     // -------------------------------------------------------------------------
     *     var params = [];
     *     params.ordering = ["label", "a"];
     *
     *     enter("&lt;br&gt;");
     *     out("     Collection : " + folder.label() + "&lt;br&gt;" );
     *     out("     Classname  : " + folder.classname() + "&lt;br&gt;" );
     *     out("        Handle  : " + folder.handle() + "&lt;br&gt;" );
     *     out("   Total Number : " + total_children + "&lt;br&gt;" );
     *
     *     var children = folder.children(params);
     *     for (var i=0; i &lt; children.length(); i++) {
     *         enter("&lt;br&gt;");
     *         out("   child[" + i + "]");
     *         out("=" + children.item(i).label() + "&lt;br&gt;");
     *     }
     *     exit("&lt;/br&gt;");
     *
     * } else {
     *     // -------------------------------------------------------------------------
     *     //            Use Paging API
     *     // -------------------------------------------------------------------------
     *     var params = [];
     *     params.total = total_children;
     *     params.i = 0;
     *
     *     if (cm_collections == [] ) {
     *       cm_collections = new VDFBaseObject();
     *     }
     *     var selected_npp = 50;
     *     var PSets = cm_collections.getNumPerPages();
     *     var link_str = "";
     *     if( !PSets.isEmpty() ) {
     *       for( var ps = 0; ps &lt; PSets.length(); ps++ ) {
     *           var selected_npp_out = PSets.item(ps);
     *           if( selected_npp_out &lt;= total_children ) {
     *               link_str += "&lt;a href=\"" + folder.get_url(["npp="+selected_npp_out]) + "\">";
     *               link_str += selected_npp_out + "&lt;/a&gt; | ";
     *           }
     *       }
     *       out(link_str + "&lt;br&gt;");
     *     }
     *     var numItemsPage = cm_collections.getNumItemsPerPage();
     *     if( numItemsPage != null && !numItemsPage.isEmpty() ) {
     *       selected_npp = numItemsPage.toNumber();
     *     }
     *
     *     enter("&lt;br&gt;");
     *     out("     Collection : " + folder.label() + ";&lt;br&gt;" );
     *     out("     Classname  : " + folder.classname() + "&lt;br&gt;" );
     *     out("        Handle  : " + folder.handle() + "&lt;br&gt;" );
     *     out("   Total Number : " + total_children + "&lt;br&gt;" );
     *     out("             NumPerPageExtent: " + cm_collections.NumPerPageExtent + "&lt;br&gt;" );
     *     out("         selected_npp: " + selected_npp + "&lt;br&gt;" );
     *
     *     var parent_child_list = [];
     *     parent_child_list.init(selected_npp);
     *     var children = folder.Children.call(params);
     *     var decider = new VDFArrayList;
     *
     *     // exclude from output, if more than (NumPerPageExtent + a) children exist:
     *     if( total_children &lt;= selected_npp+cm_collections.NumPerPageExtent )
     *         { decider = children; }
     *     parent_child_list.splice(0);
     *     for (var i=0; i &lt; decider.length(); i++) {
     *         var object = decider.item(i);
     *         parent_child_list[parent_child_list.length] = object;
     *         if( parent_child_list.length==disp_npp ) {break;}
     *     }
     *     for( var elem in parent_child_list ) {
     *         out("&lt;br&gt;total_children = " + total_children + "&lt;/br&gt;");
     *     }
     * }
     *
     *
     * </pre></code>
     *
     * <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The VDF Array List of children.
     * @throws DSWebException On Amber error.
     * @throws DSException    For other error.
     */
    public VDFArrayList children() throws DSWebException, DSException;

    /**
     * Returns the page range selector
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The page range selector
     * @exception DSException
     * @exception DSWebException
     */
    public String pageRangeSelector(Map params) throws DSWebException, DSException;

    /**
     * Returns the page range selector 2
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The page range selector2
     * @exception DSException
     * @exception DSWebException
     */
    public String pageRangeSelector2(Map params) throws DSWebException, DSException;

    /**
     * Get paged children
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return A VDFArrayList object
     * @exception DSException
     * @exception DSWebException
     */
    public VDFArrayList getPagedChildren(Map params) throws DSWebException, DSException;

    /**
     * Gets the paged children office
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The paged children office
     * @exception DSException
     * @exception DSWebException
     */
    public VDFArrayList getPagedChildrenOffice(Map params) throws DSWebException, DSException;

    /**
     * Returns if the page is the last
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The true value
     */
    public boolean lastPage(Map params);

    /**
     * Returns if page is the only page
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The true value
     * @exception DSException
     * @exception DSWebException
     */
    public boolean singlePage(Map params) throws DSWebException, DSException;

    /**
     * Returns the children of this Collection which are "pages away" and starting at the nth item of this page of items.
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre>Returns the children of this Collection which are "pages away" and starting at the nth item of this page of items.</pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The The VDF Array List of children
     * @exception DSWebException, DSException
     */
    public VDFArrayList Children(Map params) throws DSWebException, DSException;

    /**
     * Returns the children of this Collection which are ``pages'' away and starting at the nth item of this page of items.
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>var params = [];
     *      params.ordering = ["label", "d"];
     *      params.npp = 3;   // arbitrary - use a sensible number
     *      params.n = 0; // starting at the 5th item
     *      params.skip_pages = 0;
     *      out ("default" + "\n" );
     *      var children = cm_now.children (params);
     *      for (var Ix = 0; Ix &lt; children.length(); Ix++)
     *      {
     *      out(children.item(Ix).label() + "\n");
     *      }
     *      &lt;br&gt;
     *      var params2 = [];
     *      params2.ordering = ["label", "a"];
     *      params2.npp = 3;   // arbitrary - use a sensible number
     *      params2.n = 0; // starting at the 5th item
     *      params2.skip_pages = 1;
     *      out ("by 2" + "\n" );
     *      var children2 = cm_now.children (params2);
     *      for (var Ix = 0; Ix &lt; children2.length(); Ix++)
     *      {
     *      out(children2.item(Ix).label() + "\n");
     *      }
     *      </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The children.
     * @throws DSWebException On Amber error.
     * @throws DSException    For other error.
     */
    public VDFArrayList children(Map params) throws DSWebException, DSException;

    /**
     * Returns the number of children in the collection.
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code>var hand = new DSHandle(window.location.search.substring(1));
     *      var ds_obj = session.service("ds");
     *      var col = ds_obj.getObject(hand);
     *      if (col) {
     *      out("&lt;tr&gt;");
     *      out("&lt;td&gt;&lt;b&gt;Number of Children:&lt;/b&gt;&lt;/td&gt;&lt;td&gt;" + col.num_children() + "&lt;/td&gt;");
     *      out("&lt;/tr&gt;");
     *      }</code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The number of Children.
     * @throws DSException    For other error.
     */
    public int num_children() throws DSException;

    /**
     * Return the estimated count of objects in the children tree.
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The count.
     * @exception DSException
     * @exception DSWebException
     */
    public int estimate_delete_count() throws DSWebException, DSException;

    /**
     * Determines whether this VDFObject has a size; that is whether or not it is possible to get a numeric representation of the size of this VDFObject.
     *
     * @return true if this VDFObject returns something meaningful when the <CODE>size()</CODE> method is called and false otherwise.
     * @see Sizeable
     */
    public boolean has_size();

    /**
     * Whether or not this collection contains the given child
     */
    public boolean has_child(Map params) throws DSException, DSWebException;

    /**
     * builds a set of links using the given href_refactory
     * part of the lower value / upper value / this range / etc
     * parcel-oriented linking
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The links.
     */
    public String setLinks(Map params) throws DSWebException, DSException;

    /**
     * Returns the destination counts for this collection.
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     * <pre>Assumes a connection cache exists.<br>
     * If no connection cache exists then
     * an VDFNoConnectionCacheException will be thrown.
     * </pre>
     *
     * <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The destination counts for this collection in formatted string.
     * @throws DSWebException VDFNoConnectionCacheException
     *                        DSWebException
     */
    public String setDestinationCounts() throws DSWebException, DSException;

    /**
     * Returns the destination counts for the destination with the specified handle and this collection.
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     * <pre>Assumes a connection cache exists.<br>
     * If no connection cache exists then
     * an VDFNoConnectionCacheException will be thrown.
     * </pre>
     *
     * <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return formatted string
     * @throws DSWebException VDFNoConnectionCacheException
     *                        DSWebException
     */
    public String setDestinationCounts(Map params) throws DSWebException, DSException;

    /**
     * Returns the view format
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The view format
     */
    public String view_format(Map params);

    /**
     * Return the view sortOrder of VDFSession
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The sort order
     */
    public VDFSimpleObject getSortOrderFromSession(Map params);

    /**
     * Returns the html edit content
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The html edit content
     * @exception DSException
     * @exception DSWebException
     */
    public String col_html_edit_value(Map params) throws DSException, DSWebException;

    /**
     * Returns if can add document
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     * @exception DSException
     * @exception DSWebException
     */
    public boolean canIAddDocument() throws DSWebException, DSException;

    /**
     * Returns if can add document clones
     *
     * @see VDFCollection
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     * @exception DSException
     * @exception DSWebException
     */
    public boolean canIAddDocumentClones() throws DSWebException, DSException;
}
