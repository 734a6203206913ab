/*
 * Validates and applies the add and delete actions for a menu item list. It reads the new item's
 * ID and label, or the selected entry, from request parameters and records the change in the
 * BrowseSession stored in the session-scoped "browseSession" attribute. The locale captured at
 * construction is used for every error message.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.pages.common.BrowseSession;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class ObjectUtility {
    Locale mLocale = null;

    /**
     * If the session locale cannot be read, English is used so that error messages can still be
     * looked up.
     */
    public ObjectUtility(DSSession session) {
        try {
            mLocale = session.getLocale();
        } catch (Exception dse) {
            mLocale = Locale.ENGLISH;
        }
    }

    public void menuAddButtonPressed(PageContext pageContext, HttpServletRequest request) throws ServletException {
        //get new menu ID & label
        String newMenuItem_ID = request.getParameter("NewMenuItem_ID");
        // A missing ID parameter goes to the final else and is rejected. An ID that is empty after
        // trimming becomes "b_l_a_n_k" instead, which passes the checks below.
        if (newMenuItem_ID != null) {
            newMenuItem_ID = newMenuItem_ID.trim();
            if (newMenuItem_ID.length() == 0) {
                newMenuItem_ID = "b_l_a_n_k";
            }

            // Trimming has already removed spaces at the ends, so any space found here is inside
            // the ID: "my id" gives index 2 and is rejected.
            if (newMenuItem_ID.indexOf(" ") > 0) {
                throw new ServletException(XSLTMessage.getMessage("error.field.blank.inline", new Object[] { XSLTMessage.getMessage("form.id", mLocale)}, mLocale));
            }

            //check character set
            StringCharacterIterator iter = new StringCharacterIterator(newMenuItem_ID);
            // Each character must be a letter, a digit or an underscore, so "a-b" fails at '-'.
            for (char c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
                if (!Character.isLetterOrDigit(c) && c != '_') {
                    throw new ServletException(XSLTMessage.getMessage("error.field.badCharacterMenuID", mLocale));
                }
            }

            String newMenuItem_Label = request.getParameter("NewMenuItem_Label");
            if (newMenuItem_Label != null) {
                newMenuItem_Label = newMenuItem_Label.trim();
                // A blank label becomes a single space, so only an absent label parameter reaches
                // the error branch.
                if (newMenuItem_Label.length() == 0) {
                    newMenuItem_Label = " ";
                }
            }

            BrowseSession browseSession = (BrowseSession) pageContext.getAttribute("browseSession", pageContext.SESSION_SCOPE);
            if (newMenuItem_ID != null && newMenuItem_Label != null) {
                String[] items = new String[] { newMenuItem_ID, newMenuItem_Label };
                browseSession.setMenuItems(items);
                // The state is set only after every check has passed; a failed check throws before
                // reaching it.
                browseSession.setState(1);
            } else {
                StringBuffer buf = new StringBuffer();
                buf.append(XSLTMessage.getMessage("form.id", mLocale));
                buf.append(",").append(XSLTMessage.getMessage("form.desc", mLocale));
                throw new ServletException(XSLTMessage.getMessage("error.field.blank", new Object[] { buf.toString() }, mLocale));
            }
        } else {
            throw new ServletException(XSLTMessage.getMessage("error.field.blank", new Object[] { XSLTMessage.getMessage("form.id", mLocale)}, mLocale));
        }
    }

    /**
     * The item to delete is chosen in this order: a non-blank ListMenuItem selection, then the ID
     * field, then the label field. In the label case, mode 1 returns the removed item's ID so its
     * label can still be cleared. Labels are cleared only when both a LabelUtility and fullName
     * exist. The state is set to 1 even when no parameter names an item.
     */
    public void menuDelButtonPressed(PageContext pageContext, HttpServletRequest request, String fullName, DSSession session, DSLogger logger) throws DSException {
        BrowseSession browseSession = (BrowseSession) pageContext.getAttribute("browseSession", pageContext.SESSION_SCOPE);
        LabelUtility util = browseSession.getLabelUtility();
        // get the new menu items
        String newMenuItem_ID = request.getParameter("NewMenuItem_ID");
        if (newMenuItem_ID != null) { 
            newMenuItem_ID = newMenuItem_ID.trim();
            // This applies the same blank-to-placeholder rule as the add action.
            if (newMenuItem_ID.length() == 0) {
                newMenuItem_ID = "b_l_a_n_k";
            }
        }
        String newMenuItem_Label = request.getParameter("NewMenuItem_Label");
        if (newMenuItem_Label != null) {
            newMenuItem_Label = newMenuItem_Label.trim();
            if (newMenuItem_Label.length() == 0) {
                newMenuItem_Label = " ";
            }
        }

        // Get the menu item selected for deletion.
        String menuItem = request.getParameter("ListMenuItem");
        if (menuItem != null && menuItem.trim().length() != 0) {
            browseSession.delMenuItems(menuItem.trim(), 0);
            if (util != null && fullName != null) {
                util.clearMenuPropLabel(fullName, session.getLocale(), menuItem.trim());
            }
        } else if (newMenuItem_ID != null) { // check the input fields.
            browseSession.delMenuItems(newMenuItem_ID, 0);
            if (util != null && fullName != null) {
                util.clearMenuPropLabel(fullName, session.getLocale(), newMenuItem_ID);
            }
        } else if (newMenuItem_Label != null) {
            String id = browseSession.delMenuItems(newMenuItem_Label, 1);
            if (util != null && fullName != null) {
                util.clearMenuPropLabel(fullName, session.getLocale(), id);
            }
        }
        browseSession.setState(1);
    }
}
