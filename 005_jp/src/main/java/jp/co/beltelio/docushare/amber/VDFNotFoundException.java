/*
 * Raised when a named VDF cannot be found. The key vdf_not_found is looked up with no prefix, and
 * getLocalizedMessage resolves it through the inherited two-argument lookup rather than the
 * key-fallback helper. The name goes into the parameters as given.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;
import java.util.Map;

public class VDFNotFoundException extends VDFException {
    private static final String ERROR_PAGE_NAME = "NotFoundError";

    private static final String MESSAGE_KEY = "vdf_not_found";
    
    private String name;

    public VDFNotFoundException(String name) {
        super("", MESSAGE_KEY);
        this.name = name;
    }
    
    public Map getParameterMap(Locale locale) {
        Map params = super.getParameterMap(locale);
        params.put("name", name);
        return params;
    }

    public String getLocalizedMessage(Locale locale) {
        return getResourceString(MESSAGE_KEY, locale);
    }

    public String getErrorPageName() {
        return ERROR_PAGE_NAME;
    }

    public String getName() {
        return name;
    }
}
