package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSLinkDesc;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.LinkChooser;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.UserChooser;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

/**
 * Request-side helper for page templates. It keeps per-instance state such as named counters, the
 * site-map buffers and a cache of link types, so one instance serves one page build.
 */
public class VDFRequestImpl extends VDFBaseProxyObject implements VDFRequest {

	private DSHandle handle;
	private VDFConfig config;
	private VDFLocale locale;
	private VDFObject object;
	// default page size when fetching possible owners or parents
	static final int DEFAULT_POSSIBLES_SIZE=100000;

	private int counter = 0;
	/**
	 * Counter values by key.
	 */
	private java.util.HashMap<String, String> counterSet = new java.util.HashMap<>();

	public String increment(java.util.Map args) {
		String key = (String)args.get("key");
		String init= (String)args.get("start");
		String value = null;

		if (key != null) {
			String stringValue = (String)counterSet.get(key);
			int intVal = 0;

			if (stringValue != null) {
			try {
				// An unparsable stored value counts from 0, so the counter restarts at 1.
				intVal = Integer.parseInt(stringValue);
			} catch (Exception e) {};
			}
			else if (init != null) {
				try {
					// "start" is used only when the key has no value yet. For example, start "5"
					// makes the first increment store "6". Without start, the first increment
					// stores "1".
					intVal = Integer.parseInt(init);
				} catch (Exception e) {};
			}
			intVal ++;
			value = Integer.toString(intVal);
			counterSet.put(key, value);
		}

		// This always returns an empty string, so calling it emits nothing. The value is read back
		// through counter.
		return "";
	}

	public String counter(java.util.Map args) {
		String key = (String)args.get("key");
		String init= (String)args.get("start");
		String value = "0";

		if (key != null) {
			String strVal = counterSet.get(key);

			if (strVal == null) {
				if (init != null) {
					value = init;
				}
				// The value read is stored, so a later increment continues from "start", or from
				// "0" if there was none.
				counterSet.put(key, value);
			}
			else {
				value = strVal;
			}
		}

		return value;
	}
	
    private String root=null;
    private int    depth = 4;
    private String dircorn=null;
    private String dot_clear=null;
    private String newString=null;
    private String langroot=null;
    private StringBuffer finalHtml=null;
    private DSLinkIterator theSiteLinkPairs = null;
    private HashSet doneThese=null;
    private long maxMemory;
    private long memFloor;
    private boolean memoryManage = true;
    private Runtime myRuntime = null;
	private int checkcount = 0;
	private String part1Image=null;
	private String part2Image=null;

