/*
 * Concrete asset manager that uses the configuration-backed lookups of BaseAssetManager unchanged.
 */
package com.cymelia.docushare.shadow.application.asset;

import com.google.inject.Inject;

/**
 * @see AssetManager
 */
public class AssetManagerImpl extends BaseAssetManager implements AssetManager {

	@Inject
	AssetManagerImpl() {
		super();
	}


}
