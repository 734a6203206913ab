/*
 * Runs a repository search from a request and forwards to a results view. The request takes one of
 * three forms. A sort parameter re-sorts the last stored query. A simple term comes from request
 * parameters or a /data XML document. A /schema XML document lists class properties, scopes, a
 * date filter and a maximum result count. Each form becomes a property map and a CompoundQueryXML.
 * applySearch then builds a DSQuery, strips User and Group classes when registry access is denied,
 * stores the query XML and paging state in the VDF session under the scope container, and saves
 * federated hit counts in the HTTP session. Instance fields carry the request, sessions, classname
 * and container between these calls, so run sets them before calling any helper; the static
 * thisServerId is shared by all instances and read by the comparator.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.federated.DSSearchHitCounts;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSFederationScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.CompoundQueryXML;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebAccessPolicyException;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.URLEncodedWebRequest;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.XMLWebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.Utils;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFFedMemberInfo;
import jp.co.beltelio.docushare.amber.object.VDFFedMemberInfoImpl;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Runs an image store search from a simple search term or an XML query
 * and forwards to the search results view.
 */
public class ApplyImageStoreSearch  implements WebCommand{
  /**
   * Name of the request parameter whose presence makes run re-sort the last stored query instead
   * of building a new one.
   */
  private static final String SORT = "sort_key1";

  /**
   * Handle of the first collection in the query's scope, or "Site"; assigned by applySearch and
   * read afterwards for the results object and the bookmark.
   */
  protected String container = null;
  /**
   * Static, so every instance shares it; written by getFederatedHitCount just before sorting and
   * read by MemberComparator to put the local server first.
   */
  static String thisServerId = null;

  /**
   * Class to search; passed to createDSQuery and saved as search_classname, which the
   * parameter-only simple search reads on a later request.
   */
  String classname = null;
  WebRequest request = null;
  HttpSession httpSession = null;
  VDFSession session = null;

