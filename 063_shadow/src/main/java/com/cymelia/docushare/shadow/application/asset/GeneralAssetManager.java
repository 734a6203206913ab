package com.cymelia.docushare.shadow.application.asset;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import java.io.IOException;
import java.net.URL;

import org.jdom.Element;

public interface GeneralAssetManager extends ConfigManager {

	URL getAsset(String name);

	String getContentType(String name);

	/**
	 * The result is an "assets" element that lists each asset with its href, mime type and access
	 * level.
	 */
	Element getAssetsList(String baseRef, String name) throws IOException;

	/**
	 * @param name the name of the asset, used to determine the filter
	 * @return the filter configured for the name, or null if none matches
	 */
	String getFilter(String name);

}
