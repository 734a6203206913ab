/*
 * Marker type adding no methods beyond ConfigManager.
 */
package com.cymelia.docushare.spyglass.ftl;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

public interface FTLManager extends ConfigManager {

}
