package com.cymelia.docushare;

import java.util.HashMap;

/**
 * DSXMLIndexStatus is a HashMap. It contains status information about the state of XML indexing.
 */

public class DSXMLIndexStatus extends HashMap
{
    /**
     * Index Status code : NOT_RUNNING
     * The current status value of the indexing process. Returned by DSXMLIndexStatus.getStatus
     */
    public static final int NOT_RUNNING = 0;

    /**
     * Index Status code : INITIALIZING
     * The current status value of the indexing process. Returned by DSXMLIndexStatus.getStatus
     */
    public static final int INITIALIZING = 1;

    /**
     * Index Status code : READY
     * The current status value of the indexing process. Returned by DSXMLIndexStatus.getStatus
     */
    public static final int READY = 2;

    /**
     * Index Status code : RUNNING
     * The current status value of the indexing process. Returned by DSXMLIndexStatus.getStatus
     */
    public static final int RUNNING = 3;

    /**
     * Index Status code : SUCCESSFULLY_COMPLETE
     * The current status value of the indexing process. Returned by DSXMLIndexStatus.getStatus
     */
    public static final int SUCCESSFULLY_COMPLETE = 4;

    /**
     * Index Status code : ABORTED
     * The current status value of the indexing process. Returned by DSXMLIndexStatus.getStatus
     */
    public static final int ABORTED = 5;
    
    /**
     * Key used for getting status. Returns an Integer.
     */
    public static final String STATUS = "status_key";

    /**
     * Key used for getting the date-time when indexing began.
     */
    public static final String DATE_STARTED = "date_started_key";

    /**
     * Key used for getting the date-time when indexing was complete.
     */
    public static final String DATE_COMPLETED = "date_completed_key";

    /**
     * Key used for getting the total count of objects in the system. Returns an Integer.
     */
    public static final String TOTAL_COUNT = "total_object_count_key";

    /**
     * Key used for getting the total count of objects that have been indexed in the current run. Returns an Integer.
     */
    public static final String TOTAL_INDEXED_COUNT = "total_indexed_count_key";

    /**
     * Key used for getting the total count of objects rejected by the object filter in the current run.
     */
    public static final String TOTAL_FILTERED_COUNT = "total_filtered_count_key";

    /**
     * Key used for getting the total count of objects converted, but not indexed, in the current run.
     */
    public static final String TOTAL_CONVERTED_COUNT = "total_convertedd_count_key";

    /**
     * Key used for getting the current class name that is being processed.
     */
    public static final String CLASSNAME = "classname_key";

    /**
     * Key used for getting the current count of objects in this class.
     */
    public static final String CLASS_COUNT = "class_count_key";

    /**
     * Key used for getting the count of objects in the current class that have been rejected by the object filter.
     */
    public static final String CLASS_FILTERED_COUNT = "class_filtered_count_key";

    /**
     * Key used for getting the count of objects in the current class that were converted, but were not indexed.
     */
    public static final String CLASS_CONVERTED_COUNT = "class_converted_count_key";

    /**
     * Key used for getting the count of objects in the current class that have been indexed.
     */
    public static final String CLASS_INDEXED_COUNT = "class_indexed_count_key";

    /**
     * Key used for getting the chunk start value.
     */
    public static final String CHUNK_START = "chunk_start_key";

    /**
     * Key used for getting the chunk count value.
     */
    public static final String CHUNK_COUNT = "chunk_count_key";

    /**
     * Key used for getting the chunk filtered count value.
     */
    public static final String CHUNK_FILTERED_COUNT = "chunk_filtered_count_key";

    /**
     * Key used for getting the chunk converted count value.
     */
    public static final String CHUNK_CONVERTED_COUNT = "chunk_converted_count_key";

    /**
     * Key used for getting the chunk indexed count value.
     */
    public static final String CHUNK_INDEXED_COUNT = "chunk_indexed_count_key";

    /**
     * If an exception occurs during indexing, then DSXMLIndexStatus.getRecentException will return the
     * exception with this key.  
     */
    public static final String EXCEPTION = "exception";

    /**
     * Accessor method for the index status.
     * @return The index status.
     */
    public int getStatus()
    {
        // Throws a NullPointerException when no status has been stored yet, and a
        // ClassCastException if the stored value is not an Integer. The same rules apply to the
        // other int accessors.
        return ((Integer)this.get(STATUS)).intValue();
    }

    /**
     * Accessor method for the total object count.
     * @return The total count of objects.
     */
    public int getTotalObjectCount()
    {
        // Unboxes the stored Integer, so TOTAL_COUNT must already be present. A missing key fails
        // here rather than reading as zero.
        return ((Integer)this.get(TOTAL_COUNT)).intValue();
    }

    /**
     * Accessor method for the completed count.
     * @return The total number of objects that have been indexed in the current run.
     */
    public int getCompletedCount()
    {
        // Reads TOTAL_INDEXED_COUNT, the count for the current run only. It does not cover
        // CLASS_INDEXED_COUNT or CHUNK_INDEXED_COUNT.
        return ((Integer)this.get(TOTAL_INDEXED_COUNT)).intValue();
    }

    /**
     * Accessor method for the most recent exception, if one occurred.
     * @return The most recent Exception stored, or null if none is stored.
     */
    public Exception getRecentException()
    {
        // Returns null when nothing is stored under EXCEPTION. A non-Exception value stored under
        // that key throws ClassCastException here.
        return (Exception)this.get(EXCEPTION);
    }

}