    /**
     * Builds the site-map HTML as a tree of checkboxes and links. The "root" argument defaults to
     * this object's handle, and the value "Site" starts from all root objects. "depth" is read
     * from the request parameter first, then from the args, and defaults to 4. "dircorn" and
     * "dot_clear" default to images under the config path.
     */
    public String generate_site_map(java.util.Map args) throws DSWebException, DSException {
        long bootstrappingCost = System.currentTimeMillis();
        try {
	        myRuntime = Runtime.getRuntime();
	        // If either attribute is missing or is not a Long, the cast or unboxing throws. Memory
	        // checks are then switched off and the map has no memory limit.
	        maxMemory = ((Long)session.getHttpRequest().getAttribute("docushare.maxMemory")).longValue();
	        memFloor = ((Long)session.getHttpRequest().getAttribute("docushare.memFloor")).longValue();
        } catch (Exception ex) {
        	System.out.println("Failed memory management");
        	memoryManage = false;
        }
        
		// part1Image, then the object handle, then part2Image together form the per-entry Services
		// link appended at the end of each entry.
		part1Image = "<img src=\"" + config().abs_path() + "NewImage/spacer.gif\" border='0' width='16' height='16' alt=''><a href=\"" + this.session.getCommandBase() + "Services/";
		part2Image = "\" target=\"_parent\"><img border=\"0\" alt=\"" + config().getMessage("Properties", this.session.getLocale())  + "\" src=\"" + config().abs_path() + "NewImage/griffin_service.gif\"</img></a>";
        newString = config().getMessage("NewList", this.session.getLocale());
        langroot = config().abs_path() + this.session.getLocale();
            root   = (String)args.get("root");
            // A request parameter "depth" takes precedence over the args value.
            String depthString = this.session.getHttpRequest().getParameter("depth");
        if (depthString == null) {
            depthString = (String)args.get("depth");
        }
                dircorn= (String)args.get("dircorn");
                dot_clear=(String)args.get("dot_clear");

            if (root==null)  {
                root=handle();
            }
            if (depthString==null)  {
                depthString="4";
            }
            if (dircorn==null)  {
                dircorn= config().abs_path() + "images/line.gif";
            }
            if (dot_clear==null) {
                dot_clear= config().abs_path() + "images/local/dot_clear.gif";
            }
            try {
                // A non-numeric depth becomes 0 instead of failing the page.
                depth=Integer.parseInt(depthString);
            }
            catch (Exception e) {
                depth=0;
            }


            finalHtml = new StringBuffer();
            
            doneThese = new HashSet();
            ArrayList startingCollectionObjects = new ArrayList(); // for ordering start coll.
            ArrayList targetClassList = new ArrayList(); // Turn possible classes
                                                         // into simple string array
            final DSClass []classes = this.session.getDSSession().getDSClasses();
            // Bulletin and Event classes are excluded from the traversal, matched by original
            // class name.
            for (int i = 0; i < classes.length; i++) {
                if (!classes[i].getOriginalClassName().equals("Bulletin")
                    && !classes[i].getOriginalClassName().equals("Event")) {
                    targetClassList.add(classes[i].getName());
                }
            }
            final String []classNames = (String [])targetClassList.toArray(new String[targetClassList.size()]);

            DSSelectSet selectSet = new DSSelectSet(new String[]{"title",
                                                           "create_date",
                                                               "modified_date",
                                                           "space"});

            // Batch lookup of the children branches.
            // This gets the basics for getting what's under the starting folder.
            if ( root.equals("Site") ) { 
                final DSObjectIterator rootIter = this.session.getDSSession().rootObjects(selectSet);
                // The array is sized from the iterator's reported size before it is filled.
                DSHandle []rootHandles = new DSHandle[rootIter.size()];
                int next = 0;
                while (rootIter.hasNext()) {
                    final DSObject nextObj = rootIter.nextObject();
                    rootHandles[next++] = nextObj.getHandle();
                    startingCollectionObjects.add(nextObj);
                }
                // batch calculate the fringe for the 1st level
                theSiteLinkPairs = this.session.getDSSession().getDestinationsLinkPairs(rootHandles,
                                                                                        new String[]{"containment"},
                                                                                        depth,
                                                                                        classNames,
                                                                                        selectSet);
            }
            else { // start under a particular folder, not the site here...
                final DSObject startingObject=this.session.getDSSession().getObject(new DSHandle(root),selectSet);
                startingCollectionObjects.add(startingObject);
            // batch calculate the fringe for the 1st level
            
           long mark2 = System.currentTimeMillis();
                theSiteLinkPairs = this.session.getDSSession().getDestinationsLinkPairs(new DSHandle[]{ startingObject.getHandle()},
                                                                                        new String[]{"containment"},
                                                                                        depth,
                                                                                        classNames,
                                                                                        selectSet);

           }

            // Starting objects are shown in title order, the same order used for children.
            Collections.sort(startingCollectionObjects,
                             new TitleComparator(this.session.getDSSession().getLocale()));

            final Iterator iter = startingCollectionObjects.iterator();
            while (iter.hasNext()) {
                final DSObject nextRoot = (DSObject)iter.next();
                subtree(nextRoot, "");
            }
            finalHtml.append("<input type=\"hidden\" name=\"total_cbx\" value=\"");
            // checkcount is raised once per entry, so after n entries it equals n and the hidden
            // field holds the last checkbox index. For example, three entries give cbx0, cbx1 and
            // cbx2 and a total_cbx of 2. With no entries it is -1.
            finalHtml.append(checkcount - 1);
            finalHtml.append("\"/>");
            return finalHtml.toString();
    }

