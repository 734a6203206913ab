package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.cymelia.docushare.shadow.plugins.ActionManager;

import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Manage the Falcon Add interface as implemented in the various add resources
 *
 * 
 *
 */
public interface FalconAddManager extends ActionManager {

	/**
	 * Convert an object into an elements.
	 *
	 * @param parentHandle The parent handle
	 * @param socket the socket name
	 * @return An element representing the description.
	 */
	Set<Element> toElement(String parentHandle, String socket);

	/**
	 * Convert an object into an elements.
	 *
	 * @param parentHandle The parent handle
	 * @return An element representing the description.
	 */
	Set<Element> toElement(String parentHandle);

	/**
	 * @return The individual add items, which each within some group.
	 */
	Map<String, String> getGroups();
	
	/**
	 * @return The priorities of the individual add items.
	 */
	Map<String, Integer> getPriorities();

    /**
     * Describe the various icons assigned for this object add.
     * <p>
     * <p>The expected schema result is:
     * <pre>
     * {@code
     * <icons>
     *     <icon name="xerox.globalFind">
     *         <small>some/icon/path/small.png</small>
     *         <smallest>some/icon/path/smaller.png</smallest>
     *         <large>some/icon/path/large.png</large>
     *     </icon>
     * </icons>
     * }
     * </pre>
     * </p>
     *
     * @return A set of &lt;icon&gt; elements, each describing the icons appropriate for an action item.
     */
    Set<Element> describeIcon();
}
