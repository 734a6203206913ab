/*
 * Holds the layout settings and ordered content used to place form metadata: font style, name and
 * size; offsets for properties, text and images; and the collected texts, property values and
 * images. Each addText, addProperty and addImage call appends a key to names ("text-N",
 * "property-<name>" or "image-N") that points into texts, values or images, so names keeps the
 * order in which the three kinds were added. addImageFile only fills imageFiles and adds no key to
 * names.
 */
package com.cymelia.docushare.conversion.util;

import com.cymelia.docushare.DSContentElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;

public class DSFormMetadataInfo implements Serializable {
	private String style = "italic";
	private String fontname = "Helvetica";
	private float fontsize = 12;
	private float xoffset = 0;
	private float yoffset = 0;
	private float splitposition = 0;
	/**
	 * One key per addText, addProperty or addImage call, in call order; readers can use it to
	 * interleave texts, properties and images.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	/**
	 * Keyed by property name. Adding a name twice overwrites its value here but puts a second key
	 * in names. Properties rejects null names and values with NullPointerException.
	 */
	private Properties values = new Properties();
	private float textXoffset = 0;
	private float textYoffset = 0;
	private ArrayList<String> texts = new ArrayList<String>();
	private float imageXoffset = 0;
	private float imageYoffset = 0;
	private float imageWidth = 0;
	private float imageHeight = 0;
	private ArrayList<String> imageFiles = new ArrayList<String>();
	private ArrayList<DSContentElement> images = new ArrayList<DSContentElement>();

	public DSFormMetadataInfo() {
	}

	public DSFormMetadataInfo(String style, String fontname) {
		this.style = style;
		this.fontname = fontname;
	}

	public void addText(String text) {
		// The index is read before the text is added, so the first text gets "text-0", which
		// matches its position in texts.
		names.add("text-" + texts.size()); // put label or
											// text tag here
		texts.add(text);
	}

	public void addProperty(String name, String value) {
		names.add("property-" + name);
		values.put(name, value);
	}

	public void addImageFile(String filename) {
		imageFiles.add(filename);
	}

	public void addImage(DSContentElement image) {
		// Same scheme as addText: the first image gets "image-0", which matches its index in
		// images.
		names.add("image-" + images.size());
		images.add(image);
	}

	public String getStyle() {
		return style;
	}

	public String getFontname() {
		return fontname;
	}

	public float getFontsize() {
		return fontsize;
	}

	public float getXoffset() {
		return xoffset;
	}

	public float getYoffset() {
		return yoffset;
	}

	public float getTextXoffset() {
		return textXoffset;
	}

	public float getTextYoffset() {
		return textYoffset;
	}

	public float getSplitposition() {
		return splitposition;
	}

	/**
	 * The getters return the live lists, not copies, so changes a caller makes show up in this
	 * object.
	 */
	public ArrayList getTexts() {
		return texts;
	}

	public ArrayList getNames() {
		return names;
	}

	public Properties getValues() {
		return values;
	}

	public float getImageXoffset() {
		return imageXoffset;
	}

	public float getImageYoffset() {
		return imageYoffset;
	}

	public ArrayList getImages() {
		return images;
	}

	public ArrayList getImageFiles() {
		return imageFiles;
	}

	public float getImageWidth() {
		return imageWidth;
	}

	public float getImageHeight() {
		return imageHeight;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setFontname(String fontname) {
		this.fontname = fontname;
	}

	public void setFontsize(float fontsize) {
		this.fontsize = fontsize;
	}

	public void setXoffset(float xoffset) {
		this.xoffset = xoffset;
	}

	public void setYoffset(float yoffset) {
		this.yoffset = yoffset;
	}

	public void setTextXoffset(float textXoffset) {
		this.textXoffset = textXoffset;
	}

	public void setTextYoffset(float textYoffset) {
		this.textYoffset = textYoffset;
	}

	public void setSplitposition(float splitposition) {
		this.splitposition = splitposition;
	}

	/**
	 * The setters swap whole collections; the caller must keep names consistent with texts, values
	 * and images, because the keys refer to indices and property names in them.
	 */
	public void setTexts(ArrayList texts) {
		this.texts = texts;
	}

	public void setNames(ArrayList names) {
		this.names = names;
	}

	public void setValues(Properties values) {
		this.values = values;
	}

	public void setImageXoffset(float imageXoffset) {
		this.imageXoffset = imageXoffset;
	}

	public void setImageYoffset(float imageYoffset) {
		this.imageYoffset = imageYoffset;
	}

	public void setImages(ArrayList images) {
		this.images = images;
	}

	public void setImageFiles(ArrayList imageFiles) {
		this.imageFiles = imageFiles;
	}

	public void setImageWidth(float imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(float imageHeight) {
		this.imageHeight = imageHeight;
	}
}
