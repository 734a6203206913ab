/*
 * Parses comma-separated add-on descriptors into static lookup tables and answers queries about
 * them. The first token of each descriptor becomes a lowercased key, and the later tokens are
 * flags or name=value pairs that fill the flag lists and the license and label maps. The
 * constructor registers four built-in descriptors. Because every table is static, all instances
 * share them, and each construction appends duplicate keys to the lists, while the maps simply
 * overwrite. Every query lowercases its key before the lookup.
 */
package com.cymelia.docushare.cli.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class LicDataControl {
	private static final String SkipInstallingMsg = "skipinstallingmsg"; 
	private static final String UseRadio = "useradio"; 
	private static final String LicenseName = "licensename";
	private static final String NameLabel = "namelabel";
	
	private static final String LCM = "lcm";
	private static final String eForm = "los";
	private static final String PrintEmail = "printemail";
	private static final String Docusign = "docusign";
	
	/* Entries for the known add-ons: key, flags and optional license / label info */
	private static final String LCM_LicInfo = String.format("%s=%s", LicenseName, "POLICY_MANAGER");
	private static final String LCM_LabelInfo = String.format("%s=%s", NameLabel, "LCM.Name");
	/**
	 * Expands to "lcm,useradio,skipinstallingmsg,licensename=POLICY_MANAGER,namelabel=LCM.Name",
	 * the shape addEntry parses.
	 */
	private static final String LCM_AddOn = String.format("%s,%s,%s,%s,%s", LCM, UseRadio, SkipInstallingMsg, LCM_LicInfo, LCM_LabelInfo);
		
	private static final String eForm_LicInfo = String.format("%s=%s", LicenseName, "EXTERNAL_EFORMS");
	private static final String eForm_LabelInfo = String.format("%s=%s", NameLabel, "eForms.Name");
	private static final String eForm_AddOn = String.format("%s,%s,%s,%s,%s", eForm, UseRadio, SkipInstallingMsg, eForm_LicInfo, eForm_LabelInfo);

	/**
	 * This descriptor has flags only, so it gets no license or label entry and isLicensedAddOn
	 * reports false for it.
	 */
	private static final String PrintEmail_AddOn = String.format("%s,%s,%s", PrintEmail, UseRadio, SkipInstallingMsg);
	
	private static final String docusign_LicInfo = String.format("%s=%s", LicenseName, "DOCUSIGN");
	private static final String docusign_LabelInfo = String.format("%s=%s", NameLabel, "docusign.Name");
	private static final String docusign_AddOn = String.format("%s,%s,%s,%s,%s", Docusign, UseRadio, SkipInstallingMsg, docusign_LicInfo, docusign_LabelInfo);
		
	/**
	 * Static, so these tables outlive any one instance and are filled by every constructor call.
	 */
	private static ArrayList<String> AddOnList = new ArrayList<String>();
	private static ArrayList<String> UseRadioList = new ArrayList<String>();
	private static ArrayList<String> SkipMsgList = new ArrayList<String>();
	private static HashMap<String, String> LicensedList = new HashMap<String, String>();
	private static HashMap<String, String> NameLabelList = new HashMap<String, String>();
	
	public LicDataControl() {
		addEntry(LCM_AddOn);
		addEntry(eForm_AddOn);
		addEntry(PrintEmail_AddOn);
		addEntry(docusign_AddOn);
		return;
	}
	
	/**
	 * Returns the registered key. Flag tokens match case-insensitively, and the license and label
	 * prefixes match on the lowercased token. The text after the first '=' is kept in its original
	 * case, and blank values are dropped.
	 */
	public String addEntry( String entry ) {
		System.out.println("LicDataControl.addEntry: >"+entry+"<");
		String key = "";
		StringTokenizer st = new StringTokenizer(entry, ",");
		if (st.hasMoreTokens()) {
			// Lowercasing here is what lets the lowercased lookups in the query methods find the
			// key.
			key = st.nextToken().trim().toLowerCase();
			AddOnList.add(key);
			while (st.hasMoreTokens()) {
				String value = st.nextToken().trim();
				if (value.equalsIgnoreCase(UseRadio)) {
					UseRadioList.add(key);
				} else if (value.equalsIgnoreCase(SkipInstallingMsg)) {
					SkipMsgList.add(key);
				} else if (value.toLowerCase().startsWith(LicenseName)) {
					try {
						int pos = value.indexOf("=");
						if (pos > -1) {
							String licName = value.substring(pos+1);
							if (licName != null) {
								licName = licName.trim();
								if (!licName.isEmpty())
									LicensedList.put (key, licName);
							}
						}
					} catch (Exception e) {
						System.out.println("Ignore exception : "+e.getMessage());
					}	
				} else if (value.toLowerCase().startsWith(NameLabel)) {
					try {
						int pos = value.indexOf("=");
						if (pos > -1) {
							String labelValue = value.substring(pos+1);
							if (labelValue != null) {
							labelValue = labelValue.trim();
								if (!labelValue.isEmpty())
									NameLabelList.put (key, labelValue);
							}
						}
					} catch (Exception e) {				
						System.out.println("Ignore exception : "+e.getMessage());
					}
				} 
			}
		} else {
			// An empty or comma-only entry yields no tokens, so the raw entry is returned and
			// nothing is registered.
			key = entry;
		}
	
		return key;
	}
	    
	public boolean isAddOnInstall( String key ) {
		if (key == null || key.isEmpty())
			return false;
		else
			return (AddOnList.contains(key.toLowerCase()));
	}
	
	/**
	 * Both maps must hold the key. For example, "docusign" gives true and "printemail" gives
	 * false.
	 */
	public boolean isLicensedAddOn(String key) {
		if (key == null || key.isEmpty())
			return false;
		else
			return (LicensedList.containsKey(key.toLowerCase()) && 
					NameLabelList.containsKey(key.toLowerCase()));
	}

	public boolean hasValidLic (String key, String licStr) {		
		if (key == null || key.isEmpty())
			return false;
		else if (key == null || key.isEmpty())
			return false;
		else {
			String licName = LicensedList.get(key.toLowerCase());
			if (licName != null && !licName.isEmpty()) {
				// "DOCUSIGN" becomes "DOCUSIGN_true", and a case-insensitive substring search then
				// accepts a licStr containing "docusign_TRUE".
				licName += "_" + Boolean.toString(true);
				return (licStr.toLowerCase().indexOf(licName.toLowerCase()) > -1);
			} else {
				return false;
			}
		}
	}
	
	/**
	 * The key must be non-null, because lowercasing a null key throws NullPointerException.
	 */
	public boolean skipInstallingMsg( String key ) {
		return (SkipMsgList.contains(key.toLowerCase()));
	}
	
	public boolean useRadio( String key ) {
		return (UseRadioList.contains(key.toLowerCase()));
	}
	
	/**
	 * Returns "" rather than null when no license name was registered, so callers can concatenate
	 * the result directly.
	 */
	public String getLicName( String key) {
		String licName = LicensedList.get(key.toLowerCase());
		if (licName != null && !licName.isEmpty())
			return licName;
		else
			return "";
	}
	
	public String getNameLabel( String key) {
		String labelVal = NameLabelList.get(key.toLowerCase());
		if (labelVal != null && !labelVal.isEmpty())
			return labelVal;
		else
			return "";
	}
	
	/**
	 * Diagnostic summary, e.g. "lcm (POLICY_MANAGER) - LicensedList true NameLabelList true".
	 */
	public String getTest(String key) {
		return String.format("%s (%s) - LicensedList %b NameLabelList %b", key,getLicName(key),
				LicensedList.containsKey(key.toLowerCase()),
				NameLabelList.containsKey(key.toLowerCase()));
	}
}
