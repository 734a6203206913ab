package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

import org.jdom.Element;

/**
 * One manager per configured action type; create builds that type's entry.
 */
public interface ActionManager
    extends ConfigManager {

    /**
     * create - create the action xml element that is to be returned by the GET
     * /shadow/elf/contentRules/actions call
     * @return the action Element
     */
    Element create();
}
