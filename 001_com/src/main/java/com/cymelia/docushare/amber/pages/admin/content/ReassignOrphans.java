/*
 * Resolves orphan objects by linking them into containers the administrator picks or by deleting
 * them, then renders the outcome as HTML. getCollections fills the shared collectionList with
 * candidate containers and returns them as a multi-select list. A later doReassignment on the same
 * instance maps the submitted "Collections" handles back to objects through that same list, so it
 * must follow a getCollections call that built the list. Failures from reassignment or from either
 * doDelete go into errorOrphans keyed by orphan object, and formatReturn subtracts their count
 * from the total to report successes and an error table.
 */
package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.query.DSSpaceScope;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * ReassignOrphans reassigns orphan objects to chosen containers or deletes
 * them, and reports the result for Administration's
 * Manage Content - Locate Orphan Objects
 */
public class ReassignOrphans {

    /**
     * Session used for every lookup, search, move and reassignment here; the doDelete methods use
     * their own session argument instead.
     */
    DSSession theDSSession = null;
    /**
     * Candidate containers as CollectionClass entries; getCollections rebuilds it on Show All or
     * filter and keeps it otherwise, and getEntries and getParents read it.
     */
    public List collectionList = new ArrayList();
    /**
     * Maps a failed orphan DSObject to its error text, one entry per orphan; its size is the
     * failure count used by formatReturn.
     */
    private Map errorOrphans = new HashMap();
    private String title = null;
    private String errMsg = null;
    private String reassigned = null;
    private String deleted = null;
    private String caption = null;
    private String textMsg = null;
    /**
     * Locale for all messages; it falls back to English when the session cannot supply one.
     */
    Locale mLocale = null;
    
    public ReassignOrphans (DSSession theDSSession) {
        this.theDSSession = theDSSession;
        try {
            mLocale = theDSSession.getLocale();
        } catch (Exception e) {
            mLocale = Locale.ENGLISH;
        }
        // Labels are looked up once here, so formatReturn uses the locale known at construction.
        this.title = MessageDB.get("form.title", mLocale);
        this.errMsg = MessageDB.get("form.errorMessage", mLocale);
        this.reassigned = MessageDB.get("form.reassigned", mLocale);
        this.deleted = MessageDB.get("form.deleted", mLocale);
        this.caption = MessageDB.get("form.content.orphan.resolution.caption", mLocale);
    }

    public String doReassignment (HttpServletRequest request, List orphanList, List checkedOrphans)
          throws DSAuthorizationException, DSException {    	
      // Stays 0 when no container was chosen, so the report then shows zero successes.
      int total = 0;
      // Errors from an earlier call are dropped so only this run is counted.
      errorOrphans.clear();
      DSObject[] parents = getParents (request);
      if (parents.length > 0) {
          
          // work on only checked orphans when checkedOrphans has values
          if (checkedOrphans != null) {
        	  // The total is the number of checked handles, while only handles also present in
        	  // orphanList are processed below.
        	  total = checkedOrphans.size();
              // add handle to orphanMap list
              Iterator k = orphanList.iterator();
              // Indexes the listed orphans by handle string so each checked handle needs a single
              // map lookup.
              HashMap orphanMap = new HashMap();
              while (k.hasNext()) {
                  OrphanEntry entry = (OrphanEntry)k.next();
                  // add orphan onto the map
                  orphanMap.put(entry.getHandle(), new DSHandle(entry.getHandle()));
              }
              
              Iterator i = checkedOrphans.iterator();
              while (i.hasNext()) {
            	  String handle = (String)i.next();

            	  if (orphanMap.containsKey(handle)) {
                      // Each orphan is fetched from the session before linking; addSources records
                      // its failures in errorOrphans instead of throwing them.
                      addSources(theDSSession.getObject((DSHandle) orphanMap.get(handle)), parents);
            	  }
                  
              }               
          } else {
        	  // work on complete orphan list
        	  total = orphanList.size();
        	  Iterator k = orphanList.iterator();
              while (k.hasNext()) {
                  OrphanEntry entry = (OrphanEntry) k.next();
                  DSHandle handle = new DSHandle(entry.getHandle());
                  
                  addSources(theDSSession.getObject(handle), parents);
              }
          }          
      }
      // Successes are the total minus recorded errors; for example 5 checked orphans with 2
      // failures report 3 reassigned.
      return formatReturn(total, false);
    }

