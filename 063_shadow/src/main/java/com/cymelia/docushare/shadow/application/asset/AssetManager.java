package com.cymelia.docushare.shadow.application.asset;

/**
 * the external view of asset configuration
 */
public interface AssetManager extends GeneralAssetManager {
}
