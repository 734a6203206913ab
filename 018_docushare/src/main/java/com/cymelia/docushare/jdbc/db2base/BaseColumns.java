package com.cymelia.docushare.jdbc.db2base;

import java.util.HashMap;

/**
 * Ordered column list addressed by 1-based ordinals. Counts are computed lazily and invalidated by
 * anything that changes the columns.
 */
public class BaseColumns {
    private static String footprint =
        "$Revision:   3.10.2.0  $";
    static final int INITIAL_SIZE = 16;
    private BaseColumn columns[] = new BaseColumn[INITIAL_SIZE];
    private int nextEmptyPosition = 0;
    public static final int COUNT_ALL = 0;
    public static final int COUNT_EXPOSED = 1;
    public static final int COUNT_HIDDEN = 2;
    public static final int COUNT_KEY = 3;
    public static final int COUNT_AUTOINCREMENT = 4;
    private boolean countsValid = false;
    private int hiddenCount;
    private int exposedCount;
    private int allCount;
    private int keyCount;
    private int autoincrementCount;
    private HashMap columnLabelMap;
    private HashMap columnNameMap;
    
    public void add(BaseColumn column) {
        // Grows while one slot is still free: with 16 slots, adding the 16th column
        // (nextEmptyPosition 15) first doubles the array to 32.
        if (nextEmptyPosition == columns.length - 1) {

            // Grow this array by a factor of two
            BaseColumn temp[] = columns;
            columns = new BaseColumn[columns.length * 2];
            System.arraycopy(temp,0,columns,0,temp.length);
        }
        columns[nextEmptyPosition++] = column;

        // Since we now have a new column, we have to reset
        // all the count information so it gets recalculated
        countsValid = false;
    }

    public int count(int type) {
        if (countsValid == false) {
            calculateCounts();
        }

        switch (type) {
        case COUNT_ALL:
            return allCount;
        case COUNT_EXPOSED:
            return exposedCount;
        case COUNT_HIDDEN:
            return hiddenCount;
        case COUNT_KEY:
            return keyCount;
        case COUNT_AUTOINCREMENT:
            return autoincrementCount;
        }
        // Unknown count types give 0.
        return 0;
    }
    private void calculateCounts() {
        allCount = nextEmptyPosition;
        hiddenCount = 0;
        exposedCount = 0;
        keyCount = 0;
        autoincrementCount = 0;

        for (int i = 0; i < allCount; i++) {
            BaseColumn curColumn = columns[i];
            if (curColumn.isHidden == true) {
                hiddenCount++;
            }
            else {
                exposedCount++;
            }

            if (curColumn.isKey == true) {
                keyCount++;
            }

            // Auto-increment columns are counted only when exposed.
            if (curColumn.isAutoIncrement == true &&
                curColumn.isHidden == false) {
                autoincrementCount++;
            }

        }
        countsValid = true;
    }

    /**
     * index is 1-based; 0 or anything past the array length throws ArrayIndexOutOfBoundsException.
     */
    public BaseColumn get(int index) {
        return columns[index - 1];
    }

    /**
     * Returns the backing array itself. Its length is the capacity, and slots from
     * nextEmptyPosition on hold no current column.
     */
    public BaseColumn[] getColumnArray() {
        return columns;
    }

    /**
     * Replaces the backing array without touching nextEmptyPosition or the counts.
     */
    public void setColumnArray(BaseColumn[] inArray) {
        this.columns = inArray;
    }

    public boolean isValidColumnOrdinal(int columnIndex) {
        if (!countsValid)
            calculateCounts();

        // Only exposed ordinals are valid: with 5 columns of which 2 are hidden, only 1 to 3 pass.
        if (columnIndex > 0 && columnIndex <= exposedCount)
            return true;
        return false;
    }

    /**
     * Labels are searched before names, case-insensitively, and the first match wins. Hits are
     * cached under the exact string passed; misses are not cached and return 0.
     */
    public int getOrdinal(String columnName) {
        Integer columnIndex = null;
        int nextEmptyPosition = this.nextEmptyPosition;
        // Query the user's column label information from the cache
        // Insert into the list if this is the first time it was asked for
        if (columnLabelMap == null) {
            // A new map is empty, so the first call skips the lookup.
            columnLabelMap = new HashMap(nextEmptyPosition);
        }
        else {
            columnIndex = (Integer) columnLabelMap.get(columnName);

            if (columnIndex != null) {
                return columnIndex.intValue();
            }
        }
        
        for (int i = 0; i < nextEmptyPosition; i++) {
            // Every column up to nextEmptyPosition needs a non-null label here, and a non-null
            // name in the loop below.
            if (columns[i].label.equalsIgnoreCase(columnName) == true) {
                columnLabelMap.put(columnName, new Integer(i + 1)); 

                return i + 1;
            }
        }

        // Query the user's column name information from the cache
        // Insert into the list if this is the first time it was asked for
        if (columnNameMap == null) {
            columnNameMap = new HashMap(nextEmptyPosition); 
        }
        else {
            columnIndex = (Integer) columnNameMap.get(columnName);

            if (columnIndex != null) {
                return columnIndex.intValue();
            }
        }

        for (int i = 0; i < nextEmptyPosition; i++) {
            if (columns[i].name.equalsIgnoreCase(columnName) == true) {
                columnNameMap.put(columnName, new Integer(i + 1));
               
                return i + 1;
            }
        }
        
        return 0;
    }
    public void reset() {
        // Calling reset always invalidates the counts and the ordinal caches; the columns
        // themselves are only dropped when there is a column array
        if (columns != null) {
            nextEmptyPosition = 0;
        }
        countsValid = false;
        columnLabelMap = null;
        columnNameMap = null;
    }

    public void resetCount() {
        countsValid = false;
    }
    
    public void markColumnsAsKeyStartingAt(int columnNumber,
                                           boolean isHidden) {
        allCount = nextEmptyPosition;

        // columnNumber is 1-based. The key test reads isHidden before this loop hides the column,
        // so columns hidden by this call can still become keys.
        for (int i = columnNumber - 1; i < allCount; i++) {
            BaseColumn column = columns[i];

            if ((column.isSearchable == BaseColumn.SEARCHABLE ||
                 column.isSearchable == BaseColumn.EXCEPT_LIKE) &&
                column.isHidden == false && 
                BaseData.isStreamed(column.baseDataType) == false) {
                column.isKey = true;
            }
            
            if (isHidden) {
                column.isHidden = true;
            }
        }

        // Since we've changed information about the columns, we
        // must invalidate the cached count information
        countsValid = false;
    }
}