  /**
   * run command
   * @param request the WebRequest object
   * @exception DSWebException web exception
   * @exception DSException general DS exception
   */
  public void run(WebRequest request) throws DSWebException, DSException {
    // These fields must be filled first because every helper below reads session or request from
    // them rather than from arguments.
    this.request = request;
    this.httpSession = request.getHttpSession();
    this.session = request.getVDFSession();
    CompoundQueryXML query = null;
    Document xml = null;
    // An XML request carries a parsed document; a URL-encoded one carries the XML as text in
    // postdata; any other request type leaves xml null and falls to the parameter search.
    if(request instanceof XMLWebRequest) xml = ((XMLWebRequest)request).getXML();
    else if(request instanceof URLEncodedWebRequest) {
      String postdata = request.getParameter("postdata");
      xml=null;
      try {
        xml = JDOMUtil.jdomParse(postdata);
      } catch (JDOMException e) {
        // Parse failures of either kind are rethrown as a system error, so no search runs on
        // malformed postdata.
        throw new DSWebSystemException(e);
      } catch (IOException e) {
        throw new DSWebSystemException(e);
      }
    }
    String sort = request.getParameter(SORT);
    // With a sort key the last query is rebuilt and re-sorted; the XML document and all other
    // parameters are ignored.
    if (sort != null) {
      query = new CompoundQueryXML(request, request.getLastQuery());
      applySearch(query, request, sort);
    } else {
      if(xml==null) { //simple search from request parameters
        String simpleSearchTerm = request.getParameter("simpleSearchTerm");
        String maxResults = request.getParameter("maximumResults");
        // The class is not a request parameter here: it comes from the VDF session value that
        // applySearch stored on an earlier search, so a first-ever parameter search with no stored
        // class throws.
        classname = request.getVDFSession().get_value("search_classname", null);
        if (classname == null) {
          throw new DSWebInvalidPropertyException(classname);
        }
        DSClass cl = request.getDSSession().getDSClass(classname);
        if (cl == null) {
          throw new DSWebInvalidPropertyException(classname);
        }
        Map<String, String> propMap = new HashMap<String, String>();
        // The parameter form of the scope can only ask for a space search; federated sites are not
        // read here.
        getScope(request, propMap);
        if(maxResults != null) {
          propMap.put("maximumResults", maxResults);
        }
        query = new CompoundQueryXML(request, simpleSearchTerm, propMap);
        // Clearing the refine query keeps a later refine from reusing an older advanced XML query.
        request.getVDFSession().set_value("com.cymelia.docushare.quick_search_refine_query", "");
        applySearch(query, request);
      } else { //xml!=null
        //Check if the xml is a simple search request
        classname = request.getParameter("class");
        String simpleSearchTerm = JDOMUtil.ref(xml, "/data/simpleSearchTerm", "");
        if(!simpleSearchTerm.isEmpty()) {
          // "100" is the fallback passed to ref when the document gives no /data/maximumResults.
          String maxResults = JDOMUtil.ref(xml, "/data/maximumResults", "100");
          String simpleSearchClass = JDOMUtil.ref(xml, "/data/class","");
          if (simpleSearchClass.isEmpty()) {
            throw new DSWebInvalidPropertyException(simpleSearchClass);
          }
          if (classname == null || classname.isEmpty()){
            classname = simpleSearchClass;
          }
          request.getDSSession().getDSClass(classname);

          //Build map
          Map<String, String> propMap = new HashMap<String, String>();
          getScopeSimpleSearch(xml,propMap);
          if(maxResults != null){
            propMap.put("maximumResults", maxResults);
            // Unlike the parameter search, this branch also keeps the limit in the VDF session.
            session.set_value("maximumResults",maxResults);
          }
          query = new CompoundQueryXML(request, simpleSearchTerm, propMap);

          request.getVDFSession().set_value("com.cymelia.docushare.quick_search_refine_query", "");
          // The simple-search XML is kept for refining and the advanced refine key is emptied, so
          // only one of the two refine keys holds a query.
          request.getVDFSession().set_value("com.cymelia.docushare.quick_simple_refine_query",JDOMUtil.jdomToString(xml));
          applySearch(query, request);

        } else {

          // The advanced search clears the scope and limit left in the session by a simple search,
          // then keeps its own XML as the refine query.
          request.getVDFSession().set_value("search_scope", "");
          session.set_value("maximumResults","");

          request.getVDFSession().set_value("com.cymelia.docushare.quick_search_refine_query", JDOMUtil.jdomToString(xml));
          request.getVDFSession().set_value("com.cymelia.docushare.quick_simple_refine_query", "");

          // A class request parameter wins; otherwise the first /schema/classes/class name
          // attribute is used.
          if (classname == null || classname.length() == 0)
            classname = JDOMUtil.ref(xml, "/schema/classes/class/@name", null);

          DSClass cl = request.getDSSession().getDSClass(classname);
          if (cl == null) {
            throw new DSWebInvalidPropertyException(classname);
          }

          Map<String, String> propMap = new HashMap<String, String>();
          getScope(xml, propMap);
          getMaximumResults(xml,propMap);

          // Each property becomes map keys of the form class.property, plus _operator and
          // _end_value variants; for class Document and property title with value "x", the key
          // Document.title maps to "x".
          List<Element> propertyList = JDOMUtil.selectElements(xml, "/schema/classes/class/properties/property");
          for (Element e : propertyList) {
            String propertyName = e.getAttributeValue("name");
            String value = e.getChildTextTrim("value");
            if (value != null && value.length() > 0) {
              String dsType = e.getAttributeValue("dsType");
              // dsType "4" marks a date property; only the start value is reformatted, and
              // end_value is stored as written.
              boolean isDateProperty = (dsType.equals("4"));
              if (isDateProperty) {
                Date date = Utils.getDate(value, "propertyDate");
                // An English locale keeps the yyyy-MM-dd output in plain ASCII digits whatever the
                // server's default locale is.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                value = df.format(date);
              }
              propMap.put(classname + "." + propertyName, value);
            }
            String end_value = e.getChildTextTrim("end_value");
            String operator = e.getChildTextTrim("operator");
            if (operator != null && operator.trim().length() > 0) {
              propMap.put(classname + "." + propertyName + "_operator", operator);
            }
            if (end_value != null && end_value.length() > 0) {
              propMap.put(classname + "." + propertyName + "_end_value", end_value);
            }
          }

          String dateOperator = JDOMUtil.ref(xml, "/schema/control/operator", null);
          String dateStr = JDOMUtil.ref(xml, "/schema/control/date", null);
          Date dateFilter = null;
          Date endDateFilter = null;

          if (dateStr != null && dateStr.length() > 0) {
            dateFilter = Utils.getDate(dateStr, "dateFilter");
            // A "between" filter with no end date becomes "after", which uses the start date
            // alone; without a start date both dates stay null and the operator is passed on as
            // read.
            if ("between".equals(dateOperator)) {
              String endDateStr = JDOMUtil.ref(xml, "/schema/control/end_date", null);
              if (endDateStr != null && endDateStr.length() > 0) {
                endDateFilter = Utils.getDate(endDateStr, "dateFilter");
              } else {
                dateOperator = "after";
              }
            }
          }

          // Both scope and sort are null on this path: scope travels in propMap, and a non-null
          // sort would have taken the first branch.
          String scope = null;
          query = new CompoundQueryXML(request, propMap, dateFilter, endDateFilter, dateOperator, scope, sort);
          applySearch(query, request);
        }
      }
    }
    // The stored query string is what the sort branch and runLastSearch rebuild from on later
    // requests.
    request.setLastQuery(query.getQueryString(request.getDSSession()));

    String vdf = request.getParameter("vdf_results");
    if (vdf == null) {
      vdf = "ImageStoreSearchResults";
    }
    VDFSimpleObject obj = new VDFSimpleObject();
    if (container != null) {
      obj.put("handle", container);
    }
    if(classname != null) {
      obj.put("classname", classname);
    }
    // Every branch runs applySearch, which always sets container, so the bookmark reads like
    // ImageStoreSearchResults/Site.
    request.getHttpSession().setAttribute("bookmark", vdf+"/"+container);
    request.forwardTo(vdf, obj);
  }

