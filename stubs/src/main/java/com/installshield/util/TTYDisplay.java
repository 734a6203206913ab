package com.installshield.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for the InstallShield util API: the console of a console-mode install, writing to
 * standard output and reading the user's answers from standard input.
 */
public class TTYDisplay {

  private static final int PAGE_LINES = 22;
  private static BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

  public void print(String text) {
    System.out.print(text);
    System.out.flush();
  }

  public void printLine() {
    System.out.println();
  }

  public void printLine(String text) {
    System.out.println(text);
  }

  /** Prints a long text a screen at a time, waiting for Enter between screens. */
  public void printPage(String text) {
    String[] lines = text == null ? new String[0] : text.split("\r?\n");
    for (int i = 0; i < lines.length; i++) {
      System.out.println(lines[i]);
      if ((i + 1) % PAGE_LINES == 0 && i + 1 < lines.length) {
        System.out.print("-- press Enter to continue --");
        readLine();
      }
    }
  }

  /** Asks the prompt until the answer is one of its options; Enter gives the default. */
  public String prompt(TTYPrompt prompt) {
    return queryValue(prompt.getText(), prompt.getDefaultValue(), prompt.getOptions(), prompt.getIgnoreCase(), "");
  }

  /** Asks a question; Enter gives the default. */
  public String prompt(String text, String defaultValue) {
    return queryValue(text, defaultValue, null, false, "");
  }

  /** Asks a question, showing the help text when the user answers "?"; Enter gives the default. */
  public String prompt(String text, String defaultValue, String help) {
    return queryValue(text, defaultValue, null, false, help);
  }

  /** Asks a question and returns the line the user types. */
  public static String queryValue(String question) {
    System.out.print(question);
    System.out.flush();
    String answer = readLine();
    return answer == null ? "" : answer.trim();
  }

  /**
   * Asks a question until the answer is one of the options (when given); an empty answer gives
   * the default.  The help text is shown when the user answers "?".
   */
  public static String queryValue(String question, String defaultValue, String[] options, boolean ignoreCase,
                                  String help) {
    while (true) {
      StringBuilder text = new StringBuilder(question == null ? "" : question);
      if (options != null && options.length > 0) {
        text.append(" [").append(String.join("/", options)).append("]");
      }
      if (defaultValue != null && defaultValue.length() > 0) {
        text.append(" (").append(defaultValue).append(")");
      }
      text.append(" ");
      String answer = queryValue(text.toString());
      if (answer.isEmpty()) {
        return defaultValue == null ? "" : defaultValue;
      }
      if (answer.equals("?") && help != null && !help.isEmpty()) {
        System.out.println(help);
        continue;
      }
      if (options == null || options.length == 0) {
        return answer;
      }
      for (String option : options) {
        if (ignoreCase ? option.equalsIgnoreCase(answer) : option.equals(answer)) {
          return option;
        }
      }
    }
  }

  private static String readLine() {
    try {
      return in.readLine();
    } catch (IOException e) {
      return null;
    }
  }
}
