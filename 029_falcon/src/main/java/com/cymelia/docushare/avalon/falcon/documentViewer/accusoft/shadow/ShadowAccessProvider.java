/*
 * Hands out the one ShadowAccess instance it received at construction, so every get call returns
 * that same object.
 */
package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.resource.ShadowAccess;

public class ShadowAccessProvider implements Provider<ShadowAccess> {

    private final ShadowAccess shadowAccess;

    @Inject
    public ShadowAccessProvider(ShadowAccess shadowAccess) {
        this.shadowAccess = shadowAccess;
    }


    @Override
    public ShadowAccess get() {
        return shadowAccess;
    }
}
