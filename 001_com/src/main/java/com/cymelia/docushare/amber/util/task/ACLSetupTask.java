/*
 * Fills the shared AmberUtility with fixed section tables. It builds a map from each admin group
 * handle to the section names granted to that group. It also builds three name-only maps for the
 * LDAP, Sparrow and domain-content sections. The static arrays are the only source of these names,
 * and nothing here reads back what it stores.
 */
package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSGroup;

import java.util.HashMap;

/**
 * Does the following: populate the amber utility object with the admin group
 * to section maps and the LDAP, sparrow and domain content section maps.
 * 
 *  
 */
public class ACLSetupTask implements ISetupTask {

	// Section names granted to each admin group.
	public static final String[] SITE_SECTIONS = { "Object Properties",
			"Services", "Site Management", "Admin Application", "Applications" };
	public static final String[] ACCOUNT_SECTIONS = { "Account Management" };
	public static final String[] CONTENT_SECTIONS = { "Object Properties",
			"Content Management", "Account Management" };
	public static final String[] DOMAIN_CONTENT_SECTIONS = { "Content Management" };

	public static final String[] LDAP_SECTIONS = { "Providers", "Domains",
			"LDAP Accounts" };

	public static final String[] SPARROW_SECTIONS = { "Interact" };

	private AmberUtility mAmberUtility;
	private DSLogger mLogger;

	@Override
	public void setup(AmberUtility amberUtility) throws Exception {
		mAmberUtility = amberUtility;

		
		// ADMIN GROUPS MAPPING
		HashMap adminGroups = new HashMap();
		// "Object Properties" appears under both site and content admins, so a section can belong
		// to several groups.
		adminGroups.put(DSGroup.site_admin_handle, SITE_SECTIONS);
		adminGroups.put(DSGroup.content_admin_handle, CONTENT_SECTIONS);
		adminGroups.put(DSGroup.account_admin_handle, ACCOUNT_SECTIONS);
		mAmberUtility.setAdminGroups(adminGroups);

		// LDAP MAPPING
		HashMap ldapSections = new HashMap();
		// Every value is null, so only the keys carry information; get returns null whether or not
		// a name is present, and containsKey is what tells them apart.
		for (int x = 0; x < LDAP_SECTIONS.length; x++)
			ldapSections.put(LDAP_SECTIONS[x], null);
		mAmberUtility.setLDAPSections(ldapSections);

		// SPARROW MAPPING
		HashMap sparrowSections = new HashMap();
		for (int x = 0; x < SPARROW_SECTIONS.length; x++)
			sparrowSections.put(SPARROW_SECTIONS[x], null);
		mAmberUtility.setSparrowSections(sparrowSections);

		// DOMAIN CONTENT MAPPING
		HashMap domainContentSections = new HashMap();
		for (int x = 0; x < DOMAIN_CONTENT_SECTIONS.length; x++) {
			domainContentSections.put(DOMAIN_CONTENT_SECTIONS[x], null);
			System.out.println("+++DOMAIN_CONTENT_SECTIONS="
					+ DOMAIN_CONTENT_SECTIONS[x]);
		}
		mAmberUtility.setDomainContentSections(domainContentSections);

	}
}
