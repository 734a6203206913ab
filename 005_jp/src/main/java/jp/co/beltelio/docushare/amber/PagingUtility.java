/*
 * Moves the paging window of a bean kept in the session data manager under a session id and a key.
 * Each page method fetches the bean through getBean, which discards it if it belongs to a
 * different container handle. The method then recomputes the from/to indices from the increment
 * and total count, and the offset from the page size. createPagingBean builds and stores a new
 * bean for the container handle given to the constructor. Exceptions inside the page methods are
 * caught and ignored.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSCollection;

import javax.servlet.http.HttpServletRequest;

public class PagingUtility {

  /**
   * Last bean fetched by a page method; cleared by removeBean.
   */
  private DSPagedObjectBean bean = null;
  private String sessionId = null;
  private String containerHandle = null;

  /**
   * The session id keys every data-manager lookup; the handle is the container a fetched bean must
   * match.
   */
  public PagingUtility(String sessionId, HttpServletRequest request, String handle) {
    super();
    this.sessionId = sessionId;
    this.containerHandle = handle;
  }

  public void pageSetNext(String key) {
    try {
      bean = getBean(key, containerHandle);
      if (bean != null) {
        int fromIndex = 0;
        int toIndex = bean.getToIndex();
        int increment = bean.getIncrement();
        int childListSize = bean.getTotalCount();

        // Next page starts where the current one ended; e.g. to 10, increment 10, total 25 gives
        // 10..20, and the following call gives 20..25 after clamping.
        fromIndex = toIndex;
        toIndex += increment;

        if (toIndex > childListSize) {
          toIndex = childListSize;
        }

        // A start past the end wraps back to the first page.
        if (fromIndex > childListSize) {
          fromIndex = 0;
        }
		
		if (fromIndex < 0) {
          fromIndex = 0;
        }

        bean.setToIndex(toIndex);
        bean.setFromIndex(fromIndex);

        {   //  Map past the end-of-list
          int offset = bean.getOffset();
          int size = bean.getSize();
          // Offset advances one page but steps back when it would reach the total; e.g. offset 20,
          // size 10, total 25 gives 30, which is at least 25, so it stays 20.
          offset += size;
          if (offset >= childListSize)
            offset -= size;
          if (offset < 0 || offset > childListSize)
            offset = 0;
          bean.setOffset(offset);
        }
      }
    } catch (Exception ex) {
    }
  }

  public void pageSetPrevious(String key) {
    try {
      bean = getBean(key, containerHandle);
      if (bean != null) {
        int fromIndex = bean.getFromIndex();
        int increment = bean.getIncrement();
        // Previous page ends where the current one started; e.g. from 10 with increment 10 gives
        // 0..10, and the start is clamped at 0.
        int toIndex = fromIndex;
        int total = bean.getTotalCount();
        if (toIndex > total) {
          toIndex = total;
        }
        fromIndex = toIndex - increment;

        if (fromIndex < 0) {
          fromIndex = 0;
        }

        bean.setToIndex(toIndex);
        bean.setFromIndex(fromIndex);

        {   //  Back off toward the start of list
          int offset = bean.getOffset();
          int size = bean.getSize();
          // Offset moves back one page and never goes below 0.
          offset -= size;
          if (offset < 0)
            offset = 0;
          bean.setOffset(offset);
        }

      }
    } catch (Exception ex) {
    }
  }

  public void pageSelectPageNumber(String num, String key) {
    try {
      bean = getBean(key, containerHandle);
      if (bean != null) {
        int fromIndex = 0;
        int toIndex = 0;
        int increment = bean.getIncrement();
        int childListSize = bean.getTotalCount();
        // num is a start index, not a page ordinal; a non-numeric value throws here, before any
        // setter runs, so the bean is left unchanged.
        int curNum = Integer.parseInt(num);

        fromIndex = curNum;
        toIndex = fromIndex + increment;

        if (toIndex > childListSize) {
          toIndex = childListSize;
        }

        if (fromIndex > childListSize) {
          fromIndex = 0;
        }

        bean.setToIndex(toIndex);
        bean.setFromIndex(fromIndex);

        {   //  Go to the page selected
          int offset = bean.getOffset();
          int size = bean.getSize();
          // Offset also comes straight from num; e.g. num 30, total 25, size 10 gives 30 - 10 =
          // 20.
          offset = Integer.parseInt(num);
          if (offset >= childListSize)
            offset -= size;
          if (offset < 0 || offset > childListSize)
            offset = 0;
          bean.setOffset(offset);
        }
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Enforce 1 page of material to flip through.
   *
   * @param key String id of the session key on iterator object
   */
  public void pageShowAll(String key) {
    try {
      bean = getBean(key, containerHandle);
      if (bean != null) {
        int fromIndex = 0;
        int toIndex = 0;
        int childListSize = bean.getTotalCount();

        // Shows everything at once: indices cover 0..total, max pages is 1, and the page size
        // equals the total so offset 0 holds the whole list.
        toIndex = childListSize;

        bean.setToIndex(toIndex);
        bean.setFromIndex(fromIndex);
        bean.setMaxPages(1);

        {   //  Fake the offset and size so there's one page in bean, too
          int offset = 0;
          int size = childListSize;
          bean.setOffset(offset);
          bean.setSize(size);
        }

      }
    } catch (Exception ex) {
    }

  }

  public void pageSetViewClasses(String key, String viewClasses) {
    try {
      bean = getBean(key, containerHandle);
      if (bean != null) {
        bean.setViewClasses(viewClasses);
      }
    } catch (Exception ex) {
    }
  }

  private SessionDataManager dataMgr =
          SessionDataManager.getInstance();

  /**
   * Employs the session id and iterator key to return the
   * stateful bean.
   *
   * @param sessionKey String id of the session key on iterator object
   * @param containerHandle String of the DSCollection handle object
   * @return DSPagedObjectBean instance
   */
  private DSPagedObjectBean getBean(String sessionKey,
          String containerHandle) {
    DSPagedObjectBean pagedData = null;
    //  Check for object handle match, too.  If this fails, remove it
    try {
      // A failed lookup also removes the key, so the next call starts with no bean.
      pagedData = (DSPagedObjectBean) dataMgr.get(sessionId,
              sessionKey);
    } catch (Exception e) {
      removeBean(sessionKey);
      pagedData = null;
    }
    // A bean stored under the key for a different container is removed and treated as absent; with
    // no container handle the check is skipped.
    if (containerHandle != null
            && pagedData != null
            && !containerHandle.equals(pagedData.getHandle())) {
      removeBean(sessionKey);
      pagedData = null;
    }
    return pagedData;
  }

  public void removeBean(String sessionKey) {
    dataMgr.remove(sessionId, sessionKey);
    bean = null;
  }

  /**
   * Creates a paging bean.
   *
   * @param request WebRequest
   * @param dsObject DSObject
   * @param url String
   * @return DSPagedObjectBean
   */
  public DSPagedObjectBean createPagingBean(WebRequest request,
          DSObject dsObject,
          String url) {
    SessionDataManager dataMgr =
            SessionDataManager.getInstance();
    // Reuses the request's sessionKey parameter when given, replacing any bean stored under it;
    // otherwise a new key is generated.
    String sessionKey = request.getParameter("sessionKey");
    if (sessionKey == null) {
      sessionKey = DSPagedObjectBean.createKey();
    }
    DSPagedObjectBean bean = new DSPagedObjectBean();
    bean.setHandle(containerHandle);
    int pageSize = 10;
    try {
      // Page size comes from the login principal, falling back to 10 if that lookup throws.
      pageSize = request.getLoginPrincipal().getPagingIncrement();
    } catch (Exception ex) {
      pageSize = 10;
    }
    bean.setSize(pageSize);
    String pageSort = "Title";
    try {
      // The sort order is read from the object only when the container's class is a Collection
      // type; any failure falls back to Title.
      if (request.getDSSession().isTypeOf((new DSHandle(containerHandle)).getClassName(), "Collection")) {
        pageSort = ((DSCollection) dsObject).getSortOrder();
      }
    } catch (Exception ex) {
      pageSort = "Title";
    }
    bean.setSortOrder(pageSort);
    bean.setViewFormat("DetailedListing");
    int offset = 0;
    bean.setOffset(offset);
    bean.setUri(url);
    // Stored under the request's id and the session key; the page methods look it up with the
    // session id given to the constructor.
    dataMgr.put(request.getId(), sessionKey, bean);
    return bean;
  }
}
