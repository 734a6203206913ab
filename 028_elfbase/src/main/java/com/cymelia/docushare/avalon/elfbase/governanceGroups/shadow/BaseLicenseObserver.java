/*
 * Base for observers that refuse a notified change while any governance group fails its license
 * check. notify first returns COMPLETED at once in install service mode. Otherwise it loads all
 * governance groups, and for each one fetches the license document named by the group's
 * licenseName, reads the allowed count with the group's licenseXPath, and passes both to
 * Groups.checkGroupLicense. The first group that fails stops the loop with ERROR_PROHIBITED and a
 * subclass message built from that group's title.
 */
package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.Groups;
import com.cymelia.docushare.shadow.features.Observer;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public abstract class BaseLicenseObserver implements Observer {
	@Inject
	private Provider<ShadowAccess> shadowAccessProvider;
	@Inject
	private Provider<Groups> groupsProvider;
	@Inject
	private MutableProvider<KVService.ServiceMode> modeProvider;
	
	private static final String GOVERNANCE_GROUPS = "/elf/governanceGroups";
	private static final String GROUP_XPATH = "/found/objects[1]/object";
	private static final String LICENSE = "com.cymelia.xcm.elf.Governance/licenseName"; // name of the document containing the set of available licenses
	private static final String SELECT = "com.cymelia.xcm.elf.Governance/licenseXPath"; // xpath to use to select right value from the license document
	private static final String TITLE = "com.cymelia.xcm.elf.Displayable/title";
	private static final String LICENSE_FORMAT = "/elf/license/%s";
	
	/**
	 * License documents are cached by name for the life of this observer instance, so groups
	 * sharing one license fetch it once per instance.
	 */
	private HashMap<String,Document> allLicenses = new HashMap<String,Document>();

	public abstract String getXPathFilter();

	public ObserverResults notify(Document doc) {
		// In install mode every check is skipped, so no group is tested against its license during
		// installation.
		if (KVService.ServiceMode.install.equals(modeProvider.get()))
			return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
		Document allGovernanceGroups = ((ShadowAccess)shadowAccessProvider.get()).get(GOVERNANCE_GROUPS);
		List<Element> govGroupsToCheck = JDOMUtil.selectElements(allGovernanceGroups, GROUP_XPATH);
		for (Element g : govGroupsToCheck) {
			if (! isLicensed(g))
				return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED, getErrorMessage(getGroupTitle(g)));
		}
		return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
	}
	
	protected abstract String getErrorMessage(String groupTitle);

	private Document getLicense(String licenseName) {
		Document thisLicense = allLicenses.get(licenseName);
		// A null stored by an earlier fetch reads the same as a miss, so that license is fetched
		// again.
		if (thisLicense != null)
			return thisLicense;
		thisLicense = ((ShadowAccess)shadowAccessProvider.get()).get(String.format(LICENSE_FORMAT, licenseName));
		allLicenses.put(licenseName, thisLicense);
		return thisLicense;
	}

	private int getLicenseCount(Document thisLicense, String licenseSelect) {
		// A license lacking the selected value counts as 0; text that is not an integer throws
		// NumberFormatException out of notify.
		return Integer.parseInt(JDOMUtil.ref(thisLicense, licenseSelect, "0"));
	}
	
	private String getGroupTitle(Element g) {
		return JDOMUtil.ref(g, TITLE, "");
	}
	
	private boolean isLicensed(Element g) {
		String groupHandle = g.getAttributeValue(ShadowConstants.HANDLE);
		Document thisLicense = getLicense(JDOMUtil.ref(g, LICENSE, ""));
		String licenseSelect = JDOMUtil.ref(g, SELECT, "");
		
		return ((Groups)groupsProvider.get()).checkGroupLicense(groupHandle, getLicenseCount(thisLicense, licenseSelect));
	}
	
}
