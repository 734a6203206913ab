/*
 * Binds the ShadowEcho resource through the bindResource call when configure runs.
 */
package com.cymelia.docushare.avalon.debug.echo.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class EchoModule extends AbstractShadowModule implements Module {
    public void configure() {
        bindResource(ShadowEcho.class);
    }
}