    public String getCollections (HttpServletRequest request, List checkedOrphans, Locale locale)
        throws ServletException {  
    	
    	// A set, so a class reached through several link types is offered once.
    	Set classNames = new HashSet();
    	
    	// Get space if there is
        String space = request.getParameter("spaceChooser");
        if (space == null || space.length() == 0) {
            // An absent or empty choice becomes a single space, which is then passed as the space
            // for instances and for the search scope.
            space = " ";
        }

	    // Class names are computed only for Show All or filter; any other request leaves them
	    // empty and collectionList unchanged.
	    if (request.getParameter("showAll") != null || request.getParameter("filter") != null) {
	          if (checkedOrphans != null && checkedOrphans.size() != 0) {
	              // Changed class names only when either 
	              // a filter or Show All button is clicked,
	        	      // including any check box(es) is checked. 
	
	        	  // Find all possible classes for the given List of checked orphans.
	
	        	  // Get the list of handles from those checked orphans
	        	  Iterator i = checkedOrphans.iterator();
	        	  List handleList = new ArrayList();
	        	  while (i.hasNext()) {
	        		  String handle = (String)i.next(); 
	        		  DSHandle dsHandle = new DSHandle(handle);
	        		  handleList.add(dsHandle);
	        	  }
	
	        	  try {
	        		  DSHandle[] handles = (DSHandle[]) handleList.toArray(new DSHandle[handleList.size()]);
	        		  // Gets the link types that can place the checked orphans in a container;
	        		  // each type's legal source classes become the container classes offered.
	        		  String []links =  theDSSession.getContainerDestinationLinkTypes(handles);
	        		  if (links != null) {
	        			  for (int j = 0; j < links.length; j++) {
	        				  String[] sourceClasses = theDSSession.getLegalSourceClasses (links[j]);
	        				  for (int k = 0; k < sourceClasses.length; k ++) {
	        					  classNames.add(sourceClasses[k]);
	        				  }
	        			  }
	        		  } else {
	        			  // With no link types returned, only the Collection class is offered.
	        			  classNames.add("Collection");
	        		  }
	        	  } catch (DSException e) {
	        		  throw new ServletException (e.getMessage());
	        	  }
	          }  else {
	              // Find all possible child class types across all orphan objects
	              try {
	                  // Without checked orphans every container link type is scanned, and
	                  // Bulletin, WeblogEntry and MailMessage are kept out of the offered classes.
	                  String[] linkTypes = theDSSession.getContainerLinkTypes();
	                  for (int i = 0; i < linkTypes.length; i++) {
	                      String[] sourceClasses = theDSSession.getLegalSourceClasses (linkTypes[i]);
	  
	                      for (int k = 0; k < sourceClasses.length; k ++) {
	                          
	                          // Exclude Bulletin, WeblogEntry and MailMessage
	                          // from appearing in the list of containers.
	                          if (!sourceClasses[k].equals("Bulletin") && !sourceClasses[k].equals("WeblogEntry") && !sourceClasses[k].equals("MailMessage")) {
	                              classNames.add(sourceClasses[k]);
	                          }
	                      }
	                  }
	              } catch (DSException e) {
	                  throw new ServletException (e.getMessage());
	              }
	          }
	    }

	      if (request.getParameter("showAll") != null) {
	    	  // Show All replaces the list with every instance of each class in the chosen space,
	    	  // selecting only the title.
	    	  collectionList.clear();
	    	  
	          try {
	        	  // get all the objects of the class(es) in the chosen space
	        	  Iterator iter = classNames.iterator();
	        	  while (iter.hasNext()) {
	            	  DSObjectIterator i = theDSSession.instances ((String)iter.next(), space, new DSSelectSet("title"), 16);
	            	  DSObject obj;
	            	  while (i.hasNext()) {
	            		  obj = i.nextObject();
	            		  String handleStr = obj.getHandle().toString();
	            		  // Labels take the form "title (handle)", so two containers with the same
	            		  // title still differ; the handle also becomes the option value.
	            		  String displayTitle = AmberUtility.xss_safe_value(obj.getTitle()) + " (" + handleStr + ")";
	            		  collectionList.add(new CollectionClass(displayTitle, handleStr, obj));
	            	  }
	        	  }

	        	  // Sort according to the display title (name) using the locale's collation
	                DisplayTitleComparator titleComparator = new DisplayTitleComparator(locale);
	                // A Collator for the given locale orders the titles by that language's rules
	                // rather than by raw character codes.
	                Collections.sort(collectionList, titleComparator);
	          } catch (DSException e) {
	        	  throw new ServletException (e.getMessage());
	          }
	    } else  if (request.getParameter("filter") != null) {
	          String[] classNameArray = (String[]) classNames.toArray(new String[classNames.size()]);

	          // The filter text becomes a title prefix search limited to the classes computed
	          // above.
	          String collectionString = request.getParameter("string_value1");

            collectionList.clear();

	          try {
	        	  searchCollections (collectionString, classNameArray, space);
	          } catch (DSException e) {
	  	        throw new ServletException (e.getMessage());
	          }
  	}

    
        // The list is rendered from collectionList whatever branch ran, so a request with neither
        // button shows the list kept from the previous call.
        StringBuffer buf = new StringBuffer();
        
        buf.append ("<SELECT SIZE='8' NAME='Collections' MULTIPLE>");
        buf.append (getEntries());
        buf.append ("</SELECT>");
        
        return buf.toString();
        
    }
    