    /**
     * Appends one node and, for collections, its sorted children. Each level adds dot_clear to the
     * prefix, so indentation grows with depth.
     */
    private void subtree(DSObject nextRoot, String prefix) throws DSException, DSWebException {
            long mark3=System.currentTimeMillis();
    		if (memoryManage) {
				// Available memory is the configured maximum minus the heap in use. For example, a
				// maximum of 512MB with 300MB total and 100MB free leaves 512 - 200 = 312MB.
				long memoryAvailable = maxMemory - (myRuntime.totalMemory() - myRuntime.freeMemory());
				if (memoryAvailable < memFloor) {
        			System.out.println("Site Map: Could not get complete site map -- memory low = " + memoryAvailable + "!!!");
					// Returning here drops this node and everything under it, so the map is cut
					// short rather than failing. Nothing for this node has been appended yet.
					return;
				}
            }
		    finalHtml.append(prefix);
            finalHtml.append(dircorn);
        // An object reachable through several parents is listed again each time but expanded only
        // the first time. This keeps shared subtrees from repeating and stops cycles from
        // recursing forever.
        if (doneThese.contains(nextRoot.getHandle())) {
            entry(nextRoot, true);
            return;
        }
        entry(nextRoot, false);
        doneThese.add(nextRoot.getHandle());
        if (nextRoot.isTypeOf("Collection")) {

            // this list holds the unsorted children first and the sorted ones after sorting
            ArrayList childList = new ArrayList();
            // The one batch of link pairs covers the whole fetched fringe. Each collection scans
            // all of it and keeps only the pairs whose source handle is this collection.
            while (theSiteLinkPairs.hasNext())  {
                final DSLinkItem nextObject = (DSLinkItem)theSiteLinkPairs.nextObject();
                if (nextObject.getHandle().equals(nextRoot.getHandle())) {
                    childList.add( nextObject.getLinkedObject());
                }
            }
            // The reset must happen before recursing, so each child's own scan starts from the
            // first pair. Without it, later collections would find the iterator exhausted and show
            // no children.
            theSiteLinkPairs.reset();
            finalHtml.append("<span class=\"branch\">");
            Collections.sort(childList, new TitleComparator(this.session.getDSSession().getLocale()));
            final Iterator iter = childList.iterator();
            while (iter.hasNext()) {
                final DSObject nextChild = (DSObject)iter.next();
                subtree(nextChild, prefix + dot_clear);
            }
            finalHtml.append("</span>");
        }
    }

    private void entry(DSObject nextObject) throws DSException, DSWebException {
        entry(nextObject, false);
    }

    /**
     * Writes one row: a checkbox with a hidden handle field, an icon, a title link, an optional
     * new marker and the Services link. Collections not yet expanded get a clickable trigger
     * instead of an icon link.
     */
    private void entry(DSObject nextObject, boolean doneThis) throws DSException, DSWebException {
        VDFObject vdfObject = (VDFObject)this.session.getVDFObject(nextObject);

	finalHtml.append("<input type=\"checkbox\" name=\"cbx");
	    finalHtml.append(checkcount);
	    finalHtml.append("\" value=\"selected\"/><input type=\"hidden\" name=\"cbx");
	    // The first append uses the current value and this one post-increments it. The checkbox
	    // and its hidden _obj field therefore share one index.
	    finalHtml.append(checkcount++);
	    finalHtml.append("_obj\" value=\"");
	    finalHtml.append(vdfObject.handle());
	finalHtml.append("\"/>&#160;&#160;"); // nbsp's
        if (nextObject.isTypeOf("Collection") && !doneThis) {
	   finalHtml.append("<span class=\"trigger\" onClick=\"showBranch(this.nextSibling,'");
	   finalHtml.append(vdfObject.handle());
	   finalHtml.append("');swapFolder(this.firstChild)\">");
	   finalHtml.append("<img border=\"0\" src=\"");
		finalHtml.append(config().abs_path());
		finalHtml.append("images/closed.gif");
		finalHtml.append("\" alt=\"");
	    finalHtml.append(vdfObject.view_classname());
		finalHtml.append("\" title=\"");
	    finalHtml.append(vdfObject.view_classname());
		finalHtml.append("\"></img>");
        }
        else {
		finalHtml.append("<a href=\"");
		finalHtml.append(vdfObject.get_url());
		finalHtml.append("\" ><img border=\"0\" src=\"");
		finalHtml.append(config().abs_path());
		finalHtml.append("images/");
		finalHtml.append(vdfObject.icon());
		finalHtml.append("\" alt=\"");
	    finalHtml.append(vdfObject.view_classname());
		finalHtml.append("\" title=\"");
	    finalHtml.append(vdfObject.view_classname());
		finalHtml.append("\"></img></a>");
        }

		finalHtml.append("&#160;&#160;<a href=\"");
		finalHtml.append(vdfObject.get_url());
		finalHtml.append("\">");
		finalHtml.append(vdfObject.getTitle());
	        finalHtml.append("</a>");
        if (vdfObject.is_new()) {
	    finalHtml.append("<img border=\"0\" src=\"");
	    finalHtml.append(langroot);
	    finalHtml.append("/images/new.gif\" alt=\"");
	    finalHtml.append(newString);
	    finalHtml.append("\" title=\"");
	    finalHtml.append(newString);
	    finalHtml.append("\"></img>");
        }
        finalHtml.append(part1Image);
        finalHtml.append(vdfObject.handle());
        finalHtml.append(part2Image);
        finalHtml.append("<br/>");
        // This closes the trigger span opened above, which exists only for collections shown
        // expanded for the first time.
        if ( nextObject.isTypeOf("Collection") && !doneThis) {
            finalHtml.append("</span>");
        }
    }


