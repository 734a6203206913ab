/*
 * Keeps user edits to labels for properties, menu entries, boolean values, help text and classes
 * in five in-memory maps. Each map is keyed by a string built from the name, any menu id or
 * "true"/"false", and the locale. The get methods look in memory first, then ask the class, then
 * ask the class it was cloned from or its original class. writeLabelsToDisk saves the pending
 * edits to a file in the temp directory and empties memory, and readLabelsToMemory loads that file
 * back. updateLabelsInDatabase pushes whatever is in memory to the admin session, then empties
 * memory and deletes the file.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Utility object to maintain the property labels (custom) changed by the user
 * for Amber management objects.
 */
public class LabelUtility {
	/**
	 * Type tags written as an int before each serialized entry in the labels file;
	 * readLabelsToMemory uses them to choose the map an entry goes into.
	 */
	static final public int PROP = 0;
	static final public int MENU = 1;
	static final public int BOOL = 2;
	static final public int HELP = 3;
	static final public int CL = 4;
	/**
	 * Appended directly to the temp directory path with no separator between them, so callers must
	 * pass a path that already ends in one.
	 */
	private static final String LABELS_FILENAME = "custom_labels";
	static final public String TEMP_PROPNAME = "tmp_777_";
	static final public int LABEL = 0;
	/**
	 * Keys are name plus locale, so "Doc.title" with Locale en_US becomes "Doc.titleen_US"; all
	 * five maps are synchronized wrappers, and every iteration below holds the map's own lock as
	 * such wrappers require.
	 */
	private Map propLabelMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Keyed by name, then menu id, then locale, so one property can hold an entry per menu value
	 * and locale.
	 */
	private Map menuPropLabelMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Keyed by name, then "true" or "false", then locale, so each property holds up to two entries
	 * per locale.
	 */
	private Map boolPropLabelMap = Collections.synchronizedMap(new HashMap());
	private Map helpLabelMap = Collections.synchronizedMap(new HashMap());
	private Map classLabelMap = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Creates the temp directory if it is missing, then loads any saved edits from it; mkdir makes
	 * a single level and reports failure by returning false, so the catch only sees thrown
	 * exceptions such as a SecurityException.
	 */
	public LabelUtility(String mAmberHomeTemp, DSLogger theLogger) throws DSException {
		if (mAmberHomeTemp != null) {
			try {
				File file = new File(mAmberHomeTemp) ;
				if (!file.exists()) {
					file.mkdir();
				}
			}
			catch (Exception e) {
				throw new DSException(DSException.FILE_IO_CREATE_FAILED,
					XSLTMessage.getMessage("error.file.create", new Object[]{mAmberHomeTemp},new Locale("en","US")) +
					".  Occurred in " + e.getClass().getName(), e);
			}
		}
		// Runs even when the path is null, because only the directory step is guarded.
		readLabelsToMemory(mAmberHomeTemp, theLogger);
	}
	/**
	 * Removes exact-key entries from the prop, help and class maps, and matches menu and boolean
	 * entries by prefix and locale text instead, since their keys carry an extra menu id or
	 * boolean between name and locale.
	 */
	public void deleteLabels(String propFullName, Locale locale) {
		// delete all properties, help
		propLabelMap.remove(propFullName + locale);
		helpLabelMap.remove(propFullName + locale);
		classLabelMap.remove(propFullName + locale);

		// menu prop type
		synchronized ( menuPropLabelMap ) {
			Iterator i = menuPropLabelMap.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry)i.next();
				String key = (String) entry.getKey();
				// A key matches when it starts with the name and contains the locale text
				// anywhere; the loop stops at the first match, so at most one entry is removed
				// from this map per call.
				if (key.startsWith(propFullName) &&
					key.lastIndexOf(locale.toString()) != -1) {
					i.remove(); // should be only 1
					break;
				}
			}
		}
		synchronized ( boolPropLabelMap ) {
			Iterator iter = boolPropLabelMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				String key = (String) entry.getKey();
				if (key.startsWith(propFullName) &&
					key.lastIndexOf(locale.toString()) != -1) {
					iter.remove(); // should be only 1
					break;
				}
			}
		}
	}
	/**
	 * Resolves the label or help text of a link property from the "link." part of the name:
	 * "dest." after it selects the destination side, "source." the source side, and the text after
	 * the last dot is the link name. For "x.link.dest.Owner" the call is getLinkLabel("Owner",
	 * true, locale). Any type other than PROP is treated as help. Returns null when there is no
	 * "link.", when neither marker is present, or when a help lookup fails; a failed label lookup
	 * returns the name itself.
	 */
	public static String linkText(String name, int type, DSSession dssession) throws DSException {
		String text = null;
		int linkdotIndex = name.indexOf("link.");
		if (linkdotIndex > -1) {
			// The search starts at "link.", so a "dest." earlier in the name is ignored.
			int destIndex = name.indexOf("dest.",linkdotIndex);
			int lastDot = name.lastIndexOf(".");
			String linkName = name.substring (lastDot + 1, name.length());
			if (destIndex > -1) {
				if (type == PROP) {
					try {
						text = dssession.getLinkLabel(linkName, true, dssession.getLocale());
					}
					catch (Exception e) {
						text = name;
					}
				}
				else {
					// HELP
					try {
						text = dssession.getLinkHelp(linkName, true, dssession.getLocale());
					}
					catch (Exception e) {
					}
				}
			}
			else {
				int sourceIndex = name.indexOf("source.",linkdotIndex);
				if (sourceIndex > -1) {
					if (type == PROP) {
						try {
							text = dssession.getLinkLabel(linkName, false, dssession.getLocale());
						}
						catch (Exception e) {
							text = name;
						}
					}
					else {
						// HELP
						try {
							text = dssession.getLinkHelp(linkName, false, dssession.getLocale());
						}
						catch (Exception e) {
						}
					}
				}
			}
		}
		return text;
	}
	/**
	 * Replaces everything before the first dot with the given class name: "Copy.title" with "Doc"
	 * gives "Doc.title"; with no dot indexOf is -1, so the whole text is kept and "title" also
	 * gives "Doc.title".
	 */
	public String parse(String propFullName, String origClassName) {
		int pos = propFullName.indexOf(".");
		String propName = propFullName.substring(pos + 1);
		return origClassName + "." + propName;
	}
	/**
	 * Returns a pending in-memory edit if there is one, otherwise the label stored on the class;
	 * it never returns null, because a missing label or the literal text "null" becomes the empty
	 * string.
	 */
	public String getPropLabel(DSClass theDSClass, String propFullName, Locale locale, DSSession mDSSession, DSLogger mLogger) throws DSException {
		// get property TYPE label in DB
		String label = null;

		// first check memory
		LabelObject util = (LabelObject)propLabelMap.get(propFullName + locale);
		if (util != null) {
			label = util.getLabel();
		}

		// if null, then do it from DB
		try {
			if (label == null) {
				try {
					label = theDSClass.getPropLabel(propFullName, locale);
				}
				catch (Exception e) {
					// try original class
					try {
						// Reached only when the class lookup throws: the label is then read from
						// the class named by getClonedFrom, or from the original class if that is
						// not found, with the property renamed to that class by parse; any failure
						// here leaves the label null.
						String original = theDSClass.getClonedFrom();
						DSClass origClass = mDSSession.getDSClass(original);
						if (origClass == null) {
							original = theDSClass.getOriginalClassName();
							origClass = mDSSession.getDSClass(original);
						}
						label = origClass.getPropLabel(parse(propFullName, origClass.getName()), locale);
					}
					catch (Exception ex) {
					}
				}
			}
		} catch (Exception ex2) {
		}
		// The text "null" is treated the same as no label at all.
		if (label == null || label.equals("null")) {
			label = "";
		}
		return label;
	}
	public void setPropLabel(String propFullName, Locale locale, String label) {
		// A later call with the same name and locale replaces this entry.
		LabelObject labelClass = new PropLabel(propFullName, locale, label);
		propLabelMap.put(propFullName + locale, labelClass);
	}
	/**
	 * Same lookup chain as getPropLabel, with the menu id added to both the memory key and the
	 * class calls; a missing label comes back as the empty string.
	 */
	public String getMenuPropLabel(DSClass theDSClass, String propFullName, Locale locale, String menuId, DSSession mDSSession, DSLogger mLogger) throws DSException {
		String label = null;

		// first check memory
		LabelObject util = (LabelObject)menuPropLabelMap.get(propFullName + menuId + locale);
		if (util != null) {
			label = util.getLabel();
		}
		// if null, then do it from DB
		try {
			if (label == null) {
				try {
					label = theDSClass.getMenuDescLabel(propFullName, menuId, locale);
				}
				catch (Exception e) {
					// try original class
					try {
						String original = theDSClass.getClonedFrom();
						DSClass origClass = mDSSession.getDSClass(original);
						if (origClass == null) {
							original = theDSClass.getOriginalClassName();
							origClass = mDSSession.getDSClass(original);
						}
						label = origClass.getMenuDescLabel(parse(propFullName, origClass.getName()), menuId, locale);
					} catch (Exception ex) {
					}
				}
			}
		} catch (Exception ex2) {
		}
		if (label == null || label.equals("null")) {
			label = "";
		}
		return label;
	}
	public void setMenuPropLabel(String propFullName, Locale locale, String label, String menuId) {
		LabelObject labelClass = new MenuPropLabel(propFullName, locale, label, menuId);
		// Key order name, menu id, locale must match getMenuPropLabel, clearMenuPropLabel and
		// readLabelsToMemory.
		menuPropLabelMap.put(propFullName + menuId + locale, labelClass);
	}
	public void clearMenuPropLabel(String propFullName, Locale locale, String menuId) throws DSException {
		menuPropLabelMap.remove(propFullName + menuId + locale);
	}
	/**
	 * Same lookup chain as getPropLabel, but boolVal picks the true or false label; unlike the
	 * other getters, a missing label returns null rather than the empty string.
	 */
	public String getBoolPropLabel(DSClass theDSClass, String propFullName, Locale locale, boolean boolVal, DSSession mDSSession, DSLogger mLogger) throws DSException {
		String label = null;

		// first check memory
		LabelObject util = null;
		if (boolVal) {
			// Boolean.toString gives "true", so "Doc.flag" with en_US is looked up as
			// "Doc.flagtrueen_US".
			util = (LabelObject)boolPropLabelMap.get(propFullName + new Boolean(true).toString() + locale);
		}
		else {
			util = (LabelObject)boolPropLabelMap.get(propFullName + new Boolean(false).toString() + locale);
		}
		if (util != null) {
			label = util.getLabel();
		}

		// if null, then do it from DB
		try {
			if (label == null) {
				try {
					if (boolVal) {
						label = theDSClass.getTrueLabel(propFullName, locale);
					}
					else {
						label = theDSClass.getFalseLabel(propFullName, locale);
					}
				}
				catch (Exception e) {
					// try original class
					try {
						String original = theDSClass.getClonedFrom();
						DSClass origClass = mDSSession.getDSClass(original);
						if (origClass == null) {
							original = theDSClass.getOriginalClassName();
							origClass = mDSSession.getDSClass(original);
						}
						if (boolVal) {
							label = origClass.getTrueLabel(parse(propFullName, origClass.getName()), locale);
						}
						else {
							label = origClass.getFalseLabel(parse(propFullName, origClass.getName()), locale);
						}
					} catch (Exception ex) {
					}
				}
			}
		} catch (Exception ex2) {
		}
		if (label == null || label.equals("null")) {
			// Both a missing label and the text "null" yield null here, so callers must handle
			// null.
			label = null;
		}
		return label;
	}
	/**
	 * Stores the edit under the same key form getBoolPropLabel reads; a later call for the same
	 * property, value and locale replaces it.
	 */
	public void setBoolPropLabel(String propFullName, Locale locale, String label, boolean boolVal) throws DSException {
		LabelObject labelClass = new BoolPropLabel(propFullName, locale, label, boolVal);
		if (boolVal) {
			boolPropLabelMap.put(propFullName + new Boolean(true).toString() + locale, labelClass);
		}
		else {
			boolPropLabelMap.put(propFullName + new Boolean(false).toString() + locale, labelClass);
		}
	}
	public void clearBoolPropLabel(String propFullName, Locale locale, boolean boolVal) throws DSException {
		if (boolVal) {
			boolPropLabelMap.remove(propFullName + new Boolean(true).toString() + locale);
		}
		else {
			boolPropLabelMap.remove(propFullName + new Boolean(false).toString() + locale);
		}
	}
	/**
	 * Follows the same memory, class, then clone-source order as getPropLabel and returns the
	 * empty string when nothing is found.
	 */
	public String getHelpLabel(DSClass theDSClass, String propFullName, Locale locale, DSSession mDSSession, DSLogger mLogger) throws DSException {
		String label = null;

		// first check memory
		LabelObject util = (LabelObject)helpLabelMap.get(propFullName + locale);
		if (util != null) {
			label = util.getLabel();
		}
		try {
			if (label == null) {
				try {
					label = theDSClass.getPropHelpText(propFullName, locale);
				}
				catch (Exception e) {
					// try original class
					try {
						String original = theDSClass.getClonedFrom();
						DSClass origClass = mDSSession.getDSClass(original);
						if (origClass == null) {
							original = theDSClass.getOriginalClassName();
							origClass = mDSSession.getDSClass(original);
						}
						label = origClass.getPropHelpText(parse(propFullName, origClass.getName()), locale);
					} catch (Exception ex) {
					}
				}
			}
		} catch (Exception ex2) {
		}
		if (label == null || label.equals("null")) {
			label = "";
		}
		return label;
	}
	public void setHelpLabel(String propFullName, Locale locale, String label) {
		LabelObject labelClass = new HelpLabel(propFullName, locale, label);
		helpLabelMap.put(propFullName + locale, labelClass);
	}
	/**
	 * Returns "" for a null class; otherwise, when neither memory nor the class gives a label, it
	 * falls back to the class name.
	 */
	public String getClassLabel(DSClass theDSClass, Locale locale, DSLogger mLogger) throws DSException {
		String label = null;
		if (theDSClass == null) {
			return "";
		}
		// setClassLabel must be given the same name that getName returns, or the pending edit is
		// not found here.
		LabelObject util = (LabelObject)classLabelMap.get(theDSClass.getName() + locale);
		if (util != null) {
			label = util.getLabel();
		}
		try {
			if (label == null) {
				try {
					label = theDSClass.getLabel(locale);
				}
				catch (Exception e) {
				}
			}
		} catch (Exception ex2) {
		}
		if (label == null || label.equals("null")) {
			label = theDSClass.getName();
		}
		return label;
	}
	public void setClassLabel(String className, Locale locale, String label) throws DSException {
		LabelObject labelClass = new TheClassLabel(className, locale, label);
		classLabelMap.put(className + locale, labelClass);
	}
	/**
	 * Sends each pending edit to the admin session one map at a time; a failure on one entry is
	 * logged and the loop goes on to the next.
	 */
	public synchronized void updateLabelsInDatabase(DSSession mDSSession, DSLogger mLogger, String mAmberHomeTemp) throws DSException, Exception {
		LabelObject util = null;
		String fullName = null;
		Locale locale = null;
		String label = null;
		synchronized (propLabelMap) {
			Iterator i = propLabelMap.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry)i.next();
				util = (LabelObject)entry.getValue();
				// Only this loop skips null values; the other loops call methods on each value
				// directly.
				if (util != null) {
					fullName = util.getPropFullName();
					locale = util.getLocale();
					label = util.getLabel();
					mLogger.debug("Prop Label for " + fullName + " = " + label + ", " + locale);
					try {
						mDSSession.getAdminSession().setPropLabel(fullName, locale, label);
					} catch ( Exception e ) {
						mLogger.error("Prop Label error on " + fullName + "." +
						label + "." + locale + " = " + e.getClass().getName() + "." +
						e.getMessage() + ".");
					}
				}
			}
		}
		synchronized ( menuPropLabelMap ) {
			Iterator i = menuPropLabelMap.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry)i.next();
				util = (LabelObject)entry.getValue();
				fullName = util.getPropFullName();
				locale = util.getLocale();
				label = util.getLabel();
				// Only MenuPropLabel objects are put into this map, by setMenuPropLabel and
				// readLabelsToMemory, so the cast holds for entries they add.
				String menuId = ((MenuPropLabel)util).getMenuId();
				mLogger.debug("Menu Label for " + fullName + " = " + label + ", id = " + menuId + ", " + locale);
				try {
					mDSSession.getAdminSession().setMenuDescLabel(fullName, menuId, locale, label);
				} catch ( Exception e ) {
					mLogger.error("Menu Label error on " + fullName + "." +
					label + "." + menuId + "." + locale + " = " + e.getClass().getName() + "." +
					e.getMessage() + ".");
				}
			}
		}
		synchronized ( boolPropLabelMap ) {
			Iterator i = boolPropLabelMap.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry)i.next();
				util = (LabelObject)entry.getValue();
				fullName = util.getPropFullName();
				locale = util.getLocale();
				label = util.getLabel();
				// The stored boolean decides whether the true or the false label is written.
				boolean boolVal = ((BoolPropLabel)util).getBoolVal();
				mLogger.debug("Bool Label for " + fullName + " = " + label + ", " + boolVal + ", " + locale);
				if (boolVal) {
					try {
						mDSSession.getAdminSession().setTrueLabel(fullName, locale, label);
					} catch ( Exception e ) {
						mLogger.error("Bool Label error on " + fullName + "." +
						label + "." + boolVal + "." + locale + " = " + e.getClass().getName() + "." +
						e.getMessage() + ".");
					}
				}
				else {
					try {
						mDSSession.getAdminSession().setFalseLabel(fullName, locale, label);
					} catch ( Exception e ) {
						mLogger.error("Bool Label error on " + fullName + "." +
						label + "." + boolVal + "." + locale + " = " + e.getClass().getName() + "." +
						e.getMessage() + ".");
					}
				}
			}
		}
		synchronized ( helpLabelMap ) {
			Iterator i = helpLabelMap.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry)i.next();
				util = (LabelObject)entry.getValue();
				fullName = util.getPropFullName();
				locale = util.getLocale();
				label = util.getLabel();
				mLogger.debug("Help Label for " + fullName + " = " + label + ", " + locale);
				try {
					mDSSession.getAdminSession().setPropHelp(fullName, locale, label);
				} catch ( Exception e ) {
					mLogger.error("Help Label error on " + fullName + "." +
					label + "." + locale + " = " + e.getClass().getName() + "." +
					e.getMessage() + ".");
				}
			}
		}
		synchronized ( classLabelMap ) {
			Iterator i = classLabelMap.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry)i.next();
				util = (LabelObject)entry.getValue();
				// For class entries the stored full name is passed to setClassLabel as the class
				// name.
				fullName = util.getPropFullName();
				locale = util.getLocale();
				label = util.getLabel();
				mLogger.debug("Class Label for " + fullName + " = " + label + ", " + locale);
				try {
					mDSSession.getAdminSession().setClassLabel(fullName, locale, label);
				} catch ( Exception e ) {
					mLogger.error("Class Label error on " + fullName + "." +
					label + "." + locale + " = " + e.getClass().getName() + "." +
					e.getMessage() + ".");
				}
			}
		}
		// Runs after all five loops whatever their outcome, so entries whose write failed are
		// cleared and deleted from disk as well.
		clearLabelsInMemory();
		deleteLabelDataFromDisk(mAmberHomeTemp, mLogger);
	}
	/**
	 * Replaces memory with the file contents. The maps are cleared first, so unsaved edits are
	 * lost even when the file is missing. The file is read as repeated pairs of a type int and a
	 * serialized label, and each entry is filed under the same key form the setters use.
	 */
	public synchronized void readLabelsToMemory(String mAmberHomeTemp, DSLogger mLogger) {
		LabelObject util = null;
		String fullName = null;
		Locale locale = null;
		FileInputStream istream = null;

		propLabelMap.clear();
		menuPropLabelMap.clear();
		boolPropLabelMap.clear();
		helpLabelMap.clear();
		classLabelMap.clear();

		try {
			istream = new FileInputStream(mAmberHomeTemp + LABELS_FILENAME);
			ObjectInputStream p = new ObjectInputStream(istream);
            int type = -1;
			// available() counts bytes readable without blocking, and the loop ends when it
			// reports zero.
			while (p.available() > 0) {
				type = p.readInt();
				// A tag outside PROP to CL matches no case, so the object after it is not read.
				switch (type) {
					case PROP:
						util = (PropLabel)p.readObject();
						fullName = util.getPropFullName();
						locale = util.getLocale();
						propLabelMap.put(fullName + locale, util);
						break;
					case MENU:
						util = (MenuPropLabel)p.readObject();
						fullName = util.getPropFullName();
						locale = util.getLocale();
						String menuId = ((MenuPropLabel)util).getMenuId();
						menuPropLabelMap.put(fullName + menuId + locale, util);
						break;
					case BOOL:
						util = (BoolPropLabel)p.readObject();
						fullName = util.getPropFullName();
						locale = util.getLocale();
						boolean boolVal = ((BoolPropLabel)util).getBoolVal();
						if (boolVal) {
							boolPropLabelMap.put(fullName + new Boolean(true).toString() + locale, util);
						}
						else {
							boolPropLabelMap.put(fullName + new Boolean(false).toString() + locale, util);
						}
						break;
					case HELP:
						util = (HelpLabel)p.readObject();
						fullName = util.getPropFullName();
						locale = util.getLocale();
						helpLabelMap.put(fullName + locale, util);
						break;
					case CL:
						util = (TheClassLabel)p.readObject();
						fullName = util.getPropFullName();
						locale = util.getLocale();
						classLabelMap.put(fullName + locale, util);
						break;
				}
			}
		}
		catch (java.io.FileNotFoundException e) {
			// OK as file may not exist
		}
		catch (SecurityException fs) {
			if (mLogger != null) {
				mLogger.error("File security exception: " + fs.getClass().getName() + "." + fs.getMessage() +
					" " + mAmberHomeTemp + LABELS_FILENAME);
			}
		}
		catch (IOException io) {
			if (mLogger != null) {
				mLogger.error("File IO exception: " + io.getClass().getName() + "." + io.getMessage() +
					" " + mAmberHomeTemp + LABELS_FILENAME);
			}
		}
		catch (Exception e) {
			if (mLogger != null) {
				mLogger.error(e.getMessage() + "." + e.getClass().getName());
			}
		}
		try {
			// istream is null when opening failed; the exception this throws is swallowed.
			istream.close();
		}
		catch (Exception e) {
		}
	}
	/**
	 * Writes every pending edit, then clears memory once the file is written. After a successful
	 * write haveLabelsChanged is false, and the file is the only copy of the edits; on a failure
	 * the edits stay in memory.
	 */
	public synchronized void writeLabelsToDisk(String mAmberHomeTemp, DSLogger mLogger) throws Exception {
		// Exceptions other than the three caught below reach the caller, and memory is then left
		// as it was.
		try {
			String key = null;
			LabelObject util = null;
			// Truncates any existing file, so afterwards it holds exactly the entries written
			// below.
			FileOutputStream ostream = new FileOutputStream(mAmberHomeTemp + LABELS_FILENAME);
			ObjectOutputStream p = new ObjectOutputStream(ostream);
			// objects have type ints ...
			synchronized ( propLabelMap ) {
				Iterator i = propLabelMap.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry)i.next();
					util = (PropLabel)entry.getValue();
					// Each record is the type tag followed by the object, the layout the read loop
					// expects; each cast requires the map to hold only its own label class.
					p.writeInt(util.getType());
					p.writeObject(util);
				}
			}
			synchronized ( menuPropLabelMap ) {
				Iterator i = menuPropLabelMap.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry)i.next();
					util = (MenuPropLabel)entry.getValue();
					p.writeInt(util.getType());
					p.writeObject(util);
				}
			}
			synchronized ( boolPropLabelMap ) {
				Iterator i = boolPropLabelMap.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry)i.next();
					util = (BoolPropLabel)entry.getValue();
					p.writeInt(util.getType());
					p.writeObject(util);
				}
			}
			synchronized ( helpLabelMap ) {
				Iterator i = helpLabelMap.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry)i.next();
					util = (HelpLabel)entry.getValue();
					p.writeInt(util.getType());
					p.writeObject(util);
				}
			}
			synchronized ( classLabelMap ) {
				Iterator i = classLabelMap.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry)i.next();
					util = (TheClassLabel)entry.getValue();
					p.writeInt(util.getType());
					p.writeObject(util);
				}
			}
			p.flush();
			// Only the file stream is closed; flush has already pushed the object stream's
			// buffered data.
			ostream.close();
			// clear memory
			clearLabelsInMemory();
		}
		catch (java.io.FileNotFoundException e) {
			if (mLogger != null) {
				mLogger.error(e.getClass().getName() + "." + e.getMessage() + " " +
					"File not found: " + mAmberHomeTemp + LABELS_FILENAME);
			}
		}
		catch (SecurityException fs) {
			if (mLogger != null) {
				mLogger.error(fs.getClass().getName() + "." + fs.getMessage() + " " +
					"File security exception: " + mAmberHomeTemp + LABELS_FILENAME);
			}
		}
		catch (IOException io) {
			if (mLogger != null) {
				mLogger.error(io.getClass().getName() + "." + io.getMessage() + " " +
					"File IO exception: " + mAmberHomeTemp + LABELS_FILENAME);
			}
		}
	}
	/**
	 * Drops every pending edit without saving it, after which haveLabelsChanged returns false.
	 */
	public void clearLabelsInMemory() {
		propLabelMap.clear();
		menuPropLabelMap.clear();
		boolPropLabelMap.clear();
		helpLabelMap.clear();
		classLabelMap.clear();
	}
	/**
	 * Removes the saved file if present; a false return from delete is not logged, only thrown
	 * exceptions are.
	 */
	public synchronized void deleteLabelDataFromDisk(String mAmberHomeTemp, DSLogger mLogger) {
		String name = null;
		try {
			name = new String(mAmberHomeTemp + LABELS_FILENAME);
			File file = new File(name);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			if (mLogger != null) {
				mLogger.error(e.getMessage() + "." + e.getClass().getName() + " " +
				XSLTMessage.getMessage("error.file.delete", new Object[]{name},new Locale("en","US")));
			}
		}
	}
	/**
	 * Moves the labels file aside under its own name plus a timestamp and the locale, such as
	 * custom_labels, "_", the date digits, ".", then en_US, and reports the result of
	 * File.renameTo, which is false when there is no file.
	 */
	public synchronized boolean renameLabelDataFile(Locale locale, String mAmberHomeTemp, DSLogger mLogger) {
		String name = null;
		String newName = null;
		boolean renamed = false;
		try {
			name = new String(mAmberHomeTemp + LABELS_FILENAME);
			newName = new String(mAmberHomeTemp + LABELS_FILENAME + defaultDate() + locale);

			File file = new File(name);
			File newFile = new File(newName);
			renamed = file.renameTo(newFile);
			if (mLogger != null) {
				mLogger.debug("RENAMED to " + newName + ": " + renamed);
			}
		} catch (Exception e) {
			if (mLogger != null) {
				mLogger.error(e.getMessage() + "." + e.getClass().getName() + " " +
				XSLTMessage.getMessage("error.file.rename", new Object[]{name},locale));
			}
		}
		return renamed;
	}
	/**
	 * True when at least one of the five maps holds an entry.
	 */
	public boolean haveLabelsChanged() {
		boolean changed = false;
		if (propLabelMap.size() > 0) {
			changed = true;
		}
		else if (menuPropLabelMap.size() > 0) {
			changed = true;
		}
		else if (boolPropLabelMap.size() > 0) {
			changed = true;
		}
		else if (helpLabelMap.size() > 0) {
			changed = true;
		}
		else if (classLabelMap.size() > 0) {
			changed = true;
		}
		return changed;
	}
	private String defaultDate() {
        // hh is the 1 to 12 hour field with no am/pm marker, so two runs twelve hours apart in the
        // same minute produce the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("_yyyyMMddhhmm.");
        java.util.Date currentTime = new java.util.Date(System.currentTimeMillis());
        String dateString = formatter.format(currentTime);
        return dateString;
    }
}
