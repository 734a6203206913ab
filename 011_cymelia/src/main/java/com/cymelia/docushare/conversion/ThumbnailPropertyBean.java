package com.cymelia.docushare.conversion;

import com.cymelia.docushare.config.XMLConfigBean;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;

import org.jdom.Element;

/**
 * Property bean for convert subsystem
 */
public class ThumbnailPropertyBean implements Serializable, XMLConfigBean {
	private static final long serialVersionUID = -1L;
	
	/**
	 * These bounds are declared here but not enforced by the setters or by fromElement.
	 */
	public static final int MINIMUM_IMAGE_HEIGHT = 75;

	public static final int MINIMUM_IMAGE_WIDTH = 75;

	public static final int MAXIMUM_IMAGE_HEIGHT = 150;

	public static final int MAXIMUM_IMAGE_WIDTH = 150;

	/**
	 * The XML "properties" constant
	 */
	private static final String PROPERTIES = "properties";

	private int imageHeight;
	private int imageWidth;
	private String prefix;

	/**
	 * Get image height
	 * @return image height
	 */
	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Set image height
	 * @param imageHeight image height
	 */
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	/**
	 * Get image width
	 * @return image width
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Set image width
	 * @param imageWidth image width
	 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	/**
	 * Get Prefix
	 * @return Prefix to prepend
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Set Prefix
	 * @param prefix Prefix to prepend
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Schema file name.
	 */ 
	private final String schemaResource = "ThumbnailPropertyBean.rnc";

	/**
	 * Get the schema information for returned XML.
	 *
	 * @return  The URL to the RelaxNG Compact schema for returned XML entities.
	 */
	public URL getGetResponseSchema(){return getClass().getResource(schemaResource);}

	public URL getPostRequestSchema(){return getClass().getResource(schemaResource);}

	/**
	 * Get the schema information for information submitted through the post
	 * method.
	 *
	 * @return the URL to the RelaxNG Compact schema for information submitted
	 * in a post request.
	 */
	public URL getPostResponseSchema(){return getClass().getResource(schemaResource);}

	/**
	 * Convert Property bean to JDOM Element
	 *
	 * @return The properties bean as a JDOM element
	 */
	public Element toElement() {

		// Newline text nodes are added between children so the serialized XML puts one property
		// per line.
		Element root = new Element(PROPERTIES)
			.addContent("\n")
			.addContent(new Element("imageHeight").addContent(String.valueOf(getImageHeight())))
			.addContent("\n")
			.addContent(new Element("imageWidth").addContent(String.valueOf(getImageWidth())))
			.addContent("\n")
			.addContent(new Element("prefix").addContent(getPrefix()))
			.addContent("\n");

		return root;
	}

	/**
	 * Set properties bean
	 *
	 * @param element The JDOM element representing the properties bean
	 */
	public void fromElement(Element element) throws Exception {

		// A missing child keeps the current value as the default, so fromElement only overrides
		// the fields that are present.
		String v = JDOMUtil.ref(element, "imageHeight", String.valueOf(getImageHeight()));
		try { 
			setImageHeight(Integer.parseInt(v));
		} catch (NumberFormatException e) {
			// The message names a different bean, but the field name and the bad value are still
			// accurate.
			throw new IllegalArgumentException(String.format(
				"DSBackgroundJobPropertyBean imageHeight: %s not integer", v));
		}
		
		v = JDOMUtil.ref(element, "imageWidth", String.valueOf(getImageWidth()));
		try { 
			setImageWidth(Integer.parseInt(v));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(String.format(
				"DSBackgroundJobPropertyBean imageWidth: %s not integer", v));
		}
		
		// The prefix is taken as-is, with no validation.
		setPrefix(JDOMUtil.ref(element, "prefix", getPrefix()));
		return;
	}

	public Date getModificationDate() {
	    // This always returns null, so the bean reports no modification date.
	    return null;
	}


}
