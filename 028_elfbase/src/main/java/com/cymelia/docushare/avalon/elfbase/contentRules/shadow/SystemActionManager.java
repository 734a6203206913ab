package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

/**
 * Define interface for configuring a system action.
 *
 */
//since this is just a tagging interface nothing needs to be added
public interface SystemActionManager extends ActionManager {

}
