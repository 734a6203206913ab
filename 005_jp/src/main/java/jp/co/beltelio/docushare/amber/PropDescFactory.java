/*
 * Builds a typed property descriptor from the parameters of a web request. createPropDesc reads
 * the "proptype" parameter and maps it to a numeric id through VDFAttributeTypes. It then hands
 * the request to the creator for that id. Each creator collects the shared flags (required,
 * searchable, visible), the label and the help text, plus the parameters its type needs: min/max
 * bounds, precision/scale, true/false labels, or menu items. It passes these, with several literal
 * false arguments, to the descriptor constructor. Missing or malformed parameters surface as
 * DSWebException subclasses raised here or by WebRequest's typed getters.
 */
package jp.co.beltelio.docushare.amber;

import java.math.BigDecimal;
import java.util.Date;

import jp.co.beltelio.docushare.amber.object.attribute.VDFAttributeTypes;

public class PropDescFactory
{
    public static final String PROPNAME = "propname";
    public static final String PROPTYPE = "proptype";
    /**
     * The private keys below are the request parameter names read by the helper methods further
     * down; changing one changes which form field is read.
     */
    private static final String LABEL = "label";
    private static final String REQUIRED = "required";
    private static final String SEARCHABLE = "searchable";
    private static final String VISIBLE = "visible";
    private static final String MULTIVALUED = "multi_valued";
    private static final String DEFAULT_VALUE = "default_value";
    private static final String HELP = "help";
    private static final String NUM_MENU_ITEMS = "num_menu_items";
    private static final String TRUE_LABEL = "true_label";
    private static final String FALSE_LABEL = "false_label";
    private static final String MIN_VALUE = "min_value";
    private static final String MAX_VALUE = "max_value";
    private static final String PRECISION = "precision";
    private static final String SCALE = "scale";
    private static final String MENU_ITEM_NAME = "menu_item_name";
    private static final String MENU_ITEM_LABEL = "menu_item_label";

    public static PropDesc createPropDesc(WebRequest request,
        String name, String className)
        throws DSWebException
    {
        // getTypeId has already rejected a missing or unrecognised type with an exception, so the
        // switch only sees ids VDFAttributeTypes knows.
        int type = getTypeId(request);
        switch (type)
        {
        case 3:
            return createBooleanPropDesc(request, name, className);
        case 20:
            return createMenuPropDesc(request, name, className);
        // Six ids share the string creator, which receives the id so the resulting descriptor
        // records which of them it was built for.
        case 10:
        case 11:
        case 13:
        case 14:
        case 15:
        case 16:
            return createStringPropDesc(request, name, className, type);
        case 4:
            return createDatePropDesc(request, name, className);
        case 1:
            return createIntegerPropDesc(request, name, className);
        case 2:
            return createFloatPropDesc(request, name, className);
        case 23:
            return createLongIntegerPropDesc(request, name, className);
        case 22:
            return createBigDecimalPropDesc(request, name, className);
        }
        // Reached only for an id that VDFAttributeTypes accepts but no case above lists; it is
        // thrown as an unchecked Error, not as a DSWebException.
        throw new Error("NOT HAPPEN");
    }

    public static StringPropDesc createStringPropDesc(WebRequest request,
        String name, String className, int type)
        throws DSWebException
    {
        // The default value is never null here: getStringDefaultValue turns an absent parameter
        // into an empty string.
        return new StringPropDesc(type, name, className, false, false,
            getRequired(request), getSearchable(request),
            false, getVisible(request), getLabel(request), getHelp(request),
            getStringDefaultValue(request));
    }

    public static BooleanPropDesc createBooleanPropDesc(WebRequest request,
        String name, String className)
        throws DSWebException
    {
        return new BooleanPropDesc(name, className, false, false,
            getRequired(request), getSearchable(request),
            false, getVisible(request), getLabel(request), getHelp(request),
            getTrueLabel(request), getFalseLabel(request),
            getBooleanDefaultValue(request));
    }

    public static MenuPropDesc createMenuPropDesc(WebRequest request,
        String name, String className)
        throws DSWebException
    {
        // getMenuItems and getMenuLabels each read num_menu_items separately, so both arrays get
        // the same length. The default value is an array because a menu parameter may carry
        // several values.
        return new MenuPropDesc(name, className, getMenuItems(request),
            false, false,
            getMultiValued(request), getRequired(request),
            getSearchable(request), false,
            getVisible(request), getLabel(request), getHelp(request),
            getMenuLabels(request), getMenuDefaultValue(request));
    }

