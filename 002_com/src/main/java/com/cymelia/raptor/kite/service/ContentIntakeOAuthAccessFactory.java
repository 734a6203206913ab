package com.cymelia.raptor.kite.service;

import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.OAuthShadowAccess;

/**
 * Makes the OAuth access with which the uploaders decrypt the stored upload tokens, under the
 * content intake service's own token.
 */
public interface ContentIntakeOAuthAccessFactory {

    /**
     * The assisted "token" name must match the one the OAuthShadowAccess constructor declares.
     */
    OAuthShadowAccess create(@Assisted("token") String token);
}
