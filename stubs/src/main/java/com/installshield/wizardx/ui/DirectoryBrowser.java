package com.installshield.wizardx.ui;

import com.installshield.wizard.service.file.FileService;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the InstallShield wizardx API: a modal dialog in which the user walks the folders
 * (double click opens one, ".." goes up) and picks a folder, or with selection type FILES a file.
 * run shows it; dirName is the choice, or null when cancelled.
 */
public class DirectoryBrowser {

  public static final int FILES = 0;
  public static final int DIRECTORIES = 1;

  private final Frame parent;
  private final String title;
  private final String folderLabel;
  private int selectionType = DIRECTORIES;
  private String initialDirectory;
  private String chosen = null;

  /**
   * @param parent the frame the dialog belongs to, may be null
   * @param title the title of the dialog
   * @param filter a file name suffix the files must have, or null for all
   * @param fileService the file service of the installer
   * @param folderLabel the caption of the folder field
   */
  public DirectoryBrowser(Frame parent, String title, String filter, FileService fileService, String folderLabel) {
    this.parent = parent;
    this.title = title;
    this.folderLabel = folderLabel;
    this.filter = filter;
  }

  private final String filter;

  public void setSelectionType(int selectionType) {
    this.selectionType = selectionType;
  }

  public void setInitialDirectory(String initialDirectory) {
    this.initialDirectory = initialDirectory;
  }

  public String dirName() {
    return chosen;
  }

  /** Shows the dialog and waits until the user has chosen or cancelled. */
  public void run() {
    final Dialog dialog = new Dialog(parent == null ? new Frame() : parent, title, true);
    dialog.setLayout(new BorderLayout());
    final DirTextDisplay folder = new DirTextDisplay(folderLabel);
    final IconListBox11 entries = new IconListBox11();
    final FileStructure structure = new FileStructure(selectionType, filter);
    File start = initialDirectory == null || initialDirectory.isEmpty() ? new File(".") : new File(initialDirectory);
    while (start != null && !start.isDirectory()) {
      start = start.getParentFile();
    }
    final File[] current = { start == null ? new File(".").getAbsoluteFile() : start.getAbsoluteFile() };
    Runnable show = () -> {
      folder.setDirectory(current[0]);
      entries.setEntries(structure.list(current[0]));
    };
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dialog.dispose();
      }
    });
    entries.addActionListener(e -> {
      IconBase11 entry = entries.getSelectedEntry();
      if (entry != null && entry.isDirectory()) {
        current[0] = entry.getFile();
        show.run();
      }
    });
    Button ok = new Button("OK");
    ok.addActionListener(e -> {
      IconBase11 entry = entries.getSelectedEntry();
      if (selectionType == FILES) {
        chosen = entry != null && !entry.isDirectory() ? entry.getFile().getPath() : null;
      } else {
        chosen = folder.getText().trim().isEmpty() ? current[0].getPath() : folder.getText().trim();
      }
      dialog.dispose();
    });
    Button cancel = new Button("Cancel");
    cancel.addActionListener(e -> dialog.dispose());
    Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    dialog.add(folder, BorderLayout.NORTH);
    dialog.add(entries, BorderLayout.CENTER);
    dialog.add(buttons, BorderLayout.SOUTH);
    show.run();
    dialog.setSize(450, 350);
    dialog.setLocationRelativeTo(parent);
    dialog.setVisible(true);
  }

  /** An entry of the list: a file or folder, shown by its name, ".." for the parent. */
  public static class IconBase11 {
    private final File file;
    private final String name;

    IconBase11(File file, String name) {
      this.file = file;
      this.name = name;
    }

    File getFile() {
      return file;
    }

    boolean isDirectory() {
      return file.isDirectory();
    }

    public String toString() {
      return isDirectory() ? "[" + name + "]" : name;
    }
  }

  /** The list of the entries of the folder shown. */
  public static class IconListBox11 extends java.awt.List {
    private static final long serialVersionUID = 1L;

    private final List<IconBase11> entries = new ArrayList<IconBase11>();

    IconListBox11() {
      super(12, false);
    }

    void setEntries(List<IconBase11> newEntries) {
      removeAll();
      entries.clear();
      entries.addAll(newEntries);
      for (IconBase11 entry : entries) {
        add(entry.toString());
      }
    }

    IconBase11 getSelectedEntry() {
      int index = getSelectedIndex();
      return index < 0 ? null : entries.get(index);
    }
  }

  /** The folder field over the list. */
  public static class DirTextDisplay extends Panel {
    private static final long serialVersionUID = 1L;

    private final TextField field = new TextField(40);

    DirTextDisplay(String caption) {
      super(new BorderLayout(5, 0));
      add(new Label(caption == null ? "" : caption), BorderLayout.WEST);
      add(field, BorderLayout.CENTER);
    }

    void setDirectory(File directory) {
      field.setText(directory.getPath());
    }

    String getText() {
      return field.getText();
    }
  }

  /** What a folder holds that the dialog shows: its parent, its folders and, for files, its files. */
  public static class FileStructure {
    private final int selectionType;
    private final String filter;

    FileStructure(int selectionType, String filter) {
      this.selectionType = selectionType;
      this.filter = filter;
    }

    List<IconBase11> list(File directory) {
      List<IconBase11> result = new ArrayList<IconBase11>();
      if (directory.getParentFile() != null) {
        result.add(new IconBase11(directory.getParentFile(), ".."));
      }
      File[] files = directory.listFiles();
      if (files != null) {
        Arrays.sort(files, new Comparator());
        for (File file : files) {
          boolean wanted = file.isDirectory()
            || (selectionType == FILES && (filter == null || file.getName().endsWith(filter)));
          if (wanted && !file.isHidden()) {
            result.add(new IconBase11(file, file.getName()));
          }
        }
      }
      return result;
    }
  }

  /** Orders folders before files, then by name ignoring case. */
  public static class Comparator implements java.util.Comparator<File> {
    public int compare(File a, File b) {
      if (a.isDirectory() != b.isDirectory()) {
        return a.isDirectory() ? -1 : 1;
      }
      return a.getName().compareToIgnoreCase(b.getName());
    }
  }
}
