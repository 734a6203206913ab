/*
 * Describes a property whose value is a single long, with optional inclusive bounds, and converts
 * to and from the server's DSLongIntegerPropDesc. The constructors with primitive bounds, and
 * those that default the bounds to the long limits, all delegate to the private constructor. It
 * stores the bounds boxed and swaps them when given in reverse. The boxed-argument constructor
 * stores its bounds unchanged, and the server-descriptor constructor turns the long limits into
 * null. isValidValue checks any Number against the bounds, with null as an open side.
 * createDSPropDesc maps null back to the long limits and includes the default only when one is
 * set.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

/***************************************************************
 ** LongIntegerPropDesc Class
 **
 ** The value of this property descriptor is a long integer,
 ** optionally bounded by a minimum and a maximum value
 **
 **
 ***************************************************************/
public final class LongIntegerPropDesc extends PropDesc {
    private static final long serialVersionUID = 1L;

    /**
     * Formats in plain decimal, e.g. -42 becomes "-42", which parseLong reads back to the same
     * value.
     */
    public static String toString(long value) {
        return Long.toString(value);
    }

    /**
     * Any text Long.parseLong rejects, such as null, "12x" or "9223372036854775808" (one past
     * Long.MAX_VALUE), becomes an IllegalArgumentException with the fixed message "format error",
     * and the NumberFormatException is not attached as its cause.
     */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("format error");
        }
    }

    /**
     * Inclusive lower bound, where null means no lower limit. It is assigned only in constructors,
     * so it stays fixed for the life of the object.
     */
    private Long minValue;
    /**
     * Inclusive upper bound, where null means no upper limit; like minValue it is only assigned in
     * constructors.
     */
    private Long maxValue;

    /*========================================
    ** Constructor
    **======================================*/
    public LongIntegerPropDesc(
        String name,
        String className,
        boolean system,
        boolean readOnly,
        boolean required,
        boolean searchable,
        boolean basic,
        boolean visible,
        String label,
        String help
    ) {
        // Like its sibling constructors, this one bounds the range by the long limits. The default
        // is 0 here.
        this(
            23,
            name, className, system, readOnly, required, searchable, basic, visible, label, help,
            Long.MIN_VALUE,
            Long.MAX_VALUE,
            new Long(0)
        );
    }

    /**
     * Full long range with the given default; 23 is the type code passed by every constructor that
     * takes no explicit type.
     */
    public LongIntegerPropDesc(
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
        long defaultValue
    ) {
        this(
            23,
            name, className, system, readOnly, required, searchable, basic, visible, label, help,
            Long.MIN_VALUE,
            Long.MAX_VALUE,
            new Long(defaultValue)
        );
    }

    /**
     * The null default reaches the private constructor, which then skips setDefaultValue, so no
     * default is set. Reversed bounds are swapped: (100, 10) stores min 10 and max 100.
     */
    public LongIntegerPropDesc(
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
        long minValue, long maxValue
    ) {
        this(
            23,
            name, className, system, readOnly, required, searchable, basic, visible, label, help,
            minValue,
            maxValue,
            null
        );
    }

    /**
     * The default goes to setDefaultValue as given; nothing here checks that it lies between the
     * bounds.
     */
    public LongIntegerPropDesc(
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
        long minValue,
        long maxValue,
        long defaultValue
    ) {
        this(
            23,
            name, className, system, readOnly, required, searchable, basic, visible, label, help,
            minValue,
            maxValue,
            new Long(defaultValue)
        );
    }

    /**
     * Same as the first constructor, but with a caller-chosen type code in place of 23.
     */
    public LongIntegerPropDesc(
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
        String help
    ) {
        this(type, name, className, system, readOnly, required, searchable, basic, visible, label, help,
             Long.MIN_VALUE,
             Long.MAX_VALUE,
             new Long(0));
    }

    public LongIntegerPropDesc(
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
        long defaultValue
    ) {
        this(type, name, className, system, readOnly, required, searchable, basic, visible, label, help,
             Long.MIN_VALUE,
             Long.MAX_VALUE,
             new Long(defaultValue));
    }

    /**
     * Goes through the private constructor, so the bounds are ordered, and no default is set.
     */
    public LongIntegerPropDesc(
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
        long minValue,
        long maxValue
    ) {
        this(type, name, className, system, readOnly, required, searchable, basic, visible, label, help,
             minValue,
             maxValue,
             null);
    }

    /**
     * Java resolves this call to the private long-bound constructor, because int widens to long
     * without boxing. Int bounds are therefore ordered like long ones: (5, -5, 0) stores min -5,
     * max 5 and default 0.
     */
    public LongIntegerPropDesc(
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
        int minValue,
        int maxValue,
        int defaultValue
    ) {
        this(type, name, className, system, readOnly, required, searchable, basic, visible, label, help,
             minValue,
             maxValue,
             new Long(defaultValue));
    }

    public LongIntegerPropDesc(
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
        Long minValue,
        Long maxValue,
        Long defaultValue
    ) {
        // Boxed bounds are stored as given: they are not swapped, and null stays null. A null
        // bound means no limit on that side.
        super(type, name, className, system, readOnly, false, required, searchable, basic, visible, label, help);

        this.minValue = minValue;
        this.maxValue = maxValue;

        if (defaultValue != null) {
            setDefaultValue(defaultValue);
        }
    }

    /**
     * The only constructor that orders its bounds. The sixth superclass argument, which
     * MenuPropDesc fills with its multiValued flag, is fixed false here as in the boxed
     * constructor.
     */
    private LongIntegerPropDesc(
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
        long minValue,
        long maxValue,
        Long defaultValue
    ) {
        super(type, name, className, system, readOnly, false, required, searchable, basic, visible, label, help);

        // Equal bounds are kept, allowing exactly one value: (7, 7) accepts only 7.
        if (minValue <= maxValue) {
            this.minValue = new Long(minValue);
            this.maxValue = new Long(maxValue);
        } else {
            this.minValue = new Long(maxValue);
            this.maxValue = new Long(minValue);
        }

        // With a null default, setDefaultValue is not called at all.
        if (defaultValue != null) {
            setDefaultValue(defaultValue);
        }
    }

    public LongIntegerPropDesc(int type, String className) {
        // No bounds are set, so both stay null and isValidValue applies no limit until they are
        // given.
        super(type, className);
    }

    public LongIntegerPropDesc(DSIntegerPropDesc propDesc, DSSession session) throws DSException {
        super(propDesc, session);
        // The server limits Long.MAX_VALUE and Long.MIN_VALUE mean no bound and are mapped to
        // null. createDSPropDesc maps null back to the same limits, so the round trip keeps them.
        // Note that isValidValue treats a null bound as no limit.
        maxValue = propDesc.getMaxValue() == Long.MAX_VALUE ? null :
            new Long(propDesc.getMaxValue());
        minValue = propDesc.getMinValue() == Long.MIN_VALUE ? null :
            new Long(propDesc.getMinValue());
    }

    /*========================================
    ** Getters
    **======================================*/
    public Long getMinValue() {
        // May be null, meaning that side is open, so callers must check before unboxing.
        return minValue;
    }

    public Long getMaxValue() {
        return maxValue;
    }

    /*========================================
    ** Value Validation method
    **======================================*/
    public boolean isValidValue(Object obj) {
        // Any Number is narrowed with longValue, so fractions truncate toward zero. With bounds 0
        // to 100, Double 100.9 becomes 100 and passes, while Integer 101 fails. Non-Numbers,
        // including null and a numeric String like "5", return false.
        if (obj instanceof Number) {
            long val = ((Number)obj).longValue();
            // An open bound (null) means no limit on that side.
            // Both bounds are inclusive.
            return (minValue == null || minValue.longValue() <= val)
                && (maxValue == null || val <= maxValue.longValue());
        }
        return false;
    }

    /*========================================
    ** DSPropDesc creator
    **======================================*/
    public DSPropDesc createDSPropDesc() {
        long min;
        if (minValue == null) {
            min = Long.MIN_VALUE;
        } else {
            min = minValue.longValue();
        }

        long max;
        if (maxValue == null) {
            max = Long.MAX_VALUE;
        } else {
            max = maxValue.longValue();
        }

        // defaultValue is cast to Long; every setDefaultValue call in this class passes a Long.
        // With no default, the overload without the trailing long is used instead of sending 0.
        if (defaultValue != null) {
            return new DSLongIntegerPropDesc(
                getName(),
                getDeclaredClassName(),
                isSystem(),
                isReadOnly(),
                isRequired(),
                isSearchable(),
                isBasicIdentifier(),
                isVisible(),
                false, false,
                min, max,
                ((Long)defaultValue).longValue()
            );
        } else {
            return new DSLongIntegerPropDesc(
                getName(),
                getDeclaredClassName(),
                isSystem(),
                isReadOnly(),
                isRequired(),
                isSearchable(),
                isBasicIdentifier(),
                isVisible(),
                false, false,
                min, max
            );
        }
    }
}
