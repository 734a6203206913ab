/*
 * Signals a failure while evaluating a VDF, with message keys resolved under the vdf_evaluate.
 * prefix. The key constants name the cases. The one- and two-argument key constructors use that
 * prefix, while the two constructors taking only an exception report system_error with an empty
 * prefix. Beyond what VDFException supplies, the parameter map carries the definition name and the
 * statement, each as an empty string when unset.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;
import java.util.Map;

public class VDFEvaluateException extends VDFException {
    private static final String PAGE_NAME = "EvaluateError";

	private static final String KEY_PREFIX = "vdf_evaluate.";
	public static final String not_series = "not_series";
	public static final String no_version = "no_version";
	public static final String no_published_version = "no_published_version";
	public static final String not_locked = "not_locked";
	public static final String not_list = "not_list";
	public static final String no_default_context = "no_default_context";
	public static final String invalid_string = "invalid_string";
	public static final String invalid_expr = "invalid_expr";
	public static final String invalid_argument = "invalid_argument";
	public static final String no_such_method = "no_such_method";
	public static final String no_such_variable = "no_such_variable";
	public static final String system_error = "system_error";

    private String messageKey;
    private String definitionName;
    private String statement;

    public VDFEvaluateException(String messageKey) {
		super(KEY_PREFIX, messageKey);
    }

    public VDFEvaluateException(String messageKey, Exception ex) {
		super(ex, KEY_PREFIX, messageKey);
    }

	/**
	 * The name becomes the VDF name on the base class.
	 */
	public VDFEvaluateException(Exception ex, String name) {
		super(ex, "", "system_error", name);
	}

	public VDFEvaluateException(Exception ex) {
		super(ex, "", "system_error", "");
	}

    public Map getParameterMap(Locale locale) {
        Map params = super.getParameterMap(locale);
        params.put("definition_name", definitionName != null ? definitionName : "");
        params.put("statement", statement != null ? statement : "");
        return params;
    }

    public String getLocalizedMessage(Locale locale) {
        // Looks up the prefix plus the stored key in the requested locale, so the page text can
        // differ in language from getMessage, which was built with the default locale. A missing
        // resource yields the bare key.
        return getResourceString(KEY_PREFIX, getMessageKey(), locale);
    }

    public String getErrorPageName() {
        return PAGE_NAME;
    }

    public String getDefinitionName() {
        return definitionName;
    }

    /**
     * The first call wins; later calls leave the name unchanged.
     */
    public void setDefinitionName(String name) {
        if (definitionName == null) {
            definitionName = name;
        }
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

}
