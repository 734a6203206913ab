package com.cymelia.docushare.amber.pages.admin.content;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder that pairs trash items with their handles by index. It keeps the lists it is
 * given rather than copies of them.
 */
public class TrashCanInformation implements Serializable {

    private ArrayList mItems;
    private ArrayList mHandles;

   /**
	* Helper that holds the trash can items and their handles.
	* @param trashItems The items that are stored in the trash can
	* @param handles DSHandles for the items
	*/
    public TrashCanInformation(ArrayList trashItems, ArrayList handles) {
        // Both lists must stay the same length and order. Callers rely on index x matching between
        // them.
        mItems = trashItems;
        mHandles = handles;
    }

	/**
	* 
    * @return the trash can items
    *
    */
    public ArrayList getItems() {
        return mItems;
    }

	/**
	* @return DSHandles for the items
	*/
    public ArrayList getHandles() {
        return mHandles;
    }
}
