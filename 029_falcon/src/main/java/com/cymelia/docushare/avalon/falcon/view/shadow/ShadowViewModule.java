/*
 * Binds ViewURL to ViewURLImpl, so that any injection of ViewURL receives that session-scoped
 * implementation.
 */
package com.cymelia.docushare.avalon.falcon.view.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.platform.ViewURL;

public class ShadowViewModule extends AbstractShadowModule implements Module {
    @Override
    public void configure() {
        bind(ViewURL.class).to(ViewURLImpl.class);
    }
}
