/*
 * Plain bean carrying the eight text values of one button registration; each setter stores its
 * value as given and each getter returns it, with no checks, so any value stays null until set.
 */
package com.cymelia.webservices.office.cuiregistration._1;

/**
 * A button registered on a device (element Registration of the namespace
 * http://www.cymelia.com/webservices/office/cuiregistration/1): its name, description, vendor,
 * icons, the URL the device browser opens and the browser type.
 */
public class Registration {

	private String name;
	/**
	 * Name, description and vendor are free text; no length or emptiness is checked here.
	 */
	private String description;
	private String vendorName;
	/**
	 * Icon and page addresses stay plain strings; nothing here parses them as URLs.
	 */
	private String smallIconUrl;
	private String toolsIconUrl;
	private String url;
	private String descriptionUrl;
	/**
	 * Browser type is free text too; this class enforces no set of allowed values.
	 */
	private String browserType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	public void setSmallIconUrl(String smallIconUrl) {
		this.smallIconUrl = smallIconUrl;
	}

	public String getToolsIconUrl() {
		return toolsIconUrl;
	}

	public void setToolsIconUrl(String toolsIconUrl) {
		this.toolsIconUrl = toolsIconUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescriptionUrl() {
		return descriptionUrl;
	}

	public void setDescriptionUrl(String descriptionUrl) {
		this.descriptionUrl = descriptionUrl;
	}

	public String getBrowserType() {
		return browserType;
	}

	public void setBrowserType(String browserType) {
		this.browserType = browserType;
	}
}
