package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

import org.jdom.Document;

/**
 * An interface class of VDFHtmlMgrImpl.
 *
 */
public interface VDFHtmlMgr extends VDFProxyObject {
	
	/**
	 * Escape underscore caracter in the label.
	 *
	 * <p>This method retrieves the given label and returns the escaped value when
	 * the file browser is enabled.
	 *
	 * @param argMap
	 *            DS method argument
	 *            <ul>
	 *            <li>"label" - label
	 *            </ul>
	 * @return the escaped label string
	 * @throws DSWebException
	 */
	public abstract String underscore_escape(final Map argMap)
			throws DSWebException;
	
	/**
	 * Escape for URL.
	 *
	 * <p>This method retrieves the given value and returns the escaped value when
	 * it is enabled in the VDF property file.
	 *
	 * @param argMap
	 *            DS method argument
	 *            <ul>
	 *            <li>"value" - value
	 *            </ul>
	 * @return the escaped value string
	 * @throws DSWebException
	 * @throws DSException
	 */
	public abstract String escape(final Map argMap) throws DSWebException,
			DSException;
	
	/**
	 * Escape for URL.
	 *
	 * @param argMap
	 *            DS method argument
	 *            <ul>
	 *            <li>"value" - value
	 *            </ul>
	 * @return the escaped value string
	 * @throws DSWebException
	 */
	public abstract String url_escape(final Map argMap) throws DSWebException;
	
	/**
	 * Escape javascript and url.
	 *
	 * @param argMap
	 *            DS method argument
	 *            <ul>
	 *            <li>"value" - value
	 *            </ul>
	 * @return the escaped value string
	 * @throws DSWebException
	 */
	public abstract String js_escape(final Map argMap) throws DSWebException;
	
	/**
	 * Strip html tag.
	 * 
	 * @param argMap
	 *            DS method argument
	 *            <ul>
	 *            <li>"value" - value
	 *            </ul>
	 * @return the substituted value string
	 * @throws DSWebException
	 */
	public abstract String untagify(final Map argMap) throws DSWebException;
	
	/**
	 * Strip html tag
	 * 
	 * @param argMap
	 *            DS method argument
	 *            <ul>
	 *            <li>"value" - value
	 *            </ul>
	 * @return the substituted value string
	 */
	public abstract String strip_tag(final Map argMap);
	
	/**
	 * Replaces all matching INVALID_CHARACTERS with UNDERBAR.
	 *
	 * @param argMap
	 *            DS method argument
	 *            <ul>
	 *            <li>"delimiter" - delimiter between values
	 *            <li>"value" - value
	 *            </ul>
	 * @return the substituted value string
	 * @throws DSWebException
	 */
	public abstract String escape_multivalued_cdata(final Map argMap)
			throws DSWebException;
	
	/**
	 * Replaces all matching INVALID_CHARACTERS with UNDERBAR.
	 *
	 * @param argMap
	 *            DS method argument
	 *            <ul>
	 *            <li>"value" - value
	 *            </ul>
	 * @return the substituted value string
	 * @throws DSWebException
	 */
	public abstract String escape_cdata(final Map argMap) throws DSWebException;
	
	/**
	 * Replaces all the occurrences of the sub-string "\n" in the
	 * input string by the sub-String "<br>".
	 *
	 * @param argMap
	 *            DS method argument
	 *            <ul>
	 *            <li>"value" - value
	 *            </ul>
	 * @return the substituted value string
	 * @throws DSWebException
	 */
	public abstract String replace_br(final Map argMap) throws DSWebException;
	
	/**
	 * Begin form.
	 *
	 * @param argMap
	 *            DS method argument
	 *            <ul>
	 *            <li>"form_name" - id string for the form element
	 *            <li>"command_name" - command name
	 *            </ul>
	 * @return the begin string of form
	 * @throws DSWebException
	 */
	public abstract String begin_form(final Map argMap) throws DSWebException;
	
	/**
	 * End form.
	 *
	 * @return the end string of form
	 */
	public abstract String end_form();
	
