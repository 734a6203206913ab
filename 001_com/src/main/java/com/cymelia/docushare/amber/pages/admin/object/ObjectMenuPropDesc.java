/*
 * Builds XML fragments that describe a menu-type property on admin pages. getXML lists the
 * descriptor's menu items with their labels, while addProperty builds the add-property form:
 * common tags, a Menu element holding the pending new-item ID and label, then the item rows. Item
 * labels come from the class's menu descriptions when util is null, or from util otherwise. In
 * addProperty a browse session kept in session scope supplies any in-progress item list and a
 * state flag that addProperty reads and changes.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.pages.common.BrowseSession;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * This class obtains the values of user defined objects of type Menu
 */
public class ObjectMenuPropDesc extends ObjectPropDesc {

    /**
     * Localized label for the menu choices field, filled by setLabels from both constructors and
     * reused by every addProperty call.
     */
    private String MENUCHOICES_LABEL;

    /**
     * constructor
     */
    public ObjectMenuPropDesc(DSSession aSession, DSLogger logger) {
        super(aSession, logger);
        setLabels(aSession);
    }

    /**
     * constructor
     */
    public ObjectMenuPropDesc(PageContext pageContext, DSSession aSession, DSLogger logger) {
        super(pageContext, aSession, logger);
        setLabels(aSession);
    }

    private void setLabels(DSSession aSession) {
        Locale l = null;
        // If reading the session locale throws, English is used instead, so a failed locale lookup
        // does not end construction.
        try {
            l = aSession.getLocale();
        } catch (Exception e) {
            l = Locale.ENGLISH;
        }
        MENUCHOICES_LABEL = XSLTMessage.getMessage("prop.menu.label.choices", l);
    }

    /**
     * @see #getXML(DSPropDesc, DSClass, Object)
     */
    public String getXML(DSPropDesc propDesc, DSClass theDSClass) throws DSException {
        return getXML(propDesc, theDSClass, null);
    }

    /**
     * Returns an XML string representation of a Menu property.
     */
    public String getXML(DSPropDesc propDesc, DSClass theDSClass, Object value)
        throws DSException {
        StringBuffer stringBuf = new StringBuffer();

        //Get the attributes
        stringBuf.append(getAttributeAsXML(propDesc, theDSClass, value));

        //Get the menu items
        String[] itemArray = ((DSMenuPropDesc)propDesc).getMenuItems();

        // The full property name is looked up once and reused as the key for each item's label
        // lookup.
        String propFullName = propDesc.getFullName();
        // Each menu item yields one MenuItem element, and both its ID and its label pass through
        // regex.parse before they go inside the attribute quotes.
        for ( int i = 0; i < itemArray.length; i++) {
            // create menuitem xml structure
            stringBuf.append("<MenuItem ID=\"").
                append(regex.parse(itemArray[i])).
                append("\" Label=\"");

            String label = null;
            if (util == null) {
                try {
                    // Any exception from the label lookup is swallowed and leaves label null, so
                    // the raw ID is shown; for example, item "red" with no label gives
                    // Label="red".
                    label = theDSClass.getMenuDescLabel(propFullName, itemArray[i], mSession.getLocale());
                } catch (Exception e) {}

                stringBuf.append(regex.parse((label != null) ? label : itemArray[i]));
            } else {
                stringBuf.append(regex.parse(util.getMenuPropLabel(theDSClass, propFullName, mSession.getLocale(), itemArray[i], mSession, mLogger)));
            }
            stringBuf.append("\"> </MenuItem>");
        }

        return stringBuf.toString();
    }

