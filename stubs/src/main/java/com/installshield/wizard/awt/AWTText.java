package com.installshield.wizard.awt;

import com.installshield.util.HtmlToTextConverter;

import java.awt.TextArea;

/**
 * Stand-in for the InstallShield wizard API: a scrolling text area; a text of type HTML is shown
 * as its plain text.
 */
public class AWTText extends TextArea {

  private static final long serialVersionUID = 1L;

  public static final int PLAIN = 0;
  public static final int HTML = 1;

  public AWTText(String text, int type, boolean readOnly) {
    super(type == HTML ? new HtmlToTextConverter().convertText(text) : text, 15, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);
    setEditable(!readOnly);
  }
}