  /**
   * Adds maximumResults only when /schema/control/maximumResults exists, so the query's own
   * default applies otherwise.
   */
  private void getMaximumResults(Document xml, Map<String, String> propMap) throws DSWebException {
    String xPath = "/schema/control/maximumResults";
    String maximumResults = JDOMUtil.ref(xml, xPath, null);
    if (maximumResults != null)
      propMap.put("maximumResults",maximumResults);
  }

  /**
   * Reads the scope of a simple XML search and records it in the VDF session, or an empty string
   * when absent, so the results view can show the chosen scope.
   */
  private void getScopeSimpleSearch(Document xml, Map<String, String> propMap) throws DSWebException {
    String xPath = "/data/scope";
    String scope = JDOMUtil.ref(xml, xPath, null);
    if (scope != null) {
      if ("federated".equals(scope)) {
        getFederatedSites(xml,propMap );
      } else if ("space".equals(scope)) {
    	  propMap.put("wantSpace", "true");
      }
      session.set_value("search_scope",scope);
    } else {
      session.set_value("search_scope","");
    }
  }

  /**
   * Advanced-search scope: "federated" collects the site list, "space" sets wantSpace, and any
   * other value adds nothing; the session is left untouched.
   */
  private void getScope(Document xml, Map<String, String> propMap) throws DSWebException {
    String xPath = "/schema/control/scopes/@selection";
    String scope = JDOMUtil.ref(xml, xPath, null);
    if (scope != null) {
      if ("federated".equals(scope)) {
        getFederatedSites(xml,propMap);
      } else if ("space".equals(scope)) {
    	  propMap.put("wantSpace", "true");
      }
    }
  }

  /**
   * Only "space" changes the map; a "federated" value adds nothing because this form carries no
   * site list.
   */
  private void getScope(WebRequest req, Map<String, String> propMap) throws DSWebException {
	    String scope = req.getParameter("scope");
	    if (scope != null){
	      if ("federated".equals(scope)){
	    	// Federated sites can only be read from an xml query
	      } 
	      else if ("space".equals(scope)){
	      propMap.put("wantSpace", "true");
	      }
	    }
  }

