/*
 * Config manager with all behavior from BaseConfigManager; FTLModule registers it, and its
 * documentation annotation names FTLForIncludeOnly.xml.
 */
package com.cymelia.docushare.spyglass.ftl;

import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;

@Documentation("FTLForIncludeOnly.xml")
public class FTLForIncludeOnly extends BaseConfigManager implements FTLManager {

	FTLForIncludeOnly() {
		super();
	}
}
