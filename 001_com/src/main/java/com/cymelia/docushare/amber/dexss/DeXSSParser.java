/*
 * Parses HTML with TagSoup while removing anything that could run script. setContentHandler wraps
 * the caller's handler in the inner Filter, so every SAX event passes through it before reaching
 * that handler. The Filter drops listed elements with their whole subtree, strips unsafe
 * attributes and discards processing instructions. Each removal goes through report to the one
 * changeListener on the outer parser, which can be set through the setter or the LISTENER_PROPERTY
 * property.
 */
package com.cymelia.docushare.amber.dexss;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * An HTML parser (TagSoup) whose output leaves out what could run script in a browser: the
 * elements that hold or load code (script, object, iframe...), event handler attributes (on...),
 * and links or styles that use the javascript:, vbscript: or data: schemes or CSS expressions.
 * Each removal is reported to the DeXSSChangeListener, which can also be given as the
 * property LISTENER_PROPERTY (as JDOM's SAXBuilder does).
 */
public class DeXSSParser extends Parser {

	/**
	 * setProperty casts any value given under this name to DeXSSChangeListener, so a value of
	 * another type makes it throw ClassCastException.
	 */
	public static final String LISTENER_PROPERTY =
		"http://www.adoc.cymelia.com/2007/dsbu/dexss/dexss-change-listener";

	/** Elements dropped with all they contain. */
	private static final Set DROPPED_ELEMENTS = new HashSet(Arrays.asList(new String[] {
		"script", "object", "embed", "applet", "iframe", "frame", "frameset", "base", "meta", "link",
		"style"
	}));

	/** Attributes holding a URL. */
	private static final Set URL_ATTRIBUTES = new HashSet(Arrays.asList(new String[] {
		"href", "src", "action", "formaction", "background", "lowsrc", "dynsrc", "codebase", "data", "cite"
	}));

	private static final String[] UNSAFE_SCHEMES = { "javascript:", "vbscript:", "data:", "livescript:" };

	private DeXSSChangeListener changeListener = null;

	public void setDeXSSChangeListener(DeXSSChangeListener listener) {
		changeListener = listener;
	}

	public void setContentHandler(ContentHandler handler) {
		// The wrapping happens at each call, so the handler never sees unfiltered events; null is
		// passed on unwrapped.
		super.setContentHandler(handler == null ? null : new Filter(handler));
	}

	public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
		if (LISTENER_PROPERTY.equals(name)) {
			changeListener = (DeXSSChangeListener) value;
			return;
		}
		super.setProperty(name, value);
	}

	public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		if (LISTENER_PROPERTY.equals(name)) {
			return changeListener;
		}
		return super.getProperty(name);
	}

	/**
	 * The listener is optional: with none set, removals still happen but go unreported.
	 */
	private void report(String message, String systemId, String value) {
		if (changeListener != null) {
			changeListener.logXSSChange(message, systemId, value);
		}
	}

	/**
	 * Passes the events on to the handler, less the unsafe elements and attributes.
	 */
	private class Filter extends XMLFilterImpl {

		/** depth inside a dropped element; 0 outside */
		private int skipDepth = 0;
		private String systemId = null;

		Filter(ContentHandler handler) {
			setContentHandler(handler);
		}

		public void setDocumentLocator(Locator locator) {
			// Kept so that each report can name the document; it is null when no locator is given.
			systemId = (locator == null) ? null : locator.getSystemId();
			super.setDocumentLocator(locator);
		}

		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// Locale.ENGLISH keeps the lowercasing independent of the default locale, such as
			// Turkish dotted and dotless i.
			String name = localName.toLowerCase(Locale.ENGLISH);
			// Inside a dropped element, each nested start tag only deepens the count, unchecked
			// and unreported, so a script inside an object gives a single report.
			if (skipDepth > 0) {
				skipDepth++;
				return;
			}
			if (DROPPED_ELEMENTS.contains(name)) {
				skipDepth = 1;
				report("Removed element " + name, systemId, name);
				return;
			}
			// Only attributes that pass isUnsafe are copied; the original Attributes are never
			// passed on.
			AttributesImpl safe = new AttributesImpl();
			for (int i = 0; i < atts.getLength(); i++) {
				String attr = atts.getLocalName(i).toLowerCase(Locale.ENGLISH);
				String value = atts.getValue(i);
				if (isUnsafe(attr, value)) {
					report("Removed attribute " + attr + " of element " + name, systemId, value);
					continue;
				}
				safe.addAttribute(atts.getURI(i), atts.getLocalName(i), atts.getQName(i), atts.getType(i), value);
			}
			super.startElement(uri, localName, qName, safe);
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Mirrors startElement: for object containing param the depth goes 1, 2, 1, 0, so the
			// closing tag of the dropped element is swallowed too.
			if (skipDepth > 0) {
				skipDepth--;
				return;
			}
			super.endElement(uri, localName, qName);
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			// Text inside a dropped element, such as script source, is discarded.
			if (skipDepth == 0) {
				super.characters(ch, start, length);
			}
		}

		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
			if (skipDepth == 0) {
				super.ignorableWhitespace(ch, start, length);
			}
		}

		public void processingInstruction(String target, String data) throws SAXException {
			// Processing instructions are never forwarded, only reported.
			report("Removed processing instruction " + target, systemId, data);
		}

		private boolean isUnsafe(String attr, String value) {
			// Any attribute whose name starts with on is removed, whatever its value.
			if (attr.startsWith("on")) {
				return true;
			}
			// Whitespace and control characters are removed before matching, so " Java\tScript:x"
			// becomes "javascript:x" and is caught.
			String v = (value == null) ? "" : value.replaceAll("[\\s\\x00-\\x1f]", "").toLowerCase(Locale.ENGLISH);
			if (URL_ATTRIBUTES.contains(attr)) {
				for (int i = 0; i < UNSAFE_SCHEMES.length; i++) {
					if (v.startsWith(UNSAFE_SCHEMES[i])) {
						return true;
					}
				}
			}
			// && binds tighter than ||, so url( makes the style unsafe only when script: also
			// appears; expression(, javascript: or vbscript: alone are enough.
			if (attr.equals("style")) {
				return v.indexOf("expression(") >= 0 || v.indexOf("javascript:") >= 0
					|| v.indexOf("vbscript:") >= 0 || v.indexOf("url(") >= 0 && v.indexOf("script:") >= 0;
			}
			return false;
		}
	}
}