  /**
   * Maps sites marked show='true' to federated_site0, federated_site1 and so on, skipping the
   * local server, which is added last only when another site was chosen. For sites A, local, B the
   * result is federated_site0=A, federated_site1=B, federated_site2=local; local alone adds
   * nothing.
   */
  private void getFederatedSites(Document xml, Map<String, String> propMap) throws DSWebException {
    String rootSiteId = null;
    boolean wantRootSite = false;
    try {
      // If the server ID cannot be read, rootSiteId stays null and no listed site is treated as
      // the local one.
      rootSiteId = session.getDSSession().getServer().getID().toString();
    } catch (DSException e) {
      /* Ignore */
    }

    String xPath = "/schema/control/federated/site[@show='true']";
    int count = 0;
    List<Element> siteList = JDOMUtil.selectElements(xml, xPath);
    for (Element e : siteList) {
      Attribute idValue = e.getAttribute("id");
      String siteIdString = idValue.getValue();
      if (rootSiteId != null && rootSiteId.equals(siteIdString)) {
        wantRootSite = true;
        continue;
      }

      if (siteIdString != null) {
        propMap.put("federated_site" + count, siteIdString);
      }

      count++;
    }

    if (count > 0 && wantRootSite == true) {
      propMap.put("federated_site" + count, rootSiteId);
    }

    return;
  }

  /**
   * Reruns the stored last query with the current classname and always forwards to the default
   * results view.
   */
  public void runLastSearch(WebRequest request)
    throws DSWebException, DSException {
    CompoundQueryXML query = new CompoundQueryXML(request, request.getLastQuery());
    applySearch(query, request);
    VDFSimpleObject obj = new VDFSimpleObject();
    if (container != null)
      obj.put("handle", container);
    request.getHttpSession().setAttribute("bookmark", "ImageStoreSearchResults/"+container);
    request.forwardTo("ImageStoreSearchResults", obj);
  }


  /* search */

  protected void applySearch(CompoundQueryXML query, WebRequest request)
    throws DSWebException, DSException {

    DSSession dssession = request.getDSSession();
    // The classname field must be set by now because the query is created for that class.
    DSQuery gquery = query.createDSQuery(dssession, classname);

    // Without registry access the query is narrowed so that users and groups cannot be found.
    if (!has_registry_access(request))
      removeUsersGroups(dssession, gquery);
    container = scope_container(gquery);
    // The container must be known first, because paged data is reset only when that container has
    // no stored xml_query.
    init_session(container, "SearchPaging");
    String refineSearch = request.getParameter("RefineSearch");
    // A refine request drops offset, page size and total so results restart from the first page.
    if(refineSearch != null) {
      //remove the offset, page_size, and total
      session.removePagingValue(container, "SearchPaging", "offset");
      session.removePagingValue(container, "SearchPaging", "page_size");
      session.removePagingValue(container, "SearchPaging", "total");
    }
    request.getVDFSession().set_value("search_classname", classname);

    String xmlQuery = gquery.toXML();
    // The query is stored as XML per container so paging can re-run it without rebuilding it from
    // the request.
    session.setPagingValue(container, "SearchPaging", "xml_query", xmlQuery);

    String param = request.getParameter("search_server");
    // The archive flag is set or removed on each fresh search, so an old flag cannot outlive its
    // query.
    if (param != null && param.equalsIgnoreCase("dsarchive")) {
      session.setPagingValue_boolean(container, "SearchPaging", "dsarchive", true);
    }
    else {
      session.removePagingValue(container, "SearchPaging", "dsarchive");
    }
    // Passing true clears the previous hit-count attributes before new ones are computed.
    getFederatedHitCount(request, dssession, gquery, true);
  }

  /**
   * Discards the application's paged data when the given handle has no stored query, so no stale
   * pages are shown.
   */
  private void init_session(String handle, String application) {
    Object xml = session.getPagingValue(handle,application,"xml_query",null);
    if (xml == null) {
      session.removePagedData(application);
    }
  }

