/*
 * Part of the stand-in for the zalbetra workflow engine (outside code that no registry serves); a
 * helper class of the stand-in, not named by the project's code.
 */
package com.zalbetra.workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered branch options of a multi-branch task, kept as links of the task ("Option.0",
 * "Option.1"...) so that copies and imports map them to the new tasks; each option follows the
 * task. The chosen option is the "SelectedBranch" attribute.
 */
final class BranchOptions {

    private static final String PREFIX = "Option.";
    private static final String SELECTED = "SelectedBranch";

    private BranchOptions() {
    }

    static List<Task> list(Task task) {
        List<Task> options = new ArrayList<Task>();
        for (int i = 0; task.links().containsKey(PREFIX + i); i++) {
            Task option = task.getLink(PREFIX + i);
            if (option != null) options.add(option);
        }
        return options;
    }

    private static void store(Task task, List<Task> options) {
        for (int i = 0; task.links().remove(PREFIX + i) != null; i++) {
            // drop the old list
        }
        for (int i = 0; i < options.size(); i++) task.setLink(PREFIX + i, options.get(i));
    }

    static void insert(Task task, Task option, int index) {
        List<Task> options = list(task);
        options.add(Math.max(0, Math.min(index, options.size())), option);
        store(task, options);
        option.addPredecessor(task);
    }

    static void remove(Task task, int index) {
        List<Task> options = list(task);
        if (index < 0 || index >= options.size()) {
            throw new WorkflowRuntimeException("No branch option " + index + " in task " + task.getId());
        }
        options.remove(index);
        store(task, options);
    }

    static int indexOf(Task task, Task option) {
        List<Task> options = list(task);
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getId() == option.getId()) return i;
        }
        return -1;
    }

    static int selected(Task task) {
        Object selected = task.retrieveAttribute(SELECTED);
        return selected == null ? -1 : Integer.parseInt(selected.toString().trim());
    }

    static void select(Task task, int index) {
        task.storeAttribute(SELECTED, Integer.valueOf(index), "java.lang.Integer");
    }

    /** Only the selected option follows once the task is done; other successors always do. */
    static boolean passesTo(Task task, Task successor) {
        int index = indexOf(task, successor);
        return index < 0 || index == selected(task);
    }
}
