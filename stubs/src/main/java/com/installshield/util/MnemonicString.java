package com.installshield.util;

/**
 * Stand-in for the InstallShield util API: a label text that marks its keyboard shortcut with
 * '&' before the letter ("&Browse"); "&&" stands for a '&' itself.
 */
public class MnemonicString {

  private final String text;
  private final int mnemonicIndex;

  public MnemonicString(String markedText) {
    StringBuilder plain = new StringBuilder();
    int index = -1;
    for (int i = 0; i < markedText.length(); i++) {
      char c = markedText.charAt(i);
      if (c == '&' && i + 1 < markedText.length()) {
        char next = markedText.charAt(++i);
        if (next != '&' && index < 0) {
          index = plain.length();
        }
        plain.append(next);
      } else {
        plain.append(c);
      }
    }
    text = plain.toString();
    mnemonicIndex = index;
  }

  public boolean isMnemonicSpecified() {
    return mnemonicIndex >= 0;
  }

  public char getMnemonicChar() {
    return mnemonicIndex >= 0 ? text.charAt(mnemonicIndex) : '\0';
  }

  public String toString() {
    return text;
  }

  /** The text without its shortcut mark. */
  public static String stripMn(String markedText) {
    return new MnemonicString(markedText).toString();
  }
}
