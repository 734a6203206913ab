package com.cymelia.docushare.workflow.drala.studio;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * List model over the search results of the user and group dialogs: a Vector of Attributes
 * whose name is the handle and whose value, shown in the list, is the display text.
 */
public class UserAndGroupListModel extends AbstractListModel {

    private static final long serialVersionUID = 1L;

    private final Vector mItems;

    public UserAndGroupListModel(Vector items) {
        // A null vector gives an empty model. The vector is used as given, not copied.
        mItems = (items == null) ? new Vector() : items;
    }

    public int getSize() {
        return mItems.size();
    }

    public Object getElementAt(int index) {
        return mItems.elementAt(index);
    }
}
