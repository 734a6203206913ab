/*
 * Extends DSAsynchronousTask with seven getters for inheritance options and one setter for the
 * object handle. Each value, including flags and level counts, is returned as a String. Every
 * method may throw DSException. The string keys are declared as constants beside the methods.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public interface DSInheritPropertiesTask extends DSAsynchronousTask {

    public static final String COLL_FROM_WHICH_INHERIT_NOT_POSSIBLE =
            "shadowCollectionFromWhichInheritanceCanNotHappen";
    public static final String IS_INHERITANCE_FOR_THE_WHOLE_TREE =
            "inheritanceForTheWholeTreeUnderneath";
    public static final String GETTING_PARENT_VALUES_TILL_WHICH_LEVEL_UP =
            "gettingParentValuesTillWhichLevelUp";
    public static final String OVERWRITE_EXISTING_VALUE =
            "overwriteAlreadyExistingValue";
    public static final String PROPERTY_VALUES_TO_NOT_INHERIT =
            "propertyValuesToNotInherit";
    public static final String PROPERTY_NAMES_WITH_ABOVE_PROPERTY_VALUES =
            "propertyNamesWithAbovePropertyValues";
    public static final String ALL_INHERITED_PROPERTY_DETAILS_IN_ROWS =
            "allInheritedPropertyDetailsInRows";
    public static final String OBJECT_HANDLE = "objectHandle";

    public String getCollFromWhichInheritanceCanNotHappen()
            throws DSException;

    public String getIsInheritanceFromTheWholeTree() throws DSException;

    /**
     * This returns a level count as a String, so turning it into a number and handling bad text is
     * up to the caller.
     */
    public String getParentValuesTillWhichLevelUp() throws DSException;

    /**
     * The getter name does not match its key OVERWRITE_EXISTING_VALUE, so match getters to keys by
     * what they hold, not by name.
     */
    public String getCanValueBeOverwritten() throws DSException;

    public String getPropValuesToNotInherit() throws DSException;

    public String getPropNamesWithTheAboveValues() throws DSException;

    public String getAllInheritedPropertyDetailsInRows() throws DSException;

    /**
     * This is the only setter here; the other methods only read values.
     */
    public void setObjectHandle(String pDSObjectHandle) throws DSException;
}
