/*
 * Presents one DSMimeType as template attributes: name, label, icons, MIME type, extensions and
 * the summarize, index and system flags. Each accessor wraps its value in an attribute in the
 * "config" group whose key is "docushare.mime_type." plus the attribute name. Labels and extension
 * text are produced by the shared DSConfig, and the external form is a localized label with the
 * raw type as fallback.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSSession;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.attribute.VDFBooleanSimpleAttribute;
import jp.co.beltelio.docushare.amber.object.attribute.VDFSimpleAttribute;

public class VDFMimeTypeImpl
	extends VDFBaseProxyObject
	implements VDFMimeType {

	/**
	 * May be null; most accessors then return an empty string or false instead of reading it.
	 */
	private DSMimeType mimetype;

	public VDFMimeTypeImpl(DSMimeType mimetype, VDFSession session) {

		super(session);
		this.mimetype = mimetype;
	}

	public String name() {

		if (mimetype == null)
			return "";
		else
			return mimetype.getType();
	}

	public String labelString() throws DSWebException, DSException {
		DSConfig config = ConfigManager.getInstance().getDSConfig();
		// DSConfig resolves the label with the DocuShare session rather than the VDF session.
		return config.getMimeTypeLabel(mimetype, session.getDSSession());
	}
			
	public VDFSimpleAttribute label()
		throws DSWebException, DSException {

		return createStringAttribute("label", labelString());
	}

	public VDFSimpleAttribute icon1()
		throws DSWebException, DSException {

		return createStringAttribute("icon1", (mimetype == null) ? "" : mimetype.getIcon());
	}

	public VDFSimpleAttribute icon2()
		throws DSWebException, DSException {

		return createStringAttribute("icon2", (mimetype == null) ? "" : mimetype.getIcon());
	}

	public VDFSimpleAttribute mime_type()
		throws DSWebException, DSException {

		return createStringAttribute("mime_type", (mimetype == null) ? "" : mimetype.getType());
	}

	public VDFSimpleAttribute extensions()
		throws DSWebException, DSException {

		DSConfig config = ConfigManager.getInstance().getDSConfig();
		// The extensions are converted by DSConfig.getMimeTypeExtensions into the string that gets
		// wrapped.
		return createStringAttribute("extensions", config.getMimeTypeExtensions(mimetype.getExtensions()));
	}

	public VDFBooleanSimpleAttribute summarized()
		throws DSWebException, DSException {

		return createBooleanAttribute("summarized", (mimetype == null) ? false : mimetype.wantSummarize());
	}

	public VDFBooleanSimpleAttribute indexed()
		throws DSWebException, DSException {

		return createBooleanAttribute("indexed", (mimetype == null) ? false : mimetype.wantIndex());
	}

	public VDFBooleanSimpleAttribute system()
		throws DSWebException, DSException {

		return createBooleanAttribute("system", (mimetype == null) ? false : mimetype.isSystem());
	}

	public String toExternalForm() throws DSWebException {

		try {
			// For type "text/plain" the key is "config.mimetype.label.text/plain", looked up in
			// the DocuShare session's locale; a missing message falls back to the type itself.
			String messageKey = LABEL_KEY_PREFIX + mimetype.getType();
			DSSession dssession = session.getDSSession();
			DSConfig config = ConfigManager.getInstance().getDSConfig();
			String label = config.getMessage(messageKey, dssession.getLocale());
			if (label == null) {
				label = mimetype.getType();
			}
			return label;
		} catch (DSException e) {
			// DSAPI failures are rethrown as DSWebSystemException because this method may only
			// throw DSWebException.
			throw new DSWebSystemException(e.getMessage(), e);
		}
	}

	private VDFSimpleAttribute createStringAttribute(String name, String value)
		throws DSWebException, DSException {

		// For name "icon1" this gives key "docushare.mime_type.icon1", with "icon1" also passed as
		// the attribute name.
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