    public class TitleComparator implements java.util.Comparator {
        private java.text.Collator collator;

    	TitleComparator(java.util.Locale locale) {
    	    collator=java.text.Collator.getInstance(locale);
    	}

        public int compare(Object o1, Object o2) {
            final DSObject e1=(DSObject)o1;
            final DSObject e2=(DSObject)o2;
            try {
                int answer= collator.compare(e1.getTitle(),e2.getTitle());
                if (answer != 0) return answer;
                // tie breaker here...
                return collator.compare(e1.getHandle().toString(), // unique handles
                                        e2.getHandle().toString());
            }
            catch (Exception e) {
                // Any failure reading a title or handle makes the pair compare equal, so the sort
                // does not abort.
                return 0; // treat unreadable titles or handles as equal
            }
        }
    };
	/**
	 * Returns access policy information.
	 * <P>
	 * @return Access policy information
	 */
	public String getAccessPolicy() throws DSException {
		StringBuffer buf = new StringBuffer();
		String access = null;
		String policy = null;

		access = config().site_access();
		policy = getAccessPolicy(access);
		if (policy != null) {
			buf.append(config().getMessage("site_access", this.session.getLocale()));
			buf.append(" ");
			buf.append(policy);
			buf.append("<br/>");
		}

		access = config().registry_access();
		policy = getAccessPolicy(access);
		if (policy != null) {
			buf.append(config().getMessage("registry_access", this.session.getLocale()));
			buf.append(" ");
			buf.append(policy);
			buf.append("<br/>");
		}

		access = config().account_authority();
		policy = getAccessPolicy(access);
		if (policy != null) {
			buf.append(config().getMessage("account_access", this.session.getLocale()));
			buf.append(" ");
			buf.append(policy);
			buf.append("<br/>");
		}

		access = config().group_authority();
		policy = getAccessPolicy(access);
		if (policy != null) {
			buf.append(config().getMessage("group_access", this.session.getLocale()));
			buf.append(" ");
			buf.append(policy);
			buf.append("<br/>");
		}

		// Every policy was guest or unreadable, so nothing is shown.
		if (buf.length() == 0) {
		    return "";
		}
		return buf.toString();
	}

	private String getAccessPolicy(String access) throws DSException {
		String thePolicy = null;
		try {
			// A guest policy gives null and its line is omitted. A null access value throws, is
			// caught, and also gives null.
			if (access.equals("guest")) {
				return thePolicy;
			}
			else if (access.equals("user")) {
				thePolicy = config().getMessage("specific_user", this.session.getLocale());
			}
			else if (access.equals("admin")) {
				thePolicy = config().getMessage("administrator", this.session.getLocale());
			}
			else {
				thePolicy = config().getMessage("unknown_policy", this.session.getLocale());
			}
		}
		catch (Exception e) {
		}

		return thePolicy;
	}

