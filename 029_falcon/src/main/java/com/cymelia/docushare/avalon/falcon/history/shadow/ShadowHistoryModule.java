package com.cymelia.docushare.avalon.falcon.history.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

/**
 * A module for resources providing access to the click history.
 * 
 * <p>
 * The following resources are provided:
 * <UL>
 * <li><xmp>/shadow/clickHistory</xmp></li>
 * </ul>
 */
public class ShadowHistoryModule extends AbstractShadowModule implements Module {
    /**
     * Registers the click history endpoint as a routed resource.
     */
    public void configure() {
        bindResource(ShadowClickHistory.class);
    }
}
