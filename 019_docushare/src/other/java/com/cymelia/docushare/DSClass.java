package com.cymelia.docushare;

import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.Locale;

public interface DSClass {

    DSServer getServer() throws DSException;

    boolean isInstantiable() throws DSException;

    boolean isSystem() throws DSException;

    boolean isCloneable() throws DSException;

    /**
     * This method and isOriginalOf relate clone classes to their base class.
     */
    boolean isClonedFrom(DSClass other) throws DSException;
    
    boolean isOriginalOf(DSClass other) throws DSException;
    
    /**
     * Returns the original name of this clone's base class
     */
    String getOriginalClassName() throws DSException;

    /**
     * If this is a clone, returns the clone's base; otherwise returns null
     */
    String getClonedFrom() throws DSException;

    String getName() throws DSException;

    /**
     * @param name The name of the prop desc to be retrieved.
     */
    DSPropDesc getPropDesc(String name) throws DSException;

    /**
     * @return Returns a String array of prop names pertinent to the class.
     */
    String[] getPropNames() throws DSException;

    /**
     * This differs from getPropNames by leaving out inherited property names.
     */
    String[] getPropNamesClassOnly() throws DSException;

    /**
     * @return Returns a DSPropDesc array of instance prop descs belonging
     *         to the class.
     */
    DSPropDesc[] getPropDescs() throws DSException;

    /**
     * This differs from getPropDescs by leaving out inherited descriptors.
     */
    DSPropDesc[] getPropDescsClassOnly() throws DSException;

    String[] getSourceLinkTypes() throws DSException;

    String[] getDestinationLinkTypes() throws DSException;

    String[] getContainerDestinationFor() throws DSException;

    String[] getContainerSourceFor() throws DSException;

    /**
     * The user levels for which this class has been enabled.
     */
    String[] getEnabledUserLevels() throws DSException;

    /**
     * The prototype holds the properties of this class and is filled in before a create call.
     */
    DSProperties createPrototype() throws DSException;

    /**
     * @param locale The locale value; null will give default.
     */
    String getLabel(Locale locale) throws DSException;

    /**
     * @param locale The locale value; null will give default.
     */
    String getLabelPlural(Locale locale) throws DSException;

    /**
     * @param locale The locale value; null will give default.
     */
    String getPropLabel(String propName, Locale locale) throws DSException;

    /**
     * @param locale The locale value; null will give default.
     */
    String getPropHelpText(String propName, Locale locale) throws DSException;

    /**
     * @param locale The locale value; null will give default.
     */
    String getTrueLabel(String propName, Locale locale) throws DSException;

    /**
     * @param locale The locale value; null will give default.
     */
    String getFalseLabel(String propName, Locale locale) throws DSException;

    /**
     * @param locale The locale value; null will give default.
     */
    String getMenuDescLabel(String propName, String menuValue, Locale locale)
            throws DSException;

    /**
     * @return Returns an array of DSDisplaySequence objects describing the pane
     *         layout and prop display sequence.
     */
    DSDisplaySequence[] getDisplaySequence() throws DSException;

    boolean canBeRecord() throws DSException;

    /**
     * For debugging and logging only. The string may change without notice.
     */
    String toString();

    /**
     * hashCode and equals are redeclared here so that implementations define equality for class
     * objects. Both must be overridden together.
     */
    int hashCode();

    boolean equals(Object o);
}