      public void searchCollections (String collectionString, String[] classnames, String space) throws DSException {
          // Builds a prefix pattern: "Proj" becomes "Proj*", while "Proj*" is left as it is.
          StringBuffer filter = new StringBuffer (collectionString);
          // Append a trailing wildcard so the title is matched as a prefix.
          if (!collectionString.endsWith("*")) {
              filter.append("*");
          }
          DSSelectSet selectSet = new DSSelectSet(new String []{"title"});
          DSSortSpec[] sortSpecs = {  new DSSortSpec("Object.title") };
          // The query matches the pattern in Object.title, selects only the title, sorts by title
          // and is limited to the given classes.
          DSQuery dsquery = new DSQuery((DSQueryExp) DSQuery.contains("Object.title", filter.toString()), selectSet, (DSLinkScope) null, classnames, sortSpecs, 100000);

          // If the server has spaces, restrict search scope accordingly
          if (theDSSession.getServer().hasSpaces()) {
              // A space scope is set only when the server has spaces; otherwise the space argument
              // is not used.
              dsquery.setSpaceScope(new DSSpaceScope (new String[] {space}));
          }
  
          DSSearchResultSet resultSet = theDSSession.search(dsquery);
          DSResultIterator resultIter = resultSet.iterator();
          DSObject obj;
          while (resultIter.hasNext()) {
        	  obj = resultIter.nextObject().getObject();
              String handleStr = obj.getHandle().toString();
              // Same "title (handle)" label as Show All, but the title is passed through
              // escapeValue here rather than xss_safe_value.
              String displayTitle = AmberUtility.escapeValue(obj.getTitle()) + " (" + handleStr + ")";

              collectionList.add(new CollectionClass(displayTitle, handleStr, obj));
          }          
          // The iterator and result set are closed once every hit has been copied into
          // collectionList.
          resultIter.close();
          resultSet.close();
      }

    /**
     * Deletes one object; on failure the object and exception message go into errorOrphans, and
     * nothing is recorded if the object itself cannot be fetched.
     */
    public void doDelete (DSSession theDSSession, DSHandle  handle) {
    	try {
            theDSSession.deleteObject (handle, new DSSelectSet());
    	} catch (Exception ex) {
    	    try {
                errorOrphans.put (theDSSession.getObject(handle), ex.getMessage());
    	    } catch (Exception ex2) {
    	        
    	    }
    	}
    }
 
    /**
     * Deletes all handles in one call; any failure is charged to every handle with the same
     * message, so formatReturn then counts the whole batch as failed.
     */
    public void doDelete (DSSession theDSSession, DSHandle[]  handles) {
        try {
            theDSSession.deleteObjects (handles, new DSSelectSet(), true);
        } catch (Exception ex) {
            try {            
                for (int x = 0; x < handles.length; x++) {
                    errorOrphans.put (theDSSession.getObject(handles[x]), ex.getMessage());
                }
            } catch (Exception ex2) {
                
            }
        }
    }

    /**
     * Resets the error map for callers, since neither doDelete clears it.
     */
    public void clearErrors () {
    	errorOrphans.clear();
    }
    
