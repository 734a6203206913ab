/*
 * Reports an argument that a VDF method rejected, naming the method and each argument with its
 * value. The constructors take either parallel arrays or a single argument and value, optionally
 * with a cause and a method name, and every one uses the invalid_argument key. The parameter map
 * adds method_name and a formatted arguments string for the InvalidArgumentError page.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.amber.util.AmberUtility;

import java.util.Locale;
import java.util.Map;

public class VDFInvalidArgumentException extends VDFEvaluateException {
	private static final String PAGE_NAME = "InvalidArgumentError";
	private static final String MESSAGE_KEY = invalid_argument;

	public String method;
	public String arguments[];
	public Object values[];

    /**
     * arguments and values are parallel: values[i] belongs to arguments[i].
     */
    public VDFInvalidArgumentException(String[] arguments, Object[] values) {
        super(MESSAGE_KEY);

		this.arguments = arguments;
		this.values = values;
    }
    
	public VDFInvalidArgumentException(String[] arguments, Object[] values, String method) {
        super(MESSAGE_KEY);

		this.arguments = arguments;
		this.values = values;
		this.method = method;
    }
    
    public VDFInvalidArgumentException(String argument, Object value) {
        super(MESSAGE_KEY);

		arguments = new String[]{argument};
		values = new Object[]{value}; 
    }
    
    public VDFInvalidArgumentException(String argument, Object value, String method) {
        super(MESSAGE_KEY);

		arguments = new String[]{argument};
		values = new Object[]{value};
		this.method = method; 
    }

	public VDFInvalidArgumentException(String argument, Object value, Exception ex) {
		super(MESSAGE_KEY, ex);
		
		arguments = new String[]{argument};
		values = new Object[]{value};
	}

	public VDFInvalidArgumentException(String argument, Object value, Exception ex, String method) {
		super(MESSAGE_KEY, ex);
		
		arguments = new String[]{argument};
		values = new Object[]{value};
		this.method = method;
	}
	
	public void setMethodName(String s) {
		method = s;
	}
	
	public String getErrorPageName() {
		return PAGE_NAME;
	}

    public Map getParameterMap(Locale locale) {
        Map params = super.getParameterMap(locale);
        
        // An unset method gives an empty method_name.
        if (method == null) {
        	params.put("method_name", "");
        } else {
			params.put("method_name", method);
        }
        
		// When arguments is null, no arguments entry is put. For arguments a and b with values x
		// and null, the text is a=, then the escaped x, then , b= with nothing after it, because
		// the null value's toString throws and the failure is swallowed. A values array shorter
		// than arguments is handled the same way.
		if (arguments != null) {
			StringBuffer b = new StringBuffer();
			for (int loop = 0; loop < arguments.length; ++loop) {
				b.append(arguments[loop]);
				b.append("=");
				try {
					b.append(AmberUtility.escapeValue(values[loop].toString()));
				} catch (Exception e) {}
				if ((loop+1) < arguments.length) {
					b.append(", ");
				}
			}
			params.put("arguments", b.toString());
		}
    	return params;
    }
}
