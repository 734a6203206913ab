/*
 * Reads a JDOM form document into a DSFormInfo with its metadata attached. convertToDSFormInfo
 * first calls getDSFormInfo to read the class name, handle, frame fields and page size. It then
 * calls getGroup to find the body group, resolves the destination object through the session, and
 * calls getMetaData to collect texts, labelled property values, icon images and body style
 * settings. Every ref attribute is resolved by appending it to the instance path and running an
 * XPath query on the whole document. A failure in any step is caught, and the affected method
 * returns null.
 */
package com.cymelia.docushare.conversion.util;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class DSFormXML {
	private static final String headTag = "head";
	private static final String bodyTag = "body";

	private static final String frameTag = "frame";
	private static final String styleTag = "style";
	private static final String faceTag = "face";
	private static final String familyTag = "family";
	private static final String sizeTag = "size";

	/**
	 * Element names are compared with equals, which is case-sensitive, so the form must use
	 * exactly these spellings, capitals included.
	 */
	private static final String propertyxoffsetTag = "PropertyXoffset";
	private static final String propertyyoffsetTag = "propertyYoffset";
	private static final String textxoffsetTag = "textXoffset";
	private static final String textyoffsetTag = "textYoffset";

	private static final String pTag = "p";
	private static final String outputTag = "output";
	private static final String groupTag = "group";
	private static final String labelTag = "label";
	private static final String iconTag = "icon";

	private static final String isfaxTag = "isfax";
	private static final String draftTag = "createDraft";
	private static final String urlTag = "formURL";

	private static final String widthTag = "width";
	private static final String heightTag = "height";

	private static final String clipTag = "formAsFirstPage";

	private static final String refAttr = "ref";
	private static final String srcAttr = "src";
	private static final String typeAttr = "mediatype";

	/**
	 * Ref values are appended to this path as they are, so a ref such as "/inputInfo/title"
	 * becomes "/page/head/instance/inputInfo/title".
	 */
	private static final String instancePath = "/page/head/instance";

	private static DSLogger mLogger = DSLogger.getInstance(DSFormXML.class);

	public DSFormXML() {
	}

	/**
	 * If getDSFormInfo returns null, the next call throws; the exception is caught, logged and
	 * null is returned, so callers must handle a null result.
	 */
	public DSFormInfo convertToDSFormInfo(DSSession session, Document form) {
		try {
			DSFormInfo info = getDSFormInfo(form);

			// Picks the first body group whose ref resolves in the instance. A missing body throws
			// here and is caught below.
			Element group = getGroup(form, info.getOrignalClassName());

			DSObject obj = session.getObject(new DSHandle(info.getHandle()));

			// For a User handle, the destination becomes the owner of that object, so property
			// labels come from the owner's descriptors.
			if (session.isTypeOf(info.getOrignalClassName(), "User")) {
				DSHandle user = obj.getOwner().getHandle();
				obj = session.getObject(user);
			}

			// obj is the destination object
			DSFormMetadataInfo meta = getMetaData(session, form, group, obj, info.getLanguage());
			// getMetaData returns null on failure; the info is still returned, but with null
			// metadata.
			info.setMetaData(meta);

			return info;

		}
		catch (Exception e) {
			mLogger.error("convertToDSFormInfo error " + e.getMessage());
			return null;
		}
	}

	/**
	 * Makes two passes. First it walks the group's children in document order, so the key order in
	 * names follows the form. Then it walks the body style's children, whose non-empty values
	 * override the defaults in DSFormMetadataInfo.
	 */
	private DSFormMetadataInfo getMetaData(DSSession session, Document form, Element group, DSObject obj, Locale locale) {

		try {
			DSPropDesc[] props = obj.getPropDescs();

			Element root = form.getRootElement();
			Element body = root.getChild(bodyTag);

			DSFormMetadataInfo meta = new DSFormMetadataInfo();

			if (group != null) {
				// The property values live under inputInfo/object/properties in the instance. If
				// that element is missing, prop is null and the first output child throws, which
				// makes the whole method return null.
				Element objelm = (Element) XPath.selectSingleNode(form, instancePath + "/inputInfo/object");
				Element prop = objelm.getChild("properties");

				List outs = group.getChildren();

				mLogger.info(" size = " + String.valueOf(outs.size()));

				for (int i = 0; i < outs.size(); i++) {
					Element ele = (Element) outs.get(i);
					String name = ele.getName();

					// A p element becomes one text entry, with its content passed through
					// GlyphScanUtil.getMessage using the session.
					if (name.equals(pTag)) {
						meta.addText(new String(GlyphScanUtil.getMessage(session, ele.getValue())));
					}
					else if (name.equals(outputTag)) {
						// ref names the child of properties that holds the value. The label is
						// used only when label, ref and that child all exist.
						String ref = ele.getAttributeValue(refAttr);

						Element label = ele.getChild(labelTag);

						Element e = prop.getChild(ref);

						if (label != null && ref != null && e != null) {
							// either form label or dspropertylabel
							String src = label.getAttributeValue(srcAttr);
							String labelValue = null;

							// The label source "dspropertylabel:" uses the localized label of the
							// matching property descriptor; any other source uses the label
							// element's own text. An empty or missing label adds nothing.
							if (e != null && src != null && src.equals("dspropertylabel:")) {
								labelValue = getLabelValue(props, e.getName(), locale);

							}
							else {
								labelValue = label.getText();
							}

							if (labelValue != null && labelValue.length() > 0) {
								meta.addProperty(labelValue, e.getText());
							}
						}
						else if (ref.equals(iconTag)) {
							// Reached when the output's ref is "icon". The image is added only if
							// the mediatype is listed in DSPaperuiConstants.mediatypes and the
							// icon's ref resolves to a node with non-empty text, which is trimmed
							// and used as the file name.
							String type = ele.getAttributeValue(typeAttr);

							mLogger.info("mediatype = " + type);

							Element icon = ele.getChild(iconTag);

							if (icon != null && DSPaperuiConstants.mediatypes.contains(type)) {
								String path = icon.getAttributeValue(refAttr);
								Element image = (Element) XPath.selectSingleNode(form, instancePath + path);
								if (image != null && image.getText() != null && image.getText().length() > 0) {
									DSContentElement iele = new FileContentElement(image.getText().trim(), "images", false);
									meta.addImage(iele);
									mLogger.info("image file = " + image.getText());
								}
							}
						}
					}

				}
			}

			// The body must have a style child, or this throws and the method returns null.
			Element bodyStyle = body.getChild(styleTag);
			List styles = bodyStyle.getChildren();

			for (int i = 0; i < styles.size(); i++) {

				Element ele = (Element) styles.get(i);
				String name = ele.getName();

				String value = ele.getValue();

				// Empty values are skipped, so the defaults stay. Numeric tags go through
				// Float.parseFloat: "12.5" gives 12.5f, while "12pt" throws and makes the whole
				// method return null.
				if (value != null && value.length() >= 1) {
					if (name.equals(faceTag)) {
						meta.setStyle(value);
					}
					else if (name.equals(familyTag)) {
						meta.setFontname(value);
					}
					else if (name.equals(sizeTag)) {
						meta.setFontsize(Float.parseFloat(value));
					}
					else if (name.equals(propertyxoffsetTag)) {
						meta.setXoffset(Float.parseFloat(value));
					}
					else if (name.equals(propertyyoffsetTag)) {
						meta.setYoffset(Float.parseFloat(value));
					}
					else if (name.equals(textxoffsetTag)) {
						meta.setTextXoffset(Float.parseFloat(value));
					}
					else if (name.equals(textyoffsetTag)) {
						meta.setTextYoffset(Float.parseFloat(value));
					}
				}
			}

			return meta;

		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds the info from two places: the object's original_classname and handle children, then
	 * each element child of the frame. A frame child with a non-empty ref is resolved in the
	 * instance, and its text is stored in the field named by the child's element name. Any
	 * exception returns null.
	 */
	public DSFormInfo getDSFormInfo(Document form) {
		try {
			DSFormInfo info = new DSFormInfo();

			// This needs inputInfo/object in the instance; if it is absent, object is null and
			// getValue throws, so null is returned.
			Element object = (Element) XPath.selectSingleNode(form, instancePath + "/inputInfo/object");
			String value = getValue("original_classname", object);
			if (value != null && value.length() > 0) {
				info.setOrignalClassName(value);
			}

			value = getValue("handle", object);
			if (value != null && value.length() > 0) {
				info.setHandle(value);
			}

			Element root = form.getRootElement();
			Element head = root.getChild(headTag);

			Element frame = root.getChild(frameTag);

			// The frame is a direct child of the root, not of head or body. A missing frame throws
			// and yields null.
			List items = frame.getChildren();

			for (int i = 0; i < items.size(); i++) {

				if (items.get(i) instanceof Element) {
					Element ele = (Element) items.get(i);

					String name = ele.getName();

					String path = ele.getAttributeValue(DSFormXML.refAttr);

					if (path != null && path.length() >= 1) {

						Element e = (Element) XPath.selectSingleNode(form, instancePath + path);

						if (e != null) {
							value = e.getText();
							if (value != null && value.length() >= 1) {

								if (name.equals("title")) {
									info.setTitle(value);
								}
								else if (name.equals("subTitle")) {
									info.setSubTitle(value);
								}
								else if (name.equals("language")) {
									info.setLanguage(value);
								}
								else if (name.equals("userID")) {
									info.setUserID(value);
								}
								else if (name.equals("username")) {
									info.setUsername(value);
								}
								else if (name.equals("asFirstPage")) {
									// Boolean.parseBoolean gives true only for "true" in any case;
									// "yes" or "1" give false.
									info.setAsFirstPage(Boolean.parseBoolean(value));
								}
								else if (name.equals("instruction")) {
									info.setInstruction(value);
								}
								else if (name.equals("dateFormat")) {
									info.setDateFormat(value);
								}
								else if (name.equals(isfaxTag)) {
									info.setIsfax(Boolean.parseBoolean(value));
								}
								else if (name.equals(draftTag)) {
									info.setCreateDraft(Boolean.parseBoolean(value));
								}
								else if (name.equals(urlTag)) {
									info.setFormURL(value);
								}
								else if (name.equals(clipTag)) {
									info.setClipregion(Boolean.parseBoolean(value));
								}

							}
						}
					}

				}
			}

			// Width and height are read from head and set only when both elements exist. An empty
			// value makes parseFloat throw, and the whole info becomes null.
			Element widthElement = head.getChild(widthTag);
			Element heightElement = head.getChild(heightTag);

			if (widthElement != null && heightElement != null && widthElement.getValue() != null && heightElement.getValue() != null) {
				info.setHeight(Float.parseFloat(heightElement.getValue()));
				info.setWidth(Float.parseFloat(widthElement.getValue()));
			}

			return info;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the first body child named group whose ref resolves to an existing instance node. It
	 * returns null if there is none or if an XPath query fails. Reading body happens outside the
	 * try, so a missing body propagates to the caller.
	 */
	private Element getGroup(Document form, String classname) {
		Element root = form.getRootElement();

		Element body = root.getChild(bodyTag);

		Element group = null;
		List els = body.getChildren();
		try {
			for (int i = 0; i < els.size(); i++) {
				Element ele = (Element) els.get(i);

				if (ele.getName().equals(groupTag)) {
					String path = ele.getAttributeValue(refAttr);

					if (path != null) {
						Element prop = (Element) XPath.selectSingleNode(form, instancePath + path);

						if (prop != null) {
							group = ele;
							break;
						}
					}
				}
			}

			return group;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the child's full text, or null when the child is absent. A null info throws.
	 */
	private String getValue(String tagName, Element info) {
		Element ele = info.getChild(tagName);
		if (ele != null) {
			return ele.getValue();
		}
		else {
			return null;
		}
	}

	/**
	 * Takes the localized label of the first descriptor whose name matches. It returns null when
	 * none matches or when the lookup throws.
	 */
	private String getLabelValue(DSPropDesc[] props, String name, Locale locale) {
		String label = null;
		try {
			for (int i = 0; i < props.length; i++) {
				if (props[i].getName().equals(name)) {
					label = props[i].getPropLabel(locale);
					break;
				}
			}
			return label;
		}
		catch (Exception e) {
			return null;
		}

	}

}
