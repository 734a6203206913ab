package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

/**
 * Filing structures per HttpSession storing entities (Representations).
 */
@ShadowSessionScoped
public class ShadowCache extends BaseCache implements ResourceCache {

    /**
     * Session scoped, so each session gets its own cache instance.
     */
    @Inject
    public ShadowCache() {
    }

}
