package com.installshield.wizard;

/**
 * Stand-in for the InstallShield wizard API: one entry of the options file a silent install reads,
 * with its title, its description and the option line itself (e.g. -W bean.property=value).
 */
public class OptionsTemplateEntry {

  private final String title;
  private final String documentation;
  private final String value;

  public OptionsTemplateEntry(String title, String documentation, String value) {
    this.title = title;
    this.documentation = documentation;
    this.value = value;
  }

  public String getTitle() {
    return title;
  }

  public String getDocumentation() {
    return documentation;
  }

  public String getValue() {
    return value;
  }

  /** The entry as written to an options file: the title and documentation as comments. */
  public String toString() {
    return "### " + title + "\n# " + documentation + "\n" + value + "\n";
  }
}
