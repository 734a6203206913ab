/*
 * Asset manager that obtains asset URLs through a LocalizedAssetFile, so a translated copy can be
 * served, while typing, filters and listing are inherited from BaseAssetManager.
 */
package com.cymelia.docushare.shadow.application.asset;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.i18n.LocalizedAssetFile;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.FileNotFoundException;
import java.net.URL;

import org.jdom.Element;

/**
 * @see LocalizedAssetManager
 */
public class LocalizedAssetManagerImpl extends BaseAssetManager implements
		LocalizedAssetManager {

	@Inject
	Provider<LocalizedAssetFile> localizedAssetFile;

	@Inject
	LocalizedAssetManagerImpl() {
		super();
	}

	/**
	 * Checks src the same way the base class does but leaves it without a trailing slash; being
	 * private, it does not replace the base version, which getAssetsList still uses.
	 */
	private String getAssetBasePath() {
		Element assetsElement = getElement();
		if (assetsElement == null){
			throw new IllegalArgumentException(String.format("%s has no assets", getBaseDir()));
		}
		String src = JDOMUtil.ref(assetsElement, "@src", null);
		if (src == null) {
			throw new IllegalArgumentException(String.format(
					"%s asset has no src", getBaseDir()));
		}
		if (src.startsWith("/") || src.indexOf("..")  != -1) { 
			// disallow absolute or parent-relative paths
		throw new IllegalArgumentException(String.format(
				"%s asset has illegal src=%s", getBaseDir(), src));
		}
		return src;
	}

	private String noLeadingSlash(String x) {
		return x.startsWith("/") ? x.substring(1) : x;
	}
	
	@Override
	public URL getAsset(String assetFilename) {
		try {
			// Fetches a new LocalizedAssetFile on each call and turns a missing file into
			// IllegalArgumentException; because getAsset is overridden, the inherited
			// getAssetsList opens this URL as well.
			return localizedAssetFile.get().getAssetFileURL(getPath(), getAssetBasePath(), noLeadingSlash(assetFilename));
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException(String.format(
					"LocalizedAsset not found: %s", assetFilename), e);
		}
	}

}
