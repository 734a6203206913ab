/*
 * Describes a property whose value is a String array drawn from a fixed list of menu items, with a
 * parallel array of display labels, and converts to and from the server's DSMenuPropDesc. The
 * public full constructors funnel into a private one that rejects null or empty items and then
 * picks the default. Without an explicit default, that is the first item when the property is
 * required and an empty array otherwise. isValidValue and getMenuLabel both go through indexOf, a
 * linear search of menuItems, and labels are read at the index it returns. Joining and splitting
 * item lists as one string is left to DSMenuPropDesc's static helpers.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

/***************************************************************
 ** MenuPropDesc Class
 **
 ** The value of this property desc. is an array of menu item Strings
 **
 **
 ***************************************************************/
public final class MenuPropDesc extends PropDesc {
    public static final String delimiter = ",";

    /**
     * Uses DSMenuPropDesc's own string format; parseItems is the matching reverse step.
     */
    public static String toString(String[] items) {
        return DSMenuPropDesc.composeMenuItemsString(items);
    }

    public static String[] parseItems(String serialized) {
        return DSMenuPropDesc.parseMenuItemsString(serialized);
    }

    /**
     * Allowed values in order, all non-empty when set by the full constructors. The array is
     * stored and returned without copying, so callers share it.
     */
    private String[] menuItems;
    /**
     * Labels matched to menuItems by index. Their length is never checked against menuItems;
     * getMenuLabel returns null for an index past the end.
     */
    private String[] menuLabels;

    /*========================================
    ** Constructor
    **======================================*/
    public MenuPropDesc(
        String name,
        String className,
        String[] menuItems,
        boolean system,
        boolean readOnly,
        boolean multiValued,
        boolean required,
        boolean searchable,
        boolean basic,
        boolean visible,
        String label,
        String help,
        String[] menuLabels
    ) {
        // No default is given, so the private constructor derives one from required.
        this(name, className, menuItems, system, readOnly, multiValued, required, searchable, basic,
             visible, label, help, menuLabels, null, true);
    }

    public MenuPropDesc(
        String name,
        String className,
        String[] menuItems,
        boolean system,
        boolean readOnly,
        boolean multiValued,
        boolean required,
        boolean searchable,
        boolean basic,
        boolean visible,
        String label,
        String help,
        String[] menuLabels,
        String[] defaultValue
    ) {
        // The default is stored as passed, even null, and is not checked against the items.
        this(name, className, menuItems, system, readOnly, multiValued, required, searchable, basic,
             visible, label, help, menuLabels, defaultValue, false);
    }

    private MenuPropDesc(
        String name,
        String className,
        String[] menuItems,
        boolean system,
        boolean readOnly,
        boolean multiValued,
        boolean required,
        boolean searchable,
        boolean basic,
        boolean visible,
        String label,
        String help,
        String[] menuLabels,
        String[] defaultValue,
        boolean ignoreDefault
    ) {
        super(20, name, className, system, readOnly, multiValued, required, searchable,
              basic, visible, label, help);

        // A null array throws NullPointerException, and items like { "A", "" } or { null } throw
        // IllegalArgumentException. Labels are not checked at all.
        if (menuItems == null) {throw new NullPointerException(); }
        for (int i = 0; i < menuItems.length; i++) {
            if (menuItems[i] == null || menuItems[i].length() == 0) {
                throw new IllegalArgumentException();
            }
        }
        this.menuItems = menuItems;
        this.menuLabels = menuLabels;

        if (ignoreDefault) {
            // A required menu with no items throws ArrayIndexOutOfBoundsException here, because
            // menuItems[0] does not exist.
            if (required) {
                setDefaultValue(new String[] {menuItems[0]});
            } else {
                setDefaultValue(new String[0]);
            }
        } else {
            setDefaultValue(defaultValue);
        }
    }

    public MenuPropDesc(String className) {
        // Empty shell: isValid reports false until items exist, and isValidValue accepts only an
        // empty array.
        super(20, className);
        menuItems = new String[0];
        menuLabels = new String[0];
        setDefaultValue(new String[0]);
    }

    public MenuPropDesc (DSMenuPropDesc propDesc, DSSession session) throws DSException {
        super(propDesc, session);
        DSClass thisClass = session.getDSClass(propDesc.getDeclaredClassName());
        menuItems = propDesc.getMenuItems();
        menuLabels = new String[menuItems.length];
        // Items come from the descriptor and labels are sized to match. If a label lookup fails
        // for any reason, the raw item is used as its label.
        for (int i = 0; i < menuItems.length; i++) {
            try {
                menuLabels[i] = thisClass.getMenuDescLabel(propDesc.getFullName(), menuItems[i], session.getLocale());
            } catch (Exception e) {
                menuLabels[i] = menuItems[i];
            }
        }
    }

    /*========================================
    ** Getters
    **======================================*/
    public String[] getMenuItems() {
        return menuItems;
    }

    /*========================================
    ** Value Validation method
    **======================================*/
    public boolean isValidValue(Object obj) {
        if (obj instanceof String[]) {
            String[] values = (String[])obj;
            // multiValued is inherited. With items {A, B} and single-valued: {A} passes, {A, B}
            // fails on count, {C} fails the lookup and {} passes because the loop never runs. A
            // null element is never found, since indexOf compares with equals.
            if (!multiValued && values.length > 1) { return false; }
            for (int i = 0; i < values.length; i++) {
                if (indexOf(values[i]) < 0) { return false; }
            }
            return true;
        }
        return false;
    }

    public String getMenuLabel(String menuItem) throws DSException {
        int index = indexOf(menuItem);
        // Returns null both for an unknown item (index -1) and for an item whose index lies past
        // the label array.
        return -1<index && index <menuLabels.length ? menuLabels[index] : null;
    }

    public String[] getMenuLabels() {
        return menuLabels;
    }

    public boolean isValid() {
        if (!super.isValid()) { return false; }
        if (menuItems.length == 0) { return false; }

        return true;
    }

    /*========================================
    ** private method
    **======================================*/
    private int indexOf(String value) {
        // Exact, case-sensitive match. With duplicate items the first index wins, so a later
        // duplicate is never reached by its own label.
        for (int i = 0; i < menuItems.length; i++) {
            if (menuItems[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /*========================================
    ** DSPropDesc creator
    **======================================*/
    public DSPropDesc createDSPropDesc() {
        // defaultValue must be a String[] here, or the cast throws ClassCastException.
        return new DSMenuPropDesc(
            getName(),
            getDeclaredClassName(),
            menuItems,
            isSystem(),
            isReadOnly(),
            isMultiValued(),
            isRequired(),
            isSearchable(),
            isBasicIdentifier(),
            isVisible(),
            false, false,
            DSMenuPropDesc.composeMenuItemsString((String[])defaultValue)
        );
    }
}
