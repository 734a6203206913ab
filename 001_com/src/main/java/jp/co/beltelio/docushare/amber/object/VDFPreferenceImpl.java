/*
 * Manages per-container property preferences, stored as a space-separated string of "Class.prop"
 * tokens. The string is cached in the HTTP session under the application name, together with the
 * container handle it belongs to. When the session holds nothing, it is read from the collection's
 * "dspreference" property. Writes always update the session and can optionally persist to the
 * collection. The class also lists classes and properties for choosing preferences, checks
 * property type codes, and caches sortability in a static map that all sessions share. Each
 * Map-taking public method reads keys such as "appl", "container", "propType" or "propName" from
 * its argument and delegates to a private overload.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.ClassComparator;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.object.attribute.VDFPropertyImpl;

public class VDFPreferenceImpl extends VDFBaseProxyObject implements
		VDFPreference {
	/**
	 * Taken from the VDFSession at construction; every repository lookup and save in this class
	 * goes through it.
	 */
	private DSSession dssession;

	/**
	 * Key for the preference string inside the session map built by getPreferenceData; the only
	 * other key stored there is "container".
	 */
	private final String PREFERENCEKEY = "propsStr";

	/**
	 * Collection property that persists the preference string; initializeProps reads the same name
	 * as a literal.
	 */
	public static final String DSOBJ_PREFERENCE_PROP = "dspreference";

	/**
	 * Collection property read as a String array of class names; when it is non-empty it limits
	 * what get_availbale_classes offers for the collection-list application.
	 */
	public static final String COLCLASSRESTRCTION = "dsClassRestrictions";

	public static final String SEARCH_PREF_APP = "SearchPreference";

	public static final String COL_LIST_PREF_APP = "colPreference";

	/**
	 * Shared by every instance and every session. isSortable is synchronized only per instance, so
	 * the map itself is synchronized to serialize access from different instances.
	 */
	public static Map<String, Boolean> sortableProps = Collections.synchronizedMap(new HashMap<String, Boolean>());

	/**
	 * Full property names that get_Properties skips; the list is unmodifiable and holds no entries
	 * as written, so ignoreProp returns false for every name.
	 */
	private final List<String> ignoredProps = Collections
			.unmodifiableList(new ArrayList<String>() {
			});

	public VDFPreferenceImpl(VDFSession session) {
		super(session);
		dssession = session.getDSSession();
	}

	/**
	 * Returns one {className, propName} pair per token, split at the first dot, so "Document.title
	 * A.b.c x" gives ["Document","title"], ["A","b.c"], and drops "x". Empty tokens from repeated
	 * spaces also have no dot and are dropped. A value read from the collection is not written
	 * back to the session.
	 */
	private ArrayList initializeProps(String appName, String containerHandle) {
		ArrayList alSelectedProps = new ArrayList();

		String propsStr = getPropsStrFromSession(appName, containerHandle);
		// "site" is compared case-insensitively and has no repository object to read. A handle
		// that is not a Collection, or a lookup that fails, leaves propsStr null, and the result
		// is an empty list.
		if (propsStr == null && !containerHandle.equalsIgnoreCase("site")) {
			try {
				DSObject obj = dssession.getObject(new DSHandle(containerHandle));

				if (obj.isTypeOf("Collection")) {
					propsStr = (String) obj.get("dspreference");
				}
			} catch (DSAuthorizationException e) {
				e.printStackTrace();
			} catch (DSException e) {
				e.printStackTrace();
			}
		}

		if (propsStr != null && propsStr.trim().length() > 0) {
			String[] props = propsStr.split(" ");

			for (String prop : props) {
				int index = prop.indexOf(".");
				if (index != -1) {
					alSelectedProps.add(new String[] {
							prop.substring(0, index),
							prop.substring(index + 1, prop.length()) });
				}
			}
		}
		return alSelectedProps;
	}

	/**
	 * getPreferenceData never returns null, so the session value is always replaced. The
	 * repository is written only when bSave is true and the container is not "site".
	 */
	public void setPreferenceData(String appName, String containerHandle,
			String propStr, boolean bSave) {
		Map data = getPreferenceData(appName, containerHandle);

		if (data != null) {
			data.put(PREFERENCEKEY, propStr);
		}

		// The outer catch also takes a ClassCastException, raised when the handle names something
		// that is not a DSCollection, so callers never see an exception.
		try {
			if (bSave && !containerHandle.equalsIgnoreCase("site")) {
				try {
					DSCollection col = (DSCollection) dssession.getObject(new DSHandle(containerHandle));
					setPreferenceProp(col, propStr);
				} catch (DSAuthorizationException e) {
					e.printStackTrace();
				} catch (DSException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when nothing is stored yet. Asking for a different container than the one
	 * remembered for appName clears the stored string first.
	 */
	public String getPropsStrFromSession(String appName, String containerHandle) {
		return (String) getPreferenceData(appName, containerHandle).get(PREFERENCEKEY);
	}

	/**
	 * A second container, or an appName whose session map belongs to another container, discards
	 * the stored map and replaces it. Only one container per appName is remembered. The map is
	 * read from the session on every call. It stores the handle under "container" and the
	 * preference string under "propsStr".
	 */
	private Map getPreferenceData(String appName, String containerHandle) {
		HttpSession httpSession = session.getHttpSession();

		Map preferenceData = (Map) httpSession.getAttribute(appName);

		if (preferenceData != null) {
			String key = (String) preferenceData.get("container");
			// The comparison is case-sensitive, unlike the "site" checks, so "Col-5" and "col-5"
			// count as different containers and reset the map.
			if (!containerHandle.equals(key)) {
				httpSession.removeAttribute(appName);
				preferenceData = null;
			}
		}

		if (preferenceData == null) {
			preferenceData = new HashMap();
			preferenceData.put("container", containerHandle);
			httpSession.setAttribute(appName, preferenceData);
		}

		return preferenceData;
	}

	/**
	 * Each entry carries classname, name, classlabel, label and type. A missing label falls back
	 * to the raw name, and a missing type falls back to 10. A DSException from getDSClass is not
	 * caught here and propagates.
	 */
	private VDFArrayList selectedProps(String appName, String containerHandle) throws DSException, DSWebException {
		VDFArrayList resultList = new VDFArrayList();
		VDFSimpleObject ent;

		ArrayList alSelectedProps = initializeProps(appName, containerHandle);
		DSClass dsClass;
		for (Iterator Iter = alSelectedProps.iterator(); Iter.hasNext();) {
			String[] props = (String[]) Iter.next();
			ent = new VDFSimpleObject();

			String className = props[0];
			ent.put("classname", className);
			dsClass = dssession.getDSClass(className);

			String propName = props[1];
			ent.put("name", propName);

			int type = 10;
			String classLabel = "";
			String label = "";
			try {
				classLabel = dsClass.getLabel(dssession.getLocale());
			} catch (Exception e) {
				classLabel = className;
			}
			try {
				label = dsClass.getPropDesc(propName).getPropLabel(dssession.getLocale());
			} catch (Exception e) {
				label = propName;
			}
			try {
				type = dsClass.getPropDesc(propName).getType();
			} catch (Exception e) {
				type = 10;
			}

			ent.put("classlabel", classLabel);
			ent.put("label", label);
			ent.put("type", type);

			resultList.add(ent);
		}

		return resultList;
	}

	/**
	 * Re-parses the preference on every call, including the session and possibly a repository
	 * read.
	 */
	private boolean isSelectedProps(String appName, String containerHandle) {
		if (initializeProps(appName, containerHandle).size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The fixed names are sortable without a lookup. Any other name needs a dot; "Document.title"
	 * is split into the class and the property. Only single-valued properties whose type is
	 * neither 11 nor 21 are checked with the session. Every outcome, including false after a
	 * DSException, is cached in sortableProps.
	 */
	private synchronized boolean isSortable(String fullPropName) {
		boolean s = false;

		if (fullPropName.equals("owner") || fullPropName.equals("modifiedBy")
				|| fullPropName.equals("lockedBy")
				|| fullPropName.equals("Document.size")
				|| fullPropName.equals("classname")) {
			s = true;
		} else {
			try {
				int dotIndex = fullPropName.indexOf(".");
				if (dotIndex > -1) {
					String className = fullPropName.substring(0, fullPropName.indexOf("."));
					String shortPropName = fullPropName.substring(fullPropName.indexOf(".") + 1);

					DSClass theClass = dssession.getDSClass(className);
					if (theClass != null) {
						DSPropDesc propDesc = theClass.getPropDesc(shortPropName);
						if (propDesc != null && !propDesc.isMultiValued()
								&& propDesc.getType() != 11
								&& propDesc.getType() != 21) {
							s = ((DSSessionSpecial) dssession).isPropSortable(fullPropName);
						}
					}
				}
			} catch (DSException e) {
			}
		}
		sortableProps.put(fullPropName, s);
		return s;
	}

	private boolean ignoreProp(String fullPropName) {
		if (ignoredProps.contains(fullPropName))
			return true;

		return false;
	}

	/**
	 * True only for the code "4"; a non-numeric string such as "date" gives false.
	 */
	private boolean isDateProp(String proptype) {
		try {
			int type = Integer.parseInt(proptype);
			if (type != 4) {
				return false;
			}
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * True for the codes 1, 2, 22 and 23; anything else, or an unparsable string, gives false.
	 */
	private boolean isNumberProp(String proptype) {
		try {
			int type = Integer.parseInt(proptype);
			if (type == 1 || type == 2 || type == 23 || type == 22) {
				return true;
			}
		} catch (NumberFormatException nfe) {
		}
		return false;
	}

	/**
	 * For the collection-list application, the restriction list is used first. Without one, a
	 * class qualifies when any of its container destination links equals one of Collection's
	 * container source links. An empty outcome, or any other appl, falls back to every class. An
	 * exception returns whatever was built before it was thrown.
	 */
	private VDFArrayList get_availbale_classes(String appl, String container) {
		VDFArrayList classList = new VDFArrayList();
		try {
			ArrayList classes = new ArrayList();
			if (appl.equalsIgnoreCase(COL_LIST_PREF_APP)) {
				// Collection
				String[] classRestrict = null;

				if (!container.equalsIgnoreCase("Site")) {
					DSCollection col = (DSCollection) dssession.getObject(new DSHandle(container));
					classRestrict = (String[]) col.get(COLCLASSRESTRCTION);
				}
				if (classRestrict != null && classRestrict.length > 0) {
					for (String className : classRestrict) {
						if (className.trim().length() != 0) {
							try {
								DSClass dsclass = dssession.getDSClass(className);
								if (dsclass != null) {
									classes.add(dsclass);
								}
							} catch (DSException e) {
							}
						}
					}
				} else {
					// no class restriction: classes that can be placed into a collection
					DSClass[] dsclasses = dssession.getDSClasses();
					// Sorting here fixes the order in which the qualifying classes are listed.
					Arrays.sort(dsclasses, ClassComparator.getInstance());

					String[] colSourceFor = dssession.getDSClass("Collection").getContainerSourceFor();
					// The found flag stops after the first matching link, so each class is added
					// at most once.
					for (int i = 0; i < dsclasses.length; i++) {
						String[] destFor = dsclasses[i].getContainerDestinationFor();
						for (String destLink : destFor) {
							boolean found = false;
							for (String sourceLink : colSourceFor) {
								if (destLink.equals(sourceLink)) {
									classes.add(dsclasses[i]);
									found = true;
									break;
								}
							}

							if (found) {
								break;
							}
						}
					}
				}
			}
			// fall back to all classes
			if (classes.size() == 0) {
				// Also reached when every restricted class name was blank or failed lookup.
				DSClass[] dsclasses = dssession.getDSClasses();
				Arrays.sort(dsclasses, ClassComparator.getInstance());

				String[] colSourceFor = null;
				for (int i = 0; i < dsclasses.length; i++) {
					classes.add(dsclasses[i]);
				}
			}

			// Version, Rendition and Object are never offered, whichever branch filled the list.
			for (Iterator iter = classes.iterator(); iter.hasNext();) {
				DSClass dsclass = (DSClass) iter.next();
				if (dsclass.getName().equals("Version")
						|| dsclass.getName().equals("Rendition")
						|| dsclass.getName().equals("Object")) {
					continue;
				}

				classList.add(VDFClassImpl.createInstance(dsclass, session));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return classList;
	}

	/**
	 * Only visible properties declared on the named class itself, compared case-insensitively, are
	 * returned; properties inherited from parent classes are skipped.
	 */
	private VDFArrayList get_Properties(String className) throws DSException, DSWebException {
		VDFArrayList propList = new VDFArrayList();
		DSPropDesc[] propDescs = dssession.getDSClass(className).getPropDescs();

		for (DSPropDesc propDesc : propDescs) {
			if (propDesc.getDeclaredClassName().equalsIgnoreCase(className)
					&& propDesc.isVisible()) {
				if (ignoreProp(propDesc.getFullName())) {
					continue;
				}
				VDFPropertyImpl vdfProp = VDFPropertyImpl.createInstance(propDesc, session);
				propList.add(vdfProp);
			}
		}
		return propList;
	}

	/**
	 * Sets the property when the object already defines it. Otherwise it adds an instance string
	 * property of that name, declared on the object's own class. The save runs in both cases, and
	 * failures are only printed.
	 */
	public void setPreferenceProp(DSObject dsobj, String propsStr) {
		try {
			if (dsobj.getPropDesc(DSOBJ_PREFERENCE_PROP) != null) {
				dsobj.set(DSOBJ_PREFERENCE_PROP, propsStr);
			} else {
				String className = dsobj.getDSClass().getName();

				DSPropDesc propDesc = new DSStringPropDesc(10,
						DSOBJ_PREFERENCE_PROP, className, true, false, false, false, false, false, false, false, 2048);
				propDesc.setIsInstance(true);
				dsobj.addInstanceProperty(propDesc, propsStr, false);
			}
			dsobj.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toExternalForm() throws DSWebException {
		return null;
	}

	@Override
	public boolean isSelectedProps(Map args) throws DSException, DSWebException {
		String appl = (String) args.get("appl");
		String container = (String) args.get("container");
		return this.isSelectedProps(appl, container);
	}

	@Override
	public VDFArrayList selectedProps(Map args) throws DSException, DSWebException {
		String appl = (String) args.get("appl");
		String container = (String) args.get("container");
		return this.selectedProps(appl, container);

	}

	@Override
	public boolean isDateProp(Map args) throws DSException, DSWebException {
		String propType = (String) args.get("propType");
		return this.isDateProp(propType);
	}

	@Override
	public boolean isNumberProp(Map args) throws DSException, DSWebException {
		String propType = (String) args.get("propType");
		return this.isNumberProp(propType);
	}

	/**
	 * The static cache is consulted first, so a name resolved in any session answers all later
	 * calls without a repository lookup.
	 */
	@Override
	public boolean isSortable(Map args) throws DSException, DSWebException {
		String propName = (String) args.get("propName");

		if (sortableProps.containsKey(propName)) {
			return sortableProps.get(propName).booleanValue();
		}

		return this.isSortable(propName);
	}

	@Override
	public VDFArrayList get_availbale_classes(Map args) throws DSWebException, DSException {
		String appl = (String) args.get("appl");
		String container = (String) args.get("container");
		return this.get_availbale_classes(appl, container);
	}

	@Override
	public VDFArrayList get_Properties(Map args) throws DSWebException, DSException {
		String className = (String) args.get("className");
		return this.get_Properties(className);
	}
}