    /**
     * Returns an XML string representation of a Menu property
     * thats added to an object
     *
     * @param type - object type (doc, link, folder, etc)
     * @param pageContext - the PageContext holding the browse session
     * @param propDesc - the property descriptor
     * @param theDSClass - the class property is being used on
     * @param request - request that includes parameters
     */
    public String addProperty(String type, PageContext pageContext, DSPropDesc propDesc,
                            DSClass theDSClass, HttpServletRequest request)
                            throws DSException {
        // The attribute may be absent; then no state change happens and the rows come from the
        // descriptor instead of the session.
        BrowseSession browseSession =
                       ((BrowseSession)pageContext.getAttribute("browseSession",
                                                                PageContext.SESSION_SCOPE));
        StringBuffer stringbuf = new StringBuffer();

        // Missing request parameters become empty strings, so the NewItemID and NewItemLabel
        // attributes are always written.
        String menuItemID = request.getParameter("NewMenuItem_ID");
        if (menuItemID == null) menuItemID = "";
        String menuItemLabel = request.getParameter("NewMenuItem_Label");
        if (menuItemLabel == null) menuItemLabel = "";
        // In state 1 the request's new-item values are dropped once and the state moves to 2, so
        // later calls in state 2 keep whatever the request sends.
        if ((browseSession != null) && (browseSession.getState() == 1)) {
            menuItemID = "";
            menuItemLabel = "";
            browseSession.setState(2);
        }

        // general page tags
        stringbuf.append(addPropertyAsXML(type, propDesc, theDSClass, request));

        // menu xml structure
        stringbuf.append(" <Menu ");
        stringbuf.append("prop.menu.label.choices=\"");
        stringbuf.append(MENUCHOICES_LABEL);
        stringbuf.append("\" prop.menu.help.choices=\"prop.menu.help.choices\"");
        stringbuf.append(" NewItemID=\"")
                 .append(regex.parse(menuItemID));
        stringbuf.append("\" NewItemLabel=\"")
                 .append(regex.parse(menuItemLabel));
        stringbuf.append("\" useDefinedOrder=\"");
        stringbuf.append(propDesc.useDefinedOrder());
        stringbuf.append("\"/> ");

        // Take choices from the session list of menu items
        Object[] itemArray = (browseSession != null) ? browseSession.getMenuItems() : null;

        // A session item list takes priority over the descriptor's items. Each entry is cast to
        // String[] and read as ID at index 0 and label at 1, so an entry of any other shape
        // throws.
        if(null != itemArray) {
            for ( int i=0;i<itemArray.length;i++) {
                String[] item = (String[])itemArray[i];
                stringbuf.append("<MenuItem ID=\"")
                         .append(regex.parse(item[0]));
                stringbuf.append("\" Label=\"")
                         .append(regex.parse(item[1]))
                         .append("\"> </MenuItem>");
            }
        }
        else {
            String[] items = ((DSMenuPropDesc)propDesc).getMenuItems();
            // Descriptor items are listed only when the array is non-null, non-empty and its first
            // entry is not the literal "tmp_777_"; otherwise the else branch runs.
            if (items != null && items.length > 0 && !items[0].equals("tmp_777_")) {
                String propFullName = propDesc.getFullName();
                for ( int i = 0; i < items.length; i++) {
                    // create menuitem xml structure
                    stringbuf.append("<MenuItem ID=\"");
                    stringbuf.append(regex.parse(items[i])).append("\" Label=\"");
                    String label = null;
                    if (util == null) {
                        try {
                            label = theDSClass.getMenuDescLabel(propFullName, items[i], mSession.getLocale());
                        } catch (Exception e) {}

                        stringbuf.append(regex.parse((label != null) ? label : items[i]));
                    } else {
                        stringbuf.append(regex.parse(util.getMenuPropLabel(theDSClass, propFullName, mSession.getLocale(), items[i], mSession, mLogger)));
                    }
                    stringbuf.append("\"> </MenuItem>");
                }
            } else {
                // A single MenuItem with empty ID and label stands in for the list when the
                // descriptor gives no usable items.
                stringbuf.append("<MenuItem ID=\"\" Label=\"\"> </MenuItem>");
            }
        }
        return stringbuf.toString();
    }

}
