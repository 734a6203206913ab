package com.cymelia.docushare.avalon.elfbase.schema.shadow;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import org.jdom.Element;

public interface UpgradeManager extends ConfigManager {

    /**
     * Return a description of the upgrade managed
     * <p>
     * 
     * <pre>
     * &lt;upgradeStep>
     *    &lt;version>X&lt;/version>
     *    &lt;upgrade>path&lt;/upgrade>
     *    &lt;description>text of the first label&lt;/description>
     * &lt;/upgradeStep>
     * </pre>
     * <p>
     * The description is only present when a description resource is configured.
     * 
     * @return the data described above
     */
    Element describe();
}
