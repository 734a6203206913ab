/*
 * Describes an object of a named DSClass before any instance of it exists, and answers lookups
 * about that class for the current session. Property calls turn the class's DSPropDesc entries
 * into VDFPropertyImpl instances. Those are either sorted with PropDescComparator, or ordered by
 * the class's display sequence with required properties appended. The other methods build
 * VDFArrayList menus of VDFSimpleObject entries for workflows, dates, times, repeat options and
 * user levels. Most entries carry "name", "label" and "is_selected" keys; user levels carry
 * "label", "value" and "default". The locale of the DSSession captured in the constructor drives
 * labels, month names and sort order.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.subscription.impl.Workflow;
import com.cymelia.docushare.subscription.impl.WorkflowApplication;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.PropDescComparator;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.object.attribute.VDFProperty;
import jp.co.beltelio.docushare.amber.object.attribute.VDFPropertyImpl;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The DSSession and DSClass fields are resolved once in the constructor and reused by every
 * lookup. No stored object is read; only the class definition, the session and a handle are
 * consulted.
 */
public class VDFNewObjectImpl extends VDFBaseProxyObject implements VDFNewObject {
	static final int ALL_PROPS = 0;
	static final int LOCAL_PROPS = 1;
	static final int SYSTEM_PROPS = 2;
	static final int CUSTOM_PROPS = 3;
	/**
	 * Kept as passed in; this name is what toExternalForm, classname and the original_classname
	 * chain start from.
	 */
	String classname = null;
	DSSession dssession;
	DSClass dsclass;
	/**
	 * Supplied by the caller and only read by handle(); a null here makes handle() throw
	 * NullPointerException.
	 */
	DSHandle handle;
	
	/**
	 * Order matters: dssession must be set before the class lookup. The null check rejects an
	 * unknown class name before any other method can dereference dsclass.
	 */
	public VDFNewObjectImpl(String classname, VDFSession session, DSHandle handle) throws DSWebException, DSException {
		super(session);
		this.classname = classname;
		this.handle = handle;
		
		dssession = session.getDSSession();
		dsclass = dssession.getDSClass(this.classname);
		
		if (null == dsclass) {
			throw new DSWebIllegalFormatException(this.classname);
		}

		// 月名などはセッションのロケールに合わせる
		symbol = new DateFormatSymbols(dssession.getLocale());
	}

	/**
	 * A name that matches a property descriptor of the class yields a new property wrapper. Any
	 * other name falls through to the base class. Only DSExceptions from the lookup and wrapping
	 * are rewrapped as DSWebSystemException; exceptions from super.invoke propagate unchanged.
	 */
	public Object invoke(String name) throws DSWebException, DSException {
		try {
			DSPropDesc propDesc = dsclass.getPropDesc(name);
			if (null != propDesc) {
				return VDFPropertyImpl.createInstance(propDesc, session);
			}
		}
		catch (DSException e) {
			throw new DSWebSystemException(e.getMessage(), e);
		}
		return super.invoke(name);
	}

	public String handle() {
		return handle.toExternalForm();
	}

	/**
	 * Built from the class name alone, since no stored object exists yet; for class "Document"
	 * this returns "[New Document]".
	 */
	public String toExternalForm() {
		return "[New " + classname + "]";
	}

	/*
	 * Property用
	 */
	public String classname() {
		return classname;
	}
	
	/**
	 * Follows the original class name from this class, class by class, until a class names
	 * itself as its original, and returns that name.
	 */
	public String original_classname() throws DSException {
		// Example: class A reports B, and B reports itself, so the loop runs once and returns "B".
		// If the class already reports its own name, the loop never runs.
		String origClassName = classname;
		String nextClassName = dsclass.getOriginalClassName();
		while (!nextClassName.equals(origClassName)) {
			origClassName = nextClassName;
			nextClassName = dssession.getDSClass(origClassName).getOriginalClassName();
		}
		return origClassName;
	}
	
	/**
	 * Any exception from the label lookup is swallowed and treated like a missing label, so the
	 * raw class name is returned instead.
	 */
	public String view_classname() throws DSException {
		String label = null;
		try {
			label = dsclass.getLabel(dssession.getLocale());
		} catch (Exception e) {
		}
		if (label == null) {
			label = classname;
		} 
		return label;
	}
	
