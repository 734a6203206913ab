/*
 * Part of the stand-in for the zalbetra workflow engine (outside code that no registry serves); a
 * helper class of the stand-in, not named by the project's code.
 */
package com.zalbetra.workflow;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named, typed attribute values that workflows, tasks and resources carry.
 */
class Attributes implements Serializable {

    private static final long serialVersionUID = 1L;

    /** One attribute: its value and the name of its declared type. */
    static final class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        Object value;
        String type;

        Entry(Object value, String type) {
            this.value = value;
            this.type = type;
        }
    }

    private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

    synchronized boolean exists(String name) {
        return entries.containsKey(name);
    }

    /** Adds a new attribute; an attribute of that name must not exist yet. */
    synchronized void add(String name, Object value, String type) {
        if (entries.containsKey(name)) {
            throw new WorkflowRuntimeException("Attribute " + name + " already exists");
        }
        entries.put(name, new Entry(value, typeOf(value, type)));
    }

    /** Changes the value of an existing attribute. */
    synchronized void set(String name, Object value) {
        Entry e = entries.get(name);
        if (e == null) {
            throw new WorkflowRuntimeException("Attribute " + name + " does not exist");
        }
        e.value = value;
    }

    /** Adds the attribute, or changes its value and type if it exists. */
    synchronized void store(String name, Object value, String type) {
        Entry e = entries.get(name);
        if (e == null) {
            entries.put(name, new Entry(value, typeOf(value, type)));
        } else {
            e.value = value;
            e.type = typeOf(value, type);
        }
    }

    synchronized Object get(String name) {
        Entry e = entries.get(name);
        return e == null ? null : e.value;
    }

    synchronized String type(String name) {
        Entry e = entries.get(name);
        return e == null ? null : e.type;
    }

    synchronized void remove(String name) {
        entries.remove(name);
    }

    synchronized String[] names() {
        return entries.keySet().toArray(new String[entries.size()]);
    }

    synchronized void copyTo(Attributes other) {
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            other.store(e.getKey(), e.getValue().value, e.getValue().type);
        }
    }

    private static String typeOf(Object value, String type) {
        if (type != null) return type;
        return value == null ? "java.lang.Object" : value.getClass().getName();
    }
}
