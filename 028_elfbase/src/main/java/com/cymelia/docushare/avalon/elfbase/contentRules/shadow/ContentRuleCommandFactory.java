package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.assistedinject.Assisted;

/**
 * Interface to generate ContentRuleCommand objects for the service token
 */
public interface ContentRuleCommandFactory {

    /**
     * token is the service token that the command's session and decryption run under.
     */
    public ContentRuleCommand create(@Assisted("token") String token);

}