	public VDFArrayList props() throws DSWebException, DSException {
		// Unfiltered variant: every property descriptor of the class, sorted by
		// createPropertyList.
		return createPropertyList(dsclass.getPropDescs());
	}
	/**
	 * Propertyのリストを返す。argmapの条件で絞り込む。
	 */
	public VDFArrayList props(Map argmap) throws DSWebException, DSException {
		// Filtering is delegated to VDFObjectMgrImpl.getFilteredPropDescs, which receives the
		// session and class along with argmap.
		return createPropertyList(VDFObjectMgrImpl.getFilteredPropDescs(this.session,
																	 this.dsclass,
																	 argmap));
	}
	

	/**
	 * Sorts the given array in place, so the caller's array is reordered, then wraps each
	 * descriptor in the sorted order. An empty array yields an empty list.
	 */
	private VDFArrayList createPropertyList(DSPropDesc[] propDescs) throws DSWebException, DSException {
		java.util.Arrays.sort(propDescs, new PropDescComparator(dssession, dssession.getLocale()));
		
		VDFArrayList list = new VDFArrayList();
		for (int i = 0; i < propDescs.length; i++) {
			list.add(VDFPropertyImpl.createInstance(propDescs[i], this.session));
		}
		
		return list;
	}
	
	/**
	 * The "eventType" argument is passed on as is to Workflow.listWorkflowApplications. A null
	 * iterator yields an empty list rather than an error.
	 */
	public VDFArrayList workflowNames(Map args) throws DSException {
		String commaList = ((String)args.get("eventType"));

		java.util.Iterator apps = Workflow.listWorkflowApplications(commaList);
		VDFArrayList appNames = new VDFArrayList();
		if (apps != null) {
			while (apps.hasNext()) {
				VDFSimpleObject obj = new VDFSimpleObject();

				WorkflowApplication currApp = (WorkflowApplication)apps.next();
				// Each application is replaced by its localized form before its name and display
				// name are read, so display names follow the session locale.
				currApp = WorkflowApplication.getLocalizedApp(currApp, this.session.getDSSession().getLocale());
				obj.put("name",currApp.getName());
				obj.put("displayName",currApp.getDisplayName());
				
				appNames.add(obj);
			}
		}
		return appNames;
	}
	
	/**
	 * Reads each /CreationForm/field element of the workflow's subscription form into a name and
	 * displayName pair. A missing or empty "workflowName" returns an empty list without any
	 * lookup. XPath TransformerExceptions are rewrapped as DSException.
	 */
	public VDFArrayList workflowData(Map args) throws DSException {
		//returns an array of "fields"
		VDFArrayList fieldNames = new VDFArrayList();
		try {
			String workflowName = ((String)args.get("workflowName"));
			if (workflowName == null || workflowName.length() == 0) {
				return fieldNames;
			}

			WorkflowApplication workflowApp = Workflow.getWorkflowByName(workflowName);
			workflowApp = WorkflowApplication.getLocalizedApp(workflowApp, this.session.getDSSession().getLocale());
			
			Document workflowData = workflowApp.getSubscriptionForm();
			
			// get all the field XML Nodes
			NodeList fields = XPathAPI.selectNodeList(workflowData, "/CreationForm/field");
			for (int i = 0; i < fields.getLength(); i++) {
				VDFSimpleObject obj = new VDFSimpleObject();
				Element currField = (Element)fields.item(i);
				
				obj.put("name",currField.getAttribute("name"));
				
				Node displayName = XPathAPI.selectSingleNode(currField, "DisplayName");
				NodeList displayNameChildren = displayName.getChildNodes();
				// Defaults to the field's name attribute. The loop below replaces it with the
				// first text or CDATA child of DisplayName; e.g. a DisplayName holding only an
				// element child keeps the name.
				String displayNameValue = currField.getAttribute("name");
				for (int j = 0; j < displayNameChildren.getLength(); j++) {
					if (displayNameChildren.item(j).getNodeType() == Node.TEXT_NODE ||
						displayNameChildren.item(j).getNodeType() == Node.CDATA_SECTION_NODE) {
						displayNameValue = displayNameChildren.item(j).getNodeValue();
						break;
					}
				}
				obj.put("displayName",displayNameValue);
				fieldNames.add(obj);
			}
		}
		catch (javax.xml.transform.TransformerException te) {
			throw new DSException(DSException.CAUGHT_EXCEPTION, te);
		}
		return fieldNames;
	}

