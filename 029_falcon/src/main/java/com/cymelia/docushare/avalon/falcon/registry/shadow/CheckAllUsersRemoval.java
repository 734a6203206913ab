package com.cymelia.docushare.avalon.falcon.registry.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.ObserverResults.NotificationReturn;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This observer checks for attempts to remove objects from the "All Users" group. The request is prohibited if it 
 * changes memberOf entries referencing allRegisteredUsers or fully replaces memberOf of a governance level group.
 * 
 */
public class CheckAllUsersRemoval implements BeforeSetPropertiesObserver {
	private static final String MESSAGE_FILE   = "messages.xml";
	private static final String MESSAGE_PATH   = "falcon/Registry";

	// preference holding the allRegisteredUsers group
	private static final String GROUP_PREFERENCE = "/elf/preferences/falcon.Registry/groups/site";
	/**
	 * Selects the allRegisteredUsers handle; memberOf values in a request are compared to this
	 * text.
	 */
	private static final String GROUP_PREFERENCE_XPATH = "/preferences/groups/allRegisteredUsers";

	// common xpath queries filters
	private static final String MEMBEROF_FILTER_XPATH = "count(/request/objects/object/com.cymelia.xcm.elf.Principals/memberOf[. != '']"
			+ "  | /request/objects/object/*[local-name()=/request/prefixes/prefix[. = 'com.cymelia.xcm.elf.Principals/']/@name]"
			+ "/memberOf[. != '']) > 0";
	/**
	 * Both %s take the same handle. The second branch matches memberOf written under whatever
	 * prefix the request declares for Principals. Append, remove and replace entries all match.
	 */
	private static final String ALLUSERS_FORMAT_XPATH = "/request/objects/object/com.cymelia.xcm.elf.Principals/memberOf[. = '%s']"
			+ "  | /request/objects/object/*[local-name()=/request/prefixes/prefix[. = 'com.cymelia.xcm.elf.Principals/']/@name]"
			+ "/memberOf[. = '%s']";
	private static final String ALL_OBJECTS = "/request/objects[1]/object";
	private static final String CLASS_RESOURCE = "/objects/%s/elf";
	private static final String GROUP_CLASS = "com.cymelia.xcm.elf.Group";
	private static final String OBJ_XPATH = "/found/objects[1]/object[@handle='%s']/@class";
	private static final String ROLE_PROOF_XPATH = "/found/objects[1]/object[@handle='%s']/com.cymelia.xcm.elf.GovernanceLevelGroup";
	/**
	 * Matches memberOf entries that have neither append nor remove, i.e. a full replacement of the
	 * list. Both %s take the same object handle.
	 */
	private static final String NO_PARTIAL_MEMBEROF = "/request/objects/object[@handle = '%s']/"
			+ "com.cymelia.xcm.elf.Principals/memberOf[not(@append) and not(@remove)]"
			+ "  | /request/objects/object[@handle = '%s']/*[local-name()=/request/prefixes/"
			+ "prefix[. = 'com.cymelia.xcm.elf.Principals/']/@name]/memberOf[not(@append) and not(@remove)]";

	private final Provider<MessageFileUtil> messageFileUtilProvider;
	private final Provider<ShadowAccess> shadowAccessProvider;

	@Inject
	public CheckAllUsersRemoval(final Provider<ShadowAccess> shadowAccessProvider,
			final Provider<MessageFileUtil> messageFileUtilProvider) {
		this.shadowAccessProvider = shadowAccessProvider;
		this.messageFileUtilProvider = messageFileUtilProvider;
	}

	/**
	 * See {@link BeforeSetPropertiesObserver#getXPathFilter()}
	 */
	@Override
	public String getXPathFilter() {
		// notify only runs for requests that carry at least one non-empty memberOf value.
		return MEMBEROF_FILTER_XPATH;
	}

	/**
	 * See {@link BeforeSetPropertiesObserver#notify(Document)}
	 */
	@Override
	public ObserverResults notify(Document doc) {
		String allRegisteredUsers = null;
		Document groupPrefs = shadowAccessProvider.get().get(GROUP_PREFERENCE);

		// If there is no preference mapping allRegisteredUsers don't even bother checking for request.
		allRegisteredUsers = JDOMUtil.ref(groupPrefs, GROUP_PREFERENCE_XPATH, null);
		// With no handle configured, every request completes unchecked.
		if(allRegisteredUsers == null || allRegisteredUsers.isEmpty()) {
			return new ObserverResults(NotificationReturn.COMPLETED);
		}

		// Check if the request changes memberOf entries referencing allRegisteredUsers. If so report an error.
		List<Element> changes = JDOMUtil.selectElements(doc, String.format(ALLUSERS_FORMAT_XPATH, allRegisteredUsers, allRegisteredUsers));
		// Any memberOf naming the All Users handle is prohibited, whether it appends, removes or
		// replaces.
		if(changes != null && !changes.isEmpty()) {
			return new ObserverResults(NotificationReturn.ERROR_PROHIBITED,
					messageFileUtilProvider.get().getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "cannotRemoveFromAllUsers"));
		}

		// Check if memberOf of a governance level group is being completely replaced. If so report an error.
		List<String> groupObjects = getGroupsList(doc);
		// The first governance level group whose memberOf is fully replaced stops the loop. Both
		// checks report the same message key.
		for(String u: groupObjects) {
			List<Element> memberOf = JDOMUtil.selectElements(doc, String.format(NO_PARTIAL_MEMBEROF, u, u));
			if(memberOf != null && !memberOf.isEmpty()) {
				return new ObserverResults(NotificationReturn.ERROR_PROHIBITED,
						messageFileUtilProvider.get().getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "cannotRemoveFromAllUsers"));
			}
		}
		return new ObserverResults(NotificationReturn.COMPLETED);
	}

	/**
	 * Get all Objects in the request that are governance level groups.
	 */
	private List<String> getGroupsList(Document doc) {
		// collect the handles of all objects in the request
		List<Element> allHandles = JDOMUtil.selectElements(doc, ALL_OBJECTS);
		// Joins all request handles into one lookup, e.g. handles a and b give "/objects/a,b/elf".
		// This fetches the classes in a single call.
		StringBuilder sb = new StringBuilder();
		boolean needsComma = false;
		for (Element e : allHandles){
			if(needsComma) {
				sb.append(",");
			} else {
				needsComma = true;
			}
			sb.append(e.getAttributeValue(ShadowConstants.HANDLE));
		}
		Document classesForHandles = shadowAccessProvider.get().get(String.format(CLASS_RESOURCE,sb.toString()));

		List<Element> allObjs = JDOMUtil.selectElements(doc, ALL_OBJECTS);
		List<String> results = new ArrayList<>();
		for(Element e: allObjs) {
			//We only care about governance level groups
			if(JDOMUtil.selectElement(classesForHandles, String.format(ROLE_PROOF_XPATH, e.getAttributeValue(ShadowConstants.HANDLE))) == null) {
				continue;
			}

			String thisClass = JDOMUtil.ref(classesForHandles, String.format(OBJ_XPATH, e.getAttributeValue(ShadowConstants.HANDLE)), null);
			if(GROUP_CLASS.equals(thisClass)) {
				results.add(e.getAttributeValue(ShadowConstants.HANDLE));
			}
		}
		return results;
	}
}
