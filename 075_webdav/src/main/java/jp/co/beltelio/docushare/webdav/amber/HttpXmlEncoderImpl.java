package jp.co.beltelio.docushare.webdav.amber;

import com.cymelia.docushare.util.JDOMUtil;

/**
 * Encodes the text of the HTTP-XML elements that carry user-entered text (see HttpXmlEncoder):
 * characters that XML 1.0 does not allow are left out, so the response stays well-formed.
 */
public final class HttpXmlEncoderImpl
{
	/**
	 * One shared instance; the class holds no state.
	 */
	private static final HttpXmlEncoderImpl instance = new HttpXmlEncoderImpl();

	private HttpXmlEncoderImpl()
	{
	}

	public static HttpXmlEncoderImpl getInstance()
	{
		return instance;
	}

	public String encode(String value)
	{
		// null stays null rather than becoming an empty string.
		return (value == null) ? null : JDOMUtil.cleanNonXML10(value);
	}
}