    /** Returns true if the current locale for this session is "en".
     * @return true if the current locale is english.
	 */
    public boolean isEnglishLocale() {
        // This compares only the language code "en", so any English region counts.
        return Locale.ENGLISH.toString().equals(this.session.getLocale().getLanguage());
    }

    /** Looks up the class of the object the handle points to; always returns true.
     * @param argmap holds the handle under "handle"
	 */
    public boolean isHandle(Map argmap) throws DSWebException {
        final String handle = Utils.getStringArg(argmap, "handle");

        final String objClassName = getDSObjectClassName(canonicalizeHandleString(handle));
        if (objClassName != null) {
            return true;
        }
        return true;
    }

    /** Returns the class name of the object the handle points to.
	 */
	private String getDSObjectClassName (final String handleString) {
		return this.session.getDSObjectClassName(new DSHandle(canonicalizeHandleString(handleString)));
	}

	private String canonicalizeHandleString (final String handleString) {
		if (handleString == null) {
			return null;
		}
		// handle may include branches - need to strip out
		final int slashIndex = handleString.indexOf("/");
		if (slashIndex != -1) {
			// Everything from the first slash on is dropped. For example, "abc/def" becomes "abc".
			return handleString.substring(0, slashIndex);
		}
		return handleString;
	}

    public boolean enableThumbnail() throws DSException {
    	return config().enable_thumbnail();
    }

    public boolean enableHtmlview() throws DSException {
    	return config().enable_htmlview();
    }

    /**
     * DISPATCHER for list_possible_owner2, which calls possible_owner2
     * with argmap.
     *
     * @param argmap date from DSAPI. e.g. "user_to_delete", "operation".
     * @Exception DSWebException for Webforms exception.
     * @Exception DSException for DocuShare exception.
     * @return VDFArrayList
     */
    public VDFArrayList list_possible_owner2(Map argmap)
	throws DSWebException, DSException {
	return possible_owner2(argmap);
    }

    /**
     * The job of this routine is to return the possibleList in VDFArrayList.
     *
     * 1) "Single" (default) gets the possible owners of the current object.
     * 2) "Multi" and "MultiDoingUserDelete" get them for several objects.
     *
     * @param argmap date from DSAPI. e.g. "user_to_delete", "operation".
     * @return possible list or empty list in VDFArray
     * @Exception DSWebException for Webforms exception.
     * @Exception DSException for DocuShare exception.
     */
    public VDFArrayList possible_owner2(Map argmap)
	throws DSWebException, DSException {
	// preparing to get possible owner
	final int offset = getIntegerArgument("offset", argmap, 0);
	final int size = getIntegerArgument("size", argmap, DEFAULT_POSSIBLES_SIZE);
	String operation = (String)argmap.get("operation");
	if (null == operation) {
	    operation = "Single"; // set to default case
	}
	
	final String user_to_delete = (String)argmap.get("user_to_delete");
	
	final UserChooser dataset = getUserChooser(operation, user_to_delete);
	return (VDFArrayList)dataset.createPossibleList(this.session, offset, size);
    }

