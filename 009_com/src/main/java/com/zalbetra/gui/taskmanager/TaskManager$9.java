/*
 * On each action event, opens a preference dialog owned by the enclosing TaskManager, passing it
 * TaskManager's static userpref.
 */
package com.zalbetra.gui.taskmanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TaskManager$9 implements ActionListener {
    final /* synthetic */ TaskManager this$0;

    TaskManager$9(TaskManager this$0) {
        this.this$0 = this$0;
    }

    public void actionPerformed(ActionEvent e) {
        // A new dialog is built per event, reading userpref at that moment.
        TaskManagerPreferenceDialog td = new TaskManagerPreferenceDialog(this.this$0, TaskManager.userpref);
        td.show();
    }
}
