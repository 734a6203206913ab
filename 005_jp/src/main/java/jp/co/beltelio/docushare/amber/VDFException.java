/*
 * Base class for errors raised while handling VDFs. It holds a message key, the VDF name, a line
 * and column, and a list of trace lines, and it exposes them as parameters for an error page.
 * Subclasses choose the resource prefix and key, and they supply the localized message and the
 * error page name. Most constructors resolve the prefix plus the key into the exception message
 * using the default locale, falling back to the key itself.
 */
package jp.co.beltelio.docushare.amber;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class VDFException extends DSWebException {
	private String vdfName;
	private int lineNumber;
	private int columnNumber;
	private String messageKey;

	public VDFException(String amberResourceKeyPrefix, String key) {
		super(getResourceString(amberResourceKeyPrefix, key, Locale.getDefault()));
		messageKey = key;
	}

	public VDFException(Exception ex, String amberResourceKeyPrefix,
		String key) {
		super(getResourceString(amberResourceKeyPrefix, key, Locale.getDefault()), ex);
		messageKey = key;
	}

	public VDFException(Exception ex, String amberResourceKeyPrefix,
		String key, String vdfName, int line, int column) {
		// Unlike the other constructors, this one passes the key itself as the message, ignores
		// the prefix and leaves messageKey null.
		super(key, ex);
		this.vdfName = vdfName;
		lineNumber = line;
		columnNumber = column;
	}

	public VDFException(Exception ex, String amberResourceKeyPrefix,
		String key, String name) {
		super(getResourceString(amberResourceKeyPrefix, key, Locale.getDefault()), ex);
		messageKey = key;
		vdfName = name;
	}

	public Map getParameterMap(Locale locale) {
		Map params = super.getParameterMap(locale);
		params.put("vdf_name", vdfName != null ? vdfName : "");
		params.put("line_number", new Integer(lineNumber));
		params.put("column_number", new Integer(columnNumber));
		// With no traces added, this is the empty string.
		String v = getVDFTrace();
		params.put("vdf_trace", v != null ? v : "");
		return params;
    }

    public abstract String getLocalizedMessage(Locale locale);

	public abstract String getErrorPageName();

	protected String getMessageKey() {
		return messageKey;
	}

	public void setVDFName(String vdfName) {
		// Only the first name set is kept.
		if (this.vdfName == null) {
			this.vdfName = vdfName;
		}
	}

	public String getVDFName() {
		return vdfName;
	}

	public void setLineNumber(int line) {
		lineNumber = line;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setColumnNumber(int column) {
		columnNumber = column;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	private List vdfTraceList = new LinkedList();

	public void addTrace(String trace) {
		vdfTraceList.add(trace);
	}

	public void addTrace(VDFParseException ex) {
		vdfTraceList.add(ex.getVDFName() + " Line " + ex.getLineNumber() + " Col " + ex.getColumnNumber());
	}

	public void addTrace(VDFEvaluateException ex) {
	}

	public void addTrace(IOException ex) {
	}

	public String getVDFTrace() {
		StringBuffer b = new StringBuffer();
		// Every entry, including the last, is followed by the platform line separator.
		for (Iterator it = vdfTraceList.iterator(); it.hasNext();) {
			b.append((String)it.next());
			b.append(eol);
		}
		return b.toString();
	}

	protected static String getResourceString(String prefix, String key, Locale locale) {
		String messageString = DSWebException.getResourceString(prefix + key, locale);
		// A null or empty resource falls back to the key. For example, prefix vdf_evaluate. with
		// key not_list and no resource gives not_list.
		return (messageString == null || messageString.length() == 0) ? key : messageString;
	}

	protected String eol = System.getProperty("line.separator", "\n");	
}
