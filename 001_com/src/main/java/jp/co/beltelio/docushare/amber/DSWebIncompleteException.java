/*
 * Signals that a required item is missing, holding its resource key. The default-locale message
 * embeds the localized item, getParameterMap localizes it again for a requested locale, and the
 * error page is IncompleteError.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;
import java.util.Map;

public class DSWebIncompleteException extends DSWebException{

    private static final String ERROR_PAGE_NAME = "IncompleteError";
    private static final String MESSAGE_KEY_NO_DATA = "incomplete";
    private static final String MESSAGE_KEY = "incompleteError";
    private String name;

    public DSWebIncompleteException(String name){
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
     * Returns only the generic incomplete text, without the item name.
     */
    public String getLocalizedMessage(Locale locale){
        return getResourceString(MESSAGE_KEY_NO_DATA, locale);
    }
    public String getErrorPageName(){
        return ERROR_PAGE_NAME;
    }
    public String getName(){
        return name;
    }

}
