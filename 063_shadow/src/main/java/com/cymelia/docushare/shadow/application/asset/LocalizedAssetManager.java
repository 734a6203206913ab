package com.cymelia.docushare.shadow.application.asset;

/**
 * Gets assets configuration but with local translation if possible
 */
public interface LocalizedAssetManager extends GeneralAssetManager{
}
