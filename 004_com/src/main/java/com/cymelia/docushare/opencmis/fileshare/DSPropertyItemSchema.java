/*
 * Holds the position, id and display name of one item entry in a property schema, with no setters.
 * getDSMenuItem builds a new DSMenuItem from the position and id on each call.
 */
package com.cymelia.docushare.opencmis.fileshare;

public class DSPropertyItemSchema {

    private String _displayName;
    private String _id;
    private Integer _position;

    public DSPropertyItemSchema(Integer position, String id, String displayName) {
        this._position = position;
        this._id = id;
        this._displayName = displayName;
    }

    public String getDisplayName() {
        return this._displayName;
    }

    public DSMenuItem getDSMenuItem() {
        return new DSMenuItem(this._position, this._id);
    }

    public Integer getPosition() {
        return this._position;
    }
}
