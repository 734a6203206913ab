package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

/**
 * Manager of an action that a content rule runs when its event occurs; these are listed by
 * the /elf/contentRules/actions and /elf/contentRules/actions/event resources.
 */
//since this is just a tagging interface nothing needs to be added
public interface EventActionManager extends ActionManager {

}