    public static DatePropDesc createDatePropDesc(WebRequest request,
        String name, String className)
        throws DSWebException
    {
        return new DatePropDesc(name, className, false, false,
            getRequired(request), getSearchable(request),
            false, getVisible(request), getLabel(request), getHelp(request),
            getDateDefaultValue(request));
    }

    public static IntegerPropDesc createTimePropDesc(WebRequest request,
        String name, String className)
        throws DSWebException
    {
        return null;
    }

    public static IntegerPropDesc createIntegerPropDesc(WebRequest request,
        String name, String className)
        throws DSWebException
    {
        // The literal 1 matches the case 1 that dispatches here, so the descriptor carries the
        // same type id that was requested.
        return new IntegerPropDesc(1,
            name, className, false, false,
            getRequired(request), getSearchable(request),
            false, getVisible(request), getLabel(request), getHelp(request),
            getIntegerMinValue(request), getIntegerMaxValue(request),
            getIntegerDefaultValue(request));
    }

    public static LongIntegerPropDesc createLongIntegerPropDesc(
        WebRequest request, String name, String className)
        throws DSWebException
    {
        // The literal 23 matches the case 23 dispatch, as 22 does for the BigDecimal creator
        // below.
        return new LongIntegerPropDesc(23,
            name, className, false, false,
            getRequired(request), getSearchable(request),
            false, getVisible(request), getLabel(request), getHelp(request),
            getLongIntegerMinValue(request), getLongIntegerMaxValue(request),
            getLongIntegerDefaultValue(request));
    }

    public static BigDecimalPropDesc createBigDecimalPropDesc(
        WebRequest request, String name, String className)
        throws DSWebException
    {
        // Precision and scale are parsed as Integer by WebRequest; no check ties them to the
        // default value's own scale.
        return new BigDecimalPropDesc(22,
            name, className, false, false,
            getRequired(request), getSearchable(request),
            false, getVisible(request), getLabel(request), getHelp(request),
            getBigDecimalPrecision(request), getBigDecimalScale(request),
            getBigDecimalDefaultValue(request));
    }

    public static FloatPropDesc createFloatPropDesc(WebRequest request,
        String name, String className)
        throws DSWebException
    {
        return new FloatPropDesc(name, className, false, false,
            getRequired(request), getSearchable(request),
            false, getVisible(request), getLabel(request), getHelp(request),
            getFloatMinValue(request), getFloatMaxValue(request),
            getFloatDefaultValue(request));
    }

    /**
     * A missing proptype gives DSWebIncompleteException, and a name VDFAttributeTypes maps to -1
     * gives DSWebIllegalFormatException; both carry the parameter name.
     */
    private static int getTypeId(WebRequest request)
        throws DSWebException
    {
        String type = request.getParameter(PROPTYPE);
        if (type == null)
            throw new DSWebIncompleteException(PROPTYPE);
        int typeId = VDFAttributeTypes.getTypeId(type);
        if (typeId == -1)
            throw new DSWebIllegalFormatException(PROPTYPE);
        return typeId;
    }

    /**
     * Each boolean flag is false when its parameter is absent; see getBooleanParameter for how
     * text is read.
     */
    private static boolean getRequired(WebRequest request)
    {
        return getBooleanParameter(request, REQUIRED);
    }

    private static boolean getVisible(WebRequest request)
    {
        return getBooleanParameter(request, VISIBLE);
    }

    private static boolean getSearchable(WebRequest request)
    {
        return getBooleanParameter(request, SEARCHABLE);
    }

    private static boolean getMultiValued(WebRequest request)
    {
        return getBooleanParameter(request, MULTIVALUED);
    }

    private static String getLabel(WebRequest request)
    {
        return request.getParameter(LABEL);
    }

    private static String getHelp(WebRequest request)
    {
        return request.getParameter(HELP);
    }

    private static String getTrueLabel(WebRequest request)
    {
        return request.getParameter(TRUE_LABEL);
    }

    private static String getFalseLabel(WebRequest request)
    {
        return request.getParameter(FALSE_LABEL);
    }

    /**
     * Reads indexed parameters built by appending the index to the key: with num_menu_items=3 it
     * reads menu_item_name0, menu_item_name1 and menu_item_name2. Any missing one leaves a null
     * slot in the array.
     */
    private static String[] getMenuItems(WebRequest request)
        throws DSWebException
    {
        int numItems = getNumMenuItems(request);
        String[] menuItems = new String[numItems];
        for (int i = 0; i < numItems; i++)
        {
            menuItems[i] = request.getParameter(MENU_ITEM_NAME + i);
        }
        return menuItems;
    }

    private static String[] getMenuLabels(WebRequest request)
        throws DSWebException
    {
        int numLabels = getNumMenuItems(request);
        String[] menuLabels = new String[numLabels];
        for (int i = 0; i < numLabels; i++)
        {
            menuLabels[i] = request.getParameter(MENU_ITEM_LABEL + i);
        }
        return menuLabels;
    }

