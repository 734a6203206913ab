/*
 * Holds a mutable int status code that setStatus stores and intValue returns.
 */
package xerox.copyFinder.engine.objects;

public final class JobStatus {

  public final static int SUSPEND = 0;
  public final static int IN_PROGRESS = 1;
  public final static int STOPPED = 2;
  public final static int COMPLETE = 3;
  public final static int NOT_STARTED = 4;
  public final static int ERROR = 5;
  public final static int NOT_DEFINED = 6;

  /**
   * Starts at 0, equal to SUSPEND, until setStatus runs; any int is accepted.
   */
  private int jobStatus;

  public int intValue() {
    return jobStatus;
  }

  public void setStatus(int jobStatus) {
    this.jobStatus = jobStatus;
  }

}