    /**
     * Builds a heading with the success count and, when errors exist, a two-column table of orphan
     * title and error text.
     */
    public String formatReturn (int totalOrphans, boolean isDeleted) {
    	
    	int success = 0;

    	Set keys = errorOrphans.keySet();
        if (keys != null) {
   	        // For example 10 orphans with 3 recorded errors give 7, which the message pairs with
   	        // the deleted or reassigned label.
   	        success = totalOrphans - keys.size();
        } else {
        	success = totalOrphans;
        }

        if (isDeleted) {
            textMsg = MessageDB.get("form.content.orphan.resolution.textMsg", new Object[] {Integer.toString(success), deleted}, mLocale);
        } else {
    	    textMsg = MessageDB.get("form.content.orphan.resolution.textMsg", new Object[] {Integer.toString(success), reassigned}, mLocale);
        }
        
    	StringBuffer buf = new StringBuffer();
        buf.append ("<H4>").append(textMsg).append("</H4><BR>");
        
    	// With no errors only the heading is returned.
    	if (keys.isEmpty()) {
    		// no errors
    		return buf.toString();
    	}

        Iterator i = keys.iterator();    	
        
    	buf.append ("<TABLE BORDER=\"0\"> ");
    	
        buf.append ("<CAPTION ALIGN=\"LEFT\"><B>").append(caption);
        buf.append("</B></CAPTION>");    	

    	buf.append("<TR><TH CLASS=\"ColumnHeaderText\">").append(title);
    	buf.append("</TH><TH CLASS=\"ColumnHeaderText\">").append(errMsg).append("</TH></TR>");
    	
    	while (i.hasNext()) {
    	    DSObject obj = (DSObject)i.next();
    	    try {
                StringBuffer thisBuf = new StringBuffer();
    	        String error = (String)errorOrphans.get(obj);

                thisBuf.append("<TR><TD width='20%'>");
    	    	// If getTitle throws a DSException the row is left out of the table, but the
    	    	// orphan has already been counted as failed.
    	    	thisBuf.append(AmberUtility.escapeValue(obj.getTitle())).append("</TD><TD>");
                thisBuf.append(error);
                thisBuf.append("</TD></TR>");
                buf.append(thisBuf.toString());
                buf.append("<TR><TD colspan='2' class='dividerline' height='1'><spacer type='block' width='1' height='1'/></TD></TR>");
    	    } catch (DSException e) {

    	    }
    	}
    	
    	buf.append("</TABLE>");
    	
    	return buf.toString();
    }
       
    /**
     * Orders CollectionClass entries by display title with a locale-aware Collator; an exception
     * makes the pair compare as equal.
     */
    public class DisplayTitleComparator implements Comparator {
        private Comparator comparator;

        public DisplayTitleComparator (Locale locale) {
            comparator = Collator.getInstance(locale);
        }

        public int compare(Object o1, Object o2) {
            CollectionClass obj1 = (CollectionClass) o1;
            CollectionClass obj2 = (CollectionClass) o2;
            try {
                String label1 = obj1.getDisplayTitle();
                String label2 = obj2.getDisplayTitle();

                return comparator.compare(label1, label2);
            } catch (Exception e) {
                return 0;
            }
        }
    }
    
    /**
     * Pairs a container object with its display label and handle string; getParents uses the
     * handle to match a submitted option back to the object.
     */
    public class CollectionClass {
        
        String displayTitle = null;
        String handle = null;
        DSObject obj = null;

        public CollectionClass (String title, String handle, DSObject obj) {
            displayTitle = title;
            this.obj = obj;
            this.handle = handle;
        }
        
        public String getDisplayTitle () {
            return displayTitle;
        }
        
        public DSObject getObj () {
            return obj;
        }
        
        public String getHandle () {
            return handle;
        }
    }
    
    /**
     * Writes one OPTION per container with the handle as its value; an empty list yields a single
     * blank option.
     */
    private String getEntries () {
        StringBuffer buf = new StringBuffer();
        
        Iterator i = collectionList.iterator();

        if (collectionList.size() > 0) {
            while (i.hasNext()) {
                CollectionClass cclass = (CollectionClass)i.next();
                
                buf.append("<OPTION value=\"");
                buf.append(cclass.getHandle());
                buf.append("\">");
                buf.append(cclass.getDisplayTitle());
                buf.append("</OPTION>");
            }
        } else {
            buf.append("<OPTION value=''></OPTION>");
        }
        
        return buf.toString();
    }
    
