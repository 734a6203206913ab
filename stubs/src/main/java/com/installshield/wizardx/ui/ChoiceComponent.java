package com.installshield.wizardx.ui;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.util.ArrayList;
import java.util.BitSet;

/**
 * Stand-in for the InstallShield wizardx API: a choice among options shown as check boxes
 * (type 2), radio buttons (type 3) or a list (any other type); with multiple selection several
 * options can be chosen.  Set the options and the type, then createComponentUI builds it.
 */
public class ChoiceComponent extends Panel {

  private static final long serialVersionUID = 1L;

  public static final int CHECKBOX = 2;
  public static final int RADIO = 3;

  private String[] options = new String[0];
  private boolean multipleSelection = false;
  private int componentType = RADIO;
  private final BitSet selected = new BitSet();
  private final java.util.List<ChoiceComponentListener> listeners = new ArrayList<ChoiceComponentListener>();
  private Checkbox[] boxes = null;
  private List list = null;

  public void setOptions(String[] options) {
    this.options = options == null ? new String[0] : options;
  }

  public void setMultipleSelection(boolean multipleSelection) {
    this.multipleSelection = multipleSelection;
  }

  public void setComponentType(int componentType) {
    this.componentType = componentType;
  }

  public void addChoiceComponentListener(ChoiceComponentListener listener) {
    listeners.add(listener);
  }

  public void createComponentUI() {
    removeAll();
    boxes = null;
    list = null;
    if (componentType == CHECKBOX || componentType == RADIO) {
      setLayout(new GridLayout(0, 1));
      CheckboxGroup group = componentType == RADIO && !multipleSelection ? new CheckboxGroup() : null;
      boxes = new Checkbox[options.length];
      for (int i = 0; i < options.length; i++) {
        final int index = i;
        boxes[i] = new Checkbox(options[i], group, selected.get(i));
        boxes[i].addItemListener(e -> changed(index, boxes[index].getState()));
        add(boxes[i]);
      }
    } else {
      setLayout(new GridLayout(1, 1));
      list = new List(Math.max(1, Math.min(options.length, 8)), multipleSelection);
      for (String option : options) {
        list.add(option);
      }
      list.addItemListener(e -> {
        for (int i = 0; i < options.length; i++) {
          selected.set(i, list.isIndexSelected(i));
        }
        fire();
      });
      add(list);
    }
  }

  private void changed(int index, boolean on) {
    if (!multipleSelection && on) {
      selected.clear();
    }
    selected.set(index, on);
    fire();
  }

  private void fire() {
    ChoiceComponentEvent event = new ChoiceComponentEvent(this);
    for (ChoiceComponentListener listener : new ArrayList<ChoiceComponentListener>(listeners)) {
      listener.choiceComponentStateChanged(event);
    }
  }

  /** Selects the option, in addition to the others when multiple selection is on. */
  public void setSelectedIndex(int index) {
    if (!multipleSelection) {
      selected.clear();
    }
    selected.set(index);
    if (boxes != null && index < boxes.length) {
      boxes[index].setState(true);
    } else if (list != null) {
      list.select(index);
    }
  }

  /** The first selected option, or -1. */
  public int getSelectedIndex() {
    return selected.nextSetBit(0);
  }

  public boolean isSelectedIndex(int index) {
    return selected.get(index);
  }
}
