package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;

/**
 * The DSRMTaxonomyItem class represents an item in a taxonomy iterated
 * over by the DSRMTaxonomyIterator interface.
 *
 */
public interface DSRMTaxonomyItem {
    /**
     * Retrieves the ID of the component represented by this item.
     *
     * @return Component ID
     */
    public DSRMComponentID getRMComponentID();


    /**
     * Retrieves the parent ID of the component represented by this item.
     *
     * @return Parent Component ID
     */
    public DSRMComponentID getParentRMComponentID();

    /**
     * Retrieves the label for the component represented by this item.
     *
     * @return Label
     */
    public String getRMComponentLabel();


    /**
     * Retrieves the path for the component represented by this item.
     *
     * @return Path
     */
    public String getPath();


    /**
     * Gets the classification capability for a given record type for this component.
     *
     * @param recordType The record type to check for
     *
     * @return true if the component can be classifed with the given record type,
     *   false otherwise
     *
     * @throws DSException
     */
    public boolean canClassify(DSRMRecordType recordType) throws DSException;

    /**
     * Gets the classification path adminsitration capability for this component. This
     * determines if classification paths can be added and removed from this
     * component.
     *
     * @return true if classification paths can be completely administered from this
     *   component, false otherwise.
     */
    public boolean canDeclare();


    /**
     * Gets whether or not this component has children components.
     *
     * @return true if this component has children, false otherwise.
     */
    public boolean hasChildren();


    /**
     * Gets the capacity for a particular record type in this component.
     *
     * @param recordType The record type to check for
     *
     * @return capacity
     *
     * @throws DSException
     */
    public int getCapacity(DSRMRecordType recordType) throws DSException;


    /**
     * Gets the count of record types in this component.
     *
     * @param recordType The record type to check for
     *
     * @return count
     *
     * @throws DSException
     */
    public int getRecordCount(DSRMRecordType recordType) throws DSException;

    /**
     * Retrieves a list of record types for a classification path.
     *
     * @return List of record types.
     *   null means definitely no special set of record types,
     *   use component-level record types.
     */
    public DSRMRecordType[] getRMLegalRecordTypes();

    /**
     * Retrieves the version of the component.
     *
     * @return Version of the component
     */
    public String getRMComponentVersion();
}
