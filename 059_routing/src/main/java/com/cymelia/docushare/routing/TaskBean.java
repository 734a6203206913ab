package com.cymelia.docushare.routing;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The fields of one routing task for a task list, by field name: "id", "subject", "uri",
 * "taskId", "requestType", "taskDate_toMe", "workflowId", "routingStatus", "workflowDate_byMe",
 * "dueDate", or the name of a task or workflow attribute (see DSRouting.getTaskBean...).
 */
public class TaskBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The map takes a null name or value, and get() cannot tell a field set to null from one never
     * set.
     */
    private final Map fields = new HashMap();

    public void set(String name, Object value) {
        fields.put(name, value);
    }

    /**
     * The value of the field, or null when it was not asked for or has no value.
     */
    public Object get(String name) {
        return fields.get(name);
    }

    public String getSubject() {
        // The cast throws ClassCastException if something other than a String was set under
        // "subject"; getUri behaves the same for "uri".
        return (String) fields.get("subject");
    }

    public String getUri() {
        return (String) fields.get("uri");
    }

    public String toString() {
        return "TaskBean" + fields;
    }
}
