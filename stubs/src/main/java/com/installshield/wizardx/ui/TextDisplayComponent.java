package com.installshield.wizardx.ui;

import com.installshield.util.HtmlToTextConverter;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;

/**
 * Stand-in for the InstallShield wizardx API: a text shown on a page, in bold when emphasized;
 * display type 1 marks an HTML text, shown as its plain text.  Set it up, then createComponentUI
 * builds it.
 */
public class TextDisplayComponent extends Panel {

  private static final long serialVersionUID = 1L;

  public static final int PLAIN = 0;
  public static final int HTML = 1;

  private String text = "";
  private boolean emphasized = false;
  private boolean showBorder = true;
  private int displayType = PLAIN;

  public TextDisplayComponent() {
  }

  public TextDisplayComponent(String text, boolean emphasized) {
    this.text = text;
    this.emphasized = emphasized;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setShowBorder(boolean showBorder) {
    this.showBorder = showBorder;
  }

  public void setDisplayType(int displayType) {
    this.displayType = displayType;
  }

  public void createComponentUI() {
    removeAll();
    setLayout(new GridLayout(1, 1));
    String shown = displayType == HTML ? new HtmlToTextConverter().convertText(text) : text;
    if (shown.indexOf('\n') < 0 && !showBorder) {
      Label label = new Label(shown);
      if (emphasized) {
        label.setFont(new Font("Dialog", Font.BOLD, 12));
      }
      add(label);
    } else {
      int rows = Math.max(1, shown.split("\n").length);
      TextArea area = new TextArea(shown, Math.min(rows, 12), 60,
        showBorder ? TextArea.SCROLLBARS_VERTICAL_ONLY : TextArea.SCROLLBARS_NONE);
      area.setEditable(false);
      if (emphasized) {
        area.setFont(new Font("Dialog", Font.BOLD, 12));
      }
      add(area);
    }
  }
}
