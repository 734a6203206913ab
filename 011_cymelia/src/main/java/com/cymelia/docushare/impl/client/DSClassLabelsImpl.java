/*
 * Collects display labels for many server classes under one locale, filing each class's labels in
 * a DbClassLabels that getDbClassLabels finds or makes on demand. Every setter and getter goes
 * through that lookup, so even reading a class never seen before adds an empty entry for it. Menu,
 * true and false labels are kept as ordinary property labels under keys made by adding a suffix to
 * the property's full name.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSClassLabels;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbClassLabels;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DSClassLabelsImpl implements DSClassLabels, Serializable {

    /**
     * Only stored and handed back by getLocale; no lookup here is keyed on it.
     */
    private Locale locale;
    /**
     * Keyed by internal class name; setters and getters alike add entries, and nothing here
     * removes them.
     */
    private Map<String, DbClassLabels> labels = new HashMap<String, DbClassLabels>();

    /**
     * Create a new empty labels object for the given locale.
     */
    public DSClassLabelsImpl(Locale locale) {
        this.locale = locale;
    }

    /**
     * Get the label information for the specified class.  If there is no information in the labels
     * map about the specified class, create an empty DbClassLabels and add it to the map,
     * and then return it. Otherwise just return the DbClassLabels that's
     * already in the map.
     */
    private DbClassLabels getDbClassLabels(String internalClassName) {
        // A null result, whether the name is absent or is itself null, leads to a new empty entry,
        // since a HashMap also accepts a null key.
        DbClassLabels classLabels = labels.get(internalClassName);
        if (classLabels != null) {
            return classLabels;
        }
        classLabels = new DbClassLabels();
        labels.put(internalClassName, classLabels);
        return classLabels;
    }

    @Override
    public void setClassLabel(String internalClassName, String classLabel) {
        getDbClassLabels(internalClassName).setClassName(classLabel);
    }

    @Override
    public void setClassLabelPlural(String internalClassName, String classLabelPlural) {
        getDbClassLabels(internalClassName).setClassNamePlural(classLabelPlural);
    }

    @Override
    public void setPropertyLabel(String internalClassName, String propertyName, String propertyLabel) {
        getDbClassLabels(internalClassName).addPropertyLabel(propertyName, propertyLabel);
    }

    @Override
    public void setPropertyHelp(String internalClassName, String propertyName, String propertyHelp) {
        getDbClassLabels(internalClassName).addPropertyHelp(propertyName, propertyHelp);
    }

    /**
     * The key is the full property name, a dot and the menu value, so "Document.status" with
     * "draft" is filed under "Document.status.draft", the same form DSClassImpl.getMenuDescLabel
     * reads.
     */
    @Override
    public void setMenuDescLabel(String internalClassName, String propFullName, String menuValue, String labelString) {
        getDbClassLabels(internalClassName).addPropertyLabel(propFullName + "." + menuValue, labelString);
    }

    @Override
    public void setFalseLabel(String internalClassName, String propFullName, String labelString) {
        // Filed with the property labels under the full name plus ".false"; setTrueLabel does the
        // same with ".true", and the matching getters rebuild these exact keys.
        getDbClassLabels(internalClassName).addPropertyLabel(propFullName + ".false", labelString);
    }

    @Override
    public void setTrueLabel(String internalClassName, String propFullName, String labelString) {
        getDbClassLabels(internalClassName).addPropertyLabel(propFullName + ".true", labelString);
    }

    @Override
    public String getClassLabel(String internalClassName) throws DSException {
        // For a class with no label set, this returns whatever a fresh DbClassLabels gives, and
        // the empty entry stays in the map.
        return getDbClassLabels(internalClassName).getClassName();
    }

    @Override
    public String getClassLabelPlural(String internalClassName) throws DSException {
        System.out.println("DSClassLabelsImpl.getClassLabelPlural: getting it for this class: " + internalClassName);
        return getDbClassLabels(internalClassName).getClassNamePlural();
    }

    @Override
    public String getPropertyLabel(String internalClassName, String propertyName) throws DSException {
        return getDbClassLabels(internalClassName).getPropertyLabel(propertyName);
    }

    @Override
    public String getPropertyHelp(String internalClassName, String propertyName) throws DSException {
        return getDbClassLabels(internalClassName).getPropertyHelp(propertyName);
    }

    @Override
    public String getMenuDescLabel(String internalClassName, String propFullName, String menuValue) throws DSException {
        return getDbClassLabels(internalClassName).getPropertyLabel(propFullName + "." + menuValue);
    }

    @Override
    public String getFalseLabel(String internalClassName, String propFullName) throws DSException {
        return getDbClassLabels(internalClassName).getPropertyLabel(propFullName + ".false");
    }

    @Override
    public String getTrueLabel(String internalClassName, String propFullName) throws DSException {
        return getDbClassLabels(internalClassName).getPropertyLabel(propFullName + ".true");
    }

    public Locale getLocale() {
        return locale;
    }

    public Set<String> getClassNames() {
        // Returns the map's live key view, so it includes classes that were only read, and later
        // lookups of new classes change a set already handed out.
        return labels.keySet();
    }

    public Set<String> getPropNameKeys(String className) throws DSException {
        return getDbClassLabels(className).getPropertyNameKeys();
    }
    
    public Set<String> getPropHelpKeys(String className) throws DSException {
        return getDbClassLabels(className).getPropertyHelpKeys();
    }

}
