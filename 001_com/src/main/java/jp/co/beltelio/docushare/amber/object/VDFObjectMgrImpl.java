/*
 * Answers an object-manager's requests against a repository session: per-class object counts, the
 * rendition disk usage of one owner, class lookups, localized labels and help text for types,
 * properties and link relations, filtered property descriptor lists, and bulk listings of users,
 * groups and collections. Most public methods take a map of string arguments, reject a missing
 * required key with VDFInvalidArgumentException, and fall back to the raw name or a config message
 * when a localized lookup fails. A static link map, built by the first instance constructed, maps
 * relation names to a link descriptor and a direction, and every later instance reuses it.
 * stats(argmap) and disk_usage go through getSpecifiedOwner, which returns the user only to an
 * admin or to that same user; on null they throw an authorization error.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSClassCount;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.ClassComparator;
import jp.co.beltelio.docushare.amber.ClassCountComparator;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebAuthorizationException;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.attribute.VDFAttributeTypes;

public class VDFObjectMgrImpl extends VDFBaseProxyObject implements VDFObjectMgr {
	/**
	 * Scope codes for getFilteredPropDescs, chosen by its "scope" argument: all properties, only
	 * those declared on the class itself, only system properties, or only non-system properties.
	 */
	static final int ALL_PROPS = 0;
	static final int LOCAL_PROPS = 1;
	static final int SYSTEM_PROPS = 2;
	static final int CUSTOM_PROPS = 3;
	/**
	 * This initializer runs after super(s) returns, so it reads the session field as the base
	 * constructor left it; every repository lookup in this class goes through it.
	 */
	private DSSession     dssession = session.getDSSession();
	/**
	 * The prefix and suffix wrap a type name to form the config key for that type's label.
	 */
	private static final String TYPE_LABEL_PREFIX = "schema.";
	private static final String TYPE_LABEL_SUFFIX = ".name";

	// class LinkEntry
	//
	// This class describes an entry in a map of links
	//
	static class LinkEntry {
		/**
		 * Direction codes: SOURCE makes view_link_label use the link's source-side label, and any
		 * other value uses the destination side. initLinkMap passes literal 0 and 1 for most
		 * entries, which match these values.
		 */
		private static final int SOURCE = 0;
		private static final int DESTINATION = 1;

		// Fields and constructor
		DSLinkDesc link;
		int    direction;

		LinkEntry(DSLinkDesc link, int direction) {
			this.link = link;
			this.direction = direction;
		}
	}


	public VDFObjectMgrImpl(VDFSession s) throws DSWebException {
		super(s);

		//
		// create it only once
		//
		if (linkMap == null) {
			initLinkMap();
		}
	}

	/**
	 * initLinkMap
	 *
	 * Initialize the link map.
	 */
	private void initLinkMap() throws DSWebException {
		try {
			// The first sixteen names come in pairs that share one link descriptor, read from the
			// source side (0) and the destination side (1). For example "parents" and "children"
			// both use containment. The last three entries map only the destination side.
			linkMap = new HashMap();

			linkMap.put("parents",       new LinkEntry(dssession.getLinkDesc("containment"), 0));
			linkMap.put("children",      new LinkEntry(dssession.getLinkDesc("containment"), 1));
			linkMap.put("bulletin_boards",       new LinkEntry(dssession.getLinkDesc("bulletin"), 0));
			linkMap.put("bulletins",      new LinkEntry(dssession.getLinkDesc("bulletin"), 1));
			linkMap.put("calendars",       new LinkEntry(dssession.getLinkDesc("event"), 0));
			linkMap.put("events",      new LinkEntry(dssession.getLinkDesc("event"), 1));
			linkMap.put("groups",      new LinkEntry(dssession.getLinkDesc("membership"), 0));
			linkMap.put("members",     new LinkEntry(dssession.getLinkDesc("membership"), 1));
			linkMap.put("publisher",   new LinkEntry(dssession.getLinkDesc("subscription"), 0));
			linkMap.put("subscriptions", new LinkEntry(dssession.getLinkDesc("subscription"), 1));
			linkMap.put("subscriptions_received", new LinkEntry(dssession.getLinkDesc("subscriber"), 0));
			linkMap.put("recipients", new LinkEntry(dssession.getLinkDesc("subscriber"), 1));
			linkMap.put("document",    new LinkEntry(dssession.getLinkDesc("version"), 0));
			linkMap.put("versions",    new LinkEntry(dssession.getLinkDesc("version"), 1));
			linkMap.put("version",     new LinkEntry(dssession.getLinkDesc("rendition"), 0));
			linkMap.put("renditions",  new LinkEntry(dssession.getLinkDesc("rendition"), 1));
			linkMap.put("owner",       new LinkEntry(dssession.getLinkDesc("owner"), LinkEntry.DESTINATION));
			linkMap.put("modified_by", new LinkEntry(dssession.getLinkDesc("modifiedBy"), LinkEntry.DESTINATION));
			linkMap.put("locked_by",   new LinkEntry(dssession.getLinkDesc("lockedBy"), LinkEntry.DESTINATION));

		} catch (DSException e) {
			// The DSException becomes a web-layer system error, so the constructor fails.
			throw new DSWebSystemException("Can't initialize link descriptors.");
		}
	}

	/**
	 * Return summary page data
	 */
	public VDFArrayList stats() throws DSException {
		// Builds one name/label/value entry per class and skips the root "Object" class. The
		// isLicensed check decides which server count source is used, and only the second branch
		// sorts its counts.
		VDFArrayList classList = new VDFArrayList();
		Locale locale = dssession.getLocale();

		if (dssession.getServer().isLicensed(41)) {
			DSClassCount[] counts = dssession.getDomainClassCounts();
			for (int i =0; i < counts.length; i++) {
				if (!counts[i].getClassName().equals("Object")) {
					VDFSimpleObject classObj = new VDFSimpleObject();
					String className = counts[i].getClassName();

					classObj.put("name", className);
					int num = counts[i].getClassCount();
					try {
						// Any failure while resolving the localized label, including an unknown
						// class, falls back to the raw class name.
						classObj.put("label", dssession.getDSClass(className).getLabel(locale));
					} catch (Exception e) {
						classObj.put("label", counts[i].getClassName());
					}
					classObj.put("value", new Integer(num));
					classList.add(classObj);
				}
			}
		} else {
			DSClassCount[] counts = dssession.getInstanceCountsALL();
			// The counts are sorted with ClassCountComparator before the entries are built, so the
			// output follows that order; the licensed branch keeps the order the server returned.
			Arrays.sort(counts, ClassCountComparator.getInstance());

			for (int i =0; i < counts.length; i++) {
				if (!counts[i].getClassName().equals("Object")) {
					VDFSimpleObject classObj = new VDFSimpleObject();
					String className = counts[i].getClassName();

					classObj.put("name", className);
					int num = counts[i].getClassCount();
					try {
						classObj.put("label", dssession.getDSClass(className).getLabel(locale));
					} catch (Exception e) {
						classObj.put("label", counts[i].getClassName());
					}

					classObj.put("value", new Integer(num));
					classList.add(classObj);
				}
			}

		}
		return classList;
	}

	/**
	 * Returns the statistics of object types.
	 */
	public VDFArrayList stats(Map argmap) throws DSWebException, DSException {
		// A null owner means the caller is neither an admin nor the requested user.
		DSUser owner = getSpecifiedOwner(argmap);
		if (owner == null) {
			throw new DSWebAuthorizationException("stats");
		}

		DSClass[] classes = dssession.getDSClasses();
		Arrays.sort(classes, ClassComparator.getInstance());
		// The array is indexed in step with the sorted classes, so slot i belongs to classes[i].
		int[] numberOfObjects = getNumberOfObjects(owner.getHandle(), classes);
		Locale locale = dssession.getLocale();

		VDFArrayList classList = new VDFArrayList();
		for (int i =0; i < classes.length; i++) {
			VDFSimpleObject classObj = new VDFSimpleObject();
			classObj.put("name", classes[i].getName());
			try {
				classObj.put("label", classes[i].getLabel(locale));
			} catch (Exception e) {
				classObj.put("label", classes[i].getName());
			}
			classObj.put("value", new Integer(numberOfObjects[i]));
			classList.add(classObj);
		}
		return classList;
	}

	/**
	 * Returns disk usage of the specified user.
	 */
	public int disk_usage(Map argmap) throws DSWebException, DSException {
		DSUser owner = getSpecifiedOwner(argmap);
		if (owner == null) {
			throw new DSWebAuthorizationException("stats");
		}

		DSObjectIterator iterator = owner.getSources("owner", false,
		                                             new DSSelectSet());
		long size = 0;
		// Every object the user owns is scanned, and only renditions add to the total. Sizes are
		// summed into a long, and a total over Integer.MAX_VALUE bytes is reported as
		// Integer.MAX_VALUE. An IOException
		// from any element aborts the whole sum.
		while (iterator.hasNext()) {
			DSObject dsobject = iterator.nextObject();
			if (dsobject.isTypeOf("Rendition")) {
				DSRendition rendition = (DSRendition)dsobject;
				DSContentElement[] contentElements = rendition.getContentElements();
				try {
					for (int i = 0; i < contentElements.length; i++) {
						// Each element is opened before its length is read and closed right after.
						contentElements[i].open();
						size += contentElements[i].getContentLength();
						contentElements[i].close();
					}
				} catch (IOException e) {
					// The IOException is wrapped in a DSException, so callers see only repository
					// exceptions.
					throw new DSException(e);
				}
			}
		}

		// Example: a total of 3,000,000,000 bytes is returned as 2,147,483,647.
		return (int) Math.min(size, Integer.MAX_VALUE);
	}

	/**
	 * Returns the specified user. If the current user is neither an admin
	 * nor the specified user, a null value is returned.
	 *
	 * @param argmap arguments holding the "owner" handle
	 */
	private DSUser getSpecifiedOwner(Map argmap) throws DSWebException, DSException {
		//
		// gets owner arg if it exists. this is a handle
		//
		String ownerArg = (String)argmap.get("owner");

		// A missing "owner" key is an argument error, not an authorization error. The value is
		// parsed as a handle string.
		if (ownerArg == null) {
			throw new VDFInvalidArgumentException("owner", null);
		}
		//
		// treat the owner as a handle
		//
		DSHandle ownerHandle = new DSHandle(ownerArg);
		DSObject owner = session.getDSObject(ownerHandle);

		// A handle that resolves to nothing, or to an object that is not a User, is rejected with
		// the given value.
		if ((owner == null) || (! owner.isTypeOf("User")))
			throw new VDFInvalidArgumentException("owner",ownerArg);

		// Access is granted when the session's admin check passes or when the login principal's
		// handle equals the requested one. Otherwise the caller gets null and chooses which error
		// to raise.
		DSHandle principalHandle = dssession.getLoginPrincipalHandle();

		//
		// if the current user is an admin or the current user is the
		// specified user, return the user; otherwise return null
		//
		if (dssession.isAdmin(9)
		    || principalHandle.equals(ownerHandle)) {
			return ((DSUser) owner);
		} else {
			return null;
		}
	}

	private int[] getNumberOfObjects(DSHandle owner, DSClass[] classes)
	throws DSException {
		// Returns one zero-filled slot per class, aligned with the order of the classes array.
		int[] numberOfObjects = new int[classes.length];

		Map indexMap = new HashMap();
		for (int i = 0;  i < classes.length; i++) {
			numberOfObjects[i] = 0;
			indexMap.put(classes[i].getName(), new Integer(i));
		}
		// The counts are not computed and stay zero.
		return numberOfObjects;
	}

	/**
	 * This method returns the instantiable classes, sorted, as VDFClass objects.
	 */
	public VDFArrayList all_types() throws DSWebException, DSException {
		// The classes are sorted before filtering, so the result keeps ClassComparator order.
		VDFArrayList list = new VDFArrayList();
		DSClass[] classes = dssession.getDSClasses();

		Arrays.sort(classes, ClassComparator.getInstance());

		for (int i = 0; i < classes.length; i ++ ) {
			//
			// Don't display class that cannot be created (like Object)
			//
			if (!classes[i].isInstantiable()) continue;
			list.add(VDFClassImpl.createInstance(classes[i], session));
		}
		return list;
	}

	public VDFClass type(Map argmap) throws VDFInvalidArgumentException, DSWebException, DSException {
		// "name" is required, and an unknown class name is reported with that name as the bad
		// value.
		String name = (String)argmap.get("name");
		if (name == null) {
			throw new VDFInvalidArgumentException("name", null);
		}
		DSClass dsclass = dssession.getDSClass(name);
		if ( dsclass == null )
			throw new VDFInvalidArgumentException("name",name);

		return VDFClassImpl.createInstance(dsclass, session);
	}

	public VDFArrayList type_list(Map argmap) throws VDFInvalidArgumentException, DSWebException, DSException {
		VDFArrayList classArray = new VDFArrayList();
		String classList = (String)argmap.get("names");
		if (classList == null) {
			throw new VDFInvalidArgumentException("names", null);
		}

		// The delimiter goes to String.split, which treats it as a regular expression; an absent
		// or empty delimiter becomes a single space. Example: names "Document Collection" yields
		// two classes.
		String delimitor = (String)argmap.get("delimitor");
		if (delimitor == null || delimitor.length() == 0 ) {
			delimitor = " ";
		}

		String[] allClasses = classList.split(delimitor);

		for (int i =0; i < allClasses.length; i++) {
			// Each piece is trimmed before lookup. The first unknown name aborts the whole list
			// and is reported untrimmed as the bad value.
			DSClass dsClass = dssession.getDSClass(allClasses[i].trim());
			if (dsClass == null) {
				throw new VDFInvalidArgumentException("names", allClasses[i]);
			}

			VDFClass thisClass = VDFClassImpl.createInstance(dsClass, session);
			classArray.add(thisClass);
		}
		return classArray;
	}

	/**
	 * Returns the class's localized singular label, or the type name itself when the label lookup
	 * throws.
	 */
	public String view_type(Map argmap) throws VDFInvalidArgumentException, DSException {
		String type = (String)argmap.get("type");

		if (type == null)
			throw new VDFInvalidArgumentException("type",null);

		DSClass dsclass = dssession.getDSClass(type);
		if ( dsclass == null )
			throw new VDFInvalidArgumentException("type",type);

		String label = null;
		try {
			label = dsclass.getLabel(dssession.getLocale());
		} catch (Exception e) {
			label = type;
		}

		return label;
	}

	/**
	 * Works like view_type but returns the plural label.
	 */
	public String view_type_plural(Map argmap) throws VDFInvalidArgumentException, DSException {
		String type = (String)argmap.get("type");

		if (type == null)
			throw new VDFInvalidArgumentException("type",null);

		DSClass dsclass = dssession.getDSClass(type);
		if ( dsclass == null )
			throw new VDFInvalidArgumentException("type",type);

		String label = null;
		try {
			label = dsclass.getLabelPlural(dssession.getLocale());
		} catch (Exception e) {
			label = type;
		}

		return label;
	}

	/*
	** Human readable labels for link relations
	*/
	public String view_link_label(Map argmap) throws DSWebException, DSException {
		String name = (String)argmap.get("name");
		if (name == null) {
			throw new VDFInvalidArgumentException("name", null);
		}
		// Only names registered in initLinkMap are accepted, such as "children" or "owner". The
		// error for an unknown name carries null rather than the name.
		LinkEntry entry = (LinkEntry)linkMap.get(name);
		if ( entry == null )
			throw new VDFInvalidArgumentException("name",null);

		String label = null;
		// Example: "parents" is containment with direction 0, so it gets the source label;
		// "children" gets the destination label.
		if (entry.direction == LinkEntry.SOURCE) {
			label = entry.link.getSourceLabel(dssession, dssession.getLocale());
		} else {
			label = entry.link.getDestinationLabel(dssession, dssession.getLocale());
		}
		// A link with no label for this locale shows the relation name.
		if ( label == null )
			label = name;

		return label;
	}

	public String view_custom_event_prop_label(Map argmap) throws DSWebException, DSException {
		String name = (String)argmap.get("name");
		String event_op = (String)argmap.get("event_op");

		if (name == null) {
			throw new VDFInvalidArgumentException("name", null);
		}
		if (event_op == null) {
			throw new VDFInvalidArgumentException("event_op", null);
		}

		// The property name is the text after the first dot, so "event.size" looks up "size". A
		// name without a dot returns null.
		int dotIndex = name.indexOf(".");
		String labelText = null;
		if (dotIndex > -1) {
			String propName = name.substring(dotIndex + 1, name.length());
			// Failures in the event description or label lookup are swallowed, and the property
			// name is used instead.
			try {
				//
				// lookup label for event type and property
				//
				DSApplicationEventDataDescription eventDesc = dssession.
				        getServer().getApplicationEventDataDescription(event_op);

				labelText = eventDesc.getPropertyLabel(propName,
				                                       dssession.getLocale());
			} catch (Exception e) {
			}

			if (labelText == null || labelText.length() == 0) {
				labelText = propName;
			}
		}

		return labelText;
	}

	public String view_prop_label(Map argmap) throws DSWebException, DSException {

		String name = (String)argmap.get("name");
		String escape = (String)argmap.get("escape");

		if (name == null)
			throw new VDFInvalidArgumentException("name",null);

		// Markup characters are stripped before the name is used in lookups or returned as
		// fallback text.
		name = removeIllegalCharacters(name);

		//
		// If the name contains "link." followed by "dest." or "source.", treat as a relation
		//
		String value = null;
		// Relation names are resolved first, and any non-null result ends the method, including a
		// fallback to the name. The escaping variant already escapes single quotes.
		if (escape != null && escape.equals("yes")) {
			value = linkText(name, LABEL);
		} else {
			value = linkTextWithoutEscape(name, LABEL);
		}

		if (value != null) return value;

		// First check to see if this is a property (don't check if it is a relation)
		int dotIndex = name.indexOf(".");
		if ( dotIndex > -1 ) {
			// Example: "Document.title" splits into class "Document" and property "title". Only
			// the first dot splits, so the property part may contain more dots.
			String className = name.substring(0,dotIndex);
			String propName = name.substring(dotIndex+1,name.length());

			DSClass dsClass = dssession.getDSClass(className);
			String labelText = null;
			// An unknown class (null dsClass), an unknown property or a failed label lookup falls
			// back to the config message keyed by the full name plus "_label".
			try {
				DSPropDesc propDesc = dsClass.getPropDesc(propName);
				labelText = propDesc.getPropLabel(dssession.getLocale());
			} catch (Exception e) {
				DSConfig config = ConfigManager.getInstance().getDSConfig();
				name = name + "_label";
				labelText = config.getMessage(name,dssession.getLocale());
			}
			if (escape != null && escape.equals("yes")) {
				// escapeSingleQuotes passes null through, so a missing label stays null.
				labelText = escapeSingleQuotes(labelText);
			}
			return labelText;
		} else {
			DSConfig config = ConfigManager.getInstance().getDSConfig();
			String key = null;
			// A "_rm_" suffix makes the key the name without its last "_rm_", so "size_rm_" reads
			// key "size". Otherwise both the key and the fallback become the name plus "_label".
			// An empty message returns that fallback name.
			if (name.endsWith("_rm_")) {
				key = name.substring(0, name.lastIndexOf("_rm_"));
			} else {
				key = name = name + "_label";
			}
			String msg = config.getMessage(key, dssession.getLocale());
			if (msg == null || msg.length() == 0) {
				msg = name;
			}

			if (escape != null && escape.equals("yes")) {
				msg = escapeSingleQuotes(msg);
			}

			return msg;
		}
	}

	public String view_prop_help( Map argmap ) throws DSWebException, DSException {

		String name = (String)argmap.get("name");
		String escape = (String)argmap.get("escape");

		if (name == null)
			throw new VDFInvalidArgumentException("name",null);

		name = removeIllegalCharacters(name);

		//
		// If the name contains "link." followed by "dest." or "source.", treat as a relation
		//
		String value = null;
		if (escape != null && escape.equals("yes")) {
			value = linkText(name, HELP);
		} else {
			value = linkTextWithoutEscape(name, HELP);
		}

		if (value != null) return value;

		// First check to see if this is a property (don't check if it is a relation)
		int dotIndex = name.indexOf(".");
		if ( dotIndex > -1 ) {
			String className = name.substring(0,dotIndex);

			DSClass dsClass = dssession.getDSClass(className);
			String helpText = null;
			try {
				// Unlike view_prop_label, this passes the whole dotted name as the property
				// argument.
				helpText = dsClass.getPropHelpText(name,dssession.getLocale());
			} catch (Exception e) {

				//
				// Fall back to the help text from the .properties files.
				//
				name = name + "_help";
				DSConfig config = ConfigManager.getInstance().getDSConfig();
				helpText = config.getMessage( name , dssession.getLocale() );

				// A message that is empty or still ends with "_help" counts as missing and is
				// replaced by the generic help_unavailable message.
				if (helpText == null || helpText.length() == 0 || helpText.endsWith("_help")) {
					helpText = config.getMessage( "help_unavailable", dssession.getLocale() );
				}
			}
			if (escape != null && escape.equals("yes")) {
				helpText = escapeSingleQuotes(helpText);
			}
			return helpText;
		} else {
		    name = name + "_help";

		    // The date formatter help has per-locale variants. When the session's date format
		    // locale differs from the display locale, that locale's toString is appended, giving
		    // for example "form_date_formatter_help_en_US".
		    if(name.equals("form_date_formatter_help")) {
		        Locale dateFormatLocale = session.getDateFormatLocale();
		        if (dateFormatLocale != null && !dateFormatLocale.equals(dssession.getLocale())) {
		            name = name + "_" + dateFormatLocale.toString();
		        }
		    }

			DSConfig config = ConfigManager.getInstance().getDSConfig();
			String msg = config.getMessage( name , dssession.getLocale() );
			if (msg == null || msg.length() == 0 || msg.endsWith("_help")) {
				msg = config.getMessage( "help_unavailable", dssession.getLocale() );
			}

			if (escape != null && escape.equals("yes")) {
				msg = escapeSingleQuotes(msg);
			}

			return msg;
		}
	}

	/**
	 * Resolves names that contain "link." followed later by "dest." or "source." to the link label
	 * or help for the segment after the last dot, with single quotes escaped. Example:
	 * "Document.link.dest.owner" asks for the destination-side label of "owner". "dest." is
	 * checked first, so it wins when both appear. A failed label lookup returns the name and a
	 * failed help lookup returns null. Names without these markers return null, so callers go on
	 * to the property lookup.
	 */
	private String linkText(String name, int type) throws DSWebException, DSException {

		String text = null;

		int linkdotIndex = name.indexOf("link.");
		if ( linkdotIndex > -1) {
			int destIndex = name.indexOf("dest.", linkdotIndex);
			int lastDot = name.lastIndexOf(".");
			String linkName = name.substring(lastDot + 1, name.length());
			if (destIndex > -1) {
				if (type == LABEL) {
					try {
						text = escapeSingleQuotes (dssession.getLinkLabel(linkName, true, dssession.getLocale()));
					} catch (Exception e) {
						text = name;
					}
				} else {
					try {
						text = escapeSingleQuotes (dssession.getLinkHelp(linkName, true, dssession.getLocale()));
					} catch (Exception e) {

					}
				}
			} else {
				int sourceIndex = name.indexOf("source.", linkdotIndex);
				if (sourceIndex > -1) {
					if (type == LABEL) {
						try {
							text = escapeSingleQuotes(dssession.getLinkLabel(linkName, false, dssession.getLocale()));
						} catch (Exception e) {
							text = name;
						}
					} else {
						try {
							text = escapeSingleQuotes(dssession.getLinkHelp(linkName, false, dssession.getLocale()));
						} catch (Exception e) {

						}
					}
				}
			}
		}

		return text;
	}

	/**
	 * Resolves names the same way as linkText but returns the session's text without escaping.
	 */
	private String linkTextWithoutEscape(String name, int type) throws DSWebException, DSException {

		String text = null;

		int linkdotIndex = name.indexOf("link.");
		if ( linkdotIndex > -1) {
			int destIndex = name.indexOf("dest.", linkdotIndex);
			int lastDot = name.lastIndexOf(".");
			String linkName = name.substring(lastDot + 1, name.length());
			if (destIndex > -1) {
				if (type == LABEL) {
					try {
						text = dssession.getLinkLabel(linkName, true, dssession.getLocale());
					} catch (Exception e) {
						text = name;
					}
				} else {
					try {
						text = dssession.getLinkHelp(linkName, true, dssession.getLocale());
					} catch (Exception e) {

					}
				}
			} else {
				int sourceIndex = name.indexOf("source.", linkdotIndex);
				if (sourceIndex > -1) {
					if (type == LABEL) {
						try {
							text = dssession.getLinkLabel(linkName, false, dssession.getLocale());
						} catch (Exception e) {
							text = name;
						}
					} else {
						try {
							text = dssession.getLinkHelp(linkName, false, dssession.getLocale());
						} catch (Exception e) {

						}
					}
				}
			}
		}

		return text;
	}

	/**
	 * Returns a new string with the illegal characters removed.
	 * The illegal chars are:
	 *      <
	 *      >
	 *      ?
	 *      &
	 *      ;
	 *
	 * @param astring
	 *      The string that might contain the illegal char.
	 * @return null is returned if the astring is null.
	 */
	private String removeIllegalCharacters(String astring) throws
	    DSWebException {

		if (astring == null) {
			return null;
		}
		// Example: "a<b>;c?" becomes "abc". Every other character, quotes included, is kept in
		// order.
		char[] chars = astring.toCharArray();
		StringBuffer buffer = new StringBuffer(astring.length());

		int n = chars.length;
		for (int i = 0; i < n; ++i) {
			if ((chars[i] != '<') && (chars[i] != '>') && (chars[i] != '?') &&
			    (chars[i] != '&') && (chars[i] != ';')) {
				buffer.append(chars[i]);
			}
		}

		return buffer.toString();
	}

	/**
	 * Puts a backslash before each single quote, so it's becomes it\'s. Null input, or input with
	 * no quote, is returned as the same object.
	 */
	public static String escapeSingleQuotes( String msg ) {
		if ( msg != null && msg.indexOf( '\'' ) > -1 ) {
			StringBuffer buf = new StringBuffer();
			StringCharacterIterator iter = new StringCharacterIterator( msg );
			for ( char c = iter.first(); c != CharacterIterator.DONE; c = iter.next() ) {
				if ( c == '\'' ) buf.append('\\');
				buf.append(c);
			}
			return buf.toString();
		}

		return msg;
	}

	/**
	 * Retrieves all groups whose group count is one.
	 */
	public VDFArrayList primary_groups() throws DSWebException, DSException {
		// Scans every Group instance with no select set and keeps only those whose getGroupCount
		// returns exactly 1, in iteration order.
		VDFArrayList groups = new VDFArrayList();
		DSClass groupClass = dssession.getDSClass("Group");
		DSObjectIterator iterator = dssession.instances(groupClass.getName(),
		                                                null);
		while (iterator.hasNext()) {
			DSGroup group = (DSGroup)iterator.next();
			if (group.getGroupCount() == 1) {
				groups.add(session.getVDFObject(group));
			}
		}
		return groups;
	}

	public String toExternalForm() {
		return "[Object manager object]";
	}

	//
	// Fields
	//
	private static Map linkMap = null;
	/**
	 * Selects label versus help text in linkText and linkTextWithoutEscape.
	 */
	static final int LABEL = 0;
	static final int HELP = 1;

	/**
	 * subscription_classes
	 *
	 * This method returns an ArrayList of the classes that have
	 * "subscription" among their destination link types.
	 */
	public VDFArrayList subscription_classes() throws DSException {
		// Classes are visited in server order. A class is added once for each "subscription" entry
		// in its destination link types, and a null type array is skipped.
		VDFArrayList list = new VDFArrayList();
		DSClass[] classes = dssession.getDSClasses();

		Locale locale = dssession.getLocale();
		for (int i = 0; i < classes.length; i ++ ) {
			String[] destTypes = classes[i].getDestinationLinkTypes();
			if (destTypes != null) {
				for (int j = 0; j < destTypes.length; j++) {
					if ("subscription".equals(destTypes[j])) {
						VDFSimpleObject ent = new VDFSimpleObject();
						ent.put("name", classes[i].getName());
						try {
							ent.put("label", classes[i].getLabel(locale));
						} catch (Exception e) {
							ent.put("label", classes[i].getName());
						}
						list.add(ent);
					}
				}
			}
		}
		return list;
	}

	/**
	 * prop_types
	 *
	 * This method returns an ArrayList of VDFSimpleObject entries in the form:
	 * name, label where name is the type's name and label is it's label
	 * derived from the schema properties files.
	 */
	public VDFArrayList prop_types() throws DSException {
		// Produces one entry per type in VDFAttributeTypes.types, in that order. The label comes
		// from the schema config key and is not checked for null here.
		VDFArrayList list = new VDFArrayList(VDFAttributeTypes.types.length);
		for (int i = 0; i < VDFAttributeTypes.types.length; ++i) {
			VDFSimpleObject ent = new VDFSimpleObject();
			String name = VDFAttributeTypes.types[i].name;
			String label = getPropTypeLabel(name, dssession);
			ent.put("name", VDFAttributeTypes.types[i].name);
			ent.put("label", label);
			list.add(ent);
		}
		return list;
	}

	/**
	 * view_prop_type
	 *
	 * @args type the property (name) type
	 */
	public String view_prop_type (Map argmap) throws DSException, VDFInvalidArgumentException {
		String type = (String)argmap.get("type");
		if (type == null) {
			throw new VDFInvalidArgumentException("type", null);
		}
		// Accepts any type string; it is not checked against VDFAttributeTypes.
		return getPropTypeLabel(type, dssession);
	}

	/*
	* @arg exclude_types the property types to exclude, separated by a "+".
	*/
	static DSPropDesc[] getFilteredPropDescs (VDFSession session, DSClass dsclass, Map argmap)
	throws DSWebException, DSException {
		// Passes no edit set, so the edit_record filter never applies through this overload.
		return getFilteredPropDescs (session, dsclass, null, argmap);
	}

	static DSPropDesc[] getFilteredPropDescs (VDFSession session, DSClass dsclass, Set editPropNames, Map argmap)
	throws DSWebException, DSException {

		// A boolean-like flag is true only for "1" or "true", and any other present value means
		// false. An absent key means no filtering by that flag.
		String requiredArg = (String)argmap.get("required");
		String readOnlyArg = (String)argmap.get("read_only");
		String defaultValue = (String)argmap.get("defaultValueRequiredButEmpty");
		Boolean defaultValueRequiredButEmpty = null;
		if (defaultValue != null)
			defaultValueRequiredButEmpty = (defaultValue.equals("1") || defaultValue.equals("true") ? Boolean.TRUE : Boolean.FALSE);
		String includeInvisibleArg = (String)argmap.get("include_invisible");
		boolean includeInvisible = (includeInvisibleArg != null && ((includeInvisibleArg.equals("1")) || includeInvisibleArg.equals("true")));
		String editRecord = (String)argmap.get("edit_record");

		Boolean required = null;
		if( requiredArg != null) {
			required = (requiredArg.equals("1") || requiredArg.equals("true") ? Boolean.TRUE : Boolean.FALSE);
		}

		Boolean readOnly = null;
		if( readOnlyArg != null) {
			readOnly = (readOnlyArg.equals("1") || readOnlyArg.equals("true") ? Boolean.TRUE : Boolean.FALSE);
		}

		// An unrecognized scope is an argument error; it is not ignored.
		String scopeArg = (String)argmap.get("scope");
		int scope = ALL_PROPS;
		if ( scopeArg != null ) {
			if ( scopeArg.equals("all") )
				scope = ALL_PROPS;
			else if ( scopeArg.equals("local") )
				scope = LOCAL_PROPS;
			else if ( scopeArg.equals("system") )
				scope = SYSTEM_PROPS;
			else if ( scopeArg.equals("custom") )
				scope = CUSTOM_PROPS;
			else {
				throw new VDFInvalidArgumentException("scope",scopeArg);
			}
		}

		// Get the property names to exclude from the result (rarely used)
		HashSet excludeProps = new HashSet();
		// Excluded names and types are separated by '+'. StringTokenizer yields no empty tokens,
		// so "a++b" gives a and b.
		if ( argmap.containsKey("exclude_props") ) {
			StringTokenizer st = new StringTokenizer((String)argmap.get("exclude_props"),"+");
			while (st.hasMoreTokens())
				excludeProps.add(st.nextToken());
		}

		// Get the property types to excluded from the result
		HashSet excludeTypes = new HashSet();
		if ( argmap.containsKey("exclude_types") ) {
			StringTokenizer st = new StringTokenizer((String)argmap.get("exclude_types"),"+");
			while (st.hasMoreTokens())
				excludeTypes.add(st.nextToken());
		}

		DSPropDesc[] propDescs = dsclass.getPropDescs();
		List filteredPropDescs = new ArrayList();

		String classname = dsclass.getName();
		for(int i = 0; i < propDescs.length; i++) {
			DSPropDesc propDesc = propDescs[i];
			// The filters run in this order, and a miss at any step skips the property:
			// visibility, edit set, exclusions, scope, required, read-only. Properties that pass
			// keep the class's declared order.
			if (! includeInvisible && ! propDesc.isVisible()) continue;

			String name = propDesc.getName();
			// The edit set restricts the result only when an edit_record argument is present and a
			// set was passed.
			if ((editRecord != null) && (editPropNames != null) && !editPropNames.contains(name)) continue;

			// Excluded types are matched against the VDFAttributeTypes name of the property's type
			// code.
			String type = VDFAttributeTypes.getTypeName(propDesc.getType());

			if ( excludeProps.contains(name) || excludeTypes.contains(type) ) continue;

			// filter by scope
			switch ( scope ) {
				case LOCAL_PROPS:
					// LOCAL keeps only properties declared on this class itself, not inherited
					// ones.
					if ( !propDesc.getDeclaredClassName().equals(classname) ) continue;
					break;
				case SYSTEM_PROPS:
					if ( !propDesc.isSystem() ) continue;
					break;
				case CUSTOM_PROPS:
					if ( propDesc.isSystem() ) continue;
					break;
				default:
					break;
			}

			// With required=true, a required property is kept; if defaultValueRequiredButEmpty is
			// also true, it is kept only when its default is null, empty or the literal
			// "b_l_a_n_k". With required=false, every required property is dropped, except that
			// when defaultValueRequiredButEmpty is false only required properties with such an
			// empty default are dropped.
			if ( required != null ) {
				if ( required.equals(Boolean.TRUE) ) {
					boolean propIsRequired = true;
					if (propDesc.isRequired() &&
					    (defaultValueRequiredButEmpty != null && defaultValueRequiredButEmpty.equals(Boolean.TRUE))) {
						if (propDesc.getDefaultValue() == null
						    || propDesc.getDefaultValue().toString().isEmpty()
						    || propDesc.getDefaultValue().toString().equals("b_l_a_n_k"))
							propIsRequired = true;
						else
							propIsRequired = false;
					}
					if ( ! (propDesc.isRequired() && propIsRequired))  continue;
				} else if ( required.equals(Boolean.FALSE) ) {
					if (defaultValueRequiredButEmpty != null && defaultValueRequiredButEmpty.equals(Boolean.FALSE)) {
						if ( propDesc.isRequired() &&
						     (propDesc.getDefaultValue() == null
						      || propDesc.getDefaultValue().toString().isEmpty()
						      || propDesc.getDefaultValue().toString().equals("b_l_a_n_k"))) continue;
					} else if ( propDesc.isRequired() ) continue;
				}
			}

			// read_only=true keeps only read-only properties, and read_only=false keeps only
			// writable ones.
			if ( readOnly != null ) {
				if ( readOnly.booleanValue() ) {
					if ( ! propDesc.isReadOnly() ) continue;
				} else {
					if ( propDesc.isReadOnly() ) continue;
				}
			}

			filteredPropDescs.add(propDesc);
		}

		return (DSPropDesc[])filteredPropDescs.toArray(new DSPropDesc[filteredPropDescs.size()]);
	}

	/**
	 * Gets the number of unsent mails from the buffer.
	 */
	public int num_unsent_notification_mails()
	throws DSWebException, DSException, DSAdminPrivilegeException {
		return 0;
	}

	//
	// Helper methods
	//

	/**
	 * Gets the label for the specified type.
	 */
	static String getPropTypeLabel(String type, DSSession dssession) throws DSException {
		// Example: type "Date" reads key "schema.Date.name" for the session locale.
		String key = TYPE_LABEL_PREFIX+type+TYPE_LABEL_SUFFIX;
		DSConfig config = ConfigManager.getInstance().getDSConfig();
		return config.getMessage(key, dssession.getLocale());
	}


	/**
	 * Get a VDFObject by specifying a handle string
	 */
	public VDFObject lookup(Map args)
		throws DSException, DSWebException {
		// The handle string is used as given. The object is loaded with only title, isRecord and
		// space preselected, then wrapped for the session.
		String handleString = (String)args.get("handle");

		DSHandle handle = new DSHandle(handleString);

		DSObject dsobject = session.getDSObject(handle, new DSSelectSet(new String[] {"title", "isRecord", "space"}));

		return session.getVDFObject(dsobject);
	}

	/**
	 * Get possible members of a group
	 */
	public VDFArrayList get_possible_members()
		throws DSException, DSWebException {

		VDFArrayList list = new VDFArrayList();

		// Users come first, then groups, each in the order its instances iterator yields them.
		// Both queries preselect only username.
		DSObjectIterator users = dssession.instances("User", new DSSelectSet(new String[] {"username"}));
		while (users.hasNext()) {
			DSObject nextObject = users.nextObject();
			list.add(session.getVDFObject(nextObject));
		}

		DSObjectIterator groups = dssession.instances("Group", new DSSelectSet(new String[] {"username"}));
		while (groups.hasNext()) {
			DSObject nextObject = groups.nextObject();
			list.add(session.getVDFObject(nextObject));
		}

		return list;
	}

	/**
	 * get_possible_parents.
	 *
	 * Get possible parents (which are collections).
	 *
	 * @throws DSException
	 * @throws DSWebException
	 */
	public VDFArrayList get_possible_parents() throws DSException, DSWebException {

		VDFArrayList list = new VDFArrayList();

		// Returns every Collection instance, preselecting username, title and space.
		DSObjectIterator parents = dssession.instances( "Collection", new DSSelectSet(
				new String[] {"username", "title", "space"}) );
		while (parents.hasNext()) {
			DSObject nextObject = parents.nextObject();
			list.add(session.getVDFObject(nextObject));
		}

		return list;
	}

}
