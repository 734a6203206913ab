package com.installshield.util;

/**
 * Stand-in for the InstallShield util API: a question asked on the console, with its options and
 * the answer taken when the user just presses Enter.
 */
public class TTYPrompt {

  private String text = "";
  private String defaultValue = "";
  private String[] options = null;
  private boolean ignoreCase = false;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public String[] getOptions() {
    return options;
  }

  public void setOptions(String[] options) {
    this.options = options;
  }

  public boolean getIgnoreCase() {
    return ignoreCase;
  }

  public void setIgnoreCase(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }
}