	/**
	 * Returns login token.
	 *
	 * @return the string of input type hidden
	 * @throws DSWebException
	 */
	public abstract String login_token() throws DSWebException;
	
	/**
	 * invoke.
	 *
	 * @param element_type_tag
	 *            elemntType tag
	 * @param argmap
	 *            DS method argument
	 *            <ul>
	 *            <li>"element_type"
	 *            </ul>
	 * @return the values
	 * @throws DSWebException
	 * @throws DSException
	 */
	public abstract Object invoke(String element_type_tag, Map argmap)
			throws DSWebException, DSException;
	
	/**
	 * Begin element.
	 *
	 * @param argMap
	 *            DS method argument
	 *            <ul>
	 *            <li>"tag" - tag of HTML
	 *            <li>"attribute" - attribute
	 *            <li>"attributes" - attributes
	 *            </ul>
	 * @return the begin string of element
	 * @throws DSWebException
	 */
	public abstract String begin_element(final Map argMap)
			throws DSWebException;
	
	/**
	 * End element.
	 *
	 * @param argmap
	 *            DS method argument
	 *            <ul>
	 *            <li>"tag" - tag of HTML
	 *            </ul>
	 * @return the end string of element
	 * @throws DSWebException
	 */
	public abstract String end_element(final Map argmap) throws DSWebException;
	
	/**
	 * Element attributes.
	 *
	 * @param argmap
	 *            DS method argument
	 *            <ul>
	 *            <li>"attributes" - attribute
	 *            </ul>
	 * @return the string of customer attributes
	 * @throws DSWebException
	 */
	public abstract String element_attributes(final Map argmap)
			throws DSWebException;
	
	/**
	 * Element attribute.
	 *
	 * @param argmap
	 *            DS method argument
	 *            <ul>
	 *            <li>"attribute" - case-insensitive unique attribute label
	 *            <li>"tag" - tag
	 *            <li>"value" - attribute value
	 *            </ul>
	 * @return the string of attribute
	 * @throws DSWebException
	 */
	public abstract String element_attribute(final Map argmap)
			throws DSWebException;
	
	/**
	 * End attribute.
	 *
	 * @return the string of end
	 * @throws DSWebException
	 */
	public abstract String end_attributes() throws DSWebException;
	
	/**
	 * Day label.
	 *
	 * @param argmap
	 *            DS method argument
	 *            <ul>
	 *            <li>"month" - month
	 *            <li>"day" - day
	 *            <li>"year" - year
	 *            </ul>
	 * @return the string of day label
	 * @throws DSWebException
	 * @throws DSException
	 */
	public abstract String day_label(final Map argmap) throws DSWebException,
			DSException;
	
	/**
	 * Month label.
	 *
	 * @param argmap
	 *            DS method argument
	 *            <ul>
	 *            <li>"month" - month
	 *            <li>"year" - year
	 *            </ul>
	 * @return the string of month label
	 * @throws DSWebException
	 * @throws DSException
	 */
	public abstract String month_label(final Map argmap)
			throws DSWebException, DSException;
	
	/**
	 * HTML help link.
	 *
	 * @param argmap
	 *            DS method argument
	 *            <ul>
	 *            <li>"stylesheet" - stylesheet
	 *            <li>"link_full_version" - link full version flag
	 *            <li>"helpurl" - helpurl
	 *            </ul>
	 * @return the string of HTML help link
	 * @throws DSException
	 * @throws VDFInvalidArgumentException
	 * @throws DSWebException
	 */
	public abstract String html_help_link(final Map argmap)
			throws DSException, VDFInvalidArgumentException, DSWebException;
	
	/**
	 * Date time formats.
	 *
	 * @return the document of date time formats
	 */
	public abstract Document date_time_formats();
	
	/**
	 * Date formats.
	 *
	 * @return the document of date formats
	 */
	public abstract Document date_formats();
	
	/**
	 * Time formats.
	 *
	 * @return the document of time formats
	 */
	public abstract Document time_formats();
}
