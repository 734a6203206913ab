/*
 * Describes a property whose value is a date, passing type code 4 to the PropDesc base, and builds
 * the matching library DSDatePropDesc from its settings. Only Date instances count as valid
 * values, so null is refused. The fifth base argument and the two extra flags given to
 * DSDatePropDesc are fixed at false.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Date;

/***************************************************************
 ** DatePropDesc Class
 **
 ** The value of this property descriptor is a date
 **
 ***************************************************************/
public final class DatePropDesc extends PropDesc {
    private static final long serialVersionUID = 1L;

    /**
     * A null default sets none.
     */
    public DatePropDesc(
        String name,
        String className,
        boolean system,
        boolean readOnly,
        boolean required,
        boolean searchable,
        boolean basic,
        boolean visible,
        String label,
        String help,
        Date defaultValue
    ) {
        // The fifth argument is fixed at false; callers cannot set it through this constructor.
        super(4, name, className, system, readOnly, false, required, searchable, basic, visible, label, help);
        if (defaultValue != null) {
            setDefaultValue(defaultValue);
        }
    }

    public boolean isValidValue(Object obj) {
        return obj instanceof Date;
    }

    public DSPropDesc createDSPropDesc() {
        // Passes the base class's defaultValue field cast to Date, so a descriptor built with a
        // null default hands null on.
        return new DSDatePropDesc(getName(), getDeclaredClassName(), isSystem(), isReadOnly(),
            isRequired(), isSearchable(), isBasicIdentifier(), isVisible(), false, false,
            (Date) defaultValue);
    }
}