    /**
     * get UserChooser for the possible owners.
     *
     * This routine creates UserChooser if it has not exists in SessionManager.
     * if there exists, this returns the UserChooser already exists,
     * unless the request is associated with an object and the existing
     * one belongs to a different object; then a new UserChooser is created.
     *
     * @param operation "Multi", "MultiDoingUserDelete", or otherwise the Single case.
     * @return dataset UserChooser to get possible owner.
     */
    protected UserChooser getUserChooser(String operation, String user_to_delete)
	throws DSWebException, DSException {
	SessionDataManager dataMgr = SessionDataManager.getInstance();
	String key = UserChooser.createKey();
	String id  = this.session.getId();
	DSSession dssession = this.session.getDSSession();
	// try to get the "dataset" from dataMgr if already exist.
	UserChooser dataset = (UserChooser)dataMgr.get(id, key);
	if (dataset != null) {
	    // case of "exists"
	    if (associatedWithObject()) {
		// One chooser is cached per session. It is replaced when the page's current object differs
		// from the one it was built for.
		if ( !dataset.currentObjectEqual(this.object().dsObject()) ) {
		    // This means the currntObject and the dataset associated are
		    // different, invalidate the dataset and fall into not exist.
		    dataMgr.remove(id, key);
		    dataset = null;
		}
	    }
	}
	
	if (dataset == null) {
	    // case of "NOT exists"
	    
	    if ("Multi".equalsIgnoreCase(operation)) {
		dataset = new UserChooser(dssession, false, "multi");
		dataset.setWhoCanDo(dssession, this.session.getWebRequest().getId());
	    }
	    else if ("MultiDoingUserDelete".equalsIgnoreCase(operation)) {
		
		dataset = new UserChooser(dssession, false, "multidoinguserdelete");
		
	    }
	    else {	
		dataset = new UserChooser(this.object().dsObject(), false, null);
		dataset.setWhoCanDo(dssession, this.object().dsObject().getDSClass());
	    }
	    
	    if ((user_to_delete != null) && (user_to_delete.length() > 0)) {
		DSObject deleteUser = dssession.getObject(this.handle, new DSSelectSet( new String[] {"userLevel", "space"}));
		dataset.setWhoCanDo(dssession, deleteUser);
	    }

	    // put the current view object to UserChooser if necessary.
	    if ( associatedWithObject() ) {
		dataset.setCurrentObject(this.object().dsObject());
	    }

	    // add the new created UserChooser into dataMgr.
	    dataMgr.put(id, key, dataset);
	}

	return dataset;
    }

    /**
     * Returns the valid value as integer.
     *
     * This method gets the number as string from Map, and returns it as int.
     * if the number is not exists, returns defaultValue.
     * if the number is illegal(not parceable as int), throws exception.
     *
     * @param name name of valueobject to check
     * @param argmap contains the DSAPI arguments.
     * @param defaultValue default int value for argmap do not have key valiable name.
     * @return int value.
     * @exception VDFInvalidArgumentException
     */
    protected int getIntegerArgument(String name, Map argmap, int defaultValue)
	throws VDFInvalidArgumentException {
	String valueStr = (String)argmap.get(name);
	if (valueStr != null) {
	    try {
		// A present but non-numeric value is an error rather than falling back to the default.
		return Integer.parseInt(valueStr);
	    }
	    catch (NumberFormatException e) {
		// number format exception
		throw new VDFInvalidArgumentException(name, valueStr);
	    }
	}
			
	return defaultValue;
    }

    /**
     * Delegates to LinkChooser#getPossiblesSort.
     *
     */
    public String getParentsSort(Map argmap)
	throws DSWebException, DSException {
	String operation = (String)argmap.get("operation");
	if (operation == null) {
	    operation = "Single"; // set to default case
	}

	// With no "link" argument, the sort uses "membership", whereas the list methods below use
	// getParentLinkType().
	LinkChooser dataset = null;
	if (argmap.get("link") != null) {
	    dataset = getLinkChooser((String)argmap.get("link"), operation);
	}
	else {
	    dataset = getLinkChooser("membership", operation);
	}
	return dataset.getPossiblesSort();
    }

    /**
     * @param argmap parameter from DSAPI.
     * "link" selects the link type; the parent link type is used without it.
     *
     * @return VDFArrayList contains possible parents
     */
    public VDFArrayList possible_parents2(Map argmap)
	throws DSWebException, DSException {
	// preparing to get possible parents
	final int offset = getIntegerArgument("offset", argmap, 0);
	final int size = getIntegerArgument("size", argmap, DEFAULT_POSSIBLES_SIZE);
	String operation = (String)argmap.get("operation");
	if (null == operation) {
	    operation = "Single"; // set to default case
	}
	LinkChooser dataset3 = null;
	if (argmap.get("link") != null) {
	    dataset3 = getLinkChooser((String)argmap.get("link"), operation);
	}
	else {
	    dataset3 = getLinkChooser(getParentLinkType(), operation);
	}
	return (VDFArrayList)dataset3.createPossibleList(this.session, offset, size);
    }

