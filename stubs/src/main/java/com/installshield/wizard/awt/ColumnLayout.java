package com.installshield.wizard.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the InstallShield wizard API: lays the components of a container out one under the
 * other, each row placed after its ColumnConstraints (left aligned when it has none); the
 * components that fill both ways share the height left over.
 */
public class ColumnLayout implements LayoutManager2 {

  private final Map<Component, ColumnConstraints> constraints = new HashMap<Component, ColumnConstraints>();

  public void addLayoutComponent(Component component, Object constraint) {
    if (constraint instanceof ColumnConstraints) {
      constraints.put(component, (ColumnConstraints) constraint);
    }
  }

  public void addLayoutComponent(String name, Component component) {
  }

  public void removeLayoutComponent(Component component) {
    constraints.remove(component);
  }

  private int placement(Component component) {
    ColumnConstraints c = constraints.get(component);
    return c == null ? ColumnConstraints.LEFT : c.placement;
  }

  private Dimension size(Container parent, boolean preferred) {
    Insets insets = parent.getInsets();
    int width = 0;
    int height = 0;
    for (Component component : parent.getComponents()) {
      if (component.isVisible()) {
        Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
        width = Math.max(width, d.width);
        height += d.height;
      }
    }
    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  public Dimension preferredLayoutSize(Container parent) {
    return size(parent, true);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return size(parent, false);
  }

  public Dimension maximumLayoutSize(Container parent) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container parent) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container parent) {
    return 0.5f;
  }

  public void invalidateLayout(Container parent) {
  }

  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int width = parent.getWidth() - insets.left - insets.right;
    int spare = parent.getHeight() - insets.top - insets.bottom;
    int fillers = 0;
    for (Component component : parent.getComponents()) {
      if (component.isVisible()) {
        spare -= component.getPreferredSize().height;
        if (placement(component) == ColumnConstraints.BOTH_FILL) {
          fillers++;
        }
      }
    }
    int extra = fillers > 0 && spare > 0 ? spare / fillers : 0;
    int y = insets.top;
    for (Component component : parent.getComponents()) {
      if (!component.isVisible()) {
        continue;
      }
      Dimension d = component.getPreferredSize();
      int placement = placement(component);
      int w = placement == ColumnConstraints.HORIZONTAL_FILL || placement == ColumnConstraints.BOTH_FILL
        ? width : Math.min(d.width, width);
      int h = d.height + (placement == ColumnConstraints.BOTH_FILL ? extra : 0);
      int x = insets.left;
      if (placement == ColumnConstraints.CENTER) {
        x += (width - w) / 2;
      } else if (placement == ColumnConstraints.RIGHT) {
        x += width - w;
      }
      component.setBounds(x, y, w, h);
      y += h;
    }
  }
}
