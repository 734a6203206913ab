package com.installshield.wizard.awt;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Stand-in for the InstallShield wizard API: a modal message with a row of buttons; the result
 * is the index of the button pressed, or -1 when the dialog was closed.
 */
public class MessageDialog extends Dialog {

  private static final long serialVersionUID = 1L;

  private int result = -1;

  public MessageDialog(Frame owner, String message, String title, String[] buttons) {
    super(owner, title, true);
    setLayout(new BorderLayout());
    TextArea text = new TextArea(message, 4, 50, TextArea.SCROLLBARS_NONE);
    text.setEditable(false);
    add(text, BorderLayout.CENTER);
    Panel row = new Panel(new FlowLayout(FlowLayout.CENTER));
    for (int i = 0; i < buttons.length; i++) {
      final int index = i;
      Button button = new Button(buttons[i]);
      button.addActionListener(e -> {
        result = index;
        dispose();
      });
      row.add(button);
    }
    add(row, BorderLayout.SOUTH);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });
    pack();
    setLocationRelativeTo(owner);
  }

  public int getResult() {
    return result;
  }
}