	/**
	 * If the current year is Y, the list runs from Y-5 through Y+10, 16 entries, with only Y
	 * marked selected.
	 */
	public VDFArrayList years() throws DSException {
		VDFArrayList yearList = new VDFArrayList();
		Calendar cal = new GregorianCalendar();
		int currentYear = cal.get(Calendar.YEAR);
		
		for (int i =0; i < 16; i++) {
			int year = currentYear - 5 + i;
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(year));
			obj.put("label", String.valueOf(year));
			if (year == currentYear)
				obj.put("is_selected", "true");
			else
				obj.put("is_selected", "false");
			yearList.add(obj);
		}
		return yearList;
	}
	/**
	 * Month names come from the locale-specific symbols set in the constructor. Only the first 12
	 * entries of getMonths are used, since that array has a 13th slot. Names are 1 to 12, while
	 * Calendar.MONTH is zero-based, hence the +1 when marking the current month.
	 */
	public VDFArrayList months() throws DSException {
		VDFArrayList monthList = new VDFArrayList();
		String[] months = symbol.getMonths();

		Calendar cal = new GregorianCalendar();
		int currentMonth = cal.get(Calendar.MONTH);

		for (int i = 1; i <= 12; i++) {
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(i));
			obj.put("label", months[i - 1]);
			if (i == (currentMonth + 1))
				obj.put("is_selected", "true");
			else
				obj.put("is_selected", "false");
			monthList.add(obj);
		}
		return monthList;
	}
	/**
	 * Always 31 entries whatever the current month holds; the current day of month is the one
	 * marked selected.
	 */
	public VDFArrayList days() throws DSException {
		VDFArrayList dayList = new VDFArrayList();
		Calendar cal = new GregorianCalendar();
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);

		for (int i = 1; i <= 31; i++) {
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(i));
			obj.put("label", String.valueOf(i));
			if (i == currentDay)
				obj.put("is_selected", "true");
			else
				obj.put("is_selected", "false");
			dayList.add(obj);
		}
		return dayList;
	}

	/**
	 * Twelve-hour menu: names and labels 1 to 12, with only the hour equal to selected marked.
	 */
	private VDFArrayList do_hour(int selected) throws DSException {
		VDFArrayList list = new VDFArrayList();
		for (int i = 1; i <= 12; i++) {
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(i));
			obj.put("label", String.valueOf(i));
			if (i == selected)
				obj.put("is_selected", "true");
			else
				obj.put("is_selected", "false");
			list.add(obj);
		}
		return list;		
	}
	
	/**
	 * Zero-padded labels indexed by hour 0 to 23, used only by do_hour_24.
	 */
	private static String [] hourList = {
			"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
			"12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
	
	/**
	 * Names stay unpadded while labels come from hourList; e.g. hour 8 yields name "8" and label
	 * "08".
	 */
	private VDFArrayList do_hour_24(int selected) throws DSException {
		System.out.println("+++VDFNewObjectImpl inside");
		VDFArrayList list = new VDFArrayList();
		for (int i = 0; i <= 23; i++) {
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(i));
			obj.put("label", VDFNewObjectImpl.hourList[i]);
			if (i == selected)
				obj.put("is_selected", "true");
			else
				obj.put("is_selected", "false");
			list.add(obj);
		}
		return list;		
	}
	
	/**
	 * A "24_hour_clock" message equal to "yes" in any case, for the session locale, chooses the 0
	 * to 23 menu. Otherwise the 1 to 12 menu is built. Either way 8 is preselected.
	 */
	public VDFArrayList start_hour() throws DSException {
		boolean im24HourClock = false;
		String clock = MessageDB.get("24_hour_clock", this.dssession.getLocale());
		if (clock != null && clock.equalsIgnoreCase("yes")) {
			im24HourClock=true;
		}

		if (!im24HourClock)
			return do_hour(8);
		else
			return do_hour_24(8);
	}

	/**
	 * Quarter-hour steps 0, 15, 30 and 45, with none preselected.
	 */
	public VDFArrayList start_minute() throws DSException {
		VDFArrayList list = new VDFArrayList();
		for (int i =0; i < 60; i+= 15) {
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", String.valueOf(i));
			obj.put("label", String.valueOf(i));
			obj.put("is_selected", "false");
			list.add(obj);
		}
		return list;
	}

	/**
	 * Two fixed entries, with "am" preselected and "pm" not.
	 */
	public VDFArrayList start_am_pm() throws DSException {
		VDFArrayList list = new VDFArrayList();
		VDFSimpleObject obj = new VDFSimpleObject();
		obj.put("name", "am");
		obj.put("label", "am");
		obj.put("is_selected", "true");
		list.add(obj);

		obj = new VDFSimpleObject();
		obj.put("name", "pm");
		obj.put("label", "pm");
		obj.put("is_selected", "false");
		list.add(obj);
		return list;
	}

	/**
	 * Same clock choice as start_hour, but 9 is preselected.
	 */
	public VDFArrayList end_hour() throws DSException {
		boolean im24HourClock = false;
		String clock = MessageDB.get("24_hour_clock", this.dssession.getLocale());
		if (clock != null && clock.equalsIgnoreCase("yes")) {
			im24HourClock=true;
		}

		if (!im24HourClock)
			return do_hour(9);
		else
			return do_hour_24(9);
	}

	public VDFArrayList end_minute() throws DSException {
		return this.start_minute();
	}

	public VDFArrayList end_am_pm() throws DSException {
		return this.start_am_pm();
	}

	/**
	 * Reads the "repeat" menu of the "Event" class whatever this object's class is. When a label
	 * lookup throws, the label falls back to "Event.repeat." plus the raw value.
	 */
	public VDFArrayList repeats() throws DSException {
		DSClass eventClass = this.dssession.getDSClass("Event");
		DSMenuPropDesc repeatDesc = (DSMenuPropDesc)eventClass.getPropDesc("repeat");
		String[] possibleValues = repeatDesc.getMenuItems();
		VDFArrayList list = new VDFArrayList(); 
		for (int i = 0; i < possibleValues.length; i++) {
			String label = null;
			try {
				label = eventClass.getMenuDescLabel("Event.repeat", possibleValues[i], dssession.getLocale());
			} catch (Exception e) {
				label = "Event.repeat." + possibleValues[i];
			}
			VDFSimpleObject obj = new VDFSimpleObject();
			obj.put("name", possibleValues[i]);
			obj.put("label", label);
			obj.put("is_selected", "false");
			list.add(obj);
		}
		
		return list;
	}
	/**
	 * One entry per level the session lists, flagged "default" as the string "true" or "false" by
	 * a case-insensitive match with the property's default. An empty or null list yields a single
	 * entry for the default value, flagged "true".
	 */
	public VDFArrayList getUserLevels() throws DSException {
		String[] availableLevels = this.dssession.getCreateUserLevels();
		DSMenuPropDesc levelPropDesc = (DSMenuPropDesc)this.dsclass.getPropDesc("userLevel");
		VDFArrayList levels = new VDFArrayList();
		String defaultValue = (String) levelPropDesc.getDefaultValue();
		Locale locale = this.dssession.getLocale();
		if (availableLevels != null && availableLevels.length > 0) {
			for (int i = 0; i < availableLevels.length; i++) {
				VDFSimpleObject currLevel = new VDFSimpleObject();
				currLevel.put("label",levelPropDesc.getMenuDescLabel(availableLevels[i],locale));
				currLevel.put("value",availableLevels[i]);
				currLevel.put("default",String.valueOf(availableLevels[i].equalsIgnoreCase(defaultValue)));
				levels.add(currLevel);
			}
		} else {
			VDFSimpleObject currLevel = new VDFSimpleObject();
			currLevel.put("label",levelPropDesc.getMenuDescLabel(defaultValue,locale));
			currLevel.put("value",defaultValue);
			currLevel.put("default",java.lang.Boolean.TRUE.toString());
			levels.add(currLevel);
		}
		return levels;
	}
	
	/**
	 * True whenever a sequence array exists, even an empty one; display_sequence still returns
	 * null for an empty array.
	 */
	public boolean display_sequence_enabled() throws DSException {
		DSDisplaySequence[] displaySeq = this.dsclass.getDisplaySequence();
		if (displaySeq == null) {
			return false; // nothing to do
		}
		return true;
	}

	public VDFArrayList display_sequence() throws DSWebException, DSException {
		// A null filter selects the branch below that looks each sequence name up on the class
		// directly.
		return this.display_sequence((DSPropDesc[])null);
	}

	public VDFArrayList display_sequence(Map argmap) throws DSWebException, DSException {
		DSPropDesc[] props = VDFObjectMgrImpl.getFilteredPropDescs(this.session, this.dsclass, argmap);
		return this.display_sequence(props);
	}
	
	/**
	 * Walks the display sequence, skipping link entries. With a filter, only names present in it
	 * are kept. Without one, each name is looked up on the class. Required properties not yet
	 * listed are then appended in array order. Example: sequence [title, summary], filter
	 * [summary, author(required)] gives [summary, author]. Null is returned for a null or empty
	 * sequence.
	 */
	private VDFArrayList display_sequence(DSPropDesc[] filtered) throws DSWebException, DSException {
		DSDisplaySequence[] displaySeq = this.dsclass.getDisplaySequence();
		if (displaySeq == null) {
			return null; // nothing to do
		}
		if (displaySeq.length == 0) {
			return null; // nothing to do
		}
		
		VDFArrayList filteredPropsList = new VDFArrayList();

		// go through the display sequence, and get stuff out of filtered
		for (int i = 0; i < displaySeq.length; i++) {
			// instead of copying the filtered list, lets just search it again
			if ((filtered != null) && (!displaySeq[i].isLinkType())) {
				// search through filtered for a matching name
				for (int k = 0; k < filtered.length; k++) {
					if (filtered[k].getName().equals(displaySeq[i].getName())) {
						VDFProperty prop = VDFPropertyImpl.createInstance(filtered[k], this.session);
						filteredPropsList.add(prop);
						break;
					}
				}
			} else if (!displaySeq[i].isLinkType()) {
				DSPropDesc propDesc = null;
				try {
					propDesc = this.dsclass.getPropDesc(displaySeq[i].getName());
				}
				catch (Exception e) {
					// A failing lookup surfaces as an invalid-argument error naming the sequence
					// entry.
					throw new VDFInvalidArgumentException(displaySeq[i].getName(), "None");
				}
				// One unknown name discards the whole list, not just that entry.
				if (propDesc == null) {
					return null;
				}
				VDFPropertyImpl prop = VDFPropertyImpl.createInstance(propDesc, session);
				filteredPropsList.add(prop);
			}
		}

		// now add in the required stuff that isn't in the displaySeq, but IS in the filtered list

		// override the filter, we'll need it at this point
		if (filtered == null) {
			// Without a filter, the required-property pass scans every property of the class.
			filtered = this.dsclass.getPropDescs();
		}
		for (int k = 0; k < filtered.length; k++) {
			if (filtered[k].isRequired()){
				boolean found = false;
				java.util.Iterator iter = filteredPropsList.iterator();
				VDFProperty nextVDFProperty;
				VDFIteratorObject gettingToObject;
				while (iter.hasNext()) {
					// The list's iterator yields VDFIteratorObject wrappers, so each property is
					// unwrapped before its name is compared.
					gettingToObject = (VDFIteratorObject) iter.next();
					nextVDFProperty = (VDFProperty) gettingToObject.getEnclosedObject();
					if (nextVDFProperty.name().equals(filtered[k].getName())) {
						found = true;
						break;
					}
				}
				if (!found) {
					VDFProperty prop = VDFPropertyImpl.createInstance(filtered[k], this.session);
				    filteredPropsList.add(prop);
				}
			}
		}
		return filteredPropsList;
		
	}

	/**
	 * Set in the constructor from the session locale; months() reads it.
	 */
	private java.text.DateFormatSymbols symbol;
}
