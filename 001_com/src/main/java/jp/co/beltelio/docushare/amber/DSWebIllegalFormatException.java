/*
 * Signals input in an illegal format, naming the item by a resource key. The key is localized into
 * the default-locale message at construction and again into the name parameter for a requested
 * locale.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;
import java.util.Map;

public class DSWebIllegalFormatException extends DSWebException {

    private static final String MESSAGE_KEY_NO_DATA = "illegal_format";
    private static final String MESSAGE_KEY = "illegalFormatError";
    private static final String PAGE_NAME = "IllegalFormatError";

    public String name;

    public DSWebIllegalFormatException(String name) {
        super(getResourceString(MESSAGE_KEY, new Object[]{getResourceString(name, Locale.getDefault())}, Locale.getDefault()));
        this.name = name;
    }

    public Map getParameterMap(Locale locale){
        Map map = super.getParameterMap(locale);
        String localizedName = getResourceString(name, locale);
        map.put("name", localizedName);
        return map;
    }

    /**
     * Returns only the generic illegal_format text, without the item name.
     */
    public String getLocalizedMessage(Locale locale){
        return getResourceString(MESSAGE_KEY_NO_DATA, locale);
    }
    public String getErrorPageName(){
        return PAGE_NAME;
    }
}
