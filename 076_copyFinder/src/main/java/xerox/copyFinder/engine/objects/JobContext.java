package xerox.copyFinder.engine.objects;

/**
 * Contains the minimum context to realize a search
 *
 */
public final class JobContext {

  /**
   * A duration of ILLIMITED (0) means the job has no time limit.
   */
  public final static int ILLIMITED = 0;

  private SearchContext searchContext;
  private ProfileList profileList;
  private int duration;

  /**
   * Contructs a new context for the CfE without profile list.
   *
   * @param searchContext contains the search options for the search
   * @param duration time when this job is valid
   */

  public JobContext(SearchContext searchContext, int duration) {

    this.searchContext = searchContext;
    // With no profile list, getProfileList returns null.
    this.profileList = null;
    this.duration = duration;

  }

  /**
   * Contructs a new context for the CfE.
   *
   * @param searchContext contains the search options for the search
   * @param profileList list of selected profiles
   * @param duration time when this job is valid
   */
  public JobContext(SearchContext searchContext, ProfileList profileList, int duration) {

    this.searchContext = searchContext;
    this.profileList = profileList;
    this.duration = duration;

  }

  /**
   * Contructs a copy of the given context.
   */
  public JobContext(JobContext jobContext) {

    // This is a shallow copy: the search context and profile list are shared with the source.
    this.searchContext = jobContext.getSearchContext();
    this.profileList = jobContext.getProfileList();
    this.duration = jobContext.getDuration();

  }

  /**
   * Get the duration.
   *
   * @return integer
   */
  public int getDuration() {
    return duration;
  }

  /**
   * Get The search context.
   *
   * @return SearchContext
   */
  public SearchContext getSearchContext() {
    return searchContext;
  }

  /**
   * Get the list of profile.
   *
   * @return ProfileList
   */
  public ProfileList getProfileList() {
    return profileList;
  }

  /**
   * Set the duration.
   *
   * @param duration the duration for the search
   */
  public void setDuration(int duration) {
    this.duration = duration;
  }

  /**
   * Set the list of profile.
   *
   * @param profileList
   */
  public void setProfileList(ProfileList profileList) {
    this.profileList = profileList;
  }

  /**
   * Set the search context.
   *
   * @param searchContext
   */
  public void setSearchContext(SearchContext searchContext) {
    this.searchContext = searchContext;
  }

}
