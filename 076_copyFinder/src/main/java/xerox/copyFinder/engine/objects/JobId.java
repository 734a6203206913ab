package xerox.copyFinder.engine.objects;

public final class JobId extends ObjectIdentifier {

  /**
   * This copies the identity of an existing JobId.
   */
  public JobId(JobId jobId) {
    super(jobId);
  }

  /**
   *  Build a new JobId object
   *
   * @param jobId Job Identifier
   */
  public JobId(int jobId) {
    super(jobId);
  }

}
