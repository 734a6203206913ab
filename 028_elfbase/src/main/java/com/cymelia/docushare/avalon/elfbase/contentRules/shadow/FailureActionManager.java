package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

/**
 * Manager of an action that a content rule runs when processing its event fails; these are
 * listed by the /elf/contentRules/actions/completion/failure resource.
 */
//since this is just a tagging interface nothing needs to be added
public interface FailureActionManager extends ActionManager {

}
