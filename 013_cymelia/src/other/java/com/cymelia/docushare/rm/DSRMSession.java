package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Map;

/**
 * The DSRMSession is the main interface for communicating with the
 * RM Framework in DocuShare.
 *
 */
public interface DSRMSession {
  /**
   * Gets an <CODE>DSRMTaxonomyIterator</CODE> that can be used to iterate over the entire
   * taxonomy of an RM Component.
   *
   * @param RMComponentID The component ID to iterate over.
   * @param depth The depth of the results desired
   * @param includeSelf Tells the iterator to include the current component
   * @param doNotIncludeEmpty Tells the iterator to include containers that have no children
   * @param flattenTree Tells the iterator to flatten the tree into a list
   * @param recordTypes Array of record types to filter the results with. If
   *   null, no filtering is done.
   *
   * @return DSRMTaxonomyIterator
   *
   * @throws DSException
   */
  public DSRMTaxonomyIterator getTaxonomy(DSRMComponentID RMComponentID,
                                          int depth,
                                          boolean includeSelf,
                                          boolean doNotIncludeEmpty,
                                          boolean flattenTree,
                                          DSRMRecordType[] recordTypes)
    throws com.cymelia.docushare.DSException;


  /**
   * Gets the label for the Records Management component.
   *
   * @param RMComponentID
   *
   * @return String Records Management component descriptor localized label
   *
   * @throws DSException
   */
  public String getComponentLabel(DSRMComponentID RMComponentID)
    throws com.cymelia.docushare.DSException;


  /**
   * Retrieves a list of legal record types for an RM component.
   *
   * @param RMComponentID
   *
   * @return DSRMRecordType[] The list of legal record types
   *
   * @throws DSException
   */
  public DSRMRecordType[] getLegalRecordTypes(DSRMComponentID RMComponentID)
    throws com.cymelia.docushare.DSException;


  /**
   * Gets the property descriptions that are required when declaring a record to
   * a particular RM component.
   *
   * @param RMComponentID Component ID for these descriptions
   * @param recordType Record type for these descriptions
   * @param includeHidden If true, hidden fields will be included in the result
   * @param includeReadOnly If true, read only fields will be included in the result
   *
   * @return DSPropDesc[] List of property descriptions
   *
   * @throws DSException
   */
  public DSPropDesc[] getPropDescsDeclare(DSRMComponentID RMComponentID,
                                          DSRMRecordType recordType,
                                          boolean includeHidden,
                                          boolean includeReadOnly)
    throws com.cymelia.docushare.DSException;


  /**
   * Declares an object in DocuShare as a record in the given RM component.
   *
   * @param objectHandle Handle of the object to be converted into a record
   * @param RMComponentID Component ID to declare object to
   * @param recordType Record type of the new record
   * @param props Set of property values to be used in record creation
   *
   * @throws DSException
   */
  public void declareRecord(DSHandle objectHandle,
                            DSRMComponentID RMComponentID,
                            DSRMRecordType recordType,
                            Map props)
    throws DSException;

  /**
   * Declares an object in DocuShare as a record in the given RM component.
   *
   * @param objectHandle Handle of the object to be converted into a record
   * @param RMComponentID Component ID to declare object to
   * @param recordType Record type of the new record
   * @param props Set of property values to be used in record creation
   * @param parentHandle handle of the parent record object that already exists
   *
   * @throws DSException
   */
    public void declareRecord(DSHandle objectHandle,
                            DSRMComponentID RMComponentID,
                            DSRMRecordType recordType,
                            Map props,
                            DSHandle parentHandle)
    throws DSException;
}