    /**
     * @param argmap parameter from DSAPI.
     * "link" selects the link type; the parent link type is used without it.
     *
     * @return VDFArrayList contains parents
     */
    public VDFArrayList parents2(Map argmap)
	throws DSWebException, DSException {
	// preparing to get parents
	final int offset = getIntegerArgument("offset", argmap, 0);
	final int size = getIntegerArgument("size", argmap, DEFAULT_POSSIBLES_SIZE);
	// Unlike the methods above, a missing operation is passed on as null.
	String operation = (String)argmap.get("operation");
	LinkChooser dataset4 = null;
	if (argmap.get("link") != null) {
	    dataset4 = getLinkChooser((String)argmap.get("link"), operation);
	}
	else {
	    dataset4 = getLinkChooser(getParentLinkType(), operation);
	}
	return (VDFArrayList)dataset4.createSelectedList(this.session, offset, size);
    }

    /**
     * returns the original parents list.
     * @param argmap parameter from DSAPI, with "operation" and optionally "link".
     *
     * @return VDFArrayList the original parents list
     */
    public VDFArrayList original_parents(Map argmap)
	throws DSWebException, DSException {
	// preparing to get original parents
	final int offset = getIntegerArgument("offset", argmap, 0);
	final int size = getIntegerArgument("size", argmap, DEFAULT_POSSIBLES_SIZE);
	final String operation = (String)argmap.get("operation");
	LinkChooser dataset5 = null;
	if (argmap.get("link") != null) {
	    dataset5 = getLinkChooser((String)argmap.get("link"), operation);
	}
	else {
	    dataset5 = getLinkChooser(getParentLinkType(), operation);
	}
	return (VDFArrayList)dataset5.createOriginalList(this.session, offset, size);
    }

    /* Cache for containment link types... */
    String commaSeparatedLinkTypes = null;
	
    public String get_containment_link_type(java.util.Map args)
                           throws DSException,
                                  DSWebException {
        
        // See if we have already figured this out...
        if (commaSeparatedLinkTypes != null) {
            // The answer is cached per instance after the first call, so a later call with a
            // different operation gets the same string.
            return commaSeparatedLinkTypes;
        }
        
        String operation = (String)args.get("operation");
        if (operation == null) {
            operation = "Single"; // set to default case
        }
        String []links = null;
        final DSSession dssession = this.session.getDSSession();
        if (operation.equals("Multi")) {
                final HandleDataSet handleDataSet =
                    (HandleDataSet)SessionDataManager.getInstance().get(this.session.getId(),
                                                                        HandleDataSet.createKey());
                // In Multi mode the handles come from the HandleDataSet stored in the session
                // data.
                final List handleList = handleDataSet.getHandles();
                final DSHandle []handles = (DSHandle [])handleList.toArray(new DSHandle[handleList.size()]);
                links = dssession.getContainerDestinationLinkTypes(handles);
            }
            else {
                links = dssession.getContainerDestinationLinkTypes(new DSHandle[]{this.handle});
            }
        if (links!=null && (links.length) >0) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < links.length; i++) {
                final DSLinkDesc linkDesc = dssession.getLinkDesc(links[i]);
                // Read-only link types are left out. If all of them are read-only, the cached
                // answer is an empty string rather than the default.
                if (!linkDesc.isReadOnly()) {
                    if (buf.length() > 0) {
                        buf.append(",");
                    }
                    buf.append(links[i]);
                }
            }
            commaSeparatedLinkTypes = buf.toString(); // cache this answer
        }
        else {
            // Used only when no container link types come back at all.
            commaSeparatedLinkTypes = "containment,workspace"; // DEFAULT
        }

        return commaSeparatedLinkTypes;
    }

    /**
     * @param linkType the link link_type.
     * @exception DSWebException .
     * @return LinkChooser the dataset to set containment
     * @see LinkChooser
     */
    protected LinkChooser getLinkChooser(String linkType) throws DSWebException, DSException {
	return getLinkChooser(linkType, "Single");
    }

}
