package com.cymelia.docushare.avalon.falcon.features;

import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A feature that models the clipboard. Maintains the clipboard, paste including server actions.
 */
public interface ClipboardFeature
{
    /**
     * Format the current state of the clipboard as an XML doc, suitable
     * as response body.
     *
     * @return the new clipboard element
     */
    Element toElement();

    /**
     * Checks whether the clipboard holds items that originated
     * on a cut operation.
     *
     * @return true if it was cut.
     */
    boolean hasMoved();

    /**
     * Checks if the clipboard is empty.
     *
     * @return true, if successful
     */
    boolean isEmpty();

    /**
     * Returns the size of the clipboard.
     *
     * @return the count
     */
    int getCount();

    /**
     * Gets the clipboard set from the store and returns as a Set of Strings.
     *
     * @return the clipboard set
     */
    Set<String> getClipboardSet();

    /**
     * Handles the paste.
     *
     * @param postedDoc the posted doc
     * @return the document
     */
    Document paste(Document postedDoc);

    /**
     * Pastes shortcuts to the copied items into the destination.
     *
     * @param postedDoc the posted doc
     * @return the document
     */
    Document pasteshortcut(Document postedDoc);

    /**
     * Cut the items (document) and place on the clipboard.
     *
     * @param postedDoc the posted doc
     * @return the document
     */
    Document cut(Document postedDoc);

    /**
     * Copyshortcut. Copy the items (document) and place on the clipboard. reset clipboard if posted clear is true.
     * shortcut only.
     *
     * @param postedDoc the posted doc
     * @return the document (copy + shortcut)
     */
    Document copyshortcut(Document postedDoc);


    /**
     * Deletes the  items (document) from the clipboard.
     *
     * @param postedDoc the posted document specifying the item
     * @return the document with a clipboard.
     */
    Document delete(Document postedDoc);
}
