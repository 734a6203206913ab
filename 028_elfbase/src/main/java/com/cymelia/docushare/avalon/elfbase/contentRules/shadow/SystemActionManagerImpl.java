package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Element;

/**
 * Base implementation for definition of a system action
 */
public class SystemActionManagerImpl extends BaseActionManagerImpl implements SystemActionManager {
	
	@Inject
	public SystemActionManagerImpl() {
	}
	
	
	/**
	 * This is how the manager creates the corresponding XML
	 * block for the system action configuration
	 */
	@Override
	public Element create() {

		// The element built from the base configuration gets a walkerAction child and any exclude
		// children appended to it.
		Element action = fromConfig();
		
		String walkerAction = getAction();
		// The walkerAction element is left out when no action is configured, and RunWalker then
		// rejects walker-type events that use this action.
		if(walkerAction != null) {
			action.addContent(new Element(ContentRuleConstants.WALKER_ACTION).addContent(walkerAction));
		}
		List<Element> exclude = getExcludedClassOrMixin(); 
		if(exclude != null) {
			for(Element e : exclude) {
				// Only the trimmed text is copied into a new exclude element, so any attributes or
				// children on the configured element are dropped.
				action.addContent(new Element(ContentRuleConstants.EXCLUDE).addContent(e.getTextTrim()));
			}
		}

		return action;
	}

	/**
	 * Returns the value that exists in the property designated for the xpath in 
	 * ContentRuleConstants.WALKER_ACTION_XPATH. 
	 * If the property is not defined, null is returned
	 */
	protected String getAction() {
		return JDOMUtil.ref(this.getElement(), ContentRuleConstants.WALKER_ACTION_XPATH, null);
	}
	
	/**
	 * Processes multiple classes or mixins specified at the designated xpath
	 * 
	 * Sample xml:
	 * 
	 * <properties>
     * 	<walkerAction>delete</walkerAction>
     * 	<exclude>someClassOrMixin</exclude>
	 * </properties>
	 */
	protected List<Element> getExcludedClassOrMixin() {
		return JDOMUtil.selectElements(this.getElement(), ContentRuleConstants.EXCLUDE_XPATH);
	}


}
