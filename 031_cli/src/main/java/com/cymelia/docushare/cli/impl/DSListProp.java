/*
 * Implements the dslistprop command. With no arguments it prints the property and link
 * descriptions of every class the session reports. Otherwise each argument is the word Server, a
 * handle whose object's class is described, or a class name. Class output goes through
 * printDSClass, which prints a property table via printDSClassProps and parent and child link
 * tables via printDSClassLinks and printLinks. Server output merges several property maps from
 * Utils and prints each key with its help text and a read-only marker.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.cli.Utils;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class DSListProp extends DSCommand {
	
	/**
	 * Fixed English display names returned by getTypeLabel, and unlike property labels they do not
	 * depend on the locale.
	 */
	private static final String integerLabel = "Integer";
	private static final String floatLabel = "Float";
	private static final String longLabel = "Long";
	private static final String bigdecimalLabel ="BigDecimal";
	private static final String booleanLabel = "Boolean";
	private static final String dateLabel = "Date";
	private static final String stringLabel = "String";
	private static final String textLabel = "Text" ;
	private static final String emailLabel = "Email" ;
	private static final String urlLabel = "URL";
	private static final String ldapLabel = "LDAP" ;
	private static final String menuLabel = "Menu";
	
	static {
		registerCommandName("dslistprop");
	}
	
	public DSListProp() {
		_dscLog = DSLogger.getInstance(DSListProp.class);
		try {
			// A failure here is only printed as an error, and construction still completes.
			Utils.initProps();
		} catch (Exception e) {
			printErrorMessage(e.toString());
		}
	}
	
	/*
	 * Execute the commands
	 */
	public void run() throws CommandException, DSException {
		// Opens the session that every dssession call below relies on.
		createLocalSession();
		Locale locale = determineLocale();
		
		// With no arguments every class the session reports is listed, with the per-class heading
		// sent at DEBUG priority while the tables go through consoleOut.
		if (args.length == 0) {
			DSClass[] dsc = dssession.getDSClasses();
			for (int i=0; i < dsc.length; i++) {
				printMessage(DSPriority.DEBUG, "\nlist properties of Class - " + dsc[i].toString() + "\n");
				printDSClass(dsc[i]);
			}
		}
		else {
			for (int i = 0; i < args.length; i++) {
				DSClass ds = null;
				// The literal Server, in any letter case, selects the merged server property
				// listing and is checked before handle parsing, so it is never looked up as a
				// class.
				if (args[i].toString().equalsIgnoreCase("Server")) {
					printDSServerProp();
				}
				else {
					// An argument that parses as a handle is described by the class of the object
					// it names, and anything else is looked up directly as a class name.
					if (Utils.parseHandle(args[i], dssession) != null) {
						consoleOut("\nList class properties of the object of " + args[i].toString() + " in locale=" + locale.toString() + "\n");
						DSHandle dsh = new DSHandle(args[i]);
						ds = dssession.getDSClass(dsh.getClassName());
					} else {
						consoleOut("\nList class properties of " + args[i].toString() + " in locale=" + locale.toString() + "\n");
						ds = dssession.getDSClass(args[i]);
						
					}
					// An unknown class ends the whole command with error 3407, so any arguments
					// after it are not processed.
					if (ds == null) {
						throw new CommandException(3407, "Class not found - " + args[i]);
					}
					printDSClass(ds);
				}
			}
		}
	}
	
	/**
	 * Loads a properties file from the path DSUtil.getConfigLocation resolves for the base name,
	 * and any failure, such as a missing or unreadable file, is rethrown as CommandException 19
	 * with the cause attached.
	 */
	private java.util.Properties createBean(String baseFileName) throws CommandException {
		try {
			String realFilename = DSUtil.getConfigLocation(baseFileName);
			
			java.util.Properties props = new java.util.Properties();
			java.io.FileInputStream in = new java.io.FileInputStream(new java.io.File(realFilename));
			props.load(in);
			in.close();
			return props;
		}
		catch (Exception e) {
			throw new CommandException(19, "couldn't find config file '" + baseFileName + "'", e);
		}
	}

	private void printDSServerProp() throws CommandException, DSException {
		consoleOut("\nList Server properties >>>\n");
		// Starts from the server map and overlays four more maps in order, so on a duplicate key
		// the later map's value wins. Values are Boolean flags that printPropEntry reads, where
		// FALSE means read-only.
		Map map = Utils.getServerProps();
		map.putAll(Utils.getAmberProps());
		map.putAll(Utils.getWebservletProps());
		map.putAll(Utils.getCommonProps());
		map.putAll(Utils.getJDBCProps());
	    // Two component-specific log level keys are replaced by one generic logLevel key marked
	    // TRUE, so it prints without the read-only marker.
	    map.remove("DSServer.logLevel");
	    map.remove("Database_JDBC.logLevel");
	    map.put("logLevel", Boolean.TRUE);
		printPropEntry(map);
	}
	
	private void printDSClass(DSClass dsc) throws CommandException, DSException {
		Locale locale = determineLocale();
		
		consoleOut(dsc.getName() + ":");
		
		consoleOut(Utils.padString("Property Name") + " " + Utils.padString("Label") + " "
		           + Utils.padString("Type") + " " + Utils.padString("Read/Require"));
		consoleOut(Utils.padString("-------------") + " " + Utils.padString("-----") + " "
		           + Utils.padString("----") + " " + Utils.padString("------------"));
		printDSClassProps(dsc, locale);
		
		consoleOut(Utils.padString("\nLink Name") + " " + Utils.padString("Label")
		           + " " + Utils.padString("Read/Required/Multiple"));
		consoleOut(Utils.padString("-----------") + " " + Utils.padString("-----")
		           + " " + Utils.padString("----------------------"));
		printDSClassLinks(dsc);
		
	}
	
	/**
	 * Prints one row per property: padded name, localized label, type label, then a parenthesized
	 * flag list. A MENU property is followed by one indented line per menu item with its localized
	 * label.
	 */
	private void printDSClassProps(DSClass dsc, Locale l) throws CommandException, DSException {
		DSPropDesc[] desc = dsc.getPropDescs();
		for (int i=0; i < desc.length; i++) {
			StringBuffer sb = new StringBuffer(Utils.padString(desc[i].getName()));
			sb.append(" ");
			
			// Append the label
			String label = null;
			// When the lookup throws, the notice text goes into the row in the label's place and
			// label stays null, so the row then also gets an empty padded label column.
			try {
				label = dsc.getPropLabel(desc[i].getFullName(), l);
			}
			catch (DSException de) {
				sb.append(Utils.padString("There is no label for this property in locale=" + l));
			}
			
			if (label == null) {
				label = "";
			}
			sb.append(Utils.padString(label));
			
			// Append the type
			sb.append(" ");
			sb.append(Utils.padString(getTypeLabel(desc[i].getType())));
			
			// Append additional flags
			String additionalProps = "";
			if (desc[i].isRequired()) {
				additionalProps += "Required";
			}
			
			if (desc[i].isReadOnly()) {
				additionalProps += appendString(additionalProps, "ReadOnly");
			}
			
			if (additionalProps.length() > 0) {
				sb.append(" (" + additionalProps + ")");
			}
			
			// print a line
			consoleOut(sb.toString());
			
			if (desc[i].getType() == DSPropTypes.MENU) {
				// MENU is assumed to always be a DSMenuPropDesc; another class here would throw
				// ClassCastException.
				DSMenuPropDesc menuDesc = (DSMenuPropDesc) desc[i];
				String[] menuItems = menuDesc.getMenuItems();
				for (int j=0; j < menuItems.length; j++) {
					StringBuffer sbMenuItem = new StringBuffer("    ");
					sbMenuItem.append(Utils.padString(menuItems[j]));
					sbMenuItem.append(" - ");
					// A null menu label prints as nothing after the dash.
					String dsMenuDescLabel = dsc.getMenuDescLabel(desc[i].getFullName(), menuItems[j], l);
					if (dsMenuDescLabel == null) {
						dsMenuDescLabel = "";
					}
					sbMenuItem.append(dsMenuDescLabel);
					consoleOut(sbMenuItem.toString());
				}
			}
		}
	}


	/**
	 * Source link types go under the parents heading with source labels and the multiple-parents
	 * flag, and destination link types go under the children heading with destination labels and
	 * the multiple-children flag.
	 */
	private void printDSClassLinks(DSClass dsc) throws CommandException, DSException {
		String[] sourceLinks = dsc.getSourceLinkTypes();
		consoleOut("  Parents' Links-->");
		printLinks(sourceLinks, true);
		
		String[] destinationLinks = dsc.getDestinationLinkTypes();
		consoleOut("  Children's Links-->");
		printLinks(destinationLinks, false);
	}

	private void printLinks(String[] links, boolean isSource) throws CommandException, DSException {
		for (int i=0; i < links.length; i++) {
			DSLinkDesc ld = dssession.getLinkDesc(links[i]);
			// A link type with no descriptor is skipped with only a trace log entry, so it does
			// not appear in the output.
			if (ld == null) {
				_dscLog.trace("null from DSLinkDesc ld = dssession.getLinkDesc("+links[i]+")");
				continue;
			}
			StringBuffer sb = new StringBuffer(Utils.padString(links[i]));
			sb.append(" ");
			String label;
			if (isSource) {
				label = ld.getSourceLabel(dssession);
			}
			else {
				label = ld.getDestinationLabel(dssession);
			}
			
			label = label == null ? "" : label;
			sb.append(Utils.padString(label));
			sb.append(" ");
			
			String additionalProps = "";
			// The first flag is assigned directly and later ones go through appendString, so a
			// read-only, source-required link with multiple parents gives ReadOnly,
			// RequiredBySource, hasMultipleParents.
			if (ld.isReadOnly()) {
				additionalProps = "ReadOnly";
			}
			
			if (ld.isRequiredBySource()) {
				additionalProps += appendString(additionalProps, "RequiredBySource");
			}
			
			if (isSource) {
				if (ld.hasMultiSources()) {
					additionalProps += appendString(additionalProps, "hasMultipleParents");
				}
			}
			else { // is Destination
				if (ld.hasMultiDestinations()) {
					additionalProps += appendString(additionalProps, "hasMultipleChildren");
				}
			}
			
			if (additionalProps.length() > 0) {
				sb.append(" (" + additionalProps + ")");
			}
			sb.append(" ");
			
			consoleOut(sb.toString());
		}
	}

	/**
	 * Returns the text to append an "additional" item to "preceding".
	 * If the "preceding" String is null or empty, the return String will
	 * simply be "additional"; otherwise, the return String will be
	 * ", " + "additional". The caller concatenates it to "preceding".
	 * 
	 * @param preceding The original String
	 * @param additional The String to be added to the original String
	 * @return The text to concatenate to the "preceding" String
	 */
	private String appendString(String preceding, String additional) {
		if (preceding == null || preceding.length() == 0) {
			return additional;
		}
		else {
			return ", " + additional;
		}
	}

	/**
	 * Maps a DSPropTypes code to its display name, and any code not matched here falls to the
	 * default text.
	 */
	private String getTypeLabel(int type) {
		switch (type) {
		case DSPropTypes.STRING:
			return stringLabel;
		case DSPropTypes.TEXT:
			return textLabel;
		case DSPropTypes.INTEGER:
			return integerLabel;
		case DSPropTypes.LONG:
			return longLabel;
		case DSPropTypes.BIGDECIMAL:
			return bigdecimalLabel;
		case DSPropTypes.FLOAT:
			return floatLabel;
		case DSPropTypes.DATE:
			return dateLabel;
		case DSPropTypes.BOOLEAN:
			return booleanLabel;
		case DSPropTypes.MENU:
			return menuLabel;
		case DSPropTypes.EMAIL:
			return emailLabel;
		case DSPropTypes.URL:
			return urlLabel;
		case DSPropTypes.LDAP:
			return ldapLabel;
		default:
			return "Unkown";
		}
	}
	
	/**
	 * Prints each key of the merged map in HashMap order with a marker column and its help text
	 * from Utils.getHelpProps, or with nothing after the key when no help text exists.
	 */
	private void printPropEntry(Map map) {
		Iterator keys = map.keySet().iterator();
		Map hmHelpProps = Utils.getHelpProps();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// Every value must be a Boolean, because a null value throws NullPointerException and
			// another type throws ClassCastException. Only FALSE counts as read-only.
			boolean isReadOnly = ((Boolean)map.get(key)).equals(Boolean.FALSE);
			_dscLog.debug("printPropEntry(), key="+key);
			String str = "\t" + key;
			String value = (String) hmHelpProps.get(key);
			if (value == null) {value = ""; }
			if (isReadOnly) {
				consoleOut(Utils.padString("(ReadOnly)") + str + " " + value);
			}
			else {
				// The blank string has the same length as (ReadOnly) and is padded the same way,
				// so the keys line up in both kinds of row.
				consoleOut(Utils.padString("          ") + str + " " + value);
			}
		}
	}
}
