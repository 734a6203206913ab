/*
 * Builds paged listings of a repository object's children for page templates, together with the
 * HTML range selector used to move between pages. getChildren resolves page size, offset, sort
 * key, order, view format and legal types from the request map. Missing values fall back to values
 * remembered in the VDFSession per object and application, then to collection or user defaults,
 * and the settled values are stored back. It then builds sort specs with getSort and a select set
 * with createDSCompoundSelectSet, fetches one page and the total count, and marks favorites.
 * Finally it writes the range selector and an isPagingNeeded flag back into the map.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectLinkCountInfo;
import com.cymelia.docushare.DSSelectLinkInfo;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSSortSpec;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.PropertyFileFactory;
import jp.co.beltelio.docushare.amber.VDFNoSuchVariableException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebPropComparator;
import jp.co.beltelio.docushare.amber.config.DSConfig;

public class VDFPagingUtility {
	/**
	 * Shared logger under the package name; doRangeSelection and getChildren write to it only
	 * after checking that trace or debug output is enabled.
	 */
	public static DSLogger mLogger =
		DSLogger.getInstance("jp.co.beltelio.docushare.amber");
	/**
	 * Wrapper session that holds the remembered paging values, the locale and the login user; set
	 * once by the constructor.
	 */
	private VDFSession session;
	/**
	 * Underlying DSSession taken from the wrapper at construction and used for class, link and
	 * container lookups.
	 */
	private DSSession dssession;
	
	public static final String PAGED_SESSION_DATA = "paged_session_data";
	public static final String ASCENDING = "ascending";
	public static final String DESCENDING = "descending";
	public static final String DEFAULT_ORDER = "ascending";
	
	/**
	 * Tokens accepted in the comma-separated legal_types argument; getChildren expands each one
	 * into the legal child classes whose class name or original class name is Collection or
	 * Document.
	 */
	public static final String ALL_COLLECTION_TYPES = "AllCollectionTypes";
	public static final String ALL_DOCUMENT_TYPES = "AllDocumentTypes";

	public VDFPagingUtility(VDFSession session)
	{
		this.session = session;
		dssession = session.getDSSession();
	}
	/**
	 * returns String rep of a range selection html widget with a show all option
	 * @param currentOffset offset into set being returned
	 * @param pageSize display limit
	 * @param totalValues size of returned set
	 * @return String of html rep of form option select element
	 */
	public String rangeSelectionWithShowAll(int currentOffset, int pageSize, int totalValues)
	throws DSWebException, DSException {
		// With an empty field the select is named pageRange and its onchange handler clicks the
		// element named goRangeButton.
		return doRangeSelection(currentOffset, pageSize, totalValues, true, "");
	}
	public String rangeSelectionWithShowAll(int currentOffset, int pageSize, int totalValues, String field)
	throws DSWebException, DSException {
		return doRangeSelection(currentOffset, pageSize, totalValues, true, field);
	}
	public String rangeSelection(int currentOffset, int pageSize, int totalValues)
	throws DSWebException, DSException {
		return doRangeSelection(currentOffset, pageSize, totalValues, false, "");
	}
	public String rangeSelection(int currentOffset, int pageSize, int totalValues, String field)
	throws DSWebException, DSException {
		return doRangeSelection(currentOffset, pageSize, totalValues, false, field);
	}

	/**
	 * Emits one option per page, valued with the zero-based first index and labelled with the
	 * localized x_to_y_of_n message. The option whose start equals currentOffset is preselected,
	 * so an offset that is not a page start preselects nothing. With addShowAll, a showAll entry
	 * is added only when there is more than one page, and a refresh entry is always added.
	 */
	private String doRangeSelection(
		int currentOffset, int pageSize, int totalValues, boolean addShowAll, String field)
	throws DSWebException, DSException
	{
		if(totalValues == 0)
		{
			// there are no options to select, return empty string
			return ""; 
		}
		// With a page size of zero, totalValues / pageSize would be infinite and the loop would
		// run Integer.MAX_VALUE times; a negative size would give no pages. Either case is logged
		// with a stack trace at trace level and replaced by 10.
		if(pageSize < 1)
		{
			if (mLogger.isTraceEnabled()) {
				mLogger.trace("VDFPagingUtility.doRangeSelection pageSize=" + pageSize
				+ ". Please report this error.", new RuntimeException("here"));
			}
			pageSize = 10;
		}
		
		StringBuffer buf = new StringBuffer();
		DSConfig dsconfig = jp.co.beltelio.docushare.amber.ConfigManager.getInstance().getDSConfig();
		Locale locale = session.getLocale();
		String showAll = dsconfig.getMessage("showAll",locale);
		String refresh = dsconfig.getMessage("button.refresh",locale);
		// The page count is the ceiling of total over page size: 25 values with a page size of 10
		// give 2.5, rounded up to 3 pages.
		double current = (double)totalValues / (double) pageSize;
		double currentCeil = Math.ceil(current);
		int maxPages = (int)currentCeil;
		// The field value is inserted twice with different escaping: HTML-escaped in the name
		// attribute, and Unicode-escaped inside the quoted script string that looks up the
		// matching goRangeButton element.
		String selectStart = String.format("<select size='1' name='pageRange%s' onchange='this.form.elements[\"goRangeButton%s\"].click()'>",
			escapeAttribute(field), escapeScriptString(field));
		buf.append(selectStart);
		String totalString = Integer.toString(totalValues);
		String toString;
		// For 25 values and a page size of 10 this yields options valued 0, 10 and 20, labelled
		// with 1 to 10, 11 to 20 and 21 to 25 of 25.
		for(int i = 0; i < maxPages; i++){
			int from = i * pageSize;
			int to = from + pageSize;
			// The last page is clipped to the total, so its label never runs past totalValues.
			if(to > totalValues)
			{
				to = totalValues;
			}
			toString = Integer.toString(to);
			buf.append("<option value='");
			buf.append(from);
			buf.append("'");
			if(from == currentOffset)
			{
				buf.append(" selected='selected'");
			}
			buf.append(">");
			// The option value stays zero-based while the label shows a one-based start.
			from++;
			String fromString = Integer.toString(from);
			String rangeLabel = dsconfig.getMessage("x_to_y_of_n", new Object[]{fromString, toString, totalString}, locale);
			buf.append(rangeLabel);
			buf.append("</option>");
		}
		if(addShowAll)
		{
			if(maxPages > 1)
			{
				buf.append("<option value='showAll'>");
				buf.append(showAll);
				buf.append("</option>");
			}
			buf.append("<option value='refresh'>");
			buf.append(refresh);
			buf.append("</option>");
		}
		buf.append("</select>");
		return buf.toString();
	} // end doRangeSelection

	/**
	 * Replaces the five characters that are special in HTML attribute values with entities, so the
	 * field cannot close the single-quoted name attribute; null becomes an empty string.
	 */
	private static String escapeAttribute(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeScriptString(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * return paged total value
	 */
	public String pageTotal(Map args) {
		// Returns the raw string, or null when the key is absent; a value of another type fails
		// the cast with ClassCastException, as in the two accessors below.
		String pTotal = (String)args.get("total");
		return pTotal;
	}

	/**
	 * return paged default page size value
	 */
	public String pageSize(Map args) {
		String pSize = (String)args.get("page_size");
		return pSize;
	} 

	/**
	 * return paged offset value
	 */
	public String pageOffset(Map args) {
		String pOffset = (String)args.get("offset");
		return pOffset;
	} 

	/**
	 * check args for "offset", "total", and "page_size", and return true if it is the last page
	 * @param args the same name-value pairs from a whersi file
	 * @return true if on last page
	 */
	public boolean isLastPage (Map args) {
		String pageTotal	= (String)args.get("total");
		String offsetStr	= (String)args.get("offset");
		String countStr		= (String)args.get("page_size");
		String application	= (String)args.get("application");
		String container	= (String)args.get("container");
		int offset 			= 0;
		int count 			= 0;
		int total 			= 0;

		// A missing or empty offset or page_size counts as 0; non-numeric text throws
		// NumberFormatException.
		if (offsetStr != null && offsetStr.length() > 0)
			offset	= Integer.parseInt(offsetStr);
		if (countStr != null && countStr.length() > 0)
			count	= Integer.parseInt(countStr);

		// Page size is resolved in order: an explicit positive page_size, then the value
		// remembered for the container and application, then the home-page increment for portlet
		// applications or the login user's page size otherwise. Whenever one of those last lookups
		// throws, 10 is used.
		if (count <= 0)		
		{
			if (application != null && application.length() > 0 && container != null && container.length() > 0) {
				// The -1 default, returned when nothing is stored, keeps count non-positive so the
				// next fallback runs.
				count = session.getPagingValue_int(container, application, "page_size", -1);
			}

			if (count <= 0) {
				if (application != null && application.indexOf("portlet") != -1) {
					DSConfig dsConfig = jp.co.beltelio.docushare.amber.ConfigManager.getInstance().getDSConfig();
					try {
						count = dsConfig.getMyHomePageIncrement(dssession); 
					} catch (Exception e) {
						count = 10;
					}
				}
				else {
					try {
						count = session.loginUser().pageSize(); // login user default value
					} catch (Exception e)	{
						count = 10;
					}
				}
			}
		}

		int pageSize = count;

		// The resolved size is remembered, so later requests for the same container and
		// application reuse it.
		if (application != null && application.length() > 0 && container != null && container.length() > 0) session.setPagingValue_int(container, application, "page_size", pageSize);

		// A missing total stays 0, which makes every offset count as the last page.
		if(pageTotal != null && pageTotal.length() > 0) total = Integer.parseInt(pageTotal);
		return isLastPage(offset, pageSize, total);
	}

	/**
	 * checks for first < last and return true if it is the last page
	 */
	public boolean isLastPage(int offset, int pageSize, int total) {
		// It is the last page once the page start plus the size reaches the total. Offset 20, size
		// 10 and total 25 give 30, which is not below 25, so true; offset 10 gives 20 and false.
		if (offset+pageSize < total) {
			return false;
		}
		return true;
	}

	/**
	 * wrapper method to get paged children for any DSObject
	 * uses the whersi and value name every page load: 
	 * xml_query (filter), default order, sort, current order, offset, page_size, total_length
	 * @param args the whersi vars or paged data as a Map interface
	 * @param dsObject the DSObject for which to get the paged children
	 */
	public VDFArrayList getChildren(Map args, DSObject dsObject)
		throws DSWebException, DSException
		{
 		// Every argument is optional; each missing one is filled below from stored paging values
 		// or from defaults.
 		String pageOffset		= (String)args.get("offset");
		String sizeStr			= (String)args.get("page_size");
		String pageSort			= (String)args.get("sort");
		String sortOrder		= (String)args.get("order");
		String legalTypes		= (String)args.get("legal_types");
		String application		= (String)args.get("application");
		String field			= (String)args.get("field");
		
		//
		// get the container handle 
		//
		String container = dsObject.getHandle().toString();

		//
		// make sure no null values when calling trim()
		//
		if(field == null)
			field = "";
		
		//
		// for special case when using JavaScript - it sets the value to "null"
		//
		if(field.trim().equals("null"))
			field = "";

		// check the xml filter, init values
		init_session (dsObject.toString(), application);

		// get page_size and check to see if user input value or default value
		int size = 0;
		// init_session has run before any stored value is read, so whatever it removes for an
		// object with a stored xml_query filter is not read back here.
		if (sizeStr != null && sizeStr.length() > 0)
			size = Integer.parseInt(sizeStr);

		// Same fallback chain as isLastPage(Map), except that the stored value is keyed by this
		// object's handle string and only a non-empty application is required.
		if (size <= 0) {
			if (application != null && application.length() > 0) {
				size = session.getPagingValue_int(container, application, "page_size", -1);
			}

			if (size <= 0) {
				if (application != null && application.indexOf("portlet") != -1) {
					DSConfig dsConfig = jp.co.beltelio.docushare.amber.ConfigManager.getInstance().getDSConfig();
					try {
						size = dsConfig.getMyHomePageIncrement(dssession);
					} catch (Exception e) {
						size = 10;
					}
				}
				else {
					try {
						size = session.loginUser().pageSize(); // login user default value
					} catch (Exception e) {
						size = 10;
					}
				}
			}
		}

		int pageSize = size;

		// store the page size value of container
		if (application != null && application.length() > 0) session.setPagingValue_int(container, application, "page_size", pageSize);

		// get sort key and order, falling back to stored paging values
		if(pageSort == null || pageSort.length() == 0) {
			

			// The stored sort is consulted only for non-null, non-portlet applications; after that
			// the chain tries the collection's own sort order, then Title.
			if (application != null && application.indexOf("portlet") == -1) 
				pageSort = (String) session.getPagingValue(dsObject.toString(), application, "sort", "");

			if (pageSort == null || pageSort.length() == 0) {
				// get collection's sort order
				if (dsObject.isTypeOf("Collection")) {
					pageSort = ((DSCollection)dsObject).getSortOrder();
				}

				if (pageSort == null || pageSort.length() == 0)
					pageSort = "Title";
			}
		}

		if(sortOrder == null || sortOrder.length() == 0) {
			

			if (application != null && application.indexOf("portlet") == -1) 
				sortOrder = (String) session.getPagingValue(dsObject.toString(), application, "order", "");

			if (sortOrder == null || sortOrder.length() == 0) {
				// A date sort defaults to newest first; every other key defaults to ascending.
				if (pageSort.equalsIgnoreCase("date"))
					sortOrder = DESCENDING;
				else
					sortOrder = ASCENDING;
			}
		}
		

		// Sort and order are stored under the object's string form, which is a different key from
		// the handle string used for page_size.
		if (application != null && application.indexOf("portlet") == -1) {
			session.setPagingValue(dsObject.toString(), application, "sort", pageSort);
			session.setPagingValue(dsObject.toString(), application, "order", sortOrder);
		}

		// The view format is resolved only for collections. A stored value wins; otherwise the
		// collection's format is mapped to view_image, view_email or view_list and remembered.
		// Unlike sort and order, it is read and stored for portlets too.
		if (dsObject.isTypeOf("Collection")) {
				/*
			* get the view format
			*/
				String viewFormat = (String) session.getPagingValue(dsObject.toString(), application, "view", "");
				if(viewFormat == null || viewFormat.length() == 0)
				{
					viewFormat = ((DSCollection)dsObject).getViewFormat();

				if("Images".equals(viewFormat)){
						viewFormat = "view_image";
					}
				else if("Email".equals(viewFormat)){
						viewFormat = "view_email";
					}
					else{
						viewFormat = "view_list";
					}
					// sets the view format to paged value
					session.setPagingValue(dsObject.toString(), application, "view", viewFormat);
				}
		}

		if (legalTypes == null || legalTypes.length() == 0) {
			legalTypes = "All";
		}

		// The offset accepts an integer or a decimal string: 20.0 fails parseInt, and the Float
		// fallback truncates it to 20. Null or other text gives 0.
		int offset;
		try {
			offset = Integer.parseInt(pageOffset);
		} catch (Exception e) {
			try {
				offset = new Float(pageOffset).intValue();
			} catch (Exception e1) {
				offset = 0;
			}
		}

		String [] legalClassNames = null;
		
		//This is where we handle special legalTypes values
		//such as "AllCollectionTypes" and/or "AllDocumentTypes"
		if (!legalTypes.equalsIgnoreCase("All"))
		{
			// Splits on commas with any surrounding spaces, so "AllDocumentTypes, Collection"
			// gives two tokens; the set drops a class that appears both expanded and by name. When
			// legal_types is All, legalClassNames stays null for both the count and the page
			// query.
			List<String> types = Arrays.asList(legalTypes.split("\\s*,\\s*"));
			Set<String> requestedClassTypes = new HashSet<String>();
			VDFObject vdfObj = session.getVDFObject(dsObject);
			for(String type: types)
			{
				if(ALL_COLLECTION_TYPES.equals(type))
				{
					requestedClassTypes.addAll(getClonesOfType(vdfObj, "Collection"));
				}
				else if(ALL_DOCUMENT_TYPES.equals(type))
				{
					requestedClassTypes.addAll(getClonesOfType(vdfObj, "Document"));
				}
				else
					requestedClassTypes.add(type);
			}
			legalClassNames = requestedClassTypes.toArray(new String[(requestedClassTypes.size())]);
		}
		
		DSSortSpec [] sortSpec = getSort(pageSort, sortOrder, dssession);		

		VDFArrayList childrenList = new VDFArrayList();

		PropertyFileFactory factory = PropertyFileFactory.getInstance();
		String selectSetFileName = (String) args.get("select_set");
		String[] selectSetPropNames = null;
		// A DSSelectSet is always created below, so the default property list in
		// createDSCompoundSelectSet is not substituted even when select_set is absent.
		if (selectSetFileName != null){
			selectSetPropNames = factory.getPropNames(selectSetFileName);
		}

		String linkString = (String) args.get("links");
		String[] linkTypesArray = null;
		// links is split the same way; when it is absent, the select set carries no link or count
		// information.
		if (linkString != null) {
			linkTypesArray = linkString.split("\\s*,\\s*");
		}

        //
        // Get the container link type of the object's class.
        // If none is defined, fall back to workspace or containment.
        //
		String containerTypes[] = dsObject.getSession().getContainerSourceLinkTypes(dsObject.getHandle().getClassName(), 1);
		String containerLinkType = null;
		// Only Workspace and Collection have a fallback link type; for other classes without
		// container source link types, containerLinkType stays null.
		if(((containerTypes == null) || (containerTypes.length == 0 ))){
				if(dsObject.getHandle().getClassName().equals("Workspace")){
					containerLinkType = "workspace";
				} else if (dsObject.getHandle().getClassName().equals("Collection")){
					containerLinkType = "containment";
				}
		}
		else {
			containerLinkType = containerTypes[0];
		}

		DSCompoundSelectSet ss = createDSCompoundSelectSet(new DSSelectSet(selectSetPropNames), linkTypesArray);

		// The total is counted over the same link type and class filter as the page query,
		// independently of offset and page size.
		int count = dsObject.getDestinationCount(new String[]{containerLinkType}, legalClassNames);
		// check to see if login principal has any favorites
		int numFavs = this.session.getLoginPrincipal().getDestinationCount("favorite", 1);
		Set<String> favSet = new HashSet<String>();
		// Favorites are loaded as handle strings only when there are between 1 and 1000 of them;
		// with more, no child is marked as a favorite.
		if (numFavs <= 1000 && numFavs > 0) {
			DSObjectIterator favs =
				this.session.getLoginPrincipal().getDestinations(
					new String[] { "favorite" },
					1,
					new DSSelectSet("title"));
			while (favs.hasNext()) {
				favSet.add(favs.nextObject().getHandle().toString());
			}
		}
		// The zero-based offset, as used in the range selector options, is passed here plus one.
		DSObjectIterator theChildren = dsObject.getDestinationsPaged(new String[]{containerLinkType}, offset+1, pageSize, sortSpec, legalClassNames, ss);

		while (theChildren.hasNext()) {
			DSObject nextChild = theChildren.nextObject();
			VDFObject vdfObj = session.getVDFObject(nextChild);
			// mark children that are favorites of the login principal
			if (favSet.contains(nextChild.getHandle().toString())) {
				vdfObj.setIsFavorite();
			}

			childrenList.add(vdfObj);
		}

		String total = Integer.toString(count);
		if (mLogger.isDebugEnabled()){
			mLogger.debug("Total = "+total+", offset = "+offset+", page_size = "+pageSize+", application = "+application);		
		}

		// Portlets keep the total as a plain session value keyed by application name plus "total";
		// other applications store it as a paging value for this object.
		if (application != null && application.indexOf("portlet") != -1) {
			session.set_value(application+"total", total); // set portlet paged data
		}
		else {
			session.setPagingValue_int(dsObject.toString(), application ,"total", Integer.parseInt(total));  // set paged total value
		}
		

		// add the offset select box as a variable
		String rangeSelector = null;
		// Portlets get a selector without the show-all and refresh entries.
		if (application != null && application.indexOf("portlet") != -1) {
			rangeSelector = rangeSelection(offset, pageSize, count, field);
		}
		else {
			rangeSelector = rangeSelectionWithShowAll(offset, pageSize,count, field);
		}
		// Results are written back into args, so the caller's map must accept put.
		args.put("pagedChildrenRangeSelector", rangeSelector);

		// tells whether the children span more than one page
		Boolean isPagingNeeded = new Boolean(false);
        // Paging is needed only when the count exceeds one page: 10 children with a page size of
        // 10 give false.
        if(count > pageSize){
			isPagingNeeded = true;
        }
 		args.put("isPagingNeeded", isPagingNeeded);

		return childrenList;
	}
	
	/**
	 * Collects the names of the object's legal child classes whose name or original class name
	 * equals typeOf, so classes derived from Collection or Document also count. An entry naming a
	 * class the session does not know aborts with VDFNoSuchVariableException.
	 */
	private Set<String> getClonesOfType(VDFObject vobj, String typeOf) throws DSException, VDFNoSuchVariableException {
		Set<String> resultClassTypes = new HashSet<String>();
		VDFArrayList classList = vobj.legal_children();   
		for(Iterator iter = classList.iterator() ; iter.hasNext() ;) {
			VDFIteratorObject gettingToObject = (VDFIteratorObject)iter.next();
			VDFSimpleObject ent = (VDFSimpleObject)gettingToObject.getEnclosedObject();
			String className = (String) ent.get("name");
			DSClass theClass = session.getDSSession().getDSClass(className);
			if (theClass == null) {
				throw new VDFNoSuchVariableException("DSClass");
			}
			if(theClass.getName().equals(typeOf) || theClass.getOriginalClassName().equals(typeOf))
			{
				resultClassTypes.add(className);
			}
		}
		return resultClassTypes;
	}


	/**
	 * When an xml_query filter is stored for this object and application, removes the
	 * application's paged data; getChildren therefore calls it before reading any stored value.
	 */
	private void init_session(String handle, String application){ 
		Object xml = session.getPagingValue(handle, application, "xml_query", null); // check xml filter 
		if(xml != null)
			{
				session.removePagedData(application);
			}
	} // END init_session


	/**
	 * Maps a sort key to one or two sort specs. Direction 1 is used only when order equals
	 * "descending" exactly, otherwise 0. The session parameter shadows the VDFSession field.
	 */
	private DSSortSpec [] getSort(String key, String order, DSSession session) throws DSWebException{
		DSSortSpec sortSpecs [] = null;
		int iorder = DESCENDING.equals(order) ? 1 : 0;

		// try and be as complete as possible with respect to current implemented sort keys
		if (key != null){
			// base cases
			if (key.equalsIgnoreCase("title"))	
				sortSpecs = new DSSortSpec[]{new DSSortSpec("Object.title", iorder)};
			else if (key.equalsIgnoreCase("date"))	{
				sortSpecs = new DSSortSpec[]{new DSSortSpec("Object.modified_date", iorder)};
			}
			else if (key.equals("DateAscending"))	{
				// DateAscending and TitleReversed are matched case-sensitively and fix their
				// direction regardless of order; TypeAndDate likewise always sorts dates with
				// direction 1 after the class name.
				sortSpecs = new DSSortSpec[]{new DSSortSpec("Object.modified_date", 0)};
			}
			// Special order by clauses
			else if (key.equalsIgnoreCase( "TypeAndDate" ))
			{
				sortSpecs = new DSSortSpec[]	{	new DSSortSpec("classname"),
					new DSSortSpec("Object.modified_date", 1)};
			}
			else if (key.equalsIgnoreCase( "TypeAndTitle" ))
			{
				sortSpecs = new DSSortSpec[]	{	new DSSortSpec("classname"),
					new DSSortSpec("Object.title", iorder)};
			}
			else if (key.equalsIgnoreCase( "TypeAndSize" ))
			{
				sortSpecs = new DSSortSpec[]	{	new DSSortSpec("classname"),
					new DSSortSpec("Document.size", iorder)};
			}
			else if (key.equals("TitleReversed"))	
			{
				sortSpecs = new DSSortSpec[]{new DSSortSpec("Object.title", 1)};
			}
			// special exception for folder space
			else if (key.equalsIgnoreCase("owner")) {
				sortSpecs = new DSSortSpec[]{new DSSortSpec("owner", iorder)};
			}
			//assume real property name. Check it.
			else{
				// Any other key must have the form Class.property; for example, Document.size
				// splits into class Document and property size. It is used only when that class
				// and property exist. Keys without a dot, unknown names or a DSException fall
				// through to the Object.title default.
				try
				{
					String theClassName = null;
					String shortPropName=null;
					// strip off class name if specified
					int dotIndex = key.indexOf( '.' );
					if(dotIndex > -1)
					{
						theClassName = key.substring(0, key.indexOf("."));
						shortPropName = key.substring(key.indexOf(".")+1);	
						DSClass theClass = session.getDSClass( theClassName );

						if(theClass != null)
						{
							DSPropDesc propDesc = theClass.getPropDesc( shortPropName );
							if(propDesc!=null)
							{
								sortSpecs = new DSSortSpec[]{new DSSortSpec(key, iorder)};
							}
						}
					}
				}
				catch ( DSException e)
				{
					// that is not a sort option we offer. Fall through and use default.
				}
			}
		}

		// default sorting in worst case
		if (sortSpecs == null)
			sortSpecs = new DSSortSpec[]{new DSSortSpec("Object.title", iorder)};

			return sortSpecs;
	} // end getSort

	/*******************************************************************************************
	 ** Create the select set used in DSObjectIterator						  **
	 ******************************************************************************************
	 * 
	 */
	public DSCompoundSelectSet createDSCompoundSelectSet(	DSSelectSet propNamesSet,
															String [] linkTypes
														) throws DSWebException, DSException
	{
		// A null property set is replaced by the default list from getSelectSet; null linkTypes
		// yields a select set without link or count information.
		DSCompoundSelectSet compoundSelectSet = null;
		if ( propNamesSet == null ) propNamesSet = getSelectSet();
		if ( linkTypes != null ) {
			//handle special get all counts and add it to link count info
			DSSelectLinkCountInfo linkCountInfo[] = null;
			// Both link infos built below fetch their linked objects with this fixed set of user
			// and object properties.
			DSCompoundSelectSet userCompoundSelect = new DSCompoundSelectSet( 	new DSSelectSet(new String[] {"username", "first_name", "last_login", "title", "original_file_name", "isInteract", "isModerated", "space"}),
																				false,
																				false,
																				false,
																				null, null);
			Set destLinkTypeSet = new HashSet(); //Set destination link info
			Set srcLinkTypeSet = new HashSet(); //Set source link info
			for ( int i = 0; i < linkTypes.length; i++) {

				// size always installs the full count list from getCountLink, replacing an earlier
				// ownedCount. ownedCount sets only an owner count, and only when nothing is set
				// yet. So with both tokens, in either order, the full list wins.
				if ( linkTypes[i].equals("size")) {
					linkCountInfo = getCountLink();
				}
				else if ( linkTypes[i].equals("ownedCount"))
				{
					if(linkCountInfo == null)
					{
						linkCountInfo = new DSSelectLinkCountInfo[] {new DSSelectLinkCountInfo("owner", true, false)};
					}
				}

				else if ( linkTypes[i].equals("owner")) {
					// Request names are translated to link names: owner, locked_by (as lockedBy)
					// and recipients (as subscriber) go to the destination side, while publisher
					// (as subscription) and membership go to the source side.
					destLinkTypeSet.add("owner");
				}
				else if ( linkTypes[i].equals("locked_by")) {
					destLinkTypeSet.add("lockedBy");
				}
				// publisher => subscriptions
				else if ( linkTypes[i].equals("publisher")) {
					srcLinkTypeSet.add("subscription");
				}
				// subscribers for calendar
				else if(linkTypes[i].equals("recipients")){
					destLinkTypeSet.add("subscriber");
				}
				// add membership to select set
				else if(linkTypes[i].equals("membership")){
					srcLinkTypeSet.add("membership");
				}
				// get all the collection links via their container
				else if(linkTypes[i].equals("appearsIn")){
					// appearsIn adds every container link type the session reports to the source
					// side.
					String [] containLinkTypes = dssession.getContainerLinkTypes(1);
					for( int j=0; (containLinkTypes != null) && j  < containLinkTypes.length; j++){
						srcLinkTypeSet.add(containLinkTypes[j]);
					}
				}

				// any other known link name is used as a destination link
				else{
					// A name that is not a link descriptor known to the session is dropped
					// silently.
					if(dssession.containsLinkDesc((linkTypes[i]))){
						destLinkTypeSet.add(linkTypes[i]);
					}
				}
			}
			DSSelectLinkInfo sourceLink = null;
			DSSelectLinkInfo destinationLink = null;

			// Each direction gets a link info only when at least one name landed in its set; the
			// HashSets remove repeated names.
			if( srcLinkTypeSet.size() > 0)
			{
				String [] types = (String [])srcLinkTypeSet.toArray(new String[srcLinkTypeSet.size()]);
				sourceLink = new DSSelectLinkInfo(types, false, userCompoundSelect);
			}
			if( destLinkTypeSet.size() > 0)
			{
				String [] types = (String [])destLinkTypeSet.toArray(new String[destLinkTypeSet.size()]);
				destinationLink = new DSSelectLinkInfo(types, 1, userCompoundSelect);
			}

			compoundSelectSet = new DSCompoundSelectSet(	propNamesSet,
															true,
															false,
															false,
															null,
														linkCountInfo);
		if(sourceLink != null)
			{
				compoundSelectSet.addLinkInfo(sourceLink);
			}
			if(destinationLink != null)
			{
				compoundSelectSet.addLinkInfo(destinationLink);
			}
		}
		else
		{
			compoundSelectSet = new DSCompoundSelectSet(	propNamesSet,
															true,
															false,
															false,
															null, null);
		}

		return compoundSelectSet;
	}

	/**
	 * Builds a fresh array of eight count requests on every call, one per child or comment link
	 * kind; event appears twice, with differing first flags.
	 */
	private DSSelectLinkCountInfo[] getCountLink() throws DSWebException, DSException
	{
		DSSelectLinkCountInfo[] linkCountInfo = null;
		DSSelectLinkCountInfo collectionChildCount = new DSSelectLinkCountInfo("containment", false, false);
		DSSelectLinkCountInfo calendarChildCount = new DSSelectLinkCountInfo("event", false, false);
		DSSelectLinkCountInfo eventParentCount = new DSSelectLinkCountInfo("event", true, false);
		DSSelectLinkCountInfo wikiChildCount = new DSSelectLinkCountInfo("wikiPage", false, false);
		DSSelectLinkCountInfo weblogChildCount = new DSSelectLinkCountInfo("weblog", false, false);
		DSSelectLinkCountInfo bbChildCount = new DSSelectLinkCountInfo("bulletin", false, false);
		DSSelectLinkCountInfo workspaceChildCount = new DSSelectLinkCountInfo("workspace", false, false);
		DSSelectLinkCountInfo commentCount = new DSSelectLinkCountInfo("annotation", false, false);

		linkCountInfo = new DSSelectLinkCountInfo[] {collectionChildCount,  calendarChildCount, eventParentCount, bbChildCount,
													 wikiChildCount, weblogChildCount, workspaceChildCount, commentCount};
		return linkCountInfo;
	}

	/**
	 * Default property list used when no select set is given; a new DSSelectSet is built on each
	 * call.
	 */
	private DSSelectSet getSelectSet()
	{
		String [] selectSet = {"default_scale", "add_as_draft", "sort_order", "view_format",
							"add_as_draft", "author", "canAddVersions",
							"content_type",
							"highest_version_used",
							"isInteract", "isPlaceholder", "max_versions", "original_file_name", "size", //DocDiff Conditional Display
							"cc", "contentType", "from", "originally_encrypted", "originally_signed", "size", "subject", "to", //MailMessage version properties
							"create_date", "isRecord", "isRoot", "modified_date", "readyForDeclare",
							"rm_instance_handle", "routing_template_id",
							"title", "url", "displayInNewWindow", "first_name", "last_name", "username", "iconFilename", "userLevel",
							"space"};
		return new DSSelectSet(selectSet);
	}
	/**
	 * Date sorts by modified_date with direction 1 and DateAscending with 0, both matched
	 * case-sensitively, unlike in getSort. Any other name compares that property with a collator
	 * for the session locale, and null returns the default comparator for that locale.
	 */
	public Comparator getComparatorByProp(String sortOrder) throws DSException
	{
		if (sortOrder != null)
		{
			if (sortOrder.equals("Date"))
			{
				return (new WebPropComparator("modified_date", 1));
			}
			else if (sortOrder.equals("DateAscending"))
			{
				return (new WebPropComparator("modified_date", 0));
			}
			else
			{
				return (new WebPropComparator(sortOrder, Collator.getInstance(session.getLocale())));
			}
		}
		else
		{
			return WebPropComparator.getDefaultInstance(session.getLocale());
		}
	}
}
