package com.zalbetra.workflow;

public class WorkflowBean {
}
