package jp.co.beltelio.docushare.amber.object;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.content.ContentStorePartitionInfo;
import com.cymelia.docushare.content.ContentStoreStats;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.property.DSPropDesc;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.FileFactory;
import jp.co.beltelio.docushare.amber.ThemeFactory;
import jp.co.beltelio.docushare.amber.object.attribute.VDFPropertyImpl;
import jp.co.beltelio.docushare.amber.portlet.XmlUtil;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class VDFRequestImpl extends VDFBaseProxyObject implements VDFRequest
{

    private DSHandle handle;
    private VDFConfig config;

    private VDFDirectory directory;

    private VDFObject object;

    String externalServerName = null;
    Map externalSessionMap = null;
    VDFSpace space = null;
    
    public String contentStoreStats() throws DSException {
		String contentStoreStats = MessageDB.get("contentStoreStats", session.getLocale());
		String contentStoreNumberOfContentFetches = MessageDB.get("contentStoreNumberOfContentFetches", session.getLocale());
		String contentStoreNumberBytesFetched = MessageDB.get("contentStoreNumberBytesFetched", session.getLocale());
		String contentStoreAverageSize = MessageDB.get("contentStoreAverageSize", session.getLocale());
		String contentStoreNumberOfContentSaves = MessageDB.get("contentStoreNumberOfContentSaves", session.getLocale());
		String contentStoreNumerOfBytesSaved = MessageDB.get("contentStoreNumerOfBytesSaved", session.getLocale());
		String contentStoreTotalTimeSpentSavingBytesMS = MessageDB.get("contentStoreTotalTimeSpentSavingBytesMS", session.getLocale());
		String contentStoreAverageBytesPerSecond = MessageDB.get("contentStoreAverageBytesPerSecond", session.getLocale());
		String contentStorePartitions = MessageDB.get("contentStorePartitions", session.getLocale());
		String contentStoreRepoID = MessageDB.get("contentStoreRepoID", session.getLocale());
		String contentStorePath = MessageDB.get("contentStorePath", session.getLocale());
		String contentStoreConfiguredLimit = MessageDB.get("contentStoreConfiguredLimit", session.getLocale());
		String contentStoreRemainingUsableSpace = MessageDB.get("contentStoreRemainingUsableSpace", session.getLocale());
		String contentStoreTotalSpace = MessageDB.get("contentStoreTotalSpace", session.getLocale());
		MessageDB.get("contentStoreAvailableSpace", session.getLocale());
		String contentStorePercentFull = MessageDB.get("contentStorePercentFull", session.getLocale());
		String contentStoreAccessible = MessageDB.get("contentStoreAccessible", session.getLocale());
		String contentStoreBucketUpgradeEnabled = MessageDB.get("contentStoreBucketUpgradeEnabled", session.getLocale());
		String contentStoreBucketUpgradeCompleted = MessageDB.get("contentStoreBucketUpgradeCompleted", session.getLocale());
		String contentStorePartitionUpgradeCompleted = MessageDB.get("contentStorePartitionUpgradeCompleted", session.getLocale());
		String contentStorePartitionUpgradeLastBucket = MessageDB.get("contentStorePartitionUpgradeLastBucket", session.getLocale());
		String contentStoreYes = MessageDB.get("contentStoreYes", session.getLocale());
		String contentStoreNo = MessageDB.get("contentStoreNo", session.getLocale());
		
		// Statistics come from the client implementation class, so the session must be a
		// DSSessionImpl or the cast fails.
		ContentStoreStats contentStats = ((DSSessionImpl)session.getDSSession()).getContentStoreStats();
		boolean showBucketUpgradeStatus = true;
		boolean showPartitionUpgradeDetails = true;
		StringBuffer html = new StringBuffer("<html><body>");
		html.append("<table border='1'> <caption><em>"+contentStoreStats+"</em></caption>");
		html.append("<tr><td>"+contentStoreNumberOfContentFetches+"</td><td>"+contentStats.getNumberOfContentFetches()+"</td></tr>");
		html.append("<tr><td>"+contentStoreNumberBytesFetched+"</td><td>"+contentStats.getTotalBytesFetched()+"</td></tr>");
		html.append("<tr><td>"+contentStoreAverageSize+"</td><td>"+contentStats.getAverageFetchedContentSize()+"</td></tr>");
		html.append("<tr><td>"+contentStoreNumberOfContentSaves+"</td><td>"+contentStats.getNumberOfContentSaves()+"</td></tr>");
		html.append("<tr><td>"+contentStoreNumerOfBytesSaved+"</td><td>"+contentStats.getNumberOfBytesSaved()+"</td></tr>");
		html.append("<tr><td>"+contentStoreTotalTimeSpentSavingBytesMS+"</td><td>"+contentStats.getTotalTimeSpentSavingBytesMS()+"</td></tr>");
		html.append("<tr><td>"+contentStoreAverageBytesPerSecond+"</td><td>"+contentStats.getAverageBytesPerSecondToStore()+"</td></tr>");
		html.append("<tr><td>"+contentStoreBucketUpgradeEnabled+"</td><td>"+(contentStats.getEnableStorageUpgrade() ? contentStoreYes : contentStoreNo)+"</td></tr>");
		html.append("<tr><td>"+contentStoreBucketUpgradeCompleted+"</td><td>"+(contentStats.getStorageUpgradeFinished() ? contentStoreYes : contentStoreNo)+"</td></tr>");
		html.append("</table>");

		html.append("<table border='1'> <caption><em>"+contentStorePartitions+"</em></caption>");
		html.append("<tr><th>"+contentStoreRepoID+"</th><th>"+contentStorePath+"</th><th>"+contentStoreConfiguredLimit
				+"</th><th>"+contentStoreRemainingUsableSpace+"</th><th>"+contentStoreTotalSpace
				+"</th><th>"+contentStorePercentFull
				+"</th><th>"+contentStoreAccessible
				+"</th><th>"+contentStorePartitionUpgradeCompleted
				+"</th><th>"+contentStorePartitionUpgradeLastBucket
				+"</th></tr>");
		List<ContentStorePartitionInfo> partitionInfo = contentStats.getPartitionInfo();
		for (ContentStorePartitionInfo nextInfo : partitionInfo) {
			html.append("<tr>");
			if (nextInfo.getPartitionGUID() == null) {
				html.append("<td></td>");
			} else {
				// The current partition is marked with a trailing asterisk after its GUID.
				html.append("<td>"+nextInfo.getPartitionGUID()+
						(nextInfo.getPartitionGUID().equals(contentStats.getCurrentParititionGUID()) ? "*" : "")+
						"</td>");
			}
			html.append("<td>"+nextInfo.getPartitionPath()+"</td>");
			html.append("<td>"+nextInfo.getConfiguredLimit()+" "+nextInfo.getConfiguredLimitUnits()+"</td>");
			html.append("<td>"+nextInfo.getUsableSpace());
			html.append("<td>"+nextInfo.getTotalSpace());
			html.append("<td>"+nextInfo.getPercentFull()+"</td>");
			html.append("<td>"+(nextInfo.isPartitionAccessible() ? contentStoreYes : contentStoreNo)+"</td>");
			html.append("<td>"+(nextInfo.getUpgradeFinished() ? contentStoreYes : contentStoreNo)+"</td>");
			// The next upgrade bucket is shown as b plus three zero-padded digits, e.g. 7 becomes
			// b007.
			html.append("<td>"+String.format("b%03d", new Integer(nextInfo.getNextUpgradeBucket()))+"</td>");
			html.append("</tr>");
		}
		html.append("</table></body></html>");
		return html.toString();
    }

    public VDFArrayList imageStoreDisplayProps(Map argmap) throws DSException, DSWebException
    {
    	return imageStoreProps(argmap, 0);
    }

    public boolean class_in_image_store_file(Map<String, ?> argmap) throws DSException, DSWebException
    {
        String page = (String) argmap.get("page");
        String handle = (String) argmap.get("handle");
        String filename = (String) argmap.get("filename");
        DSHandle dshandle = new DSHandle(handle);
        String classname = dshandle.getClassName();
        if (classname == null) {
        	// The class comes from the handle first, then the stored search class, then the
        	// current class, and at last defaults to Document.
        	classname = (String)session.get_value("search_classname", classname());
        }
        if (classname == null) {
        	classname = classname();
        }
        if (classname == null || classname.length() == 0) {
        	classname = "Document";
        }
        FileFactory factory = FileFactory.getInstance();
        Document imageStoreDocument = factory.getXmlDocument(filename, session.getDSSession().getLocale());

        // Page and class names come from the request, so both go through xpathLiteral; plain
        // concatenation would break the expression once a name holds a quote.
        String xpath = "/image_store/pages/page[@name=" + xpathLiteral(page) + "]/classes/class[@name=" + xpathLiteral(classname) + "]";

        Element thisElement;
        XmlUtil util = new XmlUtil();
        thisElement = util.selectSingleNode(imageStoreDocument, xpath);

        // True only when the file lists the class under the given page.
        if (thisElement != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public VDFArrayList imageStoreViewEditProps(Map argmap) throws DSException, DSWebException
    {
    	return imageStoreProps(argmap, 1);
    }

    /**
     * Builds an XPath string literal for any value. With no single quote the value is wrapped in
     * single quotes; with no double quote it is wrapped in double quotes; with both, it is split
     * on single quotes and rebuilt with concat(), e.g. a'b"c becomes concat('a', "'", 'b"c'). A
     * null value becomes the text "null".
     */
    private static String xpathLiteral(String value) {
        String s = String.valueOf(value);
        if (s.indexOf('\'') < 0) {
            return "'" + s + "'";
        }
        if (s.indexOf('"') < 0) {
            return "\"" + s + "\"";
        }
        StringBuilder sb = new StringBuilder("concat(");
        // The limit of -1 keeps trailing empty pieces, so a value ending in a single quote still
        // gets its last quote back.
        String[] parts = s.split("'", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(", \"'\", ");
            }
            sb.append('\'').append(parts[i]).append('\'');
        }
        sb.append(')');
        return sb.toString();
    }
    
    /**
     * Created lazily in imageStoreProps and kept for the life of this request object.
     */
    private HashMap imageStorePropMap = null;
    
    /**
     * Reads the properties listed for the page and class in the image store file.
     * Type 1 gives editable property instances of the current object, any other
     * type gives display descriptions. Results are cached by page and class name.
     *
     * @param argmap
     * @return VDFArrayList
     * @throws DSException
     */
    private VDFArrayList imageStoreProps(Map argmap, int type) throws DSException, DSWebException { 
       if (imageStorePropMap == null) imageStorePropMap = new HashMap();
       DSSession dssession = session.getDSSession();
       VDFArrayList props = null;
       String page = (String) argmap.get("page");
       String classname = (String) argmap.get("classname");
       String handle = (String) argmap.get("handle");
       if (classname == null && handle != null) {
      	 DSHandle h = new DSHandle(handle);
      	 classname = h.getClassName();
       }
       if (classname == null) {
      	 classname = (String)session.get_value("search_classname", classname());
       }
       if (classname == null) {
          classname = classname();
       }
       if (classname == null || classname.length() == 0)
          classname = "Document";
       String filename = (String) argmap.get("filename");
       if(filename == null || filename.length() == 0)
          filename = "ImageStore";
       // The cache key is page and class name joined with no separator, so different pairs can
       // collide ("ab"+"c" and "a"+"bc"). The key holds neither type nor filename, so the first
       // call for a pair decides what later calls get, whatever type or file they ask for.
       props = (VDFArrayList) imageStorePropMap.get(page + classname);
       if (props != null) { 
          return props;
       }
       
       props = new VDFArrayList();

       // An external server's session is used only when one is registered under
       // externalServerName; otherwise the local session stays in use.
       if (externalServerName != null) { // use external session
          dssession = (DSSession) externalSessionMap.get(externalServerName);
          if (dssession == null) {
        	 dssession = session.getDSSession();
          }
       }
       DSClass thisClass = dssession.getDSClass(classname);
       if (thisClass == null) {
           throw new DSWebInvalidPropertyException(classname);
       }

       FileFactory factory = FileFactory.getInstance();
       Document imageStoreDocument = factory.getXmlDocument(filename, dssession.getLocale());
       XmlUtil util = new XmlUtil();
       // The file factory can return an error document in place of the image store; its message is
       // turned into a not_found_file error before any property lookup.
       String xpath = "/error/message";
       Element e = util.selectSingleNode(imageStoreDocument, xpath);
       if (e != null) {
          String message = util.getTextContent(e, ".");
          throw new DSWebInfoException ("not_found_file", message);
       }

       // Unlike the test in class_in_image_store_file, this path starts with //, so a pages
       // element anywhere in the document matches.
       xpath = "//pages/page[@name=" + xpathLiteral(page) + "]/classes/class[@name=" + xpathLiteral(classname) + "]/properties/property/@name";
       List propsList = util.selectNodes(imageStoreDocument, xpath);
       Locale locale = dssession.getLocale();
       for (Iterator j = propsList.iterator(); j.hasNext(); ) {
          Object nextObject = j.next();
          if (nextObject instanceof Attribute) {
             Attribute attr = (Attribute)nextObject;
             String value = attr.getValue();
             DSPropDesc propDesc;
             // A failed lookup is treated the same as a missing descriptor, so both end in
             // invalid_property naming the class and property.
             try {
            	 propDesc =  thisClass.getPropDesc(value);
             } catch (DSException ex) {
            	propDesc = null;
             }
             if (propDesc == null) {
               throw new DSWebInfoException ("invalid_property", thisClass.getName(), value);
             }
             // Read-only properties are left out only for the document_editor page; other pages
             // still list them if visible.
             if ("document_editor".equals(page) && propDesc.isReadOnly()){
            	 continue;
             }
             if(!propDesc.isVisible()){
                continue;
             }
             // Type 1 reads values from the current object, so callers with that type need
             // object() set; other types use only the class descriptor.
             if(type == 1) {
                 getISViewEditProp(propDesc, props);
              }else{
                  getISDisplayProp(propDesc, props, locale);
              }
          }
       }
       imageStorePropMap.put(page + classname, props);
       return props;
    }
    
    private void getISViewEditProp(DSPropDesc propDesc, VDFArrayList props) throws DSException, DSWebException {
    	String prop_name = propDesc.getName();
		Object prop_value = object().dsObject().get(prop_name);
		props.add(VDFPropertyImpl.createInstance(propDesc, prop_value, session));
    }
    
    private void getISDisplayProp(DSPropDesc propDesc, VDFArrayList props, Locale locale) throws DSException, DSWebException {
    	VDFSimpleObject obj = new VDFSimpleObject();
        String longName = propDesc.getFullName();
        String name = propDesc.getName();
        String label = name;
        try {
           label = propDesc.getPropLabel(locale);
        } catch (DSException e) {
           // error code 27: no label defined, keep the name
           if (e.getErrorCode() != 27) {
             throw e;
           }
        }
        int type = propDesc.getType();
        obj.put("name", name);
        obj.put("long_name", longName);
        obj.put("label", label);
        obj.put("type", type);
        props.add(obj);        
    }
    
    public boolean canDo(Map argmap) throws DSException, DSWebException
    {
    	String feature = (String)argmap.get("feature");
    	String handle = (String)argmap.get("handle");
    	// Only permissions are checked, so the object is fetched without properties.
    	DSSelectSet sset = DSSelectSet.NO_PROPERTIES;
        boolean canDo = true;
        if(handle != null){
           DSHandle objectHandle = new DSHandle(handle);
           DSObject dsObject = session.getDSObject(objectHandle, sset);
           // The server answers with a string, and only the exact value "yes" counts as allowed.
           canDo = session.getDSSession().canDo(feature,dsObject).equals("yes");
        } else {
           canDo = session.getDSSession().canDo(feature).equals("yes");
        }

        return canDo;
    }
    
    public String canDoWithReturn(Map argmap) throws DSException, DSWebException
    {
    	String feature = (String)argmap.get("feature");
    	String handle = (String)argmap.get("handle");
    	DSSelectSet sset = DSSelectSet.NO_PROPERTIES;
        String canDo = null;
        if(handle != null){
           DSHandle objectHandle = new DSHandle(handle);
           DSObject dsObject = session.getDSObject(objectHandle, sset);
           canDo = session.getDSSession().canDo(feature,dsObject);
        } else {
           canDo = session.getDSSession().canDo(feature);
        }

        return canDo;
    }
    
    public boolean canDoSearchClass(Map argmap) throws DSException, DSWebException
    {
    	String classToCheck = (String)argmap.get("class");
    	
    	DSLoginPrincipal loginPrincipal = session.getLoginPrincipal();
		// Users above minimum and anonymous level see class set 3; the rest see set 1.
		DSClass[] classes =
			(!loginPrincipal.isUserLevel("minimum") &&
			 !loginPrincipal.isUserLevel("anonymous")) ?
					session.getDSSession().getDSClasses(3) :
					session.getDSSession().getDSClasses(1);
    	
        for (int i = 0; i < classes.length; i++) {
        	if (classes[i].getName().equals(classToCheck)) {
        		// User and Group are searchable only with registry access, even when the class is
        		// listed.
        		if ("User".equals(classToCheck)) {
        			return directory().has_registry_access();
        		} else if ("Group".equals(classToCheck)) {
        			return directory().has_registry_access();
        		} else {
        			return true;
        		}
        	}
        }
        
        return false;
    }
    
    public boolean canDoViewEnabled(Map argmap) throws DSException {
        String classToCheck = (String)argmap.get("class");
        DSClass[] enabledClasses = session.getDSSession().getDSClasses(1);
        for (int i = 0; i < enabledClasses.length; i++) {
        	// Compared on the original class name, so a renamed class still matches its base name.
        	if (enabledClasses[i].getOriginalClassName().equals(classToCheck)) {
        		return true;
        	}
        }
        
        return false;
    }
    
    public String setNoCache() throws DSException, DSWebException
    {
    	session.setNoCache();
    	return "";
    }
    
    public String paging_value(Map argmap) throws DSException, DSWebException {
        String application = (String) argmap.get("appl");
        String containerHandle = (String)argmap.get("container");
        String name = (String) argmap.get("name");
        String defaultValue = (String) argmap.get("value");
        String value =  (String)session.getPagingValue(containerHandle, application, name, defaultValue);
        return value;
     }
    
    public String site_paging_value(Map argmap) throws DSException, DSWebException {
        String application = (String) argmap.get("appl");
        String name = (String) argmap.get("name");
        String defaultValue = (String) argmap.get("value");
        String value =  (String)session.getSiteSpecificPagingValue(application, name, defaultValue);
        return value;
     }

	public void set_paging_value(Map argmap) throws DSException,
			DSWebException {
		String application = (String) argmap.get("appl");
        String containerHandle = (String)argmap.get("container");
        String name = (String)argmap.get("name");
        String value = (String)argmap.get("value");
        session.setPagingValue(containerHandle, application, name, value);		
	}
	
	public boolean want_checkbox(Map argmap)
			throws DSWebException, DSException {
		boolean ret = false;
		String application = (String) argmap.get("appl");
        String containerHandle = (String)argmap.get("container");
        String handle = (String)argmap.get("handle");
        ArrayList boxList = (ArrayList) session.getPagingValue(containerHandle, application, "check_boxes", null);
   		// The stored list holds DSHandle objects, so the handle string is wrapped before
   		// contains(); a null handle string goes straight to the DSHandle constructor.
   		if (boxList != null && boxList.contains(new DSHandle(handle))) {
   			ret = true;
   		}
        return ret;
    }
	
	public String get_bookmark() throws DSWebException, DSException {
    	String bookmark = session.getWebRequest().getBookmark();
		return bookmark;
    }
    
    public boolean isDSHandle (Map argmap) {
		String handleStr = (String)argmap.get("handle");
		if (handleStr == null) {
			return false;
		}
		try {
			DSHandle handle = new DSHandle(handleStr);
			String className = handle.getClassName();
			DSClass dsclass = session.getDSSession().getDSClass(className);
			if (dsclass == null) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
    }
    
    public boolean within_space () {
		try {
			String space = session.getDSSession().getSpace();
			if (space == null) return false;
			return true;
		} catch (Exception e) {
			return false;
		}
    }
    
    public boolean same_space (Map args) {
		String a = session.getDSSession().getSpace();
		String b = (String)args.get("space");
		// Two nulls count as the same space, meaning both outside any space.
		return  a == null ? b == null : a.equals(b);
    }
    
    public String space_name () {
		String a = session.getDSSession().getSpace();
		// Callers are expected to test within_space first; outside a space this throws.
		if (a == null) throw new java.lang.RuntimeException("Not in space; call :within_space");
		return a;
    }
    
	public String space_title() throws DSException {
		String a = session.getDSSession().getSpaceTitle();
		if (a == null) a = space_name();
		return a;
	}
	
	public String space_title_truncated() throws DSException {
		return space_title_truncated(new HashMap());
	}
	
	public String space_title_truncated( Map argmap) throws DSException {
		String limitStr = (String) argmap.get("limit");
    	if (limitStr == null) {
    		limitStr = "50";
    	}
    	// The limit defaults to 50 and is not range checked; a non-numeric value throws
    	// NumberFormatException.
    	int limit = java.lang.Integer.parseInt(limitStr);
		String a = session.getDSSession().getSpaceTitle();
		if (a == null) a = space_name();
		// Escaping happens before truncation, so the limit counts escaped characters and the cut
		// can fall inside an escape sequence.
		String title = AmberUtility.xss_safe_value(session.getDSSession(), a);
		if (title.length() <= limit) return title;
		// A title 60 characters long with limit 50 becomes its first 50 characters plus "...".
		title = title.substring(0, limit) + "...";
		return title;
	}
	
	public boolean has_spaces() throws DSException {
		boolean hasSpaces = session.getDSSession().getServer().hasSpaces();
		return hasSpaces;
	}
	
	public String space_handle() throws DSException {
		String spaceName = space_name();
		DSHandle spaceHandle = session.getDSSession().lookupSpace(spaceName);
		return spaceHandle.toString();
	}
	
	public boolean space_member() throws DSException {
		// lookupSpace returning null is read as the user not being a member of the current space.
		DSHandle spaceHandle = session.getDSSession().lookupSpace(space_name());
		return  spaceHandle != null;
	}
	
    public String theme_name() throws DSException, DSWebException {
    	// The theme name is worked out once and cached on this object for later calls.
    	if (themeName != null) {
    		return themeName;
    	}
    	// User theme.
    	themeName = user_obj().theme_name();
    	// An empty user theme means none is set, so the space theme is tried next.
    	if (!"".equals(themeName)) {
    		return themeName;
    	}
    	// Context theme.(Space)
    	themeName = ThemeFactory.getInstance().getSpaceTheme(session);
    	// With neither user nor space theme, the configured default theme is used.
    	if (themeName == null) {
    		// System theme name.
    		themeName = (String)(config()).get("default_theme_name");
    	}
        return themeName;
    }
    private String themeName = null;
    
    public String theme_url() throws DSException, DSWebException {
    	String themeContext = "";
        try {
        	 // The name is URL-encoded so it forms one path segment of the theme URL.
        	 themeContext = config().abs_path() + "themes/" + URLEncoder.encode(theme_name(), "UTF-8") + "/";
		} catch (UnsupportedEncodingException ue) {
			// UTF-8 is always supported by the JVM, so this branch cannot be reached.
			throw new RuntimeException ("Can't happen", ue);
		}
        return  themeContext;
    }
    
    String firstSpaceNameInCut = null;
    
    public boolean sameSpaceAsCutClipboard(Map argmap) {
		boolean retval = true;
		String space = (String) argmap.get("space");
		if (space == null){
			// A missing space is passed on as a single blank, never as null.
			space = " ";
		}
		return sameSpaceAsCutClipboard(space);
	}


}
