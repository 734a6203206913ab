package com.cymelia.docushare.spyglass.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.spyglass.dexss.DeXSS;
import com.cymelia.docushare.spyglass.dexss.DeXSSChangeListener;
import com.cymelia.docushare.spyglass.dexss.DeXSSParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXException;

/**
 * A class that provides XSS functionality.
 */
@ShadowSessionScoped
public class DeXSSFeature {
	
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
	private DeXSSChangeListener xssChangeListener;

	/**
	 * The reluctant (.|\n)*? makes each match stop at the first '>' and lets a tag span lines, so
	 * "a<b\nc>d" becomes "ad".
	 */
	private final Pattern untagifyPattern = Pattern.compile("<(.|\n)*?>");
	private final DeXSS xss;

	/**
	 * Constructor. Constructors annotated \@Inject are eligible
	 * to be called by an injector created with Guice.
	 */
	@Inject
	/*package access */
	DeXSSFeature() {
		try {
			xss = new DeXSS();
		} catch (IOException | SAXException e) {
			throw new WebSystemException(e);
		}
	}
	
	/**
	 * Given potentially unsafe string, parse it, and remove all
	 * &lt;(.|\n)*?&gt; fragments
	 * @param str
	 * @return string without html tags
	 */
	public String untagify(String str) {
		// Sanitising runs before stripping, so tags the parser rewrites or escapes are removed in
		// their final form.
		String xssSafeValue = xss_safe_value(str);
		return untagifyPattern.matcher(xssSafeValue).replaceAll("");
	}

	/**
	 * Given a string that will eventually be part of produced html, calculate the DeXSS version
	 * of the string. This method provide a default simple XSS listener
	 * @param str may be null
	 * @return the XSS protected version of str
	 */
	public String xss_safe_value(String str) {
		if (str == null || str.length() == 0) return "";
		// The listener is created lazily once and then reused for every call on this
		// session-scoped instance.
		if (xssChangeListener == null) xssChangeListener = new AmberXSSChangeListener();
		return xss_safe_value(str, xssChangeListener);
	}

	/**
	 *  Given a string that will eventually be part of produced html, calculate the DeXSS version
	 * @param in
	 * @param xssChangeListener
	 * @return the XSS protected version of str that includes logging
	 */
	public String xss_safe_value(String in, DeXSSChangeListener xssChangeListener) {
		try {
			if (in == null || in.length() == 0) return "";
			// Strings of only letters, digits and whitespace skip the parser and are returned
			// unchanged.
			if (xss_not_necessary(in)) return in;
			String out = xss.process(in, xssChangeListener);
			out = xss_fixup(out);
			return out;
		}
		catch (Exception e) {
			logger.error("XSS parse failure; fallback to escapeValue: " + in, e);
			return escapeValue(in);
		}
	}

	/**
	 * @param xssChangeListener
	 * @param in_xml
	 * @return a jdom Document that is XSS safe
	 */
	public Document xss_safe_document(DeXSSChangeListener xssChangeListener, String in_xml) {
		Document in_domdoc_sident;
		try {
			// The builder is named by class so that DeXSSParser does the parsing; the change
			// listener reaches it as a parser property.
			SAXBuilder jdom_builder = new SAXBuilder(DeXSSParser.class.getName());
			jdom_builder.setProperty("http://www.adoc.cymelia.com/2007/dsbu/dexss/dexss-change-listener", xssChangeListener);
			in_domdoc_sident = jdom_builder.build(new StringReader(in_xml));
			return in_domdoc_sident;
		}
		catch (Exception e) {
			logger.error("XSS parse failure: " + in_xml, e);
			throw new WebSystemException("XSS Parse failure");
		}
	}

	/**
	 * @param in_xml
	 * @return a jdom Document that is XSS safe
	 */
	public Document xss_safe_document(String in_xml) {
		if (xssChangeListener == null) xssChangeListener = new AmberXSSChangeListener();
		return xss_safe_document(xssChangeListener, in_xml);
	}

	/**
	 * @param in
	 * @return true if it is possible to determine that xss is not necessary for this string
	 */
	private boolean xss_not_necessary(String in) {
		boolean not_necessary = true;
		for (int ind = 0; ind < in.length(); ind++) {
		  char chr = in.charAt(ind);
		  // One punctuation or symbol character, such as '<' or '&', is enough to send the string
		  // through the parser.
		  if (! Character.isLetterOrDigit(chr) && ! Character.isWhitespace(chr)) {
			not_necessary = false;
			break;
		  }
		}
		return not_necessary;
	}

	/**
	 * Sometimes, parsing the xml will cause various forms of spurious white space,
	 * including new line and carriage return characters at the end.
	 * These will cause havoc with certain operations (eg key comparisons),
	 * so simply whack them.  This should be harmless for presentation
	 * @return in with no trailing carriage returns or new lines
	 */
	private String xss_fixup(String in) {
		/** length of output string **/
		int len = in.length();
		/** index just past the character being examined **/
		int ind = len;
		// Walks back over trailing '\r' and '\n' only; other trailing whitespace is kept. For
		// "ab\r\n", ind stops at 1 and "ab" is returned.
		while(--ind >= 0) {
			char last_char = in.charAt(ind);
			if (last_char != '\r' && last_char != '\n') break;
		}
		// Returns the same instance when nothing was trimmed, avoiding a substring copy.
		if (ind + 1 == in.length()) return in;
		return in.substring(0, ind + 1);
	}

	/**
	 * Does nothing but log
	 *
	 */
	static class AmberXSSChangeListener implements DeXSSChangeListener {
		
		private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");

		@Override
		public void logXSSChange(String msg) {
			// The check avoids building the concatenated message when trace logging is off.
			if (logger.isTraceEnabled()) {
				logger.trace(msg);
			}
		}

		@Override
		public void logXSSChange(String arg1, String arg2) {
			if (logger.isTraceEnabled()) {
				logger.trace(arg1 + " " + arg2);
			}
		}

		@Override
		public void logXSSChange(String arg1, String arg2, String arg3) {
			if (logger.isTraceEnabled()) {
				logger.trace(arg1 + " " + arg2 + " " + arg3);
			}
		}

	}

	/**
	 * Fallback escaping used when the DeXSS parser fails.
	 * @param value
	 * @return The value with special characters replaced by entities
	 */
	private String escapeValue (String value) {
		if (value == null) return "";
		try {
			StringReader rdr = new StringReader(value);
			StringBuffer bfr = new StringBuffer(value.length());
			int ic;
			while((ic = rdr.read()) >= 0) {
				char ch = (char)ic;
				// Only '&', '<', '"' and '\'' are replaced; every other character, including '>',
				// is copied as is.
				switch (ch) {
				case '&': bfr.append("&amp;"); continue;
				case '<': bfr.append("&lt;"); continue;
				case '"': bfr.append("&#34;"); continue;
				case '\'': bfr.append("&#39;"); continue;
				}
				bfr.append(ch);
			}
			return bfr.toString();
		}
		catch (IOException ioe) {
			throw new WebSystemException("Can't happen: IOException in StringReader" + ioe.getMessage());
		}
	}

}
