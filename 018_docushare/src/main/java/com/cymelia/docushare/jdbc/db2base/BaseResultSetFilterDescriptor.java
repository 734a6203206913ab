package com.cymelia.docushare.jdbc.db2base;

// Holds the restriction information (columns, values and pattern flags) of a result set filter.

public final class BaseResultSetFilterDescriptor
{   
    private static String footprint = "$Revision:   3.3.4.0  $"; //$NON-NLS-1$
    private int[] filterColumns;
    private Object[] filterValues;
    private boolean[] patterns;
    private boolean allRestrictionsRemoved;

    // Constructor    
    public BaseResultSetFilterDescriptor (int[] filterColumns, Object[] filterValues, boolean[] patterns, boolean forCoordSet)
    {
        this.filterColumns = filterColumns;
        this.filterValues = filterValues;
        this.patterns = patterns;
        if(forCoordSet)
            // Strip one pair of enclosing double quotes from string values
            stripDoubleQuotesFromValues();
    }
    
    private void stripDoubleQuotesFromValues() {
          int size = filterValues.length;
          for (int i = 0; i < size; i++) {
              Object obj = filterValues[i];
              // Only non-empty strings are considered; the len>0 test keeps a lone quote character
              // from being stripped to nothing.
              if(obj instanceof String && obj != null && ((String)obj).length() > 0){
                  String str = (String)obj;
                  int len = str.length()-1;
                  if (str.charAt(0)=='\"'&&str.charAt(len)=='\"'&&len>0){
                      // Example: the value "abc" in quotes becomes abc; only one outer pair is
                      // removed, so doubled quotes keep one pair.
                      str=str.substring(1,len); //strip one
                      filterValues[i]=str;
                  }
              }
          }
        }

    // Return the number of restrictions    
    public int getRestrictionCount ()
    {
        // A null column array counts as zero restrictions, so the loops below skip the value
        // arrays.
        int count = 0;
        if (filterColumns != null)
            count = filterColumns.length;
        return count;
    }
    
    public boolean allRestrictionsSatified ()
    {
        // Once the removed flag is set, this returns true even when the values were kept.
        if (allRestrictionsRemoved)
            return true;

        int restrictionCount = getRestrictionCount();
        for (int i = 0; i < restrictionCount; i++) {
            // A restriction is satisfied once its value has been cleared to null.
            if (filterValues[i] != null) {
                return false;
            }
        }
        return true;
    }
    
    // Return the restriction value for a given column    
    public Object getRestriction (int column)
    {
        int restrictionCount = getRestrictionCount();
        for (int i = 0; i < restrictionCount; i++) {
            // With duplicate columns the first match wins.
            if (filterColumns[i]==column) {
                return filterValues[i];
            }
        }
        return null;
    }
    
    // Return a flag telling whether the given column is a pattern    
    public boolean isPattern (int column)
    {
        // An unknown column has no restriction, so it is not a pattern.
        int index = getIndex(column);
        return index >= 0 && patterns[index];
    }

    // Return the restriction value for a given restriction index
    public Object getRestrictionByIndex (int index)
    {
        return filterValues[index];
    }

    // Set the restriction value for a given restriction index
    public void setRestrictionByIndex (int index, Object value)
    {
        filterValues[index] = value;
    }
    
    // Return a flag telling whether the given restriction index is a pattern    
    public boolean isPatternByIndex (int index)
    {
        return patterns[index];
    }
    
    // Return the restriction column for a given restriction index
    public int getRestrictionColumnByIndex (int index)
    {
        return filterColumns[index];
    }

    // Remove a restriction from the filter for a given column    
    public void removeRestriction (int column)
    {
        // An unknown column has no restriction, so nothing is cleared.
        int index = getIndex(column);
        if (index >= 0)
            filterValues[index] = null;
    }
    
    // This method can be called to effectively remove all of the filter descriptor's
    // restrictions, so that it behaves as if it has no restrictions at all (i.e.
    // calls to getRestriction() or getRestrictionByIndex() for any column index or
    // restriction index will return null).    
    public void removeAllRestrictions ()
    {
        int restrictionCount = getRestrictionCount();
        for (int i = 0; i < restrictionCount; i++) {
            filterValues[i] = null;
        }
        allRestrictionsRemoved = true;
    }
    
    // Marks all restrictions as removed; the restriction values are also cleared
    // unless markRestrictionsRemoved is set.    
    public void removeAllRestrictions (boolean markRestrictionsRemoved)
    {
        // With true, the values are kept and only the flag is set, so getRestriction still returns
        // them.
        allRestrictionsRemoved = true;
        if (!markRestrictionsRemoved)
            removeAllRestrictions();
    }
    
    // Return the index of the restriction associated with the given column    
    private int getIndex (int column)
    {
        int restrictionCount = getRestrictionCount();
        for (int i = 0; i < restrictionCount; i++) {
            if (filterColumns[i]==column) {
                return i;
            }
        }
        // -1 tells the callers that no restriction belongs to the column.
        return -1;
    }
    
    // Set the flag telling whether the restriction associated with the given column
    // is a pattern    
    public void setPattern (int column, boolean isPattern)
    {
        int index = getIndex(column);
        if (index >= 0)
            patterns[index] = isPattern;
    }

}
