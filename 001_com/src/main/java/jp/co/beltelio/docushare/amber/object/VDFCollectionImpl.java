package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCountItem;
import com.cymelia.docushare.DSCountIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.DSWebOfficeIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebOfficeInfoException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.command.ApplyClassRestrictions;

/*
 * VDFCollection class
 *
 * Simple wrapper class to DocuShare SDK's DSCollection class.
 */

public class VDFCollectionImpl extends VDFRestfulObjectImpl
    implements VDFCollection, Restful, Sizeable {

  VDFArrayList childList = null;

  int cachedSize = -1;

  public void setCachedSize(int x) {
    cachedSize = x;
  }

  private String url = null;

  /**
   *  Constructor for the VDFCollection object
   *
   * @param  dscol                 Collection object
   * @param  session               VDFSession object
   */

  public VDFCollectionImpl(DSCollection dscol, VDFSession session) throws DSWebException {

    super(dscol, session);
    childList = null;
  }


  /**
   *  Number of children of the Restful object.
   *
   * @return                    number of children of the Restful object
   */
  public long size() throws DSException {
    return num_children();
  }


  /**
   *  Gets the url attribute of the VDFCollectionImpl object
   *
   * @return                    The url value
   */
  public String get_url() throws DSException {
    if (url == null) {
      try {
        if (handleIsRemote()) {
          url = make_remote_url();
        }
      } catch (DSException e) {
        mLogger.error("VDFCollectionImpl.get_url got this error dealing with a remote handle: "
            + e.getClass().getName() + " with this message: " + e.getMessage(), e);
        url = "";
      }

      if (url == null) {
        DSHandle dsHandle = dsobject.getHandle();
        String handle = dsHandle.toString();
        url = session.getCommandBase(dsobject) + "View/"  + handle;

      }
    }
    return url;
  }

  /**
   *  Gets the url_filepicker attribute of the VDFCollectionImpl object
   *
   * @return                       The url value
   */
  public String get_url_filepicker() throws DSWebException, DSException {
      DSHandle dsHandle = dsobject.getHandle();
      String handle = dsHandle.toString();
      return session.getCommandBase(dsobject) + "filepicker/" + handle;
  }

  private VDFArrayList childrenList = null;
  private String rangeOptionSelector = null;
  private Boolean isPagingNeeded = Boolean.valueOf(true);

  public String pageRangeSelector(Map args) throws DSWebException, DSException {

    // Ensure that args contains required parameters
    // copy any parameters that would have been part of HTTP query in VDFSession's WebRequest

    if (rangeOptionSelector == null) {
            // pick up sort, order and classes passed in the query string
            updateArgsWithQueryString (args);

      VDFPagingUtility utility = new VDFPagingUtility(session);
      childrenList = utility.getChildren(args, dsobject);
      rangeOptionSelector = (String) args.get("pagedChildrenRangeSelector");
      isPagingNeeded = (Boolean) args.get("isPagingNeeded");
    }

    // All top and below look same except for names; they differ in names because they
    // exist in the same HTML document but must be referenced uniquely in the generated
    // JavaScript. The following code converts the generated HTML to fill whichever
    // 'Top' or 'bottom' call was made
    String selector = rangeOptionSelector;
    // The cached selector is shared by the top and bottom controls. If it was built with the "2"
    // names it is renamed to the plain names here; if it already has the plain names it is
    // returned unchanged.
    if(rangeOptionSelector.indexOf("name='pageRange2'")>-1) {
          selector = rangeOptionSelector.replaceFirst("name='pageRange2'","name='pageRange'");
          selector = selector.replaceFirst("goRangeButton2","goRangeButton");
    }
    return selector;
  }


  public String pageRangeSelector2(Map args) throws DSWebException, DSException {


    // Ensure that args contains required parameters
    // copy any parameters that would have been part of HTTP query in VDFSession's WebRequest

    if (rangeOptionSelector == null) {
            // pick up sort, order and classes passed in the query string
            updateArgsWithQueryString (args);

      VDFPagingUtility utility = new VDFPagingUtility(session);
      childrenList = utility.getChildren(args, dsobject);
      rangeOptionSelector = (String) args.get("pagedChildrenRangeSelector");
      isPagingNeeded = (Boolean) args.get("isPagingNeeded");
    }

    // All top and below look same except for names; they differ in names because they
    // exist in the same HTML document but must be referenced uniquely in the generated
    // JavaScript. The following code converts the generated HTML to fill whichever
    // 'Top' or 'bottom' call was made
    String selector = rangeOptionSelector;
    // Mirror of pageRangeSelector: plain names are renamed to the "2" names so the bottom control
    // does not clash with the top one in the same page. replaceFirst only renames the first match
    // of each name.
    if(rangeOptionSelector.indexOf("name='pageRange'")>-1) {
           selector = rangeOptionSelector.replaceFirst("name='pageRange'","name='pageRange2'");
           selector = selector.replaceFirst("goRangeButton","goRangeButton2");
    }
    return selector;
  }

  public VDFArrayList getPagedChildren(Map args) throws DSWebException, DSException {
  	
    // The guard tests childrenList, not rangeOptionSelector, but the same block sets both, so
    // either guard sees the same cached state.
    if (childrenList == null) {
            // pick up sort, order and classes passed in the query string
            updateArgsWithQueryString (args);

      VDFPagingUtility utility = new VDFPagingUtility(session);
      childrenList = utility.getChildren(args, dsobject);
      rangeOptionSelector = (String) args.get("pagedChildrenRangeSelector");
      isPagingNeeded = (Boolean) args.get("isPagingNeeded");
    }
    return childrenList;
  }

  @Override
  public VDFArrayList getPagedChildrenOffice(Map args) throws DSWebException, DSException {
  	// Paging failures are rethrown as their Office counterparts, keeping the message, or the key
  	// and args. Any other exception, including DSException, is wrapped in DSWebOfficeException.
  	try {
			if (childrenList == null) {
					// pick up sort, order and classes passed in the query string
					updateArgsWithQueryString (args);

				VDFPagingUtility utility = new VDFPagingUtility(session);
				childrenList = utility.getChildren(args, dsobject);
				rangeOptionSelector = (String) args.get("pagedChildrenRangeSelector");
				isPagingNeeded = (Boolean) args.get("isPagingNeeded");
			}
  }
  catch (DSWebIncompleteException incompleteEx) {
    throw new DSWebOfficeIncompleteException(incompleteEx.getMessage());
  }
  catch (DSWebInfoException infoEx) {
    throw new DSWebOfficeInfoException(infoEx.getMessageKey(), infoEx.getArgs());
  }
  catch (Exception e) {
    throw new DSWebOfficeException(e);
  }
    return childrenList;
  }

  public boolean lastPage(Map args) {
    VDFPagingUtility utility = new VDFPagingUtility(session);
    return utility.isLastPage(args);
  }

  public boolean singlePage(Map args) throws DSWebException, DSException {
    if (childrenList == null) {
        // pick up sort, order and classes passed in the query string
        updateArgsWithQueryString (args);

      VDFPagingUtility utility = new VDFPagingUtility(session);
      childrenList = utility.getChildren(args, dsobject);
      rangeOptionSelector = (String) args.get("pagedChildrenRangeSelector");
      isPagingNeeded = (Boolean) args.get("isPagingNeeded");
    }
    // isPagingNeeded comes from args after getChildren. If args did not hold "isPagingNeeded", it
    // is null here and unboxing it throws.
    return !isPagingNeeded.booleanValue();
  }

    /**
     * Update the map of arguments with parameters passed in the query string,
     *  replacing any existing values already present in the map.
     *
     * Called to update arguments in the paging utility operations where the map of
     *  args is not full populated and additional parameters are passed in the query string.
     *
     * null or zero-length argument values are ignored.
     *
     * @param args - map of key/value pairs
     */
    private void updateArgsWithQueryString (Map args) {
        String query = session.getWebRequest().getQueryString();
        // The "?" prefix is added because parseQueryString is given a string in URL form. Only
        // sort, order and classes are copied, and only when they are non-empty, so an empty query
        // value never overwrites a value the caller supplied.
        if(query != null && query.length() > 0) {
            query = "?" + query;
            Map qmap = parseQueryString(query);

            String sort = (String)qmap.get("sort");
            if(sort != null && sort.length() > 0) {
                args.put("sort",sort);
            }

            String order = (String)qmap.get("order");
            if(order != null && order.length() > 0) {
                args.put("order",order);
            }

            String classes = (String)qmap.get("classes");
            if(classes != null && classes.length() > 0) {
                args.put("classes",classes);
            }
        }
    }

  /**
   *  Gets the children attribute of the VDFCollectionImpl object
   *
   * @return                    The children value
   */
  public VDFArrayList children() throws DSWebException, DSException {
    // The unfiltered child list is cached for the life of this object. num_children, setLinks,
    // setDestinationCounts and addTheseLinks all read this same list.
    if (childList != null) {
      return childList;
    }
    DSSelectSet set = getDSSelectSet(new HashMap());
    DSObjectIterator childIterator = ((DSCollection) dsobject).children(set);
    childList = createList(childIterator, new VDFObjectImpl.PropComparator(((DSCollection) dsobject).getSortOrder()));
    return childList;
  }

  public VDFArrayList Children(Map argMap) throws DSWebException, DSException {
    int page = 0;
    // Large default so that, when no "pagesize" is given, every item from the start index onward
    // is returned. An unparsable "page" or "pagesize" silently keeps its default.
    int pageSize = 9999999;
    String pageString = null;
    String pagesizeString = null;
    if (argMap.get("page") != null) {
      pageString = (String) argMap.get("page");
      try {
        page = Integer.parseInt(pageString);
      } catch (NumberFormatException nfe) {
        // Do nothing use the default
      }
    }
    if (argMap.get("pagesize") != null) {
      pagesizeString = (String) argMap.get("pagesize");
      try {
        pageSize = Integer.parseInt(pagesizeString);
      } catch (NumberFormatException nfe) {
        // Do nothing use the default
      }
    }
    VDFArrayList allChildren = children();
    VDFArrayList list = new VDFArrayList();
    Object nextObj;
    int  next = 0;

    Iterator iter = allChildren.iterator();
    while (iter.hasNext()) {
      nextObj = iter.next();
      // The window yields up to pageSize items starting at index page; "page" is used as an
      // item index, not a page number. With page=10 and pageSize=5, items 10 through 14 are
      // returned.
      if ((next >= page) && (next < page + pageSize)) {
        list.add(nextObj);
      }
      next++;
    }

    return list;
  }

  public VDFArrayList children(Map argmap) throws DSWebException, DSException {
    DSCollection collection = (DSCollection) dsobject;

    // get the 'type' argument, it filters the list of returned items
    String typeArg = (String) argmap.get("type");

    // get the 'sort_by' and 'reverse' argument, it specifies sorting order
    String sortBy = (String) argmap.get("sort_by");
    Comparator comparator = null;
    if (sortBy != null && sortBy.length() != 0) {
      comparator = getComparator(sortBy);
    } else {
      String sortOrder = collection.getSortOrder();
      comparator = getComparatorByProp(sortOrder);
    }
    // Reached when sort_by names no known comparator, or when the collection's own sort order has
    // none. In the second case sortBy may be null in the exception.
    if (comparator == null) {
      throw new VDFInvalidArgumentException("sort_by", sortBy);
    }
    String reversed = (String) argmap.get("reversed");
    // Only the exact strings "true" or "1" reverse the order; any other value keeps the normal
    // order.
    if (reversed != null && (reversed.equals("true") || reversed.equals("1"))) {
      comparator = new VDFObjectImpl.ReverseComparator(comparator);
    }

    // get the children objects of the collection, don't filter the items
    // The argument 'null' accquire all children.
    DSObjectIterator iterator = collection.children(null);

    // get the 'offset' argument, it specifies which range of the items to be returned
    // if the argument is ommitted, all items are returned
    String offsetArg = (String) argmap.get("offset");
    // A non-numeric offset is reported as an invalid argument rather than defaulted. The page
    // length comes from configuration, not from args.
    if (offsetArg != null) {
      int offset;
      try {
        offset = Integer.parseInt(offsetArg);
      } catch (NumberFormatException nfe) {
        throw new VDFInvalidArgumentException("offset", offsetArg);
      }

      // Get the number of items in a page
      int size = config.getNumItemsParPage();

      return createList(iterator, typeArg, comparator, offset, size, session);
    } else {
      return createList(iterator, typeArg, comparator, session);
    }
  }


  /**
   *  Number of children that this Collection has.
   *
   * @return                    The num_children value
   */
  public int num_children() throws DSException {
    // First check if we've set the size/childcount from somewhere else. We
    // will opt to use that before asking the ContList.
    if (cachedSize != -1) {
      return cachedSize;
    }
    if (childList != null) {
      return childList.size();
    }
    System.currentTimeMillis();
    return ((DSCollection) dsobject).getChildCount();
  }

  public int estimate_delete_count() throws DSWebException, DSException {
    // The count is taken as the first element of the array the session returns for this handle.
    return dsobject.getSession().getDeletableContaineesCount(dsobject.getHandle())[0];
  }


  /**
   *  Checks if this Collection has a size property. It always true
   *
   * @return                    true, always
   */
  public boolean has_size() {
    return true;
  }


  /**
   *  Does this collection have a child at a specified location.
   *
   * @param  argmap             A Map of HTTP params
   * @return                    Boolean indecating this collection has a child at the given index
   */
  public boolean has_child(Map argmap) throws DSException, DSWebException {
    int index = 0;
    String indexStr = (String) argmap.get("index");

    // A missing, empty or non-numeric index checks position 0, which is true only when the
    // collection has at least one child.
    if ((indexStr != null) && !indexStr.equals("")) {
      try {
        index = Integer.parseInt(indexStr);
      } catch (NumberFormatException nfe) {
        // Do nothing, defaults are ok.
      }
      return hasChild(index);

    }
    return hasChild(index);
  }

  /**
   *  Performs a check on whether the collection has a child at the given
   *  position.
   *
   * @param  index              The index position
   * @return                    Boolean indecating if this Collection has a child at the given index
   */
  private boolean hasChild(int index) throws DSException {
    // The bounds test uses num_children, so a stale cached size can make the answer differ from
    // the real child list.
    if ((0 <= index) && (index < this.num_children())) {
      return true;
    }
    return false;
  }

  public String setLinks(Map args) throws DSWebException, DSException {
    System.currentTimeMillis();

    // First, is the children ContList accessed yet?
    this.children();

    // Create the thing that will store the handles of the objects whose links we will find
    ArrayList handleArrayList = new ArrayList();
    // see if we're only doing up to the first n objects
    String limit = (String) args.get("limit");
    int iLimit = 0;
    if (limit != null) {
      try {
        iLimit = Integer.parseInt(limit);
      } catch (Exception e) {
        iLimit = 0;
      }
    }

    int n = 0;

    // If there are no children, don't bother doing anything else
    if (childList.size() == 0) {
      return "";
    }

    ArrayList linkTypesList = new ArrayList();  // link types we will ask for
    ArrayList sourceLinkTypesList = new ArrayList();  // source link types we will ask for
    boolean doSources = false;
    boolean doDestinations = false;

    // Make sure lockedby property is defined
    String locked_by = (String) args.get("locked_by");
    // Sources are asked for only the container link types when appears_in is set. Destinations are
    // asked for lockedBy and owner; each call is given its own array of link types.
    if (locked_by != null && locked_by.equals("true")) {
      doDestinations = true;
      linkTypesList.add("lockedBy");
    }
    java.util.HashMap isTypeOfDocument = new HashMap();
    isTypeOfDocument.put("classname", "Document");
    Iterator childIter = childList.iterator();
    while (childIter.hasNext()) {
      VDFIteratorObject gettingToObject = (VDFIteratorObject) childIter.next();
      VDFObject nextVDFObject = (VDFObject) gettingToObject.getEnclosedObject();

      // n is incremented only when iLimit is non-zero. A limit of 0, a missing limit or an
      // unparsable limit means every child is processed. With a limit of 3, children 0 to 2 are
      // collected.
      if (iLimit != 0 && n++ >= iLimit) {
        break;
      }
      handleArrayList.add(nextVDFObject.dsHandle());
      if (locked_by != null && locked_by.equals("true")
          && nextVDFObject.is_type_of(isTypeOfDocument)) {
        ((VDFDocument) nextVDFObject).setCachedLockedBy(null);
      }
    }

    String owner = (String) args.get("owner");
    if (owner != null && owner.equals("true")) {
      doDestinations = true;
      linkTypesList.add("owner");
    }

    String appears_in = (String) args.get("appears_in");
    if (appears_in != null && appears_in.equals("true")) {
      doSources = true;
      String[] containerLinkTypes = session.getDSSession().getContainerSourceLinkTypes("Collection");
      // If no source link types are defined for Collection, the general container link types are
      // used instead.
      if (containerLinkTypes == null || containerLinkTypes.length == 0) {
        containerLinkTypes = dssession.getContainerLinkTypes();
      }
      for (int j = 0; j < containerLinkTypes.length; j++) {
        sourceLinkTypesList.add(containerLinkTypes[j]);
      }
    }

    DSLinkIterator linkList;

    DSHandle[] handles = (DSHandle[]) handleArrayList.toArray(new DSHandle[handleArrayList.size()]);

    String[] linkTypes = (String[]) linkTypesList.toArray(new String[linkTypesList.size()]);
    String[] sourceLinkTypes = (String[]) sourceLinkTypesList.toArray(new String[sourceLinkTypesList.size()]);

    // Each call sends all the collected handles in one batch request, not one request per child.
    if (doSources) {
      linkList = session.getDSSession().getSourcesLinkPairs(handles, sourceLinkTypes, false, null, DSSelectSet.ALL_PROPERTIES);
      addTheseLinks(linkList);
    }
    if (doDestinations) {
      linkList = session.getDSSession().getDestinationsLinkPairs(handles, linkTypes, 1, null, DSSelectSet.ALL_PROPERTIES);
      addTheseLinks(linkList);
    }
    return "";
  }

  /**
   * Determines which children are containers and caches their children-counts.
   * Useful when the iterator that produced the children can't provide those counts.
   *
   * @return "" since the return value isn't being used right now.
   */
  public String setDestinationCounts()
      throws DSWebException, DSException {
    Map args = new HashMap();
    args.put("limit", "0"); // no limit
    return setDestinationCounts(args);
  }

  public String setDestinationCounts(Map args)
      throws DSWebException, DSException {
    System.currentTimeMillis();
    this.children();

    // Create the thing that will store the handles of the objects whose destination counts
    // we will be finding.
    ArrayList handleArrayList = new ArrayList();

    // If there are no children, don't bother doing anything else
    if (childList.size() == 0) {
      return "";
    }

    // see if we're only doing up to the first n objects
    String limit = (String) args.get("limit");
    int iLimit = 0;
    if (limit != null) {
      try {
        iLimit = Integer.parseInt(limit);
      } catch (Exception e) {
        iLimit = 0;
      }
    }
    int n = 0;
    Iterator childIter = childList.iterator();
    while (childIter.hasNext()) {
      VDFIteratorObject gettingToObject = (VDFIteratorObject) childIter.next();
      VDFObject nextVDFObject = (VDFObject) gettingToObject.getEnclosedObject();
      // A limit of 0, which the no-argument overload passes, means no limit. The handles are sent
      // as one batch with container link types found for those handles, or the general ones if
      // none are found.
      if (iLimit != 0 && n++ >= iLimit) {
        break;
      }
      handleArrayList.add(new DSHandle(nextVDFObject.handle()));
    }

    DSHandle[] handles = (DSHandle[]) handleArrayList.toArray(new DSHandle[handleArrayList.size()]);

    // Get some kind of container-like link types to pass to the getDestinationCounts call.
    // We will ask the DSWeblet connection what the scopedcontainer-like link types are. If
    // it gives us some, we'll use them. If not, we'll use the dssession's list.
    DSSession dsSession = session.getDSSession();
    String[] sourceLinks = dsSession.getContainerSourceLinkTypes(handles);
    if (sourceLinks == null || sourceLinks.length == 0) {
      sourceLinks = dsSession.getContainerLinkTypes();
    } // end wrt question of container-like linktypes

    DSCountIterator counts = dsSession.getDestinationCounts(handles, sourceLinks);

    while (counts.hasNext()) {
      DSCountItem nextCount = counts.nextCountItem();
      DSHandle dsHandle = nextCount.getHandle();
      String handleString = dsHandle.toString();
      DSObject dsObject = dsSession.makeEmptyObject(dsHandle);
      // queries and url's can be containers, but we won't bother with their children counts
      if (dsObject.isTypeOf("Document")
          || dsObject.isTypeOf("SavedQuery")
          || dsObject.isTypeOf("URL")
          || dsObject.isTypeOf("MailMessage")
          ) continue;
      // Go through the containerList again, this time looking for a doc whose nandle
      // is the same as the current count.
      childIter = childList.iterator();
      while (childIter.hasNext()) {
        VDFIteratorObject gettingToObject = (VDFIteratorObject) childIter.next();
        VDFObject nextVDFObject = (VDFObject) gettingToObject.getEnclosedObject();
        // Matching is by handle string over the whole child list, so each count item costs a
        // linear scan of the children.
        if (nextVDFObject.handle().equals(handleString)) {
          // See if the object has the setCachedSize method
          if (nextVDFObject instanceof Sizeable) {
            ((Sizeable) nextVDFObject).setCachedSize(nextCount.getCount());
          }
          break;
        }
      }  // end while one count wrt all the containerList (in 'iter')
    }  // end while counts wrt this collection's children
    return "";
  } // end setDestinationCounts

  private void addTheseLinks(DSLinkIterator linkList)
      throws DSException, DSWebException {
    while (linkList.hasNext()) {
      DSLinkItem nextLink = linkList.nextObject();
      DSHandle handleInCachedList = nextLink.getHandle();
      String handleString = handleInCachedList.toString();
      // Go through the cached children again, this time looking for a doc whose nandle
      // is the same as the current link.
      VDFObject theObject = null;
      Iterator iter = childList.iterator();
      while (iter.hasNext()) {
        VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
        VDFObject nextVDFObject = (VDFObject) gettingToObject.getEnclosedObject();
        // theObject stays null when the link's handle is not among the cached children; the
        // dereferences below assume every returned handle belongs to one of the children.
        if (nextVDFObject.handle().equals(handleString)) {
          theObject = nextVDFObject;
          break;
        }
      }  // end while one link wrt all the children (in 'iter')
      String nextLinkType = nextLink.getlinkType();
      if (nextLinkType.equals("owner")) {
        theObject.setCachedOwner(nextLink.getLinkedObject());

      } else if (nextLinkType.equals("lockedBy") && (theObject instanceof VDFDocument)) {
        ((VDFDocument) theObject).setCachedLockedBy(nextLink.getLinkedObject());

      } else {
        String[] containLinkTypes = null;
        try {
          // If the object's class does not say which container link types it is a destination for,
          // the session's general container link types decide whether the link marks a parent.
          containLinkTypes = theObject.dsObject().getDSClass().getContainerDestinationFor();
        } catch (Exception e) {
        }
        if (containLinkTypes == null || containLinkTypes.length == 0) {
          containLinkTypes = session.getDSSession().getContainerLinkTypes();
        }
        if (Arrays.asList(containLinkTypes).contains(nextLinkType)) {
          // it's a parent
          theObject.addCachedParent(nextLink.getLinkedObject());
        }
      }
    } // end while next link in linkList
  } // end addTheseLinks

  protected Iterator getChildIterator(Map args) throws DSException {
    DSSelectSet set = getDSSelectSet(args);
    return new VDFObjectIteratorAdaptor(getSession(), ((DSCollection) dsobject).children(set));
  }

  protected DSSelectSet getDSSelectSet(Map args) {
      // These are the properties loaded for each child when the list is built. args is not used,
      // so every caller gets the same set.
      String[] props = {
        "title",
        "modified_date",
        "summary",
        "description",
        "last_name",
        "first_name",
        "username",
        "original_file_name",
        "content_type",
        "author",
        "size",
        "add_as_draft",
        "add_as_draft",
        "events",
        "default_scale",
        "url"
        ,"space",
        "DS_GS_VALIDATION"
    };
    // Properties fetched for each child in the VDFCollection list
    return new DSSelectSet(props);
  }

  public String view_format(Map args) {
  	String application = (String) args.get("appl");
  	// The view format is remembered in the session per handle and application. On the first call
  	// the collection's view format is mapped as Images to view_image, Email to view_email and
  	// anything else, including a missing value, to view_list, and the result is stored.
  	String viewFormat = (String)session.getPagingValue(handle(), application, "view", null);
  	if (viewFormat == null || viewFormat.length() == 0) {
      String view = null;
      try {
        view = ((DSCollection)dsObject()).getViewFormat();
      } catch (DSException e) {}
      if (view == null) view = "DetailedListing";
      if ("Images".equals(view)) {
      	viewFormat = "view_image";
	  } else if ("Email".equals(view)) {
	  	viewFormat = "view_email";
      } else {
      	viewFormat = "view_list";
      }
      session.setPagingValue(handle(), application, "view", viewFormat);
  	}
    return viewFormat;
  }

  public VDFSimpleObject getSortOrderFromSession(Map args) {
	String application = (String) args.get("appl");
  	if (application == null || application.isEmpty()) {
  		application = "Paging";
  	}
  	String sort = (String)session.getPagingValue(handle(), application, "sort", null);
  	String order = (String)session.getPagingValue(handle(), application, "order", null);
  	// Defaults are stored only when no sort value is stored yet. If a sort is stored without an
  	// order, the order returned can still be null.
  	if (sort == null || sort.length() == 0) {
      try {
        sort = ((DSCollection)dsObject()).getSortOrder();
      } catch (DSException e) {}
      if (sort == null) sort = "TypeAndTitle";
      if (order == null || order.length() == 0) order = "ascending";
  	  session.setPagingValue(handle(), application, "sort", sort);
  	  session.setPagingValue(handle(), application, "order", order);
  	}
  	VDFSimpleObject data = new VDFSimpleObject();
  	data.put("sort", sort);
  	data.put("order", order);
	return data;
  }

  public int legal_document_class_count() throws DSException {
    String[] allowedclasses = null;
    try {
    	allowedclasses = (String[])dsobject.get("dsClassRestrictions");
    } catch(Exception e) {
    	System.out.println("VDFCollectionImpl.legal_document_class_count(): fail to get valid classes. ");
    }
		// Only the restricted classes that are Document types are counted; duplicates are
		// collapsed by the set. Without restrictions, the parent class decides the count.
		if(allowedclasses != null && allowedclasses.length != 0) {
			HashSet<String> childClassnames = new HashSet<String>();

			for (int j = 0; j < allowedclasses.length; j++) {
				String classname = allowedclasses[j];
				if (dssession.isTypeOf(classname, "Document")) {
					childClassnames.add(classname);
				}
			}
			return childClassnames.size();
		} else {
    	return super.legal_document_class_count();
    }
  }

  @SuppressWarnings("unchecked")
  public VDFArrayList legal_children() throws DSException {
    String[] allowedClasses = null;
    try {
    	allowedClasses = (String[])dsobject.get("dsClassRestrictions");
    } catch(Exception e) {
    	System.out.println("VDFCollectionImpl.legal_children(): fail to get valid classes. ");
    }
		if(allowedClasses != null && allowedClasses.length != 0) {
			Set<String> legalClasses = legalChildrenSet();
			Set<String> deletedClass = new HashSet<String>();
			for(String thisClass:allowedClasses) {
				if(!legalClasses.contains(thisClass)) {
					deletedClass.add(thisClass);
				}
			}
			// Restricted classes that are no longer legal children are removed, and the shortened
			// list is written back to the server. This happens as a side effect of a read.
			if(!deletedClass.isEmpty()) {
				List<String> updatedClassList = new ArrayList<String>();
				for(String thisClass:allowedClasses) {
					if(!deletedClass.contains(thisClass)) {
						updatedClassList.add(thisClass);
					}
				}
				allowedClasses = new String[updatedClassList.size()];
				allowedClasses = updatedClassList.toArray(allowedClasses);
				ApplyClassRestrictions classRestriction = new ApplyClassRestrictions();
				try {
					classRestriction.applyClassRestrictions(dssession, dsobject.getHandle().toString(), allowedClasses);
				} catch (DSException e) {
					// A reader who may not change the collection still gets the list below.
				}
        // When all classes are deleted, fall back to the default legal children.
        if(classRestriction.isEmptyClassRestrictions(dssession, dsobject.getHandle().toString())) {
        	return super.legal_children();
        }
			}
			VDFArrayList legalChildrenList = new VDFArrayList();
        	final Locale locale = dssession.getLocale();
        	for (String allowedClass : allowedClasses) {
	            DSClass dsClass = dssession.getDSClass(allowedClass);
	            VDFSimpleObject ent = new VDFSimpleObject();
	            ent.put("name", allowedClass);
	            try {
	                ent.put("label", dsClass.getLabel(locale));
	            } catch (Exception ex) {
	                ent.put("label", allowedClass);
	            }
	            legalChildrenList.add(ent);
        	}
			// The entries are sorted by the session locale. A class whose label cannot be read is
			// shown by its name.
			Collections.sort(legalChildrenList, new VDFObjectImpl.SimpleObjectComparator(dssession.getLocale()));
			return legalChildrenList;
		}
		else {
    		return super.legal_children(); 
    	}
  }

  public boolean canIAddDocument() throws DSWebException, DSException {
	VDFArrayList legalChildrenList = legal_children();
	if(legalChildrenList == null || legalChildrenList.size() == 0) {
		return super.canIAdd();
	}
	else {
		VDFListIterator iter = (VDFListIterator)legalChildrenList.iterator();
		while(iter.hasNext()) {
			final VDFSimpleObject ent = (VDFSimpleObject) ((VDFIteratorObject) iter.next()).getEnclosedObject();
			String className = (String)ent.get("name");
			// Only the exact class name "Document" counts here; subclasses of Document do not.
			if("Document".equals(className)) {
				return true;
			}			
		}
		return false;
	}
  }

  public boolean canIAddDocumentClones() throws DSWebException, DSException {
    VDFArrayList legalChildrenList = legal_children();
    if(legalChildrenList == null || legalChildrenList.size() == 0) {
      return super.canIAdd();
    }
    else {
      VDFListIterator iter = (VDFListIterator)legalChildrenList.iterator();
      while(iter.hasNext()) {
        final VDFSimpleObject ent = (VDFSimpleObject) ((VDFIteratorObject) iter.next()).getEnclosedObject();
        String className = (String)ent.get("name");
        // An entry with no name stops the scan and returns false, even if later entries would
        // qualify.
        if(className == null) {
          return false;
        }
        DSClass dsClass = dsobject.getSession().getDSClass(className);
        // This matches only classes that come from Document but are not named Document itself.
        if(dsClass.getOriginalClassName().equals("Document") && !dsClass.getName().equals("Document")) {
          return true;
        }
      }
      return false;
    }
  }

	/*
	 * Override method canIAdd()
	 */
	public boolean canIAdd() throws DSWebException, DSException {
		VDFArrayList legalChildrenList = legal_children();
		if(legalChildrenList == null || legalChildrenList.size() == 0) {
			return super.canIAdd();
		}
		else {
			// Any non-empty legal-children list allows adding, without the parent class's
			// permission check.
			return true;
		}
	}

  /*
   * Builds the HTML edit control for the dsClassRestrictions property;
   * for any other property an empty string is returned.
   */
  public String col_html_edit_value(Map args) throws DSException, DSWebException {
    StringBuffer buf = new StringBuffer();
    String propName = (String)args.get("propName");
    @SuppressWarnings("serial")
	ArrayList<String> excludeObjectList = new ArrayList<String>() {{
            add("MailMessage");
            add("SavedQuery");
        }};

    // allowed classes in the collection class if set
    if(propName.equalsIgnoreCase("dsClassRestrictions")) {
    	String[] oldValues = null;
        try {
        	oldValues = (String[])dsobject.get(propName);
        } catch(Exception e) {
        	System.out.println("VDFCollectionImpl.col_html_edit_value(): fail to get valid classes. ");
        }
        ArrayList<String> alOldValues = new ArrayList<String>();
        if(oldValues != null) {
            for(String str:oldValues) {
                alOldValues.add(str);
            }
        }
        String name = "dsClassRestrictions";
        buf.append("<tr><td align='right' valign='top'>");

        buf.append("<select name=\"");
        buf.append(name);
        buf.append("\" size=\"10\" tabindex=\"1\" multiple=\"multiple\">");

        VDFArrayList legalChildren = super.legal_children();
        int size = legalChildren.size();

        // add class option into the selection list
        VDFListIterator iter = (VDFListIterator)legalChildren.iterator();
        while(iter.hasNext()) {
            final VDFSimpleObject ent = (VDFSimpleObject) ((VDFIteratorObject) iter.next()).getEnclosedObject();
            String className = (String)ent.get("name");
            if(!excludeObjectList.contains(className)) {
                buf.append("<option value=\"");
                buf.append(className);
                buf.append("\"");
                // When no restrictions are stored yet, every option is preselected. The class
                // names and labels are inserted into the HTML without escaping.
                if(alOldValues.contains(className) || (alOldValues.size() == 0)) {
                    buf.append("selected=\"selected\"");     
                }
                buf.append(">");
                buf.append(ent.get("label"));
                buf.append("</option>");
            }
        }
        buf.append("</select></td>");

        // set size of selection list
        buf.append("<td>");
        buf.append("<input type=\"hidden\" name=\"");
        buf.append(name + "_len");
        buf.append("\" value=\"");
        // The hidden length is the count of all legal children, including the excluded MailMessage
        // and SavedQuery, so it can be larger than the number of options shown.
        buf.append(size);
        buf.append("\"></input></td></tr>");
    }
    return buf.toString();
  }


}