    /**
     * Maps submitted Collections values to objects by a linear search of collectionList and drops
     * values not in the list. The result keeps submission order, so the first chosen container
     * becomes parents[0].
     */
    private DSObject[] getParents (HttpServletRequest request) {
        
        List parents = new ArrayList();
        
        String[] choices = request.getParameterValues("Collections");
        if (choices != null) {
            for (int i = 0; i < choices.length; i++) {
                // find the objects that correspond to the handles in choices, relying on collectionList
                Iterator k = collectionList.iterator();
                while (k.hasNext()) {
                    CollectionClass cclass = (CollectionClass)k.next();
                    if (cclass.getHandle().equals(choices[i])) {
                        parents.add(cclass.getObj());
                        break;
                    }
                }
            }
        }
        
        return (DSObject[])parents.toArray(new DSObject[parents.size()]);
    }
    
    
    /**
     * Links one orphan into every chosen parent; any exception is stored in errorOrphans for that
     * orphan, so a single failure does not stop the rest of the batch.
     */
    private void addSources (DSObject orphan, DSObject[] parents) {

        try {
            // Link types for which the orphan's class can be the contained object.
            String[] sourceLinks = orphan.getDSClass().getContainerDestinationFor();
            boolean sameParentClass = true;
                
            // Needs a non-empty parents array, which doReassignment ensures; classes are compared
            // by original class name.
            String parentClass = parents[0].getDSClass().getOriginalClassName();
            for (int j = 1; j < parents.length; j ++) {
                if (!parentClass.equals(parents[j].getDSClass().getOriginalClassName())) {
                    sameParentClass = false;
                    break;
                }
            }
            
            String orphanSpace = orphan.getSpace();
            String parentSpace = parents[0].getSpace();
            // Compares spaces with null in mind: two null spaces count as equal.
            boolean sameParentOrphanSpace = orphanSpace == null ? parentSpace == null :
          	                             orphanSpace.equals(parentSpace);
            if (sameParentClass && sameParentOrphanSpace) {
                // When all parents share one class and the orphan's space, a single link from the
                // first parent's class serves every parent in one addSources call.
                String[] parentLinks = parents[0].getDSClass().getContainerSourceFor();
                
                String link = getMatchingLink (parentLinks, sourceLinks);
                orphan.addSources(link, parents);
            } else {
            	DSHandle orphanHandle[] = {orphan.getHandle()};

            	// if the parents differ in class, or the first parent is in a different
            	// space from the orphan, move the orphan to the space of the first parent
            	// and then add the orphan to each of the remaining parents.
            	for (int i = 0; i < parents.length; i ++) {
            		String[] parentLinks = parents[i].getDSClass().getContainerSourceFor();
            		// Each parent gets its own link, since the parents' classes may differ.
            		String link = getMatchingLink (parentLinks, sourceLinks);
            		
            		if (i == 0) {
            			// move the orphan to a new space and add an orphan to its first parent
            			theDSSession.changeSpace(orphanHandle, parents[i].getSpace(), parents[i].getHandle(), link);
            		} else {
	            		orphan.addSource(link, parents[i]);
            		}
            	}
            }
        } catch (DSAuthorizationException e) {
            System.out.println ("!!!!!!DSAuthorizationException orphan error message = " + e.getMessage());
            errorOrphans.put (orphan, e.getClass().getName() + "." +  e.getMessage());
        } catch (DSException de) {
            System.out.println ("!!!!!DSException orphan error message = " + de.getMessage());
            String errorMsg = null;
            try {
                // Prefers the server's localized text for the error code; if that lookup fails,
                // class name plus message is used.
                errorMsg = theDSSession.getServer().getErrorCodeString(de.errorCode,theDSSession.getLocale());
            } catch (Exception except) {
                errorMsg = de.getClass().getName() + "." +  de.getMessage();
            }
            errorOrphans.put (orphan, errorMsg);
        } catch (Exception ex) {
            errorOrphans.put (orphan, ex.getClass().getName() + "." +  ex.getMessage());
        }
    }
    
    /**
     * Returns the first entry of parentLinks, in its order, that also appears in sourceLinks, or
     * null when none match; for example parentLinks {A, B} with sourceLinks {B, A} give A.
     */
    private String getMatchingLink (String[] parentLinks, String[] sourceLinks) {

        for (int i = 0; i < parentLinks.length; i ++) {
            for (int j = 0; j < sourceLinks.length; j ++) {
                if (parentLinks[i].equals(sourceLinks[j])) {
                    return parentLinks[i];
                }
            }
        }
        
        return null;
    }    
}
