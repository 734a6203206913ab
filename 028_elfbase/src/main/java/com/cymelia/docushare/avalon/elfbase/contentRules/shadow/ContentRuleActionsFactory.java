/*
 * Assisted-inject factory: callers give the token and the rule handle, and Guice injects the other
 * dependencies of ContentRuleActions.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.Nullable;

/**
 * Interface to generate ContentRuleActions workers
 */
public interface ContentRuleActionsFactory {

    /**
     * The assisted names must match the ContentRuleActions constructor; a null or empty crHandle
     * makes body return null.
     */
    public ContentRuleActions create(
            @Assisted("token") String token,
            @Assisted("crHandle") @Nullable String crHandle);

}