  /**
   * Gets the handle of the first collection in the query's collection scope; "Site" is returned
   * when there is no scope, no collections, a null first entry or an empty handle.
   */
  private String scope_container(DSQuery query)
    throws DSWebException, DSException {
    String containerHandle = "Site";
    DSCollectionScope coll_scope = query.getCollectionScope();
    if (coll_scope != null) {
      DSHandle[] coll_scopes = coll_scope.getCollections();
      if (coll_scopes != null && coll_scopes.length > 0) {
        if (coll_scopes[0] != null) {
          containerHandle = coll_scopes[0].toString();
          if (containerHandle.length() == 0)
            containerHandle = "Site";
        }
      }
    }
    return containerHandle;
  }

  /**
   * Maps the configured level to a yes or no: "guest" grants all, "user" grants registered users,
   * "admin" asks isAdmin(7), and any other value denies access.
   */
  private boolean has_registry_access(WebRequest request) throws DSWebException, DSException {
    boolean has_access = false;
    DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
    DSSession dssession = request.getDSSession();
    String registry_access = dsconfig.registry_access(dssession);
    if (registry_access.equals("guest")) {
      has_access = true;
    }
    else if (registry_access.equals("user")) {
      DSLoginPrincipal user = (DSLoginPrincipal)dssession.makeEmptyObject(request.getLoginPrincipalHandle());
      has_access = user.isRegisteredUser();
    }
    else if (registry_access.equals("admin")) {
      has_access = dssession.isAdmin(7);
    }

    return has_access;
  }

  /**
   * With no class scope, every class except User and Group is added so the query is explicitly
   * restricted; otherwise both are removed, and an access-policy error is thrown if nothing is
   * left. A scope of only User ends in that error.
   */
  private void removeUsersGroups(DSSession dssession, DSQuery gquery)
    throws DSWebException, DSException {
    String[] scopes = gquery.getClassScopes();
    if (scopes == null || (scopes != null && scopes.length == 0)) {
      DSClass[] dsclasses = dssession.getDSClasses();
      for (int i = 0; i < dsclasses.length; i++) {
        if (!"User".equals(dsclasses[i].getName()) && !"Group".equals(dsclasses[i].getName())) {
          gquery.addClassScope(dsclasses[i].getName());
        }
      }
    }
    else {
      gquery.removeClassScope("User");
      gquery.removeClassScope("Group");
      scopes = gquery.getClassScopes();
      if (scopes.length == 0) {
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        String registry_access = dsconfig.registry_access(dssession);
        throw new DSWebAccessPolicyException(registry_access);
      }
    }
  }


  /**
   * Rebuilds the last query without a class and replaces all its sort specs with those for the
   * sort key. Unlike the other overload, it keeps existing paging data and the archive flag, and
   * old hit-count attributes are not cleared first.
   */
  protected void applySearch(CompoundQueryXML query, WebRequest request, String sort) throws DSWebException, DSException {
    DSSession dssession = request.getDSSession();
    DSQuery gquery = query.createDSQuery(dssession);

    if (!has_registry_access(request))
      removeUsersGroups(dssession, gquery);

    DSSortSpec[] sortspecs = request.getSortSpec(sort);
    DSSortSpec[] old_sort = gquery.getSortSpecs();
    if (old_sort != null) {
      for (int i = 0; i < old_sort.length; i++) {
        gquery.removeSortSpec(old_sort[i]);
      }
    }
    if (sortspecs != null) {
      for (int i = 0; i < sortspecs.length; i++) {
        gquery.addSortSpec(sortspecs[i]);
      }
    }
    container = scope_container(gquery);
    session.setPagingValue(container, "SearchPaging", "xml_query", gquery.toXML());
    session.setPagingValue(container, "SearchPaging", "sort", sort);

    String param = request.getParameter("search_server");
    if (param != null && param.equalsIgnoreCase("dsarchive")) {
      session.setPagingValue_boolean(container, "SearchPaging", "dsarchive", true);
    }
    getFederatedHitCount(request, dssession, gquery);
  }

