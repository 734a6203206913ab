/*
 * Base for observers that refuse a notified document when any user it carries belongs to no
 * governance group. Subclasses choose the users with getUserList and word the refusal with
 * getErrorMessage. notify walks the users in order and asks the per-user governance group count
 * resource about each one. It returns ERROR_PROHIBITED at the first user whose count is not above
 * zero, or COMPLETED when all users pass or the list is empty.
 */
package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public abstract class BaseMembershipObserver {
	private static final String COUNT_RESOURCE_FORMAT = "/object/%s/elf/governanceGroups/count"; // get URL to find count of handle passed in
	private static final String COUNT_XPATH = "/found/count";
	private static final String GUEST_PREFERENCE = "/elf/preferences/elfbase.site/guest/site";
	private static final String GUEST_XPATH = "/preferences/username";
	private static final String USERNAME_XPATH = "com.cymelia.xcm.elf.User/username";
	private static final String USER_PREFIX = "/request/prefixes/prefix[. = 'com.cymelia.xcm.elf.User/']/@name";
	@Inject
	private MutableProvider<KVService.ServiceMode> modeProvider;
	@Inject
	private Provider<ShadowAccess> shadowAccessProvider;
	

	public ObserverResults notify(Document doc) {
		List<Element> createdUsers = getUserList(doc);
		String userPrefix = JDOMUtil.ref(doc, USER_PREFIX, null);
		// With a declared prefix such as u for the User type, this builds u/username.
		String xpathWithPrefix = (userPrefix == null) ? null : String.format("%s/username", userPrefix);
		
		for (Element currUser : createdUsers) {
			// A system-invariant user, marked by either the full or the short element name, is
			// skipped only in install mode; in any other mode it is checked like every other user.
			if (((JDOMUtil.selectElement(currUser, "com.cymelia.xcm.elf.SystemInvariant") != null) || (JDOMUtil.selectElement(currUser, "SystemInvariant") != null)) && KVService.ServiceMode.install.equals(modeProvider.get()))
				continue;
			String thisUsername = JDOMUtil.ref(currUser, USERNAME_XPATH, null);
			if (thisUsername == null && userPrefix != null)
				thisUsername = JDOMUtil.ref(currUser, xpathWithPrefix, null);
			if (! isInGovernanceGroup(currUser))
				return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED, getErrorMessage(currUser));
		}
		return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
	}

	protected boolean isInGovernanceGroup(Element currUser) {
		Document governanceGroupCount = shadowAccessProvider.get().get(String.format(COUNT_RESOURCE_FORMAT, currUser.getAttributeValue(ShadowConstants.HANDLE)));
		// A missing count reads as 0, so the user counts as outside every group; a non-numeric
		// count throws NumberFormatException.
		return Integer.parseInt(JDOMUtil.ref(governanceGroupCount, COUNT_XPATH, "0")) > 0;
	}

	protected abstract String getErrorMessage(Element currUser);

	protected abstract List<Element> getUserList(Document doc);
}
