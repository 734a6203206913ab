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
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSWorkspace;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * VDFWorkspace implementation.
 *
 */
public class VDFWorkspaceImpl
	extends VDFRestfulObjectImpl
	implements VDFWorkspace, Restful, Sizeable
{
	/**
	 * directory name for small IconFile of this object
	 */
	public static final String SMALL_ICON_DIRECTORY = "small";

	/**
	 * directory name for large IconFile of this object
	 */
	public static final String LARGE_ICON_DIRECTORY = "large";
	
	public VDFWorkspaceImpl( DSWorkspace ws, VDFSession session )
		throws DSWebException
	{
		super( ws, session );
	}

	
	/**
	 * Gets the handle of the membership group of this workspace.
	 * 
	 * @return handle string, or null if there is no membership group.
	 */
	public String getMembershipGroupHandle()
		throws DSException
	{
		String handleString = null;
		// NO_PROPERTIES fetches only the group object, which is enough to read its handle.
		DSGroup group = ( (DSWorkspace) getDSObject() ).getMembershipGroup( DSSelectSet.NO_PROPERTIES );
		
		if ( group != null ) {
			handleString = group.getHandle().toString();
		}

		return handleString;
	}

	
	//------------------------------------------
	// Sizeable
	//------------------------------------------
	/**
	 * Indicates whether this object has a size.
	 * 
	 * @return true if this object has a size.
	 */
	public boolean has_size()
	{
		return true;
	}
	
	/**
	 * Gets size of this workspace.
	 * 
	 * @return workspace size returned by a long value.
	 */
	public long size()
		throws DSException
	{
		return num_children();
	}
	
	/**
	 * Holds the child count for num_children and size; -1 means it has not been fetched or set
	 * yet.
	 */
	int cachedSize = -1;
	
	/**
	 * Sets a cached size for this workspace. <br />
	 * The cached value is used instead of asking the DS server for the child count. 
	 * 
	 */	
	public void setCachedSize( int cachedSize ) {
		this.cachedSize = cachedSize;
	}

	/**
	 * Uses iconFilename property of DocuShare object if not null, or
	 * super class behavior.
	 * ex.) small/fxdoc.gif
	 * @return an icon URL
	 * @throws DSWebException
	 * @throws DSException
	 */
	@Override
	public String icon() throws DSWebException, DSException {
        String icon = ((DSWorkspace)getDSObject()).getIconFilename();
        // A blank or whitespace-only icon name counts as absent and falls back to the superclass
        // icon.
        if ( icon == null || icon.trim().length() == 0 ) {
        	return super.icon();
        }

        // For example, an icon name of fxdoc.gif becomes small/fxdoc.gif.
        return SMALL_ICON_DIRECTORY + "/" + icon;
	}
	
	/**
	 * Uses iconFilename property of DocuShare object if not null, or
	 * super class behavior.
	 * ex.) large/fxdoc.gif
	 * @return an icon URL
	 * @throws DSWebException
	 * @throws DSException
	 */
	@Override
	public String large_icon() throws DSWebException, DSException {
        String icon = ((DSWorkspace)getDSObject()).getIconFilename();
        if ( icon == null || icon.trim().length() == 0 ) {
        	return super.large_icon();
        }

        // For example, an icon name of fxdoc.gif becomes large/fxdoc.gif.
        return LARGE_ICON_DIRECTORY + "/" + icon;
	}
	
	/**
	 * direct children count.
	 * 
	 */
	@Override
	public int num_children() throws DSException {
		// The value -1 marks "not yet known"; once a count is cached, whether set by setCachedSize
		// or fetched here, later calls never ask the server again.
		if ( cachedSize != -1 ) return cachedSize;
		
		cachedSize = ((DSWorkspace)dsobject).getChildCount();
		return cachedSize;
	}

	/**
	 * Gets the linked children of this workspace, filtered by original class name.
	 * 
	 * @param argmap classname attribute filter ("all" for every class), optional depth and links
	 * @return VDFArrayList of its children sorted by title.
	 */
	public VDFArrayList children( Map argmap )
		throws DSWebException, DSException
	{
		// You must have classname to filter out object types.
		String classname = (String)argmap.get( "classname" );
		// If no classname is given, only Calendar objects, plus the workspaces needed for
		// traversal, are returned.
		if ( classname == null ) classname = "Calendar"; // default

		DSHandle thisHandle = dsobject.getHandle();
		DSHandle[] dshandles = new DSHandle[] { thisHandle };
		VDFArrayList vdfObjects = new VDFArrayList();
		
		String sort = "title";
		DSSelectSet selectSet = new DSSelectSet( new String[] { sort } );
		int depth = getIntegerArgument( "depth", argmap, 0 );
		
		String links = (String)argmap.get( "links" );
		if ( links == null ) links = "workspace";
		// Link types may be given as a comma-separated list, and spaces around the commas are
		// ignored.
		String[] linkTypes = links.split( "\\s*,\\s*" );
		
		/* find target object classes */
		List<String> targetClassList = new ArrayList<String>();
		DSClass[] classes = dssession.getDSClasses();
		for ( int i = 0; i < classes.length; i++ ) {
			// Workspace classes and classes whose original name equals the classname parameter
			if ( classes[i].getOriginalClassName().equals( "Workspace" ) ||
				 classes[i].getOriginalClassName().equals( classname ) ||
				 classname.equalsIgnoreCase( "all" ) ) {
				// Workspace classes are always included so that traversal with depth greater than
				// zero can pass through nested workspaces; the loop below then drops them unless
				// they match the classname.
				targetClassList.add( classes[i].getName() );
			}
		}
		String[] targetClass = targetClassList.toArray( new String[targetClassList.size()] );
		
		// Get linked destinations.
		DSLinkIterator iter = dssession.getDestinationsLinkPairs( dshandles, linkTypes, depth, targetClass, selectSet );
		while ( iter.hasNext() ) {
			DSLinkItem linkItem = iter.nextObject();
			DSObject ds = linkItem.getLinkedObject();
			VDFObject nextObj = session.getVDFObject( ds );
			// This second filter removes the Workspace objects that were admitted only for
			// traversal.
			if ( nextObj.original_classname().equals( classname ) ) {
				vdfObjects.add( nextObj );
			} else if ( classname.equalsIgnoreCase( "all" ) ) {
				vdfObjects.add( nextObj );
			}
		}

		VDFPagingUtility utility = new VDFPagingUtility(session);
		// The sort key must be among the properties in selectSet so that each comparison can use
		// the value already fetched.
		Collections.sort( vdfObjects, utility.getComparatorByProp( sort )  );
		return vdfObjects;
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFObjectImpl#getChildIterator(java.util.Map)
	 */
	@Override
	//returns an iterator over the paged childrenList
	public Iterator getChildIterator(Map args) throws DSException, DSWebException {
		// The children are loaded once per instance; later calls reuse the first page even if args
		// differ.
		if(childrenList == null) {
			VDFPagingUtility utility = new VDFPagingUtility(session);
			childrenList = utility.getChildren(args, dsobject);
			//keeps track of pagedChildrenRangeSelector from new page
			pagedChildrenRangeSelector = (String)args.get("pagedChildrenRangeSelector");
		}
		return new VDFObjectIteratorAdaptor(getSession(), childrenList);
	}
	
	//React only to get("/childrenCount?...") - see Restful.get(String)
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFRestfulObjectImpl#get(java.lang.String)
	 * @param resource
	 *            URL after the noun--"/resource".
	 * @return Document an XML document or null.
	 * @throws DSWebException
	 * @throws DSException
	 */
	@Override
	public Document get(String resource) throws DSWebException, DSException {
		// Only childrenCount queries are answered here, and every other resource falls through to
		// the superclass.
		if (resource.startsWith("/childrenCount?")) {
			Map args = parseQueryString(resource);
			Element root = new Element("count");
			root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
			addNamespaceDeclarations(root);			

			Document document = new Document(root);
			
			String sizeString = null;
			try {
				String application = (String) args.get("application");
				if(application != null) {
					Map parameterMap = new HashMap();
					parameterMap.put("parameter", application + "total");
					// The count is the "<application>total" session value stored by the paging
					// methods, so it is empty until one of them has run for that application.
					sizeString = session.get_value(parameterMap);
				}
			}
			catch(Exception e) {
			}
			// If the value is missing or cannot be looked up, an empty count element is returned
			// instead of an error.
			if(sizeString != null) {
				root.addContent(sizeString);
			}
			return document;
		} 

		// Return the default Restful.get.
		return super.get(resource);
	}
	
	private VDFArrayList childrenList = null;
	private String pagedChildrenRangeSelector = null;
	private VDFArrayList shortcutList = null;
	private String pagedShortcutRangeSelector = null;
	private VDFArrayList membershipList = null;
	private String pagedMembershipRangeSelector = null;
	private Boolean isPagingNeeded = Boolean.TRUE;
	
	/**
	 * get page range selector
	 * @return 
	 */
	public String pageRangeSelector( Map args ) throws DSWebException, DSException
	{
		String application = (String)args.get( "application" );
		if ( application != null ) {
			// Each application name selects which list gets paged, and loading that list also sets
			// the matching range selector.
			if ( application.equals( "com.cymelia.docushare.amber.portlet.appl.content.VDFContentImpl" ) ) {
				if(pagedChildrenRangeSelector == null) {
					VDFPagingUtility utility = new VDFPagingUtility(session);
					childrenList = utility.getChildren(args, dsobject);
					pagedChildrenRangeSelector = (String)args.get("pagedChildrenRangeSelector");
				}
				return pagedChildrenRangeSelector; 	
			} else if ( application.equals( "com.cymelia.docushare.amber.portlet.appl.membership.VDFMembershipImpl" ) ) {
				if(pagedMembershipRangeSelector == null) {
					membershipList = pagedMembership(args);
				}
				return pagedMembershipRangeSelector;
			} else if ( application.equals( "com.cymelia.docushare.amber.portlet.appl.shortcut.VDFShortcutImpl" ) ) {
				if(pagedShortcutRangeSelector == null) {
					shortcutList = pagedShortcuts(args);
				}
				return pagedShortcutRangeSelector;
			}
		}
		// An unknown or missing application yields an empty string, not null.
		return "";
	}
	
	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFWorkspace#getPagedChildren(java.util.Map)
	 */
	public VDFArrayList getPagedChildren(Map args) throws DSWebException,
			DSException {
		if(childrenList == null) {
			VDFPagingUtility utility = new VDFPagingUtility(session);
			childrenList = utility.getChildren(args, dsobject);
			//keeps track of pagedChildrenRangeSelector from new page
			pagedChildrenRangeSelector = (String)args.get("pagedChildrenRangeSelector");
		}
		return childrenList;
	}
	
	/**
	 * indicates if this is the last page
	 * @return Boolean
	 */
	public boolean lastPage( Map args )
	{
		VDFPagingUtility utility = new VDFPagingUtility(session);
		return utility.isLastPage( args );
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.docushare.amber.object.VDFWorkspace#singlePage(java.util.Map)
	 */
	public boolean singlePage(Map args) throws DSWebException, DSException {
		//execute this step before rangeSelection of children
		if(childrenList == null) {
			VDFPagingUtility utility = new VDFPagingUtility(session);
			childrenList = utility.getChildren(args, dsobject);
			//keeps track of pagedChildrenRangeSelector from new page
			pagedChildrenRangeSelector = (String)args.get("pagedChildrenRangeSelector");
			// This takes whatever the paging utility placed in args; it is read only on the first
			// load, and later calls reuse the stored value.
			isPagingNeeded = (Boolean)args.get("isPagingNeeded");
		}
		return !isPagingNeeded.booleanValue();
	}

	/**
	 * Returns the short cuts for this workspace according to the supplied arguments
	 * table.
	 * 
	 * @return VDFArrayList of VDFObjectImpl
	 */
	public VDFArrayList pagedShortcuts( Map args ) throws DSWebException, DSException {
		if(shortcutList == null) {
			shortcutList = new VDFArrayList();
			String linkType = "favorite";
  		String pageSort = "title";
			String pageOffset = (String)args.get( "offset" );
			String size = (String)args.get( "page_size" );
			String legalTypes = (String)args.get ("legal_types" );
			String application = (String) args.get( "application" );
			// Missing or empty paging arguments default to offset 0, page size 10, and all legal
			// destination classes for favorite links.
			if ( pageOffset == null || pageOffset.length() == 0 ) {
				pageOffset = "0";
			}
			if ( size == null || size.length() == 0 ) {
				 size = "10";
			}
			if ( legalTypes == null || legalTypes.length() == 0  ) {
				 legalTypes = "All";
			}
			int offset = Integer.parseInt( pageOffset );
			int pageSize = Integer.parseInt( size );
			String[] legalClassNames = null;
			if ( legalTypes.equalsIgnoreCase( "All" ) ) {
				legalClassNames = session.getDSSession().getLegalDestinationClasses( linkType );
			} else {
				legalClassNames = new String[] { legalTypes };
			}
		
			ArrayList vdfPageObjects = new ArrayList();
			DSSelectSet selectSet = new DSSelectSet( new String[] { pageSort, "isRecord", "original_file_name","isInteract",
			                                                        "content_type","default_scale","iconFilename" } );
			DSLinkIterator iter = dsobject.getDestinationsLinkPairs( 
				linkType, 0, legalClassNames, selectSet );
			DSHandle thisHandle = dsobject.getHandle();
			while ( iter.hasNext() ) {
				DSLinkItem nextObject = iter.nextObject();
				// Only link pairs whose source is this workspace are kept.
				if ( nextObject.getHandle().equals( thisHandle ) ) {
					vdfPageObjects.add(session.getVDFObject( nextObject.getLinkedObject()  ));
				}
			}
			
			// Sort the objects
  		VDFPagingUtility utility = new VDFPagingUtility(session);
	  	Collections.sort( vdfPageObjects, utility.getComparatorByProp( pageSort ) );
	
	  	//check for offset out of range, reset to default the offset = 0
			if ( offset > (vdfPageObjects.size()) ) {
				//adjust the offset
				offset -= pageSize;
				if ( application != null ) {
					session.set_value( application + "offset", Integer.toString(offset) );
				}
				
			}
			// If the offset is still out of range, it is reset to 0. For example, with 5 items,
			// offset 30 and page size 10, stepping back gives 20, which is still past 5, so the
			// offset becomes 0.
			if ( offset < 0 || offset > (vdfPageObjects.size()) ) { 
				offset = 0;
				if ( application != null ) {
					session.set_value( application + "offset", Integer.toString(0) );
				}
			}
			//store at the portlet's global space
			if ( application != null ) {
	  		String total = Integer.toString(vdfPageObjects.size());
				// The total is stored for the childrenCount resource in get.
				session.set_value( application + "total", total );
			}
			
			// Subset selected objects and spit them out in an array
			pagedShortcutRangeSelector = utility.rangeSelection(offset, pageSize, vdfPageObjects.size());
			// This copies at most pageSize items starting at offset, so the last page may be
			// shorter.
			for ( int i = offset, cnt = 0; i < vdfPageObjects.size() && cnt < pageSize; i ++, cnt ++ ) {
				VDFObject vdfObj = (VDFObject)vdfPageObjects.get( i );
				this.shortcutList.add( vdfObj ); 
			}
		}
		return shortcutList;
	}
	
	/**
	 * get members of this workspace.
	 * 
	 * @param args offset, page_size and application attributes.
	 * @return VDFArrayList of members
	 * @throws DSWebException
	 * @throws DSException
	 */
	public VDFArrayList pagedMembership( Map args ) 
		throws DSWebException, DSException
	{
		if ( this.membershipList == null ) {
			this.membershipList = new VDFArrayList();
		
			String linkType = "membership";
		  String pageSort = "title";
			String pageOffset = (String)args.get( "offset" );
			String size = (String)args.get( "page_size" );
			// Localized parameters
			String application = (String) args.get( "application" );			
			Map localizeMap = new HashMap();
			localizeMap.put( "parameter", application + "filter" );
			String filter = this.session.get_value( localizeMap );
			// The filter comes from the "<application>filter" session value. "all" disables
			// filtering, "0-9" keeps names that start with a digit, and any other value is matched
			// as a lowercase name prefix.
			if ( filter == null ) filter = "all";
		
			if ( pageOffset == null || pageOffset.length() == 0 ) {
				pageOffset = "0";
			}
			if ( size == null || size.length() == 0 ) {
				size = "10";
			}
			int offset = Integer.parseInt( pageOffset );
			int pageSize = Integer.parseInt( size );
		
			ArrayList vdfPageObjects = new ArrayList();
			
			DSSession dsSession = this.session.getDSSession();
			DSWorkspace dsWorkspace = (DSWorkspace)this.dsobject;
			DSGroup group = dsWorkspace.getMembershipGroup( DSSelectSet.NO_PROPERTIES );
			if ( group != null) {
				DSSelectSet selectSet = new DSSelectSet( new String[] 
					{
						"last_name",
						"first_name",
						"username",
						"title",
						"email",
					}
				);
		    DSObjectIterator iter = group.getDestinations( linkType, 0, selectSet );
				// Build a list of membership items
			    while ( iter.hasNext() ) {
			    	DSObject obj = iter.nextObject();
					// Only users and the two built-in all-users and registered-users entries are
					// listed as members.
					if(obj.isTypeOf( "User" ) 
						||  obj.getHandle().equals(dsSession.getServer().all_users_handle())
						|| obj.getHandle().equals(dsSession.getServer().registered_users_handle())
					) {
						vdfPageObjects.add( session.getVDFObject( obj ) );
					}
				}
			    
				// Sort the objects
				Collections.sort( vdfPageObjects, new MemberComparator( dsSession.getLocale()) );
			} 
			
			// With a filter in place, the total shown and the paging are based on the filtered
			// count, not on every member.
			int totalDisplayableObjects = vdfPageObjects.size();
			if(filter.equalsIgnoreCase("all")) {
				//check for offset out of range, reset to default the offset = 0
				if ( offset > (vdfPageObjects.size()) ) {
					offset -= pageSize;
					if ( application != null ) {
						this.session.set_value( application + "offset", Integer.toString(offset) );
					}
				}
				if ( offset < 0 || offset > (vdfPageObjects.size()) ) { 
					offset = 0;
					if ( application != null ) {
						this.session.set_value( application + "offset", Integer.toString(0) );
					}
				}
				
				for ( int i = offset, cnt = 0; i < vdfPageObjects.size() && cnt < pageSize; i ++, cnt ++ ) {
					VDFObject vdfObj = (VDFObject)vdfPageObjects.get( i );
					this.membershipList.add( vdfObj ); 
				}
			} else {
				ArrayList temp = new ArrayList();
				
			  for ( int i = 0; i < vdfPageObjects.size(); i ++ ) {
			  	VDFObject vdfObject = (VDFObject)vdfPageObjects.get(i);
			  	String name = null;
			  	
			  	/* Groups always come first - over numbers - before A */
			  	if(vdfObject.dsObject().isTypeOf("Group")) {
			  		// Take name as it is
		  			name = ((String)(vdfObject.dsObject().get("title"))).toLowerCase(dsSession.getLocale());
			  	}
			  	else {
			  		// Get name to be sorted by in list
			  		name = ((VDFUser)vdfObject).getLongName().toLowerCase(dsSession.getLocale());
			  	}
			  		
			  	// If filtering is in place ....
			  	if(!filter.equals("0-9")) {
			  		if(name.startsWith(filter.toLowerCase(dsSession.getLocale())))
			  			temp.add(vdfObject);
			  	}
			  	else if(Character.isDigit(name.charAt(0)))
				  	temp.add(vdfObject);
			  }
			  
			  totalDisplayableObjects = temp.size();
			  if ( offset < 0 || offset > (totalDisplayableObjects)) { 
					offset = 0;
					if ( application != null ) {
						this.session.set_value( application + "offset", Integer.toString(0) );
					}
			  }
				
			  for ( int i = offset, cnt = 0; i < temp.size() && cnt < pageSize; i ++, cnt ++ ) {
			  		this.membershipList.add( temp.get(i) ); 
			  }			  
			}
			//store in the application (folder applet) global space
			if ( application != null ) {
	  		String total = Integer.toString(totalDisplayableObjects);
				session.set_value( application + "total", total );
			}
			// Compute range selectors
			if(totalDisplayableObjects < pageSize ) pageSize = totalDisplayableObjects;
			VDFPagingUtility utility = new VDFPagingUtility(session);
			this.pagedMembershipRangeSelector = utility.rangeSelection(offset, pageSize, totalDisplayableObjects);
		}
		
		return this.membershipList;
	}
	
	/**
	 * Puts Groups first, then compares Users by long name.
	 */
	private final static class MemberComparator 
		implements Comparator
	{
		MemberComparator( Locale locale )
		{
			try {
				// If a collator cannot be made for the given locale, the default-locale collator
				// is used instead.
				this.collator = Collator.getInstance( locale );
			} catch ( Exception ex) {
				this.collator = Collator.getInstance();
			}
		}
		
		public int compare( Object o1, Object o2 )
	  {
		  VDFObject m1 = (VDFObject)o1;
		  VDFObject m2 = (VDFObject)o2;
	  	/* Alphabetical ordering */
	  	int answer;
	  	
	  	try {
		  			  	
	  			  	// Every Group sorts before every non-Group. Two Groups compare as -1 in both
	  			  	// directions, so their order relative to each other is not consistent.
	  			  	if(m1.dsObject().isTypeOf("Group"))
	  			  		answer = -1;
	  			  	else if (m2.dsObject().isTypeOf("Group"))
	  			  		answer = 1;
	  			  	else
	  			  		answer = collator.compare (((VDFUser)m1).getLongName(), ((VDFUser)m2).getLongName());
			
	  	} catch (Exception ex) {
		    // Any failure, such as a non-Group that is not a VDFUser, makes the pair compare as
		    // equal.
		    answer = 0;
		  }
		  
		  return answer;
	  }
		
		private Collator collator;

	}
}