  /**
   * Wraps the hit-count lookup; when fresh is true the old search-hit attributes are removed
   * first, so a search with no counts leaves none behind.
   */
  private void getFederatedHitCount(
                                    WebRequest req,
                                    DSSession sess,
                                    DSQuery query,
                                    boolean fresh) throws DSException {
    if (fresh) {
      cleanSessionParameters(req);
    }
    getFederatedHitCount(req, sess, query);
  }

  private void getFederatedHitCount(WebRequest req, DSSession sess, DSQuery query) throws DSException {
    // Counts are gathered only for a federated session whose query names at least one server;
    // otherwise the HTTP session is left as it is.
    if (sess.isFederated()) {
      // Set before sorting because MemberComparator reads this static value to find the local
      // server.
      thisServerId =  sess.getServer().getID().toString();
      DSFederationScope fedScope = query.getFederationScope();
      if (fedScope != null && fedScope.getServerIDs().length > 0) {
        DSMSession msess = sess.getMSession();
        List<VDFFedMemberInfo> list = new VDFArrayList();
        DSSearchHitCounts counts = msess.searchHitCounts(query);
        // A null result returns before anything is stored, so attributes from an earlier search
        // stay unless fresh cleared them.
        if(counts == null) return; //the search hit returned nothing.

        int totalCounts = counts.getTotalHits();
        DSServerID[] servIds = counts.getServerIDs();
        for (int i = 0; i < servIds.length; i++) {
          int currentCount =  counts.getHitCount(servIds[i]);
          DSServer server = msess.getServer(servIds[i]);
          // One member entry per responding server, carrying its site name, ID and that server's
          // hit count; the total is stored separately as a string.
          VDFFedMemberInfo member = new VDFFedMemberInfoImpl(server.getSiteName(),
                                                           server.getID().toString(),
                                                           msess.getLocalSession().getServer().getID(),
                                                           req.getVDFSession().getCommandBase());
          member.setSearchCount(currentCount);
          list.add(member);
        }

        // Sort the list of search result, so that Root Site would be on top of
        // the list, while the other sites sorted alphabetically.
        Collections.sort(list, new MemberComparator(sess.getLocale()));

        HttpSession httpSess = req.getHttpSession();
        httpSess.setAttribute("com.cymelia.docushare.search_hit_list",list);
        httpSess.setAttribute("com.cymelia.docushare.search_hit_count",Integer.toString(totalCounts));
      }
    }
  }

  /**
   * Removes the hit list and total plus the current-site, count and login-principal attributes, so
   * a fresh search starts with none of them set.
   */
  private void cleanSessionParameters(WebRequest req) {
    HttpSession httpSess = req.getHttpSession();
    httpSess.removeAttribute("com.cymelia.docushare.search_hit_list");
    httpSess.removeAttribute("com.cymelia.docushare.search_hit_count");
    httpSess.removeAttribute("com.cymelia.docushare.current_search_site_id");
    httpSess.removeAttribute("com.cymelia.docushare.current_search_site_count");
    httpSess.removeAttribute("com.cymelia.docushare.current_search_login_principal");
  }

  /**
   * Orders the local server first and the rest by site name using locale collation; any exception,
   * such as from a null site ID, makes the pair compare equal.
   */
  private final static class MemberComparator implements Comparator<VDFFedMemberInfo> {

    private Collator collator;

    MemberComparator(Locale locale) {
      // A locale-specific Collator orders site names by that language's rules rather than by raw
      // character codes.
      collator = Collator.getInstance(locale);
    }

    public int compare(VDFFedMemberInfo m1, VDFFedMemberInfo m2) {
      try {
        if (m1.getSiteId().equals(thisServerId)) {
          return -1;
        }
        else if (m2.getSiteId().equals(thisServerId)) {
          return 1;
        }
        else {
          int answer = collator.compare(m1.getSiteName(), m2.getSiteName());
          return answer;
        }
      }
      catch (Exception ex) { return 0; }
    }
  }
}
