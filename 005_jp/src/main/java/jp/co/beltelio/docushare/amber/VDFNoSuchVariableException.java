/*
 * Raised when a VDF refers to a variable that cannot be found. It uses the no_such_variable key
 * and adds variable_name, or an empty string when that is null, to the parameters for the
 * NoSuchVariableError page.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;
import java.util.Map;

public class VDFNoSuchVariableException extends VDFEvaluateException {
	private static final String PAGE_NAME = "NoSuchVariableError";
	private static final String MESSAGE_KEY = no_such_variable;

	String variableName;

    public VDFNoSuchVariableException(String variableName) {
        super(MESSAGE_KEY);
        this.variableName = variableName; 
    }

    public Map getParameterMap(Locale locale) {
        Map params = super.getParameterMap(locale);
        params.put("variable_name", variableName != null ? variableName : "");
        return params;
    }
   
    public String getErrorPageName() {
		return PAGE_NAME;
    }

    public String getVariableName() {
		return variableName;
	}
}
