/*
 * Orders ResourceReport rows by the column named when the comparator is built: name, active,
 * completed or assigned. Any other name, including null or "id", falls back to the numeric value
 * after the first '-' in the row id. An order of 0 keeps the result ascending, and any other value
 * reverses it.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

/************************************************************************
 * Orders resource reports by the requested column.
 ************************************************************************/
public class ResourceReportComparator implements java.util.Comparator
{

    private String mField   = null;
    private int mOrder      = 0;

    public ResourceReportComparator(String field, int order)
    {
        // A null field becomes the empty string, which matches no column and so uses the id
        // fallback.
        mField  = (field == null) ? "" : field;
        mOrder  = order;
    }

    // unknown fields sort by the number after the '-' in the handle;
    // a non-zero order reverses the result
    public int compare(Object o1, Object o2)
    {
        ResourceReport item1 = (ResourceReport)o1;
        ResourceReport item2 = (ResourceReport)o2;
        int val = 0;
        if (mField.equals("name"))
        {
            // String.compareTo compares UTF-16 char values, so the order is case-sensitive; for
            // example, "Zeta" sorts before "alpha".
            val = item1.getName().compareTo(item2.getName());
        }
        else if (mField.equals("active"))
        {
            Integer a = new Integer(item1.getActiveTasks());
            Integer b = new Integer(item2.getActiveTasks());
            val = a.compareTo(b);
        }
        else if (mField.equals("completed"))
        {
            Integer a = new Integer(item1.getCompletedTasks());
            Integer b = new Integer(item2.getCompletedTasks());
            val = a.compareTo(b);
        }
        else if (mField.equals("assigned"))
        {
            Integer a = new Integer(item1.getTotalTasks());
            Integer b = new Integer(item2.getTotalTasks());
            val = a.compareTo(b);
        }
        else
        {
            String handle1 = item1.getId();
            String handle2 = item2.getId();
            // For "User-42", indexOf returns 4 and the substring is "42", so the value is 42;
            // numeric comparison puts "User-9" before "User-10"; an id without '-' is parsed
            // whole, and non-numeric text throws NumberFormatException.
            Integer a = Integer.valueOf(handle1.substring(handle1.indexOf("-") + 1, handle1.length()));
            Integer b = Integer.valueOf(handle2.substring(handle2.indexOf("-") + 1, handle2.length()));
            val = a.compareTo(b);
        }
        // Reversal multiplies by -1; for example, a compare result of -1 with order 1 becomes 1.
        return (mOrder == 0) ? (val) : (val * -1);
    }

    public boolean equals(Object obj)
    {
      if (obj instanceof ResourceReport)
      {
        return this.equals(obj);
      }
      return false;
    }
}
