/*
 * Carries a DocuShare session as a searching profile, set at construction and replaceable later.
 */
package xerox.copyFinder.engine.objects;

import com.cymelia.docushare.DSSession;

/**
 * Profile For docushare session
 *
 */

public class DocushareSessionProfile extends SearchingProfile {

  /**
   * Stored as given, with no null check.
   */
  private DSSession session;

  public DSSession getSession() {
    return session;
  }

  public void setSession(DSSession session) {
    this.session = session;
  }

  public DocushareSessionProfile(DSSession session) {
    this.session = session;
  }

}
