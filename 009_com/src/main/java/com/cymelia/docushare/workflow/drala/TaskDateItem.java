package com.cymelia.docushare.workflow.drala;

import java.util.Date;

/**
 * A task id with the date the task became active, for sorting a worklist by that date.
 */
class TaskDateItem {

    /**
     * The fields are final, so an item is fixed once made.
     */
    final int id;
    final Date date;

    TaskDateItem(int id, Date date) {
        this.id = id;
        this.date = date;
    }
}
