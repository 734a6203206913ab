package xerox.copyFinder.engine.objects;

import java.net.URL;
import java.util.Hashtable;

import xerox.copyFinder.exceptions.ObjectException;

/**
 * A found document
 *
 */

public class FoundDocument extends Document {

  /**
   * These codes index typeString, so their values and that array's order must stay in step.
   */
  public final static int EXACT_MATCH = 0;
  public final static int REVISION = 1;
  public final static int SIMILAR = 2;
  public final static String[] typeString = { "Exact Match", "Revision", "Similar" };
  // exact match/revision/similar
  private int type = -1;
  private float distance;
  private URL url;
  private String title;
  private String summary;
  private Hashtable services;
  private DocumentFormat format;
  private Document document;
  private boolean complete = true;
  private String searchEngine;
  /**
   * Reliability defaults to 1 until it is set.
   */
  private float reliability = 1;
  private String category;


  /**
   * Creates a new found document.
   *
   * @param url the url of the found document
   */
  protected FoundDocument(URL url) {
    // The title and summary start empty, not null.
    this(url, "", "");
  }

  /**
   * Creates a new found document.
   *
   * @param url the url of the found document
   * @param title the title of the document
   * @param summary the summary of the document
   */
  public FoundDocument(URL url, String title, String summary) {
    this.url = url;
    this.title = title;
    this.summary = summary;
    // Each found document gets its own services table, so getServiceContent never meets a null
    // table.
    this.services = new Hashtable();
  }

  /**
   * @return distance
   */
  public float getDistance() {
    return distance;
  }

  /**
   * Url which leads to this found document.
   *
   * @return url of document
   */
  public URL getURL() {
    return url;
  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return the type (EXACT_MATCH, REVISION, SIMILAR), -1 if not set
   */
  public int getType() {
    return type;
  }

  /**
   * @return boolean
   */
  public boolean isComplete() {
    return complete;
  }

  /**
   * @return summary
   */
  public String getSummary() {
    return summary;
  }

  /**
   * Retrieve the content of the document
   * @return content string
   * @throws ObjectException
   */
  public String getContent() throws ObjectException {

    // This dereferences document, which stays null until setDocument is called.
    return document.toText();

  }


  /**
   * @param serviceClass service class name String
   * @return service result String
   */
  public String getServiceContent(String serviceClass) {

    // This returns null when no result is stored for the class name.
    return (String) services.get(serviceClass);

  }

  /**
   * @return search engine string
   */
  public String getSearchEngine() {

    return searchEngine;

  }

  /**
   * @return reliability float factor
   */
  public float getReliability() {

    return reliability;

  }

  /**
   * @return service hashtable
   */
  public Hashtable getServices() {

    // The live table is returned, so callers' changes affect this document.
    return services;

  }

  /**
   * @return category string
   */
  public String getCategory() {

    return category;

  }

  /**
   * @return document format
   */
  public DocumentFormat getFormat() {

    return format;

  }

  /**
   * @return textual content
   */
  public String toText() throws ObjectException {

    return getDocument().toText();

  }

  /**
   * @param distance the distance
   */

  public void setDistance(float distance) {
    this.distance = distance;
  }

  /**
   * Type of match (EXACT_MATCH, REVISION, SIMILAR)
   *
   * @param type of the match
   */

  public void setType(int type) {
    this.type = type;
  }

  /**
   * @param complete boolean
   */

  public void setComplete(boolean complete) {
    this.complete = complete;
  }

  /**
   * Store the category
   *
   * @param category category string
   */
  public void setCategory(String category) {

    this.category = category;

  }

  /**
   * @param doc Document
   */
  public void setDocument(Document doc) {
    this.document = doc;
  }

  /**
   * @return doc Document
   */
  public Document getDocument() {
    return document;
  }

  /**
   * @param reliability reliability float factor
   */
  public void setReliability(float reliability) {

    this.reliability = reliability;

  }

  /**
   * @param textContent String
   */
  public void setTextContent(String textContent) {

    // The textContent field is inherited from Document.
    this.textContent = textContent;

  }

  /**
   * @param format format of the source (document,htm,txt)
   */

  public void setFormat(DocumentFormat format) {

    this.format = format;

  }

  /**
   * @param serviceClass service class name String
   * @param serviceResult service result String
   */
  public void setServiceContent(String serviceClass, String serviceResult) {

    this.services.put(serviceClass, serviceResult);

  }

  /**
   * @param url URL
   */
  public void setURL(URL url) {
    this.url = url;
  }

  /**
   * Store a summary string
   *
   * @param summaryString summary string
   */
  public void setSummary(String summaryString) {

    this.summary = summaryString;

  }

  /**
   * Store search engine string
   *
   * @param searchEngineString search engine string
   */
  public void setSearchEngine(String searchEngineString) {
    this.searchEngine = searchEngineString;
  }

}
