package xerox.copyFinder.engine.objects;

/**
 * Searching Profile for Google
 *
 */

public final class GoogleProfile extends SearchingProfile {

  private String key;

  public GoogleProfile(String key) {
    // The key is stored exactly as given, with no check.
    this.key = key;
  }

  /**
   * Get the Key for the Google
   *
   * @return String the key
   */
  public String getKey() {
    return key;
  }

}
