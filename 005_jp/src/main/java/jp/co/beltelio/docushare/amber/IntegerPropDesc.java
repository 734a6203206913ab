/*
 * Describes an integer property with an optional inclusive minimum and maximum and an optional
 * default. It checks candidate values against those bounds and builds the server's
 * DSIntegerPropDesc from them. The static parseInt and toString convert between decimal text and
 * int.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

/***************************************************************
 ** IntegerPropDesc Class
 **
 ** The value of this property descriptor is an integer,
 ** optionally bounded by a minimum and a maximum value
 **
 ***************************************************************/
public final class IntegerPropDesc extends PropDesc {
    private static final long serialVersionUID = 1L;

    /**
     * Any text Integer.parseInt rejects, including null, comes out as IllegalArgumentException.
     */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            // The NumberFormatException is not kept as the cause, so the caller sees only the
            // generic message.
            throw new IllegalArgumentException("format error");
        }
    }

    public static String toString(int value) {
        return Integer.toString(value);
    }

    private Integer minValue;
    private Integer maxValue;

    /**
     * A null bound is no bound; a null default sets none.
     */
    public IntegerPropDesc(
        int type,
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
        Integer minValue,
        Integer maxValue,
        Integer defaultValue
    ) {
        super(type, name, className, system, readOnly, false, required, searchable, basic, visible, label, help);
        this.minValue = minValue;
        this.maxValue = maxValue;
        if (defaultValue != null) {
            setDefaultValue(defaultValue);
        }
    }

    public Integer getMinValue() {
        return minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    /**
     * An Integer within the bounds (both inclusive).
     */
    public boolean isValidValue(Object obj) {
        // Only Integer objects pass, so a Long, a String or null is rejected even if its number is
        // in range; with bounds 1 and 10, Integer 10 passes, while Integer 11 and the String "5"
        // fail.
        if (!(obj instanceof Integer)) {
            return false;
        }
        int val = ((Integer) obj).intValue();
        return (minValue == null || minValue.intValue() <= val)
            && (maxValue == null || val <= maxValue.intValue());
    }

    public DSPropDesc createDSPropDesc() {
        // A missing bound becomes the int extreme, so a null minimum with a maximum of 100 gives
        // the range Integer.MIN_VALUE to 100.
        int min = (minValue == null) ? Integer.MIN_VALUE : minValue.intValue();
        int max = (maxValue == null) ? Integer.MAX_VALUE : maxValue.intValue();
        // The default is passed only when set, which is why there are two constructor calls; the
        // cast assumes the default is an Integer.
        if (defaultValue != null) {
            return new DSIntegerPropDesc(getName(), getDeclaredClassName(), isSystem(), isReadOnly(),
                isRequired(), isSearchable(), isBasicIdentifier(), isVisible(), false, false,
                min, max, ((Integer) defaultValue).intValue());
        }
        return new DSIntegerPropDesc(getName(), getDeclaredClassName(), isSystem(), isReadOnly(),
            isRequired(), isSearchable(), isBasicIdentifier(), isVisible(), false, false, min, max);
    }
}
