/*
 * Supplies blank defaults for a form that adds a MIME type. It builds attributes with the same
 * "config" group and "docushare.mime_type." keys as VDFMimeTypeImpl, but each value is an empty
 * string or false and no DSMimeType is involved.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.object.attribute.VDFBooleanSimpleAttribute;
import jp.co.beltelio.docushare.amber.object.attribute.VDFSimpleAttribute;

/**
 * MIME Typeの追加を扱う。
 */
public class VDFNewMimeType
	extends VDFBaseProxyObject {

	public VDFNewMimeType(VDFSession session) {

		super(session);
	}

	public String name() {

		return "";
	}
	
	public String label()
		throws DSException {

		return "";
	}

	/**
	 * One "icon" key here, unlike the "icon1" and "icon2" keys an existing type offers.
	 */
	public VDFSimpleAttribute icon()
		throws DSWebException, DSException {

		return createStringAttribute("icon", "");
	}

	public VDFSimpleAttribute mime_type()
		throws DSWebException, DSException {

		return createStringAttribute("mime_type", "");
	}

	public VDFSimpleAttribute extensions()
		throws DSWebException, DSException {

		return createStringAttribute("extensions", "");
	}

	/**
	 * Declared as VDFSimpleAttribute yet returns a boolean attribute, which compiles because
	 * VDFBooleanSimpleAttribute is assignable to it.
	 */
	public VDFSimpleAttribute summarized()
		throws DSWebException, DSException {

		return createBooleanAttribute("summarized", false);
	}

	public VDFSimpleAttribute indexed()
		throws DSWebException, DSException {

		return createBooleanAttribute("indexed", false);
	}

	public VDFBooleanSimpleAttribute system()
		throws DSWebException, DSException {

		return createBooleanAttribute("system", false);
	}

	/**
	 * Renders as empty text because no type exists yet.
	 */
	public String toExternalForm() throws DSWebException {

		return "";
	}

	private VDFSimpleAttribute createStringAttribute(String name, String value)
		throws DSWebException, DSException {

		return new VDFSimpleAttribute(
			session,
			"config",
			"docushare.mime_type." + name,
			name,
			10,
			value);
	}

	private VDFBooleanSimpleAttribute createBooleanAttribute(String name, boolean value)
		throws DSWebException, DSException {

		return new VDFBooleanSimpleAttribute(
			session,
			"config",
			"docushare.mime_type." + name,
			name,
			value);
	}

}
