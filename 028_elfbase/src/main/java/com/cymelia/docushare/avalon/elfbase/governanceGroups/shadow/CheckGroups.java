/*
 * Votes on a proposed license document for the license named licenseName, refusing the change when
 * a governance group bound to that license fails Groups.checkGroupLicense against the count the
 * proposal gives it. vote fetches all governance groups from /elf/governanceGroups, keeps only
 * those whose licenseName matches, and reads each group's allowed count from the proposed document
 * through the group's licenseXPath. At the first failure it returns a LicenseVote carrying the
 * localized tooManyUsers message, with the group title as the role; otherwise it returns
 * LicenseVote.OK.
 */
package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.Groups;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.servlet.LicenseChangePermitted;
import com.cymelia.docushare.shadow.servlet.LicenseVote;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class CheckGroups implements LicenseChangePermitted {
	private static final String GOVERNANCE_GROUPS = "/elf/governanceGroups";
	private static final String GROUP_XPATH = "/found/objects[1]/object";
	private static final String LICENSE = "com.cymelia.xcm.elf.Governance/licenseName"; // name of the document containing the set of available licenses
	private static final String SELECT = "com.cymelia.xcm.elf.Governance/licenseXPath"; // xpath to use to select right value from the license document
	private static final String TITLE = "com.cymelia.xcm.elf.Displayable/title";
	private static final String MESSAGE_FILE = "messages.xml";
	private static final String MESSAGE_PATH = "elfbase/governanceGroups";
	/**
	 * Collaborators are held as Guice Providers and resolved on each use rather than at
	 * construction.
	 */
	private final Provider<ShadowAccess> shadowAccessProvider;
	private final Provider<Groups> groupsProvider;
	private final Provider<MessageFileUtil> messageFileUtilProvider;

	@Inject
	CheckGroups(Provider<ShadowAccess> shadowAccessProvider, Provider<Groups> groupsProvider, Provider<MessageFileUtil> messageFileUtilProvider) {
		this.shadowAccessProvider = shadowAccessProvider;
		this.messageFileUtilProvider = messageFileUtilProvider;
		this.groupsProvider = groupsProvider;
		
	}
	
	@Override
	public LicenseVote vote(String licenseName, Document proposedLicense) {
		Document allGovernanceGroups = ((ShadowAccess)shadowAccessProvider.get()).get(GOVERNANCE_GROUPS);
		List<Element> govGroupsToCheck = JDOMUtil.selectElements(allGovernanceGroups, GROUP_XPATH);

		for (Element g : govGroupsToCheck) {
			String groupLicenseName = JDOMUtil.ref(g, LICENSE, "");
			// Only groups bound to the license being voted on are checked against the proposal.
			if (! licenseName.equals(groupLicenseName))
				continue;
			String groupHandle = g.getAttributeValue(ShadowConstants.HANDLE);
			String licenseSelect = JDOMUtil.ref(g, SELECT, "");
			if (! isLicensed(proposedLicense, groupHandle, licenseSelect)) {
				return new LicenseVote(((MessageFileUtil)messageFileUtilProvider.get()).getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "tooManyUsers", Collections.singletonMap("role", getRole(g))));
			}
		}
		
		return LicenseVote.OK;
	}
	
	private String getRole(Element g) {
		return JDOMUtil.ref(g, TITLE, "");
	}
	
	private boolean isLicensed(Document proposedLicense, String groupHandle, String licenseSelect) {		
		return ((Groups)groupsProvider.get()).checkGroupLicense(groupHandle, getLicenseCount(proposedLicense, licenseSelect));
	}
	
	private int getLicenseCount(Document thisLicense, String licenseSelect) {
		// The count is read from the proposed document, not the stored one; a missing value counts
		// as 0, and non-integer text throws NumberFormatException out of vote.
		return Integer.parseInt(JDOMUtil.ref(thisLicense, licenseSelect, "0"));
	}

}
