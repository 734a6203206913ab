package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * Process container proxy object for a DSCollection.
 */
public interface VDFCollection
        extends VDFObject, Sizeable {

  /**
   * Overrides the Sizeable definition; the value is a long, while num_children returns an int.
   */
  @Override
  public long size() throws DSException;

  public VDFArrayList children() throws DSWebException, DSException;

  public String pageRangeSelector(Map argmap) throws DSWebException, DSException;

  public String pageRangeSelector2(Map argmap) throws DSWebException, DSException;

  public VDFArrayList getPagedChildren(Map argmap) throws DSWebException, DSException;

  /**
   * Unlike the other paging methods, this one declares no checked exceptions, so implementations
   * must handle failures themselves.
   */
  public boolean lastPage(Map argmap);

  public boolean singlePage(Map argmap) throws DSWebException, DSException;

  /**
   * The capitalised name differs from children(Map) only by case; both take the same argument type
   * and are separate methods.
   */
  public VDFArrayList Children(Map argmap) throws DSWebException, DSException;

  /**
   * Returns an array list of top-level and pre-filtered children of the
   * collection. Optionally, sorts children in the collection.
   */
  public VDFArrayList children(Map parameters) throws DSWebException, DSException;

  /**
   * Returns the number of children in the collection.
   */
  @Override
  public int num_children() throws DSException;

  /**
   * Returns a estimated number of children in the collection for
   * deleting children.
   */
  public int estimate_delete_count() throws DSWebException, DSException;

  /**
   * Returns a boolean indicating if the collection has a size.
   */
  @Override
  public boolean has_size();

  /**
   * Returns a boolean indicating if the collection has a child with a given
   * class and handle.
   */
  public boolean has_child(Map argmap) throws DSException, DSWebException;

  /**
   * Returns a labeled link label for all the collection links of the command
   * buttons of the collection dialog box.
   */
  public String setLinks(Map argmap) throws DSWebException, DSException;

  /**
   * The no-argument form sits alongside the Map-argument form for callers that have no arguments
   * to pass.
   */
  public String setDestinationCounts() throws DSWebException, DSException;

  public String setDestinationCounts(Map argmap) throws DSWebException, DSException;

  public String view_format(Map argmap);

  /**
   * Reads a sort order kept in the HTTP session and declares no checked exceptions.
   */
  public VDFSimpleObject getSortOrderFromSession(Map argmap);
} // f- end VDFCollection.java
