package com.zalbetra.gui.taskmanager;

import java.util.TimerTask;

/**
 * A TimerTask that updates the GUI periodically
 */
class RefreshTable extends java.util.TimerTask {

    /**
     * This is the task to be executed after every scheduled interval
     */
    public void run() {
        TaskManager tm = TaskManager.getTaskManager();
        if(tm.getMyTasksTable() != null){
            tm.refreshTaskTableData();
            tm.refreshTaskTableView();
        }
        if(tm.getMyWorkflowsTable() != null){
            tm.refreshMyWorkflowsData();
            tm.refreshMyWorkflowsTableView();
        }
        if(tm.getGetTasksTable() != null){
            tm.refreshGetTasksTableData();
            tm.refreshGetTasksTableView();
        }
        if(tm.getInitiateWorkflowTable() != null){
            tm.refreshInitiateWorkflowTableData();
            tm.refreshInitiateTableView();
        }
    }
}
