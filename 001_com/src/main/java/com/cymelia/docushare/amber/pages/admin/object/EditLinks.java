/*
 * Admin page logic for choosing which link types a custom class allows as source, destination and
 * container, limited to the link types its parent class allows. setDisplayCategories builds one
 * map per category, from link type name to a LinkClass. Each LinkClass holds the loaded state
 * (init) and the current choice (select). processRequest moves entries between the allowed and
 * selected lists, resets them, or on submit writes changed categories back to BrowseSession, and
 * getDisplayString renders the maps as XML-like elements. process must set mObjectType first, and
 * a state flag keeps the maps between calls until Submit or Back sets it back to INIT.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;
import com.cymelia.docushare.amber.pages.common.BrowseSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public abstract class EditLinks extends AuthenticatedPage {

  /**
   * Maps from link type name to LinkClass; filled only by initializeLinkMap, so their keys are
   * exactly the parent class's link types.
   */
  private Map sourceMap = new HashMap();
  private Map destMap = new HashMap();
  private Map containerMap = new HashMap();
  /**
   * Values for a LinkClass init or select: ALLOW means the link is available but not chosen,
   * SELECT means it is chosen for the custom class.
   */
  private static final int ALLOW = 0;
  private static final int SELECT = 1;
  /**
   * Category selectors passed to initializeLinkMap.
   */
  private static final int SRC = 0;
  private static final int DEST = 1;
  private static final int CONT = 2;
  /**
   * Name of the class being edited, taken from OBJECT_TYPE in process; every BrowseSession lookup
   * and write-back is keyed by it.
   */
  protected String mObjectType = null;
  private BrowseSession browseSession = null;
  private LabelUtility util = null;
  private DSClass customClass = null;

  /**
   * One link type entry: comparing init with select tells processSubmit whether a category
   * changed, and lets resetMap undo moves.
   */
  class LinkClass {

    private String link = null;
    private int init = 0;
    private int select = 0;
    private String label = null;

    // constructor
    public LinkClass(String link, int init, int select) {
      this.link = link;
      this.init = init;
      this.select = select;
    }

    public int getSelect() {
      return select;
    }

    public void setSelect(int value) {
      select = value;
    }

    public int getInit() {
      return init;
    }

    public void setInit(int value) {
      init = value;
    }

    public String getLink() {
      return link;
    }

    public String getLabel() {
      return label;
    }

    public void setLabel(String label) {
      this.label = label;
    }

  }

  /**
   * While RUNNING, setDisplayCategories leaves the maps alone so arrow moves from earlier calls
   * survive; Submit and Back set INIT to force a reload.
   */
  private static final int INIT = 0;
  private static final int RUNNING = 1;
  private int state = INIT;

  public EditLinks() {
    super();
  }

  @Override
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {

    mObjectType = aRequest.getParameter("OBJECT_TYPE");

  }

  /**
   * Needs mObjectType from process, and sets browseSession, util and customClass, which
   * getDisplayString and processSubmit rely on.
   */
  protected void setDisplayCategories(PageContext pageContext) throws ServletException {
    try {
      if (state == INIT && mDSSession != null) {
        sourceMap.clear();
        destMap.clear();
        containerMap.clear();

        browseSession = (BrowseSession) pageContext.getAttribute("browseSession", PageContext.SESSION_SCOPE);
        util = browseSession.getLabelUtility();

        // The class held in BrowseSession is preferred over the repository's copy.
        customClass = browseSession.getCustomClass(mDSSession, mObjectType);
        if (customClass == null) {
          customClass = mDSSession.getDSClass(mObjectType);
        }
        if (customClass == null) {
          throw redirect(new ServletException(getMessage("error.object.classNames")));
        }

        // The parent is found through getClonedFrom, with getOriginalClassName as fallback; its
        // link types define every entry a map can hold.
        String original = customClass.getClonedFrom();
        DSClass origClass = mDSSession.getDSClass(original);
        if (origClass == null) {
          original = customClass.getOriginalClassName();
          origClass = mDSSession.getDSClass(original);
        }
        if (origClass == null) {
          throw new ServletException(getMessage("error.object.classNames"));
        }

        // initializeMap
        String theArray[] = null;
        // For each category, links already recorded in BrowseSession for this class take
        // precedence; only when BrowseSession returns null are the class's own link types used.
        if ((theArray = browseSession.getSourceLinks(mObjectType)) == null) {
          theArray = customClass.getSourceLinkTypes();
        }
        initializeLinkMap(origClass.getSourceLinkTypes(), theArray, SRC);

        if ((theArray = browseSession.getDestinationLinks(mObjectType)) == null) {
          theArray = customClass.getDestinationLinkTypes();
        }
        initializeLinkMap(origClass.getDestinationLinkTypes(), theArray, DEST);

        if ((theArray = browseSession.getContainerLinks(mObjectType)) == null) {
          theArray = customClass.getContainerDestinationFor();
        }
        initializeLinkMap(origClass.getContainerDestinationFor(), theArray, CONT);
        // Set last, so a failure anywhere above leaves state at INIT and the next call rebuilds
        // the maps from scratch.
        state = RUNNING;
      }
    } catch (Exception e) {
      // Exceptions are logged and printed but not rethrown, and the page renders whatever the maps
      // hold.
      mLogger.debug(e.getMessage() + ": " + getMessage("error.object.classNames"));
      e.printStackTrace();
    }

  }

  protected void processRequest(PageContext pageContext, HttpServletRequest request) throws ServletException {
    String choices[] = null;
    // Submit writes changes and Back discards them; both set INIT so the maps reload on the next
    // display. Arrow buttons are image inputs, whose clicks send name.x coordinates, hence the
    // ".x" parameter names.
    if (request.getParameter("SubmitButton") != null) {
      processSubmit(request);
      state = INIT;
    } else if (request.getParameter("BackButton") != null) {
      state = INIT;
    } else if (request.getParameter("RightArrowSource.x") != null) {
      // Right arrows mark the entries chosen in an Allow list as SELECT; left arrows mark the
      // entries chosen in a Select list as ALLOW.
      choices = request.getParameterValues("SourceAllowMenu");
      updateMap(choices, sourceMap, SELECT);
    } else if (request.getParameter("LeftArrowSource.x") != null) {
      choices = request.getParameterValues("SourceSelectMenu");
      updateMap(choices, sourceMap, ALLOW);
    } else if (request.getParameter("RightArrowDest.x") != null) {
      choices = request.getParameterValues("DestAllowMenu");
      updateMap(choices, destMap, SELECT);
    } else if (request.getParameter("LeftArrowDest.x") != null) {
      choices = request.getParameterValues("DestSelectMenu");
      updateMap(choices, destMap, ALLOW);
    } else if (request.getParameter("RightArrowCont.x") != null) {
      choices = request.getParameterValues("ContAllowMenu");
      updateMap(choices, containerMap, SELECT);
    } else if (request.getParameter("LeftArrowCont.x") != null) {
      choices = request.getParameterValues("ContSelectMenu");
      updateMap(choices, containerMap, ALLOW);
    } else if (request.getParameter("ResetButton") != null) {
      // Reset restores every entry to its loaded state without reloading from the class.
      resetMap(sourceMap);
      resetMap(destMap);
      resetMap(containerMap);
    }

  }

  /**
   * Needs setDisplayCategories to have run so util and customClass are set. Each entry becomes an
   * Allow or Select element according to its current select value, in HashMap iteration order,
   * which is not fixed.
   */
  protected String getDisplayString(PageContext pageContext, HttpServletRequest request) throws ServletException {
    StringBuffer buf = new StringBuffer();
    LinkClass link = null;
    Iterator i = null;
    String value = null;
    buf.append("<DSClass locale=\"");
    buf.append(mLocale);
    buf.append("\" name=\"");
    buf.append((value = request.getParameter("OBJECT_TYPE")) == null ? "" : parseToEntity(value));
    buf.append("\" label=\"");
    String key = null;
    try {
      // A null label becomes an empty attribute.
      buf.append((value = util.getClassLabel(customClass, mLocale, mLogger)) == null ? "" : value);
    } catch (Exception e) {
      throw redirect(request.getRequestURI(), e);
    }
    buf.append("\"");
    buf.append(">");
    try {
      for (i = sourceMap.keySet().iterator(); i.hasNext();) {
        key = (String) i.next();
        link = (LinkClass) sourceMap.get(key);
        if (link.getSelect() == ALLOW) {
          buf.append("<SourceAllow name=\"");
          buf.append(link.getLink());
          buf.append("\" label=\"");
          buf.append(link.getLabel());
          buf.append("\">");
          buf.append("</SourceAllow>");
        } else {
          buf.append("<SourceSelect name=\"");
          buf.append(link.getLink());
          buf.append("\" label=\"");
          buf.append(link.getLabel());
          buf.append("\">");
          buf.append("</SourceSelect>");
        }
      }

      for (i = destMap.keySet().iterator(); i.hasNext();) {
        key = (String) i.next();
        link = (LinkClass) destMap.get(key);
        if (link.getSelect() == ALLOW) {
          buf.append("<DestAllow name=\"");
          buf.append(link.getLink());
          buf.append("\" label=\"");
          buf.append(link.getLabel());
          buf.append("\">");
          buf.append("</DestAllow>");
        } else {
          buf.append("<DestSelect name=\"");
          buf.append(link.getLink());
          buf.append("\" label=\"");
          buf.append(link.getLabel());
          buf.append("\">");
          buf.append("</DestSelect>");
        }
      }

      for (i = containerMap.keySet().iterator(); i.hasNext();) {
        key = (String) i.next();
        link = (LinkClass) containerMap.get(key);
        if (link.getSelect() == ALLOW) {
          buf.append("<ContainerAllow name=\"");
          buf.append(link.getLink());
          buf.append("\" label=\"");
          buf.append(link.getLabel());
          buf.append("\">");
          buf.append("</ContainerAllow>");
        } else {
          buf.append("<ContainerSelect name=\"");
          buf.append(link.getLink());
          buf.append("\" label=\"");
          buf.append(link.getLabel());
          buf.append("\">");
          buf.append("</ContainerSelect>");
        }
      }
    } catch (Exception e) {
      // Errors while writing entries are logged and swallowed, so the result may hold only some
      // entries before the closing tag.
      mLogger.debug(e.getMessage() + ". " + getMessage("error.object.classNames"));
      e.printStackTrace();
    }
    buf.append("</DSClass>");

    return buf.toString();
  }

  /**
   * Sets select to cmd for each chosen key; a null choices array, which the request gives when
   * nothing was chosen, leaves the map unchanged.
   */
  private void updateMap(String[] choices, Map map, int cmd) {
    LinkClass itemEntry = null;

    if (choices != null) {
      for (int i = 0; i < choices.length; i++) {
        itemEntry = (LinkClass) map.get(choices[i]);
        itemEntry.setSelect(cmd);
        map.put(choices[i], itemEntry);
      }
    }
  }

  /**
   * Copies init into select for every entry, undoing all moves since the last load.
   */
  private void resetMap(Map map) {
    LinkClass itemEntry = null;
    for (Iterator i = map.keySet().iterator(); i.hasNext();) {
      itemEntry = (LinkClass) map.get(i.next());
      itemEntry.setSelect(itemEntry.getInit());
    }
  }

  /**
   * Two passes. First, each parent link type is added as ALLOW/ALLOW with its localized label, and
   * a name listed twice keeps only the later entry. Then each name in theArray that is found in
   * the map is marked SELECT in both init and select, and names the parent lacks are ignored.
   * Example: parent [A,B,C] and custom [B,D] give A and C allowed, B selected, and D dropped.
   */
  private void initializeLinkMap(String[] parentArray, String[] theArray, int type) throws ServletException {
    int i = 0;
    LinkClass linkClass = null;
    String label = null;

    try {

      for (i = 0; parentArray != null && i < parentArray.length; i++) {
        //
        // Add an entry for each link allowed for parent of the customClass
        //
        linkClass = new LinkClass(parentArray[i], ALLOW, ALLOW);

        switch (type) {
          case SRC:
            // Source labels pass true to getLinkLabel, while destination and container labels pass
            // false.
            label = mDSSession.getLinkLabel(parentArray[i], true, mLocale);
            linkClass.setLabel(label);
            sourceMap.put(parentArray[i], linkClass);
            break;
          case DEST:
            label = mDSSession.getLinkLabel(parentArray[i], false, mLocale);
            linkClass.setLabel(label);
            destMap.put(parentArray[i], linkClass);
            break;
          case CONT:
            label = mDSSession.getLinkLabel(parentArray[i], false, mLocale);
            linkClass.setLabel(label);
            containerMap.put(parentArray[i], linkClass);
            break;
          default:
            break;
        }
      }
    } catch (Exception e) {
      throw redirect(e);
    }
    Map map = null;
    //
    // Mark the entries set on the custom class as selected
    //
    for (i = 0; theArray != null && i < theArray.length; i++) {

      switch (type) {
        case SRC:
          map = sourceMap;
          break;
        case DEST:
          map = destMap;
          break;
        case CONT:
          map = containerMap;
          break;
        default:
          break;
      }

      linkClass = (LinkClass) map.get(theArray[i]);
      if (linkClass != null) {
        linkClass.setInit(SELECT);
        linkClass.setSelect(SELECT);
        map.put(theArray[i], linkClass);
      }
    }
  }

  /**
   * For each category, collects the links whose select is SELECT and writes them to BrowseSession
   * only if some entry's select differs from its init. Example: init {A:SELECT, B:ALLOW} with
   * select {A:SELECT, B:SELECT} writes A and B in map order, while moving B right and back left
   * writes nothing.
   */
  private void processSubmit(HttpServletRequest request) throws ServletException {
    LinkClass itemEntry = null;
    String[] src = null;
    String[] dst = null;
    String[] cnt = null;
    boolean change = false;
    ArrayList sourceLinks = new ArrayList();
    ArrayList destLinks = new ArrayList();
    ArrayList containerLinks = new ArrayList();

    try {

      for (Iterator i = sourceMap.keySet().iterator(); i.hasNext();) {
        itemEntry = (LinkClass) sourceMap.get(i.next());
        if (itemEntry == null) {
          continue;
        }
        if (itemEntry.getSelect() == SELECT) {
          sourceLinks.add(itemEntry.getLink());
        }
        if (itemEntry.getInit() != itemEntry.getSelect()) {
          change = true;
        }
      }
      if (change) {
        // The array is stored even when empty, so deselecting every link records an empty list.
        src = new String[sourceLinks.size()];
        sourceLinks.toArray(src);

        browseSession.setSourceLinks(mObjectType, src);
      }

      // Cleared before each category so one category's change does not force a write of the next.
      change = false;
      // Destination

      for (Iterator i = destMap.keySet().iterator(); i.hasNext();) {
        itemEntry = (LinkClass) destMap.get(i.next());
        if (itemEntry == null) {
          continue;
        }
        if (itemEntry.getSelect() == SELECT) {
          destLinks.add(itemEntry.getLink());
        }
        if (itemEntry.getInit() != itemEntry.getSelect()) {
          change = true;
        }
      }
      if (change) {
        dst = new String[destLinks.size()];
        destLinks.toArray(dst);

        browseSession.setDestinationLinks(mObjectType, dst);
      }
      // Container

      change = false;

      for (Iterator i = containerMap.keySet().iterator(); i.hasNext();) {
        itemEntry = (LinkClass) containerMap.get(i.next());
        if (itemEntry == null) {
          continue;
        }

        if (itemEntry.getSelect() == SELECT) {
          containerLinks.add(itemEntry.getLink());
        }
        if (itemEntry.getInit() != itemEntry.getSelect()) {
          change = true;
        }
      }
      if (change) {
        cnt = new String[containerLinks.size()];
        containerLinks.toArray(cnt);

        browseSession.setContainerLinks(mObjectType, cnt);
      }
    } catch (Exception e) {
      throw redirect(request.getRequestURI(), e);
    }
  }

  @Override
  protected void cleanup() {
    super.cleanup();
  }

}
