/*
 * Orders menu siblings by ascending numeric priority, treating null as 0, and then by label with
 * the injected Collator, treating a null label as empty. For example, priorities 10 and 2 put 2
 * first, unlike string order, and equal priorities fall back to the collated labels.
 */
package com.cymelia.docushare.avalon.elfbase.admin.menu;

import com.google.inject.Inject;

import java.text.Collator;
import java.util.Comparator;

class MenuNodeComparator implements Comparator<MenuNode>
{

  private final Collator collator;

  @Inject
  public MenuNodeComparator(Collator collator)
  {
    this.collator = collator;
  }

  @Override
  public int compare(MenuNode obj1, MenuNode obj2)
  {
    Integer priority1 = obj1.getPriority();
    Integer priority2 = obj2.getPriority();

    if (priority1 == null)
    {
      priority1 = 0;
    }
    if (priority2 == null)
    {
      priority2 = 0;
    }
    int result = priority1.compareTo(priority2);
    if (result != 0)
    {
      return result;
    }
    String label1 = obj1.getLabel() == null ? "" : obj1.getLabel();
    String label2 = obj2.getLabel() == null ? "" : obj2.getLabel();
    // Placeholder nodes have null labels, which are compared as empty labels when such nodes tie on
    // priority.
    return collator.compare(label1, label2);
  }
}
