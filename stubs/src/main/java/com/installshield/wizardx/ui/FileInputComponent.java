package com.installshield.wizardx.ui;

import com.installshield.wizard.service.file.FileService;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.File;

/**
 * Stand-in for the InstallShield wizardx API: a file name field with a label and a browse button
 * that opens a file dialog.  Set it up, then createComponentUI builds it.
 */
public class FileInputComponent extends Panel {

  private static final long serialVersionUID = 1L;

  private final Frame parent;
  private final TextField field;
  private String label = "";
  private String dialogTitle = "";
  private String consoleCaption = "";

  public FileInputComponent(String fileName, Frame parent, FileService fileService) {
    this.parent = parent;
    this.field = new TextField(fileName == null ? "" : fileName, 40);
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setDialogTitle(String dialogTitle) {
    this.dialogTitle = dialogTitle;
  }

  /** The question the console interface asks for the file; the AWT field does not show it. */
  public void setConsoleCaption(String consoleCaption) {
    this.consoleCaption = consoleCaption;
  }

  public void createComponentUI() {
    removeAll();
    setLayout(new BorderLayout(5, 0));
    add(new Label(label), BorderLayout.NORTH);
    add(field, BorderLayout.CENTER);
    Button browse = new Button("...");
    browse.addActionListener(e -> {
      FileDialog dialog = new FileDialog(parent == null ? new Frame() : parent, dialogTitle, FileDialog.LOAD);
      String current = field.getText();
      if (current.length() > 0) {
        dialog.setDirectory(new File(current).getParent());
      }
      dialog.setVisible(true);
      if (dialog.getFile() != null) {
        field.setText(new File(dialog.getDirectory(), dialog.getFile()).getPath());
      }
    });
    add(browse, BorderLayout.EAST);
  }

  /** The file name entered, trimmed; empty when none. */
  public String getSelectedFileName() {
    return field.getText().trim();
  }
}