    /**
     * An absent count means zero items, so the menu arrays come out empty. A negative count throws
     * DSWebIllegalFormatException from inside the try. That exception is not a
     * NumberFormatException, so it passes the catch unchanged. Text such as "abc" raises
     * NumberFormatException, which is turned into the same exception.
     */
    private static int getNumMenuItems(WebRequest request)
        throws DSWebException
    {
        String param = request.getParameter(NUM_MENU_ITEMS);
        if (param == null) return 0;
        try
        {
            int numItems = Integer.parseInt(param);
            if (numItems < 0)
                throw new DSWebIllegalFormatException(NUM_MENU_ITEMS);
            return numItems;
        }
        catch (NumberFormatException e)
        {
            throw new DSWebIllegalFormatException(NUM_MENU_ITEMS);
        }
    }

    private static String getStringDefaultValue(WebRequest request)
    {
        String value = request.getParameter(DEFAULT_VALUE);
        // Substitutes an empty string for an absent parameter, unlike the other default getters,
        // which return whatever WebRequest gives.
        if (value == null) return new String();
        return value;
    }

    private static Boolean getBooleanDefaultValue(WebRequest request)
        throws DSWebIllegalFormatException
    {
        // Parsing and format checks are left to WebRequest.getBooleanParameter, which declares
        // DSWebIllegalFormatException for bad input.
        return request.getBooleanParameter(DEFAULT_VALUE);
    }

    private static String[] getMenuDefaultValue(WebRequest request)
    {
        String[] values = 
            request.getParameterValues(DEFAULT_VALUE);
        // getParameterValues returns null when the parameter is absent; an empty array is returned
        // instead so the menu descriptor always gets an array.
        if (values == null) return new String[0];
        return values;
    }

    private static Date getDateDefaultValue(WebRequest request)
        throws DSWebException
    {
        return request.getDateParameter(DEFAULT_VALUE);
    }

    /**
     * The integer, long and float bound getters all read the same min_value/max_value keys; which
     * parser applies depends only on the type chosen in createPropDesc.
     */
    private static Integer getIntegerMaxValue(WebRequest request)
        throws DSWebIllegalFormatException
    {
        return request.getIntegerParameter(MAX_VALUE);
    }

    private static Integer getIntegerMinValue(WebRequest request)
        throws DSWebIllegalFormatException
    {
        return request.getIntegerParameter(MIN_VALUE);
    }

    private static Integer getIntegerDefaultValue(WebRequest request)
        throws DSWebIllegalFormatException
    {
        return request.getIntegerParameter(DEFAULT_VALUE);
    }

    private static Integer getBigDecimalPrecision(WebRequest request)
        throws DSWebIllegalFormatException
    {
        return request.getIntegerParameter(PRECISION);
    }

    private static Integer getBigDecimalScale(WebRequest request)
        throws DSWebIllegalFormatException
    {
        return request.getIntegerParameter(SCALE);
    }

    private static BigDecimal getBigDecimalDefaultValue(WebRequest request)
        throws DSWebIllegalFormatException
    {
        return request.getBigDecimalParameter(DEFAULT_VALUE);
    }

    private static Long getLongIntegerMaxValue(WebRequest request)
        throws DSWebIllegalFormatException
    {
        return request.getLongIntegerParameter(MAX_VALUE);
    }

    private static Long getLongIntegerMinValue(WebRequest request)
        throws DSWebIllegalFormatException
    {
        return request.getLongIntegerParameter(MIN_VALUE);
    }

    private static Long getLongIntegerDefaultValue(WebRequest request)
        throws DSWebIllegalFormatException
    {
        return request.getLongIntegerParameter(DEFAULT_VALUE);
    }

    private static Float getFloatDefaultValue(WebRequest request)
        throws DSWebIllegalFormatException
    {
        return request.getFloatParameter(DEFAULT_VALUE);
    }

    private static Float getFloatMaxValue(WebRequest request)
        throws DSWebIllegalFormatException
    {
        return request.getFloatParameter(MAX_VALUE);
    }

    private static Float getFloatMinValue(WebRequest request)
        throws DSWebIllegalFormatException
    {
        return request.getFloatParameter(MIN_VALUE);
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case; "yes", "1" or "on" all give
     * false, as does an absent parameter.
     */
    private final static boolean getBooleanParameter(WebRequest request, String paramName)
    {
        String param = request.getParameter(paramName);
        if (param == null)
            return false;
        return Boolean.valueOf(param).booleanValue();
    }

}
