/*
 * Holds one listing's paging state as a SessionData object, kept under the fixed key that
 * createKey returns. Callers fill it through setters: the handle list or a bare size, the from/to
 * indexes and their previous values, the page prefixes, and the sort and view settings. Readers
 * get the same values back through getters, and getArrayListSize picks which size source to
 * report. cleanup clears and drops the list and resets only part of the state, so a reused bean
 * keeps values such as totalCount, the last indexes and the sort fields.
 */
package jp.co.beltelio.docushare.amber;

import java.util.ArrayList;

/**
 *  Paging.
 *
 */
public class DSPagedObjectBean implements SessionData {

  private String                 handle;
  private ArrayList              handleList;
  /**
   * Stays -1 until setArrayListSize is called, and is read only while handleList is null.
   */
  private int                    handleListSize = -1;
  /**
   * Stays -1 until setTotalCount is called, because nothing in this class computes a total.
   */
  private int                    totalCount = -1;

  /**
   * The page prefixes, for example:  1, 2, 3, 4, 5 ... 115, 116 ...
   */
  private ArrayList              prefixList;

  /**
   * Starts at INCREMENT (20), and cleanup puts it back to that value.
   */
  private int                    increment = INCREMENT;
  private int                    maxPages;
  private int                    toIndex;
  /**
   * Both last indexes start at -1 and change only through their setters, because cleanup leaves
   * them as they are.
   */
  private int                    last_toIndex = -1;
  private int                    fromIndex;
  private int                    last_fromIndex = -1;
  private String                 sortOrder;
  private String                 order;
  private String                 uri;
  private String                 viewFormat;
  private String                 viewClasses;
  private String                 caller;
  private String                 selectSetString;
  private boolean                reload;
  private boolean                paginationFlag = false;
  private int                    offset = 0;
  private int                    size = 0;

  public static final String     DETAILED_LISTING = "DetailedListing";
  public static final String     IMAGES = "Images";
  public static final String     EMAILS = "Emails";
  public static final String     PAGED_OBJECT_KEY = "paged_object_bean";
  public static final String     PKGNAME = "jp.co.beltelio.docushare.amber.";
  public static final int        INCREMENT = 20;

  public int getOffset() {
    return this.offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  /**
   * Returns the same constant on every call, so every caller stores and finds the bean under one
   * session key.
   */
  public static String createKey() {
    return PAGED_OBJECT_KEY;
  }

  public boolean getPaginationFlag() {
    return this.paginationFlag;
  }

  public void setPaginationFlag(boolean paginationFlag) {
    this.paginationFlag = paginationFlag;
  }

  public String getHandle() {
    return handle;
  }

  public void setHandle(String handle) {
    this.handle = handle;
  }

  public ArrayList getList() {
    return handleList;
  }

  public void setList(ArrayList list) {
    this.handleList = list;
  }

  /**
   * The size of the list if one is set, otherwise the stored size, or 0.
   */
  public int getArrayListSize() {
    // A set list wins over the stored size: with a 7-element list and handleListSize 40 the result
    // is 7, with no list it is 40, and with neither it is 0.
    if (handleList != null) {
      return handleList.size();
    } else if (handleListSize > -1) {
      return handleListSize;
    }
    return 0;
  }

  public void setArrayListSize(int value) {
    this.handleListSize = value;
  }

  public void setTotalCount(int value) {
    this.totalCount = value;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public ArrayList getPrefixList() {
    return prefixList;
  }

  public void setPrefixList(ArrayList list) {
    this.prefixList = list;
  }

  public int getIncrement() {
    return increment;
  }

  public void setIncrement(int value) {
    this.increment = value;
  }

  public int getMaxPages() {
    return maxPages;
  }

  public void setMaxPages(int value) {
    this.maxPages = value;
  }

  public int getToIndex() {
    return toIndex;
  }

  public void setToIndex(int value) {
    this.toIndex = value;
  }

  public int getFromIndex() {
    return fromIndex;
  }

  public void setFromIndex(int value) {
    this.fromIndex = value;
  }

  public int getLastToIndex() {
    return last_toIndex;
  }

  public void setLastToIndex(int value) {
    this.last_toIndex = value;
  }

  public int getLastFromIndex() {
    return last_fromIndex;
  }

  public void setLastFromIndex(int value) {
    this.last_fromIndex = value;
  }

  public String getSortOrder() {
    return sortOrder;
  }

  public void setSortOrder(String value) {
    this.sortOrder = value;
  }

  public String getOrder() {
    return order;
  }

  public void setOrder(String value) {
    this.order = value;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String value) {
    this.uri = value;
  }

  public String getViewFormat() {
    return viewFormat;
  }

  public void setViewFormat(String value) {
    this.viewFormat = value;
  }

  public String getViewClassesIfChanged() {
    return viewClasses;
  }

  public void setViewClasses(String value) {
    this.viewClasses = value;
  }

  public String getSelectSetString() {
    return selectSetString;
  }

  public void setSelectSetString(String value) {
    this.selectSetString = value;
  }

  public String getCaller() {
    return caller;
  }

  public void setCaller(String value) {
    this.caller = value;
  }

  public boolean isReload() {
    return reload;
  }

  public void setReload(boolean value) {
    this.reload = value;
  }

  @Override
  public void cleanup() {
    // getList hands out this same list object rather than a copy, so clearing it here also empties
    // it for any caller still holding that reference.
    if (handleList != null) {
      handleList.clear();
    }
    handleList = null;
    handle = null;
    increment = INCREMENT;
    maxPages = 0;
    toIndex = 0;
    uri = null;
    caller = null;
    // viewFormat becomes an empty string rather than null, unlike uri and caller, so getViewFormat
    // after cleanup does not return null.
    viewFormat = "";
  }
}
