/*
 * Mutable description of one property's schema: its type, label, help, position, default and range
 * values, four flags, and an optional list of item entries. Only the name and repository model are
 * fixed at construction; every other field is set through a setter. Until its setter is called,
 * each getter returns null or false.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.List;

public class DSPropSchema {

    private DSPropertyName _propName;
    /**
     * Created on the first addItem call, so getItems returns null, not an empty list, when no
     * items were added.
     */
    private List<DSPropertyItemSchema> _items = null;
    private DSPropertyValue _defaultValue = null;
    private String _help;
    private String _label;
    private DSPropertyValue _maximumValue = null;
    private DSPropertyValue _minimumValue = null;
    /**
     * Position is kept as a String here, while item schemas keep theirs as an Integer.
     */
    private String _position = null;
    private DSPropertyType _propType;
    /**
     * Copied from the property name once, in the constructor.
     */
    private RepositoryModel _repositoryModel;

    /**
     * These primitive flags are false until set.
     */
    private boolean _isMultivalued;
    private boolean _isReadOnly;
    private boolean _isRequired;
    private boolean _isSearchable;

    /**
     * propName must not be null, because its repository model is read at once.
     */
    public DSPropSchema(DSPropertyName propName) {
        _propName = propName;
        _repositoryModel = propName.getRepositoryModel();
    }

    public void addItem(DSPropertyItemSchema item) {
        if (_items == null) {
            _items = new ArrayList<DSPropertyItemSchema>();
        }
        _items.add(item);
    }

    public List<DSPropertyItemSchema> getItems() {
        return _items;
    }

    public DSPropertyValue getDefaultValue() {
        return _defaultValue;
    }

    public String getHelp() {
        return _help;
    }

    public String getLabel() {
        return _label;
    }

    public DSPropertyValue getMaximumValue() {
        return _maximumValue;
    }

    public DSPropertyValue getMinimumValue() {
        return _minimumValue;
    }

    public String getPosition() {
        return _position;
    }

    public DSPropertyName getPropertyName() {
        return _propName;
    }

    public RepositoryModel getRepositoryModel() {
        return _repositoryModel;
    }

    public DSPropertyType getType() {
        return _propType;
    }

    /**
     * Answered by the shared CMISPropertyNameMap for this schema's property name, not by a stored
     * field.
     */
    public boolean isCMISProperty() throws DSException {
        return CMISPropertyNameMap.INSTANCE.isCMISProperty(_propName);
    }

    public boolean isMultivalued() {
        return _isMultivalued;
    }

    public boolean isReadOnly() {
        return _isReadOnly;
    }

    public boolean isRequired() {
        return _isRequired;
    }

    public boolean isSearchable() {
        return _isSearchable;
    }

    public void setDefaultValue(DSPropertyValue value) {
        _defaultValue = value;
    }

    public void setHelp(String help) {
        _help = help;
    }

    public void setIsMultivalued(boolean isMultivalued) {
        _isMultivalued = isMultivalued;
    }

    public void setIsReadOnly(boolean isReadOnly) {
        _isReadOnly = isReadOnly;
    }

    public void setIsRequired(boolean isRequired) {
        _isRequired = isRequired;

    }

    public void setIsSearchable(boolean isSearchable) {
        _isSearchable = isSearchable;

    }

    public void setLabel(String label) {
        _label = label;
    }

    public void setMaximumValue(DSPropertyValue value) {
        _maximumValue = value;
    }

    public void setMinimumValue(DSPropertyValue value) {
        _minimumValue = value;
    }

    public void setPosition(String position) {
        _position = position;
    }

    public void setType(DSPropertyType type) {
        _propType = type;
    }
}
