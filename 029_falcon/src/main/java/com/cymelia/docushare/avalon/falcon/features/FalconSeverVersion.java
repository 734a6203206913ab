/*
 * Reports the server version from named string values supplied by injection. Numeric parts are
 * zero-padded, and any part that is not an integer is logged and treated as 0. The patch list
 * comes from splitting one comma-separated string.
 */
package com.cymelia.docushare.avalon.falcon.features;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.features.ServerVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class FalconSeverVersion implements ServerVersion {
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
	private final String major;
	private final String minor;
	private final String maint;
	private final String level;
	private final String build;
	
	private List<String> patches = Collections.emptyList();

	@Inject
	public FalconSeverVersion(@Named("major") String major, 
			@Named("minor") String minor, 
			@Named("maint") String maint, 
			@Named("level") String level,
			@Named("build") String build,
			@Named("patchesInstalled") String patches) {
		this.major = major;
		this.minor = minor;
		this.maint = maint;
		this.level = level;
		this.build = build;
		// An empty string splits into a one-element list holding "", and trailing empty pieces are
		// dropped, so "a,b," gives [a, b].
		this.patches = new ArrayList<String>(Arrays.asList(patches.split(",")));
	}

	@Override
	public List<String> getPatches() {
		return patches;
	}

	@Override
	public String getBuildNumber() {
		// Pads to three digits: build "7" becomes "007", and a non-numeric build becomes "000".
		return String.format("%03d", parseInteger(build, 0));
	}

	@Override
	public String getVersion() {
		// For example, major "4", minor "5" and maint "1" give "4.05.01".
		return String.format("%d.%02d.%02d",
				parseInteger(major, 0),
				parseInteger(minor, 0),
				parseInteger(maint, 0));
	}
	
	@Override
	public String getEdition() {
		return String.format("%s", level);
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for null as well, so a missing value also
	 * falls back to the default after being logged.
	 */
	private int parseInteger(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			logger.error(e);
			return defaultValue;
		}
	}
}
