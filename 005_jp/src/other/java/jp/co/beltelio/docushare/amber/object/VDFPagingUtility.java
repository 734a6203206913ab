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
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.PropertyFileFactory;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebPropComparator;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Paging helpers for listing the children of an object and building the range menu.
 */
public class VDFPagingUtility {

  /** logger */
  public static DSLogger mLogger =
      (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.amber");

  /** VDFSession (session data management) */
  private VDFSession session;
  /** DSSession */
  private DSSession dssession;

  /** Key of the paged session data */
  public static final String PAGED_SESSION_DATA = "paged_session_data";
  /** Ascending sort order option */
  public static final String ASCENDING = "ascending";
  /** Descending sort order option */
  public static final String DESCENDING = "descending";
  /** Default sort order value */
  public static final String DEFAULT_ORDER = ASCENDING;

  /**
   * Constructor.<br>
   *
   * @param session VDFSession object
   */
   public VDFPagingUtility(VDFSession session)
   {
      this.session=session;
      this.dssession = session.getDSSession();
   }


  /**
   * Constructs the range menu with the "All" option.<br>
   *
   * @param currentOffset The current offset position (starting index)
   * @param pageSize The size (row count) of the page
   * @param totalValues The total number of items
   * @return the range menu element
   * @throws DSWebException
   * @throws com.cymelia.docushare.DSException
   */
  public String rangeSelectionWithShowAll(int currentOffset, int pageSize, int totalValues)
          throws DSWebException, DSException{
    return doRangeSelection(currentOffset, pageSize, totalValues, true, "");
  }

  /**
   * Constructs the range menu with the "All" option.<br>
   *
   * @param currentOffset The current offset position (starting index)
   * @param pageSize The size (row count) of the page
   * @param totalValues The total number of items
   * @param field The target element (eg. keyword click) identifier
   * @return the range menu element
   * @throws DSWebException
   * @throws com.cymelia.docushare.DSException
   */
  public String rangeSelectionWithShowAll(int currentOffset, int pageSize, int totalValues, String field)
          throws DSWebException, DSException{
    return doRangeSelection(currentOffset, pageSize, totalValues, true, field);
  }

  /**
   * Constructs the range menu without the "All" option.<br>
   *
   * @param currentOffset The current offset position (starting index)
   * @param pageSize The size (row count) of the page
   * @param totalValues The total number of items
   * @return the range menu element
   * @throws DSWebException
   * @throws com.cymelia.docushare.DSException
   */
  public String rangeSelection(int currentOffset, int pageSize, int totalValues)
          throws DSWebException, DSException{
    return doRangeSelection(currentOffset, pageSize, totalValues, false, "");
  }
  /**
   * Constructs the range menu without the "All" option.<br>
   *
   * @param currentOffset The current offset position (starting index)
   * @param pageSize The size (row count) of the page
   * @param totalValues The total number of items
   * @param field The target element (eg. keyword click) identifier
   * @return the range menu element
   * @throws DSWebException
   * @throws com.cymelia.docushare.DSException
   */
  public String rangeSelection(int currentOffset, int pageSize, int totalValues, String field)
          throws DSWebException, DSException{
    return doRangeSelection(currentOffset, pageSize, totalValues, false, field);
  }

  /**
   * Constructs the range menu.<br>
   *
   * @param currentOffset The current offset position (starting index)
   * @param pageSize The size (row count) of the page
   * @param totalValues The total number of items
   * @param addShowAll If true, display the "All" and "Refresh" options
   * @param field The target element (eg. keyword click) identifier
   * @return The range menu element
   * @throws DSWebException
   * @throws com.cymelia.docushare.DSException
   */
  private String doRangeSelection(int currentOffset, int pageSize, int totalValues
          , boolean addShowAll, String field)
          throws DSWebException, DSException{
    // With no items there is no menu at all, so callers get an empty string rather than an empty
    // select element.
    if(totalValues == 0){
      return "";
    }

    // A zero or negative page size would divide by zero below or produce no pages, so it is
    // replaced by 10 and traced with a stack for diagnosis.
    if(pageSize < 1) {
      if(mLogger.isTraceEnabled()) {
        mLogger.trace("VDFPagingUtility.doRangeSelection pageSize="+pageSize+". Please report this error.", 
                new RuntimeException("here")); 
      }
      pageSize = 10;
    }

    StringBuffer buf = new StringBuffer();
    DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
    Locale locale = session.getLocale();
    String showAll = dsconfig.getMessage("showAll", locale);
    String refresh = dsconfig.getMessage("button.refresh", locale);

    // Page count is the ceiling of total over page size; for example 25 items at 10 per page give
    // 2.5, rounded up to 3 pages.
    double current = (double)totalValues / (double)pageSize;
    double currentCeil=Math.ceil(current);
    int maxPages = (int)currentCeil;
    // The field value is placed unquoted inside the element name and inside a script expression,
    // so only letter, digit, underscore and dollar characters are kept.
    field = identifierChars(field);
    String selectTag = String.format("<select size='1' name='pageRange%s' onchange='this.form.goRangeButton%s.click()'>"
            , field, field);
    buf.append(selectTag);
    String totalString = Integer.toString(totalValues);

    // Create an option for every page
    for(int i=0; i<maxPages; i++) {
      // Option values are zero-based offsets while labels are one-based; with 25 items and size 10
      // the third option has value 20 and shows 21 to 25 of 25.
      int from = i*pageSize;
      int to = from + pageSize;

      // the last page may be shorter
      if(to > totalValues){
        to = totalValues;
      }

      String toString = Integer.toString(to);
      buf.append("<option value='");
      buf.append(from);
      buf.append("'");
      // An option is marked selected only when the offset equals a page boundary exactly; an
      // offset between boundaries leaves no option selected.
      if(from == currentOffset){
        buf.append(" selected='selected'");
      }
      buf.append(">");
      // The start is incremented only after it has been written as the option value, so the value
      // stays zero-based and the label one-based.
      from++;
      String fromString = Integer.toString(from);
      String rangeLabel = dsconfig.getMessage("x_to_y_of_n",
              new Object[]{fromString, toString, totalString}, locale);
      buf.append(rangeLabel);
      buf.append("</option>");
    }

    // add the "All" and "Refresh" options.
    if(addShowAll){
      // "All" is offered only when there is more than one page, but "Refresh" is always added when
      // addShowAll is true.
      if(maxPages > 1){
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
  }

  /**
   * Keeps only the characters that may form part of a script identifier.<br>
   *
   * @param value The element identifier
   * @return The identifier characters of the value
   */
  private static String identifierChars(String value) {
    // Null passes through unchanged, which makes String.format print the text "null" in the
    // element name; callers in this class pass empty strings instead.
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Returns the value of the required "total" property.<br>
   *
   * @param args java.util.Map
   * @return Total value
   */
  public String pageTotal(Map args){
    String pTotal = (String)args.get("total");
    return pTotal;
  }

  /**
   * Returns the value of the required "page_size" property.<br>
   *
   * @param args java.util.Map
   * @return Page size
   */
  public String pageSize(Map args){
    String pSize = (String)args.get("page_size");
    return pSize;
  }

  /**
   * Returns the value of the required "offset" property.<br>
   *
   * @param args java.util.Map
   * @return Offset value
   */
  public String pageOffset(Map args){
    String pOffset = (String)args.get("offset");
    return pOffset;
  }

  /**
   * Determines whether this is the last page.<br>
   *
   * @param args java.util.Map
   * @return True if this is the last page; false otherwise
   *
   * <p>
   * 				<ul>
   * 					<li> <a href='VDFPagingUtility.html#isLastPage(int, int, int)'>VDFPagingUtility.isLastPage(int, int, int)</a>
   * 				</ul>
   * </p>
   */
  public boolean isLastPage(Map args){

    String pageTotal = (String)args.get("total");
    String offsetStr =  (String) args.get("offset");
    String countStr =  (String) args.get("page_size");
    int offset = 0;
    int count = 0;
    int total = 0;
    // A missing or empty value counts as zero, but a non-numeric value throws
    // NumberFormatException to the caller.
    if((offsetStr != null) && (offsetStr.length()>0)){
      offset = Integer.parseInt(offsetStr);
    }
    if((countStr != null) && (countStr.length()>0)){
      count = Integer.parseInt(countStr);
    }
    int pageSize = 10;
    // A page size of zero or less falls back to the user's preference, and to 10 if that lookup
    // fails for any reason.
    if(count <= 0){
      try{
        pageSize = session.loginUser().pageSize();
      }catch(Exception e){
        pageSize = 10;
      }
    }else{
      pageSize = count;
    }
    if((pageTotal != null) && (pageTotal.length()>0)){
      total = Integer.parseInt(pageTotal);
    }
    return isLastPage(offset, pageSize, total);
  }

  /**
   * Determines whether this is the last page.<br>
   *
   * @param offset The current offset position (starting index)
   * @param pageSize The size (row count) of the page
   * @param total The total number of items
   * @return True if this is the last page; false otherwise
   */
  public boolean isLastPage(int offset, int pageSize, int total){
    // The current page is the last one when its end reaches or passes the total; for example
    // offset 20, size 10 and total 25 gives 30, which is not below 25, so the result is true.
    if((offset + pageSize) < total){
      return false;
    }else{
      return true;
    }
  }

  /**
   * Returns one page of the child items of the given object.<br>
   *
   * Reads offset, page_size, sort, order, legal_types, application, field,
   * select_set and links from the arguments, stores the paging state in the session
   * and puts "pagedChildrenRangeSelector" and "isPagingNeeded" into the arguments.
   *
   * @param args java.util.Map 
   * @param dsObject The DSObject that the children originate from
   * @return A VDFArrayList object containing the qualifying items
   * @throws DSWebException
   * @throws com.cymelia.docushare.DSException
   */
  public VDFArrayList getChildren(Map args, DSObject dsObject)
                throws DSWebException, DSException
  {
    String pageOffset = (String) args.get("offset");
    String size = (String) args.get("page_size");
    String pageSort =  (String) args.get("sort");
    String sortOrder = (String) args.get("order");
    String legalTypes = (String) args.get("legal_types");
    String application = (String) args.get("application");
    String field = (String) args.get("field");
    // The literal text "null", possibly padded with spaces, is treated the same as a missing
    // field.
    if(field == null){
      field = "";
    }
    if(field.trim().equals("null")){
      field = "";
    }

    // This runs before any paging value is read, so stored data from an XML query does not leak
    // into the children listing.
    init_session(dsObject.toString(), application);

    int pageSize = 10;
    if((size ==null) || (size.length() == 0)){
      try{
        // Portlet applications take their page size from the home page increment setting, other
        // applications from the logged-in user; any failure falls back to 10.
        if(application != null && application.indexOf("portlet") != -1){
          DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
          pageSize = dsConfig.getMyHomePageIncrement(dssession);
        }else{
          pageSize = session.loginUser().pageSize();
        }
      }catch(Exception e){
        pageSize = 10;
      }
    }else{
      // An explicit page_size is parsed without a guard, so a non-numeric value throws here.
      pageSize = Integer.parseInt(size);
    }

    // sort
    if((pageSort == null) || (pageSort.length() == 0)){
      // Only non-portlet applications remember sort settings in the session; a null application
      // skips the stored value entirely.
      if(application != null && application.indexOf("portlet") == -1){
        pageSort = (String)session.getPagingValue(dsObject.toString(), application, "sort", "");
      }
      if((pageSort == null) || (pageSort.length() == 0)){
        if(dsObject.isTypeOf("Collection")){
          pageSort = ((DSCollection)dsObject).getSortOrder();
        }
        if((pageSort == null) || (pageSort.length() == 0)){
          // The fallback chain is the request, then the session, then the collection's own sort
          // order, and finally "Title".
          pageSort = "Title";
        }
      }
    }

    // sort order
    if((sortOrder == null) || (sortOrder.length() == 0)){
      if(application != null && application.indexOf("portlet") == -1){
        sortOrder = (String)session.getPagingValue(dsObject.toString(), application, "order", "");
      }
      if((sortOrder == null) || (sortOrder.length() == 0)){
        // Date sorting defaults to newest first; every other key defaults to ascending.
        if(pageSort.equalsIgnoreCase("date")){
          sortOrder = DESCENDING;
        }else{
          sortOrder = ASCENDING;
        }
      }
    }
    // The resolved sort and order are saved back so the next request without them reuses the same
    // settings.
    if(application != null && application.indexOf("portlet") == -1){
      session.setPagingValue(dsObject.toString(), application,
              "sort", pageSort);
      session.setPagingValue(dsObject.toString(), application,
              "order", sortOrder);
    }

    // view layout
    if(dsObject.isTypeOf("Collection")){
      String viewFormat = (String)session.getPagingValue(dsObject.toString(),
              application, "view", "");
      // The view format is derived from the collection only once and then kept in the session, so
      // later changes to the collection's format are not picked up while the session value exists.
      if((viewFormat == null) || (viewFormat.length() == 0)){
        viewFormat = ((DSCollection)dsObject).getViewFormat();
        if("Images".equals(viewFormat)){
          viewFormat = "view_image";
        }else if("Email".equals(viewFormat)){
          viewFormat = "view_email";
        }else {
          viewFormat = "view_list";
        }
        session.setPagingValue(dsObject.toString(), application,
                "view", viewFormat);
      }
    }

    if((legalTypes == null) || (legalTypes.length() == 0)){
      legalTypes = "All";
    }
    int offset = 0;
    try {
      // The offset may arrive as a decimal string such as "20.0"; that is truncated to an int, and
      // anything unparsable, including null, becomes 0.
      offset = Integer.parseInt(pageOffset);
    }
    catch (Exception e) {
      try {
        offset = (new Float(pageOffset)).intValue();
      }
      catch (Exception ex) {
        offset = 0;
      }
    }
    String[] legalClassNames = null;
    // "All" in any letter case disables the class filter by leaving the class name array null.
    if (!legalTypes.equalsIgnoreCase("All"))
    {
      legalClassNames = new String[1];
      legalClassNames[0] = legalTypes;
    }

    DSSortSpec[] sortSpec = getSort(pageSort, sortOrder, dssession);
    VDFArrayList childrenList = new VDFArrayList();

    PropertyFileFactory factory = PropertyFileFactory.getInstance();
    String selectSetFileName = (String)args.get("select_set");
    String[] selectSetPropNames = null;
    if (selectSetFileName != null) {
      selectSetPropNames = factory.getPropNames(selectSetFileName);
    }
    String linkString = (String) args.get("links");
    String[] linkTypesArray = null;
    if (linkString != null) {
      // The links list is split on commas with any surrounding whitespace removed.
      linkTypesArray = linkString.split("\\s*,\\s*");
    }
    String[] containerTypes = dsObject.getSession()
      .getContainerSourceLinkTypes(dsObject.getHandle().getClassName(), 1);
    String containerLinkType = null;
    // When the server reports no container link type, only Workspace and Collection have a
    // fallback; other classes continue with a null link type.
    if (containerTypes == null || containerTypes.length == 0)
    {
      if (dsObject.getHandle().getClassName().equals("Workspace"))
      {
        containerLinkType = "workspace";
      }
      else if (dsObject.getHandle().getClassName().equals("Collection"))
      {
        containerLinkType = "containment";
      }
    }
    else
    {
      // Only the first reported container link type is used for both the count and the page query.
      containerLinkType = containerTypes[0];
    }
    DSCompoundSelectSet ss = createDSCompoundSelectSet(new DSSelectSet(selectSetPropNames)
          , linkTypesArray);
    int count = dsObject.getDestinationCount(new String[]{containerLinkType}, legalClassNames);

    // The server paging call is one-based, hence offset plus one.
    DSObjectIterator theChildren = dsObject.getDestinationsPaged(new String[]{containerLinkType}
            , offset+1, pageSize, sortSpec, legalClassNames, ss);
    while(theChildren.hasNext()){
      DSObject nextChild = theChildren.nextObject();
      childrenList.add(session.getVDFObject(nextChild));
    }

    String total = Integer.toString(count);
    if (mLogger.isDebugEnabled())
    {
        mLogger.debug("Total = " + total + ", offset = " + offset
                + ", page_size = " + pageSize + ", application = " + application);
    }
    if(application != null && application.indexOf("portlet") != -1){
      // Portlets store the total under a key built from the application name, while other
      // applications store it in the per-object paging data.
      session.set_value(application+"total", total);
    }else{
      session.setPagingValue_int(dsObject.toString(), application,
              "total", Integer.parseInt(total));
    }
    String rangeSelector = null;

    if(application != null && application.indexOf("portlet") != -1){
      rangeSelector = rangeSelection(offset, pageSize, count, field);
    }else{
      rangeSelector = rangeSelectionWithShowAll(
        offset, pageSize, count, field);
    }
    args.put("pagedChildrenRangeSelector", rangeSelector);
    Boolean isPagingNeeded = new Boolean(false);
    // Paging is needed only when the count strictly exceeds one page.
    if(count > pageSize){
      isPagingNeeded = new Boolean(true);
    }
    args.put("isPagingNeeded", isPagingNeeded);
    return childrenList;
  }

  /**
   * Initializes the session paging data.<br>
   *
   * If an XML query is stored for the handle, the paged data of the application is removed.<br>
   *
   * @param handle The handle (OID) of the object
   * @param application	String
   */
  private void init_session(String handle, String application)
  {
    Object xml = session.getPagingValue(handle, application, "xml_query", null);
    if (xml != null)
    {
      session.removePagedData(application);
    }
  }

  /**
   * getSort
   *
   * @param key String
   * @param order String
   * @param session DSSession
   * @return DSSortSpec[]
   * @throws DSWebException
   */
  private DSSortSpec[] getSort(String key, String order, DSSession session)
          throws DSWebException
  {
    DSSortSpec[] sortSpecs = null;
    // 1 = descending, 0 = ascending
    final int iorder = (DESCENDING.equals(order))?1:0;
    if (key != null)
    {
      if (key.equalsIgnoreCase("title"))
      {
        // Sort by Object.title
        sortSpecs = new DSSortSpec[]{
                new DSSortSpec("Object.title", iorder)};
      }
      else if (key.equalsIgnoreCase("date"))
      {
        // Sort by Object.modified_date
        sortSpecs = new DSSortSpec[]{
                new DSSortSpec("Object.modified_date", iorder)};
      }
      else if (key.equals("DateAscending"))
      {
        // Sort by Object.modified_date
        sortSpecs = new DSSortSpec[]{
                new DSSortSpec("Object.modified_date", 0)};
      }
      else if (key.equalsIgnoreCase("TypeAndDate"))
      {
        // Sort by classname and Object.modified_date
        sortSpecs = new DSSortSpec[]{
                new DSSortSpec("classname"),
                new DSSortSpec("Object.modified_date", 1)
              };
      }
      else if (key.equalsIgnoreCase("TypeAndTitle"))
      {
        // Sort by classname and title
        sortSpecs = new DSSortSpec[]{
                new DSSortSpec("classname"),
                new DSSortSpec("Object.title", iorder)
              };
      }
      else if (key.equalsIgnoreCase("TypeAndSize"))
      {
        // Sort by classname and Document.size
        sortSpecs = new DSSortSpec[]{
                new DSSortSpec("classname"),
                new DSSortSpec("Document.size", iorder)
              };
      }
      else if (key.equals("TitleReversed"))
      {
          sortSpecs = new DSSortSpec[]{new DSSortSpec("Object.title",
                  1)};
      }
        else if (key.equalsIgnoreCase("owner")) {
            // owner
            sortSpecs = new DSSortSpec[] {new DSSortSpec("owner", iorder)};
        }
      else
      {
        // When sorting by an object property confirm the property exists
        try {
        // Any other key is accepted only in "Class.property" form where the class and property
        // exist; otherwise, or on a lookup error, the key is dropped and the title default below
        // applies.
        int dotIndex = key.indexOf(".");
        if (dotIndex > -1)
        {
          String className = key.substring(0, key.indexOf("."));
          String shortPropName = key.substring(key.indexOf(".")+1);
            DSClass theClass = session.getDSClass(className);
            if (theClass != null)
            {
              DSPropDesc propDesc = theClass.getPropDesc(shortPropName);
              if (propDesc != null)
              {
                sortSpecs = new DSSortSpec[]{new DSSortSpec(key, iorder)};
              }
            }
        }
        }
        catch (DSException e) {

      }
    }
    }
    // Every path that does not produce a spec ends here, so callers always receive a non-null
    // array sorted by title.
    if (sortSpecs == null)
    {
        // 	Sort criteria not defined; default to title
        sortSpecs = new DSSortSpec[]{
                new DSSortSpec("Object.title", iorder)};
    }
    return sortSpecs;
  }
  /**
   * create a DSCompoundSelectSet object given a selectSet of a VDBase object and
   * an array of special data fields (for example: size, appearsIn, etc.) to be attached
   *
   * @param propNamesSet DSSelectSet
   * @param links String[]
   * @throws DSWebException
   * @throws DSException
   * @return DSCompoundSelectSet
   */
  public DSCompoundSelectSet createDSCompoundSelectSet(DSSelectSet propNamesSet, String[] links)
          throws DSWebException, DSException
  {
    DSCompoundSelectSet compoundSelectSet = null;
    // A null select set is replaced with the default property list.
    if(propNamesSet == null) {
        propNamesSet = getSelectSet();
    }
      if(links != null)
      {
          DSSelectLinkCountInfo[] linkCountInfo = null;
          DSCompoundSelectSet userCompoundSelect = new DSCompoundSelectSet(
                  new DSSelectSet(new String[]{"username",
                          "first_name", "last_login",
                          "title", "original_file_name",
                          "isInteract", "isModerated",
                          "space"}),
                  false, false, false, null, null);
          // Sets collapse repeated link names, so each link type is requested once per direction.
          Set destLinkTypeSet = new HashSet();
          Set srcLinkTypeSet = new HashSet();

          for (int i = 0; i < links.length; i++)
          {
              // "size" replaces any count info set earlier, while "ownedCount" only sets it when
              // nothing is there yet, so "size" wins regardless of order.
              if (links[i].equals("size")) {
                linkCountInfo = this.getCountLink();
            }
            else if (links[i].equals("ownedCount")) {
                if (linkCountInfo == null)
                {
                  linkCountInfo = new DSSelectLinkCountInfo[]{
                      new DSSelectLinkCountInfo("owner"
                        , true, false)
                    };
                }
            }
            else if (links[i].equals("owner")) {
                destLinkTypeSet.add("owner");
            }
              else if (links[i].equals("locked_by")) {
                  destLinkTypeSet.add("lockedBy");
            }
            else if (links[i].equals("publisher")) {
                srcLinkTypeSet.add("subscription");
            }
            else if (links[i].equals("recipients")) {
                destLinkTypeSet.add("subscriber");
            }
            // 	Special case: membership
            else if (links[i].equals("membership")) {
                  srcLinkTypeSet.add("membership");
            }
            else if (links[i].equals("appearsIn")) {
                  String[] containLinkTypes = dssession.getContainerLinkTypes(1);
                for (int j=0; containLinkTypes != null && j<containLinkTypes.length; j++)
                {
                    srcLinkTypeSet.add(containLinkTypes[j]);
                }
            }
              else if(dssession.containsLinkDesc(links[i]))
              {
                  destLinkTypeSet.add(links[i]);
                }
          }
          DSSelectLinkInfo sourceLink = null;
          DSSelectLinkInfo destinationLink = null;

          if(srcLinkTypeSet.size() > 0)
          {
              String[] types = (String [])
                      srcLinkTypeSet.toArray(new String[srcLinkTypeSet.size()]);

                sourceLink = new DSSelectLinkInfo(types, false, userCompoundSelect);
            }

          if(destLinkTypeSet.size() > 0)
          {
              String[] types = (String [])
                      destLinkTypeSet.toArray(new String[destLinkTypeSet.size()]);

              destinationLink = new DSSelectLinkInfo(types, 1,
                        userCompoundSelect);
              }
          // Link count info is attached only on this path; without links the select set carries no
          // counts.
          compoundSelectSet = new DSCompoundSelectSet(propNamesSet, true, false, false, null, linkCountInfo);
          if(sourceLink != null){
                compoundSelectSet.addLinkInfo(sourceLink);
            }
          if(destinationLink != null){
                compoundSelectSet.addLinkInfo(destinationLink);
            }
      }
      else
      {
          compoundSelectSet = new DSCompoundSelectSet(propNamesSet, true, false, false, null, null);
      }
    return (compoundSelectSet);
  }
    /**
   * get a DSSelectLinkCountInfo array for links that have counts that need to be retrieved
   * at runtime.
   *
   * @throws DSWebException
   * @throws DSException
   * @return DSSelectLinkCountInfo[]
   */
  private DSSelectLinkCountInfo[] getCountLink()
    throws DSWebException, DSException
  {
    DSSelectLinkCountInfo collectionChildCount = new DSSelectLinkCountInfo(
            "containment", false, false);
    DSSelectLinkCountInfo calendarChildCount =
            new DSSelectLinkCountInfo(
              "event"
              , false
              , false
            );
    DSSelectLinkCountInfo eventParentCount =
            new DSSelectLinkCountInfo(
              "event"
              , true
              , false
            );
    DSSelectLinkCountInfo wikiChildCount = new DSSelectLinkCountInfo("wikiPage", false, false);
    DSSelectLinkCountInfo weblogChildCount = new DSSelectLinkCountInfo("weblog", false, false);
    DSSelectLinkCountInfo bbChildCount = new DSSelectLinkCountInfo("bulletin", false, false);
    DSSelectLinkCountInfo[] linkCountInfo = null;


    DSSelectLinkCountInfo workspaceChildCount = new DSSelectLinkCountInfo(
          "workspace", false, false);
    DSSelectLinkCountInfo commentCount = new DSSelectLinkCountInfo(
          "annotation", false, false);

    linkCountInfo = new DSSelectLinkCountInfo[]{
          collectionChildCount
          ,calendarChildCount
          ,eventParentCount
          ,bbChildCount
          ,wikiChildCount
          ,weblogChildCount
          ,workspaceChildCount
          ,commentCount
        };
    return(linkCountInfo);
  }


  /**
   * 	Defines the default Select Set.
   *
   * <p>
   * 				<ul>
   * 					<li> VDFPagingUtility.createDSCompoundSelectSet(DSSelectSet, String[])
   * 				</ul>
   * </p>
   *
   * @return DSSelectSet
   */
  private DSSelectSet getSelectSet()
  {
    // Duplicate names in this list, such as "size" and "add_as_draft", are repeated as written.
    String[] selectSet = new String[]{
            "default_scale", "add_as_draft",
            "sort_order", "view_format",
            "add_as_draft", "author",
            "canAddVersions", "content_type",
            "highest_version_used", "isInteract",
            "isPlaceholder", "max_versions",
            "original_file_name", "size",
            "cc", "contentType",
            "from", "originally_encrypted",
            "originally_signed", "size",
            "subject", "to",
            "create_date", "isRecord",
            "isRoot", "modified_date",
            "readyForDeclare", "rm_instance_handle",
            "routing_template_id", "title",
            "url", "displayInNewWindow",
            "first_name", "last_name",
            "username", "iconFilename",
            "userLevel", "space"
    };
    return new DSSelectSet(selectSet);
  }
  /**
   * set sort parameter
   * @param sortOrder String
   * @throws com.cymelia.docushare.DSException
   * @return Comparator
   */
  public Comparator getComparatorByProp(String sortOrder)
    throws DSException
  {
    // "Date" and "DateAscending" are matched exactly; any other key sorts by that property with
    // the session locale's collator.
    if (sortOrder != null){
        if (sortOrder.equals("Date")) {
            return new WebPropComparator("modified_date", 1);
        }
        else if (sortOrder.equals("DateAscending")) {
            return new WebPropComparator("modified_date", 0);
        }
        else {
            return new WebPropComparator(sortOrder
                    , Collator.getInstance(session.getLocale()));
        }
    }
    // With no key the default comparator for the session locale is used.
    return WebPropComparator.getDefaultInstance(session.getLocale());
  }

}
