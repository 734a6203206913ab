/*
 * Finds, and optionally creates, a chain of nested folders under the object named in the URL, and
 * answers with the handle of the deepest folder. The posted hierarchy document has one level
 * element per folder, each with a name and an optional owner and acl, plus a default owner on the
 * root. SPARQL searches posted to the search service find the longest existing prefix of the
 * chain. The missing levels are then created one at a time through the objects service, and each
 * new folder's handle becomes the parent of the next.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute ( "/shadow/object" )
@Path ( "/{handle}/falcon/hierarchy" )
@Documentation ( "documentation.xml" )
public class FolderHierarchy extends BaseObjectResource {
	
	public static Logger logger = Logger.getLogger ("com.cymelia.docushare.avalon");

	// Static, so it serialises the search-and-create step across every instance of this resource
	// class.
	private static final Object HIERARCHY_LOCK = new Object();

	private final RepresentationConvert representationConvert;
	private final ResourceAccess resourceAccess;
	// Query fragments indexed by level number: level i's parent is level i-1, and each level's
	// title is bound to ?level{i}Title.
	private final String LEVELTITLE = "?level%dTitle";
	private final String LEVELPARENT = "?level%d Containable:parent ?level%d .\n";
	private final String LEVELDISPLAYABLETITLE = "?level%d   Displayable:title  ?level%dTitle .\n";
	private final String FILTER =  "?level%dTitle = '%s'";
	// The slots are filled in order: select list, starting parent handle, parent chain, title
	// triples, filter. Its first pattern anchors level 0 under that starting handle.
	private final String SPARQLSEARCH = 
			"#sparqlGenQueryName \"falconHierarchy\"\n" +
			"BASE <http://localhost:8080/schema/>\n" +
			"PREFIX Handle: <com.cymelia.xcm.elf.handle/>\n" +
			"PREFIX Displayable: <com.cymelia.xcm.elf.Displayable/>\n" +
			"PREFIX Containable: <com.cymelia.xcm.falcon.Containable/>\n" +
			"PREFIX Owned: <com.cymelia.xcm.elf.Owned/>\n" +
			"PREFIX ContentBearing: <com.cymelia.xcm.elf.ContentBearing/>\n" +
			"PREFIX User: <com.cymelia.xcm.elf.User/>\n" +
			"PREFIX Principals: <com.cymelia.xcm.elf.Principals/>\n\n" +
			"SELECT %s WHERE {\n\n" +
			"?level0 Containable:parent Handle:%d .\n" +
			"%s\n" +
			"%s\n" +
			"FILTER( %s )\n" +
			"}";
	// Folder-creation request. Its slots take the escaped title, the parent handle, the owner
	// clause and the ACL clause; the last two may be empty.
	private final String CREATE_FOLDER = 
			"<request>\n" +
			"<objects>\n" +
			"<object class=\"com.cymelia.xcm.falcon.Folder\">\n" +
			"<com.cymelia.xcm.elf.BaseClassType>\n" +
			"\t\t<classType>com.cymelia.xcm.falcon.Folder</classType>\n" +
			"</com.cymelia.xcm.elf.BaseClassType>\n" +
			"<com.cymelia.xcm.elf.Displayable>\n" +
			"\t\t<title>%s</title>\n" +
			"</com.cymelia.xcm.elf.Displayable>\n" +
			"<com.cymelia.xcm.falcon.Containable>\n" +
			"\t\t<parent>%d</parent>\n" +
			"</com.cymelia.xcm.falcon.Containable>\n" +
			"<com.cymelia.xcm.elf.BaseProps />\n" +
			"<com.cymelia.xcm.falcon.CanBeBookmarked />\n" +
			"%s\n" +
			"%s\n" +
			"</object>\n" +
			"</objects>\n" +
			"</request>\n";

	@Inject
	FolderHierarchy(
			ResourceAccess resourceAccess,
			RepresentationConvert representationConvert) {
		
		this.resourceAccess = resourceAccess;
		this.representationConvert = representationConvert;		
	}
	
	
	// Per-level values from the request. Any of them is null when its attribute is absent.
	private class FolderInfo {
		public String name;
		public String owner;
		public String acl;
		
		public FolderInfo(String name, String owner, String acl) {
			this.name = name;
			this.owner = owner;
			this.acl = acl;
		}

	}

	@Post ( "xml" )
	public Representation acceptRepresentation ( Representation entity )
			throws ResourceException {
		
		// Handle from the URL. A non-numeric handle makes parseInt throw NumberFormatException.
		int parent = Integer.parseInt( getHandle() );
		// Create defaults to true. With create off, the response carries the deepest existing
		// folder found instead.
		boolean createFolders = getBooleanParameter("create", true);
		int handle = 0;
		
		Document hierarchy = getValidatedEntityAsDocument (entity);
		logger.debug("FolderHierarchy: finding/creating according to this document: " + JDOMUtil.jdomToString(hierarchy, true));
		
		String owner = getDefaultOwnerHandle( hierarchy.getRootElement() );
		List<FolderInfo> info = getFolderInfo( hierarchy.getRootElement() );
		Stack<FolderInfo> todo = new Stack<FolderInfo>();
		
		// Serialises search-then-create across all requests so two requests do not
		// create the same missing folders twice.
		synchronized (HIERARCHY_LOCK) {
			
			// Find the deepest existing prefix of the path; remember the missing levels
			for( int i = 0; i < info.size(); i++ ) {				
				// Trace for levels [A, B, C]: i=0 searches A/B/C and, if it is absent, pushes C.
				// i=1 searches A/B; if that exists, its handle becomes parent and the loop stops,
				// leaving only C to create. If nothing is found, C, B and A are pushed in that
				// order, so popping creates A first.
				int toIndex = info.size() - i;				
				List<String> sub = getNameList( info.subList( 0, toIndex ) );				
				int h = searchTree( sub, parent );
				
				// searchTree returns 0 for no match, so 0 is never taken as a found folder.
				if( h != 0 ) {
					parent = h;
					break;					
				}
				
				todo.push( info.get(toIndex - 1) );
			}
			
			if(createFolders)
				handle = createFolders( parent, owner, todo );
			else
				handle = parent;
		}		
		
		org.jdom.Element response = new org.jdom.Element("handle");
		
		// A handle of 0 or less leaves the handle element empty.
		if(handle > 0)
			response.addContent( Integer.toString( handle ) );
				
		return new JDomRepresentation(MediaType.APPLICATION_XML, new org.jdom.Document(response));		
	}
	
	// leave the parent param as is if the stack is empty
	private int createFolders( int parent, String owner, Stack<FolderInfo> todo ) {
		// Each created folder's handle replaces parent, so the next popped level is created inside
		// it.
		int result = parent;
		
		while( !todo.empty() ) {
			
			FolderInfo thisFolder = todo.pop();						
			String xml = String.format(
					CREATE_FOLDER,
					escapeXml( thisFolder.name ),
					parent,
					makeOwnerClause( owner, thisFolder ),
					makeAclClause( thisFolder )
			);
						
			try {
				Stuple stuple = resourceAccess.postStuple(
						"/elf/objects", JDOMUtil.jdomParse( xml ) );
				
				if (stuple != null) {
					if (stuple.status.isSuccess()) {
						Document objects = representationConvert
								.toDocument(stuple.representation);
						String handle = JDOMUtil.ref(objects, "/objects/object/@handle", "");
						// The new handle is read from the first object of the creation response.
						parent = Integer.parseInt( handle );
					} else {
						logger.error(String.format(
								"FolderHierarchy.createFolders error: %d, %s",
								stuple.status.getCode(), stuple.status.getDescription()));
						// A failed create stops the remaining levels. Folders already created in
						// earlier passes stay in place.
						throw new ResourceException(stuple.status, stuple.status.getThrowable());
					}
				} else {
					logger.error("FolderHierarchy.createFolders failed.");
					throw new WebSystemException("Create folder failed.");
				}				
			} catch (JDOMException | IOException e) {
				logger.error(e);
				throw new WebSystemException("FolderHierarchy.createFolders parsing error.", e);
			}		
			
			result = parent;				
		}
		
		return result;		
	}
	
	private String makeOwnerClause( String owner, FolderInfo info ) {
		String useThisOwner = null;
		
		// A non-empty per-level owner overrides the document's default owner. If both are empty,
		// no Owned element is emitted.
		if( owner != null && !owner.isEmpty() )
			useThisOwner = owner;
		
		if( info.owner != null && !info.owner.isEmpty() )
			useThisOwner = info.owner;
		
		if( useThisOwner != null && !useThisOwner.isEmpty() )			
			return "<com.cymelia.xcm.elf.Owned><owner>" + escapeXml( useThisOwner ) + "</owner></com.cymelia.xcm.elf.Owned>";
		else
			return "";
	}
	
	private String makeAclClause( FolderInfo info ) {
		if( info.acl != null && !info.acl.isEmpty() )
			return "<com.cymelia.xcm.elf.AccessControlled><aclId>" + escapeXml( info.acl )  + "</aclId></com.cymelia.xcm.elf.AccessControlled>";
		else
			return "";			
	}	
	
	// escape text placed into the request XML
	private String escapeXml( String value ) {
		if( value == null )
			return null;
		// The ampersand is replaced first so that the entities added afterwards are not escaped
		// again: "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
	}
	
	// escape text placed into a single-quoted SPARQL literal
	private String escapeSparql( String value ) {
		if( value == null )
			return null;
		// Backslashes are doubled before quotes are escaped, so O'Neil becomes O\'Neil and the
		// added backslash is not doubled again.
		return value.replace( "\\", "\\\\" ).replace( "'", "\\'" );
	}
	
	// Returns the handle from the first object in the first objects element of the search result,
	// or 0 when the result holds none.
	private int searchTree( List<String> names, int parent ) {
		int result = 0;
		String selectValue = getSelect( names );
		String parentsValue = getParents( names );
		String titlesValue = getTitles( names );
		String filterValue = getFilter( names );		
		// For names [A, B]: select "?level0Title ?level1Title", parents "?level1
		// Containable:parent ?level0 .", one title triple per level, and filter "?level0Title =
		// 'A' && ?level1Title = 'B'".
		String sparql = String.format( SPARQLSEARCH, selectValue, parent, parentsValue, titlesValue, filterValue );
		Representation search = new StringRepresentation(sparql);
		Stuple stuple = resourceAccess.postStuple("/elf/search", search);
		Document found = representationConvert.toDocument(stuple.representation);
		String handle = JDOMUtil.ref(found, "/found/objects[1]/object/@handle", null);

		if(handle != null)
			result = Integer.parseInt( handle );
		
		return result;
	}
	
	private List<FolderInfo> getFolderInfo( org.jdom.Element hierarchy ) {
		List<FolderInfo> result = new ArrayList<FolderInfo>();
		
		// Keeps document order. Index 0 is the level the query anchors directly under the starting
		// handle.
		for( org.jdom.Element e : JDOMUtil.selectElements( hierarchy, "/hierarchy/level" ) )
			result.add(
					new FolderInfo(
							e.getAttributeValue( "name" ),
							e.getAttributeValue( "owner" ),
							e.getAttributeValue( "acl" ) ) );		
		
		return result;
	}
	
	private String getDefaultOwnerHandle( org.jdom.Element hierarchy ) {
		// Returns an empty string when the root has no owner attribute.
		return JDOMUtil.ref( hierarchy, "/hierarchy/@owner", "" );				
	}
	
	private String getSelect(List<String> names) {
		String result = "";   			
		int i = 0;
		
		for (String name : names) {
			// Titles are separated by single spaces.
			result += ( i > 0 ) ? " " : "";
			result += String.format(  LEVELTITLE, i++ );
		}
		
		return result;
	}
	
	private String getParents(List<String> names) {
		String result = "";        	
		int i = 0;
		
		for (String name : names) {   	
			// Level 0 gets no line here because the query template already ties it to the starting
			// handle.
			result += ( i > 0 ) ? String.format( LEVELPARENT, i, i - 1 ) : "";       	
		 	i++;
		}
		
		return result;
	}
	
	private String getTitles(List<String> names) {
		String result = "";
		   	
		for( int i = 0; i < names.size(); i++ )
		   	result += String.format( LEVELDISPLAYABLETITLE, i, i );
		   	
		return result;
	}
	
	private String getFilter(List<String> names) {
		String result = "";
		int i = 0;	
		
		for (String name : names) {
			// Conditions are joined with &&, so every level's title must match.
			result += ( i > 0 ) ? " && " : "";
		 	result += String.format( FILTER, i++, escapeSparql( name ) );
		}
		
		return result;
	}
	
	private List<String> getNameList( List<FolderInfo> folderInfo ) {
		List<String> names = new ArrayList<String>();
	
		for( FolderInfo nextInfo : folderInfo )
			names.add( nextInfo.name );
		
		return names;
	}
}
