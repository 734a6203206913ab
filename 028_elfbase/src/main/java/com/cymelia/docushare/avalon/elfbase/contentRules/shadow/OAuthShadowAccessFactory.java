package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.assistedinject.Assisted;

/**
 * Interface to generate OAuthShadowAccess objects for a token
 */
public interface OAuthShadowAccessFactory {

    public OAuthShadowAccess create(@Assisted("token") String token);

}
