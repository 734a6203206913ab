package xerox.copyFinder.engine.objects;

/**
 * Kind of search run for a job: 0 looks for exact copies, 1 for similar documents and 2 for
 * both (DocushareFinder maps its match types ExactMatch, Similar and Both onto them).
 */
public class SearchType {

  /**
   * Not checked; values other than 0, 1 and 2 are kept as given.
   */
  private int type;

  public SearchType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

}
