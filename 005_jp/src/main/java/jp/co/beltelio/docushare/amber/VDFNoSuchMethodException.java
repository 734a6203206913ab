/*
 * Raised when a VDF calls a method that cannot be found. It uses the no_such_method key and adds
 * method_name, or an empty string when that is null, to the parameters for the NoSuchMethodError
 * page.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;
import java.util.Map;

public class VDFNoSuchMethodException extends VDFEvaluateException {
	private static final String PAGE_NAME = "NoSuchMethodError";
	private static final String MESSAGE_KEY = no_such_method;

	String methodName;

    public VDFNoSuchMethodException(String methodName) {
        super(MESSAGE_KEY);
        this.methodName = methodName; 
    }

    public Map getParameterMap(Locale locale) {
        Map params = super.getParameterMap(locale);
        params.put("method_name", methodName != null ? methodName : "");
        return params;
    }
   
    public String getErrorPageName() {
		return PAGE_NAME;
    }

    public String getMethodName() {
		return methodName;
	}
}
